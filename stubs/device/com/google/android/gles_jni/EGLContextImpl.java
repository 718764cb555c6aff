package com.google.android.gles_jni;

import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.opengles.GL;

/**
 * Device stand-in for android-all's EGLContextImpl, whose constructor makes a GLImpl that calls
 * native code the JVM does not have. EGL10's constants make one at class load, outside
 * Robolectric's sandbox, so it is placed ahead of android-all on the test classpath.
 */
public class EGLContextImpl extends EGLContext {

	long mEGLContext;

	public EGLContextImpl(long context) {
		mEGLContext = context;
	}

	@Override
	public GL getGL() {
		// Null here; Android's returns its GLImpl.
		return null;
	}
}
