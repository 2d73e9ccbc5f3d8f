/*
 * Checks the motor header panel's detection, mode write, boot info, port and baud choice and
 * address field against the motor on the serial line. The tests run in name order and share the
 * connection, the database and the motor's registers. Setup turns on serial logging in the system
 * parameters through the database dialog. It then clears Para's static field so that later
 * Para.getDefault() calls do not keep the state built before that edit. Each test builds a frame
 * whose header reports every finished read into the shared queue. detect clicks the detection
 * button and waits for that report.
 */
package meltalin.Gui;

import static meltalin.Gui.GuiHelper.*;
import static org.junit.Assert.*;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

import javax.swing.JOptionPane;
import javax.swing.JTable;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import meltalin.Com.ComHandler;
import meltalin.Com.MyComHandler;
import meltalin.Com.ModbusProtocol.MotorWriteMultipleReg;
import meltalin.Function.GetParameter;
import meltalin.Gui.DBView.DBViewDialog;
import meltalin.Para.Para;

/** The motor header's jobs against the stand-in motor on /dev/ttyAMA. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class HeaderPanelTest {
  /**
   * Every header built by header() adds its read results here, and add throws
   * IllegalStateException once ten results are left unread.
   */
  static BlockingQueue<Boolean> ready = new ArrayBlockingQueue<Boolean>(10);

  @BeforeClass
  public static void setUpDB() throws Exception {
    setUp("header");
    MainFrame fr = frame(true);
    Para.getDefault().setPara();
    DBViewDialog d = open(fr, "MainFrame.jMSysPara.text");
    JTable t = table(d, "dbsyspara");
    edit(t, row(t, "Name", "LogSerial"), col(t, "ValueInt"), "1");
    edt(d::dispose);
    // The field is set with a null instance, so it is static; emptying it drops the Para state
    // built before the LogSerial edit.
    Field restart = Para.class.getDeclaredField("para");
    restart.setAccessible(true);
    restart.set(null, null);
    // Removes any earlier log so that test a reads only the frames of this run.
    new File("log/Serial.log").delete();
  }

  static HeaderPanel header(boolean admin) throws Exception {
    // Takes the first HeaderPanel of a new frame; admin picks the logged-in view, and the listener
    // feeds every result into ready.
    HeaderPanel h = all(frame(admin), HeaderPanel.class).get(0);
    h.setReadyReadListener(ok -> ready.add(ok));
    return h;
  }

  static Boolean detect(HeaderPanel h) throws Exception {
    click(button(h, res("HeaderPanel.btnErkennung.text")));
    // Yields null if no result comes within 30 seconds, and the callers'
    // assertEquals(Boolean.TRUE, ...) then fails on it.
    return ready.poll(30, TimeUnit.SECONDS);
  }

  static void setRegister(int register, int value) throws Exception {
    ComHandler c = MyComHandler.getDefault().getComHandler();
    // Clearing the listener keeps the answer to this write from reaching an earlier panel.
    c.setListener(null);
    // Writes one register at slave 1 with the value split into high and low byte; 25, for example,
    // gives {0x00, 0x19}. The loop below then waits until the send is complete.
    c.send(new MotorWriteMultipleReg(1, register, 1, new byte[] { (byte) (value >> 8), (byte) value }));
    while (!c.isSendIsReady()) Thread.sleep(10);
  }

  @Test
  public void a_detectionAsStartUserShowsVersionSerialAndModeAndLogSerialSetInSystemparameterLogsIt() throws Exception {
    HeaderPanel h = header(false);
    Para.getDefault().setPara();
    // Seeds the stored address with 7, so the check below shows that detection overwrote it with
    // 1, the address that answered.
    f.executeUpdate("update dbsyspara set ValueInt = 7 where Name = 'LastModBusAdrOnline'");
    assertEquals(Boolean.TRUE, detect(h));
    assertEquals(25, h.getVersion().getAktValue());
    assertTrue(h.lblSerNr.getText(), h.lblSerNr.getText().contains("12345678"));
    assertEquals(Para.modusTexts[0], h.cBModus.getSelectedItem());
    assertTrue(h.jBWrite.isEnabled());
    assertFalse(h.lbError.isVisible());
    assertEquals(1, f.select("select ValueInt from dbsyspara where Name = 'LastModBusAdrOnline'").get(0)[0]);
    String log = Files.readString(new File("log/Serial.log").toPath());
    // A function 4 request from slave 1 for ten registers starting at address 0, which shows the
    // log holds the detection's read.
    assertTrue(log, log.contains("01 04 00 00 00 0A"));
  }

  @Test
  public void b_detectionAsAdminChoosesTypeAndModelAndLoadsItsParameters() throws Exception {
    HeaderPanel h = header(true);
    assertEquals(Boolean.TRUE, detect(h));
    assertEquals("BHL", h.cBType.getSelectedItem());
    assertEquals(2, h.dbMotorModel.getModel());
    assertEquals(h.dbMotorModel.getDescription(), h.cBModel.getSelectedItem());
    // The loaded motor parameter list must hold CTRL_MODUS but not KUNDE.
    assertNotNull(Para.getDefault().getMotorParaList().searchShortBez("CTRL_MODUS"));
    assertNull(Para.getDefault().getMotorParaList().searchShortBez("KUNDE"));
  }

  @Test
  public void c_modeWriteChangesTheMotorsModeAndTheNextDetectionShowsIt() throws Exception {
    HeaderPanel h = header(false);
    detect(h);
    // Writes mode index 2, waits until the panel clears setParameterModus after the write, then
    // resets the box to 0 so the next value comes from the motor.
    edt(() -> h.cBModus.setSelectedIndex(2));
    edt(h.jBWrite::doClick);
    while (h.setParameterModus != null) Thread.sleep(10);
    edt(() -> h.cBModus.setSelectedIndex(0));
    assertEquals(Boolean.TRUE, detect(h));
    // The mode read back is compared with modusTexts[1], not with the index 2 chosen above.
    assertEquals(Para.modusTexts[1], h.cBModus.getSelectedItem());
  }

  @Test
  public void d_bootInfoShowsTheMotorsBootText() throws Exception {
    HeaderPanel h = header(false);
    detect(h);
    click(button(h, res("HeaderPanel.btnBootinfo.text")));
    // answer() dismisses the option pane that comes up before BootInfoDialog is shown.
    answer();
    BootInfoDialog d = waitFor(BootInfoDialog.class);
    assertTrue(d.text, d.text.contains("V25"));
    edt(d::dispose);
  }

  @Test
  public void e_noMotorAtAddressShowsTheErrorLabelAfterTheRetries() throws Exception {
    HeaderPanel h = header(false);
    // No motor answers at address 5, so after the retries the listener gets FALSE.
    h.tFModBusAdr.setText("5");
    assertEquals(Boolean.FALSE, detect(h));
    assertTrue(h.lbError.isVisible());
  }

  @Test
  public void f_oldFirmwareShowsTheDetectionError() throws Exception {
    // A version of 15 in register 0 leads to the detection error; finally puts back 25, which test
    // a expects, so later tests still detect.
    setRegister(0, 15);
    try {
      HeaderPanel h = header(false);
      click(button(h, res("HeaderPanel.btnErkennung.text")));
      JOptionPane p = waitFor(JOptionPane.class);
      assertEquals(res("error_detection"), p.getMessage());
      answer();
      assertEquals(15, h.getVersion().getAktValue());
    } finally {
      setRegister(0, 25);
    }
  }

  @Test
  public void g_portAndBaudAreSavedAnd19200SwitchesTheMotorBeforeEachRead() throws Exception {
    HeaderPanel h = header(false);
    // Seeding ComPort with X shows that picking a port saves it.
    f.executeUpdate("update dbsyspara set ValueString = 'X' where Name = 'ComPort'");
    edt(() -> h.selectPort.setSelectedIndex(h.selectPort.getItemCount() - 1));
    assertEquals(h.selectPort.getSelectedItem(), f.select("select ValueString from dbsyspara where Name = 'ComPort'").get(0)[0]);
    edt(() -> h.selectBaud.setSelectedIndex(1));
    assertEquals(19200, f.select("select ValueInt from dbsyspara where Name = 'Baud'").get(0)[0]);
    new File("log/Serial.log").delete();
    assertEquals(Boolean.TRUE, detect(h));
    String log = Files.readString(new File("log/Serial.log").toPath());
    int kommunikation = log.indexOf("01 10 00 64 00 02 04 43 36 00 00");
    // The two-register write at address 0x64 must come before the first one-register read at
    // address 0, so the switch precedes every read.
    assertTrue(log, kommunikation >= 0 && kommunikation < log.indexOf("01 04 00 00 00 01"));
    // Puts the baud back at index 0 for the later tests.
    edt(() -> h.selectBaud.setSelectedIndex(0));
  }

  @Test
  public void h_withoutTheMotorsPortTheErrorLabelShows() throws Exception {
    String os = System.getProperty("os.name");
    // A faked os.name and a port name that does not exist, with all handlers closed and the
    // default dropped, leave the header no port to reach.
    System.setProperty("os.name", "Windows");
    Para.getDefault().setComPort("KEINPORT");
    ComHandler.closeAll();
    MyComHandler.deleteDefault();
    try {
      HeaderPanel h = header(false);
      assertEquals(Boolean.FALSE, detect(h));
      assertTrue(h.lbError.isVisible());
    } finally {
      System.setProperty("os.name", os);
    }
  }

  @Test
  public void i_theAdrFieldRefusesTypingBeyond247() throws Exception {
    HeaderPanel h = header(false);
    edt(() -> {
      h.tFModBusAdr.setText("");
      // Types "3", "0", "0" one at a time so each character is checked as it is entered; the third
      // would make 300, above 247, and is refused, leaving "30".
      for (String c : "300".split("")) h.tFModBusAdr.replaceSelection(c);
    });
    assertEquals("30", h.tFModBusAdr.getText());
  }

  @Test
  public void j_basicModelAndModeReadsFailingOnTheirLastTryTellTheListener() throws Exception {
    HeaderPanel h = header(false);
    // Drops results left over from earlier tests so that each poll below sees only its own read.
    ready.clear();
    for (int i = 0; i < 3; i++) {
      GetParameter p = new GetParameter(1, 0);
      // Plants the pending basic, model or mode read, and sets count to retries so this is the
      // last try; the one-byte reply 0x99 must then send FALSE and show the error label.
      if (i == 0) h.getParameterBasic = p; else if (i == 1) h.getParameterModel = p; else h.getParameterModus = p;
      h.count = h.retries;
      edt(() -> h.receive(new byte[] { (byte) 0x99 }));
      assertEquals("read " + i, Boolean.FALSE, ready.poll(1, TimeUnit.SECONDS));
      assertTrue(h.lbError.isVisible());
    }
  }
}
