/*
 * Stand-in for the native "ffmpeg_cmd" library: the JNI side of
 * org.wi.androidffmpeg.FFmpegCmd.run(String[]). The array starts with the program name and may end
 * with FFmpegCmd's "-d" debug flag; the arguments between go to ffmpeg (see ffmpeg.c). Without
 * "-d" ffmpeg logs errors only. ffmpeg never prompts (-nostdin) and overwrites the output (-y).
 * Returns ffmpeg's exit status; a failure also sets FFmpegCmd.status to R_FAILED (-1), which is
 * what the listeners receive.
 */
#include <jni.h>
#include <stdlib.h>
#include <string.h>

int ffmpeg_exec(char **argv);

JNIEXPORT jint JNICALL Java_org_wi_androidffmpeg_FFmpegCmd_run(JNIEnv *env, jclass clazz, jobjectArray commands)
{
    static const char *fixed[] = {"-nostdin", "-y", "-hide_banner"};
    const int nfixed = sizeof(fixed) / sizeof(fixed[0]);
    jsize count = (commands != NULL) ? (*env)->GetArrayLength(env, commands) : 0;
    int debug = 0;
    char **argv;
    int argc = 0;
    int ret;
    jsize i;
    jfieldID statusField;

    if (count > 1) {
        jstring last = (jstring) (*env)->GetObjectArrayElement(env, commands, count - 1);
        const char *s = (last != NULL) ? (*env)->GetStringUTFChars(env, last, NULL) : NULL;
        if (s != NULL) {
            debug = (strcmp(s, "-d") == 0);
            (*env)->ReleaseStringUTFChars(env, last, s);
        }
    }
    if (debug) {
        count--;
    }

    argv = calloc((size_t) count + nfixed + 3, sizeof(char *));
    if (argv == NULL) {
        return -1;
    }
    argv[argc++] = "ffmpeg";
    for (i = 0; i < nfixed; i++) {
        argv[argc++] = (char *) fixed[i];
    }
    if (!debug) {
        argv[argc++] = "-loglevel";
        argv[argc++] = "error";
    }
    /* the program name (element 0) is left out */
    for (i = 1; i < count; i++) {
        jstring arg = (jstring) (*env)->GetObjectArrayElement(env, commands, i);
        const char *s = (*env)->GetStringUTFChars(env, arg, NULL);
        argv[argc++] = strdup(s);
        (*env)->ReleaseStringUTFChars(env, arg, s);
        (*env)->DeleteLocalRef(env, arg);
    }
    argv[argc] = NULL;

    ret = ffmpeg_exec(argv);

    for (i = nfixed + (debug ? 1 : 3); i < argc; i++) {
        free(argv[i]);
    }
    free(argv);

    if (ret != 0) {
        statusField = (*env)->GetStaticFieldID(env, clazz, "status", "I");
        if (statusField != NULL) {
            (*env)->SetStaticIntField(env, clazz, statusField, -1);
        } else {
            (*env)->ExceptionClear(env);
        }
    }
    return ret;
}
