/*
 * Turns image names into Swing icons, gray disabled copies and custom cursors, reading each image
 * as a class path resource under a configurable folder prefix. loadIconByName caches icons by
 * their full path, so a folder change alters the key that later lookups use; gray icons and
 * cursors are rebuilt on every call. The shared loader throws IOException for a missing or
 * unreadable image instead of returning null.
 */
package psdi.webclient.applet.wfcanvas.util;

import java.awt.Cursor;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.image.BufferedImage;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.URL;
import java.util.Hashtable;
import java.util.PropertyResourceBundle;

import javax.imageio.ImageIO;
import javax.swing.GrayFilter;
import javax.swing.Icon;
import javax.swing.ImageIcon;

/**
 * Loads icons and cursors from the image folder on the class path, and
 * keeps each loaded icon for reuse.
 */
public class IconHandler {

  /**
   * Prepended to each name with no separator, so the folder needs its own trailing slash: "/img/"
   * plus "a.gif" gives "/img/a.gif".
   */
  protected String imageFolder = "";

  protected Hashtable icons = new Hashtable();

  /**
   * Takes the image folder from the bundle's 'image.folder', if it has one.
   */
  public void setResources(PropertyResourceBundle resources) {
    Object folder = resources.handleGetObject("image.folder");
    // A missing key or a non-string value leaves the current folder unchanged.
    if (folder instanceof String) {
      setImageFolder((String) folder);
    }
  }

  public void setImageFolder(String imageFolder) {
    this.imageFolder = imageFolder;
  }

  public Icon loadIconByName(String name) throws IOException {
    String path = imageFolder + name;
    Icon icon = (Icon) icons.get(path);
    if (icon == null) {
      icon = new ImageIcon(loadImage(path));
      icons.put(path, icon);
    }
    return icon;
  }

  public Icon getGrayIcon(Icon icon) {
    if (icon == null) {
      return null;
    }
    BufferedImage image = new BufferedImage(icon.getIconWidth(), icon.getIconHeight(), BufferedImage.TYPE_INT_ARGB);
    Graphics2D g = image.createGraphics();
    icon.paintIcon(null, g, 0, 0);
    g.dispose();
    return new ImageIcon(GrayFilter.createDisabledImage(image));
  }

  /**
   * Builds a cursor from the named image, enlarged by the scale factor; the
   * hotspot is scaled with it.
   */
  public Cursor buildCursorByName(String name, Point hotspot, int scale) throws IOException {
    BufferedImage image = loadImage(imageFolder + name);
    // A 16 by 16 image at scale 2 becomes 32 by 32, and a hotspot of (3,5) becomes (6,10).
    BufferedImage scaled = new BufferedImage(image.getWidth() * scale, image.getHeight() * scale, BufferedImage.TYPE_INT_ARGB);
    Graphics2D g = scaled.createGraphics();
    g.drawImage(image, 0, 0, scaled.getWidth(), scaled.getHeight(), null);
    g.dispose();
    return Toolkit.getDefaultToolkit().createCustomCursor(scaled,
      new Point(hotspot.x * scale, hotspot.y * scale), name);
  }

  protected BufferedImage loadImage(String path) throws IOException {
    // Class.getResource resolves a path that starts with a slash from the class path root, and any
    // other path relative to this class's package.
    URL url = IconHandler.class.getResource(path);
    if (url == null) {
      throw new FileNotFoundException(path);
    }
    BufferedImage image = ImageIO.read(url);
    if (image == null) {
      throw new IOException("Unreadable image: " + path);
    }
    return image;
  }
}
