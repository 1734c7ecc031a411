package jvx.numeric;

import jv.geom.PgElementSet;
import jv.geom.PgVectorField;
import jv.vecmath.PdBary;
import jv.vecmath.PdBaryDir;
import jv.vecmath.PdVector;

import jvx.geom.PwBary;

/**
 * Runge-Kutta integration of a vector field which is constant on each element.
 */
public class PnElementRK extends PnGeodesicRK {

	protected PdBaryDir[] m_vec = null;

public PnElementRK(PgElementSet surface) {
	super(surface);
}

public void setVectorField(PdBaryDir[] vec) {
	m_vec = vec;
}

public void setVectorField(PgVectorField vectors) {
	int num = vectors.getNumVectors();
	// Each vector has three barycentric components, one for each triangle vertex.
	m_vec = PdBaryDir.realloc(m_vec, num, 3);
	PdVector[] vecs = vectors.getVectors();
	// express each element vector in barycentric directions of its element
	for (int i = 0; i < num; i++)
		PwBary.projectOntoElement(m_geom, i, vecs[i],  m_vec[i]);
}

/**
 * The vector field is constant on each element, so bk is ignored and only the element index ik
 * matters.
 */
public void eval(int ik, PdBary bk, PdBaryDir vk) {
	vk.setSize(3);
	vk.copy(m_vec[ik]);
	// With inversion on, the copied direction is negated, which traces the field backwards.
	if (m_bInvert) {
		for (int i = 0; i < 3; i++)
			vk.m_data[i] *= -1;
		}
}
}
