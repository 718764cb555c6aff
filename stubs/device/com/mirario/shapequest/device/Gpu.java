package com.mirario.shapequest.device;

import java.lang.reflect.Proxy;
import java.nio.IntBuffer;
import java.util.concurrent.atomic.AtomicInteger;

import com.badlogic.gdx.graphics.GL20;

/**
 * Device stand-in for the phone's GPU driver: one object that is libGDX's GL20 and Android's GL10
 * (the type the renderer callbacks take). It answers as a GLES 2.0 driver does: fresh object ids
 * from glGen and glCreate, shaders compile and programs link with empty logs, queries get sensible
 * limits. Nothing is drawn.
 */
final class Gpu {

	private Gpu() {
	}

	static GL20 create() {
		AtomicInteger ids = new AtomicInteger();
		return (GL20) Proxy.newProxyInstance(GL20.class.getClassLoader(),
			new Class<?>[] {GL20.class, javax.microedition.khronos.opengles.GL10.class}, (proxy, method, args) -> {
				String name = method.getName();
				Class<?> type = method.getReturnType();
				if (name.startsWith("glGen") || name.startsWith("glCreate")) {
					if (type == int.class) return ids.incrementAndGet();
					fill(args, (Integer) args[0], -1, ids);
					return null;
				}
				switch (name) {
				case "glGetShaderiv":
				case "glGetProgramiv":
					int status = (Integer) args[1];
					// Status is 1 whatever the shader source, where a real driver gives 0 for a
					// failed compile or link.
					fill(args, 1, status == GL20.GL_COMPILE_STATUS || status == GL20.GL_LINK_STATUS
						|| status == GL20.GL_VALIDATE_STATUS ? 1 : 0, null);
					return null;
				case "glGetIntegerv":
					int limit = (Integer) args[0];
					fill(args, 1, limit == GL20.GL_MAX_TEXTURE_SIZE ? 4096
						: limit == GL20.GL_MAX_TEXTURE_IMAGE_UNITS || limit == GL20.GL_MAX_VERTEX_ATTRIBS ? 16 : 0, null);
					return null;
				case "glGetString":
					int which = (Integer) args[0];
					return which == GL20.GL_VERSION ? "OpenGL ES 2.0 device stand-in"
						: which == GL20.GL_EXTENSIONS ? "" : "device stand-in";
				case "glCheckFramebufferStatus":
					// Always complete, whatever the attachments, unlike a real driver.
					return GL20.GL_FRAMEBUFFER_COMPLETE;
				case "hashCode":
					return System.identityHashCode(proxy);
				case "equals":
					return proxy == args[0];
				default:
					if (type == String.class) return "";
					if (type == boolean.class) return Boolean.FALSE;
					if (type == int.class) return 0;
					return type == float.class ? (Object) 0f : null;
				}
			});
	}

	/** Writes count values (value, or fresh ids when ids is given) to the IntBuffer or int[] argument. */
	private static void fill(Object[] args, int count, int value, AtomicInteger ids) {
		for (int a = 0; a < args.length; a++) {
			for (int i = 0; i < count; i++) {
				if (args[a] instanceof IntBuffer) {
					IntBuffer out = (IntBuffer) args[a];
					out.put(out.position() + i, ids != null ? ids.incrementAndGet() : value);
				} else if (args[a] instanceof int[]) {
					((int[]) args[a])[(Integer) args[a + 1] + i] = ids != null ? ids.incrementAndGet() : value;
				}
			}
		}
	}
}
