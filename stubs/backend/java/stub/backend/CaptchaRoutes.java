/* Stand-in for the vendor's servers: the captcha paths of the backend stand-in (see Backend). */
package stub.backend;

public final class CaptchaRoutes {

    private CaptchaRoutes() {
    }

    public static void register() {
    }
}
