/*
 * Draws a centered, fixed-size music player panel with four tabs and handles left clicks on it,
 * passing every playback action to the shared JukeSyncAudioPlayer instance. Each frame,
 * extractRenderState works out the panel origin from the screen size, draws the header and tab
 * strip, then the active tab's content, then a footer mini player. mouseClicked works out the same
 * origin and repeats the same offsets to hit-test, so every layout number lives in two places and
 * both must change together. The active tab and the two page indexes belong to each screen
 * instance, while the three colors are static and persist after the screen closes.
 */
package dev.mati.jukesync.client.screen;

import dev.mati.jukesync.client.audio.JukeSyncAudioPlayer;
import dev.mati.jukesync.client.library.MusicLibrary;

import java.io.File;
import java.util.List;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.network.chat.Component;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;

public class JukeSyncScreen extends Screen {
    /**
     * Panel size in GUI units; both rendering and hit-testing center the panel with (screen size -
     * panel size) / 2, so these two values shift every absolute coordinate below.
     */
    private static final int PANEL_WIDTH = 380;
    private static final int PANEL_HEIGHT = 270;

    /**
     * The three mutable colors are static, so a pick in the settings tab applies to every instance
     * of this screen and is kept for the rest of the process; selection outlines in the palettes
     * match by exact int equality against these values.
     */
    public static int bgColor = 0xF01A1A17;
    public static int accentColor = 0xFF78D64B;
    public static int textColor = 0xFFF0EEE7;

    public static final int TEXT_MUTED = 0xFF8E8E88;

    /**
     * Swatches for the text and accent rows, drawn and hit-tested in array order at 14-unit
     * spacing, so 16 entries span 16 * 14 - 3 = 221 units from the row start.
     */
    public static final int[] PALETTE_COLORS = {
        0xFF000000, 0xFF333333, 0xFFAAAAAA, 0xFFFFFFFF,
        0xFF78D64B, 0xFF1B5E20, 0xFF00BCD4, 0xFFFF9800,
        0xFFF44336, 0xFFFFEB3B, 0xFF795548, 0xFF9C27B0,
        0xFF2196F3, 0xFF0D47A1, 0xFFE91E63, 0xFFFF00FF
    };

    /**
     * Swatches for the background row, using the same spacing as PALETTE_COLORS; the initial
     * bgColor equals one of these entries, so that swatch starts out outlined.
     */
    public static final int[] BG_PALETTE_COLORS = {
        0xF0000000, 0xF01A1A17, 0xF03A3A3A, 0xF0CCCCCC,
        0xF01E3A1E, 0xF00A220A, 0xF000363A, 0xF03E2723,
        0xF03B1111, 0xF03E3300, 0xF0271C19, 0xF01A0F2A,
        0xF00F1A2A, 0xF0080E1A, 0xF03A0F20, 0xF03A0F3A
    };

    /**
     * Selects which content block the render and click handlers use; each handler compares
     * currentTab against every value in turn.
     */
    private enum Tab {
        PLAYER, MINHA_MUSICA, CATALOGO, CONFIGURACOES
    }

    /**
     * Instance state, so a newly opened screen starts on the player tab at page 0 of both lists.
     */
    private Tab currentTab = Tab.PLAYER;
    private int catalogPage = 0;
    private int myMusicPage = 0;
    /**
     * Catalog rows per page; with 17 catalog tracks the page count is (17 - 1) / 5 + 1 = 4, and
     * the last page shows indexes 15 and 16.
     */
    private static final int ITEMS_PER_PAGE = 5;
    private static final int LOCAL_ITEMS_PER_PAGE = 3;

    /**
     * One playable entry: catalog entries carry a SoundEvent and a null file, while local entries
     * carry a File and a null sound. As a record, equals compares all four components, and the
     * catalog uses that to find the current track.
     */
    public record TrackOption(String name, String artist, SoundEvent sound, File localFile) {
        public TrackOption(String name, String artist, SoundEvent sound) {
            this(name, artist, sound, null);
        }
        public TrackOption(String name, String artist, File localFile) {
            this(name, artist, null, localFile);
        }
    }

    /**
     * Fixed catalog list in display order; the row index on screen is the index passed to
     * playTrack when a row is clicked.
     */
    private final List<TrackOption> catalogTracks = List.of(
        new TrackOption("Cat", "C418", SoundEvents.MUSIC_DISC_CAT.value()),
        new TrackOption("Stal", "C418", SoundEvents.MUSIC_DISC_STAL.value()),
        new TrackOption("Chirp", "C418", SoundEvents.MUSIC_DISC_CHIRP.value()),
        new TrackOption("Ward", "C418", SoundEvents.MUSIC_DISC_WARD.value()),
        new TrackOption("Creator", "Lena Raine", SoundEvents.MUSIC_DISC_CREATOR.value()),
        new TrackOption("Precipice", "Aaron Cherof", SoundEvents.MUSIC_DISC_PRECIPICE.value()),
        new TrackOption("Pigstep", "Lena Raine", SoundEvents.MUSIC_DISC_PIGSTEP.value()),
        new TrackOption("Relic", "Aaron Cherof", SoundEvents.MUSIC_DISC_RELIC.value()),
        new TrackOption("Otherside", "Lena Raine", SoundEvents.MUSIC_DISC_OTHERSIDE.value()),
        new TrackOption("Strad", "C418", SoundEvents.MUSIC_DISC_STRAD.value()),
        new TrackOption("Blocks", "C418", SoundEvents.MUSIC_DISC_BLOCKS.value()),
        new TrackOption("Far", "C418", SoundEvents.MUSIC_DISC_FAR.value()),
        new TrackOption("Mellohi", "C418", SoundEvents.MUSIC_DISC_MELLOHI.value()),
        new TrackOption("Wait", "C418", SoundEvents.MUSIC_DISC_WAIT.value()),
        new TrackOption("Bounce", "Minecraft", SoundEvents.MUSIC_DISC_BOUNCE.value()),
        new TrackOption("Lava Chicken", "Minecraft", SoundEvents.MUSIC_DISC_LAVA_CHICKEN.value()),
        new TrackOption("Tears", "Minecraft", SoundEvents.MUSIC_DISC_TEARS.value())
    );

    public JukeSyncScreen() {
        super(Component.literal("JukeSync"));
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float delta) {
        // The superclass state is extracted first, and everything drawn after it is layered over
        // it.
        super.extractRenderState(graphics, mouseX, mouseY, delta);

        // Integer division centers the panel; on a 400 x 300 screen the origin is (10, 15).
        int x = (this.width - PANEL_WIDTH) / 2;
        int y = (this.height - PANEL_HEIGHT) / 2;

        graphics.fill(x, y, x + PANEL_WIDTH, y + PANEL_HEIGHT, bgColor);
        graphics.outline(x, y, PANEL_WIDTH, PANEL_HEIGHT, 0xFF33332E);

        // "SYNC" starts exactly where "JUKE" ends, measured with the current font, so the two
        // words read as one in two colors.
        graphics.text(this.font, "JUKE", x + 15, y + 15, accentColor, true);
        graphics.text(this.font, "SYNC", x + 15 + this.font.width("JUKE"), y + 15, textColor, true);

        String status = "● Biblioteca pronta";
        graphics.text(this.font, status, x + PANEL_WIDTH - this.font.width(status) - 15, y + 15, TEXT_MUTED, false);

        // The x positions here must line up with the fixed click rectangles in mouseClicked; drawn
        // tab widths come from the label width plus 12, but the click widths are fixed numbers.
        drawTab(graphics, "Player", x + 15, y + 38, currentTab == Tab.PLAYER);
        drawTab(graphics, "Minha música", x + 75, y + 38, currentTab == Tab.MINHA_MUSICA);
        drawTab(graphics, "Catálogo", x + 175, y + 38, currentTab == Tab.CATALOGO);
        drawTab(graphics, "Configurações", x + 250, y + 38, currentTab == Tab.CONFIGURACOES);

        if (currentTab == Tab.PLAYER) {
            renderPlayerTab(graphics, x, y);
        } else if (currentTab == Tab.CATALOGO) {
            renderCatalogTab(graphics, x, y);
        } else if (currentTab == Tab.MINHA_MUSICA) {
            renderMyMusicTab(graphics, x, y);
        } else if (currentTab == Tab.CONFIGURACOES) {
            renderSettingsTab(graphics, x, y);
        }

        // The footer is drawn on every tab, anchored 45 units above the panel's bottom edge.
        renderFooterMiniPlayer(graphics, x, y + PANEL_HEIGHT - 45);
    }

    /**
     * Draws the now-playing card. The progress bar, volume bar and three buttons sit at offsets
     * from pY that mouseClicked repeats exactly.
     */
    private void renderPlayerTab(GuiGraphicsExtractor graphics, int x, int y) {
        JukeSyncAudioPlayer player = JukeSyncAudioPlayer.getInstance();
        TrackOption track = player.getCurrentTrack();

        int pY = y + 72;

        graphics.fill(x + 15, pY, x + 105, pY + 90, 0xFF142416);
        graphics.outline(x + 15, pY, 90, 90, accentColor);
        graphics.fill(x + 35, pY + 25, x + 55, pY + 45, accentColor);

        graphics.text(this.font, "TOCANDO AGORA", x + 115, pY, accentColor, false);

        String title = track != null ? track.name() : "Nenhuma música";
        String artist = track != null ? track.artist() : "Selecione na lista";

        drawScrollingText(graphics, title, x + 115, pY + 12, 250, textColor, true);
        drawScrollingText(graphics, artist, x + 115, pY + 28, 250, TEXT_MUTED, false);

        int barX = x + 115;
        int barY = pY + 46;
        int barW = 250;
        float pos = player.getCurrentPositionSeconds();
        float total = player.getTotalDurationSeconds();
        // The guard avoids dividing by zero when no duration is known, and the cap keeps the fill
        // inside the bar; for example, 30 s of 120 s gives 0.25, so (int)(250 * 0.25) = 62 units
        // are filled.
        float ratio = total > 0.0f ? Math.min(pos / total, 1.0f) : 0.0f;

        graphics.fill(barX, barY, barX + barW, barY + 4, 0xFF3D3D38);
        graphics.fill(barX, barY, barX + (int)(barW * ratio), barY + 4, accentColor);

        // Positions are cut to whole seconds before formatting; the total is right-aligned by
        // subtracting its rendered width from the bar end.
        graphics.text(this.font, formatTime((int)pos), barX, barY + 6, TEXT_MUTED, false);
        graphics.text(this.font, formatTime((int)total), barX + barW - this.font.width(formatTime((int)total)), barY + 6, TEXT_MUTED, false);

        int volY = pY + 64;
        graphics.text(this.font, "Vol:", barX, volY + 2, TEXT_MUTED, false);
        int volBarX = barX + 26;
        int volBarW = barW - 26;
        graphics.fill(volBarX, volY + 4, volBarX + volBarW, volY + 7, 0xFF3D3D38);
        // The fill width is volBarW (224) times the player's volume, so a volume of 0.5 fills 112
        // units.
        float volRatio = player.getVolume();
        graphics.fill(volBarX, volY + 4, volBarX + (int)(volBarW * volRatio), volY + 7, accentColor);

        int ctrlY = pY + 80;
        // The loop button's background and glyph colors swap with the loop state, so its look
        // always tracks the player rather than any flag kept here.
        boolean isLooping = player.isLooping();
        graphics.fill(barX, ctrlY, barX + 26, ctrlY + 20, isLooping ? accentColor : 0xFF33332E);
        graphics.text(this.font, "🔁", barX + 6, ctrlY + 6, isLooping ? 0xFF1A1A17 : textColor, false);

        int playX = barX + 32;
        graphics.fill(playX, ctrlY, playX + 45, ctrlY + 20, accentColor);
        // The glyph shows the action state: "||" while playing, a play arrow otherwise.
        graphics.text(this.font, player.isPlaying() ? "||" : "▶", playX + 16, ctrlY + 6, 0xFF1A1A17, true);

        int stopX = playX + 51;
        graphics.fill(stopX, ctrlY, stopX + 45, ctrlY + 20, 0xFF33332E);
        graphics.text(this.font, "■ Stop", stopX + 8, ctrlY + 6, textColor, false);
    }

    /**
     * Lists the catalog page by page; the row spacing and page button positions must match the
     * catalog branch of mouseClicked.
     */
    private void renderCatalogTab(GuiGraphicsExtractor graphics, int x, int y) {
        int startY = y + 68;
        graphics.text(this.font, "DISCOS DISPONÍVEIS:", x + 15, startY, TEXT_MUTED, false);

        JukeSyncAudioPlayer globalPlayer = JukeSyncAudioPlayer.getInstance();
        int itemHeight = 18;
        int startIndex = catalogPage * ITEMS_PER_PAGE;
        // endIndex is capped at the list size, so the last page can be short; page 3 covers
        // indexes 15 to 16 only.
        int endIndex = Math.min(startIndex + ITEMS_PER_PAGE, catalogTracks.size());

        for (int i = startIndex; i < endIndex; i++) {
            TrackOption track = catalogTracks.get(i);
            // Rows are 18 units tall with a 2-unit gap, so the k-th row on a page starts at startY
            // + 12 + 20k.
            int itemY = startY + 12 + (i - startIndex) * (itemHeight + 2);
            boolean isCurrent = track.equals(globalPlayer.getCurrentTrack());
            int bgItem = isCurrent ? 0xFF2B3A26 : 0x40242622;
            graphics.fill(x + 15, itemY, x + PANEL_WIDTH - 15, itemY + itemHeight, bgItem);

            if (isCurrent) graphics.fill(x + 15, itemY, x + 17, itemY + itemHeight, accentColor);

            // The arrow marks the current track only while it is playing; a paused current track
            // keeps only its highlight.
            String prefix = (isCurrent && globalPlayer.isPlaying()) ? "▶ " : "  ";
            drawScrollingText(graphics, prefix + track.name(), x + 22, itemY + 5, 120, textColor, false);
            drawScrollingText(graphics, track.artist(), x + 150, itemY + 5, 120, TEXT_MUTED, false);
            graphics.text(this.font, "[Tocar]", x + PANEL_WIDTH - 60, itemY + 5, isCurrent ? accentColor : TEXT_MUTED, false);
        }

        int pageY = startY + 115;
        // The page count uses ceiling division, (size - 1) / ITEMS_PER_PAGE + 1.
        graphics.text(this.font, "Página " + (catalogPage + 1) + "/" + ((catalogTracks.size() - 1) / ITEMS_PER_PAGE + 1), x + 15, pageY + 4, TEXT_MUTED, false);
        if (catalogPage > 0) {
            graphics.fill(x + PANEL_WIDTH - 120, pageY, x + PANEL_WIDTH - 70, pageY + 16, 0xFF33332E);
            graphics.text(this.font, "< Anterior", x + PANEL_WIDTH - 116, pageY + 4, textColor, false);
        }
        // The "next" button appears only when rows remain past this page, which matches the
        // condition mouseClicked checks before it increments catalogPage.
        if (endIndex < catalogTracks.size()) {
            graphics.fill(x + PANEL_WIDTH - 65, pageY, x + PANEL_WIDTH - 15, pageY + 16, accentColor);
            graphics.text(this.font, "Próximo >", x + PANEL_WIDTH - 61, pageY + 4, 0xFF1A1A17, true);
        }
    }

    /**
     * Lists .ogg files found in the player's music folder, read again each frame, so files added
     * or removed outside the game show up without reopening the screen.
     */
    private void renderMyMusicTab(GuiGraphicsExtractor graphics, int x, int y) {
        graphics.text(this.font, "Sua Biblioteca Local", x + 15, y + 68, textColor, true);
        File folder = JukeSyncAudioPlayer.getInstance().getMusicFolder();
        drawScrollingText(graphics, "Local: " + folder.getAbsolutePath(), x + 15, y + 82, 350, TEXT_MUTED, false);

        int btnX = x + 15;
        int btnY = y + 96;
        graphics.fill(btnX, btnY, btnX + 120, btnY + 16, accentColor);
        graphics.text(this.font, "Abrir Pasta no PC", btnX + 8, btnY + 4, 0xFF1A1A17, true);
        graphics.fill(btnX + 126, btnY, btnX + 226, btnY + 16, accentColor);
        graphics.text(this.font, "Escolher Pasta", btnX + 134, btnY + 4, 0xFF1A1A17, true);

        // The extension check lowercases the name first, so "A.OGG" and "a.ogg" both match;
        // listFiles returns null if the folder can't be listed, which the next branch handles
        // together with an empty folder.
        File[] files = folder.listFiles((dir, name) -> name.toLowerCase().endsWith(".ogg"));
        int startY = y + 118;

        if (files == null || files.length == 0) {
            graphics.text(this.font, "Nenhuma música encontrada.", x + 15, startY, TEXT_MUTED, false);
            drawScrollingText(graphics, "Cole seus arquivos (.ogg) na pasta acima.", x + 15, startY + 12, 350, TEXT_MUTED, false);
        } else {
            graphics.text(this.font, "MÚSICAS LOCAIS (" + files.length + "):", x + 15, startY, accentColor, false);
            JukeSyncAudioPlayer globalPlayer = JukeSyncAudioPlayer.getInstance();

            int itemHeight = 18;
            // If files were removed so this page is past the end, the last page is shown instead.
            myMusicPage = Math.min(myMusicPage, (files.length - 1) / LOCAL_ITEMS_PER_PAGE);
            int startIndex = myMusicPage * LOCAL_ITEMS_PER_PAGE;
            int endIndex = Math.min(startIndex + LOCAL_ITEMS_PER_PAGE, files.length);

            for (int i = startIndex; i < endIndex; i++) {
                File file = files[i];
                int itemY = startY + 12 + (i - startIndex) * (itemHeight + 2);
                // A local entry is current when the player's track holds a File equal to this one;
                // the null check skips the lookup when nothing is loaded.
                boolean isCurrent = globalPlayer.getCurrentTrack() != null && file.equals(globalPlayer.getCurrentTrack().localFile());
                int bgItem = isCurrent ? 0xFF2B3A26 : 0x40242622;
                graphics.fill(x + 15, itemY, x + PANEL_WIDTH - 15, itemY + itemHeight, bgItem);

                if (isCurrent) graphics.fill(x + 15, itemY, x + 17, itemY + itemHeight, accentColor);

                drawScrollingText(graphics, "🎵 " + file.getName(), x + 20, itemY + 5, 290, textColor, false);
                graphics.text(this.font, "[Tocar]", x + PANEL_WIDTH - 60, itemY + 5, isCurrent ? accentColor : TEXT_MUTED, false);
            }

            int pageY = startY + 76; // Bem dentro da janela, acima do Mini Player
            // Ceiling division again; 7 files at 3 per page give (7 - 1) / 3 + 1 = 3 pages.
            int totalPages = (files.length - 1) / LOCAL_ITEMS_PER_PAGE + 1;
            graphics.text(this.font, "Página " + (myMusicPage + 1) + "/" + totalPages, x + 15, pageY + 4, TEXT_MUTED, false);

            if (myMusicPage > 0) {
                graphics.fill(x + PANEL_WIDTH - 120, pageY, x + PANEL_WIDTH - 70, pageY + 16, 0xFF33332E);
                graphics.text(this.font, "< Anterior", x + PANEL_WIDTH - 116, pageY + 4, textColor, false);
            }

            // Shown only when files remain after this page, the same test the click handler uses
            // before moving forward.
            if (endIndex < files.length) {
                graphics.fill(x + PANEL_WIDTH - 65, pageY, x + PANEL_WIDTH - 15, pageY + 16, accentColor);
                graphics.text(this.font, "Próximo >", x + PANEL_WIDTH - 61, pageY + 4, 0xFF1A1A17, true);
            }
        }
    }

    /**
     * Three swatch rows, 32 units apart, each starting at x + 125; the click handler uses the same
     * row y values and origin.
     */
    private void renderSettingsTab(GuiGraphicsExtractor graphics, int x, int y) {
        graphics.text(this.font, "CONFIGURAÇÕES DE APARÊNCIA", x + 15, y + 68, textColor, true);

        // Row 1: Text Color
        int row1Y = y + 90;
        graphics.text(this.font, "Cor do Texto:", x + 15, row1Y + 2, TEXT_MUTED, false);
        renderColorPalette(graphics, x + 125, row1Y, PALETTE_COLORS, textColor);

        // Row 2: Accent Color
        int row2Y = y + 122;
        graphics.text(this.font, "Cor Detalhes:", x + 15, row2Y + 2, TEXT_MUTED, false);
        renderColorPalette(graphics, x + 125, row2Y, PALETTE_COLORS, accentColor);

        // Row 3: Background Color
        int row3Y = y + 154;
        graphics.text(this.font, "Cor do Fundo:", x + 15, row3Y + 2, TEXT_MUTED, false);
        renderColorPalette(graphics, x + 125, row3Y, BG_PALETTE_COLORS, bgColor);
    }

    /**
     * Draws one row of swatches and outlines the swatch whose color equals selectedColor; if no
     * entry matches, every swatch gets only the plain border.
     */
    private void renderColorPalette(GuiGraphicsExtractor graphics, int startX, int y, int[] colors, int selectedColor) {
        int boxSize = 11;
        int gap = 3;
        for (int i = 0; i < colors.length; i++) {
            // Swatch i starts at startX + 14i, so the last of 16 swatches starts 210 units in.
            int boxX = startX + i * (boxSize + gap);
            int color = colors[i];

            // Draw color swatch
            graphics.fill(boxX, y, boxX + boxSize, y + boxSize, color);

            // Draw selection outline if active
            if (color == selectedColor) {
                // The selected outline is one unit larger on each side, so it surrounds the swatch
                // instead of covering its edge.
                graphics.outline(boxX - 1, y - 1, boxSize + 2, boxSize + 2, accentColor);
            } else {
                graphics.outline(boxX, y, boxSize, boxSize, 0xFF444444);
            }
        }
    }

    /**
     * Draws the divider and current-track strip at the bottom of the panel, reading the player on
     * each frame, with placeholder text when no track is loaded.
     */
    private void renderFooterMiniPlayer(GuiGraphicsExtractor graphics, int x, int y) {
        graphics.fill(x + 15, y, x + PANEL_WIDTH - 15, y + 1, 0xFF33332E);

        JukeSyncAudioPlayer player = JukeSyncAudioPlayer.getInstance();
        TrackOption track = player.getCurrentTrack();
        String name = track != null ? track.name() : "Nenhuma música";
        String artist = track != null ? track.artist() : "-";

        graphics.fill(x + 15, y + 8, x + PANEL_WIDTH - 15, y + 36, 0x40242622);
        graphics.fill(x + 15, y + 8, x + 17, y + 36, accentColor);

        drawScrollingText(graphics, (player.isPlaying() ? "▶  " : "⏸  ") + name, x + 25, y + 13, 320, textColor, false);
        drawScrollingText(graphics, artist, x + 40, y + 23, 310, TEXT_MUTED, false);
    }

    /**
     * Draws text inside a box of maxWidth. Text that fits is drawn as-is; longer text moves back
     * and forth on a timer, clipped to the box, with an ellipsis fallback if the clipped draw
     * throws. The motion comes from the wall clock alone, so no scroll state is stored and texts
     * with equal overflow move in step.
     */
    private void drawScrollingText(GuiGraphicsExtractor graphics, String text, int x, int y, int maxWidth, int color, boolean shadow) {
        // Null or empty text draws nothing, so callers may pass strings that might be absent.
        if (text == null || text.isEmpty()) return;

        int textWidth = this.font.width(text);

        if (textWidth <= maxWidth) {
            // Cabe na tela, desenha normal
            graphics.text(this.font, text, x, y, color, shadow);
            return;
        }

        // Texto maior que a área: calculamos rolagem suave Ping-Pong
        int overflow = textWidth - maxWidth;
        long time = System.currentTimeMillis();
        int scrollDurationMs = overflow * 45; // Scroll duration: 45 ms per pixel of overflow
        int pauseMs = 1500; // 1.5s pause at each end
        int cycleMs = (pauseMs + scrollDurationMs) * 2;
        // Worked example: text 160 wide in a 120 box gives overflow 40, scrollDurationMs 1800, and
        // a cycle of (1500 + 1800) * 2 = 6600 ms; phase 0-1500 holds at x, 1500-3300 moves left,
        // 3300-4800 holds at x - 40, and 4800-6600 moves back.
        long phase = time % cycleMs;

        int renderX = x;
        if (phase < pauseMs) {
            renderX = x; // Pause at start
        } else if (phase < pauseMs + scrollDurationMs) {
            // At phase 2400 in the example above, progress is 900 / 1800 = 0.5, so the text sits
            // 20 units left of x.
            float progress = (float)(phase - pauseMs) / scrollDurationMs;
            renderX = x - (int)(progress * overflow);
        } else if (phase < pauseMs * 2 + scrollDurationMs) {
            renderX = x - overflow; // Pause at end
        } else {
            float progress = (float)(phase - (pauseMs * 2 + scrollDurationMs)) / scrollDurationMs;
            renderX = x - overflow + (int)(progress * overflow);
        }

        try {
            // Delimita o recorte somente durante a renderização dos caracteres
            graphics.enableScissor(x, y - 2, x + maxWidth, y + 14);
            graphics.text(this.font, text, renderX, y, color, shadow);
            graphics.disableScissor();
        } catch (Throwable e) {
            // Fallback: draw the text truncated with an ellipsis
            String truncated = text;
            // Drops one character at a time until the text plus "..." fits, but keeps at least
            // three characters even if the result still overflows.
            while (truncated.length() > 3 && this.font.width(truncated + "...") > maxWidth) {
                truncated = truncated.substring(0, truncated.length() - 1);
            }
            graphics.text(this.font, truncated + "...", x, y, color, shadow);
        }
    }

    /**
     * Tab width grows with the label, 6 units of padding on each side; the active tab is filled
     * with the accent color and uses dark, shadowed text.
     */
    private void drawTab(GuiGraphicsExtractor graphics, String label, int x, int y, boolean active) {
        int width = this.font.width(label) + 12;
        if (active) {
            graphics.fill(x, y, x + width, y + 20, accentColor);
            graphics.text(this.font, label, x + 6, y + 5, 0xFF1A1A17, true);
        } else {
            graphics.outline(x, y, width, 20, 0xFF33332E);
            graphics.text(this.font, label, x + 6, y + 5, textColor, false);
        }
    }

    @Override
    public boolean mouseClicked(MouseButtonEvent event, boolean handled) {
        // Only the primary button is handled here; any other button goes straight to the
        // superclass.
        if (event.button() != 0) return super.mouseClicked(event, handled);

        double mx = event.x();
        double my = event.y();

        // Same origin formula as rendering, so the offsets below match what was drawn this frame.
        int x = (this.width - PANEL_WIDTH) / 2;
        int y = (this.height - PANEL_HEIGHT) / 2;

        // Tabs are checked first and return at once, so a click on the tab strip never reaches tab
        // content.
        if (isInside(mx, my, x + 15, y + 38, 55, 20)) {
            currentTab = Tab.PLAYER; return true;
        }
        if (isInside(mx, my, x + 75, y + 38, 95, 20)) {
            currentTab = Tab.MINHA_MUSICA; return true;
        }
        if (isInside(mx, my, x + 175, y + 38, 70, 20)) {
            currentTab = Tab.CATALOGO; return true;
        }
        if (isInside(mx, my, x + 250, y + 38, 95, 20)) {
            currentTab = Tab.CONFIGURACOES; return true;
        }

        if (currentTab == Tab.PLAYER) {
            int pY = y + 72;
            int barX = x + 115;
            int barW = 250;
            int barY = pY + 46;
            int volY = pY + 64;
            int volBarX = barX + 26;
            int volBarW = barW - 26;
            int ctrlY = pY + 80;

            // The seek hit area is 10 units tall starting 2 above the 4-unit bar, which makes the
            // thin bar easier to hit.
            if (isInside(mx, my, barX, barY - 2, barW, 10)) {
                // The ratio is the horizontal click offset over the bar width; a click 125 units
                // in seeks to 0.5 of the track. The clamp bounds it to 0..1 before the player sees
                // it.
                float clickedRatio = (float)(mx - barX) / barW;
                JukeSyncAudioPlayer.getInstance().seekToRatio(Math.max(0, Math.min(1, clickedRatio)));
                return true;
            }
            // The volume hit strip is 12 units tall from volY, covering the label row and the
            // 3-unit bar drawn at volY + 4.
            if (isInside(mx, my, volBarX, volY, volBarW, 12)) {
                float clickedRatio = (float)(mx - volBarX) / volBarW;
                JukeSyncAudioPlayer.getInstance().setVolume(Math.max(0, Math.min(1, clickedRatio)));
                return true;
            }
            // Button rectangles repeat renderPlayerTab's layout: loop at barX, play 32 units right
            // of it, stop 51 units right of play.
            if (isInside(mx, my, barX, ctrlY, 26, 20)) {
                JukeSyncAudioPlayer.getInstance().toggleLoop();
                return true;
            }
            int playX = barX + 32;
            if (isInside(mx, my, playX, ctrlY, 45, 20)) {
                JukeSyncAudioPlayer.getInstance().togglePlayPause();
                return true;
            }
            int stopX = playX + 51;
            if (isInside(mx, my, stopX, ctrlY, 45, 20)) {
                JukeSyncAudioPlayer.getInstance().stop();
                return true;
            }
        }

        if (currentTab == Tab.MINHA_MUSICA) {
            int btnX = x + 15;
            int btnY = y + 96;
            if (isInside(mx, my, btnX, btnY, 120, 16)) {
                openFolder(JukeSyncAudioPlayer.getInstance().getMusicFolder());
                return true;
            }
            if (isInside(mx, my, btnX + 126, btnY, 100, 16)) {
                // The folder chooser receives MusicLibrary::setMusicFolder as its callback, so the
                // chosen folder is handed to that setter; this handler returns right away.
                MusicLibrary.chooseMusicFolder(MusicLibrary::setMusicFolder);
                return true;
            }

            File folder = JukeSyncAudioPlayer.getInstance().getMusicFolder();
            // The folder is listed again with the same filter as rendering, so a row index picks
            // the file shown there as long as the listing order and contents have not changed
            // since the last frame.
            File[] files = folder.listFiles((dir, fileName) -> fileName.toLowerCase().endsWith(".ogg"));
            int startY = y + 118;
            if (files != null && files.length > 0) {
                int itemHeight = 18;
                int startIndex = myMusicPage * LOCAL_ITEMS_PER_PAGE;
                int endIndex = Math.min(startIndex + LOCAL_ITEMS_PER_PAGE, files.length);

                for (int i = startIndex; i < endIndex; i++) {
                    int itemY = startY + 12 + (i - startIndex) * (itemHeight + 2);
                    // Row hit areas are 350 wide from x + 15, covering the whole row, not just the
                    // "[Tocar]" label.
                    if (isInside(mx, my, x + 15, itemY, 350, itemHeight)) {
                        File selectedFile = files[i];
                        // The title drops a trailing ".ogg" in any case; "Song.OGG" becomes
                        // "Song".
                        String name = selectedFile.getName().replaceAll("(?i)\\.ogg$", "");
                        TrackOption localTrack = new TrackOption(name, "Arquivo Local", selectedFile);
                        JukeSyncAudioPlayer.getInstance().playTrack(localTrack);
                        return true;
                    }
                }

                int pageY = startY + 76;
                // Page buttons count only when they are visible, using the same conditions as
                // rendering; myMusicPage is clamped only while drawing, so the next frame corrects
                // a page left past the end.
                if (myMusicPage > 0 && isInside(mx, my, x + PANEL_WIDTH - 120, pageY, 50, 16)) {
                    myMusicPage--;
                    return true;
                }
                if (endIndex < files.length && isInside(mx, my, x + PANEL_WIDTH - 65, pageY, 50, 16)) {
                    myMusicPage++;
                    return true;
                }
            }
        }

        if (currentTab == Tab.CATALOGO) {
            int startY = y + 68;
            int itemHeight = 18;
            int startIndex = catalogPage * ITEMS_PER_PAGE;
            int endIndex = Math.min(startIndex + ITEMS_PER_PAGE, catalogTracks.size());

            for (int i = startIndex; i < endIndex; i++) {
                int itemY = startY + 12 + (i - startIndex) * (itemHeight + 2);
                if (isInside(mx, my, x + 15, itemY, 350, itemHeight)) {
                    // The list entry itself goes to playTrack, so the player's current track
                    // equals this catalog record and the row shows as highlighted.
                    JukeSyncAudioPlayer.getInstance().playTrack(catalogTracks.get(i));
                    return true;
                }
            }

            int pageY = startY + 115;
            if (catalogPage > 0 && isInside(mx, my, x + PANEL_WIDTH - 120, pageY, 50, 16)) {
                catalogPage--;
                return true;
            }
            if (endIndex < catalogTracks.size() && isInside(mx, my, x + PANEL_WIDTH - 65, pageY, 50, 16)) {
                catalogPage++;
                return true;
            }
        }

        // Swatch hit boxes repeat renderColorPalette's geometry; the first matching swatch sets
        // the static color, which the next frame shows everywhere.
        if (currentTab == Tab.CONFIGURACOES) {
            int boxSize = 11;
            int gap = 3;

            // Check Text Color palette clicks
            int row1Y = y + 90;
            for (int i = 0; i < PALETTE_COLORS.length; i++) {
                int boxX = x + 125 + i * (boxSize + gap);
                if (isInside(mx, my, boxX, row1Y, boxSize, boxSize)) {
                    textColor = PALETTE_COLORS[i];
                    return true;
                }
            }

            // Check Accent Color palette clicks
            int row2Y = y + 122;
            for (int i = 0; i < PALETTE_COLORS.length; i++) {
                int boxX = x + 125 + i * (boxSize + gap);
                if (isInside(mx, my, boxX, row2Y, boxSize, boxSize)) {
                    accentColor = PALETTE_COLORS[i];
                    return true;
                }
            }

            // Check Background Color palette clicks
            int row3Y = y + 154;
            for (int i = 0; i < BG_PALETTE_COLORS.length; i++) {
                int boxX = x + 125 + i * (boxSize + gap);
                if (isInside(mx, my, boxX, row3Y, boxSize, boxSize)) {
                    bgColor = BG_PALETTE_COLORS[i];
                    return true;
                }
            }
        }

        // Clicks on empty areas fall through to the superclass.
        return super.mouseClicked(event, handled);
    }

    /**
     * Opens the folder in the system file browser, choosing the command from os.name: Windows
     * Explorer, macOS "open", otherwise xdg-open. A null or missing folder does nothing.
     */
    private void openFolder(File folder) {
        if (folder == null || !folder.exists()) {
            return;
        }
        try {
            String os = System.getProperty("os.name").toLowerCase();
            if (os.contains("win")) {
                // Passing an argument array sends the path as one argument, so spaces in it do not
                // split it.
                Runtime.getRuntime().exec(new String[]{"explorer.exe", folder.getAbsolutePath()});
            } else if (os.contains("mac")) {
                Runtime.getRuntime().exec(new String[]{"open", folder.getAbsolutePath()});
            } else {
                Runtime.getRuntime().exec(new String[]{"xdg-open", folder.getAbsolutePath()});
            }
        } catch (Exception e) {
            // Launch failures are printed and swallowed, so a missing file browser never
            // interrupts the click handler.
            e.printStackTrace();
        }
    }

    /**
     * Formats whole seconds as minutes and zero-padded seconds; 125 gives "2:05".
     */
    private String formatTime(int seconds) {
        int m = seconds / 60;
        int s = seconds % 60;
        return String.format("%d:%02d", m, s);
    }

    /**
     * The left and top edges count as inside while the right and bottom edges do not, so two boxes
     * that touch never both claim the same point.
     */
    public static boolean isInside(double mouseX, double mouseY, int x, int y, int width, int height) {
        return mouseX >= x && mouseX < x + width && mouseY >= y && mouseY < y + height;
    }
}
