/*
 * Reorders text for right-to-left display by reversing its characters sentence by sentence within
 * each line, using a sentence BreakIterator for the chosen locale, with Arabic as the default.
 */
package cyvavo.engine.utils;

import java.text.Bidi;
import java.text.BreakIterator;
import java.util.Locale;

public class RTL {

  public enum Country {
    ARABIC("ar"),HEBREW("he"),PERSIAN("fa_IR");
    public final String label;

    private Country(String label) {
      this.label=label;
    }

    @Override
    public String toString() {
      return label;
    }
  }

  public static String convertStr(String s) throws Exception {
    return convertStr(s,new Locale(Country.ARABIC.toString()));
  }

  public static String converStr(String s,Country country) throws Exception {
    return convertStr(s,new Locale(country.toString()));
  }

  // Reverses every sentence of each line separately, keeping the line order.
  public static String convertStr(String s,Locale locale) throws Exception {
    try {
      BreakIterator boundary=BreakIterator.getSentenceInstance(locale);
      StringBuffer sb=new StringBuffer();
      // split drops trailing empty strings, so "ab\n\n" yields one line and the trailing newlines
      // are lost.
      String[] lines=s.split("\n");
      for (int i=0; i<lines.length; i++) {
        boundary.setText(lines[i]);
        int start=boundary.first();
        for (int end=boundary.next(); end!=BreakIterator.DONE; start=end,end=boundary.next()) {
          String line=lines[i].substring(start,end);
          sb.append(reverseLine(line));
        }
        if (i<lines.length-1) sb.append("\n");
      }
      return sb.toString();
    } catch (Exception ex) {
      // Any failure is rethrown as a plain Exception carrying only the prefixed message.
      throw new Exception("RTL.convertStr:\n"+ex.getMessage());
    }
  };

  private static String reverseLine(String line) {
    StringBuffer sb=new StringBuffer(line);
    // StringBuffer.reverse keeps surrogate pairs in their order.
    return sb.reverse().toString();
  }

  private static String convertLine(String line) {
    // Flag 1 is Bidi.DIRECTION_RIGHT_TO_LEFT. Runs whose level parity matches the base level stay
    // as they are and the others are reversed; reorderVisually then puts the runs in display order
    // before they are joined.
    Bidi bidi=new Bidi(line,1);
    int runCount=bidi.getRunCount();
    byte[] levels=new byte[runCount];
    Object[] textObj=new Object[runCount];
    for (int i=0; i<runCount; i++) {
      String subString=line.substring(bidi.getRunStart(i),bidi.getRunLimit(i));
      levels[i]=(byte)bidi.getRunLevel(i);
      textObj[i]=subString;
      textObj[i]=(bidi.getRunLevel(i) % 2==bidi.getBaseLevel()) ? textObj[i].toString()
              : new StringBuffer(textObj[i].toString()).reverse().toString();
    }
    Bidi.reorderVisually(levels,0,textObj,0,runCount);
    StringBuffer sb=new StringBuffer(line.length()+1);
    for (int i=0; i<textObj.length; i++) {
      sb.append(textObj[i].toString());
    }
    return sb.toString();
  }

}
