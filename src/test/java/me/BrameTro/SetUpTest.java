/*
 * Checks start-up and the commands that create or list hills: generating config.yml with its
 * comments, the storage choice, each refusal of koth set, the help text, the list format and
 * reload. Like the other suites it drives scripted console sessions and reads the log and the
 * plug-in's files. The reload test also edits config.yml between enabling the plug-in and the
 * first command.
 */
package me.BrameTro;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;

import org.junit.jupiter.api.Test;

class SetUpTest extends ServerTest {
    @Test
    void enableGeneratesConfigWithCommentsAndNamesVersionAndStorage() throws Exception {
        // A start that does nothing but stop generates config.yml and data.yml. The second start
        // below shows the comments are still there after the file has been read again.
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
        // Alice's first set succeeds. Each later attempt meets one refusal in turn: console
        // sender, missing id, duplicate id, a non-operator, standing off the block, and creative
        // mode with allow-set-command false.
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
        // There is only one list entry, hill1, so none of the refused attempts created a hill.
        assertEquals(1, log.split("\n- ").length - 1, log);
    }

    @Test
    void helpForNoOrUnknownSubcommandAndForCommandsWithoutId() throws Exception {
        // Each of these six lines gets help: no subcommand, an unknown one, and four commands that
        // need an id but were given none.
        String log = run("koth", "koth foo", "koth remove", "koth score", "koth lastwinner", "koth resetcooldown");
        assertEquals(6, count(log, "\n===== Царь горы =====\n/koth set <id> - Установить точку\n"), log);
        // No raw &6 after a bracket is left, so the colour codes in the help were translated.
        assertEquals(0, count(log, "[&6"), log);
    }

    @Test
    void listShowsHillsWithBlockCoordinatesOrNone() throws Exception {
        // Alice at -2.5 71.2 12.9 floors to block -3 71 12, so she stands on the block at -3 70
        // 12, and that is what the list shows. Truncating instead of flooring would have given -2
        // for x.
        String log = run("koth list", ON_HILL, "as Alice koth set hill1",
            "block world -3 70 12 DIAMOND_BLOCK", "move Alice -2.5 71.2 12.9", "as Alice koth set top", "koth list");
        assertTrue(log.contains("Нет созданных гор\n"), log);
        assertTrue(log.contains("===== Список гор =====\n"), log);
        assertTrue(log.contains("- hill1 (world, 0, 64, 0)\n") && log.contains("- top (world, -3, 70, 12)\n"), log);
    }

    @Test
    void reloadAppliesChangedConfig() throws Exception {
        // The config is edited after enable but before any console line, so the first score query
        // still uses the old not-found text until reload. Bob's first reload comes before he joins
        // and only logs that it cannot run; once he has joined he is refused. The checked
        // exception is wrapped because Runnable cannot throw it.
        String log = runAfterEnable(() -> {
            try {
                configure("hill-not-found", "'&cНет такой горы'", "hill-material", "gold_block");
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        }, "koth score none", "as Bob koth reload", ON_HILL, "join Bob world 9 65 9", "as Bob koth reload",
            "koth reload", "koth score none", "as Alice koth set hill1");
        assertTrue(log.contains("Гора с таким ID не найдена!\n"), log);
        assertTrue(log.contains("[to Bob] У вас нет прав!"), log);
        // The reply after reload is the new message, with no colour code left in the log.
        assertTrue(log.contains("Конфиг перезагружен!\nНет такой горы\n"), log);
        // The lower-case gold_block from the config is reported as GOLD_BLOCK, and Alice, standing
        // on diamond, is now refused.
        assertTrue(log.contains("[to Alice] Вы должны стоять на блоке GOLD_BLOCK!"), log);
    }
}
