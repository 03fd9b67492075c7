package cyvavo.engine.controls;

import cyvavo.engine.Events;
import cyvavo.engine.utils.RectangleD;

import java.awt.Color;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * A question (entry 0 of the text) with answers (the other entries) chosen with the mouse: one of
 * them (round marks) or, with multiSelect, any of them (square marks). With useOther a text input
 * below the answers takes a free "other" answer. x and y are the top-left corner; the question and
 * the rows below it are laid out while drawing. Clicks come from the page's hit test, so the page
 * needs setValidClicksOnly(true).
 */
public class SelectionControl extends BaseControl {
    ArrayList<String> textOrig = new ArrayList<>();
    TextControl quest1 = new TextControl("quest1");
    ArrayList<TextControl> answers = new ArrayList<>();
    boolean[] selected = new boolean[0];
    boolean multiSelect = false;
    boolean useOther = false;
    TextInputControl other = new TextInputControl("other");
    Color markColor = Color.BLUE;
    double gap = 10;

    public SelectionControl(String name) {
        super(ControlType.SELECTION, name);
        xAlign = XAlign.LEFT;
        yAlign = YAlign.TOP;
        validClick = true;
        setTopLeft(quest1);
    }

    static void setTopLeft(TextControl tc) {
        tc.setXAlign(XAlign.LEFT);
        tc.setYAlign(YAlign.TOP);
        tc.setHorizAlign(TextControl.HorizAlign.LEFT);
        tc.setVertAlign(TextControl.VertAlign.TOP);
    }

    @Override
    public void setParentName(String parentName) {
        this.parentName = parentName;
        this.fullName = parentName + "." + name;
        // Children are named under this control, e.g. "page1.sel1.answer2".
        quest1.setParentName(fullName);
        for (TextControl tc : answers) tc.setParentName(fullName);
        other.setParentName(fullName);
    }

    /**
     * The question first, then the answers.
     */
    public void setText(String... items) {
        textOrig = new ArrayList<>(Arrays.asList(items));
        answers.clear();
        for (int i = 1; i < items.length; i++) {
            TextControl tc = new TextControl("answer" + i);
            setTopLeft(tc);
            if (fullName != null) tc.setParentName(fullName);
            answers.add(tc);
        }
        selected = new boolean[answers.size()];
    }

    public ArrayList<String> getOrigText() { return textOrig; }
    public TextControl getQuestionControl() { return quest1; }
    public TextControl getAnswerControl(int index) { return answers.get(index); }
    public void setMultiSelect(boolean value) { multiSelect = value; }
    public void setUseOther(boolean value) { useOther = value; }
    public boolean getUseOther() { return useOther; }
    public String getTextInputResult() { return other.getTextInput(); }

    /**
     * The chosen answers' texts in answer order, joined by ";"; "" when none is chosen.
     */
    public String selectedItemsList() {
        ArrayList<String> result = new ArrayList<>();
        for (int i = 0; i < answers.size(); i++) {
            if (selected[i]) result.add(answers.get(i).getText());
        }
        return String.join(";", result);
    }

    @Override
    public void init(boolean reInit) throws Exception {
        x = cX(xOrig);
        y = cY(yOrig);
        w = cX(wOrig);
        if (useOther && !reInit) {
            other.setFont(quest1.getFont());
            other.setQuestionFont(quest1.getFont());
            other.setQuestionEval("");
            other.setTextEval("");
            other.setXAlign(XAlign.LEFT);
            other.setYAlign(YAlign.TOP);
            other.setBackColor(Color.WHITE);
            other.w = w;
            other.setPageParent(parent);
            other.init(false);
            // the page sends typed keys to its text inputs
            parent.addTextInputControl(other);
        }
    }

    @Override
    public void getGraphicUpdatedControl() throws Exception {
        double left = getLeft();
        double rowY = getTop();
        quest1.x = left;
        quest1.y = rowY;
        quest1.w = w;
        quest1.getGraphicUpdatedControl();
        rowY = quest1.rect.y + quest1.rect.height + gap;
        for (int i = 0; i < answers.size(); i++) {
            TextControl tc = answers.get(i);
            double size = tc.getFont().getSize();
            Color fill = selected[i] ? markColor : null;
            if (multiSelect) graphics.drawRectangle(left, rowY, size, size, fill, 2, Color.BLACK);
            else graphics.drawCircle(left + size / 2, rowY + size / 2, size / 2, fill, 2, Color.BLACK);
            tc.x = left + size + gap;
            tc.y = rowY;
            tc.w = w - size - gap;
            tc.getGraphicUpdatedControl();
            rowY = Math.max(tc.rect.y + tc.rect.height, rowY + size) + gap;
        }
        if (useOther) {
            other.x = left;
            other.y = rowY;
            other.getGraphicUpdatedControl();
            rowY += other.h + gap;
        }
        rect = new RectangleD(left, getTop(), w, rowY - getTop());
    }

    /**
     * A click on an answer's row chooses it (or, with multiSelect, toggles it) and counts as a hit.
     */
    @Override
    public boolean hitTest(Events.MouseRec mouseRec) {
        for (int i = 0; i < answers.size(); i++) {
            RectangleD r = answers.get(i).rect;
            if (r != null && mouseRec.xPos >= getLeft() && mouseRec.xPos <= r.x + r.width
                    && mouseRec.yPos >= r.y && mouseRec.yPos <= r.y + r.height) {
                if (!multiSelect) Arrays.fill(selected, false);
                selected[i] = !selected[i];
                // the click is answered here, so it is not taken again on the next frame
                parent.clearMouse();
                parent.setInvalidate(true);
                return true;
            }
        }
        // With several text inputs on the page, keys go to the one clicked last.
        if (useOther && other.rect != null && other.hitTest(mouseRec)) parent.lastSelectedControl = other;
        return false;
    }

    @Override
    public void cleanup() {
        quest1.cleanup();
        for (TextControl tc : answers) tc.cleanup();
        if (useOther) {
            // TextInputControl.cleanup leaves its question's block
            other.cleanup();
            other.quest1.cleanup();
        }
    }
}
