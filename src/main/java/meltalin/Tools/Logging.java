/*
 * Appends timestamped lines to a daily motor log or to a serial log, opening the file in append
 * mode and closing it after each line. check and checkSerial use the Para settings to decide
 * whether to write, build the path (prefixed with Main.DATA_PATH outside Eclipse), create the file
 * if missing and set the shared output writer that log and logSerial then write to.
 */
package meltalin.Tools;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

import meltalin.Main;
import meltalin.Para.Para;

public class Logging {

	/**
	 * Single shared instance, created on first getDefault call; counter numbers the rotated serial
	 * files.
	 */
	static Logging logging = null;
	static int counter = 0;
	
	File fLog = null;
	BufferedWriter output  = null;
	
	public static Logging getDefault() {
		if (logging == null) logging = new Logging();
		return logging;
	}
 
 public void log (String txt) {
	 log(txt, true);
 }
  
 /**
  * Passing false for check writes the line even when Para has logging switched off.
  */
 public void log (String txt, boolean check) {
	 if (check(check)) {
	   if (output != null) {
		 try {
		   // Milliseconds are padded to three digits, so 7 becomes "007" and 42 becomes "042".
		   String msec = "" + (System.currentTimeMillis() % 1000);
		   if (msec.length() < 2) msec = "00" + msec;
		   else if (msec.length() < 3) msec = "0" + msec;
			 
		   output.write(Toolbox.getCurrentTimeString("HH:mm:ss:" + msec + " ") + txt + "\r\n");
		   // Closing after each line pushes it to disk; the next call's check opens a new writer.
		   output.close();
		 } catch (IOException e1) {
		  e1.printStackTrace();
		 }
	   }
	 }  
 }

public void logSerial (String txt) {
	if (checkSerial()) {
	  if (output != null) {
		try {
		  String msec = "" + (System.currentTimeMillis() % 1000);
		  if (msec.length() < 2) msec = "00" + msec;
		  else if (msec.length() < 3) msec = "0" + msec;
			 
		  output.write(Toolbox.getCurrentTimeString("HH:mm:ss:" + msec + " ") + txt + "\r\n");
		  output.close();
		} catch (IOException e1) {
		 e1.printStackTrace();
		}
	  }
	}  
}

public boolean check (boolean check) {
	boolean ret = false;
	if (!check || Para.getDefault().isLog()) {
	  ret = true;
	  try {
		 String fileName = "log//Motor_" + Toolbox.getCurrentTimeString("_dd") + ".log";
		 if (!Main.isEclipse) {
		     fileName = Main.DATA_PATH + fileName;
		 }
		 fLog = new File(fileName);
		 if (!fLog.exists()) fLog.createNewFile();
		 output = new BufferedWriter(new FileWriter(fLog, true));
	  } catch (IOException e) {
	   e.printStackTrace();
	  }
		
	}
	return ret;
}

public boolean checkSerial() {
	boolean ret = false;
	if (Para.getDefault().isLogSerial()) {
	  ret = true;
	  try {
		// Ein Überlauf der Protokolldatei wird verhindert!
		 String logName = "log//Serial.log";
		 if (!Main.isEclipse) {
		     logName = Main.DATA_PATH + logName;
		 }
		 fLog = new File(logName);
		 if (!fLog.exists()) fLog.createNewFile();
		 // A serial log over 5000000 bytes is copied to a numbered file, then deleted and
		 // recreated empty.
		 if (fLog.length() > 5000000) {
		   counter++;
		   // counter lives only in memory, so rotation restarts at Serial1.log after a restart and
		   // wraps from 10 back to 1.
		   if (counter > 10) counter = 1;
		   logName = "log//Serial" + counter + ".log";
		   if (!Main.isEclipse) {
		       logName = Main.DATA_PATH + logName;
		   }
		   File fLogNew = new File(logName);
		   Toolbox.copy(fLog, fLogNew);
		   fLog.delete();
		   fLog.createNewFile();
		 }
		// Ausgabe in die Protokolldatei
		 output = new BufferedWriter(new FileWriter(fLog, true));
	  } catch (IOException e) {
	   e.printStackTrace();
	  }
		
	}
	return ret;
}

}
