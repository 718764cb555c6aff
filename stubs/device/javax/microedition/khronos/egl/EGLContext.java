package javax.microedition.khronos.egl;

import java.lang.reflect.Proxy;

import javax.microedition.khronos.opengles.GL;

/**
 * Device stand-in for the phone's EGL: replaces android-all's EGLContext, whose EGL (gles_jni's
 * EGLImpl) calls native code the JVM does not have. Loaded outside Robolectric's sandbox, so it is
 * placed ahead of android-all on the test classpath. Its EGL answers as a GLES2 device with one
 * config (RGBA8888, depth 16); libGDX only asks it in AndroidGraphics.
 */
public abstract class EGLContext {

	private static final EGL EGL_INSTANCE = (EGL) Proxy.newProxyInstance(EGLContext.class.getClassLoader(),
		new Class<?>[] {EGL10.class}, (proxy, method, args) -> {
			switch (method.getName()) {
			case "eglChooseConfig":
				if (args[2] != null) ((EGLConfig[]) args[2])[0] = new EGLConfig() {};
				((int[]) args[4])[0] = 1;
				return true;
			case "eglGetConfigAttrib":
				int attribute = (Integer) args[2];
				((int[]) args[3])[0] = attribute == EGL10.EGL_DEPTH_SIZE ? 16
					: attribute == EGL10.EGL_RED_SIZE || attribute == EGL10.EGL_GREEN_SIZE
						|| attribute == EGL10.EGL_BLUE_SIZE || attribute == EGL10.EGL_ALPHA_SIZE ? 8 : 0;
				return true;
			case "eglGetDisplay":
				return new EGLDisplay() {};
			case "eglGetCurrentContext":
				return new com.google.android.gles_jni.EGLContextImpl(1);
			case "eglGetError":
				return EGL10.EGL_SUCCESS;
			case "hashCode":
				return System.identityHashCode(proxy);
			case "equals":
				return proxy == args[0];
			default:
				return method.getReturnType() == boolean.class ? Boolean.TRUE : null;
			}
		});

	public static EGL getEGL() {
		return EGL_INSTANCE;
	}

	public abstract GL getGL();
}
