/*
 * Stand-in for OpenGL ES 1 (GL10 and GL11), the renderer that a device would give: it answers
 * what the code asks (texture names, no errors) and records each draw with the texture bound,
 * the projection in force and the colour.
 */
package com.pelrorix.stubs;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

import javax.microedition.khronos.opengles.GL;
import javax.microedition.khronos.opengles.GL10;
import javax.microedition.khronos.opengles.GL11;

public class GLStub implements InvocationHandler {

    public static class Draw {
        public final int mode;
        public final int count;
        /** The texture bound, 0 when texturing is off. */
        public final int texture;
        public final boolean ortho;
        public final float[] color;

        Draw(int mode, int count, int texture, boolean ortho, float[] color) {
            this.mode = mode;
            this.count = count;
            this.texture = texture;
            this.ortho = ortho;
            this.color = color;
        }

        @Override
        public String toString() {
            return (mode == GL10.GL_TRIANGLE_FAN ? "fan" : "strip") + " of " + count
                    + (texture != 0 ? " with texture " + texture : "") + (ortho ? " (screen)" : " (world)");
        }
    }

    public final GL10 gl = (GL10) Proxy.newProxyInstance(GL.class.getClassLoader(),
            new Class<?>[] { GL.class, GL10.class, GL11.class }, this);
    public final List<Draw> draws = new ArrayList<Draw>();
    public final List<Integer> deleted = new ArrayList<Integer>();
    /** The last matrix loaded, as GL reads it. */
    public final float[] loadedMatrix = new float[16];
    private int mNextName = 1;
    private int mBound;
    private boolean mTextures;
    private boolean mOrtho;
    private float[] mColor = { 1, 1, 1, 1 };

    @Override
    public Object invoke(Object proxy, Method method, Object[] args) {
        switch (method.getName()) {
            case "glGenTextures":
                for (int i = 0; i < (Integer) args[0]; ++i) {
                    ((int[]) args[1])[(Integer) args[2] + i] = mNextName++;
                }
                break;
            case "glBindTexture":
                mBound = (Integer) args[1];
                break;
            case "glDeleteTextures":
                for (int i = 0; i < (Integer) args[0]; ++i) {
                    deleted.add(((int[]) args[1])[(Integer) args[2] + i]);
                }
                break;
            case "glEnable":
            case "glDisable":
                if ((Integer) args[0] == GL10.GL_TEXTURE_2D) {
                    mTextures = method.getName().equals("glEnable");
                }
                break;
            case "glOrthof":
            case "glFrustumf":
                // Only records which of the two was called last; unlike GL, which multiplies the
                // new projection onto the current matrix, the stub changes no matrix.
                mOrtho = method.getName().equals("glOrthof");
                break;
            case "glColor4f":
                mColor = new float[] { (Float) args[0], (Float) args[1], (Float) args[2], (Float) args[3] };
                break;
            case "glLoadMatrixf":
                System.arraycopy((float[]) args[0], (Integer) args[1], loadedMatrix, 0, 16);
                break;
            case "glDrawArrays":
                draws.add(new Draw((Integer) args[0], (Integer) args[2], mTextures ? mBound : 0, mOrtho, mColor));
                break;
            case "hashCode":
                return System.identityHashCode(proxy);
            case "equals":
                return proxy == args[0];
            case "toString":
                return "GLStub";
            default:
        }
        Class<?> type = method.getReturnType();
        // Every call not handled above is ignored and returns 0, false or null, so glGetIntegerv
        // fills nothing and GL11's glIsEnabled answers false, unlike a real GL, which reports its
        // state.
        return type == int.class ? Integer.valueOf(0) : type == boolean.class ? Boolean.FALSE : null;
    }
}
