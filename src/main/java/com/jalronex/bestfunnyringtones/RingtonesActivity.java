/*
 * Shows each sound returned by HelpUtil.getBundledSounds as a scrollable list of rows, each with
 * play, set-as and favourite buttons, and keeps playback and favourites state in the default
 * shared preferences. updateList builds the rows, either from onCreateView or when the host pushes
 * a new favourites string, and handleSoundsArray wires each row's listeners. Favourites are stored
 * as a "#id#id#" string under "FAV", mirrored in stringToSave, and each toggle writes it back and
 * hands it to the host through mCallBack. Only one MediaPlayer is kept, and the id of the sound it
 * plays is stored under "LAST", with -1 meaning none.
 */
package com.jalronex.bestfunnyringtones;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.res.AssetFileDescriptor;
import android.graphics.Typeface;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.jalronex.bestfunnyringtones.util.HelpUtil;

import java.util.List;

public class RingtonesActivity extends Fragment implements  OnRingtoneUpdateCallBack { 
	/**
	 * Null when nothing plays; playMediaFile releases any previous player before creating a new
	 * one.
	 */
	private MediaPlayer mediaPlayer = null;
	/**
	 * Play button of the row whose playback last started, so onPause can reset its icon.
	 */
	private  ImageView playImg;
    private LinearLayout layout;
    private LayoutInflater inflater;
    /**
     * Inflated rows in list order, scanned by resetPlayImg to set every play icon.
     */
    private  View[] rows=null;
	private ScrollView scrollView; 
	private AlertDialog dialog=null;
	private SharedPreferences prefs=null;
	/**
	 * In-memory copy of "FAV", e.g. "#3#7#" for ids 3 and 7, each id enclosed by '#' on both
	 * sides.
	 */
	private String stringToSave="";
	private Context mContext; 
	private FavouriteRingtonesActivity favFragment; 
	
	//callback to update  favourites fragment 
    private OnRingtoneUpdateCallBack mCallBack; 
    
    @Override 
    public void onAttach(Activity activity) { 
         super.onAttach(activity); 
         //making sure the hosting activty is implementing the call back
         try { 
                 // If the host does not implement the interface, the exception is swallowed and
                 // mCallBack stays null.
                 mCallBack = (OnRingtoneUpdateCallBack) activity; 
         } catch (ClassCastException e) {            
         }
   }
	@Override
	public void onPause() {
		super.onPause();
		// Clearing "LAST" here means that, after resuming, the first tap on that row starts
		// playback instead of being read as a stop.
		if (mediaPlayer != null){ 
				playImg.setImageResource(R.drawable.gtk_media_play_ltr);
				prefs.edit().putInt("LAST", -1).commit();
				mediaPlayer.release();
				mediaPlayer= null;
		}
	}
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
	    super.onActivityCreated(savedInstanceState);
	}
	public static RingtonesActivity newInstance(int position) {
		RingtonesActivity f = new RingtonesActivity();
        // Supply index input as an argument.
		f.setRetainInstance(true);
        Bundle args = new Bundle();
        args.putInt("position", position);
        f.setArguments(args);

        return f;
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
  
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		this.inflater=inflater;
		if (this.getActivity()!=null)
			mContext=this.getActivity().getApplicationContext();
		// A retained fragment gets a new screen after a rotation: its old views and dialog belong to
		// the old one, so they are built again.
		layout=null;
		return updateList(null,null);
	}
	/**
	 * Creates the list container, its scroll view and the error dialog; updateList calls it only
	 * while layout is null and otherwise reuses them.
	 */
	private void initializeThings() {
		layout=new LinearLayout(mContext);
		LinearLayout.LayoutParams params=new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.MATCH_PARENT);
		layout.setLayoutParams(params);
		layout.setOrientation(LinearLayout.VERTICAL);
		scrollView=new ScrollView(mContext);
		scrollView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT));
		// An activity context is used when attached, because a dialog needs an activity window to
		// show in.
		dialog=new AlertDialog.Builder(getActivity()!=null ? getActivity() : mContext).create();
		dialog.setMessage("Sorry this functionality is not available on your device");
		dialog.setButton(DialogInterface.BUTTON_POSITIVE,
				"OK" , new DialogInterface.OnClickListener() {
	                    public void onClick(DialogInterface dialog, int which) {
	                        dialog.dismiss();
	                    }
	    });
	}

	/**
	 * Also called from outside with a favourites string and a context when the fragment may not be
	 * attached. If inflater is still null, context must be non-null. A non-null favourites string
	 * replaces the stored "FAV" value.
	 */
	public View updateList(String favourites,Context context) {
		// Covers calls made before onCreateView has supplied an inflater; context must then be
		// non-null.
		if (inflater ==null){
			inflater=(LayoutInflater) context.getApplicationContext()
	                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}
		if (this.getActivity()!=null)
			mContext=this.getActivity().getApplicationContext();
		else
			mContext=context;
		prefs =  PreferenceManager.getDefaultSharedPreferences(mContext);
		// A pushed favourites string takes precedence over the stored one, so this list matches
		// the sender's state at once.
		if(favourites!=null){
			stringToSave=favourites;
		}else{
			stringToSave=prefs.getString("FAV","");
		}
		Log.i("message", "ringtone update called:"+stringToSave);
		// Existing containers are emptied and refilled rather than replaced, so a view already
		// returned to a parent stays valid.
		if(layout != null){
			layout.removeAllViews();
			scrollView.removeAllViews();
		}else{
			initializeThings();
		}
		List<Sound> sounds=HelpUtil.getBundledSounds(mContext);
		rows=new View[sounds.size()];
		int i=0;
		// one pixel high separator line below each row
        RelativeLayout.LayoutParams layoutParams=new RelativeLayout.LayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 1));
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
        for (final Sound sound : sounds) {
        	View layoutRow=inflater.inflate(R.layout.list_row,null);
        	ImageView imageView=new ImageView(mContext);
        	imageView.setImageResource(R.drawable.line);
        	imageView.setScaleType(ImageView.ScaleType.FIT_XY);
        	imageView.setLayoutParams(layoutParams);
        	handleSoundsArray(layoutRow, sound);
        	layout.addView(layoutRow);
        	layout.addView(imageView);
        	// rows[i] holds the row for sounds.get(i); the separators are kept only in layout.
        	rows[i]=layoutRow;
        	i=i+1;
		}
		scrollView.addView(layout);
        return scrollView;
	}
	private void handleSoundsArray(final View layoutRow,  final Sound sound) {
		// The typeface is loaded from the asset again for every row.
		Typeface tfSound = Typeface.createFromAsset(mContext.getAssets(), "fonts/MyriadPro-Cond_0.otf"); 
		TextView soundText=(TextView)layoutRow.findViewById(R.id.soundText);
		soundText.setText(sound.getSoundName());
		soundText.setTypeface(tfSound);
		
		final ImageView favImg=(ImageView)layoutRow.findViewById(R.id.favBtn);
		ImageView settingsImg=(ImageView)layoutRow.findViewById(R.id.settingsBtn);  
		final ImageView playImg=(ImageView)layoutRow.findViewById(R.id.playBtn);
		// The initial icon comes from stringToSave, so it reflects the string chosen in
		// updateList.
		if(isFavourite(sound.getId())){
			favImg.setImageResource(R.drawable.fav_icon_on);
		}else{
			favImg.setImageResource(R.drawable.fav_icon_off);
		}

		
		playImg.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// A tap on the row whose id is in "LAST" stops playback; a tap on any other row
				// starts that sound and replaces whatever was playing.
				if(prefs.getInt("LAST", -1)==sound.getId()){
	        		if (mediaPlayer != null){ 
	        				mediaPlayer.release();
	        				mediaPlayer= null;
	        				playImg.setImageResource(R.drawable.gtk_media_play_ltr);  
	        				prefs.edit().putInt("LAST", -1).commit();
	        		}
	        	}else{
	        		try {
	        			playMediaFile(sound, playImg);
	        		} catch (Exception e) { 
	        			Log.i("exception", String.valueOf(e.getMessage()));
					}
	        	}
			} 
		});	
		settingsImg.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				showOptionsDialog(sound.getSound(), sound.getSoundName());
			}
		});	
        favImg.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if(isFavourite(sound.getId())){
					favImg.setImageResource(R.drawable.fav_icon_off);
					// Removing id 3 from "#3#7#" gives "#7#"; removing 7 from "#7#" leaves "#".
					stringToSave=stringToSave.replace("#"+sound.getId()+"#","#");
					prefs.edit().putString("FAV", stringToSave).commit();
					refreshFragments();
				}else{
					favImg.setImageResource(R.drawable.fav_icon_on);
					// Adding 5 to "" gives "#5#", to "#" gives "#5#", and to "#3#" gives "#3#5#",
					// because the stored string already ends with '#'.
					if(stringToSave.equals("")){
						stringToSave="#"+sound.getId()+"#";
					}else{
						stringToSave=stringToSave+sound.getId()+"#";
					}
					prefs.edit().putString("FAV", stringToSave).commit();
					refreshFragments();
				}
			}
		});
	}
	private void refreshFragments() {
		
		mCallBack.callFavAct(stringToSave);
	}
	private boolean isFavourite(int id) {
		if(stringToSave== null ){
			stringToSave=prefs.getString("FAV","");
		}
		// Searching with both delimiters keeps id 5 from matching "#15#".
		return stringToSave.contains("#"+id+"#");
	}
	private void playMediaFile(Sound soundFile, final ImageView playImg) throws Exception {
		// The asset is opened before the old player is released, so if opening fails the current
		// sound keeps playing; openFd requires the asset to be stored uncompressed in the APK.
		AssetFileDescriptor afd = mContext.getAssets().openFd("soundfiles/" + soundFile.getSound());
		
		if (mediaPlayer != null){ 					
			mediaPlayer.release();
            mediaPlayer= null;
		}
		mediaPlayer = new MediaPlayer();		
		// Offset and length select this sound's slice of the file that afd points into.
		mediaPlayer.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
		// The player holds its own reference after setDataSource returns, so afd can be closed
		// here.
		afd.close();
		// When the sound ends by itself, the starting row's icon and "LAST" are reset and the host
		// is told playback stopped.
		mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mp) {
				playImg.setImageResource(R.drawable.gtk_media_play_ltr);
				prefs.edit().putInt("LAST", -1).commit();
				mCallBack.onRingtoneStop();
			}
		});
		
		// prepare() blocks until the sound is ready, so start() can follow it directly.
		mediaPlayer.prepare();
		mediaPlayer.start();
		// Field and "LAST" are updated only after start succeeds; a thrown exception leaves the
		// previous values.
		this.playImg=playImg;
		prefs.edit().putInt("LAST", soundFile.getId()).commit();
		resetPlayImg(soundFile.getSoundName());
	}
	
	/**
	 * Rows are matched by displayed name, so every row showing fileName gets the pause icon and
	 * all others get the play icon.
	 */
	private void resetPlayImg(String fileName) {
		for (View view : rows) {
			TextView fileNameText=(TextView)view.findViewById(R.id.soundText);
			 ImageView playImg=(ImageView) view.findViewById(R.id.playBtn);
			if(fileNameText.getText().toString().equals(fileName)){
				playImg.setImageResource(R.drawable.gtk_media_pause);
			}else{
				playImg.setImageResource(R.drawable.gtk_media_play_ltr);
			}
		}
	}

	
	@Override
	public  void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

	private void showOptionsDialog(final String sound,final String soundName){ 
		// Uses getActivity(), so it needs the fragment to be attached.
		LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		final View layout = inflater.inflate(R.layout.alarmmenu,null);
		final Dialog adb =new Dialog(getActivity());
		adb.requestWindowFeature(Window.FEATURE_NO_TITLE);
		adb.setContentView(layout);
		
		TextView titleText = (TextView) layout.findViewById(R.id.alarmTimeLabelText_options);		 		
		RelativeLayout ringtoneRelative=(RelativeLayout)layout.findViewById(R.id.enableDisableRelative_options);		
		RelativeLayout notificationRelative=(RelativeLayout)layout.findViewById(R.id.editRelative_options);		
		RelativeLayout alarmRelative=(RelativeLayout)layout.findViewById(R.id.duplicateRelative_options); 
		 
		// Each of the three options closes the menu first, then copies the sound into the matching
		// public directory through HelpUtil; any exception shows the generic error dialog.
		titleText.setText("Set \""+soundName+"\" as");
		ringtoneRelative.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				adb.dismiss(); 
				try {					
					HelpUtil.setRingTone(mContext,sound,soundName,Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_RINGTONES));
				} catch (Exception e) {
					dialog.show();
				}
			}
		});
		
		notificationRelative.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				adb.dismiss();
				try {					
					HelpUtil.setNotificationTone(mContext, sound, soundName,Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_NOTIFICATIONS));
				} catch (Exception e) {
					dialog.show();
				}
			}
		});
		
		alarmRelative.setOnClickListener(new View.OnClickListener() { 
			public void onClick(View v) {
				adb.dismiss();
				try {
					HelpUtil.setAlarmTone(mContext,sound,soundName,Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_ALARMS));
				} catch (Exception e) {
					dialog.show();
				}
			}
		});
		adb.show();		 
	}
	/**
	 * Empties the list without rebuilding it; a later updateList fills the same containers again.
	 */
	public void removeAllViews() {
		if(layout!= null ){
			layout.removeAllViews();
			scrollView.removeAllViews();
		}
		
	}
	public FavouriteRingtonesActivity getFavFragment() {
		return favFragment;
	}
	public void setFavFragment(FavouriteRingtonesActivity favFragment) {
		this.favFragment = favFragment;
	}
	/**
	 * This fragment ignores these notifications itself; it sends favourite changes and playback
	 * stops to the host through mCallBack.
	 */
	@Override
	public void callFavAct(String stringtoSave) {
		
	}
	@Override
	public void onRingtoneStop() {
		
	}
	
}
