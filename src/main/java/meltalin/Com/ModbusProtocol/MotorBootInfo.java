package meltalin.Com.ModbusProtocol;

/**
 * The write of a command word whose answer is slave, 0x10, a byte count and that many bytes of
 * boot text; getResult gives that text.
 */
public class MotorBootInfo extends MotorWriteMultipleReg {

  public MotorBootInfo(final int adr, final int startAddress, final int registers, final byte[] bytes) {
    super(adr, startAddress, registers, bytes);
    // answerLength 0 makes setAnswer take the length from the count byte, and resultPos 3 skips
    // address, function and count.
    answerLength = 0;
    resultPos = 3;
  }
}
