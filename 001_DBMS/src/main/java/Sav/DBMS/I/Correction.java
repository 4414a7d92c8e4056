/*
 * Provides a read-only text dialog half the screen wide and 90 pixels tall. Closing the window
 * only hides it and does not dispose it, so the same instance can be shown again.
 */
package Sav.DBMS.I;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.Font;
import java.awt.Frame;
import java.awt.TextArea;
import java.awt.Toolkit;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

public class Correction extends Dialog {
  TextArea textArea = new TextArea();

  public Correction(Frame owner, boolean modal) {
    super(owner, modal);
    // On a 1920-pixel-wide screen the dialog is 960 pixels wide.
    int width = Toolkit.getDefaultToolkit().getScreenSize().width / 2;
    int height = 90;
    setLayout(new BorderLayout(0, 0));
    setFont(new Font("Dialog", Font.PLAIN, 11));
    setSize(width, height);
    textArea.setEditable(false);
    add("Center",textArea);
    textArea.setBounds(0, 0, width, height);
    setTitle("Allowable Correction");
    SymWindow aSymWindow = new SymWindow(this);
    addWindowListener(aSymWindow);
  }

  public Correction(Frame owner, String content, boolean modal) {
    this(owner, modal);
    setTitle(content);
  }

  /**
   * Holds the dialog it was registered on, so windowClosing can hide that dialog.
   */
  static class SymWindow extends WindowAdapter
  {
    private final Correction target;
    SymWindow(Correction adaptee)
    {
      target = adaptee;
    }
    public void windowClosing(WindowEvent event)
    {
      target.setVisible(false);
    }
  }
}
