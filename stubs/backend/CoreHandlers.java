/*
 * The server replacement (see BackendServer): the core part's calls, answered from State and from
 * what this part keeps of its own.
 */
package backend;

import okhttp3.mockwebserver.MockResponse;

final class CoreHandlers {
    private final State state;

    private CoreHandlers(State state) {
        this.state = state;
    }

    static void register(BackendServer server) {
        CoreHandlers h = new CoreHandlers(server.state);
        server.route("GET", "/media/", h::media);
    }

    /** GET any host /media/NAME: the bytes of the image or video that the data names. */
    private MockResponse media(BackendServer.Call call) throws Exception {
        String name = call.path.substring("/media/".length());
        byte[] bytes = state.media(name);
        if (bytes == null) {
            return null;
        }
        String type = name.endsWith(".png") ? "image/png" : name.endsWith(".mp4") ? "video/mp4"
                : "application/octet-stream";
        return BackendServer.bytes(type, bytes);
    }
}
