/*
 * Wraps a native echo-cancellation object and can run Java audio threads around it. When the SL
 * recorder is disabled, a recorder thread reads 16-bit mono PCM from an AudioRecord and pushes it
 * into native code with enqueueMicData. When the SL player is disabled, a player thread pulls
 * frames with dequeueSpeakerData and writes them to an AudioTrack. The threads share the
 * synchronized running flag and report their exit through the two volatile stopped flags, which
 * stop() polls. Expected order: construct, set the disable and gain options, start(), stop(), then
 * release().
 */
package com.dravivia.androidaec;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioRecord;
import android.media.AudioTrack;
import android.media.MediaRecorder;
import android.media.audiofx.AcousticEchoCanceler;
import android.media.audiofx.AutomaticGainControl;
import android.os.ConditionVariable;
import android.os.Environment;
import android.util.Log;

import app.util.DebugLog;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.RandomAccessFile;
import java.util.concurrent.ConcurrentLinkedQueue;

public class EZAECSpeaker {
	/**
	 * Handle returned by the native create(); release() passes it back to destroy().
	 */
	private long objectPointer 			  		= 0;
	private boolean _isRunning            		= false;
	/**
	 * Written by the worker threads and polled by stop(); true means that no thread of that kind
	 * is still running.
	 */
	private volatile boolean _isPlayerStopped      		= true;
	private volatile boolean _isRecorderStopped    		= true;
	private boolean _isSLPlayerDisabled   		= false;
	private boolean _isSLRecorderDisabled 		= false;
	private boolean _isAudioGainDisabled 		= false;
	private boolean _isPlayAudioGainDisabled 	= false;
	private boolean isBluetoothHeadset 			= false;
		
	private int sampleRate                = 8000;
	/**
	 * Within this class entries are only removed or cleared; dequeuePCMData() returns null when it
	 * is empty.
	 */
	ConcurrentLinkedQueue<byte[]> concurrentLinkedQueue = new ConcurrentLinkedQueue<byte[]>();
	/**
	 * While this is -1, the player builds its AudioTrack with the constructor that takes no
	 * session id.
	 */
	private int audioSessionId = -1;
	static final String TAG = ">>>";
    double db = 3.0;
    EZAECCallback mEZAECCallback;
    /**
     * Gain applied by amplifyPCMData on playback when _isPlayAudioGainDisabled is true; a sample
     * of 10000 becomes 13500.
     */
    private double factor = 1.35;
    RandomAccessFile raf;
    RandomAccessFile raf2;
    /**
     * Gates the recorder loop: while false, the loop keeps checking isRunning() but reads nothing
     * from the mic.
     */
    boolean  isSpeaking=true;
    long writeLength =0;
    long writeLength2 =0;
    /**
     * Clamp bounds for amplified samples, so results stay within -32767..32767.
     */
    short  SHRT_MAX = 32767;  
    short  SHRT_MIN = -32767; 




    private AcousticEchoCanceler acousticEchoCanceler;
	private AutomaticGainControl automaticGainControl;

	/**
	 * Creates the native object first, since the native setters below run against it; the delay is
	 * set to 0 and config always receives multiplier 1.
	 */
	public EZAECSpeaker(int channel_count, int sampleRate, int gain_db) {
		this.objectPointer = EZAECSpeaker.create();
		this.sampleRate = sampleRate;

		this.setAgcDb(gain_db);
		this.setDelayTime(0);
		this.config(1, sampleRate);
	
	}
	
	public void release() {
		this.destroy(this.objectPointer);
	}
	
	/**
	 * Besides telling native code, the flag decides whether start() launches the Java AudioTrack
	 * thread.
	 */
	public void disableSLPlayer(boolean isSLPlayerDisabled) {
		this._isSLPlayerDisabled = isSLPlayerDisabled;
		this.disablePlayer(isSLPlayerDisabled);
	}
	
	/**
	 * Set this before start(). Its value also decides whether start() waits on cv.
	 */
	public void disableSLRecorder(boolean isSLRecorderDisabled) {
		this._isSLRecorderDisabled = isSLRecorderDisabled;
		this.disableRecorder(isSLRecorderDisabled);
	}
	
	/**
	 * Read only inside start(): when true, the recorder uses the CAMCORDER or MIC source and the
	 * player uses STREAM_MUSIC, instead of VOICE_COMMUNICATION and STREAM_VOICE_CALL.
	 */
	public void disableAudioGaln(boolean isAudioGainDisabled) {
		this._isAudioGainDisabled = isAudioGainDisabled;
	}
	
	/**
	 * When true, the recorder picks CAMCORDER (only if audio gain is disabled) and the player
	 * raises the track to its maximum volume.
	 */
	public void setBluetoothHeadset(boolean flag) {
		this.isBluetoothHeadset = flag;
	}
	
	/**
	 * When true, the player thread multiplies each sample by factor before writing it.
	 */
	public void disablePlayAudioGaln(boolean isAudioGainDisabledPlay) {
		this._isPlayAudioGainDisabled = isAudioGainDisabledPlay;
	}
	
	public byte[] dequeuePCMData() {
		return this.concurrentLinkedQueue.poll();
	}
	
	public void clearConcurrentLinkedQueue() {
		this.concurrentLinkedQueue.clear();
	}

    public void setEZAECCallback(EZAECCallback EZAECCallback){
        this.mEZAECCallback=EZAECCallback;
    }

    public EZAECCallback getEZAECCallback(){
        return   mEZAECCallback;
    }
	
	public void start() {
		// Both flags start as true, and each is cleared only when its thread is launched, so
		// stop() never waits on a thread that was not started.
		this._isRecorderStopped = true;
        this._isPlayerStopped = true;
        this.setRunning(true);
        this.doStart();
        
		// start() waits on this until the recorder is initialized. If the recorder thread is not
		// launched, start() does not wait on it.
		final ConditionVariable cv = new ConditionVariable();
		
		// The recorder thread runs only when the native SL recorder is disabled.
		if (this._isSLRecorderDisabled) {
            this._isRecorderStopped = false;
            new Thread() {
                public void run() {
                    DebugLog.logVerbose(EZAECSpeaker.TAG, "start recrod pcm...");
                    // The minimum size only sizes the AudioRecord's internal buffer; the loop
                    // below reads 128 bytes at a time.
                    int audio_buff_size = AudioRecord.getMinBufferSize(EZAECSpeaker.this.sampleRate, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT);//最小的录音的buffer大小

                    AudioRecord mic = null;

                    if (EZAECSpeaker.this._isAudioGainDisabled) {
                        
                        if(isBluetoothHeadset) {
                            System.out.println("设置3=");
                            mic = new AudioRecord(MediaRecorder.AudioSource.CAMCORDER, 
                                    EZAECSpeaker.this.sampleRate,
                                    AudioFormat.CHANNEL_IN_MONO,
                                    AudioFormat.ENCODING_PCM_16BIT,
                                    audio_buff_size);
                        } else {
                            System.out.println("设置4=");
                            mic = new AudioRecord(
                                    MediaRecorder.AudioSource.MIC,
                                    EZAECSpeaker.this.sampleRate,
                                    AudioFormat.CHANNEL_IN_MONO,
                                    AudioFormat.ENCODING_PCM_16BIT,
                                    audio_buff_size);
                        }
                    } else {
                        System.out.println("设置5=");
                        mic = new AudioRecord(
                                MediaRecorder.AudioSource.VOICE_COMMUNICATION,
                                EZAECSpeaker.this.sampleRate,
                                AudioFormat.CHANNEL_IN_MONO,
                                AudioFormat.ENCODING_PCM_16BIT,
                                audio_buff_size);
                    }

                    // On failure the thread marks itself stopped and still opens cv, so start()
                    // returns instead of blocking forever.
                    if (mic.getState() != AudioRecord.STATE_INITIALIZED) {
                        DebugLog.logError(EZAECSpeaker.TAG, "recorder init failed");
                        mic.release();
                        EZAECSpeaker.this._isRecorderStopped = true;
                        cv.open();
                        return;
                    }

                    DebugLog.logVerbose(EZAECSpeaker.TAG, "recorder inited");
                    // cv opens before startRecording, so start() resumes once the recorder is
                    // initialized, not once audio is flowing.
                    cv.open();
                    mic.startRecording();

                    writeLength = 0;
                    // 128 bytes holds 64 16-bit mono samples, which is 8 ms at 8000 Hz.
                    int size = 128;
                    DebugLog.logVerbose(EZAECSpeaker.TAG, "record audio_buff_size: " + audio_buff_size);
                    EZAECSpeaker.this.concurrentLinkedQueue.clear();
                    while (EZAECSpeaker.this.isRunning()) {

                        if(isSpeaking) {
                            byte[] buff = new byte[size];
                            int readBytes = mic.read(buff, 0, size);

                            if (readBytes > 0) {
                                // Only the byte count actually read is passed on, so a short read
                                // does not forward stale bytes.
                                EZAECSpeaker.this.enqueueMicData(buff, readBytes);
                            }
                        }
                    }
                    mic.stop();
                    mic.release();
                    
                    DebugLog.logVerbose(EZAECSpeaker.TAG, "stop recrod pcm...");
                    // Set last, so stop() does not return until the mic has been stopped and
                    // released.
                    EZAECSpeaker.this._isRecorderStopped = true;
                }
            }.start();
		}

        if (this._isSLRecorderDisabled) {
            // Blocks only when the recorder thread was launched, because only that thread opens
            // cv.
            cv.block();
        }
				
		DebugLog.logDebug(TAG, "to create player");
		Log.d(">>>>factor", "factor="+factor);
		if (this._isSLPlayerDisabled) {
            this._isPlayerStopped = false;
            new Thread() {
                public void run() {
                    DebugLog.logVerbose(EZAECSpeaker.TAG, "start play pcm sampleRate " + EZAECSpeaker.this.sampleRate);

                    int audio_buff_size = AudioTrack.getMinBufferSize(EZAECSpeaker.this.sampleRate, AudioFormat.CHANNEL_OUT_MONO, AudioFormat.ENCODING_PCM_16BIT);
					
					AudioTrack track = null;
					// Four constructor choices: with or without a session id, crossed with
					// STREAM_MUSIC or STREAM_VOICE_CALL.
					if (EZAECSpeaker.this.audioSessionId == -1) {
						if (EZAECSpeaker.this._isAudioGainDisabled) {
							track = new AudioTrack(
									AudioManager.STREAM_MUSIC,
									EZAECSpeaker.this.sampleRate,
									AudioFormat.CHANNEL_OUT_MONO,
									AudioFormat.ENCODING_PCM_16BIT,
									audio_buff_size,
									AudioTrack.MODE_STREAM);						
						} else {
							track = new AudioTrack(
			            		AudioManager.STREAM_VOICE_CALL, 
			            		EZAECSpeaker.this.sampleRate, 
			            		AudioFormat.CHANNEL_OUT_MONO, 
			            		AudioFormat.ENCODING_PCM_16BIT, 
			            		audio_buff_size, 
			            		AudioTrack.MODE_STREAM);
						}
					} else {
						if (EZAECSpeaker.this._isAudioGainDisabled) {
							track = new AudioTrack(
									AudioManager.STREAM_MUSIC,
									EZAECSpeaker.this.sampleRate,
									AudioFormat.CHANNEL_OUT_MONO,
									AudioFormat.ENCODING_PCM_16BIT,
									audio_buff_size,
									AudioTrack.MODE_STREAM,
									audioSessionId);						
						} else {
							track = new AudioTrack(
			            		AudioManager.STREAM_VOICE_CALL, 
			            		EZAECSpeaker.this.sampleRate, 
			            		AudioFormat.CHANNEL_OUT_MONO, 
			            		AudioFormat.ENCODING_PCM_16BIT, 
			            		audio_buff_size, 
			            		AudioTrack.MODE_STREAM,
			            		audioSessionId);
						}
					}

					track.play();
					// The track's volume is set only after play() has started it.
					if(isBluetoothHeadset){
						track.setVolume(track.getMaxVolume());
					}
                    

                    DebugLog.logVerbose(EZAECSpeaker.TAG, "play audio_buff_size: " + audio_buff_size + " pid " + Thread.currentThread().getId());

                    
                    // Frames are 20 ms of 16-bit mono audio: 160 samples = 320 bytes at 8000 Hz,
                    // 640 at 16000, 1920 at 48000; other rates use the minimum buffer size.
                    int size = audio_buff_size;
                    if (8000 == EZAECSpeaker.this.sampleRate) size = 320;
                    else if (16000 == EZAECSpeaker.this.sampleRate) size = 640;                     
                    else if (48000 == EZAECSpeaker.this.sampleRate) size = 1920;

                    writeLength = 0;
                    while (EZAECSpeaker.this.isRunning()) {
                        // A null result skips the write and the sleep, so the loop polls again at
                        // once.
                        byte[] buff = EZAECSpeaker.this.dequeueSpeakerData(size);
                        if (buff != null) {
                            DebugLog.logVerbose(EZAECSpeaker.TAG, "buff size:" + buff.length + " play size:" + size + " pid " + Thread.currentThread().getId());

                            if(_isPlayAudioGainDisabled) {

								// A new output buffer each frame; amplifyPCMData fills exactly
								// size bytes of it.
								byte[] def = new byte[size];

                            	// amplifyPCMData reads size bytes from buff, so buff must hold at
                            	// least that many.
                            	track.write(amplifyPCMData(buff,size,def,16,(float)factor), 0, size);

                            } else {
                            	track.write(buff, 0, size);
                            }
                            
                            try {
                                // A 10 ms pause after each 20 ms frame written to the track.
                                Thread.sleep(10);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                    // Flush before stop, and release last, so the native track is freed before the
                    // stopped flag is set.
                    track.flush();
                    track.stop();
                    track.release();

                    DebugLog.logVerbose(EZAECSpeaker.TAG, "stop play pcm...");
                    EZAECSpeaker.this._isPlayerStopped = true;
                }
            }.start();
		}
		
    }

	/**
	 * Creates an echo canceler on the session and enables it, and creates a gain control and
	 * disables it; stop() releases both.
	 */
	private void initAEC(int audioSession) {
		if (AcousticEchoCanceler.isAvailable()) {
			acousticEchoCanceler = AcousticEchoCanceler.create(audioSession);
			DebugLog.logDebug("<<<::","initAEC: ----"+">"+acousticEchoCanceler+"	"+audioSession);
			if (acousticEchoCanceler == null) {


				DebugLog.logError("<<<::","acousticEchoCanceler == null");
			} else {
				acousticEchoCanceler.setEnabled(true);
				DebugLog.logError("<<<::","acousticEchoCanceler.setEnabled(true)");
			}
		}
		if (AutomaticGainControl.isAvailable()) {
			automaticGainControl = AutomaticGainControl.create(audioSession);
			if (automaticGainControl != null) {
				automaticGainControl.setEnabled(false);
				DebugLog.logError("<<<::","automaticGainControl.setEnabled(true)");
			}
		}
	}
    
	/**
	 * Clears the running flag and then polls every 10 ms until both threads report stopped, so it
	 * blocks the caller. Effects are released before the native doStop().
	 */
	public void stop() {
        this.setRunning(false);

        while (!this._isPlayerStopped || !this._isRecorderStopped) {
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        
		if (this.acousticEchoCanceler != null) {
			this.acousticEchoCanceler.release();
			this.acousticEchoCanceler = null;
		}						
		if (this.automaticGainControl != null) {
			this.automaticGainControl.release();
			this.automaticGainControl = null;
		}
        
        this.doStop();
	}


	public void setIsSpeaking(boolean isSpeaking) {
		this.isSpeaking = isSpeaking;
		// Leaving speaking mode also drops any queued PCM.
		if(!isSpeaking){
			concurrentLinkedQueue.clear();
		}
	}
    /**
     * _isRunning is not volatile, so both accessors are synchronized to make the worker threads
     * see the change made by stop().
     */
    private synchronized boolean isRunning() {
        return this._isRunning;
    }

    private synchronized  void setRunning(boolean running) {
        this._isRunning = running;
    }
    
    /**
     * Opens a fresh o_.pcm in an AAA folder on external storage, deleting any old file, and resets
     * writeLength; it does nothing if storage is not mounted.
     */
    private void saveData( ) {
        if (Environment.getExternalStorageState().equals(
                        Environment.MEDIA_MOUNTED)) {
        	 String dirPath = Environment.getExternalStorageDirectory().getPath() + "/AAA" + "/";
	            File fileDir = new File(dirPath);
	          
	            if (!fileDir.exists())
	                fileDir.mkdirs();
	            String path = dirPath + "/o_" + ".pcm";
	            File f=new File(path);
	            if(f.exists()){
	            	f.delete();
	            }
	            try {
					raf = new RandomAccessFile(path,"rw");
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				}
	            writeLength=0;
        }
    }
    /**
     * Same as saveData but for galn.pcm, raf2 and writeLength2.
     */
    private void saveData2( ) {
        if (Environment.getExternalStorageState().equals(
                        Environment.MEDIA_MOUNTED)) {
        	 String dirPath = Environment.getExternalStorageDirectory().getPath() + "/AAA" + "/";
	            File fileDir = new File(dirPath);
	          
	            if (!fileDir.exists())
	                fileDir.mkdirs();
	            String path = dirPath + "/galn" + ".pcm";
	            File f=new File(path);
	            if(f.exists()){
	            	f.delete();
	            }
	            try {
					raf2 = new RandomAccessFile(path,"rw");
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				}
	            writeLength2=0;
        }
    }
    /**
     * Takes the largest positive sample among the first len bytes (len must be even and at most
     * bs.length), converts it to dBFS and maps -40..0 onto 0..40. A peak of 3277 gives -20 dBFS,
     * so 20; a peak of 100 gives about -50, so 0.
     */
    public double caculateBmDb(byte[] bs, int len) {
		short maxGain = 0;
		int len2 = len;
		for (int i = 0; i < len2; i += 2) {
			short value = (short) ((0x00FF & bs[i + 1]) << 8 | (0x00FF & bs[i]));
			if (value > maxGain) {
				maxGain = value;
			}
		}
		double bm = 0;
		// Silence, or only negative samples, gives a peak below 1; -100 then falls outside -40..0
		// and returns 0.
		if (maxGain < 1) {
			bm = -100;
		} else {
			bm = 20 * Math.log10(maxGain / 32767.0);
		}
		double db = 0;
		if (-40 <= bm && bm <= 0) {
			db = 40 + bm;
		} else if (bm > 0) {
			db = 40;
		}
		return db;
	}
	/**
	 * Little-endian: the low byte comes first.
	 */
	private short getShort(byte[] buf, int offset) {
    	return (short) ((0x00FF & buf[offset]) | ((0x00FF & buf[offset + 1]) << 8));
    }
    /**
     * Scales each little-endian 16-bit sample by multiple and clamps it, writing into data2 and
     * returning it. 101 × 1.35 = 136.35 truncates to 136; 30000 × 1.35 = 40500 clamps to 32767.
     */
    byte[] amplifyPCMData(byte[] pData, int nLen, byte[] data2, int nBitsPerSample,float multiple) {  
        short sDstData = 0;//要计算的值  
        for (int i = 0; i < nLen; i+=2) {  
            int nDstData = (int)((float)getShort(pData, i) * multiple);//要放大Y倍
            if (nDstData < SHRT_MIN) {  
                nDstData = SHRT_MIN;  
            }else if(nDstData > SHRT_MAX){  
                nDstData = SHRT_MAX;    
            }  
            sDstData = (short)nDstData;
            data2[i] = (byte)(sDstData & 0xFF);  
            data2[i+1] = (byte)((sDstData>>8) & 0xFF);  
        }  
        return data2;  
     }  
    
	//////////////////// native interface /////////////////
	private static native long create();
	private native void    destroy(long objectPointer);
	
	private native void    doStart();
	private native void    doStop();
	
	public native void    enqueueFarendData(byte[] buff, int length);
	public native void    enqueueMicData(   byte[] buff, int length);
    /**
     * May return null; the player loop checks for null before writing.
     */
    private native byte[]  dequeueSpeakerData(int length);
    public native byte[]  dequeueAECData(int length);
    private native void    config(             int multiplier, int samp_rate);
    public native void    setIP(             String ip);
    private native void    setDelayTime(             int delayTime);
	private native void    disablePlayer(     boolean disabled);
	private native void    disableRecorder(   boolean disabled);
    public native void    setAgcDb(             int Db);
	
	static {
        // Loaded when the class is initialized, which happens before the constructor calls
        // create().
        System.loadLibrary("EZAEC");
    }
}
