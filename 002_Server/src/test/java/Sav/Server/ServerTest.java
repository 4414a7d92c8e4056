/*
 * Integration tests that copy src/main/webapp into a temporary folder, add input tables under
 * savzs/in, and serve the copy from an embedded Jetty on a free port. Each test talks to the
 * servlets over HTTP through a client with its own cookie store, so a new ServerTest instance acts
 * as a separate visitor. Results are checked in the response pages and, through z, by reading the
 * base directly with a Session rooted at savzs.
 */
package Sav.Server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import Sav.Z.Session;

import java.io.File;
import java.net.CookieManager;
import java.net.URI;
import java.net.URLEncoder;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.StringJoiner;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.util.IO;
import org.eclipse.jetty.webapp.WebAppContext;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

// The real webapp, copied to a folder of its own, in embedded Jetty.
public class ServerTest {
  @ClassRule
  public static TemporaryFolder tmp = new TemporaryFolder();
  static Server server;
  static String url;
  static File savzs;
  /**
   * Each instance has its own CookieManager, so its requests share cookies with each other but not
   * with other instances.
   */
  HttpClient client = HttpClient.newBuilder().cookieHandler(new CookieManager()).build();

  @BeforeClass
  public static void start() throws Exception {
    File webapp = tmp.newFolder("webapp");
    // Working on a copy puts the bases and files that the tests write into the temporary folder
    // instead of the source tree.
    IO.copyDir(new File("src/main/webapp"), webapp);
    savzs = new File(webapp, "savzs");
    new File(savzs, "in").mkdir();
    Files.writeString(new File(savzs, "in/R.tab").toPath(), "R;A1;A2\nr1;x;p\nr2;y;q\n");
    // T has quotes in its names and values, and a $WebPage column whose value contains a space;
    // the navigator test checks their escaping and the page link.
    Files.writeString(new File(savzs, "in/T.tab").toPath(), "Tom's;Bob's;$WebPage\nt'1;b'1;t 1.html\n");
    // Port 0 lets the system choose a free port; the real port is read from the connector after
    // start.
    server = new Server(0);
    WebAppContext context = new WebAppContext(webapp.getPath(), "/");
    // Parent loader first, so the webapp uses the classes on the test classpath.
    context.setParentLoaderPriority(true);
    server.setHandler(context);
    server.start();
    // The servlets are reached under /servlet/ on that port.
    url = "http://localhost:" + ((ServerConnector)server.getConnectors()[0]).getLocalPort() + "/servlet/";
  }

  @AfterClass
  public static void stop() throws Exception {
    server.stop();
  }

  String get(String path) throws Exception {
    return client.send(HttpRequest.newBuilder(URI.create(url + path)).build(), HttpResponse.BodyHandlers.ofString()).body();
  }

  String post(String path, String... pairs) throws Exception {
    StringJoiner form = new StringJoiner("&");
    // pairs alternate name and value, so the count must be even; each name and value is
    // URL-encoded as UTF-8.
    for (int i = 0; i < pairs.length; i += 2)
      form.add(URLEncoder.encode(pairs[i], StandardCharsets.UTF_8) + "=" + URLEncoder.encode(pairs[i + 1], StandardCharsets.UTF_8));
    HttpRequest req = HttpRequest.newBuilder(URI.create(url + path))
        .header("Content-Type", "application/x-www-form-urlencoded")
        .POST(HttpRequest.BodyPublishers.ofString(form.toString())).build();
    return client.send(req, HttpResponse.BodyHandlers.ofString()).body();
  }

  static String keys(String base) {
    return z(base, "=R:");
  }

  /**
   * Reads the base under savzs directly, bypassing the servlets.
   */
  static String z(String base, String statement) {
    Session s = new Session(savzs.getPath());
    s.useBase(base);
    s.z(statement);
    return s.report();
  }

  @Test
  public void importReadsTheFilesIntoTheBase() throws Exception {
    // db names the base and f the input, a folder here.
    assertTrue(get("Importer?db=I.ass&f=in").contains("Execution successful!"));
    assertEquals("r1\nr2\n", keys("I.ass"));
    // A fresh client without f is expected to get the failure page; f=none names a path that does
    // not exist, and that run is expected to fail.
    assertTrue(new ServerTest().get("Importer?db=I.ass").contains("Failure: the file (parameter f) is not given"));
    assertTrue(get("Importer?db=I.ass&f=none").contains("Execution unsuccessful!"));
  }

  @Test
  public void exportWritesTheTabFiles() throws Exception {
    get("Importer?db=E.ass&f=in");
    // Export writes one .tab file per content into savzs/out, and the test reads R's file back and
    // compares it exactly.
    assertTrue(get("Exporter?db=E.ass&f=out").contains("Execution successful!"));
    assertEquals("R;A1;A2\nr1;x;p\nr2;y;q\n", Files.readString(new File(savzs, "out/R.tab").toPath()));
  }

  @Test
  public void navigatorShowsContentsAttributesValuesAndRows() throws Exception {
    get("Importer?db=N.ass&f=in");
    // The first page is a frameset whose Contents frame loads the Navigation step. Later requests
    // give no db, so the test relies on the client's cookies to carry the chosen base.
    assertTrue(get("Navigator?db=N.ass").contains("<FRAME name='Contents' src='/servlet/Navigator?s=Navigation'>"));
    // The & between the link's parameters appears as &#038;.
    assertTrue(get("Navigator?s=Navigation").contains("?s=Contents&#038;c=R' TARGET='Attributes'>R</A>"));
    assertTrue(get("Navigator?s=Contents&c=R").contains("<OPTION>A1</OPTION>\n<OPTION>A2</OPTION>"));
    // $Source names the page the form comes from and $Submit the button; Values is expected to
    // list the key's values and A1's values as multiple-choice lists.
    String values = post("Navigator", "$Source", "Attributes", "$Content", "R", "$Attribute0", "R",
        "$Attribute", "A1", "$Submit", "Values");
    assertTrue(values.contains("<SELECT NAME='R' SIZE=7 MULTIPLE>\n<OPTION>r1</OPTION>\n<OPTION>r2</OPTION>"));
    assertTrue(values.contains("<SELECT NAME='A1' SIZE=7 MULTIPLE>\n<OPTION>x</OPTION>\n<OPTION>y</OPTION>"));
    // Choosing A1=y and showing A2: only r2 with its A2 value q should appear, and r1 not at all.
    String view = post("Navigator", "$Source", "Values", "$Content", "R", "$Attribute", "A2", "A1", "y", "$Submit", "View");
    assertTrue(view.contains("<TD>\nr2\n</TD>\n<TD>q\n</TD>"));
    assertFalse(view.contains("r1"));
    // names and values with a quote in them, a page link and a help page with a two-byte character
    assertTrue(get("Navigator?s=Contents&c=Tom's").contains("<OPTION>Bob&#039;s</OPTION>"));
    values = post("Navigator", "$Source", "Attributes", "$Content", "Tom's", "$Attribute0", "Tom's",
        "$Attribute", "Bob's", "$Submit", "Values");
    assertTrue(values.contains("<OPTION>Bob&#039;s</OPTION>") && values.contains("<OPTION>t&#039;1</OPTION>") && values.contains("<OPTION>b&#039;1</OPTION>"));
    view = post("Navigator", "$Source", "Values", "$Content", "Tom's", "Tom's", "t'1", "Bob's", "b'1", "$Attribute", "Bob's", "$Submit", "View");
    // The $WebPage value becomes a link to t 1.html opening in a new window, with the key's quote
    // escaped as &#39;.
    assertTrue(view.contains("<A HREF='t 1.html' TARGET='_blank'> t&#39;1</A>\n</TD>\n<TD>b&#039;1\n</TD>"));
    // The help file is written into the served copy, and the Help button is expected to return its
    // text unchanged.
    Files.writeString(new File(savzs, "help/view.html").toPath(), "Values Help \u00e9");
    assertEquals("Values Help \u00e9", post("Navigator", "$Source", "Values", "$Content", "R", "$Submit", "Help"));
  }

  @Test
  public void recorderAddsEachObjectOnce() throws Exception {
    // Posting key R=k1 records the object; a second post for the same key is expected to be
    // refused even with a different A1 value.
    assertTrue(post("Recorder", "$DataBase", "Rec.ass", "$Content", "R", "R", "k1", "A1", "v").contains("Data recorded. Thanks!"));
    assertTrue(post("Recorder", "$DataBase", "Rec.ass", "$Content", "R", "R", "k1", "A1", "w").contains("Data existent already."));
    // With $Key A1 the object is matched on its A1 value: v already exists, u does not.
    assertTrue(post("Recorder", "$DataBase", "Rec.ass", "$Content", "R", "$Key", "A1", "A1", "v").contains("Data existent already."));
    assertTrue(post("Recorder", "$DataBase", "Rec.ass", "$Content", "R", "$Key", "A1", "A1", "u").contains("Data recorded. Thanks!"));
    String text = "a;b\n12\" c";
    // Objects posted with $Key or with no key get numbered keys, 1 and 2 here; the value
    // containing ;, a newline and a quote is expected back whole from object 2.
    assertTrue(post("Recorder", "$DataBase", "Rec.ass", "$Content", "R", "A1", text).contains("Data recorded. Thanks!"));
    assertEquals("k1\n1\n2\n", keys("Rec.ass"));
    assertEquals(text + "\n", z("Rec.ass", "$po(A1/(R:2))"));
  }

  @Test
  public void recordedUserLogsInToARestrictedService() throws Exception {
    // Recording a $User with $Service navigate is expected to make the Navigator ask for a login.
    assertTrue(post("Recorder", "$DataBase", "L.ass", "$User", "bob", "$Password", "se\"cret", "$Service", "navigate")
        .contains("Data recorded. Thanks!"));
    // A fresh instance, so this visitor carries no cookies from the earlier posts.
    ServerTest user = new ServerTest();
    assertTrue(user.get("Navigator?db=L.ass").contains("<INPUT TYPE=HIDDEN NAME='$Source' VALUE='Login'>"));
    assertTrue(user.post("Navigator", "$Source", "Login", "$User", "bob", "$Password", "wrong").contains("Login is not correct"));
    assertTrue(user.post("Navigator", "$Source", "Login", "$User", "bob", "$Password", "se\"cret").contains("<FRAMESET"));
    ServerTest guesser = new ServerTest();
    guesser.get("Navigator?db=L.ass");
    String page = "";
    // Seven wrong logins from one client are expected to end in a failure page instead of another
    // login form.
    for (int i = 0; i < 7; i++)
      page = guesser.post("Navigator", "$Source", "Login", "$User", "bob", "$Password", "guess");
    assertTrue(page.contains("Failure: Several logins are not correct"));
    // Once record is restricted too, fourteen posts from the guesser without a login are expected
    // to end in an empty page.
    post("Recorder", "$DataBase", "L.ass", "$User", "ann", "$Password", "pw", "$Service", "record");
    for (int i = 0; i < 14; i++)
      page = guesser.post("Recorder", "$DataBase", "L.ass", "$Content", "R", "R", "k");
    assertEquals("", page);
  }
}
