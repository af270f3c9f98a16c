/*
 * Speed-test runner that fetches its config as a string from a fixed endpoint and sends each
 * request through RetrofitApiClient. It picks the call by HTTP method and by the request's
 * asHeaders flag.
 */
package com.ss.android.framework.speedtest;

import com.bytedance.a.a.a.SpeedTestRequest;
import com.bytedance.a.a.a.SpeedTestRunner;
import com.ss.android.framework.retrofit.RetrofitApiClient;
import com.ss.android.utils.kit.Logger;

import java.util.List;

import org.json.JSONArray;

public class SpeedTestTask extends SpeedTestRunner<SpeedTestRequest> {
  @Override
  public boolean shouldStop() {
    // Always false, so the runner is never asked to stop from here.
    return false;
  }

  @Override
  public List<SpeedTestRequest> parseRequests(JSONArray jsonArray) {
    return null;
  }

  @Override
  public String fetchConfig() {
    String result = null;

    String url = "http://api.speedcheck.example/testidc/?from=app";

    try {
      // On any exception the URL and error are logged and null is returned.
      result = RetrofitApiClient.getInstance().resolveStaticDns(url);
    } catch (Exception e) {
      Logger.w("SpeedTest", url, e);
    }

    return result;
  }

  @Override
  public void sendRequest(SpeedTestRequest entity) {
    try {
      // The method is compared ignoring case; a method other than GET or POST sends nothing.
      if ("GET".equalsIgnoreCase(entity.method)) {
        if (entity.asHeaders) {
          RetrofitApiClient.getInstance().getWithParams(entity.url, entity.params);
        } else {
          RetrofitApiClient.getInstance().executeGet(entity.url, entity.params);
        }
      } else if ("POST".equalsIgnoreCase(entity.method)) {
        if (entity.asHeaders) {
          RetrofitApiClient.getInstance().postWithHeaders(entity.url, entity.body, entity.params);
        } else {
          RetrofitApiClient.getInstance().postString(entity.url, entity.body, entity.params);
        }
      }
    } catch (Exception e) {
      // Failures are logged with the request URL and swallowed; responses are discarded either
      // way.
      Logger.w("SpeedTest", entity.url, e);
    }
  }
}
