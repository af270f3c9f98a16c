/*
 * Lists a fixed set of notification switches, each pairing a title resource with a boolean
 * preference from AppLocalSettingModel. All rows use one layout. Binding a row shows its title,
 * sets the switch from the stored value and writes every later toggle straight back to that
 * preference.
 */
package com.ss.android.application.app.mine.notifications;

import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SwitchCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.ss.android.ad.R;
import com.ss.android.application.app.config.AppLocalSettingModel;
import com.ss.android.framework.sharedpref.MultiProcessSharedPrefModel;

public class NotificationSettingAdapter extends RecyclerView.Adapter {

  /**
   * One row: the string resource shown as its title and the preference its switch reads and
   * writes.
   */
  public static class SettingItem {
    public int titleRes;
    public MultiProcessSharedPrefModel.BooleanPref preference;

    public SettingItem(int titleRes, MultiProcessSharedPrefModel.BooleanPref preference) {
      this.titleRes = titleRes;
      this.preference = preference;
    }
  }

  /**
   * Built once per adapter from the settings singleton; the array order is the row order, and its
   * length of five is the item count.
   */
  private final SettingItem[] settingItems = new SettingItem[] {
      new SettingItem(R.string.settings_notification_like,
          AppLocalSettingModel.getInstance().showSettingsNotificationLike),
      new SettingItem(R.string.settings_notification_comment,
          AppLocalSettingModel.getInstance().showSettingsNotificationComment),
      new SettingItem(R.string.settings_notification_view_count,
          AppLocalSettingModel.getInstance().showSettingsNotificationViewCount),
      new SettingItem(R.string.settings_notification_income,
          AppLocalSettingModel.getInstance().showSettingsNotificationIncome),
      new SettingItem(R.string.settings_notification_invite_income,
          AppLocalSettingModel.getInstance().showSettingsNotificationInviteIncome)
  };

  @Override
  public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
    // The cast holds because onCreateViewHolder returns a SettingViewHolder for every viewType,
    // since all rows share one layout.
    bindItem((SettingViewHolder) holder, position);
  }

  @Override
  public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
    return createItemViewHolder(parent, viewType);
  }

  public SettingViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
    View view = LayoutInflater.from(parent.getContext())
        .inflate(com.ss.android.article.pagenewark.R.layout.notification_setting_fragment_item, parent, false);
    return new SettingViewHolder(view);
  }

  public void bindItem(SettingViewHolder holder, int position) {
    holder.bind(settingItems[position]);
  }

  @Override
  public int getItemCount() {
    return settingItems.length;
  }

  public static class SettingViewHolder extends RecyclerView.ViewHolder {

    private TextView titleText;
    private SwitchCompat toggle;

    public SettingViewHolder(View view) {
      super(view);

      titleText = (TextView) view.findViewById(com.ss.android.article.pagenewark.R.id.notification_setting_text);
      toggle = (SwitchCompat) view.findViewById(com.ss.android.article.pagenewark.R.id.toggle_button);
    }

    public void bind(final SettingItem item) {
      titleText.setText(item.titleRes);
      // The old listener is removed first because holders are recycled; otherwise setChecked would
      // fire the previous row's listener and write this row's value into that row's preference.
      toggle.setOnCheckedChangeListener(null);
      toggle.setChecked(item.preference.get());
      toggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
          // The switch state is not kept in the adapter; the preference is what the next bind
          // reads back.
          item.preference.set(isChecked);
        }
      });
    }
  }
}
