package meltalin.Gui;

import java.awt.BorderLayout;
import java.awt.Frame;
import java.util.ResourceBundle;

/**
 * Shows the program's title, the version from the jar's manifest and the Java version. Its panel
 * fills the window, so the OK button stays within the smaller size that MainFrame gives it.
 */
public class VersionDialog extends BootInfoDialog {
  private static final long serialVersionUID = -1830962880591394611L;

  public VersionDialog(Frame frame, String title, boolean modal) {
    super(frame, title, modal, getText());
    // panel1 is added at CENTER so that it fills the window.
    getContentPane().add(panel1, BorderLayout.CENTER);
  }

  static String getText() {
    ResourceBundle res = ResourceBundle.getBundle("res.Res");
    // getImplementationVersion is null when the manifest has no version; then "null" is shown.
    return res.getString("titel") + "\n"
        + res.getString("version") + ": " + VersionDialog.class.getPackage().getImplementationVersion() + "\n"
        + "Java: " + getJavaVersion();
  }
}
