package onyx.web.media.util;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.LinkedList;
import java.util.List;
import java.util.Stack;

public final class WebUtils {

    private WebUtils() {
    }
    
    /**
     * replaces html special characters in the incoming string
     * 
     * @param value the string to be filtered
     * @return a string that has been filtered
     */
    public static String htmlFilter(String value) {
        if (value == null) {
            return null;
        }
        char content[] = new char[value.length()];
        value.getChars(0, value.length(), content, 0);
        // Escaped entities are longer than the characters they replace, so the buffer starts with
        // room to grow.
        StringBuffer result = new StringBuffer(content.length + 50);
        for (char ch : content) {
            switch (ch) {
            case '<':
                result.append("&lt;");
                break;
            case '>':
                result.append("&gt;");
                break;
            case '&':
                result.append("&amp;");
                break;
            case '"':
                result.append("&quot;");
                break;
            // Single quotes pass through unchanged.
            default:
                result.append(ch);
            }
        }
        return result.toString();
    }

    /** convert a number of bytes, given as a string, to a size in either bytes or KB
     * 
     * @param nBytes  number of bytes
     * @return        String the size in nice string format
     */
    private static String bytesConverter(String nBytes) {
        int bytes;
        try {
            bytes = Integer.parseInt(nBytes);
        } catch (NumberFormatException e) {
          // Input that is not a whole number is shown as given, with " bytes" appended.
          return nBytes + " bytes";
        }

        if (bytes < 1024) {
            return nBytes + " bytes";
        } 
        // Integer division truncates, so 2047 bytes shows as 1 KB and 2048 as 2 KB.
        return ((bytes / 1024)) + " KB";
    }
    
    public static String bytesConverter(int bytes) {
        String str = String.valueOf(bytes);
        return bytesConverter(str);
    }

    /**
     * goes through a specified directory and its subdirectories and collects
     * the absolute paths of all files and of all empty folders in a String[].
     * 
     * @param startPath -
     *            start file path
     * @return a list of files in String[] fileList
     */
    public static synchronized String[] getAllFiles(String startPath) {

        String[] fileList = null;

        File startDir = new File(startPath);
        File[] filesList = startDir.listFiles();
        // An unreadable path or one that is not a directory gives an empty array rather than null.
        if (filesList == null) {
            return new String[0];
        }

        Stack<File> dirs = new Stack<File>();
        List<String> files = new LinkedList<String>();

        // BEGIN SETUP
        // place top-level files and folders into the stacks
        for (File f : filesList) {
            if (f.isDirectory()) {
                dirs.add(f);
                File[] children = f.listFiles();
                if (children != null && children.length == 0) {
                    files.add(f.getAbsolutePath());
                }
            } else {
                files.add(f.getAbsolutePath());
            }
        }
        // END SETUP

        while (!dirs.empty()) {
            File f = dirs.pop();
            File[] children = f.listFiles();
            if (children == null) {
                continue;
            }
            for (File ff : children) {

                if (ff.isDirectory()) {
                    dirs.add(ff);
                    // A directory with no children is recorded by its own path, since none of its
                    // entries will be.
                    File[] sub = ff.listFiles();
                    if (sub != null && sub.length == 0) {
                        files.add(ff.getAbsolutePath());
                    }
                } else {
                    files.add(ff.getAbsolutePath());
                }
            }
        }
        fileList = files.toArray(new String[0]);
        return fileList;
    }

    
    public static String getRequestParementWithUTF8Decoder(String queryString, String param) {
        
        if (queryString == null)
            return null;
        String[] keyvalues = queryString.split("&");
        String[] separaterKeyValue;
        String value = null;
        for (int i = 0; keyvalues != null & i < keyvalues.length; i++) {
            separaterKeyValue = keyvalues[i].split("=");
            // Pairs with no '=' or more than one '=' are skipped.
            if (separaterKeyValue != null && separaterKeyValue.length == 2) {
                String key = separaterKeyValue[0];

                // Keys match without regard to case, and the first matching pair wins.
                if (key.compareToIgnoreCase(param) == 0) {
                    value = separaterKeyValue[1];
                    /* Here to decode the Parameter*/
                    
                    try {
                        // Decoding also turns '+' into a space and %XX escapes into UTF-8
                        // characters.
                        value = URLDecoder.decode(value, "UTF-8");
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                        return null;
                    } catch (IllegalArgumentException e) {
                        return null;
                    }
                    return value;
                }
            }

        }
        return value;
    }

    
}
