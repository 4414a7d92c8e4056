/*
 * Answers GET requests for an import page. It builds or reuses a Session and an Import service
 * stored in the HttpSession. It resolves the database from "db" and the file from "f", falling
 * back to the session's values. It selects the database through modifyBase, logs in under
 * "import", and shows either the Login form or the Import service. A POST whose "$Source" is
 * "Login" goes to Loginer.
 */
package Sav.Server;

import Sav.Server.Outfit.HPage;
import Sav.Server.Outfit.Import;
import Sav.Server.Outfit.Login;
import Sav.Server.Outfit.Loginer;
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

public class Importer extends HttpServlet {
  /**
   * The field is static and shared by every Importer; only the exact strings "true" and "false"
   * change it.
   */
  public static boolean debug = true;
  ServletContext context;

  String SERVICE;
  String serverBase = "savzs";

  public void init(ServletConfig config) throws ServletException {
    super.init(config);
    context = config.getServletContext();

    // The serverBase init parameter replaces the default "savzs" folder used to locate each new
    // Session's files.
    String iparam = getInitParameter("serverBase");
    if(iparam != null)
       serverBase = iparam;

    iparam = getInitParameter("debug");
    if(iparam != null)
      if(iparam.equals("false")) Importer.debug = false;
      else if(iparam.equals("true")) Importer.debug = true;

    if(debug)
      context.log("Z IMPORTER CONFIG: serverBase="+serverBase);
    }

  public void doGet(HttpServletRequest req, HttpServletResponse res)
                                       throws IOException, ServletException {
//----- Setup  Character Encoding
    String enc = req.getCharacterEncoding();
    // ISO-8859-1 is the fallback when the client sends no encoding, so the charset in the content
    // type is never null.
    if(enc == null)
      enc = "ISO-8859-1";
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

    // The Import service is created once per HTTP session and keeps the chosen file between
    // requests.
    Import service = (Import)hs.getValue("service.import");

    if(service == null) {
      service = new Import(zse);
      hs.putValue("service.import", service);
      }

    String agent = req.getRemoteHost();
    String user = zse.user();

    String dB = req.getParameter("db");

    if(dB == null)
       dB = zse.database();

    String fName = req.getParameter("f");

    // A request without "f" shows the file remembered from an earlier request; one with "f"
    // replaces it.
    if(fName == null)
      fName = service.getFile();
    else
      service.setFile(fName);

    if(debug) {
      StringBuffer sb = new StringBuffer();

      sb.append("Z IMPORTER:"+"("+"agent="+agent);
      sb.append(","+"user=\""+user+"\"");
      sb.append(","+"database="+dB);
      sb.append(","+"file="+fName+")");

      context.log(sb.toString());
      }

//----- Check dangerous

    Integer attempt = (Integer)hs.getValue("import.attempt");

    // The counter is set to zero on first use. Once a stored value exceeds 12, the request ends
    // before any login and the page stays empty.
    if(attempt == null)
       hs.putValue("import.attempt", new Integer(0));
    else {
      if(attempt.intValue() > 6*2) {
          return;
          }
      }

//----- start

    zse.modifyBase(dB);

//----- login

    zse.login("import");
    // A negative access right after logging in as "import" leads to the Login form.
    if(zse.accessRight() < 0)
      new Login(zse, req.getServletPath()).call(page);
    else
      service.call(page);

    }

  public void doPost(HttpServletRequest req, HttpServletResponse res)
                                       throws IOException, ServletException {
    String enc = req.getCharacterEncoding();
    if(enc == null)
      enc = "ISO-8859-1";
    res.setContentType("text/html; charset=" + enc);

    PrintWriter out = res.getWriter();
    HPage page = new HPage(out);
    // No session is created here, so a POST after expiry only reports the expiry.
    HttpSession hs = req.getSession(false);

    if( hs == null) {
        page.showStrings(
               new String[] {"Failure: Session is expired.",
                             "Press refresh (F5 for IE)"});
       return;
       }

//----- invocator

    String invoke = req.getParameter("$Source");

    if(invoke.equals("Login")) {
      if(debug)
        new Loginer(context, req).call(page);
      else
        new Loginer(req).call(page);
      }
  }

  public String getServletInfo() {
    return
      "Sav Z Server Importer 4.0 2001/11, (c) 1999-2001 Example Labs";
    }
}
