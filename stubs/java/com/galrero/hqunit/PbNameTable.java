package com.galrero.hqunit;

import java.util.ArrayList;

/**
 * Stands in for the native market-data module's name table of one market (filled by
 * PbHQService.HQGetNameTableBinary).
 */
public class PbNameTable {
    private final ArrayList<PbNameTableItem> mItems = new ArrayList<PbNameTableItem>();

    void add(PbNameTableItem item) {
        mItems.add(item);
    }

    /** Number of contracts of the market. */
    public long getNum(short market) {
        long n = 0;
        for (PbNameTableItem item : mItems) {
            if (item.MarketID == market) {
                n++;
            }
        }
        return n;
    }

    public PbNameTableItem getItemData(int index) {
        if (index < 0 || index >= mItems.size()) {
            return null;
        }
        return mItems.get(index);
    }

    /** Copies the row of market/code into item; false when the table does not hold it. */
    public boolean getItemData(PbNameTableItem item, short market, String code) {
        for (PbNameTableItem row : mItems) {
            if (row.MarketID == market && row.ContractID.equalsIgnoreCase(code)) {
                if (item != null) {
                    item.copy(row);
                }
                return true;
            }
        }
        return false;
    }

    /** Rows whose code equals code; a code ending in "*" matches by prefix. */
    public ArrayList<PbNameTableItem> getDataByCode(short market, String code) {
        ArrayList<PbNameTableItem> list = new ArrayList<PbNameTableItem>();
        if (code == null) {
            return list;
        }
        boolean prefix = code.endsWith("*");
        String c = prefix ? code.substring(0, code.length() - 1) : code;
        for (PbNameTableItem row : mItems) {
            if (row.MarketID == market && (prefix ? row.ContractID.startsWith(c) : row.ContractID.equalsIgnoreCase(c))) {
                list.add(row);
            }
        }
        return list;
    }

    public ArrayList<PbNameTableItem> getDataByGroup(short market, String groupCode) {
        ArrayList<PbNameTableItem> list = new ArrayList<PbNameTableItem>();
        for (PbNameTableItem row : mItems) {
            if (row.MarketID == market && row.GroupCode.equalsIgnoreCase(groupCode)) {
                list.add(row);
            }
        }
        return list;
    }

    public ArrayList<PbNameTableItem> getData(short market) {
        ArrayList<PbNameTableItem> list = new ArrayList<PbNameTableItem>();
        for (PbNameTableItem row : mItems) {
            if (row.MarketID == market) {
                list.add(row);
            }
        }
        return list;
    }
}
