/*
 * Holds one auto-exercise strategy as public fields and turns it into the multi-line text shown
 * when the user confirms it. getConfirmString first reads the current trade data to decide whether
 * an exercise-amount line may be shown. It then parses strategyPriority into a scope code and
 * picks one of four layouts (codes 1, 3, 4 and 5). Each layout appends "label: value" lines ending
 * in "\n". All four layouts share a strategy-value line whose prefix and yuan-or-percent suffix
 * come from PbOptionAutoExerciseUtils.
 */
package com.galrero.pbmobile.trade.optionandstockpages.utils;

import android.text.TextUtils;

import com.galrero.commutils.strbuf.PbSTD;
import com.galrero.uimanager.data.PbJYDataManager;
import com.galrero.uimanager.data.PbTradeData;

import java.io.Serializable;

/**
 * Every field starts as an empty string, false or 0, so a freshly built instance holds no null
 * that getConfirmString would trip over when it appends or compares.
 */
public class PbOptionAutoStrategy implements Serializable {
    /**
     * Only read in scope 4, where true gives the contract-name layout and false gives the market
     * layout.
     */
    public boolean isOption = false;
    public String marketName = "";
    public String tradeMarket = "";
    public String tradeCode = "";
    public String optionName = "";
    public short hqMarket = 0;
    public String hqCode = "";
    public String strategyType = "";
    public String strategyName = "";
    public String strategyValue = "";
    public String strategyToggle = "";
    public String optionExerciseAmount = "";
    public String optionExerciseDate = "";
    public String optionDueDays = "";
    public int dueDays = 0;
    public String noteInfo = "";
    public String protocolNumber = "";
    /**
     * Scope code that selects the layout in getConfirmString; a value other than 1, 3, 4 or 5
     * produces at most the scope header line.
     */
    public String strategyPriority = "";
    public String strategyPriorityDescription = "";
    public String targetCode = "";
    public String targetName = "";
    public String targetType = "";
    /**
     * Only "C", in any letter case, is shown as a call; any other value, including the empty
     * default, is shown as a put.
     */
    public String optionType = "";

    /**
     * Builds the text in one StringBuilder: an optional scope header, then the lines of the chosen
     * scope layout. The result ends with "\n" whenever a layout matched.
     */
    public String getConfirmString() {
        boolean includeExerciseNumSetting = false;
        PbTradeData tradeData = PbJYDataManager.getInstance().getCurrentTradeData();
        // A mapped value of 2 suppresses the exercise-amount line in scope 3 and in the option
        // case of scope 4. Scope 1 prints the amount regardless.
        int jygt = PbOptionAutoExerciseUtils.getJygtByPPFType(tradeData.mJYGT);
        if (2 == jygt)
        {
            includeExerciseNumSetting = true;
        }

        StringBuilder builder = new StringBuilder();
        // The header line is written only for a non-empty strategyPriority, using an integer
        // parse. The layout choice below parses the same text again separately.
        if (!TextUtils.isEmpty(strategyPriority)) {
            int strategyPriorityCode = PbSTD.StringToInt(strategyPriority);
            String strategyPriorityDescription = "行权范围:" + PbOptionAutoExerciseUtils.getStrategyScopeName(strategyPriorityCode)+"\n";
            builder.append(strategyPriorityDescription);
        }

        //根据行权范围显示对应的信息
        int strategyPriorityCode = (int)PbSTD.StringToDouble(strategyPriority);
        // The layout code comes from a double parse truncated by the cast, so for example "4"
        // gives 4.0, then 4, and selects this branch.
        if(4 == strategyPriorityCode){
            if(isOption){//期权
                if (!TextUtils.isEmpty(this.optionName)) {
                    builder.append("合约代码:");
                    // Trimming and dropping embedded newlines keeps the contract on one line; for
                    // example optionName "Name\n" with hqCode " 10001" gives "合约代码:Name(10001)".
                    builder.append(this.optionName.trim().replace("\n", ""));
                    if (!TextUtils.isEmpty(this.hqCode)) {
                        builder.append("(");
                        builder.append(this.hqCode.trim());
                        builder.append(")");
                    }
                    builder.append("\n");
                }

                builder.append("策略:");
                builder.append(this.strategyName);
                builder.append("\n");

                // The value line is the prefix, value and suffix joined by single spaces; for
                // example value "0.05" with a non-percent type gives "<prefix> 0.05 元即行权", while a
                // percent type ends in "%即行权".
                int strategyTypeCode = PbSTD.StringToInt(this.strategyType);
                String strategyValuePreffix = PbOptionAutoExerciseUtils.getPrefixByStrategy(strategyTypeCode);
                String strategyValueSuffix = "元即行权";
                if (PbOptionAutoExerciseUtils.isStrategyPercent(strategyTypeCode)) {
                    strategyValueSuffix = "%即行权";
                }
                builder.append(strategyValuePreffix);
                builder.append(" ");
                builder.append(this.strategyValue);
                builder.append(" ");
                builder.append(strategyValueSuffix);
                builder.append("\n");

                // Hidden when the trade data maps to 2, as set at the top of the method.
                if(!includeExerciseNumSetting){
                    builder.append("行权数量:");
                    builder.append(" ");
                    builder.append(this.optionExerciseAmount);
                    builder.append(" ");
                    builder.append("\n");
                }
            }else{
                String itemNameString = "市场:";
                String exchName = "上海股票期权";
                // Only "SHQQ-A", in any letter case, gives the Shanghai label; any other market,
                // including the empty default, gives the Shenzhen label.
                if (!this.tradeMarket.equalsIgnoreCase("SHQQ-A")) {
                    exchName = "深圳股票期权";
                }
                builder.append(itemNameString);
                builder.append(" ");
                builder.append(exchName);
                builder.append(" ");
                builder.append("\n");

                builder.append("策略:");
                builder.append(this.strategyName);
                builder.append("\n");

                int strategyTypeCode = PbSTD.StringToInt(this.strategyType);
                String strategyValuePreffix = PbOptionAutoExerciseUtils.getPrefixByStrategy(strategyTypeCode);
                String strategyValueSuffix = "元即行权";
                if (PbOptionAutoExerciseUtils.isStrategyPercent(strategyTypeCode)) {
                    strategyValueSuffix = "%即行权";
                }
                builder.append(strategyValuePreffix);
                builder.append(" ");
                builder.append(this.strategyValue);
                builder.append(" ");
                builder.append(strategyValueSuffix);
                builder.append("\n");
            }
        }else if(1 == strategyPriorityCode){
            String itemNameString = "市场:";
            String exchName = "上海股票期权";
            if (!this.tradeMarket.equalsIgnoreCase("SHQQ-A")) {
                exchName = "深圳股票期权";
            }
            builder.append(itemNameString);
            builder.append(" ");
            builder.append(exchName);
            builder.append(" ");
            builder.append("\n");

            String optionTypePrefix = "合约类型:";
            String optionExchName = "认购";
            if (!this.optionType.equalsIgnoreCase("C")) {
                optionExchName = "认沽";
            }
            builder.append(optionTypePrefix);
            builder.append(" ");
            builder.append(optionExchName);
            builder.append(" ");
            builder.append("\n");

            builder.append("策略:");
            builder.append(this.strategyName);
            builder.append("\n");

            int strategyTypeCode = PbSTD.StringToInt(this.strategyType);
            String strategyValuePreffix = PbOptionAutoExerciseUtils.getPrefixByStrategy(strategyTypeCode);
            String strategyValueSuffix = "元即行权";
            if (PbOptionAutoExerciseUtils.isStrategyPercent(strategyTypeCode)) {
                strategyValueSuffix = "%即行权";
            }
            builder.append(strategyValuePreffix);
            builder.append(" ");
            builder.append(this.strategyValue);
            builder.append(" ");
            builder.append(strategyValueSuffix);
            builder.append("\n");

            builder.append("行权数量:");
            builder.append(" ");
            builder.append(this.optionExerciseAmount);
            builder.append(" ");
            builder.append("\n");
        }else if(3 == strategyPriorityCode){
            builder.append("证券名称:");
            builder.append(this.targetName);
            builder.append("(");
            builder.append(this.targetCode);
            builder.append(")");
            builder.append("\n");

            // Uses the same "SHQQ-A" test as the option branches but chooses between the
            // securities labels.
            String zqName = "上海证券";
            if (!this.tradeMarket.equalsIgnoreCase("SHQQ-A")) {
                zqName = "深圳证券";
            }
            String itemNameString = "市场:";
            builder.append(itemNameString);
            builder.append(" ");
            builder.append(zqName);
            builder.append(" ");
            builder.append("\n");

            builder.append("策略:");
            builder.append(this.strategyName);
            builder.append("\n");

            int strategyTypeCode = PbSTD.StringToInt(this.strategyType);
            String strategyValuePreffix = PbOptionAutoExerciseUtils.getPrefixByStrategy(strategyTypeCode);
            String strategyValueSuffix = "元即行权";
            if (PbOptionAutoExerciseUtils.isStrategyPercent(strategyTypeCode)) {
                strategyValueSuffix = "%即行权";
            }
            builder.append(strategyValuePreffix);
            builder.append(" ");
            builder.append(this.strategyValue);
            builder.append(" ");
            builder.append(strategyValueSuffix);
            builder.append("\n");

            if(!includeExerciseNumSetting){
                builder.append("行权数量:");
                builder.append(" ");
                builder.append(this.optionExerciseAmount);
                builder.append(" ");
                builder.append("\n");
            }
        }else if(5 == strategyPriorityCode){
            builder.append("策略:");
            builder.append(this.strategyName);
            builder.append("\n");

            int strategyTypeCode = PbSTD.StringToInt(this.strategyType);
            String strategyValuePreffix = PbOptionAutoExerciseUtils.getPrefixByStrategy(strategyTypeCode);
            String strategyValueSuffix = "元即行权";
            if (PbOptionAutoExerciseUtils.isStrategyPercent(strategyTypeCode)) {
                strategyValueSuffix = "%即行权";
            }
            builder.append(strategyValuePreffix);
            builder.append(" ");
            builder.append(this.strategyValue);
            builder.append(" ");
            builder.append(strategyValueSuffix);
            builder.append("\n");
        }

        // An unmatched scope code returns only the header, or an empty string if strategyPriority
        // was empty.
        return builder.toString();
    }
}
