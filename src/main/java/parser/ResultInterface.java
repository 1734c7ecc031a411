/*
 * Declares getAnswer, which returns an Object for an index and a steps flag.
 */
package parser;

public interface ResultInterface {
  Object getAnswer(int index, boolean steps);

}

// file ResultInterface.java
