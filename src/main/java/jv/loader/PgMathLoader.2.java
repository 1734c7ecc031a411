package jv.loader;

import java.awt.Color;
import java.awt.Dimension;
import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.StreamTokenizer;
import java.io.Writer;
import java.text.NumberFormat;
import java.util.Date;
import java.util.Vector;
import jv.object.PsConfig;
import jv.object.PsDebug;
import jv.project.PgJvxSrc;
import jv.vecmath.PdVector;
import jv.vecmath.PiVector;

public final class PgMathLoader extends PgAbstractLoader  {

	protected int 				m_dim					= 0;
	protected boolean 			m_bIsKeyAnimation		= false;
	protected Vector			m_graphicsVector;
	protected int				m_numGraphics			= 0;

	protected Vector			m_displayOptionVector;

	protected Vector			m_viewVerticalVector;
	protected Vector			m_defaultColorVector;
	protected Vector			m_bndBoxColorVector;
	protected Vector			m_boxRatioVector;
	protected Vector 			m_graphicsArrayPosition;
	
	private int					m_arrayCount0			= 0;
	private int					m_arrayCount1			= 0;

	private Vector				m_bGrayLevelVector;
	private Vector				m_bBlackWhiteVector;
	private boolean				m_isGraphicsArray		= false;
	private double				m_aspectRatio			= 0.6180339887;
	
	// flag to change default settings in version 6.0
	private static	boolean		m_bVersion_6_0  = true;

	
	public void setMathematicaVersion(double version)	{
		if(version < 6.0)	{
			m_bVersion_6_0  = false;
		}
		else
			m_bVersion_6_0  = true;
	}

	/**
	 * general parsing procedure
	 */
	private boolean parse(BufferedReader reader)	{
		// Any exception thrown while tokenizing or reading is caught here and turned into a failed
		// parse.
		try {
			int braceCount=0, markerCount=0;
			m_displayOption		= new PvDisplayOption();
			setDisplayDefault();

			StreamTokenizer st = new StreamTokenizer(reader);
			
			// Brackets and braces are ordinary characters so that each one arrives as its own
			// token, which the brace and marker counters need.
			st.ordinaryChar('['); 	// no identifier or number
			st.ordinaryChar(']');	// no identifier or number
			st.ordinaryChar('{'); 	// no identifier or number
			st.ordinaryChar('}');	// no identifier or number
			st.ordinaryChar('*');
			st.ordinaryChar('^');
			st.ordinaryChar(',');
			st.ordinaryChar('/');
			st.ordinaryChar('\"');
			st.ordinaryChar('#');
			st.ordinaryChar('&');	
			st.ordinaryChar('$');	
			// '(' is an ordinary character so that "(*" can be seen as the start of a comment,
			// which is skipped up to the matching "*)".
			st.ordinaryChar('(');	// to detect beginning of comment (uses '(*')
			st.ordinaryChar(')');

			st.parseNumbers();		// parse numbers well
			// parseNumbers makes '-' a numeric character; turning it back into an ordinary
			// character keeps "5-5" from being read as one number, so a minus arrives as its own
			// token.
			st.ordinaryChar('-');	// parse numbers well
			st.eolIsSignificant(false);	
			// Backslashes count as whitespace, so a line-continuation backslash in the input is
			// skipped instead of becoming a token.
			st.whitespaceChars('\\', '\\');	

			while(true)	{
				switch(st.nextToken())	{
					case StreamTokenizer.TT_WORD:
						if (st.sval.equals("InputForm"))	
							break;
						// read Mathematica 2D-Graphics
						else if (st.sval.equals("Graphics"))	{
							m_dim		= 2;
							if (!readGraphics(st, true))	{
								PsDebug.warning("failed reading Graphics");
								return false;
							}
							nextGraphics(braceCount);
							break;
						}
						// read Mathematica 3D-Graphics
						else if (st.sval.equals("Graphics3D"))	{
							m_dim		= 3;
							if (!readGraphics(st, true))	{
								PsDebug.warning("failed reading Graphics3D");
								return false;
							}
							nextGraphics(braceCount);
							break;
						}
						// read parametric surface
						else if (st.sval.equals("SurfaceGraphics"))	{
							m_dim		= 3;
							if (!readParametricSurface(st))	{
								PsDebug.warning("failed reading SurfaceGraphics as ElementSet");
								return false;
							}
							nextGraphics(braceCount);
							break;
						}							
						// read parametric surface in 2D
						else if (st.sval.equals("DensityGraphics"))	{
							m_dim		= 2;
							if (!readParametricSurface(st))	{
								PsDebug.warning("failed reading DensityGraphics as ElementSet");
								return false;
							}
							nextGraphics(braceCount);
							break;
						}							
						else if (st.sval.equals("KeyAnimation") 
								|| st.sval.equals("Animation")
								|| st.sval.equals("ShowAnimation")
								|| st.sval.equals("GraphicsArray"))	{
							// set marker keyAnimation;
							if (st.sval.equals("KeyAnimation"))
								m_bIsKeyAnimation = true;
							else if (st.sval.equals("Animation"))
								m_bIsAnimation = true;
							else if (st.sval.equals("ShowAnimation"))
								m_bIsKeyAnimation = true;
							else if (st.sval.equals("GraphicsArray"))	{
								m_isGraphicsArray	= true;
							}
							st.nextToken();
							// The counts are remembered so the inner loop stops exactly when the
							// bracket opened next is closed again, even inside an enclosing list.
							int braceStart = braceCount;
							int markerStart = markerCount;
							if (st.ttype == '{')	
								braceCount++;
							else if (st.ttype == '[')
								markerCount++;
							else	{
								PsDebug.warning("Expected '{' or '['  Line: "+st.lineno());
								return false;
							}
							// read until the bracket opened above is closed again
							while (braceCount != braceStart || markerCount != markerStart)	{
								st.nextToken();
								// read Mathematica 2D-Graphics
								if (st.sval != null && st.sval.equals("Graphics"))	{
									m_dim		= 2;
									if (!readGraphics(st, true))	{
										PsDebug.warning("failed reading Graphics");
										// Inside a group, a graphic that fails to read is skipped
										// and parsing goes on with the next token, unlike at top
										// level, where the whole parse fails.
										continue;
									}
									nextGraphics(braceCount);
									continue;
								}
								// read Mathematica 3D-Graphics
								else if (st.sval != null && st.sval.equals("Graphics3D"))	{
									m_dim		= 3;
									if (!readGraphics(st, true))	{
										PsDebug.warning("failed reading Graphics3D");
										continue;
									}
									nextGraphics(braceCount);
									continue;
								}
								// read parametric surface
								else if (st.sval != null && st.sval.equals("SurfaceGraphics"))	{
									m_dim		= 3;
									if (!readParametricSurface(st))	{
										PsDebug.warning("failed reading SurfaceGraphics as ElementSet");
										continue;
									}
									nextGraphics(braceCount);
									continue;
								}							
								// read parametric surface in 2D
								else if (st.sval != null && st.sval.equals("DensityGraphics"))	{
									m_dim		= 2;
									if (!readParametricSurface(st))	{
										PsDebug.warning("failed reading DensityGraphics as ElementSet");
										// A DensityGraphics that fails to read still ends the
										// whole parse, unlike the other graphic kinds in this
										// loop.
										return false;
									}
									nextGraphics(braceCount);
									continue;
								}							
								else if (st.ttype == '{')
									braceCount++;
								else if (st.ttype == '}')	{
									braceCount--;
									// Closing a brace back to depth 1 ends one row of a
									// GraphicsArray: the column counter restarts at 0 and the row
									// counter moves on.
									if (braceCount == 1)	{
										m_arrayCount1 = 0;								
										m_arrayCount0++;
									}
								} else if (st.ttype == '[')
									markerCount++;
								else if (st.ttype == ']')
									markerCount--;
								else if (st.ttype == ',')
									;	// separator, nothing to do
								else if ( st.ttype == StreamTokenizer.TT_EOF)	{
									PsDebug.warning("Missing closing bracket in Line: "+st.lineno());
									return false;
								}
								else
									// react to options in plot commands /AspectRatio->1
									if (readOptions(st, true))	{
										// the following is necessary to parse number after comma
										// earlier: 5-5 was parsed as one number
										st.ordinaryChar('-');
									} 
							}
						}
						else	{
							PsDebug.warning("Unknown command:"+st.sval+" Line: "+st.lineno());
							return false;				
						}
						break;
					case StreamTokenizer.TT_EOF:
						// At end of input every '{' and '[' must have been closed, or the parse
						// fails.
						if (braceCount != 0)	{
							PsDebug.warning("'}' missing");
							return false;
						}
						if (markerCount != 0)	{
							PsDebug.warning("']' missing");
							return false;
						}
						return true;
					case ',':
						break;
					case '[':
						++markerCount;
						break;
					case ']':
						if (--markerCount < 0)	{
							PsDebug.warning("More ']' than '[' Line: "+st.lineno());
							return false;
						}
						break;
					case '{':
						++braceCount;
						break;
					case '}':
						// The depth is decreased before the test, so the row counters move on when
						// the depth drops from 2 to 1.
						if (--braceCount == 1)	{
							m_arrayCount1 = 0;								
							m_arrayCount0++;
						}
						if (braceCount < 0)	{
							PsDebug.warning("More '}' than '{' Line: "+st.lineno());
							return false;
						} break;
					case '(':		// possible comment
						st.nextToken();
						if (st.ttype == '*')	{
							int num = 1;
							// A nested "(*" is not counted; the comment ends at the first "*)".
							// When '*' is followed by something other than ')', that token is
							// pushed back so a following '*' is still seen.
							while (num != 0)	{
								st.nextToken();
								if (st.ttype == '*')	{
									st.nextToken();
									if (st.ttype == ')')	{
										num = 0;
										break;
									}
									else
										st.pushBack();
								}
							}
						} else 
							st.pushBack();
						break;
					// Unknown characters are only reported; parsing goes on.
					default:
						PsDebug.warning(
						"parsing broke abnormally reading st.sval = "+st.sval
						+", st.ttype = "+st.ttype+"  in line: "+st.lineno());
						break;
				}
			}
		} catch (Exception e)	{
			PsDebug.warning("Exception thrown: "+e);
			return false;
		}
	}


	/**
	 * Method to read Mathematica Graphics form a stream. 
	 * @param inReader 		Reader
	 * @return PgJvxSrc[] of the first animation, or null on failure
	 */
    public PgJvxSrc[] read(BufferedReader inReader)	{
		// adjust aspect ratio to default settings for version 6.0
		if(m_bVersion_6_0)
			m_aspectRatio = 0.0;
		else
			m_aspectRatio = 0.6180339887;
			
		if (inReader == null)	{
			PsDebug.warning("missing reader");
            return null;
		}

		// initialize Vectors for timer sequence
		m_graphicsVector			= new Vector();
		m_displayOptionVector		= new Vector();

		m_viewVerticalVector		= new Vector();
		m_defaultColorVector		= new Vector();
		m_bndBoxColorVector		= new Vector();
		m_boxRatioVector			= new Vector();
		m_bGrayLevelVector			= new Vector();
		m_bBlackWhiteVector		= new Vector();
		m_graphicsArrayPosition	= new Vector();
		
		// parse inReader tree
		if (!parse(inReader))	{
			PsDebug.warning("error during parsing of reader");
            return null;
		}
		if (m_numGraphics == 0)	{
			PsDebug.warning("missing graphics");
            return null;
		}
		
		// work through all the animation display options
		// with respect to the conversion toggles
		evaluateOptions();

		// count the number of animation frames
		int totGraphics = 0;
		// The frame total is the sum of the lengths of the animation arrays; it sizes the
		// flattened array below.
		for (int i=0; i<m_numGraphics; ++i)
			totGraphics += m_animArr[i].length;

		// now order the graphics with respect to their 
		// position in graphicsArray
		if (m_isGraphicsArray)	{
			PiVector[] arrPos = new PiVector[m_numGraphics];
			boolean isLinear = true;
			// first get graphics array position vectors
			for (int i=0; i<m_numGraphics; ++i)	{
				arrPos[i] = (PiVector)m_graphicsArrayPosition.elementAt(i);
				// A position with two entries means the array is two-dimensional; if any graphic
				// has one, all graphics are placed as a 2D grid.
				if(arrPos[i].getSize() == 2) 	{
					isLinear = false;
				}
			}
			// get extension
			int numX = 0, numY = 0;
			// find extension of image array
			for (int i=0; i<m_numGraphics; ++i)	{
				if(isLinear)
				{
					if (numY < arrPos[i].m_data[0])
						numY = arrPos[i].m_data[0];
				}
				else
				{
					if (numX < arrPos[i].m_data[0])
						numX = arrPos[i].m_data[0];
					if (numY < arrPos[i].m_data[1])
						numY = arrPos[i].m_data[1];
				}
			}
			// The largest indices are turned into counts: a largest row index of 2 gives 3 rows.
			numX++;
			numY++;
				
			for (int i=0; i<m_numGraphics; ++i)	{
				if(isLinear)
					((PvDisplayOption)m_displayOptionVector.elementAt(i)).setArrayPosition(arrPos[i].m_data[0]);
				else
					((PvDisplayOption)m_displayOptionVector.elementAt(i)).setArrayPosition(arrPos[i].m_data[0]*numY+arrPos[i].m_data[1]);
				// create pair of dimensions for image array
				((PvDisplayOption)m_displayOptionVector.elementAt(i)).setArraySize(new Dimension(numY, numX));				
			}
		} else	{
			// if no grahpicArray then create pair of dimensions for image array
			((PvDisplayOption)m_displayOptionVector.elementAt(0)).setArrayPosition(0);
			((PvDisplayOption)m_displayOptionVector.elementAt(0)).setArraySize(new Dimension(1, 1));
		}
		// Without an animation flag, all frames of all graphics are merged into one array, and
		// that array is returned.
		if ((!isAnimation() && !isKeyAnimation()) 
		  && m_animArr.length > 1) {
			// didnot need animation copy all graphsources into m_animArr[][] structure
			PgJvxSrc[][] tmpArr = new PgJvxSrc[1][];
			tmpArr[0] = new PgJvxSrc[totGraphics];
			int examples;
			int graphCount = 0;
			for (int i = 0; i < m_numGraphics; ++i)	{
				examples = m_animArr[i].length;
				for (int j = 0; j < examples; ++j)	{
					tmpArr[0][graphCount++] = m_animArr[i][j];
				}
			}
			m_animArr = tmpArr;
		}
		// Only the first row of m_animArr is returned; the other animations are left in m_animArr.
		if (m_animArr == null || m_animArr.length == 0)
			return null;
        return m_animArr[0];
    }

	/**
    *  Method to Display Options
    * @return PvDisplayOption[]
    */
    public PvDisplayOption[] getDisplayOptions()	{
		// The array has one display option for each graphic that was parsed, in parse order.
		int size = m_numGraphics;
    	PvDisplayOption[] options = new PvDisplayOption[size];
    	for (int i=0; i<size; ++i )	{
    		options[i] = (PvDisplayOption)m_displayOptionVector.elementAt(i);
    	}
    	return options;
	}


	/**
	 * Method to read first String from the stream.
	 * This String is used as an option value.
	 */
	private static String readString2(StreamTokenizer st)
	{
		// "options" ::= string
		try	{
			boolean bStyleForm = false;
			String outString;
			// A StyleForm wrapper is unpacked: the token after its '[' is read as the value, and
			// the rest is skipped up to the matching ']'.
			st.nextToken();	// read string
			if (st.ttype == StreamTokenizer.TT_WORD
                    && st.sval.equals("StyleForm"))	{
				bStyleForm = true;
				st.nextToken();	
				st.nextToken();	// read string
			}
			// A quoted string, a word or a number gives the value; any other token gives null.
			outString = new String("");
			if (st.ttype == '\"')
			{
				outString = readString(st);
			} else if (st.ttype == StreamTokenizer.TT_WORD)	{
				outString = outString.concat(st.sval);
			} else if (st.ttype == StreamTokenizer.TT_NUMBER)	{
				// Numbers are formatted with the default locale, so the separators depend on the
				// platform.
				outString = outString.concat(NumberFormat.getInstance().format(st.nval));
			} else	{
				outString = null;
			}
			if (bStyleForm)	{
				int markCount = 1;
				while (markCount != 0)	{
					st.nextToken();
					if (st.ttype ==  StreamTokenizer.TT_EOF)	{
			    	  	PsDebug.warning("Missing closing bracket in Line: "+st.lineno());
						// When StyleForm is never closed, the result is null, even if a value had
						// been read.
						return null;        		
					}
					else if (st.ttype ==  '[')
						markCount++;
					else if (st.ttype ==  ']')
						markCount--;
				}
			}
			return outString;
		} catch (Exception e)	{
			PsDebug.warning("Exception thrown: "+e+" Line: "+st.lineno());
		}
		// An empty string, not null, marks an exception.
		return "";
	}	
	
	/**
	* Method to write Mathematica Geometry to stream outWriter.
	* @param outWriter Writer, the Writer to write to.
	* @param mathSrcs PgJvxSrc[], the first geometry object is written.
	* @return boolean: true if writing succeeded. 
	*/
    public boolean write(Writer outWriter, PgJvxSrc[] mathSrcs) throws IOException	{
		// Only the first geometry is written; the others in the array are ignored.
		if (mathSrcs == null || mathSrcs.length == 0 || mathSrcs[0] == null)	{
			PsDebug.warning("missing geometry");
        	return false;
		}		
		PgJvxSrc mathSrc = mathSrcs[0];
		int dim	= mathSrc.getDimOfVertices();

		if(dim != 2 && dim != 3)	{
			PsDebug.warning("wrong dimension of vertices, dim = "+dim);
			return false;
		}
		String cString;
		outWriter.write("(* Produced with JavaView v."+PsConfig.getVersion()+"\n");
		outWriter.write("   JavaView is "+PsConfig.getCopyright()+", "+PsConfig.getHomepage()+"\n");
		outWriter.write("   by "+PsConfig.getAuthors()+"\n");
		outWriter.write("     File Format = Mathematica Graphics MGS\n");
		outWriter.write("     Geometry    = "+mathSrc.getName()+"\n");
		outWriter.write("     Date        = "+new Date().toString()+"\n//\n");
		int numVertices = mathSrc.getNumVertices();
		outWriter.write("     Number of Vertices = "+numVertices+"\n");
		int numElements = mathSrc.getNumElements();
		if (numElements > 0)
			outWriter.write("     Number of Elements = "+numElements+"\n");
		int numPolygons = mathSrc.getNumPolygons();
		if (numPolygons > 0)
		outWriter.write("     Number of Polygons = "+numPolygons+"\n");
		outWriter.write("\n End of Header *)\n");

		// start in Graphics
		if (dim == 3)
			outWriter.write("Graphics3D[{");
		else if(dim == 2)
			outWriter.write("Graphics[{");
	
		// define input arrays
		PdVector[] vertices = mathSrc.getVertices();
		PiVector[] polygons = null, elements = null;
		Color[] polygonColors = null, elementColors = null;
		boolean bCommaNeeded = false;
		// Polygons take priority: when there are any, elements are not written at all.
		if (numPolygons > 0)	{
			// Begin Polygon section 
			bCommaNeeded = true;
			// write globalColor for polygons
			if (!mathSrc.isShowingPolygonColors())	{
				cString = writeColor(mathSrc.getGlobalPolygonColor());
				// With a global color, the color comes once before all lines; with per-polygon
				// colors, each Line is wrapped in its own braces with its color.
				outWriter.write(cString+",");
			} else	{					
				polygonColors = mathSrc.getPolygonColors();									
			}
			polygons = mathSrc.getPolygons();
			for (int i=0; i<numPolygons; ++i) {	
				// A polygon with no color entry at its index is written without braces, so the
				// opening and closing braces always match.
				if (polygonColors != null && polygonColors.length > i) {
					if (mathSrc.isShowingPolygonColors()) {
						cString = writeColor(polygonColors[i]);
						outWriter.write("{"+cString+",");
					}
				}
				outWriter.write("Line[{");
				int numLocalVertices = polygons[i].getSize();
				for (int j=0; j<numLocalVertices; j++)	{
					if (j>0)
						outWriter.write(", ");
					// Each polygon is written as an open Line over its vertex coordinates, not as
					// a list of indices.
					outWriter.write(writeVertex(vertices[polygons[i].m_data[j]]));
				}
				outWriter.write("}]");
				if (mathSrc.isShowingPolygonColors()) {
					if (polygonColors != null && polygonColors.length > i)	{
						outWriter.write("}");
					}
				}
				if (i < (numPolygons-1))
					outWriter.write(",");
				outWriter.write("\n");
			}			
			// End Polygon section 
		} else if (numElements > 0)	{
			bCommaNeeded = true;
			// Begin Elements section 
			// write (possibly local) Elementcolors
			if (!mathSrc.isShowingEdges())	{
				// An empty EdgeForm hides the polygon edges in Mathematica.
				outWriter.write("EdgeForm[],");
			}
			if (!mathSrc.isShowingElementColors())	{
				// writeGlobalColor
				cString = writeColor(mathSrc.getGlobalElementColor());
				outWriter.write("SurfaceColor["+cString+"],");
			} else	{					
				elementColors = mathSrc.getElementColors();									
			}
			elements = mathSrc.getElements();
			for (int i=0; i<numElements; ++i) {	
				if (elementColors != null && elementColors.length > i) {
					if (mathSrc.isShowingElementColors()) {
						cString = writeColor(elementColors[i]);
						outWriter.write("{SurfaceColor["+cString+"],");
					}
				} 
				outWriter.write("Polygon[{");
				int numLocalVertices = elements[i].getSize();
				for (int j=0; j<numLocalVertices; j++)	{
					if (j>0)
						outWriter.write(", ");
					outWriter.write(writeVertex(vertices[elements[i].m_data[j]]));
				}
				outWriter.write("}]");
				if (mathSrc.isShowingElementColors()) {
					if (elementColors != null && elementColors.length > i) {
						outWriter.write("}");
					} 
				}
				// The comma goes between items only, never after the last one, so the list stays
				// valid.
				if (i < (numElements-1))
					outWriter.write(",");
				outWriter.write("\n");
			}
			// End Elements section 
		}
		// write vertices
		if (numVertices > 0 && mathSrc.isShowingVertices())	{
			// A comma separates the points from an earlier polygon or element list.
			if (bCommaNeeded)
				outWriter.write(",\n");
			for(int i = 0; i < numVertices; ++i)	{
				outWriter.write("Point[");
				outWriter.write(writeVertex(vertices[i]));
				outWriter.write("]");
				if (i < (numVertices-1))
					outWriter.write(",");
				outWriter.write("\n");
			}
		}
		// end Graphics
		outWriter.write("}]\n");
        return true;
    }


	/**
	* Writing Mathematica Geometry to a DataOutputStream is not supported.
	* @param outStream DataOutputStream, the Stream to write to.
	* @param mathSrcs PgJvxSrc[], the geometry objects to write from.
	* @return boolean: always false. 
	*/
	public boolean write(DataOutputStream outStream, PgJvxSrc[] mathSrcs) throws IOException	{
		return false;
	}
}
