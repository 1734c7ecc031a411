package jv.geom;

import java.io.Serializable;

import jv.vecmath.PdVector;

/**
 * Constraint on the vertices of a boundary polygon, used when a surface is modified,
 * e.g. by energy minimization. The shape tells how the boundary vertices may move:
 * FIXED vertices do not move, LINE vertices move along the line through m_start in
 * direction m_dir, PLANE vertices move in the plane through m_start with normal m_dir.
 */
public class PgBndConstraint implements Serializable {
	/** Shape: vertices are fixed. */
	public static final int	FIXED		= 3;
	/** Shape: vertices move along a straight line from m_start to m_end with direction m_dir. */
	public static final int	LINE		= 4;
	/** Shape: vertices move in a plane through m_start with normal m_dir. */
	public static final int	PLANE		= 5;

	/** Start point of the constrained boundary. */
	public PdVector	m_start;
	/** End point of the constrained boundary. */
	public PdVector	m_end;
	/** Direction of the line, or normal of the plane. */
	public PdVector	m_dir;
	/** Optional direction at the start point, may be null. */
	public PdVector	m_startDir;
	/** Optional direction at the end point, may be null. */
	public PdVector	m_endDir;
	/** Current shape. */
	protected int		m_shape;

	/** Construct a constraint for vertices of given dimension, initially fixed. */
	public PgBndConstraint(int dim) {
		// All five vectors are allocated here, so m_startDir and m_endDir start non-null. A new
		// constraint is FIXED until setShape is called.
		m_start		= new PdVector(dim);
		m_end			= new PdVector(dim);
		m_dir			= new PdVector(dim);
		m_startDir	= new PdVector(dim);
		m_endDir		= new PdVector(dim);
		m_shape		= FIXED;
	}
	/** Set shape of constraint, one of FIXED, LINE, PLANE. */
	public void setShape(int shape) {
		// Any int is stored as given. hasShape compares by equality only, so a value other than
		// FIXED, LINE or PLANE matches none of them.
		m_shape = shape;
	}
	/** Get shape of constraint. */
	public int getShape() {
		return m_shape;
	}
	/** Check whether the constraint has given shape. */
	public boolean hasShape(int shape) {
		return m_shape == shape;
	}
}
