/*
 * Reads and writes polygon meshes in a fixed-column text format whose first line gives counts,
 * followed by a part list, a vertex list and a signed connectivity list. The instance
 * read(BufferedReader) creates one geometry and hands it to the static parse. parse fills the
 * vertices and elements section by section from one shared tokenizer, and geomInitType then sets
 * the display flags. The static read(String) wraps this with opening, naming and closing the file.
 * write emits the same four sections from the first geometry of an array, with vertices two per
 * line and connectivity sixteen per line.
 */
package jv.loader;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.StreamTokenizer;
import java.io.StringReader;
import java.io.Writer;

import jv.number.PuString;
import jv.object.PsDebug;
import jv.object.PsUtil;
import jv.project.PgJvxSrc;
import jv.vecmath.PdVector;
import jv.vecmath.PiVector;

 /** Loader for BYU format. */
public final class PgByuLoader extends PgAbstractLoader {

// Static Methods for Parsing ByuInput

  /**
   * Parse buffer reader containing byu data,
   * Store the loaded data in given geometry.
   */
  protected static boolean parse(BufferedReader data_in, PgJvxSrc geom)
                 throws IOException
  {
    // The four header counts are parts, vertices, polygons and connectivity entries; digits is the
    // field width in characters, derived from the header length.
    int              nparts;
    int              nrows;
    int              nelems;
    int              nconn;
    int              i, j, n, m, digits, ibrk;
    boolean          outformat;
    String           strong;
    StreamTokenizer  stok= null;
    i= j= n= m= digits= ibrk= 0;

    // Align characters with own tokenizer
    stok= new StreamTokenizer(data_in);
    // Each range is first made ordinary and then a word range, which drops any default number
    // parsing on it so the characters arrive as text in sval; every section below is then cut from
    // that text by column, not from parsed numbers.
    stok.wordChars(65,90);
    stok.wordChars(97,122);
    stok.ordinaryChars(48,48);
    stok.ordinaryChars(49,57);
    stok.ordinaryChars(46,46);
    stok.ordinaryChars(32,32);
    stok.ordinaryChars(45,45);
    stok.ordinaryChars(43,43);
    stok.wordChars(48,48);
    stok.wordChars(49,57);
    stok.wordChars(46,46);
    stok.wordChars(32,32);
    stok.wordChars(45,45);
    stok.wordChars(43,43);
    // End-of-line tokens are returned, which is why each later section calls nextToken twice: once
    // to pass the line end and once to get the next line's text.
    stok.eolIsSignificant(true);

    // Input header
    stok.nextToken();
    // The first token is the header line; trailing spaces are removed so its length n covers only
    // the fields.
    strong= new String(stok.sval);
    while(strong.endsWith(" ")) {             // Remove superfluous trailing spaces
          strong= strong.substring(0, strong.length()-1);
    }
    n= strong.length();
    outformat= true;
    // The header's ending picks the field width: a space followed by '0' or '5' gives n/5
    // characters per field, and a space followed by '8' gives n/6. For example, a trimmed
    // 30-character header ending in " 0" gives digits 6, so the four counts come from columns 0-5,
    // 6-11, 12-17 and 18-23.
    if (strong.charAt(n-1)=='0' && strong.charAt(n-2)==' ') {
      digits= n/5;
    } else if (strong.charAt(n-1)=='8' && strong.charAt(n-2)==' ') {
      digits= n/6;
    } else if (strong.charAt(n-1)=='5' && strong.charAt(n-2)==' ') {
       digits= n/5;
    } else {
      PsDebug.warning(
       "cannot determine number format from header"
       + "\n\t" + "dump of currently scanned string: "+strong
       + "\n\t" + "no meaningful format used in header, continue");
      // Without a recognized ending, a length divisible by 4 is split into four equal fields;
      // otherwise outformat becomes false and digits stays 0, so the header parse below gets empty
      // fields and returns false.
      outformat= (n/4*4 == n);
      if (outformat)
        digits= n/4;
    }

    // Extract header entries
    try {
      // Each count is trimmed before parsing, so numbers may sit anywhere within their column
      // block.
      nparts= Integer.parseInt(strong.substring(0,1*digits).trim());
      nrows=  Integer.parseInt(strong.substring(1*digits,2*digits).trim());
      nelems= Integer.parseInt(strong.substring(2*digits,3*digits).trim());
      nconn=  Integer.parseInt(strong.substring(3*digits,4*digits).trim());
    } catch (NumberFormatException e) {
      PsDebug.warning(
       "error in header"
       + "\n\t" + "dump of currently scanned string: "+strong
       + "\n\t" + "number format error in header");
      return false;
    } catch (StringIndexOutOfBoundsException e) {
      PsDebug.warning(
       "error in part list"
       + "\n\t" + "dump of currently scanned string: "+strong
       + "\n\t" + "string index out of bounds error in header");
      return false;
    }

    // Input part list
    int igroup[]= new int[2*nparts];
    try {
      for (i=j=0; i<2*nparts; ) {               // Scan all groups
        stok.nextToken();                       // Skip end of line
        stok.nextToken();
        strong= new String(stok.sval);
        n= strong.length();
        for (j=0; j<n && i<2*nparts; i=i+2) {
          for (m=0; m<2; m++) {                 // Scan a pair of part entries
            igroup[i+m]= Integer.parseInt(strong.substring(j,j+digits).trim());
            j= j+digits;
          }
        }
      }
    } catch (NumberFormatException e) {
      PsDebug.warning(
       "error in part list"
       + "\n\t" + "dump of currently scanned string: "+strong
       + "\n\t" + "dump of current segment: "+strong.substring(j,j+digits)
       + "\n\t" + "number format error in part list");
      return false;
    } catch (StringIndexOutOfBoundsException e) {
      PsDebug.warning(
       "error in part list = " + i
       + "\n\t" + "dump of currently scanned string: "+strong
       + "\n\t" + "string index out of bounds error in part list");
      return false;
    }

    // Input vertex list
    int dimen= 3;
    geom.setDimOfVertices(dimen);
    geom.setNumVertices(nrows);
    PdVector pt_arr[]= geom.getVertices();

    int maxsize= 12;
    try {
      if (outformat) {
        // Two vertices share one line: a new line is read on even indices and j restarts at 0.
        // Each coordinate is a 12-character field, so vertex i=3 reads columns 36-47, 48-59 and
        // 60-71 of the line read at i=2.
        for (i=j=0; i<nrows; i++) {               // Scan input lines
          if (i%2==0) {
            j= 0;
            stok.nextToken();                   // Skip end of line
            stok.nextToken();
            strong= new String(stok.sval);
          }
          for (m=0; m<dimen; m++) {             // Scan vertice values
            pt_arr[i].m_data[m]= (Double.valueOf
                                  (strong.substring(j,j+maxsize).trim())).doubleValue();
            j= j+maxsize;
          }
        }
      } else {                                  // Inoffizielles Format
        StreamTokenizer stk= null;
        // In this branch each line holding two vertices is split by a separate tokenizer built on
        // that line's text, and the next three word tokens become the coordinates instead of fixed
        // columns.
        for (i=j=0; i<nrows; i++) {
          if (i%2==0) {
            j= 0;
            stok.nextToken();
            stok.nextToken();
            strong= new String(stok.sval);
            stk= new StreamTokenizer(new StringReader(strong));
            stk.eolIsSignificant(true);
            stk.wordChars(65,90);
            stk.wordChars(97,122);
            stk.ordinaryChars(48,48);
            stk.ordinaryChars(49,57);
            stk.ordinaryChars(46,46);
            stk.ordinaryChars(45,45);
            stk.ordinaryChars(43,43);
            stk.wordChars(48,48);
            stk.wordChars(49,57);
            stk.wordChars(46,46);
            stk.wordChars(45,45);
            stk.wordChars(43,43);
            stk.ordinaryChars(47,47);
            stk.commentChar(35);
          }
          for (m=0; m<dimen; m++) {             // Scan vertice values
            stk.nextToken();
            pt_arr[i].m_data[m]= (Double.valueOf
                                  ((stk.sval).trim())).doubleValue();
          }
        }
      }
    } catch (NumberFormatException e) {
      PsDebug.warning(
       "error at vertex = " + i
       + "\n\t" + "dump of currently scanned string: "+strong.substring(j,j+maxsize)
       + "\n\t" + "number format error in vertex list");
      return false;
    } catch (StringIndexOutOfBoundsException e) {
      PsDebug.warning(
       "error at vertex = " + i
       + "\n\t" + "vertex-line = " + i/2
       + "\n\t" + "dump of currently scanned string: "+strong
       + "\n\t" + "string index out of bounds error in vertex list");
      return false;
    }
    
    // Input element list
    geom.setDimOfElements(-1);
    geom.setNumElements(nelems);
    PiVector elem_arr[]= geom.getElements();
    int ie, ind;
    ie= 0;
    ind= 0;
    // Indices of one polygon are gathered here; the buffer grows when a polygon has more
    // vertices.
    int ivect[]= new int[100];
    try {
      j= 0;
      stok.nextToken();                           // Skip end of line
      stok.nextToken();
      strong= new String(stok.sval);
      n= stok.sval.length();
      // Connectivity holds nconn 1-based vertex indices, and a negative entry marks the last
      // vertex of a polygon. For example, entries 1, 2, -3 become element [0, 1, 2]: positive
      // values are stored minus one, and the negative one as its absolute value minus one, after
      // which the buffer is copied into the next element and cleared. A new line is read whenever
      // the current one is used up (j == n).
      for (i=0; i<nconn; i++) {
        if (j==n) {                                 // Needs new line
          j= 0;
          stok.nextToken();                       // Skip end of line
          stok.nextToken();
          strong= new String(stok.sval);
          n= stok.sval.length();
        }
        ibrk= Integer.parseInt(strong.substring(j,j+digits).trim());  // Get Element entry
        j= j+digits;
        // Doubling the buffer when it is full keeps polygons with more than 100 vertices intact,
        // growing it from 100 to 200 and so on.
        if (ie == ivect.length) {
          int tmp[]= new int[2*ie];
          System.arraycopy(ivect, 0, tmp, 0, ie);
          ivect= tmp;
        }
        if (ibrk>0) {
          ivect[ie++]= ibrk-1;
        } else {
          ivect[ie++]= -ibrk-1;
          // Each element is sized to its own vertex count only when its polygon closes.
          elem_arr[ind].setSize(ie);
          elem_arr[ind].copy(ivect, ie);
          ind++;
          ie= 0;
        }
      }
    } catch (NumberFormatException e) {
      PsDebug.warning(
       "error at connectivity entry = " + i
       + "\n\t" + "dump of currently scanned string: "+strong.substring(j,j+digits)
       + "\n\t" + "number format error in conncetivity list");
      return false;
    } catch (StringIndexOutOfBoundsException e) {
      PsDebug.warning(
       "error at connectivity entry = " + i
       + "\n\t" + "conn-line = " + i/16
       + "\n\t" + "dump of currently scanned string: "+strong
       + "\n\t" + "string index out of bounds error in conncetivity list");
      return false;
    }

    return true;
  }


  /** Read boundary representation from byu format file.
    * @param fname file name of file to be read.
    */
  public static PgJvxSrc[] read (String fname) {
      // A null reader is reported and ends the read with null; otherwise the reader is closed
      // after parsing, and a failing close is ignored.
      BufferedReader data_in= PsUtil.open (fname);
      if(data_in == null) {
        PsDebug.warning("could not open = "+fname);
        return null;
      }
      // A fresh loader instance parses the stream, and only a non-empty result gets the file's
      // base name as the name of its first geometry.
      PgJvxSrc[] geoms= new PgByuLoader().read(data_in);
      if(geoms!= null && geoms.length>0 && geoms[0]!=null)
        geoms[0].setName(PsUtil.getFileBaseName(fname));
      try { data_in.close(); } catch(IOException e) { }
      return geoms;
  }

  public PgJvxSrc[]  read (BufferedReader br) {
    if(br == null) {
      PsDebug.warning("missing reader");
      return null;
    }
    PgJvxSrc geom= new PgJvxSrc();
    // The geometry is typed before parsing, and that type decides which display flags geomInitType
    // turns on afterwards.
    geom.setType(33);                         // Element set
    
    try {
      if (!parse (br, geom)) {
        PsDebug.warning("error during parsing of reader");
        return null;
      }
    } catch(IOException e) {
        PsDebug.warning("error when during parsing of reader");
        e.printStackTrace();
        return null;
    }
    geomInitType(geom);
    PgJvxSrc[] geoms= new PgJvxSrc[1];
    geoms[0]= geom;
    return geoms;
  }


  /**
   * Store file to.
   * @param geomArr array of geometries of length 1 or animations frames.
   * @return true on success
   */
  public boolean write(Writer wr, PgJvxSrc[] geomArr) throws IOException {
    if(geomArr == null || geomArr.length == 0 || geomArr[0]==null) {
      PsDebug.warning("missing geometry");
      return false;
    }
    // Only the first geometry is written; any further entries, such as animation frames, are
    // ignored.
    PgJvxSrc geom= geomArr[0];

    int nrows, npolys, nedges, dimen, ind, i, j, k, n, m;
    i=j=k=n=m= 0;
    nrows= geom.getNumVertices();
    npolys= geom.getNumElements();
    PiVector elem_arr[]= geom.getElements();

    // nedges is the total of all element sizes, which equals the number of connectivity entries
    // written below.
    nedges= 0;
    for (i=0; i<npolys; i++) {
      nedges= nedges+elem_arr[i].getSize();
    }
    // The header holds one part, the vertex count, the polygon count, the connectivity count and a
    // trailing 0, each in 6 columns; the next line states that the single part covers polygons 1
    // to npolys.
    wr.write(PuString.intToString(1,6)
           + PuString.intToString(nrows,6)
           + PuString.intToString(npolys,6)
           + PuString.intToString(nedges,6)
           + PuString.intToString(0,6) + "\n");
    wr.write(PuString.intToString(1,6)
           + PuString.intToString(npolys,6) + "\n");
    // Output of vertices, two per line
    k= 0;
    PdVector vert_arr[]= geom.getVertices();
    // At most three coordinates are written per vertex: extra dimensions are dropped and missing
    // ones are padded with 0.0, so every vertex takes exactly three fields.
    dimen= Math.min(3, geom.getDimOfVertices());
    // k counts the fields on the current line, and a line break follows every sixth field, so two
    // vertices fit on each line.
    for (i=0; i<nrows; i++) {
      for (j=0; j<dimen; j++) {
        wr.write(PuString.doubleToString(vert_arr[i].m_data[j],5));
        if (k==5) {
          k=0;
          wr.write("\n");
        } else
          k++;
      }
      for (j=dimen; j<3; j++) {
        wr.write(PuString.doubleToString(0.0,5));
        if (k==5) {
          k=0;
          wr.write("\n");
        } else
          k++;
      }
    }
    // Ends a partly filled last line so that connectivity starts on a fresh line.
    if (k!=0)
      wr.write("\n");
    k= n= m= 0;
    // Indices are written 1-based with the last index of each polygon negated, 16 per line;
    // element [0, 1, 2] becomes 1, 2, -3, which parse turns back into the same element.
    for (i=0; i<npolys; i++) {
      for (j=0, n=elem_arr[i].getSize(); j<n; j++) {
        m++;
        ind= (elem_arr[i].m_data[j])+1;
        if (j==n-1) {                         // Last point of polygon
          wr.write(PuString.intToString(-ind,6));
        } else {
          wr.write(PuString.intToString(ind,6));
        }
        if (k==15) {
          k=0;
          wr.write("\n");
        } else
          k++;
      }
    }
    if (k!=0)
      wr.write("\n");
    // The writer is neither flushed nor closed here.
    return true;
  }

/**
 * Sets the display flags of the geometry depending on its type.
 * @param jvx JavaView project geometry source storing loaded geometry.
 */
private static void geomInitType(PgJvxSrc jvx) {
  // Only the listed types change flags; other types leave the geometry's display settings as they
  // are.
  switch (jvx.getType()) {
    case 30:                                // Point set
      jvx.showVertices(true);
      break;

    case 32:                                // Polygon set
      jvx.showVertices(true);
      jvx.showPolygons(true);
      jvx.showEdges(true);
      break;

    case 33:                                // Element set
      jvx.showEdges(true);
      jvx.showElements(true);
      break;
  }
}

}
