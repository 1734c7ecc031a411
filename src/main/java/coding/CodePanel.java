/*
 * Swing panel that shows one cipher view at a time and holds a static alphabet setting, shared by
 * every instance, that converts text to digit strings and back. go either switches that alphabet
 * and updates the menu check marks through tool, or replaces the panel's single child with a
 * SimpleCode view or a tabbed RSA view. setMenuTool must be called before go receives an alphabet
 * action, because that branch dereferences tool.
 */
package coding;

import Utilities.ActionInterface;
import Utilities.Custom;

import java.awt.GridLayout;
import java.math.BigInteger;

import javax.swing.JPanel;
import javax.swing.JTabbedPane;

public class CodePanel extends JPanel
	implements ActionInterface
{
	/**
	 * These alphabet ids are contiguous from NUMBERS to ASCII, which lets go loop over all of them
	 * to clear their menu states.
	 */
	private static final int
		NUMBERS = 200,
		LETTERS = 201,
		LETTERSX = 202,
		ALPHA = 203,
		ASCII = 204;
	public static final int
		ROT13 = 210,
		CEASAR = 211,
		AFFINE = 212,
		SUB = 213,
		MATRIX = 214;
	private static final int RSA = 215;

	/**
	 * Current alphabet, read by every static conversion method and changed only by go; it starts
	 * as LETTERS.
	 */
	private static int encode = LETTERS;
	private static boolean byChar = false;
	protected Custom tool = null;

	/* Constructor */
	public CodePanel()
	{
		super(new GridLayout(1,1));
		add(new SimpleCode(ROT13));
	}

	/* Method setMenuTool */
	public void setMenuTool(Custom tool)
	{
		this.tool = tool;
	}

	/* Methods to encode and decode */
	public static int getCharacterCount()
	{
		// Size of the current alphabet, or 0 when encode holds an unknown id.
		switch(encode)
		{
		case NUMBERS:
			return 10;
		case LETTERS:
			return 26;
		case LETTERSX:
			return 27;
		case ALPHA:
			return 36;
		case ASCII:
			return 95;
		default:
			return 0;
		}
	}

	public static char getCharacter(int n)
	{
		switch(encode)
		{
		case NUMBERS:
			return (char)(48+n);
		case LETTERS:
			return (char)(65+n);
		case LETTERSX:
			// LETTERSX puts space at 0 and shifts each letter up by one, so n=1 gives 'A'.
			if (n == 0) return ' ';
			return (char)(65+n-1);
		case ALPHA:
			return Character.forDigit(n,36);
		case ASCII:
			return (char)(32+n);
		default:
			return 0;
		}
	}

	/**
	 * Returns -1 for characters outside the current alphabet.
	 */
	public static int getIntegerFor(char c)
	{
		switch(encode)
		{
		case NUMBERS:
			if (c >= '0' && c <= '9')
				return c-'0';
			break;
		case LETTERS:
			if (Character.isLetter(c))
                return Character.toUpperCase(c)-'A';
            break;
		case LETTERSX:
			if (c == ' ') return 0;
			if (Character.isLetter(c))
				return Character.toUpperCase(c)-'A'+1;
			break;
		case ALPHA:
			if (Character.isLetterOrDigit(c))
				return Character.digit(c,36);
			break;
		case ASCII:
			if (c >= 32 && c < 127)
				return c-32;
			break;
		default:
			break;
		}
		return -1;
	}

	public static String encodeString(String in)
	{
		/* Convert to a String of digits */
		if (encode == ASCII)
			return in.length() == 0 ? "" : new BigInteger(in.getBytes()).toString();

		String out = "";
		for (int i=0; i<in.length(); i++)
		{
			char c = in.charAt(i);
			switch(encode)
			{
			case NUMBERS:
				if (Character.isDigit(c))
					out += c;
				break;
			case LETTERS:
			case LETTERSX:
				if (Character.isLetter(c))
				{
					int d = Character.toUpperCase(c)-'A'+(encode==LETTERSX?1:0);
					// Each symbol becomes exactly two digits, zero-padded, so 'c' gives "02" in
					// LETTERS and "03" in LETTERSX.
					if (d<10) out += "0"+d;
					else out += d;
				}
				else if (encode == LETTERSX && c == ' ')
					out += "00";
				break;
			case ALPHA:
				if (Character.isLetterOrDigit(c))
				{
					int d = Character.digit(c,36);
					if (d<10) out += "0"+d;
					else out += d;
				}
				break;
			}
		}
		return out;
	}

	public static String decodeString(String in)
	{
		/* Convert to a String of Characters */
		if (encode == ASCII)
			return new String(new BigInteger(in).toByteArray());
		// Digits encode as themselves, one character each.
		if (encode == NUMBERS)
			return in;
		// A leading zero restores pair alignment for odd-length input, so in LETTERS "102" becomes
		// "0102" and decodes to "BC".
		if ((in.length() & 1) == 1) in = "0"+in;
		String out = "";
		for (int i=0; i+1<in.length(); i+=2)
		{
			char c = in.charAt(i);
			int d;
			switch(encode)
			{
			case NUMBERS:
				out += c;
				break;
			case LETTERS:
			case LETTERSX:
				// Each two-digit pair is read back as one symbol value.
				d = Integer.parseInt(in.substring(i,i+2));
				if (encode == LETTERSX && d==0)
					out+=" ";
				else
					out += (char)('A'+d-(encode==LETTERSX?1:0));
				break;
			case ALPHA:
				d = Integer.parseInt(in.substring(i,i+2));
				out += Character.forDigit(d,36);
				break;
			default:
				break;
			}
		}
		return out;
	}

	/* Method go */
	public void go(int act, String name)
	{
		switch(act)
		{
		case NUMBERS:
		case LETTERS:
		case LETTERSX:
		case ALPHA:
		case ASCII:
			encode = act;
			// All five alphabet menu entries are cleared before the chosen one is checked.
			for (int i=CodePanel.NUMBERS; i<=CodePanel.ASCII; i++)
				tool.menuTool.setState(i,false);
			tool.menuTool.setState(act,true);
			break;
        case ROT13:
		case CEASAR:
		case AFFINE:
		case SUB:
        case MATRIX:
            // The single child is swapped in place, and revalidate and repaint make the change
            // show on a visible panel.
            removeAll();
            add(new SimpleCode(act));
            revalidate();
            repaint();
            break;
		case RSA:
			removeAll();
			JTabbedPane jtp = new JTabbedPane();
			// All three tabs come from one RSAPanels instance.
			RSAPanels rsa = new RSAPanels();
			jtp.add("Construct",rsa.getPanel(RSAPanels.CONSTRUCT));
			jtp.add("Encrypt",rsa.getPanel(RSAPanels.ENCRYPT));
			jtp.add("Decrypt",rsa.getPanel(RSAPanels.DECRYPT));
			add(jtp);
			revalidate();
			repaint();
			break;
		default:
			break;
		}
	}
}
