/*
 * Describes the list footer, a NotificationListFooter that the model builds in code, and pushes
 * its status and load-more listener onto it. Because no layout resource exists, getDefaultLayout
 * throws, and buildView and getViewType supply the view and its type instead. Binding and the
 * validation hooks follow the same rules as the row models: a full bind writes both props, and a
 * diffing bind writes only the props that changed. The footer spans the full width, and unbind
 * removes the load-more listener.
 */
package com.ss.android.application.article.notification.epoxy.list;

import android.view.View;
import android.view.ViewGroup;

import com.airbnb.epoxy.EpoxyController;
import com.airbnb.epoxy.EpoxyModel;
import com.airbnb.epoxy.EpoxyViewHolder;
import com.airbnb.epoxy.GeneratedModel;
import com.airbnb.epoxy.OnModelBoundListener;
import com.airbnb.epoxy.OnModelUnboundListener;

import java.util.BitSet;

public class NotificationListFooterModel extends EpoxyModel<NotificationListFooter>
  implements GeneratedModel<NotificationListFooter>
{
  /**
   * Bit per prop: 0 status, 1 loadMoreListener. Neither is required, so addTo has no checks.
   */
  private final BitSet changedProps = new BitSet(2);
  /**
   * The bound listener has no changedProps bit. It takes part only in equals and hashCode, by
   * whether it is null.
   */
  private OnModelBoundListener<NotificationListFooterModel, NotificationListFooter> boundListener;
  private FooterLoadMoreListener loadMoreListener_FooterLoadMoreListener = null;
  private int status_Int = 0;
  private OnModelUnboundListener<NotificationListFooterModel, NotificationListFooter> unboundListener;
  
  /**
   * Returns the programmatically built footer. This path replaces layout inflation, which getDefaultLayout()
   * refuses.
   */
  protected View buildView(ViewGroup parent)
  {
    return createFooter(parent);
  }
  
  /**
   * Returns the whole span count, so the footer takes a full grid row.
   */
  public int getSpanSize(int totalSpanCount, int position, int itemCount)
  {
    return totalSpanCount;
  }
  
  
  
  public void addTo(EpoxyController controller)
  {
    super.addTo(controller);
    // Records the model's state for the mutation checks in handlePreBind and handlePostBind.
    addWithDebugValidation(controller);
  }
  
  public void handlePreBind(EpoxyViewHolder holder, NotificationListFooter view, int position)
  {
    validateStateHasNotChangedSinceAdded("The model was changed between being added to the controller and being bound.", position);
  }
  
  /**
   * Writes both props, including a null listener, so a recycled footer keeps no listener from an
   * earlier model.
   */
  public void bind(NotificationListFooter view)
  {
    super.bind(view);
    view.setLoadMoreListener(this.loadMoreListener_FooterLoadMoreListener);
    view.setStatus(this.status_Int);
  }
  
  /**
   * If the previous model was also a footer, only props that changed are written. Otherwise the
   * full bind runs.
   */
  public void bind(NotificationListFooter view, EpoxyModel previouslyBoundModel)
  {
    if (!(previouslyBoundModel instanceof NotificationListFooterModel))
    {
      bind(view);
      return;
    }
    NotificationListFooterModel previous = (NotificationListFooterModel)previouslyBoundModel;
    super.bind(view);
    // The listener is compared only as null versus non-null. Swapping one non-null listener for
    // another does not reach the view here.
    if ((this.loadMoreListener_FooterLoadMoreListener == null) != (previous.loadMoreListener_FooterLoadMoreListener == null)) {
      view.setLoadMoreListener(this.loadMoreListener_FooterLoadMoreListener);
    }
    if (this.status_Int != previous.status_Int) {
      view.setStatus(this.status_Int);
    }
  }
  
  /**
   * The bound listener runs first, then the mutation check. Any edit the listener makes to this
   * model causes a throw.
   */
  public void handlePostBind(NotificationListFooter view, int position)
  {
    if (this.boundListener != null) {
      this.boundListener.onModelBound(this, view, position);
    }
    validateStateHasNotChangedSinceAdded("The model was changed during the bind call.", position);
  }
  
  public NotificationListFooterModel boundListener(OnModelBoundListener<NotificationListFooterModel, NotificationListFooter> listener)
  {
    onMutation();
    this.boundListener = listener;
    return this;
  }
  
  /**
   * Returns a fixed view type of 0 instead of one taken from a layout, which is unavailable
   * because getDefaultLayout throws.
   */
  protected int getViewType()
  {
    return 0;
  }
  
  public void unbind(NotificationListFooter view)
  {
    super.unbind(view);
    if (this.unboundListener != null) {
      this.unboundListener.onModelUnbound(this, view);
    }
    // Detaching the listener keeps the recycled footer from calling back into this model's
    // listener.
    view.setLoadMoreListener(null);
  }
  
  /**
   * Uses MATCH_PARENT width and WRAP_CONTENT height, so the footer spans the list and is as tall
   * as its content.
   */
  protected NotificationListFooter createFooter(ViewGroup parent)
  {
    NotificationListFooter footer = new NotificationListFooter(parent.getContext());
    // Margin params let the parent apply margins.
    footer.setLayoutParams(new ViewGroup.MarginLayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    return footer;
  }
  
  protected int getDefaultLayout()
  {
    throw new UnsupportedOperationException("Layout resources are unsupported for views created programmatically.");
  }
  
  public boolean equals(Object object)
  {
    if (object == this) {
      return true;
    }
    if (!(object instanceof NotificationListFooterModel) || !super.equals(object)) {
      return false;
    }
    NotificationListFooterModel other = (NotificationListFooterModel)object;
    // Listeners match when both are null or both are set, which mirrors hashCode's 1-or-0 terms.
    return ((this.boundListener == null) == (other.boundListener == null))
      && ((this.unboundListener == null) == (other.unboundListener == null))
      && (this.status_Int == other.status_Int)
      && ((this.loadMoreListener_FooterLoadMoreListener == null) == (other.loadMoreListener_FooterLoadMoreListener == null));
  }
  
  public int hashCode()
  {
    int result = super.hashCode();
    result = result * 31 + (this.boundListener != null ? 1 : 0);
    result = result * 31 + (this.unboundListener != null ? 1 : 0);
    result = result * 31 + this.status_Int;
    return result * 31 + (this.loadMoreListener_FooterLoadMoreListener != null ? 1 : 0);
  }
  
  public NotificationListFooterModel id(long id)
  {
    super.id(id);
    return this;
  }
  
  public NotificationListFooterModel label(CharSequence label)
  {
    super.id(label);
    return this;
  }
  
  /**
   * A null listener is accepted and bound as is.
   */
  public NotificationListFooterModel loadMoreListener(FooterLoadMoreListener loadMoreListener)
  {
    this.changedProps.set(1);
    onMutation();
    this.loadMoreListener_FooterLoadMoreListener = loadMoreListener;
    return this;
  }
  
  public NotificationListFooterModel status(int status)
  {
    this.changedProps.set(0);
    onMutation();
    this.status_Int = status;
    return this;
  }
  
  public String toString()
  {
    return "NotificationListFooterModel_{status_Int=" + this.status_Int + ", loadMoreListener_FooterLoadMoreListener=" + this.loadMoreListener_FooterLoadMoreListener + "}" + super.toString();
  }
}
