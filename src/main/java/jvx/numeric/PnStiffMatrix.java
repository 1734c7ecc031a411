package jvx.numeric;

import jv.geom.PgElementSet;
import jv.object.PsConfig;

public class PnStiffMatrix	extends PnSparseMatrix {
	public	int							m_noe;
/**
 * Generate stiffness matrix for a mesh.
 */ 
public PnStiffMatrix(PgElementSet geom) {
    // The name is a configured message text followed by the mesh name.
    setName(PsConfig.getMessage(45056)+" "+geom.getName());
	// Only an exact instance assembles here; subclasses assemble in their own constructor once
	// their fields exist.
	if (this.getClass() == PnStiffMatrix.class) init(geom);
}

/**
 * Update Stiffness for finite element method.
 */ 
public void init(PgElementSet geom) {
 	super.init();
}

/**
 * Update Stiffness for finite element method.
 */ 
public void init(PgElementSet geom, PgElementSet params) {
 	super.init();
}

}
