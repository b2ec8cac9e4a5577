/*
 * Creates a user account from a form and posts it to a remote script through Volley.
 * RegisterOperator checks that the password and its confirmation match and that the email and
 * password are filled in, checks for an active network, then calls CreateAccount, which posts full
 * name, contact, password, email and a fixed user type. When the reply's first key is "Success",
 * the form is cleared, a local broadcast with action "show_POSDetails" is sent, and the activity
 * closes. Any other reply, a parse failure or a network error shows a toast and leaves the form in
 * place. Views bound in onCreate are used by validation, request building and ClearText.
 */
package com.valsaria.dataviking;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.google.android.material.textfield.TextInputLayout;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class AddOperators extends AppCompatActivity {


    /**
     * The layouts show validation errors: txtLayoutPwd2 is checked by both validators, and
     * txtLayoutCPwd2 holds the confirmation compared against it.
     */
    TextInputLayout mTxtLayoutEmail, txtLayoutPwd2, txtLayoutCPwd2;
    EditText txtFullName, txtUsername, txtContact, txtEmailAddress, txtPassword;
    ProgressDialog progressDialog;
    RequestQueue requestQueue;
    String InsertData = "https://pos-server.example/POSV2/Uploads/DataKing/AddPOSUsers.php";
    /**
     * Sent as "userType"; it is never changed, so every account created here gets this group.
     */
    String UserGroup = "User";



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_operators);
        // getSupportActionBar returns null when the theme has no action bar, so this line relies
        // on the activity theme providing one.
        getSupportActionBar().setTitle("Create User Account");
        mTxtLayoutEmail = findViewById(R.id.txtLayoutEmail2);
        txtLayoutPwd2 = findViewById(R.id.txtLayoutPwd2);
        txtFullName = findViewById(R.id.txtFullName);
        txtUsername = findViewById(R.id.txtUsername);
        txtContact = findViewById(R.id.txtContact);
        txtEmailAddress = findViewById(R.id.txtEmailAddress);
        txtPassword = findViewById(R.id.txtPassword);
        txtLayoutCPwd2 = findViewById(R.id.txtLayoutCPwd2);


    }



    public void RegisterOperator(View view){
        // ValidatePaswd runs first and && short-circuits, so when the passwords fail,
        // ValidateEmail does not run and its errors are not refreshed until a later tap.
        if (ValidatePaswd() && ValidateEmail()){
            if (!IsConnected()) {
                // Offline path: "Try again" re-checks connectivity and either submits or closes
                // the activity with a toast, while "Ok" closes the activity without submitting.
                new AlertDialog.Builder(AddOperators.this)
                        .setIcon(R.drawable.ic_warning_black_24dp)
                        .setTitle("No Internet Connection")
                        .setMessage("Please check your network settings and try again.")
                        .setPositiveButton("Try again", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                if (!IsConnected()){
                                    Toast.makeText(getApplicationContext(),"No Internet Connection Try again Later", Toast.LENGTH_LONG).show();
                                    finish();
                                } else {
                                    CreateAccount();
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
                CreateAccount();
            }
        }
    }

    /**
     * Run after a successful create, just before the activity finishes.
     */
    public void ClearText(){
        txtUsername.setText("");
        txtContact.setText("");
        txtEmailAddress.setText("");
        txtPassword.setText("");
        txtFullName.setText("");
    }



    private void CreateAccount(){
        // Not cancelable, so the user cannot dismiss it; only the response or error callback
        // removes it.
        progressDialog = new ProgressDialog(this);
        progressDialog.setCancelable(false);
        progressDialog.setMessage("Creating Account...");
        progressDialog.show();
        StringRequest CreateAccount = new StringRequest(Request.Method.POST, InsertData, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try{
                    JSONObject jsonResponse = new JSONObject(response);
                    // Success is decided by the name of the reply's first key: {"Success":"Account
                    // created"} takes this branch, while {"Error":"Email exists"} takes the else
                    // branch.
                    if (jsonResponse.names().get(0).equals("Success")){
                        String succuss = jsonResponse.getString("Success");
                        Toast.makeText(getApplicationContext(),succuss,Toast.LENGTH_LONG).show();
                        ClearText();
                        progressDialog.dismiss();
                        // A local broadcast reaches only receivers inside this app that are
                        // registered for the "show_POSDetails" action. It is sent before finish so
                        // a listening screen can update as this one closes.
                        Intent Intent = new Intent("show_POSDetails");
                        Intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(Intent);
                        finish();
                    } else {
                        // If the reply has neither a leading "Success" key nor an "Error" key,
                        // getString throws and the catch block shows the exception message.
                        String error  =jsonResponse.getString("Error");
                        Toast.makeText(getApplicationContext(),error, Toast.LENGTH_LONG).show();
                        progressDialog.dismiss();
                    }
                }catch (JSONException e){
                    e.printStackTrace();
                    Toast.makeText(getApplicationContext(), e.getMessage(), Toast.LENGTH_LONG).show();
                    progressDialog.dismiss();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                progressDialog.dismiss();
                // Every Volley error, including HTTP error statuses from the server, shows this
                // same text, so the actual cause is not displayed.
                Toast.makeText(getApplicationContext(), "check internet connection", Toast.LENGTH_LONG).show();
            }
        }){
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> MapData = new HashMap<String, String>();
                MapData.put("oname",txtFullName.getText().toString());
                MapData.put("contact",txtContact.getText().toString());
                MapData.put("pwd1",txtPassword.getText().toString());
                MapData.put("email",txtEmailAddress.getText().toString());
                MapData.put("userType",UserGroup);

                return MapData;
            }
        };
        // Created on the first request and reused for later submissions from this activity.
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(getApplicationContext());
        }
        requestQueue.add(CreateAccount);

    }



    /**
     * True only when an active network exists and reports itself connected; a null active network
     * gives false.
     */
    private boolean IsConnected() {
        ConnectivityManager mngr = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
        NetworkInfo niff = mngr.getActiveNetworkInfo();
        return niff != null && niff.isConnected();
    }


    /**
     * Checks the email field and then the password field, returning at the first that is empty
     * after trimming; both errors are cleared only when both pass.
     */
    private boolean ValidateEmail() {

        String email = mTxtLayoutEmail.getEditText().getText().toString().trim();
        String pwd2 = txtLayoutPwd2.getEditText().getText().toString().trim();
        if (email.isEmpty()){
            mTxtLayoutEmail.setError("Field can't be empty");
            return false;
        } else if (pwd2.isEmpty()){
            txtLayoutPwd2.setError("Field can't be empty");
            return false;

        }else {
            mTxtLayoutEmail.setError(null);
            txtLayoutPwd2.setError(null);
            return true;
        }
    }


    /**
     * Compares trimmed values: the confirmation must be non-empty and equal to the password, so
     * "abc " and "abc" match. An empty confirmation is reported before any mismatch. On success,
     * the errors on both password layouts are cleared.
     */
    private boolean ValidatePaswd() {
        String pwd1 = txtLayoutCPwd2.getEditText().getText().toString().trim();
        String pwd2 = txtLayoutPwd2.getEditText().getText().toString().trim();
        if (pwd1.isEmpty()){
            txtLayoutCPwd2.setError("Field can't be empty");
            return false;
        } else if (!pwd2.equals(pwd1)){
            txtLayoutCPwd2.setError("Password doesn't match");
            return false;
        }
        else {
            txtLayoutCPwd2.setError(null);
            txtLayoutPwd2.setError(null);
            return true;
        }

    }


}
