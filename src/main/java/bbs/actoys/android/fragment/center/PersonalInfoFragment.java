/*
 * Shows the profile details of the user passed as the "otherUserInfo" argument. onCreate loads the
 * area tree from the area.json asset and starts the profile request before any view exists. The
 * response stores userInfo and fills the views, and onResume fills them again from the stored
 * value, which is still null on the first resume if the response has not arrived. Area codes in
 * the profile are turned into names by a recursive search of that tree.
 */
package bbs.actoys.android.fragment.center;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import bbs.actoys.android.R;
import bbs.actoys.android.api.parse.ParseArea;
import bbs.actoys.android.api.request.user.UserInfoRequest;
import bbs.actoys.android.api.response.APIResponseHandler;
import bbs.actoys.android.api.response.user.UserInfoResponse;
import bbs.actoys.android.fragment.BaseFragment;
import bbs.actoys.android.model.Area;
import bbs.actoys.android.model.OtherUserInfo;
import bbs.actoys.android.model.UserInfo;
import bbs.actoys.android.utils.AppUtils;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

public class PersonalInfoFragment extends BaseFragment {

	private TextView accountTv;
	private ImageView avatarIv;
	private TextView sexTv;
	private TextView addressTv;
	private TextView birthdayTv;
	private TextView signTv;
	private UserInfo userInfo;
	/**
	 * The area tree, parsed once from assets; it stays null if the JSON cannot be parsed.
	 */
	private ArrayList<Area> areas;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_personal_info, container, false);
		accountTv = (TextView) view.findViewById(R.id.user_fragment_account);
		avatarIv = (ImageView) view.findViewById(R.id.user_fragment_avatar);
		sexTv = (TextView) view.findViewById(R.id.user_fragment_sex);
		addressTv = (TextView) view.findViewById(R.id.user_fragment_address);
		birthdayTv = (TextView) view.findViewById(R.id.user_fragment_birthday);
		signTv = (TextView) view.findViewById(R.id.user_fragment_sign);
		return view;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		setTitle(R.string.personal_info_fragment);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The area tree is loaded before the request starts, because initUserView resolves the
		// address against it.
		readAreaList();
		getUserInfo();
	}

	@Override
	public void onResume() {
		super.onResume();
		// Redraws from the cached profile when the view is recreated; a null profile leaves the
		// views untouched.
		initUserView(userInfo);
	}

	/**
	 * The loading dialog shown here is dismissed by both callbacks.
	 */
	private void getUserInfo() {
		OtherUserInfo otherUserInfo = null;
		if (getArguments() != null) {
			otherUserInfo = getArguments().getParcelable("otherUserInfo");
		}
		showLoadingDialog(null);
		UserInfoRequest request = new UserInfoRequest(otherUserInfo.getUid());
		request.start(new APIResponseHandler<UserInfoResponse>() {
			@Override
			public void handleError(String errorCode, String errorMessage) {
				PersonalInfoFragment.this.dismissLoadingDialog();
				PersonalInfoFragment.this.handleApiError(errorCode, errorMessage);
			}

			@Override
			public void handleResponse(UserInfoResponse response) {
				dismissLoadingDialog();
				if(PersonalInfoFragment.this.getActivity() != null){
					userInfo = response.getUserInfo();
					initUserView(userInfo);
				}
			}
		});
	}

	/**
	 * Fields whose value is empty keep what the layout or an earlier call showed; the sex is
	 * written every time.
	 */
	private void initUserView(UserInfo userInfo) {
		if (userInfo != null) {
			if (!AppUtils.isEmpty(userInfo.getUsername())) {
				accountTv.setText(userInfo.getUsername());
			}
			if (!AppUtils.isEmpty(userInfo.getAvatar())) {
				ImageLoader.getInstance().displayImage(userInfo.getAvatar(), avatarIv);
			}
			sexTv.setText(userInfo.getSex().getName());
			if (!AppUtils.isEmpty(userInfo.getAddress())) {
				addressTv.setText(getAreaName(areas, userInfo.getAddress()));
			}
			// A birthday of "0000-00-00" is treated as not set and is not shown.
			if (!AppUtils.isEmpty(userInfo.getBirthday()) && !userInfo.getBirthday().equals("0000-00-00")) {
				birthdayTv.setText(userInfo.getBirthday());
			}
			if (!AppUtils.isEmpty(userInfo.getSign())) {
				signTv.setText(userInfo.getSign());
			}
		}
	}

	/**
	 * Depth-first search that checks each area before its children and stops at the first match.
	 * For example, with areas [A id "1" with children [B id "11"]] and id "11", A does not match,
	 * the search recurses into A's children, B matches, and B's entire name is returned. Returns
	 * null when no area in the tree has the id.
	 */
	private String getAreaName(ArrayList<Area> areas, String id) {
		String result = null;
		int size = areas.size();
		for (int i = 0; i < size; i++) {
			Area area = areas.get(i);
			if (area.getId().equals(id)) {
				result = area.getEntireName();
				break;
			} else if (area.getAreas() != null) {
				String name = getAreaName(area.getAreas(), id);
				// An empty or null name from a subtree means there was no match there, so the loop
				// moves on to the next sibling.
				if (!AppUtils.isEmpty(name)) {
					result = name;
					break;
				}
			}
		}
		return result;
	}

	private void readAreaList() {
		// Parsing happens at most once per fragment instance.
		if (areas == null) {
			String jsonString = AppUtils.getTextFromAssets(getActivity(), "area.json");
			try {
				areas = ParseArea.parse(new JSONArray(jsonString));
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
}
