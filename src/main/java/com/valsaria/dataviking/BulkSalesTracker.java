/*
 * Downloads the bulk sales list as a JSON array with Volley, turns each element into an
 * Rv_SalesDetails and shows them through BulkSalesAdapter. Every load goes through
 * ShowSaleDetails, which runs at start-up and on swipe-to-refresh. It runs only after IsConnected
 * reports an active network; otherwise a dialog offers a retry or closes the activity. Each
 * successful response builds a fresh adapter. The search box in the options menu filters whichever
 * adapter is current, by customer name.
 */
package com.valsaria.dataviking;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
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

public class BulkSalesTracker extends AppCompatActivity {

//Strings for Php Script
    String FetchSalesDetails = "https://sales-server.example/POSV2/Uploads/DataKing/FetchBulkSales.php";

    Calendar calendar;

    Spinner mSpinnerPayments;
    TextView mtxtSalesRecords;
    SwipeRefreshLayout mSwipeItemsSalesTracker;
    /**
     * Hidden after each outcome of a request: success, JSON failure and network error.
     */
    ProgressBar progressShown;

    RecyclerView recyclerView;
    /**
     * Null until the first response parses, then replaced with a new adapter on each load; the
     * search listener always filters the current one.
     */
    BulkSalesAdapter rv_salesAdapter;
    /**
     * Created lazily on the first load and reused by every later refresh.
     */
    RequestQueue requestQueue;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bulk_sales_tracker);

        getSupportActionBar().setTitle("Bulk Data Purchases");

        mSpinnerPayments = findViewById(R.id.SpinnerDataBundle);
        mtxtSalesRecords = findViewById(R.id.txtSalesRecords);
        mSwipeItemsSalesTracker = findViewById(R.id.SwipeItemsSalesTracker);
        progressShown = findViewById(R.id.progressShown);
        calendar = Calendar.getInstance();

        recyclerView = findViewById(R.id.rv_list_bulk_Tracker);
        recyclerView.setLayoutManager( new LinearLayoutManager(getApplicationContext()));
        // Lets RecyclerView skip re-measuring itself when adapter contents change, because its
        // size does not depend on them.
        recyclerView.setHasFixedSize(true);



        // Checked once before the first load. With no network nothing is requested until Try
        // again, which checks again and then either loads or closes the activity.
        if (!IsConnected()) {
            new AlertDialog.Builder( this)
                    .setIcon(R.drawable.ic_warning_black_24dp)
                    .setTitle("No Internet Connection")
                    .setMessage("Please check your network settings and try again.")
                    .setPositiveButton("Try again", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            if (!IsConnected()) {
                                Toast.makeText(getApplicationContext(), "No Internet Connection Try again Later", Toast.LENGTH_LONG).show();
                                finish();
                            } else {
                                ShowSaleDetails();

                            }
                        }
                    })
                    .setNegativeButton("Ok", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // 'Ok' closes the activity rather than leaving an empty screen.
                            finish();
                        }
                    })
                    .show();
        } else {
            ShowSaleDetails();


        }
        // Swipe-to-refresh repeats the start-up connectivity check and dialog, using this activity
        // as the dialog's context.
        mSwipeItemsSalesTracker.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {

                if (!IsConnected()) {
                    new AlertDialog.Builder( BulkSalesTracker.this)
                            .setIcon(R.drawable.ic_warning_black_24dp)
                            .setTitle("No Internet Connection")
                            .setMessage("Please check your network settings and try again.")
                            .setPositiveButton("Try again", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    if (!IsConnected()) {
                                        Toast.makeText(getApplicationContext(), "No Internet Connection Try again Later", Toast.LENGTH_LONG).show();
                                        finish();
                                    } else {
                                        ShowSaleDetails();
                                    }
                                }
                            })
                            .setNegativeButton("Ok", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    finish();
                                }
                            })
                            .show();
                }else {
                    ShowSaleDetails();

                }
                // The spinner stops as soon as the request is queued or the dialog is shown, not
                // when the response arrives, so the list may update after the indicator has gone.
                mSwipeItemsSalesTracker.setRefreshing(false);

            }
        });

    }
    /**
     * Returns true only when an active network exists and reports itself connected; a null active
     * network gives false.
     */
    private boolean IsConnected() {
        ConnectivityManager cm = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        boolean isConnected = activeNetwork != null && activeNetwork.isConnected();

        return isConnected;
    }

    public void ShowSaleDetails() {

        // Volley delivers both callbacks on the main thread, so they update views directly.
        StringRequest stringRequest = new StringRequest(Request.Method.GET, FetchSalesDetails, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {

                try {



                    List<Rv_SalesDetails> rv_salesList = new ArrayList<>();
                    // The body must be a JSON array. A non-array body, or any element missing one
                    // of the keys read below, throws JSONException. The whole load is then dropped
                    // with a toast instead of showing a partial list.
                    JSONArray jsonArray = new JSONArray(response);
                    for (int i = 0; i < jsonArray.length(); i++) {

                        JSONObject jsonObject = jsonArray.getJSONObject(i);

                        // Only the fields the server returns are filled; the remaining string
                        // slots get empty strings and the remaining numeric slots 0.0.
                        Rv_SalesDetails rv_sales = new Rv_SalesDetails("",
                                jsonObject.getString("customerID"),
                                "",
                                jsonObject.getString("customer"),
                                "",
                                jsonObject.getString("saleIdentity"),
                                jsonObject.getString("paymentStatus"),
                                jsonObject.getString("paymentDate"),
                                jsonObject.getString("Contact"),
                                jsonObject.getDouble("DataVolume"),
                                0.0,
                                jsonObject.getDouble("TotalData"),
                                0.0,
                                0.0,
                                0.0);


                        rv_salesList.add(rv_sales);



                    }

                    // Built with the application context, so the adapter starts BulkSendData from
                    // a non-activity context.
                    rv_salesAdapter = new BulkSalesAdapter( getApplicationContext() ,rv_salesList);

                    // With zero rows the empty-records text is shown and the new adapter is not
                    // attached. Otherwise the text is hidden, the refresh layout is shown and the
                    // adapter is attached.
                    if (rv_salesAdapter.getItemCount() == 0){
                        mtxtSalesRecords.setVisibility(View.VISIBLE);
                    }else {
                        mtxtSalesRecords.setVisibility(View.GONE);
                        mSwipeItemsSalesTracker.setVisibility(View.VISIBLE);
                        recyclerView.setAdapter(rv_salesAdapter);
                    }




                    progressShown.setVisibility(View.GONE);

                } catch (JSONException e) {
                    e.printStackTrace();
                    progressShown.setVisibility(View.GONE);
                    Toast.makeText(getApplicationContext(), "Error :" + e.getMessage(), Toast.LENGTH_LONG).show();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                progressShown.setVisibility(View.GONE);
                Toast.makeText(getApplicationContext(), "Error :" + error.getMessage(), Toast.LENGTH_LONG).show();
            }
        });
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue( getApplicationContext());
        }
        requestQueue.add(stringRequest);
        
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {

        getMenuInflater().inflate(R.menu.main_menu, menu);
        MenuItem item = menu.findItem(R.id.action_search);
        // The cast requires the menu item to declare the AndroidX SearchView as its action view.
        SearchView searchView = (SearchView) item.getActionView();

        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener()
        {
            @Override
            public boolean onQueryTextSubmit( String s)
            {
                // Returning false lets SearchView perform its default submit action; filtering is
                // driven by text changes instead.
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText)
            {

                try {

                    // Before the first response there is no adapter, so typing does nothing. After
                    // it, each keystroke re-filters that adapter's full snapshot.
                    if (rv_salesAdapter != null){
                        rv_salesAdapter.getFilter().filter(newText);
                    }


                }catch (NullPointerException e){
                    e.printStackTrace();
                }


                // False leaves SearchView's default handling of text changes in place.
                return false;

            }
        });

        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Back opens HomepageActivity instead of the default back action. Because super is not called,
     * this activity is not finished and stays beneath the new one.
     */
    @Override
    public void onBackPressed() {
        Intent intent=new Intent(BulkSalesTracker.this, HomepageActivity.class);
        startActivity(intent);


    }
}
