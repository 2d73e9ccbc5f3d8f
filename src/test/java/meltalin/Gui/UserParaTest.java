/*
 * Uses the admin frame made in setup and edits user and motor parameters through the database
 * dialogs. It then checks the header images and which menu items show in new frames. load adds a
 * row, selects it and stores a PNG in its BLOB cell through the file-load button and file chooser.
 */
package meltalin.Gui;

import static org.junit.Assert.*;

import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;
import javax.swing.JFileChooser;
import javax.swing.JTable;

import org.junit.BeforeClass;
import org.junit.Test;

import meltalin.Derby.DBMotorModel;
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
  public void logoAndFotoLoadedThroughTheDialogsShowInTheHeader() throws Exception {
    File png = new File("logo.png").getAbsoluteFile();
    // A 37 by 11 image whose width 37 identifies it in the header's icons.
    ImageIO.write(new BufferedImage(37, 11, BufferedImage.TYPE_INT_RGB), "png", png);
    load(open(fr, "MainFrame.jMUser.text"), "dbuserpara", png, "Name", "Logo", "DBUserID", "" + Para.getDefault().getUser().getId());
    long model = DBMotorModel.findByDescription(f, "BHL 2").getId();
    load(open(fr, "MainFrame.jMMotoren.text"), "dbmotorpara", png, "Name", "Foto", "DBMotorModelID", "" + model);
    // Reinitialises user and motor parameters so the new frame reads the stored images.
    MotorDB.reInitAllUserPara();
    MotorDB.reInitAllMotorPara();
    HeaderPanel h = all(frame(true), HeaderPanel.class).get(0);
    assertEquals(37, h.lblLogo.getIcon().getIconWidth());
    // The photo label is null until a model with a photo is chosen.
    assertNull(h.lblFoto);
    edt(() -> {
      h.cBType.setSelectedItem("BHL");
      h.cBModel.setSelectedItem("BHL 2");
    });
    assertEquals(37, h.lblFoto.getIcon().getIconWidth());
  }

  /** Adds the row of the pairs in the dialog's table and loads the file into its BLOB cell. */
  static void load(DBViewDialog d, String table, File png, String... pairs) throws Exception {
    JTable t = table(d, table);
    newRow(d, pairs);
    // pairs[1] is the Name value, used to find the new row.
    select(t, row(t, "Name", pairs[1]));
    click(button(d, res("dateiladen")));
    JFileChooser c = waitFor(JFileChooser.class);
    edt(() -> { c.setSelectedFile(png); c.approveSelection(); });
    waitGone(c);
    edt(d::dispose);
  }

  @Test
  public void rightSetToZeroHidesItsMenuItemInNewMainFrame() throws Exception {
    DBViewDialog d = open(fr, "MainFrame.jMUser.text");
    JTable t = table(d, "dbuserpara");
    // Sets the Text right of the current admin to 0, so a new frame lacks Texte but keeps Motoren.
    edit(t, row(t, "Name", "Text"), col(t, "ValueInt"), "0");
    edt(d::dispose);
    MainFrame admin = frame(true);
    assertNull(item(admin, "MainFrame.jMTexte.text"));
    assertNotNull(item(admin, "MainFrame.jMMotoren.text"));
  }
}
