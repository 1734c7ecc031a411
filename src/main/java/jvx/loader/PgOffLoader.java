package jvx.loader;

import java.awt.Color;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.StreamTokenizer;
import java.io.Writer;
import java.util.Date;

import jv.loader.PgAbstractLoader;
import jv.loader.PvDisplayOption;
import jv.number.PdColor;
import jv.number.PuDouble;
import jv.number.PuString;
import jv.object.PsConfig;
import jv.object.PsDebug;
import jv.object.PsUtil;
import jv.project.PgJvxSrc;
import jv.vecmath.PdMatrix;
import jv.vecmath.PdVector;
import jv.vecmath.PiVector;

/**
 * Loads GeomView OFF files.
 *
 * @see jv.loader.PgAbstractLoader
 */
public final class PgOffLoader extends PgAbstractLoader {

/*-----------------------------------------*
 *          CONSTANTS
 *-----------------------------------------*/
	private final static String StrNL = "\n";

/*------------------------------------------*
 *           Loading
 *------------------------------------------*/

	/**
	 *  Parse from BufferedReader. The reader is not closed.
	 */
	protected PgJvxSrc parse(BufferedReader buf) {
		StreamTokenizer strTok =
		    new StreamTokenizer(buf); // initialize
		strTok.eolIsSignificant(false);
		// treat "/" as ordinary char
		strTok.ordinaryChars((int) '/', (int) '/');
		// By default StreamTokenizer treats / as a comment start, so it is made ordinary above. ;
		// is skipped like a space, and # starts a comment to end of line, as in the header lines
		// written by write.
		strTok.whitespaceChars((int) ';', (int) ';');
		strTok.commentChar('#');
		// parse token stream
		return parseGeom(strTok);
	}

	/**
	 * Parse geometry LIST,
	 */
	private PgJvxSrc parseList(StreamTokenizer strTok) {
		PsDebug.warning(
		    "method parseList not implemented yet, send your geometry to JavaView authors.");
		return null;
	}

	/**
	 * Parse geometry instance, i.e. modified geometry with transform.
	 */
	private PgJvxSrc parseInst(StreamTokenizer strTok) {
		PgJvxSrc geom= null;
		PdMatrix trans= null;

		try {
			while (true) {
				switch (strTok.nextToken()) {

					case StreamTokenizer.TT_WORD :
						if (strTok.sval.equals("geom")) {
							// The nested geometry scans forward to its own keyword, so another
							// INST here recurses.
							geom= parseGeom(strTok);
						} else if (strTok.sval.equals("transform")) {
							// parse transform
							trans= new PdMatrix(4);
							// j is the outer loop, so the first four numbers fill column 0 of
							// m_data. A file whose last four numbers are tx ty tz 1 ends with the
							// translation in the last column.
							for (int j= 0; j < 4; j++)
								for (int k= 0; k < 4; k++)
									trans.m_data[k][j]= PuDouble.parseDouble(strTok);
							m_displayOption= new PvDisplayOption();
							// The transform is kept as camera matrix in a new display option,
							// replacing any previous one. Vertex coordinates are left unchanged.
							m_displayOption.setCameraMatrix(0, trans);
						} else {
							PsDebug.warning(
								"identifier \"geom\" or \"transform\" expected in Inst");
							return null;
						} // if
						break;

					// Any non-word token, including end of stream, ends the instance. The geometry
					// is returned if it was read, even without a transform.
					default :
						if (geom != null)
							return geom;
						PsDebug.warning(
							"identifier \"geom\" or \"transform\" expected in Inst");
						return null;
				} // switch
				// instance is complete once both geometry and transform are read
				if (geom != null && trans != null)
					return geom;
			} // while
		} catch (IOException ex) {
			PsDebug.warning(
				"Exception thrown in line=" + strTok.lineno()
					+ ", Exception = " + ex);
			return null;
		} // catch
	}

	/**
	 * Parse geometry and look for line with "OFF" which indicates such file.
	 */
	private PgJvxSrc parseGeom(StreamTokenizer strTok) {
		int res;
		while (true) {
			// get a token from the stream
			try {
				res = strTok.nextToken();
			} catch (IOException ex) {
				PsDebug.warning(
					"Exception thrown in line=" + strTok.lineno()
						+ ", Exception = " + ex);
				return null;
			} // catch

			// no token left => stream at end
			if (res == StreamTokenizer.TT_EOF) {
				PsDebug.warning("could not find magic keyword OFF");
				break; // stream at end
			}
			if (res != StreamTokenizer.TT_WORD)
				continue; // ignore non-word tokens
			// endsWith accepts prefixed keywords such as CNOFF or 4nOFF. OFF is tested before the
			// other keywords.
			if (strTok.sval.endsWith("OFF"))
				return parseOff(strTok);
			else if (strTok.sval.endsWith("VECT"))
				return parseVect(strTok);
			else if (strTok.sval.endsWith("LIST"))
				return parseList(strTok);
			else if (strTok.sval.endsWith("INST"))
				return parseInst(strTok);
		}
		return null;
	}

	/**
	 * Parse Geometry according to OFF format.
	 */
	private PgJvxSrc parseOff(StreamTokenizer strTok) {
		int numVertices, numElements;
		int dim;
		double vals[]= new double[4];
		int ids[]= new int[200];
		int faceSize;
		int res;

		// numbers of vertices, elements, edges
		try {
			dim= 3;
			PgJvxSrc geom= new PgJvxSrc();
			geom.setType(33);
			// sval still holds the keyword that parseGeom matched. Prefixes are stripped in the
			// fixed order ST, C, N, 4, n, so "STCNOFF" sets texture, color and normal, while
			// "NCOFF" sets only normal because C is tested before N.
			String typed= strTok.sval;
			// keyword prefixes: ST texture, C color, N normal, 4 homogeneous coords, n dimension
			boolean hasColor, hasNormal, hasHomo, hasTex;

			hasTex= typed.startsWith("ST");
			if (hasTex)
				typed= typed.substring(2);
			hasColor= typed.startsWith("C");
			if (hasColor)
				typed= typed.substring(1);
			hasNormal= typed.startsWith("N");
			if (hasNormal)
				typed= typed.substring(1);
			hasHomo= typed.startsWith("4");
			if (hasHomo) {
				typed= typed.substring(1);
			}
			if (typed.startsWith("n")) {
				res= strTok.nextToken();
				if (res == StreamTokenizer.TT_NUMBER) {
					dim= (int) strTok.nval;
				} else {
					PsDebug.warning(
						"missing dim of vertices=" + strTok.lineno());
					return null;
				}
			}
			// 4OFF gives 4 values per vertex, and 4nOFF with n=3 also gives 4. The last value is
			// the divisor.
			if (hasHomo)
				dim++; // extra homogeneous coordinate
			if (dim < 1) {
				PsDebug.warning(
					"invalid dim of vertices=" + strTok.lineno());
				return null;
			}
			// vals is reused for normals (3), colors (3) and textures (2), so only the vertex
			// dimension can need a larger buffer.
			if (dim > vals.length)
				vals= new double[dim];
			res= strTok.nextToken();
			if (res == StreamTokenizer.TT_NUMBER) {
				geom.setDimOfVertices(dim);
				geom.setNumVertices((int) strTok.nval);
			} else {
				PsDebug.warning(
					"missing number of vertices=" + strTok.lineno());
				return null;
			}
			res= strTok.nextToken();
			if (res == StreamTokenizer.TT_NUMBER) {
				geom.setDimOfElements(-1);
				geom.setNumElements((int) strTok.nval);
			} else {
				PsDebug.warning(
					"missing number of elements=" + strTok.lineno());
				return null;
			}
			// -1 marks that no alpha was read. Each alpha read, from vertices or faces, overwrites
			// the previous one, and only the final value is applied to the whole geometry.
			double alpha= -1;
			// number of edges is read but not used
			res= strTok.nextToken();
			if (res != StreamTokenizer.TT_NUMBER) {
				PsDebug.warning(
					"missing number of edges=" + strTok.lineno());
				return null;
			}
			int dimV= 3;
			int dimT= 2;
			numVertices= geom.getNumVertices();
			PdVector verts[]= geom.getVertices();
			Color vcol[]= null;
			PdVector vnorm[]= null;
			PdVector vtex[]= null;
			if (hasColor) {
				// vcol is a new array, not the geometry's. It is handed over via setVertexColors
				// after all vertices are read.
				geom.assureVertexColors();
				vcol= new Color[numVertices];
			}
			if (hasNormal) {
				geom.assureVertexNormals();
				vnorm= geom.getVertexNormals();
			}
			if (hasTex) {
				geom.assureVertexTextures();
				vtex= geom.getVertexTextures();
			}
			// read vertices and vertex bundle info
			strTok.eolIsSignificant(true);
			for (int i= 0; i < numVertices; i++) {
				for (int j= 0; j < dim; j++) {
					vals[j]= PuDouble.parseDouble(strTok);
				} // for (int j= ...
				if (hasHomo) {
					for (int j= 0; j < dim - 1; j++) {
						 // Divides by the last coordinate, e.g. 2 4 6 2 becomes 1 2 3. A last
						 // coordinate of 0 yields Infinity or NaN.
						 vals[j]/= vals[dim - 1];
					}
					verts[i].set(vals, dim - 1);
				} else
					verts[i].set(vals, dim);
				if (hasNormal) {
					for (int j= 0; j < dimV; j++) {
						vals[j]= PuDouble.parseDouble(strTok);
					} // for (int j= ...
					vnorm[i].set(vals, dimV);
				} // if (hasNormal)
				if (hasColor) {
					for (int j= 0; j < 3; j++) {
						vals[j]= PuDouble.parseDouble(strTok);
						// Each component is scaled on its own, so 255 0.5 0 gives 1.0 0.5 0.0, and
						// exactly 1 stays 1. Values above 255 or below 0 make the Color
						// constructor throw IllegalArgumentException, which is not caught here.
						if (vals[j] > 1) vals[j]/= 255.;
					} // for (int j= ...
					vcol[i]=
						new Color(
							(float) vals[0],
							(float) vals[1],
							(float) vals[2]);
					// Consumes the token after RGB. An end of line is dropped, and a number is
					// pushed back and read as alpha. EOL is significant in this loop so that the
					// next vertex's first coordinate is not taken as alpha.
					res= strTok.nextToken();
					if (res == StreamTokenizer.TT_NUMBER) {
						// optional alpha value
						strTok.pushBack();
						alpha= PuDouble.parseDouble(strTok);
					} // if (res...
				} // if (hasColor)
				if (hasTex) {
					for (int j= 0; j < dimT; j++) {
						vals[j]= PuDouble.parseDouble(strTok);
					} // for (int j= ...
					vtex[i].set(vals, dimT);
				} // if (hasTex)
			} // for
			strTok.eolIsSignificant(false);
			// set vertex bundle info.
			if (vcol != null) {
				geom.setVertexColors(vcol);
				geom.showVertexColors(true);
			}
			if (vnorm != null) {
				geom.setVertexNormals(vnorm);
			}
			if (vtex != null) {
				geom.setVertexTextures(vtex);
				geom.showVertexTexture(true);
			}
			// read elements
			numElements= geom.getNumElements();
			PiVector[] elems= geom.getElements();
			Color ecol[]= null;
			// read face bundle info
			strTok.eolIsSignificant(true);
			int j= 0;
			// j advances only after a complete face, so empty lines between faces are not counted
			// as faces.
			while (j < numElements) {
				res= strTok.nextToken();
				if (res == StreamTokenizer.TT_EOF) {
					PsDebug.warning("premature end of file");
					return null;
				}
				if (res == StreamTokenizer.TT_EOL) {
					// empty line, try again
					continue;
				}
				if (res != StreamTokenizer.TT_NUMBER) {
					PsDebug.warning(
						"missing size of face["
							+ j
							+ "] at line="
							+ strTok.lineno());
					return null;
				}
				faceSize= (int) strTok.nval;
				if (faceSize < 0) {
					PsDebug.warning(
						"invalid size of face["
							+ j
							+ "] at line="
							+ strTok.lineno());
					return null;
				}
				for (int k= 0; k < faceSize; k++) {
					// Doubles the index buffer before index k is written, e.g. from 200 to 400 for
					// a face with more than 200 vertices, keeping the earlier indices.
					if (k == ids.length) {
						int[] grown= new int[2 * ids.length];
						System.arraycopy(ids, 0, grown, 0, ids.length);
						ids= grown;
					}
					if (strTok.nextToken() == StreamTokenizer.TT_EOF) {
						PsDebug.warning("premature end of file");
						return null;
					}
					ids[k]= (int) strTok.nval;
				} // for (int k= ...
				elems[j].setSize(faceSize);
				elems[j].set(ids, faceSize);
				// check if end of line reached, i.e. no colors given
				res= strTok.nextToken();
				if (res == StreamTokenizer.TT_EOL) {
					if (ecol != null) {
						ecol[j]= Color.white;
					}
					j++;
					continue;
				}
				strTok.pushBack();
				vals[0]= PuDouble.parseDouble(strTok);
				// now try to parse 3 values for RGB
				res= strTok.nextToken();
				if (res == StreamTokenizer.TT_EOL) {
					// only a single value given, no color assigned
					j++;
					continue;
				}
				// Created on the first face that has RGB. Earlier faces are back-filled white, and
				// later faces with no trailing value get white at the EOL check above.
				if (ecol == null) {
					ecol= new Color[numElements];
					// set all previous colors to white
					for (int k= 0; k < j; k++)
						ecol[k]= Color.white;
				}
				strTok.pushBack();
				for (int k= 1; k < 3; k++)
					vals[k]= PuDouble.parseDouble(strTok);
				for (int k= 0; k < 3; k++)
					if (vals[k] > 1)
						vals[k]= vals[k] / 255.;
				ecol[j]=
					new Color(
						(float) vals[0],
						(float) vals[1],
						(float) vals[2]);
				// Any non-EOL token after RGB is read as alpha. The line end that follows it is
				// skipped as an empty line on the next pass.
				res= strTok.nextToken();
				if (res != StreamTokenizer.TT_EOL) {
					// get alpha value
					strTok.pushBack();
					alpha= PuDouble.parseDouble(strTok);
				} // if (res...
				j++;
			} // while
			strTok.eolIsSignificant(false);
			// set faces bundle info
			if (ecol != null) {
				geom.setElementColors(ecol);
				geom.showElementColors(true);
			} else {
				// With vertex colors but no face colors, faces are colored smoothly from their
				// vertices.
				if (vcol != null) {
					// use per vertex colors instead of per face colors
					geom.showElementColors(true);
					geom.showElementFromVertexColors(true);
					geom.showSmoothElementColors(true);
				}
			}
			// Alpha may be given as 0..1 or 0..255: 128 becomes 0.502 and so a transparency of
			// 0.498.
			if (alpha != -1.) {
				if (alpha > 1)
					alpha/= 255.;
				geom.setTransparency(1 - alpha);
				geom.showTransparency(true);
			} // if (alpha != -1.)
			return geom;
		} catch (IOException ex) {
			PsDebug.warning(
				"Exception thrown in line="
					+ strTok.lineno()
					+ ", Exception = "
					+ ex);
			return null;
		} // try
	}
	/**
	 * Read from given filename.
	 *
	 * @param fname filename to read data from.
	 */
	public PgJvxSrc[] read(String fname) {
		BufferedReader buf= PsUtil.open(fname);
		if (buf == null) {
			PsDebug.warning("could not open = " + fname);
			return null;
		}
		PgJvxSrc geometry[]= read(buf);
		try {
			// This overload opened the reader, so it closes it. A failing close is ignored.
			buf.close();
		} catch (IOException ex) {
		}
		if (geometry != null) {
			if (geometry.length > 0 && geometry[0] != null) {
				if (geometry.length == 1)
					geometry[0].setName(PsUtil.getFileBaseName(fname));
				else
					for (int i= 0; i < geometry.length; i++)
						geometry[i].setName(
							PsUtil.getFileBaseName(fname) + "[" + i + "]");
			}
		}
		return geometry;
	}

	/**
	 * Read from given reader.
	 *
	 * @param buf reader to read the data from.
	 */
	public PgJvxSrc[] read(BufferedReader buf) {
		if (buf == null) {
			PsDebug.warning("missing reader");
			return null;
		}
		PgJvxSrc geom= parse(buf);
		if (geom == null) {
			PsDebug.warning("error during parsing of reader");
			return null;
		}
		geomInitType(geom);
		return new PgJvxSrc[] { geom };
	}

	/**
	 * Parse geometry VECT. Not implemented yet.
	 */
	private PgJvxSrc parseVect(StreamTokenizer strTok) {
		PsDebug.warning(
			"method parseVect not implemented yet, send your geometry to JavaView authors.");
		return null;
	}

/*------------------------------------------*
 *		   Writing
 *------------------------------------------*/

	/**
	 * Writing geometries to formatted writer.
	 *
	 * @param w writer to write geometry in.
	 * @param geoms array of geometries to write.
	 */
	public boolean write(Writer w, PgJvxSrc geoms[])
		throws IOException {

		// check geometry 
		if (geoms == null || geoms.length == 0 || geoms[0] == null) {
			PsDebug.warning("missing geometry");
			return false;
		}
		// Only the first geometry is written. It must carry the same type value that parseOff
		// sets.
		PgJvxSrc geom= geoms[0];
		// only the first geometry is written
		if (geom.getType() != 33) {
			PsDebug.warning(
				"geometry is not an element set");
			return false;
		}
		// get the bundles
		Color vcol[] = geom.getVertexColors();		
		PdVector vnorm[] = geom.getVertexNormals();
		Color ecol[]= geom.getElementColors();
		
		// write header keyword
		String kind= "";
		// Prefixes follow the order parseOff strips them, C before N. Textures and homogeneous
		// coordinates are never written, and face colors need no prefix because they trail each
		// face line.
		if (vcol != null)
			kind= kind + "C";
		if (vnorm != null)
			kind= kind + "N";

		// write comment with program description...

		int numVerts= geom.getNumVertices();
		int numElems= geom.getNumElements();
		w.write(
			"# Produced with JavaView v." + PsConfig.getVersion() + "\n");
		w.write(
			"# JavaView is "
				+ PsConfig.getCopyright()
				+ ", "
				+ PsConfig.getHomepage()
				+ "\n");
		w.write("# by " + PsConfig.getAuthors() + "\n");
		w.write("#     File Format = GeomView OFF" + "\n");
		w.write(
			"#     Date        = " + new Date().toString() + "\n");
		w.write(
			"#     Scene Title = " + geom.getTitle() + "\n");
		w.write("#" + "\n");
		w.write("#     Geometry    = " + geom.getName() + "\n");
		w.write(
			"#     Number of Vertices = " + numVerts + "\n");
		w.write(
			"#     Number of Elements = " + numElems + "\n");
		if (vcol != null)
			w.write("#     Additional: Vertex Colors" + "\n");
		if (vnorm != null)
			w.write("#     Additional: Vertex Normals" + "\n");
		if (ecol != null)
			w.write("#     Additional: Element Colors" + "\n");
		w.write("#" + "\n");
		w.write("# End of Header" + "\n");
		
		w.write(kind + "OFF" + "\n");
		// The edge count is written as 0. parseOff reads it only to check that it is a number.
		w.write(
			geom.getNumVertices()
				+ " "
				+ geom.getNumElements()
				+ " "
				+ 0
				+ "\n");

		// Alpha is written as 1 - transparency, which parseOff turns back into transparency. A
		// transparency of 0.25 is written as 0.75.
		boolean transparent= geom.isShowingTransparency();
		double alpha= geom.getTransparency();

		if (numVerts > 0)
			w.write(writeVertices(numVerts, geom.getVertices(), vcol, vnorm, transparent, alpha));
		if (numElems > 0) {
			w.write(writeElements(numElems, geom.getElements(), ecol, transparent, alpha));
		}

		return true;
	}
	/**
	 * Set the various types in the given geom with the default setting if not
	 * given in header.
	 */
	private void geomInitType(PgJvxSrc geom) {
		switch (geom.getType()) {
			case 30 :
				// show only vertices
				geom.showVertices(true);
				break;
			case 33 :
				// show edges and elements
				geom.showEdges(true);
				geom.showElements(true);
				break;
			case 32 :
				// show all items
				geom.showVertices(true);
				geom.showPolygons(true);
				geom.showEdges(true);
				break;
		} // switch
	} // geomInitType

/*------------------------------------------*
 *		   Displays
 *------------------------------------------*/
	/**
	 * Write vertices of this PgElementSet in OFF format.
	 */
	protected static String writeVertices(
		int numVerts,
		PdVector[] verts,
		Color[] vcol,
		PdVector[] vnorm,
		boolean showTransparency,
		double alpha) {

		// write vertices
		if (numVerts <= 0 || verts == null || numVerts > verts.length)
			return null;
		
		int k, dim;
		String geomStr;
		String atrs= "";
		atrs= atrs + " " + String.valueOf(1f - (float) alpha);
		StringBuffer sb= new StringBuffer("");
		for (int i= 0; i < numVerts; i++) {
			// check geometry: missing vertex ?
			if (verts[i] == null || verts[i].getSize() == 0) {
				PsDebug.warning("missing vertex, ind = " + i);
				return null;
			}
			dim= verts[i].getSize();
			// restrict dim to at most 3 because otherweise missing colors, etc.
			dim= Math.min(3, dim);
			String s= "";
			for (k= 0; k < dim; k++) {
				if (Math.abs(verts[i].m_data[k]) > 1.E-10) {
					s= PuString.toString((float) verts[i].m_data[k]);
					sb.append(" " + s);
				} else {
					sb.append(" 0.");
				}
			}
			// fill up first three components with 0
			for (k= dim; k < 3; k++) {
				sb.append(" 0.");
			}
			// Normal before color matches the order in which parseOff reads each vertex.
			if (vnorm != null) {
				// write normal
				dim= vnorm[i].getSize();
				// restrict dim to at most 3 because otherweise missing colors, etc.
				dim= Math.min(3, dim);
				for (k= 0; k < dim; k++) {
					if (Math.abs(vnorm[i].m_data[k]) > 1.E-10) {
						s= PuString.toString((float) vnorm[i].m_data[k]);
						sb.append(" " + s);
					} else {
						sb.append(" 0.");
					}
				}
				for (k= dim; k < 3; k++) {
					sb.append(" 0.");
				}
			}
			if (vcol != null) {
				// write color
				geomStr= PdColor.toStringAsFloat(vcol[i], " ");
				sb.append(" " + geomStr);
				if (showTransparency)
					sb.append(atrs);
			}
			sb.append("\n");
		}
		return sb.toString();
	}

	/**
	 * Write elements of this PgElementSet in OFF format.
	 */
	protected static String writeElements(
		int numElems,
		PiVector[] elems,
		Color[] ecol,
		boolean showTransparency,
		double alpha) {

		// write elements
		if (numElems <= 0 || elems == null || numElems > elems.length)
			return null;

		String atrs= " " + String.valueOf(1f - (float) alpha);
		StringBuffer sb= new StringBuffer("");
		for (int i= 0; i < numElems; i++) {
			// check geometry: missing element ?
			if (elems[i] == null) {
				PsDebug.warning("missing element, ind = " + i);
				return null;
			}
			sb.append(String.valueOf(elems[i].getSize()));
			for (int k= 0; k < (elems[i].m_data.length); k++) {
				sb.append(" " + String.valueOf(elems[i].m_data[k]));
			}
			if (ecol != null) {
				// write color
				String geomStr= PdColor.toStringAsFloat(ecol[i], " ");
				sb.append(" " + geomStr);
				if (showTransparency)
					sb.append(atrs);
			}
			sb.append("\n");
		}
		return sb.toString();
	}

}
