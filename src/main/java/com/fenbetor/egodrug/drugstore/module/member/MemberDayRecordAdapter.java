/*
 * Binds each day's health record to a swipeable list row showing the day's date, its blood-sugar
 * readings, its blood-pressure readings and its medicine purchases, with a delete button revealed
 * by swiping. fillValues parses the date, hides all three section dividers, then calls the fill
 * methods chosen by type. Each fill method clears its container, shows its divider only for a
 * non-empty list, and inflates one child row per non-null entry. Readings are graded by
 * getSugarStage and getPressureStage, which pick the label text and colour. Tapping a child opens
 * its edit screen; tapping delete notifies the listener.
 */
package com.fenbetor.egodrug.drugstore.module.member;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.daimajia.swipe.adapters.BaseSwipeAdapter;
import com.fenbetor.android.utils.StringUtils;
import com.fenbetor.egodrug.drugstore.R;
import com.fenbetor.egodrug.drugstore.model.MemberBloodPressureModel;
import com.fenbetor.egodrug.drugstore.model.MemberBloodSugarModel;
import com.fenbetor.egodrug.drugstore.model.MemberDayRecordModel;
import com.fenbetor.egodrug.drugstore.model.MemberMedicinePurchaseModel;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

/**
 *
 * 健康档案-某天记录
 <item_member_day_record>
    <DateView>
    <血糖View>
        <item_member_day_record_blood_sugar>
    <血压View>
        <item_member_day_record_blood_pressure>
    <购药记录View>
        <item_member_day_record_medicine_purchase>
    <DeleteView>
 </item_member_day_record>
 *
 */
public class MemberDayRecordAdapter extends BaseSwipeAdapter {

    /**
     * Parses the 14-character timestamps used by reading measure dates and by day dates whose
     * length is not 8; dateFormat and timeFormat turn the parsed Date back into display text.
     */
    private SimpleDateFormat dateTimeFormat = new SimpleDateFormat("yyyyMMddHHmmss");
    private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
    private SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm");

    private Context context;
    private LayoutInflater inflater;
    private OnRecordClickListener listener;
    private List<MemberDayRecordModel> records;

    /**
     * Selects which sections fillValues fills: 2 sugar only, 3 pressure only, 4 purchases only,
     * and any other value all three.
     */
    private int type;
    /**
     * Both ids are passed unchanged to every edit screen opened from a child row.
     */
    private long shopMemberId;
    private long drugstoreInfoId;

    /**
     * getCount and fillValues read the given list itself rather than a copy, and a null list
     * yields zero rows.
     */
    public MemberDayRecordAdapter(Context context, List<MemberDayRecordModel> dataList, int type,
                                  long shopMemberId, long drugstoreInfoId) {
        this.context = context;
        // This inflater is used by the three fill methods for child rows, while generateView
        // creates its own from context.
        inflater = LayoutInflater.from(context);
        this.records = dataList;
        this.type = type;
        this.shopMemberId = shopMemberId;
        this.drugstoreInfoId = drugstoreInfoId;
    }

    @Override
    public int getSwipeLayoutResourceId(int position) {
        // The swipe library looks up this id inside each inflated row, so item_member_day_record
        // must contain a view with it.
        return R.id.swipe;
    }

    @Override
    public View generateView(int position, ViewGroup parent) {
        return LayoutInflater.from(context).inflate(R.layout.item_member_day_record, null);
    }

    @Override
    public void fillValues(final int position, View v) {
        // A new holder is built on every bind instead of being stored on the view, so each call
        // repeats all the findViewById lookups.
        ViewHolder holder = new ViewHolder();
        holder.dateView = (TextView) v.findViewById(R.id.tv_date);
        holder.sugarLine = v.findViewById(R.id.v_line_sugar);
        holder.sugarContainer = (LinearLayout) v.findViewById(R.id.lay_blood_sugar);
        holder.pressureLine = v.findViewById(R.id.v_line_pressure);
        holder.pressureContainer = (LinearLayout) v.findViewById(R.id.lay_blood_pressure);
        holder.medicineLine = v.findViewById(R.id.v_line_medicine);
        holder.medicineContainer = (LinearLayout) v.findViewById(R.id.lay_medicine_purchase);
        holder.deleteView = v.findViewById(R.id.tv_delete);

        // A null day entry leaves the row's views exactly as they were last bound.
        final MemberDayRecordModel data = records.get(position);
        if(data != null) {
            try {
                // An 8-character date string is read as year, month and day only; any other string
                // goes to the 14-character timestamp format. Either way only the day is shown, and
                // a parse failure leaves whatever text the date view already had.
                Date date;
                // 8位日期为 yyyyMMdd
                if(data.getDate() != null && data.getDate().length() == 8) {
                    date = new SimpleDateFormat("yyyyMMdd").parse(data.getDate());
                }
                // 否则为 yyyyMMddHHmmss
                else {
                    date = dateTimeFormat.parse(data.getDate());
                }
                holder.dateView.setText(dateFormat.format(date));
            } catch (ParseException e) {
                e.printStackTrace();
            }

            // All dividers are hidden first and each fill method re-shows only its own divider
            // when it has entries, so a reused row does not keep a divider from an earlier day.
            holder.sugarLine.setVisibility(View.GONE);
            holder.pressureLine.setVisibility(View.GONE);
            holder.medicineLine.setVisibility(View.GONE);

            if(type == 2) { // 血糖
                fillSugarRecords(holder, data.getSugarDTOList());
            } else if(type == 3) { // 血压
                fillPressureRecords(holder, data.getPressureDTOList());
            } else if(type == 4) { // 购药
                fillMedicineRecords(holder, data.getPurchaseRecordDTOList());
            } else {
                fillSugarRecords(holder, data.getSugarDTOList());
                fillPressureRecords(holder, data.getPressureDTOList());
                fillMedicineRecords(holder, data.getPurchaseRecordDTOList());
            }

            // The click reads listener at tap time, so a listener set after binding is still
            // called; all swiped rows are closed whether or not a listener exists.
            holder.deleteView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(listener != null) {
                        listener.onRecordClick(data);
                    }
                    MemberDayRecordAdapter.this.closeAllItems();
                }
            });
        }
    }


    @Override
    public int getCount() {
        return records == null ? 0 : records.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }


    /**
     * Each section pairs a divider line with a container that receives one inflated child row per
     * entry.
     */
    class ViewHolder {
        TextView dateView;
        View sugarLine;
        LinearLayout sugarContainer;
        View pressureLine;
        LinearLayout pressureContainer;
        View medicineLine;
        LinearLayout medicineContainer;
        View deleteView;
    }

    private void fillSugarRecords(ViewHolder holder, List<MemberBloodSugarModel> dataList) {
        // Clearing first stops child rows from an earlier bind of this view from piling up in the
        // container.
        holder.sugarContainer.removeAllViews();
        if(dataList != null && dataList.size()>0) {
            holder.sugarLine.setVisibility(View.VISIBLE);
            for (int i = 0; i < dataList.size(); i++) {
                // Inflating against the container without attaching lets the child's layout params
                // resolve for a LinearLayout; addView attaches it later, and only for non-null
                // entries.
                View view = inflater.inflate(R.layout.item_member_day_record_blood_sugar, holder.sugarContainer, false);
                TextView tvDate = (TextView) view.findViewById(R.id.tv_time);
                TextView tvValue = (TextView) view.findViewById(R.id.tv_value);
                TextView tvMeasureType = (TextView) view.findViewById(R.id.tv_measure_type);
                TextView tvResult = (TextView) view.findViewById(R.id.tv_result);
                final MemberBloodSugarModel data = dataList.get(i);
                if(data != null) {
                    try {
                        // Measure dates must be in the 14-character timestamp form; only hours and
                        // minutes are shown.
                        Date date = dateTimeFormat.parse(data.getMeasureDate());
                        tvDate.setText(timeFormat.format(date));
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                    float value = data.getMeasureValue();
                    // The float is appended as Java prints it, e.g. 5.6 becomes 5.6mmol/L.
                    tvValue.setText(value + "mmol/L");
                    tvMeasureType.setText(data.getMeasureTimeName());
                    view.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The captured data is the tapped entry; all three edit screens
                            // receive the same request code 100.
                            MemberAddBloodSugarActivity.launch(context, 100, data, shopMemberId, drugstoreInfoId);
                        }
                    });

                    // stage  1 偏低  2 正常  3、4 偏高
                    int stage = getSugarStage(data.getMeasureTimeCode()-1, value);
                    // Stage 2 is also the default in getSugarStage, so an in-band value gets the
                    // green 正常 label; the low stage and both high stages share the same orange
                    // colour.
                    if(stage == 1) {
                        tvResult.setText("偏低");
                        tvResult.setTextColor(context.getResources().getColor(R.color.squashTwo));
                        tvValue.setTextColor(context.getResources().getColor(R.color.squashTwo));
                    } else if(stage == 2) {
                        tvResult.setText("正常");
                        tvResult.setTextColor(context.getResources().getColor(R.color.jadegreen));
                        tvValue.setTextColor(context.getResources().getColor(R.color.jadegreen));
                    } else if(stage == 3 || stage == 4 ) {
                        tvResult.setText("偏高");
                        tvResult.setTextColor(context.getResources().getColor(R.color.squashTwo));
                        tvValue.setTextColor(context.getResources().getColor(R.color.squashTwo));
                    }
                    holder.sugarContainer.addView(view);
                }
            }
        }
    }

    /**
     * The parameter hides the type field and receives the measure time code minus one. Values 1
     * and 2 use the tighter bands, e.g. 6.5 gives 3 and 7.0 gives 4; any other value uses the
     * wider bands, e.g. 8.0 gives 3, 11.1 gives 4, 3.5 gives 1 and 5.0 keeps the default 2.
     */
    private int getSugarStage(int type, float value) {
        int stage = 2;
        if(type == 1 || type == 2) { // 空腹、餐前 阈值 3.9 / 6.1 / 7.0
            if(value >= 7.0) {
                stage = 4;
            }
            if(value < 7.0 && value >= 6.1) {
                stage = 3;
            }
            if(value < 3.9) {
                stage = 1;
            }
        } else {    // 阈值 3.9 / 7.8 / 11.1
            if(value >= 11.1) {
                stage = 4;
            }
            if(value < 11.1 && value >= 7.8) {
                stage = 3;
            }
            if(value < 3.9) {
                stage = 1;
            }
        }

        return stage;
    }

    private void fillPressureRecords(ViewHolder holder, List<MemberBloodPressureModel> dataList) {
        // Same clear-then-fill pattern as the sugar section, with one child row per non-null
        // reading.
        holder.pressureContainer.removeAllViews();
        if(dataList != null && dataList.size()>0) {
            holder.pressureLine.setVisibility(View.VISIBLE);
            for (int i = 0; i < dataList.size(); i++) {
                View view = inflater.inflate(R.layout.item_member_day_record_blood_pressure, holder.pressureContainer, false);
                TextView tvDate = (TextView) view.findViewById(R.id.tv_time);
                TextView tvPressure = (TextView) view.findViewById(R.id.tv_value);
                TextView tvHeartRate = (TextView) view.findViewById(R.id.tv_heart_rate);
                TextView tvResult = (TextView) view.findViewById(R.id.tv_result);
                final MemberBloodPressureModel data = dataList.get(i);
                if(data != null) {
                    try {
                        Date date = dateTimeFormat.parse(data.getMeasureDate());
                        tvDate.setText(timeFormat.format(date));
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                    // %d needs integral values, e.g. 120 and 80 give 120/80mmHg.
                    tvPressure.setText(String.format("%d/%dmmHg", data.getSbp(), data.getDbp()));
                    tvHeartRate.setText(data.getHeartRate()+"bpm");
                    view.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            MemberAddBloodPressureActivity.start(context, 100, data, shopMemberId, drugstoreInfoId);
                        }
                    });

//                    判断标准	收缩压（mmHg）	舒张压（mmHg）
//                    理想血压	＜120	 ＜80
//                    正常血压	≤130	 ≤85
//                    正常高值	130-139	 85-89
//                    1级高血压（轻度）	140-159	 90-99
//                    2级高血压（中度）	160-179	 100-109
//                    3级高血压（重度）	≥180	 ≥110
//                    低血压	＜90	＜60

                    // stage 0 低血压 1 理想血压   2 正常血压 3 正常高值  4 1级高血压 5 2级高血压 6 3级高血压
                    int stage = getPressureStage(data.getSbp(), data.getDbp());
                    // Stage 0 is tested by its own if; none of the branches in the following chain
                    // match 0, so the 低血压 text and colour stay.
                    if(stage == 0) {
                        tvResult.setText("低血压");
                        tvResult.setTextColor(context.getResources().getColor(R.color.tomatoFour));
                        tvPressure.setTextColor(context.getResources().getColor(R.color.tomatoFour));
                    } if(stage == 1 || stage == 2) {
                        tvResult.setText("正常");
                        tvResult.setTextColor(context.getResources().getColor(R.color.jadegreen));
                        tvPressure.setTextColor(context.getResources().getColor(R.color.jadegreen));
                    } else if(stage == 3){
                        tvResult.setText("偏高");
                        tvResult.setTextColor(context.getResources().getColor(R.color.squashTwo));
                        tvPressure.setTextColor(context.getResources().getColor(R.color.squashTwo));
                    } else if(stage > 3) {
                        tvResult.setText("高血压");
                        tvResult.setTextColor(context.getResources().getColor(R.color.tomatoFour));
                        tvPressure.setTextColor(context.getResources().getColor(R.color.tomatoFour));
                    }

                    holder.pressureContainer.addView(view);
                }
            }
        }
    }

    /**
     * h is systolic and l diastolic, as passed from getSbp and getDbp. Every nested test needs
     * both values below the band's upper limit, so either value alone moves the reading up: 135/82
     * fails h < 130 and gives 3, and 150/70 fails h < 140 and gives 4. The low check is made only
     * inside the lowest band, where h under 90 or l under 60 gives 0: 85/70 gives 0 and 118/78
     * gives 1.
     */
    private int getPressureStage(int h, int l) {
        int stage;
        if(h < 180 && l < 110) {
            if(h < 160 && l < 100) {
                if(h < 140 && l < 90) {
                    if(h < 130 && l < 85) {
                        if(h < 120 && l < 80) {
                            if(h >= 90 && l >= 60) {   // 理想
                                stage = 1;
                            } else {
                                stage = 0;
                            }
                        } else {
                            stage = 2;
                        }
                    } else {
                        stage = 3;
                    }
                } else {
                    stage = 4;
                }
            } else {
                stage = 5;
            }
        } else {
            stage = 6;
        }

        return stage;
    }


    private void fillMedicineRecords(ViewHolder holder, List<MemberMedicinePurchaseModel> dataList) {
        // Same clear-then-fill pattern as the other sections, with one child row per non-null
        // purchase.
        holder.medicineContainer.removeAllViews();
        if(dataList != null && dataList.size()>0) {
            holder.medicineLine.setVisibility(View.VISIBLE);
            for (int i = 0; i < dataList.size(); i++) {
                View view = inflater.inflate(R.layout.item_member_day_record_medicine_purchase, holder.medicineContainer, false);
                TextView tvName = (TextView) view.findViewById(R.id.tv_medicine_name);
                TextView tvPrice = (TextView) view.findViewById(R.id.tv_medicine_price);
                TextView tvUsage = (TextView) view.findViewById(R.id.tv_medicine_usage);
                TextView tvNum = (TextView) view.findViewById(R.id.tv_medicine_num);
                final MemberMedicinePurchaseModel data = dataList.get(i);
                if(data != null) {
                    tvName.setText(data.getMedicineName());
                    // Totals of 0.001 or less, zero included, show an empty price instead of a
                    // formatted amount.
                    if(data.getTotalFee() > 0.001) {
                        tvPrice.setText(StringUtils.formatPrice(data.getTotalFee()));
                    } else {
                        tvPrice.setText("");
                    }
                    tvUsage.setText(data.getDosage());
                    // Parsing only tests the text: 2 is shown as x2, while a non-integer string
                    // such as 2.5 is shown as it is and the exception is just printed.
                    try {
                        // 数量为整数时前面加 "x"
                        Integer.parseInt(data.getNumber());
                        tvNum.setText("x" + data.getNumber());
                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                        tvNum.setText(data.getNumber());
                    }

                    view.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            MemberAddMedicinePurchaseActivity.start(context, 100, data, shopMemberId, drugstoreInfoId);
                        }
                    });

                    holder.medicineContainer.addView(view);
                }
            }
        }
    }

    /**
     * Receives the whole day record whose delete button was tapped; the adapter itself removes
     * nothing from its list.
     */
    public interface OnRecordClickListener {
        void onRecordClick(MemberDayRecordModel record);
    }

    public void setOnRecordClickListener(OnRecordClickListener callback) {
        listener = callback;
    }

}
