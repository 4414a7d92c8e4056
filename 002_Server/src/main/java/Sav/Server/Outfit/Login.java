/*
 * Writes the login page of a restricted service. The page shows the service name from the session,
 * a retry notice when again is set, and a form that posts $Source=Login, $User and $Password to
 * the servlet path. The hidden $Source field names the page the post came from.
 */
package Sav.Server.Outfit;

import Sav.Z.Session;

import java.io.IOException;
import java.io.PrintWriter;

/***********************************************************************
 * Login page of a restricted service; the form goes to the Loginer.
 ***********************************************************************/
public class Login {
  Session ss;
  boolean again;
  String servletPath;

  public Login(Session ss, String servletPath) {
    this(ss, false, servletPath);
  }

  public Login(Session ss, boolean again, String servletPath) {
    this.ss = ss;
    this.again = again;
    this.servletPath = servletPath;
  }

  public void call(HPage hp) throws IOException {
    PrintWriter pw = hp.writer();
    hp.setTitle("Login");
    hp.open();
    if (again)
      pw.println("Login is not correct. Please try again.<BR>");
    pw.println("Service: " + HPage.toHTML(ss.service()) + "<BR>");
    // The servlet path is HTML-escaped because it goes into a quoted attribute.
    pw.println("<FORM ACTION='" + HPage.toHTML(servletPath) + "' METHOD='POST'>");
    pw.println("<INPUT TYPE=HIDDEN NAME='$Source' VALUE='Login'>");
    pw.println("User: <INPUT TYPE=TEXT NAME='$User'><BR>");
    pw.println("Password: <INPUT TYPE=PASSWORD NAME='$Password'><BR>");
    pw.println("<INPUT TYPE=SUBMIT VALUE='Login'>");
    pw.println("</FORM>");
    hp.close();
  }
}
