package net.minecraft.client;

import com.mojang.blaze3d.platform.InputConstants;

import net.minecraft.resources.Identifier;

/** Stand-in for Minecraft's KeyMapping: a named key that counts its presses until they are consumed. */
public class KeyMapping {
    private final String name;
    private final int key;
    private final Category category;
    private int clickCount;

    public KeyMapping(String name, InputConstants.Type type, int key, Category category) {
        this.name = name;
        this.key = key;
        this.category = category;
    }

    /** Called by the game for each key pressed while no screen is open. */
    public void press(int pressedKey) {
        if (pressedKey == key) {
            clickCount++;
        }
    }

    public boolean consumeClick() {
        if (clickCount == 0) {
            return false;
        }
        clickCount--;
        return true;
    }

    public String getName() {
        return name;
    }

    public Category getCategory() {
        return category;
    }

    public record Category(Identifier id) {
        public static Category register(Identifier id) {
            return new Category(id);
        }
    }
}
