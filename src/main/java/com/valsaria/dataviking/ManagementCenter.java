/*
 * Menu screen whose button handlers each start one activity: BulkPayments, DebtCustomers or
 * ListDKUsers. Back is overridden to start HomepageActivity, and this screen is not finished
 * first.
 */
package com.valsaria.dataviking;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

public class ManagementCenter extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_management_center);
    }

    public void ShowBulkPackages(View view) {
        startActivity(new Intent(this,BulkPayments.class));
    }

    public void BulkDebts(View view) {
        startActivity(new Intent(this,DebtCustomers.class));
    }

    @Override
    public void onBackPressed(){
        startActivity(new Intent(this,HomepageActivity.class));
    }

    public void ShowUsers(View view) {
        startActivity(new Intent(this,ListDKUsers.class));
    }
}
