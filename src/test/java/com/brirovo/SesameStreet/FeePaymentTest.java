/*
 * Drives the fee payment flow under Robolectric. The fee screen is opened the way the dashboard's
 * JavaScript bridge opens it, dues and payment accounts are ticked, and paying leads to a result
 * screen whose layout follows the gateway's verdict and whether the portal saved it. Device
 * supplies the shared portal server and app setup for each test. PaymentGateway holds a static
 * paid flag that a test sets before paying. The adapters' static lists are read directly to check
 * what a selection produced.
 */
package com.brirovo.SesameStreet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.brirovo.SesameStreet.atomfeepayment.FeePaymentActivity;
import com.brirovo.SesameStreet.atomfeepayment.MerchantAdapter;
import com.brirovo.SesameStreet.atomfeepayment.PaymentAdapter;
import com.brirovo.SesameStreet.atomfeepayment.PaymentSuccessActivity;

import java.io.File;
import java.nio.file.Files;

import gateway.PaymentGateway;
import portal.PortalServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

// a tall screen, so that every due is laid out at once
@Config(qualifiers = "h1600dp")
@RunWith(RobolectricTestRunner.class)
public class FeePaymentTest {

    @Before
    public void setUp() throws Exception {
        Device.setUp();
    }

    @After
    public void tearDown() {
        // The paid flag is static, so it is put back to unpaid before Device teardown; otherwise a
        // test that set it would make later payments succeed.
        PaymentGateway.setPaid(false);
        Device.tearDown();
    }

    /** The fee screen as the dashboard opens it through the bridge, its dues and merchants shown. */
    private static FeePaymentActivity feeScreen(Intent intent) throws Exception {
        FeePaymentActivity screen = Robolectric.buildActivity(FeePaymentActivity.class, intent).setup().get();
        // Returns only after both merchant rows exist, because the tests tap them by row index and
        // would otherwise find no child view there.
        Device.waitFor(() -> list(screen, R.id.merchant_list).getChildCount() == 2);
        return screen;
    }

    /**
     * Launches the dashboard and calls the bridge's fee payment method with user name, password,
     * uid, student nid and student name, then builds the fee screen from the intent that call
     * started.
     */
    private static FeePaymentActivity feeScreen() throws Exception {
        MainActivity main = Device.launch(MainActivityTest.intent()).get();
        MainActivityTest.bridge(main).nativeFeePayment("parent", "pw", "42", "7", "Asha");
        return feeScreen(shadowOf(main).getNextStartedActivity());
    }

    private static RecyclerView list(Activity screen, int id) {
        return screen.findViewById(id);
    }

    /**
     * row counts the views the RecyclerView has laid out, not adapter positions, so a row outside
     * the laid-out area has no child here.
     */
    private static CheckBox box(Activity screen, int list, int row, int box) {
        return list(screen, list).getChildAt(row).findViewById(box);
    }

    private static void tick(Activity screen, int list, int row, int box) throws Exception {
        box(screen, list, row, box).performClick();
        // Runs the main looper's queued work so the click's listener and any redraw have finished
        // before the caller checks boxes or the total.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String total(Activity screen) {
        return ((TextView) screen.findViewById(R.id.paid_amount)).getText().toString();
    }

    /** Pays and returns the result screen that the portal's answer opens. */
    private static PaymentSuccessActivity pay(FeePaymentActivity screen) throws Exception {
        screen.findViewById(R.id.pay).performClick();
        // The fee screen finishing is the point after which the next started intent, the one for
        // the result screen, can be read.
        Device.waitFor(screen::isFinishing);
        Intent result = shadowOf(screen).getNextStartedActivity();
        return Robolectric.buildActivity(PaymentSuccessActivity.class, result).setup().get();
    }

    private static boolean shown(Activity screen, int layout) {
        // Both INVISIBLE and GONE count as not shown.
        return screen.findViewById(layout).getVisibility() == View.VISIBLE;
    }

    @Test
    public void duesAreTickedAndTotalledAndAnUnpaidPaymentFails() throws Exception {
        FeePaymentActivity screen = feeScreen();
        assertEquals(4, list(screen, R.id.fee_list).getChildCount());
        for (int row = 0; row < 4; row++) {
            CheckBox box = box(screen, R.id.fee_list, row, R.id.check_box);
            // Rows 0 and 1 arrive ticked and disabled, and rows 2 and 3 arrive unticked and
            // enabled.
            assertEquals("row " + row, row < 2, box.isChecked());
            assertEquals("row " + row, row >= 2, box.isEnabled());
        }
        // 2500.0 is the two pre-ticked dues, 1500 + 1000. Ticking row 2 adds its 800 to make
        // 3300.0, and unticking it takes the 800 off again.
        assertEquals("2500.0", total(screen));
        tick(screen, R.id.fee_list, 2, R.id.check_box);
        assertEquals("3300.0", total(screen));
        tick(screen, R.id.fee_list, 2, R.id.check_box);
        assertEquals("2500.0", total(screen));

        // the second tap comes before the list has redrawn after the first
        box(screen, R.id.merchant_list, 0, R.id.check_box1).performClick();
        // Only one payment account stays chosen: ticking row 1 unticks row 0 even though row 0's
        // tap was never followed by an idle, and the id list holds a single merchant.
        tick(screen, R.id.merchant_list, 1, R.id.check_box1);
        assertFalse(box(screen, R.id.merchant_list, 0, R.id.check_box1).isChecked());
        assertEquals("[198]", MerchantAdapter.merchant_idlist.toString());

        PaymentSuccessActivity result = pay(screen);
        assertTrue(shown(result, R.id.fail_layout));
        assertFalse(shown(result, R.id.success_layout));
        assertEquals("Payment not completed (gateway status failed_F)",
                ((TextView) result.findViewById(R.id.transaction_text)).getText().toString());
        // The payment recorded by the portal carries two pfd_sid entries, matching the two dues
        // still ticked after row 2 was toggled on and off.
        assertEquals("[\"101\",\"102\"]", Device.portal.payments.get(0).getJSONArray("pfd_sid").toString());
    }

    @Test
    public void paidPaymentShowsSuccessReceiptTryAgainAndHome() throws Exception {
        PaymentGateway.setPaid(true);
        FeePaymentActivity screen = feeScreen();
        tick(screen, R.id.merchant_list, 0, R.id.check_box1);
        PaymentSuccessActivity result = pay(screen);
        assertTrue(shown(result, R.id.success_layout));

        // a receipt the portal cannot give is not said to be downloaded
        byte[] kept = Device.portal.files.remove("receipt_7_1.pdf");
        result.downloadReceipt(null);
        Device.waitFor(() -> "Receipt could not be downloaded".equals(ShadowToast.getTextOfLatestToast()));
        // The file is put back so the second attempt can succeed.
        Device.portal.files.put("receipt_7_1.pdf", kept);

        result.downloadReceipt(null);
        // The receipt is expected in the public Download folder under the name the portal serves
        // it by.
        File receipt = new File(Environment.getExternalStorageDirectory(), "Download/receipt_7_1.pdf");
        Device.waitFor(() -> "Receipt has been downloaded".equals(ShadowToast.getTextOfLatestToast()));
        // Total: 2500.0 matches the two dues that were ticked by default when this payment was
        // made.
        assertTrue(new String(Files.readAllBytes(receipt.toPath()), "UTF-8").contains("Total: 2500.0"));
        DownloadManager downloads = (DownloadManager) result.getSystemService(Context.DOWNLOAD_SERVICE);
        long id = shadowOf(downloads).getRequestCount() - 1; // its ids count from 0
        // Announces that download as finished; the result screen answers with its own toast once
        // the looper runs.
        result.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE)
                .putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Download Completed", ShadowToast.getTextOfLatestToast());

        result.tryAgain(null);
        // Try again reopens the fee screen. After the paid payment the portal lists only two dues,
        // and the total starts at 0.0.
        FeePaymentActivity again = feeScreen(shadowOf(result).getNextStartedActivity());
        Device.waitFor(() -> list(again, R.id.fee_list).getChildCount() == 2);
        assertEquals("0.0", total(again));

        result.goBackHome(null);
        Intent home = shadowOf(result).getNextStartedActivity();
        // Going home must land on the student dashboard for the child the payment was made for.
        assertEquals("file:///android_asset/www/studentdashboard.html?child_nid=7&child_name=Asha",
                shadowOf(Device.launch(home).get().wv).getLastLoadedUrl());
        result.onBackPressed();
        // The back key starts the same home intent, compared through its extras.
        assertEquals(home.getExtras().toString(), shadowOf(result).getNextStartedActivity().getExtras().toString());
    }

    @Test
    public void adapterKeepsListsAlignedAndPayNeedsMerchantAndSavedAnswer() throws Exception {
        FeePaymentActivity screen = feeScreen();
        // Row 3 is ticked, then row 2 is ticked, then row 3 is unticked. The net change is row 2's
        // 800, giving 2500 + 800 = 3300.0.
        tick(screen, R.id.fee_list, 3, R.id.check_box);
        tick(screen, R.id.fee_list, 2, R.id.check_box);
        tick(screen, R.id.fee_list, 3, R.id.check_box);
        assertEquals("3300.0", total(screen));
        // The three parallel lists must stay aligned index by index. Row 3's entries are gone from
        // every list, leaving the two default dues and row 2.
        assertEquals("[1500, 1000, 800]", PaymentAdapter.amount_tlist.toString());
        assertEquals("[Tuition Fee, Transport Fee, Activity Fee]", PaymentAdapter.component_namelist.toString());
        assertEquals("[501, 502, 503]", PaymentAdapter.assign_idlist.toString());

        // Paying with no account chosen must stop at a toast and keep the screen open.
        screen.findViewById(R.id.pay).performClick();
        assertEquals("Please select a payment account", ShadowToast.getTextOfLatestToast());
        assertFalse(screen.isFinishing());

        // paid, but the portal is not reached to save it
        PaymentGateway.setPaid(true);
        tick(screen, R.id.merchant_list, 0, R.id.check_box1);
        // With the portal stopped, the paid answer cannot be saved. The result screen then shows
        // only the layout for a payment the gateway accepted but the portal did not record.
        Device.portal.stop();
        PaymentSuccessActivity result = pay(screen);
        assertTrue(shown(result, R.id.atom_success_layout));
        assertFalse(shown(result, R.id.success_layout) || shown(result, R.id.fail_layout));
        // Device.portal is static state read by every test, so the stopped server is replaced
        // before the test ends.
        Device.portal = PortalServer.start();
    }
}
