package jv.rsrc;

import java.awt.Font;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.Date;

import jv.loader.PsXmlLoader;
import jv.number.PuString;
import jv.object.PsConfig;
import jv.object.PsDebug;
import jv.object.PsObject;
import jv.object.PsUtil;

public final class PsJavaView extends PsObject {

    /**
     * Class variable to indicate the current release number to the outside world.
     */
    protected static String m_version;

    /**
     * Class variable to indicate the current version type to the outside world.
     */
    protected static String m_versionType;

    /**
     * Class variable to specify the current monitor type: MONITOR_UXGA, MONITOR_SXGA, MONITOR_XGA, MONITOR_SVGA,
     * MONITOR_VGA, MONITOR_QVGA.
     */
    public static int m_monitorType;

    /**
     * Class variable to specify the window position and size for monitors.
     */
    protected static int[][] m_monitorSize;

    /**
     * Class variables to specify the size of the control window.
     */
    protected static int[][] m_controlSize;

    /**
     * Class variable to specify the size of the about window.
     */
    protected static int[][] m_aboutSize;

    /**
     * Class variable to specify the size of the help window.
     */
    protected static int[][] m_helpSize;

    /**
     * Class variable to specify the size of the console window.
     */
    protected static int[][] m_consoleSize;

    /**
     * Class variable to specify the size of the animation window.
     */
    protected static int[][] m_animationSize;

    /**
     * Class variable to specify the size of the new project window.
     */
    protected static int[][] m_newProjectSize;

    /**
     * Class variable to specify the size of the import model window.
     */
    protected static int[][] m_importModelSize;

    /**
     * Class variable to specify the size of the export model window.
     */
    protected static int[][] m_exportBounds;

    /**
     * Class variable to specify the mouse mode of the viewer.
     */
    public static String m_monitorMouse;

    /**
     * Class variable to specify how the viewer is shown on the screen.
     */
    public static String m_viewerScreen;

    /**
     * Class variable to specify how the viewer is shown on the screen.
     */
    public static String m_viewerVisible;

    /**
     * Class variables to specifies wether the control window should be visible at the start or not.
     */
    public static String m_controlVisible;
    public static boolean m_bControlUsable;

    /**
     * Class variables to specifies wether the console window should be visible at the start or not.
     */
    public static String m_consoleVisible;
    public static boolean m_bConsoleUsable;

    /**
     * Class variable to specify user information in form of PsAuthorInfo.
     */
    protected static PsAuthorInfo m_authorInfo;

    /**
     * Class variable to specify the directory for default rsrc, image and model files.
     */
    protected static String m_workingDir;

    /**
     * Class variable to specify the directory for recently used geometry files.
     */
    protected static String m_recentGeomDir;

    /**
     * Class variable to indicate the directory for the actual java view code base (parent of rsrc, models, images
     * directories).
     */
    protected static String m_codeBaseDir;

    /**
     * Class variable to specify the directory for recently used rsrc files.
     */
    protected static String m_recentRsrcDir;

    /**
     * Class variable to specify the directory for recently used image files.
     */
    protected static String m_recentImgDir;

    /**
     * Class variable to specify the directory for recently used license files.
     */
    protected static String m_recentLicDir;

    /**
     * Class variable to specify the directory for the example model files.
     */
    protected static String m_modelsDir;

    /**
     * Class variable to specify the directory for bug reports.
     */
    protected static String m_bugDir;

    /**
     * Class variable to specify the directory for validate sessions.
     */
    protected static String m_validateDir;

    /**
     * Class variable to specify the directory for menu setup files.
     */
    protected static String m_menuDir;

    /**
     * Class variables for file names.
     */
    protected static String m_recentLicFile;
    protected static String m_recentRsrcFile;
    protected static String m_recentGeomFile;
    protected static String m_recentImgFile;
    protected static final int m_numFiles = 10;

    /**
     * Boolean field to indicate whether backup copies should be made from workshop actions.
     */
    protected static boolean m_bWorkshopBackup = true;

    /**
     * Class variables for default loading settings.
     */
    public static boolean m_bAutoIdentify = true;
    public static boolean m_bAutoNeighbour = true;
    public static boolean m_bAutoNormals = true;
    public static boolean m_bInstanceSharing = false;

    /**
     * Class variable to indicate that geometry should be display as pure vertex cloud.
     */
    public static boolean m_bOnlyVertices = false;

    /**
     * Class variable to indicate that view transformations are filtered.
     */
    public static boolean m_bFilterVertices = false;

    /**
     * Class variable to specify whether fast clipping is used.
     */
    public static boolean m_bFastClipping = true;

    /**
     * Title of JavaView resource file.
     */
    protected static String m_title;

    /**
     * Constructor which includes reading and initializing the class, but also readin instance depending values like
     * user preferences.
     */
    public PsJavaView() {
        // The code base directory is set first because it also derives the resource and license
        // directories.
        setName("Preference Settings");

        // Set directory references.
        String dir = PsConfig.getCodeBase();
        setDirectory(FILE_CODEBASE, dir);
        setFileName(FILE_RESOURCE, "jv-rsrc.jvr");
        setFileName(FILE_LICENSE, "jv-lic.lic");
        String userDir = PsConfig.getUserBase();
        setDirectory(FILE_WORKING, userDir);
        setDirectory(FILE_BUG, userDir + "bug");
        // Bug and validate directories live under the user base, and the example models under the
        // code base.
        setDirectory(FILE_VALIDATE, userDir + "validate");
        setDirectory(FILE_MODELS, dir + "models");
        setFileName(FILE_GEOMETRY, "geom.jvx");
        setFileName(FILE_IMAGE, "image.jpg");

        // Initialize author information object.
        m_authorInfo = new PsAuthorInfo();

        // Read preference values if this is called from instance.
        if (getClass() == PsJavaView.class)
            init();

    }

    /**
     * To set the file names for directory and file specifier.
     * @param dir identifies type of directory: FILE_WORKING, ...
     * @param name input name for file.
     */

    public static void setFileName(int dir, String name) {

        // Only the four types with a file name are stored; directory-only types are ignored
        // without a warning.
        switch (dir) {
            case FILE_RESOURCE:
                m_recentRsrcFile = name;
                break;
            case FILE_LICENSE:
                m_recentLicFile = name;
                break;
            case FILE_GEOMETRY:
                m_recentGeomFile = name;
                break;
            case FILE_IMAGE:
                m_recentImgFile = name;
                break;
        }
    }

    /**
     * To get the window bounds for the different types.
     * @param type identifies the window for which the bounds are needed.
     */

    public static int[] getWindowSize(int type) {
        int[] bounds;

        switch (type) {
            case WINDOW_CONTROL:
                bounds = m_controlSize[m_monitorType];
                break;
            case WINDOW_ABOUT:
                bounds = m_aboutSize[m_monitorType];
                break;
            case WINDOW_HELP:
                bounds = m_helpSize[m_monitorType];
                break;
            case WINDOW_CONSOLE:
                bounds = m_consoleSize[m_monitorType];
                break;
            case WINDOW_ANIMATION:
                bounds = m_animationSize[m_monitorType];
                break;
            case WINDOW_NEW_PROJECT:
                bounds = m_newProjectSize[m_monitorType];
                break;
            case WINDOW_IMPORT_MODEL:
                bounds = m_importModelSize[m_monitorType];
                break;
            case WINDOW_EXPORT_MODEL:
                bounds = m_exportBounds[m_monitorType];
                break;
            case MONITOR:
                bounds = m_monitorSize[m_monitorType];
                break;
            default:
                PsDebug.warning("unknown window identifier = " + type);
                return null;
        }
        // A copy is returned so callers can change the bounds without altering the shared tables.
        // The row is chosen by the current m_monitorType.
        int[] copy = new int[bounds.length];
        System.arraycopy(bounds, 0, copy, 0, bounds.length);
        return copy;
    }

    /**
     * Enable or disable consecutive backups of all data files after each workshop action.
     */
    public static void setEnabledWorkshopBackup(boolean bBackup) {
        m_bWorkshopBackup = bBackup;
    }

    /**
     * Returns null with a warning for an unknown type.
     */
    public static String getDirectory(int type) {

        switch (type) {
            case FILE_CODEBASE:
                return m_codeBaseDir;
            case FILE_LICENSE:
                return m_recentLicDir;
            case FILE_RESOURCE:
                return m_recentRsrcDir;
            case FILE_WORKING:
                return m_workingDir;
            case FILE_MODELS:
                return m_modelsDir;
            case FILE_BUG:
                return m_bugDir;
            case FILE_VALIDATE:
                return m_validateDir;
            case FILE_GEOMETRY:
                return m_recentGeomDir;
            case FILE_IMAGE:
                return m_recentImgDir;
            case FILE_MENU:
                return m_menuDir;
             default :
                PsDebug.warning("unknown directory identifier: " + type);
                return null;
        }
    }



    public static void setDirectory(int type, String dir) {

        // An empty or null directory clears only the code base; every other stored directory is
        // kept unchanged, so a blank entry in a resource file never wipes a known path.
        if(PuString.isEmpty(dir)) {
            switch (type) {
                case FILE_CODEBASE:
                    m_codeBaseDir = null;
                    break;
                case FILE_LICENSE:
                case FILE_RESOURCE:
                case FILE_WORKING:
                case FILE_MODELS:
                case FILE_BUG:
                case FILE_VALIDATE:
                case FILE_GEOMETRY:
                case FILE_IMAGE:
                case FILE_MENU:
                    break;
                default :
                    PsDebug.warning("unknown directory identifier: " + type);
                    break;
            }
            return;
        }
        switch (type) {

            // The menu directory is stored exactly as given and returns before the separator is
            // appended, unlike all other types.
            case FILE_MENU:
                m_menuDir = dir;
                return;
            default :
                break;
        }
        // All remaining directories are stored with a trailing separator, which the concatenations
        // below and in getFullFileName rely on.
        dir = PsUtil.assureFileSeparator(dir,true);
        switch (type) {
            // Default for program files with fixed directory.
            case FILE_CODEBASE:
                // Setting the code base also resets the resource and license directories to its
                // rsrc subdirectory, so set it before any explicit resource or license directory,
                // or those get overwritten.
                m_codeBaseDir = dir;
                m_recentRsrcDir =
                    m_codeBaseDir + "rsrc" + PsConfig.getFileSeparator();
                m_recentLicDir =
                    m_codeBaseDir + "rsrc" + PsConfig.getFileSeparator();
                break;
            case FILE_LICENSE:
                m_recentLicDir = dir;
                break;
            case FILE_RESOURCE:
                m_recentRsrcDir = dir;
                break;
            case FILE_WORKING:
                // The recent geometry directory is moved along with the working directory. For
                // example, with old working "/home/u/jv/", recent "/home/u/jv/models/sub/" and new
                // "/data/jv/", the result is "/data/jv/models/sub/". A recent directory outside
                // both falls back to the models subdirectory.
                if (!PuString.isEmpty(m_workingDir)
                    && !PuString.isEmpty(m_recentGeomDir)
                    && m_recentGeomDir.startsWith(m_workingDir))
                    m_recentGeomDir =
                        dir + m_recentGeomDir.substring(m_workingDir.length());
                else if (
                    !PuString.isEmpty(m_recentGeomDir)
                        && m_recentGeomDir.startsWith(dir))
                    m_recentGeomDir =
                        dir + m_recentGeomDir.substring(dir.length());
                else
                    m_recentGeomDir =
                        dir + "models" + PsConfig.getFileSeparator();
                // Same relocation for the recent image directory, falling back to the images
                // subdirectory.
                if (!PuString.isEmpty(m_workingDir)
                    && !PuString.isEmpty(m_recentImgDir)
                    && m_recentImgDir.startsWith(m_workingDir))
                    m_recentImgDir =
                        dir + m_recentImgDir.substring(m_workingDir.length());
                else if (
                    !PuString.isEmpty(m_recentImgDir)
                        && m_recentImgDir.startsWith(dir))
                    m_recentImgDir =
                        dir + m_recentImgDir.substring(dir.length());
                else
                    m_recentImgDir =
                        dir + "images" + PsConfig.getFileSeparator();
                // Assigned last on purpose: the two relocations above need the previous working
                // directory to strip its prefix.
                m_workingDir = dir;
                break;
            case FILE_MODELS:
                m_modelsDir = dir;
                break;
            case FILE_BUG:
                m_bugDir = dir;
                break;
            case FILE_VALIDATE:
                m_validateDir = dir;
                break;

            // different types of dynamic files with single name
            case FILE_GEOMETRY:
                m_recentGeomDir = dir;
                break;
            case FILE_IMAGE:
                m_recentImgDir = dir;
                break;

            // Other directory types.
            default :
                PsDebug.warning("unknown directory identifier: " + type);
                break;
        }
    }

    /**
     * Read the settings from the users previous session in case they could be used again if possible.
     */
    public static boolean read(String filename) {

        // Returns false on a null name or a load failure, leaving all settings unchanged;
        // otherwise all found entries are applied.
        if (filename == null) {
            PsDebug.warning("missing argument file name.");
            return false;
        }
        PsXmlSrc src = PsXmlLoader.read(filename);
        if (src == null) {
            PsDebug.warning("could not read rsrc file = " + filename);
            return false;
        }
        setXml(src);
        return true;
    }

    /**
     * Font types map to slots 0 to 4 in the order text, fixed, menu, header2, header4. An unknown
     * type, style or unparsable size rejects the whole entry and nothing is set.
     */
    private static boolean parseFont(int os, PsXmlNode node) {
        String fontType = node.getContent();
        if (fontType == null) {
            PsDebug.warning("missing font type");
            return false;
        }
        int font_type;
        if (fontType.equalsIgnoreCase("text"))
            font_type = 0;
        else if (fontType.equalsIgnoreCase("fixed"))
            font_type = 1;
        else if (fontType.equalsIgnoreCase("menu"))
            font_type = 2;
        else if (fontType.equalsIgnoreCase("header2"))
            font_type = 3;
        else if (fontType.equalsIgnoreCase("header4"))
            font_type = 4;
        else {
            PsDebug.warning("invalid font type");
            return false;
        }
        String fontName = node.getAttribute("name");
        // An empty name is passed as null, and an absent or empty style or size is passed as -1,
        // so PsConfig receives a single marker for "not specified".
        if (PuString.isEmpty(fontName))
            fontName = null;
        String fontStyle = node.getAttribute("style");
        int style = -1;
        if (fontStyle != null) {
            if (fontStyle.equalsIgnoreCase("bold"))
                style = Font.BOLD;
            else if (fontStyle.equalsIgnoreCase("plain"))
                style = Font.PLAIN;
            else if (fontStyle.equalsIgnoreCase("italic"))
                style = Font.ITALIC;
            else if (fontStyle.equalsIgnoreCase(""))
                style = -1;
            else {
                PsDebug.warning("invalid font style = " + fontStyle);
                return false;
            }
        }
        int size = -1;
        String fontSize = node.getAttribute("size");
        if (fontSize != null) {
            if (fontSize.length() == 0)
                size = -1;
            else {
                try {
                    size = Integer.parseInt(fontSize);
                } catch (NumberFormatException err) {
                    PsDebug.warning("invalid font size = " + fontSize);
                    return false;
                }
            }
        }
        PsConfig.setFont(os, font_type, fontName, style, size);
        return true;
    }

    /**
     * To get the preferred settings of the current session as resource source.
     */
    public static PsXmlSrc getXml() {

        PsXmlSrc src = new PsXmlSrc();
        src.setDocName("jv-rsrc");
        src.setDocType("http://www.javaview.de/rsrc/jv-rsrc.dtd");
        PsXmlNode root = new PsXmlNode("jv-rsrc");
        src.setRootNode(root);
        PsXmlNode child = root.addChild("meta");
        child.addAttribute("generator", PsConfig.getProgramAndVersion());
        int[] verArray = PsConfig.getVersion(13);
        // Minor is padded to two digits and a nonzero patch to three. For example, {0, 99, 63}
        // gives "0.99.063" and {1, 5, 0} gives "1.05".
        String dtdVersion = verArray[0] + ".";
        if (verArray[1] < 10)
            dtdVersion += "0";
        dtdVersion += verArray[1];
        if (verArray[2] != 0) {
            dtdVersion += ".";
            if (verArray[2] < 10)
                dtdVersion += "00";
            else if (verArray[2] < 100)
                dtdVersion += "0";
            dtdVersion += verArray[2];
        }
        child = root.addChild("meta");
        child.addAttribute("dtd", dtdVersion);
        child = root.addChild("meta");
        child.addAttribute("date", (new Date()).toString());
        // Only the window-independent preferences are written here, so monitor, viewer, control,
        // console and font settings read by setXml are not saved back.
        root.addChild("version", m_version).addAttribute(
            "type",
            m_versionType);
        root.addChild("title", m_title);

        // Add author information if there is any available.
        if (m_authorInfo != null && m_authorInfo.getNumAuthors() > 0)
            root.addChild(m_authorInfo.getXmlNode());

        // Add preferences.
        child = root.addChild("preferences");

        child.addChild("directory", getDirectory(FILE_WORKING)).addAttribute("type", "working");
        child.addChild("directory", getDirectory(FILE_BUG)).addAttribute("type", "bug");
        child.addChild("directory", getDirectory(FILE_VALIDATE)).addAttribute("type", "validate");
        child.addChild("directory", getDirectory(FILE_MODELS)).addAttribute("type", "models");
         child.addChild("directory", getDirectory(FILE_MENU)).addAttribute("type", "menu");

        PsXmlNode display = child.addChild("display");
        display.addAttribute(
            "fastDisplay",
            m_bFastClipping ? "enabled" : "disabled");
        display.addAttribute(
            "instanceSharing",
            m_bInstanceSharing ? "enabled" : "disabled");
        PsXmlNode loader = child.addChild("loader");
        loader.addAttribute(
            "autoIdentify",
            m_bAutoIdentify ? "enabled" : "disabled");
        loader.addAttribute(
            "autoNeighbour",
            m_bAutoNeighbour ? "enabled" : "disabled");
        loader.addAttribute(
            "autoNormals",
            m_bAutoNormals ? "enabled" : "disabled");
        PsXmlNode wshop = child.addChild("workshop");
        wshop.addAttribute(
            "backup",
            m_bWorkshopBackup ? "enabled" : "disabled");

        return src;
    }

    public static boolean isEnabledWorkshopBackup() {
        return m_bWorkshopBackup;
    }

    /**
     * To read rsrc settings according to selected OS.
     */
    public static void setXml(PsXmlSrc src) {
        if (src == null) {
            PsDebug.warning("missing resource.");
            return;
        }
        PsXmlNode root = src.getRootNode();
        if (root == null) {
            PsDebug.warning("missing root node.");
            return;
        }
        if (root.getType() == null
            || !root.getType().equalsIgnoreCase("jv-rsrc")) {
            PsDebug.warning(
                "missing <jv-rsrc> element,\nthis is not a valid JavaView resource file.");
            return;
        }

        // A missing version or title element keeps the current value; a present version element
        // overwrites the type too, with null if the attribute is absent.
        PsXmlNode child = PsXmlSrc.getRsrcNode(root, "version");
        if (child != null) {
            m_version = child.getContent();
            m_versionType = child.getAttribute("type");
        }
        String str = PsXmlSrc.getRsrc(root, "title");
        if(str != null)
            m_title = str;

        child = PsXmlSrc.getRsrcNode(root, "authors");
        // This needs m_authorInfo, which is only created in the constructor, so a PsJavaView must
        // have been built before a resource with authors is applied.
        if (child != null)
            m_authorInfo.setXmlNode(child);

        // Read and parse the main standard settings first.
        child = PsXmlSrc.getRsrcNode(root, "preferences");
        if (child != null) {
            PsXmlNode[] dirs = child.getChildren("directory");
            if (dirs != null && dirs.length > 0) {
                for (int i = 0; i < dirs.length; i++) {
                    String type = dirs[i].getAttribute("type");
                    // Directory entries without a type or with an unrecognized type are ignored
                    // without a warning.
                    if (type == null)
                        continue;
                    if (type.equalsIgnoreCase("working"))
                        setDirectory(FILE_WORKING, dirs[i].getContent());
                    else if (type.equalsIgnoreCase("bug"))
                        setDirectory(FILE_BUG, dirs[i].getContent());
                    else if (type.equalsIgnoreCase("validate"))
                        setDirectory(FILE_VALIDATE, dirs[i].getContent());
                    else if (type.equalsIgnoreCase("models"))
                        setDirectory(FILE_MODELS, dirs[i].getContent());
                     else if (type.equalsIgnoreCase("menu"))
                        setDirectory(FILE_MENU, dirs[i].getContent());
                }
            }
            PsXmlNode node = child.getChild("display");
            if (node != null) {
                // Display flags use "== 1", so a missing attribute (UNKNOWN) turns the option off.
                m_bFastClipping = parseEnabled(node.getAttribute("fastDisplay"))
                    == 1;
                m_bInstanceSharing = parseEnabled(node.getAttribute("instanceSharing"))
                == 1;
            }
            node = child.getChild("loader");
            if (node != null) {
                // Loader and workshop flags use "!= 0", so a missing attribute (UNKNOWN) turns the
                // option on; only an explicit value other than "enabled" disables it.
                m_bAutoIdentify = parseEnabled(node.getAttribute("autoIdentify")) != 0;
                m_bAutoNeighbour = parseEnabled(node.getAttribute("autoNeighbour")) != 0;
                m_bAutoNormals = parseEnabled(node.getAttribute("autoNormals")) != 0;
            }
            node = child.getChild("workshop");
            if (node != null) {
                m_bWorkshopBackup = parseEnabled(node.getAttribute("backup")) != 0;
            }
        }

        // Then read and parse the (depending) viewer setttings.
        PsXmlNode winNode = PsXmlSrc.getRsrcNode(root, "windows");
        if (winNode != null) {
            PsXmlNode node = PsXmlSrc.getRsrcNode(winNode, "monitor");
        
            if (node != null) {
                String res = node.getAttribute("size");
                if (res != null) {
                	// The monitor type is chosen by the leading width only, so "1280x1024" and
                	// "1280" both give SXGA. Any other text gives MONITOR_USER, which still has
                	// its own row in every size table.
                	if(res.startsWith("1600"))	
                		m_monitorType = MONITOR_UXGA;
                	else if(res.startsWith("1280"))	
                		m_monitorType = MONITOR_SXGA;
                	else if(res.startsWith("1024"))
                		m_monitorType = MONITOR_XGA;
                    else if (res.startsWith("800"))
                        m_monitorType = MONITOR_SVGA;
                    else if (res.startsWith("640"))
                        m_monitorType = MONITOR_VGA;
                     else if(res.startsWith("320")) 
                       m_monitorType = MONITOR_QVGA;
                     else
                        m_monitorType = MONITOR_USER;
                }

                res = node.getAttribute("mouse");
                if (res != null)
                    m_monitorMouse = res;
            }
            node = PsXmlSrc.getRsrcNode(winNode, "viewer");
            if (node != null) {
                m_viewerScreen = node.getAttribute("show");
                m_viewerVisible = node.getAttribute("visible");
        
            }

            node = PsXmlSrc.getRsrcNode(winNode, "control");
            if (node != null) {
                m_controlVisible = node.getAttribute("visible");
            }

            node = PsXmlSrc.getRsrcNode(winNode, "console");
            if (node != null) {
                m_consoleVisible = node.getAttribute("visible");
            }

            // Generic fonts are applied to the current OS first, and the OS-specific blocks below
            // run afterwards, so an OS-specific entry is applied last for the same font type.
            node = PsXmlSrc.getRsrcNode(winNode, "fonts");
            if (node != null) {
                PsXmlNode[] fnodes = node.getChildren("font");
                if (fnodes != null) {
                    for (int i = 0; i < fnodes.length; i++)
                        parseFont(PsConfig.getOSId(), fnodes[i]);
                }

                // Fonts for a single operating system: 0 Windows, 1 Irix, 2 Solaris, 3 Linux.
                PsXmlNode osNode = PsXmlSrc.getRsrcNode(node, "font_oswin");
                // A block for another OS is skipped entirely, so its fonts never reach the
                // settings of the running OS.
                if (osNode != null && PsConfig.getOSId() == PsConfig.OS_WIN ) {
                    PsXmlNode[] osFonts = osNode.getChildren("font");
                    if (osFonts != null) {
                        for (int i = 0; i < osFonts.length; i++)
                            parseFont(0, osFonts[i]);
                    }
                }
                osNode = PsXmlSrc.getRsrcNode(node, "font_osirix");
                if (osNode != null && PsConfig.getOSId() == PsConfig.OS_IRIX) {
                    PsXmlNode[] osFonts = osNode.getChildren("font");
                    if (osFonts != null) {
                        for (int i = 0; i < osFonts.length; i++)
                            parseFont(1, osFonts[i]);
                    }
                }
                osNode = PsXmlSrc.getRsrcNode(node, "font_ossolaris");
                if (osNode != null && PsConfig.getOSId() == PsConfig.OS_SOLARIS) {
                    PsXmlNode[] osFonts = osNode.getChildren("font");
                    if (osFonts != null) {
                        for (int i = 0; i < osFonts.length; i++)
                            parseFont(2, osFonts[i]);
                    }
                }
                osNode = PsXmlSrc.getRsrcNode(node, "font_oslinux");
                if (osNode != null && PsConfig.getOSId() == PsConfig.OS_LINUX) {
                    PsXmlNode[] osFonts = osNode.getChildren("font");
                    if (osFonts != null)
                        for (int i = 0; i < osFonts.length; i++)
                            parseFont(3, osFonts[i]);
                }
            }
        }
    }

    /**
     * Write preferred settings of current session into a resource file.
     */
    public static boolean write(String filename) {

        if (filename == null) {
            PsDebug.warning("missing argument file name.");
            return false;
        }
        PsXmlSrc src = getXml();
        if (src == null)
            return true;
        // The writer is closed even when writing throws, and an IOException leaves ok false, so
        // the caller receives false.
        PrintWriter writer = PsUtil.writeFile(filename);
        if (writer == null) {
            PsDebug.warning("could not write to file = " + filename);
            return false;
        }
        boolean ok = false;
        try {
            ok = PsXmlSrc.write(writer, src);
        } catch (IOException err) {
            PsDebug.warning("could not write rsrc file = " + filename);
        }
        writer.close();
        if (ok == false)
            PsDebug.warning("error during export.");
        return ok;
    }

    /**
     * Returns UNKNOWN (-1) for a missing value, TRUE for "enabled" in any case, and FALSE for
     * every other text. Callers pick the default for a missing value through their comparison.
     */
    protected static int parseEnabled(String objText) {
        if (objText == null)
            return UNKNOWN;
        if (objText.equalsIgnoreCase("enabled"))
            return TRUE;
        else
            return FALSE;
    }

    /**
	 * To get author information object which includes all information as 
	 * specified in PsAuthorInfo. 
	 * @return author information.
     */
    public static PsAuthorInfo getAuthorInfo() {
        return m_authorInfo;
    }

    /**
	 * To set author information.
     * @param auth input author information.
     */
    public static void setAuthorInfo(PsAuthorInfo auth) {
        // A null argument resets the existing author object. Otherwise values are copied into it,
        // so the object returned by getAuthorInfo stays the same instance.
        if (auth == null) {
            m_authorInfo.init();
            return;
        }
        m_authorInfo.copy(auth);
    }

    /**
	 * To get the title of this instance.
	 * @return instance title.
     */
    public String getTitle() {
        return m_title;
    }

    /**
     * To set the title of this instance.
     * @param title new title for the instance.
     */
    public void setTitle(String title) {
        m_title = title;
    }

    /**
     * To generate a fullFileName out of directory part and file part used for specified type.
     * @param type identifies directory file type.
     */
    public static String getFullFileName(int type) {
        // A missing directory or file name is simply left out. Directory-only types give just the
        // directory, and an unknown type gives "" after the warning from getDirectory.
        String fullFileName = "";
        String dir = getDirectory(type);
        if (dir != null)
            fullFileName += dir;
        String fileName = getFileName(type);
        if (fileName != null)
            fullFileName += fileName;
        return fullFileName;
    }

    /**
     * Extract directory and file name with separator and set according fields.
     * @param type identifies directory file type.
     * @param fullFileName input full file name.
     */
    public static void setFullFileName(int type, String fullFileName) {
        if (fullFileName == null) {
            PsDebug.warning("missing argument file name.");
            return;
        } else if (type == FILE_MENU) {
            setDirectory(type, fullFileName);
            return;
        }

        // Strip name and directory part from full filename.
        String dir = PsUtil.getFilePath(fullFileName);
        // Without a directory part nothing is changed, not even the file name.
        if (PuString.isEmpty(dir)) {
            PsDebug.warning(
                "missing directory in fullFileName = " + fullFileName);
            return;
        }
        setDirectory(type, dir);
        String name = PsUtil.getFileName(fullFileName);
        // A path ending in a separator updates only the directory and keeps the previous file
        // name.
        if (PuString.isEmpty(name)) {
            return;
        }
        setFileName(type, name);
    }

    /**
     * To get the file names for directory and file specifier.
     * @param type identifies type of directory: FILE_WORKING, ...
     */
    public static String getFileName(int type) {
        // Returns null for directory-only or unknown types, without a warning.
        switch (type) {
            case FILE_LICENSE :
                return m_recentLicFile;
            case FILE_RESOURCE :
                return m_recentRsrcFile;
            case FILE_GEOMETRY :
                return m_recentGeomFile;
            case FILE_IMAGE :
                return m_recentImgFile;
            default :
                return null;
        }
    }

    /**
     * Current monitor type.
     */
    public static final int MONITOR_UXGA = 0;
    public static final int MONITOR_SXGA = 1;
    public static final int MONITOR_XGA = 2;
    public static final int MONITOR_SVGA = 3;
    public static final int MONITOR_VGA = 4;
    public static final int MONITOR_QVGA = 5;
    public static final int MONITOR_USER = 6;
    
    public static final int FILE_CODEBASE = 0;
    public static final int FILE_LICENSE = 1;
    public static final int FILE_RESOURCE = 2;
    public static final int FILE_WORKING = 3;
    public static final int FILE_MODELS = 4;
    public static final int FILE_BUG = 5;
    public static final int FILE_VALIDATE = 6;
    public static final int FILE_GEOMETRY = 7;
    public static final int FILE_IMAGE = 8;
    public static final int FILE_MENU = 9;

    /**
     * Possible values for window specifiers.
     */
    public static final int MONITOR = 0;
    public static final int WINDOW_CONTROL = 1;
    public static final int WINDOW_ABOUT = 2;
    public static final int WINDOW_HELP = 3;
    public static final int WINDOW_CONSOLE = 4;
    public static final int WINDOW_ANIMATION = 5;
    public static final int WINDOW_NEW_PROJECT = 6;
    public static final int WINDOW_IMPORT_MODEL = 7;
    public static final int WINDOW_EXPORT_MODEL = 8;

    /**
     * State variables.
     */
    private static final int UNKNOWN = -1;
    private static final int TRUE = 1;
    private static final int FALSE = 0;

    static {

        // Define the fixed monitor sizes for standard monitors.
        m_monitorSize = new int[][] {
        		{1600,1200}, {1280,1024}, {1024,768}, {800,600}, {640,480}, {320, 240}, {320, 240} };

        // Define the fixed control panel sizes for standard monitors.
        m_controlSize = new int[][] {
            { 5, 5, 370, 730 }, { 5, 5, 370, 730 }, { 5, 5, 370, 730 },
            { 0, 0, 320, 600 }, { 0, 0, 250, 480 },
            { 0, 0, 250, 240 }, { 0, 0, 250, 240 }
        };

        // Define the fixed about window sizes for standard monitors.
        m_aboutSize = new int[][] {
            { 10, 10, 400, 450 }, { 10, 10, 400, 450 }, { 10, 10, 400, 450 },
            { 0, 0, 400, 450 }, { 0, 0, 400, 450 },
            { 0, 0, 320, 240 }, { 0, 0, 320, 240 }
        };

        // Define the fixed help window sizes for standard monitors.
        m_helpSize = new int[][] {
            { 10, 10, 500, 550 }, { 10, 10, 500, 550 }, { 10, 10, 500, 550 },
            { 0, 0, 400, 550 }, { 0, 0, 400, 480 },
            { 0, 0, 320, 240 }, { 0, 0, 320, 240 }
        };

        // Define the fixed console window sizes for standard monitors.
        m_consoleSize = new int[][] {
            { 10, 10, 500, 450 }, { 10, 10, 500, 450 }, { 10, 10, 500, 450 },
            { 0, 0, 500, 450 }, { 0, 0, 500, 350 },
            { 0, 0, 320, 240 }, { 0, 0, 320, 240 }
        };

        // Define the fixed animation window sizes for standard monitors.
        m_animationSize = new int[][] {
            { 10, 10, 400, 300 }, { 10, 10, 400, 300 }, { 10, 10, 400, 300 },
            { 0, 0, 400, 300 }, { 0, 0, 400, 300 },
            { 0, 0, 320, 240 }, { 0, 0, 320, 240 }
        };

        // Define the fixed new project sizes for standard monitors.
        m_newProjectSize = new int[][] {
        		{ 10, 10, 400, 400}, { 10, 10, 400, 400}, { 10, 10, 400, 400},
            { 0, 0, 400, 400 }, { 0, 0, 400, 400 },
            { 0, 0, 320, 240 }, { 0, 0, 320, 240 }

        };

        // Define the fixed import project sizes for standard monitors.
        m_importModelSize = new int[][] {
            { 10, 10, 400, 450 }, { 10, 10, 400, 450 }, { 10, 10, 400, 450 },
            { 0, 0, 400, 450 }, { 0, 0, 400, 450 },
            { 0, 0, 320, 240 }, { 0, 0, 320, 240 }
        };

        // Define the fixed export project sizes for standard monitors.
        m_exportBounds = new int[][] {
            { 10, 10, 400, 600 }, { 10, 10, 400, 600 }, { 10, 10, 400, 600 },
            { 0, 0, 400, 600 }, { 0, 0, 400, 480 },
            { 0, 0, 320, 240 }, { 0, 0, 320, 240 }
        };

        // These reassign the field initializers, so the defaults hold after class loading
        // regardless of declaration order.
        m_bWorkshopBackup = true;

        m_bAutoIdentify = true;
        m_bAutoNeighbour = true;
        m_bAutoNormals = true;
        m_bInstanceSharing = false;
        m_bOnlyVertices = false;
        m_bFilterVertices = false;
        m_bFastClipping = true;

        m_version = "0.99.063";
        m_versionType = "beta";

        // Initial values for preferences.
        m_monitorType = MONITOR_SXGA;
        m_viewerScreen = "multiple";
        m_viewerVisible = "show";
        m_controlVisible = "hide";
        m_bControlUsable = true;
        m_consoleVisible = "hide";
        m_bConsoleUsable = true;
    }
}
