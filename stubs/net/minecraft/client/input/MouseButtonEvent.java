package net.minecraft.client.input;

/** Stand-in for Minecraft's MouseButtonEvent: a click in GUI coordinates; button 0 is the left one. */
public record MouseButtonEvent(double x, double y, int button) {
}
