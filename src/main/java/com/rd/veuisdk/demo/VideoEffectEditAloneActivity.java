/*
 * Hosts the glitch editor. onCreate adds the video from the extra as the only scene, wires the
 * held and tapped effect lists with this activity as their callback, and builds the player from
 * time 0. The adapters call onTouchBegin/onTouchEnd, onItemClick, the eraser pair and onRevoke.
 * Each of these edits media's effect list and then rebuilds the player through refresh() at the
 * current position. save() exports virtualVideo and hands the output path to the share screen
 * through a static field.
 */
package com.rd.veuisdk.demo;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.rd.vecore.VirtualVideo;
import com.rd.vecore.VirtualVideoView;
import com.rd.vecore.listener.ExportListener;
import com.rd.vecore.models.EffectInfo;
import com.rd.vecore.models.EffectType;
import com.rd.vecore.models.MediaObject;
import com.rd.vecore.models.VideoConfig;
import com.rd.veuisdk.SdkEntry;
import com.rd.veuisdk.VideoEditActivity;
import com.rd.veuisdk.adapter.HoldEffectFilterAdapter;
import com.rd.veuisdk.adapter.TapEffectFilterAdapter;
import com.rd.veuisdk.model.EffectFilterInfo;

import java.io.File;
import java.util.ArrayList;

import valberel.glitchvideoeditor.glitchvideoeffect.R;
import valberel.glitchvideoeditor.glitchvideoeffect.Utils.ShareActivity;

/**
 * The glitch screen: the picked video (extra "VideoPath") plays while effects are held (from
 * press to release) or tapped (for TAP_SECONDS) at the player's position; revoke takes back the
 * last one, and save writes the video with its effects for sharing.
 */
public class VideoEffectEditAloneActivity extends AppCompatActivity implements HoldEffectFilterAdapter.ICallBack, TapEffectFilterAdapter.ICallBack {
    /**
     * Length in seconds of a tapped effect; onItemClick clips it at the media duration.
     */
    public static final float TAP_SECONDS = 1f;
    /** thumbnails of the held effects; row 0 is revoke */
    public static int[] effect = {R.drawable.effect_revoke,
            R.drawable.effect_1, R.drawable.effect_2, R.drawable.effect_3, R.drawable.effect_4, R.drawable.effect_5, R.drawable.effect_6, R.drawable.effect_7,
            R.drawable.effect_1, R.drawable.effect_2, R.drawable.effect_3, R.drawable.effect_4, R.drawable.effect_5, R.drawable.effect_6, R.drawable.effect_7,
            R.drawable.effect_1, R.drawable.effect_2, R.drawable.effect_3, R.drawable.effect_4, R.drawable.effect_5, R.drawable.effect_6, R.drawable.effect_7};
    /** thumbnails of the tapped effects; row 0 is revoke */
    public static int[] effectClick = {R.drawable.effect_revoke,
            R.drawable.effect_1, R.drawable.effect_3, R.drawable.effect_5, R.drawable.effect_7, R.drawable.effect_2};

    public VirtualVideoView player;
    /**
     * Final, so getThumbVirtualVideo always returns the one instance built in onCreate.
     */
    public final VirtualVideo virtualVideo = new VirtualVideo();
    public MediaObject media;
    /** the effect being held, laid to the end until it is released */
    public EffectInfo holding;
    /**
     * Player time in seconds when the eraser was pressed; onTouchEndEarser compares it with the
     * release time.
     */
    public float eraseStart;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.video_effect_edit);
        SdkEntry.initialize(this);
        media = new MediaObject(this, getIntent().getStringExtra("VideoPath"));
        virtualVideo.addScene(media);
        player = findViewById(R.id.player);

        HoldEffectFilterAdapter held = new HoldEffectFilterAdapter(this);
        // For the tap list this also makes this activity the static callback used by every
        // TapEffectFilterAdapter.
        held.setCallBack(true, this);
        RecyclerView heldList = findViewById(R.id.rv_effects);
        heldList.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        heldList.setAdapter(held);
        TapEffectFilterAdapter tapped = new TapEffectFilterAdapter(this);
        tapped.setCallBack(true, this);
        RecyclerView tapList = findViewById(R.id.rv_effects_click);
        tapList.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        tapList.setAdapter(tapped);

        findViewById(R.id.btn_save).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                save();
            }
        });
        findViewById(R.id.img_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // Builds from 0 ms and plays; refresh() later passes player.isPlaying() in the same place
        // to keep the current play state.
        virtualVideo.build(player, 0, true);
    }

    private float position() {
        // The player reports milliseconds but effect times are seconds, so 2500 ms gives 2.5.
        return player.getCurrentPosition() / 1000f;
    }

    /**
     * Shows the effects as they are now, from the same place.
     */
    private void refresh() {
        // Edits to media's effect list show only after a rebuild, so every edit method calls this
        // last.
        virtualVideo.build(player, player.getCurrentPosition(), player.isPlaying());
    }

    @Override
    public VirtualVideo getThumbVirtualVideo() {
        return virtualVideo;
    }

    @Override
    public VirtualVideoView getPlayer() {
        return player;
    }

    @Override
    public void onTouchBegin(View view, EffectFilterInfo info) {
        // The held effect runs from now to the end of the media until the release trims it. For
        // example, pressed at 3.2 s on a 10 s video, it spans 3.2 to 10 until onTouchEnd.
        holding = new EffectInfo(info.getFilterId(), EffectType.FILTER, position(), media.getDuration());
        media.getEffectInfos().add(holding);
        // Playback has to run so that time advances while the effect is held and the release gives
        // a later end.
        if (!player.isPlaying()) player.start();
        refresh();
    }

    @Override
    public void onTouchEnd(View view) {
        // Guards against a release with no matching begin, or a second release.
        if (holding == null) return;
        float end = position();
        // A release at or before the start, as when the player did not advance, would leave an
        // empty span, so the effect is dropped instead.
        if (end > holding.getStartTime()) {
            holding.setEndTime(end);
        } else {
            media.getEffectInfos().remove(holding);
        }
        // Cleared so that a later onTouchEnd does nothing.
        holding = null;
        refresh();
    }

    @Override
    public void onTouchBeginEarser() {
        eraseStart = position();
    }

    /**
     * Takes back the effects that lie in the time the eraser was held.
     */
    @Override
    public void onTouchEndEarser() {
        float end = position();
        ArrayList<EffectInfo> kept = new ArrayList<>();
        for (EffectInfo e : media.getEffectInfos()) {
            // Keeps only effects wholly outside eraseStart to end; any overlap removes the effect.
            // With the eraser held from 2 to 4 s, an effect at 3–6 s goes and one at 4–6 s stays.
            if (e.getEndTime() <= eraseStart || e.getStartTime() >= end) kept.add(e);
        }
        // A new list replaces the old one, so nothing is removed from getEffectInfos() while it is
        // being iterated.
        media.setEffectInfos(kept);
        refresh();
    }

    @Override
    public void onItemClick(int pos) {
        float start = position();
        // Reads the static filterInfo that the tap adapter has just filled. A tap at 9.5 s on a 10
        // s video gives 9.5 to 10.
        media.getEffectInfos().add(new EffectInfo(TapEffectFilterAdapter.filterInfo.getFilterId(), EffectType.FILTER,
                start, Math.min(start + TAP_SECONDS, media.getDuration())));
        refresh();
    }

    @Override
    public void onRevoke() {
        // Effects are appended in the order they are made, so removing the last one takes back the
        // newest.
        ArrayList<EffectInfo> effects = media.getEffectInfos();
        if (!effects.isEmpty()) {
            effects.remove(effects.size() - 1);
            refresh();
        }
    }

    /**
     * Writes the video with its effects into the glitch videos folder, then shares it.
     */
    public void save() {
        // Pausing first keeps the preview still during the export.
        player.pause();
        File folder = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "GlitchVideoEffect/GlitchVideo");
        // Creates missing parent folders too; an existing folder is left as it is.
        folder.mkdirs();
        // The current time in milliseconds keeps each file name distinct.
        final String path = new File(folder, "glitch_" + System.currentTimeMillis() + ".mp4").getPath();
        final ProgressDialog progress = new ProgressDialog(this);
        progress.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        progress.setMessage(getString(R.string.saving));
        // The dialog cannot be cancelled, so it stays until onExportEnd dismisses it.
        progress.setCancelable(false);
        progress.show();
        // The output keeps the source's width and height.
        virtualVideo.export(this, path, new VideoConfig().setVideoSize(media.getWidth(), media.getHeight()), new ExportListener() {
            @Override
            public void onExportStart() {
            }

            @Override
            public boolean onExporting(int current, int max) {
                progress.setMax(max);
                progress.setProgress(current);
                return true;
            }

            @Override
            public void onExportEnd(int result) {
                progress.dismiss();
                // A negative result counts as failure, and its number is shown through the
                // save_failed format.
                if (result >= 0) {
                    // The path reaches the share screen through this static field; the Intent
                    // carries no extra.
                    VideoEditActivity.mStrSaveMp4FileName = path;
                    startActivity(new Intent(VideoEffectEditAloneActivity.this, ShareActivity.class));
                } else {
                    Toast.makeText(VideoEffectEditAloneActivity.this, getString(R.string.save_failed, result), Toast.LENGTH_LONG).show();
                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        // Releases the player before the activity goes.
        player.cleanUp();
        super.onDestroy();
    }
}
