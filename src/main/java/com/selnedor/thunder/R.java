package com.selnedor.thunder;

public final class R {
   private R(){}

   public static final class string {
      public static final int app_name = 2131886109;

      private string() {
      }
   }
}
