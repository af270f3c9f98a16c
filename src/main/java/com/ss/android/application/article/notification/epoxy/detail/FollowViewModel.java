/*
 * Epoxy model for one FollowView row. Chained setters store values and set bits in assignedFlags,
 * and addTo rejects the model unless avatar, following and text were all set. The plain bind
 * pushes every value into the view, while the diff-aware bind touches only properties that differ
 * from the previous model. equals and hashCode decide whether Epoxy rebinds at all, and they
 * compare listeners only by whether one is present.
 */
package com.ss.android.application.article.notification.epoxy.detail;

import android.view.View;

import com.airbnb.epoxy.EpoxyController;
import com.airbnb.epoxy.EpoxyModel;
import com.airbnb.epoxy.EpoxyViewHolder;
import com.airbnb.epoxy.GeneratedModel;
import com.airbnb.epoxy.OnModelBoundListener;
import com.airbnb.epoxy.OnModelUnboundListener;
import com.airbnb.epoxy.WrappedEpoxyModelClickListener;
import com.ss.android.application.social.ConnectionInfo;
import com.ss.android.article.pagenewark.R;

import java.util.BitSet;

/**
 * Epoxy model that binds text, avatar, follow status and click listener to a FollowView.
 */
public class FollowViewModel extends EpoxyModel<FollowView> implements GeneratedModel<FollowView> {
  private OnModelBoundListener<FollowViewModel, FollowView> boundListener;
  private OnModelUnboundListener<FollowViewModel, FollowView> unboundListener;
  private CharSequence text;
  private ConnectionInfo following;
  private String avatar;
  /**
   * Bits 0 to 3 mark text, following, avatar and contentListener. addTo checks only bits 0 to 2,
   * so the click listener is optional.
   */
  private final BitSet assignedFlags = new BitSet(4);
  private View.OnClickListener contentListener = (View.OnClickListener) null;

  /**
   * Both id overloads go through withId, which sets the id on the superclass and returns this
   * model.
   */
  @Override
  public EpoxyModel id(long id) {
    return withId(id);
  }

  @Override
  public EpoxyModel id(CharSequence sequence) {
    return withId(sequence);
  }

  /**
   * The checks run after the model has been added and go in the order avatar, following, text, so
   * only the first missing value is reported. For example, a model with nothing set fails with "A
   * value is required for setAvatar".
   */
  @Override
  public void addTo(EpoxyController controller) {
    super.addTo(controller);
    addWithDebugValidation(controller);
    if (!assignedFlags.get(2)) {
      throw new IllegalStateException("A value is required for setAvatar");
    } else if (!assignedFlags.get(1)) {
      throw new IllegalStateException("A value is required for setFollowing");
    } else if (!assignedFlags.get(0)) {
      throw new IllegalStateException("A value is required for setText");
    }
  }

  @Override
  public void handlePreBind(EpoxyViewHolder holder, FollowView object, int position) {
    // This throws if any setter ran after addTo, because each setter calls onMutation and the
    // state was recorded when the model was added.
    validateStateHasNotChangedSinceAdded("The model was changed between being added to the controller and being bound.", position);
  }

  /**
   * Used when there is no previous model of this type, so every property is applied.
   */
  @Override
  public void bind(FollowView object) {
    super.bind(object);
    object.setContentListener(contentListener);
    object.setAvatar(avatar);
    object.setFollowing(following);
    object.setText(text);
  }

  @Override
  public void bind(FollowView object, EpoxyModel previousModel) {
    if (!(previousModel instanceof FollowViewModel)) {
      bind(object);
      return;
    }
    FollowViewModel that = (FollowViewModel) previousModel;
    super.bind(object);
    // The listener is reapplied only when it changes between null and non-null. If one non-null
    // listener replaces another, the view keeps the listener it already has.
    if ((contentListener == null) != (that.contentListener == null)) {
      object.setContentListener(contentListener);
    }
    if (avatar != null ? !avatar.equals(that.avatar) : that.avatar != null) {
      object.setAvatar(avatar);
    }
    if (following != null ? !following.equals(that.following) : that.following != null) {
      object.setFollowing(following);
    }
    if (text != null ? !text.equals(that.text) : that.text != null) {
      object.setText(text);
    }
  }

  @Override
  public void handlePostBind(FollowView object, int position) {
    // The bound listener runs before the post-bind check, so a listener that changes this model
    // makes that check throw.
    if (boundListener != null) {
      boundListener.onModelBound(this, object, position);
    }
    validateStateHasNotChangedSinceAdded("The model was changed during the bind call.", position);
  }

  @Override
  public void unbind(FollowView object) {
    super.unbind(object);
    if (unboundListener != null) {
      unboundListener.onModelUnbound(this, object);
    }
    // Clearing the click listener keeps a recycled view from routing clicks to the row it showed
    // before.
    object.setContentListener(null);
  }

  public FollowViewModel text(CharSequence text) {
    // Null is rejected before the flag is set, so a failed call leaves the model unmarked.
    if (text == null) {
      throw new IllegalArgumentException("text cannot be null");
    }
    assignedFlags.set(0);
    onMutation();
    this.text = text;
    return this;
  }

  public FollowViewModel following(ConnectionInfo following) {
    if (following == null) {
      throw new IllegalArgumentException("following cannot be null");
    }
    assignedFlags.set(1);
    onMutation();
    this.following = following;
    return this;
  }

  public FollowViewModel avatar(String avatar) {
    if (avatar == null) {
      throw new IllegalArgumentException("avatar cannot be null");
    }
    assignedFlags.set(2);
    onMutation();
    this.avatar = avatar;
    return this;
  }

  public FollowViewModel contentListener(View.OnClickListener contentListener) {
    // Unlike the other setters, this one accepts null.
    assignedFlags.set(3);
    onMutation();
    this.contentListener = contentListener;
    return this;
  }

  public FollowViewModel withId(long id) {
    super.id(id);
    return this;
  }

  public FollowViewModel withId(CharSequence title) {
    super.id(title);
    return this;
  }

  @Override
  protected int getDefaultLayout() {
    return R.layout.follow_view;
  }

  /**
   * Ids are compared through super.equals, while the four listeners are compared only by whether
   * they are null.
   */
  @Override
  public boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    if (!(o instanceof FollowViewModel)) {
      return false;
    }
    if (!super.equals(o)) {
      return false;
    }
    FollowViewModel that = (FollowViewModel) o;
    if ((boundListener == null) != (that.boundListener == null)) {
      return false;
    }
    if ((unboundListener == null) != (that.unboundListener == null)) {
      return false;
    }
    if (text != null ? !text.equals(that.text) : that.text != null) {
      return false;
    }
    if (following != null ? !following.equals(that.following) : that.following != null) {
      return false;
    }
    if (avatar != null ? !avatar.equals(that.avatar) : that.avatar != null) {
      return false;
    }
    if ((contentListener == null) != (that.contentListener == null)) {
      return false;
    }
    return true;
  }

  @Override
  public int hashCode() {
    // This mirrors equals: each listener adds 1 or 0, so two models that are equal under equals
    // always hash the same.
    int result = super.hashCode();
    result = 31 * result + (boundListener != null ? 1 : 0);
    result = 31 * result + (unboundListener != null ? 1 : 0);
    result = 31 * result + (text != null ? text.hashCode() : 0);
    result = 31 * result + (following != null ? following.hashCode() : 0);
    result = 31 * result + (avatar != null ? avatar.hashCode() : 0);
    result = 31 * result + (contentListener != null ? 1 : 0);
    return result;
  }

  @Override
  public String toString() {
    return "FollowViewModel_{" +
        "text_CharSequence=" + text +
        ", following_FollowStatus=" + following +
        ", avatar_String=" + avatar +
        ", contentListener_OnClickListener=" + contentListener +
        "}" + super.toString();
  }

  /**
   * The span size requested by the layout is returned unchanged.
   */
  @Override
  public int getSpanSize(int spanSize, int spanCount, int position) {
    return spanSize;
  }
}
