/*
 * Reads the app's local SQLite tables through Database and turns them into a JSON array of
 * per-table objects, each holding a table name and its records tagged with the given backup id.
 * getJsonDatabase drives the work: it seeds the extra-id counter, caches account and category ids
 * by name, then builds one entry per table and adds the extras entry last. Rows that name an
 * account or category get numeric ids from those caches, and names that match nothing get fresh
 * ids recorded as extras. Values are normalised on the way: apostrophes become '*', doubles get
 * six decimals with a dot, and dates become year-MM-dd.
 */
package mic.app.gastosdiarios.server.backups;

import android.annotation.SuppressLint;
import android.content.Context;
import android.database.Cursor;
import android.util.Log;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import mic.app.gastosdiarios.R;
import mic.app.gastosdiarios.files.Database;
import mic.app.gastosdiarios.server.Services;
import mic.app.gastosdiarios.server.Value;
import mic.app.gastosdiarios.utils.Functions;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("Range")
public class CreateJsonBackup extends Services {
	
	private static final String TAG = "SERVER_RESPONSE";
	
	/**
	 * Fixed ids that bypass the lookups: 10000 for any transfer movement, 10001 for the localized
	 * all-accounts name and 10002 for the all-categories name.
	 */
	private static final String ID_TRANSFER = "10000";
	private static final String ID_ACCOUNT_ALL = "10001";
	private static final String ID_CATEGORY_ALL = "10002";

	private final Context context;
	private final Functions functions;
	private final Database database;
	/**
	 * Filled by getJsonDatabase and never cleared, so a second call on the same instance appends a
	 * second set of tables.
	 */
	private final JSONArray jsonDatabase = new JSONArray();

	/**
	 * Caches of id and name, built once per getJsonDatabase call, so each row's account or
	 * category name becomes an id without a query per row.
	 */
	private final List<Value> listAccounts = new ArrayList<>();
	private final List<Value> listCategories = new ArrayList<>();
	/**
	 * Names referenced by rows but absent from the account and category tables; account extras
	 * carry an empty category name, category extras carry both names.
	 */
	private final List<Value> listExtras = new ArrayList<>();

	/**
	 * Last id handed to an extra; it is incremented before each use, so extras start one above the
	 * seed set in getJsonDatabase.
	 */
	private int idExtra;
	
	public CreateJsonBackup(final Context context) {
		this.context = context;
		database = new Database(context);
		functions = new Functions(context);
	}

    private void captureException(String message, JSONException jsonException) {
    	// Only the message is logged; the exception is not passed to Log, so no stack trace is
    	// recorded.
    	Log.e(TAG, message);
    }
    
    private void createAccountList() {
    	Cursor cursor = database.getCursor("SELECT * FROM table_accounts");
    	if(cursor.moveToFirst()){	
    		do{
    			int id = database.getInteger(cursor, "_id");
    			String name = database.getString(cursor, "account");				
    	    	Value account = new Value(id, name);
    	    	listAccounts.add(account);
    		}while(cursor.moveToNext());
    	}
    	cursor.close();
    }
    
    private void createCategoryList() {
    	// Each category keeps its account name, so categories sharing a name under different
    	// accounts stay apart; the ORDER BY only decides which entry a lookup meets first.
    	Cursor cursor = database.getCursor("SELECT * FROM table_categories ORDER BY account");
    	if(cursor.moveToFirst()){				
    		do{
    			int id = database.getInteger(cursor, "_id");
    			String name = database.getString(cursor, "category");
    			String nameAccount = database.getString(cursor, "account");				
    	    	Value category = new Value(id, name, nameAccount);
    	    	listCategories.add(category);
    		}while(cursor.moveToNext());
    	}
    	cursor.close();
    }
    
    private String formatDouble(Double value) {
		// A dot is the decimal separator whatever the device locale, and the pattern forces
		// exactly six fraction digits with no grouping: 1234.5 gives "1234.500000" and 0.1234567
		// rounds to "0.123457".
		DecimalFormatSymbols otherSymbols = new DecimalFormatSymbols();
		otherSymbols.setDecimalSeparator('.');
		DecimalFormat numberFormat = new DecimalFormat("###0.000000", otherSymbols);
		numberFormat.setMaximumFractionDigits(6);
		return numberFormat.format(value);
	}
    
    private String getAccountId(String name) {
		// Compared with the localized string resource, so the match depends on the language the
		// app is running in.
		if(name.equals(context.getString(R.string.account_all))) {
			return ID_ACCOUNT_ALL;
		}
		for(Value value : listAccounts){
			if(value.getName().equals(name)){
				return String.valueOf(value.getId());
			}
		}
		// Unknown account: reuse the matching extra or mint a new id. Example: with idExtra at 26,
		// an unknown name "Cash" becomes "27", and later lookups of "Cash" return "27".
		int index = getIndexExtra(name);
		if(index==-1) {
			idExtra++;
			Value extraAccount = new Value(idExtra, "", name);
			listExtras.add(extraAccount);
			return String.valueOf(idExtra);
		}else {
			return String.valueOf(listExtras.get(index).getId());
		}  	
	}
	
	private String getCategoryId(String account, String category, boolean transfer) {
		// Transfer is checked first, so a transfer movement gets 10000 whatever its category name
		// is.
		if(transfer) {
			return ID_TRANSFER;
		}else if(category.equals(context.getString(R.string.category_all))) {
			return ID_CATEGORY_ALL;
		}
		
		// A category matches only when its own name and its account name both agree.
		for(Value value : listCategories){
			if(value.getNameAccount().equals(account)){
				if(value.getName().equals(category)){
					return String.valueOf(value.getId());
				}
			}
		}
		// Unmatched categories become extras keyed by category and account together, so one
		// category name under two accounts gets two ids.
		int index = getIndexExtra(category, account);
		if(index==-1) {
			idExtra++;
			Value extraCategory = new Value(idExtra, category, account);
			listExtras.add(extraCategory);	
			return String.valueOf(idExtra);
		}else {
			return String.valueOf(listExtras.get(index).getId());
		}
	}

	private int getIndexExtra(String nameAccount) {
		for(int i=0; i<listExtras.size(); i++) {
			// Matches on account name alone, so it can also return a category extra created
			// earlier for that account.
			if(listExtras.get(i).getNameAccount().equals(nameAccount)){
				return i;
			}		
		}
		return -1;
	}
	
	private int getIndexExtra(String nameCategory, String nameAccount) {
		for(int i=0; i<listExtras.size(); i++) {
			Value extra = listExtras.get(i); 
			if(extra.getName().equals(nameCategory)){
				if(extra.getNameAccount().equals(nameAccount)){
					return i;
				}
			}		
		}
		return -1;
	}
	
	private JSONObject getJsonAccounts(String idBackup) {
		Log.i(TAG, "getJsonAccounts()");
		Cursor cursor = database.getCursor("SELECT * FROM table_accounts");
		JSONObject jsonTable;
		JSONArray records = new JSONArray();		
		if(cursor.moveToFirst()){
			do{
				// These limits are read raw only to derive the 0/1 flags below; the same columns
				// are also written formatted as six-decimal strings.
				double limit_positive = cursor.getDouble(cursor.getColumnIndex("positive_max"));
				double limit_negative = cursor.getDouble(cursor.getColumnIndex("negative_max"));
				String rate = cursor.getString(cursor.getColumnIndex("rate"));
				jsonTable = new JSONObject();				
				insert("id_backup", idBackup, jsonTable);
				put("id_account", "_id", jsonTable, cursor);
				put("name", "account", jsonTable, cursor);
				put("detail", jsonTable, cursor);
				put("sign", jsonTable, cursor);
				putDouble("income", "income", jsonTable, cursor);
				putDouble("expense", "expense", jsonTable, cursor);
				putDouble("initial_balance", "initial_balance", jsonTable, cursor);
				putDouble("final_balance", "balance", jsonTable, cursor);
				put("month", jsonTable, cursor);
				put("year", jsonTable, cursor);
				// A max of 0 or below yields "0" and anything positive yields "1"; for example,
				// 150.0 gives "1".
				insert("positive_limit", (limit_positive>0 ? "1" : "0"), jsonTable);
				insert("negative_limit", (limit_negative>0 ? "1" : "0"), jsonTable);
				putDouble("positive_max", "positive_max", jsonTable, cursor);
				putDouble("negative_max", "negative_max", jsonTable, cursor);
				put("iso_code", jsonTable, cursor);
				put("selected", jsonTable, cursor);
				put("value_type", jsonTable, cursor);
				put("include_total", jsonTable, cursor);
				// rate is inserted as read, without the apostrophe replacement that put applies.
				insert("rate", rate, jsonTable);
				put("icon_name", "icon", jsonTable, cursor);				
				records.put(jsonTable);
			}while(cursor.moveToNext());
		}
		cursor.close();		
		return getJsonTable(BACKUP_ACCOUNTS, records);
	}
	
	private JSONObject getJsonAutomatics(String idBackup) {
		Log.i(TAG, "getJsonAutomatics()");
		Cursor cursor = database.getCursor("SELECT * FROM table_automatics");
		JSONObject jsonTable;
		JSONArray records = new JSONArray();
		if(cursor.moveToFirst()){
			do{
				String account = database.getString(cursor, "account");
				String category = database.getString(cursor, "category");
				jsonTable = new JSONObject();
				insert("id_backup", idBackup, jsonTable);					
				// Account and category ids are resolved by name here, so unknown names add extras
				// before getJsonExtras runs.
				insert("id_account", getAccountId(account), jsonTable);				
				insert("id_category", getCategoryId(account, category, false), jsonTable);
				put("id_operation", "_id", jsonTable, cursor);
				put("period", jsonTable, cursor);
				put("repeat_number", "repeat", jsonTable, cursor);
				put("each_number", "each", jsonTable, cursor);
				// putInteger stores enabled as a JSON number, unlike the string values written by
				// put.
				putInteger("enabled", jsonTable, cursor);
				putDouble("amount", "amount", jsonTable, cursor);
				put("sign", jsonTable, cursor);
				put("detail", jsonTable, cursor);
				putDate("initial_date", "initial_date", jsonTable, cursor);
				putDate("next_date", "next_date", jsonTable, cursor);
				put("operation_code", "code", jsonTable, cursor);
				put("counter", jsonTable, cursor);				
				records.put(jsonTable);
			}while(cursor.moveToNext());
		}
		cursor.close();
		return getJsonTable(BACKUP_AUTOMATICS, records);
	}
	
	private JSONObject getJsonBudgets(String idBackup) {
		Log.i(TAG, "getJsonBudgets()");
		Cursor cursor = database.getCursor("SELECT * FROM table_budgets");
		JSONObject jsonTable;
		JSONArray records = new JSONArray();
		if(cursor.moveToFirst()){
			do{
				String account = database.getString(cursor, "account");
				String category = database.getString(cursor, "category");
				jsonTable = new JSONObject();
				insert("id_backup", idBackup, jsonTable);
				insert("id_account", getAccountId(account), jsonTable);				
				insert("id_category", getCategoryId(account, category, false), jsonTable);				
				put("period", jsonTable, cursor);
				putDouble("amount", "amount", jsonTable, cursor);
				putDouble("budget", "budget", jsonTable, cursor);
				putDate("initial_date", "initial_date", jsonTable, cursor);
				putDate("final_date", "final_date", jsonTable, cursor);
				put("number", jsonTable, cursor);
				records.put(jsonTable);
			}while(cursor.moveToNext());
		}
		cursor.close();
		return getJsonTable(BACKUP_BUDGETS, records);
	}
	
	private JSONObject getJsonCardviews(String idBackup) {
		Log.i(TAG, "getJsonCardviews()");
		Cursor cursor = database.getCursor("SELECT * FROM table_cardviews");
		JSONObject jsonTable;
		JSONArray records = new JSONArray();
		if(cursor.moveToFirst()){
			do{
				jsonTable = new JSONObject();
				insert("id_backup", idBackup, jsonTable);
				put("id_card", jsonTable, cursor);
				put("name", jsonTable, cursor);
				put("period", jsonTable, cursor);
				put("sign", jsonTable, cursor);
				put("show_card", "show", jsonTable, cursor);
				put("number", jsonTable, cursor);
				records.put(jsonTable);
			}while(cursor.moveToNext());
		}
		cursor.close();	
		return getJsonTable(BACKUP_CARDVIEWS, records);
	}
	
	private JSONObject getJsonCategories(String idBackup) {
		Log.i(TAG, "getJsonCategories()");
		Cursor cursor = database.getCursor("SELECT * FROM table_categories");
		JSONObject jsonTable;
		JSONArray records = new JSONArray();
		if(cursor.moveToFirst()){
			do{
				String account = database.getString(cursor, "account");
				String idCategory = database.getString(cursor, "_id");
				jsonTable = new JSONObject();
				insert("id_backup", idBackup, jsonTable);
				// id_category is the row's own _id, but the account still goes through
				// getAccountId, so a category that points to a missing account creates an extra.
				insert("id_account", getAccountId(account), jsonTable);				
				insert("id_category", idCategory, jsonTable);
				put("name", "category", jsonTable, cursor);
				put("sign", jsonTable, cursor);
				put("icon_name", "icon", jsonTable, cursor);
				put("number", jsonTable, cursor);
				records.put(jsonTable);
			}while(cursor.moveToNext());
		}
		cursor.close();
		return getJsonTable(BACKUP_CATEGORIES, records);
	}
	
	private JSONObject getJsonCurrencies(String idBackup) {
		Log.i(TAG, "getJsonCurrencies()");
		// Only currencies marked selected are exported.
		Cursor cursor = database.getCursor("SELECT * FROM table_currencies WHERE selected='1'");
		JSONObject jsonTable;
		JSONArray records = new JSONArray();		
		if(cursor.moveToFirst()){
			do{
				jsonTable = new JSONObject();
				insert("id_backup", idBackup, jsonTable);
				put("iso_code", jsonTable, cursor);
				put("symbol", jsonTable, cursor);
				put("icon_name", "icon", jsonTable, cursor);
				put("selected", jsonTable, cursor);
				records.put(jsonTable);
			}while(cursor.moveToNext());
		}
		cursor.close();
		return getJsonTable(BACKUP_CURRENCIES, records);
	}
	
	private JSONObject getJsonExtras(String idBackup) {
		Log.i(TAG, "getJsonExtras()");
		JSONObject jsonTable;
		JSONArray records = new JSONArray();
		// Emits every extra gathered by the earlier lookups; id_extra equals the id already
		// written into the rows that referenced it.
		for(Value extra : listExtras){
			jsonTable = new JSONObject();
			insert("id_backup", idBackup, jsonTable);
			insert("id_extra", String.valueOf(extra.getId()), jsonTable);
			insert("account", extra.getNameAccount(), jsonTable);
			insert("category", extra.getName(), jsonTable);			
			records.put(jsonTable);
		}
		return getJsonTable(BACKUP_EXTRAS, records);
	}
	
	private JSONObject getJsonMovements(String idBackup) {
		Log.i(TAG, "getJsonMovements()");
		Cursor cursor = database.getCursor("SELECT * FROM table_movements");
		JSONObject jsonTable;
		JSONArray records = new JSONArray();		
		if(cursor.moveToFirst()){	
			do{
				jsonTable = new JSONObject();
				String account = database.getString(cursor, "account");
				String category = database.getString(cursor, "category");
				String date_idx = database.getString(cursor, "date_idx");
				// The transfer flag is read before the category lookup because it overrides the
				// category with ID_TRANSFER.
				boolean transfer = database.getBoolean(cursor, "transfer");
				insert("id_backup", idBackup, jsonTable);
				insert("id_account", getAccountId(account), jsonTable);	
				insert("id_category", getCategoryId(account, category, transfer), jsonTable);
				// The trailing 00 seconds of date_idx are randomized; see updateSeconds.
				insert("date_idx", updateSeconds(date_idx), jsonTable);
				putDouble("amount", "amount", jsonTable, cursor);
				put("sign", jsonTable, cursor);
				put("detail", jsonTable, cursor);
				putDate("date_record", "date", jsonTable, cursor);
				putTime(jsonTable, cursor);
				put("confirmed", jsonTable, cursor);
				put("transfer", jsonTable, cursor);
				put("day", jsonTable, cursor);
				put("week", jsonTable, cursor);
				put("fortnight", jsonTable, cursor);
				put("month", jsonTable, cursor);
				put("year", jsonTable, cursor);
				put("operation_code", "code", jsonTable, cursor);
				put("picture", jsonTable, cursor);
				put("iso_code", jsonTable, cursor);
				records.put(jsonTable);
			}while(cursor.moveToNext());
		}
		cursor.close();
		return getJsonTable(BACKUP_MOVEMENTS, records);
	}
	
	private JSONObject getJsonPreferences(String idBackup) {
		Log.i(TAG, "getJsonPreferences()");
		Cursor cursor = database.getCursor("SELECT * FROM table_preferences");
		JSONObject jsonTable;
		JSONArray records = new JSONArray();		
		if(cursor.moveToFirst()){
			do{
				jsonTable = new JSONObject();
				insert("id_backup", idBackup, jsonTable);	
				put("key_name", "key", jsonTable, cursor);
				put("value", jsonTable, cursor);
				records.put(jsonTable);
			}while(cursor.moveToNext());
		}
		cursor.close();
		return getJsonTable(BACKUP_PREFERENCES, records);
	}
	
	private JSONObject getJsonTable(String table, JSONArray jsonArray) {
		JSONObject json = new JSONObject();
		// With no records the result is an empty object, so the output array still has one entry
		// per table, possibly {}.
		if(jsonArray.length()>0){
			try {
				json.put("table", table);
				json.put("records", jsonArray);
			} catch (JSONException e) {
				captureException("Failed to create json table: ", e);
			}
		}
		return json;
	}
	
	private void put(String field, JSONObject jsonObject, Cursor cursor) {
		try {
			String value = database.getString(cursor, field);
			// Apostrophes become '*', e.g. "can't" becomes "can*t".
			if(value.contains("'")) {
				value = value.replaceAll("'", "*");
			}
			// An empty month, year or counter becomes "0", so these fields always hold a number
			// string.
			if((field.equals("month") || field.equals("year") || field.equals("counter")) && value.isEmpty()) {
				value = "0";
			}
			// Details of 200 characters or more are cut to the first 199, so a 250-character
			// detail is sent as 199 characters.
			if(field.equals("detail") && value.length()>=200){
				Log.i(TAG, "======================");
				Log.i(TAG, "length: "+value.length());
				Log.i(TAG, "detail: "+value);
				value = value.substring(0, 199);
				Log.i(TAG, "length: "+value.length());
				Log.i(TAG, "detail: "+value);
			}
			jsonObject.put(field, value);
		} catch (JSONException e) {
			captureException("Failed to put: "+field+"\n", e);
		}
	}
	
	private void putDate(String key, String field, JSONObject jsonObject, Cursor cursor) {
		// Dates that are empty or shorter than 10 characters keep this default. Longer ones are
		// rebuilt from the day, month and year that Functions extracts, so month 3 and day 7 give
		// year-03-07.
		String date = "0000-00-00";
		try {
			String date_record = database.getString(cursor, field);
			if(!date_record.isEmpty()){
				if(date_record.length()>=10) {
					int day = functions.getDayInteger(date_record);
					int month = functions.getMonthInteger(date_record);
					int year = functions.getYearInteger(date_record);
					date = year+"-"+functions.doubleDigit(month)+"-"+functions.doubleDigit(day);
				}
			}
			jsonObject.put(key, date);
		} catch (JSONException e) {
			captureException("Failed to put: "+field+"\n", e);
		}
	}
	
	private void putDouble(String key, String field, JSONObject jsonObject, Cursor cursor) {
		try {
			jsonObject.put(key, formatDouble(database.getDouble(cursor, field)));
		} catch (JSONException e) {
			captureException("Failed to put: "+field+"\n", e);
		}
	}
	
	private void putInteger(String field, JSONObject jsonObject, Cursor cursor) {
		try {
			jsonObject.put(field, database.getInteger(cursor, field));
		} catch (JSONException e) {
			captureException("Failed to put: "+field+"\n", e);
		}
	}
	
	private void putTime(JSONObject json, Cursor cursor) {
		// An empty time yields this default, and seconds are always written as 00.
		String time = "00:00:00";
		try {
			String time_record = database.getString(cursor, "time");
			if(!time_record.isEmpty()){
				// 24-hour time is expected as "HH:mm..."
				String time24 = functions.time12to24(time_record);
				// A converted value shorter than five characters, or with non-digits at these
				// positions, throws StringIndexOutOfBoundsException or NumberFormatException,
				// which the JSONException catch does not handle.
				int hour = Integer.parseInt(time24.substring(0, 2));
				int minute = Integer.parseInt(time24.substring(3, 5));
				time = functions.doubleDigit(hour)+":"+functions.doubleDigit(minute)+":00";
			}
			json.put("time_record", time);
		} catch (JSONException e) {
			captureException("Failed to put: time", e);
		}
	}
	
	/**
	 * Same escaping as the three-argument put, but writes under a key that differs from the column
	 * name, with no numeric default and no detail truncation.
	 */
	private void put(String key, String field, JSONObject jsonObject, Cursor cursor) {
		try {
			String value = database.getString(cursor, field);
			if(value.contains("'")) {
				value = value.replaceAll("'", "*");
			}
			jsonObject.put(key, value);
		} catch (JSONException e) {
			captureException("Failed to put: "+field+"\n", e);
		}
	}
	
	/**
	 * Takes the last two chars of idx as seconds. "00" becomes a random 01..59 (nextInt(59)+1),
	 * so ids that shared a minute become distinct. An idx under two chars throws.
	 */
	private String updateSeconds(String idx) {
		String part1 = idx.substring(0, idx.length()-2);
		String part2 = idx.substring(idx.length()-2);
		if(part2.equals("00")) {
			Random random = new Random();
			int secs = random.nextInt(59)+1;
			part2 = functions.doubleDigit(secs);    			
		}
		return part1+part2;
	}
	
	public JSONArray getJsonDatabase(String idBackup) {
		int idAccount = database.getLastId("table_accounts");
		int idCategory = database.getLastId("table_categories");
		// Seeds idExtra above the highest account and category ids so extras don't reuse them: if
		// getLastId returns 5 and 20, the seed is 26 and the first extra gets 27.
		idExtra = (idAccount+idCategory+1);
		// Both caches must be filled before any builder resolves names.
		createAccountList();
		createCategoryList();
		jsonDatabase.put(getJsonAccounts(idBackup));
		jsonDatabase.put(getJsonAutomatics(idBackup));
		jsonDatabase.put(getJsonBudgets(idBackup));
		jsonDatabase.put(getJsonCardviews(idBackup));
		jsonDatabase.put(getJsonCategories(idBackup));
		jsonDatabase.put(getJsonCurrencies(idBackup));
		jsonDatabase.put(getJsonMovements(idBackup));
		jsonDatabase.put(getJsonPreferences(idBackup));	
		// Extras go last because the automatics, budgets, categories and movements builders add to
		// listExtras while they run.
		jsonDatabase.put(getJsonExtras(idBackup));
		return jsonDatabase;
	}
	
}
