// Stand-in for the motor controller. The real controller is a device on the serial line and is
// not part of this program; this is a Modbus RTU slave over TCP on localhost (one thread per
// connection) that keeps its registers in memory. stubs/motor-sim.sh links /dev/ttyAMA to it.
// Run from the repo root: java stubs/MotorSim.java [KEY=VALUE ...]
// Register addresses come from res/MotorPara.txt, ADR_HOLD and command numbers from
// res/ProtokollPara.txt, values from stubs/motor.properties. KEY=VALUE overrides a value; other
// keys: ADR (slave address), BOOT (boot text prefix), PORT (else env MOTOR_SIM_PORT, else 5020),
// RES (folder of the .txt files), PROPS (the properties file).
import java.io.*;
import java.net.*;
import java.nio.charset.StandardCharsets;
import java.nio.file.*;
import java.util.*;

public class MotorSim {
  static final Map<String, int[]> para = new LinkedHashMap<>(); // name -> {address, bytes}
  static final Map<String, Integer> cmd = new HashMap<>();
  static final TreeMap<Integer, Integer> reg = new TreeMap<>();
  static final Properties p = new Properties();
  static int slave, adrHold = -1;

  public static void main(String[] args) throws Exception {
    Map<String, String> over = new LinkedHashMap<>();
    for (String a : args) {
      int i = a.indexOf('=');
      if (i < 1) throw new IllegalArgumentException("KEY=VALUE expected: " + a);
      over.put(a.substring(0, i), a.substring(i + 1));
    }
    try (Reader r = Files.newBufferedReader(Path.of(over.getOrDefault("PROPS", "stubs/motor.properties")))) {
      p.load(r);
    }
    String env = System.getenv("MOTOR_SIM_PORT");
    if (env != null && !env.isBlank()) p.setProperty("PORT", env.trim());
    p.putAll(over);
    Path res = Path.of(p.getProperty("RES", "src/main/resources/res"));
    for (String[] f : lines(res.resolve("MotorPara.txt"))) {
      if (f[0].startsWith("ADR_HOLD=")) adrHold = Integer.parseInt(f[0].substring(9).trim());
      else if (f.length >= 3) para.put(f[0], new int[] {Integer.parseInt(f[1]), Integer.parseInt(f[2])});
    }
    for (String[] f : lines(res.resolve("ProtokollPara.txt")))
      if (f.length >= 2) cmd.put(f[0], Integer.parseInt(f[1]));
    for (String name : para.keySet()) set(name, Long.parseLong(p.getProperty(name, "0").trim()));
    slave = Integer.parseInt(p.getProperty("ADR", "1").trim());
    int port = Integer.parseInt(p.getProperty("PORT", "5020").trim());
    try (ServerSocket server = new ServerSocket(port, 50, InetAddress.getLoopbackAddress())) {
      log("stand-in motor: slave " + slave + " on " + server.getLocalSocketAddress() + ", ADR_HOLD "
          + adrHold + ", registers " + reg);
      while (true) {
        Socket s = server.accept();
        new Thread(() -> serve(s)).start();
      }
    }
  }

  /** Non-comment lines of a resource file, split at ';'. */
  static List<String[]> lines(Path file) throws IOException {
    List<String[]> out = new ArrayList<>();
    for (String l : Files.readAllLines(file, StandardCharsets.ISO_8859_1))
      if (!l.isBlank() && !l.trim().startsWith("#")) out.add(l.trim().split("\\s*;\\s*"));
    return out;
  }

  static void set(String name, long v) {
    int[] d = para.get(name);
    if (d[1] == 4) {
      reg.put(d[0], (int) (v >> 16) & 0xFFFF);
      reg.put(d[0] + 1, (int) v & 0xFFFF);
    } else reg.put(d[0], (int) v & 0xFFFF);
  }

  static long get(String name) {
    int[] d = para.get(name);
    return d[1] == 4 ? (long) reg.get(d[0]) << 16 | reg.get(d[0] + 1) : reg.get(d[0]);
  }

  /** Reads RTU frames from one connection and answers those for this slave with a good CRC. */
  static void serve(Socket s) {
    try (s; InputStream in = new BufferedInputStream(s.getInputStream()); OutputStream out = s.getOutputStream()) {
      // A pause of 200 ms ends a frame here, where Modbus RTU uses 3.5 character times of silence.
      s.setSoTimeout(200); // a pause this long ends a partial frame: its bytes are dropped
      byte[] buf = new byte[300];
      int n = 0;
      while (true) {
        int b;
        try {
          b = in.read();
        } catch (SocketTimeoutException e) {
          if (n > 0) log(hex(buf, n) + " -> dropped (incomplete)");
          n = 0;
          continue;
        }
        if (b < 0) break;
        buf[n++] = (byte) b;
        int len = n < 2 ? 2 : buf[1] == 4 ? 8 : buf[1] != 0x10 ? -1 : n < 7 ? 7 : 9 + (buf[6] & 0xFF);
        // Any function but 4 and 16 is dropped without a reply; a Modbus slave would answer
        // exception code 1.
        if (len < 0) log(hex(buf, n) + " -> dropped (unknown function)");
        if (len < 0 || n < len) {
          if (len < 0) n = 0;
          continue;
        }
        byte[] f = Arrays.copyOf(buf, len);
        n = 0;
        byte[] a = null;
        String why = "";
        if (crc(f, len - 2) != ((f[len - 2] & 0xFF) | (f[len - 1] & 0xFF) << 8)) why = " (bad CRC)";
        else if ((f[0] & 0xFF) != slave) why = " (other slave)";
        else a = answer(f);
        log(hex(f, len) + " -> " + (a == null ? "no answer" + why : hex(a, a.length)));
        if (a != null) {
          out.write(a);
          out.flush();
        }
      }
    } catch (IOException e) {
      log("connection: " + e);
    }
  }

  static synchronized byte[] answer(byte[] f) {
    int start = u16(f, 2), qty = u16(f, 4);
    if (f[1] == 4) {
      if (qty < 1 || qty > 125) return exception(f, 3);
      byte[] d = new byte[3 + 2 * qty];
      d[0] = f[0];
      d[1] = 4;
      d[2] = (byte) (2 * qty);
      for (int i = 0; i < qty; i++) {
        Integer v = reg.get(start + i);
        if (v == null) return exception(f, 2);
        d[3 + 2 * i] = (byte) (v >> 8);
        d[4 + 2 * i] = (byte) (int) v;
      }
      return withCrc(d);
    }
    if (qty < 1 || qty > 123 || (f[6] & 0xFF) != 2 * qty) return exception(f, 3);
    int[] w = new int[qty];
    for (int i = 0; i < qty; i++) w[i] = u16(f, 7 + 2 * i);
    boolean command = start == adrHold;
    if (command && cmd.get("CMD_MCU_RESET") == w[0]) {
      String t = p.getProperty("BOOT", "Boot") + " V" + get("SOFTWARE_VERSION") + " SN " + get("SERIAL");
      for (String name : para.keySet())
        if (!name.equals("SOFTWARE_VERSION") && !name.equals("SERIAL")) t += "\n" + name + " " + get(name);
      byte[] text = t.getBytes(StandardCharsets.US_ASCII);
      int len = Math.min(text.length, 255);
      byte[] d = new byte[3 + len];
      d[0] = f[0];
      d[1] = 0x10;
      d[2] = (byte) len;
      System.arraycopy(text, 0, d, 3, len);
      return withCrc(d);
    }
    if (command && cmd.get("CMD_DRIVE") == w[0]) {
      // command word, serToFlash (2 registers), then per key: key word, value (2 registers)
      for (int i = 3; i + 2 < qty; i += 3)
        if (w[i] == cmd.get("NEW_CTRL_MODUS")) set("CTRL_MODUS", (long) w[i + 1] << 16 | w[i + 2]);
    } else for (int i = 0; i < qty; i++) reg.put(start + i, w[i]);
    return withCrc(new byte[] {f[0], 0x10, f[2], f[3], f[4], f[5]});
  }

  static byte[] exception(byte[] f, int code) {
    return withCrc(new byte[] {f[0], (byte) (f[1] | 0x80), (byte) code});
  }

  static int u16(byte[] b, int i) {
    return (b[i] & 0xFF) << 8 | (b[i + 1] & 0xFF);
  }

  /** CRC-16/Modbus of the first len bytes. */
  static int crc(byte[] b, int len) {
    int c = 0xFFFF;
    for (int i = 0; i < len; i++) {
      c ^= b[i] & 0xFF;
      for (int k = 0; k < 8; k++) c = (c & 1) != 0 ? (c >>> 1) ^ 0xA001 : c >>> 1;
    }
    return c;
  }

  static byte[] withCrc(byte[] d) {
    byte[] f = Arrays.copyOf(d, d.length + 2);
    int c = crc(d, d.length);
    f[d.length] = (byte) c;
    f[d.length + 1] = (byte) (c >> 8);
    return f;
  }

  static String hex(byte[] b, int n) {
    StringBuilder sb = new StringBuilder();
    for (int i = 0; i < n; i++) sb.append(String.format("%02X ", b[i]));
    return sb.toString().trim();
  }

  static synchronized void log(String s) {
    System.out.println("[motor-sim] " + s);
  }
}
