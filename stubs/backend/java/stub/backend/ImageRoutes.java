/*
 * Stand-in for the vendor's servers: the image paths of the backend stand-in (see Backend), on any
 * image host (e.g. https://cdn-game.example/img/...).
 *   /img/<w>x<h>/<rrggbb>.png|.gif  a solid-colour image of that size, drawn for the request
 *   /img/<name>.webp                the WebP file stubs/backend/<name>.webp (Java has no WebP writer)
 * Query delay=<ms> holds the answer that long; query redirect=<path> answers 302 with that path as a
 * relative Location. Any other image path is 404. Requests are counted.
 */
package stub.backend;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

public final class ImageRoutes {

    private static final Pattern DRAWN = Pattern.compile("/img/(\\d{1,4})x(\\d{1,4})/([0-9a-fA-F]{6})\\.(png|gif)");
    private static final Pattern WEBP = Pattern.compile("/img/([\\w-]+)\\.webp");
    private static final Map<String, AtomicInteger> hits = new ConcurrentHashMap<>();

    private ImageRoutes() {
    }

    public static void register() {
        Backend.routePrefix("/img/", call -> {
            hits.computeIfAbsent(call.path, k -> new AtomicInteger()).incrementAndGet();
            if (!call.param("delay").isEmpty()) {
                Thread.sleep(Long.parseLong(call.param("delay")));
            }
            if (!call.param("redirect").isEmpty()) {
                return Backend.Reply.status(302).header("Location", call.param("redirect"));
            }
            Matcher m = DRAWN.matcher(call.path);
            if (m.matches()) {
                BufferedImage image = new BufferedImage(Integer.parseInt(m.group(1)), Integer.parseInt(m.group(2)),
                        BufferedImage.TYPE_INT_RGB);
                Graphics2D g = image.createGraphics();
                g.setColor(new Color(Integer.parseInt(m.group(3), 16)));
                g.fillRect(0, 0, image.getWidth(), image.getHeight());
                g.dispose();
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                ImageIO.write(image, m.group(4), out);
                return new Backend.Reply(200, "image/" + m.group(4), out.toByteArray());
            }
            m = WEBP.matcher(call.path);
            File dir = new File("../stubs/backend").isDirectory() ? new File("../stubs/backend") : new File("stubs/backend");
            File file = m.matches() ? new File(dir, m.group(1) + ".webp") : null;
            if (file == null || !file.isFile()) {
                return Backend.Reply.status(404);
            }
            return new Backend.Reply(200, "image/webp", Files.readAllBytes(file.toPath()));
        });
    }

    /** How many requests the stand-in has had for this image path. */
    public static int hits(String path) {
        AtomicInteger n = hits.get(path);
        return n == null ? 0 : n.get();
    }
}
