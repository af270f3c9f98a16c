package com.ss.android.framework.statics.receiver;

public final class R {
   public static final class string {
      public static final int app_name = 2131755109;
   }
}
