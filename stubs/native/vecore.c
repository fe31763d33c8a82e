/*
 * Stand-in for the native video engine behind com.rd.xpk.editor (EnhanceVideoEditor,
 * SurfaceRenderer, ExSurfaceTexture) and com.rd.vecore.graphics.Canvas. The real engine is a
 * renderer and encoder that can't be had here; this plain library keeps each editor's timeline
 * (sources with the durations read from their models), answers prepare with PREPARED and
 * SET_VIDEO_SIZE, keeps a play position that advances while playing, fills snapshots, and saves
 * by posting start, progress and end while it copies the first video source (or, without one,
 * the first source with a file) to the output. It
 * draws nothing and holds no licence logic. Every call is logged to stderr with its arguments.
 * For the recorder's GL2Renderer it hands out texture names and keeps the filters and the
 * configuration it is given, drawing nothing either. For com.rd.auth.RdAuth it is a licence
 * server that always refuses: no feature is activated, and the export and live checks answer
 * with the refusing code 2002.
 */
#include <jni.h>
#include <pthread.h>
#include <stdarg.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <time.h>
#include <unistd.h>

#define MAX_SOURCES 64
#define MEDIA_PREPARED 1
#define MEDIA_PLAYBACK_COMPLETE 2
#define MEDIA_SET_VIDEO_SIZE 5
#define MEDIA_INFO 200
#define MEDIA_SAVE_START 101
#define MEDIA_SAVE_END 102
#define INFO_RESTART_WHILE_AUTO_REPEAT 202
#define RESULT_SAVE_CANCEL (-8)
#define RESULT_LOAD_VIDEO (-275)
#define RESULT_LOW_DISK (-281)

static JavaVM *vm;

static void logcall(const char *fmt, ...) {
    va_list args;
    va_start(args, fmt);
    fprintf(stderr, "[vecore] ");
    vfprintf(stderr, fmt, args);
    fprintf(stderr, "\n");
    va_end(args);
}

typedef struct {
    int id;
    int duration;
    int visual; /* shows in the picture (video, image); 0 for audio */
    int video;
    char *path;
} Source;

typedef struct {
    jobject weak;      /* WeakReference<EnhanceVideoEditor> */
    jclass editorClass;
    jmethodID post;
    Source sources[MAX_SOURCES];
    int count;
    int width, height;
    int autoRepeat;
    int playing;
    int position;      /* ms, at playStart */
    double playStart;  /* s, clock when play began */
    int snapshotMode;
    int saveMode;
    volatile int progress;
    volatile int cancel;
    pthread_t saver;
    int saving;
    char *savePath;
} Editor;

static double now(void) {
    struct timespec ts;
    clock_gettime(CLOCK_MONOTONIC, &ts);
    return ts.tv_sec + ts.tv_nsec / 1e9;
}

static Editor *editorOf(JNIEnv *env, jobject thiz) {
    jfieldID f = (*env)->GetFieldID(env, (*env)->GetObjectClass(env, thiz), "m_lNativeContext", "J");
    return (Editor *) (intptr_t) (*env)->GetLongField(env, thiz, f);
}

static void setContext(JNIEnv *env, jobject thiz, void *ctx) {
    jfieldID f = (*env)->GetFieldID(env, (*env)->GetObjectClass(env, thiz), "m_lNativeContext", "J");
    (*env)->SetLongField(env, thiz, f, (jlong) (intptr_t) ctx);
}

static void post(JNIEnv *env, Editor *e, int type, int ext, int ext2) {
    jobject r = (*env)->CallStaticObjectMethod(env, e->editorClass, e->post, e->weak, type, ext, ext2, NULL);
    if (r) (*env)->DeleteLocalRef(env, r);
}

/* The timeline: the visual sources one after another, or the longest audio without them. */
static int duration(Editor *e) {
    int visual = 0, audio = 0;
    for (int i = 0; i < e->count; i++) {
        if (e->sources[i].visual) visual += e->sources[i].duration;
        else if (e->sources[i].duration > audio) audio = e->sources[i].duration;
    }
    return visual > 0 ? visual : audio;
}

/* The play position; reaching the end restarts (auto repeat) or completes. */
static int position(JNIEnv *env, Editor *e) {
    if (!e->playing) return e->position;
    int total = duration(e);
    int pos = e->position + (int) ((now() - e->playStart) * 1000);
    if (total > 0 && pos >= total) {
        if (e->autoRepeat) {
            pos %= total;
            e->position = pos;
            e->playStart = now();
            post(env, e, MEDIA_INFO, INFO_RESTART_WHILE_AUTO_REPEAT, 0);
        } else {
            pos = total;
            e->position = total;
            e->playing = 0;
            post(env, e, MEDIA_PLAYBACK_COMPLETE, 0, 0);
        }
    }
    return pos;
}

static char *string(JNIEnv *env, jstring s) {
    if (!s) return NULL;
    const char *c = (*env)->GetStringUTFChars(env, s, NULL);
    char *copy = strdup(c);
    (*env)->ReleaseStringUTFChars(env, s, c);
    return copy;
}

static int isInstance(JNIEnv *env, jobject o, const char *name) {
    jclass c = (*env)->FindClass(env, name);
    int r = c && (*env)->IsInstanceOf(env, o, c);
    if (c) (*env)->DeleteLocalRef(env, c);
    return r;
}

/*
 * Logs a visual model's filter chain, read from its slot 201 through android.os.Parcel: an entry
 * with no id first, then entries "id, start, end, value count, ..., path"; reading stops at the
 * first entry that carries values.
 */
static void logFilters(JNIEnv *env, jobject m, jclass c) {
    jmethodID get = (*env)->GetMethodID(env, c, "native_getByteArray", "(I)[B");
    jbyteArray blob = get ? (jbyteArray) (*env)->CallObjectMethod(env, m, get, 201) : NULL;
    if (!blob) return;
    jclass pc = (*env)->FindClass(env, "android/os/Parcel");
    jobject p = (*env)->CallStaticObjectMethod(env, pc, (*env)->GetStaticMethodID(env, pc, "obtain", "()Landroid/os/Parcel;"));
    (*env)->CallVoidMethod(env, p, (*env)->GetMethodID(env, pc, "unmarshall", "([BII)V"), blob, 0, (*env)->GetArrayLength(env, blob));
    (*env)->CallVoidMethod(env, p, (*env)->GetMethodID(env, pc, "setDataPosition", "(I)V"), 0);
    jmethodID readInt = (*env)->GetMethodID(env, pc, "readInt", "()I");
    jmethodID readString = (*env)->GetMethodID(env, pc, "readString", "()Ljava/lang/String;");
    jmethodID avail = (*env)->GetMethodID(env, pc, "dataAvail", "()I");
    char line[1024] = "";
    size_t used = 0;
    (*env)->CallIntMethod(env, p, readInt);
    (*env)->CallIntMethod(env, p, readInt);
    if ((*env)->CallIntMethod(env, p, readInt) == 0) {
        (*env)->DeleteLocalRef(env, (*env)->CallObjectMethod(env, p, readString));
        while ((*env)->CallIntMethod(env, p, avail) > 0 && used < sizeof line - 40) {
            int id = (*env)->CallIntMethod(env, p, readInt);
            int from = (*env)->CallIntMethod(env, p, readInt);
            int to = (*env)->CallIntMethod(env, p, readInt);
            if ((*env)->CallIntMethod(env, p, readInt) != 0) break;
            (*env)->DeleteLocalRef(env, (*env)->CallObjectMethod(env, p, readString));
            used += snprintf(line + used, sizeof line - used, " %d@%d-%dms", id, from, to);
        }
    }
    (*env)->CallVoidMethod(env, p, (*env)->GetMethodID(env, pc, "recycle", "()V"));
    logcall("  filters:%s", used ? line : " none");
}

static int addSource(JNIEnv *env, Editor *e, jobject m, int visual) {
    if (!m || e->count >= MAX_SOURCES) return -4;
    jclass c = (*env)->GetObjectClass(env, m);
    Source *s = &e->sources[e->count++];
    s->id = (*env)->CallIntMethod(env, m, (*env)->GetMethodID(env, c, "getId", "()I"));
    s->duration = (*env)->CallIntMethod(env, m, (*env)->GetMethodID(env, c, "getDuration", "()I"));
    s->path = string(env, (jstring) (*env)->CallObjectMethod(env, m, (*env)->GetMethodID(env, c, "getMediaFilePath", "()Ljava/lang/String;")));
    s->video = isInstance(env, m, "com/rd/xpk/editor/modal/VideoObject");
    s->visual = visual && isInstance(env, m, "com/rd/xpk/editor/modal/VisualM");
    logcall("  source id=%d duration=%d video=%d path=%s", s->id, s->duration, s->video, s->path ? s->path : "(none)");
    logFilters(env, m, c);
    return 0;
}

static void removeSource(JNIEnv *env, Editor *e, jobject m) {
    if (!m) return;
    int id = (*env)->CallIntMethod(env, m, (*env)->GetMethodID(env, (*env)->GetObjectClass(env, m), "getId", "()I"));
    for (int i = 0; i < e->count; i++) {
        if (e->sources[i].id == id) {
            free(e->sources[i].path);
            memmove(&e->sources[i], &e->sources[i + 1], sizeof(Source) * (e->count - i - 1));
            e->count--;
            return;
        }
    }
}

static void clearSources(Editor *e) {
    for (int i = 0; i < e->count; i++) free(e->sources[i].path);
    e->count = 0;
}

/* ---- EnhanceVideoEditor ---- */

#define EVE(name) Java_com_rd_xpk_editor_EnhanceVideoEditor_##name

JNIEXPORT void JNICALL EVE(native_1init)(JNIEnv *env, jclass c, jboolean debug, jstring logPath, jobjectArray hub, jobject assets) {
    logcall("EnhanceVideoEditor.native_init(debug=%d, entries=%d)", debug, hub ? (*env)->GetArrayLength(env, hub) : 0);
}

JNIEXPORT jint JNICALL EVE(native_1checkVideoIsAllKeyFrame)(JNIEnv *env, jclass c, jstring path) {
    char *p = string(env, path);
    logcall("EnhanceVideoEditor.native_checkVideoIsAllKeyFrame(%s) -> 0 (frames are not inspected)", p);
    free(p);
    return 0;
}

JNIEXPORT jint JNICALL EVE(native_1getMediaInfo)(JNIEnv *env, jclass c, jstring path, jintArray video, jintArray audio, jobjectArray extra) {
    char *p = string(env, path);
    logcall("EnhanceVideoEditor.native_getMediaInfo(%s) -> -1 (files are not parsed)", p);
    free(p);
    return -1;
}

static int fill(JNIEnv *env, jobject bitmap, int color) {
    if (!bitmap) return -4;
    jmethodID erase = (*env)->GetMethodID(env, (*env)->GetObjectClass(env, bitmap), "eraseColor", "(I)V");
    (*env)->CallVoidMethod(env, bitmap, erase, color);
    return (*env)->ExceptionCheck(env) ? -7 : 0;
}

JNIEXPORT jint JNICALL EVE(native_1getSnapshot__Ljava_lang_String_2Landroid_graphics_Bitmap_2IZ)(JNIEnv *env, jclass c, jstring path, jobject bitmap, jint width, jboolean keep) {
    char *p = string(env, path);
    int exists = p && access(p, R_OK) == 0;
    logcall("EnhanceVideoEditor.native_getSnapshot(%s, width=%d, keepAspect=%d)", p, width, keep);
    free(p);
    return exists ? fill(env, bitmap, 0xFF404040) : RESULT_LOAD_VIDEO;
}

JNIEXPORT void JNICALL EVE(native_1setup)(JNIEnv *env, jobject thiz, jobject weak, jobject root) {
    Editor *e = calloc(1, sizeof(Editor));
    e->weak = (*env)->NewGlobalRef(env, weak);
    e->editorClass = (*env)->NewGlobalRef(env, (*env)->GetObjectClass(env, thiz));
    e->post = (*env)->GetStaticMethodID(env, e->editorClass, "postEventFromNative", "(Ljava/lang/Object;IIILjava/lang/Object;)Ljava/lang/Object;");
    setContext(env, thiz, e);
    logcall("EnhanceVideoEditor.native_setup() -> context %p", (void *) e);
}

static void stopSaving(Editor *e) {
    if (e->saving) {
        e->cancel = 1;
        pthread_join(e->saver, NULL);
        e->saving = 0;
    }
}

JNIEXPORT void JNICALL EVE(native_1release)(JNIEnv *env, jobject thiz) {
    Editor *e = editorOf(env, thiz);
    logcall("EnhanceVideoEditor.native_release()");
    if (!e) return;
    stopSaving(e);
    clearSources(e);
    (*env)->DeleteGlobalRef(env, e->weak);
    (*env)->DeleteGlobalRef(env, e->editorClass);
    free(e->savePath);
    free(e);
    setContext(env, thiz, NULL);
}

JNIEXPORT void JNICALL EVE(native_1finalize)(JNIEnv *env, jobject thiz) {
    logcall("EnhanceVideoEditor.native_finalize()");
}

JNIEXPORT void JNICALL EVE(native_1reset)(JNIEnv *env, jobject thiz) {
    Editor *e = editorOf(env, thiz);
    logcall("EnhanceVideoEditor.native_reset()%s", e ? "" : " (released)");
    if (!e) return;
    stopSaving(e);
    clearSources(e);
    e->playing = 0;
    e->position = 0;
}

JNIEXPORT void JNICALL EVE(native_1setRenderer)(JNIEnv *env, jobject thiz, jobject renderer) {
    logcall("EnhanceVideoEditor.native_setRenderer(%s)", renderer ? "renderer" : "null");
}

JNIEXPORT jint JNICALL EVE(native_1addDataSource)(JNIEnv *env, jobject thiz, jobject m) {
    logcall("EnhanceVideoEditor.native_addDataSource()");
    return addSource(env, editorOf(env, thiz), m, 1);
}

JNIEXPORT jint JNICALL EVE(native_1addAudioSource)(JNIEnv *env, jobject thiz, jobject m, jboolean overlay) {
    Editor *e = editorOf(env, thiz);
    logcall("EnhanceVideoEditor.native_addAudioSource(isOverlay=%d)", overlay);
    if (!overlay) {
        for (int i = e->count - 1; i >= 0; i--) {
            if (!e->sources[i].visual) {
                free(e->sources[i].path);
                memmove(&e->sources[i], &e->sources[i + 1], sizeof(Source) * (e->count - i - 1));
                e->count--;
            }
        }
    }
    return m ? addSource(env, e, m, 0) : 0;
}

JNIEXPORT jint JNICALL EVE(native_1updateDataSource)(JNIEnv *env, jobject thiz, jobject old, jobject src, jobject next, jboolean backward, jboolean deleted) {
    Editor *e = editorOf(env, thiz);
    logcall("EnhanceVideoEditor.native_updateDataSource(old=%d, source=%d, next=%d, backward=%d, deleted=%d)", old != NULL, src != NULL, next != NULL, backward, deleted);
    removeSource(env, e, old);
    removeSource(env, e, src);
    return src ? addSource(env, e, src, 1) : 0;
}

JNIEXPORT jint JNICALL EVE(native_1customFilter)(JNIEnv *env, jobject thiz, jint type, jbyteArray config) {
    logcall("EnhanceVideoEditor.native_customFilter(type=%d, %d bytes)", type, config ? (*env)->GetArrayLength(env, config) : 0);
    return config ? 0 : -4;
}

JNIEXPORT jint JNICALL EVE(native_1setAudioNsLevel)(JNIEnv *env, jobject thiz, jint level) {
    logcall("EnhanceVideoEditor.native_setAudioNsLevel(%d)", level);
    return 0;
}

JNIEXPORT jint JNICALL EVE(native_1setAutoRepeat)(JNIEnv *env, jobject thiz, jboolean on) {
    logcall("EnhanceVideoEditor.native_setAutoRepeat(%d)", on);
    editorOf(env, thiz)->autoRepeat = on;
    return 0;
}

JNIEXPORT jint JNICALL EVE(native_1refresh)(JNIEnv *env, jobject thiz) {
    logcall("EnhanceVideoEditor.native_refresh()");
    return 0;
}

JNIEXPORT jint JNICALL EVE(native_1setSaveParam)(JNIEnv *env, jobject thiz, jintArray video, jintArray audio, jdouble aspect, jint mode) {
    Editor *e = editorOf(env, thiz);
    int size[3] = {0, 0, 0};
    if (video) (*env)->GetIntArrayRegion(env, video, 0, 3, size);
    logcall("EnhanceVideoEditor.native_setSaveParam(video=%dx%d, audio=%d, aspect=%.3f, mode=%d)", size[1], size[2], audio != NULL, aspect, mode);
    e->saveMode = mode;
    return 1;
}

static void prepared(JNIEnv *env, Editor *e, int width, int height) {
    e->width = width;
    e->height = height;
    e->playing = 0;
    e->position = 0;
    post(env, e, MEDIA_SET_VIDEO_SIZE, width, height);
    post(env, e, MEDIA_PREPARED, 0, 0);
}

JNIEXPORT jint JNICALL EVE(native_1prepare)(JNIEnv *env, jobject thiz, jint w, jint h, jint embedded, jint flags) {
    Editor *e = editorOf(env, thiz);
    logcall("EnhanceVideoEditor.native_prepare(%dx%d, playback=%d, flags=%d) sources=%d duration=%d", w, h, embedded, flags, e->count, duration(e));
    if (e->count == 0) return RESULT_LOAD_VIDEO;
    prepared(env, e, w, h);
    return 0;
}

JNIEXPORT void JNICALL EVE(native_1prepareAsync)(JNIEnv *env, jobject thiz, jint w, jint h, jint maxWH, jint bg, jboolean drawMode) {
    Editor *e = editorOf(env, thiz);
    logcall("EnhanceVideoEditor.native_prepareAsync(%dx%d, maxWH=%d, background=%08x, drawMode=%d)", w, h, maxWH, bg, drawMode);
    prepared(env, e, w, h);
}

JNIEXPORT void JNICALL EVE(native_1start)(JNIEnv *env, jobject thiz) {
    Editor *e = editorOf(env, thiz);
    logcall("EnhanceVideoEditor.native_start() at %d", e->position);
    if (e->playing) return;
    if (e->position >= duration(e)) e->position = 0;
    e->playing = 1;
    e->playStart = now();
}

JNIEXPORT void JNICALL EVE(native_1pause)(JNIEnv *env, jobject thiz) {
    Editor *e = editorOf(env, thiz);
    e->position = position(env, e);
    e->playing = 0;
    logcall("EnhanceVideoEditor.native_pause() at %d", e->position);
}

JNIEXPORT void JNICALL EVE(native_1stop)(JNIEnv *env, jobject thiz) {
    Editor *e = editorOf(env, thiz);
    logcall("EnhanceVideoEditor.native_stop()");
    e->playing = 0;
    e->position = 0;
}

JNIEXPORT jboolean JNICALL EVE(native_1isPlaying)(JNIEnv *env, jobject thiz) {
    Editor *e = editorOf(env, thiz);
    position(env, e);
    return e->playing;
}

JNIEXPORT void JNICALL EVE(native_1seekTo)(JNIEnv *env, jobject thiz, jint ms, jint mode) {
    Editor *e = editorOf(env, thiz);
    logcall("EnhanceVideoEditor.native_seekTo(%d, mode=%d)", ms, mode);
    e->position = ms;
    e->playStart = now();
}

JNIEXPORT jint JNICALL EVE(native_1getCurrentPosition)(JNIEnv *env, jobject thiz) {
    return position(env, editorOf(env, thiz));
}

JNIEXPORT jint JNICALL EVE(native_1getDuration)(JNIEnv *env, jobject thiz) {
    return duration(editorOf(env, thiz));
}

JNIEXPORT jint JNICALL EVE(native_1getSnapshot__IILandroid_graphics_Bitmap_2)(JNIEnv *env, jobject thiz, jint type, jint ms, jobject bitmap) {
    Editor *e = editorOf(env, thiz);
    logcall("EnhanceVideoEditor.native_getSnapshot(type=%d, %d ms)", type, ms);
    if (type == 0 || type == 4) {
        e->snapshotMode = 1;
        return 0;
    }
    if (type == 2) {
        e->snapshotMode = 0;
        return 0;
    }
    int total = duration(e);
    if (!e->snapshotMode || ms < 0 || ms > total) return -4;
    /* a grey whose level tells the time: black at the start, white at the end */
    int level = total > 0 ? ms * 255 / total : 0;
    return fill(env, bitmap, 0xFF000000 | level << 16 | level << 8 | level);
}

typedef struct {
    Editor *editor;
    char *source;
} SaveJob;

static void *saveThread(void *arg) {
    SaveJob *job = arg;
    Editor *e = job->editor;
    JNIEnv *env;
    (*vm)->AttachCurrentThread(vm, (void **) &env, NULL);
    post(env, e, MEDIA_INFO, MEDIA_SAVE_START, 0);
    FILE *in = job->source ? fopen(job->source, "rb") : NULL;
    FILE *out = in ? fopen(e->savePath, "wb") : NULL;
    int status = 0;
    if (!in || !out) {
        status = RESULT_LOAD_VIDEO;
    } else {
        fseek(in, 0, SEEK_END);
        long size = ftell(in), done = 0;
        fseek(in, 0, SEEK_SET);
        char buffer[8192];
        for (int step = 1; step <= 50 && !e->cancel; step++) {
            long part = size * step / 50 - done;
            while (part > 0) {
                size_t n = fread(buffer, 1, part < (long) sizeof buffer ? part : (long) sizeof buffer, in);
                if (n == 0) break;
                fwrite(buffer, 1, n, out);
                part -= n;
                done += n;
            }
            e->progress = step * 20;
            usleep(10000);
        }
        if (e->cancel) status = RESULT_SAVE_CANCEL;
    }
    if (in) fclose(in);
    if (out) fclose(out);
    if (status != 0) remove(e->savePath);
    logcall("EnhanceVideoEditor save ended: %d", status);
    post(env, e, MEDIA_INFO, MEDIA_SAVE_END, status);
    free(job->source);
    free(job);
    (*vm)->DetachCurrentThread(vm);
    return NULL;
}

JNIEXPORT jint JNICALL EVE(native_1save)(JNIEnv *env, jobject thiz, jstring path, jstring fid, jdouble available) {
    Editor *e = editorOf(env, thiz);
    stopSaving(e);
    free(e->savePath);
    e->savePath = string(env, path);
    logcall("EnhanceVideoEditor.native_save(%s, mode=%d, available=%.1f MB)", e->savePath, e->saveMode, available);
    if (available < 1) return RESULT_LOW_DISK;
    SaveJob *job = calloc(1, sizeof(SaveJob));
    job->editor = e;
    /* the first video source, or the first source with a file when there is no video */
    for (int i = 0; i < e->count && !job->source; i++) {
        if (e->sources[i].video && e->sources[i].path) job->source = strdup(e->sources[i].path);
    }
    for (int i = 0; i < e->count && !job->source; i++) {
        if (e->sources[i].path) job->source = strdup(e->sources[i].path);
    }
    e->cancel = 0;
    e->progress = 0;
    e->saving = 1;
    pthread_create(&e->saver, NULL, saveThread, job);
    return 0;
}

JNIEXPORT jint JNICALL EVE(native_1cancelSave)(JNIEnv *env, jobject thiz) {
    logcall("EnhanceVideoEditor.native_cancelSave()");
    editorOf(env, thiz)->cancel = 1;
    return 0;
}

JNIEXPORT jint JNICALL EVE(native_1getSavingProgress)(JNIEnv *env, jobject thiz) {
    return editorOf(env, thiz)->progress;
}

/* ---- SurfaceRenderer, ExSurfaceTexture, Canvas: nothing is drawn ---- */

#define SR(name) Java_com_rd_xpk_editor_SurfaceRenderer_##name
#define EST(name) Java_com_rd_xpk_editor_ExSurfaceTexture_##name

JNIEXPORT void JNICALL SR(native_1init)(JNIEnv *env, jclass c) { logcall("SurfaceRenderer.native_init()"); }
JNIEXPORT void JNICALL SR(native_1setup)(JNIEnv *env, jobject thiz, jobject weak) {
    logcall("SurfaceRenderer.native_setup()");
    setContext(env, thiz, calloc(1, 1));
}
JNIEXPORT void JNICALL SR(native_1release)(JNIEnv *env, jobject thiz) {
    logcall("SurfaceRenderer.native_release()");
    free(editorOf(env, thiz));
    setContext(env, thiz, NULL);
}
JNIEXPORT void JNICALL SR(native_1finalize)(JNIEnv *env, jobject thiz) { logcall("SurfaceRenderer.native_finalize()"); }
JNIEXPORT void JNICALL SR(native_1initRenderer)(JNIEnv *env, jobject thiz, jint type, jint a1, jint a2) {
    logcall("SurfaceRenderer.native_initRenderer(%d, %d, %d)", type, a1, a2);
}
JNIEXPORT void JNICALL SR(native_1viewDestroyed)(JNIEnv *env, jobject thiz) { logcall("SurfaceRenderer.native_viewDestroyed()"); }
JNIEXPORT void JNICALL SR(native_1reset)(JNIEnv *env, jobject thiz) { logcall("SurfaceRenderer.native_reset()"); }
JNIEXPORT void JNICALL SR(native_1renderFrame)(JNIEnv *env, jobject thiz) { logcall("SurfaceRenderer.native_renderFrame()"); }

JNIEXPORT void JNICALL EST(native_1init)(JNIEnv *env, jclass c) { logcall("ExSurfaceTexture.native_init()"); }
JNIEXPORT void JNICALL EST(native_1setup)(JNIEnv *env, jobject thiz, jobject weak) {
    logcall("ExSurfaceTexture.native_setup()");
    setContext(env, thiz, calloc(1, 1));
}
JNIEXPORT void JNICALL EST(native_1release)(JNIEnv *env, jobject thiz) {
    logcall("ExSurfaceTexture.native_release()");
    free(editorOf(env, thiz));
    setContext(env, thiz, NULL);
}
JNIEXPORT void JNICALL EST(native_1finalize)(JNIEnv *env, jobject thiz) { logcall("ExSurfaceTexture.native_finalize()"); }
JNIEXPORT void JNICALL EST(native_1setTransformMatrix)(JNIEnv *env, jobject thiz, jfloatArray m) {
    logcall("ExSurfaceTexture.native_setTransformMatrix()");
}

JNIEXPORT void JNICALL Java_com_rd_vecore_graphics_Canvas_nativeInit(JNIEnv *env, jclass c) { logcall("Canvas.nativeInit()"); }

/* ---- com.rd.recorder.GL2Renderer: the camera preview renderer ---- */

#define GLR(name) Java_com_rd_recorder_GL2Renderer_##name
#define MAX_FILTERS 64

typedef struct {
    int texture;
    int filters[MAX_FILTERS]; /* indices of the filters loaded */
    int filterCount;
    int lookups[MAX_FILTERS]; /* ids of the lookup filters loaded */
    int lookupCount;
    int config[5];
    int rotation, outWidth, outHeight;
    int front;
    int frames;
} Recorder;

static int nextTexture = 1;

static Recorder *recorderOf(JNIEnv *env, jobject thiz) {
    jfieldID f = (*env)->GetFieldID(env, (*env)->GetObjectClass(env, thiz), "m_nNativeHandle", "J");
    Recorder *r = (Recorder *) (intptr_t) (*env)->GetLongField(env, thiz, f);
    if (!r) {
        r = calloc(1, sizeof(Recorder));
        (*env)->SetLongField(env, thiz, f, (jlong) (intptr_t) r);
    }
    return r;
}

static void keep(int *list, int *count, int value) {
    for (int i = 0; i < *count; i++) if (list[i] == value) return;
    if (*count < MAX_FILTERS) list[(*count)++] = value;
}

JNIEXPORT jint JNICALL GLR(initilize)(JNIEnv *env, jobject thiz) {
    Recorder *r = recorderOf(env, thiz);
    r->texture = nextTexture++;
    logcall("GL2Renderer.initilize() -> texture %d", r->texture);
    return r->texture;
}

JNIEXPORT void JNICALL GLR(initilizeAlienMaskBmp)(JNIEnv *env, jobject thiz, jobject bitmap) {
    logcall("GL2Renderer.initilizeAlienMaskBmp(%s)", bitmap ? "bitmap" : "null");
}

JNIEXPORT void JNICALL GLR(initilizeCustomFrameBmp)(JNIEnv *env, jobject thiz, jobject bitmap) {
    logcall("GL2Renderer.initilizeCustomFrameBmp(%s)", bitmap ? "bitmap" : "null");
}

JNIEXPORT jint JNICALL GLR(initilizeFilter)(JNIEnv *env, jobject thiz, jint index, jbyteArray data) {
    int size = data ? (*env)->GetArrayLength(env, data) : 0;
    logcall("GL2Renderer.initilizeFilter(%d, %d bytes)", index, size);
    if (size == 0) return -4;
    Recorder *r = recorderOf(env, thiz);
    keep(r->filters, &r->filterCount, index);
    return 0;
}

JNIEXPORT jint JNICALL GLR(initilizeFilterLookup)(JNIEnv *env, jobject thiz, jint id, jbyteArray data) {
    int size = data ? (*env)->GetArrayLength(env, data) : 0;
    logcall("GL2Renderer.initilizeFilterLookup(%d, %d bytes)", id, size);
    if (size == 0) return -4;
    Recorder *r = recorderOf(env, thiz);
    keep(r->lookups, &r->lookupCount, id);
    return 0;
}

JNIEXPORT jint JNICALL GLR(initilizeConfiguration)(JNIEnv *env, jobject thiz, jintArray config, jint rotation, jint w, jint h) {
    Recorder *r = recorderOf(env, thiz);
    if (config && (*env)->GetArrayLength(env, config) >= 5) (*env)->GetIntArrayRegion(env, config, 0, 5, r->config);
    r->rotation = rotation;
    r->outWidth = w;
    r->outHeight = h;
    logcall("GL2Renderer.initilizeConfiguration(surface %dx%d, frame %dx%d, front=%d, rotation=%d, out %dx%d)",
            r->config[0], r->config[1], r->config[2], r->config[3], r->config[4], rotation, w, h);
    return 0;
}

JNIEXPORT void JNICALL GLR(renderFrameFace)(JNIEnv *env, jobject thiz, jobject bitmap) {
    logcall("GL2Renderer.renderFrameFace(%s)", bitmap ? "bitmap" : "null");
}

JNIEXPORT jint JNICALL GLR(renderPreivewData)(JNIEnv *env, jobject thiz, jintArray ids, jintArray secondary, jdouble scale,
        jfloatArray preMat, jint orientation, jint texture, jint customFrame, jfloatArray texMat, jfloat ratio) {
    Recorder *r = recorderOf(env, thiz);
    int first = 0;
    if (ids && (*env)->GetArrayLength(env, ids) > 0) (*env)->GetIntArrayRegion(env, ids, 0, 1, &first);
    r->frames++;
    logcall("GL2Renderer.renderPreivewData(filter %d, scale %.2f, orientation %d, texture %d, customFrame %d) frame %d",
            first, scale, orientation, texture, customFrame, r->frames);
    return 0;
}

JNIEXPORT void JNICALL GLR(renderOSD)(JNIEnv *env, jobject thiz, jobject bitmap, jint align, jint offset) {
    logcall("GL2Renderer.renderOSD(align=%d, offset=%d)", align, offset);
}

JNIEXPORT void JNICALL GLR(setFacingFrontCamera)(JNIEnv *env, jobject thiz, jboolean front, jint rotation) {
    recorderOf(env, thiz)->front = front;
    logcall("GL2Renderer.setFacingFrontCamera(%d, rotation=%d)", front, rotation);
}

JNIEXPORT jint JNICALL GLR(setCameraTarget)(JNIEnv *env, jobject thiz, jboolean on, jfloat l, jfloat t, jfloat r, jfloat b) {
    logcall("GL2Renderer.setCameraTarget(%d, %.2f, %.2f, %.2f, %.2f)", on, l, t, r, b);
    return 0;
}

JNIEXPORT void JNICALL GLR(setCameraTargetOffset)(JNIEnv *env, jobject thiz, jfloat offset) {
    logcall("GL2Renderer.setCameraTargetOffset(%.2f)", offset);
}

JNIEXPORT jint JNICALL GLR(initPlayer)(JNIEnv *env, jobject thiz, jobjectArray players) {
    logcall("GL2Renderer.initPlayer(%d players)", players ? (*env)->GetArrayLength(env, players) : 0);
    return 0;
}

JNIEXPORT void JNICALL GLR(release)(JNIEnv *env, jobject thiz) {
    jfieldID f = (*env)->GetFieldID(env, (*env)->GetObjectClass(env, thiz), "m_nNativeHandle", "J");
    logcall("GL2Renderer.release()");
    free((void *) (intptr_t) (*env)->GetLongField(env, thiz, f));
    (*env)->SetLongField(env, thiz, f, 0);
}

/* ---- com.rd.auth.RdAuth: a licence server that always refuses ---- */

#define AUTH(name) Java_com_rd_auth_RdAuth_##name
#define REFUSAL "{\"code\":2002,\"message\":\"This feature is not licensed.\"}"

static void answer(JNIEnv *env, jclass auth, const char *method) {
    jmethodID m = (*env)->GetStaticMethodID(env, auth, method, "(Ljava/lang/String;)V");
    (*env)->CallStaticVoidMethod(env, auth, m, (*env)->NewStringUTF(env, REFUSAL));
}

JNIEXPORT jboolean JNICALL AUTH(inited)(JNIEnv *env, jclass c) {
    logcall("RdAuth.inited() -> false");
    return JNI_FALSE;
}

JNIEXPORT void JNICALL AUTH(checkAppkey)(JNIEnv *env, jclass c, jobject context, jstring key, jstring time, jstring nonce, jstring sign, jstring info) {
    char *k = string(env, key);
    logcall("RdAuth.checkAppkey(%s) -> refused", k ? k : "(none)");
    free(k);
}

JNIEXPORT void JNICALL AUTH(checkExport)(JNIEnv *env, jclass c, jobject context, jstring sign) {
    logcall("RdAuth.checkExport() -> refused");
    answer(env, c, "getExportJson");
}

JNIEXPORT jint JNICALL AUTH(enableItem)(JNIEnv *env, jclass c, jint feature) {
    logcall("RdAuth.enableItem(%d) -> not activated", feature);
    return -1;
}

JNIEXPORT void JNICALL AUTH(getLiveRtmp)(JNIEnv *env, jclass c, jstring liveId) {
    char *id = string(env, liveId);
    logcall("RdAuth.getLiveRtmp(%s) -> refused", id ? id : "(none)");
    free(id);
    answer(env, c, "getJniRtmp");
}

JNIEXPORT jint JNICALL JNI_OnLoad(JavaVM *javaVm, void *reserved) {
    vm = javaVm;
    return JNI_VERSION_1_6;
}
