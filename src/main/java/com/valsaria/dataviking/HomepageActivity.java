/*
 * Menu screen: each of its four click handlers starts one screen: payments, sales, bulk sales or
 * management.
 */
package com.valsaria.dataviking;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

public class HomepageActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_homepage);
    }

    /**
     * Each handler takes a View, the form a layout click handler needs.
     */
    public void MakePayment(View view) {
        startActivity(new Intent(this,MakePayments.class));
    }

    public void ShowSales(View view) {
        startActivity(new Intent(this,SalesTracker.class));
    }

    public void ShowBulkSales(View view) {
        startActivity(new Intent(this,BulkSalesTracker.class));
    }

    public void ShowManagement(View view) {
        startActivity(new Intent(this,ManagementCenter.class));
    }
}
