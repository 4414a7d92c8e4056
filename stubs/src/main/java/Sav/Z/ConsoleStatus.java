// Stand-in for the Sav Z engine's console status, which can't be had: prints each line.
package Sav.Z;

public class ConsoleStatus extends Status {
  public void println(String s) {
    System.out.println(s);
  }

  public void flush() {
    System.out.flush();
  }
}
