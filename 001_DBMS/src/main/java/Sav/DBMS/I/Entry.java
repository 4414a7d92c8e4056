/*
 * An AWT window that runs Z statements through one Session bound to the base named at
 * construction. The constructor builds the layout and a File menu, then packs and shows the
 * window. The Execute item (shortcut E) and the window's close button lead to execute and exit.
 * execute sends the session's report to a fresh StringWriter, runs the text of the upper area as
 * one Script, and copies the collected report into the read-only lower area. When the run has
 * errors, it fills the Correction dialog with the current statement and the warnings. The session
 * is closed after every run and again on exit.
 */
package Sav.DBMS.I;

import Sav.Z.Script;
import Sav.Z.Session;
import Sav.Z.Warning;

import java.awt.Frame;
import java.awt.Menu;
import java.awt.MenuBar;
import java.awt.MenuItem;
import java.awt.MenuShortcut;
import java.awt.TextArea;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.StringWriter;

import symantec.itools.awt.StatusBar;

// Main window of the Sav Z Interpreter: Z statements are typed above and their report shows below.
public class Entry extends Frame {
  Session session = new Session();
  TextArea statements = new TextArea(8, 80);
  TextArea report = new TextArea(16, 80);
  StatusBar statusBar = new StatusBar();
  /**
   * One dialog serves the frame's whole lifetime; each failing run overwrites its text before
   * showing it again.
   */
  Correction correction = new Correction(this, false);

  public Entry(String base) {
    session.modifyBase(base);
    session.setProcessStatus(new DataBaseBar(statusBar));
    setTitle("Sav Z Interpreter - " + base);
    report.setEditable(false);
    add("North", statements);
    add("Center", report);
    add("South", statusBar);
    MenuBar menuBar = new MenuBar();
    Menu file = new Menu("File");
    MenuItem execute = new MenuItem("Execute", new MenuShortcut(KeyEvent.VK_E));
    execute.addActionListener(e -> execute());
    file.add(execute);
    MenuItem exit = new MenuItem("Exit");
    exit.addActionListener(e -> exit());
    file.add(exit);
    menuBar.add(file);
    Menu help = new Menu("Help");
    MenuItem about = new MenuItem("About...");
    about.addActionListener(e -> new About(this, true).setVisible(true));
    help.add(about);
    menuBar.setHelpMenu(help);
    setMenuBar(menuBar);
    addWindowListener(new WindowAdapter() {
      public void windowClosing(WindowEvent event) {
        exit();
      }
    });
    pack();
    setVisible(true);
  }

  // Runs the typed statements; a failed one is shown with the warnings in the Correction dialog.
  void execute() {
    // A new writer for each run, so the report area shows only this run's output and never text
    // from an earlier run.
    StringWriter sw = new StringWriter();
    session.setReportPrinter(sw);
    session.execute(new Script(statements.getText()));
    report.setText(sw.toString());
    if (session.hasErrors()) {
      // The failing statement comes first, then each warning on its own line; EntryTest expects
      // "wrong" followed by "wrong: syntax error".
      StringBuffer sb = new StringBuffer(String.valueOf(session.curStatement()));
      for (Warning w : session.warnings())
        sb.append('\n').append(w);
      correction.textArea.setText(sb.toString());
      correction.setVisible(true);
    }
    // The session is closed whether the run failed or not, so the next run starts from a closed
    // session.
    session.close();
  }

  void exit() {
    session.close();
    dispose();
    System.exit(0);
  }
}
