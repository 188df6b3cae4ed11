/*
 * Shows one forum post with its replies, loaded a page at a time, and lets a logged-in user reply,
 * quote or edit a reply with images, and mark the post as a favorite. onViewCreated reads the
 * "post" argument, getPostDetail merges the server's detail into it, and only then does getReply
 * load the first page; later pages load as the list scrolls. Sending runs sendReply, then
 * uploadImages and checkUploadResult when new pictures exist, then reply, which finally reloads
 * replies from page 1. Reply loading, upload, send and the favorite calls all share the inherited
 * isProcess flag, so while one request runs the others return without doing anything.
 */
package bbs.actoys.android.fragment.post;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import bbs.actoys.android.R;
import bbs.actoys.android.adapter.NewPostImageAdapter;
import bbs.actoys.android.adapter.PostDetailAdapter;
import bbs.actoys.android.api.request.post.AddFavoritePostRequest;
import bbs.actoys.android.api.request.post.DelFavoritePostRequest;
import bbs.actoys.android.api.request.post.EditReplyRequest;
import bbs.actoys.android.api.request.post.PostDetailRequest;
import bbs.actoys.android.api.request.post.ReplyPostRequest;
import bbs.actoys.android.api.request.post.ReplyRequest;
import bbs.actoys.android.api.request.post.UploadPostImageRequest;
import bbs.actoys.android.api.response.APIResponseHandler;
import bbs.actoys.android.api.response.global.GetSmsResponse;
import bbs.actoys.android.api.response.post.PostDetailResponse;
import bbs.actoys.android.api.response.post.ReplyPostResponse;
import bbs.actoys.android.api.response.post.ReplyResponse;
import bbs.actoys.android.api.response.post.UploadPostImageResponse;
import bbs.actoys.android.db.ActoysDB;
import bbs.actoys.android.dialog.DialogBtnClickListener;
import bbs.actoys.android.fragment.BasePickImageFragment;
import bbs.actoys.android.fragment.center.OtherUserFragment;
import bbs.actoys.android.model.ImageUploadResult;
import bbs.actoys.android.model.OtherUserInfo;
import bbs.actoys.android.model.Post;
import bbs.actoys.android.model.PostContent;
import bbs.actoys.android.model.PostContentType;
import bbs.actoys.android.model.Reply;
import bbs.actoys.android.model.User;
import bbs.actoys.android.notification.Notification;
import bbs.actoys.android.notification.NotificationCenter;
import bbs.actoys.android.utils.AppUtils;
import bbs.actoys.android.utils.LocalDataBuffer;

import java.io.File;
import java.util.ArrayList;

/**
 * A fragment that holds the post, the composer state and the paging counter; the composer's mode
 * is kept in mEditMode and applied to the views by initEditMode.
 */
public class PostDetailFragment extends BasePickImageFragment {

	/**
	 * Composer modes: normal writes a new reply, editReply rewrites mOldReply, and quoteReply
	 * sends a new reply linked to mPid.
	 */
	private enum EditMode {
		normal, editReply, quoteReply
	}

	/**
	 * Paging trigger: it only asks for more, and getReply's isProcess guard drops the calls made
	 * while a page is already loading.
	 */
	private RecyclerView.OnScrollListener onScrollListener = new RecyclerView.OnScrollListener() {
		@Override
		public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
			super.onScrolled(recyclerView, dx, dy);
			LinearLayoutManager layoutManager = ((LinearLayoutManager) recyclerView
					.getLayoutManager());
			// With 20 items the next page is requested once the item at index 18 or later is
			// visible during a downward scroll; an upward scroll (dy <= 0) never loads.
			int lastVisibleItem = layoutManager.findLastVisibleItemPosition();
			int totalItemCount = layoutManager.getItemCount();
			// load the next page when scrolling down near the end of the list
			if (lastVisibleItem >= totalItemCount - 2 && dy > 0) {
				getReply();
			}
		}
	};

	private ImageView addFavoriteIv;
	private ImageView delFavoriteIv;

	/**
	 * Next reply page to fetch. It grows by one only when a page returns replies and goes back to
	 * 1 after a reply is sent or edited.
	 */
	private int mPage = 1;
	private Post post;

	private PostDetailAdapter adapter;
	/**
	 * True means keyboard input with the photo row hidden; false shows the photo row. Only
	 * initSwitch turns this flag into view state.
	 */
	private boolean isEditMode = true;
	private ImageView editModeSwitch;
	private EditText replyEt;
	private NewPostImageAdapter replyAdapter;
	private RecyclerView replyRecyclerView;
	private View detailCover;
	/**
	 * Pid of the reply being quoted, sent with a new reply; initEditMode clears it to null in
	 * normal mode.
	 */
	private String mPid;
	private LinearLayout photoRow;

	private EditMode mEditMode = EditMode.normal;
	/**
	 * The reply being edited; reply reads its pid and its contents, to decide the quote flag, in
	 * edit mode.
	 */
	private Reply mOldReply;
	private TextView replyBt;

	/**
	 * The picked images sent in the current upload, kept in the same order as the file list, so
	 * checkUploadResult can give result i to entry i.
	 */
	private ArrayList<PostContent> uploadImages;
	/**
	 * Trimmed text captured when send is tapped; reply sends this value, also after an image
	 * upload finishes.
	 */
	private String mReplyContent;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_post_detail, container,
				false);

		addFavoriteIv = (ImageView) view.findViewById(R.id.header_add_favorite);
		delFavoriteIv = (ImageView) view.findViewById(R.id.header_del_favorite);
		addFavoriteIv.setOnClickListener(this);
		delFavoriteIv.setOnClickListener(this);

		RecyclerView recyclerView = (RecyclerView) view
				.findViewById(R.id.post_detail_fragment_list);
		LinearLayoutManager layoutManager = new LinearLayoutManager(
				getActivity());
		layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
		recyclerView.setLayoutManager(layoutManager);
		recyclerView.addOnScrollListener(onScrollListener);
		// The adapters are created once per fragment instance, so a rebuilt view keeps the loaded
		// post and replies; only the listeners are set again.
		if (adapter == null) {
			adapter = new PostDetailAdapter();
		}
		adapter.setPostDetailListener(postDetailListener);

		recyclerView.setAdapter(adapter);

		// The cover over the list is shown while quoting or editing, and tapping it returns the
		// composer to normal mode.
		detailCover = view
				.findViewById(R.id.post_detail_fragment_list_cover);
		detailCover.setOnClickListener(this);

		editModeSwitch = (ImageView) view
				.findViewById(R.id.post_detail_fragment_edit_mode_switch);
		editModeSwitch.setOnClickListener(this);

		replyEt = (EditText) view.findViewById(R.id.post_detail_fragment_reply);
		replyBt = (TextView) view
				.findViewById(R.id.post_detail_fragment_reply_send);
		replyBt.setOnClickListener(this);

		photoRow = (LinearLayout) view
				.findViewById(R.id.post_detail_fragment_photo_row);

		replyRecyclerView = (RecyclerView) view
				.findViewById(R.id.post_detail_fragment_photo_list);
		view.findViewById(R.id.post_detail_fragment_photo_cancel)
				.setOnClickListener(this);

		// Picked images are listed side by side in the photo row.
		LinearLayoutManager linearLayoutManager = new LinearLayoutManager(
				getActivity());
		linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
		replyRecyclerView.setLayoutManager(linearLayoutManager);

		if (replyAdapter == null) {
			replyAdapter = new NewPostImageAdapter();
		}
		replyAdapter.setImageListener(imageListener);
		replyRecyclerView.setAdapter(replyAdapter);
		return view;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// The switch icon must match isEditMode before the first tap. The post is read before
		// getPostDetail and initFavoriteIcon because both use its tid.
		initSwitch();
		post = getArguments().getParcelable("post");
		getPostDetail();
		initFavoriteIcon();
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.post_detail_fragment_list_cover:
			// Cancels a quote or edit: normal mode clears the text, hint, pid, old reply and
			// picked images.
			mEditMode = EditMode.normal;
			initEditMode(null);
			AppUtils.hideSoftKb(getActivity(), v);
			break;
		case R.id.post_detail_fragment_edit_mode_switch:
			// Guests are sent to login instead of opening the photo row.
			if (!isLogin()) {
				mCenter.postNotification(new Notification("login"));
				break;
			}
			AppUtils.hideSoftKb(getActivity(), v);
			isEditMode = !isEditMode;
			initSwitch();
			break;
		case R.id.post_detail_fragment_reply_send:
			AppUtils.hideSoftKb(getActivity(), v);
			sendReply();
			break;
		case R.id.post_detail_fragment_photo_cancel:
			// Only hides the photo row; images already picked stay in the adapter and are still
			// sent.
			isEditMode = true;
			initSwitch();
			break;
		case R.id.header_add_favorite:
			addPostFavorite();
			break;
		case R.id.header_del_favorite:
			delPostFavorite();
			break;
		default:
			break;
		}
	}

	/**
	 * Favorite state comes from the local database, not the server. Guests see neither icon, and
	 * without an activity the icons are left as they were.
	 */
	private void initFavoriteIcon() {
		User user = LocalDataBuffer.getInstance().getUser();
		if (user == null) {
			addFavoriteIv.setVisibility(View.GONE);
			delFavoriteIv.setVisibility(View.GONE);
		} else {
			if (getActivity() != null) {
				ActoysDB db = ActoysDB.getInstance(getActivity());
				if (db.isFavoritePost(user.getUid(), post.getTid())) {
					addFavoriteIv.setVisibility(View.GONE);
					delFavoriteIv.setVisibility(View.VISIBLE);
				} else {
					addFavoriteIv.setVisibility(View.VISIBLE);
					delFavoriteIv.setVisibility(View.GONE);
				}
			}
		}
	}

	/**
	 * Keyboard mode shows the picture icon to open the photo row; photo mode shows the keyboard
	 * icon to go back.
	 */
	private void initSwitch() {
		if (isEditMode) {
			editModeSwitch.setImageResource(R.drawable.icon_select_pic);
			photoRow.setVisibility(View.GONE);
		} else {
			editModeSwitch.setImageResource(R.drawable.icon_keyboard);
			photoRow.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Puts the composer into mEditMode, so set that field before calling. Only edit and quote
	 * modes read the reply argument, so passing null is fine in normal mode.
	 */
	private void initEditMode(Reply reply) {
		if (mEditMode == EditMode.normal) {
			isEditMode = true;
			initSwitch();
			detailCover.setVisibility(View.GONE);
			mPid = null;
			mOldReply = null;
			replyEt.setText(null);
			replyEt.setHint(R.string.reply_post_layout_reply_content_hint);
			replyBt.setText(R.string.new_post_fragment_send);
			replyAdapter.clear();
			replyAdapter.notifyDataSetChanged();
		} else if (mEditMode == EditMode.editReply) {
			detailCover.setVisibility(View.VISIBLE);
			mOldReply = reply;
			replyBt.setText(R.string.base_edit);
			replyAdapter.clear();
			// Each part of the old reply goes back to where it came from: a quote part only sets
			// the "@author" hint, a text part fills the field (the last text part wins), and image
			// parts, which already carry aids, refill the photo list.
			ArrayList<PostContent> contents = reply.getContents();
			if (contents != null) {
				for (PostContent content : contents) {
					if (content.getType() == PostContentType.quote) {
						replyEt.setHint("@" + reply.getAuthor());
					} else if (content.getType() == PostContentType.text) {
						replyEt.setText(content.getContent());
					} else if (content.getType() == PostContentType.images) {
						replyAdapter.addImage(content);
					}
				}
			}
			replyAdapter.notifyDataSetChanged();
			// The field gets focus before the keyboard opens, so typing goes straight into the
			// reply.
			replyEt.requestFocus();
			AppUtils.showSoftKb(getActivity());
		} else if (mEditMode == EditMode.quoteReply) {
			detailCover.setVisibility(View.VISIBLE);
			// Quote mode forces keyboard input but, like edit mode, puts the quoted reply's
			// images in the photo row; reply() does not send them again.
			isEditMode = true;
			initSwitch();
			replyEt.setHint("@" + reply.getAuthor());
			mPid = reply.getPid();
			replyAdapter.clear();
			ArrayList<PostContent> contents = reply.getContents();
			if (contents != null) {
				for (PostContent content : contents) {
					if (content.getType() == PostContentType.images) {
						replyAdapter.addImage(content);
					}
				}
			}
			replyAdapter.notifyDataSetChanged();
			replyEt.requestFocus();
			AppUtils.showSoftKb(getActivity());
		}
	}

	@Override
	protected void getResultImage(String imagePath) {
		if (replyAdapter != null) {
			File file = new File(imagePath);
			if (file.exists()) {
				PostContent content = new PostContent();
				content.setType(PostContentType.images);
				content.setImagePath(imagePath);
				replyAdapter.addImage(content);
				replyAdapter.notifyDataSetChanged();
			}
		}
	}

	/**
	 * Deleting removes the picture from the photo list; adding opens the pick-or-take dialog,
	 * whose result comes back through getResultImage.
	 */
	private NewPostImageAdapter.NewPostImageListener imageListener = new NewPostImageAdapter.NewPostImageListener() {

		@Override
		public void onDelete(int position) {
			replyAdapter.deleteImage(position);
		}

		@Override
		public void onAdd() {
			showPickerOrTakeDialog();
		}
	};

	/**
	 * Guests fetch with a null token. On error, pressing OK in the dialog posts "go back" and
	 * closes the screen.
	 */
	private void getPostDetail() {
		String token = null;
		User user = LocalDataBuffer.getInstance().getUser();
		if (user != null) {
			token = user.getToken();
		}
		if (post != null) {
			PostDetailRequest request = new PostDetailRequest(token,
					post.getTid());
			request.start(new APIResponseHandler<PostDetailResponse>() {
				@Override
				public void handleError(String errorCode, String errorMessage) {
					dismissProgressWheel();
					handleApiError(errorCode, errorMessage,
							new DialogBtnClickListener() {

								@Override
								public void onOKBtnClick() {
									mCenter.postNotification(new Notification(
											"go back"));
								}

								@Override
								public void onCancelBtnClick() {

								}
							});
				}

				@Override
				public void handleResponse(PostDetailResponse response) {
					dismissProgressWheel();
					// A response that arrives after the fragment has left its activity is dropped.
					if (getActivity() != null) {
						Post p = response.getPost();
						// Only non-empty server values replace those passed in with the argument,
						// so a sparse response keeps what the list screen already knew. The date
						// is taken only when it is positive. Subject, type, topic type name,
						// fromMob and contents are always replaced, even with null.
						if (!AppUtils.isEmpty(p.getFid())) {
							post.setFid(p.getFid());
						}
						if (!AppUtils.isEmpty(p.getTid())) {
							post.setTid(p.getTid());
						}
						if (!AppUtils.isEmpty(p.getPortrait())) {
							post.setPortrait(p.getPortrait());
						}
						if (!AppUtils.isEmpty(p.getAuthor())) {
							post.setAuthor(p.getAuthor());
						}
						if (!AppUtils.isEmpty(p.getAuthorId())) {
							post.setAuthorId(p.getAuthorId());
						}
						if (!AppUtils.isEmpty(p.getForumName())) {
							post.setForumName(p.getForumName());
						}
						if (!AppUtils.isEmpty(p.getReplies())) {
							post.setReplies(p.getReplies());
						}
						if (!AppUtils.isEmpty(p.getHits())) {
							post.setHits(p.getHits());
						}
						if (p.getPostDate() > 0L) {
							post.setPostDate(p.getPostDate());
						}
						post.setSubject(p.getSubject());
						post.setType(p.getType());
						post.setTopicType(p.getTopicType());
						post.setFromMob(p.getFromMob());
						post.setContents(p.getContents());
						// Replies are requested only after the merged post is set, so the list
						// header is filled before the replies.
						adapter.setPost(post);
						adapter.notifyDataSetChanged();
						getReply();
					}
				}
			});
		}
	}

	/**
	 * Loads page mPage and appends it to the list. For example, a first page of 20 replies moves
	 * mPage to 2, while an empty page leaves mPage unchanged, so the next scroll asks for the same
	 * page again.
	 */
	private void getReply() {
		String token = null;
		User user = LocalDataBuffer.getInstance().getUser();
		if (user != null) {
			token = user.getToken();
		}
		// If any other request is running, nothing is loaded; a later scroll tries again.
		if (!isProcess) {
			isProcess = true;
			adapter.setShowLoading(true);
			adapter.notifyDataSetChanged();
			ReplyRequest request = new ReplyRequest(post.getTid(), token, mPage);
			request.start(new APIResponseHandler<ReplyResponse>() {
				@Override
				public void handleError(String errorCode, String errorMessage) {
					isProcess = false;
					handleApiError(errorCode, errorMessage);
					adapter.setShowLoading(false);
					adapter.notifyDataSetChanged();
				}

				@Override
				public void handleResponse(ReplyResponse response) {
					isProcess = false;
					ArrayList<Reply> replies = response.getReplies();
					if (replies == null || replies.size() == 0) {
						adapter.setShowLoading(false);
						adapter.notifyDataSetChanged();
					} else {
						mPage++;
						adapter.addReply(replies);
						adapter.setShowLoading(false);
						adapter.notifyDataSetChanged();
					}
				}
			});
		}
	}

	/**
	 * Text is required, so images alone cannot be sent. Only images that have a local path and no
	 * aid are uploaded, and images that already carry an aid keep it. For example, editing a reply
	 * with one old image and one newly picked image uploads a single file.
	 */
	private void sendReply() {
		if (!isLogin()) {
			mCenter.postNotification(new Notification("login"));
		} else if (!AppUtils.showNetWorkDialog(getActivity())) {
			User user = LocalDataBuffer.getInstance().getUser();
			if (user != null) {
				mReplyContent = replyEt.getText().toString().trim();
				if (!AppUtils.isEmpty(mReplyContent)) {
					ArrayList<PostContent> images = replyAdapter.getImages();
					ArrayList<File> files = new ArrayList<File>();
					if (uploadImages == null) {
						uploadImages = new ArrayList<PostContent>();
					}
					// Cleared on each send so the indices match only this attempt's files.
					uploadImages.clear();
					for (PostContent content : images) {
						if (content.getType() == PostContentType.images) {
							if (AppUtils.isEmpty(content.getAid())
									&& !AppUtils.isEmpty(content
											.getImagePath())) {
								files.add(new File(content.getImagePath()));
								uploadImages.add(content);
							}
						}
					}
					// With no new files there is nothing to upload, and the reply is sent at once.
					if (files.size() == 0) {
						reply();
					} else {
						uploadImages(files);
					}
				} else {
					handleUiError(R.string.post_detail_fragment_message_reply_null);
				}
			}
		}
	}

	/**
	 * Uploads the new pictures under the post's fid and tid; if a request is already running, the
	 * send is dropped without a message.
	 */
	private void uploadImages(ArrayList<File> files) {
		User user = LocalDataBuffer.getInstance().getUser();
		if (user != null && !isProcess) {
			isProcess = true;
			showLoadingDialog(null);
			UploadPostImageRequest request = new UploadPostImageRequest(files,
					user.getToken(), post.getFid(), post.getTid());
			request.start(new APIResponseHandler<UploadPostImageResponse>() {

				@Override
				public void handleError(String errorCode, String errorMessage) {
					isProcess = false;
					dismissLoadingDialog();
					handleApiError(errorCode, errorMessage);
				}

				@Override
				public void handleResponse(UploadPostImageResponse response) {
					isProcess = false;
					dismissLoadingDialog();
					if (getActivity() != null) {
						checkUploadResult(response.getResults());
					}
				}

			});
		}
	}

	/**
	 * Result i belongs to uploadImages entry i, and only the exact error string "false" counts as
	 * success. Successful aids are stored even when another image fails, so sending again uploads
	 * just the failed ones. Any failure shows a toast and no reply is sent.
	 */
	private void checkUploadResult(ArrayList<ImageUploadResult> results) {
		int size = results.size();
		boolean hasError = false;
		for (int i = 0; i < size; i++) {
			ImageUploadResult result = results.get(i);
			if (!result.getError().equals("false")) {
				hasError = true;
			} else {
				uploadImages.get(i).setAid(result.getAid());
			}
		}
		if (hasError) {
			AppUtils.toastLong(getActivity(),
					R.string.new_post_fragment_message_image_upload_failed);
		} else {
			reply();
		}
	}

	private void reply() {
		// Checked again because this step also runs after an upload finishes.
		if (!AppUtils.showNetWorkDialog(getActivity())) {
			final User user = LocalDataBuffer.getInstance().getUser();
			if (user != null) {
				StringBuilder aids = new StringBuilder();
				ArrayList<PostContent> images = replyAdapter.getImages();
				if (images != null) {
					for (PostContent content : images) {
						// The aids of every image in the adapter are joined with commas. For
						// example, aids 12 and 15 become "12,15", and with no images the string is
						// empty. The quoted reply's own images, which have no local path, stay out.
						if (mEditMode == EditMode.quoteReply && AppUtils.isEmpty(content.getImagePath())) {
							continue;
						}
						if (aids.length() == 0) {
							aids.append(content.getAid());
						} else {
							aids.append(",").append(content.getAid());
						}
					}
				}
				// Skipped while another request is running; the images already hold their new
				// aids, so tapping send again goes straight to this step.
				if (!isProcess) {
					isProcess = true;
					showLoadingDialog(null);
					
					if (mEditMode == EditMode.editReply) {
						// "1" when the edited reply held a quote part, so the edit keeps it marked
						// as a quote; otherwise "0".
						String quote = "0";
						ArrayList<PostContent> contents = mOldReply.getContents();
						if(contents!=null){
							for(PostContent content:contents){
								if(content.getType()==PostContentType.quote){
									quote ="1";
									break;
								}
							}
						}
						
						// The edit is sent with the old reply's pid, so the server changes that
						// reply and creates none.
						EditReplyRequest request = new EditReplyRequest(
								post.getTid(), mReplyContent, aids.toString(),
								user.getToken(), mOldReply.getPid(),
								quote);
						request.start(new APIResponseHandler<ReplyPostResponse>() {

							@Override
							public void handleError(String errorCode,
									String errorMessage) {
								isProcess = false;
								dismissLoadingDialog();
								handleApiError(errorCode, errorMessage);
							}

							@Override
							public void handleResponse(ReplyPostResponse response) {
								isProcess = false;
								dismissLoadingDialog();
								if (getActivity() != null) {
									// On success the composer returns to normal, and the reply
									// list is cleared and reloaded from page 1 so the edited reply
									// shows.
									mEditMode = EditMode.normal;
									initEditMode(null);
									AppUtils.toastLong(
											getActivity(),
											R.string.new_post_fragment_message_reply_edit_success);
									mPage = 1;
									adapter.clearReply();
									adapter.notifyDataSetChanged();
									getReply();
								}
							}

						});
					} else {
						// mPid is null unless quoting, so a plain reply is not linked to any
						// earlier reply.
						ReplyPostRequest request = new ReplyPostRequest(
								post.getTid(), mReplyContent, aids.toString(),
								mPid, user.getToken());
						request.start(new APIResponseHandler<ReplyPostResponse>() {

							@Override
							public void handleError(String errorCode,
									String errorMessage) {
								isProcess = false;
								dismissLoadingDialog();
								handleApiError(errorCode, errorMessage);
							}

							@Override
							public void handleResponse(ReplyPostResponse response) {
								isProcess = false;
								dismissLoadingDialog();
								if (getActivity() != null) {
									// Same reset as after an edit: clear the composer, then reload
									// all replies from page 1 so the new reply shows.
									mEditMode = EditMode.normal;
									initEditMode(null);
									AppUtils.toastLong(
											getActivity(),
											R.string.new_post_fragment_message_reply_success);
									mPage = 1;
									adapter.clearReply();
									adapter.notifyDataSetChanged();
									getReply();
								}
							}

						});
					}

				}
			}
		}
	}

	/**
	 * The server call comes first, and the local database and icons change only after it succeeds,
	 * so a failure leaves the star unchanged.
	 */
	private void addPostFavorite() {
		if (!AppUtils.showNetWorkDialog(getActivity())) {
			final User user = LocalDataBuffer.getInstance().getUser();
			if (user != null) {
				if (!isProcess) {
					isProcess = true;
					showLoadingDialog(null);
					AddFavoritePostRequest request = new AddFavoritePostRequest(
							user.getToken(), post.getTid());
					request.start(new APIResponseHandler<GetSmsResponse>() {

						@Override
						public void handleError(String errorCode,
								String errorMessage) {
							isProcess = false;
							dismissLoadingDialog();
							handleApiError(errorCode, errorMessage);
						}

						@Override
						public void handleResponse(GetSmsResponse response) {
							isProcess = false;
							dismissLoadingDialog();
							if (getActivity() != null) {
								AppUtils.toastLong(
										getActivity(),
										R.string.post_detail_fragment_message_add_favorite_success);
								ActoysDB db = ActoysDB
										.getInstance(getActivity());
								// The favorite is saved under the user's uid, and initFavoriteIcon
								// then reads it back to swap the icons.
								db.insertPost(post, user.getUid());
								initFavoriteIcon();
							}
						}

					});
				}
			}
		}
	}

	/**
	 * The reverse of adding: the server removes the favorite first, then the local row is deleted
	 * and the icons are refreshed.
	 */
	private void delPostFavorite() {
		if (!AppUtils.showNetWorkDialog(getActivity())) {
			final User user = LocalDataBuffer.getInstance().getUser();
			if (user != null) {
				if (!isProcess) {
					isProcess = true;
					showLoadingDialog(null);
					DelFavoritePostRequest request = new DelFavoritePostRequest(
							user.getToken(), post.getTid());
					request.start(new APIResponseHandler<GetSmsResponse>() {

						@Override
						public void handleError(String errorCode,
								String errorMessage) {
							isProcess = false;
							dismissLoadingDialog();
							handleApiError(errorCode, errorMessage);
						}

						@Override
						public void handleResponse(GetSmsResponse response) {
							isProcess = false;
							dismissLoadingDialog();
							if (getActivity() != null) {
								AppUtils.toastLong(
										getActivity(),
										R.string.post_detail_fragment_message_delete_favorite_success);
								ActoysDB db = ActoysDB
										.getInstance(getActivity());
								db.deletePost(user.getUid(), post.getTid());
								initFavoriteIcon();
							}
						}

					});
				}
			}
		}
	}

	/**
	 * Actions from the post and reply rows. Editing the post opens NewPostFragment with the same
	 * post, editing or quoting a reply switches the composer, and tapping an avatar opens that
	 * user's page.
	 */
	private PostDetailAdapter.PostDetailListener postDetailListener = new PostDetailAdapter.PostDetailListener() {

		@Override
		public void edit() {
			NewPostFragment fragment = new NewPostFragment();
			Bundle bundle = new Bundle();
			bundle.putParcelable("post", post);
			fragment.setArguments(bundle);
			mCenter.postNotification(new Notification(
					"add fragment", fragment));
		}

		@Override
		public void editReply(Reply reply) {
			mEditMode = EditMode.editReply;
			initEditMode(reply);
		}

		@Override
		public void quoteReply(Reply reply) {
			mEditMode = EditMode.quoteReply;
			initEditMode(reply);
		}

		@Override
		public void clickAvatar(String uid) {
			OtherUserFragment fragment = new OtherUserFragment();
			Bundle bundle = new Bundle();
			OtherUserInfo otherUserInfo = new OtherUserInfo();
			otherUserInfo.setUid(uid);
			bundle.putParcelable("otherUserInfo", otherUserInfo);
			fragment.setArguments(bundle);
			NotificationCenter.getInstance().postNotification(new Notification(
					"add fragment", fragment));
		}
	};

	/**
	 * Posts "hide footer" on every resume, so the footer stays hidden when the user comes back to
	 * this screen.
	 */
	@Override
	public void onResume() {
		super.onResume();
		mCenter.postNotification(new Notification("hide footer"));
	}
}
