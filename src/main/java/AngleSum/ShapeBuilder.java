package AngleSum;

import java.awt.Color;
import java.util.StringTokenizer;

/**
 * Decodes one comma-separated Shape encoding in the field order written by Shape.encode.
 */
public class ShapeBuilder
{
	private Vertex[] 	vertices;
	private int 		num;
	private String 		label;
	private Color 		fillColor;
	private Color 		c;
	private int 		mi;
	private boolean 	fixedSize;
	private boolean 	rotate;
	private boolean		reflect;
	private Shape		shape;


	public Shape getShape()
	{
		return shape;
	}

	public ShapeBuilder( String s )
	{
		// The Shape has been encoded, so parse this String into
		// different elements and rebuild the Shape
		StringTokenizer st = new StringTokenizer( s, Shape.SHAPE_ENCODING_DELIMITER );
		String nextToken;
		int colorcode;

		this.label = st.nextToken();

		nextToken = st.nextToken();
		colorcode = Integer.parseInt(nextToken);

		// The saved alpha is dropped and replaced by 0x60 for both colours, so a colour saved
		// opaque comes back translucent.
		fillColor = new Color(colorcode & 0x00FFFFFF | 0x60000000, true);

		nextToken = st.nextToken();
		colorcode = Integer.parseInt(nextToken);

		c = new Color(colorcode & 0x00FFFFFF | 0x60000000, true);

		nextToken = st.nextToken();
		this.mi = Integer.parseInt(nextToken);

		nextToken = st.nextToken();
		this.fixedSize = Boolean.valueOf(nextToken).booleanValue();

		nextToken = st.nextToken();
		this.rotate = Boolean.valueOf(nextToken).booleanValue();

		nextToken = st.nextToken();
		this.reflect = Boolean.valueOf(nextToken).booleanValue();

		nextToken = st.nextToken();
		this.num = Integer.parseInt(nextToken);

		vertices = new Vertex[num];


		for( int i = 0; i < num; i++ )
		{
			// If fewer vertex tokens are present than the count says, the remaining array entries
			// stay null.
			if( st.hasMoreTokens() )
			{
				vertices[i] = decodeVertex(st.nextToken());
			}
		}


		shape = new Shape( vertices, num, label );

		shape.fillColor   = fillColor;
		shape.c     	  = c;
		shape.mi 		  = mi;
		shape.fixedSize   = fixedSize;
		shape.rotate      = rotate;
		shape.reflect     = reflect;
	}

	/**
	 * A vertex token holds x, y, label, colour and paintLabel, in that order, split on
	 * Vertex.VERTEX_ENCODING_DELIMITER.
	 */
	private Vertex decodeVertex( String s )
	{
		// When returning a Vertex, 5 value will need to be filled

		// If the Vertex has been encoded, then this String will
		// parse those elements and fill in data.
		StringTokenizer st = new StringTokenizer( s, Vertex.VERTEX_ENCODING_DELIMITER );

		Vertex vert = new Vertex( 	Double.parseDouble(st.nextToken()),		//x
									Double.parseDouble(st.nextToken()),		//y
									st.nextToken());						//label

		String val = st.nextToken();											//colorcode

		vert.c = new Color( Integer.parseInt(val));

		val = st.nextToken();		  											//paintLabel

		vert.paintLabel  = Boolean.valueOf( val ).booleanValue();

		return vert;
	}

}
