/*
 * Refreshes the local cache after login by starting several server requests with the user's token:
 * followed users, favorite boards, favorite posts, personal info and the full board list. Each
 * list handler replaces the stored rows for the user's id by deleting them and inserting the new
 * list. It does this only when the list is non-empty, so an empty response or an error leaves the
 * previous cache untouched. Requests are started back to back without waiting, so this code fixes
 * no order of completion. Personal info goes to the in-memory LocalDataBuffer instead of the
 * database.
 */
package bbs.actoys.android.db;

import android.content.Context;

import bbs.actoys.android.api.request.board.FavoriteBoardRequest;
import bbs.actoys.android.api.request.board.GetBoardListRequest;
import bbs.actoys.android.api.request.post.FavoritePostRequest;
import bbs.actoys.android.api.request.user.MyAttentionRequest;
import bbs.actoys.android.api.request.user.PersonalInfoRequest;
import bbs.actoys.android.api.response.APIResponseHandler;
import bbs.actoys.android.api.response.board.FavoriteBoardResponse;
import bbs.actoys.android.api.response.user.MyAttentionResponse;
import bbs.actoys.android.api.response.user.MyPostResponse;
import bbs.actoys.android.api.response.user.UserInfoResponse;
import bbs.actoys.android.model.Board;
import bbs.actoys.android.model.OtherUserInfo;
import bbs.actoys.android.model.Post;
import bbs.actoys.android.model.User;
import bbs.actoys.android.utils.AppConstants;
import bbs.actoys.android.utils.LocalDataBuffer;

import java.util.ArrayList;

/**
 * 程序初始化时的缓存类
 */
public class InitUtil {

    /**
     * 程序初始化时的缓存
     *
     * @param context 上下文
     * @param user    用户
     */
    public static void init(final Context context, final User user) {
        // With a null context or user no request is started at all.
        if (context == null || user == null) {
            return;
        }
        MyAttentionRequest myAttentionRequest = new MyAttentionRequest(user.getToken());
        myAttentionRequest.start(new APIResponseHandler<MyAttentionResponse>() {
            @Override
            public void handleResponse(MyAttentionResponse response) {
                ArrayList<OtherUserInfo> infos = response.getOtherUserInfos();
                // An empty or null list is ignored instead of clearing the table, so old entries
                // survive a response with no data.
                if (infos != null && infos.size() > 0) {
                    ActoysDB actoysDB = ActoysDB.getInstance(context);
                    // Delete comes first so the new list replaces the user's rows instead of being
                    // added after them.
                    actoysDB.deleteAttentions(user.getUid());
                    actoysDB.insertAttentions(infos, user.getUid());
                }
            }

            // Errors are ignored; the cached rows from the last successful run stay as they were.
            @Override
            public void handleError(String errorCode, String errorMessage) {

            }
        });

        FavoriteBoardRequest favoriteBoardRequest = new FavoriteBoardRequest(user.getToken());
        favoriteBoardRequest.start(new APIResponseHandler<FavoriteBoardResponse>() {
            @Override
            public void handleError(String errorCode, String errorMessage) {

            }

            @Override
            public void handleResponse(FavoriteBoardResponse response) {
                ArrayList<Board> boards = response.getBoards();
                if (boards != null && boards.size() > 0) {
                    ActoysDB actoysDB = ActoysDB.getInstance(context);
                    actoysDB.deleteFavBoards(user.getUid());
                    actoysDB.insertFavBoards(boards, user.getUid());
                }
            }
        });

        FavoritePostRequest favoritePostRequest = new FavoritePostRequest(user.getToken());
        favoritePostRequest.start(new APIResponseHandler<MyPostResponse>() {
            @Override
            public void handleError(String errorCode, String errorMessage) {

            }

            @Override
            public void handleResponse(MyPostResponse response) {
                ArrayList<Post> posts = response.getPosts();
                if (posts != null && posts.size() > 0) {
                    ActoysDB actoysDB = ActoysDB.getInstance(context);
                    actoysDB.deletePosts(user.getUid());
                    actoysDB.insertPosts(posts, user.getUid());
                }
            }
        });

        PersonalInfoRequest personalInfoRequest = new PersonalInfoRequest(user.getToken());
        personalInfoRequest.start(new APIResponseHandler<UserInfoResponse>() {
            @Override
            public void handleError(String errorCode, String errorMessage) {

            }

            @Override
            public void handleResponse(UserInfoResponse response) {
                // Stored in memory only, replacing whatever user info the buffer held.
                LocalDataBuffer.getInstance().setUserInfo(response.getUserInfo());
            }
        });

        // Uses only the token, so the board list is also refreshed by other callers of cacheBoard.
        cacheBoard(context, user.getToken());
    }

    /**
     * 缓存板块列表
     *
     * @param context 上下文
     * @param token   令牌
     */
    public static void cacheBoard(final Context context, final String token) {
        GetBoardListRequest getBoardListRequest = new GetBoardListRequest(token);
        // The board list response is parsed with the same response type as favorite boards.
        getBoardListRequest.start(new APIResponseHandler<FavoriteBoardResponse>() {
            @Override
            public void handleError(String errorCode, String errorMessage) {

            }

            @Override
            public void handleResponse(FavoriteBoardResponse response) {
                ArrayList<Board> boards = response.getBoards();
                if (boards != null && boards.size() != 0) {
                    // The user is read when the response arrives, not when the request starts;
                    // with no user in the buffer the boards are stored under NO_USER_ID.
                    String uid = AppConstants.NO_USER_ID;
                    User user = LocalDataBuffer.getInstance().getUser();
                    if (user != null) {
                        uid = user.getUid();
                    }
                    ActoysDB actoysDB = ActoysDB.getInstance(context);
                    actoysDB.deleteBoards(uid);
                    actoysDB.insertBoards(boards, uid);
                }
            }
        });
    }
}
