package jvx.vector;

import java.util.Vector;

import jv.geom.PgElementSet;
import jv.geom.PgPointSet;
import jv.geom.PgVectorField;
import jv.number.PuDouble;
import jv.number.PuInteger;
import jv.object.PsConfig;
import jv.object.PsDebug;
import jv.object.PsObject;
import jv.project.PgGeometry;
import jv.project.PvDisplayIf;
import jv.vecmath.PdMatrix;
import jv.vecmath.PdVector;
import jv.vecmath.PiVector;
import jv.vecmath.PuReflect;
import jv.vecmath.PuVectorGeom;

import jvx.geom.PgVertexStar;
import jvx.project.PjWorkshop;
import jvx.util.PuPriorityQueue;

/**
 * Workshop to create vector fields on simplices and quadrilaterals.
 */
public class PwVectorField extends PjWorkshop {
    /**
     * Size of the center vertices in the display.
     */
    private static final double SINGULARITY_VERTEX_SIZE = 3.;

    /**
     * Call the parent constructor of this workshop.
     */
    public PwVectorField() {
        this(null);
    }

    /**
     * Call the parent constructor with a display for this workshop.
     *
     * @param param defines the display.
     */
    public PwVectorField(PvDisplayIf param) {
        super(PsConfig.getMessage(51090));
        m_centerIndex = new PuInteger(PsConfig.getMessage(54217), this);
        m_centerIndex.setEnabledConfigButton(false);
        m_slope = new PuDouble(PsConfig.getMessage(54218), this);
        m_slope2 = new PuDouble(PsConfig.getMessage(54218), this);
        m_principleA = new PuDouble(PsConfig.getMessage(54219), this);
        m_principleB = new PuDouble(PsConfig.getMessage(54220), this);
        m_angleExp = new PuDouble(PsConfig.getMessage(54179), this);
        m_centerInfluence = new PuDouble(PsConfig.getMessage(54307), this);
        m_angleStraight = new PuDouble(PsConfig.getMessage(54179), this);
        m_xStretch = new PuDouble(PsConfig.getMessage(54486), this);
        m_yStretch = new PuDouble(PsConfig.getMessage(54487), this);
        m_rotation = new PuDouble(PsConfig.getMessage(54488), this);
        m_sheer = new PuDouble(PsConfig.getMessage(54331), this);

        m_decay = new PuDouble(PsConfig.getMessage(54489), this);
        m_decInner = new PuDouble(PsConfig.getMessage(54490), this);
        m_zkFact = new PuDouble(PsConfig.getMessage(54225), this);
        m_power = new PuInteger(PsConfig.getMessage(54226), this);
        m_1_zkFact = new PuDouble(PsConfig.getMessage(54225), this);
        m_1_zkPower = new PuInteger(PsConfig.getMessage(54226), this);

        m_scale = new PuDouble(PsConfig.getMessage(54491), this);

        m_centers = new PgPointSet(3);
        setCenterGeometryProperties();
        m_centers.setParent(this);
        m_centerType = new PiVector(0);
        m_centerType.setName(PsConfig.getMessage(45051));
        int i = 0;
        do {
            m_parameters[i] = new PdVector(0);
            m_parameters[i].setName(PsConfig.getMessage(45052) + " " + (i + 1));
        } while (++i < NUM_PARAMS);

        setDisplay(param);

        if (getClass() == PwVectorField.class)
            init();
    }

    /**
     * Calculate the selected vector field from its saved copy and the contributions of all centers.
     */
    public void calculateVF() {
        if (m_centers == null) {
            PsDebug.warning("No centers.");
            return;
        }
        if (m_vf == null) {
            PsDebug.warning("No vector field selected.");
            return;
        }
        // The saved field may hold fewer vectors than the live one; vectors past saveSize start
        // from zero.
        int saveSize = m_saveVF.getNumVectors();
        int size = m_centers.getNumVertices();

        // The saved copy decides the base, so the live field is switched to it, on elements (1) or
        // on vertices (0).
        int newBase = m_saveVF.getBasedOn();
        if (m_vf.getBasedOn() != newBase) {
            m_vf.setBasedOn(newBase);
            if (newBase == 1)
                m_vf.setGeometry(m_elemSet);
            else
                m_vf.setGeometry(m_pointSet);
        }
        int numVectors = m_vf.getNumVectors();

        // An empty field needs no work, and the loops below would read nothing.
        if (numVectors < 1)
            return;

        PdVector[] vertices = m_pointSet.getVertices();
        PiVector[] elements = null;
        PdVector[] elemNormals = null;
        PdVector[] vertexNormals = null;
        if (m_elemSet != null) {
            elements = m_elemSet.getElements();
            elemNormals = m_elemSet.getElementNormals();
            vertexNormals = m_elemSet.getVertexNormals();
        }
        PdVector[] vectors = m_vf.getVectors();
        PdVector[] myvec = m_saveVF.getVectors();
        PdVector evec = new PdVector(m_dim);
        PdVector tmp = new PdVector(m_dim);
        PdVector point = null;
        PdVector normal = null;
        for (int i = 0; i < numVectors; i++) {
            // reset vectors
            if (i < saveSize)
                vectors[i].copy(myvec[i]);
            else
                vectors[i].setConstant(0.);

            if (newBase == 0) {
                point = vertices[i];
                if (vertexNormals != null)
                    normal = vertexNormals[i];
            } else if (newBase == 1) {
                // For element based fields the evaluation point is the element centroid; for a
                // triangle that is the sum of its three vertices divided by 3.
                point = new PdVector(m_dim);
                int vs = elements[i].getSize();
                for (int j = 0; j < vs; j++)
                    point.add(vertices[elements[i].getEntry(j)]);
                point.multScalar(1. / vs);
                if (elemNormals != null)
                    normal = elemNormals[i];

            }
            // The normal is normalized in place in the geometry's own array, because projection
            // and cross products expect unit length.
            if (normal != null)
                normal.normalize();

            // make tangential forces
            if (m_bMakeTangential && m_dim > 2)
                PuVectorGeom.projectOntoPlane(vectors[i], normal);

            // for each center
            for (int j = 0; j < size; j++) {
                double x, y, u, v, slope, force2, sq2;
                PdVector center = m_centers.getVertex(j);
                switch (m_centerType.getEntry(j)) {
                    case TYPE_ROTATION:
                        tmp.sub(center, point);
                        if (m_dim > 2) {
                            // The decay width is floored at 1e-4 to keep the division in the
                            // exponent finite.
                            slope = Math.max(m_parameters[P_PRINCA].getEntry(j), 1.e-4);
                            // The rotational strength falls off as exp(-2 r / a); with a = 2 and r
                            // = 1 the factor is exp(-1), about 0.37.
                            force2 = -2. * tmp.length() / slope;
                            tmp.multScalar(Math.exp(force2));
                            if (m_bMakeTangential && m_elemSet != null)
                                PuVectorGeom.projectOntoPlane(tmp, normal);
                            tmp.multScalar(m_parameters[P_SLOP].getEntry(j));
                            if (m_elemSet != null)
                                evec.cross(normal, tmp);
                            else
                                evec.cross(center, tmp);
                            // The cross product is rescaled to the length of the radial vector, so
                            // a non-unit or tilted axis does not change the strength.
                            evec.setLength(tmp.length());

                        } else {
                            slope = m_parameters[P_PRINCA].getEntry(j);
                            force2 = slope * slope;
                            // Squared principal axes are clamped at 1e-10 so the Gaussian exponent
                            // never divides by zero.
                            if (force2 < 1.e-10)
                                force2 = 1.e-10;
                            slope = m_parameters[P_PRINCB].getEntry(j);
                            sq2 = slope * slope;
                            if (sq2 < 1.e-10)
                                sq2 = 1.e-10;
                            slope = m_parameters[P_SLOP].getEntry(j);
                            double e = Math.sqrt(Math.exp(1.0));
                            double angle = m_parameters[P_ANGEXP].getEntry(j) / 180. * Math.PI;
                            double sa = Math.sin(angle);
                            double sb = Math.cos(angle);
                            // In two dimensions tmp has not been set for this center yet, so u and
                            // v come from whatever tmp held before, not from the center offset.
                            x = tmp.getEntry(0);
                            y = tmp.getEntry(1);
                            // u and v are the offset in axes rotated by the ANGEXP angle, given in
                            // degrees and turned into radians.
                            u = x * sb + y * sa;
                            v = y * sb - x * sa;
                            double f = Math.exp(-0.5 * (u * u / force2 + v * v / sq2));
                            // This is the rotated gradient of an anisotropic Gaussian, scaled so
                            // that at equal axes the peak strength is set by the slope.
                            evec.setEntry(0, -0.5 * e * slope * (force2 + sq2)
                                    * (u * sa / force2 + v * sb / sq2) * f);
                            evec.setEntry(1, 0.5 * e * slope * (force2 + sq2)
                                    * (u * sb / force2 - v * sa / sq2) * f);
                        }
                        vectors[i].add(evec);
                        break;
                    case TYPE_GRADIENT:
                        // The gradient decay rate is fixed at 0.15, so the force falls as exp(-0.3
                        // r); at r = 1 that is about 0.74.
                        force2 = 0.15;
                        tmp.sub(center, point);
                        force2 = -2. * tmp.length() * force2;
                        tmp.multScalar(Math.exp(force2));
                        if (m_bMakeTangential && m_dim > 2 && m_elemSet != null)
                            PuVectorGeom.projectOntoPlane(tmp, normal);
                        slope = m_parameters[P_SLOP2].getEntry(j);
                        tmp.multScalar(slope);
                        vectors[i].add(tmp);
                        break;
                    case TYPE_STRAIGHT:
                        if (m_dim > 2) {
                            tmp.copy(center);
                            if (m_bMakeTangential && m_elemSet != null)
                                PuVectorGeom.projectOntoPlane(tmp, normal);
                            // Very short directions are not normalized, which avoids dividing by a
                            // length near zero where the center projects to nothing.
                            if (tmp.length() > 1.e-10)
                                tmp.normalize();
                        } else {
                            force2 = m_parameters[P_ANGSTR].getEntry(j)
                                    / 180. * Math.PI;
                            tmp.setEntry(0, Math.cos(force2));
                            tmp.setEntry(1, Math.sin(force2));
                        }
                        force2 = m_parameters[P_INFL].getEntry(j);
                        tmp.multScalar(force2);
                        vectors[i].add(tmp);
                        break;
                    case TYPE_LINEAR:
                        if (m_dim == 2) {
                            tmp.sub(point, center);
                            x = tmp.getEntry(0);
                            y = tmp.getEntry(1);
                            slope = m_parameters[P_DECAY].getEntry(j);
                            // The Gaussian decay starts only outside the inner radius DECINNER;
                            // inside it the factor stays 1.
                            force2 = Math.sqrt(x * x + y * y) - m_parameters[P_DECINNER].getEntry(j);
                            if (force2 < 0.)
                                force2 = 0.;
                            // With decay 1 and a distance of 2 beyond the inner radius, the factor
                            // is exp(-2), about 0.14.
                            force2 = Math.exp(-slope * force2 * force2 / 2.);
                            u = x * force2;
                            v = y * force2;
                            double rotation = m_parameters[P_ROTATION].getEntry(j);
                            double sheer = m_parameters[P_SHEER].getEntry(j);
                            // The x part combines stretch, rotation and shear; with rotation equal
                            // to shear their v terms cancel.
                            evec.setEntry(
                                    0,
                                    m_parameters[P_XSTRETCH].getEntry(j) * u - rotation * v
                                            + sheer * v);
                            evec.setEntry(1, m_parameters[P_YSTRETCH].getEntry(j)
                                    * v + rotation * u);
                            vectors[i].add(evec);
                        }
                        break;
                    case TYPE_Z_K:
                        if (m_dim == 2) {
                            tmp.sub(center, point);
                            // The offset is scaled by 1/8 and the y sign flipped, which takes the
                            // complex conjugate before raising the power.
                            x = tmp.getEntry(0) / 8.;
                            y = -tmp.getEntry(1) / 8.;
                            // A stored power p gives the derivative of z^p: coefficient p times
                            // z^(p-1).
                            int power = (int) m_parameters[P_POWER].getEntry(j) - 1;
                            // For p = 1 the derivative is the constant 1, and FACT is not applied.
                            if (power == 0) {
                                x = 1.;
                                y = 0;
                            } else if (power >= 0) {
                                // Each step multiplies by z; with power 3 the loop runs twice,
                                // giving z^3 from z.
                                u = x;
                                v = y;
                                for (int k = 1; k < power; k++) {
                                    slope = y;
                                    y = x * v + slope * u;
                                    x = x * u - slope * v;
                                }
                                slope = m_parameters[P_ZKFACT].getEntry(j);
                                x = x * (power + 1) * slope;
                                y = y * (power + 1) * slope;
                            } else {
                                // Powers below 1 contribute nothing.
                                x = 0;
                                y = 0;
                            }
                            evec.setEntry(0, x);
                            evec.setEntry(1, y);
                            vectors[i].add(evec);
                        }
                        break;
                    case TYPE_1_Z_K:
                        if (m_dim == 2) {
                            tmp.sub(center, point);
                            x = tmp.getEntry(0);
                            y = tmp.getEntry(1);
                            // The stored power k is raised by one, so zero gives a power of 1 and
                            // a zero factor, meaning no contribution.
                            int power = (int) m_parameters[P_1_ZKPOWER].getEntry(j) + 1;
                            if (power >= 1) {
                                u = x * x + y * y;
                                force2 = u;
                                for (int k = 1; k < power; k++)
                                    force2 *= u;
                                // Points at the center add nothing, which keeps the 1/|z|
                                // singularity finite.
                                if (force2 < 1.e-10) {
                                    x = 0.;
                                    y = 0.;
                                } else {
                                    u = x;
                                    v = y;
                                    for (int k = 1; k < power; k++) {
                                        slope = y;
                                        y = x * v + slope * u;
                                        x = x * u - slope * v;
                                    }
                                    slope = m_parameters[P_1_ZKFACT].getEntry(j);
                                    x = x * (-(power - 1) * slope / force2);
                                    y = y * (-(power - 1) * slope / force2);
                                }
                            } else {
                                x = 0.;
                                y = 0.;
                            }
                            evec.setEntry(0, x);
                            evec.setEntry(1, y);
                            vectors[i].add(evec);
                        }
                        break;
                }
            }
            // The scale multiplies the sum of base and centers, so a scale of 0 clears the field.
            vectors[i].multScalar(m_scale.getValue());
        }
    }

    /**
     * Clear all centers. Arrays of center parameters are shortened.
     */
    public void clearCenter() {
        if (m_centers == null) {
            PsDebug.warning("No centers.");
            return;
        }
        // Parameter vectors are emptied together with the centers, keeping one entry per center in
        // every array.
        m_centers.setNumVertices(0);
        m_centerType.setSize(0);
        int i = 0;
        do {
            m_parameters[i].setSize(0);
        } while (++i < NUM_PARAMS);
        // With no centers left the index spinner is fixed at 0.
        m_centerIndex.setBounds(0, 0, 0, 0);
    }

    /**
     * Overwrite the entries in the given vector field with new normalized entries. If the given vector field is null, do
     * nothing.
     *
     * @param vf is the vector field to be normalized
     */
    public static void normalizeVectorField(PgVectorField vf) {
        if (vf == null)
            return;
        int n = vf.getNumVectors();
        PdVector[] vectors = vf.getVectors();
        for (int i = 0; i < n; i++)
            vectors[i].normalize();
    }

    /**
     * Fix the selected vector field, so that the current state is saved in the internal field copy. This can be used to
     * avoid changes by pressing cancel.
     */
    public void fixVF() {
        if (m_vf == null)
            return;
        if (m_saveVF == null) {
            // The copy is created lazily, on the first fix while a field is selected.
            m_saveVF = new PgVectorField(m_dim);
            m_saveVF.setGeometry(m_pointSet);
        }
        m_saveVF.copy(m_vf);
        // After fixing, the centers are already part of the saved field, so they are cleared and
        // the scale reset to 1 to avoid applying them twice.
        clearCenter();
        m_scale.setValue(1.);
    }

    /**
     * Set influence of the center with the given index.
     */
    public void setCenterInfluence(int index, double infl) {
        int size = m_centers.getNumVertices();
        // Parameter indices are zero based here, unlike m_centerIndex which counts from 1.
        if (index < 0 || !(size > index)) {
            PsDebug.warning("Invalid center index = " + index + ".");
            return;
        }
        m_parameters[P_INFL].setEntry(index, infl);
    }

    /**
     * Update event coming from the parameters or any other Pu object, this workshop has registered to.
     */
    public boolean update(Object event) {
        // Events caused by this workshop's own updates are ignored, which stops recursion through
        // the center geometry and spinner.
        if (isUpdateSender()) {
            return true;
        }
        if (event == null) {
            return super.update(event);
        }
        // cIndex counts from 1; 0 means no center is selected, and every parameter write below is
        // skipped then.
        int cIndex = m_centerIndex.getValue();

        if (event == this) {
            // The sender flag is set before updating the children, so their echoes return early at
            // the top.
            this.setUpdateSender(true);
            if (m_centers != null)
                m_centers.update(m_centers);
            if (m_centerIndex != null)
                m_centerIndex.update(m_centerIndex);
            if (m_vf != null) {
                calculateVF();
            }
            this.setUpdateSender(false);

        } else if (event == m_centers) {
            // The center geometry changed, for example by picking, so the parameter arrays are
            // resized before recalculating.
            adaptParametersToSize();
        } else if (event == m_centerIndex) {
            setUpdateSender(true);
            // The spinner counts from 1 while selectCenter takes a zero based index.
            int id = m_centerIndex.getValue() - 1;
            selectCenter(id);
            m_centers.update(m_centers);
            setUpdateSender(false);
        } else if (event == m_centerInfluence) {
            if (cIndex > 0)
                m_parameters[P_INFL].setEntry(cIndex - 1,
                        m_centerInfluence.getValue());
        } else if (event == m_angleStraight && cIndex > 0) {
            if (cIndex > 0)
                m_parameters[P_ANGSTR]
                        .setEntry(cIndex - 1, m_angleStraight.getValue());
        } else if (event == m_slope) {
            if (cIndex > 0)
                if (cIndex > 0)
                    m_parameters[P_SLOP].setEntry(cIndex - 1, m_slope.getValue());
        } else if (event == m_principleA) {
            if (cIndex > 0)
                m_parameters[P_PRINCA].setEntry(cIndex - 1, m_principleA.getValue());
        } else if (event == m_principleB) {
            if (cIndex > 0)
                m_parameters[P_PRINCB].setEntry(cIndex - 1, m_principleB.getValue());
        } else if (event == m_angleExp) {
            if (cIndex > 0)
                m_parameters[P_ANGEXP].setEntry(cIndex - 1, m_angleExp.getValue());
        } else if (event == m_slope2) {
            if (cIndex > 0)
                m_parameters[P_SLOP2].setEntry(cIndex - 1, m_slope2.getValue());
        } else if (event == m_xStretch) {
            if (cIndex > 0)
                m_parameters[P_XSTRETCH].setEntry(cIndex - 1,
                        m_xStretch.getValue());
        } else if (event == m_yStretch) {
            if (cIndex > 0)
                m_parameters[P_YSTRETCH].setEntry(cIndex - 1,
                        m_yStretch.getValue());
        } else if (event == m_rotation) {
            if (cIndex > 0)
                m_parameters[P_ROTATION].setEntry(cIndex - 1,
                        m_rotation.getValue());
        } else if (event == m_sheer) {
            if (cIndex > 0)
                m_parameters[P_SHEER].setEntry(cIndex - 1, m_sheer.getValue());
        } else if (event == m_decay) {
            if (cIndex > 0)
                m_parameters[P_DECAY].setEntry(cIndex - 1, m_decay.getValue());
        } else if (event == m_decInner) {
            if (cIndex > 0)
                m_parameters[P_DECINNER].setEntry(cIndex - 1,
                        m_decInner.getValue());
        } else if (event == m_zkFact) {
            if (cIndex > 0)
                m_parameters[P_ZKFACT].setEntry(cIndex - 1, m_zkFact.getValue());
        } else if (event == m_power) {
            if (cIndex > 0)
                m_parameters[P_POWER].setEntry(cIndex - 1, m_power.getValue());
        } else if (event == m_1_zkFact) {
            if (cIndex > 0)
                m_parameters[P_1_ZKFACT]
                        .setEntry(cIndex - 1, m_1_zkFact.getValue());
        } else if (event == m_1_zkPower) {
            if (cIndex > 0)
                m_parameters[P_1_ZKPOWER].setEntry(cIndex - 1,
                        m_1_zkPower.getValue());
        } else if (event == m_scale) {
            // only a recalculation is needed
        } else
            return super.update(event);

        // Any accepted change recomputes the field from the saved copy, so parameter edits never
        // add up over time.
        if (m_vf != null)
            calculateVF();

        // The parent is told about this workshop, not the event, so listeners see one workshop
        // update.
        return super.update(this);
    }

    /**
     * Create fresh additional vector field based on currently set underlying geometry.
     */
    public void makeNewVF(int based_on) {
        if (m_pointSet == null) {
            PsDebug.warning("No geometry set.");
            return;
        }
        if (based_on == 1) {
            if (m_elemSet == null) {
                PsDebug.warning("No element set set.");
                return;
            }
        }
        PgVectorField vf = new PgVectorField(m_dim, based_on);
        // The object counter is used in the name so new fields can be told apart.
        vf.setName(PsConfig.getMessage(45053) + "[" + PsObject.getNumObjects() + "]");
        vf.setGeometry(m_pointSet);
        m_pointSet.addVectorField(vf);
        // Only the first field is selected automatically; later ones leave the selection as it is.
        if (m_pointSet.getNumVectorFields() == 1)
            setSelectedVF(0);
    }

    /**
     * Check whether vector field can be converted to other base.
     */
    public boolean isEnabledConvert() {
        return m_bAllowConvert;
    }

    /**
     * Overwrite the entries in the given vector field with entries being rotated in the tangent plane of the geometry on
     * which the vector field is defined. If the given vector field is null, do nothing.
     *
     * @param vf is the vector field to be rotated
     */
    public static void rotateVectorField(PgVectorField vf) {
        if (vf == null) {
            PsDebug.warning("missing vector field.");
            return;
        }
        PgPointSet geom = vf.getGeometry();
        if (geom == null) {
            PsDebug.warning("missing geometry of vector field.");
            return;
        }
        PdVector[] vectors;
        int m, i, n;
        n = geom.getDimOfVertices();
        int base = vf.getBasedOn();
        vectors = vf.getVectors();
        switch (n) {
            case 2:
                m = vf.getNumVectors();
                for (i = 0; i < m; i++) {
                    // In two dimensions (x, y) becomes (-y, x), a counterclockwise quarter turn.
                    vectors[i].set(-vectors[i].m_data[1], vectors[i].m_data[0]);
                }
                break;

            case 3:
                if (base == 1) {
                    if (!(geom instanceof PgElementSet)) {
                        return;
                    }
                    PgElementSet emes = (PgElementSet) geom;
                    m = emes.getNumElements();
                    emes.assureElementNormals();
                    PdVector[] enmls = emes.getElementNormals();
                    for (i = 0; i < m; i++) {
                        // Crossing with the unit normal turns a tangent vector by 90 degrees in
                        // the tangent plane.
                        vectors[i].cross(enmls[i], vectors[i]);
                    }
                } else {
                    m = geom.getNumVertices();
                    geom.assureVertexNormals();
                    PdVector[] vnmls = geom.getVertexNormals();
                    for (i = 0; i < m; i++) {
                        vectors[i].cross(vnmls[i], vectors[i]);
                    }
                }
                break;
            default:
                // Only two and three dimensional vertices are handled.
                PsDebug.warning("void dimension of vertices, cannot rotate, dim="
                        + n);
                return;
        }
    }

    /**
     * Overwrite the entries in the given vector field with entries being rotated around the normal vectors by the given
     * angle. If the given vector field is null, do nothing.
     *
     * @param vf is the vector field to be rotated.
     * @param angle is the angle describing the rotation.
     */
    public static void rotateVectorField(PgVectorField vf, double angle) {
        if (vf == null)
            return;
        double cosfac = Math.cos(angle);
        double sinfac = Math.sin(angle);
        int m, i;
        PdVector tmp = new PdVector(3);
        int based_on = vf.getBasedOn();
        if (based_on == 1) {
            PgPointSet pSet = vf.getGeometry();
            if (pSet == null || !(pSet instanceof PgElementSet))
                return;
            PgElementSet eSet = (PgElementSet) pSet;
            if (eSet.getDimOfVertices() != 3)
                return;
            m = eSet.getNumElements();
            eSet.assureElementNormals();
            PdVector[] enmls = eSet.getElementNormals();
            PdVector[] entries = vf.getVectors();
            for (i = 0; i < m; i++) {
                tmp.cross(enmls[i], entries[i]);
                // The result is cos(a) v + sin(a) (n x v), a rotation by a about n for tangent v.
                entries[i].blend(cosfac, entries[i], sinfac, tmp);
            }
        } else {
            PgPointSet pSet = vf.getGeometry();
            // A missing geometry is not checked on the vertex branch, unlike the element branch.
            if (pSet.getDimOfVertices() != 3)
                return;
            m = pSet.getNumVertices();
            pSet.assureVertexNormals();
            PdVector[] vnmls = pSet.getVertexNormals();
            PdVector[] entries = vf.getVectors();
            for (i = 0; i < m; i++) {
                tmp.cross(vnmls[i], entries[i]);
                entries[i].blend(cosfac, entries[i], sinfac, tmp);
            }
        }
    }

    /**
     * Adapt the sizes of the center type and parameter arrays to the number of centers, and make the first tagged center
     * the selected one.
     */
    private void adaptParametersToSize() {

        // Grown arrays get default values only for the new entries; old centers keep their
        // parameters.
        if (m_centers.getNumVertices() > m_centerType.getSize()) {
            int startSize = m_centerType.getSize();
            int size = m_centers.getNumVertices();
            m_centerType.setSize(size);
            int i = 0;
            do {
                m_parameters[i].setSize(size);
            } while (++i < NUM_PARAMS);

            for (i = startSize; i < size; i++) {
                // New centers are labelled from 1, matching the spinner.
                m_centers.getVertex(i).setName("" + (i + 1));
                m_centerType.setEntry(i, TYPE_ROTATION);
                int j = 0;
                do {
                    m_parameters[j].setEntry(i, P_DEF_VALUES[j]);
                } while (++j < NUM_PARAMS);
            }
            m_centerIndex.setBounds(1, size, 1, 2);
        } else if (m_centers.getNumVertices() < m_centerType.getSize()) {
            int size = m_centers.getNumVertices();
            m_centerType.setSize(size);
            int i = 0;
            do {
                m_parameters[i].setSize(size);
            } while (++i < NUM_PARAMS);
            // Shrinking keeps the first entries, so this is only right when centers were removed
            // from the end.
            m_centerIndex.setBounds(1, size, 1, 2);
        }

        // Select the first tagged center.
        int numVectors = m_centers.getNumVertices();
        int oldIndex = m_centerIndex.getValue();

        for (int i = 0; i < numVectors; i++) {
            // Tag 11 marks centers tagged in the display; the first one becomes the selected
            // center, under tag 1.
            if (!m_centers.hasTagVertex(i, 11)) {
                continue;
            }
            // If the tagged center is already selected, nothing changes.
            if (oldIndex == i + 1) {
                break;
            }
            if (oldIndex > 0 && oldIndex <= numVectors) {
                m_centers.clearTagVertex(oldIndex - 1, 1);
            }
            m_centers.setTagVertex(i, 1);
            m_centerIndex.setValue(i + 1);
            break;
        }
    }

    /**
     * Add a center of the given type at a random position. Its parameters get the default values.
     */
    public void addCenter(int type) {
        if (m_centers == null) {
            PsDebug.warning("missing centers.");
            return;
        }
        PdVector center = new PdVector(m_dim);
        // A random point on the diagonal between 0 and 0.5 in every coordinate.
        center.setConstant(Math.random() / 2.);
        center.setName("" + (m_centers.getNumVertices() + 1));
        m_centers.addVertex(center);
        int size = m_centers.getNumVertices();
        m_centerType.setSize(size);
        m_centerType.setEntry(size - 1, type);
        int i = 0;
        do {
            m_parameters[i].setSize(size);
            m_parameters[i].setEntry(size - 1, P_DEF_VALUES[i]);
        } while (++i < NUM_PARAMS);
        m_centerIndex.setBounds(1, size, 1, 2);
        // The first center added is selected automatically so the parameter panel has a target.
        if (m_centers.getNumVertices() == 1)
            selectCenter(0);
    }

    /**
     * Add a center of the given type at a random position. All its parameters are set to the given influence.
     */
    public void addCenter(int type, double influence) {
        if (m_centers == null) {
            PsDebug.warning("No centers.");
            return;
        }
        PdVector center = new PdVector(m_dim);
        center.setConstant(Math.random() / 2.);
        center.setName("" + (m_centers.getNumVertices() + 1));
        m_centers.addVertex(center);
        int size = m_centers.getNumVertices();
        m_centerType.setSize(size);
        m_centerType.setEntry(size - 1, type);
        int i = 0;
        do {
            m_parameters[i].setSize(size);
            // Every parameter gets the same value, including type specific ones such as powers and
            // angles.
            m_parameters[i].setEntry(size - 1, influence);
        } while (++i < NUM_PARAMS);
        m_centerIndex.setBounds(1, size, 1, 2);
        if (m_centers.getNumVertices() == 1)
            selectCenter(0);
    }

    /**
     * Add a center to the selected vector field.
     *
     * @param position is the position of the new center.
     * @param type is the sort of function of the new center.
     * @param influence is the value assigned to all parameters of the new center.
     */
    public void addCenter(PdVector position, int type, double influence) {
        if (m_centers == null) {
            PsDebug.warning("No centers.");
            return;
        }
        PdVector center = new PdVector(m_dim);
        center.copy(position);
        center.setName("" + (m_centers.getNumVertices() + 1));
        m_centers.addVertex(center);
        int size = m_centers.getNumVertices();
        m_centerType.setSize(size);
        m_centerType.setEntry(size - 1, type);
        int i = 0;
        do {
            m_parameters[i].setSize(size);
            m_parameters[i].setEntry(size - 1, influence);
        } while (++i < NUM_PARAMS);
        m_centerIndex.setBounds(1, size, 1, 2);
        if (m_centers.getNumVertices() == 1)
            selectCenter(0);
    }

    /**
     * Add a center to the selected vector field.
     *
     * @param position is the position of the new center.
     * @param type is the sort of function of the new center.
     */
    public void addCenter(PdVector position, int type) {
        if (m_centers == null) {
            PsDebug.warning("missing centers.");
            return;
        }
        PdVector center = new PdVector(m_dim);
        center.copy(position);
        center.setName("" + (m_centers.getNumVertices() + 1));
        m_centers.addVertex(center);
        int size = m_centers.getNumVertices();
        m_centerType.setSize(size);
        m_centerType.setEntry(size - 1, type);
        int i = 0;
        do {
            m_parameters[i].setSize(size);
            m_parameters[i].setEntry(size - 1, P_DEF_VALUES[i]);
        } while (++i < NUM_PARAMS);
        m_centerIndex.setBounds(1, size, 1, 2);
        if (m_centers.getNumVertices() == 1)
            selectCenter(0);
    }

    /**
     * Convert the given vector field to the other base: if vertex based then element based or the other way round. Fails
     * if corresponding geometry is not a PgElementSet.
     */
    protected void convertToOtherBase(PgVectorField vf) {
        if (vf == null) {
            PsDebug.warning("missing vector field");
            return;
        }
        if (vf.getBasedOn() == PgVectorField.ELEMENT_BASED) {
            // convert based on elements to based on vertices
            vf.copy(getInterpolatedVertexBased(vf, null));
        } else {
            // convert based on vertices to based on elements
            if (!(vf.getGeometry() instanceof PgElementSet)) {
                PsDebug.warning("geometry is not an element set");
                return;
            }
            vf.copy(getInterpolatedElementBased(vf, null));
        }
    }

    /**
     * Turn projection of the vector field onto the tangential plane on or off.
     *
     * @param onOff is the boolean to turn tangential projection on or off.
     */
    public void setMakeTangential(boolean onOff) {
        m_bMakeTangential = onOff;
    }

    /**
     * Get number of currently set centers.
     */
    public int getNumCenters() {
        // -1 tells callers that there is no center geometry at all, as opposed to zero centers.
        if (m_centers == null)
            return -1;
        return m_centers.getNumVertices();
    }

    /**
     * Cancel any interaction but return the state of vector field as it was, before editing by current workshop was
     * started.
     */
    public void cancel() {
        if (m_saveVF != null)
            m_vf.copy(m_saveVF);
        super.cancel();
    }

    /**
     * Get the vector field index of the currently selected vector field in the corresponding pointset.
     */
    public int getSelectedVFIndex() {
        if (m_pointSet == null)
            return -1;
        return m_pointSet.getIndexOfVectorField(m_pointSet.getSelectedVectorField());
    }

    /**
     * Close this Workshop cleanly. Call close(); in case you override this procedure.
     */
    public void close() {
        if (m_centers != null) {
            clearCenter();
            if (m_disp != null) {
                // The center geometry belongs to this workshop, so it is taken out of the display
                // before references are dropped.
                m_disp.removeGeometry(m_centers);
                m_disp.update(m_disp);
            }
        }
        m_disp = null;
        m_saveVF = null;
        m_vf = null;
        m_elemSet = null;
        m_pointSet = null;
        super.close();
    }

    /**
     * Set display in which this workshop is working. This workshop supports only one display at a time.
     */
    public void setDisplay(PvDisplayIf disp) {
        // Only one display holds the centers; they are removed from the old one before moving.
        if (m_disp != null) {
            if (m_centers != null)
                m_disp.removeGeometry(m_centers);
        }
        super.setDisplay(disp);
        m_disp = disp;
        if (m_disp != null) {
            if (m_centers != null) {
                m_disp.addGeometry(m_centers);
                m_disp.selectGeometry(m_centers);
            }
        }
    }

    /**
     * Reset any parameters or settings of this Workshop.
     */
    public void reset() {
    }

    /**
     * Creates an element based vector field from a vertex based vector field by interpolation. The geometry of both
     * vector fields is a surface (2-manifold) geometry. The element set of the vector field to be returned has once for
     * each element an entry which is the average of the entries in the vertices forming this element. If the given
     * vector field is element based, a copy is returned. If the geometry is not an element set, null is returned. If the
     * target vector field is null, a new vector field is created and returned. Else the target field is filled with the
     * entries.
     *
     * @param vf is the vector field to be interpolated.
     * @param target is the element based target vector field, null if a new field shall be created for return.
     * @return new element based vector field.
     */
    public static PgVectorField getInterpolatedElementBased(PgVectorField vf, PgVectorField target) {
        PgPointSet geom = vf.getGeometry();
        if (!(geom instanceof PgElementSet)) {
            PsDebug.warning("underlying geometry of vector field is no element set");
            return null;
        }
        PgElementSet eset = (PgElementSet) geom;
        int based_on = vf.getBasedOn();
        int dim = vf.getDimOfVectors();
        PdVector[] in = vf.getVectors();
        if (target == null) {
            target = new PgVectorField(dim);
            target.setName(PsConfig.getMessage(45054) + " " + vf.getName());
        }
        if (based_on == 1) {
            target.copy(vf);
            return target;
        }
        target.setBasedOn(PgVectorField.ELEMENT_BASED);
        target.setGeometry(eset);
        int num = eset.getNumElements();
        PiVector[] el = eset.getElements();
        for (int i = 0; i < num; i++) {
            // Each element gets the plain average of its vertex vectors; a triangle divides the
            // sum by 3.
            PdVector vec = new PdVector(dim);
            vec.setConstant(0);
            int size = el[i].getSize();
            for (int j = 0; j < size; j++)
                vec.add(in[el[i].getEntry(j)]);
            vec.multScalar(1. / size);
            target.setVector(i, vec);
        }
        return target;
    }

    /**
     * Creates a vertex based vector field from an element based vector field by area weighted averaging. The geometry
     * of both vector fields is a surface (2-manifold) geometry. If the given vector field is vertex based, a copy is
     * returned. If the geometry is not an element set, null is returned. If the target vector field is null, a new
     * vector field is created and returned. Otherwise the entries are simply written into the existing one.
     *
     * @param vf is the vector field to be converted.
     * @param target is the vertex based target vector field, null if a new field shall be created for return.
     * @return new vertex based vector field.
     */
    public static PgVectorField getInterpolatedVertexBased(PgVectorField vf, PgVectorField target) {
        PgPointSet geom = vf.getGeometry();
        if (!(geom instanceof PgElementSet)) {
            PsDebug.warning("underlying geometry of vector field is no element set");
            return null;
        }
        PgElementSet eset = (PgElementSet) geom;
        int based_on = vf.getBasedOn();
        int dim = vf.getDimOfVectors();
        PdVector[] in = vf.getVectors();
        if (target == null) {
            target = new PgVectorField(dim);
            target.setName(PsConfig.getMessage(45054) + " " + vf.getName());
        }

        if (based_on == 0) {
            target.copy(vf);
            return target;
        }
        target.setBasedOn(PgVectorField.VERTEX_BASED);
        target.setGeometry(eset);

        int n = eset.getNumVertices();
        PgVertexStar vstar = new PgVertexStar();
        PdVector tmp = new PdVector(dim);
        for (int i = 0; i < n; i++) {
            PdVector vec = new PdVector(dim);
            vec.setConstant(0);
            // The vertex star gives the elements around vertex i, and their vectors are averaged
            // weighted by area.
            vstar.makeVertexStar(eset, i, -1);
            PiVector el = vstar.getElement();
            int size = el.getSize();
            double area = 0;
            double tmparea;
            for (int j = 0; j < size; j++) {
                int elid = el.m_data[j];
                tmparea = eset.getAreaOfElement(elid);
                tmp.copy(in[elid]);
                tmp.multScalar(tmparea);
                vec.add(tmp);
                area += tmparea;
            }
            // Vertices with no incident area stay at zero instead of dividing by zero.
            if (area > 0)
                vec.multScalar(1. / area);
            target.setVector(i, vec);
        }
        return target;
    }

    /**
     * Orients two given eigenvector fields consistently on a 3-dimensional surface by swapping and flipping vectors.
     *
     * @param vInv are the given eigenvectors.
     * @param geom is the geometry on which a vector field should be calculated.
     */
    public static PdVector[][] vectorFieldFromEigenVectors(PdVector[][] vInv, PgElementSet geom) {
        if (geom == null) {
            PsDebug.warning("Given geometry is null. No action.");
            return vInv;
        }
        int nv = geom.getNumVertices();
        if (vInv.length < 2 || vInv[0].length < nv || vInv[1].length < nv) {
            PsDebug.warning("Given vectors do not have the necessary size.");
            return vInv;
        }
        PiVector[] elements = geom.getElements();
        PiVector[] neighbours = geom.getNeighbours();
        int ne = geom.getNumElements();
        int i, j, k, l;

        PdVector tmp = new PdVector(3);
        // Information, whether the eigenvectors have to be permuted
        boolean[] permute = new boolean[nv];
        // Eigenvectors of a neighbour rotated into the tangent plane of a vertex
        PdVector[] rotated = PdVector.realloc(null, 2, 3);
        PdMatrix tmpMatr = new PdMatrix(3);

        // Adjacent vertices of each vertex.
        Vector[] vv = new Vector[nv];
        for (i = 0; i < nv; i++)
            vv[i] = new Vector(6, 6);

        // Creates graph of the surface geometry.
        for (i = 0; i < ne; i++) {
            int s = elements[i].getSize();
            for (j = 0; j < s; j++) {
                // Each shared edge is visited from both of its elements; keeping only the side
                // whose neighbour index is not larger adds it once. A boundary edge has a negative
                // neighbour and is always kept.
                if (neighbours[i].m_data[j] <= i) {
                    // The edge opposite local vertex j joins the next two vertices of the element,
                    // cyclically; for a triangle with j = 0 these are local vertices 1 and 2.
                    int nb1 = elements[i].m_data[(j + 1) % s];
                    int nb2 = elements[i].m_data[(j + 2) % s];
                    vv[nb1].addElement(new Integer(nb2));
                    vv[nb2].addElement(new Integer(nb1));
                }
            }
        }

        PiVector[] graph = new PiVector[nv];
        for (i = 0; i < nv; i++) {
            int s = vv[i].size();
            graph[i] = new PiVector(s);
            for (j = 0; j < s; j++) {
                graph[i].m_data[j] = ((Integer) vv[i].elementAt(j)).intValue();
            }
        }

        // Dijkstra-like traversal building a spanning forest that prefers long eigenvectors.
        boolean[] mark = new boolean[nv];
        int[] root = new int[nv];
        int[] parent = new int[nv];
        int vertexCount = 0;
        PuPriorityQueue queue = new PuPriorityQueue(nv);
        queue.enqueue(0, 0);
        parent[0] = -1;
        while (vertexCount < nv) {
            k = queue.extractMin();
            // An empty queue with vertices left means the graph has several components; the first
            // unmarked vertex becomes the root of the next tree.
            if (k == -1) {
                // start a new component
                for (j = 0; j < nv; j++) {
                    if (!mark[j]) {
                        queue.enqueue(j, 0);
                        // A component root is its own parent, unlike vertex 0 whose parent is -1;
                        // later loops start at visit order 1, so vertex 0 is never looked up as a
                        // child.
                        parent[j] = j;
                        break;
                    }
                }
                continue;
            }
            // root holds vertices in visit order, so every parent appears before its children and
            // the later passes can copy orientation down the tree.
            root[vertexCount++] = k;
            mark[k] = true;
            int num = graph[k].getSize();
            for (i = 0; i < num; i++) {
                int uc = graph[k].m_data[i];
                if (!mark[uc]) {
                    // Keys are negated lengths so that extractMin takes the edge whose shorter
                    // eigenvector is longest first, building a maximum spanning forest over
                    // reliable vectors.
                    double dist = -Math.min(vInv[0][k].length(),
                            vInv[0][uc].length());
                    if (queue.isElement(uc)) {
                        if (queue.getKey(uc) > dist) {
                            queue.decreaseKey(uc, dist);
                            parent[uc] = k;
                        }
                    } else {
                        queue.enqueue(uc, dist);
                        parent[uc] = k;
                    }
                }
            }
        }

        // Uses the calculated root and parents to assign a common order
        // of the eigenvectors.
        geom.makeVertexNormals();
        PdVector[] vNormals = geom.getVertexNormals();
        PdVector[][] vInv0_r = new PdVector[2][];
        vInv0_r[0] = PdVector.realloc(null, nv, 3);
        vInv0_r[1] = PdVector.realloc(null, nv, 3);

        for (j = 0; j < 2; j++) {
            // bring all vectors in a unified representation
            for (i = 0; i < nv; i++) {
                vInv0_r[j][i].copyArray(vInv[j][i]);
                vInv0_r[j][i].normalize();
            }

        }
        // Starting at 1 skips the first root. Roots of later components have themselves as parent,
        // so they are compared against their own vectors.
        for (i = 1; i < nv; i++) {
            j = root[i];
            k = parent[j];

            // The parent's vectors are rotated about the cross product of the two normals so they
            // lie in this vertex's tangent plane before being compared.
            tmp.cross(vNormals[k], vNormals[j]);
            PuReflect.makeRotation(tmpMatr, tmp,
                    PdVector.angleWithOrientation(vNormals[k], vNormals[j], tmp));
            rotated[0].leftMultMatrix(tmpMatr, vInv0_r[0][k]);
            rotated[1].leftMultMatrix(tmpMatr, vInv0_r[1][k]);

            double eigenDist;
            double eigenDist2;
            // If the parent is already permuted, the roles of the two sums swap, so the child
            // follows the parent's permuted pairing.
            if (permute[k]) {
                eigenDist = Math.abs(PdVector.dot(vInv0_r[0][j], rotated[0]))
                        + Math.abs(PdVector.dot(vInv0_r[1][j], rotated[1]));
                eigenDist2 = Math.abs(PdVector.dot(vInv0_r[1][j], rotated[0]))
                        + Math.abs(PdVector.dot(vInv0_r[0][j], rotated[1]));
            } else {
                eigenDist2 = Math.abs(PdVector.dot(vInv0_r[0][j], rotated[0]))
                        + Math.abs(PdVector.dot(vInv0_r[1][j], rotated[1]));
                eigenDist = Math.abs(PdVector.dot(vInv0_r[1][j], rotated[0]))
                        + Math.abs(PdVector.dot(vInv0_r[0][j], rotated[1]));
            }
            if (eigenDist > eigenDist2) {
                permute[j] = true;
            }
        }

        // Caps the smoothing sweeps at one tenth of the element count, but never fewer than 50, so
        // that oscillating toggles still end.
        int maxIt = Math.max(ne / 10, 50);

        // Toggle permutation of a vertex while it fits its neighbours better.
        boolean present = true;
        int iter = 0;
        // Each sweep flips a vertex's pairing when the swapped pairing matches its rotated
        // neighbours better, and stops once a sweep changes nothing.
        while (present && iter < maxIt) {
            present = false;
            iter++;
            for (i = 0; i < nv; i++) {
                int ss = graph[i].getSize();
                int pj, nj;
                if (permute[i]) {
                    pj = 1;
                    nj = 0;
                } else {
                    pj = 0;
                    nj = 1;
                }
                double currDist = 0;
                double permDist = 0;
                for (k = 0; k < ss; k++) {
                    int nb = graph[i].m_data[k];
                    int pnb, npnb;
                    if (permute[nb]) {
                        pnb = 1;
                        npnb = 0;
                    } else {
                        pnb = 0;
                        npnb = 1;
                    }
                    tmp.cross(vNormals[nb], vNormals[i]);
                    PuReflect.makeRotation(tmpMatr, tmp,
                            PdVector.angleWithOrientation(vNormals[nb],
                                    vNormals[i], tmp));

                    rotated[0].leftMultMatrix(tmpMatr, vInv0_r[0][nb]);
                    rotated[1].leftMultMatrix(tmpMatr, vInv0_r[1][nb]);

                    // same vectors of neighbour
                    currDist += Math.abs(PdVector.dot(vInv0_r[pj][i], rotated[pnb]))
                            + Math.abs(PdVector.dot(vInv0_r[nj][i], rotated[npnb]));
                    // opposite vectors of neighbour
                    permDist += Math.abs(PdVector.dot(vInv0_r[nj][i], rotated[pnb]))
                            + Math.abs(PdVector.dot(vInv0_r[pj][i], rotated[npnb]));
                }
                if (permDist > currDist) {
                    present = true;
                    permute[i] = !permute[i];
                }

            }
        }
        // Swap the eigenvectors of permuted vertices.
        for (i = 0; i < nv; i++) {
            if (permute[i]) {
                // The swap writes into the caller's vectors in place, and these same arrays are
                // returned.
                tmp.copyArray(vInv[0][i]);
                vInv[0][i].copyArray(vInv[1][i]);
                vInv[1][i].copyArray(tmp);
            }
        }

        // Orient the vectors of each vertex like those of its parent.
        for (j = 1; j < nv; j++) {
            k = root[j];
            l = parent[k];
            tmp.cross(vNormals[l], vNormals[k]);
            PuReflect.makeRotation(tmpMatr, tmp,
                    PdVector.angleWithOrientation(vNormals[l], vNormals[k], tmp));
            rotated[0].leftMultMatrix(tmpMatr, vInv[0][l]);
            rotated[1].leftMultMatrix(tmpMatr, vInv[1][l]);

            // A negative dot with the parent's rotated vector means opposite sign, so the vector
            // is negated to match the parent.
            double dot = PdVector.dot(vInv[0][k], rotated[0]);
            if (dot < 0) {
                vInv[0][k].multScalar(-1.);
            }
            dot = PdVector.dot(vInv[1][k], rotated[1]);
            if (dot < 0) {
                vInv[1][k].multScalar(-1.);
            }

        }

        // The normalized copies are rebuilt because swapping and flipping changed vInv after they
        // were first filled.
        for (j = 0; j < 2; j++) {
            // bring all vectors in a unified representation
            for (i = 0; i < nv; i++) {
                vInv0_r[j][i].copyArray(vInv[j][i]);
                vInv0_r[j][i].normalize();
            }

        }
        PdVector[][] vecs;
        vecs = vInv;

        // Flip vectors pointing against the sum of their neighbours.
        present = true;
        iter = 0;
        while (present && iter < maxIt) {
            present = false;
            iter++;
            for (i = 0; i < nv; i++) {
                int ss = graph[i].getSize();
                double currDist = 0;
                double permDist = 0;

                for (k = 0; k < ss; k++) {
                    int nb = graph[i].m_data[k];

                    tmp.cross(vNormals[nb], vNormals[i]);
                    PuReflect.makeRotation(tmpMatr, tmp,
                            PdVector.angleWithOrientation(vNormals[nb],
                                    vNormals[i], tmp));

                    rotated[0].leftMultMatrix(tmpMatr, vInv0_r[0][nb]);
                    rotated[1].leftMultMatrix(tmpMatr, vInv0_r[1][nb]);

                    // Signed sums are used now: a negative total means the vector points against
                    // most of its neighbours.
                    currDist += PdVector.dot(vInv0_r[0][i], rotated[0]);
                    permDist += PdVector.dot(vInv0_r[1][i], rotated[1]);

                }
                if (currDist < 0.) {
                    present = true;
                    vecs[0][i].multScalar(-1.);
                    // The normalized copy is flipped as well, so later vertices in the same sweep
                    // see the new sign.
                    vInv0_r[0][i].multScalar(-1.);
                }
                if (permDist < 0.) {
                    present = true;
                    vecs[1][i].multScalar(-1.);
                    vInv0_r[1][i].multScalar(-1.);
                }

            }
        }

        // The result is the same array object as vInv, modified in place.
        return vecs;
    }

    // ======================================================================
    // major class variables shared between methods
    // ======================================================================
    /**
     * Geometry of center vertices.
     */
    protected PgPointSet m_centers;

    /**
     * Type of centers, value references to TYPE entries.
     */
    protected PiVector m_centerType;

    /**
     * Dimension of the vertices of the geometry.
     */
    protected int m_dim;

    /**
     * Index of the selected center, starting from 1.
     */
    protected PuInteger m_centerIndex;

    /**
     * List of all scalar parameters, are different for different TYPEs.
     */
    protected PdVector[] m_parameters = new PdVector[NUM_PARAMS];

    // ======================================================================
    // minor class variables shared between other functions
    // ======================================================================
    /**
     * Point set on which the selected vector field is defined.
     */
    protected PgPointSet m_pointSet;

    /**
     * Element set on which the selected vector field is defined, null if the geometry is no element set.
     */
    protected PgElementSet m_elemSet;

    /**
     * Saved copy of vector field before start of editing with this workshop.
     */
    protected PgVectorField m_saveVF;

    /**
     * The currently selected vector field to work on.
     */
    protected PgVectorField m_vf;


    /**
     * Display where different geometries, tools, vector fields are appearing.
     */
    protected PvDisplayIf m_disp;

    /**
     * Flag whether projection into the tangent plane is wanted or not.
     */
    protected boolean m_bMakeTangential;

    /**
     * Flag whether converting between element based and vertex based vector fields is enabled. Default TRUE.
     */
    protected boolean m_bAllowConvert = true;

    /**
     * The number of vector fields, -1 if unknown.
     */
    protected int m_numVF = -1;

    /**
     * The possible types for the vector centers. The available types depend on the dimension of the geometry.
     */
    public static final int TYPE_ROTATION = 0;

    public static final int TYPE_GRADIENT = 1;
    public static final int TYPE_STRAIGHT = 2;
    public static final int TYPE_LINEAR = 3;
    public static final int TYPE_Z_K = 4;
    public static final int TYPE_1_Z_K = 5;

    /**
     * Maximal center Type depending on dimension of the geometry.
     */
    protected int TYPE_MAX = TYPE_1_Z_K;

    /**
     * Names of the center types.
     */
    protected static final String[] TYPE_STRINGS = { PsConfig
            .getMessage(54210), PsConfig.getMessage(54211),
            PsConfig.getMessage(54212), PsConfig.getMessage(54213),
            PsConfig.getMessage(54214), PsConfig.getMessage(54395) };

    /**
     * Parameters of the selected center.
     */
    protected PuDouble m_slope;
    protected PuDouble m_principleA;
    protected PuDouble m_principleB;
    protected PuDouble m_angleExp;
    protected PuDouble m_slope2;
    protected PuDouble m_centerInfluence;
    protected PuDouble m_angleStraight;
    protected PuDouble m_xStretch;
    protected PuDouble m_yStretch;
    protected PuDouble m_rotation;
    protected PuDouble m_sheer;
    protected PuDouble m_decay;
    protected PuDouble m_decInner;
    protected PuDouble m_zkFact;
    protected PuInteger m_power;
    protected PuDouble m_1_zkFact;
    protected PuInteger m_1_zkPower;

    protected PuDouble m_scale;

    /**
     * Indices of parameters.
     */
    protected static final int P_INFL = 0;
    protected static final int P_ANGSTR = 1;
    protected static final int P_SLOP = 2;
    protected static final int P_PRINCA = 3;
    protected static final int P_PRINCB = 4;
    protected static final int P_ANGEXP = 5;
    protected static final int P_SLOP2 = 6;
    protected static final int P_XSTRETCH = 7;
    protected static final int P_YSTRETCH = 8;
    protected static final int P_ROTATION = 9;
    protected static final int P_SHEER = 10;
    protected static final int P_DECAY = 11;
    protected static final int P_DECINNER = 12;
    protected static final int P_ZKFACT = 13;
    protected static final int P_POWER = 14;
    protected static final int P_1_ZKFACT = 15;
    protected static final int P_1_ZKPOWER = 16;
    protected static final int NUM_PARAMS = 17;

    /**
     * Default values for parameters.
     */
    protected static final double[] P_DEF_VALUES = { 1., 0., 0.5, 2., 1., 30.,
            0.5, 0.1, 0.1, 0.1, 0., 0., 0., 1., 2., 1., 1. };

    public int getCenterType(int index) {
        if (m_centerType == null)
            return -1;
        return m_centerType.getEntry(index);
    }

    public void setCenterType(int i, int type) {
        if (m_centers == null) {
            PsDebug.warning("No centers.");
            return;
        }
        int size = m_centers.getNumVertices();
        if (i < 0 || !(size > i)) {
            PsDebug.warning("Invalid center index = " + i + ".");
            return;
        }
        if (type < 0 || type > TYPE_MAX) {
            PsDebug.warning("Invalid center type = " + type + ".");
            return;
        }
        m_centerType.setEntry(i, type);
    }

    /**
     * Get the currently selected vector field.
     */
    public PgVectorField getSelectedVF() {
        return m_vf;
    }

    /**
     * Select the vector field with the given index in the geometry and save a copy of it.
     */
    public void setSelectedVF(int value) {
        if (m_pointSet == null) {
            PsDebug.warning("Missing geometry of workshop.");
            return;
        }
        if (!(value >= 0) || !(value < m_pointSet.getNumVectorFields())) {
            PsDebug.warning("No valid vector field index = " + value + ".");
            return;
        }
        // The field being left is restored from its saved copy, so uncommitted center effects are
        // dropped.
        if (m_saveVF != null && m_vf != null)
            m_vf.copy(m_saveVF);
        m_vf = m_pointSet.getVectorField(value);
        if (m_saveVF == null) {
            m_saveVF = new PgVectorField(m_dim);
        }
        // The newly selected field is copied, and that copy is the base for every later
        // recalculation.
        m_saveVF.copy(m_vf);
        m_saveVF.setGeometry(m_pointSet);
        m_pointSet.selectVectorField(m_vf);
    }

    /**
     * Allow to enable or disable convert between element based and vertex based vector fields.
     */
    public void setEnabledConvert(boolean onOff) {
        m_bAllowConvert = onOff;
    }

    /**
     * Select currently active center vector.
     */
    public void selectCenter(int i) {
        // The spinner is set even when the index is invalid; only tagging is skipped.
        if (i != (m_centerIndex.getValue() - 1)) {
            m_centerIndex.setValue(i + 1);
        }
        int size = m_centers.getNumVertices();
        if (i < 0 || !(size > i)) {
            PsDebug.warning("Invalid center index = " + i + ".");
            return;
        }
        // clear selection of all centers and select new selected center.
        for (int j = 0; j < size; j++) {
            m_centers.clearTagVertex(j, 1);
        }
        m_centers.setTagVertex(i, 1);
    }

    /**
     * Set geometry on which this workshop is working. This workshop requires an instance of PgPointSet. If the geometry
     * has no vector field yet, one vector field is added together with a center.
     */
    public void setGeometry(PgGeometry geom) {
        if (!(geom instanceof PgPointSet)) {
            PsDebug.warning("workshop requires instance of PgPointSet.");
            return;
        }
        // Setting the same geometry again keeps the parent's state and only refreshes the settings
        // below.
        if (geom != m_pointSet) {
            removeGeometry();
            super.setGeometry(geom);
        }
        if (geom instanceof PgElementSet) {
            m_elemSet = (PgElementSet) geom;
        } else {
            m_elemSet = null;
            // A plain point set has no normals, so tangential projection is switched off.
            m_bMakeTangential = false;
        }
        m_pointSet = (PgPointSet) geom;
        m_pointSet.showVectorArrows(true);
        m_pointSet.showSingleVectorField(true);
        m_dim = m_pointSet.getDimOfVertices();

        // normals are needed for the tangential projection
        if (m_elemSet != null) {
            // The normals are built now because calculateVF reads them without making them.
            m_elemSet.makeElementNormals();
            m_elemSet.makeVertexNormals();
        }

        // in more than two dimensions only the first center types are available.
        if (m_pointSet.getDimOfVertices() > 2) {
            m_principleA.setEnabled(true);
            m_principleB.setEnabled(false);
            m_angleExp.setEnabled(false);
            // In three dimensions only rotation, gradient and straight centers are allowed.
            TYPE_MAX = TYPE_STRAIGHT;

        } else {
            m_principleA.setEnabled(true);
            m_principleB.setEnabled(true);
            m_angleExp.setEnabled(true);
            TYPE_MAX = TYPE_1_Z_K;
        }

        PgVectorField vf = m_pointSet.getSelectedVectorField();
        if (vf != null) {
            if (vf != m_vf) {
                // Dropping the saved copy first stops setSelectedVF from writing the old copy into
                // the newly selected field.
                m_saveVF = null;
                int index = m_pointSet.getIndexOfVectorField(vf);
                if (index >= 0)
                    setSelectedVF(index);

            } else if (m_saveVF != null)
                m_saveVF.copy(vf);
        }
        // Centers must have the dimension of the geometry, so a center set of a different
        // dimension is replaced together with its display entry.
        if (m_centers == null || m_centers.getDimOfVertices() != m_dim) {
            if (m_centers != null) {
                if (m_disp != null)
                    m_disp.removeGeometry(m_centers);
            }
            m_centers = new PgPointSet(m_dim);
            setCenterGeometryProperties();
            m_centers.setParent(this);
            if (m_disp != null)
                m_disp.addGeometry(m_centers);
        }
        // add one vector field and a center if there is no existing vector
        // field set yet
        if (m_pointSet.getNumVectorFields() == 0) {
            makeNewVF(0);
            PdVector[] gbounds = m_pointSet.getBounds();
            PdVector cpos;
            int dim = m_pointSet.getDimOfVertices();
            double max_length = 0.;
            double blength;
            cpos = new PdVector(dim);
            for (int i = 0; i < dim; i++) {
                blength = gbounds[1].m_data[i] - gbounds[0].m_data[i];
                // The first center goes at random in the middle half of the bounding box: lower
                // corner plus between 1/4 and 3/4 of each extent.
                cpos.m_data[i] = gbounds[0].m_data[i] + Math.random() * blength
                        / 2. + blength / 4.;
                if (Math.abs(blength) > max_length) {
                    max_length = Math.abs(blength);
                }
            }
            // A flat bounding box would give log(0); the floor 0.001 keeps the influence finite.
            if (max_length <= 0.)
                max_length = .001;
            addCenter(cpos, TYPE_ROTATION, Math.log(max_length));
        }

        if (m_disp != null)
            m_disp.selectGeometry(m_centers);

    }

    /**
     * returns index of selected center.
     */
    public int getSelectedCenter() {
        return m_centerIndex.getValue() - 1;
    }

    /**
     * Remove the center with the given index and renumber the remaining centers.
     */
    public void removeCenter(int index) {
        if (m_centers == null) {
            PsDebug.warning("No centers.");
            return;
        }
        int size;
        if (index < 0 || !(index < m_centers.getNumVertices()))
            return;

        m_centers.removeVertex(index);
        size = m_centers.getNumVertices();
        // shift center informations for ID's >= index by one.
        for (int i = index; i < size; i++) {
            m_centers.getVertex(i).setName("" + (i + 1));
            // Entries after the removed index move down one place; the last old entry is cut off
            // by setSize below.
            m_centerType.setEntry(i, m_centerType.getEntry(i + 1));
            int j = 0;
            do {
                m_parameters[j].setEntry(i, m_parameters[j].getEntry(i + 1));
            } while (++j < NUM_PARAMS);
        }
        m_centerType.setSize(size);
        int j = 0;
        do {
            m_parameters[j].setSize(size);
        } while (++j < NUM_PARAMS);
        m_centerIndex.setBounds(1, size, 1, 2);

        // This reselects a tagged center after renumbering.
        adaptParametersToSize();
    }

    // ======================================================================
    // Private Methods
    // ======================================================================
    private void setCenterGeometryProperties() {
        m_centers.setName(PsConfig.getMessage(45050));
        m_centers.setGlobalVertexSize(SINGULARITY_VERTEX_SIZE);
        m_centers.setNumVertices(0);
        m_centers.showVertexLabels(true);
    }

    /**
     * Use current state, forget cancel case.
     */
    public void ok() {
        fixVF();
        super.ok();
    }

    /**
     * Initialize workshop parameters.
     */
    public void init() {
        super.init();
        // Setting parameters of the property window to initial values.
        m_bMakeTangential = true;
        // The spinner's lower bound is 0 only when there are no centers, so an empty set shows 0.
        int ini = 1;
        if (m_centers.getNumVertices() == 0)
            ini = 0;
        m_centerIndex.setDefBounds(ini, m_centers.getNumVertices(), 1, 2);
        // By default the last center is selected.
        m_centerIndex.setDefValue(m_centers.getNumVertices());
        m_centerIndex.init();

        m_slope.setDefBounds(-2., 2., .05, .5);
        m_slope.setDefValue(.5);
        m_slope.init();

        m_principleA.setDefBounds(.01, 5., .1, 1.);
        m_principleA.setDefValue(1.);
        m_principleA.init();

        m_principleB.setDefBounds(.01, 5., .1, 1.);
        m_principleB.setDefValue(1.);
        m_principleB.init();

        m_angleExp.setDefBounds(-180.0, 180.0, 1., 10.);
        m_angleExp.setDefValue(0);
        m_angleExp.init();

        m_slope2.setDefBounds(-2., 2., .05, .5);
        m_slope2.setDefValue(.5);
        m_slope2.init();

        m_centerInfluence.setDefBounds(-5., 5., .1, 1.);
        m_centerInfluence.setDefValue(1);
        m_centerInfluence.init();

        m_angleStraight.setDefBounds(-180.0, 180.0, 1., 10.);
        m_angleStraight.setDefValue(0);
        m_angleStraight.init();

        m_xStretch.setDefBounds(-2., 2., .05, .5);
        m_xStretch.setDefValue(0.1);
        m_xStretch.init();

        m_yStretch.setDefBounds(-2., 2., .05, .5);
        m_yStretch.setDefValue(0.1);
        m_yStretch.init();

        m_rotation.setDefBounds(-2., 2., .05, .5);
        m_rotation.setDefValue(0.1);
        m_rotation.init();

        m_sheer.setDefBounds(-3., 3., .1, .5);
        m_sheer.setDefValue(0);
        m_sheer.init();

        m_decay.setDefBounds(0., 10., .1, .5);
        m_decay.setDefValue(P_DEF_VALUES[P_DECAY]);
        m_decay.init();

        m_decInner.setDefBounds(0., 10., .1, .5);
        m_decInner.setDefValue(P_DEF_VALUES[P_DECINNER]);
        m_decInner.init();

        m_zkFact.setDefBounds(0., 3., .1, .5);
        m_zkFact.setDefValue(.1);
        m_zkFact.init();

        m_power.setDefBounds(0, 6, 1, 2);
        m_power.setDefValue(2);
        m_power.init();

        m_1_zkFact.setDefBounds(0., 3., .1, .5);
        m_1_zkFact.setDefValue(.1);
        m_1_zkFact.init();

        m_1_zkPower.setDefBounds(0, 6, 1, 2);
        m_1_zkPower.setDefValue(2);
        m_1_zkPower.init();

        m_scale.setDefBounds(0, 10, .1, .5);
        m_scale.setDefValue(1.);
        m_scale.init();
    }

    /**
     * The geometry to which this workshop has been attached is to be removed.
     */
    public void removeGeometry() {
        // Only references are dropped; the vector fields stay in the geometry.
        m_pointSet = null;
        m_elemSet = null;
        m_vf = null;
        super.removeGeometry();
    }

} // class PwVectorField
