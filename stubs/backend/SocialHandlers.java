/*
 * The server replacement (see BackendServer): the social part's calls, answered from State and from
 * what this part keeps of its own.
 */
package backend;

final class SocialHandlers {
    private final State state;

    private SocialHandlers(State state) {
        this.state = state;
    }

    static void register(BackendServer server) {
        SocialHandlers h = new SocialHandlers(server.state);
    }
}
