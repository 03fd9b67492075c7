/*
 * Draws a text control as a clickable button whose back colour shows its enabled state: enabling
 * switches to the selected colour and disabling restores the original one. A button can be set to
 * stay undrawn while disabled, and it can carry two free string values. A static helper returns
 * the smallest rectangle that encloses a list of buttons.
 */
package cyvavo.engine.controls;

import cyvavo.engine.utils.RectangleD;

import java.awt.Color;
import java.util.ArrayList;

public class ButtonControl extends TextControl {

    public ButtonControl(String name) {
        super(name);
        controlType = ControlType.BUTTON;
        // Field initializers have already run by this point, so origBackColor is white here and
        // the button starts out drawn in it.
        this.backColor = this.origBackColor;
        this.foreColor = Color.BLACK;
        this.enabled = false;
        this.validClick = true;
        this.hide = false;
    }

    Color selectedBackColor = Color.BLUE;
    Color origBackColor = Color.WHITE;
    boolean hide;
    String value1;
    String value2;

    /**
     * Back color used while the button is enabled.
     */
    public void setSelectedBackColor(Color selectedBackColor) {
        this.selectedBackColor = selectedBackColor;
    }

    public Color getSelectedBackColor() {
        return selectedBackColor;
    }

    /**
     * This changes both the remembered colour and the current one, so an enabled button shows this
     * colour until the next setEnabled call puts the selected colour back.
     */
    public void setBackColor(Color backColor) {
        this.origBackColor = backColor;
        this.backColor = backColor;
    }

    /**
     * When true, the button is only drawn while it is enabled.
     */
    public void setHideWhenInvalid(boolean hide) {
        this.hide = hide;
    }



    /**
     * The back colour has to follow the enabled flag here, because drawing reads backColor and
     * never looks at enabled to pick a colour.
     */
    public void setEnabled(boolean enable) {
        if (enable) {
            backColor = selectedBackColor;
        } else backColor = origBackColor;
        enabled = enable;
    }

    /**
     * Stores an arbitrary value with the button.
     */
    public void setValue1(String value) {
        this.value1 = value;
    }

    String getValue1() {
        return value1;
    }

    /**
     * Stores an arbitrary value with the button.
     */
    public void setValue2(String value) {
        this.value2 = value;
    }

    String getValue2() {
        return value2;
    }

    public void getGraphicUpdatedControl() throws Exception {
        // The button is drawn unless hiding is on and the button is disabled.
        if (!hide || enabled) super.getGraphicUpdatedControl();
    }

    /**
     * Builds a box from the smallest left and top and the largest right and bottom edges. For
     * example, buttons spanning 10..50 by 20..40 and 60..100 by 30..70 give (10, 20, 90, 50). An
     * empty list leaves left and top at Double.MAX_VALUE, which makes the width and height hugely
     * negative.
     */
    static public RectangleD getRectFromList(ArrayList<ButtonControl> btnControlList) {
        double rectLeft = Double.MAX_VALUE;
        double rectRight = 0;
        double rectTop = Double.MAX_VALUE;
        double rectBottom = 0;

        for (BaseControl bc : btnControlList) {
            if (bc.getLeft() < rectLeft) rectLeft = bc.getLeft();
            if (bc.getRight() > rectRight) rectRight = bc.getRight();

            if (bc.getTop() < rectTop) rectTop = bc.getTop();
            if (bc.getBottom() > rectBottom) rectBottom = bc.getBottom();
        }

        return new RectangleD(rectLeft, rectTop, rectRight - rectLeft, rectBottom - rectTop);
    }


}
