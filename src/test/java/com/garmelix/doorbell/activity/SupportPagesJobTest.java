/*
 * Opens the app's web-page screens and checks two things for each: the URL its WebView was asked
 * to load, and that the test cloud serves the expected page at that URL. served reads back the
 * last loaded URL, fetches it over HTTP and returns the body, which is checked by its title.
 * openHome signs in and builds the home screen from the intent the sign-in started. The settings
 * set in startCloud turn on the mall tab and the device service page. The service-page test also
 * calls the page's script bridge by reflection to reach the purchase screen.
 */
package com.garmelix.doorbell.activity;

import static com.garmelix.doorbell.JobSteps.await;
import static com.garmelix.doorbell.JobSteps.click;
import static com.garmelix.doorbell.JobSteps.signIn;
import static com.garmelix.doorbell.JobSteps.started;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import app.adapter.DeviceListAdapter;
import app.h5.MallH5Fragment;
import app.util.ApiUrls;
import app.util.AppUtils;
import app.util.PreferenceUtils;

import com.dravivia.garmelix.R;
import com.garmelix.doorbell.DoorbellApplication;
import com.garmelix.doorbell.bean.Device;
import com.garmelix.doorbell.pay.PurchaseOnlineActivity;
import com.garmelix.onlinehelp.bean.CloudStorage;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import stubs.cloud.CloudServer;
import stubs.cloud.CloudStandIn;

/** The web pages: help, terms and privacy from About, the mall tab, the device service page with its script bridge. */
@RunWith(RobolectricTestRunner.class)
public class SupportPagesJobTest {
    /**
     * Started once for the class; the account, its device and its settings are shared by all
     * tests.
     */
    private static CloudServer cloud;

    @BeforeClass
    public static void startCloud() throws Exception {
        cloud = CloudStandIn.start();
        cloud.addAccount("pages@example.com", "secret12");
        // One device, so the home list has exactly one device row.
        cloud.addDevice("pages@example.com", "PAGES-1", "Porch", null);
        // this account's cloud shows the mall tab and the devices' web service page
        cloud.setSettings("pages@example.com", true, true, true);
    }

    /** Signs in and opens the home screen that the sign-in starts; waits until it lists the device. */
    static Devices openHome() throws Exception {
        assertTrue(signIn("pages@example.com", "secret12").isFinishing());
        // started returns the intent the sign-in started for the home screen, and the screen is
        // built from it.
        Devices home = Robolectric.buildActivity(Devices.class, started(Devices.class)).setup().get();
        // Waits until HomeJobsTest.shown finds the device's serial.
        await(() -> HomeJobsTest.shown("PAGES-1") != null);
        return home;
    }

    @After
    public void settle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The page the screen's web view loaded, as the cloud serves it. */
    static String served(android.app.Activity screen) throws Exception {
        // Takes the URL the screen asked its web view to load and fetches it directly with
        // HttpURLConnection.
        String url = shadowOf((WebView) screen.findViewById(R.id.web_view)).getLastLoadedUrl();
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        // A page the cloud does not serve fails here, before the body is read.
        assertEquals(200, c.getResponseCode());
        // try-with-resources closes the stream; the body is decoded as UTF-8.
        try (InputStream in = c.getInputStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    @Test
    public void helpCenterLoadsTheHelpPage() throws Exception {
        signIn("pages@example.com", "secret12");
        UserSupportActivity help = Robolectric.buildActivity(UserSupportActivity.class).setup().get();
        assertEquals(help.getString(R.string.left_help_center), ((TextView) help.findViewById(R.id.activity_title)).getText().toString());
        // The expected URL is rebuilt the way the screen builds it: qaUrl, then the country code,
        // a slash and the brand name.
        assertEquals(ApiUrls.qaUrl + AppUtils.getCountryCode() + "/" + DoorbellApplication.brandName,
                shadowOf((WebView) help.findViewById(R.id.web_view)).getLastLoadedUrl());
        assertTrue(served(help).contains("<title>Help</title>"));
    }

    @Test
    public void aboutOpensTheTermsAndThePrivacyPolicy() throws Exception {
        About about = Robolectric.buildActivity(About.class).setup().get();
        // The version label shows the version name held by the application class.
        assertEquals(DoorbellApplication.mCurrentAPKVersionName, ((TextView) about.findViewById(R.id.about_version)).getText().toString());

        click(about, R.id.privacy_policy);
        // Both links open UserAgreementActivity; the two pages are told apart by their titles and
        // by the pages served.
        Intent privacy = started(UserAgreementActivity.class);
        UserAgreementActivity page = Robolectric.buildActivity(UserAgreementActivity.class, privacy).setup().get();
        assertEquals(page.getString(R.string.privacy_policy), ((TextView) page.findViewById(R.id.activity_title)).getText().toString());
        assertTrue(served(page).contains("<title>Privacy Policy</title>"));

        click(about, R.id.user_agreement);
        Intent terms = started(UserAgreementActivity.class);
        page = Robolectric.buildActivity(UserAgreementActivity.class, terms).setup().get();
        assertEquals(page.getString(R.string.user_agreement), ((TextView) page.findViewById(R.id.activity_title)).getText().toString());
        assertTrue(served(page).contains("<title>Terms of Service</title>"));
    }

    @Test
    public void aChatsLinkOpensInTheDetailPageAndOnlyWebAddressesDo() throws Exception {
        String link = cloud.baseUrl() + "/privacy_agreement";
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CustomerServiceADDetailActivity.class).putExtra("jump_url", link);
        CustomerServiceADDetailActivity page = Robolectric.buildActivity(CustomerServiceADDetailActivity.class, intent).setup().get();
        // The title of the detail page shows the link itself.
        assertEquals(link, ((TextView) page.findViewById(R.id.activity_title)).getText().toString());
        // The load must carry an extra OS header with the value 2.
        assertEquals("2", shadowOf((WebView) page.findViewById(R.id.web_view)).getLastAdditionalHttpHeaders().get("OS"));
        assertTrue(served(page).contains("<title>Privacy Policy</title>"));

        intent.putExtra("jump_url", "tel:5550100");
        // The same intent with a tel: link instead of a web address makes the screen finish at
        // once.
        assertTrue(Robolectric.buildActivity(CustomerServiceADDetailActivity.class, intent).setup().get().isFinishing());
    }

    @Test
    public void theMallTabOpensTheMallPage() throws Exception {
        Devices home = openHome();
        // The mall tab is hidden until the account settings arrive, so the test waits for it to
        // become visible before clicking.
        await(() -> home.findViewById(R.id.navigation_sp_views).getVisibility() == View.VISIBLE);
        click(home, R.id.navigation_sp_views);
        Fragment[] mall = new Fragment[1];
        // Waits for a resumed MallH5Fragment; the array lets the lambda hand it back.
        await(() -> (mall[0] = home.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof MallH5Fragment && f.isResumed()).findFirst().orElse(null)) != null);
        String session = PreferenceUtils.getString(home, "session_id", "");
        // The mall URL carries the stored session as its token, then the country code and the
        // brand name.
        assertEquals(ApiUrls.h5MallUrl + "index.html?token=" + session + "&lang=" + AppUtils.getCountryCode() + "&app_name=" + DoorbellApplication.brandName,
                shadowOf((WebView) mall[0].getView()).getLastLoadedUrl());
    }

    @Test
    public void deviceServicePageLoadsForTheDeviceAndItsScriptOpensThePurchase() throws Exception {
        Devices home = openHome();
        // with the web chat on, the row's service button opens the device's web page
        RecyclerView list = home.findViewById(R.id.recyclerview);
        DeviceListAdapter adapter = (DeviceListAdapter) list.getAdapter();
        // Device rows come after the adapter's header rows, so the first device sits at the header
        // count.
        int position = adapter.getHeaderCount();
        await(() -> adapter.getItemCount() > position);
        // Creates and binds a holder for that position directly, so the row's click listener is
        // set without depending on the list's layout.
        RecyclerView.ViewHolder row = adapter.createViewHolder(list, adapter.getItemViewType(position));
        adapter.bindViewHolder(row, position);
        row.itemView.findViewById(R.id.online_help_views).performClick();
        Intent intent = started(UserOnelineH5Activity.class);
        UserOnelineH5Activity page = Robolectric.buildActivity(UserOnelineH5Activity.class, intent).setup().get();
        WebView web = page.findViewById(R.id.web_view);
        String url = shadowOf(web).getLastLoadedUrl();
        String session = PreferenceUtils.getString(page, "session_id", "");
        // Only the start of the URL is checked: host path, the screen value, the session token and
        // the device serial; the rest of the query is not.
        assertTrue(url, url.startsWith(ApiUrls.apiHost + "/h5/?screen=1-0-0-0&token=" + session + "&device_sn=PAGES-1&"));
        assertTrue(served(page).contains("<title>Device service</title>"));

        // the page's script asks for a plan: the purchase screen opens with it
        Object bridge = shadowOf(web).getJavascriptInterface("android");
        assertNotNull(bridge);
        // Called by reflection because the test does not use the bridge's class; the four ints are
        // followed by a product id and a price string.
        bridge.getClass().getMethod("toPurchase", int.class, int.class, int.class, int.class, String.class, String.class)
                .invoke(bridge, 30, 30, 0, 0, "basic_30", "2.99");
        Intent purchase = started(PurchaseOnlineActivity.class);
        // The purchase screen receives the chosen plan and the device the page was opened for.
        CloudStorage plan = purchase.getParcelableExtra("cloudStorage");
        assertEquals("basic_30", plan.getProductID());
        assertEquals("PAGES-1", ((Device) purchase.getParcelableExtra("DEVICE_EXTRA")).getSn());
    }
}
