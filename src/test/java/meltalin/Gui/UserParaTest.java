package meltalin.Gui;

import static org.junit.Assert.*;

import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;
import javax.swing.JFileChooser;
import javax.swing.JTable;

import org.junit.BeforeClass;
import org.junit.Test;

import meltalin.Gui.DBView.DBViewDialog;
import meltalin.Motor.MotorDB;
import meltalin.Para.Para;

public class UserParaTest extends GuiHelper {
  static MainFrame fr;

  @BeforeClass
  public static void init() throws Exception {
    setUp("userpara");
    fr = frame(true);
  }

  @Test
  public void pngLoadedIntoAdminsLogoIsParasLogo() throws Exception {
    File png = new File("logo.png").getAbsoluteFile();
    ImageIO.write(new BufferedImage(37, 11, BufferedImage.TYPE_INT_RGB), "png", png);
    DBViewDialog d = open(fr, "MainFrame.jMUser.text");
    JTable t = table(d, "dbuserpara");
    newRow(d, "Name", "Logo", "DBUserID", "" + Para.getDefault().getUser().getId());
    select(t, row(t, "Name", "Logo"));
    click(button(d, res("dateiladen")));
    JFileChooser c = waitFor(JFileChooser.class);
    edt(() -> { c.setSelectedFile(png); c.approveSelection(); });
    waitGone(c);
    edt(d::dispose);
    MotorDB.reInitAllUserPara();
    assertEquals(37, Para.getDefault().getBufferedImageLogo().getWidth());
  }

  @Test
  public void rightSetToZeroHidesItsMenuItemInNewMainFrame() throws Exception {
    DBViewDialog d = open(fr, "MainFrame.jMUser.text");
    JTable t = table(d, "dbuserpara");
    edit(t, row(t, "Name", "Text"), col(t, "ValueInt"), "0");
    edt(d::dispose);
    MainFrame admin = frame(true);
    assertNull(item(admin, "MainFrame.jMTexte.text"));
    assertNotNull(item(admin, "MainFrame.jMMotoren.text"));
  }
}
