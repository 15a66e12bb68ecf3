/*
 * Plays a video the page requests. A non-empty "path" plays with a loading spinner; otherwise
 * "type" selects a bundled resource through MovieType. Invalid input returns PARAM_ERROR at once.
 * A started playback answers the page only when onCompletedPlayMovie is called, which is why the
 * service registers itself with WebviewActivity before starting.
 */
package com.renralia.joshige.ouji2.webapi;

import com.renralia.joshige.ouji2.WebviewActivity;
import com.renralia.joshige.ouji2.delegate.ServiceControlDelegate;
import com.renralia.joshige.ouji2.movie.PlayMovieManager;
import com.renralia.joshige.ouji2.util.MovieType;

import org.json.JSONObject;

/**
 * 動画再生Service.
 * パラメータ"type"(MovieType)のアプリ内動画、または"path"の動画を再生し、
 * 再生完了時(MoviePlayerActivityからonCompletedPlayMovie)にページへ返却する。
 */
public class MoviePlayService extends BaseService {

	public MoviePlayService(WebDTO webDTO, ServiceControlDelegate serviceControlListener) throws Exception {
		super(webDTO, serviceControlListener);
	}

	@Override
	public void run() {
		JSONObject params = webDTO.getParams();
		boolean visibleController = params.optBoolean("visibleController", false);
		String path = params.optString("path", "");
		int type = params.optInt("type", 0);

		// A path takes precedence, so type is validated only when path is empty. With no path and
		// no type, the default 0 fails unless MovieType accepts 0 and maps it to a non-zero
		// resource id.
		if (path.equals("") && (!MovieType.checkMovieType(type) || MovieType.getMovieResourceId(type) == 0)) {
			onError(WebApiStatus.PARAM_ERROR);
			return;
		}

		// 再生完了時に返却できるよう登録する
		WebviewActivity.getInstance().setMoviePlayServiceInstance(this);
		PlayMovieManager movieManager = new PlayMovieManager(WebviewActivity.getInstance(), false);
		if (path.equals("")) {
			movieManager.playMovie(MovieType.getMovieResourceId(type), visibleController);
		} else {
			// ネットワーク上の動画は読込中ダイアログを表示する
			movieManager.playMoviewWithSpinner(path, visibleController);
		}
	}

	/**
	 * 動画再生完了時の処理.
	 */
	public void onCompletedPlayMovie() {
		onCompleted();
	}
}
