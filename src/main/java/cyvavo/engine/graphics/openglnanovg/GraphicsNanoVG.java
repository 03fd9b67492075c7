/*
 * Drives an experiment's display through a GLFW window, an OpenGL context, NanoVG vector drawing
 * and an OpenAL device. init reads the requested size from Graphics, creates the window hidden and
 * installs key, mouse, size and scale callbacks that feed Events. renderLoop then makes the
 * context current on its own thread, creates NanoVG and OpenAL, shows the window and loops: it
 * draws the current page's invalidated controls, swaps buffers and processes events. The drawing
 * and text methods work on the shared vg context that renderLoop creates. Text lives as named
 * native UTF-8 blocks in the static Resources class, and cleanup tears everything down.
 */
package cyvavo.engine.graphics.openglnanovg;

import cyvavo.engine.Debug;
import cyvavo.engine.Events;
import cyvavo.engine.ExperimentBuild;
import cyvavo.engine.Flow;
import cyvavo.engine.Timing;
import cyvavo.engine.controls.BaseControl;
import cyvavo.engine.controls.Page;
import cyvavo.engine.controls.TextControl;
import cyvavo.engine.controls.TextControl.HorizAlign;
import cyvavo.engine.controls.TextControl.VertAlign;
import cyvavo.engine.controls.VUControl;
import cyvavo.engine.controls.VideoControl;
import cyvavo.engine.controls.eyetracking.TobiiCalibrateControl;
import cyvavo.engine.controls.eyetracking.TobiiFixationControl;
import cyvavo.engine.controls.eyetracking.TobiiTrackStatusControl;
import cyvavo.engine.graphics.FontPreload;
import cyvavo.engine.graphics.FontRec;
import cyvavo.engine.graphics.Graphics;
import cyvavo.engine.graphics.IGraphics;
import cyvavo.engine.graphics.openglnanovg.htmlParser.HTMLIndex;
import cyvavo.engine.graphics.openglnanovg.htmlParser.HTMLParser;
import cyvavo.engine.graphics.vsynclistener.VSyncListenerInitiator;
import cyvavo.engine.utils.ColorB;
import cyvavo.engine.utils.RectangleD;
import cyvavo.engine.utils.RectangleInt;

import eyetracking.tobii.Tobii;

import java.awt.Color;
import java.awt.Font;
import java.awt.Point;
import java.awt.geom.Point2D;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.DoubleBuffer;
import java.nio.FloatBuffer;
import java.nio.IntBuffer;
import java.nio.channels.SeekableByteChannel;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.lwjgl.BufferUtils;
import org.lwjgl.glfw.Callbacks;
import org.lwjgl.glfw.GLFWCursorPosCallback;
import org.lwjgl.glfw.GLFWErrorCallback;
import org.lwjgl.glfw.GLFWFramebufferSizeCallback;
import org.lwjgl.glfw.GLFWImage;
import org.lwjgl.glfw.GLFWKeyCallback;
import org.lwjgl.glfw.GLFWMouseButtonCallback;
import org.lwjgl.glfw.GLFWVidMode;
import org.lwjgl.nanovg.NVGColor;
import org.lwjgl.nanovg.NVGLUFramebuffer;
import org.lwjgl.nanovg.NVGPaint;
import org.lwjgl.nanovg.NVGTextRow;
import org.lwjgl.nanovg.NanoVG;
import org.lwjgl.nanovg.NanoVGGL3;
import org.lwjgl.openal.AL;
import org.lwjgl.openal.ALC;
import org.lwjgl.openal.ALC10;
import org.lwjgl.openal.ALCCapabilities;
import org.lwjgl.opengl.GL;
import org.lwjgl.system.Callback;
import org.lwjgl.system.MemoryStack;
import org.lwjgl.system.MemoryUtil;
import org.lwjgl.system.Platform;

import static java.lang.Math.*;
import static org.lwjgl.glfw.GLFW.*;
import static org.lwjgl.nanovg.NanoVG.*;
import static org.lwjgl.openal.ALC10.*;
import static org.lwjgl.opengl.GL11.glDrawPixels;
import static org.lwjgl.opengl.GL11.glRasterPos2d;
import static org.lwjgl.opengl.GL11C.*;
import static org.lwjgl.opengl.GL30.glBlitFramebuffer;
import static org.lwjgl.stb.STBImage.*;
import static org.lwjgl.system.MemoryStack.stackPush;
import static org.lwjgl.system.MemoryUtil.*;

public class GraphicsNanoVG implements IGraphics {
    /**
     * Kept in fields so the native callback objects stay referenced while GLFW can call them;
     * cleanup frees the window's callbacks and unsets the error callback.
     */
    GLFWErrorCallback errorCallback;
    GLFWKeyCallback keyCallback;
    GLFWMouseButtonCallback mouseButtonCallback;
    GLFWCursorPosCallback cursorPosCallback;
    GLFWFramebufferSizeCallback fsCallback;

    Callback debugProc;

    //NanoVG
    long vg;

    /**
     * Logical size of the drawing area, framebuffer pixels divided by content scale. init sets it
     * and every renderLoop pass recomputes it; NanoVG frames, FBO images and screenshots are sized
     * by it.
     */
    int width = 0;
    int height = 0;

    /**
     * Fractions of the monitor used for a windowed start when neither width nor height was
     * requested.
     */
    double widthDefault = 0.4;
    double heightDefault = 0.75;

    /**
     * Static so statCheckForExit can reach it without an instance; it holds the handle of the last
     * window init created.
     */
    static long window;
    /**
     * Guards the swap against teardown: cleanup sets finished and destroys the window under it,
     * and each swap checks finished under it, so no swap reaches a destroyed window.
     */
    Object lock = new Object();
    boolean vsync = true;
    /**
     * Size in device pixels, set in init and by the framebuffer-size callback; on macOS the
     * callback multiplies it by the content scale.
     */
    int framebufferWidth;
    int framebufferHeight;
    /**
     * Ratio of framebuffer pixels to logical units, read in init and kept current by the
     * content-scale callback; every logical size is framebuffer size divided by it.
     */
    float contentScaleX;
    float contentScaleY;

    /**
     * Copied from Graphics at the start of init.
     */
    boolean useFullScreen = false;

    ExperimentBuild experimentBuild;
    Flow flow;

    /**
     * Ends the render loop and checkForEnd; set by setFinished and by cleanup.
     */
    boolean finished = false;

    Resources resources = new Resources();

    /**
     * Stays 60 until init reads the primary monitor's video mode.
     */
    int refreshRate = 60;

    /**
     * Requested size; a value below 1 is a fraction of the monitor and 0 means derive it. init
     * replaces both with the window size it asked for, and cleanup writes them back to Graphics.
     */
    double userWidth;
    double userHeight;

    /**
     * Created at the start of renderLoop, so getVSyncListenerInitiator returns null before that.
     */
    VSyncListenerInitiator vSyncListenerInitiator;

    /**
     * Set when the current pass, or a caller through setSwap, wants the buffers swapped; cleared
     * after each swap.
     */
    boolean swap;

    /**
     * Created the first time the render loop starts a video; each started video control is added
     * to it.
     */
    ArrayList<VideoControl> videoControls;

    /**
     * OpenAL device and context handles from initializeAL; cleanup releases each only when it is
     * positive.
     */
    long deviceAL;
    long contextAL;

    /**
     * True while a video or eye-tracking control needs a frame on every pass; it keeps the page
     * invalidated and forces a swap each pass.
     */
    boolean continuousRenderingBusy;

    /**
     * Static; set when the window size changes after the first size is seen, forcing a full redraw
     * with controls re-initialised on the next pass.
     */
    static boolean repaint = false;

    /**
     * Set by setScreenShot; the render loop takes one shot before its next swap and clears it.
     */
    public boolean screenShot = false;

    /**
     * Static off-screen framebuffer from fboCreate, sized like the viewport; imageToFBO paints its
     * image into the current frame.
     */
    private static NVGLUFramebuffer fb;

    /**
     * Image paint shared by imageToFBO and fillPaint.
     */
    NVGPaint img = NVGPaint.create();

    /**
     * Receives the line height from nvgTextMetrics; static and shared by every measuring and
     * drawing method.
     */
    private static final FloatBuffer lineh = BufferUtils.createFloatBuffer(1);

    /**
     * Room for three rows. Each nnvgTextBreakLines call fills at most three, and the loops resume
     * from the last row's next pointer.
     */
    private static final NVGTextRow.Buffer rows = NVGTextRow.create(3);

    /**
     * Four floats written by nvgTextBounds and nvgTextBoxBounds: xmin, ymin, xmax, ymax.
     */
    FloatBuffer bounds = BufferUtils.createFloatBuffer(4);

    /**
     * Only stores the build and the flow; nothing native exists until init and renderLoop have
     * run.
     */
    public GraphicsNanoVG(ExperimentBuild experimentBuild, Flow flow){
        this.experimentBuild = experimentBuild;
        this.flow = flow;
    }

    @Override
    public void setFinished(boolean value) {
        finished = value;
    }

    /**
     * Tears down in dependency order. The window's callbacks and the window go first, under the
     * lock. Then come the build, the framebuffer object and the text blocks, the NanoVG context, GL
     * capabilities and GLFW, with OpenAL last.
     */
    @Override
    public void cleanup() throws Exception {
        synchronized (lock) {
            // Set under the lock so a swap that takes the lock next sees it and skips the window
            // about to be destroyed.
            finished = true;
            // Frees every callback set on the window (keys, mouse, framebuffer size, content
            // scale); it reads them from the window, so it runs before the window goes.
            Callbacks.glfwFreeCallbacks(window);
            glfwDestroyWindow(window);
        }

        experimentBuild.cleanup();

        // fboDelete needs vg, so it runs before the NanoVG context is deleted.
        if(fb != null){
            fboDelete();
        }

        // Frees the text blocks' native memory while the NanoVG context still exists.
        Resources.free(vg);

        // vg stays 0 when renderLoop never created a context.
        if(vg != 0){
            NanoVGGL3.nvgDelete(vg);
        }

        // Detaches LWJGL's GL bindings from the thread before GLFW goes.
        GL.setCapabilities(null);

            // glfwTerminate destroys whatever GLFW still holds; then the error callback from init
            // is unset and its native stub freed, and requireNonNull throws if none was set.
            glfwTerminate();
            Objects.requireNonNull(glfwSetErrorCallback(null)).free();

        // Both handles stay 0 when initializeAL never ran, and then nothing is released.
        if(contextAL > 0){
            ALC10.alcDestroyContext(contextAL);
        }

        if(deviceAL > 0){
            ALC10.alcCloseDevice(deviceAL);
        }

        // init and renderLoop left the logical size (framebuffer / content scale) in Graphics; a
        // later run must create the window this one had, not one smaller by the content scale.
        Graphics.setScreenWidth(userWidth);
        Graphics.setScreenHeight(userHeight);
    }

    public void waitForEvents() {
        glfwWaitEvents();
    }

    @Override
    public void checkForEnd() {
        // Blocks the calling thread on events until the window is asked to close or finished is
        // set.
        while ( !finished && !glfwWindowShouldClose(window)) {
            glfwWaitEvents();
        }
    }

    /**
     * Static variant that processes pending events first, so a close request made since the last
     * poll is seen.
     */
    public static boolean statCheckForExit() {
        glfwPollEvents();
        return glfwWindowShouldClose(window);
    }

    @Override
    public boolean checkForExit() {
        // Reads the flag only; it changes when events are processed elsewhere.
        return glfwWindowShouldClose(window);
    }

    @Override
    public int getWidth(){
        return width;
    }

    @Override
    public int getHeight(){
        return height;
    }

    @Override
    public void hideCursor(){
        glfwSetInputMode(window, GLFW_CURSOR, GLFW_CURSOR_HIDDEN);
    }

    @Override
    public void disableCursor(){
        glfwSetInputMode(window, GLFW_CURSOR, GLFW_CURSOR_DISABLED);
    }

    @Override
    public void showCursor(){
        glfwSetInputMode(window, GLFW_CURSOR, GLFW_CURSOR_NORMAL);
    }

    @Override
    public Point getCursorPosition(){

        // Position in GLFW screen coordinates truncated to int; unlike the mouse callbacks it is
        // not divided by the content scale.
        DoubleBuffer xBuffer = BufferUtils.createDoubleBuffer(1);
        DoubleBuffer yBuffer = BufferUtils.createDoubleBuffer(1);
        glfwGetCursorPos(window, xBuffer, yBuffer);

        return new Point((int) xBuffer.get(0), (int) yBuffer.get(0));

    }

    /**
     * Replaces the window's key handler with one that behaves like the handler init installs, and
     * keeps the new one in keyCallback.
     */
    public void setKeyboardCallback() {

        glfwSetKeyCallback(window, keyCallback = new GLFWKeyCallback() {

            @Override
            public void invoke(long window, int key, int scancode, int action, int mods) {
                // on Linux, Ctrl + Alt + Shift closes the window
                if ( Platform.get() == Platform.LINUX && ( glfwGetKey(window, GLFW_KEY_LEFT_SHIFT) == GLFW_PRESS || glfwGetKey(window, GLFW_KEY_RIGHT_SHIFT)  == GLFW_PRESS ) &&
                        ( glfwGetKey(window, GLFW_KEY_LEFT_ALT) == GLFW_PRESS || glfwGetKey(window, GLFW_KEY_RIGHT_ALT)  == GLFW_PRESS ) &&
                        ( glfwGetKey(window, GLFW_KEY_LEFT_CONTROL) == GLFW_PRESS || glfwGetKey(window, GLFW_KEY_RIGHT_CONTROL)  == GLFW_PRESS )
                )
                {
                    // On Linux a key event while a Shift, an Alt and a Control key are all down
                    // ends the experiment as well as closing the window; the physical key states
                    // are read, so either side of each counts.
                    glfwSetWindowShouldClose(window, true);
                    Events.experimentFinished = true;
                }

                // On any platform, an event whose modifiers are exactly Control, Alt and Shift
                // also closes the window, without setting experimentFinished.
                if ( mods == (GLFW_MOD_CONTROL | GLFW_MOD_ALT | GLFW_MOD_SHIFT)) {
                    glfwSetWindowShouldClose(window, true);
                }
                // Every key event, including one that closes the window, is still passed to
                // Events.
                Events.appendKey(key, scancode, action, mods);
            }
        });
    }

    /**
     * Does nothing when no key handler was ever installed.
     */
    public void releaseKeyboardCallback() {
        if(keyCallback != null) {
            keyCallback.free();
        }
    }

    @Override
    public int getRefreshRate() {
        return refreshRate;
    }

    @Override
    public void init(boolean debugGraphic) throws Exception {

        // Snapshot of the requested settings, taken before anything native is created.
        useFullScreen = Graphics.getFullScreen();
        userWidth = Graphics.getScreenWidth();
        userHeight = Graphics.getScreenHeight();

        // Setup an error callback
        glfwSetErrorCallback(errorCallback = GLFWErrorCallback.createPrint(System.err));


        // Every later GLFW call needs a successful init.
        if (!glfwInit())
            throw new IllegalStateException("Unable to initialize GLFW");

        // NanoVG's GL3 backend needs a 3.3 context. macOS grants one only with the core profile
        // and forward compatibility. On macOS the retina framebuffer is also turned off. Elsewhere
        // the compatibility profile keeps the fixed-function calls that VideoControl draws with.
        if(Platform.get() == Platform.MACOSX){
            glfwWindowHint(GLFW_CONTEXT_VERSION_MAJOR, 3);
            glfwWindowHint(GLFW_CONTEXT_VERSION_MINOR, 3);
            glfwWindowHint(GLFW_OPENGL_PROFILE, GLFW_OPENGL_CORE_PROFILE);
            glfwWindowHint(GLFW_COCOA_RETINA_FRAMEBUFFER, GLFW_FALSE);
            glfwWindowHint(GLFW_OPENGL_FORWARD_COMPAT, GLFW_TRUE);
        }else if(Platform.get() == Platform.LINUX){
            glfwWindowHint(GLFW_CONTEXT_VERSION_MAJOR, 3);
            glfwWindowHint(GLFW_CONTEXT_VERSION_MINOR, 3);
            glfwWindowHint(GLFW_OPENGL_PROFILE, GLFW_OPENGL_COMPAT_PROFILE);
        }

        // Keep the window hidden until rendering starts
        glfwWindowHint(GLFW_VISIBLE, GLFW_FALSE);
        String header = "ED - Experiment Designer";

        final long monitor = glfwGetPrimaryMonitor();
        GLFWVidMode vidmode = glfwGetVideoMode(monitor);

        // Full-screen mode asks the monitor for this same rate.
        refreshRate = vidmode.refreshRate();

        // Monitor height over width, used to derive a missing side: a 1920 x 1080 monitor gives
        // 0.5625.
        double aspectRatio = (double)vidmode.height() / (double)vidmode.width();

        // A value below 1 is a fraction of the monitor: 0.5 on a 1920-wide monitor becomes 960. A
        // value of 0 stays 0 and is handled below.
        if(userWidth < 1){
            userWidth = userWidth * vidmode.width();
        }

        if(userHeight < 1){
            userHeight = userHeight * vidmode.height();
        }

        // In full screen a 0 side takes the monitor's size and any other value is cast down to
        // int.
        if(useFullScreen) {
            if(userWidth == 0){ // full screen use monitor size for full screen
                width = vidmode.width();
            }else{
                width = (int) userWidth;
            }
            if(userHeight == 0){
                height = vidmode.height();
            }else{
                height = (int) userHeight;
            }
            // The window is created on the monitor, then glfwSetWindowMonitor pins its mode and
            // refresh rate.
            window = glfwCreateWindow(width, height, header, monitor, 0);
            glfwSetWindowMonitor(window, monitor, 0, 0, width, height, refreshRate);
        }else{
            if(userWidth == 0 && userHeight == 0){ // 40% of monitor width and 75% of monitor height
                // 40% by 75% gives 768 x 810 on a 1920 x 1080 monitor.
                userWidth = widthDefault * vidmode.width();
                userHeight = heightDefault * vidmode.height();
                window = glfwCreateWindow((int)userWidth, (int)userHeight, header, NULL, NULL);
            }else{
                if(userWidth == 0){ // specifying only a height
                    // Keeps the monitor's shape: height 540 on a 1920 x 1080 monitor gives width
                    // 540 / 0.5625 = 960.
                    userWidth = userHeight / aspectRatio;
                    window = glfwCreateWindow((int)userWidth, (int)userHeight, header, NULL, NULL);
                }else{ // specifying only a width
                    if(userHeight == 0){
                        // Width 960 on that monitor gives height 960 x 0.5625 = 540.
                        userHeight = userWidth * aspectRatio;
                        window = glfwCreateWindow((int)userWidth, (int)userHeight, header, NULL, NULL);
                    }else{ // both width and height are specified
                        window = glfwCreateWindow((int) userWidth, (int) userHeight, header, NULL, NULL);
                    }
                }

            }

            // A windowed start opens 50 units from the top-left corner of the desktop.
            glfwSetWindowPos(window, 50, 50);
        }


        // Setup a key callback. It will be called every time a key is pressed, repeated or released.
        glfwSetKeyCallback(window, keyCallback = new GLFWKeyCallback() {
            @Override
            public void invoke(long window, int key, int scancode, int action, int mods) {
                // on Linux, Ctrl + Alt + Shift closes the window
                if ( Platform.get() == Platform.LINUX && ( glfwGetKey(window, GLFW_KEY_LEFT_SHIFT) == GLFW_PRESS || glfwGetKey(window, GLFW_KEY_RIGHT_SHIFT)  == GLFW_PRESS ) &&
                        ( glfwGetKey(window, GLFW_KEY_LEFT_ALT) == GLFW_PRESS || glfwGetKey(window, GLFW_KEY_RIGHT_ALT)  == GLFW_PRESS ) &&
                        ( glfwGetKey(window, GLFW_KEY_LEFT_CONTROL) == GLFW_PRESS || glfwGetKey(window, GLFW_KEY_RIGHT_CONTROL)  == GLFW_PRESS )
                )
                {
                    // Same handling as the key handler of setKeyboardCallback: on Linux, a Shift,
                    // an Alt and a Control key held down end the experiment and close the window.
                    glfwSetWindowShouldClose(window, true);
                    Events.experimentFinished = true;
                }

                if ( mods == (GLFW_MOD_CONTROL | GLFW_MOD_ALT | GLFW_MOD_SHIFT)) {
                    glfwSetWindowShouldClose(window, true);
                }
                // Every key event, including one that closes the window, is still passed to
                // Events.
                Events.appendKey(key, scancode, action, mods);
            }
        });

        // Reads the cursor at the moment of the button event instead of using the last move.
        glfwSetMouseButtonCallback(window, mouseButtonCallback = new GLFWMouseButtonCallback() {
            @Override
            public void invoke(long window, int button, int action, int mods) {
                DoubleBuffer xBuffer = BufferUtils.createDoubleBuffer(1);
                DoubleBuffer yBuffer = BufferUtils.createDoubleBuffer(1);
                glfwGetCursorPos(window, xBuffer, yBuffer);

                // Outside macOS the position is divided by the content scale, so Events gets the
                // same units as width and height; on macOS it is passed as GLFW reports it.
                if(Platform.get() != Platform.MACOSX){
                    Events.appendMouseButton(xBuffer.get(0) / contentScaleX, yBuffer.get(0) / contentScaleY, button, action, mods);
                }else{
                    Events.appendMouseButton(xBuffer.get(0), yBuffer.get(0), button, action, mods);
                }
            }
        });

        glfwSetCursorPosCallback(window,  cursorPosCallback = new GLFWCursorPosCallback() {
            // Runs during event processing on the render-loop thread.
            @Override
            public void invoke(long window, double xpos, double ypos) {
                // Moves are flagged while the left button is held.
                boolean isClick = glfwGetMouseButton(window, GLFW_MOUSE_BUTTON_LEFT) == GLFW_PRESS;
                // Same scaling rule as for button events.
                if(Platform.get() != Platform.MACOSX) {
                    Events.appendMouseMove(xpos / contentScaleX, ypos / contentScaleY, isClick);
                }else{
                    Events.appendMouseMove(xpos, ypos, isClick);
                }

            }
        });

        // callback for update framebuffer size
        glfwSetFramebufferSizeCallback(window, (handle, w, h) -> {
                // Runs while events are processed; the render loop picks the new size up at the
                // top of its next pass.
                framebufferWidth = w;
                framebufferHeight = h;
            // On macOS the size is multiplied by the content scale; the float product is truncated
            // back into the int fields.
            if(Platform.get() == Platform.MACOSX) {
                framebufferWidth *= contentScaleX;
                framebufferHeight *= contentScaleY;
            }
        });

        // callback for contentScale
        glfwSetWindowContentScaleCallback(window, (handle, xscale, yscale) -> {
            // Keeps the divisor current when the window moves to a monitor with another scale.
            contentScaleX = xscale;
            contentScaleY = yscale;
        });

        // The stack buffers are released when the block ends, so the icon, which uses the same
        // stack, is set inside it.
        try ( MemoryStack stack = stackPush() ) {
            IntBuffer fw = stack.mallocInt(1); // int*
            IntBuffer fh = stack.mallocInt(1); // int*
            FloatBuffer sx = stack.mallocFloat(1); // float*
            FloatBuffer sy = stack.mallocFloat(1); // float*

            // Get the framebuffer size
            glfwGetFramebufferSize(window, fw, fh);
            framebufferWidth = fw.get(0);
            framebufferHeight = fh.get(0);

            // The content scale must be read before the logical size is derived from it.
            glfwGetWindowContentScale(window, sx, sy);
            contentScaleX = sx.get(0);
            contentScaleY = sy.get(0);

            setIcon(stack);

            // Logical size: a 2400 x 1600 framebuffer at scale 2.0 gives 1200 x 800.
            width = (int) (framebufferWidth / contentScaleX);
            height = (int) (framebufferHeight / contentScaleY);
        }

        // Publishes the logical size for code that reads it from Graphics.
        Graphics.setScreenWidth(width);
        Graphics.setScreenHeight(height);

    }

    /**
     * Loads the PNG icon from the class path, decodes it to RGBA with stb_image and hands it to
     * the window. Any failure, including a missing resource, is rethrown as one Exception carrying
     * only the message.
     */
    void setIcon(MemoryStack stack) throws Exception {

        IntBuffer widthIcon = stack.mallocInt(1);
        IntBuffer heightIcon = stack.mallocInt(1);
        IntBuffer channelsIcon = stack.mallocInt(1);

        // One image in the stack's memory, so it lives only as long as the caller's stack frame.
        GLFWImage.Buffer iconsImages = GLFWImage.mallocStack(1, stack);
        try (InputStream in = this.getClass().getClassLoader().getResourceAsStream("cyvavo/icons/EDOrigBold.png")) {

            ByteArrayOutputStream buffer = new ByteArrayOutputStream();

            int nRead;
            byte[] data = new byte[1024];
            // Copies the stream in 1 KiB chunks until read returns -1.
            while ((nRead = in.read(data, 0, data.length)) != -1) {
                buffer.write(data, 0, nRead);
            }

            byte[] icon = buffer.toByteArray();

            // The decoder reads from native memory, so the bytes are copied onto the stack; the
            // whole file must fit in the stack's free space.
            ByteBuffer iconBuf = stack.malloc(icon.length);
            iconBuf.put(icon);
            iconBuf.position(0);

            // STBI_rgb_alpha makes four bytes per pixel whatever the file holds, which is the
            // pixel layout GLFW reads.
            ByteBuffer imgBuffer = stbi_load_from_memory(iconBuf, widthIcon, heightIcon, channelsIcon, STBI_rgb_alpha);

            if ( imgBuffer == null ) {
                throw new NullPointerException("Failed to load window icon");
            }

            iconsImages.position(0);

            iconsImages.width(widthIcon.get(0));
            iconsImages.height(heightIcon.get(0));

            imgBuffer.position(0);
            iconsImages.pixels(imgBuffer);

            iconsImages.position(0);
            // GLFW copies the pixels during this call, so the decoded image can be freed right
            // after.
            glfwSetWindowIcon(window, iconsImages);

            stbi_image_free(imgBuffer);
        } catch (Exception ex) {
            throw new Exception("Graphics.setIcon:\n" + ex.getMessage());
        }
    }

    @Override
    public VSyncListenerInitiator getVSyncListenerInitiator(){
        // Null until renderLoop has started.
        return vSyncListenerInitiator;
    }

    void initializeAL() {
        // Open the default device
        deviceAL = alcOpenDevice((ByteBuffer)null);
        // Device capabilities must be read before AL.createCapabilities can build the
        // context-level ones.
        ALCCapabilities deviceCaps = ALC.createCapabilities(deviceAL);

        // A context is made on the default device; if that fails, only an error is printed and
        // contextAL stays 0.
        contextAL = alcCreateContext(deviceAL, (IntBuffer)null);
        if (contextAL > 0) {
            alcMakeContextCurrent(contextAL);
            AL.createCapabilities(deviceCaps);
        } else {
            System.out.println("Error: Can't create AL context");
        }
    }

    @Override
    public void setContinuousRenderingBusy(boolean value) {
        continuousRenderingBusy = value;
    }

    @Override
    public boolean getRepaint(){
        return repaint;
    }

    @Override
    public void renderLoop() throws Exception{

        try {

            // A new initiator each run; listeners registered on it run after each swap.
            vSyncListenerInitiator = new VSyncListenerInitiator();

            // The GL context becomes current on the thread running this loop; every GL and NanoVG
            // call must come from this thread from here on.
            glfwMakeContextCurrent(window);
            // The swap interval is the number of screen refreshes glfwSwapBuffers waits for: 0
            // returns at once, 1 waits for one vertical blank, 2 for two. WAIT_2 falls through
            // into the empty default.
            switch (Graphics.getVertSync()){
                case OFF:
                    glfwSwapInterval(0);
                    break;
                case WAIT_1:
                    glfwSwapInterval(1);
                    break;
                case WAIT_2:
                    glfwSwapInterval(2);
                default:
                    break;
            }

            // This line is critical for LWJGL's interoperation with GLFW's
            // OpenGL context, or any context that is managed externally.
            // LWJGL detects the context that is current in the current thread,
            // creates the GLCapabilities instance and makes the OpenGL
            // bindings available for use.
            GL.createCapabilities();

            // NanoVG needs the GL capabilities created first; NVG_ANTIALIAS turns on its geometry
            // antialiasing.
            vg = NanoVGGL3.nvgCreate(NanoVGGL3.NVG_ANTIALIAS);
            if (vg == NULL) {
                throw new RuntimeException("Could not init nanovg.");
            }

            initializeAL();

            // Fonts load here because addFont registers them with the vg context just created.
            experimentBuild.preloadFonts();

            // GLFW's timer restarts at zero as the window appears.
            glfwSetTime(0);

            // The window was created hidden and appears only once everything above has succeeded.
            glfwShowWindow(window);

            swap = false;

            // 0 marks that no size has been seen yet, so the first size sets the viewport without
            // forcing a repaint.
            int prevWidth = 0;
            int prevHeight = 0;

            continuousRenderingBusy = false;

            // Each pass picks up size changes, draws the current page if needed, swaps if anything
            // asked for it, then processes events, which may run the callbacks installed in init.
            while (!finished){

                // Derived on each pass from fields the callbacks write, so a resize takes effect
                // here one pass later.
                width = (int) (framebufferWidth / contentScaleX);
                height = (int) (framebufferHeight / contentScaleY);

                // check if resize was done. framebufferSizeCallback updates framebufferWidth and framebufferHeight
                if ((prevWidth != width) || (prevHeight != height)) {
                    if (prevWidth != 0){
                        // Only a change after the first size forces a full redraw.
                        repaint = true;
                    }
                    prevWidth = width;
                    prevHeight = height;

                    // Controls and Graphics see the new logical size before anything is drawn in
                    // this pass.
                    BaseControl.setWindowSize(width, height);

                    Graphics.setScreenWidth(width);
                    Graphics.setScreenHeight(height);

                    // Outside macOS the viewport covers every framebuffer pixel; on macOS it is
                    // given in logical units.
                    if(Platform.get() != Platform.MACOSX) {
                        glViewport(0, 0, framebufferWidth, framebufferHeight);
                    }else{
                        glViewport(0, 0, width, height);
                    }

                }

                try {

                    // The page is drawn only while the flow runs, the page is past INIT and not
                    // ENDED, and either the page is invalidated or a repaint is pending; otherwise
                    // the pass draws nothing.
                    Flow.Status status = flow.checkStatus();

                    if (!(status == Flow.Status.RUNNING)
                            || flow.getCurPageStatus() == Page.Status.INIT
                            || flow.getCurPageStatus() == Page.Status.ENDED
                            || ((!flow.getCurPage().getInvalidate()) && (!repaint))) { // skip rendering if no control was invalidated OR not RepaintGraphics
                    } else { // process invalidated controls

                        // The frame is laid out in logical units, with the larger content scale as
                        // pixel ratio, so NanoVG renders at the framebuffer's resolution.
                        NanoVG.nvgBeginFrame(vg, width, height, Math.max(contentScaleX, contentScaleY));

                        Debug.writeLineInternal("flow_invalidate" + "\t" + Timing.getTimeStampAsString());

                        // transparent page: copy the front buffer instead of clearing
                        if (!flow.getCurPage().getTransparent()) {
                            ColorB color = new ColorB(flow.getCurPage().backColor);
                            glClearColor(color.getR(), color.getG(), color.getB(), color.getA());
                            glClear(GL_COLOR_BUFFER_BIT | GL_DEPTH_BUFFER_BIT | GL_STENCIL_BUFFER_BIT);
                        } else {
                            // Reading the front buffer into the back keeps what is on screen, so
                            // this frame's controls draw over the last one; the blit is sized in
                            // logical units.
                            glReadBuffer(GL_FRONT);
                            glDrawBuffer(GL_BACK);
                            glBlitFramebuffer(0, 0, width, height, 0, 0, width, height, GL_COLOR_BUFFER_BIT, GL_NEAREST);
                        }

                        // Controls are visited in flow order; only invalidated ones whose build is
                        // not delayed draw now.
                        for (BaseControl control : flow.getControls()) {
                            if (control.invalidate && !control.getDelayControlBuild()) {

                                switch (control.controlType) {
                                    // The first visit starts playback, records the control and
                                    // draws a frame; later visits draw the current frame until
                                    // playback stops, when the control is no longer invalidated
                                    // and continuous rendering ends.
                                    case VIDEO:
                                        if (((VideoControl) control).getStatus() == VideoControl.Status.IDLE) {
                                            ((VideoControl) control).play();
                                            if (videoControls == null) {
                                                videoControls = new ArrayList<VideoControl>();
                                            }
                                            videoControls.add((VideoControl) control);
                                            ((VideoControl) control).render();
                                            // Keeps the page invalidated and swapping on every
                                            // pass while the video plays.
                                            continuousRenderingBusy = true;
                                        } else if (((VideoControl) control).getStatus() != VideoControl.Status.STOPPED) {
                                            ((VideoControl) control).render();
                                        } else {
                                            control.invalidate = false;
                                            continuousRenderingBusy = false;
                                        }
                                        break;
                                    case VU_METER:
                                        // Started once, re-initialised on a repaint so it fits the
                                        // new size, then drawn, with a swap requested.
                                        if (((VUControl) control).getStatus() == VUControl.Status.IDLE) {
                                            ((VUControl) control).start();
                                        }

                                        if (repaint) {
                                            control.init(true);
                                        }

                                        control.getGraphicUpdatedControl();

                                        swap = true;

                                        break;
                                    case EYETRACKER_TOBII_TRACKSTATUS:

                                        // Without an enabled tracker the page ends at once instead
                                        // of waiting on a control that cannot run.
                                        if (!Tobii.getEnabled()) {
                                            flow.getCurPage().setEndStatus();
                                        } else {
                                            // Starts and draws on the first visit and turns
                                            // continuous rendering on, then keeps drawing until
                                            // the control stops.
                                            if (((TobiiTrackStatusControl) control).getStatus()
                                                    == TobiiTrackStatusControl.Status.IDLE) {
                                                ((TobiiTrackStatusControl) control).start();
                                                ((TobiiTrackStatusControl) control).render();
                                                continuousRenderingBusy = true;
                                            } else if (((TobiiTrackStatusControl) control).getStatus() != TobiiTrackStatusControl.Status.STOPPED) {
                                                ((TobiiTrackStatusControl) control).render();
                                            }
                                        }
                                        break;
                                    case EYETRACKER_TOBII_CALIBRATE:
                                        if (!Tobii.getEnabled()) {
                                            flow.getCurPage().setEndStatus();
                                        } else {
                                            // Calibration is only started here, and the flow's
                                            // status is then set to FINISHED.
                                            if (((TobiiCalibrateControl) control).getStatus() == TobiiCalibrateControl.Status.IDLE) {
                                                ((TobiiCalibrateControl) control).start();
                                                Flow.setStatus(Flow.Status.FINISHED);
                                            }
                                        }
                                        break;
                                    case EYETRACKER_TOBII_FIXATION:

                                        if (!Tobii.getEnabled()) {
                                            flow.getCurPage().setEndStatus();
                                        } else {
                                            // Like the track-status case, but once the control has
                                            // stopped the page is ended.
                                            if (((TobiiFixationControl) control).getStatus() == TobiiFixationControl.Status.IDLE) {
                                                ((TobiiFixationControl) control).start();
                                                ((TobiiFixationControl) control).render();
                                                continuousRenderingBusy = true;
                                            } else if (((TobiiFixationControl) control).getStatus() != TobiiFixationControl.Status.STOPPED) {
                                                ((TobiiFixationControl) control).render();
                                            } else {
                                                flow.getCurPage().setEndStatus();
                                            }
                                        }
                                        break;
                                    default:
                                        // Any other control is re-initialised only on a repaint,
                                        // then drawn, with a swap requested.
                                        if (repaint) {
                                            control.init(true);
                                        }

                                        control.getGraphicUpdatedControl();

                                        swap = true;
                                }
                            }else{
                                // A control with a delayed build draws nothing yet but still
                                // requests a swap.
                                if(control.invalidate && control.getDelayControlBuild()){
                                    swap = true;
                                }
                            }
                        }

                        // The page's after-init hook runs once, on the first pass with a swap
                        // requested by this point, and again after every repaint.
                        if ( (swap && !flow.getCurPage().getAfterInitDone()) || repaint ){
                            flow.getCurPage().afterInitFunc();
                            flow.getCurPage().setAfterInitDone(true);
                        }

                        // Continuous controls force a swap and keep the page invalidated so the
                        // next pass draws again.
                        if (continuousRenderingBusy) {
                            swap = true;
                        }

                        if(!continuousRenderingBusy) {
                            flow.getCurPage().setInvalidate(false);
                        }

                        // Ends the NanoVG frame, which sends the queued paths to GL.
                        NanoVG.nvgEndFrame(vg);

                        // The pending repaint is used up once the page has been redrawn.
                        repaint = false;

                    }

                } catch (Exception ex) {
                    throw new Exception(ex.getMessage());
                }

                // Pending vertical-sync listeners force a swap so they run even when nothing was
                // drawn.
                if (vSyncListenerInitiator.count() > 0 && !swap) {
                    swap = true;
                }

                if (swap) {
                    // Under the lock, so cleanup cannot destroy the window between the finished
                    // check and the swap.
                    synchronized (lock) {
                        if (!finished) {
                            // A requested screenshot is taken once, before the swap, at the
                            // logical size.
                            if(screenShot){
                                screenShot = false;
                                Screenshot.saveScreenShotGL(getWidth(), getHeight(), false, "stimuli/screenShot.png");
                            }

                            Debug.writeLineInternal("swap_before_SYNC" + "\t" + Timing.getTimeStampAsString());

                            glfwSwapBuffers(window); // swap the color buffers

                            // glFinish blocks until GL has completed all queued work, so the
                            // listeners run and the after-sync time is logged only once the swap
                            // has been processed.
                            glFinish();

                            vSyncListenerInitiator.executeAll();

                            Debug.writeLineInternal("swap_after_SYNC" + "\t" + Timing.getTimeStampAsString());
                        }
                    }
                    // Cleared outside the lock so the next pass starts with no swap requested.
                    swap = false;
                }

                // Events run the callbacks here on this thread; a resize they report is handled at
                // the top of the next pass.
                glfwPollEvents();
            }
        } catch (Exception ex){
            throw ex;
        }

    }

    @Override
    public void setScreenShot(){
        // The render loop takes the shot before its next swap and clears the flag.
        screenShot = true;
    }

    @Override
    public void clearFrame() throws Exception {
        // Clears colour, depth and stencil to the current page's background colour.
        ColorB color = new ColorB(flow.getCurPage().backColor);
        glClearColor(color.getR(), color.getG(), color.getB(), color.getA());
        glClear(GL_COLOR_BUFFER_BIT | GL_DEPTH_BUFFER_BIT | GL_STENCIL_BUFFER_BIT);
    }

    @Override
    public void clearFrame(Color color){
        // The AWT colour is wrapped channel by channel, alpha included, before the clear.
        ColorB colorB = new ColorB(color.getRed(), color.getGreen(), color.getBlue(), color.getAlpha());
        glClearColor(colorB.getR(), colorB.getG(), colorB.getB(), colorB.getA());
        glClear(GL_COLOR_BUFFER_BIT | GL_DEPTH_BUFFER_BIT | GL_STENCIL_BUFFER_BIT);
    }

    @Override
    public void fboCreate(){
        // Any earlier off-screen framebuffer is deleted, so at most one exists.
        if(fb != null){
            NanoVGGL3.nvgluDeleteFramebuffer(vg, fb);
        }

        // Sized like the viewport set in renderLoop: framebuffer pixels outside macOS, logical
        // size on macOS. It needs vg, so it works only after renderLoop has created the context.
        if(Platform.get() != Platform.MACOSX) {
            fb = NanoVGGL3.nvgluCreateFramebuffer(vg, framebufferWidth, framebufferHeight, 0);
        }else{
            fb = NanoVGGL3.nvgluCreateFramebuffer(vg, width, height, 0);

        }

        if(fb == null){
            throw new RuntimeException("Could not create FBO.");
        }
    }

    @Override
    public void fboDelete(){
        // Needs fb to be non-null; cleanup checks that before calling it.
        NanoVGGL3.nvgluDeleteFramebuffer(vg, fb);
        fb = null;
    }

    @Override
    public void fboBeginFrame(ColorB color){
        // Redirects drawing into the FBO, clears its colour and stencil to the given colour and
        // opens a NanoVG frame; fboEndFrame must follow to close the frame and bind the window's
        // framebuffer again.
        NanoVGGL3.nvgluBindFramebuffer(vg, fb);
        glClearColor(color.getNVG().r(), color.getNVG().g(), color.getNVG().b(), color.getNVG().a());

        glClear(GL_COLOR_BUFFER_BIT | GL_STENCIL_BUFFER_BIT);
        NanoVG.nvgBeginFrame(vg, width, height, Math.max(contentScaleX, contentScaleY));
    }

    @Override
    public void fboBeginFrame(){
        // Same without clearing, so new drawing adds to what the FBO already holds.
        NanoVGGL3.nvgluBindFramebuffer(vg, fb);
        NanoVG.nvgBeginFrame(vg, width, height, Math.max(contentScaleX, contentScaleY));
    }

    @Override
    public void fboEndFrame(){
        // The frame must be ended while the FBO is still bound, so its paths land there.
        NanoVG.nvgEndFrame(vg);
        // after rendering - bind default framebuffer
        NanoVGGL3.nvgluBindFramebuffer(vg, null);
    }

    @Override
    public void imageToFBO(){
        // Fills a window-sized rectangle with the FBO's colour image at full opacity, drawing the
        // off-screen content into the current frame. Needs an open frame and an existing fb; the
        // paint stays in img for fillPaint.
        nvgImagePattern(vg, 0, 0, width, height, 0, fb.image(), 1f, img);
        nvgBeginPath(vg);
        nvgRect(vg, 0, 0, width, height);
        nvgFillPaint(vg, img);
        nvgFill(vg);
    }

    @Override
    public void fillPaint(){
        // Reuses the paint imageToFBO last set up.
        nvgFillPaint(vg, img);
    }

    @Override
    public void fill(){
        nvgFill(vg);
    }

    @Override
    public void setSwap(boolean isSwap){
        // Lets callers request or cancel a swap for the current pass; renderLoop clears it after
        // swapping.
        swap = isSwap;
    }

    @Override
    public void beginFrame() {
        // Opens a frame with the same size and pixel ratio the render loop uses; endFrame must
        // close it.
        NanoVG.nvgBeginFrame(vg, width, height, Math.max(contentScaleX, contentScaleY));
    }

    @Override
    public void endFrame() {
        NanoVG.nvgEndFrame(vg);
    }

    @Override
    public void copyBuffer(){
        // Copies what is on screen into the back buffer so the next frame draws over it, sized
        // like the viewport: framebuffer pixels outside macOS, logical size on macOS.
        glReadBuffer(GL_FRONT);

        glDrawBuffer(GL_BACK);

        if(Platform.get() != Platform.MACOSX) {
            glBlitFramebuffer(0, 0, framebufferWidth, framebufferHeight, 0, 0, framebufferWidth, framebufferHeight, GL_COLOR_BUFFER_BIT, GL_NEAREST);
        }else{
            glBlitFramebuffer(0, 0, width, height, 0, 0, width, height, GL_COLOR_BUFFER_BIT, GL_NEAREST);
        }
    }

    @Override
    public void swapBuffers() throws Exception {
            // Same lock and finished check as the render loop's swap; unlike that swap, it does
            // not call glFinish before running the listeners, which exist only once renderLoop has
            // started.
            synchronized (lock) {
                if (!finished) {
                    glfwSwapBuffers(window); // swap the color buffers
                    vSyncListenerInitiator.executeAll();
                }
            }
    }

    @Override
    public void pollEvents() {

        glfwPollEvents();

    }

    @Override
    public void drawLine(double x, double y, double width, double height, int lineWidth, Color lineColor) {
        // The AWT colour is wrapped in a ColorB before the shared drawing path.
        drawLine(x, y, width, height, lineWidth, new ColorB(lineColor));
    }

    @Override
    public void drawColorwheel(float x, float y, float w, float h) {

        // Draws a hue ring, a marker and a triangle inside the ring, all for one fixed hue, with
        // the NanoVG state saved and restored around it.
        float cx = x + w*0.5f;
        float cy = y + h*0.5f;
        // The outer radius is half the smaller side less 5 and the inner radius 20 less than that:
        // a 200 x 150 box gives r1 = 70 and r0 = 50.
        float r1 = ((w < h) ? w : h) * 0.5f - 5.0f;
        float r0 = r1 - 20.0f;
        float aeps = 0.5f / r1;    // half a pixel arc length in radians (2pi cancels out).
        NVGColor colorA = NVGColor.create();
        NVGColor colorB = NVGColor.create();
        NVGPaint paint = NVGPaint.create();

        // Fixed hue: sin(0.7 pi) is about 0.809, used below as a fraction of a full turn.
        float hue = (float)sin(0.7 * PI);

        nvgSave(vg);

        // Six segments of a sixth of the circle each, widened by aeps at both ends so neighbours
        // overlap; each gets a gradient between the hues at its two ends, laid across the middle
        // of the ring.
        for (int i = 0; i < 6; i++) {
            float a0 = i / 6f * (float)PI * 2f - aeps;
            float a1 = (i + 1f) / 6f * (float)PI * 2f + aeps;
            nvgBeginPath(vg);
            nvgArc(vg, cx, cy, r0, a0, a1, NVG_CW);
            nvgArc(vg, cx, cy, r1, a1, a0, NVG_CCW);
            nvgClosePath(vg);
            float ax = cx + (float)cos(a0) * (r0+r1)*0.5f;
            float ay = cy + (float)sin(a0) * (r0+r1)*0.5f;
            float bx = cx + (float)cos(a1) * (r0+r1)*0.5f;
            float by = cy + (float)sin(a1) * (r0+r1)*0.5f;
            nvgHSLA(a0 / (float)PI/2, 1.0f, 0.55f, (byte)255, colorA);
            nvgHSLA(a1 / (float)PI/2, 1.0f, 0.55f, (byte)255, colorB);
            nvgLinearGradient(vg, ax,ay, bx,by, colorA, colorB, paint);

            nvgFillPaint(vg, paint);
            nvgFill(vg);
        }

        // Thin dark outline half a unit outside both edges of the ring.
        nvgBeginPath(vg);
        nvgCircle(vg, cx, cy, r0-0.5f);
        nvgCircle(vg, cx, cy, r1+0.5f);
        nvgStrokeColor(vg, new ColorB(0, 0, 0, 64).getNVG());
        nvgStrokeWidth(vg, 1.0f);
        nvgStroke(vg);

        // Inner save: the marker and the triangle are drawn turned to the hue about the centre.
        nvgSave(vg);
        nvgTranslate(vg, cx, cy);
        nvgRotate(vg, hue*(float)PI*2f);

        // Marker on
        nvgStrokeWidth(vg, 2.0f);
        nvgBeginPath(vg);
        // The marker is a rectangle across the ring's width at angle 0, which the rotation moves
        // to the hue.
        nvgRect(vg, r0-1,-3,r1-r0+2,6);
        nvgStrokeColor(vg, new ColorB(255, 255, 255, 192).getNVG());
        nvgStroke(vg);

        // Shadow around the marker: the larger rectangle is filled with the marker rectangle as a
        // hole, so only the surround is shaded.
        nvgBoxGradient(vg, r0-3,-5,r1-r0+6,10, 2,4, new ColorB(0, 0, 0, 128).getNVG(),  new ColorB(0, 0, 0, 0).getNVG(), paint);
        nvgBeginPath(vg);
        nvgRect(vg, r0-2-10,-4-10,r1-r0+4+20,8+20);
        nvgRect(vg, r0-2,-4,r1-r0+4,8);
        nvgPathWinding(vg, NVG_HOLE);
        nvgFillPaint(vg, paint);
        nvgFill(vg);

        // Center triangle
        float r = r0 - 6;
        // Triangle with one vertex at angle 0 and the others at plus and minus 120 degrees, 6
        // units inside the ring.
        float ax = (float)cos(120f/180f*(float)PI) * r;
        float ay = (float)sin(120f/180f*(float)PI) * r;
        float bx = (float)cos(-120f/180.0f*(float)PI) * r;
        float by = (float)sin(-120f/180.0f*(float)PI) * r;
        nvgBeginPath(vg);
        nvgMoveTo(vg, r,0.0f);
        nvgLineTo(vg, ax,ay);
        nvgLineTo(vg, bx,by);
        nvgClosePath(vg);
        nvgHSLA(hue, 1.0f, 0.5f, (byte)255, colorA);
        // Two fills: the hue fading to white along one edge, then transparent to black towards the
        // third vertex.
        nvgLinearGradient(vg, r,0.0f, ax,ay, colorA, new ColorB(255, 255, 255, 255).getNVG(), paint);
        nvgFillPaint(vg, paint);
        nvgFill(vg);
        nvgLinearGradient(vg, (r+ax)*0.5f,(0.0f+ay)*0.5f, bx,by, new ColorB(0, 0, 0, 0).getNVG(), new ColorB(0, 0, 0, 255).getNVG(), paint);
        nvgFillPaint(vg, paint);
        nvgFill(vg);
        nvgStrokeColor(vg, new ColorB(0, 0, 0, 64).getNVG());
        nvgStroke(vg);

        // Select circle on triangle
        ax = (float)cos(120f/180f*(float)PI) * r*0.3f;
        // The selection circle sits at a fixed spot, with a soft shadow made the same way as the
        // marker's.
        ay = (float)sin(120f/180f*(float)PI) * r*0.4f;
        nvgStrokeWidth(vg, 2.0f);
        nvgBeginPath(vg);
        nvgCircle(vg, ax,ay,5);
        nvgStrokeColor(vg, new ColorB(255, 255, 255, 255).getNVG());
        nvgStroke(vg);

        nvgRadialGradient(vg, ax,ay, 7,9, new ColorB(0, 0, 0, 64).getNVG(), new ColorB(0, 0, 0, 0).getNVG(), paint);
        nvgBeginPath(vg);
        nvgRect(vg, ax-20,ay-20,40,40);
        nvgCircle(vg, ax,ay,7);
        nvgPathWinding(vg, NVG_HOLE);
        nvgFillPaint(vg, paint);
        nvgFill(vg);

        // The first restore drops the rotation, the second returns to the state from before the
        // wheel.
        nvgRestore(vg);

        nvgRestore(vg);
    }

    @Override
    public void drawPixels(double x, double y, double width, double height, ByteBuffer pixelColors) {

        // Reads pixelsWidth times pixelsHeight RGBA pixels, four bytes each, from pixelColors
        // through GL's fixed-function raster path.
        int pixelsWidth = (int) width;
        int pixelsHeight = (int) height;

        // Converts top-left screen coordinates to normalised device coordinates. The raster
        // position is the image's bottom-left corner, hence y + height. On an 800 x 600 screen, x =
        // 200, y = 100 and height = 50 give (-0.5, 0.5).
        glRasterPos2d(2d * (x / Graphics.getScreenWidth()) - 1d,  1d - 2d * ((y + height) / Graphics.getScreenHeight()));

        glDrawPixels(pixelsWidth, pixelsHeight, GL_RGBA, GL_UNSIGNED_BYTE, pixelColors);
    }

    /**
     * Takes tightly packed RGB bytes (width times height times 3). x and y go to glRasterPos2d
     * unconverted.
     */
    public void drawPixels(double x, double y, double width, double height, byte[] pixelColors) {

        int pixelsWidth = (int) width;
        int pixelsHeight = (int) height;

        // GL reads from native memory, so the array is copied into a direct buffer.
        ByteBuffer pixels = ByteBuffer.allocateDirect(pixelColors.length).put(pixelColors);
        pixels.flip(); // "flip" makes the byte buffer treat the data as the "next thing that will be read"

        try{
            glRasterPos2d(x, y);
            // Three bytes per pixel, so pixelColors must hold width times height times 3 bytes.
            glDrawPixels(pixelsWidth, pixelsHeight, GL_RGB, GL_UNSIGNED_BYTE, pixels);
        } catch (Exception ex){
            throw ex;
        }
    }

    @Override
    public void drawLine(double x, double y, double width, double height, int lineWidth, ColorB lineColor) {
        // width and height are the offset from the start to the end point, so negative values draw
        // left or up.
        nvgBeginPath(vg);
        nvgMoveTo(vg, (float) x, (float) y);
        nvgLineTo(vg, (float) x + (float) width, (float) y + (float) height);

        nvgStrokeColor(vg, lineColor.getNVG());
        nvgStrokeWidth(vg, lineWidth);
        nvgStroke(vg);
    }

    @Override
    public void drawRectangle(RectangleInt rect, Color backColor, int lineWidth, Color lineColor){
        // The integer rectangle is widened to doubles and both colours are wrapped in ColorB.
        drawRectangle(rect.toRectangleD(), new ColorB(backColor), lineWidth, new ColorB(lineColor));
    }

    @Override
    public void drawRectangle(RectangleD rect, Color backColor, int lineWidth, Color lineColor) {
        drawRectangle(rect, new ColorB(backColor), lineWidth, new ColorB(lineColor));
    }

    @Override
    public void drawRectangle(RectangleD rect, ColorB backColor, int lineWidth, ColorB lineColor) {
        drawRectangle(rect.x, rect.y, rect.width, rect.height, backColor, lineWidth, lineColor);
    }

    @Override
    public void drawRectangle(double x, double y, double width, double height, Color backColor, int lineWidth, Color lineColor) {
        drawRectangle(x, y, width, height, new ColorB(backColor), lineWidth, new ColorB(lineColor));
    }

    @Override
    public void drawRectangle(double x, double y, double width, double height, ColorB backColor, int lineWidth, ColorB lineColor) {
        // Stroke before fill, so the fill covers the inner half of the border; a null colour skips
        // its part.
        nvgBeginPath(vg);
        nvgRect(vg, (float) x, (float) y, (float) width, (float) height);
        if (lineColor != null) {
            nvgStrokeColor(vg, lineColor.getNVG());
            nvgStrokeWidth(vg, lineWidth);
            nvgStroke(vg);
        }
        if (backColor != null) {
            nvgFillColor(vg, backColor.getNVG());
            nvgFill(vg);
        }
    }

    @Override
    public void drawRectangleGradient(RectangleD rect, Color backColorStart, Color backColorEnd, int lineWidth, Color lineColor) {
        drawRectangleGradient(rect, new ColorB(backColorStart), new ColorB(backColorEnd), lineWidth, new ColorB(lineColor));
    }

    @Override
    public void drawRectangleGradient(RectangleD rect, ColorB backColorStart, ColorB backColorEnd, int lineWidth, ColorB lineColor) {
        drawRectangleGradient(rect.x, rect.y, rect.width, rect.height, backColorStart, backColorEnd, lineWidth, lineColor);
    }

    public void drawRectangleGradient(double x, double y, double width, double height, Color backColorStart, Color backColorEnd, int lineWidth, Color lineColor) {
        drawRectangleGradient(x, y, width, height, new ColorB(backColorStart), new ColorB(backColorEnd), lineWidth, new ColorB(lineColor));
    }

    public void drawRectangleGradient(double x, double y, double width, double height, ColorB backColorStart, ColorB backColorEnd, int lineWidth, ColorB lineColor) {

        // Diagonal gradient from the top-left to the bottom-right corner. The fill is drawn in
        // every case, after the border, so both gradient colours are needed.
        NVGPaint bg = NVGPaint.create();
        nvgLinearGradient(vg, (float) x, (float) y, (float) (x + width), (float) (y + height), backColorStart.getNVG(), backColorEnd.getNVG(), bg);

        nvgBeginPath(vg);
        nvgRect(vg, (float) x, (float) y, (float) width, (float) height);
        if (lineColor != null) {
            nvgStrokeColor(vg, lineColor.getNVG());
            nvgStrokeWidth(vg, lineWidth);
            nvgStroke(vg);
        }
        nvgFillPaint(vg, bg);
        nvgFill(vg);
    }

    @Override
    public void drawRectangleRounded(double x, double y, double width, double height, double radius, Color backColor, int lineWidth, Color lineColor) {
        drawRectangleRounded(x, y, width, height, radius, new ColorB(backColor), lineWidth, new ColorB(lineColor));
    }

    @Override
    public void drawRectangleRounded(double x, double y, double width, double height, double radius, ColorB backColor, int lineWidth, ColorB lineColor) {
        // Same order and null rules as drawRectangle, with corners of the given radius.
        nvgBeginPath(vg);
        nvgRoundedRect(vg, (float) x, (float) y, (float) width, (float) height, (float) radius);
        if (lineColor != null) {
            nvgStrokeColor(vg, lineColor.getNVG());
            nvgStrokeWidth(vg, lineWidth);
            nvgStroke(vg);
        }
        if (backColor != null) {
            nvgFillColor(vg, backColor.getNVG());
            nvgFill(vg);
        }

    }

    @Override
    public void drawTriangle(double x, double y, double width, double height, Color backColor, int lineWidth, Color lineColor, int rotate){
        drawTriangle(x, y, width, height, new ColorB(backColor), lineWidth, new ColorB(lineColor), rotate);
    }

    @Override
    public void drawTriangle(double x, double y, double width, double height, Color backColor, int lineWidth, Color lineColor){
        drawTriangle(x, y, width, height, new ColorB(backColor), lineWidth, new ColorB(lineColor), 0);
    }

    @Override
    public void drawTriangle(double x, double y, double width, double height, ColorB backColor, int lineWidth, ColorB lineColor){
        drawTriangle(x, y, width, height, backColor, lineWidth, lineColor, 0);
    }

    /**
     * The point turned about the centre by angle, counter-clockwise on the screen (y grows
     * downwards). Centre (0,0), point (1,0) and angle PI/2 give (0,-1).
     */
    public Point2D.Float rotatePoint(float x, float y, float centerX, float centerY, float angle) {
        double newX = centerX + (x - centerX) * Math.cos(angle) - (centerY - y) * Math.sin(angle);
        double newY = centerY + (centerX - x ) * Math.sin(angle) + (y - centerY) * Math.cos(angle);
        return new Point2D.Float((float) newX, (float) newY);
    }

    @Override
    public void drawTriangle(double x, double y, double width, double height, ColorB backColor, int lineWidth, ColorB lineColor, int rotate) {

        // x and y are the centre; the base runs along y + height/2 and the apex is height above
        // it. Centre (100,100) and 40 x 30 give the base from (80,115) to (120,115) and the apex
        // at (100,85).
        float centerX = (float) x;
        float centerY = (float) y;

        float x1 = (float) (centerX - width / 2.0);
        float y1 = (float) (centerY + height / 2.0);
        float x2 = (float) (x1 + width);
        float y2 = y1;

        float yTop = (float) (y1 - height);
        float xTop = (float) (x1 + width / 2.0);

        // rotate is in degrees, counter-clockwise; 0 skips the turn.
        if(rotate != 0){

            // Degrees to radians. A turn of 90 moves that apex from (100,85) to (85,100), left of
            // the centre.
            float angle = (float) (rotate * Math.PI / 180.0);

            Point2D.Float dp = rotatePoint(x1, y1, centerX, centerY, angle);
            x1 = dp.x;
            y1 = dp.y;

            dp = rotatePoint(x2, y2, centerX, centerY, angle);
            x2 = dp.x;
            y2 = dp.y;

            dp = rotatePoint(xTop, yTop, centerX, centerY, angle);
            xTop = dp.x;
            yTop = dp.y;

        }

        // The outline is stroked before the fill; lineColor is read in every case here, while a
        // null backColor skips the fill.
        nvgBeginPath(vg);
        nvgStrokeWidth(vg, lineWidth);
        nvgStrokeColor(vg, lineColor.getNVG());
        nvgMoveTo(vg, x1, y1);
        nvgLineTo(vg, xTop, yTop);
        nvgLineTo(vg, x2, y2);
        nvgLineTo(vg, x1, y1);
        nvgStroke(vg);

        if (backColor != null) {
            nvgFillColor(vg, backColor.getNVG());
            nvgFill(vg);
        }

    }

    @Override
    public void drawCircle(double x, double y, double radius, Color backColor, int lineWidth, Color lineColor) {
        drawCircle(x, y, radius, new ColorB(backColor), lineWidth, new ColorB(lineColor));
    }

    @Override
    public void drawCircle(double x, double y, double radius, ColorB backColor, int lineWidth, ColorB lineColor) {

        // Same stroke-then-fill and null rules as drawRectangle, centred on x, y.
        nvgBeginPath(vg);
        nvgCircle(vg, (float) x, (float) y, (float) radius);
        if (lineColor != null) {
            nvgStrokeColor(vg, lineColor.getNVG());
            nvgStrokeWidth(vg, lineWidth);
            nvgStroke(vg);
        }
        if (backColor != null) {
            nvgFillColor(vg, backColor.getNVG());
            nvgFill(vg);
        }
    }

    NVGColor rgba(int r, int g, int b, int a, NVGColor color)
    {
        // Each 0 to 255 channel is divided by 255: 128 becomes about 0.502.
        color.r(r / 255.0f);
        color.g(g / 255.0f);
        color.b(b / 255.0f);
        color.a(a / 255.0f);
        return color;
    }

    /**
     * Draws a horizontal slider: a 4-unit-high rounded slot through the middle of the box and a
     * round knob at pos along it, pos 0 at x and 1 at x + w.
     */
    @Override
    public void drawSlider(float pos, float x, float y, float w, float h, ColorB backColor, ColorB knobColor, ColorB knobLineColor, int knobLineWidth) throws Exception{

        try {
            // The paint lives in native memory freed when the block ends.
            try (
                    NVGPaint knob = NVGPaint.calloc()
            ) {

                // The centre line and the knob radius are truncated to whole units: h = 25 gives
                // kr = 12 and cy = y + 12.
                float cy = y + (int) (h * 0.5f);
                float kr = (int) (h * 0.5f);

                nvgSave(vg);

                // Slot
                nvgBeginPath(vg);
                nvgRoundedRect(vg, x, cy - 2, w, 4, 2);
                nvgFillColor(vg, backColor.getNVG());
                nvgFill(vg);

                // Knob
                nvgLinearGradient(vg, x, cy - kr, x, cy + kr, new ColorB(255, 255, 255, 128).getNVG(), new ColorB(0, 0, 0, 128).getNVG(), knob);

                nvgBeginPath(vg);
                // The knob sits at x + pos times w, truncated: pos 0.5 with w = 200 gives x + 100.
                // It is filled in knobColor, then shaded by the gradient from light at its top to
                // dark at its bottom.
                nvgCircle(vg, x + (int)(pos * w), cy, kr - 1);
                nvgFillColor(vg, knobColor.getNVG());
                nvgFill(vg);
                nvgFillPaint(vg, knob);
                nvgFill(vg);

                // Knob border
                nvgBeginPath(vg);
                nvgCircle(vg, x + (int)(pos * w), cy, kr - 1);
                nvgStrokeColor(vg, knobLineColor.getNVG());
                nvgStrokeWidth(vg, knobLineWidth);
                nvgStroke(vg);

                nvgRestore(vg);
            }
        } catch (Exception ex){
            throw new Exception("drawSlider:\n" + ex.getMessage());
        }

    }

    /**
     * Maps to NanoVG's horizontal flag; the horizontal and vertical flags are separate bits, so
     * adding one of each gives the combined alignment.
     */
    public int getHorizTextAlign(HorizAlign horizAlign){

        switch(horizAlign){
            case LEFT:
                return NVG_ALIGN_LEFT;
            case CENTER:
                return NVG_ALIGN_CENTER;
            case RIGHT:
                return NVG_ALIGN_RIGHT;
            default:
                return 0;
        }

    }

    /**
     * Vertical counterpart of getHorizTextAlign; CENTER maps to NanoVG's middle.
     */
    public int getVertTextAlign(VertAlign vertAlign){

        switch(vertAlign){
            case TOP:
                return NVG_ALIGN_TOP;
            case CENTER:
                return NVG_ALIGN_MIDDLE;
            case BOTTOM:
                return NVG_ALIGN_BOTTOM;
            default:
                return 0;
        }

    }

    @Override
    public void drawLabel(String text, float x, float y, float w, float h, HorizAlign horizAlign, VertAlign vertAlign, Font font, ColorB textColor) {

        // The font is set on the context and stays set after the call.
        nvgFontSize(vg, font.getSize());
        nvgFontFace(vg, font.getName());

        nvgFillColor(vg, textColor.getNVG());
        int align = getHorizTextAlign(horizAlign);
        align += getVertTextAlign(vertAlign);

        nvgTextAlign(vg, align);
        // One line of text at the vertical middle of the box, y + h/2, placed around x by the
        // alignment flags.
        nvgText(vg, x, y + h * 0.5f, text);

    }

    @Override
    public void drawTextBox(String text, double x, double y, double width, double height, Font font, Color textColor, Color backColor) {
        drawTextBox(text, x, y, width, height, font, new ColorB(textColor), new ColorB(backColor));
    }

    @Override
    public void drawTextBox(String text, double x, double y, double width, double height, Font font, ColorB textColor, ColorB backColor) {

        // Fills a box centred on x, y when backColor is given and draws the text centred on that
        // point; the text is not wrapped.
        nvgFontSize(vg, font.getSize());
        nvgFontFace(vg, font.getName());

        nvgBeginPath(vg);

        if (backColor != null) {
            nvgRect(vg, (float) (x-width/2), (float) (y-height/2), (float)width, (float)height);
            nvgFillColor(vg, backColor.getNVG());
            nvgFill(vg);
        }

        nvgFillColor(vg, textColor.getNVG());
        nvgTextAlign(vg, NVG_ALIGN_MIDDLE | NVG_ALIGN_CENTER);
        nvgText(vg, (float) x, (float) y, text);

    }

    @Override
    public RectangleD measureDropDown(String name, double x, double y, double width, double height, Font font, HorizAlign horizAlign, VertAlign vertAlign) {

        nvgSave(vg);

        nvgFontSize(vg, font.getSize());
        nvgFontFace(vg, font.getName());

        int align = getHorizTextAlign(horizAlign);
        align += getVertTextAlign(vertAlign);
        nvgTextAlign(vg, align);
        // Reads the line height for the font just set into the shared lineh.
        nvgTextMetrics(vg, null, null, lineh);

        // The block must have been added under name with addTextBlock.
        long start = memAddress(Resources.textBlocks.get(name));
        long end = start + Resources.textBlocks.get(name).remaining();

        int lines = 0, nrows;
        float max = 0.0f;

        // A width of 0 lifts the wrap limit, so rows break only at line breaks.
        if (width == 0) {
            width = Integer.MAX_VALUE;
        }

        // NanoVG fills up to three rows per call and returns how many; the next call resumes after
        // the last of them, until a call returns 0 at the end of the text.
        while ((nrows = nnvgTextBreakLines(vg, start, end, /* breakRowWidth */ (float)width, memAddress(rows), 3)) != 0) {
            for (int i = 0; i < nrows; i++) {
                NVGTextRow row = rows.get(i);

                float length = row.width();

                if(length > max){
                    max = length;
                }
            }
            lines += nrows;
            start = rows.get(nrows - 1).next();
        }

        // Four rows at a line height of 20 give 80.
        if(height == 0){
            height = lines * lineh.get(0);
        }

        if(width == Integer.MAX_VALUE){
            width = max;
        }

        nvgRestore(vg);

        return new RectangleD(0,height, width, lineh.get(0));
    }

    @Override
    public double measureSpace(Font font) {
        // Returns the width of "###" minus that of "# #", which is the difference between a middle
        // # and a space.
        double w1 = measureText("# #", 0, font, HorizAlign.LEFT, VertAlign.CENTER).width;
        double w2 = measureText("###", 0, font, HorizAlign.LEFT, VertAlign.CENTER).width;
        return w2 - w1;
    }

    @Override
    public RectangleD measureText(String text, double width, Font font, HorizAlign horizAlign, VertAlign vertAlign){

        // Measures a string rather than a stored block. The result packs the row count in x, the
        // widest row in width and rows times line height in height; width 0 means no wrap, and the
        // width passed in is replaced by the widest row.
        nvgSave(vg);

        nvgFontSize(vg, font.getSize());
        nvgFontFace(vg, font.getName());

        int align = getHorizTextAlign(horizAlign);
        align += getVertTextAlign(vertAlign);
        nvgTextAlign(vg, align);
        nvgTextMetrics(vg, null, null, lineh);

        // Native UTF-8 copy for NanoVG to read, freed after measuring.
        ByteBuffer buffer = memUTF8(text);
        long start = memAddress(buffer);
        long end = start + buffer.remaining();

        int lines = 0, nrows, max_rows = 3;
        float max = 0.0f;

        if (width == 0) {
            width = Integer.MAX_VALUE;
        }

        while ((nrows = nnvgTextBreakLines(vg, start, end, /* breakRowWidth */ (float)width, memAddress(rows), max_rows)) != 0) {
            for (int i = 0; i < nrows; i++) {
                NVGTextRow row = rows.get(i);

                float length = row.width();

                if(length > max){
                    max = length;
                }
            }

            lines += nrows;
            start = rows.get(nrows - 1).next();

        }

        float height = lines * lineh.get(0);

        width = max;

        NanoVG.nvgRestore(vg);

        MemoryUtil.memFree(buffer);

        return new RectangleD(lines, 0, width, height);
    }

    @Override
    public RectangleD measureText(String name, double x, double y, double width, double height, Font font, HorizAlign horizAlign, VertAlign vertAlign){

        // Like measureDropDown, but the result is centred on x, y: width 200 and height 40 at
        // (300,100) give (200, 80, 200, 40).
        nvgSave(vg);

        nvgFontSize(vg, font.getSize());
        nvgFontFace(vg, font.getName());

        int align = getHorizTextAlign(horizAlign);
        align += getVertTextAlign(vertAlign);
        nvgTextAlign(vg, align);
        nvgTextMetrics(vg, null, null, lineh);

        long start = memAddress(Resources.textBlocks.get(name));
        long end = start + Resources.textBlocks.get(name).remaining();

        int lines = 0, nrows;
        int max_rows = 3;
        float max = 0.0f;

        if (width == 0) {
            width = Integer.MAX_VALUE;
        }

        while ((nrows = nnvgTextBreakLines(vg, start, end, /* breakRowWidth */ (float)width, memAddress(rows), max_rows)) != 0) {
            for (int i = 0; i < nrows; i++) {
                NVGTextRow row = rows.get(i);

                float length = row.width();

                if(length > max){
                    max = length;
                }
            }

            lines += nrows;
            start = rows.get(nrows - 1).next();

        }

        if(height == 0){
            height = lines * lineh.get(0);
        }

        if(width == Integer.MAX_VALUE){
            width = max;
        }

        NanoVG.nvgRestore(vg);

        return new RectangleD(x - width/2, y - height/2, width, height);
    }

    public float getTextWidth1(double x, double y, String s){

        // Width of s: its bounds box without edge spaces plus each edge space's advance, taken as
        // the width of "e e" less that of "ee". For " ab " that is the box of "ab" plus two
        // advances. Uses the font already set on the context.
        int length = s.length();
        int trimLength = s.trim().length();
        int extraSpaces = length - trimLength;

        float extraLength = 0;

        if(length != trimLength){
            float f1 = nvgTextBounds(vg, (float)x, (float)y, "ee", bounds);
            float f2 = nvgTextBounds(vg, (float)x, (float)y, "e e", bounds);

            // the advance of one space
            extraLength = (f2 - f1) * extraSpaces;
        }

        nvgTextBounds(vg, (float)x, (float)y, s.trim(), bounds);

        // The width is the bounds box's xmax minus xmin for the text without its edge spaces,
        // which the box holds only in part, plus the advance of those spaces.
        return bounds.get(2) - bounds.get(0) + extraLength;

    }

    public float getTextWidth2(double x, double y, String s) {

        int length = s.length();
        int trimLength = s.trim().length();
        int extraSpaces = length - trimLength;

        float extraLength = 0;

        // A string of spaces alone has no letter to stand in for them.
        if (length != trimLength && trimLength > 0) {

            StringBuilder sb = new StringBuilder(s);

            int i;

            for (i = 0; i < sb.length() && sb.charAt(i) == ' '; i++);
            for (int j = 0; j < i; j++) {
                sb.setCharAt(j, sb.charAt(i));
            }

            for (i = sb.length() - 1; i >= 0 && s.charAt(i) == ' '; i--);
            for (int j = sb.length() - 1; j > i; j--) {
                sb.setCharAt(j, sb.charAt(i));
            }

            float f1 = nvgTextBounds(vg, (float) x, (float) y, "iii", bounds);
            float f2 = nvgTextBounds(vg, (float) x, (float) y, "i i", bounds);

            extraLength = (f1 - f2) * extraSpaces;
        }

        // Returns the width of the bounds box of s as given, xmax minus xmin.
        NanoVG.nvgTextBounds(vg, (float) x, (float) y, s, bounds);

        return bounds.get(2) - bounds.get(0);

    }

    /**
     * Width of characters start to end, both included, of sFull. When that slice has edge spaces,
     * it is widened outwards to the nearest non-space characters, stopping at the string's ends;
     * that wider text is measured and the added characters' widths subtracted, so the spaces keep
     * their advance.
     */
    public float getTextWidth(double x, double y, String sFull, int start, int end) {

        // end is inclusive, hence end + 1.
        String s = sFull.substring(start, end + 1);

        int length = s.length();
        int trimLength = s.trim().length();

        float w1 = 0.0f;
        float w2 = 0.0f;

        if (length != trimLength) {

            int s1;
            for (s1 = start; s1 > 0 && sFull.charAt(s1) == ' '; s1--) ;

            int e1;
            for (e1 = end; e1 < sFull.length() - 1 && sFull.charAt(e1) == ' '; e1++) ;

            String c1 = String.valueOf(sFull.charAt(s1));
            String c2 = String.valueOf(sFull.charAt(e1));

            if ((c1 != " ") && (c2 != ""))  {

                // For "a b" with start and end both 1, "a b" is measured and the widths of "a" and
                // "b" are subtracted, which leaves the space.
                String sExpanded = sFull.substring(s1, e1 + 1);

                if (s1 != start) {
                    nvgTextBounds(vg, (float) x, (float) y, c1, bounds);
                    w1 = bounds.get(2) - bounds.get(0);
                }

                if (e1 != end) {
                    nvgTextBounds(vg, (float) x, (float) y, c2, bounds);
                    w2 = bounds.get(2) - bounds.get(0);
                }

                nvgTextBounds(vg, (float) x, (float) y, sExpanded, bounds);

                return bounds.get(2) - bounds.get(0) - w1 - w2;
            } else{
                return 0;
            }
        } else{
            nvgTextBounds(vg, (float) x, (float) y, s, bounds);

            return bounds.get(2) - bounds.get(0);
        }
    }

    @Override
    public RectangleD drawHTMLText(String name, double x, double y, double width, double height, Font font, ColorB textColor, ColorB backColor, HorizAlign horizAlign, VertAlign vertAlign, ColorB borderColor, int borderWidth, HTMLParser htmlParser){

        // Draws a named block with its HTML colour spans through writeAllLines, so htmlParser is
        // needed. A first pass finds the widest row to stand in for a width of 0; the box is
        // centred on x, y, with a height of 0 becoming one line's height.
        nvgSave(vg);

        nvgFontSize(vg, font.getSize());
        nvgFontFace(vg, font.getName());

        int align = getHorizTextAlign(horizAlign);
        align += getVertTextAlign(vertAlign);
        nvgTextAlign(vg, align);
        nvgTextMetrics(vg, null, null, lineh);

        long start = memAddress(Resources.textBlocks.get(name));
        long end = start + Resources.textBlocks.get(name).remaining();

        if (width == 0) {
            width = Integer.MAX_VALUE;
        }

        float max = 0.0f;
        int nrows;


        while ((nrows = nnvgTextBreakLines(vg, start, end, /* breakRowWidth */ (float)width, memAddress(rows), 3)) != 0) {
            for (int i = 0; i < nrows; i++) {
                NVGTextRow row = rows.get(i);

                float length = row.width();

                if(length > max){
                    max = length;
                }
            }
            start = rows.get(nrows - 1).next();
        }

        // Rewinds to the start of the block for drawing, since the measuring pass moved start to
        // its end.
        start = memAddress(Resources.textBlocks.get(name));
        end = start + Resources.textBlocks.get(name).remaining();
        nrows = 0;

        if(height == 0){
            height = lineh.get(0);
        }

        if(width == Integer.MAX_VALUE){
            width = max;
        }

        RectangleD rectangle = new RectangleD();

        // The returned rectangle is truncated to whole units: x 100.7 and width 50 give 75.
        rectangle.x = (int)(x - width/2);
        rectangle.y = (int)(y - height/2);
        rectangle.width = (int)(width);
        rectangle.height = (int)(height);


        if (backColor != null) {
            nvgBeginPath(vg);
            nvgRect(vg, (float) (x-width/2), (float) (y-height/2), (float)width, (float)height);
            nvgFillColor(vg, backColor.getNVG());
            nvgFill(vg);
        }

        // Strokes the current path, which is the background rectangle when backColor was given.
        if (borderWidth > 0){
            nvgStrokeColor(vg, borderColor.getNVG());
            nvgStrokeWidth(vg, borderWidth);
            nvgStroke(vg);
        }

        // Rows start at x, y, the box's centre, with align placing each row.
        writeAllLines(start, end, (float)x, (float)y, (float)width, align, textColor, htmlParser);

        nvgRestore(vg);

        return rectangle;
    }

    @Override
    public RectangleD drawText(String name, double x, double y, double width, double height, Font font, ColorB textColor, ColorB backColor, HorizAlign horizAlign, VertAlign vertAlign, ColorB borderColor, int borderWidth, HTMLParser htmlParser){

        // Same measuring and box as drawHTMLText; without a parser it draws plain rows, each one
        // line below the last, starting at y.
        nvgSave(vg);

        nvgFontSize(vg, font.getSize());
        nvgFontFace(vg, font.getName());

        int align = getHorizTextAlign(horizAlign);
        align += getVertTextAlign(vertAlign);
        nvgTextAlign(vg, align);
        nvgTextMetrics(vg, null, null, lineh);

        long start = memAddress(Resources.textBlocks.get(name));
        long end = start + Resources.textBlocks.get(name).remaining();

        if (width == 0) {
            width = Integer.MAX_VALUE;
        }

        float max = 0.0f;
        int nrows;


        while ((nrows = nnvgTextBreakLines(vg, start, end, /* breakRowWidth */ (float)width, memAddress(rows), 3)) != 0) {
            for (int i = 0; i < nrows; i++) {
                NVGTextRow row = rows.get(i);

                float length = row.width();

                if(length > max){
                    max = length;
                }
            }
            start = rows.get(nrows - 1).next();
        }

        start = memAddress(Resources.textBlocks.get(name));
        end = start + Resources.textBlocks.get(name).remaining();
        nrows = 0;

        if(height == 0){
            height = lineh.get(0);
        }

        if(width == Integer.MAX_VALUE){
            width = max;
        }

        RectangleD rectangle = new RectangleD();

        rectangle.x = (int)(x - width/2);
        rectangle.y = (int)(y - height/2);
        rectangle.width = (int)(width);
        rectangle.height = (int)(height);


        if (backColor != null) {
            nvgBeginPath(vg);
            nvgRect(vg, (float) (x-width/2), (float) (y-height/2), (float)width, (float)height);
            nvgFillColor(vg, backColor.getNVG());
            nvgFill(vg);
        }

        if (borderWidth > 0){
            nvgStrokeColor(vg, borderColor.getNVG());
            nvgStrokeWidth(vg, borderWidth);
            nvgStroke(vg);
        }

        if(htmlParser == null) {
            while ((nrows = nnvgTextBreakLines(vg, start, end, /* breakRowWidth */ (float) width, memAddress(rows), 3)) != 0) {
                for (int i = 0; i < nrows; i++) {
                    NVGTextRow row = rows.get(i);

                    nvgBeginPath(vg);
                    nvgFillColor(vg, textColor.getNVG());
                    // Rows before the last of each batch of up to three are drawn whole; the last
                    // row of a batch is drawn one byte short unless it is empty.
                    if (i < nrows - 1){
                        nnvgText(vg, (float)x, (float)y, row.start(), row.end());
                    }else {
                        if (row.start() != row.end()){
                            nnvgText(vg, (float)x, (float)y, row.start(), row.end() - 1);
                        }
                        else {
                            nnvgText(vg, (float)x, (float)y, row.start(), row.end());
                        }
                    }
                    // Each row moves down by the line height from nvgTextMetrics.
                    y += lineh.get(0);
                }
                start = rows.get(nrows - 1).next();
            }
        } else{
            writeAllLines(start, end, (float)x, (float)y, (float)width, align, textColor, htmlParser);
        }

        nvgRestore(vg);

        return rectangle;
    }

    @Override
    public RectangleD drawText(String name, double x, double y, double width, double height, BaseControl.XAlign xAlign, BaseControl.YAlign yAlign, Font font, ColorB textColor, ColorB backColor, HorizAlign horizAlign, VertAlign vertAlign, ColorB borderColor, int borderWidth, double marginHoriz, double marginVert, boolean useMetrics, HTMLParser htmlParser){
        // Delegates with a corner radius of 0, which gives square corners.
        return drawText(name, x, y, width, height, xAlign, yAlign, font, textColor, backColor, horizAlign, vertAlign, borderColor, borderWidth, marginHoriz, marginVert, useMetrics, htmlParser, 0);
    }

    @Override
    public RectangleD drawText(String name, double x, double y, double width, double height, BaseControl.XAlign xAlign, BaseControl.YAlign yAlign, Font font, ColorB textColor, ColorB backColor, HorizAlign horizAlign, VertAlign vertAlign, ColorB borderColor, int borderWidth, double marginHoriz, double marginVert, boolean useMetrics, HTMLParser htmlParser, double radius){

        // Lays out a named block against an anchor: xAlign and yAlign say which edge of the text x
        // and y name, horizAlign and vertAlign how rows sit in the box. With useMetrics the given
        // width and height set the box, otherwise it shrinks to the widest row and the rows'
        // height. The background and border cover the box plus margins, and that area is returned.
        nvgSave(vg);

        nvgFontSize(vg, font.getSize());
        nvgFontFace(vg, font.getName());

        int align = getHorizTextAlign(horizAlign);
        // Rows are always placed from their top; vertical placement is done below by moving y.
        align += getVertTextAlign(TextControl.VertAlign.TOP);
        nvgTextAlign(vg, align);
        nvgTextMetrics(vg, null, null, lineh);

        long start = memAddress(Resources.textBlocks.get(name));
        long end = start + Resources.textBlocks.get(name).remaining();

        double textWidth = width;

        if (textWidth == 0) {
            textWidth = Integer.MAX_VALUE;
        }

        float max = 0.0f;
        int nrows;
        int totalRows = 0;

        // rows.remaining() is the buffer's three-row capacity, since its position stays 0.
        while ((nrows = NanoVG.nnvgTextBreakLines(vg, start, end, /* breakRowWidth */ (float)textWidth, memAddress(rows), rows.remaining())) != 0) {
            for (int i = 0; i < nrows; i++) {
                NVGTextRow row = rows.get(i);

                float length = row.width();

                if(length > max){
                    max = length;
                }

            }
            totalRows += nrows;
            start = rows.get(nrows - 1).next();
        }

        start = memAddress(Resources.textBlocks.get(name));
        // The drawing range stops one byte before the block's end.
        end = start + Resources.textBlocks.get(name).remaining() - 1;
        nrows = 0;

        // Three rows at a line height of 20 give 60.
        double textHeight = totalRows * lineh.get(0);

        if(!useMetrics){
            textWidth = max;
        }else{
            textWidth = width;
        }

        // The box never comes out shorter than the text.
        if(textHeight > height){
            height = textHeight;
        }

        // Moves x to the text's centre: a LEFT anchor at 100 with a text width of 80 gives 140.
        switch(xAlign){
            case LEFT:
                x += textWidth/2;
                break;
            case RIGHT:
                x -= textWidth/2;
                break;
        }

        // Then to the point the rows align to: back to 100 for LEFT rows, 180 for RIGHT, staying
        // at 140 for CENTER.
        switch(horizAlign){
            case LEFT:
                x -= textWidth/2;
                break;
            case RIGHT:
                x += textWidth/2;
                break;
        }

        double rectY = y;
        double rectHeight = textHeight;

        // Without metrics, y moves to the top of the text: a BOTTOM anchor at 300 with a text
        // height of 60 gives 240.
        if(!useMetrics){
            switch(yAlign){
                case BOTTOM:
                    y -= textHeight;
                    break;
                case CENTER:
                    y -= textHeight/2;
                    break;
            }
        }else{

            // With metrics, y goes to the box's centre by yAlign, then to the first row's top by
            // vertAlign: a TOP anchor at 100, height 80, text height 40 and vertAlign CENTER give
            // 140, then 120.
            switch(yAlign){
                case TOP:
                    y += height/2;
                    break;
                case BOTTOM:
                    y -= height/2;
                    break;
            }

            switch(vertAlign){
                case TOP:
                    y -= height/2;
                    break;
                case CENTER:
                    y -= textHeight/2;
                    break;
                case BOTTOM:
                    y += height/2 - textHeight;
                    break;
            }
        }

        // The box's top is the text's top without metrics; with metrics it is the anchor moved by
        // yAlign, and the box takes the full height.
        if(!useMetrics || height == 0) {
            rectY = y;
        }else{
            rectHeight = height;
            switch(yAlign){
                case BOTTOM:
                    rectY -= height;
                    break;
                case CENTER:
                    rectY -= height/2;
                    break;
            }
        }

        nvgTextBounds(vg, (float)x, (float)y, Resources.textBlocks.get(name), bounds);
        RectangleD rectangle;

        // x is the box's centre for CENTER rows, its left edge for LEFT and its right edge for
        // RIGHT; the margins widen it on every side.
        if(horizAlign == HorizAlign.CENTER){
            rectangle = new RectangleD(x - textWidth/2 - marginHoriz, rectY - marginVert, textWidth + 2 * marginHoriz, rectHeight + 2 * marginVert);
        } else if(horizAlign == HorizAlign.LEFT){

            rectangle = new RectangleD(x - marginHoriz, rectY - marginVert, textWidth + 2 * marginHoriz, rectHeight + 2 * marginVert);
        } else{
            rectangle = new RectangleD(x - textWidth - marginHoriz, rectY - marginVert, textWidth + 2 * marginHoriz, rectHeight + 2 * marginVert);
        }

        if (backColor != null) {
            nvgBeginPath(vg);
            // A radius of 0 gives square corners.
            if(radius == 0){
                nvgRect(vg, (float) (rectangle.x), (float) (rectangle.y), (float)rectangle.width, (float)rectangle.height);
            } else{
                nvgRoundedRect(vg, (float) (rectangle.x), (float) (rectangle.y), (float)rectangle.width, (float)rectangle.height, (float)radius);
            }
            nvgFillColor(vg, backColor.getNVG());
            nvgFill(vg);
        }

        if (borderWidth > 0){
            nvgStrokeColor(vg, borderColor.getNVG());
            nvgStrokeWidth(vg, borderWidth);
            nvgStroke(vg);
        }

        // Each row is drawn at the same x, NanoVG's alignment placing it, one line lower each
        // time.
        if(htmlParser == null) {
            while ((nrows = NanoVG.nnvgTextBreakLines(vg, start, end, /* breakRowWidth */ (float) textWidth, memAddress(rows), 3)) != 0) {
                for (int i = 0; i < nrows; i++) {
                    NVGTextRow row = rows.get(i);

                    nvgBeginPath(vg);
                    nvgFillColor(vg, textColor.getNVG());
                    NanoVG.nnvgText(vg, (float) x, (float) y, row.start(), row.end());
                    y += lineh.get(0);
                }
                start = rows.get(nrows - 1).next();
            }
        } else{
            // The HTML path wraps at the width passed in, not at the measured one.
            writeAllLines(start, end, (float)x, (float)y, (float)width, align, textColor, htmlParser);
        }

        nvgRestore(vg);

        return rectangle;
    }

    /**
     * Draws the text rows piece by piece: the spans listed by htmlParser in their colours, the text
     * between them in textColor. Span start and end are the indices of their first and last
     * character in the parsed sentence, which the block holds in UTF-8, and the spans are in
     * ascending order. align is NanoVG's: each piece is drawn where the last one ended, from the
     * left end of the row, which align places as it places a whole row.
     */
    void writeAllLines(long start, long end, float x, float y, float width, int align, ColorB textColor, HTMLParser htmlParser ){

        String sentence = htmlParser.getSentence();
        ArrayList<HTMLIndex> spans = htmlParser.getList();
        // each span's first and end byte in the block
        long[] spanStart = new long[spans.size()], spanEnd = new long[spans.size()];
        // Span indices count Java chars while rows point at UTF-8 bytes, so each index becomes the
        // UTF-8 length of the sentence before it: with one é among the first three characters,
        // index 3 becomes byte 4.
        for (int k = 0; k < spans.size(); k++) {
            spanStart[k] = start + utf8Length(sentence, spans.get(k).start);
            // Span ends are inclusive, hence end + 1.
            spanEnd[k] = start + utf8Length(sentence, spans.get(k).end + 1);
        }
        // Keeps the horizontal flag for placing rows by hand and draws every piece left-aligned;
        // the vertical flag is left as it was.
        int horiz = align & (NVG_ALIGN_LEFT | NVG_ALIGN_CENTER | NVG_ALIGN_RIGHT);
        nvgTextAlign(vg, align - horiz + NVG_ALIGN_LEFT);

        int nrows;
        while ((nrows = NanoVG.nnvgTextBreakLines(vg, start, end, /* breakRowWidth */ width, memAddress(rows), 3)) != 0) {
            for (int i = 0; i < nrows; i++) {
                NVGTextRow row = rows.get(i);
                // Left end of the row: x for LEFT, x less half the row for CENTER, x less the
                // whole row for RIGHT. A 120-wide centred row at x 300 starts at 240.
                float px = x - (horiz == NVG_ALIGN_CENTER ? row.width() / 2 : horiz == NVG_ALIGN_RIGHT ? row.width() : 0);
                // Walks the row in pieces; q is always past p, so the walk ends at the row's end.
                for (long p = row.start(), q; p < row.end(); p = q) {
                    // The piece at p ends where the span that holds p ends, or where the next one starts.
                    ColorB color = textColor;
                    q = row.end();
                    // The first span that ends after p decides: if it has already started, p is
                    // inside it and the piece takes its colour up to its end; if not, the piece is
                    // plain text up to its start. Spans ending at or before p are passed over.
                    for (int k = 0; k < spans.size(); k++) {
                        if (spanEnd[k] > p) {
                            if (spanStart[k] <= p) {
                                color = new ColorB(spans.get(k).color);
                                q = Math.min(q, spanEnd[k]);
                            } else {
                                q = Math.min(q, spanStart[k]);
                            }
                            break;
                        }
                    }
                    nvgFillColor(vg, color.getNVG());
                    // nnvgText returns the x where the drawn text ends, so the next piece
                    // continues from there.
                    px = NanoVG.nnvgText(vg, px, y, p, q);
                }
                // The next row goes one line lower.
                y += lineh.get(0);
            }
            start = rows.get(nrows - 1).next();
        }
    }

    // the bytes that the first chars of s take in UTF-8
    static int utf8Length(String s, int chars) {
        // A count past the end is clamped to the whole string.
        return s.substring(0, Math.min(chars, s.length())).getBytes(StandardCharsets.UTF_8).length;
    }

    @Override
    public void addTextBlock (String name, String text) throws Exception {
        // Stores text under name as native UTF-8, freeing and replacing any earlier block of that
        // name; a failure comes back with the name in its message.
        try {
            Resources.addTextBlock(name, text);
        } catch (Exception ex){
            throw new Exception("addTextBlock: " + name + "\n" + ex.getMessage());
        }
    }

    @Override
    public boolean hasTextBlock (String name){
        return Resources.hasTextBlock(name);
    }

    @Override
    public String getTextFromTextBlock (String name) throws Exception {
        try {
            String s = Resources.getTextFromTextBlock(name);
            // A missing block throws; a null from Resources comes back as an empty string.
            if(s != null) {
                return s;
            }
            else{
                return "";
            }
        } catch (Exception ex){
            throw new Exception("getTextFromTextBlock: " + name + "\n" + ex.getMessage());
        }


    }

    @Override
    public RectangleD getBounds (double x, double y, double width, Font font, String text){

        // Box the text takes when wrapped at width, truncated to int, from x, y, returned as x, y,
        // width, height. The font set here stays set.
        nvgFontSize(vg, font.getSize());
        nvgFontFace(vg, font.getName());

        nvgTextBoxBounds(vg, (float)x, (float)y, (int)width, text, bounds);
        return new RectangleD(bounds.get(0), bounds.get(1), bounds.get(2) - bounds.get(0), bounds.get(3) - bounds.get(1));
    }

    @Override
    public void removeTextBlock (String name){
        Resources.freeTextBlock(name);
    }

    @Override
    public void removeImage (int imageID){
        // Frees the NanoVG image; its id must not be drawn afterwards.
        NanoVG.nvgDeleteImage(vg, imageID);
    }

    @Override
    public void addFont (String name, String fontPath) throws Exception{

        try {

            // Checks that the file exists so a wrong path is reported with the path; Resources
            // skips a name already loaded.
            File file = new File(fontPath);
            if (!file.exists()){
                throw new Exception("Can`t add font: " + name + "\nAt location: " + fontPath);
            }

            Resources.addFont(vg, fontPath, name, (int) file.length());

        } catch (Exception ex) {
            throw new Exception("addFont:\n" + ex.getMessage());
        }
    }

    public ByteBuffer imageToByteBuffer (String fileName) throws Exception {

        try {
            ByteBuffer buffer;

            // Reads the whole file into a new direct buffer one byte larger than the file, so the
            // read loop reaches end of file; flip then limits the buffer to the bytes read.
            Path path = Paths.get(fileName);
            if (Files.isReadable(path)) {
                try (SeekableByteChannel fc = Files.newByteChannel(path)) {
                    buffer = BufferUtils.createByteBuffer((int) fc.size() + 1);

                    while (fc.read(buffer) != -1) ;

                }
                buffer.flip();
                return buffer;
            } else {
                throw new Exception("Can`t read file: " + fileName);
            }
        } catch (Exception ex) {
            throw ex;
        }
    }

    @Override
    public int addImage (String path) throws Exception {

        try {
            // NanoVG decodes the file into an image of this context; 0 means the decode failed.
            int imageID = NanoVG.nvgCreateImageMem(vg, 0, imageToByteBuffer(path));

            if (imageID == 0) {
                throw new Exception("Could not load file: " + path);
            }

            return imageID;
        } catch (Exception ex){
            throw ex;
        }

    }

    @Override
    public ArrayList<Integer> getImageSize (int imageID){

        try{
            // Returns width then height of a loaded image, read through stack buffers freed when
            // the block ends.
            try ( MemoryStack stack = stackPush() ) {

                IntBuffer pWidth = stack.mallocInt(1);
                IntBuffer pHeight = stack.mallocInt(1);

                nvgImageSize(vg, imageID, pWidth, pHeight);

                ArrayList<Integer> arList = new ArrayList<>();
                arList.add(pWidth.get());
                arList.add(pHeight.get());

                return arList;
            }
        } catch (Exception ex){
            throw ex;
        }
    }

    @Override
    public void drawImage (int imageID, double x, double y, double w, double h, ColorB backColor, float radius){

        try {
            float angle = 0.0f;          // Rotation angle

            try (NVGPaint imagePaint = NVGPaint.calloc()) {

                // The image is stretched over the rectangle, square or rounded by radius;
                // backColor's alpha is the only part of it used, as the image's opacity.
                nvgImagePattern(vg, (float) x, (float) y, (float) w, (float) h, angle, imageID, backColor.getNVG().a(), imagePaint);
                nvgBeginPath(vg);
                if (radius == 0) {
                    nvgRect(vg, (float) x, (float) y, (float) w, (float) h);
                } else {
                    nvgRoundedRect(vg, (float) x, (float) y, (float) w, (float) h, radius);
                }
                nvgFillPaint(vg, imagePaint);
                nvgFill(vg);

            }
        } catch (Exception ex){
            throw ex;
        }
    }


    @Override
    public void preloadFonts(FontPreload fontPreload) throws Exception{

        // Registers each font of the preload set under its font name; the first failure stops the
        // loop, leaving the rest unloaded.
        for(Map.Entry<String, FontRec> fontRec : fontPreload.getFonts().entrySet()){
            addFont(fontRec.getValue().fontName, fontRec.getValue().path);
        }

    }



    /**
     * Static store of font bytes and text blocks, shared by every instance in the process.
     */
    static class Resources {

        /**
         * NanoVG reads each font from its buffer, so the buffer is kept referenced here under the
         * font's name.
         */
        static HashMap<String, ByteBuffer> fontBuffer = new HashMap<>();
        static List<Integer> fonts = new ArrayList<>();
        /**
         * Named text blocks as native UTF-8; memAddress and remaining() give the byte range the
         * text functions read.
         */
        static HashMap<String, ByteBuffer> textBlocks = new HashMap<>();

        public static void addFont(long vg, String path, String name, int size) throws Exception {

            try {
                // A name already present is skipped, keeping the first font loaded under it.
                if (!fontBuffer.containsKey(name)) {

                    ByteBuffer buf = IOUtil.ioResourceToByteBuffer(path, size);
                    fontBuffer.put(name, buf);
                    int font = NanoVG.nvgCreateFontMem(vg, name, buf, 0);
                    fonts.add(font);

                    // -1 is NanoVG's failure value; the buffer's entry is dropped before throwing.
                    if (font == -1) {
                        fontBuffer.remove(name);
                        throw new Exception("Could not add font: " + name);
                    }

                }
            } catch (Exception e) {
                throw new Exception("Graphics.Resources.addFont():\nFailed to load resource: " + name + "\n" + e.getMessage(), e);
            }
        }

        public static boolean hasTextBlock(String name) {
            return textBlocks.containsKey(name);
        }

        public static void addTextBlock(String name, String text) throws Exception {
            try {
                // Replacing a block frees its old native memory first.
                if (textBlocks.containsKey(name)) {
                    freeTextBlock(name);
                }
                textBlocks.put(name, MemoryUtil.memUTF8(text));
            } catch (Exception e) {
                throw new Exception("Graphics.Resources.addTextBlock():\nFailed to add textblock: " + name + "\n" + e.getMessage(), e);
            }
        }

        public static String getTextFromTextBlock(String name) throws Exception {
            try {
                if (!textBlocks.containsKey(name)) {
                    throw new Exception("Can't find textblock");
                }
                // Decodes the block back into a Java string.
                return MemoryUtil.memUTF8(textBlocks.get(name));
            } catch (Exception e) {
                throw new Exception("Graphics.Resources.getTextFromTextBlock():\nFailed to get text: " + name + "\n" + e.getMessage(), e);
            }
        }

        public static void freeTextBlock(String name) {
            if (textBlocks.containsKey(name)) {
                // Memory from memUTF8 is not managed by the garbage collector and must be freed
                // here; a missing name is ignored.
                MemoryUtil.memFree(textBlocks.get(name));
                textBlocks.remove(name);
            }
        }


        /**
         * Frees every text block's native memory and forgets the blocks and the fonts, whose
         * context goes next, so a later run in the same process starts clean.
         */
        public static void free(long vg) {

            // Each block's native memory is freed before the map is cleared.
            for(ByteBuffer value : textBlocks.values()){
                MemoryUtil.memFree(value);
            }
            textBlocks.clear();
            fontBuffer.clear();
        }
    }



}
