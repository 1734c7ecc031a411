package jvx.cellular;

import java.awt.Color;

import jv.geom.PgElementSet;
import jv.object.PsConfig;
import jv.object.PsDebug;
import jv.project.PgGeometry;
import jv.vecmath.PiVector;

import jvx.project.PjWorkshop;

/*******************************************************************************************
 * Cellular automaton on the elements of an element set. Each element is a cell with a state
 * 0..m_numStates-1, shown as element color m_color[state]. The influence set of a cell is the cell
 * itself (entry 0) followed by its neighbours: the elements across its edges (influence 0) or
 * all elements sharing a vertex with it (influence 1, the corona). Rule 0 is Conway's game of
 * life on the neighbours (a dead cell with three living neighbours is born, a living cell with
 * two or three living neighbours survives), rule 1 the majority vote of the influence set.
 *
 * @see PnCellOperator_IP
 */
public class PnCellOperator extends PjWorkshop implements Runnable {

	/** Rules. */
	public static final int RULE_LIFE = 0;
	public static final int RULE_MAJORITY = 1;
	/** Influence sets. */
	public static final int INFLUENCE_NEIGHBOUR = 0;
	public static final int INFLUENCE_CORONA = 1;

	/** The element set, re-declared with its own type. */
	protected PgElementSet m_geom;

	/** State of each element. */
	protected PiVector m_markI;
	/** Influence set of each element, the element itself first, -1 for a missing neighbour. */
	protected PiVector[] m_infCell;
	/** Color of each state. */
	protected Color[] m_color;
	/** Number of states. */
	protected int m_numStates;
	/** Pause between two steps of a run, in milliseconds. */
	protected int m_sleepTime;
	/** Number of steps of a run. */
	protected int m_numLoops;
	/** Steps done in the current run. */
	protected int m_currLoop;
	/** Thread of a running automaton, null if not running. */
	protected Thread m_thread;
	/** Show cells born in the last step in a separate color, so moving patterns stand out. */
	protected boolean m_bMarkGlider;
	/** Cells born in the last step. */
	protected boolean[] m_bBorn;
	/** Color of cells born in the last step. */
	protected Color m_gliderColor = new Color(255, 160, 0);
	/** Selected rule. */
	protected int m_rule;
	/** Selected influence set. */
	protected int m_influence;
	/** Type of output: 0 shows the states as element colors; 1 also uses the states' colors as
	 *  the back side colors of the elements. */
	protected int m_outputType;

	/** Element colors and their visibility before the automaton colored the elements. */
	protected Color[] m_saveColor;
	protected boolean m_bSaveShowColors;

	public PnCellOperator() {
		super(PsConfig.getMessage(54021));
		// init runs here only for this exact class, so an overriding init of a subclass is never
		// called from this constructor before the subclass's own fields are set up.
		if (getClass() == PnCellOperator.class)
			init();
	}

	public void init() {
		super.init();
		m_rule = RULE_LIFE;
		m_influence = INFLUENCE_CORONA;
		m_numLoops = 100;
		m_currLoop = 0;
		m_sleepTime = 100;
		m_bMarkGlider = false;
		m_numStates = 2;
		m_color = new Color[] {new Color(255, 255, 255), new Color(0, 0, 160)};
	}

	/** Attach the element set and save its element colors. */
	public void setGeometry(PgGeometry geom) {
		if (!(geom instanceof PgElementSet)) {
			PsDebug.warning("geometry is no PgElementSet");
			return;
		}
		setGeometry((PgElementSet)geom);
	}

	/** Attach the element set and save its element colors. */
	public void setGeometry(PgElementSet geom) {
		super.setGeometry(geom);
		if (geom == null)
			return;
		m_geom = geom;
		Color[] col = geom.getElementColors();
		m_saveColor = null;
		if (col != null) {
			m_saveColor = new Color[geom.getNumElements()];
			// The saved array always has one entry per element; if the color array is shorter, the
			// remaining entries stay null.
			System.arraycopy(col, 0, m_saveColor, 0, Math.min(col.length, m_saveColor.length));
		}
		m_bSaveShowColors = geom.isShowingElementColors();
	}

	/** Reset states and influence sets, then color the elements. */
	public void reset() {
		super.reset();
		if (m_geom == null)
			return;
		// stop only clears m_thread, so a running loop leaves after its current step instead of
		// stepping on the rebuilt arrays.
		stop();
		makeInfluence();
		m_markI = new PiVector(m_geom.getNumElements());
		m_bBorn = new boolean[m_geom.getNumElements()];
		m_currLoop = 0;
		setColors();
	}

	public void close() {
		stop();
		if (m_geom != null)
			restoreColors();
		super.close();
	}

	public void cancel() {
		stop();
		super.cancel();
	}

	public void setRule(int rule) { m_rule = rule; }
	public void setInfluence(int influence) { m_influence = influence; }
	public void setOutputType(int type) { m_outputType = type; }
	public void setNumLoops(int num) { m_numLoops = num; }
	public int getNumLoops() { return m_numLoops; }
	public void setCurrLoop(int loop) { m_currLoop = loop; }

	/** Build the influence set of each element for the selected influence. */
	public void makeInfluence() {
		if (m_geom == null)
			return;
		int numElements = m_geom.getNumElements();
		PiVector[] elements = m_geom.getElements();
		m_infCell = new PiVector[numElements];
		if (m_influence == INFLUENCE_NEIGHBOUR) {
			if (m_geom.getNeighbours() == null)
				m_geom.makeNeighbour();
			PiVector[] neigh = m_geom.getNeighbours();
			for (int i = 0; i < numElements; i++) {
				// Entries of -1 for a missing neighbour are copied as they are; compute skips
				// negative entries.
				int size = neigh[i].getSize();
				m_infCell[i] = new PiVector(size+1);
				m_infCell[i].m_data[0] = i;
				for (int j = 0; j < size; j++)
					m_infCell[i].m_data[j+1] = neigh[i].m_data[j];
			}
		} else {
			// elements around each vertex
			int numVertices = m_geom.getNumVertices();
			// Two passes build the elements around each vertex: first count them, then fill arrays
			// of exactly that size. For example, a vertex shared by four triangles gets an array
			// of four element indices.
			int[] count = new int[numVertices];
			for (int i = 0; i < numElements; i++)
				for (int j = 0; j < elements[i].getSize(); j++)
					count[elements[i].m_data[j]]++;
			int[][] star = new int[numVertices][];
			for (int v = 0; v < numVertices; v++)
				star[v] = new int[count[v]];
			// The counts are reused as fill positions for the second pass.
			java.util.Arrays.fill(count, 0);
			for (int i = 0; i < numElements; i++)
				for (int j = 0; j < elements[i].getSize(); j++) {
					int v = elements[i].m_data[j];
					star[v][count[v]++] = i;
				}
			for (int i = 0; i < numElements; i++) {
				PiVector inf = new PiVector(1);
				inf.m_data[0] = i;
				// The element lies in the star of each of its own vertices, so the duplicate check
				// keeps it only once, at entry 0. Each neighbour is also added once, however many
				// vertices it shares.
				for (int j = 0; j < elements[i].getSize(); j++) {
					int[] s = star[elements[i].m_data[j]];
					for (int k = 0; k < s.length; k++)
						if (inf.getIndexOf(s[k]) < 0)
							inf.addEntry(s[k]);
				}
				m_infCell[i] = inf;
			}
		}
	}

	/** Set the state of an element. */
	public void markElement(int element, int state) {
		m_markI.m_data[element] = state;
	}

	/** Set all cells to state 0. */
	public void clear() {
		if (m_markI == null)
			return;
		m_markI.setConstant(0);
		java.util.Arrays.fill(m_bBorn, false);
		m_currLoop = 0;
		setColors();
	}

	/** Do one step of the automaton and show the result. */
	public void compute() {
		if (m_geom == null || m_markI == null)
			return;
		int numElements = m_markI.getSize();
		// The influence sets are rebuilt if the element count changed since they were made.
		if (m_infCell == null || m_infCell.length != numElements)
			makeInfluence();
		int[] state = m_markI.m_data;
		// New states go into a separate buffer, so every cell is updated from the states of the
		// previous step.
		int[] next = new int[numElements];
		for (int i = 0; i < numElements; i++) {
			int[] inf = m_infCell[i].m_data;
			if (m_rule == RULE_LIFE) {
				int alive = 0;
				// Starting at 1 skips the cell itself, so life counts only the neighbours.
				for (int k = 1; k < inf.length; k++)
					if (inf[k] >= 0 && state[inf[k]] != 0)
						alive++;
				if (state[i] != 0)
					next[i] = (alive == 2 || alive == 3) ? state[i] : 0;
				else
					next[i] = (alive == 3) ? 1 : 0;
			} else {
				int[] votes = new int[m_numStates];
				// The majority vote includes the cell itself. States outside 0..m_numStates-1 are
				// not counted.
				for (int k = 0; k < inf.length; k++)
					if (inf[k] >= 0 && state[inf[k]] < m_numStates)
						votes[state[inf[k]]]++;
				int best = state[i];
				for (int s = 0; s < m_numStates; s++)
					if (votes[s] > votes[best])
						best = s;
				next[i] = best;
			}
			m_bBorn[i] = (state[i] == 0 && next[i] != 0);
		}
		System.arraycopy(next, 0, state, 0, numElements);
		m_currLoop++;
		setColors();
	}

	/** Run m_numLoops steps in a thread. */
	public void start() {
		// Only one run at a time; a second start is ignored while m_thread is set.
		if (m_thread != null || m_geom == null)
			return;
		m_thread = new Thread(this, "JavaView: Cellular Automaton");
		m_thread.start();
	}

	/** Stop a running automaton after the current step. */
	public void stop() {
		m_thread = null;
	}

	public void run() {
		Thread me = Thread.currentThread();
		// m_currLoop is not reset here, so a run continues from the current count. Once it has
		// reached m_numLoops, a new run ends at once until reset, clear or setCurrLoop lowers it.
		while (m_thread == me && m_currLoop < m_numLoops) {
			compute();
			update(this);
			try {
				// Thread.sleep rejects negative times, so the pause is clamped at zero.
				Thread.sleep(Math.max(m_sleepTime, 0));
			} catch (InterruptedException e) {
				break;
			}
		}
		// A newer thread started after a stop keeps its reference.
		if (m_thread == me)
			m_thread = null;
		update(this);
	}

	/** Color the elements by their state and show the element colors. */
	public void setColors() {
		if (m_geom == null || m_markI == null)
			return;
		int numElements = Math.min(m_geom.getNumElements(), m_markI.getSize());
		m_geom.assureElementColors();
		if (m_outputType == 1)
			m_geom.assureElementBackColors();
		for (int i = 0; i < numElements; i++) {
			int s = m_markI.m_data[i];
			Color c;
			if (m_bMarkGlider && m_bBorn != null && m_bBorn[i])
				c = m_gliderColor;
			else
				c = m_color[(s >= 0 && s < m_color.length) ? s : 0];
			m_geom.setElementColor(i, c);
			if (m_outputType == 1)
				m_geom.setElementBackColor(i, c);
		}
		m_geom.showElementColors(true);
		if (m_outputType == 1)
			m_geom.showElementBackColors(true);
		m_geom.update(m_geom);
	}

	/** Give the elements back the colors they had when the geometry was attached. */
	public void restoreColors() {
		if (m_geom == null)
			return;
		// The saved colors are used only if the element count is unchanged; their visibility is
		// restored in any case.
		if (m_saveColor != null && m_saveColor.length == m_geom.getNumElements())
			m_geom.setElementColors(m_saveColor);
		m_geom.showElementColors(m_bSaveShowColors);
		m_geom.update(m_geom);
	}
}
