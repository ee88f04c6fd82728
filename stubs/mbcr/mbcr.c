/*
 * Stand-in for the card vendor's native WLT photo decoder "mbcr", which can't be had. It does NOT
 * decode the real WLT compression: Wlt2Bmp writes a 102 x 126, 24-bit BMP whose pixels are taken
 * from the WLT bytes themselves, so that the photo path (Id2, WltUtil, BitmapFactory) runs.
 */
#include <jni.h>
#include <string.h>

#define WLT_LEN 1024
#define WIDTH 102
#define HEIGHT 126
#define ROW ((WIDTH * 3 + 3) & ~3)
#define HEADER 54
#define BMP_LEN (HEADER + ROW * HEIGHT)

static void put32(unsigned char *p, unsigned int v)
{
    p[0] = v & 0xFF;
    p[1] = (v >> 8) & 0xFF;
    p[2] = (v >> 16) & 0xFF;
    p[3] = (v >> 24) & 0xFF;
}

JNIEXPORT jboolean JNICALL
Java_com_renletec_jni_Id2_Wlt2Bmp(JNIEnv *env, jobject thiz, jbyteArray wltbuf, jbyteArray bmpbuf)
{
    if (wltbuf == NULL || bmpbuf == NULL
            || (*env)->GetArrayLength(env, wltbuf) != WLT_LEN
            || (*env)->GetArrayLength(env, bmpbuf) < BMP_LEN) {
        return JNI_FALSE;
    }

    unsigned char wlt[WLT_LEN];
    unsigned char bmp[BMP_LEN];
    (*env)->GetByteArrayRegion(env, wltbuf, 0, WLT_LEN, (jbyte *) wlt);
    memset(bmp, 0, sizeof(bmp));

    /* BITMAPFILEHEADER and BITMAPINFOHEADER: bottom-up rows, 24 bits, no compression. */
    bmp[0] = 'B';
    bmp[1] = 'M';
    put32(bmp + 2, BMP_LEN);
    put32(bmp + 10, HEADER);
    put32(bmp + 14, 40);
    put32(bmp + 18, WIDTH);
    put32(bmp + 22, HEIGHT);
    bmp[26] = 1;
    bmp[28] = 24;
    put32(bmp + 34, ROW * HEIGHT);

    for (int y = 0; y < HEIGHT; y++) {
        unsigned char *row = bmp + HEADER + y * ROW;
        for (int x = 0; x < WIDTH; x++) {
            int i = (y * WIDTH + x) % WLT_LEN;
            row[x * 3] = wlt[i];
            row[x * 3 + 1] = wlt[(i + 341) % WLT_LEN];
            row[x * 3 + 2] = wlt[(i + 682) % WLT_LEN];
        }
    }
    (*env)->SetByteArrayRegion(env, bmpbuf, 0, BMP_LEN, (jbyte *) bmp);
    return JNI_TRUE;
}
