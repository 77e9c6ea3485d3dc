package dev.mati.jukesync.client;

import com.mojang.blaze3d.platform.InputConstants;

import dev.mati.jukesync.JukeSync;
import dev.mati.jukesync.client.audio.JukeSyncAudioPlayer;
import dev.mati.jukesync.client.screen.JukeSyncScreen;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.keymapping.v1.KeyMappingHelper;
import net.minecraft.client.KeyMapping;

import org.lwjgl.glfw.GLFW;

/**
 * Cliente do JukeSync.
 */
public class JukeSyncClient implements ClientModInitializer {

	// Registro da categoria de teclas do mod
	private static final KeyMapping.Category KEY_CATEGORY = KeyMapping.Category.register(
			JukeSync.id("controls")
	);

	// Keybind para abrir o player
	private static final KeyMapping OPEN_PLAYER_KEY = KeyMappingHelper.registerKeyMapping(
			new KeyMapping(
					"key.jukesync.open_player",        // Key Identifier
					InputConstants.Type.KEYSYM,             // Type (Keyboard)
					GLFW.GLFW_KEY_J,                           // Default J
					KEY_CATEGORY                            // Category reference
			)
	);

	@Override
	public void onInitializeClient() {
		JukeSync.LOGGER.info("JukeSync loaded.");

		// Registro do Tick
		ClientTickEvents.END_CLIENT_TICK.register(client -> {
			// Atualiza o engine de audio em tempo real
			JukeSyncAudioPlayer.getInstance().tick();

			// Processar borda de clique
			while (OPEN_PLAYER_KEY.consumeClick()) {
				// The loop drains every press queued since the last tick, and each press opens a
				// fresh screen.
				client.setScreenAndShow(new JukeSyncScreen());
			}
		});
	}
}
