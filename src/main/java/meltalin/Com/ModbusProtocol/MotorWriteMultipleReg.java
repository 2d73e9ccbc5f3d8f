package meltalin.Com.ModbusProtocol;

import java.nio.ByteBuffer;

/** Function 0x10: writes bytes to registers registers from startAddress. */
public class MotorWriteMultipleReg extends ModbusProtocol {
  /** Where the result starts in the answer: after the function code. */
  int resultPos = 2;

  public MotorWriteMultipleReg(final int adr, final int startAddress, final int registers, final byte[] bytes) {
    // The data is start, register count, byte count and bytes. The byte count keeps only the low 8
    // bits of bytes.length.
    super(adr, 0x10, ByteBuffer.allocate(5 + bytes.length).putShort((short) startAddress)
        .putShort((short) registers).put((byte) bytes.length).put(bytes).array());
    // A normal answer is address, function, start, register count and CRC: 8 bytes.
    answerLength = 8;
  }

  /**
   * @return the answer's data, or the single byte 0x99 after an error
   */
  public byte[] getResult() {
    return getResultFrom(resultPos);
  }
}
