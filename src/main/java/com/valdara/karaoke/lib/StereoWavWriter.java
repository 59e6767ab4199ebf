/*
 * Writes a 16 kHz stereo 16-bit PCM WAV file from raw bytes. The constructor writes a 44-byte
 * header with zero sizes. writeBytes copies bytes in bulk into a 16 KB buffer, which is flushed
 * through the channel when full. close writes the rest and patches the size fields, so close must
 * come last.
 */
package com.valdara.karaoke.lib;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.channels.FileChannel;

final class StereoWavWriter {
    private RandomAccessFile file;
    private FileChannel channel;

    private ByteBuffer buffer;
    private int dataBytes;

    StereoWavWriter(String filename) throws FileNotFoundException, IOException {
        file = new RandomAccessFile(filename, "rw");

        channel = file.getChannel();

        buffer = ByteBuffer.allocate(16384).order(ByteOrder.LITTLE_ENDIAN);

        buffer.clear();

        buffer.putInt(0x46464952);
        buffer.putInt(0);// chunk size, filled in on close
        buffer.putInt(0x45564157);

        // "fmt" sub-chunk
        buffer.putInt(0x20746d66);// "fmt" prefix
        buffer.putInt(16);// The size of the rest of the "fmt" chunk
        buffer.putShort((short) 1);// ; 1 = uncompressed PCM (16-bit width)
        buffer.putShort((short) 2);// 2 = Stereo (2 channels)
        buffer.putInt(16000);
        // Byte rate is 16000 × 4 = 64000 per second, and block align is 4 bytes, one 16-bit sample
        // per channel.
        buffer.putInt(16000 * 4);
        buffer.putShort((short) 4);
        buffer.putShort((short) 16);// Bits per sample

        // "data" sub-chunk
        buffer.putInt(0x61746164);// "data" prefix
        buffer.putInt(0);

        buffer.flip();
        channel.write(buffer);
        buffer.clear();

        dataBytes = 0;
    }

    void close() throws IOException {
        buffer.flip();
        file.write(buffer.array(), 0, buffer.remaining());

        // Update headers

        file.seek(4);
        // RIFF size is the data plus the 36 header bytes after this field, stored little-endian
        // via reverseBytes; offset 40 holds the data size.
        file.writeInt(Integer.reverseBytes(dataBytes + 36));

        file.seek(40);
        file.writeInt(Integer.reverseBytes(dataBytes));

        // Close the file

        file.close();
        channel = null;
        file = null;
    }

    void writeBytes(byte[] data, int length) throws IOException {
        int fill, offset = 0;

        while (0 != length) {
            if (!buffer.hasRemaining()) {
                buffer.flip();
                channel.write(buffer);
                buffer.clear();
            }

            // Bytes are copied unchanged, so they must already be interleaved little-endian
            // frames. 20000 bytes go as 16384, a flush, then 3616.
            while ((fill = Math.min(buffer.remaining(), length)) > 0) {
                buffer.put(data, offset, fill);

                offset += fill;
                length -= fill;
                dataBytes += fill;
            }
        }
    }
}
