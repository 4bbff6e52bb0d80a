/*
 * A RelativeLayout that keeps its own checked flag and passes each change on to every Checkable
 * view found anywhere beneath it. The descendants are gathered once, in onFinishInflate, by a
 * recursive walk of the view tree into a list, and setChecked and toggle then loop over that list.
 * Views added after inflation are not in the list and so do not follow the layout's state.
 */
package com.bridato.syncdrive.android.ui.feedback;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Checkable;
import android.widget.RelativeLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * A {@link RelativeLayout} that is {@link Checkable} and passes its checked
 * state on to all checkable views it contains.
 */
public class CheckableRelativeLayout extends RelativeLayout implements Checkable {

    private boolean mChecked;

    /**
     * Filled only during onFinishInflate; for a layout never inflated from XML it stays empty and
     * state changes touch only mChecked.
     */
    private List<Checkable> mCheckables;

    Context context;

    public CheckableRelativeLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        initState();
    }

    public CheckableRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initState();
    }

    public CheckableRelativeLayout(Context context, int i) {
        super(context);
        initState();
    }

    @Override
    public boolean isChecked() {
        return mChecked;
    }

    @Override
    public void setChecked(boolean checked) {
        mChecked = checked;
        for (Checkable c : mCheckables) {
            c.setChecked(checked);
        }
    }

    @Override
    public void toggle() {
        // Each child is flipped on its own rather than set to the new mChecked, so children stay
        // in step with the layout only if they matched it before the call.
        mChecked = !mChecked;
        for (Checkable c : mCheckables) {
            c.toggle();
        }

    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        final int childCount = getChildCount();
        for (int index = 0; index < childCount; ++index) {
            collectCheckables(getChildAt(index));
        }
    }

    private void initState() {
        mChecked = false;
        // Five is only the starting capacity; the list grows to hold any number of checkable
        // descendants.
        mCheckables = new ArrayList<Checkable>(5);
    }

    private void collectCheckables(View view) {
        // A view that is both Checkable and a ViewGroup is added and then searched, so checkables
        // nested inside it are collected too.
        if (view instanceof Checkable) {
            mCheckables.add((Checkable) view);
        }

        if (view instanceof ViewGroup) {
            final ViewGroup viewGroup = (ViewGroup) view;
            final int childCount = viewGroup.getChildCount();
            for (int index = 0; index < childCount; ++index) {
                collectCheckables(viewGroup.getChildAt(index));
            }
        }
    }
}
