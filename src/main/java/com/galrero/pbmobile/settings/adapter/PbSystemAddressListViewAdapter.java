/*
 * Feeds a list view two rows per saved server entry, a name row followed by its address row with
 * the port cut off, and highlights both rows of the selected entry. The name and address lists are
 * parallel and both are indexed by position/2. The setters only swap references, so the list shows
 * a change only after the caller calls notifyDataSetChanged.
 */
package com.galrero.pbmobile.settings.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.galrero.pbmobile.R;
import com.galrero.uimanager.data.theme.PbThemeManager;

import java.util.ArrayList;

public class PbSystemAddressListViewAdapter extends BaseAdapter {

    private ArrayList<String> addrNameList;

    private ArrayList<String> addrIPList;

    /**
     * Index of the highlighted entry, not of a row; -1 matches no entry because position/2 is
     * never negative.
     */
    private int currentIndex = -1;

    private Context context;

    public PbSystemAddressListViewAdapter(Context context, ArrayList<String> addrNameList, ArrayList<String> addrIPList){
        this.context = context;
        this.addrNameList = addrNameList;
        this.addrIPList = addrIPList;
    }

    public void setAddrNameList(ArrayList<String> addrNameList){
        this.addrNameList = addrNameList;
    }

    public void setAddrIPList(ArrayList<String> addrIPList){
        this.addrIPList = addrIPList;
    }

    public void setCurrentIndex(int currentIndex){
        this.currentIndex = currentIndex;
    }

    @Override
    public int getCount() {
        // Assumes both lists have the same length: 3 names and 3 addresses give 6 rows, and row 5
        // reads address index 2.
        return addrNameList.size() + addrIPList.size();
    }

    @Override
    public String getItem(int position) {
        // even rows show the name, odd rows show the address without its port
        if (position % 2 == 0){
            return addrNameList.get(position/2);
        }else {
            // Each address must contain ':', since indexOf returns -1 otherwise and subSequence(0,
            // -1) throws; "host:port" yields "host".
            String contentText = addrIPList.get(position/2);
            CharSequence addressShortName = contentText.subSequence(0, contentText.indexOf(":"));
            return addressShortName.toString();
        }
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if (convertView == null){
            viewHolder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.pb_my_system_address_lv_item,null);
            viewHolder.textView = (TextView) convertView.findViewById(R.id.tv_sys_addr_item);
            convertView.setTag(viewHolder);
        }else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        String content = getItem(position);
        viewHolder.textView.setText(content);
        // Row 4 and row 5 both give 4/2 = 5/2 = 2, so a selected index of 2 colours the name and
        // its address alike.
        if (currentIndex == position/2){
            PbThemeManager.getInstance().setTextColor(viewHolder.textView, "c_1_1");
        }else {
            PbThemeManager.getInstance().setTextColor(viewHolder.textView, "c_1_6");
        }
        return convertView;
    }

    /**
     * Caches the row's TextView in the view tag so a recycled row skips findViewById.
     */
    class ViewHolder{
        TextView textView;
    }
}
