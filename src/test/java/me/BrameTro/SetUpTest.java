package me.BrameTro;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;

import org.junit.jupiter.api.Test;

class SetUpTest extends ServerTest {
    static final String ON_HILL = "block world 0 64 0 DIAMOND_BLOCK\njoin Alice world 0.5 65 0.5\nop Alice";

    @Test
    void enableGeneratesConfigWithCommentsAndNamesVersionAndStorage() throws Exception {
        String log = run("stop");
        assertTrue(log.contains("[KingOfTheHill] Плагин 'Царь горы' v1.0 успешно запущен!"), log);
        assertTrue(log.contains("Используемое хранилище: YAML"), log);
        assertTrue(Files.exists(pluginFile("data.yml")));
        run("stop");
        String config = Files.readString(pluginFile("config.yml"));
        assertTrue(config.startsWith("###################################################\n#           Конфигурация KingOfTheHill"), config);
        assertTrue(config.contains("  # Максимальное время удержания горы (в секундах) для победы\n  max-time: 10\n"), config);
        assertTrue(config.contains("  # Сообщение помощи\n  # Список доступных команд\n  help:\n"), config);
    }

    @Test
    void unknownStorageTypeWarnsAndUsesYaml() throws Exception {
        configure("type", "CSV");
        String log = run("stop");
        assertTrue(log.contains("[WARNING] [KingOfTheHill] Неизвестный тип хранилища 'CSV'. Использую YAML."), log);
        assertTrue(log.contains("Используемое хранилище: YAML"), log);
    }

    @Test
    void playerOnHillMaterialSetsHill() throws Exception {
        String log = run(ON_HILL, "as Alice koth set hill1", "koth list");
        assertTrue(log.contains("[to Alice] Точка KOTH hill1 установлена на блоке: DIAMOND_BLOCK"), log);
        assertTrue(log.contains("- hill1 (world, 0, 64, 0)"), log);
        assertTrue(Files.readString(pluginFile("data.yml")).contains("hill1:"));
    }

    @Test
    void setRefusals() throws Exception {
        configure("allow-set-command", "false");
        String log = run(ON_HILL, "as Alice koth set hill1",
            "koth set hill2",
            "as Alice koth set",
            "as Alice koth set hill1",
            "join Bob world 0.5 65 0.5", "as Bob koth set hill3",
            "move Alice 5.5 65 5.5", "as Alice koth set hill4",
            "gamemode Alice creative", "as Alice koth set hill5",
            "koth list");
        assertTrue(log.contains("Только игроки могут использовать эту команду!"), log);
        assertTrue(log.contains("[to Alice] ===== Царь горы ====="), log);
        assertTrue(log.contains("[to Alice] Гора с таким ID уже существует!"), log);
        assertTrue(log.contains("[to Bob] У вас нет прав!"), log);
        assertTrue(log.contains("[to Alice] Вы должны стоять на блоке DIAMOND_BLOCK!"), log);
        assertTrue(log.contains("[to Alice] Создание гор в креативе отключено в настройках!"), log);
        assertEquals(1, log.split("\n- ").length - 1, log);
    }
}
