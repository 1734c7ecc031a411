package base;

import Utilities.Tasker;

import jaltedor.Angle;
import jaltedor.Object2D;
import jaltedor.Polygon;
import jaltedor.Segment;
import jaltedor.Transform;
import jaltedor.Vertex;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.math.BigDecimal;
import java.util.HashMap;
import java.util.Vector;

import javax.swing.JLabel;
import javax.swing.JPanel;

import dalnerio.AaSObserver;
import dalnerio.AoSObserver;
import dalnerio.SSAObserver;
import dalnerio.SSObserver;
import dalnerio.TriangleConditionObserver;

/**
 * The Figure class represents the drawing panel in the program.
 * This also contains the algorithms behind the triangle exploration.
 * 
 */

public class Figure extends JPanel
        implements MouseListener, MouseMotionListener
{
	
	private static final long serialVersionUID = 3546362829503803445L;
	private static final int MAX_SEGMENTS = 5;  // maximum number of segments in a figure
	private final int DEFAULT_ANGLE_MEAS = 30;	// default angle size
	private final int DEFAULT_X_COORD = 150;
	private final int DEFAULT_Y_COORD = 225;
	
	public static final int stepTime = 20;	// number of steps to show transformations
	public boolean onlyRef = false;         // only show reflections with transforms
	public boolean showSteps = true;        // whether or not to show steps
	public boolean doSteps = true;          // whether or not to do steps
	public boolean showTrans = true;        // whether or not to show transformations

    //  Lists for defining figure elements
	private Vector constraints;  // specifies the defining constraints in the figure
	private Vector figure;  // independent elements of the figure
	private Vector fi;      // index of defining constraint (also used for labeling)
	private Vector shapes;
	private Vector transforms;
	private Vertex v[] = new Vertex[MAX_SEGMENTS]; // vertices of the figure
	private boolean[] set = new boolean[MAX_SEGMENTS]; // whether each vertex has been positioned
	private Segment segments[] = new Segment[MAX_SEGMENTS];
	private Angle angles[] = new Angle[MAX_SEGMENTS];
	private int n;		// number of defining segments
	private String label;
	
	private JLabel statusLabel;
	
    //  String for automatically generated labels
	private static final String alphas = new String("ABCDEPQRST");
	private static final String alphas2 = new String("DEF");
	
	//  Values used for identifying the type of draggable item
	private static final int NONE = 0;
	private static final int CONSTRAINT = 1;
	private static final int FIGURE = 2;
	
	private Object2D moveObject = null;  // holder for dragged item
	private Vertex movePoint = null;     // holder for vertex being dragged
	private int moveType = NONE;         // indicator of type of dragged item, default none
	
	private String triangleType;		// the type of triangle being illustrated
	TriangleApplet applet;  // reference to parent applet
	
	public boolean startup = true;     // whether or not the figure is in the initial state
	public boolean showLabels  = false; // whether or not to show labels on vertices
	public boolean showMarkings = true; // whether or not to show congruency/similarity
									    //     markings on the triangles
	
	//  Convenient color constants
	private static final Color lightGray = Color.lightGray;
    private static final Color white = Color.white;
    private static final Color black = Color.black;
	
    //   Line colors for each segment of angle
    private Color[] segmentColors = {Color.blue.darker(),Color.red.darker(),Color.magenta.darker(),Color.yellow.darker(),Color.green};
    public Color[] angleColors = {GuiUtil.DARK_BLUE,GuiUtil.DARK_RED,Color.pink,lightGray,Color.green};

    // Constructor
    public Figure(JLabel statusLabel, TriangleApplet applet)
    {
        this.applet = applet;
        this.statusLabel = statusLabel;

        shapes = new Vector();
        transforms = new Vector();
        constraints = new Vector();
        figure = new Vector();
        fi = new Vector();
        
        n = 3;
        
        addMouseListener(this);
        addMouseMotionListener(this);
                
        ActionListener az = new ActionListener()
        {
            public void actionPerformed(ActionEvent e) {
            }
        };

        // Make the default segment constraints
        for (int i = 0; i<MAX_SEGMENTS; i++)
        {
        	// Define a segment for each segment to be used in constructing polygons
        	//  to be compared.
        	int j = (i+1)%n;
        	// Each default segment runs from vertex i to vertex (i+1)%n, so with n = 3 the labels
        	// are AB, BC and CA. For i >= 3 the label still wraps through the first three letters,
        	// giving DB and EC.
        	segments[i] = new Segment(0.0,50.0,60.0,50.0,
        							  new String(alphas.substring(i,i+1)+alphas.substring(j,j+1)),
        							  new Value(TriangleApplet.similar));
        	segments[i].keepHorizontal = true;
        	segments[i].setPaintLabels(false);  // turn off labeling when figure first loads
        	segments[i].setColor(segmentColors[i]);
        }
        
        // Defined angle sizes to be used in constructing polygons
        double a = -(n-2) * Math.PI / n;
        for (int i = 0; i<MAX_SEGMENTS; i++)
        {
        	// The label names the previous, current and next vertex, taken mod n. For i = 0 and n
        	// = 3 that gives CAB.
        	angles[i] = new Angle(0.0,50.0,0.0,a,
        						new String(alphas.substring((i+n-1)%n,(i+n-1)%n+1)+
        								alphas.substring(i,i+1)+
        								alphas.substring((i+1)%n,(i+1)%n+1)),
        								new Value(TriangleApplet.similar));
        	  // The sweep set here replaces the angle built from a above, so every default angle
        	  // starts at 30.
        	  angles[i].setSize(30.0);
        	  angles[i].setColor(angleColors[i]);
        	  angles[i].setPaintLabels(false);
        }
        
        //  Initialize the figure
        initFigure();
        
    }

    /**
     * Initializes the initial user adjustable figure to the chosen size.  This is typically
     *    called once per triangle condition.
     */
    public void initFigure() {
    	
        shapes.removeAllElements();
        transforms.removeAllElements();
        constraints.removeAllElements();
        figure.removeAllElements();
        fi.removeAllElements();
        
        // Set the labels of the initial figure
        for (int i = 0; i < n; i++)
        {
        	// j and k are the previous and next vertex indices with wraparound. For n = 3 and i =
        	// 0, j = 2 and k = 1, so the angle label is CAB and the segment label is AB.
        	int j = i > 0 ? i-1 : n-1;
        	int k = i < n-1? i+1 : 0;
        	
            segments[i].setLabel(alphas.substring(i,i+1)+alphas.substring(k,k+1));
            angles[i].setLabel(alphas.substring(j,j+1)+alphas.substring(i,i+1)+alphas.substring(k,k+1));
        }
        
        // Loads the repositioned triangle into the figure
        for(int i = 0; i < n; i++) {
            // The vertices are spaced evenly on a circle of radius 60 around the default centre.
            // For n = 3 they lie at 0, 120 and 240 degrees, the first one at (210, 225).
            double ta = Math.PI * 2.0 / n;
            int xcoord = DEFAULT_X_COORD;
            int ycoord = DEFAULT_Y_COORD;
            
            // ASA figures start 50 pixels lower. This relies on the exact display string of the
            // condition.
            if(triangleType != null && triangleType.equals("Angle-Side-Angle (ASA)")) {
                ycoord += 50;
            }
            
            v[i] = new Vertex(xcoord + 60.0 * Math.cos(ta*i), ycoord + 60.0 * Math.sin(ta * i), alphas.substring(i,i+1));
        }
        
            showLabels = false;
    }
    
    // Sets a string identifying the type of triangle being illustrated
    public void setTriangleType(String s)
    {
    	triangleType = s;
    }
    
    public void reset(int pn)
    {
    	n = pn;
    	initFigure();
    	
    	repaint();
    }
    
   /**
    *  Updates all the labels on the figure based on the number of triangles drawn so far.
    *  There are two sets of labels: ABC for the first triangle and DEF for the second.
    */
   public void relabelFigure() {
       // After the first recorded triangle, the vertex labels switch from ABC to DEF.
       boolean flag = TriangleApplet.numCompletedTriangles > 0;
       String as = flag ? alphas2 : alphas;

       // Loops through each vertex in the figure and changes the label to terms of ABC for triangle 1
       //   and terms of DEF for triangle 2.
		for(int i = 0; i < n; i++) {
			// This needs n <= 3 when flag is set, because alphas2 holds only three letters.
			v[i].label = as.substring(i,i+1);
		}
		
		// Loops backwards through the figure elements and changes their labels as well
		for(int i = figure.size()-1; i >= 0; i--) {
			Object2D p = (Object2D)figure.elementAt(i);

			if (p instanceof Segment)
			{
				Segment s = (Segment)p;
				s.v1.label = relabelVertex(s.v1.label,flag);
				s.v2.label = relabelVertex(s.v2.label,flag);
			}
			else if (p instanceof Angle)
			{
				Angle a = (Angle)p;
				
				a.v.label = relabelVertex(a.v.label, flag);
				a.va.label = relabelVertex(a.va.label, flag);
				a.vb.label = relabelVertex(a.vb.label, flag);
			}
		}
    }
	
   /**
    *  Updates the labels on a single vertex with labels in terms of ABC.
    *  The DEF flag indicates whether or not this is the second triangle being drawn.
    *  
    * @param s - the label on a vertex in terms of ABC
    * @param f - true if the label should be DEF, false if the label should be ABC
    * @return  - the label, converted to the appropriate set of letters
    */
	private String relabelVertex(String s, boolean f)
	{
		// Labels are mapped by their first letter mod 3, so A and D map to index 0, and E maps to
		// index 1, giving B or E. A label whose first character sorts before 'A' is returned
		// unchanged. The method throws on an empty label.
		int c = s.charAt(0) - 'A';
		if( c < 0 ) return s;
		c = c % 3;
		
		if (f) {
		    return alphas2.substring(c, c+1);
		}
		
		return alphas.substring(c, c+1);
	}
	
	  /**
	 * Records the triangle currently on the screen.
	 * Checks that no more than two triangles have been completed and that the triangle
	 *     meets all conditions of the triangle congruency/similarity condition.
	 * If so, adds a polygon with the appropriate markings for the triangle.
	 * 
	 * @param currentType - the current triangle congruency/similarity condition
	 * @param control - the user-adjustable angle and length controls
	 * @return - if this is a valid triangle for the given condition of the triangle,
	 * 				the raw measures of the triangle, otherwise null
	 */
    public HashMap record(String currentType, TriangleControlPanel control)
    {
    	TriangleConditionObserver condition = (TriangleConditionObserver)control.combo.getSelectedItem();
    	int maxNumTriangles = condition.getMaxNumTriangles();
    	boolean perp = condition.isPerpCase();  // whether or not to consider perpendicular case
        
        // Recording is refused while screenState is 0.
        if (TriangleApplet.screenState == TriangleApplet.CLEAR ) 
        	return null;
        
        // Cannot make any more figures
        if (TriangleApplet.numCompletedTriangles > 2) return null;
        
        // Check the conditions to see if constraints are met.
        if (!checkConstraints(condition)) {
    		statusLabel.setText("Triangle not completed yet.");
        	return null;
        }

        // With two triangles already recorded, the latest one is replaced and any transforms are
        // discarded. This keeps at most two shapes for the comparison.
        if (TriangleApplet.numCompletedTriangles == 2)
        {
        	shapes.removeElement(shapes.elementAt(shapes.size()-1));
        	transforms.removeAllElements();
        }
        
        // Create a polygon representing the triangle currently on the screen, and set
        //   all the markings.
        Polygon p = new Polygon(n,v);
        // The new polygon copies the current vertices. Its colour cycles through angleColors by
        // the count of existing shapes.
        p.shiftSlightly();
        p.setColor(angleColors[shapes.size()%angleColors.length]);
        shapes.addElement(p);
        
        // Every condition but SSA (which may allow two triangles) gets the same messages.
        if (!currentType.equals("Side-Side-Angle (SSA)")) {
            if ( TriangleApplet.numCompletedTriangles == 0 && maxNumTriangles == 1) {
            	statusLabel.setText("Triangle ABC is complete and meets all conditions. Try to build a different triangle with the same conditions.");
            	control.freezeInitialTextFields();
            }
            else
            	statusLabel.setText(TriangleApplet.similar ? 
            			"Triangle DEF is complete and meets all conditions.  Are triangles ABC and DEF similar? Explain." :
            		"Triangle DEF is complete and meets all conditions.  Are triangles ABC and DEF congruent? Explain.");
            
        } else if (currentType.equals("Side-Side-Angle (SSA)")) {
            if ( TriangleApplet.numCompletedTriangles == 0 && maxNumTriangles == 1) {
            	statusLabel.setText("Triangle ABC is complete and meets all conditions. Try to build a different triangle with the same conditions.");
            	control.freezeInitialTextFields();
            }
            else if ( TriangleApplet.numCompletedTriangles == 0 && maxNumTriangles == 2) {
            	statusLabel.setText("Triangle ABC is complete and meets all conditions. Try to build a different triangle with the same conditions.");
            	SSAObserver ssaObserv = (SSAObserver)condition;
            	control.freezeInitialTextFields();
            } else
            	if ( TriangleApplet.numCompletedTriangles == 1 && maxNumTriangles == 1) {
            	statusLabel.setText(TriangleApplet.similar ? 
            			"Triangle DEF is complete and meets all conditions.  Are triangles ABC and DEF similar? Explain." :
            		"Triangle DEF is complete and meets all conditions.  Are triangles ABC and DEF congruent? Explain.");
            } else
            	statusLabel.setText(TriangleApplet.similar ? 
            			"Triangle DEF is complete and meets all conditions.  Are triangles ABC and DEF similar? Explain." :
            		"Triangle DEF is complete and meets all conditions.  Are triangles ABC and DEF congruent? Explain.");
            
        }
    
        // Count the newly completed triangle.
        if (TriangleApplet.numCompletedTriangles <= 1)
        {
        	// The count is capped at 2. Re-recording a second triangle replaces it rather than
        	// counting a third.
        	TriangleApplet.numCompletedTriangles++;
        }
        
        // if this is the second triangle, update all the labels and rename the vertices
        // of the triangle
      if (TriangleApplet.numCompletedTriangles > 1) {
    	  relabelFigure();
      }
      
      // Show the lower right part of the control panel
      control.lowerRight.setVisible(true);
      
      // Hide the second label on current figure for ASA triangle.
      hideDuplicateVertexLabel(currentType);
      
      // If this is the second triangle, we need to relabel the vertices ABC to DEF
      // since there are now two sets of vertices.
      if (TriangleApplet.numCompletedTriangles == 2) renameVertices(p);

      repaint();
      
      // Return the calculations of the vertices
      return p.rawMeasures();
    }

	public void adjustToSolved(HashMap results) {
		// Don't adjust if there aren't any shapes on the board.
    	if (shapes.size() == 0) {
    		return;
    	}
    	
    	TriangleControlPanel control = applet.getControl();
    	
    	if(TriangleApplet.similar) {
        	TriangleConditionObserver condition = (TriangleConditionObserver)(control.combo.getSelectedItem());
    		
    		// In similarity mode the AoS and SS conditions (including subclasses) are left as
    		// drawn, without solving.
    		if((condition instanceof AoSObserver || condition instanceof SSObserver)) {
    			return;
    		}
    	}
    	
		((Polygon)(shapes.lastElement())).adjustToSolved(results, 1);
	}
    
    // Shows the labels of the first angle in the figure
    private void showDuplicateVertexLabel(String currentType)
    {
    	int i;
    	Angle anAngle = null;
    	
    	for (i = 0; i<figure.size(); i++)
    	{
    		Object ob = figure.elementAt(i);
    		
    		// Also display the second label on the angle, as long as this angle is the first
    		//  instance of this angle, of course
    		if (ob instanceof Angle)
    		{
    			anAngle = (Angle)ob;
    			anAngle.setPaintLabels(true);
    			
    			break;
    		}
    	}
    	
    	// Rerun the constraints to update the angles/segments
    	setConstraints(true);
    }
    
    // Hides the appropriate label based on the type of triangle condition being discussed
    private void hideDuplicateVertexLabel(String currentType)
    {
    	int i;
    	Angle anAngle = null;
    	
    	for (i = 0; i<figure.size(); i++)
    	{
    		Object ob = figure.elementAt(i);
    		
    		// Turn off second angle labels for ASA triangles
    		if (ob instanceof Angle)
    		{
    			anAngle = (Angle)ob;
    			
    			if (currentType.equals("Angle-Side-Angle (ASA)"))
    			{
	    			// If the current triangle is an ASA triangle, turn off the second label.
	    			anAngle.turnOffSecondLabel();
    			}
    			else
    			{
    				// Turn off the first label if it's not an ASA triangle.
    				anAngle.turnOffFirstLabel();
    			}
    			
    			break;
    		}
    	}
    }
    
    /**
     *  When the second triangle in a comparison is drawn, this method will rename the triangle's
     *     vertices from ABC to DEF.
     *    
     * @param p - the triangle drawn onto the canvas
     */
    private void renameVertices(Polygon p)
    {
    	int i;
    	
    	for (i = 0; i<3; i++)
    	{
    		// The current label of the vertex is one of ABC.
    		
    		p.v[i].label = (char)('D'+i)+"";
    	}
    }
    
    /**
     * Paints the background, the figure elements, the transformations and the
     *    completed triangles.
     */
    public void paint(Graphics g)
    {
        int w = getSize().width;
        int h = getSize().height;
        
        // Set the background color to be white
        g.setColor(white);
        g.fillRect(0,0,w,h);
        g.setColor(black);
        g.drawRect(0,0,w-1,h-1);
        
        // If this is the initial state, display the initial screen canvas information.
        if (startup)
        {
        	Font f = g.getFont();
        	g.setFont(GuiUtil.makeLargeFont(f));
        	
        	// Write a string in the middle of the canvas.
        	if (TriangleApplet.similar)
        	{
        		g.drawString("Start by selecting a possible similarity condition and measures.",20,h/2-6);
        	}
        	else
        	{
	        	g.drawString("Start by selecting a possible triangle condition and measures.",20,h/2-6);
        	}
        	
        	g.setFont(f);
        	
        	return;
        }
        
        // Draw transformations, if turned on, and user-drawn triangles, but not
        //       user-defined lines and angles
        if (showTrans)
        	paintTransforms(g);
        // Figure elements are drawn only while no transforms exist, so during an animation only
        // transforms and shapes show.
        if (transforms.size()==0) // periphery of figure only if no transforms
        	for (int i = 0; i < figure.size(); i++)
        		((Object2D)figure.elementAt(i)).paint(showLabels, g);
        
        int markings = 0;
        
        if (showMarkings)
        {
	        TriangleConditionObserver tco = 
	            (TriangleConditionObserver)applet.getControl().combo.getSelectedItem();
	        
	        markings = tco.getMarkings();
        }
        
        for (int i = 0; i < shapes.size(); i++) {
        	Polygon poly = (Polygon)shapes.elementAt(i);
        	poly.paint(showLabels, markings, g);
        }
    }
    
    /**
     * The paintTransforms function iterates through the transforms vector, repainting the transforms
     *    so far.
     *    
     * @param g - the graphics window
     */
    public void paintTransforms(Graphics g)
    {
        // This local n is the transform count and shadows the field n.
        int n = transforms.size();
        
        // Cancel if there aren't sufficient triangles to draw transformations
        if (TriangleApplet.numCompletedTriangles < 2 || n == 0) return;
        
        // Iterate through the transforms, only drawing the transforms that are supposed to be drawn.
        for (int i = 0; i < n; i++)
        {
        	Transform t = (Transform)transforms.elementAt(i);
        	// Don't really do all steps, but for last step can't do it "in place"
        	if (!showSteps && i < n-2)
        		t.compute();
        	else
        		t.paint(false, g, showSteps || i==n-1, i);
        }
    }
    
	  /**
	 * Zeroes out the transform elements in the list. 
	 */
	public void resetSteps() {
		transforms.removeAllElements();
		
		repaint();
	}
    
    public int getStep()
    {
    	return transforms.size();
    }
    
    public void nextStep() {
        // Don't do anything if there are not yet enough triangles with which to be transformed
        if (TriangleApplet.numCompletedTriangles < 2) return;
        
        int size = transforms.size();
        // This is the largest index at which another step may still be added. Congruence allows 3
        // transforms (0..2), similarity allows 4 because it adds a dilation, and no-steps mode
        // allows only 1.
        int i = doSteps ? (TriangleApplet.similar ? 3 : 2) : 0;
        
        if (size > i) return;
        
        Polygon tri1, tri2;
        
        // The first transform maps the second-last recorded shape onto the last. Each later
        // transform continues from the previous transform's result tp toward the same target p2.
        if (transforms.size() == 0) {
        	tri1 = (Polygon)shapes.elementAt(shapes.size()-2);
        	tri2 = (Polygon)shapes.elementAt(shapes.size()-1);
        }
        else {
        	Transform t = (Transform)transforms.lastElement();
        	
        	tri1 = t.tp;
        	tri2 = t.p2;
        }
        
        int stepType;
        
        if (!doSteps) {
        	stepType = 0;
        }
        else  if (onlyRef) {
        	// Reflection-only mode uses negative step codes (-1, -2, ...). Normal mode uses
        	// positive codes 1, 2, ...
        	stepType = -1-transforms.size();
        }
        else {
        	stepType = transforms.size()+1;
        }
        
        if (TriangleApplet.similar)
        {
        	if (stepType > 0)
        	{
	        	// In similarity mode code 4 (the dilation) runs first, and the remaining codes
	        	// shift down by one. For example, steps 1,2,3,4 become 4,1,2,3.
	        	if (stepType == 1)
	        	{
	        		// For a similarity transformation the first step is the dilation.
		            stepType = 4;
	        	}
	        	else stepType--;
        	}
        	else if (stepType < 0)
        	{
	        	if (stepType == -1)
	        	{
	        		// For a similarity transformation the first step is the dilation.
		            stepType = 4;
	        	}
	        	else stepType++;
        	}
        }
        
        TriangleConditionObserver currObs = (TriangleConditionObserver)applet.getControl().combo.getSelectedItem();
        boolean oppSide = (currObs instanceof AoSObserver) 
        	&& !(currObs instanceof AaSObserver);
        
        // Add another transform to the list of drawable transforms
        transforms.add(new Transform(stepType, tri1, tri2, false,
                                  currObs.getMarkings()));
        
        repaint();
    }
    
    public void removeStep() {
        if (transforms == null || transforms.size() == 0) {
        	// No more transforms to remove, step back one more step
        	//   and remove the last completed triangle.
        	if (TriangleApplet.numCompletedTriangles <= 0) return;
        	
        	// After the decrement the count is the index of the last remaining shape, so this
        	// removes the most recent triangle.
        	TriangleApplet.numCompletedTriangles--;
        	shapes.removeElementAt(TriangleApplet.numCompletedTriangles);
        	
        	relabelFigure();
        }
        else
        	transforms.removeElementAt(transforms.size()-1);
        repaint();
    }
    
    public void setTime(int t)
    {
        // t runs from 0 to stepTime (20). For example, t = 10 gives time 0.5 through the current
        // transform.
        double time = t/ (double)stepTime;
        int n = transforms.size();
        if (n == 0) { nextStep(); n = transforms.size(); }
        else if ((t == 0) && (n < (TriangleApplet.similar ? 4 : 3))) {
        	nextStep(); n = transforms.size();
        }
        if (n > 1 && time == 0) {
        	// When a new step begins, the previous transform is pinned at its end state.
        	Transform tform = (Transform)transforms.elementAt(n-2);
        	tform.setTime(1);
        }
        if (t == stepTime) {
        	if( applet.tasker != null && applet.tasker.isTaskRunning()) {
	        	Transform tform = (Transform)transforms.elementAt(n-1);
	        	// While an automated task runs, the final frame is held just short of 1 and the
	        	// task pauses 1500 ms, so the pose is visible before completion.
	        	tform.setTime(0.99996);
	        	repaint();
	            applet.tasker.pause(400*3+300);
        	}
        	time = 1;
        }
        if (n > 0)  {
            Transform tform = (Transform)transforms.elementAt(n-1);
        	tform.setTime(time);
            repaint();
        }
    }
    
    // Handle an event when the user presses the mouse button
    public void mousePressed(MouseEvent event) {
    	double x = event.getX();
    	double y = event.getY();
    	
    	moveType = NONE;
    	movePoint = null;
    	// This is a sentinel larger than any squared on-screen distance, so the first hit always
    	// wins.
    	double d1 = 999999;
    	
    	// Check all the user defined lines and Polygons
        if (transforms.size() == 0) {
        	// Figure elements are hit-tested only when no transforms exist, matching paint. The
        	// nearest hit vertex, by squared distance, is chosen.
        	for (int i = figure.size()-1; i >= 0; i--) {
        	    
        	    Vertex tmpPt = ((Object2D)figure.elementAt(i)).checkClick(x,y);
    			if (tmpPt != null) {
    			    double d2 = Math.pow(tmpPt.x - x,2) + Math.pow(tmpPt.y-y,2);
    			    if (d2 < d1) {
    					movePoint = tmpPt;
        				moveObject = (Object2D)figure.elementAt(i);
        				moveType = FIGURE;
        				d1 = d2;
    			    }
    			}
    		}
        }
        
        // Shapes are tried from the topmost (last added) downward, and only when no figure element
        // was hit. The non-short-circuit & still evaluates both sides.
        for(int i = shapes.size()-1; movePoint == null & i >= 0; i--) {
            Polygon p = (Polygon)shapes.elementAt(i);
        	if ((movePoint = p.checkClick(x,y)) != null) {
                moveObject = p;
                moveType = FIGURE;
                
                if( event.getClickCount() == 2 ) {
                    p = p.reflectedPolygonIfTriangle();
                }
            }
        }
    }
    
    public void mouseDragged(MouseEvent event) {
        double x = event.getX();
        double y = event.getY();
        
        // Check close vertices to see if vertexes line up for drawing to the screen
        if(moveObject instanceof Polygon) {
            // A dragged polygon vertex snaps onto a nearby vertex of another element or shape.
            Vertex cv = closeVertex(x,y);
            if(cv != null) {
                x = cv.x;
                y = cv.y;
            }
        }
        
    	int w = getSize().width-1;
    	int h = getSize().height-1;
    	
    	if (moveObject != null)
    	{
	        TriangleConditionObserver condition = 
	            (TriangleConditionObserver)applet.getControl().combo.getSelectedItem();
	        	
	        // If something's being moved, then check the vertex to see if restrictions are met.
	        if ( moveType==CONSTRAINT) {
	            moveObject.move(movePoint, Math.max(Math.min(x,w),0),
	                    				       Math.max(Math.min(y,4),0));
	            setConstraints(true);
	        } else if ( moveType==FIGURE) {
	            // x is clamped to [0, w] and y to at least 4.
	            adjustFigure(0,movePoint, Math.max(Math.min(x,w),0),
	            			 			 Math.max(Math.min(y,h),4));
	        }
	        
	        // If the point was moved and the angle constraints are met, then assume this
	        //   is the desired mode.
	        if (checkConstraints(condition)) {
	        	hideDuplicateVertexLabel(applet.getCurrentType());
	        	showLabels = true;
	        } else {
	        	showLabels = false;
	        }
	        
	    	repaint();
    	}
    }
    
    public void mouseReleased(MouseEvent me) {
    	if (moveObject != null)
    	{
	    	TriangleConditionObserver condition = 
				(TriangleConditionObserver)applet.getControl().combo.getSelectedItem();
    		
    		// Replaying the drag applies the release position even when no drag event occurred.
    		mouseDragged(me);	// for cases without mouse dragging, after clicking the mouse once.
    		
    		if (moveObject instanceof Polygon)
    		{
    			// If this is a polygon object, then save the last position of the vertex.
    			((Polygon)moveObject).lastVertex = movePoint;
    		}
    		else if (!checkConstraints(condition)) {
    	    	Angle anAngle = null;
    	    	for (int i = 0; i<figure.size(); i++)
    	    	{
    	    		Object ob = figure.elementAt(i);
    	    		
    	    		// Render the label on if not already on.
    	    		if (ob instanceof Angle)
    	    		{
    	    			anAngle = (Angle)ob;
    	    			anAngle.setPaintLabels(true);
    	    			
    	    			break;
    	    		}
    	    	}
    	    	
    	    	// Rerun the constraints to update the angles/segments
    	    	setConstraints(true);    			
    		}
    		else {
    			// A release that completes a valid figure records it immediately.
    			applet.getControl().doRecord();
    		}
    		
	    	moveObject = null;
	    	movePoint = null;
    	}
    }
    
    /**
     * This action simulates the reflection of an entire triangle.
     * 
     */
    public void reflect()
    {
        if (shapes == null || shapes.size() == 0) 
        	return;
        
        reflect( (Polygon)shapes.lastElement());
        
        repaint();
    }
    
    /**
     * Replaces the vertex positions of the polygon with those of its reflection.
     * @param p -  the polygon to reflect
     */
    public void reflect(Polygon p)
    {
    	int i;
    	
        Polygon q = p.reflectedPolygonIfTriangle();
        Vertex[] newVerts = q.v;

        // The reflected vertices are copied into the existing Vertex objects, so references held
        // by others stay valid.
        for(i=0;i<newVerts.length;i++) 
        {
            p.v[i].x = newVerts[i].x;
            p.v[i].y = newVerts[i].y;
        }
    }
    
    public void mouseClicked(MouseEvent event) {
        double x = event.getX();
        double y = event.getY();

        // This uses the movePoint left by mousePressed. When the press already hit something, the
        // loop does not run.
        for(int i = shapes.size()-1; movePoint == null & i >= 0; i--) {
            Polygon p = (Polygon)shapes.elementAt(i);
        	if ((movePoint = p.checkClick(x,y)) != null) {
        	    if( event.getClickCount() == 2 ) {
        	        // A double click reflects the triangle.
        	        reflect(p);
        	    }
        	    repaint();
        	}
        }
    }
    
    public void mouseMoved(MouseEvent me) {}
    public void mouseEntered(MouseEvent me) {}
    public void mouseExited(MouseEvent me) {}
    
    /**
     * Finds a vertex in the figure close to position x, y.
     * 
     * @param x - the x location on the screen
     * @param y - the y location on the screen
     * @return - the close vertex found, null if no vertex found
     */
    public Vertex closeVertex(double x, double y)
    {
    	Vertex cv = null;
    	
        // Iterate on all the constraint vertices.  These are only checked while
        //    no transforms are shown.
        if (transforms.size() == 0) {
            for (int i = 0; i < n; i++) {
                // Triangle vertices are checked before figure elements and shapes, and the first
                // match wins rather than the nearest.
                if (v[i] != moveObject && v[i] != null && v[i].checkClick(x, y) != null) {
                    return v[i];
                }
            }
            for (int i = 0; i < figure.size(); i++) 
            {
                if (moveObject == (Object2D)figure.elementAt(i)) continue;
                else if ((cv = ((Object2D)figure.elementAt(i)).checkClick(x,y)) != null) return cv;
            }
        }
        // Go through all the shapes to see if a close vertex can be found.
        for (int i = 0; i < shapes.size(); i++) {
            Polygon p = (Polygon)shapes.elementAt(i);
            if (moveObject == p) continue;
            else if ((cv = p.closeVertex(x,y)) != null) {
                return cv;
            }
        }
        
        return null;
    }
    
    public void adjustFigure(int level, Vertex mv, double x, double y) {
    	
        if (moveObject instanceof Polygon)
        {
        	// The program can just move a polygon alone.  Technically, there aren't any
        	//   relationships among the points in the shape, so nothing more than simply moving
        	//   the figure to its new location needs to be done.
        	moveObject.move(mv,x,y);
            
            return;
        }
        else if (TriangleApplet.similar &&
        		moveObject instanceof Segment && !((Segment)moveObject).fixedSize)
        {
        	// When the segment length is modified in a SIMILAR triangle, the segment's
        	//   length in total should be modified as well.

        	moveObject.move(mv,x,y);
        	
        	((Segment)constraints.elementAt(figure.indexOf(moveObject))).length = 
        		((Segment)moveObject).length;
        }
        else
        {
	        // Update independent element
	        moveObject.adjust(mv,x,y);
        }
        
        // Set constraints but don't update dependent definitions (e.g. slope or length).
        setConstraints(false);
    }
    
    
    public void slideTriangle() {
        if (shapes.size() != 1) 
        {
        	// Do not slide if there is more than one triangle or no triangles.
        	return;
        }
        
        Tasker tasker = new Tasker() {
            public boolean task(int count) {	
                // Count 0 waits 700 ms. Each middle tick shifts the triangle 20 px up and/or left
                // while all vertices stay at or beyond 40. Count 20, or no room left on either
                // axis, ends the slide and reorients.
                if (count == 20) {
                    pause(1000);
                    reorientFigure();
                    stop();
                    return false;
                }
                else if (count == 0) {
                    pause(700);
                    return true;
                }
                else
                {
                    Polygon p = (Polygon)shapes.elementAt(0);
                    boolean flagX = true;
                    boolean flagY = true;

                    for(int i = 0; i < 3; i++) {
                        if (p.v[i].x < 40) flagX = false;
                        if (p.v[i].y < 40) flagY = false;
                    }
                    
                    for(int i = 0; i < 3; i++) {
                        if (flagX) p.v[i].x -= 20;
                        if (flagY) p.v[i].y -= 20;
                    }
                    repaint();
                    
                    if (flagX || flagY) {
                    } else {

                        reorientFigure();
                        stop();
                    }
                    
                    return flagX || flagY;
                }
            }
        };
        
        tasker.start();
        
        repaint();
    }
    
    /**
     * Positions the vertices of the figure based on the constraints
     * 
     * @param update - true to work on new copies of the vertices instead of
     * 				 moving the existing ones
     */
    
    public void setConstraints(boolean update) {
        Vertex v1=null, v2=null, v3=null;
        int c = figure.size();
        int i;

        // Vertices are placed in the order constraints were added. set marks which of v[] is
        // already fixed for this pass, so later constraints attach to earlier ones.
        for (i = 0; i < n; i++) set[i] = false;

        // Go through each of the segment/angle constraints and then use them to set
        //   the positions of the triangle
        for (int t = 0; t < c; t++) {
            Object2D cond = (Object2D)constraints.elementAt(t);
            Object2D item = (Object2D)figure.elementAt(t);
            i = ((Integer)fi.elementAt(t)).intValue();

            if (item instanceof Segment) {
                Segment seg = (Segment)item;
                double l = ((Segment)cond).length;
            	int j = (i + 1) % n;
            	
            	// This is a segment object, iterate through all the available segments and 
            	//   construct the triangle based on the constraints.
            	if ( set[i]) {
            		// Start vertex is fixed: the end is placed at the constrained length along the
            		// segment's current direction.
            		v1 = v[i];
                    seg.v1Fixed = true;
                    seg.v2Fixed = false;
                    double a = Angle.mda(seg.v1, seg.v2);
                    if( update ) {
                        v2 = new Vertex(seg.v2);
                    } else {
                        v2 = seg.v2;
                    }
                    v2.x = v1.x + l * Math.cos(a);
                    v2.y = v1.y + l * Math.sin(a);
                    // An already-placed end vertex is not replaced in v[], but it is still marked
                    // set.
                    if (!set[j]) v[j] = v2;
                    set[j] = true;
            	}
                else if ( set[j])	// otherwise calculate using the j vertex
                {
                    v2 =  v[j];
                    seg.v1Fixed = false;
                    seg.v2Fixed = true;
                    double a = Angle.mda(seg.v2, seg.v1);
                    if( update ) {
                        v1 = new Vertex(seg.v1);
                    } else {
                        v1 = seg.v1;
                    }
                    v1.x = v2.x + l*Math.cos(a);
                    v1.y = v2.y + l*Math.sin(a);
                    v[i] = v1;
                    set[i] = true;
                } else {
                    seg.v1Fixed = false;
                    seg.v2Fixed = false;
                    if( update ) {
                        v1 = new Vertex(v[i]);
                    } else {
                        v1 = seg.v1;
                    }
                    double a = Angle.mda(seg.v1, seg.v2);
                    if( update ) {
                        v2 = new Vertex(v[j]);
                    } else {
                        v2 =  seg.v2;
                    }
                    v2.x = v1.x + l*Math.cos(a);
                    v2.y = v1.y + l*Math.sin(a);
                    v[i] = v1;
                    set[i] = true;
                    v[j] = v2;
                    set[j] = true;
                }
                seg.v1 = v1;
                seg.v2 = v2;
                seg.length = l;
            }
            else if (item instanceof Angle) {
            	Angle ang = (Angle)cond;
            	double currAngle = Math.abs(ang.b - ang.a);
            	
                ang = (Angle)item;
                
            	// The constraint gives only the size of the angle. The figure item's own
            	// orientation supplies the sign, so a reflected angle keeps its turn direction.
            	if (ang.b - ang.a < 0) currAngle = -currAngle;
                
            	int j = i > 0 ? i-1 : n-1;
                int k = (i+1)%n;
            	
                if (set[i]) { // do not move vertex v
                    ang.v = v[i];
                    ang.movable = false;
                }
                else {
                    ang.movable = true;
                    if( update )
                        ang.v = new Vertex(v[i]);
                    v[i] = ang.v;
                    set[i] = true;
                }
                ang.aFixed = false;
                ang.bFixed = false;
                // When the next vertex is free, the ray toward it is rotated to keep the angle.
                // Otherwise ray b is anchored and ray a is moved, to the previous vertex.
                if (!set[k]) {
                	// do not initially move vertex b
                    if (set[j] ) {
                        ang.va = v[j];
                        ang.aFixed = true;
                    }
                    else if( update ) {
                        ang.va = new Vertex(v[j]);
                    }
                    ang.ra = Segment.d(ang.v, ang.va);
                    ang.a = Angle.mda(ang.v,ang.va);
                    ang.b = ang.a + currAngle;
                    if( update ) {
                        ang.vb = new Vertex(ang.vb);
                    }
                    ang.vb.x = ang.v.x + ang.rb * Math.cos(ang.b);
                    ang.vb.y = ang.v.y + ang.rb * Math.sin(ang.b);
                    v[k] = ang.vb;
                    set[k] = true;
                    if (!set[j]) {
                        v[j] = ang.va;
                        set[j] = true;
                    }
                } else {
                    ang.vb = v[k];
                    ang.bFixed = true;
                    ang.b = Angle.mda(ang.v, ang.vb);
                    ang.rb = Segment.d(ang.v, ang.vb);
                    ang.a = ang.b - currAngle;
                    if( update ) {
                        ang.va = new Vertex(ang.va);
                    }
                    ang.va.x = ang.v.x + ang.ra * Math.cos(ang.a);
                    ang.va.y = ang.v.y + ang.ra * Math.sin(ang.a);
                    if (!set[j]) {
                        v[j] = ang.va;
                        set[j] = true;
                    }
                }
            }
        }

        for (i = 0; i < n; i++) {
        	// Display all the labels in the triangle
            v[i].paintLabel = true;
        }
    }
    
    /**
     * Adds or removes a constraint of the figure.
     *
     * @param index - index of the vertex at which the constraint starts
     * @param c - the Segment or Angle constraint
     * @param add - true to add the constraint, false to remove it
     * @return - the newly created figure element, or null
     */
    public Object2D modifyConstraints(int index, Object2D c, boolean add)
    {
        Object2D newConstraint = null;

        // Add the option to add a new constraint to a segment/angle triangle.
        if (add) {
            if (c instanceof Segment) {
                Segment s = new Segment((Segment)c);
                
                s.setPaintLabels(true);  // turn "on" the labels when the segment is added
                
                s.fixedSize = true;
                newConstraint = s;
            }
            else if (c instanceof Angle) {
                Angle a = new Angle((Angle)c);
                
                a.setPaintLabels(true);  // turn "on" the labels when the angle is added
                
                newConstraint = a;
            }
            
            // If the constraint is null, return null
            if(newConstraint==null) return newConstraint;
            
            // Store the newly created constraint into the list.
            constraints.addElement(c);
            figure.addElement(newConstraint);
            fi.addElement(new Integer(index));
        }
        
        // Find the element, then remove it from the list.
        else {
            // Removal matches by the control object, not the copy. A c that is not present is
            // ignored.
            int i = constraints.indexOf(c);

            if( i >= 0 && i < constraints.size() ) {
                constraints.removeElementAt(i);
                figure.removeElementAt(i);
                fi.removeElementAt(i);
            }
        }
        
        // Restructures all the constraints, so that they do not overlap on each other.
        for (int i = 0; i < constraints.size(); i++) {
            Object2D cond = (Object2D)constraints.elementAt(i);
            // Constraint controls are laid out in rows of 6, with x spaced 300 px (j = 0, 3, ...
            // 15) and later rows shifted right 50 px and down 20 px. For example, i = 7 gives x =
            // 370 and y = 60.
            int j = 3 * (i % 6);
            int k = i / 6;
    
            if (cond instanceof Segment) {
                Segment s = (Segment)cond;
                s.v1.x = 100 * j + 20 + 50 * k;
                s.v1.y = 40 + k * 20;
                s.v2.x = s.length + 100 * j + 20 + 50 * k;
                s.v2.y = 40 + k * 20;
            } else if (cond instanceof Angle) {
                Angle a = (Angle)cond;
                a.va.x = a.va.x - a.v.x + 100 * j + 20 + 50 * k;
                a.vb.x = a.vb.x - a.v.x + 100 * j + 20 + 50 * k;
                a.v.x = 100 * j + 20 + 50 * k;
            }
        }
        
        setConstraints(true);
    
        // Return the newly created constraint so that it can be modified if need be.
        return newConstraint;
    }
    
    /**
     * Adds an element to the figure.
     * 
     * @param item - the element to add to the figure
     */
    public void drawElement(Object2D item) {
        figure.addElement(item);
    }
    
    /**
     * Adjusts a segment, constraining its size
     * 
     * newUserEnteredLength - the length of the segment in centimeters.
     */
    public void segmentValueChanged(BigDecimal newUserEnteredLength, Segment segment)
    {
        // Convert the number of centimeters into pixels and set this as the
        //   length of the segment.
    	double newLength = newUserEnteredLength.multiply(MathUtil.TEN).doubleValue();
    	
        segment.v2.x = segment.v1.x + newLength;
        segment.updateLength(false);  // update the length of the segment
        
        // Set the constraints on the triangle and redraw the triangle.
        setConstraints(true);
    	repaint();
    }

    /**
     * Updates the terminal ray of an angle and of the matching angles in the figure
     * 
     * newLength - the new length of the terminal ray.
     */
	public void terminalRayChanged(BigDecimal newLength, Angle thisAngle)
	{
	    // Update just the terminal rays, since that's all that's being modified 
	    
	    thisAngle.updateRA(newLength);
	    
	    for(int i=0;i<figure.size();i++) {
	        Object o = figure.elementAt(i);
	        if(o instanceof Angle) {
	            if(thisAngle.label.equals(((Angle)o).label)) {
	                ((Angle)o).updateRA(newLength);
	            }
	        }
	    }
	    
	    setConstraints(true);
	    
		repaint();
	}
	
    /**
     * Adjusts an angle, updating the measure of the angle
     * 
     * newUserEnteredValue - the new angle
     */
	public void angleValueChanged(BigDecimal newUserEnteredValue, Angle angle)
	{
	    // Convert degrees into radians
		double newAngleMeasure = newUserEnteredValue.multiply(MathUtil.PI_OVER_ONE_EIGHTY).doubleValue();
		
		// Update the angle from the current value
	    angle.a = -newAngleMeasure/2.0;
	    angle.b = -angle.a;
	    
	    setConstraints(true);
	    
		repaint();
	}
	
    // Default tolerance allowed for valid triangle constraints.
    private final double DEFAULT_TOLERANCE = 2.0;
    
    public boolean checkConstraints(TriangleConditionObserver condition) {
        boolean isPerpCase = condition.isPerpCase();
        int numTrianglesCompletedSoFar = TriangleApplet.numCompletedTriangles;
        
        double tolerance = DEFAULT_TOLERANCE;
        
        // If this is the perpendicular case, then reduce the tolerance by half.
        if (isPerpCase && numTrianglesCompletedSoFar == 1)
        	tolerance /= 2;
        
        // Check for each vertex
        for (int i = 0; i < n; i++) {
            // The check fails until setConstraints has placed every vertex.
            if (!set[i]) return false;
        }
        
        int c = figure.size();
        // Iterate through each of the segments and angles in the system and verify if
        //   they are appropriately placed.
        for (int t = 0; t < c; t++) {
            Object2D item = (Object2D)figure.elementAt(t);
            int i = ((Integer)fi.elementAt(t)).intValue();
            
            if (item instanceof Segment) {
            	// Verify that the segments are appropriately placed
                Segment s = (Segment)item;
                if (Segment.d(v[i], s.v1) > tolerance) return false;
                if (Segment.d(v[(i+1)%n], s.v2) > tolerance) return false;
            }
            else if (item instanceof Angle) {
            	// Verify that the angles are appropriately placed
                Angle a = (Angle)item;
                if (Segment.d(v[i], a.v) > tolerance) return false;
                if (Segment.d(v[(i+1)%n], a.vb) > tolerance) return false;
                if (Segment.d(v[i>0?i-1:n-1], a.va) > tolerance) return false;
            }
        } 
        return true;
    }
    
    // Reorients the figure by using rotations, reflections and scaling
    private void reorientFigure() {
        if (shapes.size() != 1) return;
        int w = getSize().width;
        int h = getSize().height;
        double pr = Math.min(w,h)/4d;
        double px = w/2d;
        double py = h/2d;
        // The rotation is a random multiple of 30 degrees from 0 to 150. Similarity figures are
        // always mirrored, and others are mirrored with probability 0.8.
        double ang = Math.PI * Math.floor(6*Math.random())/6;
        double mc = Math.cos(ang);
        double ms = Math.sin(ang);
        double mr = 1;
        double scale = 1;
        
        if (TriangleApplet.similar) {
            TriangleControlPanel control = applet.getControl();
            
            scale = control.scale;
            
            // Constraint segment lengths are scaled in place, so repeating this compounds the
            // scale.
            for(int i=0;i<constraints.size();i++) {
                Object cst = constraints.elementAt(i);
                if(cst instanceof Segment) {
                    ((Segment)cst).length *= scale;
                }
            }
            
        }

        if (Math.random() > 0.2 || TriangleApplet.similar) {
            mr = -1;
        }
        
        // Collect the vertices of the figure
        Vector fv = new Vector();
        
        // Go through every element in the figure, adjust the angles and collect
        //   their vertices.
        for(int i = 0; i < figure.size(); i++) {
            Object fi = figure.elementAt(i);
            if (fi instanceof Segment) {
                Segment fs = (Segment)fi;
                if(!fv.contains(fs.v1)) fv.add(fs.v1);
                if(!fv.contains(fs.v2)) fv.add(fs.v2);
            } else if (fi instanceof Angle) {
                Angle fa = (Angle)fi;
                
                fa.a += ang;
                fa.b += ang;
                
                if (mr<0) {
                    fa.a = Math.PI - fa.a;
                    fa.b = Math.PI - fa.b;
                }
                
                if (TriangleApplet.similar) {
                    if(!fa.aFixed) fa.ra *= scale;
                    if(!fa.bFixed) fa.rb *= scale;
                } else {
                    // Make sure the legs of the angle are always uniform length
                    if(!fa.aFixed) fa.ra = Angle.DEFAULT_RAY_SIZE;
                    if(!fa.bFixed) fa.rb = Angle.DEFAULT_RAY_SIZE;
                }
                
                if(!fv.contains(fa.v)) fv.add(fa.v);
                if(!fv.contains(fa.va)) fv.add(fa.va);
                if(!fv.contains(fa.vb)) fv.add(fa.vb);
            }
        }
        
        // Set the locations of the figures in their new orientation.
        for (int i = 0; i < fv.size(); i++) {
            Vertex v = (Vertex)fv.elementAt(i);
            // Each vertex is rotated, optionally mirrored in x, and scaled about the panel centre.
            // With mr = 1 this is a plain rotation by ang.
            double nx = px + mr*mc*(v.x-px)*scale - ms*(v.y-py)*scale;
            double ny = py + mr*ms*(v.x-px)*scale + mc*(v.y-py)*scale;
            v.x = nx;
            v.y = ny;
        }
        
        makeFigureVisible();
    }
    
    public void makeFigureVisible()
    {
        int w = getSize().width-6;
        int h = getSize().height-6;
        Vector fv = new Vector();
        double minX = 10E98;
        double minY = 10E98;
        double maxX = 0;
        double maxY = 0;

        // Create a list of vertices for the entire scene
        for(int i = 0; i < figure.size(); i++) {
            Object fi = figure.elementAt(i);
            if (fi instanceof Segment) {
                Segment fs = (Segment)fi;
                if(!fv.contains(fs.v1)) fv.add(fs.v1);
                if(!fv.contains(fs.v2)) fv.add(fs.v2);
            } else if (fi instanceof Angle) {
                Angle fa = (Angle)fi;
                if(!fv.contains(fa.v)) fv.add(fa.v);
                if(!fv.contains(fa.va)) fv.add(fa.va);
                if(!fv.contains(fa.vb)) fv.add(fa.vb);
            }
        }
        
        // Find the max and min values to the left, right, top bottom
        //   for each of the points in the new scene.
        for (int i = 0; i < fv.size(); i++) {
            Vertex v = (Vertex)fv.elementAt(i);
            minX = Math.min(minX,v.x);
            minY = Math.min(minY,v.y);
            maxX = Math.max(maxX,v.x);
            maxY = Math.max(maxY,v.y);
        }
        
        // Check the diagram to see if it exceeds the scope of the screen
        double dx = Math.max(0,-minX)+Math.min(0,w-maxX);
        if (minX + dx < 0) dx = -minX;
        double dy = Math.max(0,-minY)+Math.min(0,h-maxY);
        
        // Move the positions of the vertices so that the entire triangle is
        //   inside the screen
        for (int i = 0; i < fv.size(); i++) {
            Vertex v = (Vertex)fv.elementAt(i);
            v.x += dx;
            v.y += dy;
        }
    }
    
        
}
