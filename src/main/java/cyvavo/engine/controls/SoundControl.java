package cyvavo.engine.controls;

import cyvavo.engine.Events;
import cyvavo.engine.Timing;
import cyvavo.engine.io.WavReader;

import java.io.File;

import static org.lwjgl.openal.AL10.*;

/**
 * A 16-bit WAV file from "stimuli/" played through OpenAL, on the context that GraphicsNanoVG
 * opened. The file is loaded when it is evaluated; Page calls play() at the page's vSync or at the
 * control's start time.
 */
public class SoundControl extends BaseControl {
    String soundOrig;
    String sound;

    boolean endPage = false;

    int buffer = 0;
    int source = 0;

    /**
     * Timing stamps of the start and the end of playback, -1 until they happen.
     */
    long onset = -1;
    long offset = -1;

    Thread watcher;
    volatile boolean stopped = false;

    public SoundControl(String name) {
        super(ControlType.SOUND, name);
    }

    public String getOrigSound() {
        return soundOrig;
    }

    public String getSound() {
        return sound;
    }

    public void setSound(String path) {
        this.soundOrig = path;
    }

    public long getOnset() {
        return onset;
    }

    public long getOffset() {
        return offset;
    }

    public boolean getEndPageOnFinish() {
        return endPage;
    }

    /**
     * With true, the end of playback ends the page with SOUNDFINISHED.
     */
    public void setEndPageOnFinish(boolean endPage) {
        this.endPage = endPage;
    }

    public void setSoundEval(String value) throws Exception {
        try {
            sound = value;
            if (new File("stimuli/" + sound).exists() == false) {
                throw new Exception("");
            }
            WavReader reader = new WavReader();
            float[] samples = reader.readFromFile("stimuli/" + sound);
            short[] data = new short[samples.length];
            for (int i = 0; i < samples.length; i++) {
                data[i] = (short) Math.round(samples[i] * 32768f);
            }
            // a new trial's sound replaces the one loaded before
            freeSound();
            buffer = alGenBuffers();
            alBufferData(buffer, reader.getChannelCount() == 2 ? AL_FORMAT_STEREO16 : AL_FORMAT_MONO16, data, (int) reader.getSampleRate());
            source = alGenSources();
            alSourcei(source, AL_BUFFER, buffer);
            if (alGetError() != AL_NO_ERROR) {
                throw new Exception("OpenAL error");
            }
        } catch (Exception ex) {
            throw new Exception("Can`t load sound: " + soundOrig + "\nEvaluated to: " + sound + "\n" + ex.getMessage());
        }
    }

    public void play() throws Exception {
        if (source == 0) {
            return;
        }
        // playing again starts from the beginning
        stop();
        stopped = false;
        alSourcePlay(source);
        onset = Timing.getTimeStamp();
        offset = -1;
        // OpenAL only reports a state, so a thread polls it to stamp the end of playback
        watcher = new Thread(() -> {
            try {
                while (alGetSourcei(source, AL_SOURCE_STATE) == AL_PLAYING && !stopped) {
                    Thread.sleep(1);
                }
            } catch (InterruptedException ex) {
            }
            offset = Timing.getTimeStamp();
            // a sound stopped by cleanup does not end the next page
            if (endPage && !stopped) {
                Events.soundEventReceived = offset;
            }
        });
        watcher.setDaemon(true);
        watcher.start();
    }

    public void stop() throws Exception {
        stopped = true;
        if (source != 0) {
            alSourceStop(source);
        }
        if (watcher != null) {
            watcher.join();
            watcher = null;
        }
    }

    void freeSound() throws Exception {
        stop();
        if (source != 0) {
            alDeleteSources(source);
            source = 0;
        }
        if (buffer != 0) {
            alDeleteBuffers(buffer);
            buffer = 0;
        }
    }

    @Override
    public void cleanup() throws Exception {
        freeSound();
    }
}
