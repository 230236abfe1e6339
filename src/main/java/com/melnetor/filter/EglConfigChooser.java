/*
 * Picks an EGL frame-buffer configuration for a GLSurfaceView: EGL is asked for ES2,
 * window-renderable configs matching a fixed attribute list, and the config that meets the
 * requested minimum color, depth and stencil sizes with the smallest sizes is kept. chooseConfig
 * first queries only the count, then fills an array of that size and hands it to selectBestConfig,
 * which reads each attribute through getConfigAttrib. The single-slot attribValue buffer is reused
 * by every read, so concurrent calls on one instance would overwrite each other's values.
 */
package com.melnetor.filter;

import android.opengl.GLSurfaceView;
import android.util.Log;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLDisplay;

/**
 * 用于选择GLSurfaceView的Surface
 */
public class EglConfigChooser implements GLSurfaceView.EGLConfigChooser {
	/**
	 * 默认surface的配置
	 */
    private static int[] configAttribs = new int[] {
        EGL10.EGL_RENDERABLE_TYPE, 4,	// EGL_OPENGL_ES2_BIT
        EGL10.EGL_SURFACE_TYPE, EGL10.EGL_WINDOW_BIT,
        EGL10.EGL_TRANSPARENT_TYPE, EGL10.EGL_NONE,
        EGL10.EGL_NONE
    };

    /**
     * 需要设置的颜色值，红色、绿色等不需要设置，但是和深度值一样，需要指定一个初始值
     */
    protected int redSize;
    protected int greenSize;
    protected int blueSize;
    protected int alphaSize;
    /**
     * 设置的深度（Z）值，和设置颜色值一样，需要指定一个初始值
     */
    protected int depthSize;
    /**
     * 设置模板缓存，和设置颜色值一样，需要指定一个初始值
     */
    protected int stencilSize;

    /**
     * 读取属性值用的缓存
     */
    private int[] attribValue = new int[1];

    /**
     * @param r 指定期望的帧数据（相当于Layout）中的最小红色数据位数。
     * @param g 同上
     * @param b 同上
     * @param a 指定期望的帧数据（相当于Layout）中的透明alpha数据位数。
     * @param d 指定与surface相连的深度缓存区域的最小数据位数
     * @param s 指定模板（stencil）需要的最小数据位数
     */
    public EglConfigChooser(int r, int g, int b, int a, int d, int s) {
        // Each value is a minimum compared with >= in selectBestConfig, so 0 accepts any size for
        // that channel or buffer.
        redSize = r;
        greenSize = g;
        blueSize = b;
        alphaSize = a;
        depthSize = d;
        stencilSize = s;
    }

    /** 调用chooseConfig函数获取配置信息
     * egl：创建surface需要的GLES和Android之间的接口
     * display：在一个窗口系统中作为纹理使用的一个Surface缓冲集合
     */
    @Override
    public EGLConfig chooseConfig(EGL10 egl, EGLDisplay display) {

    	EGLConfig[] configs = null;
        int[] numConfigs = new int[1];
        // A null array with size 0 makes EGL only report how many configs match, into
        // numConfigs[0].
        egl.eglChooseConfig(display, configAttribs, configs, 0, numConfigs);
        
        int numConfigCount = numConfigs[0];
        Log.i("ConfigChooser", numConfigCount + " configurations available");

        // Conigs计数大于0，需要使用用eglChooseConfig选择函数
        if (numConfigCount > 0) {
            configs = new EGLConfig[numConfigCount];
            // The second call fills the array sized from that count.
            egl.eglChooseConfig(display, configAttribs, configs, numConfigCount, numConfigs);
            EGLConfig config = selectBestConfig( egl, display, configs);
            // Null here means configs exist but none meets the minimums; that case throws, while a
            // zero count returns null.
            if ( null == config) {
                // Nothing supports that configuration.  Bail.
                throw new RuntimeException("Could not find a matching configuration out of "
                    + configs.length + " available.");
            }
            return config;
        } else {
            // Nothing supports that configuration.
            return null;
        }
    }

    /**
     * 获取最佳Config：满足最小值要求且各项位数最小的配置
     */
    public EGLConfig selectBestConfig(EGL10 egl, EGLDisplay display, EGLConfig[] configs)
    {
        EGLConfig config = null;
        // Starting every best size at MAX_VALUE lets the first config that meets the minimums
        // always be accepted.
        int bestR = Integer.MAX_VALUE;
        int bestG = Integer.MAX_VALUE;
        int bestB = Integer.MAX_VALUE;
        int bestA = Integer.MAX_VALUE;
        int bestD = Integer.MAX_VALUE;
        int bestS = Integer.MAX_VALUE;

        for ( EGLConfig rConfig : configs) {
            int r = getConfigAttrib( egl, display, rConfig, EGL10.EGL_RED_SIZE, 0);
            int g = getConfigAttrib( egl, display, rConfig, EGL10.EGL_GREEN_SIZE, 0);
            int b = getConfigAttrib( egl, display, rConfig, EGL10.EGL_BLUE_SIZE, 0);
            int a = getConfigAttrib( egl, display, rConfig, EGL10.EGL_ALPHA_SIZE, 0);
            int d = getConfigAttrib( egl, display, rConfig, EGL10.EGL_DEPTH_SIZE, 0);
            int s = getConfigAttrib( egl, display, rConfig, EGL10.EGL_STENCIL_SIZE, 0);
            if ((d >= depthSize) && (s >= stencilSize)) {
                if ((r >= redSize) && (g >= greenSize)
                    && (b >= blueSize) && (a >= alphaSize))
                {
                    // A candidate replaces the current best only if all six of its sizes are no
                    // larger than the best so far, so a config smaller in some channels but larger
                    // in another is skipped and the result depends on config order. Example with
                    // minimums 5,6,5,0,16,0: best R8 G8 B8 A8 D16 S0 is kept over R5 G6 B5 A0 D24
                    // S0 because 24 > 16.
                    if ((b <= bestB) && (g <= bestG) && (r <= bestR)
                        && (a <= bestA) && (d <= bestD) && (s <= bestS)) {
                            bestR = r;
                            bestG = g;
                            bestB = b;
                            bestA = a;
                            bestD = d;
                            bestS = s;
                            config = rConfig;
                        }
                }
            }
        }
        return config;
    }

    /**
     * 获取配置属性值
     */
    private int getConfigAttrib(EGL10 egl, EGLDisplay display, EGLConfig config,
        int attribute, int defaultValue) {

        // A failed query returns defaultValue, 0 from every caller here, so that config passes a
        // check only where the minimum is 0.
        if ( egl.eglGetConfigAttrib(display, config, attribute, attribValue)) {
            return attribValue[0];
        }
        return defaultValue;
    }
}
