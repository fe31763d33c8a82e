/*
 * Drives a native preview renderer from a GL2ViewBase through an int state that onDrawFrame acts
 * on. 1 runs base init, 2 lays out the viewport and sizes the renderer, 3 reinitialises, 4 resets,
 * and 5 renders frames. Size, aspect and layout changes drop the state back to 2 through
 * updateRenderMode. Native code calls postEventFromNative to request renders, reinit or reset, to
 * forward info events, and to create ExSurfaceTexture instances, which are tracked until the view
 * is destroyed. The viewport Rect doubles as the lock for state changes made off the GL thread.
 * Info events go through a Handler to the OnInfoListener.
 */
package com.rd.xpk.editor;

import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Rect;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.rd.vecore.graphics.Canvas;
import com.rd.xpk.editor.modal.BaseModal;
import com.rd.xpk.editor.utils.LogUtils;
import com.rd.xpk.view.GL2ViewBase;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * 基于GL2ViewBase 的预览渲染器
 */
public final class SurfaceRenderer implements GL2ViewBase.Renderer {
	public static final int RENDERER_INFO_FPS = 1;
	/**
	 * Sent once as arg1 of message 6 after the first native frame is rendered, and again after
	 * resetFirstFrame.
	 */
	public static final int RENDERER_INFO_FIRST_FRAME = 2;
	/**
	 * 0 until onSurfaceCreated. onDrawFrame handles 1 to 5, and 5 is the steady rendering state.
	 */
	public int state = 0;
	public GL2ViewBase glView;
	// 本地对象
	public long m_lNativeContext;
	// 消息handler
	public RendererHandler handler;
	// 已创建的纹理
	public ArrayList<ExSurfaceTexture> surfaces;
	// 视窗大小
	public int viewWidth = 0;
	public int viewHeight = 0;
	// 显示长宽比
	public float aspectRatio = 0;
	// 显示模式
	public int layoutMode = FIT;
	// 实际Texture实际渲染大小
	public final Rect viewport = new Rect();
	// 等待render画布状态[pending]
	public boolean pendingInit;

	/**
	 * 渲染配置回调
	 **/
	public interface StateListener {
		/**
		 * 初始化之前回调
		 * 
		 * @param renderer
		 *            SurfaceRenderer
		 */
		public void onInitializing(SurfaceRenderer renderer, int width, int height);

		/**
		 * 初始化完成
		 * 
		 * @param renderer
		 *            SurfaceRenderer
		 */
		public void onInitialized(SurfaceRenderer renderer);

		/**
		 * Renderer开始绘制前回调，返回true时不会进行渲染
		 * 
		 * @param renderer
		 *            SurfaceRenderer
		 */
		public boolean onDrawFrameBegin(SurfaceRenderer renderer);

		/**
		 * Renderer完成绘制后回调
		 * 
		 * @param renderer
		 *            SurfaceRenderer
		 */
		public void onDrawFrameEnd(SurfaceRenderer renderer);

		/**
		 * 清理
		 * 
		 * @param renderer
		 *            SurfaceRenderer
		 */
		public void onDestroyed(SurfaceRenderer renderer);

	}

	public StateListener stateListener;

	public void setStateListener(StateListener stateListener) {
		this.stateListener = stateListener;
	}

	// ====Info=======
	public OnInfoListener infoListener;

	/**
	 * 回调事件
	 */
	public interface OnInfoListener {
		public void onInfo(SurfaceRenderer renderer, int what, int arg1, Object obj);
	}

	/**
	 * Upper bound on the longer side of the size that initRenderer passes to native code.
	 */
	public int maxSize;

	/**
	 * 设置渲染的最大值
	 */
	public SurfaceRenderer setMaxWH(int width) {
		// The base is 960 on API 21+ screens wider than 720 px, otherwise 640. It is raised to
		// width if width is larger, then capped at the longer screen side. On a 1080x2340 screen,
		// width 0 gives min(2340, 960) = 960 and width 3000 gives min(2340, 3000) = 2340.
		if (Resources.getSystem().getDisplayMetrics().widthPixels > 720
				&& Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			maxSize = 960;
		} else {
			maxSize = 640;
		}

		// 最大不得高于屏幕
		maxSize = Math.min(Math.max(Resources.getSystem().getDisplayMetrics().widthPixels, Resources
				.getSystem().getDisplayMetrics().heightPixels), Math.max(width, maxSize));

		return this;
	}

	// =========end=====

	public static class RendererHandler extends Handler {
		/**
		 * Weak, so queued messages do not keep the renderer alive; messages that arrive after it
		 * is collected are logged and dropped.
		 */
		public WeakReference<SurfaceRenderer> renderer;

		public RendererHandler(SurfaceRenderer renderer, Looper looper) {
			super(looper);
			this.renderer = new WeakReference<SurfaceRenderer>(renderer);
		}

		@Override
		public void handleMessage(Message msg) {
			boolean bError = false;
			if (renderer == null || renderer.get() == null) {
				bError = true;
			} else {
				bError = false;
			}
			SurfaceRenderer r = renderer != null ? renderer.get() : null;
			if (bError) {
				LogUtils.w("Renderer", "Renderer went away with unhandled events");
				return;
			}
			// Only message 6 is handled. Its arg1 becomes onInfo's what and its arg2 becomes
			// onInfo's arg1.
			if (msg.what == 6 && r.infoListener != null) {
				r.infoListener.onInfo(r, msg.arg1, msg.arg2, null);
			}
		}
	}

	/**
	 * FIT sizes the viewport with getClipSrcRect and FILL with getClipDstRect. Any other mode uses
	 * the whole view.
	 */
	private static final int FIT = 1;
	private static final int FILL = 2;
	/**
	 * Clears every frame and is sent to native code as a type 3 init.
	 */
	public int backgroundColor = Color.BLACK;

	/**
	 * The handler and native setup are created here, so info events run on this thread's looper,
	 * or on the main looper if this thread has none.
	 */
	public SurfaceRenderer(GL2ViewBase view) {
		glView = view;
		initHandler();
		setMaxWH(0);
	}

	private void requestRender() {
		glView.requestRender();
	}

	public static native void native_init();

	private native void native_setup(Object wrReference);

	private native void native_release();

	private native void native_finalize();

	private native void native_initRenderer(int type, int arg1, int arg2);

	private native void native_viewDestroyed();

	private native void native_reset();

	private native void native_renderFrame();

	/**
	 * Readies the list of textures the engine asks for on this display.
	 */
	public void initSurfaces() {
		if (surfaces == null) {
			surfaces = new ArrayList<ExSurfaceTexture>();
		}
	}

	private void releaseSurfaces() {
		if (surfaces != null) {
			for (ExSurfaceTexture m : surfaces) {
				m.release();
			}
			surfaces.clear();
			surfaces = null;
		}
	}

	/**
	 * A null handler means info messages are not posted; both senders check for null.
	 */
	private void initHandler() {
		Looper looper;
		if ((looper = Looper.myLooper()) != null) {
			handler = new RendererHandler(this, looper);
		} else if ((looper = Looper.getMainLooper()) != null) {
			handler = new RendererHandler(this, looper);
		} else {
			handler = null;
		}
		native_setup(new WeakReference<SurfaceRenderer>(this));
	}

	/**
	 * Runs the static native init of Canvas, this class and ExSurfaceTexture.
	 */
	public static void initializeNative() {
		Canvas.nativeInit();
		SurfaceRenderer.native_init();
		ExSurfaceTexture.native_init();		
	}

	/**
	 * Makes the next rendered frame report RENDERER_INFO_FIRST_FRAME again.
	 */
	public void resetFirstFrame() {
		firstFrameSent = false;
	}

	@Override
	public void finalize() throws Throwable {
		try {
			if (m_lNativeContext != 0)
				native_finalize();
			if (handler != null) {
				handler.removeCallbacksAndMessages(null);
				handler = null;
			}
			glView = null;
			infoListener = null;
		} finally {
			super.finalize();
		}
	}

	public int getLayoutMode() {
		return layoutMode;
	}

	/**
	 * 清背景
	 */
	private void clearBackground() {
		clearColor(backgroundColor);
	}

	/**
	 * Native event entry point. It returns the new texture for code 2 and null for every other
	 * code.
	 */
	@SuppressWarnings("unused")
	public static Object postEventFromNative(Object weakThiz, final int what, final int arg1, final int arg2,
			Object obj) {
		final SurfaceRenderer renderer = (SurfaceRenderer) ((WeakReference) weakThiz).get();
		if (renderer == null) {
			return null;
		}
		// Texture creation is served before the native-context check, so it works even while
		// m_lNativeContext is 0.
		if (what == 2) {
			return renderer.createTexture(arg1);
		}
		if (renderer.m_lNativeContext == 0) {
			LogUtils.w("Renderer", "Surface renderer went away with unhandled events");
			return null;
		}
		switch (what) {
		case 1:
			// Renders on demand only once state 5 is reached; the earlier states already render
			// continuously.
			if (renderer.state == 5) {
				renderer.requestRender();
			}
			break;

		// 请求重新初始化
		case 3:
			// Locks viewport because onDrawFrame reads and writes state under the same lock.
			synchronized (renderer.viewport) {
				// From state 4 or 5, it drops to 3 and renders continuously so onDrawFrame runs
				// the reinit. Otherwise it only records pendingInit, and case 2 applies it.
				if (renderer.state > 3) {
					renderer.state = 3;
					renderer.glView.setRenderMode(GLSurfaceView.RENDERMODE_CONTINUOUSLY);
				} else {
					renderer.pendingInit = true;
				}
			}
			break;

		// 请求重置
		case 4:
			synchronized (renderer.viewport) {
				if (renderer.state > 4) {
					renderer.state = 4;
				}
				renderer.glView.setRenderMode(GLSurfaceView.RENDERMODE_CONTINUOUSLY);
			}
			break;

		// 转发信息事件
		case 6:
			if (renderer.handler != null)
				renderer.handler.obtainMessage(6, arg1, arg2).sendToTarget();
			break;

		// 在GL线程中初始化
		case 5:			
			// Runs on the GL thread as a type 3 init, which skips size scaling.
			renderer.glView.queueEvent(new Runnable() {
				public void run() {
					renderer.initRenderer(3, arg1, arg2);
				}
			});
			break;
		default:
			LogUtils.e("Renderer", "Unknown message type " + what);
		}
		return null;
	}

	/**
	 * 更新渲染模式
	 */
	private void updateRenderMode() {
		// Drops to state 2 so the next frame recomputes the viewport. A reinit pending in state 3
		// is kept as pendingInit.
		if (state > 2) {
			if (state == 3) {
				pendingInit = true;
			}
			state = 2;
		}
		if (glView != null)
			glView.setRenderMode(GLSurfaceView.RENDERMODE_CONTINUOUSLY);
		else
			throw new IllegalStateException("GL2View is null.");
	}

	@Override
	public void onDrawFrame(GL10 gl) {
		// Clears every frame, including frames where case 2 returns early.
		clearBackground();
		synchronized (viewport) {
			switch (state) {
			case 1:
				// State is set to 2 before the base init (type 0) and the type 3 init with arg1 3
				// and the background colour.
				state = 2;
				initRenderer(0, 0, 0);
				initRenderer(3, 3, backgroundColor);
				break;
			case 2:
				// While the size is unknown or the aspect is not positive (NaN included), the
				// state stays 2 and continuous mode retries each frame.
				if (viewWidth == 0 || viewHeight == 0 || !(aspectRatio > 0)) {
					return;
				}
				switch (layoutMode) {
				case FIT:
					BaseModal.getClipSrcRect(viewWidth, viewHeight, aspectRatio, viewport);
					break;
				case FILL:
					BaseModal.getClipDstRect(aspectRatio, viewWidth, viewHeight, viewport);
					break;
				default:
					viewport.set(0, 0, viewWidth, viewHeight);
				}
				GLES20.glViewport(viewport.left, viewport.top, viewport.width(), viewport.height());
				// The type 1 init gets the viewport size, which initRenderer may scale down to
				// maxSize.
				initRenderer(1, viewport.width(), viewport.height());
				if (pendingInit) {
					initRenderer(2, viewport.width(), viewport.height());
					pendingInit = false;
				}
				state = 5;
				// Continuous mode is kept for one more frame; case 5 then switches to on-demand
				// rendering.
				glView.setRenderMode(GLSurfaceView.RENDERMODE_CONTINUOUSLY);
				break;
			case 3:
				initRenderer(2, viewport.width(), viewport.height());
				pendingInit = false;
				state = 5;
				glView.setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);
				break;
			case 4:
				native_reset();
				state = 5;
				break;
			case 5:
				GLES20.glViewport(viewport.left, viewport.top, viewport.width(), viewport.height());
				glView.setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);
				// When onDrawFrameBegin returns true, the native render, onDrawFrameEnd and the
				// first-frame message are all skipped.
				if (stateListener != null && stateListener.onDrawFrameBegin(this)) {

				} else {
					native_renderFrame();
					if (stateListener != null) {
						stateListener.onDrawFrameEnd(this);
					}
					if (!firstFrameSent) {
						firstFrameSent = true;
						if (handler != null)
							handler.obtainMessage(6, RENDERER_INFO_FIRST_FRAME, 0).sendToTarget();
					}

				}
			}
		}
	}

	@Override
	public void onSurfaceChanged(GL10 gl, int width, int height) {
		if (viewWidth != width || viewHeight != height) {
			viewWidth = width;
			viewHeight = height;
			updateRenderMode();
		}
	}

	@Override
	public void onSurfaceCreated(GL10 gl, EGLConfig config) {
		state = 1;
		glView.setRenderMode(GLSurfaceView.RENDERMODE_CONTINUOUSLY);
		// -1 never equals a real size, so the following onSurfaceChanged always takes its update
		// branch.
		viewWidth = -1;
		viewHeight = -1;
	}

	@Override
	public void onSurfaceDestroyed(GL10 gl) {
		// Textures are released before native_viewDestroyed, and the listener is told last.
		releaseSurfaces();
		native_viewDestroyed();
		if (stateListener != null)
			stateListener.onDestroyed(this);
	}

	public void release() {
		if (m_lNativeContext != 0)
			native_release();
		if (handler != null)
			handler.removeCallbacksAndMessages(null);
		handler = null;
	}

	/**
	 * Makes the next onSurfaceChanged reapply the layout even for the same size.
	 */
	public void resetSize() {
		viewWidth = -1;
		viewHeight = -1;
	}

	/**
	 * An equal ratio changes nothing. A ratio of 0 or less leaves case 2 waiting.
	 */
	public void setAspectRatio(float ratio) {
		synchronized (viewport) {
			if (aspectRatio != ratio) {
				aspectRatio = ratio;
				updateRenderMode();
			}
		}
	}

	public void setBackgrondColor(final int backgroundColor) {
		// The field applies at the next clear. Native code gets the colour later on the GL thread.
		this.backgroundColor = backgroundColor;
		glView.queueEvent(new Runnable() {
			@Override
			public void run() {
				initRenderer(3, 3, SurfaceRenderer.this.backgroundColor);
			}
		});
	}

	public void setLayoutMode(int mode) {
		synchronized (viewport) {
			if (layoutMode != mode) {
				layoutMode = mode;
				updateRenderMode();
			}
		}
	}

	// 设置事件
	public SurfaceRenderer setOnInfoListener(OnInfoListener infoListener) {
		this.infoListener = infoListener;
		return this;
	}

	private void clearColor(int color) {
		GLES20.glColorMask(true, true, true, true);
		// Scales each ARGB channel to 0..1, so 0xFF000000 gives 0, 0, 0, 1. The depth buffer is
		// cleared as well.
		GLES20.glClearColor(Color.red(color) / 255.0f, Color.green(color) / 255.0f, Color.blue(color) / 255.0f,
				Color.alpha(color) / 255.0f);
		GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);
	}

	/**
	 * 初始化Renderer
	 * 
	 * @param type
	 *            0,1 2 3
	 */
	private void initRenderer(int type, int arg1, int arg2) {
		// Runs only for a size (type 3 passes a colour), when both sides are positive and the
		// longer side exceeds maxSize. The longer side becomes maxSize, the ratio is kept, and
		// "+ 1 & ~1" rounds odd values up to even.
		// Example: maxSize 960 and 1920x1080 give 960x540. A square becomes about sqrt(960 * 540)
		// = 720, so 720x720.
		int width = arg1;
		int height = arg2;
		// 此处计算高宽 逻辑
		if (type != 3 && width > 0 && height > 0) {
			int maxSize = Math.max(width, height);
			if (maxSize > this.maxSize) {
				if ((float) width / height == 1) {
					width = (int) Math.floor(Math.pow(this.maxSize * (((int) (this.maxSize / (16f / 9f)) + 1) & ~1),
							0.5f)) + 1 & ~1;
					height = width;
				} else if (width >= height) {
					width = this.maxSize;
					height = (int) (this.maxSize * (float) arg2 / arg1) + 1 & ~1;
				} else {
					// Portrait example: maxSize 960 and 1080x1920 give height 960 and width
					// 960*1080/1920 = 540, so 540x540 after rounding stays 540.
					height = this.maxSize;
					width = (int) (this.maxSize * (float) arg1 / arg2) + 1 & ~1;
				}
			}
		}
		// Only the type 1 init is wrapped by onInitializing and onInitialized, and it receives the
		// scaled size.
		if (type == 1 && stateListener != null) {
			stateListener.onInitializing(this, width, height);
		}
		native_initRenderer(type, width, height);
		if (type == 1 && stateListener != null) {
			stateListener.onInitialized(this);
		}
	}

	private SurfaceTextureProvider createTexture(int texName) {
		// Added to surfaces so that onSurfaceDestroyed releases it.
		ExSurfaceTexture surface = new ExSurfaceTexture(texName);
		initSurfaces();
		surfaces.add(surface);
		return surface;
	}

	public boolean firstFrameSent;
}
