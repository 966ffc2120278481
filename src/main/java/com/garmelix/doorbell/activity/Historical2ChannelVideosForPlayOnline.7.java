/*
 * Fetches playback URLs for recorded history from the server and paints a calendar strip of seven
 * or fourteen day cells that marks which days have events and which day is selected. A fresh query
 * through queryVideos stores the date range and resets paging, and queryVideosByType then reuses
 * that stored range to ask for a given page. The day lists dayEvents and dayEvents2 feed
 * refreshWeekDots and refreshTwoWeekDots, which write the day numbers and dots before a highlight
 * pass runs over them. Because the highlight pass hides the selected day's dot, it must run after
 * the dot pass.
 */
package com.garmelix.doorbell.activity;

import android.app.AlertDialog;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import app.adapter.DeviceFilterAdapter;
import app.adapter.HistoryAdapter;
import app.api.ServerApi;
import app.doorbell.history.HistoryTsMuxer;
import app.util.BaseActivity;

import butterknife.BindView;

import com.dravivia.garmelix.R;
import com.garmelix.doorbell.bean.DayEvent;
import com.garmelix.doorbell.bean.Device;
import com.garmelix.doorbell.widget.ToastUtils;
import java.util.List;

/**
 * Registers itself as the listener for HistoryAdapter, DeviceFilterAdapter and HistoryTsMuxer
 * callbacks, so those components call back into this activity rather than into separate handler
 * objects.
 */
public class Historical2ChannelVideosForPlayOnline extends BaseActivity implements HistoryAdapter.HistoryListener, DeviceFilterAdapter.OnDeviceSelectListener, HistoryTsMuxer.TsMuxerListener {

    /**
     * The seven day_bg views are highlight backgrounds, one per cell of the one-week strip; at
     * most the selected cell's view is VISIBLE after refreshWeekDays.
     */
    @BindView(R.id.day_bg)
    ImageView mDayBG1;

    @BindView(R.id.day_bg_2)
    ImageView mDayBG2;

    @BindView(R.id.day_bg_3)
    ImageView mDayBG3;

    @BindView(R.id.day_bg_4)
    ImageView mDayBG4;

    @BindView(R.id.day_bg_5)
    ImageView mDayBG5;

    @BindView(R.id.day_bg_6)
    ImageView mDayBG6;

    @BindView(R.id.day_bg_7)
    ImageView mDayBG7;

    /**
     * Fourteen day labels. The one-week strip writes only labels 1 to 7, while the two-week strip
     * writes all fourteen, so labels 1 to 7 are shared by both modes.
     */
    @BindView(R.id.day_1)
    TextView mDayTV1;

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

    @BindView(R.id.day_8)
    TextView mDayTV8;

    @BindView(R.id.day_9)
    TextView mDayTV9;

    /**
     * Event dots matched one to one with the day labels. A dot is only ever made VISIBLE here when
     * its day has a count above zero, and it is tinted yellow or blue by the day's expiry flag.
     */
    @BindView(R.id.dot_1)
    View mDot1;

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

    @BindView(R.id.dot_8)
    View mDot8;

    @BindView(R.id.dot_9)
    View mDot9;

    AlertDialog alertDialog;

    float scrollOffset;

    /**
     * Only the first entry is read in this code, to check its free-service flag for the first cell
     * of the two-week strip.
     */
    private List<Device> devices;

    /**
     * Held with hyphens; refreshWeekDays strips every '-' before comparing it with a DayEvent
     * date, so a yyyy-MM-dd value matches a yyyyMMdd event date.
     */
    private String selectedDate;

    private Device selectedDevice;


    /**
     * Day entries for the one-week strip. refreshWeekDots acts only when the list holds exactly
     * seven entries, and refreshWeekDays reads indices 0 to 6 from it.
     */
    List<DayEvent> dayEvents;
    /**
     * Day entries for the two-week strip. refreshTwoWeekDots acts only when the list holds exactly
     * fourteen entries, index 0 filling cell 1 and index 13 filling cell 14.
     */
    List<DayEvent> dayEvents2;



    /**
     * Set together with endDate by queryVideos and reused by queryVideosByType, so page requests
     * always ask for the range of the last fresh query.
     */
    String startDate;
    String endDate;

    /**
     * Starts at 1 on every fresh query and is then overwritten with whatever page
     * queryVideosByType is asked for.
     */
    int currentPage;

    /**
     * Forwarded unchanged in every getPlaybackUrl request, so fresh queries and page requests both
     * target the same index.
     */
    int channelIndex;


    // Highlights the selected day among the seven shown days.
    private void refreshWeekDays() {

        // Clears every highlight first, so a day that was selected earlier loses its background
        // before the new selection is applied.
        mDayBG1.setVisibility(View.GONE);
        mDayBG2.setVisibility(View.GONE);
        mDayBG3.setVisibility(View.GONE);
        mDayBG4.setVisibility(View.GONE);
        mDayBG5.setVisibility(View.GONE);
        mDayBG6.setVisibility(View.GONE);
        mDayBG7.setVisibility(View.GONE);

        // Resets all seven labels to black; only the matched day is turned white again below.
        mDayTV1.setTextColor(getResources().getColor(R.color.black));
        mDayTV2.setTextColor(getResources().getColor(R.color.black));
        mDayTV3.setTextColor(getResources().getColor(R.color.black));
        mDayTV4.setTextColor(getResources().getColor(R.color.black));
        mDayTV5.setTextColor(getResources().getColor(R.color.black));
        mDayTV6.setTextColor(getResources().getColor(R.color.black));
        mDayTV7.setTextColor(getResources().getColor(R.color.black));

        // Reads dayEvents.get(0) through get(6), so the list must hold at least seven entries or
        // get throws IndexOutOfBoundsException.
        for (int i=0; i<7; i++) {
            // An empty or null selectedDate skips every cell, which leaves the strip with no
            // highlight at all. The loop does not stop at the first match, so two entries with the
            // same date would both be highlighted.
            if (!TextUtils.isEmpty(selectedDate) && selectedDate.replace("-","").equals(dayEvents.get(i).getDate())) {

                switch(i) {


                    case 0:
                        mDayBG1.setVisibility(View.VISIBLE);
                        mDayTV1.setTextColor(getResources().getColor(R.color.white_color));
                        // INVISIBLE rather than GONE keeps the dot's layout space, so the cell's
                        // size does not change when the selected day's dot is hidden.
                        mDot1.setVisibility(View.INVISIBLE);

                        // A yellow background marks a day whose DayEvent reports isExpire(), and
                        // blue marks every other day.
                        try {
                            if (dayEvents.get(i).isExpire()) {
                                mDayBG1.setBackground(getResources().getDrawable(R.drawable.yellow_round_bg));

                            } else {
                                mDayBG1.setBackground(getResources().getDrawable(R.drawable.blue_round_bg));
                            }
                        } catch (Exception e) {
                            // Any exception from isExpire or the drawable lookup still gives the
                            // cell a blue background, so a selected day is never left with a
                            // visible but unstyled highlight.
                            mDayBG1.setBackground(getResources().getDrawable(R.drawable.blue_round_bg));

                        }
                        break;

                    case 1:
                        mDayBG2.setVisibility(View.VISIBLE);

                        mDayTV2.setTextColor(getResources().getColor(R.color.white_color));
                        mDot2.setVisibility(View.INVISIBLE);
                        try {
                            if (dayEvents.get(i).isExpire()) {
                                mDayBG2.setBackground(getResources().getDrawable(R.drawable.yellow_round_bg));
                            } else {
                                mDayBG2.setBackground(getResources().getDrawable(R.drawable.blue_round_bg));
                            }
                        } catch (Exception e) {
                            mDayBG2.setBackground(getResources().getDrawable(R.drawable.blue_round_bg));

                        }
                        break;

                    case 2:

                        mDayBG3.setVisibility(View.VISIBLE);
                        mDayTV3.setTextColor(getResources().getColor(R.color.white_color));
                        mDot3.setVisibility(View.INVISIBLE);

                        try {
                            if (dayEvents.get(i).isExpire()) {
                                mDayBG3.setBackground(getResources().getDrawable(R.drawable.yellow_round_bg));
                            } else {
                                mDayBG3.setBackground(getResources().getDrawable(R.drawable.blue_round_bg));
                            }
                        } catch (Exception e) {
                            mDayBG3.setBackground(getResources().getDrawable(R.drawable.blue_round_bg));

                        }
                        break;

                    case 3:

                        mDayBG4.setVisibility(View.VISIBLE);
                        mDayTV4.setTextColor(getResources().getColor(R.color.white_color));
                        mDot4.setVisibility(View.INVISIBLE);
                        try {
                            if (dayEvents.get(i).isExpire()) {
                                mDayBG4.setBackground(getResources().getDrawable(R.drawable.yellow_round_bg));
                            } else {
                                mDayBG4.setBackground(getResources().getDrawable(R.drawable.blue_round_bg));
                            }
                        } catch (Exception e) {
                            mDayBG4.setBackground(getResources().getDrawable(R.drawable.blue_round_bg));

                        }
                        break;

                    case 4:
                        mDayBG5.setVisibility(View.VISIBLE);
                        mDayTV5.setTextColor(getResources().getColor(R.color.white_color));
                        mDot5.setVisibility(View.INVISIBLE);
                        try {
                            if (dayEvents.get(i).isExpire()) {
                                mDayBG5.setBackground(getResources().getDrawable(R.drawable.yellow_round_bg));
                            } else {
                                mDayBG5.setBackground(getResources().getDrawable(R.drawable.blue_round_bg));
                            }
                        } catch (Exception e) {
                            mDayBG5.setBackground(getResources().getDrawable(R.drawable.blue_round_bg));

                        }
                        break;

                    case 5:

                        mDayBG6.setVisibility(View.VISIBLE);
                        mDayTV6.setTextColor(getResources().getColor(R.color.white_color));
                        mDot6.setVisibility(View.INVISIBLE);
                        try {
                            if (dayEvents.get(i).isExpire()) {
                                mDayBG6.setBackground(getResources().getDrawable(R.drawable.yellow_round_bg));
                            } else {
                                mDayBG6.setBackground(getResources().getDrawable(R.drawable.blue_round_bg));
                            }
                        } catch (Exception e) {
                            mDayBG6.setBackground(getResources().getDrawable(R.drawable.blue_round_bg));

                        }
                        break;

                    case 6:

                        mDayBG7.setVisibility(View.VISIBLE);
                        mDayTV7.setTextColor(getResources().getColor(R.color.white_color));
                        mDot7.setVisibility(View.INVISIBLE);
                        try {
                            if (dayEvents.get(i).isExpire()) {
                                mDayBG7.setBackground(getResources().getDrawable(R.drawable.yellow_round_bg));
                            } else {
                                mDayBG7.setBackground(getResources().getDrawable(R.drawable.blue_round_bg));
                            }
                        } catch (Exception e) {
                            mDayBG7.setBackground(getResources().getDrawable(R.drawable.blue_round_bg));

                        }
                        break;

                }


            }
        }
    }


    /**
     * Starts a new history query: it records the range, restarts paging at page 1, and hands the
     * server's result code and object to postPlayResponse together with the caller's showSuccess
     * flag.
     */
    private void queryVideos(String startDate, String endDate, boolean showSuccess) {
        this.startDate = startDate;
        // Resetting to page 1 here means a new date range never continues the page count of the
        // previous range.
        this.currentPage=1;

        this.endDate = endDate;

        // Dismisses any pending toast before the request, so an older message does not stay on
        // screen while the new query runs.
        ToastUtils.cancelToast();
        // The callback runs whenever ServerApi invokes it; nothing in this method waits for it,
        // and startDate, endDate and currentPage are already updated by the time it fires.
        ServerApi.Companion.getInstance().getPlaybackUrl(this, startDate, endDate, currentPage, channelIndex, (resultCode, resultObj) ->
                postPlayResponse(showSuccess, resultCode, resultObj));

    }



    /**
     * Requests one page of the range last stored by queryVideos. If queryVideos has not run yet,
     * startDate and endDate are still null when they are sent.
     */
    private void queryVideosByType(int page) {

        this.currentPage=page;
        // Unlike queryVideos, this passes the result to onHistoricalListResponse and does not
        // cancel the toast.
        ServerApi.Companion.getInstance().getPlaybackUrl(this, startDate, endDate, currentPage, channelIndex, (resultCode, resultObj) ->
                onHistoricalListResponse(resultCode, resultObj));
    }




    /**
     * Fills the fourteen-cell strip from dayEvents2, writing each cell's day number and dot, and
     * then calls refreshDayViews.
     */
    private void refreshTwoWeekDots() {
        // Any other size, including an empty list, leaves every label and dot as it was.
        if (dayEvents2.size()==14) {


            // Characters 6 to 7 of the yyyyMMdd date are the day of the month. Parsing drops a
            // leading zero, so a day of "05" is shown as "5". A date shorter than eight characters
            // or with non-digits there throws here, outside any try.
            mDayTV1.setText(""+Integer.parseInt(dayEvents2.get(0).getDate().substring(6,8)));

            // A count of zero leaves the dot's current visibility untouched; it is not hidden
            // here.
            if (dayEvents2.get(0).getCount()>0) {

                mDot1.setVisibility(View.VISIBLE);

             try {
                 // Only this first cell looks at the device: a free-service flag of 1 lets the
                 // expiry flag choose yellow, and any other flag gives blue whatever the expiry.
                 if (devices.get(0).getIsFreeService()==1) {
                     if (dayEvents2.get(0).isExpire()) {
                         mDot1.setBackground(getResources().getDrawable(R.drawable.yellow_dot));
                     } else {
                         mDot1.setBackground(getResources().getDrawable(R.drawable.blue_dot));
                     }
                 } else {
                     mDot1.setBackground(getResources().getDrawable(R.drawable.blue_dot));
                 }
             } catch (Exception e) {
                 // An empty or null devices list makes get(0) throw, and this fallback then shows
                 // a blue dot instead of failing the whole refresh.
                 mDot1.setBackground(getResources().getDrawable(R.drawable.blue_dot));

             }
            }



            // From the second cell on, the dot colour depends only on the day's own expiry flag:
            // yellow when isExpire() is true and blue otherwise, with blue also used if that call
            // throws.
            mDayTV2.setText(""+Integer.parseInt(dayEvents2.get(1).getDate().substring(6,8)));
            if (dayEvents2.get(1).getCount()>0) {

                mDot2.setVisibility(View.VISIBLE);

                try {
                    if (dayEvents2.get(1).isExpire()) {
                        mDot2.setBackground(getResources().getDrawable(R.drawable.yellow_dot));
                    } else {
                        mDot2.setBackground(getResources().getDrawable(R.drawable.blue_dot));
                    }
                } catch (Exception e) {
                    mDot2.setBackground(getResources().getDrawable(R.drawable.blue_dot));

                }
            }
            mDayTV3.setText(""+Integer.parseInt(dayEvents2.get(2).getDate().substring(6,8)));

            if (dayEvents2.get(2).getCount()>0) {
                mDot3.setVisibility(View.VISIBLE);

                try {
                    if (dayEvents2.get(2).isExpire()) {
                        mDot3.setBackground(getResources().getDrawable(R.drawable.yellow_dot));
                    } else {
                        mDot3.setBackground(getResources().getDrawable(R.drawable.blue_dot));
                    }
                } catch (Exception e) {
                    mDot3.setBackground(getResources().getDrawable(R.drawable.blue_dot));

                }
            }
            mDayTV4.setText(""+Integer.parseInt(dayEvents2.get(3).getDate().substring(6,8)));

            if (dayEvents2.get(3).getCount()>0) {
                mDot4.setVisibility(View.VISIBLE);

                try {
                    if (dayEvents2.get(3).isExpire()) {
                        mDot4.setBackground(getResources().getDrawable(R.drawable.yellow_dot));
                    } else {
                        mDot4.setBackground(getResources().getDrawable(R.drawable.blue_dot));
                    }
                } catch (Exception e) {
                    mDot4.setBackground(getResources().getDrawable(R.drawable.blue_dot));

                }
            }

            mDayTV5.setText(""+Integer.parseInt(dayEvents2.get(4).getDate().substring(6,8)));

            if (dayEvents2.get(4).getCount()>0) {
                mDot5.setVisibility(View.VISIBLE);

                try {
                    if (dayEvents2.get(4).isExpire()) {
                        mDot5.setBackground(getResources().getDrawable(R.drawable.yellow_dot));
                    } else {
                        mDot5.setBackground(getResources().getDrawable(R.drawable.blue_dot));
                    }
                } catch (Exception e) {
                    mDot5.setBackground(getResources().getDrawable(R.drawable.blue_dot));

                }
            }
            mDayTV6.setText(""+Integer.parseInt(dayEvents2.get(5).getDate().substring(6,8)));

            if (dayEvents2.get(5).getCount()>0) {
                mDot6.setVisibility(View.VISIBLE);

                try {
                    if (dayEvents2.get(5).isExpire()) {
                        mDot6.setBackground(getResources().getDrawable(R.drawable.yellow_dot));
                    } else {
                        mDot6.setBackground(getResources().getDrawable(R.drawable.blue_dot));
                    }
                } catch (Exception e) {
                    mDot6.setBackground(getResources().getDrawable(R.drawable.blue_dot));

                }
            }
            mDayTV7.setText(""+Integer.parseInt(dayEvents2.get(6).getDate().substring(6,8)));

            if (dayEvents2.get(6).getCount()>0) {
                mDot7.setVisibility(View.VISIBLE);

                try {
                    if (dayEvents2.get(6).isExpire()) {
                        mDot7.setBackground(getResources().getDrawable(R.drawable.yellow_dot));
                    } else {
                        mDot7.setBackground(getResources().getDrawable(R.drawable.blue_dot));
                    }
                } catch (Exception e) {
                    mDot7.setBackground(getResources().getDrawable(R.drawable.blue_dot));

                }
            }

            // Cell 8 takes index 7, the first entry of the second week; the following cells keep
            // the same pattern through index 13.
            mDayTV8.setText(""+Integer.parseInt(dayEvents2.get(7).getDate().substring(6,8)));

            if (dayEvents2.get(7).getCount()>0) {
                mDot8.setVisibility(View.VISIBLE);

                try {
                    if (dayEvents2.get(7).isExpire()) {
                        mDot8.setBackground(getResources().getDrawable(R.drawable.yellow_dot));
                    } else {
                        mDot8.setBackground(getResources().getDrawable(R.drawable.blue_dot));
                    }
                } catch (Exception e) {
                    mDot8.setBackground(getResources().getDrawable(R.drawable.blue_dot));

                }
            }

            mDayTV9.setText(""+Integer.parseInt(dayEvents2.get(8).getDate().substring(6,8)));

            if (dayEvents2.get(8).getCount()>0) {
                mDot9.setVisibility(View.VISIBLE);

                try {
                    if (dayEvents2.get(8).isExpire()) {
                        mDot9.setBackground(getResources().getDrawable(R.drawable.yellow_dot));
                    } else {
                        mDot9.setBackground(getResources().getDrawable(R.drawable.blue_dot));
                    }
                } catch (Exception e) {
                    mDot9.setBackground(getResources().getDrawable(R.drawable.blue_dot));

                }
            }

            mDayTV10.setText(""+Integer.parseInt(dayEvents2.get(9).getDate().substring(6,8)));

            if (dayEvents2.get(9).getCount()>0) {
                mDot10.setVisibility(View.VISIBLE);

                try {
                    if (dayEvents2.get(9).isExpire()) {
                        mDot10.setBackground(getResources().getDrawable(R.drawable.yellow_dot));
                    } else {
                        mDot10.setBackground(getResources().getDrawable(R.drawable.blue_dot));
                    }
                } catch (Exception e) {
                    mDot10.setBackground(getResources().getDrawable(R.drawable.blue_dot));

                }
            }

            mDayTV11.setText(""+Integer.parseInt(dayEvents2.get(10).getDate().substring(6,8)));

            if (dayEvents2.get(10).getCount()>0) {
                mDot11.setVisibility(View.VISIBLE);

                try {
                    if (dayEvents2.get(10).isExpire()) {
                        mDot11.setBackground(getResources().getDrawable(R.drawable.yellow_dot));
                    } else {
                        mDot11.setBackground(getResources().getDrawable(R.drawable.blue_dot));
                    }
                } catch (Exception e) {
                    mDot11.setBackground(getResources().getDrawable(R.drawable.blue_dot));

                }
            }

            mDayTV12.setText(""+Integer.parseInt(dayEvents2.get(11).getDate().substring(6,8)));

            if (dayEvents2.get(11).getCount()>0) {
                mDot12.setVisibility(View.VISIBLE);

                try {
                    if (dayEvents2.get(11).isExpire()) {
                        mDot12.setBackground(getResources().getDrawable(R.drawable.yellow_dot));
                    } else {
                        mDot12.setBackground(getResources().getDrawable(R.drawable.blue_dot));
                    }
                } catch (Exception e) {
                    mDot12.setBackground(getResources().getDrawable(R.drawable.blue_dot));

                }
            }

            mDayTV13.setText(""+Integer.parseInt(dayEvents2.get(12).getDate().substring(6,8)));

            if (dayEvents2.get(12).getCount()>0) {
                mDot13.setVisibility(View.VISIBLE);

                try {
                    if (dayEvents2.get(12).isExpire()) {
                        mDot13.setBackground(getResources().getDrawable(R.drawable.yellow_dot));
                    } else {
                        mDot13.setBackground(getResources().getDrawable(R.drawable.blue_dot));
                    }
                } catch (Exception e) {
                    mDot13.setBackground(getResources().getDrawable(R.drawable.blue_dot));

                }
            }

            mDayTV14.setText(""+Integer.parseInt(dayEvents2.get(13).getDate().substring(6,8)));

            if (dayEvents2.get(13).getCount()>0) {
                mDot14.setVisibility(View.VISIBLE);

                try {
                    if (dayEvents2.get(13).isExpire()) {
                        mDot14.setBackground(getResources().getDrawable(R.drawable.yellow_dot));
                    } else {
                        mDot14.setBackground(getResources().getDrawable(R.drawable.blue_dot));
                    }
                } catch (Exception e) {
                    mDot14.setBackground(getResources().getDrawable(R.drawable.blue_dot));

                }
            }

            // Runs only after all fourteen labels and dots are written, and only when the size
            // check above passed.
            refreshDayViews();
        }
    }
    /**
     * Fills the seven-cell strip from dayEvents, setting each day number and showing a tinted dot
     * for days whose count is above zero, and then applies the selection highlight.
     */
    private void refreshWeekDots() {
        // Exactly seven entries are required; any other size leaves the strip and its highlight
        // unchanged.
        if (dayEvents.size()==7) {


            // Same day-of-month extraction as the two-week strip: the result of substring(6,8) is
            // parsed, so "09" is displayed as "9".
            mDayTV1.setText(""+Integer.parseInt(dayEvents.get(0).getDate().substring(6,8)));

            if (dayEvents.get(0).getCount()>0) {

                mDot1.setVisibility(View.VISIBLE);
                // No try surrounds isExpire in this method, so an exception from it leaves the
                // refresh partly done and propagates to the caller.
                if (dayEvents.get(0).isExpire()) {
                    mDot1.setBackground(getResources().getDrawable(R.drawable.yellow_dot));
                } else {
                    mDot1.setBackground(getResources().getDrawable(R.drawable.blue_dot));
                }
            }
            mDayTV2.setText(""+Integer.parseInt(dayEvents.get(1).getDate().substring(6,8)));
            if (dayEvents.get(1).getCount()>0) {

                mDot2.setVisibility(View.VISIBLE);

                if (dayEvents.get(1).isExpire()) {
                    mDot2.setBackground(getResources().getDrawable(R.drawable.yellow_dot));
                } else {
                    mDot2.setBackground(getResources().getDrawable(R.drawable.blue_dot));
                }
            }
            mDayTV3.setText(""+Integer.parseInt(dayEvents.get(2).getDate().substring(6,8)));

            if (dayEvents.get(2).getCount()>0) {
                mDot3.setVisibility(View.VISIBLE);
                if (dayEvents.get(2).isExpire()) {
                    mDot3.setBackground(getResources().getDrawable(R.drawable.yellow_dot));
                } else {
                    mDot3.setBackground(getResources().getDrawable(R.drawable.blue_dot));
                }
            }
            mDayTV4.setText(""+Integer.parseInt(dayEvents.get(3).getDate().substring(6,8)));

            if (dayEvents.get(3).getCount()>0) {

                mDot4.setVisibility(View.VISIBLE);

                if (dayEvents.get(3).isExpire()) {
                    mDot4.setBackground(getResources().getDrawable(R.drawable.yellow_dot));
                } else {
                    mDot4.setBackground(getResources().getDrawable(R.drawable.blue_dot));
                }
            }
            mDayTV5.setText(""+Integer.parseInt(dayEvents.get(4).getDate().substring(6,8)));

            if (dayEvents.get(4).getCount()>0) {
                mDot5.setVisibility(View.VISIBLE);
                if (dayEvents.get(4).isExpire()) {
                    mDot5.setBackground(getResources().getDrawable(R.drawable.yellow_dot));
                } else {
                    mDot5.setBackground(getResources().getDrawable(R.drawable.blue_dot));
                }
            }
            mDayTV6.setText(""+Integer.parseInt(dayEvents.get(5).getDate().substring(6,8)));

            if (dayEvents.get(5).getCount()>0) {
                mDot6.setVisibility(View.VISIBLE);
                if (dayEvents.get(5).isExpire()) {
                    mDot6.setBackground(getResources().getDrawable(R.drawable.yellow_dot));
                } else {
                    mDot6.setBackground(getResources().getDrawable(R.drawable.blue_dot));
                }
            }
            mDayTV7.setText(""+Integer.parseInt(dayEvents.get(6).getDate().substring(6,8)));

            if (dayEvents.get(6).getCount()>0) {
                mDot7.setVisibility(View.VISIBLE);


                if (dayEvents.get(6).isExpire()) {
                    mDot7.setBackground(getResources().getDrawable(R.drawable.yellow_dot));
                } else {
                    mDot7.setBackground(getResources().getDrawable(R.drawable.blue_dot));
                }
            }

            // Must follow the dot pass. refreshWeekDays hides the selected day's dot; calling it
            // first would let the VISIBLE calls above show that dot again underneath the
            // highlight.
            refreshWeekDays();
        }
    }
}
