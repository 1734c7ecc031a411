/*
 * Declares the contract for geometry loaders: reading from a BufferedReader into PgJvxSrc arrays,
 * exposing the results as plain geometries, animation frames or specialized geometries, and
 * writing geometry arrays to a text Writer or a binary stream. Display options and animation mode
 * are set and read through paired methods.
 */
package jv.loader;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.Writer;
import java.util.BitSet;

import jv.project.PgGeometryIf;
import jv.project.PgJvxSrc;

/**
* Loader interface.
*/
public interface PgLoaderIf {
	
	// XML geometry data values
	// 0: general header data
	// 1: Author information
	// 2: geometry information
	// 3: normal vectors
	// 4: vertex, edge, and face colors
	// 5: texture data
	// 6: vectors

	public static final int GEOM_DATA_HEADER	= 0;
	/**
	 * The seven constants take the consecutive values 0 to 6, one per category of XML geometry
	 * data listed above.
	 */
	public static final int GEOM_DATA_AUTHOR	= 1;
	public static final int GEOM_DATA_INFO	 	= 2;
	public static final int GEOM_DATA_NORMALS 	= 3;
	public static final int GEOM_DATA_COLORS 	= 4;
	public static final int GEOM_DATA_TEXTURE 	= 5;
	public static final int GEOM_DATA_VECTORS 	= 6;

	/**
	 * The option set is a BitSet, so the data-category constants can serve as its bit indices.
	 */
	public void setGeometryOption(BitSet option);
	public boolean isEnabledOptimization();
	public PgJvxSrc[] read(BufferedReader reader);
	/**
	 * The two-dimensional result holds several geometry arrays, one for each animation entry.
	 */
	public PgJvxSrc[][] getAnimations();
	public PgJvxSrc[] getGeometries();
	public PvDisplayOption getDisplayOption();
	public void setDisplayOption(PvDisplayOption viewOption);
	public void setAnimation(boolean animation);
	public boolean write(Writer writer, PgJvxSrc[] geoms) throws IOException;
	public boolean load(BufferedReader reader); 
	public boolean write(DataOutputStream outStream, PgJvxSrc[] geoms)	throws IOException;	
	public boolean isAnimation();
	public PgGeometryIf[] getSpecializedGeometries();

} // END OF CLASS
