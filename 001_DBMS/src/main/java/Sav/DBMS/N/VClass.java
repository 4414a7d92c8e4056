/*
 * An AWT navigator over one Z base. A file dialog picks the base; prepare opens it in a new
 * Session and keeps that session only when opening gave no warnings. fill then lists the base's
 * contents on the left, skipping names that Concept.isSpecific marks. Selecting a content calls
 * choose, which lists the content's attributes and puts its table text in the right-hand area.
 * Every read goes through query, which runs one Z statement on the shared session, takes its
 * report and closes the session, so each query stands on its own.
 */
package Sav.DBMS.N;

import Sav.Processor.Concept;
import Sav.Z.Session;

import java.awt.FileDialog;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.List;
import java.awt.Menu;
import java.awt.MenuBar;
import java.awt.MenuItem;
import java.awt.Panel;
import java.awt.TextArea;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.IOException;

// Navigator window: the contents of a base, the attributes of the chosen content and its table.
public class VClass extends Frame {
  Session session;
  List contents = new List(12);
  List attributes = new List(12);
  TextArea table = new TextArea(12, 60);

  public VClass() {
    setTitle("Sav Z Navigator");
    table.setEditable(false);
    Panel lists = new Panel(new GridLayout(1, 2));
    lists.add(contents);
    lists.add(attributes);
    add("West", lists);
    add("Center", table);
    contents.addItemListener(e -> choose(contents.getSelectedItem()));
    MenuBar menuBar = new MenuBar();
    Menu file = new Menu("File");
    MenuItem open = new MenuItem("Open...");
    open.addActionListener(e -> {
      try {
        openAction();
      } catch (IOException exc) {
        // An open failure shows its message in the table area instead of escaping from the menu's
        // listener.
        table.setText(exc.getMessage());
      }
    });
    file.add(open);
    MenuItem exit = new MenuItem("Exit");
    exit.addActionListener(e -> System.exit(0));
    file.add(exit);
    menuBar.add(file);
    setMenuBar(menuBar);
    addWindowListener(new WindowAdapter() {
      public void windowClosing(WindowEvent event) {
        dispose();
        System.exit(0);
      }
    });
    pack();
    setVisible(true);
  }

  // Asks for a base file, then prepares and fills.
  public void openAction() throws IOException {
    FileDialog fd = new FileDialog(this, "Open Base", FileDialog.LOAD);
    fd.setVisible(true);
    // A cancelled dialog gives a null file name; nothing changes then.
    if (fd.getFile() == null)
      return;
    prepare(new File(fd.getDirectory(), fd.getFile()).getPath());
    fill();
  }

  public void prepare(String base) throws IOException {
    Session s = new Session();
    s.useBase(base);
    // The field is replaced only after this check, so a base that fails to open leaves the
    // previously opened one in use.
    if (s.hasErrors())
      throw new IOException(s.warnings()[0].toString());
    session = s;
    setTitle("Sav Z Navigator - " + base);
  }

  // Lists the contents of the base.
  public void fill() {
    contents.removeAll();
    attributes.removeAll();
    table.setText("");
    // The report gives one name per line; empty pieces from the split are dropped.
    for (String c : query("$po($Content/)").split("\n"))
      if (!c.isEmpty() && !Concept.isSpecific(c))
        contents.add(c);
  }

  // Lists the attributes of a content and shows its table.
  void choose(String content) {
    // The name is wrapped in double quotes before it goes into the Z text; e.g. content R gives
    // the table query $pt("R":,"R").
    String c = '"' + content + '"';
    attributes.removeAll();
    for (String a : query("$po($Attribute/($Content:" + c + "():))").split("\n"))
      if (!a.isEmpty())
        attributes.add(a);
    table.setText(query("$pt(" + c + ":," + c + ")"));
  }

  /**
   * Needs prepare to have run first, because session stays null until a base opens without
   * warnings.
   */
  String query(String z) {
    session.z(z);
    String r = session.report();
    session.close();
    return r;
  }
}
