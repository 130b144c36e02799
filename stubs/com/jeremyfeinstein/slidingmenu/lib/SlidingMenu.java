/*
 * Stand-in for the SlidingMenu library, which no registry here serves: a small working replacement
 * with only the members MdiRevealMenu calls, written from those calls. The menu lies behind the
 * activity's content; opening shows it and shifts the content right, closing shifts it back. It
 * keeps the touch, shadow and fade settings but draws and animates nothing.
 */
package com.jeremyfeinstein.slidingmenu.lib;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class SlidingMenu extends FrameLayout {

    public static final int LEFT = 0;
    public static final int TOUCHMODE_MARGIN = 0;
    public static final int SLIDING_CONTENT = 1;

    public interface OnOpenListener {
        void onOpen();
    }

    public interface OnOpenedListener {
        void onOpened();
    }

    public interface OnCloseListener {
        void onClose();
    }

    public interface OnClosedListener {
        void onClosed();
    }

    private final FrameLayout mViewBehind;
    private final FrameLayout mViewAbove;
    private boolean mMenuShowing;
    private int mMode;
    private int mTouchModeAbove;
    private int mShadowWidth;
    private int mShadowDrawable;
    private int mBehindOffset;
    private float mFadeDegree;
    private boolean mFadeEnabled;
    private OnOpenListener mOpenListener;
    private OnOpenedListener mOpenedListener;
    private OnCloseListener mCloseListener;
    private OnClosedListener mClosedListener;

    public SlidingMenu(Context context) {
        super(context);
        mViewBehind = new FrameLayout(context);
        mViewBehind.setVisibility(GONE);
        mViewAbove = new FrameLayout(context);
        addView(mViewBehind);
        addView(mViewAbove);
    }

    /**
     * Moves the activity's content above the menu and puts the menu in its place.
     */
    public void attachToActivity(Activity activity, int slideStyle) {
        // slideStyle is ignored and every child of the content is moved; the library's
        // SLIDING_WINDOW style instead moves the window decor's content.
        ViewGroup content = (ViewGroup) activity.findViewById(android.R.id.content);
        while (content.getChildCount() > 0) {
            View child = content.getChildAt(0);
            content.removeView(child);
            mViewAbove.addView(child);
        }
        content.addView(this);
    }

    public void setMenu(View menu) {
        mViewBehind.removeAllViews();
        mViewBehind.addView(menu);
    }

    public boolean isMenuShowing() {
        return mMenuShowing;
    }

    public void toggle() {
        toggle(true);
    }

    /**
     * The animate flag is ignored and both listeners for a direction fire at once. The library
     * animates when asked and calls onOpened or onClosed only once the slide settles.
     */
    public void toggle(boolean animate) {
        mMenuShowing = !mMenuShowing;
        mViewBehind.setVisibility(mMenuShowing ? VISIBLE : GONE);
        mViewAbove.setTranslationX(mMenuShowing ? getWidth() - mBehindOffset : 0);
        if (mMenuShowing) {
            if (mOpenListener != null)
                mOpenListener.onOpen();
            if (mOpenedListener != null)
                mOpenedListener.onOpened();
        } else {
            if (mCloseListener != null)
                mCloseListener.onClose();
            if (mClosedListener != null)
                mClosedListener.onClosed();
        }
    }

    public void setMode(int mode) {
        mMode = mode;
    }

    public void setTouchModeAbove(int touchMode) {
        mTouchModeAbove = touchMode;
    }

    public void setShadowWidth(int width) {
        mShadowWidth = width;
    }

    public void setShadowDrawable(int resId) {
        mShadowDrawable = resId;
    }

    public void setBehindOffset(int offset) {
        mBehindOffset = offset;
    }

    public void setFadeDegree(float degree) {
        mFadeDegree = degree;
    }

    public void setFadeEnabled(boolean enabled) {
        mFadeEnabled = enabled;
    }

    public void setOnOpenListener(OnOpenListener listener) {
        mOpenListener = listener;
    }

    public void setOnOpenedListener(OnOpenedListener listener) {
        mOpenedListener = listener;
    }

    public void setOnCloseListener(OnCloseListener listener) {
        mCloseListener = listener;
    }

    public void setOnClosedListener(OnClosedListener listener) {
        mClosedListener = listener;
    }
}
