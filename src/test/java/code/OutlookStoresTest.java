/*
 * Tests ThunderbirdProfileDetector's Windows-side helpers: store listing, the installed check,
 * default profile lookup, running a command with a time limit, and path cleaning. The registry
 * tests write lines into the file named by REGISTRY_FILE, and the store test writes a path list
 * into OUTLOOK_STORES, before checking what the detector returns.
 */
package code;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTimeoutPreemptively;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Runs on stubs/bin/reg and stubs/bin/powershell.exe, which the build puts first on PATH. */
class OutlookStoresTest {
    /**
     * Paths.get throws on a null name, so class setup fails if either variable is unset.
     */
    private static final Path REGISTRY = Paths.get(System.getenv("REGISTRY_FILE"));
    private static final Path STORES = Paths.get(System.getenv("OUTLOOK_STORES"));

    static {
        // A dialog such as "File Deleted" throws here instead of waiting for a click.
        System.setProperty("java.awt.headless", "true");
    }

    @TempDir
    Path tempDir;

    /**
     * Files.write truncates, so each call replaces the whole file; with no arguments it leaves it
     * empty.
     */
    private static void registry(String... lines) throws IOException {
        Files.write(REGISTRY, List.of(lines));
    }

    @Test
    void openPstFilesComeBackUsableAndOnceInReportedOrder() throws IOException {
        registry("HKEY_LOCAL_MACHINE\\SOFTWARE\\Microsoft\\Windows\\CurrentVersion\\App Paths\\OUTLOOK.EXE",
                "    (Default)    REG_SZ    C:\\Program Files\\Microsoft Office\\root\\Office16\\OUTLOOK.EXE");
        Path dir = Files.createDirectory(tempDir.toRealPath().resolve("M\u00fcller"));
        Path work = Files.writeString(dir.resolve("Work.pst"), "!BDN");
        Path cache = Files.writeString(dir.resolve("Cache.ost"), "!BDN");
        Path archive = Files.writeString(dir.resolve("Archive.PST"), "!BDN");
        Path empty = Files.createFile(dir.resolve("Empty.pst"));
        Files.createDirectories(dir.resolve("sub"));
        // Besides the two expected files, the list holds an .ost file, an empty .pst and a second
        // spelling of Work.pst through sub/.., so the result must drop all three and keep the
        // upper-case .PST.
        Files.write(STORES, List.of(work.toString(), cache.toString(), archive.toString(),
                empty.toString(), dir + "/sub/../Work.pst"));

        // The order follows the listed order: Work before Archive.
        assertEquals(List.of(work.toFile(), archive.toFile()),
                ThunderbirdProfileDetector.scanConfiguredProfiles());
    }

    @Test
    void outlookInstalledThroughComRegistrationAlone() throws IOException {
        // A class registration key alone must count as installed; an empty registry must not.
        registry("HKEY_CLASSES_ROOT\\Outlook.Application", "    (Default)    REG_SZ    Outlook.Application.16");
        assertTrue(ThunderbirdProfileDetector.isOutlookInstalled());

        registry();
        assertFalse(ThunderbirdProfileDetector.isOutlookInstalled());
    }

    @Test
    void defaultProfileFromTheNewestOfficeVersionThatSetsIt() throws IOException {
        // 16.0 has the key but no DefaultProfile, so the lookup must fall through to 15.0 and stop
        // before 14.0.
        registry("HKEY_CURRENT_USER\\Software\\Microsoft\\Office\\16.0\\Outlook",
                "    PSTNullFreeOnClose    REG_DWORD    0x1",
                "",
                "HKEY_CURRENT_USER\\Software\\Microsoft\\Office\\15.0\\Outlook",
                "    DefaultProfile    REG_SZ    Work Profile",
                "",
                "HKEY_CURRENT_USER\\Software\\Microsoft\\Office\\14.0\\Outlook",
                "    DefaultProfile    REG_SZ    Old Profile");
        assertEquals("Work Profile", ThunderbirdProfileDetector.detectDefaultProfileName());

        registry();
        assertEquals("Outlook", ThunderbirdProfileDetector.detectDefaultProfileName());
    }

    /**
     * The child holds its output open for 90 seconds, so this passes within 40 only if runCommand
     * stops waiting itself and keeps the line already printed.
     */
    @Test
    void commandThatNeverClosesItsOutputIsKilledAndWhatItPrintedKept() {
        // Like powershell.exe waiting on a busy Outlook: it prints, then holds its output open.
        assertEquals(List.of("partial"), assertTimeoutPreemptively(Duration.ofSeconds(40),
                () -> ThunderbirdProfileDetector.runCommand(List.of("sh", "-c", "echo partial; exec sleep 90"))));
    }

    @Test
    void cleanPathStripsQuotesBomAndZeroWidthSpaces() {
        // Input has outer spaces and quotes, a byte order mark after the opening quote, and a
        // zero-width space and space before the closing quote.
        assertEquals("C:\\Mail\\Work.pst",
                ThunderbirdProfileDetector.cleanPath(" \"\uFEFFC:\\Mail\\Work.pst\u200B \" "));
    }
}
