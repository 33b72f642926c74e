/*
 * Builds a paged emoji picker inside the activity's existing layout. It is a ViewPager of 7-by-4
 * grids, each page holding up to 27 emojis plus a delete cell, with a row of page dots beneath.
 * The constructor sizes the panel and runs initLayout, which computes square cell sizes, builds
 * one grid per page, sets the pager adapter, and creates and highlights the dots. setmHeight
 * clears the cell width so that the same work runs again for a new height. Tapping an emoji
 * inserts its text at the cursor and re-renders the input field. show and hide toggle the panel's
 * visibility and report the change to the status listener, and recycle removes the global-layout
 * listener that the constructor registers.
 */
package com.oblalio.sdk.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.v4.view.ViewPager;
import android.text.SpannableString;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.oblalio.sdk.R;
import com.oblalio.sdk.adapter.SmileImageAdapter;
import com.oblalio.sdk.adapter.Weme_PagerAdapter;
import com.oblalio.sdk.comm.SmallEmotionDefine;
import com.oblalio.sdk.comm.SmallEmotionUtils;
import com.oblalio.sdk.helper.PhoneHelper;
import com.oblalio.sdk.helper.WindowHelper;
import com.oblalio.sdk.utils.LLog;

import java.util.ArrayList;

/**
 * 表情控件：
 * 
 */
public class Weme_ExpressionView {
	private final int mColumn = 7;// 表情的列数
	private final int mRow = 4;// 表情的行数
	private int mHorSpace = 0;// 横向间距
	private int mVerSpace = 0;// 纵向间距
	/**
	 * 7 columns times 4 rows gives 28 cells per page.
	 */
	private final int mItemPerPage = mColumn * (mRow);// 每页表情数
	/**
	 * One cell per page is reserved for the delete button, leaving 27 emojis. This value is also
	 * the stride that maps a page index and cell position back into the global emoji arrays.
	 */
	private final int mSmilePerPage = mItemPerPage - 1;// 每页表情数(除去删除按钮)
	/**
	 * Zero means the sizes are not yet computed, and initLayout only does its work while this is
	 * zero.
	 */
	private int mItemW = 0;// 图标宽
	private int mItemH = 0;// 图标高

	/**
	 * 当前聊天输入框
	 */
	private EditText mInputEditText;

	/**
	 * 表情底部的状态栏
	 */
	private LinearLayout point;
	// 页数
	private int mPages = 0;

	private Activity activity;
	/**
	 * 表情界面的父布局
	 */
	private LinearLayout lyParentLayout;
	/**
	 * 表情界面的多界面容器
	 */
	private ViewPager mPager;
	/**
	 * 表情删除按钮的单击事件
	 */
	private View.OnClickListener mDeleteClickListener;
	/**
	 * 表情状态栏的父布局
	 */
	private View vRootView;
	/**
	 * 整个父布局的原始高
	 */
	private int mRootViewOrgHeight = 0;

	/**
	 * 表情被打开状态时改变监听器
	 */
	public interface OnExpressionStatusChangeListener {
		/**
		 * 表情模块状态改变的回掉
		 * 
		 * @param isOpen
		 *            是否被打开
		 */
		void onChange(boolean isOpen);

		/**
		 * 输入管理器打开与隐藏时回调
		 * 
		 * @param isOpen
		 *            是否被打开
		 */
		void onInputManagerChange(boolean isOpen);
	}

	/**
	 * 表情改变监听器
	 */
	private OnExpressionStatusChangeListener mOnExpressionStatusChangeListener;

	/**
	 * 设置表情状态监听器
	 * 
	 * @param listener
	 */
	public void setOnExpressionStatusChangeListener(OnExpressionStatusChangeListener listener) {
		mOnExpressionStatusChangeListener = listener;
	}

	/**
	 * 表情模块的构造函数
	 * 
	 * @param activity
	 *            上下文
	 * @param inputEdit
	 *            输入框
	 * @param rootView
	 *            表情状态栏父布局
	 */
	public Weme_ExpressionView(Activity activity, EditText inputEdit, View rootView) {
		// Passing 0 as the height makes the four-argument constructor fall back to its 270dp
		// default.
		this(activity, inputEdit, rootView, 0);
	};

	/**
	 * Records the root view's measured height on the first layout pass that finds the stored value
	 * still 0; later passes leave it unchanged.
	 */
	private ViewTreeObserver.OnGlobalLayoutListener mOnGlobalLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {

		@Override
		public void onGlobalLayout() {
			if (mRootViewOrgHeight == 0) {
				mRootViewOrgHeight = vRootView.getMeasuredHeight();
			}
		}
	};

	/**
	 * 回收
	 */
	@SuppressLint("NewApi")
	public void recycle() {
		// Removes the listener added by the constructor, using the newer method name only when the
		// API level is exactly 16 and the older one otherwise.
		if (Build.VERSION.SDK_INT == 16) {
			lyParentLayout.getViewTreeObserver().removeOnGlobalLayoutListener(mOnGlobalLayoutListener);
		} else {
			lyParentLayout.getViewTreeObserver().removeGlobalOnLayoutListener(mOnGlobalLayoutListener);
		}
	}

	/**
	 * 表情模块的构造函数
	 * 
	 * @param activity
	 *            上下文
	 * @param inputEdit
	 *            输入框
	 * @param rootView
	 *            表情状态栏父布局
	 * @param height
	 *            初始化的高度
	 */
	public Weme_ExpressionView(Activity activity, EditText inputEdit, View rootView, int height) {
		this.activity = activity;
		// The panel and pager are looked up in the activity's view tree, so the activity's content
		// view must already contain these ids.
		lyParentLayout = (LinearLayout) activity.findViewById(R.id.weme_ll_emotion_item_layout);
		mPager = (ViewPager) activity.findViewById(R.id.weme_vp_emotion_area_item);
		mInputEditText = inputEdit;

		// A height of 0 makes the panel start at 270dp. setmHeight changes it later.
		mHeight = height;
		if (mHeight == 0) {
			mHeight = PhoneHelper.screenDpToPx(activity, 270);
		}
		// initLayout runs before vRootView is assigned, and the global-layout listener that reads
		// vRootView is registered only afterwards.
		initLayout(mHeight);
		vRootView = rootView;
		ViewTreeObserver observer = lyParentLayout.getViewTreeObserver();
		observer.addOnGlobalLayoutListener(mOnGlobalLayoutListener);
	}

	/**
	 * 初始化整个窗体
	 * 
	 * @param height
	 *            整个表情界面的高
	 */
	private void initLayout(int height) {
		// Guards the build so it runs once; setmHeight resets mItemW to 0 to force a rebuild.
		if (mItemW == 0) {
			DisplayMetrics dm = activity.getResources().getDisplayMetrics();
			int activityWidth = dm.widthPixels;// 界面宽度
			// 设置界面高宽
			if (height > 0) {
				// A height of 0 or less keeps the panel's existing layout params.
				lyParentLayout.setLayoutParams(new LinearLayout.LayoutParams(activityWidth, height));
			}

			int itemWidth = activityWidth - mPager.getPaddingLeft() - mPager.getPaddingRight();
			// The usable pager width is split into 7 columns, minus 8dp per cell. For example,
			// 1080px with no pager padding at 3x density gives 1080/7 = 154, minus 24 = 130.
			mItemW = itemWidth / mColumn - PhoneHelper.screenDpToPx(activity, 8);

			// 24dp is taken off before the height is split into 4 rows. For example, 270dp at 3x
			// is 810px, minus 72 = 738, and 738/4 = 184 (integer division), minus 24 = 160.
			int itemHeight = height - mPager.getPaddingTop() - mPager.getPaddingBottom() - PhoneHelper.screenDpToPx(activity, 24);
			mItemH = (int) Math.ceil(itemHeight / mRow) - PhoneHelper.screenDpToPx(activity, 8);

			// Cells are made square using the smaller side, and the leftover on the larger side
			// becomes grid spacing. With 130 wide and 160 high, cells become 130x130 with 30px
			// vertical spacing.
			if (mItemW < mItemH) {
				mHorSpace = 0;
				mVerSpace = mItemH - mItemW;
				mItemH = mItemW;
			} else {
				mVerSpace = 0;
				mHorSpace = mItemW - mItemH;
				mItemW = mItemH;
			}

			// The grids must be built before initDotLayout, because createListView sets mPages,
			// which decides how many dots are created.
			ArrayList<View> viewList = createListView();
			initPager(viewList); // 初始化pager界面
			initDotLayout();
			// Highlights the first dot to match the pager's first page.
			loadImageDot(0);
		}
	}

	/**
	 * 设置表情删除按钮的单击事件
	 * 
	 * @param clickListener
	 *            需要监听的单击事件
	 */
	public void setDeleteOnClickListener(View.OnClickListener clickListener) {
		mDeleteClickListener = clickListener;
	}

	/**
	 * 表情界面是否显示
	 * 
	 * @return 如果界面显示了返回ture，否则返回false
	 */
	public boolean isShow() {
		return this.lyParentLayout.getVisibility() == View.VISIBLE;
	}

	/**
	 * 表情显示控件
	 */
	public void show() {
		// When the emoji download check fails, a tip is shown and the panel stays closed.
		if (false == SmallEmotionUtils.downloadSuccess(activity)) {
			WindowHelper.showTips(activity, "\u8868\u60c5\u4e0b\u8f7d\u5931\u8d25\uff0c\u65e0\u6cd5\u4f7f\u7528\u8868\u60c5");
			return;
		}

		// Skipped when already visible, so the pre-draw listener is not added again and
		// onChange(true) is not reported twice.
		if (isShow()) {
			return;
		}

		// Delays the open callback until just before the panel's next draw after it becomes
		// visible; the listener removes itself after firing once.
		lyParentLayout.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
			boolean hasDraw = false;

			@Override
			public boolean onPreDraw() {

				if (hasDraw == false) {
					if (mOnExpressionStatusChangeListener != null) {
						mOnExpressionStatusChangeListener.onChange(true);
					}
					hasDraw = true;
					lyParentLayout.getViewTreeObserver().removeOnPreDrawListener(this);
				}
				// Returns true so that the draw goes ahead.
				return hasDraw;
			}
		});

		this.lyParentLayout.setVisibility(View.VISIBLE);
	}

	/**
	 * 隐藏表情状态布局
	 */
	public void hide() {
		// Only a visible panel is hidden and reported, so onChange(false) is not sent for a panel
		// that is already gone.
		if (isShow()) {
			if (this.lyParentLayout.getVisibility() == View.VISIBLE) {
				this.lyParentLayout.setVisibility(View.GONE);
			}
			LLog.v("bug", "msg");
			if (mOnExpressionStatusChangeListener != null) {
				mOnExpressionStatusChangeListener.onChange(false);
			}
		}
	}

	// 表情界面
	private ArrayList<View> createListView() {
		// The page count rounds up: for example, 100 emojis / 27 per page = 3.7, giving 4 pages.
		mPages = (int) Math.ceil((float) SmallEmotionDefine.mSmileyTextToId.size() / (float) mSmilePerPage);
		ArrayList<View> pagers = new ArrayList<View>();

		for (int i = 0; i < mPages; i++) {
			GridView child = createGridView(i, mInputEditText);
			child.setHorizontalSpacing(mHorSpace);
			child.setVerticalSpacing(mVerSpace);
			child.setNumColumns(mColumn);
			pagers.add(child);
		}

		return pagers;
	}

	private void initPager(ArrayList<View> viewList) {
		Weme_PagerAdapter pagerAdapter = new Weme_PagerAdapter(activity, viewList);
		mPager.setAdapter(pagerAdapter);
		// Keeps the dots in step with the selected page.
		mPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				loadImageDot(position);
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}

			@Override
			public void onPageScrollStateChanged(int arg0) {
			}
		});
		mPager.setCurrentItem(0);
	}

	/**
	 * Shows the "disable" image on the dot at position and the normal image on all the others. A
	 * position with no matching dot leaves every dot normal.
	 */
	public void loadImageDot(int position) {
		for (int i = 0; i < point.getChildCount(); i++) {
			if (i == position) {
				((ImageView) point.getChildAt(i)).setImageResource(R.drawable.weme_common_img_pagedot_disable);
			} else {
				((ImageView) point.getChildAt(i)).setImageResource(R.drawable.weme_common_img_pagedot_normal);
			}
		}
	}

	/**
	 * Rebuilds the dot row from scratch with one dot per page. Each dot is square, sized to the
	 * normal dot drawable's intrinsic width, with a third of that width as its left and right
	 * margin.
	 */
	private void initDotLayout() {
		point = (LinearLayout) activity.findViewById(R.id.weme_ll_emotion_img_spls_status);
		point.removeAllViews();
		// 根据图片的大小设置底部dot的大小
		Drawable dotBackgroud = activity.getResources().getDrawable(R.drawable.weme_common_img_pagedot_normal);
		int width = dotBackgroud.getIntrinsicWidth(); // 该控件的固有宽度，如果有的话
		ImageView[] imageDots = new ImageView[mPages];
		for (int i = 0; i < mPages; i++) {
			imageDots[i] = new ImageView(activity);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(width, width);
			int margin = width / 3;
			params.setMargins(margin, 0, margin, 0);
			imageDots[i].setLayoutParams(params);
			point.addView(imageDots[i]); // 添加显示到客户端界面中
		}
	}

	/**
	 * Builds one page from its slice of emoji resource names plus a trailing delete cell. Its
	 * click handler maps a cell back to its global index.
	 */
	private GridView createGridView(final int index, final EditText edit) {
		GridView child = new GridView(activity);

		// 删除按钮的位置数量；
		int nInserSize = 1;

		// 每页显示mSmilePerPage个表情
		int nEmotionArraySize = mSmilePerPage;
		// On the last page a full page would overrun the array, so the count is the remainder. For
		// example, with 100 names and index 3, 4*27 = 108 > 100, so 100 % 27 = 19 emojis.
		if ((index + 1) * nEmotionArraySize > SmallEmotionDefine.samllResId.length) {
			nEmotionArraySize = SmallEmotionDefine.samllResId.length % nEmotionArraySize;
		}

		String[] arrayPageEmotion = new String[nEmotionArraySize + nInserSize];// 每一页里面表情对应的资源ID
		for (int i = 0; i < nEmotionArraySize; i++) {
			// The page index times 27 plus the offset gives the global emoji index.
			arrayPageEmotion[i] = SmallEmotionDefine.samllResId[index * mSmilePerPage + i];
		}
		// 最后一个位置为删除按钮
		arrayPageEmotion[nEmotionArraySize] = "weme_emotion_clear";

		SmileImageAdapter emotionAdapter = new SmileImageAdapter(activity, arrayPageEmotion);
		emotionAdapter.setItemWH(mItemW, mItemH);
		child.setAdapter(emotionAdapter);
		child.setSelector(R.drawable.weme_comm_expression_btn_selector);

		child.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long arg3) {

				// Every cell except the last is an emoji; the last cell goes to the delete
				// listener if one is set.
				if (position < ((Adapter) parent.getAdapter()).getCount() - 1) {
					// The text code is read from smallTxt at the same global index as the resource
					// name, so the two arrays must stay aligned.
					String sEmotionTxt = SmallEmotionDefine.smallTxt[index * mSmilePerPage + position];
					StringBuffer sb = new StringBuffer(edit.getText().toString());
					// Inserts at the selection end, then re-parses the whole text so that codes
					// matching \[\S*?\] become images. This replaces the field's text and moves
					// the cursor to the end.
					int iCursorEnd = edit.getSelectionEnd();

					sb.insert(iCursorEnd, sEmotionTxt);
					SpannableString spannableString = SmallEmotionDefine.getExpressionString(activity, sb.toString(), "\\[\\S*?\\]");
					edit.setText(spannableString);
					edit.setSelection(edit.getText().length());
				} else if (mDeleteClickListener != null) {
					mDeleteClickListener.onClick(view);
				}
			}
		});
		return child;
	}

	/**
	 * 窗体的高
	 */
	private int mHeight;

	/**
	 * Stores the new height and clears the cell width so that initLayout recomputes the sizes and
	 * rebuilds the pages and dots.
	 */
	public void setmHeight(int mHeight) {
		this.mHeight = mHeight;
		mItemW = 0;
		initLayout(mHeight);
	}
}
