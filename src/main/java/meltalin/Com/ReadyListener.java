/*
 * One callback, isReady, that hands a listener a single boolean ok.
 */
package meltalin.Com;

public interface ReadyListener {
  void isReady(boolean ok);
}
