package cyvovik.web;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

class FMProResponseTest {

	/** Joins the tokens of a raw answer with FileMaker's separator. */
	static String raw(String... tokens) {
		return String.join("\u000B", tokens);
	}

	@Test
	void errorCodeRaisesTheException() {
		assertEquals(401, assertThrows(FMProResponseException.class, () -> new FMProResponse("401")).getErrorCode());
	}

	@Test
	void parsesFieldsRepeatingAndEmptyValues() throws Exception {
		FMProResponse resp = new FMProResponse(raw("0", "3", "Phone", "Note", "Kind",
				"t2ff", "ttf", "cct", "eem",
				"0", "0", "2", "A", "B",
				"1", "17", "555\f\u0007", "\u0007", "A",
				"1", "9"));
		assertEquals(3, resp.getNumFields());
		assertTrue(resp.isRepeatingField(0));
		assertEquals(2, resp.getRepeatSize("Phone"));
		assertFalse(resp.isRepeatingField("Note"));
		assertTrue(resp.isRequired("Kind"));
		assertFalse(resp.isRequired("Note"));
		assertEquals(FMProResponse.TYPE_TIME, resp.getFieldDataType("Kind"));
		assertEquals(FMProResponse.STYLE_POPUP_MENU, resp.getFieldDisplayStyle(2));
		assertEquals(0, resp.getNumValues("Note"));
		assertEquals("B", resp.getListValue("Kind", 1));
		assertNull(resp.getListValue("Kind", 2));
		assertEquals("17", resp.getRecordID(0));
		assertArrayEquals(new String[] { "555", "" }, resp.getFieldValue(0, "Phone"));
		assertArrayEquals(new String[] { "" }, resp.getFieldValue(0, 1));
		assertNull(resp.getFieldValue(1, 0));
		assertEquals(1, resp.getFoundCount());
		assertEquals(9, resp.getRecordCount());
	}

	@Test
	void missingFieldRaisesFieldNotFound() throws Exception {
		FMProResponse resp = new FMProResponse(raw("0", "1", "Name", "f", "t", "c", "e", "0", "0", "0", "3"));
		assertEquals(0, resp.getReturnedCount());
		assertEquals("Nick", assertThrows(FMProFieldNotFoundExcept.class, () -> resp.getFieldDataType("Nick")).getFieldName());
		assertEquals(1, assertThrows(FMProFieldNotFoundExcept.class, () -> resp.isRequired(1)).getFieldIndex());
		assertNull(resp.getFieldName(1));
	}

	@Test
	void exceptionsDescribeKnownAndUnknownCodes() {
		assertEquals("FMProResponse error: 401, No Records Satisfy This Request.", new FMProResponseException(401).toString());
		assertEquals("FMProResponse error: 300, Unknown Web Companion Error.", new FMProResponseException(300).toString());
		assertEquals("FMProRequest error: 1, Database Name Not Provided.", new FMProRequestException(1).toString());
		assertEquals("FMProRequest error: 10, Unknown Error Code.", new FMProRequestException(10).toString());
		assertEquals("Field Not Found: Nick", new FMProFieldNotFoundExcept("Nick").toString());
		assertEquals("Field Not Found, index = 4", new FMProFieldNotFoundExcept(4).toString());
	}
}
