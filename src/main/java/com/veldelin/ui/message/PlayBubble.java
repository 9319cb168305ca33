package com.veldelin.ui.message;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/** 语音消息气泡 */
public class PlayBubble extends View {

	private String url;
	private BubbleListener listener;

	public PlayBubble(Context context) {
		super(context);
	}

	public PlayBubble(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setAudioUrl(String url, int position) {
		this.url = url;
	}

	public String getUrl() {
		return url;
	}

	public void setBubbleListener(BubbleListener listener) {
		this.listener = listener;
	}

	public void stopPlay() {
	}
}
