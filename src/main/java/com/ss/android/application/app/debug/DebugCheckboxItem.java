/*
 * Concrete checkbox row model for an Epoxy list: fluent setters fill the text, checked state and
 * change listener that DebugCheckboxModel.bind pushes into the row's CheckBox. Each setter calls
 * onMutation first. Adding the model to a controller records its hash, so handlePreBind and
 * handlePostBind can detect changes made after adding or during binding. equals and hashCode cover
 * the bound fields, and both that hash check and Epoxy's diffing compare through them.
 */
package com.ss.android.application.app.debug;

import android.widget.CompoundButton;

import com.airbnb.epoxy.EpoxyController;
import com.airbnb.epoxy.EpoxyHolder;
import com.airbnb.epoxy.EpoxyModel;
import com.airbnb.epoxy.EpoxyViewHolder;
import com.airbnb.epoxy.GeneratedModel;
import com.airbnb.epoxy.OnModelBoundListener;
import com.airbnb.epoxy.OnModelUnboundListener;
import com.ss.android.article.pagenewark.R;

public class DebugCheckboxItem extends DebugCheckboxModel implements GeneratedModel<DebugCheckboxModel.Holder> {
  private OnModelBoundListener<DebugCheckboxItem, Holder> onBindListener;
  private OnModelUnboundListener<DebugCheckboxItem, Holder> onUnbindListener;

  /**
   * Routes through setId, which calls super.id rather than this.id, so the override does not call
   * itself.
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

  /**
   * After the base add, registers the model for debug validation, which keeps the hash that the
   * bind checks below compare against.
   */
  @Override
  public void addTo(EpoxyController modelCache) {
    super.addTo(modelCache);
    addWithDebugValidation(modelCache);
  }

  @Override
  public void handlePreBind(EpoxyViewHolder controller, Holder holder, int position) {
    validateStateHasNotChangedSinceAdded("The model was changed between being added to the controller and being bound.", position);
  }

  @Override
  public void handlePostBind(Holder holder, int position) {
    // The bound listener runs before the post-bind check, so a listener that mutates the model
    // makes that check fail.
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

  public DebugCheckboxItem setChecked(boolean checked) {
    // onMutation comes before the write, so a change to a model already added to a controller is
    // caught before its state differs from the recorded hash.
    this.onMutation();

    this.checked = checked;
    return this;
  }

  public DebugCheckboxItem setText(String text) {
    this.onMutation();

    this.text = text;
    return this;
  }

  public DebugCheckboxItem setOnCheckedChangeListener(
      CompoundButton.OnCheckedChangeListener listener) {
    this.onMutation();

    this.listener = listener;
    return this;
  }

  public DebugCheckboxItem setId(long id) {
    super.id(id);
    return this;
  }

  public DebugCheckboxItem setIdCharSequence(CharSequence key) {
    super.id(key);
    return this;
  }

  protected Holder createHolder() {
    return new Holder();
  }

  @Override
  protected int getDefaultLayout() {
    return R.layout.debug_item_checkbox;
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) return true;
    if (!(o instanceof DebugCheckboxItem)) return false;
    if (!super.equals(o)) return false;
    DebugCheckboxItem that = (DebugCheckboxItem) o;
    // Listeners are compared only by presence, so two models that differ just in which non-null
    // listener they hold are equal and hash the same.
    if ((onBindListener == null) != (that.onBindListener == null)) return false;
    if ((onUnbindListener == null) != (that.onUnbindListener == null)) return false;
    if (checked != that.checked) return false;
    if (text != null ? !text.equals(that.text) : that.text != null) return false;
    return (listener == null) == (that.listener == null);
  }

  @Override
  public int hashCode() {
    int result = super.hashCode();
    result = 31 * result + (onBindListener != null ? 1 : 0);
    result = 31 * result + (onUnbindListener != null ? 1 : 0);
    result = 31 * result + (checked ? 1 : 0);
    result = 31 * result + (text != null ? text.hashCode() : 0);
    result = 31 * result + (listener != null ? 1 : 0);
    return result;
  }

  @Override
  public String toString() {
    return "DebugCheckboxModel_{"
        + "checked=" + checked
        + ", text=" + text
        + ", listener=" + listener
        + "}"
        + super.toString();
  }
}
