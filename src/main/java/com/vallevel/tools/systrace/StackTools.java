package com.vallevel.tools.systrace;

/**
 * A simple class to retrieve the location where a method is called from android console logs.
 */
public class StackTools
{
    /**
     * Retrieve the location of the caller method in this thread.
     *
     * @return The formatted information about the source location of the code executed just before a call to <b>caller()</b>.
     */
    static public String callerLocation()
    {
        // Finds the frame of a method named "callerLocation" and skips the frame after it. The next
        // com.vallevel frame is the location, and the next com.vallevel frame in a different file
        // is its caller. The result looks like "A.java:12 <<< B.java:40". Returns null if the scan
        // finds no match.
        StackTraceElement stack[] = Thread.currentThread().getStackTrace();

        int phase  = 0;
        int line   = 0;

        String filePath = null;

        for (StackTraceElement ste : stack)
        {
            switch (phase)
            {
            case 0:
                if (ste.getMethodName().equals("callerLocation"))
                {
                    ++phase;
                    break;
                }
                break;
            case 1:
                ++phase;
                break;
            case 2:
                if (!ste.getClassName().startsWith("com.vallevel."))
                    break;
                filePath = ste.getFileName();
                line     = ste.getLineNumber();
                ++phase;
                break;
            case 3:
                if (!ste.getClassName().startsWith("com.vallevel.") || ste.getFileName().equals(filePath))
                    break;
                return filePath + ":" + line + " <<< " + ste.getFileName() + ":" + ste.getLineNumber();
            }
        }

        return null;
    }

    /** The caller location, as callerLocation() gives it. */
    static public String getCaller()
    {
        return callerLocation();
    }

    /** The caller location, as callerLocation() gives it. */
    static public String getCallStack()
    {
        return callerLocation();
    }
}
