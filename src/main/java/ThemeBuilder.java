/*
 * Runs as the application's entry point: its static images load from /images/ when the class
 * initializes, and startApp shrinks them on small screens, loads the language bundle, creates the
 * shared commands and builds the main menu, help and about screens before showing the menu. Other
 * screens reuse these static commands and images and come back through setMainMenu, which reaches
 * the running instance through a static field. commandAction dispatches on the main menu's
 * selected index and returns to the menu on any command from the help or about form.
 */
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.Ticker;
import javax.microedition.midlet.MIDlet;

public class ThemeBuilder extends MIDlet implements CommandListener {
  
  /**
   * Set by the constructor; setMainMenu throws a NullPointerException if it is called before the
   * MIDlet is constructed.
   */
  private static ThemeBuilder instance;
  private Display display;
  private Form aboutForm;
  private Form helpForm;
  private List mainMenu;
  private LangBundle lang;
  //######## Commands
  public static Command ok;
  public static Command back;
  public static Command save;
  public static Command view;
  public static Command list;
  public static Command menu;
  public static Command delete;
  public static Command crtfolder;
  public static Command rename;
  public static Command create;
  public static Command palet;
  public static Command change;
  public static Command cancel;
  public static Command info;
  public static Command icons;
  //######## Images
  public static Image file = loadImage("file.png");
  public static Image theme = loadImage("theme.png");
  public static Image disk = loadImage("disk.png");
  public static Image folder = loadImage("folder.png");
  public static Image music = loadImage("music.png");
  public static Image image = loadImage("image.png");
  public static Image up = loadImage("up.png");
  public static Image down = loadImage("down.png");
  public static Image sets = loadImage("sets.png");
  public static Image hlp = loadImage("help.png");
  public static Image abt = loadImage("about.png");
  public static Image exit = loadImage("exit.png");
  public static Image uproot = loadImage("uproot.png");
  //################# Paths
  public static final String img_folder = "/images/";
  public static final String lang_folder = "/lang/";

  public ThemeBuilder() {
    instance = this;
    display = Display.getDisplay(this);
  }

  public void startApp() {
    // Screens at most 128 wide or 160 high count as small: 128x160 qualifies, while 176x208 keeps
    // the full-size icons.
    DeviceInfo d = new DeviceInfo(display,getAppProperty("MIDlet-Version"));
    // Thu nhỏ biểu tượng trên màn hình nhỏ
    if (d.width <= 128 || d.height <= 160)
    {
      // Icons become 16x16 through scaleIcon; the up and down arrows become 6 wide by 4 high.
      file = ZipWriter.scaleIcon(file);
      theme = ZipWriter.scaleIcon(theme);
      disk = ZipWriter.scaleIcon(disk);
      folder = ZipWriter.scaleIcon(folder);
      music = ZipWriter.scaleIcon(music);
      image = ZipWriter.scaleIcon(image);
      up = ZipWriter.scaleImage(up, 6, 4);
      down = ZipWriter.scaleImage(down, 6, 4);
      sets = ZipWriter.scaleIcon(sets);
      hlp = ZipWriter.scaleIcon(hlp);
      abt = ZipWriter.scaleIcon(abt);
      exit = ZipWriter.scaleIcon(exit);
      uproot = ZipWriter.scaleIcon(uproot);
    }
    // Every label below comes from this bundle; a key the bundle lacks yields an empty string
    // rather than an error.
    lang = new LangLoader(lang_folder).load();
    // The commands are static and created here, so screens that read them, such as ThemeExportForm
    // in its field initializers, must be built only after startApp has run.
    ok = new Command(lang.getString("cmdOK"), Command.OK, 1);
    back = new Command(lang.getString("cmdBack"), Command.BACK, 1);
    save = new Command(lang.getString("cmdSave"), Command.SCREEN, 1);
    view = new Command(lang.getString("cmdView"), Command.ITEM, 1);
    list = new Command(lang.getString("cmdList"), Command.BACK, 1);
    menu = new Command(lang.getString("cmdMenu"), Command.SCREEN, 1);
    delete = new Command(lang.getString("cmdDelete"), Command.SCREEN, 1);
    crtfolder = new Command(lang.getString("cmdCreateFolder"), Command.SCREEN, 1);
    rename = new Command(lang.getString("cmdRename"), Command.SCREEN, 1);
    create = new Command(lang.getString("cmdCreate"), Command.OK, 1);
    palet = new Command(lang.getString("cmdPalet"), Command.ITEM, 1);
    change = new Command(lang.getString("cmdChange"), Command.SCREEN, 1);
    cancel = new Command(lang.getString("cmdCancel"), Command.CANCEL, 1);
    info = new Command(lang.getString("cmdInfo"), Command.SCREEN, 1);
    icons = new Command(lang.getString("cmdIcons"), Command.SCREEN, 1);
    // In an IMPLICIT list a selection is delivered to commandAction, and the order of the four
    // appends fixes the indexes 0 to 3 tested there.
    mainMenu = new List(lang.getString("ttlMainMenu"), List.IMPLICIT);
    mainMenu.setTicker(new Ticker(lang.getString("ticker")));
    mainMenu.append(lang.getString("lstCreate"), file);
    mainMenu.append(lang.getString("lstHelp"), hlp);
    mainMenu.append(lang.getString("lstAbout"), abt);
    mainMenu.append(lang.getString("lstExit"), exit);
    mainMenu.setCommandListener(this);
    aboutForm = new Form(lang.getString("ttlAbout"));
    aboutForm.setTicker(new Ticker(lang.getString("ticker")));
    aboutForm.append(lang.getString("txtAbout")+"\n\n© Example Studio, 2010");
    aboutForm.addCommand(back);
    aboutForm.setCommandListener(this);
    helpForm = new Form(lang.getString("ttlHelp"));
    helpForm.setTicker(new Ticker(lang.getString("ticker")));
    helpForm.append(lang.getString("txtHelp1"));
    helpForm.append(lang.getString("txtHelp2"));
    helpForm.append(lang.getString("txtHelp3"));
    helpForm.append(lang.getString("txtHelp4"));
    helpForm.append(lang.getString("txtHelp5"));
    helpForm.append(lang.getString("txtHelp6"));
    helpForm.addCommand(back);
    helpForm.setCommandListener(this);
    showMainMenu();
  }

  public void pauseApp() {
  }

  public void destroyApp(boolean flag) {
    notifyDestroyed();
  }

  public static void setMainMenu() {
    instance.showMainMenu();
  }

  private void showMainMenu() {
    // Requests garbage collection before the menu is shown, so memory held by screens just left
    // can be reclaimed.
    System.gc();
    display.setCurrent(mainMenu);
  }

  /**
   * For the main menu the command itself is ignored; only the selected index decides the action.
   */
  public void commandAction(Command c, Displayable d) {
    if (d == mainMenu) {
      int k = mainMenu.getSelectedIndex();
      if (k == 0) { // Tạo mới
        // Index 0 hands the display and bundle to a new ThemeSelector; this method does not call
        // setCurrent for it.
        new ThemeSelector(display,lang,0);
      }
      if (k == 1) // Hỗ trợ
      {
        display.setCurrent(helpForm);
      }
      if (k == 2) // Giới thiệu
      {
        about();
      }
      if (k == 3) // Thoát
      {
        // Exiting goes through destroyApp, which calls notifyDestroyed to end the MIDlet.
        destroyApp(true);
      }
    }
    if(d == aboutForm || d == helpForm)
      display.setCurrent(mainMenu);
  }
  public void menu(){
    display.setCurrent(mainMenu);
  }
  public void about(){
    display.setCurrent(aboutForm);
  }

  /**
   * Paths resolve under img_folder, a compile-time constant that is usable here even though it is
   * declared after the image fields; any exception, such as a missing resource, yields null.
   */
  private static Image loadImage(String s) {
    try {
      return Image.createImage(ThemeBuilder.class.getResourceAsStream(img_folder + s));
    } catch (Exception e) {
      return null;
    }
  }
  
}
