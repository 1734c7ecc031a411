package jv.loader;

import java.awt.Color;
import java.io.StreamTokenizer;
import jv.object.PsDebug;
import jv.vecmath.PdVector;
import jv.vecmath.PiVector;

/**
 * This is a basic loader ...
 *
 */

public final class PgMathLoader extends PgAbstractLoader {

  protected    boolean   m_bIsKeyAnimation = false;
 
//	-----------------------------------------------------------------------------
	/**
	 * Parses integer values up to a closing brace.
	 */
	private static PiVector parseIntVectorNB(StreamTokenizer st) {
		PiVector values = new PiVector();
		try {
			int n = 0;
			// Stops once the current token is a closing brace; the loop leaves the tokenizer
			// positioned on it. If the brace is the current token on entry, an empty vector is
			// returned.
			while (st.ttype != '}') {
				// Each entry takes two tokens: a number, then a separator or the closing brace,
				// which the second nextToken reads.
				st.nextToken();
				n++;
				// Grows the vector by one per entry, so its final size equals the count of numbers
				// read.
				values.setSize(n);
				values.setEntry(n - 1, (int) st.nval);
				st.nextToken();
			}
			return values;
		} catch (Exception ex) {
			PsDebug.warning("parseIntVectorNB throw exception - st.ttype&sval:" + st.ttype + " " + st.sval);
			PsDebug.warning("Exception thrown: " + ex + " Line: " + st.lineno());
			// Any tokenizer or conversion failure yields null rather than a partial vector.
			return null;
		}
	}

	//--------------------------------------------------
	// Generic Parser Utilities
	//--------------------------------------------------
	/**
	 * Parses values of any dimension without brackets, e.g. "vertices 307", and puts values into given vector
	 * of size n.
	 */
	private static boolean parseVector(StreamTokenizer st, PdVector values, int n) {
		int i;
		values.setSize(n);
		try {
			st.nextToken();
			boolean doReadOffset = false;
			// An "Offset" prefix is skipped: its two numbers are read and discarded, together with
			// the surrounding punctuation tokens.
			if (st.ttype == StreamTokenizer.TT_WORD && st.sval.equals("Offset")) {
				doReadOffset = true;
				st.nextToken();
				st.nextToken();
				readNumber(st);
				st.nextToken();
				readNumber(st);
				st.nextToken();
				st.nextToken();
				st.nextToken();
			}
			for (i=0; i<n; ++i) {
				values.m_data[i] = readNumber(st);
				st.nextToken();
			}
			if (doReadOffset) {
				// With an offset prefix, one more token is consumed after the values.
				st.nextToken();
			}
			return true;
		} catch (Exception ex) {
			PsDebug.warning("parseVector throw exception - st.ttype&sval:" + st.ttype + " " + st.sval);
			PsDebug.warning("Exception thrown: " + ex + " Line: " + st.lineno());
			return false;
		}
	}

	//--------------------------------------------------
	// Color Parsers
	//--------------------------------------------------
	private static Color readHueColor(StreamTokenizer st) {
		try {
			st.nextToken();
			float h = (float)readNumber(st);
			// Saturation and brightness default to full when only a hue is given.
			float s = (float)1.0;
			float b = (float)1.0;
			st.nextToken();
			if (st.ttype == ',') {
				s = (float)readNumber(st);
				st.nextToken();
				b = (float)readNumber(st);
				st.nextToken();
			}
			return new Color(Color.HSBtoRGB(h, s, b));
		} catch (Exception ex) {
			PsDebug.warning("Exception thrown: " + ex + " Line: " + st.lineno());
			return Color.red;
		}
	}
	private static Color readCMYKColor(StreamTokenizer st) {
		PdVector color = new PdVector();
		if (parseVector(st, color, 4)) {
			// Converts CMYK to RGB as 1-(C+K) per channel, e.g. C=0.2, K=0.1 gives red 0.7; sums
			// above 1 fall outside Color's 0..1 range.
			return new Color((float)(1.0-(color.m_data[0]+color.m_data[3])),
					(float)(1.0-(color.m_data[1]+color.m_data[3])),
					(float)(1.0-(color.m_data[2]+color.m_data[3])));
		} else {
			PsDebug.warning("Reading of CMYKColor failed.");
			return Color.red;
		}
	}
	
	//--------------------------------------------------
	// Graphics Parsers
	//--------------------------------------------------
	private boolean readGraphics(StreamTokenizer st, boolean read_Coords) {
		return readGraphics(st, read_Coords, false);
	}
	
	//--------------------------------------------------
	// Misc
	//--------------------------------------------------
  public void setKeyAnimation(boolean deform){m_bIsKeyAnimation=deform;}
}
