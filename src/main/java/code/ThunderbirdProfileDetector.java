/*
 * Locates mail data on the local disk for two desktop mail programs. The first part finds the
 * profile folder whose prefs.js was most recently modified under the per-OS profiles directory,
 * then returns either its local-folders path or its IMAP account folders. The second part works
 * only on Windows. It asks the other program's COM object, through PowerShell, which .pst stores
 * are open, reports missing files in dialogs, and returns the readable, de-duplicated .pst files.
 * Every registry and PowerShell query goes through runCommand, which turns failures into an empty
 * line list.
 */
package code;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.attribute.BasicFileAttributes;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.JOptionPane;

public class ThunderbirdProfileDetector {
    /**
     * Picks the profile by prefs.js timestamp rather than by any profile list, so the answer is
     * whichever profile wrote its preferences last. It returns a path string with Mail and Local
     * Folders appended, and that folder's existence is not checked.
     */
    public static String getActiveThunderbirdProfileByPrefsTimestamp() throws IOException {
        // Lower-casing lets the contains checks below match names such as "Mac OS X" or "Windows
        // 11" regardless of case; "mac" is tested before "win".
        String os = System.getProperty("os.name").toLowerCase();
        Path baseDir;

        if (os.contains("mac")) {
            baseDir = Paths.get(System.getProperty("user.home"),
                    "Library", "Thunderbird", "Profiles");
        } else if (os.contains("win")) {
            baseDir = Paths.get(System.getenv("APPDATA"),
                    "Thunderbird", "Profiles");
        } else if (os.contains("nux") || os.contains("nix")) {
            baseDir = Paths.get(System.getProperty("user.home"),
                    ".thunderbird");
        } else {
            throw new UnsupportedOperationException("Unsupported OS: " + os);
        }

        // The existence check gives a clearer message here; getImapAccounts skips it and relies on
        // listFiles returning null instead.
        if (!Files.exists(baseDir)) {
            throw new IOException("Thunderbird profiles directory not found: " + baseDir);
        }

        // listFiles returns null when baseDir is not a readable directory, so the null test below
        // covers that case as well as an empty folder.
        File[] profileDirs = baseDir.toFile().listFiles(File::isDirectory);
        if (profileDirs == null || profileDirs.length == 0) {
            throw new IOException("No Thunderbird profiles found in: " + baseDir);
        }

        File latestPrefsJs = null;
        // Starting at 0 with a strict greater-than means ties keep the first directory listed, and
        // a prefs.js whose lastModified reports 0 is never chosen.
        long latestModified = 0;

        for (File profile : profileDirs) {
            File prefs = new File(profile, "prefs.js");
            if (prefs.exists() && prefs.isFile()) {
                long lastMod = prefs.lastModified();
                // Example: prefs.js times 1000 in profile A and 2500 in profile B give
                // latestModified 2500 and pick B.
                if (lastMod > latestModified) {
                    latestModified = lastMod;
                    latestPrefsJs = prefs;
                }
            }
        }

        // Reached when no profile directory holds a regular prefs.js file.
        if (latestPrefsJs == null) {
            throw new IOException("No prefs.js file found in any profile folder.");
        }

        // Return full folder path for latest profile
        return latestPrefsJs.getParentFile().getAbsolutePath()
                + File.separator + "Mail" + File.separator + "Local Folders";
    }
    /**
     * Repeats the base-directory and newest-prefs.js selection from the method above but keeps the
     * profile folder itself. It returns the directories directly under its ImapMail folder, one
     * per IMAP account.
     */
    public static File[] getImapAccounts() throws IOException {
    	String os = System.getProperty("os.name").toLowerCase();
        Path baseDir;

        if (os.contains("mac")) {
            baseDir = Paths.get(System.getProperty("user.home"),
                    "Library", "Thunderbird", "Profiles");
        } else if (os.contains("win")) {
            baseDir = Paths.get(System.getenv("APPDATA"),
                    "Thunderbird", "Profiles");
        } else if (os.contains("nux") || os.contains("nix")) {
            baseDir = Paths.get(System.getProperty("user.home"),
                    ".thunderbird");
        } else {
            throw new UnsupportedOperationException("Unsupported OS: " + os);
        }

        // No existence check precedes this, so a missing base directory surfaces as the null
        // branch and its "No Thunderbird profiles" message.
        File[] profileDirs = baseDir.toFile().listFiles(File::isDirectory);
        if (profileDirs == null || profileDirs.length == 0) {
            throw new IOException("No Thunderbird profiles found in: " + baseDir);
        }

        // Find the latest active profile folder (by prefs.js)
        File latestProfile = null;
        long latestModified = 0;
        for (File profile : profileDirs) {
            File prefs = new File(profile, "prefs.js");
            if (prefs.exists() && prefs.isFile()) {
                long lastMod = prefs.lastModified();
                if (lastMod > latestModified) {
                    latestModified = lastMod;
                    latestProfile = profile;
                }
            }
        }

        if (latestProfile == null) {
            throw new IOException("No valid Thunderbird profile found.");
        }

        // Inside this profile, look for ImapMail folder
        File imapMailDir = new File(latestProfile, "ImapMail");
        // exists() is also true for a plain file named ImapMail; listFiles on such a file returns
        // null.
        if (!imapMailDir.exists()) {
            throw new IOException("No ImapMail directory found in profile.");
        }

        // Collect only top-level directories for each IMAP account
        File[] imapAccounts = imapMailDir.listFiles(File::isDirectory);
        // May be null if ImapMail cannot be listed as a directory, and is an empty array when it
        // holds no subfolders.
        return imapAccounts;
    }

  
	
	    /**
	     * Version keys are tried in this order by detectDefaultProfileName, so the first one
	     * holding a non-blank DefaultProfile wins.
	     */
	    private static final List<String> OFFICE_VERSIONS = Arrays.asList("16.0", "15.0", "14.0", "13.0");

	  

	    /**
	     * Pipeline: check installation, query the open stores, split them into present and missing
	     * files, show dialogs for missing ones, then resolve, filter and de-duplicate the present
	     * ones. Each early exit shows a dialog and returns a new empty list, so callers never
	     * receive null.
	     */
	    public static List<File> scanConfiguredProfiles() {
	        if (!isOutlookInstalled()) {
	        	JOptionPane.showMessageDialog(null,
	                    "Microsoft Outlook Classic is not installed on this system.",
	                    "Outlook Not Found",
	                    JOptionPane.WARNING_MESSAGE);
	        	return new ArrayList<>();
	        }
	        // LinkedHashMap keeps the stores in the order the script printed them while toKey
	        // collapses duplicates.
	        Map<String, File> unique = new LinkedHashMap<>();

	        // Detect default profile name
	        detectDefaultProfileName();

	        // Get active/opened PST store paths from Outlook runtime
	        List<String> storePaths = readPstStoresFromOutlookCom(); 
	        
	        
	        
	        // An empty list also results when PowerShell or the COM call fails, since those errors
	        // are swallowed and produce no output lines.
	        if (storePaths.isEmpty()) {
	            JOptionPane.showMessageDialog(
	                null,
	                "No PST is currently opened in Outlook.\n\nPlease open/import PST in Outlook first.",
	                "No Active PST",
	                JOptionPane.WARNING_MESSAGE
	            );
	            return new ArrayList<>();
	        }
	        if (!storePaths.isEmpty()) {

	            // Check whether the PST files are present in the system in the path where it is pointing.
	            List<String> validPaths = new ArrayList<>();
	            List<String> missingPaths = new ArrayList<>();

	            for (String path : storePaths) {
	                // Paths are cleaned again even though the script trims them, so stray quotes
	                // or invisible characters never reach File.
	                String cleanedPath = cleanPath(path);

	                if (cleanedPath.isEmpty()) {
	                    continue;
	                }

	                File file = new File(cleanedPath);

	                if (file.exists() && file.isFile()) {
	                    validPaths.add(cleanedPath);
	                } else {
	                    missingPaths.add(cleanedPath);
	                }
	            }

	            // If none of the PST files are present in the location,
	            // show an alert as all PST files deleted from local system.
	            // If one or more but not all PST files are deleted from local system,
	            // then show an alert as those PST files have been deleted.
	            if (!missingPaths.isEmpty()) {

	                // One summary dialog when every path is missing; otherwise one modal dialog
	                // per missing file, each shown before the next.
	                if (validPaths.isEmpty()) {

	                	JOptionPane.showMessageDialog(
	                            null,
	                            "All Outlook store files configured in the profile are missing or deleted from the local machine.",
	                            "No Local Files Found",
	                            JOptionPane.ERROR_MESSAGE
	                        );

	                } else {

	                    for (String missing : missingPaths) {	  	                    	
	                    	JOptionPane.showMessageDialog(
	                                null,
	                                "This particular Outlook data file is deleted or missing from its source path:\n" + missing,
	                                "File Deleted",
	                                JOptionPane.WARNING_MESSAGE
	                            );

	                    }
	                }
	            }

	            // resolveLikeFinder re-checks existence and follows links, so a path counted as
	            // valid above can still be dropped here.
	            for (String path : validPaths) {
	                File file = resolveLikeFinder(path);

	                if (file != null && isUsablePstFile(file)) {
	                    String key = toKey(file);
	                    // Example: "C:\Mail\A.pst" and "c:\mail\a.pst" give the same lower-cased
	                    // key, so only the first File is kept.
	                    if (!unique.containsKey(key)) {
	                        unique.put(key, file);
	                    }
	                }
	            }
	        }
	        return new ArrayList<>(unique.values());
	    }
	    
	    /**
	     * Runs up to three reg queries and stops at the first that prints the lower-cased target
	     * name. The order is machine-wide App Paths, per-user App Paths, then the COM class key.
	     * Off Windows, reg cannot start, runCommand returns no lines, and the result is false.
	     */
	    public static boolean isOutlookInstalled() {

	        // Check App Paths in HKLM
	        List<String> hklmOutput = runCommand(Arrays.asList(
	            "reg",
	            "query",
	            "HKLM\\SOFTWARE\\Microsoft\\Windows\\CurrentVersion\\App Paths\\OUTLOOK.EXE"
	        ));

	        for (String line : hklmOutput) {
	            if (line.toLowerCase(Locale.ENGLISH).contains("outlook.exe")) {
	                return true;
	            }
	        }

	        // Check App Paths in HKCU
	        List<String> hkcuOutput = runCommand(Arrays.asList(
	            "reg",
	            "query",
	            "HKCU\\SOFTWARE\\Microsoft\\Windows\\CurrentVersion\\App Paths\\OUTLOOK.EXE"
	        ));

	        for (String line : hkcuOutput) {
	            if (line.toLowerCase(Locale.ENGLISH).contains("outlook.exe")) {
	                return true;
	            }
	        }

	        // Check Outlook.Application COM registration
	        List<String> hkcrOutput = runCommand(Arrays.asList(
	            "reg",
	            "query",
	            "HKCR\\Outlook.Application"
	        ));

	        for (String line : hkcrOutput) {
	            if (line.toLowerCase(Locale.ENGLISH).contains("outlook.application")) {
	                return true;
	            }
	        }

	        // Also the result when every query failed or timed out, since runCommand hides those
	        // errors.
	        return false;
	    }

	
	    /**
	     * A stricter variant of the final checks in resolveLikeFinder: it also rejects zero-length
	     * files.
	     */
	    public static boolean isUsablePstFile(File file) {
	        if (file == null) return false;
	        // length() <= 0 rejects empty files, which cannot hold a usable store.
	        if (!file.exists() || !file.isFile() || !file.canRead() || file.length() <= 0) return false;

	        String name = file.getName();
	        return name != null && name.toLowerCase(Locale.ENGLISH).endsWith(".pst");
	    }

	    /**
	     * Turns a raw path into a readable regular .pst file after following links, or returns
	     * null for any failure or mismatch.
	     */
	    public static File resolveLikeFinder(String filePath) {
	        if (filePath == null) return null;

	        try {
	            String cleaned = cleanPath(filePath);
	            if (cleaned.isEmpty()) return null;

	            Path rawPath = Paths.get(cleaned);

	            // Checked before toRealPath so a missing file returns null quietly instead of
	            // falling through to the fallback.
	            if (!Files.exists(rawPath)) return null;

	            Path resolvedPath;

	            // If link resolution fails, an absolute, normalized form of the original path is
	            // used instead.
	            try {
	                resolvedPath = rawPath.toRealPath(); // resolves symlinks/aliases
	            } catch (Exception ignore) {
	                resolvedPath = rawPath.toAbsolutePath().normalize();
	            }

	            // The attributes are read from the resolved target, so a link pointing at a
	            // directory is rejected.
	            BasicFileAttributes attrs = Files.readAttributes(resolvedPath, BasicFileAttributes.class);

	            if (!attrs.isRegularFile()) {
	                return null;
	            }

	            String name = resolvedPath.getFileName() == null
	                    ? ""
	                    : resolvedPath.getFileName().toString().toLowerCase(Locale.ENGLISH);

	            // The extension test uses the resolved name, so a link named x.pst pointing to a
	            // differently named file is rejected.
	            if (!name.endsWith(".pst")) {
	                return null;
	            }

	            File file = resolvedPath.toFile();

	            if (!file.exists() || !file.isFile() || !file.canRead()) {
	                return null;
	            }

	            return file;

	        } catch (Exception ex) {
	        	ex.printStackTrace() ;
	            // Any I/O or security error is printed and treated as "not usable".
	            return null;
	        }
	    }

	    /**
	     * Returns "" for null, so callers can test isEmpty() without a null check.
	     */
	    public static String cleanPath(String value) {
	        if (value == null) return "";

	        String path = value.trim();

	        // The length test keeps a lone quote character from being treated as a quoted pair.
	        // Example: `  "C:\a.pst" ` becomes C:\a.pst.
	        if (path.startsWith("\"") && path.endsWith("\"") && path.length() > 1) {
	            path = path.substring(1, path.length() - 1).trim();
	        }

	        // Byte-order marks and zero-width spaces can appear in process output and would make
	        // an otherwise valid path fail to open.
	        path = path.replace("\uFEFF", "");
	        path = path.replace("\u200B", "");
	        path = path.trim();

	        return path;
	    }

	    /**
	     * Uses the canonical path so links and relative forms of one file collapse to one key.
	     * Lower-casing also merges paths that differ only in case.
	     */
	    public static String toKey(File file) {
	        try {
	            return file.getCanonicalPath().toLowerCase(Locale.ENGLISH);
	        } catch (Exception ex) {
	            // The fallback keeps a key available when canonicalisation throws, at the cost of
	            // not resolving links.
	            return file.getAbsolutePath().toLowerCase(Locale.ENGLISH);
	        }
	    }

	    /**
	     * Reads .pst paths from per-user registry profiles instead of the running application. For
	     * each listed version it searches profile keys recursively for names matching the fixed
	     * identifier. Each subkey's first named value is decoded as UTF-16 with trailing NULs
	     * trimmed. Only when that value is absent is the second named value decoded with the
	     * system default encoding. The messaging-subsystem profiles key is then searched with the
	     * first value name only.
	     */
	    private List<String> readPstStoresFromRegistry() {
	        List<String> result = new ArrayList<>();

	        String script =
	            "$ErrorActionPreference='SilentlyContinue';" +
	            "[Console]::OutputEncoding=[System.Text.Encoding]::UTF8;" +
	            "$paths = @();" +
	            "$versions = @('16.0', '15.0', '14.0', '13.0');" +
	            "foreach ($ver in $versions) {" +
	            "  $baseKey = 'HKCU:\\Software\\Microsoft\\Office\\' + $ver + '\\Outlook\\Profiles';" +
	            "  if (Test-Path $baseKey) {" +
	            "    $keys = Get-ChildItem -Path $baseKey -Recurse -ErrorAction SilentlyContinue | Where-Object { $_.Name -match '9375CFF0413111d3B88A00104B2A6676' };" +
	            "    foreach ($key in $keys) {" +
	            "      $subkeys = Get-ChildItem -Path $key.PSPath -ErrorAction SilentlyContinue;" +
	            "      foreach ($subkey in $subkeys) {" +
	            "        $val = Get-ItemProperty -Path $subkey.PSPath -Name '001f6700' -ErrorAction SilentlyContinue;" +
	            "        if ($val -ne $null -and $val.'001f6700' -ne $null) {" +
	            "          $bytes = $val.'001f6700';" +
	            "          try {" +
	            "            $path = [System.Text.Encoding]::Unicode.GetString($bytes).TrimEnd([char]0);" +
	            "            if ($path.ToLower().EndsWith('.pst') -and $paths -notcontains $path) {" +
	            "              $paths += $path;" +
	            "              Write-Output $path.Trim();" +
	            "            }" +
	            "          } catch {}" +
	            "        } else {" +
	            "          $valAscii = Get-ItemProperty -Path $subkey.PSPath -Name '001e6700' -ErrorAction SilentlyContinue;" +
	            "          if ($valAscii -ne $null -and $valAscii.'001e6700' -ne $null) {" +
	            "            $bytes = $valAscii.'001e6700';" +
	            "            try {" +
	            "              $path = [System.Text.Encoding]::Default.GetString($bytes).TrimEnd([char]0);" +
	            "              if ($path.ToLower().EndsWith('.pst') -and $paths -notcontains $path) {" +
	            "                $paths += $path;" +
	            "                Write-Output $path.Trim();" +
	            "              }" +
	            "            } catch {}" +
	            "          }" +
	            "        }" +
	            "      }" +
	            "    }" +
	            "  }" +
	            "}" +
	            "$wmsKey = 'HKCU:\\Software\\Microsoft\\Windows NT\\CurrentVersion\\Windows Messaging Subsystem\\Profiles';" +
	            "if (Test-Path $wmsKey) {" +
	            "  $keys = Get-ChildItem -Path $wmsKey -Recurse -ErrorAction SilentlyContinue | Where-Object { $_.Name -match '9375CFF0413111d3B88A00104B2A6676' };" +
	            "  foreach ($key in $keys) {" +
	            "    $subkeys = Get-ChildItem -Path $key.PSPath -ErrorAction SilentlyContinue;" +
	            "    foreach ($subkey in $subkeys) {" +
	            "      $val = Get-ItemProperty -Path $subkey.PSPath -Name '001f6700' -ErrorAction SilentlyContinue;" +
	            "      if ($val -ne $null -and $val.'001f6700' -ne $null) {" +
	            "        $bytes = $val.'001f6700';" +
	            "        try {" +
	            "          $path = [System.Text.Encoding]::Unicode.GetString($bytes).TrimEnd([char]0);" +
	            "          if ($path.ToLower().EndsWith('.pst') -and $paths -notcontains $path) {" +
	            "            $paths += $path;" +
	            "            Write-Output $path.Trim();" +
	            "          }" +
	            "        } catch {}" +
	            "      }" +
	            "    }" +
	            "  }" +
	            "}";

	        // -NoProfile keeps user profile scripts from adding lines to the output that this
	        // method parses.
	        List<String> lines = runCommand(Arrays.asList(
	            "powershell.exe",
	            "-NoProfile",
	            "-ExecutionPolicy",
	            "Bypass",
	            "-Command",
	            script
	        ));

	        // The script removes duplicates only within one run; here each line is cleaned again
	        // and re-filtered by extension.
	        for (String line : lines) {
	            String value = cleanPath(line);
	            if (!value.isEmpty() && value.toLowerCase(Locale.ENGLISH).endsWith(".pst")) {
	                result.add(value);
	            }
	        }

	        return result;
	    }

	    /**
	     * The script creates the COM application object and prints each store's FilePath ending in
	     * .pst, resolved to a provider path when possible. Its finally block releases both COM
	     * objects and forces garbage collection. All errors are silenced, so any failure yields an
	     * empty list rather than an exception.
	     */
	    public static List<String> readPstStoresFromOutlookCom() {
	    	List<String> result = new ArrayList<>();

	        String script =
	            "$ErrorActionPreference='SilentlyContinue';" +
	            "[Console]::OutputEncoding=[System.Text.Encoding]::UTF8;" +

	            "$outlook = $null;$session = $null;" +

	            "try {" +
	            " $outlook = New-Object -ComObject Outlook.Application;" +
	            " $session = $outlook.Session;" +

	            " foreach ($store in $session.Stores) {" +
	            "   $path = '';" +

	            "   try { $path = $store.FilePath } catch {};" +

	            "   if (-not [string]::IsNullOrWhiteSpace($path) -and $path.ToLower().EndsWith('.pst')) {" +
	            "     $resolved = $path;" +

	            "     try { $resolved = (Resolve-Path -LiteralPath $path).ProviderPath } catch {};" +

	            "     if (-not [string]::IsNullOrWhiteSpace($resolved)) {" +
	            "       Write-Output $resolved.Trim();" +
	            "     }" +
	            "   }" +
	            " }" +
	            "} catch {}" +

	            " finally {" +
	            " try { if ($session -ne $null) { [void][System.Runtime.InteropServices.Marshal]::ReleaseComObject($session) } } catch {};" +
	            " try { if ($outlook -ne $null) { [void][System.Runtime.InteropServices.Marshal]::ReleaseComObject($outlook) } } catch {};" +
	            " [GC]::Collect(); [GC]::WaitForPendingFinalizers();" +
	            "}";

	        // The script forces UTF-8 console output, matching the UTF-8 reader in runCommand, so
	        // non-ASCII path characters survive.
	        List<String> lines = runCommand(Arrays.asList(
	            "powershell.exe",
	            "-NoProfile",
	            "-ExecutionPolicy",
	            "Bypass",
	            "-Command",
	            script
	        ));

	        // Empty lines and any non-.pst output are dropped.
	        for (String line : lines) {
	            String value = cleanPath(line);

	            if (!value.isEmpty() && value.toLowerCase(Locale.ENGLISH).endsWith(".pst")) {
	                result.add(value);
	            }
	        }

	        return result;
	    }

	    /**
	     * Returns the first non-blank DefaultProfile across the versioned keys, then tries the
	     * messaging-subsystem key, and otherwise returns a fixed fallback name. It never returns
	     * null or blank.
	     */
	    public static String detectDefaultProfileName() {
	        for (String version : OFFICE_VERSIONS) {
	            String key = "HKCU\\Software\\Microsoft\\Office\\" + version + "\\Outlook";
	            String value = queryRegistryValue(key, "DefaultProfile");
	            if (value != null && !value.trim().isEmpty()) {
	                return value.trim();
	            }
	        }

	        // Only consulted when none of the versioned keys held a value.
	        String alt = queryRegistryValue(
	            "HKCU\\Software\\Microsoft\\Windows NT\\CurrentVersion\\Windows Messaging Subsystem\\Profiles",
	            "DefaultProfile"
	        );

	        if (alt != null && !alt.trim().isEmpty()) {
	            return alt.trim();
	        }

	        return "Outlook";
	    }

	    /**
	     * Returns the data column of the first output line naming valueName, or "" when there is
	     * no match or the query fails; it never returns null.
	     */
	    public static String queryRegistryValue(String key, String valueName) {
	        List<String> output = runCommand(Arrays.asList(
	            "reg",
	            "query",
	            key,
	            "/v",
	            valueName
	        ));

	        // Quoting valueName makes regex characters in it literal. Example: "    DefaultProfile
	        // REG_SZ    Main" captures "Main".
	        Pattern pattern = Pattern.compile("\\s+" + Pattern.quote(valueName) + "\\s+REG_\\S+\\s+(.+)$");

	        for (String line : output) {
	            Matcher matcher = pattern.matcher(line);
	            if (matcher.find()) {
	                return matcher.group(1).trim();
	            }
	        }

	        return "";
	    }

	    /**
	     * Runs a command and returns every output line read before it ended or was killed; on any
	     * exception it returns whatever was collected, possibly nothing.
	     */
	    public static List<String> runCommand(List<String> command) {
	        List<String> lines = new ArrayList<>();
	        Process process = null;

	        try {
	            ProcessBuilder builder = new ProcessBuilder(command);
	            // Merging stderr into stdout lets one reader drain both, so the child cannot block
	            // on a full error pipe and error text appears in the returned lines.
	            builder.redirectErrorStream(true);
	            process = builder.start();

	            // The child is killed 15 seconds after it starts, which also ends the read below
	            // when it never closes its output. PowerShell is told to print UTF-8.
	            CompletableFuture.delayedExecutor(15, TimeUnit.SECONDS).execute(process::destroyForcibly);
	            try (BufferedReader reader = new BufferedReader(
	                    new InputStreamReader(process.getInputStream(), StandardCharsets.UTF_8))) {
	                String line;
	                while ((line = reader.readLine()) != null) {
	                    lines.add(line);
	                }
	            }

	            // Reading ends only at end of stream, so by now the process has usually exited.
	            // The second 15-second wait covers a child that closed its output but kept
	            // running.
	            boolean finished = process.waitFor(15, TimeUnit.SECONDS);
	            if (!finished) {
	                process.destroyForcibly();
	            }
	        } catch (Exception ex) {
	        	// Start failures, such as a missing executable off Windows, are printed here and
	        	// leave the list empty.
	        	ex.printStackTrace() ;
	        }

	        return lines;
	    }
   }
