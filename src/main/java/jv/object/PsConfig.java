package jv.object;

import java.applet.Applet;
import java.awt.Font;
import java.awt.Frame;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.Properties;
import java.util.ResourceBundle;

import jv.number.PuString;

/**
 * Configuration of JavaView such as version, location of code base.
 */
public final class PsConfig {
    /**
    * JavaView's name and version information.
    */
    protected static final String PROGRAM = "JavaView";            /** Program's name */
    protected static final String PROJECT = "Visual Geometry Pages"; /** Project's name */
    protected static final String VERSION = "3.99.063";            /** Program's version */
    protected static final String TOPIC = "Release preparations, abstract loader.";                /** Programmers topic */
    protected static final String COPYRIGHT = "\u00A9 1999-2010";  /** Copyright string */

    /** Main authors */
    public static final String[] AUTHOR  = {"Anton Weber", "Bettina Krause", "Carl Neumann", "Doris Hahn", "Emil Schulz"};
    public static String[] CONTRIBUTOR = null;                     /** Names of contributors */

    /**
    * server address, e-mail addresses and HTML or image file names
    */
    public static String HOMEPAGE = "www.viewer-home.example";
    public static String EMAIL = "support@viewer-home.example";
    public static String HELP_HTML = "jars/help.html";
    public static String FONTS_HTML = "jars/systemFonts.html";
    public static String JAVAVIEW_LOGO = "images/JavaViewLogo.gif";
    private static String JAVAVIEW_ICON = "images/jvIcon.gif";
    private static String JAVAVIEW_LAUNCH = "images/jvLaunch.jpg";
    private static String JAVAVIEW_TOOLBAR = "images/jvToolbar16.gif";

    /** IDs of DTD versions */
    public static final int VERSION_DTD_JVX = 11;
    public static final int VERSION_DTD_JVD = 12;
    public static final int VERSION_DTD_JVR = 13;
    public static final int VERSION_DTD_JVF = 14;
    public static final int VERSION_DTD_JVV = 15;

    /** DTD versions */
    protected static final int[] m_versionDtdJvx = {3, 0, 0};
    protected static final int[] m_versionDtdJvd = {1, 10, 1};
    protected static final int[] m_versionDtdJvr = {0, 99, 11};
    protected static final int[] m_versionDtdJvf = {0, 0, 1};
    protected static final int[] m_versionDtdJvv = {0, 0, 1};

    protected static Locale m_locale;                    /* current locale */
    protected static ResourceBundle[] m_messages;        /* JavaView's messages in
                                                            various languages */
    protected static String   m_codeBase = null;         /* URL of applet */
    protected static String   m_userBase = null;         /* application directory */
    protected static char     m_fileSeparator = '/';     /* Default file separator
                                     is '/'. There is a conflict between a Java
                                     convention always using '/' and the OS
                                     dependent convention (see below). */
    protected static boolean  m_bStandAlone = true;      /* Program runs as stand
                                                            alone application */
    protected static Applet   m_applet;                  /* JavaView started from
                                                            applet context */
    protected static Frame    m_frame;                   /* JavaView started as
                                                            frame application */
    protected static Frame    m_dialogFrame;             /* Frame solely for
                                                            parenting dialogs */
    protected static boolean  m_bIsInitialized = false;  /* Configuration has
                                                            been initialized */
    protected static PsViewerIf m_viewer;                /* central instance
                                                            controlling main
                                                            aspects of program
                                                            running */

    /**
    * OS ID and name, setting of font types, and list of archives and resources
    */
    public static final int OS_WIN     = 0;
    public static final int OS_IRIX    = 1;
    public static final int OS_SOLARIS = 2;
    public static final int OS_LINUX   = 3;
    public static final int OS_OTHER   = 4;
    public static int m_osId = OS_WIN;       /** Win OS is default (or nearest) ID */
    protected static String m_osName = null; /** OS specifid to be read by system */

    protected static final int m_numFonts = 5;       /* number of setable fonts */
    public static final int FONT_TEXT    = 0;        /* font type index for text */
    public static final int FONT_FIXED   = 1;        /* ... for keyboard entry */
    public static final int FONT_MENU    = 2;        /* ... for menu */
    public static final int FONT_HEADER2 = 3;        /* ... for rather small headline */
    public static final int FONT_HEADER4 = 4;        /* ... for rather large headline */

    protected static Font[] m_font = new Font[m_numFonts];/* JavaView's fonts (null) */
    protected static String[][] m_fontName = {
        {"SansSerif", "Monospaced", "SansSerif", "SansSerif", "SansSerif"},
        {"SansSerif", "Monospaced", "SansSerif", "SansSerif", "SansSerif"},
        {"SansSerif", "Monospaced", "SansSerif", "SansSerif", "SansSerif"},
        {"SansSerif", "Monospaced", "SansSerif", "SansSerif", "SansSerif"},
        {"SansSerif", "Monospaced", "SansSerif", "SansSerif", "SansSerif"}
    };         /* per OS, for all text styles 0=Text, 1=Fixed */
    protected static int[][] m_fontStyle = { // 0 = Plain, 1=Bold, 2=Italic
        {Font.PLAIN, Font.PLAIN, Font.BOLD, Font.BOLD, Font.BOLD},
        {Font.PLAIN, Font.PLAIN, Font.BOLD, Font.BOLD, Font.BOLD},
        {Font.PLAIN, Font.PLAIN, Font.BOLD, Font.BOLD, Font.BOLD},
        {Font.PLAIN, Font.PLAIN, Font.BOLD, Font.BOLD, Font.BOLD},
        {Font.PLAIN, Font.PLAIN, Font.BOLD, Font.BOLD, Font.BOLD}
    };         /* for all text styles */
    protected static int[][] m_fontSize = {
        {12, 12, 12, 14, 12},
        {8, 8, 10, 10, 8},
        {12, 12, 14, 14, 12},
        {10, 10, 12, 12, 10},
        {8, 8, 10, 10, 8}
    };          /* for all text styles */

    public static final int ARCHIVE_JV = 0;      /* ID of JavaView archive */
    public static final int ARCHIVE_JVX = 1;     /* ID of JavaView data addOn */
    public static final int ARCHIVE_VGP = 2;     /* ID of Vgp data addOn */
    public static final int ARCHIVE_DEV = 3;     /* ID of development archive */
    public static final int ARCHIVE_DEV6 = 4;    /* ID of development/Java6 archive */
    public static final String[] ARCHIVE_NAME = { /* archive names as in jar files */
        "jv",
        "jvx",
        "vgp",
        "dev",
        "dev6",
    };
    public static final int NUM_OF_ARCHIVES = 5;

    public static final boolean JV_LITE = false; /** Only small classes archive */

    private static boolean[] m_bIsArchiveTested = new boolean[NUM_OF_ARCHIVES];
    private static boolean[] m_bHasArchive = new boolean[NUM_OF_ARCHIVES];
    static { // init some startup archive flags
        // Dev and dev6 start as already tested with result false, so hasArchive never probes for
        // them by class lookup unless parseSystemProperties clears the flag.
        m_bIsArchiveTested[ARCHIVE_DEV] = true; // at startup no dev archive
        m_bIsArchiveTested[ARCHIVE_DEV6] = true; // any Java6 development
    }

    public static final int NUM_OF_RESOURCES = 3;
    public static final String[] RESOURCE_NAME = ARCHIVE_NAME;

/**
* Parse command line arguments and store as properties.
* Properties can later be obtained by using the <code>getParameter</code>
* method.
* @param arguments command line arguments
* @param properties property list to save found options
* @see #getProperties
*/
public static void parseArgs(String[] arguments, Properties properties) {
    String arg;
    String value;
    int i, k;

    if (arguments == null || arguments.length == 0) {return;}

    // This check is always true, since empty input has already returned above.
    if (arguments.length  > 0) {
        PsDebug.message(PsConfig.getMessage(33035) + ":",
                 false);
    }

    String models = null;
    for (i = 0; i < arguments.length; i++) {
        PsDebug.message("\targ[" + i + "] = " +arguments[i], false);
        arg = arguments[i];

        // check for std input or std output redirection
        if (arg.equals("<") && i + 1 < arguments.length) {
            i++;
            PsDebug.message("\targ[" + i + "] = " +arguments[i], false);
            properties.put("stdin", arguments[i]);
            continue;
        }
        if (arg.equals(">") && i + 1 < arguments.length) {
            i++;
            PsDebug.message("\targ[" + i + "] = " +arguments[i], false);
            properties.put("stdout", arguments[i]);
            continue;
        }

        // Keys are lowercased so getParameter can find them regardless of case; the value keeps
        // its case, and only a single leading and trailing quote is removed.
        k = arg.indexOf('=');
        if (k > -1) {
            // argument is key:value pair
            String key = arg.substring(0, k).toLowerCase();
            value = arg.substring(k + 1);
            // Remove eventual quotes from start and end of argument.
            if (value.startsWith("\"")) {
                value = value.substring(1);
            }
            if (value.endsWith("\"")) {
                value = value.substring(0, value.length() - 1);
            }
            properties.put(key, value);
        }
        else if (arg.endsWith(".jvd")) {
            // argument is a display file
            properties.put("displayfile", arg);
        }
        else if (models == null) {
            models = arg;
        }
        else {
            models += ";" + arg;
        }
    }
    if (models != null) {
        properties.put("model", models);
    }
}

/**
* Return JavaView's homepage.
* @return homepage URL
*/
public static String getHomepage() {
    return HOMEPAGE;
}

/**
* Get central viewer object controlling the interaction between models and
* their geometry/graphics views.
* Note: Can be set in the init method, used to initialize PsConfig .
* @return viewer object or null
* @see init
*/
public static PsViewerIf getViewer() {
    return m_viewer;
}

/**
* Set configuration to stand alone application or applet.
* @param bStandAlone if true program is stand alone application, otherwise
*  applet
*/
public static void setApplication(boolean bStandAlone) {
    m_bStandAlone = bStandAlone;
}

/**
* Get file format version of JavaView file type.
* @param version file format version
* @return version numbers
*/
public static int[] getVersion(int version) {
    switch (version) {
        case VERSION_DTD_JVX:
            return m_versionDtdJvx;
        case VERSION_DTD_JVD:
            return m_versionDtdJvd;
        case VERSION_DTD_JVR:
            return m_versionDtdJvr;
        case VERSION_DTD_JVF:
            return m_versionDtdJvf;
        case VERSION_DTD_JVV:
            return m_versionDtdJvv;
        default:
            PsDebug.warning("unknown version id = " + version);
    }
    return null;
}

/**
* Get a message for a given key from JavaView's message property files.
* Looks first in custom file messages_xx.properties and then in general
* Messages.properties .
* @param nKey Integer key
* @return message corresponding to key
*/
public static String getMessage(int nKey) {
    // the key is represented as decimal number (not a real message string)
    final String sKey = Integer.toString(nKey);
    return PsConfig.getMessage(sKey);
}

/**
* Get plain string if <CODE>bPlain</CODE> is set, otherwise the message
* for this string used as key.
* @param bPlain if true the plain string is returned unchanged
* @param nKey Integer key
* @param plainKey plain string, also used as message key
* @return plain string or message corresponding to plainKey
*/
public static String getMessage(boolean bPlain, int nKey, String plainKey) {
    if (!bPlain) {
        return PsConfig.getMessage(plainKey);
    } else {
        return plainKey;
    }
}

/**
* Get a message for a given key from JavaView's message property files.
* Looks first in custom file messages_xx.properties and then in general
* Messages.properties .
* @param key String key
* @return message corresponding to key
*/
public static String getMessage(String key) {
    String message = null;

    if (m_messages != null) {
        int count = 0;
        // Bundles are searched in RESOURCE_NAME order and the first one holding the key wins; a
        // missing key throws inside getString and is treated like an absent entry.
        do {
            if (m_messages[count] != null) {
                try {
                    message = m_messages[count].getString(key);
                } catch (Exception e) {}
                if (message != null) {
                    break;
                }
            }
        } while (++count < NUM_OF_RESOURCES);
    }

    // When no localized bundle has the key, or none are loaded, the lookup falls back to
    // PsResource.
    if (message == null) {
        message = PsResource.getString(key);
    }
    return message;
}

/**
* Get the program's current version number.
* @return program version number string
*/
public static String getVersion() {
    // A version ending in ".000" is shown without that suffix; for example "3.99.000" gives
    // "3.99", while "3.99.063" is returned unchanged.
    final int pos = VERSION.lastIndexOf(".000");
    if (pos == -1) {
        return VERSION;
    }
    return VERSION.substring(0, pos);
}

/**
* Return launching splash image.
* @return  launch image file name
*/
public static String getImageLaunch() {
    return JAVAVIEW_LAUNCH;
}
/**
* Get URL as string of code base where JavaView classes are located.
* @return code base URL string
*/
public static String getCodeBase() {
    return m_codeBase;
}

/**
* Let JavaView collect all class garbage and all finalization.
*/
public static void runGC() {
    PsConfig.runGC(1, 1);
}

/**
* Let JavaView collect all class garbage and all finalization.
* @param n number of repetitions
* @param nMaxWhile maximal number of collections per repetition
*/
public static void runGC(int n, int nMaxWhile) {
    Runtime runtime = Runtime.getRuntime();

    // Any exception from a collection pass ends all remaining repetitions silently.
    try {
        for (int i = 0; i < n; i++) {
            PsConfig._runGC(runtime, nMaxWhile);
        }
    }
    catch (Exception e) {}
}

/**
* Let JavaView collect all class garbage and all finalization.
* Repeats while the used memory decreases.
* @param runtime JavaView Runtime Object
* @param nMaxWhile maximal number of whiles
*/
private static void _runGC(Runtime runtime, int nMaxWhile) throws Exception {
    long ltmOldSpace = 0;
    long ltmNewSpace = 0;
    int nWhile = 0;

    ltmNewSpace =  runtime.totalMemory() - runtime.freeMemory();
    ltmOldSpace = Long.MAX_VALUE;

    // Starting old space at Long.MAX_VALUE forces at least one collection when nMaxWhile > 0; the
    // loop then repeats only while used memory keeps shrinking, up to nMaxWhile passes.
    while ((ltmNewSpace < ltmOldSpace) && (nWhile < nMaxWhile)) {
        runtime.runFinalization();
        runtime.gc();
        Thread.yield();

        ltmOldSpace = ltmNewSpace;
        ltmNewSpace = runtime.totalMemory() - runtime.freeMemory();
        nWhile++;
    }
}

/**
* Set URL where JavaView classes are located.
* See also getCodeBase().
* @param url code base URL string
* @see getCodeBase()
*/
public static void setCodeBase(String url) {
    m_codeBase = url;
    if (m_codeBase == null) {
        PsDebug.message("codeBase = null", false);
        return;
    }

    if (m_codeBase.startsWith("file:")) {
        // replace encoded blanks "%20" by blanks
        String strFix = "";
        int from = 0;
        int to = 0;
        // Only "%20" is decoded, and only when it appears after the first character: indexOf
        // returning 'from' itself (e.g. a leading or doubled "%20") also stops the loop. Example:
        // "file:/a%20b/" gives "file:/a b/".
        while (from < m_codeBase.length()) {
            to = m_codeBase.indexOf("%20", from);
            if (to > from) {
                strFix += m_codeBase.substring(from, to) + " ";
                from = to + 3;
            }
            else {
                break;
            }
        }
        // The tail is appended only if at least one "%20" was replaced; otherwise strFix stays
        // empty and the code base keeps its original form.
        if (from > 0 && from < m_codeBase.length()) {
            strFix += m_codeBase.substring(from, m_codeBase.length());
        }
        if (!"".equals(strFix)) {
            m_codeBase = strFix;
        }
    }
    // Every code base ends with the file separator, so callers can append relative file names
    // directly.
    if (!m_codeBase.endsWith(String.valueOf(m_fileSeparator))) {
        m_codeBase += m_fileSeparator; // assure trailing file separator
    }
    PsDebug.message("Assigned: codeBase = " + m_codeBase, false);
}

/**
* Return whether JavaView machine runs a development version.
* @return true for development versions
*/
public static final boolean isDev() {
    return m_bHasArchive[ARCHIVE_DEV];
}

/**
* Return whether the given archive is on or off.
* @param index index of archive in list <CODE>ARCHIVE_NAME</CODE>
* @return flag for resource
* @see #ARCHIVE_NAME
*/
public static boolean hasArchive(int index) {
    if (index < 0 || index >= NUM_OF_ARCHIVES) {
        PsDebug.warning("Index of archive out of bounds, index = "
                 + String.valueOf(index));
        return false;
    }
    // Each archive is probed only once; the result is cached even when the lookup failed.
    if (m_bIsArchiveTested[index]) {
        return m_bHasArchive[index];
    }

    m_bIsArchiveTested[index] = true;
    Class classX = null;
    // An archive counts as present when its resource class, named "<archive>.rsrc.PsResource", can
    // be loaded; for example index 1 probes "jvx.rsrc.PsResource".
    String className = ARCHIVE_NAME[index] + ".rsrc.PsResource";
    try {
        // A security or class-not-found failure means the archive is absent, with no warning; any
        // other exception is logged, and the archive is also treated as absent.
        classX = Class.forName(className);
    } catch (SecurityException e) {
    } catch (ClassNotFoundException e) {
    } catch (Exception e) {
        PsDebug.warning("failed with exception, className = " + className
            + "\n\tException = " + e.toString()
            + ", Message = " + e.getMessage());
    }

    m_bHasArchive[index] = (classX != null) ? true : false;

    return m_bHasArchive[index];
}

/**
* Get short operating system name of host on which JavaView currently runs.
* If OS reporing is restricted by security constraints, null is returned.
* @return OS name or null
*/
public static String getOSName() {
    return m_osName;
}

/**
* Get parameter from the system properties.
* Keys are not case sensitive and are transformed to lower case.
* @param key key of argument
* @return argument, null if not found
*/
public static String getParameter(String key) {
    // Keys are stored in lower case, see also parseArgs().
    return System.getProperty(key.toLowerCase());
}

/**
* Get string with all authors.
* @return string with authors names, separated by ','
* @see #AUTHOR
*/
public static String getAuthors() {

    // AUTHOR must be non-empty; names are joined with ", ".
    String authors = AUTHOR[0];
    int count = 1;
    for (; count < AUTHOR.length; count++) {
        authors += ", " + AUTHOR[count];
    }
    return authors;
}

/**
* Get Email addresse as string for feedback and comments to the developpers.
* @return email address
*/
public static String getEmail() {
    return EMAIL;
}

/**
* Get ID of current operating system on which JavaView currently runs.
* Returned ID is a predefined JavaView-ID that can be queried as the reported
* system from Java may include bogus.
* @return OS ID
* @see #OS_WIN
* @see #OS_IRIX
* @see #OS_SOLARIS
* @see #OS_LINUX
* @see #OS_OTHER
*/
public static int getOSId() {
    return m_osId;
}

/**
* Return toolbar's button IconImage.
* @return image file name
*/
public static String getImageToolbar() {
    return JAVAVIEW_TOOLBAR;
}

/**
* Get project name.
* @return project string
*/
public static String getProject() {
    return PROJECT;
}

/**
* Return programmers topic/comment on the current version.
* Not supposed to be localized.
* @return programmers topic
*/
public static String getTopic() {
    return TOPIC;
}

/**
* Reset configuration.
*/
public static void reset() {
    m_applet = null;
    m_frame = null;
    m_dialogFrame = null;
    m_viewer = null;
    m_bIsInitialized = false;
}

/**
* Get program name.
* @return program name string
*/
public static String getProgram() {
    return PROGRAM;
}

/**
* Return programmers of JavaView. Not all programmers are listed.
* Not supposed to be localized.
* @return programmers names
*/
public static String[] getContributors() {
    // The list is rebuilt on every call, so the message lookups follow the language currently in
    // effect.
    CONTRIBUTOR = new String[] {
        "Erik Sommer <esommer@mail.example> " + PsConfig.getMessage(true, 12000, "Long-time co-author of JavaView"),
        "Paul Lindner <plindner@mail.example, http://plindner.example> " + PsConfig.getMessage(12019),
        "Nadim Haddad <nhaddad@uni.example> " + PsConfig.getMessage(12001),
        "Rolf Dorn <rdorn@college.example, www.math.college.example> " + PsConfig.getMessage(12002) +
                ", " + PsConfig.getMessage(12003),
        "Arne Fischer <afischer@mail.example> " + PsConfig.getMessage(12004),
        "Tobias Wendt <twendt@uni.example> " + PsConfig.getMessage(12005),
        "Oskar Falk / Research Lab <ofalk@lab.example> " + PsConfig.getMessage(12006),
        "Lukas Bach <lbach@mail.example> " + PsConfig.getMessage(12007),
        "Jonas Pohl <jpohl@mail.example, www.mail.example/java> " + PsConfig.getMessage(12008) +
                ", " + PsConfig.getMessage(12009)
    };
    return CONTRIBUTOR;
}

/**
* Get active applet.
* @return applet descriptor, null if not started as applet.
*/
public static Applet getApplet() {
    return m_applet;
}

/**
* Get current locale of JavaView.
*/
public static Locale getLocale() {
    // Before any language is set, or after reset, English is reported.
    if (m_locale == null) {
        return Locale.ENGLISH;
    } else {
        return m_locale;
    }
}

/**
* Store the OS ID/name and the file separator.
* <br>Also, check whether dev archive is on.
*/
private static void parseSystemProperties() {
    String str;
    // The do-while(false) block exists only so break can leave early, in applet mode or after a
    // SecurityException, with the rest of the settings left unchanged.
    do {
        try {
            // Get short OS name.
            m_osName = System.getProperty("os.name");
            if (m_osName != null) {
                m_osName = m_osName.toLowerCase();

                if (m_osName.startsWith("win")) {
                    m_osId = OS_WIN;
                } else if (m_osName.startsWith("irix")) {
                    m_osId = OS_IRIX;
                } else if (m_osName.startsWith("sun")) {
                    m_osId = OS_SOLARIS;
                } else if (m_osName.startsWith("linux")) {
                    m_osId = OS_LINUX;
                }

                // Use next system dependent font settings.
                PsConfig.m_font = null;
            }

            if (!isApplication()) {
                // Applet: check applet parameter for dev archive.
                if (m_applet == null) {
                    // Without an applet there is nothing to query, so the file separator and
                    // archive.dev checks are skipped entirely.
                    break;
                }
                if (m_applet != null && m_applet.getParameter("archive.dev") != null) {
                    m_bHasArchive[ARCHIVE_DEV] = true;
                    // Once dev is known to be present, the dev6 flag is cleared so the next
                    // hasArchive(ARCHIVE_DEV6) call probes for that archive instead of returning
                    // the startup value false.
                    m_bIsArchiveTested[ARCHIVE_DEV6] = false; // Test dev6 archive on next request.
                }
                break;
            }
            // Application: get file separator.

            str = System.getProperty("file.separator");
            if (str == null) {
                PsDebug.warning("no propKey obtained");
            } else if (str.length() == 0) {
                PsDebug.warning("empty propKey obtained");
            } else {
                m_fileSeparator = str.charAt(0);
            }

            // Check whether dev archive is present by testing for archive.dev property.
            if (System.getProperty("archive.dev") != null) {
                m_bHasArchive[ARCHIVE_DEV] = true;
                m_bIsArchiveTested[ARCHIVE_DEV6] = false; // Test dev6 archive on next request.
            }

        }
        catch (SecurityException e) {
            System.out.println("... not succeeded to access OS.NAME !!!"
                + "\nException = " + e.toString());
            break;
        }
    } while (false); //section for breaking
}

/**
* Get current JavaView modal frame.
* @return frame for parenting dialogs
*/
public static Frame getFrame() {
    // The dialog-parent frame is created on first use and is cleared only by reset().
    if (m_dialogFrame == null) {
        m_dialogFrame = new Frame(PsConfig.getProgramAndVersion());
    }
    return m_dialogFrame;
}

/**
* Get logo image.
* @return logo image file name
*/
public static String getJavaViewLogo() {
    return JAVAVIEW_LOGO;
}

/**
* Get current language used in JavaView, "en" for English.
* @return language's iso string
*/
public static String getLanguage() {
    // With no localized bundles the language is always "en"; otherwise the first bundle's
    // "_language" entry is returned.
    if (m_messages != null && m_messages[0] != null) {
        return m_messages[0].getString("_language");
    } else {
        return "en";
    }
}

/**
* Set language for JavaView's user interface texts.
* @param language code string such as 'en' or 'de'
*/
public static void setLanguage(String language) {

    // English, or a null language, clears all bundles so that getMessage uses the default messages
    // only.
    if (language == null || language.equalsIgnoreCase("en")) {
        // English is default.
        m_messages = null;
        return;
    }

    m_locale = Locale.ENGLISH;
    if (language.equalsIgnoreCase("de")) {
        m_locale = Locale.GERMAN;
    } else if (language.equalsIgnoreCase("fr")) {
        m_locale = Locale.FRENCH;
    } else if (language.equalsIgnoreCase("zh")) {
            m_locale = Locale.CHINESE;
    } else if (language.equalsIgnoreCase("it")) {
        m_locale = Locale.ITALIAN;
    } else if (language.equalsIgnoreCase("jp")) {
        // The code "jp" maps to Locale.JAPANESE; any other unknown code builds a locale with that
        // language and no country.
        m_locale = Locale.JAPANESE;
    } else {
        m_locale = new Locale(language, "");
    }
    m_messages = new ResourceBundle[NUM_OF_RESOURCES];

    int count = 0;
    do {
        String rsrcBaseName = "rsrc/Messages_" + RESOURCE_NAME[count];
        String strRsrc = rsrcBaseName + "_" + language + ".properties";
        try {
            // Try to access the language specific ResourceBundle
            m_messages[count] = ResourceBundle.getBundle(rsrcBaseName, m_locale);
            if (m_messages[count] != null) {
                // A bundle whose "_language" entry differs from the requested language is
                // discarded, since getBundle may return a fallback bundle for another locale.
                if (!(m_locale.getLanguage()
                        .equals(m_messages[count].getString("_language")))) {
                    m_messages[count] = null;
                }
            }

            if (m_messages[count] == null) {
                String country = m_locale.getCountry();
                if (country.length() == 0) {
                    country = "'";
                } else {
                    country = "' and country '" + country + "'";
                }
                PsDebug.warning("Property file: " + strRsrc);
                PsDebug.message("\twrong '_language' or '_country' key values"
                + " in message file or no message file for language '"
                + m_locale.getLanguage() + country + " found in /rsrc");
            }
        }
        catch (MissingResourceException e) {
            // Ignore: no message file for this language
            m_messages[count] = null;

            PsDebug.warning("missing property file for language = "
                     + language);
            PsDebug.message("\tMust supply file: " + strRsrc);
        }
    } while (++count < NUM_OF_RESOURCES);

    // Without main messages fall back to the default messages.
    if (m_messages[0] == null) {
        m_messages = null;
    }
}

/**
* Get default path for storing files in application mode.
* @return absolute path or null
*/
public static String getUserBase() {
    return m_userBase;
}

/**
* Set default path for storing files.
* @param name path name
*/
public static void setUserBase(String name) {
    m_userBase = name;
}

/**
* Get current default font of JavaView.
* Current means that the OS setting dependent font is returned.
* @param type nth font of JavaView, see also FONT_TEXT, FONT_FIXED,
* FONT_MENU, FONT_HEADER2, FONT_HEADER4
* @return font
*/
public static Font getFont(int type) {
    // An out-of-range type falls back to the text font instead of failing.
    if (type < 0 || type >= m_numFonts) {
        PsDebug.warning("type = " + type + " out of bounds.");
        type = FONT_TEXT;
    }

    if (PsConfig.m_font == null) {
        PsConfig.m_font = new Font[m_numFonts];
    }
    if (PsConfig.m_font[type] == null) {
        // Fonts are built lazily from the current OS row of the name, style and size tables, and
        // then cached until the cache is cleared.
        PsConfig.m_font[type] = new Font(PsConfig.m_fontName[m_osId][type],
                PsConfig.m_fontStyle[m_osId][type],
                PsConfig.m_fontSize[m_osId][type]);
    }
    return PsConfig.m_font[type];
}

/**
* Set current default font of JavaView.
* Use -1 for font parameters (i.e. style, size) to remain the current parameters.
* @param nOS OS for which font is specified, see also OS_WIN, OS_IRIX, ...
* @param nType nth font specifier, see also FONT_TEXT, FONT_FIXED, FONT_MENU, ...
* @param name font name
* @param nStyle style, see also Font.PLAIN, Font.BOLD, Font.ITALIC
* @param nSize font size
* @return success or failure of setting new font
* @see #getFont
* @see Font
*/
public static boolean setFont(int nOS, int nType, String name, int nStyle, int nSize) {

    if (nType < 0 || nType >= m_numFonts) {
        PsDebug.warning("type = " + nType + " out of bounds.");
        return false;
    }
    // An OS of -1 means the current OS; for name, style and size, null or -1 keeps the stored
    // value.
    if (nOS == -1) {
        nOS = PsConfig.m_osId; // Use current OS.
    }
    // The OS index is checked against the rows of the name table; the style and size tables have
    // the same row count.
    if (nOS < 0 || nOS >= PsConfig.m_fontName.length) {
        PsDebug.warning("os = " + nOS + " out of bounds.");
        return false;
    }
    if (name != null) {
        PsConfig.m_fontName[nOS][nType] = name;
    }
    if (nStyle != -1) {
        PsConfig.m_fontStyle[nOS][nType] = nStyle;
    }
    if (nSize != -1) {
        PsConfig.m_fontSize[nOS][nType] = nSize;
    }
    // Assure the right setting if current OS is affected.
    if (nOS == m_osId) {
        if (PsConfig.m_font == null) {
            PsConfig.m_font = new Font[m_numFonts];
        }
        // Only an already cached font is rebuilt; an uncached one is built from the new values on
        // the next getFont call.
        if (PsConfig.m_font[nType] != null) {
            PsConfig.m_font[nType] = new Font( PsConfig.m_fontName[m_osId][nType],
                    PsConfig.m_fontStyle[m_osId][nType],
                    PsConfig.m_fontSize[m_osId][nType]);
        }
    }
    return true;
}

/**
* Get properties whether JavaView runs as stand alone application or as applet,
* and some system properties.
* If security restriction prevent access, bogus is returned.
* @return properties
* @see isApplication
*/
public static Hashtable getProperties() {
    Hashtable prop = new Hashtable();
    // The loop exists only for break: if reading system properties throws a SecurityException, the
    // table holds just the two entries added below.
    while (true) {
        try {
            Enumeration enumProp = System.getProperties().keys();
            while (enumProp.hasMoreElements()) {
                // Transform keys to lower case, see also parseArgs().
                String strKey = (String)enumProp.nextElement();
                prop.put(strKey.toLowerCase(),
                         System.getProperty(strKey));
            }
        }
        catch (SecurityException e) {
            break;
        }
        break;
    }
    prop.put("is_application", String.valueOf(isApplication()));

    // Assure existence of codebase info, if known.
    if (!prop.containsKey("codebase") && PsConfig.getCodeBase() != null) {
        prop.put("codebase", PsConfig.getCodeBase());
    }

    return prop;
}

/**
* Get whether JavaView runs as stand alone application or as applet.
* @return true if stand alone application, false for applet
*/
public static boolean isApplication() {
    return m_bStandAlone;
}

/**
* Get copyright string.
* @return copyright string
* @see #AUTHOR
*/
public static String getCopyright() {
    return COPYRIGHT;
}

/**
* Get string combining program and version string.
* @return program plus version number
*/
public static String getProgramAndVersion() {
    return PsConfig.getProgram() + " v" + PsConfig.getVersion();
}

/**
* Initialize JavaView configuration
* Note: After init, get access to viewer by using <code>PsConfig.getViewer</code>.
* @param applet applet, can be null if stand alone application
* @param viewer viewer object, can be null
* @param frame frame, can be null if applet
*/
public static void init(Applet applet, PsViewerIf viewer, Frame frame) {
    m_viewer = viewer;
    init(applet, frame);
}

/**
* Initialize JavaView configuration.
* Note: After init, get access to viewer by using <code>PsConfig.getViewer</code>.
* @param applet applet, can be null if stand alone application
* @param frame frame, can be null if applet
*/
public static void init(Applet applet, Frame frame) {

    // Fill in content of configuration data.
    m_applet = applet;
    m_frame = frame;

    // Set used language.
    m_locale = Locale.ENGLISH;

    // Develpement archive is preset to avoid problems
    // when checking dev presence to early while m_applet still null.
    m_bIsArchiveTested[ARCHIVE_DEV] = true;

    // Postponed setting of run mode.
    PsConfig.setApplication(PsConfig.m_frame != null ||
                applet == null);

    // Get all passed parameter.
    PsConfig.parseSystemProperties();

    // After parse of system properties we know whether we are in applet or
    // application mode.
    String str = null;
    if (PsConfig.isApplication()) {
        String userDir = null;
        try {
            userDir = System.getProperty("user.dir");
            if (userDir != null) {
                userDir = PsUtil.assureFileSeparator(userDir, true);
                PsConfig.setUserBase(userDir);
            }
            PsDebug.message("Property: userBase = " + userDir, false);
        }
        catch (SecurityException e) {}

        // Get installation directory from the class path.
        String basePathInstall = null;
        try {
            String strPathSep = System.getProperty("path.separator");
            String strClassPath = System.getProperty("java.class.path");
            if (strPathSep != null && strClassPath != null) {

                String[] files = PuString.splitString(strClassPath, strPathSep.charAt(0));
                int count = 0;
                // The install directory is the class path prefix before "jars<sep>javaview.jar" or
                // "javaview.exe"; for example "/opt/jv/jars/javaview.jar" gives "/opt/jv/".
                for (; count < files.length; count++) {
                    int startIdx = files[count].indexOf("jars" + PsConfig.m_fileSeparator
                        + "javaview.jar");
                    if (startIdx > -1) {
                        basePathInstall = files[count].substring(0, startIdx);
                        break;
                    }
                    else {
                        startIdx = files[count].indexOf("javaview.exe");
                        if (startIdx > -1) {
                            basePathInstall = files[count].substring(0, startIdx);
                            break;
                        }
                    }
                }
                if (basePathInstall != null) {
                    // Assure last character is a file separator.
                    basePathInstall = PsUtil.assureFileSeparator(basePathInstall, true);
                }
                PsDebug.message("Property: instBase = " + basePathInstall, false);
            }
        }
        catch (SecurityException e) {}

        // A code base set earlier, for example by the caller, is kept; otherwise the order is the
        // codebase property, then the install directory, then the user directory.
        str = PsConfig.getCodeBase();
        if (PuString.isEmpty(str)) {
            // No base directory has yet been defined.
            // Use first alternative: codebase property.
            try {
                str = System.getProperty("codebase");
                PsDebug.message("Property: codebase = " + str, false);
            }
            catch (SecurityException e) {}
            // Use second alternative: installation directory.
            if (PuString.isEmpty(str) && basePathInstall != null) {
                str = basePathInstall;
            }
            // Use third alternative: user directory.
            if (PuString.isEmpty(str) && userDir != null) {
                str = userDir;
            }
            // Define the base directory.
            if (!PuString.isEmpty(str)) {
                PsConfig.setCodeBase(str);
            }
        }

        // Get program's language.
        str = null;
        try {
            str = System.getProperty("language");
        }
        catch (SecurityException e) {}
    }
    else if (m_applet != null) {  // Applet mode
        // Get all described parameters of the Applet.

        String parameters = m_applet.getAppletInfo();
        if (parameters != null) {
            // Newlines become tabs before carriage returns become newlines, so the applet info
            // appears indented under the header line.
            parameters = parameters.replace('\n', '\t');
            parameters = parameters.replace('\r', '\n');
            PsDebug.message("*** Info of Current Applet ***" + "\n"
                 + "\t" + parameters, false);
        }
        // Get base directory.
        PsConfig.setCodeBase(PsConfig.m_applet.getCodeBase().toString());

        // Get program's language.
        str = m_applet.getParameter("language");
    }

    if (str != null) {
        PsDebug.message("Argument: language = " + str, false);
    } else {
        // With no language given, English is used, which clears all localized bundles.
        str = "en";
    }
    PsConfig.setLanguage(str);


    // Separator rewriting runs only on the first init, so later calls never convert the resource
    // paths a second time; the flag is reset by reset().
    if (!PsConfig.m_bIsInitialized) {
        // First initialization is required.
        if (PsConfig.isApplication()) { // No assurance in applet mode possible.
            char expectedFileSep = '/';
            // Resource paths are written with '/'; on a platform reporting another separator (for
            // example '\' on Windows) they are converted once so file lookups match the local
            // convention.
            if (PsConfig.m_fileSeparator != expectedFileSep) {
                // File separator is not as expected.
                // Exchange knowingly wrong separator in String entities.
                PsConfig.HELP_HTML = PsUtil.assureFileSeparator(PsConfig.HELP_HTML, false);
                PsConfig.FONTS_HTML = PsUtil.assureFileSeparator(PsConfig.FONTS_HTML, false);
                PsConfig.JAVAVIEW_LOGO = PsUtil.assureFileSeparator(PsConfig.JAVAVIEW_LOGO, false);
                PsConfig.JAVAVIEW_ICON = PsUtil.assureFileSeparator(PsConfig.JAVAVIEW_ICON, false);
                PsConfig.JAVAVIEW_LAUNCH = PsUtil.assureFileSeparator(PsConfig.JAVAVIEW_LAUNCH, false);
                PsConfig.JAVAVIEW_TOOLBAR = PsUtil.assureFileSeparator(PsConfig.JAVAVIEW_TOOLBAR, false);
            }
        }
    }

    // Do final assurance of initialization.
    PsConfig.m_bIsInitialized = true;
}

/**
* Get detected file separator of current platform.
* @return current file separator, '/' for Unix, '\' for windows
*/
public static char getFileSeparator() {
    return m_fileSeparator;
}

/**
* Returns JavaView's image icon.
* @return icon's image file name
*/
public static String getImageIcon() {
    return JAVAVIEW_ICON;
}

}
