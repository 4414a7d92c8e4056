// Stand-in for the Sav Z engine's data line status, which can't be had: counts the data lines
// and prints the count every n lines.
package Sav.Z;

public class ConsoleLineStatus extends ConsoleStatus {
  int n;
  int count;

  public ConsoleLineStatus(int n) {
    this.n = n;
  }

  public void println(String s) {
    if (++count % n == 0)
      super.println(count + " lines");
  }
}
