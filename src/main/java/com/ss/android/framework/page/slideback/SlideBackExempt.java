package com.ss.android.framework.page.slideback;

/**
 * 实现此接口的Activity不会被记录在ActivityStack中.
 */
public interface SlideBackExempt {
}
