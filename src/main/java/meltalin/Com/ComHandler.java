/*
 * Manages one communication port per name. A static map caches the handlers, getComHandler creates
 * or reclaims them, and open and close drive the port and notify the listeners. Sending runs in
 * the background: send numbers a list of protocols, stops any running MySend thread and starts a
 * new one with the list. sendReal works through a list with retries and error checks, and reports
 * through an IProtocolListener and a static WriteListener that all handlers share. On open a
 * configured start list is sent; on close a stop list is sent first and awaited for up to 20 s.
 * The breakReading flag, set by breakReading() or by a failing protocol, cuts short both the
 * port's current read and the rest of a list.
 */
package meltalin.Com;

import java.util.ArrayList;
import java.util.HashMap;

import meltalin.Com.Serial.IProtocol;
import meltalin.Com.Serial.IProtocolListener;
import meltalin.Com.Serial.OpenListener;
import meltalin.Com.Serial.Port;
import meltalin.Com.Serial.PortControl;
import meltalin.Com.Serial.PortOwner;
import meltalin.Com.Serial.Serial;
import meltalin.Com.Serial.TimeOutException;
import meltalin.Debug;

/**
 * There is one handler per port name, cached in map, each with its own state. Note that portName
 * is static, so it is shared by every handler.
 */
public class ComHandler implements PortOwner {
  /**
   * Values for state and errorState; close() skips its work when state is STATE_CLOSED, and a
   * failed open() records STATE_OPEN_FAILED only in errorState.
   */
  public static final int STATE_CLOSED = 0;
  public static final int STATE_OPEN_PART = 1;
  public static final int STATE_OPEN = 2;
  public static final int STATE_OPEN_FAILED = 4;
  int state = STATE_CLOSED;
  int errorState = STATE_CLOSED;
  Port port = null;
  /**
   * Counter shared by all handlers; the private constructor increments it before use, so the first
   * handler gets id 1.
   */
  static long currentId = 0;
  long id = 0;
  int parity = 0;
  boolean toClose = false;
  ArrayList<IProtocol> startList = null;
  ArrayList<IProtocol> stopList = null;
  IProtocolListener listener = null;
  boolean sendIsReady = true;
  MySend mySend = null;
  /**
   * Set by breakReading() or by a failing protocol in sendReal; while true, sendReal leaves its
   * retry loop and skips the rest of the list.
   */
  boolean breakReading = false;
  ArrayList<OpenListener> openListener = new ArrayList<OpenListener>();
  /**
   * Shared by every handler; it receives plain text log lines such as the OPEN, SEND, RECEIVE and
   * CLOSED messages.
   */
  static WriteListener writeListener = null;
  String portPara = null;
  /**
   * True until a successful open; open() waits on this flag, not on state, before it reopens the
   * port.
   */
  boolean closed = true;
  static String portName;

  static HashMap<String,ComHandler> map = new HashMap<String,ComHandler>();

  /**
   * Returns the cached handler for name, or creates one. A cached handler that is not closed is
   * closed, and after 100 ms the loop looks it up again, so the next pass returns that same
   * handler, now closed; the counter allows at most eleven passes. Port type 1 resolves a serial
   * port through PortControl, and any other type makes a TCPPort. portPara only reaches newly
   * created handlers; a cached one keeps the parameter it was made with.
   */
  public static ComHandler getComHandler(final int portType, final String name, final String xportPara) throws Exception {
    ComHandler comHandler = null;
    portName = name;
    String portPara;
    int x=0;
    do {
      // port type 3 uses the name as its parameter
      portPara = ((xportPara==null || portType==3)?name:xportPara);
      comHandler = map.get(name);
      if( comHandler == null) {
        Port port = null;
        if( portType == 1 ) {
          port = PortControl.findPortControl(name);
        } else {
          port = new TCPPort(name);
        }
        comHandler = new ComHandler(port, portPara);
        map.put(name, comHandler);
      } else {
        if( comHandler.getState() != STATE_CLOSED ) {
          System.out.println("ComHandler in use: " + name);
          if( writeListener != null ) {
            writeListener.write(null, "ComHandler in use: " + name + "\r\n");
          }
          comHandler.close();
          Thread.sleep(100);
          comHandler = null;
        }
      }
    } while( comHandler == null && x++ < 10 );
    return comHandler;
  }

  /**
   * Leaves port null and id 0; MyComHandler uses this and keeps its working handler in its own
   * field.
   */
  public ComHandler() {
  }

  /**
   * Only getComHandler calls this, so every handler built with a port is also in map. Parity
   * defaults to even.
   */
  private ComHandler(final Port port, final String xportPara) {
    id = ++currentId;
    this.port = port;
    this.portPara = xportPara;
    toClose = false;
    this.parity = Serial.PARITY_EVEN;
  }

  /**
   * Numbers the list for its protocols, e.g. three entries each get size 3 and positions 1, 2 and
   * 3; open() sends this list after a successful open.
   */
  public void setStartList(final ArrayList<IProtocol> startList) {
    this.startList = startList;
    if( startList != null ) {
      int pos = 0;
      for( IProtocol p : startList ) {
        p.setListSize(startList.size());
        p.setListPosition(++pos);
      }
    }
  }

  /**
   * Numbered like the start list; close() sends it before closing the port and then clears it, so
   * it runs once per setStopList call.
   */
  public void setStopList(final ArrayList<IProtocol> stopList) {
    this.stopList = stopList;
    if( stopList != null ) {
      int pos = 0;
      for( IProtocol p : stopList ) {
        p.setListSize(stopList.size());
        p.setListPosition(++pos);
      }
    }
  }

  public void setState(final int state) {
    this.state = state;
  }

  public void clearOpenListener() {
    openListener.clear();
  }

  public void addOpenListener(final OpenListener l) {
    openListener.add(l);
  }

  /**
   * Waits up to 50 times 100 ms, about 5 s, for the closed flag, calling port.close on each pass;
   * a new handler starts closed, so it skips the wait. It then opens the port with portPara.
   */
  public void open() {
    lastProtocol = null;
    int x = 0;
    while(!isClosed() && x++ < 50) {
      try {
        Thread.sleep(100);
        port.close(this);
      } catch (InterruptedException e) {
        e.printStackTrace();
      }
    }

    // 10 is the port's success code
    if(port.open(this, portPara) == 10) {
      // The start list is handed to a sending thread before the OpenListeners hear
      // portState(true). errorState is left as it was.
      setClosed(false);
      setState(STATE_OPEN);
      if( listener != null ) {
        listener.openState(STATE_OPEN, "OPEN " + port.getName() + "\r\n");
      }
      if( writeListener != null ) {
        writeListener.write(null, "OPEN SERIAL " + port.getName() + ":" + port.getBaud() + "\r\n");
      }
      if(startList != null && startList.size()>0) {
        send(startList);
      }
      for( OpenListener o : openListener ) {
        o.portState(true);
      }
    } else {
      // On failure only errorState gets STATE_OPEN_FAILED; state stays STATE_CLOSED, so callers
      // must check getErrorState.
      setClosed(true);
      setState(STATE_CLOSED);
      setErrorState(STATE_OPEN_FAILED);
      if( listener != null ) {
        listener.openState(STATE_CLOSED, "OPEN " + port.getName() + " FAILED\r\n");
      }
      if( writeListener != null ) {
        writeListener.write(null, "OPEN SERIAL" + port.getName() + " FAILED\r\n");
      }
    }
  }

  /**
   * Closes each cached handler, printing any exception so the others still close, then empties the
   * map so later getComHandler calls build new handlers.
   */
  public static void closeAll() {
    ComHandler comHandler = null;
    if( map != null ) {
      for( String name : map.keySet() ) {
        try {
          comHandler = map.get(name);
          comHandler.close();
        } catch (Exception e) {
          e.printStackTrace();
        }
      }
      map.clear();
    }
  }

  /**
   * Does the closing work only when state is not STATE_CLOSED, but always sets the closed flag.
   */
  public void close() {
    if(state != STATE_CLOSED) {
      if( stopList != null && stopList.size()>0 && state!=STATE_OPEN_FAILED ) {
        // Whatever the port is reading is broken off before the stop list is queued.
        breakReading();
        breakReading = false;
        send(stopList);
        if( mySend != null ) {
          try {
            Debug.p("mySend.join");
            // Waits up to 20 s for the thread that carries the stop list.
            mySend.join(20000);
          } catch (InterruptedException e) {
            e.printStackTrace();
          }
        } else {
          int x=0;
          // Polls sendIsReady up to 100 times at 200 ms, about 20 s.
          while(x++<100 && !isSendIsReady()) {
            try {
              Thread.sleep(200);
            } catch (InterruptedException e) {
              e.printStackTrace();
            }
          }
        }
      } else {
        lastProtocol = null;
      }
      // Reading is stopped before the port closes; the receive listener is detached afterwards and
      // the stop list is emptied.
      breakReading();
      port.close(this);
      setState(STATE_CLOSED);
      port.setReceiveListener(null);
      if(stopList != null) {
        stopList.clear();
      }
      for( OpenListener o : openListener ) {
        o.portState(false);
      }
      if( listener != null ) {
        listener.openState(STATE_CLOSED, port.getName() + " CLOSED\r\n");
      }
      if( writeListener != null ) {
        writeListener.write(null, port.getName() + " CLOSED\r\n");
      }
    }
    setClosed(true);
  }

  @Override
  public String getOwnerName() {
    return "ComHandler";
  }

  /**
   * Wraps one protocol in a list, so it gets size 1 and position 1.
   */
  public synchronized void send(final IProtocol p) {
    ArrayList<IProtocol> list = new ArrayList<IProtocol>();
    list.add(p);
    send(list);
  }

  /**
   * Only starts the work. It marks sending as not ready, tells the OpenListeners that reading has
   * begun and numbers the list. It then asks any running MySend to stop and polls every 5 ms until
   * it is inactive, and starts a new MySend with this handler and the list. Because the method is
   * synchronized, a second caller waits while that poll runs.
   */
  public synchronized void send(final ArrayList<IProtocol> list) {
    setSendIsReady(false);
    if( openListener != null ) {
      try {
        // all OpenListeners to read_state = true
        for( OpenListener o : openListener ) {
          o.readState(true);
        }
      } catch (Exception e) {
        e.printStackTrace();
      }
    }
    int pos = 0;
    if( list != null ) {
      for( IProtocol p : list ) {
        p.setListSize(list.size());
        p.setListPosition(++pos);
      }
    }
    if( mySend != null ) {
      mySend.setActive(false);
      while(mySend.isActive()) {
        try {
          Thread.sleep(5);
        } catch (InterruptedException e) {
          e.printStackTrace();
        }
      }
    }
    mySend = new MySend(this, list);
    mySend.start();
  }

  /**
   * Asks the port to stop reading and sets the flag sendReal checks, then waits up to 100 times 10
   * ms, about 1 s, for the port's send to finish.
   */
  public void breakReading() {
    port.breakReading();
    breakReading = true;
    int x = 0;
    while( x++<100 && port.isSendActive() ) {
      try {
        Thread.sleep(10);
      } catch (InterruptedException e) {
        e.printStackTrace();
      }
    }
  }

  /**
   * Result of the current protocol's latest try; it is copied for sendReady at the end of
   * sendReal.
   */
  boolean error = false;
  /**
   * Last protocol sendReal reached; open() resets it, and so does close() when no stop list is
   * sent.
   */
  IProtocol lastProtocol = null;
  /**
   * Each protocol is tried up to getTryCount times. Failing on its last try, or a break, stops the
   * rest of the list.
   */
  public synchronized void sendReal(final ArrayList<IProtocol> list) {
    breakReading = false;
    int tryCount = 0;
    error = false;
    // If another thread sets breakReading during a run, the remaining protocols are skipped
    // without being sent, but lastProtocol still advances to the final one.
    for( IProtocol protocol : list ) {
      lastProtocol = protocol;
      if( !breakReading ) {
        tryCount = 0;
        do {
          ++tryCount;
          protocol.setCurrentTryCount(tryCount);
          error = false;
          try {
            if(listener != null) {
              writeRequest(protocol.getRequestText());
            }
            // Protocols that wait for a result get the answer text and the receive callback after
            // port.send; the others are only sent.
            if(protocol.waitForResult()) {
              port.send(protocol);
              if(writeListener != null) {
                writeListener.write(null, "SEND\r\n");
              }
              if(listener != null) {
                writeAnswer(protocol.getAnswerText());
                if(writeListener != null) {
                  writeListener.write(null, "RECEIVE\r\n");
                }
                receive(protocol);
                try {
                  Thread.sleep(5);
                } catch (InterruptedException e) {
                  e.printStackTrace();
                }
              }
            } else {
              port.send(protocol);
              if(writeListener != null) {
                writeListener.write(null, "SEND\r\n");
              }
            }
            // Without a break or close request, waitAfter milliseconds pass before the error code
            // is checked; otherwise it is checked at once.
            if(!breakReading && !toClose) {
              if(protocol.getWaitAfter() > 0) {
                try {
                  Thread.sleep(protocol.getWaitAfter());
                } catch (InterruptedException e) {
                  e.printStackTrace();
                }
              }
              if(protocol.waitForResult() && protocol.getErrorCode() > 0) {
                if(protocol.isBreakOnError() && protocol.getTryCount() <= tryCount) {
                  breakReading = true;
                }
                System.err.println(System.currentTimeMillis() + " " + "1-" + protocol.getErrorCode() + " " + protocol.getErrorCodeText() + protocol.getTryCount() + " " + tryCount);
                if(writeListener != null) {
                  writeListener.write(null, protocol.getErrorCodeText() + "\r\n");
                }
                error = true;
              }
            } else if(protocol.getErrorCode() > 0) {
              if(protocol.isBreakOnError() && protocol.getTryCount() <= tryCount) {
                breakReading = true;
              }
              System.err.println("2-" + protocol.getErrorCodeText() + protocol.getTryCount() + " " + tryCount);
              if(writeListener != null) {
                writeListener.write(null, protocol.getErrorCodeText() + "\r\n");
              }
              error = true;
            }
          } catch(TimeOutException e) {
            // A time-out closes every cached handler, this one included, and clears the default
            // MyComHandler. It then reports the message to the write and protocol listeners.
            error = true;

            MyComHandler.myComHandler = null;
            ComHandler.closeAll();

            if(writeListener != null) {
              writeListener.write(null, "Fehler: " + e.getMessage().trim() + "\r\n");
            }
            if(listener != null) {
              listener.writeAnswer(e.getMessage().trim() + "\r\n");
              receive(null);
            } else {
              System.err.println("send(ArrayList<IProtocol> list):" + e.getMessage().trim());
            }
            if(protocol.isBreakOnError() && protocol.getTryCount() <= tryCount) {
              breakReading = true;
            }
          }
        } while(!breakReading && error && tryCount < protocol.getTryCount());
        // Trace with getTryCount 3 and every try failing: tryCount goes 1, 2, 3, the loop ends,
        // and since 3 >= 3 breakReading is set, Abbruch is reported and the rest of the list is
        // skipped. A success on try 2 leaves error false and moves on to the next protocol.
        if(error && tryCount >= protocol.getTryCount()) {
          breakReading = true;
        }
        if(breakReading) {
          if(listener != null) {
            listener.writeAnswer("Abbruch\r\n");
          }
          break;
        }
      }
    }

    if(listener != null) {
      // sendReady runs on its own thread so the listener never runs while this synchronized method
      // holds the lock. It gets this run's listener, protocol and error, which a next run resets.
      final IProtocolListener readyListener = listener;
      final IProtocol readyProtocol = lastProtocol;
      final boolean readyError = error;
      Thread t = new Thread() {
        @Override
        public void run() {
          readyListener.sendReady(readyProtocol, readyError);
        }
      };
      t.start();
    }
    // Pairs with readState(true) in send.
    if( openListener != null ) {
      try {
        // all OpenListeners to read_state = false
        for( OpenListener o : openListener ) {
          o.readState(false);
        }
      } catch (Exception e) {
        e.printStackTrace();
      }
    }
  }

  /**
   * No null check on listener; sendReal calls these three helpers only after checking it.
   */
  public void writeRequest(final String text) {
    listener.writeRequest(text);
  }

  public void writeAnswer(final String text) {
    listener.writeAnswer(text);
  }

  public void receive(final IProtocol protocol) {
    listener.receive(protocol);
  }

  /**
   * @return the listener
   */
  public IProtocolListener getListener() {
    return listener;
  }

  /**
   * @param listener the listener to set
   */
  public void setListener(final IProtocolListener listener) {
    this.listener = listener;
  }

  /**
   * @return the sendIsReady
   */
  public boolean isSendIsReady() {
    return sendIsReady;
  }

  /**
   * @param sendIsReady the sendIsReady to set
   */
  public void setSendIsReady(final boolean sendIsReady) {
    this.sendIsReady = sendIsReady;
  }

  /**
   * @return the state
   */
  public int getState() {
    return state;
  }

  /**
   * @return the toClose
   */
  public boolean isToClose() {
    return toClose;
  }

  /**
   * @param toClose the toClose to set
   */
  public void setToClose(final boolean toClose) {
    this.toClose = toClose;
  }

  /**
   * @return the port
   */
  public Port getPort() {
    return port;
  }

  /**
   * @param port the port to set
   */
  public void setPort(final Port port) {
    this.port = port;
  }

  /**
   * @return the portPara
   */
  public String getPortPara() {
    return portPara;
  }

  /**
   * @param portPara the portPara to set
   */
  public void setPortPara(final String portPara) {
    this.portPara = portPara;
  }

  /**
   * @return the closed
   */
  public boolean isClosed() {
    return closed;
  }

  /**
   * @param closed the closed to set
   */
  public void setClosed(final boolean closed) {
    this.closed = closed;
  }

  /**
   * @param writeListener the writeListener to set
   */
  public static void setWriteListener(final WriteListener writeListener) {
    ComHandler.writeListener = writeListener;
  }

  public static WriteListener getWriteListener() {
    return writeListener;
  }

  public boolean isBreakReading() {
    return breakReading;
  }

  public int getErrorState() {
    return errorState;
  }

  public void setErrorState(final int errorState) {
    this.errorState = errorState;
  }

}
