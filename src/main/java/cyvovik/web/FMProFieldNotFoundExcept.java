package cyvovik.web;

/**
 *	Field Not Found exception.
 *
 */

public class FMProFieldNotFoundExcept extends Exception {
	private String fieldName;
	private int fieldIndex;
	
	/**
	 *	Constructs a FMProFieldNotFoundExcept
	 *
	 **/
	public FMProFieldNotFoundExcept(String fieldName) {
		// A null name throws NullPointerException here.
		this.fieldName = new String(fieldName);
		// -1 marks an exception built from a name, not an index.
		this.fieldIndex = -1;
	}
	
	/**
	 *	Constructs a FMProFieldNotFoundExcept
	 *
	 **/
	public FMProFieldNotFoundExcept(int fieldIndex) {
		// A null name makes toString report the index.
		this.fieldName = null;
		this.fieldIndex = fieldIndex;
	}
	
	/**
	 *	Returns a name of a field which wasn't found.
	 *
	 **/
	public String getFieldName() {
		return this.fieldName;
	}
	
	/**
	 *	Returns an index of a field which wasnt found.
	 *
	 **/
	public int getFieldIndex() {
		return this.fieldIndex;
	}
	
	/**
	 *	Returns a String that contains description of this FMProFieldNotFoundExcept.
	 *
	 **/
	public String toString() {
		// The name takes precedence; the index is shown only when no name was given.
		if (fieldName != null)		// A field name was specified
			return "Field Not Found: "+fieldName;
		else						// A field index was specified
			return "Field Not Found, index = "+fieldIndex;
	}
	
}
