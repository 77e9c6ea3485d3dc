/*
 * Keeps the user's chosen music folder in a static field that is read once, lazily, from a JSON
 * file in the Fabric config directory and written back each time a new folder is set.
 * getMusicFolder runs that one-time load, and getSummary builds on it. chooseMusicFolder only
 * opens a Swing directory picker on the AWT event thread and passes the approved path to its
 * callback on the game thread; it does not store the path itself, so callers pass it to
 * setMusicFolder to persist it.
 */
package dev.mati.jukesync.client.library;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import dev.mati.jukesync.JukeSync;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Locale;
import java.util.Optional;
import java.util.function.Consumer;

import javax.swing.JFileChooser;
import javax.swing.SwingUtilities;

import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.client.Minecraft;

public final class MusicLibrary {
    private static final Path CONFIG_FILE = FabricLoader.getInstance().getConfigDir().resolve("jukesync.json");

    private static Path musicFolder;
    /**
     * Set before the file is read, so a missing or unreadable config file is tried once and not
     * again.
     */
    private static boolean loaded;

    private MusicLibrary() {
    }

    public static void chooseMusicFolder(Consumer<Path> onSelected) {
        // Read on the calling thread, before the Swing task runs, so the lazy config load does not
        // happen on the AWT thread.
        Path currentFolder = getMusicFolder().orElse(null);

        SwingUtilities.invokeLater(() -> {
            JFileChooser chooser = new JFileChooser();
            chooser.setDialogTitle("Escolha sua pasta de musica para o JukeSync");
            chooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
            chooser.setAcceptAllFileFilterUsed(false);

            if (currentFolder != null) {
                chooser.setCurrentDirectory(currentFolder.toFile());
            }

            // Cancelling or closing the dialog returns something other than APPROVE_OPTION, so the
            // callback is not called at all.
            if (chooser.showOpenDialog(null) == JFileChooser.APPROVE_OPTION) {
                var selectedFile = chooser.getSelectedFile();
                // Hand the result back to the game thread
                Minecraft.getInstance().execute(() -> onSelected.accept(selectedFile.toPath()));
            }
        });
    }

    public static void setMusicFolder(Path folder) {
        // Stored absolute and normalized, so a relative "music/../songs" is saved as the full path
        // of the "songs" folder.
        musicFolder = folder.toAbsolutePath().normalize();
        save();
    }

    public static Optional<Path> getMusicFolder() {
        load();
        return Optional.ofNullable(musicFolder);
    }

    public static LibrarySummary getSummary() {
        var folder = getMusicFolder();
        // An unset folder, or one that was deleted or replaced by a file, gives an empty name and
        // zero tracks.
        if (folder.isEmpty() || !Files.isDirectory(folder.get())) {
            return new LibrarySummary("", 0);
        }

        // A root such as "/" has no file name, so its whole path is its name.
        String folderName = (folder.get().getFileName() != null ? folder.get().getFileName() : folder.get()).toString();

        // Files.list is not recursive, so only audio files directly in the folder are counted; the
        // try-with-resources closes the directory stream.
        try (var files = Files.list(folder.get())) {
            long trackCount = files
                    .filter(Files::isRegularFile)
                    .filter(MusicLibrary::isSupportedAudioFile)
                    .count();

            return new LibrarySummary(folderName, trackCount);
        } catch (IOException exception) {
            JukeSync.LOGGER.warn("Could not read music folder {}", folder.get(), exception);
            // The folder name is kept on a read error, so only the count drops to zero.
            return new LibrarySummary(folderName, 0);
        }
    }

    private static boolean isSupportedAudioFile(Path file) {
        // Lowercased, so "Song.FLAC" also counts.
        String name = file.getFileName().toString().toLowerCase(Locale.ROOT);
        return name.endsWith(".mp3") || name.endsWith(".ogg") || name.endsWith(".flac");
    }

    private static void load() {
        if (loaded) {
            return;
        }

        loaded = true;
        if (!Files.exists(CONFIG_FILE)) {
            return;
        }

        try {
            // Catching Exception also covers malformed JSON, a non-object root and a non-string
            // value, which leave the folder unset.
            JsonObject config = JsonParser.parseString(Files.readString(CONFIG_FILE)).getAsJsonObject();
            if (config.has("musicFolder")) {
                musicFolder = Path.of(config.get("musicFolder").getAsString());
            }
        } catch (Exception exception) {
            JukeSync.LOGGER.warn("Could not load JukeSync config", exception);
        }
    }

    private static void save() {
        try {
            Files.createDirectories(CONFIG_FILE.getParent());
            JsonObject config = new JsonObject();
            // musicFolder is set here, because setMusicFolder assigns it just before calling save.
            config.addProperty("musicFolder", musicFolder.toString());
            Files.writeString(CONFIG_FILE, config.toString());
        } catch (IOException exception) {
            JukeSync.LOGGER.error("Could not save JukeSync config", exception);
        }
    }

    public record LibrarySummary(String folderName, long trackCount) {
    }
}
