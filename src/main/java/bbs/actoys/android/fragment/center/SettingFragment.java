/*
 * Settings screen that shows stored user preferences, lets the user change them, clears the image
 * disk cache and checks for a newer app version. onCreateView binds the rows and views.
 * onViewCreated then starts an asynchronous version check and loads the saved font size, cache
 * size and push flags into those views. Push switches and their rows read and write the same
 * user-session keys, so either control changes one shared stored value. The version-check result
 * is kept in a field that a later tap on the check-version row uses to start a download. Taps on
 * the about and feedback rows post "add fragment" notifications to open other screens.
 */
package bbs.actoys.android.fragment.center;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import bbs.actoys.android.R;
import bbs.actoys.android.api.request.global.CheckVersionRequest;
import bbs.actoys.android.api.response.APIResponseHandler;
import bbs.actoys.android.api.response.global.CheckVersionResponse;
import bbs.actoys.android.dialog.BaseConfirmDialog;
import bbs.actoys.android.dialog.DialogBtnClickListener;
import bbs.actoys.android.fragment.BaseBrowserFragment;
import bbs.actoys.android.fragment.BaseFragment;
import bbs.actoys.android.model.CheckVersion;
import bbs.actoys.android.model.FontSize;
import bbs.actoys.android.model.Footer;
import bbs.actoys.android.notification.Notification;
import bbs.actoys.android.utils.AppUtils;
import bbs.actoys.android.utils.AutoUpdate;
import bbs.actoys.android.utils.FileUtils;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.zcw.togglebutton.ToggleButton;

import java.io.File;

public class SettingFragment extends BaseFragment {
	
	/**
	 * Passed to a BaseBrowserFragment through its "url" argument when the matching about row is
	 * tapped; ABOUT below is used the same way.
	 */
	private final static String OFFICIAL_WEB = "http://bbs.toyshop.example";
	
	private final static String ABOUT = "http://www.toyshop.example/aboutus.html";
	
	private TextView fontSizeTv, cacheTv, checkVersionTv;
	
	private ToggleButton pushCommitTb, pushLikeTb, pushMessageTb, pushSystemTb;
	
	private LinearLayout checkVersionLayout;
	
	/**
	 * Last successful version-check result. It stays null until a response carries non-null
	 * version data, and the check-version row uses null to choose between retrying the check and
	 * downloading.
	 */
	private CheckVersion checkVersion;
	
	/**
	 * Created lazily on the first download and reused afterwards; its URL is set again before
	 * every download.
	 */
	private AutoUpdate autoUpdate;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		// Not attached to the container here (false) because the fragment's view is attached by
		// the framework.
		View view = inflater.inflate(R.layout.fragment_setting, container, false);
		view.findViewById(R.id.setting_fragment_font_size_row).setOnClickListener(this);
		view.findViewById(R.id.setting_fragment_clean_cache_row).setOnClickListener(this);
		view.findViewById(R.id.setting_fragment_push_commit_row).setOnClickListener(this);
		view.findViewById(R.id.setting_fragment_push_like_row).setOnClickListener(this);
		view.findViewById(R.id.setting_fragment_push_system_row).setOnClickListener(this);
		
		view.findViewById(R.id.setting_fragment_about_actoys_row).setOnClickListener(this);
		view.findViewById(R.id.setting_fragment_about_official_web_row).setOnClickListener(this);
		view.findViewById(R.id.setting_fragment_about_feedback_row).setOnClickListener(this);
		checkVersionLayout = (LinearLayout)view.findViewById(R.id.setting_fragment_about_check_version_row);
		checkVersionLayout.setOnClickListener(this);
		
		fontSizeTv = (TextView)view.findViewById(R.id.setting_fragment_font_size);
		cacheTv = (TextView)view.findViewById(R.id.setting_fragment_clean_cache);
		checkVersionTv = (TextView)view.findViewById(R.id.check_version_text);
		pushCommitTb = (ToggleButton)view.findViewById(R.id.setting_fragment_push_commit);
		pushLikeTb = (ToggleButton)view.findViewById(R.id.setting_fragment_push_like);
		pushSystemTb = (ToggleButton)view.findViewById(R.id.setting_fragment_push_system);
		
		// Each switch writes its state directly under the same key that readSetting and the row
		// handlers use.
		pushCommitTb.setOnToggleChanged(new ToggleButton.OnToggleChanged() {
			
			@Override
			public void onToggle(boolean on) {
				
			    AppUtils.storeUserSession(getActivity(), "push commit", on);
			    
			}
		});
		
		pushLikeTb.setOnToggleChanged(new ToggleButton.OnToggleChanged() {
			
			@Override
			public void onToggle(boolean on) {

			    AppUtils.storeUserSession(getActivity(), "push like", on);
			    
			}
		});
		
		pushSystemTb.setOnToggleChanged(new ToggleButton.OnToggleChanged() {
            
            @Override
            public void onToggle(boolean on) {

                AppUtils.storeUserSession(getActivity(), "push system", on);
                
            }
        });
		
		return view;
	}
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
	
		super.onViewCreated(view, savedInstanceState);
		
		setTitle(R.string.setting_fragment_title);
		
		// The result arrives later in the response handler, which only touches views while the
		// fragment is still attached to an activity.
		checkVersion();
		
		readSetting();
		
	}
	
	private void readSetting() {
		
		//size
		int size = (Integer)AppUtils.getUserSession(getActivity(), "font size", 1);
		// The stored size code defaults to 1 when nothing is saved; FontSize.getValueOf maps the
		// code back to an entry whose name is shown.
		fontSizeTv.setText(FontSize.getValueOf(size).getName());
		
		//cache
		File file = ImageLoader.getInstance().getDiskCache().getDirectory();
		// Shows the current size of the image loader's disk cache directory; the same measurement
		// is repeated after clearing.
		cacheTv.setText(FileUtils.getFolderSizeStr(file));
		
		//push
		boolean isPushCommentOn = (Boolean)AppUtils.getUserSession(getActivity(), "push commit", true);
		// Every push flag defaults to on when no value has been stored.
		boolean isPushLikeOn = (Boolean)AppUtils.getUserSession(getActivity(), "push like", true);
		boolean isPushMessageOn = (Boolean)AppUtils.getUserSession(getActivity(), "push message", true);
		boolean isPushSystemOn = (Boolean)AppUtils.getUserSession(getActivity(), "push system", true);
		
		if (isPushCommentOn) {
			
			pushCommitTb.setToggleOn();
			
		} else {
			
			pushCommitTb.setToggleOff();
			
		}
		
		if (isPushLikeOn) {
			
			pushLikeTb.setToggleOn();
			
		} else {
			
			pushLikeTb.setToggleOff();
			
		}
		
		if (isPushSystemOn) {
		    
		    pushSystemTb.setToggleOn();
		    
		} else {
		    
		    pushSystemTb.setToggleOff();
		    
		}
		
	}
	
	@Override
	public void onClick(View v) {
		
		super.onClick(v);
		
		switch (v.getId()) {
		
		case R.id.setting_fragment_font_size_row:
			
			setFontSize();
			
			break;
			
		case R.id.setting_fragment_clean_cache_row:
			
			cleanCache();
			
			break;
			
		case R.id.setting_fragment_push_commit_row:
			
			setPushCommit();
			
			break;
			
		case R.id.setting_fragment_push_like_row:
			
			setPushLike();
			
			break;
			
		case R.id.setting_fragment_push_system_row:
			
			setPushSystem();
			
			break;
			
		case R.id.setting_fragment_about_actoys_row:

		    // The browser fragment reads its address from the "url" argument; whoever handles the
		    // "add fragment" notification shows it.
		    BaseBrowserFragment browserFragment = new BaseBrowserFragment();
            Bundle data = new Bundle();
            data.putString("url", ABOUT);
            browserFragment.setArguments(data);
            mCenter.postNotification(new Notification("add fragment", browserFragment));
			
			break;
			
		case R.id.setting_fragment_about_official_web_row:
			
			BaseBrowserFragment officialWebFragment = new BaseBrowserFragment();
			Bundle officialWebData = new Bundle();
			officialWebData.putString("url", OFFICIAL_WEB);
			officialWebFragment.setArguments(officialWebData);
			mCenter.postNotification(new Notification("add fragment", officialWebFragment));
			
			break;
			
		case R.id.setting_fragment_about_check_version_row:
			
		    // A null result means the check never succeeded, so the tap retries it. With a result,
		    // a download starts only if the server version is strictly newer than
		    // R.string.app_version, so tapping while up to date does nothing.
		    if (checkVersion != null) {
		    	
    			if (compareVersion(checkVersion.getVersion(), getString(R.string.app_version)) > 0) {
    				if(autoUpdate == null){
    					autoUpdate = new AutoUpdate(getActivity());
    				}
    				autoUpdate.setStrURL(checkVersion.getDownload());
    				autoUpdate.downloadVersion();
    			}
			
		        
		    } else {
		        
		        checkVersion();
		        
		    }
			
			break;
			
		case R.id.setting_fragment_about_feedback_row:
			
			mCenter.postNotification(new Notification("add fragment", new FeedBackFragment()));
			
			break;
			
		}
		
	}
	
	private void setFontSize() {
		
		// The dialog's which index selects from this same array in small, middle, large order, and
		// getValueOf maps the chosen name back to its FontSize.
		final String[] sizeNames = new String[] {
			
			FontSize.small.getName(),
			FontSize.middle.getName(),
			FontSize.large.getName()
		};
		
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setItems(sizeNames, new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				
				FontSize size = FontSize.getValueOf(sizeNames[which]);
				fontSizeTv.setText(size.getName());
				
				// Persists the numeric code, which readSetting reads back under "font size" on the
				// next visit.
				AppUtils.storeUserSession(getActivity(), "font size", size.getSize());
				
				
			}
		});
		
		builder.create().show();
		
	}
	
	/**
	 * Callbacks for the cache-clearing confirmation; only the OK button acts.
	 */
	private DialogBtnClickListener listener = new DialogBtnClickListener() {
		
		@Override
		public void onOKBtnClick() {
			
			File file = ImageLoader.getInstance().getDiskCache().getDirectory();
			// Deletes the whole disk cache directory by path, then measures it again so the label
			// shows the size after deletion.
			FileUtils.deleteDir(file.getAbsolutePath());
			
			if (cacheTv != null) {
				
				cacheTv.setText(FileUtils.getFolderSizeStr(file));
				
			}
			
		}
		
		@Override
		public void onCancelBtnClick() {
			
			
			
		}
	};
	
	private void cleanCache() {
		
		// Nothing is deleted here; deletion waits for the OK button handled by listener.
		BaseConfirmDialog dialog = new BaseConfirmDialog(getActivity());
		dialog.setTitleText(R.string.base_warning);
		dialog.setContentText(R.string.setting_fragment_message_clean_cache);
		dialog.setListener(listener);
		dialog.show();
		
	}
	
	private void setPushCommit() {
		
		// Reads the stored flag (default on), flips it, stores it and mirrors it on the switch. A
		// row tap and a direct switch change therefore end in the same stored key.
		boolean isPush = (Boolean)AppUtils.getUserSession(getActivity(), "push commit", true);
		isPush = !isPush;
		
		AppUtils.storeUserSession(getActivity(), "push commit", isPush);
		
		if (isPush) {
			
			pushCommitTb.setToggleOn();
			
		} else {
			
			pushCommitTb.setToggleOff();
			
		}
		
	}
	
	private void setPushLike() {
		
		// Same read-flip-store-show sequence as setPushCommit, under the "push like" key.
		boolean isPush = (Boolean)AppUtils.getUserSession(getActivity(), "push like", true);
		isPush = !isPush;
		
		AppUtils.storeUserSession(getActivity(), "push like", isPush);
		
		if (isPush) {
			
			pushLikeTb.setToggleOn();
			
		} else {
			
			pushLikeTb.setToggleOff();
			
		}
		
	}
	
	private void setPushMessage() {
		
		boolean isPush = (Boolean)AppUtils.getUserSession(getActivity(), "push message", true);
		isPush = !isPush;
		
		AppUtils.storeUserSession(getActivity(), "push message", isPush);
		
		if (isPush) {
			
			pushMessageTb.setToggleOn();
			
		} else {
			
			pushMessageTb.setToggleOff();
			
		}
		
	}
	
	private void setPushSystem() {
		
		// Same sequence again, under the "push system" key.
		boolean isPush = (Boolean)AppUtils.getUserSession(getActivity(), "push system", true);
		isPush = !isPush;
		
		AppUtils.storeUserSession(getActivity(), "push system", isPush);
		
		if (isPush) {
			
			pushSystemTb.setToggleOn();
			
		} else {
			
			pushSystemTb.setToggleOff();
			
		}
		
	}
	
	private void checkVersion() {
		
		// While a request is pending, isProcess stops another call from sending an overlapping
		// one; both handlers reset it, on success and on error.
		if (!isProcess) {
			
			isProcess = true;
			
			checkVersionTv.setText(R.string.setting_fragment_checking_version);
			
			// Sends the running version string from resources along with the request.
			CheckVersionRequest request = new CheckVersionRequest(getString(R.string.app_version));
			request.start(new APIResponseHandler<CheckVersionResponse>() {
				
				@Override
				public void handleResponse(CheckVersionResponse response) {
					
					isProcess = false;
					
					// The response can arrive after the fragment has left its activity. A null
					// getActivity() then skips the view updates and getString calls.
					if (getActivity() != null) {
						
						if (response.getCheckVersion() != null) {
							
							checkVersion = response.getCheckVersion();
							
							// For example, server "2.1" against app "2.0.9": the first parts are
							// equal, the second part gives 1 - 0 = 1 > 0, so the new-version label
							// is shown.
							if (compareVersion(checkVersion.getVersion(), getString(R.string.app_version)) > 0) {
								
								checkVersionTv.setText(R.string.setting_fragment_has_new_version);
								
							} else {
								
								checkVersionTv.setText(R.string.setting_fragment_newest_version);
								
							}
							
						} else {
							
							// A response without version data shows the same failure label as a
							// network error, and checkVersion keeps its previous value.
							checkVersionTv.setText(R.string.setting_fragment_check_version_failed);
							
						}
						
					}
				}
				
				@Override
				public void handleError(String errorCode, String errorMessage) {
					
					isProcess = false;
					
					if (getActivity() != null) {
						
						checkVersionTv.setText(R.string.setting_fragment_check_version_failed);
						
					}
					
				}
			});
		}
		
	}
	
	/**
	 * Compares dotted versions number by number, a missing part counting as 0, so 1.10 is newer
	 * than 1.9 and 1.0.1 newer than 1.0.
	 */
	private int compareVersion(String a, String b){
		
		String[] x = a.split("\\.");
		String[] y = b.split("\\.");
		for (int i = 0; i < Math.max(x.length, y.length); i++) {
			// Only the sign of the result matters to callers. For example, "1.2" against "1.2.0"
			// gives 0 - 0 at the third part, the loop ends, and 0 is returned. A non-numeric part
			// makes Integer.parseInt throw NumberFormatException.
			int diff = (i < x.length ? Integer.parseInt(x[i]) : 0) - (i < y.length ? Integer.parseInt(y[i]) : 0);
			if (diff != 0) {
				return diff;
			}
		}
		return 0;
		
	}
	
	@Override
	public void onResume() {
	
		super.onResume();
		
		// Posted on every resume, including when returning from the fragments this screen adds, so
		// the footer is requested in its center state each time.
		mCenter.postNotification(new Notification("show footer", Footer.center));
		
	}
	
}
