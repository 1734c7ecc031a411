package jvx.vector;

import java.awt.Color;

import jv.geom.PgElementSet;
import jv.geom.PgPointSet;
import jv.geom.PgVectorField;
import jv.number.PuDouble;
import jv.object.PsConfig;
import jv.object.PsDebug;
import jv.vecmath.PdVector;
import jv.vecmath.PuMath;

import jvx.geom.PwCurvature;
import jvx.numeric.PnMassMatrix;
import jvx.project.PjWorkshop;

/**
 * PwScalarField attached to given element set enables all kinds of scalar field
 * manipulations such as vertex coloring, chopping the field curvatures.
 * Furthermore a gradient field can be shown as well as a field shifted along the
 * vertex normal.
 * 
 */

public class PwScalarField extends PjWorkshop
{
    // Constants and Variables:

    /**
     * Scalar fields names.
     */
    protected final String[] m_scalarFieldName = {
        PsConfig.getMessage(45070),
        PsConfig.getMessage(45071),
        PsConfig.getMessage(45072),
        PsConfig.getMessage(true, 45000, "t-Height"),
        PsConfig.getMessage(45073),
        PsConfig.getMessage(45074),
        PsConfig.getMessage(45075),
        PsConfig.getMessage(45076),
        PsConfig.getMessage(45075) + " (" +
            PsConfig.getMessage(true, 45000, "Absolute Value") + ")",
        PsConfig.getMessage(45076) + " (" +
            PsConfig.getMessage(true, 45000, "Absolute Value") + ")",
        PsConfig.getMessage(true, 45000, "Difference of Principal Curvatures"),
        PsConfig.getMessage(true, 45000, "Sqrt(k1^2+k2^2)"),
        PsConfig.getMessage(45077),
        };

    /**
     * The following constants must be numbered 0,1,2,....
     */
    public final static int SCALAR_X_HEIGHT = 0;
    /**
     * These values index m_scalarFieldName and m_bFieldAvailable, so each must match the position
     * of its name.
     */
    public final static int SCALAR_Y_HEIGHT = 1;
    public final static int SCALAR_Z_HEIGHT = 2;
    public final static int SCALAR_T_HEIGHT = 3;
    public final static int SCALAR_GAUSS_CURVATURE = 4;
    public final static int SCALAR_MEAN_CURVATURE = 5;
    public final static int SCALAR_MAX_PRINCIPAL = 6;
    public final static int SCALAR_MIN_PRINCIPAL = 7;
    public final static int SCALAR_MAX_PRINCIPAL_ABS = 8;
    public final static int SCALAR_MIN_PRINCIPAL_ABS = 9;
    public final static int SCALAR_DIFF_PRINCIPAL = 10;
    public final static int SCALAR_TOTAL_CURVATURE = 11;
    public final static int SCALAR_EXTREMALITY = 13;
    /**
     * Index 12 is the imported function, the last entry of the name table.
     */
    public final static int SCALAR_IMPORTED_FUNCTION = 12;

    /**
     * Number of scalar fields to choose from. 
     */
    protected final static int m_numScalarTypes = 13;

    /**
     * Original geometry.
     */
    protected PgElementSet m_geom;

    /**
     * Associated scalar (height) field.
     */
    protected PgVectorField m_scalar;

    /**
     * Default type. This MUST BE the first one.
     */
    protected int m_defScalarField;

    /**
     * Currently used scalar type.
     */
    protected int m_scalarType;

    /**
     * Basis type for the scalar field (per Vertex or Element).
     */
    protected int m_basisType;

    /**
     * Flag for showing corresponding color field.
     */
    protected boolean m_bShowColor;

    /**
     * Flag for showing corresponding gradient field.
     */
    protected boolean m_bShowGradient;

    /**
     * Flag for inverting color interpolation (light <--> dark)
     */
    protected boolean m_bInvertColor;

    /**
     * Inidcates whether to show a vertex offset vector field along the 
     * given scalar field.
     */
    protected boolean m_bShowVectorField;

    /**
     * Gradient field if provided.
     */
    protected PgVectorField m_gradient;

    /**
     * Offset vector field corresponding to the scalar field if provided.
     */
    protected PgVectorField m_offsetVectorField;

    /**
     * Flag for using total curvature values, i.e. not dividing values by
     * local areas.
     */
    protected boolean m_bUseTotalCurv;

    /**
     * Indicates whether the scalar field should be chopped/trimmed in 
     * the given interval.
     */
    protected boolean m_bChopField;

    /**
     * Minimum, maximum of slider for trimming field.
     */
    protected PuDouble m_chopMin, m_chopMax;

    /**
     * Minimum, maximum of slider for coloring of field.
     */
    protected PuDouble m_colorMin, m_colorMax;

    /**
     * Temporary vector for backup of field. Used to reset field and for
     * clipping.
     */
    protected PdVector m_backupField;

    /**
     * Temporary vector for backup of an imported scalar field. Used to reset field
     * and for clipping.
     */
    protected PdVector m_backupOfImportedField;

    /**
     * Flag indicating whether the current geometry provides an imported
     * scalar field. In case that m_hasImportedFunction is false, a new,
     * self-defined scalar field is added to vector fields of the given
     * geometry. In case that m_hasImportedFunction is true, it reuses 
     * this imported scalar field and uses it as initial state for its
     * transformations.
     */
    protected boolean m_hasImportedFunction;

    /**
     * Flag for automatic adjusting of coloring interval.
     */
    protected boolean m_bAdjustColoring;

    /**
     * Flag to indicate nonlinear (cosine based) interpolation instead of
     * linear one.
     */
    protected boolean m_bNonLinColoring;

    /**
     * Flag for coloring only with gray levels.
     */
    protected boolean m_bUseGrayLevel;

    /**
     * Flag for using absolute value as basis for coloring.
     */
    protected boolean m_bUseAbsValue;

    /**
     * Indicates whether to use symmetric interval for coloring (default is false).
     */
    protected boolean m_bUseSymmetricInterval;

    /**
     * One flag per scalar type marking whether the current geometry supports it.
     */
    protected boolean m_bFieldAvailable[];

    /**
     * Flag to ignore outliers when adjusting the coloring interval.
     */
    protected boolean m_bIgnoreOutliersWhenColoring;

    /**
     * Internal data for coloring curvatures. They 
     * map the specified file intervals to the default color map.
     */
    private static double[] m_ColorMapCurvatureIntervals = {
        0.05, 0.1, 0.2, 0.4, 0.45, 0.55, 0.85
    };

    /**
     * Internal data for coloring linear functions. They 
     * map the specified file intervals to the default color map.
     */
    private static double[] m_ColorMapLinearIntervals = {
        0.1, 0.2, 0.35, 0.5, 0.65, 0.8, 0.9
    };

    /**
     * Internal data for coloring linear functions. This is the 
     * default color map.
     */
    private static double[] m_ColorMapOldIntervals = {
        0.1, 0.15, 0.4, 0.5, 0.75, 0.82, 0.88
    };

    /**
     * Backup copy of m_scalar.name
     */
    private String m_backUpNameOfField = null;

    /**
     * Invert all negative scalar field values
     * so that function becomes nonnegative.
     */
    protected void computeAbsField()
    {
        // This loops over vertices, so it assumes a vertex-based field with one vector per vertex.
        int n = m_geom.getNumVertices();
        PdVector v, val[] = m_scalar.getVectors();
        for (int i = 0; i < n; i++) {
            if (val[i].m_data[0] < 0.0) {
                v = val[i];
                v.m_data[0] = -v.m_data[0];
            }
        }
    }

    /**
     * Restore scalar field f.
     */
    protected void restoreField(PdVector f)
    {
        PdVector val[] = m_scalar.getVectors();
        int n = m_scalar.getNumVectors();
        // The argument f must hold at least as many entries as the field has vectors.
        for (int i = 0; i < n; i++)
            val[i].m_data[0] = f.m_data[i];
    }

    /**
     * Compute gradient of its scalar (height) function.
     */
    public PgVectorField computeGradient(PgVectorField grad)
    {
        int dim = m_geom.getDimOfVertices();
        // A gradient field is created on first use with the vertex dimension and is then reused on
        // later calls.
        if (grad == null)
            grad = new PgVectorField(dim);
        grad.setName(
            PsConfig.getMessage(45078)
                + " "
                + m_scalarFieldName[m_scalarType]);
        // The gradient is taken of component 0 of each vector, which holds the scalar value.
        grad.computeGradient(m_geom, m_scalar.getVectors(), 0);
        m_geom.addVectorField(grad);
        return grad;
    }

    /**
     * Show function values or vertex indices as vertex labels.
     */
    protected void showFunctionAsVertexLabels(boolean val)
    {
        // The labels show either the value at each vertex or its index, which overwrites any
        // previous vertex names.
        int n = m_geom.getNumVertices();
        PdVector vert[] = m_geom.getVertices();
        PdVector data[] = m_scalar.getVectors();
        if (val) {
            for (int i = 0; i < n; i++)
                vert[i].setName(Double.toString(data[i].m_data[0]));
        }
        else {
            for (int i = 0; i < n; i++)
                vert[i].setName(Integer.toString(i));
        }
    }

    public void setColorMax(double col)
    {
        m_colorMax.setValue(col);
    }

    public double getColorMax()
    {
        return m_colorMax.getValue();
    }

    public boolean update(Object event)
    {
        // Notifications this workshop triggered itself are dropped here, to avoid re-entering
        // update.
        if (isUpdateSender())
            return true;
        if (event == m_geom) {
            if (isModal() == true)
                return true;
            setGeometry(m_geom);
        }
        else if (event == this) {
            // Order matters: values are recomputed and backed up first, then the sliders are
            // fitted to them, and only then are gradient, color and chopping derived.
            computeScalar(m_geom, m_scalarType);
            adjustChopSliders();
            m_chopMin.update(m_chopMin);
            m_chopMax.update(m_chopMax);
            if (m_bAdjustColoring) {
                adjustColorSliders();
                m_colorMax.update(m_colorMax);
                m_colorMin.update(m_colorMin);
            }
            updateGradient();
            if (m_bShowColor)
                updateColor();
            if (m_bChopField)
                chopField();
            updateGeometry();
            return super.update(this);
        }
        else if (event == m_chopMin || event == m_chopMax) {
            if (!m_bChopField) {
                return true;
            }
            chopField();
            updateGradient();
            updateColor();
            // The sender flag is raised around m_scalar.update, so the echo reaching this method
            // is dropped, both by isUpdateSender() and by the m_bUpdateSender test below.
            m_bUpdateSender = true;
            m_scalar.update(m_scalar);
            m_bUpdateSender = false;
            updateGeometry();
        }
        else if (event == m_colorMax || event == m_colorMin) {
            // In symmetric mode moving one color slider forces the other to its negative, for
            // example max 3 sets min -3.
            if (m_bUseSymmetricInterval == true) {
                if (event == m_colorMax) {
                    m_colorMin.setValue(-m_colorMax.getValue());
                    m_colorMin.updatePanels(m_colorMin);
                }
                else {
                    m_colorMax.setValue(-m_colorMin.getValue());
                    m_colorMax.updatePanels(m_colorMax);
                }
            }
            updateColor();
            updateGeometry();
        }
        else if (event == m_scalar && (m_bUpdateSender == false)) {
            adjustChopSliders();
            m_chopMin.update(m_chopMin);
            m_chopMax.update(m_chopMax);
            if (m_bAdjustColoring) {
                adjustColorSliders();
                m_colorMax.update(m_colorMax);
                m_colorMin.update(m_colorMin);
            }
            updateGradient();
            if (m_bShowColor)
                updateColor();
            if (m_bChopField)
                chopField();
            updateGeometry();
        }
        else
            return super.update(event);
        return true;
    }

    /**
     * Set vertex colors of the geometry from the scalar field values.
     */
    protected void updateColor()
    {
        int n = m_scalar.getNumVectors();
        if (n <= 0)
            return;
        PdVector val[] = m_scalar.getVectors();
        PdVector v;
        double max = m_colorMax.getValue();
        double min = m_colorMin.getValue();
        double d = 0.0;
        // For a degenerate interval d stays 0, so every vertex maps to x = 0, or 1 when inverted,
        // instead of dividing by zero.
        if ((max - min) > 1.e-10)
            d = 1.0 / (max - min);
        double x;
        if (m_bNonLinColoring == true) {
            for (int i = 0; i < n; i++) {
                v = val[i];
                x = (v.m_data[0] - min) * d;
                // Cosine easing is applied only strictly inside (0,1), so values already outside
                // the interval stay clamped by the colormap. For x = 0.25 it gives 1 - (1 +
                // cos(pi/4))/2 ≈ 0.146; x = 0.5 is unchanged.
                if (x < 1. && x > 0.)
                    x = 1. - (1. + Math.cos(Math.PI * x)) / 2.;
                if (m_bInvertColor)
                    x = 1. - x;
                if (!m_bUseGrayLevel)
                    m_geom.setVertexColor(i, colorMapCurvature(x));
                else
                    m_geom.setVertexColor(i, colorMapGray(x));
            }
        }
        else { // linear coloring
            for (int i = 0; i < n; i++) {
                v = val[i];
                x = (v.m_data[0] - min) * d;
                if (m_bInvertColor)
                    x = 1. - x;
                if (!m_bUseGrayLevel)
                    m_geom.setVertexColor(i, colorMap(x));
                else
                    m_geom.setVertexColor(i, colorMapGray(x));
            }
        }
    }

    /**
     * Backup scalar field.
     */
    protected void backupField()
    {
        PdVector val[] = m_scalar.getVectors();
        int n = m_scalar.getNumVectors();
        // The backup only grows, so it may be longer than the field. Only the first n entries are
        // meaningful.
        if (m_backupField == null)
            m_backupField = new PdVector(n);
        else if (m_backupField.m_data.length < n)
            m_backupField.setSize(n);
        for (int i = 0; i < n; i++)
            m_backupField.m_data[i] = val[i].m_data[0];
    }

    /**
     * Get type of currently used scalar field.
     */
    public int getScalarType()
    {
        return m_scalarType;
    }

    /**
     * Set scalar type.
     */
    public void setScalarType(int newType)
    {
        m_scalarType = newType;
    }

    /**
     * Get name of i-th scalar field.
     */
    public String getScalarName(int i)
    {
        return m_scalarFieldName[i];
    }

    /**
     * Get scalar field values at vertices. 
     */
    public static double[] scalarField2Array(
        PgVectorField field,
        double[] fvals)
    {
        // A null field returns the caller's array untouched.
        if (field == null) {
            PsDebug.warning("given scalar field is null.");
            return fvals;
        }
        int n = field.getNumVectors();
        // The caller's array is reused only when its length matches the field exactly. Otherwise a
        // new array is returned.
        if ((fvals == null) || (fvals.length != n))
            fvals = new double[n];
        PdVector val[] = field.getVectors();
        for (int i = 0; i < n; i++)
            fvals[i] = val[i].m_data[0];
        return fvals;
    }

    /**
     * Compute range for chopping sliders, such that 10% of the points
     * are chopped at each end. The range of the chopping sliders is set accordingly.
     */
    protected void adjustChopSliders()
    {
        int n = m_scalar.getNumVectors();
        if (n < 1)
            return;
        PdVector val[] = m_scalar.getVectors();
        int[] perm = new int[n];
        // Sorting a copy of the values leaves perm holding vertex indices in ascending order of
        // value. val[perm[k]] is therefore the k-th smallest value.
        PuMath.heapsort(n, scalarField2Array(m_scalar, null), perm);
        // e1 and e2 cut off n/10 entries at each end. For n = 25 this gives e1 = 2 and e2 = 22.
        // For n < 10, e1 = 0 and the true minimum and maximum are used.
        int e1 = (n / 10);
        int e2 = (n - 1 - e1);
        double minv = (m_bUseAbsValue) ? 0. : val[perm[e1]].m_data[0];
        double maxv = val[perm[e2]].m_data[0];
        double range = maxv - minv;
        double a = val[perm[n - 1]].m_data[0];
        double b = (m_bUseAbsValue) ? 0. : val[perm[0]].m_data[0];
        // The slider bounds span the full data range (or 0 to max for absolute values). The
        // initial values sit at the trimmed 10% and 90% positions. For range = 4 the steps are
        // 0.04 and 0.4.
        m_chopMin.setBounds(b, a, range / 100., range / 10.);
        m_chopMax.setBounds(b, a, range / 100., range / 10.);
        // While chopping is active the user's interval is kept, so recomputing the field does not
        // reset the clamp.
        if (m_bChopField == false) {
            m_chopMax.setValue(maxv);
            m_chopMin.setValue(minv);
        }
    }

    /**
     * Compute range for coloring sliders. If outliers are ignored, 10% of the
     * points at each end do not contribute to determining the minimum and
     * maximum. The range of the coloring sliders is set accordingly. 
     */
    protected void adjustColorSliders()
    {
        int n = m_scalar.getNumVectors();
        if (n < 1)
            return;
        PdVector val[] = m_scalar.getVectors();
        double minv = 0.0;
        double maxv;
        double range;
        if (m_bIgnoreOutliersWhenColoring == false) {
            minv = val[0].m_data[0];
            maxv = minv;
            for (int i = 1; i < n; i++) {
                if (val[i].m_data[0] < minv)
                    minv = val[i].m_data[0];
                else if (val[i].m_data[0] > maxv)
                    maxv = val[i].m_data[0];
            }

            // With absolute values the field is nonnegative, so the lower end is pinned to 0.
            if (m_bUseAbsValue)
                minv = 0.; //don't care
            // The symmetric interval mirrors the end with the larger magnitude. For example, min
            // -2 and max 5 become -5 and 5.
            if (m_bUseSymmetricInterval && !m_bUseAbsValue) {
                if (maxv < -minv)
                    maxv = -minv;
                else
                    minv = -maxv;
            }
            range = maxv - minv;
        }
        else { // ignore outliers
            int[] perm = new int[n];
            PuMath.heapsort(n, scalarField2Array(m_scalar, null), perm);
            int e1 = (n / 10);
            int e2 = (n - 1 - e1);
            maxv = val[perm[e2]].m_data[0];
            minv = (m_bUseAbsValue) ? 0. : val[perm[e1]].m_data[0];
            if (m_bUseSymmetricInterval && !m_bUseAbsValue) {
                if (maxv < -minv)
                    maxv = -minv;
                else
                    minv = -maxv;
            }
            range = maxv - minv;
        }
        // The slider bounds extend one full range beyond each end of the chosen interval, so the
        // user can widen coloring. For min 0 and max 3 the bounds are -3 to 6, with steps of about
        // 0.09 and 1.
        m_colorMin.setBounds(minv - range, maxv + range, range / 33., range / 3.);
        m_colorMax.setBounds(minv - range, maxv + range, range / 33., range / 3.);
        m_colorMax.setValue(maxv);
        m_colorMin.setValue(minv);
    }

    /**
     * Notify the geometry about changes.
     */
    private void updateGeometry()
    {
        m_bUpdateSender = true;
        m_geom.update(m_geom);
        m_bUpdateSender = false;
    }

    /**
     * Override cancel in PjWorkshop since some colors might have
     * been set. Reset colors.
     */
    public void cancel()
    {
        // Colors shown during the session are reset to the saved geometry's settings before the
        // base cancel runs.
        resetColors();
        super.cancel();
    }

    /**
     * Determine vector field which is CO-linear to the 
     * normals and whose vector lengths are the current 
     * scalar field values. It is helpful to see growth 
     * functions etc. For 2D surfaces only.
     */
    protected PgVectorField computer3dVectorField(PgVectorField field)
    {
        // Compute field in new or provided variable.
        PgVectorField vfield = get3dVectorField(field);

        // Add or reset field to geometry.
        m_geom.addVectorField(vfield);
        return vfield;
    }

    /**
     * Determine vector field which is CO-linear to the 
     * normals and whose vector lengths are the current 
     * scalar field values. It is helpful to see growth 
     * functions etc. For 2D surfaces only.
     */
    protected PgVectorField get3dVectorField(PgVectorField field)
    {
        // A new field is three-dimensional, to match the normals of a surface.
        if (field == null)
            field = new PgVectorField(3);
        field.setBasedOn(PgVectorField.VERTEX_BASED);
        field.setGeometry(m_geom);
        field.setName("Normal offset of " + m_scalar.getName());
        int n = m_geom.getNumVertices();
        // Normals must exist before they are read. Each offset is the vertex normal scaled by the
        // field value, so a negative value points against the normal.
        m_geom.assureVertexNormals();
        PdVector vert[] = m_geom.getVertexNormals();
        PdVector data[] = m_scalar.getVectors();
        PdVector fvert[] = field.getVectors();
        for (int i = 0; i < n; i++)
            fvert[i].multScalar(vert[i], data[i].m_data[0]);
        return field;
    }

    /**
     * Colormap for gray levels.
     */
    public static Color colorMapGray(double x)
    {
        if (x < 0.)
            x = 0.;
        if (x > 1.0)
            x = 1.0;
        float f = (float) x;
        return new Color(f, f, f);
    }

    /**
     * Colormap in range 0 -> 1.0 for scalar values.
     */
    public static Color colorMap(double x)
    {
        if (x < 0.)
            x = 0.;
        if (x > 1.)
            x = 1.;
        float relsat;
        if (x < m_ColorMapLinearIntervals[0]) {
            // Values are remapped piecewise linearly from m_ColorMapLinearIntervals onto
            // m_ColorMapOldIntervals. For example, x = 0.3 lies in [0.2, 0.35) and becomes
            // (0.1/0.15)*0.25 + 0.15 ≈ 0.317. An x of 0.9 or more matches no interval and is left
            // unchanged.
            x = x / m_ColorMapLinearIntervals[0] * m_ColorMapOldIntervals[0];
        }
        else {
            int n = m_ColorMapOldIntervals.length;
            for (int i = 1; i < n; i++) {
                if (x < m_ColorMapLinearIntervals[i]) {
                    x =
                        (x - m_ColorMapLinearIntervals[i - 1])
                            / (m_ColorMapLinearIntervals[i]
                                - m_ColorMapLinearIntervals[i - 1])
                            * (m_ColorMapOldIntervals[i]
                                - m_ColorMapOldIntervals[i - 1])
                            + m_ColorMapOldIntervals[i - 1];
                    break;
                }
            }
        }
        float absolute = 1.0f;
        float relhue;
        double temp;
        // Above 0.2 full saturation is used and hue runs as 0.95 - x, wrapping into [0,1). So x =
        // 1 gives hue 0.95. At or below 0.2 the hue is fixed at 0.75 and saturation is (5x)^3, so
        // x = 0.1 gives saturation 0.125 and x = 0 gives white.
        if (x > 0.2) {
            relsat = 1.0f;
            temp = 0.75 - (x - 0.2);
            relhue = (float) temp;
            if (relhue < 0)
                relhue += 1.;
        }
        else {
            relhue = 0.75f;
            temp = x * 5.;
            relsat = (float) (temp * temp * temp);
        }
        return Color.getHSBColor(relhue, relsat, absolute);
    }

    /**
     * Reset the geometry to its saved copy and recompute the scalar field.
     */
    public void reset()
    {
        super.reset();
        // The geometry is restored from the saved copy first, so setGeometry recomputes the field
        // on the original shape.
        if (m_geom != null && m_geomSave != null)
            m_geom.copy(m_geomSave);
        setGeometry(m_geom);
    }

    /**
     * Default constructor.
     */
    public PwScalarField()
    {
        super(PsConfig.getMessage(54519));
        m_defScalarField = SCALAR_X_HEIGHT;
        m_hasImportedFunction = false; //default is false
        m_chopMin = new PuDouble(PsConfig.getMessage(54520), this);
        m_chopMax = new PuDouble(PsConfig.getMessage(54521), this);
        m_colorMax = new PuDouble(PsConfig.getMessage(54522), this);
        m_colorMin = new PuDouble(PsConfig.getMessage(54523), this);
        // The availability flags are indexed by the SCALAR_ constants, one per selectable type.
        m_bFieldAvailable = new boolean[m_numScalarTypes];
        // init runs here only for this exact class, so a subclass can finish its own construction
        // before initializing.
        if (getClass() == jvx.vector.PwScalarField.class) {
            init();
        }
    }

    /**
     * Update offset vector field corresponding to the scalar field.
     * Possibly create a new offset vector field.
     */
    protected void update3dVectorField()
    {
        // The offset field is recomputed only while shown. Once it exists it stays attached and is
        // merely hidden.
        if (m_bShowVectorField) {
            m_offsetVectorField = computer3dVectorField(m_offsetVectorField);
            m_geom.addVectorField(m_offsetVectorField);
        }
        if (m_offsetVectorField != null)
            m_offsetVectorField.setVisible(m_bShowVectorField);
    }

    /**
     * Backup imported scalar field.
     */
    protected void backupImportedField()
    {
        PdVector val[] = m_scalar.getVectors();
        int n = m_scalar.getNumVectors();
        // The backup of the imported field follows the same grow-only rule as m_backupField.
        if (m_backupOfImportedField == null)
            m_backupOfImportedField = new PdVector(n);
        else if (m_backupOfImportedField.m_data.length < n)
            m_backupOfImportedField.setSize(n);
        for (int i = 0; i < n; i++)
            m_backupOfImportedField.m_data[i] = val[i].m_data[0];
    }

    /**
     * Chop scalar field value to be inside specified interval. 
     */
    protected void chopField()
    {
        int n = m_scalar.getNumVectors();
        PdVector val[] = m_scalar.getVectors();
        double mint = m_chopMin.getValue();
        double maxt = m_chopMax.getValue();
        for (int i = 0; i < n; i++) {
            // The clamp reads m_backupField, not the current values, so widening the interval
            // restores values that were cut earlier. This requires backupField() to have run for
            // the current field, with at least n entries. The backup is signed, so in
            // absolute-value mode its absolute value is clamped.
            double b = m_bUseAbsValue ? Math.abs(m_backupField.m_data[i]) : m_backupField.m_data[i];
            if (b < mint)
                val[i].m_data[0] = mint;
            else if (b > maxt)
                val[i].m_data[0] = maxt;
            else
                val[i].m_data[0] = b;
        }
    }

    /**
     * Set a given vector of function values at the vertices of the given geometry.
     */
    public static PgVectorField array2ScalarField(
        PgPointSet geom,
        double[] fvals,
        PgVectorField field)
    {
        if (geom == null) {
            PsDebug.warning("specified domain is null.");
            return field;
        }
        int nv = geom.getNumVertices();
        // Nothing is written unless there is exactly one value per vertex. The given field is
        // returned unchanged on mismatch or null domain.
        if (fvals == null || fvals.length != nv) {
            PsDebug.warning(
                "length of array specifying a piecewise linear function, does not match "
                    + "with the number of vertices of the domain.");
            return field;
        }

        // create or refurbish given field
        if (field == null) {
            field = new PgVectorField(1);
        }
        // The field is forced to be vertex based, matching one value per vertex.
        field.setBasedOn(PgVectorField.VERTEX_BASED);
        // set geometry if it differs
        if (geom != field.getGeometry()) {
            field.setGeometry(geom);
        }
        PdVector vf[] = field.getVectors();
        for (int i = 0; i < nv; i++) {
            vf[i].m_data[0] = fvals[i];
        }

        return field;
    }

    /**
     * Ensures that colorMin and colorMax are symmetric with respect to 0.0,
     * thus making the color map have the same color for the min-value and for
     * the max-value.  
     */
    protected void symmetrizeColorSliders()
    {
        if (m_bUseAbsValue)
            return;
        // Bounds are made symmetric about 0 using the larger magnitude. Then the slider values are
        // mirrored the same way.
        double max = m_colorMax.getMax();
        double min = m_colorMax.getMin();

        if (max < -min) {
            m_colorMin.setBounds(min, -min);
            m_colorMax.setBounds(min, -min);
        }
        else { // min <= -max
            m_colorMin.setBounds(-max, max);
            m_colorMax.setBounds(-max, max);
        }
        // Be sure that the symmetry about 0.0 is reflected in colorMin and
        // colorMax's actual values.
        max = m_colorMax.getValue();
        min = m_colorMin.getValue();

        // The end with the larger magnitude wins: min -4 and max 1 become -4 and 4.
        if (max < -min) {
            // The max value should have an absolute value equal to that of the
            // min value.  When maxed out at the max-min value range, the min
            // value will also be maxed out at the opposite end.
            m_colorMax.setValue(-min);
        }
        else { // min <= -max
            m_colorMin.setValue(-max);
        }
    }

    /**
     * Switch gray colormap on.
     */
    public void showOnlyGrayLevels(boolean val)
    {
        m_bUseGrayLevel = val;
    }

    /**
     * Is showing only gray levels.
     */
    public boolean isShowingOnlyGrayLevels(boolean v)
    {
        return m_bUseGrayLevel;
    }

    /**
     * Set geometry of the set and create its new height field.
     */
    public void setGeometry(PgElementSet geom)
    {
        super.setGeometry(geom);
        m_geom = geom;
        m_scalar = null;
        PgVectorField vf = m_geom.getSelectedVectorField();
        // A selected one-component vector field of the geometry is adopted as the imported
        // function. Otherwise a fresh invisible field is attached.
        if ((vf != null) && (vf.getDimOfVectors() == 1)) {
            m_scalar = vf;
            m_scalarType = SCALAR_IMPORTED_FUNCTION;
            m_hasImportedFunction = true;
            // check whether name is available among fieldnames; if
            // yes, keep a backup of it, otherwise use it as name of
            // the imported function.
            boolean bNameExists = false;
            String name = vf.getName(); // imported function name
            int i = 0;
            // If the imported field's name equals a built-in entry, that name is saved and
            // restored later. Otherwise the imported entry of the name table is renamed to it.
            while (!bNameExists && (i < m_numScalarTypes)) {
                if (name.equals(m_scalarFieldName[i])) {
                    bNameExists = true;
                    // Set globally
                    m_backUpNameOfField = new String(name);
                }
                i++;
            }
            if (bNameExists == false) {
                // just replace name by actual name
                m_scalarFieldName[SCALAR_IMPORTED_FUNCTION] = name;
            }
            // Backup original imported field in order to use
            // it as basis for scalar field functions.
            backupImportedField();
        }
        else {
            // name 12-th field force to be unavailable since 
            // we have no imported field and so switch it off.
            m_bFieldAvailable[SCALAR_IMPORTED_FUNCTION] = false;

            // Initialize a new scalar field, that we may work with.
            m_scalar = new PgVectorField(1);
            m_scalar.setType(m_basisType);
            m_scalar.setGeometry(m_geom);
            m_scalar.setVisible(false);
            m_geom.addVectorField(m_scalar);
        }
        // Height fields along axes the vertices do not have are marked unavailable. A 3D point
        // set, for example, loses only t-height.
        if (m_geom.getDimOfVertices() < 4)
            m_bFieldAvailable[SCALAR_T_HEIGHT] = false;
        if (m_geom.getDimOfVertices() < 3)
            m_bFieldAvailable[SCALAR_Z_HEIGHT] = false;
        if (m_geom.getDimOfVertices() < 2)
            m_bFieldAvailable[SCALAR_Y_HEIGHT] = false;
        if (m_geom.getDimOfElements() != 3)
            m_bFieldAvailable[SCALAR_MEAN_CURVATURE] = false;
        computeScalar(m_geom, m_scalarType);
        adjustChopSliders();
        adjustColorSliders();
        m_chopMin.update(m_chopMin);
        m_chopMax.update(m_chopMax);
        m_colorMax.update(m_colorMax);
        m_colorMin.update(m_colorMin);
        updateGeometry();
        // The listener is added last, so the initial computation above does not call back into
        // update.
        m_scalar.addUpdateListener(this);
    }

    /**
     * Compute geometry's new scalar field according to currently used type.
     */
    public boolean computeScalar()
    {
        return computeScalar((PgElementSet) getGeometry(), getScalarType());
    }

    /**
     * Compute scalar field according to the given type and store in inputgeometry.
     */
    public boolean computeScalar(PgElementSet geom, int type)
    {
        // Types outside 0 to m_numScalarTypes - 1 are rejected before indexing the name table.
        if (type < SCALAR_X_HEIGHT || type >= m_numScalarTypes) {
            PsDebug.warning(
                "scalar type out of bounds, type = " + type);

            return false;
        }

        PdVector direction = null;
        if (type == SCALAR_X_HEIGHT
            || type == SCALAR_Y_HEIGHT
            || type == SCALAR_Z_HEIGHT
            || type == SCALAR_T_HEIGHT) {
            // Height types use a unit axis vector. Its dot product with a vertex is that
            // coordinate, so vertex (2,5,7) gets z-height 7. The vector length is the vertex
            // dimension, so setEntry needs at least index+1 components.
            direction = new PdVector(geom.getDimOfVertices());
        }

        switch (type) {
            case SCALAR_X_HEIGHT :
                direction.setEntry(0, 1.);
                break;
            case SCALAR_Y_HEIGHT :
                direction.setEntry(1, 1.);
                break;
            case SCALAR_Z_HEIGHT :
                direction.setEntry(2, 1.);
                break;
            case SCALAR_T_HEIGHT :
                direction.setEntry(3, 1.);
                break;
            case SCALAR_GAUSS_CURVATURE :
                break;
            case SCALAR_MEAN_CURVATURE :
                break;
            case SCALAR_MAX_PRINCIPAL :
                break;
            case SCALAR_MIN_PRINCIPAL :
                break;
            case SCALAR_MAX_PRINCIPAL_ABS :
                break;
            case SCALAR_MIN_PRINCIPAL_ABS :
                break;
            case SCALAR_DIFF_PRINCIPAL :
                break;
            case SCALAR_TOTAL_CURVATURE :
                break;
            case SCALAR_EXTREMALITY :
                break;
            case SCALAR_IMPORTED_FUNCTION :
                break;
            default :
                return false;
        }

        // get or reset number of vertices
        int nv = geom.getNumVertices();
        PdVector vectors[] = m_scalar.getVectors();
        int i;

        if (type == SCALAR_X_HEIGHT
            || type == SCALAR_Y_HEIGHT
            || type == SCALAR_Z_HEIGHT
            || type == SCALAR_T_HEIGHT) {
            //collect data
            if (geom.getBounds() == null) {
                PsDebug.warning("missing bounding box");
                return false;
            }
            double fval;
            for (i = 0; i < nv; i++) {
                fval = PdVector.dot(direction, geom.getVertex(i));
                vectors[i].m_data[0] = fval;
            }
        }
        else if (type == SCALAR_GAUSS_CURVATURE) {
            PdVector curv = new PdVector(nv);
            PwCurvature.getGaussCurvature(geom, curv);
            //collect data
            for (i = 0; i < nv; i++)
                vectors[i].m_data[0] = curv.m_data[i];

            // Unless total curvature is wanted, values are divided by local vertex areas through
            // the inverse mass matrix.
            if (!m_bUseTotalCurv)
                PnMassMatrix.multInvMassMatrix(m_geom, m_scalar.getVectors(), true);
        }
        else if (type == SCALAR_MEAN_CURVATURE) {
            PdVector curv = new PdVector(nv);
            PwCurvature.getMeanCurvature(geom, curv);
            //collect data
            for (i = 0; i < nv; i++)
                vectors[i].m_data[0] = curv.m_data[i] / 2.;

            if (!m_bUseTotalCurv)
                PnMassMatrix.multInvMassMatrix(m_geom, m_scalar.getVectors(), true);

        }
        else if (type == SCALAR_MAX_PRINCIPAL) {
            PdVector[] curv = PdVector.realloc(null, 2, nv);
            PwCurvature.getPrincipalCurvatures(geom, curv, null);

            //collect data
            for (i = 0; i < nv; i++)
                vectors[i].m_data[0] = curv[0].m_data[i];

            if (!m_bUseTotalCurv)
                PnMassMatrix.multInvMassMatrix(m_geom, m_scalar.getVectors(), true);
        }
        else if (type == SCALAR_MIN_PRINCIPAL) {
            PdVector[] curv = PdVector.realloc(null, 2, nv);
            PwCurvature.getPrincipalCurvatures(geom, curv, null);

            //collect data
            for (i = 0; i < nv; i++)
                vectors[i].m_data[0] = curv[1].m_data[i];
            if (!m_bUseTotalCurv)
                PnMassMatrix.multInvMassMatrix(m_geom, m_scalar.getVectors(), true);
        }
        else if (type == SCALAR_MAX_PRINCIPAL_ABS) {
            PdVector[] curv = PdVector.realloc(null, 2, nv);
            PwCurvature.getPrincipalCurvatures(geom, curv, null);

            //collect data
            for (i = 0; i < nv; i++) {
                // The principal curvature with the larger magnitude is kept with its sign, so k1 =
                // -3 and k2 = 2 give -3.
                if (Math.abs(curv[0].m_data[i]) >= Math.abs(curv[1].m_data[i]))
                    vectors[i].m_data[0] = curv[0].m_data[i];
                else
                    vectors[i].m_data[0] = curv[1].m_data[i];
            }
            if (!m_bUseTotalCurv)
                PnMassMatrix.multInvMassMatrix(m_geom, m_scalar.getVectors(), true);
        }
        else if (type == SCALAR_MIN_PRINCIPAL_ABS) {
            PdVector[] curv = PdVector.realloc(null, 2, nv);
            PwCurvature.getPrincipalCurvatures(geom, curv, null);

            //collect data
            for (i = 0; i < nv; i++) {
                // The principal curvature with the smaller magnitude is kept with its sign, so k1
                // = -3 and k2 = 2 give 2.
                if (Math.abs(curv[0].m_data[i]) >= Math.abs(curv[1].m_data[i]))
                    vectors[i].m_data[0] = curv[1].m_data[i];
                else
                    vectors[i].m_data[0] = curv[0].m_data[i];
            }
            if (!m_bUseTotalCurv)
                PnMassMatrix.multInvMassMatrix(m_geom, m_scalar.getVectors(), true);
        }
        else if (type == SCALAR_DIFF_PRINCIPAL) {
            PdVector[] curv = PdVector.realloc(null, 2, nv);
            PwCurvature.getPrincipalCurvatures(geom, curv, null);

            //collect data
            for (i = 0; i < nv; i++)
                vectors[i].m_data[0] =
                    Math.abs(
                        Math.abs(curv[0].m_data[i]) - Math.abs(curv[1].m_data[i]));
            if (!m_bUseTotalCurv)
                PnMassMatrix.multInvMassMatrix(m_geom, m_scalar.getVectors(), true);
        }
        else if (type == SCALAR_TOTAL_CURVATURE) {
            PdVector[] curv = PdVector.realloc(null, 2, nv);
            PwCurvature.getPrincipalCurvatures(geom, curv, null);
            // Here each principal curvature is divided by the local area before squaring. The
            // other curvature branches instead divide the final per-vertex value. With k1 = 3 and
            // k2 = 4 the stored value is sqrt(9 + 16) = 5.
            if (!m_bUseTotalCurv) {
                PnMassMatrix.multInvMassMatrix(m_geom, curv[0], true);
                PnMassMatrix.multInvMassMatrix(m_geom, curv[1], true);
            }
            double d;
            //collect data
            for (i = 0; i < nv; i++) {
                d =
                    curv[0].m_data[i] * curv[0].m_data[i]
                        + curv[1].m_data[i] * curv[1].m_data[i];
                d = Math.sqrt(d);
                vectors[i].m_data[0] = d;
            }
        }
        else if (type == SCALAR_IMPORTED_FUNCTION) {
            // Backup of original imported scalar field has
            // been stored in setGeometry().
            if (m_backupOfImportedField != null) {
                // The restore works only if setGeometry saw an imported field. Otherwise the
                // current values are left as they are.
                restoreField(m_backupOfImportedField);
            }
        }

        // set names of the given scalar field to that of the 
        // corresponding name field since names may have been 
        // changed!!
        if (type == SCALAR_IMPORTED_FUNCTION
            && m_backUpNameOfField != null) {
            m_scalar.setName(m_backUpNameOfField);
        }
        else {
            m_scalar.setName(m_scalarFieldName[type]);
        }

        // The backup is taken from the freshly computed signed values before the absolute value is
        // applied. chopField always clamps from this backup, so repeated slider moves never
        // compound.
        backupField();
        if (m_bUseAbsValue) {
            computeAbsField();
        }
        return true;
    }

    /**
     * Set colors of the geometry to the same as geomSave.
     */
    protected void resetColors()
    {
        // Only the color display flags are copied, and only when the saved copy is an element set.
        if (m_geomSave != null && (m_geomSave instanceof PgElementSet)) {
            PgElementSet geom = (PgElementSet) m_geomSave;
            m_geom.showElementColors(geom.isShowingElementColors());
            m_geom.showElementFromVertexColors(
                geom.isShowingElementFromVertexColors());
            m_geom.showElementBackColor(geom.isShowingElementBackColor());
        }
    }

    /**
     * Initialize the workshop.
     */
    public void init()
    {
        super.init();
        m_scalarType = m_defScalarField;
        m_basisType = 0;
        m_bChopField = false;
        m_bUseTotalCurv = false;
        m_bShowGradient = false;
        m_bShowVectorField = false;
        m_bShowColor = true;
        m_bAdjustColoring = true;
        m_bUseGrayLevel = false;
        m_bUseAbsValue = false;
        m_bNonLinColoring = false;
        m_bIgnoreOutliersWhenColoring = false;
        m_bUseSymmetricInterval = false;
        m_bInvertColor = false;

        // set parameters of the sliders
        m_chopMax.init();
        m_chopMin.init();
        m_chopMax.setEnabled(m_bChopField);
        m_chopMin.setEnabled(m_bChopField);
        m_colorMax.init();
        m_colorMin.init();

        // Every type starts as available. setGeometry then switches off those the geometry cannot
        // support.
        int i = 0;
        while (true) {
            m_bFieldAvailable[i] = true;
            if (++i >= m_numScalarTypes)
                break;
        }

        // The field exists only after setGeometry, so init before that leaves it alone.
        if (m_scalar != null) {
            m_scalar.init();
            m_scalar.setType(m_basisType);
        }
    }

    /**
     * Set lower bound for coloring.
     */
    public void setColorMin(double col)
    {
        m_colorMin.setValue(col);
    }

    /**
     * Get lower bound for coloring.
     */
    public double getColorMin()
    {
        return m_colorMin.getValue();
    }

    /**
     * Update and visualize gradient of its scalar (height) function.
     */
    protected void updateGradient()
    {
        // A hidden gradient is kept, not removed, and only its visibility is switched.
        if (m_bShowGradient) {
            m_gradient = computeGradient(m_gradient);
            m_geom.addVectorField(m_gradient);
        }
        if (m_gradient != null)
            m_gradient.setVisible(m_bShowGradient);
    }

    /**
     * Colormap in range 0 -> 1.0 for curvature values.
     */
    private static final Color colorMapCurvature(double x)
    {
        if (x < 0.)
            x = 0.;
        if (x > 1.0)
            x = 1.0;

        float relhue, relsat, absolute = 1.0f;
        double temp;
        // This is the same remapping as colorMap, but it uses m_ColorMapCurvatureIntervals as the
        // source breakpoints. For example, x = 0.5 in [0.45, 0.55) becomes 0.5*0.07 + 0.75 =
        // 0.785.
        if (x < m_ColorMapCurvatureIntervals[0]) {
            x = x / m_ColorMapCurvatureIntervals[0] * m_ColorMapOldIntervals[0];
        }
        else {
            int n = m_ColorMapOldIntervals.length;
            for (int i = 1; i < n; i++) {
                if (x < m_ColorMapCurvatureIntervals[i]) {
                    x =
                        (x - m_ColorMapCurvatureIntervals[i - 1])
                            / (m_ColorMapCurvatureIntervals[i]
                                - m_ColorMapCurvatureIntervals[i - 1])
                            * (m_ColorMapOldIntervals[i]
                                - m_ColorMapOldIntervals[i - 1])
                            + m_ColorMapOldIntervals[i - 1];
                    break;
                }
            }
        }

        // This is the same hue and saturation rule as colorMap: hue 0.95 - x above 0.2, otherwise
        // hue 0.75 with saturation (5x)^3.
        if (x > 0.2) {
            relsat = 1.0f;
            temp = 0.75 - (x - 0.2);
            relhue = (float) temp;
            if (relhue < 0)
                relhue += 1.;
        }
        else {
            relhue = 0.75f;
            temp = x * 5.;
            relsat = (float) (temp * temp * temp);
        }
        return Color.getHSBColor(relhue, relsat, absolute);
    }

}
