/*
 * Sends status messages to a status bar, shortening long text, and clears the bar on flush.
 */
package Sav.DBMS.I;

import Sav.Z.Status;

import java.beans.PropertyVetoException;

import symantec.itools.awt.StatusBar;

// Status bar qualifier.
public class DataBaseBar extends Status {

  StatusBar sb;

  DataBaseBar(StatusBar sb) {
    this.sb = sb;
  }

  public void println(String s) {
    // A 50-character message becomes "..." plus its last 37 characters, exactly 40.
    if (s.length() > 40)
      s = "...".concat(s.substring(s.length() - 40 + "...".length()));
    try { sb.setStatusText(s); } catch (PropertyVetoException pve) { }
  }

  public void flush() {
    sb.clear();
  }

}
