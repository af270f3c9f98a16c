package com.ss.android.application.article.notification.epoxy.list;

import android.view.View;
import android.view.ViewGroup;

import com.airbnb.epoxy.h;
import com.airbnb.epoxy.l;
import com.airbnb.epoxy.n;
import com.airbnb.epoxy.o;
import com.airbnb.epoxy.t;
import com.airbnb.epoxy.w;

import java.util.BitSet;

/**
 * Footer row for the notification list. Its view is built in code rather than inflated from a
 * layout.
 */
public class NotificationListFooterModel extends l<NotificationListFooter>
  implements o<NotificationListFooter>
{
  /**
   * Bit per prop: 0 status, 1 loadMoreListener. Neither is required, so a(h) has no checks.
   */
  private final BitSet changedProps = new BitSet(2);
  private t<NotificationListFooterModel, NotificationListFooter> boundListener;
  private FooterLoadMoreListener loadMoreListener_FooterLoadMoreListener = null;
  private int status_Int = 0;
  private w<NotificationListFooterModel, NotificationListFooter> unboundListener;
  
  /**
   * Returns the programmatically built footer. This path replaces layout inflation, which d()
   * refuses.
   */
  protected View a(ViewGroup paramViewGroup)
  {
    return createFooter(paramViewGroup);
  }
  
  public int a(int paramInt1, int paramInt2, int paramInt3)
  {
    return paramInt1;
  }
  
  public l a(long paramLong)
  {
    return id(paramLong);
  }
  
  public l a(CharSequence paramCharSequence)
  {
    return label(paramCharSequence);
  }
  
  public void a(h paramh)
  {
    super.a(paramh);
    b(paramh);
  }
  
  public void a(n paramn, NotificationListFooter paramNotificationListFooter, int paramInt)
  {
    a("The model was changed between being added to the controller and being bound.", paramInt);
  }
  
  public void a(NotificationListFooter paramNotificationListFooter)
  {
    super.a(paramNotificationListFooter);
    paramNotificationListFooter.setLoadMoreListener(this.loadMoreListener_FooterLoadMoreListener);
    paramNotificationListFooter.setStatus(this.status_Int);
  }
  
  /**
   * Partial bind. The listener is compared by nullness only, so swapping one non-null listener for
   * another is not pushed to the view.
   */
  public void a(NotificationListFooter paramNotificationListFooter, l paramL)
  {
    if (!(paramL instanceof NotificationListFooterModel))
    {
      a(paramNotificationListFooter);
      return;
    }
    NotificationListFooterModel previous = (NotificationListFooterModel)paramL;
    super.a(paramNotificationListFooter);
    if ((this.loadMoreListener_FooterLoadMoreListener == null) != (previous.loadMoreListener_FooterLoadMoreListener == null)) {
      paramNotificationListFooter.setLoadMoreListener(this.loadMoreListener_FooterLoadMoreListener);
    }
    if (this.status_Int != previous.status_Int) {
      paramNotificationListFooter.setStatus(this.status_Int);
    }
  }
  
  public void a(NotificationListFooter paramNotificationListFooter, int paramInt)
  {
    if (this.boundListener != null) {
      this.boundListener.a(this, paramNotificationListFooter, paramInt);
    }
    a("The model was changed during the bind call.", paramInt);
  }
  
  public NotificationListFooterModel boundListener(t<NotificationListFooterModel, NotificationListFooter> paramt)
  {
    g();
    this.boundListener = paramt;
    return this;
  }
  
  protected int b()
  {
    return 0;
  }
  
  /**
   * Clears the load-more listener so a recycled footer cannot call back into this model.
   */
  public void b(NotificationListFooter paramNotificationListFooter)
  {
    super.b(paramNotificationListFooter);
    if (this.unboundListener != null) {
      this.unboundListener.a(this, paramNotificationListFooter);
    }
    paramNotificationListFooter.setLoadMoreListener(null);
  }
  
  protected NotificationListFooter createFooter(ViewGroup paramViewGroup)
  {
    NotificationListFooter footer = new NotificationListFooter(paramViewGroup.getContext());
    // -1 and -2 are MATCH_PARENT width and WRAP_CONTENT height. Margin params let the parent apply
    // margins.
    footer.setLayoutParams(new ViewGroup.MarginLayoutParams(-1, -2));
    return footer;
  }
  
  protected int d()
  {
    // Always throws. Any caller that asks this model for a layout resource fails, so the view must
    // come from createFooter().
    throw new UnsupportedOperationException("Layout resources are unsupported for views created programmatically.");
  }
  
  /**
   * The listener counts only by nullness, matching the partial bind.
   */
  public boolean equals(Object paramObject)
  {
    if (paramObject == this) {
      return true;
    }
    if (!(paramObject instanceof NotificationListFooterModel) || !super.equals(paramObject)) {
      return false;
    }
    NotificationListFooterModel other = (NotificationListFooterModel)paramObject;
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
  
  public NotificationListFooterModel id(long paramLong)
  {
    super.a(paramLong);
    return this;
  }
  
  public NotificationListFooterModel label(CharSequence paramCharSequence)
  {
    super.a(paramCharSequence);
    return this;
  }
  
  public NotificationListFooterModel loadMoreListener(FooterLoadMoreListener paramFooterLoadMoreListener)
  {
    this.changedProps.set(1);
    g();
    this.loadMoreListener_FooterLoadMoreListener = paramFooterLoadMoreListener;
    return this;
  }
  
  /**
   * Optional. An unset status binds as 0.
   */
  public NotificationListFooterModel status(int paramInt)
  {
    this.changedProps.set(0);
    g();
    this.status_Int = paramInt;
    return this;
  }
  
  public String toString()
  {
    return "NotificationListFooterModel_{status_Int=" + this.status_Int + ", loadMoreListener_FooterLoadMoreListener=" + this.loadMoreListener_FooterLoadMoreListener + "}" + super.toString();
  }
}
