/*
 * Shows sales records as cards and lets a search text narrow them by customer contact. Binding
 * reads the displayed list by position. The Filter builds a new matching list from the unfiltered
 * copy, then swaps its contents into the displayed list before refreshing the whole view. The copy
 * is taken only once, in the constructor, so records added to the caller's list later are not
 * searched.
 */
package com.valsaria.dataviking;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Sales list with a contact search. rv_salesDetails is what is displayed, and SaleDetailsAll is
 * the unfiltered copy the search runs against.
 */
public class Rv_SalesAdapter extends RecyclerView.Adapter<Rv_SalesAdapter.SalesViewHolder> implements Filterable {

    Context context;
    private List<Rv_SalesDetails> rv_salesDetails;
    private List<Rv_SalesDetails> SaleDetailsAll;

    public Rv_SalesAdapter(Context context, List<Rv_SalesDetails> rv_salesDetails) {
        this.context = context;
        this.rv_salesDetails = rv_salesDetails;
        // A separate copy is needed because publishResults clears rv_salesDetails. Searching that
        // list instead would lose rows each time the query narrowed.
        this.SaleDetailsAll = new ArrayList<>(rv_salesDetails);

    }

    @Override
    public SalesViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemDetails = LayoutInflater.from(context).inflate(R.layout.card_sales_report,parent,false);
        return new SalesViewHolder(itemDetails);
    }

    @Override
    public void onBindViewHolder(SalesViewHolder holder, int position) {
        holder.mcard_SalesTracker.setAnimation(AnimationUtils.loadAnimation(context,R.anim.fade_scale_anim));
        NumberFormat amountFormat = new DecimalFormat("#,###");

        DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
        Date date = null;
        try {
            date = dateFormat.parse(rv_salesDetails.get(position).getPaymentDate());
        } catch (ParseException e) {
            e.printStackTrace();
        }
        String dateString = date == null ? rv_salesDetails.get(position).getPaymentDate() : DateFormat.getDateInstance(DateFormat.FULL).format(date);

        // The status is matched as a substring, so any value containing Pending gets P and every
        // other value, including an empty one, gets S. A null status would throw here. The two
        // branches differ only in that letter.
        if (rv_salesDetails.get(position).getPaymentStatus().contains("Pending")){
            holder.mTvSaleDatePayment.setText(dateString);
            holder.tvStatus.setText("P");
            // The volume also passes through the no-decimal format, so 2.5 shows as 2GB and 0.4 as
            // 0GB.
            holder.tvSaleDataBundle.setText("Package: " + amountFormat.format(rv_salesDetails.get(position).getDataVolume()) + "GB");
            holder.mTvSaleSoldBy.setText("Sold By: " + rv_salesDetails.get(position).getUser());
            holder.mTvSaleAmountPaid.setText("Paid: UGX. " + amountFormat.format(rv_salesDetails.get(position).getAmountPaid()));
            holder.tvSaleCustomer.setText(rv_salesDetails.get(position).getContact());
        }else {
            holder.mTvSaleDatePayment.setText(dateString);
            holder.tvStatus.setText("S");
            holder.tvSaleDataBundle.setText("Package: " + amountFormat.format(rv_salesDetails.get(position).getDataVolume()) + "GB");
            holder.mTvSaleSoldBy.setText("Sold By: " + rv_salesDetails.get(position).getUser());
            holder.mTvSaleAmountPaid.setText("Paid: UGX. " + amountFormat.format(rv_salesDetails.get(position).getAmountPaid()));
            holder.tvSaleCustomer.setText(rv_salesDetails.get(position).getContact());


        }

    }

    @Override
    public int getItemCount() {
        return rv_salesDetails.size();
    }

    @Override
    public Filter getFilter() {
        // The same Filter instance is returned on every call.
        return salesFilter;
    }

    private Filter salesFilter = new Filter() {
        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            FilterResults filterResults = new FilterResults();
            List<Rv_SalesDetails> filteredList = new ArrayList<>();

            // A null or empty query restores the full snapshot, which is how clearing the search
            // brings every row back.
            if (constraint == null || constraint.length() == 0 ) {
                filteredList.addAll(SaleDetailsAll);
            } else {
                // Only the query is trimmed, and both sides are lowercased. A query of " AB "
                // therefore matches any contact holding ab anywhere. A null contact would throw in
                // the loop.
                String filteredText = constraint.toString().toLowerCase().trim();

                for (Rv_SalesDetails item : SaleDetailsAll) {
                    if (item.getContact().toLowerCase().contains(filteredText)){
                        filteredList.add(item);
                    }

                }
            }
            // Android's Filter runs performFiltering off the main thread and hands these results
            // to publishResults on it. For that reason this method only builds a new list and
            // reads the snapshot, and it touches no other adapter state.
            filterResults.values = filteredList;
            filterResults.count = filteredList.size();


            return filterResults;
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {

            // This mutates the caller's own list in place, since rv_salesDetails is the reference
            // handed to the constructor.
            rv_salesDetails.clear();
            // The cast holds because performFiltering always stores an ArrayList in values.
            rv_salesDetails.addAll((ArrayList<Rv_SalesDetails>) results.values);
            // A full refresh is used because the filtered list can differ from the old one at any
            // position.
            notifyDataSetChanged();


        }
    };

    public class SalesViewHolder extends RecyclerView.ViewHolder{

        public TextView mTvSaleDatePayment,tvStatus,tvSaleDataBundle,tvSaleCustomer,mTvSaleAmountPaid,mTvSaleSoldBy;
        public CardView mcard_SalesTracker;


        public SalesViewHolder(View itemView) {
            super(itemView);

            mTvSaleDatePayment = itemView.findViewById(R.id.tvSaleDatePayment);
            tvStatus = itemView.findViewById(R.id.tvStatus);
            tvSaleDataBundle = itemView.findViewById(R.id.tvSaleDataBundle);
            mTvSaleAmountPaid = itemView.findViewById(R.id.tvSaleAmountPaid);
            mTvSaleSoldBy = itemView.findViewById(R.id.tvSaleSoldBy);
            tvSaleCustomer = itemView.findViewById(R.id.tvSaleCustomer);

            mcard_SalesTracker = itemView.findViewById(R.id.card_SalesTracker);

        }
    }
}
