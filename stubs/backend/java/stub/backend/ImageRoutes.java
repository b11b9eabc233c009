/* Stand-in for the vendor's servers: the image paths of the backend stand-in (see Backend). */
package stub.backend;

public final class ImageRoutes {

    private ImageRoutes() {
    }

    public static void register() {
    }
}
