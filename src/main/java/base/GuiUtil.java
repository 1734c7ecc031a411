/*
 * Static styling helpers for the Swing and AWT panels: color constants, a gray-shade generator,
 * blue line, titled and bevel borders, and fonts derived from a given font. Each font helper
 * builds a new Font from the given font's name, style and size, so the argument is not modified.
 * One text-field helper cuts a displayed number back to its whole part.
 */
package base;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;

import javax.swing.BorderFactory;
import javax.swing.JTextField;
import javax.swing.border.BevelBorder;
import javax.swing.border.Border;
import javax.swing.border.TitledBorder;

public class GuiUtil {

	public static Color LIGHT_BLUE = new Color(218, 242, 255);
	public static Color PRETTY_BLUE = new Color(127, 127, 255);
	public static Color BOOK_BLUE = new Color(127, 153, 255);
	public static Color PALE_YELLOW = new Color(255, 255, 201);
	public static Color LIGHT_BLUE_TRANSP = new Color(218, 242, 255, 68);
	public static Color RED_TRANSP = new Color(255, 131, 135, 68);
	/**
	 * Both grays go through shadeOfGray, which has only 16 levels; .1 and .08 both land on hex
	 * digit d, giving 0xDDDDDD.
	 */
	public static Color LIGHT_GRAY = shadeOfGray(.1);
	public static Color FAINT_GRAY = shadeOfGray(.08);
	public static Color DARK_BLUE = Color.blue.darker();
	public static Color DARK_RED = Color.red.darker();

	// percent is the darkness: 0 gives white, 1 gives black
	public static Color shadeOfGray(double percent) {
		// Darkness outside 0..1 is clamped before being inverted into brightness.
		if(percent > 1)
			percent = 1;
		if (percent < 0)
			percent = 0;
		percent = 1 - percent;
		// Brightness is cut to one hex digit 0..15 and repeated six times so red, green and blue
		// match; e.g. percent .5 gives 7.5, truncated to 7, so "777777".
		int num = (int)(percent * 15);
		String hexDigit = Integer.toHexString(num);
		String color = "";
		for(int i=0; i<6; i++)
			color += hexDigit;
		return new Color(Integer.parseInt(color, 16));
	}
	
	public GuiUtil() {
		super();
	}
	
	public static Border createBlueTitledBorder(String title, Font f) {
		// The title font keeps the given name and size but is forced to bold.
		f = new Font(f.getName(),Font.BOLD, f.getSize());
		Border lineborder = BorderFactory.createLineBorder(Color.blue.darker().darker());
		return BorderFactory.createTitledBorder(lineborder,title,TitledBorder.DEFAULT_JUSTIFICATION,
				TitledBorder.DEFAULT_POSITION,f,Color.BLACK);
	}
		
	public static Border createBevelBorder() {
		return BorderFactory.createBevelBorder(BevelBorder. RAISED, Color.blue.darker().darker(),Color.blue);
	}

	public static Border createBlueUntitledBorder() {
		return BorderFactory.createLineBorder(Color.blue.darker().darker());
	}

	public static Font makeSmallFont(Font f) {
		return new Font(f.getName(),f.getStyle(), f.getSize() - 2);
	}
	
	public static Font createBoldItalicFont() {
		return  new Font("Helvetica",Font.BOLD | Font.ITALIC,12);
	}

	public static Font makeLargeFont(Font f) {
		return new Font(f.getName(),f.getStyle(), f.getSize() + 2);
	}
	
	public static Font makeVeryLargeFont(Font f) {
		return new Font(f.getName(),f.getStyle(), f.getSize() + 4);
	}

	public static Font makeBoldFont(Font f) {
		return new Font(f.getName(),Font.BOLD, f.getSize());
	}

	public static Font makeBoldAndItalicFont(Font f) {
		return new Font(f.getName(),Font.BOLD|Font.ITALIC, f.getSize());
	}

	public static void setFontColor(Component c, Color color) {
		c.setForeground(color);
	}
	
	public static void adjustTextFieldDisplay(JTextField tf) {
		String text = tf.getText();
		int pos = -1;
		// Truncates rather than rounds: "12.7" becomes "12"; text without a dot is left untouched.
		if((pos = text.indexOf(".")) > -1) {
			text = text.substring(0,pos);
			tf.setText(text);
		}
	}
}
