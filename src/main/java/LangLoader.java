import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Vector;

/**
 * Reads the language file, one "key=value" pair a line in UTF-8, into the alternating key and
 * value list that LangBundle takes.
 */
public class LangLoader {

  private String folder;

  public LangLoader(String folder) {
    this.folder = folder;
  }

  /**
   * A missing or unreadable file gives an empty bundle, so every label is "".
   */
  public LangBundle load() {
    Vector lang = new Vector();
    try {
      // folder is joined to the file name with no separator added.
      InputStream in = getClass().getResourceAsStream(folder + "vi.lng");
      // A failure partway through keeps the pairs read before it.
      InputStreamReader reader = new InputStreamReader(in, "UTF-8");
      StringBuffer line = new StringBuffer();
      int c;
      do {
        c = reader.read();
        // The last line needs no newline; a '\r' before '\n' stays at the end of the value.
        if (c == '\n' || c == -1) {
          String s = line.toString();
          int eq = s.indexOf('=');
          // Lines without '=' are skipped; the key ends at the first '='.
          if (eq > 0) {
            lang.addElement(s.substring(0, eq));
            lang.addElement(s.substring(eq + 1));
          }
          line.setLength(0);
        } else {
          line.append((char) c);
        }
      } while (c != -1);
      reader.close();
    } catch (Exception e) {
    }
    return new LangBundle(lang);
  }
}
