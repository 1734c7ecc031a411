package Geo;

//--------------------------------------------------------------------------------------------------
/**
 General Geo exception.
 */
public class GeoException extends Exception {
	//--------------------------------------------------------------------------------------------------
	/**
	 Construct the exception.

	 @param msg exception message
	 */
	public GeoException(String msg) {
		super(msg);
	}
}
