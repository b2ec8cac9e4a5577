/*
 * Shows sales records as cards in a RecyclerView and lets the user narrow them by customer name.
 * Each card shows the payment date, package size, amount sent and customer. The adapter keeps two
 * lists. The list passed in is what gets displayed, and filtering rewrites it in place. A private
 * copy taken at construction is what every filter pass searches. Tapping a card opens BulkSendData
 * with that record's fields as intent extras.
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

public class BulkSalesAdapter extends RecyclerView.Adapter< BulkSalesAdapter.BulkSalesViewHolder> implements Filterable {

    /**
     * Displayed rows. This holds the caller's own list reference, so when publishResults clears
     * and refills it, the list the caller passed in changes too.
     */
    private List< Rv_SalesDetails> rv_salesDetails;
    /**
     * Unfiltered snapshot that every filter pass starts from, so clearing the search brings back
     * every original row even after rv_salesDetails was narrowed.
     */
    private List<Rv_SalesDetails> SaleDetailsAll;

    Context context;

    public class BulkSalesViewHolder extends RecyclerView.ViewHolder {

        public TextView  mTvSaleDatePayment,tvSaleDataBundle,tvSaleDataSent,tvStatus,tvSaleCustomer,tvSaleBalance;
        public CardView mcard_SalesTracker;

        public BulkSalesViewHolder(View view) {
            super(view);
            mTvSaleDatePayment = view.findViewById(R.id.tvSaleDatePayment);
            tvStatus = view.findViewById(R.id.tvStatus);
            tvSaleDataBundle = view.findViewById(R.id.tvSaleDataBundle);
            tvSaleDataSent = view.findViewById(R.id.tvSaleDataSent);
            tvSaleCustomer = view.findViewById(R.id.tvSaleCustomer);
            mcard_SalesTracker =  view.findViewById(R.id.card_BulkSalesTracker);
        }
}

    public BulkSalesAdapter(Context context, List<Rv_SalesDetails> rv_salesDetails) {
        this.context = context;
        this.rv_salesDetails = rv_salesDetails;

        // Copied before any filtering happens; items added to the passed list after construction
        // are never seen by the filter.
        SaleDetailsAll = new ArrayList<>(rv_salesDetails);
}

    @Override
    public BulkSalesViewHolder onCreateViewHolder(ViewGroup parent,int viewType) {
        // attachToRoot is false because RecyclerView attaches the row itself.
        View itemView = LayoutInflater.from(context).inflate(R.layout.card_bulk_sales, parent, false);
        return new BulkSalesViewHolder(itemView);
}

    @Override
    public void onBindViewHolder(final BulkSalesViewHolder holder, final int position) {

        // The animation is set on every bind, so a recycled card replays the fade-scale each time
        // it scrolls back into view.
        holder.mcard_SalesTracker.setAnimation(AnimationUtils.loadAnimation(context,R.anim.fade_scale_anim));
        // Pattern #,### groups thousands and drops the fraction with half-even rounding, so 1500.0
        // shows as 1,500, 12.7 as 13 and 2.5 as 2.
        NumberFormat amountFormat = new DecimalFormat("#,###");
        String pattern = "yyyy-MM-dd";
        DateFormat df = new SimpleDateFormat(pattern);
        Date date = null;
        // Payment dates are expected as yyyy-MM-dd. A string that fails to parse leaves date null
        // and is shown unchanged below, so a bad date never blocks the row.
        try {
            date = df.parse(rv_salesDetails.get(position).getPaymentDate());
        } catch (ParseException e) {
            e.printStackTrace();
        }
        // A parsed date is reformatted in the device locale's FULL style, which spells out the
        // weekday and month name.
        String PaymentDate = date == null ? rv_salesDetails.get(position).getPaymentDate() : DateFormat.getDateInstance(DateFormat.FULL).format(date);
        holder.mTvSaleDatePayment.setText(PaymentDate);
        holder.tvSaleDataBundle.setText("Package: "+amountFormat.format(rv_salesDetails.get(position).getTotalData())+ "GB");
        holder.tvSaleDataSent.setText("Sent: "+amountFormat.format(rv_salesDetails.get(position).getDataVolume())+ "GB");
        holder.tvSaleCustomer.setText(rv_salesDetails.get(position).getCustomer());
        // The listener captures the position at bind time. After a filter, notifyDataSetChanged
        // rebinds every visible card, so each listener reads the row now shown at that position.
        holder.mcard_SalesTracker.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {


                Intent intent = new Intent(context , BulkSendData.class);
                // The tracker builds this adapter with the application context. Starting an
                // activity from a non-activity context needs a new task.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.putExtra("Balance",rv_salesDetails.get(position).getBalance());
                intent.putExtra("DataAmount",rv_salesDetails.get(position).getDebit());
                intent.putExtra("CustomerId",rv_salesDetails.get(position).getCustomerID());
                intent.putExtra("Customer",rv_salesDetails.get(position).getCustomer());
                intent.putExtra("SaleNo",rv_salesDetails.get(position).getSaleIdentity());
                intent.putExtra("DataSent",rv_salesDetails.get(position).getDataVolume());
                intent.putExtra("Package",rv_salesDetails.get(position).getTotalData());
                intent.putExtra("PhoneNumber",rv_salesDetails.get(position).getContact());
                context.startActivity(intent);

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

    private Filter salesFilter = new Filter()
    {
        // Android runs this on a worker thread. It only reads SaleDetailsAll and builds a fresh
        // list, leaving the displayed list alone.
        @Override
        protected FilterResults performFiltering(CharSequence constraint)
        {
            FilterResults results = new FilterResults();
            List<Rv_SalesDetails> filteredData = new ArrayList<>();

            // A null or empty query returns the full snapshot.
            if (constraint == null || constraint.length() == 0)
            {
                filteredData.addAll(SaleDetailsAll);
            }
            else
            {
                // Lowercasing and trimming make the match ignore case and surrounding spaces, so a
                // query of ' ANN ' becomes 'ann'.
                String filterPattern = constraint.toString().toLowerCase().trim();

                for (Rv_SalesDetails item : SaleDetailsAll)
                {
                    // Substring match on the customer name only: 'ann' matches any customer string
                    // containing those letters in any case, anywhere in the name.
                    if (item.getCustomer().toLowerCase().contains( filterPattern))
                    {
                        filteredData.add(item);
                    }
                }
            }

            results.values = filteredData;
            results.count = filteredData.size();
            return results;
        }

        @Override
        protected void publishResults(CharSequence constraint,FilterResults filterResults)
        {
            // Runs on the UI thread. The displayed list is emptied and refilled rather than
            // swapped, then a full refresh redraws every row.
            rv_salesDetails.clear();
            rv_salesDetails.addAll((List) filterResults.values);
            notifyDataSetChanged();
        }
    };

}
