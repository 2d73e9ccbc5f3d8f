package meltalin.Gui.Common;

import java.util.ArrayList;

import javax.swing.JComboBox;

import meltalin.Com.Serial.PortControl;

/**
 * A combo box of the machine's serial ports, by their system names.
 */
public class SelectPort extends JComboBox<String> {
  private static final long serialVersionUID = -4112085529186302263L;
  /**
   * Read once, when the box is built. Item i of the box is ports.get(i), which select and
   * getSelected rely on.
   */
  ArrayList<PortControl> ports = PortControl.getPortControls();

  public SelectPort() {
    for (PortControl p : ports) {
      addItem(p.getName());
    }
  }

  /**
   * Selects the port of that name; false when the machine has no such port.
   */
  public boolean select(String name) {
    for (int i = 0; i < ports.size(); i++) {
      if (ports.get(i).getName().equals(name)) {
        setSelectedIndex(i);
        return true;
      }
    }
    return false;
  }

  public PortControl getSelected() {
    int i = getSelectedIndex();
    if (i < 0) {
      // Null when no port is selected, also when the machine has no ports.
      return null;
    }
    return ports.get(i);
  }
}
