package net.minecraft.client.gui;

import java.awt.Color;
import java.awt.Graphics2D;

/** Stand-in for Minecraft's GuiGraphicsExtractor: draws in GUI coordinates with Java2D. */
public class GuiGraphicsExtractor {
    private static final java.awt.Font AWT_FONT = new java.awt.Font(java.awt.Font.MONOSPACED, java.awt.Font.PLAIN, 9);
    private final Graphics2D g;

    public GuiGraphicsExtractor(Graphics2D g) {
        this.g = g;
    }

    public void fill(int x1, int y1, int x2, int y2, int argb) {
        g.setColor(new Color(argb, true));
        g.fillRect(Math.min(x1, x2), Math.min(y1, y2), Math.abs(x2 - x1), Math.abs(y2 - y1));
    }

    public void outline(int x, int y, int width, int height, int argb) {
        fill(x, y, x + width, y + 1, argb);
        fill(x, y + height - 1, x + width, y + height, argb);
        fill(x, y + 1, x + 1, y + height - 1, argb);
        fill(x + width - 1, y + 1, x + width, y + height - 1, argb);
    }

    public void text(Font font, String text, int x, int y, int argb, boolean shadow) {
        if (shadow) {
            // The game's shadow is the colour at a quarter brightness, one pixel down and right.
            drawChars(text, x + 1, y + 1, (argb & 0xFCFCFC) >> 2 | argb & 0xFF000000);
        }
        drawChars(text, x, y, argb);
    }

    private void drawChars(String text, int x, int y, int argb) {
        g.setFont(AWT_FONT);
        g.setColor(new Color(argb, true));
        // One character a cell, so what is drawn is as wide as Font.width says.
        int[] codePoints = text.codePoints().toArray();
        for (int i = 0; i < codePoints.length; i++) {
            g.drawString(new String(codePoints, i, 1), x + i * Font.CHAR_WIDTH, y + 8);
        }
    }

    public void enableScissor(int x1, int y1, int x2, int y2) {
        g.setClip(x1, y1, x2 - x1, y2 - y1);
    }

    public void disableScissor() {
        g.setClip(null);
    }
}
