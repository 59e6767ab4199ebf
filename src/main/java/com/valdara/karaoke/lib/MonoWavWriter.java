/*
 * Writes a 16 kHz mono 16-bit PCM WAV file. The constructor writes a 44-byte header with zero
 * sizes. writeShorts packs samples little-endian into a 16 KB buffer, which is flushed through the
 * file channel when full. close writes what remains and patches both size fields, so close must be
 * the last call; until then the header sizes stay zero.
 */
package com.valdara.karaoke.lib;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.channels.FileChannel;

final class MonoWavWriter {
    private RandomAccessFile file;
    private FileChannel channel;

    private ByteBuffer buffer;
    private int dataBytes;

    MonoWavWriter(String filename) throws FileNotFoundException, IOException {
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
        buffer.putShort((short) 1);// 1 = Mono (only 1 channel supported)
        buffer.putInt(16000);
        // Byte rate is 16000 frames × 2 bytes = 32000 per second, and block align is 2.
        buffer.putInt(16000 * 2);
        buffer.putShort((short) 2);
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
        // RIFF size is the data plus the 36 header bytes after this field. reverseBytes turns
        // writeInt's big-endian order into WAV's little-endian order. 64000 data bytes give 64036.
        file.writeInt(Integer.reverseBytes(dataBytes + 36));

        file.seek(40);
        file.writeInt(Integer.reverseBytes(dataBytes));

        // Close the file

        file.close();
        channel = null;
        file = null;
    }

    void writeShorts(short[] data, int length) throws IOException {
        int fill, offset = 0;

        while (0 != length) {
            if (!buffer.hasRemaining()) {
                buffer.flip();
                channel.write(buffer);
                buffer.clear();
            }

            // Copies as many shorts as fit, then the outer loop flushes: 10000 shorts go as 8192,
            // a flush, then 1808.
            while ((fill = Math.min(buffer.remaining() / 2, length)) > 0) {
                for (int i = 0; i < fill; i++) {
                    buffer.putShort(data[offset]);
                    offset++;
                }

                length -= fill;
                dataBytes += fill * 2;
            }
        }
    }
}
