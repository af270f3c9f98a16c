/*
 * Reads string response bodies from the API client and groups their commands by command_type.
 * item_remove and item_update commands go to AppCore together, a single open_url command goes to
 * the URL handler, and server_time feeds a clock offset. registerListener installs the callback.
 * handleResponse parses, groups, dispatches and then clears the shared map, so the map holds
 * commands only while one response is processed. A body that fails to parse has no effect.
 */
package com.ss.android.application.app.core;

import android.content.Context;
import android.support.v4.util.ArrayMap;

import com.ss.android.application.app.notify.ClientTimeFix;
import com.ss.android.framework.retrofit.BaseApiClient;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Response;

/**
 * Command Dispatcher
 */
public class CommandDispatcher {
    /**
     * The key is command_type; a command without that field is filed under the default that
     * optString returns.
     */
    private final Map<String, List<JSONObject>> commandsByType = new ArrayMap<>();

    public void registerListener(final Context context) {
        BaseApiClient.setResponseCallback(new BaseApiClient.ResponseCallback() {

            @Override
            public void onResponse(Response<?> response) {
                // Only string bodies are inspected; bodies of other types are ignored.
                if (String.class.isInstance(response.body())) {
                    final String body = (String) response.body();
                    handleResponse(body);
                }

            }
        });
    }

    public void handleResponse(String data) {
        try {
            final JSONObject obj = new JSONObject(data);
            if (obj.has("commands")) {
                groupCommands(obj.getJSONArray("commands"));
                dispatchCommands();
                commandsByType.clear();
            }
            // server_time is read even when commands is absent, but if getJSONArray throws because
            // commands is not an array, this step is skipped.
            if (obj.has("server_time")) {
                String serverTime = obj.optString("server_time");
                scheduleServerTime(serverTime);
            }
        } catch (JSONException e) {
        }

    }

    private void scheduleServerTime(String serverTime) {
        try {
            // A server_time that is not numeric makes Double.valueOf throw. The exception is caught
            // below, so fixClientTime is skipped too.
            rx.Observable.just(Double.valueOf(serverTime))
                    .subscribeOn(rx.android.schedulers.AndroidSchedulers.mainThread()).subscribe(new rx.functions.Action1<Double>() {
                @Override
                public void call(Double aFloat) {
                        if (aFloat > 0) {
                            // Example: server_time 1000.5 gives 1000500 ms, minus the device clock
                            // in ms, so the offset is how far the server clock runs ahead. A value
                            // of zero or below leaves the offset unchanged.
                            AppCore.getInstance().setServerTimeOffset((long) (aFloat * 1000d) - System.currentTimeMillis());
                        }
                    }
            });
            ClientTimeFix.fixClientTime(serverTime);
        } catch (Exception e) {
            // ignore
        }
    }

    private void groupCommands(final JSONArray commands) {
        commandsByType.clear();
        // Walks the array from the end, so each type's list is in reverse order: [A remove, B
        // update, C remove] gives item_remove [C, A]. An element that is not an object is logged
        // and skipped.
        for (int i = commands.length() - 1; i >= 0; i--) {
            try {
                final JSONObject obj = commands.getJSONObject(i);
                if (obj != null) {
                    String command_type = obj.optString("command_type");
                    List<JSONObject> cmds = commandsByType.get(command_type);
                    if (cmds == null) {
                        cmds = new ArrayList<JSONObject>();
                        commandsByType.put(command_type, cmds);
                    }

                    cmds.add(obj);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    private void dispatchCommands() {
        dispatchItemChanges();
        dispatchOpenUrl();
    }

    private void dispatchItemChanges() {
        //@formatter:off
        final List<JSONObject> commands = new ArrayList<>();
        // Removals are placed ahead of updates in one combined list, and AppCore is called only
        // when at least one exists.
        List<JSONObject> cmds = commandsByType.get("item_remove");
        if (cmds != null) {
            commands.addAll(cmds);
        }
        cmds = commandsByType.get("item_update");
        if (cmds != null) {
            commands.addAll(cmds);
        }
        if (!commands.isEmpty()) {
            AppCore.getInstance().handleItemCommands(commands);
        }
        //@formatter:on
    }

    private void dispatchOpenUrl() {
        final List<JSONObject> commands = commandsByType.get("open_url");
        if (commands == null || commands.isEmpty()) {
            return;
        }

        // Because grouping reversed the order, the command handled here is the last open_url in
        // the response array.
        for (int i = 0; i < commands.size(); i++) {
            final JSONObject cmd = commands.get(i);
            if (cmd != null) {
                AppCore.getInstance().getUrlCommandHandler().handle(cmd);
                break; // 只处理第一条
            }
        }


    }

}
