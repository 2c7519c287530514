/*
 * Tracks, in a SQLite table named mbox_processing, which source file went to which destination and
 * root folder, how many messages were already processed (skip_counter) and whether the run
 * finished (is_completed). Each database method opens its own connection through dbUrl(), which
 * picks the database file from MainFrame.sourceType and AllData.messageboxtitle at call time, so
 * reads and writes follow whatever source type is current. The constructor creates the table; for
 * any sourceType other than MBOX it adds a folder_path column to the unique key, and the "forOLM"
 * variants bind that column while the others do not. Two path helpers split a stored destination
 * into a custom folder name and its base folder, which loadPreviousDestinationsIntoCombo pushes
 * into MainFrame's combo box and text fields. Failures are printed and logged, and the method then
 * returns a default (null, an empty list, 0 or false) instead of throwing.
 */
package mbox.validation;

import activation.AllData;

import code.Logger;
import code.MainFrame;

import java.io.File;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

public class MboxProcessingDB {
    /**
     * Static and reassigned on every dbUrl() call, so they always hold the path and URL of the
     * most recent call, shared by all instances.
     */
    private static String DB_PATH;
    private static String DB_URL;

    /**
     * Returns a jdbc:sqlite URL. Example: sourceType "OLM" gives
     * <home>/Documents/<messageboxtitle>/OLM.db, "PST or OST" gives "PST or OST.db", and MBOX or
     * any other value gives mbox.db. The match ignores case but the file name uses sourceType as
     * written, so "olm" yields olm.db. MainFrame.sourceType must be non-null, since
     * equalsIgnoreCase is called on it.
     */
    private static String dbUrl() {
        // Build path: user.home/Documents/messageboxtitle
        String documentsPath = System.getProperty("user.home") + File.separator + "Documents";
        // The folder is named by AllData.messageboxtitle under the user's Documents folder. This
        // runs at each call, so the database file follows the sourceType in effect at that
        // moment.
        File logDir = new File(documentsPath, AllData.messageboxtitle);

        // Auto-create folder if missing
        if (!logDir.exists()) {
            // SQLite creates the .db file on first connect but not its parent folders, so the
            // folder has to exist before DriverManager.getConnection runs.
            logDir.mkdirs();
        }

        // OLM and PST/OST sources get their own database file, everything else uses mbox.db
        if (MainFrame.sourceType.equalsIgnoreCase("OLM") || MainFrame.sourceType.equalsIgnoreCase("PST or OST")){
        	DB_PATH = logDir + File.separator + MainFrame.sourceType + ".db";
 	    	DB_URL = "jdbc:sqlite:" + DB_PATH;
        	
        }
        
        else {
            DB_PATH = logDir + File.separator + "mbox.db";
            DB_URL = "jdbc:sqlite:" + DB_PATH;
        	
        }
        
        return DB_URL;
    }

    /**
     * Building an instance ensures the table exists in the database that dbUrl() selects at this
     * moment; loadPreviousDestinationsIntoCombo relies on this.
     */
    public MboxProcessingDB() {
        createTable();
    }

    /**
     * Chooses the schema by sourceType: MBOX keys rows on (file_path, destination_path,
     * root_folder_id); every other type adds a NOT NULL folder_path and includes it in the key.
     */
    private void createTable() {
		 if (MainFrame.sourceType.equalsIgnoreCase("MBOX")) {
		        String sql = "	CREATE TABLE IF NOT EXISTS mbox_processing (\n" +
		                "    id INTEGER PRIMARY KEY AUTOINCREMENT,\n" +
		                "    file_path TEXT NOT NULL,\n" +
		                "    file_created_at TEXT,\n" +
		                "    skip_counter INTEGER DEFAULT 0,\n" +
		                "    is_completed INTEGER DEFAULT 0,\n" +
		                "    destination_type TEXT,\n" +
		                "    destination_path TEXT,\n" +
		                "    root_folder_id TEXT,\n" +
		                "    updated_at TEXT DEFAULT CURRENT_TIMESTAMP,\n" +
		                "    UNIQUE(file_path, destination_path, root_folder_id)\n" +
		                ");\n\n\n";


		        try (Connection conn = DriverManager.getConnection(dbUrl());
		             Statement stmt = conn.createStatement()) {
		            // IF NOT EXISTS makes repeated construction harmless, but it also leaves an
		            // existing table unchanged, so editing the column list here does not alter
		            // database files already on disk.
		            stmt.execute(sql);
		        
		        } catch (Exception e) {
		            // Failures are only printed; construction still completes and later queries
		            // against a missing table go to their own catch blocks.
		            e.printStackTrace();
		        }
		    }
		 
		 else {
		        // Because folder_path is NOT NULL here, inserts into this table must go through
		        // upsertFileforOLM; upsertFile supplies no folder_path and its conflict target
		        // names only three columns.
		        String sql = "	CREATE TABLE IF NOT EXISTS mbox_processing (\n" +
		                "    id INTEGER PRIMARY KEY AUTOINCREMENT,\n" +
		                "    file_path TEXT NOT NULL,\n" +
		                "    folder_path TEXT NOT NULL,\n" +
		                "    file_created_at TEXT,\n" +
		                "    skip_counter INTEGER DEFAULT 0,\n" +
		                "    is_completed INTEGER DEFAULT 0,\n" +
		                "    destination_type TEXT,\n" +
		                "    destination_path TEXT,\n" +
		                "    root_folder_id TEXT,\n" +
		                "    updated_at TEXT DEFAULT CURRENT_TIMESTAMP,\n" +
		                "    UNIQUE(file_path,folder_path, destination_path, root_folder_id)\n" +
		                ");\n\n\n";


		        try (Connection conn = DriverManager.getConnection(dbUrl());
		             Statement stmt = conn.createStatement()) {
		            stmt.execute(sql);
		        
		        } catch (Exception e) {
		            e.printStackTrace();
		        }
			 
		 }
		 
           
    }
    
    /**
     * Returns the root_folder_id of the most recently updated row for this file and destination
     * type whose destination_path starts with baseDestinationPath, or null when none matches or
     * the query fails. Example: base "/out/" matches "/out/Backup" and "/out/Backup2" alike.
     */
    public static String getRootFolderIdByBasePath(
            String filePath,
            String baseDestinationPath,
            String destinationType
    ) {

        // With ORDER BY updated_at DESC and LIMIT 1 only the newest row counts; updated_at is
        // CURRENT_TIMESTAMP text with one-second resolution, so the order of rows written in the
        // same second is not fixed.
        String sql = """
            SELECT root_folder_id
            FROM mbox_processing
            WHERE file_path = ?
              AND destination_type = ?
              AND destination_path LIKE ?
            ORDER BY updated_at DESC
            LIMIT 1;
        """;

        try (Connection conn = DriverManager.getConnection(dbUrl());
             PreparedStatement ps = conn.prepareStatement(sql)) {

            ps.setString(1, filePath);
            ps.setString(2, destinationType);
            // In SQLite LIKE, '%' and '_' inside the base path also act as wildcards, and by
            // default matching ignores case for ASCII letters.
            ps.setString(3, baseDestinationPath + "%");  // base + suffix allowed

            ResultSet rs = ps.executeQuery();
            if (rs.next()) {
                return rs.getString("root_folder_id");
            }

        } catch (Exception e) {
			// Writes a short line to stderr, the full stack trace to Logger, then the trace to
			// stderr again; control then falls through to the null return.
			System.err.println("⚠️ Error reading message: " + e.getMessage());
			StringWriter sw = new StringWriter();
			PrintWriter pw = new PrintWriter(sw);
			e.printStackTrace(pw);
			String fullStackTrace = sw.toString();
			Logger.log(fullStackTrace);
			e.printStackTrace();
		}

        return null;
    }

	/**
	 * Lists every destination_path stored for this file and destination type, newest first. The
	 * same path can appear more than once when it was used with different root_folder_id (or
	 * folder_path) values. Returns an empty list when nothing matches or the query fails.
	 */
	public static List<String> findAllPreviousDestinations(String filePath, String destinationType) {
	    List<String> destinations = new ArrayList<>();

	    String sql = """
	        SELECT destination_path
	        FROM mbox_processing
	        WHERE file_path = ?
	          AND destination_type = ?
	        ORDER BY updated_at DESC
	    """;

	    try (Connection conn = DriverManager.getConnection(dbUrl());
	         PreparedStatement ps = conn.prepareStatement(sql)) {
	        ps.setString(1, filePath);
	        ps.setString(2, destinationType);

	        ResultSet rs = ps.executeQuery();

	        while (rs.next()) {
	            destinations.add(rs.getString("destination_path"));
	        }
	    } catch (Exception e) {
			System.err.println("⚠️ Error reading message: " + e.getMessage());
			StringWriter sw = new StringWriter();
			PrintWriter pw = new PrintWriter(sw);
			e.printStackTrace(pw);
			String fullStackTrace = sw.toString();
			Logger.log(fullStackTrace);
			e.printStackTrace();
		}

	    return destinations;
	}
	
	
	/**
	 * Returns the path segment just before the first segment that equals, ignoring case,
	 * sourceType + "(Single Files)", "(Folder)" or "(Single Files).sbd", without any ".sbd"
	 * suffix. Example with sourceType "MBOX": "C:\out\Backup.sbd\MBOX(Folder)\x" splits into [C:,
	 * out, Backup.sbd, MBOX(Folder), x] and yields "Backup". Returns null when no segment matches.
	 */
	public static String extractCustomName(String fullPath) {
	    if (fullPath == null) return null;

	    // Only backslashes are rewritten, so one split on "/" handles both Windows and Unix input.
	    fullPath = fullPath.replace("\\", "/"); // Normalize Windows path

	    String[] parts = fullPath.split("/");
	    for (int i = 0; i < parts.length; i++) {
	        if (parts[i].equalsIgnoreCase(MainFrame.sourceType + "(Single Files)") ||
	            parts[i].equalsIgnoreCase(MainFrame.sourceType + "(Folder)")||parts[i].equalsIgnoreCase(MainFrame.sourceType + "(Single Files).sbd")) {
	            // A marker in the very first segment has no segment before it; it is passed over
	            // and the search continues with later segments.
	            if (i > 0) {
	                String value = parts[i - 1];

	                // Remove ".sbd" if present (case-insensitive)
	                if (value.toLowerCase().endsWith(".sbd")) {
	                    // Removes exactly the four characters of ".sbd"; the check above ignores
	                    // case, so ".SBD" is removed as well.
	                    value = value.substring(0, value.length() - 4);
	                }

	                return value;
	            }
	        }
	    }

	    return null; // if not found
	}
	
	/**
	 * Returns the segments before the custom-name segment, joined with the platform separator and
	 * ending in one. Example on Unix: "/out/Backup/MBOX(Folder)/x" splits into ["", out, Backup,
	 * MBOX(Folder), x], the marker is at i = 3, j runs 0..1 and builds "/out", then the trailing
	 * "/" gives "/out/". Returns null in the same cases as extractCustomName.
	 */
	public static String extractPathBeforeCustomName(String fullPath) {
	    if (fullPath == null) return null;

	    fullPath = fullPath.replace("\\", "/");

	    String[] parts = fullPath.split("/");

	    for (int i = 0; i < parts.length; i++) {
	        if (parts[i].equalsIgnoreCase(MainFrame.sourceType + "(Single Files)") ||
	            parts[i].equalsIgnoreCase(MainFrame.sourceType + "(Folder)")||parts[i].equalsIgnoreCase(MainFrame.sourceType + "(Single Files).sbd")) {

	            if (i > 0) { 
	                StringBuilder sb = new StringBuilder();

	                // An absolute Unix path splits with an empty first segment, so the join below
	                // keeps its root; Windows paths keep their drive letter as the first segment.
	                // Join every segment before the custom name folder
	                for (int j = 0; j < i - 1; j++) {
	                        // File.separator is used for the join, so a path stored with "/" comes
	                        // back with "\" when running on Windows.
	                        sb.append(parts[j]);
	                        if (j < i - 2) {
	                            sb.append(File.separator);
	                        }
	                }

	                String result = sb.toString();

	                // This guarantees a trailing separator so callers can append a folder name
	                // directly. When i == 1 the loop adds nothing, and the result is just the
	                // separator.
	                if (!result.endsWith(File.separator)) {
	                    result += File.separator;
	                }

	                return result;
	            }
	        }
	    }

	    return null;
	}

    
	/**
	 * Rebuilds the destination combo from MainFrame.previousDestinations, which must be non-null,
	 * and fills the base-path and custom-name fields from the first entry. The map it stores in
	 * MainFrame.previousDestinationMap goes from each combo label to its base path, in the order
	 * the combo shows.
	 */
	public void loadPreviousDestinationsIntoCombo() {

		// Clear previous items
		MainFrame.comboBox_1.removeAllItems();

		// Make sure the table exists
		new MboxProcessingDB();

		// Fill comboBox AND map
		LinkedHashMap<String, String> uniqueDestinations = new LinkedHashMap<>();

		// Paths without a recognized marker segment give null from the helpers and are left out,
		// so they never appear in the combo.
		for (String dest : MainFrame.previousDestinations) {

			String displayName = extractCustomName(dest); // label for user
			String basePath = extractPathBeforeCustomName(dest); // base path for checks + saving

			if (displayName == null || basePath == null)
				continue;

			// The label includes the base path, so the same custom name under two base folders
			// gives two entries, while paths that differ only after the marker collapse. Example:
			// "/out/Backup/MBOX(Folder)/a" and ".../b" both become "Backup | /out/".
			String key = displayName + " | " + basePath;
			// putIfAbsent keeps the first occurrence, and LinkedHashMap keeps insertion order, so
			// the first qualifying path in previousDestinations becomes both the first item and
			// the preselected one.
			uniqueDestinations.putIfAbsent(key, basePath);
		}

		for (String name : uniqueDestinations.keySet()) {
			MainFrame.comboBox_1.addItem(name);
		}

		if (!uniqueDestinations.isEmpty()) {

			String firstKey = uniqueDestinations.keySet().iterator().next();
			// Splits on the first bar and trims to recover the custom name; a custom name that
			// itself contains "|" comes back cut at its first bar.
			String displayName = firstKey.split("\\|")[0].trim();

			MainFrame.tf_Destination_Location.setText(uniqueDestinations.get(firstKey)); // base path
			MainFrame.textField_customfolder.setText(displayName); // editable name
		}

		// Store map
		MainFrame.previousDestinationMap = uniqueDestinations;
	}



    /**
     * Inserts a row or, when (file_path, destination_path, root_folder_id) already exists,
     * refreshes file_created_at, destination_type and updated_at. skip_counter and is_completed
     * are not touched on conflict, so a repeat run keeps its progress. The conflict target matches
     * only the MBOX table's unique key. SQLite treats NULLs as distinct in UNIQUE, so a null
     * rootFolderId never conflicts and each call adds a new row.
     */
    public void upsertFile(
            String filePath,
            String createdAt,
            String destType,
            String destPath,
            String rootFolderId
    ) {
        String sql = """
            INSERT INTO mbox_processing
            (file_path, file_created_at, destination_type, destination_path, root_folder_id, updated_at)
            VALUES (?, ?, ?, ?, ?, CURRENT_TIMESTAMP)

            ON CONFLICT(file_path, destination_path, root_folder_id)
            DO UPDATE SET
                file_created_at  = excluded.file_created_at,
                destination_type = excluded.destination_type,
                updated_at       = CURRENT_TIMESTAMP;
        """;

        try (Connection conn = DriverManager.getConnection(dbUrl());
             PreparedStatement ps = conn.prepareStatement(sql)) {

            ps.setString(1, filePath);
            ps.setString(2, createdAt);
            ps.setString(3, destType);
            ps.setString(4, destPath);
            ps.setString(5, rootFolderId);

            ps.executeUpdate();

        } catch (Exception e) {
			System.err.println("⚠️ Error reading message: " + e.getMessage());
			StringWriter sw = new StringWriter();
			PrintWriter pw = new PrintWriter(sw);
			e.printStackTrace(pw);
			String fullStackTrace = sw.toString();
			Logger.log(fullStackTrace);
			e.printStackTrace();
		}
    }
    
    /**
     * Same upsert as upsertFile with folder_path added, matching the four-column unique key of the
     * non-MBOX table; progress columns are kept on conflict.
     */
    public void upsertFileforOLM(
            String filePath,String folderPath,
            String createdAt,
            String destType,
            String destPath,
            String rootFolderId
    ) {
        String sql = """
            INSERT INTO mbox_processing
            (file_path,folder_path, file_created_at, destination_type, destination_path, root_folder_id, updated_at)
            VALUES (?,?, ?, ?, ?, ?, CURRENT_TIMESTAMP)

            ON CONFLICT(file_path, folder_path,destination_path, root_folder_id)
            DO UPDATE SET
                file_created_at  = excluded.file_created_at,
                destination_type = excluded.destination_type,
                updated_at       = CURRENT_TIMESTAMP;
        """;

        try (Connection conn = DriverManager.getConnection(dbUrl());
             PreparedStatement ps = conn.prepareStatement(sql)) {

            ps.setString(1, filePath);
            ps.setString(2, folderPath);
            ps.setString(3, createdAt);
            ps.setString(4, destType);
            ps.setString(5, destPath);
            ps.setString(6, rootFolderId);

            ps.executeUpdate();

        } catch (Exception e) {
			System.err.println("⚠️ Error reading message: " + e.getMessage());
			StringWriter sw = new StringWriter();
			PrintWriter pw = new PrintWriter(sw);
			e.printStackTrace(pw);
			String fullStackTrace = sw.toString();
			Logger.log(fullStackTrace);
			e.printStackTrace();
		}
    }
    
    /**
     * Returns skip_counter for the exact row, or 0 when no row matches or the query fails, so "not
     * started" and "nothing found" look the same to callers.
     */
    public int getSkipCounterforOLM(
            String filePath,
            String folderPath,
            String destinationPath,
            String rootFolderId
    ) {
        String sql = """
            SELECT skip_counter
            FROM mbox_processing
            WHERE file_path = ?
              AND destination_path = ?
              AND root_folder_id = ? AND folder_path = ?;
        """;

        try (Connection conn = DriverManager.getConnection(dbUrl());
             PreparedStatement ps = conn.prepareStatement(sql)) {

            // Bind order follows the placeholders in the SQL, which differs from the parameter
            // order: folderPath goes into the fourth slot.
            ps.setString(1, filePath);
            ps.setString(2, destinationPath);
            ps.setString(3, rootFolderId);
            ps.setString(4, folderPath);

            ResultSet rs = ps.executeQuery();
            if (rs.next()) {
                return rs.getInt("skip_counter");
            }

        } catch (Exception e) {
			System.err.println("⚠️ Error reading message: " + e.getMessage());
			StringWriter sw = new StringWriter();
			PrintWriter pw = new PrintWriter(sw);
			e.printStackTrace(pw);
			String fullStackTrace = sw.toString();
			Logger.log(fullStackTrace);
			e.printStackTrace();
		}
        return 0;
    }


    /**
     * Returns skip_counter for the exact three-key row, or 0. Equality with NULL is never true in
     * SQL, so a null argument matches no row and yields 0.
     */
    public int getSkipCounter(
            String filePath,
            String destinationPath,
            String rootFolderId
    ) {
        String sql = """
            SELECT skip_counter
            FROM mbox_processing
            WHERE file_path = ?
              AND destination_path = ?
              AND root_folder_id = ?;
        """;

        try (Connection conn = DriverManager.getConnection(dbUrl());
             PreparedStatement ps = conn.prepareStatement(sql)) {

            ps.setString(1, filePath);
            ps.setString(2, destinationPath);
            ps.setString(3, rootFolderId);

            ResultSet rs = ps.executeQuery();
            if (rs.next()) {
                return rs.getInt("skip_counter");
            }

        } catch (Exception e) {
			System.err.println("⚠️ Error reading message: " + e.getMessage());
			StringWriter sw = new StringWriter();
			PrintWriter pw = new PrintWriter(sw);
			e.printStackTrace(pw);
			String fullStackTrace = sw.toString();
			Logger.log(fullStackTrace);
			e.printStackTrace();
		}
        return 0;
    }

    
    /**
     * True only when a row matches all five values exactly; false when none does or the query
     * fails.
     */
    public static boolean hasPreviousMigrationforOLM(
            String filePath,String folderPath,
            String destinationType,
            String destinationPath,
            String rootFolderId
  
    ) {
        String sql = """
            SELECT 1
            FROM mbox_processing
            WHERE file_path = ? AND folder_path = ?
              AND destination_type = ?
              AND destination_path = ?
              AND root_folder_id = ?
            LIMIT 1;
        """;

        try (Connection conn = DriverManager.getConnection(dbUrl());
             PreparedStatement ps = conn.prepareStatement(sql)) {

            ps.setString(1, filePath);
            ps.setString(2, folderPath);
            ps.setString(3, destinationType);
            ps.setString(4, destinationPath);
            ps.setString(5, rootFolderId);

            return ps.executeQuery().next();

        } catch (Exception e) {
			System.err.println("⚠️ Error reading message: " + e.getMessage());
			StringWriter sw = new StringWriter();
			PrintWriter pw = new PrintWriter(sw);
			e.printStackTrace(pw);
			String fullStackTrace = sw.toString();
			Logger.log(fullStackTrace);
			e.printStackTrace();
		}
        return false;
    }
    
    /**
     * True only when a row matches file, destination type, exact destination path and root folder;
     * folder_path is not checked.
     */
    public static boolean hasPreviousMigration(
            String filePath,
            String destinationType,
            String destinationPath,
            String rootFolderId
    ) {
        String sql = """
            SELECT 1
            FROM mbox_processing
            WHERE file_path = ?
              AND destination_type = ?
              AND destination_path = ?
              AND root_folder_id = ?
            LIMIT 1;
        """;

        try (Connection conn = DriverManager.getConnection(dbUrl());
             PreparedStatement ps = conn.prepareStatement(sql)) {

            ps.setString(1, filePath);
            ps.setString(2, destinationType);
            ps.setString(3, destinationPath);
            ps.setString(4, rootFolderId);

            return ps.executeQuery().next();

        } catch (Exception e) {
			System.err.println("⚠️ Error reading message: " + e.getMessage());
			StringWriter sw = new StringWriter();
			PrintWriter pw = new PrintWriter(sw);
			e.printStackTrace(pw);
			String fullStackTrace = sw.toString();
			Logger.log(fullStackTrace);
			e.printStackTrace();
		}
        return false;
    }
    
    /**
     * Prefix test like getRootFolderIdByBasePath, ignoring root_folder_id: any earlier migration
     * of this file and type into a path under the base folder returns true.
     */
    public static boolean hasPreviousMigrationByBasePath(
            String filePath,
            String destinationType,
            String baseDestinationPath
    ) {

        String sql = """
            SELECT 1
            FROM mbox_processing
            WHERE file_path = ?
              AND destination_type = ?
              AND destination_path LIKE ?
            LIMIT 1;
        """;

        try (Connection conn = DriverManager.getConnection(dbUrl());
             PreparedStatement ps = conn.prepareStatement(sql)) {

            ps.setString(1, filePath);
            ps.setString(2, destinationType);
            ps.setString(3, baseDestinationPath + "%");  // base + suffix allowed

            return ps.executeQuery().next();

        } catch (Exception e) {
			System.err.println("⚠️ Error reading message: " + e.getMessage());
			StringWriter sw = new StringWriter();
			PrintWriter pw = new PrintWriter(sw);
			e.printStackTrace(pw);
			String fullStackTrace = sw.toString();
			Logger.log(fullStackTrace);
			e.printStackTrace();
		}

        return false;
    }


    /**
     * Stores processedCount as the new skip_counter, replacing rather than adding to it. With no
     * matching row the UPDATE changes nothing, so the row must first be created through
     * upsertFile. On the non-MBOX table it updates every row sharing these three keys across all
     * folder_path values.
     */
    public void updateProgress(
            String filePath,
            String destinationPath,
            String rootFolderId,
            int processedCount
    ) {
        String sql = """
            UPDATE mbox_processing
            SET skip_counter = ?,
                updated_at = CURRENT_TIMESTAMP
            WHERE file_path = ?
              AND destination_path = ?
              AND root_folder_id = ?;
        """;

        try (Connection conn = DriverManager.getConnection(dbUrl());
             PreparedStatement ps = conn.prepareStatement(sql)) {

            ps.setInt(1, processedCount);
            ps.setString(2, filePath);
            ps.setString(3, destinationPath);
            ps.setString(4, rootFolderId);

            ps.executeUpdate();

        } catch (Exception e) {
			System.err.println("⚠️ Error reading message: " + e.getMessage());
			StringWriter sw = new StringWriter();
			PrintWriter pw = new PrintWriter(sw);
			e.printStackTrace(pw);
			String fullStackTrace = sw.toString();
			Logger.log(fullStackTrace);
			e.printStackTrace();
		}
    }
    
    /**
     * Same as updateProgress but limited to one folder_path; also a no-op when upsertFileforOLM
     * has not created the row.
     */
    public void updateProgressforOLM(
            String filePath,String folderPath,
            String destinationPath,
            String rootFolderId,
            int processedCount
    ) {
        String sql = """
            UPDATE mbox_processing
            SET skip_counter = ?,
                updated_at = CURRENT_TIMESTAMP
            WHERE file_path = ? AND folder_path = ?
              AND destination_path = ?
              AND root_folder_id = ?;
        """;

        try (Connection conn = DriverManager.getConnection(dbUrl());
             PreparedStatement ps = conn.prepareStatement(sql)) {

            ps.setInt(1, processedCount);
            ps.setString(2, filePath);
            ps.setString(3, folderPath);
            ps.setString(4, destinationPath);
            ps.setString(5, rootFolderId);

            ps.executeUpdate();

        } catch (Exception e) {
			System.err.println("⚠️ Error reading message: " + e.getMessage());
			StringWriter sw = new StringWriter();
			PrintWriter pw = new PrintWriter(sw);
			e.printStackTrace(pw);
			String fullStackTrace = sw.toString();
			Logger.log(fullStackTrace);
			e.printStackTrace();
		}
    }


    /**
     * Sets is_completed to 1 and refreshes updated_at for every row with these three keys; no row
     * means no change.
     */
    public void markCompleted(
            String filePath,
            String destinationPath,
            String rootFolderId
    ) {
        String sql = """
            UPDATE mbox_processing
            SET is_completed = 1,
                updated_at = CURRENT_TIMESTAMP
            WHERE file_path = ?
              AND destination_path = ?
              AND root_folder_id = ?;
        """;

        try (Connection conn = DriverManager.getConnection(dbUrl());
             PreparedStatement ps = conn.prepareStatement(sql)) {

            ps.setString(1, filePath);
            ps.setString(2, destinationPath);
            ps.setString(3, rootFolderId);

            ps.executeUpdate();

        } catch (Exception e) {
			System.err.println("⚠️ Error reading message: " + e.getMessage());
			StringWriter sw = new StringWriter();
			PrintWriter pw = new PrintWriter(sw);
			e.printStackTrace(pw);
			String fullStackTrace = sw.toString();
			Logger.log(fullStackTrace);
			e.printStackTrace();
		}
    }
    
    /**
     * Sets is_completed to 1 for the single row that also matches folderPath.
     */
    public void markCompletedforOLM(
            String filePath,String folderPath,
            String destinationPath,
            String rootFolderId
    ) {
        String sql = """
            UPDATE mbox_processing
            SET is_completed = 1,
                updated_at = CURRENT_TIMESTAMP
            WHERE file_path = ? AND folder_path = ?
              AND destination_path = ?
              AND root_folder_id = ?;
        """;

        try (Connection conn = DriverManager.getConnection(dbUrl());
             PreparedStatement ps = conn.prepareStatement(sql)) {

            ps.setString(1, filePath);
            ps.setString(2, folderPath);
            ps.setString(3, destinationPath);
            ps.setString(4, rootFolderId);

            ps.executeUpdate();

        } catch (Exception e) {
			System.err.println("⚠️ Error reading message: " + e.getMessage());
			StringWriter sw = new StringWriter();
			PrintWriter pw = new PrintWriter(sw);
			e.printStackTrace(pw);
			String fullStackTrace = sw.toString();
			Logger.log(fullStackTrace);
			e.printStackTrace();
		}
    }

    
    /**
     * Sets is_completed back to 0 and leaves skip_counter as it is, so a resumed run still skips
     * the messages already counted.
     */
    public void markDefault(
            String filePath,
            String destinationPath,
            String rootFolderId
    ) {
        String sql = """
            UPDATE mbox_processing
            SET is_completed = 0,
                updated_at = CURRENT_TIMESTAMP
            WHERE file_path = ?
              AND destination_path = ?
              AND root_folder_id = ?;
        """;

        try (Connection conn = DriverManager.getConnection(dbUrl());
             PreparedStatement ps = conn.prepareStatement(sql)) {

            ps.setString(1, filePath);
            ps.setString(2, destinationPath);
            ps.setString(3, rootFolderId);

            ps.executeUpdate();

        } catch (Exception e) {
			System.err.println("⚠️ Error reading message: " + e.getMessage());
			StringWriter sw = new StringWriter();
			PrintWriter pw = new PrintWriter(sw);
			e.printStackTrace(pw);
			String fullStackTrace = sw.toString();
			Logger.log(fullStackTrace);
			e.printStackTrace();
		}
    }
    
    /**
     * Resets is_completed to 0 for the row that also matches folderPath; skip_counter is
     * unchanged.
     */
    public void markDefaultforOLM(
            String filePath,String folderPath,
            String destinationPath,
            String rootFolderId
    ) {
        String sql = """
            UPDATE mbox_processing
            SET is_completed = 0,
                updated_at = CURRENT_TIMESTAMP
            WHERE file_path = ? AND folder_path = ?
              AND destination_path = ?
              AND root_folder_id = ?;
        """;

        try (Connection conn = DriverManager.getConnection(dbUrl());
             PreparedStatement ps = conn.prepareStatement(sql)) {

            ps.setString(1, filePath);
            ps.setString(2, folderPath);
            ps.setString(3, destinationPath);
            ps.setString(4, rootFolderId);

            ps.executeUpdate();

        } catch (Exception e) {
			System.err.println("⚠️ Error reading message: " + e.getMessage());
			StringWriter sw = new StringWriter();
			PrintWriter pw = new PrintWriter(sw);
			e.printStackTrace(pw);
			String fullStackTrace = sw.toString();
			Logger.log(fullStackTrace);
			e.printStackTrace();
		}
    }


    /**
     * True if any row exists for this file path, whatever its destination or root folder; false
     * when none does or the query fails.
     */
    public boolean exists(String filePath) {
        String sql = "SELECT 1 FROM mbox_processing WHERE file_path = ?";

        try (Connection conn = DriverManager.getConnection(dbUrl());
             PreparedStatement ps = conn.prepareStatement(sql)) {

            ps.setString(1, filePath);
            return ps.executeQuery().next();

        } catch (Exception e) {
			System.err.println("⚠️ Error reading message: " + e.getMessage());
			StringWriter sw = new StringWriter();
			PrintWriter pw = new PrintWriter(sw);
			e.printStackTrace(pw);
			String fullStackTrace = sw.toString();
			Logger.log(fullStackTrace);
			e.printStackTrace();
		}
        return false;
    }
}
