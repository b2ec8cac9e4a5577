/*
 * Loads sales records from the server as a JSON array, turns each into an Rv_SalesDetails and
 * lists them through Rv_SalesAdapter. A progress bar stays visible until the request ends, whether
 * it succeeds, fails to parse or fails on the network. The action bar's search box filters the
 * adapter that the last load set. Back opens HomepageActivity.
 */
package com.valsaria.dataviking;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SalesTracker extends AppCompatActivity {

    String FetchSalesDetails = "https://sales-server.example/POSV2/Uploads/DataKing/FetchSales.php";

    TextView mtxtSalesRecords;
    /**
     * Held as a plain View, because this class only changes its visibility.
     */
    View mSwipeItemsSalesTracker;
    ProgressBar progressShown;
    RecyclerView recyclerView;
    Rv_SalesAdapter rv_salesAdapter;
    RequestQueue requestQueue;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sales_tracker);
        getSupportActionBar().setTitle("Data Sales");

        mtxtSalesRecords = findViewById(R.id.txtSalesRecords);
        mSwipeItemsSalesTracker = findViewById(R.id.SwipeItemsSalesTracker);
        progressShown = findViewById(R.id.progressShown);
        recyclerView = findViewById(R.id.rv_list_bulk_Tracker);
        recyclerView.setLayoutManager(new LinearLayoutManager(getApplicationContext()));
        recyclerView.setHasFixedSize(true);

        // The only load. Nothing else in this class calls ShowSaleDetails again.
        ShowSaleDetails();
    }

    public void ShowSaleDetails() {
        StringRequest stringRequest = new StringRequest(Request.Method.GET, FetchSalesDetails, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    List<Rv_SalesDetails> rv_salesList = new ArrayList<>();
                    JSONArray jsonArray = new JSONArray(response);
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject jsonObject = jsonArray.getJSONObject(i);
                        // Six of the fifteen constructor arguments are empty strings or 0.0,
                        // because this feed supplies no value for them. getDouble accepts a JSON
                        // number or a numeric string and throws on anything else.
                        rv_salesList.add(new Rv_SalesDetails(
                                jsonObject.getString("ID"),
                                "",
                                jsonObject.getString("userID"),
                                "",
                                jsonObject.getString("user"),
                                jsonObject.getString("saleIdentity"),
                                jsonObject.getString("paymentStatus"),
                                jsonObject.getString("paymentDate"),
                                jsonObject.getString("Contact"),
                                jsonObject.getDouble("DataVolume"),
                                jsonObject.getDouble("amountPaid"),
                                0.0,
                                0.0,
                                0.0,
                                0.0));
                    }

                    rv_salesAdapter = new Rv_SalesAdapter(getApplicationContext(), rv_salesList);
                    // On an empty array, only the empty-state text is shown. The adapter is not
                    // attached, and the list container keeps the visibility the layout gave it.
                    if (rv_salesAdapter.getItemCount() == 0) {
                        mtxtSalesRecords.setVisibility(View.VISIBLE);
                    } else {
                        mtxtSalesRecords.setVisibility(View.GONE);
                        mSwipeItemsSalesTracker.setVisibility(View.VISIBLE);
                        recyclerView.setAdapter(rv_salesAdapter);
                    }
                    // Hidden on this branch and on both failure paths below, so the spinner never
                    // stays up after the request ends.
                    progressShown.setVisibility(View.GONE);
                } catch (JSONException e) {
                    e.printStackTrace();
                    // A parse failure leaves the list as it was and shows the parser's message.
                    progressShown.setVisibility(View.GONE);
                    Toast.makeText(getApplicationContext(), "Error :" + e.getMessage(), Toast.LENGTH_LONG).show();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Network and HTTP failures show Volley's message, which may be null and then
                // prints as "Error :null".
                progressShown.setVisibility(View.GONE);
                Toast.makeText(getApplicationContext(), "Error :" + error.getMessage(), Toast.LENGTH_LONG).show();
            }
        });
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(getApplicationContext());
        }
        requestQueue.add(stringRequest);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main_menu, menu);
        SearchView searchView = (SearchView) menu.findItem(R.id.action_search).getActionView();
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // Null before the first response, and also stays null if that response failed.
                if (rv_salesAdapter != null) {
                    rv_salesAdapter.getFilter().filter(newText);
                }
                return false;
            }
        });
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Back starts HomepageActivity instead of running the default back handling.
     */
    @Override
    public void onBackPressed() {
        startActivity(new Intent(SalesTracker.this, HomepageActivity.class));
    }
}
