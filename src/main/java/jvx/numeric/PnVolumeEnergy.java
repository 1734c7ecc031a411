package jvx.numeric;

import jv.geom.PgElementSet;
import jv.object.PsDebug;
import jv.vecmath.PdVector;
import jv.vecmath.PiVector;
import jv.vecmath.PuVectorGeom;

/** Compute the energy of a discretized ideal membrane filled
 * with a fixed amount of fluid.
 */

public class PnVolumeEnergy extends PnEnergy {
	/**
	 * Number of triangles, taken from setSurface; eval and evalGradient return 0 or leave the
	 * gradient empty until it is set.
	 */
	protected int m_noe;
	protected PdVector m_origin, m_normal;
	protected PdVector[] m_v;

/** Construct a volume extension energy object. 
 */
public PnVolumeEnergy() {
	// initialize only if not called from a derived class
	if (getClass() == (pnVolumeEnergyClass != null
		? pnVolumeEnergyClass :
		(pnVolumeEnergyClass = loadClass("jvx.numeric.PnVolumeEnergy"))))
		init();
}
	// Class loader for creating dynamic objects.
	private static Class loadClass(String name) {
		try { return Class.forName(name); }
		catch (ClassNotFoundException e) { throw new NoClassDefFoundError(e.getMessage()); }
	}
	private static Class pnVolumeEnergyClass;

/** Compute gradient of an energy functional
 * at a specific height function vector.
 * @param  heightVec is a vector of heights
 * @param gradient gives back the gradient value
 * Note: given gradient vector has to be initialized.
 * @return gradient of the given function.
 */
public 	PdVector evalGradient(PdVector heightVec, PdVector gradient) {

	if  (gradient == null) {
		// A null gradient falls back to the internal store, unless that store is missing or empty
		// while heightVec is not.
		if (m_store == null || (m_store.getSize() == 0 &&
			(heightVec.getSize() != 0))) {
			PsDebug.warning("PnEnergy not initialized, cannot evaluate gradient");
			return null;
		} else gradient = m_store;
	};

	gradient.setConstant(0.0);

	// First pass: signed volume of the cone from the origin over each triangle, area times signed
	// distance over three.
	double tarea = 0.0;
	// compute volume (scalar)
	PiVector[] sfaces = m_surface.getElements();
	for (int sn = 0; sn<m_noe; sn++) {
		int sk = 0;
		do {
			// vector living on surface
			int sm = m_dim*sfaces[sn].getEntry(sk);
			int dm = 0;
			while (dm < m_dim) {
				m_v[sk].m_data[dm] = heightVec.m_data[sm];
				dm++;
				sm++;
			};
			sk++;
		} while (sk < 3);

		m_normal.normalOfPlane(m_v[0],m_v[1],m_v[2]);

		// signed distance of origin to plane of triangle
		double ttarea = -PuVectorGeom.distOfPointToPlane(m_origin,m_v[0],m_normal);
		tarea+= PdVector.area(m_v)*ttarea/3;
	};

	// now the second pass to compute the gradient

	for (int sn = 0; sn<m_noe; sn++) {
		// copy vertices
		int sk = 0;
		do {
			// vector living on surface
			int sm = m_dim*sfaces[sn].getEntry(sk);
			int dm = 0;
			while (dm < m_dim) {
				m_v[sk].m_data[dm] = heightVec.m_data[sm];
				dm++;
				sm++;
			};
			sk++;
		} while (sk < 3);

		m_normal.normalOfPlane(m_v[0],m_v[1],m_v[2]);

		// weight of the triangle
		double ttarea = 2.0*PdVector.area(m_v)* tarea/3.0;
		// loop over all vertices
		for (sk = 0; sk < 3; sk++) {

			int dm = m_dim*sfaces[sn].getEntry(sk);

			for  (int dk=0; dk<m_dim; dk++) {
				gradient.m_data[dm++] += ttarea*m_normal.m_data[dk];
			}
		}
	};
	return constrainGradient(heightVec,gradient);
}
/** Initialize internal structures  of class.
 */
public void init() {
	super.init();
	m_v = null;
}
public void initSurface(PgElementSet surface,PgElementSet problem) {
}

/** Compute energy of nonlinear energy functional
 * at a specific height function vector.
 */
public double eval(PdVector heightVec) {
	double tarea = 0.0;
	// compute volume (scalar)
	PiVector[] sfaces = m_surface.getElements();
	for (int sn = 0; sn<m_noe; sn++) {

		// copy vertices
		int sk = 0;
		do {
			// vector living on surface
			int sm = m_dim*sfaces[sn].getEntry(sk);
			int dm = 0;
			while (dm < m_dim) {
				m_v[sk].m_data[dm] = heightVec.m_data[sm];
				dm++;
				sm++;
			};
			sk++;
		} while (sk < 3);

		m_normal.normalOfPlane(m_v[0],m_v[1],m_v[2]);

		// signed distance of origin to plane of triangle
		double ttarea = -PuVectorGeom.distOfPointToPlane(m_origin,m_v[0],m_normal);
		tarea+= PdVector.area(m_v)*ttarea/3;
	};
	// The energy is the square of the signed volume, so its sign is lost and it is zero only when
	// that volume is zero.
	tarea = tarea*tarea;
	return tarea;
}
/** Set underlying triangulated surface.
 * Non-triangulated surfaces are triangulated.
 * @param geom is reference to triangulated geometry.
 * @param problem is reference to associated geometry.
 * @return false if problem geometry is missing or the surface could not be set.
 */
public boolean setSurface(PgElementSet geom, PgElementSet problem) {
	if (problem==null) {
		PsDebug.warning("missing surface geometry.");
		return false;
	};
	if (!super.setSurface(geom,problem)) return false;
	if (m_surface.getDimOfElements()!=3) {
		PsDebug.warning("surface=" + m_surface.getName() +" not triangulated");
		// Triangulating here must come before m_noe is read, since the element count changes.
		PgElementSet.triangulate(m_surface);
	};
	// align vertex array for three vertices
	m_v = PdVector.realloc(m_v,3,m_dim);
	m_noe = m_surface.getNumElements();

	m_normal = new PdVector(m_dim);
	m_origin = new PdVector(m_dim);
	m_origin.setConstant(0.0);

	return true;
}

}
