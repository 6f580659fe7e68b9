/*
 * Shows a full-screen image ad described by intent extras and reports its life cycle through
 * FullscreenReceiver broadcasts tagged with the broadcast id. onCreate hides the system bars,
 * builds the layout, sends the impression and loads the image with Glide. For rewarded ads, a
 * main-thread Handler counts down from 5 through handleMessage; then the close button appears and
 * the earned broadcast is sent. onClick reports a single click, can grant the reward early and
 * opens the click URL. onBackPressed blocks leaving until the close button is visible, and
 * onDestroy sends the dismiss broadcast.
 */
package games.jamba.sdk.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowInsets;
import android.view.WindowInsetsController;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.widget.TextViewCompat;

import com.bumptech.glide.Glide;
import com.safedk.android.utils.Logger;

import games.jamba.log.applog;
import games.jamba.sdk.JamAdSdk;
import games.jamba.sdk.broadcast.FullscreenReceiver;
import games.jamba.sdk.image.GlideRequestBuilder;
import games.jamba.sdk.image.SdkUtils;

public class JamSdkActivity extends Activity implements View.OnClickListener, Handler.Callback {
	public String imageUrl = "";
	public String clickUrl = "";
	public Long broadcastId;
	public ImageView imageView;
	public ImageButton closeButton;
	public TextView countdownView;
	public Handler timerHandler;
	/**
	 * Guards the click broadcast, so repeated taps report only one click.
	 */
	public boolean clicked = false;
	public boolean rewarded;
	public static final int DEFAULT_VALUE = 0;

	public Drawable createButtonDrawable(int size, boolean withCross) {
		// The disc fills 90% of the radius, and the cross runs from 25% to 75% of each side with a
		// stroke 7% of size wide; for size 70 that is a disc of radius 31.5 and lines from 17.5 to
		// 52.5 drawn 4.9 pixels wide.
		int radius = size / 2;

		Bitmap circleBitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(circleBitmap);

		Paint paint = new Paint();
		paint.setAntiAlias(true);
		paint.setColor(Color.WHITE);
		paint.setStyle(Paint.Style.FILL);

		int centerX = radius;
		int centerY = radius;
		float borderRadius = (float) (radius * 0.9);
		canvas.drawCircle(centerX, centerY, borderRadius, paint);

		if (withCross) {
			paint.setStyle(Paint.Style.STROKE);
			paint.setColor(Color.BLACK);
			paint.setStrokeWidth(size * 0.07f);

			canvas.drawLine(size * 0.25f, size * 0.25f, size * 0.75f, size * 0.75f, paint);
			canvas.drawLine(size * 0.75f, size * 0.25f, size * 0.25f, size * 0.75f, paint);
		}

		return new BitmapDrawable(getResources(), circleBitmap);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		applog.v();

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
			getWindow().getDecorView(); // the insets controller is null until the decor view exists
			getWindow().getInsetsController().hide(WindowInsets.Type.statusBars() | WindowInsets.Type.navigationBars());
			getWindow().getInsetsController().setSystemBarsBehavior(WindowInsetsController.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE);
		} else {
			getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
		}

		Intent intent = getIntent();
		// A missing id gives -1, which is still passed in every broadcast; missing URLs become
		// empty strings.
		broadcastId = intent.getLongExtra("extra_broadcast_id", -1);
		imageUrl = intent.hasExtra("extra_image_url") ? intent.getStringExtra("extra_image_url") : "";
		clickUrl = intent.hasExtra("extra_click_url") ? intent.getStringExtra("extra_click_url") : "";
		rewarded = intent.getBooleanExtra("extra_rewarded", false);

		RelativeLayout relativeLayout = new RelativeLayout(this);
		RelativeLayout.LayoutParams relativeLp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		relativeLayout.setLayoutParams(relativeLp);
		relativeLayout.setBackgroundColor(Color.BLACK);
		// The whole background is clickable, so a tap anywhere except the close button reaches
		// onClick as an ad click.
		relativeLayout.setClickable(true);
		relativeLayout.setOnClickListener(this);

		imageView = new ImageView(this);
		RelativeLayout.LayoutParams imageViewParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		imageViewParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
		relativeLayout.addView(imageView, imageViewParams);

		// Tablets get 35 dp buttons and other devices 25 dp.
		int buttonSize = JamAdSdk.dpToPx(JamAdSdk.isTablet(this) ? 35 : 25);
		closeButton = new ImageButton(this);
		closeButton.setId(View.generateViewId());
		applog.d(closeButton.getId());
		closeButton.setOnClickListener(this);

		// The countdown and the close button share these params, so both sit in the same top-right
		// slot; the close button is added last and is drawn on top.
		RelativeLayout.LayoutParams relativeLayoutParams = new RelativeLayout.LayoutParams(buttonSize, buttonSize);

		// Set the layout parameters to align the button to the top-right corner
		relativeLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_END, RelativeLayout.TRUE);
		relativeLayoutParams.topMargin = SdkUtils.dpToPx(10);
		relativeLayoutParams.rightMargin = SdkUtils.dpToPx(10);

		closeButton.setBackground(createButtonDrawable(buttonSize, true));

		countdownView = new TextView(this);
		countdownView.setTextColor(Color.BLACK);
		countdownView.setText("5");
		countdownView.setGravity(Gravity.CENTER);
		countdownView.setBackground(createButtonDrawable(buttonSize, false));

		TextViewCompat.setAutoSizeTextTypeWithDefaults(countdownView, TextViewCompat.AUTO_SIZE_TEXT_TYPE_UNIFORM);
		relativeLayout.addView(countdownView, relativeLayoutParams);
		relativeLayout.addView(closeButton, relativeLayoutParams);

		// Rewarded ads start with the countdown showing and the close button hidden, while other
		// ads can be closed at once.
		if (rewarded) {
			countdownView.setVisibility(View.VISIBLE);
			closeButton.setVisibility(View.INVISIBLE);
		} else {
			countdownView.setVisibility(View.INVISIBLE);
			closeButton.setVisibility(View.VISIBLE);
		}

		setContentView(relativeLayout);
		// The impression is sent as soon as the content view is set, before the image has finished
		// loading.
		FullscreenReceiver.sendBroadcast(this, broadcastId, FullscreenReceiver.FULLSCREEN_IMPRESSION_ACTION);
		((GlideRequestBuilder) Glide.with(this)).asBitmap().load(imageUrl).into(imageView);
		if (rewarded) {
			// Each tick reaches handleMessage on the main thread one second after it is scheduled.
			timerHandler = new Handler(Looper.getMainLooper(), this);
			timerHandler.sendEmptyMessageDelayed(1, 1000);
		}
	}

	// Logs the call for SafeDK and skips a null intent.
	public static void safeStartActivity(Activity activity, Intent intent) {
		// A null intent is skipped after the marker line is logged.
		Logger.d("SafeDK-Special|SafeDK: Call> Landroid/app/Activity;->startActivity(Landroid/content/Intent;)V");
		if (intent == null) {
			return;
		}
		activity.startActivity(intent);
	}

	@Override
	public boolean handleMessage(Message msg) {
		// The remaining seconds are read back from the text: starting at 5, the ticks at 1 to 4
		// seconds show 4, 3, 2 and 1, and the tick at 5 seconds finds 1, swaps the countdown for
		// the close button and sends the earned broadcast.
		int countdownValue = Integer.parseInt(countdownView.getText().toString());

		if (countdownValue > 1) {
			countdownValue--;
			countdownView.setText(String.valueOf(countdownValue));
			// Schedule the next decrement after 1000 milliseconds (1 second)
			timerHandler.sendEmptyMessageDelayed(1, 1000);
		} else {
			countdownView.setVisibility(View.INVISIBLE);
			closeButton.setVisibility(View.VISIBLE);
			FullscreenReceiver.sendBroadcast(this, broadcastId, FullscreenReceiver.FULLSCREEN_EARNED_ACTION);
		}
		return false;
	}

	@Override
	public void onClick(View v) {
		applog.d(v.getId());
		// The close button goes back, which finishes the activity because the button is visible.
		if (v.getId() == closeButton.getId()) {
			onBackPressed();
			return;
		}

		applog.d(clickUrl);
		if (!clicked) {
			clicked = true;
			FullscreenReceiver.sendBroadcast(this, broadcastId, FullscreenReceiver.FULLSCREEN_CLICK_ACTION);
		}

		try {
			// Clicking a rewarded ad during the countdown cancels it, shows the close button and
			// grants the reward immediately. Once the close button shows, the reward was granted.
			if (rewarded && closeButton.getVisibility() != View.VISIBLE) {
				timerHandler.removeCallbacksAndMessages(null);
				countdownView.setVisibility(View.INVISIBLE);
				closeButton.setVisibility(View.VISIBLE);
				FullscreenReceiver.sendBroadcast(this, broadcastId, FullscreenReceiver.FULLSCREEN_EARNED_ACTION);
			}
			// The click URL is opened after the broadcasts; a RuntimeException thrown here is
			// logged as a warning and the ad stays on screen.
			safeStartActivity(this, SdkUtils.createIntent(clickUrl));
		} catch (RuntimeException e) {
			applog.w(e.getMessage());
		}

	}

	@Override
	public void onBackPressed() {
		// While the countdown runs the close button is hidden, so back presses are ignored.
		if (closeButton.getVisibility() == View.VISIBLE)
			super.onBackPressed();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// The dismiss broadcast is sent on every destroy, whether it comes from the close button,
		// the back key or the system.
		FullscreenReceiver.sendBroadcast(this, broadcastId, FullscreenReceiver.FULLSCREEN_DISMISS_ACTION);
		// A countdown still running ends with the activity, so no reward is sent for it later.
		if (timerHandler != null)
			timerHandler.removeCallbacksAndMessages(null);
	}
}
