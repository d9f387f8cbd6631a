/*
 * Native part of com.telronor.framework.CUrlDocking (library "curltest"), on libcurl.
 * CUrlDocking reference-counts the global setup; getWebpageBytes does one HTTP GET.
 */
#include <jni.h>
#include <stdlib.h>
#include <string.h>
#include <curl/curl.h>

typedef struct {
	char *data;
	size_t size;
} Buffer;

/* Appends each received piece of the body to the buffer. */
static size_t appendBody(char *piece, size_t size, size_t count, void *userdata)
{
	Buffer *buf = (Buffer *) userdata;
	size_t len = size * count;
	char *grown = realloc(buf->data, buf->size + len);
	if (grown == NULL)
		return 0;
	memcpy(grown + buf->size, piece, len);
	buf->data = grown;
	buf->size += len;
	return len;
}

JNIEXPORT void JNICALL Java_com_telronor_framework_CUrlDocking_curlGlobalInit(JNIEnv *env, jclass cls)
{
	curl_global_init(CURL_GLOBAL_ALL);
}

JNIEXPORT void JNICALL Java_com_telronor_framework_CUrlDocking_curlGlobalCleanup(JNIEnv *env, jclass cls)
{
	curl_global_cleanup();
}

/* Returns the body's bytes, or as many as arrived (none when the request fails). */
JNIEXPORT jbyteArray JNICALL Java_com_telronor_framework_CUrlDocking_getWebpageBytes(JNIEnv *env, jclass cls, jstring webpageJStr)
{
	Buffer buf = { NULL, 0 };
	const char *url = (*env)->GetStringUTFChars(env, webpageJStr, NULL);
	CURL *curl = curl_easy_init();
	if (curl != NULL) {
		curl_easy_setopt(curl, CURLOPT_URL, url);
		curl_easy_setopt(curl, CURLOPT_FOLLOWLOCATION, 1L);
		curl_easy_setopt(curl, CURLOPT_WRITEFUNCTION, appendBody);
		curl_easy_setopt(curl, CURLOPT_WRITEDATA, &buf);
		curl_easy_perform(curl);
		curl_easy_cleanup(curl);
	}
	(*env)->ReleaseStringUTFChars(env, webpageJStr, url);

	jbyteArray bytes = (*env)->NewByteArray(env, (jsize) buf.size);
	(*env)->SetByteArrayRegion(env, bytes, 0, (jsize) buf.size, (const jbyte *) buf.data);
	free(buf.data);
	return bytes;
}
