/*
 * Lays out a handle above a content view and slides the pair vertically with translationY, while
 * their layout positions stay fixed. mOffset is the current shift: 0 shows the content, and an
 * offset equal to the content's measured height leaves only the handle at the bottom. A handle tap
 * calls animateTo, which runs a ValueAnimator through moveTo. When the animation ends, open or
 * close sets the final state and notifies the listeners. mAnimating blocks a second animation and
 * stops onLayout from snapping the views during one.
 */
package com.privolio.android.velocity.slider;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.dorteto.velocity.R;

/**
 * A drawer that opens upwards (bottomToTop, the one value of the direction attribute): closed, the
 * handle sits at the bottom of its bounds and the content is out of sight below it; opening slides
 * both up. The handle and content children are named by the handle and content attributes. It
 * starts closed, and a tap on the handle opens or closes it.
 */
public class MultiDirectionSlidingDrawer extends ViewGroup {

	/**
	 * In milliseconds, as ValueAnimator.setDuration takes it.
	 */
	private static final int ANIMATION_DURATION = 300;

	/**
	 * Read once from the XML attributes; the matching children must exist by the time inflation
	 * ends.
	 */
	private final int mHandleId;
	private final int mContentId;

	private View mHandle;
	private View mContent;
	/**
	 * True only after open runs; it starts false, so the first layout places the drawer closed.
	 */
	private boolean mExpanded;
	/**
	 * True from the start of animateTo until its animation ends.
	 */
	private boolean mAnimating;
	/**
	 * Last value passed to moveTo, used as the next animation's starting point.
	 */
	private int mOffset;

	private OnDrawerOpenListener mOnDrawerOpenListener;
	private OnDrawerCloseListener mOnDrawerCloseListener;
	private OnDrawerScrollListener mOnDrawerScrollListener;

	public interface OnDrawerOpenListener {
		void onDrawerOpened();
	}

	public interface OnDrawerCloseListener {
		void onDrawerClosed();
	}

	public interface OnDrawerScrollListener {
		void onScrollStarted();

		void onScrollEnded();
	}

	public MultiDirectionSlidingDrawer(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.MultiDirectionSlidingDrawer);
		mHandleId = a.getResourceId(R.styleable.MultiDirectionSlidingDrawer_handle, 0);
		mContentId = a.getResourceId(R.styleable.MultiDirectionSlidingDrawer_content, 0);
		// Returns the TypedArray to its pool once both ids are read.
		a.recycle();
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		mHandle = findViewById(mHandleId);
		mContent = findViewById(mContentId);
		// A tap during an animation is dropped by animateTo.
		mHandle.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (mExpanded) {
					animateClose();
				} else {
					animateOpen();
				}
			}
		});
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = MeasureSpec.getSize(widthMeasureSpec);
		int height = MeasureSpec.getSize(heightMeasureSpec);
		// The handle takes the spec as given, and the content gets the height that remains,
		// clamped at 0; e.g. 500 px tall with an 80 px handle leaves 420.
		measureChild(mHandle, widthMeasureSpec, heightMeasureSpec);
		int contentHeight = height - mHandle.getMeasuredHeight();
		mContent.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
				MeasureSpec.makeMeasureSpec(Math.max(contentHeight, 0), MeasureSpec.EXACTLY));
		setMeasuredDimension(width, height);
	}

	/**
	 * Lays the children out as when open; closing moves them by the content's size.
	 */
	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int handleWidth = mHandle.getMeasuredWidth();
		int handleHeight = mHandle.getMeasuredHeight();
		int contentWidth = mContent.getMeasuredWidth();
		int contentHeight = mContent.getMeasuredHeight();
		// Centers the handle horizontally, e.g. a 480-wide drawer with a 100-wide handle puts its
		// left edge at 190.
		int handleLeft = (r - l - handleWidth) / 2;
		mHandle.layout(handleLeft, 0, handleLeft + handleWidth, handleHeight);
		// The content lies right below the handle; with 420 px of content, closing moves both down
		// by 420, so the handle ends at the bottom and the content falls below the bounds.
		mContent.layout(0, handleHeight, contentWidth, handleHeight + contentHeight);
		if (!mAnimating) {
			// Re-applies the rest position after each layout, since the content height may have
			// changed; skipped while animating so the slide does not jump.
			moveTo(mExpanded ? 0 : getTravel());
		}
	}

	private void open() {
		mExpanded = true;
		// Sets the exact end offset; mAnimating is false by now, so moveTo also makes the content
		// visible.
		moveTo(0);
		if (mOnDrawerOpenListener != null) {
			mOnDrawerOpenListener.onDrawerOpened();
		}
	}

	private void close() {
		mExpanded = false;
		// With mExpanded false, moveTo also hides the content.
		moveTo(getTravel());
		if (mOnDrawerCloseListener != null) {
			mOnDrawerCloseListener.onDrawerClosed();
		}
	}

	private void animateOpen() {
		animateTo(0, true);
	}

	private void animateClose() {
		animateTo(getTravel(), false);
	}

	public void setOnDrawerOpenListener(OnDrawerOpenListener onDrawerOpenListener) {
		mOnDrawerOpenListener = onDrawerOpenListener;
	}

	public void setOnDrawerCloseListener(OnDrawerCloseListener onDrawerCloseListener) {
		mOnDrawerCloseListener = onDrawerCloseListener;
	}

	public void setOnDrawerScrollListener(OnDrawerScrollListener onDrawerScrollListener) {
		mOnDrawerScrollListener = onDrawerScrollListener;
	}

	private int getTravel() {
		// Uses the measured height, so it is 0 before the first measure pass.
		return mContent.getMeasuredHeight();
	}

	private void animateTo(int offset, final boolean open) {
		// A call during a running animation is ignored, not queued.
		if (mAnimating) {
			return;
		}
		mAnimating = true;
		if (mOnDrawerScrollListener != null) {
			mOnDrawerScrollListener.onScrollStarted();
		}
		// Animates from mOffset, the last position set, to the target offset.
		ValueAnimator animator = ValueAnimator.ofInt(mOffset, offset);
		animator.setDuration(ANIMATION_DURATION);
		animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			public void onAnimationUpdate(ValueAnimator animation) {
				moveTo((Integer) animation.getAnimatedValue());
			}
		});
		animator.addListener(new AnimatorListenerAdapter() {
			@Override
			public void onAnimationEnd(Animator animation) {
				// Cleared before open or close runs, so their moveTo updates the content's
				// visibility.
				mAnimating = false;
				if (mOnDrawerScrollListener != null) {
					mOnDrawerScrollListener.onScrollEnded();
				}
				if (open) {
					open();
				} else {
					close();
				}
			}
		});
		// Kept visible for the whole slide, since moveTo leaves visibility alone while mAnimating
		// is true.
		mContent.setVisibility(View.VISIBLE);
		animator.start();
	}

	/**
	 * offset is how far the handle is from its open place: 0 is open, the content's size is
	 * closed.
	 */
	private void moveTo(int offset) {
		mOffset = offset;
		// Handle and content move by the same amount, which keeps the content right under the
		// handle.
		mHandle.setTranslationY(offset);
		mContent.setTranslationY(offset);
		if (!mAnimating) {
			mContent.setVisibility(mExpanded ? View.VISIBLE : View.INVISIBLE);
		}
	}

}
