/*
 * Thrown by PortControl.send when no answer comes, a stream fails or the thread is interrupted.
 */
package meltalin.Com.Serial;

public class TimeOutException extends Exception {
  private static final long serialVersionUID = 1L;

  public TimeOutException(String message) {
    super(message);
  }
}
