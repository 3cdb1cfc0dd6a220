// Stand-in for de.seldadex.common.xml.DtdFilterStream of the maker's common library (not published):
// an input stream over an XML document that leaves out its DOCTYPE declaration.
package de.seldadex.common.xml;

import java.io.ByteArrayOutputStream;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

/**
 * Passes an XML document through and drops its {@code <!DOCTYPE ...>} declaration (with an
 * internal subset in brackets), so that no DTD is read when the document is parsed or shown.
 * Only the prolog is examined: the declaration must come before the root element.
 */
public class DtdFilterStream extends FilterInputStream {

    private static final byte[] DOCTYPE = "<!DOCTYPE".getBytes(StandardCharsets.US_ASCII);

    private boolean prologDone;

    /** The prolog as kept, handed out before the rest of the stream. */
    private byte[] head = new byte[0];

    private int headPos;

    public DtdFilterStream(InputStream in) {
        super(in);
    }

    @Override
    public int read() throws IOException {
        byte[] one = new byte[1];
        int n = read(one, 0, 1);
        return n == -1 ? -1 : one[0] & 0xff;
    }

    @Override
    public int read(byte[] b, int off, int len) throws IOException {
        if (!prologDone) {
            filterProlog();
        }
        if (headPos < head.length) {
            int n = Math.min(len, head.length - headPos);
            System.arraycopy(head, headPos, b, off, n);
            headPos += n;
            return n;
        }
        return in.read(b, off, len);
    }

    @Override
    public long skip(long n) throws IOException {
        if (!prologDone) {
            filterProlog();
        }
        if (headPos < head.length) {
            int skipped = (int) Math.min(n, head.length - headPos);
            headPos += skipped;
            return skipped;
        }
        return in.skip(n);
    }

    @Override
    public boolean markSupported() {
        return false;
    }

    /**
     * Reads the prolog up to the root element and keeps it without the DOCTYPE declaration.
     */
    private void filterProlog() throws IOException {
        prologDone = true;
        InputStream pin = in;
        ByteArrayOutputStream kept = new ByteArrayOutputStream();
        ByteArrayOutputStream pending = new ByteArrayOutputStream();
        int c;
        while ((c = pin.read()) != -1) {
            if (c != '<') {
                kept.write(c);
                continue;
            }
            // a markup start: decide between DOCTYPE, another prolog item and the root element
            pending.reset();
            pending.write(c);
            int next = pin.read();
            if (next == -1) {
                kept.write(pending.toByteArray());
                break;
            }
            pending.write(next);
            if (next != '?' && next != '!') {
                // the root element: the prolog ends here
                kept.write(pending.toByteArray());
                break;
            }
            if (next == '?') {
                kept.write(pending.toByteArray());
                copyUntil(pin, kept, "?>");
                continue;
            }
            // "<!": a comment or the DOCTYPE
            int matched = 2;
            while (matched < DOCTYPE.length) {
                int d = pin.read();
                if (d == -1) {
                    break;
                }
                pending.write(d);
                if (Character.toUpperCase(d) != DOCTYPE[matched]) {
                    break;
                }
                matched++;
            }
            if (matched == DOCTYPE.length) {
                skipDoctype(pin);
            } else {
                kept.write(pending.toByteArray());
                if (pending.toString(StandardCharsets.ISO_8859_1).startsWith("<!-")) {
                    // a comment: "<!-" and its second dash, then everything up to its end
                    int dash = pin.read();
                    if (dash != -1) {
                        kept.write(dash);
                    }
                    copyUntil(pin, kept, "-->");
                }
            }
        }
        head = kept.toByteArray();
    }

    private static void skipDoctype(InputStream in) throws IOException {
        int depth = 0;
        int c;
        while ((c = in.read()) != -1) {
            if (c == '[') {
                depth++;
            } else if (c == ']') {
                depth--;
            } else if (c == '>' && depth <= 0) {
                return;
            }
        }
    }

    private static void copyUntil(InputStream in, ByteArrayOutputStream out, String end) throws IOException {
        StringBuilder last = new StringBuilder();
        int c;
        while ((c = in.read()) != -1) {
            out.write(c);
            last.append((char) c);
            if (last.length() > end.length()) {
                last.deleteCharAt(0);
            }
            if (last.toString().equals(end)) {
                return;
            }
        }
    }
}
