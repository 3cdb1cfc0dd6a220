// Stand-in for de.seldadex.common.log.LogPrintWriter of the maker's common library (not published):
// a PrintWriter that hands each written line to a commons-logging Log at INFO level.
package de.seldadex.common.log;

import java.io.PrintWriter;
import java.io.Writer;

import org.apache.commons.logging.Log;

/**
 * A PrintWriter whose lines go to a commons-logging {@link Log}.
 */
public class LogPrintWriter extends PrintWriter {

    public LogPrintWriter(Log log) {
        super(new LineWriter(log), true);
    }

    private static final class LineWriter extends Writer {

        private final Log log;
        private final StringBuilder line = new StringBuilder();

        LineWriter(Log log) {
            this.log = log;
        }

        @Override
        public synchronized void write(char[] cbuf, int off, int len) {
            for (int i = off; i < off + len; i++) {
                char c = cbuf[i];
                if (c == '\n') {
                    flushLine();
                } else if (c != '\r') {
                    line.append(c);
                }
            }
        }

        private void flushLine() {
            if (line.length() > 0) {
                log.info(line.toString());
                line.setLength(0);
            }
        }

        @Override
        public synchronized void flush() {
            flushLine();
        }

        @Override
        public void close() {
            flush();
        }
    }
}
