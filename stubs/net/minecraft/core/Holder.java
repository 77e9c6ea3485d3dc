package net.minecraft.core;

/** Stand-in for Minecraft's registry Holder: it holds one value. */
public record Holder<T>(T value) {
}
