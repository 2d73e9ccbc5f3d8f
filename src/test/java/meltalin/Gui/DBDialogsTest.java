/*
 * Opens each database menu entry of the main window as admin. The table names offered in the
 * dialog's combo box must match the expected set exactly, and the first table must show columns.
 */
package meltalin.Gui;

import static org.junit.Assert.*;

import java.util.Set;
import java.util.TreeSet;

import javax.swing.JComboBox;
import javax.swing.JTable;

import org.junit.BeforeClass;
import org.junit.Test;

import meltalin.Gui.DBView.DBViewDialog;

public class DBDialogsTest extends GuiHelper {
  @BeforeClass
  public static void init() throws Exception {
    setUp("dialogs");
  }

  @Test
  public void eachDialogOpensWithItsTables() throws Exception {
    MainFrame fr = frame(true);
    check(fr, "MainFrame.jMMotoren.text", "dbmotortype", "dbmotormodel", "dbmotorpara", "dbmotorpararegister");
    check(fr, "MainFrame.jMTexte.text", "dbtext");
    check(fr, "MainFrame.jMUser.text", "dbuser", "dbuserpara", "dbusermotormodelrel");
    check(fr, "MainFrame.jMSysPara.text", "dbsyspara");
    check(fr, "MainFrame.mntmDerbydb.text", "dbversion", "dbuser", "dbuserpara", "dbsyspara", "dbmotortype",
        "dbmotormodel", "dbmotorpara", "dbmotorpararegister", "dbusermotormodelrel", "dbtext");
  }

  void check(MainFrame fr, String key, String... tables) throws Exception {
    DBViewDialog d = open(fr, key);
    JComboBox<?> cb = all(d, JComboBox.class).get(0);
    Set<String> names = new TreeSet<String>();
    // Lower-cased into a TreeSet, so case and order do not matter, and a name listed twice counts
    // once.
    for (int i = 0; i < cb.getItemCount(); i++) names.add(cb.getItemAt(i).toString().toLowerCase());
    assertEquals(new TreeSet<String>(java.util.Arrays.asList(tables)), names);
    assertTrue(all(d, JTable.class).get(0).getColumnCount() > 0);
    // Disposed on the event thread before the next menu entry. Otherwise waitFor could return this
    // dialog again.
    edt(d::dispose);
  }
}
