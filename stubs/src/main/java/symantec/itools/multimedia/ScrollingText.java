// Stand-in for Symantec's ScrollingText widget, which can't be had: a Canvas that scrolls its
// message list by the scroll unit every scroll interval.
package symantec.itools.multimedia;

import java.awt.Canvas;
import java.awt.Graphics;
import java.beans.PropertyVetoException;
import javax.swing.Timer;

public class ScrollingText extends Canvas {
  String text = "";
  int unit = 1;
  int offset;
  Timer timer = new Timer(100, e -> { offset += unit; repaint(); });

  public void setScrollInterval(int interval) throws PropertyVetoException {
    timer.setDelay(interval);
  }

  public void setScrollUnit(int unit) throws PropertyVetoException {
    this.unit = unit;
  }

  public void setMessageList(String[] messages) throws PropertyVetoException {
    text = String.join("   ", messages);
    offset = 0;
  }

  public void addNotify() {
    super.addNotify();
    timer.start();
  }

  public void removeNotify() {
    timer.stop();
    super.removeNotify();
  }

  public void paint(Graphics g) {
    int width = g.getFontMetrics().stringWidth(text) + getWidth();
    g.drawString(text, getWidth() - offset % width, getHeight() - 6);
  }
}
