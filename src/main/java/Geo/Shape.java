/*
 * Represents one geometric object as a type code plus a Matrix whose columns are (x, y) pairs,
 * along with display state such as color, fill, label, line width and selection. draw renders the
 * object in pixels by multiplying world coordinates by unit and negating y. contains, whichColumn,
 * isVertex and isMidpoint test clicks in world units against TOLERANCE. Static helpers such as
 * intersect, bisect, tangents, parallel and perpendicular build new shapes from existing ones;
 * intersect recurses, splitting figures into segments and reducing circle pairs to a line-circle
 * case. ptat and pton map between positions and a parameter along the shape, and toString writes
 * the commands that recreate the shape and its non-default style.
 */
package Geo;

import DisplayEQ.info;

import Utilities.MenuTool;
import Utilities.MyNumber;
import Utilities.Transparent;

import telraZo.CPMP;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;

public class Shape {

    /**
     * Optional owner that update() forwards to; while it is null, update does nothing.
     */
    public Info frame = null;
    /**
     * Vertex point shapes. name() builds display names from them, isVertex uses their count as the
     * number of vertices to test, and info names sides and angles with them. When it is null,
     * vertex and midpoint hits and the per-side and per-vertex measurements are skipped.
     */
    public Shape[] pts;
    public String name;           /** variable name being used      */
    public String showName;       /** label to display              */
    /**
     * Text that recreates this shape; toString writes it for dependent shapes. For points made by
     * pton it has the form "pton <name> <t>", and the point label code reads the number after the
     * last space.
     */
    public   String   command = null;
    /**
     * Row 0 holds x values and row 1 holds y values, one column per point. When it is null, draw
     * returns at once, x and y return 0, and contains returns false.
     */
    public   Matrix   matrix;         /** data matrix (didn't know what else) */
    /**
     * For CALCULATION shapes, special1 holds the Calculation that toString and draw cast and use.
     */
    public   Object   special1, special2;            /** place to store stuff        */
    public   int      type;
    public   boolean  label = false;
        /** do we label this shape        */
    public   boolean  coord = false;          /** do we show coordinates        */
    /**
     * The constructor sets this to false only for points. When it is true and command is set,
     * toString writes the command instead of the raw coordinates.
     */
    public   boolean  dependent = false;      /** can/can't be changed          */
    public   boolean  visible = true;         /** is this visible?              */
    public   boolean  selected = false;       /** is this currently selected?   */
    public   boolean  wasVisible = true;      /** use when canceling hide       */
    public boolean fill;
    public   int      selCol = -1;            /** represent which selected column       */
    public Color fillColor, color;
    /**
     * draw adds to this temporarily for selection and fill passes and subtracts the same amount
     * afterwards, so each such change must stay paired with its undo.
     */
    public   int      lineWidth;              /** number of pixels to use when drawing */
    public   Font     font;                   /** display font                  */
    /**
     * Passed to MyNumber.format for coordinates, labels and vector readouts, and copied into a
     * Calculation before it draws.
     */
    public int digits = 2;                        /** number of digits to round off to */

    /**
     * Copied into font by the constructor, and its size is compared in toString, so it must be set
     * before shapes are built or printed.
     */
    public static Font    defaultFont;                /** should be set to font used in geoframe        */
    public static int     defaultLineWidth = 1;       /** default line width to use                      */
    public static Color   defaultColor = Color.black; /** default color                       */
    public static Color   defaultFillColor = Color.gray;   /** default fill color */
    public static boolean defaultFillStatus = false;     /** default fill status                         */
    public static boolean defaultLabelStatus = true;    /** "                             label         */
    public static boolean defaultCoordStatus = false;   /** "                             coord         */
    public static int     defaultDigits = 2;
    /**
     * Global switch that draw checks together with each shape's own label flag; coordsOn plays the
     * same role for coord.
     */
    public static boolean labelsOn = true;              /** labels can be turned off       */
    public static boolean coordsOn = true;              /** coordinates can be turned off          */
    /**
     * draw reads its states for vector readouts, so it must be set before any vector longer than
     * one pixel is drawn.
     */
    public static MenuTool menuTool;                         /** this is for vectors          */

    /**
     * Drawn in a wider pass underneath the normal color to mark a selected shape.
     */
    private final static Color selColor = new Color(255,0,0);      /** select color                        */

    /**
     * Used by isVertex and isMidpoint for the click radius; draw declares its own local value of 2
     * instead.
     */
    public final static int RADIUS  =  3; /** size of points      */
    /**
     * Type codes stored in type. draw, contains and the constructor also handle the bare code 200,
     * which has no named constant here.
     */
    public final static int SHAPE   = 84; /** general Shape         */
    public final static int POLYGON = 91; /** Shape which is closed */
    public final static int LINE    = 85; /** 2 points              */
    public final static int SEGMENT = 87; /** line segment          */
    public final static int POINT   = 86; /** points                */
    public final static int CIRCLE  = 89; /** circle                */
    public final static int RAY     = 88; /** ray                   */
    public final static int ANGLE   = 90; /** angle                 */
    public final static int HALFPLANE = 92; /** half plane   */
    public final static int PATH      = 93; /** path  */
    public final static int SCALE = 94;
    public final static int CALCULATION = 32;   /** type code for Calculation  */
    public final static int VECTOR = 133; /** same as SEGMENT but draws arrow */

    /**
     * World-unit distance used by default in contains, whichColumn and the filter that trims
     * intersection points.
     */
    public final static double TOLERANCE   = .2; /** it's all in the feel   */


    /**
       constructor
    */
    public Shape(int t, String varName, Matrix m, Color c, Color fillc) {
        name = varName;
        matrix = m;
        type = t;
        // Only points start out independent; every other type is marked dependent at construction.
        if (type == POINT) {                        /** points are independent */
            dependent = false;
        } else {
            dependent = true;
        }
        color = c;
        label = defaultLabelStatus;
        coord = defaultCoordStatus;
        fillColor = fillc;
        fill = defaultFillStatus;
        // Non-point shapes start unlabeled and take their fill color through setFillColor; type
        // 200 ignores the fillc argument and uses light gray.
        if (t != POINT) {
            if (t != 200) {
                setFillColor(fillc);               /** set or remove transparency */
            } else {
                setFillColor(Color.lightGray);
            }
            label = false;
        }
        visible = true;
        showName = null;
        font = defaultFont;
        lineWidth = defaultLineWidth;
        special1 = special2 = null;
        digits = defaultDigits;
    }

    public Shape(int t, String varName, Matrix m) {
        this(t, varName, m, defaultColor, defaultFillColor);
    }

    /**
       default constructor Shape
    */
    public Shape(String varName, Matrix m) {
        this(SHAPE, varName, m);
    }

    /** make fill color transparent if appropriate */
    public void setFillColor(Color c) {
        // Area-like types get their color passed through Transparent.On; every other type stores
        // the color as given.
        if (type == SHAPE || type == POLYGON ||
            type == HALFPLANE || type == ANGLE ||
            type == CIRCLE || type == 200) {
          fillColor = Transparent.On(c);
        } else {
          fillColor = c;
        }
    }

    public void setName(String n) {
        name = n;
    }

    public void setValue(Matrix m) {
        matrix = m;
    }

    public String getName() {
        return name;
    }

    public Matrix getValue() {
        return matrix;
    }

    public Shape copy() {
        // Copies the matrix and the listed flags only. fill, lineWidth, font, digits, pts and
        // special1 take the constructor's defaults rather than this shape's values.
        Shape shape = new Shape (type, getName(), getValue().copy(), color, fillColor);
        shape.label = this.label;
        shape.coord = this.coord;
        shape.selected = this.selected;
        shape.visible = this.visible;
        shape.command = this.command;
        shape.dependent = this.dependent;
        shape.showName = this.showName;
        return shape;
    }

    public double x(int n) {
        // Reads point n from the matrix, or returns 0 when there is no matrix.
        if (matrix != null) {
            return matrix.x(n);
        }
        return 0;
    }

    public double y(int n) {
        if (matrix != null) {
            return matrix.y(n);
        }
        return 0;
    }

  /**
     calculate the angles formed by a closed polygon.
     If wrap is true, then it wraps around; if false, skips the "ends"
     if it's not closed
  */
  public Matrix angles(boolean wrap) {
    int    j, k;
    double a, a1, a2;
    double ang;
    double tx, ty;

    // When not wrapping, only the np-2 interior vertices of an open chain are measured; wrapping
    // measures every vertex, using index arithmetic modulo np.
    int np = matrix.npairs();
    int n = np - 2;
    if (wrap) {
      n = np;
    }

    Matrix tmppts = new Matrix(1, n);

    for (int i = 0; i < n; i++) {
      // Vertex j is measured between its neighbours i and k.
      j = (i + 1) % np;
      k = (i + 2) % np;

      a1 = Matrix.angle(x(i) - x(j), y(i) - y(j));
      a2 = Matrix.angle(x(k) - x(j), y(k) - y(j));
      // The difference between the direction toward k and the direction toward i is brought into
      // [0, 2π) by the two loops that follow.
      a = a2 - a1;

      while (a >= 2 * Math.PI) a -= 2 * Math.PI;
      while (a < 0) a += 2 * Math.PI;

      // For figures, a probe point 1 unit from vertex j along the bisector decides inside or
      // outside. For example, a 270 degree sweep whose probe falls outside the figure becomes 90
      // degrees.
      if (type == SHAPE || type == POLYGON || type == PATH) {
        ang = a1 + a / 2;
        tx = 1 * Math.cos(ang) + x(j);
        ty = 1 * Math.sin(ang) + y(j);

        // is this angle in/out?
        if (!contains(tx, ty)) {
          a = 2 * Math.PI - a;
        }
      }

      // When wrapping, the result is stored at column j, the vertex itself; otherwise it is stored
      // at column i. info's angle measures rely on this same choice.
      tmppts.set(0, (n == np)? j : i, MyNumber.toDegrees(a));
    }
    return tmppts;
  }

    public double area() {
        // A circle stores its center in column 0 and a point on the circle in column 1. For center
        // (0,0) and point (3,4), the area is 25π and the perimeter is 10π.
        if (type == CIRCLE) {
            return Math.PI * (Math.pow(x(1) - x(0), 2) +
                              Math.pow(y(1) - y(0), 2));
        } else {
            return matrix.area();
        }
    }

    public double perimeter() {
        if (type == CIRCLE) {
            return 2 * Math.PI * Math.sqrt(Math.pow(x(1) - x(0), 2) +
                                          Math.pow(y(1) - y(0), 2));
        } else {
            return matrix.perimeter();
        }
    }

    public final static String typeAsString(int type) {
      // Gives the keyword used in toString's recreate command and as the prefix in name().
      // Unlisted codes such as CALCULATION, SCALE and 200 return "undefined".
      switch (type) {
      case SHAPE:   return "figure";
      case LINE:    return "line";
      case POINT:   return "point";
      case SEGMENT: return "seg";
      case RAY:     return "ray";
      case CIRCLE:  return "circle";
      case ANGLE:   return "angle";
      case POLYGON: return "polygon";
      case HALFPLANE: return "halfplane";
      case PATH:    return "path";
      case VECTOR: return "vector";
      }
      return "undefined";
    }

    /**
       builds the commands that recreate this shape
    */
    public String toString() {
        String ON = "on ";
        String OFF = "off ";
        String SPACE = " ";
        String s;

        boolean addparen = true;
        // A command that already starts with a bracket is written as is; otherwise it is wrapped
        // in [ ].
        if (command != null && command.startsWith("[")) addparen = false;

        // For example, a ray from bisect is written as Geo_2.store + name + "=[bisect P]".
        if (dependent && command != null) {
            s = Geo_2.store + name + "=" +
                (addparen?"[":"") +
                command +
                (addparen?"]":"");
        }
        else if (type == CALCULATION) {
            // Calculations write their expression followed by the matrix text, with no assignment.
            s = "calc "  + ((Calculation)special1).toString() + matrix.toString();
        }
        else {
            // Independent shapes are written as their type keyword and raw coordinates.
            s = Geo_2.store + name + "=[" + typeAsString(type) + " " + matrix.toString() + "]";
        }

        // A label line is added only when the displayed name differs from the variable name.
        if (showName != null && !showName.equals(name)) {
            s += "\nlabel " + name + " \"" + showName + "\"";
        }

        // visible is always written; every setting after it is written only when it differs from
        // the static defaults, so changing a default changes how saved text reads back.
        s += "\nStyle " + name + " visible " + (visible ?ON:OFF);
        if (coord != defaultCoordStatus) {
            s += "coord " + (coord ?ON:OFF);
        }

        if (label != defaultLabelStatus) {
            s += "label " + (label ?ON:OFF);
        }

        // Reads both font and defaultFont, so both must be non-null here.
        if (font.getSize() != defaultFont.getSize()) {
            s += "font " + font.getSize() + SPACE;
        }

        if (lineWidth != defaultLineWidth) {
            s += "unit " + lineWidth + SPACE;
        }

        if (!color.equals(defaultColor)) {
            s += "color " + color.getRed() +
                SPACE + color.getGreen() + SPACE + color.getBlue() + SPACE;
        }

        // The fill color is also compared with the transparent form of the default, because
        // setFillColor may have converted it for area types.
        if (!fillColor.equals(defaultFillColor) && !fillColor.equals(Transparent.On(defaultFillColor))) {
            s += "fillcolor " + fillColor.getRed() +
                SPACE + fillColor.getGreen() + SPACE + fillColor.getBlue() + SPACE;
        }

        if (fill != defaultFillStatus) {
            s += "filled " + (fill ?ON:OFF);
        }

        return s;
    }

    public void drawName(Graphics g, int x, int y) {
      // Centers the text horizontally on x using the current font's width.
      String s = name();
      g.drawString(s, x - g.getFontMetrics().stringWidth(s) / 2, y);
    }

    public String name() {
      // When no showName is set and vertex points exist, the name is built from their names. For
      // example, a three-point polygon over A, B and C gives "\triangle ABC", a vector over A and
      // B gives "\vec{AB}", and a segment gives "segAB".
      if (showName == null) {
        int i;
        if (pts != null && type != POINT) {
          String s = "";
          for (i = 0; i < pts.length; i++) {
            s += pts[i].name();
          }
          if (type == POLYGON && matrix.npairs() == 3) {
            s = "\\triangle " + s;
          } else if (type == POLYGON && matrix.npairs() == 4) {
            s = "\\mbox{quad }" + s;
          } else if (type == VECTOR) {
            s = "\\vec{" + s + "}";
          } else {
            s = typeAsString(type) + s;
          }
          return s;
        } else {
          return name;
        }
      } else {
        return showName;
      }
    }

    private void drawThick(Graphics g, double x1, double y1, double x2, double y2) {
        int[] x = new int[4];
        int[] y = new int[4];
        double dx;
        double dy;
        double m;

        dx = x2 - x1;
        dy = y2 - y1;
        // Length of the segment; the direction is divided by it to get a unit vector.
        m  = Math.sqrt (Math.pow(dx, 2) + Math.pow(dy, 2));

        dx = dx / m;
        dy = dy / m;

        // counterclockwise order
        x[0] = (int)(x1 - dy * lineWidth / 2);    y[0] = (int)(y1 + dx * lineWidth / 2);
        // Corners are offset by half of lineWidth along the unit normal (-dy, dx) on each side,
        // giving a filled band lineWidth pixels wide.
        x[1] = (int)(x1 + dy * lineWidth / 2);    y[1] = (int)(y1 - dx * lineWidth / 2);
        x[2] = (int)(x2 + dy * lineWidth / 2);    y[2] = (int)(y2 - dx * lineWidth / 2);
        x[3] = (int)(x2 - dy * lineWidth / 2);    y[3] = (int)(y2 + dx * lineWidth / 2);

        g.fillPolygon(x, y, 4);

    }

    public void draw(Graphics g, Dimension d, double unit) {
        // World coordinates are multiplied by unit and y is negated, so larger y values appear
        // higher on screen.
        if (matrix == null) return;

        // Local point radius that shadows the class constant within draw.
        int RADIUS = 2; // point size
        int i, n, j, k = 0;
        int[] xp;
        int[] yp;
        double x, y, dx, dy;
        double md;
        int mp1, mp2;

        g.setFont(font);
        FontMetrics fm = g.getFontMetrics();

        switch (type) {
        // Fills the rectangle spanned by two corners, whatever order the corners are in.
        case 200:
            xp = new int[2];
            yp = new int[2];

            for (i = 0; i < 2; i++) {
                xp[i] = (int) (matrix.x(i) * unit);
                yp[i] = (int) (matrix.y(i) * unit);
            }

            g.setColor(fillColor);
            g.fillRect(Math.min(xp[0], xp[1]), -Math.max(yp[0], yp[1]), Math.abs(xp[1] - xp[0]), Math.abs(yp[1] - yp[0]));
            break;

        case CALCULATION:
            Calculation c = (Calculation)special1;
            c.digits = digits;
            g.setFont(font);
            g.setColor(color);
            // The calculation draws itself at column 0. The returned size then rewrites columns 1
            // and 2 as the top-left corner and the bottom-right corner (lowered by the offset) in
            // world units, which contains later uses for hit testing.
            info info = c.draw(g, (int)(matrix.x(0)  * unit), (int)-(matrix.y(0)  * unit),
                               (int)(matrix.x(1)  * unit), (int)-(matrix.y(1)  * unit),
                               font.getSize());
            if (info != null) {
              matrix.set(0, 1, matrix.x(0));
              matrix.set(1, 1, matrix.y(0) + info.height / unit);
              matrix.set(0, 2, matrix.x(0) + info.width / unit);
              matrix.set(1, 2, matrix.y(0) - info.offset / unit);
            }
            // Unselected calculations stop here; selected ones get a red box and then fall through
            // to the point marker.
            if (!selected) {
                break;
            }
            // resize, etc
            g.setColor(selColor);
            if (matrix.npairs() > 1)
              g.drawRect((int)(matrix.x(1)  * unit), (int)-(matrix.y(1)  * unit),
                         (int)((matrix.x(2) - matrix.x(1)) * unit),
                         (int)((matrix.y(1) - matrix.y(2)) * unit));
            // a selected calculation is also marked like a point

        case POINT:
            int r;
            // Discs are drawn largest first, so each smaller one sits on top: a red ring when
            // selected, then the color, then the fill color in the center when fill is set.
            for (j = selected?2:1; j >= (fill?0:1); j--) { // outline selected, fill current, so j is two...
                g.setColor((j == 0 & fill)?fillColor:(selected?selColor:color));
                // With lineWidth 2 and the local RADIUS of 2, the disc radius is 5, 4 and 3 for j
                // = 2, 1 and 0.
                r = lineWidth + j * lineWidth/2 - 1;
                g.fillOval((int)(matrix.x(0) * unit) - (RADIUS + r), (int)(-matrix.y(0)  * unit) - (RADIUS + r),
                           (RADIUS + r) * 2, (RADIUS + r) * 2);
            }

            if ((coord && coordsOn) || (label && labelsOn)) {
                g.setColor(color);
                String s = "";
                if (coord && coordsOn) {
                    // The coordinate text is appended after any label, so a labeled point reads as
                    // name(x,y).
                    s = "(" + MyNumber.format(digits, matrix.x(0)) + "," + MyNumber.format(digits, matrix.y(0)) + ")";
                }

                if (label && labelsOn) {
                    if (showName == null) {
                        s = name + s;
                    } else if (showName.length() > 0 && showName.endsWith("#")) {
                        // A showName ending in "#" has that character replaced by a number: the
                        // parameter from a pton command, or otherwise the point's distance from
                        // the origin. For example, "d=#" becomes "d=" followed by the value.
                        String ts;
                        if (command != null && command.startsWith("pton")) {
                          ts = MyNumber.format(digits, Double.parseDouble(command.substring(command.lastIndexOf(" ")+1)));
                        } else {
                          ts = MyNumber.format(digits, distance(0, 0, matrix.x(0), matrix.y(0)));
                        }
                        // A showName of "#" alone shows only the number.
                        if (showName.length() == 1) {
                            s = ts + s;
                        } else {
                            s = showName.substring(0, showName.length()-1) + ts + s;
                        }
                    } else {
                        s = showName + s;
                    }
                }

                // The text is placed to the right of the point and one line height below it.
                g.drawString(s,
                             (int)(matrix.x(0) * unit) + (RADIUS + lineWidth - 1) * 2 - fm.stringWidth(s) / 2,
                             (int)(-matrix.y(0) * unit) + fm.getHeight());
            }
            break;

        case LINE: case SEGMENT: case RAY: case HALFPLANE:
        case VECTOR:
            // These types must hold at most two points; anything larger is reported and drawing
            // stops.
            if (matrix.npairs() > 2) {
                System.out.println("Mismatch matrix type..." + matrix);
                return;
            }

            // mp1 and mp2 are how many direction steps to extend backward and forward. "big"
            // covers the whole window, so lines and the forward end of rays run off screen, while
            // segments and vectors stop exactly at their two points.
            int big = (int)(Math.max(d.width, d.height) / unit);
            mp1 = big; mp2 = big;
            if (type == SEGMENT || type == VECTOR) {
                mp1 = 0; mp2 = 1;
            } else if (type == RAY) {
                mp1 = 0;
            }
            x = matrix.x(0);
            y = matrix.y(0);
            // they may have only given me one point to start from
            if (matrix.rows == 1 && matrix.cols == 2) {
              // A matrix with a single row of two entries is treated as a direction from the
              // origin.
              dx = x; dy = y;
            } else {
              dx = matrix.x(1) - x;
              dy = matrix.y(1) - y;
            }
            // For unbounded types, the direction is scaled so its larger component is 1, so big
            // steps are enough to reach the window edge.
            md = Math.max(Math.abs(dx), Math.abs(dy));
            if (md > 0 && type != SEGMENT && type != VECTOR) {
                dx = dx / md;
                dy = dy / md;
            } else if (type == VECTOR) {
              // For vectors, md becomes one tenth of the length, which makes the arrowhead arms a
              // fixed pixel size whatever the vector's length.
              md = Math.sqrt(dx*dx + dy*dy) / 10;
            }

            xp = new int[4];
            yp = new int[4];

            xp[0] = (int)((x - dx * mp1) * unit);
            yp[0] = (int)(-(y - dy * mp1) * unit);
            xp[1] = (int)((x + dx * mp2) * unit);
            yp[1] = (int)(-(y + dy * mp2) * unit);

            if (type == HALFPLANE) {
                g.setColor(fillColor);
                // The half plane is the quad formed by the drawn line and a copy of it shifted by
                // the line's perpendicular in pixels, so it reaches as far as the line is long.
                xp[3] = (int)((x - dx * mp1) * unit + (yp[1] - yp[0]));
                yp[3] = (int)(-(y - dy * mp1) * unit - (xp[1] - xp[0]));
                xp[2] = (int)((x + dx * mp2) * unit + (yp[1] - yp[0]));
                yp[2] = (int)(-(y + dy * mp2) * unit - (xp[1] - xp[0]));
                g.fillPolygon(xp, yp, 4);
            }

            // When selected, a red pass 2 pixels wider is drawn first, then the normal pass;
            // lineWidth is restored after each pass.
            for (j = (selected?2:0); j >= 0; j -= 2) {
                g.setColor((j == 0)?color:selColor);
                lineWidth += j;
                if (lineWidth == 1) {
                    g.drawLine(xp[0], yp[0], xp[1], yp[1]);
                } else {
                    drawThick(g, xp[0], yp[0], xp[1], yp[1]);
                }
                if (type == VECTOR) {
                  // The arrowhead arms are the reversed direction rotated by ±45 degrees. For dx =
                  // 3 and dy = 0, md is 0.3, so df = ds = 10 and the arms run from the tip to
                  // offsets (-10,-10) and (-10,10) in pixels.
                  double df = (dx - dy) / md;
                  double ds = (dx + dy) / md;
                  if (lineWidth <= 1) {
                    g.drawLine(xp[1], yp[1], xp[1] - (int)ds, yp[1] - (int)df);
                    g.drawLine(xp[1], yp[1], xp[1] - (int)df, yp[1] + (int)ds);
                  } else {
                    drawThick(g, xp[1], yp[1], xp[1] - ds, yp[1] - df);
                    drawThick(g, xp[1], yp[1], xp[1] - df, yp[1] + ds);
                  }
                }
                lineWidth -= j;
            }
            // Thick filled lines get a one-pixel-narrower inner stroke in the fill color over the
            // outline.
            if (fill && lineWidth > 1) {
              g.setColor(fillColor);
              lineWidth--;
              if (lineWidth <= 1) {
                g.drawLine(xp[0], yp[0], xp[1], yp[1]);
              } else {
                drawThick(g, xp[0], yp[0], xp[1], yp[1]);
              }
              if (type == VECTOR) {
                double df = (dx - dy) / md;
                double ds = (dx + dy) / md;
                if (lineWidth <= 1) {
                  g.drawLine(xp[1], yp[1], xp[1] - (int)ds, yp[1] - (int)df);
                  g.drawLine(xp[1], yp[1], xp[1] - (int)df, yp[1] + (int)ds);
                } else {
                  drawThick(g, xp[1], yp[1], xp[1] - ds, yp[1] - df);
                  drawThick(g, xp[1], yp[1], xp[1] - df, yp[1] + ds);
                }
              }
              lineWidth++;
            }

            // The label sits at the midpoint of the drawn ends; for a full line this works out to
            // the first point.
            if (label && labelsOn) {
              g.setColor(Color.black);
              drawName(g, (xp[0] + xp[1]) / 2, (yp[0] + yp[1]) / 2);
            }

            // The readouts use the world components dx and dy, because vectors were not rescaled
            // above.
            if (type == VECTOR) { // show vector information
              String s = "";
              double mag = Math.sqrt(dx*dx + dy*dy);
              double ang = Matrix.angle(dx, dy) * 180 / Math.PI;
              int tx = (xp[0] + xp[1]) / 2 + 6;
              int ty = (yp[0] + yp[1]) / 2;

              i = 1;
              j = 0;

              // Readouts appear only when the vector is longer than one pixel.
              if (mag * unit > 1) {
                if (menuTool.getState(134)) { // heading
                  // Turns the mathematical angle into a compass bearing: 0 degrees becomes 90, 90
                  // becomes 0, and 180 becomes 270.
                  s = "H:" + MyNumber.format(digits, ((ang > 90)?(450 - ang):(90 - ang))) + "\u00b0," +
                  MyNumber.format(digits, mag);
                  k = fm.getHeight();
                  // Each readout goes on the next line, stacking below the midpoint when dx·dy > 0
                  // and above it otherwise.
                  j = ((dx * dy > 0)?(i++):(-i++));
                  g.drawString(s, tx, ty + k * j);
                }

              if (!menuTool.getState(135)) { // polar

                s = "[" + MyNumber.format(digits, mag) + "," + MyNumber.format(digits, ang) + "\u00b0" + "]";
                k = fm.getHeight();
                j = ((dx * dy > 0)?(i++):(-i++));
                g.drawString(s, tx, ty + k * j);
              }

              if (menuTool.getState(136)) { // item
                s = "(" + MyNumber.format(digits, dx) + "," + MyNumber.format(digits, dy) + ")";
                k = fm.getHeight();
                j = ((dx * dy > 0)?(i++):(-i++));
                g.drawString(s, tx, ty + k * j);
              }

              // Draws the horizontal leg from the start to below or above the tip, then the
              // vertical leg to the tip, each with 8-pixel arrowheads pointing along the sign of
              // its component.
              if (menuTool.getState(137)) { // draw
                double dm = 8;
                g.setColor(CPMP.cpmpGreen);

                if (lineWidth <= 1) {
                  g.drawLine(xp[0], yp[0], xp[1], yp[0]);
                  g.drawLine(xp[1], yp[0], xp[1], yp[1]);
                  if (dx != 0) {
                    dm = ((dx > 0)?8:-8);
                    g.drawLine(xp[1], yp[0], xp[1] - (int)dm, yp[0] - (int)dm);
                    g.drawLine(xp[1], yp[0], xp[1] - (int)dm, yp[0] + (int)dm);
                  }
                  if (dy != 0) {
                    dm = ((dy > 0)?8:-8);
                    g.drawLine(xp[1], yp[1], xp[1] - (int)dm, yp[1] + (int)dm);
                    g.drawLine(xp[1], yp[1], xp[1] + (int)dm, yp[1] + (int)dm);
                  }
                } else {
                  int tlw = lineWidth;
                  // Thick component legs use half of the line width, at least 1 pixel, and the
                  // width is restored afterwards.
                  lineWidth = Math.max(lineWidth / 2, 1);
                  drawThick(g, xp[0], yp[0], xp[1], yp[0]);
                  drawThick(g, xp[1], yp[0], xp[1], yp[1]);

                  if (dx != 0) {
                    dm = ((dx > 0)?8:-8);
                    drawThick(g, xp[1], yp[0], xp[1] - dm, yp[0] - dm);
                    drawThick(g, xp[1], yp[0], xp[1] - dm, yp[0] + dm);
                  }
                  if (dy != 0) {
                    dm = ((dy > 0)?8:-8);
                    drawThick(g, xp[1], yp[1], xp[1] - dm, yp[1] + dm);
                    drawThick(g, xp[1], yp[1], xp[1] + dm, yp[1] + dm);
                  }
                  lineWidth = tlw;
                }

                String cs = MyNumber.format(digits, dx);

                // Each component is labeled only when it is nonzero: dx under the horizontal leg,
                // and dy beside the vertical leg on the side away from the vector.
                if (dx != 0) {
                  g.drawString(cs, tx - 6 - fm.stringWidth(cs) / 2,
                                yp[0] + fm.getHeight());
                }
                cs = MyNumber.format(digits, dy);
                if (dy != 0) {
                    g.drawString(cs, xp[1] + ((dx > 0)?3:-3 - fm.stringWidth(cs)),
                               ty);
                }
              }
            }
          }
            break;

        case CIRCLE:
            // should be using matrix.distances()
            double rd = Math.sqrt (Math.pow(matrix.x(1) - matrix.x(0), 2) +
                                   Math.pow(matrix.y(1) - matrix.y(0), 2));

            if (fill) {
                g.setColor(fillColor);
                g.fillOval((int) ((matrix.x(0) - rd) * unit), -(int)((matrix.y(0)  + rd) * unit),
                           (int)(2 * rd * unit), (int)(2 * rd * unit));
            }

            // draw outline
            for (j = (selected?2:0); j >= 0; j--) {
                g.setColor((j == 0)?color:selColor);
                // The outline is a stack of concentric ovals offset by i pixels. With lineWidth 2,
                // i runs from 1 to -1, giving three ovals. The selected passes j = 2 and j = 1 are
                // wider and drawn in red first.
                for (i = lineWidth * (1 + j) / 2; i >= -lineWidth * (1 + j) / 2; i--) {
                    g.drawOval((int) ((matrix.x(0)  - rd) * unit) - i, -(int)((matrix.y(0)  + rd) * unit) - i,
                               (int)(2 * rd * unit) + i * 2, (int)(2 * rd * unit) + i * 2);
                }
            }

            if (label && labelsOn) {
              // The label goes near the top-left corner of the circle's bounding box.
              drawName(g, (int)((matrix.x(0)  - rd) * unit), -(int)((matrix.y(0)  + rd) * unit) + fm.getHeight());
            }

            break;

        case ANGLE:
            // Column 1 is the vertex, and the sides run from it exactly to columns 0 and 2, since
            // inf is 1.
            if (matrix.npairs() == 3) {
                x = matrix.x(1);
                y = matrix.y(1);
                double inf = 1;
                double[] a = new double[3];
                // A selected angle gets an extra red pass 3 pixels wider underneath.
                for (i = (selected?1:0); i >= 0; i--) {
                    g.setColor((i == 0)?color:selColor);
                    lineWidth += i * 3;
                    for (j = 0; j <= 2; j += 2) {
                        dx = (matrix.x(j) - x);
                        dy = (matrix.y(j) - y);
                        md = Math.abs(Math.pow(dx, 2) + Math.pow(dy, 2));
                        a[j] = Matrix.angle(dx, dy);
                        if (lineWidth == 1) {
                            g.drawLine((int)(x * unit), (int)-(y * unit), (int)((x + dx * inf) * unit), (int)(-(y + dy * inf) * unit));
                        } else {
                            drawThick(g, x * unit, -(y * unit), (x + dx * inf) * unit, -(y + dy * inf) * unit);
                        }
                    }
                    lineWidth -= i * 3;
                }

                // they may not be ordered correctly
                while (a[2] < a[0]) {
                    a[2] = 2 * Math.PI + a[2];
                }

                // After the raise above, the sweep runs counterclockwise from side 0 to side 2.
                // The wedge polygon is the vertex, 21 arc points 20 pixels out, and the vertex
                // again.
                xp = new int[23];
                yp = new int[23];
                g.setColor(fillColor);

                xp[0] = (int)(x * unit);
                yp[0] = (int)(-y * unit);
                xp[22] = (int)(x * unit);
                yp[22] = (int)(-y * unit);
                // a[1] is reused here as the step size, one twentieth of the sweep.
                a[1] = (a[2] - a[0]) / 20;
                for (i = 0; i <= 20; i++) {
                    xp[i + 1] = (int)((x * unit) + 20 * Math.cos(a[0] + a[1] * i));
                    yp[i + 1] = -(int)((y * unit) + 20 * Math.sin(a[0] + a[1] * i));
                }
                g.fillPolygon(xp, yp, 23);

                if (label && labelsOn) {
                    if (showName != null && showName.charAt(0) == '#') {
                        // A showName starting with "#" shows the measure in degrees. It passes
                        // through Math.round and then integer division of the long by 100, so
                        // 45.678 degrees displays as 45.
                        String s = MyNumber.formatInt(false, Math.round(MyNumber.toDegrees(a[2] - a[0]) * 100) / 100);
                        // xp[11] is the middle arc point; the text is shifted left or up depending
                        // on which way that point lies from the vertex.
                        int ix = (xp[11] - xp[0]) / 3;
                        int iy = (yp[11] - yp[0]) / 3;
                        g.drawString(s,
                                     (int)(xp[11] + fm.stringWidth(s) * (ix < 0?-1.0:(ix == 0?-.5:.1)) + (ix < 0?-2:0)),
                                     (int)(yp[11] + fm.getHeight() * (iy < 0?0.0:(iy == 0?0.5:1.0)) + (iy < 0?-2:0)));
                    } else {
                        drawName(g, xp[0], yp[0]);
                    }
                }

                break;
            }
            // an angle without exactly three points is drawn as a path

        case PATH:
            // A path draws only a dot at each point, lineWidth + 1 pixels across, with a red dot 1
            // pixel larger underneath when selected.
            for (j = (selected?1:0); j >= 0; j--) {
                g.setColor((j == 0)?color:selColor);
                lineWidth += j + 1;
                for (i = matrix.npairs() - 1; i >= 0; i--) {
                    g.fillOval((int)(matrix.x(i)  * unit) - lineWidth / 2,
                               (int)(-matrix.y(i)  * unit) - lineWidth / 2, lineWidth, lineWidth);
                }
                lineWidth -= j + 1;
            }
            break;

        case SCALE:
            // Reuses the r declared in the POINT case, since all cases share one scope.
            r = matrix.npairs() - 1;
            g.setColor(color);
            for (i = 0; i <= r; i++) {
                g.fillOval((int)(matrix.x(i) * unit) - RADIUS, (int)(-matrix.y(i) * unit) - RADIUS - lineWidth,
                           (RADIUS + lineWidth) * 2, (RADIUS + lineWidth) * 2);
                String s;
                if (i == r) {
                    // The last mark shows Matrix.scaleValue of the matrix, floored to 3 decimals;
                    // earlier marks show their index.
                    s = MyNumber.formatDouble(true, Math.floor(1000 * Matrix.scaleValue(matrix)) / 1000);
                } else {
                    s = "" + i;
                }
                g.drawString(s, (int)(matrix.x(i) * unit) + (RADIUS + lineWidth - 1) * 2, (int)(-matrix.y(i) * unit) + fm.getHeight());
            }
            // the scale line itself is drawn like a shape

        case POLYGON: case SHAPE:
        default:
            // Reached by figures, polygons, scales and unknown codes. The arrays have one spare
            // slot so a polygon can repeat its first point to close the outline.
            n = matrix.npairs();
            xp = new int[n + 1];
            yp = new int[n + 1];

            for (i = 0; i < n; i++) {
                xp[i] = (int)(matrix.x(i) * unit);
                yp[i] = (int)(-matrix.y(i) * unit);
            }

            if (type == POLYGON) {
                xp[n] = xp[0];
                yp[n] = yp[0];
                n++;
            }

            // if filled
            if (fill) {
                // fill in the shape
                g.setColor(fillColor);
                g.fillPolygon(xp, yp, n);
            }

            int cx = 0, cy = 0;

            // When selected, a red pass 1 pixel wider is drawn first. Edge start points are summed
            // only on the final pass, so the label position is not counted twice.
            for (j = (selected?1:0); j >= 0; j--) {
                g.setColor((j == 0)?color:selColor);
                lineWidth += j ; /** needs to be this for correct drawing */

                for (i = 1; i < n; i++) {
                    if (lineWidth == 1) {
                        g.drawLine(xp[i - 1], yp[i - 1], xp[i], yp[i]);
                    } else {
                        drawThick(g, xp[i - 1], yp[i - 1], xp[i], yp[i]);
                    }

                    if (j == 0) {
                        cx += xp[i - 1];
                        cy += yp[i - 1];
                    }
                }

                lineWidth -= j;
            }

            if (label && labelsOn) {
              // The label goes at the summed edge start points divided by n.
              cx /= n;
              cy /= n;

              drawName(g, cx, cy);
            }

            break;
        }
    }


    /** returns true if the object is a line, ray, or seg */
    public final static boolean isStraight(Object p) {
      // Treats a shape of type line, ray, segment, half plane or vector, or a raw Matrix of
      // exactly two points, as straight.
      if (p instanceof Shape) {
        Shape c = (Shape)p;
        if (c.type == LINE || c.type == RAY ||
            c.type == SEGMENT || c.type == HALFPLANE || c.type == VECTOR) return true;
        return false;

      } else if (p instanceof Matrix) {
        if (((Matrix)p).npairs() == 2) return true;
        return false;
      }
      return false;
    }

    /** determines the type of the object for you */
    public final static int getType(Object p) {
      // Raw matrices are classified by size: two points give LINE, one point gives POINT, and
      // anything else gives SHAPE.
      if (p instanceof Shape) {
       return ((Shape)p).type;
      } else if (isStraight(p)) {
        return LINE;
      } else if (p instanceof Matrix && ((Matrix)p).npairs() == 1) {
        return POINT;
      }
      // can only be... shape
      return Shape.SHAPE;
    }

    /** is the object close enough to be clicked on?
        returns null if not */
    public final Matrix isVertex(double x, double y, double unit) {
        Matrix mp = null;
        // Only figures and polygons with vertex points can report a vertex hit.
        if (!(type == SHAPE || type == POLYGON)) return mp;
        if (pts == null) return mp;

        // check 3 pixels away from edge
        for (int i = 0; i < pts.length; i++) {
          // A hit is a vertex closer than (RADIUS + lineWidth)·3 pixels; with lineWidth 1 that is
          // 12 pixels. The first matching vertex is returned.
          if (distance(x(i), y(i), x, y)*unit / 3 < RADIUS + lineWidth) {
            mp = new Matrix(x(i), y(i));
            return mp;
          }
        }
        return mp;
    }

    /** is the click on a midpoint? */
    public final Matrix isMidpoint(double x, double y, double unit) {
        Matrix mp = null;
        if (!(type == SHAPE || type == POLYGON)) return mp;
        if (pts == null) return mp;
        // Midpoints of the closing edge are included only when isClosed() holds.
        Matrix midpts = matrix.midpoints(isClosed());

        // check 3 pixels away from edge
        for (int i = 0; i < midpts.npairs(); i++) {
          if (distance(midpts.x(i), midpts.y(i), x, y)*unit / 3 < RADIUS + lineWidth) {
            mp = new Matrix(midpts.x(i), midpts.y(i));
            return mp;
          }
        }
        return mp;
    }

    public void setValue(Object m) {
        // A Shape source also passes on its type, dependent flag and command; any source passes on
        // its matrix through Interpreter.getMatrix.
        if (m instanceof Shape) {
          type = ((Shape) m).type;
          dependent = ((Shape) m).dependent;
          command = ((Shape) m).command;
        }
        matrix = Interpreter.getMatrix(m);
    }


    /** ray bisecting an angle */
  public final static Shape bisect(Object p) {

        // Column 1 of the angle is its vertex, and columns 0 and 2 are points on its sides.
        if (getType(p) != ANGLE) {
          return null;
        }

        Shape s = (Shape)p;
        Matrix dist = s.matrix.distances(false);
        Matrix m = new Matrix(2,2);
        // Builds the ray with column 0 set to the vertex and column 1 set to the point on the
        // first side.
        for (int i = 1; i >= 0; i--) {
          m.set(0, 1-i, s.x(i));
          m.set(1, 1-i, s.y(i));
        }

        Shape ray = new Shape(RAY, "bisect" + s.name, m);

        // The parameter is divided by the side length taken from distances(false), so points at
        // equal distance along both sides are found. Their midpoint then points along the
        // bisector.
        Matrix P = ray.ptat(100 / dist.entry(0,0)); // point 100 units along the first side
        ray.matrix.set(0, 1, s.x(2));
        ray.matrix.set(1, 1, s.y(2));
        Matrix Q = ray.ptat(100 / dist.entry(0,1)); // point 100 units along the second side
        P.augment(Q);
        P = P.midpoints(false);

        double a = s.angles(false).entry(0,0);
        // A straight angle (within half a degree of 180) would give a midpoint on the vertex, so
        // the ray is aimed along the perpendicular of side 0 to side 2 instead.
        if (Math.abs(a - 180) < .5) {
          ray.matrix.set(0, 1, s.x(1) + (s.y(2) - s.y(0)));
          ray.matrix.set(1, 1, s.y(1) - (s.x(2) - s.x(0)));
        } else if (a <= 180) {
          ray.matrix.set(0, 1, P.x(0));
          ray.matrix.set(1, 1, P.y(0));
        } else {
          // For a reflex angle, the midpoint is reflected through the vertex so the ray points
          // into the larger opening.
          ray.matrix.set(0, 1, s.x(1) * 2 - P.x(0));
          ray.matrix.set(1, 1, s.y(1) * 2 - P.y(0));
        }

        ray.dependent = true;
        ray.command = "bisect " + s.name;
        return ray;
    }

    /** return an array containing the tangents */
  public final static Shape[] tangents(Object p1, Object p2) {
      if (!(getType(p1) == CIRCLE || getType(p2) == POINT)) {
        return null;
      }

      Shape circle;
      Shape P;
      double r, d, t;
      Shape[] lines;
      Shape cP;
      Matrix m;

      circle = (Shape)p1; P = (Shape)p2;
      // The radius is taken from distances(false) of the circle's matrix.
      r = circle.matrix.distances(false).x(0);
      d = distance(circle.x(0), circle.y(0), P.x(0), P.y(0));
      lines = null;
      m = new Matrix(2, 2);
      String cmd = "tangents " + circle.name + " " + P.name;

      // When P is within 0.01 of the circle, a single tangent is returned: a line through P
      // perpendicular to the radius. The second point is P plus the radius vector rotated 90
      // degrees.
      if (Math.abs(r - d) < .01) {  // P on the circle
        m = P.matrix.copy();
        m.augment(new Matrix(P.x(0) - P.y(0) + circle.y(0), P.y(0) + P.x(0) - circle.x(0)));
        lines = new Shape[1];
        lines[0] = new Shape(LINE, "t" + circle.name + P.name, m);
        lines[0].dependent = true;
        lines[0].command = cmd;
        return lines;

      } else if (d > r) {             // outside circle
        // From an outside point, the tangent points lie on a circle centered at P with the tangent
        // length as radius. For radius 3 and P at distance 5, that length is 4, and with the
        // center at (0,0) and P at (5,0) the tangent points are (1.8, ±2.4).
        t = Math.sqrt(Math.pow(d, 2) - Math.pow(r, 2)); // length of tangent
        m = P.matrix.copy();
        m.augment(new Matrix(P.x(0) + t, P.y(0)));
        cP = new Shape(CIRCLE, "t", m);
        cP = intersect(circle, cP);
        if (cP != null && cP.matrix != null) {
          // One line per intersection point is returned, numbered from 1 in both the name and the
          // command. A point inside the circle returns null.
          lines = new Shape[cP.matrix.npairs()];
          for (int i = 0; i < cP.matrix.npairs(); i++) {
            m = P.matrix.copy();
            m.augment(new Matrix(cP.matrix.x(i), cP.matrix.y(i)));
            lines[i] = new Shape(LINE, "t" + (i+1) + circle.name + P.name, m);
            lines[i].dependent = true;
            lines[i].command = cmd + " " + (i+1);
          }
          return lines;
        }
      }
      return lines;
    }

    /** return the line parallel to the line/segment that is also incident with the point */
    public final static Shape parallel(Object p1, Object p2) {

        Matrix m1 = Interpreter.getMatrix(p1);
        Matrix m2 = Interpreter.getMatrix(p2);
        int type1 = getType(p1);
        int type2 = getType(p2);
        Matrix line = null;
        Matrix point = null;
        double dx, dy;
        Matrix tmp;

        // The line and the point may come in either order; any other pair of types returns null.
        if ((type1 == LINE || type1 == RAY || type1 == SEGMENT || type1 == VECTOR) && type2 == POINT) {
          line = m1; point = m2;
        } else if (type1 == POINT && (type2 == LINE || type2 == RAY || type2 == SEGMENT || type2 == VECTOR)) {
          line = m2; point = m1;
        }

        if (line != null && point != null) {
          // The new line passes through the point and has the same direction as the given line.
          dx = line.x(1) - line.x(0);
          dy = line.y(1) - line.y(0);
          tmp = new Matrix(2, 2);
          tmp.set(0, 0, point.x(0));
          tmp.set(1, 0, point.y(0));
          tmp.set(0, 1, point.x(0) + dx);
          tmp.set(1, 1, point.y(0) + dy);
          return new Shape(LINE, "line", tmp);
        }
        return null;
    }

    /** return the line perpendicular to the line/segment that is also incident with the point */
    public final static Shape perpendicular(Object p1, Object p2) {
        Matrix m1 = Interpreter.getMatrix(p1);
        Matrix m2 = Interpreter.getMatrix(p2);
        int type1 = getType(p1);
        int type2 = getType(p2);
        Matrix line = null;
        Matrix point = null;
        double dx, dy;
        Matrix tmp;

        if ((type1 == LINE || type1 == RAY || type1 == SEGMENT || type1 == VECTOR) && type2 == POINT) {
          line = m1; point = m2;
        } else if (type1 == POINT && (type2 == LINE || type2 == RAY || type2 == SEGMENT || type2 == VECTOR)) {
          line = m2; point = m1;
        }
        if (line != null && point != null) {
          dy = line.x(1) - line.x(0);
          dx = line.y(1) - line.y(0);
          // Uses (dy, -dx) as the perpendicular direction, or (-dy, 0) for a vertical line. For a
          // line from (0,0) to (2,1), this gives the direction (1,-2), whose dot product with
          // (2,1) is 0.
          if (dy != 0.0) dy = -dy; else dx = -dx;
          tmp = new Matrix(2, 2);
          tmp.set(0, 0, point.x(0));
          tmp.set(1, 0, point.y(0));
          tmp.set(0, 1, point.x(0) + dx);
          tmp.set(1, 1, point.y(0) + dy);
          return new Shape(LINE, "line", tmp);
        }
        return null;
    }

    /** intersect any two shapes.
        returns a point shape holding the intersection points, or null.

        handles straight lines and circles against each other directly;
        shapes, polygons, angles and paths are split into segments
    */
  public static Shape intersect(Object p1, Object p2) {
        double dx, dy, dn, a, b, c, d, e, f, g, h;
        Matrix m1 = Interpreter.getMatrix(p1);
        Matrix m2 = Interpreter.getMatrix(p2);
        Matrix m = null;
        int sgn;

        int type1 = getType(p1);
        int type2 = getType(p2);

      // This branch handles pairs where neither side is a figure, polygon, angle or path; those go
      // to the edge-splitting branch further down.
      if (!(type1 == SHAPE || type1 == POLYGON || type1 == ANGLE) &&
          !(type2 == SHAPE || type2 == POLYGON || type2 == ANGLE) &&
          type1 != PATH) {

        // segment/ray/seg vs. segment/ray/seg, -----------------------
        if ((type1 == LINE || type1 == RAY || type1 == SEGMENT || type1 == VECTOR) &&
            (type2 == LINE || type2 == RAY || type2 == SEGMENT || type2 == VECTOR)) {
          // a and b are the x values and c and d the y values of the first line's two points; e to
          // h are the same for the second line.
          a = m1.entry(0, 0);
          b = m1.entry(0, 1);
          c = m1.entry(1, 0);
          d = m1.entry(1, 1);

          e = m2.entry(0, 0);
          f = m2.entry(0, 1);
          g = m2.entry(1, 0);
          h = m2.entry(1, 1);

          // dn is the 2×2 determinant of the two direction vectors. It is zero exactly when the
          // lines are parallel, including when they are the same line.
          dn = (a - b) * (g - h) - (c - d) * (e - f);

          if (dn == 0) { // lines are parallel!
            return null;
          }

          m = new Matrix(2, 1);
          // Intersection of two infinite lines in determinant form. Limits of rays and segments
          // are applied afterwards by the contains filter.
          m.set(0, 0, (m1.det() * (e - f) - m2.det() * (a - b)) / dn);
          m.set(1, 0, (m1.det() * (g - h) - m2.det() * (c - d)) / dn);
        } else if (type1 == CIRCLE && type2 == CIRCLE) { // circle vs circle ----------------------
          dx = m1.x(0) - m2.x(0);
          dy = m1.y(0) - m2.y(0);

          // Subtracting the two circle equations gives the line x·dx + y·dy = r through both
          // intersection points.
          double r = (Math.pow(m2.distances(false).entry(0,0), 2)  -
                      Math.pow(m1.distances(false).entry(0,0), 2) +
                      Math.pow(m1.x(0), 2) - Math.pow(m2.x(0), 2) +
                      Math.pow(m1.y(0), 2) - Math.pow(m2.y(0), 2)) / 2;

          Matrix l = new Matrix(2, 2);

          // Two points on that line are found: at x = 0 and x = 1, or, when dy is zero, on the
          // vertical line x = r/dx.
          if (dy != 0) {
            l.set(0, 0, 0);                   l.set(1, 0, r / dy);
            l.set(0, 1, 1);                   l.set(1, 1, (r - dx) / dy);
          } else {
            l.set(0, 0, r / dx);              l.set(1, 0, 0);
            l.set(0, 1, r / dx);              l.set(1, 1, 1);
          }

          Shape line = new Shape(LINE, "line", l);
          // The line is intersected with the first circle, so the line-circle branch does the
          // work.
          line = intersect(p1, line);
          if (line == null) {
            m = null;
          } else {
            // sgn picks a side of the line through the first circle's center with slope dy/dx. Two
            // results are reversed when needed so the first one lies on that side, which keeps
            // their order consistent as the circles move.
            sgn = ((dx < 0)?1:((dx > 0)?-1:((dy < 0)?-1:1)));
            if (line.matrix.cols == 1) {
              m = line.getValue();
            } else {
                if ((dx  != 0 && ((line.y(0)  - (dy * (line.x(0)  - m1.x(0)) / dx + m1.y(0))) * sgn >= 0)) ||
                    (dx == 0 && (((line.x(0)  - m1.x(0))) * sgn >= 0))) {
                   m = line.getValue();
               } else {
                 m = new Matrix(line.matrix.rows, line.matrix.cols);
                 for (int j = line.matrix.cols - 1; j >= 0; j--) {
                   for (int i = line.matrix.rows - 1; i >= 0; i--) {
                     m.set(i, line.matrix.cols - 1 - j, line.matrix.entry(i, j));
                   }
                 }
               }
            }
          }

        } else if ((type1 == CIRCLE && isStraight(p2)) ||
                   (isStraight(p1) && type2 == CIRCLE)) { // line vs circle -----------------------------------
          Matrix circle;
          Matrix line;
          int lineType;

          if (type1 == CIRCLE) {
            circle = m1;
            line = m2;
            lineType = type2;
          } else {
            circle = m2;
            line = m1;
            lineType = type1;
          }

        // dr is the squared length of the line's direction. D is the determinant of the line after
        // shifting the circle's center to the origin, so the shifted circle is x² + y² = r².
        dx = line.x(1) - line.x(0);
        dy = line.y(1) - line.y(0);

        double dr = Math.pow(dx, 2) + Math.pow(dy, 2);
        Matrix v = new Matrix(circle.x(0), circle.y(0));
        double D = line.translate(v.negative()).det();
        double r = circle.distances(false).entry(0,0);
        // The discriminant: negative means the line misses the circle, zero means it touches, and
        // positive means it crosses at two points.
        double delta = Math.pow(r, 2) * dr - Math.pow(D, 2);

        if (delta < 0) { // no intersection
            dr = Math.sqrt(dr);
            // On a miss, the two circle points on the diameter perpendicular to the line are
            // returned. The straight-shape filter below keeps only points within TOLERANCE of the
            // line.
            m = new Matrix(circle.x(0) - dy * r/dr,
                           circle.y(0) + dx * r/dr);
            m.set(0, 1, (circle.x(0) + dy * r/dr));
            m.set(1, 1, (circle.y(0) - dx * r/dr));

        } else // delta >= 0
        if (delta == 0) {
            // A tangent touch gives one point: the foot of the perpendicular from the center,
            // shifted back by v.
            Matrix pt = new Matrix(2, 1);
            pt.set(0, 0, D * dy / dr);
            pt.set(1, 0, -D * dx / dr);
            m = pt.translate(v);

        } else {
          Matrix pt = new Matrix(2, 2);

          // Standard two-point solution, with the sign of dy choosing which root pairs with which;
          // both points are shifted back to the real center.
          sgn = (dy < 0)?-1:1;
          delta = Math.sqrt(delta);

          pt.set(0, 0, (D * dy + sgn * dx * delta) / dr);
          pt.set(1, 0, (-D * dx +       Math.abs(dy)  * delta) / dr);
          pt.set(0, 1, (D * dy - sgn * dx * delta) / dr);
          pt.set(1, 1, (-D * dx - Math.abs(dy)  * delta) / dr);
          m = pt.translate(v);
        }
      }
      if (m == null) {
        return null;
      }

      // remove unused intersections
      if (isStraight(p1)) {
        // The candidate points are reduced to those lying on the actual ray, segment or vector.
        // tmp starts with zero columns, and each kept point is written at its current column
        // count.
        Matrix tmp = new Matrix(m.rows, m.cols);
        tmp.cols = 0;

        for (int i = 0; i < m.cols; i++) {
          if (((Shape)p1).contains(m.entry(0, i), m.entry(1, i), TOLERANCE)) {
            int col = tmp.cols;
            tmp.set(0, col, m.entry(0, i));
            tmp.set(1, col, m.entry(1, i));
          }
        }
        m = tmp;
      }

      // remove unused intersections
      if (isStraight(p2)) {
        Matrix tmp = new Matrix(m.rows, m.cols);
        tmp.cols = 0;

        for (int i = 0; i < m.cols; i++) {
          if (((Shape)p2).contains(m.entry(0, i), m.entry(1, i), TOLERANCE)) {
            int col = tmp.cols;
            tmp.set(0, col, m.entry(0, i));
            tmp.set(1, col, m.entry(1, i));
          }
        }
        m = tmp;
      }

      // No surviving point gives null; otherwise one POINT shape holds every surviving point as a
      // column.
      if (m == null || m.cols == 0) {
        return null;
      } else {
        return new Shape(POINT, "intersect", m);
      }
    } else {

      int n;         // number of intersection points
      int nn;
      Shape r;       // return result

      m = new Matrix(2, 2);
      m.cols = 0;
      m.rows = 0;

      // The figure is cut into segments, including the closing edge when it is closed, and each
      // one is intersected with the other object. If only the second object is a figure, the
      // arguments are swapped and the call recurses.
      if (type1 == SHAPE || type1 == POLYGON || type1 == ANGLE || type1 == PATH) { // paths
          n = m1.npairs();
          nn = n - 1;
          if (p1 instanceof Shape && ((Shape)p1).isClosed()) {
            nn++; // needs one extra intersection point
          }

          Matrix tmp = new Matrix(2, 2);
          // The segment wraps tmp, so rewriting tmp before each call moves the segment to the next
          // edge.
          Shape seg = new Shape(SEGMENT, Geo_2.result, tmp);
          Shape r1;

          for (int i = 0; i < nn; i++) {
            tmp.set(0, 0, m1.x(i));
            tmp.set(1, 0, m1.y(i));
            tmp.set(0, 1, m1.x((i + 1) % n));
            tmp.set(1, 1, m1.y((i + 1) % n));

            // All hits are appended as columns of m; a point shared by two edges can appear twice.
            r1 = intersect(p2, seg);

            if (r1 != null) {
              m.augment(r1.matrix);
            }
          }

          // probably need to remove duplicate points

          if (m.cols != 0) {
            r = new Shape(POINT, Geo_2.result, m);
          } else {
            r = null;
          }
      } else {
        // straight line vs something
        r = intersect(p2, p1);
      }
      return r;
    }
    }

    /** TOLERANCE if a point didn't hit exactly */
    public boolean contains(int x, int y) {
        return contains(x, y, TOLERANCE);
    }

    public boolean contains(double x, double y) {
        return contains(x, y, TOLERANCE);
    }

    /**
     * tol is a world-unit distance. Each case decides on its own whether the click counts as a
     * hit.
     */
    public boolean contains(double x, double y, double tol) {
        if (matrix == null) return false;
        double [] xp, yp;
        int i, count = matrix.npairs();
        double xmin = 99999, xmax = -99999;
        double ymin = 99999, ymax = -99999;
        double tx, ty;

        switch (type) {
          case Shape.CALCULATION:
              // Uses the box that draw stored in columns 1 and 2; outside it, the check falls
              // through to the point test.
              if (matrix.npairs() == 3 &&
                  matrix.x(1) <= x && x <= matrix.x(2) &&
                  matrix.y(2) <= y && y <= matrix.y(1)) {
                return true;
              }
          case POINT:
              // Hit when the click is within tol of any stored point.
              if (whichColumn(x, y, tol) != -1) {
                return true;
              }
              break;

          case LINE: case SEGMENT: case RAY: case HALFPLANE:
          case VECTOR:
              {
              double x1 = matrix.x(0);
              double y1 = matrix.y(0);
              double x2 = matrix.x(1);
              double y2 = matrix.y(1);

              tx = (x2 - x1);
              ty = (y2 - y1);

              // The cross product divided by the direction's length is the perpendicular distance
              // from the click to the infinite line.
              if (Math.abs(tx * (y1 - y) - (x1 - x) * ty)/Math.sqrt(tx * tx + ty * ty) < tol) {
                  if (type == LINE) { // line and passed first test
                    return true;
                  } else { // if line, ray, or segment must check other parts
                    // Besides a nearby hit, the click must lie between the two points along x, or
                    // along y for vertical shapes. A ray also accepts clicks beyond its second
                    // point. For a ray from (0,0) to (1,0) with tol 0.2, the click (5, 0.1) hits
                    // but (-1, 0) does not.
                    if (tx != 0) {
                      if ((type == RAY && ((x1 < x2 && x2 < x) || (x2 < x1 && x < x2))) ||
                          ((x1 <= x && x <= x2) || (x2 <= x && x <= x1))) {
                        return true;
                      }
                    } else {
                      if ((type == RAY && ((y1 < y2 && y2 < y) || (y2 < y1 && y < y2))) ||
                          ((y1 <= y && y <= y2) || (y2 <= y && y <= y1))) {
                        return true;
                      }
                    }
                    if (type == HALFPLANE) {
                    }
                  }
                }
              break;
              }

          case CIRCLE:
              tx = distance(x, y, matrix.x(0), matrix.y(0));
              // maybe store this as an extra matrix argument?
              double r = distance(matrix.x(0), matrix.y(0), matrix.x(1), matrix.y(1));
              // A hit is within tol/2 of the radius: for radius 2 and tol 0.2, distances from 1.9
              // to 2.1.
              if ((r - tol / 2 <= tx) && (tx <= r + tol / 2)) {
                  return true;
              }
              break;
          case 200:
              // Each product is non-negative when the click lies between the two corners in either
              // order. For example, corners x = 3 and x = 1 with click x = 2 give (−1)·(−1) = 1.
              if ((x - matrix.x(0)) * (matrix.x(1) - x) >= 0 &&
                  (y - matrix.y(0)) * (matrix.y(1) - y) >= 0) {
                return true;
              } else {
                return false;
              }

          case SCALE: case Shape.ANGLE: case PATH: case SHAPE: case POLYGON: default:
              // Even-odd crossing test over every edge, including the one from the last point back
              // to the first, so open paths and angles are tested as the closed polygon of their
              // points.
              xp = new double[count];
              yp = new double[count];

              for (i = 0; i < count; i++) {
                xp[i] = matrix.x(i);
                yp[i] = matrix.y(i);
                xmin = Math.min(xp[i], xmin);
                xmax = Math.max(xp[i], xmax);
                ymin = Math.min(yp[i], ymin);
                ymax = Math.max(yp[i], ymax);
              }

              // A bounding-box check rejects far clicks cheaply before the crossing count.
              if ((int)xmin <= x && x <= xmax && (int)ymin <= y && y <= ymax) {
                int hits = 0;
                int n;
                double s, ry, rx;

                double ySave = 0;

                // Starts from a point that is not at the click's height, so a crossing through a
                // vertex is first met at the end of an edge.
                i = 0;

                // handle "odd" situation of passing through vertex points
                while (i < count && yp[i] == y) {
                  i++;
                }

                // Counts the edges crossing the horizontal line through the click to the right of
                // it; horizontal edges never count.
                for (n = 0; n < count; n++) {
                  int j = (i + 1) % count;
                  double dx = xp[j] - xp[i];
                  double dy = yp[j] - yp[i];

                  if (dy != 0) { // if not horizontal
                    rx = x - xp[i];
                    ry = y - yp[i];

                    // Remembers the side from which the boundary reached a vertex on the line.
                    if (yp[j] == y && xp[j] >= x) {
                      ySave = yp[i];
                    }

                    // A crossing at a vertex is counted at the end of one edge and again at the
                    // start of the next. One count is removed when the boundary passes through to
                    // the other side; a touch-and-return keeps both counts, so the total stays
                    // even.
                    if (yp[i] == y && xp[i] >= x) {
                      if ((ySave > y) != (yp[j] > y)) {
                        hits--;
                      }
                    }

                    // s is where, along the edge, its y reaches the click's y, and s·dx ≥ rx means
                    // the crossing is at or right of the click.
                    s = ry / dy;
                    if ((s >= 0) && (s <= 1) && (s * dx >= rx)) {
                      hits++;
                    }
                  }

                  i = j;
                }

                if (hits % 2 != 0) {
                  return true;
                }

                // Outside clicks still hit when they are within tol of a vertex.
                if (whichColumn(x, y, tol) != -1) {
                    return true;
                }
              }
              break;
          }
          return false;
    }

    /** returns index of which column the matrix was on
        -1 if it wasn't on one.
        TOLERANCE is the default tolerance distance value */
    public int whichColumn(double x, double y) {
        return whichColumn(x, y, TOLERANCE);
    }
    public int whichColumn(double x, double y, double tol) {
        int i;

        // Scans from column 0 and returns the first point strictly closer than tol, so among
        // overlapping points the lowest index wins.
        for (i = 0; i < matrix.cols; i++) {
            if (distance(matrix.x(i), matrix.y(i), x, y) < tol) {
                return i;
            }
        }

        return -1;
    }

    /** is the shape closed? */
    public boolean isClosed() {
      // Polygons count as closed by type; other types ask the matrix.
      if (type == Shape.POLYGON) {
        return true;
      } else {
        // they might manually type in a perfectly closed
        return matrix.isClosed();
      }
    }

    public final static double distance(double x1, double y1, double x2, double y2) {
        return Math.sqrt(Math.pow(x2 - x1, 2) + Math.pow(y2 - y1, 2));
    }


    /** return a double representing the location at position x, y
    Returns:
      if line, ray, segment or vector then the parameter along it
      if POINT then 0
      if circle then fraction of a full turn
      if everything else, side index plus fraction along that side
    */
    public double ptat(double x, double y) {
        double x1 = matrix.x(0);
        double y1 = matrix.y(0);
        double dx, dy;
        double t;
        double d, tt;
        int i, n;

        switch (type) {
            case LINE: case SEGMENT: case RAY: case VECTOR:
                dx = matrix.x(1) - x1;
                dy = matrix.y(1) - y1;
                // Inverse of ptat(t) for straight shapes. For a segment from (0,0) to (4,2), the
                // click (2,1) gives 0.5; vertical shapes use y instead of x.
                if (dx != 0) {
                    return (x - x1) / dx;
                } else {
                    return (y - y1) / dy;
                }

            case POINT:
                return 0;

            case CIRCLE:
                // Returns the direction from the center as a fraction of a full turn.
                return Matrix.angle(x - x1, y - y1) / (2 * Math.PI);

            case PATH: case Shape.ANGLE: case Shape.POLYGON: case Shape.SHAPE: default:
                n = matrix.npairs();
                double ind = -1;

                d = 99999;
                t = tt = 0;

                // Edges are scanned from last to first, and the closing edge is included only when
                // the shape is closed. On a tie in distance, the later edge found, which is the
                // lower index, wins.
                for (i = n - (isClosed()?1:2); i >= 0; i--) {
                  x1 = matrix.x(i);  y1 = matrix.y(i);
                  dx = matrix.x((i+1) % n) - x1;
                  dy = matrix.y((i+1) % n) - y1;

                  t = Math.sqrt(dx * dx + dy * dy);

                  tt = Math.sqrt(Math.pow(x - x1, 2) + Math.pow(y - y1, 2));
                  // t is the distance from the edge start divided by the edge length, clamped to
                  // [0, 1]. tt is then how far the point at t lies from the click.
                  t = Math.min(Math.max(tt / t, 0), 1);
                  tt = Math.sqrt(Math.pow(x1 + dx*t - x, 2) + Math.pow(y1 + dy*t - y, 2));

                  if (tt < d) {
                    // The result is the edge index plus the fraction along it. For the unit square
                    // (0,0), (1,0), (1,1), (0,1), the click (1, 0.5) gives 1.5.
                    ind = i + t;
                    d = tt;
                    }
                  }
                 // A value at or past n wraps back to 0, the start of the first edge.
                 if (ind >= n) ind = 0;
                 return ind;
        }
    }

    /** for shapes, these are at i and i+1 position */
    public Shape pton(double t) {
      // Out-of-range parameters make ptat return null, and pton then returns null as well.
      Matrix tmp = ptat(t);
      if (tmp == null) return null;
      Shape r = new Shape(POINT, "pton", tmp);
      String d = Double.toString(t);
      // The parameter is kept out of scientific notation so the command text and the point label's
      // number parser can read it back. Tiny values are floored to 3 decimals, and large ones are
      // written as Math.max(|t|, 99999) with the sign restored.
      if (d.indexOf("E-") > 0) {
        // convert to fixed point
        d = Double.toString(Math.floor(t * 1000)/1000);
      } else if (d.indexOf("E+") > 0) {
        d = Double.toString(Math.max(Math.abs(t), 99999) * ((t < 0)?-1:1));
      }

      r.command = "pton " + name + " " + d;
      return r;
    }

    public Matrix ptat(double t) {
        double x1 = matrix.x(0);
        double y1 = matrix.y(0);
        double dx, dy;
        Matrix tmp;

        switch (type) {
            // Each case falls through to the next. Segments and vectors reject t > 1, rays and
            // those types reject t < 0, and every straight type then computes point 0 plus t times
            // the direction.
            case SEGMENT: case VECTOR:
                if (t > 1) return null;
            case RAY:
                if (t < 0) return null;
            case LINE:
                dx = matrix.x(1) - x1;
                dy = matrix.y(1) - y1;
                tmp = new Matrix(x1 + dx * t, y1 + dy * t);
                break;

            case POINT:
                // Returns the shape's own matrix object, not a new one.
                tmp = matrix;
                break;

            case CIRCLE:
                double r = distance(x1, y1, matrix.x(1), matrix.y(1));
                // t is a fraction of a turn, measured from the positive x direction around the
                // center.
                tmp = new Matrix(x1 + r * Math.cos(2 * Math.PI * t), y1 + r * Math.sin(2 * Math.PI * t));
                break;

            case PATH: case Shape.ANGLE: case POLYGON: case SHAPE: default:
                int n = matrix.npairs();
                // The integer part of t picks the edge and the fraction picks the place along it,
                // with % n reaching the closing edge; t = 1.5 on the unit square gives (1, 0.5).
                int i = (int)t;

                double p = t - i;
                dx = matrix.x((i+1) % n) - matrix.x(i);
                dy = matrix.y((i+1) % n) - matrix.y(i);
                tmp = new Matrix(matrix.x(i) + dx * p , matrix.y(i) + dy * p);
                break;
        }
        return tmp;
    }

    public void info(int act, String cmd, GeoFrame geo) {
        String s, realName;

        // Every path ends in Calculation.newCalc, with command text s and a display label, placed
        // by geo.findSpot; some paths create one calculation per side or per vertex and return
        // early.
        realName = name();

        s = "[" + cmd + " " + name + "]";
        String label = "\\mbox{" + cmd + " }" + realName + " = ";

        switch (act) {
            // Sets the perimeter or circumference command and label, then falls into the next
            // case, which returns unless the shape is a figure, polygon, circle or path.
            case 34: // perimeter or circumference
                s = "[" + (type==CIRCLE?"cf ":"perim ") + name +  "]";
                label= "\\mbox{" + (type==CIRCLE?"cf ":"perim ") + " }" + name() + " = ";
            case 33:
                if (type != SHAPE && type != POLYGON && type != CIRCLE && type != PATH) return;
                break;
            case 39:
                // Circles get a radius label here; other shapes fall into the per-side code of
                // case 40.
                if (type == CIRCLE) {
                  label = "\\mbox{radius } " + realName + " = ";
                  break;
                }
            case 40: // slope, also used for side lengths
                // For figures and straight shapes with vertex points, one calculation is made per
                // side. Open figures and straight shapes skip the closing side.
                if (type == POINT || type == PATH) return;
                if ((type == SHAPE || type == POLYGON || type == SEGMENT || type == LINE || type == RAY || type == VECTOR) &&
                    (pts != null)) {

                  int nn;
                  int n = matrix.npairs();

                  if ((type == SHAPE && !isClosed()) || type == SEGMENT || type == LINE || type == RAY || type == VECTOR) {
                    nn = n - 1;
                  } else {
                    nn = n;
                  }
                  int i, j;

                  for (i = 0; i < nn; i++) {
                    j = (i+1) % n;
                    // Each side's command names its two endpoint points, and its calculation is
                    // placed near the side's midpoint.
                    s = "[" + cmd + " [" + pts[i].name + " " + pts[j].name + "]]";
                    label = pts[i].name() + pts[j].name();

                    if (act == 40) {
                      label = "\\mbox{slope} \\bar{" +
                               label + "}";
                    }

                    label += " = ";
                    Calculation.newCalc(geo, s, label, geo.findSpot(
                                          (matrix.x(i) + matrix.x(j))/2,
                                          (matrix.y(i) + matrix.y(j))/2,
                                          font.getSize()));
                  }

                  return;
                }

                // drop the plural "s" from the command in the label
                if (cmd.endsWith("s") && type != SHAPE && type != POLYGON) {
                  // Removes the last character of cmd from the label. "\mbox{" is 6 characters, so
                  // with cmd "lengths" the label becomes "\mbox{length }".
                  label = label.substring(0, 5 + cmd.length()) + label.substring(6 + cmd.length());
                }
                break;

            case 48: // angle measures
               // Only figures, polygons and angles proceed; any other type returns without making
               // a calculation.
               if (type != SHAPE && type != POLYGON && type != ANGLE) return;

               if ((type == SHAPE || type == POLYGON) && pts != null) {
                  int n = matrix.npairs();
                  int nn = n;

                  // Open figures measure only their n-2 interior vertices, matching angles(false).
                  if (type == SHAPE && !isClosed()) {
                    nn -= 2;
                  }

                  int i, j, k;

                  for (i = 0; i < nn; i++) {
                    j = (i + 1) % n;
                    k = (j + 1) % n;

                      label = "m\\angle " + pts[i].name() + pts[j].name()+ pts[k].name() + " = ";
                      // Each vertex gets a column-selecting command. The column is chosen the way
                      // angles() stores its results, j when wrapping and i otherwise, so each
                      // label matches its vertex.
                      Calculation.newCalc(geo, "[col " + (n==nn?j:i) + " " + s + "]", label,
                                          geo.findSpot(matrix.x(j), matrix.y(j), font.getSize()));
                  }
                  return;
               }
               label = "m\\angle ";
               // A leading "angle", as produced by name() for an angle over vertex points, is
               // dropped; "angleABC" gives "m\angle ABC = ".
               if (realName.toLowerCase().startsWith("angle") && realName.length() > 5) {
                 label += realName.substring(5);
               } else {
                 label += realName;
               }
               label += " = ";
               break;

            default:
               // Any other action shows the shape's own value under its display name.
               s = name;
               label = realName + " = ";
               break;
         }


        // A single calculation is placed near the shape's first point.
        Calculation.newCalc(geo, s, label, geo.findSpot(matrix.x(0), matrix.y(0), font.getSize()));
    }

    public void update() {
      if (frame == null) return;
      frame.update();
    }

}
