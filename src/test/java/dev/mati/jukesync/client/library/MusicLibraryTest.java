/*
 * Checks how MusicLibrary handles its folder. A chosen folder is shown on the library tab, its row
 * plays from it, and its path is saved as musicFolder in config/jukesync.json under the game
 * directory. The summary counts only the folder's own audio files and becomes empty once the
 * folder is deleted. A root folder is named by its whole path.
 */
package dev.mati.jukesync.client.library;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.JsonParser;

import dev.mati.jukesync.client.TestGame;
import dev.mati.jukesync.client.screen.JukeSyncScreen;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class MusicLibraryTest {
    @BeforeEach
    void setUp() throws InterruptedException {
        TestGame.reset();
    }

    @Test
    void chosenFolderIsListedPlayedFromAndSaved() throws IOException, InterruptedException {
        Path folder = TestGame.musicFolder("a.ogg");
        JukeSyncScreen screen = TestGame.openPlayer();
        TestGame.click(screen, 80, 45);
        assertTrue(TestGame.render(screen).contains("Local: " + folder));
        TestGame.click(screen, 100, 135);
        TestGame.waitFor("playback", TestGame.PLAYER::isPlaying);
        assertEquals(folder.resolve("1-a.ogg").toFile(), TestGame.PLAYER.getCurrentTrack().localFile());

        Path config = TestGame.CLIENT.gameDirectory.toPath().resolve("config/jukesync.json");
        assertEquals(folder.toString(), JsonParser.parseString(Files.readString(config)).getAsJsonObject().get("musicFolder").getAsString());
    }

    @Test
    void summaryCountsTheFolderOwnAudioFilesUntilItIsGone() throws IOException {
        Path folder = TestGame.musicFolder();
        // Extensions come in mixed case and one file sits in a subfolder; a count of 3 from these
        // five names leaves out the subfolder file and one of the four top-level names.
        for (String name : new String[] {"a.MP3", "b.ogg", "c.Flac", "d.wav", "sub/e.ogg"}) {
            Files.createDirectories(folder.resolve(name).getParent());
            Files.createFile(folder.resolve(name));
        }
        assertEquals(new MusicLibrary.LibrarySummary(folder.getFileName().toString(), 3), MusicLibrary.getSummary());

        // Deleting in this order empties sub before removing it; the empty name resolves to the
        // folder itself, which goes last.
        for (String name : new String[] {"a.MP3", "b.ogg", "c.Flac", "d.wav", "sub/e.ogg", "sub", ""}) {
            Files.delete(folder.resolve(name));
        }
        // A folder that no longer exists gives an empty name and a count of 0.
        assertEquals(new MusicLibrary.LibrarySummary("", 0), MusicLibrary.getSummary());
    }

    @Test
    void summaryOfARootIsNamedByItsPath() {
        // A root has no file name, since Path.getFileName gives null for it, so the summary must
        // use the path string instead.
        Path root = TestGame.musicFolder().getRoot();
        MusicLibrary.setMusicFolder(root);
        assertEquals(root.toString(), MusicLibrary.getSummary().folderName());
    }
}
