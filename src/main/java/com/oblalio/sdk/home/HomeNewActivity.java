/*
 * Runs the SDK home screen: a left drawer holds a menu fragment, and each menu click swaps which
 * content fragment is shown in the main frame, updating the top-bar title and, through
 * ActionBarInflater, its bar view. onCreate builds the views, drops leftover fragments, adds the
 * menu fragment, then runs the login, storage and account checks. onNewIntent replaces the intent
 * and repeats the push, login and storage steps. Back on the home item can offer a return to the
 * game; on any other item it selects home again. User actions are recorded as numeric codes
 * through UserOperationDao.
 */
package com.oblalio.sdk.home;

import android.app.Activity;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.InsetDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewCompat;
import android.support.v4.widget.DrawerLayout;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.oblalio.sdk.R;
import com.oblalio.sdk.account.SwitchAccountDialogFragment;
import com.oblalio.sdk.activity.BaseFragmentActivity;
import com.oblalio.sdk.db.dao.UserOperationDao;
import com.oblalio.sdk.dialog.CustomDialog;
import com.oblalio.sdk.fragment.BaseFragment;
import com.oblalio.sdk.helper.DisableHelper;
import com.oblalio.sdk.helper.EnterActivityHelper;
import com.oblalio.sdk.helper.FileHelper;
import com.oblalio.sdk.helper.PhoneHelper;
import com.oblalio.sdk.helper.UserHelper;
import com.oblalio.sdk.notify.NotifyBean;
import com.oblalio.sdk.utils.LLog;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

public class HomeNewActivity extends BaseFragmentActivity implements MenuLeftFragment.IMenuListener, 
SwitchAccountDialogFragment.OnSwtichAccountButtonClick{

	private static final String					TAG														 = HomeNewActivity.class
																												 .getSimpleName();
	private MenuLeftFragment					menuFragment;
	private DrawerLayout						mDrawerLayout;
	private TextView							mTopTitle;
	private ImageView							mTopImgCommMenu;
	private View								mTopLeftView;
	/**
	 * Each fragment added by initFragment or onMenuItemClick is appended here.
	 */
	private List<Fragment>						adds	 												 = new ArrayList<Fragment>();
	/**
	 * Content fragment now shown in the main frame; null until the first menu click, and hidden
	 * before another fragment is shown.
	 */
	private BaseMenuFragment					currentFragment;
	/**
	 * Type of the selected menu item; null at first, and compared by onBackPressed and
	 * onMenuItemClick to choose between switching screens and just closing the drawer.
	 */
	private MenuLeftFragment.MenuType			currentMenuType;

	/**
	 * Fraction of the icon width the toggle glyph shifts when the drawer is fully open; a 90 px
	 * icon shifts 30 px at position 1.
	 */
	private final static float					TOGGLE_DRAWABLE_OFFSET									 = (1 / 3f);

	/**
	 * Wraps the top-bar menu icon; its position runs from 0 (closed) to 1 (open) and follows the
	 * drawer.
	 */
	private SlideDrawable						mSlider;
	private ActionBarInflater					barInflater;

	private SwitchAccountDialogFragment			accountSwitchDialog = new SwitchAccountDialogFragment();
	
	/**
	 * Null until onCreate has built the inflater.
	 */
	public ActionBarInflater getActionBarInflater(){
		
		return barInflater;
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The menu fragment is created in onCreate but added by a scheduled transaction, so its
		// lifecycle calls are forwarded only once it is attached.
		if (menuFragment != null && menuFragment.isAdded()) {
			menuFragment.onResume();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (menuFragment != null && menuFragment.isAdded()) {
			menuFragment.onPause();
		}
	}

	@Override
	public void onBackPressed() {
		if (currentMenuType == MenuLeftFragment.MenuType.MENU_HOME) {
			// A missing push extra reads as -1, so the dialog with id 0 appears only when the
			// activity came from a positive push value and the back-to-game switch is not
			// disabled.
			if (getIntent().getIntExtra("com.oblalio.sdk.PUSH", -1) > 0 && !DisableHelper.isDisabled(this, "DISABLE_BACK_TO_GAME")) {
				showDialog(0);
			} else {
				super.onBackPressed();
			}
		} else {
			if (menuFragment != null) {
				menuFragment.currentItem(MenuLeftFragment.MenuType.MENU_HOME);
			}
		}

		
		// Recorded on every back press, whichever branch ran.
		UserOperationDao.save2DBEX(getApplicationContext(), 1008);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.weme_home_activity);

		statUserOperation(getIntent().getExtras());
		barInflater = new ActionBarInflater( (RelativeLayout) findViewById(R.id.weme_home_top_bar_layout));

		initView();

		// Must run before initFragment, otherwise the new menu fragment would be removed along
		// with fragments restored from saved state.
		cleasHistoryFragment();

		initFragment();

		checkLogin();

		checkAvailableSize();
		
		checkWemeAccount();

		// FLAG_NEEDS_MENU_KEY is not public on every API level, so it is looked up reflectively
		try {
			Window window = getWindow();
			Field field = WindowManager.LayoutParams.class.getField("FLAG_NEEDS_MENU_KEY");
			// The flag is a static field, so getInt takes null as the instance.
			window.addFlags(field.getInt(null));
		} catch (NoSuchFieldException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		}

		UserOperationDao.save2DBEX(getApplicationContext(), 101);
	}
	
	/**
	 * Runs only when the launch intent carries KEY_SHOW true: a stored account gets the switch
	 * dialog, otherwise the register/login screen opens in mode 0.
	 */
	private synchronized void checkWemeAccount() {
		
		boolean show = getIntent().getBooleanExtra("com.oblalio.sdk.KEY_SHOW", false);
		if(show){
			if (!TextUtils.isEmpty(UserHelper.getWemeAccount(this))) {

					accountSwitchDialog.show(getSupportFragmentManager(),accountSwitchDialog.toString());

			} else {
				EnterActivityHelper.openRegisterAndLginActivity(this, 0, false);
			}
		}
	
	}

	/**
	 * Bundle.getInt gives 0 when the push key is absent, so such a bundle records 0; a null bundle
	 * records nothing.
	 */
	private void statUserOperation(Bundle blunde) {
		if (blunde != null) {
			int push_flag = blunde.getInt("com.oblalio.sdk.PUSH");
			UserOperationDao.save2DBEX(getApplicationContext(), push_flag);
		}

	}

	/**
	 * Removes every non-null fragment the support manager holds in one transaction. getMethod
	 * never returns null, so ifHave becomes true whenever the runtime class has a public
	 * getFragments; otherwise the exception leaves it false and nothing is removed.
	 */
	private void cleasHistoryFragment() {
		boolean ifHave = false;
		Class<FragmentManager> clazz = (Class<FragmentManager>) getSupportFragmentManager().getClass();
		try {
			ifHave = clazz.getMethod("getFragments") != null ? true : false;
		} catch (NoSuchMethodException e) {
			e.printStackTrace();
		}

		if (ifHave) {
			List<Fragment> list = getSupportFragmentManager().getFragments();
			if (list != null && list.size() > 0) {
				FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
				boolean isHave = false;
				for (Fragment fragment : list) {
					if (fragment != null) {
						isHave = true;
						ft.remove(fragment);
					}
				}
				// Commits only if at least one fragment was removed.
				if (isHave) {
					ft.commitAllowingStateLoss();
				}
			}
		}

	}

	@Override
	protected void onNewIntent(final Intent intent) {
		super.onNewIntent(intent);
		// Later getIntent calls in onBackPressed, backToGame and the deferred initData must see
		// the new extras.
		setIntent(intent);

		statUserOperation(intent.getExtras());

		// Content fragments are tagged with their simple class name in onMenuItemClick, which
		// makes this lookup work.
		Fragment f = getSupportFragmentManager().findFragmentByTag(HomeFragment.class.getSimpleName());
		if (f != null && f instanceof HomeFragment) {
			((HomeFragment) f).setCurrentTab(getIntent().getIntExtra(".KEY_PAGE_INDEX", 0));
		}

		checkLogin();

		checkAvailableSize();

		// initData needs the attached menu fragment, so if it is not yet added the notification
		// handling waits for its view.
		if (menuFragment.isAdded()) {
			initData(intent);
		} else {
			menuFragment.setOnViewCureatedListener(new BaseFragment.IViewCreateListener() {
				@Override
				public void onBarViewCreated() {
					initData(intent);
				}
			});
		}

	}

	/**
	 * Only notify types 10001, 10002 and 10003 open the message manager; a missing bean or any
	 * other type does nothing.
	 */
	private void initData(Intent mIntent) {
		NotifyBean mBean = (NotifyBean) mIntent.getSerializableExtra("notify");
		if (mBean != null) {
			String type = mBean.getNotifyType();
			if (!"10004".equals(type)) {
				if ("10001".equals(type) || "10002".equals(type) || "10003".equals(type)) {
					EnterActivityHelper.startMessageManagerNew(this, false);
				}
			}
		}
	}

	private void initFragment() {
		menuFragment = new MenuLeftFragment();
		menuFragment.setMenuListener(this);
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		// A freshly created fragment is never added yet, so this branch always runs here.
		if (!menuFragment.isAdded()) {
			ft.add(R.id.weme_id_slidingmenu_left_frame, menuFragment);
			adds.add(menuFragment);
			ft.commitAllowingStateLoss();
		}

		// Registered after the commit, which is only scheduled, so it is in place before the menu
		// view is created.
		menuFragment.setOnViewCureatedListener(new BaseFragment.IViewCreateListener() {
			@Override
			public void onBarViewCreated() {
				initData(getIntent());
			}
		});
	}

	private void initView() {
		mDrawerLayout = (DrawerLayout) findViewById(R.id.weme_id_drawer_layout);
		mTopImgCommMenu = (ImageView) findViewById(R.id.weme_home_top_bar_img_home);

		mDrawerLayout.setDrawerListener(new DrawerLayout.DrawerListener() {
			@Override
			public void onDrawerStateChanged(int newState) {

			}

			@Override
			public void onDrawerSlide(View drawerView, float slideOffset) {
				// The glyph moves only in the second half of a motion. Opening from 0: at 0.3 it
				// stays min(0, 0.6) = 0, at 0.75 it becomes max(0, 0.5) = 0.5. Closing from 1: at
				// 0.75 it stays max(1, 0.5) = 1, at 0.3 it drops to min(1, 0.6) = 0.6.
				float glyphOffset = mSlider.getPosition();
				if (slideOffset > 0.5f) {
					glyphOffset = Math.max(glyphOffset, Math.max(0.f, slideOffset - 0.5f) * 2);
				} else {
					glyphOffset = Math.min(glyphOffset, slideOffset * 2);
				}
				mSlider.setPosition(glyphOffset);
			}

			@Override
			public void onDrawerOpened(View drawerView) {
				PhoneHelper.inputMethodHide(HomeNewActivity.this);
				mSlider.setPosition(1);
				menuFragment.setOpenLeftMenu(true);
			}

			@Override
			public void onDrawerClosed(View drawerView) {
				mSlider.setPosition(0);
				currentFragment.onClosed();
				menuFragment.setOpenLeftMenu(false);
			}
		});

		mTopTitle = (TextView) findViewById(R.id.weme_id_home_top_bar_tv_title);

		mTopLeftView = findViewById(R.id.weme_home_top_bar_left_layout);
		mTopLeftView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Any tap on the left area of the top bar toggles the drawer and records code
				// 1001.
				openOrCloseDrawer();
				UserOperationDao.save2DBEX(getApplicationContext(), 1001);
			}
		});

		Drawable mDrawable = getResources().getDrawable(R.drawable.weme_home_top_navigation);
		mSlider = new SlideDrawable(mDrawable);
		mSlider.setOffset(TOGGLE_DRAWABLE_OFFSET);
		mTopImgCommMenu.setImageDrawable(mSlider);
	}

	private void openOrCloseDrawer() {
		// isDrawerVisible is also true for a partly open drawer, so a half-open drawer gets
		// closed.
		if (mDrawerLayout.isDrawerVisible(Gravity.START)) {
			mDrawerLayout.closeDrawer(Gravity.START);
		} else {
			mDrawerLayout.openDrawer(Gravity.START);
		}
	}

	/**
	 * Moves only toward the requested state; does nothing if the drawer is already there.
	 */
	private void openOrCloseDrawer(boolean isOpen) {

		if (!isOpen && mDrawerLayout.isDrawerVisible(Gravity.START)) {
			mDrawerLayout.closeDrawer(Gravity.START);
		} else if (isOpen && !mDrawerLayout.isDrawerVisible(Gravity.START)) {
			mDrawerLayout.openDrawer(Gravity.START);
		}

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		NotificationManager nm = (NotificationManager) getSystemService(Activity.NOTIFICATION_SERVICE);
		// Clears every notification this app has posted when the home screen is destroyed.
		nm.cancelAll();
	}
	

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean handled = false;
		// The superclass runs first for every key; true is returned only for the menu and back
		// keys.
		super.onKeyDown(keyCode, event);

		if (keyCode == KeyEvent.KEYCODE_MENU) {
			openOrCloseDrawer();
			handled = true;
		} else if (keyCode == KeyEvent.KEYCODE_BACK) {
			handled = true;
		}
		return handled;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Results go to both the shown content fragment and the menu fragment.
		if (currentFragment != null) {
			currentFragment.onActivityResult(requestCode, resultCode, data);
		}

		if (menuFragment != null) {
			menuFragment.onActivityResult(requestCode, resultCode, data);
		}

	}

	@Override
	public void onMenuItemClick(MenuBean item) {

		// Selecting the item already shown only closes the drawer.
		if (currentMenuType == item.getType()) {
			openOrCloseDrawer(false);
		} else {
			String title = item.getName();
			if (item.getType() == MenuLeftFragment.MenuType.MENU_HOME) {
				// The home item is titled with the game name instead of its menu name.
				title = UserHelper.getGameName(getApplicationContext());
			}
			mTopTitle.setText(title);
			BaseMenuFragment fragment = item.getBindFragment();
			FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
			if (currentFragment != null) {
				ft.hide(currentFragment);
			}

			// A newly added fragment has no bar view yet, so closing the drawer and swapping the
			// bar wait for its view; an already added one is handled at once.
			if (!fragment.isAdded()) {
				ft.add(R.id.weme_id_slidingmenu_home_activity_frame, fragment, fragment.getClass().getSimpleName());
				adds.add(fragment);
				final BaseMenuFragment f=fragment;
				fragment.setOnViewCureatedListener(new BaseFragment.IViewCreateListener() {

					@Override
					public void onBarViewCreated() {
						openOrCloseDrawer(false);
						barInflater.replaceBar(f);
					}
				});
				
				ft.show(fragment);
				ft.commitAllowingStateLoss();

			} else {
				ft.show(fragment);
				ft.commitAllowingStateLoss();
				openOrCloseDrawer(false);
				barInflater.replaceBar(fragment);
				
			}

			// Updated right away, before any deferred bar callback runs.
			currentFragment = fragment;
			currentMenuType = item.getType();

		}
	}

	@Override
	public void onHasNewChanged(boolean hasNew) {

		if (hasNew) {
			findViewById(R.id.weme_home_tips_img).setVisibility(View.VISIBLE);
		} else {
			findViewById(R.id.weme_home_tips_img).setVisibility(View.GONE);
		}
	}

	/**
	 * Zero-inset wrapper that shifts the icon sideways by offset × width × position, mirrored for
	 * right-to-left layouts.
	 */
	private class SlideDrawable extends InsetDrawable implements Drawable.Callback {

		/**
		 * API levels above 18 mirror drawables on their own; older ones need the manual flip in
		 * draw.
		 */
		private final boolean	mHasMirroring	= Build.VERSION.SDK_INT > 18;
		private float			mPosition;
		private final Rect		mTmpRect		= new Rect();

		private float			mOffset;

		private SlideDrawable(Drawable wrapped) {
			super(wrapped, 0);
		}

		public void setPosition(float position) {
			mPosition = position;
			invalidateSelf();
		}

		public float getPosition() {
			return mPosition;
		}

		public void setOffset(float offset) {
			mOffset = offset;
			invalidateSelf();
		}

		@Override
		public void draw(Canvas canvas) {

			copyBounds(mTmpRect);
			// Save and restore keep the translate and scale from leaking into other drawing on the
			// same canvas.
			canvas.save();

			boolean isLayoutRTL = false;

			isLayoutRTL = ViewCompat.getLayoutDirection(getWindow().getDecorView()) == ViewCompat.LAYOUT_DIRECTION_RTL;
			final int flipRtl = isLayoutRTL ? -1 : 1;
			final int width = mTmpRect.width();

			// Example: width 90, offset 1/3, position 0.5 gives a shift of -15 px left-to-right,
			// or +15 px right-to-left.
			canvas.translate(-mOffset * width * mPosition * flipRtl, 0);

			if (isLayoutRTL && !mHasMirroring) {
				// Translating by the width and then scaling x by -1 mirrors the icon within its
				// own bounds.
				canvas.translate(width, 0);
				canvas.scale(-1, 1);
			}

			super.draw(canvas);
			canvas.restore();
		}
	}

	@Override
	@Deprecated
	protected Dialog onCreateDialog(int id) {
		// DIALOG_CHECK_LOGIN is left to the superclass; any other id builds the back-to-game
		// dialog, where cancel exits and OK returns to the game.
		if (id == DIALOG_CHECK_LOGIN) return super.onCreateDialog(id);
		CustomDialog.Builder builder = new CustomDialog.Builder(this);
		builder.setMessage("回到游戏？").setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				exitSDK();
			}
		}).setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				backToGameEx();

			}
		});
		return builder.create();
	}

	private void exitSDK() {
		UserOperationDao.save2DBEX(getApplicationContext(), 1013);
		finish();
	}

	/**
	 * Finishes, then starts the host app's launch intent; REORDER_TO_FRONT brings an existing
	 * instance of that activity forward instead of creating a new one.
	 */
	private void backToGameEx() {
		UserOperationDao.save2DBEX(getApplicationContext(), 1012);
		finish();
		Intent intent = getPackageManager().getLaunchIntentForPackage(getPackageName());
		intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
		startActivity(intent);
	}

	/**
	 * Applies the same push and disable check as onBackPressed, logging both values first.
	 */
	public void backToGame() {
		UserOperationDao.save2DBEX(getApplicationContext(), 1007);

		LLog.i(TAG, getIntent().getIntExtra("com.oblalio.sdk.PUSH", -1)
				+ ":"
				+ DisableHelper.isDisabled(this, "DISABLE_BACK_TO_GAME"));

		if (getIntent().getIntExtra("com.oblalio.sdk.PUSH", -1) > 0 && !DisableHelper.isDisabled(this, "DISABLE_BACK_TO_GAME")) {
			showDialog(0);
		} else {
			finish();
		}
	}

	private void checkAvailableSize() {

		// A failed storage check shows a dialog that closes this screen.
		boolean isOk = FileHelper.checkSDcardSizeIsOk();
		if (!isOk) {
			showNoAvailableSizeDialog();
		}
	}
	
	private void showNoAvailableSizeDialog(){

		CustomDialog mCustomDialog = new CustomDialog.Builder(this).setTitle("手机剩余存储空间不足").setMessage("手机剩余存储空间不足，继续使用可能造成聊天记录等重要数据丢失。建议你卸载不常用软件后再尝试。")
				.setPositiveButton("确认", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				}).create();

		// Any dismissal, by the button or by back, finishes the activity; touches outside the
		// dialog do not cancel it.
		mCustomDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

			@Override
			public void onDismiss(DialogInterface dialog) {
				finish();
			}
		});
		mCustomDialog.setCanceledOnTouchOutside(false);
		mCustomDialog.show();
	}

	@Override
	protected int getIconImageViewId() {
		return R.id.weme_home_top_bar_img_app_icon;
	}

	@Override
	protected boolean isCheckNetwork() {
		return true;
	}

	@Override
	public void onSwitchButtonClick(View v) {
		// Opens the register/login screen in mode 2.
		EnterActivityHelper.openRegisterAndLginActivity(this, 2, false);
	}

	@Override
	public void onOkButtonClick(View v) {
		
	}

}
