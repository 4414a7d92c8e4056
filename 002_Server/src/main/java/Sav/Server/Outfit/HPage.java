/*
 * Writes HTML pages and fragments to a servlet writer and converts strings between plain text,
 * HTML and request forms. Each show method writes a complete document and closes the writer, so
 * one instance serves one page. A caller can instead pair open and close around its own output,
 * using writer() to write the body in between. The title and author fields are used only by open.
 * The static helpers escape text for markup or request strings, and the package-level writeList
 * and warn emit fragments for other pages.
 */
package Sav.Server.Outfit;

import Sav.Processor.Concept;
import Sav.TParser.Fielder;
import Sav.Z.Warning;

import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.io.RandomAccessFile;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.servlet.http.HttpServletRequest;

/***********************************************************************
 * Utility for pages preparing.
 ***********************************************************************/
public class HPage {
  PrintWriter pw;
  static void writeList(PrintWriter pw, String name, String texts, int lines) {
    Vector vec = null;
    if (texts != null) {
      vec = new Vector();
      StringTokenizer st = new StringTokenizer(texts, "\n\r");
      while (st.hasMoreTokens()) {
        String word = st.nextToken();
        if (Concept.isSpecific(word)) continue;
        vec.addElement(word);
      }//while
      if (lines == 0) lines = vec.size();
    }//fi
    else lines = 0;
    pw.print("<SELECT NAME='");
    pw.print(HPage.toHTML(name));
    if (lines <= 0) pw.println("' MULTIPLE>");
    else pw.println("' SIZE="+lines+" MULTIPLE>");
    if (vec != null) for (int i = 0; i < vec.size(); i++) {
      String s = (String)vec.elementAt(i);
      pw.print("<OPTION>");
      pw.print(HPage.toHTML(s));
      pw.println("</OPTION>");
    }//for
    pw.println("</SELECT>");
  }// writeList(..)
  
  /**
   * Each warning is printed through its string form unescaped and followed by a line break.
   */
  static void warn(PrintWriter pw, Warning[] all) {
    for (Warning wrn : all) {
      pw.println(wrn);
      pw.println("<BR>");
    }
  }// warn(..)
  
  String title = "Message";
  String author = "Sav Z Server";

  public HPage(PrintWriter pw) throws IOException {
    this.pw = pw;
  }

  public HPage(PrintWriter pw, String title) throws IOException {
    this.pw = pw;
    this.title = title;
  }

  public HPage(PrintWriter pw, String title, String author) throws IOException {
    this.pw = pw;
    this.title = title;
    this.author = author;
  }

  public PrintWriter writer() { return pw; }

  public void showString(String s) throws IOException {
    pw.println("<HTML>");
    pw.println("<HEAD>");
    pw.println(" <TITLE>Message</TITLE>");
    pw.println(" <META NAME='Author' CONTENT='Sav Z Server'>");
    pw.println("</HEAD>");
    pw.println("<BODY>");
    pw.println(toHTML(s, true));
    pw.println("</BODY>");
    pw.println("</HTML>");
    pw.close();
  }// showString(..)

  public void showStrings(String[] s) throws IOException {
    pw.println("<HTML>");
    pw.println("<HEAD>");
    pw.println(" <TITLE>Message</TITLE>");
    pw.println(" <META NAME='Author' CONTENT='Sav Z Server'>");
    pw.println("</HEAD>");
    pw.println("<BODY>");
    for (int i = 0; i < s.length; i++)
      pw.println(toHTML(s[i], true));
    pw.println("</BODY>");
    pw.println("</HTML>");
    pw.close();
  }// showStrings(..)

  /**
   * Copies the file as it is, with no escaping, using a buffer sized to the file length. The loop
   * stops on the first read that returns no characters, so an empty file writes nothing.
   */
  public void showPage(String file) throws IOException {
    File f = new File(file);
    InputStreamReader isr = new FileReader(f);
    int size = (int)f.length();
    char[] buf = new char[size];
    for (int n; (n = isr.read(buf, 0, size)) > 0; )
      pw.write(buf, 0, n);
    isr.close();
    pw.close();
  }// showPage(..)

  /**
   * Pairs name[i] with row[i] in one table row, so row needs at least as many entries as name.
   */
  public void showRow(String[] name, String[] row) throws IOException {
    pw.println("<HTML>");
    pw.println("<HEAD>");
    pw.println(" <TITLE>Row</TITLE>");
    pw.println(" <META NAME='Author' CONTENT='Sav Z Server' />");
    pw.println("</HEAD>");
    pw.println("<BODY>");
    pw.println("<TABLE>");
    int l = name.length;
    for (int i = 0; i < l; i++) {
      pw.println("<TR ALIGN=LEFT>");
      pw.print("  <TD>");
      pw.print(toHTML(name[i]));
      pw.println(":</TD>");
      pw.print("  <TD>");
      pw.print(toHTML(row[i]));
      pw.println("</TD></TR>");
    }//for
    pw.println("</TABLE>");
    pw.println("</BODY>");
    pw.println("</HTML>");
    pw.close();
  }// showRow(..)

  /**
   * Prints each named parameter with all of its values, joined by a comma and a space.
   */
  public void showParameters(HttpServletRequest req, String[] name) throws IOException {
    pw.println("<HTML>");
    pw.println(" <TITLE>Request Parameters</TITLE>");
    pw.println(" <META NAME='Author' CONTENT='Sav Z Server' />");
    pw.println("<BODY>");
    pw.println("<TABLE>");
    int l = name.length;
    for (int i = 0; i < l; i++) {
      pw.println("<TR>");
      pw.print("  <TD>");
      pw.print(toHTML(name[i]));
      pw.println(":</TD>");
      pw.print("  <TD>");
      String[] v = req.getParameterValues(name[i]);
      for (int j = 0; j < v.length; j++) {
        if (j > 0) pw.print(", ");
        pw.print(toHTML(v[j]));
      }//for j
      pw.println("</TD></TR>");
    }//for
    pw.println("</TABLE>");
    pw.println("</BODY>");
    pw.println("</HTML>");
    pw.close();
  }// showParameters(..)

  /**
   * Rereads the file from its start. Each line becomes one table row, split into cells on
   * semicolons by Fielder.
   */
  public void showTable(RandomAccessFile raf, String[] name) throws IOException {
    pw.println("<HTML>");
    pw.println(" <TITLE>Table</TITLE>");
    pw.println(" <META NAME='Author' CONTENT='Sav Z Server' />");
    pw.println("<BODY>");
    pw.println("<TABLE RULES=ALL BORDER=1>");
    raf.seek(0);
    for (String s = raf.readLine(); s != null; s = raf.readLine()) {
      pw.println("<TR>");
      Fielder fr = new Fielder(s, ';');
      while (fr.hasNext()) {
        pw.print("  <TD>");
        pw.print(toHTML(fr.nextField()));
        pw.println("</TD>");
      }//while
      pw.println("</TR>");
    }//for
    pw.println("</TABLE>");
    pw.println("</BODY>");
    pw.println("</HTML>");
    pw.close();
  }// showTable(..)

  /**
   * Paragraph mode turns each newline in p into a line break.
   */
  public void showErrors(String p) throws IOException {
    pw.println("<HTML>");
    pw.println(" <TITLE>Errors</TITLE>");
    pw.println(" <META NAME='Author' CONTENT='Sav Z Server' />");
    pw.println("<BODY>");
    pw.print("Error parameters: "+toHTML(p, true));
    pw.println("<BR>");
    pw.println("Possible causes:<BR>");
    pw.println("web browser < 4.0<BR>");
    pw.println("other ...<BR>");
    pw.println("</BODY>");
    pw.println("</HTML>");
    pw.close();
  }// showErrors(..)

  public void setTitle(String p) throws IOException {
      title = p;
  }// setTitle(..)

  public void setAuthor(String p) throws IOException {
      author = p;
  }// setAuthor(..)

  /**
   * Writes the page head using the current title and author, so setTitle and setAuthor take effect
   * only if they are called before this.
   */
  public void open() throws IOException {
    pw.println("<HTML>");
    pw.println("<HEAD>");
    pw.println(" <TITLE>"+title+"</TITLE>");
    pw.println(" <META name='Author' content='"+author+"'>");
    pw.println("</HEAD>");
    pw.println("<BODY>");
  }// open()

  public void close() throws IOException {
    pw.println("</BODY>");
    pw.println("</HTML>");
    pw.close();
  }// close()

  /*********************************************************************
   * Tool.
   *********************************************************************/
  public static String toHTMLLink(String s) {
    String url = null;
    if (s.startsWith("http://")) url = s;
    else if (s.startsWith("\"http://")) url = s.substring(1, s.length()-1);
    else if (s.startsWith("'http://")) url = s.substring(1, s.length()-1);
    if (url == null) return toHTML(s);
    StringBuffer sb = new StringBuffer();
    sb.append("<A HREF='"+toHTML(url)+"'");
    sb.append(" TARGET='_blank'");
    sb.append("> ");
    sb.append(toHTML(s));
    sb.append("</A>");
    return sb.toString();
  }// toHTMLLink(..)
  
  /**
   * A space becomes a plus sign. Any character below 0x40 becomes a percent sign followed by two
   * lowercase hex digits of its low byte, so a slash (0x2F) gives %2f. All other characters pass
   * through unchanged.
   */
  public static String toRequest(String s) {
    char[] cs = s.toCharArray();
    StringBuffer buf = new StringBuffer();
    for (int i = 0; i < cs.length; i++) {
      if (cs[i] == ' ') buf.append('+');
      else
      if (cs[i] < 0x40) {
        buf.append('%');
        buf.append(Character.forDigit((cs[i] >> 4) & 0xf, 16));
        buf.append(Character.forDigit((cs[i])&0xf, 16));
      }
      else buf.append(cs[i]);
    }//for i
    return buf.toString();
  }// toRequest(..)

  // A value as one quoted Z text: a quote inside is doubled; null gives "null".
  public static String toZText(String s) {
    return '"' + String.valueOf(s).replace("\"", "\"\"") + '"';
  }// toZText(..)

  public static String toHTML(String s) {
    return toHTML(s, false);
  }// toHTML(..)

  /**
   * The range test from the double quote up to > limits the five-way check to the ASCII block that
   * holds every escaped character. For example, a<b becomes a&#060;b. In paragraph mode each
   * newline is kept and followed by a line break tag.
   */
  public static String toHTML(String s, boolean isParagraph) {
    char[] cs = s.toCharArray();
    StringBuffer buf = new StringBuffer();
    for (int i = 0; i < cs.length; i++) {
      if (cs[i] == '\n') {
        buf.append(cs[i]);
        if (isParagraph) buf.append("<BR />");
      }
      else
      if (cs[i] <= '>' && cs[i] >= '\"') {
        if (cs[i] == '>') buf.append("&#062;");
        else
        if (cs[i] == '<') buf.append("&#060;");
        else
        if (cs[i] == '\'') buf.append("&#039;");
        else
        if (cs[i] == '&') buf.append("&#038;");
        else
        if (cs[i] == '\"') buf.append("&#034;");
        else buf.append(cs[i]);
      }
      else buf.append(cs[i]);
    }//for i
    return buf.toString();
  }// toHTML(..)

  /**
   * Reverses toHTML's three-digit numeric references: on &# it parses the next three digits as a
   * char code, so &#060; gives <. The two jumps plus the loop step also skip the closing
   * semicolon. Output never outgrows the input, so a buffer of the input's length is enough.
   */
  public static String fromHTML(String s) {
    //&#034;
    char[] cs = new char[s.length()];
    int i, j = 0;
    char c;
    for (i = 0; i < cs.length; i++) {
      c = s.charAt(i);
      if (c == '&' && s.charAt(i+1) == '#') {
        i += 2;
        c = (char)Integer.parseInt(s.substring(i, i+3));
        cs[j++] = c;
        i += 3;
      }//fi special char
      else cs[j++] = c;
    }//for
    return new String(cs, 0, j);
  }// fromHTML(..)

}
