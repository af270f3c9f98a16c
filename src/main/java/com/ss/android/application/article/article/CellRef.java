/*
 * CellRef models one entry of a category feed and fills itself from server JSON. A constructor
 * fixes the cell type, and an Article-backed constructor also derives the id and list fields from
 * the article. A static extractor chosen by cellType, usually through extractByType, then parses
 * the type-specific payload into one data field and builds cellId. extractAllExtras reads the
 * display keys that all cell types share. Several extractors mirror values into extraJson through
 * appendExtra/appendExtras, while others overwrite it with the whole source JSON; copyFrom moves
 * list and display fields between cells.
 */
package com.ss.android.application.article.article;

import android.text.TextUtils;

import com.ss.android.application.article.ad.inhouse.BaseAd;
import com.ss.android.application.article.cell.GroupCellData;
import com.ss.android.application.article.cell.NewsCellData;
import com.ss.android.application.article.cell.RepostCellData;
import com.ss.android.application.article.detail.newdetail.livevideo.topic.ForumInfo;
import com.ss.android.application.article.state.ArticleStateHelper;
import com.ss.android.application.fantasy.cell.FantasyCardModel;
import com.ss.android.framework.json.GsonProvider;
import com.ss.android.framework.image.ImageInfo;
import com.ss.android.utils.kit.Logger;
import com.ss.android.utils.kit.string.StringUtils;
import com.ss.android.wenda.model.DefaultBuzzQA;
import com.ss.android.wenda.model.FeedBuzzQA;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CellRef {

  public int cellType;
  /**
   * Extractors build cellId either as "<groupId or itemId>-<category>" (article, video, fantasy,
   * buzz QA) or as "<category>-<cellType>-<id>" (ad, news, repost, group, forum, feed list); e.g.
   * category "news", type 5, ad id 42 gives "news-5-42".
   */
  public String cellId;
  public long behotTime;  // in milliseconds
  public String category;
  public Article article;
  public String categoryConfigMark;
  public List<CellRef> cellList;

  public String title;
  public long itemId;

  public String logExtra;
  public String actionExtra;

  public int listMode; // tip
  /**
   * listIds and listExtras hold the article's title and abstract highlight arrays from
   * mListFields; they stay null when the article has none.
   */
  public int[] listIds;
  public int[] listExtras;

  /**
   * Zero until setReadTime receives a positive stamp; hasBeenShown only tests whether this is
   * positive.
   */
  public long readTimeStamp;
  public String extraKey;
  public boolean needRefresh;

  public long adId;
  public long updateTime;

  public String extraText;
  public String extraActionText;
  public int extraCount;
  public int extraFlag;
  public String extraInfo;
  public List<String> tagList;
  public List<String> imageList;
  /**
   * Either a JSON object of extra keys grown by appendExtra/appendExtras, or the whole raw item
   * JSON written by the fantasy, forum, buzz QA, video and feed-list extractors; null or empty
   * means no extras yet.
   */
  public String extraJson;
  public BaseAd adData;
  public ArticleStateHelper videoData;
  public NewsCellData sourceCellData;
  public RepostCellData repostData;
  public GroupCellData groupData;
  public ForumInfo forumData;
  public DefaultBuzzQA buzzQa;
  public int rank;
  public long groupId;

  public int layoutType = 3;

  public static final int FLAG_MASK_STICKY = 1;
  /**
   * Bit 0 is FLAG_MASK_STICKY and bit 3 (value 8) is what isLargeLayout reads; the default sets
   * both, so flags starts at 9.
   */
  public int flags = FLAG_MASK_STICKY | (1 << 3);

  /**
   * -1 means unset; extractListStyle only overwrites it with values of 0 or more.
   */
  public int listStyle = -1;
  public ImageInfo coverImage;
  public ImageInfo thumbImage;
  public String labelText;
  public int labelStyle;
  public String label;
  public String galleryMark;
  public String imageMark;
  public int videoStyle;
  public boolean listPlay;
  public boolean pinned;
  public boolean hidden = false;
  public long repinTime;
  public boolean reserved = false;
  public int lastPosition = -1;
  public String loadMoreCategory = "";
  public int pageIndex = 0;
  public FeedBuzzQA feedBuzzQa;
  /**
   * Filled by extractFeedList with article sub-cells from "items"; this is a different list from
   * cellList, which only the one-argument constructor allocates.
   */
  public List<CellRef> subCells;
  public int subStyle;
  public int displayMode = 1;
  public boolean needPrefetch = false;
  public FantasyCardModel fantasyCell;

  // How the cell is stored in a category list: its time there, its raw JSON, and the card that
  // holds it (card id 0 for a cell that is no card) with its order inside that card.
  public long cateBehotTime;
  public String cellData;
  public long cardId;
  public int cardOrder;

  // A cell the user dismissed (disliked, closed) and that the list drops.
  public boolean handled;
  // The "last read" divider shown above this cell: when the reader was last here (-1 when unknown)
  // and whether that time has passed out of use.
  public boolean dividerAbove;
  public boolean dividerExpired;
  public long dividerTime;

  public static final int TYPE_ARTICLE = 0;
  public static final int TYPE_NEWS_CELL = 3;
  public static final int TYPE_AD_CELL = 5;
  public static final int TYPE_VIDEO_CELL = 4;
  public static final int TYPE_FEED_LIST = 11;
  public static final int TYPE_REPOST = 1001;
  public static final int TYPE_GROUP = 1002;
  public static final int TYPE_FORUM = 65;
  public static final int TYPE_BUZZQA = 204;
  // fantasy
  public static final int TYPE_FANTASY = 71;

  // kept sorted, it is searched with Arrays.binarySearch
  public static int[] cellTypes = new int[]{
      TYPE_VIDEO_CELL, TYPE_AD_CELL, TYPE_FEED_LIST, TYPE_FORUM, TYPE_BUZZQA, TYPE_REPOST, TYPE_GROUP
  };

  // 声明为public static
  public static String cellTypesText = joinTypes(cellTypes);

  /**
   * Sets the category strings to "" instead of null, so later id building concatenates empty text;
   * cellList starts empty here and is not created by the Article constructor.
   */
  public CellRef(int cellType) {
    this.cellType = cellType;
    this.cellId = "";
    this.article = null;
    this.category = "";
    this.categoryConfigMark = "";
    cellList = new ArrayList<CellRef>();
  }

  /**
   * The article must not be null, since its fields are read at once; cellId takes the same
   * "<groupId>-<category>" form extractArticle uses, e.g. group 123 in "tech" gives "123-tech".
   */
  public CellRef(String category, String categoryConfigMark, long behotTime, Article article) {
    this.cellType = TYPE_ARTICLE;
    this.category = category;
    this.categoryConfigMark = categoryConfigMark;
    this.behotTime = behotTime;
    repinTime = article.mUserRepinTime;
    this.cellId = article.mGroupId + "-" + category;
    this.article = article;
    listStyle = article.mListStyle;
    if (article.mListFields != null) {
      listMode = article.mListFields.tip;
      listIds = article.mListFields.titleHighlight;
      listExtras = article.mListFields.abstractHighlight;
    }
  }

  /**
   * Chains to the one-argument constructor for its defaults and empty cellList, then overrides
   * category, mark and time; extractFeedList builds its sub-cells this way.
   */
  public CellRef(int cellType, String category, String categoryConfigMark, long behotTime) {
    this(cellType);
    this.category = category;
    this.categoryConfigMark = categoryConfigMark;
    this.behotTime = behotTime;
  }

  /**
   * A missing article or a non-positive repin time both read as 0; the repinTime field copied at
   * construction is not consulted.
   */
  public long getUserRepinTime() {
    if (article != null && article.mUserRepinTime > 0) {
      return article.mUserRepinTime;
    }
    return 0;
  }

  public boolean isArticleCell() {
    return cellType == TYPE_ARTICLE;
  }

  public boolean isItemCell() {
    return cellType == TYPE_ARTICLE;
  }

  public boolean isBuzzQa() {
    return cellType == TYPE_BUZZQA;
  }

  public boolean isAd() {
    return cellType == TYPE_AD_CELL;
  }

  /**
   * This type is TYPE_NEWS_CELL, the one extractArticleCell requires.
   */
  public boolean isBuzzCell() {
    return cellType == TYPE_NEWS_CELL;
  }

  public boolean isRepost() {
    return cellType == TYPE_REPOST;
  }

  public boolean isGroup() {
    return cellType == TYPE_GROUP;
  }

  /**
   * A card cell holds further cells, stored under its card id.
   */
  public boolean isCard() {
    return cardId > 0;
  }

  public boolean hasGroupId() {
    return groupId > 0;
  }

  /**
   * Parses the current extraJson, or starts a new object when it is empty, puts one key and writes
   * the whole object back; putting an existing key replaces its value. A null cell, empty key or
   * null value does nothing, and a parse failure is logged with extraJson left as it was.
   */
  @Deprecated
  public static void appendExtra(CellRef cellRef, String key, Object value) {
    if (cellRef == null || StringUtils.isEmpty(key) || value == null) {
      return;
    }
    String extraJson = cellRef.extraJson;
    JSONObject jsonObject = null;
    try {
      if (!StringUtils.isEmpty(extraJson)) {
        jsonObject = new JSONObject(extraJson);
      }
      if (jsonObject == null) {
        jsonObject = new JSONObject();
      }
      jsonObject.put(key, value);
      extraJson = jsonObject.toString();
      cellRef.extraJson = extraJson;
    } catch (JSONException e) {
      Logger.d("CellRef", "exception in appendExtraData : " + e.toString());
    }
  }

  /**
   * Like appendExtra for a whole map in one parse: a key whose put fails is logged and skipped
   * while the rest are still written, but malformed extraJson aborts before anything changes. The
   * map must not be null.
   */
  public static void appendExtras(CellRef cellRef, Map<String, Object> map) {
    if (cellRef == null) {
      return;
    }
    final String extraJson = cellRef.extraJson;
    JSONObject jsonObject = null;
    try {
      if (!TextUtils.isEmpty(extraJson)) {
        jsonObject = new JSONObject(extraJson);
      }
      if (jsonObject == null) {
        jsonObject = new JSONObject();
      }
      Iterator<Map.Entry<String, Object>> it = map.entrySet().iterator();
      while (it.hasNext()) {
        Map.Entry<String, Object> entry = it.next();
        try {
          jsonObject.put(entry.getKey(), entry.getValue());
        } catch (JSONException e) {
          Logger.e("CellRef", "appExtraData", e);
        }
      }
      cellRef.extraJson = jsonObject.toString();
    } catch (JSONException e) {
      Logger.e("CellRef", "appExtraData", e);
    }
  }

  /**
   * Negative ids are clamped to 0.
   */
  public long getAdId() {
    return adId > 0 ? adId : 0;
  }

  public boolean isDisabled() {
    return false;
  }

  /**
   * Non-positive stamps change nothing; otherwise the field gets the given stamp, but the
   * "read_time_stamp" extra is the current clock as a string, not the argument.
   */
  public void setReadTime(long stamp) {
    if (stamp > 0) {
      readTimeStamp = stamp;
      appendExtra(this, "read_time_stamp", String.valueOf(System.currentTimeMillis()));
    }
  }

  public boolean hasBeenShown() {
    return readTimeStamp > 0;
  }

  public boolean isLargeLayout() {
    // Tests mask 8: with the default flags of 9, 9 & 8 = 8, which is positive, so a new cell
    // reports a large layout.
    return (flags & (1 << 3)) > 0;
  }

  /**
   * Boxes each int because TextUtils.join takes an Object array; e.g. {4, 5, 11} becomes "4,5,11",
   * and a null or empty array gives "".
   */
  public static String joinTypes(int[] types) {
    if (types != null && types.length != 0) {
      final int len = types.length;
      Integer[] objectTypes = new Integer[len];
      for (int idx = 0; idx < len; idx++) {
        objectTypes[idx] = Integer.valueOf(types[idx]);
      }
      return TextUtils.join(",", objectTypes);
    } else {
      return "";
    }
  }

  public boolean isVideo() {
    return cellType == TYPE_VIDEO_CELL;
  }

  // Extract data.

  public static boolean extractAd(CellRef cell, JSONObject obj, boolean extraData) {
    // The cell must already be typed as an ad, so the single switch case runs for every accepted
    // cell, reusing any existing BaseAd. adId comes from "ad_id" (0 when missing), and a
    // non-positive id leaves cellId empty; e.g. category "feed", ad 42 gives "feed-5-42".
    if (cell == null || obj == null || !cell.isAd()) {
      return false;
    }

    switch (cell.cellType) {
      case TYPE_AD_CELL:
        if (cell.adData == null) {
          cell.adData = new BaseAd();
        }
        cell.adData.parseFromJson(cell, obj, extraData);

        break;
    }
    cell.adId = obj.optLong("ad_id");
    cell.cellId = cell.adId > 0 ? cell.category + "-" + cell.cellType + "-" + String.valueOf(cell.adId) : "";
    return true;
  }

  public static boolean extractArticleCell(CellRef cellRef, JSONObject jsonObject, boolean extraData) {
    // Accepts only TYPE_NEWS_CELL cells and reuses an existing NewsCellData; the id ends with the
    // parsed source id, e.g. "news-3-<id>".
    if (cellRef == null || jsonObject == null || !cellRef.isBuzzCell()) {
      return false;
    }
    if (cellRef.sourceCellData == null) {
      cellRef.sourceCellData = new NewsCellData();
    }
    cellRef.sourceCellData.parse(cellRef, jsonObject);
    cellRef.cellId = cellRef.category + "-" + cellRef.cellType + "-" + cellRef.sourceCellData.id;
    return true;
  }

  /**
   * With extractCellData the repost wraps an already parsed sourceCellData and jsonObject is not
   * read; otherwise it is parsed from jsonObject. The cell is retyped before cellId is built, so
   * the id reads "<category>-1001-<groupId>" using whatever groupId the cell already holds.
   */
  public static boolean extractRepost(CellRef cellRef, JSONObject jsonObject,
                                      NewsCellData sourceCellData, boolean extractCellData) {
    if (cellRef == null) {
      return false;
    }
    RepostCellData repostData = null;
    if (extractCellData) {
      if (sourceCellData == null) {
        return false;
      }
      repostData = new RepostCellData(cellRef, sourceCellData);
    } else {
      repostData = new RepostCellData();
      repostData.parse(cellRef, jsonObject);
    }
    cellRef.repostData = repostData;
    cellRef.cellType = TYPE_REPOST;
    cellRef.cellId = cellRef.category + "-" + cellRef.cellType + "-" + cellRef.groupId;
    return true;
  }

  /**
   * Same two modes as extractRepost, but the cell is retyped to TYPE_GROUP, giving ids like
   * "<category>-1002-<groupId>".
   */
  public static boolean extractGroup(CellRef cellRef, JSONObject jsonObject,
                                     NewsCellData sourceCellData, boolean extractCellData) {
    if (cellRef == null) {
      return false;
    }
    GroupCellData groupData = null;
    if (extractCellData) {
      if (sourceCellData == null) {
        return false;
      }
      groupData = new GroupCellData(cellRef, sourceCellData);
    } else {
      groupData = new GroupCellData();
      groupData.parse(cellRef, jsonObject);
    }
    cellRef.groupData = groupData;
    cellRef.cellType = TYPE_GROUP;
    cellRef.cellId = cellRef.category + "-" + cellRef.cellType + "-" + cellRef.groupId;
    return true;
  }

  /**
   * cellRef must be non-null and groupId positive. extraJson is cleared first so the extras come
   * only from this JSON. Group data is parsed, the mode and group id are set, extras are written
   * with extraData true, and only then does updateCell run. cellId uses the cell's current type,
   * which this method leaves unchanged.
   */
  public static boolean extractListCell(CellRef cellRef, JSONObject jsonObject,
                                        int listMode, long groupId) {
    if (jsonObject == null || groupId <= 0) {
      return false;
    }
    cellRef.extraJson = "";
    GroupCellData groupData = new GroupCellData();
    groupData.parse(cellRef, jsonObject);
    groupData.listMode = listMode;
    cellRef.groupId = groupId;
    extractAllExtras(cellRef, jsonObject, true);
    groupData.updateCell(cellRef);
    cellRef.groupData = groupData;
    cellRef.cellId = cellRef.category + "-" + cellRef.cellType + "-" + cellRef.groupId;
    return true;
  }

  /**
   * A Gson failure is logged and returns false. cellId has the same group-id-then-category shape as article
   * cells, and the whole JSON is kept as extraJson.
   */
  public static boolean extractFantasy(CellRef cellRef, JSONObject jsonObject, boolean extraData) {
    if (cellRef == null || jsonObject == null) {
      return false;
    }

    String jsonText = jsonObject.toString();
    try {
      cellRef.fantasyCell = GsonProvider.getGson().fromJson(jsonText, FantasyCardModel.class);
    } catch (Exception ex) {
      Logger.e("CellRef", "", ex);
      return false;
    }
    cellRef.cellId = cellRef.fantasyCell.groupId + "-" + cellRef.category;
    cellRef.extraJson = jsonText;
    return true;
  }

  /**
   * "forum" is parsed by Gson into forumData, and "large_image" is attached to it. Any exception
   * returns false before extraJson is set, though forumData and cellId may already have been
   * written.
   */
  public static boolean extractForum(CellRef cellRef, JSONObject obj) {
    if (cellRef == null || obj == null) {
      return false;
    }

    String jsonText = obj.toString();
    try {
      JSONObject forumJson = obj.optJSONObject("forum");
      if (forumJson != null) {
        cellRef.forumData = GsonProvider.getGson().fromJson(forumJson.toString(), ForumInfo.class);
      }
      JSONObject imageJson = obj.optJSONObject("large_image");
      if (imageJson != null) {
        cellRef.forumData.imageInfo = ImageInfo.fromJson(imageJson, true);
      }
      cellRef.cellId = cellRef.category + "-" + cellRef.cellType + "-" + cellRef.forumData.forumId;
    } catch (Exception ex) {
      return false;
    }
    cellRef.extraJson = jsonText;
    return true;
  }

  /**
   * A Gson error returns false; otherwise the whole JSON is kept as extraJson.
   */
  public static boolean extractBuzzQa(CellRef cellRef, JSONObject jsonObject) {
    if (cellRef == null || jsonObject == null) {
      return false;
    }
    String jsonText = jsonObject.toString();
    try {
      cellRef.feedBuzzQa = GsonProvider.getGson().fromJson(jsonText, FeedBuzzQA.class);
    } catch (Exception ex) {
      return false;
    }
    cellRef.cellId = cellRef.feedBuzzQa.group_id + "-" + cellRef.category;
    cellRef.extraJson = jsonText;
    return true;
  }

  /**
   * Accepts only TYPE_ARTICLE cells and succeeds only when "group_id" is positive; otherwise it
   * returns false with the cell untouched. The new Article's fields are mirrored onto the cell,
   * then four keys go into extraJson in one appendExtras pass. optString gives "" for missing log
   * or action extras, never null. A caught exception is logged and returns false, possibly after
   * partial updates.
   */
  public static boolean extractArticle(CellRef cellRef, JSONObject jsonObject) {
    if (cellRef == null || jsonObject == null || !cellRef.isArticleCell()) {
      return false;
    }
    try {
      long groupId = jsonObject.optLong("group_id");
      long itemId = jsonObject.optLong("item_id");
      int aggrtype = jsonObject.optInt("aggr_type");
      if (groupId > 0) {
        Article article = new Article(groupId, itemId, aggrtype);
        article.updateFromJson(jsonObject);
        cellRef.article = article;
        cellRef.listStyle = article.mListStyle;
        cellRef.cellId = article.mGroupId + "-"
            + cellRef.category;
        cellRef.repinTime = article.mUserRepinTime;
        cellRef.title = article.mTitle;
        if (article.mListFields != null) {
          cellRef.listMode = article.mListFields.tip;
          cellRef.listIds = article.mListFields.titleHighlight;
          cellRef.listExtras = article.mListFields.abstractHighlight;
        }

        cellRef.logExtra = jsonObject.optString("log_extra");
        cellRef.actionExtra = jsonObject.optString("action_extra");

        Map<String, Object> map = new HashMap<String, Object>();
        map.put("list_style", cellRef.listStyle);
        map.put("action_extra", cellRef.actionExtra);
        map.put("log_extra", cellRef.logExtra);
        if (cellRef.article != null) {
          map.put("log_pb", cellRef.article.mLogPb);
        }
        CellRef.appendExtras(cellRef, map);
        return true;
      }
    } catch (Exception e) {
      Logger.e("CellRef", "exception in extractArticle : " + e.toString());
    }
    return false;
  }

  /**
   * Only keys present in obj change fields; "log_pb" needs an article to hold it and is ignored
   * otherwise. extraData decides whether each value is also appended to extraJson.
   */
  private static boolean extractLogExtra(CellRef cellRef, JSONObject obj, boolean extraData) {
    if (cellRef == null || obj == null) {
      return false;
    }
    if (obj.has("log_extra")) {
      cellRef.logExtra = obj.optString("log_extra");
      if (extraData) {
        CellRef.appendExtra(cellRef, "log_extra", cellRef.logExtra);
      }
    }

    if (obj.has("log_pb") && cellRef.article != null) {
      cellRef.article.mLogPb = obj.optString("log_pb");
      if (extraData) {
        CellRef.appendExtra(cellRef, "log_pb", cellRef.article.mLogPb);
      }
    }
    return true;
  }

  /**
   * "label" is nested JSON text carrying style and text. If it fails to parse, all three label
   * fields reset and label becomes null, so the following appendExtra call ignores the null value
   * and writes no "label" key.
   */
  private static boolean extractLabel(CellRef cellRef, JSONObject obj, boolean extraData) {
    if (cellRef == null || obj == null) {
      return false;
    }
    if (obj.has("label")) {
      cellRef.label = obj.optString("label");
      try {
        if (!StringUtils.isEmpty(cellRef.label)) {
          JSONObject object = new JSONObject(cellRef.label);
          cellRef.labelStyle = object.optInt("style");
          cellRef.labelText = object.optString("text");
        }
      } catch (Exception e) {
        cellRef.label = null;
        cellRef.labelStyle = 0;
        cellRef.labelText = null;
      }

      if (extraData) {
        CellRef.appendExtra(cellRef, "label", cellRef.label);
      }
    }
    return true;
  }

  private static boolean extractGalleryMark(CellRef cellRef, JSONObject obj, boolean extraData) {
    if (cellRef == null || obj == null) {
      return false;
    }
    if (obj.has("gallery_mark")) {
      cellRef.galleryMark = obj.optString("gallery_mark");
      if (extraData) {
        CellRef.appendExtra(cellRef, "gallery_mark", cellRef.galleryMark);
      }
    }
    return true;
  }

  private static boolean extractImageMark(CellRef cellRef, JSONObject obj, boolean extraData) {
    if (cellRef == null || obj == null) {
      return false;
    }
    if (obj.has("image_mark")) {
      cellRef.imageMark = obj.optString("image_mark");
      if (extraData) {
        CellRef.appendExtra(cellRef, "image_mark", cellRef.imageMark);
      }
    }
    return true;
  }

  /**
   * The Gson result object itself is handed to appendExtra. A Gson exception is not caught here
   * and passes up through extractAllExtras to its caller.
   */
  private static boolean extractBuzzQaData(CellRef cellRef, JSONObject obj, boolean extraData) {
    if (cellRef == null || obj == null) {
      return false;
    }
    if (obj.optJSONObject("buzzqa") != null) {
      JSONObject buzzJson = obj.optJSONObject("buzzqa");
      cellRef.buzzQa = GsonProvider.getGson().fromJson(buzzJson.toString(), DefaultBuzzQA.class);
      if (extraData) {
        CellRef.appendExtra(cellRef, "buzzqa", cellRef.buzzQa);
      }
    }
    return true;
  }

  /**
   * Always writes videoStyle, using 2 when the key is missing, so a second call on JSON without
   * the key overwrites an earlier value; with extraData the key is always appended.
   */
  private static boolean extractVideoStyle(CellRef cellRef, JSONObject obj, boolean extraData) {
    if (cellRef == null || obj == null) {
      return false;
    }
    {
      cellRef.videoStyle = obj.optInt("video_style", 2);
      if (extraData) {
        CellRef.appendExtra(cellRef, "video_style", cellRef.videoStyle);
      }
    }
    return true;
  }

  /**
   * Where the flag is read depends on extraData: when true it is the nested "video" object, and
   * the field is left unchanged if that object is absent; when false it is the top-level
   * "list_play". Any exception resets the flag and returns false.
   */
  private static boolean extractListPlay(CellRef cellRef, JSONObject obj, boolean extraData) {
    if (cellRef == null || obj == null) {
      return false;
    }
    boolean success = false;
    try {
      if (extraData) {
        JSONObject videoJson = obj.optJSONObject("video");
        if (videoJson != null) {
          cellRef.listPlay = videoJson.optBoolean("list_play", false);
          CellRef.appendExtra(cellRef, "list_play", cellRef.listPlay);
        }
      } else {
        cellRef.listPlay = obj.optBoolean("list_play", false);
      }
      success = true;
    } catch (Exception e) {
      cellRef.listPlay = false;
    }
    return success;
  }

  /**
   * -1 marks a missing key, so absent "list_style" changes nothing while "list_style": 0 sets 0.
   */
  private static boolean extractListStyle(CellRef cellRef, JSONObject obj, boolean extraData) {
    if (cellRef == null || obj == null) {
      return false;
    }
    int style = obj.optInt("list_style", -1);
    if (style >= 0) {
      cellRef.listStyle = style;
      if (extraData) {
        CellRef.appendExtra(cellRef, "list_style", cellRef.listStyle);
      }
    }
    return true;
  }

  /**
   * Runs the eight readers in a fixed order and ignores their results, so it returns true for any
   * non-null cell and object.
   */
  public static boolean extractAllExtras(CellRef cellRef, JSONObject obj, boolean extraData) {
    if (cellRef == null || obj == null) {
      return false;
    }
    extractLogExtra(cellRef, obj, extraData);
    extractLabel(cellRef, obj, extraData);
    extractVideoStyle(cellRef, obj, extraData);
    extractListPlay(cellRef, obj, extraData);
    extractGalleryMark(cellRef, obj, extraData);
    extractListStyle(cellRef, obj, extraData);
    extractImageMark(cellRef, obj, extraData);
    extractBuzzQaData(cellRef, obj, extraData);
    return true;
  }

  /**
   * Binary search relies on cellTypes staying sorted ascending; e.g. 65 is found at index 3, while
   * 3 and 71 are not in the array and give false.
   */
  public static boolean isKnownType(int type) {
    return Arrays.binarySearch(cellTypes, type) >= 0;
  }

  /**
   * Types without a case, TYPE_ARTICLE and TYPE_NEWS_CELL among them, return false. For ads, adId
   * is set before extractAd, which sets it again from the same key. An exception from the chosen
   * extractor is logged and returns false without reading extras.
   */
  public static boolean extractByType(CellRef cellRef, JSONObject obj) {
    if (cellRef == null || obj == null) {
      return false;
    }
    boolean success = false;
    try {
      switch (cellRef.cellType) {
        case TYPE_VIDEO_CELL:
          success = extractVideo(cellRef, obj, false);
          break;
        case TYPE_AD_CELL:
          cellRef.adId = obj.optLong("ad_id");
          success = extractAd(cellRef, obj, false);
          break;
        case TYPE_FORUM:
          success = CellRef.extractForum(cellRef, obj);
          break;
        case TYPE_REPOST:
          success = CellRef.extractRepost(cellRef, obj, null, false);
          break;
        case TYPE_GROUP:
          success = CellRef.extractGroup(cellRef, obj, null, false);
          break;
        case TYPE_BUZZQA:
          success = CellRef.extractBuzzQa(cellRef, obj);
          break;
        case TYPE_FEED_LIST:
          success = CellRef.extractFeedList(cellRef, obj, false);
          break;
        case TYPE_FANTASY:
          success = CellRef.extractFantasy(cellRef, obj, false);
          break;
        default:
          success = false;
      }
    } catch (Exception e) {
      Logger.e("CellRef", "exception in extractOther" + e.toString());
      return false;
    }
    // Extras are read even when the typed extraction failed; with extraData false nothing is
    // appended to extraJson here.
    extractAllExtras(cellRef, obj, false);
    return success;
  }

  /**
   * Needs TYPE_VIDEO_CELL and a positive "id". cellId ("<id>-<category>") and extraJson are set
   * before the ArticleStateHelper validity check, so a rejected video keeps them, but videoData is
   * only assigned when the parsed state is valid.
   */
  public static boolean extractVideo(CellRef cellRef, JSONObject obj, boolean extraData) {
    if (cellRef != null && obj != null) {
      if (!cellRef.isVideo()) {
        return false;
      } else {
        cellRef.itemId = obj.optLong("id");
        if (cellRef.itemId <= 0L) {
          return false;
        } else {
          cellRef.cellId = "" + cellRef.itemId + "-" + cellRef.category;
          cellRef.extraJson = obj.toString();
          ArticleStateHelper videoData = new ArticleStateHelper();
          videoData.parse(obj, extraData);
          if (!ArticleStateHelper.isValid(videoData)) {
            return false;
          } else {
            cellRef.videoData = videoData;
            return true;
          }
        }
      }
    } else {
      return false;
    }
  }

  /**
   * Any exception is swallowed, and for non-null arguments the method always returns true, setting
   * cellId and extraJson even when parsing stopped midway.
   */
  public static boolean extractFeedList(CellRef cellRef, JSONObject obj, boolean extraData) {
    if (cellRef == null || obj == null) {
      return false;
    }
    String jsonText = obj.toString();
    try {
      String logExtra = obj.optString("log_extra");
      String logpb = obj.optString("log_pb");
      cellRef.itemId = obj.optLong("id");
      cellRef.title = obj.optString("title");
      cellRef.subStyle = obj.optInt("sub_style", 1);
      cellRef.logExtra = logExtra;

      List<CellRef> cellList = new ArrayList<CellRef>();

      JSONArray itemList = obj.optJSONArray("items");
      for (int i = 0; i < itemList.length(); i++) {
        JSONObject itemObj = itemList.getJSONObject(i);
        // Only article items become sub-cells, and a missing "cell_type" counts as article; other
        // types are skipped.
        int itemCellType = itemObj.optInt("cell_type", TYPE_ARTICLE);
        if (itemCellType == TYPE_ARTICLE) {
          // The server time is in seconds, so 1.5 becomes 1500 ms. extractArticle's result is
          // ignored, so an item without a positive group_id is still added, without an article.
          long behotTime = (long) (itemObj.optDouble("behot_time") * 1000);
          CellRef subCell = new CellRef(itemCellType, cellRef.category,
              cellRef.categoryConfigMark, behotTime);
          extractArticle(subCell, itemObj);
          cellList.add(subCell);
        }
      }
      cellRef.subCells = cellList;
      cellRef.loadMoreCategory = obj.optString("loadmore_category");
      // Normalizes the style to the number of sub-cells: style 2 with fewer than two becomes 1,
      // and style 3 becomes 1 with fewer than two, 2 with exactly two, and stays 3 with three or
      // more.
      if (cellRef.subStyle == 2 && cellList.size() < 2) {
        cellRef.subStyle = 1;
      } else {
        if (cellRef.subStyle == 3) {
          if (cellList.size() < 2) {
            cellRef.subStyle = 1;
          } else {
            if (cellList.size() == 2) {
              cellRef.subStyle = 2;
            }
          }
        }
      }
    } catch (Exception ex) {
    }
    cellRef.cellId = cellRef.category + "-" + cellRef.cellType + "-" + cellRef.itemId;
    cellRef.extraJson = jsonText;
    return true;
  }

  // Util functions.

  public static void copyFrom(CellRef cell, CellRef src) {
    // Shallow copy: lists, arrays, images and buzzQa are shared by reference. Identity fields
    // (cellType, cellId, category, article) and type data (adData, videoData and the like) are not
    // copied. The same object or a null argument makes it a no-op.
    if (cell == src || cell == null || src == null) {
      return;
    }
    cell.behotTime = src.behotTime;
    cell.listMode = src.listMode;
    cell.adId = src.adId;
    cell.extraActionText = src.extraActionText;
    cell.tagList = src.tagList;
    cell.extraText = src.extraText;
    cell.imageList = src.imageList;
    cell.extraInfo = src.extraInfo;
    cell.listIds = src.listIds;
    cell.listExtras = src.listExtras;
    cell.extraKey = src.extraKey;
    cell.extraCount = src.extraCount;
    cell.logExtra = src.logExtra;
    cell.actionExtra = src.actionExtra;
    cell.extraFlag = src.extraFlag;
    cell.extraJson = src.extraJson;
    cell.layoutType = src.layoutType;
    cell.flags = src.flags;
    cell.coverImage = src.coverImage;
    cell.thumbImage = src.thumbImage;
    cell.labelText = src.labelText;
    cell.labelStyle = src.labelStyle;
    cell.label = src.label;
    cell.galleryMark = src.galleryMark;
    cell.imageMark = src.imageMark;
    cell.videoStyle = src.videoStyle;
    cell.listPlay = src.listPlay;
    cell.groupId = src.groupId;
    cell.rank = src.rank;
    cell.listStyle = src.listStyle;
    cell.buzzQa = src.buzzQa;
  }
}
