/*
 * A connection that opens with a parameter string, sends one protocol at a time, and can break off
 * the wait for its answer.
 */
package meltalin.Com.Serial;

import meltalin.Com.ReceiveListener;

public interface Port {
  /** @return 10 on success */
  int open(PortOwner owner, String para);

  void close(PortOwner owner);

  String getName();

  int getBaud();

  void setReceiveListener(ReceiveListener l);

  void breakReading();

  boolean isSendActive();

  void send(IProtocol protocol) throws TimeOutException;
}
