/*
 * Opens the table editor on the single table dbsyspara, matched by name ignoring case; all editing
 * comes from DBViewDialog.
 */
package meltalin.Gui.DBPara.DBSys;

import java.awt.Frame;

import meltalin.Gui.DBView.DBViewDialog;

/**
 * The system parameters, in the table editor.
 */
public class DBSysParaDialog extends DBViewDialog {
  private static final long serialVersionUID = 1L;

  public DBSysParaDialog(Frame frame, String title, boolean modal) {
    super(frame, title, modal, new String[] {"dbsyspara"});
  }
}
