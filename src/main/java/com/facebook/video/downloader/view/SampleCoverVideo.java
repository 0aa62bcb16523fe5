/*
 * Video player subclass that replaces the base cover with its own image and adds previous, next
 * and bottom play buttons whose clicks go to an optional PlayerActionListener. loadCover stores
 * the URL and image resources, starts a Glide load into the cover and then calls d(). The
 * overridden a(Context, boolean, boolean) replays that stored cover onto the player it returns.
 * The a(View, int) override only lets aK be made visible, so a(Surface) hides it with
 * setVisibility directly. b() sets uiLocked and d() clears it; while it is set, i() and j() leave
 * aJ and ay untouched.
 */
package com.facebook.video.downloader.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Surface;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.request.RequestOptions;
import com.facebook.video.downloader.R;
import com.shuyu.gsyvideoplayer.video.StandardGSYVideoPlayer;
import com.shuyu.gsyvideoplayer.video.base.GSYBaseVideoPlayer;

public class SampleCoverVideo extends StandardGSYVideoPlayer {
    ImageView coverImage;
    private ImageView previousButton;
    private ImageView nextButton;

    private String pageName;

    public void setPageName(String pageName) {
        this.pageName = pageName;
    }
    private ImageView bottomPlayButton;
    private ImageView playButton;

    /**
     * videoUrl, placeholderRes and errorRes are kept so that a(Context, boolean, boolean) can load
     * the same cover into the new player.
     */
    String videoUrl; // 视频 URL
    int placeholderRes; // 占位图资源 ID
    private int errorRes; // 加载失败图标资源 ID

    protected boolean uiLocked;

    public SampleCoverVideo(Context context) {
        super(context);
    }

    public SampleCoverVideo(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * The views are looked up only after super.a(context) returns. If the layout lacks the
     * previous, next or play id, findViewById returns null and the setOnClickListener calls below
     * throw.
     */
    @Override
    protected void a(Context context) {
        super.a(context);

        coverImage = findViewById(R.id.thumbImage);
        previousButton = findViewById(R.id.previous);
        nextButton = findViewById(R.id.next);
        bottomPlayButton = findViewById(R.id.play);
        playButton = findViewById(R.id.start);

        previousButton.setOnClickListener(this::onPreviousClick);
        bottomPlayButton.setOnClickListener(this::onPlayClick);
        nextButton.setOnClickListener(this::onNextClick);
        // The base field az now refers to the same ImageView that loadCover fills.
        az = coverImage; // 使用自定义封面图

        if (aK != null && (aT == -1 || aT == 0 || aT == 7)) {
            aK.setVisibility(VISIBLE); // 默认显示
        }
    }

    private void onPreviousClick(View view) {
        if (actionListener != null) {
            actionListener.onPrevious();
        }
    }


    /**
     * Any aT other than 5 sets the play_ icon, calls s() and reports onPlay. An aT of 5 sets
     * pause_video, calls t() and reports onPause. In both branches the listener is told after the
     * player call.
     */
    private void onPlayClick(View view) {
        if (aT != 5) {
            bottomPlayButton.setImageResource(R.drawable.play_);

        s();

        if (actionListener != null) {
            actionListener.onPlay();
        }
        } else {
            bottomPlayButton.setImageResource(R.drawable.pause_video);

            t();

            if (actionListener != null) {
                actionListener.onPause();
            }
        }
    }

    private void onNextClick(View view) {
        if (actionListener != null) {
            actionListener.onNext();
        }
    }

    /**
     * The application context keeps the Glide request from following an Activity lifecycle.
     * frame(1000000) asks for the video frame at 1,000,000 microseconds, which is one second in.
     * placeholderRes shows while the frame loads and errorRes shows if the load fails.
     */
    public void loadCover(String url, int placeholderRes, int errorRes) {
        videoUrl = url;
        this.placeholderRes = placeholderRes;
        this.errorRes = errorRes;


            Glide.with(getContext().getApplicationContext())
                .setDefaultRequestOptions(new RequestOptions()
                        .frame(1000000)
                        .centerInside()
        .error(errorRes)
                .placeholder(placeholderRes))
                .load(url)
                .transition(DrawableTransitionOptions.withCrossFade())
                .into(coverImage);
    
        // The overridden d() below resets uiLocked to false and shows aJ, az and aK.
        d();
    }

    @Override
    protected void a() {
        super.a();
    }

    @Override
    public GSYBaseVideoPlayer a(Context context, boolean fullFlag, boolean isFromSmallWin) {
        // The cast throws ClassCastException if super returns a player that is not a
        // SampleCoverVideo.
        GSYBaseVideoPlayer player = super.a(context, fullFlag, isFromSmallWin);
        SampleCoverVideo sampleCoverVideo = (SampleCoverVideo) player;
        // 加载封面
        sampleCoverVideo.loadCover(videoUrl, placeholderRes, errorRes);
        return player;
    }

    @Override
    public void a(Surface surface) {
        super.a(surface);
        // 如果 aK 可见，则隐藏
        if (aK != null && aK.getVisibility() == VISIBLE) {
            aK.setVisibility(INVISIBLE);
        }
    }


    @Override
    protected void a(View view, int visibility) {
        // For example, a(aK, GONE) returns here and leaves aK unchanged, while a(aK, VISIBLE)
        // reaches super.
        if (view == aK && visibility != VISIBLE) {
            // aK 只允许通过这里设为可见，其他可见性设置直接忽略
            return;
        }
        super.a(view, visibility);
    }

    @Override
    protected void b() {
        Log.d("SampleCoverVideo", "onClickUiToggle: " );
        // When be, av and aw are all true, only aE is shown and uiLocked keeps its value.
        // Otherwise uiLocked becomes true before super.b() runs, and aL is hidden afterwards.
        if (be && av && aw) {
            a(aE, VISIBLE);
            return;
        }
        this.uiLocked = true;
        super.b();
        a(aL, GONE);
    }

    @Override
    protected void c() {
        // Does not call super.c(); the only effect is showing aJ.
        a(aJ, VISIBLE);
    }

    @Override
    protected void d() {
        Log.d("SampleCoverVideo", "changeUiToNormal: ");

        super.d();
this.uiLocked = false;
        a(aJ, VISIBLE);
        a(az, VISIBLE); // 显示封面图像

        a(aK, VISIBLE);

        a(aI, GONE);
        a(aL, GONE);
    }



    @Override
    protected void e() {
            Log.d("SampleCoverVideo", "changeUiToNormal: ");

        super.e();
        a(aJ, VISIBLE);
        a(ay, INVISIBLE);
        a(aL, GONE);
        a(aI, GONE);
        bottomPlayButton.setImageResource(R.drawable.pause_video);

    }

    @Override
    protected void f() {
        super.f();

    }

    @Override
    protected void g() {
        super.g();
        bottomPlayButton.setImageResource(R.drawable.play_);

    }

    @Override
    protected void h() {
        super.h();
        bottomPlayButton.setImageResource(R.drawable.play_);

    }

    @Override
    protected void i() {
        Log.d("SampleCoverVideo", "changeUiToNormal: ");
        super.i();


        a(aL, GONE);
        a(aI, GONE);

        // This check makes a b() call, until the next d(), stop i() from reshowing aJ or changing
        // ay.
        if (!uiLocked) {
            a(aJ, VISIBLE); 
            a(ay, INVISIBLE);        }

    }

    @Override
    protected void j() {
        Log.d("SampleCoverVideo", "changeUiToNormal: ");
        super.j();
        a(aI, GONE);
        a(aL, GONE);
        bottomPlayButton.setImageResource(R.drawable.pause_video);
        if (!uiLocked) {
            a(aJ, VISIBLE); 
            a(ay, INVISIBLE) ;
           }

    }

    @Override
    public void k() {
        Log.d("SampleCoverVideo", "startAfterPrepared: ");
        super.k();
        a(aJ, VISIBLE);
        a(ay, INVISIBLE);
        a(aL, GONE);

    }

    @Override
    protected void l() {
        super.l();
        a(aI, VISIBLE);
        a(aJ, VISIBLE);
        a(aL, GONE);

    }

    /**
     * With no listener set, previous and next clicks do nothing, while play clicks still change
     * the icon and call s() or t().
     */
    public interface PlayerActionListener {
        void onPrevious();
        void onPlay();
        void onPause();

        void onNext();
    }

    private PlayerActionListener actionListener;

    public void setActionListener(PlayerActionListener listener) {
        this.actionListener = listener;
    }

    /**
     * playButton gets no click listener in this class and is returned as it was found in
     * a(Context).
     */
    public View getPlayButton() {
        return playButton;
    }

    public View getBottomPlayButton() {
        return bottomPlayButton;
    }


    /**
     * This layout must hold the thumbImage, previous, next, play and start ids that a(Context)
     * looks up.
     */
    @Override
    public int getLayoutId() {
        return R.layout.video_layout_cover;
    }

}
