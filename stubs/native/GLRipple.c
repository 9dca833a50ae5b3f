/*
 * Stand-in for libGLRipple, the native ripple renderer (not rebuilt): GLRippleLib's native
 * methods without GL. init keeps the size, initiateRippleAtLocation starts a ripple, and
 * drawFrame ages the ripples, returning 1 while one is alive, else 0.
 */
#include <jni.h>
#include <pthread.h>

#define MAX_RIPPLES 64
#define RIPPLE_FRAMES 20

static pthread_mutex_t lock = PTHREAD_MUTEX_INITIALIZER;
static int width, height;
static int ages[MAX_RIPPLES];
static int next;

JNIEXPORT void JNICALL Java_com_elterio_mripple_GLRippleLib_init(JNIEnv *env, jclass cls,
        jint w, jint h, jfloat waterTextures, jint method, jobject bitmap) {
    pthread_mutex_lock(&lock);
    width = w;
    height = h;
    for (int i = 0; i < MAX_RIPPLES; i++) ages[i] = 0;
    pthread_mutex_unlock(&lock);
}

JNIEXPORT void JNICALL Java_com_elterio_mripple_GLRippleLib_initiateRippleAtLocation(JNIEnv *env,
        jclass cls, jfloat x, jfloat y) {
    pthread_mutex_lock(&lock);
    ages[next] = RIPPLE_FRAMES;
    next = (next + 1) % MAX_RIPPLES;
    pthread_mutex_unlock(&lock);
}

JNIEXPORT jint JNICALL Java_com_elterio_mripple_GLRippleLib_drawFrame(JNIEnv *env, jclass cls) {
    int alive = 0;
    pthread_mutex_lock(&lock);
    for (int i = 0; i < MAX_RIPPLES; i++) {
        if (ages[i] > 0 && --ages[i] > 0) alive = 1;
    }
    pthread_mutex_unlock(&lock);
    return alive;
}
