/*
 * Turns a parsed expression back into formula text instead of a value: each interpreter callback
 * returns a string built from its operand strings, with operators, constants and common functions
 * found by key in tables inverted from the syntax. Cell and range references are rewritten with
 * the row and column offsets given to setOffsets, while parts marked absolute with $ keep their
 * position, so a formula can be re-emitted shifted. Conditions are written out whole rather than
 * evaluated, which is why isTrue throws.
 */
package Spreadsheet;

import java.util.Enumeration;
import java.util.Hashtable;

import parser.AbstractSyntax;
import parser.ExpressionParameter;
import parser.Function;
import parser.Interpreter;
import parser.KnownFunction;
import parser.Syntax;
import parser.node.ExpressionParameterNode;
import parser.node.LiteralNode;

public class CellRecreator implements Interpreter, ExpressionParameter {

  /**
   * These tables are static, so every instance shares them and each constructor call adds its
   * syntax's entries to the same maps.
   */
  private static final Hashtable constants = new Hashtable();
  private static final Hashtable unaryOperators = new Hashtable();
  private static final Hashtable binaryOperators = new Hashtable();
  private static final Hashtable commonFunctions = new Hashtable();
  private static final Hashtable functions = new Hashtable();

  public Syntax getSyntax() {
    return(syntax);
  }

  public Object[] getParameters() {
    return(parameters);
  }

  public String nodeToString(Object e) {
    return(e.toString());
  }

  public CellRecreator(DataSheetModel tableModel, AbstractSyntax syntax) {
    super();
    this.tableModel = tableModel;
    this.syntax = syntax;
    // fill in hash tables;
    Enumeration keys = this.syntax.constantKeys.keys();
    while (keys.hasMoreElements()) {
      Object key = keys.nextElement();
      Object value = this.syntax.constantKeys.get(key);
      // initializing hash table...
      constants.put(value, key);
    }
    keys = this.syntax.unaryOperatorKeys.keys();
    while (keys.hasMoreElements()) {
      Object key = keys.nextElement();
      Object value = this.syntax.unaryOperatorKeys.get(key);
      // initializing hash table...
      unaryOperators.put(value, key);
    }
    keys = this.syntax.binaryOperatorKeys.keys();
    while (keys.hasMoreElements()) {
      Object key = keys.nextElement();
      Object value = this.syntax.binaryOperatorKeys.get(key);
      // initializing hash table...
      binaryOperators.put(value, key);
    }
    keys = this.syntax.commonFunctionKeys.keys();
    while (keys.hasMoreElements()) {
      Object key = keys.nextElement();
      Object value = this.syntax.commonFunctionKeys.get(key);
      // initializing hash table...
      commonFunctions.put(value, key);
    }
    keys = this.syntax.functions.keys();
    while (keys.hasMoreElements()) {
      Object key = keys.nextElement();
      Object value = this.syntax.functions.get(key);
      // initializing hash table...
      functions.put(value, key);
    }
  }

  private DataSheetModel tableModel;
  private AbstractSyntax syntax;
  /**
   * Added to relative references in getParameterValue and to the row argument of column functions;
   * both start at zero.
   */
  private int rowOffset = 0;
  private int colOffset = 0;
  public void setOffsets(int rowOffset, int colOffset) {
    this.rowOffset = rowOffset;
    this.colOffset = colOffset;
  }

  /**
   * Integers and longs pass through as numbers, other numbers become text with infinite and NaN
   * values spelled infinity and NaN, parameter nodes yield their key and nested literal nodes are
   * unwrapped recursively.
   */
  public Object getLiteralValue(Object literal) {
    if (literal instanceof Number) {
      if (literal instanceof Integer
          || literal instanceof Long) {
        return(literal);
      } else {
        if (literal instanceof Float) {
          if (((Float)literal).isInfinite()) {
            return("infinity");
          } else if (((Float)literal).isNaN()) {
            return("NaN");
          }
        } else if (literal instanceof Double) {
          if (((Double)literal).isInfinite()) {
            return("infinity");
          } else if (((Double)literal).isNaN()) {
            return("NaN");
          }
        }
        return(literal.toString());
      }
    }
    if (literal instanceof String) {
      return((String)literal);
    }
    if (literal instanceof ExpressionParameterNode) {
      return((String)
             ((ExpressionParameterNode)literal).getParameterKey());
    }
    if (literal instanceof LiteralNode) {
      System.out.println("recursive literal");
      return(getLiteralValue(((LiteralNode)literal).getValue()));
    }
    if (literal instanceof Boolean) {
      return(((Boolean)literal).toString());
    }
    throw new IllegalArgumentException("Literal " + literal
                                       + " not an instance of Number, String or Character");
  }

  public Object getParameterKey(String parameter) {
    return(parameter);
  }

  public Object[] parameters;

  /**
   *@param   parameter cell reference or a range reference
   */
  public Object getParameterValue(Object parameter) {
    // The offsets are added into the passed array itself, not a copy, so the caller's reference
    // array is changed.
    if (parameter instanceof int[]
	&& tableModel != null) {
      int[] ref = (int[])parameter;
      // this is a cell or range identifier, 4 values per cell
      String text = "";
      // Each cell takes four ints (row flag, row, column flag, column); the loop runs once for a
      // cell and twice for a range, the colon going before the second cell.
      for (int i=0; i<ref.length; i+=4) {
        if (i == 4) {
          text += ":";
        }
        // A negative flag means $ was written and the part is not shifted: with offsets 1 and 1,
        // {1,2,1,1} becomes the text for column 2 followed by 4, while {-1,2,-1,1} gives $, the
        // text for column 1, $ and 3.
        if (ref[i+2] < 0) {
          text += "$";
        } else {
          ref[i+3] += colOffset;
        }
        String colRef = "";
        int v = ref[i+3];
        if (tableModel != null) {
          colRef = tableModel.getColumnRef(ref[i+3]);
        } else {
          for(; v > 0;
                                      v = (v>25 ? v/26: -1)) {
            colRef = (65 + (v % 26)) + colRef;
          }
        }
        text += colRef;
        // A single reference with row -1 named only a column, so its text ends after the column.
        if (ref[1] == -1 && ref.length == 4) {
          return(text);
        } else {
          // Rows are stored zero-based and written one-based, hence the plus one below; a range
          // end with row -1 gets no row number.
          if (ref[i] < 0) {
            text += "$";
          } else {
            if (ref[i+1] != -1) {
              ref[i+1] += rowOffset;
            }
          }
          if (ref[i+1] != -1) {
            text += ref[i+1] + 1;
          }
        }
      }
      return(text);
    } else if (parameter instanceof Number) {
      return(getLiteralValue(parameter));
    } else if (parameter instanceof String
               || parameter instanceof Character) {
      return(parameter);
    }
    throw new IllegalArgumentException("Parameter " + parameter +
                                       " not an instance of Number, String or Character");
  }

  public Object getConstantValue(Object constantKey) {
    String stringConstant = (String)constants.get(constantKey);
    if (stringConstant != null) {
      return(stringConstant);
    }
    throw new IllegalArgumentException("Constant key "+constantKey+" not implemented");
  }

  public Object getUnaryOperatorValue(Object unaryOperatorKey,
				      Object operand) {
    // A unary plus is dropped, leaving just the operand text.
    if (Syntax.POSITIVE.equals(unaryOperatorKey)) {
      return(operand);
    }
    String stringUnaryOperator = (String)unaryOperators.get(unaryOperatorKey);
    System.out.println("Here at CellRecreator getUnaryOperatorValue");
    if (stringUnaryOperator != null) {
      // The operator text is prefixed directly, with no parentheses added.
      return(stringUnaryOperator + operand);
    }
    throw new IllegalArgumentException("Unary Operator key " + unaryOperatorKey +
                                       " not implemented");
  }

  public Object getBinaryOperatorValue(Object binaryOperatorKey,
				       Object operand1,
				       Object operand2) {
    return(getBinaryValue(binaryOperatorKey, operand1, operand2));
  }

  /**
   *@param binaryOperatorKey   a known binary operator key
   *@param operand1  the left operand
   *@param operand2  the right operand 
   */
  public Object getBinaryValue(Object binaryOperatorKey,
                               Object operand1,
                               Object operand2) {
    String stringBinaryOperator = (String)binaryOperators.get(binaryOperatorKey);
    if (stringBinaryOperator != null) {
      // Operands and operator are joined directly, with no spaces or parentheses added.
      return(operand1 + stringBinaryOperator + operand2);
    }
    throw new IllegalArgumentException("Binary operator key " + binaryOperatorKey +
                                       " not implemented");
  }

  /**
   *@param commonFunctionKey   a known common function key
   *@param param  the operand
   */  
  public Object getCommonFunctionValue(Object commonFunctionKey,
				       Object param) {
    String stringCommonFunction = 
      (String)commonFunctions.get(commonFunctionKey);
    if (stringCommonFunction != null) {
      return(stringCommonFunction + "(" + param + ")");
    }
    throw new IllegalArgumentException("Common Function key " + commonFunctionKey +
				       " not implemented");
  }
  public Object getConditionValue(Object paramIf,
				  Object paramThen,
				  Object paramElse) {
    return("(If " + paramIf + " Then " + paramThen + " Else " + paramElse + ")");
  }

  /**
   * Conditions only ever become text through getConditionValue, so asking for their truth is an
   * error.
   */
  public boolean isTrue(Object param) {
    throw new IllegalArgumentException("Can't evaluate condition");
  }

  /**
   *@return   whether we support recursive call
   */
  public boolean supportsRecursiveCall() {
    return(false);
  }

  public Object getFunctionValue(Function function,
				 Object[] parametersValue,
				 boolean recursiveCall) {
    String text = null;
    // Keys beyond the syntax's known-function count are column functions whose numeric argument is
    // a row and gets rowOffset, so Price(3) with offset 2 becomes Price(5); a non-numeric argument
    // is copied unchanged.
    if (function instanceof KnownFunction
        && ((KnownFunction)function).key > syntax.getKnownFunctionCount()) {
      // a column function; its row argument gets the row offset
      try {
        text = function.getName() + "("
          + (Integer.parseInt(parametersValue[0].toString()) + rowOffset)
          + ")";
      } catch (Exception e) {
        text = function.getName() + "(" + parametersValue[0] + ")";
      }
    } else {
      text = function.getName() + "(";
      for (int i=0; i<parametersValue.length; i++) {
        // With no parameters the loop never runs; the closing parenthesis is added after it.
        text += parametersValue[i] + (i < parametersValue.length - 1 ? "," : ""); 
      }
      text += ")";
    }
    return(text);
  }
}
