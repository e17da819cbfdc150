/* Stands in for the game engine (the native library EglsGameHelper releases from the assets,
 * copies and System.load-s; built to assets libs/libengine0.so).
 *
 * It plays the game only as far as the SDK sees it:
 * - nativeGetMessage hands out the game commands queued for it ("id@arg1@arg2...", id first),
 *   one per call, oldest first, and "" when there is none;
 * - nativeGetInputState hands out a queued input state once, then 0;
 * - nativeInit answers true;
 * - what the SDK sends it is kept, one line each, in order:
 *     script <name> <data>     nativeRunScript (also printed on stdout)
 *     result <s>               nativeSendResult
 *     input <s>                nativeSetInputString
 *     record <byteCount>       nativeSendRecordData
 *     string <key> <value>     nativeSetString
 *     gyro <x> <y> <z>         nativeSetGyro (printf %g)
 *     keydown <code>           nativeKeyDown
 *     keyup <code>             nativeKeyUp
 * - rendering, pause, resume, stop, done and the pointer calls do nothing.
 * Two entries of class stubs.host.Engine serve the host code and the tests:
 *   queue(String line): "state <n>" sets the next input state, any other line is a game command
 *                       queued for nativeGetMessage;
 *   received(): every line kept so far, each ended by '\n'.
 * A null Java string counts as "". Calls come from the UI, GL and poller threads, so all state is
 * behind one mutex.
 */
#include <jni.h>
#include <pthread.h>
#include <stdarg.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>

static pthread_mutex_t lock = PTHREAD_MUTEX_INITIALIZER;

/* the game commands waiting for nativeGetMessage, oldest first */
struct command {
    char *line;
    struct command *next;
};
static struct command *queue_head = NULL;
static struct command *queue_tail = NULL;

/* the input state for the next nativeGetInputState */
static int input_state = 0;

/* everything received, one line each */
static char *received_log = NULL;
static size_t received_len = 0;
static size_t received_cap = 0;

/* Copies a Java string into malloc'd modified UTF-8; null gives "". */
static char *copy_string(JNIEnv *env, jstring s) {
    if (s == NULL) {
        return strdup("");
    }
    const char *chars = (*env)->GetStringUTFChars(env, s, NULL);
    char *copy = strdup(chars == NULL ? "" : chars);
    if (chars != NULL) {
        (*env)->ReleaseStringUTFChars(env, s, chars);
    }
    return copy;
}

/* Appends one formatted line to the log; the caller holds the lock. */
static void log_line(const char *format, ...) {
    va_list args;
    va_start(args, format);
    int n = vsnprintf(NULL, 0, format, args);
    va_end(args);
    if (n < 0) {
        return;
    }
    size_t need = received_len + (size_t) n + 2;
    if (need > received_cap) {
        size_t cap = received_cap == 0 ? 4096 : received_cap;
        while (cap < need) {
            cap *= 2;
        }
        char *grown = realloc(received_log, cap);
        if (grown == NULL) {
            return;
        }
        received_log = grown;
        received_cap = cap;
    }
    va_start(args, format);
    vsnprintf(received_log + received_len, (size_t) n + 1, format, args);
    va_end(args);
    received_len += (size_t) n;
    received_log[received_len++] = '\n';
    received_log[received_len] = '\0';
}

/* Logs "<tag> <s>" for a Java string. */
static void log_string(JNIEnv *env, const char *tag, jstring s) {
    char *value = copy_string(env, s);
    pthread_mutex_lock(&lock);
    log_line("%s %s", tag, value);
    pthread_mutex_unlock(&lock);
    free(value);
}

/* ---- com.norlavex.lib.DemoRenderer ---- */

JNIEXPORT jboolean JNICALL Java_com_norlavex_lib_DemoRenderer_nativeInit(JNIEnv *env, jclass cls, jint w, jint h) {
    return JNI_TRUE;
}

JNIEXPORT void JNICALL Java_com_norlavex_lib_DemoRenderer_nativeRender(JNIEnv *env, jclass cls) {
}

JNIEXPORT void JNICALL Java_com_norlavex_lib_DemoRenderer_nativeDone(JNIEnv *env, jclass cls) {
}

JNIEXPORT void JNICALL Java_com_norlavex_lib_DemoRenderer_nativeRunScript(JNIEnv *env, jclass cls, jstring name, jstring data) {
    char *n = copy_string(env, name);
    char *d = copy_string(env, data);
    pthread_mutex_lock(&lock);
    log_line("script %s %s", n, d);
    printf("script %s %s\n", n, d);
    fflush(stdout);
    pthread_mutex_unlock(&lock);
    free(n);
    free(d);
}

JNIEXPORT void JNICALL Java_com_norlavex_lib_DemoRenderer_nativeSendResult(JNIEnv *env, jclass cls, jstring result) {
    log_string(env, "result", result);
}

JNIEXPORT void JNICALL Java_com_norlavex_lib_DemoRenderer_nativeSendRecordData(JNIEnv *env, jclass cls, jbyteArray data) {
    jsize count = data == NULL ? 0 : (*env)->GetArrayLength(env, data);
    pthread_mutex_lock(&lock);
    log_line("record %d", (int) count);
    pthread_mutex_unlock(&lock);
}

JNIEXPORT jstring JNICALL Java_com_norlavex_lib_DemoRenderer_nativeGetMessage(JNIEnv *env, jclass cls) {
    char *line = NULL;
    pthread_mutex_lock(&lock);
    struct command *head = queue_head;
    if (head != NULL) {
        queue_head = head->next;
        if (queue_head == NULL) {
            queue_tail = NULL;
        }
        line = head->line;
        free(head);
    }
    pthread_mutex_unlock(&lock);
    jstring result = (*env)->NewStringUTF(env, line == NULL ? "" : line);
    free(line);
    return result;
}

JNIEXPORT jint JNICALL Java_com_norlavex_lib_DemoRenderer_nativeGetInputState(JNIEnv *env, jclass cls) {
    pthread_mutex_lock(&lock);
    int state = input_state;
    input_state = 0;
    pthread_mutex_unlock(&lock);
    return state;
}

/* ---- com.norlavex.lib.DemoGLSurfaceView ---- */

JNIEXPORT void JNICALL Java_com_norlavex_lib_DemoGLSurfaceView_nativePause(JNIEnv *env, jclass cls) {
}

JNIEXPORT void JNICALL Java_com_norlavex_lib_DemoGLSurfaceView_nativeResume(JNIEnv *env, jclass cls) {
}

JNIEXPORT void JNICALL Java_com_norlavex_lib_DemoGLSurfaceView_nativeStop(JNIEnv *env, jclass cls) {
}

JNIEXPORT void JNICALL Java_com_norlavex_lib_DemoGLSurfaceView_nativeKeyDown(JNIEnv *env, jclass cls, jint code) {
    pthread_mutex_lock(&lock);
    log_line("keydown %d", (int) code);
    pthread_mutex_unlock(&lock);
}

JNIEXPORT void JNICALL Java_com_norlavex_lib_DemoGLSurfaceView_nativeKeyUp(JNIEnv *env, jclass cls, jint code) {
    pthread_mutex_lock(&lock);
    log_line("keyup %d", (int) code);
    pthread_mutex_unlock(&lock);
}

JNIEXPORT void JNICALL Java_com_norlavex_lib_DemoGLSurfaceView_nativePointerPressed(JNIEnv *env, jclass cls, jint id, jint x, jint y) {
}

JNIEXPORT void JNICALL Java_com_norlavex_lib_DemoGLSurfaceView_nativePointerDragged(JNIEnv *env, jclass cls, jint id, jint x, jint y) {
}

JNIEXPORT void JNICALL Java_com_norlavex_lib_DemoGLSurfaceView_nativePointerReleased(JNIEnv *env, jclass cls, jint id, jint x, jint y) {
}

JNIEXPORT void JNICALL Java_com_norlavex_lib_DemoGLSurfaceView_nativeSetString(JNIEnv *env, jclass cls, jstring key, jstring value) {
    char *k = copy_string(env, key);
    char *v = copy_string(env, value);
    pthread_mutex_lock(&lock);
    log_line("string %s %s", k, v);
    pthread_mutex_unlock(&lock);
    free(k);
    free(v);
}

JNIEXPORT void JNICALL Java_com_norlavex_lib_DemoGLSurfaceView_nativeSetInputString(JNIEnv *env, jclass cls, jstring text) {
    log_string(env, "input", text);
}

JNIEXPORT void JNICALL Java_com_norlavex_lib_DemoGLSurfaceView_nativeSetGyro(JNIEnv *env, jclass cls, jfloat x, jfloat y, jfloat z) {
    pthread_mutex_lock(&lock);
    log_line("gyro %g %g %g", (double) x, (double) y, (double) z);
    pthread_mutex_unlock(&lock);
}

/* ---- stubs.host.Engine (host code and tests) ---- */

JNIEXPORT void JNICALL Java_stubs_host_Engine_queue(JNIEnv *env, jclass cls, jstring line) {
    char *text = copy_string(env, line);
    int state;
    char rest;
    pthread_mutex_lock(&lock);
    if (sscanf(text, "state %d %c", &state, &rest) == 1) {
        input_state = state;
        free(text);
    } else {
        struct command *item = malloc(sizeof(struct command));
        item->line = text;
        item->next = NULL;
        if (queue_tail == NULL) {
            queue_head = item;
        } else {
            queue_tail->next = item;
        }
        queue_tail = item;
    }
    pthread_mutex_unlock(&lock);
}

JNIEXPORT jstring JNICALL Java_stubs_host_Engine_received(JNIEnv *env, jclass cls) {
    pthread_mutex_lock(&lock);
    jstring result = (*env)->NewStringUTF(env, received_log == NULL ? "" : received_log);
    pthread_mutex_unlock(&lock);
    return result;
}
