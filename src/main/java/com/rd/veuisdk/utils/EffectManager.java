/*
 * A single shared instance turns an effect folder into a filter id. init reads config.json in the
 * info's local path and stores its "filter" integer back on the info.
 */
package com.rd.veuisdk.utils;

import android.content.Context;

import com.rd.vecore.VirtualVideoView;
import com.rd.veuisdk.model.EffectFilterInfo;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * Readies the effects of the effect lists: each effect folder holds config.json, which names the
 * engine's filter it applies ({"filter": id}).
 */
public class EffectManager {
    private static final EffectManager instance = new EffectManager();

    public static EffectManager getInstance() {
        return instance;
    }

    /**
     * Reads the filter of the effect's folder into it; the player applies built-in filters
     * without more setup. An effect whose folder has no config keeps filter -1.
     */
    public void init(Context context, EffectFilterInfo info, VirtualVideoView player, String key) {
        File config = new File(info.getLocalPath(), "config.json");
        // A missing config leaves the id unchanged, which is -1 for a new info.
        if (!config.exists()) return;
        try {
            // Reads the whole file as UTF-8; Files.readAllBytes needs API 26 or later, and a
            // missing "filter" key throws JSONException.
            info.setFilterId(new JSONObject(new String(Files.readAllBytes(config.toPath()), StandardCharsets.UTF_8)).getInt("filter"));
        } catch (IOException | JSONException e) {
            // An unreadable file or bad JSON resets the id to -1 instead of keeping an earlier
            // value.
            info.setFilterId(-1);
        }
    }
}
