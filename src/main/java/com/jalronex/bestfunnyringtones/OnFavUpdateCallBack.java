/*
 * Host hooks called after a favourite is removed and when playback ends.
 */
package com.jalronex.bestfunnyringtones;

public interface OnFavUpdateCallBack {
	
	public void callRingtoneAct(String stringtoSave);
	
	public void onRingtoneStop();
	
}
