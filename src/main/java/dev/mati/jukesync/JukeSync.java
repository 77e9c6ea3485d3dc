/*
 * Holds the mod's id string and shared logger, and builds identifiers namespaced under that id
 * from a given path.
 */
package dev.mati.jukesync;

import net.minecraft.resources.Identifier;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class JukeSync {
	public static final String MOD_ID = "jukesync";
	public static final Logger LOGGER = LoggerFactory.getLogger(MOD_ID);

	private JukeSync() {}

	public static Identifier id(String path) {
		return Identifier.fromNamespaceAndPath(MOD_ID, path);
	}
}
