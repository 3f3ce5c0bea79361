/*
 * Shows each fee row from feeList as a card with a checkbox and keeps the chosen fees in static
 * parallel lists that other classes read. The constructor clears those lists. Binding a
 * preselected row then copies loop_counter entries from FeePaymentActivity's matching lists
 * through onSelectedValue. Checking a card adds its balance to FeePaymentActivity.totalAmount,
 * updates paidAmountTv and appends the row's fields to the parallel lists; unchecking subtracts
 * the balance and removes the entry found by its pfd_sid. Entry i of each parallel list describes
 * the same fee, so any change must touch all of them together.
 */
package com.brirovo.SesameStreet.atomfeepayment;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.brirovo.SesameStreet.R;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class PaymentAdapter extends RecyclerView.Adapter<PaymentAdapter.ViewHolder> {

    /**
     * Number of preselected entries already copied by onSelectedValue; once it equals
     * loop_counter, later binds copy nothing more.
     */
    int copied_counter = 0;
    private List<String> duedateList;
    String previousDate = "";
    private List<DataModel> feeList;
    Context context;
    static float subtotalAmount;
    static float totalAmount;
    private List<DateModel> multiProdList;
    HashSet<String> hashSet = new HashSet<>();

    TextView paidAmountTv;
    List<Boolean> isselectList;
    List<String> amountList;
    /**
     * How many preselected entries, counted from index 0 of FeePaymentActivity's lists, the first
     * selected bind copies.
     */
    private int loop_counter;
    /**
     * Static scratch fields shared by every instance; the click handler fills them from the
     * clicked row just before appending them to the lists.
     */
    private static String base_prodid,amount_t,account_bucket,mAmount,plan_name,plan_id,assign_id,program_name,prog_id,due_date,pfd_sid,comp_id,
            component_name,fee_type,fee_duration,deferred_amount,payOverDueFee,payNextdueFee;

    /**
     * Parallel static lists of the chosen fees; they outlive the adapter, and each new adapter
     * starts them empty.
     */
    static ArrayList<String> pfd_sidlist= new ArrayList<>();
    /**
     * pfd_sid parsed to int and kept at the same index as the other lists; unchecking searches
     * here to find the entry to drop.
     */
    static ArrayList<Integer> pfd_sid_keylist= new ArrayList<>();
    public static ArrayList<String> comp_idlist= new ArrayList<>();
    public static ArrayList<String> component_namelist= new ArrayList<>();
    public static ArrayList<String> fee_typelist= new ArrayList<>();
    public static ArrayList<String> fee_durationlist= new ArrayList<>();
    public static ArrayList<String> deferred_amountlist= new ArrayList<>();
    public static ArrayList<String> prog_idlist= new ArrayList<>();
    public static ArrayList<String> program_namelist= new ArrayList<>();
    public static ArrayList<String> assign_idlist= new ArrayList<>();
    public static ArrayList<String> plan_idlist= new ArrayList<>();
    public static ArrayList<String> plan_namelist= new ArrayList<>();
   public static ArrayList<String> account_bucketlist= new ArrayList<>();
   public static ArrayList<String> amount_tlist= new ArrayList<>();
   public static ArrayList<String> multi_amount_tlist= new ArrayList<>();
    /**
     * Positions of chosen rows: copied indices for preselected entries, or the bound adapter
     * position for clicked ones; an untick removes its entry by value.
     */
    public static ArrayList<Integer> indexList = new ArrayList<Integer>();

    Set<String> duplicateList;

    public PaymentAdapter(Context context, List<DataModel> feeList,
                          TextView paidAmountTv,
                          List<String> duedateList,
                          List<Boolean> isselectList,
                          List<String> amountList,String payNextdueFee,String payOverDueFee,int loop_counter,List<DateModel> multiProdList) {
        this.context = context;
        this.feeList = feeList;
        this.paidAmountTv = paidAmountTv;
        this.duedateList = duedateList;
        this.isselectList = isselectList;
        this.amountList = amountList;
        // Resets this class's own static total; the displayed amount comes from
        // FeePaymentActivity.totalAmount, which is left unchanged here.
        totalAmount = 0;
        PaymentAdapter.payOverDueFee=payOverDueFee;
        PaymentAdapter.payNextdueFee=payNextdueFee;
        this.multiProdList = multiProdList;
        this.loop_counter=loop_counter;
        duplicateList=new HashSet<>();
        hashSet.addAll(duedateList);
        // Every static list is emptied so a new adapter does not inherit entries appended by an
        // earlier one.
        pfd_sidlist.clear();
        comp_idlist.clear();
        component_namelist.clear();
        fee_typelist.clear();
        fee_durationlist.clear();
        deferred_amountlist.clear();
        prog_idlist.clear();
        program_namelist.clear();
        assign_idlist.clear();
        plan_idlist.clear();
        plan_namelist.clear();
        account_bucketlist.clear();
        amount_tlist.clear();
        multi_amount_tlist.clear();
        indexList.clear();
        pfd_sid_keylist.clear();
        if(loop_counter==1){
            copied_counter=0;
        }

    }

    @Override
    @NonNull
    public PaymentAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int type) {
        // Every row inflates the same card layout and gets a VHItem, which lets onBindViewHolder
        // cast any holder to VHItem.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.cards_layout, parent, false);
        return new VHItem(view);

    }

    @TargetApi(Build.VERSION_CODES.N)
    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        // The click listener below captures this row object and position; each rebind replaces the
        // listener with one for the new row.
        DataModel clickedDataItem  = feeList.get(position);

        Log.e("TAG", "date" + base_prodid+"===="+payOverDueFee);
        // Refreshes the displayed total on every bind, so the text follows
        // FeePaymentActivity.totalAmount.
        paidAmountTv.setText("" + FeePaymentActivity.totalAmount);



        if (clickedDataItem != null) {

            VHItem VHItem = (VHItem) holder;

            // The stored visibility goes straight to View.setVisibility, so it must be
            // View.VISIBLE, View.INVISIBLE or View.GONE.
            VHItem.top.setVisibility(clickedDataItem.getVisibility());


            VHItem.dueDateText.setText(clickedDataItem.getDueDate());
            VHItem.componentName.setText(clickedDataItem.getComponentName() + " (" + clickedDataItem.getFeeType() + ") - ");
            VHItem.balanceAmount.setText("\u20B9 " + clickedDataItem.getBalanceAmount());

            // Preselected rows are shown checked and disabled, so the user cannot untick them and
            // the click path below does not run for them.
            if (clickedDataItem.getSelected()) {
                VHItem.checkbox.setChecked(true);
                VHItem.checkbox.setEnabled(false);
                VHItem.balanceAmount.setTextColor(Color.parseColor("#05B313"));
                VHItem.top.setBackgroundResource(R.drawable.btncorner);
                pfd_sid =clickedDataItem.getPfdSid();
                comp_id = clickedDataItem.getCompId();
                component_name = clickedDataItem.getComponentName();
                fee_type = clickedDataItem.getFeeType();
                fee_duration= clickedDataItem.getFeeDuration();
                deferred_amount = clickedDataItem.getDeferredAmount();
                prog_id = clickedDataItem.getProgId();
                program_name =  clickedDataItem.getProgramName();
                assign_id = clickedDataItem.getAssignId();
                plan_id = clickedDataItem.getPlanId();
                plan_name =  clickedDataItem.getPlanName();
                account_bucket= clickedDataItem.getAccountBucket();
                amount_t  = clickedDataItem.getBalanceAmount();


		// The first bind of a selected row copies all preselected entries at once. Example: with
		// loop_counter 3, indices 0, 1 and 2 are copied and copied_counter becomes 3. Later binds
		// then add nothing.
		if(copied_counter>=0) {
                    for (int i = 0; i < loop_counter; i++) {
                        if(copied_counter!=loop_counter) {
                            indexList.add(copied_counter);
                            onSelectedValue(copied_counter++);
                        }
                    }

                }
            }


            /***********************set listener***************/
            VHItem.checkbox.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    final int pos=VHItem.getAdapterPosition();
                    // CheckBox flips its state before calling onClick, so isChecked here is the
                    // new state after the tap.
                    if (VHItem.checkbox.isChecked()) {
                        VHItem.balanceAmount.setTextColor(Color.parseColor("#05B313"));
                        VHItem.top.setBackgroundResource(R.drawable.btncorner);
                        // Float.parseFloat needs a numeric balance string and throws
                        // NumberFormatException otherwise. Example: a total of 1000.0 and a
                        // balance of "250.50" give 1250.5. Unchecking subtracts the same value,
                        // though float rounding can leave a small residue over many taps.
                        FeePaymentActivity.totalAmount = FeePaymentActivity.totalAmount+ Float.parseFloat(clickedDataItem.getBalanceAmount());
                        paidAmountTv.setText("" + FeePaymentActivity.totalAmount);
                        pfd_sid =clickedDataItem.getPfdSid();
                        comp_id = clickedDataItem.getCompId();
                        component_name = clickedDataItem.getComponentName();
                        fee_type = clickedDataItem.getFeeType();
                        fee_duration= clickedDataItem.getFeeDuration();
                        deferred_amount = clickedDataItem.getDeferredAmount();
                        prog_id = clickedDataItem.getProgId();
                        program_name =  clickedDataItem.getProgramName();
                        assign_id = clickedDataItem.getAssignId();
                        plan_id = clickedDataItem.getPlanId();
                        plan_name =  clickedDataItem.getPlanName();
                        account_bucket= clickedDataItem.getAccountBucket();
                        amount_t  = clickedDataItem.getBalanceAmount();

                        // One append per list keeps every index aligned: afterwards the last entry
                        // of each list describes this row.
                        pfd_sidlist.add(pfd_sid);
                        comp_idlist.add(comp_id);
                        component_namelist.add(component_name);
                        fee_typelist.add(fee_type);
                        fee_durationlist.add(fee_duration);
                        deferred_amountlist.add(deferred_amount);
                        prog_idlist.add(prog_id);
                        program_namelist.add(program_name);
                        assign_idlist.add(assign_id);
                        plan_idlist.add(plan_id);
                        plan_namelist.add(plan_name);
                        account_bucketlist.add(account_bucket);
                        amount_tlist.add(amount_t);
                        // The lookup key is the parsed int, so pfd_sid must be a decimal integer
                        // string here.
                        pfd_sid_keylist.add(Integer.parseInt(pfd_sid));
                        // Records the position captured at bind time, not pos, which is read at
                        // click time.
                        indexList.add(position);

                        Log.e("ArrayList isChecked=", "Componet_namelist====" + pfd_sid_keylist.toString()+"totalAmount=="+amount_tlist.toString()+"position=="+pos);

                    } else {
                        // Restores the unchecked look and subtracts the row's balance from the
                        // running total.
                        VHItem.balanceAmount.setTextColor(Color.parseColor("#2E2E2D"));
                        VHItem.top.setBackgroundResource(R.drawable.gradientbtn);
                        FeePaymentActivity.totalAmount = FeePaymentActivity.totalAmount- Float.parseFloat(clickedDataItem.getBalanceAmount());
                        paidAmountTv.setText(FeePaymentActivity.totalAmount+"");

                        pfd_sid =clickedDataItem.getPfdSid();
                        // Entries are matched by pfd_sid across all parallel lists
                        int newposition=pfd_sid_keylist.indexOf(Integer.parseInt(pfd_sid));
                        // Removing the same index from each list keeps them aligned. Example: with
                        // keys [12, 40, 7], unchecking the row whose pfd_sid is "40" gives index
                        // 1, and the second entry goes from every list. The row's pfd_sid must be
                        // present, since indexOf gives -1 otherwise and remove(-1) throws. With a
                        // duplicated pfd_sid, the first match is removed.
                        pfd_sidlist.remove(newposition);
                        comp_idlist.remove(newposition);
                        component_namelist.remove(newposition);
                        fee_typelist.remove(newposition);
                        fee_durationlist.remove(newposition);
                        deferred_amountlist.remove(newposition);
                        prog_idlist.remove(newposition);
                        program_namelist.remove(newposition);
                        assign_idlist.remove(newposition);
                        plan_idlist.remove(newposition);
                        plan_namelist.remove(newposition);
                        account_bucketlist.remove(newposition);
                        pfd_sid_keylist.remove(newposition);
                        amount_tlist.remove(newposition);
                        // Integer.valueOf selects remove(Object), which drops the first element
                        // equal to position; a plain int would remove by index instead.
                        indexList.remove(Integer.valueOf(position));
                        Log.e("ArrayList uncheck=", "Componet_namelist====" + pfd_sid_keylist.toString()+"totalAmount=="+amount_tlist.toString()+"position=="+pos);
                    }

                }
            });

        }

    }
    /**
     * Copies entry pos of FeePaymentActivity's parallel lists into this adapter's lists, parsing
     * pfd_sid into pfd_sid_keylist as well, so a preselected fee is stored the same way as a
     * clicked one. A missing index or a non-numeric pfd_sid throws inside the try; the exception
     * is printed and binding goes on.
     */
    public void onSelectedValue(int pos){
        try {
            pfd_sidlist.add(FeePaymentActivity.pfd_sidlist.get(pos));
            int pfd_sid_key=Integer.parseInt(FeePaymentActivity.pfd_sidlist.get(pos));
            pfd_sid_keylist.add(pfd_sid_key);
            comp_idlist.add(FeePaymentActivity.comp_idlist.get(pos));
            component_namelist.add(FeePaymentActivity.component_namelist.get(pos));
            fee_typelist.add(FeePaymentActivity.fee_typelist.get(pos));
            fee_durationlist.add(FeePaymentActivity.fee_durationlist.get(pos));
            deferred_amountlist.add(FeePaymentActivity.deferred_amountlist.get(pos));
            prog_idlist.add(FeePaymentActivity.prog_idlist.get(pos));
            program_namelist.add(FeePaymentActivity.program_namelist.get(pos));
            assign_idlist.add(FeePaymentActivity.assign_idlist.get(pos));
            plan_idlist.add(FeePaymentActivity.plan_idlist.get(pos));
            plan_namelist.add(FeePaymentActivity.plan_namelist.get(pos));
            account_bucketlist.add(FeePaymentActivity.account_bucketlist.get(pos));
            amount_tlist.add(FeePaymentActivity.amount_tlist.get(pos));
            Log.e("ArrayList Selected=", "Componet_namelist====" + pfd_sid_keylist.toString()+"totalAmount=="+FeePaymentActivity.account_bucketlist.toString());

        }catch (Exception e){

            e.printStackTrace();
        }



    }
    private void getChar() {
        previousDate = String.valueOf((char) (previousDate.charAt(0) + 1));



    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getItemCount() {
        return feeList.size();
    }

    /**
     * Each position is its own view type, so RecyclerView reuses a holder only for the row at the
     * same position.
     */
    @Override
    public int getItemViewType(int position) {
        return position;
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        public ViewHolder(View itemView) {
            super(itemView);
        }
    }


    @TargetApi(Build.VERSION_CODES.N)
    private class VHItem extends ViewHolder {// for each data item
        public int position = 0;
        TextView dueDateText;
        TextView academicYear;
        TextView componentName;
        TextView balanceAmount;
        RelativeLayout top;

        public CheckBox checkbox;

        /**
         * Looks up the card's views once per inflated row; binding only sets their content.
         */
        VHItem(View itemView) {

            super(itemView);
            dueDateText = itemView.findViewById(R.id.due_date);
            academicYear = itemView.findViewById(R.id.academic_year);
            componentName = itemView.findViewById(R.id.textViewVersion);
            balanceAmount = itemView.findViewById(R.id.amount);
            top = itemView.findViewById(R.id.top);
            checkbox = itemView.findViewById(R.id.check_box);

        }


    }

}
