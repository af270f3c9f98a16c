package com.ss.android.application.article.detail.newdetail;

/**
 * The page of a gif article. The image loader plays an animated image once it is shown, so the
 * page is the image page.
 */
public class GifDetailFragment extends StaticImageDetailFragment {
}
