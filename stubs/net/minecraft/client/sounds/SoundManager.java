package net.minecraft.client.sounds;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.resources.sounds.SoundInstance;

/**
 * Stand-in for Minecraft's SoundManager. It plays no audio: it prints which sound event it starts
 * and stops, and keeps the instances that are still active.
 */
public class SoundManager {
    private final List<SoundInstance> active = new ArrayList<>();

    public void play(SoundInstance sound) {
        active.add(sound);
        System.out.println("[SoundManager] play " + sound.getLocation());
    }

    public void stop(SoundInstance sound) {
        if (active.remove(sound)) {
            System.out.println("[SoundManager] stop " + sound.getLocation());
        }
    }

    public List<SoundInstance> getActiveSounds() {
        return List.copyOf(active);
    }
}
