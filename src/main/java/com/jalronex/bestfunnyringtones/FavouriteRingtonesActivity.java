/*
 * Shows the user's favourite sounds as a scrolling list of rows, each with play, options and
 * favourite buttons. Favourites are kept in the default SharedPreferences under "FAV" as ids
 * joined by '#', and stringToSave holds a copy in memory. updateList parses that string, looks
 * each id up in HelpUtil.getBundledSounds and rebuilds the views. One MediaPlayer plays one sound
 * at a time, and the "LAST" preference holds the id now playing or -1; the play buttons, the
 * completion listener and onPause all read or reset it. Removing a favourite saves the string,
 * rebuilds the list and passes the string to the host through OnFavUpdateCallBack.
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

import java.util.ArrayList;
import java.util.List;

public class FavouriteRingtonesActivity extends Fragment implements OnFavUpdateCallBack{

	private OnFavUpdateCallBack mCallBack;
	private RingtonesActivity ringtoneFragment;
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);

		// If the host does not implement OnFavUpdateCallBack, the exception is ignored and
		// mCallBack stays null. refreshFragments and the playback completion listener both call
		// mCallBack.
		try {
            mCallBack = (OnFavUpdateCallBack) activity;
        } catch (ClassCastException e) {
        }
	}

	@Override
    public void onActivityCreated(Bundle savedState) {
        super.onActivityCreated(savedState);
    }
	
	public static FavouriteRingtonesActivity newInstance(int index) {
    	FavouriteRingtonesActivity f = new FavouriteRingtonesActivity();
        // Retaining the instance keeps fields such as mediaPlayer and stringToSave across
        // configuration changes, so no new fragment is created.
        f.setRetainInstance(true);
        
        // Supply index input as an argument.
        Bundle args = new Bundle();
        args.putInt("position", index);
        f.setArguments(args);

        return f;
    }
	
	/**
	 * The one player shared by all rows. It is released and nulled before a new sound starts, on a
	 * second tap of the playing row, and in onPause; when a sound simply ends, the player stays
	 * allocated.
	 */
	private MediaPlayer mediaPlayer = null;
	/**
	 * Inflated rows in list order, filled by updateList and scanned by resetPlayImg to switch
	 * between the play and pause icons.
	 */
	private View[] rows = null;
	private AlertDialog dialog = null;
	
	
	private SharedPreferences prefs = null;
	
	/**
	 * In-memory copy of the "FAV" string; the favourite buttons change it first and then write it
	 * back.
	 */
	private String stringToSave = "";
	private LayoutInflater inflater = null;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
	}
	
	/**
	 * Rebuilds the whole list and returns the ScrollView. A null favourites string reloads them
	 * from the "FAV" preference. context is used only when no activity is attached.
	 */
	public View updateList(String favourites, Context context)
	{
		// The inflater is taken from context only when onCreateView has not supplied one.
		if(inflater == null)
			inflater = (LayoutInflater)context.getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		if(getActivity() != null)
			mContext = getActivity().getApplicationContext();
		else
			mContext = context;
		
		prefs = PreferenceManager.getDefaultSharedPreferences(mContext);
		
		if(favourites != null)
			stringToSave = favourites;
		else
			stringToSave = prefs.getString("FAV", "");
		
		Log.i("message","fav update called:"+stringToSave);
		
		favIDs = new ArrayList<Integer>();
		
		// favourites are stored as ids separated by '#'
		String[] array = stringToSave.split("#");
		
		// For "#3#7#", split gives "", "3" and "7"; the empty piece fails parseInt and is dropped,
		// leaving favIDs as [3, 7].
		for(String num : array)
		{
			try
			{
				favIDs.add(Integer.parseInt(num.trim()));
			}
			catch(Exception ex){ }
		}
		
		// When the containers are reused, layout is first removed from scrollView so it can be
		// added again below, because a view can have only one parent.
		if(layout != null){
			layout.removeAllViews();
			scrollView.removeAllViews();
		}
		else{
			initializeThings();
		}
		
		List<Sound> sounds = getSoundsList();
		
		if(sounds.size() != 0)
		{
			// rows is sized to the sounds actually found rather than to favIDs, so ids skipped by
			// getSoundsList leave no empty slots.
			rows = new View[sounds.size()];
			
			int rowIndex = 0;
			// One params object is shared by every divider line: full width, one pixel high, added
			// after each row.
			RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, 1));
			layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
			
			for (Sound sound : sounds) {			
				
				View layoutRow = inflater.inflate(R.layout.list_row, null);
				
				ImageView imageView = new ImageView(mContext);
				imageView.setImageResource(R.drawable.line);
				imageView.setScaleType(ImageView.ScaleType.FIT_XY);
				imageView.setLayoutParams(layoutParams);
				handleSoundsArray(layoutRow, sound);
				
				layout.addView(layoutRow);
				layout.addView(imageView);
				rows[rowIndex] = layoutRow;
				rowIndex++;
			}
			
			scrollView.addView(layout);
			return scrollView;
		}
		else
		{
			// When no ids match a bundled sound, the layout holds a single message instead of
			// rows.
			LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			
			TextView text = new TextView(mContext);
			text.setText("No Favourites Added.");
			text.setTextSize(30);
			text.setLayoutParams(layoutParams);
			
			layout.addView(text);
			scrollView.addView(layout);
			return scrollView;
		}	
	}
	
	
	private LinearLayout layout = null;
	private ScrollView scrollView = null;
	private Context mContext = null;
	
	/**
	 * Each favourite id is used as an index into HelpUtil.getBundledSounds, and the result keeps
	 * the order of favIDs. Ids that fail the lookup are skipped.
	 */
	private List<Sound> getSoundsList()
	{
		List<Sound> sounds = new ArrayList<Sound>();
		List<Sound> allSounds = HelpUtil.getBundledSounds(mContext);
		for (Integer id : favIDs) {
			try
			{
				// With 20 bundled sounds, favIDs [3, 50] yields only the sound at index 3; the get
				// past the end throws and is caught.
				sounds.add(allSounds.get(id));
			}
			catch(Exception ex){ }
		}
		return sounds;
	}
	
	private List<Integer> favIDs = null;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Keeping this inflater means updateList skips its own inflater lookup, so the null
		// context passed below is not used for that.
		this.inflater = inflater;
		
		Log.i("message", "inside fav create");
		
		if(getActivity() != null)
			mContext = getActivity().getApplicationContext();
		
		favIDs = new ArrayList<Integer>();
		// The views and dialog of an earlier screen are built again for this one.
		layout = null;
		return updateList(null, null);
	}
	
	/**
	 * Called the first time updateList runs after the view is created. It also builds the dialog
	 * shown when setting a tone fails.
	 */
	private void initializeThings(){
			layout = new LinearLayout(mContext);
			layout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT));
			layout.setOrientation(LinearLayout.VERTICAL);
			
			scrollView = new ScrollView(mContext);
			scrollView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
			
			// Uses the activity as the dialog's context when one is attached, and falls back to
			// mContext otherwise.
			dialog = new AlertDialog.Builder(getActivity() != null ? getActivity() : mContext).create();
			dialog.setMessage("Sorry this functionality is not available on your device");
			
			dialog.setButton(DialogInterface.BUTTON_POSITIVE, "OK", new DialogInterface.OnClickListener() {

			    public void onClick(DialogInterface dialog, int which) {

			        dialog.dismiss();

			    }
			});
	}
	
	private void handleSoundsArray(View view, final Sound sound)
	{
		// The typeface is loaded from assets again for every row.
		Typeface tfSound = Typeface.createFromAsset(mContext.getAssets(),"fonts/MyriadPro-Cond_0.otf");
		
		TextView soundText = (TextView)view.findViewById(R.id.soundText);
		soundText.setText(sound.getSoundName());
		soundText.setTypeface(tfSound);
		
		final ImageView favImg = (ImageView)view.findViewById(R.id.favBtn);
		final ImageView settingsImg = (ImageView)view.findViewById(R.id.settingsBtn);
		ImageView playImg = (ImageView)view.findViewById(R.id.playBtn);
		
		if(isFavourite(sound.getId()))
			favImg.setImageResource(R.drawable.fav_icon_on);
		else
			favImg.setImageResource(R.drawable.fav_icon_off);
		
		playImg.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				
				// A tap on the row whose id matches "LAST" stops that sound; if "LAST" matches but
				// no player exists, the tap does nothing. A tap on any other row starts its sound
				// and replaces whatever is playing.
				if(prefs.getInt("LAST", -1) == sound.getId())
				{
					if(mediaPlayer != null)
					{
						mediaPlayer.release();
						mediaPlayer = null;
						
						((ImageView)v).setImageResource(R.drawable.gtk_media_play_ltr);
						
						prefs.edit().putInt("LAST", -1).commit();
					}
				}
				else
				{
					try {
						playMediaFile(sound, (ImageView)v);
					} catch (Exception e) {
						// Failures such as a missing asset file are only logged; icons and "LAST"
						// are set only at the end of playMediaFile, so they stay as they were.
						Log.i("exception",String.valueOf(e.getMessage()));
					}
						
				}
			}
		});
		
		settingsImg.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {	
				// Passes the asset file name and the display name to the options dialog.
				showOptionsDialog(sound.getSound(),sound.getSoundName());			
			}
		});
		
		favImg.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {

				if(isFavourite(sound.getId()))
				{
					favImg.setImageResource(R.drawable.fav_icon_off);
					// Removal replaces "#id#" with a single '#'; for example, removing 7 turns
					// "#3#7#" into "#3#". The list is then rebuilt so the row disappears, and the
					// host is told.
					stringToSave = stringToSave.replace("#" + sound.getId() + "#", "#");
					
					prefs.edit().putString("FAV", stringToSave).commit();
					
					refreshFragments();
				}
				else
				{
					favImg.setImageResource(R.drawable.fav_icon_on);
					// Adding appends "id#" and only saves, without rebuilding the list; for
					// example, "#3#" plus 7 becomes "#3#7#".
					stringToSave += sound.getId()+"#";
					prefs.edit().putString("FAV",stringToSave).commit();
				}
				
			}
		});
	}
	
	private void refreshFragments()
	{
		// Rebuilds from the in-memory string rather than rereading preferences, then passes the
		// same string to the host.
		updateList(stringToSave, mContext);
		
		mCallBack.callRingtoneAct(stringToSave);
	}
	
	@Override
	public void onStart() 
	{
		super.onStart();
		Log.i("message","inside start");
	}

	@Override
	public void onResume() {
		super.onResume();
		Log.i("message","inside resume");
	}

	@Override
	public void onPause() {
		super.onPause();
		// Leaving the screen stops playback: the last started row gets its play icon back and
		// "LAST" is cleared, so no row counts as playing.
		if(mediaPlayer != null)
		{
			playImg.setImageResource(R.drawable.gtk_media_play_ltr);
			prefs.edit().putInt("LAST", -1).commit();
			
			mediaPlayer.release();
			mediaPlayer = null;
		}
	}

	private boolean isFavourite(int id)
	{
		// Substring test for the id followed by '#'; for example, id 7 is found in "#3#7#".
		return stringToSave.contains(id+"#");
	}

	private void playMediaFile(Sound soundFile, final ImageView playImg) throws Exception
	{
        // The asset is opened first, so a missing file throws before the current player is
        // touched.
        AssetFileDescriptor afd = mContext.getAssets().openFd("soundfiles/" + soundFile.getSound());
        
        if(mediaPlayer != null)
        {
			mediaPlayer.release();
			mediaPlayer = null;
		}
        
        mediaPlayer = new MediaPlayer();
        // openFd returns a descriptor into the packaged assets, so the offset and length pick out
        // this one file; the descriptor can be closed once setDataSource returns.
        mediaPlayer.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
        afd.close();
        
        // When a sound ends on its own, the player is not released; the icon is reset, "LAST" is
        // cleared and the host is notified.
        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			
			public void onCompletion(MediaPlayer mp) {
				playImg.setImageResource(R.drawable.gtk_media_play_ltr);
				prefs.edit().putInt("LAST", -1).commit();
				
				mCallBack.onRingtoneStop();
			}
		});
        
        // Remembered so that onPause can reset this button's icon.
        this.playImg = playImg;
        // prepare blocks until the file is ready, and "LAST" is written only after start returns.
        mediaPlayer.prepare();
        mediaPlayer.start();
        prefs.edit().putInt("LAST", soundFile.getId()).commit();
        
        resetPlayImg(soundFile.getSoundName());
	}
	
	private void resetPlayImg(String fileName) {
		// Rows are matched by their displayed name: the row showing fileName gets the pause icon
		// and every other row gets the play icon.
		for (View view : rows) {
			
			TextView soundText = (TextView)view.findViewById(R.id.soundText);
			ImageView playImg = (ImageView)view.findViewById(R.id.playBtn);
			
			if(!soundText.getText().toString().equals(fileName))
			{
				playImg.setImageResource(R.drawable.gtk_media_play_ltr);
			}
			else
			{
				playImg.setImageResource(R.drawable.gtk_media_pause);
			}
			
		}
		
	}

	private ImageView playImg = null;
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}
	
	private void showOptionsDialog(final String sound,final String soundName) {
		// Needs an attached activity, because both the inflater and the Dialog come from
		// getActivity.
		View layout = ((LayoutInflater)getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.alarmmenu, null);
		
		final Dialog adb = new Dialog(getActivity());
		adb.requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		adb.setContentView(layout);
		
		TextView titleText = (TextView)layout.findViewById(R.id.alarmTimeLabelText_options);
		RelativeLayout ringtoneRelative = (RelativeLayout)layout.findViewById(R.id.enableDisableRelative_options);
		RelativeLayout notificationRelative = (RelativeLayout)layout.findViewById(R.id.editRelative_options);
		RelativeLayout alarmRelative = (RelativeLayout)layout.findViewById(R.id.duplicateRelative_options);
		
		titleText.setText("Set \""+soundName+"\" as");
		
		// Each option first dismisses the menu, then hands the file to HelpUtil with the public
		// directory for that tone type; any exception shows the prepared error dialog.
		ringtoneRelative.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View view) {
				adb.dismiss();
				
				try {
					HelpUtil.setRingTone(mContext, sound, soundName, Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_RINGTONES));
				} catch (Exception e) {
					dialog.show();
				}
			}
		});
		
		notificationRelative.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				adb.dismiss();
				
				try {
					HelpUtil.setNotificationTone(mContext, sound, soundName, Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_NOTIFICATIONS));
				} catch (Exception e) {
					dialog.show();
				}
			}
		});
		
		alarmRelative.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				adb.dismiss();
				
				try {
					HelpUtil.setAlarmTone(mContext, sound, soundName, Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_ALARMS));
				} catch (Exception e) {
					dialog.show();
				}
			}
		});		
		
		adb.show();
	}

	public RingtonesActivity getRingtoneFragment() {
		return ringtoneFragment;
	}

	public void setRingtoneFragment(RingtonesActivity ringtoneFragment) {
		this.ringtoneFragment = ringtoneFragment;
	}

	@Override
	public void callRingtoneAct(String stringtoSave) {
		
	}

	@Override
	public void onRingtoneStop() {
		
	}
}
