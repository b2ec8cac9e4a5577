/*
 * Collects a customer name and contact number and posts them as form fields to a remote script
 * through Volley. RegisterNow is the entry point: it validates both fields, checks for an active
 * network, and only then calls AddCustomer, which shows a progress dialog, queues the POST and
 * handles the JSON reply. A reply whose first key is "Success" is shown in a persistent snackbar,
 * while any other reply, a parse failure or a network error is shown as a toast. The views bound
 * in onCreate are used by validation, request building and the snackbar action, so onCreate must
 * run before any of them.
 */
package com.valsaria.dataviking;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.google.android.material.snackbar.Snackbar;
import com.google.android.material.textfield.TextInputLayout;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class AddCustomer extends AppCompatActivity {

    /**
     * The layouts carry the error messages set by ValidateEditText, which reads their inner
     * EditTexts; the EditTexts on the next line are what getParams sends and the snackbar action
     * clears.
     */
    TextInputLayout TextLayoutCName, TextLayoutCTel;
    EditText txtCustomerName, txtCustomerTel;
    /**
     * Replaced by a new dialog on each AddCustomer call; the response callbacks dismiss whichever
     * dialog the field holds when they run.
     */
    ProgressDialog progressDialog;
    /**
     * Created on the first request and reused for later submissions from this activity.
     */
    RequestQueue requestQueue;
    private String addCustomerUrl = "https://pos-server.example/POSV2/Uploads/DataKing/AddCustomer.php";
    /**
     * Anchor view the success snackbar is attached to.
     */
    ConstraintLayout constraintLayout;



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_customer);
        txtCustomerName = findViewById(R.id.txtCustomerName);
        txtCustomerTel = findViewById(R.id.txtCustomerTel);
        TextLayoutCName = findViewById(R.id.TextLayoutCName);
        TextLayoutCTel = findViewById(R.id.TextLayoutCTel);
        constraintLayout = findViewById(R.id.constraintLayout);
    }

    /**
     * Takes a View so it can act as a click handler; the view argument itself is not used.
     */
    public void RegisterNow(View view){
        // Nothing past this point runs when a field is empty; the error text is already set on
        // that field.
        if (ValidateEditText()){
            if (!IsConnected()){
                // Offline path: "Try again" re-checks connectivity and either submits or closes
                // the activity with a toast, while "Ok" closes the activity without submitting, so
                // the typed values are lost.
                new AlertDialog.Builder(AddCustomer.this)
                        .setIcon(R.drawable.ic_warning_black_24dp)
                        .setTitle("No Internet Connection")
                        .setMessage("Please check your network settings and try again.")
                        .setPositiveButton("Try again", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                if (!IsConnected()){
                                    Toast.makeText(getApplicationContext(),"No Internet Connection Try again Later",
                                            Toast.LENGTH_LONG).show();
                                    finish();
                                } else {
                                    AddCustomer();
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
                AddCustomer();
            }
        }

    }

    /**
     * Checks the name first and returns at the first empty field, so with both empty only the name
     * shows an error. Trimming means input of only spaces counts as empty. Both errors are cleared
     * only when both fields pass.
     */
    private boolean ValidateEditText() {
        String pname = TextLayoutCName.getEditText().getText().toString().trim();
        String pTel = TextLayoutCTel.getEditText().getText().toString().trim();
        if (pname.isEmpty()){
            TextLayoutCName.setError("Field can't be empty");
            return false;
        } else if (pTel.isEmpty()){
            TextLayoutCTel.setError("Field can't be empty");
            return false;
        }else {
            TextLayoutCName.setError(null);
            TextLayoutCTel.setError(null);
            return true;
        }
    }




    /**
     * True only when an active network exists and reports itself connected; when there is no
     * active network the null result gives false.
     */
    private boolean IsConnected() {
        ConnectivityManager mngr = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
        NetworkInfo niff = mngr.getActiveNetworkInfo();
        return niff != null && niff.isConnected();
    }

    public void AddCustomer(){
        // Cancelable, so a back press can hide the dialog while the request keeps running; the
        // callbacks still call dismiss on it.
        progressDialog = new ProgressDialog(AddCustomer.this);
        progressDialog.setCancelable(true);
        progressDialog.setMessage("Add New Customer...");
        progressDialog.show();
        StringRequest addCustomer = new StringRequest(Request.Method.POST, addCustomerUrl, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject jsonResp = new JSONObject(response);
                    // Success is decided by the name of the reply's first key:
                    // {"Success":"Customer added"} takes this branch, while {"Error":"Duplicate"}
                    // takes the else branch.
                    if (jsonResp.names().get(0).equals("Success")) {
                        progressDialog.dismiss();
                        String toastMsg = jsonResp.getString("Success");
                        // LENGTH_INDEFINITE keeps the message on screen until the user acts; the
                        // fields are cleared only when Ok is tapped, so the submitted values stay
                        // visible until then.
                        Snackbar snackbar = Snackbar.make(constraintLayout, toastMsg, Snackbar.LENGTH_INDEFINITE)
                                .setAction("Ok", new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        txtCustomerName.setText("");
                                        txtCustomerTel.setText("");
                                    }
                                })
                                .setActionTextColor(Color.WHITE);
                        View sbView = snackbar.getView();
                        sbView.setBackgroundColor(ContextCompat.getColor(AddCustomer.this, R.color.dk_color)); //change Snackbar's background color
                        TextView textView = sbView.findViewById(R.id.snackbar_text);
                        textView.setTextColor(Color.WHITE);
                        snackbar.show();
                    } else {
                        // If the reply has neither a leading "Success" key nor an "Error" key,
                        // getString throws and the catch block shows the exception message
                        // instead.
                        String error = jsonResp.getString("Error");
                        Toast.makeText(getApplicationContext(),error,Toast.LENGTH_LONG).show();
                        progressDialog.dismiss();
                    }

                }catch (JSONException e){
                    // Reached for replies that are not valid JSON, such as an HTML error page, as
                    // well as for a missing "Error" key.
                    e.printStackTrace();
                    Toast.makeText(getApplicationContext(),e.getMessage(),Toast.LENGTH_LONG).show();
                    progressDialog.dismiss();
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Reached for transport failures and HTTP error statuses; the toast shows Volley's
                // own message text.
                progressDialog.dismiss();
                Toast.makeText(getApplicationContext(),error.getMessage(),Toast.LENGTH_LONG).show();
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String,String> param = new HashMap<>();
                param.put("Customer",txtCustomerName.getText().toString());
                param.put("Contact",txtCustomerTel.getText().toString());

                return param;
            }
        };
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(getApplicationContext());
        }
        requestQueue.add(addCustomer);
    }



}
