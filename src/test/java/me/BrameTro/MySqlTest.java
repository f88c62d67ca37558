/*
 * Runs the plug-in with MySQL storage and checks with direct SQL that a win lands in koth_hills
 * and koth_cooldowns, survives a restart and is deleted along with the hill. It also checks that a
 * failed connection falls back to YAML. query is the helper that reads or changes those tables.
 */
package me.BrameTro;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;

import org.junit.jupiter.api.Test;

/** Runs against the MariaDB on localhost:3306 that .ci/run provides, with the generated config's defaults. */
class MySqlTest extends ServerTest {
    /**
     * Runs one statement. A SELECT returns every column of every row joined by single spaces and
     * trimmed; any other statement returns an empty string. Two rows of (hill1, 1) would give
     * "hill1 1 hill1 1", and an SQL NULL is appended as the text null.
     */
    static String query(String sql) throws Exception {
        try (Connection connection = DriverManager.getConnection("jdbc:mysql://localhost:3306/koth", "user", "password");
             Statement statement = connection.createStatement()) {
            if (!sql.startsWith("SELECT")) {
                statement.executeUpdate(sql);
                return "";
            }
            ResultSet rows = statement.executeQuery(sql);
            StringBuilder result = new StringBuilder();
            while (rows.next()) {
                for (int column = 1; column <= rows.getMetaData().getColumnCount(); column++) {
                    result.append(rows.getString(column)).append(' ');
                }
            }
            return result.toString().trim();
        }
    }

    @Test
    void mysqlKeepsHillsScoresWinnersAndCooldownsAcrossRestart() throws Exception {
        // Dropping both tables first keeps rows from an earlier run out of the exact-match checks
        // below.
        query("DROP TABLE IF EXISTS koth_cooldowns, koth_hills");
        configure("type", "MYSQL", "max-time", "0");
        String log = run(HILL, "wait 1.5");
        assertTrue(log.contains("Используемое хранилище: MYSQL"), log);
        assertEquals("hill1 world 0.0 64.0 0.0 Alice 50 50", query("SELECT * FROM koth_hills"));
        assertEquals("hill1 1", query("SELECT hill_id, win_count FROM koth_cooldowns"));

        log = run(ON_HILL, "koth score hill1", "koth lastwinner hill1", "wait 1.5", "koth reload", "koth remove hill1");
        assertTrue(log.contains("Ваш счёт на горе hill1: 50"), log);
        assertTrue(log.contains("Последний победитель на горе hill1: Alice (Очков: 50)"), log);
        assertTrue(log.contains("[to Alice] Вы не можете участвовать еще"), log);
        assertTrue(log.contains("Конфиг перезагружен!\n"), log);
        // Both counts are 0 after remove, so removing the hill also deletes its cooldown row, and
        // the reload before it left MySQL in use.
        assertEquals("0 0", query("SELECT (SELECT COUNT(*) FROM koth_hills), (SELECT COUNT(*) FROM koth_cooldowns)"));
        assertFalse(Files.readString(pluginFile("data.yml")).contains("hill1"));
    }

    @Test
    void failedConnectionFallsBackToYaml() throws Exception {
        // Port 1 makes the connection fail, so the test expects a SEVERE line and YAML storage.
        configure("type", "MYSQL", "port", "1");
        String log = run(HILL);
        assertTrue(log.contains("[SEVERE] [KingOfTheHill] Не удалось подключиться к MySQL. Использую YAML."), log);
        assertTrue(log.contains("Используемое хранилище: YAML"), log);
        assertTrue(Files.readString(pluginFile("data.yml")).contains("hill1:"));
    }
}
