/*
 * Asks EGL for the largest pbuffer width across all configs of the default display, then caches it
 * in a static field and returns it. check() runs the query only while the cache is still 0.
 * getGLTextureSize() only reads the cache, so it returns 0 until check() has run.
 */
package com.utility;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;

// GL Texture 크기를 받아오는 유틸
public class CheckMaxGLTextureSize {
    private static int glTextureSize;

    public static int check() {
        // Zero means the value has not been measured yet. If the query itself yields 0, the next
        // call runs the whole query again.
        if (glTextureSize == 0) {
            EGL10 egl = (EGL10)EGLContext.getEGL();
            EGLDisplay display = egl.eglGetDisplay(EGL10.EGL_DEFAULT_DISPLAY);

            int[] version = new int[2];
            egl.eglInitialize(display, version);

            int[] totalConfigurations = new int[1];
            // The first call passes a null list and only fills in the config count, which sizes
            // the array for the second call.
            egl.eglGetConfigs(display, null, 0, totalConfigurations);

            EGLConfig[] configurationsList = new EGLConfig[totalConfigurations[0]];
            egl.eglGetConfigs(
                    display,
                    configurationsList,
                    totalConfigurations[0],
                    totalConfigurations
            );

            int[] textureSize = new int[1];
            int maximumTextureSize = 0;

            for (int i = 0; i < totalConfigurations[0]; i++) {
                // Each config's EGL_MAX_PBUFFER_WIDTH is read, and the loop keeps the largest one.
                egl.eglGetConfigAttrib(
                        display,
                        configurationsList[i],
                        EGL10.EGL_MAX_PBUFFER_WIDTH,
                        textureSize
                );

                if (maximumTextureSize < textureSize[0])
                    maximumTextureSize = textureSize[0];
            }

            // Ends the display connection that eglInitialize opened, after the result has been
            // read.
            egl.eglTerminate(display);
            glTextureSize = maximumTextureSize;
        }
        return glTextureSize;
    }

    public static int getGLTextureSize() {
        return glTextureSize;
    }
}
