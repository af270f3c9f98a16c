/*
 * The server replacement (see BackendServer): the detail part's calls, answered from State and from
 * what this part keeps of its own.
 */
package backend;

final class DetailHandlers {
    private final State state;

    private DetailHandlers(State state) {
        this.state = state;
    }

    static void register(BackendServer server) {
        DetailHandlers h = new DetailHandlers(server.state);
    }
}
