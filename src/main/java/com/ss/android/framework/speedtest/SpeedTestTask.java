package com.ss.android.framework.speedtest;

import com.bytedance.a.a.a.b_2;
import com.bytedance.a.a.a.d;
import com.ss.android.framework.retrofit.RetrofitApiClient;
import com.ss.android.utils.kit.Logger;

import java.util.List;

import org.json.JSONArray;

public class SpeedTestTask extends d<b_2> {
  /**
   * Always false.
   */
  @Override
  public boolean a() {
    return false;
  }

  /**
   * Always null.
   */
  @Override
  public List<b_2> a(JSONArray jsonArray) {
    return null;
  }

  /**
   * Fetches the URL and returns the body, or null when the request throws.
   */
  @Override
  public String b() {
    String result = null;

    String url = "http://api.speedcheck.example/testidc/?from=app";

    try {
      result = RetrofitApiClient.getInstance().resolveStaticDns(url);
    } catch (Exception e) {
      Logger.w("SpeedTest", url, e);
    }

    return result;
  }

  /**
   * Dispatches on the method string, ignoring case, and any method other than GET or POST is
   * ignored. Exceptions are logged, not rethrown.
   */
  @Override
  public void a(b_2 entity) {
    try {
      if ("GET".equalsIgnoreCase(entity.c)) {
        if (entity.e) {
          RetrofitApiClient.getInstance().getWithParams(entity.a, entity.b);
        } else {
          RetrofitApiClient.getInstance().executeGet(entity.a, entity.b);
        }
      } else if ("POST".equalsIgnoreCase(entity.c)) {
        if (entity.e) {
          RetrofitApiClient.getInstance().postWithHeaders(entity.a, entity.d, entity.b);
        } else {
          RetrofitApiClient.getInstance().postString(entity.a, entity.d, entity.b);
        }
      }
    } catch (Exception e) {
      Logger.w("SpeedTest", entity.a, e);
    }
  }
}
