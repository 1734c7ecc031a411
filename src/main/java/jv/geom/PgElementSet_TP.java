/*
 * Edits the texture coordinates of a parent element set, either one per vertex or one per element
 * corner, through a coordinate table and an element-index slider. On request it opens a second
 * viewer display for the texture domain. That display shows a 2D mesh m_texGeom, whose vertices
 * are the texture coordinates, over an image plane m_imgGeom carrying the texture. update() routes
 * events between the parent set, the texture mesh, the table and the slider, copying coordinates
 * and tag-1 selection marks in both directions. m_bUpdateFromHere is raised around each update it
 * triggers, so echoes that come back into update return at once. setParent must run before events
 * arrive.
 */
package jv.geom;

import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.Checkbox;
import java.awt.CheckboxGroup;
import java.awt.Color;
import java.awt.Container;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.Panel;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;

import jv.number.PdArray_IP;
import jv.number.PuInteger;
import jv.object.PsConfig;
import jv.object.PsDebug;
import jv.object.PsPanel;
import jv.object.PsUpdateIf;
import jv.objectGui.PsMultiLineLabel;
import jv.objectGui.PsSlotLayout;
import jv.project.PvDisplayIf;
import jv.project.PvViewerIf;
import jv.vecmath.PdVector;
import jv.vecmath.PiVector;

/**
 * Texture panel of an element set, with editing of vertex and element textures
 * and an optional display of the texture domain.
 */

public class PgElementSet_TP extends PsPanel
	implements ActionListener, ItemListener, WindowListener {

	/**
	 * Parent set, assigned in setParent; every handler reads and writes its textures through this
	 * reference.
	 */
	protected PgElementSet	m_elementSet;
	// Properties to manage textures.
	protected CheckboxGroup	m_gTypeMode;
	/**
	 * Radio pair in m_gTypeMode; update enables only the one matching the kind of texture the set
	 * holds and disables the other.
	 */
	protected Checkbox		m_cElementTex;
	protected Checkbox		m_cVertexTex;	
	protected Panel			m_pNumTextures;	
	/**
	 * Coordinate table: lists either all vertex textures or only the corners of the element chosen
	 * by m_elementInd.
	 */
	protected PdArray_IP	m_texturePanel;	
	/** Maximum Number of vectors visible. */
	protected int			m_maxVisibleVectors= 5; 
	/** Maximum Size of vectors visible. */
	protected int			m_maxVisibleDim= 5;
	/**
	 * Row headers handed to the table for both vertex and element listings.
	 */
	protected static String	m_vertexHeader[]= { "0", "1", "2", "3", "4", "5" };
	protected static String	m_elementHeader[]= { "0", "1", "0", "1", "0", "1" };
	/**
	 * Holds either the texture's own info panel or m_lNotice when the set has no texture; update
	 * swaps between them.
	 */
	protected PsPanel		m_pTexture; 
	protected PsMultiLineLabel	m_lNotice;
	/**
	 * Created anew inside the domain frame each time domain mode opens.
	 */
	protected Button		m_bClose;
	// Actual texture options.
	protected Checkbox		m_cShowTexture;	
	/**
	 * Toggles domain mode; closeDomainMode restores the background and label that this button
	 * changes while the mode is on.
	 */
	protected Button		m_bShowDomain;
	/**
	 * This checkbox, m_cSyncSelect, m_cSyncLabels and m_bShowDomain are enabled only while the set
	 * has a texture with a loaded image and a texture kind.
	 */
	protected Checkbox		m_cShowMesh;
	protected Checkbox		m_cSyncSelect;
	protected Checkbox		m_cSyncLabels;
	
	/**
	 * Domain display; non-null only between opening and closing domain mode.
	 */
	protected PvDisplayIf	m_display;
	/**
	 * Rebuilt by updateTextureGeometry and null whenever no texture kind is both present and
	 * selected, so each user checks for null first.
	 */
	protected PgElementSet	m_texGeom;	// Texture mesh for domain mode.
	protected PgElementSet	m_imgGeom;	// Image geometry used in domain mode.
	/**
	 * Reentrancy guard: true only while this panel is pushing an update that would otherwise come
	 * back into update().
	 */
	private boolean			m_bUpdateFromHere= false;
	private boolean			m_bDomainMode;
	/**
	 * Button background saved on entering domain mode, restored by closeDomainMode.
	 */
	private Color			m_colorDomainMode;
	/**
	 * Index of the element whose corner coordinates the table shows; its bounds are reset to
	 * 0..numElements-1 on each parent update.
	 */
	protected PuInteger		m_elementInd;
	/**
	 * Holds the index slider's panels only while element textures are shown; emptied otherwise.
	 */
	private PsPanel 		m_pElemSlider;
	
/////////////////////////////////////////////////////////////////////////
//	METHODS
/////////////////////////////////////////////////////////////////////////

// 	Constructors / Initialization

	public PgElementSet_TP() {
		
		// init runs here only for an object of exactly this class; a subclass's constructor skips
		// it, so the subclass has to call init itself.
		if ( getClass() == getClass("jv.geom.PgElementSet_TP"))
			init();
	}

/////////////////////////////////////////////////////////////////////////
//	EVENT LISTENER METHODS
/////////////////////////////////////////////////////////////////////////

 //	ItemListener interface methods

	/** 
	 * Set the active state of a control item.
	 */
	public void itemStateChanged( ItemEvent e) {

		// Each branch acts on one control; unrelated sources return without notifying the set.
		Object object= e.getSource();
		if ( object == m_cShowTexture) {			
			boolean bShow= m_cShowTexture.getState();
			// Switching texture on first makes sure a texture exists and that loading its image
			// has been attempted.
			if ( bShow)
				assureTexture();
			// Vertex textures win: when the set has both kinds, only the vertex texture display
			// flag follows the checkbox.
			if ( m_elementSet.hasVertexTextures())
				m_elementSet.showVertexTexture( bShow);
			else if ( m_elementSet.hasElementTextures())
				m_elementSet.showElementTexture( bShow);					
			// Returns here, notifying with the set itself as source instead of falling through to
			// the notification with this panel as source.
			m_elementSet.update( m_elementSet);
			return;	    
		} else if ( object == m_cVertexTex) {		
			// The radio buttons only change display flags; the common notification at the end of
			// the method does the rest.
			m_elementSet.showVertexTexture( m_cVertexTex.getState());		
		} else if ( object == m_cElementTex) {		
			m_elementSet.showElementTexture( m_cElementTex.getState());		
			
		} else if ( object == m_cSyncLabels) {
			// Label sync and the repaint below need the texture mesh, which exists only while a
			// texture kind is present and selected.
			if ( m_texGeom != null)
				syncTextureLabels( m_cSyncLabels.getState());
			// Need to update vertex labels.
			if ( m_texGeom != null) {
				// Guard keeps the mesh's update from echoing back into update() and rebuilding it.
				m_bUpdateFromHere= true;
				m_texGeom.update( null);
				m_bUpdateFromHere= false;
			}	
		} else if ( object == m_cSyncSelect) {
			if ( m_texGeom != null)
				syncTextureSelect( m_cSyncSelect.getState());
			// The table is refreshed even without a texture mesh.
			m_texturePanel.update( (Object) this);
			// Need to update the selection.
			if ( m_texGeom != null) {
				m_bUpdateFromHere= true;
				m_texGeom.update( null);
				m_bUpdateFromHere= false;
			}
		} else if ( object == m_cShowMesh) {
			if ( m_texGeom != null) {
				boolean flag= m_cShowMesh.getState();
				// Hides or shows the texture mesh in the domain display; does nothing outside
				// domain mode.
				m_texGeom.setVisible( flag);
				m_bUpdateFromHere= true;
				m_texGeom.update( null);
				m_bUpdateFromHere= false;	
			}
		} else 
			return;
		// Shared notification for the radio buttons and sync or mesh checkboxes.
		m_elementSet.update( this);	
	}

	/** Do nothing. Only needed to satisfy the interface. */
	public void windowDeactivated( WindowEvent e) {
	}
						
/////////////////////////////////////////////////////////////////////////
//	PROPERTY MANAGMENT
/////////////////////////////////////////////////////////////////////////

	/** Store the parent to react on the right parent for updates. 
	 */
	public void setParent( PsUpdateIf parent) {
		super.setParent( parent);
		// The parent must be a PgElementSet; any other type fails the cast.
		m_elementSet=  (PgElementSet) parent;
	}	

/////////////////////////////////////////////////////////////////////////
//	UPDATE MANAGMENT
/////////////////////////////////////////////////////////////////////////

	/** Do special cleanup necessary for this display. 
	 * Closing the domain frame ends the domain mode.
	 */
	public void windowClosing( WindowEvent e) {
		// The window listener is attached only to the domain display's frame, so closing it ends
		// domain mode.
		if ( !(e.getSource() instanceof Frame))
			return;
		closeDomainMode();
	}
	
	/** Create new geometry from texture coordinates. Take also vice versa into account. */
	protected void updateTextureGeometry( PgElementSet set) {
		// Texture mesh exists only when a texture kind is both present in the set and selected;
		// otherwise it is dropped to null.
		if ( !(set.hasVertexTextures() && m_cVertexTex.getState())
			&& !(set.hasElementTextures() && m_cElementTex.getState())) {
			m_texGeom= null;
			return;				
		}
		// Created once and then refilled, so a display that already holds this object sees the new
		// data.
		if ( m_texGeom == null) {
			m_texGeom= new PgElementSet( 2);
			m_texGeom.setParent( this);				
		}
		m_texGeom.setName( PsConfig.getMessage( 15002)+" "+ set.getName());
		// Mesh vertices take the texture dimension, so the mesh lives in texture space.
		m_texGeom.setDimOfVertices( set.getDimOfTextures());
		if ( set.hasVertexTextures() && m_cVertexTex.getState()) {
			// Vertex texture indices are the same as vertex indices, copy connectivity.
			m_texGeom.showVertexTexture( true);
			m_texGeom.showElementTexture( false);
			// Vertex textures map one-to-one to vertices, so the mesh reuses the set's element
			// connectivity unchanged.
			m_texGeom.setNumVertices( set.getNumVertices());
			m_texGeom.setVertices( set.getVertexTextures());
			m_texGeom.copyConnectivity( set);
		} else if ( set.hasElementTextures() && m_cElementTex.getState()) {
			m_texGeom.showVertexTexture( false);
			m_texGeom.showElementTexture( true);
			// Each element corner gets its own mesh vertex. Two triangles sharing an edge in 3D
			// thus give six mesh vertices, since their corners may have different texture
			// coordinates.
			int numIndices= set.getNumElementIndices();
			int numElems= set.getNumElements();
			m_texGeom.setNumVertices( numIndices);
			m_texGeom.setDimOfElements( set.getDimOfElements());
			m_texGeom.setNumElements( numElems);
			PiVector elems[]= m_texGeom.getElements();
			// With element dimension -1, element sizes vary, so each mesh element is resized to
			// its source element before copying.
			if ( set.getDimOfElements() == -1) {
				for ( int i=0; i<numElems; i++) 
					elems[i].setSize( set.getElement(i).getSize());
			}
			PiVector.copy( elems, 0, set.getElements(), 0, numElems);
			// Corners are never shared in this mesh, so no element has a neighbour and every
			// neighbour entry becomes -1.
			PiVector.setConstant( m_texGeom.m_neighbour, -1);
			m_texGeom.assureElementTextures();
			PdVector texIdNum[][]= set.getElementTextures();			
			// cnt flattens corners in element order: triangle 0 takes vertices 0..2 and triangle 1
			// takes 3..5. The sync methods and update() index the mesh in this same order.
			int cnt= 0;
			for ( int i=0; i<numElems; i++) {
				int size= elems[i].getSize();
				for ( int k=0; k<size; k++) {
					m_texGeom.setVertex( cnt, texIdNum[i][k]);
					elems[i].m_data[k]= cnt++;
				}
			}					
		}

		// Labels and selection are reapplied after every rebuild, according to the current
		// checkbox states.
		syncTextureLabels( m_cSyncLabels.getState());
		syncTextureSelect( m_cSyncSelect.getState());
	}

	/** End texture domain mode, update display status.
	 */
	  private void closeDomainMode() {
		// The button is restored even when no display was created, so every close path leaves the
		// toolbar consistent.
		m_bDomainMode= false;
		m_bShowDomain.setBackground( m_colorDomainMode);
		m_bShowDomain.setLabel( PsConfig.getMessage( 24038));
		if ( m_display == null)
			return;
		// The display is removed only if the viewer still holds it.
		PvViewerIf viewer= (PvViewerIf) PsConfig.getViewer();
		if ( viewer.hasDisplay( m_display))
			viewer.removeDisplay( m_display);
		m_display= null;		
		// Both meshes are dropped; the next parent update rebuilds m_texGeom if textures are still
		// present.
		m_texGeom= null;
		m_imgGeom= null;
	} 

	/** Synchronize selection from texture vertices back to 3D geometry, if sync is on. */
	private void syncGeometrySelect( boolean geom) {
		// Copies tag 1, which the doc comment calls the selection, from texture-mesh vertices back
		// to the 3D vertices.
		if ( !geom)
			return; 
		int numVert= m_elementSet.getNumVertices();
		PdVector v[]= m_elementSet.getVertices();
		PdVector vt[]= m_texGeom.getVertices();
		// In vertex mode, mesh vertex i is vertex i, so tags copy directly.
		if ( m_cVertexTex.getState()) {
			for ( int i=0; i<numVert; i++) { 
				if ( vt[i].hasTag( 1))
					v[i].setTag( 1);
				else 
					v[i].clearTag( 1);	
			}
		} else {
			// Element mode: all 3D tags are cleared first. A vertex shared by three triangles is
			// then tagged if any one of its three corners in the mesh is tagged.
			for ( int i=0; i<numVert; i++)
				v[i].clearTag( 1);
			PiVector elems[]= m_elementSet.getElements();
			PdVector tt[][]= m_elementSet.getElementTextures();			
			int numElems= m_elementSet.getNumElements();
			int cnt= 0;
			for ( int i=0; i<numElems; i++) {
				int size= elems[i].getSize();	
				for ( int k=0; k<size; k++) {
					int index= elems[i].getEntry( k);
					if ( vt[cnt].hasTag( 1))
						v[index].setTag( 1);
					// The element texture vector of each corner mirrors its mesh vertex's tag.
					if ( vt[cnt].hasTag( 1))
						tt[i][k].setTag( 1);
					else 
						tt[i][k].clearTag( 1);
					// Walks the mesh in the flattened corner order built by updateTextureGeometry.
					cnt++;
				}
			}
			
		}
	}
	
	/** React on changes from project, display or application.
	 */
	public boolean update( Object event) {
		// Without a parent, the method only warns and reports the event as handled.
		if ( m_elementSet == null) {
			PsDebug.warning( "missing elementSet");
			return true;			
		}
		// Swallows updates this panel itself triggered, which would otherwise rebuild the mesh in
		// a loop.
		if ( m_bUpdateFromHere)
			return true;
		
		// Parent changed: rebuild mesh, table, slider, texture info and control states from the
		// set.
		if ( event == m_elementSet) {
			setTitle( PsConfig.getMessage( 24042)+": "+ m_elementSet.getName());
			PsPanel.setState( m_cShowTexture, m_elementSet.m_bShowVertexTexture || m_elementSet.m_bShowElementTexture);	
			boolean bVertexTex= m_elementSet.hasVertexTextures();
			boolean bElemTex= m_elementSet.hasElementTextures();
			// Choose current.
			Checkbox vTex= m_cVertexTex;			
			Checkbox eTex= m_cElementTex;
			// When the set holds element textures, the element radio becomes the current one and
			// the vertex radio is disabled.
			if ( m_elementSet.m_elementTexture != null) {
				vTex= m_cElementTex;			
				eTex= m_cVertexTex;
			}

			if ( m_gTypeMode.getSelectedCheckbox() != vTex) {
				m_gTypeMode.setSelectedCheckbox( vTex);
				vTex.setEnabled( true);
				eTex.setEnabled( false);
			}
			
			// With no texture at all, the slider panels are removed and the table keeps its old
			// content but is disabled below.
			if ( !bVertexTex && !bElemTex) {
				if ( m_pElemSlider.getComponentCount() != 0) {
					m_pElemSlider.removeAll();
					m_pElemSlider.validate();
				}
			} else {
				PsPanel.setState( m_cVertexTex, bVertexTex);
				PsPanel.setState( m_cElementTex, bElemTex);
				// The mesh is rebuilt and repainted before the table reads coordinates.
				updateTextureGeometry( m_elementSet);
				if ( m_texGeom != null) {	
					m_bUpdateFromHere= true;
					m_texGeom.update( null);
					m_bUpdateFromHere= false;
				}
				int dim= m_elementSet.getDimOfTextures();
				// Vertex mode: the table shows numVertices rows of dim columns.
				if ( m_cVertexTex.getState()) {
					if ( m_pElemSlider.getComponentCount() != 0) {
						m_pElemSlider.removeAll();
						m_pElemSlider.validate();
						validate();
					}
					m_texturePanel.setVector( m_elementSet.getVertexTextures(), m_vertexHeader,
											m_elementSet.getNumVertices(), dim);
				} else if ( m_cElementTex.getState()) {
					// Slider panels are added only once; later calls just adjust bounds.
					if ( m_pElemSlider.getComponentCount() == 0) {
						m_pElemSlider.add( m_elementInd.getInfoPanel());
						m_pElemSlider.add( m_elementInd.getInfoPanel());
						m_pElemSlider.validate();
						validate();
					}
					m_elementInd.setBounds( 0, m_elementSet.getNumElements()-1, 1, 5);
					m_elementInd.updatePanels( m_elementInd);
					// The table shows the chosen element's corners, one row per corner, so its row
					// count follows that element's size.
					int ind= m_elementInd.getValue();	
					int size= m_elementSet.getElement( ind).getSize();
					m_texturePanel.setVector( m_elementSet.getElementTexture( ind), m_vertexHeader,
											size, dim);
				}
			}
			PsPanel.setEnabled( m_cShowTexture, bVertexTex || bElemTex);			
			PsPanel.setEnabled( m_texturePanel, bVertexTex || bElemTex);
			PsPanel.setEnabled( m_pElemSlider, bVertexTex || bElemTex);
			
			PgTexture texture= m_elementSet.getTexture();
			if ( texture != null) {
				PsPanel infoPanel= texture.getInfoPanel();
				// Whatever m_pTexture holds is replaced when it is not this texture's info panel.
				if ( m_pTexture.getComponentCount() > 0 && 
					 m_pTexture.getComponent( 0) != infoPanel)
					 	m_pTexture.removeAll();
				if ( m_pTexture.getComponentCount() == 0) {
					m_pTexture.add( infoPanel);
				 	validate();
				}
				if ( m_imgGeom != null)
					m_imgGeom.setTexture( texture);
				infoPanel.update( texture);
			} else {
				// Without a texture, the image plane has nothing to show, so domain mode ends.
				if ( m_bDomainMode)
					closeDomainMode();
				if ( m_pTexture.getComponentCount() > 0 && 
					 m_pTexture.getComponent( 0) != m_lNotice) { 
						m_pTexture.removeAll();
						m_pTexture.add( m_lNotice);
					 	validate();
				}
			}
			// Update image geometry from changes of texture geometry.
			if ( m_texGeom != null && m_imgGeom != null) {
				// Resizes the image plane to the current mesh bounds and repaints it.
				syncImageGeometry( m_texGeom.getBounds()); 
				m_bUpdateFromHere= true;
				m_imgGeom.update( null);
				m_bUpdateFromHere= false;
			}
			// Domain tools need a texture whose image is loaded and a texture kind present.
			boolean bEnabled= 	texture != null && texture.getImage() != null &&
								(bVertexTex || bElemTex);
			PsPanel.setEnabled( m_bShowDomain, bEnabled);
			PsPanel.setEnabled( m_cShowMesh, bEnabled);
			PsPanel.setEnabled( m_cSyncLabels, bEnabled);
			PsPanel.setEnabled( m_cSyncSelect, bEnabled);
			
		} else if ( event == m_texGeom) {
			// Update element set from geometry.
			PdVector vTexTVect[]= m_texGeom.getVertices();
			// The texture mesh was edited in the domain display; coordinates are copied back in
			// flattened corner order, with quadT[i].length as the corner count.
			if ( !m_cVertexTex.getState()) {
				PdVector quadT[][]= m_elementSet.getElementTextures();
				int numElems= m_elementSet.getNumElements();
				int cnt= 0;
				for ( int i=0; i<numElems; i++) {
					int size= quadT[i].length;	
					for ( int k=0; k<size; k++) {
						quadT[i][k].copy( vTexTVect[cnt++]);
					}
				}

			} else 
				m_elementSet.setVertexTextures( vTexTVect);

			// Synchronize 3D markings.
			syncGeometrySelect( m_cSyncSelect.getState());
			m_texturePanel.update( (Object) this);
			if ( m_texGeom != null && m_imgGeom != null) {
				if ( syncImageGeometry( m_texGeom.getBounds())) {
					m_bUpdateFromHere= true;
					m_imgGeom.update( null);
					m_bUpdateFromHere= false;
				}
			}
			// Guarded so the set's update back to this panel returns immediately.
			m_bUpdateFromHere= true;
			m_elementSet.update( this);
			m_bUpdateFromHere= false;
			return true;
						
		} else if ( event == m_texturePanel) {
			// Changes from texture panel. 
			if ( m_texGeom == null) {
				m_bUpdateFromHere= true;
				m_elementSet.update( this);
				m_bUpdateFromHere= false;
				return true;
			}
			// Only the element shown in the table can have changed, so the other elements are
			// skipped by advancing cnt by their size. With triangles and ind 2, mesh vertices 6..8
			// are rewritten.
			if ( !m_cVertexTex.getState()) {
				PdVector quadT[][]= m_elementSet.getElementTextures();
				int numElems= m_elementSet.getNumElements();
				int ind= m_elementInd.getValue();
				int cnt= 0;
				for ( int i=0; i<numElems; i++) {
					int size= quadT[i].length;	
					if ( i == ind) {
						for ( int k=0; k<size; k++)
							m_texGeom.setVertex( cnt++, quadT[i][k]);
					} else 
						cnt+= size;
				}
			} else 
				m_texGeom.setVertices( m_elementSet.getVertexTextures());
			m_bUpdateFromHere= true;
			m_texGeom.update( null);
			m_bUpdateFromHere= false;
			// Update image geometry from changes of texture geometry.
			if ( m_texGeom != null && m_imgGeom != null) {
				if ( syncImageGeometry( m_texGeom.getBounds())) {
					m_bUpdateFromHere= true;
					m_imgGeom.update( null);
					m_bUpdateFromHere= false;
				}
			}
			syncGeometrySelect( m_cSyncSelect.getState());
			m_bUpdateFromHere= true;
			m_elementSet.update( this);
			m_bUpdateFromHere= false;					
			return true;
				
		} else if ( event == m_elementInd) {
			// Slider moved: the table switches to that element's corner coordinates.
			int ind= m_elementInd.getValue();	
			int size= m_elementSet.getElement( ind).getSize();
			m_texturePanel.setVector( m_elementSet.getElementTexture( ind), m_vertexHeader,
									size, m_elementSet.getDimOfTextures());
		}
		// Events not handled above, and the parent branch, fall through to the superclass.
		return super.update( event);
	}
	
////////////////////////////////////////////////////////////////////////////
//	EVENT LISTENER METHODS
////////////////////////////////////////////////////////////////////////////

//	ActionListener interface methods

	/** 
	 * Some button was pressed. Call specific action method to react properly.
	 */
	public void actionPerformed( ActionEvent event) {

		Object obj= event.getSource();
		// The close button lives in the domain frame, not in this panel.
		if ( obj == m_bClose) {
			closeDomainMode();
			return;
		}
		if ( obj == m_bShowDomain) {
			// The same button both opens and closes the domain mode.
			if ( !m_bDomainMode) {
				// Set up domain mode.
				// Adjust button appearance.
				m_bDomainMode= true;
				m_colorDomainMode= m_bShowDomain.getBackground();
				m_bShowDomain.setBackground( Color.red);
				m_bShowDomain.setLabel( PsConfig.getMessage(
									true, 24000, "Close ..."));
				// Builds the mesh from the current texture state; the button is enabled only when
				// update found a texture with an image and a texture kind.
				updateTextureGeometry( m_elementSet);
				// Show texture geometry as plain mesh.
				m_texGeom.showVertexTexture( false);
				m_texGeom.setTexture( null);
				m_texGeom.showElementTexture( false);
				m_texGeom.showElements( false);
				m_texGeom.showEdges( true);
				
				// Image geometry as plane.
				m_imgGeom= new PgElementSet( 2);	
	        	m_imgGeom.setName( PsConfig.getMessage( 15003)+" "+ m_elementSet.getName());
				m_imgGeom.showEdges( false);
				m_imgGeom.showVertexTexture( true);
				// The plane gets a clone of the texture; later parent updates replace it with the
				// set's own texture.
				m_imgGeom.setTexture( (PgTexture) m_elementSet.getTexture().clone());
				// A fresh plane's bounds differ from the rounded mesh bounds, so this builds the
				// plane on first entry.
				if ( syncImageGeometry( m_texGeom.getBounds())) {
					m_bUpdateFromHere= true;
					m_imgGeom.update( null);
					m_bUpdateFromHere= false;
				}
					
				// New display, set some display attributes.
				m_display= ((PvViewerIf) PsConfig.getViewer())
												.newDisplay( PsConfig.getMessage( 15004), true, false);
				m_display.setEnabledInspection( false);
				m_display.setLightingModel( 0);
				m_display.showGrid( true);
				// A grid step of 1.0 in both directions matches the whole-number edges of the
				// image plane.
				m_display.setGridIncrements( 0, new PdVector( 1.0, 1.0));

				Frame thisFrame= m_display.getFrame(); 
				// Registered so that closing the frame ends domain mode through windowClosing.
				thisFrame.addWindowListener( this);	
				thisFrame.setMenuBar( null);
				// Modify frame.				
				String message= PsConfig.getMessage( 24015);
				PsPanel infoPanel= new PsPanel();
				infoPanel.setInsetSize( 10);
				infoPanel.setBorderType( PsPanel.BORDER_GROOVE);
				infoPanel.add( new PsMultiLineLabel( message));
				thisFrame.add( infoPanel, "North");

				// Create a button panel, attached to the bottom of the frame.
				Container buttonPanel= new Panel( new FlowLayout());
				m_bClose= new Button( PsConfig.getMessage( 24140));
				m_bClose.addActionListener( this);
				buttonPanel.add( m_bClose);
				thisFrame.add( buttonPanel, "South");
				thisFrame.validate();
				// Both meshes go into the new display only after the frame layout is validated.
				m_display.addGeometry( m_texGeom);	
				m_display.addGeometry( m_imgGeom);
				m_display.setBackgroundColor( Color.red);
				// Set drawing order of the image map.
				m_display.setDrawingOrder( 2, m_imgGeom);
				// 2D camera.
				m_display.setEnabledZBuffer( true);
				m_display.selectCamera( 1);
				thisFrame.setVisible( true);
			} else {
				// A second press closes domain mode.
				closeDomainMode();
			}				
        }
	}

	/** Do nothing. Only needed to satisfy the interface. */
	public void windowOpened( WindowEvent e) {
	}

	/** Do nothing. Only needed to satisfy the interface. */
	public void windowClosed( WindowEvent e) {
	}

	/** Do nothing. Only needed to satisfy the interface. */
	public void windowDeiconified( WindowEvent e) {
	}

	/** Do nothing. Only needed to satisfy the interface. */
	public void windowActivated( WindowEvent e) {
	}

////////////////////////////////////////////////////////////////////////
//	ADDITORY LIBRARY
////////////////////////////////////////////////////////////////////////

	
	/** Sync labels between m_elementSet and m_texGeom depending on state.
	 */
	private void syncTextureLabels( boolean bSync) {
		if ( bSync) {
			// The set's vertex-label flag controls both the mesh's vertex labels and whether its
			// vertices are drawn.
			m_texGeom.showVertexLabels( m_elementSet.isShowingVertexLabels());
			m_texGeom.showVertices( m_elementSet.isShowingVertexLabels());
			m_texGeom.showElementLabels( m_elementSet.isShowingElementLabels());
		} else {
			m_texGeom.showVertexLabels( false);
			m_texGeom.showVertices( false);
			m_texGeom.showElementLabels( false);
		}
	}

	/** Get and return the class for given name string.
	 * If the class cannot be found a NoClassDefFoundError is thrown.
	 *
	 * @param str  name of the class or interface. 
	 */
	private static Class getClass( String str) {
		Class cl= null;
		try {
			cl= Class.forName( str);
		} catch ( ClassNotFoundException e) {
			// Turns the checked lookup failure into an unchecked error, so the constructor needs
			// no throws clause.
			throw new NoClassDefFoundError( e.getMessage());
		}
		return cl;
	}


//	Init panel for generation, detection or view of extensions.
    public void init() {
    	// Builds the widgets top to bottom in the order they are added; update later fills and
    	// enables them.
    	super.init();
		PsPanel childPanel; 
		Container toolPanel;
		setInsetSize( 4);
		setBorderType(PsPanel.BORDER_LINE);

		// Domain mode always starts off, so the first press of the domain button opens it.
		m_bDomainMode= false;

		// Panel with title and checkbox.
		Container titlePanel= new Panel( new PsSlotLayout(2));
		titlePanel.add( "1", getTitle("", PsConfig.getFont(PsConfig.FONT_HEADER2)));
		// Checkbox to switch texture on/off.
		m_cShowTexture= new Checkbox( PsConfig.getMessage( true, 24000, "Enable Texture"));
		m_cShowTexture.addItemListener( this);
		titlePanel.add( "1", m_cShowTexture);	
		add( titlePanel);			

		// Texture type selection.
		childPanel= new PsPanel( new GridLayout(1,2));
		add( childPanel);
		childPanel.addSubTitle( PsConfig.getMessage( 24035));
		toolPanel= new PsPanel( new GridLayout(1,2));
		// Create vertex texture, element texture selectable.
		m_gTypeMode= new CheckboxGroup();
		m_cVertexTex= new Checkbox( PsConfig.getMessage( 24036), m_gTypeMode, true);
		m_cVertexTex.addItemListener( this);
		toolPanel.add( m_cVertexTex);
		m_cElementTex= new Checkbox( PsConfig.getMessage( 24032), m_gTypeMode, false);
		m_cElementTex.addItemListener( this);
		toolPanel.add( m_cElementTex);			
		// Starts in vertex mode with the element radio disabled; the first parent update may swap
		// them.
		m_gTypeMode.setSelectedCheckbox( m_cVertexTex);
		m_cElementTex.setEnabled( false);
		childPanel.add( toolPanel);
		
		// Texture panel.
		m_texturePanel= new PdArray_IP( m_maxVisibleVectors, m_maxVisibleDim);
		m_texturePanel.setNumOfEntries ( 0, 2);
		m_texturePanel.setHeader( m_vertexHeader);
		m_texturePanel.setParent( this);
		add ( m_texturePanel);

		m_pElemSlider= new PsPanel();
		// The slider is created here, but its panels are added only while element textures are
		// shown.
		m_elementInd= new PuInteger( PsConfig.getMessage(true, 24000, "Element Index"), this);
		add( m_pElemSlider);
				
		// Create toolbar for texture.
		Container toolbar= new Panel( new PsSlotLayout(5));
		PsPanel toolbarPanel= new PsPanel( new BorderLayout());
		toolbarPanel.add( toolbarPanel.getTitle( PsConfig.getMessage( 24037), PsConfig.getFont(PsConfig.FONT_HEADER2)), "North");
		toolbar.add( "1", toolbarPanel);
		toolPanel= new PsPanel( new GridLayout(2,2));
		m_cSyncLabels= new Checkbox( PsConfig.getMessage( true, 24000, "Sync Labels"));
		// Defaults: label sync off, selection sync on, mesh shown but disabled until a texture
		// image exists.
		m_cSyncLabels.setState( false);
		m_cSyncLabels.addItemListener( this);
		toolPanel.add( m_cSyncLabels);	
		m_cShowMesh= new Checkbox( PsConfig.getMessage( 24040));
		m_cShowMesh.setEnabled( false);
		m_cShowMesh.setState( true);
		m_cShowMesh.addItemListener( this);
		toolPanel.add( m_cShowMesh);
		m_cSyncSelect= new Checkbox( PsConfig.getMessage( true, 24000, "Sync Selection"));
		m_cSyncSelect.setState( true);
		m_cSyncSelect.addItemListener( this);
		toolPanel.add( m_cSyncSelect);	
		m_bShowDomain= new Button( PsConfig.getMessage( 24038));
        // Stays disabled until update finds a texture with a loaded image.
        m_bShowDomain.setEnabled( false);
		m_bShowDomain.addActionListener( this);
		toolPanel.add( m_bShowDomain);	
		toolbar.add( "4", toolPanel);
        add( toolbar);
		
		// Texture info panel.
		m_pTexture= new PsPanel();
		m_pTexture.setInsetSize( 4);
		// Notice shown until the set has a texture.
		m_lNotice= new PsMultiLineLabel( "\n"+PsConfig.getMessage( 24041));
		m_pTexture.add( m_lNotice);
        add( m_pTexture);
    }

	public void windowIconified( WindowEvent e) {
	}

	/** Synchronize the dimensions of the image area to the integer-rounded
	 * bounds of the texture domain, if they differ.
	 * @param bounds array containing minimum and maximum coordinates of texture domain.
	 * @return	bool if image was changed.
	 */
	private boolean syncImageGeometry( PdVector bounds[]) {		
		// Round bounds outwards to integers.
		PdVector siz[]= PdVector.realloc( null, 2, 3);
		// Rounds outward: bounds (0.2,-0.3)..(0.9,1.4) become (0,-1)..(1,2). Only the first two
		// entries of the three-entry vectors are used.
		for ( int i=0; i<2; i++) {
			siz[0].setEntry( i, Math.floor( bounds[0].getEntry( i)));
			siz[1].setEntry( i, Math.ceil( bounds[1].getEntry( i)));
		}
		// Check if image bounds differ from texture bounds.
		PdVector imgBounds[]= m_imgGeom.getBounds();
		// A squared distance below 1e-10 on both corners counts as unchanged; the method returns
		// false so callers skip the repaint.
		if ( PdVector.sqrDist( siz[0], imgBounds[0]) < 0.0000000001 && 
			 PdVector.sqrDist( siz[1], imgBounds[1]) < 0.0000000001)
			return false;
		// Rebuilds the plane with 20, 20 over the rounded rectangle. Vertex textures equal the
		// vertex positions, so the image maps straight onto texture-space coordinates.
		m_imgGeom.computePlane( 20, 20, siz[0].getEntry(0), siz[0].getEntry(1), siz[1].getEntry(0), siz[1].getEntry(1));
		m_imgGeom.assureVertexTextures();
		m_imgGeom.setVertexTextures( m_imgGeom.getVertices());
		return true;
	}

	private boolean assureTexture() {
		// Makes a new texture only if the set has none, and attaches it to the set only in that
		// case.
		PgTexture texture= m_elementSet.getTexture();
		boolean bAssureTexture= texture == null;
		if ( bAssureTexture)
			texture= new PgTexture();
	   // Check for initialization.
	    if ( texture.getImageName() == null)
	    	// No image name, so use the JavaView logo.
	        texture.setImageName( PsConfig.getCodeBase()+PsConfig.getJavaViewLogo());
		// A failed load only warns; the texture is still attached and the method reports true
		// either way.
		if ( texture.getImage() == null && (texture.loadImage( null) == null))
			PsDebug.warning( "loading default texture failed, use texture panel.");

		if ( bAssureTexture)
			m_elementSet.setTexture( texture);	
	    return true;
	}

	/** Synchronize selection between 3D geometry (vertices) and 
	 * texture vertices, if boolean sync==true. */
	private void syncTextureSelect( boolean geom) {
		// Reverse of syncGeometrySelect: tag 1 flows from 3D vertices to mesh vertices and texture
		// vectors.
		if ( !geom)
			return; 
		// Vertex mode loops over the mesh vertex count and indexes the set's arrays at the same
		// position.
		if ( m_cVertexTex.getState()) {
			PdVector v[]= m_elementSet.getVertices();
			PdVector vTexTVect[]= m_elementSet.getVertexTextures();
			PdVector vt[]= m_texGeom.getVertices();
			int numVert= m_texGeom.getNumVertices();
			for ( int i=0; i<numVert; i++) {
				if ( v[i].hasTag( 1))
					vt[i].setTag( 1);
				else 
					vt[i].clearTag( 1);	
				if ( v[i].hasTag( 1))
					vTexTVect[i].setTag( 1);
				else 
					vTexTVect[i].clearTag( 1);	
			}
		} else {
			// Texture vertices are numbered element by element.
			PdVector v[]= m_elementSet.getVertices();
			PdVector vt[]= m_texGeom.getVertices();
			PiVector elems[]= m_elementSet.getElements();
			PdVector quadT[][]= m_elementSet.getElementTextures();			
			int numElems= m_elementSet.getNumElements();
			int cnt= 0;
			for ( int i=0; i<numElems; i++) {
				int size= elems[i].getSize();	
				for ( int k=0; k<size; k++) {
					int index= elems[i].getEntry( k);
					// Every corner that references a tagged vertex gets tagged, so one tagged
					// shared vertex marks all its corners in the mesh.
					if ( v[index].hasTag( 1))
						vt[cnt].setTag( 1);
					else 
						vt[cnt].clearTag( 1);	
					if ( v[index].hasTag( 1))
						quadT[i][k].setTag( 1);
					else 
						quadT[i][k].clearTag( 1);	
					cnt++;
				}
			}
		}
	}

}
