/*
 * Extends the point-set menu with mesh operations for an element set. init builds the menus from
 * the m_elementSetMethod labels, and applyMethod maps a chosen label back to an action. Labels and
 * MTHD_ constants are tied by position: applyMethod finds the index of the command string in the
 * array and switches on it. Each action either calls a static routine on the set directly, or
 * creates a workshop, binds it to the set and often to the current display, and opens a
 * PjWorkshop_Dialog for it. Commands are offered to the parent menu first, and init must run
 * before applyMethod so that m_elementSet is set.
 */
package jvx.geom;

import java.awt.Color;
import java.awt.Menu;
import java.util.Enumeration;
import java.util.Vector;

import jv.geom.PgElementSet;
import jv.geom.PgPointSet;
import jv.geom.PuCleanMesh;
import jv.object.PsConfig;
import jv.object.PsDebug;
import jv.object.PsObject;
import jv.objectGui.PsMethodMenu;
import jv.project.PvDisplayIf;
import jv.project.PvViewerIf;

import jvx.cellular.PnCellOperator;
import jvx.cellular.PnMinesweeper;
import jvx.cellular.PwSnake;
import jvx.curve.PgTube;
import jvx.numeric.PnDiriEnergy;
import jvx.project.PjWorkshop;
import jvx.project.PjWorkshop_Dialog;
import jvx.surface.PgParmSurface;
import jvx.thirdParty.acmeGui.ErrorBox;
import jvx.thirdParty.acmeGui.YesNoBox;
import jvx.vector.PwHodge;
import jvx.vector.PwIntegralLine;
import jvx.vector.PwIntegralLineSet;
import jvx.vector.PwIntegralLine_Dialog;
import jvx.vector.PwIsoline;
import jvx.vector.PwLIC;
import jvx.vector.PwRotDiv;
import jvx.vector.PwScalarField;
import jvx.vector.PwSeeds;

/**
 * The parent menu's items stay in place, and this class adds element-set items to them, inserts
 * some, and moves one point-set item.
 */
public class PgElementSet_Menu extends PgPointSet_Menu {

	// List of methods.
	
	public static final int MTHD_COLOR_FROM_GAUSS_CURVATURE			= 0;
	/**
	 * Each constant is the index of its label in m_elementSetMethod and is also the value
	 * applyMethod switches on. A new method needs a constant, a label at that same index, a case
	 * in the switch and a menu entry in init.
	 */
	public static final int MTHD_MEAN_CURVATURE_NORMALS				= 1;
	public static final int MTHD_PRINCIPAL_CURVATURE				= 2;
	public static final int MTHD_PRINCIPAL_CURVATURE_AREA			= 3;
	public static final int MTHD_PRINCIPAL_CURVATURE_ANGLE			= 4;
	public static final int MTHD_NON_CONFORMING						= 5;
	public static final int MTHD_CONFORMING							= 6;
	public static final int MTHD_CONFORMING_TO_FULL					= 7;
	public static final int MTHD_NON_CONFORMING_TO_FULL				= 8;
	public static final int MTHD_NON_CONFORMING_TO_QUARTER			= 9;
	public static final int MTHD_MODELING							= 10;
	public static final int MTHD_CELLOPERATOR						= 11;
	public static final int MTHD_MINESWEEPER						= 12;
	public static final int MTHD_RIVARA_BISECTION					= 13;
	public static final int MTHD_SIMPLIFY							= 14;
	public static final int MTHD_CLIP								= 15;
	public static final int MTHD_REMOVE_DEGENERATE_ELEMENTS			= 16;
	public static final int MTHD_REMOVE_UNUSED_VERTICES				= 17;
	public static final int MTHD_MAKE_ORIENTATION					= 18;
	public static final int MTHD_SHORTEST_GEODESIC					= 19;
	public static final int MTHD_HODGE								= 20;
	/**
	 * Shares the value 20 with MTHD_HODGE, so both names select the same label and the same case
	 * in applyMethod.
	 */
	public static final int MTHD_HODGE_SPLIT						= 20;
	public static final int MTHD_EXPLODE_POLYTOPE					= 21;
	public static final int MTHD_EXPLODE_ELEMENTSET					= 22;
	public static final int MTHD_THICK_EDGES						= 23;
	public static final int MTHD_UNFOLD								= 24;
	public static final int MTHD_REFINE								= 25;
	public static final int MTHD_COMPUTE_INTEGRAL_LINE				= 26;
	public static final int MTHD_MINIMIZE							= 27;
	public static final int MTHD_MAKE_BOUNDARY						= 28;
	public static final int MTHD_DIJKSTRA_STRIPES					= 29;
	public static final int MTHD_SPLIT_TO_COMPONENTS				= 30;
	public static final int MTHD_FIX_BOUNDARY						= 31;
	public static final int MTHD_BOOLEAN_INTERSECTION				= 32;
	/**
	 * Shares the value 32 with MTHD_BOOLEAN_INTERSECTION; applyMethod handles this value under
	 * this name.
	 */
	public static final int MTHD_INTERSECT_WITH_PLANE				= 32;
	public static final int MTHD_REMOVE_MULTIPLE_ELEMENTS			= 33;
	public static final int MTHD_PARAMETER_LINES					= 34;
	public static final int MTHD_TEXTURE_PATCH						= 36;
	public static final int MTHD_MAKE_MANIFOLD						= 37;
	public static final int MTHD_TOPOLOGY							= 38;
	public static final int MTHD_COMPUTE_LOCAL_EXTREMA				= 39;
	public static final int MTHD_REEB								= 40;
	public static final int MTHD_GEODESICFLOW						= 41;
	public static final int MTHD_CONSTRUCTION_BLOCKS				= 42;
	public static final int MTHD_DUAL								= 43;
	public static final int MTHD_TEXTURE_FROM_UV					= 44;
	public static final int MTHD_TEXTURE_FROM_ROT_DIV				= 45;
	public static final int MTHD_LIC					= 46;
	public static final int MTHD_SMOOTHING							= 47;
	public static final int MTHD_BURN_TEXTURE						= 48;
	public static final int MTHD_SPLIT_ALONG_POLYGON				= 49;
	public static final int MTHD_LOCAL_BUTTERFLY					= 50;
	public static final int MTHD_CLOSE_HOLES						= 51;
	public static final int MTHD_MATCH_TRIANGLES					= 52;
	public static final int MTHD_SCALAR_FIELD						= 53;
	public static final int MTHD_ISOLINE							= 54;
	public static final int MTHD_IDENTIFY_ELEMENTS					= 55;
	public static final int MTHD_INTERSECT_WITH_FUNCTION			= 56;
	public static final int MTHD_SNAKE								= 57;
	public static final int MTHD_SEEDS								= 58;
	// new methods introduced by PgElementSet_Menu
	public static final int MTHD_CHECK_ORIENTABILITY				= 59;
	public static final int MTHD_CHECK_MANIFOLD						= 60;
	public static final int MTHD_MAKE_MANIFOLD2						= 61;
	public static final int MTHD_CLEAN_MESH							= 62;
	public static final int MTHD_HISTOGRAM                          = 63;
	/**
	 * List of methods to be used in menu bar.
	 * Send string to super class to check parent methods.
	 */
	public String[] m_elementSetMethod = {
				PsConfig.getMessage( 51000),					// 00
				PsConfig.getMessage( 51001),					// 01
				PsConfig.getMessage( 51002),					// 02
				PsConfig.getMessage( 51003),					// 03
				PsConfig.getMessage( 51004),					// 04
				PsConfig.getMessage( 51005),					// 05
				PsConfig.getMessage( 51006),					// 06
				PsConfig.getMessage( 51007),					// 07
				PsConfig.getMessage( 51008),					// 08
				PsConfig.getMessage( 51009),					// 09
				PsConfig.getMessage( 51010),					// 10
				PsConfig.getMessage( 51011),					// 11
				PsConfig.getMessage( 51012),					// 12
				PsConfig.getMessage( 51013),					// 13
				PsConfig.getMessage( 51014),					// 14
				PsConfig.getMessage( 51015),					// 15
				PsConfig.getMessage( 51016),					// 16
				PsConfig.getMessage( 51017),					// 17
				PsConfig.getMessage( 51018),					// 18
				PsConfig.getMessage( 51020),					// 19
				PsConfig.getMessage( 51021),					// 20
				PsConfig.getMessage( 51022),					// 21
				PsConfig.getMessage( 51023),					// 22
				PsConfig.getMessage( 51024),					// 23
				PsConfig.getMessage( 51025),					// 24
				PsConfig.getMessage( 51026),					// 25
				PsConfig.getMessage( 51046),					// 26
				PsConfig.getMessage( 51028),					// 27
				PsConfig.getMessage( 51029),					// 28
				PsConfig.getMessage( 51030),					// 29
				PsConfig.getMessage( 51031),					// 30
				PsConfig.getMessage( 51032),					// 31
				PsConfig.getMessage( 51033),					// 32
				PsConfig.getMessage( 51034),					// 33
				PsConfig.getMessage( 51081),					// 34
				PsConfig.getMessage( 51036),					// 35
				PsConfig.getMessage( 51037),					// 36
				PsConfig.getMessage( 51038),					// 37
				PsConfig.getMessage( 51039),					// 38
				PsConfig.getMessage( 51040),					// 39
				PsConfig.getMessage( 51041),					// 40
				PsConfig.getMessage( true,51000,"Geodesic Flow ..." ),// 41
				PsConfig.getMessage( 51043),					// 42
				PsConfig.getMessage( 51044),					// 43
				PsConfig.getMessage( 51045),					// 44
				PsConfig.getMessage( 51077),					// 45
				PsConfig.getMessage( 51047),					// 46
				PsConfig.getMessage( 51048),					// 47
				PsConfig.getMessage( 51049),					// 48
				PsConfig.getMessage( 51082),					// 49
				PsConfig.getMessage( true,51000,"Adaptive Subdivision ..." ),// 50
				PsConfig.getMessage( 51084),					// 51
				PsConfig.getMessage( 51085),					// 52
				PsConfig.getMessage( 51086),					// 53
				PsConfig.getMessage( 51087),					// 54
				PsConfig.getMessage( 51088),					// 55
				PsConfig.getMessage( true,51000,"Intersect with Function ..." ),// 56
				PsConfig.getMessage( true,51000,"Snake ..." ),				    // 57
				PsConfig.getMessage( true,51000,"Seeds ..." ),				    // 58
				// new entries for PgElementSet_Menu
				PsConfig.getMessage( true,51000,"Check Orientability"),			// 59
				PsConfig.getMessage( true,51000,"Check Manifold"),			    // 60
				PsConfig.getMessage( true,51000,"Make Manifold"),			    // 61
				PsConfig.getMessage( true,51000,"Clean Mesh..."),			    // 62
                PsConfig.getMessage( true,51000,"Histogram ...")                // 63
				};

	
	/**
	 * The geometry that every action works on, set by init from the object passed there.
	 * applyMethod dereferences it right after the parent check, so it must be set before any
	 * command arrives.
	 */
	protected PgElementSet	m_elementSet;
/**
* Apply the method given by its menu string, returns false if the string does not match a method.
*/
public boolean applyMethod( String command ){
	// Parent commands are tried first, so a label the parent also handles is consumed there and
	// never reaches the switch below.
	if(super.applyMethod( command ))
		return true;
	// The display list is enumerated once, before the switch. Only the thick-edges and
	// split-into-components cases read it, and each of them consumes the enumeration.
	Enumeration eDisplays = m_elementSet.getDisplayList().elements();
	PvDisplayIf display=null;
    // display stays null when there is no viewer. Most cases below only warn about that and still
    // pass the null display on to their workshop.
    PvViewerIf viewer = getViewer();
	if(viewer == null) 
		PsDebug.warning("missing viewer");
	else 
		display = viewer.getDisplay();
	// Cases that set workshop leave its setup to the shared block after the switch;
	// showWorkshopDialog decides whether that block also opens a dialog.
	PjWorkshop workshop = null;
	boolean showWorkshopDialog = false;

	// getIndexOfMethod gives the position of command in m_elementSetMethod, and that position
	// equals an MTHD_ constant. For example, the label at index 27 selects MTHD_MINIMIZE, and an
	// unknown string gives -1.
	switch(PsMethodMenu.getIndexOfMethod( m_elementSetMethod, command ) ) {
	
		case -1:
			// the command string does not match a constant of PgElementSet.
			return false;			
				
		// Both element and vertex colors are switched on after the computation, so the coloring is
		// visible whichever kind the set draws.
		case MTHD_COLOR_FROM_GAUSS_CURVATURE:
			PwCurvature.makeColorFromGaussCurvature( m_elementSet );
			m_elementSet.showElementColors( true );
			m_elementSet.showVertexColors( true );
			break;


		case MTHD_MEAN_CURVATURE_NORMALS:
			// A false result from the mean curvature computation ends the call with false, before
			// the vertex normals are switched on.
			if(!PwCurvature.getMeanCurvature( m_elementSet ))
				return false;
			// make normals of surface visible 
			m_elementSet.showVertexNormals(true);
			m_elementSet.resetBoundaryNormals();
			break; 

		case MTHD_PRINCIPAL_CURVATURE:
			// Debug messages are switched off while the principal curvatures are computed, and the
			// earlier setting is restored afterwards. The update then refreshes whatever shows the
			// set.
			boolean print = PsDebug.isMessage();
			PsDebug.setMessage(false);		
			PwCurvature.getPrincipalCurvatures( m_elementSet, true );
			PsDebug.setMessage(print);
			m_elementSet.update( m_elementSet );
			break;

		case MTHD_NON_CONFORMING:
			PnConjugate.makeNonConforming( m_elementSet );
			break;
		case MTHD_CONFORMING:
			PnConjugate.makeConforming( m_elementSet );
			break;
		case MTHD_NON_CONFORMING_TO_FULL:
			PnConjugate.makeConformingToFull( m_elementSet );
			break;
		case MTHD_CONFORMING_TO_FULL:
			PnConjugate.makeConformingToFull( m_elementSet );
			break;
		case MTHD_NON_CONFORMING_TO_QUARTER:
			PnConjugate.makeConforming( m_elementSet );
			break;
		case MTHD_MODELING:
			// When unused vertices exist, the user is asked first. An answer of 1 removes them
			// before the modeling workshop is bound to the set; any other answer keeps them.
			int nv = m_elementSet.getNumUnusedVertices();
			if(nv > 0) {
				YesNoBox dialog = new YesNoBox(
							PsConfig.getFrame(), 
							PsConfig.getMessage(58010),
							PsConfig.getMessage(58011)+" "+  nv 
							+ " " + PsConfig.getMessage(58012));
				dialog.setVisible(true);
				if(dialog.getAnswer() == 1) {
				   m_elementSet.removeUnusedVertices();
				}
			}
			// The model is bound to the set and reset before the dialog is updated from it.
			PwModel model = new PwModel();
			model.setGeometry( m_elementSet );
			model.reset();
			// This declaration of dialog is in scope for the rest of the switch block, and every
			// later case assigns to it instead of declaring its own. Moving this case below them
			// or wrapping it in braces would break those later cases.
			PjWorkshop_Dialog dialog = new PjWorkshop_Dialog(false);
			dialog.setParent(model);
			dialog.update(model);
			dialog.setVisible(true);	
			break; 
			
		case MTHD_CELLOPERATOR:
			PnCellOperator cellOp = new PnCellOperator();
			cellOp.setGeometry(m_elementSet);
			cellOp.reset();
			dialog = new PjWorkshop_Dialog(false);
			dialog.setParent(cellOp);
			dialog.update(cellOp);
			dialog.setVisible(true);	
			break;
			
		case MTHD_MINESWEEPER:
			// Unlike the cell operator, the minesweeper also receives the current display before
			// its reset.
			PnMinesweeper minesweeper = new PnMinesweeper();
			minesweeper.setGeometry(m_elementSet);
			minesweeper.setDisplay(display);
			minesweeper.reset();
			dialog = new PjWorkshop_Dialog(false);
			dialog.setParent(minesweeper);
			dialog.update(minesweeper);
			dialog.setVisible(true);	
			break;
			
		case MTHD_SIMPLIFY:
			PwSimplify simplify = new PwSimplify();
			simplify.setGeometry(  m_elementSet );
			// Simplify, unfold, refine, Reeb and smoothing all warn on a missing display but still
			// hand it over, so in that case the workshop gets null.
			if (display == null)
				PsDebug.warning("missing display.");
			simplify.setDisplay( display);
			dialog = new PjWorkshop_Dialog(false);
			dialog.setParent(simplify);
			dialog.update(simplify);
			dialog.setVisible(true);	
			break; 
			
		case MTHD_CLIP:
			PwClip clip = new PwClip();
			clip.setGeometry( m_elementSet );
			dialog = new PjWorkshop_Dialog(false);
			dialog.setParent(clip);
			dialog.update(clip);
			dialog.setVisible(true);
			// The dialog is created non-modal, so this update runs right after the dialog is
			// shown, not after it closes.
			clip.m_function.update(null); // update function for display after unmodal exit.
			break; 
			
		case MTHD_REMOVE_DEGENERATE_ELEMENTS:
			PuCleanMesh.removeDegenerateElements( m_elementSet );
			break;
			
		case MTHD_REMOVE_MULTIPLE_ELEMENTS:
			PwCleanMesh.identifyEqualElements(m_elementSet);
			break;
			
		case MTHD_MAKE_ORIENTATION:
			PwCleanMesh.makeOrientation( m_elementSet );
			break;
			
		case MTHD_SHORTEST_GEODESIC:
			// The geodesic workshop gets a display only when one exists, and update is called on
			// it before the dialog reads it.
			PwGeodesic geo = new PwGeodesic();
			if(display != null) 
				geo.setDisplay(display);
			geo.setGeometry(m_elementSet);
			geo.update(geo);
			dialog = new PjWorkshop_Dialog(false);
			dialog.setParent(geo);
			dialog.update(geo);
			dialog.setVisible(true);
			break; 
			
		case MTHD_HODGE:
			// Without any vector field, an error box is shown and the case ends; the call still
			// returns true.
			if(m_elementSet.getNumVectorFields() < 1 ) {
				new ErrorBox(PsConfig.getFrame(), PsConfig.getMessage( 58017),PsConfig.getMessage( 58014)).setVisible(true);
				break;
			}
			// When the elements are not of dimension 3, the user is asked whether to triangulate.
			// Answer 1 triangulates the set in place and updates it. Any other answer ends the
			// case without opening the Hodge workshop.
			if(m_elementSet.getDimOfElements() != 3) {
				YesNoBox dialog_yesno = new YesNoBox(PsConfig.getFrame(), PsConfig.getMessage( 58017),PsConfig.getMessage( 58015));
				dialog_yesno.setVisible( true);
				if (dialog_yesno.getAnswer() == 1) {
					PgElementSet.triangulate(m_elementSet);
					m_elementSet.update(null);
				} else {
					// No triangulation
					break;
				}
			}
			PwHodge ph = new PwHodge();
			// The Hodge workshop is given the viewer rather than a display.
			ph.setViewer( getViewer() );
			ph.setGeometry( m_elementSet );
			dialog = new PjWorkshop_Dialog(false);
			dialog.setParent(ph);
			dialog.update(ph);
			dialog.setVisible(true);	
			break;

		case MTHD_EXPLODE_POLYTOPE:
			PnExplodePolytope.getDialog( m_elementSet );
			break;


		case MTHD_EXPLODE_ELEMENTSET:
			// The explode workshop takes the current display, which may be null, and is reset
			// before its dialog is built.
			PwExplode explode = new PwExplode();
			explode.setGeometry( m_elementSet );
			explode.setDisplay( display );
			explode.reset();
			dialog = new PjWorkshop_Dialog(false);
			dialog.setParent(explode);
			dialog.update(explode);
			dialog.setVisible(true);	
			break;
			
		// These braces give dim its own scope, which keeps it apart from the int dim declared in
		// the match-triangles case further down the same switch.
		case MTHD_THICK_EDGES: {
			// create a tube along the edges of the surface.
			int dim = m_elementSet.getDimOfVertices();
			// Only vertices of dimension 3 are accepted; otherwise the call returns false and no
			// tube is made.
			if (dim != 3) {
				PsDebug.warning("dimension of surface must be 3, no thick edges computed.");
				return false;
			}
			PgTube tube = new PgTube(dim);
			tube.setElementSet(m_elementSet);
			tube.setName("Edges of "+m_elementSet.getName());
			// Add the tube to each display which contains the surface.
			while(eDisplays.hasMoreElements()) {
				PvDisplayIf disp = (PvDisplayIf)eDisplays.nextElement();
				// Displays that do not show the surface are skipped, so the tube appears only
				// where its source does, and each receiving display is updated at once.
				if(disp.containsGeometry(m_elementSet)) {
					disp.addGeometry(tube);
					disp.update(disp);
				}
			}
			// The tube is selected only in the viewer's current display, which may be one of those
			// just filled.
			if (display == null)
				PsDebug.warning("missing display");
			else
				display.selectGeometry(tube);
			if(viewer != null)
				viewer.showPanel(17);
			break;	
		}
			
		case MTHD_UNFOLD:
			PwUnfold unfold = new PwUnfold();
			unfold.setGeometry( m_elementSet );
			if (display == null)
				PsDebug.warning("missing display.");
			unfold.setDisplay( display);
			dialog = new PjWorkshop_Dialog(false);
			dialog.setParent(unfold);
			dialog.update(unfold);
			dialog.setVisible(true);	
			break; 

		case MTHD_REFINE:
			PwRefineElementSet refine = new PwRefineElementSet();
			refine.setGeometry( m_elementSet );
			if (display == null)
				PsDebug.warning("missing display.");
			refine.setDisplay( display);
			dialog = new PjWorkshop_Dialog(false);
			dialog.setParent(refine);
			dialog.update(refine);
			dialog.setVisible(true);	
			break; 

		case MTHD_COMPUTE_INTEGRAL_LINE:
			// Same vector-field and triangulation checks as in the Hodge case, with a different
			// title message.
			if(m_elementSet.getNumVectorFields() < 1 ) {
				new ErrorBox(PsConfig.getFrame(), PsConfig.getMessage( 58016),PsConfig.getMessage( 58014)).setVisible(true);
				break;
			}
			if(m_elementSet.getDimOfElements() != 3) {
				YesNoBox dialog_yesno = new YesNoBox(PsConfig.getFrame(), PsConfig.getMessage( 58016),PsConfig.getMessage( 58015));
				dialog_yesno.setVisible( true);
				if (dialog_yesno.getAnswer() == 1) {
					PgElementSet.triangulate(m_elementSet);
					m_elementSet.update(null);
				} else {
					// No triangulation
					break;
				}
			}
			// Two workshops share the set and the display, a single integral line and a set of
			// them. Both go to one dialog built from the pair.
			PwIntegralLine geodesic = new PwIntegralLine();
			PwIntegralLineSet geodesicSet = new PwIntegralLineSet();
			geodesic.setGeometry( m_elementSet );
			geodesicSet.setGeometry(m_elementSet);
			if (display == null)
				PsDebug.warning("missing display");
			geodesicSet.setDisplay(display);
			geodesic.setDisplay(display);

			PwIntegralLine_Dialog geodesic_Dialog = new PwIntegralLine_Dialog(geodesic, geodesicSet);
			geodesic_Dialog.setVisible( true);
			
			break; 
			
		case MTHD_MINIMIZE:
			
			// The energy workshop gets a fresh PnDiriEnergy as its energy before reset, so the
			// reset sees that energy.
			PwEnergy energy = new PwEnergy();
			energy.setGeometry(m_elementSet);
			energy.setEnergy(new PnDiriEnergy());
			energy.reset();
			dialog = new PjWorkshop_Dialog(false);
			dialog.setParent(energy);
			dialog.update(energy);
			dialog.setVisible(true);	
			break;

		case MTHD_MAKE_BOUNDARY:
			PwBoundary boundary = new PwBoundary();
			// This workshop is bound to m_pointSet, the field from the parent menu, and not to
			// m_elementSet.
			boundary.setGeometry( m_pointSet );
			dialog = new PjWorkshop_Dialog(false);
			dialog.setParent(boundary);
			dialog.update(boundary);
			dialog.setVisible(true);	
			break;
			
		case MTHD_DIJKSTRA_STRIPES:
			PwTexture.makeDijkstraTexture(m_elementSet);
			// Elements are switched on when hidden, so the new texture is visible; the same holds
			// for the patch and UV texture cases.
			if(!m_elementSet.isShowingElements())
				m_elementSet.showElements(true);
			break;
		
		case MTHD_TEXTURE_PATCH:
			PwTexture.makePatchTexture(m_elementSet);
			if(!m_elementSet.isShowingElements())
				m_elementSet.showElements(true);
			break;
		
		case MTHD_SPLIT_TO_COMPONENTS:
			// The set is split into its components. Exactly one component leaves everything
			// unchanged.
			PgElementSet components[] = PwCleanMesh.splitIntoComponents(m_elementSet);
			int nb = components.length;
			if(nb != 1) {
				// The displays are copied into a Vector first, which gives their count for the
				// loop.
				Vector v = new Vector();
				while ( eDisplays.hasMoreElements())
					v.addElement(eDisplays.nextElement());
				int nd = v.size();
				// The set itself is overwritten with the first component and takes its name, so
				// anything that shows it now shows component 0. Components 1 to nb-1 are added to
				// every display listed for the set. With 3 components and 2 displays, the set
				// becomes component 0 and each display gains components 1 and 2.
				m_elementSet.copy(components[0]);
				m_elementSet.setName(components[0].getName());
				for(int iDisp=0; iDisp < nd; iDisp++) {
					PvDisplayIf disp = (PvDisplayIf)v.elementAt(iDisp);
					for(int i=1; i < nb; i++)
						disp.addGeometry(components[i]);
					disp.update(disp);
				}
			}
			break;
		
		case MTHD_FIX_BOUNDARY:
			m_elementSet.fixBoundaries();
			break;
			
		case MTHD_INTERSECT_WITH_PLANE:
			// PwIntersectElementSet is held through the PjWorkshop type, since only base workshop
			// methods are used here.
			PjWorkshop intersect = new PwIntersectElementSet();
			intersect.setGeometry( m_elementSet );
			dialog = new PjWorkshop_Dialog(false);
			dialog.setParent(intersect);
			dialog.update(intersect);
			dialog.setVisible(true);	
			break;
			
		case MTHD_PARAMETER_LINES:
			// The parameter-lines workshop is given the display and reset before its dialog is
			// updated from it.
			PwParameterLines param = new PwParameterLines();
			param.setGeometry( m_elementSet );
			param.setDisplay( display);
			param.reset();
			dialog = new PjWorkshop_Dialog(false);
			dialog.setParent(param);
			dialog.update(param);
			dialog.setVisible(true);	
			break;

		case MTHD_MAKE_MANIFOLD:
			PwCleanMesh.splitNonManifoldVertices(m_elementSet);
			break;
			
		// The cast needs a PgParmSurface. init adds this menu item only for such sets, so the menu
		// does not send this command for other element sets.
		case MTHD_TEXTURE_FROM_UV:
			((PgParmSurface)m_elementSet).makeVertexTextureFromUV();
			m_elementSet.showVertexTexture(true);
			if(!m_elementSet.isShowingElements())
				m_elementSet.showElements(true);
			break;
		
		case MTHD_TEXTURE_FROM_ROT_DIV:
				PwRotDiv pwRD;
				// vi ends at the index of the first vector field whose getBasedOn() is 1, or at
				// the field count if there is none. Example: with three fields based on 0, 1 and
				// 0, vi becomes 1; with none matching, vi equals 3 and the error box is shown.
				int vi;
				// find the first vector field with basedOn value 1
				for(vi = 0; vi < m_elementSet.getNumVectorFields(); vi++) 
					if (m_elementSet.getVectorField(vi).getBasedOn() == 1)
						break;
				if(m_elementSet.getNumVectorFields() < 1 || vi == m_elementSet.getNumVectorFields()) {
					new ErrorBox(PsConfig.getFrame(), PsConfig.getMessage( 58113),PsConfig.getMessage( 58114)).setVisible(true);
					break;
				}
				// The same triangulation prompt as in the Hodge case guards the
				// rotation-divergence workshop.
				if(m_elementSet.getDimOfElements() != 3) {
					YesNoBox dialog_yesno = new YesNoBox(PsConfig.getFrame(), PsConfig.getMessage( 58113),PsConfig.getMessage( 58015));
					dialog_yesno.setVisible( true);
					if (dialog_yesno.getAnswer() == 1) {
						PgElementSet.triangulate(m_elementSet);
						m_elementSet.update(null);
					} else {
						// No triangulation
						break;
					}
				}
				pwRD = new PwRotDiv();
				pwRD.setGeometry( m_elementSet );
				dialog = new PjWorkshop_Dialog(false);
				dialog.setParent(pwRD);
				dialog.setVisible(true);	
			break;
		
		case MTHD_LIC:
			// Same vector-field and triangulation checks as before, ahead of the PwLIC workshop.
			if(m_elementSet.getNumVectorFields() < 1 ) {
				new ErrorBox(PsConfig.getFrame(), PsConfig.getMessage( 58016),PsConfig.getMessage( 58014)).setVisible(true);
				break;
			}
			if(m_elementSet.getDimOfElements() != 3) {
				YesNoBox dialog_yesno = new YesNoBox(PsConfig.getFrame(), PsConfig.getMessage( 58016),PsConfig.getMessage( 58015));
				dialog_yesno.setVisible( true);
				if (dialog_yesno.getAnswer() == 1) {
					PgElementSet.triangulate(m_elementSet);
					m_elementSet.update(null);
				} else {
					// No triangulation
					break;
				}
			}
			PwLIC pwLIC = new PwLIC();
			pwLIC.setGeometry( m_elementSet );
			dialog = new PjWorkshop_Dialog(false);
			dialog.setParent(pwLIC);
			dialog.update(pwLIC);
			dialog.setVisible(true);
			break;
		
		case MTHD_TOPOLOGY:
			PjWorkshop topology = new PwTopology();
			topology.setGeometry( m_elementSet );
			dialog = new PjWorkshop_Dialog(false);
			dialog.setParent(topology);
			dialog.update(topology);
			dialog.setVisible(true);	
			break;
			
		case MTHD_COMPUTE_LOCAL_EXTREMA:
			// Extrema in z are gathered into a new point set; the three colors and the tolerance
			// -1e-9 are passed as given.
			PgPointSet vertexSet = PwHodge.getZExtrema(m_elementSet, 
						new Color(96, 0, 0),
						new Color(19, 68, 251),
						new Color(233, 236, 0),
						-1e-9);
			// An empty result is dropped. Otherwise the points get labels and size 5 and are added
			// to the current display, or only a warning is given when there is none.
			if (vertexSet.getNumVertices() != 0) {
				vertexSet.showVertexLabels(true);
				vertexSet.setGlobalVertexSize(5.);
				if (display == null)
					PsDebug.warning("missing display");
				else
					display.addGeometry(vertexSet);
				vertexSet.update(null);
			}
			break; 
		
		case MTHD_REEB:
			PwReeb reeb = new PwReeb();
			reeb.setGeometry( m_elementSet );
			if (display == null)
				PsDebug.warning("missing display.");
			reeb.setDisplay( display);
			dialog = new PjWorkshop_Dialog(false);
			dialog.setParent(reeb);
			dialog.update(reeb);
			dialog.setVisible(true);	
			break; 

		case MTHD_GEODESICFLOW:
			// Geodesic flow and seeds only create the workshop here. Geometry, display and dialog
			// come from the shared block after the switch.
			workshop = new PwGeodesicFlow();
			showWorkshopDialog = true;
			break;
		
		case MTHD_SCALAR_FIELD:
			PwScalarField field = new PwScalarField();
			field.setGeometry( m_elementSet );
			dialog = new PjWorkshop_Dialog(false);
			dialog.setParent(field);
			dialog.update(field);
			dialog.setVisible(true);	
			break;
			
		case MTHD_ISOLINE:
			PwIsoline isoline = new PwIsoline();
			isoline.setGeometry( m_elementSet );
			dialog = new PjWorkshop_Dialog(false);
			dialog.setParent(isoline);
			dialog.update(isoline);
			dialog.setVisible(true);	
			break;
			
		case MTHD_CONSTRUCTION_BLOCKS:
			PwBlocks blocks = new PwBlocks();
			blocks.setGeometry( m_elementSet );
			blocks.reset();
			dialog = new PjWorkshop_Dialog(false);
			dialog.setParent(blocks);
			dialog.update(blocks);
			dialog.setVisible(true);			
			break;
		
		case MTHD_DUAL:
			PwModel.dual( m_elementSet );
			break;

		case MTHD_BURN_TEXTURE:
			PwTexture texture = new PwTexture();
			texture.setGeometry( m_elementSet );
			texture.setDisplay( display);
			dialog = new PjWorkshop_Dialog(false);
			dialog.setParent(texture);
			dialog.update(texture);
			dialog.setVisible(true);	
			break;
		
		case MTHD_SPLIT_ALONG_POLYGON:
			// The set is split along edges that are already marked on it; nothing is marked here.
			PwTopology.splitAlongMarkedEdges(m_elementSet);
			break;
		
		case MTHD_LOCAL_BUTTERFLY:
			PwLocalButterfly localBFly = new PwLocalButterfly();
			localBFly.setGeometry(m_elementSet);
			dialog = new PjWorkshop_Dialog(false);
			dialog.setParent(localBFly);
			dialog.update(localBFly);
			dialog.setVisible(true);	
			break;
		
		case MTHD_CLOSE_HOLES:
			PwCleanMesh.closeHoles(m_elementSet);
			break;
			
		case MTHD_SMOOTHING:
			PwSmooth smooth = new PwSmooth();
			smooth.setGeometry( m_elementSet );
			if (display == null)
				PsDebug.warning("missing display.");
			smooth.setDisplay( display );
			dialog = new PjWorkshop_Dialog(false);
			dialog.setParent(smooth);
			dialog.update(smooth);
			dialog.setVisible(true);	
			break; 

		case MTHD_MATCH_TRIANGLES:
			// This dim is in switch-block scope, which is why the thick-edges case uses braces.
			// The prompt uses its own messages but the same answer rule: 1 triangulates, anything
			// else ends the case.
			int dim = m_elementSet.getDimOfElements();
			if(dim != 3) {
				YesNoBox dialog_yesno = new YesNoBox(PsConfig.getFrame(), PsConfig.getMessage( 58003),PsConfig.getMessage( 58004));
				dialog_yesno.setVisible( true);
				if (dialog_yesno.getAnswer() == 1) {
					PgElementSet.triangulate(m_elementSet);
					m_elementSet.update(null);
				} else {
					// No triangulation
					break;
				}
			}
			PwMatching matching = new PwMatching();
			matching.setGeometry( m_elementSet );
			matching.reset();
			dialog = new PjWorkshop_Dialog(false);
			dialog.setParent(matching);
			dialog.update(matching);
			dialog.setVisible(true);	
			break;
		
		case MTHD_IDENTIFY_ELEMENTS:
			PwIdentify identify = new PwIdentify();
			// Identification is bound to the inherited point set and gets an inspector registered
			// under Element Identifier. The dialog is given that panel before its parent is set.
			identify.setGeometry( m_pointSet );
			PwIdentifyElements_IP ip = new PwIdentifyElements_IP();
			identify.addInspector("Element Identifier",ip);
			dialog = new PjWorkshop_Dialog(false);
			dialog.setPanel(ip);
			dialog.setParent(identify);
			dialog.update(identify);
			dialog.setVisible(true);	
			break;
		
		case MTHD_INTERSECT_WITH_FUNCTION:
			PwIntersectWithFunction intersectWF = new PwIntersectWithFunction();
			intersectWF.setGeometry(m_elementSet);
			dialog = new PjWorkshop_Dialog(false);
			dialog.setParent(intersectWF);
			dialog.update(intersectWF);
			dialog.setVisible(true);	
			intersectWF.m_function.update(null); // update function for display after unmodal exit.
			break;
		
		case MTHD_SNAKE:
			PwSnake snake = new PwSnake();
			snake.setGeometry(m_elementSet );
			snake.setDisplay( display );
			snake.reset();
			dialog = new PjWorkshop_Dialog(false);
			dialog.setParent(snake);
			dialog.update(snake);
			dialog.setVisible(true);	
			break;
		
		case MTHD_SEEDS:
			// Seeds need at least one vector field. Without one, an error box is shown and
			// workshop stays null, so the shared block after the switch does nothing.
			if(m_elementSet.getNumVectorFields() < 1 ) {
				new ErrorBox(PsConfig.getFrame(), PsConfig.getMessage( 58016),PsConfig.getMessage( 58014)).setVisible(true);
				break;
			}
			workshop = new PwSeeds();
			showWorkshopDialog = true;
			break;
		
		case MTHD_CHECK_ORIENTABILITY:
			// The result is only reported as a debug message; the mesh is not changed.
			if(PwCleanMesh.isOrientatable(m_elementSet))
				PsDebug.message("Geometry is orientable");
			else
				PsDebug.message("Geometry is not orientable");
			break;

		case MTHD_CHECK_MANIFOLD:
			PwCleanMesh.checkManifold(m_elementSet, true);
			break;

		case MTHD_MAKE_MANIFOLD2:
			PwCleanMesh.makeManifold(m_elementSet);
			break;
			
		case MTHD_CLEAN_MESH:
			// The mesh cleaner gets the display only when one exists, and then the set.
			PwCleanMesh cleaner = new PwCleanMesh("Mesh Cleaner");
			if ( display == null)
				PsDebug.warning("missing display.");
			else
				cleaner.setDisplay( display);
			cleaner.setGeometry( m_elementSet );
			dialog = new PjWorkshop_Dialog(false);
			dialog.setParent(cleaner);
			dialog.update(cleaner);
			dialog.setVisible(true);
			break; 
        
        case MTHD_HISTOGRAM:
            PwHistogram histogram = new PwHistogram();
            histogram.setGeometry(m_elementSet);
            dialog = new PjWorkshop_Dialog(false);
            dialog.setParent(histogram);
            dialog.update(histogram);
            dialog.setVisible(true);
            break;
		
		// A known index with no case here, such as MTHD_PRINCIPAL_CURVATURE_AREA, also lands here
		// and ends with a warning and false.
		default: 
			PsDebug.warning("menu string = "+command+" does not match a constant");
			return false;
		}
	// Shared setup for cases that only created a workshop: it is bound to the set and then the
	// display. A dialog opens only when showWorkshopDialog was set, and both current users set it.
	if(workshop != null) {
		workshop.setGeometry(m_elementSet);
		if (display == null)
			PsDebug.warning("missing display.");
		workshop.setDisplay(display);
		if(showWorkshopDialog) {
			// This dialog uses the no-argument constructor, while the cases above pass false.
			PjWorkshop_Dialog workshopDialog = new PjWorkshop_Dialog();
			workshopDialog.setParent(workshop);
			workshopDialog.update(workshop);
			workshopDialog.setVisible(true);
		}
	}
	// Reached by every handled case, including those that ended early after an error box or a
	// declined triangulation.
	return true;
	}
/**
* Add the menus and menu items of the element set to the menus of the point set.
**/
public void init( PsObject object ) {
	// The parent builds the point-set menus first. The insert and remove calls below rely on the
	// positions and items it has already created.
	super.init(object);
	// Any object that is not a PgElementSet fails here with a ClassCastException. Every
	// applyMethod case then uses this field.
	m_elementSet = (PgElementSet) object;
	String menuString;
	String parentMString;
	Menu menu;
	// Add menu item for orientability check
	menuString = PsConfig.getMessage( 21048 );
	addMenu(menuString);
	// The orientability check is added to the end of this menu, using the label at index 59.
	addMenuItem(menuString, m_elementSetMethod[59]);
	// Manipulate Remove menu item
	menuString = PsConfig.getMessage(21051);
	addMenu( menuString);
	// Inserting at 12 and then at 13 places the degenerate-element and multiple-element removal
	// items next to each other, in that order.
	insertMenuItem( 12, menuString, m_elementSetMethod[16], null);
	insertMenuItem( 13, menuString, m_elementSetMethod[33], null);
	
	// add Visualisation sub menu item of geometry menu
	parentMString = PsConfig.getMessage( 21052 );
	menu = addMenu(parentMString);
	menu.addSeparator();
	// Add color from Gauss curvature
	menuString = m_elementSetMethod[ MTHD_COLOR_FROM_GAUSS_CURVATURE];
	addMenuItem( parentMString, menuString );	
		
	// add Texture sub menu item of geometry menu
	menuString = PsConfig.getMessage( 21054 );	
	addMenu( menuString );
	addMenuItem( menuString, m_elementSetMethod[ MTHD_DIJKSTRA_STRIPES] );
	addMenuItem( menuString, m_elementSetMethod[ MTHD_TEXTURE_PATCH] );
	// The UV texture item appears only for PgParmSurface instances, which the cast in applyMethod
	// requires.
	if(m_elementSet instanceof PgParmSurface)
		addMenuItem( menuString, m_elementSetMethod[ MTHD_TEXTURE_FROM_UV] );
	addMenuItem( menuString, m_elementSetMethod[ MTHD_BURN_TEXTURE] );
	
	// add Clean sub menu item of geometry menu
	menuString = PsConfig.getMessage( 21053 );
	menu=addMenu( menuString );
	// The orientation item is inserted at position 9 among the existing entries, while the items
	// after it are appended.
	insertMenuItem( 9, menuString, m_elementSetMethod[ MTHD_MAKE_ORIENTATION], null);
	addMenuItem( menuString, m_elementSetMethod[ MTHD_CHECK_MANIFOLD] );
	addMenuItem( menuString, m_elementSetMethod[ MTHD_MAKE_MANIFOLD2] );
	addMenuItem( menuString, m_elementSetMethod[ MTHD_CLEAN_MESH] );
	addMenuItem( menuString, m_elementSetMethod[ MTHD_HISTOGRAM] );
	addMenuItem( menuString, m_elementSetMethod[ MTHD_IDENTIFY_ELEMENTS] );
	addMenuItem( menuString, m_elementSetMethod[ MTHD_MATCH_TRIANGLES] );
	addMenuItem( menuString, m_elementSetMethod[ MTHD_CLOSE_HOLES] );
	addMenuItem( menuString, m_elementSetMethod[ MTHD_COMPUTE_LOCAL_EXTREMA] );
	// add make Conforming sub menu item of Clean menu item
	String menuAddMenu1 = PsConfig.getMessage( 51005 );
	// A submenu for the conforming conversions is nested in the clean menu. Its title reuses
	// message 51005, the same text as the MTHD_NON_CONFORMING entry.
	addMenu( menuString, menuAddMenu1 );
	addMenuItem(menuAddMenu1, m_elementSetMethod[ MTHD_NON_CONFORMING] );
	addMenuItem(menuAddMenu1, m_elementSetMethod[ MTHD_CONFORMING] );
	addMenuItem(menuAddMenu1, m_elementSetMethod[ MTHD_CONFORMING_TO_FULL] );
	addMenuItem(menuAddMenu1, m_elementSetMethod[ MTHD_NON_CONFORMING_TO_FULL] );
	addMenuItem(menuAddMenu1, m_elementSetMethod[ MTHD_NON_CONFORMING_TO_QUARTER] );
	// menu still refers to the clean menu here, so the separator goes after the nested submenu.
	menu.addSeparator();
	addMenuItem( menuString, m_elementSetMethod[ MTHD_DUAL] );
	addMenuItem( menuString, m_elementSetMethod[ MTHD_MAKE_MANIFOLD] );
	addMenuItem( menuString, m_elementSetMethod[ MTHD_SPLIT_TO_COMPONENTS] );
	addMenuItem( menuString, m_elementSetMethod[ MTHD_SPLIT_ALONG_POLYGON] );
	
	// add Modification sub menu item of geometry menu
	parentMString = PsConfig.getMessage( 21110 );	
	// Separators split the modification menu into three groups of items.
	menu = addMenu( parentMString );
	addMenuItem( parentMString, m_elementSetMethod[ MTHD_CLIP] );
	addMenuItem( parentMString, m_elementSetMethod[ MTHD_INTERSECT_WITH_FUNCTION] );
	addMenuItem( parentMString, m_elementSetMethod[ MTHD_INTERSECT_WITH_PLANE] );
	addMenuItem( parentMString, m_elementSetMethod[ MTHD_SHORTEST_GEODESIC] );
	addMenuItem( parentMString, m_elementSetMethod[ MTHD_GEODESICFLOW] );
	addMenuItem( parentMString, m_elementSetMethod[ MTHD_MINIMIZE] );
	addMenuItem( parentMString, m_elementSetMethod[ MTHD_SMOOTHING] );
	addMenuItem( parentMString, m_elementSetMethod[ MTHD_THICK_EDGES ] );
	addMenuItem( parentMString, m_elementSetMethod[ MTHD_MODELING] );
	addMenuItem( parentMString, m_elementSetMethod[ MTHD_REEB] );
	menu.addSeparator();
	addMenuItem(parentMString, m_elementSetMethod[ MTHD_SIMPLIFY] );
	addMenuItem( parentMString, m_elementSetMethod[ MTHD_REFINE] );
	addMenuItem( parentMString, m_elementSetMethod[ MTHD_LOCAL_BUTTERFLY] );
	addMenuItem( parentMString, m_elementSetMethod[ MTHD_PARAMETER_LINES] );
	menu.addSeparator();
	addMenuItem( parentMString, m_elementSetMethod[ MTHD_UNFOLD]	);
	addMenuItem( parentMString, m_elementSetMethod[ MTHD_EXPLODE_ELEMENTSET]);
	addMenuItem( parentMString, m_elementSetMethod[ MTHD_EXPLODE_POLYTOPE]);
	
	// add FromMnager sub menu item of geometry menu
	menuString = PsConfig.getMessage( 21203 );	
	addMenu( menuString );
	addMenuItem( menuString, m_elementSetMethod[ MTHD_MAKE_BOUNDARY] );
	addMenuItem( menuString, m_elementSetMethod[ MTHD_FIX_BOUNDARY] );
	
	// Add mean Curvature menu
	parentMString = PsConfig.getMessage( 51052 );
	menu = addMenu( parentMString);
	// Remove menu item of point set and add it again after the curvature items
	removeMenuItem( parentMString, m_pointSetMethod[ 3 ]);
	addMenuItem( parentMString, m_elementSetMethod[ MTHD_MEAN_CURVATURE_NORMALS ] );
	menu.addSeparator();
	addMenuItem( parentMString, m_elementSetMethod[ MTHD_PRINCIPAL_CURVATURE ] );
	menu.addSeparator();
	addMenuItem( parentMString, m_pointSetMethod[ 3 ] );
	
	// The vector field methods follow, each guarded in applyMethod by checks on vector fields or
	// element dimension.
	addMenuItem( parentMString, m_elementSetMethod[ MTHD_TEXTURE_FROM_ROT_DIV ] );
	addMenuItem( parentMString, m_elementSetMethod[ MTHD_HODGE ] );
	addMenuItem( parentMString, m_elementSetMethod[ MTHD_LIC ] );
	addMenuItem( parentMString, m_elementSetMethod[ MTHD_COMPUTE_INTEGRAL_LINE ] );	
	addMenuItem( parentMString, m_elementSetMethod[ MTHD_SEEDS ] );
	// Add Isoline computation menu items
	menu.addSeparator();
	addMenuItem( parentMString, m_elementSetMethod[ MTHD_SCALAR_FIELD ] );
	addMenuItem( parentMString, m_elementSetMethod[ MTHD_ISOLINE ] );
	
	
	// Add cellular methods menu
	parentMString = PsConfig.getMessage( 51053 );
	// The cellular menu collects four workshop items, each opening its own dialog on the set.
	addMenu( parentMString );
	addMenuItem( parentMString, m_elementSetMethod[ MTHD_CELLOPERATOR ] );
	addMenuItem( parentMString, m_elementSetMethod[ MTHD_MINESWEEPER ] );
	addMenuItem( parentMString, m_elementSetMethod[ MTHD_SNAKE ] );
	addMenuItem( parentMString, m_elementSetMethod[ MTHD_CONSTRUCTION_BLOCKS ] );
	}


}
