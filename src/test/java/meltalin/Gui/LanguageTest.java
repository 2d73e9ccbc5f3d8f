/*
 * Starts the whole program through Main.main after writing the parameter file, switches the
 * language by menu and checks the restart message, exit status 0 and the rewritten file. The
 * rewritten file is then fed to a second start. catchExit turns System.exit into a
 * SecurityException and records the status. end removes that security manager and deletes the
 * file.
 */
package meltalin.Gui;

import static meltalin.Gui.GuiHelper.*;
import static org.junit.Assert.*;

import java.io.File;
import java.io.FileWriter;
import java.nio.file.Files;
import java.util.Locale;
import java.util.ResourceBundle;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import meltalin.Main;
import meltalin.Derby.DBHome;

/** Optionen > Englisch and back, and the parameter file's rules. */
public class LanguageTest {
  static File para = new File(Main.initParaPath);

  @BeforeClass
  public static void setUp() throws Exception {
    DBHome.fresh("language");
    catchExit();
  }

  @AfterClass
  public static void end() {
    para.delete();
    System.setSecurityManager(null);
  }

  static MainFrame start(String text) throws Exception {
    // The file is written before main so that this start reads it.
    Files.writeString(para.toPath(), text);
    Main.main(new String[0]);
    return started();
  }

  @Test
  public void englishIsSavedEndsTheProgramAndTheNextStartIsEnglishThenGermanBack() throws Exception {
    MainFrame fr = start("# Sprache\r\nLocale=DE\r\n");
    assertEquals("Datei", fr.getJMenuBar().getMenu(0).getText());
    click(fr.jMEnglisch);
    assertEquals("Programm wird neu gestartet!", answer());
    assertEquals(0, exitStatus());
    assertEquals("Locale=EN", Files.readString(para.toPath()).trim());
    // Hides the first start's frame before the second start.
    edt(() -> Main.getFrame().setVisible(false));

    fr = start(Files.readString(para.toPath()));
    assertEquals("File", fr.getJMenuBar().getMenu(0).getText());
    click(fr.jMDeutsch);
    // The restart message is now taken from the English bundle because the program runs in
    // English.
    assertEquals(ResourceBundle.getBundle("res.Res", Locale.ENGLISH).getString("resart"), answer());
    assertEquals(0, exitStatus());
    assertEquals("Locale=DE", Files.readString(para.toPath()).trim());
  }

  @Test
  public void aLineWithoutEqualsEndsTheStart() throws Exception {
    try (FileWriter w = new FileWriter(para)) {
      // A Locale line with no '=' makes the constructor exit with status 0.
      w.write("Locale\r\n");
    }
    try {
      new Main();
      fail("start went on");
    } catch (SecurityException e) {
      assertEquals(0, exitStatus());
    }
  }
}
