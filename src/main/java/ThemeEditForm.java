import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;

/**
 * Form that takes the new theme's name and a value for each placeholder of the template; Save
 * puts the values into the template's entries and opens the export.
 */
public final class ThemeEditForm
    extends Form
    implements CommandListener {

  /**
   * The placeholder kinds, in the order of their InputField code types 0 to 4.
   */
  private static final String[] kinds = { "hex", "img", "img2", "âm nhạc", "num" };
  private Display display;
  private LangBundle lang;
  private String folder;
  private Displayable previous;
  private Vector entries;
  /**
   * Node and attribute name of each value field, in pairs, in the order of the fields.
   */
  private Vector targets = new Vector();

  public ThemeEditForm(Display d, LangBundle lang, String folder, Displayable previous) {
    super(folder);
    display = d;
    this.lang = lang;
    this.folder = folder;
    this.previous = previous;
    MarkupReader reader = new MarkupReader();
    reader.open("/template.xml");
    reader.parse();
    entries = reader.getEntries();
    // Item 0 is the name field; the value fields follow from item 1 on, in the order their targets
    // are added.
    append(new InputField(lang.getString("txtName"), "", 64, TextField.ANY, 64, 0, -1));
    for (int i = 0; i < entries.size(); ++i) {
      ThemeNode tn = (ThemeNode) entries.elementAt(i);
      for (int a = 0; a < tn.getAttrCount(); ++a) {
        // A field is made for each attribute whose value names a kind; k is its code type, and
        // only 4, "num", is numeric.
        for (int k = 0; k < kinds.length; ++k) {
          if (kinds[k].equals(tn.getAttrValue(a))) {
            // Labels read "node attribute", such as "colours colour1".
            append(new InputField(tn.getName() + " " + tn.getAttrName(a), "", 128,
                k == 4 ? TextField.NUMERIC : TextField.ANY, 128, 0, k));
            targets.addElement(tn);
            targets.addElement(tn.getAttrName(a));
          }
        }
      }
    }
    addCommand(ThemeBuilder.save);
    addCommand(ThemeBuilder.back);
    setCommandListener(this);
    display.setCurrent(this);
  }

  public void commandAction(Command c, Displayable d) {
    if (c == ThemeBuilder.save) {
      // Item 0 is the name; item i fills the i-th pair of targets.
      for (int i = 1; i < size(); ++i) {
        // Item 3, for instance, reads targets 4 and 5.
        ThemeNode tn = (ThemeNode) targets.elementAt(2 * i - 2);
        // setAttribute keeps the attribute's place, so the template's order is kept; an empty
        // field still replaces the kind name.
        tn.setAttribute((String) targets.elementAt(2 * i - 1), ((InputField) get(i)).getString());
      }
      // Registered before the export form opens, so its Back returns here with the values kept.
      Navigator.setBack(display, this);
      new ThemeExportForm(display, lang, entries, folder, ((InputField) get(0)).getString());
    }
    if (c == ThemeBuilder.back) {
      display.setCurrent(previous);
    }
  }
}
