/*
 * Turns field values and widget option strings into display text and enum constants for dashboard
 * widgets. getFieldValue reads a field's values by type. It joins multi-value types with the
 * localized mark string and sends calculation values through getUnitNumber, which formats them
 * using the calculation configuration's precision, unit and display mode. The option lookups map
 * stored names, ids or descriptions to Field.Type and DateType.Type constants, and each falls back
 * to a fixed default instead of failing. getDateTitle builds a localized group heading from a
 * hyphen-separated period key and the grouping condition; all members are static and share no
 * state.
 */
package com.bratelin.dashboard.widgets.helper;

import android.content.Context;

import com.bratelin.R;
import com.bratelin.dashboard.widgets.model.DateType;
import com.bratelin.dashboard.widgets.model.ListDateType;
import com.jalsalio.sdk.domain.field.CalculationField;
import com.jalsalio.sdk.domain.field.Field;
import com.jalsalio.sdk.domain.field.Field.Type;
import com.jalsalio.sdk.domain.field.configuration.CalculationConfiguration;
import com.jalsalio.sdk.domain.field.value.CalculationValue;
import com.jalsalio.sdk.domain.field.value.CategoryValue;
import com.jalsalio.sdk.domain.field.value.DateValue;
import com.jalsalio.sdk.domain.field.value.FileValue;
import com.jalsalio.sdk.domain.field.value.ImageValue;
import com.jalsalio.sdk.domain.field.value.LocationValue;
import com.jalsalio.sdk.domain.field.value.NumberValue;
import com.jalsalio.sdk.domain.field.value.RelationshipValue;
import com.jalsalio.sdk.domain.field.value.TextValue;
import com.jalsalio.sdk.domain.field.value.UserValue;

import java.math.BigDecimal;

import org.json.JSONException;
import org.json.JSONObject;

public class WidgetUtils {
	   /**
	    * Builds the display text of field but takes the calculation configuration from aheadField,
	    * which is read only for calculation fields and must then be a CalculationField. Returns
	    * null when field has no values or its first value is null, for separator fields, and for
	    * any type not handled below.
	    */
	   public static String getFieldValue(Context context, Field aheadField ,Field field){
	        String value = null;
	        // Guards the index 0 reads below; the multi-value loops also rely on at least one
	        // value so that the trailing-separator delete has a character to remove.
	        if(field.valuesCount() == 0 || field.getValue(0) == null){
	            return value;
	        }
	        Type type = field.getType();
	        // Single-valued types show only the first value; any further values are ignored.
	        if(type == Type.text){
	            value = ((TextValue)field.getValue(0)).getValue();
	        }else if(type == Type.number){
	            value = ((NumberValue)field.getValue(0)).getValue();
	        }else if(type == Type.date){
	            value = ((DateValue)field.getValue(0)).getValue();
	        }else if(type == Type.calculation){
	            // The display mode selects the format: "number" calls getUnitNumber with flag 0
	            // for precision and unit, "percent" calls it with flag 1, and any other mode shows
	            // the raw calculation string unchanged.
	            CalculationConfiguration config = ((CalculationField)aheadField).getConfiguration();
	            if(config.getDisplayModeStr().equals("number")){
	                value = getUnitNumber(config, 0, ((CalculationValue)field.getValue(0)).getValue());
	            }else if(config.getDisplayModeStr().equals("percent")){
	                value = getUnitNumber(config, 1, ((CalculationValue)field.getValue(0)).getValue());
	            }else{
	                value = ((CalculationValue)field.getValue(0)).getValue();
	            }
	        }else if(type == Type.user){
	            // Appends each user name followed by the localized mark, then deletes the last
	            // character, which is the end of the separator left after the final name. For
	            // names A and B with a one-character mark "," the result is "A,B". The same join
	            // pattern is used for files, relations, images, locations and categories.
	            StringBuffer valueSb = new StringBuffer();
	            for(int i = 0; i < field.valuesCount(); i++){
	                valueSb.append(((UserValue)field.getValue(i)).getName());
	                valueSb.append(context.getString(R.string.mark));
	            }
	            valueSb.deleteCharAt(valueSb.length() - 1);
	            value = valueSb.toString();
	        }else if(type == Type.file){
	        	StringBuffer valueSb = new StringBuffer();
	            for(int i = 0; i < field.valuesCount(); i++){
	            	valueSb.append(((FileValue)field.getValue(i)).getName());
	            	valueSb.append(context.getString(R.string.mark));
	            }
	            valueSb.deleteCharAt(valueSb.length() - 1);
	            value = valueSb.toString();
	        }else if(type == Type.relation){
	        	StringBuffer valueSb = new StringBuffer();
	            for(int i = 0; i < field.valuesCount(); i++){
	            	valueSb.append(((RelationshipValue)field.getValue(i)).getTitle());
	            	valueSb.append(context.getString(R.string.mark));
	            }
	            valueSb.deleteCharAt(valueSb.length() - 1);
	            value = valueSb.toString();
	        }else if(type == Type.image){
	        	StringBuffer valueSb = new StringBuffer();
	            for(int i = 0; i < field.valuesCount(); i++){
	            	valueSb.append(((ImageValue)field.getValue(i)).getName());
	            	valueSb.append(context.getString(R.string.mark));
	            }
	            valueSb.deleteCharAt(valueSb.length() - 1);
	            value = valueSb.toString();
	        }else if(type == Type.location){
	        	StringBuffer valueSb = new StringBuffer();
	            for(int i = 0; i < field.valuesCount(); i++){
	            	// Location values are wrapped, so the name comes from the object returned by
	            	// getValue(), not from the value itself.
	            	valueSb.append(((LocationValue)field.getValue(i)).getValue().getName());
	            	valueSb.append(context.getString(R.string.mark));
	            }
	            valueSb.deleteCharAt(valueSb.length() - 1);
	            value = valueSb.toString();
	        }else if(type != Type.separator){
	        	if(type == Type.category){
	        		 StringBuffer valueSb = new StringBuffer();
	                 for(int i = 0; i < field.valuesCount(); i++){
	                	 valueSb.append(((CategoryValue)field.getValue(i)).getName());
	                	 valueSb.append(context.getString(R.string.mark));
	                 }
	                 valueSb.deleteCharAt(valueSb.length() - 1);
	                 value = valueSb.toString();
	        	}
	        }

	        return value;
	    }
	   /**
	    * Same mapping as the three-argument overload, except that the calculation configuration is
	    * read from field itself. Only an empty value list is checked, so a null first value
	    * reaches the casts below and throws NullPointerException on its getter.
	    */
	   public static String getFieldValue(Context context, Field field){
	        String value = null;
	        if(field.valuesCount() == 0){
	            return value;
	        }
	        Type type = field.getType();
	        if(type == Type.text){
	            value = ((TextValue)field.getValue(0)).getValue();
	        }else if(type == Type.number){
	            value = ((NumberValue)field.getValue(0)).getValue();
	        }else if(type == Type.date){
	            value = ((DateValue)field.getValue(0)).getValue();
	        }else if(type == Type.calculation){
	            // Here field also holds the configuration, so a calculation-typed field that is
	            // not a CalculationField fails with ClassCastException.
	            CalculationConfiguration config = ((CalculationField)field).getConfiguration();
	            if(config.getDisplayModeStr().equals("number")){
	                value = getUnitNumber(config, 0, ((CalculationValue)field.getValue(0)).getValue());
	            }else if(config.getDisplayModeStr().equals("percent")){
	                value = getUnitNumber(config, 1, ((CalculationValue)field.getValue(0)).getValue());
	            }else{
	                value = ((CalculationValue)field.getValue(0)).getValue();
	            }
	        }else if(type == Type.user){
	            StringBuffer valueSb = new StringBuffer();
	            for(int i = 0; i < field.valuesCount(); i++){
	                valueSb.append(((UserValue)field.getValue(i)).getName());
	                valueSb.append(context.getString(R.string.mark));
	            }
	            valueSb.deleteCharAt(valueSb.length() - 1);
	            value = valueSb.toString();
	        }else if(type == Type.file){
	        	StringBuffer valueSb = new StringBuffer();
	            for(int i = 0; i < field.valuesCount(); i++){
	            	valueSb.append(((FileValue)field.getValue(i)).getName());
	            	valueSb.append(context.getString(R.string.mark));
	            }
	            valueSb.deleteCharAt(valueSb.length() - 1);
	            value = valueSb.toString();
	        }else if(type == Type.relation){
	        	StringBuffer valueSb = new StringBuffer();
	            for(int i = 0; i < field.valuesCount(); i++){
	            	valueSb.append(((RelationshipValue)field.getValue(i)).getTitle());
	            	valueSb.append(context.getString(R.string.mark));
	            }
	            valueSb.deleteCharAt(valueSb.length() - 1);
	            value = valueSb.toString();
	        }else if(type == Type.image){
	        	StringBuffer valueSb = new StringBuffer();
	            for(int i = 0; i < field.valuesCount(); i++){
	            	valueSb.append(((ImageValue)field.getValue(i)).getName());
	            	valueSb.append(context.getString(R.string.mark));
	            }
	            valueSb.deleteCharAt(valueSb.length() - 1);
	            value = valueSb.toString();
	        }else if(type == Type.location){
	        	StringBuffer valueSb = new StringBuffer();
	            for(int i = 0; i < field.valuesCount(); i++){
	            	valueSb.append(((LocationValue)field.getValue(i)).getValue().getName());
	            	valueSb.append(context.getString(R.string.mark));
	            }
	            valueSb.deleteCharAt(valueSb.length() - 1);
	            value = valueSb.toString();
	        }else if(type != Type.separator){
	        	if(type == Type.category){
	        		 StringBuffer valueSb = new StringBuffer();
	                 for(int i = 0; i < field.valuesCount(); i++){
	                	 valueSb.append(((CategoryValue)field.getValue(i)).getName());
	                	 valueSb.append(context.getString(R.string.mark));
	                 }
	                 valueSb.deleteCharAt(valueSb.length() - 1);
	                 value = valueSb.toString();
	        	}
	        }

	        return value;
	    }
	    
	    /**
	     * getUnitNumber:(格式化计算字段的数值). <br/>  
	     * flag 0: number with unit, otherwise percent.
	     */
	    private static String getUnitNumber(CalculationConfiguration config, int flag, String numberValue){
	        String value = null;
	        // A null or empty input returns null; any other string that BigDecimal cannot parse
	        // throws NumberFormatException to the caller.
	        if(numberValue == null || numberValue.isEmpty()){
	            return value;
	        }
	        StringBuffer sb = new StringBuffer();
	        // BigDecimal keeps the exact decimal digits of the string, so the rounding below works
	        // on those digits and not on a binary double approximation.
	        BigDecimal numberBd = new BigDecimal(numberValue);
	        if(flag == 0){
	            // Precision is a numeric string, and null, zero or negative means no rounding,
	            // while a non-numeric value throws NumberFormatException. With precision "2",
	            // "3.14159" rounds half-up to 3.14, and "2.50" becomes 2.5 because trailing zeros
	            // are stripped after rounding; toPlainString keeps exponent notation such as 1E+2
	            // out of the text.
	            if(config.getPrecision() != null && Integer.parseInt(config.getPrecision()) > 0){
	                int digit = Integer.parseInt(config.getPrecision());
	                value = numberBd.setScale(digit, BigDecimal.ROUND_HALF_UP).stripTrailingZeros().toPlainString();
	            }else{
	                // Without a precision only trailing zeros are removed: "12.3400" gives "12.34"
	                // and "100.0" gives "100".
	                value = numberBd.stripTrailingZeros().toPlainString();
	            }
	            // With no unit position the bare number is returned and the unit name is ignored;
	            // the exact string "surfix" puts the unit after the number, and every other
	            // non-empty position puts it before.
	            if(config.getUnitPosition() != null && config.getUnitPosition().length() > 0){
	                if(config.getUnitPosition().equals("surfix")){
	                    sb.append(value).append(config.getUnitName());
	                }else{
	                    sb.append(config.getUnitName()).append(value);
	                }
	            }else{
	                return value;
	            }
	        }else{
	            // Percent mode derives default decimal places as the stripped fraction length
	            // minus two, since multiplying by 100 moves the point two places right. For
	            // "0.12345" the five fraction digits give 3, so 12.345 is shown as "12.345%"; for
	            // "0.5" one digit gives 0 and the result is "50%".
	            numberValue = numberBd.stripTrailingZeros().toPlainString();
	            int digit = 0;
	            int index = numberValue.indexOf('.');
	            if(index != -1){
	                String s = numberValue.substring(index+1);
	                int len = s.length();
	                if(len > 2){
	                    digit = len - 2;
	                }else{
	                    digit = 0;
	                }
	            }
	            numberBd = numberBd.multiply(new BigDecimal(100));
	            String disValue = null;
	            // A positive precision overrides the derived digits: "0.123456" with precision "2"
	            // becomes 12.3456, which rounds half-up to "12.35%".
	            if(config.getPrecision() != null && Integer.parseInt(config.getPrecision()) > 0){
	                digit = Integer.parseInt(config.getPrecision());
	                disValue = numberBd.setScale(digit, BigDecimal.ROUND_HALF_UP).stripTrailingZeros().toPlainString();
	            }else{
	                disValue = numberBd.setScale(digit, BigDecimal.ROUND_HALF_UP).stripTrailingZeros().toPlainString();
	            }
	            // Percent output always ends with a literal % sign and never carries a unit name.
	            sb.append(disValue).append("%");
	        }
	        return sb.toString();
	    }
	    
	    /**
	     * getFieldTypeByOption:(封装查询时的字段类型). <br/>  
	     * @param type type string
	     */
	    public static Type getFieldTypeByOption(String type){
	        // Matches the option string against the names of nine Field.Type constants. Any other
	        // string, including the names of calculation and separator, yields text, and a null
	        // argument throws NullPointerException because equals is called on it.
	        return type.equals(Type.number.name()) ? Type.number : type.equals(Type.file.name()) ? Type.file
	                : type.equals(Type.text.name()) ? Type.text : type.equals(Type.date.name()) ? Type.date
	                        : type.equals(Type.image.name()) ? Type.image : type.equals(Type.category.name()) 
	                        ? Type.category : type.equals(Type.user.name()) ? Type.user 
	                                : type.equals(Type.location.name()) ? Type.location
	                                        : type.equals(Type.relation.name()) ? Type.relation: Type.text;
	    }
	    
	    /**
	     * getDateTypeByOption:(封装判断条件）. <br/>   
	     * @param type option string.
	     */
	    public static DateType.Type getDateTypeByOption(String type){
	        // Checks nineteen DateType.Type names in order and returns the first exact,
	        // case-sensitive match. Unknown strings, and names of constants not listed here, fall
	        // back to today, while null input throws NullPointerException.
	        return type.equals(DateType.Type.today.name()) ? DateType.Type.today 
	                : type.equals(DateType.Type.this_whole_week.name()) ? DateType.Type.this_whole_week 
	                        : type.equals(DateType.Type.this_whole_month.name()) ? DateType.Type.this_whole_month 
	                                : type.equals(DateType.Type.this_quarter.name()) ? DateType.Type.this_quarter 
	                                        : type.equals(DateType.Type.this_year.name()) ? DateType.Type.this_year 
	                                                : type.equals(DateType.Type.yesterday.name()) ? DateType.Type.yesterday 
	                                                        : type.equals(DateType.Type.last_whole_week.name()) ? DateType.Type.last_whole_week 
	                                                                : type.equals(DateType.Type.last_whole_month.name()) ? DateType.Type.last_whole_month 
	                                                                        : type.equals(DateType.Type.last_quarter.name()) ? DateType.Type.last_quarter 
	                                                                                : type.equals(DateType.Type.last_year.name()) ? DateType.Type.last_year 
	                                                                                        : type.equals(DateType.Type.tomorrow.name()) ? DateType.Type.tomorrow 
	                                                                                                : type.equals(DateType.Type.next_whole_week.name()) ? DateType.Type.next_whole_week 
	                                                                                                        : type.equals(DateType.Type.next_whole_month.name()) ? DateType.Type.next_whole_month 
	                                                                                                                : type.equals(DateType.Type.next_quarter.name()) ? DateType.Type.next_quarter 
	                                                                                                                        : type.equals(DateType.Type.next_year.name()) ? DateType.Type.next_year 
	                                                                                                                                : type.equals(DateType.Type.last_week.name()) ? DateType.Type.last_week 
	                                                                                                                                        : type.equals(DateType.Type.last_month.name()) ? DateType.Type.last_month 
	                                                                                                                                                : type.equals(DateType.Type.next_week.name()) ? DateType.Type.next_week 
	                                                                                                                                                        : type.equals(DateType.Type.next_month.name()) ? DateType.Type.next_month 
	                                                                                                                                                                : DateType.Type.today;
	    }
	    
	    /**
	     * Uses the same nineteen constants but matches on their id field instead of their name;
	     * the first constant whose id equals the argument wins, and an unmatched id returns today.
	     */
	    public static DateType.Type getDateTypeById(int id){
	        return id == DateType.Type.today.id ? DateType.Type.today 
	                : id == DateType.Type.this_whole_week.id ? DateType.Type.this_whole_week 
	                        : id == DateType.Type.this_whole_month.id ? DateType.Type.this_whole_month 
	                                : id == DateType.Type.this_quarter.id ? DateType.Type.this_quarter 
	                                        : id == DateType.Type.this_year.id ? DateType.Type.this_year 
	                                                : id == DateType.Type.yesterday.id ? DateType.Type.yesterday 
	                                                        : id == DateType.Type.last_whole_week.id ? DateType.Type.last_whole_week 
	                                                                : id == DateType.Type.last_whole_month.id ? DateType.Type.last_whole_month 
	                                                                        : id == DateType.Type.last_quarter.id ? DateType.Type.last_quarter 
	                                                                                : id == DateType.Type.last_year.id ? DateType.Type.last_year 
	                                                                                        : id == DateType.Type.tomorrow.id ? DateType.Type.tomorrow 
	                                                                                                : id == DateType.Type.next_whole_week.id ? DateType.Type.next_whole_week 
	                                                                                                        : id == DateType.Type.next_whole_month.id ? DateType.Type.next_whole_month 
	                                                                                                                : id == DateType.Type.next_quarter.id ? DateType.Type.next_quarter 
	                                                                                                                        : id == DateType.Type.next_year.id ? DateType.Type.next_year 
	                                                                                                                                : id == DateType.Type.last_week.id ? DateType.Type.last_week 
	                                                                                                                                        : id == DateType.Type.last_month.id ? DateType.Type.last_month 
	                                                                                                                                                : id == DateType.Type.next_week.id ? DateType.Type.next_week 
	                                                                                                                                                        : id == DateType.Type.next_month.id ? DateType.Type.next_month 
	                                                                                                                                                                : DateType.Type.today;
	    }
	    
	    
	    /**
	     * Matches the description field of seven constants (past, future, day, week, month,
	     * quarter, year), and anything else returns now. equals is called on descliption, so it
	     * must not be null.
	     */
	    public static DateType.Type getDateTypeByDescription(String descliption){
	        return descliption.equals(DateType.Type.past.description) ? DateType.Type.past 
	                : descliption.equals(DateType.Type.future.description) ? DateType.Type.future 
	                        : descliption.equals(DateType.Type.day.description) ? DateType.Type.day 
	                                : descliption.equals(DateType.Type.week.description) ? DateType.Type.week 
	                                        : descliption.equals(DateType.Type.month.description) ? DateType.Type.month 
	                                                : descliption.equals(DateType.Type.quarter.description) ? DateType.Type.quarter 
	                                                        : descliption.equals(DateType.Type.year.description) ? DateType.Type.year
	                                                                : DateType.Type.now;
	    }

	    /**
	     * getDateTitle:(获得图表分组名称). <br/>   
	     */
	    public static String getDateTitle(Context context, JSONObject groupName, String condition){
	        String name = null;
	        try {
	            // Reads the "value" key of the group object; a missing key throws JSONException,
	            // which is caught below so that null is returned.
	            name = groupName.getString("value");
	            // Year grouping appends the localized year suffix to the whole value without
	            // splitting it.
	            if(condition.equals(ListDateType.Type.year.name())){
	                name = name + context.getString(R.string.year);
	                return name;
	            }
	            // Other groupings split at the first hyphen into year and remainder, and the
	            // suffix after the remainder names the period. A value with no hyphen gives index
	            // -1, so substring(0, -1) throws StringIndexOutOfBoundsException, which the
	            // JSONException handler does not catch.
	            int index = name.indexOf("-");
	            String year = name.substring(0, index); 
	            String other = name.substring(index + 1);
	            if(condition.equals(ListDateType.Type.week.name())){
	                name = year + context.getString(R.string.year) + other + context.getResources().getString(R.string.week);
	            }else if(condition.equals(ListDateType.Type.month.name())){
	                name = year + context.getString(R.string.year) + other + context.getResources().getString(R.string.month);
	            }else if(condition.equals(ListDateType.Type.quarter.name())){
	                name = year + context.getString(R.string.year) + other + context.getResources().getString(R.string.quarter);
	            }
	            else{
	                // Conditions other than year, week, month and quarter return null, but only
	                // after the split above has run, so this overload does not format day
	                // grouping.
	                return null;
	            }
	        } catch (JSONException e) {
	            name = null;
	        }
	        return name;
	    }
	    /**
	     * Plain-string variant of getDateTitle that also formats day grouping; it catches nothing,
	     * so a group name without the expected hyphens throws StringIndexOutOfBoundsException.
	     */
	    public static String getDateTitle(Context context, String groupName, String condition){
	        String name = null;
	        if(condition.equals(ListDateType.Type.year.name())){
	            name = groupName + context.getString(R.string.year);
	            return name;
	        }else if(condition.equals(ListDateType.Type.day.name())){
	            // Day keys need two hyphens: the first separates the year, and the second splits
	            // the rest into month and day, each followed by its localized suffix.
	            int index = groupName.indexOf("-"); 
	            String year = groupName.substring(0, index);
	            String other = groupName.substring(index + 1);
	            index = other.indexOf("-");
	            String month = other.substring(0, index);
	            String date = other.substring(index + 1);
	            name = year + context.getString(R.string.year) + month + context.getResources().getString(R.string.month) + date + context.getResources().getString(R.string.day);
	        }
	        else{
	            // Week, month and quarter keys are split once at the first hyphen, as in the JSON
	            // overload, and the part after the hyphen is kept whole.
	            int index = groupName.indexOf("-"); 
	            String year = groupName.substring(0, index);
	            String other = groupName.substring(index + 1);
	            if(condition.equals(ListDateType.Type.week.name())){
	                name = year + context.getString(R.string.year) + other + context.getResources().getString(R.string.week);
	            }else if(condition.equals(ListDateType.Type.month.name())){
	                name = year + context.getString(R.string.year) + other + context.getResources().getString(R.string.month);
	            }else if(condition.equals(ListDateType.Type.quarter.name())){
	                name = year + context.getString(R.string.year) + other + context.getResources().getString(R.string.quarter);
	            }else{
	                // Any condition other than year, day, week, month or quarter gives null.
	                return null;
	            }
	        }
	        return name;	        
	    }

}
