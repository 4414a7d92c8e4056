/*
 * Builds an "About" dialog with a fixed pixel layout showing product, version and licence labels,
 * a small animation and a scrolling text line. The OK button's listener hides and disposes the
 * dialog.
 */
package Sav.DBMS.I;

import java.awt.Button;
import java.awt.Color;
import java.awt.Dialog;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Label;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyVetoException;

import symantec.itools.multimedia.Firework;
import symantec.itools.multimedia.ScrollingText;

public class About extends Dialog {
  Button        okButton    = new Button();
  Label         label0      = new Label();
  Label         label1      = new Label();
  Label         label2      = new Label();
  Label         label3      = new Label();
  Label         label4      = new Label();
  Label         label5      = new Label();
  Firework      firework1   = new Firework();
  ScrollingText scrollingText1 = new ScrollingText();

  public About(Frame owner, boolean modal) {
    super(owner, modal);
    // With a null layout every setBounds call below is an absolute pixel position inside the
    // 430x264 dialog, so changing the size or a font means adjusting these coordinates by hand.
    setLayout(null);
    setBackground(Color.lightGray);
    setSize(430, 264);
    // The dialog starts hidden, and the caller must call setVisible(true) to show it.
    setVisible(false);
    okButton.setLabel("OK");
    add(okButton);
    okButton.setBounds(156, 216, 95, 24);
    label0.setText("Sav Z Interpreter 4.0 2001/11");
    add(label0);
    label0.setFont(new Font("Dialog", Font.BOLD, 24));
    label0.setBounds(48, 36, 350, 36);
    label1.setText("- interactive Z language interface with");
    add(label1);
    label1.setFont(new Font("Dialog", Font.PLAIN, 16));
    label1.setBounds(48, 72, 264, 24);
    label2.setText("the Sav Associative Processor 5.0");
    add(label2);
    label2.setFont(new Font("Dialog", Font.BOLD, 16));
    label2.setBounds(48, 96, 264, 16);
    label4.setText("Author: John Doe");
    add(label4);
    label4.setFont(new Font("Dialog", Font.PLAIN, 13));
    label4.setBounds(48, 120, 228, 24);
    label3.setText("©  1997 - 2001 Example Corp. All Rights Reserved.");
    add(label3);
    label3.setFont(new Font("Dialog", Font.PLAIN, 12));
    label3.setBounds(48, 144, 284, 16);
    label5.setText("Licensed to:");
    add(label5);
    label5.setFont(new Font("Dialog", Font.PLAIN, 13));
    label5.setBounds(48, 180, 108, 24);
    add(firework1);
    firework1.setBounds(344, 84, 24, 60);
    // Each property setter may throw a veto exception, which is ignored so the component keeps its
    // previous value for that property.
    try { scrollingText1.setScrollInterval(200); } catch (PropertyVetoException pve) { }
    try { scrollingText1.setScrollUnit(2); } catch (PropertyVetoException pve) { }
    try { scrollingText1.setMessageList(new String[] {"Example Corp", Integer.toString(1110000)}); } catch (PropertyVetoException pve) { }
    add(scrollingText1);
    scrollingText1.setBounds(228, 180, 84, 24);
    setTitle("About");
    Action ac = new Action();
    okButton.addActionListener(ac);
  }

  /**
   * Runs the full setup, then replaces the default "About" title with the given text.
   */
  public About(Frame owner, String content, boolean modal) {
    this(owner, modal);
    setTitle(content);
  }

  /**
   * OK first hides the dialog and then disposes it, releasing its native window resources.
   */
  class Action implements ActionListener {
    public void actionPerformed(ActionEvent event) {
      setVisible(false);
      dispose();
    }
  }
}
