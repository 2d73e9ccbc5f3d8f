/*
 * A callback given a protocol together with a text about it.
 */
package meltalin.Com;

import meltalin.Com.Serial.IProtocol;

public interface WriteListener {
  void write(IProtocol protocol, String text);
}
