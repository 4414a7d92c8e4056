// Stand-in for the Sav Z engine's commutator, which can't be had: a switch that interrupts
// processing when off.
package Sav.Z;

public class Commutator {
  boolean off;

  public boolean isOff() {
    return off;
  }
}
