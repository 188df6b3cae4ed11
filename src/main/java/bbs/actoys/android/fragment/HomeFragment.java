/*
 * Builds the forum home screen: an auto-scrolling image carousel with dots, five post slots
 * switched by a radio tab bar, and a list of favourite or pushed boards. On each resume
 * getHomeWrap loads the home data, from the LocalDataBuffer cache if present or else from
 * HomeRequest, and then initViews fills the carousel, the posts for the checked tab and the board
 * list. Views and mHomeWrap are shared fields, so data binding only works after onCreateView has
 * looked the views up. Taps on the search row, a post or a board open another fragment by posting
 * an "add fragment" notification.
 */
package bbs.actoys.android.fragment;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import bbs.actoys.android.R;
import bbs.actoys.android.adapter.HomePageTopViewPagerAdapter;
import bbs.actoys.android.api.request.global.HomeRequest;
import bbs.actoys.android.api.response.APIResponseHandler;
import bbs.actoys.android.api.response.global.HomeResponse;
import bbs.actoys.android.db.ActoysDB;
import bbs.actoys.android.fragment.post.PostDetailFragment;
import bbs.actoys.android.fragment.post.PostFragment;
import bbs.actoys.android.model.Board;
import bbs.actoys.android.model.ClickImage;
import bbs.actoys.android.model.Footer;
import bbs.actoys.android.model.HomeWrap;
import bbs.actoys.android.model.Post;
import bbs.actoys.android.model.User;
import bbs.actoys.android.notification.Notification;
import bbs.actoys.android.notification.NotificationCenter;
import bbs.actoys.android.ui.ClickImageView;
import bbs.actoys.android.ui.DotGroup;
import bbs.actoys.android.utils.AppConstants;
import bbs.actoys.android.utils.AppUtils;
import bbs.actoys.android.utils.LocalDataBuffer;
import bbs.actoys.android.utils.SubjectUtil;
import bbs.actoys.android.utils.TimeUtil;

import cn.trinea.android.view.autoscrollviewpager.AutoScrollViewPager;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

/**
 * 首页
 */
public class HomeFragment extends BaseFragment{

	private AutoScrollViewPager viewpager;
	private LayoutInflater inflater;
	/**
	 * One layout object, filling its parent both ways, shared by every carousel image view.
	 */
	private LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
	private DotGroup dotGroup;
	private RadioGroup typeRg;

	/**
	 * Rebuilt on each initViewPager call; its size is the page count that onPageSelected compares
	 * against.
	 */
	private ArrayList<View> viewList = new ArrayList<View>();
	private int dotCount;
	private HomePageTopViewPagerAdapter adapter;
	/**
	 * Nothing in this class changes this value from 0, so every rebuild starts the pager and the
	 * dots at the first image.
	 */
	private int currentDot = 0;
	private static final int AUTO_DELAY = 5000;

	/**
	 * Null until the first load finishes; initViews and the radio listener both check it before
	 * reading any list.
	 */
	private HomeWrap mHomeWrap;

    /**
     * The five fixed post slots from the layout; setNavPosts assumes exactly five entries.
     */
    private View [] postItem = new View[5];

    private View myFavoritesListRow;
    private TextView myFavoritesListTitle;
    private LinearLayout myFavoritesListLayout;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Kept because addBoardListView inflates board rows later, long after onCreateView
		// returns.
		this.inflater = inflater;
		View view = inflater.inflate(R.layout.fragment_home_page, container, false);
		dotGroup = (DotGroup) view.findViewById(R.id.welcome_dot_group);
		typeRg = (RadioGroup) view.findViewById(R.id.home_page_fragment_type_rg);
		// Registered before any data exists; the listener does nothing while mHomeWrap is null,
		// and initViews replays the checked tab once data arrives.
		typeRg.setOnCheckedChangeListener(onCheckedChangeListener);

        postItem[0] = view.findViewById(R.id.home_post_0);
        postItem[1] = view.findViewById(R.id.home_post_1);
        postItem[2] = view.findViewById(R.id.home_post_2);
        postItem[3] = view.findViewById(R.id.home_post_3);
        postItem[4] = view.findViewById(R.id.home_post_4);

		viewpager = (AutoScrollViewPager) view.findViewById(R.id.image_home_header);
		// 自动翻页
        viewpager.setInterval(AUTO_DELAY);

        dotGroup = (DotGroup) view.findViewById(R.id.welcome_dot_group);

		myFavoritesListTitle = (TextView) view.findViewById(R.id.home_page_fragment_my_favorites_title);
		myFavoritesListRow = view.findViewById(R.id.home_page_fragment_my_favorites_row);
		myFavoritesListLayout = (LinearLayout) view.findViewById(R.id.home_page_fragment_my_favorites_list);

		view.findViewById(R.id.home_page_fragment_row).setOnClickListener(this);

		// The banner is one third of the screen width tall, e.g. 1080 px wide gives 360 px; when
		// getScreenSize returns null the layout keeps its XML height.
		DisplayMetrics screenSize = AppUtils.getScreenSize(getActivity());
		if(screenSize != null) {
            LinearLayout.LayoutParams para = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, screenSize.widthPixels/3);
            RelativeLayout bannerLayout = (RelativeLayout) view.findViewById(R.id.home_page_fragment_banner_layout);
            bannerLayout.setLayoutParams(para);
        }

		return view;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		setTitle(R.string.home_fragment_title);
	}

	/**
	 * The token stays null for a logged-out user, so the request goes without one. Home data is
	 * cached in LocalDataBuffer, so only the first resume with an empty cache hits the network;
	 * later resumes rebind views from the cached copy.
	 */
	private void getHomeWrap() {
		String token = null;
		User user = LocalDataBuffer.getInstance().getUser();
		if (user != null) {
            token = user.getToken();
        }
		if(LocalDataBuffer.getInstance().getHomeWrap() == null){
            showProgressWheel();
            HomeRequest apiRequest = new HomeRequest(token);
            apiRequest.start(new APIResponseHandler<HomeResponse>() {
                @Override
                public void handleError(String errorCode, String errorMessage) {
                    dismissProgressWheel();
                    // The progress wheel is dismissed before the error is shown, so a failure does
                    // not leave the screen blocked.
                    handleApiError(errorCode, errorMessage);
                }

                @Override
                public void handleResponse(HomeResponse response) {
					// The result is cached before the activity check, so the buffer fills even if
					// the fragment has been detached; only the view work is skipped then.
					HomeFragment.this.mHomeWrap = response.getHomeWrap();
					LocalDataBuffer.getInstance().setHomeWrap(mHomeWrap);
                    if (getActivity() != null) {
                        dismissProgressWheel();
                        initViews();
                    }
                }
            });
        }else{
            dismissProgressWheel();
			mHomeWrap = LocalDataBuffer.getInstance().getHomeWrap();
            initViews();
        }
	}

	/**
	 * Order matters: the carousel, then the posts for the current tab, then the boards, all of
	 * which read mHomeWrap.
	 */
	private void initViews(){
		if(mHomeWrap != null){
			initViewPager();
			int checkedId = typeRg.getCheckedRadioButtonId();
			// getCheckedRadioButtonId returns -1 when no button is checked. The listener is called
			// directly with a null group, which it never reads, to redraw the five posts for the
			// tab already selected.
			if(checkedId > 0){
				onCheckedChangeListener.onCheckedChanged(null, checkedId);
			}

			getBoards();
		}
	}

	/**
	 * With no carousel entries the pager and dots are hidden and the method returns before
	 * touching the adapter; otherwise both are made visible again, since an earlier load may have
	 * hidden them.
	 */
	private void initViewPager() {
		// Cleared first so repeated resumes replace the pages instead of appending duplicates.
		viewList.clear();
		ArrayList<ClickImage> clickImages = mHomeWrap.getCarousel();
		if (clickImages == null || clickImages.size() == 0) {
			viewpager.setVisibility(View.GONE);
			dotGroup.setVisibility(View.GONE);
			return;
		} else {
			viewpager.setVisibility(View.VISIBLE);
			dotGroup.setVisibility(View.VISIBLE);
		}

        // One ClickImageView per carousel entry and one dot per page, e.g. 4 images give 4 pages
        // and 4 dots.
        dotCount = clickImages.size() ;
        for(int i = 0; i < dotCount; i++) {
			ClickImageView clickImageView = new ClickImageView(getActivity());
			clickImageView.setLayoutParams(params);
			clickImageView.setClickImage(clickImages.get(i));
            viewList.add(clickImageView);
        }

		dotGroup.setDotCount(dotCount);
		dotGroup.setCurrentDot(currentDot);
		// The adapter is created once and reused; only its view list is replaced before it is set
		// on the pager again.
		if(adapter == null) {
            adapter = new HomePageTopViewPagerAdapter();
        }
		adapter.setViews(viewList);
		viewpager.setAdapter(adapter);
		viewpager.setCurrentItem(currentDot);
		viewpager.setOnPageChangeListener(onPageChangeListener);

		adapter.notifyDataSetChanged();
	}

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            // The search row opens HomeSearchFragment through the notification centre instead of a
            // direct fragment transaction.
            case R.id.home_page_fragment_row:
                HomeSearchFragment homeSearchFragment = new HomeSearchFragment();
                mCenter.postNotification(new Notification("add fragment", homeSearchFragment));
                break;
        }
    }

    /**
     * Fills slots in list order and hides the rest. E.g. 3 posts fill slots 0 to 2 and hide 3 and
     * 4; 8 posts show only the first five; a null or empty list hides all five.
     */
    private void setNavPosts(ArrayList<Post> posts) {
        if(posts != null && posts.size() != 0) {
            int length = posts.size();
            if(length < 5) {
                for(int i=0; i<length; i++) refreshPost(postItem[i], posts.get(i));
                for(int i=length; i<5; i++) postItem[i].setVisibility(View.GONE);
            } else {
                for(int i=0; i<5; i++) refreshPost(postItem[i], posts.get(i));
            }
        } else {
            postItem[0].setVisibility(View.GONE);
            postItem[1].setVisibility(View.GONE);
            postItem[2].setVisibility(View.GONE);
            postItem[3].setVisibility(View.GONE);
            postItem[4].setVisibility(View.GONE);
        }
    }

    private void refreshPost(View v, final Post post) {
        // A slot hidden for a shorter list earlier must be made visible again before reuse.
        v.setVisibility(View.VISIBLE);
        ImageView avatar = (ImageView) v.findViewById(R.id.post_item_avatar);
        TextView titleTv = (TextView) v.findViewById(R.id.post_item_title);
        TextView nameTv = (TextView) v.findViewById(R.id.post_item_author_name);
        TextView timeTv = (TextView) v.findViewById(R.id.post_item_time);
        TextView replyTv = (TextView) v.findViewById(R.id.post_item_replies);
        TextView hitTv = (TextView) v.findViewById(R.id.post_item_hits);

        ImageLoader.getInstance().displayImage(post.getPortrait(), avatar, AppConstants.AVATAR_DISPLAY_IMAGE_OPTIONS);
        SubjectUtil.setSubject(titleTv, post);
        nameTv.setText(post.getAuthor());
        timeTv.setText(TimeUtil.formatTime(post.getPostDate(), AppConstants.TIME_FORMAT));
        // Reply and hit counts go through AppUtils.getNumberShort before display.
        replyTv.setText(AppUtils.getNumberShort(post.getReplies()));
        hitTv.setText(AppUtils.getNumberShort(post.getHits()));
        v.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PostDetailFragment fragment = new PostDetailFragment();
                Bundle bundle = new Bundle();
                // The tapped post travels to PostDetailFragment as a parcelable under the key
                // "post".
                bundle.putParcelable("post", post);
                fragment.setArguments(bundle);
                NotificationCenter.getInstance().postNotification(
                        new Notification("add fragment", fragment));
            }
        });
    }

    /**
     * Shows the user's favourite boards from the local database when logged in and any exist, and
     * otherwise the boards pushed in the home data; the early return keeps the two lists from both
     * appearing.
     */
    private void getBoards() {
		// Emptied first because this runs on every initViews, which would otherwise stack
		// duplicate rows.
		myFavoritesListLayout.removeAllViews();
		User user = LocalDataBuffer.getInstance().getUser();

		if(user != null){
            ActoysDB db = ActoysDB.getInstance(getActivity());
			ArrayList<Board> boards =  db.getFavBoards(user.getUid());
			if(boards != null && boards.size() > 0){
				myFavoritesListRow.setVisibility(View.VISIBLE);
				myFavoritesListTitle.setText(R.string.home_fragment_my_favorites);
				for (int i = 0; i < boards.size(); i++) {
					Board board = boards.get(i);
					myFavoritesListLayout.addView(addBoardListView(board));
				}
				return;
			}
        }

		// Reached when no user is logged in or the user has no favourites; mHomeWrap is non-null
		// here because only initViews calls this, after its null check.
		ArrayList<Board> boards = mHomeWrap.getPushForums();
		if(boards != null && boards.size() > 0){
			myFavoritesListRow.setVisibility(View.VISIBLE);
			myFavoritesListTitle.setText(R.string.home_fragment_push_forums);
			for (int i = 0; i < boards.size(); i++) {
				Board board = boards.get(i);
				myFavoritesListLayout.addView(addBoardListView(board));
			}
		}else{
			myFavoritesListRow.setVisibility(View.GONE);
		}
    }

	private View addBoardListView(final Board board) {
		// Inflated with no parent, since the row is added to myFavoritesListLayout by the caller.
		View convertView = inflater.inflate(R.layout.layout_home_page_list, null);
		TextView boardNameTv = (TextView) convertView.findViewById(R.id.home_page_list_board_name);

		// The forum name is rendered as HTML text.
		AppUtils.setHtmlTextView(boardNameTv, board.getForumName(), false);

		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				PostFragment postFragment = new PostFragment();
				Bundle bundle = new Bundle();
                // The tapped board travels to PostFragment as a parcelable under the key "board".
                bundle.putParcelable("board", board);
				postFragment.setArguments(bundle);
				mCenter.postNotification(new Notification("add fragment", postFragment));
			}
		});
		return convertView;
	}


	/**
	 * Maps each of the four tabs to one list of the home data: bargain, latest, hottest or
	 * essence; unknown ids change nothing.
	 */
	private RadioGroup.OnCheckedChangeListener onCheckedChangeListener = new RadioGroup.OnCheckedChangeListener() {
		@Override
		public void onCheckedChanged(RadioGroup group, int checkedId) {
			if(HomeFragment.this.mHomeWrap != null){
				switch (checkedId) {
					case R.id.home_page_fragment_latest_trade_rb:
						setNavPosts(HomeFragment.this.mHomeWrap.getBargain());
						break;
					case R.id.home_page_fragment_home_communication_rb:
						setNavPosts(HomeFragment.this.mHomeWrap.getLast());
						break;
					case R.id.home_page_fragment_hottest_rb:
						setNavPosts(HomeFragment.this.mHomeWrap.getHot());
						break;
					case R.id.home_page_fragment_home_essence_rb:
						setNavPosts(HomeFragment.this.mHomeWrap.getEssence());
						break;
					default:
						break;
				}
			}
		}
	};

	private ViewPager.OnPageChangeListener onPageChangeListener = new ViewPager.OnPageChangeListener() {
		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

		}
		@Override
		public void onPageSelected(int position) {
			// Keeps the dot indicator in step with the page the pager lands on.
			if (position == viewList.size()){
				dotGroup.setCurrentDot(0);
			}
			dotGroup.setCurrentDot(position);
		}
		@Override
		public void onPageScrollStateChanged(int state) {
		}
	};

	@Override
	public void onResume() {
		super.onResume();
		getHomeWrap();
		mCenter.postNotification(new Notification("show footer", Footer.home));
		viewpager.startAutoScroll(AUTO_DELAY);
	}

	@Override
	public void onPause() {
		super.onPause();
		// Stops auto-scrolling so the carousel does not keep turning pages while the fragment is
		// not shown.
		viewpager.stopAutoScroll();
	}
}
