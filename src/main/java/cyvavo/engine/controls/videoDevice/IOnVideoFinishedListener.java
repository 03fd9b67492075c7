package cyvavo.engine.controls.videoDevice;

/**
 * Callback type passed to IVideo.registerOnVideoFinishedListener.
 */
public interface IOnVideoFinishedListener {

    /**
     * Called when a video has finished playing.
     *
     * @param timeStamp the time stamp at which the video ended
     */
    public void onVideoFinished(long timeStamp);
}
