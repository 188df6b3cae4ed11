/*
 * Collects a name, an ID number and one photo, then submits them for real-name verification.
 * Tapping the photo opens the base class's pick-or-take dialog, and the base class hands the
 * chosen local path back through getResultImage. That path is uploaded at once; the returned URL
 * is kept in imageUrl and shown in the photo view. commit validates the fields, requires imageUrl,
 * and sends everything with the user's token. The upload and the commit share the inherited
 * isProcess flag, so only one runs at a time, and success leaves the screen through onGoBack.
 */
package bbs.actoys.android.fragment.center.auth;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import bbs.actoys.android.R;
import bbs.actoys.android.api.request.auth.AuthRealNameRequest;
import bbs.actoys.android.api.request.global.UploadRequest;
import bbs.actoys.android.api.response.APIResponseHandler;
import bbs.actoys.android.api.response.auth.AuthResponse;
import bbs.actoys.android.api.response.global.UploadResponse;
import bbs.actoys.android.fragment.BasePickImageFragment;
import bbs.actoys.android.model.UploadType;
import bbs.actoys.android.model.User;
import bbs.actoys.android.utils.AppUtils;
import bbs.actoys.android.utils.LocalDataBuffer;

import com.nostra13.universalimageloader.core.ImageLoader;

public class AuthRealNameFragment extends BasePickImageFragment {

	private EditText idNameEv;
	private EditText idEv;
	private ImageView photoView;
	/**
	 * Server URL of the uploaded photo, null until an upload succeeds. Each later successful
	 * upload replaces it, so only the last photo is submitted.
	 */
	private String imageUrl;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_auth_real_name, container, false);
		idNameEv = (EditText) view.findViewById(R.id.auth_real_name_fragment_name);
		idEv = (EditText) view.findViewById(R.id.auth_real_name_fragment_id);
		photoView = (ImageView) view.findViewById(R.id.auth_real_name_fragment_photo);
		photoView.setOnClickListener(this);

		Button commitBt = (Button) view.findViewById(R.id.auth_real_name_fragment_commit);
		commitBt.setOnClickListener(this);
		return view;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		setTitle(R.string.auth_real_name_fragment_title);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.auth_real_name_fragment_photo:
			pickPhoto();
			break;
		case R.id.auth_real_name_fragment_commit:
			commit();
			break;
		}
	}

	/**
	 * 选择照片
	 */
	private void pickPhoto() {
		showPickerOrTakeDialog();
	}

	@Override
	protected void getResultImage(String imagePath) {
		// Called by the base class with the local path of the chosen or captured image; the upload
		// starts immediately.
		uploadImage(imagePath);
	}

	/**
	 * 上传图片
	 * 
	 * @param path
	 */
	private void uploadImage(String path) {
		User user = LocalDataBuffer.getInstance().getUser();
		// With no user, or with another request still running, the picked image is dropped and the
		// user has to pick again.
		if (user != null && !isProcess) {
			isProcess = true;
			showLoadingDialog(null);
			UploadRequest request = new UploadRequest(UploadType.authent, path, user.getToken());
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
					// If the fragment has detached, the returned URL is discarded and imageUrl
					// keeps its old value.
					if (getActivity() != null) {
						imageUrl = response.getImageUrl();
						ImageLoader.getInstance().displayImage(imageUrl, photoView);
					}
				}
			});
		}
	}

	/**
	 * 提交申请
	 */
	private void commit() {
		User user = LocalDataBuffer.getInstance().getUser();
		if (user != null) {
			String name = idNameEv.getText().toString().trim();
			String id = idEv.getText().toString().trim();
			// Checks run in order: empty name, name format, empty ID, ID format, missing photo.
			// The first failure is shown and nothing is sent.
			if (AppUtils.isEmpty(name)) {
				handleUiError(R.string.auth_real_name_fragment_message_name_null);
			} else if (!AppUtils.isName(name)) {
				handleUiError(R.string.auth_real_name_fragment_message_name_not_chinese);
			} else if (AppUtils.isEmpty(id)) {
				handleUiError(R.string.auth_real_name_fragment_message_id_null);
			} else if (!AppUtils.isID(id)) {
				handleUiError(R.string.auth_real_name_fragment_message_id_format_error);
			} else if (AppUtils.isEmpty(imageUrl)) {
				handleUiError(R.string.auth_real_name_fragment_message_image_null);
			} else if (!isProcess) {
				// A commit tap during an upload, or during another commit, is ignored because of
				// the shared flag.
				isProcess = true;
				showLoadingDialog(null);
				AuthRealNameRequest request = new AuthRealNameRequest(name, id, imageUrl, user.getToken());
				request.start(new APIResponseHandler<AuthResponse>() {

					@Override
					public void handleError(String errorCode, String errorMessage) {
						isProcess = false;
						dismissLoadingDialog();
						handleApiError(errorCode, errorMessage);
					}

					@Override
					public void handleResponse(AuthResponse response) {
						isProcess = false;
						dismissLoadingDialog();
						// Any reply that reaches handleResponse is treated as success; the
						// response object itself is not read.
						if (getActivity() != null) {
							AppUtils.toastLong(getActivity(), R.string.auth_real_name_fragment_message_success);
							// Leaves through the inherited onGoBack rather than posting a "go
							// back" notification as the mail and mobile screens do.
							onGoBack();
						}
					}
				});
			}
		}
	}

}
