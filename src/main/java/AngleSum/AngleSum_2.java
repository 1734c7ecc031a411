package AngleSum;

import Utilities.ActionInterface;
import Utilities.Custom;
import Utilities.FileIO;
import Utilities.Primitives;

import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.net.URL;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * Panel for the angle-sum tiling: a triangle or quadrilateral is shown and copies are added by
 * rotating 180 degrees about an edge midpoint, animated on a background thread.
 */
public class AngleSum_2 extends javax.swing.JPanel implements Runnable,ActionInterface
{	boolean isStandalone = false;

	private ShapeCanvas shapeCanvas;
	private java.awt.Button midpoints, rotate, reset;
	private java.awt.Choice polygon = new java.awt.Choice();
	private int type = 3;

	private int speed = 100;
	private Thread runner;
	public boolean running;
	private final String ANGLE_SUM_CODE = "-angle sum-";
	private final String LINE_DELIMITER = "_";
	FileIO    fileio = new FileIO(new Primitives("CustomTools"));
	
	/** This is a boolean variable that will be flipped if the browser is Java version 1.3 or higher */
	public static boolean latestJavaVersion = false;

/** Construct the applet */

	public AngleSum_2()
	{	String javaVersion = System.getProperty("java.version");
		// Only the first three characters are parsed, so "1.8.0" reads as 1.8; a version string
		// like "11" or "17.0.1" reads as 11 or 17.0, which also counts as 1.3 or higher.
		double ver = new Double(javaVersion.substring(0,Math.min(3,javaVersion.length()))).doubleValue();

		if (ver >=  1.3)
			latestJavaVersion = true; 
		
		// The constructor runs init itself, so the panel is built without an applet container
		// calling it.
		init();
	}

/** Get a parameter value */
	public String getParameter(String key, String def)
	{  return def;
	}

/** Get Applet information */
	public String[][] getParameterInfo()
	{  return null;
	}

	public String getAppletInfo()
	{  return "Applet Information";
	}

/** Initialize the applet */

	public void init()
	{  try
		{  initComponents();
		}
		catch (Exception e)
		{  e.printStackTrace();
		}
	}

/** Component initialization */

	public void initComponents()
		throws java.lang.Exception
	{  setLayout(new BorderLayout());

		polygon.addItem("Triangle");
		polygon.addItem("Quadrilateral");

		shapeCanvas = new ShapeCanvas();

		shapeCanvas.label = new javax.swing.JLabel();
		add(shapeCanvas.label,"North");

		java.awt.Panel p = new java.awt.Panel();
		p.setLayout(new GridLayout(1,2));

		midpoints = new java.awt.Button("Select a Midpoint");
		rotate = new java.awt.Button("Rotate 180"+ '\u00B0' +" about the Midpoint");
		reset = new java.awt.Button("Remove Last Triangle");

		add(shapeCanvas,"Center");
		
		polygon.addItemListener
		(new java.awt.event.ItemListener()
		 {  public void itemStateChanged(java.awt.event.ItemEvent e)
			 {  doShape();
			 }
		 }
		 );

		reset.addActionListener
		(new java.awt.event.ActionListener()
		 {  public void actionPerformed(java.awt.event.ActionEvent e)
			 {  doReset();
			 }
		 }
		 );

		midpoints.addActionListener
		(new java.awt.event.ActionListener()
		 {  public void actionPerformed(java.awt.event.ActionEvent e)
			 {  doMidpoints();
			 }
		 }
		 );

		rotate.addActionListener
		(new java.awt.event.ActionListener()
		 {  public void actionPerformed(java.awt.event.ActionEvent e)
			 {  doRotate();
			 }
		 }
		 );
	}

	private void doReset()
	{  shapeCanvas.reset();
		repaint();
	}

/** Midpoints button call back */

	private void doMidpoints()
	{  shapeCanvas.setAction(ShapeCanvas.SELECT);
		repaint();
	}

/** Rotate button call back */

	public void doRotate()
	{  if (shapeCanvas.setAction(ShapeCanvas.ROTATE))
			startAnimation();
		repaint();
	}

/** Shape choice call back */

	private void doShape()
	{  shapeCanvas.reset(polygon.getSelectedIndex() + 3);
		reset.setLabel("Remove Last " + polygon.getSelectedItem());
		repaint();
	}

	public void startAnimation()
	{	if (runner != null)
		{	stopAnimation();
			// This wait needs the monitor of this panel; without it an exception is thrown and
			// swallowed, so the method goes on and starts a new thread straight away.
			try {wait();} catch (Exception e)  {}
		}

		runner = new Thread(this);
		running = true;
		runner.start();
	}

	public void stopAnimation()
	{	if (runner != null) runner.interrupt();
		running = false;
		runner = null;
		repaint();
	}

	/**
	 * Loops until the canvas reports the animation finished or stopAnimation clears running or
	 * runner, then clears both so a later startAnimation begins fresh.
	 */
	public void run()
	{	while (running && runner == Thread.currentThread())
		{	if (!shapeCanvas.animate())
				stopAnimation();
			else
			{	try
				{	Thread.sleep(speed);
				}
				catch (InterruptedException ie)
				{ }
			}
		}
		if (runner == Thread.currentThread())
		{	running = false;
			runner = null;
		}
	}
	
	public void goURL(URL url)
	{  
		}


	/**
	 * Rebuilds the canvas from a saved file: the header token is checked, then each delimited
	 * section is decoded into a Shape, and each shape's parent is set to the shape before it.
	 */
	private void handleOpen()
	{
		Vector vect = new Vector();

		// Opens and reads the entire file into a String
		String encodedFile = fileio.readFile(1);

		// Always reset the canvas with whatever is in the undrawn box
		shapeCanvas .reset(type);

		// Removes the shape in canvas so any previously drawn images
		// are removed.  Prevents confusion, especially with the midpoints
		// of a figure
		if( !shapeCanvas.getShapes().isEmpty())
			shapeCanvas.getShapes().remove(0);

		// Splits the encoded information into different elements
		StringTokenizer st = new StringTokenizer(encodedFile ,this.LINE_DELIMITER );

		// If file is not valid just return the already reset canvas
		if ( !this.validateFile( st ) )
			return;

		ShapeBuilder builder = null;
		String nextToken = null;
		Shape nextShape = null;
		Vertex[] initialVertices = null;

		// first triangle starts off with the regular vertices.  The
		// following triangles all use the midpoint vertices
		if ( st.hasMoreTokens() )
		{
			nextToken = st.nextToken().trim();

			// Since after the split we have a RETURN inside,
			// we need to get rid of it.  Also, a second easy check
			// is if the line is longer than 2 characters
			// then we know its a real element
			if( nextToken.length() > 2)
			{
				// String separated by commas
				builder = new ShapeBuilder( nextToken );
				nextShape = builder.getShape();

				initialVertices = nextShape.v;

				vect.add(nextShape);
			}
		}


		// Store all remain shapes in the vector list
		while( st.hasMoreTokens() )
		{
			nextToken = st.nextToken().trim();

			// Since after the split we have a RETURN inside,
			// we need to get rid of it.  Also, a second easy check
			// is if the line is longer than 2 characters
			// then we know its a real element
			if( nextToken.length() > 2)
			{
				// String separated by commas
				builder = new ShapeBuilder( nextToken );
				nextShape = builder.getShape();

				// Add any secondary triangles to the shape list
				vect.add(nextShape);
			}
		}


		// Set the parent object for each shape added to the vector list
		for( int i = 1; i < vect.size(); i++ )
		{
			Shape prev = (Shape) vect.elementAt(i-1);
			Shape thisOne = (Shape) vect.elementAt(i);
			thisOne.p = prev;
		}

		// Sets the shape list to draw back in the Shape Canvas
		shapeCanvas.setShapes( vect);

		// Draws the shape to Canvas
		shapeCanvas.paint( shapeCanvas.getGraphics());

		// Forces a repaint and will set the new shape in the scene
		repaint();

	}

	/**
	 * Consumes the first token, so on success the caller's tokenizer starts at the first shape
	 * section.
	 */
	private boolean validateFile( StringTokenizer st )
	{
		boolean isValid = true;

		// Ensures the file is not empty by checking if it has
		// any more tokens
		if( st != null && st.hasMoreTokens() )
		{
			// First Word is supposed to be our code word
			String val = st.nextToken();

			// Check if first word equals - our code
			if ( !val.startsWith( this.ANGLE_SUM_CODE ) )
				isValid = false;
		}
		else
		{
			// Empty file does not work, need at least 1 character
			isValid = false;
		}

		// Returns true if valid
		if (isValid)
			return true;


		// Inform user that its not the file they are looking for
		javax.swing.JOptionPane.showMessageDialog( this,
												   "This is not a valid Triangle/Quadrilateral Tiling file",
												   "Error",
												   javax.swing.JOptionPane.ERROR_MESSAGE);

		// Returns false if not a valid file
		return false;
	}

	/**
	 * Writes the header, then a "_" line, then each shape's encoding followed by another "_" line;
	 * handleOpen splits on "_", and the sections made only of line breaks are trimmed to length 0
	 * and skipped.
	 */
	private void handleSave()
	{
		// Retrieve the new line character for the appropriate Platform
		String newline = System.getProperty("line.separator");

		// Retrieve the Vector of shapes from the Shape Canvas
		Vector v = shapeCanvas.getShapes();

		Shape nextShape = null;

		// Temporarily store results in String Buffer
		StringBuffer toBeSaved = new StringBuffer( this.ANGLE_SUM_CODE + newline );

		// Separator between each shape that was drawn to the Canvas
		toBeSaved.append( this.LINE_DELIMITER + newline);

		// Loops through all the shapes in the scene
		for(int i = 0; i < v.size(); i++ )
		{
			// Retrieve the shapes one at a time
			nextShape = (Shape) v.elementAt(i);

			// Append the shapes information to the String Buffer
			toBeSaved.append( nextShape.encode() + newline);

			// Separator between each shape that was drawn to the Canvas
			toBeSaved.append( this.LINE_DELIMITER + newline);

		}

		String saveStr = toBeSaved.toString();

		fileio.saveToFile(null,saveStr);

	}

	/**
	 * Codes 13 and 14 choose a triangle or quadrilateral, 0 and 12 reset, 1 opens, 2 saves and 10
	 * removes the last shape; any other code sets the animation speed from the name.
	 */
	public void go( int act, String name )
	{
		switch(act)
		{
			case Custom.TRIANGLE:
			case Custom.QUAD:
				type = (act == Custom.TRIANGLE ? 3 : 4);
				// falls through to reset the canvas with the new type
			case Custom.RESTART:
			case Custom.CLEAR:
				shapeCanvas.reset(type);
				repaint();
				break;

			case Custom.OPEN:
				this.handleOpen();
				break;

			case Custom.SAVE:
				this.handleSave();
				break;

			case Custom.UNDO:
				doReset();
				break;

			default:
				if ( name == null) return;

				if (name.equalsIgnoreCase("fast"))
					speed = 100;
				else if (name.equalsIgnoreCase("slow"))
					speed = 250;
				else if (name.equalsIgnoreCase("off"))
					speed = 0;
		}

	}
}
