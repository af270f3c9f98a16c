/*
 * Draws a loading placeholder: a white background with grey gradient bars, laid out on a
 * 360-unit-wide grid and scaled to the bounds. setBounds computes the scale and the height in grid
 * units. draw uses both to place the header bars and then to repeat body rows until that height is
 * filled.
 */
package com.ss.android.application.article.detail.newdetail;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;

public class SkeletonDrawable extends Drawable {

  private static final Rect[] headerRects = {
      new Rect(14, 24, 346, 36),
      new Rect(14, 48, 243, 60),
      new Rect(14, 84, 346, 302)
  };

  private static final Rect[] bodyRects = {
      new Rect(14, 12, 314, 20),
      new Rect(14, 32, 346, 40),
      new Rect(14, 48, 243, 56)
  };

  private LinearGradient shimmerGradient =
      new LinearGradient(24, 24, 700, 24, 0xFFF0F0F0, 0xFFD8D8D8, Shader.TileMode.CLAMP);

  private float scale;
  private int contentHeight;

  private Paint backgroundPaint;
  private Paint shimmerPaint;

  public SkeletonDrawable() {
    backgroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    backgroundPaint.setColor(0xffffffff);
    shimmerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    shimmerPaint.setShader(shimmerGradient);
  }

  @Override
  public void setBounds(int left, int top, int right, int bottom) {
    super.setBounds(left, top, right, bottom);

    float width = 360;
    // Example: bounds of 1080x1920 give scale 3 and a content height of 640 grid units.
    scale = (right - left) / width;
    contentHeight = (int) ((bottom - top) / scale);
  }

  @Override
  public void draw(Canvas canvas) {
    Rect bounds = getBounds();
    int width = bounds.width();
    int height = bounds.height();
    if (width <= 0 || height <= 0) {
      return;
    }
    canvas.save();
    canvas.drawRect(bounds, backgroundPaint);
    canvas.translate(bounds.left, bounds.top);
    canvas.scale(scale, scale);
    for (Rect rect : headerRects) {
      // Header bars are ordered by top, so the first one starting below the content ends the loop.
      if (rect.top >= contentHeight) {
        break;
      }
      canvas.drawRect(rect, shimmerPaint);
    }
    // 302 is the bottom of the last header bar, and body rows are 68 units apart from 314. With
    // height 640, rows start at 314, 382, 450, 518 and 586, five in all.
    canvas.translate(0, 302);
    for (int y = 314; y < contentHeight; y += 68) {
      for (Rect rect : bodyRects) {
        canvas.drawRect(rect, shimmerPaint);
      }
      canvas.translate(0, 68);
    }
    canvas.restore();
  }

  @Override
  public void setAlpha(int alpha) {
    backgroundPaint.setAlpha(alpha);
    // Squaring the fraction fades the bars faster than the background: alpha 128 gives the bars
    // 64.
    shimmerPaint.setAlpha(alpha * alpha / 255);
    this.alpha = alpha;
    invalidateSelf();
  }

  @Override
  public void setColorFilter(ColorFilter cf) {

  }

  @Override
  public int getOpacity() {
    return backgroundPaint.getAlpha() == 255 ? PixelFormat.OPAQUE : PixelFormat.TRANSLUCENT;
  }

  private int alpha;
  @Override
  public int getAlpha() {
    return alpha;
  }
}
