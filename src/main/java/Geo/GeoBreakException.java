package Geo;

//--------------------------------------------------------------------------------------------------
/**
 A special kind of exception to be used when encountering the "break" operation.
 */
class GeoBreakException extends GeoException {
	/**
	 * Thrown so loops can tell a break apart from a real error while still catching GeoException.
	 */
	public GeoBreakException(String msg) {
		super(msg);
	}
}
