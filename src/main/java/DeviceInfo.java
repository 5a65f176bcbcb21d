import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Form;

/**
 * Size of the phone's screen as the MIDlet's lists and forms see it.
 */
public class DeviceInfo {

  /**
   * Set once in the constructor and never updated afterwards.
   */
  public int width;
  public int height;

  /**
   * The size is read from a form that is never shown; neither the display nor the MIDlet's
   * version changes it.
   */
  public DeviceInfo(Display display, String version) {
    Form probe = new Form("");
    width = probe.getWidth();
    height = probe.getHeight();
  }
}
