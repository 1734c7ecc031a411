package Utilities;

public abstract class Simplex {
  public static final double INFEASIBLE = -1e8 ; // infeasible
  public static final double UNBOUNDED = 1e8 ; // unbounded

  private static double BIG = 1e8 ; // large constant
  private static double SMALL; //small constant
  protected static double [][] A;
  protected static int [] dimA;
  protected static int [] artif;
  protected static double [] out;
  protected static double [] frompure;
  protected static int [] artifdex;
  protected static boolean [] vardir;
  protected static int nbartif, nbartific;

  /** Solves the linear program given by M with the bounded simplex method.<br>
    * Rows 0..nbcons-1 of M hold the constraints: nbvar coefficients, the constraint type
    * at column nbvar (0 equality, 1 greater or equal) and the right hand side at column nbvar+1.
    * Row nbcons holds the objective coefficients (negated when M[nbcons][nbvar] is -1)
    * and row nbcons+1 the variable upper bounds.
    * Returns the objective value in element 0 followed by the variable values;
    * element 0 is BIG when unbounded and -BIG when infeasible.
   */
  public static double [] Simplex (double Mm [][], int nbcons, int nbvar){
    int p = 0;
    int nbpivots = 0;
    out = new double [nbvar+1] ;
    int valret;
    PrepareTableau (Mm, nbcons, nbvar);

    A[0][dimA[0]+dimA[1]+1] = -BIG ;

    // The status cell stays negative until a step writes 1 (optimal), 2 (unbounded) or 3
    // (objective beyond BIG/2).
    while (A[0][dimA[0]+dimA[1]+1] <= 0) {
      nbpivots++ ;
      A = SimplexStep (A, dimA, 0, 0);

      // a positive value marks a variable switched between its bounds
      valret = (int)A[dimA[0]+1][0] ;
      if (valret>0) vardir[valret]=(!vardir[valret]) ;
    }
    out[0] = -A[0][0] ;

    if(A[0][1+nbcons+nbartif+nbvar]==2) out[0] = BIG;
    if(A[0][1+nbcons+nbartif+nbvar]==3) out[0] = -BIG; //something is wrong with the tableau
    //make sure no artificial variable is still basic - if yes then the problem is infeasible 
    for (int i=0;i<nbcons;i++){
      p=(int)A[i+1][nbcons+nbvar+nbartif+1];
      for (int j=0;j<nbartific;j++)
        if (artifdex[j]==p) {
          out[0] = -BIG;
        }
    }

    for (int i=1;i<=nbcons;i++)
      if (A[i][1+nbcons+nbartif+nbvar]>=nbcons+nbartif+1) {
        // Basis numbers above nbcons+nbartif are structural variables; subtracting gives the
        // 1-based output index.
        int j= (int) (A[i][1+nbcons+nbartif+nbvar]-nbcons-nbartif);
        out[j] = A[i][0];
      }
    // variables flipped to their upper bound are measured from that bound
    for (int i=1;i<=nbvar;i++)
      if (vardir[nbcons+nbartif+i])
        out[i] = A[nbcons+1][nbcons+nbartif+i] - out[i];

    return out;
  }

  private static void PrepareTableau (double [][] M, int nbcons, int nbvar){//enters M and builds A
    int k = 0;
    int p = 0;
    nbartif = 0;
    nbartific = 0;
    artif = new int [nbcons];

    // The objective row is negated when copied into A; flipped constraint rows are negated in
    // place.
    double objsign = (M[nbcons][nbvar]==-1) ? -1.0 : 1.0;
    for (int i=0; i<nbcons;i++) {
      if (M[i][nbvar+1] < 0) {//negative RHS -> flip the constraint
        for (int j=0; j<=nbvar+1; j++) M[i][j] = -M[i][j];
      }
      if (M[i][nbvar]==0){
          //equality constraint -> artificial variable
        nbartific++;
        artif[i] = 1;
      } else
        if (M[i][nbvar]==1){
            //greater or equal -> artificial variable and surplus variable
          artif[i] = 2;
          nbartific++;nbartif++;
        } else
          artif[i] = 0;

      }//end i for
      artifdex = new int [nbartific];
      A = new double [nbcons+2][nbcons+nbvar+nbartif+2];

      for (int i=0; i<nbcons; i++) {
        for (int j=0; j<nbvar; j++)
          A[i+1][1+nbcons+nbartif+j] = M[i][j];

        A[i+1][i+1] = 1.0;
        if (artif[i] > 0){
          // Big-M penalty, removed from the basic columns below so the starting basis has zero
          // reduced cost.
          A[0][i+1] = -BIG;//penalizes the artificial variable
          artifdex[p] = i+1;
          p++;
        }
        if (artif[i] == 2){//constraint with >= sign
          // Surplus columns follow the nbcons slack/artificial columns in order of the >=
          // constraints.
          A[i+1][1+nbcons+k] = -1.0;
          k++;
        }

        A[i+1][0] = M[i][nbvar+1];
        A[i+1][1+nbcons+nbartif+nbvar] = i+1;//Assigns numbers for the slack & artificial variables
      }//end i for
      // Slack, artificial and surplus columns get bound BIG, treated as unbounded.
      for (int i=1; i<=nbcons+nbartif; i++) A[nbcons+1][i] = BIG;

      for (int j=0; j<nbvar; j++) {
        A[0][1+nbcons+nbartif+j] = objsign*M[nbcons][j];
        A[nbcons+1][1+nbcons+nbartif+j] = M[nbcons+1][j];
      }
      // Remove the artificial penalties from the basic columns of the objective row
      for (int i=0; i<nbcons; i++) 
        if (artif[i] > 0) 
          for (int j=0; j<nbcons+nbvar+nbartif+1; j++) 
            A[0][j] += BIG*A[i+1][j];
      dimA = new int [2];
      dimA[0] = A.length-2;
      // dimA[1] counts the structural plus surplus columns; the last column holds the basis
      // numbers.
      dimA[1] = A[0].length - dimA[0] - 2;
      vardir = new boolean [A[0].length];
  }

  /** performs a simplex step or iteration */
  public static double [][] SimplexStep (double [][] A, int [] dimA, int incolnb, int outcolnb) {
    int incol = 0, outrow = 0 ;
    boolean flag=false;

    // BIG is reset from the negated status cell each step, so Simplex must store -BIG there before
    // the first call; SMALL then becomes the tolerance below which entries are zeroed.
    BIG = -A[0][dimA[0]+dimA[1]+1] ;
    SMALL = 1 / BIG ;
    // Cleared each step so a nonzero value afterwards reports which variable was flipped.
    A[dimA[0]+1][0] = 0 ;
    // Determine pivot column
    incol = incolnb;
    outrow = outcolnb;
    if (incol == 0 || A[0][incol] == 0) {//finds var with the largest positive cost
      double maxC = 0 ;
      for (int i=1; i<=dimA[0]+dimA[1]; i++) {
        if (A[0][i] > maxC) {
          incol = i ;
          maxC = A[0][i] ;
        }
      }
      if (maxC == 0) {//then it is optimal
        A[0][dimA[0]+dimA[1]+1] = 1 ;
        if(A[0][0]>BIG/2 || A[0][0]<-BIG/2) A[0][dimA[0]+dimA[1]+1] = 3;//something is wrong
        return (A) ;
      }
    }
    // Look for a row that limits the entering variable
    int i =1;
    // Stops at the first row that limits the entering variable, either by a positive entry or by a
    // negative entry whose basic variable has a finite bound.
    for (i=1; i<=dimA[0] && !(A[i][incol]<0 && A[dimA[0]+1][(int)A[i][dimA[0]+dimA[1]+1]]<BIG) && !(A[i][incol]>0);i++) ;
    if (i>dimA[0] && A[dimA[0]+1][incol] == BIG){
      if(A[0][incol]>0) {
        A[0][0] = -BIG;
        A[0][dimA[0]+dimA[1]+1] = 2;
        return (A) ;//unbounded
      }
    }

    if (outrow == 0 || A[outrow][incol] == 0) {
      double maxC = BIG ;
      for (i=1; i<=dimA[0]; i++) {
        // A negative entry lets the basic variable grow toward its upper bound; the step allowed
        // is (bound - value) / -entry, e.g. (10 - 4) / 2 = 3.
        if (A[i][incol] < 0 && (A[dimA[0]+1][(int)A[i][dimA[0]+dimA[1]+1]]-A[i][0])/-A[i][incol] < maxC) {

          
          flag = true;
          outrow = i ;
          maxC = (A[dimA[0]+1][(int)A[i][dimA[0]+dimA[1]+1]]-A[i][0])/-A[i][incol] ;
        }
	  // A positive entry drives the basic variable to zero after value / entry; a later tie-free
	  // smaller ratio overrides the bound case and clears flag.
	  if (A[i][incol] > 0 && A[i][0]/A[i][incol] < maxC) {
	    flag = false;
	    outrow = i ;
	    maxC = A[i][0]/A[i][incol] ;
	  }
      }//end for loop

      // When the entering variable's own upper bound is reached first, it is flipped to its bound
      // instead of pivoting: its column is negated and the right hand sides shifted.
      if(maxC >A[dimA[0]+1][incol]){//if box condition on entering variable 
        A[dimA[0]+1][0] = incol;
        for (i=0;i<=dimA[0];i++){//loop each row
          A[i][0] -= A[i][incol]*A[dimA[0]+1][incol];
          A[i][incol] = -A[i][incol];
        }      
        return (A);
      }

      //the basic variable of the pivot row reaches its upper bound first
      if(flag){
        // The basic variable is replaced by its complement (bound - value) and its row negated
        // except for its own column, so no pivot is done.
        A[dimA[0]+1][0] = A[outrow][dimA[0]+dimA[1]+1];
        A[outrow][0] = A[dimA[0]+1][(int)A[outrow][dimA[0]+dimA[1]+1]]-A[outrow][0];
        for (i=1;i<=dimA[0]+dimA[1];i++) {
          if (i!=A[outrow][dimA[0]+dimA[1]+1]) A[outrow][i]=-A[outrow][i];
        }
        return (A);
      }//end if
    }//end if risk of upper bound on variable
    // Now we have the pivot column (incol) and pivot row (outrow). We must make new entries in the tableau.
    for (i=0; i<=dimA[0]+dimA[1]; i++) {
      if ( i!= incol) {
        A[outrow][i] = A[outrow][i] / A[outrow][incol] ;
        if (A[outrow][i] < SMALL && A[outrow][i] > -SMALL) A[outrow][i] = 0.0 ;
      }
    }
    for (i=0; i<=dimA[0]; i++) {
      if (i!= outrow) {
        for (int j=0; j<=dimA[0]+dimA[1]; j++) {
          if (j!= incol) {
            A[i][j] = A[i][j] - A[i][incol] * A[outrow][j] ;
            if (A[i][j] < SMALL && A[i][j] > -SMALL) A[i][j] = 0.0 ;
          }
        }
      }
    }
    for (i=0; i<=dimA[0]; i++) {
      if (i==outrow) A[i][incol] =1.0;
      else A[i][incol] =0.0;
    }
    A[outrow][dimA[0]+dimA[1]+1] = incol ;

    return (A) ;
  }//end simplex function

}//class end
