/*
 * Shows the balance still owed on one sale and posts a payment against it to a server endpoint.
 * onCreate reads the user ID from the "UserInfo" shared preferences and the sale number, customer
 * ID, customer name and balance from the launching intent's extras, then builds today's date.
 * ProcessPayment must run after onCreate because it sends those fields. It checks that an amount
 * was entered, shows a progress dialog that cannot be cancelled, and queues a form POST. The
 * reply's first JSON key decides whether the screen closes and DebtCustomers opens.
 */
package com.valsaria.dataviking;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.google.android.material.textfield.TextInputLayout;

import java.text.DecimalFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class DebtPayment extends AppCompatActivity {

    TextView txtCustomer, txtBalance;
    EditText txtAmountPaid;
    TextInputLayout TextLayoutAmountPaid;
    ProgressDialog progressDialog;
    RequestQueue requestQueue;
    /**
     * Filled in onCreate and read again in getParams, at the moment Volley builds the request
     * body.
     */
    String UserID, CustomerID, SalesNo, PayDate;

    /**
     * Endpoint that receives the payment form fields listed in getParams.
     */
    String PayBulkDebt = "https://pos-server.example/POSV2/Uploads/DataKing/PayBulkDebt.php";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_debt_payment);
        getSupportActionBar().setTitle("Pay Debt");
        txtCustomer = findViewById(R.id.txtCustomer);
        txtBalance = findViewById(R.id.txtBalance);
        txtAmountPaid = findViewById(R.id.txtAmountPaid);
        TextLayoutAmountPaid = findViewById(R.id.TextLayoutAmountPaid);

        SharedPreferences sharedPreferences = getSharedPreferences("UserInfo", MODE_PRIVATE);
        UserID = sharedPreferences.getString("UserID", "");
        Bundle bundle = getIntent().getExtras();
        // The extra keys "SaleNo", "CustomerId", "Customer" and "Balance" must match the ones the
        // launching screen puts into the intent.
        SalesNo = bundle.getString("SaleNo");
        CustomerID = bundle.getString("CustomerId");
        txtCustomer.setText(bundle.getString("Customer"));
        // The "#,###" pattern groups thousands and prints no decimals, so 20000.0 becomes
        // "20,000". A missing "Balance" extra reads as 0.0 and prints "0".
        txtBalance.setText("Balance UGX. " + new DecimalFormat("#,###").format(bundle.getDouble("Balance")));

        Calendar calendar = Calendar.getInstance();
        // Calendar.MONTH counts from zero, hence the +1. Parts are not zero-padded, so the fifth
        // day of the third month gives "3/5/" followed by the year.
        PayDate = (calendar.get(Calendar.MONTH) + 1) + "/" + calendar.get(Calendar.DAY_OF_MONTH) + "/" + calendar.get(Calendar.YEAR);
    }

    public void ProcessPayment(View view) {
        // Trimming makes an amount of only spaces count as empty.
        if (TextLayoutAmountPaid.getEditText().getText().toString().trim().isEmpty()) {
            TextLayoutAmountPaid.setError("Field can't be empty");
            return;
        }
        // Clears the error left by an earlier empty submit.
        TextLayoutAmountPaid.setError(null);

        progressDialog = new ProgressDialog(this);
        // Not cancellable, so it stays up until one of the two listeners below dismisses it.
        progressDialog.setCancelable(false);
        progressDialog.setMessage("Paying...");
        progressDialog.show();

        StringRequest stringRequest = new StringRequest(Request.Method.POST, PayBulkDebt,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        progressDialog.dismiss();
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            // The server answers with a JSON object. The name that names() reports
                            // first says the outcome, and its value is the message shown.
                            String Key = jsonObject.names().get(0).toString();
                            Toast.makeText(getApplicationContext(), jsonObject.getString(Key), Toast.LENGTH_LONG).show();
                            if (Key.equals("Success")) {
                                // finish() removes this screen, so going back from DebtCustomers
                                // does not return to a paid form.
                                finish();
                                startActivity(new Intent(DebtPayment.this, DebtCustomers.class));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            // A reply that is not a JSON object ends here, and the parser's
                            // message is shown.
                            Toast.makeText(getApplicationContext(), e.getMessage(), Toast.LENGTH_LONG).show();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                progressDialog.dismiss();
                // Covers network failures and error HTTP statuses, after dismissing the dialog.
                Toast.makeText(getApplicationContext(), error.getMessage(), Toast.LENGTH_LONG).show();
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                params.put("userID", UserID);
                params.put("saleIdentity", SalesNo);
                params.put("customerID", CustomerID);
                // Sent as typed, neither trimmed nor parsed, so the server sees exactly the
                // field's text.
                params.put("amountPaid", txtAmountPaid.getText().toString());
                params.put("paymentDate", PayDate);
                return params;
            }
        };
        // Created once per activity and reused by later payments from the same screen.
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(getApplicationContext());
        }
        requestQueue.add(stringRequest);
    }
}
