/*
 * JNI side of com.evvaren.serialport.api.SerialPort: opens a tty raw at a given baud rate and
 * hands its descriptor to Java as a java.io.FileDescriptor.
 */
#include <jni.h>
#include <fcntl.h>
#include <termios.h>
#include <unistd.h>

static speed_t to_speed(jint baudrate)
{
    switch (baudrate) {
    case 1200: return B1200;
    case 2400: return B2400;
    case 4800: return B4800;
    case 9600: return B9600;
    case 19200: return B19200;
    case 38400: return B38400;
    case 57600: return B57600;
    case 115200: return B115200;
    case 230400: return B230400;
    case 460800: return B460800;
    case 921600: return B921600;
    default: return (speed_t) -1;
    }
}

/* Android's FileDescriptor keeps the descriptor in "descriptor", the JVM's in "fd". */
static jfieldID descriptor_field(JNIEnv *env, jclass cls)
{
    jfieldID id = (*env)->GetFieldID(env, cls, "descriptor", "I");
    if (id == NULL) {
        (*env)->ExceptionClear(env);
        id = (*env)->GetFieldID(env, cls, "fd", "I");
    }
    return id;
}

JNIEXPORT jobject JNICALL
Java_com_evvaren_serialport_api_SerialPort_open(JNIEnv *env, jobject thiz, jstring path,
                                                jint baudrate, jint flags)
{
    speed_t speed = to_speed(baudrate);
    if (speed == (speed_t) -1 || path == NULL) {
        return NULL;
    }

    const char *path_utf = (*env)->GetStringUTFChars(env, path, NULL);
    if (path_utf == NULL) {
        return NULL;
    }
    int fd = open(path_utf, O_RDWR | O_NOCTTY | flags);
    (*env)->ReleaseStringUTFChars(env, path, path_utf);
    if (fd < 0) {
        return NULL;
    }

    struct termios cfg;
    if (tcgetattr(fd, &cfg) != 0) {
        close(fd);
        return NULL;
    }
    cfmakeraw(&cfg);
    cfsetispeed(&cfg, speed);
    cfsetospeed(&cfg, speed);
    if (tcsetattr(fd, TCSANOW, &cfg) != 0) {
        close(fd);
        return NULL;
    }

    jclass cls = (*env)->FindClass(env, "java/io/FileDescriptor");
    jmethodID ctor = cls == NULL ? NULL : (*env)->GetMethodID(env, cls, "<init>", "()V");
    jobject fd_obj = ctor == NULL ? NULL : (*env)->NewObject(env, cls, ctor);
    jfieldID field = fd_obj == NULL ? NULL : descriptor_field(env, cls);
    if (field == NULL) {
        close(fd);
        return NULL;
    }
    (*env)->SetIntField(env, fd_obj, field, fd);
    return fd_obj;
}

JNIEXPORT void JNICALL
Java_com_evvaren_serialport_api_SerialPort_close(JNIEnv *env, jobject thiz)
{
    jclass cls = (*env)->GetObjectClass(env, thiz);
    jfieldID mfd_field = (*env)->GetFieldID(env, cls, "mFd", "Ljava/io/FileDescriptor;");
    jobject fd_obj = mfd_field == NULL ? NULL : (*env)->GetObjectField(env, thiz, mfd_field);
    if (fd_obj == NULL) {
        return;
    }
    jfieldID field = descriptor_field(env, (*env)->GetObjectClass(env, fd_obj));
    if (field != NULL) {
        close((*env)->GetIntField(env, fd_obj, field));
        (*env)->SetIntField(env, fd_obj, field, -1);
    }
}
