/*
 * Stand-in for the LayaAir engine (LayaNative Android runtime, "conch"): ConchJNI, which runs a
 * script in the game's JS context. Here each script is recorded in `scripts` and printed to
 * standard output as "RunJS <script>".
 */
package layaair.game.browser;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class ConchJNI {
    public static final List<String> scripts = new CopyOnWriteArrayList<>();

    public static void RunJS(String js) {
        scripts.add(js);
        System.out.println("RunJS " + js);
    }
}
