/*
 * Shows banner images in a ViewPager, one page per banner. A main-thread Handler moves to the next
 * page after SLIDE_INTERVAL_MS and then queues the next move. This repeats for as long as there is
 * more than one banner. A refresh copies the new list, rebuilds the pages and goes back to the
 * first one. It restarts the sliding only when asked. Removing the handler's messages stops the
 * chain until autoSlideShow is called again.
 */
package cn.calsaza.uikit.ui.widget;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import cn.calsaza.uikit.model.Banner;
import cn.calsaza.uikit.ui.LoadActivity;

import com.facebook.drawee.view.SimpleDraweeView;

import java.util.ArrayList;
import java.util.List;

/**
 * A banner of image slides that slides on by itself every few seconds. A tap opens the slide's
 * link. The owner pauses the sliding by dropping the banner handler's messages.
 */
public class TopNewsAutoBannerLayout extends FrameLayout {
    /**
     * The delay, in milliseconds, between two slides.
     */
    private static final long SLIDE_INTERVAL_MS = 4000;

    private final ViewPager mPager;
    private final List<Banner> mBanners = new ArrayList<>();
    /**
     * Any message on this handler moves one slide, whatever its code. It runs on the main thread,
     * where the pager may be touched.
     */
    private final Handler mBannerHandler = new Handler(Looper.getMainLooper(), msg -> {
        slideOn();
        return true;
    });

    public TopNewsAutoBannerLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPager = new ViewPager(context);
        addView(mPager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        mPager.setAdapter(new BannerAdapter());
    }

    public Handler getBannerHandler() {
        return mBannerHandler;
    }

    /** Slides on after the interval, again and again, while there is more than one slide. */
    public void autoSlideShow() {
        // Drops any queued slide first, so calling this again never queues two slides at once.
        mBannerHandler.removeCallbacksAndMessages(null);
        if (mBanners.size() > 1) mBannerHandler.sendEmptyMessageDelayed(0, SLIDE_INTERVAL_MS);
    }

    private void slideOn() {
        // The index wraps to the first slide. Example: with 3 slides, current 2 goes to (2 + 1) %
        // 3 = 0. Each slide queues the next one through autoSlideShow.
        if (!mBanners.isEmpty()) mPager.setCurrentItem((mPager.getCurrentItem() + 1) % mBanners.size());
        autoSlideShow();
    }

    /** Shows these slides from the first one; autoSlide starts the sliding. */
    public void refreshBannerWithFresh(List<Banner> banners, boolean autoSlide) {
        mBanners.clear();
        // The slides are copied into this layout's own list, so later changes to the caller's list
        // do not reach the pager.
        mBanners.addAll(banners);
        mPager.getAdapter().notifyDataSetChanged();
        // Jumps to the first slide without the sliding animation.
        mPager.setCurrentItem(0, false);
        setVisibility(VISIBLE);
        if (autoSlide) autoSlideShow();
    }

    private class BannerAdapter extends PagerAdapter {
        @Override
        public int getCount() {
            return mBanners.size();
        }

        @Override
        public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
            return view == object;
        }

        @Override
        public int getItemPosition(@NonNull Object object) {
            // POSITION_NONE makes the ViewPager rebuild every page on notifyDataSetChanged, so the
            // new images show.
            return POSITION_NONE;
        }

        @NonNull
        @Override
        public Object instantiateItem(@NonNull ViewGroup container, int position) {
            Banner banner = mBanners.get(position);
            SimpleDraweeView image = new SimpleDraweeView(container.getContext());
            image.setScaleType(ImageView.ScaleType.CENTER_CROP);
            // A null image url becomes an empty Uri, not an exception.
            image.setImageURI(Uri.parse(banner.getImgUrl() == null ? "" : banner.getImgUrl()));
            image.setOnClickListener(v -> {
                // Only a non-empty link opens. The cast needs this layout to have an Activity as
                // its context.
                if (!TextUtils.isEmpty(banner.getLink())) LoadActivity.open((Activity) getContext(), banner.getLink());
            });
            container.addView(image);
            return image;
        }

        @Override
        public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
            container.removeView((View) object);
        }
    }
}
