/*
 * Checks MarkupReader on bundled resources: the elements come back as ThemeNodes in document order
 * with their attributes, and parse returns false when the resource does not exist.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Vector;

import org.junit.Test;

public class MarkupReaderTest {

  /**
   * Renders a node as its name and then " name=value" for each attribute in stored order, so one
   * string compares both.
   */
  static String attrs(ThemeNode n) {
    String s = n.getName();
    for (int i = 0; i < n.getAttrCount(); i++) {
      s += " " + n.getAttrName(i) + "=" + n.getAttrValue(i);
    }
    return s;
  }

  @Test
  public void readsElementsInOrderSkippingCommentsTextAndEndTags() {
    MarkupReader r = new MarkupReader();
    r.open("/markup.xml");
    // The entries are read only after a successful parse.
    assertTrue(r.parse());
    Vector e = r.getEntries();
    assertEquals(5, e.size());
    assertEquals("root a=1 b=âm nhạc", attrs((ThemeNode) e.elementAt(0)));
    assertEquals("title", attrs((ThemeNode) e.elementAt(1)));
    assertEquals("item id=7 src=E:/x.png", attrs((ThemeNode) e.elementAt(2)));
    assertEquals("item id=8", attrs((ThemeNode) e.elementAt(3)));
    assertEquals("br", attrs((ThemeNode) e.elementAt(4)));
  }

  @Test
  public void missingResourceFailsToParse() {
    MarkupReader r = new MarkupReader();
    r.open("/no-such.xml");
    assertFalse(r.parse());
  }
}
