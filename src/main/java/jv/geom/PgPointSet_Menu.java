package jv.geom;

import java.awt.CheckboxMenuItem;
import java.awt.Menu;
import java.awt.MenuItem;
import java.util.Enumeration;
import java.util.Vector;

import jv.object.PsConfig;
import jv.object.PsDebug;
import jv.object.PsObject;
import jv.objectGui.PsMethodMenu;
import jv.project.PgGeometry;
import jv.project.PgGeometry_Menu;
import jv.project.PgJvxSrc;
import jv.project.PvCameraIf;
import jv.project.PvDisplayIf;
import jv.vecmath.PdMatrix;
import jv.vecmath.PdVector;

/**
* PgPointSet_Menu provides popup menu for point set editing.
*/

public class PgPointSet_Menu extends PgGeometry_Menu {

	public static final int MTHD_PRINT_FVECTOR			= 0;  //!< Method code: fVector.
	public static final int MTHD_REMOVE_VECTOR_FIELDS	= 1;  //!< Method code: Remove vectors fields of point set such as point normals.
	public static final int MTHD_MOVE_TO_ORIGIN			= 2;  //!< Method code: Move center of bounding box to origin.
	public static final int MTHD_PROJECT_TO_SPHERE		= 3;  //!< Method code: Project on unit sphere.
	public static final int MTHD_FLIP_ORIENTATION		= 4;  //!< Method code: Flip the orientation in the last component.
	public static final int MTHD_SHOW_VECTOR_ARROWS		= 5;  //!< Method code: Show vector fields of point set such as point normals as arrows.
	public static final int MTHD_MARK_VERTICES			= 6;  //!< Method code: Mark vertices, state: voxel editor.
	public static final int MTHD_UNMARK_VERTICES		= 7;  //!< Method code: Unmark vertices.
	public static final int MTHD_REMOVE_MARKED_VERTICES	= 8;  //!< Method code: Delete marked vertices from point set.
	public static final int MTHD_SHOW_MARKED_VERTICES	= 9;  //!< Method code: Show marked vertices with their tags.
	public static final int MTHD_SHOW_VERTEX_LABELS		= 10; //!< Method code: Show vertex labels.
	public static final int MTHD_ENABLE_INDEX_LABELS	= 11; //!< Method code: Set flag for labelling vertex indices.
	public static final int MTHD_SHOW_GLOBAL_VERTEX_COLOR= 12; //!< Method code: Show single vertex color (both vertex and "global" colors).
	public static final int MTHD_VERTEX_COLOR_FROM_VECTOR=13; //!< Method code: Set vertex colors related to vector length.
	public static final int MTHD_VERTEX_COLOR_FROM_XYZ	= 14; //!< Method code: Set vertex colors according to coordinate.
	public static final int MTHD_VERTEX_COLOR_FROM_Z	= 15; //!< Method code: Set vertex colors according to z coordinate.
	public static final int MTHD_VERTEX_COLOR_FROM_Z_HUE= 16; //!< Method code: Set vertex colors according to z coordinate.
	public static final int MTHD_SHOW_VERTEX_NORMAL_ARROW=17; //!< Method code: Show vertex normal as arrow at vertices,
	public static final int MTHD_MAKE_VERTEX_TEXTURE_XY	= 18; //!< Method code: Make vertex-related texture coordinates from x,y values,
	public static final int MTHD_MAKE_VERTEX_TEXTURE_XZ	= 19; //!< Method code: Make vertex-related texture coordinates from x,z values,
	public static final int MTHD_MAKE_VERTEX_TEXTURE_YZ	= 20; //!< Method code: Make vertex-related texture coordinates from y,z values,
	public static final int MTHD_MAKE_VERTEX_TEXTURE_CYL= 21; //!< Method code: Make vertex-related texture coordinates cylindrically,
	public static final int MTHD_MAKE_VERTEX_TEXTURE_SPH= 22; //!< Method code: Make vertex-related texture coordinates spherical.
	public static final int MTHD_ADD_TEXTURE			= 23; //!< Method code: Add texture to point set.
	public static final int MTHD_REMOVE_TEXTURE			= 24; //!< Method code: Remove texture from point set.
	public static final int MTHD_INCREMENT_DIMENSION	= 25; //!< Method code: Increase embedding dimension of points.
	public static final int MTHD_DECREMENT_DIMENSION	= 26; //!< Method code: Decrease embedding dimension of points.
	public static final int MTHD_SHOW_VERTEX_TEXTURE	= 27; //!< Method code: Show vertex texture at vertex positions.
	public static final int MTHD_MARK_ALL_VERTICES		= 28; //!< Method code: Mark all vertices.
	public static final int MTHD_UNMARK_ALL_VERTICES	= 29; //!< Method code: Unmark all vertices.
	public static final int MTHD_REMOVE_VERTEX_COLORS	= 30; //!< Method code: Remove all vertex colors.
	public static final int MTHD_REMOVE_VERTEX_NORMALS	= 31; //!< Method code: Remove all vertex normals.
	public static final int MTHD_INVERT_VERTEX_MARKS	= 32; //!< Method code: Invert marks of vertices.
	public static final int MTHD_APPLY_CAMERA_MATRIX	= 33; //!< Method code: Apply camera matrix.
	public static final int MTHD_APPLY_MODELING_MATRIX	= 34; //!< Method code: Apply modeling matrix.
	public static final int MTHD_APPLY_AMBIENT_MATRIX	= 35; //!< Method code: Apply ambient matrix.
	public static final int MTHD_PROJECT_FROM_AMBIENT_SPACE=36; //!< Method code: Project back from ambient space.
	public static final int MTHD_SHOW_VERTEX_OUTLINE	= 37; //!< Method code: Show a small sphere at each vertex.
	public static final int MTHD_IGNORE_DEPTHCUE		= 38; //!< Method code: Ignore depth cue: always show in front of fog.
	public static final int MTHD_CONVERT_POINTSET      	= 39; //!< Method code: Convert from higher form of point set to a PointSet
	public static final int MTHD_CONVERT_POLYGON      	= 40; //!< Method code: Convert to polygon. 
	public static final int MTHD_CONVERT_POLYGONSET    	= 41; //!< Method code: Convert to polygon set.
	public static final int MTHD_CONVERT_ELEMENTSET    	= 42; //!< Method code: Convert to element set.

	/**
	 * Labels are indexed by the MTHD_ constants, so entry i must stay at position i; a reorder or
	 * insert silently maps a menu label to the wrong action.
	 */
	public String				m_pointSetMethod[]= {
		PsConfig.getMessage(  21055	),		//Print fVector...
		PsConfig.getMessage(  21056	),		//Remove all vector fields
		PsConfig.getMessage(  21057	),		//Move bounding box center to zero
		PsConfig.getMessage(  21058	),		//Project on surrounding unit sphere
		PsConfig.getMessage(  21059	),		//Flip vertex orientation in last coordinate (e.g. invert depth)
		PsConfig.getMessage(  21060	),	    //Show vertex vector arrows
		PsConfig.getMessage(  21061	)+" (m)",		// Mark vertices
		PsConfig.getMessage(  21062	)+" (u)",	 // UnMark vertices
		PsConfig.getMessage(  21063	),		// Remove marked vertices
		PsConfig.getMessage(  21064	),	    // Show marked vertices
		PsConfig.getMessage(  21065	),		// Show vertex labels
		PsConfig.getMessage(  21066	),		// Display vertex indices in vertex labels
		PsConfig.getMessage(  21067	),		// Show vertex colors
		PsConfig.getMessage(  21068	),		// Make vertex colors from vector length
		PsConfig.getMessage(  21069	),		// Make vertex colors from xyz coordinate
		PsConfig.getMessage(  21070	),		// Make vertex colors from z coordinate
		PsConfig.getMessage(  21071	),		// Make vertex colors from z coordinate (Hue)
		PsConfig.getMessage(  21072	),		// Show vertex normal arrow at vertex
		PsConfig.getMessage(  21073	),		// Create vertex texture from bounding box: x,y
		PsConfig.getMessage(  21074	),		// Create vertex texture from bounding box: x,z
		PsConfig.getMessage(  21075	),		// Create vertex texture from bounding box: y,z
		PsConfig.getMessage(  21076	),		// Create vertex texture cylindrically
		PsConfig.getMessage(  21077	),		// Create vertex texture spherically
		PsConfig.getMessage(  21078	),		// Add texture...
		PsConfig.getMessage(  21079	),		// Remove texture
		PsConfig.getMessage(  21080	),		// Increment dimension of vertices
		PsConfig.getMessage(  21081	),		// Decrement dimension of vertices
        PsConfig.getMessage(  21082	),		// Show texture at vertices
        PsConfig.getMessage(  21083	),		// Mark vertices
        PsConfig.getMessage(  21084	),		// UnMark vertices
        PsConfig.getMessage(  21085	),		// Remove vertex colors
        PsConfig.getMessage(  21086	),		// Remove vertex normals
        PsConfig.getMessage(  21087	),		// Invert vertices marks
        PsConfig.getMessage(  21229	),		// Apply camera matrix
        PsConfig.getMessage(  21088	),		// Apply modeling matrix
        PsConfig.getMessage(  21089	),		// Apply ambient matrix
        PsConfig.getMessage(  21220	),			// Project back from ambient matrix
        PsConfig.getMessage(  21204	),			// Show vertex outlines
        PsConfig.getMessage(  21221	),			// Ignore depth cue
        PsConfig.getMessage( true, 20000,"Convert to PointSet"),
		PsConfig.getMessage(  21230	),			//Convert to polygon.
		PsConfig.getMessage(  21231	),			//Convert to polygon set.
		PsConfig.getMessage(  21232	)			//Convert to element set.
    };

	protected PgPointSet	m_pointSet;

	private static Class	classPgElementSet;
	private static Class	classPgPolygonSet;
	private static Class	classPgPolygon;
	private static Class	classPgPointSet;


/**
 * Process method string, execute command.
 */
public boolean applyMethod(String method) {
    // The base menu gets the first chance; a label it handles never reaches the switch below.
    if(super.applyMethod(method))
        return true;
    // A label not found in m_pointSetMethod gives -1, which returns false so the caller can try
    // other handlers.
    int mthd = PsMethodMenu.getIndexOfMethod(m_pointSetMethod, method);
	switch(mthd) {
	case -1:
		return false;
	case MTHD_PRINT_FVECTOR: {
			int feature[]= m_pointSet.getFVector();
			String fvStr= String.valueOf(feature[0]);
			for(int d=1; d<feature.length; d++)
				fvStr= fvStr+", "+String.valueOf(feature[d]);
			int euler = m_pointSet.getEulerCharacteristic();
			PsDebug.message(	"PgPointSet = "+m_pointSet.getName()
							+"\n\t"+PsConfig.getMessage(33030)
							+"\n\t"+PsConfig.getMessage(33031)+": ("+fvStr+")"
							+"\n\t"+PsConfig.getMessage(33032)+": "+euler	);
            PsDebug.message( PsConfig.getMessage(33043) );
		} return true;
	case MTHD_REMOVE_VECTOR_FIELDS:
		m_pointSet.removeAllVectorFields();
		break;
	case MTHD_MOVE_TO_ORIGIN:
        // A zero vector of the vertex dimension, so the bounding box center moves to the origin.
        PdVector tra = new PdVector(m_pointSet.getDimOfVertices());
		m_pointSet.setCenterOfBndBox(tra);
		break;
	case MTHD_PROJECT_TO_SPHERE:
		// Projects onto the sphere of radius 1 around the center of the point set.
		m_pointSet.projectToSphere(m_pointSet.getCenter(), 1.);
		break;
	case MTHD_FLIP_ORIENTATION:
		m_pointSet.flipOrientation();
		break;
	case MTHD_SHOW_VECTOR_ARROWS:
        m_pointSet.showVectorArrows( !m_pointSet.isShowingVectorArrows());
		break;
	case MTHD_MARK_VERTICES: {
        Enumeration displays= m_pointSet.getDisplays();
        while(displays != null && displays.hasMoreElements()) {
			PvDisplayIf display= (PvDisplayIf)displays.nextElement();
			// Switches every display of the point set into marking mode; mode 9 marks, mode 12
			// below unmarks.
			display.setMajorMode(9);
			}	} break;
	case MTHD_UNMARK_VERTICES: {
        Enumeration displays= m_pointSet.getDisplays();
        while(displays != null && displays.hasMoreElements()) {
			PvDisplayIf display= (PvDisplayIf)displays.nextElement();
			display.setMajorMode(12);
			}	} break;
	case MTHD_REMOVE_MARKED_VERTICES: {
		PdVector vertices[]= m_pointSet.getVertices();
		int numVert= m_pointSet.getNumVertices();
		// Selected vertices are tagged for deletion.
		for(int vi=(numVert-1); vi>=0; vi--) {
			if(vertices[vi].hasTag(1))
				vertices[vi].setTag(2);
		}	m_pointSet.removeMarkedVertices();
		} break;
	case MTHD_SHOW_MARKED_VERTICES  : 
		m_pointSet.showTaggedVertices( !m_pointSet.isShowingTaggedVertices());
		break;
	case MTHD_SHOW_VERTEX_LABELS:
		m_pointSet.showVertexLabels( !m_pointSet.isShowingVertexLabels());
		// Labels are drawn at vertices, so turning labels on also shows the vertices.
		if(m_pointSet.isShowingVertexLabels())
			m_pointSet.showVertices(true);
		break;
	case MTHD_ENABLE_INDEX_LABELS:
		m_pointSet.setEnabledIndexLabels( !m_pointSet.isEnabledIndexLabels());
		break;
	case MTHD_IGNORE_DEPTHCUE:
		// State 150 is the depth cue flag, also used by init and update.
		m_pointSet.setState(150, !m_pointSet.getState(150));
		break;
	case MTHD_SHOW_GLOBAL_VERTEX_COLOR: 
		m_pointSet.showVertexColors( !m_pointSet.isShowingVertexColors());
		break;
	case MTHD_VERTEX_COLOR_FROM_VECTOR: {
		// Colors are shown only when makeColorFromVectorLength reports a change.
		boolean modified = m_pointSet.makeColorFromVectorLength();
		if(modified)
			m_pointSet.showVertexColors(modified);
		} break;
	case MTHD_VERTEX_COLOR_FROM_XYZ: {
		m_pointSet.makeVertexColorsFromXYZ();
		m_pointSet.showVertexColors(true);
		// After per-vertex colors are made, the global color checkbox is cleared, because its
		// checked state means vertex colors are hidden.
		CheckboxMenuItem cbItem = (CheckboxMenuItem)getMenuItem(PsConfig.getMessage(21052), m_pointSetMethod[MTHD_SHOW_GLOBAL_VERTEX_COLOR]);
		if(cbItem != null)
			cbItem.setState(false);
		} break;
	case MTHD_VERTEX_COLOR_FROM_Z: {
		m_pointSet.makeVertexColorsFromZ();
		m_pointSet.showVertexColors(true);
		CheckboxMenuItem cbItem = (CheckboxMenuItem)getMenuItem(PsConfig.getMessage(21052), m_pointSetMethod[MTHD_SHOW_GLOBAL_VERTEX_COLOR]);
		if(cbItem != null)
			cbItem.setState(false);
		} break;
	case MTHD_VERTEX_COLOR_FROM_Z_HUE: {
		m_pointSet.makeVertexColorsFromZHue();
		m_pointSet.showVertexColors(true);
		CheckboxMenuItem cbItem = (CheckboxMenuItem)getMenuItem(PsConfig.getMessage(21052), m_pointSetMethod[MTHD_SHOW_GLOBAL_VERTEX_COLOR]);
		if(cbItem != null)
			cbItem.setState(false);
		} break;
	case MTHD_SHOW_VERTEX_NORMAL_ARROW:
        m_pointSet.showVertexNormalArrow(!m_pointSet.isShowingVertexNormalArrow());
		break;
	case MTHD_MAKE_VERTEX_TEXTURE_XY: {
		assureTexture();
		m_pointSet.makeVertexTextureFromBndBox(0, 1);
        m_pointSet.showVertexTexture(true);
		break;	}
	case MTHD_MAKE_VERTEX_TEXTURE_XZ: {
		assureTexture();
		m_pointSet.makeVertexTextureFromBndBox(0, 2);
        m_pointSet.showVertexTexture(true);
		break;	}
	case MTHD_MAKE_VERTEX_TEXTURE_YZ: {
		assureTexture();
		m_pointSet.makeVertexTextureFromBndBox(1, 2);
        m_pointSet.showVertexTexture(true);
		break;	}
	case MTHD_MAKE_VERTEX_TEXTURE_CYL: {
		assureTexture();
		// The cylinder axis is the last coordinate direction through the bounding box center; in
		// 3D this is (0,0,1).
		PdVector dir= new PdVector(m_pointSet.getDimOfVertices());
		dir.setEntry(m_pointSet.getDimOfVertices()-1, 1.);
		m_pointSet.makeVertexTextureFromCylinder(m_pointSet.getCenterOfBndBox(), dir);
        m_pointSet.showVertexTexture(true);
		break;	}
	case MTHD_MAKE_VERTEX_TEXTURE_SPH: {
		assureTexture();
		m_pointSet.makeVertexTextureFromSphere(m_pointSet.getCenterOfBndBox());
        m_pointSet.showVertexTexture(true);
		break;	}
	case MTHD_REMOVE_TEXTURE: 
		m_pointSet.removeTexture();
		break;
	case MTHD_INCREMENT_DIMENSION:
		// Raising or lowering the vertex dimension is left to setDimOfVertices; no bound is
		// checked here.
		m_pointSet.setDimOfVertices(m_pointSet.getDimOfVertices()+1);
		break;
	case MTHD_DECREMENT_DIMENSION:
		m_pointSet.setDimOfVertices(m_pointSet.getDimOfVertices()-1);
		break;
	case MTHD_SHOW_VERTEX_TEXTURE:
        m_pointSet.showVertexTexture( !m_pointSet.isShowingVertexTexture());
		break;
	case MTHD_MARK_ALL_VERTICES: {
		int numVert= m_pointSet.getNumVertices();
		for(int v=0; v<numVert; v++)
			m_pointSet.getVertex(v).setTag(1);
		} break;
	case MTHD_UNMARK_ALL_VERTICES: {
		int numVert= m_pointSet.getNumVertices();
		for(int v=0; v<numVert; v++)
			m_pointSet.getVertex(v).clearTag(1);
		} break;
	case MTHD_REMOVE_VERTEX_COLORS: 
		// Display of colors is turned off before the array is removed, so the view never tries to
		// show colors that are gone.
		m_pointSet.showVertexColors(false);
		m_pointSet.setVertexColors(null);
		break;
	case MTHD_REMOVE_VERTEX_NORMALS: 
		m_pointSet.showVertexNormals(false);
		m_pointSet.setVertexNormals(null);
		break;
	case MTHD_INVERT_VERTEX_MARKS: {
		int numVert= m_pointSet.getNumVertices();
		for(int v=0; v<numVert; v++) {
			// Flips tag 1 on every vertex, so marked and unmarked sets swap.
			if(m_pointSet.hasTagVertex(v, 1))
				m_pointSet.getVertex(v).clearTag(1);
			else
				m_pointSet.getVertex(v).setTag(1);
		} 	} break;
	case  MTHD_APPLY_CAMERA_MATRIX: {
		Vector displays= m_pointSet.getDisplayList();
		// With no display list there is no camera to apply, so the command fails without touching
		// the vertices.
		if(displays == null) {
			PsDebug.warning("missing display");
			return false;	}
		// Only the first display's camera is applied; other displays keep their own cameras.
		PvDisplayIf display= (PvDisplayIf)displays.firstElement();
		PvCameraIf camera= display.getCamera();
        // Each vertex is transformed by the camera's matrix for key 4; afterwards that matrix and
        // the one for key 128 are set to identity, so the view looks unchanged once the transform
        // is in the coordinates.
        PdMatrix cameraM= camera.getTransMatrix(4);
		int numVert= m_pointSet.getNumVertices();
		PdVector vertices[]= m_pointSet.getVertices();
		// One scratch vector is reused, because writing straight into vertices[vi] would overwrite
		// the input while it is still being read.
		PdVector vert= new PdVector(m_pointSet.getDimOfVertices());
		for(int vi=0; vi<numVert; vi++) {
			vert.leftMultAffin(cameraM, vertices[vi], true);
			vertices[vi].copy(vert);
		}	cameraM.setIdentity();
			camera.setTransMatrix(4, cameraM);
			camera.setTransMatrix(128, cameraM);
		} break;
	case  MTHD_APPLY_MODELING_MATRIX: 
		m_pointSet.applyModelingMatrix();
		break;
	case  MTHD_APPLY_AMBIENT_MATRIX: 
		m_pointSet.applyAmbientMatrix();
		break;
	case  MTHD_PROJECT_FROM_AMBIENT_SPACE: 
		m_pointSet.projectFromAmbientSpace();
		break;
	case  MTHD_SHOW_VERTEX_OUTLINE: 
        m_pointSet.showVertexOutline( !m_pointSet.isShowingVertexOutline());
		break;
	case MTHD_CONVERT_POINTSET:
	case MTHD_CONVERT_POLYGON:
	case MTHD_CONVERT_POLYGONSET:
	case MTHD_CONVERT_ELEMENTSET: {
		Class type= m_pointSet.getClass();
		// Converting to the class the geometry already has does nothing; each Class is looked up
		// by name once and cached in a static field.
		if(mthd == MTHD_CONVERT_ELEMENTSET
		&& type == (classPgElementSet != null ? classPgElementSet : (classPgElementSet = classForName("jv.geom.PgElementSet"))))
			return true;
		if(mthd == MTHD_CONVERT_POLYGONSET
		&& type == (classPgPolygonSet != null ? classPgPolygonSet : (classPgPolygonSet = classForName("jv.geom.PgPolygonSet"))))
			return true;
		if(mthd == MTHD_CONVERT_POLYGON
		&& type == (classPgPolygon != null ? classPgPolygon : (classPgPolygon = classForName("jv.geom.PgPolygon"))))
			return true;
		if(mthd == MTHD_CONVERT_POINTSET
		&& type == (classPgPointSet != null ? classPgPointSet : (classPgPointSet = classForName("jv.geom.PgPointSet"))))
			return true;

		// The new geometry is built from the JVX source of the current one, so vertices and other
		// data carry over; the show flags set below decide what the new geometry displays.
		int dimension= m_pointSet.getDimOfVertices();
		PgGeometry geomNew= null;
		PgJvxSrc jvx= m_pointSet.getJvx();
		// Take vertices of existing geometry.
		if(mthd == MTHD_CONVERT_POINTSET) {
			jvx.showVertices(true);
			geomNew= new PgPointSet(dimension);
			geomNew.setJvx(jvx);
		} else if(mthd == MTHD_CONVERT_POLYGON) {
			jvx.showPolygons(true);
			PgPolygon polygon= new PgPolygon(dimension);
			geomNew= polygon;
			geomNew.setJvx(jvx);
			// From an element set, edge color and size carry over to the polygon; size maps as
			// 2*s-1, so an edge size of 2 gives 3.
			if(type == (classPgElementSet != null ? classPgElementSet : (classPgElementSet = classForName("jv.geom.PgElementSet")))) {
				PgElementSet elemSet= (PgElementSet)m_pointSet;
				polygon.setGlobalEdgeColor(elemSet.getGlobalEdgeColor());
				polygon.setGlobalEdgeSize(2.*elemSet.getGlobalEdgeSize()-1.0);
			}
		} else if(mthd == MTHD_CONVERT_POLYGONSET) {
			jvx.showPolygons(true);
			PgPolygonSet polySet= new PgPolygonSet(dimension);
			geomNew= polySet;
			geomNew.setJvx(jvx);
			if(type == (classPgElementSet != null ? classPgElementSet : (classPgElementSet = classForName("jv.geom.PgElementSet")))) {
				PgElementSet elemSet= (PgElementSet)m_pointSet;
				// Each edge star becomes a two-vertex polygon; with no edge list the conversion
				// stops and the displays are left unchanged.
				PgEdgeStar[] edges= elemSet.makeEdgeStars();
				if(edges == null) {
					PsDebug.warning("missing edge list");
					return false;	}
				polySet.setNumPolygons(edges.length);
				for(int ei=0; ei<edges.length; ei++)
					polySet.setPolygon(ei, edges[ei].getVertexInd(0), edges[ei].getVertexInd(1));
				polySet.setGlobalPolygonColor(elemSet.getGlobalEdgeColor());
				polySet.setGlobalPolygonSize(2.*elemSet.getGlobalEdgeSize()-1.0);
			}
		} else if(mthd == MTHD_CONVERT_ELEMENTSET) {
			geomNew= new PgElementSet(dimension);
			geomNew.setJvx(jvx);
		}

		// In each display the new geometry is added and selected before the old one is removed, so
		// the display always holds a geometry to select.
		Enumeration displays= m_pointSet.getDisplays();
		while(displays != null && displays.hasMoreElements()) {
			PvDisplayIf display= (PvDisplayIf)displays.nextElement();
			display.addGeometry(geomNew);
			display.selectGeometry(geomNew);
			display.removeGeometry(m_pointSet);
			display.update(display);
		}	} break;
	default:
		// Reached by labels whose index has no case here, for example the add texture entry.
		PsDebug.warning("method string = "+method+" does not match a constant");
		return false;
	}	return true;
}

/**
 * Update point set menu items. Is called from displays view menu.
 */
public boolean update(Object event) {
	// Only reacts to events from its own point set; for anything else it returns false and the
	// base menu is not updated.
	if(event != null && event == m_pointSet) {
		// Set index label flag.
		String menuName= PsConfig.getMessage(21049);
		if(hasMenu(menuName)) {
			CheckboxMenuItem cbItem;
			cbItem= (CheckboxMenuItem)getMenuItem(menuName, m_pointSetMethod[MTHD_ENABLE_INDEX_LABELS]);
			// Each checkbox is flipped only when it differs from the point set state, so the menu
			// follows changes made elsewhere without extra item events.
			if(cbItem != null && cbItem.getState() != m_pointSet.isEnabledIndexLabels())
				cbItem.setState( !cbItem.getState());
			cbItem= (CheckboxMenuItem)getMenuItem(menuName, m_pointSetMethod[MTHD_IGNORE_DEPTHCUE]);
			if(cbItem != null && cbItem.getState() != m_pointSet.getState(150))
				cbItem.setState( !cbItem.getState());
			cbItem= (CheckboxMenuItem)getMenuItem(menuName, m_pointSetMethod[MTHD_SHOW_VERTEX_OUTLINE]);
			if(cbItem != null && cbItem.getState() != m_pointSet.isShowingVertexOutline())
				cbItem.setState( !cbItem.getState());
			cbItem= (CheckboxMenuItem)getMenuItem(menuName, m_pointSetMethod[MTHD_SHOW_VERTEX_LABELS]);
			if(cbItem != null && cbItem.getState() != m_pointSet.isShowingVertexLabels())
				cbItem.setState( !cbItem.getState());
			cbItem= (CheckboxMenuItem)getMenuItem(menuName, m_pointSetMethod[MTHD_SHOW_MARKED_VERTICES]);
			if(cbItem != null && cbItem.getState() != m_pointSet.isShowingTaggedVertices())
				cbItem.setState( !cbItem.getState());
			cbItem= (CheckboxMenuItem)getMenuItem(menuName, m_pointSetMethod[MTHD_SHOW_VERTEX_NORMAL_ARROW]);
			if(cbItem != null && cbItem.getState() != m_pointSet.isShowingVertexNormalArrow())
				cbItem.setState( !cbItem.getState());
			cbItem= (CheckboxMenuItem)getMenuItem(menuName, m_pointSetMethod[MTHD_SHOW_VECTOR_ARROWS]);
			if(cbItem != null && cbItem.getState() != m_pointSet.isShowingVectorArrows())
				cbItem.setState( !cbItem.getState());
			cbItem= (CheckboxMenuItem)getMenuItem(menuName, m_pointSetMethod[MTHD_SHOW_VERTEX_TEXTURE]);
			if(cbItem != null && cbItem.getState() != m_pointSet.isShowingVertexTexture())
				cbItem.setState( !cbItem.getState());
		}
		menuName= PsConfig.getMessage(21052);
		if(hasMenu(menuName)) {
			CheckboxMenuItem cbItem= (CheckboxMenuItem)getMenuItem(menuName, m_pointSetMethod[MTHD_SHOW_GLOBAL_VERTEX_COLOR]);
			if(cbItem != null) {
				// The global color item is enabled only while vertex colors exist, and its check
				// is the inverse of showing vertex colors.
				if(cbItem.isEnabled() != m_pointSet.hasVertexColors())
					cbItem.setEnabled( !cbItem.isEnabled());
				if(cbItem.getState() != !m_pointSet.isShowingVertexColors())
					cbItem.setState(!cbItem.getState());
		}	}

		return super.update(event);
	}	return false;
}

/**
 * Load a class by name, a missing class is rethrown as error.
 */
private static Class classForName(String className) {
	// Class.forName keeps these geometry classes from being linked until a conversion needs them;
	// a missing class turns into an error, not a checked exception.
	try { return Class.forName(className); }
	catch(ClassNotFoundException e) {
		throw new NoClassDefFoundError(e.getMessage());
	}
}

/**
 * Initialize menus for the given point set.
 */
public void init(PsObject parent) {
	super.init(parent);
	// The parent must be a PgPointSet; any other type fails this cast.
	m_pointSet= (PgPointSet)parent;
	MenuItem mi;
	Menu m;

	// Point Set Menu.
	String menuName= PsConfig.getMessage(21048);
	addMenu(menuName);
	addMenuItem(menuName, m_pointSetMethod[MTHD_PRINT_FVECTOR   ]);
	addMenuItem(menuName, m_pointSetMethod[MTHD_CONVERT_POINTSET]);
	addMenuItem(menuName, m_pointSetMethod[MTHD_CONVERT_POLYGON]);
	addMenuItem(menuName, m_pointSetMethod[MTHD_CONVERT_POLYGONSET]);
	addMenuItem(menuName, m_pointSetMethod[MTHD_CONVERT_ELEMENTSET]);

	// View Menu.
	menuName= PsConfig.getMessage(21049);
	addMenu(menuName);
	// Checkbox items start from the current point set state; update keeps them in step later.
	addMenuItem(menuName, m_pointSetMethod[MTHD_ENABLE_INDEX_LABELS], m_pointSet.isEnabledIndexLabels());
	addMenuItem(menuName, m_pointSetMethod[MTHD_IGNORE_DEPTHCUE    ], m_pointSet.getState(150));
	m= getMenu(menuName); m.addSeparator();
	addMenuItem(menuName, m_pointSetMethod[MTHD_SHOW_VERTEX_LABELS  ], m_pointSet.isShowingVertexLabels());
	addMenuItem(menuName, m_pointSetMethod[MTHD_SHOW_VERTEX_OUTLINE ], m_pointSet.isShowingVertexOutline());
	addMenuItem(menuName, m_pointSetMethod[MTHD_SHOW_MARKED_VERTICES], m_pointSet.isShowingTaggedVertices());
	m= getMenu(menuName); m.addSeparator();
	addMenuItem(menuName, m_pointSetMethod[MTHD_SHOW_VERTEX_NORMAL_ARROW], m_pointSet.isShowingVertexNormalArrow());
	addMenuItem(menuName, m_pointSetMethod[MTHD_SHOW_VECTOR_ARROWS     ], m_pointSet.isShowingVectorArrows());

	// Marking Menu.
	menuName= PsConfig.getMessage(21050);
	addMenu(menuName);
	addMenuItem(menuName, m_pointSetMethod[MTHD_MARK_VERTICES    ]);
	addMenuItem(menuName, m_pointSetMethod[MTHD_MARK_ALL_VERTICES]);
	addMenuItem(menuName, m_pointSetMethod[MTHD_UNMARK_VERTICES  ]);
	addMenuItem(menuName, m_pointSetMethod[MTHD_UNMARK_ALL_VERTICES]);
	addMenuItem(menuName, m_pointSetMethod[MTHD_INVERT_VERTEX_MARKS]);

	// Remove Menu.
	menuName= PsConfig.getMessage(21051);
	addMenu(menuName);
	addMenuItem(menuName, m_pointSetMethod[MTHD_REMOVE_MARKED_VERTICES]);
	addMenuItem(menuName, m_pointSetMethod[MTHD_REMOVE_VERTEX_COLORS  ]);
	addMenuItem(menuName, m_pointSetMethod[MTHD_REMOVE_VERTEX_NORMALS  ]);
	addMenuItem(menuName, m_pointSetMethod[MTHD_REMOVE_VECTOR_FIELDS  ]);
	addMenuItem(menuName, m_pointSetMethod[MTHD_REMOVE_TEXTURE        ]);

	// Point Colors Menu.
	menuName= PsConfig.getMessage(21052);
	m= addMenu(menuName);
	// Checked means vertex colors are not shown, so one global color is used; the item is disabled
	// while there are no vertex colors.
	mi= addMenuItem(menuName, m_pointSetMethod[MTHD_SHOW_GLOBAL_VERTEX_COLOR], !m_pointSet.isShowingVertexColors());
	if(!m_pointSet.hasVertexColors())
		mi.setEnabled(false);
	m.addSeparator();
	addMenuItem(menuName, m_pointSetMethod[MTHD_VERTEX_COLOR_FROM_XYZ  ]);
	addMenuItem(menuName, m_pointSetMethod[MTHD_VERTEX_COLOR_FROM_Z    ]);
	addMenuItem(menuName, m_pointSetMethod[MTHD_VERTEX_COLOR_FROM_Z_HUE]);
	addMenuItem(menuName, m_pointSetMethod[MTHD_VERTEX_COLOR_FROM_VECTOR]);

	// Texture Menu.
	menuName= PsConfig.getMessage(21054);
	addMenu(menuName);
	addMenuItem(menuName, m_pointSetMethod[MTHD_MAKE_VERTEX_TEXTURE_XY ]);
	addMenuItem(menuName, m_pointSetMethod[MTHD_MAKE_VERTEX_TEXTURE_XZ ]);
	addMenuItem(menuName, m_pointSetMethod[MTHD_MAKE_VERTEX_TEXTURE_YZ ]);
	addMenuItem(menuName, m_pointSetMethod[MTHD_MAKE_VERTEX_TEXTURE_CYL]);
	addMenuItem(menuName, m_pointSetMethod[MTHD_MAKE_VERTEX_TEXTURE_SPH]);

	// Manipulate Menu.
	menuName= PsConfig.getMessage(21053);
	m= addMenu(menuName);
	addMenuItem(menuName, m_pointSetMethod[MTHD_INCREMENT_DIMENSION    ]);
	addMenuItem(menuName, m_pointSetMethod[MTHD_DECREMENT_DIMENSION    ]);
	addMenuItem(menuName, m_pointSetMethod[MTHD_APPLY_CAMERA_MATRIX   ]);
	addMenuItem(menuName, m_pointSetMethod[MTHD_APPLY_MODELING_MATRIX ]);
	addMenuItem(menuName, m_pointSetMethod[MTHD_APPLY_AMBIENT_MATRIX  ]);
	m.addSeparator();

	addMenuItem(menuName, m_pointSetMethod[MTHD_PROJECT_FROM_AMBIENT_SPACE]);
	addMenuItem(menuName, m_pointSetMethod[MTHD_PROJECT_TO_SPHERE ]);
	addMenuItem(menuName, m_pointSetMethod[MTHD_MOVE_TO_ORIGIN    ]);
	addMenuItem(menuName, m_pointSetMethod[MTHD_FLIP_ORIENTATION  ]);

	menuName= PsConfig.getMessage(21110);
	addMenu(menuName);	// empty menu
}

/**
 * Make sure the point set has a texture. If it has none, a default
 * texture is created. Element textures of element sets are removed.
 * @return always true.
 */
private boolean assureTexture() {
	// Element textures are removed so vertex texture coordinates take over.
	if(m_pointSet instanceof PgElementSet)
		((PgElementSet)m_pointSet).setElementTextures(null);
	PgTexture texture= m_pointSet.getTexture();
	boolean newTexture= texture == null;
	if(newTexture)
		texture= new PgTexture();
	// With no image name, the JavaView logo from the code base is the default; failing to load
	// only warns, and the caller still goes on.
	if(texture.getImageName() == null)
		texture.setImageName(PsConfig.getCodeBase() + PsConfig.getJavaViewLogo());
	if(texture.getImage() == null)
		if(texture.loadImage(null) == null)		
			PsDebug.warning("loading default texture failed, use texture panel.");
	// Only a newly made texture is attached; an existing one was changed in place.
	if(newTexture)
		m_pointSet.setTexture(texture);
	// Open texture panel.
	if(getViewer() != null)
		getViewer().showPanel(15);
	return true;
}

}
