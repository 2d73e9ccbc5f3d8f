package meltalin.Gui.DBPara.DBMotor;

import java.awt.Frame;

import meltalin.Gui.DBView.DBViewDialog;

/**
 * Motor types, models, their parameters and registers, in the table editor.
 */
public class DBMotorenDialog extends DBViewDialog {
  private static final long serialVersionUID = 1L;

  public DBMotorenDialog(Frame frame, String title, boolean modal) {
    // Names are matched without regard to case; a name with no table is left out.
    super(frame, title, modal, new String[] {"dbmotortype", "dbmotormodel", "dbmotorpara", "dbmotorpararegister"});
  }
}
