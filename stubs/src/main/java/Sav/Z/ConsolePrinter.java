// Stand-in for the Sav Z engine's console printer, which can't be had.
package Sav.Z;

import java.io.PrintWriter;

public class ConsolePrinter extends PrintWriter {
  public ConsolePrinter() {
    super(System.out, true);
  }
}
