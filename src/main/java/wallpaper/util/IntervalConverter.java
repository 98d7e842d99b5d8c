/*
 * Maps a list choice, given as a numeric string, to an interval in seconds: 0 gives 10, 1 gives
 * 30, 2 gives 60, 3 gives 300, 5 gives 1800, 6 gives 3600 and 7 gives 86400. Any other number, 4
 * included, gives 600, and a non-numeric string makes parseInt throw NumberFormatException.
 */
package wallpaper.util;

public class IntervalConverter {

    public static int valueFromListToSeconds(String value)
    {
        int numericValue = Integer.parseInt(value);
        switch (numericValue)
        {
            case 0:
                return 10;
            case 1:
                return 30;
            case 2:
                return 60;
            case 3:
                return 5 * 60;
            case 5:
                return 6 * 5 * 60;
            case 6:
                return 12 * 5 * 60;
            case 7:
                return 24 * 60 * 60;
            default:
                return 10 * 60;
        }
    }

}
