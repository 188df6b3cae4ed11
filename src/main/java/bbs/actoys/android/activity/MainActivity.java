/*
 * Single host screen that swaps BaseFragment pages in one frame layout and drives navigation
 * through notification center events. It keeps its own list of pushed fragments beside the
 * fragment back stack and treats the last list entry as the visible page, so every push or pop
 * must change both. The footer tabs, push messages and other screens post "add fragment", "login",
 * "go back", "go home" and "logout" events. Those navigation listeners are registered only between
 * onResume and onPause. The loading and footer listeners stay registered from onCreate to
 * onDestroy. A page that needs an account is parked until "login success" arrives and is then
 * shown.
 */
package bbs.actoys.android.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import bbs.actoys.android.R;
import bbs.actoys.android.api.request.user.LoginRequest;
import bbs.actoys.android.api.response.APIResponseHandler;
import bbs.actoys.android.api.response.user.UserResponse;
import bbs.actoys.android.db.ActoysDB;
import bbs.actoys.android.db.InitUtil;
import bbs.actoys.android.fragment.BaseFragment;
import bbs.actoys.android.fragment.CenterFragment;
import bbs.actoys.android.fragment.HomeFragment;
import bbs.actoys.android.fragment.LoginFragment;
import bbs.actoys.android.fragment.board.BoardFragment;
import bbs.actoys.android.fragment.center.MyFansFragment;
import bbs.actoys.android.fragment.message.MessageFragment;
import bbs.actoys.android.fragment.message.NoticeFragment;
import bbs.actoys.android.fragment.message.ReplyNoticeFragment;
import bbs.actoys.android.model.Footer;
import bbs.actoys.android.model.Notice;
import bbs.actoys.android.model.PushMessage;
import bbs.actoys.android.model.PushMessageType;
import bbs.actoys.android.model.User;
import bbs.actoys.android.notification.Notification;
import bbs.actoys.android.notification.NotificationCenter.NotificationListener;
import bbs.actoys.android.utils.AppConstants;
import bbs.actoys.android.utils.AppUtils;
import bbs.actoys.android.utils.LocalDataBuffer;

import com.igexin.sdk.PushManager;

import java.util.ArrayList;
import java.util.Calendar;

public class MainActivity extends BaseActivity {

	private RadioGroup footer;

	private FrameLayout layoutMain;

	/**
	 * Holds fragments in push order, with the last element taken as the top page. Every push and
	 * pop must update it so it matches the back stack.
	 */
	private ArrayList<BaseFragment> fragments;


	/**
	 * Holds the page requested before the user was logged in. It is pushed and cleared when "login
	 * success" is received.
	 */
	private BaseFragment autoJumpFragment;

	/**
	 * Stays true for 1500 ms after the first back press on a root tab. A second press in that
	 * window finishes the activity.
	 */
	private boolean isConfirmExit = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Clears the buffered home wrap before the first page is built, and again on each pause.
		LocalDataBuffer.getInstance().setHomeWrap(null);
		setContentView(R.layout.activity_main);
		PushManager.getInstance().initialize(this.getApplicationContext());
		// initView must run before addFirstPage, because addFirstPage uses layoutMain and the
		// fragments list.
		initView();
		initEvent();

		addFirstPage();
		// Starts an asynchronous login only when no user is buffered and saved credentials exist.
		autoLogin();

		// These four listeners are not toggled in onPause or onResume, so fragments can show
		// loading or change the footer even while the activity is not in front.
		mCenter.addNotificationListener("show loading", showLoading);
		mCenter.addNotificationListener("hide loading", hideLoading);
		mCenter.addNotificationListener("show footer", showFooter);
		mCenter.addNotificationListener("hide footer", hideFooter);
	}

	

	@Override
	protected void onDestroy() {
		super.onDestroy();
		mCenter.removeNotificationListener("show loading", showLoading);
		mCenter.removeNotificationListener("hide loading", hideLoading);
		mCenter.removeNotificationListener("show footer", showFooter);
		mCenter.removeNotificationListener("hide footer", hideFooter);

		fragments.clear();
		fragments = null;
	}

	

	private void initView() {
		layoutMain = (FrameLayout) findViewById(R.id.fragment_main);
		footer = (RadioGroup) findViewById(R.id.footer_radio_group);
		fragments = new ArrayList<BaseFragment>();
	}

	private void initEvent() {
		findViewById(R.id.footer_home).setOnClickListener(this);
		findViewById(R.id.footer_board).setOnClickListener(this);
		findViewById(R.id.footer_msg).setOnClickListener(this);
		findViewById(R.id.footer_center).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.footer_home:
			// Tapping the tab that is already on top does nothing. Any other tab pushes a new
			// fragment on top of the stack instead of clearing it.
			if (!(getTopFragment() instanceof HomeFragment)) {
				mCenter.postNotification(new Notification("add fragment", new HomeFragment()));
			}
			break;
		case R.id.footer_board:
			if (!(getTopFragment() instanceof BoardFragment)) {
				mCenter.postNotification(new Notification("add fragment", new BoardFragment()));
			}
			break;
		case R.id.footer_msg:
			if (!(getTopFragment() instanceof MessageFragment)) {
				// Without a user, the tab page is passed to "login", which stores it in
				// autoJumpFragment and shows LoginFragment first.
				if (isLogin()) {
					mCenter.postNotification(new Notification("add fragment", new MessageFragment()));
				} else {
					mCenter.postNotification(new Notification("login", new MessageFragment()));
				}
			}
			break;
		case R.id.footer_center:
			if (!(getTopFragment() instanceof CenterFragment)) {
				if (isLogin()) {
					mCenter.postNotification(new Notification("add fragment", new CenterFragment()));
				} else {
					mCenter.postNotification(new Notification("login", new CenterFragment()));
				}
			}
			break;
		default:
			break;
		}
	}

	private void addFirstPage() {
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		BaseFragment fragment = new HomeFragment();
		ft.replace(layoutMain.getId(), fragment);
		// After logout empties the stack, this makes home the bottom and only entry again.
		ft.addToBackStack(null);
		fragments.add(fragment);
		ft.commit();
	}

	private void autoLogin() {
		if (!isLogin()) {
			// The empty-string defaults make a missing account or password skip auto login.
			String account = (String) AppUtils.getUserSession(this, "account", "");
			String pass = (String) AppUtils.getUserSession(this, "pass", "");
			String cid = (String) AppUtils.getUserSession(this, "push client id", "");
			if (!AppUtils.isEmpty(account) && !AppUtils.isEmpty(pass)) {
				AppUtils.toastShort(this, R.string.auto_login_login);
				// The push client id is sent with the login and may be empty if none was stored.
				LoginRequest request = new LoginRequest(account, pass, cid);
				request.start(new APIResponseHandler<UserResponse>() {

					@Override
					public void handleError(String errorCode, String errorMessage) {
						AppUtils.toastShort(MainActivity.this, errorMessage);
					}

					@Override
					public void handleResponse(UserResponse response) {
						// Storing the returned user makes isLogin true from then on, and InitUtil
						// is run with that user.
						LocalDataBuffer.getInstance().setUser(response.getUser());
						InitUtil.init(MainActivity.this, LocalDataBuffer.getInstance().getUser());
						AppUtils.toastShort(MainActivity.this, R.string.auto_login_login_success);
					}
				});
			}

		}
	}

	private NotificationListener logout = new NotificationListener() {

		@Override
		public void notificationReceived(Notification notification) {
			logout();
		}
	};

	private NotificationListener login = new NotificationListener() {

		@Override
		public void notificationReceived(Notification notification) {
			// The payload must be a BaseFragment or null. With null, nothing extra is shown after
			// login.
			autoJumpFragment = (BaseFragment) notification.getObject();
			addFragment(new LoginFragment(), true);

		}
	};

	private NotificationListener loginSuccess = new NotificationListener() {

		@Override
		public void notificationReceived(Notification notification) {
			if (autoJumpFragment != null) {
				// The parked page is pushed on top of the login page, not in place of it.
				addFragment(autoJumpFragment, true);
				autoJumpFragment = null;
			}
			// Per-user setup runs again, and the buffered home wrap and user info are dropped so
			// they reload for the new user.
			InitUtil.init(MainActivity.this, LocalDataBuffer.getInstance().getUser());
			LocalDataBuffer.getInstance().setHomeWrap(null);
			LocalDataBuffer.getInstance().setUserInfo(null);
		}
	};

	private void logout() {
		FragmentManager manager = getSupportFragmentManager();
		// Each pass pops one back-stack entry and removes the top list entry until the list is
		// empty. Then home is pushed as a fresh first page.
		while (getTopFragment() != null) {
			manager.popBackStack();
			fragments.remove(getTopFragment());
		}
		addFirstPage();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// While another activity is in front, navigation notifications reach no listener here and
		// are not queued.
		mCenter.removeNotificationListener("logout", logout);
		mCenter.removeNotificationListener("login", login);
		mCenter.removeNotificationListener("login success", loginSuccess);
		mCenter.removeNotificationListener("add fragment", addFragment);
		mCenter.removeNotificationListener("go back", goBack);
		mCenter.removeNotificationListener("go home", goHome);

		LocalDataBuffer.getInstance().setHomeWrap(null);
	}

	@Override
	protected void onResume() {
		super.onResume();
		mCenter.addNotificationListener("logout", logout);
		mCenter.addNotificationListener("login", login);
		mCenter.addNotificationListener("login success", loginSuccess);
		mCenter.addNotificationListener("add fragment", addFragment);
		mCenter.addNotificationListener("go back", goBack);
		mCenter.addNotificationListener("go home", goHome);
		// After 200 ms it checks the current intent for a push message and then refreshes the
		// board cache if it is stale.
		new Handler().postDelayed(new Runnable() {

			@Override
			public void run() {
				checkNotification(getIntent());
				updateBoardCache();
			}
		}, 200);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		if (intent != null) {
			// Replacing the stored intent lets the delayed check in onResume see the push message
			// of a notification tapped while this activity already exists.
			setIntent(intent);
		}
	}

	private void checkNotification(Intent intent) {
		// The flag is cleared before the extra is read. A push in an intent that stays around is
		// therefore handled only once, not on every resume.
		boolean isNew = (Boolean) AppUtils.getUserSession(this, "new notification", false);
		if (isNew) {
			AppUtils.storeUserSession(this, "new notification", false);
			PushMessage pushMessage = intent.getParcelableExtra("push message");
			if (pushMessage != null) {
				// A msg opens the notice for its message id, a reply opens the reply notices, and
				// every other type opens the fans list. Each case first checks its own setting,
				// which defaults to enabled.
				if (pushMessage.getMessageType() == PushMessageType.msg) {
					if ((Boolean) AppUtils.getUserSession(this, "push system", true)) {
						NoticeFragment noticeFragment = new NoticeFragment();
						Bundle bundle = new Bundle();
						Notice notice = new Notice();
						notice.setMid(pushMessage.getMid());
						bundle.putParcelable("notice", notice);
						noticeFragment.setArguments(bundle);
						// Like the footer tabs, the target page is pushed directly when logged in,
						// or otherwise parked behind the login page.
						if (isLogin()) {
							mCenter.postNotification(new Notification("add fragment", noticeFragment));
						} else {
							mCenter.postNotification(new Notification("login", noticeFragment));
						}
					}
				} else if (pushMessage.getMessageType() == PushMessageType.reply) {
					if ((Boolean) AppUtils.getUserSession(this, "push commit", true)) {
						ReplyNoticeFragment replyNoticeFragment = new ReplyNoticeFragment();
						if (isLogin()) {
							mCenter.postNotification(new Notification("add fragment", replyNoticeFragment));
						} else {
							mCenter.postNotification(new Notification("login", replyNoticeFragment));
						}
					}
				} else {
					if ((Boolean) AppUtils.getUserSession(this, "push like", true)) {
						MyFansFragment fragment = new MyFansFragment();
						if (isLogin()) {
							mCenter.postNotification(new Notification("add fragment", fragment));
						} else {
							mCenter.postNotification(new Notification("login", fragment));
						}
					}
				}
			}
		}

	}

	private void updateBoardCache() {
		// The 0 default means a first run compares the whole current epoch time against ONE_DAY,
		// so it refreshes.
		long lastCacheTime = (Long) AppUtils.getUserSession(this, "board cache time", 0L);
		long currentTime = Calendar.getInstance().getTimeInMillis();
		if (currentTime - lastCacheTime > AppConstants.ONE_DAY) {
			// Cached boards are deleted by user id, and NO_USER_ID stands in when nobody is logged
			// in.
			String userId = AppConstants.NO_USER_ID;
			User user = LocalDataBuffer.getInstance().getUser();
			if (user != null) {
				userId = user.getUid();
			}
			ActoysDB db = ActoysDB.getInstance(this);
			db.deleteBoards(userId);

			String token = null;
			if (user != null) {
				token = user.getToken();
			}
			// A null token is passed on when no user is buffered.
			InitUtil.cacheBoard(this, token);
			// The time is saved after the recache has been started, so the next refresh waits at
			// least ONE_DAY from now.
			AppUtils.storeUserSession(this, "board cache time", currentTime);
		}
	}

	private void addFragment(BaseFragment fragment, boolean toBackStack) {
		BaseFragment top = getTopFragment();
		if (top != null) {
			// The page being covered is told before the transaction, using the fragment's own
			// pause hook.
			top.onPauseFragment();
		}
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		// The fragment supplies its own enter and exit animations, which are also used when it is
		// popped.
		ft.setCustomAnimations(fragment.getAnimationForAdd(), fragment.getAnimationForRemove());
		ft.replace(layoutMain.getId(), fragment);
		ft.addToBackStack(null);
		ft.commit();
		// commit only schedules the transaction, so for a short time the list can be ahead of what
		// the fragment manager shows.
		fragments.add(fragment);
		BaseFragment newTop = getTopFragment();
		if (top != null) {
			// newTop is the fragment just added. It is resumed by hand only when another page was
			// covered.
			newTop.onResumeFragment();
		}
	}

	private NotificationListener addFragment = new NotificationListener() {

		@Override
		public void notificationReceived(Notification notification) {
			Object obj = notification.getObject();
			// A notification without a BaseFragment payload is ignored.
			if (obj instanceof BaseFragment) {
				addFragment((BaseFragment) obj, true);
			}
		}
	};

	private NotificationListener goHome = new NotificationListener() {

		@Override
		public void notificationReceived(Notification notification) {
			if (fragments.size() > 1) {
				// Pops until only the bottom list entry is left. On a fresh start or after logout,
				// that entry is the home page from addFirstPage.
				while (fragments.size() > 1) {

					try {
						getSupportFragmentManager().popBackStack();
					} catch (IllegalStateException e) {
						// If popBackStack throws IllegalStateException, it is only logged, and the
						// list entry is still removed so the loop ends.
						e.printStackTrace();
					}
					fragments.remove(getTopFragment());
				}
			}
		}
	};

	private NotificationListener goBack = new NotificationListener() {

		@Override
		public void notificationReceived(Notification notification) {
			goBack();
		}
	};

	private NotificationListener showLoading = new NotificationListener() {

		@Override
		public void notificationReceived(Notification notification) {
			// The payload may be null, and showLoadingDialog then uses the default message and a
			// non-cancelable dialog.
			Bundle data = (Bundle) notification.getObject();
			showLoadingDialog(data);
		}
	};
	private NotificationListener hideLoading = new NotificationListener() {

		@Override
		public void notificationReceived(Notification notification) {
			dismissLoadingDialog();
		}
	};
	private NotificationListener showFooter = new NotificationListener() {

		@Override
		public void notificationReceived(Notification notification) {
			footer.setVisibility(View.VISIBLE);
			// The payload must be a Footer or null. With null, the footer is shown without
			// changing the checked tab.
			Footer f = (Footer) notification.getObject();
			if (f != null) {
				RadioButton radioButton = null;
				switch (f) {
				case home:
					radioButton = (RadioButton) findViewById(R.id.footer_home);
					break;
				case board:
					radioButton = (RadioButton) findViewById(R.id.footer_board);
					break;
				case msg:
					radioButton = (RadioButton) findViewById(R.id.footer_msg);
					break;
				case center:
					radioButton = (RadioButton) findViewById(R.id.footer_center);
					break;
				default:
					break;
				}
				if (radioButton != null) {
					// Checking the radio button only marks the tab and does not fire the click
					// handler that pushes pages.
					radioButton.setChecked(true);
				}
			}
		}
	};
	private NotificationListener hideFooter = new NotificationListener() {

		@Override
		public void notificationReceived(Notification notification) {
			footer.setVisibility(View.GONE);
		}
	};

	private void goBack() {
		if (fragments.size() >= 1) {
			BaseFragment fragment = getTopFragment();
			if (fragment != null) {
				// The top page gets its pause hook even when it turns out to be a root tab and is
				// not popped.
				fragment.onPauseFragment();
				if (fragment instanceof HomeFragment || fragment instanceof BoardFragment || fragment instanceof MessageFragment
						|| fragment instanceof CenterFragment) {
					// A root tab page is never popped here; back instead runs the double-press
					// exit check.
					confirmExit();
					return;
				}
			}

			getSupportFragmentManager().popBackStack();
			// The page is removed from the list right away while the pop itself runs later, and
			// the page below is then resumed.
			fragments.remove(fragment);
			BaseFragment top = getTopFragment();

			if (top != null) {
				top.onResumeFragment();
			}
		}
	}

	public BaseFragment getTopFragment() {
		int size = fragments.size();
		// Returns null on an empty list. Callers such as logout use that as their stop condition.
		return size == 0 ? null : fragments.get(size - 1);
	}

	@Override
	public void onBackPressed() {
		// With more than one page, the top fragment handles back in onGoBack. With exactly one,
		// the exit check runs. Only an empty list falls through to the default behaviour.
		if (fragments.size() > 1) {
			getTopFragment().onGoBack();
		} else if (fragments.size() == 1) {
			confirmExit();
		} else {
			super.onBackPressed();
		}
	}

	private void confirmExit() {// 是否退出应用
		// For example, the first press shows the toast and arms the flag. A second press 800 ms
		// later finishes the activity, but one 2000 ms later only shows the toast again.
		if (!isConfirmExit) {
			AppUtils.toastShort(this, R.string.base_exit_message);
			isConfirmExit = true;
			new Handler().postDelayed(new Runnable() {

				@Override
				public void run() {
					isConfirmExit = false;
				}
			}, 1500);
		} else {
			finish();
		}
	}

	private boolean isLogin() {
		// Being logged in only means that a user is buffered. autoLogin and the login flow set
		// that user.
		return LocalDataBuffer.getInstance().getUser() != null;
	}
}
