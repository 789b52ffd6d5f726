/*
 * Turns a dp amount into whole pixels once and applies that on all four sides of each item.
 */
package com.elmetec.wallpaper.alphabet;

import android.content.Context;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.View;

/**
 * Puts the same space, given in dp, around every grid item.
 */
public final class GridSpacingDecoration extends RecyclerView.ItemDecoration {

   private final int spacing;


   public GridSpacingDecoration(Context context, float dp) {
      // The cast truncates: 3 dp at density 1.5 gives 4.5, stored as 4.
      this.spacing = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
   }

   @Override
   public final void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
      // Adjacent items both add this offset, so inner gaps are twice the spacing.
      outRect.set(this.spacing, this.spacing, this.spacing, this.spacing);
   }
}
