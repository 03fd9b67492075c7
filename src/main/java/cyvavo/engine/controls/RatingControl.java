package cyvavo.engine.controls;

import cyvavo.engine.Events;
import cyvavo.engine.utils.RectangleD;

import java.awt.Color;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * A question above a row of answer points, one of which is picked with the mouse. The left and
 * right labels (entries 0 and 1 of the text) sit under the ends of the row and the answers (the
 * other entries) under their points. x and y are the top-left corner; clicks come from the page's
 * hit test, so the page needs setValidClicksOnly(true).
 */
public class RatingControl extends BaseControl {
    String origQuestion = "";
    ArrayList<String> textOrig = new ArrayList<>();
    TextControl quest1 = new TextControl("quest1");
    TextLeftRightControl textControl = new TextLeftRightControl("textLeftRight1");
    ArrayList<TextControl> answers = new ArrayList<>();
    int selectedIndex = -1;
    Color markColor = Color.BLUE;
    double gap = 10;
    // the band of the points and answers, set while drawing
    double rowTop, rowBottom;

    public RatingControl(String name) {
        super(ControlType.RATING, name);
        xAlign = XAlign.LEFT;
        yAlign = YAlign.TOP;
        validClick = true;
        SelectionControl.setTopLeft(quest1);
        textControl.setXAlign(XAlign.LEFT);
        textControl.setYAlign(YAlign.TOP);
        textControl.setVertAlign(TextControl.VertAlign.TOP);
    }

    @Override
    public void setParentName(String parentName) {
        this.parentName = parentName;
        this.fullName = parentName + "." + name;
        quest1.setParentName(fullName);
        textControl.setParentName(fullName);
        for (TextControl tc : answers) tc.setParentName(fullName);
    }

    public String getOrigQuestion() { return origQuestion; }
    public void setQuestion(String value) { origQuestion = value; }
    public void setQuestionEval(String eval) throws Exception { quest1.setCurText(eval); }

    /**
     * The left and right labels first, then the answers.
     */
    public void setText(String... items) {
        textOrig = new ArrayList<>(Arrays.asList(items));
        answers.clear();
        for (int i = 2; i < items.length; i++) {
            TextControl tc = new TextControl("answer" + (i - 1));
            tc.setYAlign(YAlign.TOP);
            tc.setVertAlign(TextControl.VertAlign.TOP);
            if (fullName != null) tc.setParentName(fullName);
            answers.add(tc);
        }
        selectedIndex = -1;
    }

    public ArrayList<String> getOrigText() { return textOrig; }
    public TextLeftRightControl getTextControl() { return textControl; }
    public TextControl getAnswerControl(int index) { return answers.get(index); }

    /**
     * The picked answer's text; "" before a pick.
     */
    public String selectedItemsList() {
        return selectedIndex < 0 ? "" : answers.get(selectedIndex).getText();
    }

    @Override
    public void init(boolean reInit) {
        x = cX(xOrig);
        y = cY(yOrig);
        w = cX(wOrig);
    }

    @Override
    public void getGraphicUpdatedControl() throws Exception {
        double left = getLeft();
        quest1.x = left;
        quest1.y = getTop();
        quest1.w = w;
        quest1.getGraphicUpdatedControl();
        rowTop = quest1.rect.y + quest1.rect.height + gap;
        rowBottom = rowTop;
        double column = w / answers.size();
        for (int i = 0; i < answers.size(); i++) {
            TextControl tc = answers.get(i);
            double size = tc.getFont().getSize();
            double centerX = left + column * (i + 0.5);
            graphics.drawCircle(centerX, rowTop + size / 2, size / 2, i == selectedIndex ? markColor : null, 2, Color.BLACK);
            tc.x = centerX;
            tc.y = rowTop + size + gap / 2;
            tc.w = column;
            tc.getGraphicUpdatedControl();
            rowBottom = Math.max(rowBottom, tc.rect.y + tc.rect.height);
        }
        textControl.x = left;
        textControl.y = rowBottom + gap;
        textControl.w = w;
        textControl.getGraphicUpdatedControl();
        rect = new RectangleD(left, getTop(), w, rowBottom - getTop());
    }

    /**
     * A click in an answer's column, between the top of the points and the bottom of the answers,
     * picks it and counts as a hit.
     */
    @Override
    public boolean hitTest(Events.MouseRec mouseRec) {
        double column = w / answers.size();
        int index = (int) Math.floor((mouseRec.xPos - getLeft()) / column);
        if (index < 0 || index >= answers.size() || mouseRec.yPos < rowTop || mouseRec.yPos > rowBottom) return false;
        selectedIndex = index;
        // the click is answered here, so it is not taken again on the next frame
        parent.clearMouse();
        parent.setInvalidate(true);
        return true;
    }

    @Override
    public void cleanup() {
        quest1.cleanup();
        textControl.cleanup();
        for (TextControl tc : answers) tc.cleanup();
    }
}
