/*
 * Keeps the scenes in the order added and, on each use, turns them into M objects for either a
 * player or a new editor. The private build runs afresh every time, so effects are applied again
 * to new objects and scenes added since the last call are included. An export reports start,
 * progress and end to the listener; a false from progress cancels it, and the end callback also
 * releases the editor.
 */
package com.rd.vecore;

import android.content.Context;

import com.rd.vecore.listener.ExportListener;
import com.rd.vecore.models.EffectInfo;
import com.rd.vecore.models.MediaObject;
import com.rd.vecore.models.VideoConfig;
import com.rd.vecore.models.internal.MediaEffectCache;
import com.rd.xpk.editor.EnhanceVideoEditor;
import com.rd.xpk.editor.modal.ImageObject;
import com.rd.xpk.editor.modal.M;

import java.util.ArrayList;
import java.util.List;

/**
 * A video made of media with their effects, which a player shows and an export writes.
 */
public class VirtualVideo {
    /** an export was asked for with no media */
    public static final int RESULT_EDITOR_NO_MEDIA = -1001;

    /**
     * Order of addition is the play order; nothing stops the same medium being added twice.
     */
    private final List<MediaObject> scenes = new ArrayList<>();

    public void addScene(MediaObject media) {
        scenes.add(media);
    }

    /**
     * The engine's models of the scenes, each with its effects applied as timed filters.
     */
    private List<M> build() {
        List<M> models = new ArrayList<>();
        for (MediaObject media : scenes) {
            // If this returns null, instanceof is false so no effects are applied, and the check
            // below leaves the scene out.
            M model = EnhanceVideoEditor.createMediaObject(media.getMediaPath());
            if (model instanceof ImageObject) {
                // Only image-type objects get effects, and the second list passed is always empty.
                new MediaEffectCache(media).applyEffects(media.getEffectInfos(), new ArrayList<EffectInfo>(), (ImageObject) model);
            }
            if (model != null) models.add(model);
        }
        return models;
    }

    /**
     * Shows the video in the player from the given position (ms), playing or not.
     */
    public void build(VirtualVideoView player, int positionMs, boolean play) {
        // Reset comes before any source is added, and the seek only after all of them.
        player.reset();
        for (M model : build()) {
            player.addDataSource(model);
        }
        player.seekTo(positionMs, 0);
        if (play) player.start();
    }

    /**
     * Writes the video with its effects to the file, as big as the config says (0 for the
     * media's size).
     */
    public void export(Context context, String path, VideoConfig config, final ExportListener listener) {
        List<M> models = build();
        // With no usable scene only onExportEnd is called, never onExportStart.
        if (models.isEmpty()) {
            listener.onExportEnd(RESULT_EDITOR_NO_MEDIA);
            return;
        }
        final EnhanceVideoEditor editor = new EnhanceVideoEditor(context);
        for (M model : models) editor.addDataSource(model);
        editor.save(path, config.getVideoConfiguration(), config.getAudioConfiguration(), true, new EnhanceVideoEditor.SaveListener() {
            @Override
            public void onSaveStart(EnhanceVideoEditor e) {
                listener.onExportStart();
            }

            @Override
            public void onSaving(EnhanceVideoEditor e, int current, int max) {
                if (!listener.onExporting(current, max)) editor.cancelSave();
            }

            @Override
            public void onSavePost(EnhanceVideoEditor e, int status) {
                editor.release();
                listener.onExportEnd(status);
            }
        });
    }
}
