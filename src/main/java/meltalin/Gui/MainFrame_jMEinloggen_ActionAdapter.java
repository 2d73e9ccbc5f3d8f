/*
 * Keeps the given MainFrame and passes each action event unchanged to its
 * jMEinloggen_actionPerformed, which must stay visible within this package.
 */
package meltalin.Gui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Forwards Datei > Einloggen to the frame's jMEinloggen_actionPerformed.
 */
class MainFrame_jMEinloggen_ActionAdapter implements ActionListener {
    private MainFrame adaptee;
    MainFrame_jMEinloggen_ActionAdapter(MainFrame adaptee) {
      this.adaptee = adaptee;
    }
    public void actionPerformed(ActionEvent e) {
      adaptee.jMEinloggen_actionPerformed(e);
    }

}
