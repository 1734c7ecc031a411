import Utilities.Primitives;

/**
 * TCMSTools Suite for middle school math.
 */
public class TCMSTools extends CPMPTools {

    /**
     * Sets the suite prefix before startup, so settings and menus use "TCMS".
     */
    public static void main (String[] args) {
        Primitives.APP = true;
        Primitives.APP_Prefix = "TCMS";
        Primitives.APP_Suffix = "tcms";
        CPMPTools.main(args);
    }

}
