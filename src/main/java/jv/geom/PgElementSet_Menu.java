/*
 * Builds and drives the element-set menus. init is called with the owning PgElementSet after the
 * parent point-set menu is set up; it stores that set and adds items to several menus, each
 * labelled by an entry of m_elementSetMethod. When an item is chosen, applyMethod first offers the
 * title to the point-set menu, then maps the title back to its array index and runs the matching
 * operation on m_elementSet. update re-reads the set's display flags and brings each check box's
 * enabled and checked state in line before passing the event up. The MTHD_ constants, the title
 * array and the switch cases all share one index space.
 */
package jv.geom;

import java.awt.CheckboxMenuItem;
import java.awt.MenuItem;
import java.util.Enumeration;

import jv.object.PsConfig;
import jv.object.PsDebug;
import jv.object.PsObject;
import jv.objectGui.PsMethodMenu;
import jv.project.PgJvxSrc;
import jv.project.PvDisplayIf;
import jv.vecmath.PiVector;

/**
* The menu of the element set.
*/
public class PgElementSet_Menu extends PgPointSet_Menu {

	/**
	* Constants to refer to the methods.
	*/
	final static public int		MTHD_CLOSE_BOUNDARY = 						0;
	/**
	 * Each constant is the position of its title in m_elementSetMethod, so the constants must stay
	 * consecutive from 0 and in step with that array, which holds 61 titles for indices 0 through
	 * 60.
	 */
	final static public int		MTHD_CONSTRAIN_BOUNDARY = 					1;
	final static public int		MTHD_CHECK_NEIGHBOUR = 						2;
	final static public int		MTHD_MAKE_NEIGHBOUR = 						3;
	final static public int		MTHD_MAKE_VERTEX_NORMALS = 					4;
	final static public int		MTHD_MAKE_ELEMENT_NORMALS = 				5;
	final static public int		MTHD_REMOVE_UNUSED_VERTICES = 				6;
	/**
	 * The title at this index carries a literal " (n)" suffix, and the one for
	 * MTHD_UNMARK_ELEMENTS carries " (shift-u)"; the suffix is part of the string that applyMethod
	 * matches.
	 */
	final static public int		MTHD_MARK_ELEMENTS = 						7;
	final static public int		MTHD_UNMARK_ELEMENTS = 						8;
	final static public int		MTHD_REMOVE_MARKED_ELEMENTS = 				9;
	final static public int		MTHD_SHOW_MARKED_ELEMENTS = 				10;
	final static public int		MTHD_MARK_EDGES = 							11;
	final static public int		MTHD_UNMARK_EDGES = 						12;
	final static public int		MTHD_REMOVE_MARKED_EDGES = 					13;
	final static public int		MTHD_SHOW_MARKED_EDGES = 					14;
	final static public int		MTHD_MARK_BOUNDARIES = 						15;
	final static public int		MTHD_UNMARK_BOUNDARIES = 					16;
	final static public int		MTHD_REMOVE_MARKED_BOUNDARIES = 			17;
	final static public int		MTHD_SHOW_MARKED_BOUNDARIES = 				18;
	final static public int		MTHD_SHOW_BACKFACE = 						19;
	final static public int		MTHD_COMPUTE_AREA = 						20;
	final static public int		MTHD_COMPUTE_VOLUME = 						21;
	final static public int		MTHD_COMPUTE_L2NORM = 						22;
	final static public int		MTHD_TRIANGULATE = 							23;
	final static public int		MTHD_FLIP_EDGES = 							24;
	final static public int		MTHD_REFINE_INTO_FOUR = 					25;
	final static public int		MTHD_PRINT_EDGE_LIST = 						26;
	final static public int		MTHD_PRINT_BND_LIST = 						27;
	final static public int		MTHD_SHOW_GLOBAL_ELEMENT_COLOR = 			28;
	final static public int		MTHD_MAKE_ELEMENT_COLOR_FROM_XYZ = 			29;
	final static public int		MTHD_MAKE_ELEMENT_COLOR_FROM_Z = 			30;
	final static public int		MTHD_MAKE_ELEMENT_COLOR_FROM_Z_HUE =		31;
	final static public int		MTHD_SHOW_EDGE_LABELS = 					32;
	final static public int		MTHD_SHOW_ELEMENT_LABELS = 					33;
	final static public int		MTHD_SHOW_GLOBAL_ELEMENT_BACK_COLOR = 		34;
	final static public int		MTHD_SHOW_FRONT_COLOR_ON_BACK = 			35;
	final static public int		MTHD_SHOW_ELEMENT_NORMAL_ARROW = 			36;
	final static public int		MTHD_RESET_BOUNDARY_NORMALS = 				37;
	final static public int		MTHD_SHOW_ELEMENT_TEXTURE = 				38;
	final static public int		MTHD_MARK_ALL_ELEMENTS = 					39;
	final static public int		MTHD_UNMARK_ALL_ELEMENTS = 					40;
	final static public int		MTHD_REMOVE_ELEMENT_COLORS = 				41;	
	final static public int		MTHD_REMOVE_ELEMENT_NORMALS = 				42;
	final static public int		MTHD_REMOVE_ELEMENT_TEXTURE = 				43;
	final static public int		MTHD_ELEMENT_FROM_VERTEX_TEXTURE = 			44;
	final static public int		MTHD_INVERT_ELEMENT_MARKS = 				45;
	final static public int		MTHD_SHOW_SILHOUETTE = 						46;
	final static public int		MTHD_REMOVE_BOUNDARY = 						47;
	/**
	 * From index 48 on, titles no longer come from message 21000 plus the index: 48 takes 21193,
	 * and the numbers that follow are out of order. Only the position in the array ties a title to
	 * its constant.
	 */
	final static public int		MTHD_REMOVE_MARKED_VERTICES_KEEP_E =		48;
	final static public int		MTHD_REMOVE_MARKED_ELEMENTS_KEEP_V =		49;
	final static public int		MTHD_SHOW_GLOBAL_EDGE_COLOR = 				50;
	final static public int		MTHD_EDGE_COLOR_FROM_ELEMENT = 				51;
	final static public int		MTHD_EDGE_COLOR_FROM_VERTEX = 				52;
	final static public int		MTHD_MAKE_VERTEX_COLOR_FROM_ELEMENT = 		53;
	final static public int		MTHD_MAKE_ELEMENT_COLOR_FROM_VERTEX = 		54;
	final static public int		MTHD_SHOW_GOURAUD_SHADING = 				55;
	final static public int		MTHD_SHOW_EDGE_SHADING = 					56;
	final static public int		MTHD_SHOW_ELEMENT_SHADING = 				57;
	final static public int		MTHD_SHOW_ELEMENT_COLOR_FROM_VERTEX = 		58;
	final static public int		MTHD_REMOVE_ELEMENT_BACK_COLORS =			59;
	/**
	 * Highest index in use; a new constant needs a new title appended at the same position in
	 * m_elementSetMethod.
	 */
	final static public int		MTHD_EXTRACT_BOUNDARY_POLYGONS = 			60;

	/**
	* Method titles.
	*/	
	public String[] m_elementSetMethod = {
			PsConfig.getMessage(21000),
			PsConfig.getMessage(21001),
			PsConfig.getMessage(21002),
			PsConfig.getMessage(21003),
			PsConfig.getMessage(21004),
			PsConfig.getMessage(21005),
			PsConfig.getMessage(21006),
			PsConfig.getMessage(21007)+" "+"(n)",
			PsConfig.getMessage(21008)+" "+"(shift-u)",
			PsConfig.getMessage(21009),
			PsConfig.getMessage(21010),
			PsConfig.getMessage(21011),
			PsConfig.getMessage(21012),
			PsConfig.getMessage(21013),
			PsConfig.getMessage(21014),
			PsConfig.getMessage(21015),
			PsConfig.getMessage(21016),
			PsConfig.getMessage(21017),
			PsConfig.getMessage(21018),
			PsConfig.getMessage(21019),
			PsConfig.getMessage(21020),
			PsConfig.getMessage(21021),
			PsConfig.getMessage(21022),
			PsConfig.getMessage(21023),
			PsConfig.getMessage(21024),
			PsConfig.getMessage(21025),
			PsConfig.getMessage(21026),
			PsConfig.getMessage(21027),
			PsConfig.getMessage(21028),
			PsConfig.getMessage(21029),
			PsConfig.getMessage(21030),
			PsConfig.getMessage(21031),
			PsConfig.getMessage(21032),
			PsConfig.getMessage(21033),
			PsConfig.getMessage(21034),
			PsConfig.getMessage(21035),
			PsConfig.getMessage(21036),
			PsConfig.getMessage(21037),
			PsConfig.getMessage(21038),
			PsConfig.getMessage(21039),
			PsConfig.getMessage(21040),
			PsConfig.getMessage(21041),
			PsConfig.getMessage(21042),
			PsConfig.getMessage(21043),
			PsConfig.getMessage(21044),
			PsConfig.getMessage(21045),
			PsConfig.getMessage(21046),
			PsConfig.getMessage(21047),
			PsConfig.getMessage(21193),
			PsConfig.getMessage(21194),
			PsConfig.getMessage(21196),
			PsConfig.getMessage(21197),
			PsConfig.getMessage(21208),
			PsConfig.getMessage(21198),
			PsConfig.getMessage(21199),
			PsConfig.getMessage(21200),
			PsConfig.getMessage(21207),
			PsConfig.getMessage(21201),
			PsConfig.getMessage(21202),
			PsConfig.getMessage(21133),
			PsConfig.getMessage(21227)
	};

	/**
	* Base element set.
	*/
	protected PgElementSet			m_elementSet;

	/** 
	* Apply the method specified by method ID.
	*/
	public boolean applyMethod(String id) {
		
		// If the method is from the parent it is handled there.
		if (super.applyMethod(id)) return true;
		// getIndexOfMethod looks the title up in m_elementSetMethod; -1 means the title is not one
		// of this class's, and false tells the caller it was not handled.
		int method = PsMethodMenu.getIndexOfMethod(m_elementSetMethod, id);
		switch (method) {
			case -1:
				return false;
			default:
				// Reached by a title that is in the array but whose index has no case below, such
				// as MTHD_MARK_EDGES (11) or MTHD_REFINE_INTO_FOUR (25); an error is logged and
				// the call reports not handled.
				PsDebug.error("method string = "+id+" does not match a constant", this); 
				return false;
			// Tag 1 is toggled on each element. It is the same tag that MTHD_MARK_ALL_ELEMENTS
			// sets, MTHD_UNMARK_ALL_ELEMENTS clears and the marked-element removal reads.
			case MTHD_INVERT_ELEMENT_MARKS: {
				// The loop is bounded by getNumElements(), so on an empty set it does nothing and
				// the call still returns true.
				int ne = m_elementSet.getNumElements();
				for (int i = 0; i < ne; ++i) {
					if (m_elementSet.getElement(i).hasTag(1)) 
						m_elementSet.getElement(i).clearTag(1);
					else m_elementSet.getElement(i).setTag(1);
				}
				} break;
			case MTHD_MARK_ALL_ELEMENTS: {
				int ne = m_elementSet.getNumElements();
				for (int i = 0; i < ne; ++i) {
					m_elementSet.getElement(i).setTag(1);
				}
				} break;
			case MTHD_UNMARK_ALL_ELEMENTS: {
				int ne = m_elementSet.getNumElements();
				for (int i = 0; i < ne; ++i) {
					m_elementSet.getElement(i).clearTag(1);
				}
				} break;
			case MTHD_CLOSE_BOUNDARY :
				m_elementSet.close();
				break;
			case MTHD_CONSTRAIN_BOUNDARY : {
				// With no boundary there is nothing to constrain; this return skips the shared
				// return at the end but gives the same result.
				if (m_elementSet.hasBoundary() == false) return true;
				PgBndPolygon bndList[] = m_elementSet.getBoundaries();
				for (int i=0; i<bndList.length; i++) {
					// Because && short-circuits, constrain() is never called on a boundary that
					// carries tag 2. A failed constrain only logs a warning with the boundary
					// index, and the loop goes on to the remaining boundaries.
					if (!bndList[i].hasTag(2) && !bndList[i].constrain()) {
						PsDebug.warning("constrain failed on bnd = "+i);
					}
				}
				} break;
			// Both removal titles share this code; they differ only in the final
			// removeUnusedVertices call.
			case MTHD_REMOVE_MARKED_ELEMENTS_KEEP_V:
			case MTHD_REMOVE_MARKED_ELEMENTS : {
				PiVector element[] = m_elementSet.getElements();
				// Copies tag 1 onto tag 2 for each element, counting down from getNumElements()-1;
				// the count, not element.length, bounds the loop, and tag 1 is left set. Example:
				// with 4 elements of which 1 and 3 carry tag 1, only those two gain tag 2.
				for (int i = m_elementSet.getNumElements()-1; i>=0; i--) {
					if (element[i].hasTag(1)) {
						element[i].setTag(2);
					}
				}
				// Runs only after every element with tag 1 also carries tag 2.
				m_elementSet.removeMarkedElements();
				// Only the plain removal title also drops vertices that no element uses any more;
				// the KEEP_V title leaves all vertices in place.
				if (method == MTHD_REMOVE_MARKED_ELEMENTS) 
					m_elementSet.removeUnusedVertices(); 
				} break;
			case MTHD_REMOVE_BOUNDARY : {
				m_elementSet.removeBoundaries();
				} break;
				
			case MTHD_REMOVE_UNUSED_VERTICES :
				m_elementSet.removeUnusedVertices();
				break;
			case MTHD_MARK_ELEMENTS : {
				// Puts each display of the set into major mode 10. No element tag changes here,
				// and when getDisplays gives null the loop guard leaves everything unchanged.
				Enumeration e = m_elementSet.getDisplays();
				while (e != null && e.hasMoreElements()) {
					((PvDisplayIf)e.nextElement()).setMajorMode(10);
				}
				} break;
			// Same walk over the displays as above, but with major mode 11.
			case MTHD_UNMARK_ELEMENTS : {
				Enumeration e = m_elementSet.getDisplays();
				while (e != null && e.hasMoreElements()) {
					((PvDisplayIf)e.nextElement()).setMajorMode(11);
				}
				} break;
			case MTHD_SHOW_MARKED_ELEMENTS :
				// The show cases in this switch read the current flag and set its negation, so
				// each choice flips the state; update later brings the matching check box in line.
				m_elementSet.showTaggedElements(!m_elementSet.isShowingTaggedElements());
				break;
			case MTHD_SHOW_MARKED_EDGES :
				m_elementSet.showTaggedEdges(!m_elementSet.isShowingTaggedEdges());
				break;
			case MTHD_SHOW_MARKED_BOUNDARIES :
				m_elementSet.showTaggedBoundaries(!m_elementSet.isShowingTaggedBoundaries());
				break;
			case MTHD_SHOW_BACKFACE :
				m_elementSet.showBackface(!m_elementSet.isShowingBackface());
				break;
			case MTHD_PRINT_EDGE_LIST :
				// A header line with the set's name comes first, then the edge list as one
				// message.
				PsDebug.message(PsConfig.getMessage(33019)+" = "+ m_elementSet.getName());
				PsDebug.message(m_elementSet.printEdgeList());
				break;
			case MTHD_PRINT_BND_LIST:
				PsDebug.message(PsConfig.getMessage(33020)+" = "+ m_elementSet.getName());
				// A null or empty boundary list prints a single line, and this break leaves the
				// switch, so the method still returns true.
				if (m_elementSet.m_bndList == null || m_elementSet.m_bndList.length == 0) {
					PsDebug.message("\t "+PsConfig.getMessage(33021));
					break;
				}
				for (int i=0; i<m_elementSet.m_bndList.length; i++) {
					// A boundary with tag 2 prints a fixed message in place of its contents; every
					// other boundary prints its index line followed by its toString().
					if (m_elementSet.m_bndList[i].hasTag(2))
						PsDebug.message("\t "+PsConfig.getMessage(33022)+"["+i+"] = "+
										PsConfig.getMessage(33023));
					else {
						PsDebug.message("\t "+PsConfig.getMessage(33022)+"["+i+"] = ");	
						PsDebug.message(m_elementSet.m_bndList[i].toString());
					}
				}
				break;
			// Area, volume and L2 norm each print a header with the set's name and then the value
			// computed by the set, to debug output only; the geometry is not changed.
			case MTHD_COMPUTE_AREA:
				PsDebug.message(PsConfig.getMessage(33024)+" = "+ m_elementSet.getName());
				PsDebug.message("\t "+PsConfig.getMessage(33025)+" = "+
								m_elementSet.getArea());
				break;
			case MTHD_COMPUTE_VOLUME:
				PsDebug.message(PsConfig.getMessage(33026)+" = "+ m_elementSet.getName());
				PsDebug.message("\t "+PsConfig.getMessage(33027)+" = "+
								m_elementSet.getVolume());
				break;
			case MTHD_COMPUTE_L2NORM:
				PsDebug.message(PsConfig.getMessage(33028)+" = "+ m_elementSet.getName());
				PsDebug.message("\t "+PsConfig.getMessage(33029)+" = "+
								m_elementSet.getL2Norm());
				m_elementSet.getL2Matrix(null);
				break;
			case MTHD_TRIANGULATE: {
				PgElementSet.triangulate(m_elementSet);
				} break;
			case MTHD_CHECK_NEIGHBOUR :
				m_elementSet.checkNeighbour(true);
				break;
			case MTHD_MAKE_NEIGHBOUR :
				m_elementSet.makeNeighbour();
				break;
			case MTHD_MAKE_VERTEX_NORMALS : 
				// A false return only logs a warning; the call still counts as handled.
				if (!m_elementSet.makeVertexNormals()) 
					PsDebug.warning("cannot compute vertex normals."); 
				break;
			case MTHD_MAKE_ELEMENT_NORMALS :
				if (!m_elementSet.makeElementNormals()) 
					PsDebug.warning("cannot compute vertex normals."); 
				break;
			case MTHD_FLIP_EDGES :
				m_elementSet.flipEdges();
				break;
			case MTHD_SHOW_ELEMENT_LABELS :
				m_elementSet.showElementLabels(!m_elementSet.isShowingElementLabels());
				// Turning element labels on also switches element display on; turning them off
				// leaves element display as it was.
				if (m_elementSet.isShowingElementLabels()) {
					m_elementSet.showElements(true);
				}
				break;
			case MTHD_SHOW_EDGE_LABELS :
				m_elementSet.showEdgeLabels(!m_elementSet.isShowingEdgeLabels());
				break;
			case MTHD_SHOW_ELEMENT_NORMAL_ARROW :
				m_elementSet.showElementNormalArrow(!m_elementSet.isShowingElementNormalArrow());
				break;
			case MTHD_MAKE_ELEMENT_COLOR_FROM_XYZ :
				m_elementSet.makeElementColorsFromXYZ();
				// Once the new element colors are shown, the MTHD_SHOW_GLOBAL_ELEMENT_COLOR check
				// box is cleared, because that box is inverted: unchecked means element colors are
				// shown. A missing menu item is skipped.
				m_elementSet.showElementColors(true);
				// item is declared in this case without braces, so the next two cases reuse this
				// declaration; wrapping this case in braces would hide the variable from them.
				CheckboxMenuItem item = (CheckboxMenuItem) getMenuItem(PsConfig.getMessage(21052), m_elementSetMethod[MTHD_SHOW_GLOBAL_ELEMENT_COLOR]);
				if (item!=null) item.setState(false);
				break;
			case MTHD_MAKE_ELEMENT_COLOR_FROM_Z :
				m_elementSet.makeElementColorsFromZ();
				m_elementSet.showElementColors(true);
				// Same pattern as the XYZ case, assigning the item variable declared there before
				// use.
				item = (CheckboxMenuItem) getMenuItem(PsConfig.getMessage(21052), m_elementSetMethod[MTHD_SHOW_GLOBAL_ELEMENT_COLOR]);
				if (item!=null) item.setState(false);
				break;
			case MTHD_MAKE_ELEMENT_COLOR_FROM_Z_HUE :
				m_elementSet.makeElementColorsFromZHue();
				m_elementSet.showElementColors(true);
				item = (CheckboxMenuItem) getMenuItem(PsConfig.getMessage(21052), m_elementSetMethod[MTHD_SHOW_GLOBAL_ELEMENT_COLOR]);
				if (item!=null) item.setState(false);
				break;
			case MTHD_SHOW_GLOBAL_ELEMENT_BACK_COLOR : {
				// Element normals are made first if missing, then per-element back colors are
				// toggled.
				if (!m_elementSet.hasElementNormals()) m_elementSet.makeElementNormals();
				m_elementSet.showElementBackColors(!m_elementSet.isShowingElementBackColors());
				} break;
			case MTHD_SHOW_FRONT_COLOR_ON_BACK : {
				// Element normals are ensured before either back-color branch runs.
				if (!m_elementSet.hasElementNormals()) m_elementSet.makeElementNormals();
				CheckboxMenuItem backItem;
				// Taken when neither the single back color nor per-element back colors are shown:
				// the single back color is switched on and the MTHD_SHOW_GLOBAL_ELEMENT_BACK_COLOR
				// box is brought in line.
				if (!m_elementSet.isShowingElementBackColor() && !m_elementSet.isShowingElementBackColors()) {
					m_elementSet.showElementBackColor(true);
					backItem = (CheckboxMenuItem) getMenuItem(PsConfig.getMessage(21052), m_elementSetMethod[MTHD_SHOW_GLOBAL_ELEMENT_BACK_COLOR]);
					if (backItem != null) {
						// The box is enabled exactly when per-element back colors exist.
						if (backItem.isEnabled() != m_elementSet.hasElementBackColors())
							backItem.setEnabled(m_elementSet.hasElementBackColors());
						// With no per-element back colors the box is forced checked, which in its
						// inverted sense keeps per-element back colors off.
						if (!m_elementSet.hasElementBackColors())
							backItem.setState(true);
						// The box state is the negation of isShowingElementBackColors, so when the
						// two are equal the flag is set to !state. Example: back colors exist and
						// the box is unchecked (false); the flag is also false, so
						// showElementBackColors(true) is called.
						if (m_elementSet.isShowingElementBackColors() == backItem.getState())
							m_elementSet.showElementBackColors(!backItem.getState());
					}
				} else {
					// Otherwise both back-color modes are turned off, and the box is disabled if
					// it was enabled.
					m_elementSet.showElementBackColor(false);
					m_elementSet.showElementBackColors(false);
					backItem = (CheckboxMenuItem) getMenuItem(PsConfig.getMessage(21052), m_elementSetMethod[MTHD_SHOW_GLOBAL_ELEMENT_BACK_COLOR]);
					if (backItem != null && backItem.isEnabled())
						backItem.setEnabled(false);
				}
				} break;
			case MTHD_SHOW_GLOBAL_ELEMENT_COLOR : {
				m_elementSet.showElementColors(!m_elementSet.isShowingElementColors());
				} break;
			// Each remove case in this switch turns the matching display flag off and then sets
			// that data to null.
			case MTHD_REMOVE_ELEMENT_COLORS : {
				m_elementSet.showElementColors(false);
				m_elementSet.setElementColors(null);
				} break;
			case MTHD_REMOVE_ELEMENT_BACK_COLORS : {
				m_elementSet.showElementBackColors(false);
				m_elementSet.setElementBackColors(null);
				} break;
			case MTHD_RESET_BOUNDARY_NORMALS : {
				m_elementSet.resetBoundaryNormals();
				} break;
			case MTHD_SHOW_ELEMENT_TEXTURE : {
				m_elementSet.showElementTexture(!m_elementSet.isShowingElementTexture());
				} break;
			case MTHD_REMOVE_ELEMENT_NORMALS : {
				m_elementSet.showElementNormals(false);
				m_elementSet.setElementNormals(null);
				} break;
				
			case MTHD_ELEMENT_FROM_VERTEX_TEXTURE : {
				// Without vertex textures this case warns and returns false, reporting the title
				// as not handled, unlike the warning cases above, which still return true.
				if (!m_elementSet.hasVertexTextures()) {
					PsDebug.warning("missing vertex texture.");
					return false;
				}
				// makeElementFromVertexTexture runs while the vertex textures are still set; only
				// afterwards are they hidden and set to null.
				m_elementSet.makeElementFromVertexTexture();
				m_elementSet.showVertexTexture(false);
				m_elementSet.setVertexTextures(null);
				} break;
			// Turn vertexcolors from face colors.
				
			case MTHD_MAKE_VERTEX_COLOR_FROM_ELEMENT : {
				// After the vertex colors are made, vertex color display is switched on; the
				// element case below switches element color display on in the same way.
				m_elementSet.makeVertexFromElementColors();
				m_elementSet.showVertexColors(true);
				} break;
			case MTHD_MAKE_ELEMENT_COLOR_FROM_VERTEX : {
				// Make faces from vertexcolors.
				m_elementSet.makeElementFromVertexColors();
				m_elementSet.showElementColors(true);
				} break;
			case MTHD_SHOW_SILHOUETTE : {
				// The silhouette flag is a public field toggled directly, and element normals are
				// made only when it has just been turned on and none exist.
				m_elementSet.m_bShowSilhouette = !m_elementSet.m_bShowSilhouette;
				if (m_elementSet.m_bShowSilhouette && !m_elementSet.hasElementNormals())
					 m_elementSet.makeElementNormals();
				} break;
			case MTHD_EXTRACT_BOUNDARY_POLYGONS : {
				// Same empty check as the boundary listing: a null or empty list prints one line
				// and adds nothing to any display.
				if (m_elementSet.m_bndList == null|| m_elementSet.m_bndList.length == 0) {
					PsDebug.message("\t "+PsConfig.getMessage(33021));
				} else {
					int nb = m_elementSet.getNumBoundaries();
					int vDim = m_elementSet.getDimOfVertices();
					// One slot per boundary; the slot for a boundary with tag 2 stays null.
					PgPolygon [] polygon = new PgPolygon[nb];
					for (int i=0; i<nb; i++) {
						PgJvxSrc jvx;
						if (!m_elementSet.m_bndList[i].hasTag(2)) {
							// Each other boundary is turned into a new PgPolygon of the set's
							// vertex dimension through that boundary's JVX source.
							jvx = m_elementSet.m_bndList[i].getJvx();
							polygon[i] = new PgPolygon(vDim);
							polygon[i].setJvx(jvx);
						}
					}
					PvDisplayIf d;
					Enumeration e = m_elementSet.getDisplays();
					// Every display receives the same polygon objects, all nb slots in order, and
					// is updated once after its additions.
					while(e != null && e.hasMoreElements()) {
						d = (PvDisplayIf)e.nextElement();
						
						for (int i=0; i<nb; i++) d.addGeometry(polygon[i]);
						d.update(d);
					}
				}
				} break;
			case MTHD_EDGE_COLOR_FROM_ELEMENT : {
				m_elementSet.showEdgeColorFromElements(!m_elementSet.isShowingEdgeColorFromElements());
				} break;
			case MTHD_EDGE_COLOR_FROM_VERTEX : {
				m_elementSet.showEdgeColorFromVertices(!m_elementSet.isShowingEdgeColorFromVertices());
				} break;
			case MTHD_SHOW_ELEMENT_COLOR_FROM_VERTEX : {
				m_elementSet.showElementFromVertexColors(!m_elementSet.isShowingElementFromVertexColors());
				} break;
			case MTHD_SHOW_GLOBAL_EDGE_COLOR : {
				m_elementSet.showEdgeColors(!m_elementSet.isShowingEdgeColors());
				} break;
			case MTHD_SHOW_GOURAUD_SHADING : {
				m_elementSet.showSmoothLighting(!m_elementSet.isShowingSmoothLighting());
				// Vertex normals are made only when smooth lighting has just been turned on and
				// none exist; turning it off leaves the normals alone.
				if (m_elementSet.isShowingSmoothLighting() && !m_elementSet.hasVertexNormals())
					 m_elementSet.makeVertexNormals();
				} break;
			case MTHD_SHOW_EDGE_SHADING : {
				m_elementSet.showSmoothEdgeColors(!m_elementSet.isShowingSmoothEdgeColors());
				} break;
			case MTHD_SHOW_ELEMENT_SHADING : {
				m_elementSet.showSmoothElementColors(!m_elementSet.isShowingSmoothElementColors());
				} break;
		}
		// Every case that did not return earlier reports the title as handled.
		return true;
	}

	/**
	* Update the check-buttons that represent the on/off menu items.
	*/
	public boolean update(Object event) {
		// Only events that are this menu's own element set are handled; anything else, null
		// included, returns false without reaching the parent's update.
		if ((event == null) || (event != m_elementSet)) return false;
		
		String title = PsConfig.getMessage(21052);
		// Each block runs only if its menu exists, and each item lookup may also return null, in
		// which case that item is skipped.
		if (hasMenu(title) ) {
			MenuItem menuItem;
			CheckboxMenuItem checkItem;
			menuItem= getMenuItem(title, m_elementSetMethod[MTHD_SHOW_GLOBAL_EDGE_COLOR]);
			if (menuItem != null) {
				checkItem = (CheckboxMenuItem) menuItem;
				// Pattern for every item below: enabled and state are flipped only when they
				// differ from the target. For this box the target for enabled is that element,
				// edge or vertex colors exist.
				if (checkItem.isEnabled() != (m_elementSet.hasElementColors()
					|| m_elementSet.hasEdgeColors() || m_elementSet.hasVertexColors())) 
					checkItem.setEnabled(!checkItem.isEnabled());
				// Inverted box: the target state is !isShowingEdgeColors, so showing edge colors
				// leaves it unchecked.
				if (checkItem.getState() != !m_elementSet.isShowingEdgeColors())
					checkItem.setState(!checkItem.getState());
			}	
			menuItem= getMenuItem(title, m_elementSetMethod[MTHD_EDGE_COLOR_FROM_ELEMENT]);
			if (menuItem != null) {
				checkItem = (CheckboxMenuItem) menuItem;
				// Enabled only while edge colors are shown and element colors exist.
				if (checkItem.isEnabled() != (m_elementSet.isShowingEdgeColors()&&m_elementSet.hasElementColors())) 
					checkItem.setEnabled(!checkItem.isEnabled());
				if (checkItem.getState() != m_elementSet.isShowingEdgeColorFromElements())
					checkItem.setState(!checkItem.getState());
			}	
			menuItem= getMenuItem(title, m_elementSetMethod[MTHD_EDGE_COLOR_FROM_VERTEX]);
			if (menuItem != null) {
				checkItem = (CheckboxMenuItem) menuItem;
				// Enabled only while edge colors are shown and vertex colors exist.
				if (checkItem.isEnabled() != (m_elementSet.isShowingEdgeColors()&&m_elementSet.hasVertexColors())) 
					checkItem.setEnabled(!checkItem.isEnabled());
				if (checkItem.getState() != m_elementSet.isShowingEdgeColorFromVertices())
					checkItem.setState(!checkItem.getState());
			}	
			menuItem= getMenuItem(title, m_elementSetMethod[MTHD_SHOW_EDGE_SHADING]);
			if (menuItem != null) {
				checkItem = (CheckboxMenuItem) menuItem;
				// Needs all three: edge colors shown, edge colors taken from vertices, and vertex
				// colors present.
				if (checkItem.isEnabled() != 
					(m_elementSet.isShowingEdgeColors() && m_elementSet.isShowingEdgeColorFromVertices()&&m_elementSet.hasVertexColors()))
					checkItem.setEnabled(!checkItem.isEnabled());
				if (checkItem.getState() != m_elementSet.isShowingSmoothEdgeColors())
					checkItem.setState(!checkItem.getState());
			}	
			menuItem= getMenuItem(title, m_elementSetMethod[MTHD_SHOW_GLOBAL_ELEMENT_COLOR]);
			if (menuItem != null) {
				checkItem = (CheckboxMenuItem) menuItem;
				// Enabled when element or vertex colors exist. The state is inverted like the edge
				// color box: checked while element colors are not shown.
				if (checkItem.isEnabled() != 
					(m_elementSet.hasElementColors()  || m_elementSet.hasVertexColors()))
					checkItem.setEnabled(!checkItem.isEnabled());
				if (checkItem.getState() != !m_elementSet.isShowingElementColors())
					checkItem.setState(!checkItem.getState());
			}
			menuItem= getMenuItem(title, m_elementSetMethod[MTHD_SHOW_ELEMENT_COLOR_FROM_VERTEX]);
			if (menuItem != null) {
				checkItem = (CheckboxMenuItem) menuItem;
				// Enabled only while element colors are shown and vertex colors exist.
				if (checkItem.isEnabled() != (m_elementSet.isShowingElementColors()&&m_elementSet.hasVertexColors())) 
					checkItem.setEnabled(!checkItem.isEnabled());
				if (checkItem.getState() != m_elementSet.isShowingElementFromVertexColors())
					checkItem.setState(!checkItem.getState());
			}	
			menuItem= getMenuItem(title, m_elementSetMethod[MTHD_SHOW_GLOBAL_ELEMENT_BACK_COLOR]);
			if (menuItem != null) {
				checkItem = (CheckboxMenuItem) menuItem;
				// Enabled only while some back-color mode is on and per-element back colors exist.
				// The state is inverted against isShowingElementBackColors, the same sense that
				// applyMethod relies on.
				if (checkItem.isEnabled() != 
					((m_elementSet.isShowingElementBackColor() || m_elementSet.isShowingElementBackColors())
					&& (m_elementSet.hasElementBackColors())) )
					checkItem.setEnabled(!checkItem.isEnabled());
				if (checkItem.getState() != !m_elementSet.isShowingElementBackColors())
					checkItem.setState(!checkItem.getState());
			}
			menuItem= getMenuItem(title, m_elementSetMethod[MTHD_SHOW_FRONT_COLOR_ON_BACK]);
			if (menuItem != null) {
				checkItem = (CheckboxMenuItem) menuItem;
				// Checked when either back-color mode is on; its enabled state is not touched
				// here.
				if (checkItem.getState() !=(m_elementSet.isShowingElementBackColor() || m_elementSet.isShowingElementBackColors()))
					checkItem.setState(!checkItem.getState());
			}
			menuItem= getMenuItem(title, m_elementSetMethod[MTHD_SHOW_GOURAUD_SHADING]);
			if (menuItem != null) {
				checkItem = (CheckboxMenuItem) menuItem;
				// Only the state is synced; this box is never disabled.
				if (checkItem.getState() != m_elementSet.isShowingSmoothLighting())
					checkItem.setState(!checkItem.getState());
			}
			menuItem= getMenuItem(title, m_elementSetMethod[MTHD_SHOW_ELEMENT_SHADING]);
			if (menuItem != null) {
				checkItem = (CheckboxMenuItem) menuItem;
				// Enabled exactly while element colors are shown.
				if (checkItem.isEnabled() != (m_elementSet.isShowingElementColors())) 
					checkItem.setEnabled(!checkItem.isEnabled());
				if (checkItem.getState() != m_elementSet.isShowingSmoothElementColors())
					checkItem.setState(!checkItem.getState());
			}
		}
		// The boxes in this second menu are not inverted and never enabled or disabled; setState
		// takes the flag value directly.
		title = PsConfig.getMessage(21049);
		if (hasMenu(title) ) {
			MenuItem menuItem;
			CheckboxMenuItem checkItem;
			menuItem= getMenuItem(title, m_elementSetMethod[MTHD_SHOW_EDGE_LABELS]);
			if (menuItem != null) {
				checkItem = (CheckboxMenuItem) menuItem;
				if (checkItem.getState() != m_elementSet.isShowingEdgeLabels())
					checkItem.setState(m_elementSet.isShowingEdgeLabels());
			}	
			menuItem= getMenuItem(title, m_elementSetMethod[MTHD_SHOW_ELEMENT_LABELS]);
			if (menuItem != null) {
				checkItem = (CheckboxMenuItem) menuItem;
				if (checkItem.getState() != m_elementSet.isShowingElementLabels())
					checkItem.setState(m_elementSet.isShowingElementLabels());
			}	
			menuItem= getMenuItem(title, m_elementSetMethod[MTHD_SHOW_MARKED_ELEMENTS]);
			if (menuItem != null) {
				checkItem = (CheckboxMenuItem) menuItem;
				if (checkItem.getState() != m_elementSet.isShowingTaggedElements())
					checkItem.setState(m_elementSet.isShowingTaggedElements());
			}	
			menuItem= getMenuItem(title, m_elementSetMethod[MTHD_SHOW_ELEMENT_NORMAL_ARROW]);
			if (menuItem != null) {
				checkItem = (CheckboxMenuItem) menuItem;
				if (checkItem.getState() != m_elementSet.isShowingElementNormalArrow())
					checkItem.setState(m_elementSet.isShowingElementNormalArrow());
			}
			menuItem= getMenuItem(title, m_elementSetMethod[MTHD_SHOW_BACKFACE]);
			if (menuItem != null) {
				checkItem = (CheckboxMenuItem) menuItem;
				if (checkItem.getState() != m_elementSet.isShowingBackface())
					checkItem.setState(m_elementSet.isShowingBackface());
			}
			menuItem= getMenuItem(title, m_elementSetMethod[MTHD_SHOW_ELEMENT_TEXTURE]);
			if (menuItem != null) {
				checkItem = (CheckboxMenuItem) menuItem;
				if (checkItem.getState() != m_elementSet.isShowingElementTexture())
					checkItem.setState(m_elementSet.isShowingElementTexture());
			}
		}
		// The parent's update runs after both blocks, so point-set items are synced as well, and
		// its result is returned.
		return super.update(event);
	}

	/**
	* Creates the PgElementSetMenu.
	*/
	public void init(PsObject parent) {
		// Parent set-up runs first, before the cast and before any element-set item is added.
		super.init(parent);
		String menu;
		// The parent must be a PgElementSet; any other PsObject makes this cast throw
		// ClassCastException.
		m_elementSet = (PgElementSet) parent;
		
		// File menu
		menu = PsConfig.getMessage(21048);
		// Items added without a boolean are plain actions whose titles go straight to applyMethod.
		addMenuItem(menu, m_elementSetMethod[MTHD_PRINT_EDGE_LIST]);
		addMenuItem(menu, m_elementSetMethod[MTHD_PRINT_BND_LIST]);
		addMenuItem(menu, m_elementSetMethod[MTHD_COMPUTE_AREA]);
		addMenuItem(menu, m_elementSetMethod[MTHD_COMPUTE_VOLUME]);
		addMenuItem(menu, m_elementSetMethod[MTHD_COMPUTE_L2NORM]);
		addMenuItem(menu, m_elementSetMethod[MTHD_CHECK_NEIGHBOUR]);
		// View menu
		menu = PsConfig.getMessage(21049);
		// Items added with a boolean third argument are check boxes: update casts them to
		// CheckboxMenuItem, and the boolean seeds their checked state from the set.
		addMenuItem(menu, m_elementSetMethod[MTHD_SHOW_ELEMENT_NORMAL_ARROW], m_elementSet.isShowingElementNormalArrow());
		getMenu(menu).addSeparator();
		addMenuItem(menu, m_elementSetMethod[MTHD_SHOW_ELEMENT_LABELS], m_elementSet.isShowingElementLabels());
		addMenuItem(menu, m_elementSetMethod[MTHD_SHOW_MARKED_ELEMENTS], m_elementSet.isShowingTaggedElements());
		addMenuItem(menu, m_elementSetMethod[MTHD_SHOW_BACKFACE], m_elementSet.isShowingBackface());
		// The silhouette box is seeded from the public field; update does not resync it
		// afterwards.
		addMenuItem(menu, m_elementSetMethod[MTHD_SHOW_SILHOUETTE], m_elementSet.m_bShowSilhouette);
		addMenuItem(menu, m_elementSetMethod[MTHD_SHOW_EDGE_LABELS], m_elementSet.isShowingEdgeLabels());
		// Mark menu
		menu = PsConfig.getMessage(21050);
		getMenu(menu).addSeparator();
		addMenuItem(menu, m_elementSetMethod[MTHD_MARK_ELEMENTS]);
		addMenuItem(menu, m_elementSetMethod[MTHD_MARK_ALL_ELEMENTS]);
		addMenuItem(menu, m_elementSetMethod[MTHD_UNMARK_ELEMENTS]);
		addMenuItem(menu, m_elementSetMethod[MTHD_UNMARK_ALL_ELEMENTS]);
		addMenuItem(menu, m_elementSetMethod[MTHD_INVERT_ELEMENT_MARKS]);
		// Create Delete menu
		menu = PsConfig.getMessage(21051);
		// This menu is added before items go into it; the unused-vertices item is inserted at
		// position 1, and the rest are appended with separators between groups.
		addMenu(menu);
		insertMenuItem(1, menu, m_elementSetMethod[MTHD_REMOVE_UNUSED_VERTICES], null);
		getMenu(menu).addSeparator();
		addMenuItem(menu, m_elementSetMethod[MTHD_REMOVE_BOUNDARY]);
		getMenu(menu).addSeparator();
		addMenuItem(menu, m_elementSetMethod[MTHD_REMOVE_MARKED_ELEMENTS]);
		addMenuItem(menu, m_elementSetMethod[MTHD_REMOVE_MARKED_ELEMENTS_KEEP_V]);
		addMenuItem(menu, m_elementSetMethod[MTHD_REMOVE_ELEMENT_COLORS]);
		addMenuItem(menu, m_elementSetMethod[MTHD_REMOVE_ELEMENT_BACK_COLORS]);
		addMenuItem(menu, m_elementSetMethod[MTHD_REMOVE_ELEMENT_NORMALS]);
		// Color menu
		String colorMenuString = null;
		menu = PsConfig.getMessage(21052);
		addMenuItem(menu, m_elementSetMethod[MTHD_MAKE_VERTEX_COLOR_FROM_ELEMENT]); 
		getMenu(menu).addSeparator();

		colorMenuString = m_elementSetMethod[MTHD_SHOW_GLOBAL_EDGE_COLOR];
		// addMenuItem returns the item, so its enabled flag is set right after creation. This box
		// is seeded inverted, checked when edge colors are not shown, matching update.
		MenuItem menuItem = addMenuItem(menu, colorMenuString,  !m_elementSet.isShowingEdgeColors()); 
		menuItem.setEnabled(m_elementSet.hasElementColors() || m_elementSet.hasVertexColors());

		colorMenuString = m_elementSetMethod[MTHD_EDGE_COLOR_FROM_ELEMENT];
		menuItem = addMenuItem(menu, colorMenuString, m_elementSet.isShowingEdgeColorFromElements()); 
		menuItem.setEnabled(m_elementSet.isShowingEdgeColors() && m_elementSet.hasElementColors());

		colorMenuString = m_elementSetMethod[MTHD_EDGE_COLOR_FROM_VERTEX];
		// Seeded as the negation of showing edge colors from elements, and enabled only while edge
		// colors are shown and vertex colors exist.
		menuItem = addMenuItem(menu, colorMenuString, !m_elementSet.isShowingEdgeColorFromElements()); 
		menuItem.setEnabled(m_elementSet.isShowingEdgeColors() && m_elementSet.hasVertexColors());

		colorMenuString = m_elementSetMethod[MTHD_SHOW_EDGE_SHADING];
		menuItem = addMenuItem(menu, colorMenuString, m_elementSet.isShowingSmoothEdgeColors()); 
		menuItem.setEnabled(m_elementSet.isShowingEdgeColors() && m_elementSet.isShowingEdgeColorFromVertices()&&m_elementSet.hasVertexColors());
		
		getMenu(menu).addSeparator();

		colorMenuString = m_elementSetMethod[MTHD_SHOW_GLOBAL_ELEMENT_COLOR];
		// Inverted like the edge color box: checked while element colors are not shown.
		menuItem = addMenuItem(menu, colorMenuString,  !m_elementSet.isShowingElementColors()); 
		menuItem.setEnabled(m_elementSet.hasElementColors() || m_elementSet.hasVertexColors());
		
		colorMenuString = m_elementSetMethod[MTHD_SHOW_ELEMENT_COLOR_FROM_VERTEX];
		menuItem = addMenuItem(menu, colorMenuString, m_elementSet.isShowingElementFromVertexColors()); 
		menuItem.setEnabled(m_elementSet.isShowingElementColors() && m_elementSet.hasVertexColors());

		colorMenuString = m_elementSetMethod[MTHD_SHOW_ELEMENT_SHADING];
		menuItem = addMenuItem(menu, colorMenuString, m_elementSet.isShowingSmoothElementColors()); 
		menuItem.setEnabled(m_elementSet.isShowingElementColors() && ((m_elementSet.hasElementColors())
			 || m_elementSet.hasVertexColors()) );
		
		getMenu(menu).addSeparator();
		// isShow is true if either back-color mode is on; it seeds the front-on-back box and is
		// one of the two conditions for enabling the per-element back color box.
		boolean isShow = m_elementSet.isShowingElementBackColor() || m_elementSet.isShowingElementBackColors();
		colorMenuString = m_elementSetMethod[MTHD_SHOW_FRONT_COLOR_ON_BACK];
		addMenuItem(menu, colorMenuString,  isShow); 
		colorMenuString = m_elementSetMethod[MTHD_SHOW_GLOBAL_ELEMENT_BACK_COLOR];
		// Inverted: checked while per-element back colors are not shown.
		menuItem = addMenuItem(menu, colorMenuString,  !m_elementSet.isShowingElementBackColors()); 
		menuItem.setEnabled(isShow && m_elementSet.hasElementBackColors());
		
		getMenu(menu).addSeparator();
		colorMenuString = m_elementSetMethod[MTHD_SHOW_GOURAUD_SHADING];
		addMenuItem(menu,colorMenuString, m_elementSet.isShowingSmoothLighting()); 
		
		getMenu(menu).addSeparator();
		addMenuItem(menu, m_elementSetMethod[MTHD_MAKE_ELEMENT_COLOR_FROM_XYZ]); 
		addMenuItem(menu, m_elementSetMethod[MTHD_MAKE_ELEMENT_COLOR_FROM_Z]); 
		addMenuItem(menu, m_elementSetMethod[MTHD_MAKE_ELEMENT_COLOR_FROM_Z_HUE]); 
		addMenuItem(menu, m_elementSetMethod[MTHD_MAKE_ELEMENT_COLOR_FROM_VERTEX]); 
		
		// Menu 21054 is added here and gets a separator before its single item.
		menu = PsConfig.getMessage(21054);
		addMenu(menu);
		getMenu(menu).addSeparator();
		addMenuItem(menu, m_elementSetMethod[MTHD_ELEMENT_FROM_VERTEX_TEXTURE]); 

		// Create the element menu.
		menu = PsConfig.getMessage(21053);
		// The neighbour item is inserted at position 5 of menu 21053, the other two are appended,
		// and a separator closes the group.
		insertMenuItem(5, menu, m_elementSetMethod[MTHD_MAKE_NEIGHBOUR], null);
		addMenuItem(menu, m_elementSetMethod[MTHD_FLIP_EDGES]); 
		addMenuItem(menu, m_elementSetMethod[MTHD_TRIANGULATE]); 
		getMenu(menu).addSeparator();

		// Create BOUNDARY menu
		menu = PsConfig.getMessage(21203);
		// The boundary and normal menus are each added with addMenu before their items are
		// appended in order.
		addMenu(menu);
		addMenuItem(menu, m_elementSetMethod[MTHD_CLOSE_BOUNDARY]);
		addMenuItem(menu, m_elementSetMethod[MTHD_CONSTRAIN_BOUNDARY]);
		addMenuItem(menu, m_elementSetMethod[MTHD_RESET_BOUNDARY_NORMALS]);
		addMenuItem(menu, m_elementSetMethod[MTHD_EXTRACT_BOUNDARY_POLYGONS]);
		// Create Normal computation menu
		menu = PsConfig.getMessage(21228);
		addMenu(menu);
		addMenuItem(menu, m_elementSetMethod[MTHD_MAKE_VERTEX_NORMALS]);
		addMenuItem(menu, m_elementSetMethod[MTHD_MAKE_ELEMENT_NORMALS]);
	}
}
