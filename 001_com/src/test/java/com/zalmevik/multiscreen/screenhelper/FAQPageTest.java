/*
 * Exercises the FAQ flow: from the entry screen's FAQ button to the topic list, from a topic to
 * its detail items, and from the network item to the network settings. startTv and miracastType
 * set the device's miracast property and clear the app's cached miracast type and FAQ items, so
 * the FAQ is read again for that type. detailOfTopic builds the topic list screen first and then
 * the detail page for one position. Robolectric records the intents it is asked to start without
 * starting them, so each test builds the next screen from the recorded intent, and texts reads
 * rows from the laid-out children of a list.
 */
package com.zalmevik.multiscreen.screenhelper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowSystemProperties;

/** The FAQ screens: topics from the asset Faqjson_device.txt, a topic's items, the network item. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
@Config(qualifiers = "w960dp-h540dp-land-television-xhdpi")
public class FAQPageTest {

    @Test
    public void faqButtonOpensTheTopicsAndATopicOpensItsItems() throws Exception {
        Application app = startTv("0");
        NewEntranceActivity entrance = Robolectric.buildActivity(NewEntranceActivity.class).setup().get();
        idle();
        entrance.findViewById(R.id.faq_button).performClick();
        // The click only records the intent; the FAQ screen is then built from it by hand.
        Intent faq = shadowOf(app).getNextStartedActivity();
        assertEquals(FAQMainPageActivity.class.getName(), faq.getComponent().getClassName());

        FAQMainPageActivity main = Robolectric.buildActivity(FAQMainPageActivity.class, faq).setup().get();
        idle();
        RecyclerView topics = main.findViewById(R.id.faq_listview);
        // The three topics in the order of the asset.
        assertEquals(List.of("Телефон не находит телевизор", "Трансляция с iPhone", "Передача файлов"),
                texts(topics, R.id.faq_listitem_textView));

        // The second row opens topic index 1.
        topics.getChildAt(1).findViewById(R.id.faq_item_layout).performClick();
        Intent detail = shadowOf(app).getNextStartedActivity();
        assertEquals(FAQDetailPageActivity.class.getName(), detail.getComponent().getClassName());
        Activity page = Robolectric.buildActivity(FAQDetailPageActivity.class, detail).setup().get();
        idle();
        assertEquals("Трансляция с iPhone", ((TextView) page.findViewById(R.id.faq_detail_titletext)).getText().toString());
        assertEquals(List.of("Повтор экрана", "Видео из приложений"),
                texts(page.findViewById(R.id.faq_detail_listview), R.id.faq_detaillistitem_title_textview));
    }

    @Test
    public void networkItemOpensTheNetworkSettings() throws Exception {
        Application app = startTv("0");
        RecyclerView items = detailOfTopic(0).findViewById(R.id.faq_detail_listview);
        // The first detail item is the network item, and it alone shows the second image view.
        View networkItem = items.getChildAt(0);
        assertEquals(View.VISIBLE, networkItem.findViewById(R.id.faq_detaillistitem_imageView2).getVisibility());
        assertEquals(View.GONE, items.getChildAt(1).findViewById(R.id.faq_detaillistitem_imageView2).getVisibility());
        networkItem.findViewById(R.id.faq_detaillistitem_item).performClick();
        // Clicking the network item asks for the network settings action.
        assertEquals("android.settings.NETWORK_SETTINGS", shadowOf(app).getNextStartedActivity().getAction());
    }

    @Test
    public void networkItemOnAPadWithoutWirelessSettingsOpensTheNetworkSettings() throws Exception {
        Application app = startTv("0");
        // Makes the device look like a pad, then registers a TV settings activity that matches the
        // network settings action with the default category.
        ShadowSystemProperties.override("ro.product.product.device", "HIPAD");
        ComponentName settings = new ComponentName("com.android.tv.settings", "com.android.tv.settings.NetworkActivity");
        ShadowPackageManager pm = shadowOf(app.getPackageManager());
        pm.addActivityIfNotPresent(settings);
        IntentFilter filter = new IntentFilter("android.settings.NETWORK_SETTINGS");
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        pm.addIntentFilterForActivity(settings, filter);
        RecyclerView items = detailOfTopic(0).findViewById(R.id.faq_detail_listview);
        // With activity checking on, starting an intent that resolves to nothing throws, so the
        // click has to end on an intent that resolves.
        shadowOf(app).checkActivities(true);
        items.getChildAt(0).findViewById(R.id.faq_detaillistitem_item).performClick();
        Intent started;
        Intent last = null;
        // The click may start more than one activity; every recorded one is drained and the last
        // must be the network settings.
        while ((started = shadowOf(app).getNextStartedActivity()) != null) {
            last = started;
        }
        assertEquals("android.settings.NETWORK_SETTINGS", last.getAction());
    }

    @Test
    public void blacklistItemOnlyWithMiracastType1() throws Exception {
        startTv("1");
        // With miracast type 1 the first topic includes the blacklist item.
        assertTrue(texts(detailOfTopic(0).findViewById(R.id.faq_detail_listview),
                R.id.faq_detaillistitem_title_textview).contains("Чёрный список"));
        // No restart is needed: clearing the cached type and FAQ items makes detailOfTopic read
        // the FAQ again for type 0, where the first topic has exactly two items.
        miracastType("0");
        assertEquals(List.of("Проверьте сеть", "Перезапустите трансляцию"),
                texts(detailOfTopic(0).findViewById(R.id.faq_detail_listview), R.id.faq_detaillistitem_title_textview));
    }

    /** A freshly started app (no FAQ read yet) on a TV whose miracast type is the given one. */
    private static Application startTv(String miracastType) throws Exception {
        // Set before the app starts so the start reads the given type.
        miracastType(miracastType);
        return EntranceStart.startTv(false, false);
    }

    private static void miracastType(String miracastType) {
        ShadowSystemProperties.override("persist.miracast.anytime", miracastType);
        // -1 marks the type as not yet read, so it is read again from the property.
        ShareCenterApplication.sMiracastType = -1;
        ShareCenterApplication.sFaqHelperItem = null;
    }

    /** The FAQ list read, then the detail page of one topic. */
    private static Activity detailOfTopic(int position) {
        // The topic list screen is built first because that is where the FAQ list is read, which
        // the detail page then shows by position.
        Robolectric.buildActivity(FAQMainPageActivity.class).setup();
        Activity page = Robolectric.buildActivity(FAQDetailPageActivity.class,
                new Intent().putExtra("mfaqitem_position", position)).setup().get();
        idle();
        return page;
    }

    /**
     * Only rows that are laid out as children are read, so a list longer than the screen would
     * come back cut short.
     */
    private static List<String> texts(RecyclerView list, int textId) {
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            texts.add(((TextView) list.getChildAt(i).findViewById(textId)).getText().toString());
        }
        return texts;
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
