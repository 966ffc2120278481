package com.dravivia.garmelix.activity;
import android.os.Handler;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import com.dravivia.garmelix.R;
import com.dravivia.garmelix.adapter.HistoricalMsgAdapter;
import com.dravivia.garmelix.adapter.HistoricalMsgDeviceAdapter;
import com.dravivia.garmelix.bean.DayEvent;
import com.dravivia.garmelix.bean.Device;
import com.dravivia.garmelix.presenter.HistoricalMsgsForMediaplayerPresenter;
import com.dravivia.garmelix.sth.BaseActivity;
import com.dravivia.garmelix.sth.LogUtil;
import com.dravivia.onlinehelp.net.RequestCallBack;
import com.dravivia.onlinehelp.net.RequestManager;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Activity that shows a strip of recent days for the selected device, with a dot under each day
 * that had events, and the play/pause controls. The 7-day and 14-day strips share the first seven
 * day labels and dots.
 */
public class HistoricalVideosForPlayOnline extends BaseActivity implements HistoricalMsgAdapter.OnItemClickCallBack, HistoricalMsgDeviceAdapter.OnDeviceClickCallBack, HistoricalMsgsForMediaplayerPresenter.PresenterCallback {

    @BindView(R.id.day_1)
    TextView mDayTV1;
    @BindView(R.id.day_2)
    TextView mDayTV2;
    @BindView(R.id.day_3)
    TextView mDayTV3;
    @BindView(R.id.day_4)
    TextView mDayTV4;
    @BindView(R.id.day_5)
    TextView mDayTV5;
    @BindView(R.id.day_6)
    TextView mDayTV6;
    @BindView(R.id.day_7)
    TextView mDayTV7;
    @BindView(R.id.dot_1)
    View mDot1;
    @BindView(R.id.dot_2)
    View mDot2;
    @BindView(R.id.dot_3)
    View mDot3;
    @BindView(R.id.dot_4)
    View mDot4;
    @BindView(R.id.dot_5)
    View mDot5;
    @BindView(R.id.dot_6)
    View mDot6;
    @BindView(R.id.dot_7)
    View mDot7;

    @BindView(R.id.day_8)
    TextView mDayTV8;
    @BindView(R.id.day_9)
    TextView mDayTV9;
    @BindView(R.id.day_10)
    TextView mDayTV10;
    @BindView(R.id.day_11)
    TextView mDayTV11;
    @BindView(R.id.day_12)
    TextView mDayTV12;
    @BindView(R.id.day_13)
    TextView mDayTV13;
    @BindView(R.id.day_14)
    TextView mDayTV14;
    @BindView(R.id.dot_8)
    View mDot8;
    @BindView(R.id.dot_9)
    View mDot9;
    @BindView(R.id.dot_10)
    View mDot10;
    @BindView(R.id.dot_11)
    View mDot11;
    @BindView(R.id.dot_12)
    View mDot12;
    @BindView(R.id.dot_13)
    View mDot13;
    @BindView(R.id.dot_14)
    View mDot14;

    @BindView(R.id.bottom_views)
    RelativeLayout mPlayBottomViews;
    @BindView(R.id.play_pause)
    ImageButton mPlayOrPause;

    Handler mHandler;

    boolean isPlaying;

    private List<Device> mDevices;
    private Device mCurrentSelectedDevice;

    /**
     * Toast has to be shown from the UI thread, so it is posted through runOnUiThread whatever
     * thread reports the error.
     */
    @Override
    public void onDownloadError() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(HistoricalVideosForPlayOnline.this,R.string.playback_connect_error,Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * While false, onStop leaves drawing running. It must be set before the activity stops for
     * stopDrawShape to run.
     */
    boolean isNeedClose;
    @Override
    protected void onStop() {
        super.onStop();
        if(!isNeedClose) return;

        stopDrawShape();

    }

    private void setPlayViewsGone(){
        mPlayBottomViews.setVisibility(View.GONE);
        mPlayOrPause.setVisibility(View.GONE);
    }

    private Runnable mPlayViewsRunnable;

    /**
     * Shows the controls and restarts the 3000 ms timer for mPlayViewsRunnable. Removing any
     * pending post first keeps at most one post queued, however often this is called. When not
     * playing, nothing is reposted, so a call while paused cancels a pending run. mHandler must be
     * created before the first call.
     */
    private void setPlayVisibleAnd3MiniGone(){
        setPlayViewsVisible();
        mHandler.removeCallbacks(mPlayViewsRunnable);
        if(isPlaying)   mHandler.postDelayed(mPlayViewsRunnable,3000);
    }

    private void setPlayViewsVisible(){
        mPlayBottomViews.setVisibility(View.VISIBLE);
        mPlayOrPause.setVisibility(View.VISIBLE);
    }

    List<DayEvent> mLast7DayEvents;
    List<DayEvent> mLast14DayEvents;
    /**
     * Asks the server for the last seven days of the selected device, so mCurrentSelectedDevice
     * must be set first. Parsed entries are appended to mLast7DayEvents and never cleared here, so
     * the list must exist beforehand. The strip is drawn only when the list then holds exactly
     * seven entries.
     */
    private void getLast7DaysEvents(){
            RequestManager.Companion.getInstance().getLast7DaysEventsForOSSDevice(this, mCurrentSelectedDevice.getSn(), new RequestCallBack() {
                @Override
                public void onResult(int res, Object data) {
                    try {
                        JSONObject object = (JSONObject) data;
                        if (object.has("content")) {
                            JSONArray jsonArray = object.getJSONArray("content");

                            // Any other length adds nothing, so the strip is left as it was.
                            if (jsonArray.length() == 7) {
                                for (int i = 0; i < 7; i++) {
                                    // Each entry looks like "[date,count,expire]"
                                    String string = jsonArray.getString(i);
                                    // Stripping the brackets and splitting on commas gives ss[0]
                                    // the date, ss[1] the count and ss[2] the expire flag. For
                                    // example, "[d,3,1]" yields a count of 3 and marks the day
                                    // expired.
                                    String[] ss = string.replace("[", "").replace("]", "").split(",");

                                    LogUtil.d(">>>s", string);

                                    DayEvent event = new DayEvent();
                                    event.setDate(ss[0]);
                                    // A non-numeric or missing count throws into the outer catch,
                                    // which ends the loop with only the entries parsed so far. The
                                    // size check in the display step then skips drawing.
                                    event.setCount(Integer.parseInt(ss[1]));

                                    // The expire flag is optional. If it is missing or not a
                                    // number, setExpire is not called and the event keeps whatever
                                    // default DayEvent has.
                                    try {
                                        if (Integer.parseInt(ss[2]) == 1) {
                                            event.setExpire(true);
                                        } else {
                                            event.setExpire(false);
                                        }
                                    } catch (Exception ee) {
                                    }

                                    mLast7DayEvents.add(event);

                                }

                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    // This runs after the try block, so the display step is reached on success and
                    // on failure alike. It is posted to the UI thread because it touches views.
                    runOnUiThread(()-> setLast7DayEventsDisplay());
                }
            });

    }

    /**
     * Same parsing as the 7-day request, but with fourteen entries appended to mLast14DayEvents.
     */
    private void getLast14DaysEvents(){

            RequestManager.Companion.getInstance().getLast14DaysEventsForOSSDevice(this, mCurrentSelectedDevice.getSn(), new RequestCallBack() {
                @Override
                public void onResult(int res, Object data) {
                    try {
                        JSONObject object = (JSONObject) data;
                        if (object.has("content")) {
                            JSONArray jsonArray = object.getJSONArray("content");

                            if (jsonArray.length() == 14) {
                                for (int i = 0; i < 14; i++) {
                                    // Each entry looks like "[date,count,expire]"
                                    String string = jsonArray.getString(i);
                                    String[] ss = string.replace("[", "").replace("]", "").split(",");

                                    LogUtil.d(">>>s", string);

                                    DayEvent event = new DayEvent();
                                    event.setDate(ss[0]);
                                    event.setCount(Integer.parseInt(ss[1]));

                                    try {
                                        if (Integer.parseInt(ss[2]) == 1) {
                                            event.setExpire(true);
                                        } else {
                                            event.setExpire(false);
                                        }
                                    } catch (Exception ee) {
                                    }

                                    mLast14DayEvents.add(event);

                                }

                                // Unlike the 7-day request, the display is posted only when the
                                // response had exactly fourteen entries and every one parsed. Any
                                // failure leaves the strip untouched.
                                runOnUiThread(()-> setLast14DayEventsDisplay());

                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                  }
            });

    }

    /**
     * Does nothing unless exactly seven events are held. Dots are only ever made visible here,
     * never hidden, so a dot shown by an earlier call stays visible even if its day now has a
     * count of 0.
     */
    private void setLast7DayEventsDisplay(){
        if(mLast7DayEvents.size() == 7){
            // Characters 6..8 of the date hold the day of month
            mDayTV1.setText(""+Integer.parseInt(mLast7DayEvents.get(0).getDate().substring(6,8)));
            if (mLast7DayEvents.get(0).getCount()>0){
                mDot1.setVisibility(View.VISIBLE);

                // Expired days get the yellow dot and all others get the blue one.
                if(mLast7DayEvents.get(0).isExpire()){
                    mDot1.setBackground(getResources().getDrawable(R.drawable.yellow_dot));
                }else{
                    mDot1.setBackground(getResources().getDrawable(R.drawable.blue_dot));

                }
            }

            mDayTV2.setText(""+Integer.parseInt(mLast7DayEvents.get(1).getDate().substring(6,8)));
            if (mLast7DayEvents.get(1).getCount()>0){
                mDot2.setVisibility(View.VISIBLE);
                if(mLast7DayEvents.get(1).isExpire()){
                    mDot2.setBackground(getResources().getDrawable(R.drawable.yellow_dot));
                }else{
                    mDot2.setBackground(getResources().getDrawable(R.drawable.blue_dot));

                }
            }

            mDayTV3.setText(""+Integer.parseInt(mLast7DayEvents.get(2).getDate().substring(6,8)));
            if (mLast7DayEvents.get(2).getCount()>0){
                mDot3.setVisibility(View.VISIBLE);
                if(mLast7DayEvents.get(2).isExpire()){
                    mDot3.setBackground(getResources().getDrawable(R.drawable.yellow_dot));
                }else{
                    mDot3.setBackground(getResources().getDrawable(R.drawable.blue_dot));

                }
            }

            mDayTV4.setText(""+Integer.parseInt(mLast7DayEvents.get(3).getDate().substring(6,8)));
            if (mLast7DayEvents.get(3).getCount()>0){
                mDot4.setVisibility(View.VISIBLE);
                if(mLast7DayEvents.get(3).isExpire()){
                    mDot4.setBackground(getResources().getDrawable(R.drawable.yellow_dot));
                }else{
                    mDot4.setBackground(getResources().getDrawable(R.drawable.blue_dot));

                }
            }

            mDayTV5.setText(""+Integer.parseInt(mLast7DayEvents.get(4).getDate().substring(6,8)));
            if (mLast7DayEvents.get(4).getCount()>0){
                mDot5.setVisibility(View.VISIBLE);
                if(mLast7DayEvents.get(4).isExpire()){
                    mDot5.setBackground(getResources().getDrawable(R.drawable.yellow_dot));
                }else{
                    mDot5.setBackground(getResources().getDrawable(R.drawable.blue_dot));

                }
            }

            mDayTV6.setText(""+Integer.parseInt(mLast7DayEvents.get(5).getDate().substring(6,8)));
            if (mLast7DayEvents.get(5).getCount()>0){
                mDot6.setVisibility(View.VISIBLE);
                if(mLast7DayEvents.get(5).isExpire()){
                    mDot6.setBackground(getResources().getDrawable(R.drawable.yellow_dot));
                }else{
                    mDot6.setBackground(getResources().getDrawable(R.drawable.blue_dot));

                }
            }

            mDayTV7.setText(""+Integer.parseInt(mLast7DayEvents.get(6).getDate().substring(6,8)));
            if (mLast7DayEvents.get(6).getCount()>0){
                mDot7.setVisibility(View.VISIBLE);
                 if(mLast7DayEvents.get(6).isExpire()){
                     mDot7.setBackground(getResources().getDrawable(R.drawable.yellow_dot));
                 }else{
                     mDot7.setBackground(getResources().getDrawable(R.drawable.blue_dot));

                 }
            }

            // Runs only after all seven slots are filled.
            setCurrentDayTVTextColorAndBG();

        }
    }


    /**
     * Does nothing unless exactly fourteen events are held. Slots 1 to 7 reuse the same views as
     * the 7-day strip, and slots 8 to 14 use the second row.
     */
    private void setLast14DayEventsDisplay(){
        if(mLast14DayEvents.size() == 14){
            mDayTV1.setText(""+Integer.parseInt(mLast14DayEvents.get(0).getDate().substring(6,8)));
            if (mLast14DayEvents.get(0).getCount()>0){
                mDot1.setVisibility(View.VISIBLE);

                // For this first slot, expired colouring applies only when the first device in
                // mDevices has getIsFreeService() == 1. Otherwise the dot is blue. If mDevices is
                // null or empty, the catch also falls back to blue.
                try {
                    if(mDevices.get(0).getIsFreeService() == 1) {
                        if (mLast14DayEvents.get(0).isExpire()) {
                            mDot1.setBackground(getResources().getDrawable(R.drawable.yellow_dot));
                        } else {
                            mDot1.setBackground(getResources().getDrawable(R.drawable.blue_dot));
                        }
                    }else{
                        mDot1.setBackground(getResources().getDrawable(R.drawable.blue_dot));
                    }
                }catch (Exception e){
                    mDot1.setBackground(getResources().getDrawable(R.drawable.blue_dot));
                }
            }

            mDayTV2.setText(""+Integer.parseInt(mLast14DayEvents.get(1).getDate().substring(6,8)));
            if (mLast14DayEvents.get(1).getCount()>0){
                mDot2.setVisibility(View.VISIBLE);
                try {
                    // The catch below falls back to the blue dot, so a dot made visible always
                    // gets a background.
                    if(mLast14DayEvents.get(1).isExpire()){
                        mDot2.setBackground(getResources().getDrawable(R.drawable.yellow_dot));
                    }else{
                        mDot2.setBackground(getResources().getDrawable(R.drawable.blue_dot));

                    }
                }catch (Exception e){

                    mDot2.setBackground(getResources().getDrawable(R.drawable.blue_dot));
                }
            }

            mDayTV3.setText(""+Integer.parseInt(mLast14DayEvents.get(2).getDate().substring(6,8)));
            if (mLast14DayEvents.get(2).getCount()>0){
                mDot3.setVisibility(View.VISIBLE);
                try {
                    if(mLast14DayEvents.get(2).isExpire()){
                        mDot3.setBackground(getResources().getDrawable(R.drawable.yellow_dot));
                    }else{
                        mDot3.setBackground(getResources().getDrawable(R.drawable.blue_dot));

                    }
                }catch (Exception e){
                    mDot3.setBackground(getResources().getDrawable(R.drawable.blue_dot));
                }
            }

            mDayTV4.setText(""+Integer.parseInt(mLast14DayEvents.get(3).getDate().substring(6,8)));
            if (mLast14DayEvents.get(3).getCount()>0){
                mDot4.setVisibility(View.VISIBLE);

                try {
                    if(mLast14DayEvents.get(3).isExpire()){
                        mDot4.setBackground(getResources().getDrawable(R.drawable.yellow_dot));
                    }else{
                        mDot4.setBackground(getResources().getDrawable(R.drawable.blue_dot));

                    }
                }catch (Exception e){
                    mDot4.setBackground(getResources().getDrawable(R.drawable.blue_dot));
                }
            }

            mDayTV5.setText(""+Integer.parseInt(mLast14DayEvents.get(4).getDate().substring(6,8)));
            if (mLast14DayEvents.get(4).getCount()>0){
                mDot5.setVisibility(View.VISIBLE);
                try {
                    if(mLast14DayEvents.get(4).isExpire()){
                        mDot5.setBackground(getResources().getDrawable(R.drawable.yellow_dot));
                    }else{
                        mDot5.setBackground(getResources().getDrawable(R.drawable.blue_dot));

                    }
                }catch (Exception e){

                    mDot5.setBackground(getResources().getDrawable(R.drawable.blue_dot));
                }
            }

            mDayTV6.setText(""+Integer.parseInt(mLast14DayEvents.get(5).getDate().substring(6,8)));
            if (mLast14DayEvents.get(5).getCount()>0){
                mDot6.setVisibility(View.VISIBLE);
                try {
                    if(mLast14DayEvents.get(5).isExpire()){
                        mDot6.setBackground(getResources().getDrawable(R.drawable.yellow_dot));
                    }else{
                        mDot6.setBackground(getResources().getDrawable(R.drawable.blue_dot));

                    }
                }catch (Exception e){
                    mDot6.setBackground(getResources().getDrawable(R.drawable.blue_dot));
                }
            }

            mDayTV7.setText(""+Integer.parseInt(mLast14DayEvents.get(6).getDate().substring(6,8)));
            if (mLast14DayEvents.get(6).getCount()>0){
                mDot7.setVisibility(View.VISIBLE);
                try {
                    if(mLast14DayEvents.get(6).isExpire()){
                        mDot7.setBackground(getResources().getDrawable(R.drawable.yellow_dot));
                    }else{
                        mDot7.setBackground(getResources().getDrawable(R.drawable.blue_dot));

                    }
                }catch (Exception e){
                    mDot7.setBackground(getResources().getDrawable(R.drawable.blue_dot));
                }
            }

            mDayTV8.setText(""+Integer.parseInt(mLast14DayEvents.get(7).getDate().substring(6,8)));
            if (mLast14DayEvents.get(7).getCount()>0){
                mDot8.setVisibility(View.VISIBLE);
                try {
                    if(mLast14DayEvents.get(7).isExpire()){
                        mDot8.setBackground(getResources().getDrawable(R.drawable.yellow_dot));
                    }else{
                        mDot8.setBackground(getResources().getDrawable(R.drawable.blue_dot));

                    }
                }catch (Exception e){
                    mDot8.setBackground(getResources().getDrawable(R.drawable.blue_dot));
                }
            }

            mDayTV9.setText(""+Integer.parseInt(mLast14DayEvents.get(8).getDate().substring(6,8)));
            if (mLast14DayEvents.get(8).getCount()>0){
                mDot9.setVisibility(View.VISIBLE);
                try {
                    if(mLast14DayEvents.get(8).isExpire()){
                        mDot9.setBackground(getResources().getDrawable(R.drawable.yellow_dot));
                    }else{
                        mDot9.setBackground(getResources().getDrawable(R.drawable.blue_dot));

                    }
                }catch (Exception e){
                    mDot9.setBackground(getResources().getDrawable(R.drawable.blue_dot));
                }

            }

            mDayTV10.setText(""+Integer.parseInt(mLast14DayEvents.get(9).getDate().substring(6,8)));
            if (mLast14DayEvents.get(9).getCount()>0){
                mDot10.setVisibility(View.VISIBLE);
                try {
                    if(mLast14DayEvents.get(9).isExpire()){
                        mDot10.setBackground(getResources().getDrawable(R.drawable.yellow_dot));
                    }else{
                        mDot10.setBackground(getResources().getDrawable(R.drawable.blue_dot));

                    }
                }catch (Exception e){
                    mDot10.setBackground(getResources().getDrawable(R.drawable.blue_dot));
                }
            }

            mDayTV11.setText(""+Integer.parseInt(mLast14DayEvents.get(10).getDate().substring(6,8)));
            if (mLast14DayEvents.get(10).getCount()>0){
                mDot11.setVisibility(View.VISIBLE);
                try {
                    if(mLast14DayEvents.get(10).isExpire()){
                        mDot11.setBackground(getResources().getDrawable(R.drawable.yellow_dot));
                    }else{
                        mDot11.setBackground(getResources().getDrawable(R.drawable.blue_dot));

                    }
                }catch (Exception e){
                    mDot11.setBackground(getResources().getDrawable(R.drawable.blue_dot));
                }

            }

            mDayTV12.setText(""+Integer.parseInt(mLast14DayEvents.get(11).getDate().substring(6,8)));
            if (mLast14DayEvents.get(11).getCount()>0){
                mDot12.setVisibility(View.VISIBLE);
                try {
                    if(mLast14DayEvents.get(11).isExpire()){
                        mDot12.setBackground(getResources().getDrawable(R.drawable.yellow_dot));
                    }else{
                        mDot12.setBackground(getResources().getDrawable(R.drawable.blue_dot));

                    }
                }catch (Exception e){
                    mDot12.setBackground(getResources().getDrawable(R.drawable.blue_dot));
                }
            }

            mDayTV13.setText(""+Integer.parseInt(mLast14DayEvents.get(12).getDate().substring(6,8)));
            if (mLast14DayEvents.get(12).getCount()>0){
                mDot13.setVisibility(View.VISIBLE);
                try {
                    if(mLast14DayEvents.get(12).isExpire()){
                        mDot13.setBackground(getResources().getDrawable(R.drawable.yellow_dot));
                    }else{
                        mDot13.setBackground(getResources().getDrawable(R.drawable.blue_dot));

                    }
                }catch (Exception e){
                    mDot13.setBackground(getResources().getDrawable(R.drawable.blue_dot));
                }
            }

            mDayTV14.setText(""+Integer.parseInt(mLast14DayEvents.get(13).getDate().substring(6,8)));
            if (mLast14DayEvents.get(13).getCount()>0){
                mDot14.setVisibility(View.VISIBLE);
                try {
                    if(mLast14DayEvents.get(13).isExpire()){
                        mDot14.setBackground(getResources().getDrawable(R.drawable.yellow_dot));
                    }else{
                        mDot14.setBackground(getResources().getDrawable(R.drawable.blue_dot));

                    }
                }catch (Exception e){
                    mDot14.setBackground(getResources().getDrawable(R.drawable.blue_dot));
                }

            }

            // Runs only after all fourteen slots are filled.
            setCurrent14DayTVTextColorAndBG();

        }
    }


}
