/*
 * Implements AppLog's session observer by handing each callback unchanged to the AppCore
 * singleton: the session-start notice, the impression lookup by session, key and state, and the
 * fetch of session samples as an rx Observable of JSON arrays, so this class holds no state of its
 * own.
 */
package com.ss.android.framework.statistic;

import com.ss.android.application.app.core.AppCore;
import com.ss.android.framework.impression.ImpressionItem;

import java.util.List;

import org.json.JSONArray;

public class AppLogBridge implements AppLog.SessionObserver {

  @Override
  public void onSessionStarted(final long sessionId) {
    AppCore.getInstance().onSessionStarted(sessionId);
  }

  @Override
  public List<ImpressionItem> getImpressions(
      final long sessionId, final String impressionKey, final int state) {
    return AppCore.getInstance().getImpressions(sessionId, impressionKey, state);
  }

  @Override
  public rx.Observable<JSONArray> fetchSessionSamples(final long sessionId) {
    return AppCore.getInstance().fetchSessionSamples(sessionId);
  }
}
