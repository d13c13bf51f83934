/*
 * Builds an ad banner and attaches it to a container supplied by the caller, or opens an activity
 * listing more ads. Both entry points are static and keep no state between calls.
 */
package solrano.ring.bll;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import com.app.ads.view.AdsBar;

/**
 * <p>Title: AdsHandle.java<／p>
 * <p>Description: 广告处理类<／p>
 */
public class AdsHandle {

    /**
     * 加载广告(不设置点击回调)
     * @param mLLaddin 加载广告的父容器
     */
    public static void loadIndexMyselfAds(Activity act, ViewGroup mLLaddin) {
        // Delegates with a null listener, so the banner is added without a click callback.
        loadIndexMyselfAds(act, mLLaddin, null);
    }

    /**
     * 加载广告
     * @param mLLaddin 加载广告的父容器
     * @param onCloseAdsListener 广告条点击回调
     */
    public static void loadIndexMyselfAds(Activity act, ViewGroup mLLaddin,
                                   View.OnClickListener onCloseAdsListener) {
        AdsBar mAdsBar = new AdsBar(act);
        mAdsBar.loadAds(true);
        mAdsBar.setOnClickListener(onCloseAdsListener);
        mAdsBar.show();
        // Every call creates and adds a new banner, so calling twice with the same container
        // leaves two banners in it.
        mLLaddin.addView(mAdsBar);
    }

    /**
     * 跳转更多广告
     * @param clz 广告列表界面类
     */
    public static void loadMoreMyselfAds(Activity act, Class<?> clz) {
        act.startActivity(new Intent(act, clz));
    }
}
