package cyvovik.web;

import java.util.Hashtable;
import java.util.Vector;

/**
 *
 * FMProRequest.java
 * Represents the parameters of a FileMaker Pro database request.
 * Contains methods to put together a query string in URL format.
 *
 */


public class FMProRequest implements Cloneable {
	
	/**
	 * Action codes must stay contiguous from ACTION_FIND to ACTION_FIELD_INFO, because validate()
	 * accepts an action only by checking it falls in that range.
	 */
	public static final int ACTION_FIND							= 0;
	public static final int ACTION_FIND_ALL						= 1;
	public static final int ACTION_NEW							= 2;
	public static final int ACTION_DUPLICATE					= 3;
	public static final int ACTION_FIND_ANY						= 4; 
	public static final int ACTION_EDIT							= 5;
	public static final int ACTION_DELETE						= 6;
	public static final int ACTION_FIELD_INFO					= 7;
	
	/**
	 * Find operators are checked by isValidFindOperator(). getFieldOperator() returns -1 for a bad
	 * index, so no operator code may use -1.
	 */
	public static final int OP_EQUALS							= 0;
	public static final int OP_NOT_EQUALS						= 1;
	public static final int OP_CONTAINS							= 2;
	public static final int OP_BEGINS_WITH						= 3;
	public static final int OP_ENDS_WITH						= 4;
	public static final int OP_GREATER_THAN						= 5;
	public static final int OP_GREATER_THAN_OR_EQUALS			= 6;
	public static final int OP_LESS_THAN						= 7;
	public static final int OP_LESS_THAN_OR_EQUALS				= 8;
	
	/**
	 * resetFind() applies this default, so a new or reset request asks for 25 records. A value of
	 * 0 sends no -max parameter at all.
	 */
	public static final int MAX_RECORDS_DEFAULT					= 25;
	
	// This value represents the MAX_RECORDS value of -max=all.
	public static final int MAX_ALL								= -1;
	
	/**
	 * AND is the default and is never written to the URL. Only OR adds "-lop=or".
	 */
	public static final int LOGICAL_OP_AND						= 0;
	public static final int LOGICAL_OP_OR						= 1;
	
	public static final int SORT_ASCENDING						= 0;
	public static final int SORT_DESCENDING						= 1;
	public static final int SORT_CUSTOM							= 2;
	
	public static final int SCRIPT_PRE_FIND						= 0;
	public static final int SCRIPT_PRE_SORT						= 1;
	public static final int SCRIPT_POST_ACTION					= 2;
	
	private int action;
	private String databaseName;
	private String layoutName;
	
	// find parameters
	private int skipRecords;
	private int maxRecords;
	private int logicalOperator;
	private String recordID;
	/**
	 * fields, findArgs and operators are parallel lists. Index i in each describes the same search
	 * pair, so every add and remove must touch all three.
	 */
	private Vector fields = new Vector();
	private Vector findArgs = new Vector();
	private Vector operators = new Vector();
	
	// sort parameters
	private Vector sortFields = new Vector();
	/**
	 * Parallel to sortFields by index.
	 */
	private Vector sortOrders = new Vector();
	/**
	 * Keyed by field name, not by index. Two sort entries with the same field name share one list
	 * name.
	 */
	private Hashtable customSortLists = new Hashtable();
	
	// script parameters
	private Vector scriptOrders = new Vector();
	/**
	 * Parallel to scriptOrders by index. Counts and bounds checks use this list.
	 */
	private Vector scriptNames = new Vector();
	
	// user parameters
	private String username;
	private String clientPasswd;
	
	// mail tag parameters
	private String mailSubject;
	private String mailFormat;
	private String mailFrom;
	private String mailHost;
	/**
	 * When set through setMailAttributes(), the first element is the default To address.
	 */
	private Vector mailTo = new Vector();
	private Vector mailCC = new Vector();
	private Vector mailBCC = new Vector();
	
	/**
	 * Constructor.  Initialize variables and class configurations.
	 */
	public FMProRequest() {
		super();
		// reset() sets the defaults: find action, no skip, 25 records, AND, and empty lists.
		reset();
	}
	
	/**
	 * Creates a copy of this request with its own lists.
	 */
	public synchronized Object clone() {
		// The new instance is already reset, and every field is then overwritten. Each list and
		// the map are copied, so later adds and removes on the copy or the original don't affect
		// the other. Only the String elements are shared.
		FMProRequest copy = new FMProRequest();
		copy.action = action;
		copy.databaseName = databaseName;
		copy.layoutName = layoutName;
		copy.skipRecords = skipRecords;
		copy.maxRecords = maxRecords;
		copy.logicalOperator = logicalOperator;
		copy.recordID = recordID;
		copy.fields = (Vector) fields.clone();
		copy.findArgs = (Vector) findArgs.clone();
		copy.operators = (Vector) operators.clone();
		copy.sortFields = (Vector) sortFields.clone();
		copy.sortOrders = (Vector) sortOrders.clone();
		copy.customSortLists = (Hashtable) customSortLists.clone();
		copy.scriptOrders = (Vector) scriptOrders.clone();
		copy.scriptNames = (Vector) scriptNames.clone();
		copy.username = username;
		copy.clientPasswd = clientPasswd;
		copy.mailSubject = mailSubject;
		copy.mailFormat = mailFormat;
		copy.mailFrom = mailFrom;
		copy.mailHost = mailHost;
		copy.mailTo = (Vector) mailTo.clone();
		copy.mailCC = (Vector) mailCC.clone();
		copy.mailBCC = (Vector) mailBCC.clone();
		return copy;
	}

	/**
	 * Sets the FileMaker action to be performed.
	 * All action types are from FMProRequest.ACTION_*.
	 * @param action The FileMaker action to be performed.
	 */
	public void setAction(int action) {
		this.action = action;
	}
	
	public int getAction() {
		return action;
	}
	
	/**
	 * Set the name of the FileMaker database file
	 * @param databaseName The name of the database file
	 * Ex: "filename.fp5"
	 */
	public void setDatabaseName(String databaseName) {
		this.databaseName = databaseName;
	}
	public String getDatabaseName() {
		return databaseName;
	}
	
	/**
	 * Set the name of the FileMaker layout.  
	 * Ex: "layoutName"
	 */
	public void setLayoutName(String layoutName) {
		this.layoutName = layoutName;
	}
	public String getLayoutName() {
		return layoutName;
	}
	
	/**
	 * Set the number of records to skip in the FileMaker action         
	 */
	public void setSkipRecords(int skipRecords) {
		this.skipRecords = skipRecords;
	}
	public int getSkipRecords() {
		return skipRecords;
	}
	
	/**
	 * Set the number of records to return in the FileMaker action
	 */
	public void setMaxRecords(int maxRecords) {
		this.maxRecords = maxRecords;
	}
	public int getMaxRecords() {
		return this.maxRecords;
	}
	
	/**
	 * Set the logical operator for the FileMaker action
	 * Possible types are from FMProRequest.LOGICAL_OP_*
	 */
	public void setLogicalOperator(int logicalOperator) {
		this.logicalOperator = logicalOperator;
	}
	public int getLogicalOperator() {
		return logicalOperator;
	}
	
	/**
	 * Sets the record ID for edit requests
	 */
	public void setRecordID(String recordID) {
		this.recordID = recordID;
	}
	public String getRecordID() {
		return recordID;
	}
	
	/**
	 * Adds a field name/value pair to the FileMaker action. 
	 * Operator will default to OP_BEGINS_WITH.
	 * @param fieldName The name of the field
	 * @param fieldValue The value of the field
	 */
	public void addField(String fieldName, String fieldValue) throws FMProRequestException {
		addField(fieldName, fieldValue, OP_BEGINS_WITH);
	}
	
	/**
	 * Adds a field name/value pair to the FileMaker action.
	 * @param fieldName The name of the field
	 * @param fieldValue The value of the field
	 * @param op The find operative for this field
	 * All operative types are from FMProRequest.OP_*
	 */
	public void addField(String fieldName, String fieldValue, int op) throws FMProRequestException {
		
		// The operator is checked before the name and value, so a bad operator throws even when
		// the pair would have been dropped.
		if (!isValidFindOperator(op)) {
			throw new FMProRequestException( FMProRequestException.INVALID_FIND_OP );
		}
		
		// A null or empty name, or a null value, is dropped silently. An empty value is kept.
		if (fieldName != null && fieldName.length() > 0 && fieldValue != null) {
			fields.addElement(new String(fieldName));
			findArgs.addElement(new String(fieldValue));
			operators.addElement(Integer.valueOf(op));
		}
	}
	public int getNumFields() {
		return fields.size();
	}
	
	/**
	 * Return the name of the field at the specified index.
	 */
	public String getFieldName(int index) {
		if (index < 0 || index >= fields.size()) return null;
		return (String) fields.elementAt(index);
	}
	
	/**
	 * Return the value of the field at the specified index.
	 */
	public String getFieldValue(int index) {
		if (index < 0 || index >= findArgs.size()) return null;
		return (String) findArgs.elementAt(index);
	}
	
	/**
	 * Return the find operator of the field at the specified index.
	 */
	public int getFieldOperator(int index) {
		// -1 marks an out-of-range index, since no OP_* constant is negative.
		if (index < 0 || index >= operators.size()) return -1;
		return (Integer) operators.elementAt(index);
	}
	
	/**
	 * Remove the field at the specified index.
	 */
	public void removeField(int index) {
		if (index < 0 || index >= fields.size()) return;
		// All three lists lose the same index so the pairs stay aligned.
		fields.removeElementAt(index);
		findArgs.removeElementAt(index);
		operators.removeElementAt(index);
	}
	
	/**
	 * Add a field to sort by and the sort order.
	 * @param fieldName The name of the field to sort by.
	 * @param sortOrder The sort order of the field to sort by.
	 * All sort orders are from FMProRequest.SORT_*
	 */
	public void addSortField(String fieldName, int sortOrder) throws FMProRequestException {
		
		if (!isValidSortOrder(sortOrder)) {
			throw new FMProRequestException( FMProRequestException.INVALID_SORT_ORDER );
		}
		
		if (fieldName != null && fieldName.length() > 0) {
			sortFields.addElement(new String(fieldName));
			sortOrders.addElement(Integer.valueOf(sortOrder));
		}
	}
	
	/**
	 * Add a field to sort by, a sort order, and a List name.
	 * This is used for custom sorts.
	 * @param fieldName The name of the field to sort by.
	 * @param sortOrder The sort order of the field to sort by.
	 * @param listName The name of the custom List.
	 * All sort orders are from FMProRequest.SORT_*
	 */
	public void addSortField(String fieldName, int sortOrder, String listName) throws FMProRequestException {
		addSortField(fieldName, sortOrder);
		// The map is keyed by field name, so adding the same field again replaces the list name
		// for every entry with that name.
		customSortLists.put( fieldName, listName );
	}
	
	public int getNumSortFields() {
		return sortFields.size();
	}
	public String getSortFieldItem(int index) {
		if (index < 0 || index >= sortFields.size()) return null;
		return (String) sortFields.elementAt(index);
	}
	public int getSortOrderItem(int index) {
		if (index < 0 || index >= sortOrders.size()) return -1;
		return (Integer) sortOrders.elementAt(index);
	}
	public String getSortFieldListName(int index) {
		// The sort field list maps field names to list names, not the index of
		// any data structure, so we'll have to retrieve the field name first
		String fieldName = (String) sortFields.elementAt(index);
		if (fieldName == null) return null;
		return (String) customSortLists.get( fieldName );
	}
	
	/**
	 * Remove a sort field from this request at the specified index.
	 * @param index The index of the sort field to be removed.
	 */
	public void removeSortField(int index) {
		if (index < 0 || index >= sortFields.size()) return;
		// Removing the name from the map also drops the list name for any remaining entry with the
		// same field name.
		String fieldName = (String) sortFields.elementAt(index);
		sortFields.removeElementAt(index);
		sortOrders.removeElementAt(index);
		// Remove the name of this field from the custom list map also
		customSortLists.remove( fieldName );
	}
	
	/**
	 * Add an extra script to this FileMaker action.
	 * @param scriptName The name of the script to be run.
	 * @param scriptOrder This indicates the order in which the
	 * script will run.  (i.e. prefind, presort, after all actions
	 * are performed, etc.)
	 * All types for this field come from FMProRequest.SCRIPT_*
	 */
	public void addScript(String scriptName, int scriptOrder) throws FMProRequestException {
	
		if (!isValidScriptOrder(scriptOrder)) {
			throw new FMProRequestException( FMProRequestException.INVALID_SCRIPT_ORDER );
		}
		
		if (scriptName != null && scriptName.length() > 0) {
			scriptOrders.addElement(Integer.valueOf(scriptOrder));
			scriptNames.addElement(scriptName);
		}
	}
	
	/**
	 * Add an extra script to this FileMaker action.
	 * Sets the script order to the default value: SCRIPT_POST_ACTION.
	 */
	public void addScript(String scriptName) throws FMProRequestException {
		addScript(scriptName, SCRIPT_POST_ACTION);
	}
	
	public int getNumScripts() {
		return scriptNames.size();
	}
	public String getScriptName(int index) {
		if (index < 0 || index >= scriptNames.size()) return null;
		return (String) scriptNames.elementAt(index);
	}
	public int getScriptOrder(int index) {
		if (index < 0 || index >= scriptOrders.size()) return -1;
		return (Integer) scriptOrders.elementAt(index);
	}
	
	public void removeScript(int index) {
		if (index < 0 || index >= scriptNames.size()) return;
		scriptNames.removeElementAt(index);
		scriptOrders.removeElementAt(index);
	}
	
	/**
	 * This method sets the username of this user.
	 */
	public void setUsername(String username) {
		this.username = username;
	}
	public String getUsername() {
		return username;
	}
	
	/**
	 * This method sets the client password for this request.
	 */
	public void setPassword(String password) {
		this.clientPasswd = password;
	}
	public String getClientPassword() {
		return clientPasswd;
	}
	
	/**
	 * Use this method to set the Filemaker Script Mail Tag attributes.
	 * @param subject The mail subject to use.
	 * @param format The format of the mail message.
	 * @param from The from email address.
	 * @param host The mail host.
	 * @param defaultTo The default To address used for mail.
	 * 
	 * The optional mail tags are set using the addMailTo, addMailCC addMailBCC methods.
	 */
	public void setMailAttributes(String subject, String format, String from, String host, String defaultTo)
			throws FMProRequestException {
		// All five values are checked before any is stored, so a failing call leaves the earlier
		// mail attributes untouched.
		if (subject == null || subject.length() == 0 ||
		    format == null || format.length() == 0 ||
		    from == null || from.length() == 0 ||
		    host == null || host.length() == 0 ||
		    defaultTo == null || defaultTo.length() == 0 ) {
		    	
			throw new FMProRequestException( FMProRequestException.INVALID_MAIL_ATTR );
		}
		
		mailSubject = subject;
		mailFormat = format;
		mailFrom = from;
		mailHost = host;
		
		// clear To tags and set the default To tag
		mailTo.removeAllElements();
		// Earlier To addresses are discarded. CC and BCC lists are kept.
		mailTo.addElement(defaultTo);
	}
	public String getMailSubject() { return mailSubject; }
	public String getMailFormat() { return mailFormat; }
	public String getMailFrom() { return mailFrom; }
	public String getMailHost() { return mailHost; }
	
	public void addMailTo(String email) throws FMProRequestException {
		if (email == null || email.length() == 0) {
			throw new FMProRequestException( FMProRequestException.INVALID_MAIL_ATTR );
		}
		mailTo.addElement(email);
	}
	public int getNumMailTo() {
		return mailTo.size();
	}
	public String getMailTo(int index) {
		if (index < 0 || index >= mailTo.size()) return null;
		return (String) mailTo.elementAt(index);
	}
	public void removeMailTo(int index) {
		if (index < 0 || index >= mailTo.size()) return;
		mailTo.removeElementAt(index);
	}
	
	public void addMailCC(String email) throws FMProRequestException {
		if (email == null || email.length() == 0) {
			throw new FMProRequestException( FMProRequestException.INVALID_MAIL_ATTR );
		}
		mailCC.addElement(email);
	}
	public int getNumMailCC() {
		return mailCC.size();
	}
	public String getMailCC(int index) {
		if (index < 0 || index >= mailCC.size()) return null;
		return (String) mailCC.elementAt(index);
	}
	public void removeMailCC(int index) {
		if (index < 0 || index >= mailCC.size()) return;
		mailCC.removeElementAt(index);
	}
	
	public void addMailBCC(String email) throws FMProRequestException {
		if (email == null || email.length() == 0) {
			throw new FMProRequestException( FMProRequestException.INVALID_MAIL_ATTR );
		}
		mailBCC.addElement(email);
	}
	public int getNumMailBCC() {
		return mailBCC.size();
	}
	public String getMailBCC(int index) {
		if (index < 0 || index >= mailBCC.size()) return null;
		return (String) mailBCC.elementAt(index);
	}
	public void removeMailBCC(int index) {
		if (index < 0 || index >= mailBCC.size()) return;
		mailBCC.removeElementAt(index);
	}
	
	/**
	 * Resets all values, so this request can be reused.
	 */
	public void reset() {
		databaseName = null;
		layoutName = null;
		username = null;
		clientPasswd = null;
		resetFind();
		resetScripts();
		resetMailAttributes();
	}
	
	/**
	 * Resets the action, find parameters and sort parameters.
	 */
	public void resetFind() {
		action = ACTION_FIND;
		recordID = null;
		skipRecords = 0;
		maxRecords = MAX_RECORDS_DEFAULT;
		logicalOperator = LOGICAL_OP_AND;
		fields.removeAllElements();
		findArgs.removeAllElements();
		operators.removeAllElements();
		resetSort();
	}
	
	/**
	 * Removes all sort fields and custom List names.
	 */
	public void resetSort() {
		sortFields.removeAllElements();
		sortOrders.removeAllElements();
		// A new table is assigned rather than the old one cleared. Either way no list names
		// remain.
		customSortLists = new Hashtable();
	}
	
	/**
	 * Removes all scripts.
	 */
	public void resetScripts() {
		scriptOrders.removeAllElements();
		scriptNames.removeAllElements();
	}
	
	/**
	 * Clears all mail tag attributes and addresses.
	 */
	public void resetMailAttributes() {
		mailSubject = null;
		mailFormat = null;
		mailFrom = null;
		mailHost = null;
		mailTo.removeAllElements();
		mailCC.removeAllElements();
		mailBCC.removeAllElements();
	}
	
	
	
	
	
	/* ****** Begin Private Methods ********* */
	
	private boolean isValidFindOperator(int op) {
		switch (op) {
			case OP_EQUALS:
			case OP_NOT_EQUALS:
			case OP_CONTAINS:
			case OP_BEGINS_WITH:
			case OP_ENDS_WITH:
			case OP_GREATER_THAN:
			case OP_GREATER_THAN_OR_EQUALS:
			case OP_LESS_THAN:
			case OP_LESS_THAN_OR_EQUALS:
				return true;
		}
		return false;
	}
	
	private boolean isValidSortOrder(int order) {
		switch (order) {
			case SORT_ASCENDING:
			case SORT_DESCENDING:
			case SORT_CUSTOM:
				return true;
		}
		return false;
	}
	
	private boolean isValidScriptOrder(int order) {
		switch (order) {
			case SCRIPT_PRE_FIND:
			case SCRIPT_PRE_SORT:
			case SCRIPT_POST_ACTION:
				return true;
		}
		return false;
	}
	
	/**
	 * Creates a FileMaker request URL based on the parameters in this FMProRequest.
	 * Does data validation before creating query.
	 */
	String getRequestURL() {
		
		// do the necessary data validation
		try {
			// On a validation failure the exception is printed and null returned, so callers must
			// check for null.
			validate();
		} catch (Exception e) {
			System.out.println( e );
			return null;
		}
		
		StringBuffer query = new StringBuffer();
		query.append("FMPro?-db=");
		// The package's URLEncoder writes FileMaker Latin-1 (or Shift-JIS) bytes and turns spaces
		// into %20. Example: "My DB.fp5" becomes "My%20DB.fp5".
		query.append(URLEncoder.encode(databaseName));
		
		// append layout name, if it exists
		if (layoutName != null) {
			query.append("&-lay=");
			query.append(URLEncoder.encode(layoutName));
		}
		
		// find and find all specific parameters
		if (action == ACTION_FIND || action == ACTION_FIND_ALL) {
			// A skip of 0 is left out of the URL.
			if (skipRecords > 0) {
				query.append("&-skip=");
				query.append(skipRecords);
			}
			
			// MAX_ALL (-1) becomes "&-max=all". For example, 50 becomes "&-max=50" and 0 adds
			// nothing.
			if (maxRecords == MAX_ALL) {
				query.append("&-max=all");
			}
			else if (maxRecords > 0) {
				query.append("&-max=");
				query.append(maxRecords);
			}
		}
		
		// logical operator for only the find action
		if (action == ACTION_FIND && logicalOperator == LOGICAL_OP_OR) {
			// Only plain finds send the logical operator. Find-all ignores it.
			query.append("&-lop=or");
		}
		
		try {
			appendFields(query);
			appendSortFields(query);
			appendScripts(query);
		} catch (Exception e) {
			System.out.println("Exception: " + e);
			return null;
		}
		
		// Kept outside the try block above, so a failure there doesn't depend on the mail tags.
		appendMailTags(query);
		
		// append recordID
		if (recordID != null) {
			// Appended for any action whenever it is set, without URL encoding.
			query.append("&-recid=");
			query.append(recordID);
		}
		
		// The format goes before the action command, and the command is always the last parameter.
		query.append("&-format=-raw");
		
		// set the correct action
		switch (action) {
			// validate() limits the action to 0..7, so the default branch is not reached from
			// here.
			case ACTION_FIND:
				query.append("&-find");
				break;
			case ACTION_FIND_ALL:
				query.append("&-findall");
				break;
			case ACTION_EDIT:
				query.append("&-edit");
				break;
			case ACTION_NEW:
				query.append("&-new");
				break;
			case ACTION_DUPLICATE:
				query.append("&-dup");
				break;
			case ACTION_DELETE:
				query.append("&-delete");
				break;
			case ACTION_FIND_ANY:
				query.append("&-findany");
				break;
			case ACTION_FIELD_INFO:
				query.append("&-view");
				break;
			default:
				query.append("&-find");
				break;
		}
		
		return query.toString();
	}
	
	/**
	 * Appends the field name value pairs to the query string.
	 * @param query The query object being used to append the data.
	 */
	private void appendFields(StringBuffer query) {
		if (fields != null) {
			for(int i = 0; i < fields.size(); i++) {
				// Operators are sent only for ACTION_FIND. Each "-op" goes right before its own
				// name/value pair. Example: Name="Jo" with OP_EQUALS gives "&-op=eq&Name=Jo".
				if (action == ACTION_FIND) {
					query.append("&-op=");
					switch ((Integer)operators.elementAt(i)) {
						case OP_EQUALS:
							query.append("eq");
							break;
						case OP_NOT_EQUALS:
							query.append("neq");
							break;
						case OP_CONTAINS:
							query.append("cn");
							break;
						case OP_BEGINS_WITH:
							query.append("bw");
							break;
						case OP_ENDS_WITH:
							query.append("ew");
							break;
						case OP_GREATER_THAN:
							query.append("gt");
							break;
						case OP_GREATER_THAN_OR_EQUALS:
							query.append("gte");
							break;
						case OP_LESS_THAN:
							query.append("lt");
							break;
						case OP_LESS_THAN_OR_EQUALS:
							query.append("lte");
							break;
						default:
							query.append("bw");
							break;
					}
				}
				query.append("&");
				query.append( URLEncoder.encode((String)fields.elementAt(i)) );
				query.append("=");
				query.append( URLEncoder.encode((String)findArgs.elementAt(i)) );
			}
		}
	}
	
	/**
	 * Appends the sort fields and custom List names to the query string.
	 * @param query The query object being used to append the data.
	 */
	private void appendSortFields(StringBuffer query) {
		if (sortFields != null) {
			for(int i = 0; i < sortFields.size(); i++) {
				query.append("&-sortfield=");
				query.append( URLEncoder.encode((String)sortFields.elementAt(i)) );
								
				query.append("&-sortorder=");
				// addSortField() accepts only the three SORT_* values, so the default branch is
				// not reached through it.
				switch ((Integer)sortOrders.elementAt(i)) {
					case SORT_ASCENDING:
						query.append("ascend");
						break;
					case SORT_DESCENDING:
						query.append("descend");
						break;
					case SORT_CUSTOM:
						query.append("custom");
						
						// Now try to get the name of the list (if it exists)
						if (customSortLists.containsKey( sortFields.elementAt(i) )) {
							// The list name follows "custom" after an '='. Example: field Month
							// with list "Months" gives
							// "&-sortfield=Month&-sortorder=custom=Months".
							query.append("=");
							query.append( URLEncoder.encode((String)customSortLists.get(sortFields.elementAt(i))) );
						}
						
						break;
					default:
						query.append("ascend");
						break;
				}
			}
		}
	}
	
	/**
	 * Appends the script names to run to the query string.
	 * @param query The query object being used to append the data.
	 */
	private void appendScripts(StringBuffer query) {
		if (scriptNames != null) {
			for(int i = 0; i < scriptNames.size(); i++) {
				// Each script name gets the tag for its order. POST_ACTION uses the plain
				// "-script" tag.
				switch((Integer)scriptOrders.elementAt(i)) {
					case SCRIPT_PRE_FIND:
						query.append("&-script.prefind=");
						break;
					case SCRIPT_PRE_SORT:
						query.append("&-script.presort=");
						break;
					case SCRIPT_POST_ACTION:
						query.append("&-script=");
						break;
					default:
						query.append("&-script=");
						break;
				}
				query.append(URLEncoder.encode((String)scriptNames.elementAt(i)));
			}
		}
	}
	
	/**
	 * Appends the Filemaker Script Emailing Mail Tag variables
	 * to the query string.
	 * 
	 * @param query The query object being used to append the data.
	 */
	private void appendMailTags(StringBuffer query) {
		// first tag is required
		// if the mail tags are not in use, just exit
		
		if (mailSubject != null) {
			// The subject gates every mail tag. CC or BCC addresses added without
			// setMailAttributes() are not sent while the subject is null.
			query.append("&-mailsub=");
			query.append(URLEncoder.encode(mailSubject));
			
			if (mailFormat != null) {
				query.append("&-mailformat=");
				query.append(URLEncoder.encode(mailFormat));
			}
			
			if (mailFrom != null) {
				query.append("&-mailfrom=");
			 	query.append(URLEncoder.encode(mailFrom));
			}
			
			if (mailHost != null) {
				query.append("&-mailhost=");
				query.append(URLEncoder.encode(mailHost));
			}
			
			if (mailTo != null) {
				for(int i = 0; i < mailTo.size(); i++) {
					query.append("&-mailto=");
					query.append(URLEncoder.encode((String)mailTo.elementAt(i)));
				}
			}
			
			if (mailCC != null) {
				for(int i = 0; i < mailCC.size(); i++) {
					query.append("&-mailcc=");
					query.append(URLEncoder.encode((String)mailCC.elementAt(i)));
				}
			}
			
			if (mailBCC != null) {
				for(int i = 0; i < mailBCC.size(); i++) {
					query.append("&-mailbcc=");
					query.append(URLEncoder.encode((String)mailBCC.elementAt(i)));
				}
			}
		}
	}
	
	/**
	 * Goes through this request and validates everything.
	 * Throws an FMProRequestException if there are invalid values.
	 */
	public void validate() throws FMProRequestException {
		// This relies on the ACTION_* codes being the contiguous range 0..7.
		if (action < ACTION_FIND || action > ACTION_FIELD_INFO) {
			// throw invalid action exception
			throw new FMProRequestException( FMProRequestException.INVALID_ACTION );
		}
		
		if (databaseName == null) {
			// throw invalid databaseName
			throw new FMProRequestException( FMProRequestException.NULL_DB_NAME );
		}
		
		switch (action) {
			case ACTION_FIND:
				if (logicalOperator != LOGICAL_OP_AND && logicalOperator != LOGICAL_OP_OR) {
					// throw invalid logicalOperator
					throw new FMProRequestException( FMProRequestException.INVALID_LOGICAL_OP );
				}
							
			// ACTION_FIND has no break above and falls through on purpose, so finds also get the
			// skip and max checks.
			case ACTION_FIND_ALL:
				if (skipRecords < 0) {
					// throw invalid skipRecords
					throw new FMProRequestException( FMProRequestException.NEG_SKIP_RECORDS );
				}
				// -1 (MAX_ALL) and 0 pass. Anything below -1 is rejected.
				if (maxRecords < MAX_ALL) {
					// throw invalid maxRecords
					throw new FMProRequestException( FMProRequestException.NEG_MAX_RECORDS );
				}
				break;
			case ACTION_EDIT:
			case ACTION_DUPLICATE:
			case ACTION_DELETE:
				// Edit, duplicate and delete need a record ID. New, find-any and field-info get no
				// further checks.
				if (recordID == null) {
					// throw invalid recordID
					throw new FMProRequestException( FMProRequestException.NULL_RECORD_ID );
				}
				break;
			default:
				break;
		}
	}
}
