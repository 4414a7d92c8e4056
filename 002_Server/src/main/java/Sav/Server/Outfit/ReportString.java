/*
 * A Writer that collects report text in a buffer and drops whatever would go past limit
 * characters; take hands over the text and empties the buffer for the next report.
 */
package Sav.Server.Outfit;

import java.io.Writer;

/***********************************************************************
 * Report printer keeping at most limit characters.
 ***********************************************************************/
public class ReportString extends Writer {
  StringBuffer sb = new StringBuffer();
  int limit;

  public ReportString(int limit) {
    this.limit = limit;
  }

  public void write(char[] cbuf, int off, int len) {
    // e.g. with limit 10 and 8 characters kept, a write of 5 appends only 2. Once the buffer is
    // full, min gives 0 and later writes add nothing; flush and close do nothing at all.
    sb.append(cbuf, off, Math.min(len, limit - sb.length()));
  }

  public void flush() {
  }

  public void close() {
  }

  // Returns the report and empties it.
  public String take() {
    String s = sb.toString();
    sb.setLength(0);
    return s;
  }
}
