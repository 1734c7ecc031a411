package jvx.geom;

import jv.function.PuFunction;
import jv.geom.PgElementSet;
import jv.geom.PgPointSet;
import jv.geom.PgVectorField;
import jv.number.PdVector_IP;
import jv.number.PuDouble;
import jv.object.PsConfig;
import jv.object.PsDebug;
import jv.project.PgGeometry;
import jv.project.PgGeometryIf;
import jv.vecmath.P_Vector;
import jv.vecmath.PdMatrix;
import jv.vecmath.PdVector;
import jv.vecmath.PuReflect;

import jvx.project.PjWorkshop;

/**
 * Workshop to transform PgPointSet geometries including their texture coordinates.
 */
public class PwTransform extends PjWorkshop {

	/** Scaling factors along x-axis etc. */
	protected PuDouble[]	m_scale;
	/** Translations along x-axis etc. */
	protected PuDouble[]	m_trans;
	/** Rotations about coordinate axes. */
	protected PuDouble[]	m_rotate;
	protected PuDouble		m_scaleAll;

	/** Save old scaling values (along x-axis etc.). */
	private double[]		m_scaleOld;
	/** Save old translation values (along x-axis etc.). */
	private double[]		m_transOld;
	/** Save old rotation angles (about coordinate axes). */
	private double[]		m_rotateOld;
	/** Save all old scaling values. */
	private double			m_scaleAllOld;

	/** Workshops to scale texture coordinates along s,t.
	  * These are only used if geometry has textures.
	  */
	protected PuDouble[]	m_scaleTex;
	/** Workshops to translate texture coordinates along s,t.
	  * These are only used if geometry has textures.
	  */
	protected PuDouble[]	m_transTex;
	/** Workshops to rotate texture coordinates.
	  * These are only used if geometry has textures.
	  */
	protected PuDouble[]	m_rotateTex;
	protected PuDouble		m_scaleAllTex;

	/** Save old scaling values along s,t. */
	private double[]		m_scaleTexOld;
	/** Save old translations along s,t. */
	private double[]		m_transTexOld;
	/** Save old rotation angle of texture coordinates. */
	private double[]		m_rotateTexOld;
	/** Save all old scaling values. */
	private double			m_scaleAllTexOld;


	/** Save old scaling values for vector fields. */
	private double			m_scaleVectorFieldsOld;
	/** Save old rotation angles vector fields. */
	private double			m_rotateVectorFieldsOld;
	/** Scaling for vector fields. */
	protected PuDouble		m_scaleVectorFields;
	/** Rotating for vector fields in tangent plane. */
	protected PuDouble		m_rotateVectorFields;


	/** Dimension of source space. */
	protected int			m_dim = 0;
	/** Number of rotation axes to display. */
	protected int			m_numRotateAxis;
	/** If true then scale all geometries. */
	protected boolean		m_bWholeScene;
	/** If true the apply transformation to selected geometries. */
	protected boolean		m_bSelectedGeometriesOnly;
	/** Geometry to transform. */					
	protected PgPointSet	m_geom;
	
	
	/** Center of operation. */
	protected PgPointSet	m_pCenter = new PgPointSet(m_dim);
	/** If true, take barycenter of geometry as origin of trafo otherwise use m_pCenter. */
	protected boolean		m_bUseBaryCenterOfGeom;
	/** If true, then translate only seleted vertices., otherwise all vertices. */
	protected boolean		m_bSelectedVerticesOnly;
	/** PdVector interpolator associated to m_pCenter. */
	protected PdVector_IP	m_center_IP;
	/** Vertex interpolator associated to center of texture space. */
	protected PdVector_IP	m_centerTex_IP;
	/** Function definition by expression and compute method. */
	protected PuFunction	m_function;

	/** Default expressions to initialize function.*/
	protected static String[]	m_defExpr = { "u", "v", "sin(u)*cos(v)" };


	/**	Scale a collection of vertex sets with respect to point p.
	 */
	private static void scale( PdVector[][] vertices, double scale, PdVector p, boolean selected)	{
		if(vertices == null) {
			PsDebug.warning("Cannot scale. Vertices are null.");
			return;
		}
		for(int i=0; i<vertices.length; i++)
			scale( vertices[i], scale,  p, selected);
	}
	
	/**	Scale a vertex set. */
	private static void scale( PdVector[] vertices, double scale, PdVector p, boolean selected)	{
		if(vertices == null) {
			PsDebug.warning("Cannot scale. Vertices are null.");
			return;
		}
		// An empty array returns here, before vertices[0] is read for the dimension.
		if(vertices.length == 0)
			return;
		int		i, j;
		int		numVert	= vertices.length;
		// The dimension is read from the first vertex only; p must have at least that many
		// entries.
		int		dim 	= vertices[0].getSize();
		if(!selected) {
			for( i=0; i<numVert; i++) {
				for( j=0; j<dim; j++) {
					vertices[i].m_data[j] = scale *(vertices[i].m_data[j]-p.m_data[j]) + p.m_data[j];
				}
			}
		}else{
			for( i=0; i<numVert; i++) {
				for( j=0; j<dim; j++) {
					// Only vertices carrying tag 1 are moved when selected is true; the tag is
					// checked for each coordinate, giving the same result as checking it once per
					// vertex.
					if(vertices[i].hasTag(1)){
						vertices[i].m_data[j] = scale *(vertices[i].m_data[j]-p.m_data[j]) + p.m_data[j];
					}
				}
			}
		}
	}
	
	/** Scale each space coordinate by given factor.
	 * Note - After scaling old normals become corrupted.
	 * If required normals have to be recomputed.
	 * For accuracy on scaled geometry use only double precision !!!
	 * Scale geometry with respect to its centerOfGravity.
	 */
	public static void scale( PgPointSet geom, double scale, int dir)	{
		scale( geom, scale, dir, geom.getCenterOfGravity(), false);
	}

	/** Scale each space coordinate by given factor.
	  * For accuracy on scaled geometry use only double precision.
	  * Scale geometry with respect to 3d point p.
	  */
	public static void scale( PgPointSet geom, double scale, int dir, PdVector p, boolean selected){
		scale( geom.getVertices(),  scale, dir, p, selected);
	}

	/** Scale coordinate dir of a collection of vertex sets times scale factor.
	 * Scale geometry with respect to 3d point p.
	 */
	private static void scale( PdVector[][] vertices, double scale, int dir, PdVector p, boolean selected){
		if(vertices == null) {
			PsDebug.warning("Cannot scale. Vertices are null.");
			return;
		}
		for( int i=0; i<vertices.length; i++){
			scale( vertices[i],  scale, dir, p, selected);
		}
	}
	
	/** Scale array of vertices. */
	private static void scale( PdVector[] vertices, double scale, int dir, PdVector p, boolean selected){
		if(vertices == null) {
			PsDebug.warning("Cannot scale. Vertices are null.");
			return;
		}
		if(vertices.length == 0)
			return;
		// dir must be a valid coordinate index of the vertices; otherwise this warns and leaves
		// the vertices unchanged.
		if( dir < 0 || dir >= vertices[0].getSize() ) {
			PsDebug.warning(	"Cannot scale geometry. Given coordinate "
									+ dir + " is out of range.");
			return;
		}
		int		numVert = vertices.length;
		double pd = p.m_data[dir];		
		if(!selected) {
			for( int i=0; i<numVert; i++) {
				vertices[i].m_data[dir] = scale *(vertices[i].m_data[dir]-pd) + pd;
			}
		}else{
			for( int i=0; i<numVert; i++) {
				if(vertices[i].hasTag(1)){
					vertices[i].m_data[dir] = scale *(vertices[i].m_data[dir]-pd) + pd;
				}
			}
		}
	}

	/**	Constructor.
	 */
	public PwTransform() {
		super(PsConfig.getMessage(48024));
		// Create point set to show center from which scaling
		// and coordinate translations are measured.
		m_pCenter.setNumVertices(1);
		P_Vector v = m_pCenter.getVertex(0);
		v.setName(PsConfig.getMessage(54471));
		m_pCenter.setName(v.getName());
		m_pCenter.showVertexLabels(true);
		m_pCenter.addUpdateListener(this);
		m_center_IP = new PdVector_IP();
		m_center_IP.setTitle("Origin");
		m_center_IP.setParent(this);
		m_center_IP.setVector(m_pCenter.getVertex(0));
        m_scaleAll = new PuDouble( PsConfig.getMessage(54470), this);

		m_scaleTex		= new PuDouble[2];
		m_transTex		= new PuDouble[2];
		m_rotateTex		= new PuDouble[1];
		m_scaleTexOld	= new double[2];
		m_transTexOld	= new double[2];
		// Two entries are allocated although only index 0 is used.
		m_rotateTexOld	= new double[2];
		for( int i=0; i<2; i++) {
			m_scaleTex[i] = new PuDouble( PsConfig.getMessage(54384)+" "+i, this);
			m_transTex[i] = new PuDouble( PsConfig.getMessage(54386)+" "+i, this);
		}
		m_rotateTex[0] = new PuDouble( PsConfig.getMessage(54385)+" "+0, this);
		m_scaleAllTex = new PuDouble( PsConfig.getMessage(54470), this);
		m_centerTex_IP = new PdVector_IP();
		m_centerTex_IP.setTitle("Origin");
		m_centerTex_IP.setParent(this);
		m_centerTex_IP.setVector(new PdVector(0.5, 0.5));

		m_scaleVectorFields = new PuDouble( "Scale", this);
		m_rotateVectorFields = new PuDouble("Rotate in tangent plane", this);

		// Subclasses call init themselves after setting up their own members.
		if( getClass() == PwTransform.class)
			init();
	}

	/** Reset geometry to initial position.
	 * Reset center of trafo to origin.
	 */
	public void reset() {
		// m_geomSave is used here to restore the geometry; reset fails if no geometry was set.
		super.reset();

		// Recover saved geometry.
		m_geom.copy(m_geomSave);

		// Reset trafo origin to world coordinate center.
		m_pCenter.getVertex(0).set( 0., 0., 0.);
		// The texture center goes back to the middle of the unit texture square.
		m_centerTex_IP.getVector().set(0.5, 0.5);
		// Update center point set.
		update(m_center_IP);
	}

	/**	Release geometry and visualization.
	 */
	public void close() {
		if(m_display != null) {
			// Remove center point set from scene.
			if(m_pCenter.hasDisplay(m_display)) {
				m_display.removeGeometry(m_pCenter);
				m_display.update(m_display);
			}
		}
		super.close();
	}

	/** Update method to change the included saved geometry interactively. */
	public boolean update(Object event) {
		if( event == m_pCenter) {
			m_center_IP.update(m_pCenter.getVertex(0));
			return true;
		}
		if( event == m_center_IP) {
			m_pCenter.update(m_pCenter);
			return true;
		}
		if( event == m_centerTex_IP) {
			// Nothing to be done, just read PdVector in m_centerTex_IP if necessary.
			return true;
		}
		// Check whether some scaling or translation changed and repaint image.
		if(transformGeometries(event))
			return true;
		// Update on work shop button.
		else return super.update(event);
	}

	/** Recompute normals after a transformation. */
	private void updateNormals(PgPointSet geom) {
		// Scaling along a single axis or rotating changes the shape, so stored normals are rebuilt
		// after those steps.
		geom.makeVertexNormals();
		if(geom instanceof PgElementSet)
			((PgElementSet)geom).makeElementNormals();
		// This updates the current geometry even when geom is a different one from the scene.
		m_geom.update(m_geom);
	}

	/**	Transform whole scene, visible geometries or the current geometry. */
	private boolean transformGeometries( Object event) {
		// Whole scene takes precedence over selected geometries, which takes precedence over the
		// current geometry. The center marker is skipped so that it stays where the user placed
		// it.
		if( m_bWholeScene) {
			PgGeometryIf[] geoms = m_display.getGeometries();
			for(int i=0; i<geoms.length; i++){
				if( geoms[i] instanceof PgPointSet 
					&& geoms[i] != m_pCenter){
					// A false return means the event is not a transformation slider; it is then
					// passed on to the base workshop update.
					if( !transformGeometry( (PgPointSet)geoms[i], event))
						return false;
					geoms[i].update(geoms[i]);
				}
			}
		} else if( m_bSelectedGeometriesOnly) {
			PgGeometryIf[] geoms = m_display.getVisibleGeometries();
			for(int i=0; i<geoms.length; i++){
				if(geoms[i] instanceof PgPointSet && geoms[i] != m_pCenter) {
					if( !transformGeometry( (PgPointSet)geoms[i], event))
						return false;
					geoms[i].update(geoms[i]);
				}
			}
		} else {
			if( !transformGeometry(m_geom, event))
					return false;
			m_geom.update(m_geom);
		}
		// Remember the slider values just applied, so the next event applies only the change since
		// this one. This runs only when a geometry handled the event; on a false return the old
		// values are kept.
		m_scaleAllOld = m_scaleAll.getValue();
		for( int i=0; i<m_dim; i++) {
			m_transOld[i] = m_trans[i].getValue();
			m_scaleOld[i] = m_scale[i].getValue();
		}
		for( int i=0; i<m_rotate.length; i++) {
			m_rotateOld[i] = m_rotate[i].getValue();
		}
		m_scaleAllTexOld = m_scaleAllTex.getValue();
		for( int i=0; i<2; i++) {
			m_transTexOld[i] = m_transTex[i].getValue();
			m_scaleTexOld[i] = m_scaleTex[i].getValue();
		}
		m_rotateTexOld[0] = m_rotateTex[0].getValue();
		m_scaleVectorFieldsOld = m_scaleVectorFields.getValue();
		m_rotateVectorFieldsOld = m_rotateVectorFields.getValue();
		return true;
	}

	/** Transform PgPointSet. */
	private boolean transformGeometry(PgPointSet geom, Object event) {
		int dimIn  = m_dim;
		int dimOut  = Math.min(dimIn, geom.getDimOfVertices());
		// Origin of operation.
		// Barycenter or individual point.
		PdVector p;
		if(m_bUseBaryCenterOfGeom)
			p  = geom.getCenterOfGravity();
		else p = m_pCenter.getVertex(0);
		// Origin of texture scaling.
		PdVector pTex  = m_centerTex_IP.getVector();
		PdVector[] vertexTex = null;
		PdVector[][] elementTex = null;
		// Get vertex textures.
		vertexTex = geom.getVertexTextures();
		if(geom instanceof PgElementSet && ((PgElementSet) geom).hasElementTextures()) {
			elementTex = ((PgElementSet) geom).getElementTextures();
		}
		// Functional definition of geometry.
		if( event == m_function) {
			compute(geom, m_bSelectedVerticesOnly);
			return true;
		}
		// Universal scaling.
		if( event == m_scaleAll) {
			// Sliders hold absolute values but geometry is changed in place, so only the ratio to
			// the last applied value is applied. Example: slider moves from 2 to 3, so vertices
			// are scaled by 1.5 about p. The slider's positive lower bound keeps the ratio finite.
			scale(geom, m_scaleAll.getValue()/m_scaleAllOld, p, m_bSelectedVerticesOnly);
			return true;
		}
		// Vertex textures take precedence; element textures are changed only when there are no
		// vertex textures.
		if( event == m_scaleAllTex) {
			if( vertexTex != null)
				scale( vertexTex, m_scaleAllTex.getValue()/m_scaleAllTexOld, pTex, m_bSelectedVerticesOnly);
			else if(elementTex != null) {
				scale( elementTex, m_scaleAllTex.getValue()/m_scaleAllTexOld, pTex, m_bSelectedVerticesOnly);
			}
			return true;
		}
		// Vector field scaling.
		if( event == m_scaleVectorFields) {
        	PgVectorField vecField = geom.getSelectedVectorField();
        	if( vecField == null) {
        		PsDebug.warning("No vector field selected.");
        		return true;
        	}
			// Vectors are direction offsets, so they scale about the zero vector rather than about
			// the trafo center.
			scale( vecField.getVectors(), m_scaleVectorFields.getValue()/m_scaleVectorFieldsOld, new PdVector(3), m_bSelectedVerticesOnly);
			return true;
		}
		// Vector field rotation in tangent plane.
		if( event == m_rotateVectorFields) {
        	PgVectorField vecField = m_geom.getSelectedVectorField();
        	if( vecField == null) {
        		PsDebug.warning("No vector field selected.");
        		return true;
        	}
        	// Rotate about vertex or element normals.
 			if(vecField.getBasedOn() == PgVectorField.VERTEX_BASED)
 				rotate(vecField.getVectors(), (m_rotateVectorFields.getValue()-m_rotateVectorFieldsOld)*2.*Math.PI/360., m_geom.getVertexNormals(), new PdVector(3), m_bSelectedVerticesOnly);
 			else if(m_geom instanceof PgElementSet) {
 				rotate( vecField.getVectors(), (m_rotateVectorFields.getValue()-m_rotateVectorFieldsOld)*2.*Math.PI/360., ((PgElementSet)m_geom).getElementNormals(), new PdVector(3), m_bSelectedVerticesOnly);
 			}
			return true;
		}
		
		// Check for positions.
		for( int i=0; i<dimOut; i++) {
			if( event == m_trans[i] ) {
				// Translation is applied as the difference to the last value. Example: slider
				// moves from 0.3 to 0.5, so every vertex moves by 0.2 along axis i.
				translate(geom, m_trans[i].getValue()-m_transOld[i], i, m_bSelectedVerticesOnly);
				return true;
			}
			if( event == m_scale[i]) {
				scale(geom, m_scale[i].getValue()/m_scaleOld[i], i, p, m_bSelectedVerticesOnly);
				updateNormals(geom);
				return true;
			}
		}
		// Check for rotations.
		for( int i=0; i<m_rotate.length; i++) {
			if( event == m_rotate[i]) {
				// Rotation applies only the angle added since the last event, converted from
				// degrees to radians. Example: 10 to 40 degrees gives a rotation of pi/6.
				rotate(geom, (m_rotate[i].getValue()-m_rotateOld[i])*Math.PI/180., i, p, m_bSelectedVerticesOnly);
				updateNormals(geom);
				return true;
			}
		}
		// Check for texture transformations.
		for(int i=0; i<2; i++) {
			// Translate texture coordinates.
			if( event == this.m_transTex[i]) {
				if(vertexTex != null) {
					translate( vertexTex, m_transTex[i].getValue()-m_transTexOld[i], i, false);
				}else if(elementTex != null) {
					translate( elementTex, m_transTex[i].getValue()-m_transTexOld[i], i, false);
				}
				return true;
			}
			// Scale texture coordinates.
			if( event == this.m_scaleTex[i]) {
				if(vertexTex != null) {
					scale( vertexTex, m_scaleTex[i].getValue()/m_scaleTexOld[i], i, pTex, false);
				}else if(elementTex != null) {
					scale( elementTex, m_scaleTex[i].getValue()/m_scaleTexOld[i], i, pTex, false);
				}
				return true;
			}
		}// for.
		// Check for texture rotations.
		if( event == this.m_rotateTex[0]) {
			if(vertexTex != null) {
				rotate( vertexTex, (m_rotateTex[0].getValue()-m_rotateTexOld[0])*Math.PI/180., 0, pTex, false);
			}else if(elementTex != null) {
				rotate( elementTex, (m_rotateTex[0].getValue()-m_rotateTexOld[0])*Math.PI/180., 0, pTex, false);
			}
			return true;
		}
		return false;
	}
	

	/**
	 * Rotate geometry by angle along given direction with respect
	 * to coordinate axis of barycenter of geometry. For accuracy here only make
	 * SURE TO USE DOUBLE PRECISION !!! The normals and bounding box will become
	 * INVALID. The angle is in radians.
	 */
	public static void rotate( PgPointSet geom, double angle, int dir) {
		rotate(geom, angle, dir, geom.getCenterOfGravity());
	}

	/** Rotate geometry by angle along given direction with respect
	 * to coordinate axis  of barycenter of geometry. For accuracy here only make
	 * SURE TO USE DOUBLE PRECISION !!! The normals and bounding box will become
	 * INVALID.  The angle is in radians.
	 */
	public static void rotate( PgPointSet geom, double angle, int dir, boolean selected) {
		rotate(geom, angle, dir, geom.getCenterOfGravity(), selected);
	}
	
	/** Rotate geometry by angle along given direction with respect
	 * to coordinate axis through point p. For accuracy here only make
	 * SURE TO USE DOUBLE PRECISION !!! The normals and bounding box will become
	 * INVALID. The angle is in radians.
	 */
	public static void rotate( PgPointSet geom, double angle, int dir, PdVector p, boolean selected) {
		rotate( geom.getVertices(), angle, dir, p, selected);
	}
	/**
	 * Rotate geometry by angle along given direction with respect
	 * to coordinate axis through point p. For accuracy here only make
	 * SURE TO USE DOUBLE PRECISION !!! The normals and bounding box will become
	 * INVALID. The angle is in radians.
	 */
	public static void rotate(PgPointSet geom, double angle, int dir, PdVector p) {
		rotate(geom, angle, dir, p, false);
	}

	/**
	 * Rotate a collection of vertex sets by angle along given direction with respect
	 * to coordinate axis through given point. The angle is in radians.
	 */
	private static void rotate( PdVector[][] vertices, double angle, int dir, PdVector p, boolean selected){
		if(vertices == null) {
			PsDebug.warning("Cannot rotate. Vertices are null.");
			return;
		}
		for( int i=0; i<vertices.length; i++){
			rotate( vertices[i],  angle, dir, p, selected);
		}
	}

	/**
	 * Rotate vertex set by angle along given direction with respect
	 * to coordinate axis through given point. The angle is in radians.
	 */
	private static void rotate( PdVector[] vertices, double angle, int dir, PdVector p, boolean selected)	{
		if(vertices == null) {
			PsDebug.warning("Cannot rotate. Vertices are null.");
			return;
		}
		if(vertices.length == 0)
			return;

		// The direction index is checked before the 2D or 3D test, so in 2D it must still be 0 or
		// 1.
		if( dir < 0 || dir >= vertices[0].getSize() ) {
			PsDebug.warning(	"Cannot rotate geometry. Given coordinate "
									+ dir + " is out of range.");
			return;
		}
		int spaceDim = vertices[0].getSize();
		if(spaceDim != 2 && spaceDim != 3) {
			PsDebug.warning( "Space dimension must be 2 or 3.");
			return;
		}
		if( p == null || p.getSize() != spaceDim) {
			PsDebug.warning(	"Cannot rotate geometry. Space dimension is not "
									+ "equal dimension of center.");
			return;
		}
		// Compute rotation matrix.
		PdVector point  = new PdVector(3);
		PdVector normal = new PdVector(3);
		// In 2D the only rotation axis is the z direction through p, so dir has no effect. The
		// point is copied into a 3-vector so the rotation helper gets a 3D point.
		if(spaceDim == 2) {
			normal.set( 0., 0., 1.);
			point.copyArray( p);
		}else {
			normal.m_data[dir] = 1;
			point = p;
		}
		PdMatrix rot = PuReflect.rotateLine( point, normal, angle);
		// Apply rotation matrix.
		int numVert = vertices.length;
		// The vertex is copied into temp first because leftMultAffin reads from temp while it
		// writes the result into the vertex itself.
		PdVector temp = new PdVector(3);
		if(!selected) {
			for( int i=0; i<numVert; i++) {
				temp.copyArray(vertices[i]);
				vertices[i].leftMultAffin( rot, temp, true);
			}
		}else{
			for( int i=0; i<numVert; i++) {
				if(vertices[i].hasTag(1)){
					temp.copyArray(vertices[i]);
					vertices[i].leftMultAffin( rot, temp, true);
				}
			}
		}
	}

	/**
	 * Rotate geometry such that it is rotated about the given normal n with respect
	 * to given given point p. The angle is in radian.
	 */
	private void rotate(PdVector[] vertices, double angle, PdVector[] normals, PdVector p, boolean selected)	{
		if(vertices == null) {
			PsDebug.warning("Cannot rotate. Vertices are null.");
			return;
		}
		if(vertices.length == 0)
			return;
		if( normals == null || normals.length != vertices.length) {
			PsDebug.warning(	"Cannot rotate geometry. Given coordinate "
								+ "axes has wrong dimension.");
			return;
		}
		int spaceDim = vertices[0].getSize();
		if(spaceDim != 3) {
			PsDebug.warning( "Space dimension must be 3.");
			return;
		}
		if( p == null || p.getSize() != spaceDim) {
			PsDebug.warning(	"Cannot rotate geometry. Space dimension is not "
									+ "equal dimension of center.");
			return;
		}

		// Apply rotation matrix.
		int numVert = vertices.length;
		PdVector temp = new PdVector(3);
		if(!selected) {
			for( int i=0; i<numVert; i++) {
				// A separate rotation matrix is built for each vector, since each one turns about
				// its own normal.
				PdMatrix rot = PuReflect.rotateLine( p, normals[i], angle);
				temp.copyArray(vertices[i]);
				vertices[i].leftMultAffin( rot, temp, true);
			}
		}else{
			for( int i=0; i<numVert; i++) {
				if(vertices[i].hasTag(1)){
					PdMatrix rot = PuReflect.rotateLine( p, normals[i], angle);
					temp.copyArray(vertices[i]);
					vertices[i].leftMultAffin( rot, temp, true);
				}
			}
		}
	}

	/**	Scale each space coordinate of geometry times factor.
	 */
	public static void scale(PgPointSet geom, double factor){
		scale(geom, factor, geom.getCenterOfGravity(), false);
	}

	/** Scale each space coordinate of geometry times scale factor.
	 * This method works for all derivatives of PgPointSet.
	 * Scale geometry with respect to 3d point p.
	 */
	public static void scale( PgPointSet geom, double scale, PdVector p, boolean selected){
		scale( geom.getVertices(), scale, p, selected);
	}


	/**	Translate geometry in dir by the amount value.
	 */
	public static void translate( PgPointSet geom, double val, int dir){
		translate( geom, val, dir, false);
	}

	/**	Translate geometry in given dir by the amount value.
	 */
	public static void translate( PgPointSet geom, double val, int dir, boolean selected){
		if(geom == null) {
			PsDebug.warning( "Cannot translate geometry. Geometry s null.");
			return;
		}
		translate( geom.getVertices(), val, dir, selected);
	}
	
	/** Translate vertive set  in dir by the amount value.
	 */
	private static void translate( PdVector[][] vertices, double val, int dir, boolean selected) {
		if(vertices == null) {
			PsDebug.warning("Cannot translate. Vertices are null.");
			return;
		}
		for( int i=0; i<vertices.length; i++)
			translate( vertices[i], val, dir, selected);
	}

	/** Translate array of vertices in direction dir.
	 */
	private static void translate( PdVector[] vertices, double val, int dir, boolean selected) {
		if(vertices == null) {
			PsDebug.warning("Cannot translate. Vertices are null.");
			return;
		}
		if(vertices.length == 0)
			return;
		if( dir < 0 || dir >= vertices[0].getSize() ) {
			PsDebug.warning(	"Cannot translate geometry. Given coordinate "
									+ dir + " is out of range.");
			return;
		}
		int		numVert = vertices.length;
		if(!selected) {
			for( int i=0; i<numVert; i++) {
				vertices[i].m_data[dir] += val;
			}
		}else{
			for( int i=0; i<numVert; i++) {
				if(vertices[i].hasTag(1)){
					vertices[i].m_data[dir] += val;
				}
			}
		}
		return;
	}

	/**
	 * Set dimension and create sliders for vertex transformations.
	 */
	public void setDimension(int dim) {
		// Sliders are rebuilt only when the dimension changes, so their values survive a switch to
		// a geometry of the same dimension.
		if( dim == m_dim) return;
		m_dim = dim;
		// 3D has three rotation axes, 2D has one (about the normal of the plane), and other
		// dimensions have none.
		if( dim == 3) m_numRotateAxis = 3;
		else if( dim == 2) m_numRotateAxis = 1;
		else m_numRotateAxis = 0;
		m_scale			= new PuDouble[dim];
		m_trans			= new PuDouble[dim];
		m_rotate		= new PuDouble[m_numRotateAxis];
		m_scaleOld		= new double[dim];
		m_transOld		= new double[dim];
		m_rotateOld		= new double[m_numRotateAxis];
		for( int i=0; i<dim; i++) {
			m_scale[i] = new PuDouble( PsConfig.getMessage(54384)+" "+i, this);
			m_trans[i] = new PuDouble( PsConfig.getMessage(54386)+" "+i, this);
		}
		for( int i=0; i<m_numRotateAxis; i++) {
			m_rotate[i] = new PuDouble( PsConfig.getMessage(54385)+" "+i, this);		
		}
		m_pCenter.setDimOfVertices(dim);

		// Function definition of vertex coordinates.
		m_function = new PuFunction( dim, dim);
		m_function.setParent(this);
		m_function.setName( PsConfig.getMessage(15044));
		// Copy initial functional definition as defined by m_defExpr.
		int minDim	= Math.min( dim, m_defExpr.length);
		for( int i=0; i<minDim; i++) {
			m_function.setExpression(i, m_defExpr[i]);
		}
	}
		

	/** Set geometry to operate on.
	 */
	public void setGeometry( PgGeometry geom) {
		if( !(geom instanceof PgPointSet)) {
			PsDebug.warning("workshop requires instance of PgPointSet.");
			return;
		}
		super.setGeometry(geom);
		m_geom = (PgPointSet)geom;
		// setDimension must run before the loop, since it creates m_trans for the new dimension.
		setDimension( m_geom.getDimOfVertices());
	
		double diam = m_geom.getDiameter();
		for( int i=0; i<m_dim; i++) {
			// Translation range depends on the geometry size. Example: diameter 2 gives bounds -6
			// to 6 with steps 0.02 and 0.2.
			m_trans[i].setBounds( -3.*diam, 3.*diam, 0.01*diam, 0.1*diam);
			m_trans[i].update(m_trans[i]);
		}
		// init sets the stored old values to the slider defaults, so the first slider move is
		// measured from 1 or 0.
		init();
	}
	
	/** Initialize sliders and default values.
	 */
	public void init() {
		super.init();

        m_scaleAll.setDefBounds( 0.1,  10.,  0.1, 1.);
        m_scaleAll.setDefValue( 1.);
        m_scaleAll.init();
		// The stored value must match the default slider value, or the first move would apply a
		// wrong ratio.
		m_scaleAllOld = 1.;

		m_bUseBaryCenterOfGeom = true;
		m_bWholeScene = false;
		m_bSelectedGeometriesOnly = false;
		m_bSelectedVerticesOnly = false;

		// Texture coordinate translation and scaling.
		for( int i=0; i<2; i++) {
			m_scaleTexOld[i] = 1.;
			m_transTexOld[i] = 0.;
			m_scaleTex[i].setDefBounds( 0.,  10.,  0.1, 1.);
			m_scaleTex[i].setDefValue( 1.);
			m_scaleTex[i].init();
			m_transTex[i].setDefBounds( -1.,  1.,  0.05, 0.1);
			m_transTex[i].setDefValue( 0.);
			m_transTex[i].init();
		}			
        m_rotateTexOld[0] = 0.;
        m_rotateTex[0].setDefBounds( -360., 360., 1., 10.);
        m_rotateTex[0].setDefValue( 0.);
        m_rotateTex[0].init();
		m_scaleAllTex.setDefBounds( 0.1,  10.,  0.1, 1.);
        m_scaleAllTex.setDefValue( 1.);
        m_scaleAllTex.init();
		m_scaleAllTexOld = 1.;
		// Vector field scaling.
		m_scaleVectorFields.setDefBounds( 0.,  10.,  1., 1.);
        m_scaleVectorFields.setDefValue( 1.);
        m_scaleVectorFields.init();
		m_scaleVectorFieldsOld = 1.;
		// Vector field rotating.
		m_rotateVectorFields.setDefBounds( -360.,  360.,  1., 1.);
        m_rotateVectorFields.setDefValue( 1.);
        m_rotateVectorFields.init();
		// The stored value starts at 0 while the slider default is 1, so the first move also
		// includes that one degree.
		m_rotateVectorFieldsOld = 0.;
		// Scaling and translation for vertex coordinates.
		for( int i=0, size=m_dim; i<size; i++) {
			m_scaleOld[i] = 1.;
			m_transOld[i] = 0.;
			m_scale[i].setDefBounds( 0.1,  10.,  0.1, 1.);
			m_scale[i].setDefValue( 1.);
			m_scale[i].init();
			m_trans[i].setDefBounds( -10.,  10.,  0.1, 1.);
			m_trans[i].setDefValue( 0.);
			m_trans[i].init();
		}
		// Rotations of vertex coordinates.
		for( int i=0; i<m_numRotateAxis; i++) {
			m_rotateOld[i] = 0.;
			m_rotate[i].setDefBounds( -360.,  360.,  1., 10.);
			m_rotate[i].setDefValue( 0.);
			m_rotate[i].init();
		}
		// Function definition.
		if( m_function != null)
			m_function.init();
    }
	
	/**
	 * Compute coordinates by internal definition.
	 */
	public void compute(PgPointSet geom, boolean selected) {
		int numVertices = geom.getNumVertices();
		PdVector[] vertices = geom.getVertices();
		PdVector vO = new PdVector(m_dim);
		for( int i=0; i<numVertices; i++) {
			// The function is evaluated on a copy of the saved original vertex, so repeated
			// evaluation does not compound. Only tagged vertices change when selected is true.
			vO.copy(m_geomSave.getVertex(i));
			if(!selected || vertices[i].hasTag(1))
				m_function.eval(vertices[i].m_data, vO.m_data);
		}
		// Only vertex normals are rebuilt here; element normals are left as they are.
		geom.makeVertexNormals();
	}
}
