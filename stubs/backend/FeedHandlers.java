/*
 * The server replacement (see BackendServer): the feed part's calls, answered from State and from
 * what this part keeps of its own.
 */
package backend;

final class FeedHandlers {
    private final State state;

    private FeedHandlers(State state) {
        this.state = state;
    }

    static void register(BackendServer server) {
        FeedHandlers h = new FeedHandlers(server.state);
    }
}
