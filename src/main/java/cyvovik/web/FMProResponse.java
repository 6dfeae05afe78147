package cyvovik.web;

import java.util.StringTokenizer;

/**
 * Contains data returned from FileMaker Pro.
 */
public class FMProResponse {
	//### FMDataType Enum
	/** **Text** field type. */
	public final static char TYPE_TEXT			= 'c';
	/** **Number** field type. */
	public final static char TYPE_NUMBER		= 'n';
	/**	**Date** field type. */
	public final static char TYPE_DATE			= 'd';
	/**	**Time** field type. */
	public final static char TYPE_TIME			= 't';
	/** **Container** field type. */
	public final static char TYPE_CONTAINER	= 'x';
	/** **Invalid** field type. */
	public final static char TYPE_INVALID		= 'i';

	//### FMDisplayStyle Enum
	/** **Edit Text** display style. */
	public final static char STYLE_EDIT_TEXT		= 'e';
	/** **Pop-up List** display style. */
	public final static char STYLE_POPUP_LIST		= 'p';
	/** **Pop-up Menu Option** display style. */
	public final static char STYLE_POPUP_MENU		= 'm';
	/** **Check Box** display style. */
	public final static char STYLE_CHECK_BOX		= 'c';
	/** **Radio Buttons** display style. */
	public final static char STYLE_RADIO_BUTTONS	= 'r';
	/** **Scrolling Text** display style. */
	public final static char STYLE_SCROLL_TEXT	= 't';

	private int numFields;
	private String[] fieldNames = new String[0];
	private boolean[] fieldRepeats = new boolean[0];
	private int[] repeatSize = new int[0];
	private boolean[] fieldNullsOK = new boolean[0];
	private char[] fieldDataType = new char[0];
	private char[] fieldDisplayStyle = new char[0];
	private String[][] valueList = new String[0][];
	private int numFound;
	private int numRecords;
	private int numTotal;

	private String[] recordID;
	private String[][][] fieldValue;

	private String responseString;

	//## Package Private Methods
	void setCharSet(String inCharSet) {
		charSet = inCharSet;
	}

	/**
	 * Returns the current character set being used
	 * for processing a request.
	 * @see #setCharSet(String)
	 */
	public String getCharSet() {
		return charSet;
	}

	private String charSet;

	void setFMProRequest(FMProRequest inRequest) {
		// copy the FMProRequest to thwart changes
		request = (FMProRequest)inRequest.clone();
	}

	/**
	 * Returns a <i>clone</i> of the <TT>FMProRequest</tt>
	 * object resulting in this response.
	 */
	public FMProRequest getFMProRequest() {
		// return a clone of the FMProRequest to thwart changes
		return (FMProRequest)request.clone();
	}

	private FMProRequest request;

	void setFMProProxy(FMProProxy inProxy) {
		fmpro = inProxy;
	}

	/**
	 * Returns <TT>FMProProxy</tt> used to make URL request to Web Companion.
	 * Not cloned, as this object must be the actual object
	 * used in the corresponding call.
	 */
	public FMProProxy getFMProProxy() {
		// don't return a clone, as this object must be the actual object
		// used in the corresponding call
		return fmpro;
	}

	private FMProProxy fmpro;

	/** The total number of fields that belong to the database table or view. */
	public int getNumFields() {
		return numFields;
	}

	/**
	 * Returns the index for the requested field.
	 */
	public int getFieldIndex(String inFieldName)
			throws FMProFieldNotFoundExcept {
		for (int i = 0; i < numFields; i++) {
			if (fieldNames[i].equals(inFieldName))
				return i;
		}
		throw new FMProFieldNotFoundExcept(inFieldName);
	}

	/** Returns an array of field names. */
	public String[] getFieldNames() {
		return fieldNames;
	}

	/**
	 * Returns name of the field.
	 * @param fieldIndex field index, from 0 to getNumFields()-1
	 */
	public String getFieldName(int fieldIndex) {
		if ((fieldIndex >= 0) && (fieldIndex < fieldNames.length))
			return fieldNames[fieldIndex];
		else
			return null;
	}

	/**
	 * True if the specified field in the action returned held a repeating
	 * field value type.
	 */
	public boolean isRepeatingField(int fieldIndex)
			throws FMProFieldNotFoundExcept {
		if ((fieldIndex >= 0) && (fieldIndex < fieldRepeats.length))
			return fieldRepeats[fieldIndex];
		else
			throw new FMProFieldNotFoundExcept(fieldIndex);
	}

	/**
	 * True if the specified field in the action returned held a repeating
	 * field value type.
	 */
	public boolean isRepeatingField(String fieldName)
			throws FMProFieldNotFoundExcept {
		return isRepeatingField(getFieldIndex(fieldName));
	}

	/**
	 * Number of values contained within a repeating field.
	 */
	public int getRepeatSize(int fieldIndex) throws FMProFieldNotFoundExcept {
		if ((fieldIndex >= 0) && (fieldIndex < repeatSize.length))
			return repeatSize[fieldIndex];
		else
			throw new FMProFieldNotFoundExcept(fieldIndex);
	}

	/**
	 * Number of values contained within a repeating field.
	 */
	public int getRepeatSize(String fieldName) throws FMProFieldNotFoundExcept {
		return getRepeatSize(getFieldIndex(fieldName));
	}

	/** True if the specified field cannot be empty. */
	public boolean isRequired(int fieldIndex) throws FMProFieldNotFoundExcept {
		if ((fieldIndex >= 0) && (fieldIndex < fieldNullsOK.length)) {
			if (fieldNullsOK[fieldIndex])
				return false;
			else
				return true;
		}
		else
			throw new FMProFieldNotFoundExcept(fieldIndex);
	}

	/** True if the specified field cannot be empty. */
	public boolean isRequired(String fieldName) throws FMProFieldNotFoundExcept {
		return isRequired(getFieldIndex(fieldName));
	}

	/**
	 * Returns data type of specified field.
	 * @see #TYPE_CONTAINER
	 * @see #TYPE_DATE
	 * @see #TYPE_INVALID
	 * @see #TYPE_NUMBER
	 * @see #TYPE_TEXT
	 * @see #TYPE_TIME
	 */
	public char getFieldDataType(int fieldIndex) throws FMProFieldNotFoundExcept {
		if ((fieldIndex >= 0) && (fieldIndex < fieldDataType.length))
			return fieldDataType[fieldIndex];
		else
			throw new FMProFieldNotFoundExcept(fieldIndex);
	}

	/**
	 * Returns data type of specified field.
	 * @see #TYPE_CONTAINER
	 * @see #TYPE_DATE
	 * @see #TYPE_INVALID
	 * @see #TYPE_NUMBER
	 * @see #TYPE_TEXT
	 * @see #TYPE_TIME
	 */
	public char getFieldDataType(String fieldName) throws FMProFieldNotFoundExcept {
		return getFieldDataType(getFieldIndex(fieldName));
	}

	/**
	 * Returns display style of specified field.
	 * @see #STYLE_CHECK_BOX
	 * @see #STYLE_EDIT_TEXT
	 * @see #STYLE_POPUP_LIST
	 * @see #STYLE_POPUP_MENU
	 * @see #STYLE_RADIO_BUTTONS
	 * @see #STYLE_SCROLL_TEXT
	 */
	public char getFieldDisplayStyle(int fieldIndex)
			throws FMProFieldNotFoundExcept {
		if ((fieldIndex >= 0) && (fieldIndex < fieldDisplayStyle.length))
			return fieldDisplayStyle[fieldIndex];
		else
			throw new FMProFieldNotFoundExcept(fieldIndex);
	}

	/**
	 * Returns display style of specified field.
	 * @see #STYLE_CHECK_BOX
	 * @see #STYLE_EDIT_TEXT
	 * @see #STYLE_POPUP_LIST
	 * @see #STYLE_POPUP_MENU
	 * @see #STYLE_RADIO_BUTTONS
	 * @see #STYLE_SCROLL_TEXT
	 */
	public char getFieldDisplayStyle(String fieldName)
			throws FMProFieldNotFoundExcept {
		return getFieldDisplayStyle(getFieldIndex(fieldName));
	}

	/**
	 * Boolean indicating whether specified field value list has
	 * values.
	 */
	public boolean isValueListField(int fieldIndex)
			throws FMProFieldNotFoundExcept {
		if ((fieldIndex >= 0) && (fieldIndex < valueList.length)) {
			if ((valueList[fieldIndex] != null) &&
					(valueList[fieldIndex].length > 0))
				return true;
			else
				return false;
		}
		else
			throw new FMProFieldNotFoundExcept(fieldIndex);
	}

	/**
	 * Boolean indicating whether specified field value list has
	 * values.
	 */
	public boolean isValueListField(String fieldName)
			throws FMProFieldNotFoundExcept {
		return isValueListField(getFieldIndex(fieldName));
	}

	/**
	 * Returns the number of values in specified field value list
	 * @see #isValueListField(int)
	 */
	public int getNumValues(int fieldIndex) throws FMProFieldNotFoundExcept {
		if ((fieldIndex >= 0) && (fieldIndex < valueList.length)) {
			if (valueList[fieldIndex] == null)
				return 0;
			else
				return valueList[fieldIndex].length;
		}
		else
			throw new FMProFieldNotFoundExcept(fieldIndex);
	}

	/**
	 * Returns the number of values in specified field value list
	 * @see #isValueListField(int)
	 */
	public int getNumValues(String fieldName) throws FMProFieldNotFoundExcept {
		return getNumValues(getFieldIndex(fieldName));
	}

	/**
	 * Returns value at named field value list and value index.
	 * @see #isValueListField(int)
	 */
	public String getListValue(int fieldIndex, int valueIndex) {
		if ((fieldIndex >= 0) && (fieldIndex < valueList.length) &&
				(valueList[fieldIndex] != null) &&
				(valueIndex >= 0) && (valueIndex < valueList[fieldIndex].length))
			return valueList[fieldIndex][valueIndex];
		else
			return null;
	}

	/**
	 * Returns value at named field value list and value index.
	 * @see #isValueListField(int)
	 */
	public String getListValue(String fieldName, int valueIndex)
			throws FMProFieldNotFoundExcept {
		return getListValue(getFieldIndex(fieldName), valueIndex);
	}

	/** How many records are found by the query. */
	public int getFoundCount() {
		return numFound;
	}

	/** How many records are actually returned. */
	public int getReturnedCount() {
		return numRecords;
	}

	/** How many records are in the table or view. */
	public int getRecordCount() {
		return numTotal;
	}

	/** Unique record ID at the given index in the current query */
	public String getRecordID(int recordIndex) {
		if ((recordID != null) && (recordIndex  >= 0) &&
				(recordIndex < recordID.length))
			return recordID[recordIndex];
		else
			return null;
	}

	/** Values of the given field in the given returned record */
	public String[] getFieldValue(int rowIndex, int columnIndex) {
		if ((fieldValue != null) && (rowIndex >= 0) &&
				(rowIndex < fieldValue.length) && (columnIndex >= 0) &&
				(columnIndex < fieldValue[rowIndex].length))
			return fieldValue[rowIndex][columnIndex];
		else
			return null;
	}

	/** Values of the named field in the given returned record */
	public String[] getFieldValue(int rowIndex, String fieldName)
			throws FMProFieldNotFoundExcept {
		return getFieldValue(rowIndex, getFieldIndex(fieldName));
	}

	// Decodes a single field value list, one value per line.
	public static String[] decodeValueListField(String theValueList) {
		StringTokenizer vTokenizer = new StringTokenizer(theValueList, "\n");
		int tokenCount = vTokenizer.countTokens();
		String[] valueList = new String[tokenCount];
		for (int i = 0; i < tokenCount; i++) {
			valueList[i] = vTokenizer.nextToken();
		}
		return valueList;
	}

	/**
	 * Parses the response string returned by Web Companion.
	 * @param inResponse string response from Web Companion
	 */
	public FMProResponse(String inResponse) throws FMProResponseException {
		responseString = inResponse;
		StringTokenizer reqTokenizer = new StringTokenizer(responseString, "\u000B");

		int responseError = Integer.parseInt(reqTokenizer.nextToken());

		// Throw Exception if something is wrong
		if (responseError != 0)
			throw new FMProResponseException(responseError);

		numFields = Integer.parseInt(reqTokenizer.nextToken());
		if (numFields <= 0)
			return;

		fieldNames = new String[numFields];
		for (int i = 0; i < numFields; i++) {
			fieldNames[i] = reqTokenizer.nextToken();
		}

		StringTokenizer fTokenizer = new StringTokenizer(reqTokenizer.nextToken(), "ft", true);
		fieldRepeats = new boolean[numFields];
		repeatSize = new int[numFields];
		for (int i = 0; i < numFields; i++) {
			if (fTokenizer.hasMoreTokens()) {
				if (fTokenizer.nextToken().equals("t")) {
					fieldRepeats[i] = true;
					repeatSize[i] = Integer.parseInt(fTokenizer.nextToken());
				}
				else {
					fieldRepeats[i] = false;
					repeatSize[i] = 0;
				}
			}
			else
				break;
		}

		StringTokenizer oTokenizer = new StringTokenizer(reqTokenizer.nextToken(), "ft", true);
		fieldNullsOK = new boolean[numFields];
		for (int i = 0; i < numFields; i++) {
			if (oTokenizer.hasMoreTokens()) {
				if (oTokenizer.nextToken().equals("t"))
					fieldNullsOK[i] = true;
				else
					fieldNullsOK[i] = false;
			}
			else
				break;
		}

		String fieldDataTypeStr = reqTokenizer.nextToken();
		fieldDataType = new char[numFields];
		for (int i = 0; i < numFields; i++) {
			fieldDataType[i] = fieldDataTypeStr.charAt(i);
		}

		String fieldDisplayStyleStr = reqTokenizer.nextToken();
		fieldDisplayStyle = new char[numFields];
		for (int i = 0; i < numFields; i++) {
			fieldDisplayStyle[i] = fieldDisplayStyleStr.charAt(i);
		}

		valueList = new String[numFields][];
		for (int i = 0; i < numFields; i++) {
			int numValues = Integer.parseInt(reqTokenizer.nextToken());
			if (numValues > 0) {
				valueList[i] = new String[numValues];
				for (int j = 0; j < numValues; j++) {
					valueList[i][j] = reqTokenizer.nextToken();
				}
			}
		}

		numRecords = Integer.parseInt(reqTokenizer.nextToken());

		if (numRecords <= 0) {
			recordID = null;
			fieldValue = null;
			numFound = Integer.parseInt(reqTokenizer.nextToken());
			numTotal = Integer.parseInt(reqTokenizer.nextToken());
			return;
		}

		recordID = new String[numRecords];
		for (int i = 0; i < numRecords; i++) {
			recordID[i] = reqTokenizer.nextToken();
		}

		fieldValue = new String[numRecords][numFields][];
		for (int i = 0; i < numRecords; i++) {
			for (int j = 0; j < numFields; j++) {
				StringTokenizer vTokenizer = new StringTokenizer(reqTokenizer.nextToken(), "\f");
				int numVals = vTokenizer.countTokens();
				fieldValue[i][j] = new String[numVals];
				for (int v = 0; v < numVals; v++) {
					String vString = vTokenizer.nextToken();
					if (vString.charAt(0) != 007)
						fieldValue[i][j][v] = vString;
					else
						// set to empty field
						fieldValue[i][j][v] = new String();
				}
			}
		}

		numFound = Integer.parseInt(reqTokenizer.nextToken());

		numTotal = Integer.parseInt(reqTokenizer.nextToken());
	}

	String getRawResponse() {
		return responseString;
	}
}
