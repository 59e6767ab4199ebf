/*
 * Plays a stereo WAV file as 16 kHz mono PCM through an AudioTrack on its own thread. start
 * creates the track and the thread. run reads the two channels, picks one based on volume, and
 * writes it until the file ends or stop clears playerThread. pause and resume coordinate with run
 * through the object's monitor and shift startTime, so getPositionMs leaves out paused time. When
 * playback ends, the track and the file are released and the listener's onFinished is called.
 */
package com.valdara.karaoke.lib;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.UnsupportedEncodingException;

final class WavePlayer implements Runnable {

    private StereoWavReader file;
    private int minBufferSize;
    private short[] oBuf;
    /**
     * Each 128-sample buffer receives one channel from readStereoSamples, and wBuf is then
     * overwritten with the channel that was chosen.
     */
    private short[] wBuf;

    private double volume = 0.0;
    private boolean fullVolume;
    /**
     * Equals 1 when fullVolume is set and volume otherwise; run compares it with 0.5 to pick the
     * channel, so it does not change loudness.
     */
    private double effectiveVolume = 1.0f;

    private Listener source;
    private AudioTrack at;
    private volatile Thread playerThread;
    private volatile boolean paused = false;
    private long startTime;
    private long pausedPosition;

    /**
     * Returns the milliseconds since startTime, frozen at pausedPosition while paused, so 2.5e9 ns
     * gives 2500. It returns 0 until the thread records its start.
     */
    synchronized long getPositionMs() {
        return playerThread != null && startTime != -1
                ? (paused
                ? (long) ((pausedPosition - startTime) * 1e-6)
                : (long) ((System.nanoTime() - startTime) * 1e-6))
                : 0;
    }

    void setVolume(float vol) {
        // A setting of 60 gives a volume of 0.6, which is above 0.5 and so selects the first
        // channel.
        volume = vol * 0.01;
        effectiveVolume = fullVolume ? 1.0 : volume;
    }

    void open(String path) throws FileNotFoundException, UnsupportedEncodingException, IOException {
        file = new StereoWavReader(path);
    }

    void setFullVolume(boolean full) {
        this.fullVolume = full;
        effectiveVolume = fullVolume ? 1.0f : volume;
    }

    float getVolume() { return (float)volume * 100; }

    WavePlayer(Listener listener) {
        this.source = listener;
        this.minBufferSize = AudioTrack.getMinBufferSize(16000,
                AudioFormat.CHANNEL_OUT_MONO,
                AudioFormat.ENCODING_PCM_16BIT);

        this.oBuf = new short[128];
        this.wBuf = new short[128];
        this.startTime = -1;
    }

    void start() {
        // A startTime of -1 makes getPositionMs report 0 until run records the real start.
        this.startTime = -1;

        this.at = new AudioTrack(AudioManager.STREAM_MUSIC,
                    16000,
                    AudioFormat.CHANNEL_OUT_MONO,
                    AudioFormat.ENCODING_PCM_16BIT,
                    minBufferSize * 2,
                    AudioTrack.MODE_STREAM);

        this.paused = false;
        this.playerThread = new Thread(this, "WaveAudioPlayer");

        this.playerThread.start();
    }

    synchronized void pause() {
        if (this.playerThread != null) {
            this.paused = true;
            at.pause();
            pausedPosition = System.nanoTime();
            try {
                // Seeks the file to the elapsed milliseconds at the moment of pausing.
                file.seekTo((long)((this.pausedPosition - this.startTime) * 1e-6));
            } catch(IOException e) {}
        }
    }

    synchronized void resume() {
        if (this.playerThread != null) {
            at.play();
            this.paused = false;
            notifyAll();
        }
    }

    void stop() {
        // Clearing playerThread ends the run loop at its next check, and the interrupt wakes a
        // paused wait, which run treats as the end.
        Thread temp = this.playerThread;
        this.playerThread = null;
        if (temp != null) temp.interrupt();
    }

    @Override
    public void run() {
        this.at.play();

        int samplesRead;
        Thread current;
        
        current = Thread.currentThread();
        // Set on the player thread after play begins, so the position is counted from this point.
        this.startTime = System.nanoTime();

        while (this.playerThread == current) {
            try {
                synchronized (this) {
                    while (this.paused) {
                        wait();
                        if (! this.paused) {
                            // Moves startTime later by the length of the pause, so a 3 s pause
                            // adds 3e9 ns and the position stays continuous.
                            this.startTime += System.nanoTime() - this.pausedPosition;
                        }
                    }
                }

                // A read that returns 0 samples means the end of the file and ends playback.
                if ((samplesRead = file.readStereoSamples(oBuf, wBuf)) == 0)
                    break;

                // above half volume the first channel is played, else the second
                for(int i = 0;i< samplesRead;i++) {
                    wBuf[i] = 0.5 < this.effectiveVolume ? this.oBuf[i] : wBuf[i];
                }

                at.write(wBuf, 0, samplesRead);
            } catch (InterruptedException e) {
                break;
            } catch (IOException e) {
                break;
            }
        }
        at.stop();
        at.pause();
        at.flush();
        // Once released, the track cannot be used again; a later start creates a new one.
        at.release();

        this.paused = false;
        try {
            file.close();
            file = null;
        } catch (IOException e) {
            e.printStackTrace();
        }

        this.playerThread = null;
        // Called whether playback ended at the end of the file, through stop, or on an IO error.
        this.source.onFinished();
    }
}
