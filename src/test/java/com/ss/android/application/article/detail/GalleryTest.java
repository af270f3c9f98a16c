/*
 * Robolectric test of the gallery that a story's related entry opens. openGallery opens card 1
 * through ArticleDetailTest.openCard and walks the related entries by index until one shows the
 * spring market gallery's title. It then taps that entry and waits until the next
 * NewDetailActivity holds its picture pager. The test waits for the first picture's drawable and
 * checks the caption. It then checks that the gallery's own bar shows over the page's hidden bar
 * and goes after a tap on the picture.
 */
package com.ss.android.application.article.detail;

import static com.ss.android.article.pagenewark.AppSteps.assertOnScreen;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import com.ss.android.article.pagenewark.AppSteps;
import com.ss.android.article.pagenewark.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * Gallery: the first City Desk story's related gallery opens the gallery page, which
 * shows its first picture, from the server, and its caption.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GalleryTest {
    /** The gallery page that the first City Desk story's related gallery opens. */
    static NewDetailActivity openGallery() throws Exception {
        NewDetailActivity article = ArticleDetailTest.openCard(AppSteps.start(), 1);
        View card = null;
        // Indices 0, 1, 2 and so on are tried until one related entry shows the gallery's title,
        // so the loop ends only on a match.
        for (int i = 0; card == null; i++) {
            View related = ArticleDetailTest.related(article.getWindow().getDecorView(), i);
            card = AppSteps.shownText(related, "Photos: the spring market") != null ? related : null;
        }
        AppSteps.tap(card);
        NewDetailActivity gallery = AppSteps.next(article, NewDetailActivity.class);
        // The activity can exist before its pager is laid out, so callers get it only once
        // recycler_pager is found.
        AppSteps.waitFor("the gallery's pictures", () -> gallery.findViewById(R.id.recycler_pager) != null);
        return gallery;
    }

    @Test
    public void aRelatedGalleryShowsItsFirstPictureAndCaption() throws Exception {
        NewDetailActivity gallery = openGallery();
        RecyclerView pictures = (RecyclerView) gallery.findViewById(R.id.recycler_pager);
        // The picture arrives after the pager's first child does, so the wait holds until that
        // child's image view has a drawable.
        AppSteps.waitFor("the first picture", () -> pictures != null && pictures.getChildCount() > 0
                && ((ImageView) pictures.getChildAt(0).findViewById(R.id.imageview_touch)).getDrawable() != null);
        assertOnScreen(pictures.getChildAt(0).findViewById(R.id.imageview_touch));
        assertTrue(AppSteps.awaitText(gallery.getWindow().getDecorView(), "Picture 1 of the market")
                .getId() == R.id.description_txt);
        AppSteps.picture(gallery, "gallery");
        // the gallery shows its own bar, not the page's under it; a tap on the picture hides it
        View bar = ((View) pictures.getParent()).findViewById(R.id.tool_bar);
        assertOnScreen(bar);
        assertFalse("the page's bar", gallery.findViewById(R.id.tool_bar_layout).isShown());
        AppSteps.tap(pictures.getChildAt(0).findViewById(R.id.imageview_touch));
        // The bar hides only after the double-tap timeout, so this polls instead of asserting
        // right after the tap.
        AppSteps.waitFor("the bar to go after the double-tap timeout", () -> !bar.isShown());
        AppSteps.picture(gallery, "gallery-tapped");
        assertFalse("the page's bar", gallery.findViewById(R.id.tool_bar_layout).isShown());
    }
}
