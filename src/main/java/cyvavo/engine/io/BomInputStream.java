/*
 * Wraps a stream in a PushbackInputStream, reads its first bytes in the constructor, tests them
 * against the candidate marks longest first, then pushes them back so reading starts again at byte
 * zero. Reads, skips, mark, reset and close are forwarded to the pushback stream, and skipBom()
 * drops the matched mark's length once.
 */
package cyvavo.engine.io;

import java.io.IOException;
import java.io.InputStream;
import java.io.PushbackInputStream;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

// Detects a byte order mark at the start of a stream; the mark can be skipped with skipBom().
public class BomInputStream extends InputStream {
    List<BOM> bom = new ArrayList<>();

    public BomInputStream(InputStream ins) throws IOException { //checks for the UTF-8, UTF-16 and UTF-32 marks
        this(ins, null);
    }

    BOM bomFound;
    PushbackInputStream pis;
    /**
     * Orders by descending length, so UTF-32LE (FF FE 00 00) is tested before UTF-16LE (FF FE),
     * which shares its first two bytes.
     */
    static final Comparator<BOM> BOMSortComp = (b1, b2) -> Integer.compare(b2.length(), b1.length());
    /**
     * Set once the mark has been skipped, so a second skipBom() call does not drop data bytes.
     */
    boolean isSkip = false;

    public BomInputStream(InputStream ins, BOM enforcedBom) throws IOException {
        // Without an enforced mark, the UTF-8, UTF-16 and UTF-32 marks are the candidates; UTF-7
        // is tested only when it is passed in.
        if (enforcedBom == null) {
            bom.add(BOM.UTF_16BE);
            bom.add(BOM.UTF_16LE);
            bom.add(BOM.UTF_32BE);
            bom.add(BOM.UTF_32LE);
            bom.add(BOM.UTF_8);
        } else {
            bom.add(enforcedBom);
        }
        bom.sort(BOMSortComp);
        // A pushback capacity of 4, or the enforced mark's length if longer, matches the most bytes
        // read below.
        pis = new PushbackInputStream(ins, Math.max(4, enforcedBom == null ? 0 : enforcedBom.length()));
        int[] curBom;
        if (enforcedBom != null) {
            curBom = new int[enforcedBom.length()];

        } else {
            curBom = new int[4];

        }

        int readCount = 0;
        for (int i = 0; i < curBom.length; i++) {
            curBom[i] = pis.read();

            // The -1 from end of stream stays in curBom and later slots keep their 0 default;
            // since no mark byte is negative, a mark reaching past the stream's end cannot match,
            // e.g. a stream of just FF FE fails UTF-32LE at index 2.
            if (curBom[i] < 0) {
                break;
            }
            readCount++;
        }

        for (BOM b : bom) {
            boolean found = true;
            for (int i = 0; i < b.length(); i++) {
                if (b.getBytes()[i] != curBom[i]) {
                    found = false;
                    break;
                }
            }
            if (found) {
                bomFound = b;
                break;
            }
        }
        // push back only the bytes that were actually read
        for (int i = readCount - 1; i >= 0; i--) {
            // Bytes are unread last to first so the first byte read comes back first; masking with
            // 0xFF keeps values 128-255 as the same byte.
            pis.unread((byte) (curBom[i] & 0xFF));
        }


    }

    public synchronized BomInputStream skipBom() throws IOException {
        if (!isSkip && bomFound != null) {
            // Call this before any read: PushbackInputStream.skip takes from its pushback buffer
            // first, which then still holds exactly the mark's bytes, whereas after reads it would
            // drop data instead.
            pis.skip(bomFound.length());
            isSkip = true;
        }
        return this;
    }

    @Override
    public int available() throws IOException {
        return pis.available();
    }

    @Override
    public void close() throws IOException {
        pis.close();
    }

    @Override
    public void mark(int readlimit) {
        pis.mark(readlimit);
    }

    @Override
    public boolean markSupported() {
        return pis.markSupported();
    }

    @Override
    public int read() throws IOException {
        return pis.read();
    }

    @Override
    public int read(byte[] b) throws NullPointerException, IOException {
        return pis.read(b, 0, b.length);
    }

    @Override
    public int read(byte[] b, int off, int len) throws NullPointerException, IndexOutOfBoundsException, IOException {
        return pis.read(b, off, len);
    }

    @Override
    public synchronized void reset() throws IOException {
        pis.reset();
    }

    @Override
    public long skip(long n) throws IOException {
        return pis.skip(n);
    }
}
