package jv.loader;

import java.awt.Color;
import java.io.StreamTokenizer;
import java.util.Vector;
import jv.object.PsDebug;
import jv.vecmath.PdVector;
import jv.vecmath.PiVector;

/**
 * Loader for geometry and display options given in the graphics format
 * of 'Mathematica', for example:
 * 
 * 	Graphics3D[{},{Axes -> True, AxesStyle:> {Red, Thin},  
 * 	  AspectRatio -> Automatic, Ticks-> None,  
 * 	  AxesEdge -> {{1, 1},{1, 1},{1, 1}},  
 * 	  ViewPoint -> 	{2, -2, 2}}] 
 */
public final class PgMathLoader extends PgAbstractLoader {
	/**
	 * Dimension specified in file.
	 */
    protected int					m_dim					= 0;

	/**
	 * Number of graphics elements specified in file.
	 */
	protected int 					m_numGraphics			= 0;

	/**
	 * Display options of the further graphics elements, one per element.
	 */
    protected Vector				m_displayOptionVector;

	/**
	 * Vertical direction of the view.
	 */
	protected PdVector	    		m_viewVertical;
	
	/**
	 * Default color to be set as default color of all non-specified colored
	 * geometries.
	 */
    protected Color					m_defaultColor;

	/**
	 *  color used for the bounding box
	 */
    protected Color					m_bndBoxColor;
	   
	/**
	 * for storing the box ratios if existent.
	 */
    protected PdVector				m_boxRatio;

	/* Internal flags and function. */
	private boolean					m_bGrayLevel		   	= false;
	private boolean					m_bBlackWhite	      	= false;
	private int						m_colorFunction        	= 0;
	private boolean					m_bColorFunctionScaling	= true;
	/**
	 * Default used when no AspectRatio option is read; an AspectRatio whose value is not a number
	 * resets it to 0.
	 */
	private double					m_aspectRatio			= 0.61803398870;

	/**
	 * Parse options.
	 */
    private boolean readOptions(StreamTokenizer tokenizer,
			boolean bAll) {
		// Each branch returns true once its option is consumed; false means an unknown option
		// name, a malformed value or a caught exception, and the caller gets no other error
		// report.
		try{
			// The three nextToken calls step over the rule arrow, which the tokenizer delivers as
			// separate tokens, so the value token is current afterwards.
			if ("Boxed".equals(tokenizer.sval)) {
				tokenizer.nextToken();
				tokenizer.nextToken();
				tokenizer.nextToken();
				if ("True".equals(tokenizer.sval)) {
					m_displayOption.setTag(12);
					// When bAll is set, every option is copied to the first m_numGraphics - 1
					// entries of m_displayOptionVector, so that vector must already hold at least
					// that many PvDisplayOption objects.
					if (bAll)
						for (int i = 0; i < m_numGraphics - 1; i++)
							((PvDisplayOption) m_displayOptionVector
								.elementAt(i)).setTag(12);
				} else {
					// Any value other than True, including Automatic, clears the tag.
					m_displayOption.clearTag(12);
					if (bAll)
						for (int i = 0; i < m_numGraphics - 1; i++)
							((PvDisplayOption) m_displayOptionVector
								.elementAt(i)).clearTag(12);
				}
				return true;
			}else if ("AspectRatio".equals(tokenizer.sval)) {
				tokenizer.nextToken();
				tokenizer.nextToken();
				tokenizer.nextToken();
				// A non-numeric value such as Automatic leaves 0 as the ratio.
				if (tokenizer.ttype == tokenizer.TT_NUMBER)
					m_aspectRatio = tokenizer.nval;
				else
					m_aspectRatio = 0.;
				return true;
			}else if ("AxesLabel".equals(tokenizer.sval)) {
				// readAxesLabel consumes the tokens itself; the label it stores in m_displayOption
				// is then shared by reference with the other display options.
				readAxesLabel(tokenizer, m_dim);
				if (bAll)
					for (int i = 0; i < m_numGraphics - 1; i++)
						(( PvDisplayOption) m_displayOptionVector
							.elementAt(i)).setAxesLabel(m_displayOption
							.getAxesLabel());
				return true;
			}else if ("ColorOutput".equals(tokenizer.sval)) {
				tokenizer.nextToken();
				tokenizer.nextToken();
				tokenizer.nextToken();
				// GrayLevel and None both switch to gray output; None additionally switches to
				// black and white.
				if ("GrayLevel".equals(tokenizer.sval)) {
					m_bGrayLevel = true;
					m_bBlackWhite = false;
				}else if ("None".equals(tokenizer.sval)) {
					m_bGrayLevel = true;
					m_bBlackWhite = true;
				}else {
					m_bGrayLevel = false;
					m_bBlackWhite = false;
					// An unknown value is pushed back so the caller reads it again.
					tokenizer.pushBack();
				}
				return true;
			}else if ("ColorFunction".equals(tokenizer.sval)) {
				tokenizer.nextToken();
				tokenizer.nextToken();
				tokenizer.nextToken();
				// A plain word selects the color function: Hue gives 1, any other name gives 0.
				if (tokenizer.ttype == tokenizer.TT_WORD) {
					if ("Hue".equals(tokenizer.sval))
						m_colorFunction = 1;
					else
						m_colorFunction = 0;
					return true;
				}else if (tokenizer.ttype != '('&& tokenizer.ttype != '['
									&& tokenizer.ttype != '{')
						return false;
				// Skip the bracketed function expression.
				int nBrackets = 1;
				// This loop has no end-of-file check; an unclosed expression keeps reading TT_EOF
				// without ever reaching zero.
				while (nBrackets != 0) {
					tokenizer.nextToken();
					if (tokenizer.ttype == '('|| tokenizer.ttype == '['
										|| tokenizer.ttype == '{')
							nBrackets++;
					else if (tokenizer.ttype == ')'|| tokenizer.ttype == ']'
										|| tokenizer.ttype == '}')
									nBrackets--;
				}
				return true;
			}else if ("ColorFunctionScaling".equals(tokenizer.sval)) {
				tokenizer.nextToken();
				tokenizer.nextToken();
				tokenizer.nextToken();
				if ("True".equals(tokenizer.sval))
					m_bColorFunctionScaling = true;
				else
					m_bColorFunctionScaling = false;
				return true;
			}else if ("AxesStyle".equals(tokenizer.sval)) {
				tokenizer.nextToken();
				tokenizer.nextToken();
				tokenizer.nextToken();
				// parseNumbers is switched on again because the following values may be numbers;
				// it applies to all later tokens.
				tokenizer.parseNumbers();
				// A single word means one style directive that applies to all m_dim axes.
				if (tokenizer.ttype == tokenizer.TT_WORD) {
					if ("RGBColor".equals(tokenizer.sval)
							|| "Hue".equals(tokenizer.sval)
							|| "GrayLevel".equals(tokenizer.sval)
							|| "CMYKColor".equals(tokenizer.sval)) {
						Color color = readColor(tokenizer);
						for (int j = 0; j < m_dim; j++) {
							m_displayOption.setRulerColor(j, color);
							if (bAll)
								for (int i = 0; i < m_numGraphics - 1; i++) {
									(( PvDisplayOption) m_displayOptionVector
											.elementAt(i)).setRulerColor(j,
											color);
								}
						}
						return true;
					}else if ("Thickness".equals(tokenizer.sval)) {
						tokenizer.nextToken();
						// Relative Thickness is scaled by 200 to get a ruler size, for example
						// Thickness[0.005] becomes 1.0; AbsoluteThickness is used unscaled.
						double size = 200. * readNumber(tokenizer);
						for (int j = 0; j < m_dim; j++) {
							m_displayOption.setRulerSize(j, size);
							if (bAll)
								for (int i = 0; i < m_numGraphics - 1; i++) {
									(( PvDisplayOption) m_displayOptionVector
											.elementAt(i)).setRulerSize(j,
											size);
								}
						}
						// Steps over the closing bracket of the directive.
						tokenizer.nextToken();
						return true;
					} else if ("AbsoluteThickness".equals(tokenizer.sval)) {
						tokenizer.nextToken();
						double size = readNumber(tokenizer);
						for (int j = 0; j < m_dim; j++) {
							m_displayOption.setRulerSize(j, size);
							if (bAll)
								for (int i = 0; i < m_numGraphics - 1; i++) {
									(( PvDisplayOption) m_displayOptionVector
											.elementAt(i)).setRulerSize(j,
											size);
								}
						}
						tokenizer.nextToken();
						return true;
					}
				}else {
					// After an opening brace, a word means one list of directives for all axes,
					// while a nested brace means one list per axis.
					tokenizer.nextToken();
					if (tokenizer.ttype == tokenizer.TT_WORD) {
						int nBrackets = 1;
						// The word is pushed back so the counting loop reads it like any other
						// token inside the braces.
						tokenizer.pushBack();
						while (nBrackets > 0) {
							tokenizer.nextToken();
							// The counter starts at 1 for the brace that was already read and
							// stops when it is balanced.
							if (tokenizer.ttype == tokenizer.TT_EOF) {
								PsDebug.warning("Missing closing bracket in Line: "
											+ tokenizer.lineno());
								return false;
							}else if (tokenizer.ttype == tokenizer.TT_WORD) {
								if ("RGBColor".equals(tokenizer.sval)
										|| "Hue".equals(tokenizer.sval)
										|| "GrayLevel".equals(tokenizer.sval)
										|| "CMYKColor".equals(tokenizer.sval)) {
									Color color = readColor(tokenizer);
									for (int j = 0; j < m_dim; j++) {
										m_displayOption.setRulerColor(j, color);
										if (bAll)
											for (int i = 0; i < m_numGraphics - 1; i++) {
												(( PvDisplayOption) m_displayOptionVector
														.elementAt(i))
														.setRulerColor(j, color);
											}
									}
								}else if ("Thickness".equals(tokenizer.sval)) {
									tokenizer.nextToken();
									double size = 200. * readNumber(tokenizer);
									for (int j = 0; j < m_dim; j++) {
										m_displayOption.setRulerSize(j, size);
										if (bAll)
											for (int i = 0; i < m_numGraphics - 1; i++) {
												(( PvDisplayOption) m_displayOptionVector
														.elementAt(i))
														.setRulerSize(j, size);
											}
									}
									tokenizer.nextToken();
								}else if ("AbsoluteThickness".equals(tokenizer.sval)) {
									tokenizer.nextToken();
									double size = readNumber(tokenizer);
									for (int j = 0; j < m_dim; j++) {
										m_displayOption.setRulerSize(j, size);
										if (bAll)
											for (int i = 0; i < m_numGraphics - 1; i++) {
												(( PvDisplayOption) m_displayOptionVector
														.elementAt(i))
														.setRulerSize(j, size);
											}
									}
									tokenizer.nextToken();
								}
							}else if (tokenizer.ttype == '{')
								nBrackets++;
							else if (tokenizer.ttype == '}')
								nBrackets--;
						}
						return true;
					}else if (tokenizer.ttype != '}') {
						// Per-axis form: the j-th sublist sets only ruler j, so the value list is
						// expected to hold m_dim sublists in order.
						tokenizer.pushBack();
						for (int j = 0; j < m_dim; j++) {
							tokenizer.nextToken();
							int nBrackets = 1;
							while (nBrackets > 0) {
								tokenizer.nextToken();
								if (tokenizer.ttype == tokenizer.TT_EOF) {
									PsDebug.warning("Missing closing bracket in Line: "
											+ tokenizer.lineno());
									return false;
								}else if (tokenizer.ttype == tokenizer.TT_WORD) {
									if ("RGBColor".equals(tokenizer.sval)
											|| "Hue".equals(tokenizer.sval)
											|| "GrayLevel".equals(tokenizer.sval)
											|| "CMYKColor".equals(tokenizer.sval)) {
										Color color = readColor(tokenizer);
										m_displayOption.setRulerColor(j,	color);
										if (bAll)
											for (int i = 0; i < m_numGraphics - 1; i++) {
												(( PvDisplayOption) m_displayOptionVector
														.elementAt(i))
														.setRulerColor(j, color);
											}
									}else if ("Thickness".equals(tokenizer.sval)) {
										tokenizer.nextToken();
										double size = 200. * readNumber(tokenizer);
										m_displayOption.setRulerSize(j, size);
										if (bAll)
											for (int i = 0; i < m_numGraphics - 1; i++) {
												(( PvDisplayOption) m_displayOptionVector
														.elementAt(i))
														.setRulerSize(j, size);
											}
										tokenizer.nextToken();
									}else if ("AbsoluteThickness".equals(tokenizer.sval)) {
										tokenizer.nextToken();
										double size = readNumber(tokenizer);
										m_displayOption.setRulerSize(j, size);
										if (bAll)
											for (int i = 0; i < m_numGraphics - 1; i++) {
												(( PvDisplayOption) m_displayOptionVector
														.elementAt(i))
														.setRulerSize(j, size);
											}
										tokenizer.nextToken();
									}
								}else if (tokenizer.ttype == '{')
										nBrackets++;
								else if (tokenizer.ttype == '}')
										nBrackets--;
							}
								// Skips the separating comma or the final closing brace after each
								// sublist.
								tokenizer.nextToken();
						}
							return true;
					}
						// Reached only for an empty list; the closing brace is skipped.
						tokenizer.nextToken();
				}
				return true;
			}else if ("PlotLabel".equals(tokenizer.sval)) {
				tokenizer.nextToken();
				tokenizer.nextToken();
				tokenizer.nextToken();
				// PlotLabel -> None leaves the title and tag 33 unchanged.
				if (tokenizer.ttype == tokenizer.TT_WORD
						&& "None".equals(tokenizer.sval)) {
					return true;
				}else tokenizer.pushBack();
				m_displayOption.setTag(33);
				String label = readString2(tokenizer);
				m_displayOption.setTitle(label);
				if (bAll)
					for (int i = 0; i < m_numGraphics - 1; i++) {
						(( PvDisplayOption) m_displayOptionVector
							.elementAt(i)).setTag(33);
						(( PvDisplayOption) m_displayOptionVector
							.elementAt(i)).setTitle(label);
					}
				return true;
			}else if ("PlotRange".equals(tokenizer.sval)) {
				tokenizer.nextToken();
				tokenizer.nextToken();
				tokenizer.parseNumbers();
				tokenizer.nextToken();
				// Each axis starts unbounded: the lower end is negative infinity and the upper end
				// is Double.MAX_VALUE.
				double[][] clipBox = new double[m_dim][];
				for (int j = 0; j < m_dim; j++) {
					clipBox[j] = new double[2];
					/* All is default */
					clipBox[j][0] = Double.NEGATIVE_INFINITY;
					clipBox[j][1] = Double.MAX_VALUE;
				}
				/* All or Automatic is default */
				boolean bClip = false;
				// All or Automatic leaves every axis unbounded and turns clipping off.
				if (tokenizer.ttype == tokenizer.TT_WORD
						&& ("All".equals(tokenizer.sval) || "Automatic"
								.equals(tokenizer.sval)))
					bClip = false;
				else {
					bClip = true;
					tokenizer.nextToken();
					// If the list starts with a number, it is a single interval that bounds only
					// the last axis, m_dim - 1.
					if (tokenizer.ttype == tokenizer.TT_NUMBER) {
						/* Single range given for the last axis. */
						tokenizer.pushBack();
						double[] interval = new double[2];
						interval[0] = readNumber(tokenizer);
						tokenizer.nextToken();
						interval[1] = readNumber(tokenizer);
						tokenizer.nextToken();
						// An inverted interval such as {5, 1} is ignored, so that axis stays
						// unbounded.
						if (interval[0] <= interval[1])
							clipBox[m_dim - 1] = interval;
					}else {
						/* Read interval for each axis. */
						tokenizer.pushBack();
						// Otherwise one interval or All/Automatic per axis is read in axis order.
						for (int j = 0; j < m_dim; j++) {
							tokenizer.nextToken();
							if (!(tokenizer.ttype == tokenizer.TT_WORD
									&& ("All".equals(tokenizer.sval) || "Automatic"
											.equals(tokenizer.sval)))) {
								double[] interval = new double[2];
								interval[0] = readNumber(tokenizer);
								tokenizer.nextToken();
								interval[1] = readNumber(tokenizer);
								tokenizer.nextToken();
								if (interval[0] <= interval[1])
									clipBox[j] = interval;
							}
								tokenizer.nextToken();
						}
					}
				}
				/* Set clip bounds. */
				for (int j = 0; j < m_dim; j++) {
					m_displayOption.setClipBounds(j, clipBox[j]);
					if (bAll)
						for (int i = 0; i < m_numGraphics - 1; i++) {
						(( PvDisplayOption) m_displayOptionVector
							.elementAt(i)).setClipBounds(j, (double[]) clipBox[j]
							.clone());
					}
				}
				// The other display options always get option 36 set to true, even when bClip is
				// false for this one.
				m_displayOption.setOption(36, bClip);
				if (bAll)
					for (int i = 0; i < m_numGraphics - 1; i++) {
						(( PvDisplayOption) m_displayOptionVector
							.elementAt(i)).setOption(36, true);
					}
				return true;
			}else if ("BoxStyle".equals(tokenizer.sval)) {
				tokenizer.nextToken();
				tokenizer.nextToken();
				tokenizer.nextToken();
				if (tokenizer.ttype == tokenizer.TT_WORD) {
					if ("RGBColor".equals(tokenizer.sval)
							|| "Hue".equals(tokenizer.sval)
							|| "GrayLevel".equals(tokenizer.sval)
							|| "CMYKColor".equals(tokenizer.sval)) {
						Color color = readColor(tokenizer);
						// Box color goes only to m_bndBoxColor, not to any display option.
						m_bndBoxColor = color;
					}else if ("Thickness".equals(tokenizer.sval)) {
						tokenizer.nextToken();
						double size = 200. * readNumber(tokenizer);
						m_displayOption.setBndBoxSize(size);
						if (bAll)
							for (int i = 0; i < m_numGraphics - 1; i++) {
							(( PvDisplayOption) m_displayOptionVector
								.elementAt(i)).setBndBoxSize(size);
						}
						tokenizer.nextToken();
					} else if ("AbsoluteThickness".equals(tokenizer.sval)) {
						tokenizer.nextToken();
						// AbsoluteThickness is scaled by 200 here as well, unlike the axes case.
						double size = 200. * readNumber(tokenizer);
						m_displayOption.setBndBoxSize(size);
						if (bAll)
							for (int i = 0; i < m_numGraphics - 1; i++) {
							(( PvDisplayOption) m_displayOptionVector
								.elementAt(i)).setBndBoxSize(size);
						}
						tokenizer.nextToken();
					}
				} else if (tokenizer.ttype == '{') {
					int nBrackets = 1;
					while (nBrackets > 0) {
						tokenizer.nextToken();
						if (tokenizer.ttype == tokenizer.TT_EOF) {
							PsDebug.warning("Missing closing bracket in Line: "
										+ tokenizer.lineno());
							return false;
						}else if (tokenizer.ttype == tokenizer.TT_WORD) {
							if ("RGBColor".equals(tokenizer.sval)
									|| "Hue".equals(tokenizer.sval)
									|| "GrayLevel".equals(tokenizer.sval)
									|| "CMYKColor".equals(tokenizer.sval)) {
								Color color = readColor(tokenizer);
								m_bndBoxColor = color;
							}else if ("Thickness".equals(tokenizer.sval)) {
								tokenizer.nextToken();
								double size = 200. * readNumber(tokenizer);
								m_displayOption.setBndBoxSize(size);
								if (bAll)
									for (int i = 0; i < m_numGraphics - 1; i++) {
									(( PvDisplayOption) m_displayOptionVector
										.elementAt(i)).setBndBoxSize(size);
								}
								tokenizer.nextToken();
							}else if ("AbsoluteThickness".equals(tokenizer.sval)) {
								tokenizer.nextToken();
								double size = 200. * readNumber(tokenizer);
								m_displayOption.setBndBoxSize(size);
								if (bAll)
									for (int i = 0; i < m_numGraphics - 1; i++) {
									(( PvDisplayOption) m_displayOptionVector
										.elementAt(i)).setBndBoxSize(size);
								}
								tokenizer.nextToken();
							}
						}
						else if (tokenizer.ttype == '{')
							nBrackets++;
						else if (tokenizer.ttype == '}')
									nBrackets--;
					}
					return true;
				}
				return true;
			}else if ("DefaultColor".equals(tokenizer.sval)) {
				tokenizer.nextToken();
				tokenizer.nextToken();
				tokenizer.nextToken();
				// Automatic picks a contrast color: each channel of the background below 127
				// becomes 255 and each other channel 0, so black gives white and white gives
				// black. Without a background color the default is left unchanged.
				if ("Automatic".equals(tokenizer.sval)) {
					Color bgColor = m_displayOption.getBackgroundColor();
					if (bgColor != null) {
						int r = 0, g = 0, b = 0;
						if (bgColor.getRed() < 127)
							r = 255;
						if (bgColor.getBlue() < 127)
							b = 255;
						if (bgColor.getGreen() < 127)
							g = 255;
						m_defaultColor = new Color(r, g, b);
					}
				}else {
					m_defaultColor = readColor(tokenizer);
				}
				return true;
			}else if ("ImageSize".equals(tokenizer.sval)) {
				tokenizer.nextToken();
				tokenizer.nextToken();
				tokenizer.nextToken();
				if (tokenizer.ttype == tokenizer.TT_WORD
						&& "Automatic".equals(tokenizer.sval))
									return true;
				if (tokenizer.ttype == tokenizer.TT_NUMBER) {
					// A single number sets the width, and the height is three quarters of it in
					// integer arithmetic, for example 400 gives 300.
					int aspect = (int) tokenizer.nval;
					aspect = aspect * 3 / 4;
					m_displayOption.setWindowSize((int) tokenizer.nval, aspect);
					if (bAll)
						for (int i = 0; i < m_numGraphics - 1; i++) {
						(( PvDisplayOption) m_displayOptionVector
							.elementAt(i)).setWindowSize((int) tokenizer.nval,
							aspect);
					}
				}else {
					// A pair gives width and height; a missing one is -1 and is derived at a 4:3
					// ratio, for example {Automatic, 300} gives 400 by 300.
					int xSize = -1;
					int ySize = -1;
					tokenizer.nextToken();
					if (tokenizer.ttype == tokenizer.TT_NUMBER)
						xSize = (int) tokenizer.nval;
					tokenizer.nextToken();
					tokenizer.nextToken();
					if (tokenizer.ttype == tokenizer.TT_NUMBER)
						ySize = (int) tokenizer.nval;
					tokenizer.nextToken();
					if (xSize == -1 && ySize == -1)
						return true;
					if (xSize == -1)
						xSize = ySize * 4 / 3;
					if (ySize == -1)
						ySize = xSize * 3 / 4;
					m_displayOption.setWindowSize(xSize, ySize);
					if (bAll)
						for (int i = 0; i < m_numGraphics - 1; i++) {
						(( PvDisplayOption) m_displayOptionVector
							.elementAt(i))
							.setWindowSize(xSize, ySize);
					}
				}
				return true;
			}else if ("Axes".equals(tokenizer.sval)) {
				tokenizer.nextToken();
				tokenizer.nextToken();
				tokenizer.nextToken();
				// Automatic counts as True; any other value hides the axes.
				if ("True".equals(tokenizer.sval)
						|| "Automatic".equals(tokenizer.sval)) {
					m_displayOption.setTag(5);
					if (bAll)
						for (int i = 0; i < m_numGraphics - 1; i++)
							(( PvDisplayOption) m_displayOptionVector
								.elementAt(i))
								.setTag(5);
				}else {
					m_displayOption.clearTag(5);
					if (bAll)
						for (int i = 0; i < m_numGraphics - 1; i++)
							(( PvDisplayOption) m_displayOptionVector
								.elementAt(i)).clearTag(5);
				}
				return true;
			}else if ("Lighting".equals(tokenizer.sval)) {
				// Lighting is delegated entirely, including its own bAll handling.
				return parseLighting(tokenizer, m_displayOption,bAll);
			}else if ("LightSources".equals(tokenizer.sval)) {
				tokenizer.nextToken();
				tokenizer.nextToken();
				tokenizer.parseNumbers();
				tokenizer.nextToken();
				tokenizer.nextToken();
				// An empty list keeps only light 0.
				if (tokenizer.ttype == '}') {
					m_displayOption.setNumLights(1);
					if (bAll)
						for (int i = 0; i < m_numGraphics - 1; i++) {
						(( PvDisplayOption) m_displayOptionVector
							.elementAt(i)).setNumLights(1);
					}
					return true;
				}else {
					tokenizer.nextToken();
					// A word here means a list of light entries, each a position triple and a
					// color; a number means one bare entry.
					if (tokenizer.ttype != tokenizer.TT_NUMBER) {
						Color[] lightColor;
						PdVector[] lightPosition;
						Vector posVector = new Vector();
						Vector colVector = new Vector();
						while (tokenizer.ttype != '}') {
							if (tokenizer.ttype == tokenizer.TT_EOF) {
								PsDebug.warning("Missing closing bracket in Line: "
											+ tokenizer.lineno());
								return false;
							}
							PdVector position = new PdVector(3);
							for (int j = 0; j < 3; j++) {
								position.m_data[j] = readNumber(tokenizer);
								tokenizer.nextToken();
							}
							tokenizer.nextToken();
							tokenizer.nextToken();
							Color color = readColor(tokenizer);
							tokenizer.nextToken();
							posVector.addElement(position);
							colVector.addElement(color);
							tokenizer.nextToken();
							if (tokenizer.ttype == ',') {
								tokenizer.nextToken();
								tokenizer.nextToken();
							}
						}
						lightPosition = new PdVector[posVector.size()];
						lightColor = new Color[colVector.size()];
						int nLights = posVector.size();
						// Parsed lights go to indices 1 to n, and index 0 is kept for the ambient
						// light, so the count is n + 1.
						m_displayOption.setNumLights(nLights + 1);
						if (bAll)
							for (int i = 0; i < m_numGraphics - 1; i++) {
							(( PvDisplayOption) m_displayOptionVector
								.elementAt(i)).setNumLights(nLights + 1);
						}
						for (int i = 0; i < nLights; i++) {
							lightPosition[i] = (PdVector) posVector
												.elementAt(i);
							lightColor[i] = (Color) colVector.elementAt(i);
							m_displayOption.setLightColor(i + 1,
											(Color) colVector.elementAt(i));
							m_displayOption.setLightPosition(i + 1,
											(PdVector) posVector.elementAt(i));
							m_displayOption.setLightType(i + 1, 1);
							m_displayOption.setLightIntensity(i + 1, 1.0);
							if (bAll)
								for (int j = 0; j < m_numGraphics - 1; j++) {
									(( PvDisplayOption) m_displayOptionVector
										.elementAt(j)).setLightColor(i + 1,
										(Color) colVector.elementAt(i));
									(( PvDisplayOption) m_displayOptionVector
										.elementAt(j)).setLightPosition(i + 1,
										(PdVector) ((PdVector) posVector.elementAt(i))
											.clone());
									(( PvDisplayOption) m_displayOptionVector
										.elementAt(j)).setLightType(i + 1, 1);
									(( PvDisplayOption) m_displayOptionVector
										.elementAt(j)).setLightIntensity(i + 1,
										1.0);
								}
						}
						return true;
					}else {
						// The single light read here is parsed but not passed to any display
						// option.
						Color[] lightColor = new Color[1];
						PdVector[] lightPosition = new PdVector[1];
						lightPosition[0] = new PdVector(3);
						for (int j = 0; j < 3; j++) {
							// Pushing back before each readNumber lets it read the current number
							// token again.
							tokenizer.pushBack();
							lightPosition[0].m_data[j] = readNumber(tokenizer);
							tokenizer.nextToken();
							tokenizer.nextToken();
						}
						tokenizer.nextToken();
						lightColor[0] = readColor(tokenizer);
						tokenizer.nextToken();
						return true;
					}
				}
			}else if ("ViewPoint".equals(tokenizer.sval)) {
				tokenizer.nextToken();
				tokenizer.nextToken();
				tokenizer.parseNumbers();
				PdVector tempVector = new PdVector();
				if (!parseVector(tokenizer, tempVector, 3))
					return false;
				m_displayOption.setCameraPosition(0, tempVector);
				if (bAll)
					for (int i = 0; i < m_numGraphics - 1; i++) {
					(( PvDisplayOption) m_displayOptionVector
						.elementAt(i)).setCameraPosition(0,
						(PdVector) tempVector.clone());
				}
				return true;
			}else if ("ViewCenter".equals(tokenizer.sval)) {
				tokenizer.nextToken();
				tokenizer.nextToken();
				tokenizer.parseNumbers();
				tokenizer.nextToken();
				if (tokenizer.ttype != tokenizer.TT_WORD
						|| !"Automatic".equals(tokenizer.sval)) {
					tokenizer.pushBack();
					PdVector tempVector = new PdVector();
					if (!parseVector(tokenizer, tempVector, 3))
						return false;
					m_displayOption.setCameraInterest(0, tempVector);
					if (bAll)
						for (int i = 0; i < m_numGraphics - 1; i++) {
						(( PvDisplayOption) m_displayOptionVector
							.elementAt(i)).setCameraInterest(0,
							(PdVector) tempVector.clone());
					}
				}
				return true;
			}else if ("AxesEdge".equals(tokenizer.sval)) {
				tokenizer.nextToken();
				tokenizer.nextToken();
				tokenizer.parseNumbers();
				tokenizer.nextToken();
				PiVector intVec = new PiVector(6);
				if (tokenizer.ttype == tokenizer.TT_WORD
						&& "Automatic".equals(tokenizer.sval)) {
					// Automatic marks both entries of every axis with -1.
					for (int j = 0; j < 6; j++)
									intVec.m_data[j] = -1;
				}else {
					// Three pairs for the x, y and z axes are stored at indices 2j and 2j+1; a
					// non-Automatic word gives 0 for both.
					for (int j = 0; j < 3; j++) {
						tokenizer.nextToken();
						if (tokenizer.ttype == tokenizer.TT_WORD) {
							if ("Automatic".equals(tokenizer.sval))
								intVec.m_data[j * 2] = intVec.m_data[j * 2 + 1] = -1;
							else
								intVec.m_data[j * 2] = intVec.m_data[j * 2 + 1] = 0;
						}else {
							tokenizer.nextToken();
							intVec.m_data[j * 2] = (int) tokenizer.nval;
							tokenizer.nextToken();
							tokenizer.nextToken();
							intVec.m_data[j * 2 + 1] = (int) tokenizer.nval;
							tokenizer.nextToken();
						}
						tokenizer.nextToken();
					}
				}
				m_displayOption.setAxesEdge(intVec);
				if (bAll)
					for (int i = 0; i < m_numGraphics - 1; i++) {
					(( PvDisplayOption) m_displayOptionVector
						.elementAt(i))
						.setAxesEdge((PiVector) intVec
							.clone());
				}
				return true;
			}else if ("AmbientLight".equals(tokenizer.sval)) {
				tokenizer.nextToken();
				tokenizer.nextToken();
				tokenizer.parseNumbers();
				tokenizer.nextToken();
				Color ambColor;
				// None gives black as the ambient color; light 0 gets intensity 1 in both cases.
				if ("None".equals(tokenizer.sval))
					ambColor = new Color(0, 0, 0);
				else
					ambColor = readColor(tokenizer);
				m_displayOption.setAmbientLight(ambColor);
				m_displayOption.setLightIntensity(0, 1.);
				if (bAll)
					for (int i = 0; i < m_numGraphics - 1; i++) {
					(( PvDisplayOption) m_displayOptionVector
						.elementAt(i)).setAmbientLight(ambColor);
					(( PvDisplayOption) m_displayOptionVector
						.elementAt(i)).setLightIntensity(0, 1.);
				}
				return true;
			}else if ("BoxRatios".equals(tokenizer.sval)) {
				tokenizer.nextToken();
				tokenizer.nextToken();
				tokenizer.parseNumbers();
				tokenizer.nextToken();
				// A previous ratio is discarded first, so Automatic leaves null.
				m_boxRatio = null;
				if (tokenizer.ttype != tokenizer.TT_WORD
						|| !"Automatic".equals(tokenizer.sval)) {
					tokenizer.pushBack();
					PdVector tempVector = new PdVector(3);
					if (!parseVector(tokenizer, tempVector, 3))
						return false;
					m_boxRatio = tempVector;
				}
				return true;
			}else if ("Background".equals(tokenizer.sval)) {
				tokenizer.nextToken();
				tokenizer.nextToken();
				tokenizer.nextToken();
				if (tokenizer.ttype == tokenizer.TT_WORD) {
					if ("RGBColor".equals(tokenizer.sval)
							|| "Hue".equals(tokenizer.sval)
							|| "GrayLevel".equals(tokenizer.sval)
							|| "CMYKColor".equals(tokenizer.sval)) {
						Color bgColor = readColor(tokenizer);
						m_displayOption.setBackgroundColor(bgColor);
						if (bAll)
							for (int i = 0; i < m_numGraphics - 1; i++) {
							(( PvDisplayOption) m_displayOptionVector
								.elementAt(i))
								.setBackgroundColor(bgColor);
						}
						// If no DefaultColor was set earlier, a contrast color is derived from the
						// new background by the same rule as DefaultColor -> Automatic.
						if (m_defaultColor == null) {
							Color bgColor2 = m_displayOption.getBackgroundColor();
							if (bgColor2 != null) {
								int r = 0, g = 0, b = 0;
								if (bgColor2.getRed() < 127)
									r = 255;
								if (bgColor2.getBlue() < 127)
									b = 255;
								if (bgColor2.getGreen() < 127)
									g = 255;
								m_defaultColor = new Color(r, g, b);
							}
						}
					}
				}
				return true;
			}else if ("PolygonIntersections".equals(tokenizer.sval)) {
				tokenizer.nextToken();
				tokenizer.nextToken();
				tokenizer.nextToken();
				// The tag is set for False and cleared for any other value.
				if ("False".equals(tokenizer.sval)) {
					m_displayOption.setTag(30);
					if (bAll)
						for (int i = 0; i < m_numGraphics - 1; i++)
							(( PvDisplayOption) m_displayOptionVector
								.elementAt(i))
								.setTag(30);
				}else {
					m_displayOption.clearTag(30);
					if (bAll)
						for (int i = 0; i < m_numGraphics - 1; i++)
							(( PvDisplayOption) m_displayOptionVector
								.elementAt(i)).clearTag(30);
				}
				return true;
			}else if ("ViewVertical".equals(tokenizer.sval)) {
				tokenizer.nextToken();
				tokenizer.nextToken();
				tokenizer.nextToken();
				if (tokenizer.ttype == tokenizer.TT_WORD
						&& "Automatic".equals(tokenizer.sval))
									return true;
				tokenizer.pushBack();
				tokenizer.parseNumbers();
				// m_viewVertical must already exist, because parseVector fills it in place.
				if (!parseVector(tokenizer, m_viewVertical, 3))
									return false;
				return true;
			}
		}catch (Exception e) {
				// Any runtime error while reading is turned into a warning with the line number
				// and a false result.
				PsDebug.warning("Exception thrown: " + e + " Line: "
					+ tokenizer.lineno());
				return false;
			}
				return false;
		}

}
