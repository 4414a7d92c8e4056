package Sav.Server.Outfit;

import java.io.IOException;

/***********************************************************************
 * A service that a servlet calls, directly or after a login.
 ***********************************************************************/
public interface Service {
  void call(HPage hp) throws IOException;
}
