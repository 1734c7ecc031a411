package jv.loader;

import java.awt.Color;
import java.io.StreamTokenizer;
import java.util.Vector;
import jv.object.PsDebug;
import jv.project.PgJvxSrc;
import jv.vecmath.PdVector;
import jv.vecmath.PiVector;

/** 
 * Loader for Mathematica graphics files.
 */
public final class PgMathLoader extends PgAbstractLoader {

    /** Dimension of the geometry.
      */
	protected int m_dim = 0;

    /** All graphical elements.
     */
    protected Vector m_graphicsVector;

	/** Counter of graphical elements.
	  */
	protected int m_numGraphics = 0;

    /** Default color for the graphics.
      */
    protected Color m_defaultColor;
    
	/**
	 * Selects how scalar values become colors: 0 gives a gray ramp, any other value gives a hue
	 * from HSB with full saturation and brightness.
	 */
	private int m_colorFunction = 0;
	/**
	 * When true, scalar values are mapped linearly onto [0,1] between their minimum and maximum
	 * before they are turned into a color.
	 */
	private boolean m_bColorFunctionScaling = true;

	/**
	 * Reads one surface grid of rows of values, followed by its options up to the matching ']'.
	 * The result is a single quad mesh appended to m_graphicsVector. Returns false on a missing
	 * bracket, on rows of unequal length, or on any exception. After a successful read the
	 * tokenizer is pushed back so the caller sees the last token again.
	 */
	private boolean readParametricSurface( StreamTokenizer tokenizer){
		boolean				showMesh = true;
		boolean				showSurface = true;
		boolean				showShading = true;
		boolean				foundColor = false;
		boolean				foundMeshColor = false;
		int					numUVlines = 0;
		int					countUVlines = 0;
		Vector				coord 	= new Vector();
		Vector[]			colors 	= new Vector[4];
		PdVector		 	point;
		int					i;
		double				uMin = 0, uMax = 0;
		double				vMin = 0, vMax = 0;
		double				deltaU = 0, deltaV = 0;
		Color				currentColor;
		Color				localGlobalEdgeColor = null;
		double				edgeThickness = 1.;
		PgJvxSrc			src;
		int					bracket = 1;
		int					numVertices;
		double				val;
		int					index;
        PiVector            elementFrontColor = new PiVector();
        PiVector            elementBackColor = new PiVector();
		Color[]				localColors = new Color[2];
		
		try{
			
			// The color-function settings are reset for every surface, so a value left over from a
			// previous surface is not used here.
			m_colorFunction = 0;
			m_bColorFunctionScaling = true;

			// colors[0], colors[1]: front and back colors,
			// colors[2], colors[3]: second front and back colors of SurfaceColor
			colors[0] = new Vector();
			colors[1] = new Vector();
			colors[2] = new Vector();
			colors[3] = new Vector();				
	
			// Numbers must be parsed while reading values; the options loop below switches '-'
			// back to an ordinary character.
			tokenizer.parseNumbers();
			
			tokenizer.nextToken();				
			tokenizer.nextToken();				

			//Read the vertices
			while ( tokenizer.ttype != '}' ){
				tokenizer.nextToken();
				numUVlines++;
				int tmpNumU = countUVlines;
				countUVlines = 0;

				while ( tokenizer.ttype != '}' ){
					
					if ( tokenizer.ttype == StreamTokenizer.TT_EOF ){
						PsDebug.warning("Missing closing bracket in Line: "+tokenizer.lineno());
						return false;
					}
					
					countUVlines++;
					if ( m_dim == 3){
						//Read vertex in 3 dimensions
						point = new PdVector( 3);
                        coord.addElement( point);
                        point.m_data[2] = readNumber(tokenizer);
					} else if (m_dim == 2){
						//Read vertex in 2 dimensions
						val = readNumber(tokenizer);
						foundColor = true;
						// Colors given as double value
						for ( i = 0; i <= 3; i++)
							colors[i].addElement( new PdVector( val));
					}

					tokenizer.nextToken();
				}
					
				// Every row must hold as many values as the first row. Without this check, the
				// grid indexing below would address the wrong vertices.
				if ( numUVlines > 1 && tmpNumU != countUVlines){
					PsDebug.warning("Number of U-Lines not constant - V-Line: "+
									numUVlines+" Line: "+tokenizer.lineno());
					return false;
				}

				tokenizer.nextToken();
				
			} // ends reading vertices

			// countUVlines holds the length of the last row, which equals every row's length after
			// the check above.
			numVertices = countUVlines;
			
            tokenizer.nextToken();

            bracket = 1;
            
            // set defaults for options
			uMin = 1;
			// The default range gives parameter coordinates 1..n. For example, with 4 values per
			// row, u becomes 1, 2, 3, 4.
			uMax = numVertices;
			vMin = 1;
			vMax = numUVlines;

			//Read additional Options
			while ( bracket > 0 ){
				// disable reading of numbers to distinguish numbers
				// from minus sign
				tokenizer.ordinaryChar('-');
				
				if ( tokenizer.ttype == StreamTokenizer.TT_EOF ){
					PsDebug.warning( "PgMathLoader.readElementSet: ']' missing "
						+ "Line: " + tokenizer.lineno());
					return false;
				}
				// The bracket count starts at 1 for the enclosing '[' and drops to 0 at its
				// matching ']', which ends the options loop.
				if ( tokenizer.ttype == ']' ) bracket--;
				if ( tokenizer.ttype == '[' ) bracket++;
				
				if ( tokenizer.ttype == StreamTokenizer.TT_WORD ) {
					// General graphics options
					if ( readOptions( tokenizer) ) {
						// keep minus sign as ordinary character
						tokenizer.ordinaryChar('-');
					// check for mesh
					} else if ("Mesh".equals( tokenizer.sval)){
						tokenizer.nextToken();
						tokenizer.nextToken();
						tokenizer.nextToken();
						if ("True".equals( tokenizer.sval))
							showMesh = true;
						else showMesh = false;
					} else if ( "RGBColor".equals(tokenizer.sval)||
						"Hue".equals(tokenizer.sval) ||
						"GrayLevel".equals( tokenizer.sval) ) {
						// Colors given in rgb format
						// set the red green blue
						tokenizer.parseNumbers();
						// Colors given in RGB or Gray
						foundColor = true;
						currentColor = readColor( tokenizer);
						for ( i = 0; i <= 3; i++)
							colors[i].addElement( currentColor);
						// The entry 1 is recorded here because a plain color gives the same color
						// for both sides.
						elementFrontColor.addEntry( 1);
						elementBackColor.addEntry( 1);
					// check for SurfaceColor and set right colors
					} else if ("SurfaceColor".equals( tokenizer.sval)){
						tokenizer.parseNumbers();
						foundColor = true;
						local: {
							localColors[0] = null; localColors[1] = null;
							int id = readSurfaceColor( tokenizer, localColors);
							elementFrontColor.addEntry( id);
							elementBackColor.addEntry( id);
							for ( i = 0; i <= 1; i++)
								colors[i].addElement( localColors[0]);
							for ( i = 2; i <= 3; i++)
								colors[i].addElement( localColors[1]);
						}
					// check for facecolor and set right colors	
					} else if ("FaceForm".equals( tokenizer.sval)){
						// FaceForm [front, back]
						// Cmyk, GrayLevel, Hue, RGBColor or SurfaceColor
						tokenizer.nextToken();
						// Comma
						tokenizer.nextToken();
						// An unexpected head only logs a warning. Parsing continues and treats the
						// token as a color.
						if ( tokenizer.ttype != StreamTokenizer.TT_WORD ||
							(!"CMYKColor".equals( tokenizer.sval))&&
							(!"GrayLevel".equals( tokenizer.sval))&&
							(!"Hue".equals( tokenizer.sval))&&
							(!"RGBColor".equals( tokenizer.sval))&&
							(!"SurfaceColor".equals( tokenizer.sval))){
							PsDebug.warning("'CMYKColor', 'GrayLevel', "
								+"'Hue', 'RGBColor' or 'SurfaceColor' "
								+"expected in line "+tokenizer.lineno());
						}
						// we have front side color
						tokenizer.parseNumbers();
						foundColor = true;
						if ("SurfaceColor".equals( tokenizer.sval)){
							local: {
								localColors[0] = null; localColors[1] = null;
								int id = readSurfaceColor( tokenizer, localColors);
								elementFrontColor.addEntry( id);
								colors[0].addElement( localColors[0]);
								colors[2].addElement( localColors[1]);
							}
						} else {
							currentColor = readColor( tokenizer);
							colors[0].addElement( currentColor);
							colors[2].addElement( currentColor);
							elementFrontColor.addEntry( 1);
						}
						tokenizer.nextToken();
						// If comma, a back color follows
						if (tokenizer.ttype == ',') {
							tokenizer.nextToken();
							if (tokenizer.ttype != StreamTokenizer.TT_WORD ||
								(!"CMYKColor".equals(tokenizer.sval)) &&
								(!"GrayLevel".equals(tokenizer.sval)) &&
								(!"Hue".equals(tokenizer.sval)) &&
								(!"RGBColor".equals(tokenizer.sval)) &&
								(!"SurfaceColor".equals(tokenizer.sval))) {
								PsDebug.warning("'CMYKColor', 'GrayLevel', " +
									"'Hue', 'RGBColor' or 'SurfaceColor' " +
									"expected in line " +
									tokenizer.lineno());
							}
							// we have back side color too
							if ("SurfaceColor".equals(tokenizer.sval)) {
								local: {
									localColors[0] = null; localColors[1] = null;
									int id = readSurfaceColor( tokenizer, localColors);
									elementBackColor.addEntry( id);
									colors[1].addElement( localColors[0]);
									colors[3].addElement( localColors[1]);
								}
							} else {
								currentColor = readColor(tokenizer);
								colors[1].addElement( currentColor);
								colors[3].addElement( currentColor);
								elementBackColor.addEntry( 1);
							}
							tokenizer.nextToken();
						} else {
							// else back = front
							i = colors[0].size()-1;
							colors[1].addElement( colors[0].elementAt( i));
							colors[3].addElement( colors[2].elementAt( i));
							elementBackColor.addEntry( ((PiVector)elementFrontColor).m_data[i]);
						}
					// Reset Edge color and similar for MeshStyle setting before PolyLine	
					} else if ("MeshStyle".equals( tokenizer.sval)){
						// { ... [Color] ..[Thickness] }
						tokenizer.nextToken();
						// The value -1 marks the first pass. It becomes 0 before the first token
						// is examined, so the loop runs at least once, and '{' / '}' then raise
						// and lower the count.
						int bra = -1;
						tokenizer.nextToken();
						
						while ( bra != 0 ){
							if ( bra == -1) bra = 0;
							
							if ( tokenizer.ttype == StreamTokenizer.TT_EOF ){
								PsDebug.warning("Missing closing bracket in Line: "+
									tokenizer.lineno()); 
								return false;
							}
							tokenizer.nextToken();

							tokenizer.parseNumbers();
							if ( tokenizer.ttype == '{' ) {
								bra++;
							} else if ( tokenizer.ttype == '}') {
								bra--;
							} else if ( "RGBColor".equals( tokenizer.sval)||
								"CMYKColor".equals( tokenizer.sval) ||
								"Hue".equals( tokenizer.sval) ||
								"GrayLevel".equals( tokenizer.sval)){
								foundMeshColor = true;
								localGlobalEdgeColor = readColor(tokenizer);
							} else if ("Thickness".equals( tokenizer.sval)){
								tokenizer.nextToken();
								// Thickness is relative, so it is scaled by 200. For example,
								// Thickness[0.01] gives an edge size of 2. AbsoluteThickness is
								// used as given.
								edgeThickness = 200 * readNumber(tokenizer);
								tokenizer.nextToken();
							} else if ("AbsoluteThickness".equals( tokenizer.sval)){
								tokenizer.nextToken();
								edgeThickness = readNumber(tokenizer);
								tokenizer.nextToken();
							}
						}
					// Reset Edge color and similar Setting before Polygon	
					} else if ("EdgeForm".equals( tokenizer.sval)){
						// [ ... [Color] ..[Thickness] ]
						tokenizer.nextToken();
						tokenizer.nextToken();

						// An empty EdgeForm[] hides the mesh.
						if (tokenizer.ttype == ']')
							showMesh = false;

						while ( tokenizer.ttype != ']' ){

							if (tokenizer.ttype == StreamTokenizer.TT_WORD){

								if ( "RGBColor".equals( tokenizer.sval)||
									"CMYKColor".equals( tokenizer.sval) ||
									"Hue".equals( tokenizer.sval) ||
									"GrayLevel".equals( tokenizer.sval)){
									foundMeshColor = true;
									tokenizer.parseNumbers();
									localGlobalEdgeColor = readColor(tokenizer);
								}
								if ("Thickness".equals( tokenizer.sval)){
									tokenizer.nextToken();
									edgeThickness = 200 * readNumber(tokenizer);
									tokenizer.nextToken();
								}
								// The color or thickness reader has already advanced the
								// tokenizer, so the loop re-examines the current token without
								// reading another.
								continue;
							}
							if ( tokenizer.ttype == StreamTokenizer.TT_EOF ){
								PsDebug.warning("Missing closing bracket in Line: "+
									tokenizer.lineno()); 
								return false;
							}
							
							tokenizer.nextToken();
						}
					//Read Range for Points
					} else if ("MeshRange".equals( tokenizer.sval)){
						//Check for either reading range from list or 'Automatic'
						tokenizer.nextToken();
						tokenizer.nextToken();
						tokenizer.nextToken();
						if ( tokenizer.ttype == StreamTokenizer.TT_WORD && "Automatic".equals( tokenizer.sval)) {
 							//Default values will be used
 						} else {
							tokenizer.parseNumbers();
 							// Read Min-Max for U
 							tokenizer.nextToken();
 							uMin = readNumber(tokenizer);
 							tokenizer.nextToken();
 							uMax = readNumber(tokenizer);
 							// Read Min-Max for V
 							tokenizer.nextToken();
 							tokenizer.nextToken();
 							tokenizer.nextToken();
 							vMin = readNumber(tokenizer);
 							tokenizer.nextToken();
 							vMax = readNumber(tokenizer);
 							// Read closing brackets
 							tokenizer.nextToken();
 							tokenizer.nextToken();
							// disable reading of numbers to distinguish numbers
							// from minus sign
							tokenizer.ordinaryChar('-');
 						}
					//Read Option HiddenSurface, if true elements are shown
					} else if ("HiddenSurface".equals( tokenizer.sval)){
						tokenizer.nextToken();
						tokenizer.nextToken();
						tokenizer.nextToken();
						if ("True".equals( tokenizer.sval))
							showSurface = true;
						else showSurface = false;
					// Read Option Shading, if true shade the elements individually
					} else if ("Shading".equals( tokenizer.sval)){
						tokenizer.nextToken();
						tokenizer.nextToken();
						tokenizer.nextToken();
						if ("True".equals( tokenizer.sval))
							showShading = true;
						else showShading = false;
					// Prolog, Epilog graphics
					} else if ("Prolog".equals( tokenizer.sval) || "Epilog".equals( tokenizer.sval)){
						// Prolog and Epilog graphics are always read as 2D, and the surface
						// dimension is restored afterwards.
						i = m_dim;
						m_dim = 2;
                    	if ( readGraphics( tokenizer, false)) {
                        	m_numGraphics++;
                        }
                        m_dim = i;
					}
				}
				
				tokenizer.nextToken();
			}

			// In 2D the values belong to the elements,
			// one more vertex line is needed in each direction
			if ( m_dim == 2 ){
				// In 2D the values belong to cells, so the vertex grid needs one more row and
				// column. For example, 3x4 values give 4x5 vertices. Zero-filled vertices are
				// appended because the value loop added no points.
				numUVlines++;
				numVertices++;
				for ( i = 0; i < numUVlines*numVertices; i++ ){
					coord.addElement( new PdVector(2));
				}
			}

			// A grid with a single row or column makes the divisor 0, which gives an infinite or
			// NaN spacing.
			deltaU = (uMax - uMin)/(numVertices - 1);
			deltaV = (vMax - vMin)/(numUVlines - 1);

			index = 0;
			// Add new SurfaceGeometry to m_geomArr and to GeomVector
			// This is done after finishing reading the surface
			src = new PgJvxSrc();
			// The type code 33 is used as given.
			src.setType( 33);
			src.setDimOfVertices( m_dim);
			src.setNumVertices( numUVlines*numVertices);
			PdVector[] vert = src.getVertices();

			for ( i = 0; i < numUVlines; i++ ){
				for ( int j = 0; j < numVertices; j++ ){
					// Points are copied in reading order, and their x and y coordinates are then
					// overwritten by the parameter grid.
					vert[i*numVertices+j].copy( (PdVector)coord.elementAt( index));
					vert[i*numVertices+j].m_data[0] = (uMin + j*deltaU);
					vert[i*numVertices+j].m_data[1] = (vMin + i*deltaV);
					index++;
				}
			}

			// Building internal elements
			src.setDimOfElements( 4);
			// number of element
			src.setNumElements( (numUVlines-1)*(numVertices-1));
			
			// The neighbour array has to exist before it is filled below.
			src.assureNeighbours();
				
			PiVector[] elem = src.getElements();
			PiVector[] neigh = src.getNeighbours();
			index = 0;

			for ( int j = 0; j < numUVlines - 1; j++ ){
				for ( i = 0; i < numVertices - 1; i++ ){

					// Each quad runs j,i → j+1,i → j+1,i+1 → j,i+1 in row-major vertex numbering.
					// For example, with numVertices=5, the quad at j=0, i=0 is {0,5,6,1}.
					elem[index].m_data[0] = j*numVertices + i;
					elem[index].m_data[1] = (j+1)*numVertices + i;
					elem[index].m_data[2] = (j+1)*numVertices + i + 1;
					elem[index].m_data[3] = j*numVertices + i + 1;

					if ( j < numUVlines - 2 ){
						// Element rows are numVertices-1 wide, so the neighbour in the next row is
						// index + numVertices - 1. Boundary sides are left unset.
						neigh[index].m_data[0] = index + numVertices - 1;
					}

					if ( i < numVertices - 2 ){
						neigh[index].m_data[1] = index + 1;
					}

					if ( j > 0 ){
						neigh[index].m_data[2] = index - numVertices + 1;
					}

					if ( i > 0 ){
						neigh[index].m_data[3] = index - 1;
					}
					
					index++;
				}
			}
			
			geomInitType( src);
			src.showEdges( showMesh);
			if ( m_dim == 3){
				src.showElements( showSurface);
				src.showElementColors( showShading);
				src.showElementBackColors( showShading);
                // Set the elementcolor of each element
				int colNum = (numUVlines-1)*(numVertices-1);
				Color colArrays[][] = new Color[4][];
				for ( i = 0; i <= 3; i++) colArrays[i] = new Color[colNum];
				if ( foundColor ){
					// Per-element colors are used only when exactly one color was given per
					// element. Otherwise the first color of each list fills the whole surface.
					if ( colors[0].size() == colNum){
						for ( int j = 0; j < colNum; j++ ){
							for ( i = 0; i <= 3; i++) {
								colArrays[i][j] = (Color) colors[i].elementAt( j);
							}
						}
						src.setElementColors( colArrays[0]);
						src.setElementBackColors( colArrays[1]);
					} else {
					
						for ( i = 0; i <= 3; i++) {
							currentColor = (Color) colors[i].elementAt( 0);
							for ( int j = 0; j < colNum; j++ ){
								colArrays[i][j] = currentColor;
							}
						}
						src.setElementColors( colArrays[0]);
						src.setElementBackColors( colArrays[1]);					
					}
				} else {
					for ( int j = 0; j < colNum; j++ ){
						for ( i = 0; i <= 3; i++) {
							colArrays[i][j] = Color.white;
						}
					}
					src.setElementColors( colArrays[0]);
					src.setElementBackColors( colArrays[1]);					
				}
				
				if ( foundMeshColor ){
					src.setGlobalEdgeColor( localGlobalEdgeColor);
				} else if ( m_defaultColor != null){
					src.setGlobalEdgeColor( m_defaultColor);
				}
			// check for 2D
			} else if ( m_dim == 2){
				// convert into dim  = 2
				src.setDimOfVertices( 2);
				src.showElements( showSurface);
				src.showElementColors( showShading);
				src.showElementBackColors( showShading);
                // Set the elementcolor of each element
				Color[] colArray;
				colArray = new Color[(numUVlines-1)*(numVertices-1)];
				if ( foundColor ){
					if ( colors[0].size() == colArray.length){
						double offset = ((PdVector)colors[0].elementAt( 0)).m_data[0];
						// colors must be scaled to [0,1] range
						double smin = offset;
						double smax = offset;
						int jc = colArray.length;
						for ( int j = 0; j < jc; j++ ){
							val = ((PdVector)colors[0].elementAt( j)).m_data[0];
							if ( val > smax) smax = val;
							if ( val < smin) smin = val;
						}
						
						// When all values are equal, the range is widened by 1 so that the scaling
						// below does not divide by zero and maps every value to 0.
						if (smin == smax) smax++;
						for ( int j = 0; j < jc; j++ ){
							val = ((PdVector)colors[0].elementAt( j)).m_data[0];
							if ( m_bColorFunctionScaling)val = (val - smin)/(smax - smin);
							// Define Color range here, colorfunction can be modified from script
							if ( m_colorFunction == 0)
								colArray[j] = new Color( (float)val, (float)val, (float)val);
							else
								colArray[j] = new Color( Color.HSBtoRGB( (float)val, 1f, 1f));
						}
						src.setElementColors( colArray);
						src.setElementBackColors( colArray);
					} else {
						
						for ( int j = 0; j < colArray.length; j++ ){
							colArray[j] = Color.gray;
						}
						src.setElementColors( colArray);
						src.setElementBackColors( colArray);
					}
				} else {
					for ( int j = 0; j < colArray.length; j++ ){
							colArray[j] = Color.gray;
					}
					src.setElementColors( colArray);
					src.setElementBackColors( colArray);
				}
				
				if ( foundMeshColor ){
					src.setGlobalEdgeColor( localGlobalEdgeColor);
				}
			}
			
	    	// Unless tag 22 is set, the colors assigned above are replaced by colors from the
	    	// average z of each quad's corners, scaled by the z range of all vertices. A flat
	    	// surface makes smindiff 0, which gives NaN or infinite values, and so does scaling
	    	// switched off with values outside [0,1]. The gray Color constructor rejects such
	    	// values, and the catch below turns that into a false return.
	    	if ( !m_displayOption.hasTag( 22) && m_dim == 3){
                // color the elements by the average height of their vertices
				int extrude = src.getNumElements();
				Color[] topColor 	= new Color[extrude];
				Color[] botColor 	= new Color[extrude];
				double	smin,smax;
				double	offset = vert[0].m_data[2];
				
				smin = offset;
				smax = offset;
				for ( int j = 0; j < numUVlines*numVertices; j++ ){
					if ( vert[j].m_data[2] > smax) smax = vert[j].m_data[2];
					if ( vert[j].m_data[2] < smin) smin = vert[j].m_data[2];
				}
				
				double smindiff = smax - smin;
				double	aveColor;
				PiVector[] elements = src.getElements();
				PdVector[] vertices = src.getVertices();
				PiVector nn;
				int inum;
				double inumd;
				for ( int j = 0; j < extrude; j++ ){
					//ColorPerElement computed from height of vertices
					nn = elements[j];
					inum = nn.getSize();
					inumd = inum;
					aveColor = 0;
					for ( i = 0; i < inum; i++ ){
						aveColor = aveColor +	(vertices[nn.m_data[i]].m_data[2]);
					}
					aveColor = aveColor/inumd;
					if ( m_bColorFunctionScaling)val = (aveColor - smin)/smindiff;
					else val = aveColor;

						// Define Color range here, colorfunction can be modified from script
						if ( m_colorFunction == 0)
							topColor[j] = new Color( (float)val, (float)val, (float)val);
						else
							topColor[j] = new Color( Color.HSBtoRGB( (float)val, 1f, 1f));

					botColor[j] = topColor[j];
				}
				src.setElementColors( topColor);
				src.setElementBackColors( botColor);
			}
			
			// Set edge thickness
			src.setGlobalEdgeSize( edgeThickness);

			// Only this surface is held in m_geomArr. Each call replaces the array before it is
			// appended to m_graphicsVector.
			m_geomArr = new PgJvxSrc[1];
			m_geomArr[0] = src;
			m_graphicsVector.addElement( m_geomArr);

            // keep minus sign as ordinary character
			tokenizer.ordinaryChar('-');

			// correct last line read to be able to read next object
			// by normal commands
			tokenizer.pushBack();
			
		} catch (Exception ex){
			PsDebug.warning( "Exception thrown: "+ex+" Line: "+tokenizer.lineno());
			return false;
		}

		return true;
    }

}
