package com.ss.android.application.app.debug;

import com.airbnb.epoxy.ac;
import com.airbnb.epoxy.h;
import com.airbnb.epoxy.k;
import com.airbnb.epoxy.l;
import com.airbnb.epoxy.n;
import com.airbnb.epoxy.o;
import com.airbnb.epoxy.t;
import com.airbnb.epoxy.u;
import com.airbnb.epoxy.w;
import com.ss.android.article.pagenewark.R;

/**
 * Model for one debug text row, inflating debug_item_text_view.
 */
public class DebugTextViewItem extends DebugTextViewModel implements o<DebugTextViewModel.Holder> {
  private t<DebugTextViewItem, Holder> onBindListener;
  private w<DebugTextViewItem, Holder> onUnbindListener;

  @Override
  public l a(long id) {
    setId(id);
    return this;
  }

  @Override
  public l a(CharSequence key) {
    setIdCharSequence(key);
    return this;
  }

  @Override
  protected k j() {
    return createHolder();
  }

  @Override
  public void a(h modelCache) {
    super.a(modelCache);
    b(modelCache);
  }

  @Override
  public void a(n controller, Holder holder, int position) {
    a("The model was changed between being added to the controller and being bound.", position);

    // Only listeners wrapped by setClickListener receive the controller and holder; a plain
    // View.OnClickListener is skipped here.
    if (listener instanceof ac) {
      ((ac) listener).a(controller, holder);
    }
  }

  @Override
  public void a(Holder holder, int position) {
    if (onBindListener != null) {
      onBindListener.a(this, holder, position);
    }

    a("The model was changed during the bind call.", position);
  }

  @Override
  public void b(Holder holder) {
    super.b(holder);
    if (onUnbindListener != null) {
      onUnbindListener.a(this, holder);
    }
  }

  /**
   * Setters call g() before changing a field; keep that order in new setters.
   */
  public DebugTextViewItem setText(String text) {
    this.g();

    this.text = text;
    return this;
  }

  /**
   * Null clears the click handler; otherwise the listener is wrapped in ac together with this
   * model.
   */
  public DebugTextViewItem setClickListener(u<DebugTextViewItem, Holder> listener) {
    this.g();

    if (listener == null) {
      this.listener = null;
    } else {
      this.listener = new ac<>(this, listener);
    }

    return this;
  }

  public DebugTextViewItem setId(long id) {
    super.a(id);
    return this;
  }

  public DebugTextViewItem setIdCharSequence(CharSequence key) {
    super.a(key);
    return this;
  }

  protected Holder createHolder() {
    return new Holder();
  }

  @Override
  protected int d() {
    return R.layout.debug_item_text_view;
  }

  /**
   * Listeners are compared by null-ness only, and hashCode mirrors that so equal items hash alike.
   */
  @Override
  public boolean equals(Object o) {
    if (o == this) return true;
    if (!(o instanceof DebugTextViewItem)) return false;
    if (!super.equals(o)) return false;
    DebugTextViewItem that = (DebugTextViewItem) o;
    if ((onBindListener == null) != (that.onBindListener == null)) return false;
    if ((onUnbindListener == null) != (that.onUnbindListener == null)) return false;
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
