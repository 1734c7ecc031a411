package jvx.numeric;

import jv.geom.PgElementSet;
import jv.object.PsDebug;
import jv.vecmath.PdVector;

/**
 * Class for virtual elastic spring energy functional defined on a surface
 * mapped into another domain.
 */
public class    PnSpringEnergy
    extends     PnEnergy
{
/**
 * Check validity of surface and domain and adjust stiffness matrix if necessary.
 * @return Whether operation was successful. Operation may fail if surface and
 *              domain have different conformality or the superclass rejects them.
 */
    public boolean setSurface(PgElementSet domain, PgElementSet surface) {
        // Set surface.
        if(!super.setSurface(domain, surface))
            return false;
        // Check if surface and domain are conforming.
        if(domain.isConforming() != surface.isConforming()) {
            // Mixed conformality is rejected before a stiffness matrix is built.
            PsDebug.error("domain and surface have different conformality", this);
            return false;
        }
        // Both branches build the same spring stiffness matrix.
        if(m_domain.isConforming())
            m_stiffMatrix = new PnStiffSpring(domain);
        else
            m_stiffMatrix = new PnStiffSpring(domain);
        return true;
    }

    /**
 * Default constructor, calls init() only if this is exactly this class.
 */
    public PnSpringEnergy() {
        Class springEnergyClass = getClass();
        // init() runs only for exactly this class; subclasses call it themselves.
        if(springEnergyClass == loadClass("jvx.numeric.PnSpringEnergy"))
            init();
    }

    /**
 * Evaluate the energy at current position given by the argument point.
 */
    public double eval(PdVector point) {
        return super.eval(point);
    }
/**
 * Evaluate the gradient at current position given by the argument point.
 */
    public PdVector evalGradient(PdVector point, PdVector gradient) {
        return super.evalGradient(point, gradient);
    }
    
    private static Class loadClass(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }
    
    public void init() {
        super.init();
    }    

/**
 * Set the initial meshes of domain and surface.
 * @param domain New domain mesh.
 * @param surface New surface mesh.
 */
    public void initSurface(PgElementSet domain, PgElementSet surface) {
        // Requires setSurface to have succeeded, since the stiffness matrix is created there.
        if(m_stiffMatrix == null) {
            PsDebug.warning("missing m_stiffMatrix, call setSurface before.");
            return;
        }
        super.initSurface(domain, surface);
        // Reinitializes the stiffness entries from the new domain after the superclass stored the
        // meshes.
        m_stiffMatrix.init(domain);
    }

}
