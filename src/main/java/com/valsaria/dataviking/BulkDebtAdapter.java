/*
 * Shows one card per debt record in a RecyclerView and lets the list be narrowed by customer name.
 * The adapter renders from rv_salesDetails, the list passed in by the caller, while SaleDetailsAll
 * keeps a copy of every record taken in the constructor. salesFilter always searches that copy and
 * then rewrites rv_salesDetails in place before refreshing the view. Tapping a card opens
 * DebtPayment with that record's values as extras.
 */
package com.valsaria.dataviking;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.List;

public class BulkDebtAdapter extends RecyclerView.Adapter<BulkDebtAdapter.BulkSalesViewHolder> implements Filterable {

    Context context;
    private List<Rv_SalesDetails> rv_salesDetails;
    /**
     * Full set of records copied once at construction, so that filtering can always start over
     * from every record however much the shown list has been narrowed.
     */
    private List<Rv_SalesDetails> SaleDetailsAll;

    public BulkDebtAdapter(Context context, List<Rv_SalesDetails> rv_salesDetails) {

        this.context = context;
        // The caller's list is kept by reference, so the clear and addAll in publishResults change
        // the caller's list too.
        this.rv_salesDetails = rv_salesDetails;
        SaleDetailsAll = new ArrayList<>(rv_salesDetails);

    }


    @NonNull
    @Override
    public BulkDebtAdapter.BulkSalesViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        View v = LayoutInflater.from(context).inflate(R.layout.card_bulk_debt, parent, false);
        return new BulkDebtAdapter.BulkSalesViewHolder(v);

    }

    @Override
    public void onBindViewHolder(@NonNull BulkDebtAdapter.BulkSalesViewHolder holder, final int position) {

        holder.mcard_SalesTracker.setAnimation(AnimationUtils.loadAnimation(context,R.anim.fade_scale_anim));
        // Pattern "#,###" groups thousands and drops decimals, so a balance of 1500000 shows as
        // "1,500,000".
        DecimalFormat amountFormat = new DecimalFormat("#,###");
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        Date date = null;

        // Payment dates are expected as year-month-day text; if parsing fails the exception is
        // only logged and date stays null.
        try {
            date = sdf.parse(rv_salesDetails.get(position).getPaymentDate());

        } catch (ParseException e) {
            e.printStackTrace();
        }

        DateFormat df = DateFormat.getDateInstance(DateFormat.FULL);
        // A parsed date is shown in the locale's full style, and otherwise the raw stored text is
        // shown unchanged.
        String Pdate = date == null ? rv_salesDetails.get(position).getPaymentDate() : df.format(date);
        holder.mTvSaleDatePayment.setText(Pdate);
        holder.tvSaleDataBundle.setText("Package: "+amountFormat.format(rv_salesDetails.get(position).getTotalData())+"GB");
        holder.tvSaleCustomer.setText(rv_salesDetails.get(position).getCustomer());
        holder.tvSaleBalance.setText("Balance UGX. "+amountFormat.format(rv_salesDetails.get(position).getBalance()));

        holder.mcard_SalesTracker.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                Intent DebtPay = new Intent(context, DebtPayment.class);
                // The flag lets the activity start even when the adapter was given a non-Activity
                // context.
                DebtPay.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                DebtPay.putExtra("Balance", rv_salesDetails.get(position).getBalance());
                DebtPay.putExtra("DataAmount", rv_salesDetails.get(position).getDebit());
                DebtPay.putExtra("CustomerId", rv_salesDetails.get(position).getCustomerID());
                DebtPay.putExtra("Customer", rv_salesDetails.get(position).getCustomer());
                DebtPay.putExtra("SaleNo", rv_salesDetails.get(position).getSaleIdentity());
                DebtPay.putExtra("DataSent", rv_salesDetails.get(position).getDataVolume());
                DebtPay.putExtra("Package", rv_salesDetails.get(position).getTotalData());
                context.startActivity(DebtPay);

            }
        });
    }

    @Override
    public int getItemCount() {
        return rv_salesDetails.size();
    }

    @Override
    public Filter getFilter() {
        return salesFilter;
    }

    private Filter salesFilter = new Filter() {

        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            FilterResults results = new FilterResults();
            List<Rv_SalesDetails> filteredList = new ArrayList<>();
            // A null or empty query restores every record; otherwise the trimmed, lower-cased
            // query must appear anywhere in the lower-cased customer name.
            if (constraint == null || constraint.length() == 0) {
                filteredList.addAll(SaleDetailsAll);
            } else {
                String filterValue = constraint.toString().toLowerCase().trim();


                for (Rv_SalesDetails saleDetails : SaleDetailsAll) {
                    if (saleDetails.getCustomer().toLowerCase().contains(filterValue)) {
                        filteredList.add(saleDetails);
                    }
                }

            }
            results.values = filteredList;
            results.count = filteredList.size();
            return results;
        }

        // Replaces the displayed list with the filter result and redraws everything, since no
        // finer change notification is computed.
        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            rv_salesDetails.clear();
            rv_salesDetails.addAll((Collection<? extends Rv_SalesDetails>) results.values);
            notifyDataSetChanged();
        }
    };

    public class BulkSalesViewHolder extends RecyclerView.ViewHolder {

        public TextView mTvSaleDatePayment, tvStatus, tvSaleDataBundle, tvSaleDataSent, tvSaleCustomer, tvSaleBalance;
        public CardView mcard_SalesTracker;


        public BulkSalesViewHolder(@NonNull View itemView) {
            super(itemView);

            mTvSaleDatePayment = itemView.findViewById(R.id.tvSaleDatePayment);
            tvStatus = itemView.findViewById(R.id.tvStatus);
            tvSaleDataBundle = itemView.findViewById(R.id.tvSaleDataBundle);
            tvSaleDataSent = itemView.findViewById(R.id.tvSaleDataSent);
            tvSaleCustomer = itemView.findViewById(R.id.tvSaleCustomer);
            tvSaleBalance = itemView.findViewById(R.id.tvSaleBalance);
            mcard_SalesTracker = itemView.findViewById(R.id.card_BulkSalesTracker);

        }
    }
}
