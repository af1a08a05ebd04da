/*
 * Drives PlayReedPipe through Robolectric's activity controller and checks its effects through
 * shadows: notes recorded by the SoundPool shadow, drawable resource ids on views, MediaPlayer
 * states and the music stream volume. The helpers find views and sounds by resource name, so a key
 * is "key_<note>" and a sound is "<instrument>_<note>". The private fields mSoundPool and loop1 to
 * loop8 are read by reflection, so renaming them in the activity breaks these tests. Every helper
 * reads the activity field, so each test calls start() first.
 */
package com.elvotix.reedpipe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.ToggleButton;

import com.google.android.gms.ads.AdView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.State;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class PlayReedPipeTest {

	/**
	 * Seventeen chromatic notes from C4 to E5; each name is used for a view id and for raw sound
	 * names.
	 */
	private static final String[] KEYS = { "c4", "csharp4", "d4", "eflat4", "e4", "f4",
			"fsharp4", "g4", "gsharp4", "a4", "bflat4", "b4", "c5", "csharp5", "d5", "eflat5", "e5" };

	/**
	 * JUnit makes a new test instance per test, so every test gets a fresh activity from this
	 * controller.
	 */
	private final ActivityController<PlayReedPipe> controller = Robolectric
			.buildActivity(PlayReedPipe.class);
	private PlayReedPipe activity;

	/**
	 * setup() runs create through resume and makes the activity visible; the slide test relies on
	 * the keys then having positions.
	 */
	private PlayReedPipe start() {
		activity = controller.setup().get();
		return activity;
	}

	/**
	 * getIdentifier gives 0 for an unknown name, so a missing view or sound shows up as a null
	 * view or a false played().
	 */
	private int id(String name, String type) {
		return activity.getResources().getIdentifier(name, type, activity.getPackageName());
	}

	private View key(String name) {
		return activity.findViewById(id("key_" + name, "id"));
	}

	private SoundPool soundPool() {
		return ReflectionHelpers.getField(activity, "mSoundPool");
	}

	private boolean played(String note) {
		// Checks the shadow's record of played resource ids, which clearPlayed() empties.
		return shadowOf(soundPool()).wasResourcePlayed(id(note, "raw"));
	}

	private static void touch(View v, int action, int x, int y) {
		// Coordinates are in the frame of the view that receives the event.
		MotionEvent event = MotionEvent.obtain(0, 0, action, x, y, 0);
		v.dispatchTouchEvent(event);
		event.recycle();
	}

	private static int shown(ImageView v) {
		return shadowOf(v.getDrawable()).getCreatedFromResId();
	}

	private static int background(View v) {
		return shadowOf(v.getBackground()).getCreatedFromResId();
	}

	private ToggleButton toggle(int n) {
		return activity.findViewById(id("toggleButton" + n, "id"));
	}

	private MediaPlayer loop(int n) {
		return ReflectionHelpers.getField(activity, "loop" + n);
	}

	@Test
	public void startShowsBannerTogglesSliderAndKeysWithReedPipeNotes() {
		start();
		assertTrue(activity.findViewById(R.id.adView) instanceof AdView);
		for (int n = 1; n <= 8; n++) {
			assertTrue(toggle(n).isChecked());
			assertEquals(R.drawable.button_start, background(toggle(n)));
		}
		assertEquals(15, ((SeekBar) activity.findViewById(R.id.seekBar_volume)).getMax());
		for (String k : KEYS) {
			touch(key(k), MotionEvent.ACTION_DOWN, 5, 5);
			assertTrue(k, played("reedpipe_" + k));
		}
	}

	@Test
	public void keyDownPlaysItsNoteAndShowsPressedUntilUpOrCancel() {
		start();
		ImageView c4 = (ImageView) key("c4");
		assertEquals(R.drawable.piano_white_key_unpressed, shown(c4));
		touch(c4, MotionEvent.ACTION_DOWN, 5, 150);
		assertTrue(played("reedpipe_c4"));
		assertEquals(R.drawable.piano_white_key_pressed, shown(c4));
		touch(c4, MotionEvent.ACTION_UP, 5, 150);
		assertEquals(R.drawable.piano_white_key_unpressed, shown(c4));

		ImageView fsharp4 = (ImageView) key("fsharp4");
		touch(fsharp4, MotionEvent.ACTION_DOWN, 5, 5);
		assertTrue(played("reedpipe_fsharp4"));
		assertEquals(R.drawable.piano_black_key_pressed, shown(fsharp4));
		touch(fsharp4, MotionEvent.ACTION_CANCEL, 5, 5);
		assertEquals(R.drawable.piano_black_key_unpressed, shown(fsharp4));
	}

	@Test
	public void slideReleasesTheKeyAndPlaysTheOneUnderTheFinger() {
		start();
		ViewGroup parent = activity.findViewById(R.id.parent_view);
		ImageView c4 = (ImageView) key("c4");
		ImageView csharp4 = (ImageView) key("csharp4");
		int top = c4.getTop();
		// Events go to parent_view, so y is offset by C4's top; x = 5 counts on C4 starting at the
		// left edge.
		touch(parent, MotionEvent.ACTION_DOWN, 5, top + 150);
		assertTrue(played("reedpipe_c4"));

		// Within C4, below the black keys: nothing new.
		shadowOf(soundPool()).clearPlayed();
		touch(parent, MotionEvent.ACTION_MOVE, 12, top + 160);
		assertFalse(played("reedpipe_c4"));
		assertEquals(R.drawable.piano_white_key_pressed, shown(c4));

		// Onto C#4, which lies over C4: counts as leaving C4.
		touch(parent, MotionEvent.ACTION_MOVE, csharp4.getLeft() + 5, top + 50);
		assertEquals(R.drawable.piano_white_key_unpressed, shown(c4));
		assertTrue(played("reedpipe_csharp4"));
		assertEquals(R.drawable.piano_black_key_pressed, shown(csharp4));

		// Off C#4 onto D4.
		touch(parent, MotionEvent.ACTION_MOVE, csharp4.getRight() + 10, top + 150);
		assertEquals(R.drawable.piano_black_key_unpressed, shown(csharp4));
		assertTrue(played("reedpipe_d4"));
		assertEquals(R.drawable.piano_white_key_pressed, shown((ImageView) key("d4")));
	}

	private AlertDialog openPicker() {
		// Fires the options item; the idle run then lets the dialog fragment show.
		shadowOf(activity).clickMenuItem(R.id.select_instru);
		ShadowLooper.idleMainLooper();
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	@Test
	public void pickedInstrumentIsPlayedAndMarkedNextTime() {
		start();
		AlertDialog picker = openPicker();
		// The list length must equal the enum size, so the names array and Instrument have to stay
		// in step.
		assertEquals(PlayReedPipe.Instrument.values().length, picker.getListView().getCount());
		assertEquals(0, picker.getListView().getCheckedItemPosition());
		// The click reaches onInstrumentSelect and dismiss(); idling processes the dismissal.
		shadowOf(picker).clickOnItem(PlayReedPipe.Instrument.VIOLIN.ordinal());
		ShadowLooper.idleMainLooper();
		assertFalse(picker.isShowing());

		touch(key("c4"), MotionEvent.ACTION_DOWN, 5, 150);
		assertTrue(played("violin_c4"));
		// Reopening checks that the new ordinal was passed back in as KEY_CURR_INSTRUMENT.
		assertEquals(PlayReedPipe.Instrument.VIOLIN.ordinal(),
				openPicker().getListView().getCheckedItemPosition());
	}

	@Test
	public void everyInstrumentPlaysItsOwnNotes() {
		start();
		for (PlayReedPipe.Instrument instrument : PlayReedPipe.Instrument.values()) {
			// Calls the listener directly, so every enum constant needs raw sounds named after its
			// lower-cased name.
			activity.onInstrumentSelect(instrument.ordinal());
			touch(key("e5"), MotionEvent.ACTION_DOWN, 5, 150);
			assertTrue(instrument.name(), played(instrument.name().toLowerCase() + "_e5"));
		}
	}

	@Test
	public void toggleStartsItsLoopAloneAndStopsItOnTheNextTap() {
		// Every data source gets a 1000 ms duration and no preparation delay; without media info
		// the shadow rejects the source.
		ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(1000, 0));
		start();
		toggle(1).performClick();
		MediaPlayer first = loop(1);
		assertEquals(R.raw.reedpipe_music_1, shadowOf(first).getSourceResId());
		assertTrue(first.isPlaying());
		assertTrue(first.isLooping());
		assertEquals(R.drawable.button_stop, background(toggle(1)));

		toggle(3).performClick();
		MediaPlayer third = loop(3);
		assertEquals(R.raw.reedpipe_music_3, shadowOf(third).getSourceResId());
		assertTrue(third.isPlaying());
		// END means the first player was released when loop 3 started.
		assertEquals(State.END, shadowOf(first).getState());
		assertNull(loop(1));
		assertEquals(R.drawable.button_start, background(toggle(1)));
		assertEquals(R.drawable.button_stop, background(toggle(3)));

		toggle(3).performClick();
		assertEquals(State.END, shadowOf(third).getState());
		assertNull(loop(3));
		assertEquals(R.drawable.button_start, background(toggle(3)));
	}

	@Test
	public void sliderAndVolumeKeysFollowTheMusicStream() {
		// get() before setup() returns the not yet created activity, used here only to set the
		// volume before onCreate reads it.
		AudioManager audio = (AudioManager) controller.get().getSystemService(Context.AUDIO_SERVICE);
		audio.setStreamVolume(AudioManager.STREAM_MUSIC, 5, 0);
		start();
		SeekBar slider = activity.findViewById(R.id.seekBar_volume);
		assertEquals(5, slider.getProgress());

		// A programmatic setProgress must also reach the stream, not only drags by the user.
		slider.setProgress(9);
		assertEquals(9, audio.getStreamVolume(AudioManager.STREAM_MUSIC));

		// Each volume key moves the stream and the slider one step.
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP));
		assertEquals(10, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
		assertEquals(10, slider.getProgress());
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_DOWN));
		assertEquals(9, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
		assertEquals(9, slider.getProgress());
	}

	@Test
	public void backStopsEveryLoopAndFinishes() {
		ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(1000, 0));
		start();
		toggle(2).performClick();
		MediaPlayer playing = loop(2);
		// Back must release the loop and null its field before finishing.
		activity.onBackPressed();
		assertEquals(State.END, shadowOf(playing).getState());
		assertNull(loop(2));
		assertTrue(activity.isFinishing());
	}

	@Test
	public void destroyWithoutBackStopsThePlayingLoop() {
		ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(1000, 0));
		start();
		toggle(4).performClick();
		MediaPlayer playing = loop(4);
		// Destroying without Back must also release the playing loop.
		controller.pause().stop().destroy();
		assertEquals(State.END, shadowOf(playing).getState());
		assertNull(loop(4));
	}
}
