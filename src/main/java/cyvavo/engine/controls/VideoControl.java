/*
 * A screen control that opens a video file under the "stimuli/" folder in a MoviePlayer and tracks
 * a play status through play, pause, resume and stop. setVideo stores the path, and load() or
 * setVideoEval opens the player, which must happen before render or filledQueueIsEmpty is called.
 * Each render advances the player, uploads the current frame and draws it as a textured quad. The
 * quad is scaled to fit the control's width and height while keeping the video's aspect ratio,
 * then aligned by xAlign and yAlign and optionally rotated about the screen centre. When
 * syncTexture reports no frame, the registered finish listener fires, or the status becomes
 * STOPPED if the last frame is not kept; cleanup closes the player unless cleanup was disallowed.
 */
package cyvavo.engine.controls;

import cyvavo.engine.Events;
import cyvavo.engine.Timing;
import cyvavo.engine.controls.videoDevice.IOnVideoFinishedListener;
import cyvavo.engine.graphics.Graphics;
import cyvavo.engine.graphics.openglnanovg.GraphicsNanoVG;

import java.awt.Color;
import java.io.File;

import net.indiespot.media.MoviePlayer;

import org.lwjgl.opengl.GL11;

public class VideoControl extends BaseControl {
    /**
     * Path as given to setVideo; load() opens it and the load error messages quote it, while video
     * holds the path that was actually opened.
     */
    String videoOrig;
    String video;

    boolean endPage=false;

    MoviePlayer moviePlayer;

    Color overlayColor = Color.WHITE;

    int rotation = 0;

    public enum Status {
        IDLE, LOADED, PLAYING, STOPPED, PAUSED, ERROR
    }

    /**
     * Loading leaves the status IDLE; only the playback methods and the end-of-video branch in
     * render change it.
     */
    Status status = Status.IDLE;

    boolean keepVideoOnEnd = true;

    IOnVideoFinishedListener onVideoFinishedListener;

    /**
     * Incremented at the start of every render, so it reads 0 after the first frame is drawn.
     */
    public int count = -1;

    public VideoControl(String name) {
        super(ControlType.VIDEO, name);
    }

    public String getVideoEval() {
        return video;
    }

    /**
     * Only the first call opens a player, because any later call returns at once once a player
     * exists; it then blocks, polling every millisecond, until at least one decoded frame is
     * queued.
     */
    public void setVideoEval(String value) throws Exception {
        // no point, if the video is already loaded
        if (moviePlayer != null) return;

        try {
            video = value;
            if (new File("stimuli/" + video).exists() == false) {
                // A missing file throws an exception with an empty message, which the catch below
                // wraps, so the final message ends after the evaluated path.
                throw new Exception("");
            }
            moviePlayer = new MoviePlayer(new File("stimuli/" + video));
            // wait until the first frames are decoded
            while (moviePlayer.movie.videoStream().filledQueueIsEmpty()) {
                Timing.sleep(1);
            }
        } catch (Exception ex) {
            throw new Exception("Can`t load video: " + videoOrig + "\nEvaluated to: " + video + "\n" + ex.getMessage());
        }


    }

    public void load() throws Exception {
        load(videoOrig);
    }

    /**
     * Unlike setVideoEval, this opens a new player even when one already exists.
     */
    public void load(String path) throws Exception {
        try {
            video = path;
            if (new File("stimuli/" + video).exists() == false) {
                throw new Exception("");
            }
            moviePlayer = new MoviePlayer(new File("stimuli/" + video));
            // wait until the first frames are decoded
            while (moviePlayer.movie.videoStream().filledQueueIsEmpty()) {
                Timing.sleep(1);
            }
        } catch (Exception ex) {
            throw new Exception("Can`t load video: " + videoOrig + "\nEvaluated to: " + video + "\n" + ex.getMessage());
        }
    }

    public String getOrigVideo() {
        return videoOrig;
    }

    public String getVideo() {
        return video;
    }

    public void setVideo(String path) {
        this.videoOrig = path;
    }

    public void setOverlayColor(Color overlayColor) {
        this.overlayColor = overlayColor;
    }

    public Color getOverlayColor() {
        return overlayColor;
    }

    public void setRotation(int rotation) {
        this.rotation = rotation;
    }

    /**
     * From IDLE, LOADED, STOPPED or PAUSED this calls resume on the player; it does nothing when
     * already playing or when nothing is loaded.
     */
    public void play() throws Exception {
        if (moviePlayer != null && status != Status.PLAYING) {
            moviePlayer.resume();
            status = Status.PLAYING;
        }

    }

    public void stop() throws Exception {
        if (moviePlayer != null && status != Status.STOPPED) {
            moviePlayer.stop();
            status = Status.STOPPED;
        }
    }

    public void pause() throws Exception {
        if (moviePlayer != null && status == Status.PLAYING) {
            moviePlayer.pause();
            status = Status.PAUSED;
        }
    }

    public void resume() throws Exception {
        if (moviePlayer != null && status == Status.PAUSED) {
            moviePlayer.resume();
            status = Status.PLAYING;
        }
    }

    public double getPlayingTime() {
        if (moviePlayer != null) {
            return moviePlayer.movie.getPlayingTime();
        } else return 0;
    }

    /**
     * Polling the status also stops playback once the graphics layer reports an exit request.
     */
    public Status getStatus() throws Exception {
        if (GraphicsNanoVG.statCheckForExit()) {
            stop();
        }
        return status;
    }

    public boolean getEndPageOnFinish() {
        return endPage;
    }

    /**
     * Passing true registers a listener that replaces any earlier one; passing false only clears
     * the flag and leaves the registered listener in place.
     */
    public void setEndPageOnFinish(boolean endPage) {
        if (endPage) {
            registerOnVideoFinishedListener(new OnVideoFinishedListener());
        }
        this.endPage = endPage;
    }

    public void setKeepVideoOnEnd(boolean keep) {
        keepVideoOnEnd = keep;
    }

    public void registerOnVideoFinishedListener(IOnVideoFinishedListener onVideoFinishedListener) {
        this.onVideoFinishedListener = onVideoFinishedListener;
    }

    public boolean filledQueueIsEmpty() {
        return moviePlayer.movie.videoStream().filledQueueIsEmpty();
    }

    /**
     * After seeking, it blocks until a decoded frame is queued, so the next render has a frame to
     * upload.
     */
    public void relativeSeek(int seconds) throws Exception {
        if (moviePlayer != null) {
            moviePlayer.relativeSeek(seconds);
            // HACK! a little sleep..
            while (moviePlayer.movie.videoStream().filledQueueIsEmpty()) {
                Timing.sleep(1);
            }
        }
    }

    public void absoluteSeek(int seconds) throws Exception {
        if (moviePlayer != null) {
            moviePlayer.absoluteSeek(seconds);
            // HACK! a little sleep..
            while (moviePlayer.movie.videoStream().filledQueueIsEmpty()) {
                Timing.sleep(1);
            }
        }
    }

    public void render() {
        count++;
        moviePlayer.tick();

        // Sets up a pixel projection with the origin at the top left and y growing downward, since
        // the bottom edge is screen height and the top edge is 0.
        GL11.glMatrixMode(GL11.GL_PROJECTION);
        GL11.glLoadIdentity();
        GL11.glOrtho(0, Graphics.getScreenWidth(), Graphics.getScreenHeight(), 0, -1, +1);
        GL11.glMatrixMode(GL11.GL_MODELVIEW);
        GL11.glLoadIdentity();

        GL11.glEnable(GL11.GL_TEXTURE_2D);
        // A failed texture sync is treated as the end of the video.
        if (!moviePlayer.syncTexture(5)) {
            // go to page, or resume on next..
            if (onVideoFinishedListener != null) {
                onVideoFinishedListener.onVideoFinished(Timing.getTimeStamp());
                status = Status.STOPPED;
                GL11.glDisable(GL11.GL_TEXTURE_2D);
                return;
            } else {
                // With no listener and keepVideoOnEnd true, drawing continues with the texture
                // left from the last synced frame.
                if (!keepVideoOnEnd) {
                    status = Status.STOPPED;
                    GL11.glDisable(GL11.GL_TEXTURE_2D);
                    return;
                }
            }
        }

        GL11.glEnable(GL11.GL_BLEND);
        GL11.glBlendFunc(GL11.GL_SRC_ALPHA, GL11.GL_ONE_MINUS_SRC_ALPHA);
        GL11.glPushMatrix();

        // Rotates about the centre of the screen rather than the centre of the control.
        if (rotation != 0) {
            // translate to middle of the screen:
            GL11.glTranslatef((float) Graphics.getScreenWidth()/2f, (float) Graphics.getScreenHeight()/2f, 0);
            // perform rotation
            GL11.glRotatef((float) rotation, 0f, 0f, 1f);
            // undo previous translation
            GL11.glTranslatef((float) -Graphics.getScreenWidth()/2f, (float) -Graphics.getScreenHeight()/2f, 0);
        }
        GL11.glBegin(GL11.GL_QUADS);
        // The overlay colour multiplies the texture colours, with alpha fixed at 1.
        GL11.glColor4f(getOverlayColor().getRed()/255f, getOverlayColor().getGreen()/255f, getOverlayColor().getBlue()/255f, 1);
        float wRatio = (float) getWidth() / moviePlayer.movie.width();
        float hRatio = (float) getHeight() / moviePlayer.movie.height();
        // For example, an 800x600 control showing a 1920x1080 video gives wRatio 0.4167 and hRatio
        // 0.5556; the smaller ratio gives 800x450, which fits inside the box.
        float minRatio = Math.min(wRatio, hRatio);
        float wMovie = moviePlayer.movie.width() * minRatio;
        float hMovie = moviePlayer.movie.height() * minRatio;

        float xMovie = 0;
        float yMovie = 0;

        // The x value is an anchor: with CENTER, x 400 and wMovie 800, xMovie becomes 0.
        switch (xAlign) {
            case LEFT:
                xMovie = (float) x;
                break;
            case CENTER:
                xMovie = (float) (x - wMovie/2);
                break;
            case RIGHT:
                xMovie = (float) (x - wMovie);
                break;
        }

        switch (yAlign) {
            case TOP:
                yMovie = (float) y;
                break;
            case CENTER:
                yMovie = (float) (y - hMovie/2);
                break;
            case BOTTOM:
                yMovie = (float) (y - hMovie);
                break;
        }

        // Texture row 0 goes to the top edge of the quad, which suits the downward y axis.
        GL11.glTexCoord2f(0, 0);
        GL11.glVertex3f(xMovie + 0 * wMovie, yMovie + 0 * hMovie, 0f);
        GL11.glTexCoord2f(1, 0);
        GL11.glVertex3f(xMovie + 1 * wMovie, yMovie + 0 * hMovie, 0f);
        GL11.glTexCoord2f(1, 1);
        GL11.glVertex3f(xMovie + 1 * wMovie, yMovie + 1 * hMovie, 0f);
        GL11.glTexCoord2f(0, 1);
        GL11.glVertex3f(xMovie + 0 * wMovie, yMovie + 1 * hMovie, 0f);
        GL11.glEnd();

        GL11.glDisable(GL11.GL_BLEND);

        GL11.glDisable(GL11.GL_TEXTURE_2D);
        // Pairs with the push above; the early returns happen before the push, so they skip this
        // pop.
        GL11.glPopMatrix();
    }

    boolean allowCleanup = true;

    public void setAllowCleanup(boolean value) {
        allowCleanup = value;
    }

    @Override
    public void cleanup() throws Exception {
        // With cleanup disallowed, the player stays open after this control is cleaned up. A video
        // never loaded has no player.
        if (allowCleanup && moviePlayer != null) {
            moviePlayer.close();
        }
    }

    /**
     * Records the finish time in the shared static field Events.videoEventReceived for other code
     * to read.
     */
    class OnVideoFinishedListener implements IOnVideoFinishedListener {
        @Override
        public void onVideoFinished(long timeStamp) {
            Events.videoEventReceived = timeStamp;
        }
    }

}
