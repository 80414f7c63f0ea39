/*
 * Shows two lists: media categories, and the media in the chosen category, where each media row
 * can be followed. onCreate reads the app city id, the signed-in user id (or "0" when no user is
 * signed in) and the home-tab flag. onCreateView then builds both lists, applies the localized
 * no-data text and requests the categories. A successful category load fills the category list and
 * then loads media for the first category. Tapping a category reloads the media for that category,
 * and following a media item calls the server and then updates that row in the adapter.
 */
package cn.calsaza.uikit.ui.news;

import android.app.Activity;
import android.content.Context;
import android.graphics.Paint;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.calsaza.function.util.AccountUtils;
import cn.calsaza.function.util.DensityUtil;
import cn.calsaza.function.util.MultiLanguageUtils;
import cn.calsaza.function.util.ResourceUtils;
import cn.calsaza.function.util.SiteCityUtils;
import cn.calsaza.nativeui.common.callback.HNCallback;
import cn.calsaza.nativeui.common.error.HNError;
import cn.calsaza.nativeui.common.widget.HorizontalDividerItemDecoration;
import cn.calsaza.nativeui.realm.HNUserInfo;
import cn.calsaza.nativeui.server.client.NewsHomeClientFactory;
import cn.calsaza.nativeui.server.resp.MultiLanguageTextResp;
import cn.calsaza.nativeui.server.resp.NewsMediaCategoryResp;
import cn.calsaza.nativeui.server.resp.NewsMediaResp;
import cn.calsaza.nativeui.server.resp.TextSiteConfigResp;
import cn.calsaza.uikit.R;
import cn.calsaza.uikit.base.BaseTabFragment;
import cn.calsaza.uikit.model.NewsMediaCategory;
import cn.calsaza.uikit.ui.LoadActivity;
import cn.calsaza.uikit.ui.news.adapter.MediaAdapter;
import cn.calsaza.uikit.ui.news.adapter.MediaCategoryAdapter;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

public class MediaTabFragment extends BaseTabFragment {

    private final String TAG = MediaTabFragment.class.getSimpleName();
    public final static String EXTRA_IS_HOME_TAB = "isHomeTAB";

    private Context mContext;
    private RecyclerView mMediaRecycler, mCategoryRecycler;
    private MediaAdapter mMediaAdapter;
    private MediaCategoryAdapter mCategoryAdapter;

    private TextView mNoDataTV, mNoMediaTV;
    private LinearLayout mDataLayout;
    /**
     * Parsed from the string id that SiteCityUtils returns, and sent with both the category and
     * the media requests.
     */
    private int mCurrentCityId;
    /**
     * Sent as "0" when no account is signed in, so the requests still carry a user id.
     */
    private String mCurrentUserId;
    private boolean mIsHomeTab = false;

    /**
     * A single client serves the category, media and follow requests.
     */
    private NewsHomeClientFactory newsClientFactory = new NewsHomeClientFactory();

    /**
     * Stores the home-tab flag in the arguments, so onCreate can read it back when the fragment is
     * recreated.
     */
    public static MediaTabFragment newInstance(boolean isHomeTab) {
        Bundle args = new Bundle();
        MediaTabFragment mediaTabFragment = new MediaTabFragment();
        args.putBoolean(EXTRA_IS_HOME_TAB, isHomeTab);
        mediaTabFragment.setArguments(args);
        return mediaTabFragment;
    }


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = getContext();
        String currentCityId = SiteCityUtils.getAppCityId(mContext);
        // A stored city id that is not an integer string makes parseInt throw
        // NumberFormatException.
        mCurrentCityId = Integer.parseInt(currentCityId);
        HNUserInfo hnUserInfo = AccountUtils.getHNUserInfo();
        mCurrentUserId = hnUserInfo == null ? "0" : hnUserInfo.getUserId();

        Bundle arguments = getArguments();
        if (arguments != null) {
            // The flag defaults to false when there are no arguments or the key is absent.
            mIsHomeTab = arguments.getBoolean(EXTRA_IS_HOME_TAB, false);
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        // Inflated with attachToRoot false, because the fragment machinery adds the returned view
        // to the container.
        View view = LayoutInflater.from(mContext).inflate(R.layout.fragment_media_tab, container, false);

        // The order matters: refreshText writes into views and the adapter that initView creates,
        // and initData runs last so its callbacks find every view in place.
        initView(view);
        refreshText();
        initData();

        return view;
    }

    private void initView(View view) {
        // Only the home tab pads the root by the status bar height, which pushes its content below
        // the status bar.
        if(mIsHomeTab){
            FrameLayout frameRoot = view.findViewById(R.id.layout_root);
            int statusBarHeight = super.getStatusBarHeight();
            frameRoot.setPadding(0,statusBarHeight,0,0);
        }
        mMediaRecycler = view.findViewById(R.id.recycler_media);
        mMediaRecycler.setLayoutManager(new LinearLayoutManager(mContext,LinearLayoutManager.VERTICAL,false));
        mMediaAdapter = new MediaAdapter(mContext);
        mMediaRecycler.setAdapter(mMediaAdapter);
        // Only the follow box follows; it passes the media id as item. Row taps (TYPE_OPEN) are left out.
        mMediaAdapter.setListener((position, type, item) -> {
            if (type != MediaAdapter.TYPE_OPEN) {
                // The position is passed along so that, on success, only that row's follow state
                // changes.
                refreshConcernMediaStatus(position,mCurrentUserId, (String) item);
            }
        });

        mCategoryRecycler = view.findViewById(R.id.recycler_media_category);
        mCategoryRecycler.setLayoutManager(new LinearLayoutManager(mContext,LinearLayoutManager.VERTICAL,false));
        // This paint draws 20dp white gaps between categories, and firstDivider with
        // showLastDivider adds the same gap above the first row and below the last.
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStrokeWidth(DensityUtil.dip2px(mContext,20));
        paint.setColor(ResourceUtils.getColor(mContext, R.color.color_ffffff));
        HorizontalDividerItemDecoration horizontalDivider = new HorizontalDividerItemDecoration
                .Builder(mContext)
                .paint(paint)
                .firstDivider(paint)
                .showLastDivider(true)
                .build();
        mCategoryRecycler.addItemDecoration(horizontalDivider);
        mCategoryAdapter = new MediaCategoryAdapter(mContext);
        mCategoryRecycler.setAdapter(mCategoryAdapter);
        // A category tap reloads the media list for that category's id, and a null item does
        // nothing.
        mCategoryAdapter.setListener((position, type, item) -> {
            NewsMediaCategory category = (NewsMediaCategory)item;
            if(category == null){
                return;
            }
            refreshMedia(mCurrentUserId,category.getId(),mCurrentCityId);
        });


        mNoDataTV= view.findViewById(R.id.tv_no_data);
        mNoMediaTV  = view.findViewById(R.id.tv_no_media);
        mDataLayout = view.findViewById(R.id.layout_data);

    }

    private void initData() {
        refreshMediaCategory(mCurrentUserId,mCurrentCityId);
    }

    private void refreshText(){

        // Without an activity the method returns early, and the views keep the text from the
        // layout.
        Activity activity = getActivity();
        if(activity == null){
            return;
        }

        Context applicationContext = getActivity().getApplicationContext();
        String multiLanguageJson = MultiLanguageUtils.getMultiLanguageJson(applicationContext);
        // Gson returns null for null JSON, and the null check below then leaves the texts
        // unchanged.
        MultiLanguageTextResp multiLanguageResp = new Gson().fromJson(multiLanguageJson, MultiLanguageTextResp.class);
        TextSiteConfigResp siteConfig = multiLanguageResp == null ? null : multiLanguageResp.getSiteConfig();
        if(siteConfig == null){
            return;
        }

        // Both empty-state views show the same site-configured no-data text.
        mNoMediaTV.setText(siteConfig.getTextNoData());
        mNoDataTV.setText(siteConfig.getTextNoData());
        // The media adapter takes the same site config for its own row texts.
        mMediaAdapter.refreshText(siteConfig);

    }

    /**
     * Opens the given URL in LoadActivity from this fragment.
     */
    private void openDetailPage(String url){

        // Null or empty URLs open nothing.
        if(!TextUtils.isEmpty(url)){
            LoadActivity.openFromFragment(this,url);
        }
    }

    private void refreshMediaCategory(String currentUserId, int currentCityId){
        newsClientFactory.getMediaCategoryList(currentCityId, new HNCallback<List<NewsMediaCategoryResp>, HNError>() {
            @Override
            public void onSuccess(List<NewsMediaCategoryResp> categoryRespList) {
                if(categoryRespList != null && !categoryRespList.isEmpty()){
                    // Builds the UI category models by copying only the id and the type name from
                    // each response.
                    List<NewsMediaCategory>categoryList = new ArrayList<>();
                    for (NewsMediaCategoryResp newsMediaCategoryResp : categoryRespList) {
                        NewsMediaCategory category = new NewsMediaCategory();
                        category.setId(newsMediaCategoryResp.getId());
                        category.setTypename(newsMediaCategoryResp.getTypename());
                        categoryList.add(category);
                    }
                    mNoDataTV.setVisibility(View.GONE);
                    mCategoryAdapter.refresh(categoryList);
                    // The first response's id matches the top row handed to the category adapter,
                    // so the media shown at first belong to that row.
                    String mediaCategoryId = categoryRespList.get(0).getId();
                    refreshMedia(currentUserId,mediaCategoryId,mCurrentCityId);
                }else {
                    mNoDataTV.setVisibility(View.VISIBLE);
                    mDataLayout.setVisibility(View.GONE);
                }
            }

            @Override
            public void onFail(HNError error) {
                mNoDataTV.setVisibility(View.VISIBLE);
                mDataLayout.setVisibility(View.GONE);

            }
        });
    }

    private void refreshMedia(String userId, String categoryId, int cityId) {

        newsClientFactory.getClassifiedMediaList(userId, categoryId, cityId, new HNCallback<List<NewsMediaResp>, HNError>() {
            @Override
            public void onSuccess(List<NewsMediaResp> mediaList) {

                // A non-empty list replaces the adapter contents, and a null or empty list hides
                // the media list in favour of the no-media text. Only the media pane changes, so
                // the categories stay visible.
                if (mediaList != null && !mediaList.isEmpty()) {

                    mNoMediaTV.setVisibility(View.GONE);
                    mMediaRecycler.setVisibility(View.VISIBLE);
                    mMediaAdapter.refresh(mediaList);
                } else {

                    mNoMediaTV.setVisibility(View.VISIBLE);
                    mMediaRecycler.setVisibility(View.GONE);
                }
            }

            @Override
            public void onFail(HNError error) {
                mNoMediaTV.setVisibility(View.VISIBLE);
                mMediaRecycler.setVisibility(View.GONE);


            }
        });
    }


    /**
     * The row and media id are captured for the success callback, and on failure the row is left
     * as it was.
     */
    private void refreshConcernMediaStatus(int position,String userId, String mediaId){

        newsClientFactory.concernMedia(userId, mediaId, new HNCallback<String, HNError>() {
            @Override
            public void onSuccess(String obj) {
                mMediaAdapter.refreshMediaConcern(position,mediaId);
            }

            @Override
            public void onFail(HNError error) {

            }
        });
    }

}
