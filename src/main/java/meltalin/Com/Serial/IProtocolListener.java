/*
 * Callbacks for port state, request and answer texts, received protocols and finished sends.
 */
package meltalin.Com.Serial;

public interface IProtocolListener {
  void openState(int state, String text);

  void writeRequest(String text);

  void writeAnswer(String text);

  void receive(IProtocol protocol);

  void sendReady(IProtocol protocol, boolean failed);
}
