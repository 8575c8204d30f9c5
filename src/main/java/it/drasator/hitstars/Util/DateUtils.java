/*
 * Parses server date strings, in year-month-day form with or without a time, into Date objects and
 * renders them for display. Each formatter returns null instead of throwing when input is null or
 * unparsable. Every call builds its own SimpleDateFormat, so no formatter state is shared.
 */
package it.drasator.hitstars.Util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class DateUtils {

        /**
         * Returns null for null input or a parse failure; parsing starts at the string's beginning
         * and ignores trailing text, so with withHour false "2021-03-04 15:06:07" still yields
         * midnight of 4 March 2021.
         */
        public static Date formatDateFromServer (String date, boolean withHour) {
            String format;

            Date data = null;

            if (withHour) {
                format = "yyyy-MM-dd HH:mm:ss";
            }
            else  {
                format = "yyyy-MM-dd";
            }
            if (date != null) {
                try {
                    SimpleDateFormat sdf = new SimpleDateFormat(format, Locale.ITALY);
                    data =  sdf.parse(date);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            return data;
        }

        public static String formatDate(String dateToFormat) {

            // Needs a time part: "2021-03-04 15:06:07" becomes "04/03/2021 15:06:07", while a
            // date-only string gives null.
            Date date = formatDateFromServer(dateToFormat, true);
            String data = null;
            if (date != null) {
                try {
                    SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss", Locale.ITALY);
                    data =  sdf.format(date);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            return data;
        }

        public static String formatDate(Date date) {

            String data = null;
            if (date != null) {
                try {
                    // Uses dashes, unlike the slash patterns of the other formatters.
                    SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss", Locale.ITALY);
                    data =  sdf.format(date);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            return data;
        }

        public static String formatBirthDate(String dateToFormat, boolean withHour) {


            Date date = formatDateFromServer(dateToFormat, withHour);
            String data = null;
            if (date != null) {
                try {
                    // Drops any time, so withHour only decides which input form parses.
                    SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy", Locale.ITALY);
                    data =  sdf.format(date);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            return data;
        }
}
