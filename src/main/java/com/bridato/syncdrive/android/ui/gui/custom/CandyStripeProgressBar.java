/*
 * Custom View that draws a horizontal progress bar. The filled part is either diagonal stripes or
 * a solid color, and the rest is drawn in a "remainder" color. Each onDraw paints into an
 * off-screen buffer bitmap the size of the view, copies it into a new bitmap, and draws that onto
 * the view's canvas. A 100 ms ValueAnimator moves displayedProgress toward the target progress;
 * when it ends, an endless animator keeps calling invalidate so the stripes scroll with the system
 * clock. init sets striped and animated to true, and nothing shown changes them afterwards.
 */
package com.bridato.syncdrive.android.ui.gui.custom;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.LinearInterpolator;

import com.bridato.syncdrive.android.ui.R;

public class CandyStripeProgressBar extends View implements ValueAnimator.AnimatorUpdateListener, Animator.AnimatorListener {

    /**
     * progress is the target value; displayedProgress is the value actually drawn while the
     * animation catches up.
     */
    private int progress, max;
    private Paint progressPaint, trackPaint, remainderPaint, bitmapPaint;
    private Bitmap stripeBitmap, buffer;
    private int displayedProgress;
    private Context context;
    /**
     * The canvas that draws into buffer; resetBitmaps clears it together with buffer so it never
     * points at an old bitmap.
     */
    private Canvas canvas;
    private boolean striped=false, animated=false;
    private ValueAnimator animator;

    public CandyStripeProgressBar(Context context) {
        super(context);
        init(context);
    }

    public CandyStripeProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public CandyStripeProgressBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
        this.context = context;

        bitmapPaint = new Paint();

        progressPaint = new Paint();
        progressPaint.setStyle(Paint.Style.FILL);
        progressPaint.setAntiAlias(true);

        trackPaint = new Paint();
        trackPaint.setStyle(Paint.Style.FILL);
        trackPaint.setAntiAlias(true);

        remainderPaint = new Paint();
        remainderPaint.setStyle(Paint.Style.FILL);


        // resolveColor returns 0 if the lookup throws, which gives a fully transparent paint.
        remainderPaint.setColor(resolveColor(R.color.candy_stripe_remainder));


        animated = true;
        striped = true;
        progress = 0;
        max = 100;
        displayedProgress = progress;

        applyColors();
        // setProgress runs before setMax; with progress 0 and max 100, setMax accepts the value.
        setProgress(progress);
        setMax(max);
    }

    private void applyColors() {
        int color = resolveColor(R.color.candy_stripe_progress);
        progressPaint.setColor(color);
        trackPaint.setColor(resolveColor(R.color.candy_stripe_track));

        resetBitmaps();
        invalidate();
    }

    private void resetBitmaps() {
        stripeBitmap = null;
        buffer = null;
        canvas = null;
    }

    public final void setProgress(int progress) {
        // A value outside 0..max sets the target to max: with max 100, both setProgress(150) and
        // setProgress(-5) store 100.
        if (progress >= 0 && progress <= max)
            this.progress = progress;
        else
            this.progress = max;

        // In the animated path the drawn value moves from displayedProgress to the new target over
        // 100 ms.
        if (animated)
            animateToProgress();
        else {
            this.displayedProgress = progress;
            this.invalidate();
        }
    }

    @Override
    protected void onDraw (Canvas canvas) {
        float width = getWidth();
        float height = getHeight();
        int progressWidth;

        if (width <= 0 || height <= 0) {
            return;
        }

        // The buffer is recreated whenever the view size no longer matches it.
        if (buffer != null && (buffer.getWidth() != (int)width || buffer.getHeight() != (int)height)) {
            resetBitmaps();
        }
        if (buffer == null) {
            buffer = Bitmap.createBitmap((int)width, (int)height, Bitmap.Config.ARGB_8888);
        }
        if (this.canvas == null) {
            this.canvas = new Canvas(buffer);
        }

        // The filled width is proportional to displayedProgress: 40 of 100 on a 300 px view gives
        // (40/100)*300 = 120 px.
        progressWidth = (int)(((float)displayedProgress / max) * width);

        // ms cycles through 0..249, so the offset runs from 0 to just under one tile width
        // (2*height). For height 20 and ms 125 the offset is (125/250)*40 = 20 px, and the pattern
        // wraps to 0 without a visible jump.
        long ms = System.currentTimeMillis() % 250L;
        float stripeOffset = 0;
        if (striped && animated) {
            stripeOffset = (ms / 250f) * (height*2f);
        }

        if (striped) {
            if (stripeBitmap == null) {
                stripeBitmap = stripedBitmap(trackPaint, progressPaint, (int)height);
            }
            // Tiles start at a negative x so the first tile covers x=0 after the shift, and they
            // are repeated until they pass progressWidth. Any overrun is painted over by the
            // remainder rectangle drawn next, so that rectangle has to come after the stripes.
            float xoffset = 0 - stripeOffset;
            while (xoffset < progressWidth) {
                this.canvas.drawBitmap(stripeBitmap, xoffset, 0, bitmapPaint);
                xoffset += stripeBitmap.getWidth();
            }
        } else {
            this.canvas.drawRect(0, 0, progressWidth, height, this.progressPaint);
        }

        this.canvas.drawRect(progressWidth, 0, width, height, this.remainderPaint);

        // A new output bitmap is allocated on every draw and the whole buffer is copied into it
        // before it is drawn to the view.
        Bitmap mask = this.buffer;
        Bitmap output = Bitmap.createBitmap(mask.getWidth(), mask.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(output);

        final Paint paint = new Paint();
        paint.setAntiAlias(true);
        final Rect rect = new Rect(0, 0, mask.getWidth(), mask.getHeight());

        c.drawBitmap(mask, rect, rect, paint);

        canvas.drawBitmap(output, 0, 0, bitmapPaint);
    }

    /**
     * Builds one stripe tile 2*size wide and size high. The background fills the tile (the wider
     * rectangle is clipped to the bitmap), then a parallelogram from (size,0) to (2size,0) to
     * (size,size) to (0,size) draws one diagonal band, so tiles placed every 2*size pixels form
     * continuous stripes.
     */
    private Bitmap stripedBitmap(Paint background, Paint foreground, int size) {
        Bitmap.Config conf = Bitmap.Config.ARGB_8888;
        Bitmap bmp = Bitmap.createBitmap(size*2, size, conf);
        Canvas canvas = new Canvas(bmp);
        Path path = new Path();

        canvas.drawRect(0, 0, size + size * 2, size, background);
        path.reset();
        path.moveTo(size, 0);
        path.lineTo(size * 2, 0);
        path.lineTo(size, size);
        path.lineTo(0, size);
        canvas.drawPath(path, foreground);
        path.reset();
        path.close();

        return bmp;
    }

    public final void setMax(int max) {
        // A new max smaller than the current progress is ignored: with progress 50, setMax(40)
        // leaves max unchanged.
        if (this.progress <= max)
            this.max = max;

        this.invalidate();
    }

    private int resolveColor(int color) {
        int output = 0;
        try {
            // From Android 6.0 (M) the theme-aware getColor overload is used; older releases use
            // the single-argument form.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
                output = context.getResources().getColor(color, context.getTheme());
            } else {
                output = context.getResources().getColor(color);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return output;
    }

    public final int getProgress() {
        return progress;
    }

    public final int getMax() {
        return max;
    }

    private void stopAnimator() {
        if (animator != null) {
            // Listeners are removed before cancel so the cancel does not reach onAnimationEnd and
            // start the endless stripe animator again.
            animator.removeAllListeners();
            animator.cancel();
            animator = null;
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (animated)
            animateToProgress();
    }

    @Override
    protected void onDetachedFromWindow() {
        // Stopping on detach ends the endless invalidate loop for a view that is no longer shown.
        stopAnimator();
        super.onDetachedFromWindow();
    }

    private void animateToProgress() {
        this.clearAnimation();
        stopAnimator();

        animator = ValueAnimator.ofFloat(displayedProgress, progress);
        animator.setDuration(100);
        animator.setRepeatCount(0);
        animator.setRepeatMode(ValueAnimator.RESTART);
        animator.setInterpolator(new DecelerateInterpolator());
        animator.addUpdateListener(this);
        animator.addListener(this);
        animator.start();
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        float xPos = ((float) animation.getAnimatedValue());
        // The animated float is truncated, so displayedProgress steps through whole values.
        displayedProgress = (int)xPos;
        this.invalidate();
    }

    @Override
    public void onAnimationStart(Animator animation) {

    }

    @Override
    public void onAnimationEnd(Animator animation) {
        // The repeating 0-to-0 animator exists only to call invalidate on every frame; its values
        // are never used. Stripe motion comes from the clock in onDraw. It gets its own update
        // listener rather than this, so it never calls back into onAnimationEnd.
        if (striped && animated) {
            this.clearAnimation();
            animator = ValueAnimator.ofFloat(0f, 0f);
            animator.setDuration(100);
            animator.setRepeatCount(ValueAnimator.INFINITE);
            animator.setRepeatMode(ValueAnimator.RESTART);
            animator.setInterpolator(new LinearInterpolator());
            animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    invalidate();
                }
            });
            animator.start();
        }
    }

    @Override
    public void onAnimationCancel(Animator animation) {

    }

    @Override
    public void onAnimationRepeat(Animator animation) {

    }
}
