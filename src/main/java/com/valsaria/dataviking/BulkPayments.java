/*
 * Records a bulk data payment against a chosen customer and posts it to a server. On start it
 * reads the user id, checks the network, and then runs a chain of requests: FetchSalesID builds
 * the sale number, CheckCustomerTable decides whether customers exist, and FetchPhoneNumbers fills
 * the customer autocomplete. The customer pick, spinner choice and date picker each store their
 * values in fields, and getParams reads those fields only when processPayment's POST is sent. A
 * successful payment closes this screen and opens BulkSalesTracker.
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
import android.widget.AutoCompleteTextView;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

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
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BulkPayments extends AppCompatActivity implements AdapterView.OnItemSelectedListener {

    /**
     * Each request type gets its own Volley queue, created lazily on first use and reused for
     * later calls.
     */
    RequestQueue requestQueue, requestQueue1, requestQueue2, requestQueue3;
    ProgressDialog progressDialog;
    AutoComCustomerAdapter autoComCustomerAdapter;

    Spinner mSpinnerPayments;
    EditText txtPayDate, txtDataBundle, txtAmountPaid, txtContact;
    DatePickerDialog datePickerDialog;
    AutoCompleteTextView mAutoTvPhoneNo;
    TextInputLayout mTxtLayoutContact, mTxtLayoutDataSize, TextLayoutAmountPaid;

    Calendar calendar;

    /**
     * Shared state written by the listeners and network callbacks and read when the payment is
     * posted; CustomerName, CustomerID and PhoneNumber stay null until a suggestion is picked.
     */
    String UserID, CustomerID, CustomerName,
            PhoneNumber, PaidBundle, PayDate, SalesID, Debit;

    String SalesNo;

    String FetchSalesID = "https://pos.example/POSV2/Uploads/DataKing/FetchSalesID.php";
    String FetchPhoneNumbers = "https://pos.example/POSV2/Uploads/DataKing/FetchCustomerDetails.php";
    String CheckCustomerTable = "https://pos.example/POSV2/Uploads/DataKing/CheckCustomerTable.php";
    String MakeBulkPayments = "https://pos.example/POSV2/Uploads/DataKing/MakeBulkPayments.php";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bulk_payments);

        getSupportActionBar().setTitle("Bulk Data Payments");

        ShowUserName();

        mSpinnerPayments = findViewById(R.id.SpinnerDataBundle);
        txtPayDate = findViewById(R.id.txtPayDate);
        txtDataBundle = findViewById(R.id.txtDataBundle);
        txtContact = findViewById(R.id.txtContact);
        txtAmountPaid = findViewById(R.id.txtAmountPaid);
        mTxtLayoutDataSize = findViewById(R.id.mTxtLayoutDataSize);
        TextLayoutAmountPaid = findViewById(R.id.TextLayoutAmountPaid);
        mAutoTvPhoneNo = findViewById(R.id.AutoTvPhoneNo);

        calendar = Calendar.getInstance();

        // Picking a suggestion stores that customer's id, name and contact and replaces the typed
        // text with the name; ProcessPayment later requires the text to still equal that name.
        mAutoTvPhoneNo.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                CustomerDetail cust = (CustomerDetail) parent.getItemAtPosition(position);
                PhoneNumber = cust.getContact();
                CustomerName = cust.getCustomer();
                CustomerID = cust.getID();

                mAutoTvPhoneNo.setText(CustomerName);
            }
        });

        // Without a network a dialog offers a retry that checks again and either closes the screen
        // or starts the request chain; "Ok" just closes the screen.
        if (!IsConnected()) {
            AlertDialog.Builder builder = new AlertDialog.Builder(BulkPayments.this);
            builder.setIcon(R.drawable.ic_warning_black_24dp)
                    .setTitle("No Internet Connection")
                    .setMessage("Please check your network settings and try again.")
                    .setPositiveButton("Try again", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                            if (!IsConnected()) {
                                Toast.makeText(getApplicationContext(), "No Internet Connection Try again Later", Toast.LENGTH_LONG).show();

                                finish();
                            } else {
                                FetchSalesID();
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

        } else {
            FetchSalesID();
        }

        DateFormat df = DateFormat.getDateInstance(DateFormat.FULL);
        String dateNow = df.format(calendar.getTime());
        txtPayDate.setText(dateNow);
        // Calendar.MONTH counts from zero, so one is added; for example a MONTH of 0 and
        // DAY_OF_MONTH of 9 start PayDate as "1/9/".
        PayDate = (calendar.get(Calendar.MONTH) + 1) + "/" + calendar.get(Calendar.DAY_OF_MONTH) + "/" + calendar.get(Calendar.YEAR);

        mSpinnerPayments.setOnItemSelectedListener(this);

    }

    public void ShowUserName() {

        // UserID falls back to an empty string when nothing has been stored under that key.
        SharedPreferences sharedPreferences = getSharedPreferences("UserInfo", MODE_PRIVATE);
        UserID = sharedPreferences.getString("UserID", "");

    }

    /**
     * Starts the request chain behind a progress dialog that cannot be cancelled, so the form
     * stays blocked until the dialog is dismissed.
     */
    public void FetchSalesID() {

        progressDialog = new ProgressDialog(this);
        progressDialog.setCancelable(false);
        progressDialog.setMessage("Please wait...");
        progressDialog.show();

        StringRequest stringRequest = new StringRequest(Request.Method.GET, FetchSalesID,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {

                        try {
                            JSONObject jsonObject = new JSONObject(response);

                            // A response without a "SalesID" key throws here, and the catch shows
                            // the message and dismisses the dialog.
                            SalesID = jsonObject.getString("SalesID");
                            // Sale number: prefix, sales id, user id, then year, day and month
                            SalesNo = "DK~" + SalesID + UserID + calendar.get(Calendar.YEAR) + calendar.get(Calendar.DAY_OF_MONTH) + (calendar.get(Calendar.MONTH) + 1);

                            CheckCustomerTable();

                            // The dialog is dismissed two seconds later on the main thread,
                            // whether or not the customer requests have finished;
                            // FetchPhoneNumbers also dismisses it.
                            Handler handler = new Handler();

                            handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    progressDialog.dismiss();
                                }
                            }, 2000);

                        } catch (JSONException e) {
                            e.printStackTrace();
                            Toast.makeText(getApplicationContext(), e.getMessage(), Toast.LENGTH_LONG).show();
                            progressDialog.dismiss();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                try {
                    progressDialog.dismiss();

                    // An error with no message triggers another FetchSalesID call, which shows a
                    // new dialog, while an error with a message is only shown and ends the chain.
                    if (error.getMessage() == null) {

                        Toast.makeText(getApplicationContext(), "failed to load", Toast.LENGTH_LONG).show();
                        FetchSalesID();

                    } else {
                        Toast.makeText(getApplicationContext(), error.getMessage(), Toast.LENGTH_LONG).show();
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        });
        if (requestQueue3 == null) {
            requestQueue3 = Volley.newRequestQueue(getApplicationContext());
        }
        requestQueue3.add(stringRequest);
    }

    /**
     * Expects a JSON array of objects, each with "ID", "Customer", "contact" and "Address"; a
     * missing key in any element throws, and the whole list is dropped with only a log entry.
     */
    public void FetchPhoneNumbers() {

        StringRequest request = new StringRequest(Request.Method.GET, FetchPhoneNumbers,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            List<CustomerDetail> customerDetailList = new ArrayList<>();

                            JSONArray jsonArray = new JSONArray(response);

                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject customerDet = jsonArray.getJSONObject(i);

                                customerDetailList.add(new CustomerDetail(
                                        customerDet.getString("ID"),
                                        customerDet.getString("Customer"),
                                        customerDet.getString("contact"),
                                        customerDet.getString("Address")
                                ));
                            }

                            // A new adapter is built on each successful response and replaces
                            // whatever the autocomplete had before.
                            autoComCustomerAdapter = new AutoComCustomerAdapter(getApplicationContext(), customerDetailList);
                            mAutoTvPhoneNo.setAdapter(autoComCustomerAdapter);
                            autoComCustomerAdapter.notifyDataSetChanged();

                            if (progressDialog != null) {
                                progressDialog.dismiss();
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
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
        requestQueue.add(request);


    }

    /**
     * Opens a date picker at today's date; the chosen date updates PayDate and the shown text but
     * not SalesNo, which was built when the sale id arrived.
     */
    public void PickDate(View view) {
        calendar = Calendar.getInstance();
        int day = calendar.get(Calendar.DAY_OF_MONTH);
        int month = calendar.get(Calendar.MONTH);
        int year = calendar.get(Calendar.YEAR);
        datePickerDialog = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker datePicker, int year, int month, int day) {

                PayDate = (month + 1) + "/" + day + "/" + year;
                // Clearing to zero first also zeroes the milliseconds, which set(year, month, day,
                // 0, 0, 0) leaves alone, so the calendar holds exactly midnight of the chosen day.
                calendar.setTimeInMillis(0);
                calendar.set(year, month, day, 0, 0, 0);
                Date chosenDate = calendar.getTime();
                DateFormat dateFormat = DateFormat.getDateInstance(DateFormat.FULL);
                String selectedDate = dateFormat.format(chosenDate);
                txtPayDate.setText(selectedDate);
            }
        }, year, month, day);
        datePickerDialog.show();
    }

    /**
     * Treats the device as online only when an active network exists and reports itself connected.
     */
    private boolean IsConnected() {
        ConnectivityManager manager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = manager.getActiveNetworkInfo();
        return (networkInfo != null && networkInfo.isConnected());
    }

    public void CheckCustomerTable() {

        StringRequest stringRequest = new StringRequest(
                Request.Method.GET,
                CheckCustomerTable,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {

                        try {

                            JSONObject jsonObject = new JSONObject(response);
                            // The outcome is decided by the first key in the response object, not
                            // by its value.
                            String Key = jsonObject.names().get(0).toString();

                            if (Key.equals("Success")) {

                                FetchPhoneNumbers();

                            } else {

                                // When the server reports no customers, the autocomplete stops
                                // taking focus so no customer can be picked, and the user is
                                // prompted to add one.
                                mAutoTvPhoneNo.setFocusable(false);
                                mAutoTvPhoneNo.setTextIsSelectable(false);
                                Toast.makeText(BulkPayments.this, "Please Add New Customers", Toast.LENGTH_SHORT).show();

                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                Toast.makeText(getApplicationContext(),error.getMessage(),Toast.LENGTH_LONG).show();

            }
        });

        if (requestQueue1 == null) {
            requestQueue1 = Volley.newRequestQueue(getApplicationContext());
        }
        requestQueue1.add(stringRequest);
    }

    public void AddCustomer(View view) {
        Intent customer = new Intent(BulkPayments.this, AddCustomer.class);
        startActivity(customer);
    }

    /**
     * Posts the payment behind a non-cancellable dialog, and every path through the response and
     * error listeners dismisses it.
     */
    public void processPayment() {

        progressDialog = new ProgressDialog(this);
        progressDialog.setCancelable(false);
        progressDialog.setMessage("Purchasing...");
        progressDialog.show();

        StringRequest stringRequest = new StringRequest(
                Request.Method.POST,
                MakeBulkPayments,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {

                        try {

                            JSONObject jsonObject = new JSONObject(response);
                            String Key = jsonObject.names().get(0).toString();

                            if (Key.equals("Success")) {

                                // On success the value under "Success" is shown as the message,
                                // then this screen finishes and the tracker opens.
                                response = jsonObject.getString("Success");

                                Toast.makeText(getApplicationContext(), response, Toast.LENGTH_LONG).show();

                                progressDialog.dismiss();

                                finish();

                                Intent payments = new Intent(BulkPayments.this, BulkSalesTracker.class);
                                startActivity(payments);

                            } else {

                                // Any first key other than "Success" means failure, and the
                                // message is read from "Error"; if that key is missing, the catch
                                // below shows the parse message instead.
                                response = jsonObject.getString("Error");

                                progressDialog.dismiss();
                                Toast.makeText(getApplicationContext(), response, Toast.LENGTH_LONG).show();

                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                            progressDialog.dismiss();
                            Toast.makeText(getApplicationContext(), e.getMessage(), Toast.LENGTH_LONG).show();
                        }
                    }

                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                progressDialog.dismiss();
                Toast.makeText(getApplicationContext(), error.getMessage(),
                        Toast.LENGTH_LONG).show();
            }
        }) {
            // Volley calls this when it builds the request body, so it sends the field values
            // current at that moment rather than those at the time processPayment was called.
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                HashMap<String, String> insert = new HashMap<>();

                insert.put("userID", UserID);
                insert.put("saleIdentity", SalesNo);
                insert.put("DataVolume", txtDataBundle.getText().toString());
                insert.put("amountPaid", txtAmountPaid.getText().toString());
                insert.put("paymentDate", PayDate);
                insert.put("Contact", PhoneNumber);
                insert.put("customerID", CustomerID);
                insert.put("debit", Debit);

                return insert;
            }
        };

        if (requestQueue2 == null) {
            requestQueue2 = Volley.newRequestQueue(getApplicationContext());
        }
        requestQueue2.add(stringRequest);
    }

    public void ProcessPayment(View view) {
        // The typed text must still match the name stored when a suggestion was picked; before any
        // pick CustomerName is null, so equals returns false and the customer prompt is shown.
        if(!mAutoTvPhoneNo.getText().toString().equals(CustomerName)){

            Toast.makeText(BulkPayments.this,"Customer is Needed", Toast.LENGTH_SHORT).show();

        }else if (ValidateEditText()) {

            // With a network the user first confirms the purchase, and "no" simply closes the
            // dialog.
            if (IsConnected()) {
                new AlertDialog.Builder(this)
                        .setTitle("DataKing App")
                        .setMessage("Process Purchase")
                        .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                                processPayment();
                            }
                        })
                        .setNegativeButton("no", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        })
                        .show();
            } else {
                processPayment();
            }
        }
    }

    private boolean ValidateEditText() {


        // Both fields are read through their TextInputLayouts and trimmed, so text made only of
        // spaces counts as empty.
        String PaidText = TextLayoutAmountPaid.getEditText().getText().toString().trim();
        String dataSize = mTxtLayoutDataSize.getEditText().getText().toString().trim();

        // Only the first empty field gets an error, data size before amount; both errors are
        // cleared only once both fields are filled.
        if (dataSize.isEmpty()) {
            mTxtLayoutDataSize.setError("Field can't be empty");
            return false;
        } else if (PaidText.isEmpty()) {
            TextLayoutAmountPaid.setError("Field can't be empty");
            return false;
        } else {
            TextLayoutAmountPaid.setError(null);
            mTxtLayoutDataSize.setError(null);
            return true;
        }
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

        // The spinner's label is copied into the data field and chooses the amount and Debit:
        // "5GB" gives 20000, "10GB" gives 30000, and any other label gives 45000.
        PaidBundle = parent.getItemAtPosition(position).toString();

        if (PaidBundle.equals("5GB")) {

            txtDataBundle.setText(PaidBundle);
            txtAmountPaid.setText("20000");
            Debit = "20000";

        } else if (PaidBundle.equals("10GB")) {
            txtDataBundle.setText(PaidBundle);
            txtAmountPaid.setText("30000");
            Debit = "30000";

        } else {
            txtDataBundle.setText(PaidBundle);
            txtAmountPaid.setText("45000");
            Debit = "45000";
        }
    }

    /**
     * When nothing is selected the previous bundle, amount and Debit values are left as they were.
     */
    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }
}
