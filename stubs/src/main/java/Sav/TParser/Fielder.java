// Stand-in for the Sav Z engine's field parser, which can't be had: splits a table line into
// fields; a separator inside double quotes does not split, and the quotes stay in the field.
package Sav.TParser;

public class Fielder {
  String line;
  char sep;
  int pos;

  public Fielder(String line) {
    this(line, ';');
  }

  public Fielder(String line, char sep) {
    this.line = line;
    this.sep = sep;
  }

  public boolean hasNext() {
    return pos <= line.length();
  }

  public String nextField() {
    boolean quoted = false;
    int start = pos;
    for (; pos < line.length(); pos++) {
      char c = line.charAt(pos);
      if (c == '"')
        quoted = !quoted;
      else if (c == sep && !quoted)
        break;
    }
    return line.substring(start, pos++);
  }
}
