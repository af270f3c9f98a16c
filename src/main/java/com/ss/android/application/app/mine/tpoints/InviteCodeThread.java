/*
 * Sends an invite code, and optionally the inviting user's id, to the invite-check endpoint in one
 * blocking POST from run(). When the code is accepted, it records the code and the returned schema
 * in TPointPrefs. It then hands an AlertManager.AlertConfig carrying that schema to the caller's
 * Handler. Nothing reaches the Handler on rejection, on a non-success message, on a null response
 * or on any exception.
 */
package com.ss.android.application.app.mine.tpoints;

import android.os.Handler;
import android.os.Message;

import com.ss.android.application.app.alert.AlertManager;
import com.ss.android.application.app.core.ExtendedApiPaths;
import com.ss.android.application.app.mine.tpoints.models.TPointPrefs;
import com.ss.android.framework.retrofit.RetrofitApiClient;
import com.ss.android.network.api.AbsApiThread;
import com.ss.android.utils.kit.string.StringUtils;

import org.json.JSONObject;

public class InviteCodeThread extends AbsApiThread {
    private String code;
    public static int type = 1;
    private Handler handler;
    private String inviteUserId;

    /**
     * Leaves inviteUserId null, so run() sends only the code.
     */
    public InviteCodeThread(String code, Handler handler) {
        this.code = code;
        this.handler=handler;
    }
    public InviteCodeThread(String code, Handler handler,String inviteUserId) {
        this.inviteUserId = inviteUserId;
        this.code = code;
        this.handler=handler;
    }

    @Override
    public void run() {
        try {
            JSONObject jsonObject = new JSONObject();
            // The id key is added only when it is non-empty, while code is always sent.
            if (!StringUtils.isEmpty(inviteUserId)){
                jsonObject.put("invite_user_id", inviteUserId);
            }
            jsonObject.put("code", code);
            String body = jsonObject.toString();
            String result = RetrofitApiClient.getInstance().post(ExtendedApiPaths.TPOINTS_CHECK_INVITE, body);
            if (result!=null){
                JSONObject response = new JSONObject(result);
                if (response.optString("message").equals("success")){
                    JSONObject data = response.getJSONObject("data");
                    int resultStatus = data.optInt("result");
                    // A result of 0 marks the code as accepted. A missing schema makes getString
                    // throw before either pref is written, and the catch below swallows that
                    // exception.
                    if (resultStatus==0){
                        AlertManager.AlertConfig alertConfig = new AlertManager.AlertConfig();
                        String schema = data.getString("schema");
                        alertConfig.openUrl = schema;
                        Message message = handler.obtainMessage();
                        TPointPrefs.getInstance().setInviteCode(code);
                        TPointPrefs.getInstance().inviteSchema.set(alertConfig.openUrl);
                        message.what=10013;
                        message.obj=alertConfig;
                        handler.sendMessage(message);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
