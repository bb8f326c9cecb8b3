/*
 * A ListView with a pull-down refresh header and a load-more footer. While the header is the first
 * visible row, touch moves drive a state machine held in mCurrentState: DONE, then
 * PULL_TO_REFRESH, then RELEASE_TO_REFRESH, then AUTO_FLING, then REFRESHING, and back to DONE or
 * to ERROR. The header's top padding follows the finger distance divided by RATIO, and
 * changeHeaderViewByState updates the header views and posts animations of that padding. Load-more
 * starts on a footer click or when scrolling stops at the list end, and mIsFetchMoreing blocks
 * repeats. The host receives onRefresh and onMore through OnPullDownListener and must call
 * refreshComplete and loadMoreComplete or loadCompleteMsg to reset.
 */
package com.evravo.widget;

import android.content.Context;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evravo.R;
import com.evravo.util.AnimationUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * The view registers itself as its own scroll listener in init, and ListView keeps only one such
 * listener. If a caller passes another listener to setOnScrollListener, this class's onScroll and
 * onScrollStateChanged stop running.
 */
public class ScrollOverListView extends ListView implements AbsListView.OnScrollListener {

	/**
	 * 松手后自动滑动到刷新位置的过渡状态
	 */
	public static final int AUTO_FLING = 6;
	/**
	 * State codes stored in mCurrentState. They are only compared for equality, so just their
	 * distinctness matters.
	 */
	public static final int DONE = 3;
	public static final int ERROR = 5;
	public static final int LOADING = 4;
	public static final int PULL_TO_REFRESH = 1;
	/**
	 * <br>
	 * 你下拉头部的滑动的比列，比如: offset=5;代表你每向下滑动5个单位,而头布局向下移1个单位 . 如果offset=1;则头布局就会随着你的手指移动
	 * <br>
	 */
	private static final int RATIO = 2;
	public static final int REFRESHING = 2;
	public static final int RELEASE_TO_REFRESH = 0;

	/**
	 * setAnimationPosition scales this by distance over headContentHeight and uses it as the upper
	 * limit.
	 */
	private static final int UPDATE_SUCCESS_ANIMATION_DURATION = 350;// 头部回弹动画的最长持续时间
	// 下拉箭头
	private ImageView arrowImageView;
	/**
	 * Written by onScroll. A pull is only recorded while this is 0, which is the header's position
	 * because init adds the header first.
	 */
	private int firstItemIndex;// 记住第一个显示在listview的item索引
	private boolean flag;
	// 头部布局的高度
	private int headContentHeight;
	// 头部布局
	private ViewGroup headView;
	// 箭头指向的高度提示的状态 true是向上为换的状态，flase向下换成的状态
	private boolean isBack;
	// 是否已记录起始Y坐标
	private boolean isRecored;
	/*
	 * 判断是否滚动到底部
	 */
	private boolean isScrollEnd;
	// 当前头部状态
	private volatile int mCurrentState;
	// 底部加载时的进度条
	private ProgressBar mFooterLoadingView;
	// 底部更多、刷新提示View(全部显示、没有数据)
	private TextView mFooterTextView;
	// 底部布局
	private RelativeLayout mFooterView;
	// 刷新错误提示
	private TextView mHeadErrorContentTxtView;
	// type错误状态提示布局
	private View mHeadErrorLayout;
	// tyep刷新成功的布局
	private View mHeadNormalLayout;
	// 是否正在加载更多
	private boolean mIsFetchMoreing;
	// 是否是点击拖拉时
	private boolean mIsOnInterceptTouchEvent;
	private int mLastY;// 滑动时坐标
	private OnPullDownListener mOnPullDownListener;
	private OnScrollChangedListener mScrollChangedListener;
	private OnScrollListener onScrollListener;

	private RotateAnimation popAnimation;

	private ProgressBar progressBar;
	private RotateAnimation reverseAnimation;
	/**
	 * List-local Y where the pull started. Pull distance is the current getY() minus this value.
	 */
	private int startY;
	private TextView tipsTextview;

	/**
	 * Used only for resource lookups.
	 */
	private Context mContext;
	/**
	 * 刷新多次操作时，避免重复刷新
	 */
	private boolean mCanRefleashAtTime = false;

	/**
	 * Filled by the overridden addHeaderView. Its size converts list positions to data positions
	 * in the returnTop methods.
	 */
	private List<View> mHeaderViewList = new ArrayList<View>();

	/**
	 * 是否允许下拉刷新
	 */
	private boolean mIsRefreshable = false;
	
	public ScrollOverListView(Context context) {
		super(context);
		mContext = context.getApplicationContext();
		init(context);
	}

	public ScrollOverListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context.getApplicationContext();
		init(context);
	}

	public ScrollOverListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mContext = context.getApplicationContext();
		init(context);
	}

	/**
	 * 当状态改变时调用，让headerview对应变化
	 * 
	 * @param state
	 */
	private void changeHeaderViewByState(final int state) {
		switch (state) {
		case RELEASE_TO_REFRESH:// 松开刷新
			mHeadErrorLayout.setVisibility(View.INVISIBLE);
			mHeadNormalLayout.setVisibility(View.VISIBLE);
			arrowImageView.setVisibility(View.VISIBLE);
			progressBar.setVisibility(View.INVISIBLE);
			tipsTextview.setVisibility(View.VISIBLE);

			// popAnimation has fillAfter set, so the arrow stays rotated until it is cleared or
			// reversed.
			arrowImageView.startAnimation(popAnimation);

			tipsTextview.setText(mContext.getResources().getString(
					R.string.pull_to_refresh_release_label));// 松开刷新
			mCurrentState = state;
			break;

		case PULL_TO_REFRESH:// 下拉刷新
			progressBar.setVisibility(View.INVISIBLE);
			tipsTextview.setVisibility(View.VISIBLE);
			arrowImageView.clearAnimation();
			arrowImageView.setVisibility(View.VISIBLE);
			// 是由RELEASE_To_REFRESH状态转变来的
			if (isBack) {
				isBack = false;
				arrowImageView.clearAnimation();
				arrowImageView.startAnimation(reverseAnimation);

			}
			tipsTextview.setText(mContext.getResources().getString(
					R.string.pull_to_refresh_pull_label));// 下拉刷新
			mCurrentState = state;
			break;

		case REFRESHING:// 正在刷新

			mHeadErrorLayout.setVisibility(View.INVISIBLE);
			mHeadNormalLayout.setVisibility(View.VISIBLE);

			progressBar.setVisibility(View.VISIBLE);
			arrowImageView.clearAnimation();
			arrowImageView.setVisibility(View.INVISIBLE);
			tipsTextview.setText(mContext.getResources().getString(
					R.string.pull_to_refresh_refreshing_label));// 当前正在刷新
			// 计算需要显示refresh时的动画时间and位置
			final UpdateSuccessAnimationRunnable refreshingAnimation = new UpdateSuccessAnimationRunnable();
			final int topPadding = headView.getPaddingTop();
			final int refreshHeight = 0;
			refreshingAnimation.setAnimationPosition(topPadding, refreshHeight);
			refreshingAnimation.setFinishAction(new Runnable() {

				@Override
				public void run() {
					headView.setPadding(0, 0, 0, 0);// 恢复headview的位置
					mCurrentState = state;

					if (mCanRefleashAtTime) {
						mCanRefleashAtTime = false;
						if (mOnPullDownListener != null) {
							mOnPullDownListener.onRefresh();
						}
					}

				}
			});
			headView.post(refreshingAnimation);
			break;

		case DONE:// 刷新完成

			// 计算出一个合适的动画时间 : 动画的移动的距离越长 , 需要的动画时间就越长

			final UpdateSuccessAnimationRunnable animation = new UpdateSuccessAnimationRunnable();
			// Collapses to -headContentHeight. Until the finish action runs, mCurrentState keeps
			// its previous value. Example: from padding 0 with height 100, the duration is 350 ms.
			final int curTopPadding = headView.getPaddingTop();
			animation.setAnimationPosition(curTopPadding, -headContentHeight);
			animation.setFinishAction(new Runnable() {

				@Override
				public void run() {
					mHeadErrorLayout.setVisibility(View.INVISIBLE);
					mHeadNormalLayout.setVisibility(View.VISIBLE);
					mCurrentState = state;
				}
			});
			headView.post(animation);
			break;

		case ERROR:// 出错状态
			// The error layout shows at once with the header fully expanded and no animation.
			headView.setPadding(0, 0, 0, 0);// 恢复headview的位置
			mHeadErrorLayout.setVisibility(View.VISIBLE);
			mHeadNormalLayout.setVisibility(View.INVISIBLE);
			mCurrentState = state;
			break;

		case AUTO_FLING:
			mHeadErrorLayout.setVisibility(View.INVISIBLE);
			mHeadNormalLayout.setVisibility(View.VISIBLE);
			progressBar.setVisibility(View.VISIBLE);
			arrowImageView.clearAnimation();
			arrowImageView.setVisibility(View.INVISIBLE);
			tipsTextview.setText(mContext.getResources().getString(
					R.string.pull_to_refresh_refreshing_label));// 当前正在刷新
			mCurrentState = state;
			// The state is set immediately, then padding animates to 0 and chains into REFRESHING.
			// That second animation starts at 0 and ends at 0, so its duration is 0 and its first
			// run jumps straight to the finish action.
			UpdateSuccessAnimationRunnable autoflingAnimation = new UpdateSuccessAnimationRunnable();

			autoflingAnimation.setAnimationPosition(headView.getPaddingTop(), 0);
			autoflingAnimation.setFinishAction(new Runnable() {
				@Override
				public void run() {
					changeHeaderViewByState(REFRESHING);
				}
			});
			headView.post(autoflingAnimation);

			break;

		}
	}

	/**
	 * init view 初始化View
	 * 
	 * @param context
	 */
	private void init(Context context) {
		this.setCacheColorHint(0);
		this.setFadingEdgeLength(0);
		this.setVerticalFadingEdgeEnabled(false);
		this.setHorizontalFadingEdgeEnabled(false);
		this.setScrollingCacheEnabled(false);

		this.headView = (ViewGroup) LayoutInflater.from(context).inflate(
				R.layout.pull_down_header, null);
		mHeadNormalLayout = headView.findViewById(R.id.head_contentLayout);
		arrowImageView = (ImageView) headView
				.findViewById(R.id.head_arrowImageView);
		arrowImageView.setMinimumWidth(70);
		arrowImageView.setMinimumHeight(50);
		mHeadErrorLayout = headView.findViewById(R.id.head_error_layout);
		mHeadErrorContentTxtView = (TextView) headView
				.findViewById(R.id.head_errorTipsTextView);
		progressBar = (ProgressBar) headView
				.findViewById(R.id.head_progressBar);
		tipsTextview = (TextView) headView.findViewById(R.id.head_tipsTextView);

		// The header is not attached yet, so it is measured by hand. The measured height drives
		// all later padding math.
		measureView(headView);
		headContentHeight = headView.getMeasuredHeight();
		// A negative top padding equal to the header's height hides it above the list.
		headView.setPadding(0, -1 * headContentHeight, 0, 0);
		headView.invalidate();
		// Goes through the overridden three-argument method, so the header is also recorded in
		// mHeaderViewList.
		addHeaderView(headView, null, false);
		// Passes through the override, so onScrollListener becomes this view. dispatchTouchEvent's
		// synthetic idle call therefore lands in onScrollStateChanged below.
		setOnScrollListener(this);

		popAnimation = AnimationUtils.createPopAnimation();
		popAnimation.setInterpolator(new LinearInterpolator());
		popAnimation.setDuration(250);
		popAnimation.setFillAfter(true);

		reverseAnimation = AnimationUtils.createReverseAnimation();
		reverseAnimation.setInterpolator(new LinearInterpolator());
		reverseAnimation.setDuration(200);
		reverseAnimation.setFillAfter(true);

		// add footerview
		initFooterViewAndListView(context);
		setShowHeader();
		// Starts in DONE, matching the hidden header padding.
		mCurrentState = DONE;
	}

	private void initFooterViewAndListView(Context context) {
		// footerview
		mFooterView = (RelativeLayout) LayoutInflater.from(context).inflate(
				R.layout.pull_down_footer, null);
		mFooterTextView = (TextView) mFooterView
				.findViewById(R.id.pulldown_footer_text);
		mFooterLoadingView = (ProgressBar) mFooterView
				.findViewById(R.id.pulldown_footer_loading);
		mFooterView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Does nothing while a load is running or with no listener. mIsFetchMoreing stays
				// true until loadMoreComplete or loadCompleteMsg clears it.
				if (!mIsFetchMoreing && mOnPullDownListener != null) {
					mIsFetchMoreing = true;
					mFooterTextView.setVisibility(View.INVISIBLE);
					mFooterLoadingView.setVisibility(View.VISIBLE);
					mOnPullDownListener.onMore();
				}
			}

		});
		addFooterView(mFooterView);
	}

	/**
	 * 是否填满屏幕(即可以上滑)
	 * 
	 * @return
	 */
	private boolean isFillScreenItem() {

		int firstItemNo = getFirstVisiblePosition();
		// Counts visible rows minus footers. Example: first 0, last 10, one footer gives 10 rows.
		// With getCount 21 that is 10 < 20, so the content overflows and the method returns true.
		int itemNum = getLastVisiblePosition() - getFooterViewsCount()
				- firstItemNo + 1;

		if (itemNum < getCount() - this.getFooterViewsCount()) {
			return true;
		} else {// 不满屏幕
			return false;
		}
	}

	/**
	 * 手动计算headView的宽高应该为多少
	 * 
	 * @param child
	 */
	private void measureView(final View child) {
		ViewGroup.LayoutParams p = child.getLayoutParams();
		if (p == null) {
			p = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
		}

		int childWidthSpec = getChildMeasureSpec(0, 0, p.width);
		int lpHeight = p.height;
		int childHeightSpec;
		// A positive layout height is measured exactly. Otherwise UNSPECIFIED lets the header
		// report its natural content height.
		if (lpHeight > 0) {
			childHeightSpec = MeasureSpec.makeMeasureSpec(lpHeight,
					MeasureSpec.EXACTLY);
		} else {
			childHeightSpec = MeasureSpec.makeMeasureSpec(0,
					MeasureSpec.UNSPECIFIED);
		}
		child.measure(childWidthSpec, childHeightSpec);

	}

	/**
	 * 拉动刷新完成
	 */
	private void onRefreshComplete() {

		changeHeaderViewByState(DONE);
	}

	/**
	 * 拉动刷新出现错误
	 */
	private void onRefreshMsg(String arg) {

		// Shows the error, then collapses after 2000 ms. refreshComplete skips ERROR, so the
		// message stays for the full delay.
		changeHeaderViewByState(ERROR);

		mHeadErrorContentTxtView.setText(arg);
		// 刷新错误提示2秒后隐藏刷新提示View
		postDelayed(new Runnable() {
			@Override
			public void run() {
				changeHeaderViewByState(DONE);
			}
		}, 2000);
	}

	@Override
	public void addHeaderView(View v) {
		// Routes through the three-argument overload so every header is recorded.
		addHeaderView(v, null, true);
	}

	@Override
	public void addHeaderView(View v, Object data, boolean isSelectable) {
		mHeaderViewList.add(v);
		super.addHeaderView(v, data, isSelectable);
	}

	/**
	 * 派发事件，让被覆盖的onScrollStateChanged生效
	 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// A CANCEL with nonzero coordinates reports SCROLL_STATE_IDLE to the scroll listener. The
		// synthetic CANCELs from the returnTop methods use (0,0), so they are filtered out here.
		if (ev.getAction() == MotionEvent.ACTION_CANCEL
				&& (ev.getX() != 0 || ev.getY() != 0)) {// 过滤一些假事件
			if (onScrollListener != null) {
				onScrollListener.onScrollStateChanged(this, SCROLL_STATE_IDLE);
			}
		}
		return super.dispatchTouchEvent(ev);
	}

	public int getCurrentState() {
		return mCurrentState;
	}

	public boolean isFetchMoreing() {
		return mIsFetchMoreing;
	}

	public boolean isScrollEnd() {
		return isScrollEnd;
	}

	public void loadCompleteMsg(String arg) {
		mIsFetchMoreing = false;

		mFooterView.setVisibility(View.VISIBLE);
		mFooterTextView.setVisibility(View.VISIBLE);
		mFooterLoadingView.setVisibility(View.INVISIBLE);
		// Unlike loadMoreComplete, also forces the footer visible. The message is the caller's own
		// text.
		mFooterTextView.setTextColor(mContext.getResources().getColor(
				R.color.gray));
		mFooterTextView.setText(arg);
	}

	/**
	 * 加载更多完成
	 */
	public void loadMoreComplete() {
		mIsFetchMoreing = false;

		mFooterTextView.setVisibility(View.VISIBLE);
		mFooterLoadingView.setVisibility(View.GONE);
		mFooterTextView.setTextColor(mContext.getResources().getColor(
				R.color.gray));
		mFooterTextView.setText(mContext.getResources().getString(
				R.string.pull_or_click_load_more));
	}

	/**
	 * listView滑动到底部再次拉动执行更多处理
	 */
	public boolean onListViewBottomMore() {
		// Returns true only when a new load was started. It is a no-op while a load is running or
		// with no listener.
		boolean isFlag = false;
		if (!mIsFetchMoreing) {
			if (mOnPullDownListener != null) {
				mIsFetchMoreing = true;
				mOnPullDownListener.onMore();
				isFlag = true;
				setShowFooter();
			}
		}

		return isFlag;
	}

	@Override
	public void onScroll(final AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		this.firstItemIndex = firstVisibleItem;
		// 判断是否滑动到底部
		isScrollEnd = firstVisibleItem + visibleItemCount == totalItemCount;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {

		// A fling or drag ending at the list end starts load-more. onListViewBottomMore ignores
		// repeats.
		if (scrollState == SCROLL_STATE_IDLE && isScrollEnd) {
			onListViewBottomMore();
		}

		if (scrollState == SCROLL_STATE_IDLE && mScrollChangedListener != null) {
			mScrollChangedListener.onChanged();
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Raw screen Y only feeds mLastY. Pull distance uses list-local Y.
		int y = (int) event.getRawY();
		int listviewY = (int) event.getY();
		cancelLongPress();

		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// Records the start only when the header row is first visible.
			if (firstItemIndex == 0 && !isRecored) {
				isRecored = true;
				startY = (int) event.getY();
			}
			mIsOnInterceptTouchEvent = false;
			mLastY = y;
			break;
		case MotionEvent.ACTION_UP:
			// Lifting in PULL_TO_REFRESH collapses the header, while RELEASE_TO_REFRESH starts the
			// refresh. Setting the flag after the call still works, because the animations run in
			// later posted steps before REFRESHING's finish action reads it.
			if (mCurrentState != REFRESHING && mCurrentState != LOADING) {
				if (mCurrentState == PULL_TO_REFRESH) {
					changeHeaderViewByState(DONE);
				} else if (mCurrentState == RELEASE_TO_REFRESH) {
					changeHeaderViewByState(AUTO_FLING);
					mCanRefleashAtTime = true;
				}
			}

			// Clears gesture state for the next touch.
			mIsOnInterceptTouchEvent = false;
			isRecored = false;
			isBack = false;
			break;
		case MotionEvent.ACTION_MOVE:
			if (mIsRefreshable) {
				if (!isRecored && firstItemIndex == 0) {
					isRecored = true;
					startY = listviewY;
				}
				if (mCurrentState == RELEASE_TO_REFRESH) {
					setSelection(0);
					mIsOnInterceptTouchEvent = true;
					// Dragging back under the threshold drops back to pull-to-refresh, so lifting
					// the finger then collapses the header without refreshing.
					if (listviewY - startY <= headContentHeight) {
						changeHeaderViewByState(PULL_TO_REFRESH);
					}
					// Padding is distance/RATIO minus height. Example: height 100 and distance 260
					// give 30, so the header is over-pulled by 30. Returning true keeps the list
					// from scrolling.
					headView.setPadding(0, (listviewY - startY) / RATIO
							- headContentHeight, 0, 0);
					return true;
				} else if (mCurrentState == PULL_TO_REFRESH) {
					setSelection(0);
					isBack = true;
					// Switches at a distance above the height, but padding uses half the distance,
					// so at the switch the header is only half shown. Example: distance 101 gives
					// padding -50.
					if (listviewY - startY > headContentHeight) {
						changeHeaderViewByState(RELEASE_TO_REFRESH);
					}
					mIsOnInterceptTouchEvent = true;
					headView.setPadding(0, -1 * headContentHeight
							+ (listviewY - startY) / RATIO, 0, 0);
					// Turning the event into CANCEL makes ListView drop its own scroll and press
					// tracking while the header is pulled.
					event.setAction(MotionEvent.ACTION_CANCEL);
					return super.onTouchEvent(event);

				} else if (mCurrentState == DONE) {
					// Only a downward drag with position 0 on top enters pull mode. Otherwise DONE
					// re-posts a collapse, which takes 0 ms if the header is already hidden.
					if ((listviewY - startY) > 0 && getFirstVisiblePosition() == 0) {
						changeHeaderViewByState(PULL_TO_REFRESH);
					} else {
						mCurrentState = DONE;
						// 没有向下拉动，头部保持收起
						changeHeaderViewByState(DONE);
					}

				}
			}

			// With no children, super's own result is returned.
			if (getChildCount() == 0)
				return super.onTouchEvent(event);
			break;
		default:
			break;
		}

		mLastY = y;
		// Other events still reach super, but true is returned so this view keeps receiving the
		// gesture.
		super.onTouchEvent(event);
		return true;
	}

	public void refreshComplete() {

		// Collapses after 500 ms unless ERROR is showing, because onRefreshMsg's own timer
		// collapses that state.
		postDelayed(new Runnable() {

			@Override
			public void run() {
				if (mCurrentState != ERROR) {
					onRefreshComplete();
				}
			}
		}, 500);
	}

	public void returnTopByDistance(int distance, int duration) {
		returnTopByDistance(distance, duration, 100);
	}

	/**
	 * 根据滑动距离到达顶部
	 * 
	 * @param distance
	 * @param duration
	 */
	public void returnTopByDistance(int distance, int duration, int afterTime) {
		// A distance of 0 does nothing. Otherwise it scrolls up by distance, then after duration/2
		// sends a synthetic CANCEL and UP at (0,0). The UP runs onTouchEvent's ACTION_UP branch
		// and resets the gesture flags before jumping to 0.
		if (distance != 0) {
			final int headCount = mHeaderViewList.size();
			smoothScrollBy(-distance, duration);

			postDelayed(new Runnable() {

				@Override
				public void run() {
					dispatchTouchEvent(MotionEvent.obtain(
							SystemClock.uptimeMillis(),
							SystemClock.uptimeMillis(),
							MotionEvent.ACTION_CANCEL, 0, 0, 0));
					dispatchTouchEvent(MotionEvent.obtain(
							SystemClock.uptimeMillis(),
							SystemClock.uptimeMillis(), MotionEvent.ACTION_UP,
							0, 0, 0));
					setSelection(0);
				}
			}, duration / 2);

			// A second check runs afterTime later and jumps to 0 again if the first visible data
			// row is still past 0. Example: duration 400 and afterTime 100 give checks at 200 and
			// 300 ms.
			postDelayed(new Runnable() {

				@Override
				public void run() {
					int firstVisibleItem = getFirstVisiblePosition()
							- headCount;

					if (firstVisibleItem - 0 > 0) {
						setSelection(0);
					}
				}
			}, duration / 2 + afterTime);

		}
	}

	public void returnTopByPosition(int position, int duration) {
		returnTopByPosition(position, duration, 100);
	}

	/**
	 * 根据索引滑动到位置
	 * 
	 * @param position
	 * @param duration
	 *            毫秒
	 */
	public void returnTopByPosition(int position, int duration, int afterTime) {
		final int headCount = mHeaderViewList.size();
		int firstVisibleItem = getFirstVisiblePosition() - headCount;
		// Runs when the first visible position is at least headCount - 1. The row difference past
		// position, or 0, is passed to smoothScrollToPosition as the target. Example: headCount 1,
		// first visible 8, position 2 gives 7 - 2 = 5.
		if (firstVisibleItem + 1 >= 0) {
			int distance = 0;
			if (firstVisibleItem > position) {
				distance = firstVisibleItem - position;
			}
			smoothScrollToPosition(distance);

			postDelayed(new Runnable() {

				@Override
				public void run() {
					dispatchTouchEvent(MotionEvent.obtain(
							SystemClock.uptimeMillis(),
							SystemClock.uptimeMillis(),
							MotionEvent.ACTION_CANCEL, 0, 0, 0));
					dispatchTouchEvent(MotionEvent.obtain(
							SystemClock.uptimeMillis(),
							SystemClock.uptimeMillis(), MotionEvent.ACTION_UP,
							0, 0, 0));
					setSelection(0);
				}
			}, duration);

			postDelayed(new Runnable() {

				@Override
				public void run() {
					int firstVisibleItem = getFirstVisiblePosition()
							- headCount;

					if (firstVisibleItem - 0 > 0) {
						setSelection(0);
					}
				}
			}, duration + afterTime);
		}
	}

	public void setHideFooter() {
		mFooterView.setVisibility(View.GONE);
		mFooterTextView.setVisibility(View.INVISIBLE);
		mFooterLoadingView.setVisibility(View.GONE);
		// Besides GONE, a large negative padding collapses the footer row. setShowFooter resets it
		// to 0.
		mFooterView.setPadding(0, -10000, 0, 0);
	}

	public void setHideHeader() {
		// Only stops pull tracking in ACTION_MOVE. Header padding and state are left unchanged.
		mIsRefreshable = false;
	}

	public void setOnPullDownListener(OnPullDownListener listener) {
		this.mOnPullDownListener = listener;
	}

	public void setOnScrollChanged(OnScrollChangedListener l) {
		mScrollChangedListener = l;
	}

	@Override
	public void setOnScrollListener(OnScrollListener l) {
		super.setOnScrollListener(l);
		// The reference is kept for dispatchTouchEvent's idle callback.
		this.onScrollListener = l;
	}

	public void setShowFooter() {
		mFooterView.setVisibility(View.VISIBLE);
		mFooterView.setPadding(0, 0, 0, 0);
		mFooterTextView.setVisibility(View.INVISIBLE);
		mFooterLoadingView.setVisibility(View.VISIBLE);
	}

	public void setShowHeader() {

		mIsRefreshable = true;
	}

	/**
	 * 手动更新到刷新状态
	 */
	public void update2RefreshStatus() {
		// Ignored during REFRESHING or ERROR. It jumps to the top and runs the same path as a
		// release.
		if (mCurrentState != REFRESHING && mCurrentState != ERROR) {
			setSelection(0);
			mCanRefleashAtTime = true;
			changeHeaderViewByState(AUTO_FLING);
		}
	}

	/**
	 * 下拉刷新接口
	 * 
	 * 
	 */
	public interface OnPullDownListener {

		void onMore();

		/**
		 * 刷新
		 */
		void onRefresh();

	}

	public interface OnScrollChangedListener {
		void onChanged();
	}

	/**
	 * A self-reposting runnable that animates headView's top padding from mStartHeight to
	 * mEndHeight. Each frame is queued on headView, and the finish action is posted on the list.
	 */
	private class UpdateSuccessAnimationRunnable implements Runnable {

		int mDuration;

		int mEndHeight;

		Runnable mFinishAction;

		boolean mIsStart;

		int mStartHeight;

		long mStartTime;

		DecelerateInterpolator mInterpolator = new DecelerateInterpolator(1.0f);

		@Override
		public void run() {
			// The clock starts at the first run, not at construction, so queue delay before the
			// first frame is not counted.
			if (mIsStart == false) {
				mStartTime = System.currentTimeMillis();
				mIsStart = true;
			}

			long now = System.currentTimeMillis() - mStartTime;
			if (now < mDuration) {
				float normalizedTime = mInterpolator
						.getInterpolation((float) now / mDuration);
				if (normalizedTime != 0) {
					// Example: start -100, end 0, t 0.5. The decelerate curve gives 0.75, so the
					// result is -100 + 75 = -25.
					int nextHeight = mStartHeight
							- (int) ((mStartHeight - mEndHeight) * normalizedTime);

					headView.setPadding(0, nextHeight, 0, 0);
				}

				headView.post(this);
			} else {
				headView.setPadding(0, mEndHeight, 0, 0);
				if (mFinishAction != null) {
					post(mFinishAction);
				}
			}

		}

		public void setAnimationPosition(int startHeight, int endHeight) {
			mStartHeight = startHeight;
			mEndHeight = endHeight;
			// The duration scales with distance. Example: start -100, end 0, height 100 gives 350
			// ms, and a longer distance is capped at 350 ms.
			mDuration = (UPDATE_SUCCESS_ANIMATION_DURATION
					* (Math.abs(mStartHeight - mEndHeight))) / headContentHeight;
			mDuration = mDuration < UPDATE_SUCCESS_ANIMATION_DURATION ? mDuration
					: UPDATE_SUCCESS_ANIMATION_DURATION;
		}

		public void setFinishAction(Runnable runnable) {
			mFinishAction = runnable;
		}

	}

}
