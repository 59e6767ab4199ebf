/*
 * Runs two threads on this one Runnable, told apart by identity: capture reads the microphone into
 * the WAV writer and the ring, and processing drains the ring into Native.processSamples.
 * configure must precede either start method. pause, resume, stop and getPosition share the clock
 * fields under the object lock, and isReady reports when no thread is left running.
 */
package com.valdara.karaoke.lib;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.widget.VideoView;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.ShortBuffer;

/**
 * Plays the guide (WavePlayer, or the VideoView in video mode) and moves the microphone through a
 * ShortRingBuffer into Native.processSamples, keeping the raw take in Storage.getRawAudioFile(). Capture
 * keeps pace with the play position, so a song takes its real length.
 */
final class ScoringSession implements Runnable {
    private final Listener listener;
    private int sampleRate;
    private int frameSize;
    private float gain = 100;
    private WavePlayer player;
    private VideoView videoView;
    private AudioRecord recorder;
    private MonoWavWriter writer;
    private ShortRingBuffer ring;
    private volatile Thread captureThread, processThread;
    private volatile boolean paused;
    /**
     * Counts live threads: start adds 2 and each thread takes 1 away as it ends.
     */
    private volatile int running;
    private long startTime, pausedAt;

    ScoringSession(Listener listener) {
        this.listener = listener;
    }

    void configure(int sampleRate, int recBufferSize) {
        this.sampleRate = sampleRate;
        // Converts bytes to 16-bit samples: a 2048-byte buffer gives 1024-sample frames.
        this.frameSize = recBufferSize / 2;
    }

    void startRecording(String path) throws IOException {
        videoView = null;
        player = new WavePlayer(listener);
        player.open(path);
        player.setVolume(gain);
        start();
        player.start();
    }

    void startWithVideo(VideoView view) throws IOException {
        player = null;
        videoView = view;
        start();
        view.start();
    }

    private void start() throws IOException {
        writer = new MonoWavWriter(Storage.getRawAudioFile().getAbsolutePath());
        ring = new ShortRingBuffer(frameSize);
        // The record buffer is frameSize * 8 bytes, four frames of 16-bit samples.
        recorder = new AudioRecord(MediaRecorder.AudioSource.MIC, sampleRate, AudioFormat.CHANNEL_IN_MONO,
                AudioFormat.ENCODING_PCM_16BIT, frameSize * 8);
        synchronized (this) {
            running += 2;
            paused = false;
            startTime = System.nanoTime();
            captureThread = new Thread(this, "ScoringCapture");
            processThread = new Thread(this, "ScoringProcess");
        }
        captureThread.start();
        processThread.start();
    }

    @Override
    public void run() {
        Thread me = Thread.currentThread();
        // The threads work on locals, so a later start that replaces these fields does not change
        // them.
        ShortRingBuffer ring = this.ring;
        if (me == processThread) {
            ShortBuffer data = ByteBuffer.allocateDirect(frameSize * 2).order(ByteOrder.nativeOrder()).asShortBuffer();
            try {
                // This thread never checks captureThread; it ends only when readInto returns zero
                // or less or it is interrupted.
                while (ring.readInto(data, frameSize) > 0) {
                    Native.processSamples(data, frameSize);
                    data.clear();
                }
            } catch (InterruptedException e) {
            }
        } else {
            AudioRecord recorder = this.recorder;
            MonoWavWriter writer = this.writer;
            short[] buffer = new short[frameSize];
            long captured = 0;
            recorder.startRecording();
            try {
                while (captureThread == me) {
                    synchronized (this) {
                        while (paused && captureThread == me)
                            wait();
                    }
                    // Capture never runs ahead of the play clock: at 16000 Hz, 1024-sample frames
                    // and 500 ms, 8000 samples are allowed, so with 7168 captured it sleeps.
                    if (captured + frameSize > getPosition() * sampleRate / 1000) {
                        Thread.sleep(10);
                        continue;
                    }
                    int count = recorder.read(buffer, 0, frameSize);
                    if (0 < count) {
                        writer.writeShorts(buffer, count);
                        ring.write(buffer, count);
                        captured += count;
                    }
                }
            } catch (InterruptedException | IOException e) {
            }
            // A read or write failure also ends up here, and the recorder and writer are still
            // closed.
            recorder.stop();
            recorder.release();
            try {
                writer.close();
            } catch (IOException e) {
            }
        }
        synchronized (this) {
            running--;
        }
    }

    synchronized void pause() {
        if (captureThread != null && !paused) {
            paused = true;
            pausedAt = System.nanoTime();
        }
        if (player != null)
            player.pause();
        else if (videoView != null)
            videoView.pause();
    }

    synchronized void resume() {
        if (paused) {
            // Shifting the start by the pause length keeps pauses out of the position: a 2 s pause
            // moves startTime 2e9 ns later.
            startTime += System.nanoTime() - pausedAt;
            paused = false;
            // Wakes the capture thread waiting in its pause loop.
            notifyAll();
        }
        if (player != null)
            player.resume();
        else if (videoView != null)
            videoView.start();
    }

    // May run on the processing thread itself (song end), so it only signals and never waits.
    synchronized void stop() {
        // Clearing captureThread ends the capture loop, notifyAll wakes it if paused, and
        // startTime 0 makes getPosition return 0.
        captureThread = null;
        startTime = 0;
        paused = false;
        notifyAll();
        // Closing the ring is the only stop signal the processing thread gets.
        if (ring != null)
            ring.close();
        if (player != null)
            player.stop();
        if (videoView != null)
            videoView.stopPlayback();
    }

    boolean isReady() {
        return running == 0;
    }

    float getGain() {
        return gain;
    }

    void setGain(float gain) {
        this.gain = gain;
        if (player != null)
            player.setVolume(gain);
    }

    synchronized long getPosition() {
        // Returns milliseconds since start minus pauses, frozen at pausedAt while paused, and 0
        // before start or after stop.
        return startTime == 0 ? 0 : ((paused ? pausedAt : System.nanoTime()) - startTime) / 1000000;
    }
}
