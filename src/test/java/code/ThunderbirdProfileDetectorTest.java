/*
 * Tests how ThunderbirdProfileDetector picks a profile under user.home/.thunderbird: the profile
 * whose prefs.js was modified last wins and folders without prefs.js are ignored. From that
 * profile it returns the Local Folders path and the IMAP account folders. A missing .thunderbird
 * folder must raise an IOException that names it.
 */
package code;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ThunderbirdProfileDetectorTest {
    @TempDir
    Path home;

    /**
     * Runs before each test, so each lookup sees only that test's empty temp folder as home.
     */
    @BeforeEach
    void pointUserHomeAtTempDir() {
        System.setProperty("user.home", home.toString());
    }

    /**
     * Builds a profile folder with a minimal prefs.js and forces its modification time; the
     * assertion fails the test if the file system refuses the time.
     */
    private Path profile(String name, long prefsModified) throws IOException {
        Path dir = Files.createDirectories(home.resolve(".thunderbird").resolve(name));
        Files.writeString(dir.resolve("prefs.js"), "user_pref(\"mail.root\", \"\");");
        assertTrue(dir.resolve("prefs.js").toFile().setLastModified(prefsModified));
        return dir;
    }

    @Test
    void localFoldersOfTheProfileWithTheNewestPrefs() throws IOException {
        profile("a.old", 1_000_000_000_000L);
        Path newest = profile("b.default", 1_700_000_000_000L);
        profile("c.older", 1_100_000_000_000L);
        // This folder has no prefs.js, so it must not be chosen even though its name sorts last.
        Files.createDirectories(home.resolve(".thunderbird").resolve("d.noprefs"));

        assertEquals(newest + File.separator + "Mail" + File.separator + "Local Folders",
                ThunderbirdProfileDetector.getActiveThunderbirdProfileByPrefsTimestamp());
    }

    @Test
    void imapAccountsOfTheNewestProfileSkipPlainFiles() throws IOException {
        Files.createDirectories(profile("a.old", 1_000_000_000_000L).resolve("ImapMail/imap.old.net"));
        Path imapMail = profile("b.default", 1_700_000_000_000L).resolve("ImapMail");
        Files.createDirectories(imapMail.resolve("imap.example.com"));
        Files.createDirectories(imapMail.resolve("mail.work.org"));
        // The .msf file is a plain file and must be skipped, as must the account under the older
        // profile.
        Files.writeString(imapMail.resolve("imap.example.com.msf"), "");

        // Sorted because the order of the returned array is not asserted.
        String[] names = Arrays.stream(ThunderbirdProfileDetector.getImapAccounts())
                .map(File::getName).sorted().toArray(String[]::new);
        assertArrayEquals(new String[] {"imap.example.com", "mail.work.org"}, names);
    }

    @Test
    void missingProfilesFolderGivesIOException() {
        IOException e = assertThrows(IOException.class,
                ThunderbirdProfileDetector::getActiveThunderbirdProfileByPrefsTimestamp);
        assertTrue(e.getMessage().contains(".thunderbird"));
    }
}
