package cyvovik.web;

import java.io.UnsupportedEncodingException;

/**
*	A Java class that converts FileMaker Latin1 content to Unicode.
*
*/

class CharConverter  {


	/**
	*	Convert FileMaker 'iso-8859-1' (Latin 1) characters to Unicode Java Characters.
	*
	*	Converts the characters from 128 to 159 which are undefined in Unicode
	*	to correctly represent characters.  Also dirty hack to convert 13 to 10 (\r to \n).
	*
	*	@param		sb									The buffer holding the character string to be converted
	*	@return		String								Converted Unicode character string
	*	@see        UnicodeToFMLatin1(char unicodeChar)
	*
	**/
	public static String FMLatin1ToUnicode(StringBuffer sb) {
		/***
		* Characters 128-159 (0x80 - 0x9F) are control codes in Unicode,
		* FileMaker uses them for the printable characters mapped below.
		***/
		int i;
		char embeddedChar;  /* char that may need converting */
		
		// Each character is rewritten in place, so the caller's buffer also holds the converted
		// text once this returns.
		for(i = 0; i < sb.length(); i++) {
			embeddedChar = sb.charAt(i);
			
			/* See the above decription for these mappings */
			if( (embeddedChar < 128) || (embeddedChar > 159) ){
				// FileMaker returns (13) become Java newlines (10); UnicodeToFMLatin1 turns 10
				// back into 13. A 13 followed by 10 ends up as two newlines.
				if( embeddedChar == 13 ) 
					sb.setCharAt(i, (char)10);
				continue; /* CharAt was valid - do not convert */
			}
			
		    // Only 128 to 159 reach this switch, so every value has a case. For example, 133
		    // becomes U+2026.
		    switch( embeddedChar )
		    {
		    	case 128: embeddedChar = 0x2260; break; /* NOT EQUAL TO */
		    	case 129: embeddedChar = 0x221E; break; /* INFINITY */
		    	case 130: embeddedChar = 0x201A; break; /* SINGLE LOW-9 QUOTATION MARK */
		    	case 131: embeddedChar = 0x0192; break; /* LATIN SMALL LETTER F WITH HOOK */
		    	case 132: embeddedChar = 0x201E; break; /* DOUBLE LOW-9 QUOTATION MARK */
		    	case 133: embeddedChar = 0x2026; break; /* HORIZONTAL ELLIPSIS */
		    	case 134: embeddedChar = 0x2020; break; /* DAGGER */
		    	case 135: embeddedChar = 0x2021; break; /* DOUBLE DAGGER */
		    	case 136: embeddedChar = 0x02C6; break; /* MODIFIER LETTER CIRCUMFLEX ACCENT */
		    	case 137: embeddedChar = 0x2030; break; /* PER MILLE SIGN */
		    	case 138: embeddedChar = 0x0160; break; /* LATIN CAPITAL LETTER S WITH CARON */
		    	case 139: embeddedChar = 0x2039; break; /* SINGLE LEFT-POINTING ANGLE QUOTATION MARK */
		    	case 140: embeddedChar = 0x0152; break; /* LATIN CAPITAL LIGATURE OE */
		    	case 141: embeddedChar = 0x2265; break; /* GREATER-THAN OR EQUAL TO */
		    	case 142: embeddedChar = 0x2211; break; /* N-ARY SUMMATION */
		    	case 143: embeddedChar = 0x220F; break; /* N-ARY PRODUCT */
		    	case 144: embeddedChar = 0x03C0; break; /* GREEK SMALL LETTER PI */
		    	case 145: embeddedChar = 0x2018; break; /* LEFT SINGLE QUOTATION MARK */
		    	case 146: embeddedChar = 0x2019; break; /* RIGHT SINGLE QUOTATION MARK */
		    	case 147: embeddedChar = 0x201C; break; /* LEFT DOUBLE QUOTATION MARK */
		    	case 148: embeddedChar = 0x201D; break; /* RIGHT DOUBLE QUOTATION MARK */
		    	case 149: embeddedChar = 0x2022; break; /* BULLET */
		    	case 150: embeddedChar = 0x2013; break; /* EN DASH */
		    	case 151: embeddedChar = 0x2014; break; /* EM DASH */
		    	case 152: embeddedChar = 0x02DC; break; /* SMALL TILDE */
		    	case 153: embeddedChar = 0x2122; break; /* TRADE MARK SIGN */
		    	case 154: embeddedChar = 0x0161; break; /* LATIN SMALL LETTER S WITH CARON */
		    	case 155: embeddedChar = 0x203A; break; /* SINGLE RIGHT-POINTING ANGLE QUOTATION MARK */
		    	case 156: embeddedChar = 0x0153; break; /* LATIN SMALL LIGATURE OE */
		    	case 157: embeddedChar = 0x2126; break; /* OHM SIGN */
		    	case 158: embeddedChar = 0x221A; break; /* SQUARE ROOT */
		    	case 159: embeddedChar = 0x0178; break; /* LATIN CAPITAL LETTER Y WITH DIAERESIS */
		    	
		    	default: ;
		    }
			
			if( embeddedChar != sb.charAt(i) )
				sb.setCharAt(i, embeddedChar);
			
		}
		
		return sb.toString();
		
	}
	
	/**
	*	Convert a Unicode character to the Latin 1 encoding used in FileMaker.
	*
	*	Not all Unicode characters are supported in FileMaker, so if the unicodeChar
	*	is not defined, it is encoded a 'space' character.  Also dirty hack to convert
	*	10 to 13 (\n to \r).
	*
	*	@param		unicodeChar		The Unicode character to convert
	*	@return		char			FileMaker Latin1 encoding of the Unicode character
	*
	**/
	public static char UnicodeToFMLatin1(char unicodeChar) {
	    
	    // Dirty hack to convert Java \n (char 10) into FileMaker \r (char 13)
	    if (unicodeChar == '\n') return (char)13;
	    
	    // Shortcut if regular ISO-8859-1
	    if ((unicodeChar >= 0) && (unicodeChar < 256)) return unicodeChar;
	    
	    // This reverses the table in FMLatin1ToUnicode. For example, U+2014 (8212) gives 151, and
	    // FMLatin1ToUnicode maps 151 back to U+2014.
	    int unicode = 0;
	    switch (unicodeChar) {
	        // Results of 160 and above are left as they are by FMLatin1ToUnicode, so they come
	        // back as the Latin 1 character with that code, not as this input.
	        case 305: unicode = 190;
	        		break;
	        case 338: unicode = 140;
	        		break;
	        case 339: unicode = 156;
	        		break;
	        case 352: unicode = 138;
	        		break;
	        case 353: unicode = 154;
	        		break;
	        case 376: unicode = 159;
	        		break;
	        case 402: unicode = 131;
	        		break;
	        case 710: unicode = 136;
	        		break;
	        case 711: unicode = 254;
	        		break;
	        case 728: unicode = 208;
	        		break;
	        case 729: unicode = 215;
	        		break;
	        case 730: unicode = 221;
	        		break;
	        case 731: unicode = 253;
	        		break;
	        case 732: unicode = 152;
	        		break;
	        case 733: unicode = 222;
	        		break;
	        case 960: unicode = 144;
	        		break;
	        case 8211: unicode = 150;
	        		break;
	        case 8212: unicode = 151;
	        		break;
	        case 8216: unicode = 145;
	        		break;
	        case 8217: unicode = 146;
	        		break;
	        case 8218: unicode = 130;
	        		break;
	        case 8220: unicode = 147;
	        		break;
	        case 8221: unicode = 148;
	        		break;
	        case 8222: unicode = 132;
	        		break;
	        case 8224: unicode = 134;
	        		break;
	        case 8225: unicode = 135;
	        		break;
	        case 8226: unicode = 149;
	        		break;
	        case 8230: unicode = 133;
	        		break;
	        case 8240: unicode = 137;
	        		break;
	        case 8249: unicode = 139;
	        		break;
	        case 8250: unicode = 155;
	        		break;
	        case 8260: unicode = 179;
	        		break;
	        case 8482: unicode = 153;
	        		break;
	        case 8486: unicode = 157;
	        		break;
	        case 8706: unicode = 240;
	        		break;
	        case 8710: unicode = 173;
	        		break;
	        case 8719: unicode = 143;
	        		break;
	        case 8721: unicode = 142;
	        		break;
	        case 8730: unicode = 158;
	        		break;
	        case 8734: unicode = 129;
	        		break;
	        case 8747: unicode = 154;
	        		break;
	        case 8776: unicode = 166;
	        		break;
	        case 8800: unicode = 128;
	        		break;
	        case 8804: unicode = 138;
	        		break;
	        case 8805: unicode = 141;
	        		break;
	        case 9674: unicode = 178;
	        		break;
	        case 64257: unicode = 185;
	        		break;
	        case 64258: unicode = 188;
	        		break;
	        // Any character not listed is sent as a space, so it cannot be recovered.
	        default: unicode = 32;
	        		break;
	    }
	    
	    return (char)unicode;
	}


	/**
	*	Converts SJIS byte array to Unicode Character String
	*
	*	@param		bytes	SJIS byte array to convert
	*	@return		String	Converted Unicode Character String
	*	@see		UnicodeToSJIS(String str)
	*
	**/
	public static String SJISToUnicode(byte[] bytes) {
		// The caller's byte array is changed in place.
		int i;
		
		/* Go through looking for embedded returns. FMP returns are ASCII 13 */
		for (i = 0; i < bytes.length; i++) {
			// In Shift JIS a second byte is never below 0x40, so byte 13 is always a real return
			// and can be replaced before decoding.
			if (bytes[i] == 13) bytes[i] = 10;
		}
		
		try {
			/* This will send back an array of Unicode characters */
			return new String(bytes, "SJIS");
		}
		catch (UnsupportedEncodingException e) {
			// The failure is only logged, and the platform default decoding below still runs.
			System.out.println("SJISToUnicode caught exception: "+e);
		}
		
		/* As a fallback, decode with the platform default encoding */
		return new String(bytes);

	}
	
	/**
	*	Converts Unicode Character String to SJIS byte array.
	*
	*	@param		str		Unicode encoded string to convert
	*	@return		byte[]	Converted SJIS byte array
	*
	**/
	public static byte[] UnicodeToSJIS (String str) {
		try {
			/* This will send back an array of bytes */
			return str.getBytes("SJIS"); 
		} catch (UnsupportedEncodingException e) {
			// The failure is only logged, and the platform default encoding below still runs.
			System.out.println("UnicodeToSJIS caught exception: "+e);
		}
		
		/* As a fallback, encode with the platform default encoding */
		return str.getBytes();
	}
	
	/**
	*	Returns true if String is Latin 1, or false if str is not Latin 1.
	*
	*	Checks whether str contains no characters between U+3000 and U+A000 (exclusive).
	*
	*	@param		str		String to check for Latin1 only
	*	@return		boolean	true if str is Latin 1, false otherwise
	*
	**/
	public static boolean isLatin1(String str) {
		int i;
		
		for (i = 0; i < str.length(); i++) {
			/* Character is in the CJK range */
			if ((str.charAt(i) > 12288) && (str.charAt(i) < 40960)) {
				return false;
			}
		}
		// An empty string is treated as Latin 1.
		return true;
	}
}
