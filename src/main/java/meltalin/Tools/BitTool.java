package meltalin.Tools;

/** Byte conversions in Modbus order: the high byte first. */
public class BitTool {

	public static byte[] getBytes(short v) {
		return new byte[] {(byte) (v >> 8), (byte) v};
	}

	/** The unsigned value of len bytes from pos. */
	public static long getInt(byte[] b, int pos, int len) {
		long v = 0;
		for (int i = pos; i < pos + len; i++) {
			// The mask stops sign extension. For example, {0x01, 0x02} gives 0x0102 = 258. With
			// len over 8 the leading bytes are shifted out.
			v = (v << 8) | (b[i] & 0xFF);
		}
		return v;
	}

	public static short readShort(byte[] b) {
		// The cast makes 0xFFFF come out as -1.
		return (short) getInt(b, 0, 2);
	}

	public static int readInt(byte[] b) {
		return (int) getInt(b, 0, 4);
	}

	public static String getString(byte[] b, int pos, int len) {
		// Decoded with the platform default charset.
		return new String(b, pos, len);
	}
}
