package jvx.vector;

import jv.geom.PgElementSet;
import jv.geom.PgPolygon;
import jv.geom.PgVectorField;
import jv.number.PuDouble;
import jv.number.PuInteger;
import jv.object.PsConfig;
import jv.object.PsDebug;
import jv.object.PsObject;
import jv.project.PgGeometry;
import jv.project.PgGeometryIf;
import jv.project.PvDisplayIf;
import jv.project.PvPickEvent;
import jv.project.PvPickListenerIf;
import jv.vecmath.PdBary;
import jv.vecmath.PdVector;

import jvx.geom.PgPolygonOnElementSet;
import jvx.numeric.PnElementRK;
import jvx.numeric.PnGeodesicRK;
import jvx.numeric.PnVertexRK;
import jvx.numeric.PnVertexRKIgnoreDirection;
import jvx.project.PjWorkshop;

/**
 * This class is a kind of workshop to generate integral lines on an element set
 * carrying a vector field. Integral lines are computed as polygons.
 *
 * This class implements the interface PvPickListener such that it can be
 * informed of a pick action driven on the viewer, see method pickInitial(...).
 */


public class PwIntegralLine extends PjWorkshop implements PvPickListenerIf {

	/**
	 * m_vfIndex holds a 1-based index; 0 means the element set has no vector field. The getters
	 * and setters convert to and from 0-based.
	 */
	protected PuInteger	m_vfIndex;
	protected PuDouble	m_stepsize;
	protected PuInteger	m_numSteps;
	/**
	 * When true, integration uses a first order method instead of Runge-Kutta.
	 */
	protected boolean	m_bFast		= false;

	protected PgPolygon	m_line		= null;

	protected PgElementSet	m_elemset = null;
	protected int			m_elemIndex = 0;
	/**
	 * The pick start point; null until a pick, and recompute() does nothing while it is null.
	 */
	protected PdBary		m_bary		= null;
	protected boolean		m_bIgnoreDir = false;
  
  /**
   * @param fast Set flag to use a simple Euler instead of a much
   * more expensive Runge-Kutta.
   */
  public void setFast(boolean fast) {

    m_bFast = fast;
  }
  /**
   * @return flag to use a simple Euler instead of a much
   * more expensive Runge-Kutta.
   */
  public boolean getFast() {

    return m_bFast;
  }
  /**
   * update(this) changes nothing, since only the element set and the three parameter objects are
   * handled; recompute() does the work.
   */
  public void setIgnoreDirection(boolean ignore) {
    m_bIgnoreDir = ignore;
    update(this);
    recompute();
  }
  public boolean getIgnoreDirection() {
    return m_bIgnoreDir;
  }


 /**
  * Returns true for null events and element set events and false for any other event not handled
  * here.
  */
 public boolean update(Object event) {

		// Ignore empty events.
		if (event == null)
			return true;

		// Check for change in given element set.
		if (event == m_elemset) {
			// Set while this workshop passes its own update to the parent, so the element set
			// event that follows does not reset the index bounds.
			if (m_bSkipGeomUpdate)
				return true;

			// Do we have some vectorfields
			int numVectorFields = m_elemset.getNumVectorFields();
			if (numVectorFields > 0) {

				// Vector field index runs from 1 to the number of vector fields.
				m_vfIndex.setBounds(1, numVectorFields, 1, 2);
				m_vfIndex.update(m_vfIndex);
			} else {
				// With no vector fields the range shrinks to 0..0 and the value is forced to 0, so
				// recompute() does not run.
				m_vfIndex.setBounds(0, 0, 1, 2);
				m_vfIndex.setValue(0);
				m_vfIndex.update(m_vfIndex);
			}

			return true;
		}

		if (event == m_vfIndex || event == m_numSteps || event == m_stepsize) {
			recompute();
			// The parent update is called with this workshop as event while the flag blocks the
			// element set branch; the flag is cleared afterwards.
			m_bSkipGeomUpdate = true;
			boolean result = super.update(this);
			m_bSkipGeomUpdate = false;
			return result;
		}

		// All other events fall through, and the parent is not told about them.
		return false;
 }



 /**
 * This method computes an integral line in a vector field given on
 * an element set.<p>
 * @param elemset element set to work on
 * @param index vector field index
 * @param elemInd element index to find start point
 * @param bary barycentric coordinates to find start point within element.
 * @param numSteps maximum number of points to compute.
 * @param stepDist distance metric for integration on the element set.
 * @param fast if true choose 1st order numerical method
 * @param line PgPolygon to store the result points
 *
 */

	public PgPolygon computeIntegralLine
        (PgElementSet elemset, int index, int elemInd, PdBary bary,
        int numSteps, double stepDist, boolean fast, PgPolygon line) {
		// Keeps vertex vector directions: same as calling with ignoreDir set to false.
		return computeIntegralLine
            (elemset, index, elemInd, bary, numSteps, stepDist, fast, line, false);
    }

/**
 * This method computes an integral line in a vector field given on
 * an element set.<p>
 * @param elemset element set to work on
 * @param index vector field index
 * @param elemInd element index to find start point
 * @param bary barycentric coordinates to find start point within element.
 * @param numSteps maximum number of points to compute.
 * @param stepDist distance metric for integration on the element set.
 * @param fast if true choose 1st order numerical method
 * @param line PgPolygon to store the result points
 * @param ignoreDir if true ignore the direction of vertex based vectors
 *
 */
	public PgPolygon computeIntegralLine
        (PgElementSet elemset, int index, int elemInd, PdBary bary,
        int numSteps, double stepDist, boolean fast, PgPolygon line,
        boolean ignoreDir) {

		// Invalid input returns null and leaves line unchanged. numSteps of 0 passes this check,
		// but stepDist must be strictly positive.
		if (elemset == null)
			return null;
		if (elemset.getNumVectorFields() <= index)
			return null;
		if (index < 0)
			return null;
		if (elemset.getNumElements() <= elemInd)
			return null;
		if (bary == null || bary.getSize() != 3)
			return null;
		if (numSteps < 0)
			return null;
		if (stepDist <= 0)
			return null;

        // if line is not given create it
        if (line == null) {
			// The new polygon gets the vertex dimension of the element set. The running object
			// count in its name makes each name unique.
			line = new PgPolygon(elemset.getDimOfVertices());
			line.setName(PsConfig.getMessage(45047)
	            +"["+PsObject.getNumObjects()+"]");
		}

        // get vectorfield
		PgVectorField vf = elemset.getVectorField(index);

		// Vertex based fields (basedOn 0) choose a vertex solver, and ignoreDir selects the one
		// that ignores vector direction. Any other basing uses the element solver, where ignoreDir
		// has no effect.
		PnGeodesicRK solver = null;
		// vector field based on vertices
		if (vf.getBasedOn() == PgVectorField.VERTEX_BASED) {
            if (ignoreDir) {
			    solver = new PnVertexRKIgnoreDirection(elemset);
                ((PnVertexRKIgnoreDirection)solver).setVectorField(vf);
            } else {
			    solver = new PnVertexRK(elemset);
                ((PnVertexRK)solver).setVectorField(vf);
            }
		} else {
			solver = new PnElementRK(elemset);
		    ((PnElementRK)solver).setVectorField(vf);
		}
		PgPolygonOnElementSet pOnE = new PgPolygonOnElementSet(elemset);
		solver.setFirstOrder(fast);
		solver.solve(pOnE, elemInd, bary, stepDist, numSteps);
		// The polygon on the surface is copied into line, and the same line object is returned.
		pOnE.getPolygon(line);

		return line;
  }




	private boolean		m_bSkipGeomUpdate = false;






	/**
	 * Non-modal, so the user can keep picking start points in the display while this workshop is
	 * open.
	 */
	public PwIntegralLine() {
		super(PsConfig.getMessage(51027));
		setModal(false);

		m_vfIndex = new PuInteger(PsConfig.getMessage(54096), this);
		m_stepsize = new PuDouble(PsConfig.getMessage(54097), this);
		m_numSteps = new PuInteger(PsConfig.getMessage(54098), this);

		// Build only if not derived.
		if (getClass() == PwIntegralLine.class)
			init();
	}
	public void selectGeometry(PgGeometryIf geom) {
	}
  /**
   * Set new geometry.
   * A triangulated element set must be given.
   * @param geom element set.
   */
	 public void setGeometry(PgGeometry geom) {
		// test if geometry is a PgElementSet.
		if (!(geom instanceof PgElementSet)) {
			PsDebug.warning("Geometry is no element set");
			return;
		}
		PgElementSet elemset = (PgElementSet)geom;
		// Only triangle meshes are accepted, matching the 3-entry barycentric start points.
		if (elemset.getDimOfElements() != 3) {
			PsDebug.warning("Geometry is not triangulated - aborted.");
			return;
		}
		// Remove already given geometry if exists.
		if (m_elemset != null) {
			removeGeometry();
		}

		// Parent method sets parameter geom as geometry
		super.setGeometry(elemset);
		m_elemset = elemset;
	}
  /**
   * Drag vertex event.
   * See also jv.project.PvMouseListenerIf.
   * @param geom geometry that holds the selected vertex.
   * @param index index of selected vertex inside the given geometry.
   * @param vec delta vector that specifies movement.
   */
	 public void dragVertex(PgGeometryIf geom, int index, PdVector vec) {
	}
  /**
   * Pick vertex event.
   * See also jv.project.PvMouseListenerIf.
   * @param geom geometry that holds the selected vertex.
   * @param index index of selected vertex inside the given geometry.
   * @param pv pick position.
   */
	 public void pickVertex(PgGeometryIf geom, int index, PdVector pv) {
	}

/**
 * Method of PvPickListenerIf to tag vertices initiated by PvDisplayIf.
 * Here there is no action done, i.e. method is empty.
 * @param pe the PvPickEvent belonging to this pick.
 */
public void markVertices(PvPickEvent pe) {}
/**
 * Method of PvPickListenerIf to pick display.
 * Handle of pick events has to be done here, but not necessarily for all picks.
 * If method is used and a pick is done on the display, then this method is called.
 * Here there is no action done, i.e. method is empty.
 * @param pe the PvPickEvent belonging to this pick.
 */

public void pickDisplay(PvPickEvent pe) {}

public void pickInitial(PvPickEvent pe) {

    // Picks on other geometries are ignored.
    if (pe.getGeometry() != m_geom)
        return;

    // The bary is copied so later changes to the pick event cannot move the start point.
    m_bary = PdBary.copyNew(pe.getBary());
    m_elemIndex = pe.getElementInd();

    recompute();
}
/**
 * Method of PvPickListenerIf to start dragging per PvDisplayIf.
 * Handled like an initial pick.
 * @param pe the PvPickEvent belonging to this drag.
 */
public void dragInitial(PvPickEvent pe) {
    pickInitial(pe);
}
/**
 * Method of PvPickListenerIf to handle dragging per PvDisplayIf.
 * Here there is no action done, i.e. method is empty.
 * @param pe the PvPickEvent belonging to this drag.
 */
public void dragDisplay(PvPickEvent pe) {}

public void unmarkVertices(PvPickEvent pe) {}

/**
 * Close method. Removes the pick listener from the display.
 */
public void close() {
    setDisplay(null);
    super.close();
}
/**
 * The pick listener moves from the old display to the new one, and an existing line is added to
 * the new display.
 */
public void setDisplay(PvDisplayIf display) {
    if (m_display != null) {
        m_display.removePickListener(this);
    }

    super.setDisplay(display);

    if (m_display != null) {
        m_display.addPickListener(this);
    }

    if (m_display != null && m_line != null) {
        m_display.addGeometry(m_line);
    }
}
public void removeIntegralLine() {
    if (m_line != null) {
        if (m_display != null) {
            m_display.removeGeometry(m_line);
            m_display.update(null);
        }
        // Clearing m_bary too means recompute() draws nothing until the next pick.
        m_line = null;
        m_bary = null;
    }
}
public void setStepSize(double val) {
    m_stepsize.setValue(val);
}
public double getStepSize() {
    return m_stepsize.getValue();
}
public void setNumSteps(int val) {
    m_numSteps.setValue(val);
}
public int getNumSteps() {
    return m_numSteps.getValue();
}
public void setVectorFieldIndex(int index) {
    m_vfIndex.setValue(index+1);
    update(this);
}
public int getVectorFieldIndex() {
    return m_vfIndex.getValue()-1;
}

public PgPolygon getIntegralLine() {
    return m_line;
}

private void recompute() {

    // Remembers whether the line is new, so it is added to the display only on first creation;
    // later runs fill the same polygon.
    boolean bDefined = (m_line != null);

    if (m_elemset != null && m_elemset.getNumVectorFields() > 0 && m_bary != null) {

        // recompute
        PgPolygon line = computeIntegralLine(m_elemset, 
                m_vfIndex.getValue()-1, m_elemIndex, m_bary, m_numSteps.getValue(), m_stepsize.getValue(),
                m_bFast, m_line, m_bIgnoreDir);
        if (line == null)
            return;
        m_line = line;

        if (!bDefined && m_display != null) {
            m_display.addGeometry(m_line);
        }
        // update line, not elementset
        m_line.update(null);
    }
}
public void cancel() {
    removeIntegralLine();
    super.cancel();
}
/**
 * Set up the initial panel
 */
public void init() {

	// Init vector field index.
	m_vfIndex.setDefBounds(0, 0, 1, 2);
	// Defaults to the no-field state; update(m_elemset) then widens the bounds when fields exist.
	m_vfIndex.setDefValue(0);
	m_vfIndex.init();
	// Adjust index bounds to the given element set
	if (m_elemset != null)
		update(m_elemset);

	// Init step size.
	m_stepsize.setDefBounds(0.001, 1.0, 0.01, 0.1);
	// Default step size 0.4 is within the bounds 0.001 to 1.0.
	m_stepsize.setDefValue(0.4);
	m_stepsize.init();

	// Init number of steps.
	m_numSteps.setDefBounds(1, 1000, 1, 25);
	m_numSteps.setDefValue(20);
	m_numSteps.init();
    // Resetting parameters also drops any line already drawn.
    removeIntegralLine();
}
}
