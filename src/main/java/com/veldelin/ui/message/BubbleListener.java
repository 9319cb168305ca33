/*
 * Receives a voice bubble's start, failure, completion and stop events.
 */
package com.veldelin.ui.message;

/** 语音气泡的播放状态 */
public interface BubbleListener {
	void playStart(PlayBubble bubbleView);

	void playFail(PlayBubble bubbleView);

	void playCompletion(PlayBubble bubbleView);

	void playStoped(PlayBubble bubbleView);
}
