package meltalin.Com.ModbusProtocol;

import java.nio.ByteBuffer;
import java.util.Arrays;

/** Function 0x04: reads quantity input registers from startAddress. */
public class MotorInputReg extends ModbusProtocol {

  public MotorInputReg(final int adr, final int startAddress, final int quantity) {
    // Start address and quantity take two bytes each, high byte first by ByteBuffer's default
    // order.
    super(adr, 0x04, ByteBuffer.allocate(4).putShort((short) startAddress).putShort((short) quantity).array());
  }

  /**
   * @return the register bytes of the answer (0x99 after an error)
   */
  public byte[] getBytes() {
    return getResultFrom(3);
  }

  public byte[] getBytes(final int pos, final int len) {
    // pos counts from the first register byte, after address, function and count.
    return Arrays.copyOfRange(answer, 3 + pos, 3 + pos + len);
  }
}
