package com.valsaria.dataviking;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.NetworkDispatcher;

import java.util.List;

import org.junit.Test;
import org.robolectric.util.ReflectionHelpers;

public class UsersTest extends AppTest {

    /** From ListDKUsers, creates an account and waits for the list to show it. */
    static void create(ListDKUsers users, String name, String email) throws InterruptedException {
        int before = users.rv_operatorsAdapter == null ? 0 : users.rv_operatorsAdapter.getItemCount();
        users.findViewById(R.id.btnAddUser).performClick();
        AddOperators screen = next(users, AddOperators.class);
        form(screen, name, email, "secret", "secret");
        assertEquals("Account created for " + name, clickForToast(screen.findViewById(R.id.btnRegisterOperator)));
        assertTrue(screen.isFinishing());
        await(() -> users.rv_operatorsAdapter.getItemCount() == before + 1);
    }

    static <T extends Activity> T form(T screen, String name, String email, String password, String confirm) {
        type(screen, R.id.txtFullName, name);
        type(screen, R.id.txtContact, "0700100" + name.length());
        type(screen, R.id.txtEmailAddress, email);
        type(screen, R.id.txtPassword, password);
        type(screen, R.id.txtConfirmPassword, confirm);
        return screen;
    }

    @Test
    public void usersAreCreatedSwitchedAndEdited() throws InterruptedException {
        ManagementCenter center = open(ManagementCenter.class, null);
        center.findViewById(R.id.btnUsers).performClick();
        ListDKUsers users = next(center, ListDKUsers.class);
        assertEquals(0, rows(users, R.id.rv_list_operators).size());
        assertEquals(View.VISIBLE, users.findViewById(R.id.txtSalesRecords).getVisibility());

        RecyclerView list = users.findViewById(R.id.rv_list_operators);
        create(users, "Amy Teller", "amy@shop.example");
        create(users, "Ben Clerk", "ben@shop.example");
        List<String> rows = rows(users, R.id.rv_list_operators);
        assertEquals("Amy Teller 070010010 amy@shop.example activated", rows.get(0));
        assertEquals("Ben Clerk 07001009 ben@shop.example activated", rows.get(1));

        card(users, R.id.rv_list_operators, 1).findViewById(R.id.switchOperator).performClick();
        await(() -> rows(list).get(1).endsWith("deactivate"));
        assertEquals("Ben Clerk 07001009 ben@shop.example deactivate", rows(users, R.id.rv_list_operators).get(1));
        long threads = networkThreads();
        for (String status : new String[]{"activated", "deactivate"}) {
            card(users, R.id.rv_list_operators, 1).findViewById(R.id.switchOperator).performClick();
            await(() -> rows(list).get(1).endsWith(status));
        }
        assertEquals(threads, networkThreads());

        card(users, R.id.rv_list_operators, 0).performClick();
        EditOperatorActivity edit = next(users, EditOperatorActivity.class);
        assertEquals("User", edit.txtUserRole.getText().toString());
        type(edit, R.id.txtContact, "0755123456");
        assertEquals("Amy Teller updated", clickForToast(edit.findViewById(R.id.btnSaveOperator)));
        assertTrue(edit.isFinishing());
        await(() -> rows(list).get(0).contains("0755123456"));
        assertEquals("Amy Teller 0755123456 amy@shop.example activated", rows(users, R.id.rv_list_operators).get(0));
    }

    static long networkThreads() {
        return Thread.getAllStackTraces().keySet().stream().filter(t -> t instanceof NetworkDispatcher).count();
    }

    @Test
    public void anAccountNeedsMatchingPasswordsAndAnEmailOfItsOwn() throws InterruptedException {
        AddOperators screen = form(open(AddOperators.class, null), "Amy Teller", "amy@shop.example", "secret", "");
        screen.findViewById(R.id.btnRegisterOperator).performClick();
        assertEquals("Field can't be empty", screen.txtLayoutCPwd2.getError());
        form(screen, "Amy Teller", "amy@shop.example", "secret", "secreT").findViewById(R.id.btnRegisterOperator).performClick();
        assertEquals("Password doesn't match", screen.txtLayoutCPwd2.getError());
        form(screen, "Amy Teller", " ", "secret", "secret").findViewById(R.id.btnRegisterOperator).performClick();
        assertNull(screen.txtLayoutCPwd2.getError());
        assertEquals("Field can't be empty", screen.mTxtLayoutEmail.getError());

        ListDKUsers users = open(ListDKUsers.class, null);
        create(users, "Amy Teller", "amy@shop.example");
        AddOperators twice = form(open(AddOperators.class, null), "Ann Other", "AMY@shop.example", "pw", "pw");
        assertEquals("Email AMY@shop.example is taken", clickForToast(twice.findViewById(R.id.btnRegisterOperator)));
        assertFalse(twice.isFinishing());
    }

    @Test
    public void aReplyThatCannotBeReadLeavesNoDialog() throws InterruptedException {
        for (Class<? extends Activity> screen : List.of(AddOperators.class, AddUser.class)) {
            Activity form = form(open(screen, null), "Amy Teller", "amy@shop.example", "pw", "pw");
            String script = ReflectionHelpers.getField(form, "InsertData");
            ReflectionHelpers.setField(form, "InsertData", script.replace("AddPOSUsers", "FetchOperators"));
            assertTrue(clickForToast(form.findViewById(R.id.btnRegisterOperator)).contains("JSONArray"));
            assertTrue(noDialogShows());
        }
    }

    @Test
    public void theSearchKeepsMatchingNames() throws InterruptedException {
        ListDKUsers users = open(ListDKUsers.class, null);
        create(users, "Amy Teller", "amy@shop.example");
        create(users, "Ben Clerk", "ben@shop.example");
        search(users, " clerk");
        List<String> rows = rows(users, R.id.rv_list_operators);
        assertEquals(1, rows.size());
        assertTrue(rows.get(0).startsWith("Ben Clerk"));
        search(users, "");
        assertEquals(2, rows(users, R.id.rv_list_operators).size());
    }
}
