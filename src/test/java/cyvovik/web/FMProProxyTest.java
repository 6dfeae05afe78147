/*
 * Sends FMProProxy calls over HTTP to the WebCompanion server of the stubs folder, which holds the
 * databases of stubs/data in memory. One shared proxy on an iso-8859-1 server answers the tests
 * that only read. Tests that write records, or that need another charset, get a server of their
 * own, so the shared data keeps its four Contacts records.
 */
package cyvovik.web;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.nio.file.Files;
import javax.swing.ImageIcon;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import webcompanion.WebCompanion;

/**
 * The library's jobs, through FMProProxy, FMProRequest and FMProResponse, against the
 * Web Companion stand-in. Tests that change records start a stand-in of their own.
 */
class FMProProxyTest {
	/**
	 * Set once before all tests and shared by all of them; nothing sent through it changes the
	 * data.
	 */
	private static FMProProxy proxy;

	@BeforeAll
	static void start() throws IOException {
		proxy = standIn("iso-8859-1");
	}

	static FMProProxy standIn(String charSet) throws IOException {
		// Port 0 lets the server take a free port, whose number it returns. The charset is the one
		// the server reads its data files in and encodes its answers with.
		int port = WebCompanion.start(0, new File("stubs/data"), charSet);
		return new FMProProxy(new URL("http://127.0.0.1:" + port + "/"));
	}

	static FMProRequest request(int action) {
		FMProRequest req = new FMProRequest();
		req.setDatabaseName("Contacts.fp5");
		req.setAction(action);
		return req;
	}

	static String[] names(FMProResponse resp) {
		String[] names = new String[resp.getReturnedCount()];
		// Takes repetition 0 of field 0, which in Contacts.fp5 is Name.
		for (int i = 0; i < names.length; i++) names[i] = resp.getFieldValue(i, 0)[0];
		return names;
	}

	@Test
	void listsDatabasesLayoutsAndScripts() throws Exception {
		assertArrayEquals(new String[] { "Contacts.fp5" }, proxy.getDatabaseNames());
		// Private.fp5 has a password, so it is listed only when credentials are sent; the server
		// compares the password alone.
		assertArrayEquals(new String[] { "Contacts.fp5", "Private.fp5" }, proxy.getDatabaseNames("web", "secret"));
		assertArrayEquals(new String[] { "Form", "List" }, proxy.getLayoutNames("Contacts.fp5"));
		assertArrayEquals(new String[] { "Mark Called", "Print List" }, proxy.getScriptNames("Contacts.fp5"));

		// A release number with no dots, such as "17"
		String version = System.getProperty("java.version");
		System.setProperty("java.version", "17");
		// java.version is a JVM-wide property, so the finally restores it even when the assertion
		// fails. The new proxy is built while the property holds 17.
		try {
			assertArrayEquals(new String[] { "Contacts.fp5" }, new FMProProxy(proxy.getBaseURL()).getDatabaseNames());
		} finally {
			System.setProperty("java.version", version);
		}
	}

	@Test
	void readsFieldInformation() throws Exception {
		FMProResponse info = proxy.getFieldInfo("Contacts.fp5", "Form");
		assertArrayEquals(new String[] { "Name", "Age", "Born", "Phone", "Status", "Photo" }, info.getFieldNames());
		assertEquals(FMProResponse.TYPE_TEXT, info.getFieldDataType("Name"));
		assertEquals(FMProResponse.TYPE_NUMBER, info.getFieldDataType("Age"));
		assertEquals(FMProResponse.TYPE_DATE, info.getFieldDataType("Born"));
		assertEquals(FMProResponse.TYPE_CONTAINER, info.getFieldDataType("Photo"));
		assertEquals(FMProResponse.STYLE_POPUP_LIST, info.getFieldDisplayStyle("Status"));
		assertEquals(FMProResponse.STYLE_EDIT_TEXT, info.getFieldDisplayStyle("Name"));
		assertTrue(info.isRepeatingField("Phone"));
		assertEquals(3, info.getRepeatSize("Phone"));
		assertFalse(info.isRepeatingField("Name"));
		assertTrue(info.isRequired("Name"));
		assertFalse(info.isRequired("Age"));
		assertTrue(info.isValueListField("Status"));
		assertEquals(3, info.getNumValues("Status"));
		assertEquals("Former", info.getListValue("Status", 2));
		assertFalse(info.isValueListField("Name"));
		// A field information answer returns no records, yet it still reports the database's total
		// of 4.
		assertEquals(0, info.getReturnedCount());
		assertEquals(4, info.getRecordCount());

		// A database with no records still gives its fields
		FMProResponse empty = proxy.getFieldInfo("Private.fp5", "web", "secret");
		assertArrayEquals(new String[] { "Note" }, empty.getFieldNames());
		assertEquals(FMProResponse.STYLE_SCROLL_TEXT, empty.getFieldDisplayStyle(0));
	}

	@Test
	void findsWithOperatorsSortAndRange() throws Exception {
		// AND: a number field compares as a number, so Age 9 is not greater than 20
		FMProRequest req = request(FMProRequest.ACTION_FIND);
		// Matching ignores case, so Name ending with LEE matches a lower-case or mixed-case
		// ending.
		req.addField("Age", "20", FMProRequest.OP_GREATER_THAN);
		req.addField("Name", "LEE", FMProRequest.OP_ENDS_WITH);
		assertArrayEquals(new String[] { "Ann Lee" }, names(proxy.processRequest(req)));

		// OR, sorted descending, one record after the first
		req = request(FMProRequest.ACTION_FIND);
		req.setLogicalOperator(FMProRequest.LOGICAL_OP_OR);
		req.addField("Age", "30", FMProRequest.OP_LESS_THAN);
		req.addField("Status", "former", FMProRequest.OP_EQUALS);
		req.addSortField("Age", FMProRequest.SORT_DESCENDING);
		// Three records match. Sorted descending by Age, skip 1 and max 1 return the second of
		// them.
		req.setSkipRecords(1);
		req.setMaxRecords(1);
		FMProResponse resp = proxy.processRequest(req);
		assertArrayEquals(new String[] { "Carol King" }, names(resp));
		// The found count is taken before skip and max apply, so it stays 3 while only one record
		// is returned.
		assertEquals(3, resp.getFoundCount());
		assertEquals(1, resp.getReturnedCount());
		assertEquals(4, resp.getRecordCount());
		assertEquals("3", resp.getRecordID(0));

		// No criteria: every record, in the value list's order, then by name
		req = request(FMProRequest.ACTION_FIND);
		// A custom sort ranks values by their place in the Status value list, and the second key
		// breaks ties between equal statuses.
		req.addSortField("Status", FMProRequest.SORT_CUSTOM, "Status");
		req.addSortField("Name", FMProRequest.SORT_ASCENDING);
		assertArrayEquals(new String[] { "Carol King", "Ann Lee", "Dan Lee", "Bob Stone" }, names(proxy.processRequest(req)));

		FMProRequest none = request(FMProRequest.ACTION_FIND);
		none.addField("Name", "Nobody", FMProRequest.OP_EQUALS);
		// No record matches, so the server answers code 401 and processRequest throws instead of
		// returning an empty response.
		assertEquals(401, assertThrows(FMProResponseException.class, () -> proxy.processRequest(none)).getErrorCode());
	}

	@Test
	void findsAllAndAny() throws Exception {
		FMProResponse all = proxy.processRequest(request(FMProRequest.ACTION_FIND_ALL));
		assertEquals(4, all.getFoundCount());
		assertArrayEquals(new String[] { "Ann Lee", "Bob Stone", "Carol King", "Dan Lee" }, names(all));
		// Phone repeats, so index 1 is the second repetition of the first record.
		assertEquals("555-0102", all.getFieldValue(0, "Phone")[1]);

		FMProResponse any = proxy.processRequest(request(FMProRequest.ACTION_FIND_ANY));
		assertEquals(1, any.getReturnedCount());
		// Find any returns one record chosen at random, so the test only checks that its id is one
		// of 1 to 4.
		assertTrue("1234".contains(any.getRecordID(0)));
	}

	@Test
	void createsEditsDuplicatesAndDeletes() throws Exception {
		// This test uses its own server, so the records it adds and deletes never reach the shared
		// proxy's data.
		FMProProxy own = standIn("iso-8859-1");
		FMProRequest req = request(FMProRequest.ACTION_NEW);
		req.addField("Name", "Eve Park");
		req.addField("Phone", "555-0501");
		req.addField("Phone", "555-0502");
		FMProResponse created = own.processRequest(req);
		String id = created.getRecordID(0);
		// Each addField for Phone fills the next repetition. The third repetition is never given
		// and reads back as an empty string.
		assertArrayEquals(new String[] { "555-0501", "555-0502", "" }, created.getFieldValue(0, "Phone"));

		FMProRequest edit = request(FMProRequest.ACTION_EDIT);
		edit.setRecordID(id);
		edit.addField("Age", "7");
		assertEquals("7", own.processRequest(edit).getFieldValue(0, "Age")[0]);

		// The same request, still holding the new record's id, is sent again as a duplicate, which
		// gets a fresh id.
		edit.setAction(FMProRequest.ACTION_DUPLICATE);
		FMProResponse copy = own.processRequest(edit);
		assertNotEquals(id, copy.getRecordID(0));
		assertArrayEquals(new String[] { "Eve Park", "7" }, new String[] { copy.getFieldValue(0, 0)[0], copy.getFieldValue(0, 1)[0] });

		edit.setRecordID(copy.getRecordID(0));
		edit.setAction(FMProRequest.ACTION_DELETE);
		assertEquals(0, own.processRequest(edit).getReturnedCount());

		FMProResponse all = own.processRequest(request(FMProRequest.ACTION_FIND_ALL));
		// Four original records plus Eve Park: the duplicate is gone, and the new record was
		// appended last.
		assertEquals(5, all.getRecordCount());
		assertEquals(id, all.getRecordID(4));
		assertEquals("7", all.getFieldValue(4, "Age")[0]);
		// The request still names the deleted duplicate, so a second delete gets code 101.
		assertEquals(101, assertThrows(FMProResponseException.class, () -> own.processRequest(edit)).getErrorCode());

		FMProRequest noName = request(FMProRequest.ACTION_NEW);
		noName.addField("Age", "1");
		// Name is required, so a new record without it is refused with 509 and is not stored.
		assertEquals(509, assertThrows(FMProResponseException.class, () -> own.processRequest(noName)).getErrorCode());
	}

	@Test
	void opensAPasswordDatabaseOnlyWithItsCredentials() throws Exception {
		FMProRequest req = new FMProRequest();
		req.setDatabaseName("Private.fp5");
		req.setAction(FMProRequest.ACTION_FIELD_INFO);
		req.setUsername("web");
		req.setPassword("secret");
		assertEquals("Note", proxy.processRequest(req).getFieldName(0));

		req.setPassword("guess");
		// The lambda sees the changed password on req; a wrong password yields code 972.
		assertEquals(972, assertThrows(FMProResponseException.class, () -> proxy.processRequest(req)).getErrorCode());
	}

	@Test
	void fetchesContainerImages() throws Exception {
		byte[] file = Files.readAllBytes(new File("stubs/data/ann.png").toPath());
		// The bytes come back exactly as stored in the image file, and getImage decodes to its 4
		// by 3 pixels.
		assertArrayEquals(file, proxy.getImageAsBytes("Contacts.fp5", "ann.png"));
		ImageIcon icon = new ImageIcon(proxy.getImage("Contacts.fp5", "ann.png"));
		assertEquals(4, icon.getIconWidth());
		assertEquals(3, icon.getIconHeight());
		// An empty or null key gives null.
		assertNull(proxy.getImage("Contacts.fp5", ""));
		assertNull(proxy.getImageAsBytes("Contacts.fp5", null));
	}

	@Test
	void keepsFileMakerTextInLatin1AndShiftJIS() throws Exception {
		String latin = "Caf\u00e9 \u2013 3\u2026\nsecond line";
		String japanese = "\u5c71\u7530 \u592a\u90ce\n\uff83\uff7d\uff84";
		String[][] cases = { { "iso-8859-1", latin }, { "x-sjis", japanese } };
		for (int i = 0; i < cases.length; i++) {
			// Each charset gets its own server, which reads its data and encodes its answers in
			// that charset.
			FMProProxy own = standIn(cases[i][0]);
			FMProRequest req = request(FMProRequest.ACTION_NEW);
			req.addField("Name", cases[i][1]);
			String id = own.processRequest(req).getRecordID(0);

			req = request(FMProRequest.ACTION_FIND);
			req.addField("Name", cases[i][1], FMProRequest.OP_EQUALS);
			FMProResponse found = own.processRequest(req);
			assertEquals(id, found.getRecordID(0));
			// The text is written by a new and found by an exact match, and it must come back
			// unchanged, newline included. The response must also report the server's charset.
			assertEquals(cases[i][1], found.getFieldValue(0, "Name")[0]);
			assertEquals(cases[i][0], found.getCharSet());
		}
	}
}
