/*
 * A plain holder filled by its setters: id starts at 0 and both strings at null, and nothing
 * checks or derives them.
 */
package com.jalronex.bestfunnyringtones;

/**
 * One bundled sound: its id (its position in the list), the asset's file name and the name shown.
 */
public class Sound {

	private int id;
	private String sound;
	private String soundName;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getSound() {
		return sound;
	}

	public void setSound(String sound) {
		this.sound = sound;
	}

	public String getSoundName() {
		return soundName;
	}

	public void setSoundName(String soundName) {
		this.soundName = soundName;
	}
}
