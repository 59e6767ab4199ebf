/*
 * Blocking ring buffer of 16-bit samples passed between a writer thread and a reader thread. write
 * waits for free space and readInto waits for enough samples, and each wakes the other. close
 * wakes both, and they then return -1. Indices wrap with a bit mask, which relies on the capacity
 * of 8192 being a power of two.
 */
package com.valdara.karaoke.lib;

import java.nio.ShortBuffer;

final class ShortRingBuffer {

    private int frameSize;
    private short[] buffer;
    private int writePos;
    private int readPos;
    private volatile boolean closed = false;
    private int available;

    private final int capacity = 4096 * 2;

    ShortRingBuffer(int frameSize) {
        this.buffer = new short[capacity];
        this.frameSize = frameSize;
        reset();
    }

    synchronized int readInto(ShortBuffer output, int count) throws InterruptedException {
        int result;
        while (available < count && ! closed) {
            wait();
        }

        if (closed) {
            result = -1;
        } else {
            result = count;

            // The copy is split at the end of the array: readPos 8000 with count 400 copies 192
            // samples from the tail and 208 from the start.
            int count1 = capacity - readPos;
            if (count <= count1) {
                output.put(buffer, readPos, count);
            } else {
                output.put(buffer, readPos, count1);
                output.put(buffer, 0, count - count1);
            }

            // Only frameSize samples are consumed per read, whatever count was copied.
            this.readPos += frameSize;
            this.readPos &= (capacity - 1);
            available -= frameSize;
            notifyAll();
        }
        return result;
    }

    synchronized int write(short[] samples, int length) throws InterruptedException {
        int result;
        while (capacity - available < length && ! closed) {
            wait();
        }

        if (closed) {
            result = -1;
        } else {
            result = length;
            int count1 = capacity - writePos;
            if (length <= count1) {
                System.arraycopy(samples, 0, buffer, writePos, length);
            } else {
                System.arraycopy(samples, 0, buffer, writePos, count1);
                System.arraycopy(samples, count1, buffer, 0, length - count1);
            }

            this.writePos += length;
            this.writePos &= (capacity - 1);
            available += length;
            notifyAll();
        }
        return result;
    }

    /**
     * Not synchronized. The constructor calls it, and because it clears closed, a closed buffer
     * can be used again.
     */
    void reset() {
        this.closed = false;
        this.available = 0;
        this.readPos = 0;
        this.writePos = 0;
    }

    synchronized void close() {
        this.closed = true;
        notifyAll();
    }
}
