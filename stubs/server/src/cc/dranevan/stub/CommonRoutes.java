// Part of the server stand-in (see StubServer): common/init, score_level_init, common/get_latest_version and the file to download.
package cc.dranevan.stub;

class CommonRoutes {
    static void register(StubServer server) {
    }
}
