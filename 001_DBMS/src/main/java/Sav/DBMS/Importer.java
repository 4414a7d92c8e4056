/*
 * Checks for an optional leading -a/-analyse or -r/-read switch, opens the named base for
 * modification, and builds a Z script that loads the "import" module and calls `$rt`. In analyse
 * mode the script is only analysed. Otherwise it is executed, and a result line is printed for
 * each stage.
 */
package Sav.DBMS;

import Sav.Z.ConsoleLineStatus;
import Sav.Z.ConsolePrinter;
import Sav.Z.ConsoleStatus;
import Sav.Z.Script;
import Sav.Z.Session;

import java.io.IOException;
import java.io.PrintStream;

// Program command line table importer.
public class Importer {
  public static void main(String[] args) throws IOException {
    boolean bTerminate = false;
    boolean bAnalyse = false;
    boolean bExecute = true;
    PrintStream _ps = System.out;
    // When the first argument is a switch, a base and a file must still follow, so three arguments
    // are required.
    if (args.length < 2 || (args[0].charAt(0) == '-' && args.length < 3)) {
      _ps.println("Error: missing argument");
      bTerminate = true;
    }
    int iArg = 0;
    // Only a leading '-' counts as a switch. An unknown switch prints an error and falls through
    // to the usage text and exit.
    if (!bTerminate && args[iArg].charAt(0) == '-') {
      String sArg = args[iArg].substring(1);
      if (sArg.equals("a") || sArg.equals("analyse")) {
        bAnalyse = true;
        bExecute = false;
      }
      else
      if (sArg.equals("r") || sArg.equals("read")) {
        bAnalyse = false;
        bExecute = true;
      }
      else {
        _ps.println("Error: unrecognized table options");
        bTerminate = true;
      }
      ++iArg;
    }
    if (bTerminate) {
      _ps.println("Usage: ");
      _ps.println("java [<options>] Sav.DBMS.Importer [<options>] <db_path> <file_path> [<key_column_number> [<column_number> ...]]");
      _ps.println("Where:");
      _ps.println("<options> ::= -r[ead] | -a[nalyse]");
      _ps.println("<file_path> ::= <directory> | <.tab file>");
      _ps.println();
      _ps.println("Example: ");
      _ps.println("java Sav.DBMS.Importer Common.ass Common");
      _ps.println("or");
      _ps.println("java Sav.DBMS.Importer -a Common.ass Common/DS.tab");
      System.exit(0);
    }
    Session session = new Session();
    session.modifyBase(args[iArg++]);
    ConsoleStatus s = new ConsoleStatus();
    ConsoleLineStatus ls = new ConsoleLineStatus(1000);
    ConsolePrinter p = new ConsolePrinter();
    session.setProcessStatus(s);
    session.setDataLineStatus(ls);
    session.setMessagePrinter(p);
    StringBuffer sb = new StringBuffer();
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
    int iKeyNumber;
    // A non-negative integer argument becomes a column reference `#n`. Anything else, including a
    // negative number such as "-1", is appended unchanged as an expression.
    for (; iArg < args.length; ++iArg) {
      sb.append(",");
      try {
        iKeyNumber = Integer.parseInt(args[iArg]);
        if (iKeyNumber < 0)
          throw new NumberFormatException();
        sb.append('#').append(iKeyNumber);
      }
      catch (NumberFormatException nfe) {
        sb.append(args[iArg]);
      }
    }
    // For example, `Common.ass Common/DS.tab 0 3` yields `$l("import"); $rt($file
    // "Common/DS.tab",#0,#3);`.
    sb.insert(0, "$l(\"import\"); $rt(").append(");");
    Script script = new Script(sb.toString());
    if (bAnalyse) {
      session.analyse(script);
      if (!session.hasErrors())
        _ps.println("Analysis successful!");
      else
        _ps.println("Analysis unsuccessful!");
    }
    // Execution happens only in read mode and only if no errors were recorded, so a failed
    // analysis can never be followed by an import.
    if (!session.hasErrors())
      if (bExecute)
        session.execute(script);
    if ((!session.hasErrors()) && (session.curStatement() == null))
      _ps.println("Execution successful!");
    else
      _ps.println("Execution unsuccessful!");
    session.close();
  }
}
