/*
 * A callback for received bytes; PortControl.send passes it a copy of each whole answer.
 */
package meltalin.Com;

public interface ReceiveListener {
  void receive(byte[] data);
}
