package net.fabricmc.loader.api;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.InputStreamReader;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.minecraft.client.Minecraft;

/** Stand-in for Fabric Loader: the config directory and the entrypoints of each fabric.mod.json on the classpath. */
public final class FabricLoader {
    private static final FabricLoader INSTANCE = new FabricLoader();

    private FabricLoader() {
    }

    public static FabricLoader getInstance() {
        return INSTANCE;
    }

    public Path getConfigDir() {
        return Minecraft.getInstance().gameDirectory.toPath().resolve("config");
    }

    public <T> List<T> getEntrypoints(String key, Class<T> type) {
        List<T> entrypoints = new ArrayList<>();
        try {
            for (URL url : Collections.list(FabricLoader.class.getClassLoader().getResources("fabric.mod.json"))) {
                try (var reader = new InputStreamReader(url.openStream(), StandardCharsets.UTF_8)) {
                    JsonObject all = JsonParser.parseReader(reader).getAsJsonObject().getAsJsonObject("entrypoints");
                    if (all == null || !all.has(key)) {
                        continue;
                    }
                    for (JsonElement className : all.getAsJsonArray(key)) {
                        // Only plain class-name strings made through a no-argument constructor are
                        // handled here; Fabric Loader also accepts object entries with an adapter,
                        // and Class::member references.
                        entrypoints.add(type.cast(Class.forName(className.getAsString()).getDeclaredConstructor().newInstance()));
                    }
                }
            }
        } catch (ReflectiveOperationException | java.io.IOException exception) {
            throw new IllegalStateException("Could not load the " + key + " entrypoints", exception);
        }
        return entrypoints;
    }
}
