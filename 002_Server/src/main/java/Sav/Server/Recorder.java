/*
 * Records form data sent by POST only. It builds or reuses a Session and a Record service held in
 * the HttpSession. The database comes from "$DataBase" or the session. The current request and
 * response are handed to Record before login under "record". Failed logins raise a per-session
 * counter, and the servlet stops answering once that counter passes 12.
 */
package Sav.Server;

import Sav.Server.Outfit.HPage;
import Sav.Server.Outfit.Login;
import Sav.Server.Outfit.Record;
import Sav.Z.Session;

import java.io.IOException;
import java.io.PrintWriter;

import javax.servlet.ServletConfig;
import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

public class Recorder extends HttpServlet {
  /**
   * Static, so the "debug" init parameter affects every Recorder instance.
   */
  public static boolean debug = true;
  ServletContext context;

  String SERVICE;
  String serverBase = "savzs";

  public void init(ServletConfig config) throws ServletException {
    super.init(config);
    context = config.getServletContext();

    String iparam = getInitParameter("serverBase");
    if(iparam != null)
       serverBase = iparam;

    iparam = getInitParameter("debug");
    if(iparam != null)
      if(iparam.equals("false")) Recorder.debug = false;
      else if(iparam.equals("true")) Recorder.debug = true;

    if(debug)
      context.log("Z RECORDER CONFIG: serverBase="+serverBase);
  }

  public void doPost(HttpServletRequest req, HttpServletResponse res)
                                       throws IOException, ServletException {
//----- Setup  Character Encoding
    String enc = req.getCharacterEncoding();

    if(enc == null)
      enc = "ISO-8859-1";

    // If the client names no encoding, ISO-8859-1 is used for the response charset.
    res.setContentType("text/html; charset=" + enc);

    PrintWriter out = res.getWriter();
    HPage page = new HPage(out);

//----- Process Parameters

    HttpSession hs = req.getSession(true);
    Session zse = (Session)hs.getValue("z.session");

    if(zse == null) {
      String realPath = req.getRealPath("/"+serverBase);
      zse = new Session(realPath);
      hs.putValue("z.session", zse);
      }

    Record service = (Record)hs.getValue("service.record");

    if(service == null) {
      service = new Record(zse);
      hs.putValue("service.record", service);
      }

    String agent = req.getRemoteHost();
    String user = zse.user();
    // Unlike the other servlets, the database parameter here is "$DataBase", matching a form field
    // rather than a query parameter.
    String dB = req.getParameter("$DataBase");
    if(dB == null)
      dB = zse.database();

    // The session-held Record gets this request and response on every POST, replacing those of the
    // previous request before call uses them.
    service.setRequest(req);
    service.setResponse(res);

    if(debug) {
      StringBuffer sb = new StringBuffer();
      sb.append("Z RECORDER");
      sb.append("(");
      sb.append("agent=" + agent);
      sb.append("," + "user=\"" + user + "\"");
      sb.append("," + "database=" + dB);
      sb.append(")");
      context.log(sb.toString());
      }

//----- Check dangerous

   Integer attempt = (Integer)hs.getValue("record.attempt");

    if(attempt == null)
       hs.putValue("record.attempt", new Integer(0));
    else {
      // The check runs before login. A stored count of 13 or more returns an empty page.
      if(attempt.intValue() > 6*2) {
          return;
          }
      }

//----- start

    zse.modifyBase(dB);

//----- login

    zse.login("record");

    if(zse.accessRight() < 0) {
      // The counter goes up only on a failed login, and success does not reset it. The first
      // failure stores 1. Failure k stores k, so after 13 failures the 14th request reads 13 and
      // is blocked.
      hs.putValue("record.attempt", new Integer(attempt == null ? 1 : attempt.intValue()+1));
      new Login(zse, req.getServletPath()).call(page);
      }
    else
      service.call(page);

    }

  public String getServletInfo() {
    return "Recorder 1.0 01/01, (c) 2000 Jane Doe";
    }
}
