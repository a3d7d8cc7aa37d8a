package database;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.sql.Statement;

import utils.Utils;

/**
 * Opens connections to the SQLite file at Utils.DATABASE_PATH. The first call of a run creates
 * the folder when missing and the tables from schema.sql when they are not there yet.
 */
public class DbConn {

    private static boolean schemaDone = false;

    public static Connection connect() throws SQLException {
        if (!schemaDone) {
            Utils.DATABASE_PATH.getParentFile().mkdirs();
        }
        Connection conn = DriverManager.getConnection("jdbc:sqlite:" + Utils.DATABASE_PATH.getAbsolutePath());
        if (!schemaDone) {
            try (InputStream in = DbConn.class.getResourceAsStream("/schema.sql");
                    Statement stmt = conn.createStatement()) {
                // The file is split at every ";", so no statement may hold a semicolon inside it.
                // Every statement runs once per program run and must cope with tables that already
                // exist.
                for (String sql : new String(in.readAllBytes(), StandardCharsets.UTF_8).split(";")) {
                    if (!sql.isBlank()) {
                        stmt.executeUpdate(sql);
                    }
                }
                // Set only after every statement ran, so a failed run retries the whole schema on
                // the next connect.
                schemaDone = true;
            } catch (IOException ex) {
                conn.close();
                throw new SQLException(ex);
            }
        }
        return conn;
    }
}
