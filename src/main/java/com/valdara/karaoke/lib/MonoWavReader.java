package com.valdara.karaoke.lib;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * Reads a 44-byte WAV header and accepts only PCM, mono, 16000 Hz, 16-bit files. Sample bytes are
 * then read raw, straight after the header.
 */
class MonoWavReader {
	private BufferedInputStream input;
	private int frameCount;

	MonoWavReader(String filename) throws IOException {

		try {
			// Open the file
			input = new BufferedInputStream(new FileInputStream(new File(
					filename)));

			ByteBuffer buffer = ByteBuffer.allocate(44).order(
					ByteOrder.LITTLE_ENDIAN);

			// Read WAV Header
			int numRead = input.read(buffer.array());
			// A file shorter than 44 bytes skips every check, leaving frameCount at 0 and the
			// stream open for reading.
			if (44 == numRead) {
				buffer.position(0);

				// "RIFF" chunk descriptor
				if (0x46464952 != buffer.getInt()) {
					throw new UnsupportedEncodingException(
							"File format not supported - 0x8001");
				}
				buffer.getInt(); // chunk size
				if (0x45564157 != buffer.getInt())
					throw new UnsupportedEncodingException(
							"File format not supported - 0x8002");// "WAVE" format

				// "fmt" sub-chunk
				if (0x20746d66 != buffer.getInt())
					throw new UnsupportedEncodingException(
							"File format not supported - 0x8003");// "fmt" prefix
				if (16 != buffer.getInt())
					throw new UnsupportedEncodingException(
							"File format not supported - 0x8004");// The size of the rest of the "fmt" chunk
				short audioFormat = buffer.getShort(); // ; 1 = uncompressed
														// PCM (16-bit width)
				if (1 != audioFormat)
					throw new UnsupportedEncodingException(
							"File format not supported - 0x8005");
				if (1 != buffer.getShort())
					throw new UnsupportedEncodingException(
							"File format not supported - 0x8005");// 1 = Mono (only 1 channel supported)
				if (16000 != buffer.getInt())
					throw new UnsupportedEncodingException(
							"File format not supported - 0x8006");
				buffer.getInt(); // byte rate
				buffer.getShort(); // block align
				if (16 != buffer.getShort())
					throw new UnsupportedEncodingException(
							"File format not supported - 0x8007");// Bits per sample

				// "data" sub-chunk
				if (0x61746164 != buffer.getInt())
					throw new UnsupportedEncodingException(
							"File format not supported - 0x8008");// "data" prefix
				// Data chunk size divided by 2, the bytes of one mono 16-bit frame: a size of 64000
				// bytes gives 32000.
				frameCount = buffer.getInt() / 2;
			}
		} catch (UnsupportedEncodingException e) {
			// Only a rejected header closes the stream before rethrowing.
			if (null != input) {
				input.close();
				input = null;
			}
			throw e;
		}
	}

	int getFrameCount() {
		return this.frameCount;
	}

	/**
	 * Returns the count of bytes read, or -1 at end of file.
	 */
	int readBytes(byte[] data) throws IOException {
		return input.read(data);
	}
}
