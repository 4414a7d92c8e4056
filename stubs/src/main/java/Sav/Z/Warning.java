// Stand-in for the Sav Z engine's warning, which can't be had: one message.
package Sav.Z;

public class Warning {
  String message;

  public Warning(String message) {
    this.message = message;
  }

  public String toString() {
    return message;
  }
}
