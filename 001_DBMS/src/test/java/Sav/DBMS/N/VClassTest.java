/*
 * Writes a base with a modifying Session, then checks three things: the navigator lists its
 * contents without the $User one, selecting R gives R's attributes and table, and prepare throws
 * for a base file that does not exist.
 */
package Sav.DBMS.N;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import Sav.Z.Session;

import java.awt.event.ItemEvent;
import java.io.File;
import java.io.IOException;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class VClassTest {
  @Rule
  public TemporaryFolder tmp = new TemporaryFolder();

  @Test
  public void listsContentsThenAttributesAndRows() throws Exception {
    String base = new File(tmp.getRoot(), "N.ass").getPath();
    Session s = new Session();
    s.modifyBase(base);
    s.z("R:r1(A1:x, A2:{p,q}); $User:u($Password:pw); S:s1(B:b)");
    s.close();
    VClass vc = new VClass();
    try {
      vc.prepare(base);
      vc.fill();
      assertArrayEquals(new String[] {"R", "S"}, vc.contents.getItems());
      vc.contents.select(0);
      // Selecting by code sends no item event, so the test dispatches one itself to reach the
      // listener that calls choose.
      vc.contents.dispatchEvent(new ItemEvent(vc.contents, ItemEvent.ITEM_STATE_CHANGED, "R", ItemEvent.SELECTED));
      assertArrayEquals(new String[] {"A1", "A2"}, vc.attributes.getItems());
      assertEquals("R;A1;A2\nr1;x;p,q\n", vc.table.getText());
    } finally {
      vc.dispose();
    }
  }

  @Test(expected = IOException.class)
  public void prepareThrowsWhenTheBaseIsMissing() throws Exception {
    VClass vc = new VClass();
    try {
      vc.prepare(new File(tmp.getRoot(), "None.ass").getPath());
    } finally {
      vc.dispose();
    }
  }
}
