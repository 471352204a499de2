// Part of the server stand-in (see StubServer): genearch/mine/*.
package cc.dranevan.stub;

class MineRoutes {
    static void register(StubServer server) {
    }
}
