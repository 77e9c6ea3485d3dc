package net.fabricmc.fabric.api.client.keymapping.v1;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import net.minecraft.client.KeyMapping;

/** Stand-in for Fabric API's KeyMappingHelper: registered mappings get the game's key presses. */
public final class KeyMappingHelper {
    public static final List<KeyMapping> REGISTERED = new CopyOnWriteArrayList<>();

    private KeyMappingHelper() {
    }

    public static KeyMapping registerKeyMapping(KeyMapping mapping) {
        REGISTERED.add(mapping);
        return mapping;
    }
}
