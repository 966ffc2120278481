/*
 * Runs one live preview session for a doorbell device. Media arrives over UDP relay sockets or
 * through P2P callbacks, is reassembled in an EZJetterBuffer, and is decoded: video goes onto a
 * Surface, and AAC audio becomes PCM handed to the callback. startWork resolves the relay address,
 * starts the video and audio receive threads, and after one second asks P2PSession to connect; the
 * buffer's SPS/PPS and first audio frame then start the two decoder threads. Every worker loop
 * polls the shared volatile flags isRelayMode and isP2PMode, which p2pConnected and stopWork clear
 * to end relay threads or all threads. Once video sync is confirmed, heartbeat and ping threads
 * start, while a debug thread and a broadcast receiver report state through DevicePreviewCallback.
 */
package com.dravivia.garmelix.bean;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;
import android.view.Surface;

import androidx.core.content.ContextCompat;

import cn.coderfly.ezmediautils.EZMediaUtils;

import com.dravivia.doorbell.p2p.P2PClient;
import com.dravivia.doorbell.p2p.P2PSession;
import com.dravivia.garmelix.DoorbellApplication;
import com.dravivia.garmelix.communication.AddCMDUtils;
import com.dravivia.garmelix.communication.rtp.SendData;
import com.dravivia.garmelix.ezplayer.EZJetterBuffer;
import com.dravivia.garmelix.ezplayer.FrameData;
import com.dravivia.garmelix.ezplayer.RTPData;
import com.dravivia.garmelix.sth.CommentUtils;
import com.dravivia.garmelix.sth.DoorBellConfig;
import com.dravivia.garmelix.sth.PreferencesUtils;
import com.dravivia.nat.Nat;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.nio.ByteBuffer;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Also receives P2P connection results and P2P media packets through p2pConnected and
 * p2pReceiveDataCall.
 */
public class DevicePreview implements  P2PClient.P2PClientCall {
	private static final String           TAG        = ">>>:DevicePreview_";
	Context                       context;
	String                        deviceSN;
	/**
	 * videoPort and audioPort are the relay ports the two receive threads sync on; speakPort is
	 * where heartbeats go; sampleRate picks the audio config bytes and the AAC format rate.
	 */
	int                           videoPort, audioPort, speakPort,sampleRate;
	Surface                       surface;
	InetAddress inetAddress;
	DevicePreviewCallback         devicePreviewCallback;
	MediaCodec videoDecoder, audioDecoder;
	EZJetterBuffer jettyBuffer;
	/**
	 * stopWork polls all seven references for liveness, and any still null keeps its wait running
	 * for the full two seconds.
	 */
	Thread ReceiveVideoDataThread, ReceiveAudioDataThread, VideoDecoderThread, AudioAECReadThread,RDSessionHeartbeat,updateDebugInfosThread,sendPingThread;
		String pKey;
	/**
	 * Guards audio decoder startup so it happens once, on the first parsed audio frame.
	 */
	boolean parsed_adts_header = false;
	/**
	 * Kept so stopDecodeToChangeSurface can rebuild the video decoder on a new Surface without
	 * waiting for new parameter sets.
	 */
	byte[] spsBytes, ppsBytes;
	/**
	 * Pieces of the debug text built by updateDebugInfos; the two rdSession strings are filled
	 * from heartbeat replies.
	 */
	String liveIP, strVideoReceive, strAudioReceive, strToDis, strMode, strNetType, rdSessionVideo, rdSessionAudio;
	String liveArea;           //live area from device
	String wakeupType;           //wakeup type from FcMessage
    /**
     * Set when the relay answers a sync with cmd "sync" and err_on 0; until then each receive
     * iteration resends sync.
     */
    boolean isSyncVideoOK, isSyncAudioOK;
    /**
     * Volatile because every worker thread reads these while p2pConnected and stopWork write them
     * from other threads; relay is the starting mode.
     */
    volatile boolean isP2PMode = false, isRelayMode = true;
    boolean isAnswerOn = false,isVoiceOn = false;
    /**
     * -2 means not yet known, as the debug text states; the device value comes from the battery
     * broadcast, the app value from Nat.
     */
    int mDevNatType=-2,mAPKNatType=-2;
	//buffer debugs
	int audioReceiveCount;             //收到的sip包数量
	long videoReceiveLength;           //接收到视频数据总长度
	int videoReceiveCount;             //收到的sip包数量
	long audioReceiveLength;           //接收到音频数据总长度
	int ledValue = 0;
	boolean ledOn = false;
	/**
	 * Set when the video receive loop first runs; used for average rates and for the 20-second
	 * grace period on device status.
	 */
	long startReceiveTime=0;
	/**
	 * Makes the current video decoder thread exit and release its codec without ending the
	 * session.
	 */
	volatile boolean stopToChangeSurface = false;
	/**
	 * These two flags make the heartbeat and ping threads start once, although sync is rechecked
	 * after every packet.
	 */
	boolean hasStartHeartbeatThread = false;
	boolean hasStartSendPing = false;
	/**
	 * Created in the constructor, used only by the heartbeat thread, closed in stopWork.
	 */
	DatagramSocket datagramRDSessionSocket;
	/**
	 * Every socket from getDatagramSocket gets this receive timeout, so receive throws after 5 s
	 * of silence and loops can recheck their flags and resend sync.
	 */
	public static final int timeOut = 5000;       //ms
	public DevicePreview(Context context, String sn, String ip, String liveArea, String wt,
						 int videoPortLive, int audioPortLive, int speakPortLive, int sampleRate, DevicePreviewCallback devicePreviewCallback) {
		this.context = context;
		deviceSN = sn;
		liveIP = ip;
		this.liveArea = liveArea;
		wakeupType = wt;
		videoPort = videoPortLive;
		audioPort = audioPortLive;
		speakPort = speakPortLive;
		this.sampleRate = sampleRate;
		this.devicePreviewCallback = devicePreviewCallback;
		// Made before startWork so it exists when the heartbeat thread starts.
		datagramRDSessionSocket = getDatagramSocket();
		new Thread() {
			@Override
			public void run() {
				// Queried on its own thread so the constructor returns at once; the value stays -2
				// until this finishes.
				mAPKNatType = Nat.getNatType() - 1;
			}
		}.start();
	}

	public void setSurface(Surface surface) {
		this.surface = surface;
	}

	public Surface getSurface() {
		return surface;
	}

	public void startWork() {
		isRelayMode = true;
		try {
			// If the address cannot be resolved, nothing below runs, the receiver included, which
			// is why stopWork checks stateReceiver for null.
			inetAddress = InetAddress.getByName(liveIP);
			// The buffer must exist before the receive threads start, since both enqueue into it.
			initJettyBuffer();
			createReceiveVideoDataThread(videoPort);
			createReceiveAudioDataThread(audioPort);
			//开启P2P
			new Thread(){
				@Override
				public void run() {
					super.run();
					try {
						// The P2P attempt starts one second after the relay threads; its outcome
						// arrives through p2pConnected.
						sleep(1000);
						P2PSession.getInstance(context).connectToPeer(deviceSN);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			}.start();

			//增加LED监听事件
			registerReceiver();
			updateDebugInfos();
			// The contains check keeps the shared list free of duplicate serial numbers.
			if(!DoorbellApplication.mCurrentLiveDeviceSN.contains(deviceSN)){
				DoorbellApplication.mCurrentLiveDeviceSN.add(deviceSN);
			}
		} catch (UnknownHostException e) {
			e.printStackTrace();
		}
	}

	/**
	 * The listener callbacks are what start the decoders: parsed SPS/PPS start video decoding, and
	 * the first audio frame starts audio decoding.
	 */
	private void initJettyBuffer() {
		jettyBuffer = new EZJetterBuffer();
		jettyBuffer.setListener(new EZJetterBuffer.Listener() {
			@Override
			public void onParsedVidioFrameSizeFromSps(byte[] bytes) {

			}

			@Override
			public void onParsedVideoFormatDescription(byte[] sps, byte[] pps) {
				Log.d("VVV", "sps: " + EZJetterBuffer.bytes2HexString(sps, sps.length));
				Log.d("VVV", "pps: " + EZJetterBuffer.bytes2HexString(pps, pps.length));
				spsBytes = sps;
				ppsBytes = pps;
				startVideoDecoderThread(surface, spsBytes, ppsBytes);
			}

			@Override
			public void onParsedVideoFrame(FrameData frameData) {

			}

			@Override
			public void onParsedJpegFrame(FrameData frameData) {

			}

			@Override
			public void onParsedAudioFrame(FrameData frameData) {
				// The frame itself is not used here; the decoder thread later pulls frames with
				// dequeueAudioFrame.
				if (!parsed_adts_header) {
					byte A0, A1;
					byte[] adts_data = new byte[2];
					// A rate of exactly 16000 gets the first pair of config bytes; any other rate
					// gets the second pair.
					if (sampleRate == 16000) {
						A0 = 0x14;
						A1 = 0x08;
					}else{
						A0 = 0x15;
						A1 = (byte) 0x88;
					}

					adts_data[0] = A0;
					adts_data[1] = A1;

					// These bytes become csd-0 of the AAC format.
					startAudioAECReadThread(adts_data);
					parsed_adts_header = true;
				}
			}


			@Override
			public void onParsedAudioFrameForILBC(FrameData frameData) {

			}

			@Override
			public void onParsedAudioFrameForPcm(FrameData frameData) {

			}

			@Override
			public void onParsedAudioFrameForAmr(FrameData frameData) {

			}
		});

	}
	/**
	 * 接收视频数据
	 *
	 * @param videoPortLive
	 */
	private void createReceiveVideoDataThread(final int videoPortLive) {

		ReceiveVideoDataThread = new Thread() {
			DatagramSocket datagramSocket;
			@Override
			public void run() {
				super.run();
				// Each receive thread owns its own socket with the 5 s timeout and closes it when
				// its loop ends.
				datagramSocket = getDatagramSocket();
				isSyncVideoOK = false;	//未接收到同步媒体数据
				startReceiveTime = 0;
				videoReceiveLength = 0;
				videoReceiveCount = 0;
				// Runs only in relay mode, so after P2P succeeds or stopWork runs, the loop ends
				// at the next packet or timeout.
				while (isRelayMode) {
					try {
						if (!isSyncVideoOK) {
							// from 1 marks the video channel and 2 the audio channel; with the
							// timeout, a silent relay gets a fresh sync about every 5 s.
							sendSyncData(videoPortLive, datagramSocket,1);
						}

						if (startReceiveTime == 0) {
							startReceiveTime = System.currentTimeMillis();
						}

						byte[] receiveBytes = new byte[1600];
						DatagramPacket datagramPacket = new DatagramPacket(receiveBytes, receiveBytes.length, inetAddress, videoPortLive);
						datagramSocket.receive(datagramPacket);
						int receiveLen = datagramPacket.getLength();
						byte[] dataReceive = datagramPacket.getData();

						if(null!=dataReceive){
							// The first byte classifies the packet: '{' is a JSON control reply
							// and 0x80 (-128 as a signed Java byte) is media.
							byte[] head = new byte[]{dataReceive[0]};
							//以{开头则为同步数据
							if(new String(head).equals("{")){
								JSONObject jsonObject = new JSONObject(new String(dataReceive));
								System.out.println(">>>>isSyncVideoOK jsonObject=" + jsonObject.toString());
								if (jsonObject.has("cmd") && "sync".equals(jsonObject.getString("cmd"))) {
									if (jsonObject.has("err_on") && jsonObject.getInt("err_on") == 0) {
										isSyncVideoOK = true;
									}
								}
							}else if(dataReceive[0]==-128){
								//0x80-1000 0000
								byte[] data = new byte[receiveLen];
								// Only receiveLen bytes are valid; the rest of the 1600-byte
								// buffer is unused, so exactly that span is copied.
								System.arraycopy(dataReceive, 0, data, 0, receiveLen);
								//解析媒体数据
								RTPData rtpData = RTPData.getRtpData(data, pKey);

								// Counted even when RTPData rejects the packet; updateDebugInfos
								// reads these totals.
								videoReceiveLength += receiveLen;
								videoReceiveCount++;
								if (rtpData != null) {
									jettyBuffer.enqueueRtpPacket(rtpData);
								}
							}
						}

						// The heartbeat goes to speakPort on the separate session socket, not on
						// this receive socket.
						if (isSyncVideoOK && !hasStartHeartbeatThread) {
							hasStartHeartbeatThread = true;
							sendRDSessionHeartbeat(datagramRDSessionSocket,speakPort);
						}

						if (isSyncVideoOK && !hasStartSendPing) {
							hasStartSendPing = true;
							//开启发送ping
							sendPing();
						}
					} catch (IOException e) {
						// A SocketTimeoutException lands here too, so the loop just goes round
						// again and resends sync if it is still unconfirmed.
						e.printStackTrace();
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				if (datagramSocket != null) {
					datagramSocket.close();
				}
			}
		};

		ReceiveVideoDataThread.start();
	}

	/**
	 * 接收音频数据
	 *
	 * @param audioPortLive
	 */
	private void createReceiveAudioDataThread(final int audioPortLive) {
		ReceiveAudioDataThread = new Thread() {
			@Override
			public void run() {
				super.run();
				// Same sync-then-receive pattern as the video thread, but with from 2, and it
				// never starts the heartbeat or ping.
				DatagramSocket datagramSocket = getDatagramSocket();
				audioReceiveLength = 0;
				audioReceiveCount = 0;
				while (isRelayMode) {
					try {
	                    if (!isSyncAudioOK)
	                        sendSyncData(audioPortLive, datagramSocket,2);
						byte[] b = new byte[1600];
						DatagramPacket packet = new DatagramPacket(b, b.length, inetAddress, audioPortLive);
						datagramSocket.receive(packet);
						int receiveLen = packet.getLength();
						byte[] dataReceive = packet.getData();

						if (null != dataReceive) {
							byte[] head = new byte[]{dataReceive[0]};
							//以{开头则为同步数据
							if(new String(head).equals("{")){
								JSONObject jsonObject = new JSONObject(new String(dataReceive));
								System.out.println(">>>>isSyncAudioOK jsonObject=" + jsonObject.toString());
								if (jsonObject.has("cmd") && "sync".equals(jsonObject.getString("cmd"))) {
									if (jsonObject.has("err_on") && jsonObject.getInt("err_on") == 0) {
										isSyncAudioOK = true;
									}
								}
							}else if(dataReceive[0]==-128){
								byte[] data = new byte[receiveLen];
								System.arraycopy(dataReceive, 0, data, 0, receiveLen);
								RTPData rtpData = RTPData.getRtpData(data, pKey);
								audioReceiveLength += receiveLen;
								audioReceiveCount++;
								if (rtpData != null) {
									// Audio and video share one jettyBuffer; the decoders pull
									// them apart with dequeueAudioFrame and dequeueVideoFrame.
									jettyBuffer.enqueueRtpPacket(rtpData);
								}
							}
						}
					} catch (IOException e) {
						e.printStackTrace();
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				if (datagramSocket != null) {
					datagramSocket.close();
				}
			}
		};
		ReceiveAudioDataThread.start();
	}


	private void startVideoDecoderThread(Surface surface, byte[] spsBytes, byte[] ppsBytes) {
		try {
			// The size is fixed at 720x400; SPS and PPS go in as csd-0 and csd-1.
			MediaFormat mediaFormat = MediaFormat.createVideoFormat(MediaFormat.MIMETYPE_VIDEO_AVC, 720, 400);
			mediaFormat.setByteBuffer("csd-0", ByteBuffer.wrap(spsBytes));
			mediaFormat.setByteBuffer("csd-1", ByteBuffer.wrap(ppsBytes));

			videoDecoder = MediaCodec.createDecoderByType(MediaFormat.MIMETYPE_VIDEO_AVC);
			// The decoder renders straight to the given Surface, so output buffers are released
			// with render true instead of being copied.
			videoDecoder.configure(mediaFormat, surface, null, 0);
			videoDecoder.start();

			VideoDecoderThread = new Thread() {
				@Override
				public void run() {
					super.run();
					// Holds a dequeued input slot across passes until a frame is ready, so no slot
					// is requested twice; -1 means none is held.
					int inInputBuffer = -1;
					// Tests either mode, so decoding survives the switch from relay to P2P.
					while (isRelayMode || isP2PMode) {
						if (stopToChangeSurface)
							break;
						if (-1 == inInputBuffer) {

							try {
								// The timeout is in microseconds, so each wait is 10 ms.
								inInputBuffer = videoDecoder.dequeueInputBuffer(10000);
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
						if (inInputBuffer >= 0) {
							if (!isRelayMode && !isP2PMode) {
								// Reached only if both flags clear between the loop test and here;
								// it signals end of stream to the codec.
								videoDecoder.queueInputBuffer(inInputBuffer, 0, 0, 0, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
							} else {
								FrameData video_frame = (FrameData) jettyBuffer.dequeueVideoFrame();
								if (null != video_frame) {
									// Assumes the frame's buffer is array-backed with the frame
									// filling the whole array from offset 0.
									byte[] video_frame_bytes = video_frame.data().array();
									try {
										videoDecoder.getInputBuffer(inInputBuffer).put(video_frame_bytes);

										videoDecoder.queueInputBuffer(inInputBuffer,
												0,
												video_frame_bytes.length,
												video_frame.mTS,
												video_frame.mFlags);
									} catch (Exception e) {
										e.printStackTrace();
									}
									// The slot is given up only after a frame was taken, even if
									// queueing threw.
									inInputBuffer = -1;
								}
							}
						}

						// Output is drained on every pass, even without new input, and the 10 ms
						// waits pace the loop.
						MediaCodec.BufferInfo mediaInfo = new MediaCodec.BufferInfo();

						try {
							int outIndex = videoDecoder.dequeueOutputBuffer(mediaInfo, 10000);
							if (outIndex < 0) {
								if (outIndex == MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED) {

								} else if (outIndex == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
									// A format change means decoding has produced output, so the
									// preview is reported as started; later format changes report
									// it again.
									devicePreviewCallback.startDevicePreview(deviceSN);

								} else if (outIndex == MediaCodec.INFO_TRY_AGAIN_LATER) {

								} else {
									Log.d("VVV", "mediacodec onError " + outIndex);
								}
							} else {
								// Compared by equality, so only a buffer whose flags are exactly
								// end-of-stream ends the loop.
								if (MediaCodec.BUFFER_FLAG_END_OF_STREAM == mediaInfo.flags) {
									//视频已经播放完毕了
									break;
								}
								// Empty buffers are released without rendering; non-empty ones are
								// drawn to the Surface.
								if (mediaInfo.size == 0) {
									videoDecoder.releaseOutputBuffer(outIndex, false);
								} else {
									videoDecoder.releaseOutputBuffer(outIndex, true);
								}
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
					Log.d("VVV", "开始释放videoDecoder");
					// The codec is released and the field nulled on every exit path, including the
					// Surface-change exit.
					if (null != videoDecoder) {
						videoDecoder.flush();
						videoDecoder.stop();
						videoDecoder.release();
						videoDecoder = null;
					}
					Log.d("VVV", "释放videoDecoder了");
				}
			};

			VideoDecoderThread.start();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * 停止当前解码，2秒后关闭对讲和声音，并用新的surface重新开始解码
	 *
	 * @param surface
	 */
	public void stopDecodeToChangeSurface(final Surface surface) {
		// The running decoder thread sees this on its next pass and releases its codec; the 2 s
		// wait gives it time before a new codec takes the same field.
		stopToChangeSurface = true;
		new Thread(){
			@Override
			public void run() {
				super.run();
				try {
					sleep(2000);
					// Must be cleared before the new decoder starts, or its loop would exit on the
					// first pass.
					stopToChangeSurface = false;
					if (isAnswerOn)
						setAnswerOn(false);
					if (isVoiceOn)
						setVoiceOn(false);
					startVideoDecoderThread(surface, spsBytes, ppsBytes);
					// Re-sends the cached LED state so the host of the new Surface can redraw it.
					devicePreviewCallback.updateLEDViews(deviceSN,ledOn,ledValue);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}.start();
	}


	private void startAudioAECReadThread(final byte[] adts_data) {
		try {
			ByteBuffer adts_byte_buffer = ByteBuffer.wrap(adts_data);
			// Mono AAC at the session sample rate, with ADTS framing and the LC profile.
			MediaFormat mediaFormat = MediaFormat.createAudioFormat(MediaFormat.MIMETYPE_AUDIO_AAC, sampleRate, 1);
			mediaFormat.setInteger(MediaFormat.KEY_IS_ADTS, 1);
			mediaFormat.setInteger(MediaFormat.KEY_AAC_PROFILE, MediaCodecInfo.CodecProfileLevel.AACObjectLC);

			mediaFormat.setByteBuffer("csd-0", adts_byte_buffer);
			Log.v("VVV", "xx " + mediaFormat.toString());

			audioDecoder = MediaCodec.createDecoderByType(MediaFormat.MIMETYPE_AUDIO_AAC);
			audioDecoder.configure(mediaFormat, null, null, 0);
			audioDecoder.start();
			AudioAECReadThread = new Thread() {

				@Override
				public void run() {
					super.run();
					int inIndex = -1;
					// Output is not polled until at least one frame has been queued; after that it
					// is polled on every pass.
					boolean has_input = false;
					while (isRelayMode || isP2PMode) {
						if (-1 == inIndex) {
							// A 1 ms wait, since timeouts are in microseconds.
							inIndex = audioDecoder.dequeueInputBuffer(1000);
						}

						if (inIndex >= 0) {
							FrameData audio_frame = (FrameData) jettyBuffer.dequeueAudioFrame();
							if (null != audio_frame) {
								byte[] audio_frame_data = audio_frame.data().array();
								ByteBuffer buffer = audioDecoder.getInputBuffer(inIndex);
								buffer.put(audio_frame_data);
								audioDecoder.queueInputBuffer(inIndex,
										0,
										audio_frame_data.length,
										audio_frame.mTS,
										MediaCodec.BUFFER_FLAG_KEY_FRAME);
								has_input = true;
								inIndex = -1;
							}
						}

						if (!has_input) {
							continue;
						}

						MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
						int outIndex = audioDecoder.dequeueOutputBuffer(info, 1000);
						if (outIndex < 0) {
							if (outIndex == MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED) {

							} else if (outIndex == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {

							} else if (outIndex == MediaCodec.INFO_TRY_AGAIN_LATER) {

							} else {
								Log.d("VVV", "mediacodec onError " + outIndex);
							}
						} else {
							if (MediaCodec.BUFFER_FLAG_END_OF_STREAM == info.flags) {

								audioDecoder.releaseOutputBuffer(outIndex, false);
								break;
							}

							if (0 == info.size) {
								audioDecoder.releaseOutputBuffer(outIndex, false);
							} else {
								ByteBuffer output_buffer_data = audioDecoder.getOutputBuffer(outIndex);
								if (output_buffer_data != null) {
									byte[] pcm_data = new byte[info.size];
									output_buffer_data.get(pcm_data, 0, info.size);

									// Decoding continues while voice is off so the buffer keeps
									// draining, but the PCM is only forwarded when voice is on.
									if(isVoiceOn){
										//判定非空pcm数据
										int number_of_zeros=0;
										for(int i=0;i<pcm_data.length;i++)
										{
											if(pcm_data[i]==0)
												number_of_zeros++;
										}
										// A buffer with at least 60% zero bytes is dropped: with
										// 2048 bytes the limit is 1228.8, so 1229 zeros are
										// dropped and 1228 are kept.
										if (number_of_zeros >= pcm_data.length*0.6) {
											// Released here because the continue skips the release
											// further down, and the slot would otherwise stay
											// held.
											audioDecoder.releaseOutputBuffer(outIndex, false);
											continue;
										}

										devicePreviewCallback.enqueuePCMData(deviceSN,pcm_data, pcm_data.length);
									}

									output_buffer_data.clear();
								}
								audioDecoder.releaseOutputBuffer(outIndex, false);
							}
						}
					}

					Log.d("VVV", "开始释放AudioDecoder");
					// Unlike the video decoder, this field is not nulled after release.
					if (null != audioDecoder) {
						audioDecoder.flush();
						audioDecoder.stop();
						audioDecoder.release();
					}
					Log.d("VVV", "释放AudioDecoder了");

				}
			};
			AudioAECReadThread.start();

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 发送RDSession 心跳包
	 * @param datagramRDSessionSocket
	 */
	private void sendRDSessionHeartbeat(final DatagramSocket datagramRDSessionSocket,final int port) {
	    RDSessionHeartbeat = new Thread() {
			@Override
			public void run() {
				super.run();
				// count grows by 500 per sleep, so a heartbeat goes out once it reaches 5000,
				// about every 5 s; an interrupted sleep adds nothing.
				int count = 0;
				while (isRelayMode || isP2PMode) {
					try {
						sleep(500);
						count += 500;
						if (count < 5000)
							continue;
					} catch (InterruptedException e) {
						continue;
					}

					try {
						JSONObject jsonObject = new JSONObject();
						jsonObject.put("cmd", "rdsession-heartbeat");
						jsonObject.put("udid", DoorbellApplication.getUuidApk());
						jsonObject.put("peer", deviceSN);
						jsonObject.put("type", "udp");
						//1为Relay，2为P2P
						if(isRelayMode){
							jsonObject.put("net_mode", 1);
						}else{
							jsonObject.put("net_mode", 2);
						}
						byte[] jsonBytes = jsonObject.toString().getBytes();
						// Framed with SendData NO_PRE, the same as sync messages.
						byte[] data = new SendData(jsonBytes).getByteByType(SendData.DataType.NO_PRE,0);
						DatagramPacket datagramPacket = new DatagramPacket(data, data.length, inetAddress, port);
						datagramRDSessionSocket.send(datagramPacket);
						System.out.println(">>>>"+"数据 RDSession 发送=" + jsonObject.toString());
						//receive data
						byte[] recData = new byte[1600];
						DatagramPacket dp = new DatagramPacket(recData, recData.length, inetAddress, port);
						// Waits up to 5 s for a reply; a timeout falls into the empty catch, and
						// the counter still resets for the next cycle.
						datagramRDSessionSocket.receive(dp);
						byte[] received = dp.getData();
						byte[] head = new byte[1];
						head[0] = received[0];
						if(new String(head).equals("{")){
							jsonObject = new JSONObject(new String(received));
							System.out.println(">>>>"+"数据 RDSession 收到的=" + jsonObject.toString());
							//实时更新DebugInfo的文本信息
							long video_packets = jsonObject.getLong("video_packets");
							int video_data_speed = jsonObject.getInt("video_data_speed");
							long video_data = jsonObject.getLong("video_data");
							long audio_packets = jsonObject.getLong("audio_packets");
							int audio_data_speed = jsonObject.getInt("audio_data_speed");
							long audio_data = jsonObject.getLong("audio_data");
							rdSessionVideo = "设备推送视频信息:" + "packets=" + video_packets + "  总大小:" + video_data / 1024 + "KB" + "  速度:" + video_data_speed + "KB/s";
							rdSessionAudio = "设备推送音频信息:" + "packets=" + audio_packets + "  总大小:" + audio_data / 1024 + "KB" + "  速度:" + audio_data_speed + "KB/s";
						}
					} catch (IOException e) {
					} catch (JSONException e) {
					}
					count = 0;
				}
			}
		};
		RDSessionHeartbeat.start();
	}




	//发送同步数据
	private void sendSyncData(int port, DatagramSocket datagramSocket,int from) throws IOException, JSONException {
		// Errors go back to the receive loop, which logs them and retries on the next pass.
		JSONObject jsonObject = new JSONObject();
		jsonObject.put("cmd", "sync");
		jsonObject.put("udid", DoorbellApplication.getUuidApk());
		jsonObject.put("peer", deviceSN);
		jsonObject.put("type", "udp");
		jsonObject.put("from", from);
		byte[] jsonBytes = jsonObject.toString().getBytes();
		byte[] data = new SendData(jsonBytes).getByteByType(SendData.DataType.NO_PRE,0);
		DatagramPacket packet = new DatagramPacket(data, data.length, inetAddress, port);
		System.out.println("发送的数据sync="+jsonObject.toString());
		datagramSocket.send(packet);
	}


	/**
	 * 每隔10S发送一次Ping
     */
	private void sendPing() {
		// The inner loop sleeps in 500 ms steps and breaks at 10000 ms, so a ping goes out about
		// every 10 s; an interrupted sleep does not add to count.
		sendPingThread = new Thread() {
			@Override
			public void run() {
				while (isRelayMode || isP2PMode) {
					int count = 0;
					//循环
					while (isRelayMode || isP2PMode) {
						try {
							sleep(500);
							count += 500;
							//没到指定的区间，继续循环
							if (count < 10000)
								continue;
							break;
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}

					count = 0;
					// Checked again because the flags may have cleared during the wait.
					if (isRelayMode || isP2PMode) {
						//定时发送ping
						AddCMDUtils.ping(PreferencesUtils.getValue(context, "login_username", ""), deviceSN);
					}
				}
			}
		};
		sendPingThread.start();
	}


	/**
	 * 实时更新DebugInfo的文本信息
	 */
	private void updateDebugInfos() {
		updateDebugInfosThread = new Thread(){
			@Override
			public void run() {
				super.run();
				while (isRelayMode || isP2PMode) {
					try {
						sleep(1000);
						// Whole seconds since receiving began, by integer division: 4300800 bytes
						// is 4200 KB, and over 7 s gives 600 KB/S; audio uses the same elapsed
						// time.
						int rateVideo = (int) ((System.currentTimeMillis() - startReceiveTime) / 1000);
						if (rateVideo > 0) {
							strVideoReceive = "收到的视频包数:" + videoReceiveCount + "  总大小:" + videoReceiveLength / 1024 + "KB" + "  平均速度:" + (videoReceiveLength / 1024) / rateVideo + "KB/S";
							strAudioReceive = "收到的音频包数:" + audioReceiveCount + "  总大小:" + audioReceiveLength / 1024 + "KB" + "  平均速度:" + (audioReceiveLength / 1024) / rateVideo + "KB/S";
						}

						// Relay wins the label; if neither flag is set, strMode keeps its previous
						// text.
						if (isRelayMode)
							strMode = "模式：" + "Relay";
						else if (isP2PMode)
							strMode = "模式：" + "P2P";

						strNetType = "DEV nat type:" + mDevNatType + "  APK nat type:" + mAPKNatType + " (-2表示暂未获取到)";
						// Parts not yet filled appear as "null" through string concatenation.
						strToDis = strMode + "\n" + rdSessionVideo + "\n" + strVideoReceive + "\n" + rdSessionAudio + "\n" + strAudioReceive + "\n" + strNetType;
						if (!TextUtils.isEmpty(strToDis)) {
							devicePreviewCallback.updateDebugInfo(deviceSN, strToDis);
						}
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			}
		};
		updateDebugInfosThread.start();
	}

    /**
     * Makes stopWork one-shot: a second call returns at once, and nothing in this class sets it
     * back to false.
     */
    boolean doingStop = false;
	public void stopWork(final boolean toStartNew) {
		if(doingStop)
			return;
		else
			doingStop=true;
		// Clearing both flags ends every worker loop at its next check; receive loops may first
		// wait out their 5 s timeout.
		isRelayMode = false;
		isP2PMode = false;
		// The receiver is registered in startWork; it is still null if startWork failed first.
		if (stateReceiver != null)
			context.unregisterReceiver(stateReceiver);
		new Thread(){
			@Override
			public void run() {
				super.run();
				// Polls every 100 ms, for at most 2000 ms, until all seven threads exist and have
				// ended.
				int count = 0;
				while(true){
					try {
						sleep(100);
						count +=100;
						if(count>=2000)
							break;
						boolean flag = false;
						if (null != ReceiveVideoDataThread && !ReceiveVideoDataThread.isAlive() &&
								null != VideoDecoderThread && !VideoDecoderThread.isAlive() &&
								null != ReceiveAudioDataThread && !ReceiveAudioDataThread.isAlive() &&
								null != AudioAECReadThread && !AudioAECReadThread.isAlive() &&
								null != RDSessionHeartbeat && !RDSessionHeartbeat.isAlive() &&
								null != sendPingThread && !sendPingThread.isAlive() &&
								null != updateDebugInfosThread && !updateDebugInfosThread.isAlive()) {
							flag = true;
						}
						Log.d(TAG, "stopWork: flag=" + flag);
						if (flag)
							break;
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}

				//先保存图片
				if (jettyBuffer != null) {
					saveBitMap();
					jettyBuffer.clear();
				}
				if (datagramRDSessionSocket != null)
					datagramRDSessionSocket.close();
				//断开
				P2PSession.getInstance(context).disconnectToPeer(deviceSN);
				// Called last, after the socket is closed and the peer disconnected, passing
				// stopWork's toStartNew through.
				devicePreviewCallback.finishDevicePreview(deviceSN,toStartNew);
			}
		}.start();
	}

	private void saveBitMap(){
		// Decodes the last IDR frame with EZMediaUtils and writes it as a quality-100 JPEG;
		// without one, nothing is written.
		FrameData frameData = jettyBuffer.lastIDRFrame();
		Bitmap bitmap = null;  //位图文件
		if (null != frameData) {
			bitmap = EZMediaUtils.decodeFrameWithData(frameData.data().array());

			//对位图进行存储
			android.graphics.BitmapFactory.Options options = new android.graphics.BitmapFactory.Options();
			options.inSampleSize = 4;
			options.inJustDecodeBounds = false;

			ByteArrayOutputStream os = new ByteArrayOutputStream();
			bitmap.compress(Bitmap.CompressFormat.JPEG, 100, os);
			InputStream is = new ByteArrayInputStream(os.toByteArray());
			android.graphics.BitmapFactory.decodeStream(is, null, options);

			// The path is the app cache directory, then LIVE_VIEW_DEFAULT_COVER, then the serial
			// number, then ".livehome", so each device has one cover file.
			File file = new File(CommentUtils.getAPPCachePath(context) + DoorBellConfig.LIVE_VIEW_DEFAULT_COVER + deviceSN + ".livehome");
			// An existing cover is deleted so the new image replaces it.
			if (file.exists())
				file.delete();

			FileOutputStream out = null;
			try {
				out = new FileOutputStream(file);
				if (bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out)) {
					out.flush();
					out.close();
					//图片存储成功
				}
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				if (out != null) {
					try {
						out.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}

		}
	}

	/**
	 * Returns null if the socket cannot be created; the exception is only logged.
	 */
	public DatagramSocket getDatagramSocket(){
		DatagramSocket udpSocket = null;
		try {
			udpSocket = new DatagramSocket();
			udpSocket.setSoTimeout(timeOut);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return udpSocket;
	}

	/**
	 * Most of these are called from worker threads or the receiver, not from a UI thread, so
	 * implementations handle any thread switch themselves.
	 */
	public interface DevicePreviewCallback {
		/**
		 * Only status 0 and status 2 reach this, from the device-state broadcast.
		 */
		public void updateDeviceState(String deviceSN,int status);

		public void startDevicePreview(String deviceSN);

		/**
		 * @param deviceSN
		 * @param toStartNew 即stopWork传入的toStartNew
		 */
		public void finishDevicePreview(String deviceSN,boolean toStartNew);

		/**
		 * length always equals data.length at the call site.
		 */
		public void enqueuePCMData(String deviceSN,byte[] data, int length);

		public void updateDebugInfo(String deviceSN,String str);

		public void updateLEDViews(String deviceSN,boolean ledOn,int ledValue);

		void updateSpeakAndVoiceBtn(String deviceSN);
	}

	@Override
	public void p2pConnected(String sn, boolean isSuccess) {
		// A failed connection (isSuccess false) while relay is active is ignored. Otherwise it
		// clears both flags. That ends every loop that tests isRelayMode or isP2PMode.
		if (!isSuccess && isRelayMode)
			return;
		isP2PMode = isSuccess;
		isRelayMode = false;
	}

	@Override
	public void p2pReceiveDataCall(String sn, byte[] data, int videoORAudio) {
		// P2P packets are parsed like relay packets; videoORAudio 1 counts as video and any other
		// value as audio, and rejected packets still count.
		RTPData rtpData = RTPData.getRtpData(data, pKey);
		if (videoORAudio == 1) {
			videoReceiveLength += data.length;
			videoReceiveCount++;
		} else {
			audioReceiveLength += data.length;
			audioReceiveCount++;
		}
		if (rtpData != null) {
			jettyBuffer.enqueueRtpPacket(rtpData);
		}
	}

	public int getSpeakPort() {
		return speakPort;
	}

	public InetAddress getInetAddress() {
		return inetAddress;
	}

	public boolean isAnswerOn() {
		return isAnswerOn;
	}

	/**
	 * Sends a speak start or finish command; the device's reply, through the SPEAK_START/STOP
	 * broadcasts, can later change isAnswerOn and isVoiceOn.
	 */
	public void setAnswerOn(boolean isAnswerOn) {
		this.isAnswerOn = isAnswerOn;
		if (isAnswerOn)
			AddCMDUtils.speakStart(deviceSN);
		else
			AddCMDUtils.speakFinish(deviceSN);
	}

	public boolean isVoiceOn() {
		return isVoiceOn;
	}

	public void setVoiceOn(boolean isVoiceOn) {
		this.isVoiceOn = isVoiceOn;
	}

	public String getDeviceSN() {
		return deviceSN;
	}

	public int getLedValue() {
		return ledValue;
	}

	public void setLedValue(int ledValue) {
		this.ledValue = ledValue;
	}



	StateReceiver stateReceiver;

	/**
	 * Keeps LED, speak, NAT and device-status state in step with broadcasts and pushes each change
	 * to the callback.
	 */
	private class StateReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals(DoorbellApplication.ACTION_UPDATE_BATTERY_LEVEL)) {
				int ledNightStatus = intent.getIntExtra("led_day_night", 0);
				int ledValue = intent.getIntExtra("led_mode", 0);
				// Values above 75 become 100: 80 becomes 100, while 75 stays 75.
				if (ledValue > 75)
					ledValue = 100;
				DevicePreview.this.ledValue = ledValue;
				if (ledNightStatus == 1) {
					ledOn = true;
				} else {
					ledOn = false;
				}
				devicePreviewCallback.updateLEDViews(deviceSN,ledOn,DevicePreview.this.ledValue);
				// The device NAT type rides on the same broadcast and falls back to -2 when
				// absent.
				mDevNatType = intent.getIntExtra("ap_nat_type", -2);
			} else if (intent.getAction().equals("ACTION_DEVICE_STATE_SPEAK_START")) {
				int errNo = intent.getIntExtra("err_no", -1);
				// A non-negative err_no is success and turns voice on while answering; a failure
				// clears isAnswerOn.
				if (errNo >= 0) {
					if (isAnswerOn && !isVoiceOn) {
						isVoiceOn = true;
					}
				} else {
					isAnswerOn = false;
				}
				devicePreviewCallback.updateSpeakAndVoiceBtn(deviceSN);
			} else if (intent.getAction().equals("ACTION_DEVICE_STATE_SPEAK_STOP")) {
				int errNo = intent.getIntExtra("err_no", -1);
				// A successful stop clears isAnswerOn, while a failed stop leaves talking marked
				// as on.
				if (errNo >= 0) {
					isAnswerOn = false;
				} else {
					isAnswerOn = true;
				}
				devicePreviewCallback.updateSpeakAndVoiceBtn(deviceSN);
			} else if (intent.getAction().equals("ACTION_DEVICE_STATE_PREVIEW_FINISH")) {
				System.out.println("VVV=开始finish");

			} else if (intent.getAction().equals(DoorbellApplication.ACTION_DEVICES_STATE_MSG)) {
				ArrayList<Device> devices = intent.getParcelableArrayListExtra("devices");
				if (devices == null || devices.size() <= 0)
					return;
				for (int i = 0; i < devices.size(); i++) {
					Device device = devices.get(i);
					if (device.getSn().equals(deviceSN)) {
						// Status 2 is reported only after 20 s since receiving began, so a status
						// 2 at 15 s is ignored; status 0 is reported at once, and other statuses
						// are ignored.
						if (device.getStatus() == 2 &&
								System.currentTimeMillis() - startReceiveTime > 20000L) {
							//更新Device的状态
							devicePreviewCallback.updateDeviceState(deviceSN,device.getStatus());
						}else if (device.getStatus() == 0) {
							devicePreviewCallback.updateDeviceState(deviceSN,device.getStatus());
						}
						break;
					}
				}
			} else if (intent.getAction().equals("ACTION_TO_SEND_PING")) {
				// Lets another part of the app trigger the same ping the timer sends, but only
				// while a mode is active.
				if (isRelayMode || isP2PMode) {
					//定时发送ping
					AddCMDUtils.ping(PreferencesUtils.getValue(context, "login_username", ""), deviceSN);
				}
			}
		}
	}

	/**
	 * Each call creates a new receiver and replaces the field, which stopWork unregisters.
	 */
	public void registerReceiver() {
		stateReceiver = new StateReceiver();
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(DoorbellApplication.ACTION_UPDATE_BATTERY_LEVEL);
		intentFilter.addAction("ACTION_DEVICE_STATE_SPEAK_START");
		intentFilter.addAction("ACTION_DEVICE_STATE_SPEAK_STOP");
		intentFilter.addAction("ACTION_DEVICE_STATE_PREVIEW_FINISH");
		intentFilter.addAction(DoorbellApplication.ACTION_DEVICES_STATE_MSG);
		intentFilter.addAction("ACTION_TO_SEND_PING");
		// From Android 13, registration takes an explicit export flag; older versions go through
		// ContextCompat with the same not-exported setting.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			context.registerReceiver(stateReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			ContextCompat.registerReceiver(context, stateReceiver, intentFilter, ContextCompat.RECEIVER_NOT_EXPORTED);
		}
	}
}
