/*
 * Builds its whole layout in code: a search box on top, with a history list and a WebView of
 * results sharing the space below, only one of the two visible at a time. Typing switches back to
 * the list and refilters the adapter, while the keyboard's search action or a tapped entry runs
 * search, which saves the query through the history manager and loads the results page in the
 * WebView. Trending words are requested at start and reach the adapter through onHotWordsLoaded.
 * Back walks the results history before returning to the list and only then closes the page.
 */
package com.ss.android.application.app.search;

import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.ss.android.application.app.core.ApiPaths;
import com.ss.android.article.pagenewark.R;
import com.ss.android.framework.page.BaseActivity;

import java.util.ArrayList;

/**
 * The search page: a search box, the drop-down of history, suggestions and trending words, and the
 * results page below it. Extras: "search_query_keyword" searches at once, "search_query_url" opens
 * that results page as given, "category" is the channel the search starts from.
 */
public class SearchActivity extends BaseActivity implements SearchHistoryAdapter.SearchActionListener,
        SearchHistoryManager.HotWordsListener {

    private EditText inputView;
    private ListView historyList;
    private WebView resultView;
    private SearchHistoryAdapter adapter;
    private SearchHistoryManager historyManager;
    private String category;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Taken first, since the fetch and the start-up search later in onCreate both use it.
        historyManager = SearchHistoryManager.getInstance(this);
        category = getIntent().getStringExtra("category");

        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        inputView = new EditText(this);
        inputView.setSingleLine(true);
        inputView.setHint(getString(R.string.search_hint, getString(R.string.search_hint_name)));
        inputView.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
        root.addView(inputView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        historyList = new ListView(this);
        // Both lower views get zero height and weight 1, so whichever is visible fills the space
        // under the box; showResult and showHistory switch between them.
        root.addView(historyList, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));
        resultView = new WebView(this);
        // With a WebViewClient set, links tapped in the results load in this WebView instead of
        // leaving the app.
        resultView.setWebViewClient(new WebViewClient());
        resultView.setVisibility(View.GONE);
        root.addView(resultView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));
        setContentView(root);

        adapter = new SearchHistoryAdapter(this, this, true);
        // The filter is created by getFilter(); filterSuggestions needs it.
        adapter.getFilter();
        historyList.setAdapter(adapter);
        // Fills the list for an empty box before the user types anything.
        adapter.filterSuggestions("", new ArrayList<String>());

        inputView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Runs on every edit, including the setText calls in onCreate and onItemClick, so
                // results are hidden first and must be shown again afterwards.
                showHistory();
                adapter.filterSuggestions(s.toString(), new ArrayList<String>());
            }
        });
        inputView.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    search(v.getText().toString());
                    return true;
                }
                return false;
            }
        });

        // The words arrive later through onHotWordsLoaded; the channel goes along so they can
        // match where the search began.
        historyManager.fetchHotWords(true, true, this, category);

        String keyword = getIntent().getStringExtra("search_query_keyword");
        String url = getIntent().getStringExtra("search_query_url");
        if (!TextUtils.isEmpty(keyword)) {
            // setText fires afterTextChanged, which shows the list; the search or showResult below
            // runs after it, so the results end up visible.
            inputView.setText(keyword);
            inputView.setSelection(keyword.length());
            // With a url, the keyword is saved untrimmed and the url loads as given, not built
            // from ApiPaths.SEARCH.
            if (!TextUtils.isEmpty(url)) {
                historyManager.addHistory(keyword);
                historyManager.saveHistory();
                showResult(url);
            } else {
                search(keyword);
            }
        }
    }

    /**
     * An empty query does nothing. Otherwise it becomes the newest history entry and its results
     * page opens.
     */
    private void search(String text) {
        // A query of only spaces counts as empty as well.
        if (TextUtils.isEmpty(text) || TextUtils.isEmpty(text.trim())) {
            return;
        }
        String query = text.trim();
        historyManager.addHistory(query);
        historyManager.saveHistory();
        // For the text "  red shoes " the query is "red shoes" and the url gets
        // keyword=red%20shoes, plus category when a channel was given.
        Uri.Builder builder = Uri.parse(ApiPaths.SEARCH).buildUpon().appendQueryParameter("keyword", query);
        if (!TextUtils.isEmpty(category)) {
            builder.appendQueryParameter("category", category);
        }
        showResult(builder.build().toString());
    }

    private void showResult(String url) {
        // the list behind the results, which Back shows, holds the word just saved
        adapter.filterSuggestions(inputView.getText().toString(), new ArrayList<String>());
        historyList.setVisibility(View.GONE);
        resultView.setVisibility(View.VISIBLE);
        resultView.loadUrl(url);
    }

    private void showHistory() {
        // The results page stays loaded while hidden.
        resultView.setVisibility(View.GONE);
        historyList.setVisibility(View.VISIBLE);
    }

    /**
     * Reloads the trending words from the server.
     */
    public void onTrendingTitleClick() {
        historyManager.fetchHotWords(false, true, this, category);
    }

    @Override
    public void onHotWordsLoaded(SearchModels.SearchHotWordData data) {
        adapter.setHotWords(data);
    }

    @Override
    public void onItemClick(String text, String action) {
        inputView.setText(text);
        // Puts the caret after the word; setText already switched to the list, and search then
        // shows the results.
        inputView.setSelection(text.length());
        search(text);
    }

    @Override
    public void onItemDelete(String text) {
        historyManager.removeHistory(text);
        historyManager.saveHistory();
        // Refilters with the current box text so the deleted entry leaves the list at once.
        adapter.filterSuggestions(inputView.getText().toString(), new ArrayList<String>());
    }

    @Override
    public void onClearHistory() {
        historyManager.clearHistory();
        historyManager.saveHistory();
        adapter.filterSuggestions("", new ArrayList<String>());
    }

    @Override
    public void onClearCancelled() {
        // The history stays as it is; the list only needs redrawing.
        adapter.notifyDataSetChanged();
    }

    /**
     * Back first leaves the results page for the history list, then closes the page.
     */
    @Override
    public void onBackPressed() {
        // While results show, Back goes to the previous results page, and only when there is none
        // does it return to the list; the page closes only from the list.
        if (resultView.getVisibility() == View.VISIBLE) {
            if (resultView.canGoBack()) {
                resultView.goBack();
            } else {
                showHistory();
            }
            return;
        }
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        // The WebView was created here, so it is released here, before the activity itself goes.
        resultView.destroy();
        super.onDestroy();
    }
}
