package de.talsavik.messeplaner_basislibrary.util;

public class LogUtils {

    /**
     * The log tag of a class: its simple name, cut to the 23 characters that android.util.Log allows.
     */
    public static String makeLogTag(Class cls) {
        String name = cls.getSimpleName();
        return name.length() > 23 ? name.substring(0, 23) : name;
    }
}
