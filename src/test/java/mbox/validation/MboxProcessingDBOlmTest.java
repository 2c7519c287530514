/*
 * Checks the OLM variants of MboxProcessingDB against OLM.db, with rows addressed by file, folder,
 * destination and root id. Before any test, setup constructs once under MBOX and then switches the
 * static sourceType. Each instance built afterwards therefore records and reads per-folder
 * counters, completion flags and previous migrations in the OLM database.
 */
package mbox.validation;

import static mbox.validation.MboxProcessingDBTest.queryInt;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.sql.SQLException;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import code.MainFrame;

/** Source type "OLM", chosen after "MBOX" in the same session: the database is OLM.db. */
class MboxProcessingDBOlmTest {
    private static final String DEST = "/out/Work/OLM(Folder)";

    @TempDir
    Path tempDir;

    @BeforeAll
    static void olmSource() {
        MainFrame.sourceType = "MBOX";
        // This instance only runs construction under MBOX before the switch that every later
        // instance sees.
        new MboxProcessingDB();
        MainFrame.sourceType = "OLM";
    }

    @Test
    void recordsProgressPerFileAndFolder() throws SQLException {
        String file = tempDir.resolve("Archive.olm").toString();
        MboxProcessingDB db = new MboxProcessingDB();
        db.upsertFileforOLM(file, "Inbox", null, "Gmail", DEST, "root");
        db.upsertFileforOLM(file, "Sent", null, "Gmail", DEST, "root");
        db.updateProgressforOLM(file, "Inbox", DEST, "root", 7);

        assertEquals(7, db.getSkipCounterforOLM(file, "Inbox", DEST, "root"));
        // Sent has a row but no progress, so it reads 0; Drafts was never upserted, so no earlier
        // migration is found.
        assertEquals(0, db.getSkipCounterforOLM(file, "Sent", DEST, "root"));
        assertTrue(MboxProcessingDB.hasPreviousMigrationforOLM(file, "Sent", "Gmail", DEST, "root"));
        assertFalse(MboxProcessingDB.hasPreviousMigrationforOLM(file, "Drafts", "Gmail", DEST, "root"));

        String completed = "SELECT is_completed FROM mbox_processing WHERE file_path = ? AND folder_path = ?";
        db.markCompletedforOLM(file, "Inbox", DEST, "root");
        assertEquals(1, queryInt("OLM.db", completed, file, "Inbox"));
        // Marking Inbox leaves Sent's flag at 0, so completion is tracked per folder.
        assertEquals(0, queryInt("OLM.db", completed, file, "Sent"));
        db.markDefaultforOLM(file, "Inbox", DEST, "root");
        assertEquals(0, queryInt("OLM.db", completed, file, "Inbox"));
    }
}
