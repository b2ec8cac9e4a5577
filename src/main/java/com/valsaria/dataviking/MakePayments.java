/*
 * Lets a user record a data-bundle sale. On start it fetches a sales ID from the server, shows
 * today's date and fills bundle size and price whenever the spinner selection changes. Pressing
 * pay checks the three text fields, may ask for confirmation, then posts the sale as form fields
 * and, on a Success reply, moves to SalesTracker. UserID from preferences, SalesNo from the fetch,
 * PayDate from the picker and the spinner-filled fields are kept in fields and read only when the
 * payment request is sent. Both network calls use the single progressDialog field.
 */
package com.valsaria.dataviking;

import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.google.android.material.textfield.TextInputLayout;

import java.text.DateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own spinner listener, so a selection can write straight into the bundle and amount
 * fields.
 */
public class MakePayments extends AppCompatActivity implements AdapterView.OnItemSelectedListener {
    EditText txtDataBundle,txtAmountPaid,txtContact;
    EditText txtPayDate;
    /**
     * Shared by FetchSalesID and processPayment, and each assigns a new dialog, so a dismiss from
     * an earlier callback acts on whichever dialog was created last.
     */
    ProgressDialog progressDialog;
    DatePickerDialog datePickerDialog;
    RequestQueue requestQueue2,requestQueue5,requestQueue3;
    Calendar calendar;
    /**
     * Raw value from the server; only SalesNo, built from it, is sent.
     */
    String SalesID;
    Button btnPayItem;
    TextInputLayout TextLayoutAmountPaid,mTxtLayoutDataSize,mTxtLayoutContact;
    ProgressBar PayItemProgress;
    /**
     * Month/day/year text with a one-based month and no zero padding, sent as paymentDate, while
     * txtPayDate shows a long readable form instead.
     */
    String PayDate;
    String UserID;
    String makePaymentsUrl = "https://salesapi.example/POSV2/Uploads/DataKing/MakePayments.php";
    String FetchSalesID = "https://salesapi.example/POSV2/Uploads/DataKing/FetchSalesID.php";
    Spinner mSpinnerPayments;
    /**
     * Null until the FetchSalesID response arrives.
     */
    String SalesNo;
    String PaidBundle;


    @Override
    protected void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_make_payments);
        getSupportActionBar().setTitle("Make Payments");
        // Runs before FetchSalesID so that UserID is already set when the response composes
        // SalesNo.
        ShowUserName();
        mSpinnerPayments = findViewById(R.id.SpinnerDataBundle);
        // edittext fields
        txtPayDate = findViewById(R.id.txtPayDate);
        txtDataBundle = findViewById(R.id.txtDataBundle);
        txtContact = findViewById(R.id.txtContact);
        txtAmountPaid = findViewById(R.id.txtAmountPaid);
        PayItemProgress = findViewById(R.id.PayItemProgress);
        // TextInputLayout textlayouts
        mTxtLayoutDataSize = findViewById(R.id.mTxtLayoutDataSize);
        TextLayoutAmountPaid = findViewById(R.id.TextLayoutAmountPaid);
        mTxtLayoutContact = findViewById(R.id.mTxtLayoutContact);
        // buttons
        btnPayItem = findViewById(R.id.btnPayItem);

        // The FetchSalesID response reads this calendar when it builds SalesNo, and PayDate below
        // reads it too.
        calendar = Calendar.getInstance();
        FetchSalesID();

        String currentDate = DateFormat.getDateInstance(DateFormat.FULL).format(calendar.getTime());
        txtPayDate.setText(currentDate);
        // Calendar.MONTH is zero-based, hence the +1: month index 3 is written as 4.
        PayDate = (calendar.get(Calendar.MONTH)+1) + "/"+ calendar.get(Calendar.DATE) + "/" + calendar.get(Calendar.YEAR);

        mSpinnerPayments.setOnItemSelectedListener(this);

    }

    /**
     * Takes a View so it can serve as a click handler; nothing is sent unless all three fields are
     * non-empty.
     */
    public void ProcessPayment(View view) {
        if(!ValidateEditText()){
            return;
        }
        else{
            // The Yes/no confirmation appears only when an active network is reported; both the
            // Yes button and the other branch end in processPayment.
            if(IsConnected()){
                new AlertDialog.Builder(this).setTitle("DataKing App").setMessage("Process Purchase")
                        .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                processPayment();
                            }
                        }).setNegativeButton("no", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                }).show();
            }
            else{
                processPayment();
            }
        }
    }

    /**
     * Opens a picker preset to today; a chosen date replaces both PayDate and the shown text,
     * while cancelling leaves both unchanged.
     */
    public void PickDate(View view) {
        // Replaces the shared calendar, which the FetchSalesID response also reads if it has not
        // arrived yet.
        calendar = Calendar.getInstance();
        final int CurrentDay = calendar.get(Calendar.DAY_OF_MONTH);
        final int CurrentMonth = calendar.get(Calendar.MONTH);
        final int CurrentYear = calendar.get(Calendar.YEAR);

        datePickerDialog = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker datePicker, int Year, int Month, int Day) {
                // The picker's month is zero-based too, so the same +1 keeps PayDate in the format
                // set in onCreate.
                PayDate = (Month+1) + "/"+ Day + "/" + Year;
                // Clearing first and then setting 00:00:00 leaves no hour or milliseconds from the
                // earlier value in chosenDate.
                calendar.setTimeInMillis(0);
                calendar.set(Year, Month, Day, 0, 0, 0);
                Date chosenDate = calendar.getTime();

                String Date = DateFormat.getDateInstance(DateFormat.FULL).format(chosenDate);
                txtPayDate.setText(Date);

            }
        },CurrentYear,CurrentMonth,CurrentDay);
        datePickerDialog.show();

    }

    /**
     * Checks data size, then amount, then contact, stopping at the first empty one and marking
     * only it; errors on the other layouts are cleared only once all three pass, so an older
     * message can stay until then.
     */
    private boolean ValidateEditText(){
        // Values are trimmed, so a field holding only spaces counts as empty.
        String amountpaid = TextLayoutAmountPaid.getEditText().getText().toString().trim();
        String datasize = mTxtLayoutDataSize.getEditText().getText().toString().trim();
        String phoneNumber = mTxtLayoutContact.getEditText().getText().toString().trim();

        if(datasize.isEmpty()){
            mTxtLayoutDataSize.setError("Field can't be empty");
            return false;
        }
        if(amountpaid.isEmpty()){
            TextLayoutAmountPaid.setError("Field can't be empty");
            return false;
        }
        if(phoneNumber.isEmpty()){
            mTxtLayoutContact.setError("Field can't be empty");
            return false;
        }
        else{
            TextLayoutAmountPaid.setError(null);
            mTxtLayoutDataSize.setError(null);
            mTxtLayoutContact.setError(null);
            return true;

        }

    }

    /**
     * getActiveNetworkInfo returns null when there is no default network, hence the null check
     * before isConnected.
     */
    private boolean IsConnected(){
        ConnectivityManager connectivityManager;
        connectivityManager = (ConnectivityManager)getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activNetworkInfo = connectivityManager.getActiveNetworkInfo();

        if(activNetworkInfo != null && activNetworkInfo.isConnected()){
            return  true;
        }
        else{
            return false;
        }

    }

    /**
     * Shows a non-cancellable dialog and queues a form-encoded POST; every response path dismisses
     * the dialog, and only a reply whose first key is Success closes this screen.
     */
    public void processPayment(){
        progressDialog = new ProgressDialog(this);
        progressDialog.setCancelable(false);
        progressDialog.setMessage("Purchasing...");
        progressDialog.show();

        StringRequest stringRequest = new StringRequest(Request.Method.POST, makePaymentsUrl,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try{
                            JSONObject jsonObject = new JSONObject(response);
                            // Decides by the first key name the parsed object reports rather than
                            // by looking Success up.
                            if(jsonObject.names().get(0).equals("Success")){
                                String Success = jsonObject.getString("Success");
                                Toast.makeText(getApplicationContext(),Success,Toast.LENGTH_LONG).show();
                                progressDialog.dismiss();

                                // finish runs before startActivity so this screen leaves the back
                                // stack and back from SalesTracker does not return here.
                                finish();
                                startActivity(new Intent(MakePayments.this,SalesTracker.class));
                            }
                            else{
                                // If the reply has neither a leading Success key nor an Error key,
                                // getString throws and the catch below shows the exception
                                // message.
                                String Error = jsonObject.getString("Error");
                                Toast.makeText(getApplicationContext(),Error,Toast.LENGTH_LONG).show();
                                progressDialog.dismiss();


                            }
                        }
                        catch (JSONException e){
                            e.printStackTrace();
                            Toast.makeText(getApplicationContext(),e.getMessage(),Toast.LENGTH_LONG).show();
                            progressDialog.dismiss();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Toast.makeText(getApplicationContext(),error.getMessage(),Toast.LENGTH_LONG).show();
                        progressDialog.dismiss();

                    }
                }
        )
        {
            @Nullable
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                params.put("userID",UserID);
                // SalesNo comes from FetchSalesID and UserID from ShowUserName, which stores an
                // empty string when nothing is saved.
                params.put("saleIdentity",SalesNo);
                params.put("DataVolume",txtDataBundle.getText().toString());
                params.put("amountPaid",txtAmountPaid.getText().toString());
                params.put("paymentDate",PayDate);
                params.put("Contact",txtContact.getText().toString());

                return params;
            }
        };

        // Created once and reused for later payments from this screen.
        if(requestQueue2 == null){
            requestQueue2 = Volley.newRequestQueue(getApplicationContext());
        }
        requestQueue2.add(stringRequest);
    }

    /**
     * Loads only UserID from the private UserInfo preferences, defaulting to an empty string.
     */
    public void ShowUserName(){
        SharedPreferences sharedPreferences = getSharedPreferences("UserInfo",MODE_PRIVATE);
        UserID = sharedPreferences.getString("UserID","");
    }

    /**
     * Copies the chosen label into txtDataBundle and sets a fixed price, overwriting any typed
     * amount: 1GB gives 4500 and any other item gives 8500.
     */
    @Override
    public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
        PaidBundle  = adapterView.getItemAtPosition(position).toString();

        if(PaidBundle.equals("1GB")){
            txtDataBundle.setText(PaidBundle);
            txtAmountPaid.setText("4500");
        }
        else {
            txtDataBundle.setText(PaidBundle);
            txtAmountPaid.setText("8500");

        }



    }

    @Override
    public void onNothingSelected(AdapterView<?> adapterView) {

    }

    /**
     * Requests a fresh sales ID behind a non-cancellable dialog and turns it into SalesNo, which
     * processPayment later sends.
     */
    public void FetchSalesID(){
        progressDialog = new ProgressDialog(this);
        progressDialog.setCancelable(false);
        progressDialog.setMessage("Please wait...");
        progressDialog.show();
        StringRequest stringRequest = new StringRequest(Request.Method.GET, FetchSalesID, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try{
                    JSONObject jsonObject = new JSONObject(response);
                    SalesID = jsonObject.getString("SalesID");
                    // Concatenation starting from DK~ appends every number as unpadded text:
                    // SalesID 12 and UserID 7 give DK~127 followed by the year, the day of month
                    // and the one-based month.
                    SalesNo = "DK~"+ SalesID + UserID + calendar.get(Calendar.YEAR)+calendar.get(Calendar.DATE)+(calendar.get(Calendar.MONTH)+1);

                    // On success the dialog stays up for 2000 ms before the posted runnable
                    // dismisses it.
                    Handler handler = new Handler();
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            progressDialog.dismiss();
                        }
                    }, 2000);

                } catch (JSONException e) {
                    e.printStackTrace();
                    Toast.makeText(getApplicationContext(),e.getMessage(),Toast.LENGTH_LONG).show();
                    progressDialog.dismiss();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                try{
                    progressDialog.dismiss();
                    // With no message it shows failed to load and calls FetchSalesID again, which
                    // repeats as long as errors come back without a message; with a message it
                    // only shows it.
                    if(error.getMessage() == null){
                        Toast.makeText(getApplicationContext(),"failed to load",Toast.LENGTH_LONG).show();
                        FetchSalesID();
                    }
                    else{
                        Toast.makeText(getApplicationContext(),error.getMessage(),Toast.LENGTH_LONG).show();

                    }
                }
                catch (Exception e){
                    e.printStackTrace();

                }
            }
        });

        if(requestQueue3 == null){
            requestQueue3 = Volley.newRequestQueue(getApplicationContext());
        }
        requestQueue3.add(stringRequest);
    }

    /**
     * Replaces the default back action with a non-cancellable Yes/No prompt; Yes starts
     * HomepageActivity without finishing this screen, and No just closes the dialog.
     */
    @Override
    public void onBackPressed(){

        android.app.AlertDialog.Builder alertDialogBuilder = new android.app.AlertDialog.Builder(this);
        alertDialogBuilder.setTitle("DataKing App");
        alertDialogBuilder.setMessage("Are you sure want to exit ?");
        alertDialogBuilder.setCancelable(false);
        alertDialogBuilder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                startActivity(new Intent(MakePayments.this,HomepageActivity.class));
            }
        });
        alertDialogBuilder.setNegativeButton("No", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {

            }
        });

        android.app.AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.show();

    }
}
