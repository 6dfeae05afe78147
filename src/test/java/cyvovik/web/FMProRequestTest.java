/*
 * Checks FMProRequest without a server. validate and the add and set methods raise
 * FMProRequestException codes, getRequestURL writes the FMPro query in a fixed parameter order,
 * and clone copies the lists. request() names a database whose name holds a space, so every URL
 * shows its %20 escape.
 */
package cyvovik.web;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.function.Executable;

class FMProRequestTest {

	/**
	 * Runs the call, requires it to throw FMProRequestException and returns the exception's code.
	 */
	static int code(Executable call) {
		return assertThrows(FMProRequestException.class, call).getErrorCode();
	}

	static FMProRequest request(int action) {
		FMProRequest req = new FMProRequest();
		req.setDatabaseName("My DB.fp5");
		req.setAction(action);
		return req;
	}

	@Test
	void validateReportsEachError() {
		FMProRequest req = new FMProRequest();
		assertEquals(FMProRequestException.NULL_DB_NAME, code(req::validate));
		// An invalid request gives no URL: getRequestURL returns null instead of throwing.
		assertNull(req.getRequestURL());

		FMProRequest edit = request(FMProRequest.ACTION_EDIT);
		// An edit needs a record id, and once the id is set the request validates.
		assertEquals(FMProRequestException.NULL_RECORD_ID, code(edit::validate));
		edit.setRecordID("3");
		assertDoesNotThrow(edit::validate);

		FMProRequest find = request(FMProRequest.ACTION_FIND);
		// 2 is not a logical operator that the request accepts.
		find.setLogicalOperator(2);
		assertEquals(FMProRequestException.INVALID_LOGICAL_OP, code(find::validate));

		// A find falls through to the skip and max checks
		find.setLogicalOperator(FMProRequest.LOGICAL_OP_OR);
		find.setSkipRecords(-1);
		assertEquals(FMProRequestException.NEG_SKIP_RECORDS, code(find::validate));
		find.setSkipRecords(0);
		// MAX_ALL passes as a special value, while the number one below it fails as a negative
		// maximum.
		find.setMaxRecords(FMProRequest.MAX_ALL);
		assertDoesNotThrow(find::validate);
		find.setMaxRecords(FMProRequest.MAX_ALL - 1);
		assertEquals(FMProRequestException.NEG_MAX_RECORDS, code(find::validate));

		// Action numbers just outside the range ACTION_FIND to ACTION_FIELD_INFO are rejected.
		assertEquals(FMProRequestException.INVALID_ACTION, code(request(FMProRequest.ACTION_FIELD_INFO + 1)::validate));
		assertEquals(FMProRequestException.INVALID_ACTION, code(request(FMProRequest.ACTION_FIND - 1)::validate));
	}

	@Test
	void rejectsInvalidOperatorsOrdersAndMailAttributes() throws Exception {
		FMProRequest req = request(FMProRequest.ACTION_FIND);
		// The operator is checked even for a pair that would be dropped
		assertEquals(FMProRequestException.INVALID_FIND_OP, code(() -> req.addField(null, "x", 9)));
		assertEquals(FMProRequestException.INVALID_SORT_ORDER, code(() -> req.addSortField("Name", 3)));
		assertEquals(FMProRequestException.INVALID_SCRIPT_ORDER, code(() -> req.addScript("Run", 3)));
		// An empty mail host, the fourth argument, is refused.
		assertEquals(FMProRequestException.INVALID_MAIL_ATTR, code(() -> req.setMailAttributes("Hi", "f.txt", "a@b", "", "c@d")));
		assertEquals(FMProRequestException.INVALID_MAIL_ATTR, code(() -> req.addMailCC("")));
		// The refused call stores nothing, so the subject stays null.
		assertNull(req.getMailSubject());

		// A null value or an empty name is dropped; an empty value is kept
		req.addField("", "x");
		req.addField("Name", null);
		req.addField("Name", "");
		// Of the three pairs, only Name with the empty value is kept.
		assertEquals(1, req.getNumFields());
	}

	@Test
	void writesTheFindURL() throws Exception {
		FMProRequest req = request(FMProRequest.ACTION_FIND);
		req.setLayoutName("Web List");
		req.setSkipRecords(5);
		req.setMaxRecords(FMProRequest.MAX_ALL);
		req.setLogicalOperator(FMProRequest.LOGICAL_OP_OR);
		req.addField("First Name", "Jo", FMProRequest.OP_EQUALS);
		req.addField("City", "Paris");
		req.addField("Age", "30", FMProRequest.OP_GREATER_THAN_OR_EQUALS);
		req.addSortField("Age", FMProRequest.SORT_DESCENDING);
		req.addSortField("Month", FMProRequest.SORT_CUSTOM, "Month List");
		req.addSortField("City", FMProRequest.SORT_CUSTOM);
		req.addScript("Pre", FMProRequest.SCRIPT_PRE_FIND);
		req.addScript("Sort", FMProRequest.SCRIPT_PRE_SORT);
		req.addScript("Post");
		req.setMailAttributes("Hello you", "reply.txt", "me@x.org", "smtp.x.org", "you@x.org");
		req.addMailTo("two@x.org");
		req.addMailCC("cc@x.org");
		req.addMailBCC("bcc@x.org");
		req.setRecordID("12");
		// The order is database, layout, skip, max and logical operator, then each -op before its
		// field, then sorts, scripts, mail, record id, format, and the action last. A field added
		// without an operator is written with bw. A custom sort's list name follows custom= with
		// that = unescaped, and @ becomes %40.
		assertEquals("FMPro?-db=My%20DB.fp5&-lay=Web%20List&-skip=5&-max=all&-lop=or"
				+ "&-op=eq&First%20Name=Jo&-op=bw&City=Paris&-op=gte&Age=30"
				+ "&-sortfield=Age&-sortorder=descend&-sortfield=Month&-sortorder=custom=Month%20List"
				+ "&-sortfield=City&-sortorder=custom"
				+ "&-script.prefind=Pre&-script.presort=Sort&-script=Post"
				+ "&-mailsub=Hello%20you&-mailformat=reply.txt&-mailfrom=me%40x.org&-mailhost=smtp.x.org"
				+ "&-mailto=you%40x.org&-mailto=two%40x.org&-mailcc=cc%40x.org&-mailbcc=bcc%40x.org"
				+ "&-recid=12&-format=-raw&-find", req.getRequestURL());
	}

	@Test
	void writesEachActionWithItsOwnParameters() throws Exception {
		// Find all takes skip and max but no logical operator
		FMProRequest all = request(FMProRequest.ACTION_FIND_ALL);
		all.setLogicalOperator(FMProRequest.LOGICAL_OP_OR);
		all.setSkipRecords(2);
		// Find all ignores the OR operator but still writes skip and the default maximum of 25.
		assertEquals("FMPro?-db=My%20DB.fp5&-skip=2&-max=25&-format=-raw&-findall", all.getRequestURL());

		// No -max for 0, no -op outside a find, and neither skip nor max for other actions
		FMProRequest find = request(FMProRequest.ACTION_FIND);
		find.setMaxRecords(0);
		// Skip 0 and max 0 write nothing.
		assertEquals("FMPro?-db=My%20DB.fp5&-format=-raw&-find", find.getRequestURL());
		FMProRequest edit = request(FMProRequest.ACTION_EDIT);
		edit.setRecordID("7");
		edit.addField("Note", "a\nb", FMProRequest.OP_CONTAINS);
		// The operator is dropped outside a find, and the newline is sent as %0d.
		assertEquals("FMPro?-db=My%20DB.fp5&Note=a%0db&-recid=7&-format=-raw&-edit", edit.getRequestURL());

		String[] commands = { "-find", "-findall", "-new", "-dup", "-findany", "-edit", "-delete", "-view" };
		// commands is indexed by the action value itself, so ACTION_FIND must be 0 and the actions
		// must run without gaps up to ACTION_FIELD_INFO.
		for (int action = FMProRequest.ACTION_FIND; action <= FMProRequest.ACTION_FIELD_INFO; action++) {
			FMProRequest req = request(action);
			// The record id lets edit, duplicate and delete pass validation.
			req.setRecordID("1");
			assertTrue(req.getRequestURL().endsWith("&-format=-raw&" + commands[action]), commands[action]);
		}
	}

	@Test
	void cloneHasItsOwnLists() throws Exception {
		FMProRequest req = request(FMProRequest.ACTION_FIND);
		req.addField("Name", "Ann");
		req.addSortField("Name", FMProRequest.SORT_CUSTOM, "Names");
		req.addScript("Run");
		req.setMailAttributes("Hi", "f.txt", "a@b", "host", "c@d");
		FMProRequest copy = (FMProRequest) req.clone();
		String url = req.getRequestURL();
		assertEquals(url, copy.getRequestURL());

		// Removing and adding on the copy must leave the original's URL and sort list name
		// unchanged, so the two must not share lists.
		copy.removeField(0);
		copy.removeSortField(0);
		copy.removeScript(0);
		copy.removeMailTo(0);
		copy.addMailCC("x@y");
		assertEquals(url, req.getRequestURL());
		assertEquals("Names", req.getSortFieldListName(0));
	}
}
