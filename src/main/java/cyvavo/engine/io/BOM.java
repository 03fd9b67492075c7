/*
 * Names a byte order mark and the unsigned byte values (0-255) that open a stream in that
 * encoding; BomInputStream compares these values byte by byte with a stream's first bytes.
 */
package cyvavo.engine.io;

public class BOM {
    String bomType;
    int[] bomBytes;

    public BOM(String bomType, int... bytes) {
        this.bomType = bomType;
        this.bomBytes = new int[bytes.length];
        // The bytes are copied, so later changes to the caller's array leave the mark unchanged.
        System.arraycopy(bytes, 0, this.bomBytes, 0, bytes.length);
    }

    public int[] getBytes() {
        return bomBytes;
    }

    public int length() {
        return bomBytes.length;
    }

    public static BOM NONE = new BOM("NONE");
    public static BOM UTF_8 = new BOM("UTF-8", 0xEF, 0xBB, 0xBF);

    public static BOM UTF_16BE = new BOM("UTF-16BE", 0xFE, 0xFF);
    public static BOM UTF_16LE = new BOM("UTF-16LE", 0xFF, 0xFE);
    public static BOM UTF_32BE = new BOM("UTF-32BE", 0x00, 0x00, 0xFE, 0xFF);
    public static BOM UTF_32LE = new BOM("UTF-32LE", 0xFF, 0xFE, 0x00, 0x00);
    public static BOM UTF7 = new BOM("UTF-7", 0x2B, 0x2F, 0x76, 0x38, 0x2D);


}
