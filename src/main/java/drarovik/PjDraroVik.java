/*
 * Models a small linear program: function 0 of m_func is the objective and each later function is
 * an inequality constraint over a 2D or 3D domain. init builds one PgImpSurf per function, one for
 * the feasible region (index -1) and a PgTracePoint. Structural edits (add, remove, open, reset)
 * clear these geometries, rebuild them through init and re-add the visible ones. Edits to the
 * domain, parameters or functions arrive through update and recompute the surfaces. The shared
 * bndsSet flag lets updateFeasible resize the domain, axes and camera once after each change of
 * equations. The mouse handlers drag the trace point, and the equations can be written to text,
 * read back, or laid out in a spreadsheet.
 */
package drarovik;

import Grapher.util.PuDomain;
import Grapher.util.PuParams;

import Spreadsheet.DataSheetModel;

import java.awt.Checkbox;
import java.awt.Color;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.text.NumberFormat;

import jv.project.PgGeometryIf;
import jv.project.PjProject;
import jv.project.PvCameraIf;
import jv.project.PvPickEvent;
import jv.thirdParty.ruler.PgAxes;
import jv.vecmath.PdVector;

/**
 * Also implements the AWT mouse listeners, so press, drag and release events can move the trace
 * point over the region.
 */
public class PjDraroVik
        extends PjProject
        implements MouseListener, MouseMotionListener {
    /** Wrapped implicit surfaces defined by the equations which show up in mainDisplay */
    protected PgImpSurf m_is[];
    /** Wrapped apparent surface representing feasible region, shows in mainDisplay */
    protected PgImpSurf m_fis;
    /** Wrapped trace point allowing user to see points on the contours no the feasible region */
    protected PgTracePoint m_trace;
    /** Functions attached to project representing inequalities */
    protected PuFunk m_func;
    /** Options panel for editing objective and constraint functions */
    public PuFunk_IP m_func_IP;
    /** Section of 2- or 3-D space within which we evaluate functions */
    protected PuDomain m_domain;
    /** Parameter values */
    protected PuParams m_params;
    /** Colors associated with each equation */
    public Color[] m_colors;
    /** Indicates if user excluded negative values for any variable */
    protected boolean m_allPositive = true;
    /** Indicates if bounds of each direction set by updateFeasible already */
    protected boolean bndsSet = false;
    /** Indicates if user dragging Trace point */
    protected boolean dragging = false;
    /** Indicates if user working with a 3D feasible region */
    protected boolean mode3D = false;
    /** Default limits at which contours are computed */
    protected double defbnds[] = {0, 10};

    /** NumberFormat for outputing values, typically to 2 decimal places */
    protected static NumberFormat nf;

    /**
     * Owning application; it supplies mainDisplay, axes, settings, the tool menu states and the go
     * commands. Only init checks it for null.
     */
    protected PaDraroVik ai;

    /**
     * Starts with exactly two functions, the objective and one constraint, both set to "0" with
     * empty names.
     */
    public PjDraroVik(PaDraroVik appli) {
        super("Surface");
        ai = appli;
        // nf is static, so each new project replaces the formatter shared by all instances.
        nf = NumberFormat.getNumberInstance();
        nf.setMaximumFractionDigits(2);
        m_func = new PuFunk(3, 2);
        m_func.setName("f");
        m_domain = new PuDomain();
        m_domain.setName("f");
        m_func.setVariables(PaDraroVik.defVars);
        m_domain.setVars(PaDraroVik.defVars);
        m_params = new PuParams();
        m_params.init(6);
        m_params.registerWith(m_func);
        m_params.setParent(this);
        // Start with objective function set to zero
        m_func.setExpressionName(0, "");
        m_func.setExpressionName(1, "");
        m_func.setExpression(0, "0");
        m_func.setExpression(1, "0");
        m_func.setParent(this);              // func->proj

        m_domain.setDefBnds(new double[]{0, 1000, 1, 10});
        m_domain.setDefVals(defbnds);
        m_domain.setDefDiscr(new int[]{25});
        m_domain.setNumDiscr(1);
        m_domain.setAllowSlices(false);
        m_domain.init();
        m_domain.setParent(this);            // domain->proj
        bndsSet = false;
        // For a subclass this constructor skips init, so m_is, m_fis and m_trace stay null until
        // the subclass calls init itself.
        if (this.getClass() == PjDraroVik.class)
            init();
    }

    // Reset assuming called from the outside
    @Override
    public void reset(boolean complete) {
        // init replaces m_is, m_fis and m_trace with new objects, so the old ones are removed from
        // the project first.
        cleanGeom();
        m_func.setNumFunctions(2);
        m_func.setExpressionName(0, "");
        m_func.setExpressionName(1, "");
        m_func.setExpression(0, "0");
        m_func.setExpression(1, "0");
        // Done before init so the updateFeasible inside init starts from the default box with
        // bndsSet cleared.
        resetBnds();
        init();
        update(this);
        getInfoPanel().setParent(this);
        ai.go(PaDraroVik.REDO_LAYOUT, null);
    }

    /**
     * Puts the default limits defbnds on all three axes and clears bndsSet, so the next
     * updateFeasible derives the domain again from the feasible region.
     */
    public void resetBnds() {
        m_domain.setDefVals(defbnds);
        for (int i = 0; i < 3; i++) {
            m_domain.setMax(i, defbnds[1]);
            m_domain.setMin(i, defbnds[0]);
        }
        bndsSet = false;
    }

    @Override
    public void init() {
        super.init();
        // One surface per function. The hue divisor n is at least 4, so with 2 functions the hues
        // are 0.25/4 and 1.25/4, while with 6 functions the last hue is 5.25/6 = 0.875.
        m_is = new PgImpSurf[m_func.getNumFunctions()];
        m_colors = new Color[m_is.length];
        int n = Math.max(m_is.length, 4);
        for (int i = 0; i < m_is.length; i++) {
            m_is[i] = new PgImpSurf(i, m_func, m_domain, m_params);
            if (i == 0)
                m_is[i].setName("Objective Function");
            else
                m_is[i].setName("Constraint" + i);
            m_is[i].setParent(this);
            m_colors[i] = Color.getHSBColor((i + 0.25f) / n, 1.0f, 0.75f);
            m_is[i].setEqColor(m_colors[i]);
            // tool may not exist yet while the application is still being built, so the menu state
            // is read only when it does.
            if (ai != null && ai.tool != null)
                m_is[i].onlyBoundary = ai.tool.menuTool.getState(PaDraroVik.ONLY_BOUNDARY);
            m_is[i].computePlane();
        }
        m_fis = new PgImpSurf(-1, m_func, m_domain, m_params);
        m_fis.setParent(this);
        m_fis.setName("Feasible Region");
        // Must come before the trace is made, since the trace starts at the centre of the feasible
        // region's bounding box. Here m_trace is null on the first init or the old trace on later
        // ones, and updateFeasible checks for null.
        updateFeasible();
        m_trace = new PgTracePoint(this, m_func, m_domain, m_params);
        // Initialize trace point to center of box
        m_trace.getVertex(0).copyArray(m_fis.getCenterOfBndBox());
        m_trace.computePoint();
    }

    /** Add a single Function representing the new inequality constraint */
    protected void addFunction(Checkbox states[]) {
        // The existing names are read before resizing and written back afterwards, so the current
        // equations keep their text and the new last one starts as "0".
        int n = m_func.getNumFunctions();
        String[] eqs = m_func.getExpressionNames();
        m_func.setNumFunctions(n + 1);
        cleanGeom();
        for (int i = 0; i < n; i++)
            m_func.setExpressionName(i, eqs[i]);
        m_func.setExpressionName(n, "");
        m_func.setExpression(n, "0");
        // Clearing the flag lets updateFeasible fit the domain to the region cut by the new
        // constraint.
        bndsSet = false;
        init();
        getInfoPanel().setParent(this);
        // k = -1 with skip false means no index is skipped, so each checkbox i from 1 maps to
        // m_is[i].
        reinstate(states, -1, false);
        updateFeasible();
        ai.go(PaDraroVik.REDO_LAYOUT, null);
    }


    /**
     * Walks backwards so that removing a geometry never shifts one that has not been visited yet.
     * m_fis and the objective surface are PgImpSurf too, so they are removed as well.
     */
    protected void cleanGeom() {
        int n = getNumGeometries();
        for (int i = n - 1; i >= 0; i--) {
            PgGeometryIf geom = getGeometry(i);
            if (geom instanceof PgImpSurf || geom instanceof PgTracePoint)
                removeGeometry(geom);
        }
    }

    /** Show existing equations in mainDisplay. k is index removed, if skip is true */
    protected void reinstate(Checkbox[] states, int k, boolean skip) {
        // Index 0 is the objective, so constraints are added from 1. j counts the equations that
        // are kept, so a skipped equation does not use a slot while a hidden one does.
        m_func_IP.setStates(states, k, skip);
        // Example: four checkboxes with k = 2 and skip true add m_is[1] for box 1, skip box 2,
        // then add m_is[2] for box 3. The states array must not be longer than m_is allows, or
        // m_is[j] goes out of range.
        int j = 1;
        for (int i = 1; i < states.length; i++) {
            if (skip && k == i)
                continue;
            if (states[i].getState())
                addGeometry(m_is[j]);
            j++;
        }
        // The feasible region, objective surface and trace are added from the menu states rather
        // than the checkboxes. This needs ai.tool to be set.
        if (ai.tool.menuTool.getState(PaDraroVik.SHOW_FEASIBLE))
            addGeometry(m_fis);
        if (ai.tool.menuTool.getState(PaDraroVik.ONLY_BOUNDARY))
            addGeometry(m_is[0]);
        if (ai.tool.menuTool.getState(PaDraroVik.SHOW_TRACE)) {
            addGeometry(m_trace);
            selectGeometry(m_trace);
        }
    }

    /**
     * Refuses to go below two functions, the objective plus one constraint. Later names shift
     * down: names [a,b,c,d] with k = 2 become [a,b,d].
     */
    protected void removeFunction(int k, Checkbox[] states) {
        int n = m_func.getNumFunctions();
        if (n == 2) return;
        cleanGeom();
        String[] eqs = m_func.getExpressionNames();
        m_func.setNumFunctions(n - 1);
        int j = 0;
        for (int i = 0; i < n; i++)
            if (i != k)
                m_func.setExpressionName(j++, eqs[i]);
        init();
        getInfoPanel().setParent(this);
        reinstate(states, k, true);
        updateFeasible();
        ai.go(PaDraroVik.REDO_LAYOUT, null);
    }

    // change the implicit surface according to the expression
    protected void computeExpressions() {
        // Recomputes every implicit surface and trace point attached to the project. m_fis is
        // computed directly when the display does not hold it, so its vertices and bounds, used
        // for snapping and the spreadsheet, stay current.
        int n = getNumGeometries();
        if (!ai.mainDisplay.containsGeometry(m_fis))
            m_fis.computeImpSurf();
        for (int i = 0; i < n; i++) {
            PgGeometryIf geom = getGeometry(i);
            if (geom != null && (geom instanceof PgImpSurf)) {
                ((PgImpSurf) geom).computeImpSurf();
                geom.update(geom);
            } else if (geom instanceof PgTracePoint) {
                ((PgTracePoint) geom).computePoint();
                geom.update(geom);
            }
        }
    }

    /** This is called after an equation has changed */
    protected void computeExpression(int n) {
        // An index out of range refreshes only the feasible region. Clearing bndsSet makes that
        // refresh resize the domain.
        bndsSet = false;
        if (n >= 0 && n < m_is.length) {
            m_is[n].computeImpSurf();
            m_is[n].update(m_is[n]);
        }
        updateFeasible();    // Recompute feasible region
    }

    /**
     * Return the ith plane BEFORE checking if visible
     */
    protected PdVector[] getMyPlane(int i) {
        // Constraint indices 1 to m_is.length-1 give that surface's point and normal, or two nulls
        // when its name is empty. Larger indices map to the six box faces: j 0 to 2 are minimum
        // faces with normal +e_k, and j 3 to 5 are maximum faces with normal -e_k. With 3
        // functions, i = 7 gives j = 4, k = 1, the point (0, maxY, 0) and the normal (0, -1, 0).
        PdVector plane[] = new PdVector[2];
        if (i > 0 && i < m_is.length) {
            if (m_func.getExpressionName(i).equals("")) {
                plane[0] = plane[1] = null;
            } else {
                plane[0] = m_is[i].planePoint;
                plane[1] = m_is[i].planeNormal;
            }
        } else {
            int j = i - m_is.length;
            int k = j < 3 ? j : j - 3;
            plane[0] = new PdVector(0, 0, 0);
            double pt = j < 3 ? m_domain.getMin(k) : m_domain.getMax(k);
            // When negatives are excluded, a face below zero moves to the coordinate plane x_k =
            // 0.
            if (m_allPositive && pt < 0)
                pt = 0;
            plane[0].setEntry(k, pt);
            plane[1] = new PdVector(0, 0, 0);
            plane[1].setEntry(k, j < 3 ? 1 : -1);
        }
        return plane;
    }

    /**
     * Return the value at which 3D implicit surface is shown
     */
    protected double getLevel() {
        // Before a trace exists the level is 0.
        if (m_trace != null)
            return m_trace.value;
        return 0;
    }


    /**
     * Inclusive test on all three coordinates, z included. The loop stops at the first coordinate
     * outside the box.
     */
    protected boolean pointWithinBox(PdVector p) {
        boolean valid = true;
        for (int i = 0; i < 3 && valid; i++) {
            double d = p.getEntry(i);
            if (d < m_domain.getMin(i) || d > m_domain.getMax(i))
                valid = false;
        }
        return valid;
    }

    /**
     * Called when an equation is turned on or off. If on, make visible,
     * if off, make invisible.
     */
    public void setVisibleEq(int i, boolean b) {
        // Indices outside 0 to m_is.length-1 are ignored. A constraint switched on is always
        // added, but the objective is added only while SHOW_OBJ_FN is checked. Any switch
        // recomputes the feasible region and clears bndsSet.
        if (i >= 0 && i < m_is.length) {
            m_is[i].setVisible(b);
            getNumGeometries();
            boolean found = ai.mainDisplay.containsGeometry(m_is[i]);
            if (!found && b) {
                m_is[i].computeImpSurf();
                if (i > 0)
                    addGeometry(m_is[i]);
                else if (ai.tool != null && ai.tool.menuTool.getState(PaDraroVik.SHOW_OBJ_FN))
                    addGeometry(m_is[i]);
            } else if (found && !b) {
                removeGeometry(m_is[i]);
            }
            m_fis.computeImpSurf();
            m_fis.update(m_fis);
            bndsSet = false;
            updateFeasible();
            computeExpressions();
            ai.mainDisplay.selectGeometry(m_trace);
            // Only in 3D is the view re-centred and fitted to the new content.
            if (mode3D) {
                ai.mainDisplay.center();
                ai.mainDisplay.fit();
            }
        }

    }

    /**
     * Only show boundary of surfaces
     */
    public void showOnlyBoundary(boolean b) {
        // Applies to the feasible region and to the constraints from index 1. The objective keeps
        // the flag that init read from the menu.
        m_fis.onlyBoundary = b;
        m_fis.computeImpSurf();
        m_fis.update(m_fis);
        for (int i = 1; i < m_is.length; i++) {
            m_is[i].onlyBoundary = b;
            m_is[i].computeImpSurf();
            m_is[i].update(m_is[i]);
        }
    }

    public void updateFeasible() {
        // Returns early when the feasible region cannot be computed. Once bndsSet is true, later
        // calls only recompute the surface.
        if (!m_fis.computeImpSurf()) {
            System.out.println("UpdateFeasible w/o fis");
            return;
        }
        if (bndsSet)
            return;
        PdVector bnds[] = m_fis.getBounds();
        for (int i = 0; i < 3; i++) {
            // Floor and ceiling widen the domain to whole numbers, with the minimum at 0 or below:
            // a region spanning 1.3 to 7.2 gives [0, 8], and one from -2.5 gives -3. An axis with
            // min not below max is left as it was.
            double min = Math.min(Math.floor(bnds[0].getEntry(i)), 0);
            double max = Math.ceil(bnds[1].getEntry(i));
            if (min < max) {
                m_domain.setMin(i, min);
                m_domain.setMax(i, max);
            }
        }
        // Recomputed because the domain it is evaluated over may just have changed.
        m_fis.computeImpSurf();
        bndsSet = true;
        if (!mode3D) {
            // The copies keep the edits below off the vectors that getBounds returned.
            bnds[0] = PdVector.copyNew(bnds[0]);// copyof mainDisplay bounds in x, y, and z
            bnds[1] = PdVector.copyNew(bnds[1]);
            // A 3D trace shows function values on z, so z spans vMin to vMax. Otherwise z simply
            // copies the y maximum.
            if (m_trace != null && m_trace.trace3D) {
                bnds[0].setEntry(2, m_fis.vMin);
                bnds[1].setEntry(2, m_fis.vMax);
            } else if (!mode3D) {
                bnds[1].setEntry(2, bnds[1].getEntry(1));
            }
            // Round bounds to integers, keeping the minimums at or below zero
            double d = 0;
            for (int i = 0; i < 3; i++) {
                // Math.round rounds halves up, so -2.5 becomes -2 here, and any positive minimum
                // becomes 0.
                bnds[0].setEntry(i, Math.min(Math.round(bnds[0].getEntry(i)), 0));
                bnds[1].setEntry(i, Math.ceil(bnds[1].getEntry(i)));
                if (i < 2)
                    d += Math.abs(bnds[1].getEntry(i) - bnds[0].getEntry(i));
            }
            // d adds the x and y extents. A zero total leaves the axes alone and clears bndsSet,
            // so a later call tries again.
            if (d != 0) {
                ai.axes.setBounds(bnds);
                ai.axes.configure(bnds, PaDraroVik.default_View2D);
                ai.axes.update(ai.axes);
                setViewScale(bnds);
            } else
                bndsSet = false;
        }
        m_fis.update(m_fis);
        update(this);
    }

    public void setViewScale(PdVector bnds[]) {
        // Meant for the 2D view only. Example: x from 0 to 10 and y from 0 to 5 give scl = 5, box
        // ratios (0.5, 1, 1), interest (5, 2.5, 0) and camera distance 6.
        if (mode3D) return;
        // Determine box ratios and put into dist.
        PdVector dist = PdVector.subNew(bnds[1], bnds[0]);
        PdVector interest = PdVector.copyNew(dist);
        double scl = Math.min(dist.getEntry(0), dist.getEntry(1));
        for (int i = 0; i < 2; i++)    // Skip z!
            dist.setEntry(i, scl / dist.getEntry(i));
        dist.setEntry(2, 1);
        if (m_trace != null && m_trace.trace3D)
            dist.setEntry(2, scl / (m_fis.vMax - m_fis.vMin));
        interest.setEntry(2, 0);    // z -coord of interest stays zero!
        interest.multScalar(0.5);
        interest.add(bnds[0]);
        PvCameraIf cam = ai.mainDisplay.getCamera();
        cam.setBoxRatio(dist);
        cam.setInterest(interest);
        cam.setDist(1.2 * scl);
        cam.update(cam);
        cam.setEnabledClip(true);
        // Clipping is set on x and y only, to the same rounded bounds as the axes.
        for (int i = 0; i < 2; i++) { // Skip z
            double minMax[] = new double[2];
            minMax[0] = bnds[0].getEntry(i);
            minMax[1] = bnds[1].getEntry(i);
            ai.mainDisplay.setClipBounds(i, minMax);
        }
        ai.mainDisplay.update(cam);
        autoFit();

    }

    /** Temporarily remove PgTracePoint and PgImpSurfs (but NOT m_fis)
     *  from display so that autofit will use feasible region to find bounds*/
    public void autoFit() {
        int n = getNumGeometries();
        if (n <= 0) return;
        PgGeometryIf geoms[] = new PgGeometryIf[n];
        // Each geometry is kept at its original index, so adding them back in index order keeps
        // their order. m_fis is also removed here and comes back in the final loop only if it was
        // attached before.
        for (int i = n - 1; i >= 0; i--) {
            geoms[i] = getGeometry(i);
            if (geoms[i] != null &&
                    (geoms[i] instanceof PgImpSurf || geoms[i] instanceof PgTracePoint))
                removeGeometry(geoms[i]);
        }
        addGeometry(m_fis);
        ai.mainDisplay.center();
        ai.mainDisplay.fit();
        removeGeometry(m_fis);
        for (int i = 0; i < n; i++)
            if (geoms[i] != null &&
                    (geoms[i] instanceof PgImpSurf || geoms[i] instanceof PgTracePoint))
                addGeometry(geoms[i]);
        ai.axes.update(ai.axes);
        ai.mainDisplay.update(ai.mainDisplay);
    }

    @Override
    public boolean update(Object obj) {
        boolean b = false;
        if (obj == null)
            b = true;
        else if (obj == m_domain) {
            // if name and var changed it changes m_functions accordingly
            boolean upNames = false;
            String[] vars = m_func.getVariables();
            String[] dVars = m_domain.getVars();
            // Only the variables in use are compared, 2 in 2D or 3 in 3D. A change of domain name
            // also triggers renaming.
            for (int i = 0; i < (mode3D ? 3 : 2) && !upNames; i++)
                if (!vars[i].equals(dVars[i]))
                    upNames = true;
            if (!m_domain.getName().equals(m_func.getName())) {
                upNames = true;
                m_func.setName(m_domain.getName());
            }
            if (upNames) {
                String se[] = m_func.getExpressions();
                String sn[] = m_func.getExpressionNames();
                for (int i = 0; i < m_func.getNumFunctions(); i++) {
                    // Each old variable name is replaced by the new one in order, in both the
                    // expression and its displayed name, and the editing panel is updated to
                    // match.
                    for (int j = 0; j < dVars.length; j++) {
                        // Replace all instances of var j in expressions and names of equations
                        se[i] = replaceAll(se[i], vars[j], dVars[j]);
                        sn[i] = replaceAll(sn[i], vars[j], dVars[j]);
                    }
                    m_func.setExpression(i, se[i]);
                    m_func.setExpressionName(i, sn[i]);
                    m_func_IP.setFunText(i, sn[i]);
                }
                m_func.setVariables(dVars);
                m_func_IP.setObjLabel();
                ai.axes.setNames(dVars);
            }
            computeExpressions();
            b = true;
        } else if (obj == m_params) {
            computeExpressions();
            b = true;
        } else if (obj == m_func) {
            computeExpressions();

            // After a function edit the axes and camera are set from the raw region bounds,
            // without the rounding done in updateFeasible.
            PdVector bnds[] = m_fis.getBounds();
            ai.axes.setBounds(bnds);
            ai.axes.configure(bnds, PaDraroVik.default_View2D);
            ai.axes.update(ai.axes);
            setViewScale(bnds);
            ai.mainDisplay.fit();
            ai.mainDisplay.update(ai.mainDisplay);
            b = true;
        } else
            b = super.update(obj);
        return b;
    }

    /**
     * Replaces every literal occurrence from left to right. The search resumes after the inserted
     * text, so a replacement containing from does not loop: replaceAll("x+2x", "x", "xy") finds
     * index 0 to give "xy+2x", then index 4 to give "xy+2xy", then stops.
     */
    public static String replaceAll(String source, String from, String to) {
        String r = source + "";
        int indx = 0;
        while ((indx = r.indexOf(from, indx)) != -1) {
            r = (indx > 0 ? r.substring(0, indx) : "") +
                    to +
                    (((indx + from.length()) < r.length()) ? r.substring(indx + from.length()) : "");
            indx += to.length();
        }
        return r;
    }

    // open file containing equations describing inequality constraints
    public void open(String s) {
        String lines[] = s.split("\n");
        String items[] = lines[1].split("\t");
        cleanGeom();
        ai.go(PaDraroVik.MODE_3D, items[0]);
        if (items.length > 1) {
            String vars[] = new String[3];
            for (int i = 2; i < items.length; i++)
                vars[i - 2] = items[i].trim();
            // In 2D, "2\tf\tx\ty" gives four items, so vars becomes {x, y, z} and a third variable
            // always exists.
            if (items.length == 4)
                vars[2] = "z";
            m_func.setVariables(vars);
            m_domain.setVars(vars);
            m_func.setName(items[1]);
            m_domain.setName(items[1]);
            ai.settings.updateNames(vars);
            ai.axes.setNames(vars);
        }
        // The function count comes from the lines after the header pair; only their names are set
        // here.
        m_func.setNumFunctions(lines.length - 2);
        for (int i = 2; i < lines.length; i++)
            m_func.setExpressionName(i - 2, lines[i]);
        // Recompute implicit surfaces and feasible region
        bndsSet = false;
        init();
        getInfoPanel().setParent(this);
        // All checkboxes start off, while each surface is still computed so the feasible region
        // and the bounds reflect every constraint.
        m_func_IP.setAllOff();
        for (int i = m_func.getNumFunctions() - 1; i >= 0; i--) {
            m_is[i].computeImpSurf();
            m_is[i].update(m_is[i]);
        }
        m_fis.computeImpSurf();
        m_fis.update(m_fis);
        ai.go(PaDraroVik.RESET_VIEW, null);
        ai.go(PaDraroVik.REDO_LAYOUT, null);
        // Cleared again right before the last updateFeasible, so the domain is fitted to the
        // loaded region.
        bndsSet = false;
        updateFeasible();
    }

    /**
     * The project's pick callbacks do nothing; the trace moves only through the mouse listener
     * methods below.
     */
    @Override
    public void pickInitial(PvPickEvent pos) {
    }

    @Override
    public void markVertices(PvPickEvent pos){
    }

    /** Unmark all vertices of the display*/
    @Override
    public void unmarkVertices(PvPickEvent pos) {
    }

    @Override
    public void pickDisplay(PvPickEvent pos) {
    }

    @Override
    public void pickVertex(PgGeometryIf geom, int nvert, PdVector vert) {
    }

    /**
     * The pick mode depends on m_trace.m_restrict. When no pick event or vertex comes back, the
     * trace stays where it was.
     */
    public void restrictTrace(MouseEvent me) {
        // Constrain the location of the trace within the 2D region in the x-y plane ot the 3D space
        PvPickEvent pe = ai.mainDisplay.getPickEvent(me.getX(), me.getY(),
                m_trace.m_restrict ? 3 : 4);
        if (pe != null) {	// pick possible
            PdVector pv = pe.getVertex();
            if (pv != null) {
                m_trace.getVertex(0).copyArray(pv);
                m_trace.computePoint();
                m_trace.update(m_trace);
            }
        }
    }

    public void mouseReleased(MouseEvent me) {
        // Only a drag started in mousePressed is finished here. The display mode is switched back
        // before the final pick.
        if (dragging) {
            dragging = false;
            ai.mainDisplay.setMajorMode(17);
            restrictTrace(me);
            // Get nearest point on the feasible region!!
            int n = m_fis.getNumVertices();
            PdVector fv = null;
            // Snaps to the nearest feasible-region vertex closer than a 25th of the region's
            // diameter: with diameter 50 the radius is 2, and a vertex at 1.5 beats one at 1.8.
            // When none is that close, the trace keeps the picked point.
            double dist = m_fis.getDiameter() / 25.0;
            PdVector tv = m_trace.getVertex(0);
            for (int i = 0; i < n; i++) {
                PdVector v = m_fis.getVertex(i);
                double d = tv.dist(v);
                if (d < dist) {
                    fv = v;
                    dist = d;
                }
            }
            if (fv != null) {
                m_trace.getVertex(0).copyArray(fv);
                m_trace.computePoint();
                m_trace.update(m_trace);
            }
            ai.mainDisplay.selectGeometry(m_trace);
        }
    }

    public void mousePressed(MouseEvent me) {
        // Shift-clicks are left to the display. Dragging starts only while the trace is visible
        // and shown.
        if (me.isShiftDown()) return;
        // First check if click is on the trace point
        if (m_trace.isVisible() && ai.mainDisplay.containsGeometry(m_trace)) {
            PvPickEvent ne = ai.mainDisplay.getPickEvent(me.getX(), me.getY(), 5);
            PdVector pv = ne != null ? ne.getVertex() : null;
            if (pv != null) {
                double dist = 0;
                PdVector tv = m_trace.getVertex(0);
// Ignore check on z-coord which is always zero for 2d work
                for (int i = 0; i < (mode3D ? 3 : 2); i++)
                    dist += Math.pow(tv.getEntry(i) - pv.getEntry(i), 2);
                dist = Math.sqrt(dist);
                // A press within a 25th of the diameter of the trace starts a drag. The display
                // switches mode and receives the same event.
                if (dist < m_fis.getDiameter() / 25.0) {
                    dragging = true;
                    restrictTrace(me);
                    ai.mainDisplay.setMajorMode(5);
                    ai.mainDisplay.mousePressed(me);
                }
            }
            if (dragging) return;
// If not, check if click is on one of the functions
            PvPickEvent pe = ai.mainDisplay.getPickEvent(me.getX(), me.getY(), 3);
            if (pe != null && pe.getVertex() != null) {
                dragging = true;
                restrictTrace(me);
                ai.mainDisplay.setMajorMode(5);
                ai.mainDisplay.mousePressed(me);
            }
        }
    }

    public void mouseMoved(MouseEvent me) {
    }

    /**
     * Each drag step moves the trace to the picked point. Snapping happens only on release.
     */
    public void mouseDragged(MouseEvent me) {
        if (dragging)
            restrictTrace(me);
    }

    public void mouseExited(MouseEvent me) {
    }

    public void mouseClicked(MouseEvent me) {
    }

    public void mouseEntered(MouseEvent me) {
    }

    @Override
    public String toString() {
        // Output that open reads back: the header, then "2\tf\tx\ty" in 2D (or a leading 3 and
        // three variables), then one equation name per line, starting with the objective.
        String s = "# Linear Programming\n";
        s += (mode3D ? "3\t" : "2\t") + m_func.getName(); // 2 dimensional by default
        String vars[] = m_func.getVariables();
        for (int i = 0; i < (mode3D ? 3 : 2); i++)
            s += "\t" + vars[i];
        s += "\n";
        String eqs[] = m_func.getExpressionNames();
        int n = m_func.getNumFunctions();
        for (int i = 0; i < n; i++)
            s += eqs[i] + "\n";
        return s;
    }

    /**
     * Lays out the program: row 1 holds the variable names and "Total", row 2 the variable values
     * (0.0), row 3 the objective coefficients and its formula, rows 5 to 3+nf the constraints with
     * "<=" and a right-hand side, and from row 6+nf one row per feasible vertex with its objective
     * value. The local nf shadows the static formatter.
     */
    public void saveInSpreadsheet(DataSheetModel dsm) {
        NumberFormat nft = NumberFormat.getNumberInstance();
        nft.setMaximumFractionDigits(3);
        dsm.setFileName(m_func.getName());
        String vars[] = m_func.getVariables();
        dsm.setValueAt("Variable Value", 2, 0, true);
        dsm.setValueAt("Obj Fn Coeff", 3, 0, true);
        int nv = mode3D ? 3 : 2;
        int nf = m_func.getNumFunctions();
        dsm.setValueAt("Total", 1, nv + 1);
        String ep = "=";
        for (int i = 0; i < nv; i++) {
            dsm.setValueAt(vars[i], 1, i + 1, true);
            dsm.setValueAt(vars[i], 5 + nf, i + 1, true);
            dsm.setValueAt("0.0", 2, i + 1, true);
            dsm.setValueAt(nft.format(getCoef(0, i)), 3, i + 1, true);
            // Each formula names cells one row higher than the rows written through setValueAt, so
            // the coefficients written at row 3 appear as cellIdentifier(4, ...) and the values at
            // row 2 as cellIdentifier(3, ...).
            ep += dsm.cellIdentifier(4, i + 1) + "*" + dsm.cellIdentifier(3, i + 1) +
                    (i < nv - 1 ? "+" : "");
        }
        dsm.setValueAt(ep, 3, nv + 1, true);
        for (int i = 1; i < nf; i++) {
            ep = "=";
            dsm.setValueAt("Constraint " + i, 4 + i, 0, true);
            for (int j = 0; j < nv; j++) {
                dsm.setValueAt(nft.format(getCoef(i, j)), 4 + i, j + 1, true);
                ep += dsm.cellIdentifier(5 + i, j + 1) + "*" +
                        dsm.cellIdentifier(3, j + 1) + (j < nv - 1 ? "+" : "");

            }
            dsm.setValueAt(ep, 4 + i, nv + 1);    // no 'true' => as formula
            dsm.setValueAt("<=", 4 + i, nv + 2, true);
            dsm.setValueAt(nft.format(getCoef(i, -1)), 4 + i, nv + 3, true);
        }
        dsm.setValueAt("Feasible Vertices", 5 + nf, 0, true);
        dsm.setValueAt("Obj. Value", 5 + nf, 1 + nv, true);
        int k = 0;
        int fnv = m_fis.getNumVertices();
        if (fnv > 0)
            for (int i = 0; i < fnv; i++) {
                PdVector v = m_fis.getVertex(i);
                // In 2D only vertices with z equal to 0 are listed; k counts the rows actually
                // written.
                if (nv != 2 || v.getEntry(2) == 0) {
                    ep = "=";
                    for (int j = 0; j < nv; j++) {
                        dsm.setValueAt(nft.format(v.getEntry(j)), 6 + nf + k, j + 1);
                        ep += dsm.cellIdentifier(4, j + 1) + "*" + dsm.cellIdentifier(7 + nf + k, j + 1) +
                                (j < nv - 1 ? "+" : "");
                    }
                    dsm.setValueAt(ep, 6 + nf + k, nv + 1);
                    k++;
                }
            }
        dsm.setJustify(1, "L");
        dsm.setColumnFormat(1, 's');
        for (int i = 1; i < dsm.getColumnCount(); i++) {
            dsm.setColumnFormat(i, 'd');
            dsm.setJustify(i, "C");
            dsm.setDigits(i, "2");
        }
    }

    // Get coefficient of variable ci in function fi; ci < 0: negated function value at 0
    public double getCoef(int fi, int ci) {
        // For an affine f, -f(0) is the right-hand side and f(e_ci) - f(0) the coefficient. With f
        // = 3x + 2y - 12, f(0) = -12 gives k = 12, and ci = 0 gives f(1,0,0) + 12 = -9 + 12 = 3,
        // matching 3x + 2y <= 12.
        PdVector point = new PdVector(0, 0, 0);
        double k = -1.0 * m_func.eval(fi, point.m_data);
        if (ci < 0)
            return k;
        point.setEntry(ci, 1);
        return m_func.eval(fi, point.m_data) + k;
    }
}
