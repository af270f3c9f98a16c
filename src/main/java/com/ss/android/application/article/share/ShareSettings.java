/*
 * Keeps share preferences in a multi-process shared-preference store, reached through one lazily
 * created instance. Remote configuration writes the detail-share flag and the one-key platform
 * value in a single bulk edit. The share menu is saved as a list of item type numbers plus one
 * label for the SYSTEM_EXPOSE item. getShareItems rebuilds ShareItem objects from them and drops
 * the SYSTEM_EXPOSE entry when its label is incomplete. The last share strategy and the fb
 * publish-permission flag are simple stored values.
 */
package com.ss.android.application.article.share;

import android.text.TextUtils;

import com.google.gson.reflect.TypeToken;
import com.ss.android.application.app.core.RemoteConfig;
import com.ss.android.framework.sharedpref.MultiProcessSharedPrefModel;
import com.ss.android.utils.app.GsonTypeAdapter;

import java.util.ArrayList;
import java.util.List;

public class ShareSettings extends MultiProcessSharedPrefModel {

    /**
     * The holder class loads on the first call, so the instance is built lazily and only once.
     */
    public static ShareSettings getInstance() {
        return SingletonHolder.INSTANCE;
    }

    private static class SingletonHolder {
        private static final ShareSettings INSTANCE = new ShareSettings();
    }

    @Override
    protected String getPrefName() {
        // Gives "ShareSettings_share" for this class.
        return getClass().getSimpleName() + "_share";
    }

    @Override
    protected int getMigrationVersion() {
        // Version 0 with an empty onMigrate means no migration work is done.
        return 0;
    }

    @Override
    protected void onMigrate(int from) {
    }

    private BooleanPref showDetailShares = new BooleanPref("escaped_detail_show_shares", false);
    /**
     * A null config leaves both values unchanged; otherwise both are written in one bulk edit.
     */
    public void updateDetailSettings(final RemoteConfig config) {
        bulk(new BulkEdit() {
            @Override
            public void run(BulkEditor bulkEditor) {
                if (config != null) {
                    showDetailShares.setBulk(config.mShowDetailHeaderShares, bulkEditor);

                    oneKeyShareToPlatform.setBulk(config.mSilentShareToPlatformTrigger, bulkEditor);
                }
            }
        });
    }

    /**
     * Ordered list of share item types, empty by default.
     */
    private GsonPref<List<Integer>> shareActionItems = new GsonPref<>("share_action_items",
            new ArrayList<Integer>(), new GsonTypeAdapter() {

        @Override
        protected Object createType() {
            return typeToken();
        }

        protected TypeToken<List<Integer>> typeToken() {
            return new TypeToken<List<Integer>>() {
            };
        }
    });

    /**
     * share channel items.
     */
    private GsonPref<ShareItem.ShareItemLabel> shareChannelItems = new GsonPref<>("share_channel_items"
            , new ShareItem.ShareItemLabel(), new GsonTypeAdapter() {
        @Override
        protected Object createType() {
            return typeToken();
        }

        protected TypeToken<ShareItem.ShareItemLabel> typeToken() {
            return new TypeToken<ShareItem.ShareItemLabel>() {
            };
        }
    });

    /**
     * Stores the types in list order; a null list changes nothing. When several SYSTEM_EXPOSE
     * items appear, the last one's label is kept.
     */
    public void saveShareItems(List<ShareItem> shareItems) {
        if (shareItems != null) {
            List<Integer> actions = new ArrayList<>();
            for (ShareItem item : shareItems) {
                actions.add(item.getType());
                if (item.getType() == ShareItem.SYSTEM_EXPOSE) {
                    shareChannelItems.set(item.getLabel());
                }
            }
            shareActionItems.set(actions);
        }
    }

    /**
     * Returns null when the stored list is null or empty. Otherwise it returns a list that may
     * still be empty if no type maps to a ShareItem.
     */
    public List<ShareItem> getShareItems() {
        List<Integer> items = shareActionItems.get();
        if (items != null && items.size() > 0) {
            List<ShareItem> shareItems = new ArrayList<>();

            //ensure that data is valid
            if (items.contains(8) && !isSmsChannelConfigured()) {
                // Integer.valueOf makes this remove by value rather than by index, and only the
                // first 8 is removed.
                items.remove(Integer.valueOf(8));
            }

            for (Integer type : items) {
                ShareItem item = ShareItem.of(type);
                if (item != null) {
                    // SYSTEM_EXPOSE items get the stored label and are kept only when that label
                    // is complete.
                    if (item.getType() == ShareItem.SYSTEM_EXPOSE) {
                        if (isSmsChannelConfigured()) {
                            item.setLabel(shareChannelItems.get());
                            shareItems.add(item);
                        }
                    } else {
                        shareItems.add(item);
                    }

                }
            }
            return shareItems;
        }

        return null;
    }

    /**
     * Complete means the label exists and its description, hint and label are all non-empty.
     */
    private boolean isSmsChannelConfigured() {
        boolean isConfigured = false;
        if (shareChannelItems != null) {
            ShareItem.ShareItemLabel channelLabel = shareChannelItems.get();
            if (channelLabel != null && !TextUtils.isEmpty(channelLabel.description)
                    && !TextUtils.isEmpty(channelLabel.hint)
                    && !TextUtils.isEmpty(channelLabel.label)) {
                isConfigured = true;
            }
        }
        return isConfigured;
    }

    private IntPref lastShareStrategy = new IntPref("last_share_strategy", 0);
    public void setLastShareStrategy(int lastShare) {
        if (lastShareStrategy != null) {
            lastShareStrategy.set(lastShare);
        }
    }

    public int getLastShareStrategy() {
        // Falls back to 0, which is also the stored default.
        return lastShareStrategy != null ? lastShareStrategy.get() : 0;
    }

    public boolean isShowDetailShares() {
        return showDetailShares != null && showDetailShares.get();
    }

    private IntPref oneKeyShareToPlatform = new IntPref("one_key_share_to_platform", 0);
    public int getOneKeyShareToPlatform() {
        return oneKeyShareToPlatform != null ? oneKeyShareToPlatform.get() : 0;
    }

    private BooleanPref fbPublishPermissionPosted = new BooleanPref(
            "is_posted_fb_publish_permission", false);
    public boolean isFbPublishPermissionPosted() {
        return fbPublishPermissionPosted != null && fbPublishPermissionPosted.get();
    }
    public void setFbPublishPermissionPosted(boolean value) {
        if (fbPublishPermissionPosted != null) {
            fbPublishPermissionPosted.set(value);
        }
    }
}
