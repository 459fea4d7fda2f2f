/*
 * Abstract settings fragment for choosing and ordering column titles in a drag-sort list. initData
 * builds one backing list: the selected non-fixed titles in order, then a placeholder row with an
 * empty id, then the remaining catalogue titles unchecked. The adapter's mSepIndex is the
 * placeholder's position, and rows above it count as selected. Drops and the add/delete buttons
 * move rows across it while keeping at least three selected. On pause, the checked rows with a
 * non-empty id are handed to the subclass's saveTitleSetting on a new thread, and isSaved keeps
 * that from running twice before the next resume.
 */
package com.galrero.pbmobile.settings;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.galrero.pbmobile.PbBaseActivity;
import com.galrero.pbmobile.PbBaseFragment;
import com.galrero.pbmobile.R;
import com.galrero.pbmobile.customui.PbHandler;
import com.galrero.pbmobile.dslv.PbDragSortListView;
import com.galrero.uimanager.data.PbMyTitleSetting;
import com.galrero.uimanager.data.theme.PbThemeManager;

import java.util.ArrayList;

import net.minidev.json.JSONObject;

public abstract class PbBaseTitleSettingFragment extends PbBaseFragment {
    /**
     * The drop listener recognizes the placeholder row by this name, so dragging that row is
     * ignored.
     */
    private static String addEntryName = "可添加抬头";
    private View rootView;

    private ArrayList<PbMyTitleSetting> originalSettings;

    /**
     * Only its size is read, as the adapter's starting separator index.
     */
    private ArrayList<PbMyTitleSetting> movableSettings;
    /**
     * This is the adapter's backing list, so adapter edits change this list directly.
     */
    private ArrayList<PbMyTitleSetting> dragItems;

    private ListView listView;

    private PbDragSortListView dragListView;

    private DragAdapter dragAdapter;

    /**
     * loadTitleData must fill this list and mMyTitleSettingArray_DZ_ALL before initData reads
     * them.
     */
    protected ArrayList<PbMyTitleSetting> mMyTitleSettingArray;
    protected ArrayList<PbMyTitleSetting> mMyTitleSettingArray_DZ_ALL;

    /**
     * Set as soon as a save is started and cleared again by onResume and initData.
     */
    public boolean isSaved = false;


    @Override
    public View initView() {
        rootView = LayoutInflater.from(mActivity).inflate(R.layout.pb_my_title_setting_qh, null);
        // Messages meant for this fragment are handled by messageHandler below.
        mBaseHandler = messageHandler;
        PbThemeManager.getInstance().setBackgroundColorByResIdWithPbColorId(rootView, R.id.line_list_up, "c_4_14");

        return rootView;
    }

    @Override
    public void initData() {
        isSaved = false;
        loadTitleData();
        movableSettings = new ArrayList<>();
        dragItems = new ArrayList<>();
        for(int i = 0; i < mMyTitleSettingArray.size(); i++) {
            PbMyTitleSetting item = mMyTitleSettingArray.get(i);
            // Fixed titles are left out of the editable list, so saveEdit never passes them to
            // saveTitleSetting.
            if(!item.isFixed) {
                movableSettings.add(item);
                dragItems.add(item);
            }
        }
        // 添加最后一个
        PbMyTitleSetting addItem = new PbMyTitleSetting();
        // The empty id makes getView hide every button on this row, and it makes saveEdit skip the
        // row.
        addItem.name = addEntryName;
        addItem.id = "";
        dragItems.add(addItem);

        // A catalogue entry is skipped when some current title has both the same id and the same
        // subID; every other entry is appended below the placeholder, unchecked.
        for(int i = 0; i < mMyTitleSettingArray_DZ_ALL.size(); i++) {
            PbMyTitleSetting titleSetting = mMyTitleSettingArray_DZ_ALL.get(i);
            boolean isAdd = true;
            for(int j = 0; j < mMyTitleSettingArray.size(); j++) {
                PbMyTitleSetting settingItem = mMyTitleSettingArray.get(j);
                if(settingItem.id.equals(titleSetting.id) && settingItem.subID.equals(titleSetting.subID)) {
                    isAdd = false;
                    break;
                }
            }
            if(isAdd) {
                // This clears the flag on the catalogue object itself, not on a copy made here.
                titleSetting.isChecked = false;
                dragItems.add(titleSetting);
            }
        }

        // openAccountFallback is called on every initData run, so each call binds a new adapter
        // over the newly built list.
        openAccountFallback();
    }


    private void openAccountFallback(){
        dragListView = (PbDragSortListView) rootView.findViewById(R.id.dslvList);

        dragListView.setDropListener(dropListener);
        dragListView.setRemoveListener(removeListener);

        // The initial separator index is the number of movable titles: with 4 of them, rows 0 to 3
        // are selected, row 4 is the placeholder, and rows 5 and beyond are available.
        dragAdapter = new DragAdapter(mActivity, dragItems, movableSettings.size());
        dragListView.setAdapter(dragAdapter);
        dragListView.setDragEnabled(true);
        dragListView.setClickable(false);
    }

    protected abstract void loadTitleData();
    protected abstract void saveTitleSetting(ArrayList<PbMyTitleSetting> settings);

    public void saveEdit() {
        if(!isSaved) {
            // The adapter is read and saveTitleSetting runs on this new thread, not on the UI
            // thread.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    ArrayList<PbMyTitleSetting> list = new ArrayList<>();
                    for(int i = 0; i < dragAdapter.getCount(); i++) {
                        PbMyTitleSetting item = (PbMyTitleSetting) dragAdapter.getItem(i);
                        // Only checked rows with a real id are kept, in the order they are
                        // displayed, so the placeholder and the available rows are excluded.
                        if(item.isChecked && !item.id.isEmpty())
                            list.add(item);
                    }

                    saveTitleSetting(list);
                }
            }).start();

            // The flag is set right away, before the thread finishes, so a second call made in the
            // meantime does nothing.
            isSaved = true;
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        // Each time the fragment becomes visible, the list is reloaded through loadTitleData and
        // rebuilt from scratch.
        if(!hidden) {
            initData();
        }
        super.onHiddenChanged(hidden);
    }

    @Override
    public void onPause(){
        super.onPause();
        // Leaving the screen saves the current order automatically.
        if(!isSaved){
            saveEdit();
        }
    }

    @Override
    public void onResume(){
        super.onResume();
        isSaved = false;
    }
    private PbDragSortListView.DropListener dropListener = new PbDragSortListView.DropListener() {
        @Override
        public void drop(int from, int to) {
            // A drop in the same place changes nothing.
            if (from == to) {
                return;
            } else {
                PbMyTitleSetting item = (PbMyTitleSetting) dragAdapter.getItem(from);
                if(item.name.equals(addEntryName))
                    return;

                // 已选项拖到未选区
                if(to>=dragAdapter.mSepIndex && item.isChecked) {
                    // Rows 0 to mSepIndex-1 are the selected ones, so this refuses when three or
                    // fewer are selected; with 4 selected the move is allowed and leaves 3.
                    if(dragAdapter.mSepIndex - 1 <= 2) {
                        Toast.makeText(mActivity, "请至少保留三个抬头！", Toast.LENGTH_LONG).show();
                        return;
                    } else {
                        item.isChecked = false;
                        // The separator moves up one place as the row leaves the selected region.
                        dragAdapter.mSepIndex--;
                    }
                }
                // 未选项拖到已选区
                else if(to<=dragAdapter.mSepIndex && !item.isChecked) {
                    item.isChecked = true;
                    // The separator moves down one place because the selected region gains a row.
                    dragAdapter.mSepIndex++;
                }
                // 拖动的是分隔项
                else if(from == dragAdapter.mSepIndex)
                    return;

                // mSepIndex is already updated above, so the row itself is moved by removing it
                // and then inserting it at the target position.
                dragAdapter.remove(from);
                dragAdapter.insert(item, to);
            }
        }
    };
    private PbDragSortListView.RemoveListener removeListener = new PbDragSortListView.RemoveListener() {
        @Override
        public void remove(int which) {
            // Only the row is removed here; neither mSepIndex nor isChecked is changed.
            dragAdapter.remove(which);
        }
    };


    /**
     * List adapter over the fragment's backing list. Its public mSepIndex is changed both by the
     * fragment's drop listener and by its own button listeners.
     */
    public class DragAdapter extends BaseAdapter {

        ArrayList<PbMyTitleSetting> settings;
        private Context context;
        public int mSepIndex; // 分隔标签索引

        public DragAdapter(Context context, ArrayList<PbMyTitleSetting> settings, int sepIndex) {
            super();
            this.context = context;
            // The list is kept by reference, so the adapter and the fragment's dragItems are one
            // and the same list.
            this.settings = settings;
            this.mSepIndex = sepIndex;
        }

        @Override
        public int getCount() {
            return settings.size();
        }

        @Override
        public Object getItem(int position) {
            return (settings.get(position));
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        public void remove(int which) {
            settings.remove(which);
            notifyDataSetChanged();
        }

        public void insert(PbMyTitleSetting item, int to) {
            // An insert at an out-of-range index throws, the exception is caught, and the insert
            // is simply not done.
            try {
                settings.add(to, item);
                notifyDataSetChanged();
            }catch (Exception ex){

            }
        }

        @SuppressLint("NewApi")
		@Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            PbMyTitleSetting item = (PbMyTitleSetting) getItem(position);
            ViewHolder holder;
            View view;
            // A new row is inflated only when there is no view to recycle; the holder stored in
            // the view's tag saves repeated findViewById calls.
            if(convertView == null)
            {
                holder = new ViewHolder();
                view = LayoutInflater.from(context).inflate(R.layout.pb_my_title_setting_qh_item_drag, null);
                holder.titleText = (TextView) view.findViewById(R.id.headEditActivity_text);
                holder.deleteButton = (ImageView)  view.findViewById(R.id.click_delete);
                holder.dragHandle = (ImageView) view.findViewById(R.id.drag_handle);
                holder.addButton = (ImageView) view.findViewById(R.id.click_add);
                holder.bottomLine = view.findViewById(R.id.line_down);

                view.setTag(holder);
            }
            else
            {
                view = convertView;
                holder = (ViewHolder) convertView.getTag();
            }
            holder.titleText.setText(item.name);

            // An empty id marks the placeholder row, which has no buttons and uses the dimmer text
            // color.
            if(item.id.isEmpty()) {
                holder.deleteButton.setVisibility(View.GONE);
                holder.dragHandle.setVisibility(View.GONE);
                holder.addButton.setVisibility(View.GONE);
                holder.titleText.setTextColor(PbThemeManager.getInstance().getColorById("c_1_7"));
            }
            else {
                // Selected rows offer delete and available rows offer add; every real row can be
                // dragged.
                if (item.isChecked) {
                    holder.deleteButton.setVisibility(View.VISIBLE);
                    holder.dragHandle.setVisibility(View.VISIBLE);
                    holder.addButton.setVisibility(View.GONE);
                } else {
                    holder.deleteButton.setVisibility(View.GONE);
                    holder.dragHandle.setVisibility(View.VISIBLE);
                    holder.addButton.setVisibility(View.VISIBLE);
                }
                holder.titleText.setTextColor(PbThemeManager.getInstance().getColorById("c_1_6"));
            }

            // Each bind makes new listeners that hold the current position. Every list change
            // calls notifyDataSetChanged, so rows are rebound and these positions are refreshed.
            holder.addButton.setOnClickListener(new AddClickListener(position,holder));

            holder.deleteButton.setOnClickListener(new AddClickListener(position,holder));

            view.setBackgroundColor(PbThemeManager.getInstance().getColorById("c_4_15"));
            holder.bottomLine.setBackgroundColor(PbThemeManager.getInstance().getColorById("c_4_14"));

            return view;
        }

        class ViewHolder {
            TextView titleText;
            ImageView deleteButton;
            ImageView dragHandle;
            ImageView addButton;
            View bottomLine;
        }

        /**
         * One listener class serves both buttons; onClick tells them apart by comparing the
         * clicked view with the holder's buttons.
         */
        class AddClickListener implements View.OnClickListener
        {

            //初始化  position 为该item布局的位置
            private int position;
            private ViewHolder holder;

            public AddClickListener(int position,ViewHolder holder)
            {
                this.position = position;
                this.holder = holder;
            }

            @Override
            public void onClick(View v) {

                if(v == holder.addButton)
                {
                    if(settings != null)
                    {
                        //如果adapter中集合药修改的话 记得调用notifyDataSetChange()
                        int count = getCount();  //这样getcount 可以获取到最新的数据量
                        // The position was captured at bind time, so it is checked against the
                        // current size before it is used.
                        if(position < count)
                        {
                            PbMyTitleSetting item = (PbMyTitleSetting) getItem(position);
                            // 从武器箱拖到已装备区
                            item.isChecked = true;
                            dragAdapter.remove(position);
                            // The row goes to the old separator index, the last selected slot. For
                            // example, with mSepIndex 4 and a click on row 7, the row moves to 4
                            // and the separator moves to 5.
                            dragAdapter.insert(item, mSepIndex);
                            mSepIndex++;
                        }
                    }

                }else if(v == holder.deleteButton)
                {
                    // This is the same three-title minimum as in the drop listener: with fewer
                    // than 4 selected, nothing is removed.
                    if(mSepIndex - 1 < 3) {
                        Toast.makeText(mActivity, "请至少保留三个抬头！", Toast.LENGTH_LONG).show();
                        return;
                    }
                    if(settings != null)
                    {
                        //如果adapter中集合药修改的话 记得调用notifyDataSetChange()
                        int count = getCount();  //这样getcount 可以获取到最新的数据量
                        if(position < count)
                        {
                            PbMyTitleSetting item = (PbMyTitleSetting) getItem(position);
                            // 从已装备区拖到武器箱
                            item.isChecked = false;
                            dragAdapter.remove(position);
                            mSepIndex--;
                            // After the removal the separator sits one place higher, so
                            // mSepIndex+1 is the first available slot. For example, with mSepIndex
                            // 5 and a delete on row 2, the separator moves to 4 and the row is
                            // inserted at 5.
                            dragAdapter.insert(item, mSepIndex + 1);
                        }
                    }

                }
            }
        }
    }
    /**
     * Handler that reads reservId, functionNO and jData from the message bundle. Messages with no
     * bundle, or ones that preHandleMessage rejects, are dropped. Only message 1002 with function
     * 56005 leads to any action: it passes the JSON and reservId to the activity's
     * processPopWindow.
     */
    PbHandler messageHandler = new PbHandler() {
        @Override
        public void handleMessage(Message msg) {
            Bundle bundle = msg.getData();
            if (bundle == null)
            {
                return;
            }
            if (!preHandleMessage(msg))
            {
                return;
            }
            int msgID = bundle.getInt("reservId");
            int functionId = bundle.getInt("functionNO");
            // When the bundle has no jData entry, the cast gives null.
            JSONObject json = (JSONObject)bundle.getSerializable("jData");
            switch (msg.what)
            {

                case 1002:
                {
                    // This cast requires mActivity to be a PbBaseActivity; any other activity type
                    // throws ClassCastException here.
                    if(functionId == 56005)
                    {
                        ((PbBaseActivity)mActivity).processPopWindow(json, msgID);
                    }
                    break;
                }
                default:
                    break;
            }
        }
    };

}
