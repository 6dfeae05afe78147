/*
 * Carries the nonzero status code that the FMProResponse constructor reads from the first token of
 * a Web Companion reply, and turns it into readable text. The constructor stores the code once,
 * getErrorCode hands it back unchanged, and toString maps it through a switch over the constants
 * below to a short description. Any code without a matching constant, including other negative
 * values, still gets a generic description, so callers can print every failure the same way.
 */
package cyvovik.web;

/**
 * Thrown when error is returned from FileMaker Pro.
 * @see FMProResponse
 */
public class FMProResponseException extends Exception {
	// Web Companion error codes
	public final int errUnknownError					= -1;
	/**
	 * These are instance fields, so callers compare against them through an exception object, for
	 * example e.getErrorCode() == e.errNoRecordsFound.
	 */
	public final int errMemoryError					= 2;
	public final int errUnavailableCommand			= 3;
	public final int errUnknownCommand				= 4;
	public final int errInvalidCommand				= 5;
	public final int errDatabaseNotOpen				= 100;
	public final int errRecordMissing				= 101;
	public final int errFieldMissing					= 102;
	public final int errRelationMissing				= 103;
	public final int errScriptMissing				= 104;
	public final int errLayoutMissing				= 105;
	public final int errNoRecordAccess				= 200;
	public final int errNoFieldWriteAccess			= 201;
	public final int errNoFieldReadAccess			= 202;
	public final int errNoRecordsFound				= 401;
	public final int errInvalidDate					= 500;
	public final int errInvalidTime					= 501;
	public final int errInvalidNumber				= 502;
	public final int errValueOutOfRange				= 503;
	public final int errNotUniqueValue				= 504;
	public final int errNotExistingValue			= 505;
	public final int errNotMemberValue				= 506;
	public final int errNotValidValue				= 507;
	public final int errRequiredFieldMissing		= 509;
	public final int errMissingJoinValue			= 510;
	public final int errRepeatingRelatedField		= 950;
	public final int errCaughtException				= 951;
	public final int errEmailFormatNotFound			= 952;
	public final int errEmailValuesMissing			= 953;
	public final int errInvalidUsername				= 971;
	public final int errInvalidPassword				= 972;
	public final int errInvalidDatabase				= 973;
	public final int errNoPermission				= 974;
	public final int errFieldRestriction			= 975;
	public final int errSecurityDisabled			= 976;

	/**
	 * Holds the code exactly as the response reported it, with no range check. It can be any
	 * nonzero int, because the parser throws on every value other than 0.
	 */
	private int errorCode;

	public int getErrorCode() {
		return errorCode;
	}

	/**
	 * Constructs exception with specified error code from Web Companion
	 * @param inErrorCode error code from Web Companion
	 */
	public FMProResponseException(int inErrorCode) {
		// No message is passed to the superclass, so getMessage gives nothing useful. The readable
		// text comes only from toString.
		super();
		errorCode = inErrorCode;
	}

	/**
	 * Returns error code and description as a string.
	 */
	public String toString() {
		String desc;
		// The case labels compile only because each constant is final and set from a literal,
		// which makes it a constant expression even though it is an instance field. Removing
		// final, or computing one of the values, would break this switch.
		switch (errorCode) {
			case errUnknownError:
				desc = "Unknown Internal Error.";
				break;
			case errMemoryError:
				desc = "Memory Error.";
				break;
			case errUnavailableCommand:
				desc = "Unavailable Command.";
				break;
			case errUnknownCommand:
				desc = "Unknown Command.";
				break;
			case errInvalidCommand:
				desc = "Invalid Command.";
				break;
			case errDatabaseNotOpen:
				desc = "Database Not Open.";
				break;
			case errRecordMissing:
				desc = "Record Missing.";
				break;
			case errFieldMissing:
				desc = "Field Missing.";
				break;
			case errRelationMissing:
				desc = "Relation Missing.";
				break;
			case errScriptMissing:
				desc = "Script Missing.";
				break;
			case errLayoutMissing:
				desc = "Layout Missing.";
				break;
			case errNoRecordAccess:
				desc = "Record Access Not Allowed.";
				break;
			case errNoFieldWriteAccess:
				desc = "Field Write Access Not Allowed.";
				break;
			case errNoFieldReadAccess:
				desc = "Field Read Access Not Allowed.";
				break;
			case errNoRecordsFound:
				desc = "No Records Satisfy This Request.";
				break;
			case errInvalidDate:
				desc = "Invalid Date.";
				break;
			case errInvalidTime:
				desc = "Invalid Time.";
				break;
			case errInvalidNumber:
				desc = "Invalid Number.";
				break;
			case errValueOutOfRange:
				desc = "Value Out-of-range.";
				break;
			case errNotUniqueValue:
				desc = "Value Not Unique.";
				break;
			case errNotExistingValue:
				desc = "Not an Existing Value.";
				break;
			case errNotMemberValue:
				desc = "Not a Member Value.";
				break;
			case errNotValidValue:
				desc = "Invalid Value.";
				break;
			case errRequiredFieldMissing:
				desc = "Required Field Missing.";
				break;
			case errMissingJoinValue:
				desc = "Missing Join Value.";
				break;
			case errRepeatingRelatedField:
				desc = "Repeating Fields in Portals Not Supported.";
				break;
			case errCaughtException:
				desc = "Web Companion Exception Occurred.";
				break;
			case errEmailFormatNotFound:
				desc = "Email Format File Not Found.";
				break;
			case errEmailValuesMissing:
				desc = "Required Email Values Missing.";
				break;
			case errInvalidUsername:
				desc = "Invalid User Name.";
				break;
			case errInvalidPassword:
				desc = "Invalid Password.";
				break;
			case errInvalidDatabase:
				desc = "Invalid Database.";
				break;
			case errNoPermission:
				desc = "Permission Denied.";
				break;
			case errFieldRestriction:
				desc = "Field Restriction Violation.";
				break;
			case errSecurityDisabled:
				desc = "Security Disabled.";
				break;
			// Codes with no constant land here, for example 1, 400 or 508. They keep their number
			// in the output but get only this generic text.
			default:
				desc = "Unknown Web Companion Error.";
				break;
		}

		// For example, code 401 gives "FMProResponse error: 401, No Records Satisfy This
		// Request.", and code 508 gives "FMProResponse error: 508, Unknown Web Companion Error."
		return new StringBuffer("FMProResponse error: ")
				.append(errorCode)
				.append(", ").append(desc)
				.toString();
	}
}
