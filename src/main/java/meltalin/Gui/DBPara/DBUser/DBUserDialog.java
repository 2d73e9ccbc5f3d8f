package meltalin.Gui.DBPara.DBUser;

import java.awt.Frame;

import meltalin.Gui.DBView.DBViewDialog;

/**
 * Users, their rights and parameters, and their motor models, in the table editor.
 */
public class DBUserDialog extends DBViewDialog {
  private static final long serialVersionUID = 1L;

  public DBUserDialog(Frame frame, String title, boolean modal) {
    // Names are matched without regard to case; a name with no table is left out.
    super(frame, title, modal, new String[] {"dbuser", "dbuserpara", "dbusermotormodelrel"});
  }
}
