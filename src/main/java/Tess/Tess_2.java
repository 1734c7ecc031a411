/*
 * Builds a regular-polygon tiling editor panel that wraps a TessPanel and adds side-count radio
 * buttons and a zoom slider. User choices go straight to the TessPanel's setters, and commands
 * that arrive through go, such as those forwarded by a Custom frame, reach the reset, undo,
 * delete, open and save paths. Saving and opening share one text layout: a "# Tiling2" header,
 * then scale, polygon and edge chunks separated by "*" lines. openFile rebuilds the TessPanel's
 * polygon and edge lists from that text, and handleSave writes them back out in the same order.
 */
package Tess;

import Utilities.ActionInterface;
import Utilities.Custom;
import Utilities.FileIO;
import Utilities.Primitives;

import java.awt.BorderLayout;
import java.awt.Event;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JSlider;
import javax.swing.JTextField;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class Tess_2 extends JPanel implements ActionInterface {
	private static final int MIN_P = 3;
	private static final int MAX_P = 12;
	private static final int INITIAL_P = 5;
	private static final int INITIAL_ZOOM = 40;
	private JPanel control_panel;
	private static final double initial_curvature = 0.0;
	public static final String CHUNK_DELIMITER = "*";
	public static final String TESS_CODE = "# Tiling2";
	/**
	 * File dialogs for openFile and handleSave go through this helper, which is configured from
	 * the "CustomTools" resources.
	 */
	FileIO fileio = new FileIO(new Primitives("CustomTools"));
	/**
	 * Starts with 5-sided polygons at zoom 40 and curvature 0, and gets this panel as its owner.
	 */
	private TessPanel tess_panel = new TessPanel(new Rational(
			INITIAL_P, 1), INITIAL_ZOOM, initial_curvature,this);

	public Tess_2() {
		this(true);
	}

	/**
	 * doFill is passed to the TessPanel before layout, so the first paint already uses the chosen
	 * fill mode.
	 */
	public Tess_2(boolean doFill) {
		tess_panel.setFill(doFill);
		setLayout(new BorderLayout());
		add("Center", tess_panel);
		control_panel = new JPanel(new BorderLayout());

		/*
		 * --------------------------- CONTROL PANEL #1 --------------------------
		 */
		
		// lay out polygon size buttons
		ButtonGroup polygroup = new ButtonGroup();
		// Sized MAX_P + 1 so a button can be stored at the index equal to its side count (3 to
		// 12); indices 0 to 2 stay null.
		final JRadioButton poly_sizes[] = new JRadioButton[MAX_P + 1];

		final JTextField polyField = new JTextField("" + INITIAL_P, 3) {
			public boolean action(Event e, Object what) {
				// determine if the polygon entered by the user is valid
				Rational newP = parseRationalOrBeep((String) what);
				// parseRationalOrBeep returns -1/1 on any rejected input, so any n above 1 means a
				// polygon that passed validation (n is at least 3).
				if (newP.n > 1) { // otherwise, parse failed, and an
					// appropriate error message
					// should have been displayed
					tess_panel.setCurrentP(newP);
				}

				return true;
			}
		};
		JPanel poly_grid = new JPanel();
		// Two rows of six cells hold the ten buttons for 3 to 12 sides.
		poly_grid.setLayout(new GridLayout(2, 6));
		for (int i = MIN_P; i <= MAX_P; i++) {
			// A fresh final Rational per loop pass lets each listener keep its own side count.
			final Rational p = new Rational(i, 1);
			JRadioButton poly_button = new JRadioButton("" + i,
					(i == INITIAL_P));
			poly_button.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					tess_panel.setCurrentP(p);
					polyField.setText("" + p);
				}
			});
			polygroup.add(poly_button);
			poly_grid.add(poly_button);
			poly_sizes[p.n] = poly_button;
		}

		JButton undo_last = new JButton("Undo Last Polygon") {
			public boolean action(Event e, Object what) {
				tess_panel.undoLast();
				return true;
			}
		};

		JButton delete_last = new JButton("Delete Polygon") {
			public boolean action(Event e, Object what) {
				tess_panel.deletePolygon();
				return true;
			}
		};

		JButton clear_button = new JButton("Clear") {
			public boolean action(Event e, Object what) {
				tess_panel.reset();
				return true;
			}
		};


		// let the user zoom in or out using a slider
		double minZoom = 10; 
		double maxZoom = 300;
		
		// Created at the minimum value and then moved to INITIAL_ZOOM. The listener is attached
		// afterwards, so this first setValue does not call setScale.
		JSlider slider = new JSlider(JSlider.HORIZONTAL, (int) minZoom, 
									(int) maxZoom, (int) minZoom);
		slider.setPaintTicks(false);
		slider.setSnapToTicks(false);
		slider.setPaintLabels(false);
		slider.setValue(INITIAL_ZOOM);


		slider.addChangeListener(new ChangeListener() {
			public void stateChanged(ChangeEvent e) {
				// The raw slider position, from 10 to 300, is used directly as the panel scale.
				tess_panel.setScale(slider.getValue());
			}
		});
		
		JPanel tempPanel = new JPanel(new FlowLayout(FlowLayout.CENTER));
		tempPanel.add(new JLabel("Number of Sides:"));
		tempPanel.add(poly_grid);
		control_panel.add(tempPanel, "West");
		tempPanel = new JPanel(new BorderLayout());
		tempPanel.add(new JLabel("Zoom:"), "West");
		tempPanel.add(slider, "Center");
		control_panel.add(tempPanel, "Center");
		
		add("North", control_panel);
		doLayout();
	}

	
	/**
	 * Attempt to parse r, and display a warning if r is not parseable as a
	 * Rational. Also checks if the parsed value is valid for polygon sizes,
	 * i.e. that it has at least 3 sides and that its denominator is not a
	 * multiple of its numerator. Returns an invalid Rational, {-1,1} if parse
	 * fails for any reason.
	 */
	public static Rational parseRationalOrBeep(String str) {
		Rational ratval = null;
		try {
			ratval = Rational.parseRational(str);
		} catch (NumberFormatException nfe) {
			TessPanel.beep();
			return new Rational(-1, 1);
		}

		// Reads the stored n and d as they are. With n=4 and d=8, 8 % 4 == 0, so the value is
		// rejected; with n=7 and d=2, 2 % 7 is 2, so the value is kept.
		if (ratval.n < 3 || ratval.d % ratval.n == 0) {
			TessPanel.beep();
			return new Rational(-1, 1);
		}

		return ratval;
		
	}
	
	/**
	 * Reports true only when an installed security manager refuses a read of ".". With no security
	 * manager the result is false.
	 */
	public static boolean inSandbox() {
        try {
            SecurityManager sm = System.getSecurityManager();
            if (sm != null) {
                sm.checkRead(".");
            }
            return false;
        } catch (SecurityException e) {
            return true;
        }
    }
	
	private void handleOpen() {
		openFile(fileio.readFile(1));
	}

	/**
	 * Shows the tiling of a file's text.
	 */
	public void openFile(String encodedFile) {
		
		String newline = System.getProperty("line.separator");
		
		double scale = 0;
		Vector polys = new Vector();
		Vector edges = new Vector();
		
		String nextToken = null;
		// The panel is cleared before validation, so a rejected file still leaves an empty tiling.
		tess_panel.reset(); // getting ready for open
		
		
		// Chunks come in order: header, scale, polygon lines, edge lines. A missing trailing chunk
		// leaves its default: scale 0, or an empty list.
		StringTokenizer st = new StringTokenizer(encodedFile, CHUNK_DELIMITER);
		
		if (!validateFile(st)) {
			return;
		}
		
		if (st.hasMoreTokens()) {
		
			nextToken = st.nextToken().trim(); 
		
			scale = Double.parseDouble(nextToken);
		}

		
		String aPolyStr = null;
		if (st.hasMoreTokens()) {
			String stringOfPolys = st.nextToken();
			// Splits on both the platform separator and CR/LF, so files saved with either line
			// ending read the same.
			StringTokenizer polySt = new StringTokenizer(stringOfPolys, newline+"\r\n");
			TessPanel.Poly nextPoly = null;
			while (polySt.hasMoreTokens()) {
				aPolyStr = polySt.nextToken().trim();
				// Lines of two characters or fewer, such as stray separator leftovers, are skipped
				// instead of decoded.
				if (aPolyStr.length() > 2) {
					nextPoly = TessPanel.Poly.buildPolyFromEncoding(aPolyStr);
					polys.add(nextPoly);
				}
				
			}
		}
		
		if (st.hasMoreTokens()) {
			String stringOfEdges = st.nextToken();
			StringTokenizer edgeSt = new StringTokenizer(stringOfEdges, newline+"\r\n");
			String anEdgeStr = null;
			TessPanel.Edge nextEdge = null;
			while (edgeSt.hasMoreTokens()) {
				anEdgeStr = edgeSt.nextToken().trim();
				if (anEdgeStr.length() > 2) {
					nextEdge = TessPanel.Edge.buildEdgeFromEncoding(anEdgeStr);
					edges.add(nextEdge);
				}
			}
		}
		tess_panel.setScale(scale);
		
		tess_panel.setPolys(polys);
		
		tess_panel.setPerimeterEdges(edges);
		
		// Paints at once through the panel's current Graphics, then schedules a normal repaint.
		tess_panel.paint(tess_panel.getGraphics());
		repaint();
		
	}
	
	/**
	 * Validation for opened RegularTiling files
	 */
	private boolean validateFile(StringTokenizer st) {
		// Consumes the first chunk, so openFile's next token is the scale. Fails on a null or
		// empty tokenizer, or when the first chunk does not start with TESS_CODE.
		boolean isValid = true;
		String val = null;
		if( st == null || !st.hasMoreTokens() ){
			isValid = false;
		}
		else {
			val = st.nextToken();
		
			if(!val.startsWith(TESS_CODE)){
				isValid = false;
			}
		}
		if (isValid) return true;
		
		JOptionPane.showMessageDialog(this, "This is not a valid Regular Polygon Tiling file", 
				"Error", JOptionPane.ERROR_MESSAGE);
		
		return false;	
	
	}
	
	private void handleSave() {
		String newline = System.getProperty("line.separator");
		// Output mirrors openFile's parse: for example "# Tiling2", "*", "40.0", "*", one encoded
		// polygon per line, "*", one encoded edge per line.
		StringBuffer toBeSaved = new StringBuffer(TESS_CODE + newline);
		toBeSaved.append(CHUNK_DELIMITER + newline);
		toBeSaved.append(tess_panel.getScale() + newline);
		toBeSaved.append(CHUNK_DELIMITER + newline);
		
		
		
		
		
		Vector polys = tess_panel.getPolys(); // get all polygons
		int size = polys.size();
		TessPanel.Poly nextPoly = null;	
		
		for (int i = 0; i < size; i++) {
			nextPoly = (TessPanel.Poly) polys.elementAt(i);
			toBeSaved.append(nextPoly.encode()+newline);
		}
		toBeSaved.append(CHUNK_DELIMITER + newline);

		// get all edges
		Vector edges = tess_panel.getPerimeterEdges();
		size = edges.size();
		TessPanel.Edge nextEdge = null;	
		
		for (int i = 0; i < size; i++) {
			nextEdge = (TessPanel.Edge) edges.elementAt(i);
			toBeSaved.append(nextEdge.encode()+newline);
		}
		
		
		String saveStr = toBeSaved.toString();
	
		fileio.saveToFile(null,saveStr, 1);
		
	}
	
	/**
	 * Returns a shallow copy of a Vector: a new Vector holding the same
	 * items as vect (the items themselves are not duplicated).
	 * 
	 * @param vect
	 *          a Vector
	 * @return a new Vector containing the same items as vect.
	 */
	private Vector copyOf(Vector vect) {
		Vector retVal = new Vector();
		for (int i = 0; i < vect.size(); i++) {
			retVal.add(vect.elementAt(i));
		}
		return retVal;
	}
	
	
	double tempScale = 0.;
	private Rational temp_mostRecentP;
	private TessPanel.Edge temp_mostRecentEdge;
	private TessPanel.Edge temp_secondMostRecentEdge;
	private Vector temp_polys = new Vector();
	private Vector temp_perimeterEdges = new Vector();

	/**
	 * CLEAR and RESTART both reset the panel. Codes not listed here, such as COPY or HELP, are
	 * ignored.
	 */
	public void go(int act, String name) {
		switch (act) {
			case Custom.CLEAR:
			case Custom.RESTART:
				tess_panel.reset();
				break;
			case Custom.OPEN:
				handleOpen();
				break;
			case Custom.SAVE:
				handleSave();
				break;
			case Custom.UNDO:
				tess_panel.undoLast();
				break;
			case Custom.DELETE:
				tess_panel.deletePolygon();
				break;
			default:
				break;
		} // end switch
	} // end go

}
