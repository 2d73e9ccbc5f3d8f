/*
 * Opens the table editor on the single table dbtext, matched by name ignoring case; all editing
 * comes from DBViewDialog.
 */
package meltalin.Gui.DBPara.DBText;

import java.awt.Frame;

import meltalin.Gui.DBView.DBViewDialog;

/**
 * The texts, in the table editor.
 */
public class DBTextDialog extends DBViewDialog {
  private static final long serialVersionUID = 1L;

  public DBTextDialog(Frame frame, String title, boolean modal) {
    super(frame, title, modal, new String[] {"dbtext"});
  }
}
