/*
 * Plays one local video out of a list passed in the intent and places Facebook native ads around
 * playback. onCreate reads the list and start index, builds the player through a builder chain and
 * starts it. It then registers on RxBus, shows or requests the banner ad, and builds the card-ad
 * popup. Player callbacks drive the ads: a stop callback and onPlay show the card ad, progress of
 * 70 or more calls loadFinishInter, and completion shows the finished interstitial if it is ready.
 * Ads that are still loading are shown later, when a REFRESH_AD bus event names their placement.
 * Next and previous skip entries whose type is 50 or more or whose file is missing.
 */
package com.facebook.video.downloader;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import com.facebook.ads.AdIconView;
import com.facebook.ads.AdOptionsView;
import com.facebook.ads.MediaView;
import com.facebook.ads.NativeAd;
import com.facebook.ads.NativeAdLayout;
import com.facebook.ads.NativeBannerAd;
import com.facebook.video.downloader.model.VideoModel;
import com.facebook.video.downloader.util.AdUtils;
import com.facebook.video.downloader.util.ToastUtils;
import com.facebook.video.downloader.util.VideoDetail;
import com.facebook.video.downloader.view.SampleCoverVideo;
import com.facebook.video.downloader.view.fragment.BaseLogActivity;
import com.hwangjr.rxbus.RxBus;
import com.hwangjr.rxbus.annotation.Subscribe;
import com.hwangjr.rxbus.annotation.Tag;
import com.hwangjr.rxbus.thread.EventThread;
import com.shuyu.gsyvideoplayer.c.c;
import com.shuyu.gsyvideoplayer.c_2;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import me.jessyan.autosize.internal.CancelAdapt;

public class PlayActivity extends BaseLogActivity implements CancelAdapt {
	/**
	 * Created once in playVideo, configured with the title, URI and index of the current entry,
	 * and applied to videoPlayer.
	 */
	com.shuyu.gsyvideoplayer.a.a_2 gsyVideoBuilder;
	private SampleCoverVideo videoPlayer;
	/**
	 * Both come from the intent extras; currentIndex is moved by onNext and onPrevious, so it
	 * always names the entry last loaded into the player.
	 */
	private ArrayList<VideoModel> videoList;
	private int currentIndex;

	private RelativeLayout bannerAdView;
	private NativeAdLayout bannerAdContainer;
	private LinearLayout bannerAdChoicesContainer;

	/**
	 * Found in the popup's own layout, unlike bannerAdContainer, which is looked up in the
	 * activity layout under the same id.
	 */
	private NativeAdLayout pauseAdContainer;
	private LinearLayout pauseAdChoicesContainer;
	private RelativeLayout pauseAdView;
	/**
	 * Built in initCardAdPopup and reused for every card ad; showCardAd fills and shows it, and
	 * dismissing it undoes the window dimming.
	 */
	private PopupWindow cardAdPopup;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_play);
		videoPlayer = findViewById(R.id.player);


		// May call finish() on bad extras, but the rest of onCreate still runs; on success it also
		// builds and starts the player.
		parseIntentExtras();

		// Registration makes refreshAd receive REFRESH_AD posts; onDestroy unregisters it.
		RxBus.get().register(this);

		loadBannerAd();

		initCardAdPopup();
	}

	private void initCardAdPopup() {
		View popupView = LayoutInflater.from(this).inflate(R.layout.popu_ad, null);
		// Focusable popup sized to its content; the close view inside it dismisses it.
		cardAdPopup = new PopupWindow(popupView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
		popupView.findViewById(R.id.close).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				cardAdPopup.dismiss();
			}
		});
		pauseAdContainer = popupView.findViewById(R.id.native_ad_container);
		cardAdPopup.setOutsideTouchable(true);
		cardAdPopup.setOnDismissListener(() -> onCardAdDismissed());
		// A transparent background, combined with outside-touchable, lets a tap outside the popup
		// dismiss it.
		cardAdPopup.setBackgroundDrawable(new ColorDrawable(0));
	}

	private void onCardAdDismissed() {
		restoreWindowAlpha();
	}

	/**
	 * Hides the close view in the activity layout, then binds the banner at once if it is already
	 * loaded; otherwise it requests a load, and refreshAd binds it when the banner's placement
	 * event arrives.
	 */
	private void loadBannerAd() {
		findViewById(R.id.close).setVisibility(View.INVISIBLE);
		if (AdUtils.ad_play_banner.isAdLoaded()) {
			showBannerAd(AdUtils.ad_play_banner);
		} else {
			AdUtils.loadPlayBanner();
		}
	}

	/**
	 * Runs on the main thread because it touches views; any placement id other than the two
	 * compared here is ignored.
	 */
	@Subscribe(tags = @Tag("REFRESH_AD"), thread = EventThread.MAIN_THREAD)
	public void refreshAd(String placementId) {
		if (placementId.equals("YOUR_PLAY_BANNER_PLACEMENT_ID")) {
			showBannerAd(AdUtils.ad_play_banner);
		} else if (placementId.equals("YOUR_PLAY_CARD_PLACEMENT_ID")) {
			showCardAd();
		}
	}

	private void showBannerAd(NativeBannerAd ad) {
		// The same ad object can be shown again on refresh, so its old views are unregistered
		// and removed before new ones are bound.
		ad.unregisterView();

		bannerAdContainer = (NativeAdLayout) findViewById(R.id.native_ad_container);
		bannerAdContainer.removeAllViews();

		bannerAdContainer.setVisibility(View.VISIBLE);

		bannerAdView = (RelativeLayout) LayoutInflater.from(this).inflate(R.layout.play_banner_ad_item, bannerAdContainer, false);
		bannerAdContainer.addView(bannerAdView);

		bannerAdChoicesContainer = (LinearLayout) bannerAdView.findViewById(R.id.ad_choices_container);
		// The options view is tied to this ad and container, and any old one is cleared first so
		// refreshes do not stack choices icons.
		AdOptionsView adOptionsView = new AdOptionsView(this, ad, bannerAdContainer);
		bannerAdChoicesContainer.removeAllViews();
		bannerAdChoicesContainer.addView(adOptionsView, 0);


		AdIconView nativeAdIcon = (AdIconView) bannerAdView.findViewById(R.id.native_ad_icon);
		TextView nativeAdTitle = (TextView) bannerAdView.findViewById(R.id.native_ad_title);
		TextView nativeAdSocialContext = (TextView) bannerAdView.findViewById(R.id.native_ad_social_context);
		TextView nativeAdBody = (TextView) bannerAdView.findViewById(R.id.native_ad_body);
		TextView nativeAdSponsoredLabel = (TextView) bannerAdView.findViewById(R.id.native_ad_sponsored_label);
		Button nativeAdCallToAction = (Button) bannerAdView.findViewById(R.id.native_ad_call_to_action);

		nativeAdTitle.setText(ad.getAdvertiserName());
		nativeAdBody.setText(ad.getAdBodyText());
		nativeAdSocialContext.setText(ad.getAdSocialContext());
		nativeAdCallToAction.setVisibility(ad.hasCallToAction() ? View.VISIBLE : View.INVISIBLE);
		nativeAdCallToAction.setText(ad.getAdCallToAction());
		nativeAdSponsoredLabel.setText(ad.getSponsoredTranslation());

		// Create a list of clickable views
		List<View> clickableViews = new ArrayList<>();
		clickableViews.add(nativeAdTitle);
		clickableViews.add(nativeAdBody);
		clickableViews.add(nativeAdSponsoredLabel);
		clickableViews.add(nativeAdIcon);
		clickableViews.add(nativeAdCallToAction);
		// Only the views in the list respond to taps as ad clicks; the icon view is passed as the
		// ad's icon target.
		ad.registerViewForInteraction(bannerAdView, nativeAdIcon, clickableViews);

	}

	/**
	 * Same binding steps as showBannerAd, but into the popup's container with a layout that adds a
	 * media view, registered as the media target.
	 */
	private void showPauseAd(NativeAd ad) {
		ad.unregisterView();

		pauseAdContainer.removeAllViews();

		pauseAdContainer.setVisibility(View.VISIBLE);

		pauseAdView = (RelativeLayout) LayoutInflater.from(this).inflate(R.layout.play_pause_ad_item, pauseAdContainer, false);
		pauseAdContainer.addView(pauseAdView);

		pauseAdChoicesContainer = (LinearLayout) pauseAdView.findViewById(R.id.ad_choices_container);
		AdOptionsView adOptionsView = new AdOptionsView(this, ad, pauseAdContainer);
		pauseAdChoicesContainer.removeAllViews();
		pauseAdChoicesContainer.addView(adOptionsView, 0);


		AdIconView nativeAdIcon = (AdIconView) pauseAdView.findViewById(R.id.native_ad_icon);
		TextView nativeAdTitle = (TextView) pauseAdView.findViewById(R.id.native_ad_title);
		MediaView nativeAdMedia = (MediaView) pauseAdView.findViewById(R.id.native_ad_media);
		TextView nativeAdSocialContext = (TextView) pauseAdView.findViewById(R.id.native_ad_social_context);
		TextView nativeAdBody = (TextView) pauseAdView.findViewById(R.id.native_ad_body);
		TextView nativeAdSponsoredLabel = (TextView) pauseAdView.findViewById(R.id.native_ad_sponsored_label);
		Button nativeAdCallToAction = (Button) pauseAdView.findViewById(R.id.native_ad_call_to_action);

		nativeAdTitle.setText(ad.getAdvertiserName());
		nativeAdBody.setText(ad.getAdBodyText());
		nativeAdSocialContext.setText(ad.getAdSocialContext());
		nativeAdCallToAction.setVisibility(ad.hasCallToAction() ? View.VISIBLE : View.INVISIBLE);
		nativeAdCallToAction.setText(ad.getAdCallToAction());
		nativeAdSponsoredLabel.setText(ad.getSponsoredTranslation());

		// Runs on every layout pass of the tree and sizes the media view to a 1.91:1 ratio of its
		// width, e.g. a width of 382 px gives a height of 200 px.
		nativeAdMedia.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				nativeAdMedia.getLayoutParams().width = nativeAdMedia.getWidth();
				nativeAdMedia.getLayoutParams().height = (int) (nativeAdMedia.getWidth() / 1.91f);
			}
		});


		// Create a list of clickable views
		List<View> clickableViews = new ArrayList<>();
		clickableViews.add(nativeAdTitle);
		clickableViews.add(nativeAdBody);
		clickableViews.add(nativeAdIcon);
		clickableViews.add(nativeAdMedia);
		clickableViews.add(nativeAdSponsoredLabel);
		clickableViews.add(nativeAdCallToAction);

		ad.registerViewForInteraction(pauseAdView, nativeAdMedia, nativeAdIcon, clickableViews);

	}

	/**
	 * Finishes with an error toast when the list extra is missing or empty, or when the index is
	 * past its end; e.g. a list of 3 with index 3 finishes. A missing index defaults to 0.
	 */
	private void parseIntentExtras() {
		Intent intent = getIntent();
		if (intent == null || intent.getSerializableExtra("extra_dsdfsf") == null) {
			ToastUtils.show(R.string.error_toast);
			finish();
		} else {
			videoList = (ArrayList<VideoModel>) intent.getSerializableExtra("extra_dsdfsf");
			currentIndex = intent.getIntExtra("extra_dssff", 0);
			if (videoList == null || videoList.size() == 0) {
				ToastUtils.show(R.string.error_toast);
				finish();
			} else if (currentIndex >= videoList.size()) {
				ToastUtils.show(R.string.error_toast);
				finish();
			} else {
				playVideo();
			}
		}
	}

	/**
	 * getVideoUri shows its own toast when the file is missing, and then the player is neither
	 * built nor started.
	 */
	private void playVideo() {
		Uri uri = getVideoUri(videoList.get(currentIndex));
		if (uri == null) {
			return;
		}
		gsyVideoBuilder = new com.shuyu.gsyvideoplayer.a.a_2();
		gsyVideoBuilder.e(false)
				.b(uri.toString()).g(false)
				.c(false)
				.d(false).
				a("PlayActivity")
				.a(false)
				.f(false)
				.j(false)
				.b(false)
				.i(true)
				.c(videoList.get(currentIndex).getTitle())
				.h(true)
				.a(currentIndex).
				a(new c() {
					@Override
					public void a(int progress, int secProgress, int currentPosition, int duration) {
						// Called on every progress report, so once progress is 70 or more
						// loadFinishInter is called again on each later report.
						if (progress >= 70) {
							AdUtils.loadFinishInter();
						}
					}
				}).a(new com.shuyu.gsyvideoplayer.c.b() {
			@Override
			public void a(String url, Object... objects) {
				super.a(url, objects);
				Log.d(PlayActivity.class.getSimpleName(), "onPrepared: ");
			}

			@Override
			public void b(String url, Object... objects) {
				super.b(url, objects);
				Log.d(PlayActivity.class.getSimpleName(), "onStartPrepared: ");
			}

			@Override
			public void c(String url, Object... objects) {
				super.c(url, objects);
				Log.d(PlayActivity.class.getSimpleName(), "onClickStop: ");
				// This callback also opens the card ad, in addition to onPlay.
				showCardAd();
			}

			@Override
			public void d(String url, Object... objects) {
				super.d(url, objects);
				Log.d(PlayActivity.class.getSimpleName(), "onClickResume: ");
			}

			@Override
			public void e(String url, Object... objects) {
				super.e(url, objects);
				c_2.a().a(true);
			}


			@Override
			public void f(String url, Object... objects) {
				Log.d(PlayActivity.class.getSimpleName(), "onPlayError: ");
			}

			@Override
			public void g(String url, Object... objects) {
				super.g(url, objects);
				Log.d(PlayActivity.class.getSimpleName(), "onAutoComplete: ");
				// Shows the interstitial only when it has loaded and is not invalidated; otherwise
				// completion shows nothing.
				if (AdUtils.play_finished_interstitial.isAdLoaded() && !AdUtils.play_finished_interstitial.isAdInvalidated()) {
					AdUtils.play_finished_interstitial.show();
				}
			}

			@Override
			public void h(String url, Object... objects) {
				super.h(url, objects);
				c_2.a().a(false);
			}
		}).a(videoPlayer);
		// The fullscreen button is hidden and the player's back view closes the activity.
		videoPlayer.getFullscreenButton().setVisibility(View.GONE);
		videoPlayer.findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		videoPlayer.setActionListener(new SampleCoverVideo.PlayerActionListener() {
			@Override
			public void onNext() {
				// Scans forward from the entry after the current one and stops at the first entry
				// with type below 50 whose file exists. E.g. with currentIndex 1, entry 2 of type
				// 60 and entry 3 of type 10, entry 3 is loaded. If nothing qualifies, currentIndex
				// and the player are unchanged, and every missing file passed over shows a toast.
				for (int i = currentIndex + 1; i >= 0 && i < videoList.size(); i++) {
					if (videoList.get(i).getType() < 50) {
						Uri uri = getVideoUri(videoList.get(i));
						if (uri != null) {
							videoPlayer.loadCover(uri.toString(), false, videoList.get(i).getTitle());
							videoPlayer.B();
							currentIndex = i;
							break;
						}
					}
				}
			}

			@Override
			public void onPrevious() {
				// Mirror of onNext, scanning backward from the previous entry down to index 0.
				for (int i = currentIndex - 1; i >= 0 && i < videoList.size(); i--) {
					if (videoList.get(i).getType() < 50) {
						Uri uri = getVideoUri(videoList.get(i));
						if (uri != null) {
							videoPlayer.loadCover(uri.toString(), false, videoList.get(i).getTitle());
							videoPlayer.B();
							currentIndex = i;
							break;
						}
					}
				}
			}

			@Override
			public void onPlay() {
				showCardAd();
			}

			@Override
			public void onPause() {

			}
		});
		videoPlayer.B();
	}


	@Override
	protected void onPause() {
		super.onPause();
		if (videoPlayer != null) {
			videoPlayer.s();
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (videoPlayer != null) {
			// While the card popup is showing, t() is not called here, and dismissing the popup
			// only restores the window alpha.
			if (cardAdPopup == null || !cardAdPopup.isShowing()) {
				videoPlayer.t();
			}
		}
	}

	@Override
	protected void onDestroy() {
		// Unregistering stops refreshAd from binding ads into views of a destroyed activity.
		super.onDestroy();
		videoPlayer.y();
		RxBus.get().unregister(this);


		c_2.c();
	}

	/**
	 * Fades the whole activity window to 30% opacity behind the card popup; restoreWindowAlpha
	 * undoes both the alpha and the dim flag when the popup is dismissed.
	 */
	private void dimWindow() {
		WindowManager.LayoutParams lp = getWindow().getAttributes();
		lp.alpha = 0.3f;
		getWindow().setAttributes(lp);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
	}

	private void restoreWindowAlpha() {
		WindowManager.LayoutParams lp = getWindow().getAttributes();
		lp.alpha = 1F;
		getWindow().setAttributes(lp);
		getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
	}

	// Turns a popup width/height into a measure spec: wrap_content is measured unconstrained
	private int makeMeasureSpec(int size) {
		int mode;
		if (size == ViewGroup.LayoutParams.WRAP_CONTENT) {
			mode = View.MeasureSpec.UNSPECIFIED;
		} else {
			// UNSPECIFIED is 0, so this mode is plain EXACTLY; e.g. a size of 300 gives an exact
			// 300 px spec.
			mode = View.MeasureSpec.UNSPECIFIED | View.MeasureSpec.EXACTLY;
		}
		return View.MeasureSpec.makeMeasureSpec(View.MeasureSpec.getSize(size), mode);
	}

	private void showCardAd() {
		if (AdUtils.ad_play_card.isAdLoaded()) {
			dimWindow();
			// The ad views are rebound before measuring, so the measure reflects the current ad
			// content; the popup is then centered over the player.
			showPauseAd(AdUtils.ad_play_card);
			cardAdPopup.getContentView().measure(makeMeasureSpec(cardAdPopup.getWidth()), makeMeasureSpec(cardAdPopup.getHeight()));
			cardAdPopup.showAtLocation(videoPlayer, Gravity.CENTER, 0, 0);
		} else {
			// When REFRESH_AD later arrives for the card placement, refreshAd calls this method
			// again and the loaded ad is shown.
			AdUtils.loadPlayCard();
		}
	}

	/**
	 * The path is filePath and title joined with no separator, so filePath must end with one, e.g.
	 * "/sdcard/Movies/" + "clip.mp4". On Android N and above it prefers a media-store content URI
	 * from VideoDetail and falls back to this app's FileProvider authority; below N it returns a
	 * file URI. A missing file shows a toast and yields null.
	 */
	private Uri getVideoUri(VideoModel video) {
		File file = new File(video.getFilePath() + video.getTitle());
		Uri uri;
		if (file.exists()) {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
				uri = VideoDetail.getVideoContentUri(PlayActivity.this, file);
				if (uri == null) {
					uri = FileProvider.getUriForFile(PlayActivity.this, WtvApplication.getInstance().getPackageName() + ".fileprovider", file);
				}
			} else {
				uri = Uri.fromFile(file);
			}
		} else {
			ToastUtils.show(getString(R.string.file_not_exist));
			uri = null;
		}
		return uri;
	}
}
