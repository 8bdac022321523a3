/*
 * Wraps one JDBC connection, opened by the constructor and shared by all methods, with two table
 * shapes. Settings tables hold name and setting_value pairs; save tables hold id, fullpath and
 * racename rows. Table names, column names and where clauses are pasted into the SQL text, while
 * values go through prepared-statement parameters. Saves are read by position in id order, and
 * DeleteSave renumbers what is left so those positions stay 1..n without gaps.
 */
package torlalor;

import java.io.File;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

/**
 * An embedded H2 database in the application data folder; the program keeps its settings and the
 * recent-saves list (ids 1..n in the order saved) in one named "config". Callers have no try, so SQL
 * errors are logged here and the methods return 0, false or null.
 */
public class MasterDatabase {

	/**
	 * Stays null when the constructor could not connect.
	 */
	private Connection connection;

	public MasterDatabase(String name) {
		try {
			// The name is resolved to an absolute path under the application data folder, so the
			// same database is opened whatever the working directory is.
			connection = DriverManager.getConnection(
					"jdbc:h2:" + new File(AppPaths.dataDir(), name).getAbsolutePath(), "sa", "");
		} catch (SQLException ex) {
			System.out.println(ex.getMessage());
		}
	}

	public boolean DoesTableExist(String table) {
		try {
			DatabaseMetaData meta = connection.getMetaData();
			try (ResultSet rs = meta.getTables(null, null, null, new String[] { "TABLE" })) {
				while (rs.next()) {
					// Compared ignoring case because H2 stores unquoted table names in upper case,
					// so "config" is found as CONFIG.
					if (rs.getString("TABLE_NAME").equalsIgnoreCase(table)) {
						return true;
					}
				}
			}
		} catch (SQLException ex) {
			System.out.println(ex.getMessage());
		}
		return false;
	}

	/** A table of named settings. */
	public void CreateTable(String table) {
		// The table name goes straight into the statement, so it must be a plain identifier.
		// Creating a table that already exists fails, is logged and leaves that table as it was.
		execute("create table " + table + " (name varchar(255) primary key, setting_value varchar(4000))");
	}

	/** Fills a settings table with its defaults. */
	public void CreateSettings(String table) {
		try (PreparedStatement ps = connection
				.prepareStatement("insert into " + table + " (name, setting_value) values (?, ?)")) {
			// Only the version row is written here.
			ps.setString(1, "version");
			ps.setString(2, "1.13.0");
			ps.executeUpdate();
		} catch (SQLException ex) {
			System.out.println(ex.getMessage());
		}
	}

	public void CreateSaveTable(String table) {
		execute("create table " + table + " (id integer, fullpath varchar(4000), racename varchar(4000))");
	}

	public int GetNumberOfRecords(String table) {
		try (Statement st = connection.createStatement();
				ResultSet rs = st.executeQuery("select count(*) from " + table)) {
			// count(*) always yields one row; the 0 fallback only covers an empty result.
			return rs.next() ? rs.getInt(1) : 0;
		} catch (SQLException ex) {
			System.out.println(ex.getMessage());
			return 0;
		}
	}

	/** The column's value in the first row that the where clause picks, or null. */
	public String GetString(String table, String column, String whereClause) {
		// The where clause follows the table name unchanged, so it must carry its own "where". It
		// may be empty, which takes the first row in whatever order the database returns.
		try (Statement st = connection.createStatement();
				ResultSet rs = st.executeQuery("select " + column + " from " + table + " " + whereClause)) {
			return rs.next() ? rs.getString(1) : null;
		} catch (SQLException ex) {
			System.out.println(ex.getMessage());
			return null;
		}
	}

	/** The path of the index-th entry (from 0) in id order, or null. */
	public String GetSavePath(String table, int index) {
		// Index 0 is the lowest id. An index at or past the row count finds no row and returns
		// null.
		try (PreparedStatement ps = connection
				.prepareStatement("select fullpath from " + table + " order by id limit 1 offset ?")) {
			ps.setInt(1, index);
			try (ResultSet rs = ps.executeQuery()) {
				return rs.next() ? rs.getString(1) : null;
			}
		} catch (SQLException ex) {
			System.out.println(ex.getMessage());
			return null;
		}
	}

	/** Deletes the rows the where clause picks, then numbers the rest 1..n again in their order. */
	public void DeleteSave(String table, String whereClause) {
		try {
			// The renumbering below runs even when this delete fails, so it also closes gaps left
			// by earlier deletes.
			execute("delete from " + table + " " + whereClause);
			List<Integer> ids = new ArrayList<Integer>();
			try (Statement st = connection.createStatement();
					ResultSet rs = st.executeQuery("select id from " + table + " order by id")) {
				while (rs.next()) {
					ids.add(rs.getInt(1));
				}
			}
			// Ids are walked in ascending order, so each one moves down into a free slot: with 1,
			// 2, 4, 5 left, 4 becomes 3 and then 5 becomes 4. Ids already in place are not
			// updated.
			try (PreparedStatement ps = connection.prepareStatement("update " + table + " set id = ? where id = ?")) {
				for (int i = 0; i < ids.size(); i++) {
					if (ids.get(i) != i + 1) {
						ps.setInt(1, i + 1);
						ps.setInt(2, ids.get(i));
						ps.executeUpdate();
					}
				}
			}
		} catch (SQLException ex) {
			System.out.println(ex.getMessage());
		}
	}

	/**
	 * The caller picks the id. Nothing here checks that it is unused or next in line, and the
	 * position GetSavePath uses follows it.
	 */
	public void AddSave(String table, int id, String fullpath, String raceName) {
		try (PreparedStatement ps = connection
				.prepareStatement("insert into " + table + " (id, fullpath, racename) values (?, ?, ?)")) {
			ps.setInt(1, id);
			ps.setString(2, fullpath);
			ps.setString(3, raceName);
			ps.executeUpdate();
		} catch (SQLException ex) {
			System.out.println(ex.getMessage());
		}
	}

	private void execute(String sql) {
		// Used for statements without parameters; a failure is only printed.
		try (Statement st = connection.createStatement()) {
			st.executeUpdate(sql);
		} catch (SQLException ex) {
			System.out.println(ex.getMessage());
		}
	}
}
