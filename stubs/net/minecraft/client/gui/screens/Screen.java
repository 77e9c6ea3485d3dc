package net.minecraft.client.gui.screens;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.network.chat.Component;

/** Stand-in for Minecraft's Screen: its size in GUI pixels, its font, rendering and clicks. */
public abstract class Screen {
    protected final Font font = new Font();
    public int width;
    public int height;

    protected Screen(Component title) {
    }

    public void init(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public void extractRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float delta) {
        // The game dims the world behind an open screen.
        graphics.fill(0, 0, width, height, 0x80101010);
    }

    public boolean mouseClicked(MouseButtonEvent event, boolean doubleClick) {
        return false;
    }
}
