/*
 * Checks AudioPlayerComponent on its own, with a disc track started through the shared player.
 * Rendering at x 0, y 0 and width 500 must draw the name, artist, pause sign and times. Clicks at
 * set points must reach loop, play/pause, seek, volume and stop, while a click off the controls
 * returns false.
 */
package dev.mati.jukesync.client.screen;

import static dev.mati.jukesync.client.TestGame.PLAYER;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.mati.jukesync.client.TestGame;

import java.util.List;

import net.minecraft.client.gui.Font;
import net.minecraft.sounds.SoundEvents;

import org.junit.jupiter.api.Test;

class AudioPlayerComponentTest {
    @Test
    void barDrawsTheTrackAndRoutesClicksToThePlayer() throws InterruptedException {
        TestGame.reset();
        PLAYER.playTrack(new JukeSyncScreen.TrackOption("Cat", "C418", SoundEvents.MUSIC_DISC_CAT.value()));
        // 3:05 is the Cat disc's 185 s, and 0:00 because no tick has moved the position yet; || is
        // drawn while the track plays.
        assertTrue(TestGame.render(graphics -> AudioPlayerComponent.render(graphics, new Font(), 0, 0, 500))
                .containsAll(List.of("Cat", "C418", "||", "0:00", "3:05")));

        // A 500 px bar: loop, play/pause and stop buttons at the right, the progress bar from x 160
        // to 370 and the volume bar from 160 to 240.
        assertTrue(AudioPlayerComponent.mouseClicked(400, 20, 0, 0, 500));
        assertTrue(PLAYER.isLooping());
        assertTrue(AudioPlayerComponent.mouseClicked(430, 20, 0, 0, 500));
        assertTrue(PLAYER.isPaused());
        assertTrue(AudioPlayerComponent.mouseClicked(430, 20, 0, 0, 500));
        assertTrue(PLAYER.isPlaying());
        // x 265 is 105 px into the 210 px progress bar, half its width, so the seek lands at 0.5 ×
        // 185 = 92.5 s.
        assertTrue(AudioPlayerComponent.mouseClicked(265, 24, 0, 0, 500));
        assertEquals(92.5f, PLAYER.getCurrentPositionSeconds(), 0.01f);
        // x 200 is 40 px into the 80 px volume bar, half of it, giving 0.5.
        assertTrue(AudioPlayerComponent.mouseClicked(200, 44, 0, 0, 500));
        assertEquals(0.5f, PLAYER.getVolume(), 0.01f);
        assertTrue(AudioPlayerComponent.mouseClicked(470, 20, 0, 0, 500));
        assertFalse(PLAYER.isPlaying());
        assertFalse(AudioPlayerComponent.mouseClicked(100, 55, 0, 0, 500), "a click off the controls is not taken");
    }
}
