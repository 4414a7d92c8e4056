/*
 * Starts the interactive interpreter window on the base named by the first argument, or on
 * "Common.ass" when there is none.
 */
package Sav.DBMS;

import Sav.DBMS.I.Entry;

import java.io.IOException;

// Application level for Sav Z Interpreter.
public class Interpreter {
  public static void main(String[] args) throws IOException {
    String _sBaseName = null;
    if ((args.length > 0) && (args[0] != null))
      _sBaseName = args[0];
    if (_sBaseName == null)
      _sBaseName = "Common.ass";
    new Entry(_sBaseName);
  }
}
