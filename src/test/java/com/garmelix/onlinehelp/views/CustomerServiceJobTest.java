package com.garmelix.onlinehelp.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import com.dravivia.garmelix.R;
import com.garmelix.doorbell.activity.RegisterOrLogin;
import com.garmelix.doorbell.bean.Device;

import org.json.JSONObject;
import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import stubs.cloud.CloudServer;
import stubs.cloud.CloudStandIn;

@RunWith(RobolectricTestRunner.class)
public class CustomerServiceJobTest {
    static final String OWNER = "tcsowner@example.com", PASSWORD = "secret12", SN = "TCS-CHAT-1";
    private static CloudServer cloud;

    @BeforeClass
    public static void startCloud() throws Exception {
        cloud = CloudStandIn.start();
        cloud.addAccount(OWNER, PASSWORD);
        cloud.addDevice(OWNER, SN, "Front gate", null);
    }

    @After
    public void settle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void await(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(50);
        }
        assertTrue(condition.getAsBoolean());
    }

    @SuppressWarnings("unchecked")
    static List<JSONObject> chat(String sn) throws Exception {
        Field f = CloudServer.class.getDeclaredField("deviceChats");
        f.setAccessible(true);
        synchronized (cloud) {
            return new java.util.ArrayList<>(((Map<String, List<JSONObject>>) f.get(cloud)).getOrDefault(sn, List.of()));
        }
    }

    static boolean said(String sn, String text) {
        try {
            for (JSONObject m : chat(sn)) if (text.equals(m.getJSONObject("content").optString("txt"))) return true;
            return false;
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    static CustomerServiceCenter openChat() throws Exception {
        Intent login = new Intent(RuntimeEnvironment.getApplication(), RegisterOrLogin.class).putExtra("is_login", true);
        RegisterOrLogin signIn = Robolectric.buildActivity(RegisterOrLogin.class, login).setup().get();
        ((EditText) signIn.findViewById(R.id.id_et_email_login)).setText(OWNER);
        ((EditText) signIn.findViewById(R.id.id_login_password)).setText(PASSWORD);
        signIn.findViewById(R.id.btn_submit_login).performClick();
        await(signIn::isFinishing);

        Device device = new Device();
        device.setSn(SN);
        device.setName("Front gate");
        device.setOem("");
        device.setOwner(true);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CustomerServiceCenter.class)
                .putExtra("DEVICE_EXTRA", device).putExtra("DEVICE_UNREAD_COUNT_ARRAY", new int[]{0, 2, 0});
        CustomerServiceCenter screen = Robolectric.buildActivity(CustomerServiceCenter.class, intent).setup().get();
        return screen;
    }

    static boolean shows(android.view.View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) return true;
        if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) if (shows(((android.view.ViewGroup) view).getChildAt(i), text)) return true;
        }
        return false;
    }

    @Test
    public void textMessageReachesTheCloudAndAnEmptyOneIsNotSent() throws Exception {
        CustomerServiceCenter screen = openChat();
        assertEquals("Front gate", ((TextView) screen.findViewById(R.id.activity_title)).getText().toString());
        assertEquals("2", ((TextView) screen.findViewById(R.id.navigation_service_num)).getText().toString());

        EditText edit = screen.findViewById(R.id.edit_text);
        edit.setText("The bell rings twice");
        screen.findViewById(R.id.send).performClick();
        await(() -> said(SN, "The bell rings twice"));
        assertEquals("", edit.getText().toString());

        int before = chat(SN).size();
        edit.setText("   ");
        screen.findViewById(R.id.send).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        Thread.sleep(500);
        assertEquals(before, chat(SN).size());
    }

    @Test
    public void supportReplyShowsInTheServiceList() throws Exception {
        cloud.postSupportMessage(SN, CustomerServiceCenter.SCREEN_SERVICE, "Please check the battery");
        CustomerServiceCenter screen = openChat();
        androidx.recyclerview.widget.RecyclerView list = screen.findViewById(R.id.recycle_view_service);
        await(() -> list.getAdapter().getItemCount() > 0);
        await(() -> shows(list, "Please check the battery"));
    }
}
