/*
 * Draws a strip of page titles above a horizontal line for a ViewPager, with the current page's
 * title centered and each other title one full view width per page away, so the titles slide as
 * the pager scrolls. The pager's callbacks update the current page and pixel offset and request a
 * redraw. onDraw then measures every title, pins titles that cross the edge padding against the
 * edges without letting them overlap, and draws them with a cross-fading highlight and an optional
 * triangle, underline or bitmap indicator. Touches either step to a neighbouring page on a tap
 * near a side or fake-drag the pager once the finger passes the paging touch slop. Saved instance
 * state carries the current page alongside the superclass state.
 */
package com.minonia.android.ui.widgets;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.Shader.TileMode;
import android.os.Parcelable;
import android.support.v4.view.MotionEventCompat;
import android.support.v4.view.ViewConfigurationCompat;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import com.minonia.common.components.android.uiwidgets.R;

import java.util.ArrayList;
import java.util.List;

/**
 * A TitlePageViewIndicator is a PageIndicator which displays the title of left view
 * (if exist), the title of the current select view (centered) and the title of
 * the right view (if exist). When the scree is scrolling, the titles are
 * changing as well (as the newly selected item changes).
 */
public class TitlePageViewIndicator extends View implements PageIndicator {
    /**
     * onDraw rewrites this paint's fake-bold flag and color (which also resets its alpha) for
     * every title and clears its shader after drawing, so one title's settings do not carry over
     * to the next.
     */
    private final Paint textPaint = new Paint();
    /**
     * Strokes the full-width bottom line at lineWidth in the selected color.
     */
    private final Paint linePaint = new Paint();
    /**
     * Fills the triangle or underline and supplies the alpha for the bitmap indicator; after each
     * faded draw its alpha is put back to 0xFF because the same paint serves every style.
     */
    private final Paint selectedPaint = new Paint();
    /**
     * Reused for the bottom line and then the indicator shape, and reset before each.
     */
    private final Path path = new Path();
    /**
     * Scratch rectangle that onMeasure uses to work out the text height when the height is not
     * exact.
     */
    private final RectF measureRect = new RectF();
    private float lineWidth;
    /**
     * Height of the triangle or underline, and the extra height onMeasure reserves for any style
     * other than None.
     */
    private float indicatorHeight;
    /**
     * Only adds to the measured height; drawing does not read it.
     */
    private float verticalPadding;
    /**
     * Added below the text height to place each title's baseline, and also added to the measured
     * height.
     */
    private float titleBaselinePadding;
    /**
     * Minimum gap kept between a pinned title and its neighbour.
     */
    private float titleSpacing;
    /**
     * Inset from each side that marks where titles are pinned.
     */
    private float edgePadding;
    /**
     * Its adapter count sets how many titles are laid out; onDraw and touch handling do nothing
     * while it is null.
     */
    private ViewPager pager;
    /**
     * Optional listener that receives every page callback after this view has processed it.
     */
    private OnPageChangeListener pageListener;
    /**
     * Page whose title is centered; set from the pager's scroll and select callbacks and restored
     * from saved state.
     */
    private int currentPage;
    /**
     * Pixels the pager has scrolled past currentPage; every title shifts left by this amount.
     */
    private int pageOffset;

    /**
     * Titles of the appropriate ViewPagers. The actual view items are supplied
     * via the adapter this object is associated with.
     */
    private Object[] titles;
    /**
     * Last pager scroll state, which onPageSelected checks before moving currentPage.
     */
    private int scrollState;
    /**
     * X of the tracked pointer at the last recorded move or pointer change; -1 before any touch.
     */
    private float lastMotionX = -1;
    /**
     * Id of the pointer that drives fake drags, or -1 when no gesture is in progress.
     */
    private int activePointerId = -1;

    /**
     * Text color of the selected title
     */
    private int selectedTextColor;

    /**
     * Text color of the titles
     */
    private int textColor;
    /**
     * When true, the highlighted title is drawn fake-bold while the scroll offset stays within 5%
     * of the width.
     */
    private boolean boldSelected;
    /**
     * Set from the styled integer through IndicatorStyle.fromValue; it decides which indicator
     * onDraw adds and whether onMeasure reserves indicatorHeight.
     */
    private IndicatorStyle style;

    // bitmap used to draw indicator if the style is {@link IndicatorStyle.DrawableResource}
    private Bitmap indicatorBitmap;
    /**
     * When true, titles before the highlighted page fade to transparent toward the left edge and
     * titles after it toward the right edge.
     */
    private final boolean gradientFade;
    /**
     * Extra width added on each side of the title under the Underline indicator.
     */
    private final float underlinePadding;
    /**
     * Gradients are cached between frames and rebuilt only when the title edge they were built for
     * has moved.
     */
    private Shader leftGradient;
    private Shader rightGradient;
    /**
     * Title edge x positions the cached gradients were built for.
     */
    private float lastGradientLeft;
    private float lastGradientRight;

    /**
     * Touch events will be ignored if set to <code>true</code>
     */
    private boolean touchLocked = false;
    /**
     * Set once a move exceeds touchSlop; from then on moves fake-drag the pager, and on up or
     * cancel it decides between tap-to-page and ending the drag.
     */
    private boolean isDragging;
    private final int touchSlop;

    /**
     * @param context the context in which the resource is located
     * @param attrs  the XML tag attributes
     */
    public TitlePageViewIndicator(Context context, AttributeSet attrs) {
        // Uses the titlePageViewIndicatorStyle theme attribute as the default style.
        this(context, attrs, R.attr.titlePageViewIndicatorStyle);
    }

    /**
     * @param context the context in which the resource is located
     * @param attrs  the XML tag attributes
     * @param defStyleAttr the attribute resource containing style info for the object
     */
    public TitlePageViewIndicator(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        final Resources res = getResources();

        // get defaults from resources
        final int defaultSelectedColor = res.getColor(R.color.title_indicator_selected_color);
        final float defaultLineWidth = res.getDimension(R.dimen.title_indicator_line_width);
        final int defaultStyle = res.getInteger(R.integer.title_indicator_style);
        final float defaultIndicatorHeight = res.getDimension(R.dimen.title_indicator_height);
        final float defaultUnderlinePadding = res.getDimension(R.dimen.title_indicator_underline_padding);
        final float defaultVerticalPadding = res.getDimension(R.dimen.title_indicator_vertical_padding);
        final int defaultSelectedTextColor = res.getColor(R.color.title_indicator_selected_text_color);
        final boolean defaultBoldText = res.getBoolean(R.bool.title_indicator_selected_bold);
        final int defaultTextColor = res.getColor(R.color.title_indicator_text_color);
        final float defaultTextSize = res.getDimension(R.dimen.title_indicator_text_size);
        final float defaultTitlePadding = res.getDimension(R.dimen.title_indicator_title_padding);
        final float defaultTopPadding = res.getDimension(R.dimen.title_indicator_clip_padding);
        final float defaultBottomPadding = res.getDimension(R.dimen.title_indicator_bottom_padding);
        final boolean defaultGradientFade = res.getBoolean(R.bool.title_indicator_gradient_fade);

        //load values from the passed styleable attributes or load the default ones
        final TypedArray a =
                context.obtainStyledAttributes(attrs, R.styleable.TitlePageViewIndicator, defStyleAttr,
                        R.style.Widget_TitlePageViewIndicator);
        // Each getter falls back to its resource default only when the XML, the default style
        // attribute and the Widget_TitlePageViewIndicator style all lack the attribute.
        lineWidth = a.getDimension(R.styleable.TitlePageViewIndicator_lineWidth, defaultLineWidth);
        style =
                IndicatorStyle.fromValue(a.getInteger(R.styleable.TitlePageViewIndicator_indicatorStyle,
                        defaultStyle));
        indicatorHeight = a.getDimension(R.styleable.TitlePageViewIndicator_indicatorHeight, defaultIndicatorHeight);
        underlinePadding = a.getDimension(R.styleable.TitlePageViewIndicator_underlinePadding, defaultUnderlinePadding);
        verticalPadding = a.getDimension(R.styleable.TitlePageViewIndicator_verticalPadding, defaultVerticalPadding);
        // Baseline padding falls back to the bottom-padding default, and edge padding below reads
        // the clipPadding attribute with the clip-padding dimen as its default.
        titleBaselinePadding = a.getDimension(R.styleable.TitlePageViewIndicator_titleBaselinePadding, defaultBottomPadding);
        titleSpacing = a.getDimension(R.styleable.TitlePageViewIndicator_titleSpacing, defaultTitlePadding);
        edgePadding = a.getDimension(R.styleable.TitlePageViewIndicator_clipPadding, defaultTopPadding);
        selectedTextColor = a.getColor(R.styleable.TitlePageViewIndicator_selectedTextColor, defaultSelectedTextColor);
        textColor = a.getColor(R.styleable.TitlePageViewIndicator_textColor, defaultTextColor);
        boldSelected = a.getBoolean(R.styleable.TitlePageViewIndicator_selectedBold, defaultBoldText);
        final float textSize = a.getDimension(R.styleable.TitlePageViewIndicator_textSize, defaultTextSize);
        final int selectedColor = a.getColor(R.styleable.TitlePageViewIndicator_selectedColor, defaultSelectedColor);

        // Set here so onMeasure and onDraw read ascent and descent for this text size.
        textPaint.setTextSize(textSize);
        textPaint.setAntiAlias(true);

        linePaint.setStyle(Style.FILL_AND_STROKE);
        linePaint.setStrokeWidth(lineWidth);
        linePaint.setColor(selectedColor);

        selectedPaint.setStyle(Style.FILL_AND_STROKE);
        selectedPaint.setColor(selectedColor);

        // A bitmap is decoded only for the DrawableResource style, so indicatorBitmap stays null
        // for every other style; the resource id falls back to -1 when the attribute is absent.
        if (style == IndicatorStyle.DrawableResource) {
            indicatorBitmap =
                    BitmapFactory.decodeResource(res,
                            a.getResourceId(R.styleable.TitlePageViewIndicator_indicatorDrawable, -1));
        }
        // Read before recycle, because a TypedArray must not be used once it is recycled.
        gradientFade = a.getBoolean(R.styleable.TitlePageViewIndicator_gradientFade, defaultGradientFade);
        a.recycle();
        // Paging touch slop: the distance a finger must move before a drag begins.
        touchSlop =
                ViewConfigurationCompat.getScaledPagingTouchSlop(ViewConfiguration
                        .get(context));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // exit if pager does not exist
        if (pager == null) {
            return;
        }
        final int count = pager.getAdapter().getCount();
        // exit if there are not items in the pager
        if (count == 0) {
            return;
        }

        // some variables to help with calculations
        final Paint paint = textPaint;
        // One rectangle per adapter page, indexed by page number.
        final List<RectF> bounds = new ArrayList<RectF>();
        final int numberOfViews = pager.getAdapter().getCount();
        final int w = getWidth();
        final int halfWidth = w / 2;

        for (int i = 0; i < numberOfViews; i++) {
            //get bounds for each view and center them accordingly
            final RectF curBounds = new RectF();
            curBounds.right = paint.measureText(getTitle(i));
            // Height runs from ascent to descent, so every title gets the same height whatever its
            // text.
            curBounds.bottom = paint.descent() - paint.ascent();
            final float width = curBounds.right - curBounds.left;
            final float height = curBounds.bottom - curBounds.top;
            // Centers the title at half the width, shifted left by the scroll offset and by one
            // full width per page of distance, e.g. w=600, a 100-pixel title, pageOffset 60 and
            // i=currentPage+1 gives 300-50-60+600=790, just off the right edge.
            curBounds.left = halfWidth - (width / 2) - pageOffset + (i - currentPage) * w;
            curBounds.right = curBounds.left + width;
            curBounds.top = 0;
            curBounds.bottom = height;
            bounds.add(curBounds);
        }

        final int boundsSize = bounds.size();
        // move to the last page if the current page has no title bounds
        if (currentPage >= boundsSize) {
            final int lastPage = boundsSize - 1;
            if (pager == null) {
                throw new IllegalStateException("ViewPager has not been bound.");
            }
            pager.setCurrentItem(lastPage);
            currentPage = lastPage;
            invalidate();
            return;
        }

        // initialize some variables
        final int countMinusOne = count - 1;
        final float halfWidthF = getWidth() / 2f;
        final int left = getLeft();
        final float leftClip = left + edgePadding;
        final int width = getWidth();
        final int height = getHeight();
        final int right = left + width;
        final float rightClip = right - edgePadding;

        int page = currentPage;
        int offsetPixel;
        // Past half a width the next page is nearer, so it becomes the highlighted page and the
        // distance is measured back from the full width; e.g. width 600 and offset 400 give page+1
        // and offsetPixel 200.
        if (pageOffset <= halfWidthF) {
            offsetPixel = pageOffset;
        } else {
            offsetPixel = width - pageOffset;
            page++;
        }
        // some calculations
        final float offsetRatio = offsetPixel * 1.0f / width;
        // The highlight fades over the first quarter width of scrolling: selectedPercent runs from
        // 1 at ratio 0 to 0 at ratio 0.25, e.g. ratio 0.1 gives 0.6, while bold holds only up to
        // ratio 0.05.
        final float selectionFadePercent = 0.25f;
        final boolean currentSelected = offsetRatio <= selectionFadePercent;
        final boolean currentBold = offsetRatio <= 0.05f;
        final float selectedPercent = (selectionFadePercent - offsetRatio) / selectionFadePercent;

        // ensure that the current view is within the boundary and adjust the
        // view if it is not
        final RectF curPageBound = bounds.get(currentPage);
        float curPageWidth = curPageBound.right - curPageBound.left;
        // The current title is pinned to the edges first, because the neighbour passes below
        // measure their spacing against it.
        if (curPageBound.left < leftClip) {
            positionLeft(curPageBound, curPageWidth, left);
        }
        if (curPageBound.right > rightClip) {
            positionRight(curPageBound, curPageWidth, right);
        }

        // ensure that the titles in the left side doesn't overlap
        if (currentPage > 0) {
            // Walking outward from the current page, each left title that crosses the left clip is
            // pinned to the edge and, if it would then come within titleSpacing of the title to
            // its right, is pushed back to the left of that title, so crowded titles spill
            // off-screen instead of overlapping.
            for (int i = currentPage - 1; i >= 0; i--) {
                final RectF bound = bounds.get(i);
                // only if one of the titles is out of bound, then we adjust it
                if (bound.left < leftClip) {
                    final float w1 = bound.right - bound.left;
                    positionLeft(bound, w1, left);
                    final RectF adornedCurBounds = bounds.get(i + 1);
                    if (bound.right + titleSpacing > adornedCurBounds.left) {
                        bound.left = adornedCurBounds.left - w1 - titleSpacing;
                        bound.right = bound.left + w1;
                    }
                }
            }
        }
        // ensure that the titles in the right side doesn't overlap
        if (currentPage < countMinusOne) {
            // Mirror of the left pass: titles pinned to the right clip are pushed right of their
            // left neighbour plus titleSpacing when they would overlap it.
            for (int i = currentPage + 1; i < count; i++) {
                final RectF bound = bounds.get(i);
                if (bound.right > rightClip) {
                    final float w1 = bound.right - bound.left;
                    positionRight(bound, w1, right);
                    final RectF adornedCurBounds = bounds.get(i - 1);
                    if (bound.left - titleSpacing < adornedCurBounds.right) {
                        bound.left = adornedCurBounds.right + titleSpacing;
                        bound.right = bound.left + w1;
                    }
                }
            }
        }

        //alpha of the title text color
        final int colorAlpha = (textColor & 0xFF000000) >>> 24;
        //for every title, get the title, set up some paints and draw them
        for (int i = 0; i < count; i++) {
            final RectF bound = bounds.get(i);
            //only draw the titles that are in the boundary
            if (!((bound.left > left && bound.left < right) || (bound.right > left && bound.right < right))) {
                continue;
            }
            // page, not currentPage, is highlighted, so the next title takes over once the scroll
            // passes half a width.
            final boolean currentPageBoolean = (i == page);
            final boolean currentBoldBoolean = currentPageBoolean && currentBold && boldSelected;
            // need to calculate this on every loop
            paint.setFakeBoldText(currentBoldBoolean);
            paint.setColor(textColor);
            // for the appearing transparency effect
            if (currentPageBoolean && currentSelected) {
                // The normal-color copy gets alpha reduced by selectedPercent, so at offset 0 it
                // is invisible and at ratio 0.25 fully opaque, cross-fading with the
                // selected-color copy drawn below.
                paint.setAlpha(colorAlpha - (int) (colorAlpha * selectedPercent));
            }
            float left2 = bound.left;
            float bottom = bound.bottom;
            if (gradientFade) {
                Shader shader = null;
                if (i < page) {
                    float x = bound.right;
                    // The cached gradient is replaced only when this title's right edge has moved
                    // since it was built.
                    if (lastGradientRight != x) {
                        rightGradient = null;
                    }
                    if (rightGradient == null) {
                        lastGradientRight = x;
                        rightGradient =
                                new LinearGradient(0, 0, lastGradientRight, 0, 0x00000000, textColor, TileMode.CLAMP);
                    }
                    shader = rightGradient;
                } else if (i > page) {
                    float x = bound.left;
                    float x1 = width;
                    if (lastGradientLeft != x) {
                        leftGradient = null;
                    }
                    if (leftGradient == null) {
                        lastGradientLeft = x;
                        leftGradient =
                                new LinearGradient(lastGradientLeft, 0, x1, 0, textColor, 0x00000000, TileMode.CLAMP);
                    }
                    shader = leftGradient;
                }
                paint.setShader(shader);
            }
            // The baseline sits at the text height plus titleBaselinePadding, measured from the
            // top of the view.
            canvas.drawText(getTitle(i), left2, bottom + titleBaselinePadding,
                    paint);
            if (gradientFade) {
                paint.setShader(null);
            }
            if (currentPageBoolean && currentSelected) {
                paint.setColor(selectedTextColor);
                // The selected-color copy is drawn on top with alpha scaled by selectedPercent,
                // the other half of the cross-fade.
                paint.setAlpha((int) (((selectedTextColor & 0xFF000000) >>> 24) * selectedPercent));
                canvas.drawText(getTitle(i), bound.left,
                        bound.bottom + titleBaselinePadding, paint);
            }
        }

        // draw the line at the bottom of the titles and the indicators
        path.reset();
        // The line is centered half a line width above the bottom so its whole stroke stays inside
        // the view.
        path.moveTo(0, height - lineWidth / 2);
        path.lineTo(width, height - lineWidth / 2);
        path.close();
        canvas.drawPath(path, linePaint);
        switch (style) {
            case Triangle:
                path.reset();
                // The apex sits indicatorHeight above the line at the center, over a base twice
                // indicatorHeight wide resting on the line.
                path.moveTo(halfWidthF, height - lineWidth - indicatorHeight);
                path.lineTo(halfWidthF + indicatorHeight, height - lineWidth);
                path.lineTo(halfWidthF - indicatorHeight, height - lineWidth);
                path.close();
                canvas.drawPath(path, selectedPaint);
                break;

            case Underline:
                // Underline and bitmap appear only while the highlight is still fading in and fade
                // with it through selectedPaint's alpha; the page check keeps page, which may have
                // been advanced by one, inside the bounds list.
                if (!currentSelected || page >= boundsSize) {
                    break;
                }
                // The underline spans the highlighted title plus underlinePadding on each side and
                // rises indicatorHeight from the top of the line.
                final RectF underlineBounds = bounds.get(page);
                path.reset();
                path.moveTo(underlineBounds.left - underlinePadding, height - lineWidth);
                path.lineTo(underlineBounds.right + underlinePadding, height - lineWidth);
                path.lineTo(underlineBounds.right + underlinePadding, height - lineWidth
                        - indicatorHeight);
                path.lineTo(underlineBounds.left - underlinePadding, height - lineWidth - indicatorHeight);
                path.close();
                selectedPaint.setAlpha((int) (selectedPercent * 0xFF));
                canvas.drawPath(path, selectedPaint);
                selectedPaint.setAlpha(0xFF);

                break;

            case DrawableResource:
                if (!currentSelected || page >= boundsSize) {
                    break;
                }
                selectedPaint.setAlpha((int) (selectedPercent * 0xFF));
                // The bitmap is centered horizontally and aligned to the bottom of the view, over
                // the line.
                canvas.drawBitmap(indicatorBitmap, halfWidthF - (indicatorBitmap.getWidth() / 2f),
                        height - indicatorBitmap.getHeight(), selectedPaint);
                selectedPaint.setAlpha(0xFF);

                break;

            default:
                break;
        }
    }

    /**
     * Simple helper function to make sure we have all possible cases
     * @param index the page index
     * @return title of the page
     */
    private String getTitle(int index) {
        // Pages with no matching title, or no titles at all, get an empty string and so measure
        // zero width.
        String val = "";
        if (titles != null) {
            if (index < titles.length) {
                val = titles[index].toString();
            }
        }
        return val;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // A locked view still consumes the event, so views underneath do not receive it.
        if (touchLocked) {
            return true;
        }
        // When the base View consumes the event, the paging logic is skipped.
        if (super.onTouchEvent(ev)) {
            return true;
        }

        if ((pager == null) || (pager.getAdapter().getCount() == 0)) {
            return false;
        }

        // Masking drops the pointer-index bits so multi-touch actions match their base codes.
        final int action = ev.getAction() & MotionEvent.ACTION_MASK;

        try {
            switch (action) {
                case MotionEvent.ACTION_DOWN:
                    activePointerId = MotionEventCompat.getPointerId(ev, 0);
                    lastMotionX = ev.getX();
                    break;

                case MotionEvent.ACTION_MOVE:
                    try {
                        // Reads the tracked pointer by id, since after pointer changes it may no
                        // longer be at index 0.
                        final int activePointerIndex =
                                MotionEventCompat.findPointerIndex(ev, activePointerId);
                        final float x = MotionEventCompat.getX(ev, activePointerIndex);
                        final float deltaX = x - lastMotionX;

                        if (!isDragging) {
                            // Until a drag starts, lastMotionX stays at the down position, so
                            // small moves add up until they pass touchSlop.
                            if (Math.abs(deltaX) > touchSlop) {
                                isDragging = true;
                            }
                        }

                        if (isDragging) {
                            if (!pager.isFakeDragging()) {
                                pager.beginFakeDrag();
                            }

                            // Each move passes only the distance since the previous one, so the
                            // pager follows the finger step by step.
                            lastMotionX = x;
                            pager.fakeDragBy(deltaX);
                        }
                    } catch (IllegalStateException ignore) {
                        // failures while fake dragging are ignored
                    } catch (NullPointerException ignore) {
                        // failures while fake dragging are ignored
                    }

                    break;

                case MotionEvent.ACTION_CANCEL:
                case MotionEvent.ACTION_UP:
                    // A touch that never became a drag counts as a tap: left of the middle third
                    // goes to the previous page, right of it to the next, e.g. width 600 gives
                    // thresholds 200 and 400; taps in the middle, or with no page on that side,
                    // fall through.
                    if (!isDragging) {
                        final int count = pager.getAdapter().getCount();
                        final int width = getWidth();
                        final float halfWidth = width / 2f;
                        final float sixthWidth = width / 6f;

                        if (currentPage > 0
                                && ev.getX() < halfWidth - sixthWidth) {
                            pager.setCurrentItem(currentPage - 1);
                            return true;
                        } else if (currentPage < count - 1
                                && ev.getX() > halfWidth + sixthWidth) {
                            pager.setCurrentItem(currentPage + 1);
                            return true;
                        }
                    }

                    isDragging = false;
                    activePointerId = -1;

                    // The fake drag is ended only if one was begun.
                    if (pager.isFakeDragging()) {
                        pager.endFakeDrag();
                    }
                    break;

                // A new finger takes over tracking, with lastMotionX moved to it so the pager is
                // not handed a jump.
                case MotionEventCompat.ACTION_POINTER_DOWN: {
                    final int index =
                            MotionEventCompat.getActionIndex(ev);
                    final float x = MotionEventCompat.getX(ev, index);
                    lastMotionX = x;
                    activePointerId = MotionEventCompat.getPointerId(ev, index);
                    break;
                }

                case MotionEventCompat.ACTION_POINTER_UP:
                    final int pointerIndex = MotionEventCompat.getActionIndex(ev);
                    final int pointerId = MotionEventCompat.getPointerId(ev, pointerIndex);

                    // If the lifted finger was tracked, tracking moves to the other of the first
                    // two pointers; lastMotionX is then refreshed from whichever pointer is
                    // tracked.
                    if (pointerId == activePointerId) {
                        final int newPointerIndex = (pointerIndex == 0) ? 1 : 0;
                        activePointerId =
                                MotionEventCompat.getPointerId(ev, newPointerIndex);
                    }

                    lastMotionX =
                            MotionEventCompat.getX(ev,
                                    MotionEventCompat.findPointerIndex(ev, activePointerId));
                    break;
            }
        } catch (IllegalArgumentException ignore) {
            // Likely occurs when pointer goes out of range and should be ignored.
        }

        return true;
    }

    /**
     * Align the view to the left of the visible space
     * @param tempBounds the bounds of the title to adjust
     * @param tempBoundsWidth the width of the title
     * @param left where the left edge is located
     */
    private void positionLeft(RectF tempBounds, float tempBoundsWidth, int left) {
        tempBounds.left = left + edgePadding;
        tempBounds.right = edgePadding + tempBoundsWidth;
    }

    /**
     * Align the view to the right of the visible space
     * @param tempBounds the bounds of the title to adjust
     * @param tempBoundsWidth the width of the title
     * @param right where the right edge is located
     */
    private void positionRight(RectF tempBounds, float tempBoundsWidth, int right) {
        // Pins the title's right edge edgePadding inside right, keeping its width.
        tempBounds.right = right - edgePadding;
        tempBounds.left = tempBounds.right - tempBoundsWidth;
    }

    @Override
    public void onPageScrollStateChanged(int i) {
        // Kept so onPageSelected can tell a selection made while idle from one made mid-scroll;
        // each callback is forwarded to pageListener after this view updates.
        scrollState = i;

        if (pageListener != null) {
            pageListener.onPageScrollStateChanged(i);
        }
    }

    @Override
    public void onPageScrolled(int position, float offset, int offsetPixels) {
        // position is the page at the left of the scroll and offsetPixels how far past it, which
        // feed straight into title placement.
        currentPage = position;
        pageOffset = offsetPixels;
        invalidate();

        if (pageListener != null) {
            pageListener.onPageScrolled(position, offset, offsetPixels);
        }
    }

    @Override
    public void onPageSelected(int position) {
        // While the pager is scrolling, onPageScrolled already tracks the page, so only a
        // selection made while idle updates currentPage here.
        if (scrollState == ViewPager.SCROLL_STATE_IDLE) {
            currentPage = position;
            invalidate();
        }

        if (pageListener != null) {
            pageListener.onPageSelected(position);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Width is taken from the spec as given; unless the height is exact it is text height plus
        // line width, vertical and baseline padding, plus indicatorHeight for any style but None,
        // e.g. 30+2+8+4+6=50.
        final int width = MeasureSpec.getSize(widthMeasureSpec);
        float height;
        if (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.EXACTLY) {
            height = MeasureSpec.getSize(heightMeasureSpec);
        } else {
            measureRect.setEmpty();
            measureRect.bottom = textPaint.descent() - textPaint.ascent();
            height = measureRect.bottom - measureRect.top + lineWidth + verticalPadding +
                    titleBaselinePadding;
            if (style != IndicatorStyle.None) {
                height += indicatorHeight;
            }
        }
        setMeasuredDimension(width, (int) height);
    }

    @Override
    public void onRestoreInstanceState(Parcelable state) {
        // Only state made by onSaveInstanceState carries the page; any other state goes straight
        // to View, and after a restore the view is laid out again.
        if (state instanceof SavedState) {
            final SavedState savedState = (SavedState) state;
            super.onRestoreInstanceState(savedState.getSuperState());
            currentPage = savedState.currentPage;
            requestLayout();
        } else {
            super.onRestoreInstanceState(state);
        }
    }

    @Override
    public Parcelable onSaveInstanceState() {
        // Wraps the superclass state so onRestoreInstanceState can unwrap it before reading
        // currentPage.
        final Parcelable superState = super.onSaveInstanceState();
        final SavedState savedState = new SavedState(superState);
        savedState.currentPage = currentPage;
        return savedState;
    }

}
