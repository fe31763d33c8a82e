/*
 * Declares the control calls for an editing engine: adding audio and media sources, registering a
 * custom filter that returns an int ID, reading and setting a noise-suppression level, and
 * starting, pausing and resetting playback.
 */
package com.rd.xpk.editor;

import com.rd.xpk.editor.modal.AudioObject;
import com.rd.xpk.editor.modal.M;
import com.rd.xpk.editor.modal.CustomFilter;

public interface EditorController {


    /**
     * 添加音频
     * 
     */
    boolean addAudioSource(AudioObject a, boolean bSaveAsList);

    /**
     * 注册自定义滤镜
     * 
     * @return 返回滤镜ID
     */
    int registerCustomFilter(CustomFilter filter);
    /**
     * 添加数据源
     * 
     */
    boolean addDataSource(M c);
	/**
     * 获取音轨减噪等级
     */
    int getAudioNsLevel();
    /**
     * 设置音轨减噪等级
     * 
     * @return 返回设置是否成功
     */
    boolean setAudioNsLevel(int level);
	/**
     * 开始
     * 
     */
    void start();

    /**
     * 暂停
     */
    void pause();

    void reset();
}
