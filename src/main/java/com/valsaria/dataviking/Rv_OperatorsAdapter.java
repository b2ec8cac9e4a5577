/*
 * Shows operator cards in a RecyclerView; tapping a card opens EditOperatorActivity with that
 * operator's details, and tapping the switch posts an activated or deactivate status to the
 * server. A Success reply sends a local show_POSDetails broadcast, and refreshing the list is left
 * to whatever receives it. Filtering by name draws from a copy made in the constructor and
 * rewrites the list the adapter displays. The Volley queue is static, so every adapter instance
 * sends through the same queue.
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
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.SwitchCompat;
import androidx.cardview.widget.CardView;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class Rv_OperatorsAdapter extends RecyclerView.Adapter<Rv_OperatorsAdapter.AccountsViewHolder> implements Filterable {


    /**
     * Used for animations, starting activities, toasts and the queue; FLAG_ACTIVITY_NEW_TASK below
     * lets startActivity work even when this is not an Activity context.
     */
    private Context context;
    /**
     * The displayed list is the caller's own list object, so publishResults clears and refills the
     * caller's list as well.
     */
    private List<Rv_OperatorsDetails> rvOperatorsDetails;
    /**
     * Snapshot taken once at construction; filtering always draws from it, so items added to the
     * caller's list later are not searchable.
     */
    private List<Rv_OperatorsDetails> OperatorsDetailsAll;
    String UpdateOperatorsStatus = "https://salesapi.example/POSV2/Uploads/DataKing/UpdateOperatorsStatus.php";
    /**
     * Static, so it is created with the context of the first adapter that sends a request and then
     * shared.
     */
    static RequestQueue requestQueue;


    public Rv_OperatorsAdapter(List<Rv_OperatorsDetails> rvOperatorsDetails,  Context context) {
        this.rvOperatorsDetails = rvOperatorsDetails;
        this.context = context;
        OperatorsDetailsAll = new ArrayList<>(rvOperatorsDetails);

    }

    @NonNull
    @Override
    public AccountsViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Inflating with a null parent means the card root's XML layout parameters are not
        // resolved against the RecyclerView.
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.card_operators_list,null);
        return new AccountsViewHolder(v);

    }

    @Override
    public void onBindViewHolder(@NonNull final AccountsViewHolder holder, final int position) {

        // Animations are set on every bind, so the fade replays whenever a card is rebound while
        // scrolling.
        holder.imageViewOperator.setAnimation(AnimationUtils.loadAnimation(context,R.anim.fade_transtition_anim));
        holder.OperatorCardView.setAnimation(AnimationUtils.loadAnimation(context,R.anim.fade_scale_anim));
        holder.tvOFullName.setText(rvOperatorsDetails.get(position).getOperatorsName());
        holder.tvOContact.setText(rvOperatorsDetails.get(position).getOperatorsTel());
        holder.tvOEmailAddress.setText(rvOperatorsDetails.get(position).getOperatorsEmail());
        holder.tvOStatus.setText(rvOperatorsDetails.get(position).getOperatorsStatus());

        holder.OperatorCardView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, EditOperatorActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.putExtra("Name",rvOperatorsDetails.get(position).getOperatorsName());
                intent.putExtra("OperatorNo",rvOperatorsDetails.get(position).getOperatorsID());
                intent.putExtra("UserRole",rvOperatorsDetails.get(position).getOperatorsRole());
                intent.putExtra("Email",rvOperatorsDetails.get(position).getOperatorsEmail());
                intent.putExtra("Tel",rvOperatorsDetails.get(position).getOperatorsTel());
                context.startActivity(intent);
            }
        });

        // Only the exact lowercase text activated checks the switch; any other status leaves it
        // off.
        if(rvOperatorsDetails.get(position).getOperatorsStatus().equals("activated")){
            holder.switchOperator.setChecked(true);
        }
        else{
            holder.switchOperator.setChecked(false);

        }

        // A click listener rather than a change listener, so the setChecked calls above send
        // nothing and only a user tap triggers an update.
        holder.switchOperator.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String OperatorID = rvOperatorsDetails.get(position).getOperatorsID();

                String Status;
                // isChecked already shows the toggled state when onClick runs, so checked sends
                // activated and unchecked sends deactivate.
                if(holder.switchOperator.isChecked()){
                    Status = "activated";

                    UpdateOperatorStatus(OperatorID,Status);

                }
                else{
                    Status = "deactivate";

                    UpdateOperatorStatus(OperatorID,Status);
                }
            }
        });



    }

    @Override
    public int getItemCount() {
        return rvOperatorsDetails.size();
    }

    /**
     * Posts id and userStatus as form fields; on Success it only broadcasts, leaving the shown
     * status text unchanged until a rebind, Error shows the server's message, and any other first
     * key or an unparsable body shows Not Saved.
     */
    private void UpdateOperatorStatus(final String OperatorID, final String OperatorStatus) {
        StringRequest stringRequest = new StringRequest(Request.Method.POST, UpdateOperatorsStatus,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try{
                            JSONObject jsonObject = new JSONObject(response);
                            if(jsonObject.names().get(0).equals("Success")){
                                Intent intent = new Intent("show_POSDetails");
                                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
                            }
                            else if(jsonObject.names().get(0).equals("Error")){
                                String Error = jsonObject.getString("Error");
                                Toast.makeText(context,Error,Toast.LENGTH_LONG).show();

                            }
                            else{
                                Toast.makeText(context,"Not Saved",Toast.LENGTH_LONG).show();

                            }
                        }
                        catch (JSONException e){
                            e.printStackTrace();
                            Toast.makeText(context,"Not Saved",Toast.LENGTH_LONG).show();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Toast.makeText(context,error.getMessage(),Toast.LENGTH_LONG).show();

                    }
                }
        )
        {
            @Nullable
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                params.put("id",OperatorID);
                params.put("userStatus",OperatorStatus);

                return params;
            }
        };

        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(context);
        }
        requestQueue.add(stringRequest);
    }

    @Override
    public Filter getFilter() {
        return operatorsFilter;
    }


    /**
     * Filter runs performFiltering on a worker thread and publishResults on the main thread, so
     * only publishResults touches the displayed list.
     */
    private Filter operatorsFilter = new Filter() {
        @Override
        protected FilterResults performFiltering(CharSequence constraint) {

            FilterResults results = new FilterResults();
            List<Rv_OperatorsDetails> filteredOperatorList = new ArrayList<>();

            // A null or empty query restores every item from the snapshot.
            if(constraint == null || constraint.length() == 0){
                filteredOperatorList.addAll(OperatorsDetailsAll);
            }
            else{
                // Case-insensitive substring match on the name only; the query is trimmed, so a
                // query of only spaces becomes empty and matches every name.
                String filterPattern = constraint.toString().toLowerCase().trim();
                for(Rv_OperatorsDetails operatorsDetails : OperatorsDetailsAll){
                    if(operatorsDetails.getOperatorsName().toLowerCase().contains(filterPattern)){
                        filteredOperatorList.add(operatorsDetails);
                    }
                }
            }

            results.values = filteredOperatorList;
            results.count = filteredOperatorList.size();
            return results;
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            rvOperatorsDetails.clear();
            // The raw Collection cast holds because performFiltering always stores a List of
            // operators in values.
            rvOperatorsDetails.addAll((Collection) results.values);
            notifyDataSetChanged();
        }
    };

    /**
     * Holds one card's views, looked up once per inflated card so binding does not search the
     * layout again.
     */
    public class AccountsViewHolder extends RecyclerView.ViewHolder {

        public TextView tvOFullName;
        public TextView tvOContact;
        public TextView tvOEmailAddress;
        public TextView tvOStatus;
        public SwitchCompat switchOperator;
        public ImageView imageViewOperator;
        public CardView OperatorCardView;


        public AccountsViewHolder(@NonNull View itemView) {
            super(itemView);

            tvOFullName = itemView.findViewById(R.id.tvOFullName);
            tvOContact = itemView.findViewById(R.id.tvOContact);
            tvOEmailAddress = itemView.findViewById(R.id.tvOEmailAddress);
            tvOStatus = itemView.findViewById(R.id.tvOStatus);
            switchOperator = itemView.findViewById(R.id.switchOperator);
            imageViewOperator = itemView.findViewById(R.id.imageViewOperator);
            OperatorCardView = itemView.findViewById(R.id.OperatorCardView);



        }
    }
}
