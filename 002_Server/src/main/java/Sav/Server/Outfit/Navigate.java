/*
 * Writes the frameset page that hosts the other views. The left column holds a title image, a
 * Contents frame that loads this servlet with s=Navigation, and an Attributes frame. The right
 * column holds the Values and View frames, and every frame except the first two starts on
 * blank.html. Other pages target these frame names; the Attributes form, for instance, posts into
 * Values.
 */
package Sav.Server.Outfit;

import java.io.IOException;
import java.io.PrintWriter;

public class Navigate implements Service {
  String serverBase;
  String servletPath;
  /**
   * A shared limit on captured report output, used by Attributes when it creates its ReportString.
   */
  public static int outLimit = 100000;

  public Navigate(String serverBase, String servletPath) throws IOException {
    // Backslashes become slashes so the base can sit in the relative frame sources, for example
    // a\b becomes a/b in ../a/b/help/blank.html.
    this.serverBase = serverBase.replace('\\', '/');
    this.servletPath = servletPath;
  }// Navigate(..)

  public void call(HPage hp) throws IOException {
    PrintWriter pw = hp.writer();
    pw.println("<HTML>");
    pw.println("<HEAD>");
    pw.println(" <TITLE>Navigation</TITLE>");
    pw.println(" <META NAME='Author' CONTENT='Sav Z Server'>");
    pw.println("</HEAD>");
    pw.println("<FRAMESET cols='18%,82%' frameborder=1>");
    pw.println("  <FRAMESET rows='56,*'>");
    pw.println("    <FRAME name='Label' marginheight=5 marginwidth=5 src='../"+serverBase+"/images/ZServerTitle.gif'>");
    pw.println("    <FRAMESET rows='30%,70%'>");
    pw.println("      <FRAME name='Contents' src='"+servletPath+"?s=Navigation'>");
    pw.println("      <FRAME name='Attributes' src='../"+serverBase+"/help/blank.html'>");
    pw.println("    </FRAMESET>");
    pw.println("  </FRAMESET>");
    pw.println("  <FRAMESET rows='180,*'>");
    pw.println("    <FRAME name='Values' src='../"+serverBase+"/help/blank.html'>");
    pw.println("    <FRAME name='View' src='../"+serverBase+"/help/blank.html'>");
    pw.println("  </FRAMESET>");
    pw.println("</FRAMESET>");
    pw.println("<NOFRAMES>");
    pw.println("<BODY>");
    pw.println("<P>This document is designed to be viewed using the frames feature. If you see this message, ");
    pw.println("you are using a non-frame-capable web client.<BR>");
    pw.println("</BODY>");
    pw.println("</NOFRAMES>");
    pw.println("</HTML>");
    pw.close();
  }// call(..)

}
