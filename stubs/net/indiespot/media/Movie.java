// Part of the stand-in for the outside movie player (see MoviePlayer): the opened file, its playing
// clock and its video stream, which jcodec decodes ahead on a thread into a queue of RGBA frames.
package net.indiespot.media;

import java.io.File;
import java.util.Comparator;
import java.util.PriorityQueue;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.jcodec.api.FrameGrab;
import org.jcodec.api.PictureWithMetadata;
import org.jcodec.common.io.FileChannelWrapper;
import org.jcodec.common.io.NIOUtils;
import org.jcodec.common.model.ColorSpace;
import org.jcodec.common.model.Picture;
import org.jcodec.scale.ColorUtil;

public class Movie {

    final FileChannelWrapper channel;
    final FrameGrab grab;
    final VideoStream video = new VideoStream();
    final int width, height;

    // seconds played before the clock last started; the clock runs while started >= 0
    double played;
    long started = -1;

    Movie(File file) throws Exception {
        channel = NIOUtils.readableChannel(file);
        grab = FrameGrab.createFrameGrab(channel);
        // the size is known from the first frame only
        Frame first = new Frame(grab.getNativeFrameWithMetadata());
        width = first.width;
        height = first.height;
        video.filled.add(first);
        video.start();
    }

    public VideoStream videoStream() {
        return video;
    }

    public int width() {
        return width;
    }

    public int height() {
        return height;
    }

    public synchronized double getPlayingTime() {
        return started < 0 ? played : played + (System.nanoTime() - started) / 1e9;
    }

    synchronized void pause() {
        played = getPlayingTime();
        started = -1;
    }

    synchronized void resume() {
        if (started < 0) started = System.nanoTime();
    }

    synchronized void seek(double second) throws Exception {
        video.halt();
        video.filled.clear();
        grab.seekToSecondPrecise(second);
        played = second;
        if (started >= 0) started = System.nanoTime();
        video.start();
    }

    void close() throws Exception {
        video.halt();
        channel.close();
    }

    static class Frame {
        final double time, end;
        final int width, height;
        final byte[] rgba;

        Frame(PictureWithMetadata meta) {
            time = meta.getTimestamp();
            end = time + meta.getDuration();
            Picture pic = meta.getPicture().cropped();
            width = pic.getWidth();
            height = pic.getHeight();
            Picture rgb = Picture.create(width, height, ColorSpace.RGB);
            ColorUtil.getTransform(pic.getColor(), ColorSpace.RGB).transform(pic, rgb);
            byte[] src = rgb.getPlaneData(0);
            rgba = new byte[width * height * 4];
            for (int i = 0, j = 0; i < src.length; i += 3, j += 4) {
                // jcodec keeps samples shifted down by 128
                rgba[j] = (byte) (src[i] + 128);
                rgba[j + 1] = (byte) (src[i + 1] + 128);
                rgba[j + 2] = (byte) (src[i + 2] + 128);
                rgba[j + 3] = (byte) 255;
            }
        }
    }

    public class VideoStream {
        final ArrayBlockingQueue<Frame> filled = new ArrayBlockingQueue<Frame>(8);
        volatile boolean done;
        volatile boolean halting;
        Thread decoder;

        public boolean filledQueueIsEmpty() {
            return filled.isEmpty();
        }

        /**
         * The next frame if it is due at the given movie time, else null.
         */
        Frame poll(double now) {
            Frame next = filled.peek();
            return next != null && next.time <= now ? filled.poll() : null;
        }

        /**
         * True once every frame was decoded and taken.
         */
        boolean ended() {
            return done && filled.isEmpty();
        }

        void start() {
            done = false;
            halting = false;
            decoder = new Thread(this::decode, "movie decoder");
            decoder.setDaemon(true);
            decoder.start();
        }

        void halt() throws InterruptedException {
            // no interrupt: it would close the file channel under a read
            halting = true;
            decoder.join();
        }

        void decode() {
            // jcodec hands the frames back in decode order, where a frame may come a few frames
            // before its time (B-frames): each waits, in time order, until four more are decoded
            PriorityQueue<Frame> ahead = new PriorityQueue<Frame>(Comparator.comparingDouble((Frame f) -> f.time));
            try {
                PictureWithMetadata meta;
                while (!halting && (meta = grab.getNativeFrameWithMetadata()) != null) {
                    ahead.add(new Frame(meta));
                    if (ahead.size() > 4) put(ahead.poll());
                }
                while (!halting && !ahead.isEmpty()) put(ahead.poll());
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            done = true;
        }

        void put(Frame frame) throws InterruptedException {
            while (!halting && !filled.offer(frame, 10, TimeUnit.MILLISECONDS)) ;
        }
    }
}
