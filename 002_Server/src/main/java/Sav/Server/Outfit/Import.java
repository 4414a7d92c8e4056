package Sav.Server.Outfit;

import Sav.Z.Session;

/***********************************************************************
 * Reads .tab files into the base, as the command line Importer does.
 ***********************************************************************/
public class Import extends Export {
  public Import(Session ss) {
    super(ss, "$rt");
  }
}
