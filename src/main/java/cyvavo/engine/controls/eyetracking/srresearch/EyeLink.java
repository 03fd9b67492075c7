/*
 * Wraps a native eye-tracker library in static Java methods. A static block loads the DLLs, the
 * el-prefixed native declarations are the raw calls, and the public wrappers turn failing status
 * codes into exceptions. Calibration settings are not kept here: they are forwarded to static
 * fields of EyeLinkCalibrateControl. A background gaze buffer polls the newest float sample, keeps
 * the valid ones in a shared list, and lets callers read them back by index. startGazeBuffer must
 * run before the error, end and sample-reading methods, because they dereference the collector or
 * list it creates.
 */
package cyvavo.engine.controls.eyetracking.srresearch;

import cyvavo.engine.controls.Page;

import java.awt.Color;
import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class EyeLink {
    /**
     * Eye indices into the two-element per-sample arrays; BINOCULAR is outside that range.
     */
    final static int LEFT_EYE = 0;
    final static int RIGHT_EYE = 1;
    final static int BINOCULAR = 2;
    
    public enum CalibrationType{
        AUTO_CIRCLE,
        CUSTOM_PIC,
        CUSTOM_VID
    }
    
    static boolean useCalibrationSound = false;
    /**
     * Writes the flag that the calibration control checks twice: once at construction, to load the
     * sound, and again before each beep. Set it and the path before constructing the control.
     */
    public static void setUseCalibrationSound( boolean value) {
        EyeLinkCalibrateControl.useSound = value;
    }
    public static boolean getUseCalibrationSound() {
        return EyeLinkCalibrateControl.useSound;
    }
    
    static String calibrationSoundPath = "eyeLink/calibration.wav";
    /**
     * The path is read only when a calibration control is constructed with sound on.
     */
    public static void setCalibrationSoundPath( String path) {
        EyeLinkCalibrateControl.soundPath = path;
    }
    public static String getCalibrationSoundPath() {
        return EyeLinkCalibrateControl.soundPath;
    }
    
    static Color calibrationBackGround = Color.WHITE;
    public static void setCalibrationBackGround( Color value) {
        EyeLinkCalibrateControl.backColor = value;
    }
    public static Color getCalibrationBackGround() {
        return EyeLinkCalibrateControl.backColor;
    }
    
    static Color calibrationForeGround = Color.RED;
    public static void setCalibrationForeGround( Color value) {
        EyeLinkCalibrateControl.foreColor = value;
    }
    public static Color getCalibartionForeGround() {
        return EyeLinkCalibrateControl.foreColor;
    }
    
    static int calibrationTargetRadius = 5;
    /**
     * Sets the radius that drawCalTarget applies to the target; eraseCalTarget hides the target by
     * setting the radius to 0.
     */
    public static void setCalibrationTargetSize( int value) {
        EyeLinkCalibrateControl.radius = value;
    }
    public static int getCalibartionTargetSize() {
        return EyeLinkCalibrateControl.radius;
    }
    
    static int calibrationLineWidth = 1;
    public static void setCalibrationLineWidth( int value) {
        EyeLinkCalibrateControl.lineWidth = value;
    }
    public static int getCalibartionLineWidth() {
        return EyeLinkCalibrateControl.lineWidth;
    }

    static CalibrationType calibrationType = CalibrationType.AUTO_CIRCLE;
    public static void setCalibrationType( CalibrationType type) {
        EyeLinkCalibrateControl.calibrationType = type;
    }
    public static CalibrationType getCalibrationType() {
        return EyeLinkCalibrateControl.calibrationType;
    }
    
    /**
     * Constructing an EyeLinkCalibrateControl assigns the same static, which replaces the page set
     * here.
     */
    public static void setCalibrationPage( Page page) {EyeLinkCalibrateControl.page = page;}
    public static void setPicturePath( String path) {
        EyeLinkCalibrateControl.picturePath = path;
    }
    public static String getPicturePath() {
        return EyeLinkCalibrateControl.picturePath;
    }
    public static void setVideoPath( String path) {
        EyeLinkCalibrateControl.videoPath = path;
    }
    public static String getVideoPath() {
        return EyeLinkCalibrateControl.videoPath;
    }

    static boolean useDummy = false;
    
    public static boolean getUseDummy() {
        return useDummy;
    }
    public static void setUseDummy(boolean value) {
        useDummy = value;
    }
    
    static {
        // Lowercasing makes the "win" test match any capitalisation.
        String os = System.getProperty("os.name").toLowerCase();
        String curDir = System.getProperty("user.dir");
        // locate the folder holding the native libraries
        String path = "";
        // Search order, relative to the working directory: lib/cyvavo, then cyvavo, otherwise lib.
        if ( (new File(curDir + "/lib/cyvavo")).exists() )
            path = "/lib/cyvavo";
        else if ( (new File(curDir + "/cyvavo")).exists())
            path = "/cyvavo";
        else
            path = "/lib";
        // Libraries load only on 64-bit Windows, by absolute paths built from the working
        // directory, so the program must start in the folder that holds the chosen library folder.
        // On other systems nothing is loaded, and the first native call throws
        // UnsatisfiedLinkError.
        if ( os.indexOf("win") >= 0) {
            if (System.getProperty("os.arch").contains("64") ) { // if 64 bit
                System.load(curDir + path + "/eyetracking/eyelink/elW7.dll");
                System.load(curDir + path + "/eyetracking/eyelink/eyelink_core64.dll");
                System.load(curDir + path + "/eyetracking/eyelink/eyelink_w32_comp64.dll");
            }
        }
    }
    
    //native library calls
    public native static int elOpenEyelinkConnection(int mode);
    public native static int elEyelinkDummyOpen();
    public native static void elSetOfflineMode();
    public native static int elSetEyelinkAddress(String address);
    public native static int elEyelinkIsConnected();
    public native static int elReceiveDataFile(String src, String dest, boolean destIsPath);
    public native static int elStartRecording(boolean fileSamples, boolean fileEvents, boolean linkSamples, boolean linkEvents);
    public native static void elStopRecording();
    public native static void elCloseEyelinkConnection();
    public native static int elCloseDataFile();
    public native static int elOpenDataFile(String filename);
    public native static void elSendMessage(String message);
    public native static void elSendCommand(String message);
    public native static int elDoTrackerSetup();
    public native static int elDoDriftCorrect(int x, int y, boolean draw, boolean allow_setup);
    public native static int elGetTrackerVersion();
    public native static String elGetTrackerVersionString();
    public native static void elPumpDelay( int millis);
    public native static int elSendKeyButton(int keycode, int mods);
    public native static ISample elGetNewestSample();
    public native static FSample elGetNewestFloatSample();
    public native static int elGetEyesAvailable();
    public native static void elCreateHook(EyeLinkCalibrateControl calibration);
    public native static void elRemoveHook();
    
    //access to native methods
    public static void sendKeyButton(int keycode, int mods) throws Exception {
        // Unlike the other wrappers, this one treats any nonzero result as failure, not just
        // negative ones.
        int result = EyeLink.elSendKeyButton(keycode, mods);
        if (result != 0)
            throw new Exception("EyeLink: can't send key - " + String.valueOf(keycode));
    }

    public static ISample getNewestSample() {
        return EyeLink.elGetNewestSample();
    }
    public static FSample getNewestFloatSample() {
        return elGetNewestFloatSample();
    }
    public static int getEyesAvailable() {
        return elGetEyesAvailable();
    }
    public static void createHook(EyeLinkCalibrateControl calibration) {
        elCreateHook(calibration);
    }
    public static void removeHook() {
        EyeLink.elRemoveHook();
    }
    public static void openConnection(int mode) throws Exception {
        // Negative results mean failure; zero and positive results pass silently.
        int result = elOpenEyelinkConnection(mode);
        if (result < 0)
            throw new Exception("EyeLink: can't open connection");
    }
    public static void openDummyConnection() throws Exception {
        int result = EyeLink.elEyelinkDummyOpen();
        if (result < 0)
            throw new Exception("EyeLink: can't open dummy connection");
    }
    public static void setOfflineMode() {EyeLink.elSetOfflineMode();}
    public static void setAddress(String trackerip) throws Exception {
        int result =  EyeLink.elSetEyelinkAddress(trackerip);
        if (result < 0)
            throw new Exception("EyeLink: can't set address");
    }
    public static boolean isConnected() {
        // Only an exact 1 counts as connected; any other code, including other positive values,
        // gives false.
        if (elEyelinkIsConnected() == 1)
            return true;
        return false;
    }
    public static void receiveDataFile(String src, String dest, boolean destIsPath) throws Exception {
        int result = EyeLink.elReceiveDataFile(src, dest, destIsPath);
        if (result < 0)
            throw new Exception("EyeLink: can't receive data file\nSrc: " + src + "\nDest: " + dest);
    }
    public static void startRecording(boolean fileSamples, boolean fileEvents, boolean linkSamples, boolean linkEvents) throws Exception {
        int result = elStartRecording(fileSamples, fileEvents, linkSamples, linkEvents);
        if (result < 0)
            throw new Exception("EyeLink: can't start recording");
    }
    public static void stopRecording() {EyeLink.elStopRecording();}
    public static void closeConnection() {EyeLink.elCloseEyelinkConnection();}

    static String fileName = "";
    public static String getFileName() {return fileName;}
    public static void openDataFile(String fileName) throws Exception {
        // The name is stored before the native call, so getFileName returns it even when opening
        // fails and the exception is thrown.
        EyeLink.fileName = fileName;
        int result = elOpenDataFile(fileName);
        if (result < 0)
            throw new Exception("EyeLink: can't open data file\n" + fileName);
    }
    public static void closeDataFile() throws Exception {
        int result = elCloseDataFile();
        if (result < 0)
            throw new Exception("EyeLink: can't close data file");
    }

    public static void sendMessage(String message) {EyeLink.elSendMessage(message);}
    public static void sendCommand(String message) {EyeLink.elSendCommand(message);}
    public static void doTrackerSetup() throws Exception {
        int result = EyeLink.elDoTrackerSetup();
        if (result < 0)
            throw new Exception("EyeLink: can't do_tracker_setup");
    }
    public static void doDriftCorrect(double x, double y, boolean allowSetup) throws Exception {
        // The int cast truncates toward zero, so 511.9 becomes 511 and -0.5 becomes 0; draw is
        // always passed as true.
        int result = elDoDriftCorrect((int)x, (int)y, true, allowSetup);
        if (result < 0)
            throw new Exception("EyeLink: can't do_drift_correct");
    }
    public static int getTrackerVersion() {
        return EyeLink.elGetTrackerVersion();
    }
    public static String getTrackerVersionString() {
        return EyeLink.elGetTrackerVersionString();
    }
    public static int getTrackerSWVersion() throws Exception {
        String version = EyeLink.elGetTrackerVersionString();
        // Matches the first digit run that follows a space and precedes a dot and a digit. For
        // text such as "X 4.56 (x)" the match is " 4.56" and the result is 4.
        Pattern pattern = Pattern.compile(" ([0-9]+)\\.[0-9]+");
        Matcher m = pattern.matcher(version);
        // The pattern has one group, so a match returns its number; no match throws with the raw
        // text attached.
        if (m.find()) {
            if (m.groupCount() >= 1)
                return Integer.valueOf(m.group(1));
            else
                throw new Exception("EyeLink: can't parse software version.\n" + version);
        } else
            throw new Exception("EyeLink: can't parse software version.\n" + version);
    }
    public static void pumpDelay( int millis) { EyeLink.elPumpDelay(millis); }

    /**
     * Bit 14 of FSample.flags marks right-eye data; the collector picks the right eye when it is
     * set and the left eye otherwise.
     */
    final static int flags_rightEye = 1 << 14;
    final static int flags_leftEye = 1 << 15;
    /**
     * Value treated as an absent gaze coordinate; compared with the float arrays it is promoted to
     * -32768.0.
     */
    final static short missing = -32768;
    /**
     * startGazeBuffer creates this as a synchronized list. The collector thread fills it, and the
     * caller's thread reads it by index. Each start replaces the list, which drops earlier
     * samples.
     */
    static List<FSample> gazeBuffer;
    static Thread tGazeBuffer;
    static GazeBufferCollect gazeBufferCollect;
    /**
     * Next list position that getGazeBufferSample returns; each new collector resets it to 0.
     */
    static int gazeBufferIndex = 0;
    
    static class GazeBufferCollect implements Runnable{
        /**
         * Volatile so that a setDone from another thread is seen by the polling loop on its next
         * check.
         */
        volatile boolean done = false;
        public void setDone( boolean done) {
            this.done = done;
        }
        /**
         * Empty while healthy; a non-empty value means the loop stopped on an exception.
         */
        volatile String errorStr = "";
        public GazeBufferCollect() {
            done = false;
            errorStr = "";
            // Resetting here makes each startGazeBuffer read the new list from its first entry.
            resetGazeBufferIndex();
        }
    
        @Override
        public void run() {
            while (! done) {
                try {
                    FSample fSample = getNewestFloatSample();
                    if (fSample != null) {
                        // For example, flags 0x4000 selects index 1 (right), and flags 0x8000
                        // selects index 0 (left).
                        int eye = ((fSample.flags & flags_rightEye) == flags_rightEye ? RIGHT_EYE : LEFT_EYE);
                        // A sample is kept only when both gaze coordinates are present and the
                        // pupil value is positive.
                        if (fSample.gx[eye] != missing && fSample.gy[eye] != missing 
                                && fSample.pa[eye] > 0 && gazeBuffer != null) {
                            // x, y and p copy the chosen eye's values, so readers need not repeat
                            // the eye selection.
                            fSample.x = fSample.gx[eye];
                            fSample.y = fSample.gy[eye];
                            fSample.p = fSample.pa[eye];
                            gazeBuffer.add(fSample);
                        }
                    }
                    // The 1 ms sleep stops the loop from spinning. An interrupt lands in the catch
                    // and ends collection like any other error.
                    Thread.sleep(1);
                } catch( Exception ex) {
                    // run cannot throw checked exceptions, so any exception ends the loop and is
                    // stored for gazeBufferCheckError.
                    errorStr = "GazeBufferCollect: " + ex.toString();
                    done = true;
                }
            }
        }        
    }
    public static void startGazeBuffer() {
        // Each call creates a new list and collector, and only the newest collector can be stopped
        // through endGazeBuffer, so call endGazeBuffer before starting again.
        gazeBuffer = Collections.synchronizedList(new ArrayList<FSample>());
        gazeBufferCollect = new GazeBufferCollect();
        tGazeBuffer = new Thread(gazeBufferCollect);
        tGazeBuffer.start();
    }
    
    public static void gazeBufferCheckError() throws Exception {
        // Throws with the stored message once the collector has failed; otherwise returns quietly.
        if (gazeBufferCollect.errorStr.length() > 0)
            throw new Exception(getGazeBufferErrorStr());
    }
    public static void endGazeBuffer() {
        // Only sets the flag: the thread exits after its current poll and sleep, and the list
        // keeps its samples for reading.
        gazeBufferCollect.setDone(true);
    }
    
    public static String getGazeBufferErrorStr() {
        return gazeBufferCollect.errorStr;
    }
    public static void resetGazeBufferIndex() {
        gazeBufferIndex = 0;
    }
    /**
     * No bounds check is made; an index beyond the list makes getGazeBufferSample return null.
     */
    public static void setGazeBufferIndex( int index) {
        gazeBufferIndex = index;
    }
    /**
     * Returns the sample at the index and advances by gazeBufferSkip when it is positive,
     * otherwise by one; past the end it returns null without moving. For example, with 10 samples,
     * index 8 and skip 3, it returns sample 8 and sets the index to 11. Samples 9 and 10 are then
     * skipped, and calls return null until the list holds more than 11.
     */
    public static FSample getGazeBufferSample( int gazeBufferSkip) {
        FSample fSample = null;
        if (gazeBufferIndex < gazeBuffer.size()) {
            fSample = gazeBuffer.get(gazeBufferIndex);
            if (gazeBufferSkip > 0)
                gazeBufferIndex = gazeBufferIndex + gazeBufferSkip;
            else
                gazeBufferIndex++;
        }
        return fSample;
    }

}
