/*
 * Plays whole rounds on one hill and checks in the log what players would see and what gets saved.
 * It covers capture, the countdown, a win with its effects and holograms, and losing by stepping
 * off, quitting or having the block replaced. It also covers growing cooldowns, the creative-mode
 * ban and holograms removed by expiry or shutdown. Each test tunes config.yml, scripts a session
 * on top of HILL and often compares positions of lines in the log to check their order.
 */
package me.BrameTro;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;

import org.junit.jupiter.api.Test;

class RoundTest extends ServerTest {
    @Test
    void kingHoldsThroughCountdownAndWins() throws Exception {
        // A 3-second hold inside a 5-second wait runs the round to its end. The loop requires Time
        // lines for 3, 2, 1 and 0 in that order, starting from -1 so that a missing line, whose
        // index is -1, fails.
        configure("max-time", "3");
        String log = run(HILL, "wait 5");
        assertTrue(log.contains("[broadcast] Alice захватил гору hill1! Удерживайте 3 сек"), log);
        int previous = -1;
        for (String second : new String[] {"3", "2", "1", "0"}) {
            int at = log.indexOf("[broadcast] Время: " + second + " сек");
            assertTrue(at > previous, log);
            previous = at;
        }
        assertEquals(3, count(log, "[sound] block.note_block.hat"), log);
        assertEquals(3, count(log, "[particle] FLAME x5"), log);
        assertTrue(log.contains("[broadcast] Alice победил на горе hill1! +50 очков (Всего: 50)"), log);
        // Three armor stands appear at x 0.5, the middle of block 0, and one of them is named
        // after the winner.
        assertEquals(3, count(log, " spawned at world 0.5, "), log);
        assertTrue(log.contains(" named Alice\n"), log);
        assertTrue(log.contains("[velocity] Alice 0.00, 1.00, -1.00"), log);
        assertTrue(log.contains("[sound to Alice] entity.ender_dragon.flap"), log);
        assertTrue(log.contains("[to Alice] Вы не можете участвовать еще"), log);
        String data = Files.readString(pluginFile("data.yml"));
        assertTrue(data.contains("name: Alice") && data.contains("wins: 1"), data);
    }

    @Test
    void kingWhoStepsOffLosesAndNewcomerTakesOver() throws Exception {
        configure("max-time", "5");
        // Bob joins on the hill's centre after Alice, and moving Alice to 3.5 65 3.5 then takes
        // her off the hill.
        String log = run(HILL, "join Bob world 0.5 65 0.5", "wait 2", "move Alice 3.5 65 3.5", "wait 1.5");
        int lost = log.indexOf("[broadcast] Alice потерял контроль над горой hill1!");
        assertTrue(lost > log.indexOf("Alice захватил"), log);
        // The sound plays where Alice now stands and the flames one block above it (y 66.0); both
        // are searched for only after the loss line.
        assertTrue(log.indexOf("[sound] entity.enderman.scream at world 3.5, 65.0, 3.5", lost) > 0, log);
        assertTrue(log.indexOf("[particle] FLAME x5 at world 3.5, 66.0, 3.5", lost) > 0, log);
        assertTrue(log.indexOf("[velocity] Alice 0.00, 0.00, 0.00", lost) > 0, log);
        int bob = log.indexOf("[broadcast] Bob захватил гору hill1! Удерживайте 5 сек");
        assertTrue(bob > lost, log);
        assertTrue(log.indexOf("[broadcast] Время: 5 сек", bob) > bob, log);
        // Only one capture comes before Alice's loss, so Bob standing on the hill did not take it
        // while she was king.
        assertEquals(1, count(log.substring(0, lost), "захватил"), log);
    }

    @Test
    void kingWhoQuitsOnTheHillLoses() throws Exception {
        configure("max-time", "2");
        // Alice leaves after 1 second of a 2-second hold, and no win follows in the 3 seconds
        // after.
        String log = run(HILL, "wait 1", "quit Alice", "wait 3");
        assertTrue(log.indexOf("[broadcast] Alice потерял контроль над горой hill1!") > log.indexOf("Alice left the game"), log);
        assertEquals(0, count(log, "победил"), log);
    }

    @Test
    void eachFurtherWinAddsToTheCooldown() throws Exception {
        configure("max-time", "0", "winner-cooldown", "2", "cooldown-increase-per-win", "3");
        String log = run(HILL, "wait 5.5");
        int second = log.indexOf("(Всего: 100)");
        assertTrue(second > log.indexOf("(Всего: 50)"), log);
        String first = log.substring(0, second);
        // Before the second win the refusals read only 0 or 1 seconds left under the 2-second
        // cooldown. After it, readings of 2 to 4 seconds show a longer cooldown.
        assertTrue(first.matches("(?s).*\\[to Alice\\] Вы не можете участвовать еще [01] сек!.*") && !first.matches("(?s).*еще [2-9] сек.*"), log);
        assertTrue(log.substring(second).matches("(?s).*еще [234] сек!.*"), log);
        assertEquals(0, count(log.substring(second), "захватил"), log);
        assertTrue(Files.readString(pluginFile("data.yml")).contains("wins: 2"));
    }

    @Test
    void creativePlayerCannotCapture() throws Exception {
        String log = run(HILL, "gamemode Alice creative", "wait 1.5");
        assertTrue(log.contains("[to Alice] В креативе нельзя захватывать горы"), log);
        assertEquals(0, count(log, "захватил"), log);
    }

    @Test
    void replacedHillBlockEndsRoundAndKingStillWins() throws Exception {
        // With the default hold of 10 seconds (the max-time SetUpTest finds in the generated
        // config), only 2 seconds have passed when the block is replaced, so the win comes without
        // any Time: 0 line.
        String log = run(HILL, "wait 2", "block world 0 64 0 STONE", "wait 1.5");
        int destroyed = log.indexOf("[broadcast] Блок 'Царь горы' уничтожен!");
        assertTrue(destroyed > 0, log);
        assertTrue(log.indexOf("[broadcast] Alice победил на горе hill1! +50 очков (Всего: 50)") > destroyed, log);
        assertEquals(0, count(log, "Время: 0 сек"), log);
    }

    @Test
    void hologramDisappearsAfterItsDuration() throws Exception {
        configure("max-time", "0", "duration", "1");
        String log = run(HILL, "wait 3");
        // With a 1-second hologram duration, all three holograms are removed during the 3-second
        // wait, before the server starts stopping.
        assertEquals(3, count(log.substring(0, log.indexOf("Stopping")), " removed"), log);
    }

    @Test
    void stopRemovesHologramsAndSaves() throws Exception {
        configure("max-time", "0");
        String log = run(HILL, "wait 1.5");
        // Only lines after Disabling are counted, so these are removals done by shutting the
        // plug-in down.
        assertEquals(3, count(log.substring(log.indexOf("Disabling")), " removed"), log);
        assertTrue(log.contains("[INFO] [KingOfTheHill] Удалено голограмм: 3 из гор, 0 из мира"), log);
        assertTrue(Files.readString(pluginFile("data.yml")).contains("name: Alice"));
    }
}
