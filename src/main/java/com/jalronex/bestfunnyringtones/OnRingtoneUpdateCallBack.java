/*
 * Two callbacks, one carrying a favourites string and one taking no arguments.
 */
package com.jalronex.bestfunnyringtones;

public interface OnRingtoneUpdateCallBack {
	public void callFavAct(String stringtoSaveFav);
	
	public void onRingtoneStop();
}
