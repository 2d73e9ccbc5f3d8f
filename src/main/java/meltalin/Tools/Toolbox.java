package meltalin.Tools;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.text.SimpleDateFormat;

public class Toolbox {

	public static boolean isLinux() {
		return System.getProperty("os.name").toLowerCase().contains("linux");
	}

	/** The time as "dd.MM.yyyy HH:mm:ss " with a trailing space, to be used as a prefix. */
	public static String getTimeString(long ms) {
		// A new formatter is made on each call because SimpleDateFormat instances are not
		// thread-safe. Uses the default time zone.
		return new SimpleDateFormat("dd.MM.yyyy HH:mm:ss ").format(ms);
	}

	public static String getCurrentTimeString(String pattern) {
		return new SimpleDateFormat(pattern).format(System.currentTimeMillis());
	}

	public static void copy(File from, File to) throws IOException {
		// Overwrites an existing target. A non-empty target directory still makes Files.copy fail.
		Files.copy(from.toPath(), to.toPath(), StandardCopyOption.REPLACE_EXISTING);
	}
}
