/*
 * libKGLoader: the key with which this build's remote-config values are encrypted
 * (res/xml/remote_config_defaults.xml, made with com.gardadex.Encryptor). Only getHM is used.
 */
#include <jni.h>

JNIEXPORT jstring JNICALL Java_com_veltazo_KGLoader_getHM(JNIEnv *env, jobject self)
{
	return (*env)->NewStringUTF(env, "wxn8z1G7mCHtrkj8S4IYCeWj");
}
