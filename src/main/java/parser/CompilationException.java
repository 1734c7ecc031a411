package parser;

/**
 * Thrown when a text can not be compiled. The message ends with "at index N", N being the
 * 1-based position of the error in the compiled text.
 */
public class CompilationException extends Exception {

  private int index;

  public CompilationException(String message, int index) {
    // The index is appended to the message, so getMessage already carries the position.
    super(message + " at index " + index);
    this.index = index;
  }

  /** Returns the 1-based position of the error. */
  public int getIndex() { return index; }
}
