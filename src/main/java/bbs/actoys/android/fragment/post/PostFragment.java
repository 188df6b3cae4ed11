/*
 * Shows one board's posts as tabs in a pager, with header buttons to start a new post and to add
 * or remove the board from the user's favorites. The board comes from the "board" argument, and
 * its fid is passed to the tab adapter. Which favorite icon shows is read from the local ActoysDB
 * for the logged-in user. A tap sends the add or remove request, and only a successful reply
 * updates the local table and redraws the icons. The inherited isProcess flag allows one favorite
 * request at a time. The title comes from the board's forum name, or from a detail request when
 * that name is empty.
 */
package bbs.actoys.android.fragment.post;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import bbs.actoys.android.R;
import bbs.actoys.android.adapter.TabPostAdapter;
import bbs.actoys.android.api.request.board.AddFavoriteBoardRequest;
import bbs.actoys.android.api.request.board.DelFavoriteBoardRequest;
import bbs.actoys.android.api.request.board.GetBoardDetailRequest;
import bbs.actoys.android.api.response.APIResponseHandler;
import bbs.actoys.android.api.response.board.BoardDetailResponse;
import bbs.actoys.android.api.response.global.GetSmsResponse;
import bbs.actoys.android.db.ActoysDB;
import bbs.actoys.android.fragment.BaseFragment;
import bbs.actoys.android.model.Board;
import bbs.actoys.android.model.User;
import bbs.actoys.android.notification.Notification;
import bbs.actoys.android.utils.AppUtils;
import bbs.actoys.android.utils.LocalDataBuffer;

import com.viewpagerindicator.TabPageIndicator;

public class PostFragment extends BaseFragment {

	private ImageView addIv, addFavoriteIv, delFavoriteIv;
	/**
	 * Created only once per fragment instance, so onCreateView running again for a new view reuses
	 * the same adapter and its fragments.
	 */
	private TabPostAdapter adapter;
	private TabPageIndicator indicator;
	/**
	 * Read from the arguments in each onCreateView, and replaced by the server's board when
	 * getBoardDetail succeeds; later favorite inserts store whichever board is held at that time.
	 */
	private Board board;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_post, container, false);
		// The arguments must exist and hold a "board" parcelable, because board.getFid() a few
		// lines down dereferences it.
		board = getArguments().getParcelable("board");

		ViewPager pager = (ViewPager) view.findViewById(R.id.post_fragment_list_pager);
		if (adapter == null) {
			adapter = new TabPostAdapter(getChildFragmentManager());
		}
		adapter.setFid(board.getFid());
		pager.setAdapter(adapter);

		indicator = (TabPageIndicator) view.findViewById(R.id.post_fragment_list_tab);
		indicator.setViewPager(pager);
		addIv = (ImageView) view.findViewById(R.id.header_add_post);
		addFavoriteIv = (ImageView) view.findViewById(R.id.header_add_favorite);
		delFavoriteIv = (ImageView) view.findViewById(R.id.header_del_favorite);
		addIv.setOnClickListener(this);
		addFavoriteIv.setOnClickListener(this);
		delFavoriteIv.setOnClickListener(this);
		// Must run after the two favorite icons are found, since it only toggles their visibility.
		initFavoriteIcon();
		return view;
	}

	/**
	 * Logged out, both icons are hidden; logged in, exactly one shows, chosen by the local
	 * favorite table; with no activity attached, visibility is left as it was.
	 */
	private void initFavoriteIcon() {
		User user = LocalDataBuffer.getInstance().getUser();
		if (user == null) {
			addFavoriteIv.setVisibility(View.GONE);
			delFavoriteIv.setVisibility(View.GONE);
		} else if (getActivity() != null) {
			ActoysDB db = ActoysDB.getInstance(getActivity());
			if (db.isFavoriteBoard(user.getUid(), board.getFid())) {
				addFavoriteIv.setVisibility(View.GONE);
				delFavoriteIv.setVisibility(View.VISIBLE);
			} else {
				addFavoriteIv.setVisibility(View.VISIBLE);
				delFavoriteIv.setVisibility(View.GONE);
			}
		}
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// An empty forum name triggers a server fetch, which sets the title only if a user is
		// logged in and the reply succeeds.
		if (!AppUtils.isEmpty(board.getForumName())) {
			AppUtils.setHtmlTextView(title, board.getForumName(), false);
		} else {
			getBoardDetail(board.getFid());
		}
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.header_add_favorite:
			addFavorite(board.getFid());
			break;
		case R.id.header_del_favorite:
			removeFavorite(board.getFid());
			break;
		case R.id.header_add_post:
			addPost();
			break;

		default:
			break;
		}
	}

	/**
	 * Sends nothing when no user is logged in, so the title stays unset in that case.
	 */
	private void getBoardDetail(String fid) {
		User user = LocalDataBuffer.getInstance().getUser();
		if (user != null) {
			GetBoardDetailRequest request = new GetBoardDetailRequest(fid, user.getToken());
			request.start(new APIResponseHandler<BoardDetailResponse>() {

				@Override
				public void handleError(String errorCode, String errorMessage) {
					handleApiError(errorCode, errorMessage);
				}

				@Override
				public void handleResponse(BoardDetailResponse response) {
					// Replaces the whole board, not just its name, so a later favorite insert
					// saves the fetched board.
					board = response.getBoard();
					AppUtils.setHtmlTextView(title, board.getForumName(), false);
				}
			});
		}
	}

	/**
	 * The new-post fragment is built before the login check, so the same prepared fragment travels
	 * with either the "add fragment" or the "login" notification.
	 */
	private void addPost() {

		NewPostFragment fragment = new NewPostFragment();
		Bundle bundle = new Bundle();
		bundle.putParcelable("board", board);
		fragment.setArguments(bundle);

		if (isLogin()) {
			mCenter.postNotification(new Notification("add fragment", fragment));
		} else {
			mCenter.postNotification(new Notification("login", fragment));
		}
	}

	private void addFavorite(String fid) {
		// When showNetWorkDialog returns true, the method returns before any request or loading
		// dialog.
		if (AppUtils.showNetWorkDialog(getActivity())) {
			return;
		}
		final User user = LocalDataBuffer.getInstance().getUser();
		// A tap while another favorite request is pending is dropped, because isProcess stays true
		// until that request's handler runs.
		if (user == null || isProcess) {
			return;
		}
		isProcess = true;
		showLoadingDialog(null);
		AddFavoriteBoardRequest request = new AddFavoriteBoardRequest(user.getToken(), fid);
		request.start(new APIResponseHandler<GetSmsResponse>() {

			@Override
			public void handleError(String errorCode, String errorMessage) {
				// Both handlers clear isProcess and close the dialog first, so the flag is
				// released whether the request fails or succeeds.
				isProcess = false;
				dismissLoadingDialog();
				handleApiError(errorCode, errorMessage);
			}

			@Override
			public void handleResponse(GetSmsResponse response) {
				isProcess = false;
				dismissLoadingDialog();
				// If the fragment was detached before the reply, the toast, the local insert and
				// the icon refresh are all skipped.
				if (getActivity() != null) {
					AppUtils.toastLong(getActivity(), R.string.post_fragment_favorite_add_success);
					ActoysDB.getInstance(getActivity()).insertFavBoard(board, user.getUid());
					initFavoriteIcon();
				}
			}
		});
	}

	private void removeFavorite(String fid) {
		// Only delegates; the request logic lives in delFavoriteBoard.
		delFavoriteBoard(fid);
	}

	private void delFavoriteBoard(final String fid) {
		if (AppUtils.showNetWorkDialog(getActivity())) {
			return;
		}
		final User user = LocalDataBuffer.getInstance().getUser();
		// Same guards as addFavorite: no user or a pending favorite request means nothing is sent.
		if (user == null || isProcess) {
			return;
		}

		isProcess = true;
		showLoadingDialog(null);
		DelFavoriteBoardRequest request = new DelFavoriteBoardRequest(user.getToken(), fid);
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
					AppUtils.toastLong(getActivity(), R.string.post_fragment_favorite_remove_success);
					// Deletes by user id and fid, the fid captured when the tap happened.
					ActoysDB.getInstance(getActivity()).deleteFavBoard(user.getUid(), fid);
					initFavoriteIcon();
				}
			}
		});
	}

	@Override
	public void onResume() {
		super.onResume();
		// Posted on every resume, not just the first, so returning to this fragment sends it
		// again.
		mCenter.postNotification(new Notification("show footer"));
	}
}
