/*
 * Appends one line per call to a log file shared by the whole program; synchronized keeps lines
 * from concurrent threads whole, and a write failure only prints a stack trace.
 */
package code;

import activation.AllData;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;

/**
 * Appends text to log.txt in user.home/Documents/messageboxtitle, creating the folder when it is
 * missing.
 */
public class Logger {
    public static synchronized void log(String text) {
        File logDir = new File(System.getProperty("user.home") + File.separator + "Documents",
                AllData.messageboxtitle);
        logDir.mkdirs();

        // The true flag opens in append mode, so entries from earlier runs are kept.
        try (PrintWriter out = new PrintWriter(new FileWriter(new File(logDir, "log.txt"), true))) {
            out.println(text);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
