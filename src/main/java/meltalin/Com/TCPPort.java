package meltalin.Com;

import java.io.IOException;
import java.net.Socket;

import meltalin.Com.Serial.PortControl;
import meltalin.Com.Serial.PortOwner;

/**
 * A port over a socket to the host:port of its name. Only opening and closing differ from the
 * serial port; sending is PortControl's.
 */
public class TCPPort extends PortControl {
  Socket socket = null;

  public TCPPort(final String hostColonPort) {
    super(hostColonPort);
  }

  /** para is the name again; the connection goes to the name's host:port. */
  @Override
  public int open(final PortOwner owner, final String para) {
    // The name must be host:port, and para is not used.
    String[] p = getName().split(":");
    try {
      // An unknown host or a refused connection is an IOException and gives 0.
      socket = new Socket(p[0], Integer.parseInt(p[1]));
      in = socket.getInputStream();
      out = socket.getOutputStream();
      // 10 means success, as Port.open expects.
      return 10;
    } catch (IOException e) {
      e.printStackTrace();
      return 0;
    }
  }

  @Override
  public void close(final PortOwner owner) {
    if( socket != null ) {
      try {
        socket.close();
      } catch (IOException e) {
        e.printStackTrace();
      }
    }
  }
}
