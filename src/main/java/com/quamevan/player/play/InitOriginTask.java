/*
 * Loads, on a worker thread, every origin entry stored for the event's film, or for its stage when
 * the event names one. It orders the entries with OriginOperator.getSortedOrigins and hands the
 * list to the shared OriginOperator. onPostExecute then fills the Spinner, which is held only
 * weakly so the task does not keep the view alive. Picking an item toggles the spinner and passes
 * the chosen SourceInfo to OnOriginSelectedListener.
 */
package com.quamevan.player.play;

import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.view.View;

import com.quamevan.player.common.UtilBase;
import com.quamevan.player.common.VideoUtil;
import com.quamevan.player.common.widget.Spinner;
import com.quamevan.player.paly.PlayVideoEvent;
import com.altevia.player.db.film.FilmDBUtil;

import java.lang.ref.WeakReference;
import java.util.List;

public class InitOriginTask extends AsyncTask<PlayVideoEvent, Integer, List<FilmDBUtil.SourceInfo>> {
    private PlayVideoEvent playVideoEvent;
    private WeakReference<Spinner> origin;
    private OnOriginSelectedListener onOriginSelectedListener;
    private OriginOperator _originOperator;

    InitOriginTask(PlayVideoEvent playVideoEvent, Spinner spinner, OnOriginSelectedListener onOriginSelectedListener,
                   OriginOperator originOperator) {
        this.playVideoEvent = playVideoEvent;
        this.origin = new WeakReference<>(spinner);
        this.onOriginSelectedListener = onOriginSelectedListener;
        this._originOperator = originOperator;
    }

    @Override
    protected List<FilmDBUtil.SourceInfo> doInBackground(PlayVideoEvent... params) {
        List<FilmDBUtil.SourceInfo> list;
        if (playVideoEvent.getFilmStage() == null) {
            list = FilmDBUtil.getDiffOriginFilm
                    (UtilBase.getAppContext(), playVideoEvent.getFilmMain().getFilm_id(), playVideoEvent.getFilmMain().getChannel_id());
        } else {
            list = FilmDBUtil.getDiffOriginFilmStages(UtilBase.getAppContext(),
                    playVideoEvent.getFilmMain().getFilm_id(),
                    playVideoEvent.getFilmStage().getStage_index(),
                    playVideoEvent.getFilmMain().getChannel_id()
            );
        }

        //here sort by the origin order.
        list = OriginOperator.getSortedOrigins(list);
        _originOperator.setOrigins(list);

        return list;
    }

    @Override
    protected void onPostExecute(final List<FilmDBUtil.SourceInfo> sourceList) {
        super.onPostExecute(sourceList);
        // The spinner may already have been collected, in which case the result is dropped here,
        // although the operator already holds it.
        if (origin == null || origin.get() == null) {
            return;
        }
        // Passes the film's current source together with the sorted list.
        origin.get().init(playVideoEvent.getFilmMain().getSource(), sourceList, new Spinner.OnSpinnerItemListener() {

            @Override
            public void onChecked(View itemView, int position) {
                // Checked again because the click can come long after the task has finished.
                if (origin == null || origin.get() == null) {
                    return;
                }

                FilmDBUtil.SourceInfo item = (FilmDBUtil.SourceInfo) origin.get().getItem(position);
                origin.get().toggle();
                onOriginSelectedListener.onSelected(item);

            }

            @Override
            public String getItemText(Object item) {
                // Items that are not SourceInfo show an empty label.
                String text = "";
                if (item instanceof FilmDBUtil.SourceInfo) {
                    text = ((FilmDBUtil.SourceInfo) item).getFilmMain().getSource();
                }
                return text;
            }

            @Override
            public Drawable getDrawable(Spinner.Location location, String source, int color) {
                // Location and color are ignored; the icon depends only on the source name.
                return VideoUtil.getOriginDrawable(source);
            }
        });

    }


    public interface OnOriginSelectedListener {
        void onSelected(FilmDBUtil.SourceInfo item);
    }


}
