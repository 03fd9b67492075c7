package cyvavo.engine;

import cyvavo.engine.controls.BaseControl;
import cyvavo.engine.graphics.FontPreload;
import cyvavo.engine.graphics.FontRec;
import cyvavo.engine.graphics.IGraphics;
import cyvavo.engine.graphics.openglnanovg.GraphicsNanoVG;
import cyvavo.engine.output.Output;
import cyvavo.engine.output.OutputWindow;
import cyvavo.engine.userdata.UserData;
import cyvavo.engine.userdata.UserDataDialog;
import cyvavo.engine.utils.WaitDialog;
import cyvavo.engine.web.Browser;

import org.lwjgl.system.Callback;
import org.lwjgl.system.CallbackI;
import org.lwjgl.system.JNI;
import org.lwjgl.system.Platform;
import org.lwjgl.system.linux.X11;

import java.awt.Font;
import java.awt.Window;
import java.io.File;
import java.nio.file.Files;
import java.util.List;

/**
 * The start of a run. An experiment extends this class, adds its pages, code steps and lists to
 * flow in its constructor, and calls run(), which asks for the user data, opens the window, runs
 * every object in order and writes the results under results/.
 */
public class ExperimentBuild {

    public Events events;
    public Flow flow;
    public IGraphics graphics;
    public Results results;

    UserData userData;
    // columns kept in the results file; null keeps all
    protected List<String> selectedResultHeaders = null;
    boolean noSaving = false;
    // opened in the browser when the run has ended
    String redirectURL;
    String resultBase;
    File resultFile;

    static {
        // Java2D's XRender pipeline frees its X resources late, when they are collected, so their
        // X errors can come while GLFW has Xlib's default handler in place (see
        // keepXErrorsHarmless); the plain X11 pipeline leaves none behind.
        System.setProperty("sun.java2d.xrender", "false");
    }

    public ExperimentBuild(String name) throws Exception {
        new Timing();
        Flow.setStatus(Flow.Status.IDLE);
        Events.experimentFinished = false;
        events = new Events(this);
        flow = new Flow(this);
        graphics = new GraphicsNanoVG(this, flow);
        BaseControl.graphics = graphics;
        results = new Results(this, name);
        // The user data and the results share one map from here on.
        UserData.clear();
        results.clearTrialResults();
        results.addUserInfo(UserData.userData);
    }

    /**
     * User data asked for before the run, in the record form of UserData(String), e.g.
     * "[Type=String;Variable=subject;...]".
     */
    public void setUserData(String records) throws Exception {
        userData = new UserData(records);
    }

    /**
     * Runs the experiment and returns once its window is closed.
     */
    public void run() throws Exception {
        if (userData != null) {
            Flow.setStatus(Flow.Status.USERDATA);
            UserDataDialog.DialogResult result = userData.showDialog();
            if (result != UserDataDialog.DialogResult.Ok) {
                disposeHiddenWindows();
                Flow.setStatus(Flow.Status.CANCEL_NOSAVING);
                return;
            }
        }
        new Timing();
        results.createResultPath();
        String subject = Results.getUserData("subject");
        resultBase = "results/" + Results.getFileName() + "_" + (subject != null ? subject + "_" : "") + Results.getResultPathWithoutExt();
        results.addUserInfo(UserData.userData);
        try {
            graphics.init(false);
            keepXErrorsHarmless();
            disposeHiddenWindows();
            Flow.setStatus(Flow.Status.RUNNING);
            flow.nextObject();
            graphics.renderLoop();
        } catch (Exception ex) {
            Flow.setStatus(Flow.Status.ERROR);
            throw ex;
        } finally {
            results.closeTempFile();
            if (noSaving) {
                Files.deleteIfExists(new File(resultBase + ".tmp").toPath());
            }
            graphics.cleanup();
            keepXErrorsHarmless();
        }
        if (Output.getString().length() > 0) {
            new OutputWindow().setText(Output.getString());
        }
        if (redirectURL != null) {
            new Browser(redirectURL);
        }
    }

    /**
     * On Linux the user data dialog is only hidden, and a hidden window would keep the program from
     * ending. Xlib's default error handler must not be in place while it goes: the toolkit may
     * still ask for the destroyed window's properties, and that handler ends the process.
     */
    static void disposeHiddenWindows() {
        for (Window window : Window.getWindows()) {
            if (!window.isVisible()) {
                window.dispose();
            }
        }
    }

    /**
     * GLFW puts Xlib's default error handler back when it creates or destroys its window, and
     * that handler ends the process on the first X error, such as the harmless ones that Swing's
     * windows (user data, wait dialog, output window) cause. This one ignores them.
     */
    static void keepXErrorsHarmless() {
        if (Platform.get() != Platform.LINUX) {
            return;
        }
        if (xErrorHandler == null) {
            xErrorHandler = new XErrorHandler();
        }
        JNI.invokePP(xErrorHandler.address(), X11.getLibrary().getFunctionAddress("XSetErrorHandler"));
    }

    static XErrorHandler xErrorHandler;

    static class XErrorHandler extends Callback implements CallbackI.I {
        XErrorHandler() {
            super("(pp)i");
        }

        @Override
        public String getSignature() {
            return "(pp)i";
        }

        @Override
        public int callback(long args) {
            return 0;
        }
    }

    /**
     * Called by the flow at status SAVING.
     */
    public void save() throws Exception {
        if (!noSaving) {
            WaitDialog waitDialog = new WaitDialog("Saving", "Saving results...", Font.PLAIN);
            waitDialog.show();
            writeResults();
            waitDialog.close();
        }
        Flow.setStatus(Flow.Status.FINISHED);
        graphics.setFinished(true);
    }

    /**
     * Writes the results gathered so far, from the temp file when saving on the fly.
     */
    void writeResults() throws Exception {
        resultFile = new File(resultBase + results.getExt());
        if (results.savingOptions == Results.SavingOptions.ONTHEFLY) {
            results.addUserInfo(UserData.userData);
            results.writerTmp.flush();
            results.convertTmpToEdr(resultBase + ".tmp");
        } else {
            results.save();
        }
    }

    public File getResultFile() {
        return resultFile;
    }

    /**
     * True only in a run that loads the pages to save the result headers; this runtime makes none.
     */
    public boolean getSaveHeaders() {
        return false;
    }

    public int getTruncateListValue() {
        return -1;
    }

    public void setRedirectURL(String url) {
        redirectURL = url;
    }

    /**
     * Run parameters are given as system properties, e.g. -Dsubject=7.
     */
    public String getURLParameter(String name) {
        return System.getProperty(name);
    }

    public void setSubject(String subject) {
        UserData.setItem("subject", subject);
    }

    public void setSubject(int subject) {
        UserData.setItem("subject", subject);
    }

    public void quitExperiment() {
        Events.experimentFinished = true;
    }

    public void quitExperimentWithoutSaving() {
        noSaving = true;
        Flow.setStatus(Flow.Status.CANCEL_NOSAVING);
        graphics.setFinished(true);
    }

    public void saveNow() {
        try {
            writeResults();
        } catch (Exception ex) {
            Output.writeLine("saveNow: " + ex.getMessage());
        }
    }

    public void saveInAdvance() {
        saveNow();
    }

    public List<String> getSelectedResultHeaders() {
        return selectedResultHeaders;
    }

    /**
     * Frees what the current page still holds, before the window and the audio device go.
     */
    public void cleanup() throws Exception {
        if (flow.index >= 0 && flow.index < flow.getObjectCount()) {
            flow.getCurPage().cleanup();
        }
    }

    /**
     * The controls' default fonts (Roboto-Regular, which the question fonts of the inputs and
     * scales use, when lib/fonts has it) and the fonts named in the experiment's source, when it
     * lies in the run folder.
     */
    public void preloadFonts() throws Exception {
        FontPreload fontPreload = new FontPreload();
        fontPreload.addFont("Arial");
        if (new File(new FontRec("Roboto-Regular").path).exists()) {
            fontPreload.addFont("Roboto-Regular");
        }
        File source = new File(getClass().getSimpleName() + ".java");
        if (source.exists()) {
            fontPreload.parseText(Files.readAllLines(source.toPath()).toArray(new String[0]));
        }
        graphics.preloadFonts(fontPreload);
    }
}
