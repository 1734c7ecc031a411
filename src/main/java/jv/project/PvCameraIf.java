package jv.project;

import jv.vecmath.PdMatrix;
import jv.vecmath.PdVector;

/**
 * Interface of cameras of a display. A camera looks from its position towards its
 * interest point, with given up vector and roll. A field of view of zero means
 * parallel projection. The implementation is jv.viewer.PvCamera.
 */
public interface PvCameraIf {
	/**
	 * Names of the camera types: index 0 is the perspective camera, indices 1, 2 and 3
	 * are the orthographic views onto the XY, ZX and YZ planes.
	 */
	public static final String [] CAMERA_NAME = {"Perspective", "Ortho XY", "Ortho ZX", "Ortho YZ"};

	public String getName();
	public void setName(String name);
	/** Update the camera and its listeners after a change. */
	public boolean update(Object event);
	/** Store the current settings as default which a reset restores. */
	public void saveAsDefault();

	/** Get type of camera, which is an index into CAMERA_NAME. */
	public int getProjectionMode();
	/** Set type of camera, which is an index into CAMERA_NAME. */
	public void setProjectionMode(int type);

	public double getDist();
	public void setDist(double dist);
	/**
	 * A field of view of zero means parallel projection.
	 */
	public double getFieldOfView();
	public void setFieldOfView(double fieldOfView);
	/**
	 * The camera looks from its position towards this interest point.
	 */
	public PdVector getInterest();
	public void setInterest(PdVector interest);
	public PdVector getPosition();
	public void setPosition(PdVector position);
	/**
	 * Together with the roll, the up vector turns the view about the line from position to
	 * interest.
	 */
	public PdVector getUpVector();
	public void setUpVector(PdVector upVector);
	public PdVector getViewDir();
	public void setViewDir(PdVector viewDir);
	public double getRoll();
	public void setRoll(double roll);
	public double getNearClip();
	public void setNearClip(double nearClip);
	public double getFarClip();
	public void setFarClip(double farClip);

	/** Get the transformation matrix of given type. */
	public PdMatrix getTransMatrix(int type);
	/** Set the transformation matrix of given type. */
	public void setTransMatrix(int type, PdMatrix matrix);

	public boolean isEnabledClip();
	public void setEnabledClip(boolean enable);
	public boolean isEnabledSceneRatio();
	public void setEnabledSceneRatio(boolean enable);
	public void setEnabledBoxRatio(boolean enable);
	public void setBoxRatio(PdVector ratio);
}
