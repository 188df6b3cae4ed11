/*
 * Holds the current User, UserInfo and HomeWrap in one eagerly created instance. Each field is
 * null until its setter runs and is lost when the process ends.
 */
package bbs.actoys.android.utils;

import bbs.actoys.android.model.HomeWrap;
import bbs.actoys.android.model.User;
import bbs.actoys.android.model.UserInfo;

/**
 * In-memory state of the running app; nothing here is persisted.
 */
public class LocalDataBuffer {

	private static final LocalDataBuffer instance = new LocalDataBuffer();

	private User user;

	private UserInfo userInfo;

	private HomeWrap homeWrap;

	public static LocalDataBuffer getInstance() {
		return instance;
	}

	public User getUser() {
		return user;
	}

	public void setUser(User user) {
		this.user = user;
	}

	public UserInfo getUserInfo() {
		return userInfo;
	}

	public void setUserInfo(UserInfo userInfo) {
		this.userInfo = userInfo;
	}

	public HomeWrap getHomeWrap() {
		return homeWrap;
	}

	public void setHomeWrap(HomeWrap homeWrap) {
		this.homeWrap = homeWrap;
	}
}
