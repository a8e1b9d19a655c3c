/*
 * libEvdenexNetLink: the TCP link of network/NetWorkerService and network/EvdenexNetLink.
 *
 * One connection per process. Every frame on the wire, both ways:
 *   uint32 length (big endian, counts the type byte and the body), uint8 type, body.
 * Types:
 *   1 LOGIN      client -> server  body: uint64 uid (big endian), then the token (UTF-8)
 *   2 LOGIN_ACK  server -> client  body: uint8 status (0 accepted, 1 token refused)
 *   3 DATA       both ways         body: one serialized Payload.EvdenexMsg
 *   4 PING       client -> server  empty; the server answers PONG
 *   5 PONG       server -> client  empty
 *
 * Events handed to the Java object that connected, as onNetWorkerEvent(int, byte[]):
 *   1 a DATA body received, -1 the link dropped (not after nativeDisconn), -2 the token was
 *   refused at login, 101..105 log lines in ASCII (connect, login, refused, send failure, drop).
 */
#include <jni.h>
#include <arpa/inet.h>
#include <errno.h>
#include <netdb.h>
#include <netinet/in.h>
#include <netinet/tcp.h>
#include <poll.h>
#include <pthread.h>
#include <stdint.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <sys/socket.h>
#include <sys/types.h>
#include <unistd.h>

#define VERSION "EvdenexNetLink 1.0"
#define T_LOGIN 1
#define T_LOGIN_ACK 2
#define T_DATA 3
#define T_PING 4
#define T_PONG 5
#define MAX_FRAME (16 * 1024 * 1024)
#define LOGIN_TIMEOUT_MS 5000
#define PING_IDLE_MS 30000

static JavaVM *g_vm;
static pthread_mutex_t g_lock = PTHREAD_MUTEX_INITIALIZER;      /* connect / disconnect */
static pthread_mutex_t g_send_lock = PTHREAD_MUTEX_INITIALIZER; /* writes on the socket */
static int g_fd = -1;
static volatile int g_connected;
static volatile int g_closing;
static pthread_t g_reader;
static int g_reader_running;
static jobject g_target;   /* global ref of the object whose onNetWorkerEvent gets events */

JNIEXPORT jint JNICALL JNI_OnLoad(JavaVM *vm, void *reserved) {
    (void) reserved;
    g_vm = vm;
    return JNI_VERSION_1_6;
}

static void emit(JNIEnv *env, jobject target, int what, const void *data, int len) {
    if (target == NULL) return;
    jclass cls = (*env)->GetObjectClass(env, target);
    jmethodID mid = (*env)->GetMethodID(env, cls, "onNetWorkerEvent", "(I[B)I");
    if (mid == NULL) { (*env)->ExceptionClear(env); (*env)->DeleteLocalRef(env, cls); return; }
    jbyteArray arr = (*env)->NewByteArray(env, len);
    if (len > 0) (*env)->SetByteArrayRegion(env, arr, 0, len, (const jbyte *) data);
    (*env)->CallIntMethod(env, target, mid, what, arr);
    if ((*env)->ExceptionCheck(env)) {
        (*env)->ExceptionDescribe(env);
        (*env)->ExceptionClear(env);
    }
    (*env)->DeleteLocalRef(env, arr);
    (*env)->DeleteLocalRef(env, cls);
}

static void emit_log(JNIEnv *env, jobject target, int what, const char *text) {
    emit(env, target, what, text, (int) strlen(text));
}

static int write_all(int fd, const uint8_t *buf, size_t len) {
    while (len > 0) {
        ssize_t n = send(fd, buf, len, MSG_NOSIGNAL);
        if (n < 0) {
            if (errno == EINTR) continue;
            return -1;
        }
        buf += n;
        len -= (size_t) n;
    }
    return 0;
}

static int read_all(int fd, uint8_t *buf, size_t len) {
    while (len > 0) {
        ssize_t n = recv(fd, buf, len, 0);
        if (n == 0) return -1;
        if (n < 0) {
            if (errno == EINTR) continue;
            return -1;
        }
        buf += n;
        len -= (size_t) n;
    }
    return 0;
}

static int send_frame(int fd, int type, const uint8_t *body, size_t len) {
    uint8_t head[5];
    uint32_t n = (uint32_t) len + 1;
    head[0] = (uint8_t) (n >> 24); head[1] = (uint8_t) (n >> 16);
    head[2] = (uint8_t) (n >> 8);  head[3] = (uint8_t) n;
    head[4] = (uint8_t) type;
    pthread_mutex_lock(&g_send_lock);
    int rc = write_all(fd, head, 5);
    if (rc == 0 && len > 0) rc = write_all(fd, body, len);
    pthread_mutex_unlock(&g_send_lock);
    return rc;
}

/* Reads one frame; *body is malloc'd (caller frees). Returns the type, or -1 on a broken link. */
static int read_frame(int fd, uint8_t **body, uint32_t *len) {
    uint8_t head[5];
    if (read_all(fd, head, 5) != 0) return -1;
    uint32_t n = ((uint32_t) head[0] << 24) | ((uint32_t) head[1] << 16)
                 | ((uint32_t) head[2] << 8) | head[3];
    if (n < 1 || n > MAX_FRAME) return -1;
    *len = n - 1;
    *body = malloc(*len ? *len : 1);
    if (*body == NULL) return -1;
    if (*len && read_all(fd, *body, *len) != 0) { free(*body); *body = NULL; return -1; }
    return head[4];
}

static int wait_readable(int fd, int timeout_ms) {
    struct pollfd p = { .fd = fd, .events = POLLIN };
    int r;
    do { r = poll(&p, 1, timeout_ms); } while (r < 0 && errno == EINTR);
    return r;
}

static void *reader_main(void *arg) {
    int fd = (int) (intptr_t) arg;
    JNIEnv *env = NULL;
    (*g_vm)->AttachCurrentThread(g_vm, (void **) &env, NULL);
    jobject target = g_target ? (*env)->NewGlobalRef(env, g_target) : NULL;
    for (;;) {
        int r = wait_readable(fd, PING_IDLE_MS);
        if (r == 0) {               /* idle: keep the link alive */
            if (send_frame(fd, T_PING, NULL, 0) != 0) break;
            continue;
        }
        if (r < 0) break;
        uint8_t *body = NULL;
        uint32_t len = 0;
        int type = read_frame(fd, &body, &len);
        if (type < 0) break;
        if (type == T_DATA) emit(env, target, 1, body, (int) len);
        free(body);
    }
    g_connected = 0;
    if (!g_closing) {
        emit_log(env, target, 105, "link dropped");
        emit(env, target, -1, NULL, 0);
    }
    if (target) (*env)->DeleteGlobalRef(env, target);
    (*g_vm)->DetachCurrentThread(g_vm);
    return NULL;
}

/* Closes the socket and waits for the reader; g_lock held by the caller. */
static void close_link(void) {
    if (g_fd < 0) return;
    g_closing = 1;
    g_connected = 0;
    shutdown(g_fd, SHUT_RDWR);
    if (g_reader_running && !pthread_equal(pthread_self(), g_reader)) {
        pthread_join(g_reader, NULL);
    } else if (g_reader_running) {
        pthread_detach(g_reader);
    }
    g_reader_running = 0;
    close(g_fd);
    g_fd = -1;
}

static int open_socket(const char *host, int port) {
    char service[16];
    struct addrinfo hints, *res = NULL, *ai;
    memset(&hints, 0, sizeof hints);
    hints.ai_family = AF_UNSPEC;
    hints.ai_socktype = SOCK_STREAM;
    snprintf(service, sizeof service, "%d", port);
    if (getaddrinfo(host, service, &hints, &res) != 0) return -1;
    int fd = -1;
    for (ai = res; ai != NULL; ai = ai->ai_next) {
        fd = socket(ai->ai_family, ai->ai_socktype, ai->ai_protocol);
        if (fd < 0) continue;
        if (connect(fd, ai->ai_addr, ai->ai_addrlen) == 0) break;
        close(fd);
        fd = -1;
    }
    freeaddrinfo(res);
    if (fd >= 0) {
        int one = 1;
        setsockopt(fd, IPPROTO_TCP, TCP_NODELAY, &one, sizeof one);
    }
    return fd;
}

/* Connects, logs in with the token and starts the reader. Returns 1 when logged in. */
static int do_connect(JNIEnv *env, jobject thiz, jstring jhost, jint port, jlong uid, jstring jtoken) {
    if (jhost == NULL || jtoken == NULL) return 0;
    const char *host = (*env)->GetStringUTFChars(env, jhost, NULL);
    const char *token = (*env)->GetStringUTFChars(env, jtoken, NULL);
    char line[320];
    int ok = 0;

    pthread_mutex_lock(&g_lock);
    close_link();
    if (g_target) (*env)->DeleteGlobalRef(env, g_target);
    g_target = (*env)->NewGlobalRef(env, thiz);
    g_closing = 0;

    snprintf(line, sizeof line, "connect %s:%d", host, (int) port);
    emit_log(env, g_target, 101, line);
    int fd = open_socket(host, (int) port);
    if (fd >= 0) {
        size_t tlen = strlen(token);
        uint8_t *body = malloc(8 + tlen);
        uint64_t u = (uint64_t) uid;
        for (int i = 0; i < 8; i++) body[i] = (uint8_t) (u >> (56 - 8 * i));
        memcpy(body + 8, token, tlen);
        int sent = send_frame(fd, T_LOGIN, body, 8 + tlen);
        free(body);
        uint8_t *ack = NULL;
        uint32_t alen = 0;
        int type = -1;
        if (sent == 0 && wait_readable(fd, LOGIN_TIMEOUT_MS) > 0) type = read_frame(fd, &ack, &alen);
        if (type == T_LOGIN_ACK && alen >= 1 && ack[0] == 0) {
            ok = 1;
        } else if (type == T_LOGIN_ACK && alen >= 1) {
            emit_log(env, g_target, 103, "login refused: token");
            emit(env, g_target, -2, NULL, 0);
        }
        free(ack);
        if (ok) {
            g_fd = fd;
            g_connected = 1;
            if (pthread_create(&g_reader, NULL, reader_main, (void *) (intptr_t) fd) == 0) {
                g_reader_running = 1;
                emit_log(env, g_target, 102, "login accepted");
            } else {
                ok = 0;
                close(fd);
                g_fd = -1;
                g_connected = 0;
            }
        } else {
            close(fd);
        }
    }
    pthread_mutex_unlock(&g_lock);
    (*env)->ReleaseStringUTFChars(env, jhost, host);
    (*env)->ReleaseStringUTFChars(env, jtoken, token);
    return ok;
}

static int do_send(JNIEnv *env, jbyteArray data) {
    if (data == NULL || !g_connected || g_fd < 0) return 0;
    jsize len = (*env)->GetArrayLength(env, data);
    jbyte *bytes = (*env)->GetByteArrayElements(env, data, NULL);
    int ok = send_frame(g_fd, T_DATA, (const uint8_t *) bytes, (size_t) len) == 0;
    (*env)->ReleaseByteArrayElements(env, data, bytes, JNI_ABORT);
    if (!ok && g_target) emit_log(env, g_target, 104, "send failed");
    return ok;
}

static int do_disconnect(void) {
    pthread_mutex_lock(&g_lock);
    int was = g_fd >= 0;
    close_link();
    pthread_mutex_unlock(&g_lock);
    return was;
}

/* ---- com.solrerel.voice.network.NetWorkerService ---- */

JNIEXPORT jboolean JNICALL Java_com_solrerel_voice_network_NetWorkerService_nativeConnect(
        JNIEnv *env, jobject thiz, jstring host, jint port, jlong uid, jstring token) {
    return do_connect(env, thiz, host, port, uid, token) ? JNI_TRUE : JNI_FALSE;
}

JNIEXPORT jboolean JNICALL Java_com_solrerel_voice_network_NetWorkerService_nativeDisconn(
        JNIEnv *env, jobject thiz) {
    (void) env; (void) thiz;
    return do_disconnect() ? JNI_TRUE : JNI_FALSE;
}

JNIEXPORT jboolean JNICALL Java_com_solrerel_voice_network_NetWorkerService_nativeIsConnected(
        JNIEnv *env, jobject thiz) {
    (void) env; (void) thiz;
    return g_connected ? JNI_TRUE : JNI_FALSE;
}

JNIEXPORT jboolean JNICALL Java_com_solrerel_voice_network_NetWorkerService_nativeSendData(
        JNIEnv *env, jobject thiz, jbyteArray data) {
    (void) thiz;
    return do_send(env, data) ? JNI_TRUE : JNI_FALSE;
}

JNIEXPORT jstring JNICALL Java_com_solrerel_voice_network_NetWorkerService_nativeGetVersion(
        JNIEnv *env, jobject thiz) {
    (void) thiz;
    return (*env)->NewStringUTF(env, VERSION);
}

/* ---- com.solrerel.voice.network.EvdenexNetLink (same link) ---- */

JNIEXPORT void JNICALL Java_com_solrerel_voice_network_EvdenexNetLink_nativeConnect(
        JNIEnv *env, jobject thiz, jstring host, jint port, jlong uid, jstring token,
        jboolean isChangeServer, jstring appId, jboolean initialConnect) {
    (void) isChangeServer; (void) appId; (void) initialConnect;
    do_connect(env, thiz, host, port, uid, token);
}

JNIEXPORT void JNICALL Java_com_solrerel_voice_network_EvdenexNetLink_nativeDisconn(
        JNIEnv *env, jobject thiz) {
    (void) env; (void) thiz;
    do_disconnect();
}

JNIEXPORT jboolean JNICALL Java_com_solrerel_voice_network_EvdenexNetLink_nativeIsConnected(
        JNIEnv *env, jobject thiz) {
    (void) env; (void) thiz;
    return g_connected ? JNI_TRUE : JNI_FALSE;
}

JNIEXPORT jboolean JNICALL Java_com_solrerel_voice_network_EvdenexNetLink_nativeSendData(
        JNIEnv *env, jobject thiz, jbyteArray data) {
    (void) thiz;
    return do_send(env, data) ? JNI_TRUE : JNI_FALSE;
}

JNIEXPORT jstring JNICALL Java_com_solrerel_voice_network_EvdenexNetLink_nativeGetVersion(
        JNIEnv *env, jobject thiz) {
    (void) thiz;
    return (*env)->NewStringUTF(env, VERSION);
}
