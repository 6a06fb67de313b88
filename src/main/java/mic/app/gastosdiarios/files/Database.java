/*
 * Wraps the app's single SQLite file in an SQLiteOpenHelper that defines nine tables, seeds
 * default rows, runs one-time column and table migrations, and offers query, sum and write helpers
 * over them. Table schemas are built from ModelField lists by createTable, and onCreate, onUpgrade
 * and onDowngrade all re-run those IF NOT EXISTS statements, so later column additions come from
 * verifyColumns and similar methods guarded by SharedPreferences flags. Writes go through save,
 * which inserts when the row id is 0 and otherwise updates by _id. Reads build raw SQL strings and
 * return Cursors the caller must close, while the typed getters turn failures into 0, false or an
 * empty string. The selected and include_total columns together with the account_selection
 * preference decide which movements are summed and whether amounts are converted by each account's
 * rate.
 */
package mic.app.gastosdiarios.files;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Build;
import android.util.Log;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

import mic.app.gastosdiarios.R;
import mic.app.gastosdiarios.activities.ActivityMain;
import mic.app.gastosdiarios.models.ModelAccounts;
import mic.app.gastosdiarios.models.ModelCategories;
import mic.app.gastosdiarios.models.ModelCategoryIcon;
import mic.app.gastosdiarios.models.ModelCurrency;
import mic.app.gastosdiarios.models.ModelField;
import mic.app.gastosdiarios.utils.Functions;
import mic.app.gastosdiarios.utils.IconFactory;

/**
 * Every instance opens the same file named "database"; the base class opens it lazily on the first
 * getReadableDatabase or getWritableDatabase call, which is when onCreate or onUpgrade runs.
 */
public class Database extends SQLiteOpenHelper {

	/**
	 * Column names shared by the table schemas, the ContentValues keys and the raw SQL strings
	 * below; changing one affects only tables created afterwards, since existing tables keep their
	 * columns.
	 */
	public static final String FIELD_ID = "_id";
	public static final String FIELD_NAME = "name";
	public static final String FIELD_ICON = "icon";
	public static final String FIELD_AMOUNT = "amount";

	// Accounts
	public static final String FIELD_BALANCE = "balance";
	public static final String FIELD_BUDGET = "budget";
	public static final String FIELD_BALANCE_INITIAL = "initial_balance";
	public static final String FIELD_EXPENSE = "expense";
	public static final String FIELD_INCOME = "income";
	public static final String FIELD_NEGATIVE_MAX = "negative_max";
	public static final String FIELD_POSITIVE_MAX = "positive_max";
	public static final String FIELD_SHOW = "show";
	public static final String FIELD_INCLUDE_TOTAL = "include_total";
	/**
	 * Filled from writeAccount's real_value flag as 1 or 0; getInitialBalance negates the initial
	 * balance of every account where it is not 1.
	 */
	public static final String FIELD_TYPE_VALUE = "value_type"; // Saldo | Crédito

	// Automatics
	public static final String FIELD_COUNTER = "counter";
    public static final String FIELD_DATE_INITIAL = "initial_date";
    public static final String FIELD_DATE_NEXT = "next_date";
    public static final String FIELD_DATE_FINAL = "final_date";

	// Categories
	public static final String FIELD_CATEGORY = "category";
	public static final String FIELD_SIGN = "sign";

	// Detail
	public static final String FIELD_DETAIL = "detail";
    public static final String FIELD_DATE = "date";
    public static final String FIELD_DATE_IDX = "date_idx";
    public static final String FIELD_CODE = "code";
    public static final String FIELD_PICTURE = "picture";
    public static final String FIELD_TRANSFER = "transfer";
	public static final String FIELD_TIME = "time";

	// Month
	public static final String FIELD_DAY = "day";
	public static final String FIELD_WEEK = "week";
	public static final String FIELD_FORTNIGHT = "fortnight";
	public static final String FIELD_MONTH = "month";
	public static final String FIELD_YEAR = "year";

	// Currencies
	public static final String FIELD_ISO_CODE = "iso_code";
	public static final String FIELD_SYMBOL = "symbol";
	public static final String FIELD_RATE = "rate";

	/**
	 * Stored as 1 or 0; account queries filter on selected='1' together with include_total='1',
	 * and the currency table uses it to mark the main currency.
	 */
	public static final String FIELD_SELECTED = "selected";
	public static final String FIELD_CONFIRMED = "confirmed";

	// Repeat Operation
	public static final String FIELD_REPEAT = "repeat";
	public static final String FIELD_PERIOD = "period";
	public static final String FIELD_EACH = "each";

	// Cardviews
	public static final String FIELD_ID_CARD = "id_card";

	// Preferences
	public static final String FIELD_KEY = "key";
	public static final String FIELD_VALUE = "value";

	public static final String FIELD_TITLE = "title";
	public static final String FIELD_ENABLED = "enabled";
	public static final String FIELD_ACCOUNT = "account";
	public static final String FIELD_NUMBER = "number";
	/**
	 * Used as the column list to fetch whole rows through getCursorWhere and getCursorOrder.
	 */
	public static final String ALL_FIELDS = "*";
	public static final String TABLE_ACCOUNTS = "table_accounts";
	public static final String TABLE_BUDGETS = "table_budgets";
	public static final String TABLE_CARDVIEWS = "table_cardviews";
	public static final String TABLE_CATEGORIES = "table_categories";
	public static final String TABLE_CURRENCIES = "table_currencies";
	public static final String TABLE_MOVEMENTS = "table_movements";
	public static final String TABLE_AUTOMATICS = "table_automatics";
	public static final String TABLE_PREFERENCES = "table_preferences";
	public static final String TABLE_RECORDS = "table_records";
	public static final String TYPE_TEXT = "TEXT";
	public static final String TYPE_INTEGER = "INTEGER";
	public static final String TYPE_REAL = "REAL";
	/**
	 * Period code written into table_budgets.period by createBudgets.
	 */
	private static final int BUDGET_BY_MONTH = 4;
	/**
	 * Card ids 0 through 8 kept in table_cardviews.id_card; createCardviews seeds one row per id,
	 * and isShownViewButtonsAdd looks for the three button ids 6, 7 and 8.
	 */
	private static final int CARD_BALANCE = 1;
	private static final int CARD_BALANCE_REMAINING = 2;
	private static final int CARD_BUTTONS_ADD_01 = 6;
	private static final int CARD_BUTTONS_ADD_02 = 7;
	private static final int CARD_BUTTONS_ADD_03 = 8;
	private static final int CARD_CHART_PIE = 5;
	private static final int CARD_FLOW_RECENT_DAYS = 0;
	private static final int CARD_LAST_TEN_RECORDS = 3;
	private static final int CARD_SUMMARY_BY_CATEGORY = 4;
	/**
	 * Period code used for the seeded automatic operations and home cards.
	 */
	private static final int MONTHLY = 3;
	private static final String TAG = "INFORMATION";
	/**
	 * Raising this value makes the helper call onUpgrade, which only re-runs onCreate, so a bump
	 * adds tables that are absent but never alters existing ones.
	 */
	private static final int DATABASE_VERSION = 37;
	/**
	 * Integer forms of booleans; getBoolean treats only the stored value 1 as true.
	 */
	private static final int FALSE = 0;
	private static final int TRUE = 1;
	// Selection
	private static final int SELECTION_MULTIPLE = 2;
	// Select
	private static final int SELECTION_ONE_ACCOUNT = 1;
	// Categories
	private static final int CATEGORY_DRINKS = 1;
	/**
	 * These constants index two different string arrays: SALARY, SALES and LOAN index
	 * categories_income, the rest index categories_expense, so equal values such as FOOD and LOAN
	 * (both 2) point at different entries.
	 */
	private static final int CATEGORY_FOOD = 2;
	private static final int CATEGORY_HOTEL = 6;
	private static final int CATEGORY_FUN = 3;
	private static final int CATEGORY_EDUCATION = 4;
	private static final int CATEGORY_FUEL = 5;
	private static final int CATEGORY_TRANSPORT = 15;
	private static final int CATEGORY_HIGHWAY = 0;
	private static final int CATEGORY_LOAN = 2;
	private static final int CATEGORY_MERCHANDISE = 8;
	private static final int CATEGORY_SALARY = 0;
	private static final int CATEGORY_SALES = 1;
	private static final int CATEGORY_OTHER = 9;
	private static final int CATEGORY_PERSONAL = 10;
	private static final int CATEGORY_TIPS = 11;
	private static final int CATEGORY_PETS = 7;
	private static final int CATEGORY_RESTAURANT = 12;
	private static final int CATEGORY_HEALTH = 14;
    private static final int CATEGORY_CLOTHING = 13;
    /**
     * Used for string and array resources, Toasts and the icon lookup fallback.
     */
    private final Context context;
    /**
     * Supplies date parsing and formatting, codes, date_idx values and the app's
     * SharedPreferences.
     */
    private final Functions functions;

	public Database(Context activityContext) {
		super(activityContext, "database", null, DATABASE_VERSION);
		context = activityContext;
		functions = new Functions(activityContext);
	}

    private void addColumn(SQLiteDatabase db, String tableName, String columnName, String dataType, String initialValue) {
        try {
            // A non-empty initialValue adds a DEFAULT clause so rows that already exist receive
            // that value in the new column.
            if (initialValue.isEmpty()) {
                db.execSQL("ALTER TABLE " + tableName + " ADD COLUMN " + columnName + " " + dataType);
            } else {
                db.execSQL("ALTER TABLE " + tableName + " ADD COLUMN " + columnName + " " + dataType + " TEXT DEFAULT '" + initialValue + "'");
            }
        } catch (IllegalStateException | SQLiteException e) {
            // Errors are only shown and logged, so a failed ALTER does not stop the caller, and
            // verifyColumns still clears its flag afterwards.
            logMessage(e.getMessage());
        }
    }

	/**
	 * Seeds two sample monthly operations on the cash account, both disabled and with sign "-":
	 * 300 in the expense category at CATEGORY_FUN and 200 in the one at CATEGORY_FOOD, starting
	 * today and next due on the same day one month later.
	 */
	private void createAutomatics() {

		String dateToday = functions.getDate();
		int day = functions.getDayInteger(dateToday);
		int month = functions.getMonthInteger(dateToday);
		int month_next = 1;
		int year = functions.getYearInteger(dateToday);

		// Rolls December over into January of the next year: day 15 of month 12 leaves month_next
		// at 1 and adds one to year, giving 15/01 of the following year, while day 15 of month 4
		// gives 15/05 of the same year.
		if (month < 12) {
			month_next = month + 1;
		} else {
			year = year + 1;
		}

		String date_next = functions.doubleDigit(day) + "/" + functions.doubleDigit(month_next) + "/" + year;

		// Common fields
		String cashAccount = context.getString(R.string.cash);
		String category = functions.getElementFromResource(CATEGORY_FUN, R.array.categories_expense);
		String title = context.getString(R.string.operations_title);
		String detail = context.getString(R.string.operations_automatic);
		// The day of the month is stored in the each column of both operations.
		int fixed_day = functions.getDayInteger(dateToday);

		writeAutomatic(0, title + " 1", MONTHLY, 0, fixed_day, false, cashAccount,
				category, 300.00, "-", detail, functions.createCode(),
				dateToday, date_next);

		category = functions.getElementFromResource(CATEGORY_FOOD, R.array.categories_expense);

		// Differs from the first operation only in title, category, amount and a repeat value of
		// 12 instead of 0.
		writeAutomatic(0, title + " 2", MONTHLY, 12, fixed_day, false, cashAccount,
				category, 200.00, "-", detail, functions.createCode(),
				dateToday, date_next);

	}


	/**
	 * Declares the accounts columns; _id is prepended by createTable, and the number string passed
	 * to writeAccount is kept in the detail column.
	 */
	private void createTableAccounts(SQLiteDatabase db) {
		List<ModelField> fields = new ArrayList<>();
		fields.add(new ModelField(FIELD_ACCOUNT, TYPE_TEXT));
		fields.add(new ModelField(FIELD_DETAIL, TYPE_TEXT));
		fields.add(new ModelField(FIELD_BALANCE_INITIAL, TYPE_REAL));
		fields.add(new ModelField(FIELD_SIGN, TYPE_TEXT));
		fields.add(new ModelField(FIELD_ICON, TYPE_TEXT));
		fields.add(new ModelField(FIELD_INCOME, TYPE_REAL));
		fields.add(new ModelField(FIELD_EXPENSE, TYPE_REAL));
		fields.add(new ModelField(FIELD_BALANCE, TYPE_REAL));
		fields.add(new ModelField(FIELD_MONTH, TYPE_TEXT));
		fields.add(new ModelField(FIELD_YEAR, TYPE_TEXT));
		fields.add(new ModelField(FIELD_NEGATIVE_MAX, TYPE_TEXT));
		fields.add(new ModelField(FIELD_POSITIVE_MAX, TYPE_TEXT));
		fields.add(new ModelField(FIELD_ISO_CODE, TYPE_TEXT));
		fields.add(new ModelField(FIELD_RATE, TYPE_REAL));
		fields.add(new ModelField(FIELD_INCLUDE_TOTAL, TYPE_INTEGER));
		fields.add(new ModelField(FIELD_TYPE_VALUE, TYPE_INTEGER));
		fields.add(new ModelField(FIELD_SELECTED, TYPE_INTEGER));
		createTable(db, TABLE_ACCOUNTS, fields);
	}

	/**
	 * amount holds the spent total written by setTotalSpent and budget holds the limit.
	 */
	private void createTableBudgets(SQLiteDatabase db) {
		List<ModelField> fields = new ArrayList<>();
		fields.add(new ModelField(FIELD_ACCOUNT, TYPE_TEXT));
		fields.add(new ModelField(FIELD_CATEGORY, TYPE_TEXT));
		fields.add(new ModelField(FIELD_PERIOD, TYPE_INTEGER));
		fields.add(new ModelField(FIELD_AMOUNT, TYPE_REAL));
		fields.add(new ModelField(FIELD_BUDGET, TYPE_REAL));
		fields.add(new ModelField(FIELD_DATE_INITIAL, TYPE_TEXT));
		fields.add(new ModelField(FIELD_DATE_FINAL, TYPE_TEXT));
		fields.add(new ModelField(FIELD_SHOW, TYPE_TEXT));
		fields.add(new ModelField(FIELD_NUMBER, TYPE_INTEGER));
		fields.add(new ModelField(FIELD_SELECTED, TYPE_INTEGER));
		createTable(db, TABLE_BUDGETS, fields);
	}

	/**
	 * period and show are declared TEXT, so the numbers and booleans written into them take text
	 * affinity and are compared as strings such as show='1'.
	 */
	private void createTableCardviews(SQLiteDatabase db) {
		List<ModelField> fields = new ArrayList<>();
		fields.add(new ModelField(FIELD_ID_CARD, TYPE_INTEGER));
		fields.add(new ModelField(FIELD_NAME, TYPE_TEXT));
		fields.add(new ModelField(FIELD_PERIOD, TYPE_TEXT));
		fields.add(new ModelField(FIELD_SIGN, TYPE_TEXT));
		fields.add(new ModelField(FIELD_SHOW, TYPE_TEXT));
		fields.add(new ModelField(FIELD_NUMBER, TYPE_INTEGER));
		createTable(db, TABLE_CARDVIEWS, fields);
	}

	/**
	 * Categories are stored per account and sign, so one name can occur in several rows; the list
	 * readers keep one entry per name.
	 */
	private void createTableCategories(SQLiteDatabase db) {
		List<ModelField> fields = new ArrayList<>();
		fields.add(new ModelField(FIELD_ACCOUNT, TYPE_TEXT));
		fields.add(new ModelField(FIELD_CATEGORY, TYPE_TEXT));
		fields.add(new ModelField(FIELD_SIGN, TYPE_TEXT));
		fields.add(new ModelField(FIELD_ICON, TYPE_TEXT));
		fields.add(new ModelField(FIELD_NUMBER, TYPE_INTEGER));
		fields.add(new ModelField(FIELD_SELECTED, TYPE_INTEGER));
		createTable(db, TABLE_CATEGORIES, fields);
	}

	/**
	 * The selected column marks the main currency read by getISOCode and getSymbol.
	 */
	private void createTableCurrencies(SQLiteDatabase db) {
		List<ModelField> fields = new ArrayList<>();
		fields.add(new ModelField(FIELD_ISO_CODE, TYPE_TEXT));
		fields.add(new ModelField(FIELD_SYMBOL, TYPE_TEXT));
		fields.add(new ModelField(FIELD_ICON, TYPE_TEXT));
		fields.add(new ModelField(FIELD_SELECTED, TYPE_INTEGER));
		createTable(db, TABLE_CURRENCIES, fields);
	}

	/**
	 * day, week, fortnight, month and year are copies derived from date at write time so queries
	 * can filter by period; date_idx also links the rows that updateTransfer edits together.
	 */
	private void createTableMovements(SQLiteDatabase db) {
		List<ModelField> fields = new ArrayList<>();
		fields.add(new ModelField(FIELD_ACCOUNT, TYPE_TEXT));
		fields.add(new ModelField(FIELD_CATEGORY, TYPE_TEXT));
		fields.add(new ModelField(FIELD_AMOUNT, TYPE_REAL));
		fields.add(new ModelField(FIELD_SIGN, TYPE_TEXT));
		fields.add(new ModelField(FIELD_DETAIL, TYPE_TEXT));
		fields.add(new ModelField(FIELD_DATE, TYPE_TEXT));
		fields.add(new ModelField(FIELD_TIME, TYPE_TEXT));
		fields.add(new ModelField(FIELD_CONFIRMED, TYPE_INTEGER));
		fields.add(new ModelField(FIELD_TRANSFER, TYPE_INTEGER));
		fields.add(new ModelField(FIELD_DATE_IDX, TYPE_TEXT));
		fields.add(new ModelField(FIELD_DAY, TYPE_TEXT));
		fields.add(new ModelField(FIELD_WEEK, TYPE_TEXT));
		fields.add(new ModelField(FIELD_FORTNIGHT, TYPE_TEXT));
		fields.add(new ModelField(FIELD_MONTH, TYPE_TEXT));
		fields.add(new ModelField(FIELD_YEAR, TYPE_TEXT));
		fields.add(new ModelField(FIELD_CODE, TYPE_TEXT));
		fields.add(new ModelField(FIELD_PICTURE, TYPE_TEXT));
		fields.add(new ModelField(FIELD_ISO_CODE, TYPE_TEXT));
		fields.add(new ModelField(FIELD_SELECTED, TYPE_INTEGER));
		createTable(db, TABLE_MOVEMENTS, fields);
	}

	/**
	 * Same layout as movements without the period, transfer and currency columns, plus a title.
	 */
	private void createTableRecords(SQLiteDatabase db) {
		List<ModelField> fields = new ArrayList<>();
		fields.add(new ModelField(FIELD_TITLE, TYPE_TEXT));
		fields.add(new ModelField(FIELD_ACCOUNT, TYPE_TEXT));
		fields.add(new ModelField(FIELD_CATEGORY, TYPE_TEXT));
		fields.add(new ModelField(FIELD_AMOUNT, TYPE_REAL));
		fields.add(new ModelField(FIELD_SIGN, TYPE_TEXT));
		fields.add(new ModelField(FIELD_DETAIL, TYPE_TEXT));
		fields.add(new ModelField(FIELD_DATE, TYPE_TEXT));
		fields.add(new ModelField(FIELD_DATE_IDX, TYPE_TEXT));
		fields.add(new ModelField(FIELD_CODE, TYPE_TEXT));
		fields.add(new ModelField(FIELD_SELECTED, TYPE_INTEGER));
		createTable(db, TABLE_RECORDS, fields);
	}

	/**
	 * Turns the field list into a column list; for key TEXT and value TEXT on table_preferences it
	 * runs CREATE TABLE IF NOT EXISTS table_preferences (_id INTEGER PRIMARY KEY AUTOINCREMENT,
	 * key TEXT, value TEXT), cutting the trailing ", " left by the loop.
	 */
	private void createTable(SQLiteDatabase db, String table_name, List<ModelField> fields) {
		StringBuilder sqlCreate = new StringBuilder();
		for (ModelField field : fields) {
			sqlCreate.append(field.getName()).append(" ").append(field.getType()).append(", ");
		}
		try {
			int trim = sqlCreate.length();
			// An empty field list produces no statement, so no table is created.
			if (trim > 0) {
				// IF NOT EXISTS makes the repeated calls from onCreate, onUpgrade and the public
				// wrappers harmless; AUTOINCREMENT also makes SQLite keep the per-table counter
				// that getLastId reads from SQLITE_SEQUENCE.
				String sql = "CREATE TABLE IF NOT EXISTS " + table_name + " (" + FIELD_ID +
						" INTEGER PRIMARY KEY AUTOINCREMENT, " + sqlCreate.substring(0, trim - 2) + ")";
				db.execSQL(sql);
				Log.i(TAG, sql);
			}
		} catch (IllegalStateException | SQLiteException e) {
			logMessage(e.getMessage());
		}
	}

	/**
	 * Null or empty icon names map to the "empty_image" entry. The shared IconFactory held by
	 * ActivityMain answers when present; when that static is null the call throws
	 * NullPointerException and a new IconFactory built from this context answers instead.
	 */
	private int getAccountResource(String fileIconName) {
		if (fileIconName == null || fileIconName.isEmpty()) {
			fileIconName = "empty_image";
		}
		try {
			// This method could throw NullPointerException
			return ActivityMain.iconFactory.getAccountResource(fileIconName);
		} catch (NullPointerException e) {
			return new IconFactory(context).getAccountResource(fileIconName);
		}
	}

	/**
	 * Same fallback as getAccountResource, for category icons.
	 */
	private int getCategoryResource(String fileIconName) {
		if (fileIconName == null || fileIconName.isEmpty()) {
			fileIconName = "empty_image";
		}
		try {
			// This method could throw NullPointerException
			return ActivityMain.iconFactory.getCategoryResource(fileIconName);
		} catch (NullPointerException e) {
			return new IconFactory(context).getCategoryResource(fileIconName);
		}
	}

    /**
     * Reads the column names from a SELECT * cursor without stepping through rows; any failure,
     * such as a table that is not there, returns true, which makes verifyColumns try addColumn.
     */
    private boolean isColumnNotExist(SQLiteDatabase db, String tableName, String columnName) {
        try {
            Cursor cursor = db.rawQuery("SELECT * FROM " + tableName, null);
            int index = cursor.getColumnIndex(columnName);
            cursor.close();
            return index == -1;
        } catch (Exception e) {
            return true;
        }
    }

	/**
	 * The Toast comes first; if making or showing it throws a RuntimeException, such as on a
	 * thread without a Looper, the error text is not logged and only a fixed marker line is
	 * written.
	 */
	private void logMessage(String message) {
		try {
			Toast.makeText(context, message, Toast.LENGTH_LONG).show();
			Log.e(TAG, message);
		} catch (RuntimeException e) {
			Log.i(TAG, "RuntimeException");
		}
	}

    /**
     * Linear scan by category name returning the first matching index or -1; getListRowCategories
     * uses it to keep one row per name.
     */
    private int search(String myCategory, List<ModelCategories> categories) {
        for (int n = 0; n < categories.size(); n++) {
			if (categories.get(n).getCategory().equals(myCategory)) {
                return n;
            }
        }
        return -1;
    }

	/**
	 * Runs only when the preferences table has more than two rows. It drops the table, writes back
	 * the two keys budget_reduce_period=true and week_is_updated=false, then runs VACUUM to shrink
	 * the file. getCursor returns null on a query error, which counts as no rows.
	 */
	public void cleanTablePreferences() {
		Cursor cursor = getCursor("SELECT * FROM " + TABLE_PREFERENCES);
		int rows = cursor == null ? 0 : cursor.getCount();
		if (cursor != null) cursor.close();
		if (rows > 2) {
			// writePreference below obtains the writable database on its own; the helper hands
			// back the same open database, so the inserts land in the table just recreated.
			SQLiteDatabase db = getWritableDatabase();
			try {
				db.execSQL("DROP TABLE IF EXISTS '" + TABLE_PREFERENCES + "'");
				// The table is made again before the two keys go back in; without it they were
				// lost and the table stayed missing (the server backup then failed on it).
				createTablePreferences(db);
				writePreference(0, "budget_reduce_period", "true");
				writePreference(0, "week_is_updated", "false");
				// VACUUM cannot run inside a transaction, and none is open at this point.
				db.execSQL("VACUUM");
			} catch (IllegalStateException | SQLiteException e) {
				logMessage(e.getMessage());
			}
		}
	}

	/**
	 * getReadableDatabase opens the database if needed before it is closed; the next getter call
	 * here reopens it through the helper.
	 */
	public void closeDatabase() {
		SQLiteDatabase db = getReadableDatabase();
		if (db != null) {
			db.close();
		}
	}

	/**
	 * Always writes a cash account that is included in totals and selected, and with sampleData
	 * also a credit card and a savings account. Accounts take the ISO code of the currency
	 * currently marked selected, so createCurrencies and setISOCode need to have run first, as
	 * reset does; with none selected the code is an empty string.
	 */
	public void createAccounts(boolean sampleData) {
		String sign = "+";
		String isoCode;
		// The sign flips to "-" only for the sample credit card; cash and savings are always
		// written with "+".
		if (sampleData) {
			// Set some sample values
			sign = "-";
		}
		isoCode = getISOCode();
		String detail = context.getString(R.string.account_detail_01);

		// Positional values: initial balance 0, sign +, rate 1, icon cash, income, expense and
		// balance 0, negative_max 0, positive_max 5000, then real_value, included_total and
		// selected all true.
		writeAccount(0, context.getString(R.string.cash), detail, 0.0, "+", isoCode, 1.00,
				"cash", 0.0, 0.0, 0.0, 0.0, 5000, true, true, true);

		if (sampleData) {
			// Add sample credit card
			String number = "1234-5678-9876-5432";
			// real_value false stores value_type 0, so getInitialBalance counts this card's
			// initial balance as negative; it is also left unselected and uses negative_max 20000
			// with positive_max 0.
			writeAccount(0, context.getString(R.string.account_name_01), number, 0.0, sign,
					isoCode, 1.00, "credicard_blue", 0.0, 0.0, 0.0, 20000, 0, false, true, false);
			// Add sample savings account
			writeAccount(0, context.getString(R.string.account_name_02), context.getString(R.string.account_detail_02),
					0.0, "+", isoCode, 1.00, "piggy_bank", 0.0, 0.0, 0.0, 0.0, 200000, true, true, false);
		}

		// The cash row is already stored as selected, so this update restates that by name; any
		// other row with the same name would be selected too.
		selectAccount(context.getString(R.string.cash));
	}

	/**
	 * Adds three monthly budgets for all accounts on the expense categories at CATEGORY_FOOD,
	 * CATEGORY_FUEL and CATEGORY_HEALTH, with limits 1900, 2500 and 1000, nothing spent, no dates
	 * and not shown.
	 */
	public void createBudgets() {
		// The expense array needs at least 15 entries, since CATEGORY_HEALTH reads index 14.
		String[] categories = context.getResources().getStringArray(R.array.categories_expense);
		String account = context.getString(R.string.account_all);

		writeBudget(0, account, categories[CATEGORY_FOOD], BUDGET_BY_MONTH,
				0.00, 1900.00, "", "", false);

		writeBudget(0, account, categories[CATEGORY_FUEL], BUDGET_BY_MONTH,
				0.00, 2500.00, "", "", false);

		writeBudget(0, account, categories[CATEGORY_HEALTH], BUDGET_BY_MONTH,
				0.00, 1000.00, "", "", false);

	}

	/**
	 * Seeds the nine home cards with number giving their order 0 through 8; only
	 * CARD_BUTTONS_ADD_02, CARD_BALANCE_REMAINING, CARD_SUMMARY_BY_CATEGORY and
	 * CARD_LAST_TEN_RECORDS start shown, and all use MONTHLY with sign "-".
	 */
	public void createCardviews() {
		writeCardview(0, CARD_FLOW_RECENT_DAYS, MONTHLY, "-", false, 0);
		writeCardview(0, CARD_BALANCE, MONTHLY, "-", false, 1);
		writeCardview(0, CARD_BUTTONS_ADD_01, MONTHLY, "-", false, 2);
		writeCardview(0, CARD_BUTTONS_ADD_02, MONTHLY, "-", true, 3);
		writeCardview(0, CARD_BUTTONS_ADD_03, MONTHLY, "-", false, 4);
		writeCardview(0, CARD_BALANCE_REMAINING, MONTHLY, "-", true, 5);
		writeCardview(0, CARD_SUMMARY_BY_CATEGORY, MONTHLY, "-", true, 6);
		writeCardview(0, CARD_LAST_TEN_RECORDS, MONTHLY, "-", true, 7);
		writeCardview(0, CARD_CHART_PIE, MONTHLY, "-", false, 8);
	}

	/**
	 * Writes the 16 expense and 3 income defaults for one account, unselected; calling it again
	 * for the same account inserts a second copy of each, since writeCategory checks nothing.
	 */
	public void createCategories(String account) {
		List<ModelCategoryIcon> categories = getListCategories("-");
		for (ModelCategoryIcon element : categories) {
			writeCategory(0, account, element.getCategory(), element.getIcon(), "-", false);
		}
		categories = getListCategories("+");
		for (ModelCategoryIcon element : categories) {
			writeCategory(0, account, element.getCategory(), element.getIcon(), "+", false);
		}
	}

	/**
	 * Inserts 73 currency rows, each with ISO code, display symbol and flag icon name, all
	 * unselected; the caller then marks one with setISOCode. Running it twice inserts every code
	 * again.
	 */
	public void createCurrencies() {
		writeCurrency(0, "AED", "د.إ", "flag_aed");
		writeCurrency(0, "AKZ", "Kz", "flag_akz");
		writeCurrency(0, "AFS", "Af", "flag_afs");
		writeCurrency(0, "ARS", "$", "flag_ars");
		writeCurrency(0, "AUD", "$", "flag_aud");
		writeCurrency(0, "AZN", "ман.", "flag_azn");
		writeCurrency(0, "BAM", "KM", "flag_bam");
		writeCurrency(0, "BDT", "৳", "flag_bdt");
		writeCurrency(0, "BGN", "лв.", "flag_bgn");
		writeCurrency(0, "BHD", "\t.د.ب", "flag_bhd");
		writeCurrency(0, "BOB", "Bs.", "flag_bob");
		writeCurrency(0, "BTC", "Ƀ", "flag_btc");
		writeCurrency(0, "BRL", "R$", "flag_brl");
		writeCurrency(0, "CAD", "C$", "flag_cad");
		writeCurrency(0, "CHF", "Fr.", "flag_chf");
		writeCurrency(0, "CLP", "$", "flag_clp");
		writeCurrency(0, "CNY", "¥", "flag_cny");
		writeCurrency(0, "COP", "$", "flag_cop");
		writeCurrency(0, "CRC", "₡", "flag_crc");
		writeCurrency(0, "CZK", "Kč", "flag_czk");
		writeCurrency(0, "DKK", "kr", "flag_dkk");
		writeCurrency(0, "DOP", "RD$", "flag_dop");
		writeCurrency(0, "EGP", "ج.م", "flag_egp");
		writeCurrency(0, "EUR", "€", "flag_eur");
		writeCurrency(0, "GBP", "£", "flag_gbp");
		writeCurrency(0, "GTQ", "Q", "flag_gtq");
		writeCurrency(0, "HKD", "$", "flag_hkd");
		writeCurrency(0, "HNL", "L", "flag_hnl");
		writeCurrency(0, "HRK", "kn", "flag_hrk");
		writeCurrency(0, "HUF", "Ft", "flag_huf");
		writeCurrency(0, "IDR", "Rp", "flag_idr");
		writeCurrency(0, "ILS", "₪", "flag_ils");
		writeCurrency(0, "INR", "₹", "flag_inr");
		writeCurrency(0, "JPY", "¥", "flag_jpy");
		writeCurrency(0, "KES", "KSh", "flag_kes");
		writeCurrency(0, "KRW", "₩", "flag_krw");
		writeCurrency(0, "KWD", "\tد.ك", "flag_kwd");
		writeCurrency(0, "KZT", "T", "flag_kzt");
		writeCurrency(0, "MAD", "درهم", "flag_mad");
		writeCurrency(0, "LBP", "ل.ل.", "flag_lbp");
		writeCurrency(0, "LKR", "Rs", "flag_lkr");
		writeCurrency(0, "MXN", "$", "flag_mxn");
		writeCurrency(0, "MYR", "RM", "flag_myr");
		writeCurrency(0, "NGN", "₦", "flag_ngn");
		writeCurrency(0, "NIO", "C$", "flag_nio");
		writeCurrency(0, "NOK", "kr", "flag_nok");
		writeCurrency(0, "NZD", "$", "flag_nzd");
		writeCurrency(0, "OMR", "ر.ع.", "flag_omr");
		writeCurrency(0, "PAB", "$", "flag_pab");
		writeCurrency(0, "PEN", "S/.", "flag_pen");
		writeCurrency(0, "PHP", "₱", "flag_php");
		writeCurrency(0, "PKR", "Rs", "flag_pkr");
		writeCurrency(0, "PLN", "zł", "flag_pln");
		writeCurrency(0, "PYG", "Gs.", "flag_pyg");
		writeCurrency(0, "RON", "lei", "flag_ron");
		writeCurrency(0, "RUB", "₽", "flag_rub");
		writeCurrency(0, "RWF", "R₣", "flag_rwf");
		writeCurrency(0, "SAR", "ر.س", "flag_sar");
		writeCurrency(0, "SEK", "kr", "flag_sek");
		writeCurrency(0, "SGD", "$", "flag_sgd");
		writeCurrency(0, "SVC", "₡", "flag_svc");
		writeCurrency(0, "THB", "฿", "flag_thb");
		writeCurrency(0, "TND", "د.ت", "flag_tnd");
		writeCurrency(0, "TRY", "₺", "flag_try");
		writeCurrency(0, "TWD", "$", "flag_twd");
		writeCurrency(0, "TZS", "Tsh", "flag_tzs");
		writeCurrency(0, "UAH", "₴", "flag_uah");
		writeCurrency(0, "USD", "$", "flag_usd");
		writeCurrency(0, "UYU", "$U", "flag_uyu");
		writeCurrency(0, "VEF", "Bs.", "flag_vef");
		writeCurrency(0, "VND", "₫", "flag_vnd");
		writeCurrency(0, "XOF", "CFA", "flag_xof");
		writeCurrency(0, "ZAR", "R", "flag_zar");
	}

	/**
	 * counter and enabled are later changed by operationActivate, operationDeactivate and
	 * updateOperation; verifyColumns also adds counter to older tables.
	 */
	public void createTableAutomatics(SQLiteDatabase db) {
		List<ModelField> fields = new ArrayList<>();
		fields.add(new ModelField(FIELD_ACCOUNT, TYPE_TEXT));
		fields.add(new ModelField(FIELD_TITLE, TYPE_TEXT));
		fields.add(new ModelField(FIELD_PERIOD, TYPE_INTEGER));
		fields.add(new ModelField(FIELD_EACH, TYPE_INTEGER));
		fields.add(new ModelField(FIELD_REPEAT, TYPE_INTEGER));
		fields.add(new ModelField(FIELD_COUNTER, TYPE_INTEGER));
		fields.add(new ModelField(FIELD_DATE_INITIAL, TYPE_TEXT));
		fields.add(new ModelField(FIELD_DATE_NEXT, TYPE_TEXT));
		fields.add(new ModelField(FIELD_CODE, TYPE_TEXT));
		fields.add(new ModelField(FIELD_CATEGORY, TYPE_TEXT));
		fields.add(new ModelField(FIELD_AMOUNT, TYPE_REAL));
		fields.add(new ModelField(FIELD_SIGN, TYPE_TEXT));
		fields.add(new ModelField(FIELD_DETAIL, TYPE_TEXT));
		fields.add(new ModelField(FIELD_ENABLED, TYPE_INTEGER));
		fields.add(new ModelField(FIELD_SELECTED, TYPE_INTEGER));
		createTable(db, TABLE_AUTOMATICS, fields);
	}

	/**
	 * Public form that builds the key/value preferences table on the writable database when it is
	 * not there yet.
	 */
	public void createTablePreferences() {
		createTablePreferences(getWritableDatabase());
	}

	/**
	 * key_value is a raw WHERE clause without arguments; null deletes every row, as
	 * SQLiteDatabase.delete does.
	 */
	public void delete(String table_name, String key_value) {
		try {
			getWritableDatabase().delete(table_name, key_value, null);
		} catch (SQLiteException e) {
			logMessage(e.getMessage());
		}
	}

	/**
	 * The name is quoted as a literal; IF EXISTS turns an absent table into a no-op.
	 */
	public void deleteTable(String table_name) {
		try {
			getWritableDatabase().execSQL("DROP TABLE IF EXISTS '" + table_name + "'");
		} catch (SQLiteException e) {
			logMessage(e.getMessage());
		}
	}

	/**
	 * sqlEscapeString quotes the name, so names containing apostrophes still match; any row with
	 * that exact name counts.
	 */
	public boolean existAccount(String account) {
		String myAccount = "account=" + DatabaseUtils.sqlEscapeString(account);
		Cursor cursor = getCursorWhere(TABLE_ACCOUNTS, FIELD_ACCOUNT, myAccount, FIELD_ACCOUNT);
		boolean exist = cursor.moveToFirst();
		cursor.close();
		return exist;
	}

	/**
	 * Leaving out the row's own _id lets an account being edited keep its name while still
	 * detecting another row that uses it.
	 */
	public boolean existAccount(String account, int row_id) {
		String myAccount = "account=" + DatabaseUtils.sqlEscapeString(account) + " AND _id!='" + row_id + "'";
		Cursor cursor = getCursorWhere(TABLE_ACCOUNTS, FIELD_ACCOUNT, myAccount, FIELD_ACCOUNT);
		boolean exist = cursor.moveToFirst();
		cursor.close();
		return exist;
	}

	/**
	 * Matches the same category name under one account and sign; the empty sort field skips ORDER
	 * BY.
	 */
	public boolean existCategory(String category, String account, String sign) {
		String myCategory = "account=" + DatabaseUtils.sqlEscapeString(account) + " AND category=" + DatabaseUtils.sqlEscapeString(category) +
				" AND sign=" + DatabaseUtils.sqlEscapeString(sign);
		Cursor cursor = getCursorWhere(TABLE_CATEGORIES, FIELD_CATEGORY, myCategory, "");
		boolean exist = cursor.moveToFirst();
		cursor.close();
		return exist;
	}

	/**
	 * Same check as above but ignores the row being edited, so renaming a category to its current
	 * name is not reported as taken.
	 */
	public boolean existCategory(String category, String account, String sign, int row_id) {
		String myCategory = "account=" + DatabaseUtils.sqlEscapeString(account) + " AND category=" + DatabaseUtils.sqlEscapeString(category) +
				" AND sign=" + DatabaseUtils.sqlEscapeString(sign) + " AND _id!='" + row_id + "'";
		Cursor cursor = getCursorWhere(TABLE_CATEGORIES, FIELD_CATEGORY, myCategory, "");
		boolean exist = cursor.moveToFirst();
		cursor.close();
		return exist;
	}

	/**
	 * True when any currency row already uses this ISO code.
	 */
	public boolean existISOCode(String iso_code) {
		String myISOCode = "iso_code=" + DatabaseUtils.sqlEscapeString(iso_code);
		Cursor cursor = getCursorWhere(TABLE_CURRENCIES, FIELD_ISO_CODE, myISOCode, FIELD_ISO_CODE);
		boolean exist = cursor.moveToFirst();
		cursor.close();
		return exist;
	}

	/**
	 * Ignores the row being edited, as the other row_id overloads do.
	 */
	public boolean existISOCode(String iso_code, int row_id) {
		String myISOCode = "iso_code=" + DatabaseUtils.sqlEscapeString(iso_code) + " AND _id!='" + row_id + "'";
		Cursor cursor = getCursorWhere(TABLE_CURRENCIES, FIELD_ISO_CODE, myISOCode, FIELD_ISO_CODE);
		boolean exist = cursor.moveToFirst();
		cursor.close();
		return exist;
	}

	/**
	 * Used by getUniqueDateIdx to test whether a generated date_idx is already taken by a
	 * movement; the value is placed between quotes as given.
	 */
	public boolean foundDateIdx(String date_idx) {
		String field_date_idx = "date_idx='" + date_idx + "'";
		Cursor cursor = getCursorWhere(TABLE_MOVEMENTS, FIELD_DATE_IDX, field_date_idx, FIELD_DATE_IDX);
		boolean found = cursor.moveToFirst();
		cursor.close();
		return found;
	}

	/**
	 * The localized "all" label gets the cards icon without a query; an unknown account falls back
	 * to the first cash icon, and a known one with an empty icon name goes through the empty_image
	 * lookup.
	 */
	public int getAccountIcon(String account) {
		if (account.equals(context.getString(R.string.all))) {
			return R.drawable.acc_cards;
		}
		String where = "account=" + DatabaseUtils.sqlEscapeString(account);
		Cursor cursor = getCursorWhere(TABLE_ACCOUNTS, ALL_FIELDS, where, "");
		if (cursor.moveToFirst()) {
			String fileIconName = getString(cursor, FIELD_ICON);
			cursor.close();
			return getAccountResource(fileIconName);
		}
		cursor.close();
		return R.drawable.acc_cash_01;
	}

	/**
	 * Only the stored value 1 gives true; 0, any other number and a null cursor give false, and
	 * read errors are shown and logged, then read as false.
	 */
	public boolean getBoolean(Cursor cursor, String fieldName) {
		boolean value = false;
		if (cursor != null) {
			try {
				int num = cursor.getInt(cursor.getColumnIndex(fieldName));
				if (num == TRUE) {
					value = true;
				}
			} catch (IllegalStateException | SQLiteException e) {
				logMessage(fieldName + ": " + e.getMessage());
			}
		}
		return value;
	}

	/**
	 * With the "all" label no account filter is added, so categories of every account are read;
	 * indexOf drops names already seen, keeping one of each in name order. For account Cash and
	 * sign "-" the clause is account='Cash' AND sign='-'.
	 */
	public ArrayList<String> getCategories(String account, String selected_sign) {
		ArrayList<String> categories = new ArrayList<>();
		String where = "";
		if (!account.equals(context.getString(R.string.all))) {
			where += "account=" + DatabaseUtils.sqlEscapeString(account) + " AND";
		}
		where += " sign=" + DatabaseUtils.sqlEscapeString(selected_sign);
		Cursor cursor = getCursorWhere(TABLE_CATEGORIES, FIELD_CATEGORY, where, FIELD_CATEGORY);
		if (cursor.moveToFirst()) {
			do {
				String category = cursor.getString(0);
				int n = categories.indexOf(category);
				if (n == -1) {
					categories.add(category);
				}
			} while (cursor.moveToNext());
		}
		cursor.close();
		return categories;
	}

	/**
	 * Transfers always get the transfer icon. The account filter is left out for both "all"
	 * labels; otherwise category Food, sign - and account Cash give category='Food' AND sign='-'
	 * AND account='Cash'. The first matching row's icon is used, and no match gives cat_zzz.
	 */
	public int getCategoryIcon(String category, String sign, String account, boolean transfer) {
		if (transfer) {
			return R.drawable.cat_transfer;
		}
		String where = "";
		if (!account.equals(context.getString(R.string.all)) &&
				!account.equals(context.getString(R.string.account_all))) {
			where += "AND account=" + DatabaseUtils.sqlEscapeString(account);
		}
		where = "category=" + DatabaseUtils.sqlEscapeString(category) + " AND sign=" + DatabaseUtils.sqlEscapeString(sign) + " " + where;
		Cursor cursor = getCursorWhere(TABLE_CATEGORIES, ALL_FIELDS, where, FIELD_CATEGORY);
		int icon;
		if (cursor.moveToFirst()) {
			String fileIconName = getString(cursor, FIELD_ICON);
			icon = getCategoryResource(fileIconName);
		} else {
			icon = R.drawable.cat_zzz;
		}
		cursor.close();
		return icon;
	}

	/**
	 * returned equal to "rows" gives the row count, any other text the column count of SELECT *; a
	 * table that is not there makes rawQuery throw to the caller.
	 */
	public int getCount(String table_name, String returned) {
		SQLiteDatabase db = getReadableDatabase();
		Cursor cursor = db.rawQuery("SELECT * FROM " + table_name, null);
		int result;
		if (returned.equals("rows")) {
			result = cursor.getCount();
		} else {
			result = cursor.getColumnCount();
		}
		cursor.close();
		return result;
	}

	/**
	 * Returns null when the query fails, so every caller has to check before use and close the
	 * cursor it gets.
	 */
	public Cursor getCursor(String query) {
		SQLiteDatabase db = getReadableDatabase();
		Cursor cursor = null;
		try {
			cursor = db.rawQuery(query, null);
		} catch (IllegalStateException | SQLiteException e) {
			logMessage(e.getMessage());
		}
		return cursor;
	}

	/**
	 * The first SELECT * runs outside the try, so an absent table throws to the caller. If the
	 * ordered query then fails, that full unsorted cursor is returned instead; otherwise it is
	 * closed and the requested cursor returned.
	 */
	public Cursor getCursorOrder(String table_name, String table_fields, String sort_field) {
		SQLiteDatabase db = getReadableDatabase();
		// Tests the existence of the table
		Cursor full = db.rawQuery("SELECT * FROM " + table_name, null);
		Cursor cursor = full;
		try {
			if (sort_field.isEmpty()) {
				cursor = db.rawQuery("SELECT " + table_fields + " FROM " + table_name, null);
				Log.i(TAG, "SELECT " + table_fields + " FROM " + table_name);
			} else {
				cursor = db.rawQuery("SELECT " + table_fields + " FROM " + table_name + " ORDER BY " + sort_field, null);
				Log.i(TAG, "SELECT " + table_fields + " FROM " + table_name + " ORDER BY " + sort_field);
			}
		} catch (IllegalStateException | SQLiteException e) {
			logMessage(e.getMessage());
		}
		// Closing only when replaced keeps the returned cursor open for the caller.
		if (cursor != full) full.close();
		return cursor;
	}

	/**
	 * Same fallback as getCursorOrder: when the filtered query throws, every row of the table
	 * comes back unfiltered, so a bad WHERE clause yields all rows rather than none. Empty
	 * table_fields_where or sort_field leave out WHERE or ORDER BY.
	 */
	public Cursor getCursorWhere(String table_name, String table_fields, String table_fields_where, String sort_field) {
		SQLiteDatabase db = getReadableDatabase();
		Cursor full = db.rawQuery("SELECT * FROM " + table_name, null);
		Cursor cursor = full;
		try {
			String where = "";
			if (!table_fields_where.isEmpty()) {
				where = " WHERE " + table_fields_where;
			}
			if (sort_field.isEmpty()) {
				Log.i(TAG, "SELECT " + table_fields + " FROM " + table_name + where);
				cursor = db.rawQuery("SELECT " + table_fields + " FROM " + table_name + where, null);
			} else {
				Log.i(TAG, "SELECT " + table_fields + " FROM " + table_name + where + " ORDER BY " + sort_field);
				cursor = db.rawQuery("SELECT " + table_fields + " FROM " + table_name + where + " ORDER BY " + sort_field, null);
			}
		} catch (IllegalStateException | SQLiteException e) {
			logMessage(e.getMessage());
		}
		if (cursor != full) full.close();
		return cursor;
	}

	/**
	 * Counts distinct values of field_name separately within each year from getYears and adds the
	 * counts, so a value seen in two years counts twice; months 1 and 2 in each of two years give
	 * 4. myWhere is raw SQL ANDed after the year test, and since getYears never returns an empty
	 * list the loop runs at least once.
	 */
	public int getDistinctField(String field_name, String myWhere) {
		ArrayList<String> listYear = getYears("ASC");
		SQLiteDatabase db = getReadableDatabase();
		Cursor cursor = null;
		int count = 0;
		for (String year : listYear) {
			// The previous year's cursor is closed before the next query; the last one is closed
			// after the loop.
			if (cursor != null) cursor.close();
			if (myWhere.isEmpty()) {
				cursor = db.rawQuery("SELECT DISTINCT " + field_name + " FROM " + TABLE_MOVEMENTS + " WHERE year ='" +
						year + "'", null);
			} else {
				cursor = db.rawQuery("SELECT DISTINCT " + field_name + " FROM " + TABLE_MOVEMENTS + " WHERE year ='" +
						year + "' AND " + myWhere, null);
			}
			if (cursor.moveToFirst()) {
				count += cursor.getCount();
			}
		}
		if (cursor != null) {
			cursor.close();
		}
		return count;
	}

	/**
	 * Returns how many different years occur in movements, optionally limited by raw filter SQL; 0
	 * when there are none.
	 */
	public int getDistinctYears(String filter) {
		SQLiteDatabase db = getReadableDatabase();
		Cursor cursor;
		if (filter.isEmpty()) {
			cursor = db.rawQuery("SELECT DISTINCT " + FIELD_YEAR + " FROM " + TABLE_MOVEMENTS, null);
		} else {
			cursor = db.rawQuery("SELECT DISTINCT " + FIELD_YEAR + " FROM " + TABLE_MOVEMENTS + " WHERE " + filter, null);
		}
		int rows = 0;
		if (cursor.moveToFirst()) {
			rows = cursor.getCount();
		}
		cursor.close();
		return rows;
	}

	/**
	 * Returns 0 for a null cursor or a failed read.
	 */
	public double getDouble(Cursor cursor, String fieldName) {
		if (cursor != null) {
			try {
				return cursor.getDouble(cursor.getColumnIndex(fieldName));
			} catch (IllegalStateException | SQLiteException e) {
				logMessage(fieldName + ": " + e.getMessage());
			}
		}
		return 0;
	}

	/**
	 * First by name among selected, included accounts, because getListSelectedAccounts sorts by
	 * account; an empty string when none.
	 */
	public String getFirstSelectedAccount() {
		List<String> accounts = getListSelectedAccounts();
		if (!accounts.isEmpty()) {
			return accounts.get(0);
		}
		return "";
	}

	/**
	 * Reads the currency row marked selected. setISOCode does not unmark others, so with several
	 * marked the first row the query yields wins; no mark gives an empty string.
	 */
	public String getISOCode() {
		SQLiteDatabase db = getReadableDatabase();
		Cursor cursor = db.rawQuery("SELECT iso_code FROM table_currencies WHERE selected='1'", null);
		String value = "";
		if (cursor.moveToFirst()) {
			value = cursor.getString(0);
		}
		cursor.close();
		return value;
	}

	/**
	 * Lookup with a bound argument; an empty string when the account is not found, which
	 * writeMovement then stores as the movement's code.
	 */
	public String getISOCodeFromAccount(String account) {
		SQLiteDatabase db = getReadableDatabase();
		String query = "SELECT iso_code FROM table_accounts WHERE account=?";
		Cursor cursor = db.rawQuery(query, new String[]{account});
		String value = "";
		if (cursor.moveToFirst()) {
			value = cursor.getString(0);
		}
		cursor.close();
		return value;
	}

	/**
	 * Adds up initial_balance over selected accounts included in totals. Each balance is negated
	 * when value_type is not 1, and multiplied by its rate only in multiple-selection mode for an
	 * account whose non-empty ISO code differs from the main one and whose rate is above 0. With
	 * main code USD, a EUR account holding 100 at rate 1.1 adds 110 and a USD card with value_type
	 * 0 holding 50 adds -50, for 60.
	 */
	public double getInitialBalance() {
		SharedPreferences preferences = functions.getSharedPreferences();
		int option = preferences.getInt("account_selection", SELECTION_ONE_ACCOUNT);
		String mainISOCode = getISOCode();
		Log.i("INITIAL_BALANCE", "getInitialBalance()");
		String where = FIELD_SELECTED + "='1' AND " + FIELD_INCLUDE_TOTAL + "='1'";
		Cursor cursor = getCursorWhere(TABLE_ACCOUNTS, ALL_FIELDS, where, FIELD_ACCOUNT);
		double total_initial = 0.0;
		if (cursor.moveToFirst()) {
			do {
				boolean positive_balance = getBoolean(cursor, FIELD_TYPE_VALUE);
				double initial_balance = getDouble(cursor, FIELD_BALANCE_INITIAL);
				double rate = getDouble(cursor, FIELD_RATE);
				String ISOCode = getString(cursor, FIELD_ISO_CODE);
				if (!positive_balance) {        // false: Expense, cash
					initial_balance *= -1;
				}
				if (ISOCode != null && option != SELECTION_ONE_ACCOUNT &&           // multiple
						!mainISOCode.equals(ISOCode) && !ISOCode.isEmpty() && rate > 0) { // and other iso code
					initial_balance *= rate;
				}
				total_initial += initial_balance;
				Log.i("INITIAL_BALANCE", getString(cursor, FIELD_ACCOUNT) + ": " + initial_balance + " " + ISOCode);
			} while (cursor.moveToNext());
		}
		if (cursor.getCount() > 1) {
			Log.i("INITIAL_BALANCE", "total: " + total_initial + " iso_code)");
		}
		cursor.close();
		return total_initial;
	}

	/**
	 * Returns 0 for a null cursor or a failed read.
	 */
	public int getInteger(Cursor cursor, String fieldName) {
		if (cursor != null) {
			try {
				return cursor.getInt(cursor.getColumnIndex(fieldName));
			} catch (IllegalStateException | SQLiteException e) {
				logMessage(fieldName + ": " + e.getMessage());
			}
		}
		return 0;
	}

	/**
	 * Reads the AUTOINCREMENT counter SQLite keeps in SQLITE_SEQUENCE for the table, which is the
	 * highest _id ever issued even if that row has since been deleted; 0 when the table has never
	 * had an insert.
	 */
	public int getLastId(String table_name) {
		String sql = "SELECT * FROM SQLITE_SEQUENCE WHERE name = '" + table_name + "'";
		Cursor cursor = getCursor(sql);
		int lastId = 0;
		if (cursor != null) {
			if (cursor.moveToFirst()) {
				lastId = cursor.getInt(cursor.getColumnIndex("seq"));
			}
		}
		cursor.close();
		return lastId;
	}

	/**
	 * Every account name in name order, whatever its selected or include_total state.
	 */
	public ArrayList<String> getListAccounts() {
		ArrayList<String> listOfAccounts = new ArrayList<>();
		Cursor cursor = getCursorOrder(TABLE_ACCOUNTS, FIELD_ACCOUNT, FIELD_ACCOUNT);
		if (cursor.moveToFirst()) {
			do {
				listOfAccounts.add(cursor.getString(0));
			} while (cursor.moveToNext());
		}
		cursor.close();
		return listOfAccounts;
	}

	/**
	 * Sign "-" gives the 16 expense defaults, "+" the 3 income defaults, "*" both with expenses
	 * first, and any other sign an empty list. Each entry pairs a localized name from the resource
	 * array with an icon file name, so the arrays must reach index 15 for expenses and 2 for
	 * income.
	 */
	public List<ModelCategoryIcon> getListCategories(String sign) {
		List<ModelCategoryIcon> list = new ArrayList<>();
		String[] categories = null;
		if (sign.equals("-") || sign.equals("*")) {
			categories = context.getResources().getStringArray(R.array.categories_expense);
			list.add(new ModelCategoryIcon(categories[CATEGORY_HIGHWAY], "vehicles_11"));
			list.add(new ModelCategoryIcon(categories[CATEGORY_DRINKS], "drinks_01"));
			list.add(new ModelCategoryIcon(categories[CATEGORY_FOOD], "activity_02"));
			list.add(new ModelCategoryIcon(categories[CATEGORY_FUN], "activity_15"));
			list.add(new ModelCategoryIcon(categories[CATEGORY_EDUCATION], "activity_07"));
			list.add(new ModelCategoryIcon(categories[CATEGORY_FUEL], "vehicles_13"));
			list.add(new ModelCategoryIcon(categories[CATEGORY_HOTEL], "building_07"));
			list.add(new ModelCategoryIcon(categories[CATEGORY_PETS], "pet_02"));
			list.add(new ModelCategoryIcon(categories[CATEGORY_MERCHANDISE], "money_11"));
			list.add(new ModelCategoryIcon(categories[CATEGORY_OTHER], "symbol_10"));
			list.add(new ModelCategoryIcon(categories[CATEGORY_PERSONAL], "humans_21"));
			list.add(new ModelCategoryIcon(categories[CATEGORY_TIPS], "money_01"));
			list.add(new ModelCategoryIcon(categories[CATEGORY_RESTAURANT], "food_03"));
			list.add(new ModelCategoryIcon(categories[CATEGORY_CLOTHING], "clothes_01"));
			list.add(new ModelCategoryIcon(categories[CATEGORY_HEALTH], "activity_04"));
			list.add(new ModelCategoryIcon(categories[CATEGORY_TRANSPORT], "vehicles_03"));
		}
		if (sign.equals("+") || sign.equals("*")) {
			categories = context.getResources().getStringArray(R.array.categories_income);
			list.add(new ModelCategoryIcon(categories[CATEGORY_SALARY], "money_04"));
			list.add(new ModelCategoryIcon(categories[CATEGORY_SALES], "symbol_02"));
			list.add(new ModelCategoryIcon(categories[CATEGORY_LOAN], "money_06"));
		}
		return list;
	}

	/**
	 * Only accounts with include_total set appear, in name order, each carrying its stored
	 * selected flag. The some and all flags append pseudo rows with the cards icon, unselected,
	 * after the real accounts.
	 */
	public ArrayList<ModelAccounts> getListRowAccounts(boolean some, boolean all) {
		ArrayList<ModelAccounts> list = new ArrayList<>();
		Cursor cursor = getCursorOrder(TABLE_ACCOUNTS, ALL_FIELDS, FIELD_ACCOUNT);
		if (cursor.moveToFirst()) {
			do {
				String fileIcon = getString(cursor, FIELD_ICON);
				String account = getString(cursor, FIELD_ACCOUNT);
				boolean selected = getBoolean(cursor, FIELD_SELECTED);
				boolean included_total = getBoolean(cursor, FIELD_INCLUDE_TOTAL);
				if (included_total) {
					int icon = getAccountResource(fileIcon);
					list.add(new ModelAccounts(account, icon, selected));
				}
			} while (cursor.moveToNext());
		}
		cursor.close();
		if (some) {
			list.add(new ModelAccounts(context.getString(R.string.account_some),
					R.drawable.acc_cards, false));
		}
		if (all) {
			list.add(new ModelAccounts(context.getString(R.string.account_all),
					R.drawable.acc_cards, false));
		}
		return list;
	}

	/**
	 * Rebuilds the real account rows and marks selected only those whose name equals
	 * selected_account, overriding the stored selected column; none is marked when no name
	 * matches.
	 */
	public ArrayList<ModelAccounts> getListRowAccounts(String selected_account) {
		ArrayList<ModelAccounts> listAccounts = getListRowAccounts(false, false);
		for (int n = 0; n < listAccounts.size(); n++) {
			ModelAccounts element = listAccounts.get(n);
			element.setSelected(selected_account.equals(element.getAccount()));
			listAccounts.set(n, element);
		}
		return listAccounts;
	}

	/**
	 * Reads categories of one sign, limited to one account unless account is one of the two "all"
	 * labels, in name order. Names already in the list are skipped, so the first row per name
	 * decides the icon. null_value appends an "all" row, selected when selected_category equals
	 * either "all" label.
	 */
	public ArrayList<ModelCategories> getListRowCategories(String selected_category, String selected_sign,
														   String account, boolean null_value) {
		ArrayList<ModelCategories> list = new ArrayList<>();
		String information;
		String where = "";
		if (!account.equals(context.getString(R.string.all)) && !account.equals(context.getString(R.string.account_all))) {
			where += "AND account=" + DatabaseUtils.sqlEscapeString(account);
		}
		where = "sign=" + DatabaseUtils.sqlEscapeString(selected_sign) + " " + where;
		Cursor cursor = getCursorWhere(TABLE_CATEGORIES, ALL_FIELDS, where, FIELD_CATEGORY);
		if (cursor.moveToFirst()) {
			do {
				information = getString(cursor, FIELD_CATEGORY);
				String fileIcon = getString(cursor, FIELD_ICON);
				if (search(information, list) == -1) {
					boolean selected_item = information.equals(selected_category);
					int icon = getCategoryResource(fileIcon);
					ModelCategories row_item = new ModelCategories(information, selected_sign, account, icon, selected_item);
					list.add(row_item);
				}
			} while (cursor.moveToNext());
		}
		cursor.close();
		if (null_value) {
			information = context.getString(R.string.all);
			boolean selected_item = selected_category.equals(information) ||
					selected_category.equals(context.getString(R.string.category_all));
			ModelCategories row_item = new ModelCategories(information, selected_sign,
					account, R.drawable.cat_all, selected_item);
			list.add(row_item);
		}
		return list;
	}

	/**
	 * One row per currency in ISO code order, marked selected only where the code equals
	 * selected_iso_code; the stored selected column is ignored and the icon is left empty.
	 */
	public List<ModelCurrency> getListRowCurrencies(String selected_iso_code) {
		List<ModelCurrency> list = new ArrayList<>();
		Cursor cursor = getCursorOrder(TABLE_CURRENCIES, ALL_FIELDS, FIELD_ISO_CODE);
		if (cursor.moveToFirst()) {
			do {
				String iso_code = getString(cursor, FIELD_ISO_CODE);
				String symbol = getString(cursor, FIELD_SYMBOL);
				boolean selected = selected_iso_code.equals(iso_code);
				list.add(new ModelCurrency(iso_code, symbol, "", selected));
			} while (cursor.moveToNext());
		}
		cursor.close();
		return list;
	}

	/**
	 * Selected and included accounts in name order; getSqlAccounts, getFirstSelectedAccount and
	 * getSelectedAccounts all build on this set.
	 */
	public List<String> getListSelectedAccounts() {
		List<String> listOfAccounts = new ArrayList<>();
		String where = FIELD_SELECTED + "='1' AND " + FIELD_INCLUDE_TOTAL + "='1'";
		Cursor cursor = getCursorWhere(TABLE_ACCOUNTS, FIELD_ACCOUNT, where,
				FIELD_ACCOUNT);
		if (cursor.moveToFirst()) {
			do {
				listOfAccounts.add(cursor.getString(0));
			} while (cursor.moveToNext());
		}
		cursor.close();
		return listOfAccounts;
	}

	/**
	 * Distinct month values among movements of one year, read back as integers; year is stored as
	 * text, so it is compared as a quoted string.
	 */
	public ArrayList<Integer> getMonths(int term_year) {
		ArrayList<Integer> list = new ArrayList<>();
		SQLiteDatabase db = getReadableDatabase();
		Cursor cursor = db.rawQuery("SELECT DISTINCT month FROM table_movements WHERE year='" + term_year + "' ORDER BY month", null);
		if (cursor.moveToFirst()) {
			do {
				Log.i(TAG, "month");
				int month = getInteger(cursor, FIELD_MONTH);
				list.add(month);
			} while (cursor.moveToNext());
		}
		cursor.close();
		return list;
	}

	/**
	 * 0 when the account is not found; the summing code treats a rate of 0 or below as no
	 * conversion.
	 */
	public double getRateFromAccount(String term_account) {
		SQLiteDatabase db = getReadableDatabase();
		String query = "SELECT rate FROM table_accounts WHERE account=?";
		Cursor cursor = db.rawQuery(query, new String[]{term_account});
		double value = 0.00;
		if (cursor.moveToFirst()) {
			value = cursor.getDouble(0);
		}
		cursor.close();
		return value;
	}

	/**
	 * Joins selected, included accounts with ", ", so Bank and Cash give "Bank, Cash"; with none
	 * selected it returns the localized cash name. getYears uses this text as one account name in
	 * one-account mode.
	 */
	public String getSelectedAccounts() {
		StringBuilder value = new StringBuilder();
		List<String> listOfAccounts = getListSelectedAccounts();
		if (!listOfAccounts.isEmpty()) {
			for (String account : listOfAccounts) {
				value.append(account).append(", ");
			}
			// Drops the trailing ", " that the loop leaves after the last name.
			value = new StringBuilder(value.substring(0, value.length() - 2));
			if (value.length() == 0) {
				value = new StringBuilder(listOfAccounts.get(0));
			}
		} else {
			value = new StringBuilder(context.getString(R.string.cash));
		}
		return value.toString();
	}

	/**
	 * Builds a parenthesized OR filter over selected, included accounts, such as (account='Bank'
	 * OR account='Cash'); with none selected it falls back to (account <> '*'), which keeps every
	 * row whose account is neither null nor '*'.
	 */
	public String getSqlAccounts() {
		StringBuilder myWhere = new StringBuilder(FIELD_ACCOUNT + " <> '*'");
		List<String> listOfAccounts = getListSelectedAccounts();
		if (!listOfAccounts.isEmpty()) {
			StringBuilder accounts = new StringBuilder();
			for (String account : listOfAccounts) {
				accounts.append(FIELD_ACCOUNT).append("=").append(DatabaseUtils.sqlEscapeString(account)).append(" OR ");
			}
			// The four characters removed are the trailing " OR ".
			myWhere = new StringBuilder(accounts.substring(0, accounts.length() - 4));
		}
		return "(" + myWhere + ")";
	}

	/**
	 * Never returns null: a null cursor, a failed read or a SQL NULL all give an empty string,
	 * which callers rely on when they test isEmpty.
	 */
	public String getString(Cursor cursor, String fieldName) {
		String value = "";
		if (cursor != null) {
			try {
				value = cursor.getString(cursor.getColumnIndex(fieldName));
			} catch (IllegalStateException | SQLiteException e) {
				logMessage(fieldName + ": " + e.getMessage());
			}
		}
		if (value == null) {
			value = "";
		}
		return value;
	}

	/**
	 * Sums amount over movements of one sign, optionally limited by raw where SQL; message only
	 * goes to the log. Unlike the two-argument form, an empty sign here becomes sign='' rather
	 * than no sign filter. Errors are shown and 0 is returned.
	 */
	public double getSum(String sign, String where, String message) {
		SQLiteDatabase db = getReadableDatabase();
		Cursor cursor;
		double value = 0.0;
		try {
			if (where.isEmpty()) {
				Log.i("DATABASE_SUM", "SELECT SUM(amount) FROM table_movements " + message);
				cursor = db.rawQuery("SELECT SUM(amount) FROM " + TABLE_MOVEMENTS +
						" WHERE sign='" + sign + "'", null);
			} else {
				Log.i("DATABASE_SUM", "SELECT SUM(amount) FROM table_movements WHERE " + where + " " + message);
				cursor = db.rawQuery("SELECT SUM(amount) FROM " + TABLE_MOVEMENTS +
						" WHERE " + where + " AND sign='" + sign + "'", null);
			}
			// An aggregate query always yields one row, so moveToFirst succeeds even when no
			// movement matches.
			if (cursor.moveToFirst()) {
				value = cursor.getDouble(0);
			}
			cursor.close();
		} catch (IllegalStateException | SQLiteException e) {
			logMessage(e.getMessage());
		}
		return value;
	}

	/**
	 * An empty sign sums both signs and an empty where drops the filter; sign "-" with where
	 * account='Cash' runs SELECT SUM(amount) FROM table_movements WHERE account='Cash' AND
	 * sign='-'. Errors are shown and 0 is returned.
	 */
	public double getSum(String sign, String where) {
		SQLiteDatabase db = getReadableDatabase();
		Cursor cursor;
		double value = 0.0;
		try {
			if (where.isEmpty()) {
				if (sign.isEmpty()) {
					cursor = db.rawQuery("SELECT SUM(amount) FROM " + TABLE_MOVEMENTS, null);
					Log.i("DATABASE_SUM", "SELECT SUM(amount) FROM table_movements");
				} else {
					cursor = db.rawQuery("SELECT SUM(amount) FROM " + TABLE_MOVEMENTS +
							" WHERE sign='" + sign + "'", null);
					Log.i("DATABASE_SUM", "SELECT SUM(amount) FROM table_movements WHERE sign='" + sign + "'");
				}
			} else {
				if (sign.isEmpty()) {
					cursor = db.rawQuery("SELECT SUM(amount) FROM " + TABLE_MOVEMENTS +
							" WHERE " + where, null);
					Log.i("DATABASE_SUM", "SELECT SUM(amount) FROM table_movements WHERE " + where);
				} else {
					cursor = db.rawQuery("SELECT SUM(amount) FROM " + TABLE_MOVEMENTS +
							" WHERE " + where + " AND sign='" + sign + "'", null);
					Log.i("DATABASE_SUM", "SELECT SUM(amount) FROM table_movements WHERE " + where + " AND sign='" + sign + "'");
				}
			}
			if (cursor.moveToFirst()) {
				value = cursor.getDouble(0);
			}
			cursor.close();
		} catch (IllegalStateException | SQLiteException e) {
			logMessage(e.getMessage());
		}
		return value;
	}

	/**
	 * Sums movements of the given sign per selected, included account. condition is raw SQL
	 * ANDed after the account filter, and it is ignored when empty.
	 */
	public double getSumMultiCurrency(String sign, String condition, String message) {

		SharedPreferences preferences = functions.getSharedPreferences();
		int option = preferences.getInt("account_selection", SELECTION_ONE_ACCOUNT);
		double amount;
		double total = 0.0;

		// The main currency is read once, before the per-account loop compares each account with
		// it.
		String ISOCode = getISOCode();
		String where = FIELD_SELECTED + "='1' AND " + FIELD_INCLUDE_TOTAL + "='1'";
		Cursor cursor = getCursorWhere(TABLE_ACCOUNTS, ALL_FIELDS, where, FIELD_ACCOUNT);
		Log.i("DATABASE_SUM", "getSumMultiCurrency() - " + message);
		if (cursor.moveToFirst()) {
			do {
				String account = getString(cursor, FIELD_ACCOUNT);
				String iso_code = getString(cursor, FIELD_ISO_CODE);
				double rate = getDouble(cursor, FIELD_RATE);
				if (condition.isEmpty()) {
					where = FIELD_ACCOUNT + "=" + DatabaseUtils.sqlEscapeString(account);
					amount = getSum(sign, where);
				} else {
					where = FIELD_ACCOUNT + "=" + DatabaseUtils.sqlEscapeString(account) + " AND " + condition;
					amount = getSum(sign, where);
				}
				// In one-account mode, for the main ISO code, for an empty code or for a rate of 0
				// or below the sum is added as it is; otherwise it is multiplied by the account's
				// rate first. With multiple mode and main code USD, a EUR account at rate 1.1
				// whose movements sum to 200 adds 220.
				if (option == SELECTION_ONE_ACCOUNT || ISOCode.equals(iso_code) ||          // One account or
						iso_code.isEmpty() || rate <= 0) {              // or Main ISO Code?
					total += amount;
					Log.i("DATABASE_SUM", "total: " + amount + " (" + account + " - " + iso_code + ")");
				} else {
					amount *= rate;
					total += amount;
					Log.i("DATABASE_SUM", "total: " + amount + " (" + account + " - " + iso_code + ")");
				}
			} while (cursor.moveToNext());
		}
		cursor.close();
		return total;
	}

	/**
	 * Symbol of the currency marked selected; an empty string when none is marked.
	 */
	public String getSymbol() {
		SQLiteDatabase db = getReadableDatabase();
		Cursor cursor = db.rawQuery("SELECT symbol FROM table_currencies WHERE selected='1'", null);
		String value = "";
		if (cursor.moveToFirst()) {
			value = cursor.getString(0);
		}
		cursor.close();
		return value;
	}

	/**
	 * Two lookups, the account's ISO code and then that code's symbol; either one not found gives
	 * an empty string.
	 */
	public String getSymbolFromAccount(String account) {
		SQLiteDatabase db = getReadableDatabase();
		String query = "SELECT iso_code FROM table_accounts WHERE account=?";
		Cursor cursor = db.rawQuery(query, new String[]{account});
		String value = "";
		if (cursor.moveToFirst()) {
			value = getSymbolFromIsoCode(cursor.getString(0));
		}
		cursor.close();
		return value;
	}

	public String getSymbolFromIsoCode(String myISOCode) {
		SQLiteDatabase db = getReadableDatabase();
		String query = "SELECT symbol FROM table_currencies WHERE iso_code=?";
		Cursor cursor = db.rawQuery(query, new String[]{myISOCode});
		String value = "";
		if (cursor.moveToFirst()) {
			value = cursor.getString(0);
		}
		cursor.close();
		return value;
	}

	// Get unique date_idx
	public String getUniqueDateIdx(String date, String time) {
		// The time index is computed once and reused; the loop keeps calling getDateIdxRandom with
		// the same date and time until foundDateIdx reports the value absent from movements, so it
		// ends only when that call yields an unused value.
		String timeIdx = functions.getTimeIdx(time);
		String date_idx = functions.getDateIdxRandom(date, timeIdx);
		if (foundDateIdx(date_idx)) {
			Log.i(TAG, "found: " + date_idx);
			do {
				date_idx = functions.getDateIdxRandom(date, timeIdx);
			} while (foundDateIdx(date_idx));
		}
		return date_idx;
	}

	/**
	 * Opening the database here runs onCreate or onUpgrade first when needed, so the number
	 * returned reflects DATABASE_VERSION after that.
	 */
	public int getVersion() {
		SQLiteDatabase db = this.getReadableDatabase();
		return db.getVersion();
	}

	/**
	 * Distinct movement years ordered by sort_option, which is appended raw (ASC or DESC).
	 * One-account mode filters on the text from getSelectedAccounts, multiple mode on
	 * getSqlAccounts, and any other option value reads all movements. With no rows the list holds
	 * just the current year, so callers always get at least one entry.
	 */
	public ArrayList<String> getYears(String sort_option) {
		SharedPreferences preferences = functions.getSharedPreferences();
		int option = preferences.getInt("account_selection", SELECTION_ONE_ACCOUNT);
		String sql = "SELECT DISTINCT year FROM " + TABLE_MOVEMENTS;
		if (option == SELECTION_ONE_ACCOUNT) {
			String account = getSelectedAccounts();
			sql += " WHERE account = " + DatabaseUtils.sqlEscapeString(account);
		} else if (option == SELECTION_MULTIPLE) {
			String queryWhere = getSqlAccounts();
			sql += " WHERE " + queryWhere;
		}
		sql += " ORDER BY year " + sort_option;
		ArrayList<String> list = new ArrayList<>();
		SQLiteDatabase db = getReadableDatabase();
		Cursor cursor = db.rawQuery(sql, null);
		if (cursor.moveToFirst()) {
			do {
				String year = getString(cursor, FIELD_YEAR);
				list.add(year);
			} while (cursor.moveToNext());
		} else {
			list.add(String.valueOf(functions.getYearInteger(functions.getDate())));
		}
		cursor.close();
		return list;
	}

	/**
	 * Opposite default to isColumnNotExist: a failing query, such as for an absent table, reports
	 * the column as not there.
	 */
	public boolean isColumnExists(String table_name, String column_name) {
		SQLiteDatabase db = getReadableDatabase();
		int index = -1;
		try {
			Cursor cursor = db.rawQuery("SELECT * FROM " + table_name, null);
			index = cursor.getColumnIndex(column_name);
			cursor.close();
		} catch (Exception e) {
			Log.e(TAG, "error: " + e.getMessage());
			return false;
		}
		return (index != -1);
	}

	// Validate if at least one of buttons is shown
	public boolean isShownViewButtonsAdd() {
		// Only rows with show='1' are read, so the first button card met returns its show value,
		// which is true; shown cards with other ids are passed over, and when no button card is
		// shown the result stays false.
		boolean shown = false;
		String where = FIELD_SHOW + "='1'";
		Cursor cursor = getCursorWhere(TABLE_CARDVIEWS, ALL_FIELDS, where, "");
		if (cursor.moveToFirst()) {
			do {
				int id_card = getInteger(cursor, FIELD_ID_CARD);
				if (id_card == CARD_BUTTONS_ADD_01) {
					shown = getBoolean(cursor, FIELD_SHOW);
					cursor.close();
					return shown;
				} else if (id_card == CARD_BUTTONS_ADD_02) {
					shown = getBoolean(cursor, FIELD_SHOW);
					cursor.close();
					return shown;
				} else if (id_card == CARD_BUTTONS_ADD_03) {
					shown = getBoolean(cursor, FIELD_SHOW);
					cursor.close();
					return shown;
				}
			} while (cursor.moveToNext());
		}
		cursor.close();
		return shown;
	}

	/**
	 * An absent table makes the query throw, which is logged and reported as not empty.
	 */
	public boolean isTableEmpty(String table_name) {
		SQLiteDatabase db = getReadableDatabase();
		Cursor cursor = null;
		boolean empty = false;
		try {
			cursor = db.rawQuery("SELECT * FROM " + table_name, null);
			if (cursor.getCount() <= 0) {
				empty = true;
			}
		} catch (SQLiteException mSQLiteException) {
			Log.e(TAG, "" + mSQLiteException.getMessage());
		}
		if (cursor != null) {
			cursor.close();
		}
		return empty;
	}

	// Check if The table exists
	public boolean isTableExists(final String table_name) {
		// Looks the name up in SQLITE_MASTER with bound arguments; a null name or a closed
		// database gives false.
		SQLiteDatabase db = getReadableDatabase();
		boolean mReturn = false;
		if (table_name == null || db == null || !db.isOpen()) {
			return false;
		}
		Cursor cursor = db.rawQuery("SELECT COUNT(*) FROM SQLITE_MASTER WHERE TYPE = ? AND NAME = ?", new String[]{"table", table_name});
		if (cursor.moveToFirst()) {
			int count = cursor.getInt(0);
			mReturn = (count > 0);
		}
		cursor.close();
		return mReturn;
	}

	/**
	 * Creates all nine tables with IF NOT EXISTS and inserts no rows; default data comes from
	 * reset and the create methods.
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {
		if (db.isReadOnly()) {
			db = getWritableDatabase();
		}
		createTableAccounts(db);
		createTableAutomatics(db);
		createTableBudgets(db);
		createTableCategories(db);
		createTableCardviews(db);
		createTableCurrencies(db);
		createTableMovements(db);
		createTablePreferences(db);
		createTableRecords(db);
	}

	/**
	 * Only logs; onUpgrade and onDowngrade call it when the stored version moves.
	 */
	public void onDatabaseChanged(SQLiteDatabase db) {
		Log.i(TAG, "onDatabaseChanged()");
	}

	/**
	 * Keeps every table and row and re-runs onCreate; the base class would otherwise throw on a
	 * downgrade.
	 */
	@Override
	public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		if (newVersion < oldVersion) {
			onDatabaseChanged(db);
			Log.i(TAG, "onDowngrade()");
		}
		onCreate(db);
	}

	/**
	 * On API 28 and newer, write-ahead logging is turned off each time a connection opens.
	 */
	@Override
	public void onOpen(SQLiteDatabase db) {
		super.onOpen(db);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
			db.disableWriteAheadLogging();
		}
	}

	/**
	 * Existing tables and data are left as they are; only tables not yet present are created, and
	 * new columns arrive through verifyColumns.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		if (newVersion > oldVersion) {
			onDatabaseChanged(db);
			Log.i(TAG, "onUpgrade()");
		}
		onCreate(db);
	}

	/**
	 * Re-enables an automatic operation with counter 0 and a new next date. row_id must be a real
	 * _id, because 0 would make save insert a partial row.
	 */
	public void operationActivate(int row_id, String date_next) {
		ContentValues values = new ContentValues();
		values.put(FIELD_COUNTER, 0);
		values.put(FIELD_ENABLED, true);
		values.put(FIELD_DATE_NEXT, date_next);
		save(TABLE_AUTOMATICS, row_id, values);
	}

	/**
	 * Disables the operation and zeroes its counter but keeps next_date.
	 */
	public void operationDeactivate(int row_id) {
		ContentValues values = new ContentValues();
		values.put(FIELD_COUNTER, 0);
		values.put(FIELD_ENABLED, false);
		save(TABLE_AUTOMATICS, row_id, values);
	}

	/**
	 * Both names are quoted; an error, such as a target name already in use, is shown and logged.
	 */
	public void renameTable(String old_name, String new_name) {
		try {
			getWritableDatabase().execSQL("ALTER TABLE '" + old_name + "' RENAME TO '" + new_name + "'");
		} catch (SQLiteException e) {
			logMessage(e.getMessage());
		}
	}

	/**
	 * Drops every table except preferences, recreates them, reloads the currency list and marks
	 * again the currency that was selected before, read first because dropping currencies loses
	 * it. Without sampleData the other tables stay empty; with it, accounts take the restored ISO
	 * code and categories and the two automatics use the cash account name.
	 */
	public void reset(boolean sampleData) {
		String isoCode = getISOCode();
		SQLiteDatabase db = getWritableDatabase();
		try {
			db.execSQL("DROP TABLE IF EXISTS " + TABLE_ACCOUNTS);
			db.execSQL("DROP TABLE IF EXISTS " + TABLE_AUTOMATICS);
			db.execSQL("DROP TABLE IF EXISTS " + TABLE_BUDGETS);
			db.execSQL("DROP TABLE IF EXISTS " + TABLE_CARDVIEWS);
			db.execSQL("DROP TABLE IF EXISTS " + TABLE_CATEGORIES);
			db.execSQL("DROP TABLE IF EXISTS " + TABLE_CURRENCIES);
			db.execSQL("DROP TABLE IF EXISTS " + TABLE_MOVEMENTS);
			db.execSQL("DROP TABLE IF EXISTS " + TABLE_RECORDS);
		} catch (IllegalStateException | SQLiteException e) {
			logMessage(e.getMessage());
		}
		// Runs even when a drop failed; IF NOT EXISTS keeps any table that survived.
		onCreate(db);
		createCurrencies();
		setISOCode(isoCode);
		if (sampleData) {
			// Add sample data
			createAccounts(true);
			createBudgets();
			createCardviews();
			createCategories(context.getString(R.string.cash));
			createAutomatics();
		}
	}

	// Delete all rows
	public void resetTable(String table_name) {
		try {
			// Rows go but the table and its AUTOINCREMENT counter in SQLITE_SEQUENCE stay, so new
			// ids continue after the old highest.
			getWritableDatabase().delete(table_name, null, null);
		} catch (SQLiteException e) {
			logMessage(e.getMessage());
		}
	}

	// Save table row
	public void save(String table_name, int row_id, ContentValues values) {
		SQLiteDatabase db = getWritableDatabase();
		try {
			// row_id 0 means a new row with a fresh _id; any other value updates that _id, and an
			// id with no row changes nothing. insert reports failure by returning -1 rather than
			// throwing, and that result is not read.
			if (row_id == 0) {
				db.insert(table_name, null, values);
			} else {
				db.update(table_name, values, FIELD_ID + "='" + row_id + "'", null);
			}
		} catch (SQLiteException e) {
			Log.e(TAG, "" + e.getMessage());
		}
	}

	/**
	 * Marks every row with that exact name selected; other rows keep their state.
	 */
	public void selectAccount(String account) {
		String where = FIELD_ACCOUNT + "=" + DatabaseUtils.sqlEscapeString(account);
		update(TABLE_ACCOUNTS, FIELD_SELECTED, "1", where);
	}

	/**
	 * Only rows at '0' change; a row whose selected is NULL stays as it is.
	 */
	public void selectAllAccounts() {
		String where = FIELD_SELECTED + "='0'";
		update(TABLE_ACCOUNTS, FIELD_SELECTED, "1", where);
	}

	/**
	 * Matches on _id, unlike the cardview setters, which match on id_card.
	 */
	public void selectCategory(int row_id) {
		String where = FIELD_ID + "='" + row_id + "'";
		update(TABLE_CATEGORIES, FIELD_SELECTED, "1", where);
	}

	/**
	 * Matches on id_card rather than _id, so row_id here is a card id 0 to 8 and number its new
	 * display position.
	 */
	public void setCardviewIndex(int row_id, int number) {
		String where = FIELD_ID_CARD + "='" + row_id + "'";
		update(TABLE_CARDVIEWS, FIELD_NUMBER, String.valueOf(number), where);
	}

	/**
	 * Also matched on id_card; the six-argument writeCardview stores an empty name that this
	 * replaces.
	 */
	public void setCardviewName(int row_id, String name) {
		String where = FIELD_ID_CARD + "='" + row_id + "'";
		update(TABLE_CARDVIEWS, FIELD_NAME, name, where);
	}

	/**
	 * Shows or hides a home card; row_id is the card id (id_card), as in setCardviewIndex.
	 */
	public void setCardviewShow(int row_id, boolean show) {
		String where = FIELD_ID_CARD + "='" + row_id + "'";
		update(TABLE_CARDVIEWS, FIELD_SHOW, show ? "1" : "0", where);
	}

	/**
	 * Marks the currency selected without unmarking the others; unSelectAllCurrencies clears the
	 * previous mark.
	 */
	public void setISOCode(String iso_code) {
		String where = "iso_code=" + DatabaseUtils.sqlEscapeString(iso_code);
		update(TABLE_CURRENCIES, FIELD_SELECTED, "1", where);
	}

	/**
	 * Overwrites amount with the given total rather than adding to it.
	 */
	public void setTotalSpent(int row_id, double total) {
		ContentValues values = new ContentValues();
		values.put(FIELD_AMOUNT, total);
		getWritableDatabase().update(TABLE_BUDGETS, values, FIELD_ID + "='" + row_id + "'", null);
	}

	/**
	 * Clears the mark on every row with that exact name.
	 */
	public void unSelectAccount(String account) {
		String where = FIELD_ACCOUNT + "=" + DatabaseUtils.sqlEscapeString(account);
		update(TABLE_ACCOUNTS, FIELD_SELECTED, "0", where);
	}

	/**
	 * Clears every account mark, after which getSelectedAccounts falls back to the cash name.
	 */
	public void unSelectAllAccounts() {
		String where = FIELD_SELECTED + "='1'";
		update(TABLE_ACCOUNTS, FIELD_SELECTED, "0", where);
	}

	/**
	 * Leaves no currency marked, so getISOCode and getSymbol return empty strings until setISOCode
	 * runs.
	 */
	public void unSelectAllCurrencies() {
		String where = FIELD_SELECTED + "='1'";
		update(TABLE_CURRENCIES, FIELD_SELECTED, "0", where);
	}

	public void unSelectCategory(int row_id) {
		String where = FIELD_ID + "='" + row_id + "'";
		update(TABLE_CATEGORIES, FIELD_SELECTED, "0", where);
	}

	// update with 'where' clause
	public void update(String table_name, String field, String new_value, String where) {
		// Writes one column as a string into rows matched by a raw where clause; unlike save,
		// SQLite errors here are not caught.
		SQLiteDatabase db = getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put(field, new_value);
		db.update(table_name, values, where, null);
	}

	/**
	 * Renames every category row with that name in all accounts and signs and gives them the same
	 * icon; movements, budgets and automatics keep the old name.
	 */
	public void updateCategories(String old_name, String new_name, String icon) {
		SQLiteDatabase db = getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put(FIELD_CATEGORY, new_name);
		values.put(FIELD_ICON, icon);
		db.update(TABLE_CATEGORIES, values, FIELD_CATEGORY + "=?", new String[]{old_name});
	}

	/**
	 * Moves every account to new_iso_code with rate 1 and rewrites iso_code on all of that
	 * account's movements, so the summing code afterwards adds every account without conversion.
	 */
	public void updateCurrencyAccounts(String new_iso_code) {
		Cursor cursor = getCursorOrder(TABLE_ACCOUNTS, ALL_FIELDS, FIELD_ISO_CODE);
		SQLiteDatabase db = getWritableDatabase();
		if (cursor.moveToFirst()) {
			do {
				String account = getString(cursor, FIELD_ACCOUNT);
				ContentValues values = new ContentValues();
				// The account name is written back unchanged; only iso_code and rate change.
				values.put(FIELD_ACCOUNT, account);
				values.put(FIELD_ISO_CODE, new_iso_code);
				values.put(FIELD_RATE, 1);
				db.update(TABLE_ACCOUNTS, values, "account=?", new String[]{account});
				String where = FIELD_ACCOUNT + "=" + DatabaseUtils.sqlEscapeString(account);
				update(TABLE_MOVEMENTS, FIELD_ISO_CODE, new_iso_code, where);
			} while (cursor.moveToNext());
		}
		cursor.close();
	}

	/**
	 * Only accounts with no ISO code, null or empty, receive the code, together with their
	 * movements; their rates are left as they are.
	 */
	public void updateEmptyCurrencyAccounts(String iso_code) {
		Cursor cursor = getCursorOrder(TABLE_ACCOUNTS, ALL_FIELDS, FIELD_ISO_CODE);
		SQLiteDatabase db = getWritableDatabase();
		if (cursor.moveToFirst()) {
			do {
				String account = getString(cursor, FIELD_ACCOUNT);
				String account_iso_code = getString(cursor, FIELD_ISO_CODE);
				if (account_iso_code.isEmpty()) {
					ContentValues values = new ContentValues();
					values.put(FIELD_ACCOUNT, account);
					values.put(FIELD_ISO_CODE, iso_code);
					db.update(TABLE_ACCOUNTS, values, FIELD_ACCOUNT + "=?", new String[]{account});
					String where = FIELD_ACCOUNT + "=" + DatabaseUtils.sqlEscapeString(account);
					update(TABLE_MOVEMENTS, FIELD_ISO_CODE, iso_code, where);
				}
			} while (cursor.moveToNext());
		}
		cursor.close();
	}

	/**
	 * Stores the run counter and next due date for an existing automatic; row_id 0 would insert
	 * instead.
	 */
	public void updateOperation(int row_id, String date, int counter) {
		ContentValues values = new ContentValues();
		values.put(FIELD_COUNTER, counter);
		values.put(FIELD_DATE_NEXT, date);
		save(TABLE_AUTOMATICS, row_id, values);
	}

	/**
	 * Updates every movement flagged as a transfer whose date_idx equals transfer and whose
	 * iso_code equals ISOCode; a row sharing that date_idx but stored in another currency is not
	 * touched. Account, category and sign stay as they are, and amount is written as text.
	 */
	public void updateTransfer(String amount, String detail, String date, String time, String transfer, String ISOCode) {
		ContentValues values = new ContentValues();
		values.put(FIELD_AMOUNT, amount);
		values.put(FIELD_DETAIL, detail);
		values.put(FIELD_DATE, date);
		values.put(FIELD_TIME, time);
		SQLiteDatabase db = getWritableDatabase();
		db.update(TABLE_MOVEMENTS, values,
				FIELD_DATE_IDX + "=? AND " + FIELD_TRANSFER + "='1'" + " AND " + FIELD_ISO_CODE + "=?", new String[]{transfer, ISOCode});
	}

	/**
	 * One-time pass guarded by the verify_budgets preference: budgets whose account or category
	 * equals the localized "all" label are switched to the account_all and category_all labels,
	 * then the flag is set false so it does not run again.
	 */
	public void verifyBudgets() {
		SharedPreferences preferences = functions.getSharedPreferences();
		if (preferences.getBoolean("verify_budgets", true)) {
			String account = context.getString(R.string.all);
			String where = "account=" + DatabaseUtils.sqlEscapeString(account);
			update(TABLE_BUDGETS, FIELD_ACCOUNT, context.getString(R.string.account_all), where);
			update(TABLE_BUDGETS, FIELD_CATEGORY, context.getString(R.string.category_all), "category=" + DatabaseUtils.sqlEscapeString(account));
			preferences.edit().putBoolean("verify_budgets", false).apply();
		}
	}

	/**
	 * Adds three columns that older tables lack, each once: counter with default 0, sign with
	 * default "-" and transfer with default 0. A flag is cleared right after addColumn runs, even
	 * when addColumn only logged a failure; when the column already exists the flag stays true and
	 * the check repeats on later calls.
	 */
	public void verifyColumns() {
		SharedPreferences preferences = functions.getSharedPreferences();

		boolean counter = preferences.getBoolean("verify_counter_3", true);
		boolean sign = preferences.getBoolean("verify_sign_3", true);
		boolean transfer = preferences.getBoolean("verify_transfer_3", true);
		SQLiteDatabase database;

		if (counter) {
			database = getWritableDatabase();
			if (isColumnNotExist(database, TABLE_AUTOMATICS, FIELD_COUNTER)) {
				addColumn(database, TABLE_AUTOMATICS, FIELD_COUNTER, TYPE_INTEGER, "0");
				preferences.edit().putBoolean("verify_counter_3", false).apply();
			}
		}

		if (sign) {
			database = getWritableDatabase();
			if (isColumnNotExist(database, TABLE_MOVEMENTS, FIELD_SIGN)) {
				addColumn(database, TABLE_MOVEMENTS, FIELD_SIGN, TYPE_TEXT, "-");
				preferences.edit().putBoolean("verify_sign_3", false).apply();
			}
		}

		if (transfer) {
			database = getWritableDatabase();
			if (isColumnNotExist(database, TABLE_MOVEMENTS, FIELD_TRANSFER)) {
				addColumn(database, TABLE_MOVEMENTS, FIELD_TRANSFER, TYPE_TEXT, "0");
				preferences.edit().putBoolean("verify_transfer_3", false).apply();
			}
		}
	}

	/**
	 * Drops up to seven leftover old_* tables once, skipping names that are not present, then
	 * clears verify_delete_old_tables.
	 */
	public void verifyDeleteOldTables() {
		// Tables no most necessaries
		SharedPreferences preferences = functions.getSharedPreferences();
		if (preferences.getBoolean("verify_delete_old_tables", true)) {

			String table_name;

			table_name = "old_automatics";
			if (isTableExists(table_name)) {
				deleteTable(table_name);
			}

			table_name = "old_cardviews";
			if (isTableExists(table_name)) {
				deleteTable(table_name);
			}

			table_name = "old_categories";
			if (isTableExists(table_name)) {
				deleteTable(table_name);
			}

			table_name = "old_accounts";
			if (isTableExists(table_name)) {
				deleteTable(table_name);
			}

			table_name = "old_movements";
			if (isTableExists(table_name)) {
				deleteTable(table_name);
			}

			table_name = "old_budgets";
			if (isTableExists(table_name)) {
				deleteTable(table_name);
			}

			table_name = "old_records";
			if (isTableExists(table_name)) {
				deleteTable(table_name);
			}

			preferences.edit().putBoolean("verify_delete_old_tables", false).apply();
		}
	}

	/**
	 * Inserts when row_id is 0, otherwise overwrites every field of that _id. number is kept in
	 * the detail column, real_value becomes value_type, and the three booleans are stored as 1 or
	 * 0.
	 */
	public void writeAccount(int row_id, String account, String number, double initial_balance, String sign,
							 String iso_code, double rate, String icon, double income, double expense,
							 double balance, double negative_max, double positive_max, boolean real_value,
							 boolean included_total, boolean selected) {
		ContentValues values = new ContentValues();
		values.put(FIELD_ACCOUNT, account);
		values.put(FIELD_DETAIL, number);
		values.put(FIELD_BALANCE_INITIAL, initial_balance);
		values.put(FIELD_SIGN, sign);
		values.put(FIELD_ICON, icon);
		values.put(FIELD_INCOME, income);
		values.put(FIELD_EXPENSE, expense);
		values.put(FIELD_BALANCE, balance);
		values.put(FIELD_NEGATIVE_MAX, negative_max);
		values.put(FIELD_POSITIVE_MAX, positive_max);
		values.put(FIELD_ISO_CODE, iso_code);
		values.put(FIELD_RATE, rate);
		values.put(FIELD_TYPE_VALUE, real_value);
		values.put(FIELD_INCLUDE_TOTAL, included_total);
		values.put(FIELD_SELECTED, selected);
		save(TABLE_ACCOUNTS, row_id, values);
	}

	/**
	 * Updates only the running totals of the account with that name and never inserts; no match
	 * changes nothing.
	 */
	public void writeAccount(String account, double income, double expense, double balance) {
		ContentValues values = new ContentValues();
		values.put(FIELD_ACCOUNT, account);
		values.put(FIELD_INCOME, income);
		values.put(FIELD_EXPENSE, expense);
		values.put(FIELD_BALANCE, balance);
		getWritableDatabase().update(TABLE_ACCOUNTS, values, "account=?", new String[]{account});
	}

	/**
	 * date_current goes into initial_date and selected is reset to 0 on every write; counter is
	 * not written, so an update keeps the stored counter.
	 */
	public void writeAutomatic(int row_id, String title, int period, int repeat, int each, boolean enabled,
							   String account, String category, double amount, String sign,
							   String detail, String code, String date_current, String date_next) {
		ContentValues values = new ContentValues();
		values.put(FIELD_TITLE, title);
		values.put(FIELD_PERIOD, period);
		values.put(FIELD_REPEAT, repeat);
		values.put(FIELD_EACH, each);
		values.put(FIELD_ENABLED, enabled);
		values.put(FIELD_ACCOUNT, account);
		values.put(FIELD_CATEGORY, category);
		values.put(FIELD_AMOUNT, amount);
		values.put(FIELD_SIGN, sign);
		values.put(FIELD_DETAIL, detail);
		values.put(FIELD_CODE, code);
		values.put(FIELD_DATE_INITIAL, date_current);
		values.put(FIELD_DATE_NEXT, date_next);
		values.put(FIELD_SELECTED, 0);
		save(TABLE_AUTOMATICS, row_id, values);
	}

	/**
	 * number and selected are reset to 0 on every write, including updates of an existing budget.
	 */
	public void writeBudget(int row_id, String account, String category, int term, double amount, double budget,
							String date_start, String date_end, boolean show) {
		ContentValues values = new ContentValues();
		values.put(FIELD_ACCOUNT, account);
		values.put(FIELD_CATEGORY, category);
		values.put(FIELD_PERIOD, term);
		values.put(FIELD_AMOUNT, amount); // spent
		values.put(FIELD_BUDGET, budget);
		values.put(FIELD_DATE_INITIAL, date_start);
		values.put(FIELD_DATE_FINAL, date_end);
		values.put(FIELD_SHOW, show);
		values.put(FIELD_NUMBER, 0);
		values.put(FIELD_SELECTED, 0);
		save(TABLE_BUDGETS, row_id, values);
	}

	/**
	 * Same as the six-argument form but stores the given card name as well.
	 */
	public void writeCardview(int row_id, int id_card, String _name, int _period, String _sign,
							  boolean _show, int number) {
		// Title cardview
		ContentValues values = new ContentValues();
		values.put(FIELD_ID_CARD, id_card);
		values.put(FIELD_NAME, _name);
		values.put(FIELD_PERIOD, _period);
		values.put(FIELD_SIGN, _sign);
		values.put(FIELD_SHOW, _show);
		values.put(FIELD_NUMBER, number);
		save(TABLE_CARDVIEWS, row_id, values);
	}

	/**
	 * number is reset to 0 on every write.
	 */
	public void writeCategory(int row_id, String account, String category, String icon, String sign, boolean selected) {
		ContentValues values = new ContentValues();
		values.put(FIELD_ACCOUNT, account);
		values.put(FIELD_CATEGORY, category);
		values.put(FIELD_ICON, icon);
		values.put(FIELD_SIGN, sign);
		values.put(FIELD_NUMBER, 0);
		values.put(FIELD_SELECTED, selected);
		save(TABLE_CATEGORIES, row_id, values);
	}

	/**
	 * selected is set to 0 on every write, so saving the main currency's row also unmarks it.
	 */
	public void writeCurrency(int row_id, String iso_code, String symbol, String icon) {
		ContentValues values = new ContentValues();
		values.put(FIELD_ISO_CODE, iso_code);
		values.put(FIELD_SYMBOL, symbol);
		values.put(FIELD_ICON, icon);
		values.put(FIELD_SELECTED, 0);
		save(TABLE_CURRENCIES, row_id, values);
	}

	/**
	 * The date is split by Functions into day, week, fortnight, month and year columns for period
	 * filters, and the ISO code is copied from the account at write time, so a later currency
	 * change needs updateCurrencyAccounts. date_idx is stored as given, without the check that the
	 * scheduler path runs.
	 */
	public void writeMovement(int row_id, String account, String category, String amount, String sign,
							  String detail, String date, String time, String date_idx, String pic,
							  String code, boolean confirmed, boolean transfer) {
		ContentValues values = new ContentValues();
		values.put(FIELD_ACCOUNT, account);
		values.put(FIELD_CATEGORY, category);
		values.put(FIELD_AMOUNT, amount);
		values.put(FIELD_SIGN, sign);
		values.put(FIELD_DETAIL, detail);
		values.put(FIELD_DATE, date);
		values.put(FIELD_TIME, time);
		values.put(FIELD_PICTURE, pic);
		values.put(FIELD_CODE, code);
		values.put(FIELD_CONFIRMED, confirmed);
		values.put(FIELD_TRANSFER, transfer);
		values.put(FIELD_DATE_IDX, date_idx);
		values.put(FIELD_DAY, functions.getDayInteger(date));
		values.put(FIELD_WEEK, functions.getWeekInteger(date));
		values.put(FIELD_FORTNIGHT, functions.getBiweekInteger(date));
		values.put(FIELD_MONTH, functions.getMonthInteger(date));
		values.put(FIELD_YEAR, functions.getYearInteger(date));
		values.put(FIELD_ISO_CODE, getISOCodeFromAccount(account));
		values.put(FIELD_SELECTED, 0);
		save(TABLE_MOVEMENTS, row_id, values);
	}

	/**
	 * Scheduler-made movements are unconfirmed, not transfers and without a picture, and their
	 * date_idx is checked against existing movements by getUniqueDateIdx.
	 */
	public void writeMovementFromScheduler(int row_id, String account, String category, String amount,
										   String sign, String detail, String date, String time, String code) {
		ContentValues values = new ContentValues();
		values.put(FIELD_ACCOUNT, account);
		values.put(FIELD_CATEGORY, category);
		values.put(FIELD_AMOUNT, amount);
		values.put(FIELD_SIGN, sign);
		values.put(FIELD_DETAIL, detail);
		values.put(FIELD_DATE, date);
		values.put(FIELD_TIME, time);
		values.put(FIELD_CODE, code);
		values.put(FIELD_CONFIRMED, false);
		values.put(FIELD_TRANSFER, false);
		values.put(FIELD_DATE_IDX, getUniqueDateIdx(date, time));
		values.put(FIELD_DAY, functions.getDayInteger(date));
		values.put(FIELD_WEEK, functions.getWeekInteger(date));
		values.put(FIELD_FORTNIGHT, functions.getBiweekInteger(date));
		values.put(FIELD_MONTH, functions.getMonthInteger(date));
		values.put(FIELD_YEAR, functions.getYearInteger(date));
		values.put(FIELD_ISO_CODE, getISOCodeFromAccount(account));
		values.put(FIELD_PICTURE, "");
		values.put(FIELD_SELECTED, 0);
		save(TABLE_MOVEMENTS, row_id, values);
	}

	/**
	 * Inserts when row_id is 0; cleanTablePreferences uses it to write its two keys back.
	 */
	public void writePreference(int row_id, String key, String value) {
		ContentValues values = new ContentValues();
		values.put(FIELD_KEY, key);
		values.put(FIELD_VALUE, value);
		save(TABLE_PREFERENCES, row_id, values);
	}

	/**
	 * date_idx combines the record's date with the current clock time rather than any time of the
	 * record; code is left empty and selected 0.
	 */
	public void writeRecord(int row_id, String account, String title, String category, String amount,
							String sign, String detail, String date) {
		String time = functions.getTime();
		time = functions.getTimeIdx(time);
		ContentValues values = new ContentValues();
		values.put(FIELD_TITLE, title);
		values.put(FIELD_ACCOUNT, account);
		values.put(FIELD_CATEGORY, category);
		values.put(FIELD_AMOUNT, amount);
		values.put(FIELD_SIGN, sign);
		values.put(FIELD_DETAIL, detail);
		values.put(FIELD_DATE, date);
		values.put(FIELD_DATE_IDX, functions.getDateIdx(date, time));
		values.put(FIELD_CODE, "");
		values.put(FIELD_SELECTED, 0);
		save(TABLE_RECORDS, row_id, values);
	}

	// Used on onUpgrade()
	private void createTablePreferences(SQLiteDatabase db) {
		// Two text columns, key and value, plus _id; also reached from cleanTablePreferences and
		// the public no-argument form.
		List<ModelField> fields = new ArrayList<>();
		fields.add(new ModelField(FIELD_KEY, TYPE_TEXT));
		fields.add(new ModelField(FIELD_VALUE, TYPE_TEXT));
		createTable(db, TABLE_PREFERENCES, fields);
	}

	/**
	 * Public form for callers without a database handle; creates the table only when it is not
	 * there.
	 */
	public void createTableCurrencies() {
		createTableCurrencies(getWritableDatabase());
	}

	/**
	 * Public form for callers without a database handle; createCardviews can then fill the table.
	 */
	public void createTableCardviews() {
		createTableCardviews(getWritableDatabase());
	}

	/**
	 * Writes a card with an empty name; createCardviews seeds all nine cards through this form.
	 */
	public void writeCardview(int row_id, int id_card, int _period, String _sign,
							  boolean _show, int number) {
		// Title cardview
		ContentValues values = new ContentValues();
		values.put(FIELD_ID_CARD, id_card);
		values.put(FIELD_NAME, "");
		values.put(FIELD_PERIOD, _period);
		values.put(FIELD_SIGN, _sign);
		values.put(FIELD_SHOW, _show);
		values.put(FIELD_NUMBER, number);
		save(TABLE_CARDVIEWS, row_id, values);
	}

}
