// Stand-in for the Sav Z engine's text coder, which can't be had.
package Sav.TParser;

public class Code {
  // Escapes & < > " ' for HTML text and attribute values.
  public static String toHTMLText(String s) {
    StringBuilder sb = new StringBuilder();
    for (char c : s.toCharArray()) {
      int i = "&<>\"'".indexOf(c);
      sb.append(i < 0 ? String.valueOf(c) : new String[] {"&amp;", "&lt;", "&gt;", "&quot;", "&#39;"}[i]);
    }
    return sb.toString();
  }
}
