/*
 * Supplies customer suggestions for an autocomplete field. Its filter searches a private full copy
 * of the list for a case-insensitive substring of the customer name and replaces the adapter's
 * visible items with the matches. Each row shows the name and the contact. Picking a suggestion
 * writes its contact, not its name, into the field.
 */
package com.valsaria.dataviking;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.List;

public class AutoComCustomerAdapter extends ArrayAdapter<CustomerDetail> {

    /**
     * Copied once in the constructor; this copy is needed because publishResults clears the
     * adapter's working list, and later searches must still see every customer.
     */
    private  List<CustomerDetail> customerDetailsFull;

    public AutoComCustomerAdapter(Context context, List<CustomerDetail> customerDetail) {
        // Resource id 0 is passed because getView inflates its own row layout.
        super(context,0,customerDetail);
       customerDetailsFull = new ArrayList<>(customerDetail);
    }



    @Override
    public Filter getFilter(){
        return customerFilter;
    }

    private Filter customerFilter = new Filter() {
        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            FilterResults results = new FilterResults();
            List<CustomerDetail> suggestion = new ArrayList<>();
            // A null or empty query restores the whole list.
            if (constraint == null || constraint.length() == 0){
                suggestion.addAll(customerDetailsFull);
            }else {
                // The query and names are lower-cased, so "ann" matches both "Joanne" and "ANNA".
                String filterPattern = constraint.toString().toLowerCase().trim();
                for (CustomerDetail item:customerDetailsFull){
                    if (item.getCustomer().toLowerCase().contains(filterPattern)){
                        suggestion.add(item);
                    }
                }
            }
            results.values = suggestion;
            results.count = suggestion.size();
            return results;
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            // Runs on the UI thread after filtering; clearing and then adding replaces the visible
            // items with the matches.
            clear();
            addAll((List) results.values);
            notifyDataSetChanged();
        }

        @Override
        public CharSequence convertResultToString(Object resultValue) {
            CustomerDetail fromObj = (CustomerDetail) resultValue;
            return fromObj.getContact();
        }
    };



    @NonNull
    @Override
    public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
        // Inflates a row only when no recycled view is supplied.
        if (convertView == null){

            convertView = LayoutInflater.from(getContext()).inflate(R.layout.card_autocomplete_customer,parent,false);

        }
        TextView txtCustomer = convertView.findViewById(R.id.txtCustomer);
        TextView txtContact = convertView.findViewById(R.id.contact);

        CustomerDetail mCustomerDetail = getItem(position);

        // getItem can return null, so the row text is set only when an item exists.
        if (mCustomerDetail != null){
            txtCustomer.setText(mCustomerDetail.getCustomer());
            txtContact.setText(mCustomerDetail.getContact());
        }



        return convertView;
    }


}
