package jvx.geom;

import java.util.HashSet;

import jv.geom.PgElementSet;
import jv.object.PsConfig;
import jv.object.PsDebug;
import jv.project.PgGeometry;
import jv.vecmath.PdVector;
import jv.vecmath.PiVector;

import jvx.number.PuHistogram;
import jvx.project.PjWorkshop;

/**
 * Workshop showing the distribution of a quantity of an element set as histogram: the edge
 * lengths, the element areas or the vertex valences. The histogram itself is a PuHistogram.
 */
public class PwHistogram extends PjWorkshop {

	public static final int EDGE_LENGTH = 0;
	public static final int ELEMENT_AREA = 1;
	public static final int VERTEX_VALENCE = 2;

	/** Names of the quantities, indexed by quantity. */
	public static final String[] m_quantityName = {"Edge Length", "Element Area", "Vertex Valence"};

	/** Histogram of the selected quantity. */
	protected PuHistogram m_histogram;
	/** Selected quantity. */
	protected int m_quantity;

	public PwHistogram() {
		super(PsConfig.getMessage(true, 54000, "Histogram"));
		m_histogram = new PuHistogram("Histogram", this);
		// Only the exact class calls init() here, so that a subclass can call it once from its own
		// constructor after its fields exist.
		if (getClass() == PwHistogram.class)
			init();
	}

	public void init() {
		super.init();
		m_quantity = EDGE_LENGTH;
	}

	public PuHistogram getHistogram() {
		return m_histogram;
	}

	public int getQuantity() {
		return m_quantity;
	}

	/** Select the quantity and recompute the histogram. */
	public void setQuantity(int quantity) {
		// An index out of range is ignored, and the current quantity and histogram stay as they
		// are.
		if (quantity < 0 || quantity >= m_quantityName.length)
			return;
		m_quantity = quantity;
		compute();
	}

	public void setGeometry(PgGeometry geom) {
		// Other geometries are rejected before super.setGeometry, so the previously attached
		// geometry stays in place.
		if (!(geom instanceof PgElementSet)) {
			PsDebug.warning("geometry is no PgElementSet");
			return;
		}
		super.setGeometry(geom);
		compute();
	}

	/** Fill the histogram with the samples of the selected quantity. */
	public void compute() {
		if (!(m_geom instanceof PgElementSet))
			return;
		m_histogram.setSamples(getSamples((PgElementSet)m_geom, m_quantity));
		m_histogram.setTitle(m_quantityName[m_quantity]+" - "+m_geom.getName());
		m_histogram.setXAxisLabel(m_quantityName[m_quantity]);
		m_histogram.update(m_histogram);
	}

	/** Samples of a quantity of an element set. */
	public static PdVector getSamples(PgElementSet geom, int quantity) {
		PiVector[] el = geom.getElements();
		int numElements = geom.getNumElements();
		PdVector samples = new PdVector(0);
		switch (quantity) {
		case ELEMENT_AREA:
			samples.setSize(numElements);
			for (int i = 0; i < numElements; i++)
				samples.m_data[i] = geom.getAreaOfElement(i);
			break;
		case VERTEX_VALENCE: {
			// The valence is the number of distinct neighbours along element edges. The sets
			// collapse an edge shared by two elements, and a vertex that is in no element gets
			// valence 0.
			HashSet[] link = new HashSet[geom.getNumVertices()];
			for (int i = 0; i < numElements; i++) {
				int n = el[i].getSize();
				for (int j = 0; j < n; j++) {
					int a = el[i].m_data[j], b = el[i].m_data[(j+1)%n];
					if (link[a] == null) link[a] = new HashSet();
					if (link[b] == null) link[b] = new HashSet();
					link[a].add(Integer.valueOf(b));
					link[b].add(Integer.valueOf(a));
				}
			}
			samples.setSize(link.length);
			for (int v = 0; v < link.length; v++)
				samples.m_data[v] = (link[v] == null) ? 0 : link[v].size();
			break;
		}
		case EDGE_LENGTH:
		// An unknown quantity falls back to edge lengths.
		default: {
			PdVector[] v = geom.getVertices();
			HashSet done = new HashSet();
			for (int i = 0; i < numElements; i++) {
				int n = el[i].getSize();
				for (int j = 0; j < n; j++) {
					int a = el[i].m_data[j], b = el[i].m_data[(j+1)%n];
					// This key is for the undirected edge, with the smaller index in the high 32
					// bits. Edges 3-7 and 7-3 both give (3<<32)|7, so a shared edge is counted
					// once.
					Long key = Long.valueOf(((long)Math.min(a, b) << 32) | Math.max(a, b));
					if (done.add(key))
						samples.addEntry(PdVector.dist(v[a], v[b]));
				}
			}
			break;
		}
		}
		return samples;
	}
}
