/*
 * Checks that the open-player key mapping is registered under jukesync:controls. It also checks
 * that J presses held by that mapping are each turned into a fresh JukeSyncScreen when the next
 * client tick drains them.
 */
package dev.mati.jukesync.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertNull;

import dev.mati.jukesync.client.screen.JukeSyncScreen;

import net.fabricmc.fabric.api.client.keymapping.v1.KeyMappingHelper;
import net.minecraft.client.KeyMapping;
import net.minecraft.client.main.Main;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.lwjgl.glfw.GLFW;

class JukeSyncClientTest {
    @BeforeEach
    void setUp() throws InterruptedException {
        TestGame.reset();
    }

    @Test
    void startRegistersTheKeyAndEachPressOpensAFreshPlayer() {
        // The mapping must already exist once TestGame has started the client in setUp;
        // orElseThrow fails the test if it does not.
        KeyMapping key = KeyMappingHelper.REGISTERED.stream()
                .filter(mapping -> mapping.getName().equals("key.jukesync.open_player")).findFirst().orElseThrow();
        assertEquals("jukesync:controls", key.getCategory().id().toString());

        // A tick with no queued press must leave the screen null, so only a press opens the
        // player.
        TestGame.CLIENT.tick();
        assertNull(TestGame.CLIENT.screen, "no press, no screen");
        JukeSyncScreen first = TestGame.openPlayer();
        // Escape closes the screen first, because the key mapping is given keys only while no
        // screen is open.
        Main.keyPressed(TestGame.CLIENT, GLFW.GLFW_KEY_ESCAPE);
        assertNull(TestGame.CLIENT.screen);

        // Two presses queued before one tick are both drained, each opening a new screen.
        Main.keyPressed(TestGame.CLIENT, GLFW.GLFW_KEY_J);
        Main.keyPressed(TestGame.CLIENT, GLFW.GLFW_KEY_J);
        TestGame.CLIENT.tick();
        assertInstanceOf(JukeSyncScreen.class, TestGame.CLIENT.screen);
        assertNotSame(first, TestGame.CLIENT.screen);
        // Clearing the screen by hand and ticking again checks that the count is empty; a press
        // left over would reopen the player on this tick.
        TestGame.CLIENT.setScreenAndShow(null);
        TestGame.CLIENT.tick();
        assertNull(TestGame.CLIENT.screen, "both presses were drained in the one tick");
    }
}
