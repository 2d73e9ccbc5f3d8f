package meltalin.Gui.MotorSteuerung;

/**
 * Only the flag that tells whether the motor control runs.
 */
public class MotorSteuerungPanel {
  /**
   * Static, so the whole program shares one flag.
   */
  public static boolean started = false;

  public static void setStarted(boolean started) {
    MotorSteuerungPanel.started = started;
  }

  public static boolean isStarted() {
    return started;
  }
}
