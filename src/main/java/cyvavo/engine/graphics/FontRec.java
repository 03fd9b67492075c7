package cyvavo.engine.graphics;

public class FontRec {

    public String path;
    public String fontName;

    /**
     * "Arial" gives path "lib/fonts/Arial.ttf"; dir\Arial.otf gives path "dir/Arial.otf", fontName
     * "Arial". The extension starts at the first dot after the last slash.
     */
    public FontRec(String fontName) throws Exception {
        fontName = fontName.replace("\\", "/");
        int indexDot = fontName.indexOf(".", fontName.lastIndexOf("/"));
        int indexSlash = fontName.lastIndexOf("/");
        path = "lib/fonts/";
        String ext = ".ttf";
        if (indexDot > -1) {
            ext = fontName.substring(indexDot);
            fontName = fontName.substring(0, indexDot);
        }
        if (indexSlash > -1) {
            path = fontName + ext;
            this.fontName = fontName.substring(indexSlash + 1);
        }
        else {
            path += fontName + ext;
            this.fontName = fontName;
        }
    }
}
