/*
 * Shows one function as a row in the function list. A checkbox puts the function on a graph or
 * takes it off, a radio button highlights it and opens edit or delete, and there can be an options
 * menu bar. init classifies the compiled function, builds these controls and wires the mouse and
 * key handlers. setSelected(true) finds or creates a Graph and registers it with the graph, table
 * and window panels, and setSelected(false) undoes this. plotSize sets start, delta and count from
 * the graph's tfv window values, and compute2D turns one argument into a point. go handles the
 * menu actions that switch polar, parametric, animate, iterate and 3D modes, then redraws.
 */
package CAS;

import Utilities.ActionInterface;
import Utilities.MenuTool;
import Utilities.Primitives;

import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.geom.Point2D;

import javax.swing.ImageIcon;
import javax.swing.JCheckBox;
import javax.swing.JMenuBar;
import javax.swing.JPanel;
import javax.swing.JRadioButton;

import parser.CompiledFunction;
import parser.Function;
import parser.KnownFunction;
import parser.node.FunctionNode;
import parser.node.LiteralNode;
import parser.node.Node;
import parser.node.VectorNode;

public class DefinedFunction extends JPanel implements ActionListener, ActionInterface {
	public CompiledFunction cf;
	public String display;
	public JCheckBox selected;
	public JRadioButton button;
	public ImageIcon icon = null;
	public Graph graph;
	public JMenuBar properties;
	public CASFrame parent;
	/**
	 * These flags are set from the menu in go; polar makes compute2D read values as (angle,
	 * radius).
	 */
	public boolean polar, parametric, animate, iterate;
	private MenuTool menuTool;
   /**
    * start, delta and count are written by plotSize from the current graph window.
    */
   public double delta, start;
   public int count;

	/**
	 * Leaves every field unset; subclasses such as DataFunction call init themselves.
	 */
	public DefinedFunction () {
	}
	
	public DefinedFunction (CASFrame parent, String disp, CompiledFunction cf) {
		init (parent, disp, cf);
	}
	
	public void init (CASFrame parent, String disp, CompiledFunction cf) {
		this.parent = parent;
		display = disp;
		this.cf = cf;
		polar = false;
		parametric = false;
		animate = false;
		iterate = false;
      boolean selAvail = false;
      boolean denom = false;
		// A vector-valued tree, such as a pair of coordinate expressions, makes the function
		// parametric.
		if (denom == false && cf.getExpressionTree() instanceof VectorNode)
			parametric = true;
		else if (cf.getExpressionTree() instanceof FunctionNode) {
			Function f = ((FunctionNode)cf.getExpressionTree()).getFunction();
			if (f instanceof KnownFunction) {
				int key = ((KnownFunction)f).key;
				if (key == 52) {
					parametric = true;
					denom = false;
				} else if (key == 51)
					denom = false;
			}
		}
		setLayout(new FlowLayout(FlowLayout.LEFT));
		setBackground(Color.white);
		// With display text, the button shows an image rendered by the parent's display, and only
		// here is the checkbox added to the panel and given a listener. Without display text, the
		// button shows the definition string.
		if (disp != null) {
			parent.display.setForeground(Color.black);
			icon = new ImageIcon(parent.display.createImage(parent, display));
			button = new JRadioButton(icon, false);
			button.addActionListener(this);
			selected = new JCheckBox ("", false);
			selected.addActionListener(this);
			add (selected);
         selAvail = true;
         }
		 else {
			display = cf.getDefinition();
			selected = new JCheckBox("", false);
			button = new JRadioButton(display, false);
		}
		this.selected.setBackground(Color.white);
		button.setBackground(Color.white);
		if (denom) {
			this.selected.setEnabled(false);
			this.selected.setVisible(false);
		}
		// The options menu exists only when the course is above 2 or Primitives.APP is set, and
		// only when the checkbox was added.
		if (parent.course > 2 || Primitives.APP) {
			if (denom == false && selAvail == true) {
				menuTool = new MenuTool(parent.course, CAS_2.primitives);
				properties = menuTool.setUpMenu(this, "Fn" + parent.course + "Options");
				if (properties != null) {
					properties.setBackground(Color.white);
					add(properties);
					// The parametric state is shown in the menu but locked. DRAW3D is forced on
					// and locked for more than two parameters, or for two parameters in a
					// non-implicit function such as f(x,y)=x*y.
					menuTool.setState(CAS_2.PARAMETRICFN, parametric);
					menuTool.setDisabled(CAS_2.PARAMETRICFN);
					if (cf.getParameterCount() > 2 || (cf.getParameterCount() == 2 && cf.isImplicit() == false)) {
						menuTool.setState(CAS_2.DRAW3D, true);
						menuTool.setDisabled(CAS_2.DRAW3D);
					}
				}
			}
		}
		add(button);
		// Double-click edits. Delete or Backspace deletes and Enter edits, and edit and delete act
		// only while the button is selected.
		button.addMouseListener(new MouseAdapter () {
			public void mouseClicked (MouseEvent e) {
				if (e.getClickCount() == 2) {
					edit();
					e.consume();
				}
			}
		});
		button.addKeyListener(new KeyAdapter () {
			public void keyPressed (KeyEvent e) {
				if (e.getKeyCode() == KeyEvent.VK_DELETE || e.getKeyCode() == KeyEvent.VK_BACK_SPACE)
					delete();
				else if (e.getKeyCode() == KeyEvent.VK_ENTER)
					edit();
			}
		});
	}

	public void edit () {
		if (button.isSelected())
			parent.functionPanel.edit(this);
	}

	public void delete () {
		if (button.isSelected())
			parent.functionPanel.delete(this);
	}

	public void setSelected (boolean b) {
		selected.setSelected(b);
		// The button colour follows the button's own highlight state, not b.
		button.setBackground(button.isSelected() ? Color.red : Color.white);
		if (b) {
			if (iterate) {
				// Iterate mode always builds a fresh CobWeb graph, even when a graph already
				// exists.
				graph = new CobWeb(parent.course, this);
			} else if (graph == null) {
				// In simultaneous mode an existing graph of the matching kind is reused. Functions
				// that count as 3D look for an Implicit3D graph and then a Graph3D; the rest look
				// for a Graph2D.
				if (CAS_2.menuTool.getState(CAS_2.SIMULTANEOUS)) {
					if (getState(CAS_2.DRAW3D) || (cf.getParameterCount() >= 2 && cf.isImplicit() == false)) {
						graph = parent.graphPanel.getSimultGraph(Graph.Implicit3D);
						if (graph == null) {
							graph = parent.graphPanel.getSimultGraph(Graph.Graph3D);
						}
					}
					else
						graph = parent.graphPanel.getSimultGraph(Graph.Graph2D);
				}
         	// A reused graph gets this function added; otherwise a new Graph is built around it.
         	if (graph != null)
					graph.addFunction(this);
           	else
				graph  = new Graph(parent.course, this);
         }
   		// Implicit functions that are not set to 3D are kept out of the table panel, both here and
   		// on removal.
   		parent.graphPanel.addGraph(graph);
			if (getState(CAS_2.DRAW3D) || cf.isImplicit() == false)
	   		parent.tablePanel.addGraph(graph);
   		parent.windowPanel.addGraph(graph);
	  	 }
	   else {
			if (graph != null) {
				graph.removeFunction(this);
   			// The panels drop the graph once it has no function left at index 0. Clearing graph
   			// makes the next selection search again.
   			if (graph.getFunction(0) == null) {
      			parent.graphPanel.removeGraph(graph);
      			if (getState(CAS_2.DRAW3D) || cf.isImplicit() == false)
				   	parent.tablePanel.removeGraph(graph);
					parent.windowPanel.removeGraph(graph);
   			}
			}
			graph = null;
		}
	}

	public void setHighlight (boolean b) {
		button.setSelected(b);
		button.setBackground(b ? Color.red : Color.white);
		button.setBorderPainted(b);
	}
	
	public int plotSize (int w, int style) {
	   // With no graph there is a single sample. Index 4 picks the parameter range tfv[4..5] for
	   // polar or parametric functions, and otherwise the x range tfv[0..1].
	   if (graph == null)
	      return 1;
      int index = polar || parametric ? 4 : 0;
      start = graph.tfv[index];
	   if (style == 1) {
         // Style 1 rounds the width to the nearest hundred: w=449 gives 400, so delta is range/400
         // and count is 401.
         int pw = ((w+50 ) / 100) * 100;
         delta = (graph.tfv[index+1] - start) / pw;
         count = pw + 1;
      }
      else {
         // The step is range/w but never below tfv[6]. For range 10 and w=500 the step would be
         // 0.02; if tfv[6] is 0.05, delta is 0.05 and count is ceil(10/0.05)+1 = 201.
         delta = Math.max((graph.tfv[index+1] - graph.tfv[index]) / w, graph.tfv[6]);
         graph.setDelta(delta);
         count = (int)Math.ceil((graph.tfv[index+1] - start) / delta) + 1;
      }
    	return count;
	}
   
   public Point2D.Double compute2D (double x) {
      Double[] parms = new Double[1];
      parms[0] = new Double(x);
      // The function is evaluated with the shared interpreter Node.dit, and literal nodes are
      // unwrapped to their values.
      Object r = cf.computeFunction(Node.dit, parms);
      Point2D.Double pt = null;
      if (r instanceof LiteralNode)
			r = Node.dit.getLiteralValue(r);
      if (r instanceof Number) {
		   double y = ((Number)r).doubleValue();
         // x is the angle and y the radius: x=π/2 and y=2 give about (0, 2).
         if (polar)
				pt = new Point2D.Double(y * Math.cos(x), y * Math.sin(x));
         else
            pt = new Point2D.Double(x, y);
		} else if ((parametric || this instanceof DataFunction) && r instanceof VectorNode) {
			VectorNode v = (VectorNode)r;
			if (v.getParameterCount() == 2) {
				Object p1 = v.entry(0, 0);
				Object p2 = v.entry(0, 1);
				if (p1 instanceof Number && p2 instanceof Number) {
					double px, py;
					px = ((Number)p1).doubleValue();
					py = ((Number)p2).doubleValue();
					if (polar)
						pt = new Point2D.Double(py * Math.cos(px), py * Math.sin(px));
					else pt = new Point2D.Double(px, py);
				}
			}
		}
		// Any other result gives a point at x with a NaN y.
		if (pt == null)
			pt = new Point2D.Double(x, Double.NaN);
	   return pt;
	} 

   /**
    * Returns the requested style unchanged; DataFunction overrides this to return 0.
    */
   public int plotStyle (int style) {
      return style;
	}

	public boolean getState (int act) {
		// Reads false when there is no options menu, so DRAW3D and the other options count as off.
		return menuTool != null ? menuTool.getState(act) : false;
	}
	
	public String toString () {
		return cf.getName();
	}
	
	public void actionPerformed (ActionEvent e) {
		// The radio button toggles the highlight; any other source, meaning the checkbox, decides
		// whether the function is on a graph.
		if (e.getSource() == button)
			setHighlight(button.isSelected());
		else
			setSelected(selected.isSelected());
	}
	
	private void refreshGraph () {
		if (graph == null)
			return;
		// Reapplies the settings, redraws the graph and re-lays its settings panel.
		graph.setSettings();
		graph.updateGraph();
		graph.settings.doLayout();
	}
	
	public void go (int act, String cmd) {
		switch (act) {
			case CAS_2.POLARFN:
			case CAS_2.RECTFN:
				// POLARFN and RECTFN are complementary. polar is taken from the polar item, or is
				// the inverse of the rect item, and then both items are set so exactly one is
				// checked.
				if (act == CAS_2.POLARFN)
					polar = menuTool.getState(act);
				else
					polar = !menuTool.getState(act);
				menuTool.setState(CAS_2.RECTFN, !polar);
				menuTool.setState(CAS_2.POLARFN, polar);
				if (graph != null) {
					// setGrid runs before the refresh because the grid depends on the polar
					// setting.
					graph.setGrid();
					refreshGraph();
				}
				break;
			case CAS_2.PARAMETRICFN:
				parametric = menuTool.getState(act);
				refreshGraph();
				break;
			case CAS_2.ANIMATE:
				animate = menuTool.getState(act);
				refreshGraph();
				break;
			case CAS_2.ITERATE:
				iterate = menuTool.getState(act);
				refreshGraph();
				break;
			case CAS_2.DRAW3D:
				// Deselecting clears graph, so reselecting picks a graph of the kind that matches
				// the new DRAW3D state.
				if (selected.isSelected()) {
					setSelected (false);
					setSelected (true);
				}
				refreshGraph();
				break;
		}
	}
}
