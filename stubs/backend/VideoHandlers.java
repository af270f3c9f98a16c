/*
 * The server replacement (see BackendServer): the video part's calls, answered from State and from
 * what this part keeps of its own.
 */
package backend;

final class VideoHandlers {
    private final State state;

    private VideoHandlers(State state) {
        this.state = state;
    }

    static void register(BackendServer server) {
        VideoHandlers h = new VideoHandlers(server.state);
    }
}
