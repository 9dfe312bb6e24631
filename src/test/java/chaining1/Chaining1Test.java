/*
 * Runs the program's main with standard output captured and a 20-second cap. It checks that output
 * ends with "selesai" after a line of "0" plus 255 lowercase hex digits, and that no earlier line
 * starts with "0".
 */
package chaining1;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.time.Duration;
import org.junit.jupiter.api.Test;

class Chaining1Test {

    @Test
    void printsHashesUntilOneStartsWithZeroThenSelesai() {
        PrintStream out = System.out;
        ByteArrayOutputStream captured = new ByteArrayOutputStream();
        // Autoflush makes each println reach the buffer at once. The finally block restores the
        // real stream even after a timeout or a failure.
        System.setOut(new PrintStream(captured, true));
        try {
            assertTimeoutPreemptively(Duration.ofSeconds(20), () -> Chaining1.main(new String[0]));
        } finally {
            System.setOut(out);
        }
        // "\R" matches any line break, so Windows-style "\r\n" endings split the same way.
        String[] lines = captured.toString().split("\\R");
        assertEquals("selesai", lines[lines.length - 1]);
        assertTrue(lines[lines.length - 2].matches("0[0-9a-f]{255}"), lines[lines.length - 2]);
        for (int i = 0; i < lines.length - 2; i++) {
            assertFalse(lines[i].startsWith("0"), lines[i]);
        }
    }
}
