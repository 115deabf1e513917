package cn.soldalix.groups.utils;

import cn.soldalix.groups.ui.view.AudioBubbleView;

/**
 * The player of the audio on message cards is AudioBubbleView's; a Listener is told when playing
 * fails.
 */
public final class AudioPlayer {

    private AudioPlayer() {
    }

    public interface Listener extends AudioBubbleView.AudioPlayer.Callback {
    }
}
