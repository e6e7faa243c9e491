/*
 * Caches one Sound or one Music per index, built from the internal file on first use and never
 * released here. Both play methods check the stored settings on every call. A switched-off setting
 * therefore blocks new playback, but a track already playing keeps going until stopMusic.
 */
package com.bratetra.marble.tool;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.audio.Music;
import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.utils.IntMap;

/**
 * Plays the effects data/sound/N.wav and the looping tracks data/music/N.wav (1 menu, 0 game), as
 * far as the stored sound and music settings allow. Each clip is loaded on its first use.
 */
public class SoundManager {
	private IntMap<Sound> sounds = new IntMap<Sound>();
	private IntMap<Music> tracks = new IntMap<Music>();

	public void playSound(int index) {
		if (!ProgressStore.getInstance().isSoundOn())
			return;
		Sound sound = sounds.get(index);
		if (sound == null) {
			sound = Gdx.audio.newSound(Gdx.files.internal("data/sound/" + index + ".wav"));
			sounds.put(index, sound);
		}
		sound.play();
	}

	/**
	 * Stops any other track and plays this one in a loop, unless it already plays.
	 */
	public void playMusic(int index) {
		if (!ProgressStore.getInstance().isMusicOn())
			return;
		// Only tracks already loaded can be playing, so stopping every other cached entry leaves
		// at most one track playing.
		for (IntMap.Entry<Music> entry : tracks.entries()) {
			if (entry.key != index)
				entry.value.stop();
		}
		Music track = tracks.get(index);
		if (track == null) {
			track = Gdx.audio.newMusic(Gdx.files.internal("data/music/" + index + ".wav"));
			track.setLooping(true);
			tracks.put(index, track);
		}
		// The isPlaying check keeps a repeated call from restarting the track from the top.
		if (!track.isPlaying())
			track.play();
	}

	public void stopMusic(int index) {
		Music track = tracks.get(index);
		if (track != null)
			track.stop();
	}
}
