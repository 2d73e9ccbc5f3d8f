/*
 * Two callbacks: whether the port is open and whether it is reading.
 */
package meltalin.Com.Serial;

public interface OpenListener {
  void portState(boolean open);

  void readState(boolean reading);
}
