package meltalin.Gui.MotorSteuerung.MotorSteuerung_BHL;

/**
 * Only the flag that tells whether the BHL motor control runs.
 */
public class MotorSteuerungBHLPanel {
  /**
   * Static, so the whole program shares one flag.
   */
  public static boolean started = false;

  public static void setStarted(boolean started) {
    MotorSteuerungBHLPanel.started = started;
  }

  public static boolean isStarted() {
    return started;
  }
}
