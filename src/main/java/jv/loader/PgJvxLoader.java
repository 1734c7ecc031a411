package jv.loader;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.Writer;
import java.util.StringTokenizer;

import jv.object.PsDebug;
import jv.project.PgJvxSrc;
import jv.rsrc.PsXmlNode;
import jv.rsrc.PsXmlSrc;
import jv.vecmath.PdVector;
import jv.vecmath.PiVector;

/**
 * Loader of the XML geometry format .jvx, found by PgLoader by the file extension. It reads and
 * writes the vertices of point sets, the lines of polygons and polygon sets, and the faces of
 * element sets:
 * <pre>
 * &lt;jvx-model&gt;&lt;geometries&gt;
 *   &lt;geometry name="..."&gt;
 *     &lt;pointSet dim="3"&gt;&lt;points&gt;&lt;p&gt;x y z&lt;/p&gt;...&lt;/points&gt;&lt;/pointSet&gt;
 *     &lt;lineSet&gt;&lt;lines&gt;&lt;l&gt;i j ...&lt;/l&gt;...&lt;/lines&gt;&lt;/lineSet&gt;
 *     &lt;faceSet&gt;&lt;faces&gt;&lt;f&gt;i j k ...&lt;/f&gt;...&lt;/faces&gt;&lt;/faceSet&gt;
 *   &lt;/geometry&gt;
 * &lt;/geometries&gt;&lt;/jvx-model&gt;
 * </pre>
 * A geometry with faces is an element set, with one line a polygon, with more lines a polygon set,
 * else a point set. A polygon is written as one line, which ends at its first vertex if it is closed.
 */
public class PgJvxLoader extends PgAbstractLoader {

	/**
	 * All or nothing: null is returned if any geometry cannot be read.
	 */
	public PgJvxSrc[] read(BufferedReader reader) {
		PsXmlSrc src = PsXmlLoader.read(reader);
		if (src == null || src.getRootNode() == null) {
			PsDebug.warning("no XML content");
			return null;
		}
		PsXmlNode root = src.getRootNode();
		PsXmlNode geometries = root.getChild("geometries");
		if (geometries == null) {
			PsDebug.warning("missing geometries in jvx file");
			return null;
		}
		PsXmlNode[] nodes = geometries.getChildren("geometry");
		if (nodes == null || nodes.length == 0) {
			PsDebug.warning("missing geometry in jvx file");
			return null;
		}
		PgJvxSrc[] geom = new PgJvxSrc[nodes.length];
		for (int i=0; i<nodes.length; i++) {
			geom[i] = readGeometry(nodes[i]);
			if (geom[i] == null)
				return null;
		}
		return geom;
	}

	private static PgJvxSrc readGeometry(PsXmlNode node) {
		PgJvxSrc geom = new PgJvxSrc();
		String name = node.getAttribute("name");
		if (name != null)
			geom.setName(name);
		PsXmlNode points = child(node, "pointSet", "points");
		if (points == null) {
			PsDebug.warning("missing points of geometry = "+name);
			return null;
		}
		// pointSet exists here, since points was found below it.
		String dimAttr = node.getChild("pointSet").getAttribute("dim");
		double[][] p = numbers(points, "p");
		// The dim attribute wins. Without it the length of the first point is used, and with no
		// points 3.
		int dim = dimAttr != null ? Integer.parseInt(dimAttr.trim()) : (p.length > 0 ? p[0].length : 3);
		PiVector[] faces = indices(child(node, "faceSet", "faces"), "f");
		PiVector[] lines = indices(child(node, "lineSet", "lines"), "l");
		// Faces take priority over lines if a geometry has both. The codes follow the class
		// comment: element set 33, polygon 31, polygon set 32, point set 30.
		if (faces != null)
			geom.setType(33);
		else if (lines != null)
			geom.setType(lines.length == 1 ? 31 : 32);
		else
			geom.setType(30);
		geom.setDimOfVertices(dim);
		geom.setNumVertices(p.length);
		PdVector[] vertex = geom.getVertices();
		// Coordinates beyond dim are dropped, and rows with fewer numbers fill only their first
		// entries.
		for (int i=0; i<p.length; i++)
			for (int j=0; j<dim && j<p[i].length; j++)
				vertex[i].m_data[j] = p[i][j];
		if (faces != null) {
			geom.setDimOfElements(-1);
			geom.setNumElements(faces.length);
			geom.setElements(faces);
		} else if (lines != null) {
			if (lines.length == 1)
				lines = edgesOfChain(lines[0]);
			geom.setNumPolygons(lines.length);
			geom.setPolygons(lines);
		}
		return geom;
	}
	/**
	 * Edges of a line through given vertices: a polygon is held in a PgJvxSrc of type 31 by its
	 * edges, and in a file as one line, which ends at its first vertex if the polygon is closed.
	 */
	static PiVector[] edgesOfChain(PiVector chain) {
		// A line of zero or one vertex gives no edges.
		int n = Math.max(0, chain.getSize()-1);
		PiVector[] edge = new PiVector[n];
		for (int i=0; i<n; i++)
			edge[i] = new PiVector(chain.m_data[i], chain.m_data[i+1]);
		return edge;
	}
	/** Line through the vertices of the edges of a polygon, see edgesOfChain. */
	static PiVector chainOfEdges(PiVector[] edge, int num) {
		// Assumes each edge starts where the previous ends. Example: (0,1),(1,2),(2,0) gives 0 1 2
		// 0.
		PiVector chain = new PiVector(num+1);
		for (int i=0; i<num; i++) {
			chain.m_data[i] = edge[i].m_data[0];
			chain.m_data[i+1] = edge[i].m_data[1];
		}
		return chain;
	}
	private static PsXmlNode child(PsXmlNode node, String set, String list) {
		PsXmlNode s = node.getChild(set);
		return s == null ? null : s.getChild(list);
	}
	/** Numbers of each child of given type, one row per child. */
	private static double[][] numbers(PsXmlNode list, String type) {
		PsXmlNode[] c = list.getChildren(type);
		int n = c == null ? 0 : c.length;
		double[][] v = new double[n][];
		for (int i=0; i<n; i++) {
			// An element without content gives a row of length zero.
			StringTokenizer tok = new StringTokenizer(c[i].getContent() == null ? "" : c[i].getContent());
			v[i] = new double[tok.countTokens()];
			for (int j=0; j<v[i].length; j++)
				v[i][j] = Double.parseDouble(tok.nextToken());
		}
		return v;
	}
	/** Index vectors of each child of given type, or null if the list is missing. */
	private static PiVector[] indices(PsXmlNode list, String type) {
		if (list == null)
			return null;
		double[][] v = numbers(list, type);
		PiVector[] ind = new PiVector[v.length];
		for (int i=0; i<v.length; i++) {
			ind[i] = new PiVector(v[i].length);
			for (int j=0; j<v[i].length; j++)
				ind[i].m_data[j] = (int)v[i][j];
		}
		return ind;
	}

	public boolean write(Writer wr, PgJvxSrc[] geomArr) throws IOException {
		// Only the first entry must exist; later null entries are skipped.
		if (geomArr == null || geomArr.length == 0 || geomArr[0] == null) {
			PsDebug.warning("missing geometry");
			return false;
		}
		// The declared encoding must match the encoding of wr.
		wr.write("<?xml version=\"1.0\" encoding=\"ISO-8859-1\" standalone=\"yes\"?>\n");
		wr.write("<jvx-model>\n<geometries>\n");
		for (int g=0; g<geomArr.length; g++) {
			PgJvxSrc geom = geomArr[g];
			if (geom == null)
				continue;
			String name = geom.getName() == null ? "" : geom.getName();
			wr.write("<geometry name=\""+escape(name)+"\">\n");
			int dim = geom.getDimOfVertices();
			// The num attributes are not read by read().
			wr.write("<pointSet dim=\""+dim+"\">\n<points num=\""+geom.getNumVertices()+"\">\n");
			PdVector[] vertex = geom.getVertices();
			for (int i=0; i<geom.getNumVertices(); i++)
				wr.write("<p>"+join(vertex[i].m_data, dim)+"</p>\n");
			wr.write("</points>\n</pointSet>\n");
			// A polygon without edges writes no line set, so it reads back as a point set.
			if (geom.getType() == 31 && geom.getNumPolygons() > 0)
				writeIndices(wr, "lineSet", "lines", "l", new PiVector[] {chainOfEdges(geom.getPolygons(), geom.getNumPolygons())}, 1);
			else if (geom.getType() == 32)
				writeIndices(wr, "lineSet", "lines", "l", geom.getPolygons(), geom.getNumPolygons());
			else if (geom.getType() == 33)
				writeIndices(wr, "faceSet", "faces", "f", geom.getElements(), geom.getNumElements());
			wr.write("</geometry>\n");
		}
		wr.write("</geometries>\n</jvx-model>\n");
		wr.flush();
		return true;
	}
	private static void writeIndices(Writer wr, String set, String list, String type, PiVector[] ind, int num)
			throws IOException {
		if (ind == null)
			return;
		wr.write("<"+set+">\n<"+list+" num=\""+num+"\">\n");
		for (int i=0; i<num; i++) {
			StringBuffer b = new StringBuffer();
			for (int j=0; j<ind[i].getSize(); j++)
				b.append(j == 0 ? "" : " ").append(ind[i].m_data[j]);
			wr.write("<"+type+">"+b+"</"+type+">\n");
		}
		wr.write("</"+list+">\n</"+set+">\n");
	}
	private static String join(double[] d, int n) {
		StringBuffer b = new StringBuffer();
		for (int i=0; i<n; i++)
			b.append(i == 0 ? "" : " ").append(d[i]);
		return b.toString();
	}
	private static String escape(String s) {
		// & is replaced first so the entities added by the later replacements are not escaped
		// again.
		return s.replace("&", "&amp;").replace("<", "&lt;").replace("\"", "&quot;");
	}
}
