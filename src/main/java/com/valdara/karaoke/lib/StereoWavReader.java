/*
 * Reads a 16 kHz stereo 16-bit PCM WAV file into separate left and right sample arrays. Only a
 * canonical 44-byte header is accepted; any other header makes the constructor close the file and
 * throw UnsupportedEncodingException. readStereoSamples decodes interleaved frames through a 64 KB
 * read buffer. seekTo moves the channel by milliseconds and empties that buffer so that reading
 * continues from the new spot.
 */
package com.valdara.karaoke.lib;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.channels.FileChannel;

class StereoWavReader {
    private RandomAccessFile file;
    private FileChannel channel;
    private int sampleRate;
    private int blockAlign;

    /**
     * Counts frames in the data chunk, 4 bytes each: 64000 data bytes give 16000 frames, one
     * second.
     */
    private int totalSamples = 0;

    private long dataOffset;
    private byte[] chunk;
    private ByteBuffer readBuffer;

    StereoWavReader(String filename) throws FileNotFoundException,
            UnsupportedEncodingException, IOException {
        try {
            file = new RandomAccessFile(filename, "r");
            channel = file.getChannel();

            ByteBuffer buffer = ByteBuffer.allocate(44).order(
                    ByteOrder.LITTLE_ENDIAN);

            // A file shorter than the 44-byte header is rejected like a wrong header.
            if (44 == channel.read(buffer)) {
                // Rewinds the buffer, which channel.read left at its end, before parsing.
                buffer.position(0);

                // "RIFF" chunk descriptor
                if (0x46464952 != buffer.getInt())
                    throw new UnsupportedEncodingException(
                            "File format not supported");
                // Chunk size
                buffer.getInt();
                if (0x45564157 != buffer.getInt())
                    throw new UnsupportedEncodingException(
                            "File format not supported");
                // "WAVE" prefix

                // "fmt " sub-chunk
                if (0x20746d66 != buffer.getInt())
                    throw new UnsupportedEncodingException(
                            "File format not supported");
                // "fmt " prefix
                if (16 != buffer.getInt())
                    throw new UnsupportedEncodingException(
                            "File format not supported");
                // The size of the rest of the "fmt" chunk
                if (1 != buffer.getShort())
                    throw new UnsupportedEncodingException(
                            "File format not supported");
                // 1 = uncompressed PCM (16-bit width)
                if (2 != buffer.getShort())
                    throw new UnsupportedEncodingException(
                            "File format not supported");
                // 2 = Stereo (only 2 channel supported)

                sampleRate = buffer.getInt();
                // Only 16000 is accepted, so seekTo always converts at 16 frames per ms.
                if (16000 != sampleRate)
                    throw new UnsupportedEncodingException(
                            "File format not supported");
                // SampleRate should be 16000

                buffer.getInt();
                // ByteRate
                blockAlign = buffer.getShort();
                // BlockAlign
                if (16 != buffer.getShort())
                    throw new UnsupportedEncodingException(
                            "File format not supported");
                // Bit per sample

                // "data" sub-chunk
                if (0x61746164 != buffer.getInt())
                    throw new UnsupportedEncodingException(
                            "File format not supported");
                // "data" prefix
                totalSamples = buffer.getInt() / 4;
                // Size of the data

                dataOffset = channel.position();

                chunk = new byte[20480];

                readBuffer = ByteBuffer.allocate(65536);
                // Flipping the empty buffer makes hasRemaining false, so the first read refills
                // it.
                readBuffer.flip();
            } else {
                throw new UnsupportedEncodingException(
                        "File format not supported");
            }
        } catch (UnsupportedEncodingException e) {
            if (null != file) {
                file.close();
                file = null;
            }
            throw e;
        }
    }

    /**
     * Fills L and R with up to L.length frames and returns the count, which is lower at end of
     * file. R must be at least as long as L. length counts the 16-bit values still wanted, two per
     * frame.
     */
    int readStereoSamples(short[] L, short[] R) throws IOException {
        int fill, offset = 0, length = L.length * 2;

        while (0 != length) {
            if (!readBuffer.hasRemaining()) {
                readBuffer.clear();
                // At end of stream, returns the frames decoded so far and leaves the buffer empty.
                if (-1 == channel.read(readBuffer)) {
                    readBuffer.flip();
                    return offset;
                }
                readBuffer.flip();
            }

            // Each copy is bounded by the array, the buffered bytes and the bytes still wanted:
            // L.length 1024 asks for 4096 bytes.
            while ((fill = Math.min(chunk.length, Math.min(
                    readBuffer.remaining(), length * 2))) > 0) {
                readBuffer.get(chunk, 0, fill);
                for (int i = 0; i < fill; i += 4) {
                    // Little-endian bytes: the low byte is masked to stop sign extension and the
                    // high byte keeps the sign, so 0x34, 0x12 gives 0x1234 and 0x00, 0xFF gives
                    // -256.
                    L[offset] = (short) ((chunk[i] & 0xFF) | (chunk[i + 1] << 8));
                    R[offset] = (short) ((chunk[i + 2] & 0xFF) | (chunk[i + 3] << 8));
                    offset++;
                }
                length -= fill / 2;
            }
        }

        return offset;
    }

    void close() throws IOException {
        if (null != file) {
            file.close();
            totalSamples = 0;
            file = null;
        }
        if (null != channel) {
            channel.close();
            channel = null;
        }
    }

    /**
     * Converts ms to a frame, clamps it to 0..totalSamples and positions the channel: 1500 ms is
     * frame 24000, which is byte 44 + 24000 × 4 = 96044 when blockAlign is 4.
     */
    synchronized void seekTo(long milliseconds) throws IOException {
        long position = (int) ((milliseconds * 0.001) * sampleRate);

        if (position >= 0) {
            if (totalSamples < position) {
                position = totalSamples;
            }
        } else {
            position = 0;
        }

        channel.position(dataOffset + position * blockAlign);

        // Discards bytes buffered from the old position so the next read refills from the new one.
        readBuffer.clear();
        readBuffer.flip();
    }
}
