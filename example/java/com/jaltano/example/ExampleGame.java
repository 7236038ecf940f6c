package com.jaltano.example;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The start: plays the calls in the file that -Dcalls names (example/calls.txt by default), one
 * per line, and prints every reply. Run on demand:
 * mvn -B -q test -Dtest=ExampleGame -Dcalls=example/calls.txt
 */
@RunWith(RobolectricTestRunner.class)
public class ExampleGame {
    @Test
    public void play() throws Exception {
        GamePlayer player = new GamePlayer();
        try {
            for (String line : Files.readAllLines(Paths.get(System.getProperty("calls", "example/calls.txt")), StandardCharsets.UTF_8)) {
                if (line.trim().isEmpty() || line.trim().startsWith("#")) {
                    continue;
                }
                System.out.println("> " + line.trim());
                player.play(line);
            }
            System.out.println("the server kept these reports: " + player.server.events());
        } finally {
            player.stop();
        }
    }
}
