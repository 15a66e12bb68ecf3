/*
 * Holds audio options for subclasses. setBaseAudioParams parses them from the WebDTO's JSON params
 * and sets isParamError instead of throwing.
 */
package com.renralia.joshige.ouji2.webapi;

import com.renralia.joshige.ouji2.delegate.ServiceControlDelegate;

import org.json.JSONObject;

/**
 * 効果音系Serviceの基底クラス.
 * ページのパラメータ(audioName, isStopPlayingSound, volume)を読み込む。
 */
public abstract class BaseAudioService extends BaseService {
	/** 再生する音声名(rawリソース名) */
	protected String audioName = "";
	/** パラメータ不正 */
	protected boolean isParamError = false;
	/** 再生中の音声を止めてから再生するか */
	protected boolean isStopPlayingSound = false;
	/** 音量(0.0～1.0) */
	protected float volume = 1.0f;

	public BaseAudioService(WebDTO webDTO, ServiceControlDelegate serviceControlListener) {
		super(webDTO, serviceControlListener);
	}

	/**
	 * 音声パラメータを設定する. 型や範囲が不正な場合はisParamErrorを立てる。
	 */
	protected void setBaseAudioParams(WebDTO target) {
		JSONObject params = target.getParams();
		try {
			audioName = params.optString("audioName", "");
			// An absent key means false. A value that is neither a boolean nor a "true"/"false"
			// string throws and sets the error flag.
			isStopPlayingSound = params.has("isStopPlayingSound") && params.getBoolean("isStopPlayingSound");
			if (params.has("volume")) {
				volume = (float) params.getDouble("volume");
			}
			// Checked even when volume was not supplied. The range is inclusive: 0.0 and 1.0 pass,
			// while 1.5 sets the error flag yet is still stored.
			if (volume < 0.0f || volume > 1.0f) {
				isParamError = true;
			}
		} catch (Exception e) {
			isParamError = true;
		}
	}
}
