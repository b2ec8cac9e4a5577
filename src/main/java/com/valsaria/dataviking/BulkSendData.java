/*
 * Lets a user pick a bundle size and a pay date, confirm, and send a data bundle for one sale,
 * then shows that sale's payment history in a list. ShowUserName fills the sale, customer, phone
 * and data totals from the launching Intent and the user ID from stored preferences. The spinner
 * listener sets BeingSent and the date picker sets PayDate. ProcessPayment asks for confirmation,
 * then processPayment posts all these shared fields and, on success, reloads the history through
 * ShowPayDetails. Because the post reads these fields, the intent extras must be present and a
 * spinner item must have been selected before a send.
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
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.google.android.material.textfield.TextInputLayout;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Activity that also acts as the bundle spinner's selection listener, registered on the spinner in
 * onCreate.
 */
public class BulkSendData extends AppCompatActivity implements AdapterView.OnItemSelectedListener {

    EditText txtPayDate, txtAmountPaid, txtDataBundle, txtCustomer;
    /**
     * PayDate holds month/day/year without zero padding for the server, while txtPayDate shows a
     * long localized form of the same day.
     */
    String UserID, CustomerID, Customer, SalesNo, PhoneNumber, PayDate, PaidBundle;
    /**
     * Bundle data already sent for this sale, read from the intent and posted as the DataSent
     * parameter.
     */
    Double DataSent;
    /**
     * Size chosen in the spinner; it stays null until onItemSelected first runs, and the send
     * request calls toString on it.
     */
    Double BeingSent;
    /**
     * Package size for the sale from the intent, posted as the Package parameter.
     */
    Double TotalData;
    Calendar calendar;
    Button btnPayItem;
    DatePickerDialog datePickerDialog;
    /**
     * requestQueue2 carries sends and requestQueue5 carries history loads; each is created on
     * first use and then reused.
     */
    RequestQueue requestQueue2, requestQueue3, requestQueue5;
    ProgressBar PayItemProgress;
    ProgressDialog progressDialog;
    TextInputLayout mTxtLayoutCustomer;
    Spinner mSpinnerPayments;
    SwipeRefreshLayout mSwipePayDetails;
    RecyclerView recyclerView;
    Rv_PayDetailsAdapter rv_payAdapter;

    /**
     * Endpoint that receives the send request; ShowPayDetails below is the endpoint that returns
     * the history rows.
     */
    String MakePayments = "https://pos-server.example/POSV2/Uploads/DataKing/SendDataBundle.php";
    String ShowPayDetails = "https://pos-server.example/POSV2/Uploads/DataKing/ShowPayDetails.php";

    /**
     * Wires the views, loads intent and preference data, sets today as the default pay date and
     * starts the first history load.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bulk_send_data);
        getSupportActionBar().setTitle("Send Data Bundle");
        mSpinnerPayments = findViewById(R.id.SpinnerDataBundle);
        txtPayDate = findViewById(R.id.txtPayDate);
        txtCustomer = findViewById(R.id.txtCustomer);
        mSwipePayDetails = findViewById(R.id.mSwipePayDetails);
        PayItemProgress = findViewById(R.id.PayItemProgress);
        mTxtLayoutCustomer = findViewById(R.id.mTxtLayoutCustomer);
        btnPayItem = findViewById(R.id.btnPayItem);
        recyclerView = findViewById(R.id.rv_list_Pay_Details);
        recyclerView.setLayoutManager(new LinearLayoutManager(getApplicationContext()));
        recyclerView.setHasFixedSize(true);
        // Must run before ShowPayDetails, since the history request posts the SalesNo filled in
        // here.
        ShowUserName();
        calendar = Calendar.getInstance();
        String currentDate = DateFormat.getDateInstance(DateFormat.FULL).format(calendar.getTime());
        txtPayDate.setText(currentDate);
        // Calendar months are zero-based, hence the +1; for example MONTH 0 and DATE 7 give "1/7/"
        // followed by the year.
        PayDate = (calendar.get(Calendar.MONTH) + 1) + "/" + calendar.get(Calendar.DATE) + "/" + (calendar.get(Calendar.YEAR));
        mSpinnerPayments.setOnItemSelectedListener(this);
        // Only queues the request; the response is handled after onCreate has returned.
        ShowPayDetails();
        // no dialog is created when offline
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }

    /**
     * Click handler from the layout: opens a picker set to today and, on confirm, updates both
     * PayDate and the displayed date.
     */
    public void PickDate(View view) {
        // Replaces the shared calendar, so the picker always opens on the current day rather than
        // on the last chosen one.
        calendar = Calendar.getInstance();
        int day = calendar.get(Calendar.DAY_OF_MONTH);
        int month = calendar.get(Calendar.MONTH);
        int year = calendar.get(Calendar.YEAR);
        datePickerDialog = new DatePickerDialog(BulkSendData.this, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int yearChoosed, int monthOfYear, int dayOfMonth) {
                // monthOfYear is zero-based: monthOfYear 2 and dayOfMonth 5 give "3/5/" plus the
                // year.
                PayDate = (monthOfYear + 1) + "/" + dayOfMonth + "/" + yearChoosed;
                // set() leaves the millisecond field untouched, so zeroing the whole time first
                // makes chosenDate exactly midnight of the chosen day.
                calendar.setTimeInMillis(0);
                calendar.set(yearChoosed, monthOfYear, dayOfMonth, 0, 0, 0);
                Date chosenDate = calendar.getTime();
                String dateString = DateFormat.getDateInstance(DateFormat.FULL).format(chosenDate);
                txtPayDate.setText(dateString);
            }
        }, year, month, day);
        datePickerDialog.show();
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
     * Posts the send request asynchronously; the caller has already hidden the button and shown
     * the progress bar, and every outcome below hides the progress bar again.
     */
    public void processPayment()
    {
        final StringRequest saveRequest = new StringRequest(Request.Method.POST,
                MakePayments,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try{
                            //converting response to json object
                            JSONObject jsonObject = new JSONObject(response);
                            //if the reponse is success
                            if(jsonObject.names().get(0).equals("Success")) {
                                // The reply is a JSON object whose first key is either Success or
                                // Error, and the value under that key is the message shown to the
                                // user.
                                String Response = jsonObject.getString("Success");
                                Toast.makeText(getApplicationContext(),Response,Toast.LENGTH_LONG).show();
                                // Reloads the history so the new send appears; the send button
                                // stays hidden on this path, so one confirmation leads to one
                                // send.
                                ShowPayDetails();
                                PayItemProgress.setVisibility(View.GONE);
                            }else{
                                String Response = jsonObject.getString("Error");
                                //asking user to try again
                                Toast.makeText(getApplicationContext(),Response,Toast.LENGTH_LONG).show();
                                // The button is restored only on failure, which lets the user try
                                // again.
                                btnPayItem.setVisibility(View.VISIBLE);
                                PayItemProgress.setVisibility(View.GONE);
                            }
                        }catch (JSONException e1) {
                            // A reply that is not a JSON object ends here with no message, only
                            // the button restored.
                            e1.printStackTrace();
                            btnPayItem.setVisibility(View.VISIBLE);
                            PayItemProgress.setVisibility(View.GONE);
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        //on error sending the bundle failed
                        btnPayItem.setVisibility(View.VISIBLE);
                        // Network or HTTP failures also just restore the button, without any
                        // message.
                        PayItemProgress.setVisibility(View.GONE);
                    }
                }) {
            // Volley calls this when it builds the body, so the fields are read at send time, not
            // when the request object is created.
            @Override
            protected Map<String,String> getParams() throws AuthFailureError {
                //adding 8 parameters to send to php script
                Map<String,String> params = new HashMap<String,String>();
                params.put("userID",UserID);
                params.put("customerID",CustomerID);
                params.put("saleIdentity",SalesNo);
                // Doubles are sent in their toString form, so the 1GB choice is posted as 1.0, not
                // 1.
                params.put("DataVolume",BeingSent.toString());
                params.put("paymentDate",PayDate);
                params.put("Contact",PhoneNumber);
                params.put("DataSent",DataSent.toString());
                params.put("Package",TotalData.toString());

                return params;

            }
        };

        //creating a request queue
        if (requestQueue2 == null) {
            // Built with the application context and kept in the field, so repeated sends share a
            // single queue.
            requestQueue2 = Volley.newRequestQueue(getApplicationContext());
        }

        //adding the request to request queue
        requestQueue2.add(saveRequest);

    }

    /**
     * Loads the user ID from the UserInfo preferences and the sale's details from the launching
     * intent, then shows the customer name.
     */
    public void ShowUserName(){
        SharedPreferences userinfo = getSharedPreferences("UserInfo", MODE_PRIVATE);
        UserID = userinfo.getString("UserID", "");//userid
        //get bundle
        Bundle bundle = getIntent().getExtras();
        // getIntent().getExtras() must be non-null here, so this screen expects to be started with
        // these extras.
        SalesNo = bundle.getString("SaleNo");
        CustomerID = bundle.getString("CustomerId");
        Customer = bundle.getString("Customer");
        PhoneNumber = bundle.getString("PhoneNumber");
        // Bundle.getDouble returns 0.0 for a missing key, so an absent total is later posted as
        // 0.0.
        DataSent = bundle.getDouble("DataSent");
        TotalData = bundle.getDouble("Package");
        txtCustomer.setText(Customer);
    }

    /**
     * Fetches the payment rows for SalesNo and replaces the list adapter; when offline it only
     * shows a short toast and sends nothing.
     */
    public void ShowPayDetails() {
        if(IsConnected()) {
            //creating a progress dialog
            progressDialog = new ProgressDialog(BulkSendData.this);
            progressDialog.setCancelable(true);
            progressDialog.setMessage("Please wait...");
            progressDialog.show();
            final StringRequest saveRequest = new StringRequest(Request.Method.POST, ShowPayDetails,
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            try {
                                //finally dismissing progressdialog
                                progressDialog.dismiss();
                                List<Rv_PayDetails> rv_salesList= new ArrayList<>();
                                Rv_PayDetails rv_sales;
                                // The reply must be a JSON array whose objects each hold every key
                                // read below, or the whole load fails with JSONException and the
                                // previous list stays.
                                JSONArray array = new JSONArray(response);
                                for(int i = 0; i<array.length(); i++)
                                {
                                    //getting payment object from json array
                                    JSONObject sales = array.getJSONObject(i);

                                    //adding payment to payment list
                                    rv_sales = new Rv_PayDetails(
                                            sales.getString("ID"),
                                            sales.getString("customerID"),
                                            sales.getString("userID"),
                                            sales.getString("saleIdentity"),
                                            sales.getString("paymentStatus"),
                                            sales.getString("paymentDate"),
                                            sales.getString("Contact"),
                                            sales.getDouble("DataVolume"),
                                            sales.getDouble("amountPaid"),
                                            sales.getDouble("TotalData")
                                    );
                                    rv_salesList.add(rv_sales);
                                }
                                //creating adapter object and setting it to recyclerview
                                rv_payAdapter = new Rv_PayDetailsAdapter(BulkSendData.this, rv_salesList);
                                // A fresh adapter is built on each load, so rows from an earlier
                                // load are fully replaced.
                                recyclerView.setAdapter(rv_payAdapter);
                            } catch (JSONException e) {
                                e.printStackTrace();
                                Toast.makeText(getApplicationContext(), e.getMessage(), Toast.LENGTH_LONG).show();
                            }
                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            // Failures close the dialog before showing the toast, just as
                            // successful replies do.
                            progressDialog.dismiss();
                            //on error fetching payment details failed
                            Toast.makeText(getApplicationContext(), "check internet connection", Toast.LENGTH_LONG).show();
                        }
                    }) {
                @Override
                protected Map<String, String> getParams() throws AuthFailureError {
                    //adding the sale identity to send to php script
                    Map<String, String> params = new HashMap<String, String>();
                    // Only the sale number is posted, so the history covers just this sale.
                    params.put("saleIdentity", SalesNo);
                    return params;

                }
            };

            //creating a request queue
            if (requestQueue5 == null) {
                requestQueue5 = Volley.newRequestQueue(getApplicationContext());
            }

            //adding the request to request queue
            requestQueue5.add(saveRequest);
        }else{
            Toast.makeText(getApplicationContext(),"no internet connection",Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // The label is kept for the confirmation message in ProcessPayment.
        PaidBundle =  parent.getItemAtPosition(position).toString();
        // Only the exact label 1GB gives 1.00; any other label, such as 2GB, gives 2.00.
        if(PaidBundle.equals("1GB")){
            BeingSent = 1.00;
        }else{
            BeingSent = 2.00;
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }

    /**
     * Click handler for the send button; nothing is sent until the user taps Yes, and No only
     * closes the dialog.
     */
    public void ProcessPayment(View view) {
        AlertDialog.Builder builder =
                new AlertDialog.Builder(this)
                        .setTitle("DataKing App")
                        .setMessage("Send "+ PaidBundle + " to "+Customer)
                        .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        // Hiding the button before the request goes out keeps a
                                        // second tap from queuing a duplicate send while this one
                                        // is pending.
                                        PayItemProgress.setVisibility(View.VISIBLE);
                                        btnPayItem.setVisibility(View.GONE);
                                        processPayment();
                                    }
                                }
                        ).setNegativeButton("no", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        });
        // Show the confirmation dialog
        builder.show();
    }

    @Override
    public void onBackPressed() {
        // super is not called, so instead of closing this screen, back opens a new tracker screen
        // on top of it.
        Intent in = new Intent(BulkSendData.this, BulkSalesTracker.class);
        startActivity(in);
    }
}
