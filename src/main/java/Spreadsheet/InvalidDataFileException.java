/*
 * Checked exception that only carries an optional message, with no added state.
 */
package Spreadsheet;

public class InvalidDataFileException extends Exception {
	
	public InvalidDataFileException() {
		super();
	}
	
	public InvalidDataFileException(String s) {
		super(s);
	}
}
