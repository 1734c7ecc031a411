/*
 * Plots one or more DefinedFunction objects in a Swing panel and keeps a range-settings panel,
 * parameter sliders and optional value tables in step with the plot. The constructor works out a
 * display type from the compiled function's parameter count and flags, builds the menu and
 * toolbar, and creates the range text fields. updateGraph then builds the sliders and either a
 * ScatterPlotPanel (2D and implicit 2D) or a PaViewer (3D types). Most user actions (field edits,
 * slider moves, list and check box changes, menu commands through go, zoom-box drags) write into
 * tfv or view state and end in recompute. recompute evaluates the functions, pushes points or
 * parameters to the active view and refreshes any tables.
 */
package CAS;

import Grapher.Viewer.PaViewer;

import Spreadsheet.Graph.ScatterPlotPanel;

import Utilities.MenuTool;
import Utilities.Transparent;

import telraZo.CPMP;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.geom.Point2D;
import java.text.NumberFormat;
import java.util.Arrays;
import java.util.Dictionary;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JMenuBar;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JSlider;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.JToolBar;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import parser.CompiledFunction;
import parser.GeneralParameter;
import parser.node.FunctionNode;
import parser.node.LiteralNode;
import parser.node.Node;
import parser.node.VectorNode;

/**
 * Serves as its own listener for the range fields, the AutoFit check box, the style and lighting
 * lists, and the mouse events that come from the scatter plot panel.
 */
public class Graph extends JPanel
	implements ActionListener, ChangeListener, FocusListener, ListSelectionListener,
		MouseListener, MouseMotionListener
{
	/**
	 * Primary function, used for the tab title, the parser and parent access. When funs is built
	 * by addFunction it is element 0, and removeFunction moves this to the first remaining
	 * element.
	 */
	protected DefinedFunction function;
	/**
	 * Null means a single-function graph; otherwise it holds every plotted function, and
	 * getFunction, recompute and getVarName index into it.
	 */
	protected Vector funs;			// list of functions
	protected Component graph;		// actual graph object
	private JPanel sliders = null;	// slider bars
	protected FunTable funTable = null;		// table of values
	protected FunTable splitTable = null;	// table of values, split screen
	/**
	 * One of the Graph2D..Implicit3D constants, fixed in the constructor; type&1 selects the
	 * defaults row, so Graph2D 0 and Implicit2D 4 use row 0 while Graph3D 1 and Implicit3D 5 use
	 * row 1.
	 */
	public int type;					// graph type
	public boolean parametric, polar;	// for 2D graphs
	protected JTextField tf[];		// display of interval edges
	/**
	 * Parsed values of tf, by the same indices; recompute reads only these, so typed text takes
	 * effect only after actionPerformed or focusLost parses it.
	 */
	public double[] tfv;
	/**
	 * Pixel positions from mouse events on sp, so paint offsets them by sp's location.
	 */
	private int inX, inY, endX, endY;	// zoom box locations
	private boolean zoomBox = false;	// are we to make a zoom box
	/**
	 * Maps each parameter name to its JSlider and is kept across updateGraph calls, so slider
	 * positions survive rebuilds.
	 */
	protected Hashtable parameters = new Hashtable();	// table of slider vars
	/**
	 * Maps parameter name to the button beside its slider; adjustSliderRange looks a name up by
	 * its button.
	 */
	private Hashtable buttons = new Hashtable();		// table of slider buttons
	
	protected ScatterPlotPanel sp = null;
	private Grapher3D graph3D = null;					// 3D graph panel
	/**
	 * Indices into tf, tfv and every defaults row; there are FieldCount of them.
	 */
	public static final int minimumX = 0, maximumX = 1,
						minimumY = 2, maximumY = 3,
						minimumT = 4, maximumT = 5,
						deltaMesh = 6;
	private static final int FieldCount = 7;
	protected JCheckBox AutoFit;			// auto scale for 2D graphs, draw axes for 3D graphs
	/**
	 * Rows 0 and 1 are picked by type&1; rows 2 and 3 are picked by the GraphTrig and GraphDegrees
	 * constants in go's trig zoom, which always takes the deltaMesh column from row type&1.
	 */
	protected static final double[][] defaults = {
			{ -10, 10, -10, 10, 0, 10, 1 },		// 2D default values
	        { -3, 3, -3, 3, -3, 3, 25 },		// 3D default values
	        { -Math.PI * 2, Math.PI * 2,		// trig default values (radians)
       	     -3, 3,
	         -Math.PI * 2, Math.PI * 2, 1 },
	        { -360, 360, -3, 3, -3, 3, 20 },	// trig default values (degrees)
    };
	/**
	 * Where an entry is non-null, the radian trig zoom shows this text in place of the number, and
	 * the function parser turns it back into a value when the field is read.
	 */
	protected static final String[] defaultsTrig = {	// trig range shown as text
		"-2pi", "2pi", null, null,
		"-2pi", "2pi", null };
	private static final String[] lineOptions = {
		"Points Only", "Line / Curve", "Points with Connections" };
	protected JList lineStyles;
	private static final String[] lightOptions = { "Color","Lighted","White","Transparent" };
	/**
	 * Blue with its RGB kept and an alpha of 0x40 (64 of 255), so the dense implicit-curve points
	 * draw translucent.
	 */
	private static final Color ixyc = new Color(Color.blue.getRGB()&0x00ffffff|0x40000000,true);
	/**
	 * Shared by every Graph and niceNumber; the constructor caps it at three fraction digits.
	 */
	protected static NumberFormat numberformat = NumberFormat.getNumberInstance();

	private JList light;
	protected PaViewer pav = null;
	public MenuTool menuTool;						// menu bars
	protected JMenuBar menuBar;
	protected JToolBar toolBar = null;
	public JPanel settings;							// range settings panel
	public JPanel table;							// table of values
	public int column = -1;				// table column
	
	// display type, relates to 2D/3D display and parametric/trig
	public static final int Graph2D = 0, Graph3D = 1, GraphTrig = 2,
		GraphDegrees = 3, Implicit2D = 4, Implicit3D = 5;
	private Font font = new Font("Default",Font.PLAIN,10);
	
	// for subclasses
	protected Graph ( ) {

	}

	// graph of a single function
	public Graph ( int course, DefinedFunction function ) {

		// Parameter count minus one gives the type: one parameter gives Graph2D (0), two give
		// Graph3D (1), zero gives -1 and is corrected below.
		this.function = function;
		funs = null;	// single function
		CompiledFunction cf = function.cf;
		type = cf.getParameterCount() - 1;		// dependent variable is not a parameter
		// Implicit functions move into the implicit range: two parameters give 1 - 1 + 4 =
		// Implicit2D, three give 2 - 1 + 4 = Implicit3D.
		if ( cf.isImplicit() ) {
			type = type - 1 + Implicit2D;
		}
		// A parametric function whose tree is a three-entry vector or a three-argument function
		// node is a space curve, so it goes to the 3D viewer.
		if ( function.parametric ) {
			if ( cf.getExpressionTree() instanceof VectorNode 
				 && ((VectorNode)cf.getExpressionTree()).getParameterCount() == 3 ) {
				type = Implicit3D;
			} else if ( cf.getExpressionTree() instanceof FunctionNode 
				 && ((FunctionNode)cf.getExpressionTree()).getParameterCount() == 3 ) {
				type = Implicit3D;
			}
		}
		if ( type == -1 ) {
			type = Graph2D;
		} 
		// The DRAW3D state sends a 2D or implicit 2D function to the 3D viewer as well.
		if ( function.getState(CAS_2.DRAW3D) 
				&& ( type == Graph2D || type == Implicit2D ) ) { 
			type = Implicit3D;
		}
				
		boolean do3D = type == Graph3D || type == Implicit3D;
		// menuTool must exist before setGrid, which writes grid states into it.
		menuTool = new MenuTool(course, CAS_2.primitives);
		// For example, course 2 in 2D gives "Graph2MenuBar", while any 3D type gives
		// "Graph3DMenuBar"; the toolbar name below never includes the course.
		menuBar = menuTool.setUpMenu(function.parent.graphPanel,"Graph" + (do3D ? "3D" : ""+ course)+ "MenuBar" );
		toolBar = CAS_2.toolBar.getToolBar( function.parent.graphPanel,"Graph" + (do3D ? "3D" : "")+ "ToolBar", null );
		
		setGrid();

		// Nulling these makes setSettings create fresh fields filled from this type's default row.
		tf = null;		//text fields with values
		tfv = null;
		this.setLayout(new BorderLayout());
		setSettings();
		table = new JPanel(new BorderLayout( ));
		table.setSize(1,1);
		setPreferredSize(new Dimension(400,400));
		numberformat.setMaximumFractionDigits(3);
	}
	
	public JMenuBar getMenuBar() {
		return menuBar;
	}
	public JToolBar getToolBar() {
		return toolBar;
	}
	/**
	 * parametric and polar become true if any plotted function has that flag, and rect if any is
	 * non-polar; the menu grid states are synced only for a single function that is not Graph3D.
	 */
	public void setGrid() {
		parametric = false;
		polar = false;
		boolean rect = false;
		int m = funs != null ? funs.size() : 1;
		for (int i = 0; i < m; i++) {
			DefinedFunction f = getFunction(i);
			if (f.parametric) {
				parametric = true;
			}
			if (f.polar) {
				polar = true;
			} else {
				rect = true;
			}
		}
		if (m == 1 && type != Graph3D) {
			menuTool.setState(CAS_2.GRID,rect);
			menuTool.setState(CAS_2.POLARGRID,polar);
		}
	}


	public void setSettings() {
		setSettings(true);
	}	
	/**
	 * The text fields are created only once, so their values survive rebuilds. full uses a
	 * seven-row grid and shows the plot-style list; the compact form stacks rows vertically and
	 * leaves that list out, though it is still created because recompute reads its selection.
	 */
	public void setSettings(boolean full) {
		FocusListener tfl = this;

		JPanel tmp;
		JPanel center;
		if (tf == null || tfv == null) {
			tf = new JTextField[FieldCount];
			tfv = new double[FieldCount];
 			for (int i = 0; i < FieldCount; i++) {
 				tf[i] = new JTextField("  ",7);
				tf[i].setHorizontalAlignment(JTextField.RIGHT);
				// For example, Graph3D fills minimum X with -3 and the mesh field with 25, while
				// Graph2D fills -10 and 1.
				tfv[i] = defaults[type&1][i];
				tf[i].setText(niceNumber(tfv[i]));
			}
		}
		if (settings == null) {
			settings = new JPanel(new BorderLayout());
		} else {
			// Clearing keeps repeated calls from stacking duplicate rows.
			settings.removeAll();
		}
		if (full) {
			center = new JPanel(new GridLayout(7,1,5,5));	// one row per setting
		} else {
			center = new JPanel();
			center.setLayout(new BoxLayout(center,BoxLayout.Y_AXIS));
		}
		tmp = new JPanel(new FlowLayout(FlowLayout.LEFT));
		// The one deltaMesh field is labelled Delta T here, Delta X for plain 2D, and Mesh Size
		// for Graph3D.
		if (parametric || polar) {
			tmp.add(new JLabel("Minimum T:"));
			tmp.add(tf[minimumT]);
			tmp.add(new JLabel("Maximum T:"));
			tmp.add(tf[maximumT]);
			center.add(tmp);
			tmp = new JPanel(new FlowLayout(FlowLayout.LEFT));
			tmp.add(new JLabel("Delta T:"));
			tmp.add(tf[deltaMesh]);
			center.add(tmp);
			
			tmp = new JPanel(new FlowLayout(FlowLayout.LEFT));
		}
		tmp.add(new JLabel("Minimum X:"));
		tmp.add(tf[minimumX]);
		tmp.add(new JLabel("Maximum X:"));
		tmp.add(tf[maximumX]);
		center.add(tmp);
		if ( type == Graph2D ) {
			tmp = new JPanel(new FlowLayout(FlowLayout.LEFT));
			if ( !parametric && !polar ) {
				tmp.add(new JLabel("Delta X:"));
				tmp.add(tf[deltaMesh]);
				center.add(tmp);
				tmp = new JPanel(new FlowLayout(FlowLayout.LEFT));
			}
			// AutoFit is recreated on each call. For Graph3D it is created below as "Draw Axes"
			// instead, and recompute hands its state to the 3D panel.
			AutoFit = new JCheckBox("Auto Scale (Fit)",false);
			tmp.add(AutoFit);
			center.add(tmp);
		}
		
		tmp = new JPanel(new FlowLayout(FlowLayout.LEFT));
 		tmp.add(new JLabel("Minimum Y:"));
		tmp.add(tf[minimumY]);
		tmp.add(new JLabel("Maximum Y:"));
		tmp.add(tf[maximumY]);
		center.add(tmp);
 		if ( type == Graph3D ) {
			tmp = new JPanel(new FlowLayout(FlowLayout.LEFT));
			tmp.add(new JLabel("Mesh Size:"));
			tmp.add(tf[deltaMesh]);
			center.add(tmp);
 		}
		if ( type == Graph3D) {
			AutoFit = new JCheckBox("Draw Axes",true);
			center.add(AutoFit);
			tmp = new JPanel(new FlowLayout(FlowLayout.LEFT));
			tmp.add(new JLabel("Lighting Options"));
			light = new JList(lightOptions);
			light.setSelectionMode(ListSelectionModel.SINGLE_INTERVAL_SELECTION);
			light.setVisibleRowCount(-1);
			tmp.add(light);
			center.add(tmp);
			// Index 0 is "Color"; recompute passes the selected index 0..3 to the 3D panel's
			// display mode.
			light.setSelectedIndex(0);
		} else if ( type == Graph2D) {
			tmp = new JPanel(new FlowLayout(FlowLayout.LEFT));
			tmp.add(new JLabel("Plot Style"));
			lineStyles = new JList(lineOptions);
			lineStyles.setSelectionMode(ListSelectionModel.SINGLE_INTERVAL_SELECTION);
			lineStyles.setVisibleRowCount(-1);
			// Index 1, lines only, is the default: in recompute index 0 draws points only, 1 lines
			// only and 2 both.
			lineStyles.setSelectedIndex(1);
			tmp.add(lineStyles);
			if (full) {
				center.add(tmp);
			}
		}
		settings.add(new JLabel("Remember to press return.",SwingConstants.CENTER),"South");
		settings.add(center, "North");

		// Return in a field reaches actionPerformed, and leaving it reaches focusLost; both parse
		// the text into tfv.
		for (int i = 0; i < FieldCount; i++) {
			tf[i].addActionListener(this);
			tf[i].addFocusListener(tfl);
		}
		// Only non-implicit types get change listeners on AutoFit and the style or lighting list.
		if (type < Implicit2D) {
			if (AutoFit != null) {
				AutoFit.addChangeListener(this);
				AutoFit.addFocusListener(tfl);
			}
			if (type == Graph3D && light != null) {
				light.addListSelectionListener(this);
				light.addFocusListener(tfl);
			} else if (lineStyles != null) {
				lineStyles.addListSelectionListener(this);
				lineStyles.addFocusListener(tfl);
			}
		}
	}

	/**
	 * Only the lighting and plot-style lists cause a redraw; selection events from any other
	 * source are ignored.
	 */
	public void valueChanged(ListSelectionEvent e) {
		Object target;

		target = e.getSource();
		if ( target != light && target != lineStyles) {
			return;
		}
		recompute();
	}

	/**
	 * Re-parses every field, not just the one that lost focus, through the function's own parser,
	 * so expressions such as "2pi" are accepted. A field that fails to parse keeps its previous
	 * tfv value.
	 */
	public void focusLost(FocusEvent e) {
		DefinedFunction f = getFunction(0);

		for (int i = 0; i < FieldCount; i++) {
			try {
				tfv[i] = f.parent.Parser.computeDouble(Node.dit,tf[i].getText());
			} catch (Exception ex) {
				if ( CPMP.DEBUG ) {
					ex.printStackTrace();
				}
			}
		}
		recompute();
	}
	public void focusGained(FocusEvent e) {
	}

	public void stateChanged(ChangeEvent e) {
		Object target;

		target = e.getSource();
		if ( target == AutoFit ) {
			recompute();
			return;
		}
	}
	
	/**
	 * Parses only the field where return was pressed, then redraws; parse errors leave that
	 * field's tfv unchanged.
	 */
	public void actionPerformed(ActionEvent e) {
		Object target;

		target = e.getSource();
		int fld = -1;
		for (int i = 0; i < FieldCount; i++) {
			if (target == tf[i]) {
				fld = i;
				break;
			}
		}
		if (fld != -1) {
			DefinedFunction f = getFunction(0);
			try {
				tfv[fld] = f.parent.Parser.computeDouble(Node.dit,tf[fld].getText());
			} catch (Exception ex) {
				if ( CPMP.DEBUG ) {
					ex.printStackTrace();
				}
			}
			recompute();
			return;
		}
	}

	// remove thousands separators
	public static final String niceNumber(double d) {
		// Strips every comma the shared format inserts so the text can be parsed back; for example
		// 12345.6789 formats as "12,345.679" and returns "12345.679".
		String s;
		int i;
		s = numberformat.format(d);
		while ( (i = s.indexOf(",")) > 0 ){
			s = s.substring(0,i) 
				+ s.substring(i+1);
		}
		return s;
	}

	// update the graph: slider panel and actual graph
	// add the panels to a JPanel container.
	public void updateGraph() {

		// Clears the previous graph before the layout is rebuilt.
		if ( graph != null ) {
			removeAll();
		}
		String[] p = getUndefinedParameters();
		if ( p != null) {
			// Sorting makes the sliders appear in alphabetical order of parameter name.
			Arrays.sort(p);
		}
		JPanel temp = new JPanel(new BorderLayout());

		if (p != null && p.length > 0) {
			// Two sliders per row, so for example three parameters give ceil(3/2) = 2 rows.
			sliders = new JPanel(new GridLayout((int)Math.ceil((double)p.length/2),2));
			for (int i = 0; i < p.length; i++) {

				JSlider slider = (JSlider) parameters.get(p[i]);
				if (slider == null) {
					// The slider runs from 0 to 200 and starts at 110. setParameterValues maps a
					// position to a value using the labels at 0 and 200, so 110 becomes 110 * (10
					// - (-10)) / 200 + (-10) = 1.0.
					slider = new JSlider(JSlider.HORIZONTAL,
						         0, 200, 110);
					slider.setMajorTickSpacing(50);
					slider.setMinorTickSpacing(10);
					slider.setPaintTicks(true);
					slider.setSnapToTicks(menuTool.getState(CAS_2.SLIDERSNAPTO));
					//Create the label table
					slider.setPaintLabels(true);
					Dictionary labelTable = new Hashtable();
					// Puts labels at slider positions 10*j+100: 0 shows "-10", 50 "-5", 100 "0",
					// 150 "5" and 200 "10".
					for (int j = -10; j <= 10;j+=5)
					{
						JLabel jl = new JLabel(Integer.toString(j));
						jl.setFont(font);
						labelTable.put( new Integer( 10*j+100 ), jl );
					}
					slider.setLabelTable( labelTable );
					slider.addChangeListener(new ChangeListener() {
						public void stateChanged(ChangeEvent e) {
							// Every slider move, including intermediate drag positions, triggers a
							// recompute.
							recompute(((JSlider) e.getSource()).getValueIsAdjusting());
						}
					});
					parameters.put(p[i],slider);
				}
				JPanel temp2 = new JPanel(new BorderLayout(0, 0));
				JButton zoom = (JButton) buttons.get(p[i]);
				// True when the button already existed and so already has its listener; it is set
				// false whenever a new button is built, so each new button gets exactly one
				// listener.
				boolean zNew = zoom != null;
				boolean al = true;
				// al stays true only if every character is a letter; the loop stops at the first
				// non-letter.
				for (int j = 0; j< p[i].length()&al; j++) {
					al = Character.isLetter(p[i].charAt(j));
				}
				// Multi-character names that contain a non-letter, such as "a1", get an image
				// rendered by the display; if that fails, a plain text button is made below.
				if (p[i].length() > 1 && !al) {
					try {			
						zoom = new JButton(new ImageIcon(function.parent.display.createImage(function.parent, p[i])));
						zNew = false;
					} catch (Exception de) {
					}
				}
				if (zoom == null) { 
						zoom = new JButton(p[i]);
				}
				buttons.put(p[i],zoom);
				zoom.setSize(20,20);
				if (!zNew) {
					zoom.addActionListener(new ActionListener() {
						public void actionPerformed(ActionEvent e) {
							adjustSliderRange((JButton)e.getSource());
						}
						}); 
				}
				temp2.add(zoom,"West");
				temp2.add(slider,"Center");
				sliders.add(temp2);
				// Publishes the raw slider position; setParameterValues replaces it with the
				// label-mapped value whenever recompute runs.
				GeneralParameter.setParameterValue(p[i], new Double(slider.getValue()));
			}
			temp.add(sliders,"North");
		}

		// sp must be assigned before recompute, which reads it. Mouse listeners on sp route back
		// through this class so the zoom box can intercept them.
		switch (type) {
		case Graph2D:
		case Implicit2D:
			sp = new ScatterPlotPanel();
			sp.polarGrid = menuTool.getState(CAS_2.POLARGRID);
			sp.drawGrid = menuTool.getState(CAS_2.GRID);
			sp.doTrace = true;
			sp.setNumberFormat(Node.nf);
			recompute();
			
			sp.addMouseListener(this);
			sp.addMouseMotionListener(this);
			temp.add(sp,"Center");
			graph = temp;
			break;
		case Implicit3D:
		case Graph3D:
				// The PaViewer replaces the range fields in settings with its own control panel.
				// It is built from function, so only the other entries of funs are added
				// afterwards.
				pav = new PaViewer(function);
				temp.add(pav,"Center");
				graph = temp;
				settings.removeAll();
				settings.add(pav.getControl(),"Center");
				if (funs != null) {
					for (int i = 1;i<funs.size();i++)
						pav.addGraphCPMP((DefinedFunction)funs.elementAt(i));
				}
				break;
		default: graph = new JTextArea("Unknown graph type: " + type);
		}
		add(graph,"Center");
		doLayout();
		validate();
		repaint();
	}
	
	/**
	 * Finds the parameter name by looking its button up in buttons. Input "max" gives the range
	 * -max..max, and "min,max" sets both ends. Double.MAX_VALUE marks a value that did not parse.
	 */
	public void adjustSliderRange(JButton b) { 
		String[] p = (String[])buttons.keySet().toArray(new String[buttons.size()]);
		int i;
		for (i = 0; i< p.length&&((JButton)buttons.get(p[i]))!=b;i++) {
			;
		}
		JSlider slider = (JSlider)parameters.get(p[i]);
		if ( i == p.length || slider == null ) {
			return;
		}
		String ins = JOptionPane.showInputDialog("Please enter the maximum value or a range a,b for " + p[i]);
		if ( ins == null || ins.length() == 0 ) {
			return;
		}
		String s = ins;
		double max = Double.MAX_VALUE;
		double min = -max;
		if ( s.indexOf(",") > 0 ) {
			try {
				min = Double.parseDouble(s.substring(0,ins.indexOf(",")).trim());
				// portion like " 2 pi" isn't parsed
			} catch (Exception em) {
			}
			s = s.substring(s.indexOf(",")+1).trim();
		}
		try {
			max = Double.parseDouble(s);
		} catch (Exception e) {
		}
		if ( max == Double.MAX_VALUE ) {		// error
			JOptionPane.showMessageDialog(null,"Your input of " + ins + " did not result in a valid number or range.");
			return;
		}
		// For example, "5" gives the range -5..5, and a min part that fails to parse also falls
		// back to -max.
		if ( min == -Double.MAX_VALUE ) {	// min not set, use -max
			min = -max;
		}
		Dictionary table = new Hashtable();
		// Relabels slider positions 0, 50, 100, 150 and 200; for "0,1" they read 0.0, 0.25, 0.5,
		// 0.75 and 1.0. Labels use Double.toString so setParameterValues can parse them back.
		for (i = 0; i<= 20; i += 5) {
			JLabel jl = new JLabel(Double.toString((max-min)*(double)i/20 + min));
			jl.setFont(font);
			table.put( new Integer(10*i), jl);
		}
		slider.setLabelTable(table);
		slider.repaint();
		recompute();
	}
	
	/**
	 * Converts each slider's position into the parameter value using the numeric labels at
	 * positions 0 and 200 as the range ends, so both label tables must keep parseable labels at
	 * those keys.
	 */
	public void setParameterValues() {
		if (this.parameters == null || this.parameters.size() <= 0) {
			return;
		}
		String[] p = (String[])this.parameters.keySet().toArray(new String[this.parameters.size()]);
		double max,min,v;
		for (int i = 0; i < p.length; i++) {
			JSlider slider = (JSlider)this.parameters.get(p[i]);
			if (slider != null) {
				Dictionary table = slider.getLabelTable();
				max = Double.parseDouble(((JLabel)table.get(new Integer(200))).getText());
				min = Double.parseDouble(((JLabel)table.get(new Integer(0))).getText());
				v = (double)slider.getValue()* (max-min)/200 + min;
				GeneralParameter.setParameterValue(p[i], new Double(v));
			} 
		}
	}
	
	public void setDelta(double d) {
		tf[deltaMesh].setText(niceNumber(d));
	}
	
	public void recompute() {
		recompute(false);
	}
	
	/**
	 * Sets the parameter values from the sliders first, then updates the view for the current
	 * type. Afterwards it refreshes the table panel (not for Implicit2D) and the split table.
	 */
	public void recompute(boolean adjusting) {
		int w, k, ls, m;
		CompiledFunction cf;
		double x, y;
		Object r1;
		DefinedFunction f;
		
		if (this.function == null) {
			return;
		}
		cf = function.cf;
		setParameterValues();
		Double[] parms;
		switch ( type ) {
		case Graph3D:
			if ( graph3D != null ) {
				graph3D.setDisplayMode(light.getSelectedIndex());	// 0..3
				graph3D.displayAxes = AutoFit.isSelected();
				graph3D.polar = polar;
				graph3D.parametric = parametric;
				// The mesh count is the floor of deltaMesh with a minimum of 10: 25 stays 25 and
				// 4.7 becomes 10.
				graph3D.computeCurve(cf,tfv[minimumX],tfv[maximumX],Math.max((int)Math.floor(tfv[deltaMesh]),10));
				break;
			}
			// no 3D panel, update the viewer instead

		case Implicit3D:
			// Pushes the current parameter values of each function to the viewer.
			m = funs == null ? 1 : funs.size(); 
			for (int i=0;i<m; i++)
			{
				if ( m > 1 ) {
					f = (DefinedFunction)funs.elementAt(i);
				} else {
					f = function;
				}
				pav.updateParameters(f);
			}
			if (menuTool.getState(CAS_2.SLICE))
				pav.updateSlices();
			break;
			
		case Graph2D: {
			// Two passes: the first sums each function's plotSize so the arrays fit exactly, and
			// the second fills them. A total of zero returns before the tables are refreshed.
			ls = lineStyles.getSelectedIndex();
			w = sp.getGraphSize(0);
			if ( w == 0 ) {
				// Uses the parent's width as the sample width while the plot panel still reports
				// zero.
				w = function.parent.getSize().width;	// panel may not yet be exactly ready
			}
			m = funs == null ? 1 : funs.size(); 

			k = 0;
			for (int j =0; j<m; j++) {
				if ( m > 1 ) {
					f = (DefinedFunction)funs.elementAt(j);
				} else {
					f = function;
				}
				k += f.plotSize(w,ls);
			}
			if (  k <= 0 ) {
				return;
			}
			Point2D.Double[] pts = new Point2D.Double[k];
			int[] indicator = new int[k];
			Object[] names = new Object[m];
			int[] style = new int[m];
			
			parms = new Double[1];
			k = 0;
			for (int j = 0; j<m; j++) {
				if ( m > 1 ) {
					f = (DefinedFunction)funs.elementAt(j);
				} else {
					f = function;
				}
				
				x = f.start;
			
				// The legend entry is the formatted function rendered in series j's color; it
				// falls back to the function's icon and then to its definition text.
				names[j] = null;
				cf = f.cf;
				try {
					f.parent.display.setForeground(sp.getColor(j));
					names[j] = f.parent.display.createImage(f.parent,f.parent.formatFunction(cf));
				} catch ( Exception e ) {
				}
				if (names[j] == null && f.icon != null) {
					names[j] = f.icon.getImage();
				} else if (names[j] == null) {
					names[j] = cf.getDefinition();
				}
				style[j] = f.plotStyle(ls);
				// Samples f.count points from f.start in steps of f.delta, and k runs on across
				// functions so series stay in order in one array.
				for (int i = 0; i<f.count; i++) {
					parms[0] = new Double(x);
					r1 = cf.computeFunction(Node.dit,parms);
					pts[k] = null;
					if ( r1 instanceof LiteralNode ) {
						r1 = Node.dit.getLiteralValue(r1);
					}
					if ( r1 instanceof Number ) {
						y = ((Number)r1).doubleValue();
						if (f.polar) {
							// In polar form x is the angle and y the radius; for example x = pi/2
							// and y = 2 give about (0, 2).
							pts[k] = new Point2D.Double(y*Math.cos(x),y*Math.sin(x));
						} else {
							pts[k] = new Point2D.Double(x,y);
						}
					} else if (( f.parametric || f instanceof DataFunction ) 
							&& r1 instanceof VectorNode ) {
						// parametric or data point
						VectorNode v = (VectorNode)r1;
						if ( v.getParameterCount() == 2 ) {
							Object p1 = v.entry(0,0);	// 1xn vector
							Object p2 = v.entry(0,1);
							if ( p1 instanceof Number && p2 instanceof Number ) {
								double px = ((Number)p1).doubleValue();
								double py = ((Number)p2).doubleValue();
								if (f.polar) {
									// For a polar vector result the first entry is the angle and
									// the second the radius.
									pts[k] = new Point2D.Double(py*Math.cos(px),py*Math.sin(px));
								} else {
									pts[k] = new Point2D.Double(px,py);
								}
								
							}
						}
					}
					// An undefined or non-numeric result still takes a slot with a NaN y, so the
					// arrays keep the size counted in the first pass.
					if ( pts[k] == null ) {
						pts[k] = new Point2D.Double(x, Double.NaN);
					}
					// Encodes the series index plus 1000 times (the function's type minus one, at
					// least zero); series 2 with type 3 gives 2002, and types 0 or 1 give just 2.
					indicator[k] = j + 1000 * (Math.max(cf.getType(),1)-1);
					x += f.delta;
					k++;
				}
			}
			sp.setData(pts, indicator, names, style);
			// With auto scale off the panel shows exactly the typed ranges; with it on the panel
			// finds its own viewport.
			if (!AutoFit.isSelected()) {
				sp.range[0][0] = tfv[minimumX];
				sp.range[0][1] = tfv[maximumX];
				sp.range[1][0] = tfv[minimumY];
				sp.range[1][1] = tfv[maximumY];
				sp.findViewport = false;
			} else {
				sp.findViewport = true;
			}
			sp.drawConnected = ls > 0;
			sp.drawPoints = ls != 1;
			sp.pointSize = -1;
			sp.repaint();
			repaint();
			break;
		}
		case Implicit2D:
			// Searches a coarse grid for points where testFunction accepts the function within a
			// tolerance, then refines around them. ix and iy make the alphabetically first
			// parameter name take x: for parameters ("y","x") x goes into parms[1].
			parms = new Double[2];
			int ix = 0, iy = 1;
			String[] ps = cf.getParameters();
			if ( ps.length > 1 && ps[ix].compareTo(ps[iy])> 0 ) {
				ix = 1;
				iy = 0;
			}
			Vector points = new Vector();
			Vector newPoints = new Vector();
			// The coarse step is the smaller axis range over 20; the default ranges -10..10 give
			// step 1 and a 21 by 21 grid.
			double step = Math.min((tfv[maximumX] - tfv[minimumX])/20, (tfv[maximumY] - tfv[minimumY])/20);
			double tol = 0.5;
			Dimension d = function.parent.graphPanel.getSize();
			// About two pixels in data units on the tighter axis: a span of 20 over 400 pixels
			// gives 0.05 * 2 = 0.1.
			double small = Math.min((tfv[maximumX] - tfv[minimumX])/d.getWidth(), (tfv[maximumY] - tfv[minimumY])/d.getHeight())*2;
			for ( x = tfv[minimumX]; step > 0 && x <= tfv[maximumX]; x += step) {
				for ( y = tfv[minimumY]; y <= tfv[maximumY]; y += step ) {
					parms[ix] = new Double(x);
					parms[iy] = new Double(y);
					if ( cf.testFunction(Node.dit,parms,tol)) {
						points.add(new Point2D.Double(x,y));
					}
				}
			}
			// Each pass divides the tolerance by 4 and the step by 5 and tests the 5 by 5
			// neighbourhood of each kept point. With step 1 and small 0.1 it runs twice, at steps
			// 0.2 and 0.04, and stops once the step reaches small, no points remain, or 10000
			// points are reached.
			while ( step > small && points.size() > 0 && points.size() < 10000) {
				tol = tol/4;
				step = step/5;
				Enumeration list =  points.elements();
				// Caps one pass at about 16000 new points; leftover old points mean the pass was
				// cut short.
				while ( list.hasMoreElements() && newPoints.size() < 16000) {
					Point2D.Double p = (Point2D.Double)list.nextElement();
					for (int i = -2; i< 3; i++) {
						for (int j = -2; j< 3; j++) {
							parms[ix] = new Double(p.x + step*i);
							parms[iy] = new Double(p.y + step*j);
							if ( cf.testFunction(Node.dit,parms,tol)) {
								newPoints.add(new Point2D.Double((parms[ix]).doubleValue(),(parms[iy]).doubleValue()));
							}
						}
					}
				}
				// After a cut-short pass, the partial neighbours are dropped, the step is restored
				// and the tolerance is tightened to at most small. Setting small to the step ends
				// the outer loop after this filtering of the existing points.
				if (list.hasMoreElements()) {		// too many points, keep the step and tighten the tolerance
					newPoints.clear();
					list = points.elements();
					tol = Math.min(tol, small);				
					step = step*5;
					small = step;
					while ( list.hasMoreElements() ) {
						Point2D.Double p = (Point2D.Double)list.nextElement();
						parms[ix] = new Double(p.x);
						parms[iy] = new Double(p.y);
						if ( cf.testFunction(Node.dit,parms,tol)) {
							newPoints.add(p);
						}
					}
					points.clear();
					points = newPoints;
					continue;
				}
				// Swaps the buffers so the cleared old vector collects the next pass.
				points.clear();
				Vector tmp = points;
				points = newPoints;
				newPoints = tmp;
				// go again
			}
			
			// setData is called only when points were found.
			if ( points.size() != 0 ) {
				Point2D.Double[] pts = new Point2D.Double[points.size()];
				for ( int i = 0; i < pts.length; i++ ) {
					pts[i] = (Point2D.Double)points.elementAt(i);
				}
				Object[] name = new Object[1];
				name[0] = null;
				
				// The rendered image name is tried only when the function reports undefined
				// parameters; otherwise the icon or the definition text is used.
				if (cf.getUndefinedParameters() != null) {
					try {
						name[0] = function.parent.display.createImage(function.parent, function.parent.formatFunction(cf));
					} catch ( Exception e ) {
					}
				} 
				if (name[0] == null && function.icon != null) {
					name[0] = function.icon.getImage();
				} else if (name[0] == null) {
					name[0] = cf.getDefinition();
				} 
				sp.setData(pts, null, name, null);
			}
			sp.range[0][0] = tfv[minimumX];
			sp.range[0][1] = tfv[maximumX];
			sp.range[1][0] = tfv[minimumY];
			sp.range[1][1] = tfv[maximumY];
			sp.findViewport = false;
			sp.drawConnected = false;
			sp.drawPoints = true;
			// Points are twice the final step wide, so neighbouring hits overlap into a visible
			// curve.
			sp.pointSize = step*2;
			sp.setPointColor(ixyc);
			sp.repaint();
			repaint();
			
			break;
		}
		if (type != Implicit2D && function.parent.tablePanel != null) {
			function.parent.tablePanel.recompute(this);
		}
		if ( splitTable != null ) {
			splitTable.initTable();
		}
	}
	
	// tab name
	public String getName() {
		// In simultaneous mode all 2D graphs share one tab title, and all 3D viewers share
		// another.
		if (CAS_2.menuTool.getState(CAS_2.SIMULTANEOUS) && type != Implicit2D ) {	// graph 2D, 3D group is one instance only
			if ( type == Graph2D) {
				return "2D Functions";
			}
			if ( pav != null ) {
				return "3D Plots";
			}
		}
		if ( type == Implicit2D ) {
			return "Implicit";
		}
		return function.cf.getName();
	}
	
	// tooltip popup
	public String getAbout() {
		return function.cf.getDefinition();
	}
	
	/**
	 * The column count for value tables: x, y and z for Graph3D, x plus one per function when
	 * several are plotted, otherwise x and y.
	 */
	public int getVarCount() {
		if ( type == Graph3D) {
			return 3;
		}
		if ( funs != null) {
			return 1 + funs.size();
		}
		return 2;
	}
	
	public DefinedFunction getFunction(int i) {
		if ( funs != null && funs.size() > i ) {
			return (DefinedFunction)funs.elementAt(i);
		}
		return function;
	}
			
	/**
	 * For non-3D types, indices 1 and 2 fall through the switch to function names: column i shows
	 * funs element i-1, so with funs [f, g] index 2 gives g's name.
	 */
	public String getVarName(int i) {	
		switch(i) {
		case 0: return "X";
		case 1: if ( type == Graph3D ) {
			return "Y";
				}
		case 2: if ( type == Graph3D ) {
			return "Z";
				}
		default:
				} 
		if (funs != null && i-1 < funs.size()) {
			DefinedFunction f = (DefinedFunction)funs.elementAt(i-1);	// funs has function as 0th element
			return f.cf.getName();
		} 
		return function.cf.getName();
	}

	/**
	 * Column 0 (X) and every non-2D graph use black; other columns cycle through the panel's graph
	 * colors, wrapping with the modulus.
	 */
	public Color getVarColor(int i) {
		if ( i == 0 || type != Graph2D || sp == null ) {
			return Color.black;
		}
		return sp.graphColor[(i-1)%sp.graphColor.length];
	}

	/**
	 * Merges the undefined parameter names of all functions without duplicates and returns null
	 * when there are none.
	 */
	public String[] getUndefinedParameters() {
		if ( funs == null ) {
			return function.cf.getUndefinedParameters();
		}
		Vector p = new Vector();
		for (int i = 0; i < funs.size(); i++) {
			String[] pf = ((DefinedFunction)funs.elementAt(i)).cf.getUndefinedParameters();
			if ( pf != null ) {
				for (int j = pf.length-1; j >= 0; j--) {
					if (!p.contains(pf[j])) {		// n^2 for n parameters per function and n functions
						p.addElement(pf[j]);
					}
				}
			}
		}
		if (p.size() == 0) {
			return null;
		}
		String[] r = new String[p.size()];
		for (int i = p.size()-1; i >= 0; i--) {
			r[i] = (String)p.elementAt(i);
		}
		return r;

	}
			
	/**
	 * The first added function turns a single-function graph into a list with the original
	 * function at index 0. Duplicates are ignored, then the grid flags and layout are rebuilt.
	 */
	public void addFunction(DefinedFunction f) {
		if ( function == null) {
			function = f;
		}
		if (funs == null) {
			funs = new Vector();
			funs.add(function);
		}
		if (funs != null && !funs.contains(f)) {
			funs.add(f);
		}
		setGrid();
		updateGraph();
	}
	
	/**
	 * Removing the primary function promotes the first remaining one; an empty list resets to no
	 * function at all. Once nothing remains, the 3D viewer is released.
	 */
	public void removeFunction(DefinedFunction f) {
		if (funs != null) {
			funs.removeElement(f);
			if (function == f && funs.size() > 0) {
				function = (DefinedFunction)funs.elementAt(0);
			} 
			if (funs.size() > 0 ) {
				updateGraph();
			} else if (funs.size() == 0) {
				function = null;
				funs = null;
			}
			if (!(function == null && funs == null)) {
				setGrid();
			}
		} else if (function == f) {
			function = null;
		}
		if (function == null && pav != null) {
			doClearAll();
		}
	}
	
	/**
	 * Destroys the viewer and drops the reference, then asks the JVM for garbage collection.
	 */
	public void doClearAll() {
		if (pav == null) {
			return;
		}
		pav.destroy();
		pav = null;
		System.gc();
	}
	/**
	 * Gives the inner graph the same bounds before the panel itself is resized.
	 */
	public void reshape(int x, int y, int width, int height) {
		if ( graph != null ) {
			graph.reshape(x,y,width ,height );
		}
		super.reshape(x,y, width, height);
	}
	
	// these are mouse events mapped to scatterplot panel
	public void mouseClicked(MouseEvent e) {
		// Each mouse event is forwarded to the scatter plot only for 2D types and only while no
		// zoom box is being drawn.
		if (!zoomBox && (type == Graph2D || type == Implicit2D ) )
			sp.mouseClicked(e);
	}
	public void mouseEntered(MouseEvent e) {
		if (!zoomBox && (type == Graph2D || type == Implicit2D ) )
			sp.mouseEntered(e);
	}
	public void mouseExited(MouseEvent e) {
		if (!zoomBox && (type == Graph2D || type == Implicit2D ))
			sp.mouseExited(e);
	}
	public void mouseMoved(MouseEvent e) {
		if (!zoomBox && (type == Graph2D || type == Implicit2D )) {
			sp.mouseMoved(e);
		}
	}
	/**
	 * In zoom-box mode a press records the start corner instead of being forwarded.
	 */
	public void mousePressed(MouseEvent e) {
		if (!zoomBox && (type == Graph2D || type == Implicit2D )) {
			sp.mousePressed(e);
		} else {		 //	zoomBox
			inX = e.getX();
			inY = e.getY();
		}
	}
	public void mouseDragged(MouseEvent e) {
		if (!zoomBox && (type == Graph2D || type == Implicit2D )) {
			sp.mouseDragged(e);
		}
		if ( !zoomBox ) { 
			return;
		}
		endX = e.getX();
		endY = e.getY();
		repaint();		// draw zoom rectangle
	}
	/**
	 * Ends zoom-box mode and ignores drags under 10 pixels on either axis. Both corners are mapped
	 * to data coordinates and ordered with min and max, so a drag in any direction sets the
	 * ranges.
	 */
	public void mouseReleased(MouseEvent e) {
		if (!zoomBox && (type == Graph2D || type == Implicit2D )) {
			sp.mouseReleased(e);
			return;
		}
		zoomBox = false;
		if (Math.abs(endX - inX) < 10 || Math.abs(endY - inY) < 10) {
			return;	// too small
		} 
		Point2D p = sp.getCoord(inX,inY);
		Point2D q = sp.getCoord(endX,endY);
		tfv[minimumX] = Math.min(p.getX(),q.getX());
		tfv[maximumX] = Math.max(p.getX(),q.getX());
		tfv[minimumY] = Math.min(p.getY(),q.getY());
		tfv[maximumY] = Math.max(p.getY(),q.getY());
		updateTextFields(); //display the new value
		if (type < Implicit2D) {
			AutoFit.setSelected(false);
		}
		endX = inX;
		endY = inY;	// will force paint of zoom rectangle
		recompute();
	}
	
	public void updateTextFields() {
		tf[minimumX].setText(niceNumber(tfv[minimumX]));
		tf[maximumX].setText(niceNumber(tfv[maximumX]));
		tf[minimumY].setText(niceNumber(tfv[minimumY]));
		tf[maximumY].setText(niceNumber(tfv[maximumY]));
	}
	// draw zoom rectangle
	public void paint(Graphics g) {
		super.paint(g);
		if ( zoomBox ) {
			g.setColor(Transparent.On(Color.lightGray));
			g.fillRect((int)sp.getLocation().getX() + Math.min(inX,endX), (int)sp.getLocation().getY() + Math.min(inY,endY), Math.abs(endX - inX), Math.abs(endY - inY));
		}
	}
	
	/**
	 * Returns the component to print: the viewer's print component, else the scatter plot, else
	 * the 3D panel.
	 */
	public Component getComponent() {
		if (pav != null) {
			return pav.getPrintComponent();
		} else if (sp != null) {
			return sp;
		} else {
			//graph3D
			return graph3D;
		}
	}
	
	/**
	 * Saving is offered only for the 3D viewer; the return value tells the caller whether it was
	 * handled.
	 */
	public boolean doSave() {
		if ( pav == null ) {
			return false;
		}

		String fname = JOptionPane.showInputDialog(null,"Enter a name:","Save as GIF",JOptionPane.PLAIN_MESSAGE);
		pav.doSave(fname);
		return true;
	}
	
	// FunTable panel
	public boolean contains(FunTable table) {
		int i = getComponentCount()-1;
		while (i >=0 && table!= getComponent(i)) {
			i--;
		}
		return i>=0;
	}
	
	// react to a menu or toolbar button click
	public void go( int act, String name ) {
		double d,c;
		boolean atTwoPi;
		switch ( act ) {
		case CAS_2.ZOOMBOX:		// zoom box
			zoomBox = true;
			break;

		case CAS_2.ZOOMIN:		// zoom in
		case CAS_2.ZOOMOUT:		// zoom out
			if (pav != null) {
				pav.zoom(act-101+1);
				break;
			}
			// Scales only the four range ends and the two T ends, not deltaMesh: zoom out doubles
			// and zoom in halves, except that exactly ±2pi grows by 1.5, so 2pi becomes 3pi.
			for (int i = 0; i < 6; i++) {
				atTwoPi = Math.abs(tfv[i]) == Math.PI*2;
				tfv[i] = tfv[i] * (act == CAS_2.ZOOMOUT ? (atTwoPi ? 1.5: 2) : 1/2d);
				tf[i].setText(niceNumber(tfv[i]));
			}
			break;
		case CAS_2.ZOOMSQR:		// equal scaling of both axes
			if ( type == Graph3D && graph3D == null ) break;	// 3D graphs drawn by the PaViewer keep its own scaling
			if ( type != Graph3D ) {
				// Picks a y half-span with the same data units per pixel as x; for example an x
				// span of 20, a size-1 value of 300 and a size-0 value of 400 give d = 20 * 300 /
				// 400 / 2 = 7.5 around the current y center.
				d = (sp.range[0][1]-sp.range[0][0])*sp.getGraphSize(1)/sp.getGraphSize(0)/2;
				c = (sp.range[1][1] + sp.range[1][0])/2;
			} else {
				d = (tfv[maximumX]-tfv[minimumX])*graph3D.getSize().width/graph3D.getSize().height/2;
				c = (tfv[minimumY]+tfv[maximumY])/2;
			}
			tfv[minimumY] = c - d;
			tfv[maximumY] = c + d;
			tf[minimumY].setText(niceNumber(tfv[minimumY]));
			tf[maximumY].setText(niceNumber(tfv[maximumY]));
			if ( type != Graph3D ) {
				sp.range[1][0] = tfv[minimumY];
				sp.range[1][1] = tfv[maximumY];
			}
			if (type < Implicit2D) {
				AutoFit.setSelected(false);
			}
			break;
		// Without a viewer the standard zoom turns off trig scaling and falls into the shared
		// reset below; with one it resets the viewer's zoom.
		case CAS_2.ZOOMSTD:		// standard range
			if ( pav == null) {
				sp.trigScale = false;
			} else {
				pav.zoom(0);
				break;
			}
		case CAS_2.ZOOMTRIG:		// trig range
			// Restores all seven fields: the standard zoom uses the type's row, and the trig zoom
			// uses the degrees or radians row except for deltaMesh.
			for (int i = 0; i < 7; i++) {
				if (i != 6) {
					tfv[i] = act == CAS_2.ZOOMSTD?defaults[type&1][i] : (Node.dit.degrees ? defaults[GraphDegrees][i] : defaults[GraphTrig][i]);
				} else {
					tfv[i] = defaults[type&1][i];
				}
				if ( act == CAS_2.ZOOMTRIG && defaultsTrig[i] != null && !Node.dit.degrees ) {
					tf[i].setText(defaultsTrig[i]);
				} else {
					tf[i].setText(niceNumber(tfv[i]));
				}
			}
			// A trig zoom with a polar grid also squares the axes; the nested go call does the
			// recompute, so this returns.
			if ( act == CAS_2.ZOOMTRIG && (type == Graph2D || type == Implicit2D ) ) {
				sp.trigScale = !Node.dit.degrees ;
				if ( sp.polarGrid ) {
					recompute();
					go(CAS_2.ZOOMSQR,null);
					return;
				}
			}
			break;

		case CAS_2.TITLE:		// titles
			if (type != Graph2D && type != Implicit2D) {
				if ( pav != null ) {
					pav.setShowTitles(menuTool.getState(act));
				}
				break;
			} else {
				sp.drawTitle = menuTool.getState(act);
				break;
			}
		case CAS_2.AXES:		// axes
			if (type != Graph2D && type != Implicit2D) {
				if (pav!= null) {
					pav.setAxes(menuTool.getState(act));
					return;
				}
				graph3D.displayAxes = menuTool.getState(act);
				graph3D.go(act,null);
				AutoFit.setSelected(graph3D.displayAxes);
				break;
			} else {
				sp.drawAxes = menuTool.getState(act);
				break;
			}

		case CAS_2.GRID:		// grid
			if (type != Graph2D && type != Implicit2D) {
				if (pav!= null) {
					pav.setEdges(menuTool.getState(act));
					return;
				}
				graph3D.displayMesh = menuTool.getState(act);
				break;
			}  else {
				sp.drawGrid = menuTool.getState(act);
				break;
			}
		case 109:		// lighting
			if (pav != null) {
				pav.setLight(menuTool.getState(act));
			}
			break;
		case CAS_2.TOGGLE_SLIDERS:		// show or hide sliders
			if (sliders != null) {
				sliders.setVisible(!sliders.isVisible());
				doLayout();
			}
			break;
		case CAS_2.SLIDERSNAPTO:		// snap sliders to ticks
			if (sliders != null) {
				String[] p = getUndefinedParameters();
				for (int i = 0; p != null && i< p.length; i++) {
					JSlider s = (JSlider)parameters.get(p[i]);
					s.setSnapToTicks(menuTool.getState(CAS_2.SLIDERSNAPTO));
				}
			}
			break;
		case CAS_2.POLARGRID:		// polar grid
			if (type == Graph2D || type == Implicit2D) {
				sp.polarGrid = menuTool.getState(CAS_2.POLARGRID);
				if ( sp.polarGrid ) {
					go(CAS_2.ZOOMSQR,null);
					return;	// recompute already done
				}
			}
			break;
		case 126:
		case 127:
				pav.setView(menuTool.getState(126), menuTool.getState(127));
				break;
		case 128:
		case 129:
		case 130:
		case 131:
		case 132:
			if (pav == null) {
				graph3D.go(act,null);
				repaint();
			}
			else pav.setCamView(act-128);
			break;
		case CAS_2.SLICEX:
		case CAS_2.SLICEY:
		// Choosing a slice axis turns slicing on and falls into the slice case, which returns
		// without a recompute.
		case CAS_2.SLICEZ:
				menuTool.setState(CAS_2.SLICE,true);
		case CAS_2.SLICE:		// slices
			if (pav != null) {
				pav.setSlice(menuTool.getState(CAS_2.SLICE), Math.max(act-145-1,0));
			}
			return;
		case 149:
			if (pav != null) {
				pav.setShowSurfaces(!menuTool.getState(act));
			}
			return;
		// Toggles a value table docked on the east side of the graph.
		case CAS_2.SPLITTABLE:		// split window with table
			if ( splitTable != null && contains(splitTable)) {
				remove(splitTable);
				validate();
				repaint();
				splitTable = null;
			} else {
				splitTable = new FunTable(this);
				splitTable.initTable();
				add(splitTable,"East");
				validate();
				repaint();
			}
		break;
		}
		recompute();
	}
}
