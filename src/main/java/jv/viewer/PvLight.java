package jv.viewer;

import java.awt.Color;

import jv.number.PdColor;
import jv.number.PuDouble;
import jv.object.PsConfig;
import jv.object.PsObject;
import jv.project.PgJvxSrc;
import jv.project.PvDisplayIf;
import jv.project.PvLightIf;
import jv.vecmath.PdVector;
import jv.vecmath.PiVector;

/**
* Light source with a geometric representation.
*/

public final class PvLight extends PgJvxSrc implements PvLightIf {

 /**
	* Shading model flags for sky lights.
	*/
	protected static final int SHADING_SKY_CG 	= 11;
	protected static final int SHADING_SKY_CIE5 = 12;
	protected static final int SHADING_SKY_MOON = 13;
	protected static final int SHADING_SKY_BLEND = 14;

 /**
	* Blend for switching from sky to ground color.
	*/
	protected PuDouble m_blend;
	protected double m_defBlend;

 /**
	* Flag whether the light is switched on.
	*/
	protected boolean m_bSwitchedOn;

 /**
	* Flag for highlighted state.
	*/
	protected boolean m_bHighlight;

 /**
	* Color of the light.
	*/
	private PdColor m_color;
	private int[]   m_matCol;

 /**
	* Intensity of the light source.
	*/
	protected PuDouble m_intensity;
	protected double m_defIntensity;

 /**
	* Position of the light source in world space.
	* In case there is a model matrix, project() computes position
	* and interest by applying it to the light vertices.
	*/
	protected PdVector m_position;

 /**
	* Interest of light spot.
	*/
	protected PdVector m_interest;

 /**
	* Direction of light spot, its the real direction thats needed
	* to calculate diffuse lighting.
	*/
	protected PdVector m_direction;

 /**
	* Position of the light source in view space.
	*/
	protected PdVector m_positionView;

 /**
	* Interest of light spot in view space.
	*/
	protected PdVector m_interestView;

 /**
	* Direction of light spot, its the real direction thats needed
	* to calculate diffuse lighting in view space.
	*/
	protected PdVector m_directionView;

 /**
	* Angle of the light source.
	*/
	protected PuDouble m_angle;
	protected double m_defAngle;

 /**
	* Corona of the light source.
	*/
	protected PuDouble m_corona;
	protected double m_defCorona;

 /**
	* Falloff of the light source.
	*/
	protected PuDouble m_falloff;
	protected double m_defFalloff;

 /**
	* Exponent of the light source.
	*/
	protected PuDouble m_exponent;
	protected double m_defExponent;

 /**
	* Type of the light source.
	*/
	protected int m_lightType;

 /**
	* Reference frame of the light source.
	*/
	protected int m_reference;

 /**
	* Shading type of the light source.
	*/
	protected int m_shading;

 /**
	* Parent Display class where the PvLightIf object is used.
	*/
	protected PvDisplayIf m_display;

 /**
	* Array containing the different names for lights.
	*/
	protected final static String[] LIGHT_TYPE	= { PsConfig.getMessage(24170), PsConfig.getMessage(24171),
																									PsConfig.getMessage(24172), PsConfig.getMessage(24173),
																									PsConfig.getMessage(24174), PsConfig.getMessage(24415),
																									PsConfig.getMessage(24416), PsConfig.getMessage(24422),
																									PsConfig.getMessage(24423), PsConfig.getMessage(24424),
																									PsConfig.getMessage(24425)};

 /**
	* Check if the light is switched on or off.
	* @return state of the light; if true the light shines
	*/
	public boolean isSwitchedOn() {
		return m_bSwitchedOn;
	}

 /**
	* Get the falloff of the spot light source.
	* @return falloff of the light source
	*/
	public double getFalloff() {
		return m_falloff.getValue();
	}

 /**
	* Set falloff of the spot light source.
	* @param falloff falloff of the light source
	*/
	public void setFalloff(double falloff) {
		m_falloff.setValue(falloff);
	}

 /**
	* Get the blend factor that is used to blend between sky and ground color at a vertex on the face.
	* @return blend factor
	*/
	protected double getBlend() {
		return m_blend.getValue();
	}

 /**
	* Set the blend factor that is used to blend between sky and ground color at a vertex on the face.
	* @param blend blend factor
	*/
	protected void setBlend(double blend) {
		m_blend.setValue(blend);
	}

 /**
	* Compute position, interest and direction from the light vertices,
	* transformed by the model matrix if there is one.
	*/
	protected void project() {
		if (hasModelMatrix()) {
			// Vertex 0 holds the light position and vertex 1 holds the interest. The polygon (0,1)
			// draws an arrow from the position to the interest.
			m_position.leftMultAffin(m_modelMatrix, m_vertex[0], true);
			m_interest.leftMultAffin(m_modelMatrix, m_vertex[1], true);
			} else {
			m_position.copyArray(m_vertex[0]);
			m_interest.copyArray(m_vertex[1]);
		}
		// The direction is normalized to unit length. If position and interest coincide, the
		// difference is the zero vector and has no defined direction.
		m_direction.sub(m_interest, m_position);
		m_direction.setLength(1.0);
	}

 /**
	* Get corona of the spot light source.
	* @return corona of the light source
	*/
	public double getCorona() {
		return m_corona.getValue();
	}

 /**
	* Set corona of the spot light source.
	* @param corona corona of the light source
	*/
	public void setCorona(double corona) {
		m_corona.setValue(corona);
	}

 /**
	* Update the light; a change of its color updates the vertex color.
	*/
	public boolean update(Object event) {
		// A change to the color object is turned into a vertex color change. The parent then
		// receives null instead of the color event.
		if (event == m_color) {
			Color color = m_color.getColor();
			m_matCol[0] = color.getRed();
			m_matCol[1] = color.getGreen();
			m_matCol[2] = color.getBlue();
			updateColor(color, m_intensity.getValue());
			return super.update(null);
			} else {
			return super.update(event);
		}
	}

 /**
	* Returns color of the light as array of red, green and blue.
	*/
	protected int[] getColorAsInt() {
		return m_matCol;
	}

 /**
	* Update the color of the light.
	*/
	private void updateColor(Color color, double intensity) {
		// The drawn color is the light color dimmed by the intensity, so an intensity of 0 gives
		// the darkest vertex color.
		color = PdColor.getDimmedColor(color, intensity);
		setGlobalVertexColor(color);
		
		// When the light is switched off, the arrow polygon is drawn black while the vertex still
		// shows the dimmed color.
		if (m_bSwitchedOn)
			setGlobalPolygonColor(color);
		else
			setGlobalPolygonColor(Color.black);
	}

 /** 
	* Get the type of the light source.
	*/
	public int getLightType() {
		return m_lightType;
	}

 /** 
	* Set the type of the light source.
	*/
	public void setLightType(int lightType) {
		// Types 5 and 6 are fixed lights that shine from (0,0,10) toward the origin with
		// highlighting turned off. They differ only in reference frame and shading. These presets
		// override any position, interest, reference or shading set earlier. The type is stored
		// last, after the presets are applied.
		if(lightType==5) {
			// hard coded illumination from front
			m_reference = 1;
			setPosition(0,0,10);
			setInterest(0,0,0);
			m_shading   = 1;
			m_bHighlight = false;
		}
		else if(lightType==6) {
			// hard coded illumination from front
			m_reference = 0;
			setPosition(0,0,10);
			setInterest(0,0,0);
			m_shading   = 2;
			m_bHighlight = false;
		}
		m_lightType = lightType;
	}

 /**
	* Switch on or off the light.
	* @param bSwitchedOn do switch on?
	*/
	public void setSwitchedOn(boolean bSwitchedOn) {
		m_bSwitchedOn = bSwitchedOn;

		// During construction, init() calls this method before setColor has run. The guard covers
		// the case where m_color is not yet set.
		if (m_color == null)
			return;
			
		// A switched-on light is drawn with larger vertices (6) and thicker lines (4) than a
		// switched-off one (3 and 1).
		if (bSwitchedOn) {
			updateColor(m_color.getColor(), m_intensity.getValue());
			setGlobalVertexSize(6);
			setGlobalPolygonSize(4);
		}
		else {
			setGlobalPolygonColor(Color.black);
			setGlobalVertexSize(3);
			setGlobalPolygonSize(1);
		}
	}

 /**
	* Get Interest of light spot.
	* @return Interest of lightsource
	*/
	public PdVector getInterest() {
		return m_interest;
	}

 /**
	* Set Interest of light spot.
	* @param interest Interest of lightsource
	*/
	public void setInterest(PdVector interest) {
		// Only the first three components of the vector are read.
		setInterest(interest.m_data[0], interest.m_data[1], interest.m_data[2]);
	}

 /**
	* Set Interest of light spot.
	* @param x x-coordinate of interest
	* @param y y-coordinate of interest
	* @param z z-coordinate of interest
	*/
	public void setInterest(double x, double y, double z) {
		// Applying a model matrix resets it to identity. The current transformed position and
		// interest are baked into m_position and m_interest first, so the untouched endpoint keeps
		// its world location.
		if (hasModelMatrix()) {
			project();
			m_modelMatrix.setIdentity();
			m_vertex[0].copyArray(m_position);
		}
		m_interest.set(x, y, z);
		m_vertex[1].copyArray(m_interest);
		setCenter(m_vertex[1]);
		m_direction.sub(m_interest, m_position);
		m_direction.setLength(1.0);
	}

 /** 
	* Set the highlight state of light source and its Interest.
	* A flag is used here, as a global interest geom is not available and 
	* thus can't be highlighted as done for normal geometry.
	*/
	public void setHighlight(boolean bHighlight) {
		m_bHighlight = bHighlight;
	}

 /**
	* Make a copy of this light object.
	*/
	public Object clone() {
		// Every mutable member is deep-copied and re-parented to the copy. Otherwise changes made
		// through the clone's parameters would notify the original light.
		PvLight light = (PvLight) super.clone();
		if (light == null)
			return null;
		light.m_color  = (PdColor)m_color.clone();
		light.m_color.setParent(light);
		// m_matCol is the only field copied under a null check.
		if(m_matCol != null)
			light.m_matCol = (int[])m_matCol.clone();
		light.m_position  = (PdVector)m_position.clone();
		light.m_interest  = (PdVector)m_interest.clone();
		light.m_direction = (PdVector)m_direction.clone();
		light.m_positionView  = (PdVector)m_positionView.clone();
		light.m_interestView  = (PdVector)m_interestView.clone();
		light.m_directionView = (PdVector)m_directionView.clone();
		light.m_intensity = (PuDouble)m_intensity.clone();
		light.m_intensity.setParent(light);
		light.m_angle = (PuDouble)m_angle.clone();
		light.m_angle.setParent(light);
		light.m_corona = (PuDouble)m_corona.clone();
		light.m_corona.setParent(light);
		light.m_falloff = (PuDouble)m_falloff.clone();
		light.m_falloff.setParent(light);
		light.m_exponent = (PuDouble)m_exponent.clone();
		light.m_exponent.setParent(light);
		light.m_blend = (PuDouble)m_blend.clone();
		light.m_blend.setParent(light);
		return light;
	}

 /**
	* Get the reference frame of the light source.
	*/
	public int getReference() {
		return m_reference;
	}

 /**
	* Set the reference frame of the light source.
	*/
	public void setReference(int reference) {
		m_reference = reference;
	}

 /**
	* Return the display this light is used in.
	* @return the display
	*/
	public PvDisplayIf getDisplay(){
		return m_display;
	}

 /**
	* Get the Shading type of light source.
	*/
	public int getShading() {
		return m_shading;
	}

 /**
	* Set the Shading type of light source.
	*/
	public void setShading(int shading) {
		m_shading = shading;
	}

 /**
	* Get the exponent of light source.
	*/
	public double getExponent() {
		return m_exponent.getValue();
	}
	
 /**
	* Get the Color of light source.
	*/
	public Color getColor() {
		return m_color.getColor();
	}

 /**
	* Set the Color of light source.
	*/
	public void setColor(Color color) {
		m_color.setColor(color);
		// m_matCol mirrors the RGB components, each 0..255, and is kept in sync with m_color
		// through this method and through update.
		m_matCol[0] = color.getRed();	
		m_matCol[1] = color.getGreen();	
		m_matCol[2] = color.getBlue();	
		updateColor(color, m_intensity.getValue());
	}

 /**
	* Set the exponent of light source.
	*/
	public void setExponent(double exponent) {
		m_exponent.setValue(exponent);
	}

 /**
	* Constructor with display and light type.
	* @param display encompassing display
	* @param lightType type of the light
  */
	public PvLight(PvDisplayIf display, int lightType) {
		this(display);
		// The name joins the localized type label with the global object count. lightType must be
		// a valid index into LIGHT_TYPE, which has 11 entries (0..10).
		setName(new StringBuffer().append(LIGHT_TYPE[lightType]).append(PsObject.getNumObjects()).toString());
		setLightType(lightType);
	}

 /**
	* Constructor with display.
	*/
	public PvLight(PvDisplayIf display) {
    // The geometry is built in 3-dimensional space. Every vector below also has 3 components, so
    // the data arrays can be indexed 0..2.
    super(3);
		setType(32);
		setState(151, true);
		m_display      = display;
		m_reference    = 0;
		// Type 1 is the default. The two-argument constructor sets its own type only after init()
		// has already named vertex 0 using this default.
		m_lightType    = 1;
		m_defIntensity = 0.8;
		m_defAngle     = 20;
		m_defCorona    = 15;
		m_defFalloff   = 10;
		m_defExponent  = 10;
		m_defBlend		 = 5;
		m_shading      = 0;
		m_bHighlight   = false;

		// create objects
		m_color        = new PdColor(PsConfig.getMessage(24290), this);
		m_matCol       = new int[3];
		m_position     = new PdVector(3);
		m_interest     = new PdVector(3);
		m_direction    = new PdVector(3);
		m_positionView = new PdVector(3);
		m_interestView = new PdVector(3);
		m_directionView= new PdVector(3);
		m_intensity    = new PuDouble(PsConfig.getMessage(24291),this);
		m_angle        = new PuDouble(PsConfig.getMessage(24292),this);
		m_corona       = new PuDouble(PsConfig.getMessage(24293),this);
		m_falloff      = new PuDouble(PsConfig.getMessage(24294),this);
		m_exponent     = new PuDouble(PsConfig.getMessage(24295),this);
		m_blend        = new PuDouble(PsConfig.getMessage(24425),this);
		// init() needs all the parameter objects and vectors created above, so it must run last.
		init();
	}

 /**
	* Get the intensity of light source.
	*/
	public double getIntensity() {
		return m_intensity.getValue();
	}

 /**
	* Set the intensity of light source.
	*/
	public void setIntensity(double intensity) {
		m_intensity.setValue(intensity);
		updateColor(m_color.getColor(), intensity);
	}

 /**
	* Get the angle of spot light source.
	* @return angle of the light source
	*/
	public double getAngle() {
		return m_angle.getValue();
	}

 /**
	* Set the angle of spot light source.
	* @param angle angle of the light source
	*/
	public void setAngle(double angle) {
		m_angle.setValue(angle);
	}

 /**
	* Get Position of the lightsource.
	* @return Position of lightsource
	*/
	public PdVector getPosition() {
		return  m_position;
	}

 /**
	* Set Position of the lightsource.
	* @param position position of lightsource
	*/
	public void setPosition(PdVector position) {
		setPosition(position.m_data[0], position.m_data[1], position.m_data[2]);
	}

 /**
	* Set Position of the lightsource.
	* @param x x-coordinate of position
	* @param y y-coordinate of position
	* @param z z-coordinate of position
	*/
	public void setPosition(double x, double y, double z) {
		// As in setInterest, the model matrix is folded into position and interest before it is
		// reset to identity. The new position then replaces a value that is already in world
		// space.
		if (hasModelMatrix()) {
			project();
			m_modelMatrix.setIdentity();
			m_vertex[1].copyArray(m_interest);
		}
		m_position.set(x, y, z);
		m_vertex[0].copyArray(m_position);
		// The direction is recomputed on every position change, so it always points from the
		// current position toward the interest.
		m_direction.sub(m_interest, m_position);
		m_direction.setLength(1.0);
	}

 /** 
	* Return the highlight state of light source and its Interest.
	* A flag is used here, as a global interest geom is not available and 
	* thus can't be highlighted as done for normal geometry.
	*/
	public boolean isHighlight() {
		return m_bHighlight;
	}

 /** 
	* Do init creations to set up light vertices and polygon.
	*/
	public void init() {
    super.init();
		// The light is switched on before any vertices exist. The geometry and color are set up
		// afterward.
		setVisible(false);
		setSwitchedOn(true);

 		// create light geometry
 		setNumVertices(2);
 		m_vertex[0].setName(LIGHT_TYPE[m_lightType]);
 		m_vertex[1].setName(PsConfig.getMessage(24227));
 		// The position is set before the interest. setInterest sets the center to vertex 1 and
 		// computes the direction from the position already stored.
 		setPosition(0, -5, 5);
 		setInterest(0, 0, 0);
 		showVertices(true);
 		setGlobalVertexSize(6);
 		setNumPolygons(1);
 		setPolygon(0, new PiVector(0, 1));
 		showPolygons(true);
 		showPolygonEndArrow(true);
		setGlobalPolygonSize(4);

 		// create parameter fields
		m_intensity.setDefBounds(0.0, 1.0, 0.01, 0.10);
		m_intensity.setDefValue(m_defIntensity);
		m_intensity.init();
		m_angle.setDefBounds(0.0, 90, 0.1, 1.0);
		m_angle.setDefValue(m_defAngle);
		m_angle.init();
		m_corona.setDefBounds(0.0, 90, 0.1, 1.0);
		m_corona.setDefValue(m_defCorona);
		m_corona.init();
		m_falloff.setDefBounds(0.0, 100, 0.1, 1.0);
		m_falloff.setDefValue(m_defFalloff);
		m_falloff.init();
		m_exponent.setDefBounds(0.0, 50, 0.1, 1.0);
		// The exponent's default value comes from m_defFalloff, not m_defExponent; both are 10, so
		// the default stays 10 until one of them changes.
		m_exponent.setDefValue(m_defFalloff);
		m_exponent.init();
		m_blend.setDefBounds(0.0, 20, 0.1, 1.0);
		m_blend.setDefValue(m_defBlend);
		m_blend.init();
		
		// The color is set last because it relies on m_intensity having been initialized to its
		// default.
		setColor(Color.white);
	}
}
