/*
 * Checks the koth subcommands that act on an existing hill: removing it by command or by breaking
 * its block, score, last winner, cooldown resets and hologram clearing, and that data.yml keeps
 * all of it across a restart. Each test edits config.yml, feeds one scripted console session
 * through run and searches the returned log. An "as" line runs a command as that player, other
 * koth lines run it from the console, "wait" lets game time pass, and lines prefixed [to name] are
 * messages to that player. Most tests set max-time to 0, so one 1.5-second wait is enough for a
 * win.
 */
package me.BrameTro;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;

import org.junit.jupiter.api.Test;

class HillCommandsTest extends ServerTest {
    /** Alice holds hill1 and wins at once, so she is on cooldown with her holograms up. */
    static final String WON = HILL + "\nwait 1.5";

    @Test
    void breakingHillMaterialNeedsPermissionAndRemovesTheHill() throws Exception {
        configure("max-time", "0");
        // Bob stands off the hill at 5 65 5 and breaks the hill block at 0 64 0 twice, before and
        // after he gets koth.remove; only the second break goes through.
        String log = run(WON, "join Bob world 5 65 5", "break Bob 0 64 0", "perm Bob koth.remove", "break Bob 0 64 0", "koth list");
        assertTrue(log.contains("[to Bob] У вас нет прав!\n[block] Bob could not break DIAMOND_BLOCK"), log);
        assertTrue(log.contains("[to Bob] Гора hill1 удалена!\n[block] Bob broke DIAMOND_BLOCK"), log);
        // The three holograms from Alice's win are removed before the server logs the successful
        // break, so they go while the break event is handled.
        assertEquals(3, count(log.substring(0, log.indexOf("Bob broke")), " removed"), log);
        assertTrue(log.contains("Нет созданных гор"), log);
        assertFalse(Files.readString(pluginFile("data.yml")).contains("hill1"));
    }

    @Test
    void removeMakesTheKingLoseAndSaves() throws Exception {
        // A 5-second hold keeps Alice's round running, so removing the hill interrupts a king in
        // mid-countdown.
        configure("max-time", "5");
        String log = run(HILL, "join Bob world 5 65 5", "wait 1.5", "as Bob koth remove hill1", "koth remove nope",
            "koth remove hill1", "wait 1.5");
        assertTrue(log.contains("[to Bob] У вас нет прав!"), log);
        assertTrue(log.contains("Гора с таким ID не найдена!"), log);
        assertTrue(log.contains("[broadcast] Alice потерял контроль над горой hill1!"), log);
        // The newlines on both sides show the confirmation is a bare console reply on its own
        // line, not a message to a player.
        assertTrue(log.contains("\nГора hill1 удалена!\n"), log);
        // No countdown line (Время) follows the removal, though 1.5 more seconds pass, so the
        // round ended with the hill.
        assertEquals(0, count(log.substring(log.indexOf("удалена!")), "Время"), log);
        assertFalse(Files.readString(pluginFile("data.yml")).contains("hill1"));
    }

    @Test
    void scoreShowsTheHillTotal() throws Exception {
        configure("max-time", "0");
        // The console asks before and after the wait; 0 and then 50 shows one win's points counted
        // for hill1.
        String log = run(HILL, "koth score hill1", "wait 1.5", "koth score hill1", "koth score nope");
        assertTrue(log.contains("Ваш счёт на горе hill1: 0\n"), log);
        assertTrue(log.contains("Ваш счёт на горе hill1: 50\n"), log);
        assertTrue(log.contains("Гора с таким ID не найдена!"), log);
    }

    @Test
    void lastWinnerShowsTheWinnerOrNone() throws Exception {
        configure("max-time", "0");
        String log = run(HILL, "koth lastwinner hill1", "wait 1.5", "koth lastwinner hill1", "koth lastwinner nope");
        assertTrue(log.contains("Победителей еще не было!"), log);
        assertTrue(log.contains("Последний победитель на горе hill1: Alice (Очков: 50)"), log);
        assertTrue(log.contains("Гора с таким ID не найдена!"), log);
    }

    @Test
    void resetCooldownForOnePlayerOrTheWholeHill() throws Exception {
        configure("max-time", "0");
        // With one argument resetcooldown treats it as a hill id, so "nope" fails just as "Alice
        // nope" does, giving the not-found reply twice; Zed is not online and gets the
        // player-not-found reply.
        String log = run(WON, "join Bob world 5 65 5", "as Bob koth resetcooldown hill1", "koth resetcooldown Zed hill1",
            "koth resetcooldown nope", "koth resetcooldown Alice nope", "koth resetcooldown Alice hill1", "wait 1.5",
            "koth resetcooldown hill1", "wait 1.5");
        assertTrue(log.contains("[to Bob] У вас нет прав!"), log);
        assertTrue(log.contains("Игрок не найден!"), log);
        assertEquals(2, count(log, "Гора с таким ID не найдена!"), log);
        assertTrue(log.contains("Кулдаун игрока Alice сброшен!"), log);
        assertTrue(log.contains("Кулдауны всех игроков сброшены!"), log);
        // Three wins: the one from WON, one after Alice's own reset and one after the whole-hill
        // reset, each reset followed by a 1.5-second wait.
        assertEquals(3, count(log, "[broadcast] Alice победил"), log);
    }

    @Test
    void clearHologramsReportsHowManyWereRemoved() throws Exception {
        configure("max-time", "0");
        // The first console call removes the three holograms from Alice's win, and the second
        // finds none and reports 0.
        String log = run(WON, "join Bob world 5 65 5", "as Bob koth clearholograms", "koth clearholograms", "koth clearholograms");
        assertTrue(log.contains("[to Bob] У вас нет прав!"), log);
        assertTrue(log.contains(" removed\nУдалено голограмм: 3\nУдалено голограмм: 0\n"), log);
    }

    @Test
    void yamlKeepsHillsScoresWinnersAndCooldownsAcrossRestart() throws Exception {
        configure("max-time", "0");
        // The second run uses the same folder and places the block and Alice but never runs set,
        // so everything about hill1 has to come from data.yml.
        run(WON);
        String log = run(ON_HILL, "koth list", "koth score hill1", "koth lastwinner hill1", "wait 1.5");
        assertTrue(log.contains("- hill1 (world, 0, 64, 0)"), log);
        assertTrue(log.contains("Ваш счёт на горе hill1: 50"), log);
        assertTrue(log.contains("Последний победитель на горе hill1: Alice (Очков: 50)"), log);
        // The cooldown from the first run's win still holds after the restart.
        assertTrue(log.contains("[to Alice] Вы не можете участвовать еще"), log);
    }
}
