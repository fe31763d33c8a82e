/*
 * Exercises pieces of the video code that no screen calls yet, each test building real files under
 * an external files directory and checking the objects made from them. A caption is round-tripped
 * through clone, the current and an older parcel layout, and a copy into a draft folder. A mosaic
 * region is turned into a blend visual, theme titles into one group with fade or move animations,
 * and a keyframe track into animation objects. Effect ranges are checked for containment, overlap
 * and merging before a media cache re-times them, and a lossless WebP is converted to PNG.
 */
package com.rd.vecore.models;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.RectF;
import android.os.Parcel;

import com.rd.vecore.models.caption.CaptionAnimation;
import com.rd.vecore.models.caption.CaptionLiteObject;
import com.rd.vecore.models.internal.EffectResource;
import com.rd.vecore.models.internal.ExtMosaic;
import com.rd.vecore.models.internal.MediaEffectCache;
import com.rd.vecore.models.theme.IconAsset;
import com.rd.vecore.models.theme.MVInfoImpl;
import com.rd.vecore.models.theme.ThemeTitlesInfo;
import com.rd.veuisdk.SdkEntry;
import com.rd.veuisdk.utils.WebpUtils;
import com.rd.veuisdk.utils.testQuad;
import com.rd.xpk.editor.modal.BlendVisualM;
import com.rd.xpk.editor.modal.M;
import com.rd.xpk.editor.modal.MGroup;
import com.rd.xpk.editor.modal.SEO;
import com.rd.xpk.editor.modal.VisualM;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import valberel.glitchvideoeditor.glitchvideoeffect.TestMedia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * The video code's public parts that the screens do not reach yet: captions, mosaic regions,
 * themes, keyframe tracks, effect ranges and WebP conversion.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class VideoPartsTest {
    /**
     * Application context that the SDK is initialised with before every test.
     */
    private Context context;
    /**
     * Folder under the app's external files where each test writes the media it builds and the
     * outputs it checks.
     */
    private File dir;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        // The SDK is initialised before every test, so each test starts from the same set-up
        // whatever ran before it.
        SdkEntry.initialize(context);
        dir = context.getExternalFilesDir("parts");
    }

    /**
     * Checks that a caption keeps its timing, rectangle, animation, filter and keyframes through
     * clone and parcel, can read an older parcel layout, and copies its picture into a draft
     * folder only when that folder exists.
     */
    @Test
    public void captionFromAFileWithFiltersClonesParcelsAndMovesToDraft() throws Exception {
        // A 40 by 20 picture, so the caption's width must come out as 40.
        File picture = TestMedia.image(dir, "caption.png", 40, 20);
        CaptionLiteObject caption = new CaptionLiteObject(context, picture.getPath());
        assertEquals(40, caption.getWidth());
        caption.setTimelineRange(1f, 3f).setShowRectF(new RectF(0.1f, 0.1f, 0.5f, 0.3f)).setFadeInOut(0.5f, 0.5f)
                .setCaptionAnimation(new CaptionAnimation(1, 0.5f, 2, 0.5f));
        caption.changeFilter(VisualM.FILTER_TYPE_SEPIA, 0.7f);
        AnimationObject key = new AnimationObject().setAtTime(1.5f);
        caption.setAnimationList(new ArrayList<>(Arrays.asList(key)));

        // Passing the caption its own filter list must leave exactly one entry rather than a
        // doubled one.
        caption.changeFilterList(caption.getFilterList());
        assertEquals(1, caption.getFilterList().size());
        CaptionLiteObject clone = caption.clone();
        // The clone holds a different filter instance that still compares equal, so changing a
        // filter on the clone leaves the source untouched.
        assertNotSame(caption.getFilterList().get(0), clone.getFilterList().get(0));
        assertEquals(caption.getFilterList(), clone.getFilterList());
        assertEquals(1.5f, clone.getAnimationList().get(0).getAtTime(), 0f);

        // The parcel is rewound to position zero after writing so the constructor reads from the
        // first field.
        Parcel parcel = Parcel.obtain();
        caption.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        CaptionLiteObject read = new CaptionLiteObject(parcel);
        assertEquals(picture.getPath(), read.getPath());
        assertEquals(3f, read.getTimelineEnd(), 0f);
        assertEquals(new RectF(0.1f, 0.1f, 0.5f, 0.3f), read.getShowRectF());
        assertEquals(2, read.getCaptionAnimation().outType);
        assertEquals(VisualM.FILTER_TYPE_SEPIA, read.getFilterList().get(0).getId());
        assertEquals(1.5f, read.getAnimationList().get(0).getAtTime(), 0f);

        // A parcel written by hand in an older layout: path, width, height, start, end, show
        // rectangle, fade in, fade out, two ints and a null parcelable, with no filter list and no
        // keyframes. The fifth field (4f) must come back as the timeline end and the eighth
        // (0.25f) as the fade-out.
        Parcel older = Parcel.obtain();
        older.writeString(picture.getPath());
        older.writeInt(40);
        older.writeInt(20);
        older.writeFloat(2f);
        older.writeFloat(4f);
        older.writeParcelable(new RectF(0, 0, 1, 1), 0);
        older.writeFloat(0.25f);
        older.writeFloat(0.25f);
        older.writeInt(0);
        older.writeInt(0);
        older.writeParcelable(null, 0);
        older.setDataPosition(0);
        CaptionLiteObject legacy = new CaptionLiteObject(older);
        assertEquals(picture.getPath(), legacy.getPath());
        assertEquals(4f, legacy.getTimelineEnd(), 0f);
        assertEquals(0.25f, legacy.getFadeOutTime(), 0f);

        File draft = new File(dir, "draft");
        // The draft folder does not exist yet, so moving returns null and copies nothing.
        assertNull(caption.moveToDraft(draft.getPath()));
        draft.mkdirs();
        // Once the folder exists the picture is copied under its own file name, and the result is
        // a new caption; the original still points at the first file.
        CaptionLiteObject moved = caption.moveToDraft(draft.getPath());
        assertEquals(new File(draft, "caption.png").getAbsolutePath(), moved.getPath());
        assertEquals(picture.length(), new File(moved.getPath()).length());
        assertEquals(picture.getPath(), caption.getPath());
    }

    /**
     * Checks the blend visual made from a blur region and from a pixelating region, and that
     * releasing the mosaic drops its group.
     */
    @Test
    public void mosaicRegionBecomesABlendVisualOverItsTimeRange() {
        SEO region = new SEO(null, 100, 50);
        BlendVisualM blur = new ExtMosaic(region, 1000, 3000, DewatermarkObject.Type.blur, 0.8f).createBlendVisual();
        // a filter above the custom range comes after the normal filter that carries adjustments
        assertEquals(Arrays.asList(VisualM.FILTER_TYPE_NORMAL, VisualM.FILTER_TYPE_GAUSSIAN_BLUR), blur.filterTypes);
        // The blend visual's timeline packs the start into the upper 32 bits and the end into the
        // lower ones: 1000 << 32 | 3000 = 4294967299000.
        assertEquals(1000L << 32 | 3000, blur.native_getLong(M.SLOT_TIMELINE));
        // The region keeps only the range length, 3000 - 1000 = 2000, and not a packed pair.
        assertEquals(2000, region.native_getLong(M.SLOT_TIMELINE));
        assertTrue(blur.isBlendEnabled());
        // The region becomes the single child of the blend visual's group.
        assertEquals(Arrays.asList(region), blur.group.children);

        ExtMosaic mosaic = new ExtMosaic(new SEO(null, 10, 10), 0, 500, DewatermarkObject.Type.mosaic, 0.5f);
        // The mosaic type puts pixelation in the second filter slot, where the blur type puts a
        // Gaussian blur.
        assertEquals(VisualM.FILTER_TYPE_PIXELATION, (int) mosaic.createBlendVisual().filterTypes.get(1));
        mosaic.release();
        // After release the group is null.
        assertNull(mosaic.group);
    }

    /**
     * Builds one title animation: a key value, start and end alpha, start and end x, and a fixed
     * size of 40 by 20.
     */
    private static ThemeTitlesInfo.AnimationsInfo animation(int value, int alphaFrom, int alphaTo, int x, int toX) {
        ThemeTitlesInfo.AnimationsInfo info = new ThemeTitlesInfo.AnimationsInfo();
        info.setKeyValue(value);
        info.setStartParam(new ThemeTitlesInfo.AnimationParam());
        info.setEndParam(new ThemeTitlesInfo.AnimationParam());
        info.getStartParam().alpha = alphaFrom;
        info.getEndParam().alpha = alphaTo;
        info.getStartParam().x = x;
        info.getEndParam().x = toX;
        info.setSize(40, 20);
        return info;
    }

    /**
     * Checks that two titles become one group of two children, each getting its fade, animation
     * type, rectangles and timeline from its title. It also checks an empty theme, the start time
     * taken from the titles, centring by bounds and the key-based id of an MV entry.
     */
    @Test
    public void themeTitlesBecomeOneGroupWithFadeOrMoveAnimations() {
        ThemeTitlesInfo theme = new ThemeTitlesInfo();
        ThemeTitlesInfo.TitleInfo fade = new ThemeTitlesInfo.TitleInfo();
        fade.setStartTime(0);
        fade.setDuration(2000);
        // Fade-in over 300 with alpha 0 to 1, a still middle, then fade-out over 400 with alpha 1
        // to 0. Since x never changes, the child must be static with 300 << 32 | 400 as its fade.
        fade.setAnimations(Arrays.asList(animation(300, 0, 1, 50, 50), animation(0, 1, 1, 50, 50), animation(400, 1, 0, 50, 50)));
        ThemeTitlesInfo.TitleInfo move = new ThemeTitlesInfo.TitleInfo();
        move.setStartTime(1000);
        move.setDuration(1000);
        // One animation that moves x from 50 to 150 and keeps alpha at 1, so this child must be a
        // move whose rectangle goes from left 50 to left 150.
        move.setAnimations(Arrays.asList(animation(0, 1, 1, 50, 150)));
        theme.addTitle(fade);
        theme.addTitle(move);

        MGroup group = (MGroup) theme.toModel();
        assertEquals(2, group.children.size());
        SEO faded = (SEO) group.children.get(0), moved = (SEO) group.children.get(1);
        assertEquals(300L << 32 | 400, faded.native_getLong(SEO.SLOT_FADE));
        assertEquals(M.AnimationType.MO_ANIMATION_TYPE_STATIC, faded.getAnimationType());
        assertEquals(M.AnimationType.MO_ANIMATION_TYPE_MOVE, moved.getAnimationType());
        assertEquals(50, moved.getShowRectangleStart().left);
        assertEquals(150, moved.getShowRectangleEnd().left);
        // Timeline runs from the title's start to start plus duration: 1000 and 1000 + 1000 =
        // 2000.
        assertEquals(1000L << 32 | 2000, moved.native_getLong(M.SLOT_TIMELINE));

        // a theme without titles is an empty group; one whose titles start later starts with them
        ThemeTitlesInfo later = new ThemeTitlesInfo();
        assertEquals(0, ((MGroup) later.toModel()).children.size());
        later.addTitle(move);
        // The theme takes its start time from the title it was given, 1000, not from zero.
        assertEquals(1000, later.startTime);
        // With the last flag true, the first two values act as a centre: left = 100 - 40 / 2 = 80
        // and top = 100 - 20 / 2 = 90.
        move.setBounds(100, 100, 40, 20, true);
        assertEquals(90, move.top);
        assertEquals(80, move.left);

        MVInfoImpl mv = new MVInfoImpl();
        // The id is -1 until a key is set, then equals the key's hashCode.
        assertEquals(-1, mv.getId());
        mv.setKey("retro");
        mv.setIconAsset(new IconAsset("retro.png"));
        assertEquals("retro".hashCode(), mv.getId());
        assertEquals("retro.png", mv.getIcon());
    }

    /**
     * Checks the keyframe track built from the class's own data: count, first and last times, and
     * corner points of the first frame.
     */
    @Test
    public void keyframeTrackBecomesAnimationObjectsWithTheirCorners() {
        List<AnimationObject> track = new testQuad().build();
        assertEquals(58, track.size());
        assertEquals(0f, track.get(0).getAtTime(), 0f);
        assertEquals(28.5f, track.get(57).getAtTime(), 0f);
        // First and fourth corner points of the first keyframe, compared to within 0.0001 since
        // they are floats.
        assertEquals(110.046f, track.get(0).getShowPoints()[0].x, 0.0001f);
        assertEquals(728.607f, track.get(0).getShowPoints()[3].y, 0.0001f);
        testQuad empty = new testQuad();
        // An empty JSON array yields null rather than an empty list.
        empty.mQuad2Json = "[]";
        assertNull(empty.build());
    }

    /**
     * Checks range containment, overlap and merging on effect resources, then how a media effect
     * cache re-times a clip's effects.
     */
    @Test
    public void effectRangesContainOverlapMergeAndTheCacheShiftsThem() throws Exception {
        EffectResource a = new EffectResource(1, EffectType.FILTER, 1f, 3f);
        EffectResource inside = new EffectResource(1, EffectType.FILTER, 1.5f, 2f);
        EffectResource later = new EffectResource(1, EffectType.FILTER, 2.5f, 4f);
        // 1.5 to 2 lies within 1 to 3.
        assertTrue(a.contains(inside));
        // Only the range 2.5 to 4 overlaps 1 to 3; one overlap in the list is enough for true.
        assertTrue(a.overlapsAny(Arrays.asList(new EffectResource(1, EffectType.FILTER, 5f, 6f), later)));
        // The merge takes in the overlapping range with the same id, 1 to 4, but not the id 2
        // range from 0 to 9; otherwise the start would become 0 and the end 9.
        a.mergeAll(Arrays.asList(later, new EffectResource(2, EffectType.FILTER, 0f, 9f)));
        assertEquals(1f, a.getStartTime(), 0f);
        assertEquals(4f, a.getEndTime(), 0f);

        // A 4000 ms clip made with the helper's last flag false.
        MediaObject media = new MediaObject(context, TestMedia.video(dir, "cache.mp4", 4000, 64, 64, false).getPath());
        media.getEffectInfos().addAll(Arrays.asList(new EffectInfo(1, EffectType.FILTER, 3.5f, 3.8f),
                new EffectInfo(2, EffectType.FILTER, 3.6f, 3.9f), new EffectInfo(-1, EffectType.SLOW, 0f, 1f)));
        // The cache is built from the media and then re-timed to 1 to 4 seconds; the asserts read
        // both the media's own effect list and the cache's resources, so setTiming changes both.
        MediaEffectCache cache = new MediaEffectCache(media);
        cache.setTiming(1f, 4f);
        // both effects pushed past the end are dropped, and the time effect stays unshifted
        assertEquals(1, media.getEffectInfos().size());
        assertEquals(1, cache.getResources().size());
        assertEquals(EffectType.SLOW, cache.getResources().get(0).getEffectType());
        ArrayList<EffectInfo> applied = new ArrayList<>();
        // A fresh cache given one filter effect and an empty list fills that list with exactly one
        // entry.
        new MediaEffectCache().applyEffects(new ArrayList<>(Arrays.asList(new EffectInfo(1, EffectType.FILTER, 0f, 1f))), applied, null);
        assertEquals(1, applied.size());
    }

    /**
     * Checks that an 8 by 6 lossless WebP saved as PNG keeps its type, size and colour.
     */
    @Test
    public void webpFileBecomesAPngFile() throws Exception {
        Bitmap picture = Bitmap.createBitmap(8, 6, Bitmap.Config.ARGB_8888);
        picture.eraseColor(Color.GREEN);
        File webp = new File(dir, "picture.webp"), png = new File(dir, "picture.png");
        try (FileOutputStream out = new FileOutputStream(webp)) {
            picture.compress(Bitmap.CompressFormat.WEBP_LOSSLESS, 100, out);
        }
        WebpUtils.locWebpSaveToLocPng(webp.getPath(), png.getPath());
        byte[] data = java.nio.file.Files.readAllBytes(png.toPath());
        BitmapFactory.Options options = new BitmapFactory.Options();
        // Bounds-only decoding fills the MIME type and size without loading pixels; the full
        // decode follows for the colour check.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeByteArray(data, 0, data.length, options);
        assertEquals("image/png", options.outMimeType);
        assertEquals(8, options.outWidth);
        // (4, 3) is the centre of the 8 by 6 picture, which must still be pure green.
        assertEquals(Color.GREEN, BitmapFactory.decodeByteArray(data, 0, data.length).getPixel(4, 3));
    }
}
