/*
 * Stores a year, month and day exactly as given, with no range check, builds one from a
 * dash-separated string and prints it back zero-padded as yyyy-mm-dd.
 */
package app.date;

import java.text.ParseException;
import java.util.Locale;

public class SimpleDate {

    private final int year;
    private final int month;
    private final int day;

    //WARING: NOT considering timezone
    public SimpleDate(int pYear, int pMon, int pDay){
        this.year = pYear;
        this.month = pMon;
        this.day = pDay;
    }

    public static SimpleDate parse(String pValue) throws ParseException{
        // Exactly three dash-separated parts are required; "12-3-7" parses to 12, 3 and 7, and
        // toString prints it as 0012-03-07.
        String[] token = pValue.split("-");
        if(token.length != 3){
            throw new ParseException("Expected datestring format 'yyyy-mm-dd' but found: " + pValue, 0);
        }
        // A part that is not an integer throws NumberFormatException from parseInt, not
        // ParseException.
        int y = Integer.parseInt(token[0]);
        int m = Integer.parseInt(token[1]);
        int d = Integer.parseInt(token[2]);
        return new SimpleDate(y, m, d);
    }

    @Override
    public String toString() {
        return String.format(Locale.ROOT, "%04d-%02d-%02d", year, month, day);
    }
}
