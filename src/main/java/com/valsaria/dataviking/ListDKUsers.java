/*
 * Loads the operator accounts from the server as a JSON array and lists them in a RecyclerView
 * through Rv_OperatorsAdapter. The list loads in onCreate and again each time the local
 * "show_POSDetails" broadcast arrives, which EditOperatorActivity sends after a save. A search box
 * in the action bar passes each change in its text to the current adapter's filter. Back opens
 * ManagementCenter.
 */
package com.valsaria.dataviking;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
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

public class ListDKUsers extends AppCompatActivity {

    String FetchOperators = "https://salesapi.example/POSV2/Uploads/DataKing/FetchOperators.php";

    TextView mtxtSalesRecords;
    RecyclerView recyclerView;
    Rv_OperatorsAdapter rv_operatorsAdapter;
    RequestQueue requestQueue;

    /**
     * Reloads the whole list on each broadcast. It runs on the main thread, so it can use the
     * views directly.
     */
    BroadcastReceiver showPOSDetails = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            ShowOperators();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_list_dkusers);
        getSupportActionBar().setTitle("Users");
        mtxtSalesRecords = findViewById(R.id.txtSalesRecords);
        recyclerView = findViewById(R.id.rv_list_operators);
        recyclerView.setLayoutManager(new LinearLayoutManager(getApplicationContext()));
        recyclerView.setHasFixedSize(true);
        // Registered before the first load, so a broadcast sent while the first request is in
        // flight still triggers a reload.
        LocalBroadcastManager.getInstance(this).registerReceiver(showPOSDetails, new IntentFilter("show_POSDetails"));
        ShowOperators();
    }

    public void ShowOperators() {
        StringRequest stringRequest = new StringRequest(Request.Method.GET, FetchOperators, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    // Each element must carry all six keys. getString throws on a missing key, so
                    // the previous adapter, if any, stays on screen.
                    List<Rv_OperatorsDetails> operatorsDetails = new ArrayList<>();
                    JSONArray jsonArray = new JSONArray(response);
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject jsonObject = jsonArray.getJSONObject(i);
                        operatorsDetails.add(new Rv_OperatorsDetails(
                                jsonObject.getString("id"),
                                jsonObject.getString("oname"),
                                jsonObject.getString("contact"),
                                jsonObject.getString("email"),
                                jsonObject.getString("userStatus"),
                                jsonObject.getString("userType")));
                    }
                    // Each load builds a new adapter that replaces the old one. The search
                    // listener reads this field, so it always filters whatever list is showing.
                    rv_operatorsAdapter = new Rv_OperatorsAdapter(operatorsDetails, ListDKUsers.this);
                    recyclerView.setAdapter(rv_operatorsAdapter);
                    // The empty-state text shows only when the array has no elements, as with
                    // "[]".
                    mtxtSalesRecords.setVisibility(operatorsDetails.isEmpty() ? View.VISIBLE : View.GONE);
                } catch (JSONException e) {
                    e.printStackTrace();
                    Toast.makeText(getApplicationContext(), "Error :" + e.getMessage(), Toast.LENGTH_LONG).show();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Toast.makeText(getApplicationContext(), "Error :" + error.getMessage(), Toast.LENGTH_LONG).show();
            }
        });
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(getApplicationContext());
        }
        requestQueue.add(stringRequest);
    }

    public void AddOperator(View view) {
        startActivity(new Intent(this, AddOperators.class));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main_menu, menu);
        SearchView searchView = (SearchView) menu.findItem(R.id.action_search).getActionView();
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // Returns false so the SearchView handles submit in its default way; filtering
                // already happens on each change.
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // Null until the first response arrives, so typing before the list loads does
                // nothing.
                if (rv_operatorsAdapter != null) {
                    rv_operatorsAdapter.getFilter().filter(newText);
                }
                return false;
            }
        });
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected void onDestroy() {
        // Matches the registration in onCreate, so a destroyed screen never receives the
        // broadcast.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(showPOSDetails);
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // Back starts ManagementCenter instead of running the default back handling, which is
        // never called here.
        startActivity(new Intent(ListDKUsers.this, ManagementCenter.class));
    }
}
