/*
 * Holds the data for one notification row with optional media and writes it onto a
 * NotificationMediaContentView in an Epoxy list. Chained setters store values and set changedProps
 * bits, and addTo throws unless text and time were given. A full bind writes every prop. A diffing
 * bind compares with the model last bound to the view and writes only what changed, choosing
 * between the string icon and the predefined icon from their bits. Validation hooks around binding
 * reject edits made after the model was added, and unbind detaches the content and avatar
 * listeners.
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
import com.ss.android.article.pagenewark.R;

import java.util.BitSet;

public class NotificationMediaContentModel extends EpoxyModel<NotificationMediaContentView>
  implements GeneratedModel<NotificationMediaContentView>
{
  /**
   * One bit per prop: 0 mediaContent, 1 text, 2 time, 3 icon, 4 status, 5 predefinedIcon, 6
   * contentListener, 7 avatarListener. icon() and predefinedIcon() each clear the other's bit, so
   * bits 3 and 5 are never both set.
   */
  private final BitSet changedProps = new BitSet(8);
  private View.OnClickListener avatarListener_OnClickListener;
  private OnModelBoundListener<NotificationMediaContentModel, NotificationMediaContentView> boundListener;
  private View.OnClickListener contentListener_OnClickListener;
  private String icon_String;
  /**
   * This prop is optional and may stay null. Binding passes null to the view as is.
   */
  private String mediaContent_String = null;
  private int predefinedIcon_Int = 0;
  private int status_Int = 0;
  private String text_String;
  private String time_String;
  private OnModelUnboundListener<NotificationMediaContentModel, NotificationMediaContentView> unboundListener;
  
  
  
  /**
   * Only text and time are required. Their setters set bits 1 and 2, and a model missing either
   * throws IllegalStateException when added.
   */
  public void addTo(EpoxyController controller)
  {
    super.addTo(controller);
    addWithDebugValidation(controller);
    if (!this.changedProps.get(1)) {
      throw new IllegalStateException("A value is required for setText");
    }
    if (!this.changedProps.get(2)) {
      throw new IllegalStateException("A value is required for setTime");
    }
  }
  
  public void handlePreBind(EpoxyViewHolder holder, NotificationMediaContentView view, int position)
  {
    // Throws if a setter ran between addTo and this bind.
    validateStateHasNotChangedSinceAdded("The model was changed between being added to the controller and being bound.", position);
  }
  
  /**
   * Writes every prop, including nulls, so nothing from the previous row stays on a recycled view.
   */
  public void bind(NotificationMediaContentView view)
  {
    super.bind(view);
    view.setContentListener(this.contentListener_OnClickListener);
    // icon and predefinedIcon are mutually exclusive
    if (this.changedProps.get(3)) {
      view.setIcon(this.icon_String);
    } else if (this.changedProps.get(5)) {
      view.setPredefinedIcon(this.predefinedIcon_Int);
    } else {
      // Neither icon form was set, so predefined icon 0 is written to clear any icon left on the
      // view.
      view.setPredefinedIcon(0);
    }
    view.setMediaContent(this.mediaContent_String);
    view.setStatus(this.status_Int);
    view.setAvatarListener(this.avatarListener_OnClickListener);
    view.setText(this.text_String);
    view.setTime(this.time_String);
  }
  
  /**
   * Compares with the previously bound model and calls only the view setters whose values differ.
   */
  public void bind(NotificationMediaContentView view, EpoxyModel previouslyBoundModel)
  {
    // Any other model type gives no basis for a diff, so every prop is written.
    if (!(previouslyBoundModel instanceof NotificationMediaContentModel))
    {
      bind(view);
      return;
    }
    NotificationMediaContentModel previous = (NotificationMediaContentModel)previouslyBoundModel;
    super.bind(view);
    // Compares only whether the listener is set. A different non-null listener is not rebound
    // here.
    if ((this.contentListener_OnClickListener == null) != (previous.contentListener_OnClickListener == null)) {
      view.setContentListener(this.contentListener_OnClickListener);
    }
    // Same icon form set on both models: the icon values can be compared directly.
    if ((this.changedProps.get(3) == previous.changedProps.get(3)) && (this.changedProps.get(5) == previous.changedProps.get(5)))
    {
      if (this.changedProps.get(3))
      {
        if (this.icon_String != null ? !this.icon_String.equals(previous.icon_String) : previous.icon_String != null) {
          view.setIcon(this.icon_String);
        }
      }
      else if ((this.changedProps.get(5)) && (this.predefinedIcon_Int != previous.predefinedIcon_Int)) {
        view.setPredefinedIcon(this.predefinedIcon_Int);
      }
    }
    else if ((this.changedProps.get(3)) && (!previous.changedProps.get(3))) {
      view.setIcon(this.icon_String);
    } else if ((this.changedProps.get(5)) && (!previous.changedProps.get(5))) {
      view.setPredefinedIcon(this.predefinedIcon_Int);
    } else {
      view.setPredefinedIcon(0);
    }
    // Null-aware comparison. If previous was "a" and this is null, setMediaContent(null) is
    // called; if both are null, nothing is written.
    if (((this.mediaContent_String != null) && (!this.mediaContent_String.equals(previous.mediaContent_String))) || ((this.mediaContent_String == null) && (previous.mediaContent_String != null))) {
      view.setMediaContent(this.mediaContent_String);
    }
    if (this.status_Int != previous.status_Int) {
      view.setStatus(this.status_Int);
    }
    if ((this.avatarListener_OnClickListener == null) != (previous.avatarListener_OnClickListener == null)) {
      view.setAvatarListener(this.avatarListener_OnClickListener);
    }
    if (this.text_String != null ? !this.text_String.equals(previous.text_String) : previous.text_String != null) {
      view.setText(this.text_String);
    }
    if (this.time_String != null ? !this.time_String.equals(previous.time_String) : previous.time_String != null) {
      view.setTime(this.time_String);
    }
  }
  
  /**
   * The bound listener sees the bound view, and the mutation check then runs. An edit made by the
   * listener causes a throw.
   */
  public void handlePostBind(NotificationMediaContentView view, int position)
  {
    if (this.boundListener != null) {
      this.boundListener.onModelBound(this, view, position);
    }
    validateStateHasNotChangedSinceAdded("The model was changed during the bind call.", position);
  }
  
  public int getSpanSize(int totalSpanCount, int position, int itemCount)
  {
    // Returns the full span count, so each row takes a whole grid row.
    return totalSpanCount;
  }
  
  public NotificationMediaContentModel avatarListener(View.OnClickListener avatarListener)
  {
    this.changedProps.set(7);
    onMutation();
    this.avatarListener_OnClickListener = avatarListener;
    return this;
  }
  
  /**
   * Sets no bit in changedProps. The listener counts in equals and hashCode only by whether it is
   * null.
   */
  public NotificationMediaContentModel boundListener(OnModelBoundListener<NotificationMediaContentModel, NotificationMediaContentView> listener)
  {
    onMutation();
    this.boundListener = listener;
    return this;
  }
  
  /**
   * Calls the unbound listener, then detaches both click listeners from the recycled view.
   */
  public void unbind(NotificationMediaContentView view)
  {
    super.unbind(view);
    if (this.unboundListener != null) {
      this.unboundListener.onModelUnbound(this, view);
    }
    view.setContentListener(null);
    view.setAvatarListener(null);
  }
  
  public NotificationMediaContentModel contentListener(View.OnClickListener contentListener)
  {
    this.changedProps.set(6);
    onMutation();
    this.contentListener_OnClickListener = contentListener;
    return this;
  }
  
  protected int getDefaultLayout()
  {
    return R.layout.notification_view;
  }
  
  /**
   * Uses the same rules as hashCode: listeners compare by whether they are null, and other props
   * by value. changedProps is ignored.
   */
  public boolean equals(Object object)
  {
    if (object == this) {
      return true;
    }
    if (!(object instanceof NotificationMediaContentModel) || !super.equals(object)) {
      return false;
    }
    NotificationMediaContentModel other = (NotificationMediaContentModel)object;
    return ((this.boundListener == null) == (other.boundListener == null))
      && ((this.unboundListener == null) == (other.unboundListener == null))
      && (this.mediaContent_String != null ? this.mediaContent_String.equals(other.mediaContent_String) : other.mediaContent_String == null)
      && (this.text_String != null ? this.text_String.equals(other.text_String) : other.text_String == null)
      && (this.time_String != null ? this.time_String.equals(other.time_String) : other.time_String == null)
      && (this.icon_String != null ? this.icon_String.equals(other.icon_String) : other.icon_String == null)
      && (this.status_Int == other.status_Int)
      && (this.predefinedIcon_Int == other.predefinedIcon_Int)
      && ((this.contentListener_OnClickListener == null) == (other.contentListener_OnClickListener == null))
      && ((this.avatarListener_OnClickListener == null) == (other.avatarListener_OnClickListener == null));
  }
  
  /**
   * Chooses the string icon: it sets bit 3, clears bit 5 and resets predefinedIcon to 0. For
   * example, after predefinedIcon(4) and then icon("x"), bind writes "x", and equals sees
   * predefinedIcon as 0.
   */
  public NotificationMediaContentModel icon(String icon)
  {
    if (icon == null) {
      throw new IllegalArgumentException("icon cannot be null");
    }
    this.changedProps.set(3);
    this.changedProps.clear(5);
    this.predefinedIcon_Int = 0;
    onMutation();
    this.icon_String = icon;
    return this;
  }
  
  public NotificationMediaContentModel id(long id)
  {
    super.id(id);
    return this;
  }
  
  public NotificationMediaContentModel label(CharSequence label)
  {
    super.id(label);
    return this;
  }
  
  /**
   * The multiply-by-31 chain covers the same props as equals, with listeners adding 1 or 0, so
   * equal models hash alike.
   */
  public int hashCode()
  {
    int result = super.hashCode();
    result = result * 31 + (this.boundListener != null ? 1 : 0);
    result = result * 31 + (this.unboundListener != null ? 1 : 0);
    result = result * 31 + (this.mediaContent_String != null ? this.mediaContent_String.hashCode() : 0);
    result = result * 31 + (this.text_String != null ? this.text_String.hashCode() : 0);
    result = result * 31 + (this.time_String != null ? this.time_String.hashCode() : 0);
    result = result * 31 + (this.icon_String != null ? this.icon_String.hashCode() : 0);
    result = result * 31 + this.status_Int;
    result = result * 31 + this.predefinedIcon_Int;
    result = result * 31 + (this.contentListener_OnClickListener != null ? 1 : 0);
    return result * 31 + (this.avatarListener_OnClickListener != null ? 1 : 0);
  }
  
  /**
   * Null is accepted here, unlike text, time and icon.
   */
  public NotificationMediaContentModel mediaContent(String mediaContent)
  {
    this.changedProps.set(0);
    onMutation();
    this.mediaContent_String = mediaContent;
    return this;
  }
  
  /**
   * Mirror of icon(): it sets bit 5, clears bit 3 and nulls the icon string, so no stale string
   * reaches equals or hashCode.
   */
  public NotificationMediaContentModel predefinedIcon(int predefinedIcon)
  {
    this.changedProps.set(5);
    this.changedProps.clear(3);
    this.icon_String = null;
    onMutation();
    this.predefinedIcon_Int = predefinedIcon;
    return this;
  }
  
  public NotificationMediaContentModel status(int status)
  {
    this.changedProps.set(4);
    onMutation();
    this.status_Int = status;
    return this;
  }
  
  /**
   * Required prop. Null is rejected, and addTo throws if this was never called.
   */
  public NotificationMediaContentModel text(String text)
  {
    if (text == null) {
      throw new IllegalArgumentException("text cannot be null");
    }
    this.changedProps.set(1);
    onMutation();
    this.text_String = text;
    return this;
  }
  
  /**
   * Required in the same way as text.
   */
  public NotificationMediaContentModel time(String time)
  {
    if (time == null) {
      throw new IllegalArgumentException("time cannot be null");
    }
    this.changedProps.set(2);
    onMutation();
    this.time_String = time;
    return this;
  }
  
  public String toString()
  {
    return "NotificationMediaContentViewModel_{mediaContent_String=" + this.mediaContent_String + ", text_String=" + this.text_String + ", time_String=" + this.time_String + ", icon_String=" + this.icon_String + ", status_Int=" + this.status_Int + ", predefinedIcon_Int=" + this.predefinedIcon_Int + ", contentListener_OnClickListener=" + this.contentListener_OnClickListener + ", avatarListener_OnClickListener=" + this.avatarListener_OnClickListener + "}" + super.toString();
  }
}
