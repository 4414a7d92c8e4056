/*
 * A web service that runs one table statement, $pt by default or the verb a subclass passes in, on
 * the file given as parameter f. It then writes a page showing the statement, whether it
 * succeeded, and the warnings. Without a file it closes the session and shows a failure message
 * instead.
 */
package Sav.Server.Outfit;

import Sav.Z.Session;
import Sav.Z.Warning;

import java.io.IOException;
import java.io.PrintWriter;

/***********************************************************************
 * Writes the base to .tab files, as the command line Exporter does.
 ***********************************************************************/
public class Export implements Service {
  Session ss;
  String file;
  String verb;

  public Export(Session ss) {
    this(ss, "$pt");
  }

  Export(Session ss, String verb) {
    this.ss = ss;
    this.verb = verb;
  }

  public String getFile() {
    return file;
  }

  public void setFile(String file) {
    this.file = file;
  }

  public void call(HPage hp) throws IOException {
    if (file == null) {
      ss.close();
      hp.showString("Failure: the file (parameter f) is not given");
      return;
    }
    // e.g. the default verb with file out builds $pt($file …), with out written as HPage.toZText
    // renders it.
    String statement = verb + "($file " + HPage.toZText(file) + ")";
    ss.z(statement);
    // Success needs no errors and no current statement left set after the run.
    boolean ok = !ss.hasErrors() && ss.curStatement() == null;
    Warning[] warnings = ss.warnings();
    // The warnings are copied out before the session is closed and the page is written.
    ss.close();

    PrintWriter pw = hp.writer();
    // The verb picks the title, so the $rt subclass shows Import.
    hp.setTitle(verb.equals("$pt") ? "Export" : "Import");
    hp.open();
    pw.println("STATEMENT:<BR />");
    pw.println(HPage.toHTML(statement, true));
    pw.println("<BR />");
    pw.println(ok ? "Execution successful!<BR />" : "Execution unsuccessful!<BR />");
    HPage.warn(pw, warnings);
    hp.close();
  }
}
