// Part of the server stand-in (see StubServer): user/* (accounts, codes, login, passwords, phone).
package cc.dranevan.stub;

class UserRoutes {
    static void register(StubServer server) {
    }
}
