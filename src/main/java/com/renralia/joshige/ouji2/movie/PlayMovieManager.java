/*
 * Launches MoviePlayerActivity for a movie. The intent carries the path, the controller and
 * spinner-dialog options, and the launch mode chosen at construction as extras. Both public entry
 * points funnel into the private playMovie, which builds the intent and starts it.
 */
package com.renralia.joshige.ouji2.movie;

import android.content.Context;
import android.content.Intent;

import com.renralia.joshige.ouji2.App;
import com.renralia.joshige.ouji2.MoviePlayerActivity;
import com.renralia.joshige.ouji2.R;

public class PlayMovieManager {
    private Context context;
    private boolean launchNonmember;

    public PlayMovieManager(Context context, boolean launchNonmember) {
        this.context = context;
        this.launchNonmember = launchNonmember;
    }

    public void playMovie(int movieNumber, boolean visibleController) {
        // The path is the movie_path resource prefix with the number appended, so movie 12 becomes
        // that prefix followed by "12". This route never shows the spinner dialog.
        String path = App.getInstance().getString(R.string.movie_path) + String.valueOf(movieNumber);
        playMovie(path, visibleController, false);
    }

    public void playMoviewWithSpinner(String path, boolean visibleController) {
        playMovie(path, visibleController, true);
    }

    private void playMovie(String path, boolean visibleController, boolean visibleDialog) {
        Intent intent = new Intent(this.context, MoviePlayerActivity.class);
        intent.putExtra("movie_path", path);
        intent.putExtra("visible_controller", visibleController);
        intent.putExtra("visible_dialog", visibleDialog);
        intent.putExtra("launch_nonmember", this.launchNonmember);

        // setFlags replaces any existing flags. NEW_TASK lets startActivity succeed when the
        // stored context is not an Activity.
        if (!this.launchNonmember) {
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        this.context.startActivity(intent);
    }
}
