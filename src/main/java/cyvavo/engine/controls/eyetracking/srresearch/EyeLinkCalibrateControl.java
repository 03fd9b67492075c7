package cyvavo.engine.controls.eyetracking.srresearch;

import cyvavo.engine.Events;
import cyvavo.engine.controls.GraphicsControl;
import cyvavo.engine.controls.Page;
import cyvavo.engine.controls.SoundControl;
import cyvavo.engine.graphics.IGraphics;

import java.awt.Color;

/**
 * Calibration display settings and drawing routines. All state is static, so it is shared by every
 * instance and by EyeLink's setters.
 */
public class EyeLinkCalibrateControl {
    
    static EyeLink.CalibrationType calibrationType = EyeLink.CalibrationType.AUTO_CIRCLE;
    static Page page;
    static Events events;
    static IGraphics graphics;
    static GraphicsControl graphicsControl;

    static boolean useSound = false;
    static String soundPath;
    static Color backColor = Color.WHITE;
    static Color foreColor = Color.RED;
    static int radius = 15;
    static int lineWidth = 5;
    static Color lineColor = Color.BLACK;
    static String picturePath;
    static String videoPath;
    static SoundControl beep;
    
    /**
     * Overwrites the shared static page, events, graphics and beep, so the most recently
     * constructed instance wins. With the calibration sound on, the beep loads it from stimuli/.
     */
    public EyeLinkCalibrateControl( Page page, Events events, IGraphics graphics, GraphicsControl graphicsControl) throws Exception {
        this.page = page;
        this.events = events;
        this.graphics = graphics;
        this.graphicsControl = graphicsControl;
        beep = new SoundControl("calibBeep");
        if (useSound)
            beep.setSoundEval(soundPath);
    }
    
    /**
     * Moves the shared graphics control to the target and applies the configured radius.
     * Invalidating the page triggers the repaint.
     */
    public static void drawCalTarget(short x, short y) {
        graphicsControl.setX(x);
        graphicsControl.setY(y);
        graphicsControl.setRadius(radius);
        page.setInvalidate(true);
    }
    public static void eraseCalTarget() {
        // A radius of 0 hides the target without removing the control.
        graphicsControl.setRadius(0.0);
        page.setInvalidate(true);
    }
    public static void clearCalDisplay() {
        // Runs on the tracker's thread, where GL calls abort the JVM: the repaint clears the frame.
        try {
            page.setInvalidate(true);
        } catch( Exception ex) {
        }
    }
    public static void calTargetBeep() throws Exception {
        if (useSound)
            beep.play();
    }
    public static void dcTargetBeep() throws Exception {
        calTargetBeep();
    }
    static Thread doSetupThread;
    static DoSetup doSetup;
    
    /**
     * Runs tracker setup on its own thread so the caller is not blocked.
     */
    public static void startDoSetup() {
        DoSetup doSetup = new DoSetup();
        doSetupThread = new Thread(doSetup);
        doSetupThread.start();
    }
    public static boolean doSetupBusy() {

        return !DoSetup.done;
    }
    
    /**
     * done is set when setup ends, and is cleared, with errorStr, when a setup starts. On failure
     * errorStr also holds the message.
     */
    static class DoSetup implements Runnable {

        DoSetup() {
            done = false;
            errorStr = "";
        }
        static volatile boolean done = false;
        public boolean getDone() {
            return done;
        }
        static volatile String errorStr;
        static String checkError() { 
            return errorStr;
        }
        @Override
        public void run() {
            try {
                EyeLink.doTrackerSetup();
                done = true;
            } catch (Exception ex) {
                errorStr = "DoSetup: " + ex.toString();                
                done = true;
            }
        }        
    }
}
