/*
 * Reports a failed request check as an integer code, one of ten constants, instead of as message
 * text. FMProRequest throws it from validate and from its add and mail-attribute methods when
 * given invalid values. getRequestURL prints it through toString and returns null.
 */
package cyvovik.web;

public class FMProRequestException extends Exception {

	public static final int INVALID_ACTION			= 0;
	public static final int NULL_DB_NAME			= 1;
	public static final int NULL_RECORD_ID			= 2;
	public static final int INVALID_LOGICAL_OP		= 3;
	public static final int NEG_SKIP_RECORDS		= 4;
	public static final int NEG_MAX_RECORDS			= 5;
	public static final int INVALID_FIND_OP			= 6;
	public static final int INVALID_SORT_ORDER		= 7;
	public static final int INVALID_SCRIPT_ORDER	= 8;
	public static final int INVALID_MAIL_ATTR		= 9;
	
	private int errorCode;
	
	/**
	 * Accessor for the error code.
	 */
	public int getErrorCode() {
		return errorCode;
	}
	
	/**
	 * super() sets no detail message, so the code reaches callers only through getErrorCode and
	 * toString.
	 */
	public FMProRequestException(int code) {
		super();
		this.errorCode = code;
	}
	
	/**
	 * For example, code 4 gives "FMProRequest error: 4, Negative Skip Records Value.", and a code
	 * outside 0 to 9 ends in "Unknown Error Code.".
	 */
	public String toString() {
		String retval = "FMProRequest error: " + errorCode + ", ";
		switch(errorCode) {
			case INVALID_ACTION:
				retval += "Invalid Action.";
				break;
			case NULL_DB_NAME:
				retval += "Database Name Not Provided.";
				break;
			case NULL_RECORD_ID:
				retval += "Record ID Not Provided.";
				break;
			case INVALID_LOGICAL_OP:
				retval += "Invalid Logical Operator.";
				break;
			case NEG_SKIP_RECORDS:
				retval += "Negative Skip Records Value.";
				break;
			case NEG_MAX_RECORDS:
				retval += "Negative Max Records Value.";
				break;
			case INVALID_FIND_OP:
				retval += "Invalid Find Operator.";
				break;
			case INVALID_SORT_ORDER:
				retval += "Invalid Sort Order.";
				break;
			case INVALID_SCRIPT_ORDER:
				retval += "Invalid Script Order.";
				break;
			case INVALID_MAIL_ATTR:
				retval += "Invalid Mail Attribute.";
				break;
			default:
				retval += "Unknown Error Code.";
				break;
		}
		return retval;
	}
}
