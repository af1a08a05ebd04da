/*
 * Runs a 17-key on-screen keyboard whose touches play short note samples from a SoundPool, and
 * eight toggles that each play one looping backing track through its own MediaPlayer. onCreate
 * wires the toggles, the volume seek bar and the key views. It then fills mNoteResourceIds from
 * the current instrument's resource array and loads those samples into the pool, in that order.
 * Choosing an instrument from the options menu opens a picker dialog whose choice comes back
 * through onInstrumentSelect, which rereads the array and rebuilds the pool. The seek bar and the
 * hardware volume keys both write the music stream volume and keep each other in step.
 */
package com.elvotix.reedpipe;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Rect;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.media.SoundPool;
import android.os.Bundle;
import android.os.SystemClock;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.ToggleButton;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.util.HashMap;
import java.util.Map;

public class PlayReedPipe extends Activity implements InstrumentSelectionListener,OnClickListener
{

	/**
	 * The ordinal of each constant is the index sent to the picker and read by onInstrumentSelect,
	 * so REEDPIPE is 0 and ACOUSTIC_BASS is 7. Reordering the constants changes which instrument
	 * an index selects.
	 */
	public enum Instrument {
		REEDPIPE, GUITAR, PIANO, HARMONICA, VIOLIN, TRUMPET, SITAR, ACOUSTIC_BASS,
	}

	/**
	 * Log tag used for the touch-down trace in the key listener.
	 */
	static final String TAG = "AppMain";
	/**
	 * Bundle key under which onOptionsItemSelected passes the current instrument's ordinal to the
	 * picker fragment.
	 */
	public static final String KEY_CURR_INSTRUMENT = "CurrentInstrument";

	private MediaPlayer mediaPlayer;

	// loops
	private MediaPlayer loop1;
	private MediaPlayer loop2;
	private MediaPlayer loop3;
	private MediaPlayer loop4;
	private MediaPlayer loop5;
	private MediaPlayer loop6;
	private MediaPlayer loop7;
	private MediaPlayer loop8;
	private int mp_id;

	/**
	 * Must equal the length of mKeyIds and the number of entries read from each note array, since
	 * all three are walked with the same index.
	 */
	private static final int NUM_KEYS = 17;
	/**
	 * Chromatic order from C4 up to E5. Position i here pairs with position i of mNoteResourceIds,
	 * so a note array must list its samples in this same order.
	 */
	private final int[] mKeyIds = { R.id.key_c4, R.id.key_csharp4, R.id.key_d4,
			R.id.key_eflat4, R.id.key_e4, R.id.key_f4, R.id.key_fsharp4,
			R.id.key_g4, R.id.key_gsharp4, R.id.key_a4, R.id.key_bflat4,
			R.id.key_b4, R.id.key_c5, R.id.key_csharp5, R.id.key_d5,
			R.id.key_eflat5, R.id.key_e5 };

	/**
	 * Maps a key view id to the sample id returned by SoundPool.load. It is null until
	 * loadMIDISounds runs, and briefly during an instrument switch.
	 */
	private Map<Integer, Integer> mKeyMidiMap = null;
	/**
	 * Bounds of the key last pressed, in its parent's coordinates, taken from getLeft, getTop,
	 * getRight and getBottom at touch-down.
	 */
	private Rect mRect;
	/**
	 * For a white key, the bounds of the overlapping black key just above it in pitch, or null
	 * when there is none. Pressing a black key leaves it unchanged.
	 */
	private Rect mNextBlackKeyRect;
	private Rect mPrevBlackKeyRect;
	/**
	 * Decides which note array getNoteRawResources reads.
	 */
	private Instrument mCurrInstru;
	private RelativeLayout mParent;
	private SeekBar sbVolume;

	private AudioManager audio;
	/**
	 * Last music stream volume read from AudioManager, mirrored into the seek bar.
	 */
	private int current_volume;

	/**
	 * TypedArray shared between onCreate and getNoteRawResources; each obtain here is followed by
	 * a recycle.
	 */
	TypedArray mArr;
	/**
	 * Raw resource ids of the current instrument's samples, kept parallel to mKeyIds.
	 */
	private int[] mNoteResourceIds;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.play_app_reedpipe);

		// Requests an ad for the banner in the layout as soon as the content view is set.
		AdView adView = findViewById(R.id.adView);
		AdRequest adRequest = new AdRequest.Builder().build();
		adView.loadAd(adRequest);

		
		// Each toggle controls one looping track. All eight handlers share the same shape and
		// differ only in which loop field and raw resource they use.
		final ToggleButton toogle1 = findViewById(R.id.toggleButton1);
		final ToggleButton toogle2 = findViewById(R.id.toggleButton2);
		final ToggleButton toogle3 = findViewById(R.id.toggleButton3);
		final ToggleButton toogle4 = findViewById(R.id.toggleButton4);
		final ToggleButton toogle5 = findViewById(R.id.toggleButton5);
		final ToggleButton toogle6 = findViewById(R.id.toggleButton6);
		final ToggleButton toogle7 = findViewById(R.id.toggleButton7);
		final ToggleButton toogle8 = findViewById(R.id.toggleButton8);
		
		//**************loop1***************
		
		toogle1.setOnCheckedChangeListener(new OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,boolean isChecked) {
				// A checked toggle stops and releases its loop and shows the start image; an
				// unchecked toggle starts a fresh player. Afterwards only the backgrounds of the
				// other toggles change; their checked state is left as it was.
				if (isChecked) {
					stop1();
					toogle1.setBackgroundDrawable(getResources().getDrawable(R.drawable.button_start));
					} else {
						// A new player is created on every start because stop1 releases and nulls
						// the previous one, and a released MediaPlayer cannot be restarted.
						loop1 = MediaPlayer.create(PlayReedPipe.this,R.raw.reedpipe_music_1);
						loop1.setLooping(true);
						loop1.start();
						// Stopping the other seven keeps at most one loop playing at a time. Each
						// stopN does nothing when its loop is already null.
						stop2();
						toogle2.setBackgroundDrawable(getResources().getDrawable(R.drawable.button_start));
						stop3();
						toogle3.setBackgroundDrawable(getResources().getDrawable(R.drawable.button_start));
						stop4();
						toogle4.setBackgroundDrawable(getResources().getDrawable(R.drawable.button_start));
						stop5();
						toogle5.setBackgroundDrawable(getResources().getDrawable(R.drawable.button_start));
						stop6();
						toogle6.setBackgroundDrawable(getResources().getDrawable(R.drawable.button_start));
						stop7();
						toogle7.setBackgroundDrawable(getResources().getDrawable(R.drawable.button_start));
						stop8();
						toogle8.setBackgroundDrawable(getResources().getDrawable(R.drawable.button_start));
						// Set last, so this toggle shows the stop image while every other toggle
						// shows start.
						toogle1.setBackgroundDrawable(getResources().getDrawable(R.drawable.button_stop));
				}
				}
					});
		//***************************************
		//******************loop2*****************
		
		toogle2.setOnCheckedChangeListener(new OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				// Same scheme as the first toggle, using loop2 and reedpipe_music_2.
				if (isChecked) {
					stop2();
					toogle2.setBackgroundDrawable(getResources().getDrawable(R.drawable.button_start));
				} else {
					loop2 = MediaPlayer.create(PlayReedPipe.this,R.raw.reedpipe_music_2);
					loop2.setLooping(true);
					loop2.start();
					
					stop1();
					toogle1.setBackgroundDrawable(getResources().getDrawable(R.drawable.button_start));
					stop3();
					toogle3.setBackgroundDrawable(getResources().getDrawable(R.drawable.button_start));
					stop4();
					toogle4.setBackgroundDrawable(getResources().getDrawable(R.drawable.button_start));
					stop5();
					toogle5.setBackgroundDrawable(getResources().getDrawable(R.drawable.button_start));
					stop6();
					toogle6.setBackgroundDrawable(getResources().getDrawable(R.drawable.button_start));
					stop7();
					toogle7.setBackgroundDrawable(getResources().getDrawable(R.drawable.button_start));
					stop8();
					toogle8.setBackgroundDrawable(getResources().getDrawable(R.drawable.button_start));
					toogle2.setBackgroundDrawable(getResources().getDrawable(R.drawable.button_stop));
				}
			}
		});
		//************************************************
		// **************loop3********************
		toogle3.setOnCheckedChangeListener(new OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				// Same scheme, using loop3 and reedpipe_music_3. The stop calls run in a different
				// order but cover the same seven other loops.
				if (isChecked) {
					stop3();
					toogle3.setBackgroundDrawable(getResources().getDrawable(R.drawable.button_start));
				} else {
					loop3 = MediaPlayer.create(PlayReedPipe.this,R.raw.reedpipe_music_3);
					loop3.setLooping(true);
					loop3.start();
					
					stop2();
					toogle2.setBackgroundDrawable(getResources().getDrawable(R.drawable.button_start));
					stop1();
					toogle1.setBackgroundDrawable(getResources().getDrawable(R.drawable.button_start));
					stop4();
					toogle4.setBackgroundDrawable(getResources().getDrawable(R.drawable.button_start));
					stop5();
					toogle5.setBackgroundDrawable(getResources().getDrawable(R.drawable.button_start));
					stop6();
					toogle6.setBackgroundDrawable(getResources().getDrawable(R.drawable.button_start));
					stop7();
					toogle7.setBackgroundDrawable(getResources().getDrawable(R.drawable.button_start));
					stop8();
					toogle8.setBackgroundDrawable(getResources().getDrawable(R.drawable.button_start));
					toogle3.setBackgroundDrawable(getResources().getDrawable(R.drawable.button_stop));
				}
			}
		});
		//**************************************************
		// **************loop4*********************************
		toogle4.setOnCheckedChangeListener(new OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				// Same scheme, using loop4 and reedpipe_music_4.
				if (isChecked) {
					stop4();
					toogle4.setBackgroundDrawable(getResources().getDrawable(R.drawable.button_start));
				} else {
					loop4 = MediaPlayer.create(PlayReedPipe.this,R.raw.reedpipe_music_4);
					loop4.setLooping(true);
					loop4.start();
					
					stop2();
					toogle2.setBackgroundDrawable(getResources().getDrawable(R.drawable.button_start));
					stop3();
					toogle3.setBackgroundDrawable(getResources().getDrawable(R.drawable.button_start));
					stop1();
					toogle1.setBackgroundDrawable(getResources().getDrawable(R.drawable.button_start));
					stop5();
					toogle5.setBackgroundDrawable(getResources().getDrawable(R.drawable.button_start));
					stop6();
					toogle6.setBackgroundDrawable(getResources().getDrawable(R.drawable.button_start));
					stop7();
					toogle7.setBackgroundDrawable(getResources().getDrawable(R.drawable.button_start));
					stop8();
					toogle8.setBackgroundDrawable(getResources().getDrawable(R.drawable.button_start));
					toogle4.setBackgroundDrawable(getResources().getDrawable(R.drawable.button_stop));
				}
			}
		});
		//**********************************************************
		//*************loop5*********************************
		toogle5.setOnCheckedChangeListener(new OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				// Same scheme, using loop5 and reedpipe_music_5.
				if (isChecked) {
					stop5();
					toogle5.setBackgroundDrawable(getResources().getDrawable(R.drawable.button_start));
				} else {
					loop5 = MediaPlayer.create(PlayReedPipe.this,R.raw.reedpipe_music_5);
					loop5.setLooping(true);
					loop5.start();
					stop2();
					toogle2.setBackgroundDrawable(getResources().getDrawable(R.drawable.button_start));
					stop3();
					toogle3.setBackgroundDrawable(getResources().getDrawable(R.drawable.button_start));
					stop4();
					toogle4.setBackgroundDrawable(getResources().getDrawable(R.drawable.button_start));
					stop1();
					toogle1.setBackgroundDrawable(getResources().getDrawable(R.drawable.button_start));
					stop6();
					toogle6.setBackgroundDrawable(getResources().getDrawable(R.drawable.button_start));
					stop7();
					toogle7.setBackgroundDrawable(getResources().getDrawable(R.drawable.button_start));
					stop8();
					toogle8.setBackgroundDrawable(getResources().getDrawable(R.drawable.button_start));
					toogle5.setBackgroundDrawable(getResources().getDrawable(R.drawable.button_stop));
				}
			}
		});
		//************************************************
		
		//**********loop6*******************************
		toogle6.setOnCheckedChangeListener(new OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				// Same scheme, using loop6 and reedpipe_music_6.
				if (isChecked) {
					stop6();
					toogle6.setBackgroundDrawable(getResources().getDrawable(R.drawable.button_start));
				} else {
					loop6 = MediaPlayer.create(PlayReedPipe.this,R.raw.reedpipe_music_6);
					loop6.setLooping(true);
					loop6.start();
					stop2();
					toogle2.setBackgroundDrawable(getResources().getDrawable(R.drawable.button_start));
					stop3();
					toogle3.setBackgroundDrawable(getResources().getDrawable(R.drawable.button_start));
					stop4();
					toogle4.setBackgroundDrawable(getResources().getDrawable(R.drawable.button_start));
					stop5();
					toogle5.setBackgroundDrawable(getResources().getDrawable(R.drawable.button_start));
					stop1();
					toogle1.setBackgroundDrawable(getResources().getDrawable(R.drawable.button_start));
					stop7();
					toogle7.setBackgroundDrawable(getResources().getDrawable(R.drawable.button_start));
					stop8();
					toogle8.setBackgroundDrawable(getResources().getDrawable(R.drawable.button_start));
					toogle6.setBackgroundDrawable(getResources().getDrawable(R.drawable.button_stop));
				}
			}
		});
		//*****************************************************
		// **************loop7********************************
		toogle7.setOnCheckedChangeListener(new OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				// Same scheme, using loop7 and reedpipe_music_7.
				if (isChecked) {
					stop7();
					toogle7.setBackgroundDrawable(getResources().getDrawable(R.drawable.button_start));
				} else {
					loop7=MediaPlayer.create(PlayReedPipe.this,R.raw.reedpipe_music_7);
					loop7.setLooping(true);
					loop7.start();
					stop2();
					toogle2.setBackgroundDrawable(getResources().getDrawable(R.drawable.button_start));
					stop3();
					toogle3.setBackgroundDrawable(getResources().getDrawable(R.drawable.button_start));
					stop4();
					toogle4.setBackgroundDrawable(getResources().getDrawable(R.drawable.button_start));
					stop5();
					toogle5.setBackgroundDrawable(getResources().getDrawable(R.drawable.button_start));
					stop6();
					toogle6.setBackgroundDrawable(getResources().getDrawable(R.drawable.button_start));
					stop1();
					toogle1.setBackgroundDrawable(getResources().getDrawable(R.drawable.button_start));
					stop8();
					toogle8.setBackgroundDrawable(getResources().getDrawable(R.drawable.button_start));
					toogle7.setBackgroundDrawable(getResources().getDrawable(R.drawable.button_stop));
				}
			}
		});
		//***************************************************
		//*************loop8*************************************
		toogle8.setOnCheckedChangeListener(new OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				// Same scheme, using loop8 and reedpipe_music_8. The last setter again gives only
				// this toggle the stop image.
				if (isChecked) {
					stop8();
					toogle8.setBackgroundDrawable(getResources().getDrawable(R.drawable.button_start));
				} else {
					loop8=MediaPlayer.create(PlayReedPipe.this,R.raw.reedpipe_music_8);
					loop8.setLooping(true);
					loop8.start();
					stop2();
					toogle2.setBackgroundDrawable(getResources().getDrawable(R.drawable.button_start));
					stop3();
					toogle3.setBackgroundDrawable(getResources().getDrawable(R.drawable.button_start));
					stop4();
					toogle4.setBackgroundDrawable(getResources().getDrawable(R.drawable.button_start));
					stop5();
					toogle5.setBackgroundDrawable(getResources().getDrawable(R.drawable.button_start));
					stop6();
					toogle6.setBackgroundDrawable(getResources().getDrawable(R.drawable.button_start));
					stop7();
					toogle7.setBackgroundDrawable(getResources().getDrawable(R.drawable.button_start));
					stop1();
					toogle1.setBackgroundDrawable(getResources().getDrawable(R.drawable.button_start));
					toogle8.setBackgroundDrawable(getResources().getDrawable(R.drawable.button_stop));
				}
			}
		});
		//**********************************************************
		// seekbar
		sbVolume = findViewById(R.id.seekBar_volume);
		audio = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
		// Makes STREAM_MUSIC the stream that the hardware volume keys act on while this activity
		// is in front. SoundPool and the loops play on this same stream.
		setVolumeControlStream(audio.STREAM_MUSIC);
		current_volume = audio.getStreamVolume(audio.STREAM_MUSIC);
		// The initial progress is set before the listener is attached, so showing the current
		// volume does not write it back to the stream. Example: a volume of 7 gives progress 7
		// with no setStreamVolume call.
		sbVolume.setProgress(current_volume);

		sbVolume.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {

			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {

			}

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {
				// The progress value is used directly as the stream volume index, and flag 0
				// changes it without showing the system volume panel. This runs when onKeyDown
				// calls setProgress as well as on drags.
				audio.setStreamVolume(AudioManager.STREAM_MUSIC, progress,
						0);

			}
		});
		mParent = findViewById(R.id.parent_view);
		// The instrument must be set before getNoteRawResources runs, because its switch reads
		// this field.
		mCurrInstru = Instrument.REEDPIPE;
		// assuming REEDPIPE is the default instrument

		mNoteResourceIds = new int[NUM_KEYS];
		mArr = getResources().obtainTypedArray(R.array.reedpipe_notes);
		mArr.recycle();
		// Fills mNoteResourceIds, which loadMIDISounds below reads, so this call must come first.
		getNoteRawResources();

		ImageView key = null;
		// Every key view shares one touch listener, which tells the keys apart by view id.
		for (int i = 0; i < NUM_KEYS; i++) {
			key = findViewById(mKeyIds[i]);
			key.setOnTouchListener(mOnTouchListener);
		}

		// A freshly created activity has a null map, so the pool and its samples are built here.
		if (mKeyMidiMap == null) {
			loadMIDISounds();
		}
	}

	/**
	 * Picks the note array for mCurrInstru, copies its first NUM_KEYS resource ids into
	 * mNoteResourceIds, and recycles the array. Every enum constant has its own case.
	 * getResourceId yields 0 for an index with no resource, so an array shorter than 17 entries
	 * leaves 0 in the tail slots.
	 */
	private void getNoteRawResources() {

		switch (mCurrInstru) {
		case REEDPIPE:
			mArr = getResources().obtainTypedArray(R.array.reedpipe_notes);
			break;

		case GUITAR:
			mArr = getResources().obtainTypedArray(R.array.guitar_notes);
			break;

		case PIANO:
			mArr = getResources().obtainTypedArray(R.array.piano_notes);
			break;

		case HARMONICA:
			mArr = getResources().obtainTypedArray(R.array.harmonica_notes);
			break;

		case VIOLIN:
			mArr = getResources().obtainTypedArray(R.array.violin_notes);
			break;

		case SITAR:
			mArr = getResources().obtainTypedArray(R.array.sitar_notes);
			break;

		case ACOUSTIC_BASS:
			mArr = getResources().obtainTypedArray(R.array.acoustic_bass_notes);
			break;

		case TRUMPET:
			mArr = getResources().obtainTypedArray(R.array.trumpet_notes);
			break;

		default:
			break;
		}

		// Obtain the resource files corresponding to each note
		for (int i = 0; i < NUM_KEYS; i++) {
			mNoteResourceIds[i] = mArr.getResourceId(i, 0);
		}

		mArr.recycle();
	}

	/**
	 * One listener serves all keys. Returning true for every event consumes the gesture, so MOVE
	 * and UP keep arriving at the key that took the DOWN.
	 */
	private final OnTouchListener mOnTouchListener = new OnTouchListener() {

		@Override
		public boolean onTouch(View v, MotionEvent event) {

			switch (event.getAction()) {

			case MotionEvent.ACTION_DOWN:
				Log.i(TAG, "Action down at (" + event.getX() + ","
						+ event.getY() + ")");
				// Plays the sample mapped to this key's id at full left and right volume, priority
				// 1, with no repeat (loop 0) and at normal rate 1.0.
				mSoundPool.play(mKeyMidiMap.get(v.getId()
						), 1.0f, 1.0f, 1, 0, 1.0f);

				if (isWhiteKey(v)) {
					((ImageView) v)
							.setImageDrawable(getResources().getDrawable(
									R.drawable.piano_white_key_pressed));
				} else {
					((ImageView) v)
							.setImageDrawable(getResources().getDrawable(
									R.drawable.piano_black_key_pressed));

				}

				// Key bounds are stored in parent coordinates, so the MOVE case can compare them
				// with the touch point converted the same way.
				mRect = new Rect(v.getLeft(), v.getTop(), v.getRight(),
						v.getBottom());

				// since white keys are overlapped by very near black keys, get
				// the coordinates for nearby black keys
				if (isWhiteKey(v)) {
					// White keys are partly covered by the neighbouring black keys, so those
					// bounds are saved too. A return value of 0 means there is no such neighbour.
					int blackKeyHigherId = getOverlappingBlackKeyHigher(v);

					if (blackKeyHigherId != 0) {
						View blackKeyHigher = findViewById(blackKeyHigherId);
						mNextBlackKeyRect = new Rect(blackKeyHigher.getLeft(),
								blackKeyHigher.getTop(),
								blackKeyHigher.getRight(),
								blackKeyHigher.getBottom());
					} else {
						mNextBlackKeyRect = null;
					}

					int blackKeyLowerId = getOverlappingBlackKeyLower(v);

					if (blackKeyLowerId != 0) {
						View blackKeyLower = findViewById(blackKeyLowerId);
						mPrevBlackKeyRect = new Rect(blackKeyLower.getLeft(),
								blackKeyLower.getTop(),
								blackKeyLower.getRight(),
								blackKeyLower.getBottom());
					} else {
						mPrevBlackKeyRect = null;
					}
				}
				break;

			// UP and CANCEL both restore the unpressed image. CANCEL also arrives from the
			// synthetic event sent in the MOVE case.
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:

				if (isWhiteKey(v)) {
					((ImageView) v)
							.setImageDrawable(getResources().getDrawable(
									R.drawable.piano_white_key_unpressed));
				} else {
					((ImageView) v)
							.setImageDrawable(getResources().getDrawable(
									R.drawable.piano_black_key_unpressed));
				}
				break;

			// The test passes in two cases: the touch point, converted to parent coordinates by
			// adding the key's left and top, has left the pressed key; or, on a white key, the
			// point has entered one of its overlapping black keys. Example: pressing D4 and
			// sliding right into E-flat4's area is still inside D4's bounds but is also inside
			// mNextBlackKeyRect, so the press moves over.
			case MotionEvent.ACTION_MOVE:

				// Moved out of current key, raise finger
				if (!(mRect.contains(v.getLeft() + (int) event.getX(),
						v.getTop() + (int) event.getY())
						&& (!(isWhiteKey(v)
								&& mNextBlackKeyRect != null && mNextBlackKeyRect
									.contains(
											v.getLeft() + (int) event.getX(),
											v.getTop() + (int) event.getY())) && (!(isWhiteKey(v)
								&& mPrevBlackKeyRect != null && mPrevBlackKeyRect
									.contains(
											v.getLeft() + (int) event.getX(),
										v.getTop() + (int) event.getY())))))) {

					// A synthetic CANCEL sent to the key runs this listener's CANCEL branch, which
					// restores the key's image. The event is recycled once it has been dispatched.
					MotionEvent cancelEvent = MotionEvent.obtain(SystemClock
							.uptimeMillis(), SystemClock.uptimeMillis(),
							MotionEvent.ACTION_CANCEL, event.getX(),
							event.getY(), 0);
					v.dispatchTouchEvent(cancelEvent);
					cancelEvent.recycle();

					// A synthetic DOWN at the same point, in parent coordinates, lets the parent
					// route the touch to the view under the finger. That key then starts its own
					// press and plays its note.
					MotionEvent aDownEvent = MotionEvent.obtain(SystemClock
							.uptimeMillis(), SystemClock.uptimeMillis(),
							MotionEvent.ACTION_DOWN, v.getLeft()
									+ event.getX(), v.getTop() + event.getY(),
							0);
					mParent.dispatchTouchEvent(aDownEvent);
					aDownEvent.recycle();
				}
				break;

			}
			return true;
		}
	};

	/**
	 * Ten of the seventeen key ids count as white keys; the other seven are the black keys.
	 */
	private boolean isWhiteKey(View v) {
		switch (v.getId()) {
		case R.id.key_c4:
		case R.id.key_d4:
		case R.id.key_e4:
		case R.id.key_f4:
		case R.id.key_g4:
		case R.id.key_a4:
		case R.id.key_b4:
		case R.id.key_c5:
		case R.id.key_d5:
		case R.id.key_e5:
			return true;

		default:
			return false;
		}
	}

	/**
	 * Returns the black key just above a white key in pitch. E4, B4, E5 and every black key have
	 * none and get 0, which the touch listener reads as no neighbour.
	 */
	private int getOverlappingBlackKeyHigher(View v) {
		switch (v.getId()) {
		case R.id.key_c4:
			return R.id.key_csharp4;

		case R.id.key_d4:
			return R.id.key_eflat4;

		case R.id.key_f4:
			return R.id.key_fsharp4;

		case R.id.key_g4:
			return R.id.key_gsharp4;

		case R.id.key_a4:
			return R.id.key_bflat4;

		case R.id.key_c5:
			return R.id.key_csharp5;

		case R.id.key_d5:
			return R.id.key_eflat5;

		default:
			return 0;
		}
	}

	/**
	 * Mirror of the method above, for the black key just below. C4, F4, C5 and every black key
	 * return 0.
	 */
	private int getOverlappingBlackKeyLower(View v) {
		switch (v.getId()) {
		case R.id.key_d4:
			return R.id.key_csharp4;

		case R.id.key_e4:
			return R.id.key_eflat4;

		case R.id.key_g4:
			return R.id.key_fsharp4;

		case R.id.key_a4:
			return R.id.key_gsharp4;

		case R.id.key_b4:
			return R.id.key_bflat4;

		case R.id.key_d5:
			return R.id.key_csharp5;

		case R.id.key_e5:
			return R.id.key_eflat5;

		default:
			return 0;
		}
	}

	private SoundPool mSoundPool;

	@SuppressLint("UseSparseArrays")
	private void loadMIDISounds() {

		// Up to NUM_KEYS streams may sound at once, so all seventeen notes can overlap. The third
		// argument is the sample-rate-converter quality, left at 0.
		mSoundPool = new SoundPool(NUM_KEYS, AudioManager.STREAM_MUSIC, 0);

		// The key is the view id, and the value is the soundPoolId
		mKeyMidiMap = new HashMap<Integer, Integer>(NUM_KEYS);

		// Relies on mNoteResourceIds already being filled for the current instrument. The shared
		// index pairs each key id with the sample at the same position.
		for (int i = 0; i < NUM_KEYS; i++) {
			mKeyMidiMap.put(mKeyIds[i], mSoundPool.load(this,
					mNoteResourceIds[i], 0));
		}
	}

	/**
	 * newInstruIndex is an Instrument ordinal and must lie from 0 to 7, or the values() lookup
	 * throws; for example, 2 selects PIANO. The note ids are reloaded first, then the old pool is
	 * released before a new one loads the new samples, so the map holds no sample ids from the old
	 * pool.
	 */
	public void onInstrumentSelect(int newInstruIndex) {
		Instrument newInstru = Instrument.values()[newInstruIndex];
		mCurrInstru = newInstru;
		getNoteRawResources();

		mSoundPool.release();
		mSoundPool = null;
		mKeyMidiMap = null;

		loadMIDISounds();
	}

	public boolean onCreateOptionsMenu(Menu menu) {

		// Menu resource that holds the select_instru item handled below.
		getMenuInflater().inflate(R.menu.main_menum, menu);
		return true;

	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {

		case R.id.select_instru:

			// Create a new fragment and add it to the activity
			// using a fragment transaction.
			FragmentManager fm = getFragmentManager();
			FragmentTransaction ft = fm.beginTransaction();
			// Any picker already shown is removed in the same transaction, so at most one is
			// present. addToBackStack lets Back dismiss the new one.
			Fragment prev = fm.findFragmentByTag("InstrumentPicker");
			if (prev != null) {
				ft.remove(prev);
			}
			ft.addToBackStack(null);

			// Create and show the dialog.
			Bundle args = new Bundle();
			// Passing the current ordinal lets the picker show the present instrument.
			args.putInt(KEY_CURR_INSTRUMENT, mCurrInstru.ordinal());
			InstrumentSelectFragment instruPickerFrag = new InstrumentSelectFragment();
			instruPickerFrag.setArguments(args);
			instruPickerFrag.show(ft, "InstrumentPicker");

			return true;

		default:
			return super.onOptionsItemSelected(item);

		}

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
	    switch (keyCode) {
	    case KeyEvent.KEYCODE_VOLUME_UP:
	        // Worked example for raising the volume: at 5, the adjust step gives 6 and the read
	        // returns 6. The set keeps 6, and setProgress(6) fires onProgressChanged, which
	        // sets 6 again. Lowering mirrors this. Returning true keeps the system from applying
	        // its own step as well.
	        audio.adjustStreamVolume(AudioManager.STREAM_MUSIC,
	                AudioManager.ADJUST_RAISE, 0);
	        current_volume = audio.getStreamVolume(audio.STREAM_MUSIC);
	        audio.setStreamVolume(AudioManager.STREAM_MUSIC,
	                current_volume, 0);
	        sbVolume.setProgress(current_volume);
	        return true;
	    // At the lowest volume ADJUST_LOWER leaves the index where it is. Reading the value back
	    // after the adjust therefore keeps the seek bar within the stream's range.
	    case KeyEvent.KEYCODE_VOLUME_DOWN:
	        audio.adjustStreamVolume(AudioManager.STREAM_MUSIC,
	                AudioManager.ADJUST_LOWER, 0);
	        current_volume = audio.getStreamVolume(audio.STREAM_MUSIC);
	        audio.setStreamVolume(AudioManager.STREAM_MUSIC,
	                current_volume, 0);
	        sbVolume.setProgress(current_volume);
	        return true;
	    default:
	        // Every other key keeps its default handling.
	        return super.onKeyDown(keyCode, event);
	    }
	}

	@Override
	public void onClick(View v) {
		
	}
	
	protected void startLoop(){		
		loop.setOnCompletionListener( new OnCompletionListener(){
			
			
			@Override
			public void onCompletion(MediaPlayer mp) {	
				mp.release();
			}
		});
		loop.start();
	}
	
	private MediaPlayer loop;
	@Override
	public void onBackPressed() {
	// Stops and releases all eight loops before the default Back handling finishes the activity;
	// each stop call skips a loop that is already null.
	stop1();
	stop2();
	stop3();
	stop4();
	stop5();
	stop6();
	stop7();
	stop8();
		super.onBackPressed();
	}

	/**
	 * Also reached without Back, e.g. on rotation, so the loops and the note pool are released here.
	 */
	@Override
	protected void onDestroy() {
		stop1();
		stop2();
		stop3();
		stop4();
		stop5();
		stop6();
		stop7();
		stop8();
		// mSoundPool is set here, since onCreate always builds it and onInstrumentSelect replaces
		// it with a new one.
		mSoundPool.release();
		super.onDestroy();
	}
	
	/**
	 * Stops, releases and nulls loop1. The null marks that no player is held, so a second call
	 * does nothing and the toggle handler can create a new player.
	 */
	private void stop1(){
		if (loop1 != null){
			loop1.stop();
			loop1.release();
			loop1 = null;
		}
	}
	
	/**
	 * Same stop, release and null sequence for loop2.
	 */
	private void stop2(){
		if (loop2 != null){
			loop2.stop();
			loop2.release();
			loop2 = null;
		}
	}
	
	/**
	 * Same sequence for loop3.
	 */
	private void stop3(){
		if (loop3 != null){
			loop3.stop();
			loop3.release();
			loop3 = null;
		}
	}
	
	/**
	 * Same sequence for loop4.
	 */
	private void stop4(){
		if (loop4 != null){
			loop4.stop();
			loop4.release();
			loop4 = null;
		}
	}
	
	/**
	 * Same sequence for loop5.
	 */
	private void stop5(){
		if (loop5 != null){
			loop5.stop();
			loop5.release();
			loop5 = null;
		}
	}
	
	/**
	 * Same sequence for loop6.
	 */
	private void stop6(){
		if (loop6 != null){
			loop6.stop();
			loop6.release();
			loop6 = null;
		}
	}
	
	/**
	 * Same sequence for loop7.
	 */
	private void stop7(){
		if (loop7 != null){
			loop7.stop();
			loop7.release();
			loop7 = null;
		}
	}
	
	/**
	 * Same sequence for loop8; onBackPressed and onDestroy call all eight of these in turn.
	 */
	private void stop8(){
		if (loop8 != null){
			loop8.stop();
			loop8.release();
			loop8 = null;
		}
	}
	
}
