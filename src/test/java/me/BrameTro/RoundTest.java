package me.BrameTro;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.util.regex.Pattern;

import org.junit.jupiter.api.Test;

class RoundTest extends ServerTest {
    static final String HILL = SetUpTest.ON_HILL + "\nas Alice koth set hill1";

    static int count(String log, String text) {
        return log.split(Pattern.quote(text), -1).length - 1;
    }

    @Test
    void kingHoldsThroughCountdownAndWins() throws Exception {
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
        assertEquals(3, count(log, " spawned at world 0.5, "), log);
        assertTrue(log.contains(" named Alice\n"), log);
        assertTrue(log.contains("[velocity] Alice 0.00, 1.00, -1.00"), log);
        assertTrue(log.contains("[sound to Alice] entity.ender_dragon.flap"), log);
        assertTrue(log.contains("[to Alice] Вы не можете участвовать еще"), log);
        String data = Files.readString(pluginFile("data.yml"));
        assertTrue(data.contains("name: Alice") && data.contains("wins: 1"), data);
    }
}
