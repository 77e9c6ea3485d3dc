/*
 * Drives local .ogg playback through the screen's clicks, covering rows, pages, play/pause/stop,
 * loop, seeking, volume and moving on to the next file. Each test starts from a reset game and a
 * newly opened screen. It copies test sounds into a fresh music folder and starts a row through
 * playRow. Assertions then read the shared PLAYER, its audio thread and the sound card's newest
 * line, polling with waitFor because playback runs on its own thread.
 */
package dev.mati.jukesync.client.audio;

import static dev.mati.jukesync.client.TestGame.PLAYER;
import static dev.mati.jukesync.client.TestGame.click;
import static dev.mati.jukesync.client.TestGame.render;
import static dev.mati.jukesync.client.TestGame.waitFor;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.mati.jukesync.client.TestGame;
import dev.mati.jukesync.client.screen.JukeSyncScreen;

import java.io.File;
import java.nio.file.Path;
import java.util.List;

import javax.sound.sampled.SourceDataLine;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** Local .ogg files played through the screen, on the stand-in sound card's real-time line. */
class JukeSyncAudioPlayerTest {
    /**
     * Reopened before each test, so tab and page state never carries over from another test.
     */
    private JukeSyncScreen screen;

    @BeforeEach
    void setUp() throws InterruptedException {
        TestGame.reset();
        screen = TestGame.openPlayer();
    }

    /** Clicks row {@code row} of Minha música and waits until it plays; then goes to the Player tab. */
    private void playRow(int row) throws InterruptedException {
        // Offsets are from the panel's top-left corner: (80, 45) is the library tab and rows start
        // at y 135, 20 px apart, so row 1 is clicked at y 155.
        click(screen, 80, 45);
        assertTrue(click(screen, 100, 135 + 20 * row));
        // Waiting for a position above zero, and not only for isPlaying, makes sure the audio
        // thread has begun writing before the caller measures or clicks.
        waitFor("playback", () -> PLAYER.isPlaying() && PLAYER.getCurrentPositionSeconds() > 0);
        click(screen, 20, 45);
    }

    /** Waits for the audio thread to stop the line for the pause; the position then holds. */
    private float heldWhilePaused() throws InterruptedException {
        // isPaused is already true right after the click, but the line stops only when the audio
        // thread acts on it, so the position is read after that.
        waitFor("the line to stop", () -> !TestGame.line().isRunning());
        float held = PLAYER.getCurrentPositionSeconds();
        // Any movement during 300 ms would change the reading, so an equal value shows the
        // position is held.
        Thread.sleep(300);
        assertEquals(held, PLAYER.getCurrentPositionSeconds(), "paused position");
        return held;
    }

    private String playing() {
        return PLAYER.getCurrentTrack().localFile().getName();
    }

    @Test
    void myMusicRowPlaysTheFileWithItsRealDuration() throws InterruptedException {
        TestGame.musicFolder("b.ogg");
        playRow(0);
        assertEquals("1-b.ogg", playing());
        // b.ogg lasts 2 s, and the total must match that within 0.01 s.
        assertEquals(2f, PLAYER.getTotalDurationSeconds(), 0.01f);
        float first = PLAYER.getCurrentPositionSeconds();
        waitFor("the position to advance", () -> PLAYER.getCurrentPositionSeconds() > first);
        // A playing local track is drawn as ▶, two spaces and the file name without .ogg.
        assertTrue(render(screen).contains("▶  1-b"));
    }

    @Test
    void myMusicPagesShowThreeFilesEach() throws InterruptedException {
        // Four files are one more than a page of three, which gives two pages.
        Path folder = TestGame.musicFolder("b.ogg", "b.ogg", "b.ogg", "b.ogg");
        click(screen, 80, 45);
        List<String> texts = render(screen);
        assertTrue(texts.containsAll(List.of("MÚSICAS LOCAIS (4):", "Página 1/2")));
        // (285, 202) is previous page and (340, 202) next; click returns false when the page
        // cannot change.
        assertFalse(click(screen, 285, 202), "no previous page before the first");

        assertTrue(click(screen, 340, 202));
        assertTrue(render(screen).contains("Página 2/2"));
        assertFalse(click(screen, 340, 202), "no next page after the last");
        // Row 0 of page 2 is the fourth file, so row indexes count from the top of the current
        // page.
        playRow(0);
        File fourth = folder.toFile().listFiles((dir, name) -> name.endsWith(".ogg"))[3];
        assertEquals(fourth, PLAYER.getCurrentTrack().localFile());

        // Returning to the library tab still finds page 2, because previous can be clicked and
        // leads to page 1.
        click(screen, 80, 45);
        assertTrue(click(screen, 285, 202));
        assertTrue(render(screen).contains("Página 1/2"));
    }

    @Test
    void playButtonPausesResumesAndStartsOverAfterStop() throws InterruptedException {
        TestGame.musicFolder("b.ogg");
        playRow(0);
        // (160, 157) is play/pause on the Player tab; clicking it while a track plays pauses it.
        assertTrue(click(screen, 160, 157));
        assertTrue(PLAYER.isPaused());
        float held = heldWhilePaused();

        click(screen, 160, 157);
        assertTrue(PLAYER.isPlaying());
        waitFor("the position to go on", () -> PLAYER.getCurrentPositionSeconds() > held);

        SourceDataLine line = TestGame.line();
        // (210, 157) is stop: it ends playback and closes the line taken just before, yet the
        // track stays current, so it is drawn with ⏸.
        assertTrue(click(screen, 210, 157));
        assertFalse(PLAYER.isPlaying());
        assertFalse(line.isOpen());
        assertTrue(render(screen).contains("⏸  1-b"));

        // Play after stop starts the same file again.
        click(screen, 160, 157);
        waitFor("the track to start over", PLAYER::isPlaying);
        assertEquals("1-b.ogg", playing());
    }

    @Test
    void loopButtonStartsTheTrackOverInsteadOfAdvancing() throws InterruptedException {
        TestGame.musicFolder("a.ogg", "b.ogg");
        click(screen, 20, 45);
        // (120, 157) is the loop button, switched on before any track plays.
        assertTrue(click(screen, 120, 157));
        assertTrue(PLAYER.isLooping());
        playRow(0);
        // After 1.6 s the first file plays again below 1 s, so it started over; without loop, the
        // last test shows it moving on to 2-b.ogg.
        Thread.sleep(1600);
        assertEquals("1-a.ogg", playing());
        assertTrue(PLAYER.isPlaying());
        assertTrue(PLAYER.getCurrentPositionSeconds() < 1f);
    }

    @Test
    void progressBarClickSeeksAndPlaybackGoesOnFromThere() throws InterruptedException {
        TestGame.musicFolder("b.ogg");
        playRow(0);
        // With the bar taken as starting at x 115, 125 px in is its middle: 0.5 × 2 s = 1 s.
        assertTrue(click(screen, 115 + 125, 119));
        assertEquals(1f, PLAYER.getCurrentPositionSeconds(), 0.01f);
        waitFor("the position to pass the seek", () -> PLAYER.getCurrentPositionSeconds() > 1.2f);
        // Playback goes on from the seek point and not the old position, and stays short of the 2
        // s end.
        assertTrue(PLAYER.getCurrentPositionSeconds() < 1.9f);
    }

    @Test
    void volumeBarSetsTheLineGain() throws InterruptedException {
        TestGame.musicFolder("b.ogg");
        playRow(0);
        // Full volume gives 0 dB of master gain.
        assertEquals(0f, TestGame.lineGain(), 0.01f);
        // 112 px into the volume bar from x 141 sets volume 0.5, and the gain follows
        // 20·log10(0.5) ≈ -6.02 dB.
        assertTrue(click(screen, 141 + 112, 140));
        assertEquals(0.5f, PLAYER.getVolume(), 0.01f);
        assertEquals(-6.02f, TestGame.lineGain(), 0.1f);
    }

    @Test
    void aLineOpenedLaterGetsTheChosenVolume() throws InterruptedException {
        TestGame.musicFolder("b.ogg");
        // A volume set before any line exists must be applied to the line that playback opens.
        PLAYER.setVolume(0.5f);
        playRow(0);
        assertEquals(-6.02f, TestGame.lineGain(), 0.1f);
    }

    @Test
    void fileClickedAgainWhileItsLastChunkDrainsStartsOver() throws InterruptedException {
        TestGame.musicFolder("a.ogg", "b.ogg");
        playRow(0);
        // The position reaches the total while the audio thread still writes its last chunk; that
        // thread is kept so the test can wait for its end.
        waitFor("the last chunk", () -> PLAYER.getCurrentPositionSeconds() >= PLAYER.getTotalDurationSeconds());
        Thread draining = TestGame.audioThread().orElseThrow();
        click(screen, 80, 45);
        // Clicking row 0 during the drain must start 1-a.ogg again and not be lost when the old
        // thread finishes.
        assertTrue(click(screen, 100, 135));
        // Joining the old thread first means the checks below see the state left after it ended.
        draining.join(5000);
        waitFor("a file to play", PLAYER::isPlaying);
        assertEquals("1-a.ogg", playing());
    }

    @Test
    void discClickedWhileAFilePlaysStartsAtZero() throws InterruptedException {
        TestGame.musicFolder("b.ogg");
        playRow(0);
        Thread writing = TestGame.audioThread().orElseThrow();
        // (180, 45) is the discs tab and (100, 85) its first row.
        click(screen, 180, 45);
        assertTrue(click(screen, 100, 85));
        // With the file's thread ended and no tick run, the disc must still be at 0, so nothing
        // from the file's position carried over.
        writing.join(5000);
        assertEquals(0f, PLAYER.getCurrentPositionSeconds());
    }

    @Test
    void trackThatEndsPlaysTheNextFileWhichThenPausesAndResumes() throws InterruptedException {
        TestGame.musicFolder("a.ogg", "b.ogg");
        playRow(0);
        assertEquals("1-a.ogg", playing());
        // Without loop, the end of 1-a.ogg starts the next file in the folder.
        waitFor("the next file", () -> playing().equals("2-b.ogg") && PLAYER.isPlaying() && PLAYER.getCurrentPositionSeconds() > 0);

        // Pause and resume must act on the file reached by moving on, which then carries on from
        // its held position.
        PLAYER.togglePlayPause();
        float held = heldWhilePaused();
        assertEquals("2-b.ogg", playing());
        assertTrue(PLAYER.isPaused());

        PLAYER.togglePlayPause();
        waitFor("the same track to go on", () -> PLAYER.getCurrentPositionSeconds() > held);
        assertEquals("2-b.ogg", playing());
    }
}
