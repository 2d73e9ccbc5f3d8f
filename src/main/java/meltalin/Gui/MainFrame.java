/*
 * Main application window: it builds a menu bar whose parameter and database entries depend on the
 * active user's rights, and shows a MotorControlPanel in its center. The constructor reloads motor
 * types and user parameters from MotorDB before initFrame, which reads the user's rights through
 * DBUserPara. initFrame runs jbInit, init and loadMotorPanel in that order, and runs again after a
 * new login. Disposing the frame shuts down the Derby factory and exits the JVM. The language
 * items store a locale and restart the application.
 */
package meltalin.Gui;

import java.awt.BorderLayout;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.ResourceBundle;

import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.event.ChangeListener;

import meltalin.Com.ComHandler;
import meltalin.Derby.DBUser;
import meltalin.Derby.DBUserPara;
import meltalin.Derby.DerbyFactory;
import meltalin.Gui.Common.MyMessageBox;
import meltalin.Gui.DBPara.DBMotor.DBMotorenDialog;
import meltalin.Gui.DBPara.DBSys.DBSysParaDialog;
import meltalin.Gui.DBPara.DBText.DBTextDialog;
import meltalin.Gui.DBPara.DBUser.DBUserDialog;
import meltalin.Gui.DBView.DBViewDialog;
import meltalin.Gui.MotorSteuerung.MotorSteuerung_BHL.MotorSteuerungBHLPanel;
import meltalin.Main;
import meltalin.Motor.MotorDB;
import meltalin.Para.Para;

public class MainFrame extends JFrame {
  private static final long serialVersionUID = 6559100096978477428L;
  public ResourceBundle res           = ResourceBundle.getBundle("res.Res");

  public final static int PANEL_CHANGED             = 1;


  JPanel contentPane;
  BorderLayout borderLayout1 = new BorderLayout();
  BorderLayout borderLayout2 = new BorderLayout();
  JMenuBar jMenuBar1 = null;
  JMenu jMDatei = null;
  JMenuItem jMEinloggen = null;
  JMenuItem jMenuFileExit = null;
  JMenuItem jMDeutsch = null;
  JMenuItem jMEnglisch = null;
  JPanel jPMain = null;
  JMenu jMInfo = null;
  JMenuItem jMAbout = null;
  JMenu     jMOptions  = null;  
  private JMenu jMParameter = null;
  private JMenuItem jMMotoren = null;
  private JMenuItem jMTexte = null;
  private JMenuItem jMUser = null;
  private JMenuItem jMSysPara = null;


  /**
   * Synchronized list; addChangeListener keeps it at no more than ten entries.
   */
  protected List<ChangeListener> changeListenerList = Collections.synchronizedList(new ArrayList<ChangeListener>());

  public MainFrame() {
    try {
      // DISPOSE_ON_CLOSE lets windowClosed fire. The listener then shuts down the Derby factory,
      // waits half a second and ends the JVM with status 0, so closing this frame ends the whole
      // application.
      this.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
      this.addWindowListener(new WindowAdapter() {
        public void windowClosed(WindowEvent e) {
          DerbyFactory.getDefault().shutDownXXX();
          try {
			Thread.sleep(500);
		} catch (InterruptedException e1) {
			e1.printStackTrace();
		}
          System.exit(0);          
        }
      });
      this.addWindowListener(new MainFrame_this_windowAdapter(this));

      MotorDB.reInitAllMotorTypes();
      MotorDB.reInitAllUserPara();
  
      
      initFrame();

      
    }
    catch(Exception e) {
      e.printStackTrace();
    }
  }


  /**
   * Builds the menus, applies the current user's rights and loads the motor panel. A jbInit
   * failure is printed, and init and loadMotorPanel still run.
   */
  private void initFrame() {
    try {

		jbInit();
	} catch (Exception e) {
		e.printStackTrace();
	}
    init();
    this.loadMotorPanel();

  }

  //Component initialization
  private void jbInit() throws Exception {
   
    // Each run creates fresh menu objects and installs a new menu bar, so a rebuild after login
    // replaces the old menus instead of adding to them.
    jMenuBar1 = new JMenuBar();
    jMDatei = new JMenu();
    jMEinloggen   = new JMenuItem();
    jMenuFileExit = new JMenuItem();
    jMDeutsch = new JMenuItem();
    jMEnglisch = new JMenuItem();
    jMInfo = new JMenu();
    jMAbout = new JMenuItem();
    jMOptions = new JMenu();
    jMParameter = new JMenu();
    jMMotoren = new JMenuItem();
    jMTexte = new JMenuItem();
    jMUser = new JMenuItem();
    jMSysPara = new JMenuItem();
    jPMain    = new JPanel();
    contentPane = (JPanel) this.getContentPane();
    contentPane.setLayout(borderLayout1);
    // The management dialogs below open at offsets from this frame's position.
    this.setSize(new Dimension(1000, 750));
    // Labels come from the res.Res bundle; a missing key throws MissingResourceException, which
    // jbInit passes on to initFrame.
    jMDatei.setText(res.getString("datei"));
    jMEinloggen.setText(res.getString("einloggen"));
    jMenuFileExit.setText(res.getString("beenden"));
    jMInfo.setText(res.getString("info"));
    jMAbout.setText(res.getString("about"));
    jMOptions.setText(res.getString("optionen"));
    jMDeutsch.setText(res.getString("deutsch"));
    jMEnglisch.setText(res.getString("englisch"));
    jPMain.setLayout(borderLayout2);

    jMAbout.addActionListener(new MainFrame_jMAbout_actionAdapter(this));
    jMenuBar1.add(jMDatei);
    jMenuBar1.add(jMInfo);
    jMenuBar1.add(jMOptions);
    jMOptions.add(jMDeutsch);
    jMDeutsch.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        do_deutschMenuItem_actionPerformed();
      }
    });
    jMOptions.add(jMEnglisch);
    jMEnglisch.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        do_englischMenuItem_actionPerformed();
      }
    });

    jMEinloggen.addActionListener(new MainFrame_jMEinloggen_ActionAdapter(this));
    jMDatei.add(jMEinloggen);
    jMenuFileExit.addActionListener(new MainFrame_jMenuFileExit_ActionAdapter(this));
    jMDatei.add(jMenuFileExit);
    contentPane.add(jPMain, BorderLayout.CENTER);
    jMInfo.add(jMAbout);
    this.setJMenuBar(jMenuBar1);
  }


  /**
   * Sets the title and the visibility of the menu items according to the active user's rights.
   *
   */
  private void init() {
	// Para holds the active user, whose name follows a dash in the title; for example, title text
	// "X" and user "admin" give "X - admin".
	DBUser activeUser = Para.getDefault().getUser();
	this.setTitle(res.getString("titel")+" - " + activeUser.getName());
	
	// Each right is a boolean user parameter looked up by key. Motors, Text, Benutzer and System
	// control the Parameter menu items, and Derby controls the database menu.
	boolean motorDB = DBUserPara.get(activeUser, "Motors").getValueBool();
	boolean textDB = DBUserPara.get(activeUser, "Text").getValueBool();
	boolean userDB = DBUserPara.get(activeUser, "Benutzer").getValueBool();
	boolean sysparaDB = DBUserPara.get(activeUser, "System").getValueBool();
	boolean tblView = DBUserPara.get(activeUser, "Derby").getValueBool();
	
    // The Parameter menu is added only when at least one of its four rights is granted. For
    // example, only Text set to true gives a Parameter menu with just the texts item.
    if (motorDB || textDB || userDB || sysparaDB) {
      jMParameter.setText(res.getString("MainFrame.jMParameter.text"));
      jMenuBar1.add(jMParameter);
      // Menupunkte aus der Datenbank aktivieren
      if (motorDB) {
        jMMotoren.addActionListener(new ActionListener() {
          public void actionPerformed(ActionEvent e) {
            do_motorenMenuItem_actionPerformed();
          }
        });
        jMMotoren.setText(res.getString("MainFrame.jMMotoren.text"));
        jMParameter.add(jMMotoren);
      }
      if (textDB) {
        jMTexte.addActionListener(new ActionListener() {
          public void actionPerformed(ActionEvent e) {
            do_texteMenuItem_actionPerformed();
          }
        });
        jMTexte.setText(res.getString("MainFrame.jMTexte.text"));
        jMParameter.add(jMTexte);
      }
      if (userDB) {
        jMUser.addActionListener(new ActionListener() {
          public void actionPerformed(ActionEvent e) {
            do_userMenuItem_actionPerformed();
          }
        });
        jMUser.setText(res.getString("MainFrame.jMUser.text"));
        jMParameter.add(jMUser);
      }
      if (sysparaDB) {
        jMSysPara.addActionListener(new ActionListener() {
          public void actionPerformed(ActionEvent e) {
            do_sysparaMenuItem_actionPerformed();
          }
        });
        jMSysPara.setText(res.getString("MainFrame.jMSysPara.text"));
        jMParameter.add(jMSysPara);
      }
   
    } 
    
    // The database menu and its item are created here rather than in jbInit, so they exist only
    // for users with the Derby right.
    if (tblView){
    	JMenu mnDatenbank = new JMenu();
    	mnDatenbank.setText(res.getString("MainFrame.mnDatenbank.text"));
        jMenuBar1.add(mnDatenbank);
    	JMenuItem jMDerbyDB = new JMenuItem();
    	jMDerbyDB.addActionListener(new ActionListener() {
    		public void actionPerformed(ActionEvent e) {
    			do_derbyDBMenuItem_actionPerformed();
    		}
    	});
        jMDerbyDB.setText(res.getString("MainFrame.mntmDerbydb.text"));
        jMDerbyDB.setEnabled(true);
        mnDatenbank.add(jMDerbyDB);
    
    }
    
	
  }
  /**
   * Adds a listener once, since a duplicate fails the contains check. Past ten entries the oldest
   * are removed from the front, so adding an eleventh listener drops the first.
   */
  public void addChangeListener(ChangeListener l) {
    if (changeListenerList == null)
      changeListenerList = new ArrayList<ChangeListener>();

    if (!changeListenerList.contains(l))
      changeListenerList.add(l);
    while (changeListenerList.size() > 10)
      changeListenerList.remove(0);
  }
  public synchronized void dataChanged(int type) {

    if (changeListenerList == null)
      return;

    for (ChangeListener cl : changeListenerList) {
    }
  }

  /**
   * Closes all ComHandler connections first, then disposes the frame, which fires the windowClosed
   * handler that shuts down Derby and exits.
   */
  void jMenuFileExit_actionPerformed(ActionEvent e) {
    closePorts();
    this.dispose();
  }

  public void closePorts() {
    ComHandler.closeAll();
  }


  /**
   * Clears the content pane and puts jPMain back in it. A new MotorControlPanel is placed in
   * jPMain's center, and the frame is laid out again, so a rebuild on the shown frame is seen.
   */
  public void loadMotorPanel() {
	  contentPane.invalidate();
	  contentPane.removeAll();
	
	  contentPane.validate();
	  MotorControlPanel p = new MotorControlPanel(this);
	  jPMain.add(p, BorderLayout.CENTER);
	  // Added without a constraint, BorderLayout places jPMain in the center.
	  contentPane.add(jPMain);
	  this.validate();
  }


  /**
   * If the BHL motor control reports as started, its static started flag is cleared and the
   * calling thread waits one second before the ports are closed.
   */
  public void this_windowClosing(WindowEvent e) {
    if(MotorSteuerungBHLPanel.isStarted()){
      MotorSteuerungBHLPanel.started = false;
      try {
          Thread.sleep(1000);
      }
      catch (InterruptedException e1) {
          e1.printStackTrace();
      }
  }
	
    closePorts();
  }

  /**
   * LoginDialog is modal, so setVisible blocks until it closes. Only a non-null user from it
   * replaces the user in Para and rebuilds menus, title and motor panel through initFrame; a null
   * user leaves everything unchanged.
   */
  void jMEinloggen_actionPerformed(ActionEvent e) {
    LoginDialog dlg = new LoginDialog(null, "login", true);
    dlg.setBounds(100, 100, 300, 170);
    dlg.setVisible(true);
    if(dlg.getActiveUser() != null){
		Para.getDefault().setUser(dlg.getActiveUser());
		initFrame();
    }
  }


  public void jMAbout_actionPerformed(ActionEvent e) {
    try {
      // The non-modal version dialog is placed 100 pixels right of and 20 below the frame, at 300
      // by 170; setBounds after pack overrides the packed size.
      VersionDialog dlg = new VersionDialog(this, res.getString("version"), false);
      dlg.pack();
      dlg.setBounds(this.getX()+100, this.getY()+20, 300, 170);
      dlg.setVisible(true);
    }
    catch (Exception ex) {
      ex.printStackTrace();
    }
  }


  /**
   * The locale is stored through Main.setLocale before restart. The restart message still comes
   * from the bundle loaded when this frame was built.
   */
  public void do_deutschMenuItem_actionPerformed() {
    Main.setLocale("DE");
    MyMessageBox.showMessageDialog(this, res.getString("resart"));
    this.restart();
  }


  public void do_englischMenuItem_actionPerformed() {
    Main.setLocale("EN");
    MyMessageBox.showMessageDialog(this, res.getString("resart"));
    this.restart();
  }

  public void do_motorenMenuItem_actionPerformed() {
	    // The wait cursor covers the three MotorDB reloads, which run on the calling thread before
	    // the modal motor dialog opens.
	    this.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
      MotorDB.reInitAllMotorTypes();
      MotorDB.reInitAllMotorPara();
      MotorDB.reInitAllMotorParaRegister();
	    this.setCursor(Cursor.getDefaultCursor());
      DBMotorenDialog dlg = new DBMotorenDialog(this, "motoren", true);
      dlg.setBounds(this.getX() + 100, this.getY() + 20, 900, 700);
      dlg.setVisible(true);
  }
  public void do_texteMenuItem_actionPerformed() {
      DBTextDialog dlg = new DBTextDialog(this, "texte", true);
      dlg.setBounds(this.getX() + 100, this.getY() + 20, 900, 600);
      dlg.setVisible(true);
  }
  public void do_userMenuItem_actionPerformed() {
      // User parameters are reloaded before the user dialog opens; the texts, system parameter and
      // database dialogs open without any reload.
      MotorDB.reInitAllUserPara();      
      DBUserDialog dlg = new DBUserDialog(this, "benutzer", true);
      dlg.setBounds(this.getX() + 100, this.getY() + 20, 980, 600);
      dlg.setVisible(true);
  }
  public void do_sysparaMenuItem_actionPerformed() {
      DBSysParaDialog dlg = new DBSysParaDialog(this, "syspara", true);
      dlg.setBounds(this.getX() + 100, this.getY() + 20, 900, 600);
      dlg.setVisible(true);
  }
  
  public void do_derbyDBMenuItem_actionPerformed() {
      DBViewDialog dlg = new DBViewDialog(this, "dbparametrierung", true);
      dlg.setBounds(this.getX() + 100, this.getY() + 20, 900, 600);
      dlg.setVisible(true);
  }

  
  
  /**
   * Builds a cmd command that starts meltalin.jar. When Main.isEclipse is false it uses
   * jre\bin\javaw relative to the working directory, otherwise javaw from the path. After two
   * seconds the command is run, and the JVM exits whether or not exec threw.
   */
  public void restart() {
		String cmd="";
		if (!Main.isEclipse){
			cmd = "cmd /c jre\\bin\\javaw -jar " + "meltalin.jar";
		}else{
			cmd = "cmd /c " + "javaw -jar " + "meltalin.jar";
		}
		
		Runtime myRuntime = Runtime.getRuntime();

		try {
			
      Thread.sleep(2000);
      myRuntime.exec(cmd);
		}
      catch (Exception e) {
          e.printStackTrace();
      }
		System.exit(0);       
	}
}
