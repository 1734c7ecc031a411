package jvx.geom;

import java.awt.Color;
import java.util.Vector;

import jv.function.PuFunction;
import jv.geom.PgElementSet;
import jv.geom.PgPointSet;
import jv.geom.PuCleanMesh;
import jv.number.PuDouble;
import jv.object.PsConfig;
import jv.object.PsDebug;
import jv.project.PgGeometry;
import jv.vecmath.PdVector;
import jv.vecmath.PiVector;

import jvx.numeric.PnRootFinder;

/**
 * CLIP ElementSet (or PointSet) at implicit function.
 *
 * @see     jv.project.PgGeometry
 */

public class PwIntersectWithFunction extends PwIntersectElementSet {
	protected PuFunction	m_function;
	protected PuDouble		m_level;
	protected String		m_defaultFunction = "u*u+v*v+w*w";

	/**
	 * Constructor
	 */
	public PwIntersectWithFunction() {
		super(PsConfig.getMessage(48006));

		m_function= new PuFunction(3, 1);
		m_function.setVariables(new String[] { "u", "v", "w" });
		m_function.setExpression(m_defaultFunction);
		m_function.setParent(this);
		m_function.setName(PsConfig.getMessage(45005));

		m_level= new PuDouble(PsConfig.getMessage(54059), this);
		m_level.setDefBounds(0,10,0.1,1);
		m_level.setDefValue(1);
		m_level.init();

		// One-element arrays are used so that the info panel can set these flags in place.
		m_bFractionize= new boolean[1];
		m_bCutElements= new boolean[1];

		m_bFractionize[0]= false;

		m_bCutElements[0]= true;
		m_cancelUpdateList= new Vector<>();
		m_cancelRemoveList= new Vector<>();

		// Only the exact class runs init here; a subclass calls init itself once its own fields
		// are set up.
		if (getClass() == pwIntersectWithFunctionClass) {
			super.init();
		}
	}

	/**
	 * Clip Geometry at function
	 */
	public void clipAtFunction(boolean doClip) {
		intersectWithFunction();
		PgElementSet pg= splitFunctionIntersectedGeometry();

		if (doClip) {
			// A null split result empties the geometry instead of keeping the old mesh.
			if (pg != null)
				m_geom.copy(pg);
			else {
				((PgElementSet) m_geom).setNumElements(0);
				((PgElementSet) m_geom).setNumVertices(0);
			}
		}
	}

	/**
	 * Event handling.
	 */
	public boolean update(Object event) {
		if (event == this) {
			intersectWithFunction();
			return super.update(this);
		} else if (event == m_level) {
			intersectWithFunction();
			return super.update(this);
		} else if (event == m_function) {
			// A new expression changes the value range, so the bounds are recomputed before
			// cutting.
			computeBounds();
			intersectWithFunction();
			return super.update(this);
		} else
			return super.update(event);
	}

	/**
	 * Sets the geometry to work  on.
	 */
	public void setGeometry(PgGeometry geom) {
		super.setGeometry(geom);

		// The unclipped original is kept only on the first call and reused as the source for every
		// later cut.
		if (m_geomSave == null)
			m_geomSave= (PgGeometry) m_geom.clone();

		int dim= m_geom.getDimOfVertices();
		m_function.setNumVariables(dim);
		if (dim == 4) {
			m_function.setVariables(new String[] { "u0", "u1", "u2", "u3" });
			m_function.setExpression("u0*u0+u1*u1+u2*u2+u3*u3");
		} else if (dim == 3) {
			m_function.setVariables(new String[] { "u", "v", "w" });
			m_function.setExpression("u*u+v*v+w*w");
		} else if (dim == 2) {
			m_function.setVariables(new String[] { "u", "v" });
			m_function.setExpression("u*u+v*v");
		} else if (dim == 1) {
			m_function.setVariables(new String[] { "u" });
			m_function.setExpression("u");
		} else {
			PsDebug.warning("void dimension of geometry, dim = " + String.valueOf(dim));
			// For any other dimension the expression is left unchanged and no bounds are computed.
			return;
		}
		computeBounds();
	}
	private static Class<?> pwIntersectWithFunctionClass = classForName("jvx.geom.PwIntersectWithFunction");
	private static Class<?> classForName(String name) {
			try {
				return Class.forName(name);
			} catch (ClassNotFoundException e) {
				throw new NoClassDefFoundError(e.getMessage());
			}
		}

	/**
	 * Get function.
	 */
	public String getFunction() {
		if (m_function.getNumFunctions() == 0)
			return null;
		return m_function.getExpression();
	}

	/**
	 * Set function.
	 */
	public void setFunction(String funct) {
		m_defaultFunction= new String(funct);
		m_function.setExpression(m_defaultFunction);
		computeBounds();
	}

	/**
	 * The part above the level is returned as a new set named with "+"; the part below stays in
	 * the geometry named with "-".
	 */
	public PgElementSet splitAtFunction() {
		intersectWithFunction();
		PgElementSet pg= splitFunctionIntersectedGeometry();
		pg.setName(m_geom.getName() + " +");
		m_geom.setName(m_geom.getName() + " -");
		return pg;
	}

	private void computeBounds() {
		// compute bounds
		double pos= ((m_level.getValue() - m_level.getMin()) / (m_level.getMax() - m_level.getMin()));
		if (m_geom == null)
			return;
		int num= ((PgPointSet) m_geomSave).getNumVertices();
		if (num < 1)
			return;

		double fMin= Double.MAX_VALUE;
		double fMax= Double.NEGATIVE_INFINITY;

		PdVector[] vertices= ((PgPointSet) m_geomSave).getVertices();
		double val;
		for (int i= 0; i < num; i++) {
			// Bounds come from the saved, unclipped geometry so that earlier clipping does not
			// narrow the range.
			val= m_function.eval(0, vertices[i].m_data);
			if (val < fMin)
				fMin= val;
			if (val > fMax)
				fMax= val;
		}
		// A constant function over all vertices gives an empty range, so it is widened by 1 on
		// each side to keep the slider usable.
		if (fMax - fMin < 1e-10) {
			fMax += 1.0;
			fMin -= 1.0;
		}
		// Step is a hundredth and the block increment a tenth of the range, e.g. range [0,4] gives
		// steps 0.04 and 0.4.
		m_level.setBounds(fMin, fMax, (fMax - fMin) / 100.0, (fMax - fMin) / 10.0);
		m_level.setValue((fMin + pos * (fMax - fMin)));
	}

	/**
	 * Splits the intersected geometry; the part below level stays in the
	 * geometry and the rest is returned.
	 */
	protected PgElementSet splitFunctionIntersectedGeometry() {
		PgElementSet geom= (PgElementSet) m_geom;
		// Without fractionizing, the mesh is cut along the intersection polygons here so that no
		// element straddles the level.
		if (!m_bFractionize[0])
			PwCleanMesh.cutAlongPolygonSet(geom, m_polygonSet);
		int numv= geom.getNumVertices();
		PdVector[] vertices= geom.getVertices();
		boolean[] tagV= new boolean[numv];
		double level= m_level.getValue();
		for (int i= 0; i < numv; i++) {
			// A vertex lying within 1e-10 of the level counts as not below it, matching the zero
			// band used when cutting.
			double f= m_function.eval(0, vertices[i].m_data) - level;
			tagV[i]= (f < -1e-10);
		}
		return splitGeometry(geom, tagV);
	}

	public double getLevel() {
		return m_level.getValue();
	}

	public void setLevel(double level) {
		m_level.setValue(level);
	}

	/**
	 * Splits the geometry; elements with a tagged vertex stay in the
	 * geometry, the other elements are returned in a copy.
	 */
	protected PgElementSet splitGeometry(PgElementSet geom, boolean[] tagV) {
		PiVector[] elements= geom.getElements();
		int numElem= geom.getNumElements();
		boolean[] tagE= new boolean[numElem];
		int itag= 2;
		int removed= 0;
		for (int i= 0; i < numElem; i++) {
			// Check if element is inside.
			int numVert= elements[i].getSize();
			tagE[i]= false;
			for (int k= 0; k < numVert; k++)
				if (tagV[elements[i].m_data[k]] == true) {
					tagE[i]= true;
					removed++;
					break;
				}
		}

		// Set tagging.
		PgElementSet twin= (PgElementSet) geom.clone();
		int el, numEl;
		for (el= 0, numEl= tagE.length; el < numEl; el++) {
			if (tagE[el])
				twin.setTagElement(el, itag);
			else
				m_geom.setTagElement(el, itag);
		}
		// Remove the tagged elements.
		geom.removeMarkedElements();
		geom.removeUnusedVertices();
		// Create boundary for input Geometry.
		PwBoundary.makeBoundary(geom);

		// Remove the tagged elements.
		twin.removeMarkedElements();
		twin.removeUnusedVertices();
		// Create boundary for the copy.
		PwBoundary.makeBoundary(twin);
		return twin;
	}

	public void intersectWithFunction() {
		if (m_elSet == null) {
			m_elSet= new PgElementSet[1];
			m_elSet[0]= (PgElementSet) m_geom;
		}
		// Each intersection starts again from the saved geometry, so repeated level changes never
		// cut an already cut mesh.
		m_elSet[0].copy(m_geomSave);
		reset();
		intersectWithFunction(m_level.getValue());

		// Copy back new geometry.
		m_geom.copy(m_elSet[0]);
	}

	/**
	 * Intersect element set element by element with the function.
	 */
	protected void intersectWithFunction(double level) {
		// Elements are assumed to be triangles; only the first three vertex indices are read.
		PdVector hV= new PdVector(3);
		PdVector[] vertices= new PdVector[3];
		int numEl= m_subElements[0].size();
		int numZero, numNeg, numPos;
		int dv, dv1, k, ind0;
		PiVector el;
		double[] root;
		int iV0, iV1;
		int iVAd0, iVAd1, iVAd2;

		// Loop over faces.
		for (m_currentIndex[0]= 0; m_currentIndex[0] < numEl; m_currentIndex[0]++) {
			// Init for each face.
			numNeg= numZero= numPos= 0;

			// Access element.
			el= (PiVector) m_subElements[0].elementAt(m_currentIndex[0]);

			// Compute heights for the element.
			for (k= 0; k < 3; k++) {
				vertices[k]= (PdVector) m_vertices[0].elementAt(el.m_data[k]);
				hV.m_data[k]= m_function.eval(0, vertices[k].m_data) - level;
				// Heights within 1e-10 of zero are snapped to exactly 0 so that the later tests
				// against 0 pick the vertices on the level set.
				if (hV.m_data[k] > 1e-10)
					numPos++;
				else if (hV.m_data[k] < -1e-10)
					numNeg++;
				else {
					numZero++;
					hV.m_data[k]= 0;
				}
			}

			// Now check sign of height function for each vertex and
			// decide whether on one side, on other side or cutting through.
			if (numZero == 3 || numNeg == 3 || numPos == 3)
				continue;
			else if (numZero == 1 && (numNeg == 2 || numPos == 2))
				continue;
			else if (numZero == 2) {
				// Determine vertex where height is not zero.
				if (hV.m_data[0] != 0)
					iVAd0= 0;
				else if (hV.m_data[1] != 0)
					iVAd0= 1;
				else
					iVAd0= 2;

				// Edge {iVAd0+1, iVAd0+2} lies on the level set.
				if (m_bCutElements[0]) {
					divideElement(0, iVAd0);
					// Build additional boundary edge for open sets.
					m_polygonSetXEdges[0].addElement(
						new PiVector(el.m_data[(iVAd0 + 1) % 3], el.m_data[(iVAd0 + 2) % 3])
					);
				} else {
					// Build additional boundary edge for open set.
					m_polygonSetEdges.addElement(
						new PiVector(addPolygonSetVertex(vertices[(iVAd0 + 1) % 3]),
							addPolygonSetVertex(vertices[(iVAd0 + 2) % 3]))
					);
				}
			} else if (numZero == 1) {
				// Determine vertex where heights are zero.
				if (hV.m_data[0] == 0)
					iVAd0= 0;
				else if (hV.m_data[1] == 0)
					iVAd0= 1;
				else
					iVAd0= 2;
				// Vertices are indexed cyclically.
				vertices[(iVAd0 + 1) % 3]= (PdVector) m_vertices[0].elementAt(el.m_data[(iVAd0 + 1) % 3]);
				vertices[(iVAd0 + 2) % 3]= (PdVector) m_vertices[0].elementAt(el.m_data[(iVAd0 + 2) % 3]);
				root= PnRootFinder.findValue(
					m_function, vertices[(iVAd0 + 2) % 3].m_data, vertices[(iVAd0 + 1) % 3].m_data, level
				);
				PdVector newVertex= new PdVector(root);
				if (m_bCutElements[0]) {
					// Insert new vertex into element table.
					dv= addVertex(0, el.m_data[(iVAd0 + 1) % 3], el.m_data[(iVAd0 + 2) % 3], newVertex);
					// Cut element into 2 elements.
					divideIntoTwo(0, dv, iVAd0);
					// Build additional boundary edge for open set.
					m_polygonSetXEdges[0].addElement(new PiVector(el.m_data[iVAd0], dv));
				} else {
					// Build additional boundary edge for open set.
					m_polygonSetEdges.addElement(
						new PiVector(addPolygonSetVertex(vertices[iVAd0]), addPolygonSetVertex(newVertex))
					);
				}
			} else if (numPos == 1) {
				// Now determine vertex at the end of the two cutted edges.
				// Determine vertex where height is positive.
				ind0= -1;
				for (k= 0; k < 3; k++) {
					if (hV.m_data[k] > 0) {
						ind0= k;
						break;
					}
				}
				iVAd0= ind0;
				iVAd1= (iVAd0 + 1) % 3;
				iVAd2= (iVAd1 + 1) % 3;

				// Compute first cut point along edge {iAd0, iV1}
				vertices[iVAd1]= (PdVector) m_vertices[0].elementAt(el.m_data[iVAd1]);
				iV1= iVAd1;
				iV0= iVAd0;
				root= PnRootFinder.findValue(m_function, vertices[iV0].m_data, vertices[iV1].m_data, level);
				PdVector newVertex0= new PdVector(root);

				// Compute second cut point along edge {iAd0, iV2}.
				vertices[iVAd2]= (PdVector) m_vertices[0].elementAt(el.m_data[iVAd2]);
				iV1= iVAd2;
				iV0= iVAd0;
				root= PnRootFinder.findValue(m_function, vertices[iV0].m_data, vertices[iV1].m_data, level);
				PdVector newVertex1= new PdVector(root);

				if (m_bCutElements[0]) {
					// Insert 2 new vertices into element table.
					dv= addVertex(0, el.m_data[iVAd0], el.m_data[iVAd1], newVertex0);
					dv1= addVertex(0, el.m_data[iVAd0], el.m_data[iVAd2], newVertex1);
					// Cut element into 3 pieces.
					divideIntoThree(0, dv, dv1, iVAd0);
					// Build additional boundary edge for open sets.
					m_polygonSetXEdges[0].addElement(new PiVector(dv, dv1));
				} else {
					// Build additional boundary edge for open set.
					m_polygonSetEdges.addElement(
						new PiVector(addPolygonSetVertex(newVertex0), addPolygonSetVertex(newVertex1))
					);
				}
			} else {
				// Now determine vertex at the end of the two cutting edges.
				// Determine vertex where height is negative.
				ind0= -1;
				for (k= 0; k < 3; k++) {
					if (hV.m_data[k] < 0) {
						ind0= k;
						break;
					}
				}
				iVAd0= ind0;
				iVAd1= (iVAd0 + 1) % 3;
				iVAd2= (iVAd1 + 1) % 3;

				// Compute first cut point along edge {iAd0, iV1}
				vertices[iVAd1]= (PdVector) m_vertices[0].elementAt(el.m_data[iVAd1]);
				iV1= iVAd1;
				iV0= iVAd0;
				root= PnRootFinder.findValue(m_function, vertices[iV0].m_data, vertices[iV1].m_data, level);
				PdVector newVertex0= new PdVector(root);

				// Compute second cut point along edge {iAd0, iV2}.
				vertices[iVAd2]= (PdVector) m_vertices[0].elementAt(el.m_data[iVAd2]);
				iV1= iVAd2;
				iV0= iVAd0;
				root= PnRootFinder.findValue(m_function, vertices[iV0].m_data, vertices[iV1].m_data, level);
				PdVector newVertex1= new PdVector(root);

				if (m_bCutElements[0]) {
					// Insert 2 new vertices into element table.
					dv= addVertex(0, el.m_data[iVAd0], el.m_data[iVAd1], newVertex0);
					dv1= addVertex(0, el.m_data[iVAd0], el.m_data[iVAd2], newVertex1);
					// Cut element into 3 pieces.
					divideIntoThree(0, dv, dv1, iVAd0);
					// Build additional boundary edge for open sets.
					m_polygonSetXEdges[0].addElement(new PiVector(dv, dv1));
				} else {
					// Build additional boundary edge for open set.
					m_polygonSetEdges.addElement(
						new PiVector(addPolygonSetVertex(newVertex0), addPolygonSetVertex(newVertex1))
					);
				}
			}
		}
		if (m_bCutElements[0]) {
			// Make conformized topology.
			conformize(0);

			int size= m_polygonSetXEdges[0].size();
			m_polygonSet.setNumPolygons(size);
			for (int i= 0; i < size; i++)
				m_polygonSet.setPolygon(i, (PiVector) m_polygonSetXEdges[0].elementAt(i));
			m_polygonSet.setNumVertices(m_elSet[0].getNumVertices());
			// Intersection edges index the element set vertices, so its vertex list is copied in
			// as is.
			m_polygonSet.setVertices((PdVector[]) m_elSet[0].getVertices().clone());
		} else {
			int numPoly= m_polygonSetEdges.size();
			int numVert= m_polygonSetVertices.size();
			m_polygonSet.setNumVertices(numVert);
			m_polygonSet.setNumPolygons(numPoly);
			for (int i= 0; i < numVert; i++)
				m_polygonSet.setVertex(i, (PdVector) m_polygonSetVertices.elementAt(i));
			for (int i= 0; i < numPoly; i++)
				m_polygonSet.setPolygon(i, (PiVector) m_polygonSetEdges.elementAt(i));
			// Edge endpoints are added per element, so coincident points are merged to join the
			// edges into polylines.
			PuCleanMesh.identifyVertices(m_polygonSet, 1e-10);
		}
		m_polygonSet.setGlobalPolygonColor(new Color(255, 0, 0));
		m_polygonSet.showVertices(false);
	}
}
