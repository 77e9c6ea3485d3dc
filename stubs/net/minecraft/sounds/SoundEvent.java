package net.minecraft.sounds;

import net.minecraft.resources.Identifier;

/** Stand-in for Minecraft's SoundEvent: the sound's identifier. */
public record SoundEvent(Identifier location) {
}
