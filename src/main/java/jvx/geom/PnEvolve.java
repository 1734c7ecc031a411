package jvx.geom;

import jv.geom.PgPointSet;
import jv.geom.PgVectorField;
import jv.object.PsDebug;
import jv.vecmath.PdVector;

/**
 * Moves the vertices of a point set by an offset, along the vertex normals (parallel surface)
 * or along a vertex based vector field.
 */
public final class PnEvolve {

	/**
	 * Only static methods, no instances.
	 */
	private PnEvolve() {}

	/**
	 * Move each vertex by offset along its unit vertex normal. Normals are computed if missing.
	 * @return false if the point set has no vertex normals.
	 */
	public static boolean evolveParallel(PgPointSet geom, double offset) {
		if (geom == null) {
			PsDebug.warning("missing geometry");
			return false;
		}
		if (!geom.hasVertexNormals())
			geom.makeVertexNormals();
		PdVector[] normal = geom.getVertexNormals();
		if (normal == null) {
			PsDebug.warning("geometry has no vertex normals");
			return false;
		}
		PdVector[] vertex = geom.getVertices();
		int numVertices = geom.getNumVertices();
		for (int i = 0; i < numVertices; i++) {
			double len = normal[i].length();
			if (len > 0.)
				vertex[i].add(offset/len, normal[i]);
		}
		return true;
	}

	/**
	 * Move each vertex by offset times the vector of the first vertex based vector field.
	 * @return false if the point set has no vertex based vector field.
	 */
	public static boolean evolveVectorField(PgPointSet geom, double offset) {
		if (geom == null) {
			PsDebug.warning("missing geometry");
			return false;
		}
		PgVectorField field = null;
		for (int i = 0; i < geom.getNumVectorFields(); i++) {
			PgVectorField vf = geom.getVectorField(i);
			// Fields whose vector count differs from the vertex count are skipped.
			if (vf != null && vf.getBasedOn() == PgVectorField.VERTEX_BASED
				 && vf.getNumVectors() == geom.getNumVertices()) {
				field = vf;
				break;
			}
		}
		if (field == null) {
			PsDebug.warning("geometry has no vertex based vector field");
			return false;
		}
		PdVector[] vertex = geom.getVertices();
		int numVertices = geom.getNumVertices();
		for (int i = 0; i < numVertices; i++)
			vertex[i].add(offset, field.getVector(i));
		return true;
	}
}
