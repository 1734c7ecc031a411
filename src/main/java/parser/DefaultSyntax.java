/*
 * Default grammar table for the expression parser. The constructor fills inherited tables that map
 * source text to constant, operator, common-function, known-function and condition keys, then sets
 * operator priorities and fixes the assignment token, whitespace set and bracket characters. The
 * remaining methods decide how literals and identifiers are read and report the known-function id
 * range declared at the bottom. Several spellings map to one key, such as OR and |, AND and &,
 * fpdf and Fpdf, rand and random.
 */
package parser;

public class DefaultSyntax extends AbstractSyntax {

    public DefaultSyntax() {
        // Each set...Key call binds a source token to a key constant declared outside this class;
        // PI, TRUE, FALSE and INFINITY are the named constants.
        setConstantKey("PI", CONSTANT_PI); //$NON-NLS-1$
        setConstantKey("TRUE", CONSTANT_TRUE); //$NON-NLS-1$
        setConstantKey("FALSE", CONSTANT_FALSE); //$NON-NLS-1$
        setConstantKey("INFINITY", CONSTANT_INFINITY); //$NON-NLS-1$
        // + and - are registered here as unary operators and again below as binary operators, so
        // the same character appears in both tables.
        setUnaryOperatorKey("+", POSITIVE); //$NON-NLS-1$
        setUnaryOperatorKey("-", OPPOSITE); //$NON-NLS-1$
        setUnaryOperatorKey("!", LOGICAL_NOT); //$NON-NLS-1$
        setUnaryOperatorKey("~", BITWISE_NOT); //$NON-NLS-1$
        setBinaryOperatorKey("+", ADD); //$NON-NLS-1$
        setBinaryOperatorKey("-", SUBTRACT); //$NON-NLS-1$
        setBinaryOperatorKey("*", MULTIPLY); //$NON-NLS-1$
        setBinaryOperatorKey("/", DIVIDE); //$NON-NLS-1$
        setBinaryOperatorKey("^", POWER); //$NON-NLS-1$
        setBinaryOperatorKey("%", MODULO); //$NON-NLS-1$
        setBinaryOperatorKey("=", EQUAL); //$NON-NLS-1$
        setBinaryOperatorKey(">=", GREATER_OR_EQUAL); //$NON-NLS-1$
        setBinaryOperatorKey(">", GREATER); //$NON-NLS-1$
        setBinaryOperatorKey("<", LESS); //$NON-NLS-1$
        setBinaryOperatorKey("<=", LESS_OR_EQUAL); //$NON-NLS-1$
        setBinaryOperatorKey("!=", DIFFERENT); //$NON-NLS-1$
        // Logical operators accept a word or a symbol: OR and | both give LOGICAL_OR, and AND and
        // & both give LOGICAL_AND.
        setBinaryOperatorKey("OR", LOGICAL_OR); //$NON-NLS-1$
        setBinaryOperatorKey("|", LOGICAL_OR); //$NON-NLS-1$
        setBinaryOperatorKey("AND", LOGICAL_AND); //$NON-NLS-1$
        setBinaryOperatorKey("&", LOGICAL_AND); //$NON-NLS-1$
        // << and >> are separate tokens from < and >, registered in the same binary table.
        setBinaryOperatorKey("<<", SHIFT_LEFT); //$NON-NLS-1$
        setBinaryOperatorKey(">>", SHIFT_RIGHT); //$NON-NLS-1$

        // Common function names are upper-case words. Inverse trigonometric functions are spelled
        // INVCOS, INVSIN and INVTAN, and OPP maps to FUNCTION_OPPOSITE, a separate key from the
        // unary OPPOSITE bound to -.
        setCommonFunctionKey("LN", FUNCTION_LN); //$NON-NLS-1$
        setCommonFunctionKey("LOG", FUNCTION_LOG); //$NON-NLS-1$
        setCommonFunctionKey("EXP", FUNCTION_EXP); //$NON-NLS-1$
        setCommonFunctionKey("SQR", FUNCTION_SQR); //$NON-NLS-1$
        setCommonFunctionKey("SQRT", FUNCTION_SQRT); //$NON-NLS-1$
        setCommonFunctionKey("COS", FUNCTION_COS); //$NON-NLS-1$
        setCommonFunctionKey("SIN", FUNCTION_SIN); //$NON-NLS-1$
        setCommonFunctionKey("TAN", FUNCTION_TAN); //$NON-NLS-1$
        setCommonFunctionKey("INVCOS", FUNCTION_ACOS); //$NON-NLS-1$
        setCommonFunctionKey("INVSIN", FUNCTION_ASIN); //$NON-NLS-1$
        setCommonFunctionKey("INVTAN", FUNCTION_ATAN); //$NON-NLS-1$
        setCommonFunctionKey("COSH", FUNCTION_COSH); //$NON-NLS-1$
        setCommonFunctionKey("SINH", FUNCTION_SINH); //$NON-NLS-1$
        setCommonFunctionKey("TANH", FUNCTION_TANH); //$NON-NLS-1$
        setCommonFunctionKey("FLOOR", FUNCTION_FLOOR); //$NON-NLS-1$
        setCommonFunctionKey("CEIL", FUNCTION_CEIL); //$NON-NLS-1$
        setCommonFunctionKey("ABS", FUNCTION_ABS); //$NON-NLS-1$
        setCommonFunctionKey("OPP", FUNCTION_OPPOSITE); //$NON-NLS-1$

        // Each known function carries a name, a parameter count and an id from the table at the
        // bottom. Several use -1 as the count, and the fourth argument is passed as true only for
        // sum, prod, regeq and model.
        addFunction(new KnownFunction("root", 2, ROOT_FUNCTION));
        addFunction(new KnownFunction("sum", -1, SUMMATION_FUNCTION, true)); //$NON-NLS-1$
        addFunction(new KnownFunction("prod", -1, PRODUCT_FUNCTION, true)); //$NON-NLS-1$
        addFunction(new KnownFunction("fact", 1, FACTORIAL_FUNCTION)); //$NON-NLS-1$
        addFunction(new KnownFunction("comb", 2, COMBINATION_FUNCTION)); //$NON-NLS-1$
        addFunction(new KnownFunction("perm", 2, PERMUTATION_FUNCTION)); //$NON-NLS-1$
        addFunction(new KnownFunction("max", -1, MAXIMUM_FUNCTION)); //$NON-NLS-1$
        addFunction(new KnownFunction("min", -1, MINIMUM_FUNCTION)); //$NON-NLS-1$
        addFunction(new KnownFunction("average", -1, AVERAGE_FUNCTION)); //$NON-NLS-1$
        addFunction(new KnownFunction("stdev", -1, STDEV_FUNCTION)); //$NON-NLS-1$
        addFunction(new KnownFunction("count", -1, COUNT_FUNCTION)); //$NON-NLS-1$
        addFunction(new KnownFunction("regeq", 1, REGRESSION_FUNCTION, true)); //$NON-NLS-1$
        // regeq and model are two names for the same REGRESSION_FUNCTION id, as are fpdf and Fpdf,
        // fcdf and Fcdf, and rand and random further down.
        addFunction(new KnownFunction("model", 1, REGRESSION_FUNCTION, true)); //$NON-NLS-1$
        addFunction(new KnownFunction("binompdf", -1, BINOMIAL_PDF));
        addFunction(new KnownFunction("binomcdf", -1, BINOMIAL_CDF));
        addFunction(new KnownFunction("chisqpdf", 2, CHISQ_PDF));
        addFunction(new KnownFunction("chisqcdf", -1, CHISQ_CDF));
        addFunction(new KnownFunction("tpdf", 2, T_PDF));
        addFunction(new KnownFunction("tcdf", -1, T_CDF));
        addFunction(new KnownFunction("invT", 2, INV_T));
        addFunction(new KnownFunction("normalpdf", -1, NORMAL_PDF));
        addFunction(new KnownFunction("normalcdf", -1, NORMAL_CDF));
        addFunction(new KnownFunction("invNorm", -1, INV_NORMAL));
        addFunction(new KnownFunction("fpdf", -1, F_PDF));
        addFunction(new KnownFunction("Fpdf", -1, F_PDF));
        addFunction(new KnownFunction("fcdf", -1, F_CDF));
        addFunction(new KnownFunction("Fcdf", -1, F_CDF));
        addFunction(new KnownFunction("poissonpdf", 2, POISSON_PDF));
        addFunction(new KnownFunction("poissoncdf", 2, POISSON_CDF));
        addFunction(new KnownFunction("rand", -1, RANDOM_FUNCTION));
        addFunction(new KnownFunction("random", -1, RANDOM_FUNCTION));

        // if, then and else are the keywords of the conditional form.
        setConditionPartKey("if", CONDITION_IF); //$NON-NLS-1$
        setConditionPartKey("then", CONDITION_THEN); //$NON-NLS-1$
        setConditionPartKey("else", CONDITION_ELSE); //$NON-NLS-1$

        // Higher numbers bind tighter: | at 1 is loosest and ^ at 9 tightest, so a|b&c groups as
        // a|(b&c) and 2*x^3 as 2*(x^3).
        setBinaryOperatorPriority(LOGICAL_OR, 1);
        setBinaryOperatorPriority(LOGICAL_AND, 2);
        setBinaryOperatorPriority(EQUAL, 3);
        setBinaryOperatorPriority(DIFFERENT, 3);
        // Comparisons at 4 bind tighter than = and != at 3, so a<b = c<d groups as (a<b) = (c<d).
        setBinaryOperatorPriority(GREATER_OR_EQUAL, 4);
        setBinaryOperatorPriority(LESS_OR_EQUAL, 4);
        setBinaryOperatorPriority(GREATER, 4);
        setBinaryOperatorPriority(LESS, 4);
        // Shifts at 5 sit between comparisons and + -, so a+b<<c groups as (a+b)<<c and a<<b<c as
        // (a<<b)<c.
        setBinaryOperatorPriority(SHIFT_LEFT, 5);
        setBinaryOperatorPriority(SHIFT_RIGHT, 5);
        // MODULO sits at level 7 with * and /, above + and -, so a+b%c groups as a+(b%c).
        setBinaryOperatorPriority(MODULO, 7);
        setBinaryOperatorPriority(ADD, 6);
        setBinaryOperatorPriority(SUBTRACT, 6);
        setBinaryOperatorPriority(DIVIDE, 7);
        setBinaryOperatorPriority(MULTIPLY, 7);
        // ALT_NEGATION at 8 sits between the multiplicative level 7 and ^ at 9.
        setBinaryOperatorPriority(ALT_NEGATION, 8);
        setBinaryOperatorPriority(POWER, 9);

        // Assignment uses :=, which leaves = free to mean the EQUAL comparison.
        setAssignmentOperator(":="); //$NON-NLS-1$

        // Space, tab, line feed and carriage return are the whitespace characters.
        setWhiteSpaceCharacters(" \t\n\r"); //$NON-NLS-1$
        setOpeningBracket('(');
        setClosingBracket(')');
        // Commas separate function parameters, square brackets are set as the matrix brackets, and
        // parentheses as the opening and closing brackets.
        setParameterSeparator(',');
        setMatrixOpenBracket('[');
        setMatrixCloseBracket(']');

    }

    /**
     * Literal reading is delegated to the superclass's getLiteralNumber with the same expression
     * and output buffer.
     */
    public Object getLiteral(String expression, StringBuffer extractedLiteral) {
        return getLiteralNumber(expression, extractedLiteral);
    }

    /**
     * A valid identifier starts with a letter or underscore and continues with letters, digits or
     * underscores: _x1 and rate2 pass, while 2x and a-b fail. The identifier must be non-empty,
     * since charAt(0) throws StringIndexOutOfBoundsException on an empty string.
     */
    public boolean isValidIdentifier(String identifier) {
        if (!(isLetter(identifier.charAt(0)) || identifier.charAt(0) == '_')) {
            return false;
        }

        //loop through the rest of the name.  Make sure each character is
        //a letter, digit, or underscore.  Return false otherwise.
        for (int j = 1; j < identifier.length(); j++) {
            if (!(isLetter(identifier.charAt(j)) ||
                    isDigit(identifier.charAt(j)) ||
                    identifier.charAt(j) == '_')) {
                return false;
            }
        }

        // Otherwise return true.
        return true;
    }

    // Method used to determine if a character is a letter
    public boolean isLetter(char character) {
        // Character.isLetter accepts any Unicode letter, so identifiers are not limited to ASCII.
        return Character.isLetter(character);
    }

    // Method used to determine if a character is a digit
    public boolean isDigit(char character) {
        // Character.isDigit likewise accepts non-ASCII decimal digits after the first character.
        return Character.isDigit(character);
    }

    public boolean isShortSyntax() {
        return true;
    }
    
    /**
     * Known-function ids passed as the third KnownFunction argument in the constructor; the values
     * run from 0 to 28 without gaps.
     */
    public static final int ROOT_FUNCTION = 0;
    public static final int SUMMATION_FUNCTION = 1;
    public static final int PRODUCT_FUNCTION = 2;
    public static final int FACTORIAL_FUNCTION = 3;
    public static final int COMBINATION_FUNCTION = 4;
    public static final int PERMUTATION_FUNCTION = 5;
    public static final int MAXIMUM_FUNCTION = 6;
    public static final int MINIMUM_FUNCTION = 7;
    public static final int AVERAGE_FUNCTION = 8;
    public static final int STDEV_FUNCTION = 9;
    public static final int COUNT_FUNCTION = 10;
    public static final int REGRESSION_FUNCTION = 11;
    public static final int BINOMIAL_PDF = 12;
    public static final int BINOMIAL_CDF = 13;
    public static final int CHISQ_PDF = 14;
    public static final int CHISQ_CDF = 15;
    public static final int T_PDF = 16;
    public static final int T_CDF = 17;
    public static final int INV_T = 18;
    public static final int NORMAL_PDF = 19;
    public static final int NORMAL_CDF = 20;
    public static final int INV_NORMAL = 21;
    public static final int F_PDF = 22;
    public static final int F_CDF = 23;
    public static final int POISSON_PDF = 24;
    public static final int POISSON_CDF = 25;
    public static final int GEOMETRIC_PDF = 26;
    public static final int GEOMETRIC_CDF = 27;
    public static final int RANDOM_FUNCTION = 28;
    
    /**
     * LAST_KNOWN_FUNCTION equals RANDOM_FUNCTION, the largest id above.
     */
    public static final int LAST_KNOWN_FUNCTION = 28;

    /* (non-Javadoc)
     * @see parser.Syntax#getKnownFunctionCount()
     */
    public int getKnownFunctionCount() {
        // Reports LAST_KNOWN_FUNCTION, so any id added after RANDOM_FUNCTION needs that constant
        // raised to match.
        return LAST_KNOWN_FUNCTION;
    }
}
