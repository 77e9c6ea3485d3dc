/*
 * Draws a 60-pixel-high player bar for the JukeSyncAudioPlayer singleton, with track text, a
 * progress bar, a volume bar and loop, play/pause and stop buttons, and turns clicks on that bar
 * into player calls. render and mouseClicked each work out the layout again from the same x, y and
 * width, so a position changed in one must be changed in the other to match. Both read the player
 * on every call.
 */
package dev.mati.jukesync.client.screen;

import dev.mati.jukesync.client.audio.JukeSyncAudioPlayer;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;

public class AudioPlayerComponent {
    /**
     * Set to true when a click lands on the volume bar.
     */
    private static boolean draggingVolume = false;

    public static void render(GuiGraphicsExtractor graphics, Font font, int x, int y, int width) {
        var player = JukeSyncAudioPlayer.getInstance();
        var currentTrack = player.getCurrentTrack();

        // Fundo com faixa de destaque no topo
        graphics.fill(x, y, x + width, y + 60, 0xFF1C1E1B);
        graphics.outline(x, y, width, 60, 0xFF33332E);
        graphics.fill(x, y, x + width, y + 2, JukeSyncScreen.accentColor);

        // Thumbnail na extremidade
        graphics.fill(x + 8, y + 10, x + 48, y + 50, 0xFF142416);
        graphics.outline(x + 8, y + 10, 40, 40, JukeSyncScreen.accentColor);
        graphics.text(font, "♪", x + 23, y + 24, JukeSyncScreen.accentColor, true);

        // Textos da faixa
        String title = currentTrack != null ? currentTrack.name() : "Nenhuma música selecionada";
        String artist = currentTrack != null ? currentTrack.artist() : "Selecione no catálogo";

        graphics.text(font, title, x + 56, y + 12, JukeSyncScreen.textColor, true);
        graphics.text(font, artist, x + 56, y + 24, JukeSyncScreen.TEXT_MUTED, false);

        // Barra de progresso
        int trackBarX = x + 160;
        int trackBarY = y + 22;
        // The bar width shrinks with the panel: a width of 500 gives a 210-pixel bar from x+160 to
        // x+370, which leaves room for the total-time label before the loop button at x+386.
        int trackBarWidth = width - 290;
        
        float pos = player.getCurrentPositionSeconds();
        float total = player.getTotalDurationSeconds();
        // The ratio is capped at 1, so 90 s played of a 60 s track draws a full bar, and it is 0
        // while the total is unknown or zero.
        float ratio = total > 0 ? Math.min(pos / total, 1.0f) : 0.0f;

        graphics.fill(trackBarX, trackBarY, trackBarX + trackBarWidth, trackBarY + 4, 0xFF383A36);
        graphics.fill(trackBarX, trackBarY, trackBarX + (int)(trackBarWidth * ratio), trackBarY + 4, JukeSyncScreen.accentColor);
        // The knob is 4 pixels wide and centred on the end of the filled part.
        graphics.fill(trackBarX + (int)(trackBarWidth * ratio) - 2, trackBarY - 2, trackBarX + (int)(trackBarWidth * ratio) + 2, trackBarY + 6, JukeSyncScreen.textColor);

        // Cronômetros
        String tCurr = formatTime((int)pos);
        String tTotal = formatTime((int)total);
        // The elapsed time is right-aligned 6 pixels to the left of the bar by measuring its width
        // with the font.
        graphics.text(font, tCurr, trackBarX - font.width(tCurr) - 6, trackBarY - 2, JukeSyncScreen.TEXT_MUTED, false);
        graphics.text(font, tTotal, trackBarX + trackBarWidth + 6, trackBarY - 2, JukeSyncScreen.TEXT_MUTED, false);

        // Barra de Volume ajustável
        int volX = x + 160;
        int volY = y + 42;
        int volW = 80;
        
        graphics.text(font, "Vol:", volX - 25, volY - 1, JukeSyncScreen.TEXT_MUTED, false);
        graphics.fill(volX, volY, volX + volW, volY + 3, 0xFF383A36);
        
        float v = player.getVolume();
        // The fill is volW * v, so a volume of 0.5 gives 40 of the 80 pixels; mouseClicked only
        // sets values clamped to 0..1.
        graphics.fill(volX, volY, volX + (int)(volW * v), volY + 3, JukeSyncScreen.accentColor);
        graphics.fill(volX + (int)(volW * v) - 2, volY - 2, volX + (int)(volW * v) + 2, volY + 5, JukeSyncScreen.textColor);

        // Botões: Loop, Play/Pause e Stop
        int buttonsY = y + 14;
        
        // Botão de Loop
        int loopX = x + width - 114;
        boolean looping = player.isLooping();
        graphics.fill(loopX, buttonsY, loopX + 28, buttonsY + 28, looping ? JukeSyncScreen.accentColor : 0xFF2A2C28);
        graphics.outline(loopX, buttonsY, 28, 28, 0xFF44443E);
        graphics.text(font, "🔁", loopX + 7, buttonsY + 9, looping ? 0xFF1A1A17 : JukeSyncScreen.textColor, false);
        
        // Botão de Play/Pause em Destaque
        int playX = x + width - 82;
        graphics.fill(playX, buttonsY, playX + 36, buttonsY + 28, JukeSyncScreen.accentColor);
        String playIcon = player.isPlaying() ? "||" : "▶";
        // The x offset changes with the icon so that each glyph sits roughly centred in the
        // 36-pixel button.
        graphics.text(font, playIcon, playX + (player.isPlaying() ? 13 : 14), buttonsY + 9, 0xFF1A1A17, true);
        
        // Botão de Stop
        int stopX = x + width - 42;
        graphics.fill(stopX, buttonsY, stopX + 32, buttonsY + 28, 0xFF2A2C28);
        graphics.outline(stopX, buttonsY, 32, 28, 0xFF44443E);
        graphics.text(font, "■", stopX + 12, buttonsY + 9, JukeSyncScreen.textColor, false);
    }

    public static boolean mouseClicked(double mouseX, double mouseY, int x, int y, int width) {
        var player = JukeSyncAudioPlayer.getInstance();
        int buttonsY = y + 14;
        
        // Coordenadas dos botões
        int loopX = x + width - 114;
        int playX = x + width - 82;
        int stopX = x + width - 42;

        // The buttons are tested before the bars, so a click where they overlap goes to a button.
        if (JukeSyncScreen.isInside(mouseX, mouseY, loopX, buttonsY, 28, 28)) {
            player.toggleLoop();
            return true;
        }
        
        if (JukeSyncScreen.isInside(mouseX, mouseY, playX, buttonsY, 36, 28)) {
            player.togglePlayPause();
            return true;
        }
        
        if (JukeSyncScreen.isInside(mouseX, mouseY, stopX, buttonsY, 32, 28)) {
            player.stop();
            return true;
        }
        
        // Interação na barra de progresso (Seek)
        int trackBarX = x + 160;
        // The hit box, from y+18 and 12 high, covers the drawn bar at y+22 to y+26 and its knob,
        // with some slack.
        int trackBarY = y + 18;
        int trackBarWidth = width - 290;
        if (JukeSyncScreen.isInside(mouseX, mouseY, trackBarX, trackBarY, trackBarWidth, 12)) {
            // The click position becomes a fraction of the bar width: a click 50 pixels into a
            // 200-pixel bar seeks to 0.25, and the clamp keeps clicks at the edges within 0..1.
            float r = (float)(mouseX - trackBarX) / trackBarWidth;
            player.seekToRatio(Math.max(0.0f, Math.min(1.0f, r)));
            return true;
        }
        
        // Interação na barra de volume
        int volX = x + 160;
        // The hit box, y+40 to y+48, surrounds the 3-pixel volume bar drawn at y+42.
        int volY = y + 40;
        int volW = 80;
        if (JukeSyncScreen.isInside(mouseX, mouseY, volX, volY, volW, 8)) {
            float r = (float)(mouseX - volX) / volW;
            // A click 20 pixels into the 80-pixel bar sets the volume to 0.25.
            player.setVolume(Math.max(0.0f, Math.min(1.0f, r)));
            draggingVolume = true;
            return true;
        }

        // Returning false leaves the click for the caller to handle elsewhere.
        return false;
    }

    private static String formatTime(int seconds) {
        int m = seconds / 60;
        int s = seconds % 60;
        return String.format("%d:%02d", m, s);
    }
}
