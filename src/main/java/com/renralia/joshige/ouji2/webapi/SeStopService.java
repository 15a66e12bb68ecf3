/*
 * Stops sound-effect playback: the base class reads the audio parameters at construction, and run
 * applies the stop flag to the shared SePlayer, stops it and always reports completion.
 */
package com.renralia.joshige.ouji2.webapi;

import com.renralia.joshige.ouji2.bgm.SePlayer;
import com.renralia.joshige.ouji2.delegate.ServiceControlDelegate;

public class SeStopService extends BaseAudioService {

	public SeStopService( WebDTO target, ServiceControlDelegate serviceControlListener) throws Exception {
		super(target, serviceControlListener);
		super.setBaseAudioParams(target);
	}
	
	@Override
	public void run() {
		SePlayer.getInstance().setSoundPlayStatus(isStopPlayingSound);
		SePlayer.getInstance().stopPlay();
		onCompleted();
	}
}
