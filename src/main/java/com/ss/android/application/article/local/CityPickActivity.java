/*
 * Hosts the standalone city picker screen. It reads the source and tab from the launching intent,
 * adds a CityPickFragment that is told to hide its own search box, and shows its own search box
 * instead. Text typed there is forwarded to whichever QueryCallback was registered through
 * setQueryListener, which the fragment does for itself when its view is created. Focusing the box
 * reports a search-click event. The statistics methods build event data that the fragment also
 * borrows when it is hosted here.
 */
package com.ss.android.application.article.local;

import android.os.Bundle;
import android.support.v7.widget.SearchView;
import android.view.View;

import com.ss.android.application.app.event.ArticleEvents;
import com.ss.android.application.article.comment.CommentItem;
import com.ss.android.application.article.detail.StatisticsSource;
import com.ss.android.article.pagenewark.R;
import com.ss.android.framework.page.slideback.AbsSlideBackActivity;
import com.ss.android.framework.statistic.event.CombinableEvent;
import com.ss.android.framework.statistic.event.EventReporter;
import com.ss.android.framework.statistic.event.ObservableEvent;

public class CityPickActivity extends AbsSlideBackActivity implements StatisticsSource {

  private SearchView searchView;

  /**
   * Receives every change of the search text, including the empty string when the box is cleared.
   */
  interface QueryCallback {

    void onQuery(String q);
  }

  private QueryCallback listener;

  public void setQueryListener(QueryCallback listener) {
    this.listener = listener;
  }

  /**
   * Starts empty and is replaced from the intent only when extras exist; if extras exist but lack
   * this key, getStringExtra leaves it null.
   */
  private String channelSource;
  private int currentTab;

  public CityPickActivity() {
    channelSource = "";
  }

  @Override
  protected int getLayoutId() {
    return R.layout.activity_city_pick;
  }

  @Override
  protected void initViews() {
    super.initViews();

    if (getIntent().getExtras() != null) {
      channelSource = getIntent().getStringExtra("channel_detail_source");
      currentTab = getIntent().getIntExtra("current_tab", 0);
    }

    CityPickFragment fragment = new CityPickFragment();

    Bundle bundle = new Bundle();
    // The activity's own search view is used, so the fragment hides its copy and the separator
    // below it.
    bundle.putBoolean("key_show_search_view_in_fragment", false);
    bundle.putInt("current_tab", currentTab);
    fragment.setArguments(bundle);

    // With commitAllowingStateLoss the fragment is still added when the commit comes after the
    // activity state was saved.
    getSupportFragmentManager().beginTransaction()
        .add(com.ss.android.media.R.id.fragment_container, fragment)
        .commitAllowingStateLoss();

    searchView = (SearchView) this.findViewById(R.id.search_view);

    searchView.setOnQueryTextFocusChangeListener(new View.OnFocusChangeListener() {
      @Override
      public void onFocusChange(View v, boolean hasFocus) {
        if (hasFocus) {
          ArticleEvents.LocalCitySearchClick localCitySearchClick = new ArticleEvents.LocalCitySearchClick();
          localCitySearchClick.combineEvent(buildCityEvent());
          EventReporter.report(CityPickActivity.this, localCitySearchClick);
        }
      }
    });

    searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
      @Override
      public boolean onQueryTextSubmit(String query) {
        // Returning false leaves submit handling to the SearchView's default behaviour.
        return false;
      }

      @Override
      public boolean onQueryTextChange(String newText) {
        // Until the fragment registers itself, the listener is null and text changes are dropped.
        if (listener != null) {
          listener.onQuery(newText);
        }
        return false;
      }
    });
  }

  @Override
  public void onCommentAdded(CommentItem commentItem) {

  }

  @Override
  public void onListRefresh() {

  }

  @Override
  public ObservableEvent getSourceParam() {
    // Carries the channel source string from the intent, handed to combineJsonObject.
    ArticleEvents.VideoOverEventEmpty videoOverEventEmpty = new ArticleEvents.VideoOverEventEmpty();
    videoOverEventEmpty.combineJsonObject(channelSource);

    return videoOverEventEmpty;
  }

  @Override
  public ObservableEvent getStatisticEvent(boolean isResume) {
    CombinableEvent statEvent;
    // On resume the event names the view "City Local"; otherwise a different event type names the
    // source "City Local" instead.
    if (isResume) {
      ArticleEvents.VideoPlayEventEmpty videoPlayEventEmpty = new ArticleEvents.VideoPlayEventEmpty();
      videoPlayEventEmpty.mView = "City Local";
      statEvent = videoPlayEventEmpty;
    } else {
      ArticleEvents.VideoOverEventEmpty videoOverEventEmpty = new ArticleEvents.VideoOverEventEmpty();
      videoOverEventEmpty.mSource = "City Local";
      statEvent = videoOverEventEmpty;
    }

    return statEvent;
  }

  public ObservableEvent buildCityEvent() {
    ArticleEvents.LogPbEvent logPbEvent = new ArticleEvents.LogPbEvent();
    // Always pairs the resume variant of the statistic event with the source param.
    logPbEvent.combineEvent(getStatisticEvent(true), getSourceParam());
    return logPbEvent;
  }
}
