package com.valsaria.dataviking;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.EditText;
import android.widget.Spinner;

import java.util.List;

import org.junit.Test;

public class SalesTest extends AppTest {

    /** Opens MakePayments, waits for the sale number, picks the bundle and types the contact. */
    static MakePayments sell(int bundle, String contact) throws InterruptedException {
        MakePayments sale = open(MakePayments.class, null);
        await(() -> MakePayments.SalesNo != null && MakePayments.SalesNo.startsWith("DK~"));
        ((Spinner) sale.findViewById(R.id.SpinnerDataBundle)).setSelection(bundle);
        await(() -> sale.PaidBundle != null && sale.PaidBundle.equals(bundle == 0 ? "1GB" : "2GB"));
        type(sale, R.id.txtContact, contact);
        return sale;
    }

    @Test
    public void twoSalesAreListedAndFoundByContact() throws InterruptedException {
        MakePayments first = sell(0, "0772100200");
        assertEquals("1GB sold", clickForToast(first.findViewById(R.id.btnPayItem)));
        SalesTracker tracker = next(first, SalesTracker.class);
        assertEquals(1, rows(tracker, R.id.rv_list_bulk_Tracker).size());

        MakePayments second = sell(1, "0701999888");
        type(second, R.id.txtAmountPaid, "5000");
        assertEquals("2GB sold", clickForToast(second.findViewById(R.id.btnPayItem)));
        tracker = next(second, SalesTracker.class);
        List<String> rows = rows(tracker, R.id.rv_list_bulk_Tracker);
        assertEquals(2, rows.size());
        assertTrue(rows.get(0), rows.get(0).matches("S .+ 0772100200 Package: 1GB Paid: UGX. 4,500 Sold By:"));
        assertTrue(rows.get(1), rows.get(1).matches("P .+ 0701999888 Package: 2GB Paid: UGX. 5,000 Sold By:"));

        search(tracker, "9998");
        rows = rows(tracker, R.id.rv_list_bulk_Tracker);
        assertEquals(1, rows.size());
        assertTrue(rows.get(0).contains("0701999888"));
    }

    @Test
    public void theBundleSetsThePrice() throws InterruptedException {
        MakePayments sale = sell(1, "");
        assertEquals("2GB", ((EditText) sale.findViewById(R.id.txtDataBundle)).getText().toString());
        assertEquals("8500", ((EditText) sale.findViewById(R.id.txtAmountPaid)).getText().toString());
        ((Spinner) sale.findViewById(R.id.SpinnerDataBundle)).setSelection(0);
        await(() -> ((EditText) sale.findViewById(R.id.txtAmountPaid)).getText().toString().equals("4500"));
    }

    @Test
    public void anEmptyFieldOrARefusedSaleKeepsTheScreen() throws InterruptedException {
        MakePayments sale = sell(0, "0772100200");
        type(sale, R.id.txtAmountPaid, " ");
        sale.findViewById(R.id.btnPayItem).performClick();
        assertEquals("Field can't be empty", sale.TextLayoutAmountPaid.getError());
        assertNull(shadowOf(sale).getNextStartedActivity());
        type(sale, R.id.txtAmountPaid, "4,500");
        assertEquals("Invalid number", clickForToast(sale.findViewById(R.id.btnPayItem)));
        assertNull(shadowOf(sale).getNextStartedActivity());

        Activity tracker = open(SalesTracker.class, null);
        assertEquals(0, rows(tracker, R.id.rv_list_bulk_Tracker).size());
        assertEquals(android.view.View.VISIBLE, tracker.findViewById(R.id.txtSalesRecords).getVisibility());
    }
}
