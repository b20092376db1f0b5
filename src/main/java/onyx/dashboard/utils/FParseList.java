/*
 * Pulls settings out of brace-delimited text with plain string scanning and regular expressions
 * instead of building a tree. findList returns the trimmed inner text of each brace group directly
 * inside the group that a start token opens. getSettings maps each "name {values}" group to the
 * quoted strings, or else the word tokens, found inside it.
 */
package onyx.dashboard.utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class FParseList
{
    /**
     * The start token must end just inside an open group, so scanning starts at depth 1 and stops
     * when that group closes. Example: "LIST { {a} { b } }" with "LIST {" gives ["a","b"]. A
     * missing token gives an empty list, and deeper braces stay inside the returned text.
     */
    static public ArrayList<String> findList(String content, String startToken)
    {
        ArrayList<String> result = new ArrayList<String>();

        try
        {
            int pos = 0;
            pos = content.indexOf(startToken);

            if (pos != -1)
            {
                pos += startToken.length();

                int level = 1, startPos = 0;
                for ( ; ((level > 0) && (pos < content.length())); pos++)
                {
                    char nxt = content.charAt(pos);
                    if (nxt == '{')
                    {
                        level++;
                        if (level == 2) startPos = pos;
                    }
                    else if (nxt == '}')
                    {
                        level--;
                        if (level == 1)
                        {
                            String tmp = content.substring(startPos + 1, pos).trim();
                            result.add(tmp);
                        }
                    }
                }
            }
        }
        catch (Exception ex)
        {
            // Exceptions, such as one from null content, are printed and the list gathered so far
            // is returned.
            ex.printStackTrace();
        }

        return result;
    }

    /*
     * Retrieves a set of settings from MiniGian's XText file
     */
    static public HashMap<String, ArrayList<String>> getSettings(String content)
    {
        HashMap<String, ArrayList<String>> result = new HashMap<String, ArrayList<String>>();

        // Matches a word, exactly one whitespace character and then a brace group with no '}'
        // inside, so with nested groups only the innermost ones match. Example: port {"a" "b"}
        // maps port to [a, b].
        Pattern mainPattern = Pattern.compile("([\\w]+)\\s\\{([^}]+)}");
        Matcher mainMatcher = mainPattern.matcher(content);

        while (mainMatcher.find())
        {
            if (mainMatcher.groupCount() == 2)
            {
                String title = mainMatcher.group(1).trim();
                String value = mainMatcher.group(2).trim();

                ArrayList<String> tmpResult = null;

                // A value starting with a quote collects each non-empty quoted run; otherwise
                // every run of word characters is collected.
                if (value.startsWith("\""))
                {
                    // We're looking at a word
                    Pattern strPattern = Pattern.compile("\"([^\"]+)\"");
                    Matcher strMatcher = strPattern.matcher(value);

                    while (strMatcher.find())
                    {
                        if (strMatcher.groupCount() == 1)
                        {
                            if (tmpResult == null)
                            {
                                tmpResult = new ArrayList<String>();
                            }

                            tmpResult.add(strMatcher.group(1));
                        }
                    }
                }
                else
                {
                    Pattern strPattern = Pattern.compile("([\\w]+)");
                    Matcher strMatcher = strPattern.matcher(value);

                    while (strMatcher.find())
                    {
                        if (strMatcher.groupCount() == 1)
                        {
                            if (tmpResult == null)
                            {
                                tmpResult = new ArrayList<String>();
                            }

                            tmpResult.add(strMatcher.group(1));
                        }
                    }
                }

                // A repeated name replaces the earlier entry, and a group with no matches maps to
                // null rather than to an empty list.
                result.put(title, tmpResult);
            }

        }

        return result;
    }

}
