/*
 * Loads the student's dues and merchant accounts from the portal with a GET and fills two
 * RecyclerViews from the JSON answer. When pay is called, it charges the ticked total through
 * PaymentGateway, POSTs the gateway status and the ticked rows' fields back to the portal, and
 * passes both answers on to PaymentSuccessActivity. State lives in static fields: the login values
 * survive a restart without extras, showDues recomputes totalAmount, and thirteen parallel lists
 * hold the preselected rows' fields. pay reads the static selection lists of MerchantAdapter and
 * PaymentAdapter, so showDues must have filled the adapters first.
 */
package com.brirovo.SesameStreet.atomfeepayment;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.brirovo.SesameStreet.R;
import com.brirovo.SesameStreet.httpconnection.Cons;
import com.brirovo.SesameStreet.httpconnection.HttpCallBack;
import com.brirovo.SesameStreet.httpconnection.HttpConnectionPost;
import com.brirovo.SesameStreet.httpconnection.HttpGetRequestService;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import gateway.PaymentGateway;

import org.apache.cordova.CordovaActivity;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Lists the student's dues from the portal, lets the parent tick the ones to pay and a merchant to
 * pay into, takes the payment through the gateway and saves the gateway's answer at the portal.
 */
public class FeePaymentActivity extends CordovaActivity {

    // Kept across starts: PaymentSuccessActivity.tryAgain starts this screen without extras.
    static String username, userpwd, uid, student_nid, student_name;

    /** Sum of the ticked rows; PaymentAdapter adds and subtracts the rows the parent ticks. */
    static float totalAmount;

    /** The preselected rows' fields, in PaymentAdapter's order, which PaymentAdapter copies. */
    static ArrayList<String> pfd_sidlist = new ArrayList<>();
    /**
     * Each list here is index-aligned with pfd_sidlist, so entry i of every list belongs to the
     * same preselected row. All thirteen lists must be cleared and added to together, as showDues
     * does through selectedLists.
     */
    static ArrayList<String> comp_idlist = new ArrayList<>();
    static ArrayList<String> component_namelist = new ArrayList<>();
    static ArrayList<String> fee_typelist = new ArrayList<>();
    static ArrayList<String> fee_durationlist = new ArrayList<>();
    static ArrayList<String> deferred_amountlist = new ArrayList<>();
    static ArrayList<String> prog_idlist = new ArrayList<>();
    static ArrayList<String> program_namelist = new ArrayList<>();
    static ArrayList<String> assign_idlist = new ArrayList<>();
    static ArrayList<String> plan_idlist = new ArrayList<>();
    static ArrayList<String> plan_namelist = new ArrayList<>();
    static ArrayList<String> account_bucketlist = new ArrayList<>();
    /**
     * Filled from each preselected row's balance_amount, the last of the thirteen fields; pay
     * sends PaymentAdapter's list of the same name under the key amount_t.
     */
    static ArrayList<String> amount_tlist = new ArrayList<>();

    TextView paidAmountTv;
    RecyclerView feeList, merchantList;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fee_payment);
        paidAmountTv = findViewById(R.id.paid_amount);
        feeList = findViewById(R.id.fee_list);
        merchantList = findViewById(R.id.merchant_list);
        // A RecyclerView without a layout manager lays out no rows.
        feeList.setLayoutManager(new LinearLayoutManager(this));
        merchantList.setLayoutManager(new LinearLayoutManager(this));

        Intent intent = getIntent();
        // Only a start that carries uid overwrites the saved login; a start without extras reuses
        // the values from an earlier start, and these are null if no earlier start set them.
        if (intent.hasExtra("uid")) {
            username = intent.getStringExtra("username");
            userpwd = intent.getStringExtra("userpwd");
            uid = intent.getStringExtra("uid");
            student_nid = intent.getStringExtra("student_nid");
            student_name = intent.getStringExtra("student_name");
        }
        ((TextView) findViewById(R.id.student_name)).setText(student_name);

        // The dues load in the background and showDues runs from postExecute with the response
        // body; showDues also accepts null. The url is fee_details/uid/student_nid, with the login
        // as query parameters passed through Uri.encode so characters such as & or # cannot break
        // the query.
        new HttpGetRequestService("GET", new HttpCallBack() {
            @Override
            public void preExecute() {
            }

            @Override
            public void postExecute(String result) {
                showDues(result);
            }
        }).execute(Cons.COMMUNITY_URL_FEE + "fee_details/" + uid + "/" + student_nid + "?username="
                + Uri.encode(username) + "&password=" + Uri.encode(userpwd));
    }

    private void showDues(String result) {
        List<DataModel> rows = new ArrayList<>();
        List<String> duedateList = new ArrayList<>();
        List<Boolean> isselectList = new ArrayList<>();
        List<String> amountList = new ArrayList<>();
        List<DateModel> merchants = new ArrayList<>();
        String payNextdueFee = "", payOverDueFee = "";
        int loop_counter = 0;
        // Reset before parsing so that a second load does not add onto the previous total or
        // lists.
        totalAmount = 0;
        List<ArrayList<String>> selectedLists = selectedLists();
        for (ArrayList<String> list : selectedLists) {
            list.clear();
        }
        try {
            // A null result is parsed as an empty string, which throws JSONException and takes the
            // same path as malformed JSON: a toast, while any rows parsed before the failure are
            // still shown.
            JSONObject dues = new JSONObject(result == null ? "" : result);
            // getString throws when a key is missing, so an answer without either due value shows
            // no rows at all.
            payNextdueFee = dues.getString("payNextdueFee");
            payOverDueFee = dues.getString("payOverDueFee");
            JSONArray fees = dues.getJSONArray("fees");
            for (int i = 0; i < fees.length(); i++) {
                JSONObject fee = fees.getJSONObject(i);
                DataModel row = new DataModel();
                row.setPfdSid(fee.getString("pfd_sid"));
                row.setCompId(fee.getString("comp_id"));
                row.setComponentName(fee.getString("component_name"));
                row.setFeeType(fee.getString("fee_type"));
                row.setFeeDuration(fee.getString("fee_duration"));
                row.setDeferredAmount(fee.getString("deferred_amount"));
                row.setProgId(fee.getString("prog_id"));
                row.setProgramName(fee.getString("program_name"));
                row.setAssignId(fee.getString("assign_id"));
                row.setPlanId(fee.getString("plan_id"));
                row.setPlanName(fee.getString("plan_name"));
                row.setAccountBucket(fee.getString("account_bucket"));
                row.setBalanceAmount(fee.getString("balance_amount"));
                row.setDueDate(fee.getString("due_date"));
                // optString and optBoolean give "" and false when the key is absent, so only these
                // three keys are optional; a row without "selected" starts unticked.
                row.setNextDueDate(fee.optString("next_due_date"));
                row.setAcademicYear(fee.optString("academic_year"));
                row.setSelected(fee.optBoolean("selected"));
                if (row.getSelected()) {
                    // The order here must match selectedLists because k indexes both; for example,
                    // index 12 is balance_amount and goes into amount_tlist.
                    String[] fields = {row.getPfdSid(), row.getCompId(), row.getComponentName(), row.getFeeType(),
                            row.getFeeDuration(), row.getDeferredAmount(), row.getProgId(), row.getProgramName(),
                            row.getAssignId(), row.getPlanId(), row.getPlanName(), row.getAccountBucket(),
                            row.getBalanceAmount()};
                    for (int k = 0; k < fields.length; k++) {
                        selectedLists.get(k).add(fields[k]);
                    }
                    // Example: ticked balances "1200.50" and "300" give totalAmount 1500.5 and
                    // loop_counter 2, and the label shows 1500.5.
                    totalAmount += Float.parseFloat(row.getBalanceAmount());
                    loop_counter++;
                }
                rows.add(row);
                // These three lists stay index-aligned with rows, one entry per fee, ticked or
                // not.
                duedateList.add(row.getDueDate());
                isselectList.add(row.getSelected());
                amountList.add(row.getBalanceAmount());
            }
            JSONArray merchantArray = dues.getJSONArray("merchants");
            for (int i = 0; i < merchantArray.length(); i++) {
                JSONObject merchant = merchantArray.getJSONObject(i);
                merchants.add(new DateModel(merchant.getString("merchant_id"), merchant.getString("row_id"),
                        merchant.getString("description")));
            }
        } catch (JSONException e) {
            e.printStackTrace();
            Toast.makeText(this, "Fee details could not be loaded", Toast.LENGTH_SHORT).show();
        }
        // With nothing ticked the label reads 0.0.
        paidAmountTv.setText("" + totalAmount);
        feeList.setAdapter(new PaymentAdapter(this, rows, paidAmountTv, duedateList, isselectList, amountList,
                payNextdueFee, payOverDueFee, loop_counter, merchants));
        // The same merchants list backs the MerchantAdapter and is also handed to PaymentAdapter.
        merchantList.setAdapter(new MerchantAdapter(this, merchants));
    }

    /**
     * Arrays.asList wraps the static lists themselves, so clearing or adding through the returned
     * list changes the statics. Its order is the field order used in showDues.
     */
    private static List<ArrayList<String>> selectedLists() {
        return Arrays.asList(pfd_sidlist, comp_idlist, component_namelist, fee_typelist,
                fee_durationlist, deferred_amountlist, prog_idlist, program_namelist, assign_idlist, plan_idlist,
                plan_namelist, account_bucketlist, amount_tlist);
    }

    public void pay(View view) {
        // The merchant check comes first, and only the first entry of MerchantAdapter's lists is
        // used below.
        if (MerchantAdapter.merchant_idlist.isEmpty()) {
            Toast.makeText(this, "Please select a payment account", Toast.LENGTH_SHORT).show();
            return;
        }
        // Both an empty selection and a zero or negative total are refused before the gateway is
        // called.
        if (PaymentAdapter.pfd_sidlist.isEmpty() || totalAmount <= 0) {
            Toast.makeText(this, "Please select a fee to pay", Toast.LENGTH_SHORT).show();
            return;
        }
        // The string PaymentGateway.pay returns is stored unchanged in the body and also handed to
        // showResult, which is why it is final.
        final String gatewayStatus = PaymentGateway.pay(MerchantAdapter.merchant_idlist.get(0), totalAmount);
        JSONObject answer = new JSONObject();
        try {
            answer.put("gatewayStatus", gatewayStatus);
            answer.put("merchant_id", MerchantAdapter.merchant_idlist.get(0));
            answer.put("row_id", MerchantAdapter.row_idlist.get(0));
            // The amount is sent as text: 1500.5f becomes "1500.5".
            answer.put("amount", String.valueOf(totalAmount));
            // Each JSONArray is built from the adapter's list as it stands now; the arrays are
            // index-aligned, one entry per ticked row.
            answer.put("pfd_sid", new JSONArray(PaymentAdapter.pfd_sidlist));
            answer.put("comp_id", new JSONArray(PaymentAdapter.comp_idlist));
            answer.put("component_name", new JSONArray(PaymentAdapter.component_namelist));
            answer.put("fee_type", new JSONArray(PaymentAdapter.fee_typelist));
            answer.put("fee_duration", new JSONArray(PaymentAdapter.fee_durationlist));
            answer.put("deferred_amount", new JSONArray(PaymentAdapter.deferred_amountlist));
            answer.put("prog_id", new JSONArray(PaymentAdapter.prog_idlist));
            answer.put("program_name", new JSONArray(PaymentAdapter.program_namelist));
            answer.put("assign_id", new JSONArray(PaymentAdapter.assign_idlist));
            answer.put("plan_id", new JSONArray(PaymentAdapter.plan_idlist));
            answer.put("plan_name", new JSONArray(PaymentAdapter.plan_namelist));
            answer.put("account_bucket", new JSONArray(PaymentAdapter.account_bucketlist));
            answer.put("amount_t", new JSONArray(PaymentAdapter.amount_tlist));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The gateway's answer is saved at POST_ATOM_DATA followed by uid/student_nid, and
        // showResult runs when the portal replies or the request fails.
        new HttpConnectionPost(answer, new HttpCallBack() {
            @Override
            public void preExecute() {
            }

            @Override
            public void postExecute(String result) {
                showResult(gatewayStatus, result);
            }
        }, Cons.POST_ATOM_DATA + uid + "/" + student_nid).execute();
    }

    /** A null result (the portal not reached) leaves status out: paid but not saved. */
    private void showResult(String gatewayStatus, String result) {
        JSONObject saved = new JSONObject();
        try {
            // An answer that is not JSON also leaves saved empty, so it is treated like a null
            // result.
            if (result != null) {
                saved = new JSONObject(result);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Intent intent = new Intent(this, PaymentSuccessActivity.class);
        // optString with a null fallback makes an absent key give a null extra rather than an
        // empty string.
        intent.putExtra("status", saved.optString("status", null));
        intent.putExtra("message", saved.optString("message", null));
        intent.putExtra("receipt_url", saved.optString("receipt_url", null));
        intent.putExtra("file_name", saved.optString("file_name", null));
        intent.putExtra("gatewayStatus", gatewayStatus);
        intent.putExtra("student_name", student_name);
        intent.putExtra("student_nid", student_nid);
        startActivity(intent);
        // finish removes this screen from the back stack once the result screen starts.
        finish();
    }
}
