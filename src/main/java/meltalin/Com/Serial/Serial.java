package meltalin.Com.Serial;

/** The parity values of a port parameter's fourth field; they equal jSerialComm's. */
public class Serial {
  /**
   * These pass unchanged to jSerialComm's setComPortParameters as the parity.
   */
  public static final int PARITY_NONE = 0, PARITY_ODD = 1, PARITY_EVEN = 2, PARITY_MARK = 3, PARITY_SPACE = 4;
}
