/*
 * Lists merchants from a DateModel list as checkbox rows and lets at most one be chosen at a time.
 * The selection lives in selectedPosition. The chosen merchant's id and row id go into the static
 * lists merchant_idlist and row_idlist, which other classes can read without a reference to the
 * adapter. The constructor and every click empty those lists first, so this adapter leaves at most
 * one entry in each. Unticking the chosen row clears the selection, and ticking another moves it
 * and rebinds all rows.
 */
package com.brirovo.SesameStreet.atomfeepayment;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.brirovo.SesameStreet.R;

import java.util.ArrayList;
import java.util.List;

public class MerchantAdapter extends RecyclerView.Adapter<MerchantAdapter.ViewHolder> {
    private List<DateModel> merchantList;
    Context context;
    DateModel clickedDataItem;
    /**
     * Index of the chosen row, or -1 when none is chosen; every bind derives its checkbox state
     * from it.
     */
    private int selectedPosition=-1;

    public MerchantAdapter(Context context, List<DateModel> merchantList) {
        this.context = context;
        this.merchantList = merchantList;
        // A new list starts with no merchant selected.
        merchant_idlist.clear();
        row_idlist.clear();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        public ViewHolder(View itemView) {
            super(itemView);

        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int type) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.merchent_layout, parent, false);
        // Every holder created here is a VHItem, so the cast in onBindViewHolder always succeeds.
        return new VHItem(view);
    }

    @TargetApi(Build.VERSION_CODES.N)
    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        DateModel element = merchantList.get(position);
        Log.e("TAG", "date" + element.getMerchantId());

        VHItem VHItem = (VHItem) holder;
        // Setting the state from selectedPosition on every bind means that, after
        // notifyDataSetChanged, only the chosen row stays ticked.
        VHItem.checkbox1.setChecked(position == selectedPosition);

        if (element != null) {

            VHItem.description.setText(element.getDescription());
            VHItem.checkbox1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    merchant_idlist.clear();
                    row_idlist.clear();
                    // the bound position: the adapter position is -1 while a refresh is pending
                    clickedDataItem = merchantList.get(position);

                    // Only one merchant can be selected at a time
                    if (position == selectedPosition) {
                        // Tapping the chosen row again clears the selection without a rebind.
                        VHItem.checkbox1.setChecked(false);
                        selectedPosition=-1;
                    }
                    else {

                        selectedPosition=position;
                        // Rebinding every row unticks the previously chosen one through the state
                        // set at the top of the bind.
                        notifyDataSetChanged();
                    }


                    // CheckBox flips its own state before onClick runs, so this reads the state
                    // after the tap.
                    if (VHItem.checkbox1.isChecked()) {

                        clickedDataItem = merchantList.get(position);
                        VHItem.checkbox1.setChecked(true);

                        merchant_id= clickedDataItem.getMerchantId();
                        row_id= clickedDataItem.getRowId();


                            // Example: choosing the row at position 2 leaves selectedPosition at 2
                            // and exactly one id in each list.
                            merchant_idlist.add(merchant_id);

                        row_idlist.add(row_id);
                            Log.e("data===", merchant_idlist.toString());
                            Log.e("data1====", row_idlist.toString());

                    }else {
                        clickedDataItem = merchantList.get(position);

                        VHItem.checkbox1.setChecked(false);
                        merchant_id= clickedDataItem.getMerchantId();
                        row_id= clickedDataItem.getRowId();
                        merchant_idlist.remove(merchant_id);
                        row_idlist.remove(row_id);
                        Log.e("data3====", merchant_idlist+row_idlist.toString());
                    }

                }
            });
        }

    }
    private void getChar() {
    }

    /**
     * Holds the row's description text and checkbox, looked up once when the row is inflated.
     */
    @TargetApi(Build.VERSION_CODES.N)
    private class VHItem extends ViewHolder {// for each data item
        TextView description;
          public CheckBox checkbox1;
        public VHItem(View itemView) {

            super(itemView);
            description = itemView.findViewById(R.id.description);
            checkbox1=itemView.findViewById(R.id.check_box1);

        }
    }


    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getItemCount() {
        return merchantList.size();
    }

    @Override
    public int getItemViewType(int position) {

        return position;
    }
    /**
     * Static, so every MerchantAdapter instance shares and clears the same two lists.
     */
    public static ArrayList<String> row_idlist = new ArrayList<>();
    public static ArrayList<String> merchant_idlist = new ArrayList<>();

    /**
     * Static scratch fields holding the last clicked row's ids, shared by every instance.
     */
    static String merchant_id,row_id;

}
