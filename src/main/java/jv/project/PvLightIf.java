/*
 * Declares what a display light offers beyond being a geometry: on/off state, type, intensity,
 * color, position, interest point, and shading and falloff values.
 */
package jv.project;

import java.awt.Color;

import jv.vecmath.PdVector;

/**
 * Interface of lights of a display. Implemented by jv.viewer.PvLight.
 */
public interface PvLightIf extends PgGeometryIf {
	public boolean isSwitchedOn();
	public double getFalloff();
	public double getCorona();
	public int getLightType();
	/**
	 * Only the light type, switch state and intensity can be set through this interface.
	 */
	public void setLightType(int lightType);
	public void setSwitchedOn(boolean bSwitchedOn);
	public PdVector getInterest();
	public int getReference();
	public int getShading();
	public double getExponent();
	public Color getColor();
	public double getIntensity();
	public void setIntensity(double intensity);
	public double getAngle();
	public PdVector getPosition();
	public boolean isHighlight();
}
