package meltalin.Gui;

import java.awt.BorderLayout;
import java.awt.Dimension;

import javax.swing.JPanel;

import meltalin.Com.ReadyListener;

/**
 * The main panel. The header sits at the top; it is repainted whenever type or model change, so
 * logo and photo follow them.
 */
public class MotorControlPanel extends JPanel {
  private static final long serialVersionUID = -3312564128874525406L;
  BorderLayout borderLayout1 = new BorderLayout();
  HeaderPanel headerPanel = new HeaderPanel();

  public MotorControlPanel(MainFrame frame) {
    try {
      jbInit();
    }
    catch (Exception e) {
      e.printStackTrace();
    }
  }

  private void jbInit() throws Exception {
    this.setLayout(borderLayout1);
    // HeaderPanel has no layout manager, so its size is set here.
    headerPanel.setPreferredSize(new Dimension(1000, 120));
    // Repaints on every report, whatever ok says.
    headerPanel.setReadyChangeListener(new ReadyListener() {
      public void isReady(boolean ok) {
        headerPanel.repaint();
      }
    });
    // NORTH keeps the header at its preferred height of 120.
    this.add(headerPanel, BorderLayout.NORTH);
  }
}
