/*
 * Static, stateless helpers for the web pages: whether the current Edition hides a runner column,
 * lenient int parsing of cell values, and HTML escaping. The private constructor keeps the class
 * from being instantiated.
 */
package torlalor.servlets;

import torlalor.Edition;
import torlalor.TorlaLorView;

/**
 * Small helpers shared by the web pages: HTML escaping, lenient number parsing, and which runner
 * fields the race shows.
 */
final class WebFields
{
    private WebFields()
    {
    }

    /**
     * Whether the race shows this runner field: the test the desktop uses, so a field the edition
     * hides is neither shown nor written on the web pages either.
     */
    static boolean shows(TorlaLorView.ColumnIndex column)
    {
        return !Edition.current().hides(column);
    }

    /** Whether check-in, the REGISTERED field, is offered. */
    static boolean checkIn()
    {
        return shows(TorlaLorView.ColumnIndex.REGISTERED);
    }

    /**
     * The value as an int: an Integer cell as it is, text trimmed and parsed (negative numbers
     * included). Null, blank or unparseable input gives the fallback.
     */
    static int toInt(Object value, int fallback)
    {
        // An Integer cell is returned directly; any other type, such as Long, is parsed from its
        // text.
        if (value instanceof Integer)
            return ((Integer) value).intValue();
        if (value == null)
            return fallback;
        try
        {
            // Trimmed text is parsed, so " 12 " gives 12 and "-3" gives -3, while "12.5" or "abc"
            // throws and returns the fallback.
            return Integer.parseInt(String.valueOf(value).trim());
        }
        catch (NumberFormatException e)
        {
            return fallback;
        }
    }

    /**
     * HTML-escapes the value for element text and for double- or single-quoted attribute values.
     * Null gives "".
     */
    static String esc(Object value)
    {
        String s = value == null ? "" : String.valueOf(value);
        // Leaves room for a few escapes beyond the input length; the builder grows if more are
        // needed.
        StringBuilder b = new StringBuilder(s.length() + 16);
        for (int i = 0; i < s.length(); i++)
        {
            char c = s.charAt(i);
            // Everything is escaped in one pass, & included, so an existing entity such as &lt;
            // becomes &amp;lt;.
            switch (c)
            {
                case '&': b.append("&amp;"); break;
                case '<': b.append("&lt;"); break;
                case '>': b.append("&gt;"); break;
                case '"': b.append("&quot;"); break;
                case '\'': b.append("&#39;"); break;
                default: b.append(c);
            }
        }
        return b.toString();
    }
}
