package cyvovik.web;

/**
 * <b>FOR INTERNAL USE ONLY</b>
 * Provides support for encoding a character string.
 */
class URLEncoder {
    /**
     * URL-encodes a string, using the FileMaker Latin-1 mapping when the
     * string is Latin-1 and Shift-JIS bytes otherwise.
     */
    public static String encode(String inString) {
        // The capacity is only a starting size, since each escaped character becomes three output
        // characters.
        StringBuffer sb = new StringBuffer(inString.length());
        int i;
        char c;

        if (CharConverter.isLatin1(inString)) {
            for (i = 0; i < inString.length(); i++) {
                c = CharConverter.UnicodeToFMLatin1(inString.charAt(i));
                // Only letters, digits and ! ' ( ) * , - . pass through unescaped. A space becomes
                // %20, never '+'.
                if ((c >= '{') ||
                        (c <= ' ') ||
                        ((c >= '"') && (c <= '&')) ||
                        (c == '+') ||
                        (c == '/') ||
                        ((c >= ':') && (c <= '@')) ||
                        ((c >= '[') && (c <= '`')))
                {
                    // reserved or non-ASCII characters are percent-encoded
                    sb.append('%');
                    // Character.forDigit gives lowercase hex, so '/' (0x2F) becomes "%2f".
                    sb.append(Character.forDigit((c >> 4) & 0x0F, 16));
                    sb.append(Character.forDigit(c & 0x0F, 16));
                }
                else {
                    sb.append(c);
                }
            }
        }
        else {
            byte[] sjisBytes = CharConverter.UnicodeToSJIS(inString);
            byte b2;
            boolean doubleChar;

            for (i = 0; i < sjisBytes.length; i++) {
                c = (char)sjisBytes[i];
                doubleChar = ((c > 0x80) && (c < 0xa0)) || ((c > 0xdf) && (c < 0xfd));
                if (doubleChar ||
                        (c >= '{') ||
                        (c <= ' ') ||
                        ((c >= '"') && (c <= '&')) ||
                        (c == '+') ||
                        (c == '/') ||
                        ((c >= ':') && (c <= '@')) ||
                        ((c >= '[') && (c <= '`')))
                {
                    // translate single chars to %94 form
                    sb.append('%');
                    sb.append(Character.forDigit((c >> 4) & 0x0F, 16));
                    sb.append(Character.forDigit(c & 0x0F, 16));
                    // if a double-width char, get next character and translate to another %%
                    if (doubleChar) {
                        i++;
                        b2 = sjisBytes[i];
                        sb.append('%');
                        // Masking with 0x0F keeps only the nibble, so a negative byte still yields
                        // two hex digits.
                        sb.append(Character.forDigit((b2 >> 4) & 0x0F, 16));
                        sb.append(Character.forDigit(b2 & 0x0F, 16));
                    }
                }
                else {
                    sb.append(c);
                }
            }
        }

        return sb.toString();
    }
}
