package net.minecraft.client.gui;

/** Stand-in for Minecraft's Font, with the game's metrics: 9 px lines, 6 px a character. */
public class Font {
    public static final int CHAR_WIDTH = 6;

    public int width(String text) {
        return text.codePointCount(0, text.length()) * CHAR_WIDTH;
    }
}
