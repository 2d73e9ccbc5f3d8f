/*
 * Tests ComHandler.sendReal's retries and error codes and ComHandler's close with a scripted port.
 * Each test queues answer frames, sends a list of register reads and checks how many sends
 * happened and which error code each request kept. A bad CRC leaves error code 100. After three
 * failed tries the rest of the list is dropped. A run of timeouts closes every handler.
 */
package meltalin.Com;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HexFormat;
import java.util.LinkedList;

import org.junit.Test;

import meltalin.Com.ModbusProtocol.MotorInputReg;
import meltalin.Com.Serial.IProtocol;
import meltalin.Com.Serial.Port;
import meltalin.Com.Serial.PortOwner;
import meltalin.Com.Serial.TimeOutException;

public class ComHandlerSendTest {
  /**
   * A read-input answer from slave 1 with one register holding 00 19. BAD_CRC changes only the
   * last CRC byte.
   */
  static final String GOOD = "01 04 02 00 19 78 FA";
  static final String BAD_CRC = "01 04 02 00 19 78 FB";

  /** Answers each send with the next frame of its script; "T" throws a TimeOutException. */
  static class ScriptPort implements Port {
    LinkedList<String> script;
    /**
     * Counts every send, including sends that throw.
     */
    int sends = 0;
    boolean closed = false;

    ScriptPort(String... frames) {
      script = new LinkedList<String>(Arrays.asList(frames));
    }

    public void send(IProtocol p) throws TimeOutException {
      sends++;
      // An empty script makes poll answer null and the next line throw. Each test therefore
      // scripts at least as many frames as the sends it expects.
      String s = script.poll();
      if (s.equals("T")) {
        throw new TimeOutException("Zeit\u00fcberschreitung");
      }
      byte[] b = HexFormat.ofDelimiter(" ").parseHex(s);
      // The whole frame is handed over at once.
      p.setAnswer(b, b.length);
    }

    /**
     * 10 is the value TCPPort.open returns on success in TCPPortTest.
     */
    public int open(PortOwner owner, String para) { return 10; }
    public void close(PortOwner owner) { closed = true; }
    public String getName() { return "script"; }
    public int getBaud() { return 0; }
    public void setReceiveListener(ReceiveListener l) { }
    public void breakReading() { }
    public boolean isSendActive() { return false; }
  }

  static ComHandler handler(Port port) {
    ComHandler h = new ComHandler();
    h.setPort(port);
    return h;
  }

  @Test
  public void threeBadAnswersBreakOffTheList() {
    // The first request fails three times and the second is never sent, so GOOD stays unused and
    // sends stop at 3.
    ScriptPort port = new ScriptPort(BAD_CRC, BAD_CRC, BAD_CRC, GOOD);
    MotorInputReg first = new MotorInputReg(1, 0, 1);
    handler(port).sendReal(new ArrayList<IProtocol>(Arrays.asList(first, new MotorInputReg(1, 0, 1))));
    assertEquals(3, port.sends);
    assertEquals(100, first.getErrorCode());
  }

  @Test
  public void aSecondTryThatSucceedsGoesOnWithTheList() {
    // First request: one bad try and one good try, which is 2 sends. Second request: 1 send.
    // Together that makes 3.
    ScriptPort port = new ScriptPort(BAD_CRC, GOOD, GOOD);
    MotorInputReg first = new MotorInputReg(1, 0, 1), second = new MotorInputReg(1, 0, 1);
    handler(port).sendReal(new ArrayList<IProtocol>(Arrays.asList(first, second)));
    assertEquals(3, port.sends);
    assertEquals(0, first.getErrorCode());
    assertEquals(0, second.getErrorCode());
  }

  @Test
  public void aSuccessOnTheLastTryGoesOnWithTheList() {
    // Two bad tries and one good try for the first request, then 1 for the second, give 4. A third
    // try still counts.
    ScriptPort port = new ScriptPort(BAD_CRC, BAD_CRC, GOOD, GOOD);
    MotorInputReg second = new MotorInputReg(1, 0, 1);
    handler(port).sendReal(new ArrayList<IProtocol>(Arrays.asList(new MotorInputReg(1, 0, 1), second)));
    assertEquals(4, port.sends);
    assertEquals(0, second.getErrorCode());
  }

  @Test
  public void closingOneHandlerLeavesAnotherOpenUntilItIsClosed() {
    ScriptPort first = new ScriptPort(), second = new ScriptPort();
    ComHandler a = handler(first), b = handler(second);
    a.setState(ComHandler.STATE_OPEN);
    b.setState(ComHandler.STATE_OPEN);
    // Closing b must not change the state of a, which has its own port.
    b.close();
    assertEquals(ComHandler.STATE_OPEN, a.getState());
    a.close();
    assertTrue(first.closed);
  }

  @Test
  public void aTimeOutClosesAllPortsAndDropsTheDefaultHandler() {
    // Puts in a default handler whose init does nothing, so the timeout path has an instance to
    // drop and the assert can see it become null.
    MyComHandler.myComHandler = new MyComHandler() {
      @Override
      public void init() {
      }
    };
    // Three timeouts use up every try for the single request.
    ScriptPort port = new ScriptPort("T", "T", "T");
    ComHandler h = handler(port);
    // Registered under the port's name, so the timeout path can find it in map and remove it.
    ComHandler.map.put("script", h);
    h.setState(ComHandler.STATE_OPEN);
    h.sendReal(new ArrayList<IProtocol>(Arrays.asList(new MotorInputReg(1, 0, 1))));
    assertNull(MyComHandler.myComHandler);
    assertTrue(ComHandler.map.isEmpty());
    assertTrue(port.closed);
  }
}
