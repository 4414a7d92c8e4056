/*
 * Handles one login request for the Z service held in the HTTP session. It reads the Z session
 * stored under z.session, logs the attempt, and logs in with the $Password and $User parameters.
 * Failed attempts are counted in the HTTP session under the service name plus .attempt. A
 * successful login dispatches to the Service object stored under service plus the service name.
 * The HTTP session and all three attributes must already exist.
 */
package Sav.Server.Outfit;

import Sav.Z.Session;

import java.io.IOException;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

/***********************************************************************
 * A caller of each page as to create a session.
 ***********************************************************************/
public class Loginer {

  ServletContext sc;
  HttpServletRequest req;

  public Loginer(HttpServletRequest req) {
    this(null, req);
  }//Loginer(..)

  public Loginer(ServletContext sc, HttpServletRequest req) {
    this.sc = sc;
    this.req = req;
  }//Loginer(..)

  public void call(HPage hp) throws IOException {
    // Passing false does not create a session, so a session must have been set up by an earlier
    // request.
    HttpSession hs = req.getSession(false);
    String agent = req.getRemoteHost();
    /*** Get service. ***/
    Session ss = (Session)hs.getValue("z.session");
    String s = ss.service();
    String pw = req.getParameter("$Password");
    // Missing parameters become empty strings before the login is tried.
    if (pw == null) pw = "";
    String usr = req.getParameter("$User");
    if (usr == null) usr = "";
    
    // log info
    if (sc != null) {
      // The log records the host, user and service, but not the password.
      StringBuffer sb = new StringBuffer();
      sb.append("Z LOGINER(agent="+agent);
      sb.append(",user=\""+usr+"\"");
      sb.append(",service="+s+")");
      sc.log(sb.toString());
    }

    /*** check no appropriate attempts of login ***/
    Integer attemptN = (Integer)hs.getValue(s + ".attempt");
    // After more than 12 recorded failures, the method returns without writing any page.
    if (attemptN.intValue() > 12) {
      return; // too many attempts
    }

    ss.login(s, pw, usr);
    // A negative access right means the login failed. Counts of 1 to 6 redisplay the login form,
    // and from 7 up a failure message is shown, so a count of 6 becoming 7 shows the message.
    if (ss.accessRight() < 0) {
      attemptN = new Integer(attemptN.intValue()+1);
      hs.putValue(s + ".attempt", attemptN); // add session-level
      if (attemptN.intValue() > 6) {
        hp.showString("Failure: Several logins are not correct");
      }
      else {
        new Login(ss, true, req.getServletPath()).call(hp);
      }
      return;
    }//fi

    Service service = (Service)hs.getValue("service." + s);
    service.call(hp);
  }// call(..)

}
