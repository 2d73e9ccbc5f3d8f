/*
 * Starts the program once in setup with a fresh database and no parameter file, and the tests run
 * in name order on that frame. They check the wait window's labels and that it is disposed, the
 * main window's title, size, menus and header, and that every declared table exists. They also
 * check that a second schema check reports nothing and that the about dialog's OK button lies
 * inside it and closes it. The last two end the program by menu and by close box, each ending with
 * status 0 as recorded by catchExit.
 */
package meltalin.Gui;

import static meltalin.Gui.GuiHelper.*;
import static org.junit.Assert.*;

import java.awt.Dimension;
import java.awt.Rectangle;
import java.awt.event.WindowEvent;
import java.io.File;

import javax.swing.JButton;
import javax.swing.JMenuBar;
import javax.swing.SwingUtilities;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import meltalin.Main;
import meltalin.Com.ComHandler;
import meltalin.Com.MyComHandler;
import meltalin.Derby.DBHome;
import meltalin.Derby.DerbyFactory;
import meltalin.Derby.Creator.DerbyDBCreator;
import meltalin.Derby.Creator.DerbyTable;
import meltalin.Gui.MotorSteuerung.MotorSteuerung_BHL.MotorSteuerungBHLPanel;

/** The program as a user starts it: wait window, main window, about, exit by menu and by close box. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class StartExitTest {
  static MainFrame fr;

  @BeforeClass
  public static void start() throws Exception {
    DBHome.fresh("start");
    // Deletes the parameter file so the start runs without one.
    new File(Main.initParaPath).delete();
    catchExit();
    Main.main(new String[0]);
    fr = started();
  }

  @AfterClass
  public static void end() {
    System.setSecurityManager(null);
  }

  @Test
  public void a_firstStartChecksTheDatabaseAndShowsTheMainWindowWithTheMotorHeader() throws Exception {
    MainWaitFrame w = (MainWaitFrame) Main.frameStart;
    assertEquals(res("starting"), w.label1.getText());
    assertEquals(res("checkdb"), w.label2.getText());
    // The wait window is disposed once the main window is up.
    assertFalse(w.isDisplayable());
    assertEquals(res("titel") + " - Standard", fr.getTitle());
    assertEquals(new Dimension(1000, 750), fr.getSize());
    JMenuBar mb = fr.getJMenuBar();
    assertEquals(3, mb.getMenuCount());
    assertEquals(res("datei"), mb.getMenu(0).getText());
    assertEquals(res("info"), mb.getMenu(1).getText());
    assertEquals(res("optionen"), mb.getMenu(2).getText());
    HeaderPanel h = waitFor(HeaderPanel.class);
    assertEquals(1, h.cBType.getItemCount());
    assertEquals("Standard", h.cBType.getItemAt(0));
    DerbyFactory f = DerbyFactory.getDefault();
    // Every table that DerbyDBCreator declares must exist after the first start.
    for (DerbyTable t : new DerbyDBCreator(f).myTables()) assertTrue(t.getName(), f.checkExists(t.getName()));
  }

  @Test
  public void b_secondStartDoesNoSchemaUpgrade() throws Exception {
    // check() reports into Main.frameStart's labels; an empty label2 means no upgrade step ran.
    MainWaitFrame w = new MainWaitFrame();
    Main.frameStart = w;
    new DerbyDBCreator(DerbyFactory.getDefault()).check();
    assertEquals("", w.label2.getText());
    w.dispose();
  }

  @Test
  public void c_aboutShowsTitleVersionAndJavaAndItsOwnOkButtonWithinItCloses() throws Exception {
    click(fr.jMAbout);
    VersionDialog d = waitFor(VersionDialog.class);
    assertTrue(d.text, d.text.contains(res("titel")));
    assertTrue(d.text, d.text.contains(System.getProperty("java.version")));
    JButton ok = button(d, "OK");
    Rectangle[] at = new Rectangle[2];
    // read on the event thread once the shown window has settled its size and layout
    for (int i = 0; i < 40 && (i == 0 || !at[1].contains(at[0])); i++) {
      if (i > 0) Thread.sleep(50);
      edt(() -> { at[0] = SwingUtilities.convertRectangle(ok.getParent(), ok.getBounds(), d); at[1] = new Rectangle(d.getSize()); });
    }
    assertTrue(at[0] + " in " + at[1], at[1].contains(at[0]));
    click(ok);
    waitGone(d);
    assertFalse(d.isDisplayable());
  }

  @Test
  public void d_exitClosesThePortsShutsDerbyDownAndEndsWithZero() throws Exception {
    // Exits through a second frame, so fr is left for test e.
    MainFrame second = frame(false);
    edt(second::pack);
    ComHandler c = MyComHandler.getDefault().getComHandler();
    assertEquals(ComHandler.STATE_OPEN, c.getState());
    click(second.jMenuFileExit);
    assertEquals(0, exitStatus());
    assertEquals(ComHandler.STATE_CLOSED, c.getState());
    // select yields null once Derby has been shut down.
    assertNull(DerbyFactory.getDefault().select("select * from dbuser"));
  }

  @Test
  public void e_closeBoxStopsTheMotorControlClosesThePortsAndEndsWithZero() throws Exception {
    // Test d closed the ports, so a new default handler is made and must be open.
    MyComHandler.deleteDefault();
    ComHandler c = MyComHandler.getDefault().getComHandler();
    assertEquals(ComHandler.STATE_OPEN, c.getState());
    // Set to true so the check below shows that closing reset it.
    MotorSteuerungBHLPanel.started = true;
    // Posted with invokeLater so this thread can wait for the exit status while the close runs on
    // the event thread.
    SwingUtilities.invokeLater(() -> fr.dispatchEvent(new WindowEvent(fr, WindowEvent.WINDOW_CLOSING)));
    assertEquals(0, exitStatus());
    assertFalse(MotorSteuerungBHLPanel.started);
    assertEquals(ComHandler.STATE_CLOSED, c.getState());
  }
}
