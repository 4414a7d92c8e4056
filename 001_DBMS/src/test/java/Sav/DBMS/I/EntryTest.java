/*
 * Tests the interpreter window against a base in a temporary folder, and tests how DataBaseBar
 * cuts long text for the status bar.
 */
package Sav.DBMS.I;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import symantec.itools.awt.StatusBar;

public class EntryTest {
  @Rule
  public TemporaryFolder tmp = new TemporaryFolder();

  @Test
  public void executesStatementsAndShowsTheFailedOne() throws Exception {
    String base = new File(tmp.getRoot(), "I.ass").getPath();
    Entry entry = new Entry(base);
    try {
      // The expected report joins, in order, the outputs of the three printing statements: r2 for
      // the selection, x, y and z for the values, and the two table lines.
      entry.statements.setText("R:r1(A1:{x,y}); R:r2(A1:z);\n=R:(A1:z); $po(A1/); $pt(R:r1,R,A1)");
      entry.execute();
      assertEquals("r2\nx\ny\nz\nR;A1\nr1;x,y\n", entry.report.getText());
      assertFalse(entry.correction.isVisible());
      // The second run is expected to stop at the bad statement: only the first =R: output
      // appears, and the dialog opens showing the failed statement.
      entry.statements.setText("=R:; wrong; =R:");
      entry.execute();
      assertEquals("r1\nr2\n", entry.report.getText());
      assertTrue(entry.correction.isVisible());
      assertTrue(entry.correction.textArea.getText().startsWith("wrong\nwrong: syntax error"));
    } finally {
      entry.dispose();
    }
    // The base file did not exist before; the test expects Entry's session to have written it.
    assertTrue(new File(base).exists());
  }

  @Test
  public void statusBarKeepsTheEndOfLongText() {
    String[] shown = new String[1];
    DataBaseBar bar = new DataBaseBar(new StatusBar() {
      public void setStatusText(String text) {
        shown[0] = text;
      }
    });
    bar.println("0123456789012345678901234567890123456789");
    assertEquals("0123456789012345678901234567890123456789", shown[0]);
    // This 50-character line is expected as "..." plus its last 37 characters, 40 in all, while
    // the 40-character line above is shown whole.
    bar.println("abcdefghijklm0123456789012345678901234567890123456");
    assertEquals("...0123456789012345678901234567890123456", shown[0]);
  }
}
