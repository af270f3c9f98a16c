package com.ss.android.application.article.ad.view;

/**
 * Says which sections of an AdCardView a large ad style uses: where title, body, source and
 * sponsor go, which bottom bar carries the call to action, and whether an app icon shows.
 */
public abstract class LargeAdDisplayStrategy {

    static final int RATING = 1;
    static final int SECONDARY = 1 << 1;
    static final int ALT = 1 << 2;
    static final int PRIMARY_BODY = 1 << 3;
    static final int TERTIARY_BODY = 1 << 4;
    static final int QUATERNARY_BODY = 1 << 5;
    static final int TOP_POSITION = 1 << 6;
    static final int SECONDARY_POSITION = 1 << 7;
    static final int TERTIARY_POSITION = 1 << 8;
    static final int BOTTOM_CONTAINER = 1 << 9;
    static final int TERTIARY_BOTTOM = 1 << 10;
    static final int APP_ICON = 1 << 11;
    static final int APP_ICON_LOADING = 1 << 12;
    static final int MINI = 1 << 13;
    static final int NO_PADDING = 1 << 14;

    /**
     * The classic card: title and rating on top, body under the image, source and sponsor at the
     * top, call to action in the bottom container.
     */
    public static final LargeAdDisplayStrategy DEFAULT = new ClassicStrategy();

    private final int flags;

    protected LargeAdDisplayStrategy(int flags) {
        this.flags = flags;
    }

    private boolean has(int flag) {
        return (flags & flag) != 0;
    }

    public boolean isRatingStyle() { return has(RATING); }
    public boolean isSecondaryStyle() { return has(SECONDARY); }
    public boolean isAltStyle() { return has(ALT); }
    public boolean isPrimaryBodyStyle() { return has(PRIMARY_BODY); }
    public boolean isTertiaryBodyStyle() { return has(TERTIARY_BODY); }
    public boolean isQuaternaryBodyStyle() { return has(QUATERNARY_BODY); }
    public boolean isTopPosition() { return has(TOP_POSITION); }
    public boolean isSecondaryPosition() { return has(SECONDARY_POSITION); }
    public boolean isTertiaryPosition() { return has(TERTIARY_POSITION); }
    public boolean isBottomContainerStyle() { return has(BOTTOM_CONTAINER); }
    public boolean isTertiaryBottomStyle() { return has(TERTIARY_BOTTOM); }
    public boolean hasAppIcon() { return has(APP_ICON); }
    public boolean isAppIconLoadingStyle() { return has(APP_ICON_LOADING); }
    public boolean isMiniStyle() { return has(MINI); }
    public boolean hasNoPadding() { return has(NO_PADDING); }

    static class ClassicStrategy extends LargeAdDisplayStrategy {
        ClassicStrategy() {
            super(RATING | PRIMARY_BODY | TOP_POSITION | BOTTOM_CONTAINER);
        }
    }

    /** Style 1: one image with the title over its top. */
    public static class SingleImageStrategy extends LargeAdDisplayStrategy {
        public SingleImageStrategy() {
            super(SECONDARY | SECONDARY_POSITION | TERTIARY_BOTTOM);
        }
    }

    /** Style 3: images with the body over their top. */
    public static class ThreeImageStrategy extends LargeAdDisplayStrategy {
        public ThreeImageStrategy() {
            super(ALT | SECONDARY_POSITION | TERTIARY_BOTTOM);
        }
    }

    /** Style 4: text above the image, app icon in the bottom bar. */
    public static class TextStrategy extends LargeAdDisplayStrategy {
        public TextStrategy() {
            super(TERTIARY_BODY | TERTIARY_POSITION | TERTIARY_BOTTOM | APP_ICON);
        }
    }

    /** Style 5: body under the image, small title and icon. */
    public static class ImageTextStrategy extends LargeAdDisplayStrategy {
        public ImageTextStrategy() {
            super(QUATERNARY_BODY | TERTIARY_POSITION | TERTIARY_BOTTOM | APP_ICON | MINI);
        }
    }

    /** Style 6: the layout AdMob's own views expect, as the classic card. */
    public static class AdmobStrategy extends LargeAdDisplayStrategy {
        public AdmobStrategy() {
            super(RATING | PRIMARY_BODY | TOP_POSITION | BOTTOM_CONTAINER);
        }
    }

    /** Style 10: in-house card spanning the full width, icon with a loading placeholder. */
    public static class InhouseCardStrategy extends LargeAdDisplayStrategy {
        public InhouseCardStrategy() {
            super(TERTIARY_BODY | TERTIARY_POSITION | TERTIARY_BOTTOM | APP_ICON | APP_ICON_LOADING | NO_PADDING);
        }
    }

    /** Style 11: video card spanning the full width. */
    public static class VideoCardStrategy extends LargeAdDisplayStrategy {
        public VideoCardStrategy() {
            super(QUATERNARY_BODY | TERTIARY_POSITION | TERTIARY_BOTTOM | APP_ICON | NO_PADDING);
        }
    }

    /** Style 12: compact card of the detail page. */
    public static class DetailCardStrategy extends LargeAdDisplayStrategy {
        public DetailCardStrategy() {
            super(TERTIARY_BODY | TERTIARY_POSITION | TERTIARY_BOTTOM | APP_ICON | MINI | NO_PADDING);
        }
    }
}
