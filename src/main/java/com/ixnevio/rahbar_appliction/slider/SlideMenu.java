package com.ixnevio.rahbar_appliction.slider;

import android.animation.ValueAnimator;
import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

/**
 * Holds a content view (the first child) and a primary menu (the second) that waits off-screen to
 * its left. Opening slides both right by the menu's width, so the menu shows beside the shifted
 * content. With edge sliding on, a drag that starts at the content's left edge pulls the menu out,
 * and a drag back or a tap on the shifted content puts it away.
 */
public class SlideMenu extends ViewGroup {
    private final int mEdgeSize;
    private final int mTouchSlop;
    private View mContent, mPrimaryMenu;
    private boolean mEdgeSlideEnable;
    /** How far the content is slid right, from 0 (closed) to the menu's width (open). */
    private int mOffset;
    private float mDownX, mLastX;
    private boolean mCanDrag, mDragging;
    private ValueAnimator mAnimator;

    public SlideMenu(Context context) {
        super(context);
        mEdgeSize = (int) (24 * getResources().getDisplayMetrics().density);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    @Override
    public void onViewAdded(View child) {
        super.onViewAdded(child);
        if (mContent == null) {
            mContent = child;
        } else {
            mPrimaryMenu = child;
            child.setVisibility(INVISIBLE);
        }
    }

    public void setEdgeSlideEnable(boolean enable) {
        mEdgeSlideEnable = enable;
    }

    /**
     * Shows the primary menu. This menu has no secondary menu on the right, so isSlideLeft, which
     * would ask for it, changes nothing.
     */
    public void open(boolean isSlideLeft, boolean isAnimated) {
        slideTo(menuWidth(), isAnimated);
    }

    public void close(boolean isAnimated) {
        slideTo(0, isAnimated);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        setMeasuredDimension(width, height);
        int exactHeight = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
        if (mContent != null) {
            mContent.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), exactHeight);
        }
        if (mPrimaryMenu != null) {
            int menuWidth = mPrimaryMenu.getLayoutParams().width;
            if (menuWidth < 0 || menuWidth > width) {
                menuWidth = width * 4 / 5;
            }
            mPrimaryMenu.measure(MeasureSpec.makeMeasureSpec(menuWidth, MeasureSpec.EXACTLY), exactHeight);
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        if (mContent != null) {
            mContent.layout(0, 0, r - l, b - t);
        }
        if (mPrimaryMenu != null) {
            mPrimaryMenu.layout(-mPrimaryMenu.getMeasuredWidth(), 0, 0, b - t);
        }
        setOffset(Math.min(mOffset, menuWidth()));
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownX = mLastX = ev.getX();
                mDragging = false;
                // Open: the shifted content takes the touch. Closed: only a touch at the edge.
                mCanDrag = mOffset > 0 ? mDownX >= mOffset : mEdgeSlideEnable && mDownX <= mEdgeSize;
                return mOffset > 0 && mCanDrag;
            case MotionEvent.ACTION_MOVE:
                if (mCanDrag && Math.abs(ev.getX() - mDownX) > mTouchSlop) {
                    mDragging = true;
                }
                break;
        }
        return mDragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        float x = ev.getX();
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                return mCanDrag;
            case MotionEvent.ACTION_MOVE:
                if (!mDragging && mCanDrag && Math.abs(x - mDownX) > mTouchSlop) {
                    mDragging = true;
                }
                if (mDragging) {
                    setOffset((int) Math.max(0, Math.min(menuWidth(), mOffset + x - mLastX)));
                }
                mLastX = x;
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (mDragging) {
                    slideTo(mOffset > menuWidth() / 2 ? menuWidth() : 0, true);
                } else if (mOffset > 0 && mCanDrag) {
                    close(true);
                }
                mDragging = false;
                return true;
        }
        return super.onTouchEvent(ev);
    }

    private int menuWidth() {
        return mPrimaryMenu == null ? 0 : mPrimaryMenu.getMeasuredWidth();
    }

    private void slideTo(int offset, boolean isAnimated) {
        if (mAnimator != null) {
            mAnimator.cancel();
        }
        if (!isAnimated) {
            setOffset(offset);
            return;
        }
        mAnimator = ValueAnimator.ofInt(mOffset, offset);
        mAnimator.setDuration(250);
        mAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                setOffset((Integer) animation.getAnimatedValue());
            }
        });
        mAnimator.start();
    }

    private void setOffset(int offset) {
        mOffset = offset;
        if (mContent != null) {
            mContent.setTranslationX(offset);
        }
        if (mPrimaryMenu != null) {
            mPrimaryMenu.setTranslationX(offset);
            mPrimaryMenu.setVisibility(offset > 0 ? VISIBLE : INVISIBLE);
        }
    }
}
