/*
 * Models one kite or dart tile as a quadrilateral derived from a centre point, an angle in degrees
 * and a kite flag, plus a colour. construct and Rotate compute the four corners with the same
 * trigonometry, Move shifts them, and each rebuilds poly from xp and yp afterwards. toString,
 * parseStoredData and the String[] constructor form a comma-separated round trip used for saving
 * and reopening, and clone copies the corner arrays so copies can change independently.
 */
package Lansanor;

import java.awt.Color;
import java.awt.Polygon;
import java.util.Arrays;
import java.util.StringTokenizer;

class Tile implements Cloneable
{
    /**
     * A stored tile has these four geometry fields plus one colour field, so the String[]
     * constructor expects five entries.
     */
    final int NUM_PARAMS_IN_CONSTRUCTOR = 4;

	int xc;
	int yc;
	int xp[];
	int yp[];
	/**
	 * Angle in degrees; Rotate adds to it without wrapping, so repeated rotations can pass 360.
	 */
	int ang;
	boolean isKite;

	Polygon poly;

	Color color;

	void Move(int dx, int dy)
	{
		// Shifts the centre and all four corners by the same offset, then rebuilds poly so the
		// shape follows the moved corners.
		int i = 0;
		this.xc += dx;
		this.yc += dy;
		do
		{
			this.xp[i] += dx;
			this.yp[i] += dy;
		}
		while (++i < 4);
		this.poly = new Polygon(this.xp, this.yp, 4);
	}

	void ChangeColor(Color clr)
	{
		this.color = clr;
	}
	
	public String toString()
	{
	    // Format is x,y,angle,isKite,rgb; a default kite at (0,0) gives "0,0,0,true,-16711936",
	    // the last field being getRGB of green with full alpha.
	    StringBuffer sb = new StringBuffer();
	    final String comma = ",";
	    
	    sb.append(new StringBuffer().append(this.xc).append(comma).toString());
	    sb.append(new StringBuffer().append(this.yc).append(comma).toString());
	    sb.append(new StringBuffer().append(this.ang).append(comma).toString());
	    sb.append(new StringBuffer().append(this.isKite).append(comma).toString());
	    
        sb.append(this.color.getRGB());
	    
	    return sb.toString();
	}
	
	public static String[] parseStoredData(String raw)
	{
	    StringTokenizer st = new StringTokenizer(raw, ",");
	    String next = null;
	    
	    // Size is commas plus one, but StringTokenizer skips empty fields, so "1,,2" yields a
	    // three-slot array holding "1", "2" and a trailing null.
	    final int size = numCommas(raw) + 1;
	    String[] retVal = new String[size];
	    
	    int index = 0;
	    while (st.hasMoreTokens())
	        retVal[index++] = st.nextToken();
	    
	    return retVal;
	}
	
	private static int numCommas(String s)
	{
	    if (s == null)
	        return 0;
	    
	    int count = 0;
	    int startPos = 0;
	    // Counts commas by searching again from one past each hit until indexOf returns -1; null
	    // input gives 0.
	    while (startPos > -1)
	    {
	        startPos = s.indexOf(",", startPos);
	        if (startPos > -1)
	        {
	            count++;
	            startPos++;
	        }
	    }
	    
	    return count;
	}
	
	public static void main(String[] args)
	{
	    // Prints [first, second, third, fourth].
	    String raw = "first,second,third,fourth";
	    String[] ret = parseStoredData(raw);
		System.out.println(Arrays.toString(ret));
	}
	
	Tile(String[] input)
	{
	    int xLocal = -1;
	    int yLocal = -1;
	    int phiLocal = -1;
	    boolean ktLocal = false;
	    int colorLocal = -1;
	    // Only a non-null array of exactly five strings is parsed; otherwise every field keeps its
	    // Java default, and xp, yp, poly and color stay null.
	    if ((input != null) && (input.length == NUM_PARAMS_IN_CONSTRUCTOR + 1))
	    {
	        try
	        {
	            xLocal = Integer.parseInt(input[0]);
	            yLocal = Integer.parseInt(input[1]);
	            phiLocal = Integer.parseInt(input[2]);
	            ktLocal = (Boolean.valueOf(input[3])).booleanValue();
	            
	            // Geometry is built before the colour is parsed, so the stored RGB replaces
	            // construct's default colour; if parsing throws, the message is printed and fields
	            // set so far remain.
	            construct(xLocal, yLocal, phiLocal, ktLocal);
	            
	            colorLocal = Integer.parseInt(input[4]);
	            this.color = new Color(colorLocal);
	        }
    	    catch (Exception e)
    	  	{
    			System.err.println(new StringBuffer().append("Can't reconstitute Tile from input ").append(Arrays.toString(input)).toString());
    	  	}
	    }
	}
	
	Tile(int x, int y, int phi, boolean kt)
	{
	    construct(x, y, phi, kt);
	}
	
	void construct(int x, int y, int phi, boolean kt)
	{
		this.xp = new int[4];
		this.yp = new int[4];
		this.xc = x;
		this.yc = y;
		this.ang = phi;
		this.isKite = kt;
		// Kite trace at centre (0,0), angle 0, with (int) truncating toward zero: corner 1 is
		// (0,-80), corner 2 (95,-50), corner 3 (0,81), corner 0 (-95,-50); corners 0, 2 and 3 are
		// offsets from corner 1.
		if (this.isKite)
		{
			this.xp[1] = this.xc + (int) (80.9017 * Math.sin(this.ang * Math.PI / 180.0));
			this.yp[1] = this.yc - (int) (80.9017 * Math.cos(this.ang * Math.PI / 180.0));
			this.xp[2] = this.xp[1] + (int) (100.0 * Math.cos((this.ang + 18) * Math.PI / 180.0));
			this.yp[2] = this.yp[1] + (int) (100.0 * Math.sin((this.ang + 18) * Math.PI / 180.0));
			this.xp[3] = this.xp[1] + (int) (161.8034 * Math.cos((this.ang + 90) * Math.PI / 180.0));
			this.yp[3] = this.yp[1] + (int) (161.8034 * Math.sin((this.ang + 90) * Math.PI / 180.0));
			this.xp[0] = this.xp[1] + (int) (100.0 * Math.cos((this.ang + 162) * Math.PI / 180.0));
			this.yp[0] = this.yp[1] + (int) (100.0 * Math.sin((this.ang + 162) * Math.PI / 180.0));
			this.color = Color.green;
		}
		else
		{
			this.xp[0] = this.xc + (int) (50.0 * Math.sin(this.ang * Math.PI / 180.0));
			this.yp[0] = this.yc - (int) (50.0 * Math.cos(this.ang * Math.PI / 180.0));
			this.xp[1] = this.xp[0] + (int) (100.0 * Math.cos((this.ang - 18) * Math.PI / 180.0));
			this.yp[1] = this.yp[0] + (int) (100.0 * Math.sin((this.ang - 18) * Math.PI / 180.0));
			this.xp[2] = this.xp[0] + (int) (100.0 * Math.cos((this.ang + 90) * Math.PI / 180.0));
			this.yp[2] = this.yp[0] + (int) (100.0 * Math.sin((this.ang + 90) * Math.PI / 180.0));
			this.xp[3] = this.xp[0] + (int) (100.0 * Math.cos((this.ang + 198) * Math.PI / 180.0));
			this.yp[3] = this.yp[0] + (int) (100.0 * Math.sin((this.ang + 198) * Math.PI / 180.0));
			this.color = Color.cyan;
		}
		this.poly = new Polygon(this.xp, this.yp, 4);
		return;
	}

	void Rotate(int phi)
	{
		// Recomputes every corner from the centre and the new total angle rather than turning the
		// old points, so truncation error does not build up; colour is left unchanged.
		this.ang += phi;
		if (this.isKite)
		{
			this.xp[1] = this.xc + (int) (80.9017 * Math.sin(this.ang * Math.PI / 180.0));
			this.yp[1] = this.yc - (int) (80.9017 * Math.cos(this.ang * Math.PI / 180.0));
			this.xp[2] = this.xp[1] + (int) (100.0 * Math.cos((this.ang + 18) * Math.PI / 180.0));
			this.yp[2] = this.yp[1] + (int) (100.0 * Math.sin((this.ang + 18) * Math.PI / 180.0));
			this.xp[3] = this.xp[1] + (int) (161.8034 * Math.cos((this.ang + 90) * Math.PI / 180.0));
			this.yp[3] = this.yp[1] + (int) (161.8034 * Math.sin((this.ang + 90) * Math.PI / 180.0));
			this.xp[0] = this.xp[1] + (int) (100.0 * Math.cos((this.ang + 162) * Math.PI / 180.0));
			this.yp[0] = this.yp[1] + (int) (100.0 * Math.sin((this.ang + 162) * Math.PI / 180.0));
		}
		else
		{
			this.xp[0] = this.xc + (int) (50.0 * Math.sin(this.ang * Math.PI / 180.0));
			this.yp[0] = this.yc - (int) (50.0 * Math.cos(this.ang * Math.PI / 180.0));
			this.xp[1] = this.xp[0] + (int) (100.0 * Math.cos((this.ang - 18) * Math.PI / 180.0));
			this.yp[1] = this.yp[0] + (int) (100.0 * Math.sin((this.ang - 18) * Math.PI / 180.0));
			this.xp[2] = this.xp[0] + (int) (100.0 * Math.cos((this.ang + 90) * Math.PI / 180.0));
			this.yp[2] = this.yp[0] + (int) (100.0 * Math.sin((this.ang + 90) * Math.PI / 180.0));
			this.xp[3] = this.xp[0] + (int) (100.0 * Math.cos((this.ang + 198) * Math.PI / 180.0));
			this.yp[3] = this.yp[0] + (int) (100.0 * Math.sin((this.ang + 198) * Math.PI / 180.0));
		}
		this.poly = new Polygon(this.xp, this.yp, 4);
		return;
	}

    public Object clone()
 	{
         try
         {
             Tile copy = (Tile) super.clone();
             
             // Corner arrays are copied so moving or rotating the copy leaves the original's
             // points unchanged.
             if (this.xp != null)
             {
                 int[] xpCopy = new int[this.xp.length];
                 System.arraycopy(this.xp, 0, xpCopy, 0, this.xp.length);
                 copy.xp = xpCopy;
             }
             
             if (this.yp != null)
             {
                 int[] ypCopy = new int[this.yp.length];
                 System.arraycopy(this.yp, 0, ypCopy, 0, this.yp.length);
                 copy.yp = ypCopy;
             }
             
             if (this.poly != null)
             {
                 // The copy gets its own Polygon with the same corners.
                 copy.poly = new Polygon(this.xp, this.yp, (this.xp != null) ? this.xp.length : 0);
             }

             return copy;
         }
         catch (CloneNotSupportedException ex)
 		{
 			System.err.println("Unable to copy Tile");
             // If cloning fails, the message is printed and this same tile is returned.
             return this;
         }
 	}
}
