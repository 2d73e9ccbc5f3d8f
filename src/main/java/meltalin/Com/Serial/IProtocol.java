package meltalin.Com.Serial;

public interface IProtocol {
  void setListSize(int size);

  void setListPosition(int position);

  void setCurrentTryCount(int tryCount);

  byte[] getRequest();

  String getRequestText();

  /**
   * The port hands the bytes read so far; true when they hold the whole answer, which the
   * protocol has then evaluated.
   */
  boolean setAnswer(byte[] data, int length);

  String getAnswerText();

  /**
   * false makes PortControl.send return right after writing, without reading.
   */
  boolean waitForResult();

  int getWaitAfter();

  int getErrorCode();

  String getErrorCodeText();

  boolean isBreakOnError();

  int getTryCount();
}
