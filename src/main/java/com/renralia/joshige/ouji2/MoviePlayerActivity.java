/*
 * Full-screen player for one video whose location comes from the movie_path extra, shown in a
 * VideoView over a common background. Intent extras choose whether a media controller and a
 * loading dialog appear and how playback ends: with launch_nonmember set, completion opens
 * AppTopActivity; otherwise it notifies the MoviePlayService held by WebviewActivity and clears
 * that reference. The playback position is saved in onPause and restored in onResume, and the
 * loading dialog is dismissed by whichever of prepare, error or destroy comes first.
 */
package com.renralia.joshige.ouji2;

import android.content.Intent;
import android.graphics.PixelFormat;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.widget.MediaController;
import android.widget.RelativeLayout;
import android.widget.VideoView;

import com.renralia.joshige.ouji2.bgm.BgmPlayer;
import com.renralia.joshige.ouji2.dialog.progress.LoadingProgressDialog;
import com.renralia.joshige.ouji2.webapi.MoviePlayService;

// 動画プレイヤーの起動
public class MoviePlayerActivity extends BaseActivity {
    VideoView video;
    /**
     * Milliseconds from VideoView.getCurrentPosition(); 0 until the first pause, so the first
     * resume seeks to the start.
     */
    private int currentPosition; //動画再生位置
    /**
     * Non-null only while a loading dialog exists; cancelLoadingDialog resets it.
     */
    private LoadingProgressDialog dialog = null;

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // ウィンドウコンテンツを半透明にする
        getWindow().setFormat(PixelFormat.TRANSLUCENT);

        this.setContentView(R.layout.activity_movieplayer);

        // moviePlayer
        RelativeLayout moviePlayer = this.findViewById(R.id.moviePlayer);
        moviePlayer.setBackgroundResource(R.drawable.bg_common);

        // videoView
        video = this.findViewById(R.id.videoView);

        // movie_path must be present, since the string is parsed straight into the Uri handed to
        // the VideoView.
        Intent intent = this.getIntent();

        // 動画ロードパス
        final String moviePath = intent.getStringExtra("movie_path");

        // 動画コントローラ表示有無
        boolean visibleController = intent.getBooleanExtra("visible_controller", false);

        // ローディングダイアログ表示有無
        boolean visibleDialog = intent.getBooleanExtra("visible_dialog", false);

        // 単体で起動したかどうかを判定する
        final boolean launchNonmember = intent.getBooleanExtra("launch_nonmember", false);

        // 動画ロード実行
        Uri uri = Uri.parse(moviePath);
        video.setVideoURI(uri);

        // 動画コントローラ表示
        if (visibleController || getString(R.string.debug_flag).equals("1")) {
            // The controller is also forced on whenever the debug_flag string is 1, whatever
            // visible_controller says.
            video.setMediaController(new MediaController(this));
        }

        if (visibleDialog) {
            // ダイアログ生成
            dialog = new LoadingProgressDialog(this);
            dialog.show();
        }

        // 準備が完了した場合の処理
        video.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                // ダイアログは不要になるので消す
                cancelLoadingDialog();
                // 動画再生
                mp.start();
            }
        });

        // 動画再生完了時の処理
        video.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                // Both branches end in finish. In the member branch the reference is cleared even
                // when it was already null, so a later completion cannot notify the same service
                // twice.
                if (launchNonmember) {
                    Intent intent = new Intent(MoviePlayerActivity.this, AppTopActivity.class);
                    MoviePlayerActivity.this.startActivity(intent);
                } else {
                    final MoviePlayService moviePlayService =
                            WebviewActivity.getInstance().getMoviePlayServiceInstance();
                    if (moviePlayService != null) {
                        moviePlayService.onCompletedPlayMovie();
                    }
                    // 動画再生後にClearする
                    WebviewActivity.getInstance().setMoviePlayServiceInstance(null);
                }
                MoviePlayerActivity.this.finish();
            }
        });

        // 例外発生時の処理
        video.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                // ダイアログは不要になるので消す
                cancelLoadingDialog();
                // 例外時の処理
                if (!launchNonmember) {
                    // 単体で起動した場合は念のためClearしないようにする
                    WebviewActivity.getInstance().setMoviePlayServiceInstance(null);
                }
                // Returning false leaves the error unhandled, so VideoView applies its own default
                // handling; this listener itself does not finish the activity.
                return false;
            }
        });

    }

    @Override
    public void onPause() {
        super.onPause();

        // 動画再生位置の保存
        currentPosition = video.getCurrentPosition();
        video.pause();
    }

    @Override
    public void onResume() {
        // Seek and start run on every resume, including the first with position 0; BGM is paused
        // and WebviewActivity.startNotify cleared each time the player comes to the front.
        super.onResume();

        // 動画再生位置の取得
        video.seekTo(currentPosition);

        // 動画再生を再開
        video.start();

        // 動画再生時にBGMは停止する
        BgmPlayer.getInstance().pause();
        WebviewActivity.startNotify = false;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        cancelLoadingDialog();
    }

    /**
     * Back is ignored; in this class finish is called only from the completion listener.
     */
    @Override
    public void onBackPressed() {
        // ロジックとしては何もしない
    }

    /**
     * Repeat calls do nothing, because the field is set to null after the first.
     */
    private void cancelLoadingDialog() {
        if (dialog == null) {
            return;
        }

        if (dialog.isShowing()) {
            dialog.cancel();
        }
        dialog = null;
    }


}
