/*
 * Truncates each table listed for the connection's current schema through one JDBC statement, with
 * foreign key checks turned off around the loop so that the order of tables cannot make a truncate
 * fail.
 */
package com.fenvidor.focus.server;

import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

import org.springframework.jdbc.core.JdbcTemplate;

/**
 * Empties every table of the test database, so each test starts from no rows.
 */
public class DatabaseCleaner {

	public static void clean(JdbcTemplate jdbcTemplate) {
		jdbcTemplate.execute((Statement statement) -> {
			// Names are gathered first because running another query on this Statement would close
			// its open ResultSet.
			List<String> tables = new ArrayList<>();
			try (ResultSet resultSet = statement.executeQuery("SELECT table_name FROM information_schema.tables WHERE table_schema = DATABASE()")) {
				while (resultSet.next()) {
					tables.add(resultSet.getString(1));
				}
			}
			statement.execute("SET FOREIGN_KEY_CHECKS = 0");
			for (String table : tables) {
				statement.execute("TRUNCATE TABLE `" + table + "`");
			}
			statement.execute("SET FOREIGN_KEY_CHECKS = 1");
			return null;
		});
	}

}
