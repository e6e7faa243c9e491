package com.bratetra.marble.screen;

import com.bratetra.marble.MarbleGame;
import com.bratetra.marble.event.FrogEventListener;

/**
 * Forwards each event to MarbleGame.sound, using the number in the method name as the effect
 * index, so playEffect14 plays effect 14.
 */
public class MenuSoundListener implements FrogEventListener
{

	@Override
	public void playEffect14()
	{
		MarbleGame.sound.playEffect(14);
	}


	@Override
	public void playEffect7()
	{
		MarbleGame.sound.playEffect(7);
		
	}


	@Override
	public void playEffect3()
	{
		MarbleGame.sound.playEffect(3);		
	}


	@Override
	public void playEffect2()
	{
		MarbleGame.sound.playEffect(2);		
	}


	@Override
	public void playEffect8()
	{
		MarbleGame.sound.playEffect(8);
		
	}


	/**
	 * Plays nothing, so this event stays silent here.
	 */
	@Override
	public void onNoSound1()
	{
		
		
	}


	@Override
	public void playEffect15()
	{
		MarbleGame.sound.playEffect(15);
		
	}


	@Override
	public void playEffect10()
	{
		MarbleGame.sound.playEffect(10);
		
	}


	/**
	 * Also silent, like onNoSound1.
	 */
	@Override
	public void onNoSound2()
	{
		
		
	}


	@Override
	public void playEffect6()
	{
		MarbleGame.sound.playEffect(6);
		
	}
	
	@Override
	public void playEffect1() {
		MarbleGame.sound.playEffect(1);
		
	}



	@Override
	public void playEffect0() {
		MarbleGame.sound.playEffect(0);
		
	}



	@Override
	public void playEffect5() {
		MarbleGame.sound.playEffect(5);
		
	}


	@Override
	public void playEffect13() {
		MarbleGame.sound.playEffect(13);
		
	}


	@Override
	public void playEffect12() {
		MarbleGame.sound.playEffect(12);
		
	}


	@Override
	public void playEffect19()
	{
		MarbleGame.sound.playEffect(19);
		
	}

}
