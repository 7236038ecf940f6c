package layaair.game.browser;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the LayaAir engine's bridge to the game's script, which the game's app ships. The
 * real one hands each reply to the game's JavaScript; this one prints it and keeps it, so that the
 * example and the tests can read what the game would get.
 */
public class ExportJavaFunction {
    /** Every reply so far, as "name value", oldest first. */
    public static final List<String> calls = new ArrayList<>();

    public static synchronized void CallBackToJS(Class<?> target, String name, Object value) {
        String line = name + " " + value;
        calls.add(line);
        System.out.println("CallBackToJS " + line);
    }
}
