/*
 * Shared steps for the Swing tests. setUp must run first: it sets German texts and a fresh
 * database and fills f for direct SQL checks. frame builds the main window on the event thread.
 * The other helpers find components by searching containers recursively, poll Window.getWindows
 * until a window shows, and use invokeLater for clicks and edits, so that a modal dialog does not
 * block the test thread.
 */
package meltalin.Gui;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.security.Permission;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.ResourceBundle;

import javax.swing.AbstractButton;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import meltalin.Main;
import meltalin.Derby.DBHome;
import meltalin.Derby.DBUser;
import meltalin.Derby.DerbyFactory;
import meltalin.Gui.DBView.DBViewDialog;
import meltalin.Motor.MotorDB;
import meltalin.Para.Para;

/** Shared setup and Swing steps of the window tests. */
public class GuiHelper {
  /**
   * Set by setUp and shared by every test class that extends this helper.
   */
  static DerbyFactory f;

  /** A fresh database in folder name (DBHome), German texts. */
  static void setUp(String name) throws Exception {
    // ResourceBundle uses the default locale, so res() then returns the German texts that menus
    // and buttons show.
    Locale.setDefault(Locale.GERMAN);
    DBHome.fresh(name);
    f = MotorDB.getFactory();
  }

  /**
   * Volatile, because the thread that calls System.exit writes it and the test thread reads it.
   */
  static volatile Integer exit;

  /** System.exit no longer ends the test JVM: it throws and keeps its status for exitStatus(). */
  static void catchExit() {
    System.setSecurityManager(new SecurityManager() {
      // Left empty so that every other permission check passes.
      public void checkPermission(Permission p) {
      }

      public void checkExit(int status) {
        exit = status;
        throw new SecurityException("exit " + status);
      }
    });
  }

  static int exitStatus() throws Exception {
    // Waits at most 200 × 50 ms (10 s). If no exit came, the unboxing below throws
    // NullPointerException.
    for (int i = 0; i < 200 && exit == null; i++) Thread.sleep(50);
    int status = exit;
    // Cleared so the next exitStatus waits for a new exit.
    exit = null;
    return status;
  }

  /** The main window once Main has shown it and closed its wait window. */
  static MainFrame started() throws Exception {
    // Up to 600 × 100 ms (60 s). The window counts only once it is showing and the wait window has
    // been disposed.
    for (int i = 0; i < 600; i++) {
      MainFrame fr = Main.getFrame();
      if (fr != null && fr.isShowing() && !Main.frameStart.isDisplayable()) return fr;
      Thread.sleep(100);
    }
    throw new AssertionError("kein Hauptfenster");
  }

  static String res(String key) {
    return ResourceBundle.getBundle("res.Res").getString(key);
  }

  static MainFrame frame(boolean admin) throws Exception {
    // Sets the admin before the window is built, so MainFrame is constructed for that user.
    if (admin) Para.getDefault().setUser(DBUser.get(f, "admin", "admin"));
    MainFrame[] fr = new MainFrame[1];
    // The one-element array carries the window out of the lambda, which builds it on the event
    // thread.
    edt(() -> fr[0] = new MainFrame());
    return fr[0];
  }

  static void edt(Runnable r) throws Exception {
    SwingUtilities.invokeAndWait(r);
  }

  /** Later on the event thread, as a modal dialog blocks. */
  static void click(AbstractButton b) {
    SwingUtilities.invokeLater(b::doClick);
  }

  static <T extends Component> List<T> all(Container c, Class<T> cls) {
    List<T> list = new ArrayList<T>();
    for (Component x : c.getComponents()) {
      if (cls.isInstance(x)) list.add(cls.cast(x));
      // Depth first: a matching container is added before its own matches, so get(0) is the first
      // in that order.
      if (x instanceof Container) list.addAll(all((Container) x, cls));
    }
    return list;
  }

  static JButton button(Container c, String text) {
    // null when no button has exactly that text.
    for (JButton b : all(c, JButton.class)) if (text.equals(b.getText())) return b;
    return null;
  }

  /** The shown cls window, or the first cls in a shown window. */
  static <T extends Component> T waitFor(Class<T> cls) throws Exception {
    // Up to 100 rounds of 100 ms (10 s).
    for (int i = 0; i < 100; i++) {
      for (Window w : Window.getWindows()) {
        // Windows that are not showing, such as disposed dialogs, are skipped.
        if (!w.isShowing()) continue;
        if (cls.isInstance(w)) return cls.cast(w);
        List<T> list = all(w, cls);
        if (!list.isEmpty()) return list.get(0);
      }
      Thread.sleep(100);
    }
    throw new AssertionError("nicht gezeigt: " + cls.getSimpleName());
  }

  static void waitGone(Component c) throws Exception {
    while (c.isShowing()) Thread.sleep(50);
    edt(() -> {});
  }

  /** Clicks the first button of the message box; gives its message. */
  static Object answer() throws Exception {
    JOptionPane p = waitFor(JOptionPane.class);
    click(all(p, JButton.class).get(0));
    waitGone(p);
    // The message is read after the box has closed.
    return p.getMessage();
  }

  static JMenuItem item(MainFrame fr, String key) {
    JMenuBar mb = fr.getJMenuBar();
    for (int i = 0; i < mb.getMenuCount(); i++) {
      // A top-level menu can match by itself, or one of its items can.
      if (res(key).equals(mb.getMenu(i).getText())) return mb.getMenu(i);
      for (int j = 0; j < mb.getMenu(i).getItemCount(); j++)
        if (res(key).equals(mb.getMenu(i).getItem(j).getText())) return mb.getMenu(i).getItem(j);
    }
    return null;
  }

  static DBViewDialog open(MainFrame fr, String key) throws Exception {
    click(item(fr, key));
    return waitFor(DBViewDialog.class);
  }

  static JTable table(DBViewDialog d, String name) throws Exception {
    JComboBox<?> cb = all(d, JComboBox.class).get(0);
    edt(() -> {
      // Compares names case-insensitively. If nothing matches, the selection stays as it was.
      for (int i = 0; i < cb.getItemCount(); i++)
        if (name.equalsIgnoreCase(cb.getItemAt(i).toString())) cb.setSelectedIndex(i);
    });
    return all(d, JTable.class).get(0);
  }

  static int col(JTable t, String name) {
    // -1 when no column has that name.
    for (int c = 0; c < t.getColumnCount(); c++) if (name.equalsIgnoreCase(t.getColumnName(c))) return c;
    return -1;
  }

  static int row(JTable t, String column, Object value) {
    // Matches with equals, so the type must fit: Integer 1 does not equal "1".
    for (int r = 0; r < t.getRowCount(); r++) if (value.equals(t.getValueAt(r, col(t, column)))) return r;
    return -1;
  }

  static void edit(JTable t, int r, int c, String text) {
    // invokeLater rather than waiting, because stopping the edit can open a modal message box that
    // would block invokeAndWait.
    SwingUtilities.invokeLater(() -> {
      t.editCellAt(r, c);
      ((JTextField) t.getEditorComponent()).setText(text);
      // Stopping the edit commits the typed text to the table model.
      t.getCellEditor().stopCellEditing();
    });
  }

  static void select(JTable t, int r) throws Exception {
    edt(() -> t.setRowSelectionInterval(r, r));
  }

  /** Fills the new-row form with column, value pairs; OK. */
  static void newRow(DBViewDialog d, String... pairs) throws Exception {
    // The form is modal, so the click is queued and the test thread goes on to waitFor.
    click(button(d, res("neu")));
    JOptionPane p = waitFor(JOptionPane.class);
    edt(() -> {
      // Each label is matched case-insensitively against the column names in pairs, and its
      // setLabelFor field gets the value that follows. pairs must have an even length.
      for (JLabel l : all(p, JLabel.class))
        for (int i = 0; i < pairs.length; i += 2)
          if (pairs[i].equalsIgnoreCase(l.getText())) ((JTextField) l.getLabelFor()).setText(pairs[i + 1]);
    });
    // The first button of the box is taken as OK.
    click(all(p, JButton.class).get(0));
    waitGone(p);
  }
}
