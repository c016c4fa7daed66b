package de.talsavik.messeplaner_basislibrary.util;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.Locale;

public class Utils {

    /** Format of the date strings in the EVENTS table. */
    private static final String EVENT_DATE_PATTERN = "yyyy-MM-dd HH:mm:ss";
    /** Format of the appointment dates that the watchlist server sends. */
    private static final String APPOINTMENT_DATE_PATTERN = "yyyy-MM-dd'T'HH:mm:ss";
    /** Format of an RSS pubDate (RFC 822). */
    private static final String RSS_DATE_PATTERN = "EEE, dd MMM yyyy HH:mm:ss Z";

    /**
     * German when the device language is "de", else English.
     */
    public static String getLanguageString(String english, String german) {
        return "de".equals(Locale.getDefault().getLanguage()) ? german : english;
    }

    public static String convertInputStreamToString(InputStream inputStream) throws IOException {
        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
        copystream(inputStream, outputStream);
        return outputStream.toString("UTF-8");
    }

    public static void copystream(InputStream inputStream, OutputStream outputStream) throws IOException {
        byte[] buffer = new byte[8192];
        int count;
        while ((count = inputStream.read(buffer)) != -1) {
            outputStream.write(buffer, 0, count);
        }
    }

    public static boolean deleteDirectory(File directory) {
        File[] files = directory.listFiles();
        if (files != null) {
            for (File file : files) {
                if (file.isDirectory()) {
                    deleteDirectory(file);
                } else {
                    file.delete();
                }
            }
        }
        return directory.delete();
    }

    public static boolean existsFileInAsset(Context context, String folder, String filename) {
        try {
            String[] files = context.getAssets().list(folder);
            return files != null && Arrays.asList(files).contains(filename);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * The string resource of the given name; an exception when there is none.
     */
    public static String StringRessourceByName(Context context, String name) {
        int id = context.getResources().getIdentifier(name, "string", context.getPackageName());
        return context.getString(id);
    }

    /**
     * An RSS pubDate ("Tue, 10 Jun 2014 04:00:00 +0200") in the app's display form ("10.06.2014");
     * a date that cannot be read stays as it is.
     */
    public static String modifyDateLayout(String inputDate) {
        try {
            Date date = new SimpleDateFormat(RSS_DATE_PATTERN, Locale.ENGLISH).parse(inputDate.trim());
            return new SimpleDateFormat("dd.MM.yyyy", Locale.GERMANY).format(date);
        } catch (ParseException | NullPointerException e) {
            return inputDate;
        }
    }

    /**
     * The time span of an event for display: "24.01.2014 10:00 - 11:30", or with the end date when
     * the event ends on another day; only the start when the end cannot be read.
     */
    public static String getEventDate(String start, String end) {
        Date startDate = getStringDateAsDate(start);
        Date endDate = getStringDateAsDate(end);
        if (startDate == null) {
            return "";
        }
        SimpleDateFormat dayAndTime = new SimpleDateFormat("dd.MM.yyyy HH:mm", Locale.GERMANY);
        String text = dayAndTime.format(startDate);
        if (endDate == null) {
            return text;
        }
        SimpleDateFormat day = new SimpleDateFormat("dd.MM.yyyy", Locale.GERMANY);
        boolean sameDay = day.format(startDate).equals(day.format(endDate));
        return text + " - " + (sameDay ? new SimpleDateFormat("HH:mm", Locale.GERMANY) : dayAndTime).format(endDate);
    }

    /**
     * An EVENTS date string as a Date; null when it cannot be read.
     */
    public static Date getStringDateAsDate(String date) {
        if (date == null) {
            return null;
        }
        try {
            return new SimpleDateFormat(EVENT_DATE_PATTERN, Locale.GERMANY).parse(date);
        } catch (ParseException e) {
            return null;
        }
    }

    /**
     * The server's appointment date ("2014-01-24T10:30:00") for display ("24.01.2014 10:30"); a date
     * that cannot be read stays as it is.
     */
    public static String getAppointmentDate(String date) {
        try {
            Date parsed = new SimpleDateFormat(APPOINTMENT_DATE_PATTERN, Locale.GERMANY).parse(date);
            return new SimpleDateFormat("dd.MM.yyyy HH:mm", Locale.GERMANY).format(parsed);
        } catch (ParseException | NullPointerException e) {
            return date;
        }
    }
}
