/*
 * Reuses the whole query path of PbMyEligibilityActivity and changes only its hooks: page 820020,
 * its title, and 9134 as the query sent in onCreate and accepted in onDataAllReturn. showResult
 * then shows the notice, and shows the two answer buttons only when the reply asks for an answer.
 */
package com.galrero.pbmobile.trade.eligibility;

import android.text.TextUtils;
import android.view.View;

import com.galrero.pbmobile.R;

import net.minidev.json.JSONArray;
import net.minidev.json.JSONObject;

/**
 * 适当性告知 (page 820020): the current trade account's suitability notice (9134); when it asks
 * for an answer, 确认 / 拒绝 send it (9135) and close the page.
 */
public class PbEligibilityNotifyActivity extends PbMyEligibilityActivity {

    @Override
    protected int getPagerId() {
        return 820020;
    }

    @Override
    protected String getPageTitle() {
        return "适当性告知";
    }

    @Override
    protected int getQueryFunction() {
        return 9134;
    }

    @Override
    protected void showResult(JSONArray rows) {
        StringBuilder notice = new StringBuilder();
        // Joins field 190 of every row and skips empty ones. rows is never empty here, because the
        // base class returns before calling this.
        for (Object row : rows) {
            String text = ((JSONObject) row).getAsString("190");
            if (!TextUtils.isEmpty(text)) {
                notice.append(text);
            }
        }
        mInfoView.setText(notice);
        String needAnswer = ((JSONObject) rows.get(0)).getAsString("919");
        // An empty value or "0" in field 919 leaves the buttons hidden, so the page is read only.
        if (TextUtils.isEmpty(needAnswer) || "0".equals(needAnswer)) {
            return;
        }
        findViewById(R.id.ll_eligibility_buttons).setVisibility(View.VISIBLE);
        findViewById(R.id.btn_eligibility_agree).setOnClickListener(v -> answer(true));
        findViewById(R.id.btn_eligibility_refuse).setOnClickListener(v -> answer(false));
    }

    private void answer(boolean agree) {
        JSONObject req = new JSONObject();
        req.put("362", agree ? "1" : "0");
        // The page closes right after sending and does not wait for the 9135 reply, which the
        // function check would not pass anyway.
        mTradeService.WTRequest(mOwner, mReceiver, mCid, 9135, req.toJSONString());
        finish();
    }
}
