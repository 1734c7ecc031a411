package jv.loader;

import java.awt.Color;
import java.io.StreamTokenizer;
import java.util.Vector;
import jv.object.PsDebug;
import jv.vecmath.PdVector;
import jv.vecmath.PiVector;

public final class PgMathLoader extends PgAbstractLoader {

    /** Dimension of geometry */
    protected int       m_dim           = 0;

    // Tags
    protected boolean   m_bIsKeyAnimation= false;

    /** Number of loaded graphics */
    protected int m_numGraphics=0;
    /** vector of loaded ViewerAttributes */
    protected Vector       m_displayOptionVector;
    /** view vertical vector */
    protected PdVector     m_viewVertical;
    protected Vector       m_viewVerticalVector;
    /** Default object color for graphics/viewer. */
    protected Color        m_defaultColor;
    protected Vector       m_defaultColorVector;
    /** Color of bounding box of scene. */
    protected Color        m_bndBoxColor;
    protected Vector       m_bndBoxColorVector;
    /** Ratios for bounding box extent of scene. */
    protected PdVector m_boxRatio;
    protected Vector   m_boxRatioVector;
	/** Assigns index position to GpGraphics. */
    protected Vector       m_graphicsArrayPosition;
    
    private int            m_arrayCount0   = 0;
    private int            m_arrayCount1   = 0;
    private boolean        m_bGrayLevel = false;
    private Vector         m_bGrayLevelVector;
    private boolean        m_bBlackWhite = false;
    private Vector         m_bBlackWhiteVector;

    
    
    /** Read String enclosed by "".
     */
    private static String readString(StreamTokenizer st) {
	try {
	    String	curString;
	
	    // Reset special characters.
	    st.ordinaryChar('\\');
	    st.ordinaryChar(' ');
 	    // Read tokens until the next string character is found.
	    st.nextToken();
	    curString = new String("");
	    while(st.ttype != '\"') {
		if(st.ttype == StreamTokenizer.TT_EOF) {
		    PsDebug.warning("Missing closing bracket in Line: "+st.lineno());
		    return null;
		}
		if(st.ttype == StreamTokenizer.TT_WORD) curString = curString+(st.sval);
		else if(st.ttype == StreamTokenizer.TT_NUMBER) {
		    // Hands the number back so readNumber can consume it. The number is appended in its
		    // Double form, so 2 becomes "2.0".
		    st.pushBack();
		    curString = curString+Double.toString(readNumber(st));
		}
		else if(st.ttype == ' ') curString = curString+(" ");
		else if(st.ttype == '[') curString = curString+("[");
		else if(st.ttype == ']') curString = curString+("]");
		else if(st.ttype == ',') curString = curString+(",");
		else if(st.ttype == '*') curString = curString+("*");
		else if(st.ttype == '^') curString = curString+("^");
		else if(st.ttype == '{') curString = curString+("{");
		else if(st.ttype == '}') curString = curString+("}");
		else if(st.ttype == '(') curString = curString+("(");
		else if(st.ttype == ')') curString = curString+(")");
		else if(st.ttype == '-') curString = curString+("-");
		else if(st.ttype == '>') curString = curString+(">");
		else if(st.ttype == '/') curString = curString+("/");
		else if(st.ttype == '\\') curString = curString+("\\");
		st.nextToken();
	    }
	    // Restores space and backslash as whitespace for the tokens that follow the string.
	    st.whitespaceChars(' ',' ');
	    st.whitespaceChars('\\','\\');
	    return curString;
	} catch (Exception e) {
	    PsDebug.warning("Exception thrown: "+e+" Line: "+st.lineno());
	    return "";
	}
    }

    public boolean isEnabledOptimization() {
		return true;
	}

    public boolean isKeyAnimation() {
	return	(m_bIsKeyAnimation);
    }


    /** Parse lighting settings.
    *  Lighting = True | False | "Ambient" | "Directional" | None | Automatic
    */
    private boolean parseLighting(StreamTokenizer st, PvDisplayOption ao, boolean bFirstGraphics) {
	try {
	    Color	color;
	    st.nextToken();    
	    st.nextToken();      //  '{'
	    // word "True" or "Directional",...
	    st.nextToken();
	    if(st.ttype != StreamTokenizer.TT_WORD) {
	    	// A quoted value such as "Automatic" sets every existing light to white and leaves the
	    	// light count unchanged.
	    	if(st.ttype == '\"') {
	    	    st.nextToken();
	    		st.nextToken();
	    		int numLights= ao.getNumLights();
	        	for(int j=0; j<numLights; j++) {
	        	    ao.setLightColor(j,Color.white);
	        	    if(bFirstGraphics) {	        	    
		                for(int k=0;k<m_numGraphics-1;k++) {
		        	    	PvDisplayOption ao_g= (PvDisplayOption)(m_displayOptionVector.elementAt(k));
	        	    	    ao_g.setLightColor(j,Color.white);
		                }
	        	    }
	        	}
	    	    return true;
	        }
	        // Lighting -> {{"Ambient",...},{"Directional",...},...}
	        int depth= 1;
	        st.nextToken();
	    	// Restarts from a single light with zero intensity. Intensity becomes 1.0 only if an
	    	// "Ambient" entry appears.
	    	ao.setNumLights(1);
		    ao.setLightIntensity(0,0.0);
		    if(bFirstGraphics) {		    
			    for(int k=0;k<m_numGraphics-1;k++) {
		        	PvDisplayOption ao_g= (PvDisplayOption)(m_displayOptionVector.elementAt(k));
		        	ao_g.setNumLights(1);
		        	ao_g.setLightIntensity(0,0.0);
			    }
		    }
		    // Index 0 is reserved for the ambient light.
		    int lightIndex= 0;
		    while(depth != 0) {
		        if(st.ttype == '{') {
	                st.nextToken();      // '{'
	                st.nextToken();        // skip '"'
	                if("Ambient".equals(st.sval)) {
			            st.nextToken();        // skip '"'
			            st.nextToken();        // skip ','
			            st.nextToken();        // skip '{'
			 		    color= readColor(st);
			            ao.setAmbientLight(color);
			 		    m_displayOption.setLightIntensity(0,1.0);
		        	    if(bFirstGraphics) {			 		    
			    		    for(int k=0;k<m_numGraphics-1;k++) {
		        			PvDisplayOption ao_g= (PvDisplayOption)(m_displayOptionVector.elementAt(k));
		        			ao_g.setAmbientLight(color);
			 			    ao_g.setLightIntensity(0,1.0);
			            }
				    }
			        st.nextToken();  //skip '}'
			        st.nextToken();  //skip ','
		        } else if(!"Directional".equals(st.sval)) {
                    // Other light types are skipped.
	                PsDebug.message("Skipping Light "+st.sval);
			        // Skips an unsupported light entry by tracking its own brace level until that
			        // level returns to 0.
			        int level= 1;
			        while(level != 0) {
			    	    if(st.ttype == '{' )	    level++;
			    	    if(st.ttype == '}' )	    level--;
			    	    st.nextToken();
			        }
		        } else {
		        	lightIndex++;
	        	    st.nextToken();        // skip '"'
		            st.nextToken();        // skip ','
		            st.nextToken();        // skip '{'
			 	    color= readColor(st);
			 	    int lightReference= 0;
			        st.nextToken();        // skip '}'
			        st.nextToken();        // skip ','
				    // Stays true only for the plain form, where position and interest are enclosed
				    // in one extra pair of braces. That pair is closed by the additional skip
				    // after the interest is read.
				    boolean bMoveObserver= true;
			    	PdVector position= new PdVector(3);
			    	PdVector interest= new PdVector(3);
			    	boolean bPositionRead= false;
		            // An opening brace followed by a number means the position is a bare vector
		            // that has already been read here.
		            if(st.ttype=='{') {
		            	st.nextToken();
		            	if(st.ttype==StreamTokenizer.TT_NUMBER) {
			        	    // CameraDirectional -> {x,y,z}, {x,y,z}, ...
				            bMoveObserver= false;
		            	    st.pushBack();
		            	    parseVectorNB(st,position,3);
		            	    bPositionRead= true;
		            	}
			 		} else if((st.ttype == StreamTokenizer.TT_WORD)&&("Scaled".equals(st.sval)||"ImageScaled".equals(st.sval))) {
				        bMoveObserver= false;	 				
		            }
		            boolean bPositionBraced= false;
		            if(!bPositionRead) {
				        if(st.ttype==StreamTokenizer.TT_WORD) {
						    // "ImageScaled" stores light reference 1; every other form keeps
						    // reference 0.
						    if("ImageScaled".equals(st.sval)) lightReference= 1;
						    st.nextToken();    	// skip '"',string
						    st.nextToken();        // skip ',',','
						    bPositionBraced= true;
					    }
		            	parseVectorNB(st,position,3);
				        if(bPositionBraced) {
						    st.nextToken();        // skip '}'
					    }
				    }
				    boolean bInterestBraced= false;
		            st.nextToken();        // skip '}'
		            st.nextToken();        // skip ','
			        if(st.ttype==StreamTokenizer.TT_WORD) {
					    if("ImageScaled".equals(st.sval)) lightReference= 1;
					    st.nextToken();    	// skip '"',string
					    st.nextToken();        // skip ',',','
					    bInterestBraced= true;
				    }
	            	parseVectorNB(st,interest,3);
	                if(bInterestBraced) {
					    st.nextToken();        // skip '}'
				    }
				    if(bMoveObserver)
					    st.nextToken();        // skip '}'
			        st.nextToken();        // skip '}'
				    // Every directional light is set to type 1 with full intensity. Later lights
				    // raise the count, so the order of the lights in the file sets their indices.
				    ao.setNumLights(lightIndex+1);
				    ao.setLightType(lightIndex,1);
				    ao.setLightIntensity(lightIndex,1.0);
				    ao.setLightColor(lightIndex,color);
				    ao.setLightReference(lightIndex,lightReference);
			            ao.setLightPosition(lightIndex,position);
				    ao.setLightInterest(lightIndex,interest);
			            if(bFirstGraphics) {			    
				        for(int k=0;k<m_numGraphics-1;k++) {                        
				        	PvDisplayOption ao_g= (PvDisplayOption)(m_displayOptionVector.elementAt(k));
				    	ao_g.setNumLights(lightIndex+1);
				    	ao_g.setLightType(lightIndex,1);
				    	ao_g.setLightIntensity(lightIndex,1.0);
				    	ao_g.setLightColor(lightIndex,color);
				    	ao_g.setLightReference(lightIndex,lightReference);
				    	ao_g.setLightPosition(lightIndex,position);
				    	ao_g.setLightInterest(lightIndex,interest);

				        }
			            }
			        st.nextToken();
		        }
		    }
		    if(st.ttype == '}' ) {
		        depth--;
		        continue;
		    }
		    st.nextToken();
		}
	        return true;
	    }
	    // Any other word leaves the tag untouched. For False or None without bFirstGraphics,
	    // execution falls through to the final return true.
	    if(!"True".equals(st.sval) && !"Automatic".equals(st.sval)) {
	        if("False".equals(st.sval) || "None".equals(st.sval)) {
	            ao.clearTag(22);
	            if(bFirstGraphics) {
	                for(int k=0;k<m_numGraphics-1;k++) {
	                    ((PvDisplayOption)(m_displayOptionVector.elementAt(k))).clearTag(22);
	                }
	                return true;
	            }
	        }
	    } else {
	        ao.setTag(22);
	        if(bFirstGraphics) {
	            for(int k=0;k<m_numGraphics-1;k++) {
	                ((PvDisplayOption)(m_displayOptionVector.elementAt(k))).setTag(22);
	            }
	            return true;
	        }
	    }
	    return true;
	} catch (Exception e) {
	    PsDebug.warning("Exception thrown: "+e+" Line: "+st.lineno());
	    return false;
	}
    }


    /** Parse and store a field of integers without curly braces.
     */
    private static PiVector parseIntVector(StreamTokenizer st) {
	double	x;
	int	vec_size;
	PiVector      vec;

	vec= new PiVector();
	try {
	    vec_size= 0;
	    st.nextToken();
	    while(true) {
		if( st.ttype == '}' ) break;
	    	st.nextToken();
		x= st.nval;
		vec_size++;
		vec.setSize(vec_size);
		vec.setEntry(vec_size-1,(int)x);
		st.nextToken();    //skip space
	    }
	} catch (Exception e) {
	    PsDebug.warning("parseIntVectorNB throw exception - st.ttype&sval:" +st.ttype+" "+st.sval);
	    PsDebug.warning("Exception thrown: "+e+" Line: "+st.lineno());
	    return null;
	}
	return vec;
    }

    // parse Polygon
    /**
     * Can be
     * 1.) {{point(k),.. ,point(j)},..,{....,point(l)}},
     * 2.) {point(1),..,point(j)},
     * or more exactly
     * 1.) GeometricScene -> {Polygon -> {{{x,y,z},..,{x,y,z}},{...},...}}, ...
     * 2.) ListCurve      -> {? -> {{x,y,z},..,{x,y,z}}}, ...
     */
    private static PiVector parsePolygonOrList(StreamTokenizer st, Vector vec, int dim) {
	int	vec_size, num_points;
	PiVector keys;
	
	vec_size= 0;
	keys= new PiVector(1);
	try {
			
	    // Parse Integer parameters
	    st.nextToken();      // '{'
	    st.nextToken();
	    st.nextToken();
	    // The third token tells the two forms apart: a '{' there means a list of polygons.
	    if(st.ttype!='{') {
	        // 2.) polygon,polyline,...
			num_points= 0;
			boolean bFirstLoop= true;
			st.pushBack();
			while(st.ttype!='}') {
	    	    if(st.ttype==StreamTokenizer.TT_EOF) {
	    		    PsDebug.warning("Missing closing bracket in Line: "+st.lineno());
	    		    return null;
	    	    }
				// parse a point
				PdVector point = new PdVector(dim);
				// The first point's opening brace has already been consumed by the look-ahead, so
				// this point is parsed without braces.
				if(bFirstLoop) {
				    bFirstLoop= false;
				    if(!parseVectorNB(st,point,dim)) return null;
				} else
				if(!parseVector(st,point,dim)) return null;
				vec.addElement(point);
				num_points++;
				// skip space or '}'
				st.nextToken();    //skip space
			}
			// The flat form always yields exactly one count.
			keys.m_data[0]= num_points;
		} else {
	        // 1.) complicated polygon
			vec_size= 0;
			boolean bFirstLoop= true;
			st.pushBack();
			while(st.ttype!='}') {
				if(bFirstLoop) {
				    bFirstLoop= false;
				} else {
	    	        st.nextToken();
				}
				num_points= 0;
				while(st.ttype!='}') {
	    		    if(st.ttype==StreamTokenizer.TT_EOF) {
	    			    PsDebug.warning("Missing closing bracket in Line: "+st.lineno());
	    			    return null;
	    		    }
					// parse a point
					PdVector point = new PdVector(dim);
					if(!parseVector(st,point,dim)) return null;
					vec.addElement(point);
					num_points++;
					// skip space
					st.nextToken();    //skip space
				}
				vec_size++;
				// Grows by one so that keys ends up holding one entry per polygon, in file order.
				keys.setSize(vec_size);
				keys.m_data[vec_size-1]= num_points;
				// skip space
				st.nextToken();
			}
		}
	} catch (Exception e) {
	    PsDebug.warning("parsePolygonOrList throw exception - st.ttype&sval:" +st.ttype+" "+st.sval);
	    PsDebug.warning("Exception thrown: "+e+" Line: "+st.lineno());
	    return null;
	}
	return keys;
    }

    /**
     * Finishes the current graphics: it fills in missing colors, then appends one entry to each
     * per-graphics vector. These vectors share an index per graphics, so they must all grow
     * together. It then starts a fresh display option.
     */
    private void nextGraphics(int ind_graphics) {
      m_displayOption.setNumRulers(m_dim);      	
      if(m_bndBoxColor!=null) {
        m_displayOption.setBndBoxColor(m_bndBoxColor);
      } else {
      if(m_defaultColor != null) {
        m_displayOption.setBndBoxColor(m_defaultColor);
      }
      else {
        // Without a bounding-box or default color, each channel is set to the opposite of the
        // background: a channel below 127 becomes 255, otherwise 0. For example, background
        // (30,200,100) gives (255,0,255).
        Color backgroundColor= m_displayOption.getBackgroundColor();
    	if(backgroundColor != null) {
          int red,green,blue;
    	  red= green= blue= 0;
    	  if(backgroundColor.getRed()<127)    red= 255;
    	  if(backgroundColor.getBlue()<127)   blue= 255;
    	  if(backgroundColor.getGreen()<127)  green= 255;
          m_displayOption.setBndBoxColor(new Color(red,green,blue));
    	} else {
    		m_displayOption.setBndBoxColor(Color.black);
    	}
      }}

      for(int i=0; i<m_dim; i++) {
        // Only rulers with no color of their own are filled in; explicit ruler colors are kept.
        if(m_displayOption.getRulerColor(i)==null) {
          Color rulerColor;
          if(m_defaultColor != null) {
            rulerColor= m_defaultColor;
          } else {
            Color backgroundColor= m_displayOption.getBackgroundColor();
          	if(backgroundColor != null) {
          	  int red,green,blue;
          	  red= green= blue= 0;
          	  if(backgroundColor.getRed()<127)    red= 255;
          	  if(backgroundColor.getBlue()<127)   blue= 255;
          	  if(backgroundColor.getGreen()<127)  green= 255;
          	  rulerColor= new Color(red,green,blue);
            } else {
          	  rulerColor= Color.black;
            }
          }
          m_displayOption.setRulerColor(i,rulerColor);
        }
      }

      m_displayOptionVector.addElement(m_displayOption);
      // One level of nesting stores only m_arrayCount0 and advances it. Deeper nesting stores the
      // pair (m_arrayCount0, m_arrayCount1) and advances only the second value. An ind_graphics of
      // 0 or less stores an empty position.
      PiVector arrayPosition= new PiVector(ind_graphics);
      if(ind_graphics == 1) {
	arrayPosition.m_data[0]= m_arrayCount0;
	m_arrayCount0++;
      } else if(ind_graphics > 1) {
	arrayPosition.setSize(2);
	arrayPosition.m_data[0]= m_arrayCount0;
	arrayPosition.m_data[1]= m_arrayCount1;
	m_arrayCount1++;
      }
      m_graphicsArrayPosition.addElement(arrayPosition);
      // Copies are stored so that later edits to m_viewVertical or m_boxRatio do not change
      // entries already saved. The color fields are stored as references.
      m_viewVerticalVector.addElement(PdVector.copyNew(m_viewVertical));
      m_defaultColorVector.addElement(m_defaultColor);
      m_bndBoxColorVector.addElement(m_bndBoxColor);
      if(m_boxRatio!=null)
      	m_boxRatioVector.addElement(PdVector.copyNew(m_boxRatio));
      else
		m_boxRatioVector.addElement(null);
      m_bGrayLevelVector.addElement(new Boolean(m_bGrayLevel));
      m_bBlackWhiteVector.addElement(new Boolean(m_bBlackWhite));
      // The stored option must not be reused, so a new one is created and reset to defaults for
      // the next graphics.
      m_displayOption= new PvDisplayOption();
      setDisplayDefault();
      m_numGraphics++;
    }


}
