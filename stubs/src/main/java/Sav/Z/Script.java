// Stand-in for the Sav Z engine's script, which can't be had: the text of Z statements.
package Sav.Z;

public class Script {
  String text;

  public Script(String text) {
    this.text = text;
  }
}
