/*
 * Keeps a stack of JsonScope states, one entry for the document plus one per open array or object,
 * and every write inspects and updates the top entry so commas, colons and brackets land only
 * where JSON allows them. open and close push and pop entries, name and the value methods go
 * through beforeValue, and string escapes all text. A call in the wrong place throws
 * IllegalStateException instead of writing output.
 */
package android.common.json;

import android.common.DateTimeUtility;
import android.common.Guid;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Writes compact JSON into a string (after the platform JsonWriter): one top-level array or
 * object, names only inside objects; close() returns the text. Guids are written as their
 * toString(), Dates as DateTimeUtility.getDateTimeString.
 */
public class JsonWriter
{
    private final StringBuilder out = new StringBuilder();

    private final List<JsonScope> stack = new ArrayList<JsonScope>();

    public JsonWriter()
    {
        // The bottom entry tracks the document itself and is never popped; close() needs it to be
        // the only entry left.
        stack.add(JsonScope.EMPTY_DOCUMENT);
    }

    public JsonWriter beginArray()
    {
        return open(JsonScope.EMPTY_ARRAY, "[");
    }

    public JsonWriter endArray()
    {
        return close(JsonScope.EMPTY_ARRAY, JsonScope.NONEMPTY_ARRAY, "]");
    }

    public JsonWriter beginObject()
    {
        return open(JsonScope.EMPTY_OBJECT, "{");
    }

    public JsonWriter endObject()
    {
        return close(JsonScope.EMPTY_OBJECT, JsonScope.NONEMPTY_OBJECT, "}");
    }

    private JsonWriter open(JsonScope empty, String openBracket)
    {
        // beforeValue runs before the push, so the separator is decided by the enclosing scope,
        // not by the new array or object.
        beforeValue(true);
        stack.add(empty);
        out.append(openBracket);
        return this;
    }

    private JsonWriter close(JsonScope empty, JsonScope nonempty, String closeBracket)
    {
        JsonScope context = peek();
        // Either state is accepted, so an empty array or object closes as [] or {}; closing an
        // object right after name() throws because the top is then DANGLING_NAME.
        if (context != nonempty && context != empty)
        {
            throw new IllegalStateException("Nesting problem: " + stack);
        }
        stack.remove(stack.size() - 1);
        out.append(closeBracket);
        return this;
    }

    private JsonScope peek()
    {
        return stack.get(stack.size() - 1);
    }

    private void replaceTop(JsonScope topOfStack)
    {
        stack.set(stack.size() - 1, topOfStack);
    }

    public JsonWriter name(String name)
    {
        if (name == null)
        {
            throw new NullPointerException("name == null");
        }
        JsonScope context = peek();
        // A second or later name in an object needs a comma first; a name anywhere but directly
        // inside an object throws.
        if (context == JsonScope.NONEMPTY_OBJECT)
        {
            out.append(',');
        }
        else if (context != JsonScope.EMPTY_OBJECT)
        {
            throw new IllegalStateException("Nesting problem: " + stack);
        }
        // DANGLING_NAME makes the next value write a colon and return the scope to
        // NONEMPTY_OBJECT, and it makes a second name in a row throw.
        replaceTop(JsonScope.DANGLING_NAME);
        string(name);
        return this;
    }

    /**
     * A null value is written as JSON null.
     */
    public JsonWriter value(String value)
    {
        beforeValue(false);
        if (value == null)
        {
            out.append("null");
        }
        else
        {
            string(value);
        }
        return this;
    }

    public JsonWriter value(Guid value)
    {
        return value(value == null ? null : value.toString());
    }

    public JsonWriter value(Date value)
    {
        return value(value == null ? null : DateTimeUtility.getDateTimeString(value));
    }

    public JsonWriter value(boolean value)
    {
        beforeValue(false);
        out.append(value ? "true" : "false");
        return this;
    }

    public JsonWriter value(long value)
    {
        beforeValue(false);
        out.append(value);
        return this;
    }

    /**
     * Ends the document and returns its text; the document must hold one complete array or
     * object.
     */
    public String close()
    {
        // Throws if an array or object is still open or nothing was written; e.g.
        // beginObject().endObject() leaves only NONEMPTY_DOCUMENT, and close() then returns "{}".
        if (stack.size() > 1 || peek() != JsonScope.NONEMPTY_DOCUMENT)
        {
            throw new IllegalStateException("Incomplete document");
        }
        // After CLOSED, any further write throws: beforeValue reaches its default case and name
        // finds no object scope.
        replaceTop(JsonScope.CLOSED);
        return out.toString();
    }

    private void string(String value)
    {
        out.append('"');
        for (int i = 0, length = value.length(); i < length; i++)
        {
            char c = value.charAt(i);
            switch (c)
            {
                case '"':
                case '\\':
                    out.append('\\').append(c);
                    break;
                case '\t':
                    out.append("\\t");
                    break;
                case '\b':
                    out.append("\\b");
                    break;
                case '\n':
                    out.append("\\n");
                    break;
                case '\r':
                    out.append("\\r");
                    break;
                case '\f':
                    out.append("\\f");
                    break;
                // These two separators are legal inside JSON strings but end a line in JavaScript,
                // so they are written escaped.
                case '\u2028':
                case '\u2029':
                    out.append(String.format("\\u%04x", (int) c));
                    break;
                default:
                    // Other control characters below 0x20 become a backslash-u escape of four hex
                    // digits, e.g. 0x01 becomes backslash-u0001; any other character is written as
                    // is.
                    if (c <= 0x1F)
                    {
                        out.append(String.format("\\u%04x", (int) c));
                    }
                    else
                    {
                        out.append(c);
                    }
                    break;
            }
        }
        out.append('"');
    }

    /**
     * Writes the separator the enclosing scope needs before a value; root is true for an array or
     * object, the only values allowed at the top level.
     */
    private void beforeValue(boolean root)
    {
        switch (peek())
        {
            case EMPTY_DOCUMENT:
                if (!root)
                {
                    throw new IllegalStateException("JSON must start with an array or an object.");
                }
                // The first root moves the document to NONEMPTY_DOCUMENT, so a second root array
                // or object throws below.
                replaceTop(JsonScope.NONEMPTY_DOCUMENT);
                break;
            case EMPTY_ARRAY:
                // The first element of an array takes no comma; each later one does.
                replaceTop(JsonScope.NONEMPTY_ARRAY);
                break;
            case NONEMPTY_ARRAY:
                out.append(',');
                break;
            case DANGLING_NAME:
                out.append(':');
                replaceTop(JsonScope.NONEMPTY_OBJECT);
                break;
            case NONEMPTY_DOCUMENT:
                throw new IllegalStateException("JSON must have only one top-level value.");
            default:
                throw new IllegalStateException("Nesting problem: " + stack);
        }
    }
}
