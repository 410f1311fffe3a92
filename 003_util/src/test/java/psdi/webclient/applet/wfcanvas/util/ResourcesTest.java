/*
 * Exercises the static Resources settings against its default bundle and against small bundles
 * swapped in from text. It checks typed lookups, the fallbacks for missing or malformed values,
 * icon loading and custom cursors. The bundle is held statically, so the after-each hook reloads
 * the default bundle before the next test runs.
 */
package psdi.webclient.applet.wfcanvas.util;

import static org.junit.jupiter.api.Assertions.*;
import static org.junit.jupiter.api.Assumptions.assumeFalse;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GraphicsEnvironment;
import java.awt.event.KeyEvent;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.PropertyResourceBundle;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.KeyStroke;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

class ResourcesTest {

  /**
   * Builds a bundle from literal key=value lines and installs it as the current settings.
   */
  private static void use(String text) throws IOException {
    Resources.setResources(new PropertyResourceBundle(new ByteArrayInputStream(text.getBytes(StandardCharsets.ISO_8859_1))));
  }

  @AfterEach
  void restoreDefaultBundle() throws IOException {
    try (InputStream in = Resources.class.getResourceAsStream(Resources.DEFAULT_NAME)) {
      Resources.setResources(new PropertyResourceBundle(in));
    }
  }

  @Test
  void readsTypedSettingsFromDefaultBundle() {
    assertEquals("OK", Resources.getLabelString(Resources.BUTTON_LABEL_OK));
    assertEquals("Cancel", Resources.getString(Resources.BUTTON_LABEL_CANCEL));
    assertEquals(20, Resources.getInt("canvas.gridsize"));
    assertTrue(Resources.getBoolean("canvas.grid"));
    assertEquals(new Dimension(640, 480), Resources.getDimension("canvas.size"));
    assertEquals(Color.white, Resources.getColor("canvas.background"));
    assertEquals(Color.blue, Resources.getColor("node.color"));
    Font font = Resources.getFont("node.font");
    assertEquals("Dialog", font.getName());
    assertEquals(Font.BOLD, font.getStyle());
    assertEquals(12, font.getSize());
    // The integer argument replaces only the point size, turning 12 into 18.
    assertEquals(18, Resources.getFont("node.font", 18).getSize());
    assertEquals(KeyStroke.getKeyStroke(KeyEvent.VK_DELETE, 0), Resources.getKeyStroke("key.delete"));
    assertEquals("Nodes: 3", Resources.formatSingleValue("status.nodes", 3));
  }

  @Test
  void swappedBundleServesItsOwnValues() throws IOException {
    use("flag=Yes\noff=OFF\nmaybe=maybe\nalpha=#80FF0000\nfile=" + Resources.DEFAULT_NAME + "\n");
    // Swapping replaces the whole bundle, so default keys such as button.ok are no longer found.
    assertNull(Resources.getString("button.ok"));
    assertTrue(Resources.getBoolean("flag"));
    // OFF reads as false even against a true default, while maybe, being neither yes-like nor
    // no-like, takes the default.
    assertFalse(Resources.getBoolean("off", true));
    assertTrue(Resources.getBoolean("maybe", true));
    // The first hex pair after the hash is alpha: #80FF0000 gives red at alpha 128.
    assertEquals(new Color(255, 0, 0, 128), Resources.getColor("alpha"));
    try (InputStream in = Resources.getInputStream("file")) {
      assertTrue(new PropertyResourceBundle(in).containsKey("image.folder"));
    }
  }

  @Test
  void missingKeysGiveDefaults() {
    assertNull(Resources.getString("no.such"));
    assertEquals("def", Resources.getString("no.such", "def"));
    // Label and format lookups return the key itself when it is missing, whereas getString returns
    // null.
    assertEquals("no.such", Resources.getLabelString("no.such"));
    assertEquals("no.such", Resources.formatSingleValue("no.such", 1));
    assertEquals(7, Resources.getInt("no.such", 7));
    assertFalse(Resources.getBoolean("no.such"));
    assertNull(Resources.getDimension("no.such"));
    assertNull(Resources.getColor("no.such"));
    // A missing font falls back to 12-point plain SansSerif.
    assertEquals(new Font("SansSerif", Font.PLAIN, 12), Resources.getFont("no.such"));
    assertNull(Resources.getKeyStroke("no.such"));
    assertNull(Resources.getInputStream("no.such"));
    assertNull(Resources.getIcon("no.such"));
    assertNull(Resources.getDisabledIcon("no.such"));
    assertSame(Cursor.getDefaultCursor(), Resources.getCursor("no.such", Cursor.getDefaultCursor(), 1));
  }

  @Test
  void badValuesFallBack() throws IOException {
    Dimension dim = new Dimension(1, 1);
    Font font = new Font("Serif", Font.PLAIN, 9);
    use("num=ten\ndim1=640*480\ndim2=640x\ndim3=axb\n"
      + "col1=purple\ncol2=#12345\n"
      + "font1=Dialog,bold\nfont2=Dialog,bold,big\nfont3=Dialog,heavy,10\n");
    // An unparseable integer gives 0, not the supplied default of 5.
    assertEquals(0, Resources.getInt("num", 5));
    assertSame(dim, Resources.getDimension("dim1", dim));
    assertSame(dim, Resources.getDimension("dim2", dim));
    assertSame(dim, Resources.getDimension("dim3", dim));
    assertSame(Color.red, Resources.getColor("col1", Color.red));
    // The five-digit hash value does not take the default but parses to black, unlike the unknown
    // name purple.
    assertEquals(Color.black, Resources.getColor("col2", Color.red));
    assertSame(font, Resources.getFont("font1", -1, font));
    assertSame(font, Resources.getFont("font2", -1, font));
    // A font line with no numeric size yields the default font when -1 is passed, but a font of
    // the given size when a positive size is passed.
    assertEquals(14, Resources.getFont("font2", 14, font).getSize());
    assertEquals(Font.PLAIN, Resources.getFont("font3").getStyle());
  }

  @Test
  void loadsIconsFromImageFolder() {
    Resources.preloadIcons("icons", true);
    Icon start = Resources.getIcon("icon.start");
    assertEquals(16, start.getIconWidth());
    assertEquals(16, start.getIconHeight());
    // A raw file name cast to Object returns the very instance preloaded for icon.start.
    assertSame(start, Resources.getIcon((Object) "start.gif"));
    assertNull(Resources.getIcon((Object) "nothere.gif"));
    Icon gray = Resources.getDisabledIcon("icon.task");
    assertTrue(gray instanceof ImageIcon);
    assertNotSame(Resources.getIcon("icon.task"), gray);
    assertEquals(16, Resources.getGrayIcon(start).getIconWidth());
  }

  @Test
  void swappedBundleMovesImageFolder() throws IOException {
    use("image.folder=/psdi/webclient/applet/\nicon.start=start.gif\n");
    // The name resolves against the current bundle's folder, so a folder one level too high
    // returns null.
    assertNull(Resources.getIcon("icon.start"));
    use("image.folder=/psdi/webclient/applet/wfcanvas/\nicon.start=images/start.gif\n");
    assertNotNull(Resources.getIcon("icon.start"));
  }

  @Test
  void buildsCursorsWithHotspot() throws IOException {
    // Custom cursors need a display, so this test is skipped in headless runs.
    assumeFalse(GraphicsEnvironment.isHeadless(), "custom cursors need a display (run under xvfb-run)");
    Cursor cursor = Resources.getCursor("cursor.connect", 2);
    assertEquals(Cursor.CUSTOM_CURSOR, cursor.getType());
    assertEquals("connect.gif", cursor.getName());
    // A hotspot of ;3, which lacks its x part, still yields a custom cursor; an image that does
    // not exist gives null rather than an exception.
    use("image.folder=/psdi/webclient/applet/wfcanvas/images/\nc1=task.gif\nc1.hotspot=;3\nc2=nothere.gif\n");
    assertEquals(Cursor.CUSTOM_CURSOR, Resources.getCursor("c1", 1).getType());
    assertNull(Resources.getCursor("c2", 1));
  }
}
