package onyx.web.media.db;

import java.sql.DriverManager;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Calendar;
import java.util.Date;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Provides utilities for using the database.
 */
public abstract class DBUtils {

    /** The JDBC URL */
    private final static String DB_URL = "jdbc:mysql://localhost:3306/pddb";
    /** Database username */
    private final static String USER = "root";
    /** Database password */
    private final static String PASSWD = "";
    /** Pattern for parsing timestamp */
    private static final Pattern MYSQL_TIME_PATTERN;

    static {
        try {
            // Loading the driver class registers it with DriverManager. A missing driver is only
            // printed, so class initialisation still completes and the failure shows up later at
            // getConnection.
            Class.forName("com.mysql.jdbc.Driver");
        }
        catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
        // Matches "yyyy-mm-dd hh:mm:ss" with one or more non-word characters between date and
        // time, and ignores trailing text such as ".0" fractional seconds.
        MYSQL_TIME_PATTERN = Pattern.compile("(\\d+)-(\\d+)-(\\d+)\\W+(\\d+):(\\d+):(\\d+).*");
    }

    /**
     * Creates a database statement. The statement is created by first creating
     * a connection to the database and then creating the statement.
     * 
     * @see DBUtils#DB_URL
     * @see DBUtils#USER
     * @see DBUtils#PASSWD
     * 
     * @return The statement, or null if the connection failed.
     */
    public static Statement createStatement(String db_url, String usr, String pswd) {

        try {
            // The connection is not kept here; it is reachable only through the returned
            // statement's getConnection().
            return DriverManager.getConnection(db_url, usr, pswd).createStatement();
        }
        catch (SQLException e) {
            e.printStackTrace();
            return null;
        }
    }

    public static Statement createStatement() {
        return createStatement(DBUtils.DB_URL, DBUtils.USER, DBUtils.PASSWD);
    }

    /**
     * Formats in the JVM default time zone. Calendar months are zero based, hence the +1. Example:
     * epoch 0 in a UTC zone gives "1970-01-01 00:00:00".
     */
    public static String epochToTimeString(long epoch) {
        Calendar c = Calendar.getInstance();
        c.setTime(new Date(epoch));
        return String.format("%04d-%02d-%02d %02d:%02d:%02d",
                c.get(Calendar.YEAR),
                c.get(Calendar.MONTH) + 1,
                c.get(Calendar.DAY_OF_MONTH),
                c.get(Calendar.HOUR_OF_DAY),
                c.get(Calendar.MINUTE),
                c.get(Calendar.SECOND));
    }

    /**
     * Reads the string in the JVM default time zone. A string that does not match yields 0L, the
     * same value as the epoch itself.
     */
    public static long timeStringToEpoch(String str) {
        Matcher m = MYSQL_TIME_PATTERN.matcher(str);
        if (m.matches()) {
            int year = Integer.valueOf(m.group(1));
            int month = Integer.valueOf(m.group(2));
            int day = Integer.valueOf(m.group(3));
            int hour = Integer.valueOf(m.group(4));
            int minute = Integer.valueOf(m.group(5));
            int secs = Integer.valueOf(m.group(6));
            Calendar cal = Calendar.getInstance();
            // Calendar months are zero based
            cal.set(year, month - 1, day, hour, minute, secs);
            return cal.getTimeInMillis();
        }
        return 0L;
    }
}
