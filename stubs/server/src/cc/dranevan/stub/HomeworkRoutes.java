// Part of the server stand-in (see StubServer): genearch/homework/* but child_list.
package cc.dranevan.stub;

class HomeworkRoutes {
    static void register(StubServer server) {
    }
}
