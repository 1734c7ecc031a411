/*
 * Provides a JGraph vertex view that draws and clips edges against a circle when its circle flag
 * is set and its bounds are nearly square, and otherwise falls back to VertexView's rectangular
 * behavior. The view's flag picks one of two shared static renderers. The perimeter and paint code
 * repeat the near-square test on current bounds, so resizing a vertex switches its geometry
 * without changing the flag. The nested renderer reads colored and weighted from the DiscreteGraph
 * each time it is prepared, then paints fill, label, border and selection outline itself.
 */
package SelroLin;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;

import org.jgraph.JGraph;
import org.jgraph.graph.CellView;
import org.jgraph.graph.CellViewRenderer;
import org.jgraph.graph.EdgeView;
import org.jgraph.graph.GraphConstants;
import org.jgraph.graph.VertexRenderer;
import org.jgraph.graph.VertexView;

public class EllipseView extends VertexView {
   
   // The vertex is drawn as a circle by default
  private boolean circle = true;

  // Class Constructors
  public EllipseView() {
	super();
  }
  public EllipseView(Object cell) {
	super(cell);
  }
  public EllipseView(Object cell, boolean c) {
	super(cell);
	circle = c;
  }

	public Point2D getPerimeterPoint(VertexView view, Point2D source,
					 Point2D p) 
  {
		if (view instanceof EllipseView)
			return ((EllipseView) view).getPerimeterPoint(source, p);
		return super.getPerimeterPoint(source, p);
	}

  public Point2D getPerimeterPoint(EdgeView edge,
				   Point2D source, Point2D p) {
    if (isCircle())
      return getPerimeterPoint(source, p);
    else
	return super.getPerimeterPoint(edge, source, p);
  }

  public boolean getCircle() {
    return circle;
  }

  // Returns true if we are treating this vertex as a circle
  public boolean isCircle() {
    Rectangle2D r = getBounds();
    return (circle && Math.abs(r.getWidth() - r.getHeight()) < r.getWidth() * 0.2);
  }

  /**
   * Computes the perimeter point for the circular geometry of this view, falling
   * back to the default when the view is not treated as a circle. Other objects
   * call this method to change only the geometric definition of the object without
   * changing its draw method.
   */
  public Point2D getPerimeterPoint(Point2D source, Point2D p) {
    if (!circle)
      return super.getPerimeterPoint(source, p);

    Rectangle2D r = getBounds();
    double x = r.getX();
    double y = r.getY();
    double m = Math.min(r.getWidth(), r.getHeight());
    // This repeats the isCircle test on the current bounds, so a vertex stretched past the
    // tolerance is clipped as a rectangle.
    boolean stillCircle = (circle && Math.abs(r.getWidth() - r.getHeight()) < r.getWidth() * 0.2);
	  if(!stillCircle)
		  return super.getPerimeterPoint(source, p);
    double a, b;
    if (circle) {
      // Circle is always true here, so this reduces to a = 1/2 + width/2 and b = 1/2 + height/2,
      // which puts the center half a unit right of and below the true midpoint.
      a = 1./2. + m/2. + (r.getWidth() - m)/2.;
      b = 1./2. + m/2. + (r.getHeight() - m)/2.;
    } else {
	a = 1./2. + r.getWidth()/2.;
	b = 1./2. + r.getHeight()/2.;
      
  }
  
    double x0 = x + a;
    double y0 = y + b;
    double x1 = p.getX();
    double y1 = p.getY();
    double dx = x1 - x0;
    double dy = y1 - y0;

    if (circle) {
	double dr = Math.sqrt((dx * dx) + (dy * dy));
	// Scales the direction toward p to radius m/2: bounds (0,0,40,40) and p=(100,20.5) give center
	// (20.5,20.5), dx=79.5, dy=0 and dr=79.5, so the returned point is (40.5,20.5).
	return getAttributes().createPoint((x0 + ((m * dx) / dr / 2.)), (y0 + ((m * dy) / dr / 2.)));
    }
  
    //ellipse
    if (dx==0.0)
      return new Point((int)x0, (int)(y0+b*(dy/Math.abs(dy))));
    else {  
      double d = dy/dx; 
      double h = y0 - d*x0;
      double e = a*a*d*d + b*b;
      double f = -2 * x0 * e;
      double g = a*a*d*d*x0*x0 + b*b*x0*x0 - a*a*b*b;
   
      double det = Math.sqrt(f*f - 4*e*g);
  
      double xout1 = (-f + det) / (2*e), xout2 = (-f - det) / (2*e);
      double yout1 = d*xout1 + h, yout2 = d*xout2 + h;
  
      //choose the solution closer to p, and return it
      double dist1Squared = Math.pow((xout1 - x1), 2) + Math.pow((yout1 - y1), 2);
      double dist2Squared = Math.pow((xout2 - x1), 2) + Math.pow((yout2 - y1), 2); 
  
      double xout, yout;  
      if (dist1Squared < dist2Squared) {
	  xout = xout1;
	  yout = yout1;
      } else {
	  xout = xout2;
	  yout = yout2;
      }
  
      return getAttributes().createPoint(xout, yout);
    }
  }

  public CellViewRenderer getRenderer() {
    if (circle) {
      return renderer;
    } else {
      return rectRenderer;
    }
  }

  /**
   * Every EllipseView shares one instance per shape, so per-cell state in it is only valid between
   * getRendererComponent and paint.
   */
  public static transient EllipseRenderer renderer = new EllipseRenderer();

  public static transient EllipseRenderer rectRenderer = new EllipseRenderer(false);

  public void setCircle(boolean b) {
    circle = b;
  }

  public static class EllipseRenderer extends VertexRenderer {
    // Whether to draw a circle
    private boolean circle = true;
    protected transient boolean colored, weighted;

    public EllipseRenderer() {
    }

    public EllipseRenderer(boolean c) {
      circle = c;
    }

    public Dimension getPreferredSize() {
      // If not a circle, just return default
      if (!circle)
	return super.getPreferredSize();
      // Different preferred size if a circle or ellipse
      Dimension d = super.getPreferredSize();
      // Makes a square 1.5 times the larger default side, so a 40x20 default becomes 60x60.
      double m = Math.max(d.width, d.height);
      if (circle) {
	d.width = (int) (m * 3 / 2);
	d.height = d.width;
      }
      return d;
    }

    public Component getRendererComponent(JGraph graph, CellView view, boolean sel, 
					  boolean focus, boolean preview) 
    {
      super.getRendererComponent(graph, view, sel, focus, preview);
      // These casts require the JGraph to be a DiscreteGraph; any other graph throws
      // ClassCastException here.
      colored = ((DiscreteGraph) graph).getColored();
      weighted = ((DiscreteGraph) graph).getWeighted();
      return this;
    }

    public void paint(Graphics g) {
      Graphics2D g2 = (Graphics2D)g;
      Dimension d = getSize();
      int b = borderWidth;
      // m is the circle's diameter and ox, oy center it: a 60x40 cell gives m=40, ox=10, oy=0.
      int m = Math.min(d.width, d.height);
      int ox = (d.width - m) / 2;
      int oy = (d.height - m) / 2;
      // selected is cleared before super.paint so the superclass draws no rectangular selection
      // border around the round label; the finally restores it so the oval highlight below still
      // appears.
      boolean tmp = selected; 
      // Still considered a circle?
      boolean stillCircle = (circle && Math.abs(d.width - d.height) < d.width * 0.2);

      if (super.isOpaque()) {
	if (colored) g.setColor(super.getBackground());
	else g.setColor(Color.white);
	if (gradientColor != null && !preview) {
	  setOpaque(false);
	  g2.setPaint(new GradientPaint(0, 0, getBackground(),
					getWidth(), getHeight(),
					gradientColor, true));
	}
	if(stillCircle)
          g.fillOval(ox+b-1,oy+b-1,m-b,m-b);
	else
	  g.fillRect(0,0,d.width,d.height);

      }

      try {
        if(stillCircle) {
	  setBorder(null);
	  setOpaque(false);
	  selected = false;
	  // Shifts the origin by the centering offsets so the superclass paints the label inside the
	  // circle's square; the translate after it undoes the shift.
	  g.translate(ox,oy);
        }
	super.paint(g);
        if(stillCircle) g.translate(-ox,-oy);
      } finally {
	selected = tmp;
      }

      if (bordercolor != null) {
	g.setColor(bordercolor);
	// Line width follows the border width
	g2.setStroke(new BasicStroke(b));
        if(stillCircle) 
	  g.drawOval(ox+b-1,oy+b-1,m-b,m-b);
	else
	  g.drawRect(0,0,d.width,d.height);
      }
      if (selected) {
	g2.setStroke(GraphConstants.SELECTION_STROKE);
	g.setColor(highlightColor);
        if(stillCircle)
	  g.drawOval(ox+b-1,oy+b-1,m-b,m-b);
	else
	  g.drawRect(0,0,d.width,d.height);
      }
    }

    public void setCircle(boolean b) {
      circle = b;
    }
  }
}
