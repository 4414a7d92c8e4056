/*
 * Runs the command line Importer and Exporter on .tab files in a temporary folder, then checks the
 * resulting base through separate Sessions. run swaps System.out for a buffer so the tool's
 * messages can be searched, and the finally block restores it even when main throws.
 */
package Sav.DBMS;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import Sav.Z.Session;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ToolsTest {
  @Rule
  public TemporaryFolder tmp = new TemporaryFolder();
  File in;
  String base;

  @Before
  public void tables() throws Exception {
    in = tmp.newFolder("in");
    // Row r2 has an empty A2 field; the export test expects it back unchanged as "r2;y;".
    Files.writeString(new File(in, "R.tab").toPath(), "R;A1;A2\nr1;x;p,q\nr2;y;\n");
    Files.writeString(new File(in, "S.tab").toPath(), "S;B\ns1;b\n");
    base = new File(tmp.getRoot(), "T.ass").getPath();
  }

  static String run(boolean importer, String... args) throws Exception {
    PrintStream out = System.out;
    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
    System.setOut(new PrintStream(bytes, true));
    try {
      if (importer)
        Importer.main(args);
      else
        Exporter.main(args);
    } finally {
      System.setOut(out);
    }
    // Decoded with the platform charset, the same one the PrintStream used for writing.
    return bytes.toString();
  }

  static String z(String base, String statement) {
    Session s = new Session();
    s.useBase(base);
    s.z(statement);
    return s.report();
  }

  @Test
  public void importReadsAFolderAndAnalyseChangesNothing() throws Exception {
    // With -a the importer is expected only to analyse: it reports success but writes no base
    // file.
    assertTrue(run(true, "-a", base, in.getPath()).contains("Analysis successful!"));
    assertFalse(new File(base).exists());
    assertTrue(run(true, base, in.getPath()).contains("Execution successful!"));
    assertEquals("r1\nr2\n", z(base, "=R:"));
    assertEquals("b\n", z(base, "$po(B/)"));
  }

  @Test
  public void importTakesKeyAndColumnNumbers() throws Exception {
    // The numbers after the file are expected to pick the key column and the columns to read. With
    // 1 and 2, A1 becomes the key and A2 its only attribute, as the table printed next shows.
    run(true, base, new File(in, "R.tab").getPath(), "1", "2");
    assertEquals("x\ny\n", z(base, "=A1:"));
    assertEquals("A1;A2\nx;p,q\ny;\n", z(base, "$pt(A1:*,A1)"));
    // A negative column number is expected to make the run fail.
    assertTrue(run(true, base, in.getPath(), "-1").contains("Execution unsuccessful!"));
  }

  @Test
  public void exportWritesTheBaseAndARequest() throws Exception {
    run(true, base, in.getPath());
    File out = new File(tmp.getRoot(), "out");
    assertTrue(run(false, base, out.getPath()).contains("Execution successful!"));
    assertEquals("R;A1;A2\nr1;x;p,q\nr2;y;\n", Files.readString(new File(out, "R.tab").toPath()));
    assertEquals("S;B\ns1;b\n", Files.readString(new File(out, "S.tab").toPath()));
    File one = new File(tmp.getRoot(), "one.tab");
    // After the path comes a request: the selection R:(A1:y), then R as the key heading, then
    // column A1. Only r2 matches.
    run(false, base, one.getPath(), "R:(A1:y)", "R", "A1");
    assertEquals("R;A1\nr2;y\n", Files.readString(one.toPath()));
    // Exporting from a base that does not exist must report failure.
    assertTrue(run(false, new File(tmp.getRoot(), "None.ass").getPath(), out.getPath()).contains("Execution unsuccessful!"));
  }
}
