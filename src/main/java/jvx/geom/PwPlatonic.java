/*
 * Fills an element set with a Platonic solid. compute takes the vertex and face tables of the
 * selected type and scales each vertex to length one. It then builds the result through
 * PwModel.Mesh and stores it in the geometry, before naming it and making its normals.
 * setSolidType only records the type, so compute must run afterwards for a change to appear.
 */
package jvx.geom;

import jv.geom.PgElementSet;
import jv.object.PsConfig;
import jv.project.PgGeometry;
import jv.vecmath.PdVector;

import jvx.project.PjWorkshop;

/**
 * Workshop that fills an element set with one of the five Platonic solids, centered at the
 * origin with all vertices on the unit sphere. If no geometry is attached, compute() creates one.
 */
public class PwPlatonic extends PjWorkshop {

	public static final int TETRAHEDRON = 0;
	public static final int CUBE = 1;
	public static final int OCTAHEDRON = 2;
	public static final int DODECAHEDRON = 3;
	public static final int ICOSAHEDRON = 4;

	/** Names of the solids, indexed by solid type. */
	public static final String[] m_solidName = {
		"Tetrahedron", "Cube", "Octahedron", "Dodecahedron", "Icosahedron"
	};

	/** Selected solid. */
	protected int m_solidType;

	public PwPlatonic() {
		super(PsConfig.getMessage(54135));
		if (getClass() == PwPlatonic.class)
			init();
	}

	public void init() {
		super.init();
		m_solidType = TETRAHEDRON;
	}

	public int getSolidType() {
		return m_solidType;
	}

	public void setSolidType(int type) {
		// An out-of-range type is ignored and the previous solid stays selected.
		if (type < 0 || type >= m_solidName.length)
			return;
		m_solidType = type;
	}

	/** Fill the geometry with the selected solid. */
	public void compute() {
		// A missing or non-element-set geometry is replaced by a new 3D element set held only in
		// m_geom. The geometry attached earlier is left unchanged.
		if (m_geom == null || !(m_geom instanceof PgElementSet)) {
			PgElementSet geom = new PgElementSet(3);
			m_geom = geom;
		}
		PgElementSet geom = (PgElementSet)m_geom;
		double[][] v;
		int[][] e;
		// p is about 1.618 and q = 1/p = p-1, about 0.618.
		double p = (1.+Math.sqrt(5.))/2.;	// golden ratio
		double q = 1./p;
		switch (m_solidType) {
		case CUBE:
			v = new double[][] {{-1,-1,-1},{1,-1,-1},{1,1,-1},{-1,1,-1},{-1,-1,1},{1,-1,1},{1,1,1},{-1,1,1}};
			e = new int[][] {{0,3,2,1},{4,5,6,7},{0,1,5,4},{1,2,6,5},{2,3,7,6},{3,0,4,7}};
			break;
		case OCTAHEDRON:
			v = new double[][] {{1,0,0},{-1,0,0},{0,1,0},{0,-1,0},{0,0,1},{0,0,-1}};
			e = new int[][] {{0,2,4},{2,1,4},{1,3,4},{3,0,4},{2,0,5},{1,2,5},{3,1,5},{0,3,5}};
			break;
		case DODECAHEDRON:
			// There are 8 cube corners plus the cyclic placements of (0,±q,±p). Each has length
			// √3, since q²+p² = (p-1)²+p² = 2p²-2p+1 = 3, using p² = p+1.
			v = new double[][] {
				{1,1,1},{1,1,-1},{1,-1,1},{1,-1,-1},{-1,1,1},{-1,1,-1},{-1,-1,1},{-1,-1,-1},
				{0,q,p},{0,q,-p},{0,-q,p},{0,-q,-p},
				{q,p,0},{q,-p,0},{-q,p,0},{-q,-p,0},
				{p,0,q},{p,0,-q},{-p,0,q},{-p,0,-q}};
			e = new int[][] {
				{0,8,10,2,16},{0,16,17,1,12},{0,12,14,4,8},{1,17,3,11,9},{1,9,5,14,12},
				{2,10,6,15,13},{2,13,3,17,16},{3,13,15,7,11},{4,14,5,19,18},{4,18,6,10,8},
				{5,9,11,7,19},{6,18,19,7,15}};
			break;
		case ICOSAHEDRON:
			// These are the cyclic placements of (0,±1,±p), each of length √(1+p²).
			v = new double[][] {
				{0,1,p},{0,-1,p},{0,1,-p},{0,-1,-p},{1,p,0},{-1,p,0},{1,-p,0},{-1,-p,0},
				{p,0,1},{-p,0,1},{p,0,-1},{-p,0,-1}};
			e = new int[][] {
				{0,1,8},{0,9,1},{0,8,4},{0,4,5},{0,5,9},{1,6,8},{1,7,6},{1,9,7},{2,3,11},{2,10,3},
				{2,4,10},{2,5,4},{2,11,5},{3,6,7},{3,10,6},{3,7,11},{4,8,10},{5,11,9},{6,10,8},{7,9,11}};
			break;
		case TETRAHEDRON:
		default:
			// These are four alternate corners of the cube (±1,±1,±1).
			v = new double[][] {{1,1,1},{1,-1,-1},{-1,1,-1},{-1,-1,1}};
			e = new int[][] {{0,1,2},{0,2,3},{0,3,1},{1,3,2}};
			break;
		}
		PwModel.Mesh m = new PwModel.Mesh(3);
		PdVector p3 = new PdVector(3);
		for (int i = 0; i < v.length; i++) {
			p3.set(v[i][0], v[i][1], v[i][2]);
			// Normalizing puts each vertex on the unit sphere, for example (1,1,1) becomes about
			// (0.577, 0.577, 0.577).
			p3.normalize();
			m.addVertex(p3);
		}
		for (int i = 0; i < e.length; i++)
			m.addElement(e[i]);
		// All faces of one solid have the same size, so store sets the element dimension to 3, 4
		// or 5.
		m.store(geom);
		geom.setName(m_solidName[m_solidType]);
		// Normals are made here because store rebuilds only normals the geometry already had.
		geom.makeElementNormals();
		geom.makeVertexNormals();
	}

	/** The solid computed last, also when no geometry was attached. */
	public PgGeometry getGeometry() {
		// This may be the element set that compute created, not the one attached.
		return m_geom;
	}
}
