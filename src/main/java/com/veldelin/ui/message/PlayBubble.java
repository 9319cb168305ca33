/*
 * A view that toggles playback of the audio at url. A click with no player creates a MediaPlayer
 * and prepares it asynchronously; a click while one exists stops it. The player field is the only
 * playing-state flag. Every end path (completion, error, setup failure, stop) releases the player
 * and sets the field to null before calling the matching BubbleListener method. A listener must
 * therefore be set before the first click.
 */
package com.veldelin.ui.message;

import android.content.Context;
import android.media.MediaPlayer;
import android.util.AttributeSet;
import android.view.View;

/** 语音消息气泡：点一下播放，再点停止 */
public class PlayBubble extends View {

	private String url;
	private BubbleListener listener;
	private MediaPlayer player;

	public PlayBubble(Context context) {
		super(context);
		init();
	}

	public PlayBubble(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init() {
		setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (player != null) {
					stopPlay();
				} else {
					startPlay();
				}
			}
		});
	}

	/** 以行号为 id */
	public void setAudioUrl(String url, int position) {
		this.url = url;
		// The row position becomes the view id, so listener callbacks can tell which row's bubble
		// they came from.
		setId(position);
	}

	public String getUrl() {
		return url;
	}

	public void setBubbleListener(BubbleListener listener) {
		this.listener = listener;
	}

	private void startPlay() {
		player = new MediaPlayer();
		player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
			@Override
			public void onPrepared(MediaPlayer mp) {
				mp.start();
				// playStart fires only once preparation finishes, not at the click.
				listener.playStart(PlayBubble.this);
			}
		});
		player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mp) {
				release();
				listener.playCompletion(PlayBubble.this);
			}
		});
		player.setOnErrorListener(new MediaPlayer.OnErrorListener() {
			@Override
			public boolean onError(MediaPlayer mp, int what, int extra) {
				release();
				listener.playFail(PlayBubble.this);
				// Returning true marks the error as handled, so MediaPlayer does not also call the
				// completion listener.
				return true;
			}
		});
		try {
			player.setDataSource(url);
			player.prepareAsync();
		} catch (Exception e) {
			// A bad url fails here synchronously and takes the same release-and-playFail path as
			// an asynchronous error.
			release();
			listener.playFail(this);
		}
	}

	public void stopPlay() {
		// Calling this while nothing plays does nothing and sends no playStoped.
		if (player != null) {
			release();
			listener.playStoped(this);
		}
	}

	/**
	 * Callers must make sure player is non-null first.
	 */
	private void release() {
		player.release();
		player = null;
	}
}
