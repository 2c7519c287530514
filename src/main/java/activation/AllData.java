package activation;

/**
 * Values shared across the program. messageboxtitle is the program's title and names its folder
 * under user.home/Documents, where the database and the log file live.
 */
public class AllData {
    public static String messageboxtitle = "Back end";
}
