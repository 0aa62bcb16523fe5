// Stand-in for the video player library (com.shuyu.gsyvideoplayer): plain, it decodes and shows no video.
package com.shuyu.gsyvideoplayer.video.base;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Surface;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.shuyu.gsyvideoplayer.c.b;

/**
 * Player view: it inflates getLayoutId(), keeps the play state in aT and calls the callback and
 * the UI hooks as the state changes. Nothing is decoded: starting goes straight through preparing
 * to playing. Child views are found by id name, since the stand-in has no R class of its own.
 */
public abstract class GSYBaseVideoPlayer extends FrameLayout {

    protected static final int STATE_NORMAL = 0;
    protected static final int STATE_PREPARING = 1;
    protected static final int STATE_PLAYING = 2;
    protected static final int STATE_PAUSE = 5;
    protected static final int STATE_ERROR = 7;

    /** Current state: one of the STATE_ values. */
    protected int aT = STATE_NORMAL;

    /** The centre start button ("start"): starts, pauses or resumes. */
    protected View aK;
    /** The cover image ("thumbImage"), shown while nothing plays. */
    protected View az;
    /** The loading indicator ("loading"), shown while preparing. */
    protected View ay;
    /** The bottom control bar ("layout_bottom"). */
    protected View aJ;
    /** The lock button ("lock_screen"), shown in a fullscreen copy when locking is enabled. */
    protected View aE;
    /** The title ("title", optional): shows the title given with the url. */
    protected View aI;
    /** The fullscreen button ("fullscreen"), returned by getFullscreenButton(). */
    protected View aL;

    /** True on the copy a(Context, boolean, boolean) makes for fullscreen. */
    protected boolean be;
    /** Locking is enabled; nothing in the stand-in turns it on. */
    protected boolean av;
    /** The controls are locked; nothing in the stand-in turns it on. */
    protected boolean aw;

    private String url;
    private String title;
    private b callback;

    public GSYBaseVideoPlayer(Context context) {
        super(context);
        a(context);
    }

    public GSYBaseVideoPlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
        a(context);
    }

    public abstract int getLayoutId();

    /** Inflates the layout into this view and looks up the controls. */
    protected void a(Context context) {
        inflate(context, getLayoutId(), this);
        aK = find("start");
        az = find("thumbImage");
        ay = find("loading");
        aJ = find("layout_bottom");
        aE = find("lock_screen");
        aI = find("title");
        aL = find("fullscreen");
        setOnClickListener(v -> b());
        if (aK != null) {
            aK.setOnClickListener(v -> {
                if (aT == STATE_PLAYING) {
                    s();
                } else if (aT == STATE_PAUSE) {
                    t();
                } else {
                    B();
                }
            });
        }
    }

    private View find(String idName) {
        int id = getResources().getIdentifier(idName, "id", getContext().getPackageName());
        return id == 0 ? null : findViewById(id);
    }

    /** Sets up the video to play next; the player goes back to normal. cache is not used. */
    public void loadCover(String url, boolean cache, String title) {
        this.url = url;
        this.title = title;
        if (aI instanceof TextView) {
            ((TextView) aI).setText(title);
        }
        setState(STATE_NORMAL);
    }

    public String getUrl() {
        return url;
    }

    public void setCallback(b callback) {
        this.callback = callback;
    }

    public View getFullscreenButton() {
        return aL;
    }

    /** Starts the video set up last; without one the player goes to the error state. */
    public void B() {
        if (url == null || url.isEmpty()) {
            setState(STATE_ERROR);
            if (callback != null) {
                callback.f(url, title);
            }
            return;
        }
        setState(STATE_PREPARING);
        if (callback != null) {
            callback.b(url, title);
            callback.a(url, title);
        }
        k();
    }

    /** Starts playing once prepared. */
    public void k() {
        setState(STATE_PLAYING);
    }

    /** Pauses while preparing or playing. */
    public void s() {
        if (aT == STATE_PLAYING || aT == STATE_PREPARING) {
            setState(STATE_PAUSE);
            if (callback != null) {
                callback.c(url, title);
            }
        }
    }

    /** Resumes when paused. */
    public void t() {
        if (aT == STATE_PAUSE) {
            setState(STATE_PLAYING);
            if (callback != null) {
                callback.d(url, title);
            }
        }
    }

    /** Releases playback; the url stays set up for the next B(). */
    public void y() {
        setState(STATE_NORMAL);
    }

    /** Called when a video surface is ready. The stand-in renders nothing, so nothing calls it. */
    public void a(Surface surface) {
    }

    /** Makes a fullscreen copy of this player (same class, built with the Context); no window work. */
    public GSYBaseVideoPlayer a(Context context, boolean fullFlag, boolean isFromSmallWin) {
        GSYBaseVideoPlayer player;
        try {
            player = getClass().getConstructor(Context.class).newInstance(context);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        player.be = true;
        player.url = url;
        player.title = title;
        player.callback = callback;
        player.f();
        if (callback != null) {
            callback.e(url, title);
        }
        return player;
    }

    private void setState(int state) {
        aT = state;
        switch (state) {
            case STATE_PREPARING:
                e();
                break;
            case STATE_PLAYING:
                j();
                break;
            case STATE_PAUSE:
                g();
                break;
            case STATE_ERROR:
                h();
                break;
            default:
                d();
        }
    }

    /** Sets a control's visibility; a control missing from the layout is skipped. */
    protected void a(View view, int visibility) {
        if (view != null) {
            view.setVisibility(visibility);
        }
    }

    /** Hides every control. */
    protected void a() {
        a(aJ, INVISIBLE);
        a(aK, INVISIBLE);
        a(aE, GONE);
        a(aI, GONE);
        a(aL, GONE);
    }

    /** A tap on the player: hides the controls when the bottom bar shows, else shows them. */
    protected void b() {
        if (aJ != null && aJ.getVisibility() == VISIBLE) {
            c();
        } else if (aT == STATE_PAUSE) {
            l();
        } else {
            i();
        }
    }

    /** Hides the controls after a tap. */
    protected void c() {
        a();
    }

    /** UI for the normal state: cover and start button. */
    protected void d() {
        a(az, VISIBLE);
        a(aK, VISIBLE);
        a(ay, INVISIBLE);
    }

    /** UI for preparing: the loading indicator. */
    protected void e() {
        a(ay, VISIBLE);
        a(aK, INVISIBLE);
    }

    /** UI of a fullscreen copy: the lock button when locking is enabled, no fullscreen button. */
    protected void f() {
        a(aE, av ? VISIBLE : GONE);
        a(aL, GONE);
    }

    /** UI for paused: the start button to resume. */
    protected void g() {
        a(aK, VISIBLE);
    }

    /** UI for the error state: the start button to try again. */
    protected void h() {
        a(ay, INVISIBLE);
        a(aK, VISIBLE);
    }

    /** Shows the controls after a tap while not paused. */
    protected void i() {
        a(aJ, VISIBLE);
        a(aI, VISIBLE);
    }

    /** UI for playing: the video area in place of cover, loading indicator and start button. */
    protected void j() {
        a(az, INVISIBLE);
        a(ay, INVISIBLE);
        a(aK, INVISIBLE);
    }

    /** Shows the controls after a tap while paused. */
    protected void l() {
        a(aJ, VISIBLE);
        a(aI, VISIBLE);
        a(aK, VISIBLE);
    }
}
