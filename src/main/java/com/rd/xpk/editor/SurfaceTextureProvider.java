/*
 * Lets callers register a frame-available listener and get the SurfaceTexture; ExSurfaceTexture
 * implements it, and createTexture returns it to native code.
 */
package com.rd.xpk.editor;

import android.graphics.SurfaceTexture;

public interface SurfaceTextureProvider {
	/**
	 * 设置帧可用回调
	 * 
	 * @param listener
	 *            回调
	 */
	void setOnFrameAvailableListener(SurfaceTexture.OnFrameAvailableListener listener);
	/**
	 * 获取surfaceTexture
	 **/
	SurfaceTexture getSurfaceTexture();
}
