/*
 * Runs MainFrame.main end to end on two earlier migrations of one file and checks that the
 * previous-destination combo lists them newest first. It also checks that the first entry fills
 * the destination fields and that choosing the other entry rewrites them.
 */
package code;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Frame;
import java.nio.file.Path;
import java.util.Arrays;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import mbox.validation.MboxProcessingDB;

/** Needs a display (Xvfb in .ci/run). */
class MainFrameTest {
    @TempDir
    Path tempDir;

    @Test
    void windowOffersEarlierDestinationsNewestFirst() throws Exception {
        String file = tempDir.resolve("Inbox.mbox").toString();
        MboxProcessingDB db = new MboxProcessingDB();
        db.upsertFile(file, null, "Thunderbird", "/out/Work/MBOX(Folder)", "r1");
        Thread.sleep(1100); // updated_at counts whole seconds
        db.upsertFile(file, null, "Thunderbird", "/archive/Home.sbd/MBOX(Single Files).sbd", "r2");

        // main queues the window with invokeLater, and the event queue runs tasks in order, so the
        // invokeAndWait below reads the widgets only after the frame is built.
        MainFrame.main(new String[] {"MBOX", file, "Thunderbird"});

        String[] seen = new String[6];
        SwingUtilities.invokeAndWait(() -> {
            seen[0] = MainFrame.comboBox_1.getItemAt(0);
            seen[1] = MainFrame.comboBox_1.getItemAt(1);
            seen[2] = MainFrame.tf_Destination_Location.getText();
            seen[3] = MainFrame.textField_customfolder.getText();
            MainFrame.comboBox_1.setSelectedIndex(1);
            seen[4] = MainFrame.tf_Destination_Location.getText();
            seen[5] = MainFrame.textField_customfolder.getText();
        });
        // Entries read "name | base path", and Home.sbd shows as plain Home; selecting index 1
        // splits out its name.
        assertEquals(Arrays.asList("Home | /archive/", "Work | /out/", "/archive/", "Home", "/out/", "Work"),
                Arrays.asList(seen));
        // Two destinations for one file give exactly two entries.
        assertEquals(2, MainFrame.comboBox_1.getItemCount());
        assertTrue(Arrays.stream(Frame.getFrames())
                .anyMatch(f -> f instanceof MainFrame && f.isShowing() && f.getTitle().equals("Back end")));
    }
}
