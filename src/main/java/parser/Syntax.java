/*
 * Defines the integer keys for constants, unary and binary operators, common functions and
 * condition parts, grouped in numeric blocks, and the lookups a syntax implementation must supply:
 * mapping text to keys, operator priority, bracket and separator characters, and identifier and
 * case rules.
 */
package parser;

public interface Syntax {

  /**
   * Each key is a separately boxed Integer, so code compares keys with equals or intValue rather
   * than ==.
   */
  Integer CONSTANT_PI = new Integer(0);
  Integer CONSTANT_E = new Integer(1);
  Integer CONSTANT_FALSE = new Integer(2);
  Integer CONSTANT_TRUE = new Integer(3);
  Integer CONSTANT_INFINITY = new Integer(4);
  Integer CONSTANT_I = new Integer(5);
  /**
   * Unary operator keys sit in the 1000 block; SimplifyFunction uses OPPOSITE as the negation key.
   */
  Integer POSITIVE = new Integer(1000);
  Integer OPPOSITE = new Integer(1001);
  Integer LOGICAL_NOT = new Integer(1002);
  Integer BITWISE_NOT = new Integer(1003);
  /**
   * Binary operator keys sit in the 2000 block.
   */
  Integer ADD = new Integer(2000);
  Integer SUBTRACT = new Integer(2001);
  Integer MULTIPLY = new Integer(2002);
  Integer DIVIDE = new Integer(2003);
  Integer POWER = new Integer(2004);
  Integer MODULO = new Integer(2005);
  Integer REMAINDER = new Integer(2006);
  /**
   * EQUAL to DIFFERENT must stay consecutive, with GREATER_OR_EQUAL to LESS_OR_EQUAL ordered as
   * mirror pairs, because SimplifyFunction tests ranges and computes 2008 + 2011 - bk; reordering
   * these values would break negation of comparisons.
   */
  Integer EQUAL = new Integer(2007);
  Integer GREATER_OR_EQUAL = new Integer(2008);
  Integer GREATER = new Integer(2009);
  Integer LESS = new Integer(2010);
  Integer LESS_OR_EQUAL = new Integer(2011);
  Integer DIFFERENT = new Integer(2012);
  Integer LOGICAL_OR = new Integer(2013);
  Integer LOGICAL_AND = new Integer(2014);
  Integer LOGICAL_XOR = new Integer(2015);
  Integer BITWISE_OR = new Integer(2016);
  Integer BITWISE_XOR = new Integer(2017);
  Integer BITWISE_AND = new Integer(2018);
  Integer SHIFT_LEFT = new Integer(2019);
  Integer SHIFT_RIGHT = new Integer(2020);
  Integer SHIFT_RIGHT_0 = new Integer(2021);
  Integer EVAL_AT = new Integer(2022);
  Integer ALT_NEGATION = new Integer(2023);
  /**
   * Condition-part keys use the 4000 block; their numeric values, not their place in the source,
   * separate them from the function keys.
   */
  Integer CONDITION_IF = new Integer(4000);
  Integer CONDITION_THEN = new Integer(4001);
  Integer CONDITION_ELSE = new Integer(4002);
  /**
   * Common function keys sit in the 3000 block, and SimplifyFunction matches SQRT, COS, SIN, TAN
   * and ABS by value.
   */
  Integer FUNCTION_LN = new Integer(3000);
  Integer FUNCTION_LOG = new Integer(3001);
  Integer FUNCTION_EXP = new Integer(3002);
  Integer FUNCTION_SQR = new Integer(3003);
  Integer FUNCTION_SQRT = new Integer(3004);
  Integer FUNCTION_COS = new Integer(3005);
  Integer FUNCTION_SIN = new Integer(3006);
  Integer FUNCTION_TAN = new Integer(3007);
  Integer FUNCTION_ACOS = new Integer(3008);
  Integer FUNCTION_ASIN = new Integer(3009);
  Integer FUNCTION_ATAN = new Integer(3010);
  Integer FUNCTION_COSH = new Integer(3011);
  Integer FUNCTION_SINH = new Integer(3012);
  Integer FUNCTION_TANH = new Integer(3013);
  Integer FUNCTION_INTEGER = new Integer(3014);
  Integer FUNCTION_FLOOR = new Integer(3015);
  Integer FUNCTION_CEIL = new Integer(3016);
  Integer FUNCTION_ROUND = new Integer(3017);
  Integer FUNCTION_ABS = new Integer(3018);
  Integer FUNCTION_OPPOSITE = new Integer(3019);
  Integer FUNCTION_NOT = new Integer(3020);
  /**
   * A plain int, unlike the boxed keys above, and well above every predefined block.
   */
  int USER_STARTING_KEY = 1000000;

  Object getLiteral(String expression, StringBuffer newExpression);

  Object getConstantKey(String text);

  Object getUnaryOperatorKey(String text);

  Object getBinaryOperatorKey(String text);

  Object getConditionPartKey(String text);

  int getConditionPartCount();

  Object getCommonFunctionKey(String text);

  Function getFunction(String functionName);

  void removeFunction(Function f);

  /**
   * Takes one of the binary operator keys above.
   */
  int getBinaryOperatorPriority(Object key);

  String getWhiteSpaceCharacters();

  char getOpeningBracket();

  char getClosingBracket();

  char getMatrixOpenBracket();

  char getMatrixCloseBracket();

  char getParameterSeparator();

  String getDelimiters();

  String getAssignmentOperator();

  boolean isCaseSensitive();

  boolean isShortSyntax();

  boolean isValidIdentifier(String ident);
}
