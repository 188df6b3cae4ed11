/*
 * Lists the signed-in user's favorite posts straight from the local ActoysDB, with no network
 * request. The view and adapter are bound in onCreateView, onViewCreated sets the title and loads
 * the posts once, and onResume asks for the center footer through the notification center.
 */
package bbs.actoys.android.fragment.center;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;

import bbs.actoys.android.R;
import bbs.actoys.android.adapter.MyPostAdapter;
import bbs.actoys.android.db.ActoysDB;
import bbs.actoys.android.fragment.BaseFragment;
import bbs.actoys.android.model.Footer;
import bbs.actoys.android.model.Post;
import bbs.actoys.android.model.User;
import bbs.actoys.android.notification.Notification;
import bbs.actoys.android.utils.LocalDataBuffer;

import java.util.ArrayList;

public class FavoritePostFragment extends BaseFragment
{
    /**
     * Created only when null, so it survives view re-creation with its data.
     */
    private MyPostAdapter adapter;
    
    private LinearLayout emptyLayout;
    
    @Override
    public View onCreateView(LayoutInflater inflater,
        ViewGroup container,
        Bundle savedInstanceState)
    {
        View view =
            inflater.inflate(R.layout.fragment_favorite_post, container, false);
        ListView topicListView =
            (ListView) view.findViewById(R.id.favorite_post_fragment_listview);
        emptyLayout =
            (LinearLayout) view.findViewById(R.id.favorite_post_fragment_listview_empty);
        if (adapter == null)
        {
            adapter = new MyPostAdapter();
        }
        topicListView.setAdapter(adapter);
        return view;
    }
    
    /**
     * Loads posts stored under the cached user's uid and pushes them into the adapter; nothing
     * happens when no user is signed in.
     */
    private void getPosts()
    {
        User user = LocalDataBuffer.getInstance().getUser();
        if (user != null)
        {
            ActoysDB db = ActoysDB.getInstance(getActivity());
            ArrayList<Post> posts = db.getPosts(user.getUid());
            adapter.setPosts(posts);
            adapter.notifyDataSetChanged();
            if (posts.size() == 0)
            {
                // An empty result empties the list and shows the empty view.
                emptyLayout.setVisibility(View.VISIBLE);
            }
        }
    }
    
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);
        this.setTitle(R.string.center_fragment_favorite_post);
        
        // Runs after onCreateView, so adapter and emptyLayout are bound when getPosts uses them.
        getPosts();
    }
    
    @Override
    public void onResume()
    {
        super.onResume();
        // Posted on each resume, not just the first, so returning from another screen restores the
        // center footer.
        mCenter.postNotification(new Notification("show footer", Footer.center));
    }
    
}
