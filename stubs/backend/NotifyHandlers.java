/*
 * The server replacement (see BackendServer): the notify part's calls, answered from State and from
 * what this part keeps of its own.
 */
package backend;

final class NotifyHandlers {
    private final State state;

    private NotifyHandlers(State state) {
        this.state = state;
    }

    static void register(BackendServer server) {
        NotifyHandlers h = new NotifyHandlers(server.state);
    }
}
