package jvx.geom;

import jv.geom.PgBndPolygon;
import jv.geom.PgElementSet;
import jv.object.PsConfig;
import jv.object.PsDebug;
import jv.vecmath.PdVector;
import jv.vecmath.PiVector;
import jv.vecmath.PuVectorGeom;

/**
* Class for conjugation tasks on some basic polygonal surfaces.
*/
public class PnConjugate {

/**
* Computes the conjugate of a triangulated surface. The result is a nonconforming
* surface whose vertices belong to the edges of sur; they are built from
* cotangent-weighted edge vectors of each element. If ref is given, its vertices
* are used for the cotangent weights, and a conforming ref flips the sign of the weights.
*/
public static PgElementSet conjugate(PgElementSet nsuf, PgElementSet sur, PgElementSet ref) {
	if (sur==null) {
		PsDebug.warning("missing surface");
		return null;
	}
	if (sur.getDimOfElements()!=3) {
		PsDebug.warning("dim of elements must be 3",sur);
		return null;
	}
  int dimOfVertices=sur.getDimOfVertices();
  int dimOfElements=sur.getDimOfElements();
	int nElem=sur.getNumElements();
	PdVector[] vert=sur.getVertices();
	PiVector[] elem=sur.getElements();
	PiVector[] neigh=sur.getNeighbours();

  if(nsuf==null) {
  	nsuf=new PgElementSet(dimOfVertices);
  	nsuf.setName(PsConfig.getMessage(45002)+" "+sur.getName());
  }

  double sign;
  if(ref!=null && ref.isConforming())
  	sign=-1.0;
  else
  	sign=2.0;

	/* Copy the surface to nsuf and make it nonconforming,
	 * so that it has one vertex per edge.
	 */
  nsuf.copy(sur);
  if(sur.isConforming())
    makeNonConforming(nsuf);

  int[] ei;

  PdVector[] refVert;
  if(ref!=null)
    refVert=ref.getVertices();
  else
    refVert=sur.getVertices();

  // Scratch buffers reused for every element: edg holds the three weighted edge vectors, tmp one
  // difference, theta the cotangents of the three corner angles.
  PdVector[] edg=PdVector.realloc(null,dimOfElements,dimOfVertices);
  PdVector tmp=new PdVector(dimOfVertices);
  // shift holds three points per element, stored at dimOfElements*t+k; the first point of each
  // element is the origin.
  PdVector[] shift=PdVector.realloc(null,dimOfElements*nElem,dimOfVertices);
  double[] theta=new double[dimOfElements];
  for(int t=0;t<nElem;t++) {
	  ei=elem[t].m_data;
	  // Cotangents come from refVert, not vert, so the weights can follow a reference shape while
	  // the edge vectors come from sur.
	  PuVectorGeom.ctg(theta,refVert[ei[0]],refVert[ei[1]],refVert[ei[2]]);
	  shift[dimOfElements*t].setConstant(0);
	  for(int k=0;k<dimOfElements;k++) {
	    // Edge k is the edge opposite corner k, pointing from corner k+1 to corner k+2.
	    edg[k].sub(vert[ei[(k+2)%dimOfElements]],vert[ei[(k+1)%dimOfElements]]);
	    // The weight sign*theta[k] is the cotangent at corner k times -1 for a conforming ref,
	    // otherwise times 2.
	    edg[k].multScalar(sign*theta[k]);
		}
    for(int k=1;k<dimOfElements;k++) {
      // Each new point is the previous one plus the difference of two weighted edges, so the three
      // points of an element are fixed up to one translation.
      tmp.sub(edg[(k+2)%dimOfElements],edg[k]);
      shift[dimOfElements*t+k].add(shift[dimOfElements*t+k-1],tmp);
    }
  }

  /* Midpoints of the shifted edges of each element.
   */
  PdVector[][] midpnt=PdVector.alloc(nElem,dimOfElements,dimOfVertices);
  for(int t=0;t<nElem;t++) {
    for(int k=0;k<dimOfElements;k++) {
        // midpnt[t][k] is the midpoint of the shifted edge opposite corner k, in the same local
        // indexing as the edge vertices.
        midpnt[t][k].blend(0.5,shift[dimOfElements*t+(k+1)%dimOfElements],0.5,shift[dimOfElements*t+(k+2)%dimOfElements]);
    }
  }

  /* Traverse the elements starting at element 0. Each edge vertex is placed once,
   * and the translation of a neighbour is chosen so that it agrees on the shared edge.
   */
  int tag=0;
  // Element states: 0 not reached, 1 queued, 2 visited; a state above 0 means the element already
  // has a translation in dj.
  int queued=1;
  int visited=2;
  PiVector tag_t=new PiVector(nElem);
  PdVector[] dj=PdVector.realloc(null,nElem,dimOfVertices);
  PdVector[] vert2=nsuf.getVertices();
  tag_t.setConstant(tag);
	tag_t.m_data[0]=queued;
	dj[0].setConstant(0);
	int vis_in=0;
	int t;
  // getIndexOf scans the tags linearly, so the traversal is quadratic in the number of elements;
  // elements not reachable from element 0 are never placed.
  while((t=tag_t.getIndexOf(queued))!=-1) {
    tag_t.m_data[t]=visited;
    ei=elem[t].m_data;
    for(int k=0;k<dimOfElements;k++) {
      int nb=neigh[t].m_data[k];

      // An edge shared with a visited element already has its vertex, so it is skipped to place
      // each edge vertex once.
      if(nb!=-1 && tag_t.m_data[nb]==visited ) continue;

      // vis_in must advance in the same order as the edge numbering in makeNonConforming, which
      // uses the same traversal from element 0.
      vert2[vis_in].add(midpnt[t][k],dj[t]);
      vis_in++;

      // A neighbour that is already queued keeps its first translation; only one shared edge per
      // element is matched.
      if(nb==-1 || tag_t.m_data[nb]>tag ) continue;

      int in=sur.getOppVertexLocInd(t,k);
      // The neighbour is shifted so that its midpoint on the shared edge lands on the vertex just
      // placed.
      dj[nb].sub(vert2[vis_in-1],midpnt[nb][in]);
      tag_t.m_data[nb]=queued;
    }
  }

	return nsuf;
}

/**
* Computes the conjugate of a triangulated surface in which every element
* of the result gets its own three vertices. The elements are glued along
* the midpoints of shared edges. If ref is given, its vertices are used for
* the cotangent weights. The result is marked conforming.
*/
public static PgElementSet conjugateToFull(PgElementSet nsuf, PgElementSet sur, PgElementSet ref) {
	if (sur==null) {
		PsDebug.warning("missing surface");
		return null;
	}
	int dimOfElements=sur.getDimOfElements();
	if (dimOfElements!=3) {
		PsDebug.warning("dim of elements must be 3",sur);
		return null;
	}

  int dimOfVertices=sur.getDimOfVertices();
	int nElem=sur.getNumElements();
	PdVector[] vert=sur.getVertices();
	PiVector[] elem=sur.getElements();
	PiVector[] neigh=sur.getNeighbours();

  if(nsuf==null)
  	nsuf=new PgElementSet(dimOfVertices);

  double sign;
  if(ref!=null && ref.isConforming())
  	sign=-1.0;
  else
  	sign=2.0;

	nsuf.copy(sur);
	nsuf.setName(PsConfig.getMessage(45002)+" "+sur.getName());
	nsuf.setNumElements(nElem);
	// Three vertices per element, numbered 3*t+k, so no vertex is shared between elements.
	nsuf.setNumVertices(3*nElem);
	PiVector[] nelem=nsuf.getElements();
	for(int t=0;t<nElem;t++)
		for(int k=0;k<dimOfElements;k++)
			nelem[t].m_data[k]=dimOfElements*t+k;

  int[] ei;

  PdVector[] refVert;
  if(ref!=null)
    refVert=ref.getVertices();
  else
    refVert=sur.getVertices();

  PdVector[] edg=PdVector.realloc(null,dimOfElements,dimOfVertices);
  PdVector tmp=new PdVector(dimOfVertices);
  PdVector[] shift=PdVector.realloc(null,dimOfElements*nElem,dimOfVertices);
  double[] theta=new double[dimOfElements];
  for(int t=0;t<nElem;t++) {
	  ei=elem[t].m_data;
	  PuVectorGeom.ctg(theta,refVert[ei[0]],refVert[ei[1]],refVert[ei[2]]);
	  shift[dimOfElements*t].setConstant(0);
	  for(int k=0;k<dimOfElements;k++) {
	    edg[k].sub(vert[ei[(k+2)%dimOfElements]],vert[ei[(k+1)%dimOfElements]]);
	    edg[k].multScalar(sign*theta[k]);
		}
    for(int k=1;k<dimOfElements;k++) {
      tmp.sub(edg[(k+2)%dimOfElements],edg[k]);
      shift[dimOfElements*t+k].add(shift[dimOfElements*t+k-1],tmp);
    }
  }

  PdVector[][] midpnt=PdVector.alloc(nElem,dimOfElements,dimOfVertices);
  for(int t=0;t<nElem;t++) {
    for(int k=0;k<dimOfElements;k++) {
          midpnt[t][k].blend(0.5,shift[dimOfElements*t+(k+1)%dimOfElements],0.5,shift[dimOfElements*t+(k+2)%dimOfElements]);
    }
  }

  // translation of each element so that neighbours agree on shared edge midpoints
  int tag=0;
  int queued=1;
  int visited=2;
  PiVector tag_t=new PiVector(nElem);
  PdVector[] dj=PdVector.realloc(null,nElem,dimOfVertices);
  tag_t.setConstant(tag);
	tag_t.m_data[0]=queued;
	dj[0].setConstant(0);
	int t;
  while((t=tag_t.getIndexOf(queued))!=-1) {
    tag_t.m_data[t]=visited;
    for(int k=0;k<nelem[t].m_data.length;k++) {
      int nb=neigh[t].m_data[k];
      // Only unreached neighbours get a translation; each element is matched to its neighbours
      // through the single edge by which it was first reached.
      if(nb==-1 || tag_t.m_data[nb]>tag ) continue;
      // Local index of the shared edge in the neighbour, looked up through its neighbour list.
      int in=neigh[nb].getIndexOf(t);
      dj[nb].sub(midpnt[t][k],midpnt[nb][in]);
      // Translations add up along the traversal tree, so dj[nb] is relative to element 0, which
      // stays at the origin.
      dj[nb].add(dj[t]);
      tag_t.m_data[nb]=queued;
    }
  }

  // place the vertices
  PdVector[] nvert=nsuf.getVertices();
	int ind=0;
	for(t=0;t<nElem;t++) {
		for(int k=0;k<dimOfElements;k++) {
			// shift and nvert share the indexing 3*t+k, so one running index walks both.
			nvert[ind].add(shift[ind],dj[t]);
			ind++;
		}
	}
	nsuf.setConforming(true);
	return nsuf;
}

/**
* Makes a conforming surface nonconforming: every edge gets one new vertex
* at its midpoint, and the elements are rebuilt on these edge vertices.
* The original elements and number of vertices are saved in the surface.
*/
public static boolean makeNonConforming(PgElementSet sur) {
	// some error checks
	if (sur.isConforming()==false) return true;
	int nElem=sur.getNumElements();
	if(nElem==0) {
		sur.setConforming(false);
		return true;
	}

	int nEdges=sur.getNumEdges();
	// The old vertex count is saved so makeConforming can restore it later.
	sur.setSavedNumVertices(sur.getNumVertices());
	sur.setNumVertices(nEdges);

	PdVector[] vert=sur.getVertices();
	PiVector[] neigh=sur.getNeighbours();
	PiVector[] oldElem=sur.getElements();
	// Copied rather than edited, because oldElem is stored as the saved elements.
	PiVector[] newElem=PiVector.copyNew(oldElem,sur.getMaxNumElements());

	// edge midpoints
	PdVector[] newVert=PdVector.realloc(null,nEdges,sur.getDimOfVertices());;

  int tag=0;
  int queued=1;
  int visited=2;
  PiVector tag_t=new PiVector(nElem);

  tag_t.setConstant(tag);
	tag_t.m_data[0]=queued;
  int t,vis_in=0;
  while((t=tag_t.getIndexOf(queued))!=-1) {
    tag_t.m_data[t]=visited;
    int degree=oldElem[t].getSize();
    for(int k=0;k<degree;k++) {
      int nb=neigh[t].m_data[k];

      // A shared edge gets one new vertex; the visited neighbour already set it.
      if(nb!=-1 && tag_t.m_data[nb]==visited ) continue;

      PdVector edge1=vert[oldElem[t].m_data[(k+1)%degree]];
			PdVector edge2=vert[oldElem[t].m_data[(k+2)%degree]];
			newVert[vis_in].blend(0.5,edge1,0.5,edge2);
      // Vertex vis_in is the midpoint of the edge opposite corner k, so new local index k means
      // the edge opposite old corner k.
      newElem[t].m_data[k]=vis_in;

      if(nb!=-1) {
        int in=sur.getOppVertexLocInd(t,k);
        // The neighbour's entry for the same edge is set now, so the edge is counted once; nEdges
        // must equal the number of vis_in values produced.
        newElem[nb].m_data[in]=vis_in;
        tag_t.m_data[nb]=queued;
      }
      vis_in++;
    }
  }

  // set new vertices into existing structure
  for(int k=0;k<nEdges;k++)
    vert[k].copy(newVert[k]);

	sur.setSavedElements(oldElem);
	sur.setElements(newElem);

	// recompute boundaries
	if( sur.hasBoundary() ) {
		PgBndPolygon[] pol=sur.getBoundaries();
		for(int i=0;i<pol.length;++i)
			pol[i].makeNonConforming();
	}

	sur.setConforming(false);
	return true;
}

/**
* Converts the surface into a conforming surface in which every element has
* its own three vertices. The element shapes are taken from its corners, and
* neighbouring elements are translated so that they agree on the midpoints of
* shared edges. Note that sur is modified in this function.
*/
public static boolean makeConformingToFull(PgElementSet sur) {
	// some error checks
	if (sur==null) {
		PsDebug.warning("missing surface");
		return false;
	}
	if (sur.getDimOfElements()!=3) {
		PsDebug.warning("dim of elements must be 3",sur);
		return false;
	}
	int dimOfVertices=sur.getDimOfVertices();
	int dimOfElements=sur.getDimOfElements();
	int nElem=sur.getNumElements();
	PdVector[] vert=sur.getVertices();
	PiVector[] elem=sur.getElements();
	PiVector[] neigh=sur.getNeighbours();

	// corner vectors of each element relative to its first corner
  PdVector[] corner=PdVector.realloc(null,dimOfElements*nElem,dimOfVertices);
  for(int i=0;i<nElem;i++) {
		// vertex indices of element i
	  int[] ei=elem[i].m_data;
	  if(sur.isConforming()) {
      corner[dimOfElements*i].setConstant(0);
      for(int k=1;k<dimOfElements;k++) {
        corner[dimOfElements*i+k].sub(vert[ei[k]], vert[ei[0]]);
      }
	  } else {
      for(int k=0;k<dimOfElements;k++) {
        // For a nonconforming element, the corner opposite edge k is e(k-1)+e(k+1)-e(k), the
        // inverse of taking edge midpoints.
        corner[dimOfElements*i+k].add(vert[ei[(k+dimOfElements-1)%dimOfElements]],vert[ei[(k+1)%dimOfElements]]);
        corner[dimOfElements*i+k].sub(vert[ei[k]]);
      }
      for(int k=1;k<dimOfElements;k++) {
        // Corners are made relative to the first corner, as in the conforming case.
        corner[dimOfElements*i+k].sub(corner[dimOfElements*i]);
      }
      // Subtracted last so that the first corner is still available for the others.
      corner[dimOfElements*i].sub(corner[dimOfElements*i]);
	  }
  }

  // calculate the midpoints for the neighbourhood trick
  PdVector[][] midpnt=PdVector.alloc(nElem,dimOfElements,dimOfVertices);
  for(int i=0;i<nElem;i++) {
    for(int k=0;k<dimOfElements;k++) {
      midpnt[i][k].blend(0.5,corner[dimOfElements*i+(k+1)%dimOfElements],0.5,corner[dimOfElements*i+(k+2)%dimOfElements]);
    }
  }
  
	// change the number of vertices, each element gets its own three vertices
  sur.setSavedNumVertices(sur.getNumVertices());
  // Element vertex indices are rewritten to 3*t+k, the same layout as the corner array.
  sur.setNumVertices(3*nElem);
  PiVector[] nelem=sur.getElements();
	for(int t=0;t<nElem;t++)
		for(int k=0;k<dimOfElements;k++)
			nelem[t].m_data[k]=dimOfElements*t+k;


  int tag=0;
  int queued=1;
  int visited=2;
  PiVector tag_t=new PiVector(nElem);
  PdVector[] dj=PdVector.realloc(null,nElem,dimOfVertices);
	tag_t.setConstant(tag);
	tag_t.m_data[0]=queued;
	dj[0].setConstant(0);
	int t;
  while((t=tag_t.getIndexOf(queued))!=-1) {
    tag_t.m_data[t]=visited;
    for(int k=0;k<nelem[t].m_data.length;k++) {
      int nb=neigh[t].m_data[k];
      // The first translation found for an element is kept; later neighbours may disagree if the
      // surface does not close up consistently.
      if(nb==-1 || tag_t.m_data[nb]>tag ) continue;
      int in=neigh[nb].getIndexOf(t);
      dj[nb].sub(midpnt[t][k],midpnt[nb][in]);
      // Translations accumulate along the traversal tree from element 0.
      dj[nb].add(dj[t]);
      tag_t.m_data[nb]=queued;
    }
  }

	// place the vertices
	int ind=0;
  PdVector[] nvert=sur.getVertices();
	for(t=0;t<nElem;t++) {
		for(int k=0;k<dimOfElements;k++) {
			nvert[ind].add(corner[ind],dj[t]);
			ind++;
		}
	}

	sur.setConforming(true);
	return true;
}

/**
* Restores a conforming surface from a nonconforming one, using the saved
* elements and number of vertices. Each original vertex is reconstructed
* from the edge vertices of an element containing it.
*/
public static boolean makeConforming(PgElementSet sur) {
	// some error checks
	if (sur.isConforming()==true) {
		return true;
	}
	int nElem=sur.getNumElements();
	if(nElem==0) {
		sur.setConforming(true);
		return true;
	}
	if (sur.getDimOfElements()!=3) {
		PsDebug.warning("dimOfElements!=3"+
		", for a reconstruction at most 3 vertices per element");
		return false;
	}
	if (sur.getSavedElements()==null) {
		PsDebug.warning("missing saved elements.");
		return false;
	}
	PdVector[] corner=new PdVector[3];

	int nVert2=sur.getNumEdges();
	PdVector[] vert2=sur.getVertices();
	PiVector[] elem=sur.getElements();


  // current vertices, located on the edges
  PdVector[] dis_displMidp=PdVector.realloc(null,nVert2,sur.getDimOfVertices());;
	// Edge vertices are copied out before the vertex count changes and the array is reused for the
	// original vertices.
	for(int i=0;i<nVert2;i++)
	  dis_displMidp[i].copy(vert2[i]);

  sur.setNumVertices(sur.getSavedNumVertices());

  PdVector[] vert=sur.getVertices();
  PiVector[] oldElem=sur.getSavedElements();

  int t;

	int dk=3;
	for(t=0;t<nElem;t++) {
		for(int i=0;i<dk;i++)
				corner[i]=dis_displMidp[elem[t].m_data[i]];
		for(int i=0;i<dk;i++){
				// With edge midpoints m_k, corner i is m_{i+1}+m_{i+2}-m_i, for example midpoints
				// (1,0), (0,1), (1,1) with i=0 give corner (0,0). Vertices shared by several
				// elements are written more than once, and the last write wins.
				vert[oldElem[t].m_data[i]].add(corner[(i+1)%dk],corner[(i+2)%dk]);
				vert[oldElem[t].m_data[i]].sub(corner[i]);
		}
	}


	// update elements
	sur.setElements(oldElem);
	// The saved elements are cleared so a later makeNonConforming saves again.
	sur.setSavedElements(null);

	// recompute boundaries
	if(sur.hasBoundary()){
		PgBndPolygon[] pol=sur.getBoundaries();
		for(int i=0;i<pol.length;++i)
			pol[i].makeConforming();
	}
	sur.setConforming(true);
	return true;
}
}
