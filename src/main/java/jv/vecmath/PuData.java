package jv.vecmath;

import java.io.Serializable;
import java.lang.reflect.Array;

/**
 * Utilities for attributes and data.
 * It essentially contains methods (re-)allocating data arrays and further simple data utilities.
 */
public class PuData implements Serializable
{

//////////////////////////////////////////////////////////////////////////////
//  Reallocation with fill value
//////////////////////////////////////////////////////////////////////////////

/**
 * Enlarge or reduce an array with basic float data type. The elements of the old array are 
 * copied up to min (length old, length new), new elements are set to c0.
 */
	public static float[] realloc(float[] data, int n, float c0) 
	{
		int nNew = 0;
		// nNew is the count of entries carried over; only the entries after it get c0. A null
		// input fills the whole array with c0.
		if(data == null) nNew = 0;
		else nNew = Math.min(data.length, n);
		// If the length is unchanged, realloc returns the same array, so nothing is filled and the
		// caller's array is returned as is.
		float data0[] = realloc(data, n);
		for(int i = nNew; i < n; i++) 
			data0[i] = c0;
		return data0;
	} 
 
/**
 * Enlarge or reduce an array with basic double data type. The elements of the old array are 
 * copied up to min (length old, length new), new elements are set to c0.
 */
	public static double[] realloc(double[] data, int n, double c0) 
	{
		int nNew = 0;
		if(data == null) nNew = 0;
		else nNew = Math.min(data.length, n);
		// The unchanged-length case returns the input array itself, so c0 is never written in that
		// case.
		double data0[] = realloc(data, n);
		for(int i = nNew; i < n; i++) 
			data0[i] = c0;
		return data0;
	} 
 
/**
 * Enlarge or reduce an array with basic int data type. The elements of the old array are 
 * copied up to min (length old, length new), new elements are set to c0.
 */
	public static int[] realloc(int[] data, int n, int c0) 
	{
		int nNew = 0;
		if(data == null) nNew = 0;
		else nNew = Math.min(data.length, n);
		// The unchanged-length case returns the input array itself, so c0 is never written in that
		// case.
		int data0[] = realloc(data, n);
		for(int i = nNew; i < n; i++) 
			data0[i] = c0;
		return data0;
	} 
 
/**
 * Enlarge or reduce an array with basic boolean data type. The elements of the old array are 
 * copied up to min (length old, length new), new elements are set to c0.
 */
	public static boolean[] realloc(boolean[] data, int n, boolean c0) 
	{
		int nNew = 0;
		if(data == null) nNew = 0;
		else nNew = Math.min(data.length, n);
		// The unchanged-length case returns the input array itself, so c0 is never written in that
		// case.
		boolean data0[] = realloc(data, n);
		for(int i = nNew; i < n; i++) 
			data0[i] = c0;
		return data0;
	} 
 
/**
 * Enlarge or reduce an array with basic String data type. The elements of the old array are 
 * copied up to min (length old, length new), new elements are set to c0.
 */
	public static String[] realloc(String[] data, int n, String c0) 
	{
		int nNew = 0;
		if(data == null) nNew = 0;
		else nNew = Math.min(data.length, n);
		// The unchanged-length case returns the input array itself, so c0 is never written in that
		// case.
		String data0[] = realloc(data, n);
		for(int i = nNew; i < n; i++) 
			data0[i] = c0;
		return data0;
	} 
 

//////////////////////////////////////////////////////////////////////////////
//  Reallocation
//////////////////////////////////////////////////////////////////////////////

	/**
	 * Enlarge or reduce an array with basic float data type. The elements of the old array are 
	 * copied up to min (length old, size). Note that the old array is returned if it already has the requested size.
	 */
	public static float[] realloc(float[] data, int size) 
	{
		if(data == null) return new float[size];
		// The same array is returned when the size already matches, so callers must not assume a
		// new array.
		if(data.length == size) return data;
		
		// Create new array filled with zeros.
		float newData[] = new float[size];
		
		// Copy components of old array.
		int n = Math.min(data.length, size);
		for(int i = 0; i < n; i++) 
			newData[i] = data[i];
		return newData;
	} 
 
	/**
	 * Enlarge or reduce an array with basic double data type. The elements of the old array are 
	 * copied up to min (length old, size). Note that the old array is returned if it already has the requested size.
	 */
	public static double[] realloc(double[] data, int size) 
	{
		if(data == null) return new double[size];
		// The same array is returned when the size already matches, so callers must not assume a
		// new array. When the array grows, the new tail stays 0.
		if(data.length == size) return data;
		
		// Create new array filled with zeros.
		double newData[] = new double[size];
		
		// Copy components of old array.
		int n = Math.min(data.length, size);
		for(int i = 0; i < n; i++) 
			newData[i] = data[i];
		return newData;
	} 
 
	/**
	 * Enlarge or reduce an array with basic int data type. The elements of the old array are 
	 * copied up to min (length old, size). Note that the old array is returned if it already has the requested size.
	 */
	public static int[] realloc(int[] data, int size) 
	{
		if(data == null) return new int[size];
		// The same array is returned when the size already matches; otherwise the tail of a grown
		// array stays 0.
		if(data.length == size) return data;
		
		// Create new array filled with zeros.
		int newData[] = new int[size];
		
		// Copy components of old array.
		int n = Math.min(data.length, size);
		for(int i = 0; i < n; i++) 
			newData[i] = data[i];
		return newData;
	} 
 
	/**
	 * Enlarge or reduce an array with basic boolean data type. The elements of the old array are 
	 * copied up to min (length old, size). Note that the old array is returned if it already has the requested size.
	 */
	public static boolean[] realloc(boolean[] data, int size) 
	{
		if(data == null) return new boolean[size];
		// The same array is returned when the size already matches; otherwise the tail of a grown
		// array stays false.
		if(data.length == size) return data;
		
		
		// Create new array filled with false.
		boolean newData[] = new boolean[size];
		
		// Copy components of old array.
		int n = Math.min(data.length, size);
		for(int i = 0; i < n; i++) 
			newData[i] = data[i];
		return newData;
	} 
 
	/**
	 * Enlarge or reduce an array with basic String data type. The elements of the old array are 
	 * copied up to min (length old, size). Note that the old array is returned if it already has the requested size.
	 */
	public static String[] realloc(String[] data, int size) 
	{
		if(data == null) return new String[size];
		// The same array is returned when the size already matches. Only references are copied, so
		// shared strings are not duplicated.
		if(data.length == size) return data;
		
		// Create new array filled with nulls.
		String newData[] = new String[size];
		
		// Copy components of old array.
		int n = Math.min(data.length, size);
		for(int i = 0; i < n; i++) 
			newData[i] = data[i];
		return newData;
	} 


	/** 
	 * Reallocate an object array of component class type to a certain size.
	 * If old array is suitable it is returned.
	 * @param type requested component class.
	 * @param arr input array.
	 * @param size requested size.
	 * @return arrays of requested class type.
	 */
	public static Object[] realloc(Class type, Object[] arr, int size)
	{
		// Allocate array.
		if(arr == null)
			return (Object[])Array.newInstance(type, size);

		// Check whether there is nothing to do.
		if(arr.length == size) return arr;
		
		// Create new array.
		Object res[];
		// The new array is built with the given component type, so the cast to a typed array stays
		// valid. type must not be a primitive class, or this cast fails.
		res = (Object[])Array.newInstance(type, size);
		
		// Copy components of old array if any.
		int n = Math.min(arr.length, size);
		for(int i = 0; i < n; i++) 
			res[i] = arr[i];
		return res;		
	}

	
/**
 * Print double array as string.
 */
public static String toString(double data[]) 
{
	// Empty and null arrays both give null rather than an empty string.
	if(data == null || data.length == 0) return null;
	StringBuffer buf = new StringBuffer(String.valueOf(data[0]));
	for(int i = 1; i < data.length; i++) 
		buf.append(" "+data[i]);
	return buf.toString();
} 

/**
 * Print float array as string.
 */
public static String toString(float data[]) 
{
	if(data == null || data.length == 0) return null;
	StringBuffer buf = new StringBuffer(String.valueOf(data[0]));
	for(int i = 1; i < data.length; i++) 
		buf.append(" "+data[i]);
	return buf.toString();
} 

/**
 * Print int array as string.
 */
public static String toString(int data[]) 
{
	if(data == null || data.length == 0) return null;
	StringBuffer buf = new StringBuffer(String.valueOf(data[0]));
	for(int i = 1; i < data.length; i++) 
		buf.append(" "+data[i]);
	return buf.toString();
} 


	/**
	 * Copy method creating a new basic double array and filling it with data of double array field.
	 */
	public static double[] copy(double field[], int n) 
	{
		// field must have at least n entries; shorter arrays throw.
		double res[] = new double[n];
		for(int i = 0; i < n; i++) 
			res[i] = field[i];
		return res;
	}
 
	/**
	 * Copy method creating a new basic float array and filling it with data of float array field.
	 */
	public static float[] copy(float field[], int n) 
	{
		float res[] = new float[n];
		for(int i = 0; i < n; i++) 
			res[i] = field[i];
		return res;
	}
 
	/**
	 * Copy method creating a new basic int array and filling it with data of int array field.
	 */
	public static int[] copy(int field[], int n) 
	{
		int res[] = new int[n];
		for(int i = 0; i < n; i++) 
			res[i] = field[i];
		return res;
	}
 
	/**
	 * Copy an array of basic double type from source to destination.
	 * @param destination array to receive the copied data.
	 * @param source array containing the data to be copied.
	 * @return destination array filled by source array data.
	 */
	public static double[] copy( double[] destination, double[] source )
	{
		if(source == null) return destination;
		int size = source.length;
		// A new array is made only for a null or empty destination. Any other destination keeps
		// its length and gets a truncated or zero-padded copy; for example, a length 2 destination
		// with source (1,2,3) becomes (1,2).
		if(destination == null || (destination.length == 0 && size > 0)) destination = new double[size];
		size = Math.min(destination.length, size);
		System.arraycopy(source, 0, destination, 0, size);
		for(int i = size; i < destination.length; i++)
			destination[i] = 0.;
		return destination;
	} 
 
	/**
	 * Copy an array of basic float type from source to destination.
	 * @param destination array to receive the copied data.
	 * @param source array containing the data to be copied.
	 * @return destination array filled by source array data.
	 */
	public static float[] copy( float[] destination, float[] source )
	{
		// A null source leaves the destination untouched, even when it is null.
		if(source == null) return destination;
		int size = source.length;
		if(destination == null || (destination.length == 0 && size > 0)) destination = new float[size];
		size = Math.min(destination.length, size);
		System.arraycopy(source, 0, destination, 0, size);
		for(int i = size; i < destination.length; i++)
			destination[i] = 0.f;
		return destination;
	} 
 
	/**
	 * Copy an array of basic int type from source to destination.
	 * @param destination array to receive the copied data.
	 * @param source array containing the data to be copied.
	 * @return destination array filled by source array data.
	 */
	public static int[] copy( int[] destination, int[] source )
	{
		// A null source leaves the destination untouched, even when it is null.
		if(source == null) return destination;
		int size = source.length;
		if(destination == null || (destination.length == 0 && size > 0)) destination = new int[size];
		size = Math.min(destination.length, size);
		System.arraycopy(source, 0, destination, 0, size);
		for(int i = size; i < destination.length; i++)
			destination[i] = 0;
		return destination;
	} 
 
	/**
	 * Copy an array of basic boolean type from source to destination.
	 * @param destination array to receive the copied data.
	 * @param source array containing the data to be copied.
	 * @return destination array filled by source array data.
	 */
	public static boolean[] copy( boolean[] destination, boolean[] source )
	{
		// A null source leaves the destination untouched, even when it is null.
		if(source == null) return destination;
		int size = source.length;
		if(destination == null || (destination.length == 0 && size > 0)) destination = new boolean[size];
		size = Math.min(destination.length, size);
		System.arraycopy(source, 0, destination, 0, size);
		for(int i = size; i < destination.length; i++)
			destination[i] = false;
		return destination;
	} 
 
	/** 
	 * Inverts the order of an array of objects in place.
	 */
	public static void invert(Object array[])
	{
		// Test input parameters.
		if(array == null || array.length < 2) return;
		
		// Invert array.
		int maxi = array.length>>1;
		Object hold;
		for(int i = 0; i < maxi; i++) {
			hold = array[i];
			array[i] = array[array.length - 1 - i];
			array[array.length - 1 - i] = hold;
		}
	}  


}  //  class PuData
