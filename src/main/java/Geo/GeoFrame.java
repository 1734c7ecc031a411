/*
 * A Swing window for a geometry and turtle-graphics tool. The constructor builds menus, toolbars,
 * style dialogs and a split of the drawing panel tg over the command box, then starts the
 * Interpreter it. Menu items, toolbar buttons and shortcut keys all arrive in go() as a numeric
 * action code. The mouse handlers drive small state machines for drawing, moving, selecting and
 * transforming shapes. actionCommand, actionShape, actionPoint and transformShape are shared by
 * these handlers, and mouseDone() or go(97) resets them to idle. Shapes live in it.sht; after a
 * change, it.recalc() and repaint calls bring dependent shapes and the screen up to date.
 */
package Geo;

import AngleSum.AngleSum_2;

import DisplayEQ.Display;

import Lansanor.LansanorApplet;

import TelbeRix.TelbeRix_2;

import Tess.Tess_2;

import Utilities.ActionInterface;
import Utilities.Actions;
import Utilities.ColorChanger;
import Utilities.ColorChooser;
import Utilities.Custom;
import Utilities.FileIO;
import Utilities.GifEncoder;
import Utilities.MenuTool;
import Utilities.MyNumber;
import Utilities.MyStyle;
import Utilities.PrintUtilities;
import Utilities.Raster;
import Utilities.Transparent;

import base.TriangleApplet;

import valdano.ValdanoApplet;

import telraZo.CPMP;

import java.applet.Applet;
import java.applet.AudioClip;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.TextField;
import java.awt.Toolkit;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.net.URL;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JEditorPane;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.JToolBar;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import vgp.surface.rotation.PaRotation;

/**
 * The frame is its own window, mouse, key and action listener, so events from tg, the info area
 * and any editor window opened by edit() all come back to this object.
 */
public class GeoFrame extends JFrame implements
                         WindowListener, ActionInterface,
                         MouseListener, MouseMotionListener,
                         KeyListener, FileIO.FileURL {


  public MenuTool menuTool;
  public Display display = CPMP.display;
  public Font defaultFont = new Font("Lucida Grande", Font.PLAIN, 12);

  private JMenuBar menuBar;
  private Container contentPane;
  private JPanel tools;
  private JPanel lefttools;
  public JSplitPane split, split2;
  private JList selItems;

  private String title;
  private String aboutString;
  /**
   * The turtle command that processLogo repeats; actionRequiresParameter says whether a step size
   * follows it.
   */
  private String action;
  private boolean actionRequiresParameter;
  private String mode = new String("unset");
  /**
   * Running total shown in the command box when the same parameterised turtle command is pressed
   * repeatedly; it grows by increment each time.
   */
  private Integer value = new Integer(0);
  private Integer increment = new Integer(10);

  private int currentLayout = 0;
  public static final int NORMAL_LAYOUT = 1;
  public static final int SMALL_LAYOUT = 2;

  /**
   * Runs the typed and queued commands on its own thread (started in init) and holds every shape
   * in it.sht.
   */
  public Interpreter it;
  public GraphicsPanel tg;    // The turtle graphics window
  public JScrollPane tgPane = null;

  private JTextArea infoText;
  public CommandBox commandBox;
  public TextField commandLine;
  public Input input = new Input(this, "Input Window", Input.INPUT_STR);
  private JButton clearButton = new JButton("Clear"), shapeColorButton = new JButton("Color");
  /**
   * c recolours lines and fc sets fill colour; init wires each one to changeColor with the
   * matching fill flag.
   */
  public ColorChooser c, fc;

  public Color gridColor = Color.gray;
  public int gridType = Shape.POINT;
  public int gridThickness = 1;
  public boolean gridOn = true;
  public double gridSize = 1.0;
  public boolean axesOn = true;
  /**
   * Pixels per world unit; mouseSet, drawGrid and every pixel tolerance below divide or multiply
   * by it.
   */
  public static final double DEFAULT_UNIT = 17.75;
  public double unit = DEFAULT_UNIT;     // The scale of the grid.

  private Shape actionShape = null;   // Current shape being defined by mouse
  private Shape actionPoint = null;   // Current endpoint of that shape
  private Shape transformShape = null;   // The shape result of transforming an action shape
  private String transformCommand;
  private int actionCommand = 0;      //0 for no command, otherwise gives command type
  private double mouseX;               // last mouse position
  private double mouseY;
  /**
   * Point from the last mouse release; with Shift held, mouseSet locks one coordinate to it.
   */
  private double lastX;
  private double lastY;
  /**
   * Becomes true only after a move drag (action 83) actually changes position; until then mouseSet
   * may snap to nearby points.
   */
  private boolean moved = false;

  public Shape xAxis = null, yAxis = null;

  public Dimension screenSize;

  public Image turtleImage;
  public Raster turtleRaster;
  public int tsDuration;
  public AudioClip turtleSound;

  /**
   * Keys of the style entries the user touched in the open style window; go(122) applies only
   * those keys to the selected shapes.
   */
  public HashMap alter = new HashMap();

  public MyStyle defaultStyle;
  public MyStyle shapeStyle;
  public MyStyle gridStyle;

  protected int course;
  protected boolean coordState;

  /**
   * Grid size picked in the grid style window; go(123) sets it to -1 first, and -1 means leave
   * gridSize unchanged.
   */
  private int tempGridSize;

  /**
   * Builds the window in a fixed order: menus and style windows, toolbars, init() for the panel
   * and interpreter, then the layout, and finally a reset through go(97) and an optional
   * auto-loaded example.
   */
  public GeoFrame(int course, boolean coord) {
    super();
    addWindowListener(CPMP.windowWatcher);
    this.course = course;
    coordState = coord;
    title = "Geometry Tools";
    aboutString = "Geometry Tools Version: 1.21";
    Shape.defaultFont = defaultFont;
    title = Geo_2.primitives.getResourceString("Title", title);
    setTitle(title);

    menuTool = new MenuTool(course, Geo_2.primitives);
    // The menu resource name mixes in the course and the mode; for example course 2 in synthetic
    // mode (coord false) reads "MenuBar2Syn".
    menuBar = menuTool.setUpMenu(this, "MenuBar" + course + (coord ? "" : "Syn"));
    if ( menuBar != null )
      setJMenuBar(menuBar);

    // Each style window gets its own callback, so doStyle, doGridStyle and doDefaultStyle see only
    // the ids of their own window, whose base offsets are 122000, 123000 and 244000.
    ActionInterface ai = new ActionInterface() {
      public void go(int act, String name) {
        doStyle(act, name);
      }
    };
    shapeStyle = new MyStyle(47,
                   "Style Window",
                   menuTool.setUpOptions(ai, "ShapeStyle" + course + (coord ? "" : "Syn"), 122000),
                   ai, true);

    ai = new ActionInterface() {
      public void go(int act, String name) {
        doGridStyle(act, name);
      }
    };
    gridStyle = new MyStyle(25,
                   "Grid Style Window",
                   menuTool.setUpOptions(ai, "GridStyle" + (coord ? "" : "Syn"), 123000),
                   ai, true);

    ai = new ActionInterface() {
      public void go(int act, String name) {
        doDefaultStyle(act, name);
      }
    };
    defaultStyle = new MyStyle(47,
                   "Default Style Window",
                   menuTool.setUpOptions(ai, "DefaultStyle" + course + (coord ? "" : "Syn"), 244000),
                   ai, true);

    tools = new JPanel(new FlowLayout(FlowLayout.LEFT));
    // Each name in the TopBar list names a toolbar resource with "Bar" added; missing toolbars are
    // skipped, and the panel is added only if at least one was found.
    String[] toolbars = Geo_2.primitives.getResourceStringArray(
                   "TopBar" + course + "Names", null);
    if ( toolbars != null && toolbars.length > 0 ) {
      for (int i = 0; i < toolbars.length; i++) {
        JToolBar toolbar = Geo_2.toolBar.getToolBar(this, toolbars[i] + "Bar", null);
        if ( toolbar != null )
          tools.add(toolbar);
      }
    }

    lefttools = new JPanel();
    toolbars = Geo_2.primitives.getResourceStringArray(
                   "LeftBar" + course + "Names", null);
    if ( toolbars != null && toolbars.length > 0 ) {
      for (int i = 0; i < toolbars.length; i++) {
        JToolBar toolbar = Geo_2.toolBar.getToolBar(this, toolbars[i] + "Bar", null);
        if ( toolbar != null ) {
          toolbar.setOrientation(JToolBar.VERTICAL);
          lefttools.add(toolbar);
        }
      }
    }

    // Start idle: no mouse action and no shape in progress.
    actionCommand = 0;
    actionShape = null;
    actionPoint = null;
    transformShape = null;

    // init() must run here because it creates tgPane and commandBox, which the layout code below
    // uses.
    init();
    contentPane = getContentPane();
    contentPane.setLayout(new BorderLayout());

    boolean addInfo = false;
    // The command box is shown unless the HideCommandWindow resource is set to something other
    // than "False"; the default is "False", so it is shown.
    boolean addCommand =
        "False".equals( Geo_2.primitives.getResourceString(
            "HideCommandWindow", "False"));

    infoText = new JTextArea();
    JScrollPane tsp = new JScrollPane();
    infoText.setMinimumSize(new Dimension(300, 0));
    infoText.setFont(defaultFont);
    infoText.setBackground(Color.white);
    infoText.addKeyListener(this);
    tsp.setViewportView(infoText);
    tsp.setMinimumSize(new Dimension(300, 0));
    tsp.setVisible(true);
    // With addInfo false, split2 is not built here, and the centre holds either tgPane alone or
    // the split of tgPane over the command box.
    if ( addInfo ) {
      split2 = new JSplitPane(JSplitPane.VERTICAL_SPLIT, tgPane, tsp);
      split2.setDividerSize(6);
      split2.setContinuousLayout(true);
      split2.setPreferredSize(new Dimension(600, 600));
      split2.setResizeWeight(1);
      split2.setDividerLocation(1.0d);
    }
    tgPane.setPreferredSize(new Dimension(600, 600));
    commandBox.setMinimumSize(new Dimension(300, 0));

    if ( addCommand ) {
      if ( addInfo )
        split = new JSplitPane(JSplitPane.VERTICAL_SPLIT, split2, commandBox);
      else
        split = new JSplitPane(JSplitPane.VERTICAL_SPLIT, tgPane, commandBox);
      split.setDividerSize(6);
      split.setContinuousLayout(true);
      split.setPreferredSize(new Dimension(600, 600));
      split.setResizeWeight(1);
      // Divider at 1.0 with resize weight 1 keeps the command box collapsed at the bottom until
      // CommandWindow(true) opens it.
      split.setDividerLocation(1.0d);
      contentPane.add(split, BorderLayout.CENTER);
    } else {
      if ( addInfo )
        contentPane.add(split2, BorderLayout.CENTER);
      else
        contentPane.add(tgPane, BorderLayout.CENTER);
    }

    if ( tools.getComponentCount() > 0 )
      contentPane.add(tools, BorderLayout.NORTH);
    if ( lefttools.getComponentCount() > 0 )
      contentPane.add(lefttools, BorderLayout.WEST);

    // The window is shown before pack(), so pack sizes it from the preferred 600 by 600 sizes of
    // the split or tgPane.
    setLocation(20, 20);
    setSize(600, 600);
    setVisible(true);
    setResizable(true);
    pack();
    validate();

    // An empty transparent glass pane with null layout, so components can be placed on it freely;
    // reset() removes everything added to it.
    JPanel buttons = new JPanel(null);
    buttons.setOpaque(false);
    setGlassPane(buttons);

    tg.addKeyListener(this);
    addWindowListener(this);
    show();
    // Action 97 clears any mouse action and restores the default cursor.
    go(97, "");

    //check for auto execution
    String autoExec = Geo_2.primitives.getResourceString("AutoExec", null);
    // A non-empty AutoExec resource is treated as the name of an example and loaded through
    // go(98).
    if ( autoExec != null && !autoExec.equals("") )
      go(98, autoExec);
  }

  /**
   * Rebuilds the menu bar and both toolbar panels from resources keyed by name, removing the old
   * panels from the content pane first so they are not shown twice.
   */
  protected void setMenu(String name) {
    menuBar = menuTool.setUpMenu(this, name + "MenuBar");
    if (menuBar != null)
      setJMenuBar(menuBar);
    if (tools != null)
      contentPane.remove(tools);
    tools = new JPanel(new FlowLayout(FlowLayout.LEFT));
    String[] toolbars = Geo_2.primitives.getResourceStringArray(
        name + "BarNames", null);
    if (toolbars != null && toolbars.length > 0) {
      for (int i = 0; i < toolbars.length; i++) {
        JToolBar toolbar = Geo_2.toolBar.getToolBar(this,
            toolbars[i] + "Bar", null);
        if ( toolbar != null )
          tools.add(toolbar);
      }
    }

    if (lefttools != null)
      contentPane.remove(lefttools);
    lefttools = new JPanel();
    toolbars = Geo_2.primitives.getResourceStringArray(
        name + "LeftBarNames", null);
    if ( toolbars != null && toolbars.length > 0 ) {
      for (int i = 0; i < toolbars.length; i++) {
        JToolBar toolbar = Geo_2.toolBar.getToolBar(this,
            toolbars[i] + "Bar", null);
        if ( toolbar != null ) {
          toolbar.setOrientation(JToolBar.VERTICAL);
          lefttools.add(toolbar);
        }
      }
    }

    if ( tools.getComponentCount() > 0 )
      contentPane.add(tools, BorderLayout.NORTH);
    if ( lefttools.getComponentCount() > 0 )
      contentPane.add(lefttools, BorderLayout.WEST);
    pack();
    validate();
  }

  /**
   * Creates the two axes, the drawing panel, the interpreter and the colour choosers, then loads
   * the optional turtle image, sound and sound duration.
   */
  public void init() {
    screenSize = Toolkit.getDefaultToolkit().getScreenSize();
    unit = DEFAULT_UNIT;
    gridSize = 1.0;

    // Each axis is a LINE given by a two-column matrix; only the second column is set here, to (1,
    // 0) for the x axis and (0, 1) for the y axis.
    Matrix m = new Matrix(2, 2);
    m.set(0, 1, 1.0);
    m.set(1, 1, 0.0);
    xAxis = new Shape(Shape.LINE, "xAxis", m);
    xAxis.dependent = false;
    xAxis.color = Color.lightGray;
    xAxis.visible = axesOn;
    m = new Matrix(2, 2);
    m.set(0, 1, 0.0);
    m.set(1, 1, 1.0);
    yAxis = new Shape(Shape.LINE, "yAxis", m);
    yAxis.dependent = false;
    yAxis.color = Color.lightGray;
    yAxis.visible = axesOn;
    // tg is created before the interpreter because the Interpreter constructor takes it.
    tg = new GraphicsPanel(this);
    tgPane = new JScrollPane(tg);
    tg.addMouseListener(this);
    tg.addMouseMotionListener(this);
    tg.clearScreen();
    tgPane.setBackground(Color.white);
    // The interpreter thread is started before the axes are added, so the axes are the first
    // shapes in it.sht.
    it = new Interpreter(tg, this);
    it.start();
    it.sht.add(xAxis);
    it.sht.add(yAxis);
    commandBox = new CommandBox(it, this);
    c = new ColorChooser(new ColorChanger() {
      public void colorChangeDone() {changeColor(c, false);}
    });
    c.setSize(300, 200);
    c.setVisible(false);
    fc = new ColorChooser(new ColorChanger() {
      public void colorChangeDone() {changeColor(fc, true);}
    });
    fc.setSize(300, 200);
    fc.setVisible(false);

    // Any failure while loading the turtle image leaves turtleImage null instead of aborting
    // construction.
    String turtleName = null;
    try {
      turtleName = Geo_2.primitives.getResourceString("Turtle", null);
      if ( turtleName != null && !turtleName.equals("") ) {
        turtleImage = Geo_2.toolBar.getImage(this, turtleName);
        turtleRaster = new Raster(turtleImage);
      } else
        turtleImage = null;
    } catch (Exception e) {
      turtleImage = null;
    }
    try {
      turtleSound = Applet.newAudioClip(getClass().getResource(turtleName + ".au"));
    } catch (Exception e) {
      turtleSound = null;
    }
    // tsDuration is read only when image, name and sound all exist; otherwise it keeps its default
    // of 0.
    if ( turtleImage == null || turtleName == null || turtleSound == null ) return;
    try {
      // A Duration value that does not parse falls back to 200.
      tsDuration = new Integer(Geo_2.primitives.getResourceString("Duration", "200")).intValue();
    } catch (Exception e) {
      tsDuration = 200;
    }
  }

  /**
   * Shows or hides the axes and the grid together and keeps the matching menu checkboxes in step;
   * turning them off also clears menu states 244070 and 30, where state 30 enables grid snapping
   * in mouseSet.
   */
  public void setCoord(boolean on) {
    axesOn = on; gridOn = on;
    xAxis.visible = axesOn;
    yAxis.visible = axesOn;
    menuTool.setState(123041, on);
    menuTool.setState(123042, on);
    if ( !on ) {
      menuTool.setState(244070, on);
      menuTool.setState(30, on);
    }
    menuTool.saveStates();
    tg.resetImage();
    tg.repaint();
    repaint();
  }

  /**
   * If the info split is fully collapsed at either end, it is opened to 80 percent before the text
   * is added, so the new text can be seen.
   */
  public void addInfoText(String s) {
    if ( split2 != null && (split2.getDividerLocation() == split2.getMinimumDividerLocation()
          || split2.getDividerLocation() == split2.getMaximumDividerLocation()) ) {
      split2.setDividerLocation(.80);
      split2.setResizeWeight(.80);
    }
    infoText.append(s);
    infoText.repaint();
  }

  public void clearInfoText() {
    infoText.setText("");
  }

  /**
   * Tells the interpreter thread to stop in three ways: clears its running flag, breaks the
   * current command, and interrupts the thread.
   */
  private void geoStop() {
    it.running = false;
    it.Break();
    it.interrupt();
  }

  public void destroy() {
    geoStop();
    System.exit(0);
  }

  /**
   * Order matters: the interpreter is reset before the axes are added back to it.sht, so after a
   * reset the axes are again present and drawn, as they are after init().
   */
  public void reset() {
    ((JPanel)getGlassPane()).removeAll();
    menuTool.reset();
    infoText.setText("");
    it.clearScreen();
    commandBox.reset();

    tg.reset();
    it.reset();
    it.sht.add(xAxis);
    it.sht.add(yAxis);
    xAxis.visible = axesOn;
    yAxis.visible = axesOn;
    if ( split2 != null ) {
      split2.setDividerLocation(1.0d);    // Effectively collapsed
    }
    if ( split != null ) {
      split.setDividerLocation(1.0d);     // Effectively collapsed
    }
    // Scale and grid size go back to their defaults, so coordinates after New match a fresh start.
    unit = DEFAULT_UNIT;
    gridSize = 1.0;
    go(97, "");
  }

  public void redraw() {
    tg.repaint();
  }

  /**
   * The command is echoed and queued for the interpreter thread; selectAll lets the next typing
   * replace it.
   */
  public void executeCommand() {
    String command = commandLine.getText();

    commandBox.outString(command);
    it.queue(command);

    commandLine.selectAll();
  }

  /**
   * Opens a text editor for a stored program or a batch or dump text. The title decides what
   * windowClosing does with the text, so the title strings here must match the ones tested there.
   */
  public void edit(CSub s) {
    JFrame frame = new JFrame();
    frame.addWindowListener(CPMP.windowWatcher);
    frame.addWindowListener(this);
    JEditorPane editor = new JEditorPane("text/plain", s.getValue());
    JScrollPane jsp = new JScrollPane(editor);
    frame.getContentPane().add(jsp);
    // "_Batch_" is editable input that gets loaded on close, and "_Dump_" is read-only output; any
    // other name is a program whose text is stored back on close.
    if ( s.getName().equals("_Batch_") ) {
      frame.setTitle("GeoTools Batch Input");
      editor.setEditable(true);
    } else if ( s.getName().equals("_Dump_") ) {
      frame.setTitle("GeoTools Dump");
      editor.setEditable(false);
    } else {
      frame.setTitle("pgm " + s.getName());
      editor.setEditable(true);
    }
    editor.setPreferredSize(new Dimension(500, 500));
    frame.setSize(500, 500);
    frame.setLocation(50, 50);
    frame.setVisible(true);
    frame.requestFocus();
  }

  /**
   * Sets a turtle command that takes no step parameter.
   */
  private void setAction(String a) {
    action = a;
    actionRequiresParameter = false;
  }

  private void setAction(String a, boolean p) {
    action = a;
    actionRequiresParameter = p;
  }

  void setMode(String m) { mode = m; }

  /**
   * Draws a line-like shape or a circle at once when the selection already defines it; otherwise
   * it enters interactive drawing through startShape.
   */
  public void processDraw(int command) {
    actionShape = null;
    actionPoint = null;

    int type = command;

    // Angles, free figures and points are never built from the selection; they always go to
    // interactive drawing.
    if ( type == Shape.ANGLE || type == Shape.SHAPE || type == Shape.POINT ) {
      // Don't perform
    } else {
      Shape tmp[] = new Shape[2];

      for (int j = 0; j < 2; j++) tmp[j] = null;
      int n = 0;
      Shape s = it.sht.First();
      boolean ok = true;
      // The loop stops at the first selected shape that does not fit, and ok becomes false.
      for (; s != null && ok; s = it.sht.Next()) {
        if ( s.selected ) {
          switch (type) {
            case Shape.LINE:
            case Shape.SEGMENT:
            case Shape.RAY:
            case Shape.HALFPLANE:
            case Shape.VECTOR:
              // Line-like shapes need exactly two selected points; a third point or any other
              // selected shape cancels the shortcut.
              if ( s.type == Shape.POINT && n < 2 )
                tmp[n++] = s;
              else
                ok = false;
              break;
            // A circle needs one centre point in tmp[0] and one segment or vector in tmp[1] as the
            // radius; each slot takes only one shape, so n == 2 means both are filled.
            case Shape.CIRCLE:
              if ( s.type == Shape.POINT && tmp[0] == null ) {
                tmp[0] = s;
                n++;
              } else if ( (s.type == Shape.SEGMENT ||
                           s.type == Shape.VECTOR) &&
                          tmp[1] == null ) {
                tmp[1] = s;
                n++;
              } else {
                ok = false;
              }
              break;
            default:
              break;
          }
        }
      }
      if ( ok && n == 2 ) {
        Matrix m = tmp[0].matrix.copy();
        if ( type == Shape.CIRCLE ) {
          // The rim point is the centre translated by the radius segment. It is kept dependent on
          // both shapes, so it follows them, and the circle matrix becomes centre column plus rim
          // column.
          s = it.createShape(false, Shape.POINT, m.translate(tmp[1].matrix) );
          s.dependent = true;
          s.command = "translate " + tmp[0].name + " " + tmp[1].name;
          m.augment(s.matrix);
        } else {
          m.augment(tmp[1].matrix);
        }
        // Creates and draws the finished shape, then returns, so no mouse mode is entered.
        s = it.createShape(true, type, m);
        it.drawMatrix(s);
        return;
      }
    }
    // The crosshair cursor marks that the following clicks will place the vertices.
    startShape(type);
    tg.setCursor(new Cursor(Cursor.CROSSHAIR_CURSOR));
  }

  /**
   * Starts a transform or other mouse action by code; if the interpreter accepts sc as a transform
   * on its own, the action is finished and no mouse step follows.
   */
  public void processAction(int act, String sc) {
    if ( it.transform(sc) ) {
      tg.repaint();
      return;
    }
    actionCommand = act;
    // These codes need no click on the canvas, so the mouse state stays idle.
    switch (actionCommand) {
    case 51:
    case 53:
    case 54:
    case 111:
    case 112: actionCommand = 0; break;
    default: break;
    }

    // A non-zero code now waits for mousePressed, and the move cursor signals this.
    if ( actionCommand != 0 )
      tg.setCursor(new Cursor(Cursor.MOVE_CURSOR));
  }

  /**
   * Applies transform act, given by a fixed helper shape by, to every selected shape except
   * calculations and by itself; nothing runs when by is null.
   */
  public void performFixTransform(int act, String name, Shape by, String input) {
    Enumeration shapes = it.sht.getNames();
    while (shapes.hasMoreElements() && by != null) {
      Shape s = (Shape)shapes.nextElement();
      if ( s.selected && s.type != Shape.CALCULATION && s != by ) {
        Shape r = it.performCommand(act, name, by, s);
        // With menu state 96 on, each result is also echoed as a draw command and shown as a
        // matrix equation by outputCalc.
        if ( menuTool.getState(96) ) {
          commandBox.outString("draw [" + name + " " + s.name + " " + input + "]");
          outputCalc(true, act, s, by, r);
        }
      }
    }
  }

  /**
   * Codes 8 to 11 set a turtle command that takes a step; codes 12 to 16 and 20 set one without.
   */
  public void processLogo(int command, String sc) {
    switch(command) {
    case 8:
    case 9:
    case 10:
    case 11: setAction(sc, true); break;
    case 12:
    case 13:
    case 14:
    case 15:
    case 16:
    case 20: setAction(sc); break;
    default: break;
    }
    if ( action.length() > 0 ) {
      String lc = commandBox.lastLine();
      // Pressing the same command again edits the last command box line in place instead of adding
      // a line; for example "cmd 10" becomes "cmd 20" after a second press with increment 10.
      if ( lc.startsWith(action) ) {
        if (actionRequiresParameter) {
          value = new Integer(value.intValue() + increment.intValue());
          commandBox.replaceLastLine(action + " " + value.toString());
        } else {
          commandBox.replaceLastLine(action);
        }
      } else {
        // A new command starts a new line, and the total restarts at one increment.
        setMode(action);
        if (actionRequiresParameter) {
          value = increment;
          commandBox.outString(action + " " + value.toString());
        } else {
          commandBox.outString(action);
        }
      }
      // The interpreter always gets just one increment, so each press moves the turtle by 10 more
      // while the command box shows the total so far.
      if (actionRequiresParameter) {
        it.queue(action + " " + increment.toString());
      } else {
        it.queue(action);
      }
    }
  }

  /**
   * Recolours every visible selected shape. A fill colour also turns filling on.
   */
  public void changeColor(ColorChooser c, boolean fill) {
    Color l = c.getColor();
    Shape actionShape = it.sht.First();
    boolean r = false;
    while (actionShape != null) {
      if ( actionShape.visible ) {
        if ( actionShape.selected ) {
          if ( !fill )
            actionShape.color = l;
          else {
            actionShape.setFillColor(l);
            actionShape.fill = true;
          }
          r = true;
        }
      }
      actionShape = it.sht.Next();
    }
    // With no shape selected, the colour becomes the interpreter's pen colour instead, and a
    // setpencolor action with the red, green and blue values (0 to 255) is recorded.
    if ( r ) return;
    it.setColor(l);
    setAction("setpencolor " + Integer.toString(l.getRed()) + " " +
        Integer.toString(l.getGreen()) + " " +
        Integer.toString(l.getBlue()));
  }

  /**
   * Direction of (x, y) in radians from the atan of the slope, shifted by PI for negative x, so
   * results lie between -PI/2 and 3PI/2. For example angle(-1, 1) is 3PI/4, and angle(0, 0) gives
   * -PI/2.
   */
  public final static double angle(double x, double y) {
    return (x != 0 ? Math.atan(y / x) + (x < 0 ? Math.PI : 0) :
        y > 0 ? Math.PI/2 : -Math.PI/2);
  }

  /**
   * Updates the mouse position. During an action it keeps a red cursor point at the mouse, and
   * while drawing (action 58) it also moves the newest vertex of the shape in progress.
   */
  public void mouseMoved(MouseEvent e) {
    mouseSet(e);

    if ( actionCommand == 0 ) return;

    // actionPoint is null right after startShape or after mouseReleased clears it, and that is the
    // signal to create a fresh cursor point.
    boolean firstTime = actionPoint == null;
    if ( firstTime ) {
      actionPoint = new Shape(Shape.POINT, "ap", new Matrix(mouseX, mouseY));
      actionPoint.label = false;
      actionPoint.selected = true;
      actionPoint.coord = actionPoint.coord || axesOn || gridOn;
      actionPoint.color = Color.red;
    } else {
      actionPoint.matrix.set(0, 0, mouseX);
      actionPoint.matrix.set(1, 0, mouseY);
    }

    if ( actionShape != null ) {
      if ( actionCommand == 58 ) {
        Matrix m = actionShape.getValue();
        // On the first move the column index is one past the last counted column, which adds a new
        // rubber-band vertex; later moves overwrite that same last column.
        int c = m.cols - 1;
        if ( firstTime ) c++;
        m.set(0, c, mouseX);
        m.set(1, c, mouseY);
        if ( actionShape.type == Shape.POINT ) {
          // While drawing a point, the shape under the mouse is marked as a target, so it can be
          // highlighted before the click.
          it.selectMatrix(Interpreter.TARGET, mouseX, mouseY);
        }
        tg.repaint();
        return;
      }
    }
  }

  /**
   * A double click on a calculation opens its input; other clicks are ignored here.
   */
  public void mouseClicked(MouseEvent e) {
    if (e.getClickCount() != 2)
      return;
    Shape selShape = mouseSet(e);
    selShape = it.selectMatrix(Interpreter.LAST_MATCH, mouseX, mouseY);
    if (selShape != null && selShape.type == Shape.CALCULATION)
      ((Calculation)selShape.special1).doInput();
  }

  /**
   * With no action running, a press selects, starts a move (83) or starts a selection rectangle
   * (200). During an action it records the press point and sets up the transform or the next
   * vertex.
   */
  public void mousePressed(MouseEvent e) {

    // Makes sure the cursor point exists even if the mouse did not move before the first press.
    if ( actionPoint == null && actionCommand != 0 )
      mouseMoved(e);

    Shape selShape = mouseSet(e);
    moved = false;

    if ( actionCommand == 0 ) {   // Not currently creating a shape
      // Dependent shapes cannot be dragged, except points fixed on a shape by a "pton" command,
      // which slide along it.
      if ( selShape != null && selShape.dependent && !selShape.command.startsWith("pton") )
        selShape = null;
      else if ( selShape != null && !e.isShiftDown() ) {
        // A plain click selects only this shape; a Shift click drops to the branch below and adds
        // to the selection.
        it.sht.resetSelected();
        selShape.selected = true;
      } else
        selShape = null;

      // Starts moving the shape; the red cursor point carries the shape's name and label while it
      // is dragged.
      if ( selShape != null ) {
        actionShape = selShape;
        actionShape.selected = true;
        actionCommand = 83;      // Moving either a point or graph
        actionPoint = new Shape(Shape.POINT, actionShape.name(),
            new Matrix(mouseX, mouseY));
        actionPoint.selected = true;
        // For a sliding point whose shown name starts with '#', the label is hidden; otherwise the
        // shape shows a label during the drag only when coordinates are on for both it and the
        // cursor point, and mouseReleased restores it.
        if ( actionShape.command.startsWith("pton") && actionShape.showName != null && actionShape.showName.charAt(0) == '#' ) {
          actionPoint.label = false;
        } else {
          actionPoint.label = actionShape.label;
          actionPoint.coord = actionPoint.coord || axesOn || gridOn;
          actionShape.label = actionPoint.coord && actionShape.coord && actionShape.label;
        }
        actionPoint.color = Color.red;
        if ( actionShape.type == Shape.POINT ) {
          actionPoint.font = actionShape.font;
          actionPoint.lineWidth = actionShape.lineWidth;
        }
        tg.setCursor(new Cursor(Cursor.HAND_CURSOR));
        tg.repaint();
      } else {
        // The first click near an unselected point just selects it.
        selShape = it.sht.findPoint(true, mouseX, mouseY, unit);
        if ( selShape != null && !selShape.selected ) {
          selShape.selected = true;
          tg.repaint();
        } else {
          // If selectMatrix finds nothing under the mouse, a rubber-band rectangle starts with
          // both corners at the press point.
          if ( it.selectMatrix(Interpreter.SET_SELECT + (e.isShiftDown() ? Interpreter.SHIFT_SELECT : 0),
                mouseX, mouseY) == null && actionCommand == 0 )
          {
            // Start a selection rectangle
            Matrix m = new Matrix(mouseX, mouseY);
            m.set(0, 1, mouseX);
            m.set(1, 1, mouseY);
            actionPoint = new Shape(200, null, m);
            actionShape = actionPoint;
            actionCommand = 200;
            tg.repaint();
          }
        }
      }
      return;
    }

    // Any action other than drawing snaps the press to the point found by mouseSet and then picks
    // the shape to act on.
    if ( actionCommand != 58 ) {
      if ( selShape != null ) {
        mouseX = selShape.x(0);
        mouseY = selShape.y(0);
      }
      // Reflect, translate, rotate and scale take the most recent match under the mouse; other
      // actions take the selection match.
      if ( actionCommand != 38 &&
           actionCommand != 44 &&
           actionCommand != 36 &&
           actionCommand != 37 ) {
        actionShape = it.selectMatrix(Interpreter.SELECT_MATCH, mouseX, mouseY);
      } else {
        actionShape = it.selectMatrix(Interpreter.LAST_MATCH, mouseX, mouseY);
      }
      // If no shape is hit, the press is ignored and the action stays armed for the next click.
      if ( actionShape == null )
        return;
    } else {
      // Drawing starts from a clear selection.
      it.sht.resetSelected();
    }

    Matrix m = actionShape.getValue();
    int c = m.cols;
    Matrix am = actionPoint.matrix;
    int ac = am.cols - 1; // Usually actionPoint has only 1 entry
    // The last column of the cursor point's matrix always takes the press position.
    am.set(0, ac, mouseX);
    am.set(1, ac, mouseY);

    switch(actionCommand) {

      case 52:  // midpoint
        {
          it.perform(actionCommand, "midpt", actionShape, null);
          mouseDone();
        }
        break;

      case 1:   // coordinates
        if ( actionShape != null )
          actionShape.info(62, "coord", this);
        mouseDone();
        break;

      case 36:  // reflect
        // With axes on, the mirror line runs from the origin to the press point. Otherwise its
        // first point is a vertex near the press, else a midpoint near it, else the shape's xyBar
        // point.
        if ( axesOn ) {
          am.set(0, 0, 0); // line through origin
          am.set(1, 0, 0);
        } else {   //Find closest coordinate on selected shape
          Matrix cntr = actionShape.isVertex(mouseX, mouseY, unit);
          if ( cntr == null ) {
            cntr = actionShape.isMidpoint(mouseX, mouseY, unit);
            if ( cntr != null ) {
              // A midpoint hit also creates a dependent point at that midpoint. The second mirror
              // point moves one parameter step further along the shape, to pton(p + 1).
              double p = actionShape.ptat(cntr.x(0), cntr.y(0));
              Shape tp = actionShape.pton(p);
              Shape pt = it.createPoint(true, tp.x(0), tp.y(0));
              pt.command = tp.command;
              pt.dependent = true;
              it.sht.add(pt);
              tp = actionShape.pton(p + 1);
              mouseX = tp.x(0);
              mouseY = tp.y(0);
            }
          }
          if ( cntr == null )
            cntr = actionShape.matrix.xyBar();
          //  Locate the center
          am.set(0, ac, cntr.x(0));
          am.set(1, ac, cntr.y(0));
        }
        // The second column holds the press point, and the cursor point is redrawn as the mirror
        // line.
        ac++;
        am.set(0, ac, mouseX);
        am.set(1, ac, mouseY);

        actionPoint.type = Shape.LINE;
        // The preview image starts as a copy of the shape; mouseDragged replaces its matrix as the
        // line moves.
        transformShape = new Shape(actionShape.type, Geo_2.result, m.copy());
        transformCommand = new String("reflect ");
        transformShape.command = transformCommand;
        commandBox.outString("draw [" + transformCommand +
                             actionShape.name + " " + am.toString() + "]");
        if ( menuTool.getState(96) )
          outputCalc(true, actionCommand, actionShape, actionPoint, transformShape);
        break;

      case 58:  // draw
        // When a point is drawn near exactly one visible selected shape, the point is attached to
        // that shape instead and the mode switches to 57, so dragging slides it along the shape.
        if ( actionShape.type == Shape.POINT ) {
          it.selectMatrix(Interpreter.TARGET, mouseX, mouseY);
          // See if any ancestors are close
          boolean onlyOne = true;
          Shape tm = null;
          Shape shape = it.sht.First();
          while (shape != null && onlyOne) {
            if (shape.selected) {
              if (tm == null && shape.visible)
                tm = shape;
              else
                onlyOne = false;
            }
            shape = it.sht.Next();
          }
          // The axes take part in this only while they are shown.
          if ( (tm == xAxis || tm == yAxis) && !axesOn )
            tm = null;
          if ( onlyOne && tm != null ) {
            double parm = tm.ptat(mouseX, mouseY);
            Shape tmp = tm.pton(parm);
            // The tolerance is 6 pixels; at unit 17.75 that is about 0.34 world units.
            if ( Shape.distance(tmp.x(0), tmp.y(0), mouseX, mouseY) < 6.0 / unit ) {
              actionShape = tm;
              actionPoint = it.createPoint(false, tmp.x(0), tmp.y(0));
              actionPoint.command = tmp.command;
              actionPoint.dependent = true;
              actionCommand = 57;
              break;
            }
            // Too far away, so the shape is deselected and a free point is drawn.
            tm.selected = false;
          }
        }
        // The press fixes the rubber-band vertex at the press point.
        m.set(0, c-1, mouseX); // overwrite last point prev selection
        m.set(1, c-1, mouseY);
        // Multi-vertex types get a real point at the vertex, so later clicks can select it, and a
        // new column starts the next rubber-band vertex. Figures, angles and points get their next
        // column on release.
        if (actionShape.type != Shape.SHAPE &&
            actionShape.type != Shape.ANGLE &&
            actionShape.type != Shape.POINT) {
          it.createPoint(true, mouseX, mouseY); // Enable future selection
          m.set(0, c, mouseX);
          m.set(1, c, mouseY);
        }
        break;

      case 37:  // translate
        // The cursor point becomes a segment from the press point to a copy of it; dragging moves
        // the copy and so sets the translation vector.
        actionPoint.type = Shape.SEGMENT;
        ac++;
        am.set(0, ac, mouseX); // duplicate current point
        am.set(1, ac, mouseY);

        transformShape = new Shape(actionShape.type, Geo_2.result, m.copy());
        transformCommand = new String("translate ");
        transformShape.command = transformCommand;
        commandBox.outString("draw [" + transformCommand +
                             actionShape.name + " " + am.toString() + "]");
        break;

      case 38:  // rotate
      {
        // The cursor point becomes a three-column angle: start point, centre, end point.
        actionPoint.type = Shape.ANGLE;
        actionPoint.setFillColor(Color.gray);
        ac++;
        // With axes on, the centre is the origin and the start is the press point. Otherwise a
        // vertex hit puts the start 72 pixels to the right of that vertex.
        if ( axesOn ) {
          am.set(0, ac, 0);
          am.set(1, ac, 0);
        } else { //Find closest coordinate on selected shape
          Matrix cntr = actionShape.isVertex(mouseX, mouseY, unit);
          if ( cntr == null ) {
            cntr = actionShape.isMidpoint(mouseX, mouseY, unit);
            if ( cntr != null ) {
              double p = actionShape.ptat(cntr.x(0), cntr.y(0));
              Shape tp = actionShape.pton(p);
              Shape pt = it.createPoint(true, tp.x(0), tp.y(0));
              pt.command = tp.command;
              pt.dependent = true;
              it.sht.add(pt);
              // A midpoint hit also creates a dependent midpoint and puts the start half a
              // parameter step back along the shape, at pton(p - 1/2).
              tp = actionShape.pton(p - 1.0 / 2);
              am.set(0, 0, tp.x(0));
              am.set(1, 0, tp.y(0));
            }
          } else {
            am.set(0, 0, cntr.x(0) + 72 / unit);  // Start on correct side
            am.set(1, 0, cntr.y(0));
          }
          if ( cntr == null )
            cntr = actionShape.matrix.xyBar();
          //  Locate the center
          am.set(0, ac, cntr.x(0));
          am.set(1, ac, cntr.y(0));
        }
        // Keep the start point at least 50 pixels from the center
        if ( Shape.distance(am.x(1), am.y(1), am.x(0), am.y(0)) * unit < 50.0 ) {
          double dx = am.x(0) - am.x(1);
          double dy = am.y(0) - am.y(1);
          double dr = Math.sqrt(dx * dx + dy * dy);
          // Coincident start and centre would give no direction, so straight up is used. Example:
          // start 1 unit from centre at unit 17.75 is 17.75 pixels, so it is pushed out to 50 /
          // 17.75, about 2.82 units, along the same line.
          if ( dx == 0 && dy == 0 ) { dx = 0; dy = 1; dr = 1.0; }
          am.set(0, 0, am.x(1) + 50.0 * dx / dr / unit);
          am.set(1, 0, am.y(1) + 50.0 * dy / dr / unit);
        }
        // The end column starts equal to the start, so the first echoed angle is 0.
        ac++;
        am.set(0, ac, am.x(0));
        am.set(1, ac, am.y(0));
        actionPoint.label = true;
        actionPoint.showName = "#";

        transformShape = new Shape(actionShape.type, Geo_2.result, m.copy());
        transformCommand = new String("rotate ");
        transformShape.command = transformCommand;

        // The echoed angle is in degrees, cut to two decimals by floor, for example 12.347 gives
        // 12.34.
        commandBox.outString(
          "draw [" + transformCommand +
          actionShape.name + " " +
          (Math.floor(
            MyNumber.toDegrees(Matrix.angle(am)) * 100.0
            ) / 100.0) + "]");
        if ( menuTool.getState(96) )
          outputCalc(true, actionCommand, actionShape, actionPoint, transformShape);
      }
        break;

      case 44:  // Scaling matrix, k unknown constant  kI
        // The cursor point becomes a three-column scale marker: centre, reference point, and
        // scaled reference point.
        actionPoint.type = Shape.SCALE;
        actionPoint.fill = false;
        // With axes on, the centre is the origin. A vertex hit centres there and puts the
        // reference 72 pixels to its right. Otherwise the xyBar point is used as centre if it is
        // over 50 pixels from the press, else a point 72 pixels to the left of the press.
        if ( axesOn ) {
          am.set(0, 0, 0);
          am.set(1, 0, 0);
        } else { //Find closest coordinate on selected shape
          Matrix cntr = actionShape.isVertex(mouseX, mouseY, unit);
          if ( cntr != null ) {
            am.set(0, 0, cntr.x(0));
            am.set(1, 0, cntr.y(0));
            mouseX = cntr.x(0) + 72.0 / unit;
            mouseY = cntr.y(0);
          } else {
            cntr = actionShape.matrix.xyBar();
            if ( Shape.distance(cntr.x(0), cntr.y(0), mouseX, mouseY) * unit > 50.0 ) {
              am.set(0, 0, cntr.x(0));
              am.set(1, 0, cntr.y(0));
            } else {
              am.set(0, 0, mouseX - 72.0 / unit );
              am.set(1, 0, mouseY);
            }
          }
        }
        ac++;
        am.set(0, ac, mouseX);
        am.set(1, ac, mouseY);

        //set P_A
        if ( Shape.distance(am.x(0), am.y(0), am.x(1), am.y(1)) * unit < 50.0 ) {
          // Pushing the reference to at least 50 pixels from the centre keeps the divisor in
          // mouseDragged's scale ratio non-zero.
          double dx = am.x(1) - am.x(0);
          double dy = am.y(1) - am.y(0);
          double dr = Math.sqrt(dx * dx + dy * dy);
          if ( dx == 0 && dy == 0 ) { dx = 0; dy = 1; dr = 1.0; }
          am.set(0, 1, am.x(0) + 50.0 * dx / dr / unit);
          am.set(1, 1, am.y(0) + 50.0 * dy / dr / unit);
        }
        // The third column starts on the reference point, which stands for a scale of 1.0, as
        // echoed below.
        ac++;
        am.set(0, ac, am.x(1));
        am.set(1, ac, am.y(1));

        transformShape = new Shape(actionShape.type, Geo_2.result, m.copy());
        transformCommand = new String("scale ");
        transformShape.command = transformCommand;
        commandBox.outString("draw [" + transformCommand +
                             actionShape.name + " 1.0" + "]");
        if ( menuTool.getState(96) )
          outputCalc(true, actionCommand, actionShape, actionPoint, transformShape);
        break;

      default:
        break;
    } //end switch
    tg.repaint();
  }

  /**
   * Moves the active column of the cursor point to the mouse, then updates the preview for the
   * current action and repaints.
   */
  public void mouseDragged(MouseEvent e) {
    if ( actionCommand == 0 || actionShape == null )
      return;

    mouseSet(e);

    Matrix m = actionShape.matrix;
    Matrix am = null;
    if ( actionPoint != null ) {
      am = actionPoint.matrix;
      // The cursor point's last column always follows the mouse before the cases below use it.
      am.set(0, am.cols - 1, mouseX);
      am.set(1, am.cols - 1, mouseY);
    }

    switch(actionCommand) {

      case 57:  // Tracking set parameter
        {
          // The new point sits on actionShape at the parameter ptat gives for the mouse, so it
          // stays on the shape.
          double parm = actionShape.ptat(mouseX, mouseY);
          Shape pt = actionShape.pton(parm);
          actionPoint.matrix = pt.matrix;
          actionPoint.command = pt.command;
        }
        break;

      case 44:
        {
          // Scale factor is the centre-to-mouse distance over the centre-to-reference distance,
          // cut to hundredths. Example: centre (0, 0), reference (2, 0), mouse (3, 0.1) gives
          // 3.0017 / 2 = 1.5008, stored as 1.5.
          double s = Math.floor( 100 * Shape.distance(mouseX, mouseY,
              am.x(0), am.y(0)) /
              Shape.distance(am.x(1), am.y(1),
                  am.x(0), am.y(0))) / 100;

          // If the mouse is on the other side of the centre in x or y, the factor turns negative;
          // mouse (-3, 0) with the same centre and reference gives -1.5.
          if ( ((mouseX - am.x(0)) * (am.x(1) - am.x(0)) < 0) ||
               ((mouseY - am.y(0)) * (am.y(1) - am.y(0)) < 0) )
            s *= -1;
          // The third column is placed exactly at centre plus factor times (reference minus
          // centre), so it shows the rounded factor, not the raw mouse.
          am.set(0, 2, (am.x(1) - am.x(0)) * s + am.x(0));
          am.set(1, 2, (am.y(1) - am.y(0)) * s + am.y(0));
          transformShape.matrix = m.scale(actionPoint);

          commandBox.replaceLastLine("draw [" + transformCommand +
                                     actionShape.name + " " + s + "]");
          if ( menuTool.getState(96) )
            outputCalc(false, actionCommand, actionShape, actionPoint, transformShape);
          break;
        }

      case 38:
        {
          // The end point keeps the start's radius around the centre and takes the mouse
          // direction.
          double a = angle(mouseX - am.x(1), mouseY - am.y(1));
          double r = Shape.distance(am.x(0), am.y(0), am.x(1), am.y(1));

          am.set(0, 2, am.x(1) + r * Math.cos(a));
          am.set(1, 2, am.y(1) + r * Math.sin(a));
          // Degrees are rounded to whole numbers, for example 44.6 becomes 45, before being
          // echoed.
          a = Math.round(MyNumber.toDegrees(Matrix.angle(am)));
          commandBox.replaceLastLine("draw [" + transformCommand +
                                     actionShape.name + " " + a + "]");

          // Snap the displayed angle to the rounded value
          a = MyNumber.toRadians(a);
          Matrix tr = new Matrix(am.x(0) - am.x(1), am.y(0) - am.y(1));
          tr = tr.rotate(a);
          am.set(0, 2, am.x(1) + tr.x(0));
          am.set(1, 2, am.y(1) + tr.y(0));

          transformShape.matrix = m.rotate(actionPoint);
          if ( menuTool.getState(96) )
            outputCalc(false, actionCommand, actionShape, actionPoint, transformShape);
          break;
        }

      // Drawing: the last vertex and the cursor point both follow the mouse.
      case 58:
        actionPoint.setValue(new Matrix(mouseX, mouseY));
        m.set(0, m.cols - 1, mouseX);
        m.set(1, m.cols - 1, mouseY);
        break;

      // The preview image is recomputed from the mirror line on every drag.
      case 36:
        transformShape.matrix = m.reflect(am);
        commandBox.replaceLastLine("draw [" + transformCommand +
                                   actionShape.name + " " + am.toString() + "]");
        if ( menuTool.getState(96) )
          outputCalc(false, actionCommand, actionShape, actionPoint, transformShape);
        break;

      case 37:
        transformShape.matrix = m.translate(am);
        commandBox.replaceLastLine("draw [" + transformCommand +
                                   actionShape.name + " " + am.toString() + "]");
        break;

      case 83:
        {
          if ( m == null ) return;
          // A drag under 0.1 pixel from the shape's first point is ignored until a real move has
          // happened, so a plain click does not move the shape.
          if ( !moved &&
               Shape.distance(m.x(0), m.y(0), mouseX, mouseY) < 0.1 / unit )
            return;   // Move only done if change

          moved = true;
          if ( actionShape.command.startsWith("pton") ) {
            // A "pton" command names its base shape as the second word; the point is projected
            // onto that shape again at the mouse parameter.
            int i1 = actionShape.command.indexOf(" ");
            int i2 = actionShape.command.indexOf(" ", i1 + 1);
            String name = actionShape.command.substring(i1 + 1, i2);
            Shape tmp = it.sht.findShape(name);
            // If the base shape no longer exists, the move ends instead of leaving the point
            // without a shape to follow.
            if ( tmp == null ) {
              mouseDone(); // Abort formula for dependent
              return;
            }
            double parm = tmp.ptat(mouseX, mouseY);
            tmp = tmp.pton(parm);
            if ( tmp != null ) {
              actionShape.matrix = tmp.matrix;
              actionShape.command = tmp.command;
            }
            actionPoint.matrix = actionShape.matrix.copy();
          } else {
            // Any other shape moves by setting its first column to the mouse.
            m.set(0, 0, mouseX);
            m.set(1, 0, mouseY);
          }
          // Dependent shapes are recomputed after each step, so they follow the moved shape.
          it.recalc();
        }
        break;

      default:
        break;
    }
    tg.repaint();
  }

  /**
   * Finishes the current action. A null event skips the final drag update and goes straight to the
   * finishing steps.
   */
  public void mouseReleased(MouseEvent e) {
    Matrix m = null;
    if ( e != null ) {
      moved = false;
      if ( actionShape == null || actionCommand == 0 )
        return;
      // The final position is applied through mouseDragged, and it is remembered for
      // Shift-constrained drawing.
      mouseDragged(e);
      lastX = mouseX;
      lastY = mouseY;
      m = actionShape.getValue();
    }

    switch (actionCommand) {

    // Reflect and translate need no extra helper before the result is built below.
    case 36:
    case 37:
      break;

    case 44:
      // For scale, the marker becomes a figure before the rotate code below runs.
      actionPoint.type = Shape.SHAPE;
      // fall through
    case 38:
    {
      Matrix sm = new Matrix(2, 2);
      boolean relabel[] = new boolean[3];
      // relabel[i] is true when no existing point lies at column i of the marker.
      for (int i = 0; i < 3; i++) relabel[i] =
          it.sht.findPoint(false, actionPoint.x(i),
          actionPoint.y(i), unit) == null;
      for (int i = 0; i < 2; i++)
        for (int j = 0; j < 2; j++) {
          // Scale takes columns 0 and 1 as they are, a line through centre and reference. Rotate
          // swaps them, so the circle gets the centre first and the start point as its rim.
          sm.set(i, j, actionPoint.matrix.entry(i, actionCommand == 44 ? j : 1 - j));
        }
      // A hidden helper shape provides the parameter on which the end point is placed as a
      // dependent point.
      Shape s2 = new Shape((actionCommand == 44 ? Shape.LINE : Shape.CIRCLE), Geo_2.result, sm);
      s2 = it.createShape(s2);
      s2.visible = false;  // Used to get point
      Shape tmp = null;
      Shape sPt = null;
      // A rotation whose end lands on an existing point, while start and centre do not and the
      // axes are off, gets a free point there instead of one tied to the circle.
      if (actionCommand != 44 &&
          !relabel[2] && relabel[0] && relabel[1] && !axesOn)
        sPt = it.createPoint(true, actionPoint.x(2), actionPoint.y(2));
      else
      {
        // Scale places the point at the scale value along the line; rotate places it at the end
        // point's parameter on the circle.
        tmp = s2.pton(actionCommand == 44 ? Matrix.scaleValue(actionPoint.matrix) : s2.ptat(actionPoint.x(2), actionPoint.y(2)));
        sPt = it.createPoint(false, tmp.x(0), tmp.y(0));
        sPt.command = tmp.command;
        sPt.dependent = true;
      }
      // The scale point shows only its '#' label; helper points with no existing point at their
      // column are shown by their index, for example "0" and "1".
      if (actionCommand == 44) {
        sPt.label = true; sPt.showName = "#";
        sPt.coord = false;
        if ( s2.pts != null )
          for (int i = 0; i < s2.pts.length; i++)
            if ( relabel[i] )
              s2.pts[i].showName = "" + i;
      } else
        sPt.label = it.showLabel();
      // The marker's end column is set to the created point, so the result below uses its exact
      // position.
      actionPoint.matrix.set(0, 2, sPt.x(0));
      actionPoint.matrix.set(1, 2, sPt.y(0));
      break;
    }

    // Sliding a new point along a shape is complete once the button is released.
    case 57:
      mouseDone();
      tg.repaint();
      return;

    case 58:
      switch (actionShape.type) {
        case Shape.SHAPE:
          // Releasing within 4 pixels of the previous vertex ends the figure and drops the
          // rubber-band column.
          if ( m.cols >= 2 && !(Shape.distance(m.entry(0, m.cols-2),
                              m.entry(1, m.cols-2), mouseX, mouseY) > 4.0 / unit) ) {
            m.cols--;
            // If the last vertex lies within 5 pixels of the first, it is moved onto the first,
            // and a closed figure becomes a polygon with the repeated column dropped.
            if ( Shape.distance(m.entry(0, m.cols-1),
                     m.entry(1, m.cols-1), m.entry(0, 0), m.entry(1, 0)) < 5.0 / unit ) {
              m.set(0, m.cols-1, m.entry(0, 0));
              m.set(1, m.cols-1, m.entry(1, 0));
            }
            if ( actionShape.isClosed() ) {
              actionShape.type = Shape.POLYGON;
              m.cols--;
            }
            actionShape = it.createShape(actionShape);
            actionShape.selected = true;
            // Drawing continues at once with a new figure.
            startShape(Shape.SHAPE);
            return;
          }
          // Otherwise the release was a new vertex; clearing the cursor point lets mouseMoved add
          // a fresh rubber-band column.
          actionPoint = null;
          mouseMoved(e);
          tg.repaint();
          return;
        case Shape.LINE:
        case Shape.POINT:
        case Shape.SEGMENT:
        case Shape.RAY:
        case Shape.CIRCLE:
        case Shape.HALFPLANE:
        case Shape.VECTOR:
          // These types are created from the vertices gathered so far, and drawing restarts for
          // another shape of the same type.
          actionShape = it.createShape(actionShape);
          actionShape.selected = true;
          startShape(actionShape.type);
          return;
        case Shape.ANGLE:
          // An angle needs three columns; with fewer it waits for another vertex.
          if ( m.cols < 3 ) {
            actionPoint = null;
            mouseMoved(e);
            tg.repaint();
            return;
          }
          actionShape = it.createShape(actionShape);
          actionShape.selected = true;
          startShape(Shape.ANGLE);
          return;
        default:
          tg.repaint();
          return;
      }

    // Puts back the label that mousePressed changed for the drag, except on '#' sliding points,
    // whose label stays hidden.
    case 83:
      if ( !actionShape.command.startsWith("pton") ||
           actionShape.showName == null ||
           actionShape.showName.charAt(0) != '#' ) {
        actionShape.label = actionPoint.label;
      }
      mouseDone();
      return;

    case 200:  // selection rectangle
      {
        // A rectangle whose diagonal is 5 pixels or less counts as a click and selects nothing.
        if ( Shape.distance(actionShape.x(0),
               actionShape.y(0),
               actionShape.x(1),
               actionShape.y(1)) * unit > 5 ) {
          Enumeration names = it.sht.getNames();
          while (names.hasMoreElements()) {
            Shape s = (Shape)names.nextElement();
            // Only visible shapes other than the axes qualify, and every one of their points must
            // lie inside the rectangle.
            if (s.visible && s != xAxis && s != yAxis) {
              Matrix sm = s.matrix;
              for (int i = sm.npairs() - 1; i >= 0 && s != null; i--)
                if ( !actionShape.contains(sm.x(i), sm.y(i)) )
                  s = null;
            } else
              s = null;
            if ( s != null )
              s.selected = true;
          }
        }
      }
      mouseDone();
      tg.repaint();
      return;

    default:
      tg.repaint();
      return;
    }

    // Action finished add point, and perform operation on selected objects.
    actionPoint = it.createShape(actionPoint);
    // The helper becomes a real shape, which the result commands below refer to by name.
    actionPoint.color = Color.cyan;

    // Only reflect, rotate, scale and translate reach this point, and transformCommand holds the
    // name of the one in use.
    String commandString = transformCommand;
    if ( actionShape != null ) {     // coming from Transformation
      int n = m.npairs();

      // In a closed matrix the last column repeats the first, so it is not counted as a vertex.
      if ( (m.isClosed()) ) n--;
      // A shape without enough named points is copied as a whole, as one dependent result numbered
      // from it.rn.
      if ( actionShape.pts == null || n > actionShape.pts.length ) {
        transformShape.command = transformCommand +
            actionShape.name + " " + actionPoint.name;
        transformShape.name = Geo_2.result + (++it.rn);
        transformShape.dependent = true;
        it.sht.add(transformShape);
        it.define(transformShape.name);
      } else {
        for (int j = 0; j < n; j++) {
          String ps = actionShape.pts[j].name;
          Shape p;
          while ( (p = it.sht.findShape(ps = ps + "'")) != null );
          // Otherwise each vertex gets a primed image point whose name gets primes added until it
          // is unique: A gives A', or A'' if A' exists.
          p = new Shape(Shape.POINT, ps,
              new Matrix(transformShape.x(j), transformShape.y(j)));
          p.command = transformCommand + actionShape.pts[j].name + " " +
              actionPoint.name;
          p.label = it.showLabel();
          p.coord = it.showCoord();
          p.dependent = true;
          it.sht.add(p);
        }
        // The image shape is then created, after its image points have been added.
        transformShape = it.createShape(transformShape);
      }
      transformShape.selected = true;
    }

    // The same transform is applied to every other selected shape except calculations and the
    // shapes just made.
    Enumeration names = it.sht.getNames();
    while (names.hasMoreElements()) {
      Shape s = (Shape)names.nextElement();
      if ( s.selected && s.type != Shape.CALCULATION && s != actionShape && s != actionPoint && s != transformShape )
        it.perform(actionCommand, commandString, actionPoint, s);
    }
    if ( actionCommand == 38 ) {
      actionPoint.showName = "#"; actionPoint.label = true;
    }

    mouseDone();
  } // end mouseReleased

  /**
   * The cursor point is hidden while the mouse is outside tg and shown again on return.
   */
  public void mouseExited(MouseEvent e) {
    if (actionPoint != null) {
      actionPoint.visible = false;
      tg.repaint();
    }
  }

  /**
   * Every action path ends here or in go(97), both of which clear the same four fields.
   */
  public void mouseDone() { // Reset everything
    actionCommand = 0;
    actionShape = null;
    actionPoint = null;
    transformShape = null;
    tg.setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
    tg.repaint();
  }

  public void mouseEntered(MouseEvent e) {
    if (actionPoint != null) {
      actionPoint.visible = true;
      tg.repaint();
    }
  }

  /**
   * Turns the event's pixel position into world coordinates around the panel centre, then applies
   * snapping; returns the nearby point found, or null.
   */
  public Shape mouseSet(MouseEvent e) {
    // Example: panel 600 wide, unit 17.75, click at x = 336 gives (336 - 300) / 17.75, about 2.03;
    // y is flipped so that up is positive.
    mouseX = (double)(e.getX() - tg.size().width / 2) / unit;
    mouseY = -1.0 * (double)(e.getY() - tg.size().height / 2) / unit;
    //If the point is near an "existing intersection" preferentially snap to that.
    Shape pt = it.sht.findPoint(true, mouseX, mouseY, unit);
    // A nearby existing point wins, but not once a move drag is under way.
    if ( pt != null && pt.matrix != null && !moved ) {
      mouseX = pt.x(0); mouseY = pt.y(0);
    }
    // With grid snap (menu state 30) on during an action, and unless a point other than the action
    // shape was found, both coordinates round to the nearest grid line; 2.03 with gridSize 1
    // becomes 2.0.
    if (menuTool.getState(30) &&
        actionCommand != 0 &&
        !(pt != null && pt != actionShape)) {
      mouseX = Math.floor(mouseX / gridSize + .5) * gridSize;
      mouseY = Math.floor(mouseY / gridSize + .5) * gridSize;
    }
    // Shift keeps the coordinate that changed more since the last release; from (0, 0) to (3, 1)
    // the y stays at 0, giving a horizontal stroke.
    if ( e.isShiftDown() && actionCommand != 0 ) {
      if ( Math.abs(mouseX - lastX) < Math.abs(mouseY - lastY) )
        mouseX = lastX;
      else
        mouseY = lastY;
    }
    return pt;
  }

  /**
   * Puts the mouse into drawing mode (58) with an empty shape of the given type. processDraw
   * clears actionShape first, so a point started from the menu also gets an empty matrix; a point
   * restarted from mouseReleased gets one column at the mouse.
   */
  public void startShape(int type) {
    actionCommand = 58;
    actionPoint = null;  // So mouseMove does stuff
    transformShape = null;

    if ( type == Shape.POINT && actionShape != null ) {
      actionShape = new Shape(type, Shape.typeAsString(type),
          new Matrix(mouseX, mouseY));
      actionShape.matrix.cols = 1;
      actionShape.label = false;  // Label only if done.
      actionShape.selected = true;
    } else {
      // Room for two columns, but none counted yet; mouseMoved adds the first rubber-band vertex.
      Matrix m = new Matrix(2, 2);
      m.cols = 0;
      actionShape = new Shape(type, Shape.typeAsString(type), m);
    }
  }

  public void keyTyped(KeyEvent e) {}

  /**
   * Handles keys typed in tg or the frame: Backspace or Delete removes, H hides, and Ctrl or Meta
   * with N, O, P, S or Z starts New, open, Print, save or Undo.
   */
  public void keyPressed(KeyEvent e) {
    if ( e.getSource() != tg &&
         e.getSource() != this ) {
      System.out.println("Why here");
      return;
    }

    // Compared as a character, so Backspace and Delete match their KeyEvent codes of 8 and 127.
    int key = e.getKeyChar();
    boolean b = e.isControlDown() || e.isMetaDown();

    switch(key) {
      case KeyEvent.VK_BACK_SPACE:
      case KeyEvent.VK_DELETE:
        deleteSelected();
        break;

      case 'H':
      case 'h':
        hideSelected();
        break;

      case 'N':
      case 'n':
        if (b) go(95, null);
        break;

      case 'O':
      case 'o':
        if (b) go(68, null);
        break;

      case 'P':
      case 'p':
        if (b) go(99, null);
        break;

      case 'S':
      case 's':
        if (b) go(69, null);
        break;

      case 'Z':
      case 'z':
        if (b) go(101, null);
        break;

      default:
        break;
    }
  }

  /**
   * Removes every selected shape through the interpreter, so it can handle what depends on them.
   */
  public void deleteSelected() {
    Enumeration names = it.sht.getNames();
    while (names.hasMoreElements()) {
      Shape s = (Shape)names.nextElement();
      if ( s.selected )
        it.clear(s);
    }
    tg.repaint();
    repaint();
  }

  /**
   * Hidden shapes stay in it.sht; go(1) shows them again.
   */
  public void hideSelected() {
    Enumeration names = it.sht.getNames();
    while (names.hasMoreElements()) {
      Shape s = (Shape)names.nextElement();
      if ( s.selected ) {
        s.visible = false;
        s.update();
      }
    }

    tg.repaint();
    repaint();
  }

  public void keyReleased(KeyEvent e) {}

  /**
   * Echoes a transform as a matrix equation in the command box, transform matrix times preimage
   * equals image. Only reflect, rotate and scale are shown; any other code, or a missing matrix,
   * prints nothing.
   */
  public void outputCalc(boolean first, int act, Shape s1, Shape s2, Shape s3) {
    if ( s3 == null || s3.matrix == null ) return;
    if ( s1 == null || s1.matrix == null ||
         s2 == null || s2.matrix == null ) return;

    int i;
    if ( split != null && split.getDividerLocation() > 0.9 )
      CommandWindow(true);

    String m1[] = null;
    String m2[] = null;
    String m3[] = null;

    Matrix tmp;
    // Each case builds a 2 by 2 matrix: reflection across the line s2, rotation by s2's angle, or
    // the scale value on the diagonal.
    switch (act) {
    case 36: // s2 line, s1 preimage, s3 image
      tmp = Matrix.reflection(s2.matrix);
      m1 = tmp.veryPretty(false, null);
      break;
    case 38: {
      tmp = Matrix.rotation(Matrix.angle(s2.matrix));
      m1 = tmp.veryPretty(false, null);
      break;
    }
    case 44: {
      double scale = Matrix.scaleValue(s2.matrix);
      tmp = new Matrix(2, 2);
      tmp.set(0, 0, scale);
      tmp.set(1, 1, scale);
      m1 = tmp.veryPretty(false, null);
    }
    break;
    default: return;
    }
    m2 = s1.matrix.veryPretty(false, null);
    m3 = s3.matrix.veryPretty(false, null);
    // Rows are printed side by side, and the " = " sign sits on the second row, between the two
    // matrices.
    for (i = 0; i < m1.length; i++) {
      commandBox.outString("> " + m1[i] + m2[i] +
         (i == 1 ? " = " : "   ") + m3[i]);
    }
  }


  /**
   * The axes are drawn only when axes are on and each axis is visible.
   */
  public void drawAxes(Graphics g, Dimension d) {
    if (axesOn) {
      if ( xAxis.visible )
        xAxis.draw(g, d, unit);
      if ( yAxis.visible )
        yAxis.draw(g, d, unit);
    }
  }

  /**
   * Draws grid marks mirrored into all four quadrants, stepping gridSize * unit pixels from the
   * origin.
   */
  public void drawGrid(Graphics g, Dimension d) {
    // A loop step of 0 or less would never end the loop, so no grid is drawn.
    if ( !(gridSize * unit > 0) || !gridOn ) return;
    g.setColor(gridColor);
    double i, j;
    double w, h;
    int t, r;
    w = d.width / 2.0;
    h = d.height / 2.0;
    // Each mark is gridThickness pixels wide and shifted back by half of that; thickness 3 gives
    // offset 1, spanning -1 to +1.
    t = gridThickness / 2;
    r = gridThickness;
    for (i = 0; i <= w; i += gridSize * unit) {

      // A point grid fills a small square at every crossing.
      if ( gridType == Shape.POINT ) {
        for (j = 0; j <= h; j += gridSize * unit) {
          g.fillRect((int)i-t,    (int)j-t,      r, r);
          g.fillRect((int)(-i-t), (int)(-j-t),   r, r);
          g.fillRect((int)(-i-t), (int)(j-t),    r, r);
          g.fillRect((int)i-t,    (int)(-j-t),   r, r);
        }
      } else {
        // A line grid draws a vertical line at each step to both sides; horizontal lines are drawn
        // once, on the i == 0 pass.
        g.fillRect((int)(-i-t), (int)(-h), r, (int)(2 * h));
        g.fillRect((int)(i-t),  (int)(-h), r, (int)(2 * h));
        if ( i == 0 )
          for (j = 0; j <= h; j += gridSize * unit) {
            g.fillRect((int)(-w), (int)(-j-t), (int)(2 * w), r);
            g.fillRect((int)(-w), (int)(j-t),  (int)(2 * w), r);
          }
      }
    }
  }

  /**
   * Draws only when tg allows it. Other shapes are drawn first and points last so points stay on
   * top, followed by the shape in progress, the cursor point and the preview image.
   */
  public void drawShapes(Graphics g, Dimension d) {
    if ( !tg.repaint ) return;
    Shape.menuTool = menuTool;
    it.drawImages(g);
    Shape shape = it.sht.First();
    while (shape != null) {
      if ( shape.visible &&
           shape != xAxis && shape != yAxis && shape.type != Shape.POINT )
        shape.draw(g, d, unit);
      shape = it.sht.Next();
    }
    shape = it.sht.First();
    while (shape != null) {
      if ( shape.visible &&
           shape != xAxis && shape != yAxis && shape.type == Shape.POINT )
        shape.draw(g, d, unit);
      shape = it.sht.Next();
    }
    // A shape in progress is drawn once it has two columns, or when there is no cursor point to
    // stand in for it.
    if (actionShape != null && actionShape.matrix != null &&
        (actionShape.matrix.cols > 1 || actionPoint == null) )
      actionShape.draw(g, d, unit);
    if (actionPoint != null && actionPoint.visible)
      actionPoint.draw(g, d, unit);
    if (transformShape != null)
      transformShape.draw(g, d, unit);
  }

  // Window Listener implementation
  public void windowClosing(WindowEvent windowevent) {
    // Closing this frame stops the interpreter. Closing an editor from edit() hands its text back
    // to the interpreter according to the window title.
    if ( windowevent.getSource() == this ) {
      geoStop();
    } else if ( windowevent.getSource() instanceof JFrame ) {
      // The editor is found as the view of the first scroll pane in the content pane.
      JFrame frame = (JFrame)windowevent.getSource();
      String name = frame.getTitle();
      Component [] cmp = frame.getContentPane().getComponents();
      int i = 0;
      while (i < cmp.length) {
        if ( cmp[i] instanceof JScrollPane ) {
          JEditorPane editor = (JEditorPane)(((JScrollPane)cmp[i]).getViewport().getView());
          // Carriage returns become newlines, so text typed on any platform splits into lines the
          // same way.
          String text = editor.getText();
          while (text.indexOf("\r") != -1)
            text = text.replace('\r', '\n');

          // Batch text is loaded and run, the dump view is ignored, and program text replaces the
          // stored body of the program named after "pgm ".
          if ( name.startsWith("GeoTools Batch") ) {
            it.load(text, false);
          } else if ( name.equals("GeoTools Dump") ) {
            return;
          } else if ( name.startsWith("pgm ") ) {
            CSub currentSub = it.st.findSub(name.substring(4));
            if ( currentSub != null ) {
              currentSub.setValue(text);
            }
          } else return;

          return;
        }
        i++;
      }
    }
  }

  public void windowOpened(WindowEvent windowevent) {
  }

  /**
   * Disposing the main window also stops the interpreter thread.
   */
  public void windowClosed(WindowEvent windowevent) {
    if ( windowevent.getSource() == this ) {
      geoStop();
    }
  }

  public void windowIconified(WindowEvent windowevent) {
  }

  public void windowDeiconified(WindowEvent windowevent) {
  }

  public void windowActivated(WindowEvent windowevent) {
  }

  public void windowDeactivated(WindowEvent windowevent) {
  }

  /**
   * Returns null if the resource lookup fails.
   */
  public URL getResourceURL(String s) {
    URL url = null;
    try {
      url = getClass().getResource(s);
    }
    catch (Exception e) {
      System.out.println(e.toString());
    }
    return url;
  }

  /**
   * Opens the command box to 85 percent of the split or collapses it fully, keeping menu state 31
   * in step; nothing happens without the split.
   */
  public void CommandWindow(boolean b) {
    if ( split == null ) return;
    menuTool.setState(31, b);
    if ( b ) {
      split.setDividerLocation(.85);
      split.setResizeWeight(.85);
      pack();
      show();
      split.repaint();
    } else {
      split.setDividerLocation(1.0d);
      split.setResizeWeight(1);
      pack();
      validate();
      show();
      split.repaint();
    }
  }

  /**
   * Picks a spot under (fx, fy) for a new label of height h pixels, stepping down past points and
   * calculations already there.
   */
  public Matrix findSpot(double fx, double fy, int h) {
    double dh = h / unit;
    // The search starts 2.5 label heights below; with h = 12 and unit 17.75 one height is about
    // 0.68 units, so the first try is about 1.69 units lower.
    double y = fy - 2.5 * dh;
    double minY = -(tg.size().height / 2) / unit;
    boolean cont = true;
    // Each occupied spot moves the try down another 1.5 heights, until the bottom edge of the
    // panel.
    while (cont && y > minY) {
      cont = it.sht.findPoint(true, fx, y, unit) != null;
      if ( !cont ) {
        Shape s = it.selectMatrix(Interpreter.LAST_MATCH, fx, y);
        if ( s != null && s.type == Shape.CALCULATION )
          cont = true;
      }
      if ( cont ) {
        y -= 1.5 * dh;
      }
    }
    // If no free spot is found before the bottom, the first try is used anyway.
    if ( y <= minY ) y = fy - 2.5 * dh;

    return new Matrix(fx, y);
  }

  /**
   * Records every change made in the shape style window in alter; an id with both bits 0x01 and
   * 0x40 set also turns on menu state 122125.
   */
  public void doStyle(int act, String name) {
    if ( (act & 0x41) == 0x41 )
      menuTool.setState(122125, true);
    alter.put(new Integer(act), name);
  }

  /**
   * Only the grid size entry (123041) is read; a value that does not parse leaves tempGridSize
   * unchanged.
   */
  public void doGridStyle(int act, String name) {
    if ( act == 123041 ) {
      try {
        tempGridSize = Integer.parseInt(name);
      } catch (Exception e) {
      }
    }
  }

  public void doDefaultStyle(int act, String name) {
    if ( (act & 0x41) == 0x41 )
      menuTool.setState(244125, true);
  }

  /**
   * Makes the selection match the highlighted names in the object list; hidden shapes that get
   * chosen are made visible.
   */
  private void listSelectionChange() {
    int i;
    it.sht.resetSelected();
    Object [] seek = selItems.getSelectedValues();
    for (i = 0; i < seek.length; i++) {
      Shape s = it.sht.lookup((String)seek[i]);
      if (s != null) {
        s.selected = true;
        if (!s.visible) s.visible = true;
      }
    }
    tg.repaint();
  }

  /**
   * Central dispatcher for action codes from menus, toolbars, keys and the constructor. Cases that
   * start a mouse mode return early; all others fall through to go(97) at the end, which clears
   * any mouse action.
   */
  public void go(int act, String name) {
    boolean r = false;
    String input;
    Shape shape;
    switch(act) {
      case 94:  destroy(); break; // Quit
      case 95:  reset(); setTitle(title); break; // New

      // Measurement codes: selected points, or selected segments chained into a path, become a
      // calculation over a polygon or an angle; every other selected shape reports through info().
      case 33:
      case 34:
      case 39:
      case 40:
      case 48:
      case 62:
      case 70:
      case 100:
      {
        Vector pts = new Vector();
        actionShape = it.sht.First();
        r = false;
        int types = Shape.POINT;
        int segCount = 0;
        while (actionShape != null) {
          // Code 70 never collects points, so its points are reported one by one through info().
          if ( act != 70 &&
               actionShape.visible && actionShape.selected &&
               actionShape.type == Shape.POINT ) {
            // A point after segment input restarts the list as a point list.
            if ( types != Shape.POINT ) {
              pts.clear();
              types = Shape.POINT;
            }
            pts.addElement(actionShape);
          } else if ( actionShape.visible && actionShape.selected &&
                      actionShape.type != Shape.CALCULATION ) {
            actionShape.info(act, name, this);
            r = true;
            // Segments are chained only while the list is empty or was built from segments.
            if ( actionShape.type == Shape.SEGMENT &&
                 actionShape.pts != null &&
                 (types == Shape.SEGMENT || pts.size() == 0) ) {
              types = Shape.SEGMENT;
              boolean b0 = pts.contains(actionShape.pts[0]);
              boolean b1 = pts.contains(actionShape.pts[1]);
              // If the list has two points and this segment shares only the first of them, the
              // other end is put in front. Example: BA then BC gives C, B, A, which keeps B in the
              // middle for an angle.
              if ( pts.size() == 2 && (b0 ^ b1) &&
                   (( b0 && pts.indexOf(actionShape.pts[0]) == 0) ||
                    ( b1 && pts.indexOf(actionShape.pts[1]) == 0)) )
                pts.insertElementAt((b0 ? actionShape.pts[1] : actionShape.pts[0]), 0);
              else {
                if ( !b0 ) pts.add(actionShape.pts[0]);
                if ( !b1 ) pts.add(actionShape.pts[1]);
              }
              segCount++;
            } else if ( types == Shape.SEGMENT ) {
              types = Shape.POINT;
              pts.clear();
            }
          }
          actionShape = it.sht.Next();
        }

        // Only codes 48, 34 and 33 use segment chains, and they need at least three points.
        if ( types == Shape.SEGMENT &&
             act != 48 &&
             act != 34 &&
             act != 33 ) {
          pts.clear();
        }

        if ( types == Shape.SEGMENT && pts.size() < 3 ) {
          pts.clear();
          r = true;
        }
        // Point lists need two points for 39 and 40 and three for 48, 34 and 33.
        if ( types == Shape.POINT && act != 70 &&
             pts.size() > 0 ) {
          if ( pts.size() < 2 && (act == 39 ||
               act == 40) )
            pts.clear();
          if ( pts.size() < 3 && (act == 48 ||
               act == 34 || act == 33) )
            pts.clear();
          r = true;
        }
        if ( pts.size() > 0 ) {
          String ac = "";
          for (int i = 0; i < pts.size(); i++) {
            actionShape = (Shape)(pts.elementAt(i));
            ac += actionShape.name() + " ";
          }
          ac = ac.trim();
          if ( act == 34 ) name = "perim";
          // Two segments sharing a vertex, under code 48, give an angle measure at the middle
          // point; other lists give a polygon calculation with the name as function.
          boolean isAngle = act == 48 && segCount == 2 && pts.size() == 3;
          if ( isAngle ) actionShape = (Shape)(pts.elementAt(1));
          // The calculation is placed with findSpot, below the last point or the angle's vertex.
          Calculation.newCalc(this, "[" + name +
              (isAngle ? " [figure ["
               : " [polygon [") +
              ac.trim() + "]]]",
              (isAngle ? "m\\angle " : "\\mbox{" + name + "} ") +
              ac + " =",
              findSpot(actionShape.x(0), actionShape.y(0), actionShape.font.getSize()));
          pts.clear();
          pts = null;
          r = true;
        }
        // Nothing was measured, so the coordinate action (1) and move cursor are set; otherwise
        // dependents are recomputed.
        if ( !r ) {
          actionCommand = 1;
          tg.setCursor(new Cursor(Cursor.MOVE_CURSOR));
          tg.repaint();
        } else
          it.recalc();
        break;
      }

      case 8:
      case 9:
      case 10:
      case 11:
      case 12:
      case 13:
      case 14:
      case 15:
      case 16:
      // Turtle commands return here, so go(97) does not run after them.
      case 20: processLogo(act, name); return;

      // The text in name is queued as a command, the same as typing it.
      case 2:     // a DO menu item
      case 121:   // a script button
        it.queue(name);
        break;

      // Every hidden shape except the axes is shown again and selected, so the user can see which
      // shapes were hidden.
      case 1:   //Show all
        it.sht.resetSelected();
        shape = it.sht.First();
        while (shape != null) {
          if ( !shape.visible && shape != xAxis && shape != yAxis ) {
            shape.visible = true;
            shape.selected = true;
          }
          shape = it.sht.Next();
        }
        break;

      case 84:
      case 85:
      case 86:
      case 87:
      case 88:
      case 89:
      case 90:
      case 92:
      // Drawing codes return, so the mode set by processDraw is kept.
      case 133: processDraw(act); return;

      // The flag is the opposite of the menu check state.
      case 126: Shape.labelsOn = !menuTool.getState(126); break;
      case 127: Shape.coordsOn = !menuTool.getState(127); break;

      case 50: deleteSelected(); break;
      case 42:  xAxis.visible = menuTool.getState(act);
                yAxis.visible = xAxis.visible;
                tg.resetImage();
                tg.repaint(); repaint();
                break;
      // The grid size is asked for only when the menu item is checked; a cancelled or bad input
      // keeps the old size.
      case 41:
        if ( menuTool.getState(act) ) {
          String size =
              (String) JOptionPane.showInputDialog(this, "New Grid Size: ",
                  "Setting Grid Size",
                  JOptionPane.QUESTION_MESSAGE,
                  null, null,
                  Double.toString(gridSize));
          if (size != null) {
            try {
              gridSize = (int) Double.parseDouble(size);
            } catch (Exception szerr) {}
          }
        }
        tg.resetImage();
        tg.repaint();
        repaint();
        break;
      case 67:
      {
        // The user gives the largest x shown; unit becomes half the panel width over it. For
        // example a half width of 300 with input 10 gives 30 pixels per unit.
        int w = tg.getSize().width / 2;
        String width =
            (String) JOptionPane.showInputDialog(this,
                "Window Scale (Maximum X-coordinate): ",
                "Setting Window Scale",
                JOptionPane.QUESTION_MESSAGE,
                null, null,
                Double.toString( Math.round(w / unit)));
        if (width != null) {
          try {
            double sz = Double.parseDouble(width);
            if ( w > 0 ) unit = w / sz;
          } catch (Exception winderr) {}
          tg.resetImage();
          tg.repaint();
        }
      }
        break;

      case 32:
      {
        // The panel is repainted only if a new calculation was made.
        Shape calc = Calculation.newCalc(this);
        if ( calc != null )
          tg.repaint();
        break;
      }

      // 66 opens the line colour chooser and 65 the fill colour chooser.
      case 66: c.setVisible(true); c.requestFocus(); break;
      case 65: fc.setVisible(true); fc.requestFocus(); break;

      // A loaded file replaces the drawing, and its file name is added to the title.
      case 68:
      {
        input = Geo_2.fileIO.readFile(1);
        if (input != null) {
          String filename = Geo_2.fileIO.getName();
          it.load(input, true);
          if ( filename != null )
            setTitle(title + ": " + filename);
        }
        tg.repaint();
        repaint();
        break;
      }

      case 64:
      {
        // Edits the shown labels of the selected shapes in a modal table; nothing happens with no
        // selection.
        Vector selShapes = new Vector();
        actionShape = it.sht.First();
        while (actionShape != null) {
          if ( actionShape.selected ) selShapes.add(actionShape);
          actionShape = it.sht.Next();
        }
        if ( selShapes.size() == 0 ) break;
        String names[][] = new String[selShapes.size()][2];
        for (int i = 0; i < names.length; i++) {
          actionShape = (Shape)(selShapes.elementAt(i));
          names[i][0] = actionShape.name;
          names[i][1] = actionShape.showName;
          if ( names[i][1] == null ) names[i][1] = new String(names[i][0]);
        }
        // show() blocks until the modal dialog closes, and JTable writes cell edits back into the
        // names array, which is read after it closes.
        JDialog dialog = new JDialog(this, "Edit Shape Labels", true);
        String [] colNames = {"Name", "Label"};
        dialog.getContentPane().add(new JScrollPane(
            new JTable(names, colNames) {
              public boolean getRowSelectionAllowed() { return false; }
              public boolean isCellEditable(int r, int c) {
                return c != 0;
              }
            }));
        dialog.setSize(200, 200);
        dialog.validate();
        dialog.show();
        // Only changed labels are stored, trimmed, and shown.
        for (int i = 0; i < names.length; i++) {
          actionShape = (Shape)(selShapes.elementAt(i));
          if ( names[i][1] != null &&
               ((actionShape.showName != null &&
                 !names[i][1].equals(actionShape.showName)) ||
                (actionShape.showName == null &&
                 !names[i][1].equals(actionShape.name))) ) {
            actionShape.showName = names[i][1].trim();
            actionShape.label = true;
          }
        }
        dialog.dispose();
        selShapes.clear(); selShapes = null;
        tg.repaint();
        break;
      }

      case 29:  //HELP
      {
        // "help" opens the page for the example named in the title after ": "; any other name is
        // used with its spaces removed.
        if ( name.equalsIgnoreCase("help") ) {
          name = getTitle();
          int n = name.indexOf(':');
          if ( n > 0 ) {
            name = MenuTool.deleteChar(name.substring(n+2), ' ');
          }
        } else {
          name = MenuTool.deleteChar(name, ' ');
        }
        Geo_2.fileIO.help(course, name);
        break;
      }

      case 69:
        // The saved text starts with a header line naming the mode, coordinate or synthetic,
        // before the interpreter's dump.
        Geo_2.fileIO.saveToFile(null, (coordState ? "# Coordinate\n" : "# Synthetic\n") + it.dump(), 1);
        break;
      // The command window follows the menu check state.
      case 31:
        CommandWindow(menuTool.getState(31));
        menuBar.repaint();
        repaint();
        break;

      case 110:  //Choice select for Items.
      {
        // Names are listed in reverse order of it.sht, so the newest shape is at the top; each
        // shape's visibility is saved in wasVisible.
        Object [] nameArray = new Object[it.sht.size()];
        shape = it.sht.First();
        int i = nameArray.length - 1;
        while (shape != null && i >= 0) {
          shape.wasVisible = shape.visible;
          nameArray[i] = shape.name;
          shape = it.sht.Next(); i--;
        }
        selItems = new JList(nameArray);
        JScrollPane listScroller = new JScrollPane(selItems);
        // Runs of selected shapes become selection intervals in the list, including a run that
        // reaches the end.
        i = -1;
        int lastI = -1;
        while (i < nameArray.length - 1) {
          Shape s = it.sht.lookup((String)nameArray[++i]);
          if ( s != null )
            if ( s.selected && lastI == -1 ) {
              lastI = i;
            } else if ( !s.selected && lastI != -1 ) {
              selItems.addSelectionInterval(lastI, i-1);
              lastI = -1;
            }
        }
        if ( lastI != -1 )
          selItems.addSelectionInterval(lastI, nameArray.length-1);
        // Any later change in the list selection is applied to the shapes at once.
        selItems.addListSelectionListener(new ListSelectionListener() {
          public void valueChanged(ListSelectionEvent e) { listSelectionChange(); }
        });
        JFrame choiceFrame = new JFrame("Select Object(s)");
        choiceFrame.addWindowListener(CPMP.windowWatcher);
        choiceFrame.getContentPane().setLayout(new BorderLayout());
        choiceFrame.getContentPane().add(new JLabel("All highlighed shapes will be selected."), BorderLayout.NORTH);
        choiceFrame.getContentPane().add(listScroller, BorderLayout.CENTER);
        choiceFrame.setSize(200, 400);
        choiceFrame.pack();
        choiceFrame.validate();
        choiceFrame.show();
        it.lastresult = null;
        break;
      }

      case 99:   // Print
      {
        int n = 2;
        Component [] cs = new Component[n];
        cs[0] = tg;
        cs[1] = commandBox;
        if ( n > 2 ) cs[2] = infoText;
        PrintUtilities pUtil = new PrintUtilities(cs);
        pUtil.doPrint();
        break;
      }

      // Opens the page given by resource name, defaulting to name plus ".html".
      case 114:
        FileIO.showURL(Geo_2.primitives.getResourceString(name, name + ".html"));
        break;

      // Each of these codes opens a separate tool in a Custom window with the given name.
      case 115: new Custom(new AngleSum_2(), name);
                break;

      case 116: new Custom(new Tess_2(), name);
                break;

      case 117: new Custom(new LansanorApplet(), name);
                break;
      case 119: { TriangleApplet t = new TriangleApplet(false); t.parent = new Custom(t, name); }
                break;
      // Shape style window. "default..." names edit the defaults for new shapes with offset
      // 244000; otherwise the selected shapes are edited with offset 122000.
      case 122:  //  Custom for Shape Style
      {
        alter.clear();
        int add = 122000;
        // Offset 244000 is twice 122000, so the same check ids 64, 70 and 125 serve both windows.
        if ( name.startsWith("default") ) {
          add = 2 * add;
          menuTool.setState(add + 64, Shape.defaultLabelStatus);
          menuTool.setState(add + 70, Shape.defaultCoordStatus);
          menuTool.setState(add + 125, Shape.defaultFillStatus);
          defaultStyle.setLineSize(Shape.defaultLineWidth);
          defaultStyle.setFontSize(Shape.defaultFont.getSize());
          defaultStyle.setColor(Shape.defaultColor);
          defaultStyle.setFillColor(Shape.defaultFillColor);
          defaultStyle.setDigits(Shape.defaultDigits);
          defaultStyle.show();
          // A cancelled window leaves the defaults as they were.
          if ( !defaultStyle.isOK() ) break;
          Shape.defaultLineWidth = defaultStyle.getLineSize();
          if ( Shape.defaultFont.getSize() != defaultStyle.getFontSize() )
            Shape.defaultFont = new Font(defaultFont.getName(), defaultFont.getStyle(), defaultStyle.getFontSize());
          Shape.defaultColor = defaultStyle.getColor();
          Shape.defaultFillColor = defaultStyle.getFillColor();
          Shape.defaultLabelStatus = menuTool.getState(add + 64);
          Shape.defaultCoordStatus = menuTool.getState(add + 70);
          Shape.defaultFillStatus = menuTool.getState(add + 125);
          Shape.defaultDigits = defaultStyle.getDigits();
          alter.clear();
          break;
        }
        // The first selected shape fills the window; with no selection nothing opens.
        actionShape = it.sht.First();
        while (actionShape != null && !actionShape.selected)
          actionShape = it.sht.Next();
        if ( actionShape == null ) break;
        menuTool.setState(add + 64, actionShape.label);
        menuTool.setState(add + 70, actionShape.coord);
        menuTool.setState(add + 125, actionShape.fill);
        menuTool.setState(add + 63, actionShape.visible);
        shapeStyle.setLineSize(actionShape.lineWidth);
        shapeStyle.setColor(actionShape.color);
        shapeStyle.setFillColor(actionShape.fillColor);
        shapeStyle.setFontSize(actionShape.font.getSize());
        shapeStyle.setDigits(actionShape.digits);
        // alter is cleared right before showing, so only edits made in this window count.
        alter.clear();
        shapeStyle.show();
        if ( !shapeStyle.isOK() ) {
          alter.clear(); // Clear all changes
          break;
        }
        // Each change recorded in alter is applied to every selected shape; untouched properties
        // keep each shape's own value.
        actionShape = it.sht.First();
        while (actionShape != null) {
          if ( actionShape.selected ) {
            if ( alter.containsKey(new Integer(add+64)) ) actionShape.label = menuTool.getState(add + 64);
            if ( alter.containsKey(new Integer(add+70)) ) actionShape.coord = menuTool.getState(add + 70);
            if ( alter.containsKey(new Integer(add+125)) ) actionShape.fill = menuTool.getState(add + 125);
            if ( alter.containsKey(new Integer(add+63)) ) actionShape.visible = menuTool.getState(add + 63);
            if ( alter.containsKey(new Integer(MyStyle.LINESIZE)) ) actionShape.lineWidth = shapeStyle.getLineSize();
            if ( alter.containsKey(new Integer(MyStyle.COLOR)) ) actionShape.color = shapeStyle.getColor();
            if ( alter.containsKey(new Integer(MyStyle.FILLCOLOR)) ) actionShape.setFillColor(shapeStyle.getFillColor());
            if ( alter.containsKey(new Integer(MyStyle.DIGITS)) ) actionShape.digits = shapeStyle.getDigits();
            if ( alter.containsKey(new Integer(MyStyle.FONTSIZE))
                 && actionShape.font.getSize() != shapeStyle.getFontSize() )
              actionShape.font = new Font(actionShape.font.getName(), actionShape.font.getStyle(), shapeStyle.getFontSize());
          }
          actionShape = it.sht.Next();
        }
        tg.repaint();
        alter.clear();
        break;
      }
      // Grid style window: fills it from the current grid and axis settings and applies them only
      // on OK.
      case 123:  //  Custom for Grid Style
      {
        alter.clear();
        int ga = 123000;
        // -1 means the grid size was not changed in the window.
        tempGridSize = -1;
        menuTool.setState(ga + 41, gridOn);
        menuTool.setState(ga + 42, axesOn);
        gridStyle.setColor(gridColor);
        gridStyle.setLineSize(gridThickness);
        gridStyle.setLineStyle((gridType == Shape.POINT ? MyStyle.POINT : MyStyle.LINE));
        gridStyle.show();
        if ( !gridStyle.isOK() )
          alter.clear(); // Clear all changes
        else {
          gridOn = menuTool.getState(ga + 41);
          gridColor = gridStyle.getColor();
          gridType = (gridStyle.getLineStyle() == MyStyle.POINT ? Shape.POINT : Shape.LINE);
          gridThickness = gridStyle.getLineSize();
          axesOn = menuTool.getState(ga + 42);
          xAxis.visible = axesOn;
          yAxis.visible = axesOn;
          // Axes take their style from the grid: for a line grid, one pixel wider than the grid
          // lines.
          if (axesOn) {  //Set axis style based on grid style
            xAxis.lineWidth = gridThickness + (gridType == Shape.POINT ? 0 : 1);
            yAxis.lineWidth = xAxis.lineWidth;
            // Axes wider than one pixel are filled in the grid colour and get the outline colour
            // returned by Transparent.On; thin axes use a plain colour, darker for line grids.
            if (xAxis.lineWidth > 1) {
              xAxis.fillColor = gridColor;
              yAxis.fillColor = xAxis.fillColor;
              xAxis.color = Transparent.On(gridColor);
              yAxis.color = xAxis.color;
              xAxis.fill = true;
              yAxis.fill = true;
            } else {
              xAxis.color = (gridType == Shape.POINT ? gridColor : gridColor.darker());
              yAxis.color = xAxis.color;
              xAxis.fill = false;
              yAxis.fill = false;
            }
          }
          if ( tempGridSize != -1 ) gridSize = tempGridSize;
          tg.resetImage();
          tg.repaint();
        }
        break;
      }

      // Opens the rotation tool for this course at 600 by 400.
      case 151: {
        Custom tool6 = new Custom(new PaRotation(course), name);
        tool6.setSize(600, 400);
        break;
      }

      case 36:
      case 37:
      case 38:
      case 44:
      case 51:
      case 52:
      case 53:
      case 54:
      case 111:
      // Transform codes return, so the armed mouse action is not cleared by go(97).
      case 112: processAction(act, name); return;

      // The main reset for mouse actions; it clears the same fields as mouseDone.
      case 97:  // Cancel any mouse action
        actionCommand = 0;
        actionShape = null;
        actionPoint = null;
        transformShape = null;
        tg.setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
        tg.repaint();
        return;

      case 98:  // Load example
      {
        // Example names map to resource files with spaces turned into underscores and ".txt"
        // added.
        String filename = Geo_2.primitives.getResourceString("ExamplesFolder", "/resources/examples/")
            + name.replace(' ', '_') + ".txt";
        input = Geo_2.fileIO.readResourceFile(this, filename);
        if ( input != null ) {
          it.load(input, true);
          setTitle(title + ": " + name);
        }
        // If commands are still queued, it waits 200 ms before moving the caret to the top and
        // focusing the canvas.
        if ( !it.queue.isEmpty() ) {
          try {
            Thread.sleep(200L);
          } catch (Exception serr) {}
        }
        commandBox.ta.setCaretPosition(0);
        tg.requestFocus();
        break;
      }

      // Undo deletes the newest shape in it.sht, never an axis.
      case 101:  // Undo
      {
        it.sht.resetSelected();
        Shape s = it.sht.Last();
        if ( s != xAxis && s != yAxis && s != null ) {
          s.selected = true;
          deleteSelected();
        }
        break;
      }

      // 102 also clears each shape's frame and then goes on to 103.
      case 102:
        for (shape = it.sht.First(); shape != null; shape = it.sht.Next()) {
          shape.frame = null;
        }
        // fall through
      case 103:
        if ( split2 != null ) {
          split2.setDividerLocation(1.0d);
        }
        repaint();
        break;

      case 104: hideSelected(); break;

      case 107:  // Add a command to the DO menu
      {
        // The last menu is reused if it is the DO menu, otherwise a DO menu is added; a name
        // already present is skipped.
        JMenu doMenu = menuBar.getMenu(menuBar.getMenuCount() - 1);
        if ( !doMenu.getText().equals("DO") ) {
          doMenu = new JMenu("DO");
          menuBar.add(doMenu);
        } else {
          for (int i = doMenu.getItemCount() - 1; i >= 0; i--) {
            if ( name.equals(doMenu.getItem(i).getText()) )
              return;
          }
        }
        JMenuItem item = new JMenuItem(name);
        doMenu.add(item);
        // The new item sends code 2 with its name, which queues that name as a command.
        item.addActionListener(new Actions(this, 2, name));
        validate();
        pack();
        show();
        menuBar.repaint();
        repaint();
        break;
      }

      case 128:
        input = (String) JOptionPane.showInputDialog(this,
            "Reflect Across Line through orign and (x, y) [Example 1, 1]:", "Reflect By",
            JOptionPane.QUESTION_MESSAGE, null, null, null);
        // Input must be "h, k". A cancelled dialog or bad input throws and nothing is changed;
        // dependents are recomputed in either case.
        try {
          double h = Double.parseDouble(input.substring(0, input.indexOf(',')).trim());
          double k = Double.parseDouble(input.substring(input.indexOf(',') + 1).trim());
          // A hidden, non-dependent line from the origin to (h, k) serves as the mirror for every
          // selected shape.
          Matrix m = new Matrix(0.0, 0.0);
          m.set(0, 1, h);
          m.set(1, 1, k);
          actionShape = new Shape(Shape.LINE, "Reflect_Using_" + h + '_' + k, m);
          actionShape.command = actionShape.matrix.toString();
          actionShape.dependent = false;
          it.sht.add(actionShape);
          performFixTransform(36, "reflect", actionShape, actionShape.command);
          actionShape.selected = false;
          actionShape.visible = false;
          actionShape = null;
          actionPoint = null;
          tg.repaint();
        } catch (Exception e) {}
        it.recalc();
        break;

      case 129:
        input = (String) JOptionPane.showInputDialog(this, "Traslate by (h, k) [Example 2, 3]: ",
            "Translate By", JOptionPane.QUESTION_MESSAGE, null, null, null);
        try {
          double h = Double.parseDouble(input.substring(0, input.indexOf(',')).trim());
          double k = Double.parseDouble(input.substring(input.indexOf(',') + 1).trim());
          Matrix m = new Matrix(0.0, 0.0);
          m.set(0, 1, h);
          m.set(1, 1, k);
          // A hidden segment from the origin to (h, k) is the translation vector.
          actionPoint = new Shape(Shape.SEGMENT, "Translate_by_" + h + '_' + k, m);
          actionPoint.dependent = false;
          actionPoint.command = "segment " + actionPoint.matrix.toString();
          it.sht.add(actionPoint);
          performFixTransform(37, "translate", actionPoint, "[" + input + "]");
          actionPoint.selected = false;
          actionPoint.visible = false;
          actionPoint = null;
          tg.repaint();
        } catch (Exception e) {}
        it.recalc();
        break;

      case 130:
        input = (String) JOptionPane.showInputDialog(this, "Rotate by angle measure: ", "Rotate By",
            JOptionPane.QUESTION_MESSAGE, null, null, null);
        try {
          // Degrees are converted to radians for the helper angle.
          double rot = Double.parseDouble(input) * Math.PI / 180.0;
          // The helper angle has both arms 100 pixels long, with its vertex at the origin: one arm
          // on the positive x axis and one at the given angle.
          Matrix m = new Matrix(100.0 / unit, 0.0);
          m.set(0, 1, 0.0);
          m.set(1, 1, 0.0);
          m.set(0, 2, 100.0 * Math.cos(rot) / unit);
          m.set(1, 2, 100.0 * Math.sin(rot) / unit);
          actionShape = new Shape(Shape.ANGLE, "Rotate_by_" + input.trim(), m);
          actionShape.command = "angle " + actionShape.matrix.toString();
          it.sht.add(actionShape);
          performFixTransform(38, "rotate", actionShape, input);
          actionShape.selected = false;
          actionShape.visible = false;
          actionShape = null;
          tg.repaint();
        } catch (Exception e) {}
        it.recalc();
        break;

      case 131:
        input = (String) JOptionPane.showInputDialog(this, "Scale by factor: ", "Scale By",
            JOptionPane.QUESTION_MESSAGE, null, null, null);
        try {
          double scale = Double.parseDouble(input);
          // Helper points on the x axis at 0, 100 pixels and 100 times scale pixels, so the third
          // point's distance is scale times the second's; for scale 2 the distances are 100 and
          // 200 pixels.
          Matrix m = new Matrix(0.0, 0.0);
          m.set(0, 1, 100.0 / unit);
          m.set(1, 1, 0.0);
          m.set(0, 2, 100.0 * scale / unit);
          m.set(1, 2, 0.0);
          // Negative factors use "Neg_" with the absolute value in the helper's name.
          actionShape = new Shape(Shape.SHAPE,
              scale >= 0.0 ? "Scale_by_" + scale : "Scale_by_Neg_" + Math.abs(scale), m);
          actionShape.command = "figure " + actionShape.matrix.toString();
          it.sht.add(actionShape);
          performFixTransform(44, "scale", actionShape, input);
          actionShape.visible = false;
          actionShape.selected = false;
          actionShape = null;
          tg.repaint();
        } catch (Exception e) {}
        it.recalc();
        break;

      case 132:  // Instructions for the current example
      {
        String sname = getTitle();
        // Works only when the title holds ": " followed by an example name; the page is the
        // matching ".html" file in the examples folder.
        if ( sname.indexOf(':') < 0 ) break;
        sname = sname.substring(sname.indexOf(':') + 2).replace(' ', '_');
        URL page = getClass().getResource(
            Geo_2.primitives.getResourceString("ExamplesFolder", "/resources/examples/")
            + sname + ".html");
        JFrame instr = new JFrame("Instructions");
        instr.addWindowListener(CPMP.windowWatcher);
        instr.getContentPane().setLayout(new BorderLayout());
        JToolBar toolbar = Geo_2.toolBar.getToolBar(this, "InstructionsBar", null);
        if ( toolbar != null )
          instr.getContentPane().add(toolbar, BorderLayout.NORTH);
        try {
          // The page is read before the window is laid out: loaded in the background, as an
          // HTML page is by default, its layout could race with the loading and never end.
          JEditorPane text = new JEditorPane();
          text.setContentType("text/html");
          ((javax.swing.text.html.HTMLDocument) text.getDocument()).setBase(page);
          text.read(page.openStream(), text.getDocument());
          text.setEditable(false);
          text.setSize(getSize());
          instr.getContentPane().add(new JScrollPane(text), BorderLayout.CENTER);
          instr.setSize(600, 600);
          instr.validate();
          instr.show();
        } catch (Exception ei) {}
        break;
      }

      case 138:
      case 148:  // Vector sum or dot product
      {
        // Collects the selected vectors. 148 is a dot product and needs exactly two; 138 adds two
        // or more vectors head to tail.
        Vector vs = new Vector();
        actionShape = it.sht.First();
        while (actionShape != null) {
          if ( actionShape.selected && actionShape.type == Shape.VECTOR )
            vs.addElement(actionShape);
          actionShape = it.sht.Next();
        }
        if ( vs.size() > 1 && (vs.size() == 2 || act != 148) ) {
          Shape cv = (Shape)vs.elementAt(0);
          if ( vs.size() == 2 && act == 148 ) {
            Shape cv2 = (Shape)vs.elementAt(1);
            try {
              // The dot product calculation is placed at the average of the two vectors' matrices.
              Calculation.newCalc(this,
                  "[dot " + cv.name + " " + cv2.name + "]",
                  cv.name() + " \\cdot " + cv2.name() + " = ",
                  cv.matrix.copy().add(cv2.matrix).scaler('*', 0.5));
            } catch (Exception cd) {}
            repaint();
            break;
          }
          // Each step builds a vector from the running sum's start to its end translated by the
          // next vector; only the final sum stays visible.
          for (int i = 1; i < vs.size(); i++) {
            name = Geo_2.result + (it.rn++);
            Shape nv = (Shape)vs.elementAt(i);
            try {
              it.execute("let " + name + "= [vector [ [col 0 " + cv.name
                  + "] [translate [col 1 " + cv.name + "] " + nv.name + "]]]");
              cv = it.sht.findShape(name);
              cv.visible = i == vs.size() - 1;
              cv.label = false;
            } catch (Exception e) {
              // A failed step ends the loop.
              i = vs.size();
            }
          }
          repaint();
          break;
        }
        vs = null;
        break;
      }

      case 149:
      {
        // Opens a spreadsheet model for this course.
        TelbeRix_2 model = new TelbeRix_2(TelbeRix_2.SPREADSHEET, course, null);
        model.custom(72);
        break;
      }

      case 150: new Custom(new ValdanoApplet(), name);
                break;

      // 152 copies the canvas image; 153 saves it as a GIF.
      case 152: PrintUtilities.copy(this, tg);
                break;

      case 153:
      {
        String sGIF = GifEncoder.encodeAsString(this, tg);
        if ( sGIF != null )
          Geo_2.fileIO.saveToFile("Untitled.gif", sGIF, 2);
        break;
      }

      default:
        // These codes go to the shared tool object after 200 is taken off, for example 244 becomes
        // 44.
        if ( act == 244 || act == 246 || act == 329 ) {
          if ( CPMP.tools != null )
            ((ActionInterface)CPMP.tools).go(act-200, name);
        }
    }

    // Ends every case that breaks rather than returns.
    go(97, "");
  } // go

}  // end class GeoFrame
