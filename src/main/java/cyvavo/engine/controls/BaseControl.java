/*
 * Gives every control its geometry, timing and text-variable handling. Positions and sizes given
 * at or below 1 are ratios of the static window size and larger values are pixels; cX and cY
 * convert them, and the alignment getters turn the anchor point into edges or a center.
 * checkListItem switches on controlType, casts the control to its subclass, and fills each
 * evaluated field by replacing bracketed tokens with values from the parent list's current trial
 * or from UserData. The static window size, graphics and page start time are shared by every
 * control, so setWindowSize must run before ratio values can give nonzero pixels.
 */
package cyvavo.engine.controls;

import cyvavo.engine.Events;
import cyvavo.engine.graphics.IGraphics;
import cyvavo.engine.userdata.UserData;
import cyvavo.engine.utils.RectangleD;
import cyvavo.engine.utils.Tools;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Contains methods mostly related to variable replacement.
 */
public class BaseControl {

    // region PROPERTIES
    boolean logResults = true;
    public enum YAlign { TOP, BOTTOM, CENTER }
    public enum XAlign { LEFT, RIGHT, CENTER }
    public enum QuestionAlign { LEFT, CENTER, RIGHT }
    /**
     * The case labels of the nested switch on getType() in checkListItem's MULTI_SELECTION branch
     * use these names.
     */
    public enum MultiSelectionType { TEXTINPUT, RADIOBUTTON, RADIOBUTTONOTHER, CHECKBOX, CHECKBOXOTHER, DROPDOWNLIST, 
                                     RATING, SLIDER }
    
    /**
     * Picks the branch in checkListItem. GLOBALS, PAGE, LIST, CODE, SPECTROGRAM, PAGEHTML,
     * EVENTBOX, GEOMETRIC and ACCURACY have no case there, so they reach the default branch and
     * throw an AssertionError.
     */
    public ControlType controlType;
    public enum ControlType {
        GLOBALS, PAGE, LIST, CODE, TEXT, TEXTAOI, TEXTINPUT, TEXTLEFTRIGHT, PICTURE,
        VIDEO, SOUND, SPECTROGRAM, PAGEHTML, GRAPHICS, GRAPHICS_CONTAINER, PROGRESS, RECORD, 
        VU_METER, PARALLEL, PARALLELIN, EVENTBOX, VIRTUALKEYBRD, EYETRACKER_TOBII_TRACKSTATUS,
        EYETRACKER_TOBII_CALIBRATE, EYETRACKER_TOBII_FIXATION, GEOMETRIC, SELECTION,
        RATING, ACCURACY, BUTTON, SLIDER, VAS, DROPDOWN, MULTI_SELECTION, VOWELSPACE,
        AXES;
        /**
         * Case-sensitive exact match on the constant name. A null value matches nothing and
         * returns false.
         */
        public static boolean contains(String value) {
            for (ControlType ct : ControlType.values()) {
                if (ct.name().equals(value)) {
                    return true;
                }
            }
            return false;
        }
        /**
         * Unlike contains, this matches regardless of case, so "text" returns TEXT. Null or
         * unknown input returns null, so callers must check for it.
         */
        public static ControlType getElementFromString(String value) {
            for (ControlType ct : ControlType.values()) {
                if (ct.name().equalsIgnoreCase(value)) {
                    return ct;
                }
            }
            return null;
        }
    }
    
    boolean enabled = true;
    public boolean autoStart = true;
    public boolean skipCheckListItem = false;
    
    /**
     * While this is null, getRect builds a rectangle from the aligned position. The update methods
     * below write into it directly, so they need it set first.
     */
    RectangleD rect;
    String name;
    String parentName;
    /**
     * setParentName rebuilds this as parentName + "." + name, which replaces any value set through
     * setFullName.
     */
    String fullName;
    UserList listParent;
    Page parent;
    
    boolean delayControlBuild = false;
    boolean validClick = false;

    /**
     * Offset from pageTimeStarted; getTimeToStart adds the two together.
     */
    long startTime = 0;
    public boolean invalidate = false;
    boolean started = false;
    /**
     * Static, so one graphics instance serves every control.
     */
    public static IGraphics graphics;
    public boolean reInit = false;
    
    /**
     * x, y, w and h hold pixel values once the matching setter has run. Until then they hold these
     * raw default ratios, which are not converted.
     */
    protected double x = 0.5;
    protected double y = 0.5;
    protected double w = 0.5;
    protected double h = 0.1;
    /**
     * Copied from the defaults when the field is declared. They keep the value as the caller gave
     * it, either a ratio or pixels, so it can be converted again later.
     */
    protected double xOrig = x;
    protected double yOrig = y;
    protected double wOrig = w;
    protected double hOrig = h;

    XAlign xAlign = XAlign.CENTER;
    YAlign yAlign = YAlign.CENTER;
    
    int zOrder = 0;
    /**
     * Stays zero until setWindowSize runs. cX, cY and the ratio conversions read it.
     */
    public static float windowWidth, windowHeight;
    // endregion
    
    public void setLogResults (boolean value) { logResults = value; }
    public boolean getLogResults () { return logResults; }
    public ControlType getControlType() { return controlType; }
    public boolean getEnabled() { return enabled; }
    public void setEnabled(boolean value) { enabled = value; }
    public boolean getAutoStart() { return autoStart; }
    public void setAutoStart(boolean autoStart) { this.autoStart = autoStart; }
    public void setSkipCheckListItem(boolean value) { skipCheckListItem = value; }
    
    public String getName() { return name; }
    public String getFullName () { return fullName; }
    public void setFullName (String fullName) { this.fullName = fullName; }
    public void setParentName (String parentName) {
        this.parentName = parentName;
        this.fullName = parentName + "." + name;
    }
    public void setListParent(UserList parent) {listParent=parent;}
    public UserList getListParent() throws Exception { return listParent; }
    public void setPageParent(Page page) { parent=page; }
    public Page getPageParent() { return parent; }
    
    /**
     * Rebuilds fullName from the stored parentName and name before evaluating, then evaluates this
     * control's text against the given list.
     */
    public void parseVariables (UserList userList) throws Exception {
        this.setParentName(this.parentName);
        checkListItem(this, userList);
    }

    public void setDelayControlBuild(boolean value) { delayControlBuild=value; }
    public boolean getDelayControlBuild() { return delayControlBuild; }
    public boolean getStarted() { return started; }
    public void setInvalidate(boolean value) { invalidate=value; }
    public boolean getInvalidate() { return invalidate; }
    
    // region full control constructor implementation
    public BaseControl(ControlType controlType,  
                        String name) {
        this.controlType = controlType;
        this.name = name;
    }
    
    public IGraphics getGraphics() { return graphics; }
    
    /**
     * Updates the shared size for all controls. The stored x, y, w and h fields are not
     * recomputed; only getters that convert from the Orig values, and later setter calls, see the
     * new size.
     */
    public static void setWindowSize(int windowWidth, int windowHeight) {
        BaseControl.windowWidth = windowWidth;
        BaseControl.windowHeight = windowHeight;
    }
    
    public double getScreenWidth() { return windowWidth; }
    public double getScreenHeight() { return windowHeight; }
    
    /**
     * Empty hooks that the base class never calls; subclasses can supply their own behavior.
     */
    void setIsInit(boolean value) {  }
    public void init (boolean reInit) throws Exception {  }  
    public void getGraphicUpdatedControl () throws Exception {  }
    public void cleanup () throws Exception {  }
    /**
     * Static and shared by every control. With a page start of 1000 and startTime 250,
     * getTimeToStart returns 1250.
     */
    public static long pageTimeStarted = 0;
    void setPageTimeStarted (long value) { pageTimeStarted = value; }
    long getPageTimeStarted () { return pageTimeStarted; }
    long getTimeToStart () { return pageTimeStarted+startTime; }
    public void setStartTime (long value) { startTime = value; }
    public long getStartTime () { return startTime; }
    public void setValidClick (boolean value) { validClick = value; }
    public boolean getValidClick () { return validClick; }
    public void setRect(RectangleD value) { rect = value; }
    /**
     * A computed rectangle uses the aligned top-left corner with the current pixel w and h.
     */
    public RectangleD getRect () {
        if (rect == null)
            return new RectangleD(getAlignedX(false), getAlignedY(false), w, h);
        else return rect;
    }
    /**
     * Converts xOrig on every call, so it follows the current window size. The field x only
     * changes when setX or an update method runs.
     */
    public double getX () { return cX(xOrig); }
    public void setX (double value) { 
        xOrig=value;
        x=cX(xOrig); 
    }
    public double getY () { return cY(yOrig); }
    public void setY (double value) { 
        yOrig=value;
        y=cY(yOrig); 
    }
    /**
     * Width scales with the window width and height with the window height, through cX and cY.
     */
    public double getWidth () { return cX(wOrig); }
    public void setWidth (double value) { 
        wOrig=value;
        w=cX(wOrig); 
    }
    public double getHeight () { return cY(hOrig); }
    public void setHeight (double value) { 
        hOrig=value;
        h=cY(hOrig); 
    }
    
    /**
     * These Orig setters store the raw value only. The pixel field stays unchanged until the
     * matching non-Orig setter runs.
     */
    public double getXOrig () { return xOrig; }
    public void setXOrig (double value) { xOrig=value; }
    public double getYOrig () { return yOrig; }
    public void setYOrig (double value) { yOrig=value; }
    public double getWidthOrig () { return wOrig; }
    public void setWidthOrig (double value) { wOrig=value; }
    public double getHeightOrig () { return hOrig; }
    public void setHeightOrig (double value) { hOrig=value; }
    
    public XAlign getXAlign () { return xAlign; }
    public void setXAlign (XAlign value) { xAlign = value; }
    public YAlign getYAlign () { return yAlign; }
    public void setYAlign (YAlign value) { yAlign = value; }

    /** Returns the x position adjusted for the alignment (edge or center). */
    public double getAlignedX(boolean centered) {
        switch(xAlign) {
            case LEFT: return !centered ? x : x+w/2d;
            case RIGHT: return !centered ? x-w : x-w/2d;
            case CENTER: return !centered ? x-w/2d : x;
            default: return 0;         
        }
    }
    /**
     * Vertical version of getAlignedX. For BOTTOM with y=500 and h=100, it returns 400 for the top
     * edge and 450 for the center.
     */
    public double getAlignedY(boolean centered) {
        switch(yAlign) {
            case TOP: return !centered ? y : y+h/2d;
            case BOTTOM: return !centered ? y-h : y-h/2d;
            case CENTER: return !centered ? y-h/2d : y;
            default: return 0;          
        }
    }
    // grows or shrinks around the current center
    public void updateXW(double updateX, double updateW) {
        double cx = x+w/2d;
        cx+=updateX;
        w+=updateW;
        x=cx-w/2d;
        rect.x=x;
        rect.width=w;        
    }
    public void updateYH(double updateY, double updateH) {
        double cy = y+h/2d;
        cy+=updateY;
        h+=updateH;
        y=cy-h/2d;
        rect.y=y;        
        rect.height=h;
    }
    /**
     * Shifts the field and the rectangle by the same amount; xOrig is left unchanged.
     */
    public void updateX(double updateX) {
        x+=updateX;
        rect.x=x;        
    }
    
    public void updateY(double updateY) {
        y+=updateY;
        rect.y=y;        
    }
    
    /**
     * Goes through setWidth, so wOrig becomes the pixel result. For example, 0.5 in an 800-wide
     * window reads as 400, and adding 10 stores 410. A result at or below 1 would be read as a
     * ratio. rect is left unchanged.
     */
    public void updateWidth(double updateW) {
        setWidth(getWidth()+updateW);        
    }
    
    public void updateHeight(double updateH) {
        setHeight(getHeight()+updateH);        
    }
    
    // values up to 1 are ratios of the window size, larger values are pixels
    public double cX (double x) {
        if (x>1)
            return x;
        else return x*windowWidth;
    }
    public double cY (double y) {
        if (y>1)
            return y;
        else return y*windowHeight;
    }
    /**
     * Both return 0 whatever the input.
     */
    double cXInit(double x) {
        return 0;
    }
    double cYInit(double y) {
        return 0;
    }
    
    /**
     * These follow the alignment setting and are built on the converted x, y, w and h fields.
     */
    public double getLeft() { return getAlignedX(false); }
    public double getTop() { return getAlignedY(false); }
    public double getRight() { return getAlignedX(false)+w; }
    public double getBottom() { return getAlignedY(false)+h; }
    public double getCenterX() { return getAlignedX(true); }
    public double getCenterY() { return getAlignedY(true); }
    
    /**
     * The Cur variants treat x and y as the top-left corner and ignore the alignment.
     */
    public double getCurLeft() { return x; }
    public double getCurTop() { return y; }
    public double getCurRight() { return x+w; }
    public double getCurBottom() { return y+h; }
    public double getCurCenterX() { return x+w/2d; }
    public double getCurCenterY() { return y+h/2d; }
    
    /**
     * The inverse of cX for pixel values: 400 in an 800-wide window gives 0.5. A zero window size
     * gives an infinite or NaN result.
     */
    public double convertXToRatio(double value)
    {
        return value / windowWidth;
    }
    
    public double convertYToRatio(double value)
    {
        return value / windowHeight;
    }
    
    public int getZOrder() { return zOrder; }
    public void setZOrder(int zOrder) { this.zOrder = zOrder; }
    
    // endregion
    
    // region VARIABLE REPLACE AND EVALUATION

    ArrayList<String> retrieveVariables(String str) {
        ArrayList<String> found = new ArrayList<>();
        Pattern expr = Pattern.compile("\\[[^\\]\\\\]+\\]");
        Matcher match = expr.matcher(str);
        while (match.find()) {
            found.add(match.group());
        }
        return found;
    }
    
    /**
     * Strips the brackets from each token and looks up the name, first in the trial items and then
     * in UserData. A list column therefore wins over user data with the same name. String.replace
     * changes every occurrence, so a repeated token is already gone when its second entry comes
     * up.
     */
    String substituteVariables(LinkedHashMap<String, String> trialItems, ArrayList<String> variables, String inputStr) throws Exception {
        String currentItem = "";
        try {
            String value;
            for (String item : variables) {
                currentItem = item;
                item = currentItem.substring(1, currentItem.length()-1); // remove brackets
                 
                if (trialItems != null && trialItems.get(item) != null) //find value from list
                    inputStr = inputStr.replace(currentItem, trialItems.get(item));
                else { // find value from user data
                    // If this lookup yields null, String.replace throws. The catch below then
                    // reports only the token and drops the original message.
                    value = UserData.getItem(item);
                    inputStr = inputStr.replace(currentItem, value);
                }                 
            }
            // The escaped brackets \[ and \] become literal brackets only after all substitution,
            // so the escaped text is never read as a token. Quotes are removed after that.
            inputStr = inputStr.replace("\\[", "[");
            inputStr = inputStr.replace("\\]", "]");
            inputStr = Tools.removeQuotes(inputStr);
            return inputStr;
        }
        catch (Exception ex) { throw new Exception("Can`t substitute: " + currentItem); }
    }
    
    /**
     * Text with no opening bracket, and null, is returned unchanged. Otherwise the values come
     * from the parent list's current trial items, so the result depends on which trial is active.
     */
    String checkVariables(String str, UserList listParent) throws Exception {
        if (str != null && str.contains("[")) {
            ArrayList<String> variables = retrieveVariables(str);
            if (listParent != null)
                return substituteVariables(listParent.getCurTrialItems(), variables, str);
            else return substituteVariables(null, variables, str);                
        }
        return str;
    }
    
    /**
     * Works on the control argument, not on this. Each branch records a context line that is
     * prefixed to any Exception message. The AssertionError from the default branch is an Error,
     * so the catch does not wrap it.
     */
    public BaseControl checkListItem (BaseControl control, UserList listParent) throws Exception {        
        String context = "";
        try {
            switch (control.controlType) {
                case TEXT:
                case EYETRACKER_TOBII_FIXATION:
                case BUTTON:
                    // TEXT, EYETRACKER_TOBII_FIXATION and BUTTON all share the TextControl cast.
                    context = "Text: " + ((TextControl)control).getName() + "\n";
                    ((TextControl)control).setTextEval(checkVariables(((TextControl)control).getOrigText(), listParent));    
                    break;
                case TEXTAOI:
                    context = "Text: " + ((TextAOIControl)control).getName() + "\n";
                    ((TextAOIControl)control).setTextEval(checkVariables(((TextAOIControl)control).getOrigText(), listParent));    
                    break;
                case TEXTINPUT:
                    context = "TextInput: " + ((TextInputControl)control).getName() + "\n";
                    ((TextInputControl)control).setTextEval(checkVariables(((TextInputControl)control).getOrigText(), listParent));   
                    ((TextInputControl)control).setQuestionEval(checkVariables(((TextInputControl)control).getOrigQuestion(), listParent)); 
                    break;
                case TEXTLEFTRIGHT:
                    context = "TextLeftRight: " + ((TextLeftRightControl)control).getName() + "\n";
                    // Both sides are evaluated before either is stored, so a failure on the right
                    // side leaves the left text as it was.
                    String evalLeft = checkVariables(((TextLeftRightControl)control).getOrigTextLeft(), listParent);
                    String evalRight = checkVariables(((TextLeftRightControl)control).getOrigTextRight(), listParent);
                    ((TextLeftRightControl)control).setTextLeftEval(evalLeft);
                    ((TextLeftRightControl)control).setTextRightEval(evalRight);
                    break;
                case PICTURE:
                    context = "Picture: " + ((PictureControl)control).getName() + "\n";
                    ((PictureControl)control).setPictureEval(checkVariables(((PictureControl)control).getOrigPicture(), listParent));   
                    break;
                case VIDEO:
                    // When the flag is set, the evaluated video keeps its earlier value for this
                    // pass.
                    if (control.skipCheckListItem)
                        break;
                    context = "Video: " + ((VideoControl)control).getName() + "\n";
                    ((VideoControl)control).setVideoEval(checkVariables(((VideoControl)control).getOrigVideo(), listParent));  
                    break;
                case SOUND:
                    context = "Sound: " + ((SoundControl)control).getName() + "\n";
                    ((SoundControl)control).setSoundEval(checkVariables(((SoundControl)control).getOrigSound(), listParent));   
                    break;
                // These types have no variable text, so they pass through with no context and no
                // change.
                case GRAPHICS:
                case GRAPHICS_CONTAINER:
                case PROGRESS:
                case VU_METER:
                case PARALLEL:
                case PARALLELIN:
                case VIRTUALKEYBRD:
                case EYETRACKER_TOBII_TRACKSTATUS:
                case EYETRACKER_TOBII_CALIBRATE:
                case VOWELSPACE:
                case AXES:
                    break;
                case RECORD:                    
                    context = "Record: " + ((RecordControl)control).getName() + "\n";
                    ((RecordControl)control).setRecordEval(checkVariables(((RecordControl)control).getOrigRecord(), listParent));  
                    break;
                case SELECTION:                    
                    context = "Selection: " + ((SelectionControl)control).getName() + "\n";
                    // Entry 0 is the question and the rest are answers shifted down by one. Three
                    // items fill the question, answer 0 and answer 1.
                    ArrayList<String> items = ((SelectionControl)control).getOrigText();
                    String eval;
                    for (int i=0;i<items.size();i++) {
                        eval=checkVariables(items.get(i), listParent); 
                        if (i==0)
                            ((SelectionControl)control).getQuestionControl().setTextEval(eval);
                        else ((SelectionControl)control).getAnswerControl(i-1).setTextEval(eval);  
                    }
                    break;                   
                case RATING:                    
                    context = "Rating: " + ((RatingControl)control).getName() + "\n";
                    ((RatingControl)control).setQuestionEval(checkVariables(((RatingControl)control).getOrigQuestion(), listParent));
                    // Entry 0 is the left label, entry 1 the right label, and entry i from 2 on
                    // goes to answer i-2. Four items fill left, right, answer 0 and answer 1.
                    items = ((RatingControl)control).getOrigText();
                    for (int i=0;i<items.size();i++) {
                        eval=checkVariables(items.get(i), listParent); 
                        if (i==0)
                            ((RatingControl)control).getTextControl().setTextLeftEval(eval);
                        else if (i==1)
                            ((RatingControl)control).getTextControl().setTextRightEval(eval);
                        else ((RatingControl)control).getAnswerControl(i-2).setTextEval(eval);  
                    }
                    break;
                case SLIDER:                    
                    context = "Slider: " + ((SliderControl)control).getName() + "\n";
                    ((SliderControl)control).setQuestionEval(checkVariables(((SliderControl)control).getOrigQuestion(), listParent));
                    break;
                case VAS:                    
                    context = "Vas: " + ((VasControl)control).getName() + "\n";
                    ((VasControl)control).setQuestionEval(checkVariables(((VasControl)control).getOrigQuestion(), listParent));
                    ((VasControl)control).setTextLeftEval(checkVariables(((VasControl)control).getTextLeft(), listParent));
                    ((VasControl)control).setTextRightEval(checkVariables(((VasControl)control).getTextRight(), listParent));
                    break;
                case DROPDOWN:                    
                    context = "DropDown: " + ((DropDownControl)control).getName() + "\n";
                    ((DropDownControl)control).setListEval(checkVariables(((DropDownControl)control).getOrigList(), listParent));
                    ((DropDownControl)control).setQuestionEval(checkVariables(((DropDownControl)control).getOrigQuestion(), listParent));
                    break;
                case MULTI_SELECTION:                    
                    context = "MultiSelection: " + ((MultiSelectionControl)control).getName() + "\n";
                    // The type is evaluated and stored first because the switch below reads
                    // getType() to choose which sub-fields to evaluate.
                    String type = checkVariables(((MultiSelectionControl)control).getOrigType(), listParent);
                    ((MultiSelectionControl)control).setTypeEval(type);
                    ((MultiSelectionControl)control).setFeedbackEval(checkVariables(((MultiSelectionControl)control).getOrigFeedback(), listParent));
                    String countStr = checkVariables(((MultiSelectionControl)control).getOrigCount(), listParent);
                    // setCountEval returns the parsed count, which limits the loops below; a count
                    // of 0 evaluates no answers.
                    int count = ((MultiSelectionControl)control).setCountEval(countStr);
                    ((MultiSelectionControl)control).setValidateEval(checkVariables(((MultiSelectionControl)control).getOrigValidate(), listParent));
                    switch (((MultiSelectionControl)control).getType()) {
                        case TEXTINPUT:
                            ((MultiSelectionControl)control).textInputSetLineCountEval(checkVariables(((MultiSelectionControl)control).getTextInputOrigLineCount(), listParent));
                            break;
                        case RADIOBUTTON:
                        case RADIOBUTTONOTHER:
                        case CHECKBOX:
                        case CHECKBOXOTHER:
                            // Each name is the stored prefix plus a 1-based index, such as "A"
                            // giving "A1". checkVariables only substitutes it if the result
                            // contains a bracket.
                            String answer=((MultiSelectionControl)control).getAnswers(); 
                            for (int i=0;i<count;i++) {
                                eval=checkVariables(answer+String.valueOf(i+1), listParent);                                
                                ((MultiSelectionControl)control).setAnswersEval(i, eval);
                            }
                            break;
                        case DROPDOWNLIST:
                            String list = ((MultiSelectionControl)control).list_getList();
                            for (int i=0;i<count;i++) {
                                eval=checkVariables(list+String.valueOf(i+1), listParent);                                
                                ((MultiSelectionControl)control).setListEval(i, eval);
                            }
                            break;
                            // ratings are only evaluated when present
                        case RATING:
                            list = ((MultiSelectionControl)control).ratingGetAnswers();
                            if (list != null)
                                for (int i=0;i<count;i++) {
                                    // Unlike the loops above, this wraps the name in brackets, so
                                    // "r" with i=0 always looks up "[r1]" as a variable.
                                    eval=checkVariables("["+list+String.valueOf(i+1)+"]", listParent);                                
                                    ((MultiSelectionControl)control).setRatingEval(i, eval);
                                }
                           
                            break;
                        case SLIDER:
                           ((MultiSelectionControl)control).sliderSetPosEval(checkVariables(((MultiSelectionControl)control).getSliderOrigPos(), listParent)); 
                           ((MultiSelectionControl)control).sliderSetMinEval(checkVariables(((MultiSelectionControl)control).getSliderOrigMinValue(), listParent)); 
                           ((MultiSelectionControl)control).sliderSetMaxEval(checkVariables(((MultiSelectionControl)control).getSliderOrigMaxValue(), listParent)); 
                           ((MultiSelectionControl)control).sliderSetTextLeftEval(checkVariables(((MultiSelectionControl)control).getSliderOrigTextLeft(), listParent));
                           ((MultiSelectionControl)control).sliderSetTextRightEval(checkVariables(((MultiSelectionControl)control).getSliderOrigTextRight(), listParent)); 
                           break;
                    }
                    break;
                default:
                    throw new AssertionError("BaseControl, checkListItem: " + control.controlType);  
            }
            return control;
        }
        catch (Exception ex) { throw new Exception(context + ex.getMessage()); }
    }
    // endregion 
    
    // region HITTEST
    public boolean hitTest(Events.MouseRec mouseRec) {
        double x=mouseRec.xPos;
        double y=mouseRec.yPos;
        RectangleD r = getRect();
        if (x>=r.x && x<=r.x+r.width &&
            y>=r.y && y<=r.y+r.height)
            return true;
        else return false;            
    }

    /**
     * Same inclusive test as the MouseRec version, taking plain coordinates.
     */
    public boolean hitTest(double x, double y) {
        RectangleD r = getRect();
        if (x>=r.x && x<=r.x+r.width &&
            y>=r.y && y<=r.y+r.height)
            return true;
        else return false;            
    }
    
    /**
     * Delegates unchanged to hitTest(double, double).
     */
    public boolean hitTestByXY(double x, double y) {
        return hitTest(x,y); 
    }
    // endregion    
}
