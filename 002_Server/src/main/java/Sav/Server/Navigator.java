/*
 * Serves the navigation screens and dispatches GET requests on the "s" parameter. With no "s", the
 * session is set up, the user logs in, and Navigate renders the page. "Navigation" shows Contents
 * and "Contents" shows Attributes, both using the Session already stored. POSTs go to Loginer, to
 * Values or View by "$Submit", or to a help page by "$Source". One Commutator made in init is
 * attached to every Session this servlet creates.
 */
package Sav.Server;

import Sav.Server.Outfit.Attributes;
import Sav.Server.Outfit.Contents;
import Sav.Server.Outfit.HPage;
import Sav.Server.Outfit.Login;
import Sav.Server.Outfit.Loginer;
import Sav.Server.Outfit.Navigate;
import Sav.Server.Outfit.Values;
import Sav.Server.Outfit.View;
import Sav.Z.Commutator;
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

public class Navigator extends HttpServlet {
  public static boolean debug = true;
  ServletContext context;

  Commutator comm;
  String serverBase = "savzs";
  String SERVICE;

  public void init(ServletConfig config) throws ServletException {
    super.init(config);
    context = config.getServletContext();
    // There is one Commutator per servlet instance, so all sessions created here share it.
    comm = new Commutator();

    String iparam = getInitParameter("serverBase");
    if(iparam != null)
       serverBase = iparam;

    iparam = getInitParameter("debug");
    if(iparam != null)
      if(iparam.equals("false")) Navigator.debug = false;
      else if(iparam.equals("true")) Navigator.debug = true;

    // outLimit is a static field of Navigate, so this sets the limit for every Navigate. A
    // non-numeric value makes parseInt throw NumberFormatException and init fails.
    iparam = getInitParameter("outLimit");
    if(iparam != null)
      Navigate.outLimit = Integer.parseInt(iparam);

    if(debug)
      context.log("Z NAVIGATOR CONFIG: "+"serverBase="+serverBase
                                 +" "+"outLimit="+Navigate.outLimit);

  }

  public void doGet(HttpServletRequest req, HttpServletResponse res)
                                       throws IOException, ServletException {
//----- Setup  Character Encoding
    String enc = req.getCharacterEncoding();
    if(enc == null)
      enc = "ISO-8859-1";
    res.setContentType("text/html; charset=" + enc);

    PrintWriter out = res.getWriter();
    HPage page = new HPage(out);

    String servletPath = req.getServletPath();
    String agent = req.getRemoteHost();

//----- Process Parameters

    String sect = req.getParameter("s");

    // Without "s" this is the entry request. Only this branch creates the HTTP session and the
    // Session; the other branches expect them to exist.
    if(sect == null) {
       HttpSession hs = req.getSession(true);
       Session zse = (Session)hs.getValue("z.session");

       if(zse == null) {
         String id = hs.getId();

         String realPath = req.getRealPath("/"+serverBase);

          if(debug) {
            StringBuffer sb = new StringBuffer();

            sb.append("Z NAVIGATOR CONTEXT:"+"(");
            sb.append("realPath="+realPath);
            sb.append(","+"servletPath="+servletPath);
            sb.append(","+"session=\""+id+"\")");

            context.log(sb.toString());
            }

          zse = new Session(realPath);
          hs.putValue("z.session", zse);
          // The shared Commutator is attached only when the Session is first created, so a reused
          // Session keeps the one it already has.
          zse.setCommutator(comm);
          }

       Navigate service = (Navigate)hs.getValue("service.navigate");

       if(service == null) {
         // The Navigate service gets serverBase and this servlet's path, presumably so the pages
         // it writes can refer back to them.
         service = new Navigate(serverBase, servletPath);
         hs.putValue("service.navigate", service);
         }

      String user = zse.user();

       String dB = req.getParameter("db");
       if(dB == null) {
          dB = zse.database();
          }

       if(debug) {
         StringBuffer sb = new StringBuffer();

         sb.append("Z NAVIGATOR ACCESS:"+"("+"agent="+agent);
         sb.append(","+"user=\""+user+"\"");
         sb.append(","+"database="+dB+")");

         context.log(sb.toString());
         }

//----- Check dangerous

       Integer attempt = (Integer)hs.getValue("navigate.attempt");

      if(attempt == null)
          hs.putValue("navigate.attempt", new Integer(0));
        else {
          // The attempt count is stored as zero on first use. A count above 12 ends the request
          // with nothing written.
          if(attempt.intValue() > 6*2) {
              return;
              }
          }

//----- start

       zse.useBase(dB);
       // The remote host is given to the Session before login, so it is already set when the
       // "navigate" login runs.
       zse.setContext(agent);

       zse.login("navigate");
       if(zse.accessRight() < 0)
         new Login(zse, servletPath).call(page);
       else
         service.call(page);

       return;
       }

//---- Check for session expires

    if(sect.equals("Navigation")) {
      HttpSession hs = req.getSession(false);

      if(hs == null) {
        long howLong = 1000;
        int n = 0;
	// This runs up to 5 rounds while the requested session id is invalid. The one-second sleep
	// sits inside the debug block, so the waiting happens only when debug is on. With debug on and
	// the id never becoming valid, the loop waits 5 × 1000 ms = 5 s.
	while(n < 5 && !req.isRequestedSessionIdValid()) {
	     if(debug) {
               StringBuffer sb = new StringBuffer();
               sb.append("Z NAVIGATOR:"+
			 "("+"agent="+agent+")"+":");
               sb.append(" session is not found, waiting ");
               sb.append(howLong).append(" ms");

               context.log(sb.toString());

	       try {
	         Thread.sleep(howLong);
	         } catch(InterruptedException exc){}
	      }
	     n++;
	   }
	// The session is looked up again after the wait, in case it has become available meanwhile.
	hs = req.getSession(false);
	}

      // This message is logged whatever the debug setting, and the user sees the expiry notice.
      if(hs == null) {
        StringBuffer sb = new StringBuffer();

        sb.append("Z NAVIGATOR:"+
		  "("+"agent="+agent+")"+":");
        sb.append(" session is not found");

        context.log(sb.toString());

        page.showStrings(new String[] {
			 "Failure: Session is expired.",
		         "Press refresh (F5 for IE)"});
        return;
        }

      Session zse = (Session)hs.getValue("z.session");

      // Contents receives the raw request and response and writes its own output.
      new Contents(zse, req, res).show();
      return;
      }

//---- List Attributes for Contents

     if(sect.equals("Contents")) {
       HttpSession hs = req.getSession(false);

       if(hs == null) {
	 page.showStrings(
               new String[] { "Failure: Session is expired.",
			      "Press refresh (F5 for IE)"});
         return;
         }

       Session zse = (Session)hs.getValue("z.session");

       // Attributes likewise writes directly to the response, using the Session stored by the
       // entry request.
       new Attributes(zse, req, res).show();
       return;
       }

//----- Parameters Unclear

     String query = req.getQueryString();

     page.showErrors(query);
    }

  public void doPost(HttpServletRequest req, HttpServletResponse res)
                                       throws IOException, ServletException {
//----- Setup  Character Encoding
    String enc = req.getCharacterEncoding();
    if(enc == null)
      enc = "ISO-8859-1";
    res.setContentType("text/html; charset=" + enc);

    PrintWriter out = res.getWriter();
    HPage page = new HPage(out);

// ---- Get Session

    HttpSession hs = req.getSession(false);
    if(hs == null) {
        page.showStrings(
               new String[] {"Failure: Session is expired.",
			     "Press refresh (F5 for IE)"});
	return;
	}

//----- invocator

    String invoke = req.getParameter("$Source");

    // The login form is handled before the Session is read, so a login POST does not depend on
    // "z.session".
    if(invoke.equals("Login")) {
      if(debug)
        new Loginer(context, req).call(page);
      else
        new Loginer(req).call(page);
      return;
      }

// ---- Get Session

    Session zse = (Session)hs.getValue("z.session");

//----- invocator

    String control = req.getParameter("$Submit");

    String message = "Some problems with HTML page form. Please" +
                                 " connect to a Web administrator";

    // "$Submit" is checked first. For example, $Submit=View reaches View even when "$Source" is
    // "Values".
    if(control.equals("Values")) {
      new Values(zse, req, res).show();
      return;
      }
    else if(control.equals("View")) {
      new View(context, zse, req, res).show();
      return;
      }

    // Forms without a matching "$Submit" get help pages instead: the Attributes form gets
    // values.html and the Values form gets view.html, both under serverBase/help.
    if(invoke.equals("Attributes")) {
      page.showPage(req.getRealPath("/"+serverBase+"/help/values.html"));
      return;
      }

    else if(invoke.equals("Values")) {
      page.showPage(req.getRealPath("/"+serverBase+"/help/view.html"));
      return;
      }

    // A POST matching no case gets the generic form-problem message.
    page.showErrors(message);
    }

  public String getServletInfo() {
    return
     "Sav Z Server Navigator 4.0 2001/11, (c) 1999-2001 Example Labs";
    }
}
