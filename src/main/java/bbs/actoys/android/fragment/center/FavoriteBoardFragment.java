/*
 * Shows the signed-in user's favorite boards, read from the local ActoysDB, and lets the user
 * remove one. The list loads once the view exists. A delete tap on a row opens a confirm dialog,
 * and OK sends a delete request to the server. Only after a successful response is the board
 * removed from the local database and the list reloaded from it. The inherited isProcess flag
 * keeps a second delete from starting while one is pending, and an empty result reveals the empty
 * layout.
 */
package bbs.actoys.android.fragment.center;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;

import bbs.actoys.android.R;
import bbs.actoys.android.adapter.FavoriteBoardAdapter;
import bbs.actoys.android.api.request.board.DelFavoriteBoardRequest;
import bbs.actoys.android.api.response.APIResponseHandler;
import bbs.actoys.android.api.response.global.GetSmsResponse;
import bbs.actoys.android.db.ActoysDB;
import bbs.actoys.android.dialog.BaseConfirmDialog;
import bbs.actoys.android.dialog.DialogBtnClickListener;
import bbs.actoys.android.fragment.BaseFragment;
import bbs.actoys.android.model.Board;
import bbs.actoys.android.model.Footer;
import bbs.actoys.android.model.User;
import bbs.actoys.android.notification.Notification;
import bbs.actoys.android.utils.AppUtils;
import bbs.actoys.android.utils.LocalDataBuffer;

import java.util.ArrayList;

public class FavoriteBoardFragment extends BaseFragment
{
    /**
     * Kept across view re-creation: it is built only when null, so a rebuilt view reuses the same
     * adapter and its data.
     */
    private FavoriteBoardAdapter adapter;
    
    /**
     * Placeholder under the list; only getBoards makes it visible.
     */
    private LinearLayout emptyLayout;
    
    @Override
    public View onCreateView(LayoutInflater inflater,
        ViewGroup container,
        Bundle savedInstanceState)
    {
        View view =
            inflater.inflate(R.layout.fragment_favorite_board, container, false);
        ListView listView =
            (ListView) view.findViewById(R.id.favorite_broad_fragment_listview);
        emptyLayout =
            (LinearLayout) view.findViewById(R.id.favorite_broad_fragment_listview_empty);
        // Fragment fields outlive the view, so the adapter is created only the first time
        // onCreateView runs.
        if (adapter == null)
        {
            adapter = new FavoriteBoardAdapter();
        }
        // Each row's delete action asks for confirmation before anything is sent; the board is
        // captured as final so the OK callback can still read its fid.
        adapter.setOnDeleteClickListener(new FavoriteBoardAdapter.OnDeleteClickListener() {
            
            @Override
            public void onDeleteClick(final Board board)
            {
                BaseConfirmDialog deleteDialog =
                    new BaseConfirmDialog(getActivity());
                deleteDialog.setTitleText(R.string.base_warning);
                // The board's forum name is appended to the warning message, so the dialog names
                // the board that will be removed.
                deleteDialog.setContentText(getString(R.string.favorite_board_fragment_message_delete)
                    + board.getForumName());
                deleteDialog.setListener(new DialogBtnClickListener() {
                    
                    @Override
                    public void onOKBtnClick()
                    {
                        deleteBoard(board.getFid());
                    }
                    
                    @Override
                    public void onCancelBtnClick()
                    {
                    }
                });
                deleteDialog.show();
            }
        });
        listView.setAdapter(adapter);
        return view;
    }
    
    /**
     * Reads favorites stored under the cached user's uid and hands them to the adapter; with no
     * signed-in user nothing changes. It runs after view creation and after each successful
     * delete, so adapter and emptyLayout must already be bound.
     */
    private void getBoards()
    {
        User user = LocalDataBuffer.getInstance().getUser();
        if (user != null)
        {
            ActoysDB db = ActoysDB.getInstance(getActivity());
            ArrayList<Board> boards = db.getFavBoards(user.getUid());
            // A null or empty result empties the list and shows the empty view.
            adapter.setBoardList(boards);
            adapter.notifyDataSetChanged();
            if (boards == null || boards.size() == 0)
            {
                emptyLayout.setVisibility(View.VISIBLE);
            }
        }
    }
    
    /**
     * Removes a favorite on the server first and locally only on success. It is skipped with no
     * user or while isProcess is set. Both callbacks clear isProcess and the loading dialog so a
     * later delete can run.
     */
    private void deleteBoard(final String fid)
    {
        final User user = LocalDataBuffer.getInstance().getUser();
        if (user != null && !isProcess)
        {
            isProcess = true;
            showLoadingDialog(null);
            DelFavoriteBoardRequest request = new DelFavoriteBoardRequest(user.getToken(), fid);
            request.start(new APIResponseHandler<GetSmsResponse>() {
                
                @Override
                public void handleError(String errorCode, String errorMessage)
                {
                    isProcess = false;
                    dismissLoadingDialog();
                    handleApiError(errorCode, errorMessage);
                }
                
                @Override
                public void handleResponse(GetSmsResponse response)
                {
                    isProcess = false;
                    dismissLoadingDialog();
                    // The response may arrive after the fragment has left its activity; the toast,
                    // the database and the reload all need a context, so they are skipped then.
                    if (getActivity() != null)
                    {
                        AppUtils.toastLong(getActivity(), R.string.favorite_board_fragment_message_delete_success);
                        
                        ActoysDB db = ActoysDB.getInstance(getActivity());
                        // The local row is removed before getBoards so the reload no longer
                        // includes this board.
                        db.deleteFavBoard(user.getUid(), fid);
                        getBoards();
                    }
                    
                }
            });
        }
    }
    
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);
        this.setTitle(R.string.favorite_board_fragment_title);
        
        // Called here rather than in onCreateView so the list and empty layout are already bound
        // when the data arrives.
        getBoards();
    }
    
    @Override
    public void onResume()
    {
        super.onResume();
        // On every return to the front, the fragment asks through the shared notification center
        // for the center footer to be shown.
        mCenter.postNotification(new Notification("show footer", Footer.center));
    }
    
}
