/*
 * Checks how the Modbus classes build and read frames. MotorInputReg and MotorWriteMultipleReg
 * must give the expected request hex. Their answers count as complete only at the last byte. A
 * good answer yields its register bytes, a bad CRC gives 100, a foreign slave gives 101, and an
 * exception reply gives its own code. A write error reduces the result to 0x99.
 */
package meltalin.Com.ModbusProtocol;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.HexFormat;

import org.junit.Test;

public class ModbusFrameTest {

  /** Hands the answer over byte by byte: it is complete with its last byte only. */
  static void answer(ModbusProtocol p, String hex) {
    byte[] b = HexFormat.ofDelimiter(" ").parseHex(hex);
    // Every shorter length, starting with 0, must report the answer as incomplete.
    for (int len = 0; len < b.length; len++) {
      assertFalse(p.setAnswer(b, len));
    }
    assertTrue(p.setAnswer(b, b.length));
  }

  @Test
  public void requestIsSlaveFunctionDataAndCrcLowByteFirst() {
    // Slave 01, function 04, start 0000, count 0002, then the CRC CB71 sent as 71 CB.
    assertEquals("01 04 00 00 00 02 71 CB", new MotorInputReg(1, 0, 2).getRequestText());
    // Function 10, start 0064 (100), one register, byte count 02, data 00 FF, then the CRC low
    // byte first.
    assertEquals("01 10 00 64 00 01 02 00 FF EE 34",
        new MotorWriteMultipleReg(1, 100, 1, new byte[] {0, (byte) 0xFF}).getRequestText());
  }

  @Test
  public void goodInputRegAnswerGivesItsRegisterBytes() {
    MotorInputReg p = new MotorInputReg(1, 0, 2);
    answer(p, "01 04 04 00 19 00 2A AB 9C");
    assertEquals(0, p.getErrorCode());
    assertArrayEquals(new byte[] {0, 0x19, 0, 0x2A}, p.getBytes());
    assertArrayEquals(new byte[] {0, 0x2A}, p.getBytes(2, 2));
  }

  @Test
  public void badCrcExceptionAndForeignSlaveGiveTheirErrorCodes() {
    MotorInputReg p = new MotorInputReg(1, 0, 2);
    answer(p, "01 04 04 00 19 00 2A AB 9D");
    assertEquals(100, p.getErrorCode());
    // Function 84 is 04 with its high bit set, which marks an exception. Its code 02 becomes error
    // code 2.
    answer(p, "01 84 02 C2 C1");
    assertEquals(2, p.getErrorCode());
    // Slave 02 answers a request to slave 01, which gives 101.
    answer(p, "02 04 02 00 19 3C FA");
    assertEquals(101, p.getErrorCode());
  }

  @Test
  public void writeAnswerIsEightBytesAndAnErrorGives0x99() {
    MotorWriteMultipleReg p = new MotorWriteMultipleReg(1, 100, 1, new byte[] {0, (byte) 0xFF});
    answer(p, "01 10 00 64 00 01 40 16");
    // A good write answer echoes the start 0064 and the count 0001, and these four bytes become
    // the result.
    assertArrayEquals(new byte[] {0, 100, 0, 1}, p.getResult());
    answer(p, "01 90 02 CD C1");
    assertArrayEquals(new byte[] {(byte) 0x99}, p.getResult());
  }

  @Test
  public void bootInfoAnswerCarriesItsByteCountAndText() {
    MotorBootInfo p = new MotorBootInfo(1, 100, 1, new byte[] {0, (byte) 0xFF});
    // After function 10 comes a byte count of 03 and then three bytes, which become the result.
    answer(p, "01 10 03 41 42 43 E1 08");
    assertEquals("ABC", new String(p.getResult()));
  }
}
