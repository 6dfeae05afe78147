/*
 * Checks CharConverter's mapping between FileMaker's Latin 1 codes and Unicode, its Shift-JIS byte
 * conversion, and how URLEncoder escapes both kinds of text.
 */
package cyvovik.web;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

class CharConverterTest {

	@Test
	void fileMakerLatin1RoundTrips() {
		StringBuffer sb = new StringBuffer("\u0080\u0085\u0096\u009f\ra\u00e9");
		// A carriage return comes back as a newline, while ASCII and codes from 160 up are
		// unchanged.
		assertEquals("\u2260\u2026\u2013\u0178\na\u00e9", CharConverter.FMLatin1ToUnicode(sb));
		// Every character from 128 to 159 comes back to its code
		for (char c = 128; c < 160; c++) {
			String unicode = CharConverter.FMLatin1ToUnicode(new StringBuffer().append(c));
			assertEquals(c, CharConverter.UnicodeToFMLatin1(unicode.charAt(0)));
		}
		assertEquals(13, CharConverter.UnicodeToFMLatin1('\n'));
		assertEquals('\u00e9', CharConverter.UnicodeToFMLatin1('\u00e9'));
		// Not in FileMaker's table: sent as a space
		assertEquals(' ', CharConverter.UnicodeToFMLatin1('\u20ac'));
	}

	@Test
	void urlEncoderEscapesAllButLettersDigitsAndFewMarks() {
		// Letters, digits and !'()*,-. pass through. Every other character becomes its FileMaker
		// Latin 1 byte as lower-case %xx, so the ellipsis goes out as %85 and the newline as %0d.
		assertEquals("Az09!'()*,-.%20%2f%5f%7e%3d%26%25%2b%e9%85%0d%3f",
				URLEncoder.encode("Az09!'()*,-. /_~=&%+\u00e9\u2026\n?"));
	}

	@Test
	void shiftJISBytes() throws Exception {
		// Japanese text is not Latin 1 and is written as Shift-JIS bytes
		assertFalse(CharConverter.isLatin1("a\u65e5"));
		assertTrue(CharConverter.isLatin1(""));
		assertEquals("%93%fa%96%7ba%20", URLEncoder.encode("\u65e5\u672ca "));
		// A second byte in the letters is sent as that letter
		assertEquals("%8eR%93c", URLEncoder.encode("\u5c71\u7530"));
		assertArrayEquals("\u65e5\r".getBytes("SJIS"), CharConverter.UnicodeToSJIS("\u65e5\r"));
		// Carriage returns read from Shift-JIS also become newlines, so \r\n gives two of them.
		assertEquals("\u65e5\n\n", CharConverter.SJISToUnicode("\u65e5\r\n".getBytes("SJIS")));
	}
}
