package Stat;

import java.util.Arrays;

///////////////////////////////////////////////////////////////////
// DoubleArrayList class
///////////////////////////////////////////////////////////////////

public class DoubleArrayList {

  // the array buffer into which the elements of the list are stored 
  //  The capacity of the list is the length of this array buffer. 
  double[] array;

  // the size of the list (the number of elements it contains)
  int size;

  ///////////////////////////////////////////////////////////
  // no args constructor
  ///////////////////////////////////////////////////////////

  public DoubleArrayList() {
    array = new double[0];
  } 

  ////////////////////////////////////////////////////////////////
  // constructor
  ////////////////////////////////////////////////////////////////

  public DoubleArrayList(double[] elements) {
    // The given array is kept, not copied, so later changes through either side, including sort,
    // show in both.
    array = elements;
    size = elements.length;
  }

  ////////////////////////////////////////////////////////////
  // constructor
  ////////////////////////////////////////////////////////////

  public DoubleArrayList(int cap) {
    array = new double[cap];
    // The list starts full of cap zeros, not empty, so add appends after them.
    size = cap;
  }

  ///////////////////////////////////////////////////////////
  // constructor
  ///////////////////////////////////////////////////////////

  public DoubleArrayList(double[] elements, int s) {
    array = elements;
    // The caller must keep s within elements.length; slots from s onward are ignored by get,
    // elements and sort.
    size = s;
  }

  ///////////////////////////////////////////////////////////////////
  // Replaces the receiver's internal state with the specified arguments. 
  //
  // @param     elements   the array to be backing the new array list.
  // @param     s      the number of elements in the list.
  ///////////////////////////////////////////////////////////////////

  public void setData(double[] elements, int s) {
    array = elements;
    size = s;
  }

  ///////////////////////////////////////////////////////////////////
  // method to expand the array buffer
  ///////////////////////////////////////////////////////////////////

  private void increaseCapacity() {
    double[] old = array;
    // Growth factor is about 1.5 plus one, so 0 grows to 1, 1 to 2 and 10 to 16; the plus one
    // keeps an empty buffer from staying empty.
    array = new double[3*array.length/2 + 1];
    System.arraycopy(old, 0, array, 0, old.length);
  }

  ///////////////////////////////////////////////////////////////////
  // method to clear the list
  ///////////////////////////////////////////////////////////////////

  public void clear() {
    // Only the size is reset; the buffer and its old values stay and are overwritten by later
    // adds.
    size = 0;
  }

  ///////////////////////////////////////////////////////////////////
  // method to return the size of the list
  ///////////////////////////////////////////////////////////////////

  public int size() {
    return size;
  }


  ///////////////////////////////////////////////////////////////////
  // method to add one double to the list
  ///////////////////////////////////////////////////////////////////

  public void add(double element) {
    // Grows when size+1 reaches the capacity, so at least one slot is always free after an add; a
    // list made from an empty array grows to length 1 before the first add.
    if ((size+1)>=array.length) increaseCapacity(); 
    array[size++]=element;
  }

  ///////////////////////////////////////////////////////////////////
  // method to insert element at index; appending if at end
  ///////////////////////////////////////////////////////////////////

  public void beforeInsert(int index, double element) {
    // Inserting at index size is treated as an append, before the range check that would otherwise
    // reject it.
    if (size==index)	{
      add(element);
      return;
    }
    if (index > size || index < 0)
      throw new IndexOutOfBoundsException(
					"Index: "+index+", Size: "+size);
    // Unlike add, this grows only when full, which is enough because arraycopy moves size-index
    // elements up by one.
    if (size==array.length) increaseCapacity();
    // Shifts the tail up one place; the copy handles the overlapping source and target.
    System.arraycopy(array, index, array, index+1,size - index);
    array[index] = element;  
    size++;
  }

  ///////////////////////////////////////////////////////////////////
  // method to copy the list
  ///////////////////////////////////////////////////////////////////

  public DoubleArrayList copy() {
    // Copies only the first size elements into a new array, so the copy shares nothing with this
    // list.
    return (new DoubleArrayList(elements()));
  }

  ///////////////////////////////////////////////////////////////////
  // method to return the array list as a doubles array
  ///////////////////////////////////////////////////////////////////

  public double[] elements() {
    double[] ret = new double[size];
    System.arraycopy(array, 0, ret, 0, size); 
    return ret;
  }

  ///////////////////////////////////////////////////////////////////
  // gets the double at position index
  ///////////////////////////////////////////////////////////////////
  
  public double get(int index)  {
    // Checks against size, not the capacity, so slots past the end are never returned.
    if (index >= size || index < 0)
      throw new IndexOutOfBoundsException(
					"Index: "+index+", Size: "+size);
    return array[index];
  }

  /////////////////////////////////////////////////////////
  // sorts the list elements using Arrays.sort()
  /////////////////////////////////////////////////////////

  public void sort() {
    // Sorts only the live elements, leaving spare capacity untouched.
    Arrays.sort(array, 0, size);
  }

} //DoubleArrayList;
