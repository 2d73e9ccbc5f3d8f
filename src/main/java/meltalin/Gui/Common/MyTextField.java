package meltalin.Gui.Common;

import javax.swing.JTextField;
import javax.swing.text.AbstractDocument;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.DocumentFilter;

/**
 * A text field for a whole number from min to max. A typed, pasted or set change that would make
 * its text anything else is refused; an empty text is allowed, so that it can be typed anew.
 */
public class MyTextField extends JTextField {
  private static final long serialVersionUID = 2873420196335310417L;
  int min;
  int max;

  public MyTextField(int min, int max) {
    this.min = min;
    this.max = max;
    ((AbstractDocument) getDocument()).setDocumentFilter(new DocumentFilter() {
      public void insertString(FilterBypass fb, int offset, String text, AttributeSet attr) throws BadLocationException {
        // An insert is a replace of nothing, so every edit passes the same check.
        replace(fb, offset, 0, text, attr);
      }

      public void remove(FilterBypass fb, int offset, int length) throws BadLocationException {
        // A removal is a replace with empty text, so deleting a digit is checked too.
        replace(fb, offset, length, "", null);
      }

      public void replace(FilterBypass fb, int offset, int length, String text, AttributeSet attrs) throws BadLocationException {
        // Builds the text as it would be after the change, and lets the change through only if
        // that whole text is empty or in range. For example, with 0 to 100, typing 5 after 10
        // gives 105 and is refused.
        StringBuilder s = new StringBuilder(fb.getDocument().getText(0, fb.getDocument().getLength()));
        s.replace(offset, offset + length, text == null ? "" : text);
        // A lone sign does not parse, so it is refused.
        if (s.length() == 0 || inRange(s.toString())) {
          super.replace(fb, offset, length, text, attrs);
        }
      }
    });
  }

  boolean inRange(String text) {
    try {
      int value = Integer.parseInt(text);
      return value >= min && value <= max;
    } catch (NumberFormatException e) {
      return false;
    }
  }

  public int getIntValue() {
    // Throws NumberFormatException while the field is empty.
    return Integer.parseInt(getText().trim());
  }
}
