/*
 * Keeps a history tree whose top-level nodes are entered commands and whose children are their
 * results. recordCommand and recordError add entries, and getAnswer and getCurrentSelection read
 * them back. Double and approximate values are drawn to images once, when recorded, and stored in
 * a ResultPair, so the renderer reuses the icon and getAnswer can return the plain value. go
 * handles action 1 and passes every other action to the owning CASFrame.
 */
package CAS;

import Spreadsheet.CellRecreator;

import Utilities.ActionInterface;
import Utilities.DynamicTree;

import telraZo.CPMP;

import java.awt.Color;
import java.awt.Component;
import java.util.Enumeration;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JScrollPane;
import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

import parser.CompiledExpression;
import parser.CompiledFunction;
import parser.ResultInterface;
import parser.SymbolicInterpreter;
import parser.node.ExpressionNode;

/**
 * The history pane lists a history of the commands entered
 * and the resulting formatted expression, and (if symbolic) the
 * approximation value. A call of clear clears the entire history
 * without affecting any stored values.
 */
public class Commands extends DynamicTree implements ActionInterface, ResultInterface {
    /**
     * Supplies the display and formatter used to draw results and receives forwarded actions.
     */
    private CASFrame ai;
    private static final String DEFAULT_NAME = "CAS\n";
    private static final Color text = Color.blue;
    private static final Color exact = Color.black;
    /**
     * Row colours in MyRenderer: blue for commands and plain text, black for exact numbers, green
     * for Double values.
     */
    private static final Color approx = CPMP.cpmpGreen;
    private CellRecreator recreator;
    
	/**
	 * Pairs a recorded value with its pre-drawn image; toString yields the value's text.
	 */
	private class ResultPair {
		Object result;
		ImageIcon image;
		public ResultPair(Object r, ImageIcon i) {
		    result = r;
		    image = i;
		}
		public String toString() {return result.toString();}
	}
	
	private class CommandPair {
	
	}

    /**
     * Create a history list
     * @param ai
     * @param syn
     */
    public Commands(CASFrame ai, SymbolicInterpreter syn) {
        scrollPane.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_ALWAYS);
        this.ai = ai;
        tree.getSelectionModel().setSelectionMode(
            TreeSelectionModel.CONTIGUOUS_TREE_SELECTION);
        tree.setRootVisible(false);
        tree.setEditable(false);
        tree.putClientProperty("JTree.lineStyle", "Angled");
        MyRenderer myRenderer = new MyRenderer();
        tree.setCellRenderer(myRenderer);
        // A row height of 0 lets each row take its renderer's height, so image rows fit.
        tree.setRowHeight(0);
        setName("CAS\n");
        recreator = new CellRecreator(null, syn.syntax);
    }

	public boolean myEditCheck(TreePath path) {return false;}
    
    public void fireDataChanged(boolean isResultRow) {    	
    }
    
    public void fireStructureChanged() {
    }

    /**
     * Clears any content in the list
     */
    public void clear() {
        super.clear();
    }
    /**
     * Adds a final command to the list
     * @param c The command
     * @param r The result
     */
    public void recordCommand(String c, Object r){
        recordCommand(c, r, null);
    }
    /**
     * Add a final command to the list
     * @param command The command entered
     * @param result The symbolic result (if any)
     * @param a The approximate result (if any)
     */
    public void recordCommand(String command, Object result, Object a) {
        // The result is added before the approximation, matching getAnswer, which reads child 0
        // and child 1.
        addRootChild(command);
        if (result != null) {
            if (result instanceof Double) {
            	ImageIcon newIcon = new ImageIcon(ai.display.createImage(ai,ai.computer.formatter.nodeToString(result), approx));
            	addObject(new ResultPair(result, newIcon));
            } else {
            	addObject(result);
        	}
        }
        // Now add the approximation
        if (a != null) {
        	if ((a instanceof ExpressionNode) || (a instanceof Double)) {
            	ImageIcon newIcon = new ImageIcon(ai.display.createImage(ai,ai.computer.formatter.nodeToString(a), approx));
            	addObject(new ResultPair(a, newIcon));
        	} else {
        		addObject(a);
        	}
            
                
        }
    }
    
    /**
     * A positive i counts back from the latest command (1 is the last); 0 or a negative i is the
     * absolute index -i, so -2 is the third command. With approx set and two children, the second
     * child is used. Compiled results come back as expression trees and ResultPairs as their plain
     * value.
     */
    public Object getAnswer(int i, boolean approx) {
    		Object result = null;
    		int count = rootNode.getChildCount();
    		DefaultMutableTreeNode reference = (DefaultMutableTreeNode)rootNode.getChildAt(i > 0 ? count-i : -i);
    		if (approx && (reference.getChildCount() > 1)) {
    			reference = (DefaultMutableTreeNode)reference.getChildAt(1);
    		} else {
    			reference = (DefaultMutableTreeNode)reference.getChildAt(0);
    		}
		if (reference == null) return null;
    		result = reference.getUserObject();
    		if (result instanceof CompiledFunction) {
    			return ((CompiledFunction)result).getExpressionTree(); 
			} else if (result instanceof CompiledExpression) {
    			return ((CompiledExpression)result).getExpressionTree(); 
    		} else if (result instanceof ResultPair) {
    			return ((ResultPair)result).result;
    		}
    		return result;
    }
    
    public String getCurrentSelection() {
		DefaultMutableTreeNode c = getCurrentNode();
		Object value = c.getUserObject();
		return makeCommandString(value);
    }
    
    /**
     * Compiled functions, expressions and expression nodes are evaluated with the recreator to
     * give command text; any other value uses toString.
     */
    public String makeCommandString(Object value) {
    		if (value instanceof CompiledFunction) {
			return (String)((CompiledFunction)value).computeFunction(recreator, ((CompiledFunction)value).getParameters());
		} else if (value instanceof CompiledExpression) {
			return (String)((CompiledExpression)value).computeExpression(recreator);
		} else if (value instanceof ExpressionNode) {
			return ((ExpressionNode)value).computeExpression(recreator, null).toString();
		} 
		return value.toString();
    }
    
    public static String lastError;
    /**
     * Add a final command with syntax error to the list
     * @param error The error output
     * @param command The command entered
     */
    public void recordError(String error, String command) {
    		// Also stored in the static lastError, which all instances share.
    		lastError = error; 
        // A message containing "at index N" is split: the text before the space ahead of that
        // phrase becomes the prefix, and N is read as 1-based and clamped to the command length.
        // For example, "Bad token at index 5" with "1+2*)5" gives the rows "Bad token:  1+2*" and
        // ")5". The text after "at index " must parse as an int.
        int index = error.indexOf("at index ");
        if (index >= 0 && index < error.length()) {
            String prefix = error.substring(0, index-1) + ": ";
            index = Integer.parseInt(error.substring(index+"at index ".length()))-1;
            if (index < 0 || index > command.length())
                index = command.length();
            error = prefix;
        } else {
            // Without a position, the full message and whole command share one row.
            index = command.length();
        }
        addRootChild(command);
	    addObject(error + " " + command.substring(0, index));
        if (index < command.length())
            addObject(command.substring(index));            
    }
    
    public JTree getTree() {
    		return tree;
    }
    
    public String toString() {
        String model = "# " + DEFAULT_NAME;
        // Writes only the commands, one per line after the "# CAS" header, and skips results; the
        // walk still meets top-level nodes in their original order.
        Enumeration e = rootNode.depthFirstEnumeration();
        while (e.hasMoreElements()) {
        	DefaultMutableTreeNode node = (DefaultMutableTreeNode)e.nextElement();
        	if (node.getParent() == rootNode) {
        		model += node.getUserObject() + "\n";
        	}
        }
        return model;
	}
    
    
	class MyRenderer extends DefaultTreeCellRenderer {

		public MyRenderer() {
			super();
		}

		public Component getTreeCellRendererComponent(JTree tree, Object value,
				boolean sel, boolean expanded, boolean leaf, int row,
				boolean hasFocus) {
			
			// This is normally all that this class does.
			super.getTreeCellRendererComponent(tree, value, sel, expanded, leaf,
					row, hasFocus);
			
			if (value instanceof DefaultMutableTreeNode) {
			    setForeground(text);
				// Command rows keep blue text and lose any icon. Result rows are coloured by type,
				// and compiled results and ResultPairs are drawn from their displays.
				if (((DefaultMutableTreeNode)value).getParent() != rootNode) {
					Object result = ((DefaultMutableTreeNode)value).getUserObject();
					setIcon(null);

					// Change color here
       				if (result instanceof Double) {
       					setForeground(approx); 
       				} else if (result instanceof Number) {
       					setForeground(exact);
       				} 

					if ((result instanceof CompiledFunction) ||
					    (result instanceof CompiledExpression)) {
					    setText("");
						if (result instanceof CompiledFunction) {
							result = ((CompiledFunction)result).getDisplay(false);
							// getDisplay may return an ImagePanel, which gets the selection state,
							// an Icon shown alone, or a String shown as text.
							if (result instanceof CASFrame.ImagePanel)
							    ((CASFrame.ImagePanel)result).setSelected(sel);
							if (result instanceof Icon) 
							    setIcon((Icon)result);
							else 
							    setText((String) result);
						} else if (result instanceof CompiledExpression) {
							result = ((CompiledExpression)result).getDisplay(false);
							if (result instanceof CASFrame.ImagePanel)
							    ((CASFrame.ImagePanel)result).setSelected(sel);
						    if (result instanceof Icon) 
							    setIcon((Icon) result);
						    else
							    setText((String)result);
						}
					} else if (result instanceof ResultPair) {
						result = ((ResultPair)result).image;
					   setIcon((ImageIcon) result);
					   setText("");
					}                    
				}   else {
				    setIcon(null);
				}

			}
			return this;
		}
	}

	/**
     * Process menu/tool/button actions
     * @param act action key
     * @param name command name
     */
    public void go(int act, String name) {
        switch (act) {
        case 1:
            repaint();
            fireStructureChanged();
            break;
        default:
            ai.go(act, name);
            break;
        }
    }
}
