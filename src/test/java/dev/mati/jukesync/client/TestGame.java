package dev.mati.jukesync.client;

import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.mati.jukesync.client.audio.JukeSyncAudioPlayer;
import dev.mati.jukesync.client.library.MusicLibrary;
import dev.mati.jukesync.client.screen.JukeSyncScreen;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.FloatControl;
import javax.sound.sampled.Line;
import javax.sound.sampled.SourceDataLine;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.client.main.Main;

import org.lwjgl.glfw.GLFW;

import standin.sound.StandInSoundCard;

/** The stand-in game, started once for all tests, and what a player does in it. */
public final class TestGame {
    public static final Minecraft CLIENT = Main.start(tempDir("jukesync-game").toFile());
    public static final JukeSyncAudioPlayer PLAYER = JukeSyncAudioPlayer.getInstance();

    private TestGame() {
    }

    /** Nothing playing, loop off, full volume, in a world, no screen open. */
    public static void reset() throws InterruptedException {
        CLIENT.level = new Object();
        CLIENT.setScreenAndShow(null);
        PLAYER.stop();
        // A stopped audio thread still finishes its last chunk; it must not reach the next test.
        waitFor("the audio thread to end", () -> audioThread().isEmpty());
        if (PLAYER.isLooping()) {
            PLAYER.toggleLoop();
        }
        PLAYER.setVolume(1f);
    }

    /** Presses J and lets a tick pass, as a player opens the JukeSync player. */
    public static JukeSyncScreen openPlayer() {
        Main.keyPressed(CLIENT, GLFW.GLFW_KEY_J);
        CLIENT.tick();
        return (JukeSyncScreen) CLIENT.screen;
    }

    /** A left click at (dx, dy) from the top left corner of the 380x270 panel. */
    public static boolean click(Screen screen, int dx, int dy) {
        double x = (screen.width - 380) / 2 + dx + 0.5;
        double y = (screen.height - 270) / 2 + dy + 0.5;
        return screen.mouseClicked(new MouseButtonEvent(x, y, 0), false);
    }

    public static List<String> render(Screen screen) {
        return render(graphics -> screen.extractRenderState(graphics, 0, 0, 0f));
    }

    /** Runs the drawing and returns each text drawn; a scissored text is marked with "[clip]". */
    public static List<String> render(Consumer<GuiGraphicsExtractor> drawing) {
        List<String> texts = new ArrayList<>();
        BufferedImage image = new BufferedImage(Minecraft.GUI_WIDTH, Minecraft.GUI_HEIGHT, BufferedImage.TYPE_INT_ARGB);
        drawing.accept(new GuiGraphicsExtractor(image.createGraphics()) {
            private boolean clipped;

            @Override
            public void text(Font font, String text, int x, int y, int color, boolean shadow) {
                texts.add(clipped ? "[clip]" + text : text);
            }

            @Override
            public void enableScissor(int x1, int y1, int x2, int y2) {
                clipped = true;
            }

            @Override
            public void disableScissor() {
                clipped = false;
            }
        });
        return texts;
    }

    /** A new music folder holding copies of the test sounds, named 1-a.ogg and so on, chosen in MusicLibrary. */
    public static Path musicFolder(String... sounds) {
        Path folder = tempDir("jukesync-music");
        for (int i = 0; i < sounds.length; i++) {
            try (InputStream in = TestGame.class.getResourceAsStream("/sounds/" + sounds[i])) {
                Files.copy(in, folder.resolve((i + 1) + "-" + sounds[i]));
            } catch (IOException exception) {
                throw new UncheckedIOException(exception);
            }
        }
        MusicLibrary.setMusicFolder(folder);
        return folder;
    }

    public static Optional<Thread> audioThread() {
        return Thread.getAllStackTraces().keySet().stream().filter(thread -> thread.getName().equals("JukeSync-AudioThread")).findFirst();
    }

    public static void waitFor(String what, BooleanSupplier condition) throws InterruptedException {
        for (long end = System.currentTimeMillis() + 5000; !condition.getAsBoolean(); Thread.sleep(20)) {
            assertTrue(System.currentTimeMillis() < end, "timed out waiting for " + what);
        }
    }

    /** The sound card's newest open line. */
    public static SourceDataLine line() {
        Line[] lines = AudioSystem.getMixer(StandInSoundCard.INFO).getSourceLines();
        return (SourceDataLine) lines[lines.length - 1];
    }

    public static float lineGain() {
        return ((FloatControl) line().getControl(FloatControl.Type.MASTER_GAIN)).getValue();
    }

    private static Path tempDir(String prefix) {
        try {
            return Files.createTempDirectory(prefix);
        } catch (IOException exception) {
            throw new UncheckedIOException(exception);
        }
    }
}
