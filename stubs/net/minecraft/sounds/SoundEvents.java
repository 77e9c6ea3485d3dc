package net.minecraft.sounds;

import net.minecraft.core.Holder;
import net.minecraft.resources.Identifier;

/** Stand-in for Minecraft's SoundEvents: the music disc events the catalog plays. */
public final class SoundEvents {
    public static final Holder<SoundEvent> MUSIC_DISC_CAT = disc("cat");
    public static final Holder<SoundEvent> MUSIC_DISC_STAL = disc("stal");
    public static final Holder<SoundEvent> MUSIC_DISC_CHIRP = disc("chirp");
    public static final Holder<SoundEvent> MUSIC_DISC_WARD = disc("ward");
    public static final Holder<SoundEvent> MUSIC_DISC_CREATOR = disc("creator");
    public static final Holder<SoundEvent> MUSIC_DISC_PRECIPICE = disc("precipice");
    public static final Holder<SoundEvent> MUSIC_DISC_PIGSTEP = disc("pigstep");
    public static final Holder<SoundEvent> MUSIC_DISC_RELIC = disc("relic");
    public static final Holder<SoundEvent> MUSIC_DISC_OTHERSIDE = disc("otherside");
    public static final Holder<SoundEvent> MUSIC_DISC_STRAD = disc("strad");
    public static final Holder<SoundEvent> MUSIC_DISC_BLOCKS = disc("blocks");
    public static final Holder<SoundEvent> MUSIC_DISC_FAR = disc("far");
    public static final Holder<SoundEvent> MUSIC_DISC_MELLOHI = disc("mellohi");
    public static final Holder<SoundEvent> MUSIC_DISC_WAIT = disc("wait");
    public static final Holder<SoundEvent> MUSIC_DISC_BOUNCE = disc("bounce");
    public static final Holder<SoundEvent> MUSIC_DISC_LAVA_CHICKEN = disc("lava_chicken");
    public static final Holder<SoundEvent> MUSIC_DISC_TEARS = disc("tears");

    private SoundEvents() {
    }

    /**
     * Builds a holder that is not registered, unlike Minecraft, which registers each event in the
     * sound event registry; the identifiers still read minecraft:music_disc.<name>.
     */
    private static Holder<SoundEvent> disc(String name) {
        return new Holder<>(new SoundEvent(Identifier.fromNamespaceAndPath("minecraft", "music_disc." + name)));
    }
}
