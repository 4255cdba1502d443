/* Stand-in for the game's native library, the engine that drives Sound and FacebookService:
   each native method they declare only reports its own name through Debug.Log. */
#include <jni.h>

static void report(JNIEnv *env, const char *name)
{
	jclass debug = (*env)->FindClass(env, "com/gallevex/pansam/onplay/Debug");
	jmethodID log = (*env)->GetStaticMethodID(env, debug, "Log", "(Ljava/lang/String;)V");
	(*env)->CallStaticVoidMethod(env, debug, log, (*env)->NewStringUTF(env, name));
}

#define NATIVE(owner, name) \
	JNIEXPORT void JNICALL Java_com_gallevex_##owner##_##name(JNIEnv *env, jobject self) { report(env, #name); }

NATIVE(library_Sound, nativeSoundCallBack)
NATIVE(library_Sound, nativeSoundMusicEndCallBack)
NATIVE(Facebook_FacebookService, nativeFacebookServiceInit)
NATIVE(Facebook_FacebookService, nativeSetLoginProcessFail)
NATIVE(Facebook_FacebookService, nativeSetLoginProcessEnd)
NATIVE(Facebook_FacebookService, nativeSetFacebookInviteSuccess)
NATIVE(Facebook_FacebookService, nativeSetFacebookInviteFailed)
