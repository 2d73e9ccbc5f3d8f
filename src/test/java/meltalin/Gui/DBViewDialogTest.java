/*
 * Opens the full database dialog from one shared main window before each test and disposes it
 * afterwards. The tests edit a cell, add a row through the form and delete a selected row,
 * checking the database directly each time. Text typed into an integer column must be refused with
 * a message, and the old value must stay.
 */
package meltalin.Gui;

import static org.junit.Assert.*;

import javax.swing.JTable;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

import meltalin.Gui.DBView.DBViewDialog;

public class DBViewDialogTest extends GuiHelper {
  /**
   * One main window for the class; each test gets its own dialog.
   */
  static MainFrame fr;
  DBViewDialog d;

  @BeforeClass
  public static void init() throws Exception {
    setUp("dbview");
    fr = frame(true);
  }

  @Before
  public void open() throws Exception {
    d = open(fr, "MainFrame.mntmDerbydb.text");
  }

  @After
  public void close() throws Exception {
    edt(d::dispose);
  }

  Object value(String sql, Object key) {
    // First column of the first row. It throws if the query returns no row.
    return f.select(sql, key).get(0)[0];
  }

  @Test
  public void editedCellIsWrittenAtOnce() throws Exception {
    JTable t = table(d, "dbuser");
    edit(t, row(t, "Name", "Admin"), col(t, "Description"), "Chef");
    // The edit was queued with invokeLater. This empty task waits until it has run.
    edt(() -> {});
    assertEquals("Chef", value("select Description from dbuser where Name = ?", "Admin"));
  }

  @Test
  public void rowAddedThroughForm() throws Exception {
    JTable t = table(d, "dbtext");
    newRow(d, "Name", "Gruss", "German", "Hallo");
    assertEquals("Hallo", value("select German from dbtext where Name = ?", "Gruss"));
    // The new row must also show in the table, not only in the database.
    assertTrue(row(t, "Name", "Gruss") >= 0);
  }

  @Test
  public void selectedRowIsDeleted() throws Exception {
    f.executeUpdate("insert into dbtext (Name) values (?)", "Weg");
    JTable t = table(d, "dbtext");
    select(t, row(t, "Name", "Weg"));
    click(button(d, res("loeschen")));
    edt(() -> {});
    assertEquals(0, f.select("select * from dbtext where Name = ?", "Weg").size());
    assertEquals(-1, row(t, "Name", "Weg"));
  }

  @Test
  public void textInIntColumnIsRefusedAndRowStays() throws Exception {
    JTable t = table(d, "dbuserpara");
    int r = row(t, "Name", "Text");
    edit(t, r, col(t, "ValueInt"), "abc");
    // The refusal comes as a message box starting with the "wertfalsch" text. answer() also closes
    // it.
    assertTrue(answer().toString().startsWith(res("wertfalsch")));
    // Both the cell and the database keep the integer 1.
    assertEquals(1, t.getValueAt(r, col(t, "ValueInt")));
    assertEquals(1, value("select ValueInt from dbuserpara where Name = ?", "Text"));
  }
}
