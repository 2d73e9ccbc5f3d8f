/*
 * Names whoever opens or closes a Port.
 */
package meltalin.Com.Serial;

public interface PortOwner {
  String getOwnerName();
}
