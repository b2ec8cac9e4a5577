/*
 * Edits one operator account's name, contact, email and role, and posts them to an update
 * endpoint. onCreate fills the four fields from the launching intent's extras and keeps the
 * operator number, which cannot be edited. SaveOperator posts the current field texts. On a
 * "Success" reply it sends the local broadcast "show_POSDetails", which ListDKUsers listens for to
 * reload its list, and then closes the screen.
 */
package com.valsaria.dataviking;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class EditOperatorActivity extends AppCompatActivity {

    EditText txtFullName, txtContact, txtEmailAddress, txtUserRole;
    /**
     * Taken from the "OperatorNo" extra and sent as "id", so it picks which account the server
     * updates.
     */
    String OperatorNo;
    RequestQueue requestQueue;
    String UpdateOperators = "https://salesapi.example/POSV2/Uploads/DataKing/UpdateOperators.php";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_operator);
        getSupportActionBar().setTitle("Edit User Account");
        txtFullName = findViewById(R.id.txtFullName);
        txtContact = findViewById(R.id.txtContact);
        txtEmailAddress = findViewById(R.id.txtEmailAddress);
        txtUserRole = findViewById(R.id.txtUserRole);

        Bundle bundle = getIntent().getExtras();
        // The extra keys must match what the launching screen puts into the intent.
        OperatorNo = bundle.getString("OperatorNo");
        txtFullName.setText(bundle.getString("Name"));
        txtContact.setText(bundle.getString("Tel"));
        txtEmailAddress.setText(bundle.getString("Email"));
        txtUserRole.setText(bundle.getString("UserRole"));
    }

    public void SaveOperator(View view) {
        StringRequest stringRequest = new StringRequest(Request.Method.POST, UpdateOperators,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            // The reply follows the same rule as the other screens: the first key
                            // says the outcome and its value is the message shown.
                            String Key = jsonObject.names().get(0).toString();
                            Toast.makeText(getApplicationContext(), jsonObject.getString(Key), Toast.LENGTH_LONG).show();
                            if (Key.equals("Success")) {
                                // Sent before finish(). ListDKUsers registers for this action in
                                // onCreate and unregisters in onDestroy, so it reloads only if it
                                // is still alive.
                                LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(new Intent("show_POSDetails"));
                                finish();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            Toast.makeText(getApplicationContext(), e.getMessage(), Toast.LENGTH_LONG).show();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Network or HTTP failures only show a toast, and the screen stays open so the
                // user can retry.
                Toast.makeText(getApplicationContext(), error.getMessage(), Toast.LENGTH_LONG).show();
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                // These names match the keys that ListDKUsers reads back from the operator list,
                // so a saved change shows up there after the reload.
                params.put("id", OperatorNo);
                params.put("oname", txtFullName.getText().toString());
                params.put("contact", txtContact.getText().toString());
                params.put("email", txtEmailAddress.getText().toString());
                params.put("userType", txtUserRole.getText().toString());
                return params;
            }
        };
        // Created lazily on the first save and reused afterwards.
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(getApplicationContext());
        }
        requestQueue.add(stringRequest);
    }
}
