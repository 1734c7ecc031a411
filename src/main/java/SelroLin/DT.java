/*
 * Holds application-wide static state, the integer command codes that identify menu and toolbar
 * actions, and a rounding helper for summing weights. The four static tool references are shared
 * by any code that reads them. The codes run without gaps from 0 to 78, with -1 as the not-found
 * value.
 */
package SelroLin;

import Utilities.FileIO;
import Utilities.MenuTool;
import Utilities.Primitives;
import Utilities.ToolBar;

public class DT {
  /* Command definitions */
  public static Primitives primitives;
  public static MenuTool menuTool;
  public static ToolBar toolBar;
  public static FileIO fileIO;

  /**
   * Codes are plain ints, so two names with the same value could not be told apart; here each
   * value from 0 to 78 is used exactly once.
   */
  public static final int
  COMMAND_NOT_FOUND       =-1,			// error value 
  
  /* File Options */
  NEW                     = 0,
  OPEN                    = 1,
  SAVE                    = 2,
  SAVEAS                  = 3,
  PRINT                   = 4,
  CLOSE                   = 5,
  EXIT                    = 6,
  
  /* Edit Options */
  CUT                     = 7,
  COPY                    = 8,
  PASTE                   = 9,
  CLEAR                   = 10,
  
  /* Help Options */
  HELP                    = 11,
  
  /* Edit options */
  UNDO                    = 12,
  REDO                    = 13,
  
  /* Toolbar Options */
  VERTEX                  = 14,
  EDGE                    = 15,
  ARROW                   = 16,
  WEIGHTED                = 17,
  COLORED                 = 18,
  
  Km                      = 19,
  CYCLE                   = 20,
  Kmn                     = 21,
  TILE                    = 22,
  RANDOM                  = 23,
  
  SAVEDGRAPH              = 24,
  CONNECTED               = 25,
  BIPARTITE               = 26,
  PLANAR                  = 27,
  HAMILTONIAN             = 28,
  EULERIAN                = 29,      
  SHORTESTPATH            = 30,      
  PRIMS                   = 31,      
  
  UNDIRECTED              = 32,
  DIRECTED                = 33,
  
  TOBACK                  = 34,
  TOFRONT                 = 35,
  
  ZOOMSTD                 = 36,
  ZOOMIN                  = 37,
  ZOOMOUT                 = 38,
  
  GROUP                   = 39,
  UNGROUP                 = 40,
  
  SELECT                  = 41,
  DRAW                    = 42,
  COLOR                   = 43,
  
  EULERGRAPH              = 44,      
  NOTEULER                = 45,      
  
  DEGREE                  = 46,
  MATRIX                  = 47,
  BYVERTEX                = 48,
  BYCOLOR                 = 49,
  WELSHPOWELL             = 50,
  
  FINDCIRCUITS            = 51,
  EULERCIRCUIT            = 52,
  
  STEP                    = 53,
  AUTO                    = 54,
  CUSTOM                  = 55,
  
  LINK                    = 56,
  KRUSKAL                 = 57,
  
  CRITICALPATH            = 58, 
  LISTSPANTREES           = 59,
  DISTANCEMATRIX          = 60,
  LISTHAMILTON            = 61,
  
  RANDOMEDGE              = 62,
  RANDOMVERTEX            = 63,
  
  NEARESTNEIGHBOR         = 64,
  HAMILTONCIRCUIT         = 65,
  
  DUPLICATE               = 66,
  CASCADE                 = 67,
  CLOSEALL                = 68,
  
  POWERADJMATRIX          = 69,
  PATHLENMATRIX           = 70,
  EULERANDNOT             = 71,
  MATRIXTOCAS             = 72,
  
  LOOP                    = 73,
  CIRCLE                  = 74,
  RECTANGLE               = 75,
  RNDWK5                  = 76, 
  QUIZ                    = 77,
  COPYTOCLIP              = 78,
  
  LAST_PRIMITIVE          = 79; // one past the last command
  

  // Adds x and y, rounded down to three decimal places
  public static final double add (double x, double y) {
    // The +.1 absorbs binary error before flooring: add(0.1, 0.7) gives 0.7999999999999999, times
    // 1000 is 799.9999999999999, and adding .1 floors to 800, so the result is 0.8 rather than
    // 0.799. Floor goes toward negative infinity, so add(-0.001, -0.0005) gives -1.5+.1=-1.4,
    // floored to -2, which yields -0.002.
    return Math.floor( (x+y)*1000. + .1 )/1000.;
  }
}
