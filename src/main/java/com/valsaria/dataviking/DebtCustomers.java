/*
 * Shows a searchable list of bulk data debts, each row carrying data volume, debit, credit and
 * balance. onCreate checks connectivity first and either loads the list through ShowSaleDetails or
 * offers a retry dialog that closes the screen if the device is still offline. Swipe-to-refresh
 * repeats the same check. ShowSaleDetails fetches a JSON array with a GET request, builds a new
 * BulkDebtAdapter, and shows either the list or a no-records text. The search box in the options
 * menu filters whichever adapter the last load stored in rv_salesAdapter.
 */
package com.valsaria.dataviking;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DebtCustomers extends AppCompatActivity {

    TextView mtxtSalesRecords;
    SwipeRefreshLayout mSwipeItemsSalesTracker;
    /**
     * Progress indicator that every response path of ShowSaleDetails hides.
     */
    ProgressBar progressShown;
    Calendar calendar;

    Spinner mSpinnerPayments;
    BulkDebtAdapter rv_salesAdapter;//adapter for recycler view
    RecyclerView recyclerView;//recycler view to show debts
    RequestQueue requestQueue;//queue to perform requests to our URL

    String FetchSalesDetails = "https://pos-server.example/POSV2/Uploads/DataKing/FetchBulkDebts.php";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_debt_customers);
        getSupportActionBar().setTitle("Bulk Data Debts");
        mtxtSalesRecords = findViewById(R.id.txtSalesRecords);
        mSwipeItemsSalesTracker = findViewById(R.id.SwipeItemsSalesTracker);
        progressShown = findViewById(R.id.progressShown);
        calendar = Calendar.getInstance();
        recyclerView = findViewById(R.id.rv_list_bulk_Tracker);
        recyclerView.setLayoutManager(new LinearLayoutManager(getApplicationContext()));
        recyclerView.setHasFixedSize(true);

        // Without a network the list is not requested; Try again checks once more and loads on
        // success or closes the screen otherwise, while Ok always closes it.
        if(!IsConnected()){
            new AlertDialog.Builder(this)
                    .setIcon(R.drawable.ic_warning_black_24dp)
                    .setTitle("No Internet Connection")
                    .setMessage("Please check your network settings and try again.")
                    .setPositiveButton("Try again", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            if(!IsConnected()){
                                Toast.makeText(getApplicationContext(),"No Internet Connection Try again Later",Toast.LENGTH_LONG).show();
                                finish();
                            }else{
                                ShowSaleDetails();
                            }
                        }
                    }
                    )
                    .setNegativeButton("Ok", new DialogInterface.OnClickListener()
                    {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            finish();
                        }
                    })
                    .show();
        }else{
            ShowSaleDetails();
        }

        // Pull-to-refresh runs the same connectivity check, so its dialog can also close the
        // screen.
        mSwipeItemsSalesTracker.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                if(!IsConnected()){
                    new AlertDialog.Builder(DebtCustomers.this)
                            .setIcon(R.drawable.ic_warning_black_24dp)
                            .setTitle("No Internet Connection")
                            .setMessage("Please check your network settings and try again.")
                            .setPositiveButton("Try again", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    if(!IsConnected()){
                                        Toast.makeText(getApplicationContext(),"No Internet Connection Try again Later",Toast.LENGTH_LONG).show();
                                        finish();
                                    }else{
                                        ShowSaleDetails();
                                    }
                                }
                            }
                            )
                            .setNegativeButton("Ok", new DialogInterface.OnClickListener()
                            {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    finish();
                                }
                            })
                            .show();

                }else{
                    ShowSaleDetails();
                }
                // The refresh indicator is cleared right after the request is queued or the dialog
                // is shown, not when the reply arrives.
                mSwipeItemsSalesTracker.setRefreshing(false);
            }
        });

    }

    /**
     * False when there is no active network, since getActiveNetworkInfo then returns null, or when
     * that network is not yet connected.
     */
    private boolean IsConnected(){
        ConnectivityManager manager = (ConnectivityManager) getSystemService(Context.
                CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = manager.getActiveNetworkInfo();
        return networkInfo != null && networkInfo.isConnected();

    }

    /**
     * Requests all debts with a GET and no parameters, then rebuilds the adapter from the reply.
     */
    public void ShowSaleDetails() {
        final StringRequest saveRequest = new StringRequest(Request.Method.GET, FetchSalesDetails,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try{
                            List<Rv_SalesDetails> rv_salesList= new ArrayList<>();
                            Rv_SalesDetails rv_sales;
                            // Each object must hold all eight keys read below (customerID,
                            // customer, ref, paymentDate, DataVolume, debit, credit, Balance); a
                            // missing key or non-numeric amount throws JSONException, and no list
                            // is built from that reply. The remaining constructor arguments are
                            // given as empty strings and 0.00.
                            JSONArray array = new JSONArray(response);
                            for(int i = 0; i<array.length(); i++)
                            {
                                //getting debt object from json array
                                JSONObject sales = array.getJSONObject(i);

                                //adding debt to debt list
                                rv_sales = new Rv_SalesDetails(
                                        "",
                                        sales.getString("customerID"),
                                        "",
                                        sales.getString("customer"),
                                        "",
                                        sales.getString("ref"),
                                        "",
                                        sales.getString("paymentDate"),
                                        "",
                                        0.00,
                                        0.00,
                                        sales.getDouble("DataVolume"),
                                        sales.getDouble("debit"),
                                        sales.getDouble("credit"),
                                        sales.getDouble("Balance")
                                );
                                rv_salesList.add(rv_sales);
                            }
                            //creating adapter object and setting it to recyclerview
                            rv_salesAdapter = new BulkDebtAdapter(getApplicationContext(), rv_salesList);
                            // For an empty array the adapter is still stored for search but is not
                            // attached, so a list attached by an earlier load stays attached while
                            // the no-records text shows.
                            if(rv_salesAdapter.getItemCount() == 0){
                                mtxtSalesRecords.setVisibility(View.VISIBLE);
                            }else{
                                mtxtSalesRecords.setVisibility(View.GONE);
                                // The list container is made visible only once a load returns
                                // rows.
                                mSwipeItemsSalesTracker.setVisibility(View.VISIBLE);
                                recyclerView.setAdapter(rv_salesAdapter);
                            }
                            // Hidden on both the empty and the non-empty path.
                            progressShown.setVisibility(View.GONE);
                        }catch (JSONException e1) {
                            e1.printStackTrace();
                            progressShown.setVisibility(View.GONE);
                            // A malformed reply shows the parser's message to the user.
                            Toast.makeText(getApplicationContext(), "Error :" + e1.getMessage(), Toast.LENGTH_LONG).show();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        //on error fetching debts failed
                        progressShown.setVisibility(View.GONE);
                        // Network and server failures end here with only a toast, leaving any
                        // current list as it is.
                        Toast.makeText(getApplicationContext(), "Error :" + error.getMessage(), Toast.LENGTH_LONG).show();
                    }
                });

        //creating a request queue
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(getApplicationContext());
        }

        //adding the request to request queue
        requestQueue.add(saveRequest);
    }

    /**
     * Inflates the menu and wires its search box so the debt list is filtered as the user types.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        //Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.main_menu, menu);
        SearchView searchView = (SearchView) menu.findItem(R.id.action_search).getActionView();
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // Returning false leaves the submit action to the SearchView's default handling.
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                try{
                    // The null check covers typing before the first successful response has
                    // created an adapter.
                    if(rv_salesAdapter != null){
                        rv_salesAdapter.getFilter().filter(newText);
                    }
                }catch (NullPointerException e){
                    e.printStackTrace();
                }
                return false;
            }
        });
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onBackPressed() {
        // super is not called, so back opens the management screen on top of this one instead of
        // closing it.
        Intent in = new Intent(DebtCustomers.this, ManagementCenter.class);
        startActivity(in);
    }
}
