package smoke;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import java.io.InputStream;
import java.net.URL;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import stub.backend.Backend;

@RunWith(RobolectricTestRunner.class)
public class SmokeTest {
    @Test
    public void runs() throws Exception {
        Activity a = Robolectric.buildActivity(Activity.class).setup().get();
        assertEquals("验证", a.getString(a.getResources().getIdentifier("captcha_verify", "string", a.getPackageName())));
        assertEquals("layaair.game", a.getPackageName());
        Backend.start();
        Backend.route("/ping", c -> Backend.Reply.text("pong " + c.host));
        try (InputStream in = new URL("https://report.example/ping").openStream()) {
            assertEquals("pong report.example", new String(in.readAllBytes()));
        }
    }
}
