/*
 * Exercises JukeSyncScreen through clicks at panel offsets and through the texts that render
 * captures. The tests cover tab switching, the disc catalogue's pages and playback, disc end and
 * loop, leaving a world, palette choices and the footer. Disc playback goes through the client's
 * sound manager, so activeSounds shows which disc sound it holds. Each test starts with a reset
 * game and a new screen.
 */
package dev.mati.jukesync.client.screen;

import static dev.mati.jukesync.client.TestGame.CLIENT;
import static dev.mati.jukesync.client.TestGame.PLAYER;
import static dev.mati.jukesync.client.TestGame.click;
import static dev.mati.jukesync.client.TestGame.render;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.mati.jukesync.client.TestGame;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import net.minecraft.client.resources.sounds.SoundInstance;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class JukeSyncScreenTest {
    private JukeSyncScreen screen;

    @BeforeEach
    void setUp() throws InterruptedException {
        TestGame.reset();
        screen = TestGame.openPlayer();
    }

    /**
     * Locations as strings, so a test can compare them with a disc's sound id or with an empty
     * list.
     */
    private List<String> activeSounds() {
        return CLIENT.getSoundManager().getActiveSounds().stream().map(SoundInstance::getLocation).map(Object::toString).toList();
    }

    @Test
    void tabsSwitchOnClick() {
        // The Player tab is shown on opening; the tabs sit at x 20, 80, 180 and 255 on row 45.
        assertTrue(render(screen).contains("TOCANDO AGORA"));
        assertTrue(click(screen, 80, 45));
        assertTrue(render(screen).contains("Sua Biblioteca Local"));
        assertTrue(click(screen, 180, 45));
        assertTrue(render(screen).contains("DISCOS DISPONÍVEIS:"));
        assertTrue(click(screen, 255, 45));
        assertTrue(render(screen).contains("CONFIGURAÇÕES DE APARÊNCIA"));
        assertTrue(click(screen, 20, 45));
        assertTrue(render(screen).contains("TOCANDO AGORA"));
    }

    @Test
    void catalogRowPlaysItsDiscAndThePositionFollowsTheTicks() throws InterruptedException {
        click(screen, 180, 45);
        CLIENT.tick();
        assertTrue(click(screen, 100, 85));
        assertEquals("Cat", PLAYER.getCurrentTrack().name());
        assertEquals(List.of("minecraft:music_disc.cat"), activeSounds());
        // The Cat disc lasts 185 s.
        assertEquals(185f, PLAYER.getTotalDurationSeconds());

        // After 150 ms and one tick the position must be above 0.1 s and under 2 s.
        Thread.sleep(150);
        CLIENT.tick();
        float position = PLAYER.getCurrentPositionSeconds();
        assertTrue(position > 0.1f && position < 2f, "position " + position);
        // A playing disc is drawn as ▶, one space and its name.
        assertTrue(render(screen).contains("▶ Cat"));
    }

    @Test
    void catalogPagesShowFiveDiscsEach() {
        click(screen, 180, 45);
        // Five discs a page over four pages; here previous and next are at (285, 190) and (340,
        // 190), above the library's at y 202.
        assertTrue(render(screen).contains("Página 1/4"));
        assertTrue(click(screen, 340, 190));
        assertTrue(render(screen).contains("Página 2/4"));
        // Row 0 of page 2 is the sixth disc, Precipice.
        click(screen, 100, 85);
        assertEquals("Precipice", PLAYER.getCurrentTrack().name());
        assertTrue(click(screen, 285, 190));
        assertTrue(render(screen).contains("Página 1/4"));
        assertFalse(click(screen, 285, 190), "no previous page before the first");

        // Three more nexts from page 1 reach page 4.
        for (int i = 0; i < 3; i++) {
            click(screen, 340, 190);
        }
        List<String> lastPage = render(screen);
        // Rows not playing start with two spaces, and the last page draws no Próximo > label.
        assertTrue(lastPage.containsAll(List.of("Página 4/4", "  Lava Chicken", "  Tears")));
        assertFalse(lastPage.contains("Próximo >"));
        assertFalse(click(screen, 340, 190), "no next page after the last");
    }

    @Test
    void discStopsAtItsDurationOrStartsOverWhenLooping() throws InterruptedException {
        click(screen, 180, 45);
        click(screen, 100, 85);
        // Seeking to the end and then ticking after 60 ms lets the disc pass its length.
        PLAYER.seekToRatio(1f);
        Thread.sleep(60);
        CLIENT.tick();
        assertFalse(PLAYER.isPlaying());
        assertEquals(List.of(), activeSounds());
        assertEquals("Cat", PLAYER.getCurrentTrack().name(), "a disc does not move on to another");

        // With loop on, the same end restarts the disc on that tick and its sound is back in the
        // manager.
        PLAYER.toggleLoop();
        click(screen, 100, 85);
        PLAYER.seekToRatio(1f);
        Thread.sleep(60);
        CLIENT.tick();
        assertTrue(PLAYER.isPlaying());
        assertTrue(PLAYER.getCurrentPositionSeconds() < 1f);
        assertEquals(List.of("minecraft:music_disc.cat"), activeSounds());
    }

    @Test
    void leavingTheWorldStopsPlayback() {
        click(screen, 180, 45);
        click(screen, 100, 85);
        // A null level means no world; the next tick stops playback and clears the disc's sound.
        CLIENT.level = null;
        CLIENT.tick();
        assertFalse(PLAYER.isPlaying());
        assertEquals(List.of(), activeSounds());
    }

    @Test
    void paletteColoursHoldForEveryNewScreen() throws InterruptedException {
        click(screen, 255, 45);
        // Swatches are 14 px apart from x 125, on rows y 95, 127 and 159 checked below as text,
        // accent and background; +5 aims inside the 4th, 9th and 13th swatch.
        assertTrue(click(screen, 125 + 3 * 14 + 5, 95));
        assertTrue(click(screen, 125 + 8 * 14 + 5, 127));
        assertTrue(click(screen, 125 + 12 * 14 + 5, 159));
        // The colours are static fields of JukeSyncScreen, so a reset and a new screen must keep
        // them.
        TestGame.reset();
        TestGame.openPlayer();
        assertEquals(0xFFFFFFFF, JukeSyncScreen.textColor);
        assertEquals(0xFFF44336, JukeSyncScreen.accentColor);
        assertEquals(0xF00F1A2A, JukeSyncScreen.bgColor);
    }

    @Test
    void playerTabAndFooterShowTheTrackAndWhetherItPlays() {
        click(screen, 180, 45);
        // (100, 125) is the third disc row, Chirp.
        click(screen, 100, 125);
        click(screen, 20, 45);
        List<String> texts = render(screen);
        // || is the button while playing, and the footer marks the track with ▶.
        assertTrue(texts.containsAll(List.of("Chirp", "C418", "▶  Chirp", "||")));

        PLAYER.togglePlayPause();
        texts = render(screen);
        // Paused, the footer marks ⏸ and the button shows ▶.
        assertTrue(texts.containsAll(List.of("⏸  Chirp", "▶")));

        // A name wider than the footer box is drawn inside a scissor, which render marks with
        // [clip].
        PLAYER.playTrack(new JukeSyncScreen.TrackOption("A very long name that runs far past the width of the footer box", "Artista", null, null));
        assertTrue(render(screen).contains("[clip]⏸  A very long name that runs far past the width of the footer box"));
    }

    @Test
    void openFolderButtonOpensTheMusicFolderInTheFileManager() throws InterruptedException {
        Path folder = TestGame.musicFolder();
        click(screen, 80, 45);
        assertTrue(click(screen, 20, 100));
        // Opening is seen through a marker file named opened-by-file-manager appearing in the
        // folder, which may come later, hence waitFor.
        TestGame.waitFor("the file manager", () -> Files.exists(folder.resolve("opened-by-file-manager")));
    }
}
