/*
 * Lets the user write a new post on a board, or edit an existing post, with a title, a text body,
 * an optional topic type and attached images. The arguments carry either a board (new post) or a
 * post (edit), and in both cases the board detail is fetched to fill the type drop-down. Sending
 * checks the fields, uploads only the images that have a local path but no attachment id, stores
 * the returned ids on those images, and then submits the post with every image id joined by
 * commas. A shared isProcess flag keeps an upload or submit from starting while another one is
 * running.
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
import bbs.actoys.android.api.request.board.GetBoardDetailRequest;
import bbs.actoys.android.api.request.post.EditPostRequest;
import bbs.actoys.android.api.request.post.NewPostRequest;
import bbs.actoys.android.api.request.post.UploadPostImageRequest;
import bbs.actoys.android.api.response.APIResponseHandler;
import bbs.actoys.android.api.response.board.BoardDetailResponse;
import bbs.actoys.android.api.response.global.GetSmsResponse;
import bbs.actoys.android.api.response.post.UploadPostImageResponse;
import bbs.actoys.android.fragment.BasePickImageFragment;
import bbs.actoys.android.model.Board;
import bbs.actoys.android.model.ImageUploadResult;
import bbs.actoys.android.model.Post;
import bbs.actoys.android.model.PostContent;
import bbs.actoys.android.model.PostContentType;
import bbs.actoys.android.model.User;
import bbs.actoys.android.notification.Notification;
import bbs.actoys.android.ui.DropDownListView;
import bbs.actoys.android.utils.AppUtils;
import bbs.actoys.android.utils.LocalDataBuffer;

import java.io.File;
import java.util.ArrayList;

public class NewPostFragment extends BasePickImageFragment {
    private Board mBoard;
    private Post mPost;

    private DropDownListView typeDropDownList;
    private EditText titleEt;
    private EditText contentEt;
    private ImageView editModeSwitch;
    private LinearLayout photoRow;
    private RecyclerView recyclerView;
    private NewPostImageAdapter adapter;
    private TextView sendTv;

    /**
     * True is keyboard mode, with the photo row hidden and the switch showing the picture icon;
     * false shows the photo row and the keyboard icon.
     */
    private boolean isEditMode = true;

    private String mTypeId;
    private String mTitle;
    private String mContent;
    /**
     * The images sent in the latest upload, in the same order as the files given to the request,
     * so that checkUploadResult can pair the i-th result with the i-th entry.
     */
    private ArrayList<PostContent> uploadImages;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_new_post, container, false);
        typeDropDownList = (DropDownListView) root.findViewById(R.id.new_post_fragment_type);
        typeDropDownList.setTitle(getString(R.string.new_post_fragment_type_hint));

        titleEt = (EditText) root.findViewById(R.id.new_post_fragment_title);
        contentEt = (EditText) root.findViewById(R.id.new_post_fragment_content);

        editModeSwitch = (ImageView) root.findViewById(R.id.new_post_fragment_edit_mode_switch);
        editModeSwitch.setOnClickListener(this);
        photoRow = (LinearLayout) root.findViewById(R.id.new_post_fragment_photo_row);
        root.findViewById(R.id.new_post_fragment_photo_cancel).setOnClickListener(this);
        recyclerView = (RecyclerView) root.findViewById(R.id.new_post_fragment_photo_list);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
        linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        recyclerView.setLayoutManager(linearLayoutManager);

        // The adapter is kept when the view is rebuilt, so picked images survive; only a new
        // fragment instance creates an empty one.
        if (adapter == null) {
            adapter = new NewPostImageAdapter();
        }
        // The listener and the adapter are attached again to each newly built RecyclerView.
        adapter.setImageListener(imageListener);
        recyclerView.setAdapter(adapter);

        sendTv = (TextView) root.findViewById(R.id.header_post_send);
        sendTv.setOnClickListener(this);
        return root;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Bundle bundle = getArguments();
        // "board" marks a new post and "post" marks an edit; the board is checked first, so when
        // both are given the fragment acts as a new post.
        mBoard = bundle.getParcelable("board");
        mPost = bundle.getParcelable("post");
        String fid = null;
        String forumName = null;
        if (mBoard != null) {
            fid = mBoard.getFid();
            forumName = mBoard.getForumName();
            setTitle(R.string.new_post_fragment_title);
        } else if (mPost != null) {
            fid = mPost.getFid();
            forumName = mPost.getForumName();
            // The adapter outlives the view, so the old post is filled in only once.
            if (isFirstRun) {
                isFirstRun = false;
                initOldPost();
            }
            setTitle(R.string.new_post_fragment_edit_title);
            sendTv.setText(R.string.base_edit);
        }
        TextView boardTitle = (TextView) view.findViewById(R.id.new_post_fragment_board_title);
        boardTitle.setText(forumName);
        // Called in both branches; with neither argument, fid stays null and is passed on as is.
        getBoardDetail(fid);
        initSwitch();
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.new_post_fragment_edit_mode_switch:
                // The soft keyboard is hidden before the mode flips, so the photo row is not shown
                // under an open keyboard.
                AppUtils.hideSoftKb(getActivity(), v);
                isEditMode = !isEditMode;
                initSwitch();
                break;
            case R.id.new_post_fragment_photo_cancel:
                // Cancel always returns to keyboard mode instead of toggling.
                isEditMode = true;
                initSwitch();
                break;
            case R.id.header_post_send:
                sendPost();
                break;
            default:
                break;
        }
    }

    /**
     * Copies the old post into the form: the subject is set as HTML text, each text part
     * overwrites the body so the last one wins, and each image part is added to the adapter.
     * mTypeId is kept so that initBoardType can preselect it once the types arrive.
     */
    private void initOldPost() {
        if (mPost != null) {
            AppUtils.setHtmlTextView(titleEt, mPost.getSubject(), false);
            mTypeId = mPost.getType();
            ArrayList<PostContent> contents = mPost.getContents();
            if (contents != null) {
                for (PostContent content : contents) {
                    if (content.getType() == PostContentType.text) {
                        contentEt.setText(content.getContent());
                    } else if (content.getType() == PostContentType.images) {
                        adapter.addImage(content);
                    }
                }
            }
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * 客户端获取版块数据
     *
     * @param fid fid
     */
    private void getBoardDetail(String fid) {
        // Without a logged-in user no request is sent and the type list keeps its layout state.
        User user = LocalDataBuffer.getInstance().getUser();
        if (user != null) {
            showLoadingDialog(null);
            GetBoardDetailRequest request = new GetBoardDetailRequest(fid, user.getToken());
            request.start(new APIResponseHandler<BoardDetailResponse>() {
                @Override
                public void handleError(String errorCode, String errorMessage) {
                    dismissLoadingDialog();
                    handleApiError(errorCode, errorMessage);
                }

                @Override
                public void handleResponse(BoardDetailResponse response) {
                    dismissLoadingDialog();
                    // The reply replaces mBoard; in edit mode this is the first time it is set,
                    // and sendPost's type check, uploadImages and post all read it.
                    mBoard = response.getBoard();
                    initBoardType();
                }
            });
        }
    }

    private void initBoardType() {
        // Preselects mTypeId, which is null for a new post and the old post's type when editing.
        if (mBoard != null && mBoard.getTopicType() != null) {
            typeDropDownList.setVisibility(View.VISIBLE);
            typeDropDownList.setData(mBoard.getTopicType());
            typeDropDownList.setSelectedContent(mTypeId);
        } else {
            typeDropDownList.setVisibility(View.GONE);
        }
    }

    private void initSwitch() {
        if (isEditMode) {
            editModeSwitch.setImageResource(R.drawable.icon_select_pic);
            photoRow.setVisibility(View.INVISIBLE);
        } else {
            editModeSwitch.setImageResource(R.drawable.icon_keyboard);
            photoRow.setVisibility(View.VISIBLE);
        }
    }


    @Override
    protected void getResultImage(String imagePath) {
        if (adapter != null) {
            File file = new File(imagePath);
            if (file.exists()) {
                PostContent content = new PostContent();
                content.setType(PostContentType.images);
                content.setImagePath(imagePath);
                adapter.addImage(content);
                adapter.notifyDataSetChanged();
            }
        }
    }

    private void sendPost() {
        // Goes on only when AppUtils.showNetWorkDialog returns false. The checks run in order
        // (type, title, content) and only the first failure is shown.
        if (!AppUtils.showNetWorkDialog(getActivity())) {
            final User user = LocalDataBuffer.getInstance().getUser();
            if (user != null) {
                // Reset first, so a type taken from the old post is not sent when nothing is
                // selected in the list.
                mTypeId = null;
                if (typeDropDownList.getSelectedContent() != null) {
                    mTypeId = typeDropDownList.getSelectedContent().getKey();
                }

                mTitle = titleEt.getText().toString().trim();
                mContent = contentEt.getText().toString().trim();

                // A type is only required when the board defines at least one topic type. mBoard
                // is null in edit mode until the board detail response arrives.
                if (mBoard != null && mBoard.getTopicType() != null && mBoard.getTopicType().size() > 0 && AppUtils.isEmpty(mTypeId)) {
                    handleUiError(R.string.new_post_fragment_message_type_null);
                } else if (AppUtils.isEmpty(mTitle)) {
                    handleUiError(R.string.new_post_fragment_message_title_null);
                } else if (!AppUtils.isEmpty(mContent)) {
                    // 获取需要上传的图片
                    ArrayList<PostContent> images = adapter.getImages();
                    ArrayList<File> files = new ArrayList<>();
                    if (uploadImages == null) {
                        uploadImages = new ArrayList<>();
                    }
                    // Cleared on each send, so after a failed upload a retry pairs results only
                    // with the files of this round.
                    uploadImages.clear();
                    for (PostContent content : images) {
                        if (content.getType() == PostContentType.images) {
                            // An image with an aid is skipped, whether it came from the old post
                            // or from an earlier upload. Example: one old image, one uploaded on a
                            // failed try and one new pick gives a single file to upload.
                            if (AppUtils.isEmpty(content.getAid()) && !AppUtils.isEmpty(content.getImagePath())) {
                                files.add(new File(content.getImagePath()));
                                uploadImages.add(content);
                            }
                        }
                    }
                    // With no new files the post is submitted at once, without an upload round.
                    if (files.size() == 0) {
                        post();
                    } else {
                        uploadImages(files);
                    }
                } else {
                    handleUiError(R.string.new_post_fragment_message_content_null);
                }
            }
        }
    }

    /**
     * 上传图片文件
     *
     * @param images file
     */
    private void uploadImages(ArrayList<File> images) {
        User user = LocalDataBuffer.getInstance().getUser();
        // While another request is running the call is dropped without any message.
        if (user != null && !isProcess) {
            isProcess = true;
            showLoadingDialog(null);
            UploadPostImageRequest request = new UploadPostImageRequest(images, user.getToken(), mBoard.getFid());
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
                    // If the fragment is detached when the reply arrives, the results are not
                    // applied and no post is sent.
                    if (getActivity() != null) {
                        checkUploadResult(response.getResults());
                    }
                }
            });
        }
    }

    /**
     * The i-th result belongs to the i-th entry of uploadImages. An error value of "false" means
     * success, and that image gets its aid even if others failed, so a retry sends only the failed
     * files. Any failure shows a toast and stops before post.
     */
    private void checkUploadResult(ArrayList<ImageUploadResult> results) {
        int size = results.size();
        boolean hasError = false;
        for (int i = 0; i < size; i++) {
            ImageUploadResult result = results.get(i);
            if (result.getError().equals("false")) {
                uploadImages.get(i).setAid(result.getAid());
            } else {
                hasError = true;
            }
        }
        if (hasError) {
            AppUtils.toastLong(getActivity(), R.string.new_post_fragment_message_image_upload_failed);
        } else {
            post();
        }
    }

    private void post() {
        final User user = LocalDataBuffer.getInstance().getUser();
        if (user != null) {
            // Aids are joined by commas, for example "12" and "34" give "12,34"; without images
            // the string is empty.
            StringBuilder aids = new StringBuilder();
            ArrayList<PostContent> contents = adapter.getImages();
            if (contents != null) {
                for (PostContent content : contents) {
                    if (aids.length() == 0) {
                        aids.append(content.getAid());
                    } else {
                        aids.append(",");
                        aids.append(content.getAid());
                    }
                }
            }
            // Checked here as well because sendPost can call post directly, without going through
            // uploadImages.
            if (!isProcess) {
                isProcess = true;
                showLoadingDialog(null);
                // Without mPost a new post goes to the board's fid; otherwise the edit is sent
                // with the old post's tid and fid.
                if (mPost == null) {
                    NewPostRequest request = new NewPostRequest(mTitle, mContent, aids.toString(),
                            mBoard.getFid(), user.getToken(), mTypeId);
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
                                AppUtils.toastLong(getActivity(), R.string.new_post_fragment_message_success);
                                // The "go back" notification is posted only while the fragment is
                                // still attached.
                                mCenter.postNotification(new Notification("go back"));
                            }
                        }
                    });
                } else {
                    EditPostRequest request = new EditPostRequest(mPost.getTid(), mTitle, mContent, aids.toString(),
                            mPost.getFid(), mTypeId, user.getToken());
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
                                AppUtils.toastLong(getActivity(), R.string.new_post_fragment_message_edit_success);
                                mCenter.postNotification(new Notification("go back"));
                            }
                        }
                    });
                }
            }
        }
    }

    /**
     * Delete removes the image at the tapped position. Add opens the picker or camera dialog,
     * whose result comes back through getResultImage.
     */
    private NewPostImageAdapter.NewPostImageListener imageListener = new NewPostImageAdapter.NewPostImageListener() {
        @Override
        public void onDelete(int position) {
            adapter.deleteImage(position);
        }

        @Override
        public void onAdd() {
            showPickerOrTakeDialog();
        }
    };

    @Override
    public void onResume() {
        super.onResume();
        // Posted on every resume, not only the first one.
        mCenter.postNotification(new Notification("hide footer"));
    }
}
