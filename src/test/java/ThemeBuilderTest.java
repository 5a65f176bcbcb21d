/*
 * Drives the MIDlet through its screens in one emulator, with the temporary phone folder and the
 * display handle shared in static fields. The tests run in name order, so each starts on the
 * screen the one before left: a_ and b_ both end on the menu, and z_ ends the MIDlet. The helpers
 * fire commands through the emulator's DisplayAccess and poll the current screen rather than wait
 * on an event.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.zip.ZipFile;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.StringItem;
import javax.microedition.midlet.MIDlet;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;
import org.microemu.app.launcher.Launcher;

/**
 * Starts ThemeBuilder in headless MicroEmulator, FileConnection on, with the memory roots in a
 * temporary folder, and runs the jobs as a user does, the exit last.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class ThemeBuilderTest {

  /**
   * Stands in as user.home; the emulator's E: and C: roots are folders beneath it.
   */
  static File phone;
  static MIDlet midlet;
  static DisplayAccess access;

  @BeforeClass
  public static void start() throws Exception {
    // A temporary file is made and deleted only to get a fresh unique name, which mkdirs then
    // turns into a folder.
    phone = File.createTempFile("phone", "");
    phone.delete();
    new File(phone, ".microemulator/filesystem/E:").mkdirs();
    new File(phone, ".microemulator/filesystem/C:").mkdirs();
    // Set before the emulator starts, so it finds its file system under the phone folder.
    System.setProperty("user.home", phone.getPath());
    Headless.main(new String[] {"--usesystemclassloader", "--impl",
        "org.microemu.cldc.file.FileSystem", "ThemeBuilder"});
    // Waits at most 100 × 50 ms, 5 s, for the main menu list, then goes on either way.
    for (int i = 0; i < 100 && !(current() instanceof List); i++) {
      Thread.sleep(50);
    }
    midlet = MIDletBridge.getCurrentMIDlet();
    access = MIDletBridge.getMIDletAccess(midlet).getDisplayAccess();
  }

  static Displayable current() {
    MIDlet m = MIDletBridge.getCurrentMIDlet();
    // Null until a MIDlet is running.
    return m == null ? null : Display.getDisplay(m).getCurrent();
  }

  /** Fires a command on a screen, as its soft key does, and waits until another is shown. */
  static Displayable press(Command c, Displayable d) throws Exception {
    Displayable before = current();
    access.commandAction(c, d);
    // Waits at most 100 × 20 ms, 2 s; if no other screen appears it returns the same one, which
    // the caller's cast or assertSame then catches.
    for (int i = 0; i < 100 && current() == before; i++) {
      Thread.sleep(20);
    }
    return current();
  }

  static Displayable press(Command c) throws Exception {
    return press(c, current());
  }

  static Displayable choose(int index) throws Exception {
    ((List) current()).setSelectedIndex(index, true);
    // An implicit list reacts to SELECT_COMMAND, so this picks the entry as the select key does.
    return press(List.SELECT_COMMAND);
  }

  @Test
  public void a_menuHelpAboutAndBack() throws Exception {
    List menu = (List) current();
    assertEquals("Trình tạo chủ đề", menu.getTitle());
    // Index 0 opens the folder list, 1 help, 2 about and 3 exits; the other tests choose by these
    // indexes.
    assertEquals(4, menu.size());
    assertEquals("Thoát", menu.getString(3));
    // Icons load although the class that holds them is set up before the MIDlet runs.
    assertEquals(32, menu.getImage(3).getWidth());
    assertTrue(menu.getTicker().getString().length() > 0);
    Form help = (Form) choose(1);
    assertEquals(6, help.size());
    // Back must return the very same menu object, not a new one.
    assertSame(menu, press(ThemeBuilder.back));
    Form about = (Form) choose(2);
    assertEquals("Trình tạo chủ đề .nth\n\n© Example Studio, 2010",
        ((StringItem) about.get(0)).getText());
    assertSame(menu, press(ThemeBuilder.back));
  }

  /** Sets the value form's field whose label is given. */
  static void fill(Form form, String label, String value) {
    for (int i = 0; i < form.size(); i++) {
      // Labels are the node name, a space and the attribute name, as ThemeEditForm builds them,
      // such as "colours colour1".
      if (form.get(i).getLabel().equals(label)) {
        ((InputField) form.get(i)).setString(value);
        return;
      }
    }
    fail("no field " + label);
  }

  /** Selects a folder list's entry; the list shows the folder's contents in place. */
  static void open(List list, String entry) {
    for (int i = 0; i < list.size(); i++) {
      if (list.getString(i).equals(entry)) {
        list.setSelectedIndex(i, true);
        // No waiting is needed, since ThemeSelector refills this same list in place.
        access.commandAction(List.SELECT_COMMAND, list);
        return;
      }
    }
    fail("no entry " + entry);
  }

  static String read(ZipFile zip, String name) throws Exception {
    InputStream in = zip.getInputStream(zip.getEntry(name));
    // The buffer takes the entry's stored size; readFully keeps reading where a single read could
    // return fewer bytes.
    byte[] b = new byte[(int) zip.getEntry(name).getSize()];
    new DataInputStream(in).readFully(b);
    return new String(b, "UTF-8");
  }

  @Test
  public void b_createTheme() throws Exception {
    File e = new File(phone, ".microemulator/filesystem/E:");
    new File(e, "pics").mkdirs();
    new File(e, "themes").mkdirs();
    FileOutputStream out = new FileOutputStream(new File(e, "pics/bg.png"));
    out.write("background".getBytes());
    out.close();
    // This name has a non-ASCII letter and a space.
    out = new FileOutputStream(new File(e, "pics/nền 1.png"));
    out.write("wallpaper".getBytes());
    out.close();

    List folders = (List) choose(0);
    open(folders, "E:/");
    open(folders, "pics/");
    // ".." cuts "E:/pics/" at the '/' before its trailing one, index 2, giving "E:/" again.
    open(folders, "..");
    open(folders, "themes/");
    assertEquals("E:/themes/", folders.getTitle());
    // OK hands on "E:/themes" without its trailing '/'.
    Form values = (Form) press(ThemeBuilder.ok);
    ((InputField) values.get(0)).setString("demo");
    fill(values, "background main_default_bg", "E:/pics/nền 1.png");
    fill(values, "background idle_default_bg", "E:/pics/bg.png");
    fill(values, "colours colour1", "FF0000");
    fill(values, "menu_item image", "E:/pics/bg.png");
    Form export = (Form) press(ThemeBuilder.save);
    assertEquals("E:/themes/demo.nth", export.getTitle());
    // Fired without press, so the test goes straight on to read the archive.
    access.commandAction(ThemeBuilder.create, export);

    ZipFile zip = new ZipFile(new File(e, "themes/demo.nth"));
    // Two images and the descriptor: the file both bg fields and menu_item use is stored once, and
    // the non-ASCII name is stored as 0.png.
    assertEquals(3, zip.size());
    assertEquals("wallpaper", read(zip, "0.png"));
    assertEquals("background", read(zip, "bg.png"));
    assertEquals("<?xml version=\"1.0\"?>\n<theme name=\"demo\" version=\"2.0\">\n"
        + "<background  main_default_bg=\"0.png\"  idle_default_bg=\"bg.png\"/>\n"
        + "<colours  colour1=\"FF0000\"/>\n"
        + "<menu_item  id=\"1\"  image=\"bg.png\"/>\n</theme>", read(zip, "theme_descriptor.xml"));
    zip.close();

    // The values form comes back as it was, with the fields already filled.
    assertSame(values, press(ThemeBuilder.back));
    fill(values, "colours colour2", "E:/pics/missing.png");
    export = (Form) press(ThemeBuilder.save);
    // The added path names no file, so creating now shows an error alert.
    assertTrue(press(ThemeBuilder.create, export) instanceof Alert);
    assertEquals("Trình tạo chủ đề", press(ThemeBuilder.menu, export).getTitle());
  }

  @Test
  public void c_scaleImageAveragesBlocks() {
    // A 4×2 image halved to 2×1 averages each 2×2 block: blue 0x10, 0x30, 0x30, 0x50 sum to 192, /
    // 4 = 0x30; 0xa0, 0xa0, 0x00, 0x20 sum to 352, / 4 = 0x58.
    int[] argb = {0xff000010, 0xff000030, 0xff0000a0, 0xff0000a0,
                  0xff000030, 0xff000050, 0xff000000, 0xff000020};
    Image half = ZipWriter.scaleImage(Image.createRGBImage(argb, 4, 2, true), 2, 1);
    int[] out = new int[2];
    half.getRGB(out, 0, 2, 0, 0, 2, 1);
    assertEquals(0xff000030, out[0]);
    assertEquals(0xff000058, out[1]);
  }

  @Test
  public void z_exitEndsTheMidlet() throws Exception {
    // Index 3 is the exit entry; this test is named to run last, as no screen is left after it.
    choose(3);
    // The emulator goes back to its own launcher once the MIDlet has ended.
    assertTrue(MIDletBridge.getCurrentMIDlet() instanceof Launcher);
  }
}
