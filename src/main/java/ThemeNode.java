import java.util.Vector;

/**
 * One element read by MarkupReader: its name, its text and its attributes in document order.
 */
public class ThemeNode {

  private String name;
  private String text;
  private Vector attrNames = new Vector();
  /**
   * attrValues[i] belongs to attrNames[i]; only setAttribute changes them, so the lists always
   * have equal length.
   */
  private Vector attrValues = new Vector();

  public void setName(String name) {
    this.name = name;
  }

  public String getName() {
    return name;
  }

  public void setText(String text) {
    this.text = text;
  }

  /**
   * An attribute the node already holds keeps its place and takes the new value.
   */
  public void setAttribute(String name, String value) {
    // Names compare by equals, so each name holds a single value.
    int i = attrNames.indexOf(name);
    if (i < 0) {
      attrNames.addElement(name);
      attrValues.addElement(value);
    } else {
      attrValues.setElementAt(value, i);
    }
  }

  public int getAttrCount() {
    return attrNames.size();
  }

  public String getAttrName(int i) {
    return (String) attrNames.elementAt(i);
  }

  public String getAttrValue(int i) {
    return (String) attrValues.elementAt(i);
  }
}
