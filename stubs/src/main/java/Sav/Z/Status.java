// Stand-in for the Sav Z engine's progress status, which can't be had.
package Sav.Z;

public abstract class Status {
  public abstract void println(String s);

  public abstract void flush();
}
