package jvx.surface;

import java.awt.Color;

import jv.number.PuDouble;
import jv.number.PuInteger;
import jv.object.PsConfig;
import jv.object.PsDebug;
import jv.object.PsObject;

/**
 * This class describes a domain for the evaluation of the surface. Currently
 * the object is restricted to a 2 dim. domain. 
 * It store the bounds of the domain and the number of discretization steps.
 */

public class PgDomainDescr extends PsObject {
	protected PuDouble m_uMin, m_vMin;
	protected PuDouble m_uMax, m_vMax;
	private double m_defUMin = -20; // Default minimum limit.
	private double m_defVMin = -20; // Default minimum limit.
	private double m_defUMax = 20; // Default maximum limit.
	private double m_defVMax = 20; // Default maximum limit.
	private double[] m_savedSize = null; // Size saved while showing line.
	private double[] m_maxSize = null; // Maximum domain size
	private Color m_savedColor = null;

	protected PuInteger m_numULines, m_numVLines;
	private int m_defNumULines = 9;
	private int m_defNumVLines = 9;
	private int m_savedNumULines = m_defNumULines;
	private int m_savedNumVLines = m_defNumVLines;
	protected boolean m_bShowULine = false;
	protected boolean m_bShowVLine = false;
	protected double m_stripSize = 0.1; // Strip size for strip show.

	protected int m_dimOfVertices; // Ambient dim. of vertex coordinates.
	protected String m_nameLine[] = { "u", "v" };

	/**
 * Get a textual representation of this object.
 * @return String 
 */
public String toString() {
		StringBuffer sb = new StringBuffer("");
		sb.append(super.toString());
		sb.append("\t ******* PgDomainDescr ***********\n");
		return sb.toString();
	}

	/**
 * Constructor.
 */
public PgDomainDescr(int dim) { // Init parameters and create sub panels
		m_dimOfVertices = dim;
		m_uMin = new PuDouble(m_nameLine[0] + "-" + PsConfig.getMessage(54000),
				this);
		m_vMin = new PuDouble(m_nameLine[1] + "-" + PsConfig.getMessage(54000),
				this);
		m_uMax = new PuDouble(m_nameLine[0] + "-" + PsConfig.getMessage(54001),
				this);
		m_vMax = new PuDouble(m_nameLine[1] + "-" + PsConfig.getMessage(54001),
				this);
		// ******* Discretisation Parameters ******
		m_numULines = new PuInteger(m_nameLine[0] + "-"
				+ PsConfig.getMessage(54289), this);
		m_numVLines = new PuInteger(m_nameLine[1] + "-"
				+ PsConfig.getMessage(54290), this);
		m_savedSize = new double[4];
		m_maxSize = null;
		// Subclasses call init themselves, so their own fields are ready before initialization
		// runs.
		if (getClass() == jvx.surface.PgDomainDescr.class)
			init();
	}

	/**
 * Get name of lines.
 */
public String[] getNameOfLines() {
		return m_nameLine;
	}

	/**
 * Set name of lines.
 */
public void setNameOfLines(String u, String v) {
		m_nameLine[0] = u;
		m_nameLine[1] = v;
		// Forces update on names in panels.
		m_uMin.setName(m_nameLine[0] + "-" + PsConfig.getMessage(54000));
		m_uMin.updatePanels(m_uMin); // Update all panels
		m_vMin.setName(m_nameLine[1] + "-" + PsConfig.getMessage(54000));
		m_vMin.updatePanels(m_vMin); // Update all panels
		m_uMax.setName(m_nameLine[0] + "-" + PsConfig.getMessage(54001));
		m_uMax.updatePanels(m_uMax); // Update all panels
		m_vMax.setName(m_nameLine[1] + "-" + PsConfig.getMessage(54001));
		m_vMax.updatePanels(m_vMax); // Update all panels
		m_numULines.setName(m_nameLine[0] + "-"
				+ PsConfig.getMessage(54289));
		m_numULines.updatePanels(m_numULines); // Update all panels
		m_numVLines.setName(m_nameLine[1] + "-"
				+ PsConfig.getMessage(54290));
		m_numVLines.updatePanels(m_numVLines); // Update all panels
	}

	/**
 * Set default size.
 */
private void setDefSize(double umin, double vmin, double umax, double vmax) {
		m_defUMin = umin;
		m_defVMin = vmin;
		m_defUMax = umax;
		m_defVMax = vmax;
	}

	/**
 * Update method.
 */
public boolean update(Object event) { // Update parameters in private members
		if (event == m_uMin) {
			// While the strip is shown, umax follows umin, so moving the line keeps the strip
			// width fixed.
			if (m_bShowULine) {
				m_uMax.setValue(m_uMin.getValue() + m_stripSize);
			}
			// Bound and count changes are forwarded as a null event, so the parent sees a generic
			// update instead of the child widget.
			return super.update(null);
		}
		if (event == m_vMin) {
			if (m_bShowVLine) {
				m_vMax.setValue(m_vMin.getValue() + m_stripSize);
			}
			return super.update(null);
		}
		if (event == m_uMax) {
			return super.update(null);
		}
		if (event == m_vMax) {
			return super.update(null);
		}
		if (event == m_numULines) {
			return super.update(null);
		}
		if (event == m_numVLines) {
			return super.update(null);
		}
		return super.update(event);
	}

	/**
 * Query whether umin line is shown.
 */
public boolean isShowingULine() {
		return m_bShowULine;
	}

	/**
 * Query whether vmin line is shown.
 */
public boolean isShowingVLine() {
		return m_bShowVLine;
	}

	/**
 * Show umin line. The plot is switched to show only one discretized line.
 */
public void showULine(boolean state) {
		// This check is needed for the restore to work. A repeated call with the same state would
		// otherwise overwrite the saved bounds with the strip values.
		if (m_bShowULine == state) {
			return;
		}
		m_bShowULine = state;
		if (m_bShowULine) {
			// The saved color is shared with showVLine. Showing both lines in turn overwrites it,
			// so hiding the U line restores whatever color the V call saved last.
			m_savedColor = m_uMin.getBackground();
			m_uMin.setBackground(Color.red.darker());
			m_savedSize[0] = m_uMin.getValue();
			m_savedSize[2] = m_uMax.getValue();
			// Strip width is the spacing of one discretization step. For example, with u in
			// [-20,20] and 9 lines it is 40/8 = 5. If the line count is 1, the divisor is zero and
			// the width becomes infinite or NaN.
			m_stripSize = (m_uMax.getValue() - m_uMin.getValue())
					/ (m_numULines.getValue() - 1);
			// The single line is placed at the midpoint of the current range, and umax follows it
			// by one strip width. For example, with [-20,20] and width 5 the range becomes [0,5].
			double value = (m_uMin.getValue() + m_uMax.getValue()) / 2;
			m_uMin.setValue(value);
			m_uMax.setValue(value + m_stripSize);
			m_savedNumULines = m_numULines.getValue();
			// Two lines are enough to draw the one strip. The previous count is saved first so
			// that it can be restored when the line is hidden.
			m_numULines.setValue(2);
		} else {
			m_uMin.setBackground(m_savedColor);
			m_uMin.setValue(m_savedSize[0]);
			m_uMax.setValue(m_savedSize[2]);
			m_numULines.setValue(m_savedNumULines);
		}
	}

	/**
 * Show vmin line. The plot is switched to show only one discretized line.
 */
public void showVLine(boolean state) {
		if (m_bShowVLine == state) {
			return;
		}
		m_bShowVLine = state;
		if (m_bShowVLine) {
			m_savedColor = m_vMin.getBackground();
			m_vMin.setBackground(Color.red.darker());
			m_savedSize[1] = m_vMin.getValue();
			m_savedSize[3] = m_vMax.getValue();
			// This is the same strip-width rule as for u. For example, v in [0,10] with 6 lines
			// gives 10/5 = 2.
			m_stripSize = (m_vMax.getValue() - m_vMin.getValue())
					/ (m_numVLines.getValue() - 1);
			double value = (m_vMin.getValue() + m_vMax.getValue()) / 2;
			m_vMin.setValue(value);
			m_vMax.setValue(value + m_stripSize);
			m_savedNumVLines = m_numVLines.getValue();
			m_numVLines.setValue(2);
		} else {
			m_vMin.setBackground(m_savedColor);
			m_vMin.setValue(m_savedSize[1]);
			m_vMax.setValue(m_savedSize[3]);
			m_numVLines.setValue(m_savedNumVLines);
		}
	}

	/**
 * Query current value of umin.
 */
public double getUMin() {
		return m_uMin.getValue();
	}

	/**
 * Query current value of vmin.
 */
public double getVMin() {
		return m_vMin.getValue();
	}

	/**
 * Query current value of umax.
 */
public double getUMax() {
		return m_uMax.getValue();
	}

	/**
 * Query current value of vmax.
 */
public double getVMax() {
		return m_vMax.getValue();
	}

	/**
 * Assign new value to umin. Note: If the domain is displayed you need to
 * call domain.update to has new domain instead geometry displayed as well.
 */
public void setUMin(double uMin) {
		m_uMin.setValue(uMin);
		// Setting a value also makes it the new default, which init() and the reset button
		// restore.
		m_defUMin = uMin;
	}

	/**
 * Assign new value to vmin. Note: If the domain is displayed you need to
 * call domain.update to has new domain instead geometry displayed as well.
 */
public void setVMin(double vMin) {
		m_vMin.setValue(vMin);
		m_defVMin = vMin;
	}

	/**
 * Assign new value to umax. Note: If the domain is displayed you need to
 * call domain.update to has new domain instead geometry displayed as well.
 */
public void setUMax(double uMax) {
		m_uMax.setValue(uMax);
		m_defUMax = uMax;
	}

	/**
 * Assign new value to vmax. Note: If the domain is displayed you need to
 * call domain.update to has new domain instead geometry displayed as well.
 */
public void setVMax(double vMax) {
		m_vMax.setValue(vMax);
		m_defVMax = vMax;
	}

	/**
 * Assign new values to umin, vmin, umax, vmax. Note: If the domain is
 * displayed you need to call domain.update to has new domain instead
 * geometry displayed as well.
 */
public void setSize(double umin, double vmin, double umax, double vmax) {
		// Without a maximum size, each slider range extends twice the domain width on each side of
		// its value. For example, umin=0 and umax=10 give umin bounds [-20,20].
		if (m_maxSize == null) {
			// Adjust bounds of PuDouble.
			m_uMin.setBounds(umin - 2 * (umax - umin), umin + 2 * (umax - umin),
					0.1, 1);
			m_vMin.setBounds(vmin - 2 * (vmax - vmin), vmin + 2 * (vmax - vmin),
					0.1, 1);
			m_uMax.setBounds(umax - 2 * (umax - umin), umax + 2 * (umax - umin),
					0.1, 1);
			m_vMax.setBounds(vmax - 2 * (vmax - vmin), vmax + 2 * (vmax - vmin),
					0.1, 1);
		}
		m_uMin.setValue(umin);
		m_vMin.setValue(vmin);
		m_uMax.setValue(umax);
		m_vMax.setValue(vmax);
		setDefSize(umin, vmin, umax, vmax);
	}

	/**
 * Set maximal allowed domain size.
 */
public void setMaxSize(double umin, double vmin, double umax, double vmax) {
		// Defaults are clamped into the new maximum so that a later init() never sets a value
		// outside the slider bounds.
		m_maxSize = new double[] { umin, vmin, umax, vmax };
		m_uMin.setBounds(umin, umax);
		m_uMax.setBounds(umin, umax);
		m_vMin.setBounds(vmin, vmax);
		m_vMax.setBounds(vmin, vmax);
		if (m_defUMin < umin)
			m_defUMin = umin;
		if (m_defVMin < vmin)
			m_defVMin = vmin;
		if (m_defUMax > umax)
			m_defUMax = umax;
		if (m_defVMax > vmax)
			m_defVMax = vmax;
	}

	/**
 * Assign new value to number of umin line discretisation. Note: If the
 * domain is displayed you need to call domain.update to has new
 * discretisation instead geometry displayed as well.
 */
public void setNumULines(int num) {
		m_numULines.setValue(num);
		m_defNumULines = num;
	}

	/**
 * Assign new value to number of vmin line discretisation. Note: If the
 * domain is displayed you need to call domain.update to has new
 * discretisation instead geometry displayed as well.
 */
public void setNumVLines(int num) {
		m_numVLines.setValue(num);
		m_defNumVLines = num;
	}

	/**
 * Assign new values to numu and numv. Note: If the domain is displayed you
 * need to call domain.update to has new discretisation instead geometry
 * displayed as well.
 */
public void setDiscr(int numu, int numv) {
		setNumULines(numu);
		setNumVLines(numv);
		setDefDiscr(numu, numv);
	}

	/**
 * Query current value of number of umin line discretization.
 */
public int getNumULines() {
		return m_numULines.getValue();
	}

	/**
 * Query current value of number of vmin line discretization.
 */
public int getNumVLines() {
		return m_numVLines.getValue();
	}

	/**
 * Select lower and upper bounds for numu and numv.
 */
public void setDiscrBounds(int numuMin, int numvMin, int numuMax, int numvMax) {
		m_numULines.setDefBounds(numuMin, numuMax, 1, 5);
		m_numULines.setBounds(numuMin, numuMax, 1, 5);
		m_numVLines.setDefBounds(numvMin, numvMax, 1, 5);
		m_numVLines.setBounds(numvMin, numvMax, 1, 5);
	}

	/**
 * Initialize all.
 */
public void init() {
		super.init();
		if (m_maxSize != null) {
			m_uMin.setDefBounds(m_maxSize[0], m_maxSize[2], 0.1, 1);
			m_vMin.setDefBounds(m_maxSize[1], m_maxSize[3], 0.1, 1);
			m_uMax.setDefBounds(m_maxSize[0], m_maxSize[2], 0.1, 1);
			m_vMax.setDefBounds(m_maxSize[1], m_maxSize[3], 0.1, 1);
		} else {
			// These are the same bounds as in setSize, but derived from the default values.
			m_uMin.setDefBounds(m_defUMin - 2 * (m_defUMax - m_defUMin),
					m_defUMin + 2 * (m_defUMax - m_defUMin), 0.1, 1);
			m_vMin.setDefBounds(m_defVMin - 2 * (m_defVMax - m_defVMin),
					m_defVMin + 2 * (m_defVMax - m_defVMin), 0.1, 1);
			m_uMax.setDefBounds(m_defUMax - 2 * (m_defUMax - m_defUMin),
					m_defUMax + 2 * (m_defUMax - m_defUMin), 0.1, 1);
			m_vMax.setDefBounds(m_defVMax - 2 * (m_defVMax - m_defVMin),
					m_defVMax + 2 * (m_defVMax - m_defVMin), 0.1, 1);
		}
		m_uMin.setDefValue(m_defUMin);
		m_vMin.setDefValue(m_defVMin);
		m_uMax.setDefValue(m_defUMax);
		m_vMax.setDefValue(m_defVMax);
		m_uMin.init();
		m_vMin.init();
		m_uMax.init();
		m_vMax.init();
		// setSize applies the values and refreshes the bounds again when no maximum size is set.
		setSize(m_defUMin, m_defVMin, m_defUMax, m_defVMax);

		// The upper bound scales with the default count. For example, a default of 9 allows 2 to
		// 45 lines.
		m_numULines.setDefBounds(2, 5 * m_defNumULines, 1, 5);
		m_numULines.setDefValue(m_defNumULines);
		m_numULines.init();
		m_numVLines.setDefBounds(2, 5 * m_defNumVLines, 1, 5);
		m_numVLines.setDefValue(m_defNumVLines);
		m_numVLines.init();

		// This leaves strip mode without restoring saved values, because the state check returns
		// early unless a line was being shown.
		showULine(false);
		showVLine(false);
	}

	/**
 * Clone method. 
 */
public Object clone() {
		PgDomainDescr clo = (PgDomainDescr) super.clone();
		if (clo == null)
			return null;

		clo.m_uMin = (PuDouble) m_uMin.clone();
		// Cloned widgets must report to the clone and not to this object.
		clo.m_uMin.setParent(clo);
		clo.m_vMin = (PuDouble) m_vMin.clone();
		clo.m_vMin.setParent(clo);
		clo.m_uMax = (PuDouble) m_uMax.clone();
		clo.m_uMax.setParent(clo);
		clo.m_vMax = (PuDouble) m_vMax.clone();
		clo.m_vMax.setParent(clo);
		clo.m_numULines = (PuInteger) m_numULines.clone();
		clo.m_numULines.setParent(clo);
		clo.m_numVLines = (PuInteger) m_numVLines.clone();
		clo.m_numVLines.setParent(clo);
		// This assigns the copy back to this object's own field, so the clone keeps sharing the
		// array it received from super.clone().
		m_savedSize = (double[]) m_savedSize.clone();
		if (m_maxSize != null)
			clo.m_maxSize = (double[]) m_maxSize.clone();
		return clo;
	}

	/**
 * Copy method.
 */
public void copy(PsObject sorg) {
		// Copy anything including fields
		super.copy(sorg);
		if (!(sorg instanceof PgDomainDescr))
			return;
		PgDomainDescr org = (PgDomainDescr) sorg;
		m_uMin.copy(org.m_uMin);
		m_vMin.copy(org.m_vMin);
		m_uMax.copy(org.m_uMax);
		m_vMax.copy(org.m_vMax);
		m_numULines.copy(org.m_numULines);
		m_numVLines.copy(org.m_numVLines);
		// The saved sizes are copied before the show states, so that turning a line off restores
		// the source's saved bounds.
		m_savedSize = (double[]) org.m_savedSize.clone();
		if (org.m_maxSize != null)
			m_maxSize = (double[]) org.m_maxSize.clone();
		else
			m_maxSize = null;
		// Show states and strip data are taken over directly, since the widgets already hold the
		// source's values.
		if (m_bShowULine != org.m_bShowULine)
			m_uMin.setBackground(org.m_uMin.getBackground());
		if (m_bShowVLine != org.m_bShowVLine)
			m_vMin.setBackground(org.m_vMin.getBackground());
		m_savedColor = org.m_savedColor;
		m_savedNumULines = org.m_savedNumULines;
		m_savedNumVLines = org.m_savedNumVLines;
		m_stripSize = org.m_stripSize;
		m_bShowULine = org.isShowingULine();
		m_bShowVLine = org.isShowingVLine();
	}

	/**
 * Evaluate the stored domain at the index positions (i,j). Note that i,j
 * are not restricted to [[0,m_numULines-1], [0,m_numVLines-1]]. The ret
 * values are weighted appropriately.
 */
public boolean eval(double[] ret, int i, int j) {
		if (ret == null) {
			PsDebug.error("missing return arg", this);
			return false;
		}
		if (ret.length < 2) {
			PsDebug.error("dimension of return arg too small", this);
			return false;
		}
		if (m_numULines.getValue() > 1) {
			// The index is mapped linearly from umin to umax. For example, [-20,20] with 9 lines
			// and i=2 gives -20 + 40*2/8 = -10. Indices outside the range extrapolate.
			ret[0] = m_uMin.getValue() + (m_uMax.getValue() - m_uMin.getValue())
					* i / (m_numULines.getValue() - 1);
		} else {
			ret[0] = m_uMin.getValue();
		}
		if (m_numVLines.getValue() > 1) {
			ret[1] = m_vMin.getValue() + (m_vMax.getValue() - m_vMin.getValue())
					* j / (m_numVLines.getValue() - 1);
		} else {
			ret[1] = m_vMin.getValue();
		}
		return true;
	}

	/**
 * Set default discretization.
 */
private void setDefDiscr(int numu, int numv) {
		m_defNumULines = numu;
		m_defNumVLines = numv;
	}
}
