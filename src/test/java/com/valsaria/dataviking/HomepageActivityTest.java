package com.valsaria.dataviking;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;

public class HomepageActivityTest extends AppTest {

    @Test
    public void launcherOpensHomeAndEachButtonItsScreen() {
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("com.valsaria.dataviking");
        assertEquals(HomepageActivity.class.getName(), launch.getComponent().getClassName());
        Activity home = open(HomepageActivity.class, launch);

        int[] buttons = {R.id.btnMakePayments, R.id.btnSalesTracker, R.id.btnBulkSalesTracker, R.id.btnManagementCenter};
        Class<?>[] screens = {MakePayments.class, SalesTracker.class, BulkSalesTracker.class, ManagementCenter.class};
        for (int i = 0; i < buttons.length; i++) {
            home.findViewById(buttons[i]).performClick();
            assertEquals(screens[i].getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        }
    }
}
