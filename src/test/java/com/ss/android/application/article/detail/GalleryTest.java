package com.ss.android.application.article.detail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.Fragment;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import backend.BackendServer;

/**
 * Gallery (job 10): the news feed's gallery item opens the gallery page with the server's pictures.
 */
@RunWith(RobolectricTestRunner.class)
public class GalleryTest {
    @BeforeClass
    public static void startServer() throws Exception {
        BackendServer.start();
    }

    @Test
    public void galleryItemShowsItsPictures() throws Exception {
        Intent tapped = ArticleDetailTest.tapNewsFeedItem(2);
        assertEquals("Photos: the spring market", ArticleDetailTest.tappedCell.article.mTitle);
        NewDetailActivity detail = ArticleDetailTest.open(tapped);
        assertFalse(detail.isFinishing());
        ArticleDetailTest.idleUntil(() -> detail.getDefaultFragment() != null && detail.getDefaultFragment().getView() != null);
        Fragment page = detail.getDefaultFragment();
        System.out.println("gallery: page " + page);
        assertNotNull("the gallery page shows", page);
        assertTrue(page.getClass().getSimpleName().startsWith("GalleryDetailFragment"));
        android.support.v7.widget.RecyclerView pictures = (android.support.v7.widget.RecyclerView)
                page.getView().findViewById(com.ss.android.article.pagenewark.R.id.recycler_pager);
        assertEquals("the server's three pictures", 3, pictures.getAdapter().getItemCount());
        android.widget.TextView description = (android.widget.TextView)
                page.getView().findViewById(com.ss.android.article.pagenewark.R.id.description_txt);
        System.out.println("gallery: description " + description.getText());
        assertTrue(description.getText().toString().contains("Picture 1 of the market"));
    }
}
