/*
 * Shows the feedback conversation for an app key. onActivityCreated fetches mode 5 through
 * FeedbackFetchTask. The first successful mode 5 reply starts one more fetch in mode 1 or 4,
 * chosen from the saved refresh time, and loadMore fetches mode 3 after the last item. handleMsg
 * merges or replaces the local list from each reply, then passes it with the reply's pinned items
 * to FeedbackAdapter. The loading flag makes loadMore skip while a fetch is pending. Image taps
 * from the adapter become a preview in FeedbackActivity.
 */
package com.ss.android.application.app.feedback;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;
import com.google.gson.reflect.TypeToken;
import com.ss.android.application.app.core.AppCore;
import com.ss.android.application.app.mainpage.MeTabFragment;
import com.ss.android.article.pagenewark.R;
import com.ss.android.framework.handler.WeakHandler;
import com.ss.android.framework.json.GsonProvider;
import com.ss.android.framework.page.PageFragment;
import com.ss.android.network.utils.NetworkServiceHelper;
import com.ss.android.network.utils.NetworkUtils;
import com.ss.android.uilib.util.ViewUtils;

import org.greenrobot.eventbus.EventBus;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Loads the feedback thread through FeedbackFetchTask, and replies come back via handleMsg. requestId
 * lets only the latest reply through.
 */
public class FeedbackFragment extends PageFragment implements ImageClickListener, WeakHandler.IHandler {
    public static final String TAG = FeedbackFragment.class.getSimpleName();

    private RecyclerView recyclerView;

    private Context context;

    private FeedbackAdapter adapter;

    /**
     * The fragment's working list; the adapter keeps its own copy, rebuilt on each refreshItems.
     */
    private List<FeedbackItem> items = new ArrayList();

    /**
     * Replies from FeedbackFetchTask reach handleMsg through this handler.
     */
    private WeakHandler handler = new WeakHandler(this);
    private ProgressBar progressBar;

    /**
     * Set when a request is sent and cleared when its reply is handled; loadMore returns early
     * while it is set.
     */
    private boolean loading = false;

    private String appKey;

    /**
     * Raised before every request and compared in handleMsg, so a reply only counts if no newer
     * request was sent after it.
     */
    private int requestId;
    private AppCore userInfo;
    /**
     * When set, the next onResume calls loadMore; each resume clears it.
     */
    private boolean pendingResume = false;
    /**
     * Makes sure the follow-up fetch after the first mode 5 reply runs only once.
     */
    private boolean firstLoad = true;
    private Gson gson = GsonProvider.getGson();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View resultView = inflater.inflate(R.layout.my_feedback_fragment, container, false);
        progressBar = resultView.findViewById(R.id.progressbar);
        recyclerView = resultView.findViewById(R.id.feedback_list);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(layoutManager);
        adapter = new FeedbackAdapter(getContext());
        adapter.setCallback(this);
        recyclerView.setAdapter(adapter);
        return resultView;
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Bundle args = getArguments();
        if (args != null) {
            appKey = args.getString("key_appkey");
        }
        context = getActivity();
        userInfo = AppCore.getInstance();
        requestId++;
        FeedbackRequest req = new FeedbackRequest(appKey, 0, 0, -1, requestId, 5);
        // Set before execute so a loadMore during this first fetch is skipped.
        loading = true;
        (new FeedbackFetchTask(this.handler, this.context, req)).execute();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (pendingResume) {
            loadMore();
        }
        pendingResume = false;
    }

    void loadMore() {
        if (!isAdded()) {
            return;
        }
        if (loading) {
            // A fetch is already pending, so the deferred resume load is dropped rather than
            // queued.
            pendingResume = false;
            return;
        }
        ++requestId;
        loading = true;
        if (progressBar != null) {
            progressBar.setVisibility(View.VISIBLE);
        }
        long lastItemTs = 0;
        if (items != null && items.size() > 0) {
            // The last item's id, not its timestamp, is sent as the lastTime argument; it is 0
            // when the list is empty.
            lastItemTs = items.get(items.size() - 1).id;
        }
        FeedbackRequest req = new FeedbackRequest(appKey, 0, lastItemTs, -1, requestId, 3);
        (new FeedbackFetchTask(this.handler, this.context, req)).execute();
    }

    @Override
    public void handleMsg(Message msg) {
        // Replies can arrive after the view is gone, and the code below touches progressBar,
        // adapter and recyclerView.
        if (!isViewCreated()) {
            return;
        }

        if (msg.obj instanceof FeedbackRequest) {
            FeedbackRequest req = (FeedbackRequest) msg.obj;
            if (requestId != req.requestId) {
                return;
            }

            // On error, code 19 shows no toast while items are already listed; any other code, or
            // any code with an empty list, shows the mapped error message.
            if (msg.what == 11) {
                if (msg.arg1 != 19 || items.isEmpty()) {
                    ViewUtils.showToast(context, getString(NetworkServiceHelper.getErrorMessageResId(msg.arg1)));
                }
                loading = false;
                progressBar.setVisibility(View.GONE);
            } else {
                // Mode 3 appends only items with ids not seen yet. Modes 1, 4 and 5 replace the
                // list, and mode 1 also saves the current time as the refresh time. Any other mode
                // ends here without updating the list or the adapter.
                if (req.mode == 3) {
                    List fliteredList = filterNewItems(items, req.items);
                    items.addAll(fliteredList);
                } else if (req.mode == 1
                        || req.mode == 4
                        || req.mode == 5) {
                    if (req.mode == 1) {
                        userInfo.saveFeedbackRefreshTime(System.currentTimeMillis(), context);
                    }
                    items.clear();
                    items.addAll(req.items);
                } else {
                    return;
                }
                loading = false;
                progressBar.setVisibility(View.GONE);
                if (firstLoad && req.mode == 5) {
                    if (NetworkUtils.isNetworkAvailable(context)) {
                        ++requestId;
                        loading = true;
                        long currentTs = System.currentTimeMillis();

                        // Only a mode 1 reply saves this time, so mode 4 follow-ups do not push
                        // the 10-day window forward.
                        long apiTime = userInfo.getFeedbackRefreshTime();
                        int mode = 1;
                        // refreshed within the last 10 days
                        if (currentTs - apiTime <= 10 * 24 * 3600 * 1000L) {
                            mode = 4;
                        }
                        FeedbackRequest nreq = new FeedbackRequest(appKey, 0, 0, -1, requestId, mode);
                        (new FeedbackFetchTask(this.handler, this.context, nreq)).execute();
                    } else {
                        ViewUtils.showToast(context, com.ss.android.ad.R.string.ss_error_no_connections);
                    }
                    // Cleared even when there is no network, so the follow-up is not retried on
                    // later replies.
                    firstLoad = false;
                }

                adapter.refreshItems(items, req.pinnedItems);
                // Scrolls toward the end of the adapter's list, which holds the pinned items
                // followed by these items.
                recyclerView.scrollToPosition(items.size());
            }
        }
    }

    /**
     * Returns the new items whose ids are missing from the current list; when the current list is
     * empty, all new items come back. For example, current ids {5, 6} with new {6, 7} give [7].
     * Duplicates inside newItems are not removed.
     */
    private List<FeedbackItem> filterNewItems(List<FeedbackItem> items, List<FeedbackItem> newItems) {
        List<FeedbackItem> result = new ArrayList<>();
        if (items == null || items.size() <= 0) {
            result.addAll(newItems);
        } else if (newItems != null && newItems.size() > 0) {
            Map<Long, FeedbackItem> map = new HashMap();
            for (FeedbackItem item : items) {
                map.put(item.id, item);
            }
            for (FeedbackItem newItem : newItems) {
                if (!map.containsKey(newItem.id)) {
                    result.add(newItem);
                }
            }
        }
        return result;
    }

    @Override
    public void onImageClick(String selectedUrl, String backupImages, View imageView) {
        if (!isViewCreated()) {
            return;
        }
        FragmentActivity activity = getActivity();
        if (activity instanceof FeedbackActivity) {
            // Without a backup list, a JSON array holding the single selected URL is built, so the
            // preview always gets a list.
            if (TextUtils.isEmpty(backupImages)) {
                List<UrlBody> bodyList = new ArrayList<>();
                bodyList.add(new UrlBody(selectedUrl));
                Type type = new TypeToken<List<UrlBody>>() {
                }.getType();
                backupImages = gson.toJson(bodyList, type);
            }
            ((FeedbackActivity) activity).showImagePreview(selectedUrl, backupImages, imageView);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // Posts the badge-clear event on EventBus each time the page stops.
        EventBus.getDefault().post(new MeTabFragment.FeedbackBadgeClearEvent());
    }

    /**
     * Serialized with Gson as {"url": ...} to build the preview's backup list.
     */
    private static class UrlBody {
        @SerializedName("url")
        String url;

        public UrlBody(String url) {
            this.url = url;
        }
    }


}
