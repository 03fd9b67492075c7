package cyvavo.engine.controls;

import cyvavo.engine.Events;

import java.awt.Color;
import java.awt.Font;
import java.util.Arrays;

/**
 * A questionnaire item whose kind is a text evaluated per trial. The kind's own control shows and
 * answers it: a TextInputControl, a SelectionControl (radio buttons or check boxes, with or without
 * "other"), a DropDownControl, a RatingControl or a SliderControl, built anew when the kind is
 * evaluated and filled by the evaluations that follow. The count sets how many answers, list items
 * or rating points there are; each of them is the answers, list or rating text with its number
 * appended. x and y are the item's top-left corner, and a height set on the item is its control's
 * height; the page needs setValidClicksOnly(true).
 */
public class MultiSelectionControl extends BaseControl {
    String origType = "";
    String origFeedback = "";
    String origCount = "0";
    String origValidate = "";
    String textInputLineCount = "1";
    String answers = "";
    String list = "";
    String ratingAnswers;
    String[] slider = {"0.5", "0", "100", "", ""};
    MultiSelectionType type;
    String feedback = "";
    String validate = "";
    String[] listItems = new String[0];
    Font font = new Font("Arial", Font.PLAIN, 24);
    // the control of this trial's kind
    BaseControl item;

    public MultiSelectionControl(String name) {
        super(ControlType.MULTI_SELECTION, name);
        validClick = true;
        // no height: the control of the kind keeps its own
        h = hOrig = 0;
    }

    public void setType(String value) { origType = value; }
    public String getOrigType() { return origType; }
    public MultiSelectionType getType() { return type; }

    /**
     * Builds the control of the kind, named "item" under this control; the case of the text does
     * not matter.
     */
    public void setTypeEval(String value) throws Exception {
        try {
            type = MultiSelectionType.valueOf(value.trim().toUpperCase());
        } catch (IllegalArgumentException ex) {
            throw new Exception("Unknown type: " + value);
        }
        switch (type) {
            case TEXTINPUT: item = new TextInputControl("item"); break;
            case DROPDOWNLIST: item = new DropDownControl("item"); break;
            case RATING: item = new RatingControl("item"); break;
            case SLIDER: item = new SliderControl("item"); break;
            default:
                SelectionControl selection = new SelectionControl("item");
                selection.setMultiSelect(type == MultiSelectionType.CHECKBOX || type == MultiSelectionType.CHECKBOXOTHER);
                selection.setUseOther(type == MultiSelectionType.RADIOBUTTONOTHER || type == MultiSelectionType.CHECKBOXOTHER);
                item = selection;
        }
        item.setParentName(getFullName());
        item.setPageParent(parent);
    }

    public void setFeedback(String value) { origFeedback = value; }
    public String getOrigFeedback() { return origFeedback; }
    public void setFeedbackEval(String value) { feedback = value; }
    public String getFeedback() { return feedback; }
    public String getOrigValidate() { return origValidate; }
    public void setOrigValidate(String value) { origValidate = value; }
    public void setValidateEval(String value) { validate = value; }
    public String getValidate() { return validate; }
    public void setCount(String value) { origCount = value; }
    public String getOrigCount() { return origCount; }

    /**
     * Sizes the answers, list items or rating points of the kind set before; rating points are
     * numbered from 1 unless rating texts are given.
     */
    public int setCountEval(String value) throws Exception {
        int count;
        try {
            count = Integer.parseInt(value.trim());
        } catch (NumberFormatException ex) {
            count = -1;
        }
        if (count < 0) throw new Exception("Count is not a number of items: " + value);
        String[] items = new String[count + 2];
        Arrays.fill(items, "");
        switch (type) {
            case TEXTINPUT:
            case SLIDER:
                break;
            case DROPDOWNLIST:
                listItems = new String[count];
                break;
            case RATING:
                ((RatingControl) item).setText(items);
                for (int i = 0; i < count; i++) setRatingEval(i, String.valueOf(i + 1));
                break;
            default:
                ((SelectionControl) item).setText(Arrays.copyOf(items, count + 1));
        }
        return count;
    }

    public void setTextInputLineCount(String value) { textInputLineCount = value; }
    public String getTextInputOrigLineCount() { return textInputLineCount; }
    public void textInputSetLineCountEval(String value) { ((TextInputControl) item).setLineCount(Integer.parseInt(value.trim())); }
    public void setAnswers(String value) { answers = value; }
    public String getAnswers() { return answers; }
    public void setAnswersEval(int index, String value) throws Exception { ((SelectionControl) item).getAnswerControl(index).setTextEval(value); }
    public void setList(String value) { list = value; }
    public String list_getList() { return list; }
    public void setListEval(int index, String value) { listItems[index] = value; }
    public void setRatingAnswers(String value) { ratingAnswers = value; }
    public String ratingGetAnswers() { return ratingAnswers; }
    public void setRatingEval(int index, String value) throws Exception { ((RatingControl) item).getAnswerControl(index).setTextEval(value); }

    /**
     * The slider's start position (0 to 1), its values at the left and right ends and its labels.
     */
    public void setSlider(String pos, String minValue, String maxValue, String textLeft, String textRight) {
        slider = new String[]{pos, minValue, maxValue, textLeft, textRight};
    }
    public String getSliderOrigPos() { return slider[0]; }
    public String getSliderOrigMinValue() { return slider[1]; }
    public String getSliderOrigMaxValue() { return slider[2]; }
    public String getSliderOrigTextLeft() { return slider[3]; }
    public String getSliderOrigTextRight() { return slider[4]; }
    public void sliderSetPosEval(String value) { ((SliderControl) item).setPos(Double.parseDouble(value.trim())); }
    public void sliderSetMinEval(String value) { ((SliderControl) item).setMinValue(Integer.parseInt(value.trim())); }
    public void sliderSetMaxEval(String value) { ((SliderControl) item).setMaxValue(Integer.parseInt(value.trim())); }
    public void sliderSetTextLeftEval(String value) throws Exception { ((SliderControl) item).setTextLeft(value); }
    public void sliderSetTextRightEval(String value) throws Exception { ((SliderControl) item).setTextRight(value); }

    /**
     * The answer: the typed text, the chosen answers, the picked list item or rating point, or the
     * slider position.
     */
    public String selectedItemsList1() {
        if (item == null) return "";
        switch (type) {
            case TEXTINPUT: return ((TextInputControl) item).getTextInput().replace("\n", "#");
            case DROPDOWNLIST: return ((DropDownControl) item).getSelectedItem();
            case RATING: return ((RatingControl) item).selectedItemsList();
            case SLIDER: return ((SliderControl) item).getSelection();
            default: return ((SelectionControl) item).selectedItemsList();
        }
    }

    /**
     * The "other" text of the kinds that have one, else "".
     */
    public String selectedItemsList2() {
        return item instanceof SelectionControl && ((SelectionControl) item).getUseOther() ? ((SelectionControl) item).getTextInputResult() : "";
    }

    @Override
    public void init(boolean reInit) throws Exception {
        if (!reInit) {
            // the parts the item's own control would take from the experiment stay empty
            switch (type) {
                case TEXTINPUT:
                    TextInputControl input = (TextInputControl) item;
                    input.setFont(font);
                    input.setQuestionFont(font);
                    input.setQuestionEval("");
                    input.setTextEval("");
                    input.setBackColor(Color.WHITE);
                    // the page sends typed keys to its text inputs
                    parent.addTextInputControl(input);
                    break;
                case DROPDOWNLIST:
                    ((DropDownControl) item).setListEval(String.join("\n", listItems));
                    ((DropDownControl) item).setQuestionEval("");
                    break;
                case RATING:
                    ((RatingControl) item).setQuestionEval("");
                    ((RatingControl) item).getTextControl().setTextLeftEval("");
                    ((RatingControl) item).getTextControl().setTextRightEval("");
                    break;
                case SLIDER:
                    ((SliderControl) item).setQuestionFont(font);
                    ((SliderControl) item).setQuestionEval("");
                    break;
                default:
                    ((SelectionControl) item).getQuestionControl().setTextEval("");
            }
        }
        item.setXAlign(XAlign.LEFT);
        item.setYAlign(YAlign.TOP);
        item.setX(xOrig);
        item.setY(yOrig);
        item.setWidth(wOrig);
        if (hOrig > 0) item.setHeight(hOrig);
        item.init(reInit);
    }

    @Override
    public void getGraphicUpdatedControl() throws Exception {
        item.getGraphicUpdatedControl();
    }

    @Override
    public boolean hitTest(Events.MouseRec mouseRec) {
        switch (type) {
            case TEXTINPUT:
                // with several text inputs on the page, keys go to the one clicked last
                if (item.rect != null && item.hitTest(mouseRec)) parent.lastSelectedControl = item;
                return false;
            case SLIDER:
                // a click puts the knob where it is
                if (!item.hitTest(mouseRec)) return false;
                ((SliderControl) item).pos = (mouseRec.xPos - item.getLeft()) / item.w;
                parent.clearMouse();
                parent.setInvalidate(true);
                return true;
            default:
                return item.hitTest(mouseRec);
        }
    }

    @Override
    public void cleanup() throws Exception {
        if (item == null) return;
        item.cleanup();
        // the blocks that the cleanup of these two controls leaves
        if (item instanceof TextInputControl) ((TextInputControl) item).quest1.cleanup();
        if (item instanceof SliderControl) ((SliderControl) item).textControl.cleanup();
    }
}
