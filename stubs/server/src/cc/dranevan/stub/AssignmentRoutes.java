// Part of the server stand-in (see StubServer): genearch/assignment/*.
package cc.dranevan.stub;

class AssignmentRoutes {
    static void register(StubServer server) {
    }
}
