/*
 * Plays background music through one MediaPlayer and short effects through a SoundPool, keeping
 * effects in fixed 1024-slot arrays indexed by an ID handed out from _currentEffectIndex. Init
 * must run before any other method. LoadEffect loads a sample at once, while LoadDirectEffect only
 * records the path in _soundMap; the first PlayEffect on that ID starts the load, and the
 * SoundPool load listener plays it when ready and drops it from the map. Master volume multiplies
 * both the music and the effect volume, and Pause and Resume act on every active effect stream and
 * on the music.
 */
package com.gallevex.library;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.media.MediaPlayer.OnPreparedListener;
import android.media.SoundPool;
import android.media.SoundPool.OnLoadCompleteListener;
import android.os.Vibrator;

import com.gallevex.pansam.onplay.Debug;

import java.io.File;
import java.io.FileInputStream;
import java.util.HashMap;

public class Sound {
	
	public Context _context;	
	private AudioManager _audioManager; 
	private SoundPool sounds; 
	private MediaPlayer music;
	private FileInputStream fs;
	/**
	 * Maximum number of streams the SoundPool plays at once.
	 */
	public static final int soundPoolCount = 4; 
	public static final int _effectCount = 1024;
	/**
	 * SoundPool sample ID for each slot, set to -1 in Init until a load fills it.
	 */
	private int _effectID[] = new int[_effectCount]; 
	/**
	 * Stream ID from the slot's last play; 0 means no stream, and only positive entries are
	 * paused, resumed, stopped or given a new volume.
	 */
	private int _effectPool[] = new int[_effectCount];
	/**
	 * EFFECT or DIRECT_EFFECT; the load listener reads it to skip autoplay for EFFECT samples.
	 */
	private int _effectType[] = new int[_effectCount];
	public float _masterVolume = 1.0f;
	public float _musicVolume = 1.0f;
	public float _effectVolume = 1.0f;
	public boolean _pauseMusic = false;
	/**
	 * Next free slot, shared by LoadEffect and LoadDirectEffect so both kinds take IDs from one
	 * sequence.
	 */
	public int _currentEffectIndex = 0;
	
	public static final int EFFECT = 1;
	public static final int DIRECT_EFFECT = 2;
	
    private class EffectInfo {
    	private String _path;
    	private boolean _loading;
    }
    
    /**
     * Direct effects not yet played, keyed by slot; an entry is removed when its load completes
     * and playback starts.
     */
    HashMap<Integer, EffectInfo>		_soundMap;
	
	public void Init(Context context)
	{
		_context = context;
		_audioManager = (AudioManager)_context.getSystemService(Context.AUDIO_SERVICE); 
		
		nativeSoundCallBack();

		for(int i = 0; i < _effectCount; i++)
		{
			_effectID[i] = -1; 
		}

		for(int i = 0; i < _effectCount; i++)
		{
			_effectPool[i] = 0; 
		}

		sounds = new SoundPool(soundPoolCount, AudioManager.STREAM_MUSIC, 0); 
		music = new MediaPlayer();
		
		sounds.setOnLoadCompleteListener(new OnLoadCompleteListener () 
		{
			@Override
			public void onLoadComplete(SoundPool soundPool, int sampleId, int status)
			{
				// Samples loaded by LoadEffect are never played here; only the first load of a
				// direct effect ends in a play.
				for(int i = 0; i < _effectCount; i++)
				{
					if(_effectID[i] == sampleId  && _effectType[i] == EFFECT)
					{
						return;
					}
				}
				
				for(int i : _soundMap.keySet())
				{
					// The matching key is the slot whose sample just loaded; the return right
					// after remove stops iteration over the modified map.
					if(sampleId == _effectID[i]){
						_effectPool[i] = sounds.play(sampleId, _masterVolume * _effectVolume, _masterVolume * _effectVolume, 1, 0, 1);	
						_soundMap.remove(i);
						return;
					}					
				}
			}
		});
		
		// Created after the listener is registered; no load has been issued yet, so the listener
		// cannot run before this.
		_soundMap = new HashMap <Integer, EffectInfo>();
		_soundMap.clear();
	}

	public void LoadMusic(String s)
	{
		// Each call discards the previous player, so only one track is held at a time.
		if(music != null)
		{
			music.release();
			music = null;    
		}
		
		try{
			music = new MediaPlayer();

			File musicFile = new File(s);
			
			// A real file is read through its descriptor; otherwise a path starting with "assets"
			// is opened from the app assets.
			if(musicFile.isFile() == true)
			{				
				fs = new FileInputStream(musicFile);
				music.setDataSource(fs.getFD());
				fs.close();
			} 
			else{
				if(s.startsWith("assets"))
				{
					// Drops the first seven characters, e.g. "assets/bgm.ogg" becomes "bgm.ogg".
					String filename = s.substring(7, s.length());

					AssetManager assetManager = _context.getAssets();
					AssetFileDescriptor afd = assetManager.openFd(filename);
					music.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
					afd.close();
				}
			}
			
			// A path that is neither a file nor "assets"-prefixed leaves no data source set;
			// whatever prepare then throws is logged.
			music.prepare();
		}
		catch(Exception e){
			Debug.Log("LoadMusic error : " + s + ", " + e.getMessage());
		}
	}

	public void PlayMusic(int loop)
	{
		// Ignored while music plays, so a second call does not restart the track; a paused track
		// counts as not playing and restarts from 0.
		if(music != null && music.isPlaying() == false)
		{
			float streamVolume = _masterVolume * _musicVolume;
			music.setOnPreparedListener(new OnPreparedListener() {
			    @Override
			    public void onPrepared(MediaPlayer mp) {
			    }
			});
			music.seekTo(0);			
			music.setVolume(streamVolume, streamVolume);
			music.setOnCompletionListener(new OnCompletionListener() {
				
			      @Override
			      public void onCompletion(MediaPlayer arg0) {
				     // Sound end time

			    		MusicPlayEndCallback();
			      }
			});
			// 0 plays once; any other value loops.
			if(loop == 0)
				music.setLooping(false);
			else
				music.setLooping(true);
			music.start();
			
		}
	}

	public void StopMusic()
	{
		// Only a playing track is stopped and prepared again; a paused one stays paused.
		if(music != null && music.isPlaying() == true)
		{
			music.stop();
			// A stopped player is prepared again so that PlayMusic can seek and start it.
			try{
				music.prepare();
			}
			catch(Exception e){
				Debug.Log("StopMusic error : " + e.getMessage());
			}
		}
	}

	public void PauseMusic() {
		// _pauseMusic records that this method paused the track, so ResumeMusic never starts music
		// that was stopped or never played.
		if(music != null && music.isPlaying() == true && _pauseMusic == false)
		{
			_pauseMusic = true;
			music.pause();
		}
	}

	public void ResumeMusic() {
		if(music != null && music.isPlaying() == false && _pauseMusic == true)
		{
			music.start();
			_pauseMusic = false;
		}
	}
	
	public void MusicPlayEndCallback()
	{
		nativeSoundMusicEndCallBack();
	}
	
	public void SetMasterVolume(float v)
	{
		// Both channel volumes are reapplied with the new master, e.g. master 0.5 and music 0.8
		// give the player 0.4.
		_masterVolume = v;
		SetMusicVolume(_musicVolume);
		SetEffectVolume(_effectVolume);
	}
	
	public void SetMusicVolume(float v)
	{
		_musicVolume = v;
		// The value is stored even when nothing plays; PlayMusic applies it on the next start.
		if(music != null && music.isPlaying() == true)
		{
			music.setVolume(_musicVolume * _masterVolume, _musicVolume * _masterVolume);
		}
	}

	public void SetEffectVolume(float v) 
	{
		_effectVolume = v;		
		// Only live streams are updated; new plays read the stored value.
		for(int i = 0; i < _effectCount; i++)
		{
			if(_effectPool[i] > 0){
				sounds.setVolume(_effectPool[i], _effectVolume * _masterVolume, _effectVolume * _masterVolume);	
			}
		}
	}

	
	public int LoadEffect(String s)
	{
		File musicFile = new File(s);
		if(musicFile.isFile() == true)
		{
			// The index advances only when a load is issued. If the asset load throws, -1 is
			// returned.
			_effectID[_currentEffectIndex] = sounds.load(s, 1);
			_effectType[_currentEffectIndex] = EFFECT;
			_currentEffectIndex++;
		}
		else
		{
			try
			{
				String filename = s.substring(7, s.length());
				AssetManager assetManager = _context.getAssets();
				AssetFileDescriptor descriptor = assetManager.openFd(filename);
				_effectID[_currentEffectIndex] = sounds.load(descriptor, 1);
				descriptor.close();
				_effectType[_currentEffectIndex] = EFFECT;
				_currentEffectIndex++;
			}
			catch(Exception e)
			{
				Debug.Log("LoadEffect error : " + e.getMessage());
				return -1;
			}
		}		
		return _currentEffectIndex-1;
	}	

	/**
	 * Loads into the given slot without changing its type or the index counter; PlayEffect uses it
	 * for direct effects.
	 */
	public void LoadDirectEffect(String s, int index)
	{
		File musicFile = new File(s);
		if(musicFile.isFile() == true)
		{
			_effectID[index] = sounds.load(s, 1);
		}
		else
		{
			try
			{
				String filename = s.substring(7, s.length());
				AssetManager assetManager = _context.getAssets();
				AssetFileDescriptor descriptor = assetManager.openFd(filename);
				_effectID[index] = sounds.load(descriptor, 1);
				descriptor.close();
			}
			catch(Exception e)
			{
				Debug.Log("LoadEffect error : " + e.getMessage());
			}
		}		
	}	

	public int LoadDirectEffect(String s)
	{
		// Only reserves a slot and records the path; nothing is loaded until PlayEffect.
		EffectInfo effectInfo = new EffectInfo();
		effectInfo._path = s;
		effectInfo._loading = false;
		
		_soundMap.put(_currentEffectIndex, effectInfo);
		_effectType[_currentEffectIndex] = DIRECT_EFFECT;
		_currentEffectIndex++;
		
		return _currentEffectIndex-1;
	}	
	
	public void PlayEffect(int id, int loop)
	{
		// A looping (-1) effect with a live stream resumes that stream instead of starting
		// another; StopEffect only pauses, so playback picks up where it stopped.
		if(loop == -1 && _effectPool[id] > 0)
		{
			Debug.Log("already play effect");
			sounds.resume(_effectPool[id]);
			return;
		}
		
		// Direct effects are loaded on first play; the load listener starts them
		for(int i : _soundMap.keySet()){			
			EffectInfo info = _soundMap.get(i);
				
			// Once _loading is set, a second call before the load completes falls through to the
			// play below.
			if(id == i && info._loading == false){
				LoadDirectEffect(info._path, i);			
				info._loading = true;
				
				return;
			}
		}
		
		// The new stream ID replaces any earlier one stored in the slot.
		_effectPool[id] = sounds.play(_effectID[id], _effectVolume * _masterVolume, _effectVolume * _masterVolume, 1, loop, 1);
	}
	
	public void StopEffect(int id) {
		if(_effectPool[id] > 0){
			// Pauses rather than stops, keeping the stream ID so a looping PlayEffect can resume
			// it.
			sounds.pause(_effectPool[id]);
		}
	}
	
	public void StopAllEffect()
	{
		for(int i = 0; i < _effectCount; i++)
		{
			if(_effectPool[i] > 0)
			{
				sounds.stop(_effectPool[i]);
				// Zeroed so the later pause, resume and volume loops skip the slot.
				_effectPool[i] = 0;
			}
		}
	}
	
	public void release()
	{
		if(sounds != null)
		{
			// Effects are stopped before the pool is released, and the music is stopped before its
			// player is released.
			StopAllEffect(); 
			sounds.release(); 
			sounds = null;
		}
		
		if(music != null){
			StopMusic();
			music.release();
			music = null;
		}
		_soundMap.clear();
	}
	
	public void Pause()
	{	
		if(sounds != null)
		{
			for(int i = 0; i < _effectCount; i++)
			{
				if(_effectPool[i] > 0)
				{
					sounds.pause(_effectPool[i]); 
				}
			}
		}			
		PauseMusic();		
	}

	public void Resume()
	{		
		if(sounds != null)
		{
			for(int i = 0; i < _effectCount; i++)
			{
				if(_effectPool[i] > 0)
				{
					sounds.resume(_effectPool[i]); 
				}
			}
		}				
		ResumeMusic();		
	}
	
	public void Vibration()
	{
		Vibrator v = (Vibrator)_context.getSystemService(Context.VIBRATOR_SERVICE);
		// Vibrates for 200 milliseconds.
		v.vibrate(200);
	}

	/**
	 * Implemented in native code; nativeSoundCallBack runs at the start of Init.
	 */
	private native void nativeSoundCallBack();
	private native void nativeSoundMusicEndCallBack();
}
