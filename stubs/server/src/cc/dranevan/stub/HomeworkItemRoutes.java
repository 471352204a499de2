// Part of the server stand-in (see StubServer): genearch/homework/do_work, the records of one item.
package cc.dranevan.stub;

class HomeworkItemRoutes {
    static void register(StubServer server) {
    }
}
