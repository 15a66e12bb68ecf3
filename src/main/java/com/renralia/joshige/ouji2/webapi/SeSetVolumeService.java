/*
 * Sets the sound-effect volume from the request's volume parameter, which the constructor reads as
 * a double and narrows to float; run accepts only 0.0 to 1.0 inclusive and stores it on the shared
 * SePlayer.
 */
package com.renralia.joshige.ouji2.webapi;

import com.renralia.joshige.ouji2.bgm.SePlayer;
import com.renralia.joshige.ouji2.delegate.ServiceControlDelegate;

public class SeSetVolumeService extends BaseService {
	private float volume = 1.0f;
	
	public SeSetVolumeService(WebDTO webDTO,
			ServiceControlDelegate serviceControlListener) throws Exception {
		super(webDTO, serviceControlListener);
		setAudioVolume(webDTO);
	}

	@Override
	public void run() {
		// Example: 1.5 or -0.1 gives PARAM_ERROR, while both ends, 0.0 and 1.0, are accepted.
		if(volume < 0.0f || volume > 1.0f){
			//不正な値はエラー
			onError(WebApiStatus.PARAM_ERROR);
		} else {
			SePlayer.getInstance().setVolume(volume);
			onCompleted();
		}
	}

	/**
	 * If volume is missing or not numeric, getDouble throws and construction fails, so run never
	 * sees the 1.0f default.
	 */
	private void setAudioVolume( WebDTO target) throws Exception{
		volume = (float)target.getParams().getDouble("volume");
	}
}
