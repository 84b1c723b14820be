/*
 * libBitmapBuffer: NdkBitmapBuffer's core screen buffer, in C memory. Each NdkBitmapBuffer has
 * its own: a 66-byte BMP header (PREFIX) followed by the bottom-up RGB565 rows of the keyframe's
 * size. Screen patches replace it in 1 KiB blocks counted from the end of the header, as the
 * buffer map marks them (0x00: replaced, 0xFF: kept). One lock keeps the decoder's calls apart
 * from clearBuffer on the viewer's thread.
 */
#include <jni.h>
#include <pthread.h>
#include <stdlib.h>
#include <string.h>

#define PREFIX 0x42
#define BLOCK 1024

typedef struct Buffer
{
	jweak owner;
	unsigned char *core;
	int length;
	int width;
	int height;
	struct Buffer *next;
} Buffer;

static Buffer *buffers;
static pthread_mutex_t lock = PTHREAD_MUTEX_INITIALIZER;

/* The buffer of this NdkBitmapBuffer, or NULL; called with the lock held. */
static Buffer *find(JNIEnv *env, jobject self)
{
	Buffer *b;
	for (b = buffers; b != NULL; b = b->next)
		if ((*env)->IsSameObject(env, b->owner, self))
			return b;
	return NULL;
}

JNIEXPORT jint JNICALL Java_com_gallaVik_NdkBitmapBuffer_createBuffer(JNIEnv *env, jobject self, jint bufferSize,
		jint bufferWidth, jint bufferHeight)
{
	pthread_mutex_lock(&lock);
	Buffer *b = find(env, self);
	if (b == NULL)
	{
		b = calloc(1, sizeof(Buffer));
		b->owner = (*env)->NewWeakGlobalRef(env, self);
		b->next = buffers;
		buffers = b;
	}
	free(b->core);
	b->core = calloc((size_t) bufferSize + PREFIX, 1);
	b->length = b->core == NULL ? 0 : bufferSize + PREFIX;
	b->width = bufferWidth;
	b->height = bufferHeight;
	jint result = b->core == NULL ? -1 : 0;
	pthread_mutex_unlock(&lock);
	return result;
}

JNIEXPORT jint JNICALL Java_com_gallaVik_NdkBitmapBuffer_clearBuffer(JNIEnv *env, jobject self)
{
	pthread_mutex_lock(&lock);
	Buffer **link = &buffers;
	while (*link != NULL && !(*env)->IsSameObject(env, (*link)->owner, self))
		link = &(*link)->next;
	Buffer *b = *link;
	if (b != NULL)
	{
		*link = b->next;
		(*env)->DeleteWeakGlobalRef(env, b->owner);
		free(b->core);
		free(b);
	}
	pthread_mutex_unlock(&lock);
	return 0;
}

JNIEXPORT jint JNICALL Java_com_gallaVik_NdkBitmapBuffer_append(JNIEnv *env, jobject self, jbyteArray buffer,
		jint screenBufferSize, jint offset, jint size)
{
	jint result = -1;
	pthread_mutex_lock(&lock);
	Buffer *b = find(env, self);
	if (b != NULL && b->core != NULL && offset >= 0 && (long) offset + size <= b->length)
	{
		(*env)->GetByteArrayRegion(env, buffer, screenBufferSize, size, (jbyte *) b->core + offset);
		result = size;
	}
	pthread_mutex_unlock(&lock);
	return result;
}

/* Replaces each block the map marks with the next 1 KiB of data from offset. */
JNIEXPORT jint JNICALL Java_com_gallaVik_NdkBitmapBuffer_patchTheMap(JNIEnv *env, jobject self,
		jbyteArray bufferMap_buffer, jbyteArray data, jint offset, jint patch_size)
{
	jint read = -1;
	pthread_mutex_lock(&lock);
	Buffer *b = find(env, self);
	if (b != NULL && b->core != NULL)
	{
		jsize count = (*env)->GetArrayLength(env, bufferMap_buffer);
		jbyte *map = (*env)->GetByteArrayElements(env, bufferMap_buffer, NULL);
		read = 0;
		for (jsize i = 0; i < count && read + BLOCK <= patch_size; i++)
		{
			if (map[i] != 0)
				continue;
			if (PREFIX + (long) i * BLOCK + BLOCK > b->length)
				break;
			(*env)->GetByteArrayRegion(env, data, offset + read, BLOCK, (jbyte *) b->core + PREFIX + i * BLOCK);
			if ((*env)->ExceptionCheck(env))
				break;
			read += BLOCK;
		}
		(*env)->ReleaseByteArrayElements(env, bufferMap_buffer, map, JNI_ABORT);
	}
	pthread_mutex_unlock(&lock);
	return read;
}

/*
 * Copies the resource's part of the picture, its top rows, still bottom-up (the screen matrix
 * draws the bitmap flipped), into the Bitmap through Bitmap.copyPixelsFromBuffer.
 */
JNIEXPORT jint JNICALL Java_com_gallaVik_NdkBitmapBuffer_getPartialBitmap(JNIEnv *env, jobject self, jobject bitmap,
		jint width, jint height)
{
	if (bitmap == NULL)
		return -1;
	jclass cls = (*env)->GetObjectClass(env, bitmap);
	if ((*env)->CallBooleanMethod(env, bitmap, (*env)->GetMethodID(env, cls, "isRecycled", "()Z")))
		return -1;
	jint bitmapWidth = (*env)->CallIntMethod(env, bitmap, (*env)->GetMethodID(env, cls, "getWidth", "()I"));
	jint bitmapHeight = (*env)->CallIntMethod(env, bitmap, (*env)->GetMethodID(env, cls, "getHeight", "()I"));
	jmethodID copy = (*env)->GetMethodID(env, cls, "copyPixelsFromBuffer", "(Ljava/nio/Buffer;)V");

	jint result = -1;
	pthread_mutex_lock(&lock);
	Buffer *b = find(env, self);
	if (b != NULL && b->core != NULL)
	{
		int w = width < b->width ? width : b->width;
		int h = height < b->height ? height : b->height;
		size_t length = (size_t) bitmapWidth * bitmapHeight * 2;
		unsigned char *pixels = calloc(length, 1);
		if (pixels != NULL)
		{
			int rowBytes = (w < bitmapWidth ? w : bitmapWidth) * 2;
			for (int y = 0; y < h && y < bitmapHeight; y++)
				memcpy(pixels + (size_t) y * bitmapWidth * 2,
						b->core + PREFIX + (size_t) (b->height - h + y) * b->width * 2, rowBytes);
			jobject direct = (*env)->NewDirectByteBuffer(env, pixels, (jlong) length);
			(*env)->CallVoidMethod(env, bitmap, copy, direct);
			(*env)->DeleteLocalRef(env, direct);
			free(pixels);
			result = 0;
		}
	}
	pthread_mutex_unlock(&lock);
	return result;
}
