package jv.viewer;

import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.Checkbox;
import java.awt.CheckboxGroup;
import java.awt.Choice;
import java.awt.Color;
import java.awt.Container;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.Label;
import java.awt.List;
import java.awt.Panel;
import java.awt.TextField;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import jv.number.PdColor;
import jv.number.PdVector_IP;
import jv.number.PuDouble;
import jv.object.PsConfig;
import jv.object.PsDebug;
import jv.object.PsObject;
import jv.object.PsPanel;
import jv.object.PsUpdateIf;
import jv.objectGui.PsMultiLineLabel;
import jv.project.PgGeometryIf;
import jv.project.PvLightIf;
import jv.vecmath.PdMatrix;
import jv.vecmath.PdVector;

/**
* Infopanel class for a light source.
*/

public class PvLight_IP extends PsPanel
	implements ActionListener, ItemListener
{
	/**
	 * Currently displayed object of type PvLight.
	 */
	protected PvLight			m_light;
	protected PvDisplay			m_display;
	protected TextField			m_tName;
	
	protected Checkbox			m_cLightModel;
	protected List				m_listSelect;
	protected Button			m_bAddDefault;
	protected Button			m_bAddRGB;
	protected Button			m_bAddHigh;
	protected Button			m_bAdd, m_bDuplicate, m_bDelete;
	protected Checkbox			m_cSwitchedOn;
	protected Checkbox			m_cVisible;
	protected Checkbox			m_cHighlight;
	protected Choice			m_cShading;
	protected PdColor			m_color;
	protected PsPanel			m_pColor;

	protected CheckboxGroup		m_gType;
	protected Checkbox			m_rAmbient, m_rDirection, m_rPoint, 
								m_rSpot, m_rShadow, m_rHead, m_rSky;

	protected PsPanel			m_pOrient;
	protected Checkbox			m_cOrient;
	protected Checkbox			m_cCamera;
	protected PdVector			m_interest;
	protected PdVector_IP		m_pInterest;
	protected PdVector			m_position;
	protected PdVector_IP		m_pPosition;
	protected Button			m_bPickNDrag;
	protected boolean			m_bPickNDragMode = false;
	private Color 			m_pickNDragColor= null;
	protected PuDouble			m_intensity;
	protected PuDouble			m_angle;
	protected PuDouble			m_corona;
	protected PuDouble			m_falloff;
	protected PuDouble			m_exponent;
	protected PuDouble			m_blend;
	
	protected boolean			m_bDeleteMode = false;	// Globally set for delete/restore mode.
	private Color				m_deleteColor;			// Button color used for restoration.
	protected boolean			m_bDuplicateMode = false;	// Globally set for duplicate/restore mode.
	private Color				m_duplicateColor;			// Button color used for restoration.

	protected Button			m_bReset;
	protected Button			m_bResetAll;
	private PgGeometryIf		m_selectedGeom = null;	// Previously selected geometry.
	private static Class		pvLightIPClass;

/**
 * Set the currently displayed viewer instance.
 * This information is needed to offer viewer specific operations 
 * e.g. switch geometry selection mode to light manipulations.
 */
protected void setDisplay(PvDisplay display) {
	m_display = display;
	if (m_display != null) {
	    this.setTitle(PsConfig.getMessage(24310)+": "+ m_display.getName());
	}
}

/**
 * Default empty constructor.
 */
public PvLight_IP() 
{	
    m_bPickNDragMode = false;
    // Runs init() only when the runtime class is exactly PvLight_IP, so a subclass can build its
    // own panel in its constructor and call super.init() itself, and the widgets are not built
    // twice. The Class object is looked up once and then cached in pvLightIPClass.
    if (this.getClass() == (pvLightIPClass!=null ? pvLightIPClass : (pvLightIPClass = classForName("jv.viewer.PvLight_IP"))))
	this.init();
}

/**
 * This interface method is called when a state changing event occurs
 * on one of the user interface widgets.
 * @param e		ItemEvent coming from an object which notifies this panel.
 */
public void itemStateChanged(ItemEvent e) {

	if ( m_display == null ) {
		PsDebug.warning("missing display in light panel");
		return;
	}
	Object obj = e.getSource();
	if (obj == m_cLightModel) {
		if ( m_cLightModel.getState() ) {
			m_display.setLightingModel(1);		// lighting on
			if ( m_light == null ) {
				m_display.createDefaultLights();
			}
		} else {
			m_display.setLightingModel(0);		// lighting off
		}
		m_display.update( m_light);
		return;
	}
	if ( m_light == null )	return;

	if (obj == m_rAmbient ) {
		m_light.setLightType(0);
		if ( m_light.isVisible() )
			m_light.setVisible( false);
		m_light.update ( m_light);
	} else
	if (obj == m_rDirection ) {
		m_light.setLightType(1);
		m_light.update ( m_light);
	} else
	if (obj == m_rPoint ) {
		m_light.setLightType(2);
		m_light.update ( m_light);
	} else
	if (obj == m_rSpot ) {
		m_light.setLightType(3);
		m_light.update ( m_light);
	} else
	if (obj == m_rShadow ) {
		m_light.setLightType(4);
		m_light.update ( m_light);
	} else
	if (obj == m_rHead ) {
		m_light.setLightType(5);
		m_light.update ( m_light);
	} else
	if (obj == m_rSky ) {
		m_light.setLightType(6);
		m_light.update ( m_light);		
	} else
	if (obj == m_cSwitchedOn) {
		m_light.setSwitchedOn( m_cSwitchedOn.getState());
		m_light.update ( m_light);
	} else
	if (obj == m_cShading) {
		m_light.setShading( m_cShading.getSelectedIndex());
		m_light.update ( m_light);
	} else
	if (obj == m_cVisible) {
		m_light.setVisible( m_cVisible.getState());
		m_light.update ( m_light);
	} else
	if (obj == m_cHighlight) {
		m_light.setHighlight( m_cHighlight.getState());
		m_light.update ( m_light);
	} else
	if (obj == m_cCamera){
		// Switching the reference frame rewrites position and interest through the display
		// transform, so the light keeps its on-screen placement. Only the reference flag changes
		// meaning.
		PdMatrix mat;
		PdVector position = new PdVector(3);
		if (m_cCamera.getState()) {
			// Checked means the light moves from world to camera coordinates, using
			// getTransMatrix(4). Unchecked uses getTransMatrix(128) for the opposite direction.
			mat = m_display.getTransMatrix(4);
			// The single PdVector is reused for both points. This works only while setPosition and
			// setInterest keep a copy of their argument rather than the reference.
			position.leftMultAffin(mat, m_light.m_position, true);
			m_light.setPosition(position);
			position.leftMultAffin(mat, m_light.m_interest, true);
			m_light.setInterest(position);
			m_light.setReference(1);		// fixed to camera
		} else {
			mat = m_display.getTransMatrix(128);
			position.leftMultAffin(mat, m_light.m_position, true);
			m_light.setPosition(position);
			position.leftMultAffin(mat, m_light.m_interest, true);
			m_light.setInterest(position);
			m_light.setReference(0);		// fixed to world
		}
		m_light.update( m_light);
	} else
	if ( obj == m_listSelect) {
		// getSelectedLight may return null when no list entry matches a light name. Every branch
		// below dereferences light without a check.
		PvLight light = (PvLight)getSelectedLight();
		// Delete mode and duplicate mode are armed by the buttons in actionPerformed. A list click
		// is then used up by that pending action and does not select a light for editing.
		if ( m_bDeleteMode ) {
			// delete, do not manipulate
			m_display.removeLight( light);
			
			// Restore mode, i.e. toggle button in and switch back to default mode.
			m_bDeleteMode = false;
			m_bDelete.setBackground( m_deleteColor);
			m_bDelete.setLabel("   "+PsConfig.getMessage(24071)+"   ");
		} else if ( m_bDuplicateMode) {
			// Duplicate, do not manipulate
			PvLight doublet = (PvLight)light.clone();
			doublet.setName( PsConfig.getMessage(15025)+" "+light.getName());
			m_display.addLight( doublet);
			m_display.selectLight( doublet);
			
			// Restore mode, i.e. toggle button in and switch back to default mode.
			m_bDuplicateMode = false;
			m_bDuplicate.setBackground( m_duplicateColor);
			m_bDuplicate.setLabel( PsConfig.getMessage(24070));
		} else {
			// Enable pick'n drag only for movable lights:
			// directional, point, shadow, spot
			int lightType = light.getLightType();
			// Types 1, 2, 3 and 4 (direction, point, spot, shadow) have a position that can be
			// dragged. The same set gates m_bPickNDrag and m_cCamera in update().
			if ( lightType == 1
			  || lightType == 2
			  || lightType == 4
			  || lightType == 3 ) {
				m_bPickNDrag.setEnabled( true);
				// Update visibility of selected light source if pick'n drag mode is on.
				if ( m_bPickNDragMode ) {
					// Dragging an invisible light would give no feedback. It is made visible and
					// switched on, and the checkbox is kept in step with it.
					if ( !light.isVisible() ) {
						light.setVisible( true);
						light.setSwitchedOn( true);
						m_cSwitchedOn.setState( true);
						light.update( null);
					}
					m_display.selectGeometry( light);
				}
			} else {
				m_bPickNDrag.setEnabled( false);
				// Reset from pick'n drag mode if previously on, since mode gets deactivated.
				if ( m_bPickNDragMode ) {
					// Picking a light that cannot be dragged leaves pick'n drag mode. The button
					// colour, the transformation mode and the geometry selected before dragging
					// are all restored.
					m_bPickNDragMode = false;
					m_bPickNDrag.setBackground( m_pickNDragColor);
					m_display.setTransformationMode(0);
					if ( m_selectedGeom != null ) {
						m_display.selectGeometry( m_selectedGeom);
					}
				}
			}
			m_display.selectLight( light);
		}
		// Dispatch current state to all components.
		m_display.update( m_display);
	}
}

/**
 * Set the parent for this infopanel. The parent holds the objects
 * to be displayed and manipulated in this infopanel.
 *
 * @param parent	parent object which provides showed objects.
 */
public void setParent(PsUpdateIf parent) {

	// Detaching clears the list and the current light. After that, update() falls into its reset
	// branch because m_light is null.
	if ( parent == null ) {
		m_light = null;
		m_listSelect.removeAll();
		super.setParent( null);
		return;
	}
	
	super.setParent(parent);
	// The parent must be a PvLight; any other PsUpdateIf throws ClassCastException here.
	m_light = (PvLight)parent;
	m_display = (PvDisplay)m_light.getDisplay();
	
	// The slider bounds are reset from each new light's own defaults. Arguments are min, max, then
	// two step sizes; intensity, for example, runs from 0 to 1 in steps of 0.01 and 0.1.
	m_intensity.setDefBounds(0.0, 1.0, 0.01, 0.1);
	m_intensity.setDefValue(m_light.m_defIntensity);
	m_intensity.init();
	
	m_angle.setDefBounds(0.0, 90.0, 0.1, 1.0);
	m_angle.setDefValue(m_light.m_defAngle);
	m_angle.init();
	
	m_corona.setDefBounds(0.0, 90.0, 0.1, 1.0);
	m_corona.setDefValue(m_light.m_defCorona);
	m_corona.init();
	m_falloff.setDefBounds(0.0, 100.0, 0.1, 1.0);
	m_falloff.setDefValue(m_light.m_defFalloff);
	m_falloff.init();
	
	m_exponent.setDefBounds(0., 50., 0.1, 1.);
	m_exponent.setDefValue(m_light.m_defExponent);
	m_exponent.init();
	
	m_blend.setDefBounds(0., 20., 0.1, 1.);
	m_blend.setDefValue(m_light.m_defBlend);
	m_blend.init();

}
/**
 * This interface method is invoked whenever an event occurs.
 * Refresh this infopanel whenever the showed data change or a state change
 * of its parent (usually other components in the interface) occur.
 *
 * @param	obj		object which sent the update message.
 */
public boolean update(Object obj) {

	// With no light, or with a null sender, the fields are blanked and the call still reports
	// success.
	if (m_light == null || obj == null) {
		PsPanel.setText(m_tName, "");
		m_color.setColor(Color.black);
		m_interest.setConstant( 0.);
		m_position.setConstant( 0.);
		return true;
	}
		
	// Sent by the light itself: the model is copied into the widgets. The other branches copy
	// widget values back into the light.
	if (obj == m_light) {
	
		if ( m_display != null ) {
			this.setTitle(PsConfig.getMessage(24310)+": "+ m_display.getName());
		}

		boolean selected = (m_display.getLightingModel() == 1);
		PsPanel.setState( m_cLightModel, selected);
		
		// get list items
		boolean checkAdd = true;
		int nitemNew = m_listSelect.getItemCount();
		int nitemOld = m_display.getNumLights();
		PvLightIf[] lights = m_display.getLights();
		// The list is rebuilt only when its length or any name differs from the display's lights.
		// This avoids flicker and keeps the current selection when nothing changed.
		if ( nitemNew == nitemOld ) {
			// if same number of items, check names...
			String name;
			for ( int i=0; i<nitemNew; i++) {
				name = m_listSelect.getItem( i);
				// Lights are matched to list rows by index. This assumes getLights() returns them
				// in the same order each time.
				if ( name == null || !name.equals(lights[i].getName()) ) {
					checkAdd = false;
					break;
				}
			}
		} else {
			// remove all items
			checkAdd = false;
		}
		if ( !checkAdd ) {
			// remove all items
			if ( nitemNew > 0 ) {
				m_listSelect.removeAll();
			}
			// add items
			for ( int i=0; i<nitemOld; i++) {
				m_listSelect.add( lights[i].getName());
			}
		}
		// select current item
		for ( int i=0; i<nitemOld; i++) {
			if ( lights[i] == m_display.m_currentLight) {
				m_listSelect.select( i);
				break;
			}
		}
		
		PsPanel.setText(m_tName, m_light.getName());	
		PsPanel.setState( m_cSwitchedOn, m_light.isSwitchedOn());
		int type = m_light.getLightType();	
		PsPanel.setState( m_cVisible, m_light.isVisible());
		// Ambient lights (type 0) have no visible representation, so the visibility box is greyed
		// out for them.
		PsPanel.setEnabled( m_cVisible, type!=0);	
		PsPanel.setState( m_cHighlight, m_light.isHighlight());
		// Highlight applies only to types other than ambient, head (5) and sky (6).
		PsPanel.setEnabled( m_cHighlight, type != 0 && type != 5 && type != 6);
		
		selected = ( type == 1 || type == 2
			|| type == 4 || type == 3);
		PsPanel.setEnabled( m_bPickNDrag, selected);
		PsPanel.setState ( m_cCamera, m_light.getReference() == 1);
		PsPanel.setEnabled ( m_cCamera, selected);
		PsPanel.select( m_cShading, m_light.getShading());
		PsPanel.setEnabled( m_cShading,  type != 0);
		
		// If another geometry was selected while dragging, for example through the viewer, the
		// drag mode is dropped so the button does not show a stale state.
		if ( m_display.getSelectedGeometry() != m_light && m_bPickNDragMode ) {
			m_display.setTransformationMode(0);
			m_bPickNDragMode = false;
			m_bPickNDrag.setBackground( m_pickNDragColor);
		}
		
		switch ( type ) {
		case 0:		// ambient
			m_gType.setSelectedCheckbox( m_rAmbient);
			PsPanel.setEnabled( m_pInterest, false);
			PsPanel.setEnabled( m_pPosition, false);
			m_exponent.setEnabled( false);
			break;
		case 1:		// direction
			m_gType.setSelectedCheckbox( m_rDirection);
			PsPanel.setEnabled( m_pInterest, true);
			PsPanel.setEnabled( m_pPosition, true);
			m_exponent.setEnabled( false);
			break;
		case 2:		// point
			m_gType.setSelectedCheckbox( m_rPoint);
			PsPanel.setEnabled( m_pInterest, true);
			PsPanel.setEnabled( m_pPosition, true);
			m_exponent.setEnabled( true);
			break;
		case 4:		// shadow
			m_gType.setSelectedCheckbox( m_rShadow);
			PsPanel.setEnabled( m_pInterest, true);
			PsPanel.setEnabled( m_pPosition, true);
			m_exponent.setEnabled( false);
			break;
		case 3:		// spot
			m_gType.setSelectedCheckbox( m_rSpot);
			PsPanel.setEnabled( m_pInterest, true);
			PsPanel.setEnabled( m_pPosition, true);
			m_exponent.setEnabled( true);
			break;
		case 5:		// head
			m_gType.setSelectedCheckbox( m_rHead);
			PsPanel.setEnabled( m_pInterest, false);
			PsPanel.setEnabled( m_pPosition, false);
			m_exponent.setEnabled( false);
			break;
		case 6:		// sky
			m_gType.setSelectedCheckbox( m_rSky);
			PsPanel.setEnabled( m_pInterest, false);
			PsPanel.setEnabled( m_pPosition, false);
			m_exponent.setEnabled( false);
			break;
		default:
			PsDebug.warning("unknown type of light, type = " + String.valueOf(type));
		}
		// Angle, corona and falloff are meaningful only for spot lights (type 3).
		selected = (type == 3);
		m_angle.setEnabled( selected);
		m_corona.setEnabled( selected);
		m_falloff.setEnabled( selected);
		
		// Blend is always shown disabled, whatever the light type.
		selected = false;
		m_blend.setEnabled( selected);
		
		m_color.setColor(m_light.getColor());
		m_pColor.update(m_color);
		
		m_interest.copy(m_light.getInterest());
		m_pInterest.update(m_interest);
		
		m_position.copy(m_light.getPosition());
		m_pPosition.update(m_position);
		
		m_intensity.setValue(m_light.getIntensity());
		m_angle.setValue(m_light.getAngle());
		m_corona.setValue(m_light.getCorona());
		m_falloff.setValue(m_light.getFalloff());
		m_exponent.setValue(m_light.getExponent());
		m_blend.setValue(m_light.getBlend());
	
		return true;
	}
	// Sent by this panel as a whole: every widget value is written into the light at once.
	if (obj == this) {
		m_light.setColor(m_color.getColor());
		m_light.setInterest(m_pInterest.getVector());
		m_light.setPosition(m_pPosition.getVector());
		m_light.setIntensity(m_intensity.getValue());
		m_light.setAngle(m_angle.getValue());
		m_light.setCorona(m_corona.getValue());
		m_light.setFalloff(m_falloff.getValue());
		m_light.setExponent(m_exponent.getValue());
		m_light.setBlend(m_blend.getValue());

		// tell parent to update other siblings
		return m_light.update(null);
	}
	if (obj == m_color) {
		m_light.setColor(m_color.getColor());
		return m_light.update(null);
	}
	if (obj == m_pInterest) {
		m_light.setInterest(m_pInterest.getVector());
		return m_light.update(null);
	}
	if (obj == m_pPosition) {
		m_light.setPosition(m_pPosition.getVector());
		return m_light.update(null);
	}
	if (obj == m_intensity) {
		m_light.setIntensity(m_intensity.getValue());
		return m_light.update(null);
	}
	if (obj == m_angle) {
		m_light.setAngle(m_angle.getValue());
		return m_light.update(null);
	}
	if (obj == m_corona) {
		m_light.setCorona(m_corona.getValue());
		return m_light.update(null);
	}
	if (obj == m_falloff) {
		m_light.setFalloff(m_falloff.getValue());
		return m_light.update(null);
	}
	if (obj == m_exponent) {
		m_light.setExponent(m_exponent.getValue());
		return m_light.update(null);
	}
	if (obj == m_blend) {
		m_light.setBlend(m_blend.getValue());
		return m_light.update(null);
	}
	return super.update(obj);
}

/**
 * This interface method is called when a button is pressed.
 * @param e		ActionEvent coming from an object which notifies this panel.
 */
public void actionPerformed(ActionEvent e) {

	Object obj = e.getSource();
	
	// The add buttons work without a current light and turn lighting on first, so the lights they
	// create have a visible effect.
	if (obj == m_bAddDefault) {
		m_display.setLightingModel(1);
		m_display.createDefaultLights();
		m_display.update( m_display);
	} else if (obj == m_bAddRGB) {
		m_display.setLightingModel(1);
		m_display.createRGBLights();
		m_display.update( m_display);
	} else if ( obj == m_bAddHigh ) {
		m_display.setLightingModel(1);
		m_display.createDefaultHighlight();
		m_display.update( m_display);
	} else if (obj == m_bAdd) {
		PvLight light = new PvLight( m_display, 2);
		// Appending the global object count makes the new name differ from existing ones. List
		// selection looks lights up by name.
		light.setName( light.getName() + String.valueOf(PsObject.getNumObjects()));
		light.setVisible( true);
		m_display.setLightingModel(1);
		m_display.addLight( light);
		m_display.selectLight( light);
		m_display.update( m_display);
	}
	
	// Stop here if no light is specified.
	if ( m_light == null ) {
		return;
	}

	if (obj == m_bReset) {
		m_light.init();
		m_light.update( m_light);
	} else if ( obj == m_bDuplicate ) {
		if ( m_bDuplicateMode ) {
			// Restore mode, i.e. toggle button in and switch back to default mode.
			m_bDuplicateMode = false;
			m_bDuplicate.setBackground( m_duplicateColor);
			m_bDuplicate.setLabel( PsConfig.getMessage(24070));
		} else {
			// Enter into duplicate mode: wait for click on a light and its duplication.
			m_bDuplicateMode = true;
			// The original background is saved on entering the mode so that leaving it can restore
			// the colour.
			m_duplicateColor = m_bDuplicate.getBackground();
			m_bDuplicate.setBackground( Color.red);
			m_bDuplicate.setLabel( PsConfig.getMessage(true, 24000, "Click Light"));
		}
		return;
	} else if ( obj == m_bDelete) {
		if ( m_bDeleteMode ) {
			// Restore mode, i.e. toggle button in and switch back to default mode.
			m_bDeleteMode = false;
			m_bDelete.setBackground( m_deleteColor);
			// The padding spaces are repeated here so the restored label matches the one built in
			// init().
			m_bDelete.setLabel("   "+PsConfig.getMessage(24071)+"   ");
		} else {
			// Enter into delete mode: wait for click on a light and its deletion.
			m_bDeleteMode = true;
			m_deleteColor = m_bDelete.getBackground();
			m_bDelete.setBackground( Color.red);
			m_bDelete.setLabel( PsConfig.getMessage(true, 24000, "Click Light"));
		}
		return;
	} else if (obj == m_bResetAll) {
		// The cast needs getLights() to return an actual PvLight[] array; an array of PvLightIf
		// would throw ClassCastException.
		PvLight[] lights  = (PvLight[])(m_display.getLights());
		if ( lights == null || lights.length == 0 )
			return;
		for ( int i=0; i<lights.length; i++) {
			lights[i].init();
		}
		m_light.update( m_light);
	} else
	// change name and update
	if ( obj == m_tName ) {
		m_light.setName( m_tName.getText());
		m_light.update( m_light);
	} else
	if ( obj == m_bPickNDrag ) {
		if ( m_bPickNDragMode ) {
			m_bPickNDragMode = false;
			m_bPickNDrag.setBackground( m_pickNDragColor);
			m_display.setTransformationMode(0);
			if ( m_selectedGeom != null ) {
				m_display.selectGeometry( m_selectedGeom);
			}
		} else {
			m_bPickNDragMode = true;
			// The button colour and the geometry selected before dragging are saved so they can be
			// restored when the mode ends.
			m_pickNDragColor = m_bPickNDrag.getBackground();
			m_bPickNDrag.setBackground( Color.red);
			m_display.setTransformationMode(1);
			m_selectedGeom = m_display.getSelectedGeometry(); 
			// The light must be part of the display's geometries before it can be selected and
			// dragged.
			if ( !m_display.containsGeometry( m_light) ) {
				m_display.addGeometry( m_light);
			}
			if ( !m_light.isVisible() ) {
				m_light.setVisible( true);
				m_light.setSwitchedOn( true);
				m_cSwitchedOn.setState( true);
				m_light.update( null);
			}
			m_display.selectGeometry( m_light);
		}
		// Dispatch current state to all components.
		m_display.update( m_display);
	}
}

private static Class classForName(String className) {
    try {
	return Class.forName(className);
    } catch (ClassNotFoundException cnfexc) {
	// A missing class is turned into an Error, so the constructor does not need to declare a
	// checked exception.
	throw new NoClassDefFoundError(cnfexc.getMessage());
    }
}
/**
 * Get the light which belongs to the selected list item.
 */
private PvLightIf getSelectedLight() {
	// Try to get light which belongs to the selected item.
	String name = m_listSelect.getSelectedItem();
	PvLightIf[] lights = m_display.getLights();
	for ( int i=0; i<lights.length; i++) {
		// Returns the first light with a matching name, so lights with duplicate names cannot be
		// told apart. A null selection throws NullPointerException.
		if ( name.equals( lights[i].getName()) ) {
			return lights[i];
		}
	}
	return null;
}
/**
 * This interface method initializes the panel.
 * Whenever override this method in your application-specific infopanel,
 * remember to call super.init() to inherit the construction of the original panel.
 */
public void init() {
	super.init();
	
	this.setInsetSize( 4);
	this.setBorderType(PsPanel.BORDER_LINE);
	
	this.add( new PsMultiLineLabel( PsConfig.getMessage(24296)));
	
	// ensure horizontal resize
	Panel panel = new Panel( new GridLayout(1,2));
	panel.add( this.getTitle( PsConfig.getMessage(24242), PsConfig.getFont(PsConfig.FONT_HEADER2)));
	m_cLightModel = new Checkbox( PsConfig.getMessage(24348));
	m_cLightModel.addItemListener( this);
	panel.add( m_cLightModel);
	this.add( panel);
	
	// List displaying available light sources.
	Panel panel1 = new PsPanel( new BorderLayout());
	// Four visible rows, single selection.
	m_listSelect = new List( 4, false);
	m_listSelect.addItemListener( this);
	panel1.add( m_listSelect, BorderLayout.CENTER);
	this.add( panel1);

	// Parameters for currently selected light.
	PsPanel panel2 = new PsPanel( new GridLayout(2,2));
	panel2.addTitle( PsConfig.getMessage(24306));
	Panel panel3 = new Panel(new GridLayout(1,2));
	m_cSwitchedOn = new Checkbox( PsConfig.getMessage(24299));
	m_cSwitchedOn.addItemListener(this);
	panel3.add( m_cSwitchedOn);
	m_cVisible = new Checkbox( PsConfig.getMessage(24300));
	m_cVisible.addItemListener(this);
	panel3.add( m_cVisible);
	panel2.add( panel3);
	panel2.add(new Label(PsConfig.getMessage(true, 24000, "Name")));
	m_tName = new TextField("", 7);
	m_tName.addActionListener(this);
	panel2.add(m_tName);
	this.add( panel2);

	// Light Shading and Type...
	PsPanel panel6 = new PsPanel( new GridLayout(1,2));
	panel6.addTitle( PsConfig.getMessage(24298));
	
	Panel panel7 = new Panel(new GridLayout(1,2));
	panel7.add(new Label(PsConfig.getMessage(true, 24000, "Shading")));
	m_cShading = new Choice();
	m_cShading.addItemListener( this);
	m_cShading.addItem( PsConfig.getMessage(true, 24000, "Symmetric"));
	m_cShading.addItem( PsConfig.getMessage(true, 24000, "Halfsphere"));
	m_cShading.addItem( PsConfig.getMessage(true, 24000, "Uniform Sky"));
	panel7.add( m_cShading);
	
	panel6.add( panel7);
	this.add( panel6);
	
	// Set the light type.
	Panel panel4 = new Panel( new GridLayout(2,3));
	m_gType = new CheckboxGroup();
	m_rAmbient = new Checkbox(  PsConfig.getMessage(24232), m_gType, false);
	m_rAmbient.addItemListener( this);
	panel4.add( m_rAmbient);
	m_rHead = new Checkbox(  PsConfig.getMessage(24415), m_gType, true);
	m_rHead.addItemListener( this);
	panel4.add( m_rHead);
	m_rSky = new Checkbox(  PsConfig.getMessage(24416), m_gType, false);
	m_rSky.addItemListener( this);
	panel4.add( m_rSky);
	m_rDirection = new Checkbox(  PsConfig.getMessage(24301), m_gType, false);
	m_rDirection.addItemListener( this);
	panel4.add( m_rDirection);
	m_rPoint = new Checkbox(  PsConfig.getMessage(24426), m_gType, false);
	m_rPoint.addItemListener( this);
	panel4.add( m_rPoint);
	m_rSpot = new Checkbox(  PsConfig.getMessage(24303), m_gType, false);
	m_rSpot.addItemListener( this);
	panel4.add( m_rSpot);
	// Shadow light is created but not shown.
	m_rShadow = new Checkbox(  PsConfig.getMessage(24304), m_gType, false);
	m_rShadow.addItemListener( this);
	// The shadow radio belongs to the group but is never added to a panel and stays disabled. It
	// can still be selected in code through m_gType.
	m_rShadow.setEnabled( false);
	this.add( panel4);
	
	// Col1: highlight, color, intensity and exponent
	Container col1 = new PsPanel();
	this.add( col1);
	PsPanel panel5 = new PsPanel ( new GridLayout( 1, 2));
	panel5.addTitle( PsConfig.getMessage(24305));
	m_cHighlight = new Checkbox( PsConfig.getMessage(true, 24000, "Highlight"));
	m_cHighlight.addItemListener(this);
	panel5.add( m_cHighlight);
	col1.add( panel5);

	// Light color.
	m_color = new PdColor(  PsConfig.getMessage(24290), this);
	m_pColor = m_color.getInfoPanel();
	col1.add( m_pColor);
	
	// Light Intensity needed for all types of light sources.
	m_intensity = new PuDouble(  PsConfig.getMessage(24291), this);
	col1.add( m_intensity.getInfoPanel());
	
	// Exponent for point lights, spot lights.
	m_exponent = new PuDouble(  PsConfig.getMessage(24295), this);
	col1.add( m_exponent.getInfoPanel());
	
	// Col2: Orientation, Attenuation, and Size
	m_pOrient = new PsPanel ();
	this.add( m_pOrient);
	PsPanel panel7b = new PsPanel ( new GridLayout( 1, 2));
	panel7b.addTitle( PsConfig.getMessage(24225));
	m_cCamera = new Checkbox( PsConfig.getMessage(true, 24000, "Fixed to Camera"));
	m_cCamera.addItemListener( this);
	panel7b.add( m_cCamera);
	m_pOrient.add( panel7b);

	// Light interest.
	m_pInterest = new PdVector_IP();
	m_pInterest.setTitle(  PsConfig.getMessage(24227));
	m_pInterest.setParent( this);
	m_interest = new PdVector( 3);
	m_pInterest.setVector( m_interest);
	m_pOrient.add( m_pInterest);
	
	// Light position.
	m_pPosition = new PdVector_IP();
	m_pPosition.setTitle( PsConfig.getMessage(24225));
	m_pPosition.setParent( this);
	m_position = new PdVector( 3);
	m_pPosition.setVector( m_position);
	m_pOrient.add( m_pPosition);
	
	// Light angle needed for spot lights.
	m_angle = new PuDouble(  PsConfig.getMessage(24292), this);
	m_pOrient.add( m_angle.getInfoPanel());
	
	// Light corona angle needed for spot lights.
	m_corona = new PuDouble(  PsConfig.getMessage(24293), this);
	m_pOrient.add( m_corona.getInfoPanel());
	
	// Falloff distance for spot light distance dependency.
	m_falloff = new PuDouble(  PsConfig.getMessage(24294), this);
	m_pOrient.add( m_falloff.getInfoPanel());
	
	// Blend is created and fed values, but its panel is never added to the layout.
	m_blend = new PuDouble(  PsConfig.getMessage(24425), this);
	
	// Pick'n Drag modifies viewing or light position.
	panel1 = new Panel( new FlowLayout( FlowLayout.CENTER));
	this.add( panel1);
	m_bPickNDrag = new Button( PsConfig.getMessage(true, 24000, "Pick'n Drag"));
	m_bPickNDrag.addActionListener( this);
	panel1.add( m_bPickNDrag);

	// Add the set of default, RGB or highlight lights.
	m_bAddDefault = new Button(  PsConfig.getMessage(24307));
	m_bAddDefault.addActionListener( this);
	panel1.add( m_bAddDefault);	
	m_bAddRGB = new Button(  PsConfig.getMessage(24308));
	m_bAddRGB.addActionListener( this);
	panel1.add( m_bAddRGB);
	m_bAddHigh = new Button(  PsConfig.getMessage(true, 24000, "Highlights"));
	m_bAddHigh.addActionListener( this);
	panel1.add( m_bAddHigh);
	
	// Add, duplicate or delete the current light.
	Panel panel8 = new Panel( new FlowLayout( FlowLayout.CENTER));
	this.add( panel8);
	m_bAdd = new Button(  PsConfig.getMessage(24309));
	m_bAdd.addActionListener( this);
	panel8.add( m_bAdd);
	m_bDuplicate = new Button( PsConfig.getMessage(24070));	
	m_bDuplicate.addActionListener( this);
	panel8.add( m_bDuplicate);
	m_bDelete = new Button( "   "+PsConfig.getMessage(24071)+"   ");
	m_bDelete.addActionListener( this);
	panel8.add( m_bDelete);
	
	m_bReset = new Button( PsConfig.getMessage(24104));
	m_bReset.addActionListener( this);
	panel8.add( m_bReset);
	m_bResetAll = new Button( PsConfig.getMessage(24237));
	m_bResetAll.addActionListener( this);
	panel8.add( m_bResetAll);
}
}
