package jvx.vector;

import java.util.Enumeration;

import jv.geom.PgElementSet;
import jv.geom.PgPolygonSet;
import jv.geom.PgVectorField;
import jv.geom.PuCleanMesh;
import jv.number.PuDouble;
import jv.object.PsConfig;
import jv.object.PsDebug;
import jv.project.PgGeometry;
import jv.project.PvDisplayIf;
import jv.vecmath.PdVector;
import jv.vecmath.PiVector;

import jvx.geom.PwCleanMesh;
import jvx.project.PjWorkshop;

/**
 * Workshop to compute isolines of scalar functions defined on geometries.
 */

public class PwIsoline extends PjWorkshop {

	/**
	 * Only main level is used.
	 */
	public final static int RANGE_MAJOR	 = 0;
	/**
	 * Range is from minimum value to main value.
	 */
	public final static int RANGE_LOWER	 = 1;
	/**
	 * Range is from main value to maximum value.
	 */
	public final static int RANGE_HIGHER = 2;
	/**
	 * Range is from minimum value to maximum value.
	 */
	public final static int RANGE_FULL	 = 3;

	/**
	 * Initial triangle mesh on which the function is defined.
	 */
	protected PgElementSet	m_geom;
	/**
	 * generated polygons approximating isolines
	 */
	protected PgPolygonSet	m_isolines;
	/**
	 * User interface.
	 */
    protected PuDouble			m_minLevel;
	/**
	 * User interface.
	 */
    protected PuDouble			m_maxLevel;
	/**
	 * User interface.
	 */
    protected PuDouble			m_mainLevel;
	/**
	 * User interface.
	 */
    protected PuDouble			m_discr;

	/**
	 * Vector of function values at vertices of m_geom.
	 */
	protected PdVector 		m_scalar;
	/**
	 * Function values at which function values are computed.
	 */
	protected PdVector 		m_level;
	/**
	 * Type of range for isolines.
	 */
	protected int			m_range;

	protected boolean m_bIsShowingElements = false;
	protected boolean m_bIsShowingEdges    = false;

	/**
	 * Empty constructor.
	 * Subclasses should call init() method.
	 */
	public PwIsoline() {
		super(PsConfig.getMessage(54514));
		m_isolines  = new PgPolygonSet();
        m_minLevel = new PuDouble(PsConfig.getMessage(54515), this);
        m_maxLevel = new PuDouble(PsConfig.getMessage(54516), this);
        m_mainLevel = new PuDouble(PsConfig.getMessage(54517), this);
        m_discr = new PuDouble(PsConfig.getMessage(54097), this);
		m_level     = new PdVector();
		m_scalar    = new PdVector();
		if (getClass() == PwIsoline.class) init();
    }

	/**
	 * Get or generate successive function values.
	 * @return PdVector containing sucessive function values.
	 */
	public PdVector getLevels() {
		return m_level;
	}

	/**
	 * Reset the workshop setup. Discard all changes and returns
	 * to original setup.
	 */
	public void reset() {
		super.reset();
		if (m_geom != null) {
			if (m_geomSave != null) {
				m_geom.copy(m_geomSave);
			}
		}

		setGeometry(m_geom);
	}

	/**
	 * Set a user defined vector of successive function values.
	 * @param levels PdVector containing sucessive function values.
	 */
	public void setLevels(PdVector levels) {
		if (levels == null) return;
		m_level.copy(levels);
	}

	/**
	 * Show the values in labels or the vertex numbers, if
	 * isShowing is set false.
	 * @param isShowing if true the function values are shown
	 */
	protected void showFunctionAsVertexLabels(boolean isShowing) {
		int numVertices = m_geom.getNumVertices();
		PdVector vertices[] = m_geom.getVertices();
		if (isShowing) {
			for (int i = 0; i < numVertices; i++) {
				// create a label for each vertex using the function value
				vertices[i].setName(Double.toString(m_scalar.getEntry(i)));
			}
		} else {
			for (int i = 0; i < numVertices; i++) {
				// create a label for each vertex using the vertex index
				vertices[i].setName(Integer.toString(i));
			}
		}
		m_geom.showVertices(isShowing);
		m_geom.showVertexLabels(true);
	}

	/**
	 * Get type of range of isolines.
	 * @return current range-type
	 */
	public int getRangeType() {
		return m_range;
	}

	/**
	 * Set type of range of isolines
	 * @param range  to be set.
	 */
	public void setRangeType(int range) {
		m_range = range;
	}

	/**
	 * Updates used whenever geometry or workshop is changed.
	 * Events coming from m_geom are ignored if they are caused by the
	 * workshop itself or arrive during a modal dialog, otherwise the
	 * geometry is taken again by setGeometry().
	 * @param event Object causing update event.
	 * @return true if event was taken successfully.
	 */
	public boolean update(Object event) {
		if (event == m_geom) {
			if (isUpdateSender()){ // do not listen to self induced changes
				return true;
			}
			if (isModal()) { // ignore during modal dialog.
				return true;
			}
			setGeometry(m_geom);
			return true;
		}
		if (event == this) {
			return super.update(this);
		}

		Object source = event;
		if (source == m_minLevel || source == m_maxLevel) {
			computeLevels();
			makeIsolines();
			return super.update(this);
		} else if (source == m_mainLevel) {
			computeLevels();
			makeIsolines();
			return super.update(this);
        } else if (source == m_discr) {
			computeLevels();
			makeIsolines();
			return super.update(this);
		}
		
		return super.update(event);
	}

	/**
	 * Handle a new incoming geometry.
	 * Build and add appropriate polygons as isolines.
	 * @param geom    Geometry to be taken as input.
	 */
	public void setGeometry(PgGeometry geom) {
		super.setGeometry(geom);
		m_geom = (PgElementSet)geom;

		// The display state is saved before it is changed below, so cancel() can restore it.
		m_bIsShowingEdges    = m_geom.isShowingEdges();
		m_bIsShowingElements = m_geom.isShowingElements();
		
		// Only triangle meshes are handled, because makeIsolines interpolates inside triangles.
		// Other meshes are triangulated in place.
		if(m_geom.getDimOfElements() != 3) {
			PsDebug.warning("geometry must be a triangulation");
			PgElementSet.triangulate(m_geom);
		}

		// Find a scalar field.
		int numVectorFields = m_geom.getNumVectorFields();
		if(numVectorFields == 0) {
			PsDebug.warning("geometry has no vector field");
			return;
		}
		PgVectorField vField = null;
		for(int i=0; i<numVectorFields; i++) {
			PgVectorField candidate = m_geom.getVectorField(i);
			// The first field whose vectors have dimension 1 is used as the scalar function. Entry
			// i is taken as the value at vertex i.
			if(candidate.getDimOfVectors() == 1) {
				vField = candidate;
				break;
			}
		}
		if(vField == null) {
			PsDebug.warning("geometry has no scalar field");
			return;
		}

		m_geom.showElements(false);
		m_geom.showEdges(true);
		
		// Find range of scalar function
		int numVertices = m_geom.getNumVertices();
		m_scalar.setSize(numVertices);
		for(int i=0; i<numVertices; i++) {
			double f = vField.getVector(i).getEntry(0);
			m_scalar.setEntry(i,f);
		}
		double min = m_scalar.min();
		double max = m_scalar.max();
		
		// The step width is one tenth of the value range at first and can go up to half of it,
		// with fine and coarse slider steps of 1/100 and 1/25 of the range. For values 0 to 10
		// this gives 1.0, in a range of 0 to 5.
		m_discr.setBounds(0.0, (max-min)/2, (max-min)/100,	(max-min)/25);
		m_discr.setValue((max-min)/10);
		m_discr.update(m_discr);
		
		m_minLevel.setBounds(min, max, (max-min)/100,	(max-min)/25);
                m_minLevel.setValue(min);
                m_minLevel.update(m_minLevel);
		m_maxLevel.setBounds(min, max, (max-min)/100,	(max-min)/25);
                m_maxLevel.setValue(max);
                m_maxLevel.update(m_maxLevel);
		m_mainLevel.setBounds(min, max, (max-min)/100,	(max-min)/25);
        m_mainLevel.setValue((min + max) / 2);
        m_mainLevel.update(m_mainLevel);

		computeLevels();

		// Add isolines as new curve set to the list of geometries.
		int dimOfVertices = m_geom.getDimOfVertices();
		m_isolines.setDimOfVertices(dimOfVertices);
		makeIsolines();

		// The isoline set is added once to every display that shows the geometry, and displays
		// that already contain it are skipped.
		Enumeration enume = m_geom.getDisplayList().elements();
		while(enume.hasMoreElements()) {
			PvDisplayIf disp = (PvDisplayIf)enume.nextElement();
			if(disp.containsGeometry(m_isolines) == false) {
				disp.addGeometry(m_isolines);
			}
		}
	}

    /**
	 * Update the isolines when
	 * geometry has changed.
	 */
	public void makeIsolines() {
		makeIsolines(m_geom, m_level, m_isolines, m_scalar);
		m_isolines.update(m_isolines);
	}


	/**
	 * Compute polygons approximating the isolines of the scalar function
	 * at the given levels on a triangle mesh.
	 */
	public static PgPolygonSet makeIsolines(
		PgElementSet 	geom,
		PdVector		levels,
		PgPolygonSet	isolines,
		PdVector		scalar) {

		// Non-triangle input and short scalar vectors return the set unchanged, which is null when
		// null was passed in.
		if(geom.getDimOfElements() != 3) return isolines;
		if(scalar.m_data.length < geom.getNumVertices()) {
			PsDebug.warning("Given PdVector does not contain a fuction value for each vertex of the given geometry.");
			return isolines;			
		}

		if(isolines == null)
			isolines = new PgPolygonSet(geom.getDimOfVertices());
		else {
            // A reused set is emptied, so the output holds only the isolines of this call.
            isolines.setNumPolygons(0);
            isolines.setNumVertices(0);
		}

		if(levels == null) {
			PsDebug.warning("No value to compute the isolines specified.");
			return isolines;
		}

		int numElements = geom.getNumElements();
		PiVector elements[] = geom.getElements();
		PdVector vertices[] = geom.getVertices();

		PiVector handledVertices = new PiVector(2);
		int vert[] = new int[3];
		int ind[] = new int[3];

		for(int i=0; i<numElements; i++) {
			PiVector tri = elements[i];
			// test reference vertices
			int minIndex = 0;
			int maxIndex = 2;
			for(int j=1; j<3; j++) {
				if(scalar.m_data[tri.m_data[2-j]] > scalar.m_data[tri.m_data[maxIndex]])
					maxIndex = 2-j;
				if(scalar.m_data[tri.m_data[j]] < scalar.m_data[tri.m_data[minIndex]])
					minIndex = j;
			}

			// is isoline in the area of this element
			if(	scalar.m_data[tri.m_data[minIndex]] > levels.getLastEntry() ||
				scalar.m_data[tri.m_data[maxIndex]] < levels.getFirstEntry())
				continue;
			
			// determine which given values of the function are in the area of this element
			int j1 = levels.indexOfValueInOrdering(scalar.m_data[tri.m_data[minIndex]]);
			int j2 = levels.indexOfValueInOrdering(scalar.m_data[tri.m_data[maxIndex]]);
			// j1 is clamped to 0 when the minimum lies below the first level, so the loop starts
			// at the lowest level.
			if(j1 == -1) j1 = 0;

			// assure enough space for new isolines
			int startPoly = isolines.getNumPolygons();
			if(isolines.getMaxNumPolygons() < startPoly+j2-j1+1) {
				// Growing to twice the capacity and then setting the count back to startPoly
				// reserves room without adding empty polygons. Vertices get the same treatment.
				isolines.setNumPolygons(2*isolines.getMaxNumPolygons());
				isolines.setNumPolygons(startPoly);
			}
			int startVert = isolines.getNumVertices();
			if(isolines.getMaxNumVertices() < startVert+2*(j2-j1+1)) {
				isolines.setNumVertices(2*isolines.getMaxNumVertices());
				isolines.setNumVertices(startVert);
			}

			// compute isolines inside of this element
			for(int j=j1; j<=j2; j++) {
				double lev = levels.m_data[j];
				
				// find out on which vertices the current level lies
				int hitVertices = 0;
				for(int k=0; k<3; k++) {
					// Exact equality decides whether a level passes through a vertex. Values that
					// differ only by rounding fall through to the edge-crossing case.
					if(scalar.m_data[tri.m_data[k]] == lev) {
						vert[hitVertices] = tri.m_data[k];
						ind[hitVertices]  = k;
						hitVertices++;
					}
				}

				switch(hitVertices) {
				case 1:
					// if one of the other vertices of this triangle lies above the level and the other below
					// the isoline runs from this vertex through the opposite edge, else we have a point.
					int index1 = tri.m_data[(ind[0]+1)%3];
					int index2 = tri.m_data[(ind[0]+2)%3];
					if(	(scalar.m_data[index1] < scalar.m_data[vert[0]] &&
						 scalar.m_data[index2] < scalar.m_data[vert[0]]) ||
						(scalar.m_data[index1] > scalar.m_data[vert[0]] &&
						 scalar.m_data[index2] > scalar.m_data[vert[0]])) {
						// create a degenerated polygon
						handledVertices.setSize(1);
						handledVertices.m_data[0] = isolines.addVertex(vertices[vert[0]]);
						isolines.addPolygon(handledVertices);
						handledVertices.setSize(2);
						break;
					}
					// else the isoline connects this vertex with a point on the opposite edge.
					handledVertices.m_data[0] = isolines.addVertex(vertices[vert[0]]);
					// a is the fraction of the way from index1 to index2. For values 2 and 6 and
					// level 3, a = 0.25.
					double a = (lev-scalar.m_data[index1]) / (scalar.m_data[index2]-scalar.m_data[index1]);
					handledVertices.m_data[1] = isolines.addVertex(PdVector.blendNew(a,vertices[index2],1-a,vertices[index1]));
					// add new polygon
					isolines.addPolygon(handledVertices);
					break;
				case 2:
					// two vertices lie on the level, the edge between them belongs to the isoline
					for(int k=0; k<2; k++)
						handledVertices.m_data[k] = isolines.addVertex(vertices[vert[k]]);
					isolines.addPolygon(handledVertices);
					break;
				case 3:
					// case of a constant function over the element and lev equals this value
					// one polygon will be created which describes the full triangle so no additional polygons are needed
					handledVertices.setSize(3);
					for(int k=0; k<3; k++)
						handledVertices.m_data[k] = isolines.addVertex(vertices[tri.m_data[k]]);
					int poly0 = isolines.addPolygon(handledVertices);
					isolines.setClosed(poly0, true);
					handledVertices.setSize(2);
					break;
				default:
					// if lev lies between the scalar function values of some vertices of this triangle
					// and the function is not constant over this triangle
					int ver = 0;
					for(int k=0; k<3; k++) {
						int nextVertex = (k+1)%3;
						if(	(scalar.m_data[tri.m_data[k]] < lev &&
							 scalar.m_data[tri.m_data[nextVertex]] > lev) ||
							(scalar.m_data[tri.m_data[k]] > lev &&
							 scalar.m_data[tri.m_data[nextVertex]] < lev)) {
							// add new created vertex for the current isoline
							a = (lev - scalar.m_data[tri.m_data[k]]) / (scalar.m_data[tri.m_data[nextVertex]] - scalar.m_data[tri.m_data[k]]);
							handledVertices.m_data[ver] = isolines.addVertex(PdVector.blendNew(a,vertices[tri.m_data[nextVertex]],1-a,
																				vertices[tri.m_data[k]]));
							ver++;
						}
					}
					// is the function split by this level
					if(ver == 2) {
						isolines.addPolygon(handledVertices);	
					}
					break;
				}
			}
		}

		// join small isolines
        PuCleanMesh.identifyVertices(isolines, 1e-10);
		PwCleanMesh.joinPolygons(isolines);
		return isolines;
	}
	/**
	 * Initialize parameters.
	 */
	public void init() {
		super.init();

		// ------------- set default values
   		m_mainLevel.init();

		m_range	  = RANGE_MAJOR;

		m_minLevel.setDefBounds(0.,10.,0.1,1.);
 		m_minLevel.setDefValue(.5);
		m_minLevel.init();

		m_maxLevel.setDefBounds(0.,10.,0.1,1.);
 		m_maxLevel.setDefValue(.5);
		m_maxLevel.init();

		m_mainLevel.setDefBounds(0.,10.,0.1,1.);
 		m_mainLevel.setDefValue(.5);
		m_mainLevel.init();

		m_discr.setDefBounds(0.,10.,0.1,1.);
 		m_discr.setDefValue(.5);
		m_discr.init();
	}

	/**
	 * Compute sequence of levels in m_level for which the isolines
	 * are computed.
	 */
	protected void computeLevels() {
		double main  = m_mainLevel.getValue();
		if(m_range == RANGE_MAJOR) {
			m_level.setSize(1);
			m_level.setEntry(0,main);
			return;
		} 
		double min       = m_minLevel.getValue();
		double max       = m_maxLevel.getValue();
		double discr	 = m_discr.getValue();

		switch(m_range) {
		case RANGE_LOWER:
			//assure that main is included
			int entries = (int)Math.ceil((main-min) / discr) + 1;
			if (entries > 0) {
				m_level.setSize(entries);
				double v = min;
				for (int i = 0; i < entries-1; i++) {
					m_level.m_data[i] = v;
					v += discr;
				}
				m_level.m_data[entries-1] = main;
			}
			break;
		case RANGE_HIGHER:
			//assure that main is included
			double start = min + (int)Math.ceil((main-min) / discr) * discr;
			entries = (int)Math.ceil((max - start) / discr) + 2;
			
			if (entries > 0) {
				m_level.setSize(entries);
				double v = start;
				for (int i = 1; i < entries; i++) {
					m_level.m_data[i] = v;
					v += discr;
				}
				m_level.m_data[0] = main;
				m_level.m_data[entries-1] = max;
			}
			break;
        case RANGE_FULL:
          // The levels are min, min+discr and so on, up to but not including max. With a range of
          // 0 to 1 and discr 0.25 this gives 4 levels, and max is left out.
          entries = (int)Math.ceil((max-min) / discr);
          if (entries > 0) {
            m_level.setSize(entries);
            double val = min;
            for (int i = 0; i < entries; i++) {
              m_level.m_data[i] = val;
              val += discr;
            }
          }
          break;
        default:
			break;
		}
	}

	/**
	 * Restore the original display state of the geometry and
	 * remove the isolines before stopping.
	 */
	public void cancel() {
		m_geom.showElements(m_bIsShowingElements);
		m_geom.showEdges(m_bIsShowingEdges);
		if(m_isolines != null) {
			// remove isolines from all displays of the geometry.
			Enumeration enume = m_geom.getDisplayList().elements();
			while(enume.hasMoreElements()) {
				PvDisplayIf disp = (PvDisplayIf)enume.nextElement();
				if(disp.containsGeometry(m_isolines) == true) {
					disp.removeGeometry(m_isolines);
				}
				// Every display of the geometry is repainted, including those that never held the
				// isolines.
				disp.update(disp);
			}
		}
		super.cancel();
	}
}
