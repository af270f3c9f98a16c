/*
 * Concrete text row model for an Epoxy list: setText and setClickListener fill the fields that
 * DebugTextViewModel.bind puts on the row, with the click listener going on the whole row view.
 * Every setter calls onMutation. Adding the model to a controller records its hash for debug
 * validation, and the pre- and post-bind hooks throw when that hash has changed. equals and
 * hashCode compare the text and only whether each listener is set.
 */
package com.ss.android.application.app.debug;

import com.airbnb.epoxy.WrappedEpoxyModelClickListener;
import com.airbnb.epoxy.EpoxyController;
import com.airbnb.epoxy.EpoxyHolder;
import com.airbnb.epoxy.EpoxyModel;
import com.airbnb.epoxy.EpoxyViewHolder;
import com.airbnb.epoxy.GeneratedModel;
import com.airbnb.epoxy.OnModelBoundListener;
import com.airbnb.epoxy.OnModelClickListener;
import com.airbnb.epoxy.OnModelUnboundListener;
import com.ss.android.article.pagenewark.R;

public class DebugTextViewItem extends DebugTextViewModel implements GeneratedModel<DebugTextViewModel.Holder> {
  private OnModelBoundListener<DebugTextViewItem, Holder> onBindListener;
  private OnModelUnboundListener<DebugTextViewItem, Holder> onUnbindListener;

  /**
   * Delegates to setId, which calls the superclass id, so there is no recursion into this
   * override.
   */
  @Override
  public EpoxyModel id(long id) {
    setId(id);
    return this;
  }

  @Override
  public EpoxyModel id(CharSequence key) {
    setIdCharSequence(key);
    return this;
  }

  @Override
  protected Holder createNewHolder() {
    return createHolder();
  }

  @Override
  public void addTo(EpoxyController modelCache) {
    super.addTo(modelCache);
    addWithDebugValidation(modelCache);
  }

  @Override
  public void handlePreBind(EpoxyViewHolder controller, Holder holder, int position) {
    validateStateHasNotChangedSinceAdded("The model was changed between being added to the controller and being bound.", position);

  }

  /**
   * Runs the optional bound listener first, then checks that neither the bind nor that listener
   * changed the model.
   */
  @Override
  public void handlePostBind(Holder holder, int position) {
    if (onBindListener != null) {
      onBindListener.onModelBound(this, holder, position);
    }

    validateStateHasNotChangedSinceAdded("The model was changed during the bind call.", position);
  }

  @Override
  public void unbind(Holder holder) {
    super.unbind(holder);
    if (onUnbindListener != null) {
      onUnbindListener.onModelUnbound(this, holder);
    }
  }

  public DebugTextViewItem setText(String text) {
    this.onMutation();

    this.text = text;
    return this;
  }

  /**
   * Null clears the click handler; otherwise the listener is wrapped, and the wrapper finds this
   * model from the clicked row.
   */
  public DebugTextViewItem setClickListener(OnModelClickListener<DebugTextViewItem, Holder> listener) {
    this.onMutation();

    if (listener == null) {
      this.listener = null;
    } else {
      this.listener = new WrappedEpoxyModelClickListener<>(listener);
    }

    return this;
  }

  /**
   * Returns this type so the call can be chained with setText and setClickListener.
   */
  public DebugTextViewItem setId(long id) {
    super.id(id);
    return this;
  }

  public DebugTextViewItem setIdCharSequence(CharSequence key) {
    super.id(key);
    return this;
  }

  protected Holder createHolder() {
    return new Holder();
  }

  @Override
  protected int getDefaultLayout() {
    return R.layout.debug_item_text_view;
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) return true;
    if (!(o instanceof DebugTextViewItem)) return false;
    if (!super.equals(o)) return false;
    DebugTextViewItem that = (DebugTextViewItem) o;
    if ((onBindListener == null) != (that.onBindListener == null)) return false;
    if ((onUnbindListener == null) != (that.onUnbindListener == null)) return false;
    // The click listener is held wrapped, and equality looks only at whether one is set, so giving
    // a model a different non-null listener leaves it equal and with the same hash.
    if (text != null ? !text.equals(that.text) : that.text != null) return false;
    return (listener == null) == (that.listener == null);
  }

  @Override
  public int hashCode() {
    int result = super.hashCode();
    result = 31 * result + (onBindListener != null ? 1 : 0);
    result = 31 * result + (onUnbindListener != null ? 1 : 0);
    result = 31 * result + (text != null ? text.hashCode() : 0);
    result = 31 * result + (listener != null ? 1 : 0);
    return result;
  }

  @Override
  public String toString() {
    return "DebugTextViewModel_{"
        + "text=" + text
        + ", listener=" + listener
        + "}"
        + super.toString();
  }
}
