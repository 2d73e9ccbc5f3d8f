/*
 * Asks for a name and password and looks the pair up with DBUser.get against the motor database.
 * On success, it keeps the user and disposes itself. Callers read getActiveUser after the dialog
 * closes; it stays null after Abbrechen or after closing it with the window button. Labels come
 * from the res.Res bundle, and the components sit at fixed pixel positions.
 */
package meltalin.Gui;

import java.awt.BorderLayout;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ResourceBundle;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;

import meltalin.Derby.DBUser;
import meltalin.Gui.Common.MyMessageBox;
import meltalin.Motor.MotorDB;

/**
 * Asks for user and password. The dialog closes only on a known pair or on Abbrechen.
 */
public class LoginDialog extends JDialog {
  private static final long serialVersionUID = 4419526839022658630L;
  public ResourceBundle res = ResourceBundle.getBundle("res.Res");

  JPanel panel1 = new JPanel();
  JLabel jLBenutzer = new JLabel();
  JTextField jTFBenutzer = new JTextField();
  JLabel jLPasswort = new JLabel();
  JPasswordField jPFPasswort = new JPasswordField();
  JButton jBOK = new JButton();
  JButton jBAbbrechen = new JButton();
  /**
   * Set only by a successful OK, so null means no login took place.
   */
  DBUser activeUser = null;

  public LoginDialog(Frame frame, String title, boolean modal) {
    super(frame, title, modal);
    try {
      setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
      jbInit();
    }
    catch (Exception ex) {
      ex.printStackTrace();
    }
  }

  private void jbInit() throws Exception {
    // With no layout manager, each component is placed only by its setBounds pixels, and resizing
    // the dialog moves nothing.
    panel1.setLayout(null);
    jLBenutzer.setText(res.getString("benutzer"));
    jLBenutzer.setBounds(10, 12, 90, 20);
    jTFBenutzer.setBounds(105, 10, 170, 24);
    jLPasswort.setText(res.getString("passwort"));
    jLPasswort.setBounds(10, 44, 90, 20);
    jPFPasswort.setBounds(105, 42, 170, 24);
    jBOK.setText("OK");
    jBOK.setBounds(45, 78, 100, 26);
    jBOK.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        jBOK_actionPerformed();
      }
    });
    jBAbbrechen.setText(res.getString("abbrechen"));
    jBAbbrechen.setBounds(155, 78, 100, 26);
    jBAbbrechen.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        dispose();
      }
    });
    panel1.add(jLBenutzer);
    panel1.add(jTFBenutzer);
    panel1.add(jLPasswort);
    panel1.add(jPFPasswort);
    panel1.add(jBOK);
    panel1.add(jBAbbrechen);
    this.getContentPane().add(panel1, BorderLayout.CENTER);
    // With OK as the default button, Enter in either text field submits.
    this.getRootPane().setDefaultButton(jBOK);
  }

  /**
   * A wrong pair shows an error and leaves the dialog open.
   */
  void jBOK_actionPerformed() {
    // getPassword gives a char array, which is turned into a String for the lookup; a null result
    // means no matching pair.
    DBUser user = DBUser.get(MotorDB.getFactory(), jTFBenutzer.getText(), new String(jPFPasswort.getPassword()));
    if (user == null) {
      MyMessageBox.ShowErrorMessage(this, res.getString("loginfehler"), res.getString("login"));
      return;
    }
    activeUser = user;
    dispose();
  }

  public DBUser getActiveUser() {
    return activeUser;
  }
}
