/*
 * Turns command-line arguments into a Z script that loads the "export" module and calls `$pt` on
 * the chosen base, runs it in a console-reporting session, and prints whether it succeeded. The
 * first argument names the base. The second becomes the target file expression, and any others are
 * passed through unchanged as request and column expressions.
 */
package Sav.DBMS;

import Sav.Z.ConsoleLineStatus;
import Sav.Z.ConsolePrinter;
import Sav.Z.ConsoleStatus;
import Sav.Z.Script;
import Sav.Z.Session;

import java.io.IOException;
import java.io.PrintStream;

// Program command line table exporter.
public class Exporter {
  public static void main(String[] args) throws IOException {
    boolean bTerminate = false;
    PrintStream _ps = System.out;
    // Fewer than two arguments prints the usage text and exits with status 0.
    if (args.length < 2) {
      _ps.println("Error: missing argument");
      bTerminate = true;
    }
    if (bTerminate) {
      _ps.println("Usage: ");
      _ps.println("java Sav.DBMS.Exporter <db_path> <file_path> [<request> [<key_column_name> [<column_name> ...]]]");
      _ps.println("Where:");
      _ps.println("<file_path> ::= <directory> | <.tab file>");
      _ps.println("<request> ::= <Z expression (for example R:r)>");
      _ps.println("<key_column_name> ::= <class name (for example R)>");
      _ps.println("<column_name> ::= <Z expression, perhaps many of names (for example (R)~A1)>");
      _ps.println();
      _ps.println("Example: ");
      _ps.println("java Sav.DBMS.Exporter Common.ass Common");
      _ps.println("or");
      _ps.println("java Sav.DBMS.Exporter Common.ass Common/DS.tab \"database system:*\"");
      System.exit(0);
    }
    int iArg = 0;
    Session session = new Session();
    session.useBase(args[iArg++]);
    ConsoleStatus s = new ConsoleStatus();
    ConsoleLineStatus ls = new ConsoleLineStatus(1000);
    ConsolePrinter p = new ConsolePrinter();
    session.setProcessStatus(s);
    session.setDataLineStatus(ls);
    session.setMessagePrinter(p);
    StringBuffer sb = new StringBuffer();
    // A target not starting with '$' becomes `$file "path"`, and a path that already starts with a
    // quote is kept as typed.
    if (args[iArg].charAt(0) != '$') {
      sb.append("$file ");
      char c = args[iArg].charAt(0);
      if (c == '"' || c == '\'')
        sb.append(args[iArg]);
      else
        sb.append('"').append(args[iArg]).append('"');
    }
    else
      sb.append(args[iArg]);
    ++iArg;
    // Every remaining argument is appended verbatim after a comma, so each must already be valid Z
    // syntax.
    for (; iArg < args.length; ++iArg) {
      sb.append(",");
      sb.append(args[iArg]);
    }
    // For example, `Common.ass Common/DS.tab "database system:*"` yields `$l("export"); $pt($file
    // "Common/DS.tab",database system:*);`.
    sb.insert(0, "$l(\"export\"); $pt(").append(");");
    Script script = new Script(sb.toString());
    session.execute(script);
    // Success needs both no reported errors and no current statement left pending in the session.
    if ((!session.hasErrors()) && (session.curStatement() == null))
      _ps.println("Execution successful!");
    else
      _ps.println("Execution unsuccessful!");
    session.close();
  }
}
