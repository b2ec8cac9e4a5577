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
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

public class SalesTest extends AppTest {

    /** Opens MakePayments, waits for the sale number and its dialog to close, picks the bundle and types the contact. */
    static MakePayments sell(int bundle, String contact) throws InterruptedException {
        MakePayments sale = open(MakePayments.class, null);
        await(() -> sale.SalesNo != null && sale.SalesNo.startsWith("DK~") && noDialogShows());
        ((Spinner) sale.findViewById(R.id.SpinnerDataBundle)).setSelection(bundle);
        await(() -> sale.PaidBundle != null && sale.PaidBundle.equals(bundle == 0 ? "1GB" : "2GB"));
        type(sale, R.id.txtContact, contact);
        return sale;
    }

    @Test
    public void twoSalesAreListedAndFoundByContact() throws InterruptedException {
        MakePayments first = sell(0, "0772100200");
        assertEquals("1GB sold", confirm(first.findViewById(R.id.btnPayItem)));
        SalesTracker tracker = next(first, SalesTracker.class);
        assertEquals(1, rows(tracker, R.id.rv_list_bulk_Tracker).size());

        MakePayments second = sell(1, "0701999888");
        type(second, R.id.txtAmountPaid, "5000");
        assertEquals("2GB sold", confirm(second.findViewById(R.id.btnPayItem)));
        tracker = next(second, SalesTracker.class);
        List<String> rows = rows(tracker, R.id.rv_list_bulk_Tracker);
        assertEquals(2, rows.size());
        assertTrue(rows.get(0), rows.get(0).matches("S .+ 0772100200 Package: 1GB Paid: UGX. 4,500 Sold By:"));
        assertTrue(rows.get(1), rows.get(1).matches("P .+ 0701999888 Package: 2GB Paid: UGX. 5,000 Sold By:"));

        search(tracker, "9998x");
        assertEquals(0, rows(tracker, R.id.rv_list_bulk_Tracker).size());
        search(tracker, "9998");
        rows = rows(tracker, R.id.rv_list_bulk_Tracker);
        assertEquals(1, rows.size());
        assertTrue(rows.get(0).contains("0701999888"));
    }

    @Test
    public void aSaleNumberThatFailsToLoadOrReadLeavesNoDialog() throws InterruptedException {
        for (Class<? extends Activity> screen : List.of(MakePayments.class, BulkPayments.class)) {
            for (String answer : new String[]{"failed to load", "JSONArray"}) {
                ActivityController<? extends Activity> controller = Robolectric.buildActivity(screen);
                String script = ReflectionHelpers.getField(controller.get(), "FetchSalesID");
                String wrong = answer.startsWith("failed") ? "Missing.php" : "FetchSales.php";
                ReflectionHelpers.setField(controller.get(), "FetchSalesID", script.replace("FetchSalesID.php", wrong));
                controller.setup();
                await(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).contains(answer));
                ReflectionHelpers.setField(controller.get(), "FetchSalesID", script);
                if (answer.startsWith("failed")) {
                    await(() -> ReflectionHelpers.getField(controller.get(), "SalesNo") != null);
                }
                await(AppTest::noDialogShows);
            }
        }
    }

    @Test
    public void aPaymentReplyThatCannotBeReadLeavesNoDialog() throws InterruptedException {
        MakePayments sale = sell(0, "0772100200");
        sale.makePaymentsUrl = sale.makePaymentsUrl.replace("MakePayments", "FetchSales");
        assertTrue(confirm(sale.findViewById(R.id.btnPayItem)).contains("JSONArray"));
        await(AppTest::noDialogShows);

        BulkTest.addCustomer("Ann Shop", "0772000001");
        BulkPayments bulk = BulkTest.bulkPayments();
        BulkTest.pickCustomer(bulk, "ann");
        bulk.MakeBulkPayments = bulk.MakeBulkPayments.replace("MakeBulkPayments", "FetchSales");
        assertTrue(confirm(bulk.findViewById(R.id.btnPayItem)).contains("JSONArray"));
        await(AppTest::noDialogShows);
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
        assertEquals("Invalid number", confirm(sale.findViewById(R.id.btnPayItem)));
        assertNull(shadowOf(sale).getNextStartedActivity());

        Activity tracker = open(SalesTracker.class, null);
        assertEquals(0, rows(tracker, R.id.rv_list_bulk_Tracker).size());
        assertEquals(android.view.View.VISIBLE, tracker.findViewById(R.id.txtSalesRecords).getVisibility());
    }
}
