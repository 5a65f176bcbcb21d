/*
 * Exports a vector of theme nodes to an archive in the chosen folder when the user picks the
 * create command. Each attribute value starting with E:/ or C:/ is read from the file system and
 * stored once, under its base name or, if that name has unsafe characters, under a numbered alias
 * that the attribute then records. The other attributes go into an XML descriptor that is stored
 * last as theme_descriptor.xml. seenPaths, aliases and aliasCounter carry state across all nodes
 * of one export.
 */
import java.io.DataInputStream;
import java.util.Enumeration;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;
import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Gauge;

public final class ThemeExportForm
    extends Form
    implements CommandListener {
  // ############### Commands
  private Command backCommand = ThemeBuilder.back;
  private Command menuCommand = ThemeBuilder.menu;
  private Command createCommand = ThemeBuilder.create;
  private Vector seenPaths = new Vector();
  /**
   * Flat pairs: an original path at an even index, followed by its archive name at the next odd
   * index.
   */
  private Vector aliases = new Vector();
  private Vector items;
  /**
   * Next number for a generated name; aliasFor and the inline renaming both advance it, so numbers
   * do not repeat within one export.
   */
  private int aliasCounter = 0;
  private String folder;
  private String themeName;
  private Display display;
  private Gauge progress;
  private LangBundle lang;

  /**
   * The title shows the target archive path; the command fields copy ThemeBuilder's static
   * commands, which must already exist when addCommand receives them.
   */
  public ThemeExportForm(Display d, LangBundle lang, Vector items, String folder, String name) {
    super(folder + "/" + name + ".nth");
    display = d;
    this.lang = lang;
    this.folder = folder;
    themeName = name;
    this.items = items;
    progress = new Gauge(lang.getString("Đợi sửa"), false, 1, 0);
    append(progress);
    addCommand(createCommand);
    addCommand(menuCommand);
    addCommand(backCommand);
    setCommandListener(this);
    display.setCurrent(this);
  }

  /**
   * Returns true if the path was handled earlier, ignoring case; on first sight it records the
   * path and returns false, so the caller copies the file.
   */
  private boolean registerFile(String path) {
    for (int i = seenPaths.size() - 1; i >= 0; --i) {
      if (((String) seenPaths.elementAt(i)).equalsIgnoreCase(path)) {
        return true;
      }
    }
    seenPaths.addElement(path);
    if (isSafeName(LangBundle.baseName(path))) {
      return false;
    }
    for (int size = aliases.size(), i = 0; i < size; i += 2) {
      if (((String) this.aliases.elementAt(i)).equalsIgnoreCase(path)) {
        return true;
      }
    }
    return false;
  }

  /**
   * Accepts a name only if each character's first byte in the default encoding is an ASCII letter,
   * digit, dot, dash or underscore: "bg_1.png" passes, and "my file.png" fails on the space.
   */
  private static boolean isSafeName(String name) {
    int len = name.length();
    final byte underscore = "_".getBytes()[0];
    final byte dot = ".".getBytes()[0];
    final byte dash = "-".getBytes()[0];
    for (int i = 0; i < len; ++i) {
      byte ch;
      if ((ch = name.substring(i, i + 1).getBytes()[0]) == underscore || ch == dot || ch == dash) {
        continue;
      }
      if ((ch > 64 && ch < 91) || (ch > 96 && ch < 123)) {
        continue;
      }
      if (ch > 47 && ch < 58) {
        continue;
      }
      return false;
    }
    return true;
  }

  /**
   * Walks the pairs two at a time and returns the archive name stored for a matching path; with no
   * match it returns the counter as a new name, such as "4", and advances it.
   */
  private String aliasFor(String path) {
    for (Enumeration en = aliases.elements(); en.hasMoreElements(); ) {
      String original = (String) en.nextElement();
      String alias = (String) en.nextElement();
      if (original.equalsIgnoreCase(path)) {
        return alias;
      }
    }
    return aliasCounter++ + "";
  }


  /**
   * Runs the whole export synchronously in this callback; the three commands are removed first so
   * that the export cannot be started again or left while it runs.
   */
  public final void commandAction(Command c, Displayable d) {
    if (c == createCommand) {
      removeCommand(createCommand);
      removeCommand(menuCommand);
      removeCommand(backCommand);
      try {
        ZipWriter zip = new ZipWriter(folder + "/" + themeName + ".nth");
        zip.open();
        // Viết mô tả của tệp XML vào tệp Zip
        String xml = "<?xml version=\"1.0\"?>\n<theme name=\"" + themeName + "\" version=\"2.0\">\n";
        int size = items.size();
        int n = 0;
        // Item 0 is never exported, so the gauge runs from 1 to size - 1.
        progress.setMaxValue(size - 1);
        for (int i = 1; i < size; ++i) {
          progress.setValue(i);
          ThemeNode tn = (ThemeNode) items.elementAt(i);
          int attrCount = tn.getAttrCount();
          String attrs = "";
          for (int a = 0; a < attrCount; ++a) {
            String name = tn.getAttrName(a)
                , value = tn.getAttrValue(a);
            // Chúng tôi không chuyển những con số vô hiệu
            if (value == null ||
                value.equals("") ||
                value.equalsIgnoreCase("hex") ||
                value.equalsIgnoreCase("img") ||
                value.equalsIgnoreCase("img2") ||
                value.equalsIgnoreCase("âm nhạc") ||
                value.equalsIgnoreCase("num")
            ) {
              // Empty values and the listed placeholder words, matched ignoring case, are left out
              // and do not count toward n.
              continue;
            }
            if (value.toUpperCase().startsWith("E:/") || value.toUpperCase().startsWith("C:/")) {
              String v = value;
              if (!registerFile(value)) {
                if (!isSafeName(LangBundle.baseName(value))) {
                  aliases.addElement(value);
                  String base = LangBundle.baseName(value);
                  // Renamed as counter plus the base name's extension, e.g. "1.png"; with none, the counter alone.
                  value = "" +
                      (aliasCounter++) +
                      (base.indexOf('.') < 0 ? "" : base.substring(base.lastIndexOf('.'), base.length()));
                  aliases.addElement(value);
                }
                // ###### Chèn tập tin để Zip
                FileConnection f = (FileConnection) Connector.open("file:///" + v);
                byte[] buf = new byte[(int) f.fileSize()];
                DataInputStream in = f.openDataInputStream();
                in.readFully(buf);
                in.close();
                f.close();
                System.gc();
                zip.addFile(buf, LangBundle.baseName(value));
                append(v + "\n");
              }
              // Picks the name the attribute records: a freshly renamed value such as "0.png"
              // passes isSafeName and keeps its base name, while a repeated path with an unsafe
              // name is found again through aliasFor.
              if (!isSafeName(LangBundle.baseName(value))) {
                value = aliasFor(value);
              } else {
                value = LangBundle.baseName(value);
              }
            }
            attrs += "  " + name + "=\"" + value + "\"";
            ++n;
          }
          // A node is written only if it kept at least one attribute; menu_item and the second
          // listed name need at least two.
          if (!(n == 0 ||
                ((tn.getName().equalsIgnoreCase("menu_item") ||
                  tn.getName().equalsIgnoreCase("màu sắc")) && n == 1))) {
            xml += "<" + tn.getName() + attrs + "/>\n";
          }
          n = 0;
        }
        xml += "</theme>";
        zip.addFile(xml.getBytes(), "theme_descriptor.xml");
        zip.close();
        progress.setLabel(lang.getString("cmdOK"));
        addCommand(menuCommand);
        addCommand(backCommand);
      } catch (Throwable e) {
        progress.setLabel(lang.getString("error"));
        Alert message = new Alert(lang.getString("Error"), e.toString(), null, AlertType.ERROR);
        message.setTimeout(Alert.FOREVER);
        display.setCurrent(message, this);
        addCommand(menuCommand);
      }
    }
    if (c == backCommand) {
      Navigator.back();
    }
    if (c == menuCommand) {
      ThemeBuilder.setMainMenu();
    }
  }


}
