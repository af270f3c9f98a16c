/*
 * Lets the user reorder, add and remove the channels of one tab, and pick a channel to open. On
 * create it reads the current item, the source JSON and the tab id from the intent and registers
 * with CategoryManager. It then builds one flat list, my channels followed by more channels, from
 * the manager's maps and hands that list to a drag-enabled ChannelAdapter. Adapter callbacks
 * report edit events, and tapping a tag marks a selection and finishes. Each onPause writes back
 * the tab's new my-channel order when it differs and notifies the manager.
 */
package com.ss.android.application.article.category;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.ss.android.application.app.core.AppCore;
import com.ss.android.application.app.event.ArticleEvents;
import com.ss.android.application.app.icon.IconDrawables;
import com.ss.android.application.article.category.drag.ChannelCallbacks;
import com.ss.android.application.article.category.drag.ChannelChangeListener;
import com.ss.android.application.article.category.drag.ChannelClickListener;
import com.ss.android.application.article.category.dragsortgridview.ChannelAdapter;
import com.ss.android.application.article.category.dragsortgridview.ChannelType;
import com.ss.android.article.pagenewark.R;
import com.ss.android.framework.page.slideback.AbsSlideBackActivity;
import com.ss.android.framework.statistic.event.CombinableEvent;
import com.ss.android.framework.statistic.event.EventReporter;
import com.ss.android.utils.kit.Logger;
import com.ss.android.utils.kit.string.StringUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class CategoryExpandActivity extends AbsSlideBackActivity implements
    CategoryManager.CategoryListener {

  private AppCore appCore;
  private CategoryManager categoryManager;
  private Context context;
  /**
   * Parcelled in by the caller; only its category string is used, in syncSelectedState, to decide
   * which channel shows the indicator.
   */
  private CategoryItem currentItem;
  private ChannelAdapter adapter;
  private RecyclerView recyclerView;
  private RecyclerView.LayoutManager layoutManager;
  /**
   * Set when a channel tag is tapped; makes saveChannelChanges notify listeners even when the
   * order is unchanged.
   */
  private boolean categorySelected;
  /**
   * Raw JSON text from the launching intent, parsed afresh for every reported event.
   */
  private String source = null;
  private int tabId = 0;   //通用频道，0 通用，1 视频频道
  /**
   * Rebuilt in place by reloadChannels rather than replaced, so every holder of this reference
   * sees the new contents.
   */
  private LinkedList<CategoryModel> items = new LinkedList<>();
  /**
   * Starts false, matching the initial right side: icon visible, done text hidden.
   */
  private boolean editMode;
  private ImageView moreTitleView;

  @Override
  protected int getLayoutId() {
    return R.layout.category_expand_fragment;
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    if (titleText != null) {
      titleText.setText(com.ss.android.ad.R.string.edit_channels);
    }
    Bundle b = this.getIntent().getExtras();
    // Must be read before initData, because reloadChannels calls syncSelectedState, which
    // dereferences currentItem.
    currentItem = b.getParcelable("category_current_item");
    moreTitleView = (ImageView) findViewById(R.id.top_more_title);
    recyclerView = (RecyclerView) findViewById(R.id.recycler_view_expand_category);
    initData();
  }

  public void initData() {
    context = this.getApplication();
    appCore = AppCore.getInstance();
    Bundle bundle = getIntent().getExtras();
    appCore.setChannelEditMode(true);

    if (bundle != null) {
      source = bundle.getString("bundle_source");
      // A missing or negative tab id leaves tabId at 0, the general tab.
      int id = bundle.getInt("bundle_tab_id", -1);
      if (id >= 0) {
        tabId = id;
      }
    }
    categoryManager = CategoryManager.getInstance(context);
    // Registered only here; saveChannelChanges removes it, and onResume does not add it back.
    // After the first pause, onCategoriesRefreshed no longer reaches this screen.
    categoryManager.addListener(this);
    // items is filled before setupViews passes it to the adapter.
    reloadChannels();
    setupViews();
  }

  @Override
  public void onResume() {
    super.onResume();
    // Runs on every resume, including returns from the background, so one enter event is reported
    // per visit. It carries the source JSON plus the View field.
    ArticleEvents.ChannelManageEnter channelManageEnterEvent = new ArticleEvents.ChannelManageEnter();
    attachJsonParams(channelManageEnterEvent);
    EventReporter.report(this, channelManageEnterEvent);
  }

  private void setupViews() {
    // The adapter receives the same items list that reloadChannels refills, so onCategoriesRefreshed can pass
    // that list back through updateChannels.
    recyclerView.setHasFixedSize(true);
    // Drag is switched on in the callback so items can be dragged to reorder them. The same
    // ItemTouchHelper is also given to the adapter.
    ChannelCallbacks callback = new ChannelCallbacks(context);
    ItemTouchHelper mItemTouchHelper = new ItemTouchHelper(callback);
    callback.setDragEnabled(true);
    mItemTouchHelper.attachToRecyclerView(recyclerView);
    layoutManager = new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false);
    adapter = new ChannelAdapter(context, mItemTouchHelper, items);
    recyclerView.setAdapter(adapter);
    recyclerView.setLayoutManager(layoutManager);
    recyclerView.addItemDecoration(adapter.new ChannelDividerDecoration(context));
    adapter.setChangeListener(new ChannelChangeListener() {
      @Override
      public void onChannelChanged(int type, String category, String newCategory) {
        // The -1 offset is stored only if newCategory happens to be the string Move, because
        // sendChannelEditEvent checks the type.
        sendChannelEditEvent(category, newCategory, -1);
      }
    });
    adapter.setItemClickListener(new ChannelClickListener() {
      @Override
      public void onItemMoved(int currentPosition, int previousPosition, String category) {
        // The offset is previous minus current: moving an item from position 5 to 2 reports 3, and
        // moving it down reports a negative number.
        sendChannelEditEvent(category, "Move", (previousPosition - currentPosition));
      }
    });
    adapter.setTagClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // Only views tagged with a CategoryItem act. The tap selects that channel, flags
        // categorySelected and closes the screen, and the onPause that follows saves and notifies.
        if (v.getTag() instanceof CategoryItem) {
          categoryManager.notifyItemChanged(((CategoryItem) v.getTag()));
          categorySelected = true;
          finish();
        }
      }
    });
    moreTitleView.setImageDrawable(IconDrawables.buildIcon(getApplicationContext(),
        com.ss.android.media.R.string.if_pcomment_addcomme, com.ss.android.media.R.color.black, 16));
    moreTitleView.setVisibility(View.VISIBLE);
    rightText.setTextColor(context.getResources().getColor(R.color.c7));
    rightText.setText(getResources().getString(com.ss.android.ad.R.string.done));
    rightText.setTextSize(18);
    rightText.setVisibility(View.GONE);
    RelativeLayout rlRight = (RelativeLayout) findViewById(R.id.rl_right);
    rlRight.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // Leaving edit mode brings back the icon and entering it shows the done text; the adapter
        // is then told the new mode.
        if (editMode) {
          moreTitleView.setVisibility(View.VISIBLE);
          rightText.setVisibility(View.GONE);
        } else {
          moreTitleView.setVisibility(View.GONE);
          rightText.setVisibility(View.VISIBLE);
        }
        editMode = !editMode;
        adapter.setEditMode(editMode);
      }
    });

    callback.setDragStateListener(new ChannelCallbacks.DragStateListener() {
      @Override
      public void onDragStateChanged(int dragStatus) {
      }
    });
  }

  /**
   * Clears the indicator on every CategoryItem, then sets it again on any item whose category
   * string equals currentItem's. Only matching items end up marked.
   */
  private void syncSelectedState() {
    for (int i = 0; i < items.size(); i++) {
      CategoryModel model = items.get(i);
      if (model instanceof CategoryItem) {
        ((CategoryItem) model).setShowIndicator(false);
        if (currentItem.getCategory().equals(((CategoryItem) model).getCategory())) {
          ((CategoryItem) model).setShowIndicator(true);
        }
      }
    }
  }

  /**
   * My channels come first, then more channels, and the first entry is retyped
   * TYPE_DEFAULT_SELECTED. For example, my [a, b] and more [c] give [a (default selected), b (my),
   * c (more)].
   */
  private void reloadChannels() {
    items.clear();
    List<CategoryItem> myChannels = collectChannels(true);
    List<CategoryItem> moreChannels = collectChannels(false);
    if (myChannels != null) {
      items.addAll(myChannels);
    }
    if (moreChannels != null) {
      items.addAll(moreChannels);
    }

    syncSelectedState();

    if (items.size() > 0) {
      items.get(0).setChannelType(ChannelType.TYPE_DEFAULT_SELECTED);
    }
  }

  /**
   * Builds either the my-channels or the more-channels list for tabId and stamps a channel type on
   * the manager's own CategoryItem objects. Tabs 0 and 1 keep separate channel maps, while tabs 4
   * to 7 split a single item map by default_add. Any other tab id yields an empty list.
   */
  private List<CategoryItem> collectChannels(boolean isMy) {
    List<CategoryItem> collection = new ArrayList<>();
    Map<String, CategoryItem> allMaps;
    if (isMy) {
      if (tabId == 0) {
        allMaps = categoryManager.generalChannels;
      } else if (tabId == 1) {
        allMaps = categoryManager.videoChannels;
      } else if (tabId == 4) {
        // Tabs 4 to 7 have no channel map, so default_add alone marks an item as one of my
        // channels.
        for (CategoryItem item : categoryManager.gifItems.values()) {
          if (item.default_add) {
            item.setChannelType(ChannelType.TYPE_CHANEL_MY);
            collection.add(item);
          }
        }
        allMaps = null;
      } else if (tabId == 5) {
        for (CategoryItem item : categoryManager.localItems.values()) {
          if (item.default_add) {
            item.setChannelType(ChannelType.TYPE_CHANEL_MY);
            collection.add(item);
          }
        }
        allMaps = null;
      } else if (tabId == 6) {
        for (CategoryItem item : categoryManager.funnyItems.values()) {
          if (item.default_add) {
            item.setChannelType(ChannelType.TYPE_CHANEL_MY);
            collection.add(item);
          }
        }
        allMaps = null;
      } else if (tabId == 7) {
        for (CategoryItem item : categoryManager.storiesItems.values()) {
          if (item.default_add) {
            item.setChannelType(ChannelType.TYPE_CHANEL_MY);
            collection.add(item);
          }
        }
          allMaps = null;
      } else {
          allMaps = null;
      }
      if (allMaps != null) {
        for (CategoryItem item : allMaps.values()) {
          item.setChannelType(ChannelType.TYPE_CHANEL_MY);
          collection.add(item);
        }
      }
    } else {
      Map<String, CategoryItem> all = null; //所有的Items
      if (tabId == 0) {
        all = categoryManager.generalItems;
      } else if (tabId == 1) {
        all = categoryManager.videoItems;
      } else if (tabId == 4) {
        all = categoryManager.gifItems;
      } else if (tabId == 5){
        all = categoryManager.localItems;
      } else if (tabId == 6){
        all = categoryManager.funnyItems;
      } else if (tabId == 7){
        all = categoryManager.storiesItems;
      }
      Map<String, CategoryItem> my = null; //我的频道中的Items
      if (tabId == 0) {
        my = categoryManager.generalChannels;
      } else if (tabId == 1) {
        my = categoryManager.videoChannels;
      } else if (tabId == 4) {
        Collection<CategoryItem> gifItemsValues = categoryManager.gifItems.values();
        for(CategoryItem item : gifItemsValues){
          if (!item.default_add) {
            item.setChannelType(ChannelType.TYPE_CHANNEL_MORE);
            collection.add(item);
          }
        }
        my = null;
      } else if (tabId == 5){
        for (CategoryItem item : categoryManager.localItems.values()) {
          if (!item.default_add) {
            item.setChannelType(ChannelType.TYPE_CHANNEL_MORE);
            collection.add(item);
          }
        }
        my = null;
      } else if (tabId == 6){
        for (CategoryItem item : categoryManager.funnyItems.values()) {
          if (!item.default_add) {
            item.setChannelType(ChannelType.TYPE_CHANNEL_MORE);
            collection.add(item);
          }
        }
        my = null;
      } else if (tabId == 7){
        for (CategoryItem item : categoryManager.storiesItems.values()) {
          if (!item.default_add) {
            item.setChannelType(ChannelType.TYPE_CHANNEL_MORE);
            collection.add(item);
          }
        }
        my = null;
      }
      // Only tabs 0 and 1 reach this loop. containsValue goes through CategoryItem.equals, which
      // compares category strings, so an item counts as mine if any channel has the same category.
      if (all != null && my != null) {
        for (CategoryItem item : all.values()) {
          if (!my.containsValue(item)) {  //不在我的频道内的All Items
            item.setChannelType(ChannelType.TYPE_CHANNEL_MORE);
            collection.add(item);
          }
        }
      }
    }
    return collection;
  }

  /**
   * Runs on every pause. It detaches the listener, compares the adapter's current my-channel order
   * with the stored one, persists the order on change, and notifies.
   */
  @TargetApi(Build.VERSION_CODES.HONEYCOMB)
  private void saveChannelChanges() {
    categoryManager.removeListener(this);
    boolean changed;
    List<String> newCategoryOrderList = new ArrayList<>();
    List<CategoryModel> newChannelList = adapter.getChannels();
    for (int i = 0; i < newChannelList.size(); i++) {
      CategoryModel newCategoryModel = newChannelList.get(i);
      if (newCategoryModel instanceof CategoryItem) {
        // Default-selected items are kept too, because reloadChannels retypes the first of my
        // channels; more channels are dropped.
        if ((newCategoryModel.getChannelType() == ChannelType.TYPE_CHANEL_MY)
            || (newCategoryModel.getChannelType() == ChannelType.TYPE_DEFAULT_SELECTED)) {  //多余的不存
          newCategoryOrderList.add(((CategoryItem) newCategoryModel).getCategory());
        }
      }
    }
    List<String> oldCategoryList = null;

    // The old list comes from the channel map keys for tabs 0 and 1, or from default_add items for
    // tabs 4 to 7.
    if (tabId == 0) {
      oldCategoryList = new ArrayList<String>(categoryManager.generalChannels.keySet());
    } else if (tabId == 1) {
      oldCategoryList = new ArrayList<String>(categoryManager.videoChannels.keySet());
    } else if (tabId == 4) {
      oldCategoryList = new ArrayList<String>();
      for (CategoryItem item : categoryManager.gifItems.values()) {
        if (item.default_add) {
          oldCategoryList.add(item.getCategory());
        }
      }
    } else if (tabId == 5) {
      oldCategoryList = new ArrayList<String>();
      for (CategoryItem item : categoryManager.localItems.values()) {
        if (item.default_add) {
          oldCategoryList.add(item.getCategory());
        }
      }
    } else if (tabId == 6) {
      oldCategoryList = new ArrayList<String>();
      for (CategoryItem item : categoryManager.funnyItems.values()) {
        if (item.default_add) {
          oldCategoryList.add(item.getCategory());
        }
      }
    } else if (tabId == 7) {
      oldCategoryList = new ArrayList<String>();
      for (CategoryItem item : categoryManager.storiesItems.values()) {
        if (item.default_add) {
          oldCategoryList.add(item.getCategory());
        }
      }
    }

    // List.equals is order-sensitive: old [a, b, c] against new [b, a, c] counts as changed. For
    // any other tab id oldCategoryList stays null, and equals(null) is false, so changed comes out
    // true.
    changed = !newCategoryOrderList.equals(oldCategoryList);

    if (changed) {
      categoryManager.setChannelOrder(newCategoryOrderList, true, tabId);
      Logger.d("CategoryExpandActivity",
          "Category list change");
    }

    // A tapped tag alone also triggers notification, even when the order is untouched.
    if (changed || categorySelected) {
      categoryManager.notifyCategoriesChanged();
    }
  }

  /**
   * Returns null when source is empty or is not valid JSON; parse errors are swallowed.
   */
  private JSONObject parseSourceJson() {
    JSONObject sourceJson = null;
    try {
      if (!StringUtils.isEmpty(source)) {
        sourceJson = new JSONObject(source);
      }
    } catch (Exception ignored) {
    }
    return sourceJson;
  }

  /**
   * Builds the fixed {"View": "Channel Manage"} fragment that is added to every event from this
   * screen.
   */
  private JSONObject buildChannelManageJson() {
    JSONObject json = null;
    try {
      json = new JSONObject();
      json.put("View", "Channel Manage");
    } catch (Exception ignored) {
      json = null;
    }

    return json;
  }

  /**
   * Merges the source JSON and the view fragment into the event; either argument may be null.
   */
  private void attachJsonParams(CombinableEvent event) {
    event.combineJsonObject(parseSourceJson(), buildChannelManageJson());
  }

  private void sendChannelEditEvent(String mChannelEditChannel, String mChannelEditType,
      int offset) {
    ArticleEvents.ChannelEdit channelEditEvent = new ArticleEvents.ChannelEdit();
    attachJsonParams(channelEditEvent);
    channelEditEvent.mChannelEditChannel = mChannelEditChannel;
    channelEditEvent.mChannelEditType = mChannelEditType;
    // Only moves record an offset; other edit types leave it unset.
    if ("Move".equals(mChannelEditType)) {
      channelEditEvent.mChannelEditOffset = offset;
    }
    EventReporter.report(context, channelEditEvent);
  }

  @Override
  protected void onPause() {
    // Also runs when the tag click calls finish, so the selection is saved and broadcast before
    // the screen closes.
    super.onPause();

    // 保存频道修改结果
    saveChannelChanges();
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
  }

  @Override
  public void onCategoriesRefreshed() {
    Logger.d("CategoryExpandActivity",
        "CategoryListClient onCategoryListRefreshed");
    reloadChannels();
    if (adapter != null) {
      adapter.updateChannels(items);
    }
  }

  @Override
  public void onLoadFinished() {
    // Only logs; this screen does not react to load completion.
    Logger.d("CategoryExpandActivity",
        "CategoryListClient onCategoryBadgeChanged");
  }

  @Override
  public void onCategoryItemChanged(CategoryItem categoryItem) {
    // Only logs; switching a category elsewhere does not change this list.
    Logger.d("CategoryExpandActivity",
        "CategoryListClient onCategorySwitched");
  }
}
