package net.minecraft.client;

import java.io.File;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.sounds.SoundManager;

/**
 * Stand-in for Minecraft's client: the game directory, the world (null while not in one), the open
 * screen, the sound manager and the tick that runs queued tasks, then the tick listeners.
 */
public class Minecraft {
    public static final int GUI_WIDTH = 400;
    public static final int GUI_HEIGHT = 300;
    public static final int GUI_SCALE = 2;

    private static Minecraft instance;

    public final File gameDirectory;
    public Object level;
    public Screen screen;
    private final SoundManager soundManager = new SoundManager();
    private final Queue<Runnable> tasks = new ConcurrentLinkedQueue<>();

    public Minecraft(File gameDirectory) {
        this.gameDirectory = gameDirectory;
        instance = this;
    }

    public static Minecraft getInstance() {
        return instance;
    }

    /** Queues the task for the game's tick thread. */
    public void execute(Runnable task) {
        tasks.add(task);
    }

    public SoundManager getSoundManager() {
        return soundManager;
    }

    public void setScreenAndShow(Screen screen) {
        this.screen = screen;
        if (screen != null) {
            screen.init(GUI_WIDTH, GUI_HEIGHT);
        }
    }

    public void tick() {
        for (Runnable task; (task = tasks.poll()) != null; ) {
            task.run();
        }
        ClientTickEvents.END_CLIENT_TICK.invoke(this);
    }
}
