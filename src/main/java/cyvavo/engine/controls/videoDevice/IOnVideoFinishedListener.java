package cyvavo.engine.controls.videoDevice;

/**
 * Callback type passed to IVideo.registerOnVideoFinishedListener.
 */
public interface IOnVideoFinishedListener {

    /**
     * Called when a video has finished playing.
     *
     * @param startPlayingAfterTime time value passed to the listener
     */
    public void onVideoFinished(long startPlayingAfterTime);
}
