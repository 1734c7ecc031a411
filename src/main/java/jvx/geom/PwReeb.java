package jvx.geom;

import java.awt.Color;

import jv.function.PuFunction;
import jv.geom.PgElementSet;
import jv.geom.PgPointSet;
import jv.geom.PgPolygonSet;
import jv.number.PuDouble;
import jv.object.PsConfig;
import jv.object.PsDebug;
import jv.vecmath.PdVector;
import jv.vecmath.PiVector;
import jv.vecmath.PuMath;

import jvx.project.PjWorkshop;
import jvx.vector.PwIsoline;

/**
 * Workshop to compute the Reeb Graph of a given Morse function.
 *
 */
public class PwReeb extends PjWorkshop {

  protected PgElementSet m_geom;
  protected PdVector     m_scalar;
  protected PuFunction	 m_function;
  protected String       m_defFunc = "u";
  protected PuDouble     m_val;
  protected PuDouble     m_discr;
  protected int          m_showCurves = 0;
  
  protected double[]     intervalPartition;
  protected PiVector[]   elemToReeb;
  protected PiVector     reebPoints;
  protected PiVector[][] reebParents;
  protected PiVector[][] reebChildren;
  protected PgPointSet   m_irrVert;
    

  protected PgPointSet    m_vertWithValue;
  protected PgPolygonSet  m_graph;
  protected PgPolygonSet  m_isoCurves;
  protected PgPolygonSet  m_irrIsocurves;
  protected PdVector      m_irrIsocurveValue;


  /**
   * Computes for every vertex the index of the function at it and stores it in indices; returns
   * the number of vertices with a nonzero index, or -1 if the surface is not a triangulation.
   * indices is enlarged to nVertices when it is shorter, never shrunk.
   */
  public static int getVertexIndicesOfMorseFunction(PgElementSet geom, PdVector scalar, PiVector indices) {
	  if(geom.getDimOfElements() != 3) {
		  PsDebug.warning("Surface must be a triangulation.");
		  return -1;
	  }
	  PiVector elements[] = geom.getElements();
	  PdVector vertices[] = geom.getVertices();
	  PgVertexStar vStar = new PgVertexStar();
	  int numIrregularVertices = 0;
	  int nElements = geom.getNumElements();
	  int nVertices = geom.getNumVertices();
	  //allocate space for return, if necessary.
	  if(indices.getSize() < nVertices)
	    indices.setSize(nVertices);
	  // tag 0 marks vertices that were already processed:
	  for(int i = 0; i < nVertices; i++)
	    vertices[i].clearTag(0);
	  for(int i = 0; i < nElements; i++) {
	    PiVector element = elements[i];
	    for(int j = 0; j < 3; j++) {
	      if(!vertices[element.m_data[j]].hasTag(0)) {
	        int k;
	        vertices[element.m_data[j]].setTag(0);
	        // search through star of vertex:
	        int v0 = element.m_data[j];
	        vStar.makeVertexStar(geom, v0, i);
	        PiVector pl = vStar.getLink();
	        int locNumVertices = pl.getSize();
	        int v1 = pl.getFirstEntry();
	        int vk = pl.getLastEntry();
	        int nsw = 0;
	        // Previous value with respect to values of v0.
	        boolean pos = (scalar.m_data[vk] > scalar.m_data[v0] ||
	                      (scalar.m_data[vk] == scalar.m_data[v0] && vk > v0));
	        for(k = 0; k < locNumVertices; k++) {
	          int v = pl.m_data[k];
	          boolean newPos = (scalar.m_data[v] > scalar.m_data[v0] ||
	                            (scalar.m_data[v] == scalar.m_data[v0] && v > v0));
	          // count changes in sign:
	          if(pos != newPos) nsw++;
	          pos = newPos;
	        }
	        // for a boundary vertex half of index is missing:
	        if(!vStar.isClosed()) {
	          pos = (scalar.m_data[vk] > scalar.m_data[v0] ||
	                 (scalar.m_data[vk] == scalar.m_data[v0] && vk > v0));
	          boolean endPos = (scalar.m_data[v1] > scalar.m_data[v0] ||
	                            (scalar.m_data[v1] == scalar.m_data[v0] && v1 > v0));
	          if(pos != endPos)
	            nsw--;
	          nsw *= 2;
	        }// endif-open
	        // Index is 1 minus half the number of sign changes around the link. In a closed star,
	        // 0 changes (minimum or maximum) give 1, 2 changes (regular vertex) give 0, and 4
	        // changes (simple saddle) give -1.
	        indices.m_data[v0] = 1 - nsw / 2;
	        if(indices.m_data[v0] != 0)
	          numIrregularVertices++;
	      }// endif-flagv0
	    }// endfor-triangleVertices
	  }// endfor-elements
	  // for clean up of tags:
	  for(int i = 0; i < nVertices; i++)
	    vertices[i].clearTag(0);
	return numIrregularVertices;
  }
  public void setHeightFunction() {
    setHeightFunction(new PdVector(0., 0., 1.));
  }
  public void setHeightFunction(PdVector direction) {
    int numVertices = m_geom.getNumVertices();
    PdVector vertices[] = m_geom.getVertices();
    if(m_scalar == null || 
      m_scalar.getSize() < numVertices)
      m_scalar = new PdVector(numVertices);
    for(int i = 0; i < numVertices; i++) 
      m_scalar.m_data[i] = PdVector.dot(vertices[i], direction);
    update(m_scalar);
  }

  /**
   * Builds the Reeb graph structures. Reeb positions are numbered so that 2*i is the level
   * intervalPartition[i] and 2*i+1 is the open band between levels i and i+1. With n distinct
   * critical values there are 2*n-1 positions. elemToReeb[e] holds the lowest and highest position
   * the element touches, followed by the component number of the element at each position in
   * between.
   */
  protected void makeReebGraph() {
	  int k=0;
	  int l=0;
	  int e=0;
	  
	  
	  PiVector[] elements = m_geom.getElements();
	  int nElements = m_geom.getNumElements(); 
	  // irregular vertices sorted by height function
	  PiVector morseVert = getIrregularVerticesOfMorseFunction(m_geom,m_scalar);
	  // The first pass counts distinct critical values, the second stores them. Both rely on
	  // morseVert being sorted by value.
	  double prevVal = Double.NEGATIVE_INFINITY;
	  l=0;
	  for (k=0; k<morseVert.getSize(); k++){   
		  if (m_scalar.m_data[morseVert.m_data[k]]!=prevVal){
			  l++;
		  }
		  prevVal = m_scalar.m_data[morseVert.m_data[k]]; 
	  }
	       
	  // get numbers for interval boundaries
	  intervalPartition = new double[l];
	  l=0;
	  prevVal = Double.NEGATIVE_INFINITY;
	  for (k=0; k<morseVert.getSize(); k++){   
		  if (m_scalar.m_data[morseVert.m_data[k]]!=prevVal){
		      intervalPartition[l]=m_scalar.m_data[morseVert.m_data[k]];
		      l++;
		  }
		  prevVal = m_scalar.m_data[morseVert.m_data[k]];   
	  }
       	       
	  // allocate entries for reeb interval boundery
	  // element i gets the list of reeb-points in it's description
	  // first entry is the lowest reeb component the element touches
	  // second entry is the highest reeb component the element touches
	 	  	              
	  elemToReeb = new PiVector[nElements];
	  double minVal, maxVal;
	  int lowInt, highInt;
	       
	  for(e = 0; e < nElements; e++) {
	    PiVector element = elements[e];
	    minVal = m_scalar.m_data[element.m_data[0]];
        maxVal = minVal;
        for(k = 1; k < 3; k++) {
          if(m_scalar.m_data[element.m_data[k]] < minVal)
            minVal = m_scalar.m_data[element.m_data[k]];
          if(m_scalar.m_data[element.m_data[k]] > maxVal)
            maxVal = m_scalar.m_data[element.m_data[k]];
        }
        // find interval
       
        lowInt=0;
        while(minVal>intervalPartition[lowInt])
        	lowInt++;
        if (minVal == intervalPartition[lowInt]) // lower boundary of face is reeb-component
        	lowInt *= 2;
        else
        	lowInt = lowInt*2-1;
       
        highInt=intervalPartition.length-1;
        while (maxVal < intervalPartition[highInt])
        	highInt--;
        if (maxVal == intervalPartition[highInt]) // upper boundary of face is reeb-component
        	highInt *= 2; 
        else
        	highInt = highInt*2+1;
        	       
        // Entries from index 2 on start at -1, meaning no component has been assigned yet for that
        // position.
        elemToReeb[e] = new PiVector(highInt-lowInt+3);
        elemToReeb[e].m_data[0]=lowInt;
        elemToReeb[e].m_data[1]=highInt;
        for (k=2; k<elemToReeb[e].m_data.length; k++)
        	elemToReeb[e].m_data[k]=-1;
      }	

	  	      
	  // allocate entries for reeb points
	  // fill in positive scalar entry and vector of neighboring elements
	  reebPoints = new PiVector(2*intervalPartition.length-1);
	  // The queue stores pairs (element, local index of the vertex opposite the shared edge).
	  // Pairs are taken from the end, so the traversal is depth first.
	  PiVector queue = new PiVector(Math.max(nElements/32, 20));
	  int queuePos =0;
	  int elementNumber, oppVert, newPoint, elementCounter, newPoint2;
	  double upperBound, lowerBound;
	  PiVector[] neighbours = m_geom.getNeighbours();
	  
	  
	  for(e = 0; e < nElements; e++) {
	    PiVector element = elements[e];
	    
	    for (k=2; k<elemToReeb[e].m_data.length; k++)
	    	if (elemToReeb[e].m_data[k]==-1){
	    		// An unassigned position starts a new component. It is flood filled through
	    		// neighbouring elements before the loop moves to the next position.
	    		newPoint= elemToReeb[e].m_data[0]+k-2; // get reeb-between-point for new Component	
	    	    lowerBound = intervalPartition[newPoint/2];
	    	    // Even positions are single levels, so both bounds are that level. Odd positions
	    	    // span the band up to the next level.
	    	    if (newPoint%2==0)
	    	    	upperBound = lowerBound;
	    	    else
	    	    	upperBound = intervalPartition[newPoint/2+1];
	    	    newPoint2 = reebPoints.m_data[newPoint]; //get location for storing component
	    	    elemToReeb[e].m_data[k]=newPoint2; // mark that element has point in its new component
	    	    reebPoints.m_data[newPoint]++;  //increment the entry for the new component as we had a new point
	    	    
	   
		    // search through neighbours
		    for (elementCounter=0; elementCounter<3; elementCounter++){
		    	if (neighbours[e].m_data[elementCounter]==-1)
		    		continue;
		        // The neighbour across edge elementCounter shares the two vertices that follow it.
		        // They are ordered so that oppVert1 has the smaller value.
		        oppVert = (elementCounter+1)%3;
		        int oppVert1 = element.m_data[oppVert];
	            int oppVert2 = element.m_data[(oppVert + 1) % 3];	       
			    if(m_scalar.m_data[oppVert1] > m_scalar.m_data[oppVert2]) { // swap vertices
				    oppVert1 = element.m_data[(oppVert + 1) % 3];
				    oppVert2 = element.m_data[(oppVert + 0) % 3];
			    }
	            // For a band, the component spreads across an edge that reaches into the open band
	            // or crosses one of its bounds. An edge joining both bound levels also qualifies.
	            // For a level, the edge must contain the level value.
	            if(newPoint%2==1 && // point is imaginary
	               ((m_scalar.m_data[oppVert1]<lowerBound && m_scalar.m_data[oppVert2]>lowerBound) || // case 1:interval boundary between component-edges
	          		(m_scalar.m_data[oppVert1]<upperBound && m_scalar.m_data[oppVert2]>upperBound) || // case 2: other condition
	          		(m_scalar.m_data[oppVert1]>lowerBound  && m_scalar.m_data[oppVert1]<upperBound) || // case 3: other condition
	          		(m_scalar.m_data[oppVert2]>lowerBound  && m_scalar.m_data[oppVert2]<upperBound) || // case 4: other condition
	          		((m_scalar.m_data[oppVert1]==lowerBound || m_scalar.m_data[oppVert1]==upperBound)  && (m_scalar.m_data[oppVert2]==lowerBound || m_scalar.m_data[oppVert2]==upperBound) && // case 5: edge lying in boundary
	          		m_scalar.m_data[oppVert1] != m_scalar.m_data[oppVert2])) ||	        		
	          	  (newPoint%2==0 && // point is real
	        	   lowerBound>=m_scalar.m_data[oppVert1] && lowerBound<=m_scalar.m_data[oppVert2])){ // open boundary corresponds to egde lying fully in boundary and the scan hits left point 
	    	   //first check if no allocation took place yet for this point
	    		int lowIntElem = newPoint+2-elemToReeb[neighbours[e].m_data[elementCounter]].m_data[0]; // position of 'newPoint' in list. +2 to account for values 0 and 1
		    	if (elemToReeb[neighbours[e].m_data[elementCounter]].m_data[lowIntElem]==-1){
		    	    // next line says that the found element has this point as real/imaginary component
		    		elemToReeb[neighbours[e].m_data[elementCounter]].m_data[lowIntElem]=newPoint2;
		    		if(queue.getSize() <= queuePos+1) { // reallocate vector
		    			queue.setSize(queuePos*2);
		    		}	
		    		queue.setEntry(queuePos, neighbours[e].m_data[elementCounter]);
		    		queuePos++;
		    		queue.setEntry(queuePos, m_geom.getOppVertexLocInd(e, elementCounter));
		    		queuePos++;
		    	}
		      }
		    }
		      // loop through queue and check through connected face until exiting
		    while (queuePos>1){
		    	queuePos--;
		   	    oppVert = queue.m_data[queuePos]; // next vertex 
		   	    queuePos--;
		        	elementNumber = queue.m_data[queuePos]; // associated element number
		        // Visits the two edges other than the one the element was entered through.
		        for (elementCounter = (oppVert+1)%3; elementCounter != oppVert; 
	        	        	   		elementCounter = (elementCounter + 1) % 3){        	  
		        	if (neighbours[elementNumber].m_data[elementCounter]==-1)
    		    		continue;
		        	int oppVert1 = elements[elementNumber].m_data[(elementCounter+ 1) % 3];
		        	int oppVert2 = elements[elementNumber].m_data[(elementCounter + 2) % 3];	       
	        	    if(m_scalar.m_data[oppVert1] > m_scalar.m_data[oppVert2]) { // swap vertices
	        	    	oppVert1 = elements[elementNumber].m_data[(elementCounter + 2) % 3];
	        			oppVert2 = elements[elementNumber].m_data[(elementCounter + 1) % 3];
	        		}
	                if(newPoint%2==1 && // point is imaginary
	                		((m_scalar.m_data[oppVert1]<lowerBound && m_scalar.m_data[oppVert2]>lowerBound) || // case 1:interval boundary between component-edges
	               		(m_scalar.m_data[oppVert1]<upperBound && m_scalar.m_data[oppVert2]>upperBound) || // case 2: other condition
	               		(m_scalar.m_data[oppVert1]>lowerBound  && m_scalar.m_data[oppVert1]<upperBound) || // case 3: other condition
	               		(m_scalar.m_data[oppVert2]>lowerBound  && m_scalar.m_data[oppVert2]<upperBound) || // case 4: other condition
	               		((m_scalar.m_data[oppVert1]==lowerBound || m_scalar.m_data[oppVert1]==upperBound)  && (m_scalar.m_data[oppVert2]==lowerBound || m_scalar.m_data[oppVert2]==upperBound) && // case 5: edge lying in boundary
	           	    	m_scalar.m_data[oppVert1] != m_scalar.m_data[oppVert2])) ||	        		
	            	(newPoint%2==0 && // point is real
	           	 	  lowerBound>=m_scalar.m_data[oppVert1] && lowerBound<=m_scalar.m_data[oppVert2])){ // open boundary corresponds to egde lying fully in boundary and the scan hits left point 
	        	    	//first check if no allocation took place yet for this point
	       
		    		int lowIntElem = newPoint+2-elemToReeb[neighbours[elementNumber].m_data[elementCounter]].m_data[0]; // position of 'newPoint' in list. +2 to account for values 0 and 1
		    		if (elemToReeb[neighbours[elementNumber].m_data[elementCounter]].m_data[lowIntElem]==-1){
		    			elemToReeb[neighbours[elementNumber].m_data[elementCounter]].m_data[lowIntElem]=newPoint2;
		    			if(queue.getSize() <= queuePos+1) { // reallocate vector
		    				queue.setSize(queuePos*2);
		    			}	
		    			queue.setEntry(queuePos, neighbours[elementNumber].m_data[elementCounter]);
		    			queuePos++;
		    			queue.setEntry(queuePos, m_geom.getOppVertexLocInd(elementNumber, elementCounter));
		    			queuePos++;
			    	}
		    	}
		    }
	    	}// while queuePos>1	    	   
	   
	    }   
	 	   		
	  }
	  // Compute structure to build adjacency list.
	  // Allocate arrays whose length is the number of reebpoints in
	  // each reebComponent:
	  int reebCompLength = reebPoints.getSize();
	  reebParents = new PiVector[reebCompLength][];
	  reebChildren = new PiVector[reebCompLength][];
	  for(k = 0; k < reebCompLength; k++) {
		reebParents[k] = new PiVector[reebPoints.m_data[k]+1];
	    reebChildren[k] = new PiVector[reebPoints.m_data[k]+1];
	    		
	    for (l = 0; l < reebPoints.m_data[k]+1; l++){
	    	reebChildren[k][l]=new PiVector(0);
	    	reebParents[k][l]=new PiVector(0);    		
	    }
    
	   }
	  int l1,l2,l3,l4,l5;	  
	  l1=0;l2=0;l3=0; l4=0;
	  boolean found = false;
	  for (k=0; k<elemToReeb.length; k++) {
		  reebCompLength= elemToReeb[k].getSize();
		  // Consecutive entries of an element are components at adjacent positions l3 and l3+1
		  // that meet in this element, so they form one edge. Duplicates are skipped because many
		  // elements give the same edge.
		  for (l=2; l<reebCompLength-1; l++) {
			  l1 = elemToReeb[k].m_data[l];
			  l2 = elemToReeb[k].m_data[l+1];
			  l3 = l-2+elemToReeb[k].m_data[0];
			  l4 = reebParents[l3][l1].getSize();
			  //check if parent list for li-th component and li-th point contains
			  // no entry yet and then add it, as edges get compactified.
			  for(l5=0; l5<l4; l5++){
				  if(reebParents[l3][l1].m_data[l5]==l2)
				    found = true;
			  }
			  if(!found){
			  reebParents[l3][l1].addEntry(l2);		       
			  }  
			  found=false;
			  l4 = reebChildren[l3+1][l2].getSize();
			 // check if child list for l3+1-th component and l2-th point contains
			// no entry yet and then add it, as edges get compactified.
			  for(l5=0; l5<l4; l5++){
				  if(reebChildren[l3+1][l2].m_data[l5]==l1)
				    found = true;
			  }
			  if(!found){
				  reebChildren[l3+1][l2].addEntry(l1);
			  }
			  found=false;
		}
	  }
	 
  }

  protected void showFunctionAsVertexLabels(boolean stat){
    int nVertices=m_geom.getNumVertices();
    PdVector vertices[] = m_geom.getVertices();
    if (stat){
      for (int i=0; i<nVertices; i++)
        vertices[i].setName(Double.toString(m_scalar.getEntry(i)));            
    }  
    else {
      for (int i=0; i<nVertices; i++)
        vertices[i].setName(Integer.toString(i));            
    }
    m_geom.showVertices(stat);
    m_geom.showVertexLabels(true);
  }

  
  /**
   * Constructor.
   */
  public PwReeb() {
    super(PsConfig.getMessage(48010));
    m_function = new PuFunction(3,1);
    m_function.setParent(this);
    m_function.setName(PsConfig.getMessage(45038));
    m_val = new PuDouble(PsConfig.getMessage(54456), this);
    m_discr = new PuDouble(PsConfig.getMessage(54097), this);
    // init runs only for this exact class, so a subclass can finish its own construction before
    // calling init.
    if (getClass() == PwReeb.class) init();    
  }

  /**
   * Get the indicies of all irregular vertices of the Morse function on the surface 
   * <code>surface</code>, with
   * respect to the function <code>morseFunction</code> defined on the vertices of this surface.
   * 
   * @param morseFunction  PdVector that contains the value of the Morse function on 
   * each vertex. These values are used to define a height function.
   * @param surface The  surface that is used as the domain. 
   * @return  the indicies of all irregular vertices as PiVector.
   */
  public static PiVector getIrregularVerticesOfMorseFunction(PgElementSet surface, 
                                                       PdVector morseFunction) {
	if(surface.getDimOfElements() != 3) {
	  PsDebug.warning("Surface must be a triangulation.");
	  return null;
	}
    int numVerts = surface.getNumVertices();
    PiVector indDis = new PiVector(numVerts);
    int indexSum = getVertexIndicesOfMorseFunction(surface, morseFunction, indDis);
    if (indexSum == -1)
    	return null;
    // now compact this in order to get the list of all irregular vertices:
    PiVector irregIndices = new PiVector(indexSum);
    PdVector irregValues = new PdVector(indexSum);
    int index = 0;
    for (int i = 0; i < numVerts; i++){
      if(indDis.m_data[i]!=0){
        irregIndices.m_data[index] = i;
        irregValues.m_data[index] = morseFunction.m_data[i];
        index++;
      }// endif
    }//endfor-vertices
    // Now sort this arrays according to irregValues:
    int helpArray[] = new int[indexSum];
    int permutation[] = new int[indexSum];
    for(int i = 0; i < indexSum; i++)
      permutation[i] = irregIndices.m_data[i];
    // helpArray receives the sorted order as indices into irregValues. The copy in permutation
    // maps these indices back to vertex numbers.
    PuMath.heapsort(indexSum, irregValues.m_data, helpArray);
    for(int i = 0; i < indexSum; i++)
      irregIndices.m_data[i] = permutation[helpArray[i]];
    return irregIndices;
  }  

  /**
   * This method is called if the interactor data changes. 
   * Override.
   */
  public boolean update(Object event) {
    if(event ==  m_function) {
      setPuFunction();
      return true;
    } else if (event == m_scalar) {
      int nVert = m_scalar.getSize();
      double min = m_scalar.m_data[0];
      double max = min;
      for (int i = 1; i < nVert; i++){
        if (m_scalar.m_data[i] > max)
          max = m_scalar.m_data[i];
        if (m_scalar.m_data[i] < min)
          min = m_scalar.m_data[i];
      }
      // The slider range follows the new function. Changing the function rebuilds the Reeb graph,
      // then refreshes the isocurves through the slider updates.
      m_val.setBounds(min, max, (max - min) / 100., (max - min) / 25.);
      m_discr.setBounds(0., (max - min)/2, (max - min)/100., (max - min)/25);
      makeReebGraph();
      m_val.update(m_val);
      m_discr.update(m_discr);
      return true;
    } else if(event == m_val || event == m_discr) {
      PdVector values = null;
      double minval, maxval;
      switch (m_showCurves) {
	    default: values = new PdVector(1);
		        values.m_data[0] = m_val.getValue();
		         break;
		case 1: minval = m_val.getMin();
		        maxval = m_val.getValue();
		        double step = m_discr.getValue();
		        // Example: min 0, value 1, step 0.3 gives ceil(3.33)+1 = 5 curves at 0, 0.3, 0.6,
		        // 0.9 and the last at exactly 1.
		        int nIso = (int) Math.ceil((maxval - minval) / step) + 1;
		        if(nIso > 0) {
		          values = new PdVector(nIso);
		          double d = minval;
		          for(int i= 0; i < nIso-1; i++){
		            values.m_data[i] = d;
		            d += step;
		          }
		          values.m_data[nIso-1] = m_val.getValue();
		        }
		        break;
		 case 2: minval = m_val.getMin();
		         maxval = m_val.getMax();
                 step = m_discr.getValue();
                 // Moves the start up to the first step multiple, counted from the minimum, at or
                 // above the current value. The current value itself goes in slot 0.
                 minval += (int) Math.ceil((m_val.getValue() - minval) / step) * step;    
		         nIso = (int) Math.ceil((maxval - minval) / step) + 1;
		         if(nIso > 0) {
		          values = new PdVector(nIso);
		          double d = minval;
		          for(int i = 1; i < nIso; i++){
		            values.m_data[i] = d;
		            d += step;
		          }		       		
		          values.m_data[0] = m_val.getValue();
		        }
		        break;		
		 case 3: minval = m_val.getMin();
		         step = m_discr.getValue();
		         nIso = (int) Math.ceil((m_val.getMax() - minval) / step) + 1;
		         if(nIso > 0) {
		             values = new PdVector(nIso);
		             double d = minval;
		             for(int i= 0; i < nIso-1; i++){
		               values.m_data[i] = d;
		               d += step;
		             }
		             values.m_data[nIso-1] = m_val.getMax();
		         }
		         break;
		}
		if(values == null) return true;
		makeIsocurves(values, m_isoCurves);
	    if(! m_isoCurves.isVisible()) {
	      m_isoCurves.setVisible(true);
	      m_isoCurves.update(m_isoCurves);
	    }
        return true;
    }
    return super.update(event);
  }

  protected void showVerticesWithValue(double value) {
    m_vertWithValue = new PgPointSet(3);
    int nVertices = m_geom.getNumVertices();
    m_vertWithValue.setNumVertices(nVertices);
    m_vertWithValue.setNumVertices(0);
    for (int i = 0; i < nVertices; i++) {}
  }

  /**
   * Set a PgElementSet on which the operations shall be performed. Override. 
   * @param geom PgElementSet to be set.
   */
  public void setGeometry(PgElementSet geom) {
    super.setGeometry(geom);
    // The Reeb computation walks element neighbours, so geometry with inconsistent neighbour data
    // is not adopted.
    if(!geom.checkNeighbour(true)) {
      PsDebug.warning("Workshop surface smoothing can process geometry "+geom.getName()+". "+
                        "The neighbour infomation is incorrect."+" "+
                        "Call makeNeighbour to creat new neighbour information.");
      return;
    }
    m_geom = geom;
    // Triangulating here matters because the index and Reeb computations reject any other element
    // dimension.
    if(m_geom.getDimOfElements() != 3) {
	  PgElementSet.triangulate(m_geom);
    }
    m_geom.setTransparency(0.8);
    m_geom.showTransparency(true);
    m_isoCurves = new PgPolygonSet(m_geom.getDimOfVertices());
    m_isoCurves.setName(PsConfig.getMessage(45039)+" "+m_geom.getName());
    m_irrIsocurves = new PgPolygonSet(m_geom.getDimOfVertices());
    m_irrIsocurves.setName(PsConfig.getMessage(45040));
    m_irrIsocurves.setGlobalPolygonColor(Color.red);
    m_irrIsocurves.showVertices(false);
    m_irrIsocurveValue = new PdVector(0);
    m_irrVert = new PgPointSet(m_geom.getDimOfVertices());
    m_irrVert.setName("Irregular Vertices of "+ m_geom.getName());
  }

 /**
  * Computes the index of all irregular vertices and displays the non vanishing 
  * indicies together with the vertex.
  */
  protected void showIrrVertices() {
  	int index = 0;
    PiVector vertIndices = new PiVector(m_geom.getNumVertices());
    // The per-vertex indices are kept for the labels. Their sum is printed as a check on the
    // surface's Euler characteristic.
    getVertexIndicesOfMorseFunction(m_geom, m_scalar, vertIndices);
    // now compact this is order to get the list of all irregular vertices:
    PiVector irregIndices = getIrregularVerticesOfMorseFunction(m_geom, m_scalar);
    int numIrregIndis = irregIndices.getSize();
    PdVector vertices[] = m_geom.getVertices();
    m_irrVert.setNumVertices(numIrregIndis);
    for (int i = 0; i < numIrregIndis; i++){
      m_irrVert.setVertex(i, vertices[irregIndices.m_data[i]]);
      m_irrVert.getVertex(i).setName(Integer.toString(vertIndices.m_data[irregIndices.m_data[i]]));
      index = index + vertIndices.m_data[irregIndices.m_data[i]];
    }
    m_irrVert.showVertexLabels(true);
    m_irrVert.showVertices(true);
    if (m_display != null){ 
      m_display.addGeometry(m_irrVert);
    }    
    m_irrVert.update(m_irrVert);
    if (m_display != null){  
      m_display.update(m_display);
    }
    PsDebug.message("The sum of the indices of all irrgular vertices of the current function on "+
                         m_geom.getName()+" is: "+index);
  }
  
  private void setPuFunction() {
    int numVertices = m_geom.getNumVertices();
    PdVector vertices[] = m_geom.getVertices();
    if(m_scalar == null || m_scalar.m_data.length != numVertices)
      m_scalar = new PdVector(numVertices);
    for(int i = 0; i < numVertices; i++) 
      m_scalar.m_data[i] = m_function.eval(0, vertices[i].m_data);
    update(m_scalar);
  }

  /**
   * Computes the Dijkstra distance on the given geometry and uses it as function.
   * @param sourceVertices  a PiVector giving for each vertex on the geometry a value greater or
   * equal than zero. If the value is greater than zero, then this value is the lowest possible
   * value of the Dijkstra-function at this vertex.
   *
   */ 
  public void setDijkstraDistanceFunction(PiVector sourceVertices) {
    PiVector distance;
    distance = PwGeodesic.getDijkstraDistance(m_geom, sourceVertices);       
    // set image as scalar
    int numVertices = m_geom.getNumVertices();
    if(m_scalar == null || m_scalar.getSize() < numVertices)
      m_scalar = new PdVector(numVertices);
    for (int i = 0; i<numVertices; i++)
      m_scalar.m_data[i] = distance.m_data[i];
    update(m_scalar);
  }
  /**
   * Set a function that defines a morse function on the given geometry and computes the 
   * reeb graph. 
   * @param value a PdVector that contains for each vertex of the geometry a value that defines 
   * a morse function, i.e. a function, with non-degenerated critical points.
   */
  public void setFunction(PdVector value) {
    if(value == null ||
       (m_geom != null && 
       value.getSize() < m_geom.getNumVertices())) {
      PsDebug.warning("Cannot set function. Given PdVector either is null or does not contain "+
      "enough elements.");
	  return;
    }
    int numVertices = m_geom.getNumVertices();
    if(m_scalar == null || m_scalar.getSize() < numVertices)
      m_scalar = new PdVector(numVertices);
    m_scalar.copyArray(value);
    update(m_scalar);
  }
  
  /**
   * Get the function that defines the morse function on the given geometry.
   * @param dummy dummy parameter
   * @return a PdVector that contains for each vertex the values of this
   * morse function.
   */
  public PdVector getFunction(PdVector dummy) {
     return m_scalar;
  }
  
  /**
   * Compute the reeb graph and return the result. Also the graph is shown in the display.
   * @return a PgPolygonSet representing the reeb graph.
   */
  public PgPolygonSet computeReebGraph() {
    if (m_geom == null){
      PsDebug.warning("Cannot compute Reeb graph. No geom set."+
        " Use method setGeometry(PgElementSet) for this.");
      return null;
    }
    if (m_scalar == null){
      PsDebug.warning("Cannot compute Reeb graph. No function set."+
        " Use setHeightFunction, set DijstraFunction or setFunction/getFunction for this.");
      return null;
    }
    makeReebGraph();
    showReebGraph();
    return m_graph;
  }
  
  protected void showReebGraph() {
	  int k, l, l1, l2;
	  int offset=0;
	  int[] reebOffset;
	  
	  // reebOffset holds prefix sums of the point counts and gives each Reeb point one graph
	  // vertex. For example, counts {1,2,1} give offsets 0,1,3 and 4 vertices.
	  int reebPointsSize = reebPoints.getSize();
	  reebOffset = new int[reebPointsSize];
	  for (k=0; k<reebPointsSize; k++){
		  reebOffset[k]=offset;
		  offset +=  reebPoints.m_data[k];
    
	  } 
   
	  if(m_graph ==  null) {
	    m_graph = new PgPolygonSet(m_geom.getDimOfVertices());
	    m_graph.setName(PsConfig.getMessage(45041)+" "+m_geom.getName());
	    m_graph.setGlobalPolygonColor(Color.green);
	  }
	  // Each graph vertex is placed at the average of the corners of all triangles in its
	  // component. Every triangle adds three corners and three to the count.
	  m_graph.setNumVertices(offset);
	  PdVector vertices[] = m_graph.getVertices();
	  PiVector[] elements = m_geom.getElements();
	  PdVector[] geomVert = m_geom.getVertices();
	  int nElements = m_geom.getNumElements();
	  int[] helpArray = new int[offset];
	  for(k=0; k<helpArray.length; k++)
		  helpArray[k]=0;
	  for (k=0; k<nElements; k++) {
	    PiVector element = elements[k];
	    int s = elemToReeb[k].getSize();
	    for (l=2; l<s; l++) {
	      l1 = reebOffset[l-2+elemToReeb[k].m_data[0]]+elemToReeb[k].m_data[l];
	      vertices[l1].add(geomVert[element.m_data[0]]); //add the three vertices of the face
	      helpArray[l1]++;
	      vertices[l1].add(geomVert[element.m_data[1]]);
	      helpArray[l1]++;
	      vertices[l1].add(geomVert[element.m_data[2]]);
	      helpArray[l1]++;
	      
	    }
	  }
	  for (k=0; k<helpArray.length; k++)
		  vertices[k].multScalar(1./helpArray[k]);
	   
	  // this possibly wastes some memory because of the boundaries not always havin edges 
	  // to higher components	     
	  m_graph.setNumPolygons(2*offset);
      
	  m_graph.setNumPolygons(0);
	  l2=0;
	  // Edges run only from position k to k+1. The last position has no higher neighbour.
	  for (k=0; k<reebParents.length-1; k++) // stop one to prevent index_out_of_bounds
		  for (l=0; l<reebParents[k].length; l++){
			  l1 = reebOffset[k]+l;
			  for (l2=0; l2<reebParents[k][l].getSize(); l2++){
				  int parentChild = reebOffset[k+1]+reebParents[k][l].m_data[l2];
				  m_graph.addPolygon(new PiVector(l1, parentChild));					  					  
			  }
		  }
	  if(m_display !=  null) {
	    m_display.addGeometry(m_graph);
	  }
	  m_graph.update(m_graph);
	  if(m_display !=  null) {
	    m_display.update(m_display);
  	  }
  }

  /**
   * Initialize all values of this workshop. The GUI elements are adjusted. 
   * Override. 
   */
  public void init() {
    super.init();
    m_function.setExpression(m_defFunc);
    m_val.init();
    m_discr.setDefBounds(0.0, 10., 0.1, 1.0);
    m_discr.setDefValue(0.5);
    m_discr.init();
  }  

  /**
   * Make and show level sets of the function defined on the geometry
   * at the specified values.
   * @param values PdVector containing the levels to be produced.
   * @param isolines PgPolygonSet where the isocurves are archived.
   */
  protected void makeIsocurves(PdVector values, PgPolygonSet isolines) {
    PwIsoline.makeIsolines(m_geom, values, isolines, m_scalar);
    if(m_display != null) m_display.addGeometry(isolines);
    isolines.update(isolines);
  }

  /**
   * Make level sets of the given function defined on the geometry
   * at the specified values.
   * @param geom PgElementSet the function is defined on.
   * @param values PdVector containing the levels to be produced.
   * @param isolines PgPolygonSet where the isocurves are archived.
   * @param function PdVector containing the function value at each vertex.
   * @return the PgPolygonSet <code>isolines</code>.
   */
  static public  PgPolygonSet makeIsocurves(PgElementSet geom, PdVector values, PgPolygonSet isolines, PdVector function) {
    PwIsoline.makeIsolines(geom, values, isolines, function);
    return isolines;
  }
  
  /**
   * This method is called wenn the cancel button is pushed. Override.
   */
  public void cancel() {
    if(m_display !=  null) {
      if(m_graph !=  null && m_display.containsGeometry(m_graph)) 
    	  m_display.removeGeometry(m_graph);
      if(m_isoCurves !=  null && m_display.containsGeometry(m_isoCurves)) 
    	  m_display.removeGeometry(m_isoCurves);
      if(m_irrIsocurves !=  null && m_display.containsGeometry(m_irrIsocurves)) 
    	  m_display.removeGeometry(m_irrIsocurves);
      if(m_irrVert !=  null && m_display.containsGeometry(m_irrVert)) 
    	  m_display.removeGeometry(m_irrVert);
      m_display.update(m_display);
    }
    PgPointSet geomSave = (PgElementSet)m_geomSave;
    // Transparency set in setGeometry is reverted to the saved geometry's state.
    if(geomSave !=  null) {
      m_geom.showTransparency(geomSave.isShowingTransparency());
      m_geom.setTransparency(geomSave.getTransparency());
      m_geom.update(m_geom);
    }
    super.cancel();
  }

 /**
   * Determine the index of each vertex with respect to an integer valued function,
   * which is converted to a PdVector first.
   */
 public static int getVertexIndicesOfMorseFunction(PgElementSet geom, PiVector scalar, 
                                             PiVector indices) {
   // Converts the integer values to doubles so the same index computation applies.
   PdVector vector = new PdVector(scalar.getSize());
   vector.set(scalar.m_data, 0, scalar.getSize());
   return getVertexIndicesOfMorseFunction(geom, vector, indices);
 }
  
}
