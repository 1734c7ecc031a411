/*
 * Declares what displays and projects use from a geometry: registering and removing displays,
 * ambient and model matrices, name, title and info records, access to vertices, elements and
 * polygons by index, intersection with a line, reflection and inspector panels. PjProject keeps
 * its geometries as this type and hands them to its display, which it asks whether it already
 * holds each geometry before adding it.
 */
package jv.project;

import java.awt.Image;

import jv.object.PsPanel;
import jv.object.PsUpdateIf;
import jv.rsrc.PsAuthorInfo;
import jv.rsrc.PsGeometryInfo;
import jv.vecmath.PdMatrix;
import jv.vecmath.PdVector;
import jv.vecmath.PiVector;

/**
 * Interface of geometries which can be shown in a display. Implemented by PgGeometry.
 */
public interface PgGeometryIf extends PsUpdateIf {
	public boolean addDisplay(PvDisplayIf display);
	public Object clone();
	public boolean removeDisplay(PvDisplayIf display);
	/**
	 * Takes a matrix and a second one named as its inverse in a single call, so both are set
	 * together.
	 */
	public void setAmbientMatrix(PdMatrix mat, PdMatrix invMat);
	public void setModelMatrix(PdMatrix mat);
	public String getTitle();
	public void setTitle(String s);
	public PsAuthorInfo getAuthorInfo();
	public void setAuthorInfo(PsAuthorInfo authorInfo);
	public PsGeometryInfo getGeometryInfo();
	public int getType();
	public int getDimOfVertices();
	public void setAmbientSpace(int ambSpace);
	public void setAmbientProjection(int ambProj);
	public boolean isVisible();
	public void setVisible(boolean b);
	public PdMatrix getModelMatrix();
	public boolean hasModelMatrix();
	public PgJvxSrc getJvx();
	public boolean merge(PgGeometryIf target);
	public PiVector getElement(int elemIndex);
	public PiVector getPolygon(int polIndex);
	public PdVector getVertex(int vertIndex);
	public String getName();
	public PvPickEvent intersectionWithLine(PdVector base, PdVector dir);
	/**
	 * Returns the concrete PgGeometry class, not this interface.
	 */
	public PgGeometry reflect(PdMatrix mat, boolean bFlag, boolean bKeepOrientation);
	public void setTextureImage(Image image);
	public void setGeometryInfo(PsGeometryInfo geomInfo);
	public void setName(String name);
	public PsPanel assureInspector(String name, String suffix);
}
