/*
 * Feeds country rows to a spinner. getView and getDropDownView both go through createItemView,
 * which reuses a recycled row or inflates the layout id given to the constructor, then fills it
 * from the list by position. That layout must contain txt_country_name and txt_country_code.
 */
package com.pellerel.spintoearn.Adapter;

import android.app.Activity;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.pellerel.spintoearn.Model.Country;
import com.pellerel.spintoearn.R;
import com.pellerel.spintoearn.services.GetServices;

import java.util.ArrayList;

/**
 * Country spinner adapter: the closed spinner and its drop-down rows use the same layout, showing
 * the country name and its calling code.
 */
public class CountryAdapter extends ArrayAdapter<Country> {
    Activity context;
    int mResource;
    /**
     * The same list object that is handed to super, so the positions ArrayAdapter reports index
     * straight into it.
     */
    ArrayList<Country> AdapterList;
    LayoutInflater inflater;

    public CountryAdapter(Activity context, int resourceId, ArrayList<Country> list) {
        super(context, resourceId, list);
        this.context = context;
        mResource = resourceId;
        AdapterList = list;
        inflater = context.getLayoutInflater();
    }

    @Override
    public View getDropDownView(int position, View convertView, @NonNull ViewGroup parent) {
        return createItemView(position, convertView, parent);
    }

    @NonNull
    @Override
    public View getView(int position, View convertView, @NonNull ViewGroup parent) {
        return createItemView(position, convertView, parent);
    }

    private View createItemView(int position, View convertView, ViewGroup parent) {
        // A recycled row is filled again as it is; the layout is inflated only when none is given,
        // with attachToRoot false because the spinner adds the row itself.
        View view = convertView != null ? convertView : inflater.inflate(mResource, parent, false);
        TextView txt_country_name = view.findViewById(R.id.txt_country_name);
        TextView txt_country_code = view.findViewById(R.id.txt_country_code);
        txt_country_name.setText(AdapterList.get(position).getCountry_name());
        // The code is wrapped in parentheses with a plus and spaces, so code 91 shows as " (+91)
        // ".
        txt_country_code.setText(" (+" + AdapterList.get(position).getCountry_code() + ") ");
        // Only the name gets the regular font; the code keeps whatever typeface the layout gives
        // it.
        txt_country_name.setTypeface(GetServices.CustomRegularFont(context));
        return view;
    }
}
