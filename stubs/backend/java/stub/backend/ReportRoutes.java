/* Stand-in for the vendor's servers: the report paths of the backend stand-in (see Backend). */
package stub.backend;

public final class ReportRoutes {

    private ReportRoutes() {
    }

    public static void register() {
    }
}
