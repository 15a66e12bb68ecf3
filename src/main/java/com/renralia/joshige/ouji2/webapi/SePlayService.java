/*
 * Plays a sound effect on request. The constructor has the base class read the audio parameters.
 * run then either reports PARAM_ERROR, or configures the shared SePlayer, starts playback and
 * reports completion.
 */
package com.renralia.joshige.ouji2.webapi;

import com.renralia.joshige.ouji2.bgm.SePlayer;
import com.renralia.joshige.ouji2.delegate.ServiceControlDelegate;

public class SePlayService extends BaseAudioService {

	public SePlayService(WebDTO target, ServiceControlDelegate serviceControlListener) throws Exception {
		super(target, serviceControlListener);
		super.setBaseAudioParams(target);
	}

	@Override
	public void run() {

		// An empty audio name is rejected on its own, before the general isParamError flag is
		// checked, and the early return keeps the player untouched.
		if (audioName.equals("")) {
			onError(WebApiStatus.PARAM_ERROR);
			return;
		}

		if(isParamError){
			onError(WebApiStatus.PARAM_ERROR);
		}else{
			// Play status and volume are pushed to the player first so that the sound started next
			// uses them.
			SePlayer.getInstance().setSoundPlayStatus(isStopPlayingSound);
			SePlayer.getInstance().rewriteVolume(volume);
			SePlayer.getInstance().startPlay(audioName);
			onCompleted();
		}
    }
	
}
