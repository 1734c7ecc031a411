package Grapher.Viewer;

import CAS.DefinedFunction;

import Grapher.geom.PgGraph;
import Grapher.geom.PgPlane;
import Grapher.geom.PgSlice;

import telraZo.CPMP;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Frame;
import java.awt.GridLayout;

import javax.swing.JPanel;

import jv.geom.PgElementSet;
import jv.geom.PgPointSet;
import jv.number.PdArray_IP;
import jv.object.PsPanel;
import jv.project.PgGeometryIf;
import jv.project.PvCameraIf;
import jv.project.PvDisplayIf;
import jv.thirdParty.ruler.PgAxes;
import jv.vecmath.PdVector;
import jv.viewer.PvDisplay;
import jv.viewer.PvViewer;

/**
 * This class is what actually creates the PvViewer and PjViewer and puts them into
 * the applet, and provides a set of wrappers around the raw views to make it easier
 * to manipulate the view.
 */

public class PaViewer extends JPanel {

	public Frame m_frame = null;

	/* Panel that contains everything related to the applet view */
	protected PvViewer m_viewer;
	protected PjViewer project;

	/* Display occupies a separate panel */
	protected PvDisplayIf disp;
	protected PvDisplayIf contour_disp = null;

	// Current cut plane shown in the viewer
	public PgPlane cutplane = null;

	/* Default viewing direction */
	private static final PdVector default_View = new PdVector(-0.813798,-0.469846, -0.34202);

	/**
	 * Builds an embedded viewer with one PjViewer project and its display. A null function gives
	 * an empty view; otherwise the graph is added through the control panel.
	 */
	public PaViewer(DefinedFunction f) {

	    super(new BorderLayout());
	    m_viewer = new PvViewer(CPMP.tools, null);
	    m_viewer.setEmbedded(true);
	    // Hides the viewer's own dialog 35, so the embedded panel stays inside this layout.
	    m_viewer.hideDialog(35);
	    // Create the project and display objects
	    project = new PjViewer();
	    m_viewer.addProject(project);
	    m_viewer.selectProject(project);
	    disp = m_viewer.getDisplay();

	    disp.setBackgroundColor(Color.white);
	    disp.setEnabledBoxRatio(false);
	    disp.showDepthcue(false);
	    // Start with lighting turned off
	    disp.setLightingModel(0);
	    disp.setEnabledAntiAlias(true);
	    disp.setPaintTag(4L,false);
	    // Set the Clip Bounds
	    for(int i=0;i<3;i++) {
	    	// Each of the three axes is clipped to [-5, 5], the same range PjViewer uses as its
	    	// default clip values.
	    	disp.setClipBounds(i,new double[]{-5,5});
	    }
	    disp.setAutoCenter(true);
	    disp.setEnabledClipBounds(true);
	    disp.setEnabledFillDisplay(false);
	    this.add((Component) disp,BorderLayout.CENTER);

	    //Possibly adds a graph from the project's PjViewer class
	    if (f!=null) {
	    	((PjViewer_IP)m_viewer.getPanel(10)).addGraphCPMP(f);
	    }
	    // The camera is set only after any graph is added. A field of view of 0 is passed together
	    // with the fixed default direction.
	    PvCameraIf cam = disp.getCamera();
	    cam.setViewDir(default_View);
	    cam.setFieldOfView(0);
	}

	/** Returns the control panel */
	public Component getControl() {
		return m_viewer.getPanel(10);
	}

	/** Returns the gridded content panel */
	public Component getTable() {
		// Builds a table of vertex coordinates from the first PdArray_IP found in the geometry's
		// info panel. It returns an empty panel if there is none.
		PsPanel info = m_viewer.getGeometry().getInfoPanel();
		Component[] comps = info.getComponents();
		boolean b = true;
		PsPanel table = new PsPanel();
		for (int i = 0; i < comps.length; i++) {
			// The flag b stops any later PdArray_IP from adding a second table.
			if ((b) && (comps[i] instanceof PdArray_IP)) {
				b = false;
				PdArray_IP cp = new PdArray_IP(20, 3);
				// Assumes the selected geometry is a PgElementSet; any other type throws
				// ClassCastException.
				PgPointSet ps = (PgPointSet)m_viewer.getGeometry();
				cp.setVector(ps.getVertices(), new String[] { "x", "y", "z" },ps.getNumVertices(), ps.getDimOfVectors());
				cp.setParent(ps);
				((PgElementSet)m_viewer.getGeometry()).addUpdateListener(cp);
				table.add(cp);
			}
		}
		table.setVisible(true);
		table.setBorderType(PsPanel.BORDER_NONE);
		return table;
	}

	/** Returns just the display for printing */
	public Component getPrintComponent() {
		return (PvDisplay)m_viewer.getDisplay();
	}

	public void doSave(String fname) {
		m_viewer.selectDisplay(disp);
		// The output name gets "3D.gif" appended, so "plot" is written as "plot3D.gif".
		m_viewer.export(59, fname + "3D.gif");
	}

	/** Adds a graph for the given function through the control panel */
	public void addGraphCPMP(DefinedFunction f) {
		((PjViewer_IP)m_viewer.getPanel(10)).addGraphCPMP(f);
	}

	/** Passes changed parameters of the function on to the control panel */
	public void updateParameters(DefinedFunction f) {
		((PjViewer_IP)this.m_viewer.getPanel(10)).updateParameters(f);
	}

	/** Renders all the slices on the surface, used for live updates */
	public void updateSlices() {
		PgGeometryIf[] geom = disp.getGeometries();
		for (int i=0; i < geom.length; i++) {
			if (geom[i] instanceof PgSlice) {
				((PgSlice)geom[i]).update(geom[i]);
			}
		}
	}

	/** Make all colored non-cutplane surfaces transparent */
	public void setTransparent(boolean b) {
		PgGeometryIf[] geom = disp.getGeometries();
		for (int i=0; i<geom.length; i++) {
			// Matches on the class name text, so only this program's own geometry classes are
			// changed. The library's axes and other helpers are left alone.
			if (geom[i].getClass().toString().contains("Grapher.geom"))  {
				PgElementSet pes = (PgElementSet) geom[i];
				if (!( geom[i] instanceof PgPlane )) {
					// Transparency is set to 0.8 only when turning on. Turning off just hides it,
					// so the level stays 0.8 for next time.
					if (b) {
						pes.setTransparency(0.8);
					}
					pes.showEdges(b);
					pes.showTransparency(b);
					geom[i].update(pes);
				}
			}
		}
	}

	/** Show all surfaces other than the cut plane if its true, otherwise hide them */
	public void setShowSurfaces(boolean b) {
		PgGeometryIf[] geom = disp.getGeometries();
		for (int i=0; i<geom.length; i++) {
			if (geom[i].getClass().toString().contains("Grapher.geom")) {
				if (!(geom[i] instanceof PgPlane)) {
					if (geom[i] instanceof PgElementSet) {
						geom[i].setVisible(b);
						geom[i].update(geom[i]);
					}
				}
			}
		}
	}

	/** Show all surface titles other than the cut plane if its true, otherwise hide them */
	public void setShowTitles(boolean b) {
		PgGeometryIf[] geom = disp.getGeometries();
		for (int i=0; i<geom.length; i++) {
			if (geom[i].getClass().toString().contains("Grapher.geom")) {
				if (!(geom[i] instanceof PgPlane)) {
					 if (geom[i] instanceof PgElementSet) {
						 ((PgElementSet)geom[i]).showName(b);
						 disp.update(geom[i]);
					 }
				}
			}
		}
	}

	/** As the name of the method implies, sets the slice. On = Display the slice, Plane selects the cutting plane */
	public void setSlice(boolean on, int Plane) {
		// Must delete the old slices i.e, m_cutplane wasn't empty before
		if (cutplane != null) {
			project.removeGeometry(cutplane);
			PgGeometryIf[] geom = this.m_viewer.getDisplay().getGeometries();
			for (int i=0; i < geom.length; i++) {
				if (geom[i] instanceof PgSlice) {
					project.removeGeometry(geom[i]);
				}
			}
			// The plane's info panel must be taken off here, because only one component can sit in
			// BorderLayout.SOUTH.
			this.remove(cutplane.m_level.getInfoPanel());
		}

		if (on) {
			// Creates the cutting plane and adds it to the project
			cutplane = new PgPlane(Plane);
			cutplane.setParent(project);
			project.addGeometry(cutplane);

			// Adds the slices and then renders them
			PgGeometryIf[] geom = this.m_viewer.getDisplay().getGeometries();
			for (int i=0; i < geom.length; i++) {
				if (geom[i].getClass().toString().contains("Grapher.geom")) {
					if (!(geom[i] instanceof PgPlane)) {
						// Every non-plane geometry from this package is cast to PgElementSet. Each
						// one gets its own PgSlice against the current plane.
						PgElementSet pes = (PgElementSet) geom[i];
						PgSlice slice = new PgSlice(pes,cutplane);
						project.addGeometry(slice);
						slice.update(slice);
					}
				}
			}
			this.add(cutplane.m_level.getInfoPanel(),BorderLayout.SOUTH);
			// validate() lays out the newly added SOUTH panel.
			this.validate();
		}
		m_viewer.update(m_viewer);
	}

	/** Shows the edges based on the variable b */
	public void setEdges(boolean b) {
		PgGeometryIf[] geom = this.m_viewer.getDisplay().getGeometries();
		for (int i=0; i < geom.length; i++) {
			if (geom[i] instanceof PgElementSet) {
				PgElementSet pes = (PgElementSet) geom[i];
				pes.showEdges(b);
				pes.update(pes);
			}
		}
	}

	/** Shows the axes if b is true, else hides them */
	public void setAxes(boolean b) {
		this.m_viewer.getDisplay().showAxes(b);
	}

	/** Sets the fill if b is true, and hides it otherwise */
	public void setSquare(boolean b) {
		PvDisplayIf disp = m_viewer.getDisplay();
		disp.setEnabledFillDisplay(b);
		disp.setBoxRatio(new PdVector(1.0,1.0,1.0));
	}

	/** Zooms in if dir = 1, out for any other nonzero dir, and refits if dir = 0 */
	public void zoom(int dir) {
		PvCameraIf cam = disp.getCamera();
		if (dir == 0) {
			disp.fit();
		} else {
			// Each zoom-in multiplies the camera distance by 2/3, and a zoom-out multiplies it by
			// 3/2. For example, a distance of 9 becomes 6 or 13.5, so one zoom in and one zoom out
			// undo each other.
			cam.setDist(cam.getDist() * ((dir == 1)? 2.0/3.0 : 3.0/2.0));
		}
		disp.update(cam);
	}

	/**
	 * Shows a view of the 3D graph: 0 standard, 1 front, 2 side and 3 top take the cameras of the
	 * View boxes (3D, XZ, YZ, XY); 4 turns the view by 15 degrees about the z axis.
	 */
	public void setCamView(int view) {
		if (view < 4) project.setCamView(new int[] {0, 2, 3, 1}[view]);
		PvCameraIf cam = disp.getCamera();
		if (view == 0) cam.setViewDir(default_View);
		if (view == 4) {
			PdVector d = cam.getViewDir();
			double a = Math.toRadians(15);
			cam.setViewDir(new PdVector(d.getEntry(0)*Math.cos(a) - d.getEntry(1)*Math.sin(a), d.getEntry(0)*Math.sin(a) + d.getEntry(1)*Math.cos(a), d.getEntry(2)));
		}
		disp.update(cam);
	}

	/** Sets the lighting if b is true and turns it off otherwise */
	public void setLight(boolean b) {
		disp.setLightingModel((b)? 1 : 0);
		disp.update(disp);
	}

	/**
	 * Each PaViewer instance has its own wrapper panel, so showing a view in one instance leaves
	 * the other's content in place.
	 */
	private JPanel tempCenter = null;
	/**
	 * Switches the centre area between the 3D display, the contour display, or both side by side.
	 * The contour display is created the first time it is needed and dropped when contour is
	 * turned off.
	 */
	public void setView(boolean contour, boolean stream) {
		// True if and only if this is the first time we're showing a
		// contour plot of the surface
		if (contour && contour_disp ==null) {
			contour_disp = m_viewer.newDisplay("Contour",false);
			PgGeometryIf[] geom = disp.getGeometries();

			for (int i=0; i < geom.length; i++) {
				contour_disp.addGeometry(geom[i]);
				if (geom[i] instanceof PgGraph) {
					((PgGraph)geom[i]).getDomain().setColorBy(1);
					geom[i].update(geom[i]);
				}
			}
			contour_disp.setAutoCenter(true);
			contour_disp.setEnabledClip(false);
			contour_disp.setLightingModel(0);

			contour_disp.showAxes(true);

			PgAxes axes = ((PvDisplay)contour_disp).getAxes();
			axes.setMode(6);
	        PvCameraIf cam = contour_disp.getCamera();
	        // The contour view looks straight down -z at the origin with zero roll, which gives a
	        // flat top-down projection.
	        cam.setProjectionMode(1);
	        cam.setInterest(new PdVector(0.0,0.0,0.0));
	        cam.setViewDir(new PdVector(0.0,0.0,-1));
	        cam.setRoll(0.0);
	        cam.setFieldOfView(0.0);

	        cam.setEnabledBoxRatio(true);
	        contour_disp.setEnabledBoxRatio(true);

			contour_disp.fit();
		} else if (!contour && contour_disp != null) {
			m_viewer.removeDisplay(contour_disp);
			try {
				// A removal that fails is ignored, because the display may already sit inside
				// tempCenter rather than directly in this panel.
				if (contour_disp != null) this.remove((Component)contour_disp);
			} catch (Exception e) {}
			contour_disp = null;
		}

		try {
			this.remove((Component)disp);
		} catch (Exception e) {}

		if (tempCenter!=null) {
			try {
				// Emptying the wrapper releases both displays before they are added again in the
				// new arrangement.
				tempCenter.removeAll();
				this.remove(tempCenter);
			} catch(Exception e) {}
		} else {
			tempCenter = new JPanel();
		}
		// Both displays are placed side by side only when stream is also set. A stream without
		// contour shows just the 3D display.
		if (contour && stream)  {
			tempCenter.setLayout(new GridLayout(1,2));
			tempCenter.add((Component)contour_disp);
			tempCenter.add((Component)disp);
			this.add(tempCenter,BorderLayout.CENTER);
		} else if (contour) {
			tempCenter.setLayout(new GridLayout(1,1));
			tempCenter.add((Component)contour_disp);
			this.add(tempCenter,BorderLayout.CENTER);
		} else {
			tempCenter.setLayout(new GridLayout(1,1));
			tempCenter.add((Component)disp);
			this.add(tempCenter,BorderLayout.CENTER);
		}
		this.validate();
	}

	/**
	 * Resets the contour display, if any, and the main display before the viewer is destroyed.
	 */
	public void destroy() {
		if (contour_disp != null) {
			contour_disp.init();
			contour_disp.update(contour_disp);
		}
		disp.init();
		disp.update(disp);
		m_viewer.destroy();
	}
}
