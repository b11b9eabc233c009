/* Stand-in for the vendor's servers: the captcha paths of the backend stand-in (see Backend).
 * POST /graphic_captcha/create draws a new captcha per request (1 slider puzzle, 2 word clicks,
 * 3 arithmetic) and remembers its answer and AES key under a new token; /graphic_captcha/check
 * decrypts the answer with that key (AES/ECB/PKCS5Padding, Base64) and compares. A token is
 * used once. Code 0 is success. */
package stub.backend;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.GradientPaint;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;
import javax.imageio.ImageIO;

public final class CaptchaRoutes {
    private static final int WIDTH = 280;
    private static final int HEIGHT = 140;
    private static final int PIECE = 50;
    /** How far a slider offset or a tap may lie from the answer, in image pixels. */
    private static final double TOLERANCE = 5;
    private static final double TAP_TOLERANCE = 15;
    private static final SecureRandom RANDOM = new SecureRandom();
    private static final Map<String, Captcha> ISSUED = new ConcurrentHashMap<>();
    /** Tokens of captchas answered right, until a server that asked for one takes it ({@link #passed}). */
    private static final Set<String> PASSED = ConcurrentHashMap.newKeySet();
    private static final AtomicInteger CREATED = new AtomicInteger();
    private static volatile Captcha latest;

    private static final class Captcha {
        final int type;
        final String key;
        /** {x} for type 1, {x1, y1, x2, y2, ...} for type 2, {sum} for type 3. */
        final double[] answer;

        Captcha(int type, String key, double[] answer) {
            this.type = type;
            this.key = key;
            this.answer = answer;
        }
    }

    private CaptchaRoutes() {
    }

    public static void register() {
        Backend.route("/graphic_captcha/create", CaptchaRoutes::create);
        Backend.route("/graphic_captcha/check", CaptchaRoutes::check);
    }

    /** The answer of the captcha created last: {x} (slider), {x1, y1, x2, y2, ...} (words), {sum} (arithmetic). */
    public static double[] answer() {
        return latest.answer.clone();
    }

    /** Whether the captcha of this token was answered right; each token is taken once. */
    static boolean passed(String token) {
        return PASSED.remove(token);
    }

    /** How many captchas have been created so far. */
    public static int created() {
        return CREATED.get();
    }

    private static Backend.Reply create(Backend.Call call) throws Exception {
        int type = call.json() == null ? 0 : call.json().getIntValue("captcha_type");
        JSONObject data = new JSONObject();
        double[] answer;
        if (type == 1) {
            int x = 60 + RANDOM.nextInt(WIDTH - PIECE - 70);
            int y = 10 + RANDOM.nextInt(HEIGHT - PIECE - 20);
            BufferedImage cover = background();
            BufferedImage piece = new BufferedImage(PIECE, HEIGHT, BufferedImage.TYPE_INT_ARGB);
            Graphics2D p = piece.createGraphics();
            p.drawImage(cover.getSubimage(x, y, PIECE, PIECE), 0, y, null);
            p.setColor(Color.WHITE);
            p.drawRect(0, y, PIECE - 1, PIECE - 1);
            p.dispose();
            Graphics2D g = cover.createGraphics();
            g.setColor(new Color(0, 0, 0, 140));
            g.fillRect(x, y, PIECE, PIECE);
            g.dispose();
            data.put("original_image", png(cover));
            data.put("jigsaw_image", png(piece));
            answer = new double[] {x};
        } else if (type == 2) {
            BufferedImage image = background();
            Graphics2D g = text(image, 28);
            List<Integer> cells = new ArrayList<>();
            List<Character> letters = new ArrayList<>();
            for (int i = 0; i < 8; i++) {
                cells.add(i);
            }
            for (char c : "ABCDEFGHJKLMNPQRSTUVWXYZ".toCharArray()) {
                letters.add(c);
            }
            Collections.shuffle(cells, RANDOM);
            Collections.shuffle(letters, RANDOM);
            // Four letters in four of the 4x2 cells; the first three are asked for.
            JSONArray words = new JSONArray();
            answer = new double[6];
            FontMetrics fm = g.getFontMetrics();
            for (int i = 0; i < 4; i++) {
                String letter = String.valueOf(letters.get(i));
                int cx = cells.get(i) % 4 * 70 + 35 + RANDOM.nextInt(21) - 10;
                int cy = cells.get(i) / 4 * 70 + 35 + RANDOM.nextInt(21) - 10;
                g.setColor(new Color(RANDOM.nextInt(80), RANDOM.nextInt(80), RANDOM.nextInt(80)));
                g.drawString(letter, cx - fm.stringWidth(letter) / 2, cy + (fm.getAscent() - fm.getDescent()) / 2);
                if (i < 3) {
                    words.add(letter);
                    answer[2 * i] = cx;
                    answer[2 * i + 1] = cy;
                }
            }
            g.dispose();
            data.put("original_image", png(image));
            data.put("word_list", words);
        } else if (type == 3) {
            int a = 1 + RANDOM.nextInt(20);
            int b = 1 + RANDOM.nextInt(20);
            BufferedImage image = new BufferedImage(120, 40, BufferedImage.TYPE_INT_RGB);
            Graphics2D g = text(image, 20);
            g.setColor(Color.WHITE);
            g.fillRect(0, 0, 120, 40);
            for (int i = 0; i < 4; i++) {
                g.setColor(randomColor());
                g.drawLine(RANDOM.nextInt(120), RANDOM.nextInt(40), RANDOM.nextInt(120), RANDOM.nextInt(40));
            }
            g.setColor(Color.BLACK);
            g.drawString(a + " + " + b + " = ?", 8, 27);
            g.dispose();
            data.put("original_image", png(image));
            answer = new double[] {a + b};
        } else {
            return Backend.Reply.json(new JSONObject().fluentPut("code", 1).fluentPut("msg", "captcha_type 不支持"));
        }
        String token = UUID.randomUUID().toString().replace("-", "");
        String key = UUID.randomUUID().toString().replace("-", "").substring(0, 16);
        Captcha captcha = new Captcha(type, key, answer);
        ISSUED.put(token, captcha);
        latest = captcha;
        CREATED.incrementAndGet();
        data.put("token", token);
        data.put("secret_key", key);
        return Backend.Reply.json(new JSONObject().fluentPut("code", 0).fluentPut("msg", "ok").fluentPut("data", data));
    }

    private static Backend.Reply check(Backend.Call call) {
        String token = call.param("token");
        Captcha captcha = ISSUED.remove(token);
        if (captcha == null) {
            return Backend.Reply.json(new JSONObject().fluentPut("code", 1).fluentPut("msg", "验证码已失效"));
        }
        boolean right;
        try {
            String plain = decrypt(call.param(captcha.type == 3 ? "answer" : "point_json"), captcha.key);
            right = String.valueOf(captcha.type).equals(call.param("captcha_type")) && matches(captcha, plain);
        } catch (Exception e) {
            right = false;
        }
        if (!right) {
            return Backend.Reply.json(new JSONObject().fluentPut("code", 6111).fluentPut("msg", "验证失败"));
        }
        PASSED.add(token);
        JSONObject data = new JSONObject().fluentPut("token", token).fluentPut("result", true);
        return Backend.Reply.json(new JSONObject().fluentPut("code", 0).fluentPut("msg", "ok").fluentPut("data", data));
    }

    private static boolean matches(Captcha captcha, String plain) {
        double[] answer = captcha.answer;
        if (captcha.type == 3) {
            return Integer.parseInt(plain.trim()) == (int) answer[0];
        }
        if (captcha.type == 1) {
            return Math.abs(JSON.parseObject(plain).getDoubleValue("x") - answer[0]) <= TOLERANCE;
        }
        JSONArray taps = JSON.parseArray(plain);
        if (taps.size() * 2 != answer.length) {
            return false;
        }
        for (int i = 0; i < taps.size(); i++) {
            JSONObject tap = taps.getJSONObject(i);
            if (Math.hypot(tap.getDoubleValue("x") - answer[2 * i], tap.getDoubleValue("y") - answer[2 * i + 1]) > TAP_TOLERANCE) {
                return false;
            }
        }
        return true;
    }

    private static String decrypt(String value, String key) throws Exception {
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "AES"));
        return new String(cipher.doFinal(Base64.getDecoder().decode(value)), StandardCharsets.UTF_8);
    }

    private static BufferedImage background() {
        BufferedImage image = new BufferedImage(WIDTH, HEIGHT, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setPaint(new GradientPaint(0, 0, randomColor(), WIDTH, HEIGHT, randomColor()));
        g.fillRect(0, 0, WIDTH, HEIGHT);
        for (int i = 0; i < 12; i++) {
            g.setColor(randomColor());
            g.fillOval(RANDOM.nextInt(WIDTH), RANDOM.nextInt(HEIGHT), 20 + RANDOM.nextInt(40), 20 + RANDOM.nextInt(40));
        }
        g.dispose();
        return image;
    }

    private static Graphics2D text(BufferedImage image, int size) {
        Graphics2D g = image.createGraphics();
        g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
        g.setFont(new Font(Font.SANS_SERIF, Font.BOLD, size));
        return g;
    }

    private static Color randomColor() {
        return new Color(120 + RANDOM.nextInt(136), 120 + RANDOM.nextInt(136), 120 + RANDOM.nextInt(136));
    }

    private static String png(BufferedImage image) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return Base64.getEncoder().encodeToString(out.toByteArray());
    }
}
