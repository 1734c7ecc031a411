package jv.vecmath;

import java.io.Serializable;

import jv.object.PsDebug;

/** Provides an abstract template for all core API vector classes.
* Each vector class carries a bit field of attributes and optional
* name, detail and URL information.
*/
public abstract class P_Vector implements Serializable {
	/** The bits specify attributes of the vector.
	* If the bit is set the attribute exists.
	*/
	protected long m_bits;

	/** Stores all information on this vector element.
	* See constants for information on the elements.
	*/
	protected String m_name[];
	protected static final int NAME		= 0;
	protected static final int DETAIL	= 1;
	protected static final int URL		= 2;

	/** Returns a string such that you profit if you print an object of this class.
	*/
	public String toString() {
		StringBuffer sbLine = new StringBuffer("");
		sbLine.append("\t" + super.toString() );
		sbLine.append("\n");
		sbLine.append("\t ******* P_Vector ***********\n");
		sbLine.append("\t Name Info: ");
		if(this.getName() != null)
			sbLine.append("Name = " + this.getName() + "; ");
		if(this.getDetail() != null)
			sbLine.append("Detail = " + this.getDetail() + "; ");
		if(this.getURL() != null)
			sbLine.append("URL = " + this.getURL());
		sbLine.append(")\n");
		sbLine.append("\t Attr = (" + m_bits +")\n");
		return sbLine.toString();
	}

	/** Clear the specified tag of these Vertices.
	*/
	public void clearTag(int tag) {
		// Tags of 64 or more fall outside the long bit field and are ignored; negative tags are
		// not checked.
		if(tag >= 64) return;
		m_bits = m_bits & ~(1L<<tag);
	}

	/**
	 * Sets the given tag of these Vertices.
	 */
	public void setTag(int tag) {
		if(tag >= 64) return;
		m_bits = m_bits | (1L<<tag);
	}

	/** Get detail information to this element.
	*/
	public String getDetail() {
		if(m_name == null)
			return null;
		else
			return m_name[DETAIL];
	}

	/** Set detail information to this element.
	*/
	public void setDetail(String detail) {
		assureName(DETAIL,detail);
	}

	/** Returns true if the specified tag is set.
	 */
	public boolean hasTag(int tag) {
		// hasTag has no range check; Java masks the shift to 6 bits, so tag 65 tests bit 1.
		if(m_bits==0) return false;
		if((m_bits & (1L<<tag)) == 0) return false;
		return true;
	}

	/** Copies the specified vector to this one.
	 */
	public void copy(P_Vector vector) {
		if(vector == null) {
			PsDebug.warning("missing argument");
			return;
		}
		if(vector.m_bits != m_bits)
			m_bits = vector.m_bits;
		if(vector.m_name != null) {
			// The array is cloned when this one is too short; otherwise it is reused and entries
			// are copied in place.
			if(m_name == null || m_name.length < vector.m_name.length) {
				m_name	= (String[])vector.m_name.clone();
			} else {
				// Copies m_name.length entries from the source, which is at least as long when
				// this branch runs.
				for(int i=m_name.length-1; i>=0; i--)
					m_name[i] = vector.m_name[i];
			}
		} else if(m_name!=null) {
			m_name = null;
		}
	}

	/** Inverts the first iLen entries of an array, i.e. their order will be reversed.
	*/
	public static void invert(Object aobj[], int iLen) {
		if(aobj == null || iLen < 2)
			return;
		// For iLen 5, half is 2: it swaps 0 with 4 and 1 with 3, and the middle entry stays in
		// place.
		int half = iLen / 2;
		for(int i = 0; i < half; i++) {
			Object obj = aobj[i];
			aobj[i] = aobj[iLen - 1 - i];
			aobj[iLen - 1 - i] = obj;
		}
	}

	/** Get URL indicating more information regarding this element.
	*/
	public String getURL() {
		if(m_name == null)
			return null;
		else
			return m_name[URL];
	}

	/** Gets name of vector.
	 */
	public String getName()	{
		if(m_name == null) return null;
		else return m_name[NAME];
	}

	/** Sets name of vector.
	 */
	public void setName( String name )	{
		assureName(NAME,name);
	}

	/** Set URL indicating more information regarding this element.
	*/
	public void setURL(String url) {
		assureName(URL,url);
	}

	/** Checks whether Names field is allocated and tries to deallocate it.
	*/
	private void assureName(int iCase, String name) {
		// If a new name is assigned have to allocate field (if not present).
		if(name != null)	{
			if(m_name == null) m_name	= new String[3];
			m_name[iCase] = name;

		} else	{
			// If no other information is left we may release the array.
			if(m_name == null) return;
			// Clearing the last non-null entry releases the whole array, so m_name is either null
			// or holds at least one entry. For iCase 2 the others checked are 0 and 1.
			if(m_name[(iCase+1)%3] == null && m_name[(iCase+2)%3]==null)
					m_name = null;
			else	m_name[iCase] = null;
		}
	}

	/** Get tags bitmapped into long value.
	*/
	public long getBits() {
		return m_bits;
	}

	/** Returns copy of an array of P_Vector objects.
	 * Clone performs a deep copy and things are not shared between the original and the copy.
	 * Two-dimensional version.
	 */
	public static P_Vector[][] clone(P_Vector[][] vecs) {
		if(vecs == null) {
			PsDebug.warning("missing argument");
			return null;
		}
		// The outer array is cloned first, so null rows stay null and every other row is replaced
		// by a deep copy.
		P_Vector[][] vecsClone = (P_Vector[][])vecs.clone();
		for(int i=0; i<vecs.length; i++)
			if(vecs[i] != null)
				vecsClone[i] = clone(vecs[i]);
		return vecsClone;
	}

	/** Returns copy of an array of P_Vector objects.
	 * Clone performs a deep copy and things are not shared between the original and the copy.
	 * Uses "this.clone()" that calls the derived clone methods depending on the underlying type.
	 */
	public static P_Vector[] clone(P_Vector[] vecs) {
		if(vecs == null) {
			PsDebug.warning("missing argument");
			return null;
		}
		P_Vector[] vecsClone = (P_Vector[])vecs.clone();
		try {
			for(int i=0; i<vecs.length; i++)
				if(vecs[i] != null)
					vecsClone[i] = (P_Vector)vecs[i].clone();
		} catch (CloneNotSupportedException e) {
		}
		return vecsClone;
	}
}
