package VelreLia.Main;

import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;

import java.util.HashMap;

/**
 * Static wrapper around one SoundPool. initSounds must run before any method that plays or loads.
 */
public class SoundManager 
{
	private static SoundManager _instance;
	private static SoundPool	mSoundPool;
	private static HashMap<Integer, Integer> mSoundPoolMap;
	private static AudioManager	mAudioManager;
	private static Context		mContext;


    private SoundManager()
    {
 
    }


	/** Requests the instance of the Sound Manager and creates it
	 * if it does not exist.
	 * 
	 * @return Returns the single instance of the SoundManager
	 */
    public static synchronized SoundManager getInstance() 
    {
        if (_instance == null) {
            _instance = new SoundManager();
        }
        return _instance;
    }

    
	/** Initialises the storage for the sounds
	 * 
	 * @param theContext The context used to get the audio service
	 */
    public static void initSounds(Context theContext) 
    { 
         mContext = theContext;
         // At most 4 sounds play at once.
         mSoundPool = new SoundPool(4, AudioManager.STREAM_MUSIC, 0);
         mSoundPoolMap = new HashMap<Integer, Integer>();
         mAudioManager = (AudioManager)mContext.getSystemService(Context.AUDIO_SERVICE);
    }
 

	/** Add a new sound to the SoundPool
	 * 
	 * @param Index - The Sound Index for Retrieval
	 * @param fn - The file name inside the "Sound Files" folder
	 */
    public static void addSound(int Index,String fn)
    {
    	mSoundPoolMap.put(Index, mSoundPool.load(Global.sdAppPath + "/Sound Files/" + fn, 1));
    }
  
    
    public static void loadSounds()
    {
    }
    
   
	/** Plays a Sound
	 * 
	 * @param index - The Index of the Sound to be played
	 * @param loops - The number of times to loop the sound
	 */
    public static void playSoundi(int index,int loops) 
    {
    	float streamVolume = (float) mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        // Gives a 0 to 1 fraction of the current music volume; for example, 6 of 15 gives 0.4.
        streamVolume = streamVolume / mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        mSoundPool.play(mSoundPoolMap.get(index), streamVolume, streamVolume, 1, loops, 1.0f);
    }
    
	static int SoundIndex = -1;
	static String lastFn = "";

	static void PlaySound(String fn,int loops)
	{
		if (!lastFn.equals(fn))
		{
			// The previous sample is unloaded first, so only one sample is held at a time.
			if (SoundIndex > -1) mSoundPool.unload(SoundIndex);
	    	String fn2 = fn;
	    	// A name without "/" is looked up in the "Sound Files" folder; a path is used as
	    	// given.
	    	if (fn.indexOf("/") < 0) fn2 = Global.sdAppPath + "/Sound Files/" + fn;
	    	SoundIndex = mSoundPool.load(fn2,1);
		}
    	float streamVolume = (float) mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        streamVolume = streamVolume / mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        int r = 0;
        int j = 0;
        // retry until the freshly loaded sound can be played
        while ((r == 0) && (j < 20))
        {
        	Global.Sleep(100);
        	// SoundPool counts extra repeats, so loops is the total number of plays: 1 plays once.
        	r = mSoundPool.play(SoundIndex, streamVolume, streamVolume, 1, loops - 1, 1.0f);
        	j++;
        }
	}

    
	/** Stop a Sound
	 * 
	 * @param index - The Index of the Sound to be stopped
	 */
    public static void stopSound(int index) 
    {
    	if (mSoundPool != null)
    		mSoundPool.stop(mSoundPoolMap.get(index));
    }

    
	/** Deallocates the resources and Instance of SoundManager
	 * 
	 */
    public static void cleanup() 
    {
        try
        {
        	if (mSoundPool != null)	mSoundPool.release();
        	// Nulling the pool after release turns later stopSound calls into no-ops.
        	mSoundPool = null;

        	if (mSoundPoolMap != null) mSoundPoolMap.clear();

        	if (mAudioManager != null) mAudioManager.unloadSoundEffects();

        	_instance = null;
        	
        }
        catch (Exception e )
        {
        }
    }
}
