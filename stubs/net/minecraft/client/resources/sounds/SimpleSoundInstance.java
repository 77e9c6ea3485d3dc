package net.minecraft.client.resources.sounds;

import net.minecraft.resources.Identifier;
import net.minecraft.sounds.SoundEvent;

/** Stand-in for Minecraft's SimpleSoundInstance: a UI sound of one event. */
public final class SimpleSoundInstance implements SoundInstance {
    private final SoundEvent event;

    private SimpleSoundInstance(SoundEvent event) {
        this.event = event;
    }

    /**
     * Ignores pitch, unlike Minecraft's forUI, which applies it.
     */
    public static SimpleSoundInstance forUI(SoundEvent event, float pitch) {
        return new SimpleSoundInstance(event);
    }

    @Override
    public Identifier getLocation() {
        return event.location();
    }
}
