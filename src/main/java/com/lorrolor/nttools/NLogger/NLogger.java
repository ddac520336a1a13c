/*
 * Logs through android.util.Log under a tag: the static i uses "NLogger", and t(tag) returns a
 * Printer for any other tag. Messages are formatted printf-style only when that can apply, and
 * json pretty-prints JSON text before logging it.
 */
package com.lorrolor.nttools.NLogger;

import android.util.Log;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The SDK's tagged logger, written through android.util.Log.
 */
public class NLogger {

    private static final String DEFAULT_TAG = "NLogger";

    public static void i(String message, Object... args) {
        t(DEFAULT_TAG).i(message, args);
    }

    /**
     * Each call builds a new Printer; nothing is cached.
     */
    public static Printer t(String tag) {
        return new Printer(tag);
    }

    public static class Printer {
        private final String tag;

        Printer(String tag) {
            this.tag = tag;
        }

        public void i(String message, Object... args) {
            Log.i(tag, format(message, args));
        }

        public void e(String message, Object... args) {
            Log.e(tag, format(message, args));
        }

        public void json(String json) {
            String text = json;
            try {
                String trimmed = json.trim();
                // A leading '[' selects array parsing, and anything else is parsed as an object.
                // Both are indented by two spaces; for example, {"a":1} becomes three lines.
                text = trimmed.startsWith("[") ? new JSONArray(trimmed).toString(2) : new JSONObject(trimmed).toString(2);
            } catch (Exception e) {
                // not JSON: logged as it is
            }
            // If json is null, trim throws, and "null" is logged.
            Log.i(tag, String.valueOf(text));
        }

        // Formats only when arguments are given and the message has specifiers; extra arguments are ignored.
        private static String format(String message, Object... args) {
            // Returns the message unchanged when there is nothing to format, so for example
            // i("50%") logs "50%" instead of failing on a bad specifier.
            if (message == null || args == null || args.length == 0 || !message.contains("%")) {
                return String.valueOf(message);
            }
            try {
                return String.format(message, args);
            } catch (Exception e) {
                // A mismatch between specifiers and arguments also logs the raw message.
                return message;
            }
        }
    }
}
