/*
 * Small 300 by 150 startup frame titled MeltaLin with two bold labels. The first shows the
 * "starting" text at once; the second stays empty until setText fills it with the "checkdb" text.
 */
package meltalin.Gui;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Font;
import java.util.ResourceBundle;

import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class MainWaitFrame extends JFrame {
  private static final long serialVersionUID = 6559100096978477428L;
  public ResourceBundle    res               = ResourceBundle.getBundle("res.Res");


  JPanel contentPane;
  BorderLayout borderLayout1 = new BorderLayout();
  JPanel jPMain = null;

  JLabel label1 = null;
  JLabel label2 = null;

  public MainWaitFrame() {
    this.setTitle("MeltaLin");
    try {
      initFrame();
    }
    catch (Exception e) {
      e.printStackTrace();
    }
  }

  private void initFrame() {
    try {
      jbInit();
    }
    catch (Exception e) {
      e.printStackTrace(); }

  }

  // Component initialization
  private void jbInit() throws Exception {

    jPMain = new JPanel();
    contentPane = (JPanel) this.getContentPane();
    contentPane.setLayout(borderLayout1);
    this.setSize(new Dimension(300, 150));

    contentPane.add(jPMain, BorderLayout.CENTER);
    // With a null layout the labels are placed only by their setBounds values, 26 pixels apart
    // vertically.
    jPMain.setLayout(null);
    label1 = new JLabel(res.getString("starting"));
    label1.setBounds(50, 30, 200, 15);
    label1.setFont(new java.awt.Font("Tahoma", Font.BOLD, 12));
    jPMain.add(label1);
    label2 = new JLabel("");
    label2.setFont(new java.awt.Font("Tahoma", Font.BOLD, 12));
    label2.setBounds(50, 56, 200, 15);
    jPMain.add(label2);
  }
  public void setText()
  {
      // Replaces the empty second label with the database-check text from the bundle.
      label2.setText(res.getString("checkdb"));
  }

}
