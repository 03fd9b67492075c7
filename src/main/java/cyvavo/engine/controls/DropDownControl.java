package cyvavo.engine.controls;

import cyvavo.engine.Events;

import java.awt.Color;

/**
 * The drop-down with a question above it. Its items are the lines of the list; closed it shows the
 * picked item (nothing before a pick), a click on it opens it to show every item, one per line
 * from the top of the box, and the next click picks the item under it or closes it. Clicks come
 * from the page's hit test, so the page needs setValidClicksOnly(true).
 */
public class DropDownControl extends DropDownControl1 {
    String origList = "";
    String list = "";
    String origQuestion = "";
    TextControl quest1 = new TextControl("quest1");
    int questOffsetY = 10;
    boolean open = false;

    public DropDownControl(String name) {
        super(name);
        // the box opens downwards from its top edge
        xAlign = XAlign.LEFT;
        yAlign = YAlign.TOP;
        horizAlign = TextControl.HorizAlign.LEFT;
        vertAlign = TextControl.VertAlign.TOP;
        backColor = Color.WHITE;
        borderColor = Color.BLACK;
        borderWidth = 1;
        validClick = true;
        quest1.setXAlign(XAlign.LEFT);
        quest1.setYAlign(YAlign.BOTTOM);
        quest1.setHorizAlign(TextControl.HorizAlign.LEFT);
        quest1.setVertAlign(TextControl.VertAlign.BOTTOM);
    }

    @Override
    public void setParentName(String parentName) {
        this.parentName = parentName;
        this.fullName = parentName + "." + name;
        quest1.setParentName(fullName);
    }

    public String getOrigList() { return origList; }
    public void setList(String value) { origList = value; }

    /**
     * Counts the items and starts with none picked.
     */
    public void setListEval(String value) throws Exception {
        list = value;
        setTextEval(value);
        itemsIndex = -1;
        open = false;
    }

    public String getOrigQuestion() { return origQuestion; }
    public void setQuestion(String value) { origQuestion = value; }
    public void setQuestionEval(String eval) throws Exception { quest1.setCurText(eval); }
    public int getSelectedIndex() { return itemsIndex; }
    public String getSelectedItem() { return itemsIndex < 0 ? "" : list.split("\n")[itemsIndex]; }

    @Override
    public void init(boolean reInit) {
        super.init(true);
        quest1.x = getLeft();
        quest1.y = getTop() - questOffsetY;
        quest1.w = w;
    }

    @Override
    public void getGraphicUpdatedControl() throws Exception {
        setCurText(open ? list : getSelectedItem());
        super.getGraphicUpdatedControl();
        quest1.getGraphicUpdatedControl();
    }

    @Override
    public boolean hitTest(Events.MouseRec mouseRec) {
        boolean picked = false;
        boolean hit = rect != null && super.hitTest(mouseRec);
        if (open && hit) {
            int index = (int) ((mouseRec.yPos - rect.y - backColorMarginVert) / singleSize.height);
            if (index >= 0 && index < maxItems) {
                itemsIndex = index;
                picked = true;
            }
        }
        if (open || hit) {
            open = !open;
            parent.setInvalidate(true);
        }
        // Only a pick counts as a hit; the page clears the mouse buffer after any other click.
        if (picked) parent.clearMouse();
        return picked;
    }

    @Override
    public void cleanup() {
        super.cleanup();
        quest1.cleanup();
    }
}
