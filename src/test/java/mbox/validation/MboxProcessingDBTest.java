/*
 * Tests MboxProcessingDB with the default MBOX source against mbox.db in the program's data
 * folder. It covers progress and completion per file, destination and root id, logging of a failed
 * call, lookup of earlier destinations newest first, and splitting a destination into custom name
 * and base path. Stored flags are read back directly through queryInt.
 */
package mbox.validation;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Source type "MBOX", the default: the database is mbox.db. */
class MboxProcessingDBTest {
    /**
     * Must equal the folder named by AllData.messageboxtitle, which holds both databases and
     * log.txt.
     */
    static final Path DATA_DIR = Paths.get(System.getProperty("user.home"), "Documents", "Back end");
    private static final String WORK = "/home/u/Out/Work/MBOX(Folder)";
    private static final String HOME = "/home/u/Out/Home.sbd/MBOX(Single Files).sbd";

    @TempDir
    Path tempDir;

    /** Reads one integer straight from the database file that MboxProcessingDB writes. */
    static int queryInt(String dbFile, String sql, String... params) throws SQLException {
        // Parameters bind in order from index 1; the first column of the first row is returned,
        // and an empty result fails the test.
        try (Connection conn = DriverManager.getConnection("jdbc:sqlite:" + DATA_DIR.resolve(dbFile));
             PreparedStatement ps = conn.prepareStatement(sql)) {
            for (int i = 0; i < params.length; i++) {
                ps.setString(i + 1, params[i]);
            }
            ResultSet rs = ps.executeQuery();
            assertTrue(rs.next());
            return rs.getInt(1);
        }
    }

    @Test
    void recordsProgressPerFileAndDestination() throws SQLException {
        String file = tempDir.resolve("Inbox.mbox").toString();
        MboxProcessingDB db = new MboxProcessingDB();
        assertFalse(db.exists(file));

        db.upsertFile(file, "2026-01-01", "Thunderbird", WORK, "root");
        db.updateProgress(file, WORK, "root", 42);
        // Upserting the same file, destination and root again must keep the saved counter of 42.
        db.upsertFile(file, "2026-01-02", "Thunderbird", WORK, "root");

        assertTrue(db.exists(file));
        assertEquals(42, db.getSkipCounter(file, WORK, "root"));
        // Another root id is a separate record, so its counter reads 0.
        assertEquals(0, db.getSkipCounter(file, WORK, "other-root"));

        String completed = "SELECT is_completed FROM mbox_processing WHERE file_path = ?";
        db.markCompleted(file, WORK, "root");
        assertEquals(1, queryInt("mbox.db", completed, file));
        db.markDefault(file, WORK, "root");
        assertEquals(0, queryInt("mbox.db", completed, file));
    }

    @Test
    void failedCallIsLogged() throws IOException {
        // The MBOX table has no folder_path, so the OLM variant fails.
        new MboxProcessingDB().upsertFileforOLM(tempDir.resolve("x.mbox").toString(), "Inbox", null,
                "Thunderbird", WORK, "root");
        // The call throws nothing here; the error shows only in log.txt, naming the missing
        // column.
        assertTrue(Files.readString(DATA_DIR.resolve("log.txt")).contains("folder_path"));
    }

    @Test
    void looksUpEarlierMigrationsToResume() throws InterruptedException {
        String file = tempDir.resolve("Inbox.mbox").toString();
        MboxProcessingDB db = new MboxProcessingDB();
        db.upsertFile(file, null, "Thunderbird", WORK, "root-old");
        Thread.sleep(1100); // updated_at counts whole seconds
        db.upsertFile(file, null, "Thunderbird", HOME, "root-new");

        // HOME was written about a second later, so it comes first.
        assertEquals(List.of(HOME, WORK), MboxProcessingDB.findAllPreviousDestinations(file, "Thunderbird"));
        assertTrue(MboxProcessingDB.hasPreviousMigration(file, "Thunderbird", WORK, "root-old"));
        // The root id must match too: WORK was recorded with root-old.
        assertFalse(MboxProcessingDB.hasPreviousMigration(file, "Thunderbird", WORK, "root-new"));

        // The base path as the combo puts it into the destination field.
        String base = MboxProcessingDB.extractPathBeforeCustomName(WORK);
        assertTrue(MboxProcessingDB.hasPreviousMigrationByBasePath(file, "Thunderbird", base));
        // The base comes from WORK, yet the answer is root-new from the later HOME row, so the
        // newest row sharing that base wins.
        assertEquals("root-new", MboxProcessingDB.getRootFolderIdByBasePath(file, base, "Thunderbird"));
        assertFalse(MboxProcessingDB.hasPreviousMigrationByBasePath(file, "Thunderbird", "/home/u/Other/"));
        // The same file and base under another destination type finds nothing.
        assertFalse(MboxProcessingDB.hasPreviousMigrationByBasePath(file, "Gmail", base));
    }

    @Test
    void splitsDestinationIntoCustomNameAndBasePath() {
        // The custom name is the segment before MBOX(Folder), and the base path keeps its trailing
        // slash: /home/u/Out/Work/MBOX(Folder)/a.mbox gives Work and /home/u/Out/.
        assertEquals("Work", MboxProcessingDB.extractCustomName(WORK + "/a.mbox"));
        assertEquals("/home/u/Out/", MboxProcessingDB.extractPathBeforeCustomName(WORK + "/a.mbox"));
        assertEquals("Home", MboxProcessingDB.extractCustomName(HOME));
        // A path without an MBOX(...) segment yields null for both parts.
        assertNull(MboxProcessingDB.extractCustomName("/home/u/Out/Work"));
        assertNull(MboxProcessingDB.extractPathBeforeCustomName("/home/u/Out/Work"));
    }
}
