/*
 * Writes a string to standard output as one line.
 */
package meltalin;

public class Debug {
  public static void p(String s) {
    System.out.println(s);
  }
}
