package psdi.webclient.applet.wfcanvas.util;

import javax.swing.KeyStroke;

/**
 * Key stroke helpers for the workflow canvas.
 */
public class KeyHandler {

  /**
   * Parses a key stroke such as "ctrl S" or "DELETE".
   * @param keyString the key stroke text.
   * @return the KeyStroke, or null if the text is malformed.
   */
  public static KeyStroke getKeyStroke(String keyString) {
    // Passes the text to Swing as is; a null string also yields null.
    return KeyStroke.getKeyStroke(keyString);
  }
}
