/*
 * native-lib: the JNI side of com.lorrolin.socialnetwork.utils.NativeHDRFunc.
 * Pixels are packed non-premultiplied ARGB ints (0xAARRGGBB), row by row with stride = width.
 * Both functions always return a new array.
 */
#include <jni.h>
#include <stdlib.h>

static int clamp255(float v) {
    return v < 0 ? 0 : v > 255 ? 255 : (int) (v + 0.5f);
}

/* Box blur of y (w*h) with the given radius, through a summed-area table. */
static void boxBlur(const float *y, float *out, int w, int h, int radius) {
    double *sum = calloc((size_t) (w + 1) * (h + 1), sizeof(double));
    if (sum == NULL) {
        for (int i = 0; i < w * h; i++) out[i] = y[i];
        return;
    }
    for (int j = 0; j < h; j++) {
        double row = 0;
        for (int i = 0; i < w; i++) {
            row += y[j * w + i];
            sum[(j + 1) * (w + 1) + i + 1] = sum[j * (w + 1) + i + 1] + row;
        }
    }
    for (int j = 0; j < h; j++) {
        int y0 = j - radius < 0 ? 0 : j - radius, y1 = j + radius + 1 > h ? h : j + radius + 1;
        for (int i = 0; i < w; i++) {
            int x0 = i - radius < 0 ? 0 : i - radius, x1 = i + radius + 1 > w ? w : i + radius + 1;
            double s = sum[y1 * (w + 1) + x1] - sum[y0 * (w + 1) + x1] - sum[y1 * (w + 1) + x0] + sum[y0 * (w + 1) + x0];
            out[j * w + i] = (float) (s / ((x1 - x0) * (y1 - y0)));
        }
    }
    free(sum);
}

/*
 * HDR look: the large-scale brightness is compressed toward the middle (shadows lifted, highlights
 * pulled down), the local contrast around it is raised and the fine detail sharpened. The change of
 * brightness is added to each colour channel; alpha is kept.
 */
JNIEXPORT jintArray JNICALL
Java_com_lorrolin_socialnetwork_utils_NativeHDRFunc_hdrFilter(JNIEnv *env, jclass cls, jintArray pixels, jint w, jint h) {
    int n = w > 0 && h > 0 ? w * h : 0;
    jintArray result = (*env)->NewIntArray(env, n);
    if (result == NULL || n == 0 || pixels == NULL || (*env)->GetArrayLength(env, pixels) < n) {
        return result;
    }
    jint *in = (*env)->GetIntArrayElements(env, pixels, NULL);
    jint *out = malloc(sizeof(jint) * n);
    float *lum = malloc(sizeof(float) * n), *base = malloc(sizeof(float) * n), *fine = malloc(sizeof(float) * n);
    if (in != NULL && out != NULL && lum != NULL && base != NULL && fine != NULL) {
        for (int i = 0; i < n; i++) {
            unsigned int p = (unsigned int) in[i];
            lum[i] = 0.299f * ((p >> 16) & 0xff) + 0.587f * ((p >> 8) & 0xff) + 0.114f * (p & 0xff);
        }
        int radius = (w > h ? w : h) / 16;
        boxBlur(lum, base, w, h, radius < 2 ? 2 : radius);
        boxBlur(lum, fine, w, h, 1);
        for (int i = 0; i < n; i++) {
            unsigned int p = (unsigned int) in[i];
            float tone = 128.0f + (base[i] - 128.0f) * 0.6f;
            float target = tone + (fine[i] - base[i]) * 1.6f + (lum[i] - fine[i]) * 1.8f;
            float delta = target - lum[i];
            out[i] = (jint) ((p & 0xff000000u)
                    | (unsigned int) clamp255(((p >> 16) & 0xff) + delta) << 16
                    | (unsigned int) clamp255(((p >> 8) & 0xff) + delta) << 8
                    | (unsigned int) clamp255((p & 0xff) + delta));
        }
        (*env)->SetIntArrayRegion(env, result, 0, n, out);
    } else if (in != NULL) {
        (*env)->SetIntArrayRegion(env, result, 0, n, in);
    }
    if (in != NULL) (*env)->ReleaseIntArrayElements(env, pixels, in, JNI_ABORT);
    free(out);
    free(lum);
    free(base);
    free(fine);
    return result;
}

static int near(unsigned int a, unsigned int b) {
    for (int s = 0; s < 32; s += 8) {
        int d = (int) ((a >> s) & 0xff) - (int) ((b >> s) & 0xff);
        if (d > 8 || d < -8) return 0;
    }
    return 1;
}

/*
 * The HD merge: the output has the mask's size (the enlarged source), and sampleSize is the scale
 * from the editor-size bitmaps to it. Where the edited picture (pic) still matches the unedited one
 * (tent), the output keeps the enlarged source's pixel; where the edit changed it, the edited pixel,
 * enlarged. Indices are clamped, so pictures of other sizes or turned ones still give a full result.
 */
JNIEXPORT jintArray JNICALL
Java_com_lorrolin_socialnetwork_utils_NativeHDRFunc_fillBitmapPixels(JNIEnv *env, jclass cls,
        jintArray tentPixels, jint tentWidth, jint tentHeight, jintArray picPixels, jint picWidth, jint picHeight,
        jintArray maskPixels, jint outWidth, jint outHeight, jint sampleSize) {
    int n = outWidth > 0 && outHeight > 0 ? outWidth * outHeight : 0;
    jintArray result = (*env)->NewIntArray(env, n);
    int tn = tentWidth > 0 && tentHeight > 0 ? tentWidth * tentHeight : 0;
    int pn = picWidth > 0 && picHeight > 0 ? picWidth * picHeight : 0;
    if (result == NULL || n == 0 || picPixels == NULL || pn == 0 || (*env)->GetArrayLength(env, picPixels) < pn) {
        return result;
    }
    int hasTent = tentPixels != NULL && tn > 0 && (*env)->GetArrayLength(env, tentPixels) >= tn;
    int hasMask = maskPixels != NULL && (*env)->GetArrayLength(env, maskPixels) >= n;
    jint *pic = (*env)->GetIntArrayElements(env, picPixels, NULL);
    jint *tent = hasTent ? (*env)->GetIntArrayElements(env, tentPixels, NULL) : NULL;
    jint *mask = hasMask ? (*env)->GetIntArrayElements(env, maskPixels, NULL) : NULL;
    jint *out = malloc(sizeof(jint) * n);
    if (sampleSize < 1) sampleSize = 1;
    if (pic != NULL && out != NULL) {
        for (int y = 0; y < outHeight; y++) {
            int sy = y / sampleSize;
            int py = sy < picHeight ? sy : picHeight - 1, ty = sy < tentHeight ? sy : tentHeight - 1;
            for (int x = 0; x < outWidth; x++) {
                int sx = x / sampleSize;
                int px = sx < picWidth ? sx : picWidth - 1, tx = sx < tentWidth ? sx : tentWidth - 1;
                unsigned int edited = (unsigned int) pic[py * picWidth + px];
                int untouched = tent != NULL && mask != NULL
                        && near(edited, (unsigned int) tent[ty * tentWidth + tx]);
                out[y * outWidth + x] = untouched ? mask[y * outWidth + x] : (jint) edited;
            }
        }
        (*env)->SetIntArrayRegion(env, result, 0, n, out);
    }
    if (pic != NULL) (*env)->ReleaseIntArrayElements(env, picPixels, pic, JNI_ABORT);
    if (tent != NULL) (*env)->ReleaseIntArrayElements(env, tentPixels, tent, JNI_ABORT);
    if (mask != NULL) (*env)->ReleaseIntArrayElements(env, maskPixels, mask, JNI_ABORT);
    free(out);
    return result;
}
