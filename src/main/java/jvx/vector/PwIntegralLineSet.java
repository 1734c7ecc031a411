package jvx.vector;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import jv.geom.PgElementSet;
import jv.geom.PgPolygonSet;
import jv.geom.PgVectorField;
import jv.number.PuDouble;
import jv.number.PuInteger;
import jv.object.PsActionSupport;
import jv.object.PsConfig;
import jv.object.PsDebug;
import jv.object.PsObject;
import jv.project.PgGeometry;
import jv.project.PvDisplayIf;
import jv.vecmath.PdBary;
import jv.vecmath.PiVector;

import jvx.geom.PgPolygonOnElementSet;
import jvx.numeric.PnElementRK;
import jvx.numeric.PnGeodesicRK;
import jvx.numeric.PnVertexRK;
import jvx.numeric.PnVertexRKIgnoreDirection;
import jvx.project.PjWorkshop;

/**
 * This workshop computes a set of integral lines of a vector field
 * on a triangulated surface.
 */
public class PwIntegralLineSet extends PjWorkshop {

	protected PuInteger m_vfIndex;
	protected PuDouble m_stepsize;
	protected PuInteger m_numSteps;
	protected PuInteger m_whichElements;
	protected PgPolygonSet m_lines = null;
	protected PgElementSet m_elemset = null;
	private PsActionSupport m_actionSupport = new PsActionSupport();
	protected boolean m_bFast = false;
	protected boolean m_bBackward = false;
	protected boolean m_bLimitNumLinesPerElement = false;
	protected PuInteger m_maxNumLinesPerElement;
	protected boolean m_bIgnoreDir = false;

public PgPolygonSet getIntegralLines() {
	return m_lines;
}

public void setLimitNumLinesPerElement(boolean bSet) {
	m_bLimitNumLinesPerElement = bSet;
	update(this);
}

public boolean getLimitNumLinesPerElement() {
	return m_bLimitNumLinesPerElement;
}

public void setFast(boolean bSet) {
	m_bFast = bSet;
	update(this);
}

public boolean getFast() {
	return m_bFast;
}

public void setIgnoreDirection(boolean bSet) {
	m_bIgnoreDir = bSet;
	update(this);
}

public boolean getIgnoreDirection() {
	return m_bIgnoreDir;
}

public boolean update(Object event) {
	if(event == null) return true;
	// An element set change resizes the field selector to 1..numFields, or pins it at 0 when there
	// are no fields so makeIntegralLines refuses to run.
	if(event == m_elemset) {
		int numFields = m_elemset.getNumVectorFields();
		if(numFields>0) {
			m_vfIndex.setBounds(1,numFields,1,2);
			m_vfIndex.update(m_vfIndex);
		} else {
			m_vfIndex.setBounds(0,0,1,2);
			m_vfIndex.setValue(0);
			m_vfIndex.update(m_vfIndex);
		}
		return super.update(null);
	}
	return super.update(event);
}

public void setNumSteps(int numSteps) {
	m_numSteps.setValue(numSteps);
}

public int getNumSteps() {
	return m_numSteps.getValue();
}

public void setStepSize(double stepSize) {
	m_stepsize.setValue(stepSize);
}

public double getStepSize() {
	return m_stepsize.getValue();
}

public void cancel() {
	removeIntegralLines();
	super.cancel();
}

public void setBackwardIntegration(boolean backward) {
	m_bBackward = backward;
	update(this);
}

/**
 * The lines must leave the old display before the switch, since m_display then refers to the new
 * one.
 */
public void setDisplay(PvDisplayIf display) {
	// first delete local geometry from old display.
	if(m_display!=null && m_lines!=null) m_display.removeGeometry(m_lines);
	// set new display.
	super.setDisplay(display);
	// then add local geometry to new display.
	if(m_display!=null && m_lines!=null) m_display.addGeometry(m_lines);
}

public boolean getBackwardIntegration() {
	return m_bBackward;
}

protected void fireAction(ActionEvent event) {
    m_actionSupport.fireAction(event);
}

/**
 * Constructor.
 */
public PwIntegralLineSet(){
	super(PsConfig.getMessage(51067));
	setModal(false);
	m_vfIndex    = new PuInteger(PsConfig.getMessage(54096),null); 
	m_stepsize   = new PuDouble (PsConfig.getMessage(54097),null); 
	m_numSteps   = new PuInteger(PsConfig.getMessage(54098),null); 
	m_whichElements = new PuInteger(PsConfig.getMessage(54099),null); 
	m_maxNumLinesPerElement = new PuInteger(PsConfig.getMessage(54300),null); 

	// Only the exact class runs init here, so subclasses can create their own members before they
	// call init.
	if(getClass() == PwIntegralLineSet.class)
		init(); 
}

public void removeActionListener(ActionListener listener) {
	m_actionSupport.removeActionListener(listener);
}

public void makeIntegralLines() {
	
	// check if an element set is selected
	if(m_elemset == null) {
		PsDebug.warning("no geometry, use setGeometry(...).");
		return;
	}
	// check if vector field is available
	if(m_vfIndex.getValue()<=0 || m_vfIndex.getValue()> m_elemset.getNumVectorFields()) {
		PsDebug.warning("no valid vector field selected");
		return;
	}
	
	// Lines must be added to the display if none are present yet.
	boolean bAddLines = false;
	// Remembered before the call, because m_lines is always non-null after it and could no longer
	// show whether the set is new.
	if(m_lines == null) bAddLines= true;   
	// prepare vector field.
	PgVectorField vf = m_elemset.getVectorField(m_vfIndex.getValue()-1);
	double stepSize  = m_stepsize.getValue();
	int numSteps     = m_numSteps.getValue();
	int whichElements= m_whichElements.getValue();
	
	int [] numLinesPerElement = null;
	int maxNumLinesPerElement = -1;
	if(m_bLimitNumLinesPerElement) {
		// A new counter array for every run, so limits never carry over from an earlier
		// computation.
		numLinesPerElement = new int[m_elemset.getNumElements()];
		maxNumLinesPerElement = m_maxNumLinesPerElement.getValue();
	}
	// make integral lines
	m_lines = makeIntegralLines(m_elemset, vf, m_lines, stepSize, numSteps, 
			whichElements, m_bFast, m_bIgnoreDir, m_bBackward,
			maxNumLinesPerElement, numLinesPerElement);
	
	// Add field to view if new lines were created.
	if(bAddLines) {
		if(m_lines!=null && m_display!=null) {
			m_display.addGeometry(m_lines);
		}	
	}
	// update graphics
	if(m_lines != null) {m_lines.update(m_lines);}
}

public void removeIntegralLines() {
	// Remove all old lines.
	if(m_lines != null) {
		if(m_display != null) {
			m_display.removeGeometry(m_lines);
			m_display.update(null);
		}
		m_lines = null;
	}
}

/**
 * Make integral lines on the given geometry. This is a static Function which
 * can be used without constructing an Integral Line workshop.
 * 
 * @param elemset the geometry to work with.
 * @param vf the vector on which to base the integral lines.
 * @param lines an optional previously computed PgPolygonSet to use.
 * @param stepSize the step size of the integration.
 * @param numSteps the number of integration steps to perform
 * @return a PgPolygonSet holding the line set.
 */
public static PgPolygonSet makeIntegralLines(PgElementSet elemset, PgVectorField vf,
											PgPolygonSet lines, double stepSize, int numSteps) {
	return makeIntegralLines(elemset, vf, lines, stepSize, numSteps, 1, 
			false,false,false,-1,null
            );
}

/**
 * Make integral lines on the given geometry. This is a static Function which
 * can be used without constructing an Integral Line workshop.
 * 
 * @param elemset the geometry to work with.
 * @param vf the vector on which to base the integral lines.
 * @param lines an optional previously computed PgPolygonSet to use.
 * @param stepSize the step size of the integration.
 * @param numSteps the number of integration steps to perform
 * @param whichElements restrict generation of lines to every whichElements-th element.
 * @return a PgPolygonSet holding the line set
 */
public static PgPolygonSet makeIntegralLines(PgElementSet elemset, PgVectorField vf,
											PgPolygonSet lines, 
											double stepSize, int numSteps, int whichElements) {
	return makeIntegralLines(elemset, vf, lines, stepSize, numSteps, 
			whichElements,
	        false,false,false,-1,null
            );
}

/**
 * Make integral lines on the given geometry. This is a static Function which
 * can be used without constructing an Integral Line workshop.
 * 
 * @param elemset the geometry to work with.
 * @param vf the vector on which to base the integral lines.
 * @param lines an optional previously computed PgPolygonSet to use.
 * @param stepSize the step size of the integration.
 * @param numSteps the number of integration steps to perform
 * @param whichElements restrict generation of lines to every whichElements-th element.
 * @param fast if set to true, use first order integration.
 * @param ignoreDir if set to true discard vertex vector direction (valid only on vertex based vector).
 * @param backward if true then also integrate backward.
 * @param maxNumLinesPerElement maximal number of lines per element, no limit if not positive.
 * @param numLinesPerElement an array counting the number of lines per element.
 * @return a PgPolygonSet holding the line set
 */
public static PgPolygonSet makeIntegralLines(PgElementSet elemset, PgVectorField vf,
											PgPolygonSet lines, 
											double stepSize, int numSteps, int whichElements, boolean fast,
                                            boolean ignoreDir, boolean backward,
                                            int maxNumLinesPerElement, int [] numLinesPerElement) {
	// check input data
	if(elemset == null) PsDebug.warning("missing geometry");
	// The checks above only warn and do not return, so a null elemset or vf still fails on the
	// next dereference.
	if(elemset.getDimOfElements() != 3)
		  PsDebug.warning("geometry is not triangulated");
	if(vf == null) PsDebug.warning("missing vector field");

	int dimOfVertices = elemset.getDimOfVertices();
		
	// init lines, if none are provided.
	if(lines == null) {
		lines = new PgPolygonSet(dimOfVertices);
		lines.setName(PsConfig.getMessage(45017)+" "+vf.getName()+" ["+PsObject.getNumObjects()+"]");
		// help to make lines clearly visible
		lines.setGlobalPolygonSize(1.);
	}
	// clear lines, start each line at the element center
	int numElements = elemset.getNumElements();
	// An existing set is emptied and refilled, so the same object stays in the display and no
	// geometry needs to be added again.
	lines.setNumVertices(0);
	lines.setNumPolygons(0);
	lines.showVertices(false);
	PdBary startBary = new PdBary(1./3.,1./3.,1./3.);
	
	// Init solver
	PnGeodesicRK solver;
	// A based-on value of 0 picks vertex integration; any other value uses the element-based
	// solver, and ignoreDir then has no effect.
	if(vf.getBasedOn() == PgVectorField.VERTEX_BASED) { // vertex based vector field
	    if(ignoreDir) {
	        solver = new PnVertexRKIgnoreDirection(elemset);
	        ((PnVertexRKIgnoreDirection)solver).setVectorField(vf);
	    } else {
	        solver = new PnVertexRK(elemset);
	        ((PnVertexRK)solver).setVectorField(vf);
	    }
	}  else {
		solver = new PnElementRK(elemset);
		((PnElementRK)solver).setVectorField(vf);
	}
	solver.setFirstOrder(fast);
	
	// if numLinesPerElement shall be limited, allocate space to count.
	if(maxNumLinesPerElement>0 &&  numLinesPerElement == null)
	    numLinesPerElement = new int[numElements];

	PgPolygonOnElementSet segment= new PgPolygonOnElementSet(elemset);
	PgPolygonOnElementSet revert = null; 
	PdBary[]              revBary= null;
	PiVector              revPoly= null;
	if(backward) { 
		revert = new PgPolygonOnElementSet(elemset);
	}
    int numRev = 0;
    int ivnum = 0;
	// Seeds one line at the barycenter of every whichElements-th triangle; with 10 triangles and
	// whichElements 3, seeds go to 0, 3, 6 and 9. A value of 0 or less never advances elem, so
	// callers must pass at least 1.
	for(int elem=0; elem<numElements; elem +=whichElements) {
		int numV;
		solver.solve(segment, elem, startBary, stepSize, numSteps);
		PdBary[] bary = segment.getVertexBary();
		numV = segment.getNumVertices();
		int n = numV;
		PiVector newPoly = new PiVector(0);
		if(backward == true) {
			solver.setInvertDirection(true);
			// The inverted direction is reset right after, so the next seed again starts forward.
			solver.solve(revert, elem, startBary, stepSize, numSteps);
			solver.setInvertDirection(false);
			revBary = revert.getVertexBary();
			numRev = revert.getNumVertices();
			if(numRev>numV) n = numRev;
			revPoly = new PiVector(0);
		}
		for(int i=0; i<n; i++)  {
			if(i < numV) {
				lines.addVertex(segment.getVertex(i));
				int baryEl = bary[i].m_elementInd;
				newPoly.addEntry(ivnum);
				ivnum++;
				// check max num lines per element, if desired.
				if(maxNumLinesPerElement >0 &&
				   (i==0 || bary[i-1].m_elementInd!=baryEl)){
				    // A full triangle cuts the forward line here: the vertex just added is dropped
				    // and numV becomes -1, so later i never pass i < numV.
				    if(numLinesPerElement[baryEl] >= maxNumLinesPerElement) {
				        ivnum--;
				        lines.setNumVertices(lines.getNumVertices()-1);
				        newPoly.setSize(newPoly.getSize()-1);
				        numV = -1;
				    } else {
				        numLinesPerElement[baryEl]++;
				    }
                }
			} 
			// Backward vertices are interleaved with forward ones in the shared vertex list; ivnum
			// stays the running index, and removeUnusedVertices later drops the vertices the limit
			// cut off.
			if(backward && i<numRev) {
				lines.addVertex(revert.getVertex(i));
				int baryEl = revBary[i].m_elementInd;
				revPoly.addEntry(ivnum);
				ivnum++;
				// check max num lines per element, if desired.
                if(maxNumLinesPerElement >0 &&
                   (i==0 || revBary[i-1].m_elementInd!=baryEl)){
                    // start element is already counted by the forward line unless that one was rejected
                    if(i==0 && numV!=-1) continue;
                    if(numLinesPerElement[baryEl] >= maxNumLinesPerElement) {
                        // Setting numRev to -1 ends the backward line, but unlike the forward case
                        // the vertex just added stays in revPoly.
                        numRev =-1;
                    } else {
                        numLinesPerElement[baryEl]++;
                    }
                }
			}
		}
		if(backward) {
			// Joins both halves into one polygon: the backward indices are reversed so they run
			// toward the seed, and the last one, the shared seed point, is overwritten by the
			// forward indices. Backward [7,9,11] and forward [6,8] give [11,9,6,8].
			if(revPoly.getSize()>1) {
				revPoly.invert();
				int s=revPoly.getSize()-1;
				int s1=newPoly.getSize();
				revPoly.setSize(s+s1);
				for (int i=0; i<s1; i++)
					revPoly.m_data[s+i] = newPoly.m_data[i];
				newPoly.setSize(s+s1);
				newPoly.copy(revPoly);
			}
		}
		// Lines of one vertex or none are skipped, so an empty element set gives a set with no
		// polygons.
		if(newPoly.getSize()>1) {
			lines.addPolygon(newPoly);
		}
	}
	lines.removeUnusedVertices();
	return lines;
}

public void setGeometry(PgGeometry geom) {
	if(! (geom instanceof PgElementSet)) {
		PsDebug.warning("geometry is no PgElementSet");
		return;
	}
	 
	PgElementSet elemset = (PgElementSet)geom;
	// check if geometry is correct for the given project.
	if(elemset.getDimOfElements() != 3) {
		PsDebug.warning("Geometry is not triangulated - aborted.");
		return;
	}
	// remove old geometry
	if(m_elemset != null) {
		// Drops the listener from the old element set so it no longer sends updates to this
		// workshop.
		removeGeometry();
	}
	super.setGeometry(elemset);
	// init new geometry
	m_elemset = elemset;
	if(m_elemset != null) {
		// add this component to its listeners for interactions
		m_elemset.addUpdateListener(this);
		update(m_elemset);
	}
}

/**
 * Set the index of the desired vector field.
 * @param index the index of the desired vector field.
 */
public void setVectorFieldIndex(int index) {
	// The public index is 0-based; the stored value is 1-based and leaves 0 for no field.
	m_vfIndex.setValue(index+1);
}

/**
 * Get the index of the desired vector field.
 * @return the index of the desired vector field.
 */
public int getVectorFieldIndex() {
	return m_vfIndex.getValue()-1;
}

/**
 * Add listener for interesting changes in this workshop.
 * This Function allows to register a listener which is notified if the "compute" 
 * button within the inspector is activated.
 */
public void addActionListener(ActionListener listener) {
	m_actionSupport.addActionListener(listener);
}

public void init() {
	super.init();
	
	m_vfIndex.setDefBounds(0,0,1,2);
	m_vfIndex.setDefValue(0);
	m_vfIndex.init();
	// Runs after the default bounds so that a present geometry overrides them with its real field
	// count.
	if(m_elemset != null) update(m_elemset);
	
	m_stepsize.setDefBounds(0.001, 1.0, 0.01, 0.1);
	m_stepsize.setDefValue(0.4);
	m_stepsize.init();

	m_numSteps.setDefBounds(1,  200, 1, 25);
	m_numSteps.setDefValue(20);
	m_numSteps.init();

	m_whichElements.setDefBounds(1,  1000, 1, 10);
	m_whichElements.setDefValue(1);
	m_whichElements.init();

	m_maxNumLinesPerElement.setDefBounds(1,  1000, 1, 5);
	m_maxNumLinesPerElement.setDefValue(3);
	m_maxNumLinesPerElement.init();

	// A reset also drops the computed lines from the display.
	removeIntegralLines();
}

public void removeGeometry() {
	m_elemset.removeUpdateListener(this);
	m_elemset = null;
	super.removeGeometry();
}

public void setMaxNumLinesPerElement(int maxNumLinesPerElement) {
	// The bounds are widened when needed, so any value of 0 or more is kept as given instead of
	// being clamped.
	if(maxNumLinesPerElement<0) maxNumLinesPerElement = 0;
	if(m_maxNumLinesPerElement.getMax()<maxNumLinesPerElement)
		m_maxNumLinesPerElement.setBounds(m_maxNumLinesPerElement.getMin(),maxNumLinesPerElement);
	if(m_maxNumLinesPerElement.getMin()>maxNumLinesPerElement)
        m_maxNumLinesPerElement.setBounds(maxNumLinesPerElement,m_maxNumLinesPerElement.getMax());
	m_maxNumLinesPerElement.setValue(maxNumLinesPerElement);
	m_maxNumLinesPerElement.update(null);    
}

public int getMaxNumLinesPerElement() {
	return m_maxNumLinesPerElement.getValue();    
}

} // End of Class PwIntegralLineSet
