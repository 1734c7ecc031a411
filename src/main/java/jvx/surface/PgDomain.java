package jvx.surface;

import jv.geom.PgElementSet;
import jv.object.PsObject;
import jv.vecmath.PdVector;

import jvx.geom.PnConjugate;

/**
 * This class defines a domain for a surface. A domain can be rectangular
 * or polar.
 * A PgSurface is defined over such a domain. 
 *
 */

public class PgDomain extends PgElementSet {

// Constants:
	/** the PgDomain can be rectangular */
	static public final int DOMAIN_RECTANGULAR = 0;
	/** the PgDomain can be polar, the first vector field component is
	 * the radius, the second vector field component the angle.
	 */
	static public final int DOMAIN_POLAR = 1;

// Variables:
	/** The description of this domain. */
	protected PgDomainDescr m_descr;
	/** Domain type. */
	protected int m_type;

/**************************************************************************
** Debugging and Testing
**************************************************************************/

//////////////////////////////////////////////////////////////////////////
	/**
	 * Return a string representation of this domain and its properties.
	 */
	public String toString() {
		StringBuffer sb = new StringBuffer("");
		sb.append(super.toString());
		sb.append("\n\t ******* PgDomain ***********\n");
		if(m_descr == null) {
			sb.append("\t m_descr    = null\n");
		} else {
			sb.append(m_descr.toString());
		}
		return sb.toString();
	}

/**************************************************************************
**
** Implementation
**
**************************************************************************/

/**************************************************************************
** Constructors
**************************************************************************/

//////////////////////////////////////////////////////////////////////////
	/**
     * Constructor of surface domain.
     */
	public PgDomain(){
		// With no argument the domain is two-dimensional.
		this(2);
	}

//////////////////////////////////////////////////////////////////////////
	/**
     * Constructor of surface domain.
     */
	public PgDomain(int dim){
		super(dim);
		super.setTag(10);
		m_type = DOMAIN_RECTANGULAR;
		// Every element is a quadrilateral with 4 vertices, matching the grid built by compute().
		this.setDimOfElements(4);
		this.setDescr(new PgDomainDescr(dim));
		// Only an exact PgDomain runs init() here, so a subclass does not run it before its own
		// fields are set up.
		if(this.getClass() == PgDomain.class) {
			init();
		}
	}

/**************************************************************************
** field handling
**************************************************************************/

//////////////////////////////////////////////////////////////////////////
	/**
	 * Update this surface domain if description changes.
	 */
	public boolean update(Object event){
		// A change in the description recomputes the grid, and listeners then get this domain as
		// the event, not the description.
		if(event == m_descr) {
			compute();
			return super.update(this);
		} else return super.update(event);
	}

//////////////////////////////////////////////////////////////////////////
	/**
	 * Get the description of this surface domain with definition of
	 * vertices and of lines between vertices.
	 */
	public PgDomainDescr getDescr() {
		return m_descr;
	}

//////////////////////////////////////////////////////////////////////////
	/**
	 * Set and compute domain description for surface domain.
	 */
	public boolean setDescr(PgDomainDescr descr) {
		// Passing null only unhooks the old description; the vertices already computed are kept.
		if(descr == null) {
			if(m_descr != null) {
				m_descr.removeUpdateListener(this);
				m_descr = null;
			}
			return true;
		}
		m_descr = descr;
		// This domain listens to the description so update() can recompute when it changes.
		m_descr.addUpdateListener(this);
		compute();
		return true;
	}

/**************************************************************************
** Conversion
**************************************************************************/

//////////////////////////////////////////////////////////////////////////
	/**
	 * Copy the given object into this domain.
	 */
	public void copy(PsObject obj) {
		super.copy(obj);
		if(!(obj instanceof PgDomain)) {
			return;
		}
		PgDomainDescr descr = ((PgDomain)obj).getDescr();
		// An existing description is copied into in place so that it keeps its listener; a clone
		// is only made when this domain has none.
		if( m_descr != null ) {
			m_descr.copy(descr);
		} else if( descr != null ) {
			descr = (PgDomainDescr)descr.clone();
			this.setDescr(descr);
		}
	}

/**************************************************************************
** Property handling
**************************************************************************/

//////////////////////////////////////////////////////////////////////////
    public int getDomainType() {
        return m_type;
    }

//////////////////////////////////////////////////////////////////////////
    public void setDomainType(int type) {
        // if same type nothing to do.
        if(m_type == type) return;
        // otherwise remember it and recompute the domain.
        m_type = type;
        // if the descriptor is polar, set names of axes.
        if(m_type == DOMAIN_POLAR) {
            // Throws if the description is null; the type has already been changed at that point.
            m_descr.setNameOfLines("r", "fi");
        } else {
            m_descr.setNameOfLines("u", "v");
        }
        compute();
    }

/**************************************************************************
** Initialize
**************************************************************************/

//////////////////////////////////////////////////////////////////////////
	/**
	 * Initialize the surface domain.
	 */
	public void init() {
		super.init();
		compute();
	}

//////////////////////////////////////////////////////////////////////////
	/**
	 * Clone this domain, make a deep copy, allocate new instances.
	 */
	public Object clone() {
		PgDomain domain = (PgDomain)super.clone();
		if(domain == null) return null;
		
		if(m_descr != null) {
			domain.m_descr = (PgDomainDescr)m_descr.clone();
			// The cloned description is given the clone as parent, so it does not point back to
			// this domain.
			domain.m_descr.setParent(domain);
		}
		return domain;
	}

/**************************************************************************
** Computations
**************************************************************************/

//////////////////////////////////////////////////////////////////////////
	/**
	 * Compute the vertices and the quadrilateral structure of the domain.
	 */
	public void compute() {
		
		// Remember if geometry to be computed is nonconforming or not
		boolean bConformingSave = true;
		// The grid is built in conforming form; the nonconforming setting is put back at the end,
		// after the grid has been built.
		if(!isConforming()) {
			this.setConforming(true);
			bConformingSave = false;
		}		
		
		// Evaluate the surface domain.
		int numU = m_descr.getNumULines();
		int numV = m_descr.getNumVLines();
		// Vertices are stored row by row: vertex (i, j) is at index i*numV + j. For example, 3 by
		// 4 lines give 12 vertices, and (1, 2) is at index 6.
		super.setNumVertices(numU * numV);
		PdVector vertices[] = getVertices();
		double uv[] = new double[2];
		// Generate all vertices.
		int count = 0;
		for(int i = 0; i < numU; i++) {
			for(int j = 0; j < numV; j++) {
				m_descr.eval(uv, i, j);
				
				// For polar domains uv holds (radius, angle): r=2 and angle pi/2 give the point
				// (0, 2).
				if(m_type == DOMAIN_POLAR ) {
					vertices[count].set(
					    uv[0] * Math.cos(uv[1]),
					    uv[0] * Math.sin(uv[1])
					);
				} else {
					vertices[count].set(uv);
				}
				count++;	
			}
		}
		// Construct domain.
		super.makeQuadrConn(numU, numV);
		super.makeQuadrBnd(numU, numV);
		
		// Check original conformity setting
		if(!bConformingSave) {
			// turn geometry into nonconforming geometry
			PnConjugate.makeNonConforming(this);
		}
	}

//////////////////////////////////////////////////////////////////////////
	/**
	 * Compute method, calls compute().
	 */
	public void computeSurface() {
		this.compute();
	}

}
