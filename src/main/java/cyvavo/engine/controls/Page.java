/*
 * Runs one screen of an experiment: a list of controls plus keyboard, mouse, duration, media-end
 * and parallel-port end conditions, all reset and rebuilt on every init(). init() clears state and
 * calls the load() hook, where subclasses add controls and set input flags. It then copies those
 * flags into the shared Events object and registers a vsync handler that stamps onset and starts
 * sounds, recordings and onset markers. After onset, frame() starts delayed controls and enables
 * delayed mouse input, while checkResponse() reads the input buffers. checkResponse() calls
 * finishUp() on the first end condition; finishUp() records offset and end type and runs the
 * finishFunc() hook, and saveResults() hands the page to Results. Status moves INIT to VSYNC to
 * FRAME to WAITFOREND to ENDED.
 */
package cyvavo.engine.controls;

import cyvavo.engine.Debug;
import cyvavo.engine.Events;
import cyvavo.engine.ExperimentBuild;
import cyvavo.engine.Results;
import cyvavo.engine.Timing;
import cyvavo.engine.controls.ports.parallel.ParallelControl;
import cyvavo.engine.controls.ports.parallel.ParallelInputControl;
import cyvavo.engine.graphics.vsynclistener.VSyncListener;
import cyvavo.engine.utils.Tools;
import cyvavo.engine.web.Browser;

import java.awt.Color;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;

@SuppressWarnings({"WeakerAccess", "unused"})
public class Page extends BaseControlInt {
    // initialized in constructor
    ExperimentBuild experiment;
    // Lifecycle state: init() sets INIT, then VSYNC unless load() changed it or a zero duration
    // ended the page; the vsync handler moves VSYNC to FRAME; finishUp() sets WAITFOREND and the
    // default finishFunc() sets ENDED.
    public Page.Status status = Page.Status.INIT;
    // Cleared at the start of every init() and refilled by load(); list order decides which
    // control wins when a click or a point hits several controls.
    public ArrayList<BaseControl> controls = new ArrayList<>();
    // Cleared on each init(); frame() stores delayed control onset times here when the page
    // belongs to no list.
    public Hashtable<String, String> userData = new Hashtable<>();
    // Null for a standalone page; list-related methods below either throw or return a default such
    // as -1 or "" when it is null.
    UserList parent;
    protected Page pageParent;
    // When true, frame() goes past the cursor handling to look for autostart controls still
    // waiting for their start time and for delayed mouse enabling; it is recomputed on each such
    // pass.
    boolean checkFrame = true;
    public Color backColor;

    //------------
    // keyboard related
    //------------
    ArrayList<Integer> keyList = new ArrayList<>();
    // The exact string given to setKeyboard(), returned unchanged by getKeyboard().
    String origKeyStr;
    // Text inputs with a blinking cursor, rebuilt by init(); frame() asks each one to update its
    // cursor and marks the page for redraw on every frame.
    ArrayList<BaseControl> checkFrameCode = new ArrayList<>();
    // Key records kept when keys do not end the page, or when a text input quits; finishUp() and
    // the convertAllKeys methods read them.
    ArrayList<Events.KeyFoundRec> allKeys = new ArrayList<>();
    ArrayList<Events.MouseRec> allClicks = new ArrayList<>();
    boolean keyboardEnabled = false;
    // Not reset by init(), so a value set once stays in force for later runs of this page; the
    // same holds for mouseCanEndPage, allowClearKeyboard and multiMouseClick.
    boolean keyboardCanEndPage = true;

    //------------
    //mouse related related
    //------------
    boolean mouseDownEnabled = false;
    boolean mouseWheelEnabled = false;
    boolean mouseTrackEnabled = false;
    // Delay after onset before mouse clicks are accepted, in the units of Timing time stamps;
    // init() resets it to 0 before load(), and 0 enables clicks at once.
    int mouseDownStart;
    //knownIssue: maybe possible to use entire mouse buffer, to check if multi-buttons pressed
    boolean multiMouseClick = false;
    boolean mouseCanEndPage = true;
    // When true, only clicks that hit a control with validClick set are acted on, and unmatched
    // clicks are discarded from the buffer.
    boolean validClicksOnly = false;

    //------------
    // generic
    //------------
    boolean allowClearKeyboard = true;
    // -1 after init() means no time limit; 0 ends the page inside init() with no vsync; a positive
    // value becomes durationEndTime at onset, e.g. onset 5000 plus duration 1500 gives 6500.
    long duration;
    // Absolute end time derived from onset; checkResponse() compares it against the clock only
    // while duration is positive.
    long durationEndTime;
    boolean transparent = false;
    boolean afterInitDone = false;
    // Time stamp taken at the start of init(), before load() runs.
    public long start;

    //------------
    // timestamps
    //------------
    public long onset;
    // Time the page ended: the response time stamp for keys, clicks and parallel input, the
    // scheduled end for duration, or the end event time for sound and video.
    public long offset;
    // Set only by saveResults().
    public long end;

    //----------
    // results
    //----------
    public ArrayList<String> keyPressed = new ArrayList<>();
    public ArrayList<String> mouseClicked = new ArrayList<>();
    // Which condition ended the page; NONE after init() until one is recorded.
    public Page.EndType endType;
    // offset minus onset for key, click and parallel-input endings, e.g. onset 1000 and a key at
    // 1432 give 432; -1 from init() is kept for duration, sound and video endings.
    public long rt;
    // Both stay -1 unless parallel polling ends the page, when checkResponse() copies the polled
    // value and pressed state.
    public int parallelInPortValue;
    public int parallelInPressed;
    // Name of the control hit by the click that ended the page; null when the click hit no
    // control.
    public String selected;

    //--------
    // access to Events class
    //--------
    Events events;
    boolean isInit = false;
    // Page-level redraw flag, raised whenever a control is started, a cursor blinks or a text
    // input changes.
    boolean invalidate = false;
    // Control hit by the latest click processed in checkResponse(); reset to null at the start of
    // each mouse check and read by the getSelected*Control casts.
    BaseControl hitPtr = null;
    // Counts frames since onset; reset by init().
    int frameCount;
    List<TextInputControl> inputElements = new ArrayList<>();
    // -1 for normal runs; any other value replaces duration in init(), and exceptions from
    // frameFunc() and finishFunc() are then swallowed; 1 also keeps every control unstarted and
    // triggers placeholder results in saveResults().
    int testLoadOnly = -1;
    // Kept as a long but read and written as int.
    long frameInterval = -1;
    public long frameEndTime = -1;

    // parallelIn reated stuff
    boolean parallelInEnabled = false;
    ParallelInputControl parallelIn;

    // keep track of keys pressed in task
    ArrayList<Events.KeyFoundRec> keyPressedRec;
    // Last control hit by a valid click; it decides which of several text inputs receives keys,
    // and init() does not clear it.
    public BaseControl lastSelectedControl = null;

    /**
     * internal function
     **/
    public ExperimentBuild getExperiment() {
        return experiment;
    }

    public ArrayList<Integer> getKeyList() {
        return keyList;
    }

    //getters for basic timing information
    public long getStart() {
        return start;
    }

    public long getOnset() {
        return onset;
    }

    public long getOffset() {
        return offset;
    }

    public long getEnd() {
        return end;
    }

    public Page.EndType getEndType() {
        return endType;
    }

    public void setEndType(Page.EndType endType) {
        this.endType = endType;
    }

    public long getRT() {
        return rt;
    }

    public void setRT(long value) {
        rt = value;
    }

    public int getParallelInPortValue() {
        return parallelInPortValue;
    }

    public int getParallelInPressed() {
        return parallelInPressed;
    }

    /**
     * just used while testing
     **/
    public void setTestLoadOnly(int value) {
        testLoadOnly = value;
    }

    public int getTestLoadOnly() {
        return testLoadOnly;
    }

    // Builds a dotted full name under the parent list, e.g. parent "Main" and name "Intro" give
    // "Main.Intro"; experimentBuild must not be null because its events are read here.
    public Page(String name, ExperimentBuild experimentBuild, UserList parent) {
        super(BaseControl.ControlType.PAGE, name, experimentBuild);

        experiment = experimentBuild;
        this.parent = parent;
        this.events = experimentBuild.events;
        if (parent != null) {
            setFullName(parent.getFullName() + "." + name);
        } else {
            setFullName(name);
        }
    }

    // Same as the constructor above, but lets a subclass pass its own control type instead of
    // PAGE.
    public Page(String name, ExperimentBuild experimentBuild, UserList parent, BaseControl.ControlType controlType) {
        super(controlType, name, experimentBuild);

        experiment = experimentBuild;
        this.parent = parent;
        this.events = experimentBuild.events;
        if (parent != null) {
            setFullName(parent.getFullName() + "." + name);
        } else {
            setFullName(name);
        }
    }

    public UserList getParent() {
        return parent;
    }

    @Override
    public UserList getListParent() throws Exception {
        if (parent == null) {
            throw new Exception(getName() + ":\n" + "Parent doesn't exist.");
        } else {
            return parent.getParent();
        }
    }

    //---------------------------------------
    // get status of current page
    //---------------------------------------
    public Page.Status getStatus() {
        return status;
    }

    //---------------------------------------
    // initShow, wait for event
    //---------------------------------------
    public void vSyncFunc() throws Exception {
    }

    //---------------------------------------
    // used for instances when we only need to load page
    //---------------------------------------
    public void load() throws Exception {
    }

    //---------------------------------------
    // frame handling
    //---------------------------------------
    public void frameFunc() throws Exception {
    }

    public void setFrameInterval(int frameInterval) {
        this.frameInterval = frameInterval;
    }

    public int getFrameInterval() {
        return (int) frameInterval;
    }

    //---------------------------------------
    // final handling
    //---------------------------------------
    public boolean getAfterInitDone() {
        return afterInitDone;
    }

    public void setAfterInitDone(boolean value) {
        afterInitDone = value;
    }

    // Empty hook for subclasses; this class never calls it.
    public void afterInitFunc() throws Exception {
    }

    public void getGraphicUpdatedControl(BaseControl control) throws Exception {
        control.getGraphicUpdatedControl();
    }

    //---------------------------------------
    // init the page
    //---------------------------------------
    public void init() throws Exception {
        boolean needsValidation;
        try {
            start = Timing.getTimeStamp();
            Debug.writeLineInternal("start_page" + "\t" + Timing.getTimeStampAsString());

            frameCount = 0;
            controls.clear();
            keyList.clear();
            userData.clear();
            allKeys.clear();
            allClicks.clear();
            status = Page.Status.INIT;
            keyboardEnabled = false;
            mouseDownEnabled = false;
            mouseWheelEnabled = false;
            mouseTrackEnabled = false;
            mouseDownStart = 0;
            validClicksOnly = false;
            duration = -1;
            durationEndTime = -1;
            transparent = false;
            onset = -1;
            offset = -1;
            end = -1;
            keyPressed.clear();
            keyPressedRec = new ArrayList<>();
            mouseClicked.clear();
            selected = null;
            endType = Page.EndType.NONE;
            rt = -1;
            parallelInPressed = -1;
            parallelInPortValue = -1;
            inputElements.clear();
            // Clears any HTML view state left by a previous page so an old click target cannot
            // fire here.
            events.htmlViewPageClear();

            afterInitDone = false;

            Debug.writeLineInternal("before_load" + "\t" + Timing.getTimeStampAsString());
            // load() must run after the reset above and before the flag copies below, because
            // those copies read what load() sets.
            load();
            Debug.writeLineInternal("after_load" + "\t" + Timing.getTimeStampAsString());

            //sets defaults
            events.clear(allowClearKeyboard);
            // Starts false and is raised below by delayed mouse input or by any control that
            // cannot start at onset.
            checkFrame = false;
            events.keyboardEnabled = keyboardEnabled;
            // Example: mouseDownStart 500 leaves the static Events flag off and sets checkFrame,
            // so frame() turns clicks on once 500 has passed after onset.
            if (mouseDownEnabled) {
                //if the mouse won't start until after some time has passed, we don't want to check yet
                if (mouseDownStart == 0) {
                    Events.mouseDownEnabled = mouseDownEnabled;
                } else {
                    checkFrame = true;
                }
            }
            events.mouseWheelEnabled = mouseWheelEnabled;
            Events.mouseTrackEnabled = mouseTrackEnabled;

            isInit = true;
            checkFrameCode.clear();

            needsValidation = false;

            // Controls to start inside the vsync handler so they line up with the first displayed
            // frame.
            List<BaseControl> vsyncAr = new ArrayList<>();
            for (BaseControl control : controls) {
                // assume each needs validation, until we know otherwise
                control.invalidate = true;

                // if textinput, add pointer to input page to use for mouse clicked events
                // also, if it'll be checking for frame code, add control to check frame list
                switch (control.controlType) {
                    case TEXTINPUT:
                        // Every text input is registered for mouse focus; only blinking-cursor
                        // inputs are also checked on each frame.
                        inputElements.add((TextInputControl)control);
                        if (((TextInputControl)control).getUseBlinkingCursor()) {
                            checkFrameCode.add(control);
                        }
                        break;
                    case SOUND:
                    case RECORD:
                        // Sound and record controls draw nothing, so they never need a redraw;
                        // only those auto-starting at time 0 outside test loading are queued for
                        // onset.
                        control.invalidate = false;
                        if (control.autoStart && control.startTime == 0 && testLoadOnly < 0) {
                            vsyncAr.add(control);
                        }
                        break;
                    case PARALLEL:
                        // Parallel controls are queued only to write their page-onset marker; they
                        // are not played or recorded.
                        if (((ParallelControl)control).isWriteMarkerPageOnset()) {
                            vsyncAr.add(control);
                        }
                        break;
                }

                control.setParentName(getFullName());
                Debug.writeLineInternal("before_check" + "\t" + Timing.getTimeStampAsString());
                // The parent list, null for a standalone page, is passed in, and the control
                // returned here is the one initialised below.
                control = control.checkListItem(control, parent);
                Debug.writeLineInternal("after_check" + "\t" + Timing.getTimeStampAsString());

                control.init(false);
                control.started = true; // assume yes for now, we'll and with the less than result
                // A control counts as started at onset only if it auto-starts at time 0 and
                // testLoadOnly is not 1; all others are marked unstarted with no redraw, and
                // frame() later starts the auto-start ones once their time arrives.
                if (!(control.autoStart && control.startTime == 0 && testLoadOnly != 1)) {
                    if (testLoadOnly < 0) {
                        // yes, we still have some initializing to do
                        this.checkFrame = true; // must check frame for when task starts up to see if need to wait
                    }
                    control.started = false; // don't bother wasting cycles invalidating, we'll do it later

                    // don't bother resetting the invalidate to true, just check
                    control.invalidate = false;
                }
            }

            // In test loading the given value becomes the duration, e.g. 0 makes the page end
            // right here.
            if (testLoadOnly > -1) {
                duration = testLoadOnly;
            }
            // A zero duration ends the page during init() with end type DURATION and no onset, so
            // no vsync handler is registered and frame() never runs.
            if (duration == 0) {
                //--- no vSync event or anything
                onset = -1;
                offset = -1;
                endType = Page.EndType.DURATION;
                status = Page.Status.ENDED;
                return;
            } else {
                //--- wait for vSync event
                needsValidation = true;
                // replace any registered vSync listeners with this page's handler
                experiment.graphics.getVSyncListenerInitiator().clear();
                experiment.graphics.getVSyncListenerInitiator().add(this, new VSyncListener() {
                    @Override
                    public void execute() throws Exception {
                        // Onset is the vsync time stamp; durationEndTime is derived from it only
                        // for a positive duration, so -1 keeps it unset.
                        onset = Timing.getTimeStamp();
                        //knownissue: better way to handle after this? GUI updates... while waiting to finish
                        setPageTimeStarted(onset);
                        if (duration > 0) {
                            durationEndTime = onset + duration;
                        }

                        // Starts each queued control by its type: sounds play, recordings start,
                        // parallel controls write the onset marker.
                        Iterator<BaseControl> pager = vsyncAr.iterator();
                        while (pager.hasNext()) {
                            BaseControl bc = pager.next();
                            switch (bc.controlType) {
                                case SOUND:
                                    ((SoundControl)bc).play();
                                    break;
                                case RECORD:
                                    ((RecordControl)bc).start();
                                    break;
                                case PARALLEL:
                                    ((ParallelControl)bc).writeMarkerPageOnset();
                                    break;
                            }
                        }

                        vSyncFunc();
                        if (status == Page.Status.VSYNC) {
                            //----- user did not force page into a different event loop
                            status = Page.Status.FRAME;
                        }
                    }
                });
            }
            if (needsValidation) {
                invalidate = true;
            }
            // Only moves to VSYNC if load() did not already change the status.
            if (status == Page.Status.INIT) {
                status = Page.Status.VSYNC;
            }
            Debug.writeLineInternal("last_page" + "\t" + Timing.getTimeStampAsString());
        } catch (Exception ex) {
            // Builds messages like "<page>: Init" plus the list file line when present, followed
            // by the cause's message or, if it has none, its toString().
            String listStr = "";
            if ((getParent() != null) && (getParent().getFileName() != null)) {
                listStr = getParent().getFileName() + "\n";
            }
            throw new Exception(name + ": Init\n" + listStr + (ex.getMessage() != null ? ex.getMessage() : ex.toString()));
        }
    }

    @Override
    public boolean getInvalidate() {
        return invalidate;
    }

    @Override
    public void setInvalidate(boolean value) {
        invalidate = value;
    }

    @Override
    public void setPageParent(Page page) {
        pageParent = page;
    }

    @Override
    public Page getPageParent() {
        return pageParent;
    }

    // Looks up a sibling by name through the parent list; the parent must exist, and the entry
    // must be a Page or the cast fails.
    public Page getPage(String name) {
        return (Page)parent.getPageByName(name);
    }

    public UserList getList(String name) {
        return (UserList)parent.getPageByName(name);
    }

    //---------------------------------------
    // access to controls for page
    //---------------------------------------
    protected BaseControl addControl(BaseControl control, boolean reInit) {
        control.setPageParent(this);
        control.reInit = reInit;
        return addControl(control);
    }

    // Appends the control and returns it; the page becomes its page parent so it can reach page
    // state.
    protected BaseControl addControl(BaseControl control) {
        control.setPageParent(this);
        controls.add(control);
        return controls.get(controls.size() - 1);
    }

    // An index out of range is rethrown as an Exception naming the page and the index.
    public BaseControl getControl(int index) throws Exception {
        try {
            return controls.get(index);
        } catch (Exception ex) {
            throw new Exception("Page: " + name + "\n" + "Control doesn`t exists with index: " + index);
        }
    }

    // Linear search by exact name; with duplicate names the first in list order wins, and null is
    // returned when none matches.
    public BaseControl getControl(String name) {
        BaseControl bc;
        Iterator<BaseControl> pager = controls.iterator();
        while (pager.hasNext()) {
            bc = pager.next();
            if (bc.getName().equals(name)) {
                return bc;
            }
        }
        return null;
    }

    public BaseControl getControlByName(String name) {
        return getControl(name);
    }

    // An unknown name passes null to remove(), which leaves a list without null entries unchanged.
    public void removeControl(String name) throws Exception {
        BaseControl bc = getControl(name);
        controls.remove(bc);
    }

    // Controls get their cleanup() call before being dropped from the list.
    public void clearControls() {
        cleanup();
        controls.clear();
    }

    //----------------------------------------
    // Parallel In
    //----------------------------------------
    boolean getParallelEnabled() {
        return parallelInEnabled;
    }

    // Starts polling immediately; the enabled flag is not reset by init(), so once set,
    // checkResponse() keeps checking the port on later runs too.
    public void setParallelIn(ParallelInputControl pic) throws Exception {
        parallelIn = pic;
        parallelIn.pollStatusPort();
        parallelInEnabled = true;
    }

    //knownissue: test cases for conflicts with other polling
    public void resetParallelIn() throws Exception {
        parallelIn.pollStatusPort();
    }

    // Null-safe; finishUp() calls it on every page end.
    public void stopParallelIn() throws Exception {
        if (parallelIn != null) {
            parallelIn.stopPolling();
        }
    }

    public ParallelControl.PollingStatus getPollingStatusPortActive() throws Exception {
        if (parallelIn == null) {
            throw new Exception("PollingStatus: ParallelIn not initialized.");
        }
        return parallelIn.getPollingStatus();
    }

    //----------------------------------------
    // Keyboard stuff
    //----------------------------------------
    public void setKeyboardCanEndPage(boolean canEndPage) {
        keyboardCanEndPage = canEndPage;
    }

    public boolean getKeyboardCanEndPage() {
        return keyboardCanEndPage;
    }

    // Converts the key string through Events and enables the keyboard only when the result has
    // entries, e.g. an empty string disables it; a non-empty string that fails to convert throws;
    // init() resets keyboardEnabled before load(), so call this from load().
    protected void setKeyboard(String keyStr) throws Exception {
        keyList = events.convertKeys(keyStr);
        if ((keyStr.length() > 0) && (keyList == null)) {
            throw new Exception("Problems when converting keys: " + keyStr);
        }
        origKeyStr = keyStr;
        if (keyList.size() > 0) {
            keyboardEnabled = true;
        } else {
            keyboardEnabled = false;
        }
    }

    public String getKeyboard() {
        return origKeyStr;
    }

    public String getLastKeyPressed() {
        if (keyPressed.size() == 0) {
            return "";
        } else {
            return keyPressed.get(keyPressed.size() - 1);
        }
    }

    public String getFirstKeyPressed() {
        if (keyPressed.size() == 0) {
            return "";
        } else {
            return keyPressed.get(0);
        }
    }

    // Returns the first key only when its first character is a digit, e.g. "7" gives "7" and "a"
    // gives "".
    public String getFirstKeyPressedIfDigit() {
        if (keyPressed.size() == 0) {
            return "";
        } else {
            String firstKey = keyPressed.get(0);
            if (Character.isDigit(firstKey.charAt(0))) {
                return firstKey;
            } else {
                return "";
            }
        }
    }

    // Reads the records from the latest keyboard check, which may include keys that did not end
    // the page.
    public Events.KeyFoundRec getFirstKeyRecPressed() {
        if (keyPressedRec.size() == 0) {
            return null;
        } else {
            return keyPressedRec.get(0);
        }
    }

    public ArrayList<Events.KeyFoundRec> getAllKeyRecPressed() {
        return keyPressedRec;
    }

    public ArrayList<String> getKeysPressed() {
        return keyPressed;
    }

    public void addKeyPressed(String item) {
        keyPressed.add(item);
    }

    // Clears both the Events buffer and this page's recorded keys, so pending and past keys are
    // both dropped.
    public void clearKeyboard() {
        events.clearKeyboardBuffer();
        keyPressed.clear();
    }

    // Used by the next init() when it clears Events.
    public void setAllowClearKeyboard(boolean value) {
        allowClearKeyboard = value;
    }

    public boolean getKeyboardEnabled() {
        return keyboardEnabled;
    }

    public void setKeyBoardEnabled(boolean value) {
        keyboardEnabled = value;
    }

    //----------------------------------------
    // Mouse stuff
    //----------------------------------------
    public double getFirstMouseClickedX() {
        return events.getFirstMouseClicked().xPos;
    }

    public double getFirstMouseClickedY() {
        return events.getFirstMouseClicked().yPos;
    }

    public Events.MouseRec getFirstMouseClicked() {
        return events.getFirstMouseClicked();
    }

    public int getFirstMouseClickedButton() {
        return events.getFirstMouseClickedButton();
    }

    // Returns null rather than an empty list when the buffer has no clicks.
    public ArrayList<Events.MouseRec> getMouseClicked() {
        if (events.getMouseBuffer().size() == 0) {
            return null;
        } else {
            return events.getMouseBuffer();
        }
    }

    public boolean getIsMouseClicked() {
        return events.getIsMouseClicked();
    }

    public boolean getIsMouseMove() {
        return events.getIsMouseMove();
    }

    public Events.MouseRec getMouseMove() {
        return events.getMouseMove();
    }

    public boolean getMouseDownEnabled() {
        return mouseDownEnabled;
    }

    // init() resets this before load(); changing it later affects checkResponse() right away but
    // not the static Events flag set during init().
    public void setMouseDownEnabled(boolean value) {
        mouseDownEnabled = value;
    }

    public boolean getMouseMoveEnabled() {
        // Reads a static Events flag shared by all pages.
        return Events.mouseMoveEnabled;
    }

    public void setMouseMoveEnabled(boolean value) {
        Events.mouseMoveEnabled = value;
    }

    public boolean getMouseTrackEnabled() {
        return mouseTrackEnabled;
    }

    // Takes effect at the next init(), which copies it into the static Events flag.
    public void setMouseTrackEnabled(boolean value) {
        mouseTrackEnabled = value;
    }

    public int getMouseDownStart() {
        return mouseDownStart;
    }

    // Example: 500 makes frame() enable clicks on the first frame later than onset plus 500.
    public void setMouseDownStart(int value) {
        mouseDownStart = value;
    }

    public boolean getMouseCanEndPage() {
        return mouseCanEndPage;
    }

    // When false, a click can still end the page by hitting an enabled button.
    public void setMouseCanEndPage(boolean canEndPage) {
        mouseCanEndPage = canEndPage;
    }

    public void clearMouse() {
        events.clearMouseBuffer();
    }

    public boolean getValidClicksOnly() {
        return validClicksOnly;
    }

    // Only takes effect if set before the mouse check in checkResponse(), typically from load()
    // since init() resets it.
    public void setValidClicksOnly(boolean value) {
        validClicksOnly = value;
    }

    //----------------------------------------
    // Controls stuff
    //----------------------------------------
    // get controls by name
    public TextControl getTextControl(String name) {
        return (TextControl)getControlByName(name);
    }

    public PictureControl getPictureControl(String name) {
        return (PictureControl)getControlByName(name);
    }

    public TextInputControl getTextInputControl(String name) {
        return (TextInputControl)getControlByName(name);
    }

    public GraphicsControl getGraphicsControl(String name) {
        return (GraphicsControl)getControlByName(name);
    }

    public SelectionControl getSelectionControl(String name) {
        return (SelectionControl)getControlByName(name);
    }

    public ButtonControl getButtonControl(String name) {
        return (ButtonControl)getControlByName(name);
    }

    public RatingControl getRatingControl(String name) {
        return (RatingControl)getControlByName(name);
    }

    public SliderControl getSliderControl(String name) {
        return (SliderControl)getControlByName(name);
    }

    // get controls by hit
    public TextControl getSelectedTextControl() {
        return (TextControl)hitPtr;
    }

    public PictureControl getSelectedPictureControl() {
        return (PictureControl)hitPtr;
    }

    public TextInputControl getSelectedTextInputControl() {
        return (TextInputControl)hitPtr;
    }

    public GraphicsControl getSelectedGraphicsControl() {
        return (GraphicsControl)hitPtr;
    }

    public SelectionControl getSelectedSelectionControl() {
        return (SelectionControl)hitPtr;
    }

    public ButtonControl getSelectedButtonControl() {
        return (ButtonControl)hitPtr;
    }

    public RatingControl getSelectedRatingControl() {
        return (RatingControl)hitPtr;
    }

    public SliderControl getSelectedSliderControl() {
        return (SliderControl)hitPtr;
    }

    public BaseControl getSelectedControl() {
        return hitPtr;
    }

    public void setSelectedControl(BaseControl control) {
        hitPtr = control;
    }

    public int getControlCount() {
        return controls.size();
    }

    //----------------------------------------
    // bcolor setters and getters
    //----------------------------------------
    protected void setBackColor(Color color) {
        backColor = color;
    }

    public Color getBackColor() {
        return backColor;
    }

    // Formats the background colour through Tools; backColor is null unless set.
    public String getBackColorAsRGBString() {
        return Tools.getRGBString(backColor);
    }

    //-------------------------------------------------
    // GUI getters / setters
    //-------------------------------------------------
    public boolean getIsInit() {
        return isInit;
    }

    @Override
    public void setIsInit(boolean value) {
        isInit = value;
    }

    public long getDuration() {
        return duration;
    }

    // Plain setter; durationEndTime is only derived from it when the vsync handler stamps onset.
    public void setDuration(long duration) {
        this.duration = duration;
    }

    //changing duration will automatically changes duration end time
    public void setCurDuration(long duration) {
        // Recomputes the end from the existing onset, e.g. onset 10000 and duration 2000 give
        // 12000, so it is meant for use after onset.
        this.duration = duration;
        this.durationEndTime = onset + duration;
    }

    public boolean getTransparent() {
        return transparent;
    }

    public void setTransparent(boolean transparent) {
        this.transparent = transparent;
    }

    public Events getEvents() {
        return events;
    }

    public void setStatus(Page.Status status) {
        this.status = status;
    }

    public void setEndStatus() {
        status = Page.Status.ENDED;
    }

    public void setFrameStatus() {
        status = Page.Status.FRAME;
    }

    //---------------------------------------
    // frame related functions
    //---------------------------------------
    public int getFrameCount() {
        return frameCount;
    }

    //called each frame by cyvavo -- may want to change name,
    // since usually associated with derived class -- maybe frameInternal?
    public void frame() throws Exception {
        BaseControl control;
        TextInputControl input;
        long time;
        Iterator<BaseControl> pager;

        try {
            //--- not started yet, or already ended
            if (onset <= 0) {
                return;
            }

            frameCount++;

            //*********************************
            try {
                // In test loading, errors from the subclass hook are ignored so loading can
                // continue.
                frameFunc();
            } catch (Exception ex) {
                if (testLoadOnly == -1) {
                    throw ex;
                }
            }
            //*********************************

            //---------------------------------
            // check if any new controls need turned on
            //---------------------------------
            pager = checkFrameCode.iterator();
            while (pager.hasNext()) {
                control = pager.next();
                switch (control.getControlType()) {
                    case TEXTINPUT:
                        input = (TextInputControl)control;
                        input.checkCursorTime();
                        invalidate = true;
                        break;
                }
            }
            if (!checkFrame) {
                return;
            }

            // check controls that are auto start and have time setup
            time = Timing.getTimeStamp();
            // Cleared here and set again by any control or delayed mouse still waiting, so
            // scanning stops once nothing is left to start.
            checkFrame = false;

            pager = controls.iterator();
            while (pager.hasNext()) {
                control = pager.next();
                // Any unstarted autostart control keeps checkFrame on, even when its start time
                // has not arrived yet.
                if ((!control.started) && (control.autoStart)) {
                    checkFrame = true;
                    if (time >= control.getTimeToStart()) {
                        // Sounds play and recordings start; any other control is marked started
                        // and flagged, together with the page, for redraw.
                        switch (control.controlType) {
                            case SOUND:
                                ((SoundControl)control).play();
                                control.started = true;
                                break;
                            case RECORD:
                                ((RecordControl)control).start();
                                control.started = true;
                                break;
                            default:
                                //knownIssue: how to check to see if updateGraphics?
                                control.invalidate = true;
                                control.started = true;
                                invalidate = true;
                                break;
                        }

                        // store recs while not in userlist
                        if (control.controlType != BaseControl.ControlType.SOUND) {
                            if (getParent() != null) {
                                setCurTrialItem(getName() + "." + control.getName() + ".onset", Timing.getTimeStamp());
                            } else {
                                setUserData(getName() + "." + control.getName() + ".onset", Timing.getTimeStamp());
                            }
                        }
                    }
                }
            }

            // Enables the static click flag once the clock passes onset plus mouseDownStart and
            // keeps checkFrame on while waiting; if other code already turned the flag on, nothing
            // more is done.
            if (mouseDownStart > 0) {
                //in case user code resets mouseDown... then the checkFrame needs to stay
                if (!Events.mouseDownEnabled) {
                    if ((onset != -1) && (time > onset + mouseDownStart)) {
                        Events.mouseDownEnabled = true;
                        // just keep checkFrame true if checking other stuff?
                    } else {
                        checkFrame = true;
                    }
                }
            }
        } catch (Exception ex) {
            // Wraps any error with the page name; only the cause's message is kept.
            throw new Exception("Page: " + name + "\n" + "Frame:\n" + ex.getMessage());
        }
    }

    //----------------------------------------------
    // finished with page
    //----------------------------------------------
    public ArrayList<String> convertAllKeys() {
        int i;
        ArrayList<String> result = new ArrayList<>();

        for (i = 0; i < allKeys.size(); i++) {
            result.add(allKeys.get(i).keyStr + ":" + allKeys.get(i).timeStamp);
        }
        return result;
    }

    // Times relative to onset, e.g. onset 1000 and keys at 1300 and 1750 give "[300,750]"; no keys
    // gives "[]".
    public String convertAllKeysRT() {
        int i;
        String result = "";

        for (i = 0; i < allKeys.size(); i++) {
            if (result.length() > 0) {
                result = result + ",";
            }
            result = result + String.valueOf(allKeys.get(i).timeStamp - onset);
        }
        return "[" + result + "]";
    }

    // Gap since the previous key, the first measured from onset, e.g. the same keys give
    // "[300,450]".
    public String convertAllKeysRTBetween() {
        int i;
        String result = "";
        long prevRT;

        prevRT = onset;
        for (i = 0; i < allKeys.size(); i++) {
            if (result.length() > 0) {
                result = result + ",";
            }
            result = result + String.valueOf(allKeys.get(i).timeStamp - prevRT);
            prevRT = allKeys.get(i).timeStamp;
        }
        return "[" + result + "]";
    }

    //----------------------------------------------
    // finished with page
    //----------------------------------------------
    public void finishFunc() throws Exception {
        status = Page.Status.ENDED;
    }

    // Closes the response: stops port polling, fills in results when no end condition was
    // recorded, writes offset markers, then returns true only if the page ended.
    public boolean finishUp() throws Exception {
        Iterator<BaseControl> pager;
        BaseControl bc;

        try {
            stopParallelIn();
            //----- if user didn't click on anything, then we just initiate offset to last
            // keyPress time. Unsure if this is the best way to handle reaction times.
            // For parallel / mouse clicks stuff works as expected
            if (endType == Page.EndType.NONE) {
                //we just need this for results
                keyPressed = convertAllKeys();
                //for mouse click of invalid, just will use offset
                endType = Page.EndType.USER;
                if (allKeys.size() > 0) {
                    offset = allKeys.get(allKeys.size() - 1).timeStamp;
                } else {
                    offset = Timing.getTimeStamp();
                }
                rt = -1;
            }
            // Each parallel control configured for it writes its page-offset marker at the end.
            pager = controls.iterator();
            while (pager.hasNext()) {
                bc = pager.next();
                switch (bc.controlType) {
                    case PARALLEL:
                        if (((ParallelControl)bc).isWriteMarkerPageOffset()) {
                            ((ParallelControl)bc).writeMarkerPageOffset();
                        }
                        break;
                }
            }
            // Set before the hook so finishFunc() can see the page is ending and decide whether to
            // end it.
            status = Page.Status.WAITFOREND;

            // In test loading a failing hook still ends the page instead of throwing.
            try {
                finishFunc();
            } catch (Exception ex) {
                //we don't need to pass any errors back when testing
                if (testLoadOnly == -1) {
                    throw ex;
                } else {
                    status = Page.Status.ENDED;
                }
            }
            if (status == Page.Status.ENDED) {
                return true;
            } else {
                return false;
            }
        } catch (Exception ex) {
            throw new Exception("Finish: " + ex.getMessage());
        }
    }

    //----------------------------------------------
    // event processing checking
    //----------------------------------------------
    public void addTextInputControl(TextInputControl control) {
        inputElements.add(control);
    }

    //knownIssue: extract this to different files
    public void checkResponse() throws Exception {
        boolean finished;
        int i, clickedIndex = 0;
        ArrayList<Events.MouseRec> mouseResult;

        finished = false;

        if (keyboardEnabled) {
            // knownIssue: consider replacing this with string accum, just to make sure no issue with timestamps, though prob better to do it here, easier to troubleshoot in future
            //-- check if any keys in buffer;
            //if we're timing a response, let's use the first key found in the buffer
            keyPressedRec = Events.checkKeys(keyList);
            // Example: onset 2000 and first key at 2350 give rt 350; keyPressed lists every key
            // found in this check.
            if (keyboardCanEndPage) {
                if (keyPressedRec.size() != 0) {
                    endType = Page.EndType.KEYPRESSED;
                    keyPressed.clear();
                    for (Events.KeyFoundRec rec : keyPressedRec) {
                        keyPressed.add(rec.keyStr);
                    }
                    offset = keyPressedRec.get(0).timeStamp;
                    rt = offset - onset;
                    // knownissue: should wait until finishUp to save?
                    finishUp();
                    return;
                }
            } else if ((keyPressedRec.size() != 0) && (inputElements.size() == 0)) {
                //-- if no input elements, only the keys we filtered in the begining
                keyPressed.clear();
                for (Events.KeyFoundRec rec : keyPressedRec) {
                    keyPressed.add(rec.keyStr);
                }
                allKeys.addAll(keyPressedRec);
            } else {
                // With one text input it always gets the keys; with several, only the one equal to
                // lastSelectedControl does, and the others lose their active border.
                if (inputElements.size() > 0) {
                    TextInputControl ti;
                    Iterator<TextInputControl> pager = inputElements.iterator();
                    while (pager.hasNext()) {
                        ti = pager.next();
                        if ((inputElements.size() == 1) || ((inputElements != null) && ((lastSelectedControl instanceof TextInputControl) && (lastSelectedControl.equals(ti))))) {
                            if (!ti.getActiveBorder()) {
                                ti.setActiveBorder(true);
                                invalidate = true;
                            }
                            // Passes the whole batch of key records to the input, which reports
                            // QUIT, INVALIDATE or something else.
                            TextInputControl.ReturnStatus returnStatus = ti.checkAppendKey(keyPressedRec);
                            //end type set on mouse to avoid any confusion
                            if (returnStatus == TextInputControl.ReturnStatus.QUIT) {
                                //TextControls append entire buffer, but here I really want them as individual keys, so special case for quit so that it works correctly
                                allKeys.add(keyPressedRec.get(keyPressedRec.size() - 1));
                                finishUp();
                            } else if (returnStatus == TextInputControl.ReturnStatus.INVALIDATE) {
                                invalidate = true;
                            }
                        } else {
                            if (ti.getActiveBorder()) {
                                ti.setActiveBorder(false);
                                invalidate = true;
                            }
                        }
                    }
                }
                // Clears the buffer so handled keys are not read again on the next check.
                events.clearKeyboardBuffer();
            }
        }

        // ready to check mouse buffer
        if (mouseDownEnabled) {
            //------------------------------------------------------------
            // fill mouseResult with mouse clicks from Events
            //------------------------------------------------------------
            //-- check if mouse clicked, if so, check if on a control
            hitPtr = null;
            // The mouse buffer is read only when clicks are enabled for this page.
            mouseResult = events.checkMouse();
            if (mouseResult.size() != 0) {
                //--------------------------
                // check for if HTMLView page clicked
                //--------------------------
                if (events.isHtmlViewPage()) {
                    if (events.isHtmlViewPageHit()) {
                        new Browser(events.getHtmlViewPagePath());
                        events.htmlViewPageClear(); // only click once
                        return;
                    }
                }

                //--------------------------
                // check if any controls were clicked
                //--------------------------
                if (validClicksOnly) {
                    // Controls are tried in list order and the first hit stops both loops;
                    // clickedIndex records which buffered click it was, e.g. 2 when the third
                    // click is the first to hit.
                    for (BaseControl control : controls) {
                        // can have multiple selectable controls
                        if (control.validClick) {
                            // user may click multiple times while waiting for page
                            for (i = 0; (multiMouseClick || (i <= 0)) && i < mouseResult.size(); i++) {
                                //disabled buttons ignore clicks
                                if ((control.controlType == BaseControl.ControlType.SPECTROGRAM) ||
                                    ((control.controlType != BaseControl.ControlType.BUTTON) ||
                                    ((ButtonControl)control).enabled)) {
                                    if (control.hitTest(mouseResult.get(i))) {
                                        hitPtr = control;
                                        clickedIndex = i;
                                        lastSelectedControl = control;
                                        break;
                                    }
                                }
                            }
                        }
                        if (hitPtr != null) {
                            break;
                        }
                    }
                    //-- we didn't hit a valid control, lets clear mouse buffer
                    if ((hitPtr == null) || ((inputElements.size() > 0) && hitPtr.getControlType() != BaseControl.ControlType.BUTTON)) {
                        events.clearMouseBuffer();
                    }
                }

                //-- continue if the page can always be ended on click
                // or we have a valid click
                if ((!validClicksOnly || ((validClicksOnly) && (hitPtr != null)))) {
                    // A click that cannot end the page, e.g. one focusing a text input with
                    // mouseCanEndPage false, only updates the selection.
                    if ((mouseCanEndPage) || ((hitPtr != null) && (hitPtr.getControlType() == BaseControl.ControlType.BUTTON) && (hitPtr.getEnabled()))) {
                        finished = true;

                        //-- just handle first mouse click
                        endType = Page.EndType.MOUSECLICKED;
                        // Uses the click that matched, or the first click when validClicksOnly is
                        // off, so clickedIndex stays 0.
                        mouseClicked.add(String.valueOf(mouseResult.get(clickedIndex).button));
                        offset = mouseResult.get(clickedIndex).timeStamp;
                        rt = offset - onset;
                        // knownIssue: selected is set as the name currently, column has Name in title, should change to selected in UI, then have name here
                        if (hitPtr != null) {
                            selected = hitPtr.getName();
                        }

                        finishUp();
                    }
                }
            }
        }

        // Checked in this order, so a duration that ran out wins over a sound or video end
        // reported in the same pass.
        if (!finished) {
            if ((duration > 0) && (Timing.getTimeStamp() >= durationEndTime)) {
                endType = Page.EndType.DURATION;
                // Uses the scheduled end rather than the current time, e.g. durationEndTime 6500
                // checked at 6512 gives offset 6500.
                offset = durationEndTime;
                finishUp();
            } else if (events.getSoundEventReceived() > 0) {
                endType = Page.EndType.SOUNDFINISHED;
                offset = events.getSoundEventReceived();
                finishUp();
            } else if (events.getVideoEventReceived() > 0) {
                endType = Page.EndType.VIDEOFINISHED;
                offset = events.getVideoEventReceived();
                finishUp();
            } else if ((parallelInEnabled) && (parallelIn.getPollingStatus() == ParallelControl.PollingStatus.FINISHED)) {
                //-- for polling encountered
                endType = Page.EndType.PARALLELIN;
                offset = parallelIn.getPollingTimeStamp();
                rt = offset - onset;
                parallelInPortValue = parallelIn.getPollingPortValue();
                parallelInPressed = parallelIn.getPollingPressed();
                finishUp();
            }
        }
    }

    //----------------------------------------------
    // return control name if exists, ugly, probably
    // not the best place for it, re-write later
    //----------------------------------------------
    public String getAOI(double x, double y) {
        BaseControl bc;
        Iterator<BaseControl> pager = controls.iterator();
        while (pager.hasNext()) {
            bc = pager.next();
            if (bc.hitTest(x, y)) {
                return (bc.getName());
            }
        }
        return "";
    }

    //----------------------------------------------
    // flow goto and jumps
    //----------------------------------------------
    public void gotoPrevTrial(UserList.SaveCurTrial sct) throws Exception {
        if (getParent() == null) {
            throw new Exception("No parent, page isn't part of list");
        } else {
            experiment.flow.gotoToPrevTrial(sct);
        }
    }

    public void gotoFirstTrial(UserList.SaveCurTrial sct) throws Exception {
        if (getParent() == null) {
            throw new Exception("No parent, page isn't part of list");
        } else {
            experiment.flow.gotoToFirstTrial(sct);
        }
    }

    public void gotoLastTrial(UserList.SaveCurTrial sct) throws Exception {
        if (getParent() == null) {
            throw new Exception("No parent, page isn't part of list");
        } else {
            experiment.flow.gotoToLastTrial(sct);
        }
    }

    public void gotoTrial(int index, UserList.SaveCurTrial sct) throws Exception {
        if (getParent() == null) {
            throw new Exception("No parent, page isn't part of list");
        } else {
            experiment.flow.gotoToTrial(index, sct);
        }
    }

    public void repeatTrial(UserList.SaveCurTrial sct) throws Exception {
        if (getParent() == null) {
            throw new Exception("No parent, page isn't part of list");
        } else {
            experiment.flow.repeatTrial(sct);
        }
    }

    public void jumpTo(String targetObject) throws Exception {
        // The page is marked ended before the flow jump so it does not keep running.
        status = Page.Status.ENDED;
        experiment.flow.jumpTo(targetObject);
    }

    public void jumpToEndOfTrial() throws Exception {
        status = Page.Status.ENDED;
        experiment.flow.jumpToEndOfTrial();
    }

    public void jumpToStartOfTrial() throws Exception {
        status = Page.Status.ENDED;
        experiment.flow.jumpToStartOfTrial();
    }

    // to escape nested list
    public void endListImmediately() throws Exception {
        getParent().endListImmediately();
    }

    // Returns -1 for a standalone page instead of throwing.
    public int getTrialIndexFromColumn(String header, String key) {
        if (getParent() == null) {
            return -1;
        } else {
            return getParent().getTrialIndexFromColumn(header, key);
        }
    }

    // Requires a parent list; a standalone page has none to ask.
    public int getCurTrialIndex() {
        return parent.getCurTrialIndex();
    }

    public int getTrialCount() {
        return parent.getTrialCount();
    }

    public String getTrialItem(int trialIndex, String item) throws Exception {
        if (parent == null) {
            throw new Exception("Page has no parent.");
        } else {
            return parent.getTrialItem(trialIndex, item);
        }
    }

    public String getCurTrialItem(String item) throws Exception {
        if (parent == null) {
            throw new Exception("Page has no parent.");
        } else {
            return parent.getCurTrialItem(item);
        }
    }

    // Returns "" for a standalone page instead of throwing.
    public String getCurTrialItemIfExists(String item) {
        if (parent == null) {
            return "";
        } else {
            return parent.getCurTrialItemIfExists(item);
        }
    }

    public LinkedHashMap<String, String> getCurTrialItems() throws Exception {
        if (parent == null) {
            throw new Exception("Page has no parent.");
        } else {
            return parent.getCurTrialItems();
        }
    }

    public String getListName() throws Exception {
        if (parent == null) {
            throw new Exception("Page has no parent.");
        } else {
            // The list's file name stands for the list name.
            return parent.fileName;
        }
    }

    public void setCurTrialItem(String key, String value) throws Exception {
        if (parent == null) {
            throw new Exception("Page has no parent.");
        } else {
            parent.setCurTrialItem(key, value);
        }
    }

    // The numeric overloads store the value's string form, e.g. 3.5 becomes "3.5".
    public void setCurTrialItem(String key, int value) throws Exception {
        setCurTrialItem(key, String.valueOf(value));
    }

    public void setCurTrialItem(String key, long value) throws Exception {
        setCurTrialItem(key, String.valueOf(value));
    }

    public void setCurTrialItem(String key, double value) throws Exception {
        setCurTrialItem(key, String.valueOf(value));
    }

    public Results getResults() {
        return experiment.results;
    }

    //----------------------------------------------
    //UserData stuff
    //----------------------------------------------
    public void setUserData(String key, String value) {
        userData.put(key, value);
    }

    public void setUserData(String key, int value) {
        userData.put(key, String.valueOf(value));
    }

    public void setUserData(String key, double value) {
        userData.put(key, String.valueOf(value));
    }

    // A missing key throws with the page name and the key rather than returning null.
    public String getUserData(String key) throws Exception {
        if (!userData.containsKey(key)) {
            throw new Exception("Page: " + name + "\n" + "getUserData: can`t find key\n" + key);
        } else {
            return userData.get(key);
        }
    }

    // Standalone pages add their HTML at once, while pages in a list store it, matching addPage()
    // and storePage() in saveResults().
    public void addHTMLResults(String s) throws Exception {
        if (parent == null) {
            experiment.results.addHTML(s);
        } else {
            experiment.results.storeHTML(s);
        }
    }

    //----------------------------------------------
    // cleanup / results stuff
    //----------------------------------------------
    @Override
    public void cleanup() {
        // The first control whose cleanup throws ends the loop; the exception is dropped, and
        // later controls are not cleaned up.
        try {
            for (BaseControl control : controls) {
                control.cleanup();
            }
        } catch (Exception ex) {
        }
    }

    // Cleans up controls, stamps end, then adds the page to results directly when standalone or
    // stores it with the trial when in a list.
    public void saveResults() throws Exception {
        // when only loading for headers, add placeholder responses
        if (testLoadOnly == 1 && experiment.getSaveHeaders()) {
            if (keyboardEnabled) {
                keyPressed.add("{DUMMY}");
            }
            if (mouseDownEnabled) {
                mouseClicked.add("{DUMMY}");
                selected = "DUMMY";
            }
        }

        //cleanup for stopping sounds, etc we're not finished with page yet, the frame loop hasn't ended so cleanup for history
        cleanup();

        end = Timing.getTimeStamp();
        if (parent == null) {
            experiment.results.addPage(this);
        } else {
            experiment.results.storePage(this);
        }
    }

    // Page lifecycle states; transitions are driven by init(), the vsync handler, finishUp() and
    // the jump methods.
    public enum Status {
        INIT,
        VSYNC,
        FRAME,
        EVENTRECEIVED,
        WAITFOREND,
        ENDED
    }

    // Why the page ended; NONE from init() until a condition is recorded, and USER is set by
    // finishUp() when none was.
    public enum EndType {
        NONE,
        DURATION,
        KEYPRESSED,
        MOUSECLICKED,
        SOUNDFINISHED,
        VIDEOFINISHED,
        PARALLELIN,
        USER
    }
}
