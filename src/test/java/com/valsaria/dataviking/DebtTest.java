package com.valsaria.dataviking;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.TextView;

import java.util.List;

import org.junit.Test;

public class DebtTest extends AppTest {

    /** Opens DebtPayment from the debt on the given row of DebtCustomers. */
    static DebtPayment payFrom(DebtCustomers debts, int row) throws InterruptedException {
        card(debts, R.id.rv_list_bulk_Tracker, row).performClick();
        return next(debts, DebtPayment.class);
    }

    static String pay(DebtPayment screen, String amount) throws InterruptedException {
        type(screen, R.id.txtAmountPaid, amount);
        return clickForToast(screen.findViewById(R.id.btnPayItem));
    }

    @Test
    public void aPartPaidPackageIsADebtUntilPaidOff() throws InterruptedException {
        BulkTest.addCustomer("Ann Shop", "0772000001");
        BulkTest.addCustomer("Bob Cafe", "0772000002");
        BulkTest.buy("ann", 0, "12000");
        BulkTest.buy("bob", 1, null);

        DebtCustomers debts = open(DebtCustomers.class, null);
        List<String> rows = rows(debts, R.id.rv_list_bulk_Tracker);
        assertEquals(1, rows.size());
        assertTrue(rows.get(0), rows.get(0).matches("Ann Shop .+ Package: 5GB Balance UGX. 8,000"));
        search(debts, "annx");
        assertEquals(0, rows(debts, R.id.rv_list_bulk_Tracker).size());
        search(debts, "ann");
        assertEquals(1, rows(debts, R.id.rv_list_bulk_Tracker).size());

        DebtPayment screen = payFrom(debts, 0);
        assertEquals("Ann Shop", ((TextView) screen.findViewById(R.id.txtCustomer)).getText().toString());
        assertEquals("Balance UGX. 8,000", ((TextView) screen.findViewById(R.id.txtBalance)).getText().toString());
        assertEquals("Paid 5000, balance 3000", pay(screen, "5000"));
        debts = next(screen, DebtCustomers.class);
        assertTrue(rows(debts, R.id.rv_list_bulk_Tracker).get(0).endsWith("Balance UGX. 3,000"));

        assertEquals("Paid 3000, balance 0", pay(payFrom(debts, 0), "3000"));
        debts = open(DebtCustomers.class, null);
        assertEquals(0, rows(debts, R.id.rv_list_bulk_Tracker).size());
        assertEquals(View.VISIBLE, debts.findViewById(R.id.txtSalesRecords).getVisibility());
    }

    @Test
    public void anEmptyOrTooLargePaymentIsRefused() throws InterruptedException {
        BulkTest.addCustomer("Ann Shop", "0772000001");
        BulkTest.buy("ann", 0, "12000");
        DebtPayment screen = payFrom(open(DebtCustomers.class, null), 0);

        screen.findViewById(R.id.btnPayItem).performClick();
        assertEquals("Field can't be empty", screen.TextLayoutAmountPaid.getError());
        assertEquals("Payment is more than the balance of 8000", pay(screen, "8001"));
        assertNull(shadowOf(screen).getNextStartedActivity());
        assertTrue(rows(open(DebtCustomers.class, null), R.id.rv_list_bulk_Tracker).get(0).endsWith("Balance UGX. 8,000"));
    }
}
