package cyvavo.engine;

import cyvavo.engine.utils.RectangleD;

import java.util.ArrayList;
import java.util.HashMap;

import static org.lwjgl.glfw.GLFW.*;

/**
 * Buffers the keyboard and mouse input that the window's callbacks hand in, and the end events of
 * sounds and videos, until the current page asks for them. The buffers are static, as the GLFW
 * callbacks that fill them are; a page reaches them through the experiment's instance.
 */
public class Events {

    public static boolean experimentFinished = false;
    public static boolean mouseDownEnabled = false;
    public static boolean mouseTrackEnabled = false;
    public static boolean mouseMoveEnabled = false;
    // Timestamps of the end of a sound or video that ends its page; 0 means none.
    public static long soundEventReceived = 0;
    public static long videoEventReceived = 0;

    public boolean keyboardEnabled = false;
    public boolean mouseWheelEnabled = false;

    static final Object lock = new Object();
    static ArrayList<KeyFoundRec> keyBuffer = new ArrayList<>();
    // keys that arrived since the last checkKeys; a page's clearKeyboardBuffer after its check
    // leaves them for the next one
    static ArrayList<KeyFoundRec> newKeys = new ArrayList<>();
    static ArrayList<MouseRec> mouseBuffer = new ArrayList<>();
    static MouseRec mouseMove;
    static boolean isMouseMove = false;
    // the left button's state, as its last press or release, or the last move, told it
    static volatile boolean leftButtonHeld = false;

    // area of a TextControl that opens its HTML page when clicked
    static RectangleD htmlViewPageRect;
    static String htmlViewPagePath;

    // braced key names and their GLFW key codes; single characters use their own code
    static final HashMap<String, Integer> keyNames = new HashMap<>();
    static final HashMap<Integer, String> keyCodes = new HashMap<>();

    static {
        Object[] names = {"{ENTER}", GLFW_KEY_ENTER, "{KP_ENTER}", GLFW_KEY_KP_ENTER, "{ESCAPE}", GLFW_KEY_ESCAPE,
                "{BACKSPACE}", GLFW_KEY_BACKSPACE, "{TAB}", GLFW_KEY_TAB, "{SPACE}", GLFW_KEY_SPACE,
                "{EQUAL}", GLFW_KEY_EQUAL, "{MINUS}", GLFW_KEY_MINUS, "{PERIOD}", GLFW_KEY_PERIOD,
                "{COMMA}", GLFW_KEY_COMMA, "{SLASH}", GLFW_KEY_SLASH, "{BACKSLASH}", GLFW_KEY_BACKSLASH,
                "{SEMICOLON}", GLFW_KEY_SEMICOLON, "{APOSTROPHE}", GLFW_KEY_APOSTROPHE,
                "{ACCENTGRAVE}", GLFW_KEY_GRAVE_ACCENT, "{BRACKETOPEN}", GLFW_KEY_LEFT_BRACKET,
                "{BRACKETCLOSE}", GLFW_KEY_RIGHT_BRACKET, "{KP_MULTIPLY}", GLFW_KEY_KP_MULTIPLY,
                "{KP_DIVIDE}", GLFW_KEY_KP_DIVIDE, "{KP_ADD}", GLFW_KEY_KP_ADD,
                "{KP_SUBSTRACT}", GLFW_KEY_KP_SUBTRACT, "{KP_PERIOD}", GLFW_KEY_KP_DECIMAL,
                "{CAPSLOCK}", GLFW_KEY_CAPS_LOCK, "{LEFTSHIFT}", GLFW_KEY_LEFT_SHIFT,
                "{RIGHTSHIFT}", GLFW_KEY_RIGHT_SHIFT};
        for (int i = 0; i < names.length; i += 2) {
            keyNames.put((String) names[i], (Integer) names[i + 1]);
            keyCodes.put((Integer) names[i + 1], (String) names[i]);
        }
        for (int i = 0; i <= 9; i++) {
            keyNames.put("{KP" + i + "}", GLFW_KEY_KP_0 + i);
            keyCodes.put(GLFW_KEY_KP_0 + i, "{KP" + i + "}");
        }
    }

    ExperimentBuild experiment;

    public Events(ExperimentBuild experiment) {
        this.experiment = experiment;
    }

    public static class KeyFoundRec {
        public String keyStr;
        public long timeStamp;

        public KeyFoundRec(String keyStr) {
            this.keyStr = keyStr;
        }

        KeyFoundRec(String keyStr, int key, long timeStamp) {
            this(keyStr);
            this.key = key;
            this.timeStamp = timeStamp;
        }

        int key;
    }

    public static class MouseRec {
        public double xPos;
        public double yPos;
        public int button;
        public long timeStamp;

        MouseRec(double xPos, double yPos, int button, long timeStamp) {
            this.xPos = xPos;
            this.yPos = yPos;
            this.button = button;
            this.timeStamp = timeStamp;
        }
    }

    //----------------------------------------
    // sinks of the window's callbacks
    //----------------------------------------

    /**
     * Only presses are kept; letters are named in lower case, or in upper case with Shift held.
     */
    public static void appendKey(int key, int scancode, int action, int mods) {
        if (action != GLFW_PRESS) {
            return;
        }
        String keyStr = keyCodes.get(key);
        if (keyStr == null) {
            if (key < 32 || key > 126) {
                return;
            }
            keyStr = String.valueOf((char) key);
            if ((mods & GLFW_MOD_SHIFT) == 0) {
                keyStr = keyStr.toLowerCase();
            }
        }
        synchronized (lock) {
            newKeys.add(new KeyFoundRec(keyStr, key, Timing.getTimeStamp()));
        }
    }

    public static void appendMouseButton(double x, double y, int button, int action, int mods) {
        if (button == GLFW_MOUSE_BUTTON_LEFT) {
            leftButtonHeld = action == GLFW_PRESS;
        }
        if (action == GLFW_PRESS && mouseDownEnabled) {
            synchronized (lock) {
                mouseBuffer.add(new MouseRec(x, y, button, Timing.getTimeStamp()));
            }
        }
    }

    /**
     * Moves are kept while the left button is held, so a control can follow a drag.
     */
    public static void appendMouseMove(double x, double y, boolean isClick) {
        leftButtonHeld = isClick;
        if (mouseMoveEnabled && isClick) {
            synchronized (lock) {
                mouseMove = new MouseRec(x, y, GLFW_MOUSE_BUTTON_LEFT, Timing.getTimeStamp());
                isMouseMove = true;
            }
        }
    }

    /**
     * Injects a key press as if it was typed.
     */
    public void stuffKey(int key) {
        appendKey(key, 0, GLFW_PRESS, 0);
    }

    //----------------------------------------
    // keyboard
    //----------------------------------------

    /**
     * Takes every buffered key press out of the buffer and returns, in order, those whose codes
     * are in keyList.
     */
    public static ArrayList<KeyFoundRec> checkKeys(ArrayList<Integer> keyList) {
        ArrayList<KeyFoundRec> found = new ArrayList<>();
        synchronized (lock) {
            keyBuffer.addAll(newKeys);
            newKeys.clear();
            for (KeyFoundRec rec : keyBuffer) {
                if (keyList.contains(rec.key)) {
                    found.add(rec);
                }
            }
            keyBuffer.clear();
        }
        return found;
    }

    /**
     * "fj{SPACE}" gives the codes of F, J and Space. Returns null when a key name is unknown.
     */
    public ArrayList<Integer> convertKeys(String keyStr) {
        ArrayList<Integer> keys = new ArrayList<>();
        for (int i = 0; i < keyStr.length(); i++) {
            Integer key;
            char c = keyStr.charAt(i);
            int close = keyStr.indexOf('}', i);
            if (c == '{' && close > i + 1) {
                key = keyNames.get(keyStr.substring(i, close + 1).toUpperCase());
                i = close;
            } else {
                // letters, digits and the punctuation keys, whose GLFW codes are their characters
                key = (int) Character.toUpperCase(c);
                if (!Character.isLetterOrDigit(c) || key > 'Z') {
                    key = keyCodes.containsKey(key) ? key : null;
                }
            }
            if (key == null) {
                return null;
            }
            keys.add(key);
        }
        return keys;
    }

    public void clearKeyboardBuffer() {
        synchronized (lock) {
            keyBuffer.clear();
        }
    }

    /**
     * Called at page init, before the page's input settings are copied in.
     */
    public void clear(boolean clearKeyboard) {
        if (clearKeyboard) {
            synchronized (lock) {
                keyBuffer.clear();
                newKeys.clear();
            }
        }
        clearMouseBuffer();
        mouseDownEnabled = false;
        soundEventReceived = 0;
        videoEventReceived = 0;
    }

    //----------------------------------------
    // mouse
    //----------------------------------------
    public static void setMouseDownEnabled(boolean enabled) {
        mouseDownEnabled = enabled;
    }

    public MouseRec getFirstMouseClicked() {
        synchronized (lock) {
            return mouseBuffer.size() > 0 ? mouseBuffer.get(0) : null;
        }
    }

    public int getFirstMouseClickedButton() {
        MouseRec rec = getFirstMouseClicked();
        return rec != null ? rec.button : -1;
    }

    public ArrayList<MouseRec> getMouseBuffer() {
        return checkMouse();
    }

    public boolean getIsMouseClicked() {
        synchronized (lock) {
            return mouseBuffer.size() > 0;
        }
    }

    /**
     * The clicks buffered so far; they stay in the buffer until it is cleared.
     */
    public ArrayList<MouseRec> checkMouse() {
        synchronized (lock) {
            return new ArrayList<>(mouseBuffer);
        }
    }

    public void clearMouseBuffer() {
        synchronized (lock) {
            mouseBuffer.clear();
            isMouseMove = false;
        }
    }

    public static boolean isLeftButtonHeld() {
        return leftButtonHeld;
    }

    public boolean getIsMouseMove() {
        return isMouseMove;
    }

    /**
     * The last move; it stays for every control checked until clearMouseBuffer ends it.
     */
    public MouseRec getMouseMove() {
        synchronized (lock) {
            return mouseMove;
        }
    }

    public void hideCursor() {
        experiment.graphics.hideCursor();
    }

    public void showCursor() {
        experiment.graphics.showCursor();
    }

    //----------------------------------------
    // HTML view area
    //----------------------------------------
    public static void setHtmlViewPage(RectangleD rect, String path) {
        htmlViewPageRect = rect;
        htmlViewPagePath = path;
    }

    public boolean isHtmlViewPage() {
        return htmlViewPagePath != null;
    }

    public boolean isHtmlViewPageHit() {
        MouseRec rec = getFirstMouseClicked();
        RectangleD r = htmlViewPageRect;
        return rec != null && rec.xPos >= r.x && rec.xPos <= r.x + r.width && rec.yPos >= r.y && rec.yPos <= r.y + r.height;
    }

    public String getHtmlViewPagePath() {
        return htmlViewPagePath;
    }

    /**
     * The click that opened the page is taken with it.
     */
    public void htmlViewPageClear() {
        htmlViewPageRect = null;
        htmlViewPagePath = null;
        clearMouseBuffer();
    }

    //----------------------------------------
    // end events of sounds and videos
    //----------------------------------------
    public long getSoundEventReceived() {
        return soundEventReceived;
    }

    public long getVideoEventReceived() {
        return videoEventReceived;
    }
}
