/*
 * Forwards OK-button clicks to the dialog's jButton1_actionPerformed, which disposes the dialog.
 */
package meltalin.Gui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class BootInfoDialog_jButton1_actionAdapter  implements ActionListener{
    private BootInfoDialog adaptee;
    BootInfoDialog_jButton1_actionAdapter (BootInfoDialog adaptee) {
      this.adaptee = adaptee;
    }
    public void actionPerformed(ActionEvent e) {
      adaptee.jButton1_actionPerformed(e);
    }

}
