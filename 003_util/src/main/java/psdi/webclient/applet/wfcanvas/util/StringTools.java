package psdi.webclient.applet.wfcanvas.util;

import java.util.Vector;

/**
 * String helpers for the workflow canvas.
 */
public class StringTools {

  /**
   * Splits a line into its fields at each separator. Empty fields are kept,
   * so "a,,b" gives "a", "" and "b", and an empty line gives one empty field.
   * @param line the line to split.
   * @param separator the field separator.
   * @return the fields, in order.
   */
  public static Vector btokenize(String line, char separator) {
    Vector tokens = new Vector();
    int start = 0;
    int index;
    // Each separator closes one field, so n separators always give n+1 fields, and a trailing
    // separator gives an empty last field.
    while ((index = line.indexOf(separator, start)) >= 0) {
      tokens.addElement(line.substring(start, index));
      start = index + 1;
    }
    tokens.addElement(line.substring(start));
    return tokens;
  }
}
