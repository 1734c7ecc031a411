/*
 * Reads Wavefront OBJ text into a single PgJvxSrc and writes PgJvxSrc arrays back as OBJ text.
 * Reading makes one pass that collects vertex rows, faces and lines in vectors, then chooses the
 * geometry type from what was found and copies coordinates and indices into the source. Writing
 * emits each geometry's vertices, then its indices shifted by a running offset, so all geometries
 * share one 1-based vertex numbering. A single polygon is held by its edges and converted with
 * edgesOfChain and chainOfEdges of PgJvxLoader.
 */
package jv.loader;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.Writer;
import java.util.StringTokenizer;
import java.util.Vector;

import jv.object.PsDebug;
import jv.project.PgJvxSrc;
import jv.vecmath.PdVector;
import jv.vecmath.PiVector;

/**
 * Loader of the Wavefront format .obj, found by PgLoader by the file extension. It reads and
 * writes vertices (v), faces (f) and lines (l), with 1-based indices; texture and normal indices
 * after a slash are skipped. A file with faces is an element set, with one line a polygon, with
 * more lines a polygon set, else a point set.
 */
public class PgObjLoader extends PgAbstractLoader {

	public PgJvxSrc[] read(BufferedReader reader) {
		Vector vertices = new Vector(), faces = new Vector(), lines = new Vector();
		String name = null;
		try {
			String line;
			while ((line = reader.readLine()) != null) {
				StringTokenizer tok = new StringTokenizer(line);
				if (!tok.hasMoreTokens())
					continue;
				String key = tok.nextToken();
				if (key.equals("v")) {
					// The row keeps every number on the line; only its first three coordinates are
					// copied later.
					double[] v = new double[tok.countTokens()];
					for (int i=0; i<v.length; i++)
						v[i] = Double.parseDouble(tok.nextToken());
					vertices.addElement(v);
				} else if (key.equals("f") || key.equals("l")) {
					PiVector ind = new PiVector(tok.countTokens());
					for (int i=0; i<ind.getSize(); i++) {
						String s = tok.nextToken();
						int slash = s.indexOf('/');
						// Only the text before the first slash is parsed, so "7/2/5" gives vertex
						// 7, stored as 6; with 5 vertices read, -1 gives 4.
						int k = Integer.parseInt(slash < 0 ? s : s.substring(0, slash));
						// Negative indices count back from the last vertex read.
						ind.m_data[i] = k > 0 ? k-1 : vertices.size()+k;
					}
					(key.equals("f") ? faces : lines).addElement(ind);
				} else if ((key.equals("o") || key.equals("g")) && name == null && tok.hasMoreTokens()) {
					// Only the first o or g name is kept; later ones are ignored.
					name = tok.nextToken();
				}
			}
		} catch (IOException e) {
			PsDebug.warning("failed reading obj: "+e.getMessage());
			return null;
		} catch (NumberFormatException e) {
			PsDebug.warning("wrong number in obj file: "+e.getMessage());
			return null;
		}
		if (vertices.size() == 0) {
			PsDebug.warning("no vertices in obj file");
			return null;
		}
		PgJvxSrc geom = new PgJvxSrc();
		if (name != null)
			geom.setName(name);
		// The checks go in order: any face makes an element set, then more than one line a polygon
		// set, exactly one line a polygon, else a point set.
		geom.setType(faces.size() > 0 ? 33 : (lines.size() > 1 ? 32 : (lines.size() > 0 ? 31 : 30)));
		// The dimension comes from the first vertex row, capped at 3; longer rows are cut to it.
		int dim = Math.min(3, ((double[])vertices.elementAt(0)).length);
		geom.setDimOfVertices(dim);
		geom.setNumVertices(vertices.size());
		PdVector[] vertex = geom.getVertices();
		for (int i=0; i<vertices.size(); i++) {
			double[] v = (double[])vertices.elementAt(i);
			for (int j=0; j<dim && j<v.length; j++)
				vertex[i].m_data[j] = v[j];
		}
		if (faces.size() > 0) {
			PiVector[] elem = new PiVector[faces.size()];
			faces.copyInto(elem);
			geom.setDimOfElements(-1);
			geom.setNumElements(elem.length);
			geom.setElements(elem);
		} else if (lines.size() > 0) {
			PiVector[] poly = new PiVector[lines.size()];
			lines.copyInto(poly);
			if (poly.length == 1)
				poly = PgJvxLoader.edgesOfChain(poly[0]);
			geom.setNumPolygons(poly.length);
			geom.setPolygons(poly);
		}
		return new PgJvxSrc[] {geom};
	}

	public boolean write(Writer wr, PgJvxSrc[] geomArr) throws IOException {
		if (geomArr == null || geomArr.length == 0 || geomArr[0] == null) {
			PsDebug.warning("missing geometry");
			return false;
		}
		// Indices of later geometries follow the vertices of the earlier ones.
		int offset = 1;
		for (int g=0; g<geomArr.length; g++) {
			PgJvxSrc geom = geomArr[g];
			if (geom == null)
				continue;
			wr.write("o "+(geom.getName() == null ? "geometry"+g : geom.getName().replace(' ', '_'))+"\n");
			int dim = geom.getDimOfVertices();
			PdVector[] vertex = geom.getVertices();
			for (int i=0; i<geom.getNumVertices(); i++) {
				StringBuffer b = new StringBuffer("v");
				// Exactly three coordinates are always written, padded with 0 when the dimension
				// is smaller.
				for (int j=0; j<3; j++)
					b.append(' ').append(j < dim ? vertex[i].m_data[j] : 0.);
				wr.write(b+"\n");
			}
			if (geom.getType() == 33)
				writeIndices(wr, "f", geom.getElements(), geom.getNumElements(), offset);
			else if (geom.getType() == 31 && geom.getNumPolygons() > 0)
				writeIndices(wr, "l", new PiVector[] {PgJvxLoader.chainOfEdges(geom.getPolygons(), geom.getNumPolygons())}, 1, offset);
			else if (geom.getType() == 32)
				writeIndices(wr, "l", geom.getPolygons(), geom.getNumPolygons(), offset);
			// With 4 vertices in the first geometry, index 0 of the second is written as 5.
			offset += geom.getNumVertices();
		}
		wr.flush();
		return true;
	}
	private static void writeIndices(Writer wr, String key, PiVector[] ind, int num, int offset) throws IOException {
		if (ind == null)
			return;
		for (int i=0; i<num; i++) {
			StringBuffer b = new StringBuffer(key);
			for (int j=0; j<ind[i].getSize(); j++)
				b.append(' ').append(ind[i].m_data[j]+offset);
			wr.write(b+"\n");
		}
	}
}
