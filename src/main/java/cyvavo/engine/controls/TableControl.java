/*
 * Lays out a grid of nRows by nCols cells and creates a TextControl for each cell whose column
 * type is TEXT. The row count, column count, row height, column types and width fractions must all
 * be set before init. The first init builds the cells left to right and top to bottom from the
 * control's x and y, and later init calls only rescale the table's own geometry.
 */
package cyvavo.engine.controls;

import java.util.ArrayList;

public class TableControl extends BaseControl {
    public enum HorizAlign { LEFT, CENTER, RIGHT }
    public enum VertAlign { TOP, CENTER, BOTTOM }

    int nRows = 5;
    int nCols = 5;
    double rowHeight = 100;
    /**
     * These are rows of cell controls; the list is empty until the first init, and that emptiness
     * is what gates cell creation.
     */
    ArrayList<ArrayList<BaseControl>> table = new ArrayList<>();
    ArrayList<ControlType> header = new ArrayList<>();  // тип данных для столбцов
    /**
     * These are column widths as fractions of the table width w.
     */
    ArrayList<Double> colWidth = new ArrayList<>();

    public TableControl(String name) {
        // Width and height start at zero, so every cell width is zero unless w is set before init.
        super(ControlType.TEXT, name);
        this.w = 0.0;
        this.h = 0.0;
    }

    public void setRowCount(int rowCount) { nRows = rowCount; }
    public void setColCount(int colCount) { nCols = colCount; }
    public void setRowHeight(double rowHeight) { this.rowHeight = rowHeight; }
    public void setColumnType(int index, ControlType controlType, double width) {
        // ArrayList.add at an index shifts later entries right and throws if the index exceeds the
        // current size; the two lists stay in step only while every column goes through this
        // method.
        header.add(index, controlType);
        colWidth.add(index, Double.valueOf(width));
    }

    @Override
    public void init(boolean reInit) {
        if (reInit) { 
            this.x = cX(xOrig);
            this.y = cY(yOrig);
            this.w = cX(wOrig);
            this.h = cY(hOrig);
        }
        double curX = this.x;
        double curY = this.y;
        // ячейки создаются только при первой инициализации
        if (table.size() == 0) {
            for (int row = 0; row < nRows; row++) {
                ArrayList<BaseControl> controlRow = new ArrayList<>();
                for (int col = 0; col < nCols; col++) {
                    // header must hold at least nCols types, otherwise get throws
                    // IndexOutOfBoundsException.
                    switch (header.get(col)) {
                        case TEXT:
                            // Cell names follow row and column, so row 2, column 3 becomes tc2_3.
                            TextControl tc = new TextControl("tc" + String.valueOf(row) + "_" + String.valueOf(col));
                            tc.setX(curX);
                            tc.setY(curY);
                            // Each cell gets its column's share of the table, so w 800 with a
                            // fraction of 0.25 gives 200.
                            tc.setWidth(w * colWidth.get(col));
                            tc.setHeight(rowHeight);
                            controlRow.add(tc);
                            break;
                    }
                    // the next column starts where this one ends, whether or not it has a cell
                    curX += w * colWidth.get(col);
                }
                table.add(controlRow);
                curX = this.x;
                // Rows advance by rowHeight scaled through cY, while each cell's own height is the
                // unscaled rowHeight.
                curY += cY(rowHeight);
            }
        }
    }
    
}
