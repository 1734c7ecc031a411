/*
 * Receives a geometry's data as a series of setter calls: counts and dimensions, index arrays for
 * elements, polygons, edges and neighbours, per-item colors, sizes and normals, global settings,
 * boundaries, labels, vector fields, texture and matrices. Only setBndColor, setBndSize and the
 * three setGlobalVector methods return a value, a boolean; all others return nothing, so no data
 * flows back to the geometry.
 */
package jv.project;

import java.awt.Color;

import jv.vecmath.PdMatrix;
import jv.vecmath.PdVector;
import jv.vecmath.PiVector;

/**
 * Interface of renderers into which a geometry writes its data when it is painted,
 * see PgGeometry.paint(PvGeometryIf). The renderer stores the arrays by reference,
 * and draws them afterwards. The implementation is jv.viewer.PvGeometry.
 */
public interface PvGeometryIf {
	public void setAmbientMatrix(PdMatrix matrix, PdMatrix invMatrix);
	public void setAmbientProjection(int value);
	public void setAmbientSpace(int value);
	/**
	 * The boundary methods take an index ind that picks one boundary, and set its name, element
	 * indices, neighbour local indices, visibility, materials flag, color and size.
	 */
	public void setBndName(int ind, String name);
	public void setBndElementInd(int ind, PiVector elementInd);
	public void setBndNeighbourLocInd(int ind, PiVector neighbourLocInd);
	public void showBnd(int ind, boolean flag);
	public void showBndMaterials(int ind, boolean flag);
	public boolean setBndColor(int ind, Color color);
	public boolean setBndSize(int ind, double size);
	public void setCenter(PdVector vector);
	public void setCreaseAngle(double value);
	/**
	 * Dimensions of elements, polygons and vertices are passed as plain ints, apart from the
	 * arrays set by the other methods.
	 */
	public void setDimOfElements(int dim);
	public void setDimOfPolygons(int dim);
	public void setDimOfVertices(int dim);
	public void setEdgeColors(Color[] colors);
	public void setEdgeSizes(PdVector sizes);
	public void setEdges(PiVector[] indices);
	public void setElementBackColors(Color[] colors);
	public void setElementColors(Color[] colors);
	public void setElementEdges(PiVector[] indices);
	public void setElementNormals(PdVector[] vectors);
	public void setElementTextures(PdVector[][] textures);
	public void setElements(PiVector[] indices);
	public void setGlobalBndColor(Color color);
	public void setGlobalBndSize(double size);
	public void setGlobalBndTagColor(Color color);
	/**
	 * Each setGlobal method takes a single color, size or length for a whole kind of item, while
	 * plural setters such as setVertexColors take arrays or vectors.
	 */
	public void setGlobalEdgeColor(Color color);
	public void setGlobalEdgeSize(double size);
	public void setGlobalEdgeTagColor(Color color);
	public void setGlobalElementBackColor(Color color);
	public void setGlobalElementColor(Color color);
	public void setGlobalElementNormalColor(Color color);
	public void setGlobalElementNormalLength(double length);
	public void setGlobalElementNormalSize(double size);
	public void setGlobalElementTagColor(Color color);
	public void setGlobalPolygonColor(Color color);
	public void setGlobalPolygonNormalColor(Color color);
	public void setGlobalPolygonNormalLength(double length);
	public void setGlobalPolygonNormalSize(double size);
	public void setGlobalPolygonSize(double size);
	public void setGlobalPolygonTagColor(Color color);
	/**
	 * These three take a field index ind and return a boolean, unlike the other global setters.
	 */
	public boolean setGlobalVectorColor(int ind, Color color);
	public boolean setGlobalVectorLength(int ind, double length);
	public boolean setGlobalVectorSize(int ind, double size);
	public void setGlobalVertexColor(Color color);
	public void setGlobalVertexNormalColor(Color color);
	public void setGlobalVertexNormalLength(double length);
	public void setGlobalVertexNormalSize(double size);
	public void setGlobalVertexSize(double size);
	public void setGlobalVertexTagColor(Color color);
	/**
	 * Label data is split into attribute index arrays, colors, font names, sizes and a styles
	 * vector.
	 */
	public void setLabelAttributes(PiVector[] indices);
	public void setLabelColors(Color[] colors);
	public void setLabelFonts(String[] fonts);
	public void setLabelSizes(PdVector sizes);
	public void setLabelStyles(PiVector styles);
	public void setModelMatrix(PdMatrix matrix);
	public void setNeighbours(PiVector[] indices);
	public void setNumBndPolygons(int num);
	public void setNumEdges(int num);
	public void setNumElements(int num);
	public void setNumPolygons(int num);
	public void setNumVectorFields(int num);
	/**
	 * Sets for field ind both the number of vectors and their dimension in one call.
	 */
	public void setNumVectors(int ind, int numVectors, int dim);
	public void setNumVertices(int num);
	public void setPolygonColors(Color[] colors);
	public void setPolygonNormals(PdVector[] vectors);
	public void setPolygonSizes(PdVector sizes);
	public void setPolygons(PiVector[] indices);
	public void setShininess(double value);
	public void setSpecularColor(Color color);
	public void setState(int ind, boolean flag);
	/**
	 * The texture comes as an int array of pixels with width and height, tiling counts, a periodic
	 * setting and blending, filter and side modes, all as ints rather than an Image.
	 */
	public void setTexture(int[] pixels, int width, int height, int widthTiling, int heightTiling, int periodic, int blendingMode, int filterType, int textureSide);
	public void setTransparency(double value);
	public void setVectorColors(int ind, Color[] colors);
	public void setVectorElementBased(int ind, boolean flag);
	public void setVectors(int ind, PdVector[] vectors);
	public void setVertexColors(Color[] colors);
	public void setVertexNormals(PdVector[] vectors);
	public void setVertexSizes(PdVector sizes);
	public void setVertexTextures(PdVector[] vectors);
	public void setVertices(PdVector[] vectors);
	public void setVisible(boolean flag);
	/**
	 * Arrows, colors and visibility are switched per field index, while showVectorFields takes no
	 * index.
	 */
	public void showVectorArrows(int ind, boolean flag);
	public void showVectorColors(int ind, boolean flag);
	public void showVectorField(int ind, boolean flag);
	public void showVectorFields(boolean flag);
}
