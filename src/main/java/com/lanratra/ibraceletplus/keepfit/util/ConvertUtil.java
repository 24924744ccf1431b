package com.lanratra.ibraceletplus.keepfit.util;

public class ConvertUtil {

    /** Country code, then the latitude and longitude of its capital: one line a country. */
    private static final Object[][] NATIONS = {
            {"CN", 39.9042, 116.4074},
            {"US", 38.9072, -77.0369},
            {"GB", 51.5074, -0.1278},
            {"DE", 52.5200, 13.4050},
            {"FR", 48.8566, 2.3522},
            {"JP", 35.6762, 139.6503},
            {"KR", 37.5665, 126.9780},
            {"TW", 25.0330, 121.5654},
            {"HK", 22.3193, 114.1694},
            {"IN", 28.6139, 77.2090},
            {"RU", 55.7558, 37.6173},
            {"BR", -15.7939, -47.8828},
            {"AU", -35.2809, 149.1300},
            {"CA", 45.4215, -75.6972},
    };

    /** "mm<sep>ss", with the hours in front when there are any: 3725 and ":" give "1:02:05". */
    public static String formatTime(int seconds, String sep) {
        String time = String.format("%02d%s%02d", seconds / 60 % 60, sep, seconds % 60);
        return seconds >= 3600 ? seconds / 3600 + sep + time : time;
    }

    public static double getNationLatitude(String nation) {
        return nationCoordinate(nation, 1);
    }

    public static double getNationLongitude(String nation) {
        return nationCoordinate(nation, 2);
    }

    /** 0 for a nation that is not in the table. */
    private static double nationCoordinate(String nation, int column) {
        for (Object[] row : NATIONS) {
            if (row[0].equals(nation)) {
                return (Double) row[column];
            }
        }
        return 0;
    }
}
