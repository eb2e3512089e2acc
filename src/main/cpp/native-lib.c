/* native-lib: each native method returns the JSON list of its request's parameter names. */
#include <jni.h>

#define PRM(cls, name, caller, json) \
    JNIEXPORT jstring JNICALL Java_com_pellerel_spintoearn_##cls##_##name(JNIEnv *env, caller self) \
    { return (*env)->NewStringUTF(env, "{\"MyPrm\":[" json "]}"); }

#define LOGIN "\"user_name\",\"email_id\",\"imei1\",\"imei2\",\"google_id\",\"fcm_token\""

PRM(Activities_SplashActivity, stringFromJNI, jobject, "\"package_name\"")
PRM(Activities_LoginActivity, stringFromJNI, jobject, LOGIN)
PRM(Activities_VerifyLoginActivity, stringFromJNI, jobject,
    LOGIN ",\"mobile_no\",\"referral_code\",\"country\"")
PRM(Activities_SpinActivity, stringFromJNI, jobject, "\"coin\"")
PRM(Activities_MatchColorActivity, stringFromJNI, jobject, "\"game\"")
PRM(Activities_MatchColorActivity, FunrewardWiseCreditstringFromJNI, jobject, "\"game\"")
PRM(Activities_FindValueActivity, stringFromJNI, jobject, "\"game\"")
PRM(Activities_FindValueActivity, FunrewardWiseCreditstringFromJNI, jobject, "\"game\"")
PRM(Activities_TransferActivity, stringFromJNI, jobject, "\"mobile_email\",\"plan_id\"")
PRM(Activities_VerifyRerefCodeActivity, stringFromJNI, jobject, "\"referral_code\"")
PRM(fragments_QueryFragment, stringFromJNI, jobject, "\"type_id\",\"message\",\"image1\",\"image2\"")
PRM(services_InstallAppReceiver, stringFromJNI, jclass, "\"action\",\"package_name\"")
