/*
 * Reads an audio file through javax.sound.sampled, keeps the file's own format in fields exposed
 * by getters, and returns the audio converted to 16-bit signed little-endian PCM decoded to
 * floats. The returned array interleaves channels frame by frame, and split() separates a
 * two-channel array into its first and second channel. The format fields are set only once
 * readFromFile has run.
 */
package cyvavo.engine.io;

import java.io.File;

import javax.sound.sampled.AudioFileFormat;
import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;

public class WavReader {

    public float getSampleRate() {
        return sampleRate;
    }

    public int getChannelCount() {
        return channelCount;
    }

    public int getFrameSize() {
        return frameSize;
    }

    public long getFrameLength() {
        return frameLength;
    }

    public int getSampleSize() {
        return sampleSize;
    }

    public AudioFormat.Encoding getEncoding() {
        return encoding;
    }

    public boolean isBigEndian() {
        return isBigEndian;
    }

    float sampleRate;
    int channelCount;
    int frameSize;
    long frameLength;
    int sampleSize;
    AudioFormat.Encoding encoding;
    boolean isBigEndian;

    /**
     * The format fields are the file's; the data is converted to 16-bit little-endian samples
     * and decoded, whatever the file's format.
     */
    public float[] readFromFile(String path) throws Exception {
        File file = new File(path);
        try (AudioInputStream is = AudioSystem.getAudioInputStream(file)) {
            AudioFileFormat aff = AudioSystem.getAudioFileFormat(file);
            this.sampleRate = aff.getFormat().getSampleRate();//sample rate
            channelCount = aff.getFormat().getChannels();
            // This can be AudioSystem.NOT_SPECIFIED (-1) when the file does not state its length.
            this.frameLength = aff.getFrameLength();
            frameSize = aff.getFormat().getFrameSize();
            sampleSize = aff.getFormat().getSampleSizeInBits();
            isBigEndian = aff.getFormat().isBigEndian();
            encoding = aff.getFormat().getEncoding();

            // The conversion keeps the sample rate and channel count and changes only sample size,
            // sign and byte order, so a two-channel file yields two floats per frame.
            return decodeLE16(AudioSystem.getAudioInputStream(new AudioFormat(sampleRate, 16, channelCount, true, false), is).readAllBytes());
        }
    }

    // splits interleaved two-channel samples into two arrays
    public static float[][] split(float[] floatAr) {
        float[][] splitFloats = new float[2][];
        // With an odd-length array the last sample is dropped, e.g. [a, b, c, d, e] gives [a, c]
        // and [b, d].
        int len = floatAr.length / 2;

        splitFloats[0] = new float[len];
        splitFloats[1] = new float[len];
        int index = 0;
        for (int i = 0; i < len; i++) {

            splitFloats[0][i] = floatAr[index++];
            splitFloats[1][i] = floatAr[index++];

        }
        return splitFloats;
    }

    // decodes 16-bit little-endian samples to floats in [-1, 1); an odd last byte is dropped
    public static float[] decodeLE16(byte[] byteAr) {
        float[] floatAr = new float[byteAr.length / 2];
        for (int i = 0, j = 0; i + 1 < byteAr.length; i += 2, j++) {
            // The second byte is the high byte, e.g. bytes 0x00, 0x80 give short -32768 and -1.0,
            // while 0xFF, 0x7F give 32767 and about 0.99997.
            short value = (short) (((byteAr[i + 1] & 0xff) << 8) | (byteAr[i] & 0xff));
            floatAr[j] = value / 32768.0f;
        }

        return floatAr;
    }
}
