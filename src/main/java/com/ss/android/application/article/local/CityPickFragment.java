/*
 * Builds the city picker: an indexed list of cities with states and GPS-found cities as header
 * sections, plus a search page that filters a flat list of all of them. Cities load in two passes,
 * first from a file in the cache directory and then from the API client, whose raw result is
 * written back to that file. Both passes go through createCallback into bindCityData, which
 * rebuilds the sections. Picking a city from either list goes to onCityClick, which stores the
 * city as a category for the current tab, resets its feed state and reports an event. Statistics
 * come from the host activity when the host provides them.
 */
package com.ss.android.application.article.local;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.SearchView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.ss.android.application.app.api.ApiResponse;
import com.ss.android.application.app.core.AppCore;
import com.ss.android.application.app.core.ArticleDbHelper;
import com.ss.android.application.app.event.ArticleEvents;
import com.ss.android.application.app.mainpage.MainPageCallbacks;
import com.ss.android.application.article.category.CategoryItem;
import com.ss.android.application.article.category.CategoryManager;
import com.ss.android.application.article.comment.CommentItem;
import com.ss.android.application.article.detail.StatisticsSource;
import com.ss.android.application.article.feed.ArticleApiClient;
import com.ss.android.application.article.feed.FeedState;
import com.ss.android.application.article.local.indexableview.GpsHeaderAdapter;
import com.ss.android.application.article.local.indexableview.HeaderAdapter;
import com.ss.android.application.article.local.indexableview.IndexableAdapter;
import com.ss.android.application.article.local.indexableview.IndexableLayout;
import com.ss.android.application.article.local.indexableview.StateHeaderAdapter;
import com.ss.android.application.article.local.indexableview.TopHeaderAdapter;
import com.ss.android.article.pagenewark.R;
import com.ss.android.framework.page.PageFragment;
import com.ss.android.framework.statistic.event.EventReporter;
import com.ss.android.framework.statistic.event.ObservableEvent;
import com.ss.android.network.threadpool.BackgroundTask;
import com.ss.android.network.threadpool.ThreadPools;
import com.ss.android.utils.kit.Logger;
import com.ss.android.utils.kit.string.StringUtils;
import okio.BufferedSink;
import okio.BufferedSource;
import okio.Okio;

import java.io.Closeable;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;

public class CityPickFragment extends PageFragment implements StatisticsSource, CityPickActivity.QueryCallback {

  private static final String TAG = CityPickFragment.class.getSimpleName();

  private IndexableLayout indexableLayout;
  private IndexableAdapter<City> adapter;
  private HeaderAdapter<City> statesSection;
  private TopHeaderAdapter<City> gpsSection;
  private SearchView searchView;

  private View resultContainer;
  private PageDelegate cityListFragment;
  private View separator;
  /**
   * True unless the arguments say otherwise; CityPickActivity passes false because it shows its
   * own search view.
   */
  private boolean showSearch;
  private Context context;
  /**
   * Tab index from the arguments, used for the category update and passed on to the search page.
   */
  private int currentTab;

  private View progressView;

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    Bundle args = getArguments();
    context = getActivity();
    showSearch = true;
    if (args != null) {
      showSearch = args.getBoolean("key_show_search_view_in_fragment", true);
      currentTab = args.getInt("current_tab", 0);
    }
  }

  @Override
  public View onCreateView(
      LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View view = inflater.inflate(R.layout.fragment_city_pick, container, false);

    indexableLayout = (IndexableLayout) view.findViewById(R.id.indexable_layout);
    searchView = (SearchView) view.findViewById(R.id.search_view);
    separator = view.findViewById(R.id.separator);
    resultContainer = view.findViewById(com.ss.android.media.R.id.fragment_container);
    progressView = view.findViewById(R.id.progress_view);

    // The header sections built in bindCityData wrap this adapter, so it must exist before any
    // data is bound.
    adapter = new CityAdapter(getActivity());
    adapter.setOnItemContentClickListener(new IndexableAdapter.OnItemContentClickListener<City>() {
      @Override
      public void onItemClick(View v, int originalPosition, int currentPosition, City entity) {
        onCityClick(entity);
      }
    });

    // When hosted by CityPickActivity, text from the activity's search box reaches onQuery through
    // this registration.
    if (getActivity() instanceof CityPickActivity) {
      CityPickActivity activity = (CityPickActivity) getActivity();

      activity.setQueryListener(this);
    }

    indexableLayout.setAdapter(adapter);
    indexableLayout.setOverlayEnabled(false);
    indexableLayout.setFastCompare(false);

    // The search page sits in the result container, which onQuery shows only for non-empty text.
    cityListFragment = new PageDelegate();
    Bundle bundle = new Bundle();
    bundle.putInt("current_tab", currentTab);
    cityListFragment.setArguments(bundle);
    cityListFragment.setItemClickListener(new CityListAdapter.ItemClickListener() {
      @Override
      public void onItemClick(View v, int position, City city) {
        onCityClick(city);
      }
    });
    getChildFragmentManager().beginTransaction()
        .add(com.ss.android.media.R.id.fragment_container, cityListFragment)
        .commitAllowingStateLoss();

    // Loading starts only after the adapter and the search page exist, because data arriving later
    // writes into both.
    loadCities();

    searchView.setVisibility(showSearch ? View.VISIBLE : View.GONE);
    separator.setVisibility(showSearch ? View.VISIBLE : View.GONE);

    searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
      @Override
      public boolean onQueryTextSubmit(String query) {
        return false;
      }

      @Override
      public boolean onQueryTextChange(String newText) {
        onQuery(newText);
        return false;
      }
    });

    searchView.setOnQueryTextFocusChangeListener(new View.OnFocusChangeListener() {
      @Override
      public void onFocusChange(View v, boolean hasFocus) {
        if (hasFocus) {
          ArticleEvents.LocalCitySearchClick localCitySearchClick = new ArticleEvents.LocalCitySearchClick();
          localCitySearchClick.combineEvent(buildCityEvent());
          EventReporter.report(context, localCitySearchClick);
        }
      }
    });
    return view;
  }

  /**
   * Does nothing for a null city. Example: a city with id 42 becomes category "42", titled with
   * the city's name. A feed state is stored under the key (1, "42") and the category's stored
   * articles are cleared.
   */
  private void onCityClick(final City city) {
    if (city != null) {
      final String categoryId = String.valueOf(city.id);
      CategoryManager categoryManager = CategoryManager.getInstance(getActivity());
      CategoryItem item = new CategoryItem(categoryId, city.name);
      item.category_parameter = city.parameter;
      item.default_add = true;
      categoryManager.updateItem(item, currentTab);
      // The tab switches to the city once its categories come back.
      categoryManager.notifyItemChanged(item);

      FeedState feedState = AppCore.getInstance()
          .getFeedState(1, categoryId);
      // An existing feed state is reused but reset before it is stored again.
      if (feedState == null) {
        feedState = new FeedState();
      }
      feedState.reset();
      AppCore.getInstance().putFeedState(feedState, 1, categoryId);

      new BackgroundTask() {
        @Override
        public void run() {
          ArticleDbHelper.getInstance(context).clearCategory(categoryId);
        }
      }.run();

      // Only the standalone picker screen closes; when the fragment is embedded in another
      // activity it stays.
      if (getActivity() instanceof CityPickActivity) {
        getActivity().finish();
      }

      ArticleEvents.LocalSelectClick localSelectClick = new ArticleEvents.LocalSelectClick();
      // cityType is the tag set in bindCityData: "State", "GPS" or "City".
      localSelectClick.mSelectedCityType = city.cityType;
      localSelectClick.combineEvent(buildCityEvent());
      EventReporter.report(context, localSelectClick);
    }
  }

  // Shows the list saved on disk first; the callback then fetches a fresh one.
  private void loadCities() {
    subscriptions.add(readFileObservable()
        .subscribeOn(ThreadPools.fileScheduler())
        .map(new Func1<String, CityResponse>() {
          @Override
          public CityResponse call(String rawResponse) {
            GsonBuilder builder = new GsonBuilder();
            builder.excludeFieldsWithoutExposeAnnotation();
            Gson gson = builder.create();
            ApiResponse<CityResponse> apiResponse =
                gson.fromJson(rawResponse, new TypeToken<ApiResponse<CityResponse>>() {}.getType());
            // Only fields marked @Expose are parsed. A missing cache file gives an empty string;
            // if parsing then fails, the error reaches onError, which still starts the network
            // pass.
            return apiResponse.getData();
          }
        })
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(createCallback(true)));
  }

  /**
   * Fetches the list from the API client on the network scheduler and saves the raw text to the
   * cache file before parsing. Results go to the callback with withCache false, so this pass
   * starts nothing further.
   */
  private void loadCachedCities() {
    subscriptions.add(readCacheObservable()
        .subscribeOn(ThreadPools.networkScheduler())
        .doOnNext(new Action1<String>() {
          @Override
          public void call(String data) {
            // The raw text is saved even if it later fails to parse.
            writeCityFile(data);
          }
        })
        .map(new Func1<String, CityResponse>() {
          @Override
          public CityResponse call(String rawResponse) {
            GsonBuilder builder = new GsonBuilder();
            builder.excludeFieldsWithoutExposeAnnotation();
            Gson gson = builder.create();
            ApiResponse<CityResponse> apiResponse =
                gson.fromJson(rawResponse, new TypeToken<ApiResponse<CityResponse>>() {}.getType());
            return apiResponse.getData();
          }
        })
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(createCallback(false)));
  }

  /**
   * withCache is true for the file pass and false for the network pass. The file pass ends by
   * starting the network pass, through onCompleted or onError, whenever the view still exists. The
   * network pass ends the chain.
   */
  private Subscriber<CityResponse> createCallback(final boolean withCache) {
    return new Subscriber<CityResponse>() {
      @Override
      public void onCompleted() {
        if (withCache && isViewCreated()) {
          loadCachedCities();
        }
      }

      @Override
      public void onError(Throwable e) {
        if (withCache && isViewCreated()) {
          loadCachedCities();
        } else if (!withCache && isViewCreated()) {
          // Only a failed network pass hides the progress view here; a failed file pass leaves it
          // showing for the network pass.
          progressView.setVisibility(View.GONE);
        }
      }

      @Override
      public void onNext(CityResponse cityResponse) {
        if (cityResponse != null) {
          if (isViewCreated()) {
            // Runs on the main thread because of observeOn, and only while the view exists, since
            // binding touches views.
            bindCityData(cityResponse);

            progressView.setVisibility(View.GONE);

            // The show event is reported once, for the network data, and never for the file copy.
            if (!withCache) {
              ArticleEvents.LocalSelectShow localSelectShow = new ArticleEvents.LocalSelectShow();
              // mHasGpsCity is 1 when the response lists at least one top city and 0 when the list
              // is null or empty.
              if (cityResponse.mTopCities == null || cityResponse.mTopCities.isEmpty()) {
                localSelectShow.mHasGpsCity = 0;
              } else {
                localSelectShow.mHasGpsCity = 1;
              }
              localSelectShow.combineEvent(buildCityEvent());
              EventReporter.report(context, localSelectShow);
            }
          }
        }
      }
    };
  }

  /**
   * Each non-null list replaces its part of the screen, and a null list leaves the earlier binding
   * in place. This lets the network pass overwrite the file pass section by section.
   */
  private void bindCityData(CityResponse cityResponse) {
    List<City> regions = cityResponse.mCities;
    List<City> states = cityResponse.mStates;
    List<City> gps = cityResponse.mTopCities;

    if (states != null) {
      for (City state : states) {
        state.cityType = "State";
      }

      Collections.sort(states, new ListNameComparator());
      // The old section is removed first so a second bind does not add a duplicate header.
      indexableLayout.removeHeaderAdapter(statesSection);
      statesSection =
          new StateHeaderAdapter<>(adapter, "!",
              context.getResources().getString(com.ss.android.ad.R.string.local_title_states), states);
      indexableLayout.addHeaderAdapter(statesSection);
    }

    if (gps != null) {
      // GPS cities are tagged but, unlike states, not sorted, so they keep the response order.
      for (City city : gps) {
        city.cityType = "GPS";
      }
      indexableLayout.removeHeaderAdapter(gpsSection);
      gpsSection = new GpsHeaderAdapter<>(adapter, "#",
          context.getResources().getString(com.ss.android.ad.R.string.local_title_gps), gps);
      indexableLayout.addHeaderAdapter(gpsSection);
    }

    if (regions != null) {
      for (City city : regions) {
        city.cityType = "City";
      }

      // Only regions go into the indexed body; states and GPS cities appear only in their header
      // sections.
      adapter.setItems(regions);

      // The search list merges all three lists and skips entries already present by equals.
      // Example: regions [A, B], GPS [B, C] and states [D] give [A, B, C, D] when both Bs are
      // equal.
      List<City> allCities = new ArrayList<>(regions);
      if (gps != null) {
        for (int i = 0; i < gps.size(); i++) {
          if (!allCities.contains(gps.get(i))) {
            allCities.add(gps.get(i));
          }
        }
      }

      if (states != null) {
        for (int i = 0; i < states.size(); i++) {
          if (!allCities.contains(states.get(i))) {
            allCities.add(states.get(i));
          }
        }
      }
      // If regions is null, the search list keeps its earlier contents even when states or GPS
      // cities changed.
      cityListFragment.setCities(allCities);
    }
  }

  private Observable<String> readCacheObservable() {
    return Observable.create(new Observable.OnSubscribe<String>() {
      @Override
      public void call(Subscriber<? super String> iSubscriber) {
        // A failed fetch is passed on as an error, which ends the chain with no retry.
        String data = null;
        try {
          data = ArticleApiClient.getInstance().getCityList();
        } catch (Exception e) {
          iSubscriber.onError(e);
          return;
        }
        iSubscriber.onNext(data);
        iSubscriber.onCompleted();
      }
    });
  }

  /**
   * Never signals an error itself: readCityFile turns an I/O failure into an empty string, so the
   * chain goes on to parsing.
   */
  private Observable<String> readFileObservable() {
    return Observable.create(new Observable.OnSubscribe<String>() {
      @Override
      public void call(Subscriber<? super String> iSubscriber) {
        iSubscriber.onNext(readCityFile());
        iSubscriber.onCompleted();
      }
    });
  }

  /**
   * Both file methods are synchronized on the fragment, so a read on the file scheduler and a
   * write on the network scheduler cannot interleave on the file at cacheDir/file/city_list.
   */
  private synchronized String readCityFile() {
    BufferedSource source = null;
    String result;
    try {
      String cacheDirectory = context.getCacheDir() + File.separator + "file";
      // Points at the city_list file itself, the same path writeCityFile uses.
      File directory = new File(cacheDirectory, "city_list");
      source = Okio.buffer(Okio.source(directory));
      result = source.readUtf8();
      Logger.d(TAG, "read from file successful, result-->" + result);
    } catch (IOException e) {
      // A missing file, the first-run case, ends here as an empty string.
      return "";
    } finally {
      closeQuietly(source);
    }
    return result;
  }

  private synchronized void writeCityFile(String data) {
    // Data that StringUtils treats as empty is not written, so such a response leaves the saved
    // list in place.
    if (StringUtils.isEmpty(data)) {
      return;
    }
    BufferedSink sink = null;
    try {
      String cacheDirectory = context.getCacheDir() + File.separator + "file";
      File directory = new File(cacheDirectory);
      if (!directory.exists()) {
        directory.mkdirs();
      }
      File resultFile = new File(directory, "city_list");
      if (!resultFile.exists()) {
        resultFile.createNewFile();
      }
      // Okio.sink opens the file for writing from the start, so the previous contents are
      // replaced.
      sink = Okio.buffer(Okio.sink(resultFile));
      sink.writeUtf8(data);
      Logger.d(TAG, "save to file successful, result-->" + data);
    } catch (IOException e) {

    } finally {
      closeQuietly(sink);
    }
  }

  /**
   * Checked close errors are dropped; a RuntimeException is rethrown.
   */
  public static void closeQuietly(Closeable closeable) {
    if (closeable != null) {
      try {
        closeable.close();
      } catch (RuntimeException rethrown) {
        throw rethrown;
      } catch (Exception ignored) {
        // ignore
      }
    }
  }

  /**
   * Called by this fragment's search box and, when hosted there, by CityPickActivity's. Empty text
   * hides the results and leaves the indexed list visible; any other text shows them and filters
   * the search page's merged list.
   */
  @Override
  public void onQuery(String q) {
    if (TextUtils.isEmpty(q)) {
      resultContainer.setVisibility(View.GONE);
    } else {
      resultContainer.setVisibility(View.VISIBLE);
      cityListFragment.getFilter().filter(q);
    }
  }

  @Override
  public void onCommentAdded(CommentItem commentItem) {

  }

  @Override
  public void onListRefresh() {

  }

  /**
   * Delegates to the host activity, checking CityPickActivity first and then MainPageCallbacks;
   * any other host gets an empty event.
   */
  @Override
  public ObservableEvent getSourceParam() {
    if (getActivity() instanceof CityPickActivity) {
      CityPickActivity activity = (CityPickActivity) getActivity();
      return activity.getSourceParam();
    } else if (getActivity() instanceof MainPageCallbacks) {
      MainPageCallbacks callbacks = (MainPageCallbacks) getActivity();
      return callbacks.getSourceParam();
    }
    return new ArticleEvents.VideoOverEventEmpty();
  }

  /**
   * Uses the same host order as getSourceParam; any other host gets an empty play event.
   */
  @Override
  public ObservableEvent getStatisticEvent(boolean isResume) {

    if (getActivity() instanceof CityPickActivity) {
      CityPickActivity activity = (CityPickActivity) getActivity();
      return activity.getStatisticEvent(isResume);
    } else if (getActivity() instanceof MainPageCallbacks) {
      MainPageCallbacks callbacks = (MainPageCallbacks) getActivity();
      return callbacks.getStatisticEvent(isResume);
    }

    return new ArticleEvents.VideoPlayEventEmpty();
  }

  /**
   * Same shape as CityPickActivity.buildCityEvent, but it goes through the delegating methods
   * above, so the host decides the contents.
   */
  public ObservableEvent buildCityEvent() {
    ArticleEvents.LogPbEvent logPbEvent = new ArticleEvents.LogPbEvent();
    logPbEvent.combineEvent(getStatisticEvent(true), getSourceParam());
    return logPbEvent;
  }
}
