/*
 * Builds the viewer's AWT menu bar, turns each menu selection into a call on the owning PvViewer,
 * and tracks extra frames that appear as entries in the Window menu. The constructor stores the
 * viewer and frame and then runs init. Init creates the menus and items in display order, skipping
 * some depending on application mode, the archives present and the operating system. Items made by
 * newMenuItem or newMenuFrame register this bar as their listener, so actionPerformed receives
 * their selections and dispatches on the event source by identity. Integer ids let callers enable,
 * disable or query items through getMenuItem, while m_menuFrame maps Window-menu items to the
 * frames they raise.
 */
package jv.viewer;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.Label;
import java.awt.Menu;
import java.awt.MenuBar;
import java.awt.MenuItem;
import java.awt.MenuShortcut;
import java.awt.Panel;
import java.awt.ScrollPane;
import java.awt.TextField;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Enumeration;
import java.util.Hashtable;

import jv.object.PsConfig;
import jv.object.PsDebug;
import jv.object.PsDialog;
import jv.object.PsUtil;
import jv.rsrc.PuBugReport;

/**
 * This class provides the menu bar of the viewer, which is a window
 * containing the main command menu.
 */
public class PvControlMenu extends MenuBar implements ActionListener {
    /** Main viewer. */
    protected PvViewer m_viewer;

    /** The owning frame is the main control frame or a stray frame. */
    protected Frame m_frame;

    /** Top level menu */
    protected Menu m_mFile;

    /**
     * File > New submenu and its three items; ids 100 to 102 in getMenuItem refer to these items.
     */
    protected Menu m_mFile_New;
    protected MenuItem m_mFile_New_Project;
    protected MenuItem m_mFile_New_Geometry;
    protected MenuItem m_mFile_New_Display;

    /**
     * File > Open items; outside application mode init builds only the model item, and the other
     * three stay null.
     */
    protected Menu m_mFile_Open;
    protected MenuItem m_mFile_Open_Model;
    protected MenuItem m_mFile_Open_Disk;
    protected MenuItem m_mFile_Open_Deserialize;
    protected MenuItem m_mFile_Open_DisplaySettings;

    /**
     * Save submenu format items; each opens its own dialog id in actionPerformed, and several stay
     * null when init skips them for applet mode or a missing archive.
     */
    protected Menu m_mFile_Save;
    protected MenuItem m_mFile_Save_BYU;
    protected MenuItem m_mFile_Save_FE;
    protected MenuItem m_mFile_Save_JVX;
    protected MenuItem m_mFile_Save_MGS;
    protected MenuItem m_mFile_Save_MPL;
    protected MenuItem m_mFile_Save_OBJ;
    protected MenuItem m_mFile_Save_OFF;
    protected MenuItem m_mFile_Save_STL;
    protected MenuItem m_mFile_Save_WRL;
    protected MenuItem m_mFile_Save_GIF;
    protected MenuItem m_mFile_Save_GIF_ANIM;
    protected MenuItem m_mFile_Save_PPM;
    protected MenuItem m_mFile_Save_PPM_ANIM;
    /**
     * Serialize submenu and its items; every one of them shares a single branch in actionPerformed
     * that passes the item's label to serialize.
     */
    protected Menu m_mFile_Save_Serialize;
    protected MenuItem m_mFile_Save_Serialize_Applet;
    protected MenuItem m_mFile_Save_Serialize_Display;
    protected MenuItem m_mFile_Save_Serialize_Geometry;
    protected MenuItem m_mFile_Save_Serialize_Project;

    // PDF and U3D options only available with archive 3
    protected MenuItem m_mFile_Save_EPS;
    protected MenuItem m_mFile_Save_PS;
    protected MenuItem m_mFile_Save_JVD;
    protected MenuItem m_mFile_Save_U3D;
    protected MenuItem m_mFile_Save_PDF;

    protected MenuItem m_mFile_Save_Dialog;
    protected MenuItem m_mFile_Save_BugReport;
    protected MenuItem m_mFile_Save_Validate;
    protected MenuItem m_mFile_Save_HTML;
    protected MenuItem m_mFile_Save_EGModel;

    protected MenuItem m_mFile_Print;

    protected MenuItem m_mFile_Clear_All;
    protected MenuItem m_mFile_Close;
    protected MenuItem m_mFile_Exit;

    /**
     * Inspector items; each branch in actionPerformed selects a panel id and then shows dialog 34.
     */
    protected Menu m_mInspector;
    protected MenuItem m_mInspector_Project;
    protected Menu m_mInspector_Geometry;
    protected MenuItem m_mInspector_Geometry_Info;
    protected MenuItem m_mInspector_Geometry_Material;
    protected MenuItem m_mInspector_Geometry_Boundary;
    protected MenuItem m_mInspector_Geometry_Texture;
    protected MenuItem m_mInspector_Geometry_Vector;
    protected MenuItem m_mInspector_Geometry_Label;
    protected MenuItem m_mInspector_Geometry_Config;

    /**
     * Axis submenu; id 24 maps to the all-axes item and ids 241 to 243 map to the single-axis
     * items.
     */
    protected Menu m_mInspector_Axis;
    protected MenuItem m_mInspector_AxisAll;
    protected MenuItem m_mInspector_AxisX;
    protected MenuItem m_mInspector_AxisY;
    protected MenuItem m_mInspector_AxisZ;

    protected MenuItem m_mInspector_Light;
    protected MenuItem m_mInspector_Camera;
    protected MenuItem m_mInspector_Display;

    /**
     * Method menu; id 3 enables it, and disabling it through setEnabledMenu also empties it.
     */
    protected Menu m_mMethod;

    /**
     * Window menu; stray-frame entries from newMenuFrame are appended after its last separator and
     * removed again by removeMenuFrame.
     */
    protected Menu m_mWindow;
    protected MenuItem m_mWindow_ToFront;
    protected MenuItem m_mWindow_Animation;
    protected MenuItem m_mWindow_Console;
    protected MenuItem m_mWindow_Network;

    protected Menu m_mHelp;
    /**
     * Language submenu and items; each item passes a two-letter ISO 639-1 code to setLanguage on
     * the viewer.
     */
    protected Menu m_mHelp_Language;
    protected MenuItem m_mHelp_Language_Bulgarian;
    protected MenuItem m_mHelp_Language_Chinese;
    protected MenuItem m_mHelp_Language_English;
    protected MenuItem m_mHelp_Language_French;
    protected MenuItem m_mHelp_Language_German;
    protected MenuItem m_mHelp_Language_Hungarian;
    protected MenuItem m_mHelp_Language_Portuguese;
    protected MenuItem m_mHelp_Language_Russian;
    protected MenuItem m_mHelp_Language_Serbian;
    protected MenuItem m_mHelp_Viewer;
    protected MenuItem m_mHelp_SystemProp;
    protected MenuItem m_mHelp_Fonts;
    protected MenuItem m_mHelp_Garbage;
    protected MenuItem m_mHelp_Rsrc;
    protected MenuItem m_mHelp_Lic;
    protected MenuItem m_mHelp_Applet;
    protected MenuItem m_mHelp_About;
    protected MenuItem m_mHelp_Bugreport;

    /**
     *  Store menu items and related frame.
     */
    protected Hashtable m_menuFrame = new Hashtable();

    /**
     *  Construct a menu attached to the given frame.
     *  @param viewer   associated viewer
     *  @param frame    frame to which this menu is attached, may be control or
     *		      some stray frame.
     */
    public PvControlMenu(PvViewer viewer, Frame frame) {
        // Both fields must be set before init runs, because init adds the Close item only when
        // m_frame is non-null.
        m_viewer = viewer;
        m_frame = frame;
        // The bar itself gets the menu font; add and the newMenu/newMenuItem helpers set the same
        // font on each menu and item as it is attached.
        setFont(PsConfig.getFont(PsConfig.FONT_MENU));
        init();
    }

    /**
     * Creates new menu in menubar
     */
    private Menu newMenu(MenuBar menuBar, String label) {
        // When menuBar is this object, the call resolves to the overriding add(Menu) below, so the
        // top-level menu also receives the menu font.
        Menu menu = new Menu(label);
        menuBar.add(menu);
        return menu;
    }

    /**
     *  Creates new menu in menu in menubar
     */
	private Menu newMenu(Menu parentMenu, String label) {
        // Goes through add(Menu, MenuItem) so the nested menu gets the menu font; a Menu is a
        // MenuItem, which is why it can be added as an entry of its parent.
        Menu menu = new Menu(label);
        add(parentMenu, menu);
        return menu;
    }

    /**
     *  Check whether a particular menu item is enabled.
     *  @param menu id of menu to test.
     *  @return     boolean whether menu is enabled
     */
    public boolean isMenuEnabled(int menu) {
        // Returns false for an unknown id and also for a known id whose item init never built,
        // e.g. id 14 outside application mode, where the print item is not created, so callers
        // cannot tell a disabled item from an absent one.
        MenuItem menuItem = getMenuItem(menu);
        if (menuItem == null) return false;
        return menuItem.isEnabled();
    }

    /**
     *  Return the menu item for a given menu id.
     *  @param menu     id of menu item.
     *  @return         menu item or null if no menu item found
     */
    protected MenuItem getMenuItem(int menu) {
        // Maps integer ids to fields. Ids 3, 4 and 22 return whole menus (Method, Window and the
        // geometry submenu), which works because Menu extends MenuItem. A listed id still yields
        // null when init skipped that item, e.g. id 15 without the ARCHIVE_JVX archive or ids 54
        // and 55 outside application mode, and no warning is logged in that case.
        MenuItem menuItem = null;
        switch (menu){
            case 3 :
                menuItem = m_mMethod;
                break;
            case 4 :
                menuItem = m_mWindow;
                break;
            case 14 :
                menuItem = m_mFile_Print;
                break;
            case 15 :
                menuItem = m_mFile_Save_EGModel;
                break;
            case 21 :
                menuItem = m_mInspector_Project;
                break;
            case 22 :
                menuItem = m_mInspector_Geometry;
                break;
            case 23 :
                menuItem = m_mInspector_Light;
                break;
            case 24 :
                menuItem = m_mInspector_AxisAll;
                break;
            case 25 :
                menuItem = m_mInspector_Camera;
                break;
            case 26 :
                menuItem = m_mInspector_Display;
                break;
            case 40 :
                menuItem = m_mWindow_Animation;
                break;
            case 41 :
                menuItem = m_mWindow_Console;
                break;
            case 42 :
                menuItem = m_mWindow_Network;
                break;
            case 54 :
                menuItem = m_mHelp_Rsrc;
                break;
            case 55 :
                menuItem = m_mHelp_Lic;
                break;
            case 100 :
                menuItem = m_mFile_New_Project;
                break;
            case 101 :
                menuItem = m_mFile_New_Geometry;
                break;
            case 102 :
                menuItem = m_mFile_New_Display;
                break;
            case 220 :
                menuItem = m_mInspector_Geometry_Info;
                break;
            case 221 :
                menuItem = m_mInspector_Geometry_Material;
                break;
            case 222 :
                menuItem = m_mInspector_Geometry_Boundary;
                break;
            case 223 :
                menuItem = m_mInspector_Geometry_Texture;
                break;
            case 224 :
                menuItem = m_mInspector_Geometry_Vector;
                break;
            case 225 :
                menuItem = m_mInspector_Geometry_Label;
                break;
            case 226 :
                menuItem = m_mInspector_Geometry_Config;
                break;
            case 241 :
                menuItem = m_mInspector_AxisX;
                break;
            case 242 :
                menuItem = m_mInspector_AxisY;
                break;
            case 243 :
                menuItem = m_mInspector_AxisZ;
                break;
            default :
                // Only ids not listed above reach this warning; the method then returns null,
                // which isMenuEnabled turns into false and setEnabledMenu into a no-op.
                PsDebug.warning("menu item not found = " + menu);
                break;
        }
        return menuItem;
    }

    /**
     *  Add a menu to the menubar using the default menu font.
     */
    public Menu add(Menu menu) {
        // Overrides MenuBar.add so every top-level menu gets the menu font before it is attached;
        // newMenu(MenuBar, ...) reaches this method when called with this bar.
        menu.setFont(PsConfig.getFont(PsConfig.FONT_MENU));
        return (super.add(menu));
    }

    /**
     *  Add a menu item to the given menu using the default menu font.
     */
    public MenuItem add(Menu parMenu, MenuItem menu) {
        // Items, submenus and separators created in init all pass through here, so the whole tree
        // shares one font.
        menu.setFont(PsConfig.getFont(PsConfig.FONT_MENU));
        return parMenu.add(menu);
    }

    /**
     *  Get the menu related to a given frame.
     */
    protected MenuItem getMenuFrame(Frame frame) {
        // Reverse lookup from frame to menu item: the table is keyed by item, so this scans every
        // entry and compares frames by identity. If one frame were registered under several items,
        // the item returned would depend on the Hashtable's enumeration order.
        if (m_menuFrame == null || m_menuFrame.size() == 0) return null;

        Enumeration eTable = m_menuFrame.keys();
        while (eTable.hasMoreElements()) {
            MenuItem key = (MenuItem) eTable.nextElement();
            Frame frameTmp = (Frame) m_menuFrame.get(key);
            if (frameTmp == frame) return key;
        }
        return null;
    }

    /**
     *  Interprets button click on the menu.
     *  @param event Java event specifying which menu is hit.
     */
    public void actionPerformed(ActionEvent event) {
        // The action command equals the item label, as set in newMenuItem and newMenuFrame; only
        // the serialize branch uses it, since every other branch decides by the source object.
        String cmd = event.getActionCommand();
        // first test straightforward access like Exit or Close frame
        Object origin = event.getSource();
        // Needed before the identity checks: items that init did not create are null fields, so a
        // null source would otherwise match one of them, e.g. m_mFile_Open_Disk outside
        // application mode.
        if (origin == null)
            return;

        // Dialog 37 acts as a gate: only when showDialog returns true does panel 10 get selected
        // and dialog 34 get shown. This item starts disabled in init, so it fires only after id
        // 100 is enabled through setEnabledMenu.
        if (origin == m_mFile_New_Project) {
            if (m_viewer.showDialog(37)) {
                m_viewer.showPanel(10);
                m_viewer.showDialog(34);
            }
            return;
        }

        // Same gate pattern with dialog 39; after panel 17 is selected, dialog 34 is shown only if
        // a current geometry exists and carries tag 10, so a null geometry or one without that tag
        // leaves dialog 34 unopened.
        if (origin == m_mFile_New_Geometry) {
            if (m_viewer.showDialog(39)) {
                m_viewer.showPanel(17);
                if (m_viewer.getGeometry() != null
                        && m_viewer.getGeometry().hasTag(10)) {
                    m_viewer.showDialog(34);
                }
            }
            return;
        }

        // newDisplay is called directly, without the gate dialog used by the project and geometry
        // items above.
        if (origin == m_mFile_New_Display) {
            m_viewer.newDisplay();
            return;
        }

        // From here on most branches map one item to one viewer call with a fixed dialog id; the
        // order of the checks does not matter because each item is a distinct object and each
        // branch returns.
        if (origin == m_mFile_Open_Model) {
            m_viewer.showDialog(41);
            return;
        }

        if (origin == m_mFile_Open_Disk) {
            m_viewer.showDialog(42);
            return;
        }

        // The deserialize and display-settings items exist only in application mode, so these two
        // branches can match only there.
        if (origin == m_mFile_Open_Deserialize) {
            m_viewer.deserialize();
            return;
        }

        if (origin == m_mFile_Open_DisplaySettings) {
            m_viewer.showDialog(43);
            return;
        }

        if (origin == m_mFile_Save_BugReport) {
            m_viewer.showDialog(71);
            return;
        }

        if (origin == m_mFile_Save_Validate) {
            m_viewer.showDialog(70);
            return;
        }

        if (origin == m_mFile_Save_BYU) {
            m_viewer.showDialog(44);
            return;
        }

        if (origin == m_mFile_Save_FE) {
            m_viewer.showDialog(46);
            return;
        }

        if (origin == m_mFile_Save_JVX) {
            m_viewer.showDialog(47);
            return;
        }

        if (origin == m_mFile_Save_MGS) {
            m_viewer.showDialog(50);
            return;
        }

        if (origin == m_mFile_Save_MPL) {
            m_viewer.showDialog(51);
            return;
        }

        if (origin == m_mFile_Save_OBJ) {
            m_viewer.showDialog(52);
            return;
        }

        if (origin == m_mFile_Save_OFF) {
            m_viewer.showDialog(53);
            return;
        }

        if (origin == m_mFile_Save_PDF) {
            m_viewer.showDialog(54);
            return;
        }

        if (origin == m_mFile_Save_U3D) {
            m_viewer.showDialog(56);
            return;
        }

        if (origin == m_mFile_Save_STL) {
            m_viewer.showDialog(55);
            return;
        }

        if (origin == m_mFile_Save_WRL) {
            m_viewer.showDialog(57);
            return;
        }

        if (origin == m_mFile_Save_GIF) {
            m_viewer.showDialog(59);
            return;
        }

        if (origin == m_mFile_Save_GIF_ANIM) {
            m_viewer.showDialog(60);
            return;
        }

        if (origin == m_mFile_Save_PPM) {
            m_viewer.showDialog(63);
            return;
        }

        if (origin == m_mFile_Save_PPM_ANIM) {
            m_viewer.showDialog(64);
            return;
        }

        // All serialize items share this branch and forward the item's label as the command, so
        // the viewer must tell the variants apart by the localized label text rather than by the
        // source object.
        if (origin == m_mFile_Save_Serialize_Applet
                || origin == m_mFile_Save_Serialize_Display
                || origin == m_mFile_Save_Serialize_Geometry
                || origin == m_mFile_Save_Serialize_Project) {
            m_viewer.serialize(cmd);
            return;
        }

        if (origin == m_mFile_Save_EPS) {
            m_viewer.showDialog(67);
            return;
        }

        if (origin == m_mFile_Save_PS) {
            m_viewer.showDialog(68);
            return;
        }

        if (origin == m_mFile_Save_JVD) {
            m_viewer.showDialog(58);
            return;
        }

        if (origin == m_mFile_Save_Dialog) {
            m_viewer.showDialog(72);
            return;
        }

        if (origin == m_mFile_Save_HTML) {
            m_viewer.showDialog(69);
            return;
        }

        // Unlike its neighbours this item calls submit directly instead of opening a dialog; init
        // creates it only when the ARCHIVE_JVX archive is present.
        if (origin == m_mFile_Save_EGModel) {
            m_viewer.submit();
            return;
        }

        if (origin == m_mFile_Print) {
            m_viewer.showDialog(73);
            return;
        }

        // reset is called on the viewer with no confirmation step in this class.
        if (origin == m_mFile_Clear_All) {
            m_viewer.reset();
            return;
        }

        // init creates the Close item only when m_frame was non-null at construction; the null
        // check below still guards the dereferences that follow.
        if (origin == m_mFile_Close) {
            // close frame related to this menu
            if (m_frame == null)
                return;

            // The control frame is not disposed: closing from its menu only hides dialog 34 and
            // returns.
            if (m_frame instanceof PvControl) {
                m_viewer.hideDialog(34);
                return;
            }

            // Frames the viewer knows are removed from it first; frames it does not know are
            // disposed without that step.
            if (m_viewer.hasFrame(m_frame)) {
                m_viewer.removeFrame(m_frame);
            }

            m_frame.dispose();
            return;
        }

        // destroy on the viewer is the only shutdown step here; the Exit item exists only in
        // application mode.
        if (origin == m_mFile_Exit) {
            m_viewer.destroy();
            return;
        }

        // The panel is chosen before dialog 34 is shown; every inspector branch below keeps this
        // order.
        if (origin == m_mInspector_Project) {
            m_viewer.showPanel(10);
            m_viewer.showDialog(34);
            return;
        }

        if (origin == m_mInspector_Geometry_Info) {
            m_viewer.showPanel(12);
            m_viewer.showDialog(34);
            return;
        }

        if (origin == m_mInspector_Geometry_Material) {
            m_viewer.showPanel(13);
            m_viewer.showDialog(34);
            return;
        }

        if (origin == m_mInspector_Geometry_Boundary) {
            m_viewer.showPanel(14);
            m_viewer.showDialog(34);
            return;
        }

        if (origin == m_mInspector_Geometry_Texture) {
            m_viewer.showPanel(15);
            m_viewer.showDialog(34);
            return;
        }

        if (origin == m_mInspector_Geometry_Vector) {
            m_viewer.showPanel(16);
            m_viewer.showDialog(34);
            return;
        }

        if (origin == m_mInspector_Geometry_Label) {
            m_viewer.showPanel(18);
            m_viewer.showDialog(34);
            return;
        }

        if (origin == m_mInspector_Geometry_Config) {
            m_viewer.showPanel(17);
            m_viewer.showDialog(34);
            return;
        }

        if (origin == m_mInspector_Light) {
            m_viewer.showPanel(19);
            m_viewer.showDialog(34);
            return;
        }

        if (origin == m_mInspector_AxisAll) {
            m_viewer.showPanel(20);
            m_viewer.showDialog(34);
            return;
        }

        // Panel ids do not follow menu ids: the X-axis item is id 241 in getMenuItem but panel 23
        // here, and the geometry-config item opens panel 17, the same panel that File > New
        // geometry selects.
        if (origin == m_mInspector_AxisX) {
            m_viewer.showPanel(23);
            m_viewer.showDialog(34);
            return;
        }

        if (origin == m_mInspector_AxisY) {
            m_viewer.showPanel(24);
            m_viewer.showDialog(34);
            return;
        }

        if (origin == m_mInspector_AxisZ) {
            m_viewer.showPanel(25);
            m_viewer.showDialog(34);
            return;
        }

        if (origin == m_mInspector_Camera) {
            m_viewer.showPanel(21);
            m_viewer.showDialog(34);
            return;
        }

        if (origin == m_mInspector_Display) {
            m_viewer.showPanel(22);
            m_viewer.showDialog(34);
            return;
        }

        // showAllFrames is a single viewer call; init always creates this item and never disables
        // it.
        if (origin == m_mWindow_ToFront) {
            m_viewer.showAllFrames();
            return;
        }

        if (origin == m_mWindow_Animation) {
            m_viewer.showDialog(33);
            return;
        }

        if (origin == m_mWindow_Console) {
            m_viewer.showDialog(35);
            return;
        }

        // Logs the value from getMemoryTotal, runs PsConfig.runGC(4, 10) and logs the value again,
        // so the two messages give the figure before and after the run, both in bytes.
        if (origin == m_mHelp_Garbage) {
            long memFree = PsDebug.getMemoryTotal();
            PsDebug.message(PsConfig.getMessage(24246) + " = "
                    + String.valueOf(memFree) + " byte");
            int maxTimes = 10;
            PsConfig.runGC(4, maxTimes);
            memFree = PsDebug.getMemoryTotal();
            PsDebug.message(PsConfig.getMessage(24247) + " = "
                    + String.valueOf(memFree) + " byte");
            return;
        }

        if (origin == m_mWindow_Network) {
            PsDebug.warning("network viewer not implemented yet.");
            return;
        }

        // The language submenu is disabled outside application mode, but init still creates these
        // items.
        if (origin == m_mHelp_Language_Bulgarian) {
            m_viewer.setLanguage("bg");
            return;
        }

        if (origin == m_mHelp_Language_Chinese) {
            m_viewer.setLanguage("zh");
            return;
        }

        if (origin == m_mHelp_Language_German) {
            m_viewer.setLanguage("de");
            return;
        }

        if (origin == m_mHelp_Language_English) {
            m_viewer.setLanguage("en");
            return;
        }

        if (origin == m_mHelp_Language_French) {
            m_viewer.setLanguage("fr");
            return;
        }

        if (origin == m_mHelp_Language_Hungarian) {
            m_viewer.setLanguage("hu");
            return;
        }

        if (origin == m_mHelp_Language_Portuguese) {
            m_viewer.setLanguage("pt");
            return;
        }

        if (origin == m_mHelp_Language_Russian) {
            m_viewer.setLanguage("ru");
            return;
        }

        if (origin == m_mHelp_Language_Serbian) {
            m_viewer.setLanguage("sr");
            return;
        }

        if (origin == m_mHelp_Viewer) {
            m_viewer.showDialog(36);
            return;
        }

        // Two paths: outside application mode the font page is opened through the applet context;
        // in application mode a font canvas is built reflectively and shown in a dialog.
        if (origin == m_mHelp_Fonts) {
            if (!PsConfig.isApplication()) {
                try {
                    // The codebase plus FONTS_HTML gives the page URL; a malformed result is
                    // reported by the first catch.
                    URL url = new URL(
                            PsConfig.getCodeBase() + PsConfig.FONTS_HTML);
                    // openStream serves as a reachability probe: if it throws IOException the
                    // warning is logged and showDocument is never reached.
                    url.openConnection();
                    // will fail if connection to file is not possible
                    url.openStream();
                    // showDocument's second argument names the browser target window, taken here
                    // from message 24248.
                    m_viewer.getApplet().getAppletContext().showDocument(url,
                            PsConfig.getMessage(24248));
                } catch (MalformedURLException exception) {
                    PsDebug.warning(
                            "MalformedURLException when accessing HTML font page.");
                } catch (IOException exception) {
                    PsDebug.warning(
                            "IOException, no connection to HTML font page.");
                }
                return;
            }
            // The canvas class is loaded by name, so this code does not depend on it at compile
            // time; a null result from newInstance is treated as the class being absent.
            Component fontCanvas = (Component) PsUtil
                    .newInstance("jvx.thirdParty.fonts.SystemFonts");
            if (fontCanvas == null) {
                PsDebug.warning("could not create font canvas.\n\t"
                        + " Probably, class is not contained in current archive.");
                return;
            } else {
                // The dialog is parented to PsConfig.getFrame() and sized 400 by 700; the canvas
                // fills the center and the button row from getBottomButtons(2) sits below it.
                PsDialog dialog = new PsDialog(PsConfig.getFrame(),
                        PsConfig.getMessage(24249), true);
                dialog.setLayout(new BorderLayout());
                dialog.setSize(400, 700);
                dialog.add(fontCanvas, "Center");
                dialog.add(dialog.getBottomButtons(2), "South");
                dialog.setVisible(true);
            }
            return;
        }

        // Shows every entry of PsConfig.getProperties in two aligned columns: p1 holds the key
        // labels and p2 the value fields, each a one-column GridLayout with one row per entry.
        if (origin == m_mHelp_SystemProp) {
            PsDialog dialog = new PsDialog(PsConfig.getFrame(),
                    PsConfig.getMessage(24250), true);
            Container container = new ScrollPane();
            Panel panel = new Panel(new BorderLayout());
            panel.setFont(PsConfig.getFont(PsConfig.FONT_FIXED));
            Hashtable h = PsConfig.getProperties();
            // With an empty table h.size() is 0; GridLayout accepts zero rows when the column
            // count is non-zero, so the dialog still opens with empty columns.
            Panel p1 = new Panel(new GridLayout(h.size(), 1));
            Panel p2 = new Panel(new GridLayout(h.size(), 1));
            Enumeration eTable = h.keys();
            while (eTable.hasMoreElements()) {
                String key = (String) eTable.nextElement();
                TextField field;
                // The line separator is shown as the two characters backslash and n, because its
                // real value is a control character that would not read clearly in a TextField.
                if (key.equals("line.separator")) {
                    field = new TextField("\\n\n");
                } else {
                    field = new TextField(h.get(key) + "\n");
                }
                // Label and field are added in the same iteration, so row i of both grids comes
                // from the same property.
                p1.add(new Label(key));
                p2.add(field);
            }
            panel.add(new Label(PsConfig.getMessage(24251)), "North");
            panel.add(p1, "West");
            panel.add(p2, "Center");
            // The ScrollPane wraps the whole panel so a long property list scrolls inside the
            // fixed 500 by 600 dialog.
            container.add(panel);
            dialog.setLayout(new BorderLayout());
            dialog.add(container, "Center");
            dialog.add(dialog.getBottomButtons(2), "South");
            dialog.setSize(500, 600);
            dialog.setVisible(true);
            return;
        }

        if (origin == m_mHelp_Rsrc) {
            m_viewer.showDialog(30);
            return;
        }

        if (origin == m_mHelp_Lic) {
            m_viewer.showDialog(29);
            return;
        }

        // sendEmail is a static call on PuBugReport; the item exists only in application mode on
        // the operating system checked in init.
        if (origin == m_mHelp_Bugreport) {
            PuBugReport.sendEmail();
            return;
        }

        if (origin == m_mHelp_About) {
            m_viewer.showDialog(31);
            return;
        }

        if (origin == m_mHelp_Applet) {
            m_viewer.showDialog(32);
            return;
        }

        // now check whether one of the stray frames is called
        if (m_menuFrame != null && m_menuFrame.size() > 0) {
            // Reached only when no fixed item matched, so a matching source can only be an item
            // added by newMenuFrame; keys are compared with the source by identity.
            Enumeration eTable = m_menuFrame.keys();
            while (eTable.hasMoreElements()) {
                MenuItem key = (MenuItem) eTable.nextElement();
                if (key == origin) {
                    Frame frameTmp = (Frame) m_menuFrame.get(key);
                    if (frameTmp != null) {
                        // For the control frame dialog 34 is shown instead of raising the frame
                        // itself; any other registered frame is made visible and brought to the
                        // front.
                        if (frameTmp instanceof PvControl) {
                            m_viewer.showDialog(34);
                            continue;
                        } else {
                            frameTmp.setVisible(true);
                            frameTmp.toFront();
                        }
                    }
                }
            }
            // With an empty table the method falls through to its end, so sources that match
            // nothing are ignored without a message.
            return;
        }
    }

    /**
     *  Create a menu item and add it to the given menu.
     *  @param rootMenu menu to add the menu item to
     *  @param item  item label
     *  @param shortcut shortcut, currently not applied.
     */
    private MenuItem newMenuItem(Menu rootMenu, String item,
            MenuShortcut shortcut) {
        // Every item made here has this bar as its listener and its label as its action command;
        // actionPerformed depends on the first, and the serialize branch on the second.
        MenuItem menuItem = new MenuItem(item);
        menuItem.addActionListener(this);
        menuItem.setActionCommand(item);
        add(rootMenu, menuItem);

        return menuItem;
    }

    /**
     *  Create a menu item and add it to the given menu.
     *  @param rootMenu menu to add the menu item to
     *  @param item  item label
     */
    protected MenuItem newMenuItem(Menu rootMenu, String item) {
        return newMenuItem(rootMenu, item, null);
    }

    /**
     *  Enable or disable a menu item. Disabling the method menu
     *  also removes all its entries.
     *  @param menu  id of the menu for which the enable state is changed
     *  @param enabled true, enable menu option.
     */
    public void setEnabledMenu(int menu, boolean enabled) {
        // An id that maps to no built item returns here before anything changes.
        MenuItem menuItem = getMenuItem(menu);
        if (menuItem == null)
            return;
        switch (menu){
            case 3 :
                // Enabling id 3 later does not restore the entries removed here, including the
                // placeholder item from init; new entries must be added separately.
                if (!enabled)
                    ((Menu) menuItem).removeAll();
                break;
            default :
                break;
        }

        // Runs for every id, so for the ids that map to menus (3, 4, 22) the whole submenu is
        // enabled or disabled.
        menuItem.setEnabled(enabled);
    }

    // -------------------------------------
    // Functions to deal with stray windows
    // -------------------------------------

    /**
     *  Remove the given window from the menu of stray windows.
     */
    protected void removeMenuFrame(Menu menu, Frame frameToRemove) {
        // Looks up the item by frame identity; a frame never registered through newMenuFrame
        // leaves both the table and the menu untouched. Otherwise the item is dropped from the
        // table and from m_mWindow.
        MenuItem menuItem = getMenuFrame(frameToRemove);
        if (menuItem == null)
            return;
        // remove item and corresponding frame out of the menu list
        m_menuFrame.remove(menuItem);
        // remove menu item from menu
        m_mWindow.remove(menuItem);
    } // removeMenuFrame(.)

    /**
     *  Compose the menus of the menubar and their menu items.
     */
    protected void init() {
        // Compose menu bar and commands
        boolean isAppl = PsConfig.isApplication();

        // Create menu File in menubar.
        m_mFile = newMenu(this, PsConfig.getMessage(21118));
        {
            // Create File submenu New.
            m_mFile_New = newMenu(m_mFile, PsConfig.getMessage(21119));
            {
                // The project item is created disabled; setEnabledMenu with id 100 turns it on.
                String title = PsConfig.getMessage(21120);
                m_mFile_New_Project = newMenuItem(m_mFile_New, title);
                m_mFile_New_Project.setEnabled(false);
                title = PsConfig.getMessage(21121);
                m_mFile_New_Geometry = newMenuItem(
                        m_mFile_New, title, new MenuShortcut(KeyEvent.VK_N, false));
                title = PsConfig.getMessage(21122);
                m_mFile_New_Display = newMenuItem(m_mFile_New, title);
            }
            //
            // Create File submenu Open.
            m_mFile_Open = newMenu(m_mFile, PsConfig.getMessage(21123));
            // Application mode gets four open items; otherwise only the model item is created, and
            // the disk, deserialize and display-settings fields stay null.
            if (isAppl) {
                m_mFile_Open_Model = newMenuItem(
                        m_mFile_Open, PsConfig.getMessage(21124));
                m_mFile_Open_Disk = newMenuItem(m_mFile_Open,
                        PsConfig.getMessage(21125), new MenuShortcut(KeyEvent.VK_O, false));
                m_mFile_Open_Deserialize = newMenuItem(m_mFile_Open,
                        PsConfig.getMessage(21126));
                m_mFile_Open_DisplaySettings = newMenuItem(m_mFile_Open,
                        PsConfig.getMessage(21127));
            } else {
                m_mFile_Open_Model = newMenuItem(m_mFile_Open,
                        PsConfig.getMessage(21124), new MenuShortcut(KeyEvent.VK_O, false));
            }
            //
            // Create File submenu Save.
            m_mFile_Save = newMenu(m_mFile, PsConfig.getMessage(21128));
            // JVX writing is always available
            String title = PsConfig.getMessage(21132);
            m_mFile_Save_JVX = newMenuItem(m_mFile_Save, title);
            title = PsConfig.getMessage(21150);
            m_mFile_Save_JVD = newMenuItem(m_mFile_Save, title);
            // AWT draws a MenuItem labelled "-" as a separator; no listener is added to it, so it
            // triggers no action.
            add(m_mFile_Save, new MenuItem("-"));
            title = PsConfig.getMessage(21130);
            m_mFile_Save_BYU = newMenuItem(m_mFile_Save, title);
            title = PsConfig.getMessage(21131);
            m_mFile_Save_FE = newMenuItem(m_mFile_Save, title);
            title = PsConfig.getMessage(21134);
            m_mFile_Save_MGS = newMenuItem(m_mFile_Save, title);
            title = PsConfig.getMessage(21135);
            m_mFile_Save_MPL = newMenuItem(m_mFile_Save, title);
            title = PsConfig.getMessage(21136);
            m_mFile_Save_OBJ = newMenuItem(m_mFile_Save, title);
            title = PsConfig.getMessage(21137);
            m_mFile_Save_OFF = newMenuItem(m_mFile_Save, title);
            title = PsConfig.getMessage(21138);
            m_mFile_Save_STL = newMenuItem(m_mFile_Save, title);
            title = PsConfig.getMessage(21139);
            m_mFile_Save_WRL = newMenuItem(m_mFile_Save, title);
            add(m_mFile_Save, new MenuItem("-"));
            title = PsConfig.getMessage(21148);
            m_mFile_Save_EPS = newMenuItem(m_mFile_Save, title);
            title = PsConfig.getMessage(21149);
            m_mFile_Save_PS = newMenuItem(m_mFile_Save, title);
            // PDF and U3D need both the ARCHIVE_DEV archive and application mode; otherwise their
            // fields remain null and no separator is added for them.
            if (PsConfig.hasArchive(PsConfig.ARCHIVE_DEV) && isAppl) {
                add(m_mFile_Save, new MenuItem("-"));
                title = PsConfig.getMessage(true, 21000, "PDF ...");
                m_mFile_Save_PDF = newMenuItem(m_mFile_Save, title);
                title = PsConfig.getMessage(true, 21000, "U3D ...");
                m_mFile_Save_U3D = newMenuItem(m_mFile_Save, title);
            }
            // Image export items and the Serialize submenu exist only in application mode.
            if (isAppl) {
                add(m_mFile_Save, new MenuItem("-"));
                title = PsConfig.getMessage(21141);
                m_mFile_Save_GIF = newMenuItem(m_mFile_Save, title);
                title = PsConfig.getMessage(21142);
                m_mFile_Save_GIF_ANIM = newMenuItem(m_mFile_Save, title);
                title = PsConfig.getMessage(21143);
                m_mFile_Save_PPM = newMenuItem(m_mFile_Save, title);
                title = PsConfig.getMessage(21144);
                m_mFile_Save_PPM_ANIM = newMenuItem(m_mFile_Save, title);
                add(m_mFile_Save, new MenuItem("-"));
                title = PsConfig.getMessage(21145);
                m_mFile_Save_Serialize = newMenu(m_mFile_Save, title);
                {
                    // Create File/Save/Serialize submenu.
                    title = PsConfig.getMessage(21147);
                    m_mFile_Save_Serialize_Display = newMenuItem(
                            m_mFile_Save_Serialize, title);
                    // Reuses message 21121, the File > New geometry label, so both items carry the
                    // same action command; dispatch goes by source object, so they do not collide.
                    title = PsConfig.getMessage(21121);
                    m_mFile_Save_Serialize_Geometry = newMenuItem(
                            m_mFile_Save_Serialize, title);
                }
            }
            // Validate requires both the ARCHIVE_JVX archive and application mode.
            if (PsConfig.hasArchive(PsConfig.ARCHIVE_JVX) && isAppl) {
                add(m_mFile_Save, new MenuItem("-"));
                title = PsConfig.getMessage(true, 21000, "Validate ...");
                m_mFile_Save_Validate = newMenuItem(m_mFile_Save, title);
            }
            // This item is added directly to the File menu, not to the Save submenu, even though
            // its field name carries Save.
            title = PsConfig.getMessage(true, 21000, "Save Dialog ...");
            m_mFile_Save_Dialog = newMenuItem(
                    m_mFile, title, new MenuShortcut(KeyEvent.VK_S, false));
            //
            if ((PsConfig.hasArchive(PsConfig.ARCHIVE_JVX) || isAppl)) {
                // The separator is added only when at least one of the next three items will
                // exist: HTML and print need application mode, the model item needs ARCHIVE_JVX.
                add(m_mFile, new MenuItem("-"));
                if (isAppl) {
                    title = PsConfig.getMessage(21140);
                    m_mFile_Save_HTML = newMenuItem(m_mFile, title);
                }
                if (PsConfig.hasArchive(PsConfig.ARCHIVE_JVX)) {
                    title = PsConfig.getMessage(21152);
                    m_mFile_Save_EGModel = newMenuItem(m_mFile, title);
                }
                if (isAppl) {
                    title = PsConfig.getMessage(21151);
                    m_mFile_Print = newMenuItem(m_mFile, title);
                }
            }
            //
            // clear geometry,
            add(m_mFile, new MenuItem("-"));
            title = PsConfig.getMessage(true, 20000, "Clear All");
            m_mFile_Clear_All = newMenuItem(m_mFile, title);
            if (m_frame != null) {
                // enable close only when associated frame is available.
                title = PsConfig.getMessage(21103);
                m_mFile_Close = newMenuItem(m_mFile, title);
            }
            // Exit exists only in application mode, so outside it m_mFile_Exit stays null.
            if (isAppl) {
                title = PsConfig.getMessage(21153);
                m_mFile_Exit = newMenuItem(m_mFile, title);
            }
        }

        // create menu Inspector in menubar
        m_mInspector = newMenu(this, PsConfig.getMessage(21154));
        {
            String title = PsConfig.getMessage(21155);
            m_mInspector_Project = newMenuItem(
                    m_mInspector, title, new MenuShortcut(KeyEvent.VK_P, false));
            title = PsConfig.getMessage(21156);
            // Kept as a Menu, so id 22 in setEnabledMenu enables or disables the whole geometry
            // submenu at once.
            m_mInspector_Geometry = newMenu(m_mInspector, title);
            {
                title = PsConfig.getMessage(21048);
                m_mInspector_Geometry_Info = newMenuItem(m_mInspector_Geometry,
                        title, new MenuShortcut(KeyEvent.VK_I, false));
                title = PsConfig.getMessage(21157);
                m_mInspector_Geometry_Material = newMenuItem(
                        m_mInspector_Geometry, title, new MenuShortcut(KeyEvent.VK_M, false));
                title = PsConfig.getMessage(true, 21000, "Boundary");
                m_mInspector_Geometry_Boundary = newMenuItem(
                        m_mInspector_Geometry, title, new MenuShortcut(KeyEvent.VK_B, false));
                // Boundary, texture, vector and config start disabled; ids 222, 223, 224 and 226
                // in setEnabledMenu turn them on.
                m_mInspector_Geometry_Boundary.setEnabled(false);
                title = PsConfig.getMessage(21054);
                m_mInspector_Geometry_Texture = newMenuItem(
                        m_mInspector_Geometry, title, new MenuShortcut(KeyEvent.VK_T, false));
                m_mInspector_Geometry_Texture.setEnabled(false);
                title = PsConfig.getMessage(21158);
                m_mInspector_Geometry_Vector = newMenuItem(m_mInspector_Geometry,
                        title, new MenuShortcut(KeyEvent.VK_E, false));
                m_mInspector_Geometry_Vector.setEnabled(false);
                title = PsConfig.getMessage(21233);
                m_mInspector_Geometry_Label = newMenuItem(m_mInspector_Geometry,
                        title);
                title = PsConfig.getMessage(21159);
                m_mInspector_Geometry_Config = newMenuItem(
                        m_mInspector_Geometry, title, new MenuShortcut(KeyEvent.VK_F, false));
                m_mInspector_Geometry_Config.setEnabled(false);
            }
            title = PsConfig.getMessage(21160);
            m_mInspector_Axis = newMenu(m_mInspector, title);
            {
                title = PsConfig.getMessage(true, 21000, "All Axes");
                m_mInspector_AxisAll = newMenuItem(m_mInspector_Axis, title);
                title = PsConfig.getMessage(true, 21000, "X-Axis");
                m_mInspector_AxisX = newMenuItem(m_mInspector_Axis, title);
                title = PsConfig.getMessage(true, 21000, "Y-Axis");
                m_mInspector_AxisY = newMenuItem(m_mInspector_Axis, title);
                title = PsConfig.getMessage(true, 21000, "Z-Axis");
                m_mInspector_AxisZ = newMenuItem(m_mInspector_Axis, title);
            }
            title = PsConfig.getMessage(21161);
            m_mInspector_Light = newMenuItem(
                    m_mInspector, title, new MenuShortcut(KeyEvent.VK_L, false));
            title = PsConfig.getMessage(21162);
            m_mInspector_Camera = newMenuItem(m_mInspector, title);
            title = PsConfig.getMessage(21122);
            m_mInspector_Display = newMenuItem(m_mInspector, title);
        }

        // create menu Method in menubar
        m_mMethod = newMenu(this, PsConfig.getMessage(21163));
        // The Method menu starts disabled and holds one placeholder item; setEnabledMenu(3, false)
        // clears it.
        m_mMethod.setEnabled(false);
        {
            String title = PsConfig.getMessage(21164);
            // No reference to this item is kept, so emptying the whole menu is the only way it is
            // removed.
            newMenuItem(m_mMethod, title);
        }

        // create menu Window in menubar
        m_mWindow = newMenu(this, PsConfig.getMessage(21165));
        {
            String title = PsConfig.getMessage(true, 20000, "Show All Windows");
            m_mWindow_ToFront = newMenuItem(m_mWindow, title);
            add(m_mWindow, new MenuItem("-"));
            title = PsConfig.getMessage(21166);
            m_mWindow_Animation = newMenuItem(
                    m_mWindow, title, new MenuShortcut(KeyEvent.VK_A, false));
            // Animation starts disabled; id 40 in setEnabledMenu enables it.
            m_mWindow_Animation.setEnabled(false);
            title = PsConfig.getMessage(21167);
            m_mWindow_Console = newMenuItem(
                    m_mWindow, title, new MenuShortcut(KeyEvent.VK_D, false));
            // at this position menu for stray frames will be added.
            add(m_mWindow, new MenuItem("-"));
        }

        // create menu Help in menubar
        m_mHelp = newMenu(this, PsConfig.getMessage(21169));
        {
            // language menu
            String title = PsConfig.getMessage(21170);
            m_mHelp_Language = newMenu(m_mHelp, title);
            {
                // Outside application mode the language submenu is disabled, but its items are
                // still built, so those fields are not null.
                if (!isAppl) {
                    m_mHelp_Language.setEnabled(false);
                }
                title = PsConfig.getMessage(21171);
                m_mHelp_Language_English = newMenuItem(
                        m_mHelp_Language, title);
                title = PsConfig.getMessage(21174);
                m_mHelp_Language_German = newMenuItem(
                        m_mHelp_Language, title);
                title = PsConfig.getMessage(21173);
                m_mHelp_Language_French = newMenuItem(
                        m_mHelp_Language, title);
                title = PsConfig.getMessage(21234);
                m_mHelp_Language_Bulgarian = newMenuItem(
                        m_mHelp_Language, title);
                title = PsConfig.getMessage(21235);
                m_mHelp_Language_Hungarian = newMenuItem(
                        m_mHelp_Language, title);
                title = PsConfig.getMessage(21195);
                m_mHelp_Language_Serbian = newMenuItem(
                        m_mHelp_Language, title);
            }
            title = PsConfig.getMessage(21177);
            m_mHelp_Viewer = newMenuItem(m_mHelp, title);
            //
            if (PsConfig.hasArchive(PsConfig.ARCHIVE_JVX)) {
                // The font item exists only with ARCHIVE_JVX; its handler picks between the
                // browser page and the dialog at click time.
                title = PsConfig.getMessage(21178);
                m_mHelp_Fonts = newMenuItem(m_mHelp, title);
            }
            title = PsConfig.getMessage(21179);
            m_mHelp_Garbage = newMenuItem(m_mHelp, title);
            title = PsConfig.getMessage(21180);
            m_mHelp_SystemProp = newMenuItem(m_mHelp, title);
            //
            if (isAppl) {
                // Resource and license items exist only in application mode, so ids 54 and 55
                // yield null from getMenuItem otherwise.
                add(m_mHelp, new MenuItem("-"));
                title = PsConfig.getMessage(21181);
                m_mHelp_Rsrc = newMenuItem(m_mHelp, title);
                title = PsConfig.getMessage(21225);
                m_mHelp_Lic = newMenuItem(m_mHelp, title);
                // the bugreport option is only offered for OS id 0
                if (PsConfig.getOSId() == PsConfig.OS_WIN) {
                    add(m_mHelp, new MenuItem("-"));
                    title = PsConfig.getMessage(true, 20000, "Send Bugreport");
                    m_mHelp_Bugreport = newMenuItem(m_mHelp, title);
                }
            }
            add(m_mHelp, new MenuItem("-"));
            title = PsConfig.getMessage(21182);
            m_mHelp_Applet = newMenuItem(m_mHelp, title);
            title = PsConfig.getMessage(21183);
            m_mHelp_About = newMenuItem(m_mHelp, title);
        }
    }

    /**
     *  Add menu for new frame.
     */
    protected MenuItem newMenuFrame(Menu menu, String name, Frame frame) {
        // Stray-frame entries use the same listener and label-as-command scheme as newMenuItem,
        // and are also recorded in m_menuFrame so that actionPerformed can find the frame when the
        // item is chosen.
        MenuItem item = new MenuItem(name);
        item.addActionListener(this);
        item.setActionCommand(name);
        // Appended at the end of the given menu; for m_mWindow that places it after the trailing
        // separator added in init.
        add(menu, item);
        // add frame to table
        m_menuFrame.put(item, frame);
        // The returned item is the key that removeMenuFrame later finds through getMenuFrame.
        return item;
    } // newMenuFrame(.)


}
