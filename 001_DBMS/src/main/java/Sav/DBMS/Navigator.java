/*
 * Opens the base navigation window: with no argument it runs the window's open action, otherwise
 * it prepares and fills the window for the named base. Any exception prints its trace, disposes
 * the window and exits.
 */
package Sav.DBMS;

import Sav.DBMS.N.VClass;

// Application tool to navigate data base.
public class Navigator {
  public static void main(String[] args) {
    String _sBaseName = null;
    if (args.length > 0)
      _sBaseName = args[0];
    VClass _vc = new VClass();
    try {
      if (_sBaseName == null)
        _vc.openAction();
      else {
        _vc.prepare(_sBaseName);
        _vc.fill();
      }
    } catch(Exception e) {
      e.printStackTrace();
      _vc.dispose();
      System.exit(0);
    }
  }
}
