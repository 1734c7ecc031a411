package Geo;

import Utilities.FileIO;
import Utilities.Primitives;
import Utilities.ToolBar;

/**
 * Only static members, so every geometry window in the JVM shares these tools and names.
 */
public class Geo_2 {

    /**
     * Shared static tools of the geometry window, filled by GeoTools_2 before a GeoFrame is built.
     */
    public static Primitives primitives;
    public static ToolBar toolBar;
    public static FileIO fileIO;

    /** The reserved name of temporary and last results; it is not a command word. */
    public static String result = "ans";
    /** The assignment prefix written in saved scripts: the word of command 6 and a space. */
    public static String store = "let ";

}
