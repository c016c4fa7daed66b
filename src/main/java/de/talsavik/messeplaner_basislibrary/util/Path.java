/*
 * Joins a folder and a file name with the platform's path separator.
 */
package de.talsavik.messeplaner_basislibrary.util;

import java.io.File;

public class Path {

    public static String combine(String folder, String name) {
        return new File(folder, name).getPath();
    }
}
