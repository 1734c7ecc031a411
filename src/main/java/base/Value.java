/*
 * Pairs a BigDecimal with the JTextField that shows it. Each setVal stores the number and rewrites
 * the field, as a whole number or, with dontRound, to one decimal; updateVal parses the field text
 * back through setVal(String), keeping value and text in step both ways.
 */
package base;

import java.awt.Color;
import java.math.BigDecimal;

import javax.swing.BorderFactory;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.border.Border;

public class Value {
	
	private int tfwidth = TriangleApplet.INITIAL_TF_WIDTH;
	private BigDecimal val;
	private JTextField textField;
	private Border oldBorder = null;
public boolean dontRound = false;
	public Value(boolean dr) {
		dontRound = dr;
		textField = new JTextField(tfwidth);
	}

	public Value(BigDecimal val,boolean dr) {
	    this(dr);
	    setVal(val);
	}
	
	public boolean hasValue() {
		return val != null;
	}
	
	public void setVal(BigDecimal val) {
		this.val = val;
		updateText();
	}

	public void setVal(int val){
		this.val = new BigDecimal(val);
		updateText();
	}
	
	public void setVal(double val) {
		this.val = new BigDecimal(val);
		updateText();
	}
	
	public void setVal(String val) {
		// Blank or null text clears the field and stores ZERO, so hasValue stays true; non-numeric
		// text makes the BigDecimal constructor throw NumberFormatException.
		if(val == null || val.trim().equals(""))
			clearText();
		else
			setVal(new BigDecimal(val));
	}
	 
	public void clearText() {
		textField.setText("");
		val = MathUtil.ZERO;
	}
	
	private void updateText() {
          if(dontRound) {
	          // show one decimal place
	          BigDecimal nv = val.movePointRight(1);
	          int v = MathUtil.round(nv);
	          textField.setText("" + (v/10.0));
          }else
		textField.setText("" + displayValue());         
	}

	public void updateVal() {
		setVal(textField.getText());
	}

	public int displayValue() {
		if(val == null)
			return -1;
		return MathUtil.round(val);
	}
	
	public BigDecimal getVal() {
		return val;
	}
	
	public String getText() {
		return textField.getText();
	}
	
	public void setEditable(boolean b) {
		textField.setEditable(b);
		if(b) {
			if(oldBorder != null)
			    textField.setBorder(oldBorder);
		}else {
		    // The current border is saved before an empty one replaces it, and restored when the
		    // field becomes editable again.
		    oldBorder = textField.getBorder();
		    textField.setBorder(BorderFactory.createEmptyBorder());
		}
	}

	public void setBackground(Color c) {
		textField.setBackground(c);
	}
	
	public JTextField getTextField(JPanel p) {
		return textField;
	}
	public static void main(String[] args) {
		Value value = new Value(false);
		value.val = new BigDecimal(4 + Math.sin(1));
		System.out.println(value.val);
		System.out.println(value.val.unscaledValue());
		System.out.println(value.val.scale());
		System.out.println(MathUtil.round(value.val));
    	
    	System.out.println((new BigDecimal(2).add(new BigDecimal(3)).multiply(new BigDecimal(4))));
	}
}
