import Utilities.Primitives;

/**
 * CoreMathTools Suite for high school math.
 * <p>
 *CoreMathTools is a set of tools for high-school level mathematics.
 *
 */
public class CoreMathTools extends CPMPTools {
    /**
     * The suite identity must be set before CPMPTools.main, which creates the tools instance.
     */
    public static void main (String[] args) {
        Primitives.APP = true;
        Primitives.APP_Prefix = "CMT";
        Primitives.APP_Suffix = "cmt";
        CPMPTools.main(args);
    }
}
