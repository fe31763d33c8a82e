/*
 * Keeps a media model's engine settings in three maps keyed by slot number: longs, byte arrays and
 * lists of longs, which the native_ methods read and write. Flags, the timeline range, the show
 * rectangles and the external properties are all packed into long slots. Plain fields hold the
 * size, the intrinsic duration, the trim range and the paths. Ids come from one shared counter, so
 * every instance gets a new one, copies included, and it also starts out as m_lNativeHandle. The
 * model can be written to a Parcel and read back, and recycle empties its slots.
 */
package com.rd.xpk.editor.modal;

import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Parcel;
import android.util.SparseArray;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * A media model of the timeline. Its engine-side settings live in numbered slots (a long, a byte
 * array or a list of longs each) that the engine reads; flags and external properties are slots
 * too. Each model has its own id, which is also its handle for the engine.
 */
public abstract class M extends BaseModal {
    /**
     * Shared by all models and threads; getAndIncrement gives each new model its own id, starting
     * at 1.
     */
    private static final AtomicInteger NEXT_ID = new AtomicInteger(1);
    /**
     * -1 marks a model with no chosen sort weight, so setting -1 reads back as the default in
     * isDefaultSortWeight.
     */
    private static final int DEFAULT_SORT_WEIGHT = -1;
    /** slot of the flag bits */
    private static final int SLOT_FLAGS = 3;
    /** slots of the external properties: SLOT_EXTERNAL + index */
    private static final int SLOT_EXTERNAL = 100;
    /** slot of the timeline range: start in the high, end in the low 32 bits */
    public static final int SLOT_TIMELINE = 7;
    /** slots of the show rectangle */
    private static final int SLOT_SHOW_START = 14, SLOT_SHOW_END = 15;

    private final int id = NEXT_ID.getAndIncrement();
    /**
     * Starts equal to the id, so the model is known to the engine by the same number unless this
     * field is changed.
     */
    public long m_lNativeHandle = id;
    private int sortWeight = DEFAULT_SORT_WEIGHT;
    private int width, height;
    private int intrinsicDuration;
    private int trimStart, trimEnd;
    private String mediaFilePath;
    private String mime;
    private final SparseArray<String> sourcePaths = new SparseArray<>();
    /**
     * A slot missing here reads as 0 in native_getLong, so unset flags, ranges and rectangles
     * count as 0.
     */
    private final Map<Integer, Long> longs = new HashMap<>();
    private final Map<Integer, byte[]> bytes = new HashMap<>();
    private final Map<Integer, ArrayList<Long>> arrays = new HashMap<>();

    public M() {
    }

    /**
     * A new model (with its own id) that starts with the settings of the given one.
     */
    public M(M modal) {
        // sortWeight is not copied, so the copy starts at the default weight.
        width = modal.width;
        height = modal.height;
        intrinsicDuration = modal.intrinsicDuration;
        trimStart = modal.trimStart;
        trimEnd = modal.trimEnd;
        mediaFilePath = modal.mediaFilePath;
        mime = modal.mime;
        for (int i = 0; i < modal.sourcePaths.size(); i++) {
            sourcePaths.put(modal.sourcePaths.keyAt(i), modal.sourcePaths.valueAt(i));
        }
        longs.putAll(modal.longs);
        // Only the array references are copied, so the copy and the source share the same byte
        // arrays and a change to their contents shows in both.
        bytes.putAll(modal.bytes);
        // Each list gets its own ArrayList, so appending to the copy's list leaves the source's
        // list alone.
        for (Map.Entry<Integer, ArrayList<Long>> e : modal.arrays.entrySet()) {
            arrays.put(e.getKey(), new ArrayList<>(e.getValue()));
        }
    }

    public int getId() {
        return id;
    }

    public void setMime(String mime) {
        this.mime = mime;
    }

    public boolean isDefaultSortWeight() {
        return sortWeight == DEFAULT_SORT_WEIGHT;
    }

    public void setSortWeight(int sortWeight) {
        this.sortWeight = sortWeight;
    }

    public void resetSortWeight() {
        sortWeight = DEFAULT_SORT_WEIGHT;
    }

    public int getSortWeight() {
        return sortWeight;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    /**
     * The length the medium takes in ms: its trimmed part, or all of it; the engine reads it for
     * the timeline.
     */
    public int getDuration() {
        // Example: a trim of 1000..4000 gives 3000. When trimEnd is not above trimStart, for
        // instance both 0, the whole intrinsic duration counts.
        return trimEnd > trimStart ? trimEnd - trimStart : intrinsicDuration;
    }

    public int getIntrinsicDuration() {
        return intrinsicDuration;
    }

    /**
     * Trims the medium to the part from start to end (ms of the source).
     */
    public void setTimeRange(int start, int end) {
        trimStart = start;
        trimEnd = end;
    }

    /**
     * Places the medium at start to end (ms) of the timeline; a negative start counts back from
     * the end of the item it is laid over.
     */
    public void setTimelineRange(int start, int end) {
        // The start goes into the high 32 bits. Masking the end keeps a negative end from filling
        // the high half with ones. Example: 2000..5000 packs as 0x000007D0_00001388.
        native_setData(SLOT_TIMELINE, (long) start << 32 | (end & 0xFFFFFFFFL));
    }

    public void setIntrinsicDuration(int duration) {
        intrinsicDuration = duration;
    }

    public void setMediaFilePath(String path) {
        mediaFilePath = path;
    }

    /**
     * The medium's file; the engine reads it.
     */
    public String getMediaFilePath() {
        return mediaFilePath;
    }

    public void setMediaSourcePath(int type, long value, String path) {
        sourcePaths.put(type, path);
        // Source values go to slot 150 + type, the same slots that setExternalProperty reaches
        // with index 50 + type.
        native_setData(SLOT_EXTERNAL + 50 + type, value);
    }

    public String getMediaSourcePath(int type) {
        return sourcePaths.get(type);
    }

    public void setExternalProperty(int index, long value) {
        native_setData(SLOT_EXTERNAL + index, value);
    }

    public void appendFlag(long flag) {
        // Reads the current bits (0 when the slot is unset) and ORs the flag in, so appending the
        // same flag twice changes nothing.
        native_setData(SLOT_FLAGS, native_getLong(SLOT_FLAGS) | flag);
    }

    public void removeFlag(long flag) {
        native_setData(SLOT_FLAGS, native_getLong(SLOT_FLAGS) & ~flag);
    }

    public boolean existsFlag(long flag) {
        // True only when every bit of flag is set, so a flag of 0 always tests true.
        return (native_getLong(SLOT_FLAGS) & flag) == flag;
    }

    /**
     * Where the medium shows, as fractions of the output (kept in 1/10000).
     */
    public void setShowRectangle(RectF start, RectF end) {
        setShowRectangle(scaled(start), scaled(end));
    }

    private static Rect scaled(RectF r) {
        // Example: a left of 0.25 becomes 2500. A null rectangle stays null and is stored as 0 by
        // the overload below.
        return r == null ? null : new Rect(Math.round(r.left * 10000), Math.round(r.top * 10000), Math.round(r.right * 10000), Math.round(r.bottom * 10000));
    }

    public void setShowRectangle(Rect start, Rect end) {
        native_setData(SLOT_SHOW_START, start == null ? 0L : rectToLong(start));
        native_setData(SLOT_SHOW_END, end == null ? 0L : rectToLong(end));
    }

    /**
     * Packs a rectangle whose sides are 0..65535: left, top, right and bottom in 16 bits each.
     */
    public long rectToLong(Rect r) {
        // Each side is masked to 16 bits, so the 1/10000 fractions from 0 to 1.0 fit. Example:
        // 2500,0,7500,10000 puts 7500 in bits 32..47 and 10000 in bits 48..63.
        return (r.left & 0xFFFFL) | (r.top & 0xFFFFL) << 16 | (r.right & 0xFFFFL) << 32 | (r.bottom & 0xFFFFL) << 48;
    }

    public Rect longToRect(long v) {
        // Unsigned shifts and the 0xFFFF mask reverse rectToLong and give each side back in
        // 0..65535, so a negative side does not come back as it went in.
        return new Rect((int) (v & 0xFFFF), (int) (v >>> 16 & 0xFFFF), (int) (v >>> 32 & 0xFFFF), (int) (v >>> 48 & 0xFFFF));
    }

    public void native_setData(int key, long value) {
        // Overwrites any earlier value in the slot.
        longs.put(key, value);
    }

    public void native_setData(int key, byte[] value) {
        // A null array deletes the slot, so native_getByteArray then gives null.
        if (value == null) {
            bytes.remove(key);
        } else {
            bytes.put(key, value);
        }
    }

    public int native_getInteger(int key) {
        // Keeps only the low 32 bits, so reading a packed timeline range this way gives just its
        // end.
        return (int) native_getLong(key);
    }

    public long native_getLong(int key) {
        Long value = longs.get(key);
        return value == null ? 0L : value;
    }

    public byte[] native_getByteArray(int key) {
        return bytes.get(key);
    }

    /**
     * Sets the item at the index of the slot's list, or appends it with index -1.
     */
    public void native_setArrayData(int key, int index, long value) {
        ArrayList<Long> list = arrays.get(key);
        if (list == null) {
            arrays.put(key, list = new ArrayList<>());
        }
        // A negative index appends. A larger index pads with zeros first, e.g. index 3 in an empty
        // list gives 0,0,0,value.
        if (index < 0) {
            list.add(value);
        } else {
            while (list.size() <= index) list.add(0L);
            list.set(index, value);
        }
    }

    /**
     * Empties the slot's list; gives how many items it held.
     */
    public int native_removeArrayData(int key) {
        ArrayList<Long> list = arrays.remove(key);
        // After removal, native_getArrayDataSize also gives 0 for this slot.
        return list == null ? 0 : list.size();
    }

    public int native_getArrayDataSize(int key) {
        ArrayList<Long> list = arrays.get(key);
        return list == null ? 0 : list.size();
    }

    public void writeToParcel(Parcel dest, int flags) {
        // Writes the path, the size, the intrinsic duration, a count and then the long slots in
        // this order, which readFromParcel reads back in the same order. The byte, list and trim
        // data are not written.
        dest.writeString(mediaFilePath);
        dest.writeInt(width);
        dest.writeInt(height);
        dest.writeInt(intrinsicDuration);
        dest.writeInt(longs.size());
        for (Map.Entry<Integer, Long> e : longs.entrySet()) {
            dest.writeInt(e.getKey());
            dest.writeLong(e.getValue());
        }
    }

    public void readFromParcel(Parcel source) {
        mediaFilePath = source.readString();
        width = source.readInt();
        height = source.readInt();
        intrinsicDuration = source.readInt();
        // Reads the count first. Each slot read is put over what the model already holds, and
        // slots the parcel lacks are kept.
        for (int n = source.readInt(); n > 0; n--) {
            longs.put(source.readInt(), source.readLong());
        }
    }

    /**
     * Drops the model's engine-side data.
     */
    public void recycle() {
        // The plain fields (size, path, duration and trim) keep their values.
        longs.clear();
        bytes.clear();
        arrays.clear();
        sourcePaths.clear();
    }
}
