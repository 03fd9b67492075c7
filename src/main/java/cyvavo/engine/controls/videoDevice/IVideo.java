package cyvavo.engine.controls.videoDevice;

import cyvavo.engine.controls.VideoControl;

/**
 * Video player contract. unregisterOnVideoFinishedListener takes no argument, so it cannot select
 * one listener out of several.
 */
public interface IVideo {

    /**
     * JAVA_VIDEO is the only driver value defined.
     */
    public static enum VideoDriver {
        JAVA_VIDEO
    }

    /**
     * Set the video to play.
     *
     * @param videoPath the path of the video to play
     * @throws Exception if an error occurs
     */
    void setVideo(String videoPath) throws Exception;

    /**
     * Play the video.
     *
     * @throws Exception if an error occurs
     */
    void play() throws Exception;

    /**
     * Stop the video.
     *
     * @throws Exception if an error occurs
     */
    void stop() throws Exception;

    /**
     * Register a listener that is notified when the video has finished playing.
     *
     * @param listener The listener to register
     */
    void registerOnVideoFinishedListener(IOnVideoFinishedListener listener);

    /**
     * Unregister the video finished listener.
     */
    void unregisterOnVideoFinishedListener();

    /**
     * Gets the status of the video.
     *
     * @return VideoControl.Status
     */
    VideoControl.Status getStatus();

    /**
     * Allow multiple videos to play at the same time.
     *
     * @param allowMultiPlay true to allow multiple videos to play at the same time
     */
    void setAllowMultiPlay(boolean allowMultiPlay);

    /**
     * Gets the onset of the video.
     */
    long getOnset();

    /**
     * Gets the offset of the video.
     */
    long getOffset();

}
