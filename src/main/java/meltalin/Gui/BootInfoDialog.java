/*
 * Shows a given text in a dialog with an OK button that disposes it. The constructor builds the
 * layout, packs, and only then copies the stored text into the text area; the static helper reads
 * the running Java version from the system properties.
 */
package meltalin.Gui;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.util.ResourceBundle;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JTextArea;

public class BootInfoDialog extends JDialog {
  private static final long serialVersionUID = 8074527078246220102L;
  public ResourceBundle    res = ResourceBundle.getBundle("res.Res");

  JPanel panel1 = new JPanel();

  JButton jButton1 = new JButton();
  String text = "";
  private final JTextArea textArea = new JTextArea();
  
  /**
   * Any exception during setup is printed and the dialog keeps whatever parts were built before
   * it.
   */
  public BootInfoDialog(Frame frame, String title, boolean modal, String text) {
    super(frame, title, modal);
    this.text = text;
    try {
      setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
      jbInit();
      // Packing comes before the text is set, but panel1 has a fixed preferred size of 400 by 210,
      // so the packed size does not depend on the text.
      pack();
      this.init();
    }
    catch(Exception ex) {
      ex.printStackTrace();
    }
  }

public void init() {
	invalidate();
    textArea.setText(text);
    validate();
}

/**
 * Returns the standard java.version system property, or null if it is not set.
 */
public static String getJavaVersion(){
	String javaVersion = null;
	try{
		javaVersion = System.getProperty("java.version"); 
	}
	catch(NumberFormatException e){
		e.printStackTrace();
		System.out.println(javaVersion);
	}

	return javaVersion;
}
  

  private void jbInit() throws Exception {
    jButton1.setText("OK");
    jButton1.addActionListener(new BootInfoDialog_jButton1_actionAdapter(this));
    panel1.setPreferredSize(new Dimension(400,210));
    this.getContentPane().add(panel1, BorderLayout.NORTH);
    
    panel1.setLayout(new BorderLayout(0, 0));
    panel1.add(textArea, BorderLayout.CENTER);
    panel1.add(jButton1,BorderLayout.SOUTH);
  }

  public void jButton1_actionPerformed(ActionEvent e) {
    this.dispose();
  }


}
