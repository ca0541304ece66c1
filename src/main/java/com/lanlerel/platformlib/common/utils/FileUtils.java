/*
 * Returns the text after the last dot in a path, or the whole path when it contains no dot.
 */
package com.lanlerel.platformlib.common.utils;

public class FileUtils
{
    public static String getFileExtension(String iPath)
    {
        // Splitting on a literal dot: "a.b.c" gives ["a","b","c"] so "c" is returned, and a string
        // made only of dots splits to an empty array, so the input itself comes back.
        String[] t = iPath.split("\\.");
        if (t.length != 0)
            return t[t.length - 1];
        return iPath;
    }
}
