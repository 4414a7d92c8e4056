// Stand-in for Symantec's StatusBar widget, which can't be had: a Panel showing one line of text.
package symantec.itools.awt;

import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Panel;
import java.beans.PropertyVetoException;

public class StatusBar extends Panel {
  String text = "";

  public void setStatusText(String text) throws PropertyVetoException {
    this.text = text;
    repaint();
  }

  public void clear() {
    text = "";
    repaint();
  }

  public void paint(Graphics g) {
    g.drawString(text, 4, getHeight() - 6);
  }

  public Dimension getPreferredSize() {
    return new Dimension(100, 22);
  }
}
