/*
 * Dense row-major double matrix filled from a Table's text cells, with NumPy-style helpers for
 * building, picking rows, column extremes and index sorting. load fills the array the constructors
 * allocate, or creates it when none exists; the other methods read matrix directly, so it must be
 * set before they run.
 */
package cyvavo.engine.utils;

import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

public class Matrix {
  public double[][] matrix;

  public Matrix() {

  }

  public Matrix(int rows,int columns) {
    matrix=new double[rows][columns];
  }

  public Matrix(int rows) {
    matrix=new double[rows][];
  }

  public void load(Table table) throws Exception {
    load(table,0,table.getColCount()-1);
  }

  public void load(Table table,int start,int end) throws Exception {
    // Allocates rows by (end-start+1) only when no array exists; a preallocated array must be at
    // least that large. Example: start 2, end 4 gives 3 columns, and table column 2 lands in
    // column 0.
    if (matrix==null) matrix=new double[table.getRowCount()][end-start+1];
    for (int row=0; row < table.getRowCount(); row++) {
      List<String> curRow = table.getRow(row);
      int col = 0;
      for (int colIndex = start; colIndex <= end; colIndex++) {
        // Cells must parse as doubles, otherwise Double.parseDouble throws NumberFormatException.
        matrix[row][col] = Double.parseDouble(curRow.get(colIndex));
        col++;
      }
    }
  }

  public double[] getRow(int index) throws Exception {
    if (index<0 || index>matrix.length-1)
      throw new Exception("Matrix:\nIndex is outside matrix boundaries.");
    // Returns a copy, so callers can change it without touching this matrix.
    return matrix[index].clone();
  }

  /**
   * Rows are copied in the given order; repeated indices give repeated rows.
   */
  public Matrix getRowsWithIndex(Integer[] rows) throws Exception {
    Matrix m=new Matrix(rows.length);
    int outRow=0;
    for (int index:rows) {
      m.matrix[outRow++]=getRow(index);
    }
    return m;
  }

  public static Matrix ones(int rows,int cols) {
    Matrix m=new Matrix(rows,cols);
    for (int row=0; row<rows; row++) {
      for (int col=0; col<cols; col++)
        m.matrix[row][col]=1;
    }
    return m;
  }

  public static Matrix arange(int rows) {
    Matrix m=new Matrix(rows,1);
    for (int row=0; row<rows; row++) {
      m.matrix[row][0]=row;
    }
    return m;
  }

  public boolean allColsEquals(int col,double value) {
    // An empty matrix returns true.
    for (int row=0; row<matrix.length; row++)
      if (matrix[row][col]!=value) return false;
    return true;
  }

  public static boolean all(Boolean[] vector) {
    for (int row=0; row<vector.length; row++) {
      if (!vector[row]) return false;
    }
    return true;
  }

  public static boolean any(Boolean[] vector) {
    for (int row=0; row<vector.length; row++) {
      if (vector[row]) return true;
    }
    return false;
  }

  public static double min(Matrix m,Integer[] rows,int col) {
    double min=Double.POSITIVE_INFINITY;
    // A null rows array scans every row; with no rows the result stays positive infinity.
    if (rows!=null) {
      for (int r:rows) {
        if (m.matrix[r][col]<min) min=m.matrix[r][col];
      }
      return min;
    }
    for (int row=0; row<m.matrix.length; row++) {
      if (m.matrix[row][col]<min) min=m.matrix[row][col];
    }
    return min;
  }

  public static double max(Matrix m,Integer[] rows,int col) {
    double max=Double.NEGATIVE_INFINITY;
    if (rows!=null) {
      for (int r:rows) {
        if (m.matrix[r][col]>max) max=m.matrix[r][col];
      }
      return max;
    }
    for (int row=0; row<m.matrix.length; row++) {
      if (m.matrix[row][col]>max) max=m.matrix[row][col];
    }
    return max;
  }

  public static double[] linspace(double min,double max,int points) {
    double[] d=new double[points];
    for (int i=0; i<points; i++) {
      // Both endpoints are included: min 0, max 1, points 5 gives 0, 0.25, 0.5, 0.75, 1.
      d[i]=min+i*(max-min)/(points-1);
    }
    return d;
  }

  public double[] getVector(int col) {
    double[] v=new double[matrix.length];
    for (int row=0; row<matrix.length; row++)
      v[row]=matrix[row][col];
    return v;
  }

  public double get(int row,int col) {
    return matrix[row][col];
  }

  public static Integer[] sortVectorByIndices(double[] vector) {
    Integer[] idx=new Integer[vector.length];
    for (int i=0; i<vector.length; i++) idx[i]=i;
    // Returns the indices that would sort vector ascending, e.g. {3,1,2} gives {1,2,0}; the object
    // sort is stable, so equal values keep index order.
    Arrays.sort(idx,new Comparator<Integer>() {
      @Override
      public int compare(final Integer x1,final Integer x2) {
        return Double.compare(vector[x1],vector[x2]);
      }
    });
    return idx;
  }
}
