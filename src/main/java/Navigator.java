import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;

/**
 * Remembers the screen that a form opened from, so that its Back returns there.
 */
public class Navigator {

  private static Display display;
  private static Displayable previous;

  /**
   * Called by a screen before it opens the next one; a later call replaces the earlier screen.
   */
  public static void setBack(Display d, Displayable screen) {
    display = d;
    previous = screen;
  }

  public static void back() {
    // display is null until setBack has been called once.
    display.setCurrent(previous);
  }
}
