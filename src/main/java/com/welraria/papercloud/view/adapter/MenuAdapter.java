/*
 * Shows a list of menu labels with one position highlighted as selected; a tap moves the
 * selection, reports the position through ClickListenerInterface.doChange and redraws all rows.
 * Selection starts at position 0.
 */
package com.welraria.papercloud.view.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.welraria.papercloud.R;
import com.welraria.papercloud.view.activity.AActivityBase;

import java.util.List;

/**
 * 目录菜单
 */
public class MenuAdapter extends RecyclerView.Adapter<MenuAdapter.ViewHolder> {

    private List<String> list;
    private Context context;
    private ClickListenerInterface clickListenerInterface;
    /**
     * Starts at 0, so the first label is highlighted before any tap.
     */
    private int selectedPosition = 0;


    public interface ClickListenerInterface {
        public void doChange(int position);
    }

    public MenuAdapter(List<String> list, Context context) {
        this.list = list;
        this.context = context;

    }

    public int getSelectedPosition() {
        return selectedPosition;
    }

    /**
     * Only stores the index; the caller has to refresh the adapter for the highlight to move.
     */
    public void setSelectedPosition(int position) {
        this.selectedPosition = position;
    }


    @Override
    public MenuAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new MenuAdapter.ViewHolder(View.inflate(context, R.layout.item_menu, null));
    }

    @Override
    public void onBindViewHolder(MenuAdapter.ViewHolder holder, final int position) {
        // The selected row gets the button_all background and primary color, every other row
        // button_white and color_33; both branches set the style so recycled views don't keep an
        // old highlight.
        holder.itemView.setSelected(selectedPosition == position);
        holder.tv_type.setText(list.get(position));

        if (selectedPosition == position) {
            holder.tv_type.setBackgroundResource(R.drawable.button_all);
            holder.tv_type.setTextColor(AActivityBase.getTopActivity().getResources().getColor(R.color.colorPrimary));
        } else {
            holder.tv_type.setBackgroundResource(R.drawable.button_white);
            holder.tv_type.setTextColor(AActivityBase.getTopActivity().getResources().getColor(R.color.color_33));

        }

        holder.ll_bg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // position is the bind-time index captured by this listener. setClickListener has
                // to be called before the first tap, since the listener is used without a check;
                // notifyDataSetChanged then rebinds every row so the old highlight clears.
                selectedPosition = position;
                clickListenerInterface.doChange(position);
                notifyDataSetChanged();
            }
        });


    }

    public void setClickListener(ClickListenerInterface clickListenerInterface) {

        this.clickListenerInterface = clickListenerInterface;
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        TextView tv_type;
        LinearLayout ll_bg;

        public ViewHolder(View itemView) {
            super(itemView);
            ll_bg = itemView.findViewById(R.id.ll_bg);
            tv_type = itemView.findViewById(R.id.tv_type);

        }

    }


}
