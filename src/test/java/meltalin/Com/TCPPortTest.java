/*
 * Runs ComHandler and TCPPort against a motor simulator on localhost. The first test opens a
 * handler with a start list and waits until it is ready to send. It checks the answers, sends a
 * second list, waits again and then closes. The second test sends a raw request that gets no
 * answer and times how long TCPPort waits before its TimeOutException.
 */
package meltalin.Com;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.ArrayList;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;

import meltalin.Com.ModbusProtocol.MotorInputReg;
import meltalin.Com.Serial.IProtocol;
import meltalin.Com.Serial.TimeOutException;
import meltalin.Derby.DBHome;
import meltalin.Para.Para;

/** ComHandler's TCP port against the stand-in motor (stubs/motor-sim.sh) on localhost. */
public class TCPPortTest {
  /**
   * The environment variable MOTOR_SIM_PORT overrides the default port 5020.
   */
  static final String MOTOR = "localhost:" + System.getenv().getOrDefault("MOTOR_SIM_PORT", "5020");

  @BeforeClass
  public static void setUp() throws Exception {
    DBHome.fresh("db-tcpport");
    Para.getDefault(); // opens the database that logSerial asks, so no send waits for it
  }

  static void waitReady(ComHandler h) throws InterruptedException {
    // Polls every 10 ms, at most 500 times (about 5 s). If the handler is still not ready, the
    // assert fails.
    for (int i = 0; i < 500 && !h.isSendIsReady(); i++) {
      Thread.sleep(10);
    }
    assertTrue(h.isSendIsReady());
  }

  @Test
  public void startListOnOpenThenEachAnswerThenClose() throws Exception {
    ComHandler h = ComHandler.getComHandler(2, MOTOR, null);
    MotorInputReg version = new MotorInputReg(1, 0, 1);
    // The start list must be set before open, because open sends it. version is answered once
    // waitReady returns.
    h.setStartList(new ArrayList<IProtocol>(List.of(version)));
    h.open();
    waitReady(h);
    assertEquals(0, version.getErrorCode());
    // Register 0 of the simulator reads 00 19, which is 25.
    assertArrayEquals(new byte[] {0, 25}, version.getBytes());

    MotorInputReg typeModel = new MotorInputReg(1, 7, 2), again = new MotorInputReg(1, 0, 1);
    h.send(new ArrayList<IProtocol>(List.of(typeModel, again)));
    waitReady(h);
    // Two registers from address 7 read 0001 and 0002.
    assertArrayEquals(new byte[] {0, 1, 0, 2}, typeModel.getBytes());
    assertArrayEquals(new byte[] {0, 25}, again.getBytes());

    h.close();
    assertEquals(ComHandler.STATE_CLOSED, h.getState());
    assertTrue(h.isClosed());
  }

  @Test
  public void noAnswerWithinOneSecondThrowsTimeOutException() throws Exception {
    TCPPort port = new TCPPort(MOTOR);
    // 10 is open's success value.
    assertEquals(10, port.open(null, null));
    long start = System.currentTimeMillis();
    try {
      // The test relies on the simulator not answering slave 5.
      port.send(new MotorInputReg(5, 0, 1));
      fail("keine TimeOutException");
    } catch (TimeOutException e) {
      long took = System.currentTimeMillis() - start;
      // The wait must last at least 1000 ms and stay under 3000 ms.
      assertTrue("took " + took, took >= 1000 && took < 3000);
    } finally {
      port.close(null);
    }
  }
}
