package pdp;

import java.awt.Color;
import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;

import jv.anim.PsTimeEvent;
import jv.anim.PsAnimation;
import jv.geom.PgElementSet;
import jv.geom.PgPolygon;
import jv.loader.PgLoader;
import jv.number.PuDouble;
import jv.number.PuInteger;
import jv.object.PsDebug;
import jv.project.PgGeometry;
import jv.project.PjProject;
import jv.vecmath.PdVector;
import jv.vecmath.PiVector;

import jvx.geom.PwModel;
import jvx.geom.PwUnfold;

import meltazo.MeltaZo;
import meltazo.Point3d;

/**
 * Polyhedra project: shows a solid loaded by category and name, with its dual and pseudodual, and
 * three operations on it, one at a time: a cut plane with its normal and the positive and negative
 * parts, the unfolding into a net, and four model operations (truncate, truncate and fill, punch,
 * stellate) of size m_parameter. Leaving an operation restores the figure it started from.
 * The solids are OFF files in the models folder beside this class.
 */
public class PjPoly extends PjProject {

    /** Categories and the solids of each, as offered in the menus and the panel. */
    public static final String[] CATEGORIES = {
        "Platonic Solids", "Prisms", "Antiprisms", "Bipyramids",
        "Archimedean Solids", "Catalan Solids", "Johnson Solids" };
    /**
     * Row i holds the solids of CATEGORIES[i]; load turns a name into a file, "Truncated Cube"
     * into models/truncated_cube.off.
     */
    public static final String[][] MODELS = {
        { "Tetrahedron", "Cube", "Octahedron", "Dodecahedron", "Icosahedron" },
        { "Triangular Prism", "Pentagonal Prism", "Hexagonal Prism", "Octagonal Prism" },
        { "Square Antiprism", "Pentagonal Antiprism", "Hexagonal Antiprism", "Octagonal Antiprism" },
        { "Triangular Bipyramid", "Square Bipyramid", "Pentagonal Bipyramid" },
        { "Truncated Tetrahedron", "Cuboctahedron", "Truncated Cube", "Truncated Octahedron",
          "Icosidodecahedron", "Truncated Icosahedron", "Rhombicuboctahedron" },
        { "Rhombic Dodecahedron", "Triakis Tetrahedron", "Tetrakis Hexahedron", "Triakis Octahedron" },
        { "Square Pyramid", "Pentagonal Pyramid", "Triangular Cupola", "Square Cupola",
          "Pentagonal Cupola", "Pentagonal Rotunda" } };

    /** Operations, one at a time. */
    public static final int MODE_NONE = 0;
    public static final int MODE_CUT = 1;
    public static final int MODE_UNFOLD = 2;
    public static final int MODE_MODEL = 3;

    /** Model operations of m_parameter, in the order trn, trf, pnc, stl. */
    protected static final int[] MODEL_TYPES = {
        PwModel.TRUNCATE, PwModel.TRUNCATE_FILL, PwModel.PUNCH, PwModel.STELLATE };

    /** Help document of the tool, relative to the code base. */
    public String pdfName;
    /** The solid shown. */
    public PgElementSet poly;
    /** Unfolding level in percent, 100 is flat. */
    public PuInteger flatten_level;
    /** Unfolding of poly and its animation. */
    public PwUnfold m_pwUnfold;
    public PsAnimation m_pwAnimation;
    /** Size of the model operation; 0 leaves the figure unchanged. */
    public PuDouble m_parameter;

    /** Cut plane: distance from the centre and the direction of its normal in degrees. */
    protected PuDouble m_cutDistance;
    protected PuDouble m_cutTilt;
    protected PuDouble m_cutTurn;

    protected PgElementSet m_dual;
    protected PgElementSet m_pseudodual;
    protected PgElementSet m_cutPlane;
    protected PgPolygon m_normal;
    protected PgElementSet m_posPart;
    protected PgElementSet m_negPart;

    /** Figure the current operation started from. */
    protected PgElementSet m_base;

    protected URL m_codeBase;
    protected int m_idiom;
    protected double m_transparency;
    protected boolean m_bEnableChoice;
    protected int m_category;
    protected int m_model;
    protected int m_mode = MODE_NONE;
    protected int m_modelKind = 0;
    /**
     * The cut shows the plane, the normal and both parts from the start; the dual and pseudodual
     * are off.
     */
    protected boolean m_bShowDual, m_bShowPseudodual, m_bShowPlane = true, m_bShowNormal = true,
        m_bShowPos = true, m_bShowNeg = true;
    /** Set while the animation moves flatten_level, so it is not flattened twice. */
    private boolean m_bAnimating;

    public PjPoly(URL codeBase, int idiom, String category, String solid, double transparency, boolean enableChoice) {
        super("Polyhedra");
        m_codeBase = codeBase;
        m_idiom = idiom;
        m_transparency = transparency;
        m_bEnableChoice = enableChoice;
        pdfName = codeBase == null ? "Polyhedra.pdf" : codeBase.toString() + "/Polyhedra.pdf";

        poly = new PgElementSet(3);
        m_dual = new PgElementSet(3);
        m_dual.setName("Dual");
        m_pseudodual = new PgElementSet(3);
        m_pseudodual.setName("Pseudodual");
        m_cutPlane = new PgElementSet(3);
        m_cutPlane.setName("Cut Plane");
        m_normal = new PgPolygon(3);
        m_normal.setName("Normal");
        m_posPart = new PgElementSet(3);
        m_posPart.setName("Positive Part");
        m_negPart = new PgElementSet(3);
        m_negPart.setName("Negative Part");

        flatten_level = new PuInteger("Unfold", this);
        m_parameter = new PuDouble("Parameter", this);
        m_cutDistance = new PuDouble("Distance", this);
        m_cutTilt = new PuDouble("Tilt", this);
        m_cutTurn = new PuDouble("Turn", this);

        m_pwUnfold = new PwUnfold();
        m_pwAnimation = m_pwUnfold.getAnimation();
        // Called after the unfolding's own listener, so poly is already moved.
        m_pwAnimation.addTimeListener(this);

        // An unknown category or solid gives -1 from indexOf, clamped to 0, so the first one is
        // used.
        m_category = Math.max(0, indexOf(CATEGORIES, category));
        m_model = Math.max(0, indexOf(MODELS[m_category], solid));
        // Skipped for subclasses, whose own fields are not yet set while this constructor runs;
        // such a subclass must call init itself.
        if (getClass() == PjPoly.class)
            init();
    }

    public void init() {
        super.init();
        flatten_level.setBounds(0, 100, 1, 10);
        flatten_level.setValue(0);
        m_cutDistance.setBounds(-1., 1., 0.01, 0.1);
        m_cutDistance.setValue(0.);
        m_cutTilt.setBounds(0., 180., 1., 10.);
        m_cutTilt.setValue(0.);
        m_cutTurn.setBounds(0., 360., 1., 10.);
        m_cutTurn.setValue(0.);
        // Kind 0 sets the parameter bounds before the first solid is loaded.
        setModelKind(0);
        load(m_category, m_model);
    }

    public void start() {
        addGeometry(poly);
        selectGeometry(poly);
        super.start();
    }

    private static int indexOf(String[] list, String s) {
        for (int i = 0; i < list.length; i++)
            if (list[i].equalsIgnoreCase(s)) return i;
        return -1;
    }

    public int getCategory() { return m_category; }
    public int getModel() { return m_model; }
    public int getMode() { return m_mode; }
    public boolean isEnabledChoice() { return m_bEnableChoice; }

    /**
     * Loads a solid; an operation that is on starts again on the new solid.
     * @return false if there is no such solid or its file could not be read.
     */
    public boolean load(int category, int model) {
        if (category < 0 || category >= MODELS.length || model < 0 || model >= MODELS[category].length)
            return false;
        // Spaces become underscores and letters lower case, matching the file names in the models
        // folder.
        String file = "models/" + MODELS[category][model].toLowerCase().replace(' ', '_') + ".off";
        // The path is resolved relative to the package of this class.
        InputStream in = PjPoly.class.getResourceAsStream(file);
        if (in == null) {
            PsDebug.warning("missing model file " + file);
            return false;
        }
        PgGeometry[] geom = new PgLoader().loadGeometry(null, new BufferedReader(new InputStreamReader(in)), "off");
        // A failure to close is ignored; the geometry has already been read.
        try { in.close(); } catch (Exception e) {}
        if (geom == null || geom.length == 0 || !(geom[0] instanceof PgElementSet))
            return false;
        // An operation in progress is left without keeping its figure, then entered again after
        // the copy. This way m_base becomes the new solid, not the old one.
        int mode = m_mode;
        if (mode != MODE_NONE) leaveMode(false);
        m_category = category;
        m_model = model;
        poly.copy(geom[0]);
        poly.setName(MODELS[category][model]);
        // Neighbours are rebuilt for the new elements.
        poly.makeNeighbour();
        poly.setGlobalElementColor(new Color(255, 200, 60));
        poly.setGlobalEdgeColor(Color.black);
        poly.setTransparency(m_transparency);
        // Transparency is shown only for a positive value.
        poly.showTransparency(m_transparency > 0.);
        if (mode != MODE_NONE) enterMode(mode);
        computeParts();
        poly.update(poly);
        fitDisplays();
        return true;
    }

    /** Starts an operation on the current figure; one that is on is ended keeping its figure. */
    public void enterMode(int mode) {
        // Switching to another operation keeps what the old one made. Entering the same one again
        // only restarts it from the current figure.
        if (m_mode != MODE_NONE && m_mode != mode) leaveMode(true);
        m_mode = mode;
        // This copy is what leaveMode(false) restores and what computeModel starts every step
        // from.
        m_base = (PgElementSet) poly.clone();
        switch (mode) {
        case MODE_UNFOLD:
            m_pwUnfold.setDisplay(getDisplay());
            m_pwUnfold.setGeometry(poly);
            // The flag makes update skip flatten while the level is reset to 0.
            m_bAnimating = true;
            flatten_level.setValue(0);
            m_bAnimating = false;
            break;
        case MODE_MODEL:
            m_parameter.setValue(0.);
            break;
        case MODE_CUT:
            // The distance range follows the solid's size: r = 2 gives -2 to 2 in steps of 0.02.
            double r = radius();
            m_cutDistance.setBounds(-r, r, r / 100., r / 10.);
            m_cutDistance.setValue(0.);
            break;
        }
        computeParts();
        poly.update(poly);
    }

    /**
     * Ends the operation. With keep the figure it made stays (for a cut, the positive part if shown,
     * else the negative part), otherwise the figure is restored.
     */
    public void leaveMode(boolean keep) {
        int mode = m_mode;
        if (mode == MODE_NONE) return;
        // The animation is stopped so it no longer moves poly after the mode ends.
        if (mode == MODE_UNFOLD && m_pwAnimation.isRunning()) m_pwAnimation.stop();
        // The mode is cleared before computeParts, so the cut and its parts are removed from the
        // project.
        m_mode = MODE_NONE;
        if (!keep) {
            poly.copy(m_base);
        } else if (mode == MODE_CUT) {
            // The positive part is kept unless only the negative one is shown; with neither shown
            // it is still the positive.
            PgElementSet part = m_bShowPos || !m_bShowNeg ? m_posPart : m_negPart;
            // An empty part, from a plane beyond the solid, leaves poly unchanged.
            if (part.getNumElements() > 0) {
                String name = poly.getName();
                poly.copy(part);
                // The part carries its own name and colour, so the solid's name and base colour
                // are put back.
                poly.setName(name);
                poly.setGlobalElementColor(m_base.getGlobalElementColor());
            }
        }
        poly.makeNeighbour();
        computeParts();
        poly.update(poly);
    }

    /** Chooses the model operation: 0 trn, 1 trf, 2 pnc, 3 stl. */
    public void setModelKind(int kind) {
        m_modelKind = kind;
        // kind indexes MODEL_TYPES and must be 0 to 3.
        switch (MODEL_TYPES[kind]) {
        case PwModel.PUNCH:
            m_parameter.setBounds(0., 1., 0.01, 0.1);
            break;
        case PwModel.STELLATE:
            m_parameter.setBounds(-2., 2., 0.01, 0.1);
            break;
        default:
            m_parameter.setBounds(0., 0.5, 0.01, 0.05);
            break;
        }
        // The new kind starts at 0, which leaves the figure unchanged.
        m_parameter.setValue(0.);
        if (m_mode == MODE_MODEL) {
            computeModel();
            poly.update(poly);
        }
    }

    public void showDual(boolean b) { m_bShowDual = b; computeParts(); }
    public void showPseudodual(boolean b) { m_bShowPseudodual = b; computeParts(); }
    public void showCutPlane(boolean b) { m_bShowPlane = b; computeParts(); }
    public void showNormal(boolean b) { m_bShowNormal = b; computeParts(); }
    public void showPositivePart(boolean b) { m_bShowPos = b; computeParts(); }
    public void showNegativePart(boolean b) { m_bShowNeg = b; computeParts(); }

    /** Runs the unfolding from folded to flat. */
    public void doAnimation() {
        if (m_mode != MODE_UNFOLD) return;
        m_pwAnimation.setTime(m_pwAnimation.getMinTime());
        m_pwAnimation.start();
    }

    /** Follows the unfolding animation: the level slider and the display. */
    public boolean setTime(PsTimeEvent timeEvent) {
        // Outside unfolding the time events are accepted and ignored.
        if (m_mode != MODE_UNFOLD) return true;
        // Fraction of the animation run: for times 0 to 10, time 5 gives t = 0.5 and level 50.
        double t = (timeEvent.getTime() - m_pwAnimation.getMinTime())
            / (m_pwAnimation.getMaxTime() - m_pwAnimation.getMinTime());
        m_bAnimating = true;
        // The flag stops update from flattening poly again, since the unfolding has already moved
        // it.
        flatten_level.setValue((int) Math.round(100. * t));
        m_bAnimating = false;
        poly.update(poly);
        return true;
    }

    public boolean update(Object event) {
        if (event == flatten_level) {
            if (m_mode == MODE_UNFOLD && !m_bAnimating) {
                // The percent level becomes a fraction, so 100 gives flatten(1.0).
                m_pwUnfold.flatten(flatten_level.getValue() / 100.);
                poly.update(poly);
            }
            return true;
        } else if (event == m_parameter) {
            if (m_mode == MODE_MODEL) {
                computeModel();
                // The parts are recomputed so the dual follows the new figure.
                computeParts();
                poly.update(poly);
            }
            return true;
        } else if (event == m_cutDistance || event == m_cutTilt || event == m_cutTurn) {
            // The cut controls change only the parts, not poly.
            computeParts();
            return true;
        }
        return super.update(event);
    }

    /** Applies the model operation of size m_parameter to the figure the mode started from. */
    protected void computeModel() {
        // Each step starts from m_base, so moving the slider back and forth does not pile up
        // operations.
        poly.copy(m_base);
        double t = m_parameter.getValue();
        if (t != 0.) {
            switch (MODEL_TYPES[m_modelKind]) {
            case PwModel.TRUNCATE: PwModel.truncate(poly, t, false); break;
            case PwModel.TRUNCATE_FILL: PwModel.truncate(poly, t, true); break;
            case PwModel.PUNCH: PwModel.punch(poly, t); break;
            case PwModel.STELLATE: PwModel.stellate(poly, t); break;
            }
        }
        poly.makeNeighbour();
    }

    /** Largest distance of a vertex from the centre of poly. */
    protected double radius() {
        PdVector c = poly.getCenter();
        double r = 0.;
        for (int i = 0; i < poly.getNumVertices(); i++)
            r = Math.max(r, PdVector.dist(c, poly.getVertex(i)));
        // A solid with no vertex or a single point gives 1, so the cut bounds do not collapse to
        // zero.
        return r > 0. ? r : 1.;
    }

    /** Recomputes the dual, pseudodual and the cut, and adds or removes them from the project. */
    protected void computeParts() {
        // The duals are hidden during unfolding.
        boolean duals = m_mode != MODE_UNFOLD;
        if (duals && m_bShowPseudodual) {
            m_pseudodual.copy(poly);
            // The pseudodual keeps the vertex positions PwModel.dual gives; only computeDual moves
            // them to the poles.
            PwModel.dual(m_pseudodual);
            m_pseudodual.setName("Pseudodual");
            m_pseudodual.setGlobalElementColor(new Color(60, 160, 255));
            // Only the edges of the pseudodual are drawn.
            m_pseudodual.showElements(false);
            m_pseudodual.setGlobalEdgeColor(Color.blue);
        }
        if (duals && m_bShowDual) computeDual();
        boolean cut = m_mode == MODE_CUT;
        if (cut) computeCut();
        show(m_pseudodual, duals && m_bShowPseudodual);
        show(m_dual, duals && m_bShowDual);
        show(m_cutPlane, cut && m_bShowPlane);
        show(m_normal, cut && m_bShowNormal);
        show(m_posPart, cut && m_bShowPos);
        show(m_negPart, cut && m_bShowNeg);
        // poly is hidden while a part is shown, since the parts stand in for it.
        poly.setVisible(!(cut && (m_bShowPos || m_bShowNeg)));
        // There is no display before the project is shown.
        if (getDisplay() != null) getDisplay().update(getDisplay());
    }

    private void show(PgGeometry geom, boolean b) {
        if (b) {
            addGeometry(geom, false);
            geom.update(geom);
        } else
            removeGeometry(geom);
        // When no geometry is left selected, after the selected one is removed, poly is selected
        // again.
        if (m_geometry == null) selectGeometry(poly);
    }

    /**
     * Dual: one vertex per face, at the pole of the face plane with respect to the sphere through
     * the edge midpoints, so that each dual edge crosses its edge at right angles.
     */
    protected void computeDual() {
        m_dual.copy(poly);
        PwModel.dual(m_dual);
        m_dual.setName("Dual");
        PdVector c = poly.getCenter();
        // rho2 becomes the mean squared distance of the edge midpoints from the centre. On a
        // closed solid each edge is met from both of its faces, which leaves the mean unchanged.
        double rho2 = 0.;
        int ne = 0;
        for (int f = 0; f < poly.getNumElements(); f++) {
            PiVector e = poly.getElement(f);
            for (int j = 0; j < e.getSize(); j++) {
                PdVector m = PdVector.blendNew(.5, poly.getVertex(e.m_data[j]), .5, poly.getVertex(e.m_data[(j + 1) % e.getSize()]));
                rho2 += PdVector.sqrDist(m, c);
                ne++;
            }
        }
        if (ne > 0) rho2 /= ne;
        poly.makeElementNormals();
        // Dual vertex f stands for face f; the bound guards a dual with fewer vertices than faces.
        for (int f = 0; f < poly.getNumElements() && f < m_dual.getNumVertices(); f++) {
            PdVector n = poly.getElementNormal(f);
            PdVector p = PdVector.subNew(poly.getVertex(poly.getElement(f).m_data[0]), c);
            // d is the distance of the face plane from the centre along its normal. For a cube of
            // half side 1, d = 1 and rho2 = 2, so the pole lies at distance 2.
            double d = n.dot(p);
            // A face plane through the centre has no pole, so its vertex stays where PwModel.dual
            // put it.
            if (Math.abs(d) < 1.e-10) continue;
            PdVector v = PdVector.blendNew(1., c, rho2 / d, n);
            m_dual.setVertex(f, v);
        }
        m_dual.setGlobalElementColor(new Color(120, 220, 120));
        m_dual.setGlobalEdgeColor(new Color(0, 120, 0));
        m_dual.setTransparency(0.5);
        m_dual.showTransparency(true);
    }

    /** The cut plane through the centre moved by the distance, with its normal and both parts. */
    protected void computeCut() {
        double th = Math.toRadians(m_cutTilt.getValue()), ph = Math.toRadians(m_cutTurn.getValue());
        // Spherical angles: tilt 0 gives (0,0,1), and tilt 90 with turn 90 gives (0,1,0).
        double[] n = { Math.sin(th) * Math.cos(ph), Math.sin(th) * Math.sin(ph), Math.cos(th) };
        // u is perpendicular to n. The second choice is used near the z axis, where (-n1,n0,0)
        // would be close to zero.
        double[] u = Math.abs(n[2]) < 0.9 ? new double[] { -n[1], n[0], 0. } : new double[] { 0., -n[2], n[1] };
        double lu = Math.sqrt(u[0] * u[0] + u[1] * u[1] + u[2] * u[2]);
        for (int k = 0; k < 3; k++) u[k] /= lu;
        // w = n x u, so u and w are a unit basis of the plane.
        double[] w = { n[1] * u[2] - n[2] * u[1], n[2] * u[0] - n[0] * u[2], n[0] * u[1] - n[1] * u[0] };
        PdVector c = poly.getCenter();
        double r = radius();
        double dist = m_cutDistance.getValue();
        double[] p0 = new double[3];
        for (int k = 0; k < 3; k++) p0[k] = c.m_data[k] + dist * n[k];

        // The square's half side of 1.3 r makes the plane cover the whole solid.
        double s = 1.3 * r;
        m_cutPlane.setNumVertices(4);
        for (int i = 0; i < 4; i++) {
            // The corners (-s,-s), (s,-s), (s,s), (-s,s) go around the square in order.
            double a = (i == 0 || i == 3) ? -s : s, b = (i < 2) ? -s : s;
            m_cutPlane.setVertex(i, p0[0] + a * u[0] + b * w[0], p0[1] + a * u[1] + b * w[1], p0[2] + a * u[2] + b * w[2]);
        }
        m_cutPlane.setNumElements(1);
        m_cutPlane.setElement(0, new PiVector(0, 1, 2, 3));
        m_cutPlane.setGlobalElementColor(new Color(200, 200, 255));
        m_cutPlane.setTransparency(0.6);
        m_cutPlane.showTransparency(true);

        m_normal.setNumVertices(2);
        m_normal.setVertex(0, p0[0], p0[1], p0[2]);
        // The arrow is 0.6 r long.
        m_normal.setVertex(1, p0[0] + .6 * r * n[0], p0[1] + .6 * r * n[1], p0[2] + .6 * r * n[2]);
        m_normal.showPolygonEndArrow(true);
        m_normal.setGlobalEdgeColor(Color.red);

        cutPart(m_posPart, n, p0, 1., new Color(255, 120, 120));
        cutPart(m_negPart, n, p0, -1., new Color(120, 160, 255));
    }

    /** The part of poly on the side sign of the plane, as convex hull of its corners. */
    private void cutPart(PgElementSet part, double[] n, double[] p0, double sign, Color col) {
        int nv = poly.getNumVertices();
        double[] sd = new double[nv];
        java.util.ArrayList pts = new java.util.ArrayList();
        for (int i = 0; i < nv; i++) {
            double[] v = poly.getVertex(i).m_data;
            // Signed distance on this side. A vertex on the plane has 0 and belongs to both parts.
            sd[i] = sign * ((v[0] - p0[0]) * n[0] + (v[1] - p0[1]) * n[1] + (v[2] - p0[2]) * n[2]);
            if (sd[i] >= 0.) pts.add(new Point3d(v));
        }
        for (int f = 0; f < poly.getNumElements(); f++) {
            PiVector e = poly.getElement(f);
            for (int j = 0; j < e.getSize(); j++) {
                int a = e.m_data[j], b = e.m_data[(j + 1) % e.getSize()];
                // Only edges with ends on opposite sides give a crossing point.
                if ((sd[a] < 0.) == (sd[b] < 0.)) continue;
                // Fraction along a to b where the distance is 0: sd[a] = 1, sd[b] = -3 gives t =
                // 0.25.
                double t = sd[a] / (sd[a] - sd[b]);
                double[] va = poly.getVertex(a).m_data, vb = poly.getVertex(b).m_data;
                pts.add(new Point3d(va[0] + t * (vb[0] - va[0]), va[1] + t * (vb[1] - va[1]), va[2] + t * (vb[2] - va[2])));
            }
        }
        // The part is emptied first, so a failed hull leaves it empty, which leaveMode checks.
        part.setNumElements(0);
        part.setNumVertices(0);
        try {
            MeltaZo hull = new MeltaZo();
            // Each crossing point is added once per face of its edge, so the hull gets it twice on
            // a closed solid.
            hull.build((Point3d[]) pts.toArray(new Point3d[pts.size()]));
            Point3d[] v = hull.getVertices();
            int[][] f = hull.getFaces();
            part.setNumVertices(v.length);
            for (int i = 0; i < v.length; i++) part.setVertex(i, v[i].x, v[i].y, v[i].z);
            part.setNumElements(f.length);
            for (int i = 0; i < f.length; i++) part.setElement(i, new PiVector(f[i]));
        } catch (IllegalArgumentException e) {
            // Nothing of the solid lies on this side.
        }
        part.setGlobalElementColor(col);
        part.setGlobalEdgeColor(Color.black);
        part.makeNeighbour();
    }
}
