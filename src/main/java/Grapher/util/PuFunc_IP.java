/*
 * Shows one row per expression of a PuFunction, each with a label naming the expression and its
 * variables and a text field holding the expression. Committing a field writes its text back with
 * setExpression and then calls the function's update.
 */
package Grapher.util;

import java.awt.Label;
import java.awt.TextField;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;

import jv.function.PuFunction;
import jv.object.PsPanel;
import jv.objectGui.PsSlotLayout;

public class PuFunc_IP extends PsPanel implements ActionListener, FocusListener{

	protected PsPanel[] inputs;
	protected TextField[] texts;
	protected PuFunction func;
	protected int numfunc;

	public PuFunc_IP(PuFunction function){
		super();
		func = function;
		numfunc = func.getNumFunctions();
		inputs = new PsPanel[numfunc];
		texts = new TextField[numfunc];
		// Cleared with setLength(0) and reused for each row; expression name "f" with variables x
		// and y yields "f(x,y)".
		StringBuffer explabel = new StringBuffer();
		for (int j=0; j<numfunc; j++){
			inputs[j] = new PsPanel(new PsSlotLayout(3));
			explabel.setLength(0);
			explabel.append(func.getExpressionName(j));
      			explabel.append("(");
			for(int i = 0; i < func.getNumVariables(); i++){
				if(i != 0) explabel.append(",");
				explabel.append(func.getVariables()[i]);
			}
			explabel.append(")");
			inputs[j].add("1",new Label(explabel.toString()));
			texts[j] = new TextField(func.getExpression(j));
			texts[j].addActionListener(this);
			texts[j].addFocusListener(this);
			inputs[j].add("2",texts[j]);
			add(inputs[j]);
		}
	}

	public void actionPerformed(ActionEvent event){
		Object source = event.getSource();
		for(int i=0;i<numfunc;i++){
			if (source == texts[i]){
				func.setExpression(i,texts[i].getText());
				func.update(func);
			}
		}
	}

	public void focusGained(FocusEvent e){};

	public void focusLost(FocusEvent event){
		Object source = event.getSource();
		for(int i=0;i<numfunc;i++){
			// Unlike Enter, losing focus commits only when the text differs from the stored
			// expression, so tabbing through fields triggers no update.
			if (source == texts[i] && !texts[i].getText().equals(func.getExpression(i))){
				func.setExpression(i,texts[i].getText());
				func.update(func);
			}
		}
	}
}
