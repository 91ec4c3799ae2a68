// Stand-in (test scope) for the GPU behind android.opengl.GLES20, which cannot be had here.
package xyz.torravia.android.gpu;

import android.opengl.GLES20;

import java.nio.IntBuffer;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stand-in for the GPU behind android.opengl.GLES20 under Robolectric: a device that accepts
 * everything. It reports OpenGL ES 2.0 with no extensions, hands out increasing object ids, reports
 * every shader, program and framebuffer as complete and keeps empty info logs. Nothing is drawn.
 * Calls not listed here return Robolectric's defaults (nothing, 0).
 */
@Implements(GLES20.class)
public class GpuDeviceShadow {

	private static int nextId = 1;

	@Implementation
	protected static String glGetString(int name) {
		if (name == GLES20.GL_VERSION) return "OpenGL ES 2.0 (stand-in)";
		if (name == GLES20.GL_EXTENSIONS) return "";
		return "stand-in";
	}

	private static synchronized void fill(int n, int[] ids, int offset) {
		for (int i = 0; i < n; i++) ids[offset + i] = nextId++;
	}

	private static synchronized void fill(int n, IntBuffer ids) {
		for (int i = 0; i < n; i++) ids.put(ids.position() + i, nextId++);
	}

	private static synchronized int next() {
		return nextId++;
	}

	@Implementation protected static void glGenBuffers(int n, int[] ids, int offset) { fill(n, ids, offset); }
	@Implementation protected static void glGenBuffers(int n, IntBuffer ids) { fill(n, ids); }
	@Implementation protected static void glGenTextures(int n, int[] ids, int offset) { fill(n, ids, offset); }
	@Implementation protected static void glGenTextures(int n, IntBuffer ids) { fill(n, ids); }
	@Implementation protected static void glGenFramebuffers(int n, int[] ids, int offset) { fill(n, ids, offset); }
	@Implementation protected static void glGenFramebuffers(int n, IntBuffer ids) { fill(n, ids); }
	@Implementation protected static void glGenRenderbuffers(int n, int[] ids, int offset) { fill(n, ids, offset); }
	@Implementation protected static void glGenRenderbuffers(int n, IntBuffer ids) { fill(n, ids); }

	@Implementation protected static int glCreateShader(int type) { return next(); }
	@Implementation protected static int glCreateProgram() { return next(); }

	/** Status queries answer GL_TRUE; counts and log lengths answer 0. */
	private static int param(int pname) {
		// Shaders and programs always pass and report zero uniforms and attributes, whatever their
		// source; a real GLES20 driver reports GL_FALSE, a log and actual counts.
		switch (pname) {
			case GLES20.GL_COMPILE_STATUS:
			case GLES20.GL_LINK_STATUS:
			case GLES20.GL_VALIDATE_STATUS:
				return GLES20.GL_TRUE;
			default:
				return 0;
		}
	}

	@Implementation protected static void glGetShaderiv(int shader, int pname, int[] params, int offset) { params[offset] = param(pname); }
	@Implementation protected static void glGetShaderiv(int shader, int pname, IntBuffer params) { params.put(params.position(), param(pname)); }
	@Implementation protected static void glGetProgramiv(int program, int pname, int[] params, int offset) { params[offset] = param(pname); }
	@Implementation protected static void glGetProgramiv(int program, int pname, IntBuffer params) { params.put(params.position(), param(pname)); }

	@Implementation protected static String glGetShaderInfoLog(int shader) { return ""; }
	@Implementation protected static String glGetProgramInfoLog(int program) { return ""; }

	@Implementation protected static int glCheckFramebufferStatus(int target) { return GLES20.GL_FRAMEBUFFER_COMPLETE; }
}
