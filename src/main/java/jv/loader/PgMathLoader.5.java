package jv.loader;

import java.awt.Color;
import java.io.StreamTokenizer;
import java.util.Vector;
import jv.object.PsDebug;
import jv.project.PgJvxSrc;
import jv.vecmath.PdVector;

public final class PgMathLoader extends PgAbstractLoader {
	protected int m_dim = 0;

	protected boolean m_bIsKeyAnimation = false;

	protected Vector m_graphicsVector;
	protected int m_numGraphics = 0;
	protected Vector m_displayOptionVector;
	
	protected PdVector m_boundingBoxMin;
	protected PdVector m_boundingBoxMax;
	protected PdVector m_viewVertical;
	protected Vector   m_viewVerticalVector;
	protected Color    m_defaultColor;
	protected Vector   m_defaultColorVector;
	protected Color    m_bndBoxColor;
	protected Vector   m_bndBoxColorVector;
	protected PdVector m_boxRatio;
	protected Vector   m_boxRatioVector;
	private boolean	 m_bGrayLevel = false;
	private Vector 	 m_bGrayLevelVector;
	private boolean	 m_bBlackWhite = false;
	private Vector 	 m_bBlackWhiteVector;
	private boolean	 m_isGraphicsArray = false;
	private double	 m_aspectRatio = 0.6180339887;

	/**
	 * The vector is resized to dim before parsing, so when false is returned after an exception,
	 * entries read before the failure stay in place.
	 */
	private static boolean parseVectorNB(StreamTokenizer tokenizer, PdVector vector, int dim) {
	    vector.setSize(dim);
	    try {
	    	    boolean bOffset = false;
	    	    // When the vector starts with the word Offset, a fixed run of tokens, including
	    	    // two numbers, is consumed before the coordinates, and one extra token is consumed
	    	    // after them.
	    	    if (tokenizer.ttype == tokenizer.TT_WORD && tokenizer.sval.equals("Offset")) {
	    	    		bOffset = true;
	    		    tokenizer.nextToken();
	    		    tokenizer.nextToken();
    		    	readNumber(tokenizer);
	    		    tokenizer.nextToken();
    		    	readNumber(tokenizer);
    		    	// skip rest of offset specification
	    		    tokenizer.nextToken();
	    		    tokenizer.nextToken();
	    		    tokenizer.nextToken();
	    	   	 }
		    	    // Each coordinate is read and then the tokenizer moves past its separator, so
		    	    // on exit it stands after the last separator.
		    	    for (int i=0; i<dim; i++) {
		    	    	    vector.m_data[i] = readNumber(tokenizer);
					tokenizer.nextToken();
				}
	    	    	if (bOffset) {
    		    		// skip ]
    		    		tokenizer.nextToken();
	    	   	 }
				return true;
		}
			catch (Exception ex) {
				PsDebug.warning("parseVector throw exception - st.ttype&sval:" + tokenizer.ttype + " " +  tokenizer.sval);
				PsDebug.warning("Exception thrown: " + ex+ " Line: " + tokenizer.lineno());
			return false;
		}
	}

	/**
	 * Add the read material options to project.
	 */
	private void evaluateOptions() {
		// A single static graphic takes element 0 of every per-graphic option vector. Arrays and
		// animations take element i for each of the m_numGraphics graphics, so those vectors must
		// hold at least that many entries.
		if (m_isGraphicsArray == false && m_bIsAnimation == false && m_bIsKeyAnimation == false) {
			// Set first display options from display list as first ones.
			m_displayOption = (PvDisplayOption)m_displayOptionVector.elementAt(0);

			// Set bounding box for final setup of view.
			m_viewVertical	= (PdVector)m_viewVerticalVector.elementAt(0);
			m_defaultColor	= (Color)m_defaultColorVector.elementAt(0);
			m_bndBoxColor 	= (Color)m_bndBoxColorVector.elementAt(0);
			m_boxRatio		= (PdVector)m_boxRatioVector.elementAt(0);
			m_bGrayLevel	= ((Boolean)m_bGrayLevelVector.elementAt(0)).booleanValue();
			m_bBlackWhite	= ((Boolean)m_bBlackWhiteVector.elementAt(0)).booleanValue();

			// get dimension of viewer and setup of viewer
			m_dim = 0;
			int len,numAllFrames = 0;
			m_animArr = new PgJvxSrc[m_numGraphics][];
			for (int i = 0; i < m_numGraphics; i++) {
				m_animArr[i] = (PgJvxSrc[]) m_graphicsVector.elementAt(i);
				len = m_animArr[i].length;
				numAllFrames += len;
				for (int j = 0; j < len; j++) {
					int frame_dim = m_animArr[i][j].getDimOfVertices();
					if (frame_dim > m_dim) {
						m_dim = frame_dim;
					}
				}
			}

			m_boundingBoxMin = new PdVector(3);						
			m_boundingBoxMax = new PdVector(3);		

			// calculate minima and maxima of all graphics.
			PdVector boundsMinArr[] = new PdVector[numAllFrames];
			PdVector boundsMaxArr[] = new PdVector[numAllFrames];
			int bi=0;
			for (int i = 0; i < m_numGraphics; i++) 
			{     
				len = m_animArr[i].length;
				for (int j = 0; j < len; j++) {
						PdVector[] bounds = m_animArr[i][j].getBounds();
						if (bounds != null) {
							boundsMinArr[bi] = bounds[0];
							boundsMaxArr[bi] = bounds[1];
							bi++;
						}
				}
			}
			if (bi>0) {
				PdVector.min(m_boundingBoxMin, boundsMinArr, bi);
				PdVector.max(m_boundingBoxMax, boundsMaxArr, bi);
			} else {
				// if no bounds have been determined set default bounds
				m_boundingBoxMin.setConstant(-10.);						
				m_boundingBoxMax.setConstant(10.);	
			}
			boolean box_ratio_set = (m_boxRatio != null);
			if (box_ratio_set)
			{
				PdVector ratio = new PdVector(3);
				// Entry 0 is copied as is, and the y and z entries are scaled by the x extent over
				// their own extent. For example, with x extent 4, y extent 2 and a box ratio of
				// (1,1,1), entry 1 is 4*1/2 = 2.
				double xsize = m_boundingBoxMax.m_data[0] - m_boundingBoxMin.m_data[0];
				ratio.setEntry(0, m_boxRatio.m_data[0]);
				ratio.setEntry(1, xsize * m_boxRatio.m_data[1] / (m_boundingBoxMax.m_data[1] - m_boundingBoxMin.m_data[1]));
				ratio.setEntry(2, xsize * m_boxRatio.m_data[2] / (m_boundingBoxMax.m_data[2] - m_boundingBoxMin.m_data[2]));
				m_displayOption.setBoxRatio(ratio);
				m_displayOption.setOption(35, true);
			}
			else
			{
				m_displayOption.setBoxRatio(null);
				m_displayOption.setOption(35, false);
			}
			if (m_dim == 3) {
				adjustViewer();
				m_displayOption.setAxesType(2);
				m_displayOption.setOption(3, false);
				m_displayOption.setOption(2, false);
			} else {
				if (m_aspectRatio != 0) {
					PdVector ratio;
					ratio = new PdVector(3);
					double xsize = m_boundingBoxMax.m_data[0] - m_boundingBoxMin.m_data[0];
					ratio.setEntry(0, 1.);
					// In base coordinate system the aspect ratio of the viewer is 1.
					ratio.setEntry(1, m_aspectRatio * xsize / (m_boundingBoxMax.m_data[1]-m_boundingBoxMin.m_data[1]));
					ratio.setEntry(2, 1.);
					m_displayOption.setBoxRatio(ratio);	// Set box ratio to generate rectangular viewport.
					m_displayOption.setOption(35, true);
				}
				// 2D as default case.
				m_displayOption.setCameraProjection(0, 1);
				// Compute center of geometry and set it as interest point.
				PdVector interest = new PdVector(
					(m_boundingBoxMin.m_data[0]+m_boundingBoxMax.m_data[0])/2,
					(m_boundingBoxMin.m_data[1]+m_boundingBoxMax.m_data[1])/2,
					0);	// z-coordinate should be 0 as center of interest in base coordinates.
				m_displayOption.setCameraInterest(0, interest);
				// Compute camera position in 3D.
				PdVector pos, diff;
				double dist;
				// The camera sits above the box centre at a distance equal to the largest extent
				// of the bounding box, taken over all three axes.
				diff = PdVector.subNew(m_boundingBoxMax, m_boundingBoxMin);
				dist = diff.max();
				pos = new PdVector(
					(m_boundingBoxMax.m_data[0]+m_boundingBoxMin.m_data[0])/2,
					(m_boundingBoxMax.m_data[1]+m_boundingBoxMin.m_data[1])/2,
					dist);
				// Set initial camera and enable key and mouse interaction.
				m_displayOption.setCameraPosition(0, pos);
				m_displayOption.setCameraRoll(0, 0);
				m_displayOption.setCurrentCamera(1);
				m_displayOption.setCameraFieldOfView(0, 0.);
				m_displayOption.clearTag(12);
				m_displayOption.setAxesType(3);
				m_displayOption.setOption(3, true);
				m_displayOption.setOption(2, true);
			}
			if (m_displayOption.getAxesType() != -1) {
				m_displayOption.setNumRulers(m_dim);
				// Set axes label if available.
				String[] axesLabel = m_displayOption.getAxesLabel();
				for (int i = 0; i < m_dim; i++) {
					if (axesLabel != null && axesLabel.length > i){
						m_displayOption.setRulerName(i, axesLabel[i]);
					}
					m_displayOption.setRulerMode(i, 0);
					m_displayOption.showRuler(i, true);
					// A ruler name is shown only when a label was set for that axis.
					if (m_displayOption.getRulerName(i) == null) {
						m_displayOption.showRulerName(i, false);
					}
					m_displayOption.showRulerNumbers(i, true);
					m_displayOption.showRulerHashingsNormal(i, false);
					m_displayOption.showRulerHashingsUp(i, false);
					m_displayOption.showRulerTicksMajor(i, true);
					m_displayOption.showRulerTicksMinor(i, true);
				}
			}
		} else {
			// Each graphic gets its own display option, dimension and bounding box, so after the
			// loop these fields hold the values of the last graphic.
			int len;
			m_animArr = new PgJvxSrc[m_numGraphics][];
			for (int i = 0; i < m_numGraphics; i++) {
				// Set display options for each frame as stored in parameter list.
				m_displayOption = (PvDisplayOption)m_displayOptionVector.elementAt(i);
				// Set properties for generating the viewer.
				m_viewVertical	= (PdVector)m_viewVerticalVector.elementAt(i);
				m_defaultColor	= (Color)m_defaultColorVector.elementAt(i);
				m_bndBoxColor 	= (Color)m_bndBoxColorVector.elementAt(i);
				m_boxRatio		= (PdVector)m_boxRatioVector.elementAt(i);
				m_bGrayLevel	= ((Boolean)m_bGrayLevelVector.elementAt(i)).booleanValue();
				m_bBlackWhite	= ((Boolean)m_bBlackWhiteVector.elementAt(i)).booleanValue();
				// get dimension of viewer and setup of viewer
				m_animArr[i] = (PgJvxSrc[]) m_graphicsVector.elementAt(i);
				len = m_animArr[i].length;
				m_dim = 0;
				for (int j = 0; j < len; j++) {
					int frame_dim = m_animArr[i][j].getDimOfVertices();
					if (frame_dim > m_dim) {
						m_dim = frame_dim;
					}
				}
				
					m_boundingBoxMin = new PdVector(3);						
					m_boundingBoxMax = new PdVector(3);		

					// calculate minima and maxima of all graphics.
					PdVector boundsMinArr[] = new PdVector[len];
					PdVector boundsMaxArr[] = new PdVector[len];
					int bi = 0;
					for (int i1 = 0; i1 < len; i1++) 
					{    
						PdVector[] bounds = m_animArr[i][i1].getBounds();
						if (bounds != null) {
							boundsMinArr[bi] = bounds[0];
							boundsMaxArr[bi] = bounds[1];
							bi++;
						}
					}
					if (bi > 0) {
						PdVector.min(m_boundingBoxMin, boundsMinArr, bi);
						PdVector.max(m_boundingBoxMax, boundsMaxArr, bi);
					} else {
						// If no bounds have been determined set default bounds
						m_boundingBoxMin.setConstant(-10.);						
						m_boundingBoxMax.setConstant(10.);	
					}
				if (m_dim == 3) {
					m_viewVertical = (PdVector)m_viewVerticalVector.elementAt(i);
					adjustViewer();
					m_displayOption.setAxesType(2);
				} else {
					// 2D as default case.
					m_displayOption.setCameraProjection(0, 1);
					// Compute center of geometry and set it as interest point.
					PdVector interest = new PdVector(
						(m_boundingBoxMin.m_data[0]+m_boundingBoxMax.m_data[0])/2,
						(m_boundingBoxMin.m_data[1]+m_boundingBoxMax.m_data[1])/2,
						0.);	// z-coordinate should be 0 as center of interest in base coordinates.
					m_displayOption.setCameraInterest(0, interest);
					// Compute camera position in 3D.
					PdVector pos, diff;
					double dist;
					diff = PdVector.subNew(m_boundingBoxMax, m_boundingBoxMin);
					dist = diff.max();
					pos = new PdVector(
						(m_boundingBoxMax.m_data[0]+m_boundingBoxMin.m_data[0])/2,
						(m_boundingBoxMax.m_data[1]+m_boundingBoxMin.m_data[1])/2,
						dist);
					// Set initial camera.
					m_displayOption.setCameraPosition(0, pos);
					m_displayOption.setCameraRoll(0, 0.);
					m_displayOption.setCurrentCamera(1);
					m_displayOption.setCameraFieldOfView(0, 0.);
					m_displayOption.clearTag(12);
					m_displayOption.setAxesType(3);
				}
				// In this branch options 3 and 2 are turned off for both 2D and 3D graphics. The
				// single-graphic branch turns them on for 2D.
				m_displayOption.setOption(3, false);
				m_displayOption.setOption(2, false);
				if (m_displayOption.getAxesType() != -1) {
					m_displayOption.setNumRulers(m_dim);
					// Set axes label if available.
					for (int ii = 0; ii < m_dim; ii++) {
						// Only non-null labels are passed on, so a missing entry leaves the
						// existing ruler name unchanged.
						if (m_displayOption.getAxesLabel() != null && m_displayOption.m_axesLabel.length > ii){
							if (m_displayOption.getAxesLabel()[ii] != null)
								m_displayOption.setRulerName(ii, m_displayOption.getAxesLabel()[ii]);
						}
						m_displayOption.setRulerMode(ii, 0);
						m_displayOption.showRuler(ii, true);
						m_displayOption.showRulerNumbers(ii, true);
						m_displayOption.showRulerHashingsNormal(ii, false);
						m_displayOption.showRulerHashingsUp(ii, false);
						m_displayOption.showRulerTicksMajor(ii, true);
						m_displayOption.showRulerTicksMinor(ii, true);
					}
				}	
			}
		}
	}	

	/** Create Color from Gray level.
     * Assumes a StreamTokenizer that is on the start of a color.
	 */
	private static Color readGrayLevel(StreamTokenizer tokenizer) {
		// Skips the opening token and reads one number, which is used for all three channels. The
		// float Color constructor rejects values outside 0..1, so such input ends in the catch and
		// gives gray.
		try {
			tokenizer.nextToken();
			double rgb = readNumber(tokenizer);
			tokenizer.nextToken();
			return new Color((float)rgb, (float)rgb, (float)rgb);
		} catch (Exception ex) {
				PsDebug.warning("Exception thrown: " + ex + " Line: " + tokenizer.lineno());
				return Color.gray;
		}
	}

	/** Read axes label.
	 * Initialize by first bracket,
     * Sets directly the axes label in Display options.
     * @param tokenizer Tokenizer to read from.
     * @param dim Spatial dimension
	 */
	private void readAxesLabel(StreamTokenizer tokenizer, int dim) {
	    try {
			// Skip to first open bracket
			tokenizer.nextToken();
			// Three tokens are skipped to reach the first token of the label specification.
			tokenizer.nextToken();
			tokenizer.nextToken();
			
			String[] axesLabel = new String[dim];
			
			// Check for others axes labels.
			if (tokenizer.ttype == tokenizer.TT_WORD) {
				// check for none input
				if ("None".equals(tokenizer.sval)) {
					for (int i = 0; i < dim; i++) {
						axesLabel[i] = "";
					}
					m_displayOption.setAxesLabel(axesLabel); // Set axis labels.
					m_displayOption.clearTag(9);
					return;
				} else {
					// After pushBack the type is still the word, so a word that is not None falls
					// through to the single-label branch below.
					tokenizer.pushBack();
				}
			} 
			
			// A brace starts one label per axis. Each label is read until a comma at depth 1 or a
			// closing bracket.
			if (tokenizer.ttype == '{') { 
				// one label per axis, parse this list.
				m_displayOption.setTag(9);
				for (int i=0; i<dim; i++) {
					tokenizer.nextToken();
					if (tokenizer.ttype == tokenizer.TT_WORD && "None".equals(tokenizer.sval)) {
						axesLabel[i] = "";
					} else {
						// allow letters
						tokenizer.pushBack();
						// Get entry in brackets after read.
						axesLabel[i] = readString2(tokenizer);
					}
					// The backslash is made an ordinary character while a label is read, so it can
					// be appended to the label. Afterwards it is set back to whitespace.
					tokenizer.ordinaryChar('\\');
					// bracket nesting depth inside the current label
					int depth = 1;
					while (depth != 0) {
						tokenizer.nextToken();
						
						if ((tokenizer.ttype == ',' && depth == 1) || tokenizer.ttype == '}' || tokenizer.ttype == ']') {
							depth--;
						} else if (tokenizer.ttype == '{' || tokenizer.ttype == '[') {
							depth++;
						}
						if (depth > 0) {
							// At end of file a warning is logged and the label is kept as read so
							// far.
							if (tokenizer.ttype == tokenizer.TT_EOF) {
								PsDebug.warning("Missing closing bracket in Line: " + tokenizer.lineno());
								break;
							} else if (tokenizer.ttype == tokenizer.TT_WORD) {
								axesLabel[i] = axesLabel[i] + tokenizer.sval;
							} else if (tokenizer.ttype == tokenizer.TT_NUMBER) {
								// Numbers are pushed back and re-read through readNumber, so they
								// are appended in Double.toString form.
								tokenizer.pushBack();
								axesLabel[i] = axesLabel[i] + Double.toString(readNumber(tokenizer));
							} else if (tokenizer.ttype == '[') {
								axesLabel[i] = axesLabel[i] + "[";
							} else if (tokenizer.ttype == ']') {
								axesLabel[i] = axesLabel[i] + "]";
							} else if (tokenizer.ttype == ',') {
								axesLabel[i] = axesLabel[i] + ",";
							} else if (tokenizer.ttype == '*') {
								axesLabel[i] = axesLabel[i] + "*";
							} else if (tokenizer.ttype == '^') {
								axesLabel[i] = axesLabel[i] + "^";
							} else if (tokenizer.ttype == '{') {
								axesLabel[i] = axesLabel[i] + "{";
							} else if (tokenizer.ttype == '}') {
								axesLabel[i] = axesLabel[i] + "}";
							} else if (tokenizer.ttype == '(') {
								axesLabel[i] = axesLabel[i] + "(";
							} else if (tokenizer.ttype == ')') {
								axesLabel[i] = axesLabel[i] + ")";
							} else if (tokenizer.ttype == '-') {
								axesLabel[i] = axesLabel[i] + "-";
							} else if (tokenizer.ttype == '>') {
								axesLabel[i] = axesLabel[i] + ">";
							} else if (tokenizer.ttype == '/') {
								axesLabel[i] = axesLabel[i] + "/";
							} else if (tokenizer.ttype == '\\') {
								axesLabel[i] = axesLabel[i] + "\\";
							}
						}
					}
					tokenizer.whitespaceChars('\\', '\\');
				}
			} else {
				// Without a brace, the single label goes to the last axis and the other axes get
				// empty labels.
				m_displayOption.setTag(9);
				for (int i = 0; i <  dim-1; i++) {
					axesLabel[i] = ""; 
				}
				// Get entry in brackets after read.
				axesLabel[dim-1] = readString2(tokenizer);
			}
			
			for (int i = 0; i < dim; i++)
			{
				// Empty labels become null, so the ruler setup later treats those axes as
				// unlabelled.
				if (axesLabel[i] != null && "".equals(axesLabel[i]))
				{	axesLabel[i] = null;	}
			}
			m_displayOption.setAxesLabel(axesLabel); // Set axis labels.
	    }
		catch(Exception ex) {
			// Any exception leaves the axis labels already stored in the display option unchanged.
			PsDebug.warning("Exception thrown: " + ex+ " Line: " + tokenizer.lineno());
	    }
	}
	

}
