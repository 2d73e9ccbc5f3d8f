package meltalin.Gui.Common;

import javax.swing.InputVerifier;
import javax.swing.JComponent;
import javax.swing.JTextField;

/**
 * A text field for a whole number from min to max. It keeps the focus while its text is not such
 * a number.
 */
public class MyTextField extends JTextField {
  private static final long serialVersionUID = 2873420196335310417L;
  int min;
  int max;

  public MyTextField(int min, int max) {
    this.min = min;
    this.max = max;
    setInputVerifier(new InputVerifier() {
      public boolean verify(JComponent input) {
        try {
          int value = getIntValue();
          return value >= MyTextField.this.min && value <= MyTextField.this.max;
        } catch (NumberFormatException e) {
          return false;
        }
      }
    });
  }

  public int getIntValue() {
    return Integer.parseInt(getText().trim());
  }
}
