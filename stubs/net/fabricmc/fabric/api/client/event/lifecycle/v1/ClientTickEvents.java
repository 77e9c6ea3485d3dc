package net.fabricmc.fabric.api.client.event.lifecycle.v1;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import net.minecraft.client.Minecraft;

/** Stand-in for Fabric API's ClientTickEvents: listeners called at the end of each client tick. */
public final class ClientTickEvents {
    public static final Event END_CLIENT_TICK = new Event();

    private ClientTickEvents() {
    }

    public interface EndTick {
        void onEndTick(Minecraft client);
    }

    public static final class Event {
        private final List<EndTick> listeners = new CopyOnWriteArrayList<>();

        public void register(EndTick listener) {
            listeners.add(listener);
        }

        /**
         * Fabric API's Event has no invoke method; there the game calls invoker().onEndTick
         * instead.
         */
        public void invoke(Minecraft client) {
            listeners.forEach(listener -> listener.onEndTick(client));
        }
    }
}
