/*
 * Keeps the given MainFrame and passes each action event unchanged to its jMAbout_actionPerformed,
 * which must stay visible within this package.
 */
package meltalin.Gui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Forwards Info > About to the frame's jMAbout_actionPerformed.
 */
class MainFrame_jMAbout_actionAdapter implements ActionListener {
    private MainFrame adaptee;
    MainFrame_jMAbout_actionAdapter(MainFrame adaptee) {
      this.adaptee = adaptee;
    }
    public void actionPerformed(ActionEvent e) {
      adaptee.jMAbout_actionPerformed(e);
    }

}
