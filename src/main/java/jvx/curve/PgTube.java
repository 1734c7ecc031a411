package jvx.curve;

import java.awt.Color;

import jv.geom.PgElementSet;
import jv.geom.PgPolygon;
import jv.geom.PgPolygonSet;
import jv.number.PdColor;
import jv.number.PuDouble;
import jv.number.PuInteger;
import jv.object.PsConfig;
import jv.object.PsDebug;
import jv.object.PsObject;
import jv.vecmath.PdVector;
import jv.vecmath.PiVector;
import jv.vecmath.PuData;
import jv.vecmath.PuMath;

import jvx.geom.PgFrame;

/**
* PgTube models a tube or wire for viewing a curve.
* Can be equipped with arrows at the start and end.
*/
public class PgTube extends PgElementSet	{

	/** Element set to be equipped with thick egdes. */
	protected PgElementSet	m_elementSet;

	/** Polygon to be equipped with tube including arrows. */
	protected PgPolygon m_polygon;

	/** PolygonSet to be equipped with tube including arrows. */
	protected PgPolygonSet m_polygonSet;

	/** To keep track which part of polygonSet is degenerated. */
	protected boolean[] m_bNotDegenerated;

	/** Frames along the curve, e1 is the tangent direction.
		@see jv.geom.PgPolygon
	*/
	protected PgFrame[]		m_frame;

	/** Number of used frames. */
	protected int			m_numFrames;

	// dialog parameters

	/** Enabling tube computation. */
	protected boolean		m_bEnabled;

	/** Number of subdivisions in cross-sectional direction. */
	protected PuInteger		m_discr;
	private   int			m_defDiscr 		= 5;
	private   int[]			m_defDiscrBounds= new int[] {1, 20, 1, 2};

	/** Radius of the tube. */
	protected PuDouble		m_thickness;
	private   double		m_defThick 		= 0.5;
	private   double[] 		m_defThickBounds= new double[] {0., 5., 0.1, 1.};

	/** To show arrows at start and end. */
	protected boolean		m_bShowStartArrow;
	protected boolean		m_bShowEndArrow;

	/** arrow parameters. */
	protected PuDouble		m_arrowThickness;
	private   double		m_defArrThick 		= 180.;
	private   double[] 		m_defArrThickBounds= new double[] {100., 300., 5., 10.};

	protected PuDouble      m_arrowLength;
	private   double		m_defArrLen 		= 125.;
	private   double[] 		m_defArrLenBounds= new double[] {50., 300., 5., 10.};

	/** Induce color from surface or polygon/curve to tube. */
	protected boolean		m_bInduceColors;

	/** Indicates if the arrow panel should be shown. */
	protected boolean		m_bEnabledArrowPanel;



	/**
	* Constructor with Dimension information.
	*/
	public PgTube(int dim)	{
		super(dim);
		if (dim != 3) {
			PsDebug.warning("dimension of tube must be 3.");
		}
		setTag(10);
		m_discr = new PuInteger(PsConfig.getMessage(54003),this);
		m_thickness = new PuDouble(PsConfig.getMessage(54004),this);
		m_arrowThickness = new PuDouble(PsConfig.getMessage(54196),this);
		m_arrowLength = new PuDouble(PsConfig.getMessage(54221),this);
		m_bEnabled     = true;
		m_bEnabledArrowPanel = true;
		m_bShowStartArrow = false;
		m_bShowEndArrow = false;
		m_bInduceColors = false;
		// Subclasses call init themselves, so their own fields are set before defaults are
		// applied.
		if(getClass()==PgTube.class)
			init();
	}

/**
 * Initialize the tube, set default values of dialog items.
 */
public void init()	{
	super.init();
	m_discr.setDefBounds(m_defDiscrBounds[0], m_defDiscrBounds[1], 
						 m_defDiscrBounds[2], m_defDiscrBounds[3]);
	m_discr.setDefValue(m_defDiscr);
	m_discr.init();
	m_thickness.setDefBounds(m_defThickBounds[0], m_defThickBounds[1], 
							 m_defThickBounds[2], m_defThickBounds[3]);
	m_thickness.setDefValue(m_defThick);
	m_thickness.init();	
	m_arrowThickness.setDefBounds(m_defArrThickBounds[0], m_defArrThickBounds[1], 
							 	 m_defArrThickBounds[2], m_defArrThickBounds[3]);
	m_arrowThickness.setDefValue(m_defArrThick);
	m_arrowThickness.init();	
	m_arrowLength.setDefBounds(m_defArrLenBounds[0], m_defArrLenBounds[1], 
							 	 m_defArrLenBounds[2], m_defArrLenBounds[3]);
	m_arrowLength.setDefValue(m_defArrLen);
	m_arrowLength.init();	
	m_bNotDegenerated = new boolean[0];
	// Only one source is recomputed, in the order polygon, element set, polygon set.
	if(m_polygon != null)
		update(m_polygon);
	else if (m_elementSet != null)
		update(m_elementSet);
	else if (m_polygonSet != null)
		update(m_polygonSet);
	else {
		m_frame = null;
		m_numFrames = 0;
	}
}
/**
 * Compute Tube according to state.
 */
public void computeTube() {
	// Polygon and polygon set both produce a tube, and an element set is used only when no polygon
	// set is attached.
	if(m_polygon != null)	// regard tube as surface for polygon.
		generateTube();
	if(m_polygonSet != null)// regard tube as surface for polygonSet.
		generateTube();
	else if(m_elementSet != null)			// use with graph or triangulation.
		generateThickEdges();
}
/**
 * Set a suggestion for the bounds of the thickness choice from a diameter size.
 */
public boolean guessThicknessFromDiameter(double diam) {
	// A near-zero diameter gives no meaningful logarithm, so no bounds are guessed.
	if(diam < 1.e-10)
		return false;
	double logDiam = Math.log(diam)/Math.log(10.);
	// Rounding log10(diam)+0.5 gives the next power of ten above diam; for diam 3 this is 10, so
	// the thickness becomes 0.1 in the range 0 to 1.
	double factor  = PuMath.exp(10., Math.round(logDiam+0.5));
	double prec	   = PuMath.precision(factor, 0.001);
	setDefThicknessBounds(0., prec/10., prec/2000., prec/500.);
	setDefThickness(prec/100.);
	setThickness(prec/100.);
	init();
	return true;
}
/**
 * Utility to show whether there is a head arrow or not.
 */
public boolean isEnabledEndArrow() {
	return m_bShowEndArrow;
}
/**
 * Utility to show whether there is a tail arrow or not.
 */
public boolean isEnabledStartArrow() {
	return m_bShowStartArrow;
}


/**
 * Whether tube computation is enabled.
 */
	public boolean isEnabled() {
		return m_bEnabled;
	}
/**
 * Utility to see whether together with the tube also the ArrowPanel is shown.
 */
	public boolean isEnabledArrowPanel() {
		return m_bEnabledArrowPanel;
	}
/**
 * Utility to see whether colors are induces to tube.
 */
	public boolean isEnabledInduceColors() {
		return m_bInduceColors;
	}
/**
 * Remove ElementSet.
 */
	public void removeElementSet() {
		if(m_elementSet == null)
			return;
		m_elementSet.removeUpdateListener(this);
		m_elementSet = null;
	}
/**
 * Remove Polygon.
 */
	public void removePolygon() {
		if(m_polygon == null)
			return;
		m_polygon.removeUpdateListener(this);
		m_polygon = null;
	}
/**
 * Remove PolygonSet.
 */
	public void removePolygonSet() {
		if(m_polygonSet == null)
			return;
		m_polygonSet.removeUpdateListener(this);
		m_polygonSet = null;
	}
/**
 * Changes happened to some geometry.
 */
	public boolean update(Object event)	{
		// in case the source is the elementSet, recompute the tube.
		if(event != null && event == m_elementSet) {
			computeTube();
			return super.update(this);
		} else if(event != null && event == m_polygon) {
			generateFrames();
			computeTube();
			return super.update(this);
		} else if(event != null && event == m_polygonSet) {
			generatePolygonSetFrames();
			computeTube();
			return super.update(this);
		} else if (event == m_discr){
			computeTube();
			return super.update(this);
		} else if (event == m_thickness){
			computeTube();
			return super.update(this);
		} else if (event == m_arrowThickness){
			computeTube();
			return super.update(this);
		} else if (event == m_arrowLength){
			computeTube();
			return super.update(this);
		}
		return super.update(event);
	}
/**
 * Set Polygon.
 */
	public void setPolygon(PgPolygon polygon) {
		if(polygon == null) {
			PsDebug.warning("missing polygon");
			return;
		}
		if(m_polygon == polygon)
			return;
		removePolygon();
		m_polygon = polygon;
		m_polygon.addUpdateListener(this);
		guessThicknessFromDiameter(m_polygon.getDiameter());
	}
/**
 * Set PolygonSet.
 */
	public void setPolygonSet(PgPolygonSet polygonSet) {
		if(polygonSet == null) {
			PsDebug.warning("missing polygonSet");
			return;
		}
		if(m_polygonSet == polygonSet)
			return;
		removePolygonSet();
		m_polygonSet = polygonSet;
		m_polygonSet.addUpdateListener(this);
		guessThicknessFromDiameter(m_polygonSet.getDiameter());
	}
/**
 * Set ElementSet, (thickEdges).
 */
	public void setElementSet(PgElementSet elementSet) {
		if(elementSet == null) {
			PsDebug.warning("missing elementSet");
			return;
		}
		if(m_elementSet == elementSet)
			return;
		removeElementSet();
		m_elementSet = elementSet;
		m_elementSet.addUpdateListener(this);
		guessThicknessFromDiameter(m_elementSet.getDiameter());
	}
/**
 * Change state: turn computation on and off.
 */
	public void setEnabled(boolean doGenerate) {
		if(m_bEnabled == doGenerate)
			return;
		m_bEnabled = doGenerate;
		m_discr	.setEnabled(m_bEnabled);
		m_thickness		.setEnabled(m_bEnabled);
		m_arrowThickness.setEnabled(m_bEnabled);
		m_arrowLength   .setEnabled(m_bEnabled);
	}
/**
 * Set whether together with the tube also the ArrowPanel is shown.
 */
	public void setEnabledArrowPanel(boolean doShow) {
		m_bEnabledArrowPanel = doShow;
	}
/**
 * Set whether there is an arrow at the end of the tube.
 */
	public void setEnabledEndArrow(boolean doGenerate) {
		m_bShowEndArrow = doGenerate;
	}
/**
 * Set whether there is an arrow at the start of the tube.
 */
	public void setEnabledStartArrow(boolean doGenerate) {
		m_bShowStartArrow = doGenerate;
	}
/**
 * Set whether colors are induced to tube.
 */
	public void setEnabledInduceColors(boolean doShow) {
		if(m_bInduceColors == doShow)
			return;
		m_bInduceColors = doShow;
		if(!m_bInduceColors) {
			// Colors are only removed when induction is turned off; turning it on waits for the
			// next tube computation to fill them.
			removeVertexColors();
			removeElementColors();
		}
		showElementColors(doShow);
	}
/**
 * Generate a tube for a polygon or for a polygonSet.
 */
public void generateTube()	{
	if (m_polygon == null && m_polygonSet == null) {
		PsDebug.warning("missing polygon resp. polygonSet");
		return;
	}
	if (m_polygon != null && m_polygon.getDimOfVertices()!=3) {
		PsDebug.warning("dimension of polygon must be 3, no tube computed.");
		return;
	}
	if (m_polygonSet != null && m_polygonSet.getDimOfVertices() != 3) {
		PsDebug.warning("dimension of polygonSet must be 3, no tube computed.");
		return;
	}

	// ********* prepare Elementset and basic data.
	double thick = m_thickness.getValue();
	int	discr 	 = m_discr.getValue();
	// Each frame carries one ring of discr vertices; vertex index is frame*discr + ring position.
	setNumVertices(m_numFrames * discr);
	assureVertexNormals();

	// first collect local cos's and sin's
	double [] cosT = new double[discr], sinT = new double[discr];
	// The ring covers a full turn, so with discr 5 the points sit 72 degrees apart.
	double step = 2.*Math.PI/discr;
	for (int i=0;  i<discr; i++) {
		double angle = i*step;
		cosT[i] = Math.cos(angle);
		sinT[i] = Math.sin(angle);
	}

	// generate tube vertices
	int index= 0;
	for (int j = 0; j < m_numFrames; j++) {
		for (int l = 0; l < discr; l++) {
			m_vertexNormal[index].blend(cosT[l], m_frame[j].e2, sinT[l], m_frame[j].e3);
			m_vertex[index].blend(1., m_frame[j].base, thick, m_vertexNormal[index]);
			index++;
		}
	}
	makeCylinderConn(m_numFrames, discr);

	// create arrows if they are supposed to appear
	if (m_bShowStartArrow) {
		// For a polygon set, arrows are only placed on the first or last polygon when it was not
		// degenerated.
		if(m_polygonSet==null ||
		   (m_polygonSet.getNumPolygons() > 0 && m_bNotDegenerated[0]))
			addArrow(0,-1,0);
	}
	if (m_bShowEndArrow) {
		if(m_polygonSet==null ||
		   (m_polygonSet.getNumPolygons() > 0 && m_bNotDegenerated[m_polygonSet.getNumPolygons()-1]))
			addArrow(m_numFrames-1,+1, m_polygonSet==null ? m_numFrames-2 : m_polygonSet.getNumPolygons()-1);
	}
	if(m_polygon != null && (m_bShowStartArrow || m_bShowEndArrow) )
		makeNeighbour();

	// in case of tube for polygon, set its edge colors to this tube.
	if(m_polygon != null && m_bInduceColors)  {
		setGlobalElementColor(m_polygon.getGlobalEdgeColor());
		if(m_polygon.hasEdgeColors()) {
			assureElementColors();
			Color[] colors = m_polygon.getEdgeColors();
			int index2 = 0;
			// One color per polygon edge is applied to the discr quads of that edge's cylinder
			// segment.
			for(int i = 0; i<m_numFrames-1; i++) {
				for(int j = 0; j<discr; j++) {
					setElementColor(index2, colors[i]);
					index2++;
				}
			}
		}
		showElementColors(m_polygon.isShowingEdgeColors());
		showSmoothElementColors(m_polygon.isShowingSmoothEdgeColors());
	}

	// if tube for polygonSet, surround each arc accordingly
	if(m_polygonSet != null) {
		int numPolys = m_polygonSet.getNumPolygons();
		int index2   = 0;	// current start index in coords and colors
		int index3   = 0;	// current start index in frame array.
		if(m_polygonSet.hasPolygonColors() && m_bInduceColors) {
			assureElementColors();
			if(m_polygonSet.isShowingPolygonColors())
				showElementColors(true);
			else
				showElementColors(false);
		}
		// The last polygon is handled after the loop, since no segment joins it to a following
		// one.
		for(int i = 0; i<numPolys-1; i++)	{
			int numVerts = m_polygonSet.getPolygon(i).getSize();
			if(!m_bNotDegenerated[i])
				continue;
			// mark the segments joining this arc to the next one for removal.
			for(int l = 0; l<discr; l++)
				setTagElement(index2+(numVerts-1)*discr+l, 2);
			index3 += numVerts;
			// now create the two arrows for this patch
			if (m_bShowEndArrow) {
				addArrow(index3-1, 1, i);
			}
			if (m_bNotDegenerated[i+1] && m_bShowStartArrow) {
				addArrow(index3, -1, i+1);
			}
			if( m_polygonSet.hasPolygonColors() && m_bInduceColors) {
				for(int l = 0; l<discr; l++)
					for(int j = 0; j<numVerts-1; j++) {
						setElementColor(index2 + j*discr+l, m_polygonSet.getPolygonColor(i));
					}
			}
			index2 += numVerts*discr;
		}
		if(m_polygonSet.hasPolygonColors() && m_bInduceColors) {
			int numVerts = m_polygonSet.getPolygon(numPolys-1).getSize();
			for(int l = 0; l<discr; l++)
				for(int j = 0; j<numVerts-1; j++) {
					setElementColor(index2 + j*discr+l, m_polygonSet.getPolygonColor(numPolys-1));
				}
		}
		if (m_bShowStartArrow || m_bShowEndArrow)
			makeNeighbour();
		removeMarkedElements();
	}
	// Element normals must be rebuilt after adding arrows and removing marked elements.
	makeElementNormals();	// for lightModel 0 to work, regenerate element normals
}
/**
 * Generate the array of Frames for a PgPolygon.
 * Though code may work in higher dimensions, we only support polygons in 3-space.
 */
public PgFrame[] generateFrames() {
	if(m_polygon == null) {
		PsDebug.warning("missing polygon");
		return null;
	}
	if(m_polygon.getDimOfVertices()!=3) {
		PsDebug.warning("dimension of polygon must be 3, no tube computed.");
		return null;
	}
	// get number of vertices in polygon and prepare for frames
	int numVerts  = m_polygon.getNumVertices();
	m_numFrames   = numVerts;
	if(m_polygon.isClosed()) 
		m_numFrames++;
	m_frame = PgFrame.realloc(m_frame, m_numFrames, m_dim);

	// prepare local variables
	PdVector tang = new PdVector(m_dim);
	PgFrame frame   = new PgFrame(m_dim),
			normFrame = new PgFrame(m_dim);
	
	// generate interior frames
	PdVector[]polyVerts = m_polygon.getVertices();
	// prepare tangent.
	double length = 0.;
	for(int i = 1; i < numVerts; i++)     {
		tang.sub(polyVerts[i], polyVerts[i-1]);
		length = tang.length();
		if(length > 0)
			break;
	}
	// A polygon whose vertices all coincide has no tangent; the frames are left unchanged and null
	// is returned.
	if (length == 0)
      return null;
	// else
	frame.e1.copy(tang);
	frame.e1.normalize();				// first tangent normalized
	frame.e2.normalToVector(frame.e1);	// some second direction
	frame.e3.cross(frame.e1, frame.e2);	// and third direction
	frame.base.copy(polyVerts[0]);
    m_frame[0].copy(frame);
    for (int i = 1; i < m_numFrames-1; i++){
		// The modulo wraps to vertex 0 for the last interior frame of a closed polygon.
		tang.sub(polyVerts[(i+1)%numVerts], polyVerts[i]);
      	normFrame.parallelTranslate(frame, m_frame[i], polyVerts[i], tang);
      	frame.copy(normFrame);
    }
    // Close tube loop?
    if (m_polygon.isClosed()){
	    normFrame.parallelTranslate(frame, m_frame[m_numFrames-1], polyVerts[0], m_frame[0].e1);
      	frame.copy(m_frame[0]);

      	// ******* Find a vector in the plane of the end tangent frames
      	//         first and last tangents have been adjusted, so this is enough
      	for (int j = numVerts; j>0; j--){
		  	tang.sub(polyVerts[j%numVerts], polyVerts[j-1]);
		  	if( tang.length() > 0.0)
			 	break;
	    }
      	normFrame.parallelTranslate(frame, m_frame[0], polyVerts[0], tang);

      	// We must align the initial frame with the last.
      	// find rotation angle which aligns the normal vectors
      	PdVector n1 = PdVector.crossNew(m_frame[0].e2, tang),
      			    n2 = PdVector.crossNew(m_frame[m_numFrames-1].e2, tang);
      	// if the first normal vanishes, use the third frame direction instead.
      	if(!n1.normalize()) {
 	     	n1 = PdVector.crossNew(m_frame[0].e3, tang);
 	     	n2 = PdVector.crossNew(m_frame[m_numFrames-1].e3, tang);
      	}
      	double val = PdVector.angleWithOrientation(n1, n2 , tang);
      	// Dividing the twist by m_numFrames-1 makes the last frame rotate by the full angle and
      	// line up with frame 0.
      	double alpha = val/(m_numFrames-1);
      	// Propagate rotation along frames
      	for (int i = 1; i < m_numFrames; i++){
			double cos = Math.cos(i*alpha);
			double sin = Math.sin(i*alpha);
	  		PdVector v2 = PdVector.blendNew(cos, m_frame[i].e2, -sin, m_frame[i].e3),
			    		v3 = PdVector.blendNew( sin, m_frame[i].e2, cos, m_frame[i].e3);
	  		m_frame[i].e2 = v2;
	  		m_frame[i].e3 = v3;
		}
    } else {
      	// open polygon: place last frame at the last vertex
      	frame.base.copy(polyVerts[(m_numFrames-1)%numVerts]);
      	m_frame[m_numFrames-1].copy(frame);
    }
    return m_frame;
}
/**
 * Generate the array of Frames for a PgPolygonSet.
 * Though code may work in higher dimensions, we only support polygons in 3-space.
 * Since Frames are generated for a polygon it is assumed that all polygons are parts
 * of different arcs.
 */
public PgFrame[] generatePolygonSetFrames() {
	if(m_polygonSet == null) {
		PsDebug.warning("missing polygonSet");
		return null;
	}
	int numPolys = m_polygonSet.getNumPolygons();
	// get number of vertices in polygon and prepare for frames
	int numVerts = 0;
	int startIndex = 0;
	m_numFrames = 0;
	for ( int i = 0; i<numPolys; i++) {
		numVerts = m_polygonSet.getPolygon(i).getSize();
		m_numFrames += numVerts;
	}
	m_frame = PgFrame.realloc(m_frame, m_numFrames, m_dim);
	m_bNotDegenerated = new boolean[numPolys];

	for( int k = 0; k<numPolys; k++) {
		// get a single polygon and test whether it is closed
		PiVector poly = m_polygonSet.getPolygon(k);
		numVerts = poly.getSize();
		// A polygon of the set counts as closed when its first and last vertex indices coincide;
		// an empty polygon would fail here on index -1.
		boolean isClosed = poly.m_data[0] == poly.m_data[numVerts-1];
		// prepare local variables
		PdVector  tang    = new PdVector(m_dim);
		PgFrame  frame  = new PgFrame(m_dim);
		PgFrame  normFrame = new PgFrame(m_dim);
	
		// generate interior frames
		PdVector[] polyVerts = m_polygonSet.getVertices();
		// prepare tangent.
		double length = 0.;
		for(int i = 1; i < numVerts; i++)     {
			tang.sub(polyVerts[poly.m_data[i]], polyVerts[poly.m_data[i-1]]);
			length = tang.length();
			if(length > 0)
				break;
		}
		// A polygon with no edge of positive length keeps no frames; its count is removed and
		// m_bNotDegenerated records the gap for generateTube.
		if (length == 0){
			// degenerated polygon gets no frames
			m_bNotDegenerated[k] = false;
			m_numFrames -= numVerts;
			m_frame = PgFrame.realloc(m_frame, m_numFrames, m_dim);
			continue;
		}
		m_bNotDegenerated[k] = true;
		frame.e1.copy(tang);
		frame.e1.normalize();		// first tangent normalized
		frame.e2.normalToVector(frame.e1);	// some second direction
		frame.e3.cross(frame.e1, frame.e2);	// and third direction
		frame.base.copy(polyVerts[poly.m_data[0]]);
    	// startIndex counts only frames of non-degenerated polygons, since degenerated ones are
    	// skipped before it is advanced.
    	m_frame[startIndex].copy(frame);
    	for (int i = 1; i < numVerts-1; i++){
    		int j = (i+1)%numVerts;
			tang.sub(polyVerts[poly.m_data[j]], polyVerts[poly.m_data[i]]);
      		normFrame.parallelTranslate(frame, m_frame[startIndex+i], polyVerts[poly.m_data[i]], tang);
      		frame.copy(normFrame);
    	}
    	// Close tube loop?
    	if (isClosed){
    		// frameTube is closed according to polygon, rotate last frame to first
    		normFrame.parallelTranslate(frame, m_frame[startIndex+numVerts-1], 
    										   polyVerts[poly.m_data[0]], 
    										   m_frame[startIndex].e1);
      		frame.copy(m_frame[startIndex]);

      		// ******* Find a vector in the plane of the end tangent frames
      		// 		   first and last tangents have been adjusted, so this is enough
      		for (int j = numVerts; j>0; j--){
		  		tang.sub(polyVerts[poly.m_data[j%numVerts]], polyVerts[poly.m_data[j-1]]);
		  		if( tang.length() > 0.0)
			 		break;
	    	}
      	    normFrame.parallelTranslate(frame, m_frame[startIndex], 
	      							polyVerts[poly.m_data[0]], tang);
      	    // We must align the initial frame with the last.
      		// find rotation angle which aligns the normal vectors
      	    PdVector n1 = PdVector.crossNew(m_frame[startIndex].e2, tang);
      	    PdVector n2 = PdVector.crossNew(m_frame[startIndex+numVerts-1].e2, tang);
      		// if the first normal vanishes, use the third frame direction instead.
      		if(!n1.normalize()) {
 	     		n1 = PdVector.crossNew( m_frame[startIndex].e3, tang);
 	     		n2 = PdVector.crossNew( m_frame[startIndex+numVerts-1].e3, tang);
      		}
      		double val = PdVector.angleWithOrientation(n1, n2 , tang);
      		// The closing twist is spread evenly over the frames so the last frame matches the
      		// first; with an angle of 0.6 and 4 vertices each step rotates by 0.2 more.
      		double alpha = val/(numVerts-1);
      		// Propagate rotation along frames
      		for (int i = 1; i < numVerts; i++){
				double cos = Math.cos(i*alpha);
				double sin = Math.sin(i*alpha);
	  			PdVector v2 = PdVector.blendNew( cos, m_frame[startIndex+i].e2, -sin, m_frame[startIndex+i].e3),
			    		     v3 = PdVector.blendNew(  sin, m_frame[startIndex+i].e2, cos, m_frame[startIndex+i].e3);
	  			m_frame[startIndex+i].e2 = v2;
	  			m_frame[startIndex+i].e3 = v3;
			}
    	} else {
      		// open polygon: place last frame at the last vertex
      		frame.base.copy(polyVerts[poly.m_data[numVerts-1]]);
      		m_frame[startIndex+numVerts-1].copy(frame);
    	}
    	startIndex += numVerts;
	}
	return m_frame;
}
/**
 * Set the default arrow length.
 */
public void setDefArrowLength(double frac) {
	m_defArrLen = frac;
}
/**
 * Set the bounds for the arrow length.
 */
public void setDefArrowLengthBounds(double min, double max, double small, double big) {
	m_defArrLenBounds[0] = min;
	m_defArrLenBounds[1] = max;
	m_defArrLenBounds[2] = small;
	m_defArrLenBounds[3] = big;
}
/**
 * Set the default arrow thickness.
 */
public void setDefArrowThickness(double frac) {
	m_defArrThick = frac;
}
/**
 * Set the bounds for the arrow thickness.
 */
public void setDefArrowThicknessBounds(double min, double max, double small, double big) {
	m_defArrThickBounds[0] = min;
	m_defArrThickBounds[1] = max;
	m_defArrThickBounds[2] = small;
	m_defArrThickBounds[3] = big;
}
/**
 * Set the default radial discretization.
 */
public void setDefDiscr(int discr) {
	m_defDiscr = discr;
}
/**
 * Set the bounds for the radial discretization
 */
public void setDefDiscrBounds(int min, int max, int small, int big) {
	m_defDiscrBounds[0] = min;
	m_defDiscrBounds[1] = max;
	m_defDiscrBounds[2] = small;
	m_defDiscrBounds[3] = big;
}
/**
 * Set the default thickness.
 */
public void setDefThickness(double rel) {
	m_defThick = rel;
}
/**
 * Set the bounds for the thickness.
 */
public void setDefThicknessBounds(double min, double max, double small, double big) {
	m_defThickBounds[0] = min;
	m_defThickBounds[1] = max;
	m_defThickBounds[2] = small;
	m_defThickBounds[3] = big;
}


/**
 * Copy.
 */
public void copy(PsObject o) {
	super.copy(o);
	if(o == null)
		return;
	if(!(o instanceof PgTube))
		return;
	// here copy new attributes.
	PgTube tube = (PgTube)o;
	m_bEnabled		= tube.m_bEnabled;
	m_defDiscr 		= tube.m_defDiscr;
	m_defThick 		= tube.m_defThick;
	m_defArrThick	= tube.m_defArrThick;
	m_defArrLen		= tube.m_defArrLen;
	m_bShowStartArrow = tube.m_bShowStartArrow;
	m_bShowEndArrow = tube.m_bShowEndArrow;
	m_bInduceColors = tube.m_bInduceColors;
	m_bEnabledArrowPanel = tube.m_bEnabledArrowPanel;
	// Frames are not copied; they are rebuilt on the next update from the attached source.
	m_numFrames		= 0;
	m_frame			= null;
	PuData.copy(m_bNotDegenerated,	tube.m_bNotDegenerated);
	PuData.copy(m_defDiscrBounds, 	tube.m_defDiscrBounds);
	PuData.copy(m_defThickBounds, 	tube.m_defThickBounds);
	PuData.copy(m_defArrThickBounds, 	tube.m_defArrThickBounds);
	PuData.copy(m_defArrLenBounds, 	tube.m_defArrLenBounds);
	m_discr.copy(			tube.m_discr);
	m_thickness.copy(		tube.m_thickness);
	m_arrowLength.copy(		tube.m_arrowLength);
	m_arrowThickness.copy(	tube.m_arrowThickness);
}
/**
 * Clone curve generator.
 */
public Object clone() {
	PgTube t = (PgTube)super.clone();
	if(t == null) return null;
	// The clone shares the sources; it only registers as their listener, since the setters
	// would return early and guessing a thickness would reset the shared parameters.
	if(m_elementSet!= null) m_elementSet.addUpdateListener(t);
	if(m_polygon 	!= null) m_polygon.addUpdateListener(t);
	if(m_polygonSet != null) m_polygonSet.addUpdateListener(t);
	t.m_numFrames 		= 0;
	t.m_frame     		= null;
	// The clone gets its own arrays and parameters, each reparented to the clone so their updates
	// reach it and not this tube.
	t.m_bNotDegenerated = PuData.copy(null, m_bNotDegenerated);
	PuData.copy(m_defDiscrBounds, t.m_defDiscrBounds);
	PuData.copy(m_defThickBounds, t.m_defThickBounds);
	PuData.copy(m_defArrThickBounds, t.m_defArrThickBounds);
	PuData.copy(m_defArrLenBounds, t.m_defArrLenBounds);
	t.m_discr			= (PuInteger)m_discr.clone();
	t.m_discr.setParent(t);
	t.m_thickness		= (PuDouble)m_thickness.clone();
	t.m_thickness.setParent(t);
	t.m_arrowLength		= (PuDouble)m_arrowLength.clone();
	t.m_arrowLength.setParent(t);
	t.m_arrowThickness	= (PuDouble)m_arrowThickness.clone();
	t.m_arrowThickness.setParent(t);
	return t;
}
private void addArrow(int inIdx, int dir, int polyIdx) {
	// Arrow elements mix quads and triangles, so the element dimension is set to variable.
	if(getDimOfElements() != -1)
		setDimOfElements(-1);
	int numVerts0 = getNumVertices();
	int discr     = m_discr.getValue();
	// Arrow thickness is a percentage of the tube radius; the default 180 makes the arrow base 1.8
	// times the tube radius.
	double thick     = m_thickness.getValue()*m_arrowThickness.getValue()/100.;
	setNumVertices(numVerts0 + discr+1);	// base ring + tip
	assureVertexNormals();

	// generate arrow vertices
	int index= numVerts0;
	// index2 points to the ring of frame inIdx; after the loop it is one past that ring, which the
	// connectivity below relies on.
	int index2= inIdx*discr;
	for (int l = 0; l < discr; l++) {
		m_vertex[index].blend(1.	, m_frame[inIdx].base,
								   thick, m_vertexNormal[index2]);
		m_vertexNormal[index].copy(m_vertexNormal[l]);
		index++;
		index2++;
	}
	m_vertex[index].blend(1.		  , m_frame[inIdx].base,
							 dir*2.*thick*m_arrowLength.getValue()/100., m_frame[inIdx].e1);
	m_vertexNormal[index].copy(m_frame[inIdx].base);
	m_vertexNormal[index].multScalar(-1.);

	int numElems0 = getNumElements();
	setNumElements(numElems0 + 2*discr);	// ring + tri parts
	// now make connectivity for the triangle fans
	index = numElems0;
	for (int l = 0; l < discr; l++) {
		m_element[index].setSize(4);
		m_element	[index].set(index2 - discr  +  l, 
								index2 - discr  + (l+1)%discr,
								numVerts0	   + (l+1)%discr,
								numVerts0	   +  l);
		m_element	[index+discr].setSize(3);
		m_element	[index+discr].set(
								numVerts0	   +  l,
								numVerts0	   + (l+1)%discr,
								numVerts0	   +  discr 
							 );
		// End arrows point along the tangent, so their faces are inverted to keep outward
		// orientation.
		if(dir > 0) {
			m_element[index].invert();
			m_element[index+discr].invert();
		}
		index++;
	}
	if(m_polygonSet != null && m_polygonSet.hasPolygonColors() && m_bInduceColors) {
		for(int l = numElems0+2*discr-1; l>=numElems0; l--) {
			setElementColor(l, m_polygonSet.getPolygonColor(polyIdx));
		}
	}
	if(m_polygon != null && m_polygon.hasEdgeColors() && m_bInduceColors) {
		for(int l = numElems0+2*discr-1; l>=numElems0; l--) {
			setElementColor(l, m_polygon.getEdgeColors()[polyIdx]);
		}
	}
}
public void generateThickEdges() {
	if(m_elementSet == null) {
		PsDebug.warning("missing elementSet");
		return;
	}
	PgElementSet elementSet = m_elementSet; // convenient new update pointer
	if(elementSet.getDimOfVertices() != 3) {
		PsDebug.warning("dimension of surface must be 3, no thick edges computed.");
		return;
	}
	int numElems = elementSet.getNumElements();
	if(numElems == 0) {
		PsDebug.warning("missing elements in surface, no thick edges computed.");
		return;
	}
	int	numVerts = elementSet.getNumVertices();
	PdVector[] verts = elementSet.getVertices();
	PiVector[] elems = elementSet.getElements();
	PdVector[] norms = null;
	if(elementSet.hasVertexNormals())
		norms = elementSet.getVertexNormals();
	else {
		// Normals are made only temporarily when the source has none, and removed again so the
		// source is left without them; the array stays referenced here.
		elementSet.makeVertexNormals();
		norms = elementSet.getVertexNormals();
		elementSet.removeVertexNormals();
	}
	double thick = m_thickness.getValue();
	int	discr 	 = m_discr.getValue();

	// memory allocation
	PdVector vec          = new PdVector(3);
	PdVector nextEdge     = new PdVector(3);
	PdVector prevEdge     = new PdVector(3);
	PdVector cornerNormal = new PdVector(3);
	PdVector bisector     = new PdVector(3);
	// Each surface vertex gets an upper and a lower copy, plus one ring of discr vertices per
	// element corner; the element loop below must fill exactly these slots.
	int	 	 numNewVerts = 2 * numVerts;
	for(int i = 0; i< numElems; i++) {
		numNewVerts += discr *elems[i].getSize();
	}
	setNumVertices(numNewVerts);
	assureVertexNormals();	// Vertex normals have to exists to get the rotation axis

	// upper and lower copy of the surface vertices, offset along the vertex normal
	for(int i = 0; i< numVerts; i++) {
		PdVector norm = norms[i], vert = verts[i];
		m_vertexNormal[i].copyArray(norm);
		m_vertexNormal[i+numVerts].copyArray(norm);
		m_vertexNormal[i+numVerts].multScalar(-1.);
		m_vertex[i].blendBase(vert, thick, norm);
		m_vertex[i+numVerts].blendBase(vert, -thick, norm);
	}
	double[] cosT = new double[discr];
	double[] sinT = new double[discr];
	// The step divides a half turn into discr+1 parts, so the discr ring points lie strictly
	// between the upper and lower offset vertices; with discr 5 the step is 30 degrees.
	double step = Math.PI/(discr+1);
	for (int l = 0; l < discr; l++)  {
		cosT[l] = Math.cos(step*(l+1));
		sinT[l] = Math.sin(step*(l+1));
	}
	int startNum = numVerts*2;
	for(int i = 0; i< numElems; i++) {
		// now make a ring of discr vertices around each corner
		int size = elems[i].getSize();
		for(int l = 0; l< size; l++)  {
			int prev = elems[i].m_data[l];
			int curr = elems[i].m_data[(l+1)%size];
			nextEdge.sub(verts[elems[i].m_data[(l+2)%size]], verts[curr]);
			nextEdge.normalize();
			prevEdge.sub(verts[prev], verts[curr]);
			prevEdge.normalize();
			cornerNormal.cross(prevEdge, nextEdge);
			cornerNormal.setLength(1.);
			double dot = PdVector.dot(norms[curr], cornerNormal);
			if(dot < 0.) {
				cornerNormal.multScalar(-1.);
				dot = -dot;
			}
			bisector.add(nextEdge, prevEdge);
			// angle is measured in degrees
			double angle = PdVector.angle(nextEdge, prevEdge);
			// An almost straight corner gives no usable bisector, so this corner is skipped and
			// its ring vertices keep their previous positions.
			if(Math.abs(angle) > 179.999) {
				startNum += discr;
				continue;
			}
			// Scaling the bisector by 1/sin(angle/2) makes its offset reach the edges at the tube
			// distance; for a 90 degree corner the length is about 1.414.
			if(Math.abs(angle) > 1.e-10)
				bisector.setLength(1./Math.sin(angle/2.*Math.PI/180.));
			else
				bisector.setLength(1.);
			// The start angle tilts the ring so its first and last points meet the offset copies
			// of the vertex; it divides by dot, which is non-negative after the flip above and
			// zero when the vertex normal lies in the corner plane.
			double start = Math.atan(PdVector.dot(norms[curr], bisector)/dot/bisector.sqrLength());
			for (int k = 0; k < discr; k++)  {
				double phi = step*(k+1);
				cosT[k] = Math.cos(start+phi);
				sinT[k] = Math.sin(start+phi);
				vec.blend(cosT[k], cornerNormal, sinT[k], bisector);
				m_vertex[startNum].blendBase(verts[curr], thick, vec);
				startNum++;
			}
			vec.blend(Math.cos(start), cornerNormal, Math.sin(start), bisector);
			m_vertex[curr].blendBase(verts[curr], thick, vec);
			m_vertex[curr+numVerts].blendBase(verts[curr], -thick, vec);
		}
	}

	// tube face connectivities  
	int elemNum   = 0;
	for(int i = 0; i< numElems; i++) {
		// Each corner ring contributes discr+1 quads: one from the upper copy, discr-1 between
		// ring points, one to the lower copy.
		elemNum += (discr+1)*elems[i].getSize();
	}
	setNumElements(elemNum);
	setDimOfElements(4);

	if(m_bInduceColors) {
		setGlobalElementBackColor(elementSet.getGlobalElementBackColor());
		setGlobalElementColor(elementSet.getGlobalElementColor());
		if(elementSet.hasVertexColors()) {
			Color[] elementColors = new Color[elemNum];
			int l = 0;
			for(int i = 0; i< numElems; i++) {
				int numElemVerts = elems[i].getSize();
				for(int j = 0; j< numElemVerts; j++) {
					for(int k = 0; k<discr+1; k++) {
						Color c0 = elementSet.getVertexColor(elems	[i].m_data[(j+1)%numElemVerts]);
						Color c1 = elementSet.getVertexColor(elems	[i].m_data[(j+2)%numElemVerts]);
						elementColors[l++] = PdColor.blend(0.5, c0, 0.5, c1);
					}
				}	
			}
			setElementColors(elementColors);
			showElementColors(true);
		} else
		if(elementSet.hasElementColors()) {
			Color[] elementColors = new Color[elemNum];
			int l = 0;
			for(int i = 0; i< numElems; i++) {
				int numElemVerts = elems[i].getSize();
				for(int j = 0; j< numElemVerts; j++) {
					for(int k = 0; k<discr+1; k++) {
						elementColors[l++] = elementSet.getElementColor(i);
					}
				}	
			}
			setElementColors(elementColors);
			showElementColors(true);
		}	
	}	

	// generate connectivities of cylinder faces
	int startI = 0;
	int startNum2 = 2*numVerts;
	for(int i = 0; i< numElems; i++) {
		int size = elems[i].getSize();
		int startNum0 = startNum2;
		int l;
		for(l = 0; l < size-1; l++)  {
			int v0 = elems[i].m_data[(l+1)%size];
			int v1 = elems[i].m_data[(l+2)%size];
			m_element	[startI].m_data[0] = v0;
			m_element	[startI].m_data[1] = v1;
			m_element	[startI].m_data[2] = startNum2+discr;
			m_element	[startI].m_data[3] = startNum2;
			startI++;
			startNum2++;
			for( int k = 0; k < discr-1; k++)  {
				m_element	[startI].m_data[0] = startNum2 -1;
				m_element	[startI].m_data[1] = startNum2 -1 +discr;
				m_element	[startI].m_data[2] = startNum2 +discr;
				m_element	[startI].m_data[3] = startNum2;
				startI++;
				startNum2++;
			}
			m_element	[startI].m_data[0] = startNum2 -1;
			m_element	[startI].m_data[1] = startNum2 -1 +discr;
			m_element	[startI].m_data[2] = v1 +numVerts;
			m_element	[startI].m_data[3] = v0 +numVerts;
			startI++;
		}
		// last corner ring connects back to the first ring of this element
		int v0 = elems[i].m_data[(l+1)%size];
		int v1 = elems[i].m_data[(l+2)%size];
		m_element	[startI].m_data[0] = v0;
		m_element	[startI].m_data[1] = v1;
		m_element	[startI].m_data[2] = startNum0;
		m_element	[startI].m_data[3] = startNum2;
		startI++;
		startNum2++;
		startNum0++;
		for( int k = 0; k < discr-1; k++)  {
			m_element	[startI].m_data[0] = startNum2 -1;
			m_element	[startI].m_data[1] = startNum0 -1;
			m_element	[startI].m_data[2] = startNum0;
			m_element	[startI].m_data[3] = startNum2;
			startI++;
			startNum2++;
			startNum0++;
		}
		m_element	[startI].m_data[0] = startNum2 -1;
		m_element	[startI].m_data[1] = startNum0 -1;
		m_element	[startI].m_data[2] = v1 + numVerts;
		m_element	[startI].m_data[3] = v0 + numVerts;
		startI++;
	}
	makeNeighbour();
	makeElementNormals();
	makeVertexNormals();
}
/**
 * Setter for tube thickness.
 */
	public void setThickness(double thick) {
		m_thickness.setValue(thick);
	}
/**
 * Set the length of the arrow as fraction of arrowthickness.
 */
	public void setArrowLength(double length) {
		m_arrowLength.setValue(length);
	}
/**
 * Getter.
 */
	public PuDouble getArrowLength() {
		return m_arrowLength;
	}
/**
 * Setter for arrow thickness in percent where 100 means thickness = thick.
 */
	public void setArrowThickness(double length) {
		m_arrowThickness.setValue(length);
	}
/**
 * Getter.
 */
	public PuDouble getArrowThickness() {
		return m_arrowThickness;
	}
/**
 * Setter for tube discretization.
 */
	public void setDiscr(int discr) {
		m_discr.setValue(discr);
	}

/**
 * Getter.
 */
	public PuInteger getDiscr() {
		return m_discr;
	}
/**
 * Getter.
 */
	public PuDouble getThickness() {
		return m_thickness;
	}
}
