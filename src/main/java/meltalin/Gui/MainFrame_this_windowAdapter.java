package meltalin.Gui;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

/**
 * Forwards the closing of the main window to the frame's this_windowClosing.
 */
class MainFrame_this_windowAdapter extends WindowAdapter {
    private MainFrame adaptee;
    /**
     * Holds the frame; only windowClosing is forwarded.
     */
    MainFrame_this_windowAdapter(MainFrame adaptee) {
      this.adaptee = adaptee;
    }
    public void windowClosing(WindowEvent e) {
      adaptee.this_windowClosing(e);
    }

}
