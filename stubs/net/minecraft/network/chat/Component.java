package net.minecraft.network.chat;

/** Stand-in for Minecraft's text Component: a literal string. */
public record Component(String text) {
    public static Component literal(String text) {
        return new Component(text);
    }
}
