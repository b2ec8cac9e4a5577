/*
 * Robolectric tests that walk the bulk-package flow against the back end that AppTest starts empty
 * before each test. The flow adds customers, buys packages on BulkPayments, lists them on
 * BulkSalesTracker and sends data out of a purchase on BulkSendData. The static helpers chain
 * screens as a user would: open, type, click, wait for the toast, snackbar or loaded list, then
 * open the screen that was started last, so each test reads as a script. The tests also check
 * validation messages, package prices, a send that would exceed the package, refresh and search,
 * how dates are shown, and retrying after starting offline.
 */
package com.valsaria.dataviking;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListPopupWindow;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

public class BulkTest extends AppTest {

    /**
     * Waits for the snackbar view to exist before reading it, because the reply comes back
     * asynchronously.
     */
    static void addCustomer(String name, String tel) throws InterruptedException {
        AddCustomer screen = open(AddCustomer.class, null);
        type(screen, R.id.txtCustomerName, name);
        type(screen, R.id.txtCustomerTel, tel);
        screen.findViewById(R.id.btnRegister).performClick();
        await(() -> screen.findViewById(R.id.snackbar_text) != null);
        assertEquals(name + " added", ((TextView) screen.findViewById(R.id.snackbar_text)).getText().toString());
    }

    /** Opens BulkPayments once its customers have loaded. */
    static BulkPayments bulkPayments() throws InterruptedException {
        BulkPayments screen = open(BulkPayments.class, null);
        // The adapter is set only once the customer list has loaded, so picking before then would
        // find no suggestions.
        await(() -> screen.autoComCustomerAdapter != null);
        return screen;
    }

    /** Types part of a name, waits for the suggestions and taps the first. */
    static void pickCustomer(BulkPayments screen, String part) throws InterruptedException {
        AutoCompleteTextView customers = screen.findViewById(R.id.AutoTvPhoneNo);
        customers.setText(part);
        // Waits until the suggestions are non-empty and every one contains the typed text, which
        // means the filter has caught up. Only the names are lowercased, so part must be
        // lowercase: "ann" matches "Ann Shop".
        await(() -> suggests(customers.getAdapter(), part));
        customers.showDropDown();
        // The drop-down list is read through the "mPopup" field so its first row can be clicked
        // the way a tap would.
        ListView suggestions = ReflectionHelpers.<ListPopupWindow>getField(customers, "mPopup").getListView();
        suggestions.performItemClick(suggestions.getAdapter().getView(0, null, suggestions), 0, 0);
    }

    static boolean suggests(ListAdapter adapter, String part) {
        for (int i = 0; i < adapter.getCount(); i++) {
            if (!((CustomerDetail) adapter.getItem(i)).getCustomer().toLowerCase().contains(part)) {
                return false;
            }
        }
        // An empty adapter returns false, so await keeps polling instead of passing.
        return adapter.getCount() > 0;
    }

    static void chooseBundle(BulkPayments screen, int bundle) throws InterruptedException {
        ((Spinner) screen.findViewById(R.id.SpinnerDataBundle)).setSelection(bundle);
        // Index 0, 1 and 2 stand for "5GB", "10GB" and "20GB". The wait ends when the screen's
        // PaidBundle shows the selection has taken effect.
        await(() -> screen.PaidBundle != null && screen.PaidBundle.equals(new String[]{"5GB", "10GB", "20GB"}[bundle]));
    }

    static String buy(String part, int bundle, String amount) throws InterruptedException {
        BulkPayments screen = bulkPayments();
        pickCustomer(screen, part);
        chooseBundle(screen, bundle);
        // With null, the amount is left as the price that the bundle selection filled in.
        if (amount != null) {
            type(screen, R.id.txtAmountPaid, amount);
        }
        // After the confirmed purchase, the screen must have started BulkSalesTracker, and next
        // asserts that.
        String answer = confirm(screen.findViewById(R.id.btnPayItem));
        next(screen, BulkSalesTracker.class);
        return answer;
    }

    /** From BulkSalesTracker, opens the purchase on a row and sends a bundle out of it. */
    static BulkSendData send(BulkSalesTracker tracker, int row, int bundle, String message, String answer) throws InterruptedException {
        // Clicking a card starts BulkSendData, and rows waits for its payment list before checking
        // that no dialog is left open.
        card(tracker, R.id.rv_list_bulk_Tracker, row).performClick();
        BulkSendData screen = next(tracker, BulkSendData.class);
        rows(screen, R.id.rv_list_Pay_Details);
        assertTrue(noDialogShows());
        ((Spinner) screen.findViewById(R.id.SpinnerDataBundle)).setSelection(bundle);
        // The test expects BeingSent to be the spinner index plus one: index 0 gives 1 and index 1
        // gives 2, matching the "Send 1GB" and "Send 2GB" messages.
        await(() -> screen.BeingSent != null && screen.BeingSent == bundle + 1);
        screen.findViewById(R.id.btnPayItem).performClick();
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        // Checks the question the dialog asks before answering Yes and waiting for its toast.
        assertEquals(message, ((TextView) confirm.findViewById(android.R.id.message)).getText().toString());
        assertEquals(answer, clickForToast(confirm.getButton(DialogInterface.BUTTON_POSITIVE)));
        return screen;
    }

    @Test
    public void customersBuyPackagesAndDataIsSentFromThem() throws InterruptedException {
        addCustomer("Ann Shop", "0772000001");
        addCustomer("Bob Cafe", "0772000002");
        assertEquals("5GB sold", buy("ann", 0, null));
        assertEquals("10GB sold", buy("bob", 1, null));

        BulkSalesTracker tracker = open(BulkSalesTracker.class, null);
        List<String> rows = rows(tracker, R.id.rv_list_bulk_Tracker);
        assertEquals(2, rows.size());
        // Rows come in purchase order. Each row is its TextViews joined by spaces, and "Sent"
        // starts at 0GB.
        assertTrue(rows.get(0), rows.get(0).matches("Ann Shop .+ Package: 5GB Sent: 0GB"));
        assertTrue(rows.get(1), rows.get(1).matches("Bob Cafe .+ Package: 10GB Sent: 0GB"));

        BulkSendData screen = send(tracker, 0, 0, "Send 1GB to Ann Shop", "1GB sent to Ann Shop");
        // The purchase itself plus one send gives two rows.
        await(() -> screen.rv_payAdapter.getItemCount() == 2);
        screen.onBackPressed();
        // Going back starts BulkSalesTracker again, which reloads and shows the new sent total.
        tracker = next(screen, BulkSalesTracker.class);
        assertTrue(rows(tracker, R.id.rv_list_bulk_Tracker).get(0).endsWith("Package: 5GB Sent: 1GB"));

        BulkSendData again = send(tracker, 0, 1, "Send 2GB to Ann Shop", "2GB sent to Ann Shop");
        await(() -> again.rv_payAdapter.getItemCount() == 3);
        rows = rows(again, R.id.rv_list_Pay_Details);
        // The purchase row carries the 5GB price, 20000, formatted as "20,000". Sends record a
        // payment of 0.
        assertTrue(rows.get(0), rows.get(0).matches(".+ Bundle: 5.0GB Paid: UGX. 20,000 0772000001"));
        assertTrue(rows.get(1), rows.get(1).matches(".+ Bundle: 1.0GB Paid: UGX. 0 0772000001"));
        assertTrue(rows.get(2), rows.get(2).matches(".+ Bundle: 2.0GB Paid: UGX. 0 0772000001"));
    }

    @Test
    public void aSendPastThePackageIsRefused() throws InterruptedException {
        addCustomer("Ann Shop", "0772000001");
        buy("ann", 0, null);
        // The loop runs for sent = 2 and 4: two 2GB sends out of a 5GB package leave 1GB, so the
        // third 2GB send is refused.
        for (int sent = 2; sent <= 4; sent += 2) {
            send(open(BulkSalesTracker.class, null), 0, 1, "Send 2GB to Ann Shop", "2GB sent to Ann Shop");
        }
        BulkSendData screen = send(open(BulkSalesTracker.class, null), 0, 1, "Send 2GB to Ann Shop",
                "Only 1GB left in this package");
        // After the refusal, the pay button is back and the progress bar hidden, so the screen can
        // be used again.
        assertEquals(View.VISIBLE, screen.btnPayItem.getVisibility());
        assertEquals(View.GONE, screen.PayItemProgress.getVisibility());
    }

    @Test
    public void customersNeedANameAndAContactOfTheirOwn() throws InterruptedException {
        AddCustomer screen = open(AddCustomer.class, null);
        type(screen, R.id.txtCustomerTel, "0772000001");
        screen.findViewById(R.id.btnRegister).performClick();
        // With the name missing, only the name field's error is checked. The empty contact is
        // checked after a name is given.
        assertEquals("Field can't be empty", screen.TextLayoutCName.getError());
        type(screen, R.id.txtCustomerName, "Ann Shop");
        type(screen, R.id.txtCustomerTel, "");
        screen.findViewById(R.id.btnRegister).performClick();
        assertEquals("Field can't be empty", screen.TextLayoutCTel.getError());

        addCustomer("Ann Shop", "0772000001");
        AddCustomer twice = open(AddCustomer.class, null);
        type(twice, R.id.txtCustomerName, "Another");
        type(twice, R.id.txtCustomerTel, "0772000001");
        // A second customer with an existing contact is refused, and the message names the owner.
        assertEquals("Contact 0772000001 belongs to Ann Shop", clickForToast(twice.findViewById(R.id.btnRegister)));
    }

    @Test
    public void aPurchaseNeedsACustomerAndAnAmount() throws InterruptedException {
        BulkPayments none = open(BulkPayments.class, null);
        // With no customers, the screen prompts for some, and paying still demands a customer.
        await(() -> "Please Add New Customers".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("Customer is Needed", clickForToast(none.findViewById(R.id.btnPayItem)));

        addCustomer("Ann Shop", "0772000001");
        addCustomer("Bob Cafe", "0772000002");
        BulkPayments screen = bulkPayments();
        // Typing a full name without choosing a suggestion does not count as picking a customer.
        type(screen, R.id.AutoTvPhoneNo, "Bob Cafe");
        assertEquals("Customer is Needed", clickForToast(screen.findViewById(R.id.btnPayItem)));
        pickCustomer(screen, "caf");
        // "caf" narrows the suggestions to one. Picking it fills the name and sets PhoneNumber.
        assertEquals(1, screen.autoComCustomerAdapter.getCount());
        assertEquals("Bob Cafe", screen.mAutoTvPhoneNo.getText().toString());
        assertEquals("0772000002", screen.PhoneNumber);
        type(screen, R.id.txtAmountPaid, "");
        screen.findViewById(R.id.btnPayItem).performClick();
        assertEquals("Field can't be empty", screen.TextLayoutAmountPaid.getError());
    }

    @Test
    public void eachPackageHasItsPrice() throws InterruptedException {
        BulkPayments screen = open(BulkPayments.class, null);
        String[] prices = {"20000", "30000", "45000"};
        // The loop counts down from 2, so every setSelection differs from the previous one, and
        // index 0 is reached from index 1. Both the amount field and Debit must show the price.
        for (int bundle = 2; bundle >= 0; bundle--) {
            chooseBundle(screen, bundle);
            assertEquals(prices[bundle], ((EditText) screen.findViewById(R.id.txtAmountPaid)).getText().toString());
            assertEquals(prices[bundle], screen.Debit);
        }
    }

    @Test
    public void theListRefreshesAndSearchesByCustomer() throws InterruptedException {
        addCustomer("Ann Shop", "0772000001");
        addCustomer("Bob Cafe", "0772000002");
        buy("ann", 0, null);
        BulkSalesTracker tracker = open(BulkSalesTracker.class, null);
        RecyclerView list = tracker.findViewById(R.id.rv_list_bulk_Tracker);
        assertEquals(1, rows(tracker, R.id.rv_list_bulk_Tracker).size());
        buy("bob", 1, null);
        // Calls the swipe layout's refresh listener through reflection, as a pull-down would, so
        // the second purchase appears.
        ReflectionHelpers.<SwipeRefreshLayout.OnRefreshListener>getField(tracker.mSwipeItemsSalesTracker, "mListener").onRefresh();
        await(() -> rows(list).size() == 2);

        // "bobx" matches no customer and leaves zero rows, while "bo" leaves only Bob Cafe.
        search(tracker, "bobx");
        assertEquals(0, rows(list).size());
        search(tracker, "bo");
        assertEquals(1, rows(list).size());
        assertTrue(rows(list).get(0).startsWith("Bob Cafe"));
    }

    @Test
    public void aDateNotInYearMonthDayFormShowsAsItCame() {
        Context app = RuntimeEnvironment.getApplication();
        // A day-first date string that cannot be read as year-month-day must be shown unchanged by
        // all four adapters.
        List<Rv_SalesDetails> sales = new ArrayList<>(List.of(new Rv_SalesDetails("1", "1", "1", "Ann Shop", "Amy",
                "DK~1", "Pending", "17/12/2026", "0772000001", 5.0, 100.0, 5.0, 20000.0, 100.0, 19900.0)));
        List<Rv_PayDetails> sends = List.of(new Rv_PayDetails("1", "1", "1", "DK~1", "Pending", "17/12/2026",
                "0772000001", 5.0, 100.0, 5.0));
        for (RecyclerView.Adapter<?> adapter : List.of(new BulkSalesAdapter(app, sales), new BulkDebtAdapter(app, sales),
                new Rv_SalesAdapter(app, sales), new Rv_PayDetailsAdapter(app, sends))) {
            RecyclerView list = new RecyclerView(app);
            list.setLayoutManager(new LinearLayoutManager(app));
            list.setAdapter(adapter);
            assertTrue(rows(list).get(0), rows(list).get(0).contains("17/12/2026"));
        }
    }

    @Test
    public void anOfflineStartTriesAgainOnceConnected() throws InterruptedException {
        addCustomer("Ann Shop", "0772000001");
        ConnectivityManager manager = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo connected = manager.getActiveNetworkInfo();
        ShadowConnectivityManager network = shadowOf(manager);
        // No active network makes the screen show its offline dialog on opening. Restoring the
        // network before tapping Yes lets the retry load the customers.
        network.setActiveNetworkInfo(null);
        BulkPayments screen = open(BulkPayments.class, null);
        AlertDialog offline = (AlertDialog) ShadowDialog.getLatestDialog();
        network.setActiveNetworkInfo(connected);
        offline.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Waits for both the customer list and the sale number, since the purchase needs both.
        await(() -> screen.autoComCustomerAdapter != null && screen.SalesNo != null);
        pickCustomer(screen, "ann");
        assertEquals("5GB sold", confirm(screen.findViewById(R.id.btnPayItem)));
    }
}
