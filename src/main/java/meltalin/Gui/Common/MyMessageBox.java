/*
 * Static wrappers that pass parent, text and title straight to JOptionPane; each box is modal and
 * returns only once the user closes it.
 */
package meltalin.Gui.Common;

import java.awt.Component;

import javax.swing.JOptionPane;

/**
 * The program's message boxes, shown with JOptionPane.
 */
public class MyMessageBox {

  public static void showMessageDialog(Component parent, String text) {
    JOptionPane.showMessageDialog(parent, text);
  }

  /**
   * Returns JOptionPane's result code, e.g. YES_OPTION or CLOSED_OPTION.
   */
  public static int showConfirmDialog(Component parent, String text, String title, int optionType) {
    return JOptionPane.showConfirmDialog(parent, text, title, optionType);
  }

  public static void ShowErrorMessage(Component parent, String text, String title) {
    JOptionPane.showMessageDialog(parent, text, title, JOptionPane.ERROR_MESSAGE);
  }
}
