/*
 * Checks the cipher tools. The simple letter and ASCII ciphers must decrypt what they encrypt. The
 * RSA panel must make keys at each offered size, compute exactly in its mini-calculator, factor
 * small moduli back and round-trip a message. Private fields and the private processText method
 * are reached by reflection, so renaming them breaks these tests. The alphabet chosen with cp.go
 * stays in force for the ciphers opened after it.
 */
package coding;

import static org.junit.Assert.*;

import java.awt.Component;
import java.awt.Container;
import java.awt.TextArea;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.math.BigInteger;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JSlider;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.Test;

import Utilities.Custom;

public class CodePanelTest {
	private static Object get(Object o, String name) throws Exception {
		// Only fields declared on the object's own class are found, not inherited ones.
		Field f = o.getClass().getDeclaredField(name);
		f.setAccessible(true);
		return f.get(o);
	}

	private static Custom open(CodePanel cp) {
		Custom frame = new Custom(cp, "codes");
		cp.setMenuTool(frame);
		return frame;
	}

	/** Types into the input (or output) area of the cipher and returns the other area's text. */
	private static String code(SimpleCode sc, boolean in, String text) throws Exception {
		((TextArea) get(sc, in ? "inText" : "outText")).setText(text);
		Method m = SimpleCode.class.getDeclaredMethod("processText", boolean.class);
		m.setAccessible(true);
		// Passing true encrypts the input area into the output area; passing false decrypts the
		// output area back into the input area.
		m.invoke(sc, in);
		return ((TextArea) get(sc, in ? "outText" : "inText")).getText();
	}

	@Test
	public void caesarAffineAndMatrixCiphersDecryptBack() throws Exception {
		CodePanel cp = new CodePanel();
		Custom frame = open(cp);
		try {
			cp.go(201, "letters");
			int[][] forms = { { 211, 1, 3 }, { 212, 5, 8 }, { 214, 1, 20 } };
			// With 1 and 3, each letter moves three places, H to K; with 5 and 8, H (7) becomes 5
			// · 7 + 8 = 43, and 43 mod 26 = 17 gives R. Spaces and lower case do not survive.
			String[] expected = { "KHOORZRUOG", "RCLLAOAPLX", "BYFFIQILFX" };
			for (int k = 0; k < forms.length; k++) {
				cp.go(forms[k][0], null);
				SimpleCode sc = (SimpleCode) cp.getComponent(0);
				((JSlider) get(sc, "parmA")).setValue(forms[k][1]);
				((JSlider) get(sc, "parmB")).setValue(forms[k][2]);
				String secret = code(sc, true, "Hello World");
				assertEquals(expected[k], secret);
				assertEquals("HELLOWORLD", code(sc, false, secret));
			}
			cp.go(204, "ascii"); // printable ASCII, 95 characters
			cp.go(211, null);
			SimpleCode ascii = (SimpleCode) cp.getComponent(0);
			((JSlider) get(ascii, "parmB")).setValue(5);
			// Over the 95 characters, a shift of 5 keeps case and spaces: H (72) becomes M (77)
			// and space (32) becomes % (37).
			assertEquals("Mn%&", code(ascii, true, "Hi !"));
			assertEquals("Hi !", code(ascii, false, "Mn%&"));
			cp.go(201, "letters");
			// m = 2 shares a factor with 26, so the affine code warns that it cannot be undone
			cp.go(212, null);
			SimpleCode sc = (SimpleCode) cp.getComponent(0);
			((JSlider) get(sc, "parmA")).setValue(2);
			assertTrue(((javax.swing.JLabel) get(sc, "message")).getText().startsWith("Warning"));
		} finally {
			frame.dispose();
		}
	}

	private static void click(final JButton b) throws Exception {
		// Waits until the click's listeners have finished on the event thread.
		SwingUtilities.invokeAndWait(() -> b.doClick());
	}

	private static String calc(RSAPanels rsa, String expr) throws Exception {
		final JTextField in = ((JTextField[]) get(rsa, "mcInput"))[0];
		SwingUtilities.invokeAndWait(() -> {
			in.setText(expr);
			// Posting the action event evaluates the expression as Enter would; the result is read
			// from the first output area.
			in.postActionEvent();
		});
		return ((TextArea[]) get(rsa, "mcOutput"))[0].getText();
	}

	@Test
	public void rsaKeysAtEverySizeEncryptDecryptAndCalculateExactly() throws Exception {
		CodePanel cp = new CodePanel();
		Custom frame = open(cp);
		try {
			cp.go(201, "letters");
			cp.go(215, "rsa");
			JButton pq = null;
			for (Component c : all(cp))
				if (c instanceof JButton && "Generate p and q".equals(((JButton) c).getText())) pq = (JButton) c;
			// The button's first listener is the RSA panel itself, which holds every field read
			// below.
			RSAPanels rsa = (RSAPanels) pq.getActionListeners()[0];
			JComboBox size = (JComboBox) get(rsa, "pqSize");
			for (int s = 0; s < size.getItemCount(); s++) {
				size.setSelectedIndex(s);
				click(pq);
				click((JButton) get(rsa, "edButton"));
				BigInteger p = new BigInteger(((JTextField) get(rsa, "pText")).getText());
				BigInteger q = new BigInteger(((JTextField) get(rsa, "qText")).getText());
				BigInteger n = p.multiply(q);
				assertEquals(n.toString(), ((JTextField[]) get(rsa, "nText"))[0].getText());
				// the mini-calculator keeps every digit, also above 2^53
				assertEquals(n.toString(), calc(rsa, "p*q"));
				// ans stands for the last result, so this gives n + 1.
				assertEquals(n.add(BigInteger.ONE).toString(), calc(rsa, "ans+1"));
				assertEquals(n.mod(p.add(BigInteger.ONE)).toString(), calc(rsa, "n mod (p+1)"));
				assertEquals("1", calc(rsa, "e*d mod r"));
				if (s < 3) { // jscl factors these sizes within seconds
					((JTextField) get(rsa, "pText")).setText("");
					click((JButton) get(rsa, "factorButton"));
					// Waits up to 300 × 50 ms for the factorThread field to clear.
					for (int i = 0; i < 300 && get(rsa, "factorThread") != null; i++) Thread.sleep(50);
					assertEquals(p.toString(), ((JTextField) get(rsa, "pText")).getText());
					assertEquals(q.toString(), ((JTextField) get(rsa, "qText")).getText());
				}
				((TextArea[]) get(rsa, "plainTextArea"))[1].setText("Hi There");
				click((JButton) get(rsa, "encryptButton"));
				click((JButton) get(rsa, "decryptButton"));
				// Letters come back in upper case with the space dropped.
				assertEquals("HITHERE", ((TextArea[]) get(rsa, "plainTextArea"))[2].getText());
			}
			// The key made in the loop's last pass is reused with the number alphabet.
			cp.go(200, "numbers"); // digits stand for themselves
			((TextArea[]) get(rsa, "plainTextArea"))[1].setText("2024");
			click((JButton) get(rsa, "encryptButton"));
			click((JButton) get(rsa, "decryptButton"));
			assertEquals("2024", ((TextArea[]) get(rsa, "plainTextArea"))[2].getText());
		} finally {
			frame.dispose();
		}
	}

	private static java.util.List<Component> all(Container c) {
		java.util.List<Component> l = new java.util.ArrayList<Component>();
		for (Component k : c.getComponents()) {
			l.add(k);
			if (k instanceof Container) l.addAll(all((Container) k));
		}
		return l;
	}
}
