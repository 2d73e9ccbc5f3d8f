package meltalin.Com.Serial;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;

import com.fazecast.jSerialComm.SerialPort;
import com.fazecast.jSerialComm.SerialPortInvalidPortException;

import meltalin.Com.ReceiveListener;
import meltalin.Tools.Logging;

/**
 * A serial port on jSerialComm. send works on the streams only, so a subclass that opens other
 * streams (TCPPort) sends and reads the same way.
 */
public class PortControl implements Port {
  String name;
  int baud = 0;
  SerialPort serialPort = null;
  protected InputStream in = null;
  protected OutputStream out = null;
  ReceiveListener receiveListener = null;
  /**
   * These are set and read across threads: breakReading() may come from another thread while send
   * polls.
   */
  volatile boolean breakReading = false;
  volatile boolean sendActive = false;

  protected PortControl(final String name) {
    this.name = name;
  }

  public static ArrayList<PortControl> getPortControls() {
    ArrayList<PortControl> list = new ArrayList<PortControl>();
    for( SerialPort p : SerialPort.getCommPorts() ) {
      list.add(new PortControl(p.getSystemPortName()));
    }
    return list;
  }

  /**
   * The first port whose name starts with name ("ttyAMA" finds "ttyAMA0"); when there is none, a
   * port of that name, whose open fails if the device is absent.
   */
  public static PortControl findPortControl(final String name) {
    for( PortControl p : getPortControls() ) {
      if( p.getName().startsWith(name) ) {
        return p;
      }
    }
    return new PortControl(name);
  }

  /**
   * para is baud:data:stop:parity, for example "9600:8:1:0"; the parity is one of Serial's
   * constants, which are jSerialComm's too.
   */
  @Override
  public int open(final PortOwner owner, final String para) {
    String[] p = para.split(":");
    // para needs four fields; fewer throw ArrayIndexOutOfBoundsException, and a non-number throws
    // NumberFormatException.
    baud = Integer.parseInt(p[0]);
    try {
      serialPort = SerialPort.getCommPort(name);
    } catch (SerialPortInvalidPortException e) {
      return 0;
    }
    // Any stop field other than "2" means one stop bit.
    serialPort.setComPortParameters(baud, Integer.parseInt(p[1]),
        p[2].equals("2") ? SerialPort.TWO_STOP_BITS : SerialPort.ONE_STOP_BIT, Integer.parseInt(p[3]));
    if( !serialPort.openPort() ) {
      return 0;
    }
    in = serialPort.getInputStream();
    out = serialPort.getOutputStream();
    return 10;
  }

  @Override
  public void close(final PortOwner owner) {
    if( serialPort != null ) {
      serialPort.closePort();
    }
  }

  /**
   * Drops bytes left from before, writes the request and, when the protocol waits for a result,
   * reads until the protocol has its whole answer or breakReading is called. A broken connection
   * is reported as a TimeOutException too.
   */
  @Override
  public void send(final IProtocol protocol) throws TimeOutException {
    // sendActive stays true for the whole call and is reset in finally on every exit, the break
    // return included.
    sendActive = true;
    // This is reset so a break meant for the previous send does not end this one.
    breakReading = false;
    try {
      // Stale bytes are dropped so they are not taken as the start of this answer.
      in.skip(in.available());
      out.write(protocol.getRequest());
      out.flush();
      Logging.getDefault().logSerial(name + " Anfrage: " + protocol.getRequestText());
      if( protocol.waitForResult() ) {
        // 256 bytes is the largest Modbus RTU frame.
        byte[] buf = new byte[256];
        int len = 0;
        // One second covers the whole answer from after the write, not each byte.
        long end = System.currentTimeMillis() + 1000;
        do {
          while( in.available() == 0 ) {
            if( breakReading ) {
              // A break returns without setAnswer or the listener, so the protocol keeps its
              // previous error code.
              return;
            }
            if( System.currentTimeMillis() > end ) {
              throw new TimeOutException("Zeit\u00fcberschreitung: keine Antwort an " + name);
            }
            // This polls every 5 ms; an interrupt lands in the catch below.
            Thread.sleep(5);
          }
          // Reading only what is available keeps read from blocking and from running past buf.
          // setAnswer then sees all bytes so far.
          len += in.read(buf, len, Math.min(in.available(), buf.length - len));
        } while( !protocol.setAnswer(buf, len) );
        Logging.getDefault().logSerial(name + " Antwort: " + protocol.getAnswerText());
        if( receiveListener != null ) {
          // The listener gets every byte read, which may go beyond the frame the protocol kept.
          receiveListener.receive(Arrays.copyOf(buf, len));
        }
      }
    } catch (IOException | InterruptedException e) {
      throw new TimeOutException("Fehler an " + name + ": " + e);
    } finally {
      sendActive = false;
    }
  }

  @Override
  public String getName() {
    return name;
  }

  @Override
  public int getBaud() {
    return baud;
  }

  @Override
  public void setReceiveListener(final ReceiveListener l) {
    receiveListener = l;
  }

  @Override
  public void breakReading() {
    breakReading = true;
  }

  @Override
  public boolean isSendActive() {
    return sendActive;
  }
}
