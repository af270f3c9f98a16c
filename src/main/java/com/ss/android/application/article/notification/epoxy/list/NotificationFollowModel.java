/*
 * Holds the data for one follow-notification row in an Epoxy list and writes it onto a
 * NotificationFollowView. Chained setters store each value and set its bit in changedProps. addTo
 * rejects a model that lacks following, text or time, and the pre- and post-bind hooks fail if the
 * model was altered after it was added. Binding writes every prop, or, when given the model that
 * was last bound to the same view, only the props that differ; icon and predefinedIcon act as a
 * single either-or choice. unbind detaches the click listeners, and equals and hashCode compare
 * listeners only by whether they are set.
 */
package com.ss.android.application.article.notification.epoxy.list;

import android.view.View;

import com.airbnb.epoxy.WrappedEpoxyModelClickListener;
import com.airbnb.epoxy.EpoxyController;
import com.airbnb.epoxy.EpoxyModel;
import com.airbnb.epoxy.EpoxyViewHolder;
import com.airbnb.epoxy.GeneratedModel;
import com.airbnb.epoxy.OnModelBoundListener;
import com.airbnb.epoxy.OnModelUnboundListener;
import com.ss.android.application.social.ConnectionInfo;
import com.ss.android.article.pagenewark.R;

import java.util.BitSet;

public class NotificationFollowModel extends EpoxyModel<NotificationFollowView>
  implements GeneratedModel<NotificationFollowView>
{
  /**
   * One bit per prop: 0 following, 2 text, 3 time, 4 icon, 5 status, 6 predefinedIcon, 7
   * contentListener, 8 avatarListener. icon() and predefinedIcon() each clear the other's bit, so
   * bits 4 and 6 are never set together, and bind reads them to choose which icon form to write.
   */
  private final BitSet changedProps = new BitSet(9);
  private View.OnClickListener avatarListener_OnClickListener;
  private OnModelBoundListener<NotificationFollowModel, NotificationFollowView> boundListener;
  private View.OnClickListener contentListener_OnClickListener;
  private ConnectionInfo following_FollowStatus;
  private View.OnClickListener followListener_OnClickListener = null;
  private String icon_String;
  /**
   * The value 0 is also what bind writes when neither icon form was chosen.
   */
  private int predefinedIcon_Int = 0;
  private int status_Int = 0;
  private String text_String;
  private String time_String;
  private OnModelUnboundListener<NotificationFollowModel, NotificationFollowView> unboundListener;
  
  
  
  /**
   * Fails fast on incomplete data. Only the following, text and time setters mark bits 0, 2 and 3,
   * so a model that skipped any of them throws IllegalStateException as it is added.
   */
  public void addTo(EpoxyController controller)
  {
    super.addTo(controller);
    // Records the model's state so that the later validateStateHasNotChangedSinceAdded calls can
    // detect edits made after this point.
    addWithDebugValidation(controller);
    if (!this.changedProps.get(0)) {
      throw new IllegalStateException("A value is required for setFollowing");
    }
    if (!this.changedProps.get(2)) {
      throw new IllegalStateException("A value is required for setText");
    }
    if (!this.changedProps.get(3)) {
      throw new IllegalStateException("A value is required for setTime");
    }
  }
  
  public void handlePreBind(EpoxyViewHolder holder, NotificationFollowView view, int position)
  {
    // Runs before either bind overload and throws if a setter changed the model after addTo.
    validateStateHasNotChangedSinceAdded("The model was changed between being added to the controller and being bound.", position);
  }
  
  /**
   * Full bind writes every prop, including null listeners, so a recycled view keeps nothing from
   * the row it showed before.
   */
  public void bind(NotificationFollowView view)
  {
    super.bind(view);
    view.setContentListener(this.contentListener_OnClickListener);
    view.setFollowing(this.following_FollowStatus);
    // icon and predefinedIcon are mutually exclusive
    if (this.changedProps.get(4)) {
      view.setIcon(this.icon_String);
    } else if (this.changedProps.get(6)) {
      view.setPredefinedIcon(this.predefinedIcon_Int);
    } else {
      // Neither icon form was set, so predefined icon 0 is written to clear any icon left on a
      // recycled view.
      view.setPredefinedIcon(0);
    }
    view.setStatus(this.status_Int);
    view.setAvatarListener(this.avatarListener_OnClickListener);
    view.setFollowListener(this.followListener_OnClickListener);
    view.setText(this.text_String);
    view.setTime(this.time_String);
  }
  
  /**
   * Diffing bind: each view setter is called only when this model's value differs from the one
   * last bound to the view, which saves redundant work on rebinds.
   */
  public void bind(NotificationFollowView view, EpoxyModel previouslyBoundModel)
  {
    // A model of another type gives nothing to compare against, so every prop is written.
    if (!(previouslyBoundModel instanceof NotificationFollowModel))
    {
      bind(view);
      return;
    }
    NotificationFollowModel previous = (NotificationFollowModel)previouslyBoundModel;
    super.bind(view);
    // Listeners are compared only as null versus non-null. Replacing one non-null listener with
    // another does not call the view setter here.
    if ((this.contentListener_OnClickListener == null) != (previous.contentListener_OnClickListener == null)) {
      view.setContentListener(this.contentListener_OnClickListener);
    }
    if (this.following_FollowStatus != null ? !this.following_FollowStatus.equals(previous.following_FollowStatus) : previous.following_FollowStatus != null) {
      view.setFollowing(this.following_FollowStatus);
    }
    // The whole BitSet is compared, not just the icon bits. For example, if both models use icon
    // "a" but only this one set avatarListener (bit 8), the sets differ and the else branch
    // rewrites the icon anyway.
    if (this.changedProps.equals(previous.changedProps))
    {
      if (this.changedProps.get(4))
      {
        if (this.icon_String != null ? !this.icon_String.equals(previous.icon_String) : previous.icon_String != null) {
          view.setIcon(this.icon_String);
        }
      }
      else if ((this.changedProps.get(6)) && (this.predefinedIcon_Int != previous.predefinedIcon_Int)) {
        view.setPredefinedIcon(this.predefinedIcon_Int);
      }
    }
    else if (this.changedProps.get(4)) {
      // The icon may have been newly chosen over a predefined icon or none, so it is written even
      // if the strings match.
      view.setIcon(this.icon_String);
    } else if (this.changedProps.get(6)) {
      view.setPredefinedIcon(this.predefinedIcon_Int);
    } else {
      view.setPredefinedIcon(0);
    }
    // Plain int comparison. The status is written only when its value changed, for example from 0
    // to 2.
    if (this.status_Int != previous.status_Int) {
      view.setStatus(this.status_Int);
    }
    if ((this.avatarListener_OnClickListener == null) != (previous.avatarListener_OnClickListener == null)) {
      view.setAvatarListener(this.avatarListener_OnClickListener);
    }
    if ((this.followListener_OnClickListener == null) != (previous.followListener_OnClickListener == null)) {
      view.setFollowListener(this.followListener_OnClickListener);
    }
    if (this.text_String != null ? !this.text_String.equals(previous.text_String) : previous.text_String != null) {
      view.setText(this.text_String);
    }
    if (this.time_String != null ? !this.time_String.equals(previous.time_String) : previous.time_String != null) {
      view.setTime(this.time_String);
    }
  }
  
  /**
   * The bound listener sees the fully bound view first, and the mutation check runs after it. A
   * listener that edits this model therefore makes the check throw.
   */
  public void handlePostBind(NotificationFollowView view, int position)
  {
    if (this.boundListener != null) {
      this.boundListener.onModelBound(this, view, position);
    }
    validateStateHasNotChangedSinceAdded("The model was changed during the bind call.", position);
  }
  
  /**
   * Returns the full span count, so in a grid layout each row takes the whole width.
   */
  public int getSpanSize(int totalSpanCount, int position, int itemCount)
  {
    return totalSpanCount;
  }
  
  /**
   * Unlike following, text, time and icon, a null listener is accepted here; binding passes it on,
   * and the view gets no avatar click handler.
   */
  public NotificationFollowModel avatarListener(View.OnClickListener avatarListener)
  {
    this.changedProps.set(8);
    onMutation();
    this.avatarListener_OnClickListener = avatarListener;
    return this;
  }
  
  /**
   * Sets no bit in changedProps. The listener counts only in equals and hashCode, and only by
   * whether it is null.
   */
  public NotificationFollowModel boundListener(OnModelBoundListener<NotificationFollowModel, NotificationFollowView> listener)
  {
    onMutation();
    this.boundListener = listener;
    return this;
  }
  
  /**
   * Calls the unbound listener, then detaches all three click listeners so the recycled view holds
   * no handlers from this model.
   */
  public void unbind(NotificationFollowView view)
  {
    super.unbind(view);
    if (this.unboundListener != null) {
      this.unboundListener.onModelUnbound(this, view);
    }
    view.setFollowListener(null);
    view.setContentListener(null);
    view.setAvatarListener(null);
  }
  
  public NotificationFollowModel contentListener(View.OnClickListener contentListener)
  {
    this.changedProps.set(7);
    onMutation();
    this.contentListener_OnClickListener = contentListener;
    return this;
  }
  
  protected int getDefaultLayout()
  {
    return R.layout.notification_follow_view;
  }
  
  /**
   * Uses the same rules as hashCode: listeners match when both are null or both are set, and other
   * props use value equality. changedProps is not compared, so two models can be equal even if
   * different setters were called on them.
   */
  public boolean equals(Object object)
  {
    if (object == this) {
      return true;
    }
    if (!(object instanceof NotificationFollowModel) || !super.equals(object)) {
      return false;
    }
    NotificationFollowModel other = (NotificationFollowModel)object;
    return ((this.boundListener == null) == (other.boundListener == null))
      && ((this.unboundListener == null) == (other.unboundListener == null))
      && (this.following_FollowStatus != null ? this.following_FollowStatus.equals(other.following_FollowStatus) : other.following_FollowStatus == null)
      && ((this.followListener_OnClickListener == null) == (other.followListener_OnClickListener == null))
      && (this.text_String != null ? this.text_String.equals(other.text_String) : other.text_String == null)
      && (this.time_String != null ? this.time_String.equals(other.time_String) : other.time_String == null)
      && (this.icon_String != null ? this.icon_String.equals(other.icon_String) : other.icon_String == null)
      && (this.status_Int == other.status_Int)
      && (this.predefinedIcon_Int == other.predefinedIcon_Int)
      && ((this.contentListener_OnClickListener == null) == (other.contentListener_OnClickListener == null))
      && ((this.avatarListener_OnClickListener == null) == (other.avatarListener_OnClickListener == null));
  }
  
  /**
   * Rejects null, because addTo and bind treat following as required.
   */
  public NotificationFollowModel following(ConnectionInfo following)
  {
    if (following == null) {
      throw new IllegalArgumentException("following cannot be null");
    }
    this.changedProps.set(0);
    onMutation();
    this.following_FollowStatus = following;
    return this;
  }
  
  /**
   * Picks the string icon form: it sets bit 4, clears bit 6 and resets predefinedIcon to 0. For
   * example, after predefinedIcon(5) and then icon("x"), bind writes icon "x", and equals sees
   * predefinedIcon as 0, not 5.
   */
  public NotificationFollowModel icon(String icon)
  {
    if (icon == null) {
      throw new IllegalArgumentException("icon cannot be null");
    }
    this.changedProps.set(4);
    this.changedProps.clear(6);
    this.predefinedIcon_Int = 0;
    onMutation();
    this.icon_String = icon;
    return this;
  }
  
  public NotificationFollowModel id(long id)
  {
    super.id(id);
    return this;
  }
  
  public NotificationFollowModel label(CharSequence label)
  {
    super.id(label);
    return this;
  }
  
  /**
   * Folds the props in with the usual multiply-by-31 chain. Each listener adds 1 or 0, matching
   * how equals treats listeners, so equal models give equal hashes.
   */
  public int hashCode()
  {
    int result = super.hashCode();
    result = result * 31 + (this.boundListener != null ? 1 : 0);
    result = result * 31 + (this.unboundListener != null ? 1 : 0);
    result = result * 31 + (this.following_FollowStatus != null ? this.following_FollowStatus.hashCode() : 0);
    result = result * 31 + (this.followListener_OnClickListener != null ? 1 : 0);
    result = result * 31 + (this.text_String != null ? this.text_String.hashCode() : 0);
    result = result * 31 + (this.time_String != null ? this.time_String.hashCode() : 0);
    result = result * 31 + (this.icon_String != null ? this.icon_String.hashCode() : 0);
    result = result * 31 + this.status_Int;
    result = result * 31 + this.predefinedIcon_Int;
    result = result * 31 + (this.contentListener_OnClickListener != null ? 1 : 0);
    return result * 31 + (this.avatarListener_OnClickListener != null ? 1 : 0);
  }
  
  /**
   * Mirror of icon(): it sets bit 6, clears bit 4 and nulls the string icon, so equals and
   * hashCode never see a stale icon string.
   */
  public NotificationFollowModel predefinedIcon(int predefinedIcon)
  {
    this.changedProps.set(6);
    this.changedProps.clear(4);
    this.icon_String = null;
    onMutation();
    this.predefinedIcon_Int = predefinedIcon;
    return this;
  }
  
  public NotificationFollowModel status(int status)
  {
    this.changedProps.set(5);
    onMutation();
    this.status_Int = status;
    return this;
  }
  
  /**
   * Required prop. Null is rejected here, and addTo throws if this setter was never called.
   */
  public NotificationFollowModel text(String text)
  {
    if (text == null) {
      throw new IllegalArgumentException("text cannot be null");
    }
    this.changedProps.set(2);
    onMutation();
    this.text_String = text;
    return this;
  }
  
  /**
   * Required in the same way as text.
   */
  public NotificationFollowModel time(String time)
  {
    if (time == null) {
      throw new IllegalArgumentException("time cannot be null");
    }
    this.changedProps.set(3);
    onMutation();
    this.time_String = time;
    return this;
  }
  
  public String toString()
  {
    return "NotificationFollowViewModel_{following_FollowStatus=" + this.following_FollowStatus + ", followListener_OnClickListener=" + this.followListener_OnClickListener + ", text_String=" + this.text_String + ", time_String=" + this.time_String + ", icon_String=" + this.icon_String + ", status_Int=" + this.status_Int + ", predefinedIcon_Int=" + this.predefinedIcon_Int + ", contentListener_OnClickListener=" + this.contentListener_OnClickListener + ", avatarListener_OnClickListener=" + this.avatarListener_OnClickListener + "}" + super.toString();
  }
}
