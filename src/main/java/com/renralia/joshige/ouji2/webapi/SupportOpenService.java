/*
 * Toggles the menu popup held in static fields of WebviewActivity. A visible popup is closed
 * through the activity's menupopClose. A hidden one is made visible and animated in with the
 * shared inAnimation. Completion is reported either way.
 */
package com.renralia.joshige.ouji2.webapi;

import android.view.View;

import com.renralia.joshige.ouji2.WebviewActivity;
import com.renralia.joshige.ouji2.delegate.ServiceControlDelegate;

public class SupportOpenService extends BaseService {

	public SupportOpenService( WebDTO target, ServiceControlDelegate serviceControlListener) throws Exception {
		super(target, serviceControlListener);
	}
	
	@Override
	public void run() {
        WebviewActivity wv = WebviewActivity.getInstance();
        if ( WebviewActivity.menupopupLayout.getVisibility() == View.VISIBLE ) {
            wv.menupopClose();
        } else {
            // ポップアップ生成
            WebviewActivity.menupopupLayout.setVisibility(View.VISIBLE);
            WebviewActivity.menupopupLayout.startAnimation( WebviewActivity.inAnimation );
        }
    
        
		onCompleted();
 	}
	
}
