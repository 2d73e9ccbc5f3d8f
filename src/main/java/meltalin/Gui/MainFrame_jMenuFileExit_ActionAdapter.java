/*
 * Keeps the given MainFrame and passes each action event unchanged to its
 * jMenuFileExit_actionPerformed, which must stay visible within this package.
 */
package meltalin.Gui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Forwards Datei > Beenden to the frame's jMenuFileExit_actionPerformed.
 */
class MainFrame_jMenuFileExit_ActionAdapter implements ActionListener {
    private MainFrame adaptee;
    MainFrame_jMenuFileExit_ActionAdapter(MainFrame adaptee) {
      this.adaptee = adaptee;
    }
    public void actionPerformed(ActionEvent e) {
      adaptee.jMenuFileExit_actionPerformed(e);
    }

}
