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
 * A drawer whose content slides in and out of its bounds behind the handle, in the direction given
 * by the direction attribute; the handle and content children are named by the handle and content
 * attributes. It starts closed, and a tap on the handle opens or closes it.
 */
public class MultiDirectionSlidingDrawer extends ViewGroup {

	private static final int ORIENTATION_TTB = 0;
	private static final int ORIENTATION_BTT = 1;
	private static final int ORIENTATION_LTR = 2;
	private static final int ORIENTATION_RTL = 3;

	private static final int ANIMATION_DURATION = 300;

	private final int mHandleId;
	private final int mContentId;
	private final boolean mVertical;
	// When open, the handle comes before the content (bottomToTop, rightToLeft).
	private final boolean mHandleFirst;

	private View mHandle;
	private View mContent;
	private boolean mExpanded;
	private boolean mAnimating;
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
		int direction = a.getInt(R.styleable.MultiDirectionSlidingDrawer_direction, ORIENTATION_BTT);
		mHandleId = a.getResourceId(R.styleable.MultiDirectionSlidingDrawer_handle, 0);
		mContentId = a.getResourceId(R.styleable.MultiDirectionSlidingDrawer_content, 0);
		a.recycle();
		mVertical = (direction == ORIENTATION_TTB || direction == ORIENTATION_BTT);
		mHandleFirst = (direction == ORIENTATION_BTT || direction == ORIENTATION_RTL);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		mHandle = findViewById(mHandleId);
		mContent = findViewById(mContentId);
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
		measureChild(mHandle, widthMeasureSpec, heightMeasureSpec);
		int contentWidth = mVertical ? width : width - mHandle.getMeasuredWidth();
		int contentHeight = mVertical ? height - mHandle.getMeasuredHeight() : height;
		mContent.measure(MeasureSpec.makeMeasureSpec(Math.max(contentWidth, 0), MeasureSpec.EXACTLY),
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
		int handleLeft = 0;
		int handleTop = 0;
		int contentLeft = 0;
		int contentTop = 0;
		if (mVertical) {
			handleLeft = (r - l - handleWidth) / 2;
			if (mHandleFirst) {
				contentTop = handleHeight;
			} else {
				handleTop = contentHeight;
			}
		} else {
			handleTop = (b - t - handleHeight) / 2;
			if (mHandleFirst) {
				contentLeft = handleWidth;
			} else {
				handleLeft = contentWidth;
			}
		}
		mHandle.layout(handleLeft, handleTop, handleLeft + handleWidth, handleTop + handleHeight);
		mContent.layout(contentLeft, contentTop, contentLeft + contentWidth, contentTop + contentHeight);
		if (!mAnimating) {
			moveTo(mExpanded ? 0 : getTravel());
		}
	}

	public void open() {
		mExpanded = true;
		moveTo(0);
		if (mOnDrawerOpenListener != null) {
			mOnDrawerOpenListener.onDrawerOpened();
		}
	}

	public void close() {
		mExpanded = false;
		moveTo(getTravel());
		if (mOnDrawerCloseListener != null) {
			mOnDrawerCloseListener.onDrawerClosed();
		}
	}

	public void toggle() {
		if (mExpanded) {
			close();
		} else {
			open();
		}
	}

	public void animateOpen() {
		animateTo(0, true);
	}

	public void animateClose() {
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
		return mVertical ? mContent.getMeasuredHeight() : mContent.getMeasuredWidth();
	}

	private void animateTo(int offset, final boolean open) {
		if (mAnimating) {
			return;
		}
		mAnimating = true;
		if (mOnDrawerScrollListener != null) {
			mOnDrawerScrollListener.onScrollStarted();
		}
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
		mContent.setVisibility(View.VISIBLE);
		animator.start();
	}

	/**
	 * offset is how far the handle is from its open place: 0 is open, the content's size is
	 * closed.
	 */
	private void moveTo(int offset) {
		mOffset = offset;
		float translation = mHandleFirst ? offset : -offset;
		if (mVertical) {
			mHandle.setTranslationY(translation);
			mContent.setTranslationY(translation);
		} else {
			mHandle.setTranslationX(translation);
			mContent.setTranslationX(translation);
		}
		if (!mAnimating) {
			mContent.setVisibility(mExpanded ? View.VISIBLE : View.INVISIBLE);
		}
	}

}
