/*
 * A full-screen image viewer that pages through a list of ImageInfo entries and can open with a
 * scale-and-fade transition from a rectangle on screen. show() sets the transition source and
 * attaches the fragment to a container that it creates under the activity content. onCreate then
 * reads the image arrays and start index from the arguments. onCreateView builds the pager and
 * starts loading the transition bitmap; onStart, onStop and the bitmap callbacks move animState
 * until the pager is shown. An inner adapter recycles page views, each tagged with a PageHolder.
 * Download progress arrives through onProgress and a WeakHandler and is matched to pages by their
 * url.
 */
package com.ss.android.application.article.fullimage;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewCompat;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ss.android.application.app.batchaction.ActionSender;
import com.ss.android.application.app.imagecache.ImageDiskCache;
import com.ss.android.application.app.core.AppCore;
import com.ss.android.application.app.core.BaseApplication;
import com.ss.android.application.app.event2.BooleanHolder;
import com.ss.android.application.app.glide.ImageLoader;
import com.ss.android.application.app.icon.IconDrawables;
import com.ss.android.application.app.image.ImageViewTouch;
import com.ss.android.application.app.mainpage.CircularProgressView;
import com.ss.android.application.app.permission.PermissionHelper;
import com.ss.android.application.article.share.ArticleShareHelper;
import com.ss.android.application.article.share.BaseDetailActionDialog;
import com.ss.android.application.article.share.ShareItem;
import com.ss.android.application.article.share.ShareProvider;
import com.ss.android.article.pagenewark.R;
import com.ss.android.framework.handler.WeakHandler;
import com.ss.android.framework.listener.ProgressListener;
import com.ss.android.framework.image.ImageInfo;
import com.ss.android.framework.page.AbsActivity;
import com.ss.android.framework.page.PageFragment;
import com.ss.android.framework.permission.PermissionCallback;
import com.ss.android.iconfont.IconFontImageView;
import com.ss.android.network.threadpool.ThreadPools;
import com.ss.android.uilib.base.ImageViewTouchViewPager;
import com.ss.android.uilib.base.SSImageView;
import com.ss.android.uilib.toast.ToastUtils;
import com.ss.android.uilib.util.ViewUtils;
import com.ss.android.utils.app.AppUtils;
import com.ss.android.utils.kit.Logger;
import com.ss.android.utils.kit.file.FileUtils;
import com.ss.android.utils.kit.string.FileMd5Util;

import org.greenrobot.eventbus.EventBus;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

import rx.android.schedulers.AndroidSchedulers;
import rx.Observer;

/**
 * Implements WeakHandler.IHandler so that handleMsg receives the progress messages posted by
 * onProgress, and ProgressListener<String> so that download progress keyed by a string can be
 * reported to it.
 */
public class FullImageFragment extends PageFragment implements WeakHandler.IHandler, ProgressListener<String> {
    public static final String TAG = FullImageFragment.class.getSimpleName();

    /**
     * Built with this fragment as its target, so messages sent through it reach handleMsg.
     */
    private final WeakHandler handler = new WeakHandler(this);
    private RelativeLayout root;
    private View saveView;
    private TextView pageNumberView;
    private ImageViewTouchViewPager pager;
    private IconFontImageView shareButton;
    private LinearLayout shareContainer;
    private View bottomShareBar;

    /**
     * Both arrays start empty rather than null, so the adapter and the thumbnail lookup in
     * bindPage work even when no arguments were given.
     */
    private ImageInfo[] imageInfos = new ImageInfo[0];
    /**
     * Thumbnails are matched to imageInfos by index; this array may be shorter or empty.
     */
    private ImageInfo[] thumbInfos = new ImageInfo[0];
    private PageAdapter adapter;
    /**
     * Stays -1 until onCreate reads current_index from the arguments.
     */
    private int currentIndex = -1;
    private ImageDiskCache fileHelper;
    /**
     * The page selected before the latest change; onPageChanged uses it to reset that page's zoom.
     */
    private int lastPosition = -1;

    /**
     * With null or empty infos, this returns a fragment without arguments, which onCreate then
     * removes. Otherwise the lists are copied into arrays under the keys that onCreate reads back,
     * and the thumb array is stored only when thumbs is non-empty.
     */
    public static FullImageFragment newInstance(List<ImageInfo> infos, List<ImageInfo> thumbs, int position) {
        FullImageFragment fragment = new FullImageFragment();
        if (infos == null || infos.size() == 0) {
            return fragment;
        }

        Bundle args = new Bundle();
        ImageInfo[] array = new ImageInfo[infos.size()];
        infos.toArray(array);
        args.putParcelableArray("image_info_array", array);
        if (thumbs != null && thumbs.size() > 0) {
            ImageInfo[] thumbsArray = new ImageInfo[thumbs.size()];
            thumbs.toArray(thumbsArray);
            args.putParcelableArray("thumb_image_info_array", thumbsArray);
        }
        args.putInt("current_index", position);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Set by show() and read by setLoadingState to decide whether the bottom share bar is visible.
     */
    private boolean showShareBar;

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    /**
     * Returns true only when the fragment in large_image_container is a FullImageFragment, after
     * asking it to dismiss; any other fragment, or none, is left alone and false is returned.
     */
    public static boolean dismissFromManager(FragmentManager fm) {
        Class<FullImageFragment> clazz = FullImageFragment.class;
        Fragment fragment = fm.findFragmentById(R.id.large_image_container);
        boolean clazzInstance = clazz.isInstance(fragment);
        if (clazzInstance) {
            FullImageFragment imageFragment = (FullImageFragment)fragment;
            imageFragment.dismiss();
        }
        return clazzInstance;
    }

    /**
     * Must be called before the fragment is created, because onCreate and the transition read the
     * imagePath and sourceRect set here. A transition source is kept only when imagePath is
     * non-empty and ImageLoader has a cached file for it. Otherwise both fields are cleared and
     * the fragment enters with a plain fade-in.
     */
    public void show(Activity fragmentActivity, FragmentManager fm, String imagePath, Rect imageRect
            , boolean showPageNumber, boolean showShareBar) {
        if (fragmentActivity == null || fragmentActivity.isFinishing() || fm == null) {
            return;
        }
        // A FragmentActivity's support manager replaces the passed manager, although a null fm
        // still returns early above.
        if (fragmentActivity instanceof FragmentActivity) {
            fm = ((FragmentActivity) fragmentActivity).getSupportFragmentManager();
        }
        ViewGroup content = (ViewGroup) fragmentActivity.findViewById(android.R.id.content);
        if(content == null) {
            return;
        }
        this.showPageNumber = showPageNumber;
        this.showShareBar = showShareBar;
        // The host container is created on first use and reused afterwards. It fills the content
        // view and keeps the system window insets.
        FrameLayout container = (FrameLayout) content.findViewById(R.id.large_image_container);
        if (container == null) {
            container = new FrameLayout(content.getContext());
            container.setId(R.id.large_image_container);
            container.setFitsSystemWindows(true);
            content.addView(container, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }

        // An enter animation of 0 means no custom enter animation, which is the case when the
        // transition will do the animating itself.
        int enter = 0;
        if (imagePath == null || imagePath.isEmpty()) {
            this.imagePath = null;
            this.sourceRect = null;
            enter = android.R.anim.fade_in;
        } else {
            File file = ImageLoader.getCachedFile(fragmentActivity, imagePath);
            if (file != null && file.isFile()) {
                this.imagePath = imagePath;
                this.sourceRect = imageRect;
            } else {
                this.imagePath = null;
                this.sourceRect = null;
                enter = android.R.anim.fade_in;
            }
        }

        // The transaction runs only when the container can be found from the activity's view tree.
        if (fragmentActivity.findViewById(R.id.large_image_container) != null) {
            fm.beginTransaction().setCustomAnimations(enter, android.R.anim.fade_out)
                    .replace(R.id.large_image_container, this, this.getClass().getName()).commitAllowingStateLoss();
        }
    }

    /**
     * True while the viewer is on screen and not being removed.
     */
    public boolean isShowing() {
        return isAdded() && !isRemoving();
    }

    /**
     * Acts only while added. The false event pairs with the true event that onCreate posts.
     * Clearing listener makes later share or download clicks do nothing.
     */
    public void dismiss() {
        if (isAdded()) {
            getFragmentManager().beginTransaction().setCustomAnimations(0, android.R.anim.fade_out)
                    .remove(this).commitAllowingStateLoss();
            EventBus.getDefault().post(new BooleanHolder(false));
            listener = null;
        }
    }

    /**
     * Created in onCreate and passed to the share helper.
     */
    private ActionSender batchActionHelper;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // With no arguments the fragment removes itself at once and creates no helpers.
        Bundle args = getArguments();
        if (args != null) {
            batchActionHelper = new ActionSender(getContext(), AppCore.getInstance());
            shareDialogHelper = new ArticleShareHelper((AbsActivity) getActivity(), eventParamHelper, batchActionHelper, 204);
            Parcelable[] parcelables = args.getParcelableArray("image_info_array");
            Class<ImageInfo[]> clazz = ImageInfo[].class;
            // When the stored array is missing or is not an ImageInfo[], this yields null instead
            // of throwing ClassCastException, and the field falls back to an empty array.
            ImageInfo[] cast = clazz.isInstance(parcelables) ? clazz.cast(parcelables) : null;
            ImageInfo[] infoArray = cast;
            this.imageInfos = infoArray == null ? new ImageInfo[0] : infoArray;

            Parcelable[] thumbParcelables = args.getParcelableArray("thumb_image_info_array");
            Class<ImageInfo[]> thumbClass = ImageInfo[].class;
            ImageInfo[] thumbCast = thumbClass.isInstance(thumbParcelables) ? thumbClass.cast(thumbParcelables) : null;
            ImageInfo[] thumbInfoArray = thumbCast;
            this.thumbInfos = thumbInfoArray == null ? new ImageInfo[0] : thumbInfoArray;

            // Reads 0 when the key is absent. The value is not range-checked here; the pager
            // clamps it later.
            this.currentIndex = args.getInt("current_index");

            fileHelper = new ImageDiskCache(getContext());

            // Without a cached source image there is nothing to animate. State 0 makes onStart
            // show the pager at once. This branch posts the open event itself before returning.
            if (TextUtils.isEmpty(this.imagePath)) {
                this.animState = 0;
                EventBus.getDefault().post(new BooleanHolder(true));
                return;
            }
            // State 1 means a transition is wanted but its bitmap has not arrived yet.
            this.animState = 1;
        } else {
            this.getFragmentManager().beginTransaction().setCustomAnimations(0, 0).remove(this).commitAllowingStateLoss();
        }
        EventBus.getDefault().post(new BooleanHolder(true));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.full_image_dlg, container, false);
        this.root = (RelativeLayout) root.findViewById(R.id.full_image_root);
        saveView = root.findViewById(R.id.save_textview);
        pageNumberView = (TextView) root.findViewById(R.id.page_number);
        pager = (ImageViewTouchViewPager) root.findViewById(R.id.image_pager);
        shareButton = (IconFontImageView) root.findViewById(R.id.share_pic);
        shareButton.setImageDrawable(IconDrawables.shareIconWhite(getContext()));
        shareContainer = (LinearLayout) root.findViewById(R.id.share_container);
        bottomShareBar = root.findViewById(R.id.bottom_share_bar_container);
        // The adapter is filled before setCurrentItem, so the index can be applied. ViewPager
        // clamps it into range, for example -1 becomes 0. lastPosition therefore reads the pager's
        // clamped value back.
        adapter = new PageAdapter(getContext());
        adapter.setData(imageInfos);
        pager.setAdapter(adapter);
        pager.setCurrentItem(currentIndex, false);
        lastPosition = pager.getCurrentItem();
        // Uses the raw index, so an index out of range shows an empty page number until the first
        // page change.
        updatePageNumber(currentIndex);

        setupShareButtons();

        // Registered after setCurrentItem, so the initial selection does not trigger
        // onPageChanged.
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                onPageChanged(position);
            }
        });

        saveView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                downloadImage();
            }
        });
        // Forwards to the listener's onDownloadClicked; nothing happens once dismiss has cleared
        // the listener.
        shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onDownloadClicked();
                }
            }
        });
        bgView = root.findViewById(R.id.bg_view);
        transitionView = (SSImageView) root.findViewById(R.id.transition_view);
        transitionView.setImageDrawable(transitionDrawable);
        this.root.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Intercept the event
                return true;
            }
        });

        // The load is attempted only when the context is an Activity. Activity.isDestroyed exists
        // only from API 17, so older versions skip that check.
        if (getContext() instanceof Activity) {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1 || !((Activity) getContext()).isDestroyed()) {
                ImageLoader.loadBitmap(getContext(), imagePath, false)
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Observer() {
                            @Override
                            public void onCompleted() {

                            }

                            @Override
                            public void onError(Throwable e) {
                                // Without a bitmap the transition is dropped and the pager is
                                // shown directly. State 0 is kept as is, because it already means
                                // no transition is pending.
                                transitionDrawable = null;
                                if (transitionView != null) {
                                    transitionView.setImageDrawable(null);
                                    transitionView.setVisibility(View.INVISIBLE);
                                    setLoadingState(true);
                                    if (animState != 0) {
                                        animState = 5;
                                    }
                                }
                            }

                            @Override
                            public void onNext(Object o) {
                                onBitmapReady((Bitmap) o);
                            }

                            // State 2 records that the bitmap is ready. If the fragment is already
                            // resumed, the state moves to 3 and the transition starts now.
                            // Otherwise onStart picks up state 2 later.
                            public void onBitmapReady(Bitmap bitmap) {
                                try {
                                    Context context = getContext();
                                    if (context != null) {
                                        transitionDrawable = new BitmapDrawable(context.getResources(), bitmap);
                                        animState = 2;
                                        if (isResumed()) {
                                            animState = 3;
                                            startTransitionWhenReady();
                                        }
                                    } else {
                                        // With no context the fragment is detached, so state 5
                                        // marks the fallback to the plain pager.
                                        animState = 5;
                                        setLoadingState(true);
                                    }
                                } catch (Exception e) {
                                    Logger.e(TAG, "", e);
                                }
                            }
                        });
            }
        }
        return root;
    }

    List<ShareItem> shareItems;

    /**
     * Clears the container first, so calling this again does not duplicate buttons. At most the
     * first three share items are shown. Each button forwards its item and the immersive-button
     * page position to the listener, if one is set.
     */
    private void setupShareButtons() {
        shareContainer.removeAllViews();
        shareItems = ShareProvider.getInstance().getShareItems();
        if(shareItems != null) {
            LayoutInflater inflater = LayoutInflater.from(BaseApplication.getInstance());
            for (int i = 0;i < shareItems.size() && i < 3;i ++) {
                final ShareItem item = shareItems.get(i);
                IconFontImageView itemToAdd = (IconFontImageView) inflater.inflate(R.layout.picture_share_item, shareContainer, false);
                ShareProvider.getInstance().bindIcon(itemToAdd, item, 14);
                itemToAdd.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if(listener != null) {
                            listener.onShareItemClicked(item, BaseDetailActionDialog.PagePosition.DETAIL_IMAGE_IMMERSIVE_BUTTON);
                        }
                    }
                });
                shareContainer.addView(itemToAdd);
            }
        }
    }

    /**
     * State 0 means there is no transition, so the background and pager are shown at once. In any
     * other state the pager stays hidden behind the transition view and the background stays
     * invisible until animateTransition shows it. State 2 means the bitmap arrived before start,
     * so the transition is started from here.
     */
    @Override
        public void onStart() {
            super.onStart();
            if (animState == 0) {
                bgView.setVisibility(View.VISIBLE);
                setLoadingState(true);
            } else {
                setLoadingState(false);
                bgView.setVisibility(View.INVISIBLE);
                if (animState == 2) {
                    animState = 3;
                    startTransitionWhenReady();
                }
            }
        }

        /**
         * Drops the transition bitmap and resets the state to 0, so a later onStart shows the
         * pager directly instead of replaying the animation.
         */
        @Override
        public void onStop() {
            super.onStop();
            transitionView.clearAnimation();
            transitionView.setImageDrawable(null);
            transitionDrawable = null;
            animState = 0;
        }

    /**
     * Updates the page number and resets the zoom of the page that was left. Pages are found by
     * comparing each attached child's PageHolder.imageInfo by identity with the adapter's entries.
     * A page that has already been detached is not found, and its zoom is not touched.
     */
    private void onPageChanged(int position) {
        if (pager == null) {
            return;
        }
        updatePageNumber(position);
        int last = lastPosition;
        lastPosition = position;
        // Reset the zoom of the page that was left
        if (last < 0 || last >= adapter.getCount()) {
            return;
        }
        ImageInfo lastInfo = adapter.getInfo(last);
        ImageInfo currentInfo = adapter.getInfo(position);
        if (lastInfo == null || currentInfo == null) {
            return;
        }
        int childCount = pager.getChildCount();
        PageHolder lastPage = null;
        PageHolder currentPage = null;
        for (int i = 0; i < childCount; i++) {
            Object tag = pager.getChildAt(i).getTag();
            PageHolder page = tag instanceof PageHolder ? (PageHolder) tag : null;
            if (page != null) {
                if (page.imageInfo == lastInfo) {
                    lastPage = page;
                }
                if (page.imageInfo == currentInfo) {
                    currentPage = page;
                }
            }
        }
        // Zooms only when the image view has a drawable, so a page that failed to load or is still
        // loading is skipped.
        if (lastPage != null && lastPage.fullImageView.getDrawable() != null) {
            lastPage.fullImageView.zoomTo(1f, 300f);
        }
    }

    /**
     * Shows a 1-based position over the count: position 2 of 5 shows "3/5". Position -1 gives pos
     * 0 and shows an empty string, as does an empty adapter.
     */
    private void updatePageNumber(int position) {
        if (adapter == null || pageNumberView == null) {
            return;
        }
        int size = adapter.getCount();
        int pos = position + 1;
        String text = pos <= 0 || pos > size || size <= 0 ? "" : (pos + "/" + size);
        pageNumberView.setText(text);
    }

    /**
     * Saves the current page's image after a permission request; does nothing when the page has no
     * ImageInfo. On grant, the URL is downloaded on the IO scheduler and copied into the picture
     * directory, then the media scanner is notified and a toast reports the result.
     */
    private void downloadImage() {
        if (pager == null) {
            return;
        }
        int index = pager.getCurrentItem();
        ImageInfo info = adapter.getInfo(index);
        if (info != null) {
            PermissionHelper.requestPermissions(this.getActivity(), new PermissionCallback() {
                @Override
                public void onGranted() {
                    final String imagePath = ImageInfo.getUrlFromImageInfo(info, false);
                    ImageLoader.downloadFile((Object)getContext(), (Object)imagePath)
                            .subscribeOn(ThreadPools.getIoScheduler())
                            .subscribe(new Observer() {
                                @Override
                                public void onCompleted() {

                                }

                                @Override
                                public void onError(Throwable e) {

                                }

                                @Override
                                public void onNext(Object o) {
                                    onFileReady((File) o);
                                }

                                public void onFileReady(File srcFile) {
                                    try {
                                        if (srcFile != null) {
                                            String dirPath = fileHelper.getPictureDir();
                                            String srcFilePath = srcFile.getAbsolutePath();
                                            String suffix = fileHelper.getSuffix(srcFilePath, imagePath);
                                            String md5 = FileMd5Util.md5(imagePath);
                                            // The file name comes from the MD5 of the URL plus a
                                            // suffix from ImageDiskCache. Saving the same URL
                                            // twice therefore targets the same file name.
                                            String dstName = md5 + suffix;
                                            // The whole downloaded file is read into memory before
                                            // it is written to the destination.
                                            byte[] bytes = FileUtils.readFile(srcFilePath);

                                            boolean isSuccess = FileUtils.writeToFile(bytes, dirPath, dstName);
                                            if (isSuccess) {
                                                AppUtils.scanMediaFile(getContext(), new File(dirPath, dstName).getAbsolutePath());
                                                ToastUtils.show(
                                                        getContext().getString(com.ss.android.ad.R.string.toast_download_successful, getContext().getString(com.ss.android.ad.R.string.app_name)),
                                                        Toast.LENGTH_SHORT);
                                            } else {
                                                ToastUtils.show(com.ss.android.ad.R.string.toast_download_failed, Toast.LENGTH_SHORT);
                                            }
                                        }
                                    } catch (Exception e) {
                                        // Any exception while copying, including from the helpers
                                        // above, is logged and reported with the same failure
                                        // toast as a failed write.
                                        Logger.e(TAG, "", e);
                                        ToastUtils.show(com.ss.android.ad.R.string.toast_download_failed, Toast.LENGTH_SHORT);
                                    }
                                }
                            });
                }

                @Override
                public void onDenied(List<String> permission) {

                }
            }, new int[]{5});
        }
    }

    /**
     * Only posts a message, so the page views are updated later in handleMsg on the handler's
     * thread.
     */
    @Override
    public void onProgress(int progress, String appKey) {
        Message msg = handler.obtainMessage(0x101);
        msg.arg1 = progress;
        msg.obj = appKey;
        handler.sendMessage(msg);
    }

    @Override
    public void handleMsg(Message msg) {
        switch (msg.what) {
            case 0x101: {
                if (pager == null || adapter == null) {
                    break;
                }
                // For example, 100 is shown as 99% and -5 as 0%, so reaching 100% is left to the
                // load-success path, which hides the progress views.
                int progress = msg.arg1;
                // Keep the shown progress within 0..99
                if (progress < 0) {
                    progress = 0;
                }
                if (progress >= 100) {
                    progress = 99;
                }
                // The key is compared with PageHolder.url, which bindPage derives with
                // fileHelper.toDataFileName(image.mKey). Progress keyed any other way matches no
                // page.
                String appKey = msg.obj instanceof String ? (String) msg.obj : null;
                if (appKey == null || !isAdded()) {
                    break;
                }
                int childCount = pager.getChildCount();
                for (int i = 0; i < childCount; i++) {
                    Object tag = pager.getChildAt(i).getTag();
                    PageHolder page = tag instanceof PageHolder ? (PageHolder) tag : null;
                    if (page != null && appKey.equals(page.url)) {
                        page.progressView.setProgress(progress);
                        page.progressText.setText(progress + "%");
                    }
                }
                break;
            }
        }
    }

    /**
     * Kept as the tag of each page view and rebound by bindPage whenever the view is reused.
     * imageInfo and url tie the view to its current image for load callbacks, progress updates and
     * zoom resets.
     */
    private class PageHolder {
        boolean pending = false;
        CircularProgressView progressView;
        TextView progressText;
        View retryView;
        ImageViewTouch fullImageView;
        SSImageView gifView;
        ImageView thumbView;
        ImageInfo imageInfo;
        ImageInfo thumbInfo;
        String url;

        /**
         * Runs once for each newly inflated page. A tap on the page or on the image dismisses the
         * viewer. The gif view is handed to the touch image view as its largeImageView. Retry and
         * progress views start hidden.
         */
        void bindView(View page, boolean fitToWidth) {
            page.setOnClickListener(dismissListener);
            progressView = (CircularProgressView) page.findViewById(com.ss.android.lockscreen.R.id.progress);
            progressText = (TextView) page.findViewById(R.id.progress_text);
            retryView = page.findViewById(R.id.retry);
            ViewUtils.setVisibility(retryView, View.GONE);
            fullImageView = (ImageViewTouch) page.findViewById(R.id.full_image);
            gifView = (SSImageView) page.findViewById(R.id.full_gif_image);
            fullImageView.largeImageView = gifView;
            thumbView = (ImageView) page.findViewById(R.id.thumb_image);
            if (fitToWidth) {
                fullImageView.setFitToWidth(true);
            }
            ViewCompat.setLayerType(fullImageView, ViewCompat.LAYER_TYPE_SOFTWARE, null);
            progressView.setVisibility(View.GONE);
            fullImageView.setMyOnClickListener(dismissListener);
            fullImageView.setDoubleTapListener(new ImageViewTouch.DoubleTapListener() {
                @Override
                public void onDoubleTap() {

                }
            });
            retryView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    retryLoad(PageHolder.this);
                }
            });
        }
    }

    /**
     * The adapter is created in onCreateView, so a retry before then does nothing.
     */
    private void retryLoad(PageHolder holder) {
        if (adapter != null) {
            adapter.loadPageImage(holder);
        }
    }

    /**
     * Reuses page views through a deque. destroyItem pushes a view to the front and
     * instantiateItem takes from the front, so the most recently removed view is reused first.
     */
    private class PageAdapter extends PagerAdapter {
        LayoutInflater inflater;
        final LinkedList<View> recycledViews = new LinkedList<>();
        final List<ImageInfo> infos = new ArrayList<>();

        public PageAdapter(Context context) {
            super();
            inflater = LayoutInflater.from(context);
        }

        /**
         * Copies the array into the list, so later changes to the caller's array do not affect the
         * pages.
         */
        void setData(ImageInfo[] images) {
            infos.clear();
            if (images != null) {
                Collections.addAll(infos, images);
            }
            notifyDataSetChanged();
        }

        /**
         * Returns null for any position out of range, which callers check for.
         */
        public ImageInfo getInfo(int position) {
            return position >= 0 && position < infos.size() ? infos.get(position) : null;
        }

        @Override
        public int getCount() {
            return infos.size();
        }

        @Override
        public int getItemPosition(Object object) {
            // When the list is empty, POSITION_NONE makes the pager drop every existing page on
            // notifyDataSetChanged. Otherwise the default keeps the pages in place.
            return infos.isEmpty() ? POSITION_NONE : super.getItemPosition(object);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // Each page view is its own key object, as instantiateItem returns the view itself.
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            View page = bindPage(position, recycledViews.size() > 0 ? recycledViews.removeFirst() : null, container);
            container.addView(page);
            return page;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            if (object == null) {
                return;
            }
            View page = (View) object;
            container.removeView(page);
            recycledViews.addFirst(page);
            recyclePage(page);
        }

        /**
         * Inflates a new view and attaches its PageHolder only when no recycled view was given; a
         * recycled view brings its holder in the tag. The holder's fields are reset for the new
         * position before the load starts. The thumbnail is taken from the same index, or null
         * when thumbInfos is shorter.
         */
        private View bindPage(int position, View page, ViewGroup parent) {
            PageHolder holder;
            if (page == null) {
                holder = new PageHolder();
                page = inflater.inflate(R.layout.full_image_page, parent, false);
                holder.bindView(page, true);
                page.setTag(holder);
            } else {
                holder = (PageHolder) page.getTag();
            }
            final ImageInfo image = infos.get(position);
            holder.pending = false;
            holder.imageInfo = image;
            holder.url = null;
            if (thumbInfos != null && position < thumbInfos.length) {
                holder.thumbInfo = thumbInfos[position];
            } else {
                holder.thumbInfo = null;
            }
            // A null mKey leaves url null, so no progress message can match this page.
            if (image.mKey != null) {
                holder.url = fileHelper.toDataFileName(image.mKey);
            }
            loadPageImage(holder);
            return page;
        }

        /**
         * Views without a PageHolder tag are ignored. The touch image view is recycled so that it
         * releases its current image before the view is reused.
         */
        void recyclePage(View page) {
            if (page == null) {
                return;
            }
            Object tag = page.getTag();
            PageHolder holder = tag instanceof PageHolder ? (PageHolder) tag : null;
            if (holder == null) {
                return;
            }
            // Clearing imageInfo makes any load callback still running for this holder fail the
            // URL check in onSuccess.
            holder.imageInfo = null;
            holder.url = null;
            holder.fullImageView.recycle();
        }

        /**
         * Shows the progress views and disables the save button until the load ends. An entry with
         * neither mUri nor mLocalUri is left blank with no progress shown. The callbacks update
         * the page through updateLoadState.
         */
        void loadPageImage(final PageHolder holder) {
            holder.fullImageView.setVisibility(View.GONE);
            if(holder.imageInfo == null || (holder.imageInfo.mUri == null && holder.imageInfo.mLocalUri == null)) {
                holder.progressView.setVisibility(View.GONE);
                return;
            }
            holder.progressView.setVisibility(View.VISIBLE);
            holder.progressView.setProgress(0f);
            holder.progressText.setVisibility(View.VISIBLE);
            holder.progressText.setText("");
            holder.retryView.setVisibility(View.GONE);
            setEnabledSafe(saveView, false);

            final String url = ImageInfo.getUrlFromImageInfo(holder.imageInfo, false);
            ImageLoader.load(BaseApplication.getInstance(), url, holder.fullImageView, new ImageLoader.ImageLoadCallback() {
                @Override
                public void onFailed() {
                    updateLoadState(holder, false);
                    Logger.d(TAG, "onFailed");
                }

                @Override
                public void onSuccess(int width, int height) {
                    // When the holder has been rebound to a different image since this load
                    // started, the URLs differ and the result is ignored, so it cannot update the
                    // wrong page.
                    if (!url.equals(ImageInfo.getUrlFromImageInfo(holder.imageInfo, false))) {
                        return;
                    }
                    updateLoadState(holder, true);
                    Logger.d(TAG, "onSuccess");
                    // The save button is visible only for images without a local URI; images that
                    // are already stored locally hide it.
                    ViewUtils.setVisibility(saveView, TextUtils.isEmpty(holder.imageInfo.mLocalUri) ? View.VISIBLE : View.INVISIBLE);
                }
            });
        }

        /**
         * Does nothing once the fragment is detached. On failure the retry view and a toast appear
         * and the save button is hidden and disabled. On success the full image replaces the
         * thumbnail and the save button is enabled.
         */
        void updateLoadState(PageHolder holder, boolean after) {
            if(holder == null || !isAdded()) {
                return;
            }
            holder.progressView.setVisibility(View.GONE);
            holder.progressText.setVisibility(View.GONE);
            if(!after) {
                ViewUtils.setVisibility(saveView,View.GONE);
                holder.fullImageView.setVisibility(View.GONE);
                setEnabledSafe(saveView, false);
                ViewUtils.setVisibility(holder.retryView, View.VISIBLE);
                Toast.makeText(getContext(), com.ss.android.ad.R.string.image_loaded_failure, Toast.LENGTH_SHORT).show();
            } else {
                ViewUtils.setVisibility(saveView,View.VISIBLE);
                holder.fullImageView.setVisibility(View.VISIBLE);
                holder.thumbView.setVisibility(View.GONE);
                setEnabledSafe(saveView, true);
            }
        }
    }

    private ArticleShareHelper shareDialogHelper;

    public interface Listener {
        void onShareItemClicked(ShareItem item, BaseDetailActionDialog.PagePosition pagePosition);
        void onDownloadClicked();
    }


    /**
     * Receives share and download clicks; cleared by dismiss().
     */
    private Listener listener;
    private SSImageView transitionView;
    /**
     * Non-null only when show() found a cached file for the path. It decides in onCreate whether a
     * transition is attempted.
     */
    private String imagePath;
    /**
     * In screen coordinates; animateTransition converts it to coordinates relative to the
     * transition view's parent.
     */
    private Rect sourceRect;
    private View bgView;
    /**
     * The transition bitmap, set by the load in onCreateView and cleared on load error and in
     * onStop.
     */
    private Drawable transitionDrawable;
    /**
     * 0 means no transition is pending, 1 the bitmap is awaited, 2 the bitmap is ready before
     * start, 3 the transition is requested, 4 it is animating, and 5 it fell back to showing the
     * pager directly.
     */
    private int animState = 0;
    private boolean showPageNumber;

    /**
     * Shared by every page and its image view, so a single tap anywhere on an image closes the
     * viewer.
     */
    final View.OnClickListener dismissListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            dismiss();
        }
    };

    /**
     * Acts only in state 3. A missing or empty source rectangle, or a missing drawable, falls back
     * to the plain pager. animateTransition needs the parent's measured size, so while root has no
     * width yet it waits for the first global layout. The listener removes itself there so that it
     * runs once. The removal method was renamed in API 16, hence the version check.
     */
    private void startTransitionWhenReady(){
        if (animState != 3) {
            return;
        }
        if (sourceRect == null || sourceRect.width() <= 0 || sourceRect.height() <= 0 || transitionDrawable == null) {
            bgView.setVisibility(View.VISIBLE);
            setLoadingState(true);
            animState = 5;
            return;
        }
        if (root.getWidth() <= 0) {
            root.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                        root.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    } else {
                        root.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                    }
                    animateTransition();
                }
            });
        } else {
            animateTransition();
        }
    }

    /**
     * Repeats the checks because it can run after a layout pass, once state may have changed.
     */
    private void animateTransition() {
        if (sourceRect == null || sourceRect.width() <= 0 || sourceRect.height() <= 0 || transitionDrawable == null) {
            bgView.setVisibility(View.VISIBLE);
            setLoadingState(true);
            animState = 5;
            return;
        }

        animState = 4;
        Logger.d(TAG, "animateTransition: " + Thread.currentThread());
        bgView.setVisibility(View.VISIBLE);
        setLoadingState(false);

        // Converts the source rectangle from screen coordinates to coordinates relative to the
        // parent. For example, a source at (100, 400) with the parent at (0, 80) on screen becomes
        // (100, 320).
        Rect rect = new Rect(sourceRect);
        View parent = (View) (transitionView.getParent());

        int[] parentLocation = new int[2];
        parent.getLocationOnScreen(parentLocation);
        rect.offset(-parentLocation[0], -parentLocation[1]);

        // The width the image takes when fitted inside the parent without upscaling. In a
        // 1080x1920 parent, a 2000x1000 image is too wide only, so the width is 1080. An 800x3000
        // image is too tall only, so the width is 800*1920/3000 = 512.
        float imageDisplayWidth = 0f;
        if (transitionDrawable.getIntrinsicWidth() > parent.getWidth() && transitionDrawable.getIntrinsicHeight() <= parent.getHeight()) {
            // fit to width
            imageDisplayWidth = parent.getWidth();
        } else if (transitionDrawable.getIntrinsicWidth() <= parent.getWidth() && transitionDrawable.getIntrinsicHeight() > parent.getHeight()) {
            // fit to height
            imageDisplayWidth = (float) transitionDrawable.getIntrinsicWidth() * parent.getHeight() / transitionDrawable.getIntrinsicHeight();
        } else if (transitionDrawable.getIntrinsicWidth() > parent.getWidth()
                && transitionDrawable.getIntrinsicHeight() > parent.getHeight()) {
            // When both sides overflow, the smaller ratio decides the fit. A 4000x4000 image gives
            // 0.27 for width and 0.48 for height, so the width wins and the result is 1080. A
            // ratio tie also takes the parent width.
            if ((float) parent.getWidth() / transitionDrawable.getIntrinsicWidth() > (float) parent.getHeight() / transitionDrawable.getIntrinsicHeight()) {
                imageDisplayWidth = (float) transitionDrawable.getIntrinsicWidth() * parent.getHeight() / transitionDrawable.getIntrinsicHeight();
            } else {
                imageDisplayWidth = parent.getWidth();
            }
        } else {
            // An image that fits both ways is shown at its own width, so a 500x500 image gives
            // 500.
            imageDisplayWidth = transitionDrawable.getIntrinsicWidth();
        }

        final float startLeft = rect.left;
        final float startTop = rect.top;
        final float startWidth = rect.width();
        final float endWidth = imageDisplayWidth;
        // Scale factors applied to the transition view. A 270-wide source with a 540 display width
        // starts at 0.5, and a 1080-wide parent ends at 1080/540 = 2.
        float startScale =  startWidth / endWidth;
        float endScale = (float) parent.getWidth() / endWidth;

        // The source height is scaled to the parent width and used to centre the image vertically.
        // A 270x360 source in a 1080x1920 parent gives 1440, so endTop is (1920 - 1440) / 2 = 240.
        // A negative value is clamped to 0 below.
        float startHeight = (float) rect.height() * parent.getWidth() / startWidth;
        float endHeight = parent.getHeight();
        float endTop = (endHeight - startHeight) / 2;

        transitionView.setImageDrawable(transitionDrawable);

        // Hardware layers are used only while the animation runs and are set back to none when it
        // ends.
        transitionView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        bgView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        AnimationSet set = new AnimationSet(true);
        set.setInterpolator(new AccelerateDecelerateInterpolator());
        set.setStartOffset(0);
        set.setDuration(300);
        // The pivot is the view's top-left corner, so the scale grows from the corner while the
        // translation moves that corner from the source position to (0, endTop).
        set.addAnimation(new ScaleAnimation(startScale, endScale, startScale, endScale, Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0));
        set.addAnimation(new TranslateAnimation(startLeft, 0, startTop, endTop < 0 ? 0 : endTop));
        set.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // The switch to the pager is posted so that it runs after the animation-end
                // callback returns. animState stays 4 afterwards.
                transitionView.post(new Runnable() {
                    @Override
                    public void run() {
                        transitionView.setLayerType(View.LAYER_TYPE_NONE, null);
                        bgView.setLayerType(View.LAYER_TYPE_NONE, null);
                        transitionView.setVisibility(View.INVISIBLE);
                        pager.setVisibility(View.VISIBLE);
                        pageNumberView.setVisibility(showPageNumber ? View.VISIBLE : View.INVISIBLE);
                    }
                });
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        // The background fades in over the same 300 ms and with the same interpolator as the
        // image, so both finish together.
        Animation bgAnimation = new AlphaAnimation(0f, 1f);
        bgAnimation.setStartOffset(0);
        bgAnimation.setDuration(300);
        bgAnimation.setInterpolator(new AccelerateDecelerateInterpolator());

        transitionView.clearAnimation();
        transitionView.startAnimation(set);
        bgView.clearAnimation();
        bgView.startAnimation(bgAnimation);
    }

    /**
     * true shows the final viewer state, with the pager and page number visible and the transition
     * view hidden. false shows the transition view with the pager hidden. The bottom share bar
     * follows showShareBar in both cases.
     */
    private void setLoadingState(boolean state) {
        if (state) {
            transitionView.clearAnimation();
            transitionView.setVisibility(View.INVISIBLE);
            pager.setVisibility(View.VISIBLE);
            pageNumberView.setVisibility(showPageNumber ? View.VISIBLE : View.INVISIBLE);
            bottomShareBar.setVisibility(showShareBar ? View.VISIBLE : View.INVISIBLE);
        } else {
            transitionView.clearAnimation();
            transitionView.setVisibility(View.VISIBLE);
            pager.setVisibility(View.INVISIBLE);
            pageNumberView.setVisibility(View.INVISIBLE);
            bottomShareBar.setVisibility(showShareBar ? View.VISIBLE : View.INVISIBLE);
        }
    }

    /**
     * Ignores a null view and calls setEnabled only when the state actually changes.
     */
    private void setEnabledSafe(View view, boolean enable) {
        if (view == null) {
            return;
        }
        if(view.isEnabled() != enable) {
            view.setEnabled(enable);
        }
    }
}
