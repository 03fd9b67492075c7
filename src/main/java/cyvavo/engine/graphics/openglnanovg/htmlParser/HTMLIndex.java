package cyvavo.engine.graphics.openglnanovg.htmlParser;

import java.awt.Color;

/**
 * One font span found by HTMLParser. start and end are the indices of its first and last
 * character in the parsed sentence.
 */
public class HTMLIndex {

    public int start;
    public int end;
    public Color color;

    public HTMLIndex(int start, String color, String text){
        this.start=start;
        this.end=start+text.length()-1;
        this.color=toColor(color);
    }

    // "#rrggbb", or a colour name as java.awt.Color names its constants (red, green, blue, ...).
    static Color toColor(String color){
        if(color.startsWith("#")){
            return Color.decode(color);
        }
        try{
            return (Color)Color.class.getField(color.toLowerCase()).get(null);
        }catch(ReflectiveOperationException ex){
            throw new IllegalArgumentException("HTML: unknown color: "+color);
        }
    }
}
