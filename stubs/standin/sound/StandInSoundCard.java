package standin.sound;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.Control;
import javax.sound.sampled.DataLine;
import javax.sound.sampled.FloatControl;
import javax.sound.sampled.Line;
import javax.sound.sampled.LineListener;
import javax.sound.sampled.Mixer;
import javax.sound.sampled.SourceDataLine;
import javax.sound.sampled.spi.MixerProvider;

/**
 * Stand-in for a sound card, which these machines lack. Its one mixer hands out 16-bit PCM source
 * lines that play nothing but consume what is written at the format's own rate, as a card does,
 * through a buffer of half a second.
 */
public final class StandInSoundCard extends MixerProvider {
    public static final Mixer.Info INFO = new Mixer.Info("Stand-in sound card", "JukeSync stubs", "Consumes PCM in real time", "1") {
    };
    private static final DataLine.Info LINE_INFO = new DataLine.Info(SourceDataLine.class, new AudioFormat(
            AudioFormat.Encoding.PCM_SIGNED, AudioSystem.NOT_SPECIFIED, 16, AudioSystem.NOT_SPECIFIED,
            AudioSystem.NOT_SPECIFIED, AudioSystem.NOT_SPECIFIED, false));
    private static final CardMixer MIXER = new CardMixer();
    private static final long BUFFER_NANOS = 500_000_000L;

    @Override
    public Mixer.Info[] getMixerInfo() {
        return new Mixer.Info[] {INFO};
    }

    @Override
    public Mixer getMixer(Mixer.Info info) {
        if (!INFO.equals(info)) {
            throw new IllegalArgumentException("Not this card's mixer: " + info);
        }
        return MIXER;
    }

    private static final class CardMixer implements Mixer {
        private final List<CardLine> openLines = new CopyOnWriteArrayList<>();

        @Override public Mixer.Info getMixerInfo() { return INFO; }
        @Override public Line.Info[] getSourceLineInfo() { return new Line.Info[] {LINE_INFO}; }
        @Override public Line.Info[] getTargetLineInfo() { return new Line.Info[0]; }
        @Override public Line.Info[] getSourceLineInfo(Line.Info info) { return isLineSupported(info) ? getSourceLineInfo() : new Line.Info[0]; }
        @Override public Line.Info[] getTargetLineInfo(Line.Info info) { return new Line.Info[0]; }
        @Override public boolean isLineSupported(Line.Info info) { return info.matches(LINE_INFO); }
        @Override public int getMaxLines(Line.Info info) { return isLineSupported(info) ? AudioSystem.NOT_SPECIFIED : 0; }
        @Override public Line[] getSourceLines() { return openLines.toArray(new Line[0]); }
        @Override public Line[] getTargetLines() { return new Line[0]; }

        @Override
        public Line getLine(Line.Info info) {
            if (!isLineSupported(info)) {
                throw new IllegalArgumentException("Not supported: " + info);
            }
            return new CardLine(this);
        }

        @Override public void synchronize(Line[] lines, boolean maintainSync) { throw new IllegalArgumentException("No synchronization"); }
        @Override public void unsynchronize(Line[] lines) { throw new IllegalArgumentException("No synchronization"); }
        @Override public boolean isSynchronizationSupported(Line[] lines, boolean maintainSync) { return false; }
        @Override public Line.Info getLineInfo() { return new Line.Info(Mixer.class); }
        /**
         * Opening and closing the mixer do nothing, and it always reports itself open, where a
         * Java Sound mixer starts closed.
         */
        @Override public void open() { }
        @Override public void close() { }
        @Override public boolean isOpen() { return true; }
        @Override public Control[] getControls() { return new Control[0]; }
        @Override public boolean isControlSupported(Control.Type type) { return false; }
        @Override public Control getControl(Control.Type type) { throw new IllegalArgumentException("No controls"); }
        @Override public void addLineListener(LineListener listener) { }
        @Override public void removeLineListener(LineListener listener) { }
    }

    private static final class CardLine implements SourceDataLine {
        private final CardMixer mixer;
        private final FloatControl gain = new FloatControl(FloatControl.Type.MASTER_GAIN, -80f, 6.0206f, 0.01f, -1, 0f, "dB") {
        };
        private AudioFormat format;
        private boolean open;
        private boolean running;
        /** Bumped by stop, flush and close, which end a write in progress as on a real line. */
        private int generation;
        /** Frames taken by write, whether played or still in the buffer. */
        private long framesPlayed;
        /** When all that is written will have played. */
        private long playedUntil;

        CardLine(CardMixer mixer) {
            this.mixer = mixer;
        }

        /**
         * The buffer size is ignored, and no OPEN event reaches listeners, unlike a Java Sound
         * line.
         */
        @Override
        public synchronized void open(AudioFormat format, int bufferSize) {
            this.format = format;
            open = true;
            mixer.openLines.add(this);
        }

        @Override public void open(AudioFormat format) { open(format, AudioSystem.NOT_SPECIFIED); }
        @Override public void open() { open(new AudioFormat(44100f, 16, 2, true, false)); }

        /** Returns once the bytes fit in the buffer, that is, once all but its last half second has played. */
        @Override
        public synchronized int write(byte[] data, int offset, int length) {
            // A length that is not a whole number of frames loses its remainder here, where
            // SourceDataLine throws IllegalArgumentException.
            int frames = length / format.getFrameSize();
            playedUntil = Math.max(System.nanoTime(), playedUntil) + (long) (frames * 1e9 / format.getFrameRate());
            waitUntil(playedUntil - BUFFER_NANOS);
            framesPlayed += frames;
            // Stop, flush or close still report every byte as written, where a real line returns
            // only those written before.
            return length;
        }

        /** Waits until that time, or until stop, flush or close; an interrupt does not cut it short. */
        private void waitUntil(long time) {
            int startGeneration = generation;
            boolean interrupted = false;
            for (long left; open && running && generation == startGeneration && (left = time - System.nanoTime()) > 0; ) {
                try {
                    wait(left / 1_000_000 + 1);
                } catch (InterruptedException exception) {
                    interrupted = true;
                }
            }
            if (interrupted) {
                Thread.currentThread().interrupt();
            }
        }

        /** Stop, flush and close drop what the buffer holds. */
        private void endWrite() {
            generation++;
            playedUntil = 0;
            notifyAll();
        }

        @Override public synchronized void drain() { waitUntil(playedUntil); }
        @Override public synchronized void flush() { endWrite(); }
        @Override public synchronized void start() { running = true; }
        @Override public synchronized void stop() { running = false; endWrite(); }

        @Override
        public synchronized void close() {
            open = false;
            running = false;
            endWrite();
            mixer.openLines.remove(this);
        }

        @Override public synchronized boolean isOpen() { return open; }
        @Override public synchronized boolean isRunning() { return running; }
        /**
         * Active just mirrors running here, where a real line is active only while data actually
         * flows.
         */
        @Override public synchronized boolean isActive() { return running; }
        @Override public AudioFormat getFormat() { return format; }
        /**
         * Both are 0, unlike a real line, so a caller that writes only what available() reports
         * would write nothing.
         */
        @Override public int getBufferSize() { return 0; }
        @Override public int available() { return 0; }
        @Override public int getFramePosition() { return (int) framesPlayed; }
        @Override public long getLongFramePosition() { return framesPlayed; }
        @Override public long getMicrosecondPosition() { return (long) (framesPlayed * 1e6 / format.getFrameRate()); }
        @Override public float getLevel() { return AudioSystem.NOT_SPECIFIED; }
        @Override public Line.Info getLineInfo() { return LINE_INFO; }
        @Override public Control[] getControls() { return new Control[] {gain}; }
        @Override public boolean isControlSupported(Control.Type type) { return type == FloatControl.Type.MASTER_GAIN; }

        @Override
        public Control getControl(Control.Type type) {
            if (!isControlSupported(type)) {
                throw new IllegalArgumentException("No control " + type);
            }
            return gain;
        }

        /**
         * Listeners are dropped, so no START, STOP or CLOSE events are sent as a real line would
         * send them.
         */
        @Override public void addLineListener(LineListener listener) { }
        @Override public void removeLineListener(LineListener listener) { }
    }
}
