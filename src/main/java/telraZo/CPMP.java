package telraZo;

import DisplayEQ.Display;

import java.applet.Applet;
import java.awt.Color;
import java.awt.event.WindowAdapter;

/**
* Global constant definitions.
*/
public class CPMP
{
	/**
	 * Set at run time and read by any class that needs these shared objects; null until assigned,
	 * except the equation display, which a tool started on its own also draws with.
	 */
	public static Display display = new Display(null);
	public static Applet tools;
	public static WindowAdapter windowWatcher;
	
	// Which platform?
	public static boolean MAC_OS = false;

	// Debug flag
	public static boolean DEBUG = false;

	//------------------------------------------------------------------------
	// Constant definitions for permissions
	public static final int COURSE = 0;	
	// Tool id's
	public static final int TCMS = 42;	// (button)
	// Custom Project id's
	public static final int ONE = 1;		// Chapter 1 (button)
	public static final int TWO = 2;		// Chapter 2 (button)
	public static final int THREE = 3;	// Chapter 3 (button)
	public static final int FOUR = 4;		// Chapter 4 (button)
	public static final int ALGEBRA = 5;		// Algebra Standards (button)
	public static final int GEOMETRY = 6;		// Geometry Standards (button)
	public static final int STATISTICS = 7;	// Statistics Standards (button)

	public static final int DISCRETE = 8;	// Discrete Course (button)
	public static final int SPREADSHEET = 9;	// SpreadSheet Course (button)
	
	// Tool id's
	public static final int COORDINATE = 10;	// Geometry Coordinate Tool (button)
	public static final int SYNTHETIC = 11;	// Geometry Synthetic Geometry tool (button);
	public static final int VECTOR = 12;	// Geometry Vector Geometry tool (button)
	public static final int COORDINATE3D = 13;	// Geometry Coordinate 3D Tool (button)
	public static final int SYNTHETIC3D = 14;	// Geometry Synthetic 3D Geometry tool (button);
	public static final int VECTOR3D = 15;	// Geometry Vector 3D Geometry tool (button)
	// Tool id's	
	public static final int HELP = 18;			// (link) to html page
	public static final int LINK = 19;			// (link) to a different applet
	
	// Contents page id's
	public static final int CASCUSTOM = 20;		// Computer Algebra Standards
	public static final int GEOCUSTOM = 21;	// Geometry Standards
	public static final int STATCUSTOM = 22;	// Statistics Standards
	public static final int DISCRETECUSTOM = 23;	// Discrete Topics Course
	public static final int SPREADSHEETCUSTOM = 24;	// Spreadsheet Course

	// Tiling projects
	public static final int TILING1 = 25;
	public static final int TILING2 = 26;
	public static final int TILING3 = 27;
	public static final int TILING4 = 28;

	// Other projects
	public static final int LINKAGE = 29;
	public static final int QUAD = 30;
	public static final int CONGRUENCE = 31;
	
	//Statistics projects
	public static final int TORMETRO = 32;
	public static final int MODELLINGLINE = 33;
	public static final int REGRESSION = 34;
	public static final int CENTER = 35;
	public static final int CENTERANDSPREAD = 36;
	public static final int RANDOMTEST = 37;
	
	// Discrete projects
	public static final int EULER = 38;
	public static final int CRITICALPATH = 39;
	public static final int SIMULATIONS = 40;
	public static final int BINOMIALS = 41;
	/**
	 * 42 is taken by TCMS above, so the numbering skips it.
	 */
	public static final int PDF = 43;
	public static final int POLYHEDRA = 44;
	public static final int PREFERENCES = 45;
	public static final int SIMILARITY = 46;
	/**
	 * Gaps between the numbers leave room for ids defined elsewhere; reusing a number would make
	 * two items match the same id.
	 */
	public static final int SAMPLING = 64;
	public static final int CONTROL_CHART = 68;
	public static final int CAS_EXAMPLE = 69;
	public static final int SYN_GEO = 70;
	public static final int QUIZ = 77;	// Quiz applets
	public static final int WEB = 78;	// Web site links
	
	// Equation visualization applets
	public static final int CONTOUR = 126;
	public static final int VALDANO = 127;
	public static final int SURFACE = 128;

	public static final int DRAROVIK = 129;
	public static final int RANK_VOTING = 130;
	public static final int WEIGHTED_VOTING = 131;
	public static final int FAIRDIV = 140;
	public static final int GAMETHEORY = 150;
	public static final int CODES = 151;
	
	// Solve a system "Solve Simultaneously" main applet
	public static final int SOLVESYSTEM = 160;

//------------------------------------------------------------------------
// Preference Form elements and values
	// Colors
	public final static Color cpmpGreen = new Color(0,96,16);
	/**
	 * These preference values are non-final statics so they can be changed at run time; every
	 * reader sees the latest value.
	 */
	public static int POINT_SIZE = 6;

	 //------------------------------------------------------------------------

	// Default preference values
	public static int FONT_SIZE = 12;
	public static String DEFAULT_FONT = "Helvetica";
	public static Color DEFAULT_COLOR = Color.black;
	
	/**
	 * Count of digits used when showing numbers.
	 */
	public static int DIGITS = 2;
	/**
	 * When false, angles are treated as degrees.
	 */
	public static boolean USE_RADIANS = false;

}
