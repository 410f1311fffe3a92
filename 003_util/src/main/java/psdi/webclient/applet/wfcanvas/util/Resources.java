package psdi.webclient.applet.wfcanvas.util;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Point;
import java.io.IOException;
import java.io.InputStream;
import java.text.MessageFormat;
import java.util.Hashtable;
import java.util.PropertyResourceBundle;
import java.util.Vector;

import javax.swing.Icon;
import javax.swing.KeyStroke;

/**
 * Convenience class for loading application resources (properties, icons and
 * cursors). The properties bundle provides a hint on icon image folder with
 * property 'image.folder'.
 */
public class Resources {

  public static final String BUTTON_LABEL_OK = "button.ok";
  public static final String BUTTON_LABEL_CANCEL = "button.cancel";

  /**
   * This must stay declared above the static block. A field initializer placed after it would run
   * later and reset the flag to false after initialize() had set it.
   */
  protected static boolean initialized = false;

  /**
   * This is declared before the static block because initialize() calls setResources, which uses
   * this handler.
   */
  protected static IconHandler iconHandler = new IconHandler();

  protected static Hashtable booleans = new Hashtable();

  protected static Hashtable fontStyles;

  protected static Hashtable AWTColors;

  protected static PropertyResourceBundle resources;

  /**
   * Name of the default property file loaded if the initialize()
   * method is called without a name.
   */
  protected static final String DEFAULT_NAME = "/psdi/webclient/applet/wfcanvas/workflow.properties";

  static {
    booleans.put("y", new Boolean(true));
    booleans.put("yes", new Boolean(true));
    booleans.put("t", new Boolean(true));
    booleans.put("true", new Boolean(true));
    booleans.put("on", new Boolean(true));
    booleans.put("n", new Boolean(false));
    booleans.put("no", new Boolean(false));
    booleans.put("f", new Boolean(false));
    booleans.put("false", new Boolean(false));
    booleans.put("off", new Boolean(false));

    fontStyles = new Hashtable();
    fontStyles.put("plain", new Integer(Font.PLAIN));
    fontStyles.put("bold", new Integer(Font.BOLD));
    fontStyles.put("italic", new Integer(Font.ITALIC));
    fontStyles.put("bold+italic", new Integer(Font.BOLD + Font.ITALIC));

    AWTColors = new Hashtable();
    AWTColors.put("black", Color.black);
    AWTColors.put("blue", Color.blue);
    AWTColors.put("cyan", Color.cyan);
    AWTColors.put("gray", Color.gray);
    AWTColors.put("green", Color.green);
    AWTColors.put("lightgray", Color.lightGray);
    AWTColors.put("magenta", Color.magenta);
    AWTColors.put("orange", Color.orange);
    AWTColors.put("pink", Color.pink);
    AWTColors.put("red", Color.red);
    AWTColors.put("white", Color.white);
    AWTColors.put("yellow", Color.yellow);

    // Runs after the lookup tables are filled. Because initialize() sets the flag, a later
    // initialize(name) call does nothing; setResources is the way to change bundles afterwards.
    initialize();
  }

  /**
   * Retrieves a property value from the properties bundle.
   * Looks for a label with the specified key. If the requested
   * key is not found, then the key is returned as the label.
   *
   * @param key the key value of the bundle entry to find.
   * @return The label, or the given key name.
   */
  public static String getLabelString(String key) {
    // Returning the key itself when nothing is mapped keeps a visible label on screen instead of
    // null.
    return (getString(key, key));
  }

  /**
   * Retrieves a property value from the properties bundle.
   * Looks for a string with the specified key. If the requested
   * key is not found, then null is returned.
   * @param key the key value of the bundle entry to find.
   * @return the value, or null.
   */
  public static String getString(String key) {
    return (getString(key, null));
  }

  /**
   * Retrieves a property value from the properties bundle.
   * Looks for a string with the specified key. If the requested
   * key is not found, then the specified default value is returned.
   * @param key the key value of the bundle entry to find.
   * @param def the value to return if the key is not found.
   * @return the value for the specified key.
   */
  public static String getString(String key, String def) {
    Object value = null;
    try {
      if (resources == null) {
        return def;
      }
      // handleGetObject looks only in this bundle and returns null for a missing key. It does not
      // throw MissingResourceException or search parent bundles.
      value = resources.handleGetObject(key);
      if (value == null) {
        return def;
      } else if (!(value instanceof String)) {
        return def;
      }
    }
    catch (Exception ex) {
      ex.printStackTrace();
    }
    return (String) value;
  }

  /**
   * Retrieves a property value from the properties bundle.
   * Looks for an integer value with the specified key. If the
   * requested key is not found, then 0 is returned.
   * @param key the key value of the bundle entry to find.
   * @return the value for the specified key.
   */
  public static int getInt(String key) {
    return getInt(key, 0);
  }

  /**
   * Retrieves a property value from the properties bundle.
   * Looks for an integer value with the specified key. If the
   * requested key is not found, then the specified default
   * value is returned; if the value is not a number, 0 is returned.
   * @param key the key value of the bundle entry to find.
   * @param def the value to return if the key is not found.
   * @return the value for the specified key.
   */
  public static int getInt(String key, int def) {
    String value = getString(key);
    if (value == null) {
      return def;
    }
    try {
      return Integer.parseInt(value);
    }
    catch (NumberFormatException ex) {
      return 0;
    }
  }

  /**
   * Retrieves a property value from the properties bundle.
   * Looks for a boolean value with the specified key. If
   * the requested key is not found, then false is
   * returned.
   * @param key the key value of the bundle entry to find.
   * @return the value for the specified key.
   */
  public static boolean getBoolean(String key) {
    return getBoolean(key, false);
  }

  /**
   * Retrieves a property value from the properties bundle.
   * Looks for a boolean value with the specified key. If
   * the requested key is not found, then the specified
   * default value is returned.
   * @param key the key value of the bundle entry to find.
   * @param def the value to return if the key is not found.
   * @return the value for the specified key.
   */
  public static boolean getBoolean(String key, boolean def) {
    String value = getString(key);
    if (value == null) {
      return def;
    }
    // Matching is case-insensitive, so "Yes" and "ON" give true. Unrecognized text such as "maybe"
    // falls back to def.
    Boolean booleanValue = (Boolean) booleans.get(value.toLowerCase());
    if (booleanValue != null) {
      return booleanValue;
    }
    return def;
  }

  /**
   * Retrieves a property value from the properties bundle.
   * Looks for a dimension value with the specified key. If
   * the requested key is not found, then null is
   * returned.
   * @param key the key value of the bundle entry to find.
   * @return the value for the specified key.
   */
  public static Dimension getDimension(String key) {
    return getDimension(key, null);
  }

  /**
   * Retrieves a property value from the properties bundle.
   * Looks for a dimension value with the specified key. If
   * the requested key is not found, then the specified
   * default value is returned.
   * @param key the key value of the bundle entry to find.
   * @param def the value to return if the key is not found.
   * @return the value for the specified key.
   */
  public static Dimension getDimension(String key, Dimension def) {
    String value = getString(key);
    if (value == null) {
      return def;
    }
    // The expected form is "widthxheight", e.g. "640x480" gives 640 by 480. The separator must be
    // a lowercase 'x'. "640x", or a non-numeric part, returns def.
    int index = value.indexOf('x');
    if (index < 0) {
      return def;
    }
    try {
      return new Dimension(Integer.parseInt(value.substring(0, index)),
        Integer.parseInt(value.substring(index + 1, value.length())));
    }
    catch (NumberFormatException ex) {
      return def;
    }
  }

  /**
   * Retrieves a property value from the properties bundle.
   * Looks for an AWT color with the specified key. If the
   * requested key is not found, then null is returned.
   * @param key the key value of the bundle entry to find.
   * @return the color for the specified key.
   */
  public static Color getColor(String key) {
    return getColor(key, null);
  }

  /**
   * Retrieves a property value from the properties bundle.
   * Looks for an AWT color with the specified key. If the
   * requested key is not found, then the specified default
   * value is returned.
   * @param key the key value of the bundle entry to find.
   * @param def the value to return if the key is not found.
   * @return the color for the specified key.
   */
  public static Color getColor(String key, Color def) {
    String value = getString(key);
    if (value == null) {
      return def;
    }
    // "#RRGGBB" is read as hex. Any other text must be one of the lowercase-matched AWT names in
    // AWTColors.
    if (value.startsWith("#")) {
      return rgbColor(value.substring(1, value.length()));
    }
    Color color = (Color) AWTColors.get(value.toLowerCase());
    if (color != null) {
      return color;
    }
    return def;
  }

  /**
   * Six digits are RGB. Eight digits use the top byte as alpha, via new Color(int, true). Any
   * other length gives black, not the caller's default.
   */
  private static Color rgbColor(String rgb) {
    if (rgb.length() == 6) {
      return new Color(Integer.parseInt(rgb, 16));
    } else if (rgb.length() == 8) {
      return new Color((int) Long.parseLong(rgb, 16), true);
    }
    return Color.black;
  }

  /**
   * Retrieves a property value from the properties bundle.
   * Looks for a font with the specified key. If the requested
   * key is not found, then a 12 point SansSerif font is returned.
   * @param key the key value of the bundle entry to find.
   * @return the font for the specified key.
   */
  public static Font getFont(String key) {
    return getFont(key, -1);
  }

  /**
   * Retrieves a property value from the properties bundle.
   * Looks for a font with the specified key. If the requested
   * key is not found, then a 12 point SansSerif font is returned.
   * If the size is forced to another value passed in, then
   * set the font to that size.
   * @param key the key value of the bundle entry to find.
   * @return the font for the specified key.
   */
  public static Font getFont(String key, int size) {
    return getFont(key, size, new Font("SansSerif", Font.PLAIN, 12));
  }

  /**
   * Retrieves a property value from the properties bundle.
   * Looks for a font with the specified key. If the requested
   * key is not found, then the specified default value is used.
   * @param key the key value of the bundle entry to find.
   * @param size the size of the font (use -1 to keep original size)
   * @param def the value to return if the key is not found.
   * @return the font for the specified key.
   */
  public static Font getFont(String key, int size, Font def) {
    // The expected form is "face,style,size", e.g. "Dialog,bold,14" gives a 14-point bold Dialog
    // font. Fewer than two commas returns def.
    String value = getString(key);
    if (value == null) {
      return def;
    }

    int index = value.indexOf(',');
    if (index < 0) {
      return def;
    }
    String fontFace = value.substring(0, index);
    value = value.substring(index + 1, value.length());
    index = value.indexOf(',');
    if (index < 0) {
      return def;
    }
    String typeStr = value.substring(0, index);
    String sizeStr = value.substring(index + 1, value.length());
    Integer fontStyle = (Integer) fontStyles.get(typeStr.toLowerCase());
    // An unknown style name falls back to plain instead of rejecting the entry.
    if (fontStyle == null) {
      fontStyle = new Integer(Font.PLAIN);
    }
    try {
      // A non-negative size from the caller (including 0) replaces the stored size. In that case
      // the stored size text is never parsed, so a bad value there is ignored.
      if (size < 0) {
        size = Integer.parseInt(sizeStr);
      }
      return new Font(fontFace, fontStyle.intValue(), size);
    }
    catch (NumberFormatException ex) {
      return def;
    }
  }

  /**
   * Retrieves a property value from the properties bundle.
   * Looks for an icon with the specified key. If the requested
   * key is not found, then null is returned.
   * @param key the key value of the bundle entry to find.
   * @return the icon for the specified key, or null.
   */
  public static Icon getIcon(String key) {
    // With a String argument this overload is chosen, and the argument is a property key.
    // getIcon(Object) treats its argument as a file name instead.
    try {
      String name = getString(key);
      if (name == null) {
        return null;
      }
      return iconHandler.loadIconByName(name);
    }
    catch (IOException ex) {
    }
    return null;
  }

  public static Icon getGrayIcon(Icon icon)
  {
    return iconHandler.getGrayIcon(icon);
  }

  /**
   * Retrieves an icon with the given filename.
   * Looks for an icon with the specified name. If the requested
   * name is not found, then null is returned.
   * @param name the name of the icon to load.
   * @return the icon for the specified key, or null.
   */
  public static Icon getIcon(Object name) {
    try {
      if (name == null) {
        return null;
      }
      // A non-String argument throws ClassCastException, which is not caught here.
      return iconHandler.loadIconByName((String) name);
    }
    catch (IOException ex) {
    }
    return null;
  }

  /**
   * Retrieves a property value from the properties bundle.
   * Looks for a disabled icon with the specified key. If
   * the requested key is not found, then null is returned.
   * @param key the key value of the bundle entry to find.
   * @return the disabled icon for the specified key, or null.
   */
  public static Icon getDisabledIcon(String key) {
    return iconHandler.getGrayIcon(getIcon(key));
  }

  /**
   * Retrieves a property value from the properties bundle.
   * Looks for a cursor with the specified key. If the
   * requested key is not found, then null is returned.
   * @param key the key value of the bundle entry to find.
   * @param scale the scale factor to use for resizing the cursor image.
   * @return the cursor for the specified key, or null.
   */
  public static Cursor getCursor(String key, int scale) {
    return getCursor(key, null, scale);
  }

  /**
   * Retrieves a property value from the properties bundle.
   * Looks for a cursor with the specified key. If the
   * requested key is not found, then the specified default
   * value is returned.
   * @param key the key value of the bundle entry to find.
   * @param def the Cursor to return if no mapping for the specified key is found.
   * @param scale the scale factor to use for resizing the cursor image.
   * @return the cursor for the specified key, or default cursor.
   */
  public static Cursor getCursor(String key, Cursor def, int scale) {
    try {
      String name = getString(key);
      if (name == null) {
        return def;
      }
      // The hotspot comes from the property "<key>.hotspot" as "x,y", e.g. "7,7". A missing entry,
      // an empty x part or a non-numeric value leaves the hotspot at (0,0).
      String hotspot = getString(key + ".hotspot");
      Point h = null;
      if (hotspot != null) {
        int index = hotspot.indexOf(',');
        if (index > 0) {
          try {
            h = new Point(Integer.parseInt(hotspot.substring(0, index)),
              Integer.parseInt(hotspot.substring(index + 1, hotspot.length())));
          }
          catch (NumberFormatException e) {
          }
        }
      }
      if (h == null) {
        h = new Point(0, 0);
      }
      return iconHandler.buildCursorByName(name, h, scale);
    }
    catch (IOException ex) {
    }
    return def;
  }

  /**
   * Retrieves a property value from the properties bundle.
   * Looks for a keyStroke with the specified key. If the
   * requested key is not found, then null is returned.
   * @param key the key value of the bundle entry to find.
   * @return the KeyStroke for the specified key, or null.
   */
  public static KeyStroke getKeyStroke(String key) {
    String keyString = getString(key);
    if (keyString == null) {
      return null;
    }
    return KeyHandler.getKeyStroke(keyString);
  }

  /**
   * Retrieves an InputStream from the specified key.
   * Looks for an inputStream with the specified key. If the
   * requested key is not found, then null is returned.
   * @param key the key value of the bundle entry to find.
   * @return the inputStream for the specified key, or null.
   */
  public static InputStream getInputStream(String key) {
    String name = getString(key);
    if (name == null) {
      return null;
    }
    // Class.getResourceAsStream resolves a name without a leading '/' relative to this class's
    // package.
    return Resources.class.getResourceAsStream(name);
  }

  /**
   * Sets the property resource bundle to be used. This allows
   * passing a localized version of the property file.
   * @param resources the PropertyResourceBundle to use.
   */
  public static void setResources(PropertyResourceBundle resources) {
    Resources.resources = resources;
    // Keeps the icon handler on the same bundle as the string lookups.
    iconHandler.setResources(resources);
  }

  /**
   * Takes a message from a resource file with exactly
   * one argument and builds a message by inserting
   * the value passed in. ie "MyKey->{0}"
   * builds the message "MyKey->val1". If the key
   * has no mapping in the resource file, the key itself
   * is used as the message pattern.
   *
   * @param key   the resource file key to use in the message
   * @param value the value to insert into the message.
   * @return the message.
   */
  public static String formatSingleValue(String key, Object value) {
    // value must not be null. Its toString() is called before any lookup.
    Object[] args = new Object[1];
    args[0] = value.toString();
    String valueForKey = getLabelString(key);
    if (valueForKey == null) {
      return null;
    }
    return MessageFormat.format(getLabelString(key), args);
  }

  /**
   * Reads the default resources bundle and makes it the default one.
   * This method catches any IOException raised while retrieving or
   * reading the resources bundle, and prints an error message.
   */
  public static void initialize() {
    initialize(DEFAULT_NAME);
  }

  /**
   * Reads the resources bundle with the given name, and makes it the
   * default one. This method catches any IOException raised while
   * retrieving or reading the resources bundle, and prints an error
   * message.
   * @param name the name of the resource bundle to load.
   */
  public static void initialize(String name) {
    if (initialized) {
      return;
    }
    // The flag is set before loading, so a failed load is not retried and no other file can be
    // loaded through initialize later.
    initialized = true;

    try (InputStream resourceStream = Resources.class.getResourceAsStream(name)) {
      if (resourceStream == null) {
        // A missing file is turned into an IOException so it is reported the same way as a read
        // error.
        throw (new IOException());
      }
      setResources(new PropertyResourceBundle(resourceStream));
      // The bundle must define image.folder. ResourceBundle.getString throws
      // MissingResourceException for a missing key, and the IOException handler below does not
      // catch it.
      iconHandler.setImageFolder(resources.getString("image.folder"));
    }
    catch (IOException ex) {
      System.out.println("ERROR: Unable to read the property file : " + name);
    }
  }

  /**
   * Loads and registers a list of icons for use in the application.
   * @param iconsKey the property key for the comma separated list of icon names.
   * @param debug true if debugging is enabled.
   */
  public static void preloadIcons(String iconsKey, boolean debug) {
    String icons = Resources.getString(iconsKey);
    if (icons == null) {
      return;
    }

    Vector tokens = StringTools.btokenize(icons, ',');

    for (int i = 0; i < tokens.size(); i++) {
      String key = (String) tokens.elementAt(i);
      try {
        // Each listed name gets ".gif" appended, e.g. "start" loads "start.gif". A failure skips
        // that icon only and is printed only when debug is true.
        iconHandler.loadIconByName(key + ".gif");
      }
      catch (Exception ex) {
        if (debug) {
          ex.printStackTrace();
        }
      }
    }

  }

}
