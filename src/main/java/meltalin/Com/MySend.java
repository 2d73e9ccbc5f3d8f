package meltalin.Com;

import java.util.ArrayList;

import meltalin.Com.Serial.IProtocol;

/**
 * Sends a list on its own thread through the handler's sendReal.
 */
public class MySend extends Thread {
  ComHandler handler;
  ArrayList<IProtocol> list;
  volatile boolean active = true;
  volatile boolean running = true;

  public MySend(final ComHandler handler, final ArrayList<IProtocol> list) {
    this.handler = handler;
    this.list = list;
  }

  /**
   * A sender stopped before its list starts sends nothing and leaves the handler's sendIsReady to
   * the sender that follows it.
   */
  @Override
  public void run() {
    // A sender stopped before it started skips the list and leaves sendIsReady alone.
    if( active ) {
      handler.sendReal(list);
      handler.setSendIsReady(true);
    }
    // This is cleared on both paths, so isActive turns false even for a sender stopped early.
    running = false;
  }

  /**
   * false asks the sender to stop after the current protocol.
   */
  public void setActive(final boolean active) {
    this.active = active;
    if( !active ) {
      handler.breakReading = true;
    }
  }

  /**
   * @return true until run has returned
   */
  public boolean isActive() {
    return running;
  }
}
