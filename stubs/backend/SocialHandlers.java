/*
 * The server replacement (see BackendServer): the social part's calls, answered from State and from
 * what this part keeps of its own.
 */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

import okhttp3.mockwebserver.MockResponse;

final class SocialHandlers {
    private final State state;

    private SocialHandlers(State state) {
        this.state = state;
    }

    static void register(BackendServer server) {
        SocialHandlers h = new SocialHandlers(server.state);
        server.route("GET", "/api/584/login/email", h::loginEmail);
        server.route("GET", "/api/584/login/reset_password", h::resetPassword);
        server.route("GET", "/api/584/auth/get_user_info", h::userInfo);
        server.route("GET", "/api/584/auth/logout", h::logout);
    }

    /** {message:"error", error_message, data:{name}}: the login calls' failure, named as the app reads it. */
    private static MockResponse failure(String name) {
        JsonObject envelope = new JsonObject();
        envelope.addProperty("message", "error");
        envelope.addProperty("error_message", name);
        JsonObject data = new JsonObject();
        data.addProperty("name", name);
        envelope.add("data", data);
        return BackendServer.json(envelope);
    }

    /** An array of this part's object in the state (made empty when missing). */
    private JsonArray list(String name) {
        JsonObject social = state.object("social");
        if (!social.has(name)) {
            social.add(name, new JsonArray());
        }
        return social.getAsJsonArray(name);
    }

    /** The account of an email, or null. */
    private JsonObject account(String email) {
        return email == null ? null : State.find(state.array("accounts"), "email", email.trim());
    }

    /** GET isub login/email?email&password: the password comes as the Base64 of its UTF-8 bytes. */
    private MockResponse loginEmail(BackendServer.Call call) {
        String email = call.param("email");
        String sent = call.param("password");
        if (email == null || email.isEmpty() || sent == null || sent.isEmpty()) {
            return failure("bad_parameter");
        }
        JsonObject account = account(email);
        if (account == null) {
            return failure("email_not_exists");
        }
        String password;
        try {
            password = new String(Base64.getDecoder().decode(sent), StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            return failure("bad_parameter");
        }
        if (!password.equals(account.get("password").getAsString())) {
            return failure("email_password_mismatched");
        }
        String userId = account.get("user_id").getAsString();
        JsonObject envelope = new JsonObject();
        envelope.addProperty("message", "success");
        envelope.addProperty("error_message", "");
        envelope.add("data", state.user(userId));
        return BackendServer.json(envelope).addHeader("Set-Cookie", State.SESSION_COOKIE + "="
                + state.openSession(userId) + "; Domain=.apphost.example; Path=/");
    }

    /** GET isub login/reset_password?email: known emails are answered with success (a mail would go out). */
    private MockResponse resetPassword(BackendServer.Call call) {
        String email = call.param("email");
        if (email == null || email.trim().isEmpty()) {
            return failure("bad_parameter");
        }
        if (account(email) == null) {
            return failure("email_not_exists");
        }
        JsonObject reset = new JsonObject();
        reset.addProperty("email", email.trim());
        list("password_resets").add(reset);
        return BackendServer.ok(new JsonObject());
    }

    /** GET isub auth/get_user_info: the signed-in user, else session_expired. */
    private MockResponse userInfo(BackendServer.Call call) {
        JsonObject user = call.user();
        return user == null ? failure("session_expired") : BackendServer.ok(user);
    }

    /** GET isub auth/logout: closes the session of the cookie. */
    private MockResponse logout(BackendServer.Call call) {
        if (call.user() == null) {
            return failure("session_expired");
        }
        state.closeSession(call.cookie(State.SESSION_COOKIE));
        return BackendServer.ok(new JsonObject());
    }
}
