/*
 * Takes the content value from the request parameter c, runs one Z query for its attributes, and
 * renders the result as an HTML form. The constructor does the query work through fill. show then
 * writes a form that posts back to the same servlet path into the frame named Values, with the
 * content value in a hidden field and two multi-select lists.
 */
package Sav.Server.Outfit;

import Sav.TParser.Code;
import Sav.Z.Session;
import Sav.Z.Warning;

import java.io.IOException;
import java.io.PrintWriter;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class Attributes {
  Session ss;
  HttpServletRequest req;
  HttpServletResponse res;
  
  String content;
  String text;
  Warning[] warnings;

  public Attributes(Session ss, HttpServletRequest req, HttpServletResponse res) throws IOException {
    this.ss = ss;
    this.req = req;
    this.res = res;
    // Null when the request has no c parameter, and fill runs with it either way.
    content = req.getParameter("c");
    fill();
  }// Attributes

  public void show() throws IOException {
    String s = req.getServletPath();
    PrintWriter pw = res.getWriter();
    pw.println("<HTML>");
    pw.println("<HEAD>");
    pw.println(" <TITLE>Attributes</TITLE>");
    pw.println(" <META NAME='Author' CONTENT='Sav Z Server'>");
    pw.println("</HEAD>");
    pw.println("<BODY>");
    pw.print("<FORM ACTION='");
    pw.print(s);
    pw.println("' METHOD='POST' TARGET='Values'>");
    pw.println("<INPUT TYPE=HIDDEN NAME='$Source' VALUE='Attributes'>");
    pw.print  ("<INPUT TYPE=HIDDEN NAME='$Content' VALUE='");
    pw.print(Code.toHTMLText(content));
    pw.println("'>");
    pw.println("<TABLE>");
    pw.println("<TR>");
    pw.println("<TD>");
    // The content value becomes a one-row list, while the captured text gets zero lines, so
    // writeList sizes that list to its kept line count.
    HPage.writeList(pw, "$Attribute0", content, 1);
    pw.println("</TD>");
    pw.println("</TR>");
    pw.println("<TR>");
    pw.println("<TD>");
    HPage.writeList(pw, "$Attribute", text, 0);
    pw.println("</TD>");
    pw.println("</TR>");
    pw.println("</TABLE>");
    pw.println("<INPUT TYPE=SUBMIT NAME='$Submit' VALUE='Values'>");
    pw.println("<INPUT TYPE=RESET VALUE='Reset'>");
    pw.println("<INPUT TYPE=SUBMIT NAME='$Submit' VALUE='Help'>");
    pw.println("</FORM>");
    // The commutator being off means the query was interrupted, so the list above may be partial.
    if (ss.getCommutator().isOff()) pw.println("Process was interrupted and retrieval is not complete possibly.");
    HPage.warn(pw, warnings);
    pw.println("</BODY>");
    pw.println("</HTML>");
    pw.close();
  }
  
  void fill() throws IOException {
    ReportString rs;
    // The query's report output goes into this buffer, bounded by Navigate.outLimit, in place of
    // the session's usual printer.
    rs = new ReportString(Navigate.outLimit);
    ss.setReportPrinter(rs);
    // The content is embedded as one quoted Z text, so a value a"b reaches the query as "a""b".
    ss.z("$po($Attribute/($Content:"+HPage.toZText(content)+"():))");
    // The text is taken before the printer is cleared, and the warnings are read before the
    // session is closed.
    text = rs.take();
    ss.clearReportPrinter();
    warnings = ss.warnings();
    ss.close();
  }

}
