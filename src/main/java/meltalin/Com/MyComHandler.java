/*
 * Holds a lazily created default connection. It takes a serial port named by the operating system
 * or by the parameters, gets the cached ComHandler for it through getComHandler and opens it. Its
 * own listener callbacks do nothing.
 */
package meltalin.Com;

import meltalin.Com.Serial.IProtocol;
import meltalin.Com.Serial.IProtocolListener;
import meltalin.Function.SetKommunikation;
import meltalin.Para.Para;
import meltalin.Tools.Toolbox;

public class MyComHandler extends ComHandler implements IProtocolListener {
  /**
   * Default instance; ComHandler also clears it when a send times out.
   */
  static MyComHandler myComHandler = null;
  /**
   * Hides ComHandler.portName; init stores the chosen port name here.
   */
  public static String portName = "";
  /**
   * The working handler from the shared map; the port this object inherits stays null.
   */
  ComHandler comHandler = null;
  SetKommunikation setKommunikation;

  public MyComHandler() {
    init();
  }

  /**
   * Creates the default lazily; if init got no working handler, the instance is dropped so the
   * next call tries again.
   */
  public static MyComHandler getDefault() {
    if( myComHandler == null ) {
      myComHandler = new MyComHandler();
      if( myComHandler.getComHandler() == null ) {
        myComHandler = null;
      }
    }
    return myComHandler;
  }

  public static void deleteDefault() {
    myComHandler = null;
  }

  /**
   * Init Serialport
   */
  public void init() {
    try {
      // On Linux the name is fixed; elsewhere it comes from the parameters. The parameter string
      // is the baud rate with a fixed suffix, e.g. baud 9600 gives 9600:8:1:0.
      if( Toolbox.isLinux() ) {
        portName = "ttyAMA";
      } else {
        portName = Para.getDefault().getComPort();
      }
      String portPara = Para.getDefault().getBaud() + ":8:1:0";
      System.out.println(Toolbox.getTimeString(System.currentTimeMillis()) + "MyComHandler init:" + portName + " " + portPara);
      // port type 1: serial port
      comHandler = ComHandler.getComHandler(1, portName, portPara);
      System.out.println(Toolbox.getTimeString(System.currentTimeMillis()) + "MyComHandler init:" + comHandler + " " + (comHandler != null ? String.valueOf(comHandler.getState()) : ""));
      if( comHandler != null ) {
        comHandler.open();
        System.out.println(Toolbox.getTimeString(System.currentTimeMillis()) + "MyComHandler init:" + comHandler + " " + comHandler.getState());
        // Mapping the name to null makes the next getComHandler build a fresh handler instead of
        // reusing the failed one.
        if (comHandler.getErrorState() == ComHandler.STATE_OPEN_FAILED) {
          ComHandler.map.put(portName, null);
          comHandler = null;
        }
      } else {
        System.out.println("Port " + portName + " ist nicht verf\u00fcgbar.");
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  /**
   * @return the comHandler
   */
  public ComHandler getComHandler() {
    return comHandler;
  }

  @Override
  public void openState(final int state, final String stateText) {
    // nothing
  }

  @Override
  public void sendReady(final IProtocol protocol, final boolean failed) {
    // nothing
  }

}
