// Part of the server stand-in (see StubServer): genearch/health/*.
package cc.dranevan.stub;

class HealthRoutes {
    static void register(StubServer server) {
    }
}
