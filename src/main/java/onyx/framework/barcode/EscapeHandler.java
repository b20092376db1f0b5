package onyx.framework.barcode;

/**
 * Allows parsing escape sequences in strings.
 */
public class EscapeHandler {
    
    private static char decodeChar(String value, int i, int j,
                int radix)
    {
      if (j > value.length()) return '?';
      int n = 0;

      for (int h = i; h < j; h++)
      {
        n *= radix;

        switch (value.charAt(h))
        {
        case '0':case '1':case '2':case '3':case '4':
        case '5':case '6':case '7':
          n += (value.charAt(h) - '0');
          break;
        case '8':case '9':

          if (radix == 8)
            return '?';

          n += (value.charAt(h) - '0');
          break;
        case 'a':case 'b':case 'c':case 'd':case 'e':

        case 'f':
          if ((radix == 8) || (radix == 10))
            return '?';

          n += (value.charAt(h) + 10 - 'a');
          break;
        case 'A':case 'B':case 'C':case 'D':case 'E':

        case 'F':
          if ((radix == 8) || (radix == 10))
            return '?';

          n += (value.charAt(h) + 10 - 'A');
          break;
        default:
          return '?';
        }
      }

      return (char) n;
    }

    // Symbol '\g' is being used to represent the
    // FNC1 character (ASCII 0x1D) for EAN128 barcodes, which usually cannot
    // be represent with a printable character.
    /**
     * Parses escape sequences in the string.
     * 
     * @param str
     *            the string to parse
     * @return the input string with escapes sequences parsed
     */
    public static String parseEscapes(String str) {
        if ((str == null) || (str.indexOf('\\') == -1)) {
            return str;
        }

        int len = str.length();
        StringBuffer buf = new StringBuffer(len);
        for (int i = 0; i < len;) {
            char c = str.charAt(i++);
            if ((c == '\\') && (i < len)) {
                c = str.charAt(i++);
                switch (c) {
                case 'n':
                    c = '\n';
                    break;
                case 't':
                    c = '\t';
                    break;
                case 'r':
                    c = '\r';
                    break;
                case 'f':
                    c = '\f';
                    break;
                case '\\':
                    c = '\\';
                    break;
                case 'b':
                    c = '\b';
                    break;
                case 'd':
                {
                    int i0 = i;
                    i += 3;
                    c = decodeChar(str, i0, i, 10);
                    break;
                }
                case 'o':
                {
                    int i0 = i;
                    i += 3;
                    c = decodeChar(str, i0, i, 8);
                    break;
                }
                case 'x':
                {
                    int i0 = i;
                    i += 2;
                    c = decodeChar(str, i0, i, 16);
                    break;
                }
                case 'u':
                {
                    int i0 = i;
                    i += 4;
                    c = decodeChar(str, i0, i, 16);
                    break;
                }
                case '0':
                    c = '\u0000';
                    break;
                case 'g': //\gs = FNC1 (0x1D)
                    if ((i < len) && (str.charAt(i++) == 's')) {
                        c = '\u001D';
                    } else {
                        buf.append('\\').append('g');
                        continue;
                    }
                    break;
                case 'c': //\cd = U+00F0, lower case eth
                    if ((i < len) && (str.charAt(i++) == 'd')) {
                        c = '\u00F0';
                    } else {
                        buf.append('\\').append('c');
                        continue;
                    }
                    break;
                default:
                    buf.append('\\').append(c);
                    continue;
                }
            }
            buf.append(c);
        }
        
        return buf.toString();
    }
}
