/*
 * Stand-in for the database node's "jil" JNI library that the fnc server loads with
 * System.loadLibrary("jil") (JServer.main, Loader). It provides the natives of
 * com.norsarel.teradata.fnc.JServer (mapped shared files, their addresses, the node's events)
 * and FNCcall.wrapper_FNC_function (FNC services in in-process mode).
 * Mapping is done here; events and FNC calls are handed on to the Java host stand-in
 * (class stubs.fnc.FncNode), which plays the node's side.
 */
#include <jni.h>
#include <fcntl.h>
#include <stdint.h>
#include <stdlib.h>
#include <sys/mman.h>
#include <sys/stat.h>
#include <unistd.h>

#define N(x) Java_com_norsarel_teradata_fnc_##x

static jclass node;

static jclass nodeClass(JNIEnv *e) {
	if (node == NULL) {
		jclass c = (*e)->FindClass(e, "stubs/fnc/FncNode");
		if (c == NULL) return NULL;
		node = (*e)->NewGlobalRef(e, c);
	}
	return node;
}

static jint callEvent(JNIEnv *e, const char *name, jbyteArray ev) {
	jclass c = nodeClass(e);
	if (c == NULL) return -1;
	jmethodID m = (*e)->GetStaticMethodID(e, c, name, "([B)I");
	if (m == NULL) return -1;
	return (*e)->CallStaticIntMethod(e, c, m, ev);
}

/* Maps the whole file read-write and shared; the second argument is the node's fd (unused: the file is opened by name). */
JNIEXPORT jobject JNICALL N(JServer_newSharedBuffer)(JNIEnv *e, jclass k, jstring path, jint fd) {
	const char *p = (*e)->GetStringUTFChars(e, path, NULL);
	int f = open(p, O_RDWR);
	(*e)->ReleaseStringUTFChars(e, path, p);
	if (f < 0) return NULL;
	struct stat st;
	if (fstat(f, &st) != 0 || st.st_size <= 0) { close(f); return NULL; }
	void *m = mmap(NULL, st.st_size, PROT_READ | PROT_WRITE, MAP_SHARED, f, 0);
	close(f);
	if (m == MAP_FAILED) return NULL;
	return (*e)->NewDirectByteBuffer(e, m, st.st_size);
}

JNIEXPORT jlong JNICALL N(JServer_GetBufferAddress)(JNIEnv *e, jclass k, jobject buf) {
	return (jlong) (intptr_t) (*e)->GetDirectBufferAddress(e, buf);
}

JNIEXPORT void JNICALL N(JServer_unmapSharedBuffer)(JNIEnv *e, jclass k, jlong addr, jlong size) {
	if (addr != 0 && size > 0) munmap((void *) (intptr_t) addr, (size_t) size);
}

JNIEXPORT void JNICALL N(JServer_Exit)(JNIEnv *e, jclass k, jint code) {
	exit(code);
}

JNIEXPORT jint JNICALL N(JServer_event_1wait)(JNIEnv *e, jclass k, jbyteArray ev) {
	return callEvent(e, "eventWait", ev);
}

JNIEXPORT jint JNICALL N(JServer_event_1req_1set)(JNIEnv *e, jclass k, jbyteArray ev) {
	return callEvent(e, "eventReqSet", ev);
}

/* On LINUX64 the server takes the event id from the frame; the event object is the id itself. */
JNIEXPORT jbyteArray JNICALL N(JServer_UDFOpenIPC)(JNIEnv *e, jclass k, jbyteArray ev, jstring file) {
	return ev;
}

JNIEXPORT jint JNICALL N(JServer_UDFDelIPC)(JNIEnv *e, jclass k, jbyteArray ev) {
	return 0;
}

JNIEXPORT jobject JNICALL N(FNCcall_wrapper_1FNC_1function)(JNIEnv *e, jobject self, jbyteArray req) {
	jclass c = nodeClass(e);
	if (c == NULL) return NULL;
	jmethodID m = (*e)->GetStaticMethodID(e, c, "fnc", "([B)Ljava/lang/Object;");
	if (m == NULL) return NULL;
	return (*e)->CallStaticObjectMethod(e, c, m, req);
}
