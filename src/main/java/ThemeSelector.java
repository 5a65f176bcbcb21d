import java.util.Enumeration;

import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;
import javax.microedition.io.file.FileSystemRegistry;
import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.List;

/**
 * Lists the phone's memory roots, then a folder's subfolders; OK picks the folder shown as the
 * one that the new theme goes into and opens the value form.
 */
public final class ThemeSelector
    extends List
    implements CommandListener {

  private Display display;
  private LangBundle lang;
  /**
   * Folder whose subfolders are listed, with its trailing '/' (such as "E:/pics/"); null while
   * the roots are listed.
   */
  private String path;

  /**
   * Mode 0, picking the folder for a new theme, is the only mode there is.
   */
  public ThemeSelector(Display display, LangBundle lang, int mode) {
    super(lang.getString("ttlSelectFolder"), List.IMPLICIT);
    this.display = display;
    this.lang = lang;
    addCommand(ThemeBuilder.ok);
    addCommand(ThemeBuilder.back);
    setCommandListener(this);
    display.setCurrent(this);
    show(null);
  }

  /**
   * A folder's list starts with the entry that goes up, at index 0.
   */
  private void show(String folder) {
    deleteAll();
    path = folder;
    setTitle(folder == null ? lang.getString("ttlSelectFolder") : folder);
    try {
      Enumeration en;
      FileConnection fc = null;
      if (folder == null) {
        en = FileSystemRegistry.listRoots();
      } else {
        // ".." is always index 0 of a folder's list, and commandAction takes index 0 as going up.
        append("..", ThemeBuilder.uproot);
        fc = (FileConnection) Connector.open("file:///" + folder, Connector.READ);
        en = fc.list();
      }
      while (en.hasMoreElements()) {
        String name = (String) en.nextElement();
        if (folder == null) {
          append(name, ThemeBuilder.disk);
        } else if (name.endsWith("/")) {
          append(name, ThemeBuilder.folder);
        }
      }
      if (fc != null) {
        fc.close();
      }
    } catch (Exception e) {
      // The alert returns to this list, which keeps the entries added before the error.
      display.setCurrent(new Alert(lang.getString("Error"), e.toString(), null, AlertType.ERROR), this);
    }
  }

  public void commandAction(Command c, Displayable d) {
    int i = getSelectedIndex();
    // getSelectedIndex is -1 on an empty list.
    if (c == List.SELECT_COMMAND && i >= 0) {
      if (path == null) {
        // A root name such as "E:/" already ends in '/' and becomes the path itself.
        show(getString(i));
      } else if (i == 0) {
        // Searching from length - 2 passes over the trailing '/': "E:/pics/" cuts at 2 to "E:/",
        // while "E:/" finds none and goes back to the roots.
        int cut = path.lastIndexOf('/', path.length() - 2);
        show(cut < 0 ? null : path.substring(0, cut + 1));
      } else {
        // Subfolder names end in '/', so the path keeps its trailing '/'.
        show(path + getString(i));
      }
    }
    // The folder is handed on without its trailing '/'.
    if (c == ThemeBuilder.ok && path != null) {
      // "E:/themes/" goes on as "E:/themes"; OK while the roots are listed does nothing.
      new ThemeEditForm(display, lang, path.substring(0, path.length() - 1), this);
    }
    if (c == ThemeBuilder.back) {
      ThemeBuilder.setMainMenu();
    }
  }
}
