/*
 * Stand-in for the device's EGL driver in the test runs (the platform's EGLContext needs the
 * device's native EGL library). With EGL10 beside it, it comes before the platform's classes on
 * the test class path and hands out one display with one configuration, whose largest pbuffer is
 * MAX_TEXTURE pixels wide.
 */
package javax.microedition.khronos.egl;

import javax.microedition.khronos.opengles.GL;

public abstract class EGLContext {
    public static final int MAX_TEXTURE = 4096;

    public static EGL getEGL() {
        // The display is null, configs stay unfilled while one is counted, and other attributes
        // read 0.
        return new EGL10() {
            public EGLDisplay eglGetDisplay(Object nativeDisplay) {
                return null;
            }

            public boolean eglInitialize(EGLDisplay display, int[] majorMinor) {
                majorMinor[0] = 1;
                majorMinor[1] = 0;
                return true;
            }

            public boolean eglGetConfigs(EGLDisplay display, EGLConfig[] configs, int configSize, int[] numConfig) {
                numConfig[0] = 1;
                return true;
            }

            public boolean eglGetConfigAttrib(EGLDisplay display, EGLConfig config, int attribute, int[] value) {
                value[0] = attribute == EGL_MAX_PBUFFER_WIDTH ? MAX_TEXTURE : 0;
                return true;
            }

            public boolean eglTerminate(EGLDisplay display) {
                return true;
            }
        };
    }

    public abstract GL getGL();
}
