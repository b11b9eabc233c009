/*
 * Stand-in for the Android device and the LayaAir engine's side of the game (the start command,
 * ./start): starts the backend stand-in before the app's Application (App), launches
 * com.lanvarex.cp.MainActivity under Robolectric on a phone's portrait screen (360x800 dp) and
 * reads lines from standard input. "<JSBdg method> [argument]" calls that method of
 * com.lanvarex.ducall.JSBdg as the engine hands a JS call over; "screen" lists the top window's views
 * (a check box's state as [x] or [ ]; then, each after its place, those of the windows above it that
 * take no focus, such as a float ball), "type <id> <text>", "click <id>", "click <id> <x> <y>" (a tap
 * at that point of the view), "drag <id> <dx> <dy>", "back" act on them (a view may be named by its
 * text or class too, a link in a text by its text; a click on a view that reads touches itself is a tap),
 * "js <name>.<method> [argument]" calls the JS interface of that name of a web view in the top window
 * as its page would (the WebView here runs no page), "rotate" turns the device between portrait and
 * landscape, "shot <file.png> [id]" draws the top window (or that view alone). A toast the app shows
 * prints as "toast <text>". After each line the main looper runs until the app is idle (its clock
 * follows real time). Activities the app starts in its own package are launched; the session ends at
 * the end of input or when the last activity finishes.
 */
package stub.host;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.WindowManagerGlobal;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import com.lib.csmaster.sdk.CSMasterApplication;

import stub.backend.Backend;

public final class Start {
    public static void main(String[] args) {
        Result result = new JUnitCore().run(Session.class);
        for (Failure failure : result.getFailures()) {
            System.err.println(failure.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    /** The app's own Application, created once the backend stand-in listens, as the servers are there before a device's app starts. */
    public static class App extends CSMasterApplication {
        @Override
        public void onCreate() {
            Backend.start();
            super.onCreate();
        }
    }

    @RunWith(RobolectricTestRunner.class)
    @Config(application = App.class, qualifiers = "w360dp-h800dp-port")
    public static class Session {
        private static final String END = new String("end of input");
        private final BlockingQueue<String> lines = new LinkedBlockingQueue<>();
        private final Deque<ActivityController<? extends Activity>> activities = new ArrayDeque<>();
        private Thread reader;
        private long clock = System.nanoTime();
        private int toasts;

        @Test
        public void run() throws Exception {
            launch(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                    .setClassName(RuntimeEnvironment.getApplication(), "com.lanvarex.cp.MainActivity"));
            reader = new Thread(() -> {
                try (BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8))) {
                    for (String line; (line = in.readLine()) != null; ) {
                        lines.add(line);
                    }
                } catch (Exception ignored) {
                }
                lines.add(END);
            }, "stdin");
            reader.setDaemon(true);
            reader.start();
            settle();
            while (!activities.isEmpty()) {
                String line = lines.poll(20, TimeUnit.MILLISECONDS);
                if (line == END) {
                    return;
                }
                if (line != null && !line.isBlank()) {
                    command(line.trim());
                    settle();
                } else {
                    pump();
                }
            }
        }

        private void command(String line) throws Exception {
            int space = line.indexOf(' ');
            String word = space < 0 ? line : line.substring(0, space);
            String arg = space < 0 ? "" : line.substring(space + 1).trim();
            switch (word) {
                case "screen":
                    for (View window : reached()) {
                        if (window != top()) {
                            WindowManager.LayoutParams at = (WindowManager.LayoutParams) window.getLayoutParams();
                            System.out.println("window at " + at.x + "," + at.y);
                        }
                        list(window, 0);
                    }
                    break;
                case "back":
                    top().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
                    top().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
                    break;
                case "shot":
                    String[] shot = arg.split(" ", 2);
                    View drawn = shot.length == 2 ? find(shot[1]) : top();
                    if (drawn == null) {
                        System.out.println("? no view " + shot[1]);
                    } else {
                        shot(drawn, shot[0]);
                    }
                    break;
                case "type":
                    int end = arg.indexOf(' ') < 0 ? arg.length() : arg.indexOf(' ');
                    View field = find(arg.substring(0, end));
                    if (field instanceof TextView) {
                        // The next line replaces the field's whole content in one setText call, so
                        // a text watcher sees a single change, unlike typing on a device, where
                        // the keyboard commits input through the input connection piece by piece.
                        field.requestFocus();
                        ((TextView) field).setText(arg.substring(end).trim());
                    } else {
                        System.out.println("? no text view " + arg.substring(0, end));
                    }
                    break;
                case "click":
                    Matcher point = Pattern.compile("(.+) (\\d+) (\\d+)").matcher(arg);
                    View at = point.matches() ? find(point.group(1)) : null;
                    if (at != null) {
                        touch(at, Integer.parseInt(point.group(2)), Integer.parseInt(point.group(3)), 0, 0);
                        break;
                    }
                    View view = find(arg);
                    if ((view == null || !view.isShown()) && clickSpan(arg)) {
                        break;
                    }
                    View clicked = view;
                    while (clicked != null && !clicked.isClickable() && clicked.getParent() instanceof View) {
                        clicked = (View) clicked.getParent();
                    }
                    if (view == null) {
                        System.out.println("? no view " + arg);
                    } else if (clicked.isClickable()) {
                        // performClick runs the nearest clickable view's click listener without
                        // any MotionEvent, so no onTouchEvent or touch listener sees this tap,
                        // unlike a tap on a device, which arrives as touch events.
                        clicked.performClick();
                    } else {
                        touch(view, view.getWidth() / 2f, view.getHeight() / 2f, 0, 0);
                    }
                    break;
                case "drag":
                    String[] move = arg.split(" ");
                    View dragged = move.length == 3 ? find(move[0]) : null;
                    if (dragged == null) {
                        System.out.println("? no view " + arg);
                    } else {
                        touch(dragged, dragged.getWidth() / 2f, dragged.getHeight() / 2f, Integer.parseInt(move[1]), Integer.parseInt(move[2]));
                    }
                    break;
                case "js":
                    js(arg);
                    break;
                case "rotate":
                    rotate();
                    break;
                default:
                    call(word, space < 0 ? null : arg);
            }
        }

        /** A finger down on the view at (x, y), pixels from its top left, moved by (dx, dy) and lifted; (0, 0) is a tap. */
        private static void touch(View view, float x, float y, int dx, int dy) {
            long t = android.os.SystemClock.uptimeMillis();
            // These events go straight to this view's dispatchTouchEvent, with coordinates local
            // to the view, so its parents' onInterceptTouchEvent is skipped, unlike on a device,
            // where the window's root passes each event down through the parents; a drag also
            // sends one ACTION_MOVE where a device sends a stream of them.
            view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
            if (dx != 0 || dy != 0) {
                view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, x + dx, y + dy, 0));
            }
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, x + dx, y + dy, 0));
        }

        /** Calls "name.method" of the JS interface a web view of the top window carries (the argument, if it takes one). */
        private static void js(String arg) throws Exception {
            int space = arg.indexOf(' ');
            String call = space < 0 ? arg : arg.substring(0, space);
            int dot = call.indexOf('.');
            Object bridge = dot < 0 ? null : bridge(top(), call.substring(0, dot));
            if (bridge == null) {
                System.out.println("? no JS interface " + call);
                return;
            }
            for (Method m : bridge.getClass().getMethods()) {
                if (m.getName().equals(call.substring(dot + 1)) && m.isAnnotationPresent(JavascriptInterface.class) && m.getParameterCount() <= 1) {
                    Object result = m.getParameterCount() == 0 ? m.invoke(bridge) : m.invoke(bridge, space < 0 ? "" : arg.substring(space + 1).trim());
                    if (result != null) {
                        System.out.println("js " + call + " " + result);
                    }
                    return;
                }
            }
            System.out.println("? no JS method " + call);
        }

        private static Object bridge(View view, String name) {
            if (view instanceof WebView) {
                return Shadows.shadowOf((WebView) view).getJavascriptInterface(name);
            }
            if (view instanceof ViewGroup) {
                for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                    Object found = bridge(((ViewGroup) view).getChildAt(i), name);
                    if (found != null) {
                        return found;
                    }
                }
            }
            return null;
        }

        /** Turns the device: the app's configuration and each activity's change to landscape, or back to portrait. */
        private void rotate() {
            boolean land = RuntimeEnvironment.getApplication().getResources().getConfiguration().orientation != Configuration.ORIENTATION_LANDSCAPE;
            RuntimeEnvironment.setQualifiers(land ? "+land" : "+port");
            for (ActivityController<? extends Activity> c : new ArrayList<>(activities)) {
                c.configurationChange(new Configuration(RuntimeEnvironment.getApplication().getResources().getConfiguration()));
            }
            System.out.println("orientation " + (land ? "landscape" : "portrait"));
        }

        private static void shot(View root, String file) throws Exception {
            if (file.isEmpty() || root.getWidth() == 0) {
                System.out.println("? no shot: " + (file.isEmpty() ? "no file named" : "not laid out"));
                return;
            }
            Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bitmap));
            try (FileOutputStream out = new FileOutputStream(file)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
        }

        /** Calls the JSBdg method as the engine does, its argument converted to the parameter's type. */
        private static void call(String name, String arg) throws Exception {
            for (Method m : Class.forName("com.lanvarex.ducall.JSBdg").getMethods()) {
                if (m.getName().equals(name) && m.getParameterCount() <= 1) {
                    if (m.getParameterCount() == 0) {
                        m.invoke(null);
                        return;
                    }
                    String value = arg == null ? "" : arg;
                    Class<?> type = m.getParameterTypes()[0];
                    m.invoke(null, type == double.class ? Double.valueOf(value)
                            : type == boolean.class ? Boolean.valueOf(value)
                            : type == int.class ? Integer.valueOf(value) : value);
                    return;
                }
            }
            System.out.println("? no JSBdg method " + name);
        }

        /** Idles the main looper, moving its clock on by the real time passed, and follows activity starts and finishes. */
        private void pump() {
            long passed = (System.nanoTime() - clock) / 1_000_000;
            clock += passed * 1_000_000;
            // The main looper's clock moves only here, unlike a device's uptime, which runs on its
            // own; a delayed message therefore runs only at the first pump that reaches its time.
            ShadowLooper.idleMainLooper(passed, TimeUnit.MILLISECONDS);
            List<Toast> shown = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getShownToasts();
            for (; toasts < shown.size(); toasts++) {
                System.out.println("toast " + ReflectionHelpers.getField(Shadow.extract(shown.get(toasts)), "text"));
            }
            Intent next;
            while ((next = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
                launch(next);
            }
            for (ActivityController<? extends Activity> c : new ArrayList<>(activities)) {
                if (c.get().isFinishing()) {
                    boolean wasTop = c == activities.peek();
                    activities.remove(c);
                    (wasTop ? c.pause() : c).stop().destroy();
                    System.out.println("finish " + c.get().getClass().getName());
                    if (wasTop && !activities.isEmpty()) {
                        activities.peek().restart().resume();
                    }
                }
            }
        }

        /** Pumps until no thread but the main one has been running for 100 ms (10 s at most). */
        private void settle() throws InterruptedException {
            long end = System.nanoTime() + TimeUnit.SECONDS.toNanos(10);
            for (int quiet = 0; quiet < 5 && System.nanoTime() < end; quiet = busy() ? 0 : quiet + 1) {
                pump();
                Thread.sleep(20);
            }
            pump();
        }

        /** Whether a thread other than the main one runs Java code (native ones such as the RenderThread have no Java frames). */
        private boolean busy() {
            for (Map.Entry<Thread, StackTraceElement[]> e : Thread.getAllStackTraces().entrySet()) {
                Thread t = e.getKey();
                Thread.State s = t.getState();
                if ((s == Thread.State.RUNNABLE || s == Thread.State.BLOCKED) && e.getValue().length > 0
                        && t != Thread.currentThread() && t != reader && !"system".equals(t.getThreadGroup().getName())
                        && !t.getName().startsWith("HTTP-Dispatcher")) {
                    return true;
                }
            }
            return false;
        }

        private void launch(Intent intent) {
            ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(intent, 0);
            if (info == null || !info.activityInfo.packageName.equals(RuntimeEnvironment.getApplication().getPackageName())) {
                // An intent that resolves to no activity of this package is only printed, whereas
                // on a device it would start the other app's activity.
                System.out.println("startActivity " + intent.toUri(0));
                return;
            }
            try {
                Class<? extends Activity> type = Class.forName(info.activityInfo.name).asSubclass(Activity.class);
                ActivityController<? extends Activity> below = activities.peek();
                if (below != null) {
                    below.pause();
                }
                activities.push(Robolectric.buildActivity(type, intent).setup());
                if (below != null) {
                    below.stop();
                }
            } catch (ClassNotFoundException e) {
                System.out.println("? no class " + info.activityInfo.name);
            }
        }

        /** The top window and, above it, the visible ones that take no focus (a finger reaches them too). */
        private static List<View> reached() {
            List<View> views = roots();
            View top = top();
            List<View> reached = new ArrayList<>();
            for (View v : views.subList(views.indexOf(top), views.size())) {
                if (v == top || v.getVisibility() == View.VISIBLE) {
                    reached.add(v);
                }
            }
            return reached;
        }

        /** The window that takes keys: the last visible one added that can take focus. */
        private static View top() {
            List<View> views = roots();
            for (int i = views.size() - 1; i >= 0; i--) {
                if (views.get(i).getVisibility() == View.VISIBLE && focusable(views.get(i))) {
                    return views.get(i);
                }
            }
            throw new IllegalStateException("no window");
        }

        private static boolean focusable(View root) {
            return (((WindowManager.LayoutParams) root.getLayoutParams()).flags & WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE) == 0;
        }

        /**
         * The windows bottom first: an activity's own window lies under the dialogs over it, whenever
         * they were added, and those lie under a later activity's window.
         */
        private static List<View> roots() {
            List<View> added = ReflectionHelpers.getField(WindowManagerGlobal.getInstance(), "mViews");
            List<View> views = new ArrayList<>(added);
            views.sort(Comparator.<View>comparingInt(v -> owner(added, v)).thenComparing(v -> !base(v)));
            return views;
        }

        private static boolean base(View root) {
            return ((WindowManager.LayoutParams) root.getLayoutParams()).type == WindowManager.LayoutParams.TYPE_BASE_APPLICATION;
        }

        /** Where the activity window a window belongs to (same token) was added, else where the window itself was. */
        private static int owner(List<View> added, View root) {
            Object token = ((WindowManager.LayoutParams) root.getLayoutParams()).token;
            for (int i = 0; token != null && i < added.size(); i++) {
                if (base(added.get(i)) && ((WindowManager.LayoutParams) added.get(i).getLayoutParams()).token == token) {
                    return i;
                }
            }
            return added.indexOf(root);
        }

        /** The first view of that id name, text or class in the windows a finger reaches: the top one and those above it that don't take focus. */
        private static View find(String id) {
            List<View> views = roots();
            for (int i = views.size() - 1; i >= 0; i--) {
                View found = views.get(i).getVisibility() == View.VISIBLE ? find(views.get(i), id) : null;
                if (found != null || views.get(i).getVisibility() == View.VISIBLE && focusable(views.get(i))) {
                    return found;
                }
            }
            return null;
        }

        private static View find(View view, String id) {
            if (name(view).equals(id) || type(view).equals(id)
                    || view instanceof TextView && ((TextView) view).getText().toString().equals(id)) {
                return view;
            }
            if (view instanceof ViewGroup) {
                ViewGroup group = (ViewGroup) view;
                for (int i = 0; i < group.getChildCount(); i++) {
                    View found = find(group.getChildAt(i), id);
                    if (found != null) {
                        return found;
                    }
                }
            }
            return null;
        }

        /** Taps the link (clickable span) of that text in a text view of the windows a finger reaches; false if none. */
        private static boolean clickSpan(String text) {
            List<View> views = roots();
            for (int i = views.size() - 1; i >= 0; i--) {
                View root = views.get(i);
                if (root.getVisibility() == View.VISIBLE && clickSpan(root, text)) {
                    return true;
                }
                if (root.getVisibility() == View.VISIBLE && focusable(root)) {
                    return false;
                }
            }
            return false;
        }

        private static boolean clickSpan(View view, String text) {
            if (view instanceof TextView && ((TextView) view).getText() instanceof Spanned) {
                Spanned spanned = (Spanned) ((TextView) view).getText();
                for (ClickableSpan span : spanned.getSpans(0, spanned.length(), ClickableSpan.class)) {
                    if (spanned.subSequence(spanned.getSpanStart(span), spanned.getSpanEnd(span)).toString().equals(text)) {
                        span.onClick(view);
                        return true;
                    }
                }
            }
            if (view instanceof ViewGroup) {
                ViewGroup group = (ViewGroup) view;
                for (int i = 0; i < group.getChildCount(); i++) {
                    if (clickSpan(group.getChildAt(i), text)) {
                        return true;
                    }
                }
            }
            return false;
        }

        private static void list(View view, int depth) {
            StringBuilder line = new StringBuilder("  ".repeat(depth)).append(name(view)).append(' ');
            line.append(type(view));
            if (view instanceof TextView) {
                TextView text = (TextView) view;
                line.append(" \"").append(text.getText().toString().replace("\n", "\\n")).append('"');
                if (text.length() == 0 && text.getHint() != null) {
                    line.append(" (").append(text.getHint()).append(')');
                }
            }
            if (view instanceof CompoundButton) {
                line.append(((CompoundButton) view).isChecked() ? " [x]" : " [ ]");
            }
            if (view instanceof android.webkit.WebView) {
                line.append(" <").append(((android.webkit.WebView) view).getUrl()).append('>');
            }
            System.out.println(line.append(view.isShown() ? " shown" : " hidden"));
            if (view instanceof ViewGroup) {
                ViewGroup group = (ViewGroup) view;
                for (int i = 0; i < group.getChildCount(); i++) {
                    list(group.getChildAt(i), depth + 1);
                }
            }
        }

        private static String type(View view) {
            String name = view.getClass().getSimpleName();
            return name.isEmpty() ? view.getClass().getName() : name;
        }

        /** The id's entry name ("android:" before the framework's), "-" for none. */
        private static String name(View view) {
            if (view.getId() == View.NO_ID) {
                return "-";
            }
            try {
                Resources res = view.getResources();
                String entry = res.getResourceEntryName(view.getId());
                return "android".equals(res.getResourcePackageName(view.getId())) ? "android:" + entry : entry;
            } catch (Resources.NotFoundException e) {
                return "#" + Integer.toHexString(view.getId());
            }
        }
    }
}
