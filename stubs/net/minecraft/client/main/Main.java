package net.minecraft.client.main;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.File;

import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;
import javax.swing.Timer;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.fabric.api.client.keymapping.v1.KeyMappingHelper;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.input.MouseButtonEvent;

import org.lwjgl.glfw.GLFW;

/**
 * Stand-in game: it does the host's part for the mod and no more. It creates the client on a game
 * directory, calls the client entrypoints of fabric.mod.json, is in a world, and in a window draws
 * the open screen, passes it left clicks and hands keys to the key mappings, 20 ticks a second on
 * Swing's one thread.
 */
public final class Main {
    private Main() {
    }

    public static void main(String[] args) {
        File gameDir = new File(args.length > 1 && args[0].equals("--gameDir") ? args[1] : ".");
        Minecraft client = start(gameDir);
        SwingUtilities.invokeLater(() -> openWindow(client));
    }

    public static Minecraft start(File gameDir) {
        gameDir.mkdirs();
        Minecraft client = new Minecraft(gameDir);
        FabricLoader.getInstance().getEntrypoints("client", ClientModInitializer.class)
                .forEach(ClientModInitializer::onInitializeClient);
        client.level = new Object();
        return client;
    }

    /** A key with a GLFW code: Escape closes the open screen; with none open, the key mappings get it. */
    public static void keyPressed(Minecraft client, int key) {
        if (client.screen != null) {
            if (key == GLFW.GLFW_KEY_ESCAPE) {
                client.setScreenAndShow(null);
            }
        } else {
            KeyMappingHelper.REGISTERED.forEach(mapping -> mapping.press(key));
        }
    }

    private static void openWindow(Minecraft client) {
        int scale = Minecraft.GUI_SCALE;
        JPanel panel = new JPanel() {
            @Override
            protected void paintComponent(Graphics g) {
                Graphics2D g2 = (Graphics2D) g.create();
                g2.scale(scale, scale);
                g2.setColor(new Color(0x6B8CFF));
                g2.fillRect(0, 0, Minecraft.GUI_WIDTH, Minecraft.GUI_HEIGHT);
                GuiGraphicsExtractor graphics = new GuiGraphicsExtractor(g2);
                if (client.screen == null) {
                    graphics.text(null, "In a world. Press J.", 8, 8, 0xFFFFFFFF, true);
                } else {
                    Point mouse = getMousePosition();
                    int mouseX = mouse == null ? -1 : mouse.x / scale;
                    int mouseY = mouse == null ? -1 : mouse.y / scale;
                    client.screen.extractRenderState(graphics, mouseX, mouseY, 0f);
                }
                g2.dispose();
            }
        };
        panel.setPreferredSize(new Dimension(Minecraft.GUI_WIDTH * scale, Minecraft.GUI_HEIGHT * scale));
        panel.setFocusable(true);
        panel.addKeyListener(new KeyAdapter() {
            @Override
            public void keyPressed(KeyEvent event) {
                // Letters and digits have the same codes in AWT and GLFW.
                int code = event.getKeyCode();
                Main.keyPressed(client, code == KeyEvent.VK_ESCAPE ? GLFW.GLFW_KEY_ESCAPE : code);
            }
        });
        panel.addMouseListener(new MouseAdapter() {
            @Override
            public void mousePressed(MouseEvent event) {
                panel.requestFocusInWindow();
                if (client.screen != null && SwingUtilities.isLeftMouseButton(event)) {
                    client.screen.mouseClicked(new MouseButtonEvent(event.getX() / (double) scale, event.getY() / (double) scale, 0), false);
                }
            }
        });

        JFrame frame = new JFrame("Minecraft (stand-in)");
        frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
        frame.add(panel);
        frame.pack();
        frame.setVisible(true);
        panel.requestFocusInWindow();
        new Timer(50, event -> {
            client.tick();
            panel.repaint();
        }).start();
    }
}
