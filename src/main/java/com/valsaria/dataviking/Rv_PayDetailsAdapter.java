/*
 * Binds a list of payment records to cards inflated from card_pay_report, with one card for each
 * list entry. The adapter keeps the list it was given and reads it by position on each bind, so
 * the item count and the shown rows follow that list directly. Each bind turns the stored date
 * text into a long local date and adds thousands separators to the amount.
 */
package com.valsaria.dataviking;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class Rv_PayDetailsAdapter extends RecyclerView.Adapter<Rv_PayDetailsAdapter.SalesViewHolder> {

Context context;
    private List<Rv_PayDetails> rv_payDetails;


    public Rv_PayDetailsAdapter(Context context, List<Rv_PayDetails> rv_payDetails) {
        this.context = context;
        this.rv_payDetails = rv_payDetails;
    }

    @Override
    public Rv_PayDetailsAdapter.SalesViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView adds the row view to the parent itself. The
        // parent is passed only so the layout's params resolve against it.
        View itemDetails = LayoutInflater.from(context).inflate(R.layout.card_pay_report,parent,false);
        return new SalesViewHolder(itemDetails);
    }

    @Override
    public void onBindViewHolder(Rv_PayDetailsAdapter.SalesViewHolder holder, int position) {
        // This is set on every bind, so the fade-and-scale plays again each time a recycled card
        // is filled with a new row.
        holder.card_ItemPay.setAnimation(AnimationUtils.loadAnimation(context,R.anim.fade_scale_anim));
        // The pattern groups thousands and shows no decimals, so 2500.75 shows as 2,501.
        NumberFormat amountFormat = new DecimalFormat("#,###");

        DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
        Date date = null;
        try {
            // Payment dates are read as yyyy-MM-dd text. If parsing fails, date stays null and the
            // text is shown as it came.
            date = dateFormat.parse(rv_payDetails.get(position).getPaymentDate());
        } catch (ParseException e) {
            e.printStackTrace();
        }
        // A parsed date is shown in the device locale's full style, which includes the weekday and
        // month name. Otherwise the stored text is used unchanged.
        String dateString = date == null ? rv_payDetails.get(position).getPaymentDate() : DateFormat.getDateInstance(DateFormat.FULL).format(date);

        holder.tvSentDate.setText(dateString);
        // The volume goes through toString rather than amountFormat, so it keeps whatever form its
        // own type prints.
        holder.tvDataBundle.setText("Bundle: " + rv_payDetails.get(position).getDataVolume().toString() + "GB");
        holder.tvAmountPaid.setText("Paid: UGX. " + amountFormat.format(rv_payDetails.get(position).getAmountPaid()));
        holder.tvCustomerContact.setText(rv_payDetails.get(position).getContact());

    }

    @Override
    public int getItemCount() {
        return rv_payDetails.size();
    }

    public class SalesViewHolder extends RecyclerView.ViewHolder{

        public TextView tvSentDate,tvDataBundle,tvAmountPaid,tvCustomerContact;
        public LinearLayout card_ItemPay;

        public SalesViewHolder(View itemView) {
            super(itemView);

            tvCustomerContact = itemView.findViewById(R.id.tvCustomerContact);
            tvDataBundle = itemView.findViewById(R.id.tvDataBundle);
            tvAmountPaid = itemView.findViewById(R.id.tvAmountPaid);
            tvSentDate = itemView.findViewById(R.id.tvSaleDatePayment);

            card_ItemPay = itemView.findViewById(R.id.card_ItemPay);

        }
    }
}
