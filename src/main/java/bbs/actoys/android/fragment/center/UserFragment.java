/*
 * Lets the signed-in user view and edit a profile (gender, area, birthday, signature, avatar) and
 * then save it to the server. The profile is loaded once, from a copy of the LocalDataBuffer cache
 * or by a PersonalInfoRequest, into the userInfo field. Each row's dialog edits that field in
 * place and mirrors the change onto its TextView. Nothing but the avatar image is sent until the
 * commit button runs UserInfoSaveRequest. The isProcess flag keeps an upload and a save from
 * overlapping, and after a save the cache gets the edits and is then replaced by a fresh fetch.
 */
package bbs.actoys.android.fragment.center;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.TextView;

import bbs.actoys.android.R;
import bbs.actoys.android.api.parse.ParseArea;
import bbs.actoys.android.api.request.global.UploadRequest;
import bbs.actoys.android.api.request.user.PersonalInfoRequest;
import bbs.actoys.android.api.request.user.UserInfoSaveRequest;
import bbs.actoys.android.api.response.APIResponseHandler;
import bbs.actoys.android.api.response.global.GetSmsResponse;
import bbs.actoys.android.api.response.global.UploadResponse;
import bbs.actoys.android.api.response.user.UserInfoResponse;
import bbs.actoys.android.dialog.AreaDialog;
import bbs.actoys.android.dialog.BaseEditDialog;
import bbs.actoys.android.fragment.BasePickImageFragment;
import bbs.actoys.android.model.Area;
import bbs.actoys.android.model.Footer;
import bbs.actoys.android.model.Sex;
import bbs.actoys.android.model.UploadType;
import bbs.actoys.android.model.User;
import bbs.actoys.android.model.UserInfo;
import bbs.actoys.android.notification.Notification;
import bbs.actoys.android.utils.AppConstants;
import bbs.actoys.android.utils.AppUtils;
import bbs.actoys.android.utils.LocalDataBuffer;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * 个人资料
 */
public class UserFragment extends BasePickImageFragment {

	private ImageView avatarIv;
	private TextView sexTv;
	private TextView accountTv;
	private TextView addressTv;
	private TextView birthdayTv;
	private TextView signTv;

	/**
	 * Working copy that the dialogs edit and commit sends. It is separated from the cached profile
	 * by copy(), so unsaved edits do not reach LocalDataBuffer. It stays null until getUserInfo
	 * fills it, and the edit handlers check for that before writing.
	 */
	private UserInfo userInfo;
	/**
	 * Area tree parsed once from the area.json asset, where each Area may hold child areas. It
	 * stays null if the JSON fails to parse, and then the address row opens no dialog.
	 */
	private ArrayList<Area> areas;

	/**
	 * Holds the birthday on display so the date picker opens on it. It is created lazily, so with
	 * no stored birthday the picker starts at the current date.
	 */
	private Calendar calendar;

	private static final String TIME_FORMAT = "yyyy-MM-dd";

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Binds the value views and routes clicks on the five editable rows and the commit button
		// to this fragment's onClick.
		View view = inflater
				.inflate(R.layout.fragment_user, container, false);
		accountTv = (TextView) view.findViewById(R.id.user_fragment_account);
		avatarIv = (ImageView) view.findViewById(R.id.user_fragment_avatar);
		sexTv = (TextView) view.findViewById(R.id.user_fragment_sex);
		addressTv = (TextView) view.findViewById(R.id.user_fragment_address);
		birthdayTv = (TextView) view.findViewById(R.id.user_fragment_birthday);
		signTv = (TextView) view.findViewById(R.id.user_fragment_sign);

		view.findViewById(R.id.user_fragment_avatar_row).setOnClickListener(
				this);
		view.findViewById(R.id.user_fragment_sex_row)
				.setOnClickListener(this);
		view.findViewById(R.id.user_fragment_address_row).setOnClickListener(
				this);
		view.findViewById(R.id.user_fragment_birthday_row).setOnClickListener(
				this);
		view.findViewById(R.id.user_fragment_sign_row)
				.setOnClickListener(this);

		view.findViewById(R.id.user_fragment_commit).setOnClickListener(this);
		return view;
	}

	private boolean canEditUserName() {
		boolean flag = false;
		User user = LocalDataBuffer.getInstance().getUser();
		if (user != null && userInfo != null) {
			if (userInfo.getUsername().contains("M")) {
				String mob = "M" + user.getMobile();
				String name = userInfo.getUsername();
				String from = user.getRegfrom();

				if (mob.equals(name) && from.equals("1")) {
					flag = true;
				}
			}
		}
		return flag;
	}

	@Override
	public void onClick(View v) {
		// The base class handler runs first, and ids not listed below fall through with no action.
		super.onClick(v);
		switch (v.getId()) {
		case R.id.user_fragment_avatar_row:
			setAvatar();
			break;
		case R.id.user_fragment_sex_row:
			setSex();
			break;
		case R.id.user_fragment_address_row:
			// Starts the drill-down at the top level of the area tree.
			setAddress(areas);
			break;
		case R.id.user_fragment_birthday_row:
			setBirthday();
			break;
		case R.id.user_fragment_sign_row:
			setSign();
			break;
		case R.id.user_fragment_commit:
			commit();
			break;
		}
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		setTitle(R.string.user_fragment_title);
		// Runs after onCreateView, because a cached profile is written to the views at once.
		getUserInfo();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Parsing here has the area list ready before initUserView turns an address id into a
		// name.
		readAreaList();
	}

	@Override
	public void onResume() {
		super.onResume();
		// On the first resume userInfo may still be null while the fetch is pending, and then
		// nothing is drawn. Later resumes repaint the working copy, unsaved edits included.
		initUserView(userInfo);
		mCenter.postNotification(new Notification("show footer", Footer.center));
	}

	private void getUserInfo() {
		User user = LocalDataBuffer.getInstance().getUser();
		if (user != null) {
			// A copy of a cached profile is edited and no request is made; the cache is refreshed
			// only by the fetch below or after a commit.
			if (LocalDataBuffer.getInstance().getUserInfo() != null) {
				userInfo = LocalDataBuffer.getInstance().getUserInfo().copy();

				initUserView(userInfo);
			} else {
				showLoadingDialog(null);
				PersonalInfoRequest request = new PersonalInfoRequest(
						user.getToken());
				request.start(new APIResponseHandler<UserInfoResponse>() {

					@Override
					public void handleError(String errorCode,
							String errorMessage) {
						dismissLoadingDialog();
						handleApiError(errorCode, errorMessage);
					}

					@Override
					public void handleResponse(UserInfoResponse response) {
						dismissLoadingDialog();
						// The response can arrive after the fragment has detached, and then it is
						// dropped and nothing is cached.
						if (getActivity() != null) {
							userInfo = response.getUserInfo();
							// The cache gets its own copy so that later edits to userInfo leave it
							// unchanged.
							LocalDataBuffer.getInstance().setUserInfo(userInfo.copy());
							initUserView(userInfo);
						}
					}
				});
			}
		}
	}

	/**
	 * Empty fields leave whatever the view already shows instead of clearing it, while sex is
	 * written unconditionally.
	 */
	private void initUserView(UserInfo userInfo) {
		User user = LocalDataBuffer.getInstance().getUser();
		if (user != null && userInfo != null) {
			if (!AppUtils.isEmpty(userInfo.getUsername())) {
				accountTv.setText(userInfo.getUsername());
			}
			if (!AppUtils.isEmpty(userInfo.getAvatar())) {
				ImageLoader.getInstance().displayImage(userInfo.getAvatar(),
						avatarIv, AppConstants.AVATAR_DISPLAY_IMAGE_OPTIONS);
			}

			sexTv.setText(userInfo.getSex().getName());
			if (!AppUtils.isEmpty(userInfo.getAddress())) {
				addressTv
						.setText(getAreaName(areas, userInfo.getAddress()));
			}
			if (!AppUtils.isEmpty(userInfo.getBirthday())) {
				// The value "0000-00-00" is treated as no birthday, leaving the view and calendar
				// as they were.
				if (!userInfo.getBirthday().equals("0000-00-00")) {
					birthdayTv.setText(userInfo.getBirthday());
					if (calendar == null) {
						calendar = Calendar.getInstance();
					}
					// If parsing fails, parseTime returns 0, so the picker would open on the epoch
					// instant.
					calendar.setTimeInMillis(parseTime(userInfo.getBirthday(),
							TIME_FORMAT));
				}
			}
			if (!AppUtils.isEmpty(userInfo.getSign())) {
				signTv.setText(userInfo.getSign());
			}
		}
	}

	/**
	 * Depth-first search that returns the full name of the first area whose id matches, or null. A
	 * leaf id under a province is found by recursing into that province's children after the
	 * province itself fails to match.
	 */
	private String getAreaName(ArrayList<Area> areas, String id) {
		int size = areas.size();
		for (int i = 0; i < size; i++) {
			Area area = areas.get(i);
			if (area.getId().equals(id)) {
				return area.getEntireName();
			}
			if (area.getAreas() != null) {
				String areaName = getAreaName(area.getAreas(), id);
				if (!AppUtils.isEmpty(areaName)) {
					return areaName;
				}
			}
		}
		return null;
	}

	private void setAvatar() {
		showPickerOrTakeDialog();
	}

	private void setSex() {
		String[] sexNames = new String[] { Sex.secrecy.getName(), Sex.male.getName(),
				Sex.female.getName() };
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setItems(sexNames, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				if (userInfo != null) {
					// The chosen position is passed as a string, e.g. "1" for the second item,
					// male, so this array's order and the lookup in Sex.getValueOf need to agree.
					Sex sex = Sex.getValueOf(String.valueOf(which));
					userInfo.setSex(sex);
					sexTv.setText(sex.getName());
				}
			}
		});
		builder.create().show();
	}

	private void readAreaList() {
		if (areas == null) {
			String jsonString = AppUtils.getTextFromAssets(getActivity(),
					"area.json");
			try {
				// A parse failure is only logged, leaving areas null.
				areas = ParseArea.parse(new JSONArray(jsonString));
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Shows one level of the tree per dialog. Picking an area with children calls this method
	 * again on those children, and only a leaf's id is stored. A province, then city, then
	 * district path opens three dialogs in turn.
	 */
	private void setAddress(ArrayList<Area> areas) {
		if (areas != null) {
			AreaDialog dialog = new AreaDialog();
			dialog.setAreas(areas);
			dialog.setOnSelectedListener(new AreaDialog.OnSelectedListener() {
				@Override
				public void onSelected(Area area) {
					if (area.getAreas() != null) {
						setAddress(area.getAreas());
					} else {
						if (userInfo != null) {
							userInfo.setAddress(area.getId());
						}
						// The label changes even when userInfo is null, so it can show an area
						// that will not be saved.
						addressTv.setText(area.getEntireName());
					}
				}
			});
			dialog.show(getFragmentManager(), null);
		}
	}

	private void setBirthday() {
		if (calendar == null) {
			calendar = Calendar.getInstance();
		}
		int year = calendar.get(Calendar.YEAR);
		// Calendar.MONTH is zero-based, as is the picker's monthOfYear, so the value passes
		// through unchanged.
		int monthOfYear = calendar.get(Calendar.MONTH);
		int dayOfMonth = calendar.get(Calendar.DAY_OF_MONTH);

		DatePickerDialog dialog = new DatePickerDialog(getActivity(),
				new DatePickerDialog.OnDateSetListener() {

					@Override
					public void onDateSet(DatePicker view, int year,
							int monthOfYear, int dayOfMonth) {
						if (userInfo != null) {
							// Picking 5 March 1990 gives monthOfYear 2, which formats to
							// "1990-03-05".
							calendar.set(year, monthOfYear, dayOfMonth);
							String time = formatTime(
									calendar.getTimeInMillis(), TIME_FORMAT);
							userInfo.setBirthday(time);
							birthdayTv.setText(time);
						}
					}
				}, year, monthOfYear, dayOfMonth);
		dialog.show();
	}

	private String formatTime(long time, String formatStr) {
		// A new formatter is built on each call with the default locale and time zone, the same as
		// parseTime, so a formatted date parses back to the same day.
		SimpleDateFormat format = new SimpleDateFormat(formatStr);
		return format.format(new Date(time));
	}

	private long parseTime(String time, String formatStr) {
		// Returns 0 when the text does not match yyyy-MM-dd.
		long value = 0;
		SimpleDateFormat format = new SimpleDateFormat(formatStr);
		try {
			value = format.parse(time).getTime();
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return value;
	}

	private void setSign() {
		BaseEditDialog fragment = new BaseEditDialog();
		Bundle bundle = new Bundle();
		// Passes the hint resource id and the current signature to the edit dialog under these
		// keys. The text returned in onDone replaces the signature.
		bundle.putInt("string id", R.string.user_fragment_sign_hint);
		bundle.putString("user sign", userInfo != null ? userInfo.getSign() : null);
		fragment.setArguments(bundle);
		fragment.setOnEditorListener(new BaseEditDialog.OnEditorListener() {
			@Override
			public void onDone(String content) {
				if (userInfo != null) {
					userInfo.setSign(content);
					signTv.setText(userInfo.getSign());
				}
			}
		});
		fragment.show(getFragmentManager(), null);
	}

	@Override
	protected void getResultImage(final String imagePath) {
		// Receives the image path chosen through the base fragment's picker and uploads it at
		// once.
		uploadImage(imagePath);
	}

	private void uploadImage(String path) {
		User user = LocalDataBuffer.getInstance().getUser();
		if (user != null) {
			// isProcess is shared with commit, so a tap during an upload or save is ignored, not
			// queued.
			if (isProcess) return;
			isProcess = true;
			showLoadingDialog(null);
			UploadRequest request = new UploadRequest(UploadType.portrait,
					path, user.getToken());
			request.start(new APIResponseHandler<UploadResponse>() {

				@Override
				public void handleError(String errorCode, String errorMessage) {
					isProcess = false;
					dismissLoadingDialog();
					handleApiError(errorCode, errorMessage);
				}

				@Override
				public void handleResponse(UploadResponse response) {
					isProcess = false;
					dismissLoadingDialog();
					if (getActivity() != null) {
						if (userInfo != null) {
							// The new URL updates only the working copy. It goes to the server
							// with the rest of the profile on commit.
							userInfo.setAvatar(response.getImageUrl());
							ImageLoader.getInstance().displayImage(
									response.getImageUrl(), avatarIv,
									AppConstants.AVATAR_DISPLAY_IMAGE_OPTIONS);
						}
					}
				}
			});
		}
	}

	private void commit() {
		User user = LocalDataBuffer.getInstance().getUser();
		// Sends the whole working copy, and without a user or a loaded profile the button does
		// nothing.
		if (user != null && userInfo != null) {
			if (isProcess) return;
			isProcess = true;
			showLoadingDialog(null);
			UserInfoSaveRequest request = new UserInfoSaveRequest(userInfo,
					user.getToken());
			request.start(new APIResponseHandler<GetSmsResponse>() {

				@Override
				public void handleError(String errorCode, String errorMessage) {
					isProcess = false;
					dismissLoadingDialog();
					handleApiError(errorCode, errorMessage);
				}

				@Override
				public void handleResponse(GetSmsResponse response) {
					isProcess = false;
					dismissLoadingDialog();
					if (getActivity() != null) {
						AppUtils.toastShort(getActivity(),
								R.string.user_fragment_message_commit_success);
						// After a successful save the edits are cached, and the profile is fetched
						// again so the cached copy matches what the server stored.
						LocalDataBuffer.getInstance().setUserInfo(userInfo.copy());
						updateUser();
					}
				}
			});
		}
	}

	/**
	 * Fetches the stored profile again with no loading dialog. This runs in the background after a
	 * save.
	 */
	private void updateUser() {
		User user = LocalDataBuffer.getInstance().getUser();
		if (user != null) {
			PersonalInfoRequest request = new PersonalInfoRequest(
					user.getToken());
			request.start(new APIResponseHandler<UserInfoResponse>() {

				@Override
				public void handleError(String errorCode, String errorMessage) {
				}

				@Override
				public void handleResponse(UserInfoResponse response) {
					// No getActivity check is made: only the field and the shared cache change,
					// and no view is touched, so this is fine after detaching. Errors are ignored
					// and the saved edits stay cached.
					userInfo = response.getUserInfo();
					LocalDataBuffer.getInstance().setUserInfo(userInfo.copy());
				}
			});
		}
	}

}
