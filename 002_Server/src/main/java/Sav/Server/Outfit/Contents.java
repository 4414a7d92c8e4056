/*
 * Builds the HTML list of a base's contents for the Navigator frame named Contents. The
 * constructor runs fill at once. fill routes the session's report into a ReportString capped at
 * Navigate.outLimit, runs $po($Content/), keeps the text and the warnings, and closes the session.
 * show then writes one link per content name, skipping names that Concept.isSpecific marks. Each
 * link targets the Attributes frame with s=Contents and the name as c. The page ends with a notice
 * when the commutator is off, then the warnings.
 */
package Sav.Server.Outfit;

import Sav.Processor.Concept;
import Sav.Z.Session;
import Sav.Z.Warning;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.StringTokenizer;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class Contents {
  Session ss;
  HttpServletRequest req;
  HttpServletResponse res;

  String text;
  Warning[] warnings;

  public Contents(Session ss, HttpServletRequest req, HttpServletResponse res) throws IOException {
    this.ss = ss;
    this.req = req;
    this.res = res;
    fill();
  }// Contents

  // Each content links to its attributes in the frame Attributes.
  public void show() throws IOException {
    String s = req.getServletPath();
    PrintWriter pw = res.getWriter();
    pw.println("<HTML>");
    pw.println("<HEAD>");
    pw.println(" <TITLE>Contents</TITLE>");
    pw.println(" <META NAME='Author' CONTENT='Sav Z Server'>");
    pw.println("</HEAD>");
    pw.println("<BODY>");
    // Splitting on both \n and \r keeps CR LF line ends out of the names; StringTokenizer also
    // skips empty tokens.
    StringTokenizer st = new StringTokenizer(text, "\n\r");
    while (st.hasMoreTokens()) {
      String name = st.nextToken();
      if (Concept.isSpecific(name)) continue;
      // The name is first encoded for the request, then the whole URL is HTML-escaped for the
      // attribute; ServerTest expects the & here as &#038;.
      pw.print("<A HREF='" + HPage.toHTML(s + "?s=Contents&c=" + HPage.toRequest(name)) + "' TARGET='Attributes'>");
      pw.print(HPage.toHTML(name));
      pw.println("</A><BR>");
    }//while
    if (ss.getCommutator().isOff()) pw.println("Process was interrupted and retrieval is not complete possibly.");
    HPage.warn(pw, warnings);
    pw.println("</BODY>");
    pw.println("</HTML>");
    pw.close();
  }

  void fill() throws IOException {
    ReportString rs = new ReportString(Navigate.outLimit);
    ss.setReportPrinter(rs);
    ss.z("$po($Content/)");
    text = rs.take();
    // Detached before close, so the session stops writing into this buffer.
    ss.clearReportPrinter();
    warnings = ss.warnings();
    ss.close();
  }

}
