/*
 * Registers the app's implementations with UgcFacade and UgcComponents once, behind a static flag
 * that is set before any registration runs. The application goes to AppFilesHolder first; the
 * handlers are then registered, the executor is initialised, and the notification action and draft
 * store come last.
 */
package com.ss.android.application.ugc;

import com.ss.android.article.pagenewark.ArticleApplication;
import com.ss.android.article.ugc.UgcComponents;
import com.ss.android.article.ugc.core.appfiles.AppFilesHolder;
import com.ss.android.ugc.facade.UgcFacade;

public class UgcBootstrap {

    private static boolean initialized = false;

    public static void init() {
        if (!initialized) {
            // Set before the work, so repeated calls return at once; if a later step throws, no
            // call will run the registration again.
            initialized = true;
            AppFilesHolder.application = ArticleApplication.getInstance();
            UgcFacade.getInstance().setActivityLauncher(new UgcPostSession());
            UgcComponents.getInstance().setActivityCallback(new UgcSocialHandler());
            UgcFacade.getInstance().setUrlResolver(new FeedTextResolver());
            UgcFacade.getInstance().setFragmentHost(new MyPostsNavigator());
            UgcFacade.getInstance().setErrorMapper(new ErrorCodeResolver());
            UgcFacade.getInstance().setEventLogger(new UgcStatisticsReporter());
            UgcFacade.getInstance().setEventReporter(new GlideImageLoader());
            UgcFacade.getInstance().setPublishState(new UgcPrefsAccessor());
            UgcFacade.getInstance().initExecutor();
            UgcFacade.getInstance().registerAction(UploadNotificationBuilder.class);
            UgcFacade.getInstance().setDraftStore(new RecoverRecordingStore());
        }
    }

}
