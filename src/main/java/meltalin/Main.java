/*
 * Starts the Swing application. It reads the locale from an init file, sets the Nimbus look and
 * feel and shows a small wait frame. The main frame is built on a background thread and then shown
 * on the event thread. It also writes the locale back to the file and makes the main frame
 * available statically.
 */
package meltalin;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Toolkit;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Locale;
import java.util.StringTokenizer;

import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;

import meltalin.Gui.MainFrame;
import meltalin.Gui.MainWaitFrame;
import meltalin.Tools.Logging;

public class Main {
  boolean packFrame = false;
  static MainFrame frame;
  static String locale = "DE";
  /**
   * Relative to the working directory, unless the constructor finds a jre entry and prefixes
   * DATA_PATH.
   */
  public static String initParaPath = "initpara.txt";
  public static Logging logging = null;
  public static boolean isEclipse = true;
  public static String DATA_PATH = "C:\\ProgramData\\MeltaLin\\";
  public static JFrame frameStart;

  /**
   * A file or directory named jre in the working directory marks an installed run: isEclipse turns
   * false, and the init file is then read from and saved to the data directory.
   */
  public Main() {
    File fc = new File("jre");
    if (fc.exists()) {
      isEclipse = false;
      initParaPath = DATA_PATH + initParaPath;
    }
    startMainFrame();
  }

  public void startMainFrame() {
    UIManager.put("swing.boldMetal", Boolean.FALSE);
    JDialog.setDefaultLookAndFeelDecorated(true);
    JFrame.setDefaultLookAndFeelDecorated(true);
    Toolkit.getDefaultToolkit().setDynamicLayout(true);
    System.setProperty("sun.awt.noerasebackground", "true");
    // Any failure here, including a malformed line in the init file, prints a message and ends the
    // program.
    try {
      readPara();
      Locale l = new Locale(locale);
      Locale.setDefault(l);
      UIManager.setLookAndFeel("javax.swing.plaf.nimbus.NimbusLookAndFeel");
      // Shrinks the minimum Nimbus scrollbar thumb to 4 by 30.
      UIManager.getDimension("ScrollBar.minimumThumbSize").setSize(4, 30);
    } catch(Exception e) {
      System.out.println("Metal Look & Feel not supported on this platform. \nProgram Terminated");
      System.exit(0);
    }
    logging = new Logging();
    Dimension screenSize = new Dimension(300, 150);
    frameStart = new MainWaitFrame();
    SwingUtilities.updateComponentTreeUI(frameStart);
    frameStart.pack();
    frameStart.setSize(screenSize);
    frameStart.validate();
    frameStart.setVisible(true);
    // The main frame is built off the event thread, so the wait frame can show the database check;
    // it is shown on the event thread. The wait frame is disposed only after the main frame is
    // visible and sized to 1000 by 750.
    Thread t = new Thread() {
      @Override
      public void run() {
        Dimension screenSize = new Dimension(1000, 750);
        frame = new MainFrame();
        SwingUtilities.invokeLater(new Runnable() {
          @Override
          public void run() {
            SwingUtilities.updateComponentTreeUI(frame);
            frame.validate();
            frame.setVisible(true);
            frame.setSize(screenSize);
            frameStart.dispose();
          }
        });
      }
    };
    t.start();
  }

  /**
   * Puts a dark palette into UIManager: black backgrounds, white menu text, blue focus and
   * selection, and grey disabled text.
   */
  private final void customizeNimbusLaF() {
    UIManager.put("control", Color.BLACK);
    UIManager.put("nimbusAlertYellow", Color.YELLOW);
    UIManager.put("nimbusBase", Color.BLACK);
    UIManager.put("nimbusDisabledText", Color.BLACK);
    UIManager.put("nimbusFocus", Color.BLUE);
    UIManager.put("nimbusGreen", Color.GREEN);
    UIManager.put("nimbusInfoBlue", Color.BLUE);
    UIManager.put("nimbusRed", Color.RED);
    UIManager.put("nimbusSelectionBackground", Color.BLUE);
    UIManager.put("background", Color.BLACK);
    UIManager.put("controlDkShadow", Color.BLACK);
    UIManager.put("controlShadow", Color.BLACK);
    UIManager.put("desktop", Color.BLUE);
    UIManager.put("menu", Color.BLACK);
    UIManager.put("nimbusBorder", Color.BLACK);
    UIManager.put("nimbusSelection", Color.BLUE);
    UIManager.put("textBackground", Color.BLUE);
    UIManager.put("textHighlight", Color.BLUE);
    UIManager.put("textInactiveText", Color.GRAY);
    UIManager.put("Panel.background", Color.BLACK);
    UIManager.put("Panel.disabled", Color.LIGHT_GRAY);
    UIManager.put("Panel.font", "SansSerif");
    UIManager.put("Panel.opaque", true);
    UIManager.put("Button.background", Color.BLACK);
    UIManager.put("Button.disabled", Color.LIGHT_GRAY);
    UIManager.put("Button.disabledText", Color.BLUE);
    UIManager.put("Button.font", "SansSerif");
    UIManager.put("Menu.background", Color.BLACK);
    UIManager.put("Menu.disabled", Color.LIGHT_GRAY);
    UIManager.put("Menu.disabledText", Color.DARK_GRAY);
    UIManager.put("Menu.foreground", Color.WHITE);
    UIManager.put("Menu[Disabled].textForeground", Color.GRAY);
    UIManager.put("Menu[Enabled].textForeground", Color.WHITE);
    UIManager.put("MenuBar.background", Color.BLACK);
    UIManager.put("MenuBar.disabled", Color.LIGHT_GRAY);
    UIManager.put("MenuBar:Menu[Disabled].textForeground", Color.GRAY);
    UIManager.put("MenuBar:Menu[Enabled].textForeground", Color.WHITE);
    UIManager.put("MenuItem.background", Color.BLACK);
    UIManager.put("MenuItem.disabled", Color.LIGHT_GRAY);
    UIManager.put("MenuItem.disabledText", Color.GRAY);
    UIManager.put("MenuItem.foreground", Color.WHITE);
    UIManager.put("MenuItem[Disabled].textForeground", Color.GRAY);
    UIManager.put("MenuItem[Enabled].textForeground", Color.WHITE);
    UIManager.put("Tree.background", Color.BLACK);
  }

  /** Main method */
  public static void main(String[] args) {
    // Sets the system look and feel on the event thread before constructing Main, which then
    // switches to Nimbus.
    SwingUtilities.invokeLater(new Runnable() {
      @Override
      public void run() {
        try {
          UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
        } catch (Exception exception) {
          exception.printStackTrace();
        }
        new Main();
      }
    });
  }

  /**
   * Changes the default locale at once and rewrites the init file, e.g. setLocale("EN") writes
   * Locale=EN.
   */
  public static void setLocale(String localeName) {
    locale = localeName;
    Locale l = new Locale(localeName);
    Locale.setDefault(l);
    savePara();
  }

  /**
   * Lines are trimmed, and those of one character or less or starting with # are skipped; a
   * missing file leaves the defaults.
   */
  public void readPara() throws Exception {
    if (new File(initParaPath).exists()) {
      String line = null;
      BufferedReader f = new BufferedReader(new FileReader(initParaPath));
      while ((line = f.readLine()) != null) {
        line = line.trim();
        if (line.length() > 1 && !line.startsWith("#")) {
          initPara(line);
        }
      }
      f.close();
    }
  }

  /**
   * Overwrites the whole init file with just the locale line; an I/O error is printed and ignored.
   */
  public static void savePara() {
    try {
      BufferedWriter f = new BufferedWriter(new FileWriter(initParaPath));
      f.write("Locale=" + nvl(locale) + "\r\n");
      f.close();
    } catch (IOException ex) {
      ex.printStackTrace();
    }
  }

  /**
   * Maps null to an empty string, so a null locale is written as Locale=.
   */
  public static String nvl(String s) {
    if (s == null) {
      return "";
    }
    return s;
  }

  /**
   * Splits on '='. Locale=EN sets locale to EN, with the key matched ignoring case, and for a=b=c
   * the value is only b. A line with no '=' makes the second nextToken throw
   * NoSuchElementException, which reaches the catch in startMainFrame. Other keys are ignored.
   */
  public void initPara(String line) {
    StringTokenizer s = new StringTokenizer(line, "=");
    String name = s.nextToken().trim();
    String value = s.nextToken().trim();
    if (name.equalsIgnoreCase("Locale")) {
      locale = value;
    }
  }

  /**
   * @return the frame
   */
  public static MainFrame getFrame() {
    // Null until the background thread in startMainFrame has constructed the MainFrame.
    return frame;
  }

}
