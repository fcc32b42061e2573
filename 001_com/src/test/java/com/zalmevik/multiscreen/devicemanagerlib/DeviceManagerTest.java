/*
 * Covers the phone trust list at three levels. A content provider stores rows in a table keyed by
 * MAC, and the connection prompt activity returns add, cancel or block and records the phone. The
 * manager screen lists trusted and blocked phones. setUp clears the static database helper held by
 * DialogActivity and registers the provider from the manifest entry. rows reads the table sorted
 * by MAC as name/iswhite strings, and shown lays out a RecyclerView and reads each child's device
 * name. The tests insert rows and then check both the UI and the table.
 */
package com.zalmevik.multiscreen.devicemanagerlib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.pelvalor.ru.screenhelper.R;
import com.zalmevik.multiscreen.screenhelper.receiver.NetReceiver;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DeviceManagerTest {
    private static final String AUTHORITY = "com.zalmevik.multiscreen.devicemanagerlib.DeviceContentProvider";
    /**
     * Every read and write in these tests goes through the user path of the provider.
     */
    private static final Uri USERS = Uri.parse("content://" + AUTHORITY + "/user");
    private ContentResolver resolver;

    @Before
    public void setUp() {
        // Nulling the static helper before and after each test keeps a helper opened in one test
        // from carrying into the next.
        DialogActivity.mWhiteListDataBaseHelper = null;
        resolver = RuntimeEnvironment.getApplication().getContentResolver();
        // Registered as the system does for other apps: from the manifest's provider entry.
        Robolectric.buildContentProvider(DeviceContentProvider.class)
                .create(RuntimeEnvironment.getApplication().getPackageManager().resolveContentProvider(AUTHORITY, 0));
    }

    @After
    public void tearDown() {
        DialogActivity.mWhiteListDataBaseHelper = null;
    }

    private void insert(String name, String mac, String iswhite) {
        ContentValues values = new ContentValues();
        values.put("phonename", name);
        values.put("phonemac", mac);
        // date_added holds seconds since the epoch.
        values.put("date_added", System.currentTimeMillis() / 1000);
        values.put("iswhite", iswhite);
        resolver.insert(USERS, values);
    }

    private List<String> rows(String selection) {
        List<String> out = new ArrayList<>();
        // Sorting by phonemac gives a fixed order, for example 00:11:22:33:44:01 before
        // 00:11:22:33:44:02.
        try (Cursor c = resolver.query(USERS, null, selection, null, "phonemac")) {
            // The provider logs every row and leaves the cursor after the last one; another app's
            // copy of the cursor starts before the first.
            for (c.moveToPosition(-1); c.moveToNext(); ) {
                out.add(c.getString(c.getColumnIndex("phonename")) + "/" + c.getString(c.getColumnIndex("iswhite")));
            }
        }
        return out;
    }

    @Test
    public void providerQueriesInsertsUpdatesAndDeletesTheSharedTable() {
        insert("Pixel", "00:11:22:33:44:01", "true");
        insert("Galaxy", "00:11:22:33:44:02", "true");
        // The MAC is unique: a second insert for it replaces the row.
        insert("Galaxy S", "00:11:22:33:44:02", "false");
        // The replacement row shows its new name and flag and sorts second by MAC, after Pixel.
        assertEquals(List.of("Pixel/true", "Galaxy S/false"), rows(null));

        ContentValues values = new ContentValues();
        values.put("iswhite", "false");
        // update reports one changed row, the one whose MAC matched.
        assertEquals(1, resolver.update(USERS, values, "phonemac=?", new String[]{"00:11:22:33:44:01"}));
        // Both rows now have iswhite set to false.
        assertEquals(2, rows("iswhite='false'").size());
        // Deleting by name removes only Pixel, so the count is 1.
        assertEquals(1, resolver.delete(USERS, "phonename=?", new String[]{"Pixel"}));
        assertEquals(List.of("Galaxy S/false"), rows(null));
    }

    private static Intent phone(String name, String mac) {
        return new Intent(RuntimeEnvironment.getApplication(), DialogActivity.class)
                .putExtra("name", name).putExtra("mac", mac);
    }

    /**
     * A prompt counts as answered when it is finishing with RESULT_OK; the answer is the "result"
     * extra.
     */
    private static String result(Activity activity) {
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        return shadowOf(activity).getResultIntent().getStringExtra("result");
    }

    @Test
    public void connectionDialogReturnsTheChosenButtonAndListsThePhone() {
        // right_confirm answers "add", middle_confirm answers "cancel", and the cancel view
        // answers "block" after a confirmation step.
        DialogActivity trust = Robolectric.buildActivity(DialogActivity.class, phone("Pixel", "aa:01")).setup().get();
        trust.findViewById(R.id.right_confirm).performClick();
        assertEquals("add", result(trust));

        DialogActivity cancel = Robolectric.buildActivity(DialogActivity.class, phone("Nokia", "aa:02")).setup().get();
        cancel.findViewById(R.id.middle_confirm).performClick();
        assertEquals("cancel", result(cancel));

        DialogActivity block = Robolectric.buildActivity(DialogActivity.class, phone("Galaxy", "aa:03")).setup().get();
        block.findViewById(R.id.cancel).performClick();
        // Blocking shows the "I know" confirmation with the phone's name before it closes.
        assertEquals("Устройство «Galaxy» добавлено в чёрный список",
                ((TextView) block.findViewById(R.id.title)).getText().toString());
        block.findViewById(R.id.tvButton).performClick();
        assertEquals("block", result(block));

        // Trusting and blocking wrote rows flagged true and false; the cancelled phone wrote none.
        // aa:01 sorts before aa:03.
        assertEquals(List.of("Pixel/true", "Galaxy/false"), rows(null));
    }

    @Test
    public void listedPhoneIsAnsweredWithoutShowingTheDialog() {
        insert("Pixel", "aa:01", "true");
        insert("Galaxy", "aa:03", "false");
        DialogActivity trusted = Robolectric.buildActivity(DialogActivity.class, phone("Pixel", "aa:01")).setup().get();
        assertEquals("whitelist", result(trusted));
        // A null right_confirm shows the prompt layout was never set for a phone already listed.
        assertNull(trusted.findViewById(R.id.right_confirm));
        DialogActivity blocked = Robolectric.buildActivity(DialogActivity.class, phone("Galaxy", "aa:03")).setup().get();
        // A blocked phone is answered with the activity's blacklist result string, again without
        // showing the prompt.
        assertEquals("blcaklist", result(blocked));
    }

    @Test
    public void exitBroadcastClosesThePromptAsCancel() throws Exception {
        // The app registers its NetReceiver 2 s after it starts.
        for (long end = System.currentTimeMillis() + 10000; shadowOf(RuntimeEnvironment.getApplication())
                .getRegisteredReceivers().stream().noneMatch(r -> r.broadcastReceiver instanceof NetReceiver); ) {
            assertTrue(System.currentTimeMillis() < end);
            Thread.sleep(20);
        }
        DialogActivity prompt = Robolectric.buildActivity(DialogActivity.class, phone("Nokia", "aa:02")).setup().get();
        // The exit action is sent app-wide; after the main looper is idled, the open prompt has
        // finished with "cancel".
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent("com.screenhelper.devicemanage.dialog.exit"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("cancel", result(prompt));
    }

    private static List<String> shown(RecyclerView list) {
        // Idling first lets pending adapter updates reach the list before it is laid out.
        shadowOf(Looper.getMainLooper()).idle();
        // measure(0, 0) passes UNSPECIFIED for both sides, and layout at 1920×1080 creates child
        // views only for rows that fit; only those children are read.
        list.measure(0, 0);
        list.layout(0, 0, 1920, 1080);
        List<String> out = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            out.add(((TextView) list.getChildAt(i).findViewById(R.id.deviceName)).getText().toString());
        }
        return out;
    }

    @Test
    public void managerListsProviderRowsAndMovesATrustedPhoneToTheBlacklist() {
        insert("Pixel", "aa:01", "true");
        DeviceManagerActivity activity = Robolectric.buildActivity(DeviceManagerActivity.class).setup().get();
        RecyclerView list = activity.findViewById(R.id.main_recyclerview);
        // The list shows a header, the trusted phone, a blacklist header, and an empty-section
        // row, in that order.
        assertEquals(List.of("Подключённые ранее", "Pixel", "Чёрный список", "Нет устройств"), shown(list));

        // Child 1 is the Pixel row; clicking it opens a dialog, and confirming there moves the
        // phone.
        list.getChildAt(1).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.right_confirm).performClick();
        // After the move, the trusted section shows the empty-section row and the blacklist holds
        // Pixel; the table row's iswhite turns false.
        assertEquals(List.of("Подключённые ранее", "Нет устройств", "Чёрный список", "Pixel"), shown(list));
        assertEquals(List.of("Pixel/false"), rows(null));
    }
}
