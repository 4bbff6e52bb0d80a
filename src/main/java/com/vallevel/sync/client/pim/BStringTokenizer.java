/*
 * Splits a string on a possibly multi-character delimiter and hands the pieces out through
 * Enumeration or nextToken. hasMoreElements does the scanning: each call moves tokenStart and
 * tokenEnd to the next token. extractToken only reads that span, so each hasMoreElements call
 * advances exactly once.
 */
package com.vallevel.sync.client.pim;

import java.util.Enumeration;

public class BStringTokenizer
    implements Enumeration
{

    private String source;
    private String delimiter;
    private int tokenStart;
    private int tokenEnd;
    private boolean handleEscapes;

    /**
     * Unlike nextToken, this reads the span already found by hasMoreElements without advancing.
     */
    public Object nextElement()
    {
        return extractToken();
    }

    public BStringTokenizer(String src, String delim,boolean escape)
    {
        source = src;
        delimiter = delim;
        tokenStart = 0;
        tokenEnd = -1;
        handleEscapes = true;
    }

    /**
     * A delimiter right after a backslash is skipped, so the token spans it and keeps the
     * backslash. For "a,,b" with ",", the spans are [0,1], [2,2] and [3,4]. A trailing delimiter
     * yields no empty last token.
     */
    public boolean hasMoreElements()
    {
        if (source != null && tokenEnd < source.length())
        {
            if (tokenEnd != -1)
                tokenStart = tokenEnd + delimiter.length();
            tokenEnd = source.indexOf(delimiter, tokenStart);
            if (tokenEnd != -1)
            {
                while (tokenEnd > 0 && handleEscapes && source.charAt(tokenEnd - 1) == '\\')
                    tokenEnd = source.indexOf(delimiter, tokenEnd + delimiter.length());
                if (tokenEnd != -1)
                    return true;
            }
            if (tokenStart != source.length())
            {
                tokenEnd = source.length();
                return true;
            }
        }
        return false;
    }

    private String extractToken()
    {
        // An empty span between adjacent delimiters gives null, not an empty string.
        if (source != null && tokenStart != tokenEnd)
            return source.substring(tokenStart, tokenEnd);
        else
            return null;
    }

    public final String nextToken()
    {
        if (hasMoreElements())
            return extractToken();
        else
            return null;
    }

    /**
     * Counting walks every token and then resets to the start, so it also restarts any iteration
     * in progress.
     */
    public final int countTokens()
    {
        int retValue = 0;
        while (hasMoreElements()) 
            ++retValue;
        tokenStart = 0;
        tokenEnd = -1;
        return retValue;
    }

}
