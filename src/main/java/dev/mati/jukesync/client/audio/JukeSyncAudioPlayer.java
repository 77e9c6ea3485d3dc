/*
 * Plays either vanilla music sound events through the game's sound manager or local .ogg files
 * decoded with STBVorbis on a daemon thread and written to a Java Sound line. The client tick
 * drives the vanilla path: it advances a wall-clock position counter and loops or stops the track
 * once an estimated duration runs out. On the local path the audio thread sets the position from
 * the samples it writes, applies pending seeks and loops, and advances to the next file in the
 * music folder. Volatile flags (playing, paused, looping, pendingSeekRatio) and the audioThread
 * identity check coordinate the tick thread with the audio thread. playTrack always calls stop
 * first, so only one source plays at a time.
 */
package dev.mati.jukesync.client.audio;

import dev.mati.jukesync.client.library.MusicLibrary;
import dev.mati.jukesync.client.screen.JukeSyncScreen;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.IntBuffer;
import java.nio.file.Files;
import java.nio.file.Path;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.DataLine;
import javax.sound.sampled.FloatControl;
import javax.sound.sampled.SourceDataLine;

import net.minecraft.client.Minecraft;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.client.resources.sounds.SoundInstance;

import org.lwjgl.stb.STBVorbis;
import org.lwjgl.stb.STBVorbisInfo;
import org.lwjgl.system.MemoryStack;
import org.lwjgl.system.MemoryUtil;

/**
 * Singleton de controle de reprodução de áudio.
 */
public class JukeSyncAudioPlayer {
    /**
     * Created when the class first loads, so the constructor runs then and needs the client's game
     * directory to be available.
     */
    private static final JukeSyncAudioPlayer INSTANCE = new JukeSyncAudioPlayer();

    /**
     * Kept after stop so togglePlayPause can restart it and track navigation can find its position
     * in the folder.
     */
    private JukeSyncScreen.TrackOption currentTrack;
    /**
     * Non-null only while a vanilla sound plays; tick uses it to decide whether to advance the
     * position by wall-clock time.
     */
    private SoundInstance currentSoundInstance;

    // Saída de dados locais via Java Sound
    private SourceDataLine pcmLine;
    /**
     * Volatile because a finishing audio thread compares itself with it to know whether it is still
     * the current one.
     */
    private volatile Thread audioThread;
    /**
     * Built from the decoded stream's rate and channel count as signed 16-bit little-endian PCM,
     * matching the byte packing in the decode loop.
     */
    private AudioFormat localAudioFormat;

    /**
     * Cleared by stopLocalAudioThread, which ends the audio thread's loop on its next check.
     */
    private volatile boolean playing = false;
    private volatile boolean paused = false;
    private volatile boolean looping = false;
    /**
     * A negative value means no seek is pending; values in [0, 1] are applied by the audio thread
     * on its next loop pass.
     */
    private volatile float pendingSeekRatio = -1f;

    // Posição e duração da faixa atual
    private float currentPositionSeconds = 0f;
    /**
     * Stays 180 until a vanilla estimate is looked up or an .ogg length is decoded.
     */
    private float totalDurationSeconds = 180f;
    /**
     * Refreshed on every in-world tick even when nothing plays, so time spent idle or paused is
     * never added to the position.
     */
    private long lastTimeMs = System.currentTimeMillis();

    private final File musicFolder;

    /**
     * Fallback folder named jukesync_music under the game directory; it is created when missing.
     */
    private JukeSyncAudioPlayer() {
        File mcDir = Minecraft.getInstance().gameDirectory;
        this.musicFolder = new File(mcDir, "jukesync_music");
        if (!musicFolder.exists()) {
            musicFolder.mkdirs();
        }
    }

    // Volume entre 0 e 1
    private volatile float volume = 1.0f;

    public void setVolume(float volume) {
        this.volume = Math.max(0.0f, Math.min(1.0f, volume));

        // Aplicar nos dados de saída local (PCM)
        if (pcmLine != null && pcmLine.isControlSupported(FloatControl.Type.MASTER_GAIN)) {
            FloatControl gainControl = (FloatControl) pcmLine.getControl(FloatControl.Type.MASTER_GAIN);
            float min = gainControl.getMinimum();
            float max = gainControl.getMaximum();
            // Converts linear volume to decibels with 20·log10(v): 1.0 gives 0 dB and 0.5 gives
            // about −6.02 dB. Zero maps to the control's minimum because log(0) is negative
            // infinity, and the result is clamped to the control's range.
            float db = this.volume == 0 ? min : (float) (Math.log(this.volume) / Math.log(10.0) * 20.0);
            gainControl.setValue(Math.max(min, Math.min(max, db)));
        }
    }

    public float getVolume() {
        return volume;
    }

    public static JukeSyncAudioPlayer getInstance() {
        return INSTANCE;
    }

    public File getMusicFolder() {
        // Uses the folder MusicLibrary reports when it has one, otherwise the fallback created in
        // the constructor.
        return MusicLibrary.getMusicFolder().map(Path::toFile).orElse(musicFolder);
    }

    public void tick() {
        // Leaving the world stops any playing or paused track.
        if (Minecraft.getInstance().level == null) {
            if (playing || paused) stop();
            return;
        }

        long now = System.currentTimeMillis();
        // Elapsed seconds since the previous tick, e.g. 50 ms gives 0.05.
        float delta = (now - lastTimeMs) / 1000.0f;
        lastTimeMs = now;

        // Contar tempo do audio em tempo real
        if (playing && !paused && currentSoundInstance != null) {
            currentPositionSeconds += delta;

            // Detectar o final da reprodução
            if (currentPositionSeconds >= totalDurationSeconds) {
                if (looping) {
                    // Reiniciar a mesma faixa em loop se estivermos em modo loop
                    playTrack(currentTrack);
                } else {
                    stop();
                    // For a vanilla track this does nothing, because navigateLocalTrack returns
                    // when there is no local file, so the track simply stops.
                    playNextTrack();
                }
            }
        }
    }

    public void playTrack(JukeSyncScreen.TrackOption track) {
        // Stopping first keeps a single source playing. A null track then leaves the player
        // stopped with no current track.
        stop();
        this.currentTrack = track;
        this.currentPositionSeconds = 0f;
        this.pendingSeekRatio = -1f;

        if (track == null) return;

        // A local file wins when a track has both a file and a sound.
        if (track.localFile() != null) {
            startLocalPlaybackThread(track.localFile());
        } else if (track.sound() != null) {
            // Duração estimada das músicas vanilla em segundos
            totalDurationSeconds = getTrackDuration(track.name());
            startMinecraftSound();
        }
    }

    private void startLocalPlaybackThread(File f) {
        stopLocalAudioThread();

        // The thread checks the extension itself: anything other than .ogg is reported and the
        // thread ends without playing.
        audioThread = new Thread(() -> {
            String name = f.getName().toLowerCase();
            if (name.endsWith(".ogg")) {
                playOggStream(f);
            } else {
                System.err.println("[JukeSync] Formato não suportado (Apenas .ogg): " + name);
            }
        }, "JukeSync-AudioThread");
        // Daemon, so a thread still decoding never keeps the JVM alive.
        audioThread.setDaemon(true);
        audioThread.start();
    }

    /**
     * Motor de Decodificação OGG via LWJGL STBVorbis.
     */
    private void playOggStream(File f) {
        long decoderHandle = 0L;
        ByteBuffer bb = null;

        try (MemoryStack stack = MemoryStack.stackPush()) {
            // The whole file is copied into a native buffer because stb_vorbis_open_memory decodes
            // from memory; the finally block frees that buffer.
            byte[] fileBytes = Files.readAllBytes(f.toPath());
            bb = MemoryUtil.memAlloc(fileBytes.length);
            bb.put(fileBytes);
            bb.flip();

            IntBuffer error = stack.mallocInt(1);
            decoderHandle = STBVorbis.stb_vorbis_open_memory(bb, error, null);

            if (decoderHandle == 0L) {
                System.err.println("[JukeSync] Falha ao abrir OGG: " + f.getName());
                return;
            }

            STBVorbisInfo info = STBVorbisInfo.malloc(stack);
            STBVorbis.stb_vorbis_get_info(decoderHandle, info);

            int channels = info.channels();
            int sampleRate = info.sample_rate();

            // Calcular duração real em segundos
            int totalSamples = STBVorbis.stb_vorbis_stream_length_in_samples(decoderHandle);
            // Rejects a non-positive length before it is used as a divisor and as the seek scale.
            if (totalSamples <= 0) {
                System.err.println("[JukeSync] Arquivo OGG inválido: " + f.getName());
                return;
            }
            // The length is in samples per channel, so dividing by the rate gives seconds:
            // 7,938,000 samples at 44,100 Hz gives 180 s.
            totalDurationSeconds = totalSamples / (float) sampleRate;

            localAudioFormat = new AudioFormat(sampleRate, 16, channels, true, false);
            DataLine.Info lineInfo = new DataLine.Info(SourceDataLine.class, localAudioFormat);
            pcmLine = (SourceDataLine) AudioSystem.getLine(lineInfo);
            pcmLine.open(localAudioFormat);
            // Reapplies the stored volume now that a line exists; a setVolume call made before
            // this point had no line to set.
            setVolume(volume);
            pcmLine.start();

            // Holds 4096 interleaved frames; the byte buffer is twice as long because each 16-bit
            // sample becomes two bytes.
            short[] pcmChunk = new short[4096 * channels];
            byte[] byteChunk = new byte[pcmChunk.length * 2];

            int framesRead;
            // Set only once the line is open, after the stopLocalAudioThread call in
            // startLocalPlaybackThread had cleared it.
            playing = true;
            paused = false;
            // Reiniciar ponteiro
            int currentSampleOffset = 0;

            // Ends once playTrack or stop has moved on from this thread, even if a newer thread has
            // set playing again.
            while (playing && Thread.currentThread() == audioThread) {
                // Suporte a pause
                if (paused) {
                    // While paused, the line is stopped rather than fed, and the loop polls every
                    // 50 ms; an interrupt from stopLocalAudioThread breaks out of the loop.
                    if (pcmLine != null && pcmLine.isRunning()) {
                        pcmLine.stop();
                    }
                    try { Thread.sleep(50); } catch (InterruptedException ignored) { break; }
                    continue;
                } else {
                    if (pcmLine != null && !pcmLine.isRunning()) {
                        pcmLine.start();
                    }
                }

                // Seek manual no decoder
                if (pendingSeekRatio >= 0.0f) {
                    float ratio = pendingSeekRatio;
                    pendingSeekRatio = -1f;
                    // Ratio to sample index, e.g. 0.5 of 7,938,000 gives 3,969,000. Flushing the
                    // line afterwards discards audio still buffered from the old position.
                    int targetSample = (int) (ratio * totalSamples);
                    STBVorbis.stb_vorbis_seek(decoderHandle, targetSample);
                    currentSampleOffset = targetSample;
                    if (pcmLine != null) pcmLine.flush();
                }

                // Returns frames per channel; zero means the stream has ended.
                framesRead = STBVorbis.stb_vorbis_get_samples_short_interleaved(decoderHandle, channels, pcmChunk);

                if (framesRead > 0) {
                    // For example, 4096 stereo frames give 16,384 bytes.
                    int byteCount = framesRead * channels * 2;
                    int idx = 0;
                    for (int i = 0; i < framesRead * channels; i++) {
                        short val = pcmChunk[i];
                        // Low byte first, as the little-endian format requires.
                        byteChunk[idx++] = (byte) (val & 0xFF);
                        byteChunk[idx++] = (byte) ((val >> 8) & 0xFF);
                    }
                    pcmLine.write(byteChunk, 0, byteCount);

                    // Sincronizar contador com a taxa real de saída de áudio
                    currentSampleOffset += framesRead;
                    // Counts frames written to the line. Because write blocks until buffer space
                    // frees, this can lead what is heard by the line's buffer. A write that ended
                    // because stop() or playTrack() closed the line leaves the new position alone.
                    if (Thread.currentThread() == audioThread) currentPositionSeconds = currentSampleOffset / (float) sampleRate;
                } else {
                    // Suporte a loop contínuo de arquivo local (OGG)
                    if (looping && playing) {
                        // Loops by rewinding the decoder, keeping the same open line.
                        STBVorbis.stb_vorbis_seek(decoderHandle, 0);
                        currentSampleOffset = 0;
                        currentPositionSeconds = 0f;
                        if (pcmLine != null) pcmLine.flush();
                    } else {
                        break; // Fim natural do stream
                    }
                }
            }

            // Fim da faixa sem loop nem seek pendente: esvazia o buffer e avança para a próxima
            if (playing && pendingSeekRatio < 0.0f && !looping && Thread.currentThread() == audioThread) {
                if (pcmLine != null) pcmLine.drain();
                // drain also returns when stop() or playTrack() closes the line; another track is
                // then already current.
                if (Thread.currentThread() == audioThread) playNextTrack();
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Runs on every exit, including the early returns, so the decoder and native buffer
            // are released.
            if (decoderHandle != 0L) STBVorbis.stb_vorbis_close(decoderHandle);
            if (bb != null) MemoryUtil.memFree(bb);

            // Encerra a saída local se não estiver em loop ou se a reprodução parou, e só enquanto
            // esta ainda for a thread de áudio do player (playNextTrack pode já ter iniciado outra)
            if ((!looping || !playing) && Thread.currentThread() == audioThread) {
                stopLocalAudioThread();
            }
        }
    }

    private void startMinecraftSound() {
        // Stops only a previous vanilla sound; any local line is handled by stop in playTrack.
        stopMinecraftSoundOnly();
        if (currentTrack == null || currentTrack.sound() == null) return;

        currentSoundInstance = SimpleSoundInstance.forUI(currentTrack.sound(), 1.0F);
        Minecraft.getInstance().getSoundManager().play(currentSoundInstance);
        playing = true;
        paused = false;
    }

    /**
     * Three cases: playing pauses, paused resumes, and stopped restarts the current track. For
     * local files pausing only sets the flag, and the audio thread stops and restarts the line
     * itself.
     */
    public void togglePlayPause() {
        if (currentTrack == null) return;

        if (playing && !paused) {
            paused = true;
            if (currentSoundInstance != null) {
                stopMinecraftSoundOnly();
            }
        } else if (paused) {
            paused = false;
            if (currentTrack.sound() != null) {
                startMinecraftSound();
            }
        } else {
            playTrack(currentTrack);
        }
    }

    public void toggleLoop() {
        // Read by tick for vanilla tracks and by the audio thread for local files.
        this.looping = !this.looping;
    }

    public boolean isLooping() {
        return looping;
    }

    public void playNextTrack() {
        navigateLocalTrack(1);
    }

    public void playPreviousTrack() {
        navigateLocalTrack(-1);
    }

    private void navigateLocalTrack(int direction) {
        // Works only for local tracks, stepping through the .ogg files in the music folder.
        if (currentTrack == null || currentTrack.localFile() == null) return;
        File[] files = getMusicFolder().listFiles((dir, name) -> name.toLowerCase().endsWith(".ogg"));
        if (files == null || files.length == 0) return;

        int currentIndex = -1;
        for (int i = 0; i < files.length; i++) {
            if (files[i].equals(currentTrack.localFile())) {
                currentIndex = i;
                break;
            }
        }

        // Wraps around: with 5 files, index 0 and direction −1 give (0−1+5)%5 = 4. A file not
        // found (−1) with direction 1 gives index 0.
        int nextIndex = (currentIndex + direction + files.length) % files.length;
        File nextFile = files[nextIndex];
        // Strips the extension case-insensitively for the display name.
        String name = nextFile.getName().replaceAll("(?i)\\.ogg$", "");

        // The new option has no sound, so playTrack takes the local path.
        playTrack(new JukeSyncScreen.TrackOption(name, "Arquivo Local", null, nextFile));
    }

    public void seekToRatio(float ratio) {
        ratio = Math.max(0f, Math.min(1f, ratio));
        this.pendingSeekRatio = ratio;
        // Sets the position at once so readers see the target before the audio thread applies it.
        // For vanilla tracks only this counter moves, since only the audio thread reads the
        // pending ratio.
        this.currentPositionSeconds = ratio * totalDurationSeconds;
    }

    private void stopMinecraftSoundOnly() {
        if (currentSoundInstance != null) {
            Minecraft.getInstance().getSoundManager().stop(currentSoundInstance);
            currentSoundInstance = null;
        }
    }

    private void stopLocalAudioThread() {
        playing = false;
        if (pcmLine != null) {
            try {
                // Closing the line releases a write or drain the audio thread is blocked in.
                pcmLine.stop();
                pcmLine.flush();
                pcmLine.close();
            } catch (Exception ignored) {}
            pcmLine = null;
        }
        // Clearing the reference makes the old thread's identity checks fail, so it exits without
        // touching newer state. When called from the audio thread itself, the reference is kept.
        if (audioThread != null && Thread.currentThread() != audioThread) {
            audioThread.interrupt();
            audioThread = null;
        }
    }

    public void stop() {
        // Clears both flags and stops both sources; currentTrack is kept.
        playing = false;
        paused = false;
        stopMinecraftSoundOnly();
        stopLocalAudioThread();
        currentPositionSeconds = 0f;
    }

    private float getTrackDuration(String name) {
        // Estimated lengths in seconds keyed by the lower-cased track name; unknown names get 180
        // s.
        return switch (name.toLowerCase()) {
            case "cat" -> 185f;
            case "stal" -> 150f;
            case "chirp" -> 125f;
            case "ward" -> 251f;
            case "creator" -> 176f;
            case "precipice" -> 220f;
            case "pigstep" -> 148f;
            case "relic" -> 218f;
            case "otherside" -> 195f;
            case "strad" -> 188f;
            case "blocks" -> 345f;
            case "far" -> 174f;
            case "mellohi" -> 96f;
            case "wait" -> 238f;
            case "bounce" -> 160f;
            case "lava chicken" -> 150f;
            case "tears" -> 170f;
            default -> 180f;
        };
    }

    public JukeSyncScreen.TrackOption getCurrentTrack() { return currentTrack; }
    /**
     * Reports false while paused, even though the playing flag stays set.
     */
    public boolean isPlaying() { return playing && !paused; }
    public boolean isPaused() { return paused; }
    public float getCurrentPositionSeconds() { return currentPositionSeconds; }
    public float getTotalDurationSeconds() { return totalDurationSeconds; }
}
