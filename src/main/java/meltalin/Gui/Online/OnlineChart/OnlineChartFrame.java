package meltalin.Gui.Online.OnlineChart;

/**
 * Only the flag that tells whether the online chart runs.
 */
public class OnlineChartFrame {
  public static boolean started = false;

  /**
   * Only clears the flag; nothing here sets it back to true.
   */
  public static void stopChart() {
    started = false;
  }
}
