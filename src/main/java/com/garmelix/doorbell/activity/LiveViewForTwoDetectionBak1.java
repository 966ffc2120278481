/*
 * Shows a device's live video while its owner edits up to three motion-detection areas drawn over
 * it, each a rectangle or an eight-point polygon held in slots with ids 1 to 3. A wakeup broadcast
 * handled by StateReceiver supplies the device address, ports and pk. startStreaming then builds a
 * StreamParser and starts UDP receive threads (optionally through KCP) plus heartbeat,
 * report-reply and ping threads, and packets from the P2P session feed the same parser. The
 * parser's format callback starts a MediaCodec decode thread that drains frameQueue onto the
 * SurfaceView. Worker loops are gated on isStreaming and, for most, isStreamPending, so stopWork
 * ends them by clearing both. Area coordinates live in the overlay's pixel space, viewWidth by
 * viewHeight, and are scaled to a 640x360 grid or a normalized form for the server and to
 * thumbnail size for list rows.
 */
package com.garmelix.doorbell.activity;

import app.util.ApiUrls;
import app.util.AppUtils;
import app.util.BaseActivity;
import app.util.DebugLog;
import app.util.PreferenceUtils;
import app.util.ScreenUtils;
import app.util.ActivityStack;
import app.api.ServerApi;
import app.command.DeviceCommands;
import app.command.KcpSession;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.PointF;
import android.graphics.Rect;
import android.media.MediaCodec;
import android.media.MediaFormat;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.dravivia.garmelix.R;
import com.garmelix.doorbell.DoorbellApplication;
import com.garmelix.doorbell.adapter.SwipeView;
import com.garmelix.doorbell.bean.Detection;
import com.garmelix.doorbell.bean.Device;
import com.garmelix.doorbell.communication.rtp.SendData;
import com.garmelix.doorbell.p2p.P2PSession;
import com.garmelix.doorbell.widget.CutTopView;
import com.garmelix.doorbell.widget.DragPolygonView;
import com.garmelix.doorbell.widget.MyDrawRectView;
import com.garmelix.doorbell.widget.ProgressDialogs;
import com.garmelix.doorbell.widget.ToastUtils;

import java.io.File;
import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.locks.ReentrantLock;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.stream.MediaPacket;
import app.stream.StreamParser;
import app.stream.VideoFrame;

/**
 * Receives P2P media through P2PClientCall and tracks open swipe rows through SwipeListener; the
 * streaming threads share this activity's fields, with frameLock guarding frameQueue.
 */
public class LiveViewForTwoDetectionBak1 extends BaseActivity implements P2PSession.P2PClientCall, SwipeView.SwipeListener
{

	final String logTag = "VVV";
	@BindView(R.id.title_view)
	RelativeLayout mTitleViews;
	@BindView(R.id.play_surface_views)
	RelativeLayout mPlayViews;
	@BindView(R.id.activity_title)
	TextView mTitle;
	@BindView(R.id.play_default)
	ImageView mPlayBackground;
	@BindView(R.id.play_surface)
	SurfaceView mSurfaceView;
	@BindView(R.id.progressbar_views)
	RelativeLayout mProgressBar;
	@BindView(R.id.setting_tips)
	TextView settingTips;
	@BindView(R.id.detection_add_layout)
	RelativeLayout detectionAddLayout;
	@BindView(R.id.activity_detection_edit)
	ImageView detectionEditImg;
	@BindView(R.id.activity_detection_save)
	ImageView detectionSave;
	@BindView(R.id.detection_name_edit_layout)
	RelativeLayout detectionEditLayout;

	@BindView(R.id.drag_polygon_view1)
	DragPolygonView dragPolygonView1;
	@BindView(R.id.drag_polygon_view2)
	DragPolygonView dragPolygonView2;
	@BindView(R.id.drag_polygon_view3)
	DragPolygonView dragPolygonView3;

	@BindView(R.id.detection_cut_view1)
	CutTopView detectionCutView1;
	@BindView(R.id.detection_cut_view2)
	CutTopView detectionCutView2;
	@BindView(R.id.detection_cut_view3)
	CutTopView detectionCutView3;
	@BindView(R.id.rv_detection)
	ListView detectionListView;
	@BindView(R.id.full_save_icon)
	ImageView fullSave;
	@BindView(R.id.full_back_icon)
	ImageView fullBack;
	@BindView(R.id.full_delete_icon)
	ImageView fullDelete;
	@BindView(R.id.detection_all_selected_layout)
	RelativeLayout detectionDeleteLayout;

	@BindView(R.id.detection_selected_all_img)
	ImageView detectionSeletecedAllImg;

	@BindView(R.id.id_detection_name_edit)
	EditText detectionEdit;

	@BindView(R.id.surface_main)
	RelativeLayout surfaceMain;

	/**
	 * One UDP socket per stream: videoSocket and audioSocket are created by their own receive
	 * threads, and heartbeatSocket carries heartbeats to speakPort and receives the device's JSON
	 * reports back.
	 */
	DatagramSocket videoSocket;
	DatagramSocket audioSocket;
	DatagramSocket heartbeatSocket;
	private SurfaceHolder surfaceHolder;
	StateReceiver mStateReceiver;

	Device device;
	String deviceIp, deviceArea, pk;

	InetAddress deviceAddress;
	int videoPort, audioPort, speakPort;

	int screenWidth;
	int maxBufferLength = 16000;

	long firstFrameDelay = 0;
	/**
	 * Set once P2P data arrives and UDP receiving is handed off; while it is true the decode,
	 * heartbeat, report and ping loops keep running even though isStreaming is false, and
	 * heartbeats slow to every 5000 ms.
	 */
	boolean isStreamPending;

	private boolean isPaused, isStarted;
	boolean wasConnected, isMuted;
	/**
	 * Millisecond values: startTime is set in prepareLiveSession and most others are offsets from
	 * it written by StateReceiver for timing logs, while fastStreamStamp is an absolute time used
	 * to measure the delay to the first rendered frame.
	 */
	long startTime = 0, previewTime = 0, wakeupTime = 0, fastStreamTime = 0, fastStreamStamp = 0;
	int receivedPacketCount;
	/**
	 * StateReceiver compares this against the clock; a gap of more than 10 s while device
	 * heartbeats arrive leads to a reconnect stop.
	 */
	long lastHeartbeatTime = 0;
	/**
	 * Running totals reset when the video and audio threads start; the heartbeat derives its speed
	 * field from the growth of videoByteCount and its miss count from videoPacketCount.
	 */
	long videoByteCount;
	int videoPacketCount;
	long audioByteCount;
	int audioPacketCount;

	int[] screenSize = {};
	boolean isPortrait = true;
	int sideMargin = 0;
	StreamParser streamParser;
	boolean hasKeyFrame;
	/**
	 * Guards startStreaming against a second start; StateReceiver clears it before a reconnect
	 * stop so the next wakeup can start again.
	 */
	Boolean connectedFlag = false;
	/**
	 * Cleared by exitLiveView to end the decode loop even while packets are still arriving.
	 */
	boolean isDecoding = true;
	boolean isStreaming;
	/**
	 * Main-thread handler for delayed UI work; the hide-loading broadcast removes every pending
	 * post on it.
	 */
	Handler handler = new Handler();
	boolean isReconnectBlocked;
	long firstVideoTime;
	boolean isVideoRunning;
	boolean isAudioRunning;
	/**
	 * Rewritten by the heartbeat thread on every tick: 5000 while the stream is pending, 1000
	 * otherwise.
	 */
	int heartbeatIntervalMs = 1000;
	private ConcurrentLinkedQueue<byte[]> pendingPackets = new ConcurrentLinkedQueue<byte[]>();
	/**
	 * Video packet count the device reports in its JSON reply; the heartbeat sends its difference
	 * from videoPacketCount as miss_video_count.
	 */
	long remoteVideoPacketCount;
	boolean isHeartbeatActive;
	boolean isRdReceiverRunning;
	boolean isSessionCheckActive;
	boolean isSessionCheckRunning;
	boolean isParsing;
	/**
	 * Set when heartbeats start so they start once per session; stopWork clears it so a later
	 * stream starts a fresh heartbeat thread.
	 */
	boolean isHeartbeatStarted;
	final String rdSessionLogTag = ">>>:RDSession:";

	Thread videoThread;
	Thread audioThread;
	Thread reportThread;
	Thread rdReceiveThread;
	Thread pingThread;
	Thread decodeThread;

	int defaultPort = 12200;

	boolean isClosing;
	AlertDialog removedDialog;

	boolean isSpeakEnabled;
	boolean isAudioReady;

	/**
	 * Video size handed to adjustSurfaceSize on rotation; with these values the surface is fitted
	 * to a 16:9 aspect.
	 */
	int videoWidth = 1280;
	int videoHeight = 720;

	boolean isDecoderRunning;
	MediaCodec videoDecoder;
	private Bitmap coverBitmap = null;
	Surface surface;
	int renderedFrameCount = 0;
	/**
	 * Guards frameQueue between the parser callback, which appends, and the decode thread, which
	 * takes from the head.
	 */
	private ReentrantLock frameLock = new ReentrantLock();
	/**
	 * Milliseconds the last batch of 15 rendered frames took.
	 */
	long decodeInterval;

	/**
	 * FIFO of parsed frames awaiting the decoder; the decode thread shortens its pacing sleep as
	 * this backlog grows.
	 */
	List<VideoFrame> frameQueue = new ArrayList<>();

	AlertDialog watchMaxDialog;
	/**
	 * Set by stopWork and reset by startStreaming; makes a repeated stopWork return early unless
	 * it is STOP_TYPE_BACK.
	 */
	boolean isStopping = false;

	/**
	 * Close reasons for stopWork: SWITCH and RECONNECT skip the finishPreview command, and BACK is
	 * allowed to run even after an earlier stop.
	 */
	private final int STOP_TYPE_EXIT = 0x01;
	private final int STOP_TYPE_BACK = 0x02;
	private final int STOP_TYPE_SWITCH = 0x04;
	private final int STOP_TYPE_RECONNECT = 0x05;
	boolean isSpeakingActive;

	/**
	 * Builds a fresh parser for each stream start. Its callbacks run on whichever thread calls
	 * feed, so they only hand data off: a format description starts the decoder and each video
	 * frame is queued for the decode thread.
	 */
	private void setupParser() {
		streamParser = new StreamParser();
		streamParser.setCallback(new StreamParser.ParserCallback() {
			@Override
			public void onParsedVideoFormatDescription(byte[] sps, byte[] pps) {
				if (sps != null) {
					DebugLog.logInfo(logTag, "sps: " + StreamParser.toHex(sps, sps.length));
				}
				if (pps != null) {
					DebugLog.logInfo(logTag, "pps: " + StreamParser.toHex(pps, pps.length));
				}
				// Each format description creates and starts a new decoder together with its own
				// decode thread.
				initDecoder(sps, pps);
			}

			@Override
			public void onParsedVideoFrame(VideoFrame frame) {
				frameLock.lock();
				// Frames are appended under frameLock so the decode thread's removal from the head
				// never overlaps an append.
				if (frameQueue != null && frame != null) {
					frameQueue.add(frame);
				}
				frameLock.unlock();
			}

			@Override
			public void onParsedAudioFrame(VideoFrame frame) {
				// Audio frames are not played here; the first one of any codec only marks
				// isAudioReady, unless a stop is in progress, and later ones are dropped.
				if (!isAudioReady && !isStopping) {
					int bufferLength = maxBufferLength;
					isAudioReady = true;
				}
			}

			@Override
			public void onParsedAudioFrameForILBC(VideoFrame frame) {
				if (!isAudioReady && !isStopping) {
					isAudioReady = true;
				}
			}

			@Override
			public void onParsedAudioFrameForAmr(VideoFrame frame) {
				if (!isAudioReady && !isStopping) {
					isAudioReady = true;
				}
			}

			@Override
			public void onParsedAudioFrameForPcm(VideoFrame frame) {
				if (!isAudioReady && !isStopping) {
					isAudioReady = true;
				}
			}

			@Override
			public void onParsedJpegFrame(VideoFrame frame) {
				boolean decoding = isDecoding;
			}
		});
	}

	/**
	 * Hides the spinner at once and the cover image 5 ms later, both on the UI thread, because the
	 * decode thread calls this from its own thread when the decoder reports its output format.
	 */
	private void hideCoverOnUi()
	{
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				mProgressBar.setVisibility(View.GONE);
				handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						mPlayBackground.setVisibility(View.GONE);
					}
				}, 5);
			}
		});
	}

	boolean isAudioPlaying;

	/**
	 * Picks the codec from which parameter sets arrived: with a PPS the stream is treated as AVC
	 * and the PPS goes in csd-1, without one it is HEVC; in both the sps array goes in csd-0. The
	 * 720x400 size only seeds the format, and output is rendered to the surface captured in
	 * surfaceCreated.
	 */
	private void initDecoder(byte[] sps, byte[] pps) {
		try {
			MediaFormat mediaFormat;
			if (pps != null) {
				mediaFormat = MediaFormat.createVideoFormat(MediaFormat.MIMETYPE_VIDEO_AVC, 720, 400);
				mediaFormat.setByteBuffer("csd-1", ByteBuffer.wrap(pps));
				videoDecoder = MediaCodec.createDecoderByType(MediaFormat.MIMETYPE_VIDEO_AVC);
			} else {
				mediaFormat = MediaFormat.createVideoFormat(MediaFormat.MIMETYPE_VIDEO_HEVC, 720, 400);
				videoDecoder = MediaCodec.createDecoderByType(MediaFormat.MIMETYPE_VIDEO_HEVC);
			}

			mediaFormat.setByteBuffer("csd-0", ByteBuffer.wrap(sps));

			videoDecoder.configure(mediaFormat, surface, null, 0);
			videoDecoder.start();

			isDecoderRunning = true;
			// The decode thread feeds queued frames into the codec, renders its output and, when
			// its loop ends, stops and releases the codec.
			decodeThread = new Thread() {
				public void run() {
					try {
						// inIndex survives across passes, so an input buffer dequeued while
						// frameQueue was empty is filled on a later pass instead of another buffer
						// being dequeued.
						int inIndex = -1;
						int outIndex = -1;
						long decodeStartTime = 0;
						int frameCount = 0;
						boolean waitDecode = false;
						// Runs while either stream flag is set, isDecoding holds and this activity
						// is still on top of ActivityStack; leaving for any of these reasons goes
						// to the release code below.
						while ((isStreaming || isStreamPending) && ActivityStack.getInstance().getTopActivity() != null && isDecoding && ActivityStack.getInstance().getTopActivity() instanceof LiveViewForTwoDetectionBak1) {

							if (-1 == inIndex) {
								inIndex = videoDecoder.dequeueInputBuffer(10 * 1000L);
							}

							if (inIndex >= 0) {
								// If both stream flags were cleared after the loop test, an empty
								// buffer flagged end of stream is queued so the codec drains and
								// reports EOS.
								if (!isStreaming && !isStreamPending) {
									videoDecoder.queueInputBuffer(inIndex, 0, 0, 0, MediaCodec.BUFFER_FLAG_END_OF_STREAM);

								} else {

									// Only the removal happens under frameLock; the frame is
									// copied into the codec buffer after the lock is released.
									if (0 < frameQueue.size()) {
										frameLock.lock();
										VideoFrame frame = frameQueue.get(0);
										frameQueue.remove(0);
										frameLock.unlock();
										if (frame != null) {
											byte[] data = frame.getData().array();
											ByteBuffer buffer = videoDecoder.getInputBuffer(inIndex);
											buffer.put(data);
											// Queues the whole frame with its own timestamp and
											// flags; resetting inIndex makes the next pass dequeue
											// a new input buffer.
											videoDecoder.queueInputBuffer(inIndex, 0, data.length, frame.timestamp, frame.flags);
											inIndex = -1;
											waitDecode = true;
										}

										try {
											// Paces input by the backlog left after removal: 100
											// ms with at most one frame, 60 ms with 2 to 7, 30 ms
											// with more than 7. For example 9 waiting frames give
											// a 30 ms sleep, at most about 33 frames a second.
											long sleep = 100;
											if (frameQueue.size() > 7) {
												sleep = 30;
											} else if (frameQueue.size() > 1) {
												sleep = 60;

											}
											Thread.sleep(sleep);
										} catch (InterruptedException e) {
											e.printStackTrace();
										}
									}
								}
							}

							// Output is not polled until at least one frame has been queued, so
							// before the first frame the loop only waits on input.
							if (!waitDecode)
								continue;

							MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
							// Waits up to 10 ms for decoded output; every negative result is a
							// status code and the loop goes back for more input.
							outIndex = videoDecoder.dequeueOutputBuffer(info, 10 * 1000L);
							if (outIndex < 0) {
								if (outIndex == MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED) {
									continue;
								} else if (outIndex == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
									// A format change means the decoder has begun producing
									// output, so the placeholder cover and spinner are removed.
									hideCoverOnUi();
									continue;
								} else if (outIndex == MediaCodec.INFO_TRY_AGAIN_LATER) {
									continue;
								} else {

									DebugLog.logInfo(logTag, "mediacodec onError " + outIndex);
									continue;
								}

							}

							// info.flags is compared for equality, so end of stream ends the loop
							// only when no other flag is set alongside it.
							if (MediaCodec.BUFFER_FLAG_END_OF_STREAM == info.flags) {
								break;
							}

							// Empty output buffers are returned to the codec without rendering.
							if (info.size == 0) {
								videoDecoder.releaseOutputBuffer(outIndex, false);
								continue;
							}

							// Passing true renders this buffer onto the configured surface.
							videoDecoder.releaseOutputBuffer(outIndex, true);
							// Runs only after the fast-streaming broadcast has set fastStreamTime;
							// while firstFrameDelay is still 0 it records the time from
							// fastStreamStamp to a rendered frame.
							if (fastStreamTime > 0 && firstFrameDelay == 0) {
								runOnUiThread(new Runnable() {
									@Override
									public void run() {
										long wtw = System.currentTimeMillis() - startTime;
										DebugLog.logInfo(">>>Time view w =", "" + wtw);
										firstFrameDelay = (System.currentTimeMillis() - fastStreamStamp);
									}
								});
							}
							frameCount++;
							renderedFrameCount++;
							// Every 15 rendered frames decodeInterval takes the time since
							// decodeStartTime and the counter restarts; the zero check below then
							// stamps the start of the next batch, so at 30 ms per frame a batch
							// reads about 450 ms.
							if (frameCount >= 15) {
								decodeInterval = System.currentTimeMillis() - decodeStartTime;
								decodeStartTime = 0;
								frameCount = 0;
							}
							if (frameCount == 0) {
								decodeStartTime = System.currentTimeMillis();
							}
						}

						DebugLog.logInfo(logTag, "开始释放videoDecoder");

						// If stop throws IllegalStateException the failing decoder is dropped and
						// a new one of the same type is created, and that new one is what release
						// frees; videoDecoder ends up null either way.
						if (videoDecoder != null) {
							try {
								videoDecoder.stop();
							} catch (IllegalStateException e) {
								videoDecoder = null;
								try {
									if (pps != null)
										videoDecoder = MediaCodec.createDecoderByType(MediaFormat.MIMETYPE_VIDEO_AVC);
									else
										videoDecoder = MediaCodec.createDecoderByType(MediaFormat.MIMETYPE_VIDEO_HEVC);
								} catch (IOException e1) {

								}
							}

							videoDecoder.release();
							videoDecoder = null;
						}

						// Cleared once the codec has been released.
						isDecoderRunning = false;
						DebugLog.logInfo(logTag, "释放videoDecoder了");
					} catch (Exception e) {
					}
				}
			};

			decodeThread.start();

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * The post runs after layout, when mPlayViews has a width. The player is sized to 16:9, so
	 * 1080 px wide gives 1080 * 9 / 16 = 607 px high, and that size becomes the pixel space of the
	 * three rectangle overlays and of every stored area coordinate.
	 */
	private void setupSurface() {
		mPlayViews.post(new Runnable() {
			@Override
			public void run() {
				int width = mPlayViews.getWidth();
				RelativeLayout.LayoutParams p = (RelativeLayout.LayoutParams) mPlayViews.getLayoutParams();
				int height = width * 9 / 16;
				p.height = height;
				viewWidth = width;
				viewHeight = height;

				detectionCutView1.setViewSize(width, height);
				detectionCutView2.setViewSize(viewWidth, viewHeight);
				detectionCutView3.setViewSize(viewWidth, viewHeight);

				mPlayViews.setLayoutParams(p);

				// Areas load only here, after viewWidth and viewHeight are known, because
				// loadDetections multiplies server coordinates by them; loading earlier would
				// scale every point by 0.
				loadDetections();
			}
		});
		surfaceHolder = mSurfaceView.getHolder();
		surfaceHolder.addCallback(new SurfaceHolder.Callback() {
			public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
				Log.v(logTag, "surfaceChanged format=" + format + ", width=" + width + ", height=" + height);
			}

			public void surfaceCreated(SurfaceHolder holder) {
				Log.v(logTag, "surfaceCreated");
				// Kept for initDecoder, which configures the codec to render onto this surface.
				surface = holder.getSurface();
			}

			public void surfaceDestroyed(SurfaceHolder holder) {
				Log.v(logTag, "surfaceDestroyed");

			}
		});
	}

	/**
	 * Shuts the live session down in stages: stream flags are cleared first so each gated loop
	 * exits on its next test, the P2P peer is dropped, and the rest runs on a StopWorkThread1
	 * given the close reason.
	 */
	private void stopWork(int closeType) {
		DebugLog.logInfo(logTag, "stopWork: type=" + closeType);
		// A repeated stop returns here unless it is STOP_TYPE_BACK, which may run after an exit or
		// reconnect stop.
		if (isStopping && closeType != STOP_TYPE_BACK) {
			// already closed
			return;
		}

		// Ends an active talk session on the device before the stream is torn down.
		if (isSpeakingActive) {
			DeviceCommands.sendSpeakFinish(device.getSn());
		}

		isStopping = true;
		// finishPreview is sent only when a stream was running and the stop is neither a switch
		// nor a reconnect.
		if ((isStreaming || isStreamPending) && STOP_TYPE_SWITCH != closeType && STOP_TYPE_RECONNECT != closeType) {
			DeviceCommands.finishPreview(device.getSn());
		}

		// Clearing these ends the receive, decode, heartbeat, report and ping loops; resetting
		// isHeartbeatStarted and isSessionCheckRunning lets a later stream start fresh threads.
		isStreaming = false;
		isStreamPending = false;
		isHeartbeatStarted = false;
		isSessionCheckRunning = false;
		isParsing = false;
		isAudioReady = false;
		P2PSession.getInstance(this).disconnectToPeer(device.getSn());
		// Removing the listener stops p2pReceiveDataCall from feeding the parser of a stopped
		// session.
		P2PSession.getInstance(this).removeListener(this);
		DebugLog.logInfo(">>>p2p", "stopWork: flag=P2PSession.getInstance removeListener");

		StopWorkThread1 stopCameraThread = new StopWorkThread1(this, closeType);
		stopCameraThread.start();
	}

	/**
	 * KCP session for audio, created in startAudio when KCP is on and dropped when the audio loop
	 * ends.
	 */
	KcpSession audioKcp;

	/**
	 * Receives audio on its own socket. In KCP mode, datagrams go through KCP, which hands back
	 * media packets in onData and sends its own output to the same port. Otherwise each datagram
	 * is parsed directly.
	 */
	private void startAudio(final int audioPort) {
		// Set before the thread starts and cleared by the thread when its loop ends.
		isAudioRunning = true;

		if (DoorbellApplication.useKcp) {
			// The KCP session hands reassembled data to onData as media packets and asks for its
			// own protocol packets to be sent through onOutput.
			audioKcp = new KcpSession(device.getSn(), new KcpSession.KcpListener() {
				@Override
				public void onData(String peer, byte[] data, int length) {
					if (data != null && data.length >= 1) {
						if (isStreaming) {
							MediaPacket mediaPacket = MediaPacket.parse(data, pk);
							// Audio reaches the parser only while isParsing is set.
							if (mediaPacket != null && isParsing)
								streamParser.feed(mediaPacket);
						}
					}
				}

				@Override
				public void onOutput(byte[] data, int length) {
					// KCP output goes back to the device's audio port on the same socket, and is
					// dropped once streaming stops.
					if (isStreaming) {
						try {
							DatagramPacket packet = new DatagramPacket(data, data.length, deviceAddress, audioPort);
							audioSocket.send(packet);
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
				}
			});
		}


		audioThread = new Thread() {
			@Override
			public void run() {
				// Created on this thread; its 100 ms receive timeout makes receive throw when
				// idle, so the loop re-checks isStreaming about ten times a second.
				audioSocket = createSocket();
				audioByteCount = 0;
				audioPacketCount = 0;
				byte[] data = new byte[1600];
				while (isStreaming && ActivityStack.getInstance().getTopActivity() != null && ActivityStack.getInstance().getTopActivity() instanceof LiveViewForTwoDetectionBak1) {
					try {
						long a = System.currentTimeMillis();
						// The first pass starts the 2 s sync sender for this socket;
						// p2pReceiveDataCall clears isAudioSyncActive, which ends that sender.
						if (!isAudioSyncActive) {
							startAudioSync(audioPort, audioSocket);
						}
						DatagramPacket packet = new DatagramPacket(data, data.length, deviceAddress, audioPort);
						// Blocks for at most the 100 ms timeout; a timeout lands in the empty
						// catch below and the loop goes round.
						audioSocket.receive(packet);

						int len = packet.getLength();
						byte[] d = packet.getData();
						if (d != null) {
							// The receive buffer is reused by the next receive, so each datagram
							// is copied into an array of its exact length before parsing or KCP
							// input.
							byte[] a1 = new byte[len];
							System.arraycopy(d, 0, a1, 0, len);
							if (DoorbellApplication.useKcp) {
								audioKcp.input(a1, len);
								audioByteCount += len;
								audioPacketCount++;
							} else {
								// Without KCP only datagrams whose first byte is 0x80 are parsed;
								// all others are ignored.
								if (d[0] == (byte) 0x80) {
									MediaPacket mediaPacket = MediaPacket.parse(a1, pk);
									if (mediaPacket != null) {
										audioPacketCount++;
										audioByteCount += len;
										if (isParsing) {
											streamParser.feed(mediaPacket);
										}

									}
								}
							}
						}
					} catch (IOException e) {
					}
				}
				// This thread drops its KCP session and closes its socket itself when its loop
				// ends.
				isAudioRunning = false;
				if (audioKcp != null) {
					audioKcp = null;
				}
				if (audioSocket != null)
					audioSocket.close();
			}
		};
		audioThread.start();
	}

	/**
	 * Set when a sync sender starts; clearing them stops the matching 2 s sync thread.
	 */
	boolean isVideoSyncActive;
	boolean isAudioSyncActive;

	private void startVideo(final int videoPort) {
		// Same structure as startAudio, except that video packets reach the parser without the
		// isParsing check and the first packet of type 100 sets hasKeyFrame.
		isVideoRunning = true;
		if (DoorbellApplication.useKcp) {
			videoKcp = new KcpSession(device.getSn(), new KcpSession.KcpListener() {
				@Override
				public void onData(String peer, byte[] data, int length) {
					if (data != null && data.length >= 1) {
						if (isStreaming) {
							MediaPacket mediaPacket = MediaPacket.parse(data, pk);
							if (mediaPacket != null) {
								if (!hasKeyFrame && mediaPacket.getType() == 100) {
									hasKeyFrame = true;
								}

								streamParser.feed(mediaPacket);
							}
						}
					}
				}

				@Override
				public void onOutput(byte[] data, int length) {
					if (isStreaming) {
						try {
							DatagramPacket packet = new DatagramPacket(data, data.length, deviceAddress, videoPort);
							videoSocket.send(packet);
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
				}
			});
		}
		videoThread = new Thread() {
			public void run() {
				// The video thread also owns session upkeep: on the first start it opens the
				// heartbeat socket and starts heartbeats and the report receiver toward speakPort,
				// and it starts the ping thread when none is running.
				videoSocket = createSocket();
				if (!isHeartbeatStarted) {
					heartbeatSocket = createSocket();
					startHeartbeat(heartbeatSocket, speakPort);
					startRdReceiver(heartbeatSocket, speakPort);
				}
				if (!isSessionCheckRunning) {
					startSessionCheck();
				}
				firstVideoTime = 0;
				// Counters start from zero for each stream, so the first heartbeat's speed and
				// miss figures cover only this stream.
				videoByteCount = 0;
				videoPacketCount = 0;
				byte[] data = new byte[1600];
				while (isStreaming && ActivityStack.getInstance().getTopActivity() != null && ActivityStack.getInstance().getTopActivity() instanceof LiveViewForTwoDetectionBak1) {
					try {
						long a = System.currentTimeMillis();
						if (!isVideoSyncActive) {
							startVideoSync(videoPort, videoSocket);
						}
						// Records when the loop first ran, before any packet has been received.
						if (firstVideoTime == 0) {
							firstVideoTime = System.currentTimeMillis();
						}
						DatagramPacket packet = new DatagramPacket(data, data.length, deviceAddress, videoPort);
						videoSocket.receive(packet);

						int len = packet.getLength();
						byte[] d = packet.getData();
						if (d != null) {
							byte[] a1 = new byte[len];
							System.arraycopy(d, 0, a1, 0, len);
							if (DoorbellApplication.useKcp) {
								videoKcp.input(a1, len);
								videoByteCount += len;
								videoPacketCount++;
							} else if (a1[0] == (byte) 0x80) {
								MediaPacket mediaPacket = MediaPacket.parse(a1, pk);
								if (mediaPacket != null) {
									if (!hasKeyFrame && mediaPacket.getType() == 100) {
										hasKeyFrame = true;
									}
									streamParser.feed(mediaPacket);
									videoByteCount += len;
									videoPacketCount++;
								}
							}
						}
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
				isVideoRunning = false;
				if (videoKcp != null) {
					videoKcp = null;
				}
				if (videoSocket != null)
					videoSocket.close();
			}
		};
		videoThread.start();
	}

	/**
	 * viewWidth and viewHeight are the overlay pixel space set in setupSurface; imageWidth and
	 * imageHeight are a list thumbnail's measured size and stay 0 until the first row is laid out.
	 */
	int viewWidth, viewHeight, imageWidth, imageHeight;
	/**
	 * Areas in overlay pixels, re-sorted by id in refreshDetectionList; addDetection refuses to
	 * add a fourth.
	 */
	List<Detection> detectionList = new ArrayList<>();
	/**
	 * Names typed in the list, keyed by area id rather than row position, so a name follows its
	 * area when rows shift.
	 */
	private HashMap<Integer, String> detectionNames = new HashMap<>();
	/**
	 * Slot currently opened for drawing or editing, 1 to 3.
	 */
	private int selectedDetectionId = 1;
	/**
	 * Last rectangle read from a cut view when an area is created in rectangle mode.
	 */
	private float[] lastCutArr = {};
	int screenWidthPx = 0;
	int screenHeightPx = 0;

	/**
	 * Orders areas by ascending id for Collections.sort.
	 */
	private static int compareById(Detection p1, Detection p2) {
		if (p1.getId() >= p2.getId()) {
			return 1;
		} else {
			return -1;
		}
	}

	/**
	 * Rows whose swipe menu is open; opening or touching a row that is not in this list closes the
	 * ones that are.
	 */
	private ArrayList<SwipeView> swipeViews = new ArrayList<>();

	private boolean hasSwipeViews() {
		return swipeViews.size() > 0;
	}

	@Override
	public void onSwipeClosed(SwipeView swipeView) {
		// Called when a row finishes closing, so the list only keeps open rows.
		swipeViews.remove(swipeView);
	}

	@Override
	public void onSwipeOpened(SwipeView swipeView) {
		// A newly opened row closes every other tracked row before it is tracked itself.
		if (!swipeViews.contains(swipeView)) {
			closeSwipeViews();
			swipeViews.add(swipeView);
		}
	}

	@Override
	public void onSwipeTouch(SwipeView swipeView) {
		if (!swipeViews.contains(swipeView)) {
			closeSwipeViews();
		}
	}

	private void closeSwipeViews() {
		for (SwipeView item : swipeViews) {
			item.close();
		}
	}

	/**
	 * Any scroll state change closes open swipe menus so a half-open row does not scroll away; the
	 * list is sorted by id before the adapter is attached.
	 */
	private void setupDetectionList() {
		detectionListView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView absListView, int i) {
				if (hasSwipeViews()) {
					closeSwipeViews();
				}
			}

			@Override
			public void onScroll(AbsListView absListView, int i, int i1, int i2) {

			}
		});
		Collections.sort(detectionList, (p1, p2) -> compareById(p1, p2));
		detectionAdapter = new DetectionAdapter(this);
		detectionListView.setAdapter(detectionAdapter);
	}

	/**
	 * Shows a loading dialog, then fetches the saved monitor_range array and rebuilds the overlays
	 * and detectionList; any parse error only dismisses the dialog, keeping whatever was added
	 * before it.
	 */
	private void loadDetections() {
		ProgressDialogs.show(this, R.string.loading);
		setupDetectionList();
		// All handling of the reply is posted to the UI thread because it touches views.
		ServerApi.Companion.getInstance().fetchUrlForDevice(this, ApiUrls.getDetectionAreaUrl, device.getSn(), (code, response) -> {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					try {
						JSONObject obj = (JSONObject) response;
						// Only a reply with a code other than -1, resultCode 0 and a content
						// object is used; anything else falls through to notifying the adapter and
						// dismissing the dialog.
						if (code != -1 && obj.getInt("resultCode") == 0 && obj.has("content")) {
							JSONObject content = (JSONObject) obj.get("content");
							if (content != null && content.has("monitor_range")) {
								JSONArray monitorRange = content.getJSONArray("monitor_range");
								if (monitorRange != null) {
									for (int i = 0; i < monitorRange.length(); i++) {
										JSONObject monitor = (JSONObject) monitorRange.get(i);
										if (monitor == null) {
											continue;
										}
										// Each entry needs an id; a missing one throws, and the
										// outer catch dismisses the dialog without reading later
										// entries.
										int id = Integer.valueOf(monitor.get("id").toString());
										String name = "";
										if (monitor.has("name")) {
											name = monitor.get("name").toString();
										}
										float x1 = 0.0f, y1 = 0.0f, x2 = 0.0f, y2 = 0.0f, x3 = 0.0f, y3 = 0.0f, x4 = 0.0f, y4 = 0.0f, x5 = 0.0f, y5 = 0.0f, x6 = 0.0f, y6 = 0.0f, x7 = 0.0f, y7 = 0.0f, x8 = 0.0f, y8 = 0.0f;
										// Polygon entries hold normalized points: each x and y is
										// multiplied by the overlay size, so x 0.5 on a 1080 px
										// wide view becomes 540 px. Only the first eight points
										// are used, and any not sent stay at 0.
										if (isPolygonMode) {
											if (monitor.has("points")) {
												JSONArray points = monitor.getJSONArray("points");
												if (points != null && points.length() > 0) {
													for (int p = 0; p < points.length(); p++) {
														JSONObject pointObj = (JSONObject) points.get(p);
														if (pointObj != null) {
															float x = Float.valueOf(pointObj.get("x").toString());
															float y = Float.valueOf(pointObj.get("y").toString());
															if (p == 0) {
																x1 = x * viewWidth;
																y1 = y * viewHeight;
															} else if (p == 1) {
																x2 = x * viewWidth;
																y2 = y * viewHeight;
															} else if (p == 2) {
																x3 = x * viewWidth;
																y3 = y * viewHeight;
															} else if (p == 3) {
																x4 = x * viewWidth;
																y4 = y * viewHeight;
															} else if (p == 4) {
																x5 = x * viewWidth;
																y5 = y * viewHeight;
															} else if (p == 5) {
																x6 = x * viewWidth;
																y6 = y * viewHeight;
															} else if (p == 6) {
																x7 = x * viewWidth;
																y7 = y * viewHeight;
															} else if (p == 7) {
																x8 = x * viewWidth;
																y8 = y * viewHeight;
															}
														}
													}

													// The area joins detectionList before its overlay is
													// set, so an area with an id outside 1 to 3 appears
													// in the list without any overlay.
													Detection detection = new Detection();
													detection.setId(id);
													detection.setPolygon(true);
													detection.setName(name);
													detection.setX1(x1);
													detection.setY1(y1);
													detection.setX2(x2);
													detection.setY2(y2);
													detection.setX3(x3);
													detection.setY3(y3);
													detection.setX4(x4);
													detection.setY4(y4);
													detection.setX5(x5);
													detection.setY5(y5);
													detection.setX6(x6);
													detection.setY6(y6);
													detection.setX7(x7);
													detection.setY7(y7);
													detection.setX8(x8);
													detection.setY8(y8);
													detectionList.add(detection);

													DragPolygonView.Polygon polygon;
													try {
														polygon = new DragPolygonView.Polygon();
														polygon.setPoints(new PointF(x1, y1), new PointF(x2, y2), new PointF(x3, y3), new PointF(x4, y4), new PointF(x5, y5), new PointF(x6, y6), new PointF(x7, y7), new PointF(x8, y8));
													} catch (Exception e) {
														// A polygon that cannot be built dismisses the
														// dialog and returns, so later entries are not
														// loaded and the adapter is not notified.
														ProgressDialogs.dismiss();
														return;
													}

													// Each id owns one overlay; loading replaces its
													// polygon and turns drawing off until the area is
													// picked for editing.
													if (id == 1) {
														dragPolygonView1.setAllowDrawDetection(false);
														dragPolygonView1.clearPolygons();
														dragPolygonView1.addPolygon(polygon);
														dragPolygonView1.setVisibility(View.VISIBLE);
													} else if (id == 2) {
														dragPolygonView2.setAllowDrawDetection(false);
														dragPolygonView2.clearPolygons();
														dragPolygonView2.addPolygon(polygon);
														dragPolygonView2.setVisibility(View.VISIBLE);
													} else if (id == 3) {
														dragPolygonView3.setAllowDrawDetection(false);
														dragPolygonView3.clearPolygons();
														dragPolygonView3.addPolygon(polygon);
														dragPolygonView3.setVisibility(View.VISIBLE);
													}
												} else {
													// An entry with an empty points array is not added
													// to the list; only that slot's rectangle view is
													// hidden.
													if (id == 1) {
														detectionCutView1.setVisibility(View.GONE);
													} else if (id == 2) {
														detectionCutView2.setVisibility(View.GONE);
													} else if (id == 3) {
														detectionCutView3.setVisibility(View.GONE);
													}
												}
											}
										} else {
											// Rectangle entries are in a 640x360 reference grid.
											x1 = Float.valueOf(monitor.get("x1").toString());
											y1 = Float.valueOf(monitor.get("y1").toString());
											x2 = Float.valueOf(monitor.get("x2").toString());
											y2 = Float.valueOf(monitor.get("y2").toString());
											// An all-zero rectangle marks an empty slot: its
											// overlay is hidden and it is not added to
											// detectionList.
											if (!(x1 > 0 || y1 > 0 || x2 > 0 || y2 > 0)) {
												int finalId = id;
												mPlayBackground.post(new Runnable() {
													@Override
													public void run() {
														if (finalId == 1) {
															detectionCutView1.setVisibility(View.GONE);
														} else if (finalId == 2) {
															detectionCutView2.setVisibility(View.GONE);
														} else if (finalId == 3) {
															detectionCutView3.setVisibility(View.GONE);
														}
													}
												});
												continue;
											}

											// Scales from the 640x360 grid to overlay pixels: on a
											// 1080x607 view, x1 = 320 becomes 320 * 1080 / 640 =
											// 540 and y1 = 180 becomes 180 * 607 / 360 = 303.5.
											x1 = x1 * viewWidth / 640;
											y1 = y1 * viewHeight / 360F;
											x2 = x2 * viewWidth / 640;
											y2 = y2 * viewHeight / 360F;

											Detection detection = new Detection();
											detection.setId(id);
											detection.setName(name);
											detection.setX1(x1);
											detection.setY1(y1);
											detection.setX2(x2);
											detection.setY2(y2);
											detectionList.add(detection);

											float finalX = x1;
											float finalY = y1;
											float finalX2 = x2;
											float finalY2 = y2;
											// The rectangle is set at once, but showing it is
											// posted behind pending work on mPlayBackground.
											if (id == 1) {
												detectionCutView1.setCutArr(finalX, finalY, finalX2, finalY2);
												mPlayBackground.post(new Runnable() {
													@Override
													public void run() {
														detectionCutView1.setVisibility(View.VISIBLE);
													}
												});

											} else if (id == 2) {
												detectionCutView2.setCutArr(finalX, finalY, finalX2, finalY2);
												mPlayBackground.post(new Runnable() {
													@Override
													public void run() {
														detectionCutView2.setVisibility(View.VISIBLE);
													}
												});

											} else if (id == 3) {
												detectionCutView3.setCutArr(finalX, finalY, finalX2, finalY2);
												mPlayBackground.post(new Runnable() {
													@Override
													public void run() {
														detectionCutView3.setVisibility(View.VISIBLE);
													}
												});
											}
										}
									}
								}
							}
						}

						// Rows redraw once with every area parsed from the reply.
						detectionAdapter.notifyDataSetChanged();
						ProgressDialogs.dismiss();
					} catch (Exception e) {
						ProgressDialogs.dismiss();
					}
				}
			});
		});
	}

	/**
	 * Same ascending-id order as compareById; used by refreshDetectionList.
	 */
	private static int compareByIdOrder(Detection p1, Detection p2) {
		if (p1.getId() >= p2.getId()) {
			return 1;
		} else {
			return -1;
		}
	}

	DetectionAdapter detectionAdapter;

	/**
	 * List adapter over detectionList: each row draws its area at thumbnail scale over the cached
	 * cover image, carries an editable name, and routes clicks to handleItemClick.
	 */
	class DetectionAdapter extends BaseAdapter {
		private Context context;
		private boolean isEnabled = true;

		public DetectionAdapter(Context context) {
			super();
			this.context = context;
		}

		@Override
		public int getCount() {
			return detectionList.size();
		}

		@Override
		public Object getItem(int position) {
			return detectionList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return detectionList.size();
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			final DetectionViewHolder holder;
			// Rows are reused: a newly inflated row gets a holder stored in its tag, and a reused
			// row gets that holder back.
			if (convertView == null) {
				convertView = View.inflate(context, R.layout.item_detection_txt, null);
				holder = new DetectionViewHolder(convertView);
				convertView.setTag(holder);
			} else {
				holder = (DetectionViewHolder) convertView.getTag();
			}

			// Thumbnail coordinates need a measured image size; until it is known a row only posts
			// a measurement of its rect view and rebinds the whole list, so the first pass shows
			// empty rows.
			if (imageWidth != 0 && imageHeight != 0) {
				// Guards against a position beyond a list that changed after the count was taken.
				if (position >= detectionList.size()) {
					return convertView;
				}

				Detection detection = detectionList.get(position);

				String name = detection.getName();
				if (name != null) {
					holder.nameText.setText(name);
				} else {
					holder.nameText.setText("");
					name = "";
				}

				// The id tag lets the shared watcher below store edits under the area currently
				// shown, since views are reused across positions.
				holder.nameEdit.setTag(Integer.valueOf(detection.getId()));
				holder.nameEdit.clearFocus();
				// A name typed earlier for this area takes precedence over the detection's own
				// name and is written back into it; names are kept by id, so they stay with their
				// areas when rows move.
				if (detectionNames.get(detection.getId()) != null) {
					holder.nameEdit.setText(detectionNames.get(detection.getId()));
					detectionList.get(position).setName(detectionNames.get(detection.getId()));
					holder.nameEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
						@Override
						public void onFocusChange(View view, boolean hasFocus) {
							if (hasFocus) {
								holder.nameEdit.setSelection(detectionNames.get(detection.getId()).length());
							}
						}
					});
				} else {
					holder.nameEdit.setText(name);
					detectionNames.put(detection.getId(), name);
				}

				// A new watcher is attached on every bind; each stores the text under the id found
				// in the field's tag at the moment of the change, not the id bound here.
				TextWatcher watcher = new TextWatcher() {

					@Override
					public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

					}

					@Override
					public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

					}

					@Override
					public void afterTextChanged(Editable editable) {
						int pos = (int) holder.nameEdit.getTag();
						detectionNames.put(pos, editable.toString());
					}
				};
				holder.nameEdit.removeTextChangedListener(watcher);
				holder.nameEdit.addTextChangedListener(watcher);

				float x1 = detection.getX1();
				float y1 = detection.getY1();
				float x2 = detection.getX2();
				float y2 = detection.getY2();

				// Polygons are drawn on the row's own DragPolygonView, colored per id like the
				// overlays on the video, without vertex handles.
				if (detection.isPolygon()) {
					float x3 = detection.getX3();
					float y3 = detection.getY3();

					float x4 = detection.getX4();
					float y4 = detection.getY4();

					float x5 = detection.getX5();
					float y5 = detection.getY5();

					float x6 = detection.getX6();
					float y6 = detection.getY6();

					float x7 = detection.getX7();
					float y7 = detection.getY7();

					float x8 = detection.getX8();
					float y8 = detection.getY8();

					holder.polygonView.setDrawCircle(false);
					int id = detection.getId();
					if (id == 1) {
						holder.polygonView.setLineNormalColor(getResources().getColor(R.color.qy_stroke_1_color));
						holder.polygonView.setFillNormalColor(getResources().getColor(R.color.qy_bg_1_color));

						holder.polygonView.setLineSelectedColor(getResources().getColor(R.color.qy_bg_1_color));
						holder.polygonView.setLinePressedColor(getResources().getColor(R.color.qy_bg_1_color));
					} else if (id == 2) {
						holder.polygonView.setLineNormalColor(getResources().getColor(R.color.qy_stroke_2_color));
						holder.polygonView.setFillNormalColor(getResources().getColor(R.color.qy_bg_2_color));

						holder.polygonView.setLineSelectedColor(getResources().getColor(R.color.qy_bg_2_color));
						holder.polygonView.setLinePressedColor(getResources().getColor(R.color.qy_bg_2_color));
					} else if (id == 3) {
						holder.polygonView.setLineNormalColor(getResources().getColor(R.color.qy_stroke_3_color));
						holder.polygonView.setFillNormalColor(getResources().getColor(R.color.qy_bg_3_color));

						holder.polygonView.setLineSelectedColor(getResources().getColor(R.color.qy_bg_3_color));
						holder.polygonView.setLinePressedColor(getResources().getColor(R.color.qy_bg_3_color));

					}

					DragPolygonView.Polygon polygon = new DragPolygonView.Polygon();
					// Each vertex is scaled from overlay pixels to the thumbnail through
					// scaleToImagePoint.
					polygon.setPoints(scaleToImagePoint(x1, y1), scaleToImagePoint(x2, y2), scaleToImagePoint(x3, y3), scaleToImagePoint(x4, y4), scaleToImagePoint(x5, y5), scaleToImagePoint(x6, y6), scaleToImagePoint(x7, y7), scaleToImagePoint(x8, y8));

					holder.polygonView.clearPolygons();
					holder.polygonView.addPolygon(polygon);
					holder.rectView.setVisibility(View.GONE);
					holder.polygonImage.setVisibility(View.VISIBLE);
					holder.polygonView.setVisibility(View.VISIBLE);

					// The cover loaded by loadLiveHomeCover is the row background; without it the
					// default image is used.
					if (liveHomeBitmap != null) {
						holder.polygonImage.setImageBitmap(liveHomeBitmap);
					} else {
						holder.polygonImage.setImageResource(R.mipmap.view_default);
					}
				} else {
					holder.rectView.setVisibility(View.VISIBLE);
					holder.polygonImage.setVisibility(View.GONE);
					holder.polygonView.setVisibility(View.GONE);

					// Rectangles are scaled the same way and drawn by MyDrawRectView together with
					// the area id.
					float[] arr = scaleToImageRect(x1, y1, x2, y2);
					float x11 = arr[0];
					float y11 = arr[1];
					float x22 = arr[2];
					float y22 = arr[3];

					holder.rectView.drawRect(x11, y11, x22, y22, detection.getId());
					if (liveHomeBitmap != null) {
						holder.rectView.setImageBitmap(liveHomeBitmap);
					} else {
						holder.rectView.setImageResource(R.mipmap.view_default);
					}
				}

				holder.nameEdit.setBackgroundColor(Color.TRANSPARENT);
				holder.nameEdit.setVisibility(View.VISIBLE);
				// In edit mode each row shows a check icon reflecting isChecked; otherwise the
				// selected area's row is highlighted and its name field takes focus with the
				// cursor at the end.
				if (isEditMode) {
					holder.selectedIcon.setVisibility(View.VISIBLE);
					if (detection.isChecked()) {
						holder.selectedIcon.setImageResource(R.mipmap.detection_selected_img);
					} else {
						holder.selectedIcon.setImageResource(R.mipmap.detection_unselect_img);
					}
				} else {
					holder.selectedIcon.setVisibility(View.GONE);
					if (detection.isSelected()) {
						holder.layoutMain.setBackground(getResources().getDrawable(R.drawable.item_detection_selected_color));
						holder.nameEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
							@Override
							public void onFocusChange(View view, boolean hasFocus) {
								if (hasFocus) {
									if (detectionNames.get(detection.getId()) != null) {
										holder.nameEdit.setSelection(detectionNames.get(detection.getId()).length());
									}
								}
							}
						});
						holder.nameEdit.setFocusable(true);
						holder.nameEdit.setFocusableInTouchMode(true);
						holder.nameEdit.requestFocus();

					} else {
						holder.layoutMain.setBackground(getResources().getDrawable(R.drawable.item_his_round_white));
						holder.nameEdit.setVisibility(View.VISIBLE);
						holder.nameText.setVisibility(View.VISIBLE);
						// Rows that are not selected cannot take focus, so only the selected
						// area's name can be typed into.
						holder.nameEdit.setFocusable(false);
					}
				}

				// The plain name label is hidden in every case, leaving the edit field as the
				// visible name.
				holder.nameText.setVisibility(View.GONE);

				// The row and its name field start the same click handling.
				Detection finalDetection = detection;
				holder.layoutMain.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						handleItemClick(finalDetection);
					}
				});
				holder.nameEdit.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						handleItemClick(finalDetection);
					}
				});
			} else {
				// Measures after layout; notifyDataSetChanged then rebinds every row with the real
				// thumbnail size.
				holder.rectView.post(new Runnable() {
					@Override
					public void run() {
						imageWidth = holder.rectView.getWidth();
						imageHeight = holder.rectView.getHeight();
						notifyDataSetChanged();
					}
				});
			}
			return convertView;
		}

		/**
		 * Non-owners only get a toast. In edit mode a click toggles the row's check mark and
		 * updates the select-all icon; otherwise it opens that area's overlay for drawing and
		 * marks it as the one selected row.
		 */
		private void handleItemClick(Detection detection) {
			if (hasSwipeViews()) {
				closeSwipeViews();
			}
			if (!device.isOwner()) {
				ToastUtils.showToast(LiveViewForTwoDetectionBak1.this, R.string.param_no_transfer, Toast.LENGTH_SHORT);
				return;
			}
			if (isEditMode) {
				if (detection.isChecked()) {
					detection.setChecked(false);
				} else {
					detection.setChecked(true);
				}
				updateSelectAllIcon();
			} else {
				startEditDetection(detection.getId());
				// Uses the field that startEditDetection has just set, so these two calls must
				// stay in this order.
				selectDetectionById(selectedDetectionId);
			}
			refreshDetectionList();
		}


		/**
		 * Holds a row's views, looked up once per inflated row; the ListView adapter only uses its
		 * view fields.
		 */
		class DetectionViewHolder extends RecyclerView.ViewHolder {
			private RelativeLayout layoutMain;

			private MyDrawRectView rectView;
			private TextView nameText;
			private EditText nameEdit;
			private ImageView editIcon;
			private ImageView selectedIcon;
			private ImageView polygonImage;
			private DragPolygonView polygonView;

			public DetectionViewHolder(View itemView) {
				super(itemView);
				setIsRecyclable(false);
				layoutMain = itemView.findViewById(R.id.detection_ll_main);
				rectView = itemView.findViewById(R.id.detection_img);
				nameText = itemView.findViewById(R.id.detection_txt);
				nameEdit = itemView.findViewById(R.id.detection_edit);
				editIcon = itemView.findViewById(R.id.detection_edit_img);
				selectedIcon = itemView.findViewById(R.id.detection_selected_img);
				polygonImage = itemView.findViewById(R.id.polygon_img);
				polygonView = itemView.findViewById(R.id.drag_polygon_view);
			}
		}
	}

	/**
	 * Repeats the sync request every 2 s with from = 2 on the audio socket while isAudioSyncActive
	 * and isStreaming hold; any send error ends the thread.
	 */
	public void startAudioSync(int port, DatagramSocket socket) {
		isAudioSyncActive = true;
		new Thread() {
			@Override
			public void run() {
				try {
					while (isAudioSyncActive && isStreaming) {
						sendSync(port, socket, 2);
						Thread.sleep(2000);
					}
				} catch (InterruptedException | IOException | JSONException e) {
					e.printStackTrace();
				}
			}
		}.start();
	}

	/**
	 * Same as startAudioSync, with from = 1 on the video socket.
	 */
	public void startVideoSync(int port, DatagramSocket socket) {
		isVideoSyncActive = true;
		new Thread() {
			@Override
			public void run() {
				try {
					while (isVideoSyncActive && isStreaming) {
						sendSync(port, socket, 1);
						Thread.sleep(2000);
					}
				} catch (InterruptedException | IOException | JSONException e) {
					e.printStackTrace();
				}
			}
		}.start();
	}

	/**
	 * The sync request carries the app uuid, the device serial and a key hashed from the app key,
	 * uuid and "sync". kcp_enable is added only in KCP mode, matching the KCP path the receive
	 * threads use there.
	 */
	private void sendSync(int port, DatagramSocket socket, int from) throws IOException, JSONException {
		// from is 1 when sent by the video sync thread and 2 when sent by the audio one; the JSON
		// is wrapped by SendData before going out as one datagram.
		JSONObject syncJson = new JSONObject();
		syncJson.put("cmd", "sync");
		syncJson.put("udid", DoorbellApplication.getUuid());
		syncJson.put("peer", device.getSn());
		syncJson.put("type", "udp");
		if (DoorbellApplication.useKcp) {
			syncJson.put("kcp_enable", 1);
		}
		// The key is the hash prefixed with the character 0.
		syncJson.put("k", "0" + AppUtils.hashString(DoorbellApplication.appKey + DoorbellApplication.getUuid() + "sync"));
		syncJson.put("from", from);
		byte[] out = syncJson.toString().getBytes();
		byte[] so = new SendData(out).encode(SendData.DataType.NO_PRE, 0);
		DatagramPacket packet = new DatagramPacket(so, so.length, deviceAddress, port);
		DebugLog.logInfo(logTag, "发送的数据sync=" + syncJson.toString());
		socket.send(packet);
	}

	/**
	 * Exactly the area with the given id ends up selected; with no match none is.
	 */
	private void selectDetectionById(int selectedDetectionId) {
		if (detectionList != null && detectionList.size() > 0) {
			for (Detection detection : detectionList) {
				if (detection.getId() == selectedDetectionId) {
					detection.setSelected(true);
				} else {
					detection.setSelected(false);
				}
			}
		}
	}

	private void startSessionCheck() {
		isSessionCheckActive = true;
		isSessionCheckRunning = true;
		pingThread = new Thread() {
			@Override
			public void run() {
				int elapsed = 0;
				while ((isStreaming || isStreamPending) && ActivityStack.getInstance().getTopActivity() != null && ActivityStack.getInstance().getTopActivity() instanceof LiveViewForTwoDetectionBak1) {
					try {
						Thread.sleep(500);
						elapsed += 500;
						// ping the device every 10 seconds
						if (elapsed >= 10000) {
							elapsed = 0;
							if (isStreaming || isStreamPending) {
								// Re-checks the stream flags, which may have been cleared during
								// the last sleep; the login username comes from preferences and is
								// empty if none was stored.
								DeviceCommands.ping(PreferenceUtils.getString(LiveViewForTwoDetectionBak1.this, "login_username", ""), device.getSn());
							}
						}
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
				isSessionCheckActive = false;
			}
		};
		pingThread.start();
	}

	/**
	 * Builds the rdsession-heartbeat JSON. speed is the byte growth since the caller's baseline
	 * divided by 1024 and then 5, so 512000 new bytes give 100. packet_loss is the parser's first
	 * stat over its second, so 3 and 300 give 0.01, or 0 when the second is 0.
	 */
	private void sendHeartbeat(long videoByteCount2, long receivePacket, long missPacket, long a, long fd, DatagramSocket socket, int port) throws JSONException, IOException {
		JSONObject hbjson = new JSONObject();
		hbjson.put("cmd", "rdsession-heartbeat");
		hbjson.put("udid", DoorbellApplication.getUuid());
		hbjson.put("peer", device.getSn());
		hbjson.put("type", "udp");
		int[] arr = {0, 0};
		if (streamParser != null) {
			arr = streamParser.getStats();
			// Resetting after reading makes each heartbeat report only what the parser saw since
			// the previous one.
			streamParser.reset();
		}
		float p = 0f;
		if (arr[1] != 0)
			p = (float) arr[0] / (float) arr[1];

		// net_mode is 1 while UDP streaming is active and 2 otherwise, which includes the P2P
		// pending state.
		if (isStreaming) {
			hbjson.put("net_mode", 1);
		} else {
			hbjson.put("net_mode", 2);
		}
		hbjson.put("speed", (videoByteCount - videoByteCount2) / 1024 / 5);
		hbjson.put("packet_loss", p);
		hbjson.put("receive_video_count", receivePacket);
		hbjson.put("miss_video_count", missPacket);
		hbjson.put("parser_video_count", a);
		hbjson.put("surface_video_count", fd);
		byte[] out = hbjson.toString().getBytes();
		SendData ssdf = new SendData(out);
		byte[] so = ssdf.encode(SendData.DataType.NO_PRE, 0);
		DatagramPacket packet = new DatagramPacket(so, so.length, deviceAddress, port);
		socket.send(packet);
	}

	/**
	 * Checks every 100 ms and sends a heartbeat every 1000 ms, or every 5000 ms while the stream
	 * is pending. timeout starts at 4500, so the first heartbeat leaves after about 100 ms
	 * normally and about 500 ms when pending.
	 */
	private void startHeartbeat(DatagramSocket socket, int port) {
		isHeartbeatActive = true;
		isHeartbeatStarted = true;
		reportThread = new Thread() {
			@Override
			public void run() {
				// Baseline for the speed field; it moves up only after a successful send, so a
				// failed send's bytes are counted in the next report.
				long videoByteCount2 = videoByteCount;
				int timeout = 4500;
				while ((isStreaming || isStreamPending) && ActivityStack.getInstance().getTopActivity() != null && ActivityStack.getInstance().getTopActivity() instanceof LiveViewForTwoDetectionBak1) {
					try {
						Thread.sleep(100);
						timeout += 100;
						if (isStreamPending) {
							heartbeatIntervalMs = 5000;
						} else {
							heartbeatIntervalMs = 1000;
						}
						if (timeout >= heartbeatIntervalMs) {
							// miss is the device's reported packet count minus the packets
							// received here; the rendered frame count fills both the parser and
							// surface fields.
							long miss = remoteVideoPacketCount - videoPacketCount;
							int a = renderedFrameCount;
							try {
								sendHeartbeat(videoByteCount2, videoPacketCount, miss, a, a, socket, port);
								videoByteCount2 = videoByteCount;
							} catch (IOException | JSONException e) {
							}
							// The interval restarts even when the send failed.
							timeout = 0;
						}
					} catch (InterruptedException e) {
					}
				}
				isHeartbeatActive = false;
			}
		};
		reportThread.start();
	}

	/**
	 * Binds an ephemeral local port with a 100 ms receive timeout so receive loops can re-check
	 * their flags; returns null if the socket cannot be created.
	 */
	public DatagramSocket createSocket() {
		DatagramSocket s1 = null;
		try {
			s1 = new DatagramSocket();
			s1.setSoTimeout(100);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return s1;
	}

	/**
	 * Reads the device's JSON report from the heartbeat socket about once a second: ten 100 ms
	 * sleeps, then one receive that waits at most the 100 ms timeout.
	 */
	private void startRdReceiver(DatagramSocket socket, int port) {
		rdReceiveThread = new Thread() {
			@Override
			public void run() {
				byte[] data = new byte[1600];
				int timeout = 0;
				while ((isStreaming || isStreamPending) && ActivityStack.getInstance().getTopActivity() != null && ActivityStack.getInstance().getTopActivity() instanceof LiveViewForTwoDetectionBak1) {
					try {
						Thread.sleep(100);
						timeout += 100;
						if (timeout >= 1000) {
							timeout = 0;
							DatagramPacket packet = new DatagramPacket(data, data.length, deviceAddress, port);
							socket.receive(packet);

							byte[] d = packet.getData();
							byte[] b = new byte[1];
							b[0] = d[0];
							String a = new String(b);
							// Only datagrams whose first byte is { are parsed as JSON.
							if (a.equals("{")) {
								JSONObject peerInfo = new JSONObject(new String(d));
								DebugLog.logInfo(logTag, ">>>>数据 RDSession 收到的=" + peerInfo.toString());
								// Only the remote video packet count is kept, for the heartbeat's
								// miss figure; the other fields are read and discarded, and a
								// missing one throws JSONException into the catch below.
								remoteVideoPacketCount = peerInfo.getLong("video_packets");
								long videoDataSpeed = peerInfo.getInt("video_data_speed");
								long videoData = peerInfo.getLong("video_data");
								long audioPackets = peerInfo.getLong("audio_packets");
								long audioDataSpeed = peerInfo.getInt("audio_data_speed");
								long audioData = peerInfo.getLong("audio_data");
								if (peerInfo.has("could_storge_disable")) {
									int cloudStorageDisable = peerInfo.getInt("could_storge_disable");
								}
							}
							timeout = 0;
						}
					} catch (InterruptedException | UnknownHostException e) {
						DebugLog.logException(e);
					} catch (IOException e) {
						DebugLog.logException(e);
					} catch (JSONException e) {
						DebugLog.logException(e);
					}
					isRdReceiverRunning = false;
				}
			}
		};
		isRdReceiverRunning = true;
		rdReceiveThread.start();
	}

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTransparentStatusBar();
		setContentView(R.layout.activity_live_view_for_detection);
		ButterKnife.bind(this);
		Intent intent = getIntent();
		if (intent.hasExtra("DEVICE_EXTRA")) {
			device = intent.getParcelableExtra("DEVICE_EXTRA");
		}
		initScreenSize();
		setupSurface();
		mStateReceiver = new StateReceiver();
		registerStateReceiver();
		// Without a device extra the page finishes; onDestroy then skips stopWork because device
		// is null.
		if (device == null) {
			finish();
			return;
		}
		if (device.getCurrentFirmwareVer() != null && device.getCurrentFirmwareVer().trim().equals("2.0.3")) {
			isPolygonMode = true;
		} else {
			isPolygonMode = true;
		}
		// Cover loading and orientation setup both read device, so they come after the null check.
		loadLiveHomeCover();
		prepareLiveSession();
		screenWidth = ScreenUtils.getScreenSize(this)[0];

		// Non-owners see a tip; their edit, add and delete clicks are turned away with a toast.
		if (!device.isOwner()) {
			settingTips.setVisibility(View.VISIBLE);
		}
		mProgressBar.setVisibility(View.GONE);
		setupDetectionViews();
	}

	/**
	 * All six overlays start hidden and loadDetections shows the slots that have saved shapes. In
	 * polygon mode each slot gets its colors, the same default octagon in overlay pixels and a
	 * touch-up hook that copies the edited shape into detectionList; rectangle mode sets colors
	 * and the same hook.
	 */
	private void setupDetectionViews() {
		detectionCutView1.setVisibility(View.GONE);
		detectionCutView2.setVisibility(View.GONE);
		detectionCutView3.setVisibility(View.GONE);
		dragPolygonView1.setVisibility(View.GONE);
		dragPolygonView2.setVisibility(View.GONE);
		dragPolygonView3.setVisibility(View.GONE);
		if (isPolygonMode) {
			dragPolygonView1.setLineNormalColor(getResources().getColor(R.color.qy_stroke_1_color));
			dragPolygonView1.setFillNormalColor(getResources().getColor(R.color.qy_bg_1_color));

			dragPolygonView1.setLineSelectedColor(getResources().getColor(R.color.qy_bg_1_color));
			dragPolygonView1.setLinePressedColor(getResources().getColor(R.color.qy_bg_1_color));

			dragPolygonView2.setLineNormalColor(getResources().getColor(R.color.qy_stroke_2_color));
			dragPolygonView2.setFillNormalColor(getResources().getColor(R.color.qy_bg_2_color));
			dragPolygonView2.setLineSelectedColor(getResources().getColor(R.color.qy_bg_2_color));
			dragPolygonView2.setLinePressedColor(getResources().getColor(R.color.qy_bg_2_color));

			dragPolygonView3.setLineNormalColor(getResources().getColor(R.color.qy_stroke_3_color));
			dragPolygonView3.setFillNormalColor(getResources().getColor(R.color.qy_bg_3_color));
			dragPolygonView3.setLineSelectedColor(getResources().getColor(R.color.qy_bg_3_color));
			dragPolygonView3.setLinePressedColor(getResources().getColor(R.color.qy_bg_3_color));

			DragPolygonView.Polygon polygon1 = new DragPolygonView.Polygon();
			DragPolygonView.Polygon polygon2 = new DragPolygonView.Polygon();
			DragPolygonView.Polygon polygon3 = new DragPolygonView.Polygon();

			// Default eight vertices in overlay pixels, used until a saved or drawn shape replaces
			// them; they are not scaled to the view size.
			float x1 = 730;
			float y1 = 390;

			float x2 = 650;
			float y2 = 500;

			float x3 = 450;
			float y3 = 500;

			float x4 = 327;
			float y4 = 375;

			float x5 = 336;
			float y5 = 230;

			float x6 = 450;
			float y6 = 110;

			float x7 = 630;
			float y7 = 110;

			float x8 = 750;
			float y8 = 230;

			polygon1.setPoints(new PointF(x1, y1), new PointF(x2, y2), new PointF(x3, y3), new PointF(x4, y4), new PointF(x5, y5), new PointF(x6, y6), new PointF(x7, y7), new PointF(x8, y8));

			polygon2.setPoints(new PointF(x1, y1), new PointF(x2, y2), new PointF(x3, y3), new PointF(x4, y4), new PointF(x5, y5), new PointF(x6, y6), new PointF(x7, y7), new PointF(x8, y8));

			polygon3.setPoints(new PointF(x1, y1), new PointF(x2, y2), new PointF(x3, y3), new PointF(x4, y4), new PointF(x5, y5), new PointF(x6, y6), new PointF(x7, y7), new PointF(x8, y8));

			dragPolygonView1.addPolygon(polygon1);
			dragPolygonView2.addPolygon(polygon2);
			dragPolygonView3.addPolygon(polygon3);


			// On finger lift the dragged shape is copied into its area so the list thumbnail
			// follows.
			dragPolygonView1.setOnTouchUp(new CutTopView.TouchUpListener() {
				@Override
				public void onTouchUp() {
					syncCutToDetection(1);
				}
			});

			dragPolygonView2.setOnTouchUp(new CutTopView.TouchUpListener() {
				@Override
				public void onTouchUp() {
					syncCutToDetection(2);
				}
			});

			dragPolygonView3.setOnTouchUp(new CutTopView.TouchUpListener() {
				@Override
				public void onTouchUp() {
					syncCutToDetection(3);
				}
			});

		} else {
			detectionCutView1.setColorValues(1);
			detectionCutView2.setColorValues(2);
			detectionCutView3.setColorValues(3);
			detectionCutView1.setAllowDrawDetection(false);
			detectionCutView2.setAllowDrawDetection(false);
			detectionCutView3.setAllowDrawDetection(false);

			detectionCutView1.setOnTouchUp(new CutTopView.TouchUpListener() {
				@Override
				public void onTouchUp() {
					syncCutToDetection(1);
				}
			});

			detectionCutView2.setOnTouchUp(new CutTopView.TouchUpListener() {
				@Override
				public void onTouchUp() {
					syncCutToDetection(2);
				}
			});

			detectionCutView3.setOnTouchUp(new CutTopView.TouchUpListener() {
				@Override
				public void onTouchUp() {
					syncCutToDetection(3);
				}
			});
		}
	}

	/**
	 * Copies the edited overlay shape into the area with this id and rebuilds the polygon overlays
	 * of every other area from their stored points, undoing stray drags there; the list is then
	 * re-sorted and redrawn.
	 */
	private void syncCutToDetection(int id) {
		if (detectionList != null && detectionList.size() > 0) {
			for (Detection old : detectionList) {
				if (old != null) {
					int oldId = old.getId();

					if (oldId == id) {
						if (!isPolygonMode) {
							float[] f = {0, 0, 0, 0};
							if (id == 1) {
								f = detectionCutView1.getCutArr();
							} else if (id == 2) {
								f = detectionCutView2.getCutArr();
							} else if (id == 3) {
								f = detectionCutView3.getCutArr();
							}
							old.setX1(f[0]);
							old.setY1(f[1]);
							old.setX2(f[2]);
							old.setY2(f[3]);
						} else {
							// A polygon is taken only with exactly eight points; otherwise the
							// area keeps its previous coordinates.
							PointF[] f = new PointF[0];
							if (id == 1) {
								List<DragPolygonView.Polygon> polygonList = dragPolygonView1.getPolygons();
								if (polygonList != null && polygonList.size() > 0) {
									f = polygonList.get(0).getPoints();
								}
							} else if (id == 2) {
								List<DragPolygonView.Polygon> polygonList = dragPolygonView2.getPolygons();
								if (polygonList != null && polygonList.size() > 0) {
									f = polygonList.get(0).getPoints();
								}
							} else if (id == 3) {
								List<DragPolygonView.Polygon> polygonList = dragPolygonView3.getPolygons();
								if (polygonList != null && polygonList.size() > 0) {
									f = polygonList.get(0).getPoints();
								}
							}
							if (f != null && f.length == 8) {
								float x1 = f[0].x;
								float y1 = f[0].y;

								float x2 = f[1].x;
								float y2 = f[1].y;

								float x3 = f[2].x;
								float y3 = f[2].y;

								float x4 = f[3].x;
								float y4 = f[3].y;

								float x5 = f[4].x;
								float y5 = f[4].y;

								float x6 = f[5].x;
								float y6 = f[5].y;

								float x7 = f[6].x;
								float y7 = f[6].y;

								float x8 = f[7].x;
								float y8 = f[7].y;

								old.setX1(x1);
								old.setY1(y1);
								old.setX2(x2);
								old.setY2(y2);
								old.setX3(x3);
								old.setY3(y3);
								old.setX4(x4);
								old.setY4(y4);
								old.setX5(x5);
								old.setY5(y5);
								old.setX6(x6);
								old.setY6(y6);
								old.setX7(x7);
								old.setY7(y7);
								old.setX8(x8);
								old.setY8(y8);
							}
						}
					} else {
						// This branch runs in both modes, so in rectangle mode the polygon views
						// of the other areas are rebuilt from their stored coordinates too.
						float x1 = old.getX1();
						float y1 = old.getY1();
						float x2 = old.getX2();
						float y2 = old.getY2();
						float x3 = old.getX3();
						float y3 = old.getY3();
						float x4 = old.getX4();
						float y4 = old.getY4();
						float x5 = old.getX5();
						float y5 = old.getY5();
						float x6 = old.getX6();
						float y6 = old.getY6();
						float x7 = old.getX7();
						float y7 = old.getY7();
						float x8 = old.getX8();
						float y8 = old.getY8();

						DragPolygonView.Polygon polygon = new DragPolygonView.Polygon();
						polygon.setPoints(new PointF(x1, y1), new PointF(x2, y2), new PointF(x3, y3), new PointF(x4, y4), new PointF(x5, y5), new PointF(x6, y6), new PointF(x7, y7), new PointF(x8, y8));

						if (oldId == 1) {
							dragPolygonView1.clearPolygons();
							dragPolygonView1.addPolygon(polygon);
						} else if (oldId == 2) {
							dragPolygonView2.clearPolygons();
							dragPolygonView2.addPolygon(polygon);
						} else if (oldId == 3) {
							dragPolygonView3.clearPolygons();
							dragPolygonView3.addPolygon(polygon);
						}
					}

				}
			}
		}
		refreshDetectionList();
	}

	/**
	 * Overlay pixels to thumbnail pixels: with a 1080 px view and a 300 px thumbnail, x 540
	 * becomes 540 * 300 / 1080 = 150.
	 */
	private PointF scaleToImagePoint(float x, float y) {
		PointF p = new PointF();
		x = x * imageWidth / viewWidth;
		y = y * imageHeight / viewHeight;
		p.x = x;
		p.y = y;
		return p;
	}

	/**
	 * Same scaling for both corners of a rectangle, returned as x1, y1, x2, y2.
	 */
	private float[] scaleToImageRect(float x1, float y1, float x2, float y2) {
		float[] f = new float[4];
		x1 = x1 * imageWidth / viewWidth;
		y1 = y1 * imageHeight / viewHeight;
		x2 = x2 * imageWidth / viewWidth;
		y2 = y2 * imageHeight / viewHeight;
		f[0] = x1;
		f[1] = y1;
		f[2] = x2;
		f[3] = y2;
		return f;
	}

	/**
	 * Overlay pixels to the 640x360 grid: on a 1080x607 view, (540, 303.5) becomes (320, 180).
	 */
	private PointF scaleToReferencePoint(float x, float y) {
		PointF p = new PointF();
		x = x * 640 / viewWidth;
		y = y * 360 / viewHeight;
		p.x = x;
		p.y = y;
		return p;
	}

	/**
	 * Rectangle form of the same mapping, returned as x1, y1, x2, y2.
	 */
	private float[] scaleToReferenceRect(float x1, float y1, float x2, float y2) {
		float[] f = new float[4];
		x1 = x1 * 640 / viewWidth;
		y1 = y1 * 360 / viewHeight;

		x2 = x2 * 640 / viewWidth;
		y2 = y2 * 360 / viewHeight;
		f[0] = x1;
		f[1] = y1;
		f[2] = x2;
		f[3] = y2;
		return f;
	}

	/**
	 * Sets the title and uses this device's cached preview image as both the player placeholder
	 * and the list row background. The file begins with the ASCII tag LiveHome, so decoding starts
	 * after those 8 bytes.
	 */
	private void loadLiveHomeCover()
	{
		mTitle.setText(device.getName());
		String coverPath = AppUtils.getCachePath(this) + ApiUrls.liveViewCoverPath + device.getSn() + ".livehome";
		File coverFile = new File(coverPath);
		if (coverFile.exists()) {
			byte[] bytesCover = AppUtils.readFileBytes(coverPath);
			String tag = "LiveHome";
			final byte[] startTag = tag.getBytes();
			try {
				Bitmap bt = BitmapFactory.decodeByteArray(bytesCover, startTag.length, bytesCover.length - startTag.length);
				// A file that does not decode leaves the placeholder unchanged and liveHomeBitmap
				// null.
				if (bt != null) {
					liveHomeBitmap = bt;
					mPlayBackground.setImageBitmap(liveHomeBitmap);
				}
			} catch (Exception e) {

			}
		} else {
			mPlayBackground.setImageResource(R.mipmap.view_default);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	/**
	 * The spinner is hidden whenever the page leaves the screen.
	 */
	@Override
	protected void onStop() {
		super.onStop();
		mProgressBar.setVisibility(View.GONE);
	}

	@Override
	protected void onDestroy() {
		// Leaving the page always ends the session here as an exit stop, whichever path called
		// finish.
		super.onDestroy();
		// onCreate registers the receiver before its device check, so it is always registered here.
		unregisterReceiver(mStateReceiver);
		// device is null only when onCreate returned early.
		if (device != null) {
			stopWork(STOP_TYPE_EXIT);
		}
	}

	/**
	 * Handles media from the P2P session; pk from the wakeup broadcast is needed to parse it. The
	 * first packet while UDP streaming is active switches to pending mode: UDP loops and sync
	 * senders stop, and one heartbeat with net_mode 2 goes out at once on a new socket.
	 */
	@Override
	public void p2pReceiveDataCall(final String peer, byte[] d, int len) throws IOException, JSONException {
		if (d == null || pk == null)
			return;
		final MediaPacket a = MediaPacket.parse(d, pk);
		if (a == null)
			return;

		if (!hasKeyFrame && a.getType() == 100) {
			hasKeyFrame = true;
		}

		// receivedPacketCount counts only these four packet types.
		if (a.getType() == 0x60 || a.getType() == 0x5f || a.getType() == 0x64 || a.getType() == 0x69) {
			receivedPacketCount++;
		}

		if (isStreaming) {
			isStreamPending = true;
			isStreaming = false;
			isVideoSyncActive = false;
			isAudioSyncActive = false;
			heartbeatSocket = createSocket();
			sendHeartbeat(videoByteCount, videoPacketCount, remoteVideoPacketCount - videoPacketCount, renderedFrameCount, renderedFrameCount, heartbeatSocket, speakPort);
		}

		// Starts heartbeats and the report receiver if the UDP path has not; isHeartbeatStarted
		// keeps this to once per session.
		if (!isHeartbeatStarted) {
			isHeartbeatStarted = true;
			heartbeatSocket = createSocket();
			startHeartbeat(heartbeatSocket, speakPort);
			if (!isRdReceiverRunning) {
				startRdReceiver(heartbeatSocket, speakPort);
			}
		}

		// Byte and packet counters are split by type so the heartbeat's speed and miss figures
		// cover video only.
		if (a.getType() == 0x60 || a.getType() == 0x64 || a.getType() == 0x69) {
			videoByteCount += d.length;
			videoPacketCount++;
		} else if (a.getType() == 0x61 || a.getType() == 0x65 || a.getType() == 0x67) {
			audioByteCount += d.length;
			audioPacketCount++;
		} else if (a.getType() == 0x5f) {
			if (a.getPayload() != null) {
				a.getPayload().size();
			}
		}

		if (streamParser != null) {
			streamParser.feed(a);
		}

		// isStreaming stays false from here on, so in P2P mode isStreamPending alone keeps the
		// decode, heartbeat and ping loops alive.
		isStreaming = false;
	}

	@Override
	public void p2pConnected(String peer, boolean connected) {

	}

	/**
	 * Runs DeviceCommands.unsubscribe for this device when executed.
	 */
	class UnsubscribeTask implements Runnable {
		@Override
		public void run() {
			DeviceCommands.unsubscribe(device.getSn());
		}
	}

	UnsubscribeTask unsubscribeTask = new UnsubscribeTask();
	Bitmap liveHomeBitmap;

	/**
	 * Starts one stream per connectedFlag cycle; repeated wakeup broadcasts are ignored until a
	 * reconnect clears the flag. The parser is built before the receive threads start because they
	 * feed it.
	 */
	private void startStreaming() {
		if (connectedFlag)
			return;
		isDecoding = true;
		connectedFlag = true;
		isStreaming = true;
		isStopping = false;
		isAudioReady = false;
		try {
			// Resolves the device IP once; the receive, sync and heartbeat code all send to
			// deviceAddress.
			deviceAddress = InetAddress.getByName(deviceIp);
			setupParser();
			startVideo(videoPort);
			startAudio(audioPort);
		} catch (UnknownHostException e) {
			e.printStackTrace();
		}
	}

	boolean isPortrait1;
	boolean isEditing;
	boolean isEditMode;

	/**
	 * Re-sorts by id before each redraw, since additions and rebuilt lists may leave areas out of
	 * order.
	 */
	void refreshDetectionList() {
		Collections.sort(detectionList, (p1, p2) -> compareByIdOrder(p1, p2));
		detectionAdapter.notifyDataSetChanged();
	}

	/**
	 * Enters check-to-delete mode; owners only, and not while the device status is 0, which shows
	 * the offline toast.
	 */
	@OnClick(R.id.activity_detection_edit)
	void goEditDetection() {
		if (!device.isOwner()) {
			ToastUtils.showToast(this, R.string.param_no_transfer, Toast.LENGTH_SHORT);
			return;
		}

		if (device.getStatus() == 0) {
			ToastUtils.showToast(this, R.string.device_offline, Toast.LENGTH_SHORT);
			return;
		}
		enterEditMode();


		refreshDetectionList();
	}

	/**
	 * Same owner and status checks, then asks before deleting the checked areas.
	 */
	@OnClick(R.id.detection_delete_all_img)
	void deleteMoreDetection() {
		if (!device.isOwner()) {
			ToastUtils.showToast(this, R.string.param_no_transfer, Toast.LENGTH_SHORT);
			return;
		}

		if (device.getStatus() == 0) {
			ToastUtils.showToast(this, R.string.device_offline, Toast.LENGTH_SHORT);
			return;
		}
		showDeleteConfirm();
	}

	/**
	 * Flips the requested orientation between portrait and landscape.
	 */
	@OnClick(R.id.full_back_icon)
	void backScreen() {
		if (getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		} else {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		}
	}

	/**
	 * In check-to-delete mode saving only drops invalid areas and leaves the mode without
	 * uploading; otherwise it asks before uploading.
	 */
	@OnClick(R.id.activity_detection_save)
	void goSaveDetection() {
		if (!device.isOwner()) {
			ToastUtils.showToast(this, R.string.param_no_transfer, Toast.LENGTH_SHORT);
			return;
		}

		if (device.getStatus() == 0) {
			ToastUtils.showToast(this, R.string.device_offline, Toast.LENGTH_SHORT);
			return;
		}

		if (isEditMode) {
			filterValidDetections();
			exitEditMode();
			clearDetectionSelection();
			refreshDetectionList();
		} else {
			showSaveConfirm();
		}
	}

	@OnClick(R.id.detection_selected_all_img)
	void goSelectView() {
		toggleSelectAll();
	}

	/**
	 * Clears both check marks and selection on every area and resets the select-all icon.
	 */
	private void clearDetectionSelection() {
		if (detectionList != null && detectionList.size() > 0) {
			for (Detection detection : detectionList) {
				if (detection.isChecked()) {
					detection.setChecked(false);
				}

				if (detection.isSelected()) {
					detection.setSelected(false);
				}
			}
		}

		detectionSeletecedAllImg.setImageResource(R.mipmap.detection_unselect_img);
	}

	/**
	 * Asks before uploading; the positive slot holds Cancel and the negative slot OK.
	 */
	void showSaveConfirm() {
		final AlertDialog dialog = new AlertDialog.Builder(this).create();
		dialog.setTitle(R.string.save_detection_message);
		dialog.setButton(AlertDialog.BUTTON_POSITIVE, getString(R.string.cancel), new OnClickListener() {
			public void onClick(DialogInterface paramAnonymousDialogInterface, int paramAnonymousInt) {
				dialog.dismiss();
			}
		});
		dialog.setButton(AlertDialog.BUTTON_NEGATIVE, getString(R.string.OK), new OnClickListener() {
			public void onClick(DialogInterface paramAnonymousDialogInterface, int paramAnonymousInt) {
				dialog.dismiss();
				ProgressDialogs.show(LiveViewForTwoDetectionBak1.this, R.string.loading);
				// Uploads first: sendMonitorRange reads detectionList and the overlays
				// immediately, before filterValidDetections replaces the list and edit mode ends.
				saveDetections();
				filterValidDetections();
				exitEditMode();
				clearDetectionSelection();
				refreshDetectionList();
			}
		});
		dialog.show();
		dialog.setCanceledOnTouchOutside(false);
	}

	boolean isPolygonMode;

	/**
	 * Check-to-delete mode: an earlier area edit is abandoned, drawing is turned off on all six
	 * overlays and the delete bar replaces the add button.
	 */
	void enterEditMode() {
		isEditMode = true;
		if (isEditing) {
			isEditing = false;
			clearSelectedFlags();
		}
		detectionSave.setVisibility(View.VISIBLE);
		detectionEditImg.setVisibility(View.GONE);
		detectionAddLayout.setVisibility(View.GONE);
		detectionDeleteLayout.setVisibility(View.VISIBLE);
		detectionCutView1.setAllowDrawDetection(false);
		detectionCutView2.setAllowDrawDetection(false);
		detectionCutView3.setAllowDrawDetection(false);
		dragPolygonView1.setAllowDrawDetection(false);
		dragPolygonView2.setAllowDrawDetection(false);
		dragPolygonView3.setAllowDrawDetection(false);
	}

	/**
	 * Shown when leaving during an edit: Cancel leaves the page without uploading, OK uploads and
	 * stays.
	 */
	void showExitConfirm() {
		final AlertDialog dialog = new AlertDialog.Builder(this).create();
		dialog.setTitle(R.string.save_detection_message);
		dialog.setButton(AlertDialog.BUTTON_POSITIVE, getString(R.string.cancel), new OnClickListener() {
			public void onClick(DialogInterface paramAnonymousDialogInterface, int paramAnonymousInt) {
				dialog.dismiss();
				exitLiveView();
			}
		});
		dialog.setButton(AlertDialog.BUTTON_NEGATIVE, getString(R.string.OK), new OnClickListener() {
			public void onClick(DialogInterface paramAnonymousDialogInterface, int paramAnonymousInt) {
				dialog.dismiss();
				ProgressDialogs.show(LiveViewForTwoDetectionBak1.this, R.string.loading);
				saveDetections();
				filterValidDetections();
				exitEditMode();
				clearDetectionSelection();
				refreshDetectionList();
			}
		});
		dialog.show();
		dialog.setCanceledOnTouchOutside(false);
	}

	/**
	 * OK removes the checked areas and uploads the remaining ones.
	 */
	void showDeleteConfirm() {
		final AlertDialog dialog = new AlertDialog.Builder(this).create();
		dialog.setTitle(R.string.delete_message);
		dialog.setButton(AlertDialog.BUTTON_POSITIVE, getString(R.string.cancel), new OnClickListener() {
			public void onClick(DialogInterface paramAnonymousDialogInterface, int paramAnonymousInt) {
				dialog.dismiss();
			}
		});
		dialog.setButton(AlertDialog.BUTTON_NEGATIVE, getString(R.string.OK), new OnClickListener() {
			public void onClick(DialogInterface paramAnonymousDialogInterface, int paramAnonymousInt) {
				dialog.dismiss();
				deleteCheckedDetections();
			}
		});
		dialog.show();
		dialog.setCanceledOnTouchOutside(false);
	}

	/**
	 * Removes the checked areas, hides their overlays and rebuilds detectionNames by id from the
	 * kept areas, so a removed area's name is not given to a new area with its id. The result is
	 * then uploaded.
	 */
	void deleteCheckedDetections() {
		List<Detection> newDetectionList = new ArrayList<>();
		detectionNames = new HashMap<>();
		// With an empty list nothing is removed, uploaded or reset.
		if (detectionList != null && detectionList.size() > 0) {
			for (Detection detection : detectionList) {
				if (!detection.isChecked()) {
					newDetectionList.add(detection);
					detectionNames.put(detection.getId(), detection.getName());
				} else {
					int id = detection.getId();
					if (id == 1) {
						detectionCutView1.setVisibility(View.GONE);
						dragPolygonView1.setVisibility(View.GONE);
					} else if (id == 2) {
						detectionCutView2.setVisibility(View.GONE);
						dragPolygonView2.setVisibility(View.GONE);
					} else if (id == 3) {
						detectionCutView3.setVisibility(View.GONE);
						dragPolygonView3.setVisibility(View.GONE);
					}
				}
			}
			if (newDetectionList.size() > 0) {
				for (Detection detection : newDetectionList) {
					if (detection.isChecked()) {
						detection.setSelected(false);
					}
				}
			}
			detectionList = newDetectionList;
			detectionSeletecedAllImg.setImageResource(R.mipmap.detection_unselect_img);
			exitEditMode();
			refreshDetectionList();
			// The loading dialog is dismissed by the upload's reply handler.
			ProgressDialogs.show(this, R.string.loading);
			sendMonitorRange();
		}
	}

	/**
	 * Rebuilds detectionList with usable areas only. In rectangle mode an area needs one positive
	 * coordinate and its overlay is shown or hidden to match. In polygon mode only the first two
	 * points are tested, and the area is rebuilt from its overlay's eight live points or dropped
	 * if the overlay has a different count.
	 */
	void filterValidDetections() {
		List<Detection> newDetectionList = new ArrayList<>();
		if (detectionList != null && detectionList.size() > 0) {
			for (Detection detection : detectionList) {
				int id = detection.getId();
				String name = detection.getName();
				float x1 = detection.getX1();
				float y1 = detection.getY1();
				float x2 = detection.getX2();
				float y2 = detection.getY2();
				if (!isPolygonMode) {
					if (!(x1 > 0 || y1 > 0 || x2 > 0 || y2 > 0)) {
						if (id == 1) {
							detectionCutView1.setVisibility(View.GONE);
						} else if (id == 2) {
							detectionCutView2.setVisibility(View.GONE);
						} else if (id == 3) {
							detectionCutView3.setVisibility(View.GONE);
						}
						continue;
					} else {
						if (id == 1) {
							detectionCutView1.setVisibility(View.VISIBLE);
						} else if (id == 2) {
							detectionCutView2.setVisibility(View.VISIBLE);
						} else if (id == 3) {
							detectionCutView3.setVisibility(View.VISIBLE);
						}
					}
					newDetectionList.add(detection);
				} else {
					if (x1 > 0 || y1 > 0 || x2 > 0 || y2 > 0) {
						Detection nd = new Detection();
						nd.setId(id);
						nd.setName(name);
						nd.setPolygon(true);
						PointF[] f = new PointF[0];
						if (id == 1) {
							List<DragPolygonView.Polygon> polygonList = dragPolygonView1.getPolygons();
							if (polygonList != null && polygonList.size() > 0) {
								f = polygonList.get(0).getPoints();
							}

							dragPolygonView1.setVisibility(View.VISIBLE);
						} else if (id == 2) {
							List<DragPolygonView.Polygon> polygonList = dragPolygonView2.getPolygons();
							if (polygonList != null && polygonList.size() > 0) {
								f = polygonList.get(0).getPoints();
							}

							dragPolygonView2.setVisibility(View.VISIBLE);
						} else if (id == 3) {
							List<DragPolygonView.Polygon> polygonList = dragPolygonView3.getPolygons();
							if (polygonList != null && polygonList.size() > 0) {
								f = polygonList.get(0).getPoints();
							}

							dragPolygonView3.setVisibility(View.VISIBLE);
						}

						if (f != null && f.length == 8) {
							float x11 = f[0].x;
							float y11 = f[0].y;

							float x22 = f[1].x;
							float y22 = f[1].y;

							float x33 = f[2].x;
							float y33 = f[2].y;

							float x44 = f[3].x;
							float y44 = f[3].y;

							float x55 = f[4].x;
							float y55 = f[4].y;

							float x66 = f[5].x;
							float y66 = f[5].y;

							float x77 = f[6].x;
							float y77 = f[6].y;

							float x88 = f[7].x;
							float y88 = f[7].y;

							nd.setX1(x11);
							nd.setY1(y11);
							nd.setX2(x22);
							nd.setY2(y22);
							nd.setX3(x33);
							nd.setY3(y33);
							nd.setX4(x44);
							nd.setY4(y44);
							nd.setX5(x55);
							nd.setY5(y55);
							nd.setX6(x66);
							nd.setY6(y66);
							nd.setX7(x77);
							nd.setY7(y77);
							nd.setX8(x88);
							nd.setY8(y88);
							newDetectionList.add(nd);
						}

					}
				}
			}
		}
		detectionList = newDetectionList;
	}

	/**
	 * Restores the normal toolbar; isEditing and the selection flags are left to the caller.
	 */
	void exitEditMode() {
		isEditMode = false;
		detectionSave.setVisibility(View.GONE);
		detectionEditImg.setVisibility(View.VISIBLE);
		detectionAddLayout.setVisibility(View.VISIBLE);
		detectionDeleteLayout.setVisibility(View.GONE);
	}

	void saveDetections() {
		sendMonitorRange();
	}

	/**
	 * Owners only, and at most three areas: with three present a toast explains the limit. The new
	 * area's overlay is opened for drawing and the save button is shown.
	 */
	@OnClick(R.id.detection_add_layout)
	void addDetection() {
		if (!device.isOwner()) {
			ToastUtils.showToast(this, R.string.param_no_transfer, Toast.LENGTH_SHORT);
			return;
		}
		if (detectionList != null && detectionList.size() > 2) {
			ToastUtils.showToast(this, R.string.detection_add_max, Toast.LENGTH_SHORT);
			return;
		}
		createDetectionArea();
		exitEditMode();
		detectionSave.setVisibility(View.VISIBLE);
		detectionEditImg.setVisibility(View.GONE);
	}

	/**
	 * Adds an area in the lowest free id slot, 1 to 3, taking its shape from that slot's overlay.
	 * detectionNames is rebuilt by id first so existing names stay with their areas, even when
	 * the new area sorts ahead of them.
	 */
	void createDetectionArea() {
		// Slot flags: each becomes true when an area with that id already exists.
		detectionNames = new HashMap<>();
		boolean d1, d2, d3;
		d1 = false;
		d2 = false;
		d3 = false;
		if (detectionList != null && detectionList.size() > 0) {
			for (Detection detection : detectionList) {
				if (detection.getId() == 1) {
					detectionNames.put(detection.getId(), detection.getName());
					d1 = true;
				} else if (detection.getId() == 2) {
					detectionNames.put(detection.getId(), detection.getName());
					d2 = true;
				} else if (detection.getId() == 3) {
					detectionNames.put(detection.getId(), detection.getName());
					d3 = true;
				} else {
					// Areas with other ids keep an empty name entry.
					detectionNames.put(detection.getId(), "");
				}
			}
		}

		// Rectangle mode shows only the chosen slot's cut view, lets it be drawn on, and starts
		// the new area from whatever rectangle that view already holds.
		if (!isPolygonMode) {
			if (!d1) {
				selectedDetectionId = 1;
				detectionCutView1.setVisibility(View.VISIBLE);
				detectionCutView2.setVisibility(View.GONE);
				detectionCutView3.setVisibility(View.GONE);
				detectionCutView1.setAllowDrawDetection(true);
				detectionCutView2.setAllowDrawDetection(false);
				detectionCutView3.setAllowDrawDetection(false);
				lastCutArr = detectionCutView1.getCutArr();
				if (lastCutArr != null) {
					float x1 = lastCutArr[0];
					float y1 = lastCutArr[1];
					float x2 = lastCutArr[2];
					float y2 = lastCutArr[3];
					Detection detectionFin = new Detection();
					detectionFin.setChecked(false);
					detectionFin.setId(1);
					detectionFin.setX1(x1);
					detectionFin.setY1(y1);
					detectionFin.setX2(x2);
					detectionFin.setY2(y2);
					detectionList.add(detectionFin);
				}
			} else if (!d2) {
				selectedDetectionId = 2;
				detectionCutView1.setVisibility(View.GONE);
				detectionCutView2.setVisibility(View.VISIBLE);
				detectionCutView3.setVisibility(View.GONE);
				detectionCutView1.setAllowDrawDetection(false);
				detectionCutView2.setAllowDrawDetection(true);
				detectionCutView3.setAllowDrawDetection(false);
				lastCutArr = detectionCutView2.getCutArr();
				if (lastCutArr != null) {
					float x1 = lastCutArr[0];
					float y1 = lastCutArr[1];
					float x2 = lastCutArr[2];
					float y2 = lastCutArr[3];
					Detection detectionFin = new Detection();
					detectionFin.setChecked(false);
					detectionFin.setId(2);
					detectionFin.setX1(x1);
					detectionFin.setY1(y1);
					detectionFin.setX2(x2);
					detectionFin.setY2(y2);
					detectionList.add(detectionFin);
				}
			} else {
				// With all three slots taken nothing is added and the list is not refreshed.
				if (d3)
					return;
				selectedDetectionId = 3;
				detectionCutView1.setVisibility(View.GONE);
				detectionCutView2.setVisibility(View.GONE);
				detectionCutView3.setVisibility(View.VISIBLE);
				detectionCutView1.setAllowDrawDetection(false);
				detectionCutView2.setAllowDrawDetection(false);
				detectionCutView3.setAllowDrawDetection(true);
				lastCutArr = detectionCutView3.getCutArr();
				if (lastCutArr != null) {
					float x1 = lastCutArr[0];
					float y1 = lastCutArr[1];
					float x2 = lastCutArr[2];
					float y2 = lastCutArr[3];
					Detection detectionFin = new Detection();
					detectionFin.setChecked(false);
					detectionFin.setId(3);
					detectionFin.setX1(x1);
					detectionFin.setY1(y1);
					detectionFin.setX2(x2);
					detectionFin.setY2(y2);
					detectionList.add(detectionFin);
				}
			}
		} else {
			// Polygon mode does the same with the drag views; the new area takes the slot's
			// current eight points, the default octagon unless a shape was loaded or drawn there
			// earlier.
			PointF[] f = null;
			if (!d1) {
				selectedDetectionId = 1;
				dragPolygonView1.setVisibility(View.VISIBLE);
				dragPolygonView2.setVisibility(View.GONE);
				dragPolygonView3.setVisibility(View.GONE);

				dragPolygonView1.setAllowDrawDetection(true);
				dragPolygonView2.setAllowDrawDetection(false);
				dragPolygonView3.setAllowDrawDetection(false);

				List<DragPolygonView.Polygon> polygonList = dragPolygonView1.getPolygons();
				if (polygonList != null && polygonList.size() > 0) {
					f = polygonList.get(0).getPoints();
				}
			} else if (!d2) {
				selectedDetectionId = 2;
				dragPolygonView1.setVisibility(View.GONE);
				dragPolygonView2.setVisibility(View.VISIBLE);
				dragPolygonView3.setVisibility(View.GONE);

				dragPolygonView1.setAllowDrawDetection(false);
				dragPolygonView2.setAllowDrawDetection(true);
				dragPolygonView3.setAllowDrawDetection(false);

				List<DragPolygonView.Polygon> polygonList = dragPolygonView2.getPolygons();
				if (polygonList != null && polygonList.size() > 0) {
					f = polygonList.get(0).getPoints();
				}
			} else {
				if (d3)
					return;
				selectedDetectionId = 3;
				dragPolygonView1.setVisibility(View.GONE);
				dragPolygonView2.setVisibility(View.GONE);
				dragPolygonView3.setVisibility(View.VISIBLE);

				dragPolygonView1.setAllowDrawDetection(false);
				dragPolygonView2.setAllowDrawDetection(false);
				dragPolygonView3.setAllowDrawDetection(true);

				List<DragPolygonView.Polygon> polygonList = dragPolygonView3.getPolygons();
				if (polygonList != null && polygonList.size() > 0) {
					f = polygonList.get(0).getPoints();
				}
			}

			// With a point count other than eight no area is added, though the slot stays open for
			// drawing.
			if (f != null && f.length == 8) {
				float x1 = f[0].x;
				float y1 = f[0].y;

				float x2 = f[1].x;
				float y2 = f[1].y;

				float x3 = f[2].x;
				float y3 = f[2].y;

				float x4 = f[3].x;
				float y4 = f[3].y;

				float x5 = f[4].x;
				float y5 = f[4].y;

				float x6 = f[5].x;
				float y6 = f[5].y;

				float x7 = f[6].x;
				float y7 = f[6].y;

				float x8 = f[7].x;
				float y8 = f[7].y;


				Detection detectionFin = new Detection();
				detectionFin.setChecked(false);
				detectionFin.setPolygon(true);
				detectionFin.setId(selectedDetectionId);
				detectionFin.setX1(x1);
				detectionFin.setY1(y1);

				detectionFin.setX2(x2);
				detectionFin.setY2(y2);

				detectionFin.setX3(x3);
				detectionFin.setY3(y3);

				detectionFin.setX4(x4);
				detectionFin.setY4(y4);

				detectionFin.setX5(x5);
				detectionFin.setY5(y5);

				detectionFin.setX6(x6);
				detectionFin.setY6(y6);

				detectionFin.setX7(x7);
				detectionFin.setY7(y7);

				detectionFin.setX8(x8);
				detectionFin.setY8(y8);

				detectionList.add(detectionFin);
			}
		}
		refreshDetectionList();
	}

	/**
	 * Uploads all three area slots to the server. On success, it pushes the same array to the
	 * device as monitor_range. Polygon points are read live from the drag views. Rectangles are
	 * read live from the cut views. Any reply dismisses the loading dialog, and a refused one shows
	 * the failure.
	 */
	private void sendMonitorRange() {
		try {
			JSONArray monitorArr = new JSONArray();
			JSONArray uiMonitorArr = new JSONArray();
			// Polygon mode sends normalized points: each vertex is divided by 640 and 360 here and
			// then multiplied by 640 / viewWidth and 360 / viewHeight in scaleToReferencePoint, so
			// the net value is x / viewWidth and y / viewHeight, the form loadDetections
			// multiplies back.
			if (isPolygonMode) {
				for (Detection detection : detectionList) {
					JSONArray pointsArray = new JSONArray();
					if (detection != null) {
						int id = detection.getId();
						String name = detection.getName();
						PointF[] f = null;
						if (id == 1) {
							List<DragPolygonView.Polygon> polygonList = dragPolygonView1.getPolygons();
							if (polygonList != null && polygonList.size() > 0) {
								f = polygonList.get(0).getPoints();
							}
						} else if (id == 2) {
							List<DragPolygonView.Polygon> polygonList = dragPolygonView2.getPolygons();
							if (polygonList != null && polygonList.size() > 0) {
								f = polygonList.get(0).getPoints();
							}
						} else if (id == 3) {
							List<DragPolygonView.Polygon> polygonList = dragPolygonView3.getPolygons();
							if (polygonList != null && polygonList.size() > 0) {
								f = polygonList.get(0).getPoints();
							}
						}

						// An area whose overlay lacks eight points still gets an entry below, with
						// an empty points array.
						if (f != null && f.length == 8) {
							float x1 = f[0].x / 640;
							float y1 = f[0].y / 360;

							float x2 = f[1].x / 640;
							float y2 = f[1].y / 360;

							float x3 = f[2].x / 640;
							float y3 = f[2].y / 360;

							float x4 = f[3].x / 640;
							float y4 = f[3].y / 360;

							float x5 = f[4].x / 640;
							float y5 = f[4].y / 360;

							float x6 = f[5].x / 640;
							float y6 = f[5].y / 360;

							float x7 = f[6].x / 640;
							float y7 = f[6].y / 360;

							float x8 = f[7].x / 640;
							float y8 = f[7].y / 360;

							// A coordinate that is exactly 0 is replaced by one cell of the 640x360
							// grid before the reference scaling, so no vertex is sent as 0.
							if (x1 == 0) {
								x1 = 1 / 640f;
							}

							if (y1 == 0) {
								y1 = 1 / 360f;
							}

							if (x2 == 0) {
								x2 = 1 / 640f;
							}

							if (y2 == 0) {
								y2 = 1 / 360f;
							}

							if (x3 == 0) {
								x3 = 1 / 640f;
							}

							if (y3 == 0) {
								y3 = 1 / 360f;
							}

							if (x4 == 0) {
								x4 = 1 / 640f;
							}

							if (y4 == 0) {
								y4 = 1 / 360f;
							}

							if (x5 == 0) {
								x5 = 1 / 640f;
							}

							if (y5 == 0) {
								y5 = 1 / 360f;
							}

							if (x6 == 0) {
								x6 = 1 / 640f;
							}

							if (y6 == 0) {
								y6 = 1 / 360f;
							}

							if (x7 == 0) {
								x7 = 1 / 640f;
							}

							if (y7 == 0) {
								y7 = 1 / 360f;
							}

							if (x8 == 0) {
								x8 = 1 / 640f;
							}

							if (y8 == 0) {
								y8 = 1 / 360f;
							}

							// Worked example on a 1080x607 view: x 540 becomes 540 / 640 =
							// 0.84375, then 0.84375 * 640 / 1080 = 0.5; a zero x becomes 1/640 and
							// then 1/1080.
							JSONObject obj = new JSONObject();
							PointF ref = scaleToReferencePoint(x1, y1);
							x1 = ref.x;
							y1 = ref.y;
							obj.put("x", x1);
							obj.put("y", y1);
							pointsArray.put(obj);
							obj = new JSONObject();
							ref = scaleToReferencePoint(x2, y2);
							x2 = ref.x;
							y2 = ref.y;
							obj.put("x", x2);
							obj.put("y", y2);
							pointsArray.put(obj);
							obj = new JSONObject();
							ref = scaleToReferencePoint(x3, y3);
							x3 = ref.x;
							y3 = ref.y;
							obj.put("x", x3);
							obj.put("y", y3);
							pointsArray.put(obj);
							obj = new JSONObject();
							ref = scaleToReferencePoint(x4, y4);
							x4 = ref.x;
							y4 = ref.y;
							obj.put("x", x4);
							obj.put("y", y4);
							pointsArray.put(obj);
							obj = new JSONObject();
							ref = scaleToReferencePoint(x5, y5);
							x5 = ref.x;
							y5 = ref.y;
							obj.put("x", x5);
							obj.put("y", y5);
							pointsArray.put(obj);
							obj = new JSONObject();
							ref = scaleToReferencePoint(x6, y6);
							x6 = ref.x;
							y6 = ref.y;
							obj.put("x", x6);
							obj.put("y", y6);
							pointsArray.put(obj);
							obj = new JSONObject();
							ref = scaleToReferencePoint(x7, y7);
							x7 = ref.x;
							y7 = ref.y;
							obj.put("x", x7);
							obj.put("y", y7);
							pointsArray.put(obj);
							obj = new JSONObject();
							ref = scaleToReferencePoint(x8, y8);
							x8 = ref.x;
							y8 = ref.y;
							obj.put("x", x8);
							obj.put("y", y8);
							pointsArray.put(obj);
						}

						JSONObject obj = new JSONObject();
						obj.put("id", id);
						obj.put("name", name);
						obj.put("points", pointsArray);
						uiMonitorArr.put(obj);
					}
				}
			} else {
				// Rectangle mode reads each slot's live rectangle, stores it back into the area in
				// overlay pixels, and sends it in the 640x360 grid truncated to integers, so 540
				// px on a 1080 px view is sent as 320.
				if (detectionList != null && detectionList.size() > 0) {
					for (Detection detection : detectionList) {
						if (detection != null) {
							int id = detection.getId();
							float[] f = {0, 0, 0, 0};
							String name = detection.getName();
							if (id == 1) {
								f = detectionCutView1.getCutArr();
							} else if (id == 2) {
								f = detectionCutView2.getCutArr();
							} else if (id == 3) {
								f = detectionCutView3.getCutArr();
							}
							float[] ref = scaleToReferenceRect(f[0], f[1], f[2], f[3]);
							detection.setX1(f[0]);
							detection.setY1(f[1]);
							detection.setX2(f[2]);
							detection.setY2(f[3]);

							JSONObject obj = new JSONObject();
							float x1 = ref[0];
							float y1 = ref[1];
							float x2 = ref[2];
							float y2 = ref[3];

							// The zero-to-one substitution affects only monitorArr; uiMonitorArr,
							// the array that is uploaded, gets the unadjusted values.
							if (x1 == 0) {
								x1 = 1;
							}
							if (y1 == 0) {
								y1 = 1;
							}
							obj.put("x1", (int) x1);
							obj.put("y1", (int) y1);
							obj.put("x2", (int) x2);
							obj.put("y2", (int) y2);
							monitorArr.put(obj);
							obj = new JSONObject();
							obj.put("id", detection.getId());
							obj.put("name", name);
							obj.put("x1", (int) ref[0]);
							obj.put("y1", (int) ref[1]);
							obj.put("x2", (int) ref[2]);
							obj.put("y2", (int) ref[3]);
							uiMonitorArr.put(obj);
						}
					}
				}
			}

			// Slot flags for the placeholders below.
			boolean d1, d2, d3;
			d1 = false;
			d2 = false;
			d3 = false;
			if (detectionList != null && detectionList.size() > 0) {
				for (Detection detection : detectionList) {
					if (detection.getId() == 1) {
						d1 = true;
					} else if (detection.getId() == 2) {
						d2 = true;
					} else if (detection.getId() == 3) {
						d3 = true;
					}
				}
			}
			// Each of ids 1 to 3 with no area gets an empty entry, so the upload always lists
			// slots 1, 2 and 3.
			if (isPolygonMode) {
				if (!d1) {
					JSONObject obj = new JSONObject();
					JSONArray pointsArray = new JSONArray();
					obj.put("id", 1);
					obj.put("name", "");
					obj.put("points", pointsArray);
					uiMonitorArr.put(obj);
				}

				if (!d2) {
					JSONObject obj = new JSONObject();
					JSONArray pointsArray = new JSONArray();
					obj.put("id", 2);
					obj.put("name", "");
					obj.put("points", pointsArray);
					uiMonitorArr.put(obj);
				}

				if (!d3) {
					JSONObject obj = new JSONObject();
					JSONArray pointsArray = new JSONArray();
					obj.put("id", 3);
					obj.put("name", "");
					obj.put("points", pointsArray);
					uiMonitorArr.put(obj);
				}
			} else {
				if (!d1) {
					JSONObject obj = new JSONObject();
					obj.put("x1", 0);
					obj.put("y1", 0);
					obj.put("x2", 0);
					obj.put("y2", 0);
					monitorArr.put(obj);
					obj = new JSONObject();
					obj.put("id", 1);
					obj.put("name", "");
					obj.put("x1", 0);
					obj.put("y1", 0);
					obj.put("x2", 0);
					obj.put("y2", 0);
					uiMonitorArr.put(obj);
				}

				if (!d2) {
					JSONObject obj = new JSONObject();
					obj.put("x1", 0);
					obj.put("y1", 0);
					obj.put("x2", 0);
					obj.put("y2", 0);
					monitorArr.put(obj);
					obj = new JSONObject();
					obj.put("id", 2);
					obj.put("name", "");
					obj.put("x1", 0);
					obj.put("y1", 0);
					obj.put("x2", 0);
					obj.put("y2", 0);
					uiMonitorArr.put(obj);
				}

				if (!d3) {
					JSONObject obj = new JSONObject();
					obj.put("x1", 0);
					obj.put("y1", 0);
					obj.put("x2", 0);
					obj.put("y2", 0);
					monitorArr.put(obj);
					obj = new JSONObject();
					obj.put("id", 3);
					obj.put("name", "");
					obj.put("x1", 0);
					obj.put("y1", 0);
					obj.put("x2", 0);
					obj.put("y2", 0);
					uiMonitorArr.put(obj);
				}
			}

			String data = uiMonitorArr.toString();

			// The same uiMonitorArr is pushed to the device only after the server accepts it; a
			// refused or failed reply shows save_failed instead.
			ServerApi.Companion.getInstance().setDeviceField(this, ApiUrls.detectionAreaUrl, device.getSn(), "monitor_range", data, (code, response) -> {
				try {
					JSONObject obj = (JSONObject) response;
					if (code != -1 && obj.getInt("resultCode") == 0) {
						DeviceCommands.setObjectProperty(device.getSn(), "monitor_range", uiMonitorArr);
					} else {
						runOnUiThread(() -> ToastUtils.showToast(LiveViewForTwoDetectionBak1.this, R.string.save_failed, Toast.LENGTH_SHORT));
					}
					runOnUiThread(() -> ProgressDialogs.dismiss());
					// Both edit flags are cleared on any reply that parses, accepted or refused,
					// and these writes run on the reply's thread.
					isEditMode = false;
					isEditing = false;
				} catch (Exception e) {
					ProgressDialogs.dismiss();
				}
			});
		} catch (Exception e) {
			ProgressDialogs.dismiss();
		}
	}

	/**
	 * Leaving during an edit first ends edit mode and drops invalid areas, then asks whether to
	 * upload; otherwise back returns from landscape to portrait or exits the page.
	 */
	@OnClick(R.id.btn_left)
	void backOnClick() {
		if (isEditMode || isEditing) {
			isEditMode = false;
			isEditing = false;
			exitEditMode();
			clearDetectionSelection();
			clearSelectedFlags();
			filterValidDetections();
			refreshDetectionList();
			showExitConfirm();
		} else {
			if (getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			} else {
				exitLiveView();
			}
		}
	}

	/**
	 * The system back key skips the edit check: it leaves landscape or exits directly.
	 */
	@Override
	public void onBackPressed() {
		if (getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		} else {
			exitLiveView();
		}
	}

	/**
	 * Shows the all-selected icon when every area is checked; with an empty list the count 0 meets
	 * the size 0, so the icon also shows selected.
	 */
	private void updateSelectAllIcon() {
		int a = 0;
		if (detectionList != null && detectionList.size() > 0) {
			for (Detection detection : detectionList) {
				if (detection.isChecked()) {
					a++;
				}
			}
		}
		if (a >= detectionList.size()) {
			detectionSeletecedAllImg.setImageResource(R.mipmap.detection_selected_img);
		} else {
			detectionSeletecedAllImg.setImageResource(R.mipmap.detection_unselect_img);
		}
	}

	private void clearSelectedFlags() {
		if (detectionList != null && detectionList.size() > 0) {
			for (Detection detection : detectionList) {
				if (detection.isSelected()) {
					detection.setSelected(false);
				}
			}
		}
	}

	/**
	 * isEditing is flipped and used as the select-all state, and every area's check mark is set to
	 * it.
	 */
	private void toggleSelectAll() {
		if (isEditing) {
			isEditing = false;
			detectionSeletecedAllImg.setImageResource(R.mipmap.detection_unselect_img);
		} else {
			isEditing = true;
			detectionSeletecedAllImg.setImageResource(R.mipmap.detection_selected_img);
		}
		if (detectionList != null && detectionList.size() > 0) {
			for (Detection detection : detectionList) {
				detection.setChecked(isEditing);
			}
		}
		refreshDetectionList();
	}

	boolean isMaxDialogShown;
	boolean isClosingByDevice;

	/**
	 * Reacts to app broadcasts about this device; an action is tested against one chain of
	 * branches and then against a second chain.
	 */
	private class StateReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals(DoorbellApplication.actionDeviceStatus)) {
				// Status updates carry a list of devices; only the one with this page's serial is
				// used, and the loop stops there.
				ArrayList<Parcelable> itemsList = intent.getParcelableArrayListExtra("devices");
				String cmd = intent.getStringExtra("cmd");
				if (itemsList != null && itemsList.size() > 0) {
					for (int i = 0; i < itemsList.size(); i++) {
						Device device = (Device) (itemsList.get(i));
						if (device.getSn().equals(LiveViewForTwoDetectionBak1.this.device.getSn())) {
							LiveViewForTwoDetectionBak1.this.device.setStatus(device.getStatus());
							LiveViewForTwoDetectionBak1.this.device.setMode(device.getMode());
							// Once wasConnected is set, a status other than 1 closes the page
							// unless the device's oem passes isZ30Family; isClosingByDevice keeps
							// finish from being called twice.
							if (wasConnected && !isClosingByDevice && device.getStatus() != 1 && !DoorbellApplication.isZ30Family(LiveViewForTwoDetectionBak1.this.device.getOem())) {
								isClosingByDevice = true;
								finish();
							}

							// On a device heartbeat while paused, a gap of more than 10 s since
							// lastHeartbeatTime stops for reconnect at once unless reconnects are
							// blocked; when not paused the same check runs 5 s later on the
							// handler.
							if (device.getStatus() != 0 && "device-heartbeat".equals(cmd)) {
								if (isPaused) {
									long a = System.currentTimeMillis();
									if (a - lastHeartbeatTime > 10 * 1000 && !isReconnectBlocked) {
										// Clearing connectedFlag lets the next wakeup broadcast
										// start a new stream after the reconnect stop.
										connectedFlag = false;
										stopWork(STOP_TYPE_RECONNECT);
										DebugLog.logInfo(">>>:=", "开始重新换新1");
									}
									break;
								}
								handler.postDelayed(new Runnable() {
									@Override
									public void run() {
										long a = System.currentTimeMillis();
										if (a - lastHeartbeatTime > 10 * 1000) {
											connectedFlag = false;
											stopWork(STOP_TYPE_RECONNECT);
											DebugLog.logInfo(">>>:=", "开始重新换新1");
										}
									}
								}, 5000);
							}
							break;
						}
					}
				}
			} else if (DoorbellApplication.actionClosePage.equals(intent.getAction())) {
				finish();
			} else if (DoorbellApplication.actionOwnerChanged.equals(intent.getAction())) {
				device.setOwner(false);
			} else if (DoorbellApplication.actionDeviceRenamed.equals(intent.getAction())) {
				String name = intent.getStringExtra("name");
				device.setName(name);
				mTitle.setText(device.getName());
			}
			// When this page is on top, the loading dialog is dismissed 3 s after any wakeup
			// result.
			if (intent.getAction().equals("ACTION_DEVICE_STATE_WAKEUP")) {
				Activity topActivity = ActivityStack.getInstance().getTopActivity();
				if (topActivity != null && topActivity instanceof LiveViewForTwoDetectionBak1) {
					int err = intent.getIntExtra("err_no", 0);

					handler.postDelayed(new Runnable() {
						@Override
						public void run() {
							ProgressDialogs.dismiss();
						}
					}, 3000);

					// err 0 carries the session parameters for this serial: a missing address or
					// port returns without starting, and a complete set calls startStreaming,
					// which ignores repeats while connectedFlag is set.
					if (err == 0) {
						ToastUtils.dismissHint();

						String udid = intent.getStringExtra("peer");
						if (device.getSn().equals(udid)) {
							deviceIp = intent.getStringExtra("ip");
							deviceArea = intent.getStringExtra("area");
							videoPort = intent.getIntExtra("video_port", 0);
							audioPort = intent.getIntExtra("audio_port", 0);
							speakPort = intent.getIntExtra("speak_port", 0);
							pk = intent.getStringExtra("pk");
							if (TextUtils.isEmpty(deviceIp) || videoPort == 0 || audioPort == 0
									|| speakPort == 0) {
								return;
							}

							wakeupTime = System.currentTimeMillis() - startTime;
							DebugLog.logInfo(">>>Time wakeup back=", "" + wakeupTime);
							startStreaming();
						}
					} else if (err == -3) {
						//设备预览满
						showPreviewMaxDialog();
					} else if (err == -4) {
						// A busy device is reported and the page stops as a BACK stop, which runs
						// even after an earlier stop.
						ToastUtils.showToast(LiveViewForTwoDetectionBak1.this, R.string.device_busy, Toast.LENGTH_LONG);
						stopWork(STOP_TYPE_BACK);
					}
				}
			} else if ("ACTION_DEVICE_HAS_BEEN_DELETED".equals(intent.getAction())) {
				// A removed device gets a dialog when this page is on top; otherwise the page
				// simply finishes.
				String udid = intent.getStringExtra("udid");
				if (device.getSn().equals(udid)) {
					Activity topActivity = ActivityStack.getInstance().getTopActivity();
					if (topActivity != null && topActivity instanceof LiveViewForTwoDetectionBak1) {
						showDeviceRemovedDialog(udid);
					} else {
						finish();
					}
				}
			} else if (intent.getAction().equals("ACTION_DEVICE_STATE_FAST_STREAMING")) {
				// Stamps fastStreamStamp so the decode thread can measure the delay to the first
				// rendered frame.
				String sn = intent.getStringExtra("sn");
				if (device.getSn().equals(sn)) {
					fastStreamTime = System.currentTimeMillis() - startTime;
					DebugLog.logInfo(">>>Time fastStream=", "" + fastStreamTime);
					fastStreamStamp = System.currentTimeMillis();
				}
			} else if (intent.getAction().equals("ACTION_DEVICE_STATE_PREVIEW_START")) {
				// previewTime is written here and only logged.
				String sn = intent.getStringExtra("sn");
				if (device.getSn().equals(sn)) {
					long v = System.currentTimeMillis() - startTime;
					DebugLog.logInfo(">>>Time preview=", "" + v);
					previewTime = System.currentTimeMillis() - startTime;
				}
			} else if (intent.getAction().equals(DoorbellApplication.actionHideLoading)) {
				// Removes every pending handler post, including delayed reconnect checks, the 3 s
				// dialog dismiss, a pending cover hide and the delayed finish from exitLiveView.
				mProgressBar.setVisibility(View.GONE);
				handler.removeCallbacksAndMessages(null);
				ProgressDialogs.dismiss();
			}
		}
	}

	/**
	 * The only way out is the back button, which stops the session as a BACK stop; touching
	 * outside does not dismiss it.
	 */
	private void showPreviewMaxDialog() {
		watchMaxDialog = new AlertDialog.Builder(this).create();
		watchMaxDialog.setMessage(getResources().getString(R.string.preview_watch_max));
		watchMaxDialog.setButton(AlertDialog.BUTTON_POSITIVE, getString(R.string.back), new OnClickListener() {
			public void onClick(DialogInterface paramAnonymousDialogInterface, int paramAnonymousInt) {
				watchMaxDialog.dismiss();
				stopWork(STOP_TYPE_BACK);
				DebugLog.logDebug(">>>p2p", "3304");
			}
		});
		watchMaxDialog.setCanceledOnTouchOutside(false);
		watchMaxDialog.show();
	}

	/**
	 * Stops decoding at once and finishes 220 ms later; the rest of the shutdown happens in
	 * onDestroy through stopWork.
	 */
	private void exitLiveView() {
		isDecoding = false;
		mProgressBar.setVisibility(View.GONE);
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				finish();
			}
		}, 220);
	}

	/**
	 * Opens one slot for drawing: only that slot's overlay, a cut view or drag view by mode, is
	 * shown and editable, and the save button replaces the edit button. An id outside 1 to 3
	 * changes only the flags and buttons.
	 */
	private void startEditDetection(int id) {
		isEditing = true;
		selectedDetectionId = id;
		if (!isPolygonMode) {
			if (id == 1) {
				detectionCutView1.setVisibility(View.VISIBLE);
				detectionCutView2.setVisibility(View.GONE);
				detectionCutView3.setVisibility(View.GONE);
				detectionCutView1.setAllowDrawDetection(true);
				detectionCutView2.setAllowDrawDetection(false);
				detectionCutView3.setAllowDrawDetection(false);
			} else if (id == 2) {
				detectionCutView1.setVisibility(View.GONE);
				detectionCutView2.setVisibility(View.VISIBLE);
				detectionCutView3.setVisibility(View.GONE);
				detectionCutView1.setAllowDrawDetection(false);
				detectionCutView2.setAllowDrawDetection(true);
				detectionCutView3.setAllowDrawDetection(false);
			} else if (id == 3) {
				detectionCutView1.setVisibility(View.GONE);
				detectionCutView2.setVisibility(View.GONE);
				detectionCutView3.setVisibility(View.VISIBLE);
				detectionCutView1.setAllowDrawDetection(false);
				detectionCutView2.setAllowDrawDetection(false);
				detectionCutView3.setAllowDrawDetection(true);
			}
		} else {
			if (id == 1) {
				dragPolygonView1.setVisibility(View.VISIBLE);
				dragPolygonView2.setVisibility(View.GONE);
				dragPolygonView3.setVisibility(View.GONE);


				dragPolygonView1.setAllowDrawDetection(true);
				dragPolygonView2.setAllowDrawDetection(false);
				dragPolygonView3.setAllowDrawDetection(false);
			} else if (id == 2) {
				dragPolygonView1.setVisibility(View.GONE);
				dragPolygonView2.setVisibility(View.VISIBLE);
				dragPolygonView3.setVisibility(View.GONE);


				dragPolygonView1.setAllowDrawDetection(false);
				dragPolygonView2.setAllowDrawDetection(true);
				dragPolygonView3.setAllowDrawDetection(false);
			} else if (id == 3) {
				dragPolygonView1.setVisibility(View.GONE);
				dragPolygonView2.setVisibility(View.GONE);
				dragPolygonView3.setVisibility(View.VISIBLE);


				dragPolygonView1.setAllowDrawDetection(false);
				dragPolygonView2.setAllowDrawDetection(false);
				dragPolygonView3.setAllowDrawDetection(true);
			}
		}

		detectionSave.setVisibility(View.VISIBLE);
		detectionEditImg.setVisibility(View.GONE);
	}

	private void prepareLiveSession()
	{
		// Registers this serial as being watched live and sets startTime, the origin of the timing
		// logs.
		DoorbellApplication.mCurrentLiveDeviceSN.add(device.getSn());
		startTime = System.currentTimeMillis();
		Configuration configuration = getResources().getConfiguration();
		// Only landscape or portrait are applied; an undefined orientation leaves the layout as
		// inflated.
		if (configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
			applyOrientation(configuration);
		} else if (configuration.orientation == Configuration.ORIENTATION_PORTRAIT) {
			applyOrientation(configuration);
		}
	}

	/**
	 * Landscape fills the screen height at 16:9 and centers it: with screenSize {1080, 2340} the
	 * player is 1080 high, 1080 * 16 / 9 = 1920 wide, with a 210 px left margin. Portrait uses the
	 * full width: 1080 wide, 607 high, below the info bar.
	 */
	private void applyOrientation(Configuration configuration) {
		if (configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
			fullBack.setVisibility(View.VISIBLE);
			fullSave.setVisibility(View.VISIBLE);
			fullDelete.setVisibility(View.VISIBLE);
			detectionEditLayout.setVisibility(View.VISIBLE);

			setFullScreen(false);

			isPortrait = false;
			mTitleViews.setVisibility(View.GONE);

			mPlayViews.post(new Runnable() {
				@Override
				public void run() {
					int fullViewHeight = screenSize[0];
					int fullViewWidth = fullViewHeight * 16 / 9;
					int fullViewMargin = (screenSize[1] - fullViewWidth) / 2;
					RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) mPlayViews.getLayoutParams();
					layoutParams.height = fullViewHeight;
					layoutParams.width = fullViewWidth;
					layoutParams.leftMargin = fullViewMargin;
					mPlayViews.setLayoutParams(layoutParams);
				}
			});
		} else {
			ToastUtils.cancelAllToasts(this);

			fullBack.setVisibility(View.GONE);
			fullSave.setVisibility(View.GONE);
			fullDelete.setVisibility(View.GONE);
			detectionEditLayout.setVisibility(View.GONE);

			setFullScreen(true);

			isPortrait = true;
			mTitleViews.setVisibility(View.VISIBLE);

			mPlayViews.post(new Runnable() {
				@Override
				public void run() {
					int width = screenSize[0];
					int height = width * 9 / 16;

					RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) mPlayViews.getLayoutParams();
					layoutParams.height = height;
					layoutParams.width = width;
					layoutParams.leftMargin = 0;
					layoutParams.addRule(RelativeLayout.BELOW, R.id.info_views);
					layoutParams.removeRule(RelativeLayout.CENTER_IN_PARENT);
					mPlayViews.setLayoutParams(layoutParams);
				}
			});
		}
	}

	/**
	 * Stores the screen size app-wide and derives the landscape side margin for the overlay
	 * buttons as (screenSize[1] - screenSize[0] * 16 / 9) / 2, e.g. (2340 - 1920) / 2 = 210; a
	 * result of 0 or less falls back to 20.
	 */
	private void initScreenSize() {
		screenSize = ScreenUtils.getScreenSize(this);
		DoorbellApplication.screenSize = screenSize;

		screenWidthPx = screenSize[0];
		screenHeightPx = screenSize[1];

		Rect rect = new Rect();
		View view = getWindow().getDecorView();
		view.getWindowVisibleDisplayFrame(rect);
		// Height not covered by the visible window frame, added to the back button's left margin.
		final int topViewMargin = screenSize[1] - rect.height();
		int cheightRemain = screenSize[1] - screenSize[0] * 16 / 9;
		sideMargin = cheightRemain / 2;
		if (sideMargin <= 0) {
			sideMargin = 20;
		}

		mPlayViews.post(new Runnable() {
			@Override
			public void run() {
				ViewGroup.MarginLayoutParams leftParams = (ViewGroup.MarginLayoutParams) fullBack.getLayoutParams();
				leftParams.leftMargin = sideMargin + topViewMargin;
				fullBack.setLayoutParams(leftParams);

				ViewGroup.MarginLayoutParams rightParams = (ViewGroup.MarginLayoutParams) fullSave.getLayoutParams();
				rightParams.rightMargin = sideMargin;
				fullSave.setLayoutParams(rightParams);

				RelativeLayout.LayoutParams rightDeleteParams = (RelativeLayout.LayoutParams) fullDelete.getLayoutParams();
				rightDeleteParams.rightMargin = sideMargin;
				fullDelete.setLayoutParams(rightDeleteParams);
			}
		});
	}

	/**
	 * Registered as not exported on both paths, so other apps cannot deliver these actions to it;
	 * the compat call covers versions before TIRAMISU.
	 */
	public void registerStateReceiver() {
		final IntentFilter filter = new IntentFilter();
		filter.addAction(DoorbellApplication.actionDeviceStatus);
		filter.addAction(DoorbellApplication.actionClosePage);
		filter.addAction(DoorbellApplication.actionOwnerChanged);
		filter.addAction(DoorbellApplication.actionDeviceRenamed);
		filter.addAction("ACTION_DEVICE_STATE_WAKEUP");
		filter.addAction("ACTION_DEVICE_HAS_BEEN_DELETED");
		filter.addAction("ACTION_DEVICE_STATE_FAST_STREAMING");
		filter.addAction("ACTION_DEVICE_STATE_PREVIEW_START");
		filter.addAction(DoorbellApplication.actionHideLoading);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			registerReceiver(mStateReceiver, filter, RECEIVER_NOT_EXPORTED);
		} else {
			ContextCompat.registerReceiver(this, mStateReceiver, filter, ContextCompat.RECEIVER_NOT_EXPORTED);
		}
	}

	/**
	 * Re-lays out the player for the new orientation and refits the surface to the video aspect.
	 */
	@Override
	public void onConfigurationChanged(Configuration configuration) {
		super.onConfigurationChanged(configuration);
		applyOrientation(configuration);
		adjustSurfaceSize(videoWidth, videoHeight);
	}

	/**
	 * true gives the windowed portrait look, clearing the fullscreen flag and setting a fixed
	 * system UI mask; false hides the status bar in sticky immersive mode.
	 */
	void setFullScreen(boolean isFullScreen) {
		if (isFullScreen) {
			getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
			getWindow().getDecorView().setSystemUiVisibility(201331968);
			getWindow().setStatusBarColor(Color.TRANSPARENT);
		} else {
			getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_FULLSCREEN);
			getWindow().setStatusBarColor(Color.TRANSPARENT);
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		}
	}

	/**
	 * Clears translucent bars, lets content draw behind the status and navigation bars and makes
	 * the status bar transparent; nothing changes before LOLLIPOP.
	 */
	private void setTransparentStatusBar() {
		Window window = getWindow();
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS | WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
			window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
			window.addFlags(Integer.MIN_VALUE);
			window.setStatusBarColor(Color.TRANSPARENT);
		}
	}

	boolean z30Speak;
	/**
	 * Fits the video aspect inside the window: decor sizes are swapped if they disagree with the
	 * current orientation, then the longer side is cut. A 1080x2340 portrait window with 1280x720
	 * video gives 1080 wide and 1080 / 1.778 = 607 high; the surface buffer itself is fixed at the
	 * video size.
	 */
	private void adjustSurfaceSize(int video_width, int video_height) {
		videoWidth = video_width;
		videoHeight = video_height;
		int mVideoWidth = videoWidth;
		int mVideoHeight = videoHeight;
		// Returns without change when width times height is at most 1, for example when either is
		// 0.
		if (mVideoWidth * mVideoHeight <= 1) return;
		int width = getWindow().getDecorView().getWidth();
		int height = getWindow().getDecorView().getHeight();
		boolean isPortrait = getResources().getConfiguration().orientation == 1;
		if (width > height && isPortrait || width < height && !isPortrait) {
			int i = width;
			width = height;
			height = i;
		}
		float viewRatio = (float) width / (float) height;
		float videoRatio = (float) mVideoWidth / (float) mVideoHeight;
		if (viewRatio < videoRatio) {
			height = (int) ((float) width / videoRatio);
		} else {
			width = (int) ((float) height * videoRatio);
		}

		if (surfaceHolder != null) {
			surfaceHolder.setFixedSize(mVideoWidth, mVideoHeight);
		}
		ViewGroup.LayoutParams lp = mSurfaceView.getLayoutParams();
		lp.width = width;
		lp.height = height;
		mSurfaceView.setLayoutParams(lp);
		mSurfaceView.invalidate();
	}

	boolean mRunning;

	/**
	 * Shows at most one removal dialog at a time. The name is looked up in the app's device list
	 * with indexOf on a Device carrying only the serial, and without a match the title has no
	 * name; OK stops the session as a BACK stop.
	 */
	private void showDeviceRemovedDialog(final String udid) {
		if (removedDialog != null && removedDialog.isShowing()) {
			return;
		}

		removedDialog = new AlertDialog.Builder(this).create();

		String name = "";
		if (DoorbellApplication.deviceList != null && DoorbellApplication.deviceList.size() > 0) {
			Device tempDev = new Device();
			tempDev.setSn(udid);
			int index = DoorbellApplication.deviceList.indexOf(tempDev);
			if (index >= 0) {
				name = DoorbellApplication.deviceList.get(index).getName();
			}
		}

		removedDialog.setTitle(getResources().getString(R.string.dev_manager_remove) + name);
		removedDialog.setButton(AlertDialog.BUTTON_POSITIVE, getString(R.string.OK), new OnClickListener() {
			public void onClick(DialogInterface paramAnonymousDialogInterface, int paramAnonymousInt) {
				removedDialog.dismiss();
				stopWork(STOP_TYPE_BACK);
			}
		});
		removedDialog.setCanceledOnTouchOutside(false);
		removedDialog.show();
	}

	/**
	 * KCP session for video, created in startVideo when KCP is on and dropped when the video loop
	 * ends.
	 */
	KcpSession videoKcp;
}
