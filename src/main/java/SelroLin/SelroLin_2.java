package SelroLin;

import CASTools.CASTools_2;

import Utilities.ActionInterface;
import Utilities.FileIO;
import Utilities.MenuTool;
import Utilities.Primitives;
import Utilities.PrintUtilities;
import Utilities.Tasker;
import Utilities.ToolBar;

import telraZo.CPMP;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Graphics;
import java.awt.GridLayout;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.InputEvent;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JColorChooser;
import javax.swing.JComboBox;
import javax.swing.JDesktopPane;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JInternalFrame;
import javax.swing.JLabel;
import javax.swing.JMenuBar;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JToolBar;
import javax.swing.TransferHandler;
import javax.swing.colorchooser.AbstractColorChooserPanel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.UndoableEditEvent;

import org.jgraph.JGraph;
import org.jgraph.event.GraphModelEvent;
import org.jgraph.event.GraphModelListener;
import org.jgraph.event.GraphSelectionEvent;
import org.jgraph.event.GraphSelectionListener;
import org.jgraph.graph.AttributeMap;
import org.jgraph.graph.BasicMarqueeHandler;
import org.jgraph.graph.CellView;
import org.jgraph.graph.DefaultEdge;
import org.jgraph.graph.DefaultGraphCell;
import org.jgraph.graph.DefaultPort;
import org.jgraph.graph.EdgeView;
import org.jgraph.graph.GraphConstants;
import org.jgraph.graph.GraphUndoManager;
import org.jgraph.graph.Port;
import org.jgraph.graph.PortView;
import org.jgraph.graph.VertexView;
import org._3pq.jgrapht.Edge;
import org._3pq.jgrapht.edge.DirectedWeightedEdge;

/**
 * Main class. This is a JFrame that displays a desktop.
 */
public class SelroLin_2 extends JFrame implements GraphSelectionListener,
		KeyListener, ActionInterface {
	/* Private data members. */
	protected DiscreteGraph graph; // The graph with which we are dealing
	public JComboBox graphs; // listing of the diffrent graphs (in windows
	// or iconized) on the desktop
	public JComboBox scale; // the scale for the current displayed graph
	protected JPanel statusBar = null; // The current status bar
	protected JDesktopPane desktop; // Main components
	private static Primitives primitives = null;
	// Static to share between all DTs.
	private MenuTool menuTool;
	private ToolBar toolBar;
	private FileIO fileIO;
	private int mode; // The current select/edit/color mode
	private JToolBar[] toolBars;
	private EdStatusBar edStatBar;

	// Remember what course this DT was presented.
	private int course;

	/* Color dialog. */
	private JColorChooser jcc;
	private JDialog jccOk;
	private Color lastColor;

	/* Calculator. */
	private CASTools_2 cas = null;

	/* Constants. */
	private static final String DEFAULT_WGHT = "1";

	/** Initialize graph tools. */
	public static void main(String[] args) {
		// Create the frame.
		new SelroLin_2(1, null);
	}

	/** Builds the frame with its menus, tool bars and desktop. */
	public SelroLin_2(int course, String command) {
		this.addWindowListener(CPMP.windowWatcher);

		this.course = course;
		if (primitives == null)
			primitives = new Primitives("SelroLin");
		menuTool = new MenuTool(course, primitives);
		toolBar = new ToolBar(primitives);
		fileIO = new FileIO(primitives);
		setPrimitives();

		/* Color chooser setup. */
		jcc = new JColorChooser(Color.black);
		jcc.setPreviewPanel(new JPanel());
		jccOk = new JDialog(this, "Select a Color", true);
		jccOk.getContentPane().add(jcc);
		jccOk.setSize(450, 200);
		ChangeListener cel = new ChangeListener() {
			public void stateChanged(ChangeEvent e) {
				jccOk.hide();
			}
		};
		MouseAdapter ma = new MouseAdapter() {
			public void mouseClicked(MouseEvent e) {
				jccOk.hide();
			}
		};
		AbstractColorChooserPanel[] cpa = jcc.getChooserPanels();
		for (int i = 0; i < cpa.length; i++)
			if (i == 0) {
				cpa[i].getColorSelectionModel().addChangeListener(cel);
				cpa[i].addMouseListener(ma);
			} else
				jcc.removeChooserPanel(cpa[i]);

		this.setTitle(DT.primitives.getResourceString("Title", "Discrete Tools"));

		// Make the menu bar.
		JMenuBar menuBar = DT.menuTool.setUpMenu(this, "MenuBar"
				+ course);
		if (menuBar != null)
			this.setJMenuBar(menuBar);

		// Size the frame.
		this.setSize(600, 600);

		// Make the toolbar and add it to the content pane.
		JPanel tools = new JPanel(new FlowLayout(FlowLayout.LEFT));
		String[] toolbars = DT.primitives.getResourceStringArray("TopBarNames", null);
		if (toolbars != null && toolbars.length > 0) {
			toolBars = new JToolBar[toolbars.length];
			for (int i = 0; i < toolbars.length; i++) {
				toolBars[i] = DT.toolBar.getToolBar(this, toolbars[i]
						+ "Bar", null);
				if (toolBars[i] != null)
					tools.add(toolBars[i]);
			}
		}

		// Make the left tool bar (vertical) and add it to the content pane.
		JPanel lefttools = new JPanel();
		toolbars = DT.primitives.getResourceStringArray("LeftBarNames", null);
		if (toolbars != null && toolbars.length > 0) {
			for (int i = 0; i < toolbars.length; i++) {
				JToolBar toolbar = DT.toolBar.getToolBar(this, toolbars[i]
						+ "Bar", null);
				if (toolbar != null) {
					toolbar.setOrientation(javax.swing.SwingConstants.VERTICAL);
					lefttools.add(toolbar);
				}
			}
		}

		graphs = new JComboBox();
		graphs.addItemListener(new ItemListener() {
			public void itemStateChanged(ItemEvent e) {
				setSelectedFrame((GraphFrame) e.getItem());
			}
		});
		graphs.setBorder(BorderFactory.createLoweredBevelBorder());

		scale = new JComboBox();
		for (int i = 1; i <= 6; i++) {
			// Scale choices are 25, 50, 75, 100, 200 and 300 percent, then "Other" at index 6; i<5
			// gives 25*i, else 100*(i-3), so i=6 gives 300.
			scale.addItem(((i < 5) ? (25 * i) : (100 * (i - 3))) + " %");
		}
		scale.addItem("Other");
		// Index 3 is the "100 %" entry, the scale a new graph starts at.
		scale.setSelectedIndex(3);
		scale.addItemListener(new ItemListener() {
			public void itemStateChanged(ItemEvent e) {
				setScale();
			}
		});
		scale.setBorder(BorderFactory.createLoweredBevelBorder());

		this.getContentPane().setLayout(new BorderLayout());
		this.getContentPane().add(tools, BorderLayout.NORTH);
		if (lefttools.getComponentCount() > 0)
			this.getContentPane().add(lefttools, BorderLayout.WEST);
		desktop = new JDesktopPane();
		go(0, null);
		edStatBar = new EdStatusBar();
		edStatBar.add(graphs);
		edStatBar.add(scale);
		this.getContentPane().add(desktop, BorderLayout.CENTER);
		this.getContentPane().add(edStatBar, BorderLayout.SOUTH);

		// Show the frame.
		this.setVisible(true);
		addWindowListener(new WindowAdapter() {
			public void windowActivated(WindowEvent windowevent) {
				setPrimitives();
			}
		});

		// Should a sample graph be shown?
		if (command != null) {
			go(24, command);
			mode = 41;
		} else
			mode = 41;
		edStatBar.setEditStatus();
	}

	/** Sets static primitive pointers. */
	public void setPrimitives() {
		DT.primitives = primitives;
		DT.menuTool = menuTool;
		DT.toolBar = toolBar;
		DT.fileIO = fileIO;
	}

	/* --------------- Desktop controls --------------- */

	/** Called when a change in selected frame was made. */
	public void setSelectedFrame(GraphFrame gf) {
		desktop.setSelectedFrame(gf);
		graph = gf.getGraph();
		/* Set the menu to correct graph settings. */
		menuTool.setState(33, graph.directed);
		menuTool.setState(32, !graph.directed);
		menuTool.setState(17, graph.getWeighted());
		menuTool.setState(18, graph.getColored());
		menuTool.setState(46, graph.getShowDegrees());
		gf.moveToFront();
		if (gf != graphs.getSelectedItem())
			graphs.setSelectedItem(gf);
		// Adjust the scale.
		double d = graph.getScale();
		// Maps a scale back to a list index: d=0.75 gives round(3)-1=2; d=2.0 gives min(2+2,5)=4;
		// d=3.0 gives 5.
		int i = ((d <= 1.0) ? (Math.max(((int) Math.round(d / 0.25)) - 1, 0))
				: (Math.min(((int) Math.round(d)) + 2, 5)));
		// Any scale that is not exactly one of the listed values falls to index 6, "Other"; d=0.6
		// rounds to index 1 but 0.6 is not 0.5, so it becomes 6.
		if ((d != 0.25 * (i + 1) || i > 3)
				&& (d != (i - 2.0) || !(d <= 5.0)))
			i = 6;
		if (scale.getSelectedIndex() != i)
			scale.setSelectedIndex(i);
	}

	/**
	 * Called to set the scale of the current GraphFrame from the scale box.
	 */
	public void setScale() {
		// Index 6 is "Other", which carries no number to parse.
		if (scale.getSelectedIndex() == 6)
			return; // Specifing other should not change anything
		String s = (String) scale.getSelectedItem();
		scale.hidePopup();
		double sz = graph.getScale();
		// Drops the trailing " %" before parsing; "200 %" gives 200/100 = 2.0.
		double d = Double.parseDouble(s.substring(0, s.length() - 2)) / 100.0;
		// Changes under 0.1 are ignored, which also stops the echo when setSelectedFrame sets the
		// box to match the graph's own scale.
		if (Math.abs(sz - d) < 0.1)
			return;
		graph.setScale(d);
		JInternalFrame gf = desktop.getSelectedFrame();
		// A scale near zero would make the divide below blow up, so the frame size is then treated
		// as if at scale 1.
		if (Math.abs(sz) < 0.05)
			sz = 1.0;
		// The frame is resized by the ratio of new to old scale; a 400 pixel wide frame going from
		// 1.0 to 2.0 becomes 800 wide.
		gf.setSize((int) (gf.getSize().getWidth() / sz * d), (int) (gf.getSize()
				.getHeight()
				/ sz * d));
	}

	/** Returns the current selected graph. */
	public DiscreteGraph getCurrentGraph() {
		return ((GraphFrame) desktop.getSelectedFrame()).getGraph();
	}

	/**
	 * Create the graph components in a new frame on the desktop.
	 * 
	 * @param title
	 *            Name to place in the frame.
	 * @return The frame that was added.
	 */
	public GraphFrame createGraphFrame(String title) {
		Point loc = null;
		if (desktop.getComponentCount() > 0
				&& desktop.getSelectedFrame() != null) {
			loc = desktop.getSelectedFrame().getLocation();
		}
		Dimension d = desktop.getSize();
		// Before the desktop is laid out its size is zero, so a fixed default is used.
		if (d.width == 0 || d.height == 0) // Default size
			d = new Dimension(550, 440);
		graph = new DiscreteGraph();
		graph.setMarqueeHandler(createMarqueeHandler());
		/* The Undo/Redo History */
		graph.undoManager = new GraphUndoManager() {
			// Override Superclass
			public void undoableEditHappened(UndoableEditEvent e) {
				// First Invoke Superclass Behavior
				super.undoableEditHappened(e);
				// Then Update Undo/Redo Buttons
				updateHistoryButtons();
			}
		};

		// Add listeners.
		graph.getModel().addUndoableEditListener(graph.undoManager);
		graph.getSelectionModel().addGraphSelectionListener(this);
		graph.addKeyListener(this);

		graph.setPreferredSize(new Dimension(550, 450));

		// Now create the frame.
		GraphFrame gf = new GraphFrame(this, title, graph);
		graphs.addItem(gf);
		graphs.setSelectedItem(gf);
		desktop.add(gf);
		desktop.setSelectedFrame(gf);
		if (loc != null) {
			// Each new frame is offset 10 pixels from the selected one and shrunk so it stays
			// inside the desktop by twice the offset plus a 20 pixel margin.
			gf.setPreferredSize(new Dimension(d.width
					- ((int) loc.getX()) * 2 - 20, d.height
					- ((int) loc.getY()) * 2 - 20));
			graph.setPreferredSize(new Dimension(d.width
					- ((int) loc.getX()) * 2 - 20, d.height
					- ((int) loc.getY()) * 2 - 20));
			gf.setLocation(((int) loc.getX()) + 10, ((int) loc.getY()) + 10);
		} else {
			gf.setPreferredSize(d);
			graph.setPreferredSize(d);
			gf.setLocation(0, 0);
		}
		gf.moveToFront();
		// Drop the initial empty untitled graph once another graph is shown.
		if (untitledGraph != null
				&& desktop.getComponentCount() == 2
				&& desktop.getSelectedFrame() != untitledGraph
				&& untitledGraph.getGraph().gt.vertexSet().size() == 0) {
			desktop.remove(untitledGraph);
			graphs.removeItem(untitledGraph);
			untitledGraph.dispose();
			untitledGraph = null;
			gf.setLocation(0, 0);
			repaint();
		}
		return gf;
	}

	/* --------------- Graph direction and appearance --------------- */
	/** Create the handler for mouse selection and connection. */
	protected BasicMarqueeHandler createMarqueeHandler() {
		return new MyMarqueeHandler();
	}

	/** Create a default vertex at the given point. */
	public DefaultGraphCell insert(Point2D point) {
		DefaultGraphCell vertex = createDefaultGraphCell();
		vertex.getAttributes().applyMap(createCellAttributes(point));
		// Insert the Vertex into the Graph Model
		graph.getGraphLayoutCache().insert(vertex);
		return vertex;
	}

	/**
	 * Creates a Map containing the Attributes for the DefaultGraphCell.
	 * 
	 * @param point
	 *            is used as the position in the Map and not changed.
	 */
	public Map createCellAttributes(Point2D point) {
		Map map = new Hashtable();
		// Snap the Point to the Grid
		point = graph.snap((Point2D) point.clone());
		// Set the Bounds
		GraphConstants.setBounds(map, new Rectangle2D.Double(point.getX(),
				point.getY(), 0, 0));
		// Make sure the cell is resized on insert
		GraphConstants.setResize(map, true);
		// Add a colorful Border
		GraphConstants.setBorder(map, BorderFactory.createLineBorder(
				Color.blue, 2));
		// Add a Nice Border Color
		GraphConstants.setBorderColor(map, Color.blue);
		// Add a White Background
		GraphConstants.setBackground(map, Color.white);
		return map;
	}

	/** Create a default vertex with the next available name. */
	protected DefaultGraphCell createDefaultGraphCell() {
		// Create vertex with the next available name as its label
		DefaultGraphCell cell = new DefaultGraphCell(alpha(graph.getModel()
				.getRootCount()));
		// Add one floating port located at center.
		cell.add(new DefaultPort());
		return cell;
	}

	public void connect(Port source, Port target) {
		// Create Edge with no Label
		DefaultEdge edge = new DefaultEdge();
		// Check if the Edge's Source accepts the Edge
		if (graph.getModel().acceptsSource(edge, source)
				&& graph.getModel().acceptsTarget(edge, target)) {
			// Insert Connection using Edge, Source Port and Target Port.
			AttributeMap attr = edge.getAttributes();
			attr.applyMap(createEdgeAttributes());
			graph.getGraphLayoutCache().insertEdge(edge, source, target);

			// Now check for multiple edges between these vertices.
			int n = 0;
			Iterator it = graph.getModel().edges(source);
			while (it.hasNext()) {
				DefaultEdge e = (DefaultEdge) it.next();
				if (e.getSource() == target || target == e.getTarget())
					n++;
			}
			if (n > 1) {
				EdgeView edgeView = (EdgeView) graph.getGraphLayoutCache()
						.getMapping(edge, false);
				Point2D p1 = edgeView.getPoint(0);
				Point2D p2 = edgeView.getPoint(1);
				double dx = p2.getX() - p1.getX();
				double dy = p2.getY() - p1.getY();
				// A loop has both ends at one point, so a direction is made up to avoid dividing
				// by a zero length.
				if (dx == 0 && dy == 0) { // A loop
					dx = 10;
					dy = 0;
				}
				double dr = Math.sqrt(dx * dx + dy * dy);
				// The bend point is pushed off the midpoint along the normal by 10*n pixels, so
				// each extra parallel edge bows out further; with n=2 it sits 20 pixels off the
				// line.
				Point2D p = new Point2D.Double((p1.getX() + p2.getX()) / 2 + dy
						* 10.0 * n / dr,
						(p1.getY() + p2.getY()) / 2 - dx * 10.0 * n / dr);
				// Insert a moveable point at center of line segment.
				edgeView.addPoint(1, p);
				GraphConstants.setPoints(edge.getAttributes(), edgeView
						.getPoints());
				edgeView.refresh(graph.getGraphLayoutCache(), graph.getGraphLayoutCache(),
						true);
				edgeView.update(graph.getGraphLayoutCache());
				graph.clearSelection();
				graph.repaint();
				graph.getSelectionModel().addSelectionCell(edgeView);
				graph.repaint();
				source = null;
			}
		}
	}

	/** Creates the attributes for a new edge. */
	public Map createEdgeAttributes() {
		Map map = new Hashtable();
		// Set the lineEnd to an arrow or nothing.
		GraphConstants.setLineEnd(map, menuTool.getState(32) ? GraphConstants.ARROW_NONE
				: GraphConstants.ARROW_CLASSIC);
		GraphConstants.setLineStyle(map, 13);
		GraphConstants.setLabelAlongEdge(map, true);
		return map;
	}

	/* --------------- Grouping methods --------------- */
	protected DefaultGraphCell createGroupCell() {
		return new DefaultGraphCell();
	}

	protected int getCellCount(JGraph graph) {
		Object[] cells = graph.getDescendants(graph.getRoots());
		return cells.length;
	}

	public void ungroup(Object[] cells) {
		graph.getGraphLayoutCache().ungroup(cells);
	}

	public boolean isGroup(Object cell) {
		// Map the Cell to its View
		CellView view = graph.getGraphLayoutCache().getMapping(cell, false);
		if (view != null)
			return !view.isLeaf();
		return false;
	}

	/* --------------- Miscellaneous graph methods --------------- */
	public void undo() {
		try {
			graph.undoManager.undo(graph.getGraphLayoutCache());
		} catch (Exception ex) {
			System.err.println(ex);
		}
	}

	public void redo() {
		try {
			graph.undoManager.redo(graph.getGraphLayoutCache());
		} catch (Exception ex) {
			System.err.println(ex);
		}
	}

	/** Remove element currently selected. */
	public void remove() {
		if (!graph.isSelectionEmpty()) {
			// Remove the selection cells and their descendants
			Object[] cells = graph.getSelectionCells();
			cells = graph.getDescendants(cells);
			graph.getModel().remove(cells);
		}
	}

	/** Send selected elements to the front. */
	public void toFront() {
		if (!graph.isSelectionEmpty()) {
			graph.getGraphLayoutCache().toFront(graph.getSelectionCells());
		}
	}

	/** Send selected elements to back. */
	public void toBack() {
		if (!graph.isSelectionEmpty()) {
			graph.getGraphLayoutCache().toBack(graph.getSelectionCells());
		}
	}

	/**
	 * Group the selected cells.
	 */
	public void group() {
		if (graph.getSelectionCount() < 1)
			return;
		// Order Cells by Model's Layering Role
		Object[] cells = graph.order(graph.getSelectionCells());
		if (cells != null && cells.length > 0) {
			// Create Group Cell
			DefaultGraphCell group = createGroupCell();
			// Insert into Model
			graph.getGraphLayoutCache().insertGroup(group, cells);
		}
	}

	/** Ungroup selected group. */
	public void ungroup() {
		if (!graph.isSelectionEmpty())
			graph.getGraphLayoutCache().ungroup(graph.getSelectionCells());
	}

	/** Update the undo and redo buttons. */
	protected void updateHistoryButtons() {
		ToolBar.setEnabled(toolBars, 12, graph.undoManager
				.canUndo(graph.getGraphLayoutCache()));
		ToolBar.setEnabled(toolBars, 13, graph.undoManager
				.canRedo(graph.getGraphLayoutCache()));
	}

	/** Enable the tool bar buttons that depend on the selection. */
	public void valueChanged(GraphSelectionEvent e) {
		// The Select Cells Argument Defines the Context
		ToolBar.setEnabled(toolBars, 39, graph.getSelectionCount() > 1);

		boolean enabled = !graph.isSelectionEmpty();
		ToolBar.setEnabled(toolBars, 8, enabled);
		ToolBar.setEnabled(toolBars, 7, enabled);
		ToolBar.setEnabled(toolBars, 40, enabled);

		ToolBar.setEnabled(toolBars, 35, enabled);
		ToolBar.setEnabled(toolBars, 34, enabled);
	}

	/* --------------- Edit History and Popup Listeners --------------- */
	public void keyReleased(KeyEvent e) {
		switch (e.getKeyCode()) {
		case KeyEvent.VK_A:
			// Without Control or Meta held, the key is plain typing and nothing happens.
			if ((e.getModifiers() & InputEvent.CTRL_MASK) == 0
					&& (e.getModifiers() & InputEvent.META_MASK) == 0)
				break;
			graph.getSelectionModel().setSelectionCells(
					graph.getSelectionModel().getSelectables());
			break;
		case KeyEvent.VK_C:
			if ((e.getModifiers() & InputEvent.CTRL_MASK) == 0
					&& (e.getModifiers() & InputEvent.META_MASK) == 0)
				break;
			// Deliberate fall through to copy.
		case KeyEvent.VK_COPY:
			go(8, null);
			break;
		case KeyEvent.VK_P:
			if ((e.getModifiers() & InputEvent.CTRL_MASK) == 0
					&& (e.getModifiers() & InputEvent.META_MASK) == 0)
				break;
			// Deliberate fall through to paste.
		case KeyEvent.VK_PASTE:
			go(9, null);
			graph.clearSelection();
			break;
		case KeyEvent.VK_DELETE:
			remove();
			break;
		default:
			break;
		}
	}

	public void keyTyped(KeyEvent e) {
	}

	public void keyPressed(KeyEvent e) {
	}

	/* --------------- Cell highlighting methods --------------- */
	/** Handles selection, vertex creation and edge connection. */
	public class MyMarqueeHandler extends BasicMarqueeHandler {
		protected Point2D start, current, last;

		protected PortView port, firstPort;

		public boolean isForceMarqueeEvent(MouseEvent e) {
			if (e.isShiftDown())
				return false;
			port = getSourcePortAt(e.getPoint());
			// In edit mode 42 ports count even when not shown, so a press on a port starts an
			// edge.
			if (port != null
					&& (graph.isPortsVisible() || mode == 42))
				return true;
			// In edit mode a click on empty space creates a vertex, moved up and left by 15 so the
			// cell sits about centred on the pointer.
			if (mode == 42
					&& graph.getFirstCellForLocation(e.getX(), e.getY()) == null) {
				createVertexAt(e.getX() - 15, e.getY() - 15);
				e.consume();
			}
			// If it's a color event, and a cell was clicked
			DefaultGraphCell cell = (DefaultGraphCell) graph
					.getFirstCellForLocation(e.getX(), e.getY());
			// In color mode 43 a click recolors the cell with the chooser's current color without
			// showing the dialog.
			if (mode == 43 && cell != null) {
				setColor(cell, false);
				e.consume();
				graph.clearSelection();
				graph.repaint();
				return false;
			} else if (cell != null) // Clear any selection and add this one.
			{
				graph.clearSelection();
				graph.getSelectionModel().addSelectionCell(cell);
				graph.repaint();
			}
			return super.isForceMarqueeEvent(e);
		}

		public void mousePressed(final MouseEvent e) {
			if (port != null
					&& (graph.isPortsVisible() || mode == 42)) {
				start = graph.toScreen(port.getLocation());
				firstPort = port;
			} else {
				current = e.getPoint();
				super.mousePressed(e);
			}
		}

		public void mouseDragged(MouseEvent e) {
			if (start != null) {
				Graphics g = graph.getGraphics();
				PortView newPort = getTargetPortAt(e.getPoint());
				// The old connector is drawn again in XOR to erase it before the new one is drawn,
				// so the two paint calls must stay paired.
				if (newPort == null || newPort != port) {
					paintConnector(Color.black, graph.getBackground(), g);
					port = newPort;
					if (port != null)
						current = graph.toScreen(port.getLocation());
					else
						current = graph.snap(e.getPoint());
					paintConnector(graph.getBackground(), Color.black, g);
				}
			} // Select in select or color mode.
			else if ((mode == 41 || mode == 43)
					&& current != null) {
				Graphics g = graph.getGraphics();
				// The last rectangle is redrawn in XOR to erase it before drawing the new one.
				if (last != null) {
					g.setColor(Color.lightGray);
					g.setXORMode(graph.getBackground());
					g.drawRect((int) Math.min(current.getX(), last.getX()),
							(int) Math.min(current.getY(), last.getY()),
							(int) Math.abs(last.getX() - current.getX()),
							(int) Math.abs(last.getY() - current.getY()));
				}
				last = e.getPoint();
				g.setColor(graph.getBackground());
				g.setXORMode(Color.lightGray);
				g.drawRect((int) Math.min(current.getX(), e.getX()), (int) Math
						.min(current.getY(), e.getY()), (int) Math.abs(e.getX()
						- current.getX()), (int) Math.abs(e.getY()
						- current.getY()));
			}
			super.mouseDragged(e);
		}

		/* 
		 * Look for a PortView at the given point without jumping to the
		 * default port.
		 * 
		 * @return the <code>PortView</code> for <em>point</em>
		 */
		public PortView getSourcePortAt(Point2D point) {
			// Disable jumping
			graph.setJumpToDefaultPort(false);
			PortView result;
			try {
				// Find a Port View in Model Coordinates and Remember
				result = graph.getPortViewAt(point.getX(), point.getY());
			} finally {
				graph.setJumpToDefaultPort(true);
			}
			return result;
		}

		/* 
		 * Look for a port at the given point.
		 * 
		 * @return the <code>PortView</code> for <em>point</em>
		 */
		protected PortView getTargetPortAt(Point2D point) {
			// Find a Port View in Model Coordinates and Return
			return graph.getPortViewAt(point.getX(), point.getY());
		}

		/**
		 * Once a portView is selected, connect to it.
		 */
		public void mouseReleased(MouseEvent e) {
			// In edit mode, releasing a drag from a port over empty space creates a vertex there
			// and connects to it.
			if (e != null && port == null && firstPort != null
					&& mode == 42) {
				createVertexAt(e.getX() - 15, e.getY() - 15);
				port = getTargetPortAt(e.getPoint());
			}
			// Releasing on the same port that started the drag does not make an edge.
			if (e != null && port != null && firstPort != null
					&& firstPort != port) {
				graph.clearSelection();
				connect((Port) firstPort.getCell(), (Port) port.getCell());
				e.consume();
			} else
				graph.repaint();
			// All drag state is cleared on every release so the next gesture starts fresh.
			port = null;
			firstPort = null;
			last = null;
			current = null;
			start = null;
			super.mouseReleased(e);
		}

		// Show Special Cursor if Over Port.
		public void mouseMoved(MouseEvent e) {
			if (e != null
					&& getSourcePortAt(e.getPoint()) != null
					&& (graph.isPortsVisible() || mode == 42)) {
				graph.setCursor(new Cursor(Cursor.MOVE_CURSOR));
				e.consume();
			} else if (e != null && getSourcePortAt(e.getPoint()) != null) {
				graph.setCursor(new Cursor(Cursor.HAND_CURSOR));
			} else
				super.mouseMoved(e);
		}

		/** Draw the connector line to the port. */
		protected void paintConnector(Color fg, Color bg, Graphics g) {
			// Draw the Connector
			g.setColor(fg);
			g.setXORMode(bg);
			if (firstPort != null && start != null && current != null)
				g.drawLine((int) start.getX(), (int) start.getY(),
						(int) current.getX(), (int) current.getY());
		}

		/** Use the Graph to render the floating port. */
		protected void paintPort(Graphics g) {
			if (port != null) {
				boolean o = (GraphConstants
						.getOffset(port.getAllAttributes()) != null);
				Rectangle2D r = (o) ? port.getBounds() : port.getParentView()
						.getBounds();
				// The bounds are cloned first so converting them to screen coordinates does not
				// change the view's own bounds.
				r = graph.toScreen((Rectangle2D) r.clone());
				// The highlight is drawn 3 pixels larger on each side than the port.
				r.setFrame(r.getX() - 3, r.getY() - 3, r.getWidth() + 6, r
						.getHeight() + 6);
				graph.getUI().paintCell(g, port, r, true);
			}
		}
	}

	protected String getVersion() {
		return "JGraph (v5.9.2.0)";
	}

	/** Status bar showing the edit mode and memory use. */
	public class EdStatusBar extends JPanel implements GraphModelListener {

		public JLabel leftSideStatus;

		protected JLabel rightSideStatus;

		public EdStatusBar() {
			graph.getModel().addGraphModelListener(this);
			setLayout(new java.awt.GridLayout(1, 4));
			leftSideStatus = new JLabel(" ", javax.swing.SwingConstants.CENTER);
			rightSideStatus = new JLabel("0/0Mb", null, javax.swing.SwingConstants.CENTER);
			leftSideStatus.setBorder(BorderFactory.createLoweredBevelBorder());
			rightSideStatus.setBorder(BorderFactory.createLoweredBevelBorder());
			this.add(leftSideStatus);
			this.add(rightSideStatus);

		}

		public void graphChanged(GraphModelEvent e) {
			updateHeapStatus();
		}

		/* Show the current mode. */
		public void setEditStatus() {
			switch (mode) {
			case 41:
				leftSideStatus.setText("Select");
				break;
			case 42:
				leftSideStatus.setText("Edit");
				break;
			case 43:
				leftSideStatus.setText("Color");
				break;
			case 53:
				leftSideStatus.setText("Algorithm Step");
				break;
			}
		}

		public void setEditStat(String msg) {
			leftSideStatus.setText(msg);
		}

		protected void updateHeapStatus() {
			Runtime runtime = Runtime.getRuntime();
			int freeMemory = (int) (runtime.freeMemory() / 1024);
			int totalMemory = (int) (runtime.totalMemory() / 1024);
			int usedMemory = totalMemory - freeMemory;
			// Memory is shown in megabytes, used over total, from kilobytes divided by 1024.
			String str = usedMemory / 1024 + "/" + totalMemory / 1024 + "Mb";
			rightSideStatus.setText(str);
		}
	}

	/**
	 * Names run A..Z for 0..25, then the letter plus i/26, so 27 gives "B1"; i goes up until a
	 * name not in the graph is found.
	 */
	public String alpha(int i) {
		String a;
		do {
			a = "" + (char) (65 + (i % 26));
			if (i >= 26)
				a = a + (i / 26);
			i++; // Move to next vertex name, if needed.
		} while (graph.gt.vertexSet().contains(a));
		return a;
	}

	/**
	 * Called to create a vertex at the given location upon user request.
	 * 
	 * @param x
	 *            Horizontal position within screen coordinates.
	 * @param y
	 *            Vertical position within screen coordinates.
	 * @return The new vertex name.
	 */
	private String createVertexAt(int x, int y) {
		String vertex = alpha(graph.gt.vertexSet().size());
		graph.gt.addVertex(vertex);
		addVertexTraits(vertex, x, y, null);
		return vertex;
	}

	/**
	 * Called to add vertex traits.
	 * 
	 * @param vertex
	 *            The vertex to change. This should be cell name.
	 * @param x
	 *            Horizontal position within screen coordinates.
	 * @param y
	 *            Vertical position within screen coordinates.
	 * @param value
	 *            The value with which to display.
	 */
	private void addVertexTraits(String vertex, int x, int y, String value) {
		// Values shorter than 3 characters, or no value, are drawn in a circle; longer ones in a
		// box.
		addVertexTraits(vertex, x, y, 0, 0, value, null, null,
				(value == null || (value != null && value.length() < 3)));
	}

	/**
	 * Called to add vertex traits.
	 * 
	 * @param vertex
	 *            The vertex to change. This should be cell name.
	 * @param x
	 *            Horizontal position within screen coordinates.
	 * @param y
	 *            Vertical position within screen coordinates.
	 * @param w
	 *            Width.
	 * @param h
	 *            Height.
	 * @param name
	 *            The name or value with which to label this vertex.
	 * @param vals
	 *            Extra labels for this vertex.
	 * @param c
	 *            Background color.
	 * @param circle
	 *            Set to true to draw the name in a circle.
	 */
	private void addVertexTraits(String vertex, int x, int y, int w, int h,
			String name, Object[] vals, Color c, boolean circle) {
		DefaultGraphCell cell = graph.m_jgAdapter.getVertexCell(vertex);
		AttributeMap attr = cell.getAttributes();
		Rectangle2D newBounds = new Rectangle2D.Double(x, y, w, h);
		GraphConstants.setBounds(attr, newBounds);
		GraphConstants.setResize(attr, true);
		GraphConstants.setBorderColor(attr, Color.blue);
		GraphConstants.setForeground(attr, Color.black);
		if (c != null)
			GraphConstants.setBackground(attr, c);
		else
			GraphConstants.setBackground(attr, Color.white);
		GraphConstants.setBorder(attr, BorderFactory.createLineBorder(
				Color.blue, 2));
		cell.setUserObject((name != null ? name : vertex));

		if (vals != null)
			GraphConstants.setExtraLabels(attr, vals);

		AttributeMap cellAttr = new AttributeMap();
		cellAttr.put(cell, attr);
		graph.m_jgAdapter.edit(cellAttr, null, null, null);

		// The bounds are set again after the edit when a size was given, so a fixed size is kept
		// rather than auto-resized.
		if (w != 0 || h != 0)
			GraphConstants.setBounds(cell.getAttributes(), newBounds);

		VertexView cellView = (VertexView) graph.getGraphLayoutCache()
				.getMapping(cell, false);
		if (cellView instanceof EllipseView)
			((EllipseView) cellView).setCircle(circle);
		if (cellView != null) {
			// Only cells with no given size and extra labels are auto-sized to fit.
			if (w == 0 && h == 0 && vals != null) {
				graph.updateAutoSize(cellView);
				cellView.refresh(graph.getGraphLayoutCache(), graph.getGraphLayoutCache(), true);
				cellView.update(graph.getGraphLayoutCache());
			}
		}
	}

	/**
	 * Update the JGraphT graph and changes it in the JGraph display.
	 * 
	 * @param v1
	 *            Source vertex name.
	 * @param v2
	 *            Terminal vertex name.
	 * @param w
	 *            Weight associated with the edge.
	 */
	public void createEdge(String v1, String v2, String w) {
		createEdge(v1, v2, w, Color.black, null, graph.directed);
	}

	/**
	 * Update the JGraphT graph and changes it in the JGraph display.
	 * 
	 * @param v1
	 *            Source vertex name.
	 * @param v2
	 *            Terminal vertex name.
	 * @param w
	 *            Weight associated with the edge.
	 * @param c
	 *            Color to associate with this edge.
	 * @param pts
	 *            A list of points defining the route of the edge.
	 * @param dir
	 *            Set to true to draw an arrow at the end.
	 */
	public void createEdge(String v1, String v2, String w, Color c, List pts,
			boolean dir) {
		// The graph may hold parallel edges, so the edge used below is the last one between v1 and
		// v2 found in edgesOf, which is taken to be the one just added.
		graph.gt.addEdge(v1, v2);
		org._3pq.jgrapht.edge.DefaultEdge edge, edge1 = (org._3pq.jgrapht.edge.DefaultEdge) graph.gt
				.getEdge(v1, v2);
		// Now check for multiple edges between these vertices.
		List edges = graph.gt.edgesOf(v1);
		int n = 0;
		for (Iterator it = edges.iterator(); it.hasNext();) {
			edge = (org._3pq.jgrapht.edge.DefaultEdge) it.next();
			if (v2.equals(edge.getSource()) || v2.equals(edge.getTarget())) {
				n++;
				edge1 = edge;
			}
		}
		if (w != null)
			try {
				// A weight that is not a number is kept only as the label text; the edge weight is
				// left unchanged.
				edge1.setWeight(Double.parseDouble(w));
			} catch (Exception ep) {
			}
		DefaultGraphCell cell = graph.m_jgAdapter.getEdgeCell(edge1);
		AttributeMap attr = cell.getAttributes();
		GraphConstants.setLineColor(attr, c);
		// Colored edges are drawn twice as thick so the color shows.
		if (c != Color.black)
			GraphConstants.setLineWidth(attr, 2);
		GraphConstants.setLineEnd(attr,
				dir ? GraphConstants.ARROW_CLASSIC : GraphConstants.ARROW_NONE);
		GraphConstants.setLineStyle(attr, 13);
		GraphConstants.setLabelAlongEdge(attr, true);
		if (w != null)
			cell.setUserObject(w);
		else
			GraphConstants.setValue(attr, " ");

		// Parallel edges and loops get bend points unless a route was given.
		if ((n > 1 || v1.equals(v2)) && pts == null) {
			EdgeView edgeView = (EdgeView) graph.getGraphLayoutCache()
					.getMapping(cell, true);
			Point2D p1 = edgeView.getPoint(0);
			Point2D p2 = edgeView.getPoint(1);
			if (edgeView.isLoop()) {
				double angle = 30.0 * Math.PI / 180.0;
				// Loops are spread around the vertex 30 degrees apart, 12 per ring; every 12 loops
				// the radius grows by 40, plus 5 per loop; n=1 gives a radius of 65.
				double radius = 40 * (Math.floor(n / 12) + 1.5) + 5 * n;
				int k = n % 12;
				edgeView.addPoint(1, new Point2D.Double(p1.getX() - radius
						* Math.cos(angle * k), p1.getY() - radius
						* Math.sin(angle * k)));
				k++;
				edgeView.addPoint(1, new Point2D.Double(p1.getX() - radius
						* Math.cos(angle * k), p1.getY() - radius
						* Math.sin(angle * k)));
			} else { // Not a loop.
				double dx = p2.getX() - p1.getX();
				double dy = p2.getY() - p1.getY();
				double dr = Math.sqrt(dx * dx + dy * dy);
				edgeView.addPoint(1, new Point2D.Double((p1.getX() + p2.getX())
						/ 2 + dy * 10.0 * n / dr, (p1.getY() + p2.getY()) / 2
						- dx * 10.0 * n / dr));
			}
			GraphConstants.setPoints(cell.getAttributes(), edgeView.getPoints());
			graph.getGraphLayoutCache().putMapping(edge1, edgeView);
			edgeView.refresh(graph.getGraphLayoutCache(), graph.getGraphLayoutCache(), true);
			edgeView.update(graph.getGraphLayoutCache());
			graph.repaint();
		} else if (pts != null) {
			GraphConstants.setPoints(cell.getAttributes(), pts);
			EdgeView edgeView = (EdgeView) graph.getGraphLayoutCache()
					.getMapping(cell, true);
			edgeView.refresh(graph.getGraphLayoutCache(), graph.getGraphLayoutCache(), true);
			edgeView.update(graph.getGraphLayoutCache());
			graph.repaint();
		}
		AttributeMap cellAttr = new AttributeMap();
		cellAttr.put(cell, attr);
		graph.m_jgAdapter.edit(cellAttr, null, null, null);
	}

	/**
	 * Called to read a graph into the current frame. Graph should be newly
	 * created.
	 * 
	 * @param s
	 *            A string representing a graph: optional "directed" and
	 *            "weighted" prefixes, the list of vertices with their
	 *            positions and options, then the list of edges with their
	 *            options.
	 */
	public void parseGraph(String s) {
		// Delimiters are returned as tokens so the parser can step over each comma and bracket one
		// at a time.
		StringTokenizer st = new StringTokenizer(s, ",[]{}()", true);
		String v = st.nextToken().trim();
		String t = null, w = null, wt = null;
		Object[] vals = null;
		graph.directed = v.equalsIgnoreCase("directed");
		menuTool.setState(33, graph.directed);
		menuTool.setState(32, !graph.directed);
		// After "directed" comes a delimiter and then the next word.
		if (graph.directed) // Skip over directed
		{
			st.nextToken();
			v = st.nextToken();
		}
		if (v.equals("weighted")) // Skip over weighted
		{
			graph.setWeighted(true);
			menuTool.setState(17, true);
			st.nextToken();
			v = st.nextToken();
		}
		// Skips everything before the first "{", then the second "{" that opens the vertex list.
		for (; !v.equals("{"); v = st.nextToken())
			;
		st.nextToken(); // Skip next "{"
		v = st.nextToken();
		int maxX = 0;
		int maxY = 0;
		int x = 0, y = 0;
		while (st.hasMoreTokens() && !v.equals("]")) {
			wt = null;
			vals = null;
			Color color = null;
			int width = 0, height = 0;
			int circle = 1;
			v = v.trim();
			st.nextToken(); // Skip "["
			t = st.nextToken();
			// A token like "c:" starts a list of tagged options; each tag letter is followed by
			// ':' and its first value.
			if (t.length() > 1 && t.charAt(1) == ':')
				while (t.length() > 1) {
					char c = t.charAt(0);
					t = t.substring(2);
					switch (c) {
					// Color is three integers r,g,b, each from 0 to 255, or Color throws.
					case 'c':
						int r = new Integer(t);
						st.nextToken(); // Skip ,
						int g = new Integer(st.nextToken());
						st.nextToken(); // Skip ,
						int b = new Integer(st.nextToken());
						st.nextToken(); // Skip ,
						color = new Color(r, g, b);
						break;
					// 'r' marks a box and 'e' an ellipse; both carry x,y,width,height, which also
					// grow the size estimate.
					case 'r':
					case 'e':
						if (c == 'r')
							circle = 0;
						else if (c == 'e')
							circle = 2;
						x = new Double(t).intValue();
						if (x > maxX)
							maxX = x;
						st.nextToken(); // Skip ,
						y = new Double(st.nextToken()).intValue();
						if (y > maxY)
							maxY = y;
						st.nextToken(); // Skip ,
						width = new Double(st.nextToken()).intValue();
						if (x + width > maxX)
							maxX = x + width;
						st.nextToken(); // Skip ,
						height = new Double(st.nextToken()).intValue();
						if (y + height > maxY)
							maxY = y + height;
						st.nextToken(); // Skip the ","
						break;
					case 'n':
						wt = t;
						st.nextToken(); // Skip ,
						break;
					// 'v' gives a count then that many extra labels; a vertex with no other shape
					// set is then put in a box.
					case 'v':
						if (circle == 1)
							circle = 0; // Put in a box.
						int n = new Integer(t);
						vals = new Object[n];
						st.nextToken(); // Skip ","
						for (int i = 0; i < n; i++) {
							vals[i] = st.nextToken();
							st.nextToken();
						}
						break;
					}
					t = st.nextToken();
				}
			else {
				// Plain form: x, y, then an optional name in parentheses.
				x = new Double(t).intValue();
				if (x > maxX)
					maxX = x;
				st.nextToken(); // Skip ,
				y = new Double(st.nextToken()).intValue();
				if (y > maxY)
					maxY = y;
				st.nextToken(); // Skip ] or (
				wt = st.nextToken();
				if (wt.equals(")"))
					wt = null;
				else
					st.nextToken(); // Skip )
				// If the last word of the name is a number it is split off as an extra label;
				// "Paris 12" becomes name "Paris" with label "12".
				if (wt != null && wt.lastIndexOf(' ') > 0) {
					t = wt.substring(wt.lastIndexOf(' '));
					try {
						Double.parseDouble(t); // Only a number is an extra label.
						vals = new Object[1];
						vals[0] = t;
						wt = wt.substring(0, wt.lastIndexOf(' '));
					} catch (Exception ce) {
						vals = null;
					}
				}
				t = st.nextToken(); // Skip , or {
				// Check if rectangular
				if (wt != null && wt.length() > 3)
					circle = 0;
			}
			// Now that we have everything create the vertex.
			graph.gt.addVertex(v);
			addVertexTraits(v, x, y, width, height, wt, vals, color, circle > 0);
			// Check for new vertex or end
			for (v = t; v.equals(",") || v.equals("\n"); v = st.nextToken())
				;
		}
		// Moves past the closing brace of the vertex list and into the edge list.
		st.nextToken(); // Skip }
		st.nextToken(); // Skip ,
		st.nextToken(); // Skip {
		// Each edge is a brace group holding the source, the target, then options or a plain
		// weight.
		while (st.hasMoreTokens() && (t = st.nextToken()).equals("{")) {
			wt = null;
			Color color = Color.black;
			Vector pts = null;
			boolean dir = graph.directed;
			v = st.nextToken().trim();
			st.nextToken(); // Skip ,
			w = st.nextToken().trim();
			st.nextToken(); // Skip the ","
			t = st.nextToken().trim();
			if (t.length() > 1 && t.charAt(1) == ':')
				while (t.length() > 1) {
					char c = t.charAt(0);
					t = t.substring(2);
					switch (c) {
					case 'c':
						int r = new Integer(t);
						st.nextToken(); // Skip ,
						int g = new Integer(st.nextToken());
						st.nextToken(); // Skip ,
						int b = new Integer(st.nextToken());
						st.nextToken(); // Skip ,
						color = new Color(r, g, b);
						break;
					case 'd':
						// 'd' is '1' for an arrow, any other digit for none.
						dir = t.charAt(0) == '1';
						st.nextToken();
						break;
					// 'p' gives a count then that many x,y route points.
					case 'p':
						int n = Integer.parseInt(t);
						st.nextToken(); // Skip ,
						pts = new Vector();
						for (int i = 0; i < n; i++) {
							Double px = new Double(st.nextToken());
							st.nextToken(); // Skip ,
							Double py = new Double(st.nextToken());
							st.nextToken(); // Skip ,
							pts.add(new Point2D.Double(px.doubleValue(), py
									.doubleValue()));
						}
						break;
					case 'v':
						wt = t;
						st.nextToken();
						break;
					}
					t = st.nextToken();
				}
			else {
				wt = t;
				// A weight of "1.0" is treated as no weight, so it shows no label.
				if (wt.equals("1.0"))
					wt = null; // Don't bother with 1 weights
				if (wt != null && wt.equals("}"))
					wt = null;
				else
					st.nextToken(); // Skip }
				t = st.nextToken();
			}
			createEdge(v, w, wt, color, pts, dir);
			if (t.equals(","))
				st.nextToken(); // Skip ","
		}
		// Make an unselected graph.
		graph.clearSelection();
		// Do our best to estimate size.
		Point2D dm = graph.toScreen(new Point(maxX + 20, maxY + 20));
		graph.setPreferredSize(new Dimension((int) dm.getX(), (int) dm
				.getY()));
		graph.repaint();
	}

	/** Update weights to match labels on display. */
	public void updateEdgeWeights(boolean weighted) {
		// Works on a copy of the edge set so setting weights cannot upset the iteration.
		Set edges = new HashSet(graph.gt.edgeSet());
		DirectedWeightedEdge edge = null;
		Object val;
		DefaultEdge e;
		for (Iterator it = edges.iterator(); it.hasNext();) {
			edge = (DirectedWeightedEdge) it.next();
			if (weighted) {
				e = (DefaultEdge) graph.getCellFromEdge(edge);
				val = e.getUserObject();
				// A label that does not parse as a number leaves the weight as it was.
				if (val instanceof String) { // Will include labels.
					try {
						edge.setWeight(Double.parseDouble((String) val));
					} catch (Exception ep) {
					}
				} else if (val instanceof Double)
					edge.setWeight(((Double) val).doubleValue());
			} else
				edge.setWeight(1.0);
		}
	}

	/**
	 * Called to create a graph from a matrix supplied by the user.
	 * 
	 * @param title
	 *            Name of the matrix, used in the frame title.
	 * @param matr
	 *            [row][column] containing the number of edges placed between
	 *            the two vertices.
	 * @param dir
	 *            Set to true to create a directed graph.
	 */
	public void createGraphFromMatrix(String title, int[][] matr, boolean dir) {
		createGraphFrame("Graph from matrix " + title);
		String[] s = new String[matr.length];
		// Create in circle around in window
		int n = matr.length;
		// Vertices sit on a circle of radius 20*n centred at (20*n,20*n); n=4 puts them 80 from
		// the centre at (160,80), (80,160), (0,80), (80,0).
		for (int i = 0; i < n; i++)
			s[i] = createVertexAt(
					(int) (20 * n * Math.cos(2.0 * Math.PI * i / n) + 20 * n),
					(int) (20 * n * Math.sin(2.0 * Math.PI * i / n) + 20 * n));

		desktop.getSelectedFrame().setPreferredSize(
				new Dimension(40 * n + 40, 40 * n + 40));

		// Set the edges.
		for (int i = 0; i < n; i++)
			for (int a = i; a < n; a++) {
				if (i == a)
					matr[i][a] = matr[i][a] / 2; // Record only half of the
				// loops.
				if (matr[i][a] > 0) {
					for (int b = 0; b < matr[i][a]; b++)
						createEdge(s[i], s[a], null, Color.black, null, dir);
				}
				// Undirected graphs read only the upper triangle; directed ones also read the
				// lower one.
				if (dir && matr[a][i] > 0 && i != a) {
					// If directed record edges in other direction.
					for (int b = 0; b < matr[a][i]; b++)
						createEdge(s[a], s[i], null, Color.black, null, dir);
				}
			}

		graph.directed = dir;
		graph.clearSelection();
		graph.repaint();
		repaint();
	}

	/** Display the color dialog and set a color for the cell. */
	public void setColor(DefaultGraphCell cell, boolean prompt) {
		// Without prompt, the last color chosen in the dialog is reused.
		if (prompt) {
			jcc.setColor(Color.gray);
			jccOk.show();
		}
		Color c = jcc.getColor();
		lastColor = c;
		graph.setColor(cell, c);
		if (prompt)
			graph.repaint();
	}

	/* --------------- Menu and Tool bar interface --------------- */
	/** Called to update the status bar to say select/edit. */
	private void doSelect(int act) {
		mode = act;
		edStatBar.setEditStatus();
	}

	/** Called to open a new frame and read in a graph from a file. */
	public void openFile(String title, String contents) {
		go(0, null);
		// A first line starting with '#' is a file header and is dropped before parsing.
		if (contents != null && contents.length() > 0
				&& contents.charAt(0) == '#')
			contents = contents.substring(contents.indexOf('\n') + 1);
		parseGraph(contents);
		desktop.getSelectedFrame().setTitle(title);
		desktop.getSelectedFrame().setPreferredSize(graph.getPreferredSize());
	}

	/* Private variables for the go method. */
	private Tasker tasker = null;
	public static final String newTitle = "Untitled";
	private GraphFrame untitledGraph;

	/** Called to handle toolbar and menu events. */
	public void go(int act, String cmd) {
		// Any command stops a running animated algorithm first and returns to select mode.
		if (tasker != null) {
			tasker.stop();
			tasker = null;
			mode = 41;
			edStatBar.setEditStatus();
		}
		String value = null;
		int m = 0, n = 0;
		String s;
		ActionEvent ae;
		List list;
		boolean useVal;
		Object[] cells;
		String[] v;

		switch (act) {
		case 0:
			untitledGraph = createGraphFrame(newTitle);
			return;
		case 1: {
			String newGraph = DT.fileIO.readFile();
			if (newGraph != null) {
				go(0, null);
				openFile(DT.fileIO.getName(), newGraph);
			}
			return;
		}
		case 2: {
			String title = desktop.getSelectedFrame().getTitle();
			String s1 = "# Discrete\n" + graph.toString();
			String newName = DT.fileIO.saveToFile(title, s1, 1);
			if (newName != null)
				desktop.getSelectedFrame().setTitle(newName);
			return;
		}
		case 4: {
			Component[] cs = new Component[1];
			cs[0] = graph;
			PrintUtilities pUtil = new PrintUtilities(cs);
			pUtil.doPrint();
			return;
		}
		case 5:
		case 68:
			do {
				GraphFrame gf = (GraphFrame) desktop.getSelectedFrame();
				desktop.remove(gf);
				graphs.removeItem(gf);
				gf.dispose();
			} while (desktop.getComponentCount() != 0 && act == 68);
			repaint();
			return;
		case 6:
			System.exit(0);
			return;
		case 7:
			ae = new ActionEvent(graph, act, cmd);
			TransferHandler.getCutAction().actionPerformed(ae);
			return;
		case 8:
			ae = new ActionEvent(graph, act, cmd);
			TransferHandler.getCopyAction().actionPerformed(ae);
			return;
		case 9:
			ae = new ActionEvent(graph, act, cmd);
			TransferHandler.getPasteAction().actionPerformed(ae);
			return;
		case 10:
			graph.getSelectionModel().setSelectionCells(
					graph.getSelectionModel().getSelectables());
			remove();
			return;
		case 11:
			DT.fileIO.help(course, cmd);
			return;
		case 12:
			undo();
			return;
		case 13:
			redo();
			return;
		case 14:
			insert(new Point(10, 10));
			return;
		case 15:
			graph.setPortsVisible(!graph.isPortsVisible());
			mode = graph.isPortsVisible() ? 42 : 41;
			edStatBar.setEditStatus();
			return;
		case 17:
			graph.setWeighted(menuTool.getState(17));
			graph.repaint();
			return;
		case 18:
			graph.setColored(menuTool.getState(18));
			graph.refresh();
			return;
		case 19:
		case 20:
		case 23:
		case 62:
			// Generated graphs are built after this switch.
			break;
		case 21:
			value = JOptionPane.showInputDialog(null,
					"Enter the number of vertices in each set (example: 3, 4)?",
					cmd, JOptionPane.PLAIN_MESSAGE);
			// Input must have a number before a comma; the number after it is parsed later, once n
			// has been set.
			if (value != null && value != "" && value.indexOf(',') >= 1) {
				try {
					m = Integer.parseInt(value.substring(0, value.indexOf(','))
							.trim());
				} catch (Exception em) {
					return;
				}
				value = value.substring(value.indexOf(',') + 1).trim();
				n = 5;
				break;
			}
			return;
		case 22: {
			JInternalFrame[] frames = desktop.getAllFrames();
			// Frames are tiled in a grid about as square as the count allows; 5 frames give nh=3
			// and n=2 rows, each cell a third of the width and half the height.
			n = (int) Math.floor(Math.sqrt(frames.length));
			int nh = (int) Math.ceil(Math.sqrt(frames.length));
			if (frames.length > n * nh)
				n++;
			m = (int) desktop.getSize().getHeight() / n;
			n = (int) desktop.getSize().getWidth() / nh;
			for (int i = 0; i < frames.length; i++) {
				Rectangle2D r = ((GraphFrame) frames[i]).getBounds();
				// Each graph is rescaled to 90% of the smaller of its width and height ratios, so it fits.
				double ds = Math.min((double) n / r.getWidth(), (double) m
						/ r.getHeight())
						* 0.9;
				((GraphFrame) frames[i]).getGraph().setScale(
						((GraphFrame) frames[i]).getGraph().getScale() * ds);
				frames[i].setNormalBounds(frames[i].getBounds());
				frames[i].reshape((i % nh) * n, (i / nh) * m, n, m);
			}
			return;
		}
		case 24: {
			String filename = DT.primitives.getResourceString(
					"ExamplesFolder", "/resources/examples/")
					+ DT.primitives
					.getResourceString(cmd, cmd);
			String input = DT.fileIO.readResourceFile(this, filename);
			if (input != null) {
				go(0, null);
				parseGraph(input);
				desktop.getSelectedFrame().setTitle(
						DT.primitives.getResourceString(cmd, cmd));
				desktop.getSelectedFrame().setPreferredSize(graph.getPreferredSize());
				desktop.getSelectedFrame().moveToFront();
			}
			return;
		}
		case 25: {
			if (graph.isConnected()) {
				JOptionPane.showMessageDialog(null, "Graph is connected.",
						"Connectity", JOptionPane.PLAIN_MESSAGE);
				return;
			}
			list = graph.connectedSets();
			String[] options = new String[list.size()];
			for (int i = 0; i < list.size(); i++)
				options[i] = list.get(i).toString();
			useVal = true;
			while (useVal) {
				String item = (String) JOptionPane.showInputDialog(null,
						"Graph is NOT connected with " + list.size()
								+ " components.\n"
								+ "  Selected a connected component to highlight.",
						"Connectivity", JOptionPane.PLAIN_MESSAGE, null,
						options, options[0]);
				if (item != null && item != "") {
					for (int i = 0; i < options.length
							&& !options[i].equalsIgnoreCase(item); i++)
						;
					graph.clearSelection();
					// Strip the brackets and select each listed vertex.
					item = item.substring(1, item.length() - 1) + ",  ";
					for (int j = item.indexOf(','); j > 0; j = item.indexOf(',')) {
						graph.getSelectionModel().addSelectionCell(
								graph.m_jgAdapter.getVertexCell(item.substring(0, j)));
						item = item.substring(j + 2);
					}
					graph.repaint();
				} else
					useVal = false;
			}
			return;
		}
		case 26: {
			Set[] biSet = graph.isBiPartite();
			if (biSet != null) {
				graph.clearSelection();
				for (Iterator it = biSet[0].iterator(); it.hasNext();)
					graph.getSelectionModel().addSelectionCell(
							graph.m_jgAdapter.getVertexCell(it.next()));
				int yn = JOptionPane.showConfirmDialog(null,
						"Graph is bipartite. Do you wish to have the bipartite sets separated.",
						cmd, JOptionPane.YES_NO_OPTION);
				if (yn == JOptionPane.YES_OPTION) {
					int i = 0;
					for (Iterator it = biSet[0].iterator(); it.hasNext();)
						addVertexTraits((String) it.next(), 10, 10 + 50 * i++, null);
					i = 0;
					for (Iterator it = biSet[1].iterator(); it.hasNext();)
						addVertexTraits((String) it.next(), 200, 10 + 50 * i++, null);
				}
				graph.repaint();
				return;
			}
			JOptionPane.showMessageDialog(null, "Graph is not bipartite.", cmd,
					JOptionPane.PLAIN_MESSAGE);
			return;
		}
		case 27: {
			Set vertices = graph.gt.vertexSet();
			Set edges = graph.gt.edgeSet();
			// Planar graphs have at most 3V - 6 edges.
			if (edges.size() > 3 * vertices.size() - 6) {
				JOptionPane.showMessageDialog(null, "Graph is not planar.", cmd,
						JOptionPane.PLAIN_MESSAGE);
				return;
			}
			JOptionPane.showMessageDialog(null,
					"Unknown whether the graph is planar.", cmd,
					JOptionPane.PLAIN_MESSAGE);
			return;
		}
		case 28:
		case 59:
		case 61:
		case 65: {
			if (!graph.isConnected()) {
				JOptionPane
						.showMessageDialog(
								null,
								"Graph is not connected and so does not have a Hamilton Circuit.",
								cmd, JOptionPane.PLAIN_MESSAGE);
				return;
			}
			updateEdgeWeights(true);
			n = graph.gt.vertexSet().size();
			// Command 59 looks for paths of one fewer vertex rather than a full circuit, and shows
			// no result here.
			if (act == 59)
				n--;
			IndexedSubgraph indexer = new IndexedSubgraph(graph);
			indexer.getListOfSubgraphs(n, act == 61 || act == 59);
			if (act != 59) {
				if (indexer.getMinCycles().size() != 0) {
					if (act == 65) {
						if (indexer.getMinCycles().size() == 1) {
							indexer.selectSubgraph((Vector) indexer
									.getMinCycles().elementAt(0));
							return;
						}
						useVal = true;
						cells = indexer.getMinCycles().toArray();
						while (useVal) {
							Object item = JOptionPane.showInputDialog(null,
									"Graph has " + cells.length
											+ " minimum Hamilton circuits.\n"
											+ "  Select a circuit to highlight.",
									"Hamilton Circuit",
									JOptionPane.PLAIN_MESSAGE, null, cells,
									cells[0]);
							if (item != null)
								indexer.selectSubgraph((Vector) item);
							else
								useVal = false;
						}
						return;
					}
					JOptionPane.showMessageDialog(null,
							"Graph has a Hamilton circuit"
									+ ((act == 28) ? "."
											: (" of total weight "
													+ indexer
															.getMinCycleWeight() + ".")),
							cmd, JOptionPane.PLAIN_MESSAGE);
					return;
				}
				JOptionPane.showMessageDialog(null,
						"Graph does not have a Hamilton circuit.", cmd,
						JOptionPane.PLAIN_MESSAGE);
			}
			return;
		}
		case 29:
		case 52: {
			graph.clearSelection();
			if (!graph.isConnected()) {
				JOptionPane
						.showMessageDialog(
								null,
								"Graph is not connected and so can not have an Euler circuit.",
								cmd, JOptionPane.PLAIN_MESSAGE);
				return;
			}
			// Count the vertices of odd degree.
			int oddCount = graph.isEulerian(true);
			if (oddCount == 0 && act == 29)
				JOptionPane.showMessageDialog(null,
						"Graph has an Euler circuit.", cmd,
						JOptionPane.PLAIN_MESSAGE);
			else if (oddCount == 2)
				JOptionPane
						.showMessageDialog(
								null,
								"Graph does not have an Euler circuit, but does have an Euler trail.",
								cmd, JOptionPane.PLAIN_MESSAGE);
			else if (oddCount > 2)
				JOptionPane
						.showMessageDialog(
								null,
								"Graph does not have an Euler circuit or an Euler trail.",
								cmd, JOptionPane.PLAIN_MESSAGE);
			else if (oddCount < 0)
				JOptionPane
						.showMessageDialog(
								null,
								"Cannot determine if the graph has an Euler circuit using this algorithm, but will try.",
								cmd, JOptionPane.PLAIN_MESSAGE);
			// The circuit is animated only for command 52 with no odd vertices, or when the check
			// could not tell.
			if (act != 29 && oddCount <= 0) {
				Vector[] ordered = graph.eulerCircuit();
				n = ordered[0].size();
				jcc.setColor(Color.black);
				mode = 41;
				graph.clearSelection();
				s = graph.getVertexName(ordered[0].elementAt(0));
				// The circuit is listed in rows of up to 20 vertices, each tinted with the color
				// of the edge leading into it.
				JPanel message = new JPanel(new GridLayout((n / 20) + 1, 20, 0, 0));
				JLabel temp = new JLabel(s);
				JPanel panel = new JPanel();
				panel.add(temp);
				panel.setBackground(graph.getColor(ordered[1].elementAt(0)));
				message.add(panel);
				for (int i = 1; i < n; i++) {
					s = graph.getVertexName(ordered[0].elementAt(i));
					temp = new JLabel("-" + s);
					panel = new JPanel();
					panel.add(temp);
					panel.setBackground(graph
							.getColor(ordered[1].elementAt(i - 1)));
					message.add(panel);
				}
				if (DT.menuTool.getState(53)) {
					mode = 53;
					edStatBar.setEditStatus();
				}
				cells = new Object[2];
				cells[0] = ((GraphFrame) desktop.getSelectedFrame()).getGraph();
				cells[1] = ordered[1];
				tasker = new Tasker(cells) {
					private Color lastColor = null;

					public boolean task(int i) {
						DiscreteGraph graph = (DiscreteGraph) items[0];
						Vector v = (Vector) items[1];
						if (v != null && v.size() > i) {
							DefaultGraphCell cell = (DefaultGraphCell) v
									.elementAt(i);
							Color thisColor = graph.getColor(cell);
							if (DT.menuTool.getState(53)) {
								if (i == 0) {
									lastColor = thisColor;
									JPanel message = new JPanel(
											new FlowLayout());
									message.setBackground(lastColor);
									JLabel temp = new JLabel(
											"Starting Euler Circuit using edges of this color.");
									message.add(temp);
									JOptionPane.showMessageDialog(null,
											message, "Euler Circuit",
											JOptionPane.PLAIN_MESSAGE);
								} else if (!thisColor.equals(lastColor)) {
									JPanel message = new JPanel(
											new FlowLayout());
									message.setBackground(Color.white);
									message.add(new JLabel("Switching "));
									JPanel panel = new JPanel(
											new FlowLayout());
									JLabel temp = new JLabel(
											"from edges of this color ");
									panel.add(temp);
									panel.setBackground(lastColor);
									message.add(panel);
									panel = new JPanel(new FlowLayout());
									temp = new JLabel(
											"to edges of this color.");
									panel.add(temp);
									panel.setBackground(thisColor);
									message.add(panel);
									lastColor = thisColor;
									JOptionPane.showMessageDialog(null,
											message, "Euler Circuit",
											JOptionPane.PLAIN_MESSAGE);
								}
							}
							// Each edge turns black in turn, half a second apart.
							graph.setColor(cell, Color.black);
							graph.repaint();
							pause(500);
							return true;
						} else
							return false;
					}

					public void stop() {
						super.stop();
						((DiscreteGraph) items[0]).cf.stop();
					}
				};
				tasker.start();
				JOptionPane.showMessageDialog(null, message, "Euler Circuit",
						JOptionPane.PLAIN_MESSAGE);
				// Select back to normal edit mode.
				go(41, null);
				graph.clearSelection();
				graph.repaint();
			}
			return;
		}
		case 30:
			cells = graph.getSelectionModel().getSelectionCells();
			if (cells.length != 2 || cells[0] instanceof DefaultEdge
					|| cells[1] instanceof DefaultEdge) {
				JOptionPane
						.showMessageDialog(null,
								"You must have two vertices selected and no edges.",
								cmd, JOptionPane.PLAIN_MESSAGE);
				return;
			}
			updateEdgeWeights(true);

			graph.shortestPath(true, graph.findVertex(cells[0]),
					graph.findVertex(cells[1]));
			return;
		case 31: // Deliberate fall through.
		case 57: // Deliberate fall through.
		case 64: {
			if (!graph.isConnected()) {
				JOptionPane
						.showMessageDialog(
								null,
								"Graph is not connected and so does not have a minimum spanning tree but a spanning forest.",
								cmd, JOptionPane.PLAIN_MESSAGE);
				return;
			}
			updateEdgeWeights(true);
			useVal = menuTool.getState(54);
			MinSpanTree mst = new MinSpanTree(graph, edStatBar.leftSideStatus, act, useVal);
			// Without step mode, or with an empty tree, the tree is animated instead by a tasker
			// that stops only when another command arrives.
			if (useVal && mst.getTree().size() != 0) {
				mst.selectTree();
				s = "";
				if (act != 57) {
					Vector treeV = mst.getVertexOrder();
					for (int i = 0; i < treeV.size(); i++)
						s += (i == 0 ? " using vertex order "
								: ", ")
								+ graph.getVertexName(treeV.elementAt(i));
				}
				JOptionPane
						.showMessageDialog(
								null,
								"Total weight of selected edges is "
										+ mst.getTreeWeight()
										+ s
										+ "."
										+ (act == 64 ? "\nAre all vertices reached?  If so, is the total weight minimum?"
												: ""),
								(act == 31 ? "Prim's"
										: (act == 57 ? "Kruskal's"
												: "Nearest Neighbor"))
										+ " Algorithm", JOptionPane.PLAIN_MESSAGE);
				return;
			}
			mode = 53;
			edStatBar.setEditStatus();
			cells = new Object[] { mst };
			tasker = new Tasker(cells) {
				public boolean task(int i) {
					pause(150);
					return true;
				}

				public void stop() {
					super.stop();
					((MinSpanTree) items[0]).cleanUp(true);
				}
			};
			tasker.start();
			return;
		}
		case 32: // Deliberate fall through.
		case 33:
			menuTool.setState(33, act == 33);
			menuTool.setState(32, act == 32);
			graph.directed = menuTool.getState(33);
			// Deliberate fall through to update the selected edges.
		case 73:
		case 74:
		case 75: {
			cells = graph.getSelectionModel().getSelectionCells();
			if (cells == null)
				return;
			for (int i = 0; i < cells.length; i++) {
				if (!(cells[i] instanceof DefaultEdge)) {
					switch (act) {
					case 73: {
						// Add a loop to the vertex.
						String name = graph.getVertexName(cells[i]);
						if (name != null)
							createEdge(name, name, null);
						break;
					}
					case 74:
					case 75: {
						EllipseView ev = (EllipseView) graph.getGraphLayoutCache()
								.getMapping(cells[i], false);
						if (ev != null)
							ev.setCircle(act == 74);
						break;
					}
					default:
						break;
					}
				} else if (act == 33 || act == 32) {
					// Change the edge between directed and undirected.
					GraphConstants.setLineEnd(((DefaultEdge) cells[i])
							.getAttributes(), graph.directed ? GraphConstants.ARROW_CLASSIC
							: GraphConstants.ARROW_NONE);
					EdgeView edgeView = (EdgeView) graph.getGraphLayoutCache()
							.getMapping(cells[i], true);
					if (edgeView != null) {
						edgeView.refresh(graph.getGraphLayoutCache(),
								graph.getGraphLayoutCache(), true);
						edgeView.update(graph.getGraphLayoutCache());
					}
				}
			}
			graph.repaint();
			return;
		}
		case 34:
			toBack();
			return;
		case 35:
			toFront();
			return;
		case 36:
			graph.setScale(1.0);
			return;
		case 37:
			graph.setScale(2.0 * graph.getScale());
			return;
		case 38:
			graph.setScale(graph.getScale() / 2.0);
			return;
		case 39:
			group();
			return;
		case 40:
			ungroup();
			return;
		case 41:
		case 42:
			doSelect(act);
			return;
		case 43:
			if (!graph.getColored()) // Not in color edit mode at this time.
			{
				graph.setColored(true);
				menuTool.setState(18, true);
			}
			jccOk.show();
			cells = graph.getSelectionCells();
			if (cells != null && cells.length > 0) {
				for (int i = 0; i < cells.length; i++)
					setColor((DefaultGraphCell) cells[i], false);
				graph.repaint();
				return;
			}
			mode = act;
			edStatBar.setEditStatus();
			return;
		case 44:
		case 45: {
			// Build a random graph with (44) or without (45) an Euler circuit.
			createGraphFrame(act == 44 ? "Euler" : "Not Euler");
			// Random graphs get 5 to 8 vertices; each pair gets an edge with chance 0.3.
			n = (int) (Math.random() * 4.0) + 5;
			v = new String[n];
			int[] d = new int[n];
			for (int i = 0; i < n; i++) {
				v[i] = createVertexAt(
						(int) (15 * n * Math.cos(2.0 * Math.PI * i / n) + 15 * n),
						(int) (15 * n * Math.sin(2.0 * Math.PI * i / n) + 15 * n));
				d[i] = 0;
			}
			// Add random edges and count degrees.
			for (int i = 0; i < n; i++)
				for (int j = 0; j < n; j++)
					if (i != j && graph.gt.getEdge(v[i], v[j]) == null
							&& graph.gt.getEdge(v[j], v[i]) == null
							&& Math.random() <= 0.3) {
						createEdge(v[i], v[j], null);
						d[i]++;
						d[j]++;
					}
			// Remove disconnected vertices.
			boolean allEven = true;
			// Vertices with no edges are removed; a single odd degree marks the graph as not all
			// even.
			for (int i = 0; i < n; i++)
				if ((d[i] & 0x0001) == 1) // Odd
					allEven = false;
				else if (d[i] == 0)
					graph.gt.removeVertex(v[i]);
			if (allEven && act == 45) {
				// Connect a new vertex to an even number of vertices.
				String nv = createVertexAt(15 * n, 15 * n - 20);
				// Picks an even number of existing vertices, at most 2, to join to the new vertex
				// so all degrees stay even.
				int k = (int) Math.min(n * Math.random() / 2.0, 2.0);
				k = k - (k & 0x0001);
				for (int i = 0; i < n && k > 0; i++) {
					int idx = (i / 2) + (n / 2 * (i & 0x0001));
					if (d[idx] != 0) {
						createEdge(nv, v[idx], null);
						k--;
					}
				}
			} // If not allEven.
			else if (!allEven && act == 44) {
				// An Euler graph needs all degrees even, so a new vertex is joined to every odd
				// vertex; the odd count is always even, so the new vertex is even too.
				String nv = createVertexAt(15 * n, 15 * n - 20);
				for (int i = 0; i < n; i++)
					if ((d[i] & 0x0001) == 1) // Odd
					{
						createEdge(nv, v[i], null);
						d[i]++;
					}
			}
			// Do a check for disconnected subgraphs.
			list = graph.connectedSets();
			// Two new vertices are each joined to one vertex of every component, which connects
			// the graph and adds one degree per component to each.
			if (list.size() > 1) {
				String u1 = createVertexAt((int) (15 * n * Math.random()),
						(int) (15 * n * Math.random()));
				String u2 = createVertexAt((int) (15 * n * Math.random()),
						(int) (15 * n * Math.random()));
				for (int i = 0; i < list.size(); i++) {
					String name = (String) ((HashSet) list.get(i)).toArray()[0];
					createEdge(u1, name, null);
					createEdge(u2, name, null);
				}
				// Link the two new vertices if needed for the degree parity.
				if ((list.size() & 0x0001) == 1 && act == 44
						|| (list.size() & 0x0001) == 0
						&& act == 45)
					createEdge(u1, u2, null);
			}

			desktop.getSelectedFrame().setPreferredSize(
					new Dimension(30 * n + 30, 30 * n + 30));
			graph.clearSelection();
			graph.repaint();
			repaint();
			act = 41;
			return;
		}
		case 46:
			graph.setShowDegrees(menuTool.getState(46));
			graph.repaint();
			return;
		case 60:
			updateEdgeWeights(DT.menuTool.getState(17));
			// Deliberate fall through.
		case 47:
		case 69:
		case 70:
			graph.showGraphMatrix(act, desktop.getSelectedFrame().getTitle());
			return;
		case 48:
		case 49:
		case 50:
			useVal = DT.menuTool.getState(53);
			graph.colorVertices(act, useVal);
			if (useVal) {
				mode = 53;
				edStatBar.setEditStat("Select the next vertex");
				cells = new Object[1];
				cells[0] = ((GraphFrame) desktop.getSelectedFrame()).getGraph();
				tasker = new Tasker(cells) {
					public boolean task(int i) {
						DiscreteGraph graph = (DiscreteGraph) items[0];
						if (graph.coloredVertexCount >= graph.gt.vertexSet()
								.size()) {
							if (graph.coloringListener != null)
								graph
										.removeGraphSelectionListener(graph.coloringListener);
							JOptionPane.showMessageDialog(null,
									"A coloring using "
											+ (graph.maxVertexColor + 1)
											+ " colors with vertex order: "
											+ graph.vertexOrder + ".",
									"Coloring Results",
									JOptionPane.PLAIN_MESSAGE);
							graph.clearSelection();
							SelroLin_2.this.repaint();
							stop();
							SelroLin_2.this.doSelect(41);
							return false;
						} else
							return true;
					}

					public void stop() {
						super.stop();
						DiscreteGraph graph = (DiscreteGraph) items[0];
						if (graph.coloringListener != null)
							graph.removeGraphSelectionListener(graph.coloringListener);
						graph.coloringListener = null;
					}
				};
				tasker.start();
				return;
			}
			JOptionPane.showMessageDialog(null, "A coloring using "
					+ (graph.maxVertexColor + 1)
					+ " colors with vertex order:" + graph.vertexOrder
					+ ".", cmd, JOptionPane.PLAIN_MESSAGE);
			return;
		case 51:
			graph.clearSelection();
			if (graph.isConnected() && (m = graph.isEulerian(true)) <= 0) {
				if (m < 0)
					JOptionPane
							.showMessageDialog(
									null,
									"Cannot deterimine if this graph can be decomposed into circuits with this algorithm, but we can try.",
									cmd, JOptionPane.PLAIN_MESSAGE);
				if (DT.menuTool.getState(53)) {
					// Start visible cycle decomposition.
					mode = 53;
					edStatBar.setEditStatus();
					edStatBar.setEditStat("Select the next edge");
					graph.cf = new CircuitFinder(graph);
					graph.findCycles(true);
					cells = new Object[1];
					cells[0] = ((GraphFrame) desktop.getSelectedFrame()).getGraph().cf;
					tasker = new Tasker(cells) {
						public boolean task(int i) {
							if (((CircuitFinder) items[0]).edges.size() == 0) {
								stop();
								return false;
							} else {
								pause(500);
								return true;
							}
						}

						public void stop() {
							super.stop();
							((CircuitFinder) items[0]).stop();
							SelroLin_2.this.doSelect(41);
						}
					};
					tasker.start();
					return;
				}
				Vector cycles = graph.findCycles(false);
				edStatBar.setEditStatus();
				mode = 41;
				if (cycles != null && cycles.size() != 0) {
					String[] options = new String[cycles.size()];
					for (int i = 0; i < cycles.size(); i++) {
						Vector cycle = (Vector) cycles.elementAt(i);
						options[i] = "";
						for (int j = 0; j < cycle.size(); j++)
							options[i] += graph
									.getEdgeName(cycle.elementAt(j));
					}
					useVal = false;
					while (!useVal) {
						String item = (String) JOptionPane.showInputDialog(null,
								"Graph is decomposed into " + cycles.size()
										+ " circuits.\n" + "  Selected a"
										+ " circuit to highlight.",
								"Circuit Finder", JOptionPane.PLAIN_MESSAGE,
								null, options, options[0]);
						if (item != null && item != "") {
							int i;
							for (i = 0; i < options.length
									&& !options[i].equals(item); i++)
								; // Find index for circuit.
							graph.clearSelection();
							Vector cycle = (Vector) cycles.elementAt(i);
							for (int j = 0; j < cycle.size(); j++) {
								Edge edge = (Edge) cycle.elementAt(j);
								graph.getSelectionModel().addSelectionCell(
										graph.getCellFromEdge(edge));
							}
							graph.repaint();
						} else
							useVal = true;
					}
					graph.repaint();
					return;
				}
				JOptionPane.showMessageDialog(null, "No cycles were found.",
						"Cycle Decomposition", JOptionPane.PLAIN_MESSAGE);
				return;
			}
			JOptionPane
					.showMessageDialog(
							null,
							"Graph can not be decomposed into circuits with this algorithm.",
							cmd, JOptionPane.PLAIN_MESSAGE);
			return;
		case 53: // Deliberate fall through.
		case 54:
			// Step mode 53 and option 54 are kept opposite: turning one on turns the other off.
			DT.menuTool.setState(act == 53 ? 54 : 53, !DT.menuTool.getState(act));
			return;
		case 56:
			FileIO.showURL(DT.primitives.getResourceString(cmd, cmd));
			return;
		case 58: {
			CriticalPath cp = new CriticalPath((GraphFrame) desktop.getSelectedFrame());
			if (menuTool.getState(54)) {
				cp.findCriticalPath();
				if (cp.criticalPath != null && cp.criticalPath.size() != 0) {
					JOptionPane.showMessageDialog(null, "Critical Path "
							+ cp.criticalPath.toString() + " has a total weight of "
							+ cp.criticalTime + ".", cmd, JOptionPane.PLAIN_MESSAGE);
					return;
				}
				JOptionPane.showMessageDialog(null,
						"A critical path could not be determined.", cmd,
						JOptionPane.PLAIN_MESSAGE);
				return;
			}
			mode = 53;
			edStatBar.setEditStat("Critical Path Analysis");
			return;
		}
		case 66: {
			// Duplicate the current graph in a new frame.
			JInternalFrame dup = desktop.getSelectedFrame();
			s = dup.getTitle();
			Rectangle2D bounds = dup.getBounds();
			graph.getSelectionModel().setSelectionCells(
					graph.getSelectionModel().getSelectables());
			// Duplicating copies all cells, opens an untitled frame and pastes into it, so the new
			// frame takes the graph's place as current.
			go(8, null);
			graph.clearSelection();
			go(0, null);
			go(9, null);
			dup = desktop.getSelectedFrame();
			dup.setTitle(s);
			dup.setLocation((int) bounds.getX() + 10, (int) bounds.getY() + 10);
			dup.setSize((int) bounds.getWidth(), (int) bounds.getHeight());
			dup.moveToFront();
			graph.clearSelection();
			return;
		}
		case 71:
			go(45, null);
			go(45, null);
			go(44, null);
			go(44, null);
			go(22, null);
			return;
		case 72: {
			// Send the adjacency matrix to the calculator.
			Object[][] matrix = graph.getAdjacencyMatrix();
			if (matrix == null)
				return;
			if (cas == null)
				cas = new CASTools_2(course, null);
			String ms = MenuTool.deleteChar(desktop.getSelectedFrame().getTitle(),
					'-', false);
			if (ms.indexOf(' ') > 0)
				ms = ms.substring(0, ms.indexOf(' '));
			ms += ":=[";
			ms += "[";
			// Column 0 is skipped; the rest are written as nested lists, one per column, as
			// "name:=[[a,b],[c,d]]".
			for (int j = 1; j < matrix[0].length; j++) // Now print adjacency matrix
				// by columns.
			{
				for (int i = 0; i < matrix.length; i++)
					ms += matrix[i][j].toString()
							+ (i < matrix.length - 1 ? "," : "]");
				ms += (j < matrix[0].length - 1 ? ",[" : "]");
			}
			cas.execute(ms);
			return;
		}
		case 76:
			n = 5;
			break;
		case 77:
			go(24, cmd);
			graph.showGraphMatrix(act, desktop.getSelectedFrame().getTitle());
			return;
		case 78:
			PrintUtilities.copy(this, graph);
			return;
		default: // No command implimented.
			return;
		}

		// Build the requested generated graph.
		boolean wght = false;
		// Command 76 always builds K5; command 21 already has its count from the bipartite dialog.
		if (act != 21 && act != 76)
			value = JOptionPane.showInputDialog(null,
					"How many vertices?", cmd, JOptionPane.PLAIN_MESSAGE);
		if (act != 76)
			try {
				n = Integer.parseInt(value);
			} catch (Exception ev) {
				return;
			}
		if (act == 21)
			n += m;
		// Sizes outside 1 to 100 are refused.
		if (n < 1 || n > 100)
			return;
		double p = 1.0;
		// Command 76 weights range from 1 to 10; 62 asks for the maximum.
		double weight = act == 76 ? 10 : 1;
		if (act == 23 || act == 62) // Get probability of edge creation.
		{
			value = JOptionPane
					.showInputDialog(
							null,
							"What is the probability that an edge should be created (0.0 to 1.0)?",
							cmd, JOptionPane.PLAIN_MESSAGE);
			try {
				p = Double.parseDouble(value);
			} catch (Exception ed) {
			}
		}
		switch (act) {
		case 19:
			createGraphFrame("K" + n);
			break;
		case 20:
			createGraphFrame("C" + n);
			break;
		case 21:
			createGraphFrame("K" + m + "," + (n - m));
			break;
		case 62:
			value = JOptionPane.showInputDialog(null,
					"What is the maximum weight to assign to an edge?",
					cmd, JOptionPane.PLAIN_MESSAGE);
			try {
				weight = Double.parseDouble(value);
			} catch (Exception ed) {
			}
			// Deliberate fall through.
		case 23:
			createGraphFrame("Random" + n);
			break;
		case 76:
			createGraphFrame("Randomly Weighted K5");
			break;
		}
		// Now give the graph it's vertices.
		v = new String[n];
		for (int i = 0; i < n; i++) {
			if (act != 21)
				v[i] = createVertexAt((int) (10 * n * Math.cos(2.0 * Math.PI * i / n) + 10 * n),
				(int) (10 * n * Math.sin(2.0 * Math.PI * i / n) + 10 * n));
			else
				// Put the first set on the left and the second on the right
				if (i < m)
					v[i] = createVertexAt(10, 10 + 50 * i);
				else
					v[i] = createVertexAt(100 + 10
							* n, 10 + 50 * (i - m));
		}
		if (act != 21)
			desktop.getSelectedFrame().setPreferredSize(
					new Dimension(20 * n + 10, 20 * n + 10));
		else
			desktop.getSelectedFrame().setPreferredSize(
					new Dimension(110 + 10 * n, 20 + 50
							* Math.max(m, n - m)));
		for (int i = 0; i < n; i++) {
			if ((act == 19 || act == 76) && i < n - 1) {
				for (int j = i + 1; j < n; j++)
					createEdge(v[i], v[j], (act == 76 ? ""
							+ ((int) Math.floor(Math.random() * weight) + 1) : (wght ? DEFAULT_WGHT
							: null)));
			} else if (act == 21 && i < m) {
				for (int j = m; j < n; j++)
					createEdge(v[i], v[j], wght ? DEFAULT_WGHT : null);
			} else if (act == 20) {
				createEdge(v[i], v[(i + 1) % n], wght ? DEFAULT_WGHT : null);
			} else if (act == 23 || act == 62) {
				for (int j = 0; j < n; j++) {
					if (i < j
							&& graph.getEdge(v[i], v[j]) == null
							&& Math.random() <= p)
					{
						createEdge(v[i], v[j], (act == 62) ? ("" + ((int) Math
								.floor(Math.random() * weight) + 1))
								: (wght ? DEFAULT_WGHT : null));
					}
				}
			}
		}
		// Weighted random graphs are connected by linking their components.
		if (act == 62 && !graph.isConnected()) {
			list = graph.connectedSets();
			// Components are joined in a chain through one vertex of each, with random weights, so
			// the graph ends connected.
			String v1 = (String) ((HashSet) list.get(0)).toArray()[0];
			for (int i = 1; i < list.size(); i++) {
				String v2 = (String) ((HashSet) list.get(i)).toArray()[0];
				createEdge(v1, v2, Integer.toString((int) Math.floor(Math
						.random()
						* weight) + 1));
				v1 = v2;
			}
		}
		graph.clearSelection();
		graph.repaint();
		repaint();
	}
}
