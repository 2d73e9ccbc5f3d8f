/*
 * Logs in through the Einloggen menu and LoginDialog, then checks the title, the error for a bad
 * password and which menu items each user's rights show. login fills both fields on the event
 * thread and clicks OK. It returns the dialog so the caller can wait for it to close or answer the
 * error first.
 */
package meltalin.Gui;

import static org.junit.Assert.*;

import org.junit.BeforeClass;
import org.junit.Test;

public class LoginTest extends GuiHelper {
  @BeforeClass
  public static void init() throws Exception {
    setUp("login");
  }

  LoginDialog login(MainFrame fr, String password) throws Exception {
    return login(fr, "admin", password);
  }

  LoginDialog login(MainFrame fr, String user, String password) throws Exception {
    click(fr.jMEinloggen);
    LoginDialog d = waitFor(LoginDialog.class);
    // The fields are set on the event thread, where Swing components are changed.
    edt(() -> { d.jTFBenutzer.setText(user); d.jPFPasswort.setText(password); });
    click(d.jBOK);
    return d;
  }

  @Test
  public void adminLoginSetsTitleAndShowsParameterAndDatenbank() throws Exception {
    MainFrame fr = frame(false);
    waitGone(login(fr, "admin"));
    assertEquals(res("titel") + " - Admin", fr.getTitle());
    assertNotNull(item(fr, "MainFrame.jMParameter.text"));
    assertNotNull(item(fr, "MainFrame.mnDatenbank.text"));
  }

  @Test
  public void wrongPasswordShowsErrorAndChangesNothing() throws Exception {
    MainFrame fr = frame(false);
    String title = fr.getTitle();
    int menus = fr.getJMenuBar().getMenuCount();
    LoginDialog d = login(fr, "falsch");
    // answer() returns and closes the error message; the login dialog itself stays open.
    assertEquals(res("loginfehler"), answer());
    assertTrue(d.isShowing());
    click(d.jBAbbrechen);
    waitGone(d);
    assertNull(d.getActiveUser());
    assertEquals(title, fr.getTitle());
    assertEquals(menus, fr.getJMenuBar().getMenuCount());
  }

  @Test
  public void aLaterLoginShowsOnlyTheNewUsersItemsEachWithOneListener() throws Exception {
    // Adds user Texter with a password and gives it only the Text right, set to 1.
    f.executeUpdate("insert into dbuser (Name, ManagerUser, ManagerPassword) values (?, ?, ?)", new Object[] { "Texter", "texter", "t" });
    f.executeUpdate("insert into dbuserpara (Name, DBUserID, ValueInt) select 'Text', DBUserID, 1 from dbuser where Name = ?", new Object[] { "Texter" });
    MainFrame fr = frame(false);
    waitGone(login(fr, "admin"));
    // A second admin login must not add a second listener to the Motoren item.
    waitGone(login(fr, "admin"));
    assertEquals(1, item(fr, "MainFrame.jMMotoren.text").getActionListeners().length);
    waitGone(login(fr, "texter", "t"));
    // Texter has no Motoren right, so that item is gone while Texte shows.
    assertNull(item(fr, "MainFrame.jMMotoren.text"));
    assertNotNull(item(fr, "MainFrame.jMTexte.text"));
  }
}
