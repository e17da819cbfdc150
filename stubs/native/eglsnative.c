/*
 * Stand-in for libeglsnative, the native client of the game's account and payment server, which
 * com.norlavex.nat.components.EglsNative loads with System.loadLibrary("eglsnative").
 *
 * It plays that server in memory. Guest login gives the account of the device id passed;
 * registration needs the captcha the server "sent" (a message to the phone's user, which the
 * start prints as "> sms to <id>: captcha <code>", or "mail to" for a mail address; the code is
 * the id's 32-bit FNV-1a hash modulo 1000000, six digits, so that a test knows it too) and makes
 * an account that then logs in with its password; a wrong password or captcha is refused; a
 * password the account had before it was changed or reset is refused as an expired login
 * (LOGIN_FAIL), and so is a CrunchyRoll token that is not the one the server's CrunchyRoll page
 * issued last for that account. Binding, password change and reset,
 * profile, account query, keep-alive and the pay requests answer as the Java side
 * (EglsPlatformHelper, EglsPurchaseActivity) reads them, a card pay unpaid (the card refused);
 * request arguments are read in the order those callers pass them. Every answer goes out from a
 * worker thread through the static Java method
 * EglsNative.handleNativeMessage(1, Action.Request.X.ordinal(), Action.Response.Y.ordinal(), msg),
 * the ordinals being read from the Java enums by name.
 *
 * The passport host (a bare "host:port") comes from the manifest meta-data EGLS_PASSPORT_HOST,
 * read in initialize; on it, if it is 127.0.0.1 or localhost, a small HTTP server serves the
 * agreement and policy texts, the portal and pay pages the server hands out, the pay notifies
 * (POST /paycenter/google/notify, POST /paycenter/onestore/notify: 200 "success" for an order
 * this server issued), WeChat's user info (GET /sns/userinfo?access_token=&openid=, the
 * manifest's WX_API_URL: the nickname of the WeChat account this server signed in with that token,
 * or WeChat's errcode 40014), the CrunchyRoll sign-in that CrunchyRollHelper asks for
 * (GET /crunchyroll/login?udid=<device id>: "token|accountId|region"),
 * and EglsGameService's push poll (POST /push/android/deliver, the manifest's EGLS_PUSH_URL:
 * 200 with no messages).
 */
#define _GNU_SOURCE
#include <jni.h>
#include <pthread.h>
#include <stdint.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <time.h>
#include <unistd.h>
#include <arpa/inet.h>
#include <netinet/in.h>
#include <sys/socket.h>
#include <sys/time.h>

#define FN(name) JNICALL Java_com_norlavex_nat_components_EglsNative_##name
#define REQ "com/norlavex/support/base/Action$Request"
#define RESP "com/norlavex/support/base/Action$Response"
#define NCH 7
#define NACC 256

/* channel kinds, named as in Action.Request.LOGIN_THIRD_x / BIND_THIRD_x */
enum { WECHAT, QQ, GOOGLE, FACEBOOK, CR, LINE, GAMEPLUS };
static const char *CH[NCH] = {"WE_CHAT", "QQ", "GOOGLE", "FACEBOOK", "CR", "LINE", "GAMEPLUS"};

typedef struct {
    char uid[16], passport[128], device[256], pwd[128], old[4][128], mobile[128], mail[128];
    char ch[NCH][160], idname[128], idnum[64];
    int nold, logged;
} Acct;

/* server and session state, guarded by mu */
static pthread_mutex_t mu = PTHREAD_MUTEX_INITIALIZER;
static Acct acc[NACC];
static int nacc, cur = -1, nextuid = 90000001;
static char host[128], token[48], newsign[4], chtok[160], chopen[160], trade[4096];
static struct { char id[128], code[8]; } cap[32];
static int ncap;
static char resetid[128];
static struct { char acc[64], tok[48]; } crt[32];
static int ncrt;
static char orders[128][80];
static int nord;
static unsigned long long seed;
static const char *AGREEMENT_URI = "/egls/agreement.txt", *POLICY_URI = "/egls/policy.txt";
static const char *AGREEMENT =
    "EGLS User Agreement\n\n"
    "1. This agreement governs your use of the game and of your EGLS account.\n"
    "2. Keep your password and your bound mobile number or e-mail address up to date.\n"
    "3. Purchases are bound to the account that made them and are not refundable.\n";
static const char *POLICY =
    "EGLS Privacy Policy\n\n"
    "1. We keep your account id, your bound mobile number or e-mail address and your device id.\n"
    "2. They are used to sign you in, to restore your purchases and to keep your account safe.\n"
    "3. They are never sold to anyone.\n";
static const char *AREA_CODES[] = {
    "{\"name\":\"臺灣\",\"code\":\"00886\"}", "{\"name\":\"香港\",\"code\":\"00852\"}",
    "{\"name\":\"澳門\",\"code\":\"00853\"}", "{\"name\":\"中国大陆\",\"code\":\"0086\"}"};

/* values the client collects (setters) */
static char v_setUserRoleId[256], v_setUserLevel[256], v_setUserVipLevel[256],
    v_setUserSubgame[256], v_setAppId[256], v_setFrom[256], v_setAdid[256], v_setClientVersion[256],
    v_setSdkVersion[256], v_setPlatformVersion[256], v_setDevice[256], v_setBrand[256],
    v_setChip[256], v_setMac[256], v_setUdid[256], v_setSerialNo[256], v_setAndroidId[256],
    v_setImei[256], v_setPackage[256], v_setLocale[256], v_setEnableLog[256],
    v_setPlatformIsRoot[256], v_setGoogleClientId[256], v_setQQAppId[256], v_setOneStoreAppId[256],
    v_setAliAppId[256], v_setWeChatAppId[256], v_setFacebookApplicationId[256];

/* ---------- helpers ---------- */

static void str(JNIEnv *e, jstring s, char *out, size_t n) {
    out[0] = 0;
    if (s == NULL) return;
    const char *p = (*e)->GetStringUTFChars(e, s, NULL);
    if (p != NULL) {
        snprintf(out, n, "%s", p);
        (*e)->ReleaseStringUTFChars(e, s, p);
    }
}

static unsigned rnd(void) {
    if (seed == 0) seed = ((unsigned long long) time(NULL) << 20) ^ (unsigned long long) getpid() ^ 0x9E3779B97F4A7C15ULL;
    seed ^= seed << 13;
    seed ^= seed >> 7;
    seed ^= seed << 17;
    return (unsigned) (seed >> 32);
}

static unsigned fnv(const char *s) {
    unsigned h = 2166136261u;
    while (*s) h = (h ^ (unsigned char) *s++) * 16777619u;
    return h;
}

/* copies s into a JSON string body (quotes and backslashes escaped, control characters dropped) */
static const char *jesc(const char *s, char *out, size_t n) {
    size_t k = 0;
    for (; *s && k + 2 < n; s++) {
        if (*s == '"' || *s == '\\') out[k++] = '\\';
        if ((unsigned char) *s >= 0x20) out[k++] = *s;
    }
    out[k] = 0;
    return out;
}

static void urlenc(const char *s, char *out, size_t n) {
    size_t k = 0;
    for (; *s && k + 4 < n; s++) {
        unsigned char c = (unsigned char) *s;
        if ((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z') || (c >= '0' && c <= '9') || strchr("-_.*", c)) {
            out[k++] = c;
        } else {
            k += snprintf(out + k, n - k, "%%%02X", c);
        }
    }
    out[k] = 0;
}

/* ---------- replies: ordinals by name, delivered by a worker thread ---------- */

typedef struct Msg { int req, resp; char *text; struct Msg *next; } Msg;
static pthread_mutex_t qm = PTHREAD_MUTEX_INITIALIZER;
static pthread_cond_t qc = PTHREAD_COND_INITIALIZER;
static Msg *qhead, *qtail;
static JavaVM *vm;
static jclass nat;
static jmethodID hnm;

static int ordinal(JNIEnv *e, const char *cls, const char *name) {
    int r = -1;
    char sig[96];
    jclass k = (*e)->FindClass(e, cls);
    if (k != NULL) {
        snprintf(sig, sizeof sig, "L%s;", cls);
        jfieldID f = (*e)->GetStaticFieldID(e, k, name, sig);
        if (f != NULL) {
            jobject o = (*e)->GetStaticObjectField(e, k, f);
            jclass en = (*e)->FindClass(e, "java/lang/Enum");
            r = (*e)->CallIntMethod(e, o, (*e)->GetMethodID(e, en, "ordinal", "()I"));
            (*e)->DeleteLocalRef(e, en);
            (*e)->DeleteLocalRef(e, o);
        }
        (*e)->DeleteLocalRef(e, k);
    }
    if ((*e)->ExceptionCheck(e)) (*e)->ExceptionClear(e);
    if (r < 0) fprintf(stderr, "eglsnative: no %s.%s\n", cls, name);
    return r;
}

/* a request code no Action.Request constant has, for the answers no screen routes */
static int unused(JNIEnv *e) {
    int r = -1;
    jclass k = (*e)->FindClass(e, REQ);
    if (k != NULL) {
        jmethodID m = (*e)->GetStaticMethodID(e, k, "values", "()[L" REQ ";");
        jobject a = m != NULL ? (*e)->CallStaticObjectMethod(e, k, m) : NULL;
        if (a != NULL) r = (*e)->GetArrayLength(e, (jarray) a);
        (*e)->DeleteLocalRef(e, k);
    }
    if ((*e)->ExceptionCheck(e)) (*e)->ExceptionClear(e);
    return r;
}

static void *worker(void *unusedArg) {
    JNIEnv *e;
    (void) unusedArg;
    if ((*vm)->AttachCurrentThreadAsDaemon(vm, (void **) &e, NULL) != JNI_OK) return NULL;
    for (;;) {
        pthread_mutex_lock(&qm);
        while (qhead == NULL) pthread_cond_wait(&qc, &qm);
        Msg *m = qhead;
        qhead = m->next;
        if (qhead == NULL) qtail = NULL;
        pthread_mutex_unlock(&qm);
        jstring s = (*e)->NewStringUTF(e, m->text);
        (*e)->CallStaticVoidMethod(e, nat, hnm, 1, m->req, m->resp, s);
        if ((*e)->ExceptionCheck(e)) {
            (*e)->ExceptionDescribe(e);
            (*e)->ExceptionClear(e);
        }
        (*e)->DeleteLocalRef(e, s);
        free(m->text);
        free(m);
    }
    return NULL;
}

/* keeps the JavaVM and EglsNative (global ref) and starts the worker, once */
static void begin(JNIEnv *e, jclass c) {
    pthread_mutex_lock(&qm);
    if (nat == NULL) {
        pthread_t t;
        (*e)->GetJavaVM(e, &vm);
        nat = (jclass) (*e)->NewGlobalRef(e, c);
        hnm = (*e)->GetStaticMethodID(e, c, "handleNativeMessage", "(IIILjava/lang/String;)V");
        if (pthread_create(&t, NULL, worker, NULL) == 0) pthread_detach(t);
    }
    pthread_mutex_unlock(&qm);
}

static void post(JNIEnv *e, jclass c, int req, const char *resp, const char *text) {
    Msg *m = calloc(1, sizeof(Msg));
    begin(e, c);
    m->req = req;
    m->resp = ordinal(e, RESP, resp);
    m->text = strdup(text);
    pthread_mutex_lock(&qm);
    if (qtail != NULL) qtail->next = m; else qhead = m;
    qtail = m;
    pthread_cond_signal(&qc);
    pthread_mutex_unlock(&qm);
}

static void reply(JNIEnv *e, jclass c, const char *req, const char *resp, const char *text) {
    post(e, c, ordinal(e, REQ, req), resp, text);
}

/* ---------- accounts (call with mu held) ---------- */

static Acct *me(void) { return cur >= 0 ? &acc[cur] : NULL; }

static Acct *create(unsigned uid) {
    if (nacc >= NACC) return NULL;
    Acct *a = &acc[nacc++];
    memset(a, 0, sizeof *a);
    snprintf(a->uid, sizeof a->uid, "%u", uid);
    snprintf(a->passport, sizeof a->passport, "egls_%u", uid);
    return a;
}

static Acct *byname(const char *id) {
    for (int i = 0; *id && i < nacc; i++) {
        if (!strcmp(acc[i].passport, id) || !strcmp(acc[i].mobile, id) || !strcmp(acc[i].mail, id)) return &acc[i];
    }
    return NULL;
}

static Acct *bychannel(int k, const char *cuid) {
    for (int i = 0; i < nacc; i++) if (!strcmp(acc[i].ch[k], cuid)) return &acc[i];
    return NULL;
}

static void session(Acct *a) {
    cur = (int) (a - acc);
    snprintf(token, sizeof token, "%08x%08x%08x%08x", rnd(), rnd(), rnd(), rnd());
    snprintf(newsign, sizeof newsign, "%d", a->logged ? 1 : 0);
    a->logged = 1;
    chtok[0] = chopen[0] = 0;
}

/* a login the server refuses as expired also ends the session it had */
static const char *expire(void) {
    cur = -1;
    token[0] = newsign[0] = chtok[0] = chopen[0] = 0;
    return "LOGIN_FAIL";
}

static void setpwd(Acct *a, const char *p) {
    if (*a->pwd && strcmp(a->pwd, p)) snprintf(a->old[a->nold++ % 4], sizeof a->old[0], "%s", a->pwd);
    snprintf(a->pwd, sizeof a->pwd, "%s", p);
}

static int wasold(Acct *a, const char *p) {
    for (int i = 0; i < a->nold && i < 4; i++) if (!strcmp(a->old[i], p)) return 1;
    return 0;
}

/* the messages sent to the phone's user that the phone has not shown yet (stubs.host.Device takes them) */
static char inbox[4096];
static pthread_mutex_t im = PTHREAD_MUTEX_INITIALIZER;

static void sendcap(const char *id) {
    int i = ncap++ % 32;
    snprintf(cap[i].id, sizeof cap[i].id, "%s", id);
    snprintf(cap[i].code, sizeof cap[i].code, "%06u", fnv(id) % 1000000);
    pthread_mutex_lock(&im);
    size_t k = strlen(inbox);
    snprintf(inbox + k, sizeof inbox - k, "%s to %s: captcha %s\n", strchr(id, '@') ? "mail" : "sms", id, cap[i].code);
    pthread_mutex_unlock(&im);
}

JNIEXPORT jstring JNICALL Java_stubs_host_Device_messages(JNIEnv *e, jclass c) {
    (void) c;
    pthread_mutex_lock(&im);
    jstring s = (*e)->NewStringUTF(e, inbox);
    inbox[0] = 0;
    pthread_mutex_unlock(&im);
    return s;
}

/* true if code is the last captcha sent to id; that captcha is then used up */
static int capok(const char *id, const char *code) {
    for (int n = 0; n < 32 && n < ncap; n++) {
        int i = (ncap - 1 - n) % 32;
        if (!strcmp(cap[i].id, id)) {
            if (!*code || strcmp(cap[i].code, code)) return 0;
            cap[i].id[0] = 0;
            return 1;
        }
    }
    return 0;
}

static int crvalid(const char *cuid, const char *tok) {
    for (int i = 0; i < 32 && i < ncrt; i++) if (!strcmp(crt[i].acc, cuid)) return *tok && !strcmp(crt[i].tok, tok);
    return 0;
}

/* the channel kind of a request code sent as text ("LOGIN_THIRD" or "BIND_THIRD"), or -1 */
static int kind(JNIEnv *e, const char *prefix, int cid) {
    char name[48];
    for (int k = 0; k < NCH; k++) {
        if (!strcmp(prefix, "BIND_THIRD") && k == GAMEPLUS) continue;
        snprintf(name, sizeof name, "%s_%s", prefix, CH[k]);
        if (ordinal(e, REQ, name) == cid) return k;
    }
    return -1;
}

/* the channel's account id: WeChat sends only its auth code, the server makes the open id */
static void channelid(int k, const char *cuid, const char *tok, char *out, size_t n) {
    if (k == WECHAT && !*cuid) snprintf(out, n, "wx%08x", fnv(tok)); else snprintf(out, n, "%s", cuid);
}

/* ---------- init, profile, setters, getters ---------- */

static void *http(void *arg);

JNIEXPORT void FN(initialize)(JNIEnv *e, jclass c) {
    static int bound;
    char h[128] = "";
    begin(e, c);
    /* AppUtil.getAppMeta(EglsSupport.getInstance().getApplication()).getString("EGLS_PASSPORT_HOST") */
    jclass sc = (*e)->FindClass(e, "com/norlavex/support/components/EglsSupport");
    jclass uc = sc ? (*e)->FindClass(e, "com/norlavex/support/utils/AppUtil") : NULL;
    jmethodID gi = uc ? (*e)->GetStaticMethodID(e, sc, "getInstance", "()Lcom/norlavex/support/components/EglsSupport;") : NULL;
    jmethodID ga = gi ? (*e)->GetMethodID(e, sc, "getApplication", "()Landroid/app/Application;") : NULL;
    jmethodID gm = ga ? (*e)->GetStaticMethodID(e, uc, "getAppMeta", "(Landroid/content/Context;)Landroid/os/Bundle;") : NULL;
    jobject s = gm ? (*e)->CallStaticObjectMethod(e, sc, gi) : NULL;
    jobject app = s && !(*e)->ExceptionCheck(e) ? (*e)->CallObjectMethod(e, s, ga) : NULL;
    jobject b = app && !(*e)->ExceptionCheck(e) ? (*e)->CallStaticObjectMethod(e, uc, gm, app) : NULL;
    if (b != NULL && !(*e)->ExceptionCheck(e)) {
        jclass bc = (*e)->GetObjectClass(e, b);
        jmethodID gs = (*e)->GetMethodID(e, bc, "getString", "(Ljava/lang/String;)Ljava/lang/String;");
        jstring key = (*e)->NewStringUTF(e, "EGLS_PASSPORT_HOST");
        jstring v = gs ? (jstring) (*e)->CallObjectMethod(e, b, gs, key) : NULL;
        if (!(*e)->ExceptionCheck(e)) str(e, v, h, sizeof h);
    }
    if ((*e)->ExceptionCheck(e)) {
        (*e)->ExceptionDescribe(e);
        (*e)->ExceptionClear(e);
    }
    pthread_mutex_lock(&mu);
    if (*h) snprintf(host, sizeof host, "%s", h);
    snprintf(h, sizeof h, "%s", host);
    pthread_mutex_unlock(&mu);
    char *colon = strrchr(h, ':');
    if (bound || colon == NULL) return;
    *colon = 0;
    if (strcmp(h, "127.0.0.1") && strcmp(h, "localhost")) return;
    int fd = socket(AF_INET, SOCK_STREAM, 0), one = 1;
    struct sockaddr_in sa;
    memset(&sa, 0, sizeof sa);
    sa.sin_family = AF_INET;
    sa.sin_port = htons((unsigned short) atoi(colon + 1));
    sa.sin_addr.s_addr = htonl(INADDR_LOOPBACK);
    setsockopt(fd, SOL_SOCKET, SO_REUSEADDR, &one, sizeof one);
    if (fd < 0 || bind(fd, (struct sockaddr *) &sa, sizeof sa) < 0 || listen(fd, 16) < 0) {
        perror("eglsnative: passport host");
        if (fd >= 0) close(fd);
        return;
    }
    pthread_t t;
    bound = 1;
    if (pthread_create(&t, NULL, http, (void *) (intptr_t) fd) == 0) pthread_detach(t);
}

/* the client lets go of its native side: the session ends, the server keeps its accounts */
JNIEXPORT void FN(release)(JNIEnv *e, jclass c) {
    (void) e; (void) c;
    pthread_mutex_lock(&mu);
    cur = -1;
    token[0] = newsign[0] = chtok[0] = chopen[0] = 0;
    pthread_mutex_unlock(&mu);
}

#define SETTER(n) JNIEXPORT void FN(n)(JNIEnv *e, jclass c, jstring s) { \
    char b[256]; (void) c; str(e, s, b, sizeof b); \
    pthread_mutex_lock(&mu); snprintf(v_##n, sizeof v_##n, "%s", b); pthread_mutex_unlock(&mu); }
SETTER(setUserRoleId) SETTER(setUserLevel) SETTER(setUserVipLevel) SETTER(setUserSubgame)
SETTER(setAppId) SETTER(setFrom) SETTER(setAdid) SETTER(setClientVersion) SETTER(setSdkVersion)
SETTER(setPlatformVersion) SETTER(setDevice) SETTER(setBrand) SETTER(setChip) SETTER(setMac)
SETTER(setUdid) SETTER(setSerialNo) SETTER(setAndroidId) SETTER(setImei) SETTER(setPackage)
SETTER(setLocale) SETTER(setEnableLog) SETTER(setPlatformIsRoot) SETTER(setGoogleClientId)
SETTER(setQQAppId) SETTER(setOneStoreAppId) SETTER(setAliAppId) SETTER(setWeChatAppId)
SETTER(setFacebookApplicationId)

JNIEXPORT void FN(setPassportUrl)(JNIEnv *e, jclass c, jstring s) {
    char b[128];
    (void) c;
    str(e, s, b, sizeof b);
    pthread_mutex_lock(&mu);
    snprintf(host, sizeof host, "%s", b);
    pthread_mutex_unlock(&mu);
}

#define GETTER(n, ...) JNIEXPORT jstring FN(n)(JNIEnv *e, jclass c) { \
    char b[4096]; (void) c; pthread_mutex_lock(&mu); Acct *a = me(); (void) a; \
    snprintf(b, sizeof b, __VA_ARGS__); pthread_mutex_unlock(&mu); return (*e)->NewStringUTF(e, b); }
GETTER(getPassportUrl, "%s", host)
GETTER(getAgreementURI, "%s", AGREEMENT_URI)
GETTER(getPolicyURI, "%s", POLICY_URI)
GETTER(getPortalURL, "http://%s/portal", host)
GETTER(getClientVersionStatus, "0")
GETTER(getChannelAccessToken, "%s", chtok)
GETTER(getChannelOpenId, "%s", chopen)
GETTER(getUserId, "%s", a ? a->uid : "")
GETTER(getUserToken, "%s", a ? token : "")
GETTER(getUserPassport, "%s", a ? a->passport : "")
GETTER(getUserMobile, "%s", a ? a->mobile : "")
GETTER(getUserMail, "%s", a ? a->mail : "")
GETTER(getUserNewSign, "%s", a ? newsign : "")
GETTER(getTradeResult, "%s", trade)

JNIEXPORT jobjectArray FN(getAreaCodeInfos)(JNIEnv *e, jclass c) {
    int n = sizeof AREA_CODES / sizeof AREA_CODES[0];
    (void) c;
    jobjectArray r = (*e)->NewObjectArray(e, n, (*e)->FindClass(e, "java/lang/String"), NULL);
    for (int i = 0; i < n; i++) {
        jstring s = (*e)->NewStringUTF(e, AREA_CODES[i]);
        (*e)->SetObjectArrayElement(e, r, i, s);
        (*e)->DeleteLocalRef(e, s);
    }
    return r;
}

JNIEXPORT jboolean FN(isHaveUserRecord)(JNIEnv *e, jclass c) {
    (void) e; (void) c;
    pthread_mutex_lock(&mu);
    int r = cur >= 0;
    pthread_mutex_unlock(&mu);
    return r ? JNI_TRUE : JNI_FALSE;
}

/* k >= 0: a channel; -1: a mobile; -2: a mail */
static jboolean isbound(int k) {
    pthread_mutex_lock(&mu);
    Acct *a = me();
    int r = a != NULL && *(k == -1 ? a->mobile : k == -2 ? a->mail : a->ch[k]);
    pthread_mutex_unlock(&mu);
    return r ? JNI_TRUE : JNI_FALSE;
}
JNIEXPORT jboolean FN(isMultiBindMail)(JNIEnv *e, jclass c) { (void) e; (void) c; return isbound(-2); }
JNIEXPORT jboolean FN(isMultiBindMobile)(JNIEnv *e, jclass c) { (void) e; (void) c; return isbound(-1); }
JNIEXPORT jboolean FN(isMultiBindCR)(JNIEnv *e, jclass c) { (void) e; (void) c; return isbound(CR); }
JNIEXPORT jboolean FN(isMultiBindFacebook)(JNIEnv *e, jclass c) { (void) e; (void) c; return isbound(FACEBOOK); }
JNIEXPORT jboolean FN(isMultiBindGoogle)(JNIEnv *e, jclass c) { (void) e; (void) c; return isbound(GOOGLE); }
JNIEXPORT jboolean FN(isMultiBindLINE)(JNIEnv *e, jclass c) { (void) e; (void) c; return isbound(LINE); }
JNIEXPORT jboolean FN(isMultiBindWechat)(JNIEnv *e, jclass c) { (void) e; (void) c; return isbound(WECHAT); }
JNIEXPORT jboolean FN(isMultiBindQQ)(JNIEnv *e, jclass c) { (void) e; (void) c; return isbound(QQ); }

JNIEXPORT void FN(requestEglsSdkProfile)(JNIEnv *e, jclass c, jstring index) {
    (void) index;
    pthread_mutex_lock(&mu);
    int ok = *host != 0;
    pthread_mutex_unlock(&mu);
    reply(e, c, "REQUEST_POLICY", ok ? "SUCCESS" : "FAIL", ok ? "profile" : "no passport host");
}

/* the server has no notices: the request answers with none */
JNIEXPORT void FN(requestEglsSdkActivity)(JNIEnv *e, jclass c, jstring s) {
    (void) s;
    reply(e, c, "SDK_ACTIVITY", "SUCCESS", "");
}

/* ---------- logins ---------- */

JNIEXPORT void FN(requestEglsGuestLogin)(JNIEnv *e, jclass c, jstring device) {
    char d[256];
    const char *resp = "SUCCESS", *msg = "guest login";
    str(e, device, d, sizeof d);
    pthread_mutex_lock(&mu);
    Acct *a = NULL;
    for (int i = 0; *d && i < nacc && a == NULL; i++) if (!strcmp(acc[i].device, d)) a = &acc[i];
    if (a == NULL && *d && (a = create(10000000u + fnv(d) % 80000000u)) != NULL) snprintf(a->device, sizeof a->device, "%s", d);
    if (a != NULL) session(a); else resp = "FAIL", msg = *d ? "server full" : "no device id";
    pthread_mutex_unlock(&mu);
    reply(e, c, "LOGIN_QUICK", resp, msg);
}

JNIEXPORT void FN(requestEglsAccountLogin)(JNIEnv *e, jclass c, jstring identify, jstring password) {
    char id[128], pw[128];
    const char *resp = "SUCCESS", *msg = "login";
    str(e, identify, id, sizeof id);
    str(e, password, pw, sizeof pw);
    pthread_mutex_lock(&mu);
    Acct *a = byname(id);
    if (a == NULL) resp = "AUTHENTICATION_FAIL", msg = "account not found";
    else if (*a->pwd && !strcmp(a->pwd, pw)) session(a);
    else if (wasold(a, pw)) resp = expire(), msg = "password expired, please sign in again";
    else resp = "AUTHENTICATION_FAIL", msg = "wrong password";
    pthread_mutex_unlock(&mu);
    reply(e, c, "LOGIN", resp, msg);
}

/* (cid, channel uid, channel token, extra) as EglsPlatformHelper.requestChannelAuth passes them */
JNIEXPORT void FN(requestChannelAuth)(JNIEnv *e, jclass c, jstring cid, jstring uid, jstring tok, jstring extra) {
    char sc[16], u[160], t[160], id[160];
    const char *resp = "SUCCESS", *msg = "login";
    (void) extra;
    str(e, cid, sc, sizeof sc);
    str(e, uid, u, sizeof u);
    str(e, tok, t, sizeof t);
    int k = kind(e, "LOGIN_THIRD", atoi(sc));
    pthread_mutex_lock(&mu);
    if (k >= 0) channelid(k, u, t, id, sizeof id);
    if (k < 0) resp = "FAIL", msg = "unknown channel";
    else if (!*id || (k != GAMEPLUS && !*t)) resp = "FAIL", msg = "missing channel account";
    else if (k == CR && !crvalid(id, t)) resp = expire(), msg = "CrunchyRoll session expired";
    else {
        Acct *a = bychannel(k, id);
        if (a == NULL && (a = create((unsigned) nextuid++)) != NULL) snprintf(a->ch[k], sizeof a->ch[k], "%s", id);
        if (a == NULL) resp = "FAIL", msg = "server full";
        else {
            session(a);
            snprintf(chopen, sizeof chopen, "%s", id);
            if (k == WECHAT) snprintf(chtok, sizeof chtok, "wxat%08x%08x", rnd(), rnd()); else snprintf(chtok, sizeof chtok, "%s", t);
        }
    }
    pthread_mutex_unlock(&mu);
    post(e, c, atoi(sc), resp, msg);
}

/* (cid, channel token, channel uid, extra): the order EglsPlatformHelper.requestChannelBind passes */
JNIEXPORT void FN(requestChannelBind)(JNIEnv *e, jclass c, jstring cid, jstring tok, jstring uid, jstring extra) {
    char sc[16], u[160], t[160], id[160], m[96];
    const char *resp = "SUCCESS", *msg = "bound";
    (void) extra;
    str(e, cid, sc, sizeof sc);
    str(e, tok, t, sizeof t);
    str(e, uid, u, sizeof u);
    int k = kind(e, "BIND_THIRD", atoi(sc));
    pthread_mutex_lock(&mu);
    Acct *a = me(), *o = NULL;
    if (k >= 0) channelid(k, u, t, id, sizeof id);
    if (k < 0) resp = "FAIL", msg = "unknown channel";
    else if (a == NULL) resp = "LOGIN_FAIL", msg = "not logged in";
    else if (!*id || !*t) resp = "FAIL", msg = "missing channel account";
    else if (k == CR && !crvalid(id, t)) resp = "LOGIN_FAIL", msg = "CrunchyRoll session expired";
    else if (((o = bychannel(k, id)) != NULL && o != a) || (o == NULL && *a->ch[k])) {
        snprintf(m, sizeof m, "this %s account is already bound", CH[k]);
        resp = "BIND_CHANNEL_PRESENT", msg = m;
    } else {
        snprintf(a->ch[k], sizeof a->ch[k], "%s", id);
        snprintf(chopen, sizeof chopen, "%s", id);
        if (k == WECHAT) snprintf(chtok, sizeof chtok, "wxat%08x%08x", rnd(), rnd()); else snprintf(chtok, sizeof chtok, "%s", t);
    }
    pthread_mutex_unlock(&mu);
    post(e, c, atoi(sc), resp, msg);
}

JNIEXPORT void FN(requestEglsAccountQuery)(JNIEnv *e, jclass c) {
    char b[512], p[256];
    pthread_mutex_lock(&mu);
    Acct *a = me();
    if (a != NULL) snprintf(b, sizeof b, "{\"uid\":\"%s\",\"passport\":\"%s\"}", a->uid, jesc(a->passport, p, sizeof p));
    pthread_mutex_unlock(&mu);
    reply(e, c, "QUERY_ACCOUNT", a ? "SUCCESS" : "FAIL", a ? b : "not logged in");
}

JNIEXPORT void FN(requestEglsKeepAlive)(JNIEnv *e, jclass c) {
    pthread_mutex_lock(&mu);
    int ok = cur >= 0;
    pthread_mutex_unlock(&mu);
    post(e, c, unused(e), ok ? "SUCCESS" : "FAIL", ok ? "alive" : "not logged in");
}

JNIEXPORT void FN(requestIdentityCardVerify)(JNIEnv *e, jclass c, jstring name, jstring number) {
    char n[128], d[64];
    const char *resp = "SUCCESS", *msg = "verified";
    str(e, name, n, sizeof n);
    str(e, number, d, sizeof d);
    pthread_mutex_lock(&mu);
    Acct *a = me();
    if (a == NULL) resp = "FAIL", msg = "not logged in";
    else if (!*n || !*d) resp = "FAIL", msg = "name and id number required";
    else snprintf(a->idname, sizeof a->idname, "%s", n), snprintf(a->idnum, sizeof a->idnum, "%s", d);
    pthread_mutex_unlock(&mu);
    reply(e, c, "REAL_NAME_AUTHENTICATION", resp, msg);
}

/* ---------- captchas, registration, binding, passwords ---------- */

/* a captcha to register id: refused when id already has an account */
static void verifyRegister(JNIEnv *e, jclass c, jstring identify, const char *req) {
    char id[128];
    const char *resp = "SUCCESS", *msg = "captcha sent";
    str(e, identify, id, sizeof id);
    pthread_mutex_lock(&mu);
    if (!*id) resp = "FAIL", msg = "account required";
    else if (byname(id) != NULL) resp = "FAIL", msg = "already registered";
    else sendcap(id);
    pthread_mutex_unlock(&mu);
    reply(e, c, req, resp, msg);
}
JNIEXPORT void FN(requestEglsMobileVerifyForRegister)(JNIEnv *e, jclass c, jstring s) { verifyRegister(e, c, s, "SEND_MOBILE_REGISTER_AUTH_CODE"); }
JNIEXPORT void FN(requestEglsMailVerifyForRegister)(JNIEnv *e, jclass c, jstring s) { verifyRegister(e, c, s, "SEND_MAIL_REGISTER_AUTH_CODE"); }

/* a captcha to bind id to the account logged in: refused when another account has id */
static const char *verifyBind(const char *id) {
    Acct *o = byname(id);
    if (cur < 0) return "not logged in";
    if (!*id) return "account required";
    if (o != NULL && o != me()) return "already bound to another account";
    sendcap(id);
    return NULL;
}
static void verifyForBind(JNIEnv *e, jclass c, jstring identify, const char *req) {
    char id[128];
    str(e, identify, id, sizeof id);
    pthread_mutex_lock(&mu);
    const char *err = verifyBind(id);
    pthread_mutex_unlock(&mu);
    reply(e, c, req, err ? "FAIL" : "SUCCESS", err ? err : "captcha sent");
}
JNIEXPORT void FN(requestEglsMobileVerifyForBind)(JNIEnv *e, jclass c, jstring s) { verifyForBind(e, c, s, "SEND_MOBILE_AUTH_CODE"); }
JNIEXPORT void FN(requestEglsMailVerifyForBind)(JNIEnv *e, jclass c, jstring s) { verifyForBind(e, c, s, "SEND_MAIL_AUTH_CODE"); }

/* (id, "MOBILE"/"MAIL", request code as text): answered with that request code */
JNIEXPORT void FN(requestEglsCaptchaSend)(JNIEnv *e, jclass c, jstring identify, jstring type, jstring extra) {
    char id[128], sx[16];
    const char *err = NULL;
    (void) type;
    str(e, identify, id, sizeof id);
    str(e, extra, sx, sizeof sx);
    int req = atoi(sx), reset = req == ordinal(e, REQ, "CAPTCHA_SEND_FOR_PASSWORD_RESET");
    pthread_mutex_lock(&mu);
    if (!reset) err = verifyBind(id);
    else if (byname(id) == NULL) err = "account not found";
    else snprintf(resetid, sizeof resetid, "%s", id), sendcap(id);
    pthread_mutex_unlock(&mu);
    post(e, c, req, err ? "FAIL" : "SUCCESS", err ? err : "captcha sent");
}

JNIEXPORT void FN(requestEglsCaptchaValidate)(JNIEnv *e, jclass c, jstring captcha) {
    char code[16];
    str(e, captcha, code, sizeof code);
    pthread_mutex_lock(&mu);
    int i = (ncap - 1) % 32, ok = ncap > 0 && *cap[i].id && *code && !strcmp(cap[i].code, code);
    pthread_mutex_unlock(&mu);
    post(e, c, unused(e), ok ? "SUCCESS" : "FAIL", ok ? "captcha valid" : "captcha incorrect");
}

static void registerAccount(JNIEnv *e, jclass c, jstring identify, jstring password, jstring captcha, int mobile) {
    char id[128], pw[128], code[16];
    const char *resp = "SUCCESS", *msg = "registered";
    str(e, identify, id, sizeof id);
    str(e, password, pw, sizeof pw);
    str(e, captcha, code, sizeof code);
    pthread_mutex_lock(&mu);
    Acct *a;
    if (!*id || !*pw) resp = "FAIL", msg = "account and password required";
    else if (byname(id) != NULL) resp = "FAIL", msg = "already registered";
    else if (!capok(id, code)) resp = "FAIL", msg = "captcha incorrect";
    else if ((a = create((unsigned) nextuid++)) == NULL) resp = "FAIL", msg = "server full";
    else {
        snprintf(a->passport, sizeof a->passport, "%s", id);
        snprintf(mobile ? a->mobile : a->mail, sizeof a->mail, "%s", id);
        setpwd(a, pw);
    }
    pthread_mutex_unlock(&mu);
    reply(e, c, mobile ? "REGISTER_MOBILE" : "REGISTER_MAIL", resp, msg);
}
JNIEXPORT void FN(requestEglsMobileRegister)(JNIEnv *e, jclass c, jstring i, jstring p, jstring k) { registerAccount(e, c, i, p, k, 1); }
JNIEXPORT void FN(requestEglsMailRegister)(JNIEnv *e, jclass c, jstring i, jstring p, jstring k) { registerAccount(e, c, i, p, k, 0); }

/* binds id (with a password to sign in with) to the account logged in */
static void bindAccount(JNIEnv *e, jclass c, jstring identify, jstring password, jstring captcha, int mobile) {
    char id[128], pw[128], code[16];
    const char *resp = "SUCCESS", *msg = "bound", *bound = mobile ? "MOBILE_BOUND" : "MAIL_BOUND";
    str(e, identify, id, sizeof id);
    str(e, password, pw, sizeof pw);
    str(e, captcha, code, sizeof code);
    pthread_mutex_lock(&mu);
    Acct *a = me(), *o = byname(id);
    if (a == NULL) resp = "FAIL", msg = "not logged in";
    else if (!*id || !*pw) resp = "FAIL", msg = "account and password required";
    else if (o != NULL && o != a) resp = bound, msg = "already bound to another account";
    else if (*(mobile ? a->mobile : a->mail)) resp = bound, msg = "this account is already bound";
    else if (!capok(id, code)) resp = "FAIL", msg = "captcha incorrect";
    else {
        snprintf(mobile ? a->mobile : a->mail, sizeof a->mail, "%s", id);
        setpwd(a, pw);
    }
    pthread_mutex_unlock(&mu);
    reply(e, c, mobile ? "BIND_MOBILE" : "BIND_MAIL", resp, msg);
}
JNIEXPORT void FN(requestEglsMobileBind)(JNIEnv *e, jclass c, jstring i, jstring p, jstring k, jstring t) { (void) t; bindAccount(e, c, i, p, k, 1); }
JNIEXPORT void FN(requestEglsMailBind)(JNIEnv *e, jclass c, jstring i, jstring p, jstring k, jstring t) { (void) t; bindAccount(e, c, i, p, k, 0); }

/* replaces the bound mobile or mail of the account logged in by id */
static void rebind(JNIEnv *e, jclass c, jstring identify, jstring captcha, int mobile) {
    char id[128], code[16];
    const char *resp = "SUCCESS", *msg = "rebound";
    str(e, identify, id, sizeof id);
    str(e, captcha, code, sizeof code);
    pthread_mutex_lock(&mu);
    Acct *a = me(), *o = byname(id);
    if (a == NULL) resp = "FAIL", msg = "not logged in";
    else if (!*(mobile ? a->mobile : a->mail)) resp = "FAIL", msg = "nothing bound yet";
    else if (o != NULL && o != a) resp = mobile ? "MOBILE_BOUND" : "MAIL_BOUND", msg = "already bound to another account";
    else if (!capok(id, code)) resp = "FAIL", msg = "captcha incorrect";
    else {
        char *f = mobile ? a->mobile : a->mail;
        if (!strcmp(a->passport, f)) snprintf(a->passport, sizeof a->passport, "%s", id);
        snprintf(f, sizeof a->mail, "%s", id);
    }
    pthread_mutex_unlock(&mu);
    post(e, c, unused(e), resp, msg);
}
JNIEXPORT void FN(requestEglsMobileRebind)(JNIEnv *e, jclass c, jstring i, jstring k) { rebind(e, c, i, k, 1); }
JNIEXPORT void FN(requestEglsMailRebind)(JNIEnv *e, jclass c, jstring i, jstring k) { rebind(e, c, i, k, 0); }

/* (captcha, new password) as EglsPlatformHelper passes them; the account is the one the last
   CAPTCHA_SEND_FOR_PASSWORD_RESET named */
JNIEXPORT void FN(requestEglsPasswordReset)(JNIEnv *e, jclass c, jstring captcha, jstring password) {
    char code[16], pw[128];
    const char *resp = "SUCCESS", *msg = "password reset";
    str(e, captcha, code, sizeof code);
    str(e, password, pw, sizeof pw);
    pthread_mutex_lock(&mu);
    Acct *a = byname(resetid);
    if (a == NULL) resp = "FAIL", msg = "no captcha sent";
    else if (!*pw) resp = "FAIL", msg = "password required";
    else if (!capok(resetid, code)) resp = "FAIL", msg = "captcha incorrect";
    else setpwd(a, pw), resetid[0] = 0;
    pthread_mutex_unlock(&mu);
    reply(e, c, "RESET_PASSWORD", resp, msg);
}

JNIEXPORT void FN(requestEglsPasswordModify)(JNIEnv *e, jclass c, jstring oldPassword, jstring newPassword) {
    char op[128], np[128];
    const char *resp = "SUCCESS", *msg = "password changed";
    str(e, oldPassword, op, sizeof op);
    str(e, newPassword, np, sizeof np);
    pthread_mutex_lock(&mu);
    Acct *a = me();
    if (a == NULL) resp = "FAIL", msg = "not logged in";
    else if (!*a->pwd || strcmp(a->pwd, op)) resp = "FAIL", msg = "wrong password";
    else if (!*np) resp = "FAIL", msg = "password required";
    else setpwd(a, np);
    pthread_mutex_unlock(&mu);
    reply(e, c, "CHANGE_PASSWORD", resp, msg);
}

/* ---------- payments ---------- */

/* a new order for the account logged in: productId, amount, cpOrderInfo come first, as
   EglsPlatformHelper passes them; a card pay is unpaid: the card is refused */
static void pay(JNIEnv *e, jclass c, const char *req, jstring *args, int n) {
    char v[7][512], o[80], q[3][600], s[1024], sess[2048];
    const char *resp = "SUCCESS";
    char msg[96];
    for (int i = 0; i < 7; i++) str(e, i < n ? args[i] : NULL, v[i], sizeof v[i]);
    time_t now = time(NULL);
    struct tm tm;
    localtime_r(&now, &tm);
    pthread_mutex_lock(&mu);
    Acct *a = me();
    trade[0] = 0;
    if (a == NULL) resp = "FAIL", snprintf(msg, sizeof msg, "not logged in");
    else if (!strcmp(req, "CARD")) resp = "FAIL", snprintf(msg, sizeof msg, "card refused");
    else if (!*v[0] || !*v[1]) resp = "FAIL", snprintf(msg, sizeof msg, "product and amount required");
    else {
        snprintf(o, sizeof o, "%04d%02d%02d%02d%02d%02d%06d", tm.tm_year + 1900, tm.tm_mon + 1, tm.tm_mday,
                 tm.tm_hour, tm.tm_min, tm.tm_sec, ++nord % 1000000);
        snprintf(orders[nord % 128], sizeof orders[0], "%s", o);
        snprintf(msg, sizeof msg, "order %s", o);
        jesc(v[0], q[0], sizeof q[0]);
        jesc(v[1], q[1], sizeof q[1]);
        if (!strcmp(req, "ALI")) {
            urlenc(v[0], q[0], sizeof q[0]);
            urlenc(v[1], q[1], sizeof q[1]);
            snprintf(trade, sizeof trade, "app_id=%s&out_trade_no=%s&total_amount=%s&subject=%s&sign=%08x%08x",
                     v_setAliAppId, o, q[1], q[0], rnd(), rnd());
        } else if (!strcmp(req, "WX")) {
            snprintf(trade, sizeof trade, "{\"partnerid\":\"egls\",\"prepayid\":\"wx%s\",\"noncestr\":\"%08x\",\"timestamp\":\"%ld\",\"sign\":\"%08x%08x\"}",
                     o, rnd(), (long) now, rnd(), rnd());
        } else if (!strcmp(req, "MYCARD")) {
            /* the 5th argument is "1" for the MyCard SDK (an auth code), "2" for its web page */
            if (!strcmp(v[4], "2")) snprintf(trade, sizeof trade, "http://%s/paycenter/mycard/pay?order=%s", host, o);
            else snprintf(trade, sizeof trade, "MC%s", o);
        } else if (!strcmp(req, "GASH")) {
            snprintf(trade, sizeof trade, "%s|GT%s", o, o);
        } else if (!strcmp(req, "ADYEN")) {
            /* country, locale, SDK token and return URL follow cpOrderInfo */
            snprintf(sess, sizeof sess, "{\"paymentSession\":\"AS%s\",\"amount\":\"%s\",\"countryCode\":\"%s\",\"shopperLocale\":\"%s\",\"returnUrl\":\"%s\"}",
                     o, q[1], jesc(v[3], q[0], sizeof q[0]), jesc(v[4], q[2], sizeof q[2]), jesc(v[6], s, sizeof s));
            urlenc(sess, s, sizeof s);
            snprintf(trade, sizeof trade, "%s|%s", o, s);
        } else if (!strcmp(req, "EC")) {
            snprintf(trade, sizeof trade, "{\"order\":{\"MerchantTradeNo\":\"%s\",\"TotalAmount\":\"%s\",\"ItemName\":\"%s\"},\"callbackURL\":\"http://%s/paycenter/ec/pay\"}",
                     o, q[1], q[0], host);
        } else if (!strcmp(req, "EB")) {
            snprintf(trade, sizeof trade, "{\"order\":{\"OrderId\":\"%s\",\"Amt\":\"%s\",\"ItemDesc\":\"%s\"},\"callbackURL\":\"http://%s/paycenter/eb/pay\"}",
                     o, q[1], q[0], host);
        } else {
            /* GOOGLE and ONE_STORE: the order id itself */
            snprintf(trade, sizeof trade, "%s", o);
        }
    }
    pthread_mutex_unlock(&mu);
    reply(e, c, req, resp, msg);
}

#define PAY3(n, req) JNIEXPORT void FN(n)(JNIEnv *e, jclass c, jstring a, jstring b, jstring d) { \
    jstring v[] = {a, b, d}; pay(e, c, req, v, 3); }
PAY3(aliPay, "ALI") PAY3(wxPay, "WX") PAY3(googlePay, "GOOGLE") PAY3(oneStorePay, "ONE_STORE")
PAY3(ebPay, "EB") PAY3(ecPay, "EC")

JNIEXPORT void FN(adyenPay)(JNIEnv *e, jclass c, jstring a, jstring b, jstring d, jstring f, jstring g, jstring h, jstring i) {
    jstring v[] = {a, b, d, f, g, h, i};
    pay(e, c, "ADYEN", v, 7);
}
JNIEXPORT void FN(cardPay)(JNIEnv *e, jclass c, jstring a, jstring b, jstring d, jstring f, jstring g, jstring h) {
    jstring v[] = {a, b, d, f, g, h};
    pay(e, c, "CARD", v, 6);
}
JNIEXPORT void FN(myCardPay)(JNIEnv *e, jclass c, jstring a, jstring b, jstring d, jstring f, jstring g, jstring h) {
    jstring v[] = {a, b, d, f, g, h};
    pay(e, c, "MYCARD", v, 6);
}
JNIEXPORT void FN(gashPay)(JNIEnv *e, jclass c, jstring a, jstring b, jstring d, jstring f, jstring g) {
    jstring v[] = {a, b, d, f, g};
    pay(e, c, "GASH", v, 5);
}

/* ---------- HTTP on the passport host ---------- */

static void respond(int fd, int code, const char *type, const char *body) {
    char h[256];
    int n = snprintf(h, sizeof h, "HTTP/1.1 %d %s\r\nContent-Type: %s; charset=utf-8\r\nContent-Length: %zu\r\nConnection: close\r\n\r\n",
                     code, code == 200 ? "OK" : code == 404 ? "Not Found" : "Bad Request", type, strlen(body));
    send(fd, h, (size_t) n, MSG_NOSIGNAL);
    send(fd, body, strlen(body), MSG_NOSIGNAL);
}

/* the value of name in a query string ("a=1&b=2"), or "" */
static void param(const char *query, const char *name, char *out, size_t n) {
    size_t k = strlen(name);
    out[0] = 0;
    for (const char *p = query; p != NULL; p = strchr(p, '&'), p = p ? p + 1 : NULL) {
        if (!strncmp(p, name, k) && p[k] == '=') {
            snprintf(out, n, "%.*s", (int) strcspn(p + k + 1, "&"), p + k + 1);
            return;
        }
    }
}

/* the first order id this server issued that the text names, or NULL (call with mu held) */
static const char *knownorder(const char *text) {
    for (int i = 1; i <= nord && i <= 128; i++) if (strstr(text, orders[(nord - i + 1) % 128])) return orders[(nord - i + 1) % 128];
    return NULL;
}

static void serve(int fd) {
    static char buf[65536];
    char out[1024], dev[256] = "";
    struct timeval tv = {5, 0};
    size_t len = 0;
    long need = -1;
    setsockopt(fd, SOL_SOCKET, SO_RCVTIMEO, &tv, sizeof tv);
    for (;;) {
        ssize_t r = recv(fd, buf + len, sizeof buf - 1 - len, 0);
        if (r <= 0) break;
        len += (size_t) r;
        buf[len] = 0;
        char *end = strstr(buf, "\r\n\r\n");
        if (end != NULL && need < 0) {
            char *cl = strcasestr(buf, "\r\nContent-Length:");
            need = (long) (end + 4 - buf) + (cl != NULL && cl < end ? atol(cl + 17) : 0);
        }
        if ((need >= 0 && (long) len >= need) || len >= sizeof buf - 1) break;
    }
    buf[len] = 0;
    char method[8] = "", path[2048] = "";
    if (sscanf(buf, "%7s %2047s", method, path) != 2) return;
    char *body = strstr(buf, "\r\n\r\n"), *query = strchr(path, '?');
    body = body ? body + 4 : buf + len;
    if (query != NULL) *query++ = 0; else query = "";
    int get = !strcmp(method, "GET"), post = !strcmp(method, "POST");
    pthread_mutex_lock(&mu);
    const char *ch = !strcmp(path, "/paycenter/google/notify") && post ? "google"
                   : !strcmp(path, "/paycenter/onestore/notify") && post ? "onestore" : NULL;
    if (get && !strcmp(path, AGREEMENT_URI)) {
        respond(fd, 200, "text/plain", AGREEMENT);
    } else if (get && !strcmp(path, POLICY_URI)) {
        respond(fd, 200, "text/plain", POLICY);
    } else if (get && !strcmp(path, "/portal")) {
        respond(fd, 200, "text/html", "<html><body>EGLS portal</body></html>");
    } else if (ch != NULL) {
        const char *o = knownorder(query);
        if (o == NULL) o = knownorder(body);
        if (o != NULL) {
            printf("paynotify %s %s\n", ch, o);
            fflush(stdout);
        }
        respond(fd, o ? 200 : 400, "text/plain", o ? "success" : "unknown order");
    } else if (get && !strncmp(path, "/paycenter/", 11) && strlen(path) > 15 && !strcmp(path + strlen(path) - 4, "/pay")) {
        snprintf(out, sizeof out, "<html><body>EGLS payment %s</body></html>", knownorder(query) ? knownorder(query) : "");
        respond(fd, 200, "text/html", out);
    } else if (post && !strcmp(path, "/push/android/deliver")) {
        /* the push server: nothing waits for this role */
        respond(fd, 200, "application/json", "{\"code\":0,\"messages\":[]}");
    } else if (get && !strcmp(path, "/sns/userinfo")) {
        /* WeChat's user info: the WeChat account that this server signed in with the token */
        char at[160], id[160];
        param(query, "access_token", at, sizeof at);
        param(query, "openid", id, sizeof id);
        if (*at && !strcmp(at, chtok) && !strcmp(id, chopen) && bychannel(WECHAT, id) != NULL) {
            snprintf(out, sizeof out, "{\"openid\":\"%s\",\"nickname\":\"WeChat %s\",\"sex\":0,\"headimgurl\":\"\"}",
                     id, id + (strlen(id) > 4 ? strlen(id) - 4 : 0));
        } else {
            snprintf(out, sizeof out, "{\"errcode\":40014,\"errmsg\":\"invalid access_token\"}");
        }
        respond(fd, 200, "application/json", out);
    } else if (get && !strcmp(path, "/crunchyroll/login")) {
        /* the CrunchyRoll sign-in: a fresh token for the device's account, the older one expires */
        param(query, "udid", dev, sizeof dev);
        if (!*dev) {
            respond(fd, 400, "text/plain", "udid required");
        } else {
            int i = 0;
            char id[64];
            snprintf(id, sizeof id, "cr%08x", fnv(dev));
            while (i < ncrt && i < 32 && strcmp(crt[i].acc, id)) i++;
            if (i == ncrt || i == 32) i = ncrt++ % 32;
            snprintf(crt[i].acc, sizeof crt[i].acc, "%s", id);
            snprintf(crt[i].tok, sizeof crt[i].tok, "crt%08x%08x%08x", rnd(), rnd(), rnd());
            snprintf(out, sizeof out, "%s|%s|US", crt[i].tok, id);
            respond(fd, 200, "text/plain", out);
        }
    } else {
        respond(fd, 404, "text/plain", "not found");
    }
    pthread_mutex_unlock(&mu);
}

static void *http(void *arg) {
    int fd = (int) (intptr_t) arg;
    for (;;) {
        int cfd = accept(fd, NULL, NULL);
        if (cfd < 0) {
            usleep(100000);
            continue;
        }
        serve(cfd);
        close(cfd);
    }
    return NULL;
}
