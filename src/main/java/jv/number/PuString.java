package jv.number;

import java.util.Locale;
import java.util.Vector;

/**
 * Static string utilities: splitting, merging, replacing and number formatting.
 */
public final class PuString {
	/** If true then doubles are written with float precision by toString(double). */
	public static boolean	m_bConvertDoubleToFloat	= false;

	private PuString() {}

	/** True if string is null or contains only white space. */
	public static boolean isEmpty(String str) {
		return str == null || str.trim().length() == 0;
	}
	/** Split a string at each separator character; the separators are dropped. */
	public static String[] splitString(String str, char sep) {
		// A null string gives null rather than an empty array.
		if (str == null)
			return null;
		Vector list = new Vector();
		int start = 0;
		for (int i=0; i<str.length(); i++) {
			if (str.charAt(i) == sep) {
				list.addElement(str.substring(start, i));
				start = i+1;
			}
		}
		// The tail after the last separator is always added. So "a,,b" split at ',' gives {"a",
		// "", "b"}, a trailing separator gives an empty last entry, and an empty string gives one
		// empty entry.
		list.addElement(str.substring(start));
		String[] res = new String[list.size()];
		list.copyInto(res);
		return res;
	}
	/**
	 * Split a text into lines of at most the given width. Existing line breaks are kept,
	 * longer lines are broken at the last blank, or hard if no blank exists.
	 */
	public static String[] splitString(String str, int width) {
		if (str == null)
			return null;
		if (width < 1)
			width = 1;
		String[] paragraph = splitString(str, '\n');
		Vector list = new Vector();
		for (int p=0; p<paragraph.length; p++) {
			String line = paragraph[p];
			while (line.length() > width) {
				// The search includes index width itself. A blank exactly at width gives a first
				// part of exactly width characters, and the blank is dropped.
				int cut = line.lastIndexOf(' ', width);
				// A blank at index 0 would only produce an empty line, so it is treated like no
				// blank and the line is cut hard at width.
				if (cut <= 0) {
					list.addElement(line.substring(0, width));
					line = line.substring(width);
				} else {
					list.addElement(line.substring(0, cut));
					// Only the blank at cut is skipped; further blanks stay at the start of the
					// next piece.
					line = line.substring(cut+1);
				}
			}
			// The rest has at most width characters. An empty paragraph still gives an empty line,
			// so blank lines survive.
			list.addElement(line);
		}
		String[] res = new String[list.size()];
		list.copyInto(res);
		return res;
	}
	/** Replace all occurrences of a substring. */
	public static String replace(String str, String oldStr, String newStr) {
		// An empty oldStr returns the string unchanged; String.replace would insert newStr between
		// every character.
		if (str == null || oldStr == null || oldStr.length() == 0)
			return str;
		return str.replace(oldStr, newStr==null ? "" : newStr);
	}
	/** Join strings, putting the separator between each two. */
	public static String mergeStrings(String[] str, String sep) {
		if (str == null)
			return null;
		StringBuffer sb = new StringBuffer();
		for (int i=0; i<str.length; i++) {
			// A null separator simply concatenates. Null entries are appended as the text "null".
			if (i > 0 && sep != null)
				sb.append(sep);
			sb.append(str[i]);
		}
		return sb.toString();
	}
	/**
	 * Get the text between the first open bracket and its matching close bracket,
	 * without the brackets. Returns null if there is no complete bracket.
	 */
	public static String bracketedString(String str, char open, char close) {
		if (str == null)
			return null;
		int start = str.indexOf(open);
		if (start < 0)
			return null;
		// Depth counts nested pairs from the first open bracket, e.g. "f(a(b)c)d" gives "a(b)c".
		// Unbalanced text ends the loop and gives null.
		int depth = 0;
		for (int i=start; i<str.length(); i++) {
			char c = str.charAt(i);
			if (c == open) {
				depth++;
			} else if (c == close) {
				depth--;
				if (depth == 0)
					return str.substring(start+1, i);
			}
		}
		return null;
	}
	/** Integer right aligned in a field of given width. */
	public static String intToString(int value, int width) {
		String s = String.valueOf(value);
		StringBuffer sb = new StringBuffer();
		// A value wider than width is not cut: intToString(12345, 3) gives "12345", and
		// intToString(-7, 4) gives "  -7".
		for (int i=s.length(); i<width; i++)
			sb.append(' ');
		return sb.append(s).toString();
	}
	/**
	 * Double in fixed exponential format of width digits+7, e.g. for digits=5
	 * a field of 12 characters as " 1.23450E+00".
	 */
	public static String doubleToString(double value, int digits) {
		// The width is sign, leading digit, point, digits, 'E', exponent sign and two exponent
		// digits, that is digits+7. A three digit exponent such as 1E+100 widens the field.
		// Locale.US keeps the decimal point.
		return String.format(Locale.US, "%"+(digits+7)+"."+digits+"E", new Object[] {Double.valueOf(value)});
	}
	/** Double as string, with float precision if m_bConvertDoubleToFloat is set. */
	public static String toString(double value) {
		if (m_bConvertDoubleToFloat)
			return String.valueOf((float)value);
		return String.valueOf(value);
	}
	/** Float as string. */
	public static String toString(float value) {
		return String.valueOf(value);
	}
	/**
	 * Double rounded to at most the given number of digits after the point;
	 * trailing zeros are dropped.
	 */
	public static String toString(double value, int digits) {
		if (Double.isNaN(value) || Double.isInfinite(value))
			return String.valueOf(value);
		if (digits < 0)
			digits = 0;
		// Locale.US keeps '.' as separator, which the trimming below relies on.
		String s = String.format(Locale.US, "%."+digits+"f", new Object[] {Double.valueOf(value)});
		// Zeros are only trimmed after a point, so "100" with digits 0 stays "100". For example
		// 2.5 with 3 digits gives "2.500", then "2.5"; 3.0001 with 2 digits gives "3.00", then
		// "3".
		if (s.indexOf('.') >= 0) {
			int end = s.length();
			while (s.charAt(end-1) == '0')
				end--;
			if (s.charAt(end-1) == '.')
				end--;
			s = s.substring(0, end);
		}
		// A small negative value rounds to "-0.00", which the trimming turns into "-0".
		if (s.equals("-0"))
			s = "0";
		return s;
	}
	/**
	 * Array of doubles as string.
	 * @param	bBlankSeparated	if true then entries are separated by blanks only, else as "{a, b, c}"
	 * @param	bFullPrecision	if false then entries are written with float precision
	 */
	public static String toString(double[] data, boolean bBlankSeparated, boolean bFullPrecision) {
		if (data == null)
			return null;
		StringBuffer sb = new StringBuffer();
		if (!bBlankSeparated)
			sb.append('{');
		for (int i=0; i<data.length; i++) {
			if (i > 0)
				sb.append(bBlankSeparated ? " " : ", ");
			sb.append(bFullPrecision ? String.valueOf(data[i]) : String.valueOf((float)data[i]));
		}
		if (!bBlankSeparated)
			sb.append('}');
		return sb.toString();
	}
	/** Deep copy of a string matrix. */
	public static String[][] clone(String[][] str) {
		if (str == null)
			return null;
		String[][] res = new String[str.length][];
		for (int i=0; i<str.length; i++)
			res[i] = str[i]==null ? null : (String[])str[i].clone();
		return res;
	}
}
