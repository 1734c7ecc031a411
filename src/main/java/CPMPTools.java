/*
 * Starts a suite of math tools either as an applet or as a standalone program, and acts as its own
 * AppletContext so tools asking for images, documents or parameters are served here. The
 * constructor installs a shared window listener, checks the Java version and an expiry date, shows
 * the splash window and calls getState, which reads two saved bytes and calls go with the stored
 * course so the course menu bar is built on the splash. main sets platform flags, builds the
 * instance, then runs init and processArgs, which open files or start a tool named by parameters
 * or arguments. go maps an integer action code to building a tool window, and openCPMPFile reads a
 * file, looks up the tool named on its first line and hands the text to that tool. saveState
 * writes the settings back through the JNLP PersistenceService or, failing that, a local file.
 */
import AngleSum.AngleSum_2;

import CAS.LinearSystems;

import CASTools.CASTools_2;

import SelroLin.SelroLin_2;

import DisplayEQ.Display;

import GeoTools.GeoTools_2;

import Lansanor.LansanorApplet;

import Sim.SimFrame;

import TelbeRix.TelbeRix_2;

import Tess.Tess_2;

import Utilities.ActionInterface;
import Utilities.Custom;
import Utilities.FileIO;
import Utilities.MenuTool;
import Utilities.Primitives;
import Utilities.SplashWindow;

import apple.dts.samplecode.osxadapter.OSXAdapter;

import base.TriangleApplet;

import coding.CodePanel;

import valdano.ValdanoApplet;

import telraZo.CPMP;

import java.applet.Applet;
import java.applet.AppletContext;
import java.awt.Desktop;
import java.awt.Frame;
import java.awt.Image;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.URL;
import java.util.Date;
import java.util.Enumeration;
import java.util.Iterator;

import javax.jnlp.BasicService;
import javax.jnlp.FileContents;
import javax.jnlp.PersistenceService;
import javax.jnlp.ServiceManager;
import javax.swing.ImageIcon;
import javax.swing.JApplet;
import javax.swing.JFrame;
import javax.swing.JMenuBar;
import javax.swing.JOptionPane;
import javax.swing.JPopupMenu;

import drarovik.PaDraroVik;

import tormetro.TormeTro;

import pdp.PaPoly;

import vgp.surface.rotation.PaRotation;

import voting.VotingWindow;

/**
 * CPMP-Tools is set of math tools for learning and exploring mathematics.
 */
public class CPMPTools extends JApplet implements ActionInterface, FileIO.FileURL, AppletContext {
    public static final boolean useWebStart = true;

    /**
     * Set only by main to the instance it creates; the constructor separately stores itself in
     * CPMP.tools.
     */
    public static CPMPTools tools;

    /**
     * Written as the first byte of the saved settings and read back raw by getState; falls back to
     * 4 whenever the settings cannot be read.
     */
    private int maxCourse = 4;
    private boolean sampler = false;


    protected Primitives primitives;
    protected MenuTool menuTool;
    protected FileIO fileIO;

    protected JMenuBar menuBar;
    /**
     * The main window: it carries the course menu bar, and closing it saves settings and may end
     * the program.
     */
    private SplashWindow splash;

    private static Desktop desktop = null;

    /**
     * Command-line arguments, assigned by main after construction and before init, so
     * getAppParameter can match entries of the form name=value.
     */
    private String[] localArgs = null;


    public CPMPTools () {
        super();

        // One listener shared by the splash and the voting windows; for the splash it saves
        // settings and either exits or minimizes, and for any other window it runs checkWindows,
        // which may bring the splash back.
        CPMP.windowWatcher = new WindowAdapter() {
            public void windowClosing (WindowEvent we) {
                if (we.getWindow() == splash) {
                    saveState();

                    // If at most one visible, non-minimized frame is counted (for example only the
                    // splash itself), the program exits; otherwise the splash is minimized so open
                    // tools keep running.
                    int count = checkWindows();
                    if (count <= 1) System.exit(0);
                    else splash.setState(JFrame.ICONIFIED);
                }
                else checkWindows();
            }

            public void windowClosed (WindowEvent we) {
                if (we.getWindow() == splash) {
                    saveState();

                    int count = checkWindows();
                    if (count <= 1) System.exit(0);
                    else splash.setState(JFrame.ICONIFIED);
                }
                else checkWindows();
            }

            // Saving on deactivation stores the current course whenever the user leaves the
            // splash, not only when it is closed.
            public void windowDeactivated (WindowEvent we) {
                if (we.getWindow() == splash) {
                    saveState();
                }
                else checkWindows();
            }

            // Minimizing another window can leave nothing on screen, so checkWindows is run to
            // restore the splash in that case.
            public void windowIconified (WindowEvent we) {
                if (we.getWindow() == splash) {
                    splash.setState(JFrame.ICONIFIED);
                }
                else checkWindows();
            }

            // Counts frames that are visible and not minimized; when none are, it restores the
            // splash and adds one to the count if the splash had been hidden or minimized.
            // Example: every window minimized gives a loop count of 0, the splash was minimized,
            // so 1 is returned and the splash is shown again.
            public int checkWindows () {
                int count = 0;
                Frame[] frames = Frame.getFrames();
                if (frames.length > 0) {
                    for (int i=0; i < frames.length; i++) {
                        // The extended state can combine ICONIFIED with maximized bits, so the
                        // flag is tested with a mask rather than by equality.
                        if (frames[i].isVisible() && (frames[i].getExtendedState()&JFrame.ICONIFIED) != JFrame.ICONIFIED) {
                            count++;
                        }
                    }
                }
                if (count < 1) {
                    if ((splash.getState()&JFrame.ICONIFIED) == JFrame.ICONIFIED || !splash.isVisible()) {
                        count++;
                    }
                    splash.setState(JFrame.NORMAL);
                    splash.setVisible(true);
                    splash.toFront();
                    splash.requestFocusInWindow();
                }
                return count;
            }
        };


        // These helpers are created first because getParameter, course and the menu code below all
        // go through primitives and menuTool.
        primitives = new Primitives("CPMPTools");
        menuTool = new MenuTool(primitives);
        fileIO = new FileIO(primitives);
        // CPMP.display and CPMP.tools are static shared state that the separate tools reach back
        // through.
        CPMP.display = new Display(this);
        CPMP.tools = this;

        double javaVersion = MenuTool.getJavaVersion();
        if (javaVersion < 1.4) {
            JOptionPane.showMessageDialog(null,
                "Sorry, CPMPTools cannot be used with your Java version " + javaVersion +
                "\nPlease visit http://www.java.com to get a newer version of Java." );
            // The constructor stops after the message, so no splash window is created.
            return;
        }

        Date now = new Date();
        // The expiry date comes from the DateStamp resource string parsed with Date(String); the
        // DEBUG resource enables CPMP.DEBUG only when it is exactly "true".
        String property = primitives.getResourceString("DateStamp", now.toString());
        Date exp = new Date(property);
        property = primitives.getResourceString("DEBUG", "0");
        CPMP.DEBUG = property.equals("true");

        // When the date has passed, a message is shown and the update page is opened; the program
        // exits only if showURL reports success, otherwise it carries on.
        if (now.compareTo(exp) > 0) {
            String url = primitives.getResourceString("URL", "www.wmich.edu/cpmp/");
            JOptionPane.showMessageDialog(null,"This version has expired.  A new version  can be download from:\n" +
                 url + "\n\n...Initiating a connection. If not successful this program will continue." );

            if (fileIO.showURL(url)) System.exit(0);
        }

        splash = new SplashWindow (this, primitives);
        splash.trashIt=false;
        splash.init();
        // getState restores the course and calls go with 1 to 4, which puts that course's menu bar
        // on the splash before it is packed and shown.
        getState();

        splash.setSize(680,450);
        splash.pack();
        splash.validate();
        splash.show();
        splash.toFront();
        splash.setVisible(true);
        splash.addWindowListener(CPMP.windowWatcher);
    }


    /**
     * Reads start-up parameters through getAppParameter: "prefix" switches Primitives into app
     * mode with that prefix and its lowercase form as suffix (e.g. "CMT" gives "cmt"), "open"
     * loads a file, and "action" with "name" runs go; a non-numeric action throws and is only
     * printed.
     */
    public void init () {
        String text = getAppParameter("prefix");
        if (text != null) {
            System.out.println("Prefix: " + text);
            Primitives.APP = true;
            Primitives.APP_Prefix = text;
            Primitives.APP_Suffix = text.toLowerCase();
        }

        text = getAppParameter("open");
        if (text != null && !text.equals("")) openOnEventThread(text);

        text = getAppParameter("action");
        if (text != null && !text.equals("")) {
            try {
                System.out.println("action: " + text);
                int act = Integer.parseInt(text);
                text = getAppParameter("name");
                System.out.println("name: " + text);
                goOnEventThread(act, text);

            }
            catch (Exception e) {
                System.out.println(e);
                e.printStackTrace();
            }
        }
    }


    /**
     * Looks the path up relative to this class; returns null if it is not found or the lookup
     * throws.
     */
    public URL getResourceURL(String path) {
        URL resourceURL = null;

        try {
            resourceURL = getClass().getResource (path);
        }
        catch  (Exception e) {
            System.out.println(e.toString());
        }

        return resourceURL;
    }

    public URL getCodeBase() {
        try {
            BasicService bs = (BasicService)ServiceManager
                    .lookup("javax.jnlp.BasicService");

            return bs.getCodeBase();
        }
        catch (Exception e) { }

        try { return new URL("file://localhost"); }
        catch (Exception ex) {}
        return null;
    }

    /**
     * Replaces the applet parameter lookup with the resource strings, returning null when the name
     * is not defined; getAppParameter uses this as its last fallback.
     */
    public String getParameter(String name) {
        return primitives.getResourceString(name, null);
    }

    /**
     * Tries sources in order and treats an empty string as missing: system property name, property
     * "jnlp."+name, the first name=value entry in localArgs, the applet parameter, then the
     * resource string. Example: no properties and args {"open=a.txt"} give "a.txt" for "open".
     */
    public String getAppParameter (String name) {
        String text = System.getProperty(name);

        if (text == null || text.equals("")) {
            // check for started with WebStart.
            text = System.getProperty("jnlp."+name);
        }

        if ((text == null || text.equals("")) && localArgs != null && localArgs.length > 0) {
            // An empty property value would leave text non-null and the loop would never run, so
            // it is reset to null first; the loop then stops at the first match.
            text = null;
            for (int i=0; i<localArgs.length && text == null; i++) {
                if (localArgs[i].startsWith(name + "=")) text = localArgs[i].substring(name.length()+1);
            }
        }

        if (text == null || text.equals("")) {
            try {
                // Run standalone there is no applet stub and this call can throw, which is treated
                // as no value.
                text = super.getParameter(name);
            }
            catch (Exception e) { text =null; }

            if (text == null || text.equals("")) text = getParameter(name);
        }

        return text;
    }

    public Image getImage(URL url, String fileName) {
        return super.getImage(url, fileName);
    }

    /**
     * The applet is its own AppletContext, so the image is read here rather than handed back to
     * the context.
     */
    public Image getImage(URL url) {
        // Loads through the AWT toolkit directly; the image may still be loading when it is
        // returned.
        return java.awt.Toolkit.getDefaultToolkit().getImage(url);
    }


    /**
     * Returning this makes every context request from the tools land in the methods of this class.
     */
    public AppletContext getAppletContext () { return this; }

    public String getAppletInfo () {
        return primitives.getResourceString("aboutString", "CPMP-Tools");
    }

    /**
     * Streams are not stored: getStream and getStreamKeys return null and setStream ignores its
     * arguments.
     */
    public InputStream getStream (String key) { return null; }

    public Iterator getStreamKeys () { return null; }

    /**
     * Any name yields this applet.
     */
    public Applet getApplet(String name) { return this; }

    public Enumeration getApplets() { return null; }

    public void setStream(String key, InputStream stream) { }

    /**
     * Documents are opened through fileIO.showURL; the target frame name in the two-argument form
     * is ignored.
     */
    public void showDocument (URL url) {
        fileIO.showURL(url.toString());
    }

    public void showDocument(URL url, String target) {
        fileIO.showURL(url.toString());
    }

    /**
     * Status text is discarded.
     */
    public void showStatus(String status) { }

    /**
      * Starts a stand alone instantiation of the CPMPTools
      * Menu bar will be applied to this window.
      */
    public static void main (String[] args) {
        System.out.println("Tools args "+args);
        if (args != null) {
            for (int i=0; i < args.length; i++) {
                System.out.println("Tools Main "+i+" "+args[i]);
            }
        }

        desktop = null;
        // On Mac OS initMacSettings sets CPMP.MAC_OS, which later decides whether the system event
        // handlers are registered.
        String op = System.getProperty("os.name").toLowerCase();
        if (op.startsWith("mac")) initMacSettings();

        try {
            // A prefix set by a subclass's main before calling here is replaced when the
            // cpmp.app.prefix property is given.
            String pre = System.getProperty("cpmp.app.prefix");
            if (pre != null) {
                Primitives.APP = true;
                Primitives.APP_Prefix = pre;
                Primitives.APP_Suffix = pre.toLowerCase();
            }
        } catch (Exception ee) {}

        // Heavyweight popups keep menus visible over any heavyweight AWT components inside the
        // windows.
        JPopupMenu.setDefaultLightWeightPopupEnabled(false);

        // The constructor already shows the splash and restores settings; only afterwards are
        // localArgs set and init and processArgs run, so parameter lookups see the arguments.
        tools = new CPMPTools();
        tools.localArgs = args;

        if (CPMP.MAC_OS) tools.registerForMacOSXEvents();

        tools.init();
        tools.processArgs (args);
    }


    /**
     * Turning off the screen menu bar keeps each window's menu bar inside that window.
     */
    public static void initMacSettings() {
        CPMP.MAC_OS = true;

        try {
            System.setProperty("apple.laf.useScreenMenuBar", "false");
        }
        catch (Exception e) { }
    }

    /**
     * In order to quit or open files from the Finder we have to register CPMP with the OS
     * do that here.
     */
    public void registerForMacOSXEvents() {
        // The handlers are found by reflection, so the methods quitAll, aboutTools and
        // openCPMPFile(String) must keep these names and signatures; a mismatch is only reported
        // on standard error.
        try {
            // Generate and register the OSXAdapter, passing it a hash of all the methods we wish to
            // use as delegates for various com.apple.eawt.ApplicationListeners

            OSXAdapter.setQuitHandler    (this, getClass().getDeclaredMethod("quitAll", (Class[])null));
            OSXAdapter.setAboutHandler   (this, getClass().getDeclaredMethod("aboutTools", (Class[])null));
            // classString caches the Class object for String, filled by classLiteral on first use.
            OSXAdapter.setFileHandler    (this, getClass().getDeclaredMethod("openCPMPFile", classString == null ? (classString = classLiteral("java.lang.String")) : classString));
        } catch (Exception e) {
            System.err.println("Error while loading the OSXAdapter:" + e);
        }
    }


    /**
     * An argument starting with "-o" or "open" opens each following argument until one starts with
     * "-" or the array ends. Example: {"-o", "a.txt", "b.txt", "-x"} opens a.txt and b.txt; the
     * outer loop then visits them but they match nothing.
     */
    public void processArgs (String[] args) {
        System.out.println("Starting Tools suite processing args");

        if (args == null) return;

        for (int i=0; i< args.length; i++) {
            if (args[i] == null) continue;

            if (args[i].startsWith("-o") || args[i].startsWith("open")) {
                int j=i+1;
                while (j < args.length && args[j] != null && !args[j].startsWith("-")) {
                    System.out.println("Opening " + args[j]);
                    openOnEventThread(args[j]);
                    j++;
                }
            }
        }
    }


    /**
     * The tool's window shows before its content is loaded, so the file is opened on the event
     * thread; from the main thread the loading raced with painting.
     */
    private void openOnEventThread(final String s) {
        // invokeAndWait cannot be called from the event thread itself, so that case runs the open
        // directly.
        if (javax.swing.SwingUtilities.isEventDispatchThread()) {
            openCPMPFile(s);
            return;
        }
        try {
            // invokeAndWait blocks, so the caller continues only after the file is loaded; any
            // exception is printed and dropped.
            javax.swing.SwingUtilities.invokeAndWait(new Runnable() {
                public void run() { openCPMPFile(s); }
            });
        }
        catch (Exception e) { System.out.println("open error"+ e); }
    }


    /** As openOnEventThread: the tool opened at start loads its example on the event thread. */
    private void goOnEventThread(final int act, final String name) throws Exception {
        // Unlike openOnEventThread, exceptions propagate here and are caught by init's handler.
        if (javax.swing.SwingUtilities.isEventDispatchThread()) {
            go(act, name);
            return;
        }
        javax.swing.SwingUtilities.invokeAndWait(new Runnable() {
            public void run() { go(act, name); }
        });
    }


    public  void aboutTools() {
        // The image name comes from the "splash" resource, defaulting to "splash.gif".
        java.net.URL imgURL = getClass().getResource(primitives.getResourceString("splash", "splash.gif"));
        ImageIcon splashImageIcon = new ImageIcon(imgURL);

        JOptionPane.showMessageDialog(this, null, null, JOptionPane.PLAIN_MESSAGE, splashImageIcon);
    }

    public void quitAll() {
        // Effects:  Exit handler for Mac OS X...
        System.exit(0);
    }


    /**
     * Tries the string first as a file path, then as a URL, then as a resource; the first read
     * that yields non-null text is used, and a failure at each step resets text so the next source
     * is tried.
     */
    public void openCPMPFile(String s) {
        System.out.println("open: "+s);

        String text = null;
        BufferedReader bf;

        try {
            FileReader fr = new FileReader(s);
            bf = new BufferedReader(fr);
            text = fileIO.readFromFile(bf);
            fr.close();
        }
        catch (Exception e) {
            System.out.println("open error"+ text + e);
            text = null;
        }

        if (text == null) {
            try {
                System.out.println("Trying URL");
                URL file = new URL(s);
                bf = new BufferedReader(new InputStreamReader((file.openStream())));
                text = fileIO.readFromFile(bf);
                bf.close();
            }
            catch (Exception ue) {
                System.out.println("URL open error"+ text + ue);
                text = null;
            }
        }

        if (text == null) {
            try {
                System.out.println("Trying Resource");
                text = fileIO.readResourceFile(this, s) ;
            }
            catch (Exception re) {
                System.out.println("Resource open error"+ text + re);
                text = null;
            }
        }

        try {
            if (text != null && text.startsWith("# ")) {
                // The first line names the tool that wrote the file.
                String name = MenuTool.deleteChar(text.substring(2, text.indexOf('\n')), ' ');
                int action = primitives.lookup(name);
                // The action codes are the same ones go uses: 6 and 10 open the GeoTools_2 file
                // with true as third argument and 11 with false, while 9 selects the spreadsheet
                // model and 7 the data model.
                switch (action) {
                    case 5:
                        CASTools_2 tool = new CASTools_2(course(), null);
                        tool.casFrame.executeCommands(text);
                        break;
                    case 6:
                    case 10:
                    case 11:
                        GeoTools_2 gt = new GeoTools_2(course(), null, action != 11, true, false);
                        gt.openFile(text);
                        break;
                    case 7:
                    case 9:
                        TelbeRix_2 st = new TelbeRix_2((action==9)?TelbeRix_2.SPREADSHEET:TelbeRix_2.DATA, course(), name);
                        st.openFile(s, text);
                        break;
                    case 8:
                        SelroLin_2 gh = new SelroLin_2(course(), null);
                        gh.openFile(s, text);
                        break;
                    case 26:
                        Tess_2 ts = new Tess_2();
                        new Custom(ts, name);
                        ts.openFile(text);
                        break;
                    case 40:
                        SimFrame sf = new SimFrame(course(), action);
                        sf.modelFromString(text, true);
                        break;
                    default:
                        // Names without a case here are only logged; no window opens.
                        System.out.println("Tools open "+action+" "+name+" "+s);
                }
            }
        }
        catch (Exception e){ System.out.println("open error"+ e);  e.printStackTrace(); }
    }


    /**
     * For any prefix but "CPMP" the course is 4; otherwise it is the first of menu states 1 to 4
     * that is set. Example: only state 3 set stops the loop at i=2 and returns 3; none set runs to
     * i=3 and returns 4.
     */
    public int course() {
        if (!Primitives.APP_Prefix.equals("CPMP")) return 4;

        int i=0;
        while (i<3 && !menuTool.getState(1+i)) { i++; }
        return  (i+1);
    }


    /**
     * Writes two bytes, maxCourse then the current course, under the key "."+prefix (e.g.
     * ".CPMP"), either relative to the JNLP code base or, when the JNLP lookup throws, as a file
     * of that name in the working directory.
     */
    public void saveState() {
        OutputStream fos;

        try {
            BasicService bs = (BasicService)ServiceManager
                    .lookup("javax.jnlp.BasicService");
            if (bs == null) return;
            URL codeBase = new URL(bs.getCodeBase(), "." + Primitives.APP_Prefix);

            PersistenceService ps = (PersistenceService)ServiceManager
                        .lookup("javax.jnlp.PersistenceService");

            if (ps == null) return;

            // Remove any old settings first.
            try { ps.delete(codeBase); } catch (Exception ed) {};
            // The old entry is deleted and recreated with room for 100 bytes; a failure in delete
            // is ignored because no earlier entry may exist.
            ps.create(codeBase, 100);
            ps.setTag(codeBase, PersistenceService.CACHED);
            FileContents fc = ps.get(codeBase);

            fos = fc.getOutputStream(true);
        }
        catch (Exception es) {
            try {
                fos = new FileOutputStream("." + Primitives.APP_Prefix);
            }
            catch (Exception fos2) {
                System.out.println(fos2);
                return;
            }
        }

        try {
            // The byte order here must match what getState reads back.
            byte[] c = new byte[2];
            c[0] = (byte) maxCourse;
            c[1] = (byte) ( course() );
            fos.write(c);

            fos.close();
        }
        catch (Exception e) {
            System.out.println("Can't save settings."+e);
        }
    }


    /**
     * Mirrors saveState: reads the two bytes from the JNLP store or the local file, and on any
     * failure sets maxCourse to 4 and starts course 1.
     */
    public void getState() {
        InputStream fis;

        try {
            BasicService bs = (BasicService)ServiceManager
                    .lookup("javax.jnlp.BasicService");
            if (bs == null) {
                System.out.println("Can't get settings.");
                maxCourse = 4;
                go(1, null);
                return;
            }

            URL codeBase = new URL(bs.getCodeBase(), "." + Primitives.APP_Prefix);

            PersistenceService ps = (PersistenceService)ServiceManager
                        .lookup("javax.jnlp.PersistenceService");
            if (ps == null) {
                System.out.println("Can't get settings.");
                maxCourse = 4;
                go(1, null);
                return;
            }

            // The entry is tagged DIRTY before reading.
            ps.setTag(codeBase, PersistenceService.DIRTY);
            FileContents fc = ps.get(codeBase);
            fis = fc.getInputStream();
        }
        catch (Exception ebp) {
            try {
                fis = new FileInputStream("." + Primitives.APP_Prefix);
            }
            catch (Exception fis2) {
                System.out.println("Can't get settings.");
                maxCourse = 4;
                go(1, null);
                return;
            }
        }

        try {
            byte[] c = new byte[2];
            int res = fis.read(c);
            maxCourse = c[0];
            // The stored course is clamped to 1..4 before calling go, so a byte of 7 gives course
            // 4 and a byte of 0 gives course 1.
            go(Math.max(Math.min(c[1], 4), 1), null);

            fis.close();
        }
        catch (Exception e) {
            System.out.println("Can't get settings.");
            maxCourse = 4;
            go(1, null);
        }
    }


    /**
     * Keeps the first word of the first menu's title and appends the action's menu name. Example:
     * title "Menu A" with name "B" becomes "Menu B"; when the name lookup gives null or "null" the
     * title is left unchanged.
     */
    private void setLevelIndicator(int action, String name) {
        String ms = menuTool.getName(action);
        if (ms != null && !ms.equals("null")) {
            String hs = menuBar.getMenu(0).getText();
            hs = hs.split(" ")[0];
            menuBar.getMenu(0).setText(hs + " " + ms.trim());
        }
        return;
    }


    /**
     * Dispatches an action code from menus, parameters or settings: 1 to 4 rebuild the splash menu
     * bar for a course, and most other codes construct a tool window, passing course() and the
     * name where the tool takes them.
     */
    public void go(int action, String name) {
        CASTools_2 cas;
        TelbeRix_2 model;

        switch (action) {
           case 1:
           case 2:
           case 3:
           case 4:
                menuTool.setState(42, false);
                // A name given with the "CPMP" prefix switches app mode off before the menu is
                // built.
                if (name != null && Primitives.APP_Prefix.equals("CPMP")) Primitives.APP=false;

                // The menu resource key is "MenuBar" followed by the action number, so course 3
                // loads "MenuBar3".
                menuBar = menuTool.setUpMenu(this, "MenuBar"+(action-1+1));
                menuBar.setBorderPainted(true);

                if (menuBar != null) {
                    splash.setJMenuBar(menuBar);
                }
                else {
                    System.out.println("No Menu");
                }

                // All four course states are cleared before the chosen one is set, so only one
                // course stays checked.
                for (int i=0; i<4; i++) { menuTool.setState(1+i, false); }
                menuTool.setState(action, true);
                setLevelIndicator(action, name);


                splash.pack();
                splash.validate();
                splash.show();

                break;

            case 5:
            case 69:
                cas = new CASTools_2(course(), null);
                // Code 69 also forwards the action and name to the new casFrame; code 5 only opens
                // the tool.
                if (action == 69) cas.casFrame.go(action, name);
                break;

            case 6:
            case 10:
                new GeoTools_2(course(), null, true, true, false);
                break;

            case 7:
                new TelbeRix_2(TelbeRix_2.DATA, course(), name);
                break;

            case 8:
            case 38:
            case 39:
            case 77:
                SelroLin_2 graphTool = new SelroLin_2(course(), null);
                // Codes 38 and 39 drive the new SelroLin_2 through fixed sequences of its own go
                // codes, and 77 is passed on unchanged; 8 only opens it.
                if (action == 38) {
                    graphTool.go(45, null);
                    graphTool.go(45, null);

                    graphTool.go(44, null);
                    graphTool.go(44, null);

                    graphTool.go(22, null);
                }
                else if (action == 39) {
                    graphTool.go(24, name);
                    graphTool.go(58, null);
                }
                else if (action == 77) {
                    graphTool.go(action, name);
                }

                break;

            case 9:
                new TelbeRix_2(TelbeRix_2.SPREADSHEET, course(), name);
                break;

            case 11:
                new GeoTools_2(course(), null, false, true, false);
                break;

            case 12:
                new GeoTools_2(course(), null, false, true, true);
                break;

            case 18:
                // Spaces are removed from the name before it is passed to the help lookup.
                fileIO.help(course(), MenuTool.deleteChar(name, ' '));
                break;

            case 19:
                // The name is used as a resource key, and when no such resource exists the name
                // itself is opened as the address.
                fileIO.showURL(primitives.getResourceString(name, name));
                break;

            case 20:
                new CASTools_2(course(), name);
                break;

            case 21:
            case 70:
                new GeoTools_2(course(), name, action == 21, true, false);
                break;

            case 22:
                new TelbeRix_2(TelbeRix_2.DATA, course(), name);
                break;

            case 23:
                new SelroLin_2(course(), name);
                break;

            case 24:
                new TelbeRix_2(TelbeRix_2.DATA, course(), name);
                break;

            case 25:
                new Custom(new AngleSum_2(), name);
                break;

            case 26:
                new Custom(new Tess_2(), name);
                break;

            case 27:
                new Custom(new LansanorApplet(), name);
                break;

            case 31:
            case 46:
                // Codes 31 and 46 differ only in the flag passed to TriangleApplet; parent is set
                // after the Custom window exists so the applet can refer to it.
                TriangleApplet triApp = new TriangleApplet(action == 46);
                Custom cong = new Custom(triApp, MenuTool.deleteChar(name, ' ', false));
                triApp.parent = cong;
                break;

            case 32:
                new Custom(new TormeTro(), name);
                break;

            case 33:
            case 34:
            case 35:
            case 36:
            case 37:
            case 64:
            case 68:
                model = new TelbeRix_2(TelbeRix_2.DATA, course(), null);

                // Maps the menu code to the data model's custom code: 33 and 34 both give 19, 35
                // gives 38, 36 gives 39, 37 gives 37, and 64 and 68 pass through unchanged.
                int k=0;
                switch (action) {
                    case 33: k = 19; break;
                    case 34: k = 19; break;
                    case 35: k = 38; break;
                    case 36: k = 39; break;
                    case 37: k = 37; break;
                    case 64:
                    case 68: k = action; break;
                }

                model.custom(k);
                break;

            case 40:
            case 41:
                new SimFrame(course(), action);
                break;

            case 42:
                // go(4) marks course 4 and clears state 42, so the states are corrected afterwards
                // to leave only 42 checked with the course-4 menu bar.
                Primitives.APP = true;
                go(4, null);
                menuTool.setState(4, false);
                menuTool.setState(42, true);

                setLevelIndicator(action, name);
                break;

            case 43:
                fileIO.openHelpPDF (name);
                break;

            case 44:
                PaPoly pa = new PaPoly();
                Custom polyTool = new Custom(pa, name);
                polyTool.pack();
                polyTool.setSize(650,600);
                // The frame is assigned before init and start, which run after the window exists.
                pa.m_frame = polyTool;
                pa.init();
                pa.start();

                break;

            case 78:
                new CASTools_2(course(), null, true);
                break;

            case 126:
                model = new TelbeRix_2(TelbeRix_2.SPREADSHEET, course(), null);
                model.custom(72);
                break;

            case 127:
                new Custom(new ValdanoApplet(), name);
                break;

            case 128:
                Custom tool6 = new Custom(new PaRotation(course()), name);
                tool6.setSize(600,400);
                break;

            case 129:
                Custom tool7 = new Custom(new PaDraroVik(), name);
                break;

            case 130:
            case 131:
                VotingWindow voteWindow = new VotingWindow();
                // Voting windows get the shared listener, so closing or minimizing them runs
                // checkWindows; codes 130 and 131 become 1 and 2 for the window's own go.
                voteWindow.addWindowListener(CPMP.windowWatcher);
                voteWindow.setVisible(true);
                voteWindow.go(action-130+1, null);
                break;

            case 151:
                CodePanel rsa =new CodePanel();
                Custom codeTool = new Custom(rsa, name);
                // The code panel is given its own Custom window after that window is built.
                rsa.setMenuTool(codeTool);
                codeTool.pack();
                codeTool.setSize(550,550);
                break;

            case 160:
                cas = new CASTools_2(course(), name);
                // The linear-systems view is attached to the casFrame of the CAS tool created just
                // before it.
                LinearSystems ls = new LinearSystems(cas.casFrame, name);
                break;

            default:
                break;
        }
    }


    static Class classString;
    /**
     * Loads the named class, turning a ClassNotFoundException into a NoClassDefFoundError that
     * keeps the original exception as its cause.
     */
    static Class classLiteral(String className) {
        try {
            return Class.forName(className);
        }
        catch (ClassNotFoundException notFound) {
            throw (NoClassDefFoundError)new NoClassDefFoundError().initCause(notFound);
        }
    }

}
