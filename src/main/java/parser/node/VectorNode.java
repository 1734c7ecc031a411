package parser.node;

import Spreadsheet.CellRecreator;

import Utilities.MyNumber;

import java.util.Vector;

import parser.Interpreter;
import parser.Syntax;

/**
 * This class represents a vector or a matrix. 
 */
public class VectorNode implements ParameterizedNode {

    /**
     * The sequence of values of the vector/matrix (it can be cast into a <code>Vector</code>)
     */
    private Vector operands;
    
    /**
     * Build an empty matrix or vector
     */
    public VectorNode(){
    	operands = new Vector();
    }
    
    /**
     * Build a vector or a matrix based on the object <code>v</code>
     * @param v the sequence of values
     */
    public VectorNode(Vector v){
        operands = v;
    }

    /**
     * Build a vector of matrix with <code>m</code> rows and <code>n</code> columns
     * @param m the number of rows of the matrix
     * @param n the number of columns of the matrix
     */
    public VectorNode(int m, int n){
    	// Storage is column-major: each operand is one column holding m row entries, all starting
    	// as Long 0.
    	operands = new Vector(n);
    	Long zero = new Long(0);
        for(int i = 0; i < n; i++){
        	VectorNode colMat = new VectorNode();
        	for(int j = 0; j < m; j++)
        		colMat.addParameter(zero);
        	operands.addElement(colMat);
        }

    }

    public boolean equals(Object parameter) {
        if (parameter instanceof VectorNode) {
            VectorNode v = (VectorNode) parameter;
            return operands.equals(v.getOperands());
        } 
        return false;
    }

    /**
     * Add a simple object to the vector
     * @param parameter
     */
    public void addParameter(Object parameter) {
    	operands.addElement(parameter);
    }

    /**
     * Add a expression to the vector
     * @param parameter
     */
    public void addParameter(ExpressionNode parameter) {
    	operands.addElement(parameter);
    }
    
    public int getParameterCount() {
        return operands.size();
    }

    public Vector getOperands() {
        return operands;
    }
 
    /**
     * Get the i,j-element of a matrix (or the i-element of a vector)
     * @param i the row of the matrix (0 for vectors)
     * @param j the column of the matrix (the i-th position for vectors)
     * @return the i,j-element
     */
    public Object entry(int i, int j){
    	// Negative indices are not checked here; a negative j or i reaches elementAt and throws.
    	Object v = null;
    	if(j < operands.size()){
    		v = operands.elementAt(j);
    		// A non-vector operand counts as a one-row column, so it answers only for row 0.
    		if((i == 0) && (!(v instanceof VectorNode)))
    			return v;
    		if((v instanceof VectorNode) && (i < ((VectorNode)v).getParameterCount()))
    			return ((VectorNode)v).getOperands().elementAt(i);
    	}
    	return null;
    }

    /**
     * Set the i,j-element of a matrix (or the i-element of a vector) to the value <code>v</code>
     * @param v the value
     * @param i the row of the matrix (0 for vectors)
     * @param j the column of the matrix (the i-th position for vectors)
     */
    public void setEntry(Object v, int i, int j){
    	if(j >= 0 && j < operands.size()){
    		Object c = operands.elementAt(j);
    		if((i == 0) && (!(c instanceof VectorNode)))
    			operands.setElementAt(v,j);
    		else if((c instanceof VectorNode) && (i < ((VectorNode)c).getParameterCount()))
    			((VectorNode)c).getOperands().setElementAt(v,i);
    	}
    }

    /**
     * Get the i-th row of the vector/matrix
     * @param r the row to get
     * @return the i-th row (a matrix is returned if the current object has more than one column,
     * 		otherwise an element)
     */
    public Object row(int r){
        if(operands.size() > 0){
        	if(operands.size() > 1){
	        	VectorNode rv = new VectorNode();
	            for(int i = 0; i < operands.size(); i++)
	                rv.addParameter(entry(r,i));
	            return rv;
        	}else{
        		return entry(r,0);
        	}
        }
        return null;        
    }

    /**
     * Get the i-th column of the vector/matrix
     * @param c the column to get
     * @return the i-th column wrapped in a new vector (null if <code>c</code> is out of range)
     */
    public Object col(int c){
    	if(c >= 0 && c < operands.size()){
	        VectorNode cv = new VectorNode();
	        cv.addParameter(operands.elementAt(c));
	        return cv;
    	}
        return null;
    }
   
    
    /**
     * Calculate the inverse of the matrix
     * @param it an interpreter
     * @return the inverse of the matrix (an error could be thrown)
     */
    public Object inverse(Interpreter it){
    	// The inverse is built as the adjugate over the determinant. Each cofactor (i,j) is the
    	// determinant of a copy whose column j has its row i replaced by 1 and all other rows by
    	// 0, which equals the signed minor without any sign bookkeeping.
    	Vector d = dim();
    	if(d.size() > 0){
	    	int n = (Integer) d.elementAt(0);
	    	if(d.size() == 2 && (Integer) d.elementAt(1) == n){
				VectorNode matrix = new VectorNode();
				for(int j = 0; j < n; j++){
					VectorNode t = new VectorNode();
					for(int i = 0; i < n; i++){
						VectorNode m = new VectorNode();
						for(int j2 = 0; j2 < n; j2++){
							VectorNode t2 = new VectorNode();
							for(int i2 = 0; i2 < n; i2++)
								t2.addParameter((i2 == i) ? (new Long((j2 == j) ? 1 : 0)) : entry(i2,j2));
							m.addParameter(t2);
						}
						t.addParameter(m.det(it));
					}
					matrix.addParameter(t);
				}
				Object detr = det(it);
				// Only a numeric zero determinant is rejected; a symbolic determinant passes
				// through and the division is left to the interpreter.
				if((detr instanceof Number) && (((Number)detr).doubleValue() == 0))
					throw new IllegalArgumentException("Matrix is not invertible");
				// The cofactor matrix is stored column-major like every other VectorNode, so it is
				// transposed before division to give the adjugate.
				return it.getBinaryValue(parser.Syntax.DIVIDE,matrix.transpose(),detr);
	    	}else if(d.size() == 1 && n == 1)
	    		return Node.castParameter(it.getBinaryValue(parser.Syntax.DIVIDE,new Long(1),operands.elementAt(0)));
    	}
    	
    	return null;
    }    
    
    /* determinant of an m x m matrix */
    /**
     * Calculate the determinant of the matrix
     * @param it an interpreter
     * @return the determinant of the matrix (an error could be thrown)
     */
    public Object det(Interpreter it){
    	// Cofactor expansion along the first column, recursing on (n-1)x(n-1) minors; cost grows
    	// factorially with n.
    	Vector d = dim();
    	if(d.size() != 0 && d.size() <= 2){
	    	int m = (Integer) d.elementAt(0);
	    	int n = (d.size() == 2) ? (Integer) d.elementAt(1) : 1;    	
	
	    	if((m == n) && (n > 1)){
				Object a = new Long(0);
				for(int i = 0; i < n; i++){
					Object e = entry(i,0);
					VectorNode matrix = new VectorNode();
					for(int j = 0; j < (n-1); j++){
						VectorNode t = new VectorNode();
						for(int k = 0; k < (n-1); k++)
							t.addParameter(entry((j < i) ? j : j+1,k+1));
						matrix.addParameter(t);
					}
					Object dt = (matrix.det(it));
					// Signs alternate +,-,+ down the first column, matching (-1)^i.
					if(i % 2 == 0)
						a = it.getBinaryValue(parser.Syntax.ADD,a,it.getBinaryValue(parser.Syntax.MULTIPLY,e,dt));
					else
						a = it.getBinaryValue(parser.Syntax.SUBTRACT,a,it.getBinaryValue(parser.Syntax.MULTIPLY,e,dt));
				}
				return a;
	    	}else if(m == 1)
	    		return entry(0, 0);
    	}
    	
    	return null;
    }
    
    /**
     * Transpose the matrix
     * @return the transposed matrix (null could be returned if the current object is not a matrix) 
     */
    public VectorNode transpose(){
    	Vector d = dim();
    	if(d.size() != 0 && d.size() <= 2){
	    	// For a plain vector, m is 1, so a 1xn vector becomes n one-element rows that form a
	    	// single column.
	    	int n = getParameterCount();
	    	int m = (d.size() == 2) ? ((Integer)d.elementAt(0)).intValue() : 1;
			if(m >= 1 && n >= 1 && (m * n) > 1){
				VectorNode matrix = new VectorNode();
				for(int i = 0; i < m; i++){
					VectorNode t = new VectorNode();
					for(int j = 0; j < n; j++)
						t.addParameter(entry(i,j));
					matrix.addParameter(t);
				}
				return matrix;
			}else if(m == n && n == 1)
	    		return this;
    	}

    	return null;
    }

    /**
     * Get the dimension of the matrix 
     * @return the dimension of the matrix (in a <code>Vector</code>)
     */
    public java.util.Vector dim(){
    	// The list is built innermost dimension first and the count of this level is appended
    	// last, so a matrix of 3 columns each holding 2 values gives [2, 3]: rows first, then
    	// columns.
    	Vector d = new Vector();
    	int n = operands.size();
    	if(n > 0){
	    	for(int i = 0; i < n; i++){
	    		Object e = operands.elementAt(i);
	    		if(e instanceof VectorNode){
	    			Vector d2 = (((VectorNode)e).dim());
					int m = d2.size();
					// Children of different shapes are merged by taking, for each dimension, the
					// largest size seen, and extra leading dimensions from a deeper child are
					// inserted at the front; ragged matrices therefore report their bounding size.
					if(m > 0 && d.size() > 0){
						if(m > d.size())
							for(int k = m - d.size(); k > 0; k--)
								d.insertElementAt(d2.elementAt(k-1),0);
						for(int k = Math.min(m,d.size()); k > 0; k--)
							if(((Integer)d2.elementAt(m - k)).compareTo((Integer)d.elementAt(d.size() - k)) > 0)
								d.setElementAt(d2.elementAt(m - k),d.size() - k);
					}else if(m > 0)
						d.addAll(d2);
	    		}
	    	}
    	}
    	d.addElement(new Integer(n));
    	
    	return d;
    }
    
    /**
     * Sums, subtracts, multiplies or divides this vector/matrix with <code>v</code>. 
     * The vector/matrix can be on the right of <code>v</code> if <code>onRight</code> is true
     * @param it an interpreter
     * @return the object representing the result of the operation
     */		
    public Object perform(parser.Interpreter it, Object op, Object v, boolean onRight){
    	// Addition and subtraction are element-wise over this object's columns, and scalar
    	// multiply or divide is applied to each column; the other vector must have at least as
    	// many operands or elementAt throws.
    	if(Syntax.ADD.equals(op) || Syntax.SUBTRACT.equals(op) || (!(v instanceof VectorNode) && (Syntax.MULTIPLY.equals(op) || Syntax.DIVIDE.equals(op)))){	
	    	Vector r = new Vector(operands.size());
			Vector vo = null;
	    	if(v instanceof VectorNode)
	    		vo = ((VectorNode)v).getOperands();
	        for (int i = 0; i < operands.size(); i++){
	        	if(vo != null)
	        		if(onRight)
	        			r.add(it.getBinaryValue(op,vo.elementAt(i),operands.elementAt(i)));
	        		else
	        			r.add(it.getBinaryValue(op,operands.elementAt(i),vo.elementAt(i)));
	        	else if (onRight)
	        		r.add(it.getBinaryValue(op,v,operands.elementAt(i)));
	        	else
	        		r.add(it.getBinaryValue(op,operands.elementAt(i),v));
	        }
	        return new VectorNode(r);
    	}else if(v instanceof VectorNode && Syntax.MULTIPLY.equals(op)){
    		/* multiplication of two vectors/matrices */
    		VectorNode vn = (VectorNode)v;

			Vector d = dim();
			Vector d2 = vn.dim();

			// The inner sizes must match: this object's column count (last dim) must equal the
			// other's row count (first dim).
			if(d.size() > 0 && d.size() <= 2 && d2.size() > 0 && d2.size() <= 2 && ((Integer)d.elementAt(d.size()-1)).equals(d2.elementAt(0))){
				int n = 1;
				int m = 1;
				if(d.size() > 1)
		    		m = ((Integer)d.elementAt(0)).intValue();
				if(d2.size() > 1)
		    		n = ((Integer)d2.elementAt(1)).intValue();
				int c = ((Integer)d2.elementAt(0)).intValue();
		    	Vector r = new Vector(m);
	    		for(int j = 0; j < n; j++){
	    			Vector tr = new Vector(n);
	    			for(int i = 0; i < m; i++){
	    				Object tv = new Long(0);
	    				for(int k = 0; k < c; k++){
	    					tv = it.getBinaryValue(Syntax.ADD,tv,
	    							it.getBinaryValue(Syntax.MULTIPLY,entry(i,k),(d2.size() > 1) ? vn.entry(k,j) : vn.entry(0,k)));
	    				}
	    				tr.addElement(tv);
	    			}

	    			// When the left side has one row, each result column collapses to its bare
	    			// value, so the product is a row vector or, for 1x1, a plain scalar.
	    			if(m > 1)
	    				r.addElement(new VectorNode(tr));
	    			else
	    				r.addElement(tr.elementAt(0));
	    		}
	    		if(n <= 1 && m <= 1)
	    			return r.elementAt(0);
	    		return new VectorNode(r);
			}
    	}else if(v instanceof VectorNode && Syntax.DIVIDE.equals(op)){
    		VectorNode vn = (VectorNode)v;
			Vector d = dim();
			Vector d2 = vn.dim();
			// A/B is computed as inverse(B) times A, with the inverse placed on the left.
			if(d.size() > 0 && d.size() <= 2 && d2.size() > 0 && d2.size() <= 2 && ((Integer)d2.elementAt(d2.size()-1)).equals(d.elementAt(0))){
				Object vr = vn.inverse(it);
				if(vr instanceof VectorNode)
					return ((VectorNode)vr).perform(it,Syntax.MULTIPLY,this,false);
				else if(vr != null)
					return perform(it,Syntax.MULTIPLY,vr,false);
			}
    	}else if(Syntax.POWER.equals(op) && v instanceof Long){
    		/* integer power of a square matrix */
			Vector d = dim();
			// Only square matrices, or a single-element vector, are raised to a Long power; other
			// cases fall through to an unevaluated operator node.
			if(d.size() == 2 && ((Integer)d.elementAt(0)).equals(d.elementAt(1)) || d.size() == 1 && ((Integer)d.elementAt(0)).intValue() == 1){
				int p = ((Long)v).intValue();
				if(p == 1)
					return this;
				// A power of 0 is not handled here and falls through to the unevaluated node.
				// Negative powers multiply up to |p| and then invert, so p = -3 gives
				// inverse(A*A*A).
				if(p < 0 || p > 1){
					Object r = this;
					if(p > 1)
						for(int i = 1; i < p; i++)
		    				r = perform(it,Syntax.MULTIPLY,r,true);
					else if(p < -1)
						for(int i = -1; p < i; i--)
		    				r = perform(it,Syntax.MULTIPLY,r,true);
					if(p > 0)
						return r;
					else
						return (r instanceof VectorNode) ? ((VectorNode)r).inverse(it) : Node.castParameter(it.getBinaryValue(parser.Syntax.DIVIDE,new Long(1),r));
				}
			}
    	}
        // Any combination not evaluated above is kept symbolically as a binary operator node.
        return new BinaryOperatorNode(op, this, Node.castParameter(v));
    }
    
    /**
     * Compute the value of the node
     * @param interpreter an interpreter
     * @param parametersValue the values of the parameters
     * @return the expression
     */
    public Object computeExpression(Interpreter interpreter, Object[] parametersValue) {
        Vector temp;
        int n = operands.size();
        
        temp = new Vector(n>0?n:1);
        if(n > 0)
	        for (int i = 0; i < n; i++) {
	            Object e = operands.elementAt(i);
	
	            if (e instanceof ExpressionNode) {
	                temp.addElement((((ExpressionNode)e).computeExpression(interpreter, parametersValue)));
	            } else {
	                temp.addElement(e);
	            }
	        }

        // A CellRecreator is given the source text "[a,b,c]" instead of a new node; an empty
        // vector yields just "[".
        if(interpreter instanceof CellRecreator){
        	String s = "[";
	        if(n > 0)
	        	for(int i = 0; i < n; i++){
	        		Object e = temp.elementAt(i);  
	                if (e instanceof ExpressionNode) {
	                    s += (((ExpressionNode)e).computeExpression(interpreter, parametersValue));
	                } else {
	                    s += e.toString();
	                }
	                s += (i < n - 1) ? "," : "]";
	        	}
	        return s;
        }

    	return(new VectorNode(temp));
	}
        
    public String toString() {
        return toString(Node.it,false,false);
    }

    /**
     * Get the string representing the object
     * @param it an interpreter
     * @param latex generate the expression in the latex format
     * @param vert if true, the matrix is put on the vertical
     * @return the string representing the object
     */
    public String toString(Interpreter it,boolean latex, boolean vert) {
        int n = operands.size();
        // In LaTeX output, nested vectors alternate orientation so columns and rows are separated
        // by the right delimiter; the outer brackets are left off for the vertical level.
        String result = latex ? ((vert?"":"\\left[") + "\\array{") : "[";
        String r;

        for (int i = 0; i < n; i++) {
            Object e = operands.elementAt(i);
            r =  null;
            if(e instanceof Double)
            	r = MyNumber.formatDouble(true, (Double)e);
            else if(e instanceof VectorNode)
            	r = ((VectorNode)e).toString(it,latex,!vert);
            else
            	r = it.nodeToString(e);
            	
            result += r;

            result += (i < n - 1) ? latex?(vert?(" \\\\ "):" & "):"," : "";
        }

        result = result.trim();
        result += latex ? ("}" + (vert?"":"\\right]")) : "]";
        
        return result;

    }

    public boolean isComplex() {
    	boolean b = false;
        if (operands.size() > 0) {
            for (int i = 0; i < operands.size(); i++) {
                Object elem = operands.elementAt(i);
                if (elem instanceof ExpressionNode) {
                    // The result is true if any expression element is complex; plain values are
                    // not checked.
                    b |= (((ExpressionNode)elem).isComplex());
                }
            }            
        }
        return b;
    }
    
    
    public Object toJSCL(){
    	return null;
    }
}
