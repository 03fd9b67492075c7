// Stand-in for the outside movie player (net.indiespot.media), which no registry serves: shows the
// video track that Movie decodes with jcodec in a GL texture, paced by the movie's clock; no sound.
package net.indiespot.media;

import java.io.File;
import java.nio.ByteBuffer;

import org.lwjgl.BufferUtils;
import org.lwjgl.glfw.GLFW;
import org.lwjgl.opengl.GL12;

import static org.lwjgl.opengl.GL11.*;

public class MoviePlayer {

    public final Movie movie;

    // the movie time of the last tick, in seconds
    double now;

    Movie.Frame shown;
    boolean uploaded;

    int texture;
    ByteBuffer pixels;

    public MoviePlayer(File file) throws Exception {
        movie = new Movie(file);
    }

    public void tick() {
        now = movie.getPlayingTime();
    }

    /**
     * Binds the movie's texture and uploads the latest frame due at the last tick, passing over at
     * most maxSkip late frames at once. Answers false once the last frame has had its time.
     */
    public boolean syncTexture(int maxSkip) {
        for (int i = 0; i <= maxSkip; i++) {
            Movie.Frame next = movie.videoStream().poll(now);
            if (next == null) break;
            shown = next;
            uploaded = false;
        }
        if (texture == 0) {
            texture = glGenTextures();
            glBindTexture(GL_TEXTURE_2D, texture);
            glTexParameteri(GL_TEXTURE_2D, GL_TEXTURE_MIN_FILTER, GL_LINEAR);
            glTexParameteri(GL_TEXTURE_2D, GL_TEXTURE_MAG_FILTER, GL_LINEAR);
            glTexParameteri(GL_TEXTURE_2D, GL_TEXTURE_WRAP_S, GL12.GL_CLAMP_TO_EDGE);
            glTexParameteri(GL_TEXTURE_2D, GL_TEXTURE_WRAP_T, GL12.GL_CLAMP_TO_EDGE);
            glTexImage2D(GL_TEXTURE_2D, 0, GL_RGBA8, movie.width(), movie.height(), 0, GL_RGBA, GL_UNSIGNED_BYTE, (ByteBuffer) null);
            pixels = BufferUtils.createByteBuffer(movie.width() * movie.height() * 4);
        }
        glBindTexture(GL_TEXTURE_2D, texture);
        if (shown != null && !uploaded) {
            pixels.clear();
            pixels.put(shown.rgba).flip();
            glTexSubImage2D(GL_TEXTURE_2D, 0, 0, 0, movie.width(), movie.height(), GL_RGBA, GL_UNSIGNED_BYTE, pixels);
            uploaded = true;
        }
        return !(movie.videoStream().ended() && (shown == null || now >= shown.end));
    }

    public void pause() {
        movie.pause();
    }

    public void resume() {
        movie.resume();
    }

    /**
     * Halts playback and rewinds, so that a later resume plays from the start.
     */
    public void stop() throws Exception {
        movie.pause();
        movie.seek(0);
    }

    public void relativeSeek(int seconds) throws Exception {
        movie.seek(Math.max(0, movie.getPlayingTime() + seconds));
    }

    public void absoluteSeek(int seconds) throws Exception {
        movie.seek(seconds);
    }

    public void close() throws Exception {
        movie.close();
        // the texture belongs to the window's context; it can only go from the thread holding it
        if (texture != 0 && GLFW.glfwGetCurrentContext() != 0) {
            glDeleteTextures(texture);
        }
        texture = 0;
    }
}
