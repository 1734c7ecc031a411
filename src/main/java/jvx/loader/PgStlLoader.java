package jvx.loader;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.StreamTokenizer;
import java.io.Writer;
import java.util.Vector;

import jv.loader.PgAbstractLoader;
import jv.number.PuDouble;
import jv.number.PuString;
import jv.object.PsDebug;
import jv.project.PgJvxSrc;
import jv.vecmath.PdVector;
import jv.vecmath.PiVector;

/**
 * Geometry loader for STL files.
 * STL was originally defined as "stereolithography" file format.
 * STL is an ASCII file format that can store just a triangle soup
 * and no markers or connectivity information.
 * Optionally STL packs triangle normal information that is read
 * and written by this loader.
 */

public final class PgStlLoader extends PgAbstractLoader {
	// Data fields for parsing the file
	protected int 			 m_numVertices			= 0;
	protected int 			 m_numElements			= 0;
	protected int 	         m_numElementNormals	= 0;
	protected Vector 		 m_vVertex;
	protected int 			 m_dimOfElements		= -1;
	protected Vector 		 m_vElement;
	protected Vector 		 m_vElementNormal;
	protected String         m_name;

	/**
	 * Parse an ASCII buffer containing STL format file Mainly just
	 * do tokenizing and collect data in the vectors m_vVertex and m_vElement.
	 * @param in java.io.BufferedReader
	 * @return boolean
	 */
	protected boolean parse(BufferedReader in) {

		// Scratch list of vertex indices for the current facet; it starts at 200 slots and doubles
		// when full, so a facet with many vertices still fits.
		int vl[]			= new int[200];
		int vlCount			= 0;
		
		m_vVertex			= new Vector();
		m_vElement			= new Vector();
		m_vElementNormal	= new Vector();

		// The tokenizer's number parsing is turned off below and digits, signs and dots become
		// word characters, so every coordinate arrives as a word in st.sval and is parsed by
		// PuDouble instead.
		StreamTokenizer st  = new StreamTokenizer(in);
		// End of line is returned as a token so the name after "solid" and the rest of an
		// "endsolid" line can be read up to the line end.
		st.eolIsSignificant(true);
		// set syntax.
		st.ordinaryChars('/','/'); // reset slash
		st.ordinaryChars('_','_'); // reset underscore
		st.ordinaryChar('-');	   // reset minus
		st.ordinaryChar('+');	   // reset plus
		st.ordinaryChar('.');      // reset dot
		st.ordinaryChars('0', '0'); //reset 0
		st.ordinaryChars('1', '9'); // other digits
		st.wordChars('^','^'); 	// treat math symbols as part of word
		st.wordChars('&','&');	// treat math symbols as part of word
		st.wordChars('$','$');	// treat math symbols as part of word
		st.wordChars('(','(');	// treat math symbols as part of word
		st.wordChars(')',')');	// treat math symbols as part of word
		st.wordChars('~','~');	// treat math symbols as part of word
		st.wordChars('@','@');	// treat math symbols as part of word
		st.wordChars('-','-');	// treat math symbols as part of word
		st.wordChars('+','+');	// treat math symbols as part of word
		st.wordChars('*','*');	// treat math symbols as part of word
		st.wordChars('0','0');	// keep digits
		st.wordChars('1','9');	// as part of word
		st.wordChars('.','.');	// keep digits
		st.wordChars(',',',');
		st.wordChars(';',';');
		st.wordChars('_','_');
		st.wordChars(':',':');  // add colon
		st.wordChars('_','_');
		st.commentChar('#');	// ignore comments

		// inPolygon is true between "facet" and "endfacet", and inLoop between "outer loop" and
		// "endloop"; "vertex" counts only inside a loop and "normal" only inside a facet.
		boolean inPolygon= false;
		boolean inLoop   = false;
		int		val;
		int     i;

		// The counters are reset so parsing the same loader a second time starts from zero and
		// does not keep counts from the previous read.
		m_numVertices		= 0;
		m_numElementNormals	= 0;
		m_numElements		= 0;

		try {
			while(((val = st.nextToken()) != StreamTokenizer.TT_EOF)) {
				switch (val) {
					case StreamTokenizer.TT_WORD :
						if (inLoop && "vertex".equals(st.sval)) {
							PdVector pVec= new PdVector(3);
							// Takes exactly three following tokens as x, y, z; a short vertex line
							// reads tokens from the next line.
							for (i= 0; i < 3; i++)
							{
								st.nextToken();
								pVec.m_data[i]= PuDouble.parseDouble(st.sval);
							}
							m_vVertex.addElement(pVec);
							if (vlCount == vl.length) {
								int tmp[]= new int[2*vl.length];
								System.arraycopy(vl, 0, tmp, 0, vlCount);
								vl= tmp;
							}
							// Vertices are never shared: each one gets the next running index, so
							// a mesh with 10 triangles yields 30 vertices.
							vl[vlCount++]= m_numVertices++;
						}
						else if (inPolygon && "normal".equals(st.sval)) {
							PdVector pVec= new PdVector(3);
							for (i= 0; i < 3; i++)
							{
								st.nextToken();
								pVec.m_data[i]= PuDouble.parseDouble(st.sval);
							}
							// Normals are normalized on read, so a file normal of (0,0,2) is
							// stored as (0,0,1).
							pVec.normalize();
							m_vElementNormal.addElement(pVec);
							m_numElementNormals++;
						}
						else if (inPolygon == false && "facet".equals(st.sval))
						inPolygon= true;
						else if (inPolygon && "endfacet".equals(st.sval)) {
							inPolygon= false;
							// A facet must hold at least one vertex; an empty facet ends parsing
							// with failure.
							if (vlCount > 0) {
								m_numElements++;
								PiVector vec= new PiVector(vlCount);
								vec.copy(vl, vlCount);
								vlCount= 0;
								m_vElement.addElement(vec);
							}
							else throw new IOException("face with no vertex");
						}
						else if (inPolygon && "outer".equals(st.sval))
							inLoop= true;
						else if (inPolygon && "loop".equals(st.sval))
							inLoop= true;
						else if (inPolygon && "endloop".equals(st.sval))
							inLoop= false;
						else if ("solid".equals(st.sval)) {
							// m_name is reset to empty on every "solid", so with several solids
							// only the last name is kept.
							this.m_name= "";
							if (st.nextToken() != StreamTokenizer.TT_EOL) {
								// Arrive here in case a name is given in file
								st.ordinaryChar(' ');
								st.wordChars(' ', ' ');
								while (true) {
									if (st.sval != null)
										m_name= m_name + st.sval;
									else if (st.ttype == '\\')
										m_name= m_name + "\\";
									val= st.nextToken();
									if (val == StreamTokenizer.TT_EOL ||
										val == StreamTokenizer.TT_EOF) {
										st.whitespaceChars(' ', ' ');
										break;
									}
								}
							}
						}
						else if ("endsolid".equals(st.sval)) {
							// ignore end solid line
							val= st.nextToken();
							while (val != StreamTokenizer.TT_EOL &&
								   val != StreamTokenizer.TT_EOF)
								val= st.nextToken();
						}
						else if ("end".equals(st.sval)) {
							// ignore end solid line
							PsDebug.warning("Found stl file with trailing 'end solid', still continue parsing.");
							// An "end solid" line written as two words is skipped up to its end
							// with only a warning, and parsing then continues.
							val= st.nextToken();
							while (val != StreamTokenizer.TT_EOL &&
								   val != StreamTokenizer.TT_EOF)
								val= st.nextToken();
						}
						else
							throw new IOException("Unknown token = " + st.sval);
						break;
					case StreamTokenizer.TT_EOL:
						break;
					default:
						// Any other token type, such as a stray quote or ordinary character,
						// aborts parsing.
						throw new IOException("unknown token type = " + st.ttype);
				}
			}
		} catch (IOException ioex) {
			PsDebug.warning("Exception thrown = " + ioex.toString() +
							"\n\tparsing broke abnormally in line=" + st.lineno() +
							",\n\treading st.sval=" + st.sval +
							",\n\tst.ttype=" + st.ttype);
			// On any parse error the whole read fails, and no partial geometry is returned.
			return false;
		}
		return true;
	}

	/**
	 * STL Loader constructor.
	 */
	public PgStlLoader() {
		// Turns on the optimization step of the base loader for STL input.
		m_bIsEnabledOptimization = true;
	}

	/**
	 * Read ASCII STL format file.
	 * @param in java.io.BufferedReader
	 * @see jv.loader.PgAbstractLoader
	 * @return jv.project.PgJvxSrc[] array containing typically one geometry.
	 */
	public PgJvxSrc[] read(BufferedReader in) {
		if (in == null) {
			PsDebug.warning("missing reader");
			return null;
		}

		// Parse the stream.
		if (parse(in) == false) {
			PsDebug.warning("error during parsing of reader");
			return null;
		}

		// Create Jvx source.
		PgJvxSrc jvx= new PgJvxSrc();
		jvx.setEnabledInstanceSharing(true);

		// Set name.
		if (PuString.isEmpty(m_name) == false)
			jvx.setName(m_name);
			
		// Set type.
		jvx.setType(33);
		
		// Set vertices.
		if (m_numVertices > 0) {
			// The vertex dimension comes from the first vertex, which is always 3 because the
			// parser creates every vertex with 3 coordinates.
			jvx.setDimOfVertices(((PdVector)m_vVertex.elementAt(0)).getSize());
			jvx.setNumVertices(m_numVertices);
			PdVector pVec[]= new PdVector[m_numVertices];
			m_vVertex.copyInto(pVec);
			jvx.setVertices(pVec);
			// The field is set to null so the parsed list can be freed once it is copied into an
			// array.
			m_vVertex = null; // allow to free the memory
		}

		// Set elements.
		if (m_numElements > 0) {
			// m_dimOfElements is never assigned in this class, so the value passed here is always
			// -1.
			jvx.setDimOfElements(m_dimOfElements);
			jvx.setNumElements(m_numElements);
			PiVector iVec[]= new PiVector[m_numElements];
			m_vElement.copyInto(iVec);
			jvx.setElements(iVec);
			m_vElement = null; // allow to free the memory
		}

		// Set element normals if available.
		if (m_numElements > 0 && m_numElementNormals == m_numElements) {
			// Set normals for construction.
			PdVector enV[]= new PdVector[m_numElements];
			m_vElementNormal.copyInto(enV);
			jvx.setElementNormals(enV);
			m_vElementNormal = null; // allow to free the memory
		}
		jvx.showEdges(true);
		jvx.showElements(true);
		// Instance sharing is on only while the source is filled, and is turned off before the
		// source is returned.
		jvx.setEnabledInstanceSharing(false);
		return new PgJvxSrc[] {jvx};
	}
	
	/**
	 * Write STL format file to stream.
	 * @param out java.io.Writer writer to write to.
	 * @param geom jv.project.PgJvxSrc[] geometry array to write.
	 * @return boolean true if a 3D element set was written.
	 */
	public boolean write(Writer out, PgJvxSrc geom[]) throws IOException {
		// Only the first entry is checked for null; a null entry further on fails at getType in
		// the loop below.
		if (geom == null || geom.length == 0 || geom[0] == null) {
			PsDebug.warning("missing geometry");
			return false;
		}
		int i= 0;
		boolean bSuccess= false;
		for (i= 0; i < geom.length; i++) {
			// Only the first geometry of type 33 with 3D vertices is written; later geometries are
			// ignored.
			if (geom[i].getType() == 33 &&
				geom[i].getDimOfVertices() == 3) {
				// Write file as long as we have at least one 3D element set.
				bSuccess= true;
				break;
			}
		}
		if (bSuccess == false) {
			PsDebug.warning("geometry array did not contain a 3D element set, STL export failed.");
			return false;
		}

		String sVal;
		PgJvxSrc ga= geom[i];
		out.write("solid "+ga.getName()+"\n");
		PdVector[] vertices= ga.getVertices();
		PiVector[]  elements= ga.getElements();
		PdVector[]  elementNormals= ga.getElementNormals();
		String sIntF= "\t";
		String sIntL= "\t\t";
		String sIntV= "\t\t\t";

		for (int j= 0, n= ga.getNumElements(); j < n; j++) {
			out.write(sIntF+"facet");
			// A facet gets a normal only when one is stored for it, so a file written without
			// normals reads back without normals.
			if (elementNormals != null && elementNormals[j] != null) {
				// avoid long array output and numerical shutter
				sVal= PuString.toString(elementNormals[j].m_data, true, false);
				out.write(" normal "+sVal);
			}
			out.write("\n");
			out.write(sIntL+"outer loop\n");
			PdVector pTmp;
			for (int l= 0, nl= elements[j].getSize(); l < nl; l++) {
				pTmp= vertices[elements[j].m_data[l]];
				// avoid long array output and numerical shutter
				sVal= PuString.toString(pTmp.m_data, true, false);
				out.write(sIntV+"vertex "+sVal+"\n");
			}
			out.write(sIntL+"endloop\n");
			out.write(sIntF+"endfacet\n");
		}
		// No newline is written after "endsolid"; the parser accepts this because end of file ends
		// that line.
		out.write("endsolid "+ga.getName());
		return true;
	}
}
