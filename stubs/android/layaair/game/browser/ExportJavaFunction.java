/*
 * Stand-in for the LayaAir engine (LayaNative Android runtime, "conch"): ExportJavaFunction, which
 * hands Java's replies to the game's JS. Here each reply is recorded in `replies` and printed to
 * standard output as "CallBackToJS <method> <value>".
 */
package layaair.game.browser;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class ExportJavaFunction {
    /** Every reply in order, each {method, value} with the value as passed. */
    public static final List<Object[]> replies = new CopyOnWriteArrayList<>();

    public static void CallBackToJS(Object cls, String method, Object value) {
        replies.add(new Object[] {method, value});
        System.out.println("CallBackToJS " + method + " " + value);
    }

    /** Safe insets left, top, right, bottom: the host's window has no display cutout. */
    public static int[] getSafeInsetRect() {
        return new int[4];
    }
}
