/*
 * Builds one editable row per expression of a PuFunction, each with a signature label and a text
 * field, and writes edited text back into the function, followed by func.update(func) so its
 * listeners refresh.
 */
package CyviZo.util;

import java.awt.Label;
import java.awt.TextField;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;

import jv.function.PuFunction;
import jv.object.PsPanel;
import jv.objectGui.PsSlotLayout;

/**
 * A simple inspector to edit the expressions of a PuFunction.
 */

public class PuFunc_IP extends PsPanel 
implements ActionListener, FocusListener {

  protected PsPanel[] inputs;						   
  protected TextField[] texts;						   
  protected PuFunction func;
  protected int numfunc;

  /** Constructor
   */
  public PuFunc_IP(PuFunction function) {
    func=function;
    numfunc=func.getNumFunctions();
    inputs=new PsPanel[numfunc];
    texts=new TextField[numfunc];
    
    StringBuffer explabel=new StringBuffer();
    
    for (int j=0;j<numfunc;++j) {
      inputs[j]=new PsPanel(new PsSlotLayout(3));
      // The buffer is reused for each row, so it is emptied first; for expression name f and
      // variables x and y the label reads f(x,y).
      explabel.setLength(0);
      explabel.append(func.getExpressionName(j));
      explabel.append("(");
      for (int i=0;i<func.getNumVariables();++i) {
        if (i!=0) explabel.append(",");
        explabel.append(func.getVariables()[i]);
      }
      explabel.append(")");
      inputs[j].add("1",new Label(explabel.toString()));
      texts[j]=new TextField(func.getExpression(j));
      texts[j].addActionListener(this);
      texts[j].addFocusListener(this);
      inputs[j].add("2",texts[j]);
      
      add(inputs[j]);
    }
  }
  
 /** Action performed for TextField
   * @param event Action Event
   */
 public void actionPerformed(ActionEvent event) {
   Object source = event.getSource();
   // Pressing Enter always commits the field, even when its text is unchanged.
   for (int i=0;i<numfunc;++i) {
	 if (source == texts[i]) {
      func.setExpression(i,texts[i].getText());
      func.update(func);
    }
   }
 }
 
 public void focusGained(java.awt.event.FocusEvent e) {
 	
 }
  
  public void focusLost(java.awt.event.FocusEvent event) {
 	Object source=event.getSource();
 	for (int i=0;i<numfunc;++i) {
	  if (source == texts[i]) {
		// Losing focus commits only changed text, so moving focus through the fields does not
		// trigger needless updates.
		if (!texts[i].getText().equals(func.getExpression(i))) {
   	      func.setExpression(i,texts[i].getText());
   	      func.update(func);
		}
	  }
	}
  }
}
