/*
 * Prepares recorded audio for output: convert rewrites a mono or stereo WAV as stereo, encodeFile
 * copies a file as is, and mixFiles encodes a stereo WAV to AAC and muxes it with another file's
 * video track into an MP4. convert tries the mono reader first and switches to the stereo reader
 * when that reader throws UnsupportedEncodingException. convertWithProgress only delegates to
 * convert.
 */
package com.valdara.karaoke.lib;

import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.media.MediaMuxer;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * Works on 16 kHz 16-bit PCM WAV files with a 44-byte header, through the package's WAV readers
 * and writers.
 */
final class AudioCodec {

    /**
     * Writes a mono or stereo WAV as a stereo WAV (a mono sample goes to both channels), reporting
     * progress 0..1.
     */
    static void convert(String src, String dst, IApuListener.Progress listener) throws IOException {
        // Counts the data bytes after the 44-byte header; the floor of 1 keeps the progress
        // division defined for a file that is only a header or shorter.
        long total = Math.max(1, new File(src).length() - 44);
        StereoWavWriter out = new StereoWavWriter(dst);
        byte[] data = new byte[16384];
        // Each 2-byte mono sample becomes a 4-byte stereo frame, so 16384 input bytes fill all
        // 32768.
        byte[] frames = new byte[32768];
        long done = 0;
        int count;
        try {
            MonoWavReader in = new MonoWavReader(src);
            while (0 < (count = in.readBytes(data))) {
                // The bound i + 1 < count skips a trailing odd byte; each sample's two bytes are
                // copied in order into both channels.
                for (int i = 0; i + 1 < count; i += 2) {
                    frames[2 * i] = frames[2 * i + 2] = data[i];
                    frames[2 * i + 1] = frames[2 * i + 3] = data[i + 1];
                }
                // count & ~1 matches the loop above: a 101-byte read writes 200 bytes.
                out.writeBytes(frames, 2 * (count & ~1));
                listener.onProgress((double) (done += count) / total);
            }
        } catch (UnsupportedEncodingException e) {
            StereoWavReader in = new StereoWavReader(src);
            short[] left = new short[4096];
            short[] right = new short[4096];
            while (0 < (count = in.readStereoSamples(left, right))) {
                // Rewrapped on each pass so writing starts at offset 0; 4096 frames of 4 bytes use
                // 16384 of the bytes.
                ByteBuffer buffer = ByteBuffer.wrap(frames).order(ByteOrder.LITTLE_ENDIAN);
                for (int i = 0; i < count; i++)
                    buffer.putShort(left[i]).putShort(right[i]);
                out.writeBytes(frames, count * 4);
                listener.onProgress((double) (done += count * 4) / total);
            }
            in.close();
        }
        out.close();
    }

    static void convertWithProgress(String src, String dst, IApuListener.Progress listener) throws IOException, MediaFormatException {
        convert(src, dst, listener);
    }

    /**
     * Copies src to dst unchanged in 16 KB chunks until read returns -1 at end of file.
     */
    static void encodeFile(String src, String dst) throws IOException {
        InputStream in = new FileInputStream(src);
        OutputStream out = new FileOutputStream(dst);
        byte[] data = new byte[16384];
        int count;
        while (0 < (count = in.read(data)))
            out.write(data, 0, count);
        in.close();
        out.close();
    }

    /**
     * Muxes the camera take's video track with the stereo WAV encoded to AAC into an MP4.
     */
    static void mixFiles(String video, String audio, String out) throws IOException {
        MediaExtractor extractor = new MediaExtractor();
        extractor.setDataSource(video);
        MediaMuxer muxer = new MediaMuxer(out, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
        int videoTrack = -1;
        // Only the first track whose MIME type starts with video/ is taken; every other track of
        // that file is dropped.
        for (int i = 0; i < extractor.getTrackCount() && videoTrack < 0; i++) {
            MediaFormat format = extractor.getTrackFormat(i);
            if (format.getString(MediaFormat.KEY_MIME).startsWith("video/")) {
                extractor.selectTrack(i);
                videoTrack = muxer.addTrack(format);
            }
        }

        // Matches the WAV input, 16 kHz stereo, so samples are queued without resampling.
        MediaFormat format = MediaFormat.createAudioFormat(MediaFormat.MIMETYPE_AUDIO_AAC, 16000, 2);
        format.setInteger(MediaFormat.KEY_AAC_PROFILE, MediaCodecInfo.CodecProfileLevel.AACObjectLC);
        format.setInteger(MediaFormat.KEY_BIT_RATE, 64000);
        MediaCodec encoder = MediaCodec.createEncoderByType(MediaFormat.MIMETYPE_AUDIO_AAC);
        encoder.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
        encoder.start();

        StereoWavReader in = new StereoWavReader(audio);
        MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
        boolean inputDone = false;
        long frames = 0;
        int audioTrack = -1;
        while (true) {
            int index;
            // The 10 ms timeouts keep input and output alternating, so feeding the encoder does
            // not block draining it.
            if (!inputDone && 0 <= (index = encoder.dequeueInputBuffer(10000))) {
                ByteBuffer buffer = encoder.getInputBuffer(index).order(ByteOrder.LITTLE_ENDIAN);
                short[] left = new short[buffer.remaining() / 4];
                short[] right = new short[left.length];
                int count = in.readStereoSamples(left, right);
                for (int i = 0; i < count; i++)
                    buffer.putShort(left[i]).putShort(right[i]);
                // A short read is the last buffer and carries the end-of-stream flag, even when it
                // holds no frames.
                inputDone = count < left.length;
                // Timestamps count the frames queued so far: after 16000 frames the next buffer
                // starts at 1000000 µs.
                encoder.queueInputBuffer(index, 0, count * 4, frames * 1000000 / 16000,
                        inputDone ? MediaCodec.BUFFER_FLAG_END_OF_STREAM : 0);
                frames += count;
            }
            index = encoder.dequeueOutputBuffer(info, 10000);
            if (MediaCodec.INFO_OUTPUT_FORMAT_CHANGED == index) {
                // The video track was added earlier, so adding the audio track completes the set
                // and the muxer can start.
                audioTrack = muxer.addTrack(encoder.getOutputFormat());
                muxer.start();
            } else if (0 <= index) {
                // Codec-config buffers are skipped because the output format added above carries
                // them; empty buffers hold nothing to write.
                if (0 < info.size && 0 == (info.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG))
                    muxer.writeSampleData(audioTrack, encoder.getOutputBuffer(index), info);
                encoder.releaseOutputBuffer(index, false);
                if (0 != (info.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM))
                    break;
            }
        }
        in.close();
        encoder.stop();
        encoder.release();

        ByteBuffer sample = ByteBuffer.allocate(1 << 20);
        // Video is copied only after the audio is done, through a 1 MiB buffer, until
        // readSampleData returns -1; with no video track the loop is skipped.
        while (0 <= videoTrack && 0 <= (info.size = extractor.readSampleData(sample, 0))) {
            info.offset = 0;
            info.presentationTimeUs = extractor.getSampleTime();
            info.flags = extractor.getSampleFlags();
            muxer.writeSampleData(videoTrack, sample, info);
            extractor.advance();
        }
        extractor.release();
        muxer.stop();
        muxer.release();
    }
}
