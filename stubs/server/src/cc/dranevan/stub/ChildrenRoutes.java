// Part of the server stand-in (see StubServer): genearch/children/* and genearch/homework/child_list.
package cc.dranevan.stub;

class ChildrenRoutes {
    static void register(StubServer server) {
    }
}
