package meltalin.Com.ModbusProtocol;

import java.util.Arrays;

import meltalin.Com.Serial.IProtocol;

/**
 * A Modbus RTU request and its answer: slave address, function, data and CRC-16 (low byte first).
 * Error code 0 is a good answer, 1.. the exception code of an answer with function | 0x80, and
 * from 100 this class's own codes.
 */
public abstract class ModbusProtocol implements IProtocol {
  static final int ERROR_CRC = 100;
  static final int ERROR_FOREIGN = 101;
  static final int ERROR_NO_ANSWER = 102;
  int adr;
  int function;
  byte[] request;
  byte[] answer = null;
  /**
   * This stays ERROR_NO_ANSWER until setAnswer has taken a whole answer.
   */
  int errorCode = ERROR_NO_ANSWER;
  /** Length of a normal answer; 0 when its third byte counts the data bytes that follow. */
  int answerLength = 0;

  ModbusProtocol(final int adr, final int function, final byte[] data) {
    this.adr = adr;
    this.function = function;
    // Address, function, data and two CRC bytes, so 4 data bytes give an 8-byte request.
    request = new byte[data.length + 4];
    request[0] = (byte) adr;
    request[1] = (byte) function;
    System.arraycopy(data, 0, request, 2, data.length);
    // The CRC covers address, function and data, but not its own two bytes.
    int crc = crc(request, data.length + 2);
    // The low byte goes first, so CRC 0x0A84 is sent as 84 0A.
    request[data.length + 2] = (byte) crc;
    request[data.length + 3] = (byte) (crc >> 8);
  }

  /**
   * CRC-16 with start value 0xFFFF and the reflected polynomial 0xA001 over the first len bytes,
   * with no final XOR. For 01 03 00 00 00 01 it gives 0x0A84, which is sent as 84 0A.
   */
  static int crc(final byte[] b, final int len) {
    int crc = 0xFFFF;
    for( int i = 0; i < len; i++ ) {
      // The & 0xFF keeps a negative byte from setting crc's upper bits.
      crc ^= b[i] & 0xFF;
      for( int j = 0; j < 8; j++ ) {
        // The unsigned shift with a 0xFFFF start keeps crc within 16 bits.
        crc = (crc & 1) != 0 ? (crc >>> 1) ^ 0xA001 : crc >>> 1;
      }
    }
    return crc;
  }

  static String toHex(final byte[] b) {
    StringBuilder s = new StringBuilder();
    for( byte x : b ) {
      // %02X prints a Byte as unsigned, so (byte) -1 becomes "FF".
      s.append(String.format("%02X ", x));
    }
    // trim drops the space after the last byte; an empty array gives "".
    return s.toString().trim();
  }

  /** An exception answer has 5 bytes. */
  @Override
  public boolean setAnswer(final byte[] data, final int length) {
    // Fewer than 5 bytes cannot be even an exception answer, and false makes the port read on.
    if( length < 5 ) {
      return false;
    }
    // The frame length is 5 for an exception, otherwise the fixed answerLength, otherwise address,
    // function, count, data and CRC. A count of 4 gives 9.
    int n = (data[1] & 0x80) != 0 ? 5 : answerLength > 0 ? answerLength : 3 + (data[2] & 0xFF) + 2;
    if( length < n ) {
      return false;
    }
    // Only the n frame bytes are kept, and any bytes after them are dropped.
    answer = Arrays.copyOf(data, n);
    int crc = crc(answer, n - 2);
    // The CRC is checked first, because a damaged frame's address and function mean nothing.
    if( answer[n - 2] != (byte) crc || answer[n - 1] != (byte) (crc >> 8) ) {
      errorCode = ERROR_CRC;
    } else if( answer[0] != (byte) adr || (answer[1] & 0x7F) != function ) {
      errorCode = ERROR_FOREIGN;
    } else if( (answer[1] & 0x80) != 0 ) {
      errorCode = answer[2] & 0xFF;
    } else {
      errorCode = 0;
    }
    // This returns true on every error too, since the answer is complete and errorCode holds the
    // outcome.
    return true;
  }

  /**
   * @return the answer's bytes from pos up to the CRC, or the single byte 0x99 after an error
   */
  byte[] getResultFrom(final int pos) {
    if( errorCode != 0 ) {
      return new byte[] {(byte) 0x99};
    }
    // This drops the two CRC bytes.
    return Arrays.copyOfRange(answer, pos, answer.length - 2);
  }

  @Override
  public byte[] getRequest() {
    return request;
  }

  @Override
  public String getRequestText() {
    return toHex(request);
  }

  @Override
  public String getAnswerText() {
    return answer == null ? "" : toHex(answer);
  }

  @Override
  public int getErrorCode() {
    return errorCode;
  }

  @Override
  public String getErrorCodeText() {
    switch( errorCode ) {
      case 0:
        return "Kein Fehler";
      case 1:
        return "Funktion wird nicht unterst\u00fctzt";
      case 2:
        return "Ung\u00fcltige Registeradresse";
      case 3:
        return "Ung\u00fcltiger Datenwert";
      case 4:
        return "Fehler im Ger\u00e4t";
      case ERROR_CRC:
        return "CRC-Fehler in der Antwort";
      case ERROR_FOREIGN:
        return "Antwort eines anderen Ger\u00e4ts oder einer anderen Funktion";
      case ERROR_NO_ANSWER:
        return "Keine Antwort";
      default:
        return "Modbus-Fehler " + errorCode;
    }
  }

  @Override
  public boolean waitForResult() {
    return true;
  }

  @Override
  public int getWaitAfter() {
    return 0;
  }

  @Override
  public boolean isBreakOnError() {
    return true;
  }

  @Override
  public int getTryCount() {
    return 3;
  }

  /** Modbus needs neither the list nor the try count. */
  @Override
  public void setListSize(final int size) {
  }

  @Override
  public void setListPosition(final int position) {
  }

  @Override
  public void setCurrentTryCount(final int tryCount) {
  }
}
