/*
 * Shows the result screen after a fee payment. onCreate copies the payment outcome, receipt URL,
 * file name and student details from the launching intent into static fields. It then shows one of
 * three layouts: gateway success with no status, confirmed success, or failure with the passed
 * message. The button handlers read those same fields to download the receipt, retry the payment
 * or return to the dashboard. A receipt download runs in a background task that checks the target
 * path, queues a DownloadManager request and also streams the file itself; a receiver registered
 * in onCreate and removed in onDestroy shows a toast when the queued download finishes.
 */
package com.brirovo.SesameStreet.atomfeepayment;

import android.annotation.TargetApi;
import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.brirovo.SesameStreet.MainActivity;
import com.brirovo.SesameStreet.R;
import com.brirovo.SesameStreet.util.Utilities;

import java.io.File;
import java.io.IOException;

import org.apache.cordova.CordovaActivity;

public class PaymentSuccessActivity extends CordovaActivity {

    /**
     * Holds the id returned by DownloadManager.enqueue in beginDownload; onDownloadComplete
     * compares each broadcast id to it, so only this download triggers the toast. It stays 0 until
     * a download is queued.
     */
    private long downloadID;

    /**
     * These static fields are filled from intent extras in onCreate and shared by every instance,
     * so they keep the last payment's values until the next onCreate overwrites them.
     */
    static String message = "";
    RelativeLayout successLayout;
    RelativeLayout failLayout;
    RelativeLayout atomSuccess;
    WebView webView;
    TextView statusText;
    static String status = "";
    static String gatewayStatus = "";
    static String pdfFileName = "";
    static String receiptUrl = "";
    static String studentName = "";
    static String student_nid = "";

    @Override
    @SuppressWarnings("deprecation")
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // init creates the Cordova web view held in appView, so it must run before
        // appView.getEngine() is read below.
        super.init();
        setContentView(R.layout.activity_payment_success);
        // Paired with unregisterReceiver in onDestroy, so the receiver is registered for the
        // activity's lifetime.
        registerReceiver(onDownloadComplete, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));

        successLayout = findViewById(R.id.success_layout);
        failLayout = findViewById(R.id.fail_layout);
        statusText = findViewById(R.id.transaction_text);
        atomSuccess = findViewById(R.id.atom_success_layout);
        webView = (WebView) appView.getEngine().getView();
        webView.getSettings().setJavaScriptEnabled(true);
        Intent intent = getIntent();
        status = intent.getStringExtra("status");
        receiptUrl = intent.getStringExtra("receipt_url");
        pdfFileName = intent.getStringExtra("file_name");
        message = intent.getStringExtra("message");
        gatewayStatus = intent.getStringExtra("gatewayStatus");
        studentName = intent.getStringExtra("student_name");
        student_nid = intent.getStringExtra("student_nid");
        Log.e("URL", gatewayStatus+"=="+studentName+student_nid);

        // A missing gatewayStatus or message-dependent extra makes equalsIgnoreCase throw
        // NullPointerException; the catch only logs it and leaves the layouts as the XML set them.
        try{
            // The gateway reports success but no status extra was sent: only the gateway-success
            // layout shows. Example: gatewayStatus "SUCCESS_00" with status null gives atomSuccess
            // visible, since the match ignores case.
            if (gatewayStatus.equalsIgnoreCase("success_00") && status == null){
                successLayout.setVisibility(View.GONE);
                failLayout.setVisibility(View.GONE);
                atomSuccess.setVisibility(View.VISIBLE);

            }
            else if (gatewayStatus.equalsIgnoreCase("success_00") && status.equalsIgnoreCase("success")){
                successLayout.setVisibility(View.VISIBLE);
                failLayout.setVisibility(View.GONE);
                atomSuccess.setVisibility(View.GONE);

            }
            else {
                successLayout.setVisibility(View.GONE);
                failLayout.setVisibility(View.VISIBLE);
                atomSuccess.setVisibility(View.GONE);
                statusText.setText(message);
            }
            // This runs after the chain above, so on a match it forces the failure layout whatever
            // the earlier branch chose; the match includes the leading space.
            if (gatewayStatus.equalsIgnoreCase(" C_06")){
                successLayout.setVisibility(View.GONE);
                failLayout.setVisibility(View.VISIBLE);
                atomSuccess.setVisibility(View.GONE);
                statusText.setText(message);
            }
        }catch (NullPointerException e){

            e.printStackTrace();
        }

    }

    /**
     * Strips markup in five passes. First it removes every <...> tag, then text from '<' to a line
     * break, then only the first run ending in '>'. Finally every &nbsp; and &amp; is deleted
     * outright, not replaced by a space or '&'. Example: "<b>Paid&nbsp;now</b>" becomes "Paidnow".
     * Because .*? does not cross line breaks, a tag split over lines such as "<a\nhref>" loses
     * "<a\n" in the second pass and "href>" in the third.
     */
    public static String removeHtml(String s) {
        String htmlPattern = "<(.*?)\\>";
        String htmlPattern2 = "<(.*?)\\\n";
        String htmlPattern3 = "(.*?)\\>";
        String htmlSpace = "&nbsp;";
        String htmlAmp = "&amp;";

        String newString = s.replaceAll(htmlPattern, "");
        newString = newString.replaceAll(htmlPattern2, "");
        newString = newString.replaceFirst(htmlPattern3, "");
        newString = newString.replaceAll(htmlSpace, "");
        newString = newString.replaceAll(htmlAmp, "");

        return newString;
    }

    /**
     * Opens a fresh payment screen and finishes this one, so Back does not return to this result.
     */
    public void tryAgain(View view) {
        Intent intent = new Intent(this, FeePaymentActivity.class);
        startActivity(intent);
        finish();
    }

    /**
     * Appends ".pdf" to the name, e.g. "receipt_12" becomes "receipt_12.pdf"; a null name gives
     * "null.pdf".
     */
    public void downloadReceipt(View view) {
        new DownloadFile().execute(receiptUrl, pdfFileName + ".pdf");
    }

    /**
     * Opens the dashboard in MainActivity with the student name and nid from the intent.
     * goToDashboard, the Back key and onBackPressed send the same three extras.
     */
    public void goBackHome(View view) {
        Intent intent = new Intent(this, MainActivity.class);
        intent.putExtra("category", "dashboard");
        intent.putExtra("studentName", studentName);
        intent.putExtra("child_nid", student_nid);
        startActivity(intent);
        finish();
    }

    public void goToDashboard(View view) {
        Intent intent = new Intent(this, MainActivity.class);
        intent.putExtra("category", "dashboard");
        intent.putExtra("studentName", studentName);
        intent.putExtra("child_nid", student_nid);
        startActivity(intent);
        finish();
    }

    /**
     * A missing id extra defaults to -1. The comparison with downloadID makes the receiver ignore
     * completions of other downloads.
     */
    private BroadcastReceiver onDownloadComplete = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            long id = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);
            if (downloadID == id) {
                Toast.makeText(PaymentSuccessActivity.this, "Download Completed", Toast.LENGTH_SHORT).show();
            }
        }
    };

    @TargetApi(Build.VERSION_CODES.N)
    private void beginDownload() {
        File file = new File(getExternalFilesDir(null), "Download");

        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(receiptUrl))
                .setTitle(pdfFileName)// Title of the Download Notification
                .setDescription("Downloading")// Description of the Download Notification
                .setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED)// Visibility of the download Notification
                .setDestinationUri(Uri.fromFile(file))// Uri of the destination file
                .setRequiresCharging(false)// Set if charging is required to begin the download
                .setAllowedOverMetered(true)// Set if download is allowed on Mobile network
                .setAllowedOverRoaming(true);// Set if download is allowed on roaming network
        DownloadManager downloadManager = (DownloadManager) getSystemService(Context.DOWNLOAD_SERVICE);
        downloadID = downloadManager.enqueue(request);// enqueue puts the download request in the queue.
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Matches the registerReceiver in onCreate; without it the receiver would outlive the
        // activity.
        unregisterReceiver(onDownloadComplete);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // A released Back key opens the dashboard with the student extras and returns true to
        // consume the event; every other key returns false.
        switch(keyCode)
        {
            case KeyEvent.KEYCODE_BACK:
                Intent intent = new Intent(this, MainActivity.class);
                intent.putExtra("category", "dashboard");
                intent.putExtra("studentName", studentName);
                intent.putExtra("child_nid", student_nid);
                startActivity(intent);
                finish();
                return true;
        }
        return false;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        Log.e("Back Press","Click");
        Intent intent = new Intent(this, MainActivity.class);
        intent.putExtra("category", "dashboard");
        intent.putExtra("studentName", studentName);
        intent.putExtra("child_nid", student_nid);
        startActivity(intent);
        finish();
    }


    /**
     * Takes the URL and file name, returns whether Utilities.downloadFile saved the file, and
     * reports the result in a toast on the UI thread.
     */
    private class DownloadFile extends AsyncTask<String, Void, Boolean> {

        // strings[0] is the receipt url, strings[1] the local file name
        @Override
        protected Boolean doInBackground(String... strings) {
            // The target is the shared external Download folder; the mkdir result is ignored, and
            // mkdir returns false when the folder already exists.
            String fullPath = Environment.getExternalStorageDirectory().toString();
            File dir = new File(fullPath, "Download");
            dir.mkdir();
            File file = new File(dir, strings[1]);
            try {
                // Rejects names that resolve outside the folder. For example, "../x.pdf"
                // canonicalises to the parent and fails the prefix test. The trailing separator
                // stops a sibling such as "DownloadX" from passing.
                String basePath = dir.getCanonicalPath() + File.separator;
                if (!file.getCanonicalPath().startsWith(basePath)) {
                    return false;
                }
            } catch (IOException e) {
                e.printStackTrace();
                return false;
            }
            // Queues the same URL with DownloadManager to the app-specific path, separately from
            // the direct download below.
            beginDownload();
            try {
                // A failure here is only logged; downloadFile opens its own output stream and
                // reports failure itself.
                file.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
            return Utilities.downloadFile(strings[0], file);
        }

        @Override
        protected void onPostExecute(Boolean downloaded) {
            Toast.makeText(PaymentSuccessActivity.this, downloaded ? "Receipt has been downloaded"
                    : "Receipt could not be downloaded", Toast.LENGTH_SHORT).show();
        }
    }
}
