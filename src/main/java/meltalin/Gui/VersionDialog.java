package meltalin.Gui;

import java.awt.Frame;
import java.util.ResourceBundle;

/**
 * Shows the program's title, the version from the jar's manifest and the Java version.
 */
public class VersionDialog extends BootInfoDialog {
  private static final long serialVersionUID = -1830962880591394611L;

  public VersionDialog(Frame frame, String title, boolean modal) {
    super(frame, title, modal, getText());
  }

  static String getText() {
    ResourceBundle res = ResourceBundle.getBundle("res.Res");
    return res.getString("titel") + "\n"
        + res.getString("version") + ": " + VersionDialog.class.getPackage().getImplementationVersion() + "\n"
        + "Java: " + getJavaVersion();
  }
}
