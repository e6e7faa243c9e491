/*
 * Turns frog game events into sound effects: each callback forwards one fixed index to the shared
 * MarbleGame.audio and returns. No state is kept, so the methods can be called in any order and
 * any number of times.
 */
package com.bratetra.marble.screen;

import com.bratetra.marble.MarbleGame;
import com.bratetra.marble.event.FrogEventListener;

/**
 * Plays a sound effect for each event through MarbleGame.audio, every event its own effect
 * index. reset and start play nothing.
 */
public class MenuSoundListener implements FrogEventListener
{

	@Override
	public void onPop()
	{
		MarbleGame.audio.playSound(14);
	}


	@Override
	public void onWildcard()
	{
		MarbleGame.audio.playSound(7);
		
	}


	@Override
	public void onCombo()
	{
		MarbleGame.audio.playSound(3);		
	}


	@Override
	public void onScore()
	{
		MarbleGame.audio.playSound(2);		
	}


	@Override
	public void onHit()
	{
		MarbleGame.audio.playSound(8);
		
	}


	@Override
	public void reset()
	{
		
		
	}


	@Override
	public void onMiss()
	{
		MarbleGame.audio.playSound(15);
		
	}


	@Override
	public void onBonus()
	{
		MarbleGame.audio.playSound(10);
		
	}


	/**
	 * Also silent, like reset.
	 */
	@Override
	public void start()
	{
		
		
	}


	/**
	 * The three prop events, back, pause and slow, use indices 6, 1 and 0. No two methods in this
	 * class share an index, so each event is heard as its own effect.
	 */
	@Override
	public void onBackProp()
	{
		MarbleGame.audio.playSound(6);
		
	}
	
	@Override
	public void onPauseProp() {
		MarbleGame.audio.playSound(1);
		
	}



	@Override
	public void onSlowProp() {
		MarbleGame.audio.playSound(0);
		
	}



	@Override
	public void onSwap() {
		MarbleGame.audio.playSound(5);
		
	}


	@Override
	public void onFire() {
		MarbleGame.audio.playSound(13);
		
	}


	@Override
	public void onSpecialShoot() {
		MarbleGame.audio.playSound(12);
		
	}


	/**
	 * onShoot and onSpecialShoot play different indices, 19 and 12, so the two kinds of shot sound
	 * different.
	 */
	@Override
	public void onShoot()
	{
		MarbleGame.audio.playSound(19);
		
	}

}
