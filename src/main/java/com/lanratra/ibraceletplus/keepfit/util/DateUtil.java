/*
 * Formats a Date with a chosen slice of the pattern yyyy-MM-dd HH:mm:ss.
 */
package com.lanratra.ibraceletplus.keepfit.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class DateUtil {

    private static final String[] FIELDS = {"yyyy", "MM", "dd", "HH", "mm", "ss"};
    private static final String[] SEPARATORS = {"-", "-", " ", ":", ":"};

    /** The date's fields from index from to index to: (0, 5) gives "2026-12-17 21:09:46". */
    public static String getDateString(Date date, int from, int to) {
        // from and to are indexes into FIELDS, from 0 to 5. Example: (3, 4) builds "HH:mm", which
        // gives "21:09". If from is greater than to, only FIELDS[from] is used.
        StringBuilder pattern = new StringBuilder(FIELDS[from]);
        for (int i = from + 1; i <= to; i++) {
            pattern.append(SEPARATORS[i - 1]).append(FIELDS[i]);
        }
        // Locale.US keeps the digits ASCII whatever the device's locale.
        return new SimpleDateFormat(pattern.toString(), Locale.US).format(date);
    }
}
