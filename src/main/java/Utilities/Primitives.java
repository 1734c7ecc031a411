/*
 * Loads a resource bundle by name and builds a case-insensitive table that maps primitive names to
 * integer ids. The ids come from keys P0, P1, ... in a constants bundle, and each key's tab- or
 * newline-separated names all get that key's number. Every string lookup passes through
 * getAPPString, which tries the key with APP_Prefix before the plain key. Numbered lookups work in
 * both directions, from name to id and from id to name.
 */
package Utilities;

import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;
import java.util.MissingResourceException;
import java.util.ResourceBundle;
import java.util.StringTokenizer;
import java.util.Vector;

public class Primitives 
{
  public final static boolean useWebStart = true;
  public static boolean APP = true;
  /**
   * Evaluated once at class load, so changing APP later does not change these values.
   */
  public static String APP_Prefix = (APP) ? "CPMP" : "";
  public static String APP_Suffix = (APP) ? "cpmp" : "";

  public ResourceBundle resources;
  private Hashtable hashTable = new Hashtable();
  public final String[] exts = { Primitives.APP_Suffix, "text", "txt", "gif" };

  public Primitives(String name)
  {
    try
    {
      // A missing main bundle ends the program, because every other lookup here depends on it.
      resources = ResourceBundle.getBundle("resources/" + name);
    }
    catch (MissingResourceException ex)
    {
      System.err.println(name + ".properties not found");
      System.exit(0);
    }

    // The bundle holding the P keys is named by the Constants entry, or defaults to name +
    // "constants", and falls back to the main bundle if it does not exist.
    String constants = 
        getResourceString("Constants", name + "constants");
    ResourceBundle constantsResource;
    try
    {
      constantsResource = ResourceBundle.getBundle("resources/" + constants);
    }
    catch (MissingResourceException ex)
    {
      constantsResource = resources;
    }

    int i = 0;
    String[] primitives;
    // resources is swapped for a while, because getResourceStringArray always reads from that
    // field; it is restored after the scan.
    ResourceBundle temp = resources;
    resources = constantsResource;
    // The scan stops at the first missing index, so a gap such as P0, P2 never reaches P2.
    while ((primitives = getResourceStringArray("P" + i, null)) != null)
    {
      for (int j = 0, length = primitives.length; j < length; ++j)
      {
        if (primitives[j] != null)
        {
          // A name repeated under a later key is overwritten with the later id.
          hashTable.put(primitives[j].toLowerCase(), new Integer(i));
        }
      }
      ++i;
    }
    resources = temp;
  }

  public final int lookup(String key)
  {
    // Returns -1 for a null or unknown key.
    int result = -1;
    if(key == null)
      return result;
    
    Integer index = (Integer) hashTable.get(key.toLowerCase());

    if (index != null)
    {
      result = index.intValue();
    }

    return result;
  }

  public final String lookup(int id)
  {
    String found = null;
    // Linear scan of the table; if several names share an id, which one is returned depends on
    // hash iteration order, and it returns null when none match.
    Iterator it = hashTable.entrySet().iterator();
    while (it.hasNext() && found == null)
    {
      Map.Entry entry = (Map.Entry) it.next();
      if (((Integer) entry.getValue()).intValue() == id)
      {
        found = (String) entry.getKey();
      }
    }
    return found;
  }

  public final String getResourceString(String key, String defaultValue)
  {
    String value;
    try
    {
      value = getAPPString(key);
    }
    catch (MissingResourceException ex)
    {
      value = defaultValue;
    }
    return value;
  }

  public final String[] getResourceStringArray(String key, String[] defaultValue)
  {
    String[] result;
    try
    {
      String value = getAPPString(key);
      result = tokenize(value);
    }
    catch (MissingResourceException ex)
    {
      result = defaultValue;
    }
    return result;
  }

  public final int[] getResourceIntArray(String key, int[] defaultValue)
  {
    int[] result;
    try
    {
      String value = getAPPString(key);
      String[] tokens = tokenize(value);
      result = new int[tokens.length];
      for (int i = 0; i < tokens.length; ++i)
      {
        // A token that is not an integer throws NumberFormatException, which is not caught here.
        result[i] = Integer.parseInt(tokens[i]);
      }
    }
    catch (MissingResourceException ex)
    {
      result = defaultValue;
    }
    return result;
  }

  // looks up the prefixed key first, falling back to the plain key
  private final String getAPPString(String key) throws MissingResourceException
  {
    String value = null;
    // When APP is set, for example key "Constants" is first looked up as "CPMPConstants".
    if (APP)
    {
      try
      {
        value = resources.getString(APP_Prefix + key);
      }
      catch (MissingResourceException ex)
      {
      }
    }
    if (!APP || (value == null))
    {
      value = resources.getString(key);
    }
    return value;
  }

  public static final String[] tokenize(String text)
  {
    Vector vector = new Vector();
    // Splits only on tab and newline, so spaces stay inside tokens; an empty string gives a
    // zero-length array.
    StringTokenizer tokenizer = new StringTokenizer(text, "\t\n", false);
    while (tokenizer.hasMoreTokens())
    {
      vector.addElement(tokenizer.nextToken());
    }
    String[] tokens = new String[vector.size()];
    for (int i = 0; i < tokens.length; ++i)
    {
      tokens[i] = (String) vector.elementAt(i);
    }
    return tokens;
  }
}
