/*
 * Shows one prescription as a list: row 0 is a header with status, validity, patient and doctor
 * details, and each later row shows one medicine. setPrescription replaces the data and refreshes
 * the list; until it is called the list is empty. Every row inflates one layout that holds both a
 * header section and a body section, and getView shows one section and hides the other, so a
 * recycled view can serve either kind of row.
 */
package com.fenbetor.egodrug.drugstore.module.consultQuote.quote.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenbetor.android.utils.StringUtils;
import com.fenbetor.egodrug.drugstore.R;
import com.fenbetor.egodrug.drugstore.model.OutpatientDTO;
import com.fenbetor.egodrug.drugstore.model.OutpatientMedicine;
import com.fenbetor.egodrug.drugstore.model.PrescriptionDetailInfo;

import java.util.Date;

public class PrescriptionAdapter extends BaseAdapter {

    private LayoutInflater inflater;
    private PrescriptionDetailInfo prescription;

    public PrescriptionAdapter(Context context) {
        inflater = LayoutInflater.from(context);
    }

    public void setPrescription(PrescriptionDetailInfo prescription) {
        this.prescription = prescription;
        this.notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // One extra row for the header, so three medicines give four rows.
        if (prescription != null) {
            return prescription.getOutpatientMedicines().size() + 1;
        }
        return 0;
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;

        // Views are inflated once and their children are cached in a ViewHolder stored as the tag;
        // recycled views reuse that holder.
        if (convertView == null) {
            /*
             * 列表adapter(convertView)
             */
            holder = new ViewHolder();

            convertView = inflater.inflate(R.layout.prescribe_row_body, null);// 关联布局文件

            holder.headerLayout = (LinearLayout) convertView.findViewById(R.id.headerLinearLayout);

            holder.header = (LinearLayout) convertView.findViewById(R.id.header);
            holder.status = (TextView) convertView.findViewById(R.id.tv_status);
            holder.validity = (TextView) convertView.findViewById(R.id.tv_validity);
            holder.invalidity = (TextView) convertView.findViewById(R.id.tv_invalidity);

            holder.name = (TextView) convertView.findViewById(R.id.tv_name);

            holder.organization = (TextView) convertView.findViewById(R.id.tv_organization);
            holder.division = (TextView) convertView.findViewById(R.id.tv_division);
            holder.diagnosis = (TextView) convertView.findViewById(R.id.tv_diagnosis);
            holder.doctor = (TextView) convertView.findViewById(R.id.tv_doctor);
            holder.time = (TextView) convertView.findViewById(R.id.tv_time);

            holder.body = (LinearLayout) convertView.findViewById(R.id.body);

            holder.rpLayout = (LinearLayout) convertView.findViewById(R.id.linearLayout_rp);

            holder.drugName = (TextView) convertView.findViewById(R.id.drugName);
            holder.drugForm = (TextView) convertView.findViewById(R.id.drugForm);
            holder.drugSpecification = (TextView) convertView.findViewById(R.id.drugSpecification);
            holder.drugDosage = (TextView) convertView.findViewById(R.id.drugDosage);
            holder.drugTotal = (TextView) convertView.findViewById(R.id.drugTotal);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Position 0 is the header; position n shows medicine n-1.
        if (position == 0) {
            holder.headerLayout.setVisibility(LinearLayout.VISIBLE);
            holder.body.setVisibility(LinearLayout.GONE);
            /*
             * Header
             */
            String validateString = prescription.getValidDate();
            // The valid date must use the "yyyy-MM-dd HH:mm:ss" pattern; the prescription counts
            // as valid while that moment is still in the future.
            Date validDate = StringUtils.parseDate(validateString, "yyyy-MM-dd HH:mm:ss");
            Boolean isValid = validDate.after(new Date());

            holder.status.setText(prescription.getStatusName());
            if (isValid) {
                // The remaining milliseconds are divided by one day and truncated, so 36 hours
                // left shows 1 day and under 24 hours shows 0.
                long day = (validDate.getTime() - (new Date()).getTime()) / (24 * 60 * 60 * 1000);
                holder.validity.setText(String.format("本处方%d日内有效", day));
            } else {
                holder.header.setBackgroundResource(R.color.app_gray_light_c8);
                holder.validity.setText("处方已过有效期");
            }
            // Uses "将" (will) for a date still to come and "已" (already) for a past one, followed
            // by the raw date string.
            holder.invalidity.setText(String.format("%s于%s失效", isValid ? "将" : "已", validateString));

            OutpatientDTO outpatientDTO = prescription.getOutpatient();
            String organization = outpatientDTO.getHospName();
            outpatientDTO.getDeptName();

            holder.organization.setText(organization);
            // Shows the patient's name, sex and age, separated by spaces, with "岁" after the age.
            holder.name.setText(String.format("%s %s %s岁", outpatientDTO.getName(), outpatientDTO.getSexName(), outpatientDTO.getAge()));

            holder.organization.setText(outpatientDTO.getHospName());
            holder.division.setText(outpatientDTO.getDeptName());
            holder.diagnosis.setText(outpatientDTO.getIcdDesc());
            holder.doctor.setText(outpatientDTO.getDoctorName());
            holder.time.setText(prescription.getPrescriptionDate());
        } else {
            holder.headerLayout.setVisibility(LinearLayout.GONE);
            holder.body.setVisibility(LinearLayout.VISIBLE);

            /*
             * body
             */
            int index = position - 1;
            // The Rp section is shown only on the first medicine row, and it is hidden again on
            // other rows because views are recycled.
            if (index == 0) {
                holder.rpLayout.setVisibility(LinearLayout.VISIBLE);
            }
            else if (holder.rpLayout != null) {
                holder.rpLayout.setVisibility(LinearLayout.GONE);
            }

            OutpatientMedicine outpatientMedicine = (OutpatientMedicine) prescription.getOutpatientMedicines().get(index);
            // The number is the row position, so the first medicine is "1."
            holder.drugName.setText(String.format("%d.     %s", position, outpatientMedicine.getCommonName()));
            holder.drugForm.setText(String.format("剂型：%s", outpatientMedicine.getDosageForm()));
            holder.drugSpecification.setText(String.format("规格：%s", outpatientMedicine.getSpecification()));

            // A non-empty method detail replaces the "用法用量：" label; dose, frequency and days are
            // then appended when present, for example "口服，每次2片，每日三次，服用7天".
            String doageString = String.format("用法用量：");
            if(StringUtils.isNotEmpty(outpatientMedicine.getMethodDetail())){
                doageString = String.format("%s", outpatientMedicine.getMethodDetail());
            }
            if(StringUtils.isNotEmpty(outpatientMedicine.getDoseUnit())){
                doageString = String.format("%s，每次%s%s", doageString, outpatientMedicine.getDoseQuantity(), outpatientMedicine.getDoseUnit());
            }
            if(StringUtils.isNotEmpty(outpatientMedicine.getFreqName())){
                doageString = String.format("%s，%s", doageString, outpatientMedicine.getFreqName());
            }
            if(StringUtils.isNotEmpty(outpatientMedicine.getTotalDay())){
                doageString = String.format("%s，服用%s天", doageString, outpatientMedicine.getTotalDay());
            }
            holder.drugDosage.setText(doageString);

            // Total quantity followed by its unit, after "共计".
            holder.drugTotal.setText(String.format("共计%s%s", outpatientMedicine.getTotalQuantity(), outpatientMedicine.getTotalUnit()));
        }

        return convertView;
    }

    /*
     * 声明控件
     */
    public final class ViewHolder {
        /**
         * Header section, shown only on row 0.
         */
        LinearLayout headerLayout;

        LinearLayout header;
        TextView status;
        TextView validity;
        TextView invalidity;

        TextView name;

        TextView organization;
        TextView division;
        TextView diagnosis;
        TextView doctor;
        TextView time;


        /**
         * Body section, shown on each medicine row.
         */
        LinearLayout body;


        /**
         * Rp section inside the body, visible only on the first medicine row.
         */
        LinearLayout rpLayout;
        TextView drugName;
        TextView drugForm;
        TextView drugSpecification;
        TextView drugDosage;
        TextView drugTotal;
    }
}
