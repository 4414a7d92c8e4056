// Stand-in for the Sav Associative Processor's concept rules, which can't be had.
package Sav.Processor;

public class Concept {
  // System names start with '$'.
  public static boolean isSpecific(String name) {
    return name.startsWith("$");
  }
}
