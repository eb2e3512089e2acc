/*
 * Shows a list of Value items in a RecyclerView. Each row is drawn as selected (border visible,
 * white text) or unselected (plain background, black text) from that item's own flag. A tap only
 * reports the row's position to the OnClickListener given to the constructor. setSelected moves
 * the flag and keeps the chosen index in the "person" shared preferences under "position", so the
 * last choice outlasts this adapter.
 */
package com.pellerel.spintoearn.Adapter;

import android.content.Context;
import android.content.SharedPreferences;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pellerel.spintoearn.Model.Value;
import com.pellerel.spintoearn.R;

import java.util.List;

public class FindValueAdapter extends RecyclerView.Adapter<FindValueAdapter.ViewHolder> {

    Context mContext;
    OnClickListener mOnClickListener;
    /**
     * The caller's list is held by reference, so setSelected changes the flags on the caller's
     * items directly.
     */
    private List<Value> mValueList;
    private SharedPreferences mPref ;
    private SharedPreferences.Editor mEditor;

    public FindValueAdapter(List<Value> values, Context context, OnClickListener onClickListener) {
        this.mValueList = values;
        // The "person" preferences file is shared with any other code that opens it by that name.
        mPref = context.getSharedPreferences("person",Context.MODE_PRIVATE);
        mEditor = mPref.edit();
        mContext = context;
        mOnClickListener = onClickListener;

    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.value_cell, parent, false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(@NonNull final ViewHolder holder, final int position) {


        // Selection state lives on each Value, and the branch below sets both layouts and the text
        // color on every bind, so a recycled holder is fully reset.
        holder.txtValue.setText(mValueList.get(position).getValue());

        if (mValueList.get(position).getIsSelected()){
            holder.divBorder.setVisibility(View.VISIBLE);
            holder.divUnSelected.setVisibility(View.GONE);
            holder.txtValue.setTextColor(mContext.getResources().getColor(R.color.colorWhite));
        }else {
            holder.divBorder.setVisibility(View.GONE);
            holder.divUnSelected.setVisibility(View.VISIBLE);
            holder.txtValue.setTextColor(mContext.getResources().getColor(R.color.colorBlack));
        }



        // The position is captured at bind time. setSelected calls notifyDataSetChanged, which
        // rebinds the rows, so the captured index is refreshed after each selection.
        holder.layoutMain.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnClickListener != null) {
                    mOnClickListener.onclick(position);
                }
            }
        });
    }

    /**
     * Clears the previously stored item (default 0), then stores and selects the new one. For
     * example, stored 2 and clicked 5 clears 2, stores 5 and selects 5. With one item or fewer,
     * nothing is cleared or stored. A stored index past the end of this list (from an earlier,
     * longer one) has nothing to clear. A bad new index is logged, and the list is then not
     * refreshed.
     */
    public void setSelected(int position) {
        try {
            if (mValueList.size() > 1){
                if (mPref.getInt("position",0) < mValueList.size())
                    mValueList.get(mPref.getInt("position",0)).setIsSelected(false);
                mEditor.putInt("position",position);
                mEditor.commit();
            }
            mValueList.get(position).setIsSelected(true);
            notifyDataSetChanged();
        }catch (Exception e){
            e.printStackTrace();
        }

    }

    @Override
    public int getItemCount() {
        return mValueList.size();
    }

    /**
     * Receives the adapter position of a tapped row; nothing is marked selected until setSelected
     * is called.
     */
    public interface OnClickListener {
        void onclick(int position);
    }

    /**
     * Looks up the four views once per inflated cell, so binding does not search the layout again.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {

        public TextView txtValue;
        public RelativeLayout divUnSelected,divBorder;
        public FrameLayout layoutMain;

        public ViewHolder(View itemView) {
            super(itemView);
            txtValue = itemView.findViewById(R.id.txtValue);
            divBorder = itemView.findViewById(R.id.divBorder);
            divUnSelected = itemView.findViewById(R.id.divUnSelected);
            layoutMain = itemView.findViewById(R.id.layoutMain);

        }
    }
}
