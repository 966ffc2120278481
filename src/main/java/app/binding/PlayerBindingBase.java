/*
 * Abstract holder of 23 @NonNull views, including two SurfaceViews, a RecyclerView and a
 * SurfaceViewDrawShape. A subclass finds the views and passes them to the protected constructor,
 * which stores each one once. The class adds no binding logic of its own.
 */
package app.binding;

import android.view.SurfaceView;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import com.garmelix.doorbell.widget.SurfaceViewDrawShape;

public abstract class PlayerBindingBase extends ViewDataBinding {
    /**
     * Fields are public and final so that calling code reads them directly; each is set only in
     * the constructor.
     */
    @NonNull
    public final TextView activityTitle;
    @NonNull
    public final RelativeLayout bottomViews;
    @NonNull
    public final ImageButton btnLeft;
    @NonNull
    public final View clickView;
    @NonNull
    public final ImageButton download;
    @NonNull
    public final TextView durationTv;
    @NonNull
    public final ImageButton fullScreen;
    @NonNull
    public final LinearLayout llRoot;
    @NonNull
    public final ImageButton playBack5;
    @NonNull
    public final ImageView playDefault2Img;
    @NonNull
    public final ImageView playDefaultImg;
    @NonNull
    public final ImageButton playFont5;
    @NonNull
    public final ImageButton playPause;
    @NonNull
    public final SurfaceView playSurface;
    @NonNull
    public final SurfaceView playSurface2;
    @NonNull
    public final RelativeLayout playViews;
    @NonNull
    public final RelativeLayout playViews2;
    @NonNull
    public final TextView progressTv;
    /**
     * The subclass fills this field from the progressbar id, and it fills recyclerView from the
     * rcv id.
     */
    @NonNull
    public final ProgressBar progressBar;
    @NonNull
    public final RecyclerView recyclerView;
    @NonNull
    public final SurfaceViewDrawShape surfaceDrawShape;
    @NonNull
    public final RelativeLayout titleView;
    @NonNull
    public final RelativeLayout topViews;

    /**
     * Parameters are positional and several share a type, such as the six ImageButtons and the two
     * SurfaceViews. Swapping two arguments of the same type compiles and wires the wrong view to
     * the field.
     */
    protected PlayerBindingBase(Object bindingComponent, View root, int localFieldCount
            , TextView activityTitle
            , RelativeLayout bottomViews
            , ImageButton btnLeft
            , View clickView
            , ImageButton download
            , TextView durationTv
            , ImageButton fullScreen
            , LinearLayout llRoot
            , ImageButton playBack5
            , ImageView playDefault2Img
            , ImageView playDefaultImg
            , ImageButton playFont5
            , ImageButton playPause
            , SurfaceView playSurface
            , SurfaceView playSurface2
            , RelativeLayout playViews
            , RelativeLayout playViews2
            , TextView progressTv
            , ProgressBar progressBar
            , RecyclerView recyclerView
            , SurfaceViewDrawShape surfaceDrawShape
            , RelativeLayout titleView
            , RelativeLayout topViews
    ) {
        // localFieldCount is the number of observable fields the binding tracks; the subclass
        // passes 0.
        super(bindingComponent, root, localFieldCount);
        // Assignments follow the parameters one for one. Adding a view means a new field,
        // parameter and assignment here, plus a matching argument in the subclass.
        this.activityTitle = activityTitle;
        this.bottomViews = bottomViews;
        this.btnLeft = btnLeft;
        this.clickView = clickView;
        this.download = download;
        this.durationTv = durationTv;
        this.fullScreen = fullScreen;
        this.llRoot = llRoot;
        this.playBack5 = playBack5;
        this.playDefault2Img = playDefault2Img;
        this.playDefaultImg = playDefaultImg;
        this.playFont5 = playFont5;
        this.playPause = playPause;
        this.playSurface = playSurface;
        this.playSurface2 = playSurface2;
        this.playViews = playViews;
        this.playViews2 = playViews2;
        this.progressTv = progressTv;
        this.progressBar = progressBar;
        this.recyclerView = recyclerView;
        this.surfaceDrawShape = surfaceDrawShape;
        this.titleView = titleView;
        this.topViews = topViews;
    }
}
